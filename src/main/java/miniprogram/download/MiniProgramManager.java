package miniprogram.download;

import app.mall.ActionRunnable;

import app.net.UrlConnections;

import app.prefs.AppPrefs;

import app.prefs.UuidMatchFilter;

import app.remote.ProgramApi;

import app.camera.preview.ViewDragUtils;

import app.device.DeviceHelper;

import app.util.InlineHelpers;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MiniProgramManager {
    // Matches http(s) URLs embedded in program resources
    public static final Pattern URL_PATTERN = Pattern.compile("http[s]?://(?:[a-zA-Z]|[0-9]|[$-_@.&+]|[!*\\(\\),]|(?:%[0-9a-fA-F][0-9a-fA-F]))+");
    public final Context context;
    public final ProgramApi api;
    // Keeps updateOutdated() from recursing through install() -> loadPrograms()
    public final ReentryGuard reentryGuard;
    public final AppPrefs store;

    public MiniProgramManager(Context context) {
        // Each manager owns its own guard, so the guard only blocks reentry through this instance
        // on the same thread.
        this.reentryGuard = new ReentryGuard(new ConfigSupplier(0));
        this.context = context;
        this.store = AppPrefs.from(context);
        this.api = ProgramApi.getInstance();
    }

    public final void install(JSONObject program, ProgressListener progressListener, boolean background) {
        try {
            JSONObject match;
            Context context = this.context;
            String uuid = program.optString("uuid", "");
            if (uuid.isEmpty()) {
                throw new Exception("设备数据无效：缺少 uuid");
            }
            try {
                // loadPrograms may run updateOutdated, which installs outdated programs through
                // this method before the lookup continues.
                JSONArray catalog = loadPrograms();
                int i = 0;
                while (true) {
                    if (i >= catalog.length()) {
                        match = null;
                        break;
                    }
                    match = catalog.getJSONObject(i);
                    if (uuid.equals(match.optString("uuid", ""))) {
                        break;
                    }
                    i++;
                }
                if (match != null) {
                    // Catalog values overwrite same-named fields in program; fields that only the
                    // caller set survive.
                    copyFields(program, match);
                } else {
                    JSONArray fallback = ViewDragUtils.loadFallbackConfig(context);
                    if (fallback != null) {
                        for (int j = 0; j < fallback.length(); j++) {
                            JSONObject candidate = fallback.getJSONObject(j);
                            if (uuid.equals(candidate.optString("uuid", ""))) {
                                copyFields(program, candidate);
                                break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure on the catalog path, including loadPrograms throwing when no catalog
                // exists, falls back to the fallback config; errors here are ignored and the
                // install goes on with program as given.
                try {
                    JSONArray fallback = ViewDragUtils.loadFallbackConfig(context);
                    if (fallback != null) {
                        for (int i = 0; i < fallback.length(); i++) {
                            JSONObject candidate = fallback.getJSONObject(i);
                            if (uuid.equals(candidate.optString("uuid", ""))) {
                                copyFields(program, candidate);
                                break;
                            }
                        }
                    }
                } catch (Exception ignored) {
                }
            }
            if (progressListener != null) {
                progressListener.onProgress(0);
            }
            File file = new File(context.getFilesDir(), "miniprogram/" + uuid);
            // For example, uuid ../prefs resolves outside filesDir/miniprogram and is refused
            // before anything is deleted.
            if (!isWithin(new File(context.getFilesDir(), "miniprogram"), file)) {
                throw new Exception("设备数据无效：uuid 不合法");
            }
            // The directory is emptied and recreated so files from an earlier install do not stay
            // beside the new ones.
            if (file.exists()) {
                deleteRecursively(file);
            }
            file.mkdirs();
            if (progressListener != null) {
                progressListener.onProgress(20);
            }
            String icon = program.optString("icon", "");
            if (!icon.isEmpty()) {
                // Each field is rewritten on its own; a URL that fails to download stays as the
                // remote URL.
                program.put("icon", localizeUrls(file, icon));
            }
            if (progressListener != null) {
                progressListener.onProgress(40);
            }
            JSONObject packages = program.optJSONObject("packages");
            if (packages != null) {
                String controlPage = packages.optString("control_page", "");
                if (!controlPage.isEmpty()) {
                    packages.put("control_page", localizeUrls(file, controlPage));
                }
                if (progressListener != null) {
                    progressListener.onProgress(60);
                }
                String settingPage = packages.optString("setting_page", "");
                if (!settingPage.isEmpty()) {
                    packages.put("setting_page", localizeUrls(file, settingPage));
                }
                if (progressListener != null) {
                    progressListener.onProgress(80);
                }
            }
            if (progressListener != null) {
                progressListener.onProgress(90);
            }
            DeviceHelper.fillProductNo(context, program, uuid);
            AppPrefs appPrefs = this.store;
            // A user-initiated install cancels a pending removal of the same program
            if (!background && !uuid.trim().isEmpty()) {
                HashSet pendingRemovals = appPrefs.getStringSet("dl_prog_pending_removals");
                if (pendingRemovals.remove(uuid.trim())) {
                    appPrefs.putStringSet("dl_prog_pending_removals", pendingRemovals);
                }
            }
            try {
                ArrayList programs = appPrefs.getPrograms();
                // Entries passing the UuidMatchFilter built from this uuid are removed before the
                // new entry is appended; a failure here is swallowed, leaving files on disk with
                // no saved entry.
                programs.removeIf(new UuidMatchFilter(program.optString("uuid", ""), 1));
                programs.add(program);
                appPrefs.savePrograms(programs);
            } catch (Exception e) {
            }
            // Foreground installs always go on to report; background installs stop here when the
            // uuid is queued for removal. The check is repeated below against the trimmed uuid
            // read back from program.
            if (!background || !appPrefs.getStringSet("dl_prog_pending_removals").contains(uuid)) {
                AtomicBoolean syncRunning = DownloadedProgramSync.syncRunning;
                String accountId = DeviceHelper.getAccountId(context);
                if (!accountId.isEmpty()) {
                    String trimmedUuid = program.optString("uuid", "").trim();
                    if (!trimmedUuid.isEmpty() && !AppPrefs.from(context).getStringSet("dl_prog_pending_removals").contains(trimmedUuid)) {
                        String displayName = DownloadedProgramSync.resolveDisplayName(context, program);
                        // In the foreground the add request runs on the calling thread and its
                        // failure is ignored; in the background ActionRunnable kind 5 runs it on a
                        // dl-prog-add thread.
                        if (!background) {
                            try {
                                DownloadedProgramSync.addRemoteProgram(accountId, trimmedUuid, displayName);
                            } catch (Exception e) {
                                e.getMessage();
                            }
                        } else {
                            new Thread(new ActionRunnable(accountId, (Object) trimmedUuid, (Object) displayName, 5), "dl-prog-add").start();
                        }
                    }
                }
            }
            try {
                Intent intent = new Intent("com.raldevan.app.ACTION_MINI_PROGRAM_DOWNLOADED");
                intent.putExtra("uuid", uuid);
                context.sendBroadcast(intent);
            } catch (Exception e) {
            }
            if (progressListener != null) {
                progressListener.onProgress(100);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Does nothing for a null, empty or escaping uuid. Otherwise it deletes the program directory
     * and every top-level file in filesDir whose name starts with music_replace_ followed by the
     * uuid, and it ignores failed deletions.
     */
    public final void removeProgramFiles(String uuid) {
        if (uuid == null || uuid.isEmpty()) {
            return;
        }
        Context context = this.context;
        File programDir = new File(context.getFilesDir(), "miniprogram/".concat(uuid));
        if (!isWithin(new File(context.getFilesDir(), "miniprogram"), programDir)) {
            return;
        }
        deleteRecursively(programDir);
        File filesDir = context.getFilesDir();
        if (filesDir == null) {
            return;
        }
        String prefix = "music_replace_".concat(uuid);
        File[] files = filesDir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && file.getName().startsWith(prefix) && !file.delete()) {
                    file.getAbsolutePath();
                }
            }
        }
    }

    /**
     * The online catalog is used only when the network looks usable and the list is non-empty; it
     * is cached and run through updateOutdated before being returned. Errors and empty lists fall
     * through to the fallback config, and when that is null the method throws.
     */
    public final JSONArray loadPrograms() throws Exception {
        if (isNetworkAvailable()) {
            try {
                JSONArray remotePrograms = this.api.fetchProgramList();
                if (remotePrograms.length() > 0) {
                    remotePrograms.length();
                    this.store.cacheProgramList(remotePrograms);
                    updateOutdated(remotePrograms);
                    return remotePrograms;
                }
            } catch (Exception e) {
            }
        }
        JSONArray fallback = ViewDragUtils.loadFallbackConfig(this.context);
        if (fallback == null) {
            throw new Exception("无法获取子程序数据");
        }
        fallback.length();
        return fallback;
    }

    /**
     * True only when the program is installed, a catalog entry exists, and the catalog's
     * version_code is positive and larger. For example, installed 3 and catalog 5 gives true;
     * installed abc parses to 0, so catalog 1 gives true; catalog 0 never does. Any exception
     * yields false.
     */
    public final boolean hasUpdate(String uuid) {
        JSONObject installed;
        if (uuid == null || uuid.isEmpty()) {
            return false;
        }
        try {
            Iterator it = this.store.getPrograms().iterator();
            while (true) {
                if (!it.hasNext()) {
                    installed = null;
                    break;
                }
                installed = (JSONObject) it.next();
                if (installed != null && uuid.equals(installed.optString("uuid", ""))) {
                    break;
                }
            }
            if (installed == null) {
                return false;
            }
            JSONObject latest = findProgram(uuid);
            if (latest == null) {
                return false;
            }
            int installedVersion = parseIntSafe(installed.optString("version_code", "0"));
            int latestVersion = parseIntSafe(latest.optString("version_code", "0"));
            if (latestVersion > 0 && latestVersion > installedVersion) {
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Searches the cached catalog first and the fallback config second; an exception from either
     * yields null.
     */
    public final JSONObject findProgram(String uuid) {
        if (uuid == null || uuid.isEmpty()) {
            return null;
        }
        try {
            JSONObject found = findByUuid(uuid, this.store.getCachedPrograms());
            if (found != null) {
                return found;
            }
            return findByUuid(uuid, ViewDragUtils.loadFallbackConfig(this.context));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Only installed programs with a positive version_code are upgraded, and only to a strictly
     * higher remote version: local 2 and remote 3 reinstalls from the remote entry, while local 0
     * or missing is never touched. Failed installs are ignored, so the rest still run.
     */
    public final void updateOutdated(JSONArray remotePrograms) {
        JSONObject remote;
        if (remotePrograms.length() == 0) {
            return;
        }
        ThreadLocal reentry = this.reentryGuard;
        Boolean active = Boolean.TRUE;
        // Without this check, install then loadPrograms then updateOutdated would re-enter here on
        // the same thread.
        if (active.equals(reentry.get())) {
            return;
        }
        try {
            reentry.set(active);
            ArrayList programs = this.store.getPrograms();
            if (programs.isEmpty()) {
                return;
            }
            Iterator it = programs.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                JSONObject local = (JSONObject) it.next();
                String uuid = local.optString("uuid", "");
                if (!uuid.isEmpty()) {
                    int localVersion = parseIntSafe(local.optString("version_code", "0"));
                    int i = 0;
                    while (true) {
                        if (i >= remotePrograms.length()) {
                            remote = null;
                            break;
                        }
                        remote = remotePrograms.optJSONObject(i);
                        if (remote != null && uuid.equals(remote.optString("uuid", ""))) {
                            break;
                        } else {
                            i++;
                        }
                    }
                    if (remote != null) {
                        int remoteVersion = parseIntSafe(remote.optString("version_code", "0"));
                        if (localVersion > 0 && remoteVersion > 0 && remoteVersion > localVersion) {
                            try {
                                install(remote, null, true);
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            // Runs on every exit, including the early return when nothing is installed, so this
            // thread can update again later.
            reentry.set(Boolean.FALSE);
        }
    }

    public final boolean isNetworkAvailable() {
        try {
            // "connectivity" is Context.CONNECTIVITY_SERVICE and capability 12 is
            // NET_CAPABILITY_INTERNET. When the manager is missing or a call throws, the method
            // answers true and lets the fetch itself fail.
            ConnectivityManager connectivityManager = (ConnectivityManager) this.context.getSystemService("connectivity");
            if (connectivityManager != null) {
                Network activeNetwork = connectivityManager.getActiveNetwork();
                if (activeNetwork == null) {
                    return false;
                }
                NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
                return networkCapabilities != null && networkCapabilities.hasCapability(12);
            }
        } catch (Exception e) {
        }
        return true;
    }

    /**
     * Children are deleted before the directory itself, since a non-empty directory cannot be
     * deleted. listFiles is null for a plain file, so a file argument is simply deleted; failures
     * are ignored.
     */
    public static void deleteRecursively(File file) {
        if (!file.exists()) {
            return;
        }
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                if (child.isDirectory()) {
                    deleteRecursively(child);
                } else {
                    child.delete();
                }
            }
        }
        file.delete();
    }

    // Downloads every URL found in the text into dir and points the text at the local copies
    public static String localizeUrls(File dir, String text) {
        if (text.isEmpty()) {
            return text;
        }
        Matcher matcher = URL_PATTERN.matcher(text);
        while (matcher.find()) {
            String url = matcher.group();
            try {
                String fileName = url.substring(url.lastIndexOf(47) + 1);
                int queryStart = fileName.indexOf(63);
                if (queryStart > 0) {
                    fileName = fileName.substring(0, queryStart);
                }
                File target = new File(dir, fileName);
                downloadTo(target, url);
                // The matcher still scans the original text, so replacing every occurrence here
                // does not disturb later matches.
                text = text.replace(url, "file://" + target.getAbsolutePath());
            } catch (Exception e) {
            }
        }
        return text;
    }

    /**
     * Non-200 responses throw with the status code in the message; the body is copied in 4 KB
     * chunks, and the connection is closed whatever happens.
     */
    public static void downloadTo(File file, String url) throws Exception {
        HttpURLConnection httpConn = (HttpURLConnection) UrlConnections.open(url);
        try {
            httpConn.setRequestMethod("GET");
            httpConn.setConnectTimeout(10000);
            httpConn.setReadTimeout(10000);
            int responseCode = httpConn.getResponseCode();
            if (responseCode != 200) {
                throw new Exception(InlineHelpers.concat(responseCode, "HTTP Error: "));
            }
            try (InputStream inputStream = httpConn.getInputStream();
                 FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                byte[] buffer = new byte[4096];
                int read;
                while ((read = inputStream.read(buffer)) != -1) {
                    fileOutputStream.write(buffer, 0, read);
                }
            }
        } finally {
            httpConn.disconnect();
        }
    }

    /**
     * Shallow copy: each top-level key of source replaces the same key in target.
     */
    public static void copyFields(JSONObject target, JSONObject source) throws JSONException {
        JSONArray names = source.names();
        if (names != null) {
            for (int i = 0; i < names.length(); i++) {
                String name = names.getString(i);
                target.put(name, source.get(name));
            }
        }
    }

    /**
     * Trims first; null, blank, non-numeric or out-of-range text gives 0, so ' 12 ' gives 12 and
     * '1.5' gives 0.
     */
    public static int parseIntSafe(String value) {
        if (value == null || value.trim().isEmpty()) {
            return 0;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Returns the first entry whose uuid equals the given one exactly, with no trimming; null
     * programs give null.
     */
    public static JSONObject findByUuid(String uuid, JSONArray programs) {
        if (programs == null) {
            return null;
        }
        for (int i = 0; i < programs.length(); i++) {
            JSONObject candidate = programs.optJSONObject(i);
            if (candidate != null && uuid.equals(candidate.optString("uuid", ""))) {
                return candidate;
            }
        }
        return null;
    }

    // True if file resolves to an entry strictly below base
    private static boolean isWithin(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            // Canonical paths resolve .. and symbolic links. Appending the separator keeps a
            // sibling such as miniprogram2 from passing, and the base itself does not count as
            // within.
            return file.getCanonicalPath().startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so type checking accepts the call,
        // while the unchecked cast lets the original throwable propagate unchanged.
        throw (T) thrown;
    }
}
