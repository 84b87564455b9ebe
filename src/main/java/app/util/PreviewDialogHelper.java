package app.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.account.DialogUtil;
import app.mall.UiUpdateTask2;
import app.media.util.DeepLinkTarget;

/**
 * The dialog that offers to open an app link found on the clipboard: it shows who or what the link
 * points to (loaded in the background by UiUpdateTask2 kind 5) and opens or dismisses it.
 */
public final class PreviewDialogHelper {
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private PreviewDialogHelper() {}

    public static AlertDialog showProfileDialog(Activity activity, String text, DeepLinkTarget target,
            Runnable onDismiss, Runnable onOpen) {
        int pad = DialogUtil.dp(activity, 20);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        content.setPadding(pad, pad, pad, 0);
        ImageView logo = new ImageView(activity);
        ImageView image = new ImageView(activity);
        int size = DialogUtil.dp(activity, 96);
        content.addView(image, new LinearLayout.LayoutParams(size, size));
        content.addView(logo, new LinearLayout.LayoutParams(size / 3, size / 3));
        TextView label = new TextView(activity);
        label.setGravity(Gravity.CENTER);
        label.setTextSize(16f);
        String initialLabel = target.key != null ? String.valueOf(target.key) : "";
        label.setText(initialLabel);
        content.addView(label);
        AlertDialog dialog = DialogUtil.createBuilder(activity)
                .setView(content)
                .setNegativeButton(android.R.string.cancel, (d, w) -> onDismiss.run())
                .setPositiveButton(android.R.string.ok, (d, w) -> onOpen.run())
                .setOnCancelListener(d -> onDismiss.run())
                .create();
        dialog.show();
        new Thread(new UiUpdateTask2(initialLabel, target, activity, label, image, logo, 5), "link-preview").start();
        return dialog;
    }
}
