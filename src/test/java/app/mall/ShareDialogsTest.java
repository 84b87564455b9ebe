package app.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.ImageView;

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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ShareDialogsTest {

    private static String decode(Bitmap image) throws Exception {
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theCardsQrCodeAsShownReadsBackAsTheVideosLink() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String url = MallApi.buildVideoShareUrl(7);
        ShareDialogs.showEditDialog(activity, new VideoPublishCallback("看看我的作品", url, "", "小明", "#积木", "", "openid-1", "video_feed"));
        ImageView qr = ShadowDialog.getLatestDialog().findViewById(com.raldevan.app.R.id.share_card_avatar_image);
        SignedInServer.await(() -> qr.getDrawable() != null && qr.getWidth() > 0);
        Bitmap shown = Bitmap.createBitmap(qr.getWidth(), qr.getHeight(), Bitmap.Config.ARGB_8888);
        qr.draw(new Canvas(shown));
        assertEquals(url, decode(shown));
    }

    @Test
    public void aPosterWithTheLinksQrCodeIsSavedToTheGallery() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String url = "https://v.videohub.example/pages/video?id=7";
        assertEquals(url, decode(PosterUtils.encodeQrCode(360, 1, url)));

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
