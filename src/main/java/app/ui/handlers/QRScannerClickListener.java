package app.ui.handlers;

import android.view.View;

import com.raldevan.app.ui.QRCodeScannerActivity;

/**
 * Click handlers for QRCodeScannerActivity: closing the screen and the
 * "pick QR code from image" button (opens the image picker).
 */
public final class QRScannerClickListener implements View.OnClickListener {
    public final QRCodeScannerActivity activity;
    public final int mode; // 0 = close, otherwise pick image

    public QRScannerClickListener(QRCodeScannerActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        QRCodeScannerActivity a = activity;
        switch (mode) {
            case 0: {
                a.finish();
                return;
            }
            default: {
                a.permissionLauncher.launch("image/*");
                return;
            }
        }
    }
}
