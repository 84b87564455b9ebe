/*
 * Runs UI work for the QR code scanner screen, chosen by mode. Modes 0 to 2 each show one short
 * error toast: redeem failed, invalid code or device-code load failed. Any higher mode starts the
 * looping scan-line animation and stores it in the activity's scanAnimator.
 */
package app.ui.handlers;

import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

import app.ui.AnimatorUpdater;
import app.util.ToastHelper;
import com.raldevan.app.R;
import com.raldevan.app.ui.QRCodeScannerActivity;

public final class QRCodeScannerRunnable implements Runnable {
    public final int switching;
    public final QRCodeScannerActivity activity;

    public QRCodeScannerRunnable(QRCodeScannerActivity qRCodeScannerActivity, int i) {
        this.switching = i;
        this.activity = qRCodeScannerActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.switching;
        QRCodeScannerActivity qRCodeScannerActivity = this.activity;
        switch (i) {
            case 0:
                int i2 = QRCodeScannerActivity.DEFAULT_FLAG;
                qRCodeScannerActivity.getClass();
                ToastHelper.showToast(qRCodeScannerActivity, qRCodeScannerActivity.getString(R.string.walletRedeemFailed), 0);
                break;
            case 1:
                int i3 = QRCodeScannerActivity.DEFAULT_FLAG;
                qRCodeScannerActivity.getClass();
                ToastHelper.showToast(qRCodeScannerActivity, qRCodeScannerActivity.getString(R.string.invalidQRCode), 0);
                break;
            case 2:
                int i4 = QRCodeScannerActivity.DEFAULT_FLAG;
                qRCodeScannerActivity.getClass();
                ToastHelper.showToast(qRCodeScannerActivity, qRCodeScannerActivity.getString(R.string.deviceCodeLoadFailed), 0);
                break;
            default:
                // Loops the scan line from the top to the bottom of the frame
                int height = qRCodeScannerActivity.scanFrameView.getHeight();
                int height2 = qRCodeScannerActivity.scanIndicator.getHeight();
                // Both views need a positive height. Before layout both heights are 0 and nothing
                // starts, so this branch must run after layout.
                if (height > 0 && height2 > 0) {
                    // The travel distance is the frame height minus the indicator height, clamped
                    // at 0; for example, a 600 px frame and a 40 px indicator give 560 px.
                    float fMax = Math.max(0.0f, height - height2);
                    // The indicator is reset to the top so it matches the animator's start value
                    // of 0.
                    qRCodeScannerActivity.scanIndicator.setTranslationY(0.0f);
                    qRCodeScannerActivity.scanAnimator = ValueAnimator.ofFloat(0.0f, fMax);
                    qRCodeScannerActivity.scanAnimator.setDuration(2500L);
                    qRCodeScannerActivity.scanAnimator.setInterpolator(new LinearInterpolator());
                    // -1 is ValueAnimator.INFINITE and repeat mode 1 is RESTART, so each 2.5 s
                    // pass jumps back to the top instead of reversing.
                    qRCodeScannerActivity.scanAnimator.setRepeatCount(-1);
                    qRCodeScannerActivity.scanAnimator.setRepeatMode(1);
                    // AnimatorUpdater mode 6 receives each animated value.
                    qRCodeScannerActivity.scanAnimator.addUpdateListener(new AnimatorUpdater(6, qRCodeScannerActivity));
                    qRCodeScannerActivity.scanAnimator.start();
                }
                break;
        }
    }
}
