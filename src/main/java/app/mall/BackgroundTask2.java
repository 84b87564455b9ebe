/*
 * Runs one of several independent background jobs, picked by an integer action code given at
 * construction: profile and works refresh, app-open statistics reporting with a delayed retry,
 * push token registration, agreement download, exporting the newest recorded video, and app-locale
 * migration. Some actions build further instances of this class with other codes and hand them to
 * a new thread or to PushRegistrar's executor. Codes 2 and 3 form a report-then-retry loop, and
 * code 6 defers to code 5. Most branches catch their failures and drop them, so run usually
 * returns normally.
 */
package app.mall;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import app.account.DialogUtil;
import app.account.SessionStore;
import app.device.DeviceHelper;
import app.exec.AppHelper;
import app.exec.PushRegistrar;
import app.remote.StatsReporter;
import app.util.AgreementLoader;
import app.util.MediaSaver;
import app.util.VideoFileFilter;
import cn.jiguang.commons.a.ec;
import cn.jpush.android.api.JPushInterface;
import language.LanguageManager;
import locale.LocaleListCompat;
import locale.LocaleListWrapper;
import locale.VersionUtils;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public final class BackgroundTask2 implements Runnable {
    /**
     * Job selector read by run. Codes 0 to 11 have their own branches, and any other value falls
     * through to the default locale sync.
     */
    public final int action;
    public final Context context;

    public BackgroundTask2(Context context, int i) {
        this.action = i;
        this.context = context;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                Context context = this.context;
                try {
                    String sessionToken = SessionTokenCache.getSessionToken(context);
                    // The profile is fetched only when the cached session token passes
                    // MallApi.isMd5Hex; otherwise the branch does nothing.
                    if (MallApi.isMd5Hex(sessionToken)) {
                        ApiResult profile = MallApi.getProfile(sessionToken);
                        // A failed response or one without a JSON body leaves the stored profile
                        // untouched.
                        if (profile.success && profile.json != null) {
                            SessionStore.getInstance(context).saveProfile(profile.json);
                            return;
                        }
                        return;
                    }
                    return;
                } catch (Exception e) {
                    e.getMessage();
                    return;
                }
            case 1:
                Context context2 = this.context;
                try {
                    SessionStore sessionStore = SessionStore.getInstance(context2);
                    // Works are loaded only for a signed-in user, meaning the store holds both
                    // user JSON and an access token.
                    if (!sessionStore.hasUserJson() || !sessionStore.hasAccessToken()) {
                        return;
                    }
                    String sessionToken2 = SessionTokenCache.getSessionToken(context2);
                    String normalizeSession = WorksCache.normalizeSession(sessionToken2);
                    // A null normalized session skips the load, and an entry already in the memory
                    // cache avoids a fetch; only a cache miss calls getWorks.
                    if (normalizeSession != null) {
                        if (WorksCache.getMemoryCached(sessionToken2) == null) {
                            WorksCache.getWorks(context2, sessionToken2, false);
                            return;
                        }
                        return;
                    }
                    return;
                } catch (Exception e2) {
                    e2.getMessage();
                    return;
                }
            case 2:
                Context context3 = this.context;
                try {
                    // Any report saved by an earlier failed attempt is flushed first, before the
                    // new one is built.
                    StatsReporter.flushPendingAppOpen(context3);
                    String deviceId = DeviceHelper.getDeviceId(context3);
                    // Without a non-blank device id no report is built, but the finally block
                    // still clears appOpenInFlight.
                    if (deviceId != null && !deviceId.trim().isEmpty()) {
                        String resolvePublicIp = StatsReporter.resolvePublicIp(context3);
                        JSONObject buildStatsJson = StatsReporter.buildStatsJson(context3, deviceId.trim(), resolvePublicIp, false);
                        // The same JSON object is posted twice, the second time after passing
                        // through addTimestamps. The open counts as reported if either post
                        // succeeds.
                        boolean postJson = StatsReporter.postJson("/statistics/add", buildStatsJson);
                        StatsReporter.addTimestamps(buildStatsJson);
                        boolean postJson2 = StatsReporter.postJson("/statistics/add", buildStatsJson);
                        boolean z = false;
                        if (postJson || postJson2) {
                            z = true;
                        }
                        buildStatsJson.optString("lastOpenTime", "-");
                        // On failure the payload is persisted for the next flush and a retry
                        // thread is started. compareAndSet lets only the first failing caller
                        // start it while retryInFlight is held.
                        if (!z) {
                            StatsReporter.savePendingAppOpen(context3, buildStatsJson);
                            if (StatsReporter.retryInFlight.compareAndSet(false, true)) {
                                new Thread(new BackgroundTask2(context3, 3), "stats-app-open-retry").start();
                                return;
                            }
                            return;
                        }
                        // On success the pending copy is removed from the same preference file,
                        // the open time is recorded, and seeding and enrichment run with the
                        // trimmed id.
                        context3.getApplicationContext().getSharedPreferences("raldevan_statistics", 0).edit().remove("pending_app_open_json").apply();
                        StatsReporter.lastAppOpenMillis = System.currentTimeMillis();
                        StatsReporter.markOpenSeeded(context3, deviceId.trim());
                        StatsReporter.retryEnrich(context3, deviceId.trim());
                        return;
                    }
                    return;
                } catch (Exception e3) {
                    // An exception also schedules the retry, but only when there is a context and
                    // no other retry has already claimed the flag.
                    if (context3 != null && StatsReporter.retryInFlight.compareAndSet(false, true)) {
                        new Thread(new BackgroundTask2(context3, 3), "stats-app-open-retry").start();
                        return;
                    }
                    return;
                } finally {
                    // Cleared on every exit of this branch, including early returns and
                    // exceptions, so the flag never stays set after it.
                    StatsReporter.appOpenInFlight.set(false);
                }
            case 3:
                Context context4 = this.context;
                AtomicBoolean atomicBoolean = StatsReporter.retryInFlight;
                try {
                    // Waits five seconds before re-triggering the app-open report. An interrupt
                    // skips the retry and restores the thread's interrupt status.
                    Thread.sleep(5000L);
                    StatsReporter.triggerAppOpen(context4);
                    return;
                } catch (InterruptedException e4) {
                    Thread.currentThread().interrupt();
                    return;
                } finally {
                    // retryInFlight is released only after the retry attempt returns, so no second
                    // retry thread can start while this one is sleeping.
                    atomicBoolean.set(false);
                }
            case 4:
                Context context5 = this.context;
                try {
                    String registrationID = JPushInterface.getRegistrationID(context5);
                    // Only a non-empty JPush registration id is handed to a BackgroundTask with
                    // action 2 on PushRegistrar's executor. Throwable is caught, so errors from
                    // the push library also end the job quietly.
                    if (!TextUtils.isEmpty(registrationID)) {
                        if (registrationID != null && !registrationID.isEmpty()) {
                            BackgroundTask pushTokenTask = new BackgroundTask(context5.getApplicationContext(), registrationID, 2);
                            PushRegistrar.executor.execute(pushTokenTask);
                        }
                        return;
                    }
                    return;
                } catch (Throwable th) {
                    th.getMessage();
                    return;
                }
            case 5:
                Context context6 = this.context;
                try {
                    String pushRegistrationId = AppHelper.getPushRegistrationId(context6);
                    // A null or empty stored registration id skips registration.
                    if (pushRegistrationId != null && !pushRegistrationId.isEmpty()) {
                        PushRegistrar.registerPushToken(context6, pushRegistrationId);
                        return;
                    }
                    return;
                } catch (Exception e5) {
                    e5.getMessage();
                    return;
                }
            case 6:
                // Re-queues action 5 on PushRegistrar's executor with the application context, so
                // the registration runs there rather than on the calling thread.
                PushRegistrar.executor.execute(new BackgroundTask2(this.context.getApplicationContext(), 5));
                return;
            case 7:
                SessionStore sessionStore2 = SessionStore.getInstance(this.context);
                // Only signed-in users are synced, meaning both user JSON and an access token are
                // stored.
                if (sessionStore2.hasUserJson() && sessionStore2.hasAccessToken()) {
                    ResultInfo syncUserInfoFromServer = DialogUtil.syncUserInfo(sessionStore2);
                    // When the sync result's flag is set, every entry in the store's backing
                    // SharedPreferences is cleared and no token is written.
                    if (syncUserInfoFromServer.flag) {
                        ((SharedPreferences) sessionStore2.target).edit().clear().apply();
                        return;
                    }
                    // Otherwise the token to keep is the server message when one is present, or
                    // else the saved token. A null or empty value skips syncToken.
                    String str = syncUserInfoFromServer.hasMessage ? syncUserInfoFromServer.message : sessionStore2.getSavedToken();
                    if (str != null && !str.isEmpty()) {
                        SessionTokenCache.syncToken(sessionStore2, str, sessionStore2.getPhone());
                    }
                    String sessionKey = sessionStore2.getSessionKey();
                    if (sessionKey != null) {
                        sessionKey.isEmpty();
                    }
                    sessionStore2.getPhone();
                    return;
                }
                return;
            case 8:
                Context context7 = this.context;
                try {
                    // Each .html name under this asset folder is downloaded from its remote URL
                    // into its local agreement file. Non-html entries are skipped, and the first
                    // exception stops the whole loop.
                    String[] list = context7.getAssets().list("agreementdocuments/app/hanhao");
                    if (list == null || list.length == 0) {
                        return;
                    }
                    for (String str2 : list) {
                        if (str2 != null && str2.endsWith(".html")) {
                            String remoteUrl = AgreementLoader.remoteUrl(str2);
                            AgreementLoader.downloadToFile(AgreementLoader.localAgreementFile(context7, str2), remoteUrl);
                        }
                    }
                    return;
                } catch (Exception e6) {
                    e6.getMessage();
                    return;
                }
            case 9:
                Context context8 = this.context;
                try {
                    // The XilmaxVideos folder is looked up first under the app's external Movies
                    // directory, then under DCIM. A missing external directory, or a path that is
                    // not a directory, moves on to the next place, and finding neither ends the
                    // job.
                    File externalFilesDir = context8.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
                    File file = null;
                    if (externalFilesDir != null) {
                        file = new File(externalFilesDir, "XilmaxVideos");
                        if (!file.isDirectory()) {
                            file = null;
                        }
                    }
                    if (file == null) {
                        File externalFilesDir2 = context8.getExternalFilesDir(Environment.DIRECTORY_DCIM);
                        if (externalFilesDir2 != null) {
                            file = new File(externalFilesDir2, "XilmaxVideos");
                            if (!file.isDirectory()) {
                                file = null;
                            }
                        }
                    }
                    if (file == null || !file.isDirectory()) {
                        return;
                    }
                    File[] listFiles = file.listFiles(new VideoFileFilter());
                    if (listFiles == null || listFiles.length == 0) {
                        return;
                    }
                    File file2 = listFiles[0];
                    // Picks the newest video by modification time. Because of >=, a tie goes to
                    // the entry later in the array; for example, two files both at time 100 keep
                    // the second.
                    for (File file3 : listFiles) {
                        if (file3.lastModified() >= file2.lastModified()) {
                            file2 = file3;
                        }
                    }
                    // Anything that is not a regular file, or any file under 32 bytes, is not
                    // saved.
                    if (!file2.isFile() || file2.length() < 32) {
                        return;
                    }
                    MediaSaver.saveVideo(context8, file2.getAbsolutePath());
                    return;
                } catch (Exception e7) {
                    return;
                }
            case 10:
                ec.b(this.context);
                return;
            case 11:
                // On API 33 and above, the migration runs only while the
                // AppLocalesMetadataHolderService component is not in enabled state 1. Enabling it
                // at the end makes later runs skip straight to setting the flag.
                if (Build.VERSION.SDK_INT >= 33) {
                    Context context9 = this.context;
                    ComponentName componentName = new ComponentName(context9, "androidx.appcompat.app.AppLocalesMetadataHolderService");
                    if (context9.getPackageManager().getComponentEnabledSetting(componentName) != 1) {
                        LocaleListCompat appLocaleList;
                        if (VersionUtils.isAtLeastT()) {
                            Object localeManager = LanguageManager.getLocaleManager();
                            appLocaleList = localeManager != null ? new LocaleListCompat(new LocaleListWrapper(((android.app.LocaleManager) localeManager).getApplicationLocales())) : LocaleListCompat.EMPTY;
                        } else {
                            appLocaleList = LanguageManager.requestedLocales;
                            if (appLocaleList == null) {
                                appLocaleList = LocaleListCompat.EMPTY;
                            }
                        }
                        // Stored locales are applied through the system LocaleManager only when
                        // the app has no application locales yet, so an existing choice is not
                        // overwritten.
                        if (appLocaleList.wrapped.list.isEmpty()) {
                            String loadAppLocales = DeviceHelper.loadAppLocales(context9);
                            Object systemService = context9.getSystemService("locale");
                            if (systemService != null) {
                                ((android.app.LocaleManager) systemService).setApplicationLocales(android.os.LocaleList.forLanguageTags(loadAppLocales));
                            }
                        }
                        // Enables the component with flag 1 (DONT_KILL_APP), which marks the
                        // migration done without restarting the app.
                        context9.getPackageManager().setComponentEnabledSetting(componentName, 1, 1);
                    }
                }
                // Set on every SDK level, even when the migration branch did not run.
                LanguageManager.appLocalesSynced = true;
                return;
            default:
                // Any unlisted action code syncs locales.
                LanguageManager.syncLocales(this.context);
                return;
        }
    }
}
