/*
 * Runs one of two unrelated jobs, picked by the constructor used. Mode 0 marks a message
 * notification as read on the mall server with the cached session token. On success it hands the
 * notification JSON and its position to a mode 8 BackgroundTask on the activity's UI thread. Mode
 * 1 forwards a camera capture-sequence completion to the callback held by a CaptureCallbackHolder.
 * The fields are shared by both modes, so frameNumber carries the notification id in mode 0.
 */
package app.ui.handlers;

import android.hardware.camera2.CameraCaptureSession;

import app.mall.MallApi;
import app.mall.SessionTokenCache;
import app.ui.BackgroundTask;
import com.raldevan.app.ui.MessageNotifyListActivity;

import org.json.JSONObject;

import app.core.CaptureCallbackHolder;

public final class NotifyReadTask implements Runnable {
    public final int mode;
    public final Object target;
    public final long frameNumber;
    public final Object payload;
    public final int sequenceId;

    public NotifyReadTask(MessageNotifyListActivity messageNotifyListActivity, long j, JSONObject jSONObject, int i) {
        this.mode = 0;
        this.target = messageNotifyListActivity;
        this.frameNumber = j;
        this.payload = jSONObject;
        this.sequenceId = i;
    }

    @Override // java.lang.Runnable
    public final void run() {
        long j = this.frameNumber;
        int i = this.sequenceId;
        Object obj = this.payload;
        Object obj2 = this.target;
        switch (this.mode) {
            case 0:
                int i2 = MessageNotifyListActivity.DEFAULT_FLAG;
                MessageNotifyListActivity messageNotifyListActivity = (MessageNotifyListActivity) obj2;
                String sessionToken = SessionTokenCache.getSessionToken(messageNotifyListActivity);
                boolean marked = false;
                // Nothing is sent without a non-empty token or with an id of 0 or less, and marked
                // stays false in that case.
                if (sessionToken != null && !sessionToken.isEmpty() && j > 0) {
                    try {
                        JSONObject jSONObject = new JSONObject();
                        jSONObject.put("id", j);
                        // Any exception while building or sending the request is swallowed and
                        // leaves marked false. The list is then only updated once isCodeZero
                        // accepts the server reply.
                        marked = MallApi.isCodeZero(MallApi.postApi("/mall/mini/notify/mark-read", sessionToken, jSONObject));
                    } catch (Exception unused) {
                    }
                }
                if (marked) {
                    messageNotifyListActivity.runOnUiThread(new BackgroundTask(messageNotifyListActivity, (JSONObject) obj, i, 8));
                }
                break;
            default:
                ((CameraCaptureSession.CaptureCallback) ((CaptureCallbackHolder) obj2).callback).onCaptureSequenceCompleted((CameraCaptureSession) obj, i, j);
                break;
        }
    }

    public NotifyReadTask(CaptureCallbackHolder callbackWrapper, CameraCaptureSession cameraCaptureSession, int i, long j) {
        this.mode = 1;
        this.target = callbackWrapper;
        this.payload = cameraCaptureSession;
        this.sequenceId = i;
        this.frameNumber = j;
    }
}
