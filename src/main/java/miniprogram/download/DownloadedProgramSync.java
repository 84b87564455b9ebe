/*
 * Keeps the programs installed on the device and the account's remote download list in step.
 * requestSync queues an optional success callback and flushes the queue at once when there is no
 * account. Otherwise it starts a worker thread only when it can flip syncRunning from false to
 * true. syncWithRemote does the merge: it installs programs that exist only remotely, deletes
 * local programs that vanished remotely since the last saved snapshot, uploads programs that were
 * never remote, then saves a new snapshot. Queued callbacks reach the main thread through
 * flushCallbacks.
 */
package miniprogram.download;

import app.bridge.Action;

import app.mall.ActionRunnable;

import app.prefs.AppPrefs;

import app.remote.ProgramApi;


import app.util.ViewUtils;

import app.device.DeviceHelper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class DownloadedProgramSync {
    /**
     * True from the moment a requestSync call wins the compareAndSet; while it is true, later
     * requests start no thread and only leave their callback queued.
     */
    public static final AtomicBoolean syncRunning = new AtomicBoolean(false);
    /**
     * Success callbacks waiting to run; copy-on-write, so requestSync can add from any thread
     * while flushCallbacks copies the list.
     */
    public static final CopyOnWriteArrayList callbacks = new CopyOnWriteArrayList();
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void requestSync(Context context, Runnable onRemoteChanged, Runnable onSuccess) {
        if (onSuccess != null) {
            callbacks.add(onSuccess);
        }

        String accountId = DeviceHelper.getAccountId(context);
        // No account means no sync, so the queue, including the callback just added, is flushed
        // right away.
        if (accountId.isEmpty()) {
            flushCallbacks();
            return;
        }

        if (!syncRunning.compareAndSet(false, true)) {
            return;
        }

        // Only the application context goes to the worker, not the caller's context; kind 4
        // chooses ActionRunnable's branch.
        new Thread(new ActionRunnable(context.getApplicationContext(), accountId, onRemoteChanged, 4), "dl-prog-sync").start();
    }

    // Two-way sync between the locally stored programs and the account's remote download list.
    public static void syncWithRemote(Context context, String openId, Runnable onRemoteChanged) throws Exception {
        AppPrefs store = AppPrefs.from(context);
        String lastOpenId = ((SharedPreferences) store.sharedPrefs).getString("dl_prog_last_openid", null);
        // A null stored id also counts as a switch. If the old snapshot were kept, local programs
        // that only the old account had remotely would look removed remotely and be deleted.
        if (lastOpenId == null || !openId.equals(lastOpenId)) {
            // Different account: forget the remote snapshot of the previous one
            store.putStringSet("dl_prog_last_known_remote", new HashSet());
            SharedPreferences prefs = (SharedPreferences) store.sharedPrefs;
            String trimmed = openId.trim();
            if (trimmed.isEmpty()) {
                prefs.edit().remove("dl_prog_last_openid").apply();
            } else {
                prefs.edit().putString("dl_prog_last_openid", trimmed).apply();
            }
        }

        HashSet pending_removals = new HashSet(store.getStringSet("dl_prog_pending_removals"));

        HashSet last_known_remote = new HashSet(store.getStringSet("dl_prog_last_known_remote"));
        JSONArray json = ProgramApi.getInstance().fetchDownloadedPrograms(openId);
        HashSet<String> remote_uuids = new HashSet<>();
        HashMap<String, String> remote_names = new HashMap<>();

        // Non-object entries and blank uuids are skipped; if a uuid repeats, the later entry's
        // name wins.
        for (int i = 0; i < json.length(); i++) {
            JSONObject entry = json.optJSONObject(i);
            if (entry != null) {
                String key = entry.optString("uuid", "").trim();
                if (!key.isEmpty()) {
                    remote_uuids.add(key);
                    remote_names.put(key, entry.optString("name", "").trim());
                }
            }
        }

        // The queued-removal set is emptied and saved back before the merge starts.
        if (!pending_removals.isEmpty()) {
            pending_removals.toString();
            pending_removals.clear();
            store.putStringSet("dl_prog_pending_removals", pending_removals);
        }

        ArrayList cached_programs = store.getPrograms();
        HashSet<String> local_uuids = new HashSet<>();
        HashMap<String, JSONObject> local_programs = new HashMap<>();
        // Flag, not a number: it is set once anything is installed or deleted locally, and it
        // decides at the end whether onRemoteChanged is posted.
        boolean count = false;
        Iterator it = cached_programs.iterator();
        while (it.hasNext()) {
            JSONObject entry = (JSONObject) it.next();
            if (entry != null) {
                String key = entry.optString("uuid", "").trim();
                if (!key.isEmpty()) {
                    local_uuids.add(key);
                    local_programs.put(key, entry);
                }
            }
        }

        // Install programs that exist remotely but not locally
        MiniProgramManager manager = new MiniProgramManager(context);
        // A failed install is swallowed and its uuid stays out of local_uuids, so the loop below
        // never sees it.
        for (String key : new ArrayList<>(remote_uuids)) {
            if (!local_uuids.contains(key)) {
                try {
                    JSONObject entry = new JSONObject();
                    entry.put("uuid", key);
                    String name = (String) remote_names.get(key);
                    if (name != null && !name.isEmpty()) {
                        entry.put("name", name);
                    }
                    manager.install(entry, null, true);
                    local_uuids.add(key);
                    count = true;
                } catch (Exception e) {
                    e.getMessage();
                }
            }
        }

        // Local-only programs: removed remotely since the last sync, or never uploaded
        HashSet remote_added = new HashSet();
        // For example, with snapshot {A,B}, remote {A} and local {A,B,C}: B was remote last time
        // and is gone now, so it is deleted here; C was never seen remotely, so it is uploaded.
        for (String key : new ArrayList<>(local_uuids)) {
            if (!remote_uuids.contains(key)) {
                if (last_known_remote.contains(key)) {
                    AppPrefs prefs = AppPrefs.from(context);
                    prefs.markRemoving(key);
                    new MiniProgramManager(context).removeProgramFiles(key);
                    prefs.finishRemove(key);
                    local_uuids.remove(key);
                    count = true;
                } else {
                    JSONObject local = (JSONObject) local_programs.get(key);
                    if (local != null) {
                        try {
                            // If the upload fails, the uuid stays out of remote_uuids and out of
                            // the new snapshot, so the next sync tries the upload again instead of
                            // deleting the program.
                            addRemoteProgram(openId, key, resolveDisplayName(context, local));
                            remote_added.add(key);
                            remote_uuids.add(key);
                        } catch (Exception e) {
                            e.getMessage();
                        }
                    }
                }
            }
        }

        // After uploads the remote list is fetched again so the snapshot holds what the server
        // reports; if that fetch throws, the set built above is kept.
        if (!remote_added.isEmpty()) {
            try {
                JSONArray updated = ProgramApi.getInstance().fetchDownloadedPrograms(openId);
                remote_uuids.clear();
                for (int i = 0; i < updated.length(); i++) {
                    JSONObject entry = updated.optJSONObject(i);
                    if (entry != null) {
                        String key = entry.optString("uuid", "").trim();
                        if (!key.isEmpty()) {
                            remote_uuids.add(key);
                        }
                    }
                }
            } catch (Exception e) {
                e.getMessage();
            }
        }

        // Saved on every pass that gets this far; the next run compares against it to tell remote
        // deletions from programs that were never uploaded.
        store.putStringSet("dl_prog_last_known_remote", new HashSet(remote_uuids));
        if (count) {
            mainHandler.post(onRemoteChanged);
        }
    }

    public static void addRemoteProgram(String openId, String uuid, String name) throws Exception {
        JSONObject json = new JSONObject();
        json.put("openid", openId);
        json.put("uuid", uuid);
        json.put("name", name);
        ProgramApi.getInstance().postJson("/app/user/downloaded-programs/add", json);
    }

    /**
     * Tries name, then title, then names. A JSON object under names is passed to
     * ViewUtils.getLocalizedText as its JSON text, other values as trimmed strings, and the
     * literal text null is rejected. Returns an empty string when none of them gives text.
     */
    public static String resolveDisplayName(Context context, JSONObject program) {
        String value = program.optString("name", "").trim();
        if (!value.isEmpty()) {
            return value;
        }

        value = program.optString("title", "").trim();
        if (!value.isEmpty()) {
            return value;
        }

        Object names = program.opt("names");
        String namesText = names instanceof JSONObject ? names.toString() : (names != null ? String.valueOf(names).trim() : "");
        if (!namesText.isEmpty() && !"null".equals(namesText) && !(namesText = ViewUtils.getLocalizedText(context, namesText).trim()).isEmpty()) {
            return namesText;
        }

        return "";
    }

    /**
     * The copy is taken before the queue is cleared, so each queued callback is posted once;
     * Action kind 7 gets the whole copy on the main thread, and an empty queue posts nothing.
     */
    public static void flushCallbacks() {
        CopyOnWriteArrayList queue = callbacks;
        ArrayList snapshot = new ArrayList(queue);
        queue.clear();
        if (snapshot.isEmpty()) {
            return;
        }

        mainHandler.post(new Action(7, snapshot));
    }
}
