package app.ui.handlers;

import app.mall.MallApi;
import app.mall.SessionTokenCache;
import app.runner.UiTaskRunnable;
import app.util.ToastHelper;

import com.raldevan.app.ui.AddressManagementActivity;

import org.json.JSONObject;

/**
 * Makes an address the default one, from its checkbox (kind 0) or from the confirm dialog
 * (kind 1), then reloads the list. Runs on the activity's executor.
 */
public final class AddressLoadTask implements Runnable {
    public final AddressManagementActivity activity;
    public final AddressItem item;
    public final int kind;

    public AddressLoadTask(AddressManagementActivity activity, AddressItem item, int kind) {
        this.activity = activity;
        this.item = item;
        this.kind = kind;
    }

    @Override
    public void run() {
        AddressManagementActivity activity = this.activity;
        String token = SessionTokenCache.getSessionToken(activity);
        String message;
        try {
            JSONObject body = new JSONObject();
            body.put("id", item.id);
            body.put("contactName", item.name);
            body.put("contactPhone", item.phone);
            body.put("region", item.region);
            body.put("detailAddr", item.street);
            body.put("isDefault", 1);
            JSONObject reply = MallApi.postApi("/mall/mini/address/save", token, body);
            message = MallApi.isCodeZero(reply) ? null : MallApi.extractErrorMessage("设置失败", reply);
        } catch (Exception e) {
            message = e.getMessage() != null ? e.getMessage() : "设置失败";
        }
        if (message != null) {
            final String text = message;
            activity.runOnUiThread(() -> ToastHelper.showToast(activity, text, 0));
        }
        // Reloads either way, so the checkbox shows the server's state again.
        new UiTaskRunnable(2, activity).run();
    }
}
