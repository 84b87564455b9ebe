package app.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareDialogsTest {

    @Test
    public void aPosterWithTheLinksQrCodeIsSavedToTheGallery() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String url = "https://v.videohub.example/pages/video?id=7";
        Bitmap qr = PosterUtils.encodeQrCode(360, 1, url);
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels);
        assertEquals(url, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText());

        File cover = new File(activity.getCacheDir(), "cover.png");
        Bitmap coverBitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        coverBitmap.eraseColor(Color.rgb(40, 120, 200));
        try (FileOutputStream out = new FileOutputStream(cover)) {
            coverBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        VideoPublishCallback info = new VideoPublishCallback("看看我的作品", url, "file://" + cover.getAbsolutePath(),
                "小明", "#积木 #赛车", "", "openid-1", "video_feed");
        Bitmap poster = ShareDialogs.buildShareBitmap(activity, info, new Bitmap[1], null);
        assertEquals(750, poster.getWidth());
        assertEquals(1125, poster.getHeight());
        assertNotNull(ShareDialogs.saveBitmapToGallery(activity, poster));
    }
}
