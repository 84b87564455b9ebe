/*
 * Navigates from the view's hosting Activity: it opens the bluetooth or trajectory screens or
 * closes the host. Each method finds the Activity by walking ContextWrapper base contexts, because
 * the view's context may wrap it. When no Activity is found, the two open methods start from the
 * view's context with FLAG_ACTIVITY_NEW_TASK, and finishHost does nothing.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.raldevan.app.ui.BluetoothProgrammableActivity;
import com.raldevan.app.ui.MiniProgramActivity;
import com.raldevan.app.ui.TrajectoryActivity;

public final class NavigationView extends FrameLayout {
    // 打开独立蓝牙页：沿 Context 链找到宿主 Activity，带上其 uuid 拉起 BluetoothProgrammableActivity；
    // 找不到宿主时以新任务启动。
    public void openBluetoothPage() {
        Context context = getContext();
        Context current = context;
        Activity rhsActivity;
        // The walk stops at the first Activity or at a context that is not a ContextWrapper; a
        // ContextThemeWrapper around an Activity yields that Activity after one step.
        while (true) {
            if (!(current instanceof ContextWrapper)) {
                rhsActivity = null;
                break;
            }
            if (current instanceof Activity) {
                rhsActivity = (Activity) current;
                break;
            }
            current = ((ContextWrapper) current).getBaseContext();
        }
        if (rhsActivity != null) {
            View rhsDecor = rhsActivity.getWindow() == null
                    ? null : rhsActivity.getWindow().getDecorView();
            if (rhsDecor != null) {
                // The host's decor view is passed to DecorViewHelper before the new page is
                // started.
                DecorViewHelper.apply(rhsDecor);
            }
        }
        Intent intent = new Intent(context, BluetoothProgrammableActivity.class);
        // Reading the uuid extra is guarded, so a failure there still opens the page without the
        // extra; a blank uuid is also left out.
        try {
            if (rhsActivity != null) {
                Intent bt = rhsActivity.getIntent();
                String uuid = bt == null ? null : bt.getStringExtra("uuid");
                if (uuid != null && !uuid.trim().isEmpty()) {
                    intent.putExtra("uuid", uuid.trim());
                }
            }
        } catch (Exception ignored) {
        }
        if (rhsActivity != null) {
            rhsActivity.startActivity(intent);
        } else {
            // NEW_TASK is needed when starting an Activity from a context that is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    // 打开独立轨迹页：以当前 Activity 拉起 TrajectoryActivity。
    public void openTrajectoryPage() {
        Context context = getContext();
        Intent intent = new Intent(context, TrajectoryActivity.class);
        Context current = context;
        Activity rhsActivity;
        while (true) {
            if (!(current instanceof ContextWrapper)) {
                rhsActivity = null;
                break;
            }
            if (current instanceof Activity) {
                rhsActivity = (Activity) current;
                break;
            }
            current = ((ContextWrapper) current).getBaseContext();
        }
        if (rhsActivity != null) {
            rhsActivity.startActivity(intent);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    // 关闭宿主：MiniProgramActivity 交给其返回处理，其他 Activity 直接 finish。
    public void finishHost() {
        Context base = getContext();
        Activity activity;
        while (true) {
            if (!(base instanceof ContextWrapper)) {
                activity = base instanceof Activity ? (Activity) base : null;
                break;
            }
            if (base instanceof Activity) {
                activity = (Activity) base;
                break;
            }
            base = ((ContextWrapper) base).getBaseContext();
        }
        if (activity instanceof MiniProgramActivity) {
            ((MiniProgramActivity) activity).handleBackPressed();
            return;
        }

        // The isFinishing check keeps repeated clicks from calling finish again; with no Activity
        // found, nothing happens.
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    public NavigationView(Context context) {
        super(context);
    }
}
