package com.raldevan.app.ui;

import static app.mall.SignedInServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;

import app.mall.SignedInServer;
import app.prefs.AppPrefs;
import app.ui.handlers.DispatchRunnable;
import app.ui.handlers.FeedFragment;
import app.ui.handlers.VideoFeedFragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.raldevan.app.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/**
 * A QR code picked as an image is decoded; a share code goes to the main screen, a video code to its video,
 * a program's code to its download dialog.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QRCodeScannerActivityTest {

    private static Uri qrImage(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "qr.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    @Test
    public void aQrImageIsDecodedAndItsTextReturned() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QRCodeScannerActivity.class)
                .putExtra("return_raw_result", true);
        QRCodeScannerActivity scanner = Robolectric.buildActivity(QRCodeScannerActivity.class, intent).create().get();
        new DispatchRunnable(scanner, 10, qrImage("hello-scan")).run();
        assertTrue(scanner.isFinishing());
        assertEquals("hello-scan", shadowOf(scanner).getResultIntent().getStringExtra("scan_result_text"));
    }

    @Test
    public void aShareCodeOpensTheMainScreen() {
        QRCodeScannerActivity scanner = Robolectric.buildActivity(QRCodeScannerActivity.class).create().get();
        scanner.handleResult(" 0123456789abcdef0123 ");
        Intent started = shadowOf(scanner).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("0123456789abcdef0123", started.getStringExtra("scan_uuid"));
    }

    @Test
    public void aVideoCodeScannedBeforeTheFeedLoadedOpensThatVideo() throws Exception {
        try (SignedInServer s = new SignedInServer("13800000061")) {
            long older = s.server.addVideo("Alice", "older", new byte[] {0});
            s.server.addVideo("Bob", "newer", new byte[] {0});
            ((SharedPreferences) AppPrefs.getInstance(RuntimeEnvironment.getApplication()).prefs).edit()
                    .putBoolean("privacyPolicyAgreed", true).commit();
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
            QRCodeScannerActivity scanner = Robolectric.buildActivity(QRCodeScannerActivity.class).create().get();

            scanner.handleResult("raldevan://video/" + older);
            main.newIntent(shadowOf(scanner).getNextStartedActivity());

            FeedFragment mall = (FeedFragment) main.get().getSupportFragmentManager().findFragmentByTag("tab_mall");
            // The feed has the scanned video from the moment it is added, not from a later retry.
            await(() -> mall.findFeedFragment() != null);
            VideoFeedFragment feed = mall.findFeedFragment();
            assertEquals(older, feed.pendingWorkId);
            await(() -> feed.works.size() == 2);
            assertEquals(older, feed.works.get(feed.verticalPager.getCurrentItem()).optLong("id"));
        }
    }

    @Test
    public void aProgramCodeOpensTheDownloadDialogWhoseStartButtonDownloadsIt() throws Exception {
        try (SignedInServer s = new SignedInServer("13800000062")) {
            String uuid = "0123456789abcdef0123";
            s.server.addProgram("{\"uuid\":\"" + uuid + "\",\"name\":\"Scanned car\",\"version_code\":\"1\","
                    + "\"state\":\"release\",\"packages\":{\"control_page\":{\"componentsTree\":[]}}}");
            ((SharedPreferences) AppPrefs.getInstance(RuntimeEnvironment.getApplication()).prefs).edit()
                    .putBoolean("privacyPolicyAgreed", true).commit();
            // The phone is online: the start button downloads only then.
            ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
            NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
            shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), online);
            QRCodeScannerActivity scanner = Robolectric.buildActivity(QRCodeScannerActivity.class).create().get();
            scanner.handleResult(uuid);
            Robolectric.buildActivity(MainActivity.class, shadowOf(scanner).getNextStartedActivity()).setup();

            // The home page places the dialog's close button on the page, then the start button downloads the program.
            await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && ShadowDialog.getLatestDialog().findViewById(R.id.program_download_start_button) != null);
            Dialog dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(R.id.program_download_start_button).performClick();
            await(() -> !dialog.isShowing());
            assertTrue(AppPrefs.from(RuntimeEnvironment.getApplication()).isInstalled(uuid));
        }
    }
}
