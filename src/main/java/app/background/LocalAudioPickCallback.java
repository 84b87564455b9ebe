/*
 * Handles the result of the audio pick started by ClickDispatcher kind 1. The picked Uri is named,
 * copied into app storage, added to the picker's music list as a local item, selected and saved,
 * and then the list UI is rebuilt. The target picker comes from the activity's helper field, which
 * is cleared once the result has been handled, whether the pick was cancelled, succeeded or
 * failed.
 */
package app.background;

import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import app.bridge.ActionWrapper;
import app.mall.ObsoleteRefPredicate;

import com.raldevan.app.ui.setting.SettingActivity;

import java.util.ArrayList;
import androidx.activity.result.ActivityResultCallback;

/**
 * Wrapper for the "pick local audio" result callback of MusicPickerView.
 */
public final class LocalAudioPickCallback implements ActivityResultCallback {

    public final SettingActivity activity;

    public LocalAudioPickCallback(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityResult(Object result) {
        // A null Uri, as from a cancelled pick, skips straight to clearing the helper.
        Uri uri = (Uri) result;
        SettingActivity a = this.activity;
        ActionWrapper h = a.helper;
        // Without a helper there is no picker to update, so the result is dropped.
        if (h != null) {
            MusicPickerView self = (MusicPickerView) h.target;
            if (uri != null) {
                try {
                    // Preview playback is stopped before the list changes.
                    self.stopPreview();
                    // Query display name; any failure leaves it unset
                    String displayName = null;
                    try {
                        Cursor cursor = self.getContext().getContentResolver().query(uri, null, null, null, null);
                        if (cursor != null) {
                            try {
                                if (cursor.moveToFirst()) {
                                    int idx = cursor.getColumnIndex("_display_name");
                                    if (idx >= 0) displayName = cursor.getString(idx);
                                }
                            } finally {
                                cursor.close();
                            }
                        }
                    } catch (Exception ignored) {
                        displayName = null;
                    }
                    if (displayName == null || displayName.trim().isEmpty()) {
                        // Fallback order: the provider display name, then the Uri's last path
                        // segment, then a fixed label.
                        displayName = uri.getLastPathSegment();
                    }
                    if (displayName == null || displayName.trim().isEmpty()) {
                        displayName = "Local Music";
                    }

                    // Copy to app files
                    String localPath = self.copyPickedAudio(uri, displayName);
                    // When the copy fails, the list and the selection stay untouched.
                    if (localPath == null || localPath.trim().isEmpty()) {
                        Log.e("MusicReplace", "copyPickedAudioToAppFiles failed, uri=" + uri);
                    } else {
                        MusicItem item = new MusicItem(localPath, displayName, false);

                        // Insert the new item after the first entry
                        ArrayList<MusicItem> list = self.musicList;
                        list.removeIf(new ObsoleteRefPredicate(1));

                        if (list.isEmpty()) {
                            list.add(item);
                        } else {
                            // The list holds at least one entry here, so insertAt is always 1: [A,
                            // B] becomes [A, item, B].
                            int insertAt = Math.min(1, list.size());
                            list.add(insertAt, item);
                        }

                        // The copied local path, not the content Uri, becomes the selection.
                        self.selectedUrl = localPath;
                        self.saveSelection(item);
                        self.rebuildList();
                        self.updateAddButton();
                    }

                } catch (Exception e) {
                    Log.e("MusicReplace", "onLocalAudioPicked failed", e);
                }
            }
            // Cleared even after a failure, since the catch sits inside this block, so a later
            // result cannot reach this picker.
            a.helper = null;
        }
    }
}
