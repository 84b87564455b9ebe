/*
 * Confirm button handler for the dialogs raised by ProfileClickListener, working on the owner's
 * ProfileSettingsActivity. Kind 0 logs out and relaunches MainActivity, kind 1 clears caches, and
 * any other kind opens the app store listing through ApiClient.openAppStore.
 */
package app.ui.handlers;

import android.content.Context;
import android.content.DialogInterface;

import com.raldevan.app.ui.MainActivity;
import com.raldevan.app.ui.ProfileSettingsActivity;

import java.io.File;
import java.util.concurrent.ExecutorService;

import app.api.ApiClient;
import app.mall.MallApi;
import app.util.ConfigStore;
import app.util.ToastHelper;
import com.bumptech.glide.Glide;

public final class ProfileDialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final ConfigStore owner;

public ProfileDialogClickListener( final ConfigStore owner, final int id) {
     kind = id;
     this.owner = owner;
    }

    @Override
    public final void onClick( final DialogInterface dialogInterface,  final int which) {

        final ConfigStore owner = this.owner;
        switch (kind)
        {
            case 0:
                {
                    final ProfileSettingsActivity activity = (ProfileSettingsActivity) owner.activity;
                    // Logout and the toast come first, then MainActivity is launched before this
                    // activity finishes. The toast uses the application context so that it does
                    // not depend on the activity being closed.
                    if (!activity.isFinishing())
                    {
                        MallApi.logout(activity);
                        ToastHelper.showToast(activity.getApplicationContext(), 2131887586);
                        MainActivity.launch(activity);
                        activity.finish();
                    }
                    return;
                }

            case 1:
            {

                final Context activity2 = (ProfileSettingsActivity)owner.activity;
                final Context applicationContext = activity2.getApplicationContext();

                try
                {
                    // The internal cache is cleared first. The external cache is cleared only when
                    // getExternalCacheDir returns a directory, since it returns null when shared
                    // storage is unavailable.
                    ConfigStore.clearDirectory(applicationContext.getCacheDir());

                    final File externalCacheDir = applicationContext.getExternalCacheDir();
                    if (externalCacheDir != null)
                    {
                        ConfigStore.clearDirectory(externalCacheDir);
                    }

                    // Clears the image loader's in-memory caches.
                    Glide.get(applicationContext).clearMemory();
                    owner.clearCachedState();
                    // After the synchronous clearing and owner.clearCachedState, CacheClearTask
                    // kind 0 continues on the owner's executor. The success toast shows as soon as
                    // that task is queued, not when it finishes.
                    final CacheClearTask cacheClearTask = new CacheClearTask(owner, applicationContext, 0);
                    ((ExecutorService)owner.executor).execute(cacheClearTask);
                    ToastHelper.showToast(activity2, activity2.getString(2131887491), 0);
                }
                catch (Exception e)
                {
                    // If any clearing step throws, the failure toast is shown instead, and
                    // CacheClearTask may never have been queued.
                    ToastHelper.showToast(activity2, activity2.getString(2131887487), 0);
                }

                return;
            }

            default:
            {
                final ProfileSettingsActivity activity3 = (ProfileSettingsActivity)owner.activity;
                ApiClient.openAppStore(activity3);
            }
        }
    }
}
