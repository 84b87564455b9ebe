package app.account;

import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.raldevan.app.ui.QRCodeScannerActivity;

/**
 * Decoded codes of a live scan. Kind 13 is the QR scanner screen: the first code found while no
 * other is being handled goes to its result handling; later frames are ignored until it is done.
 */
public final class ViewCallback implements BarcodeCallback {
    public final int kind;
    public final Object target;

    public ViewCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void barcodeResult(BarcodeResult result) {
        QRCodeScannerActivity activity = (QRCodeScannerActivity) target;
        if (activity.scanInProgress || result == null) return;
        activity.scanInProgress = true;
        activity.handleResult(result.getText());
    }
}
