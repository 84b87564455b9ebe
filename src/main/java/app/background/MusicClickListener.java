/*
 * Handles clicks on one row of the music picker: mode 0 deletes a local item, and any other mode
 * selects the item and starts or stops its audio preview. Both paths read and change the owner's
 * public state (musicList, selectedUrl, previewUrl, previewPlayer) and then call back into the
 * owner's helpers to persist the choice and redraw rows. The preview path turns the URL string
 * into a MediaPlayer data source according to its scheme or form, then prepares asynchronously
 * with a PlaybackStartListener as the prepared callback and a PlayerErrorListener for errors.
 */
package app.background;

import app.device.DeviceHelper;
import app.mall.FeedbackFilter;
import app.ui.PlaybackStartListener;
import app.ui.PlayerErrorListener;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.util.ArrayList;

/**
 * One instance is attached per view, carrying the row's item and owner, so a click needs no lookup
 * of which row was pressed.
 */
public final class MusicClickListener implements View.OnClickListener {

    // 0: delete a local item; otherwise select the item and toggle its preview
    public final int mode;
    public final MusicPickerView owner;
    public final MusicItem musicItem;

    public MusicClickListener(MusicPickerView musicPickerView, MusicItem musicItem, int mode) {
        this.mode = mode;
        this.owner = musicPickerView;
        this.musicItem = musicItem;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                MusicItem musicItem = this.musicItem;
                MusicPickerView musicPickerView = this.owner;
                try {
                    // Releases any running preview before the underlying file, which that player
                    // may be reading, is deleted.
                    musicPickerView.stopPreview();
                    String url = musicItem.url;
                    if (url != null) {
                        try {
                            String path = url.trim();
                            if (path.startsWith("file://")) {
                                path = path.substring(7);
                            }
                            if (!path.isEmpty()) {
                                File file = new File(path);
                                File filesDir = musicPickerView.getContext().getFilesDir();
                                if (filesDir != null) {
                                    // Canonical paths resolve ".." segments and links, so a path
                                    // such as filesDir + "/../other" is compared by where it
                                    // really points, not by how it is spelled.
                                    String canonicalPath = filesDir.getCanonicalPath();
                                    String canonicalPath2 = file.getCanonicalPath();
                                    // only delete copies that live in the app's own files dir
                                    if (canonicalPath2.startsWith(canonicalPath)) {
                                        // The result of delete is ignored, and a failure anywhere
                                        // in this block is swallowed, so the item is still removed
                                        // from the list even when the file stays on disk.
                                        file.delete();
                                    }
                                }
                            }
                        } catch (Exception unused) {
                        }
                    }
                    ArrayList arrayList = musicPickerView.musicList;
                    // The item's entries are removed using the predicate built around the clicked
                    // item.
                    FeedbackFilter feedbackFilter = new FeedbackFilter(1, musicItem);
                    arrayList.removeIf(feedbackFilter);
                    // After removal, the first remaining item becomes the selection and is saved;
                    // when the list empties the selection is cleared but nothing is saved, so the
                    // stored choice stays as it was.
                    if (!arrayList.isEmpty()) {
                        musicPickerView.selectedUrl = ((MusicItem) arrayList.get(0)).url;
                        musicPickerView.saveSelection((MusicItem) arrayList.get(0));
                    } else {
                        musicPickerView.selectedUrl = null;
                    }
                    // Rows are rebuilt and the add button is rechecked, since removing the only
                    // local item makes the button visible again.
                    musicPickerView.rebuildList();
                    musicPickerView.updateAddButton();
                } catch (Exception e) {
                    Log.e("MusicReplace", "deleteLocalMusic failed", e);
                }
                break;
            default:
                MusicItem selectedItem = this.musicItem;
                MusicPickerView pickerView = this.owner;
                String selectedUrl = selectedItem.url;
                // The selection is set, saved and redrawn before any preview logic, so a null or
                // blank URL is still selected and persisted even though nothing plays.
                pickerView.selectedUrl = selectedUrl;
                pickerView.saveSelection(selectedItem);
                pickerView.refreshSelection();
                if (selectedUrl != null) {
                    String playingUrl = pickerView.previewUrl;
                    boolean isPlaying = false;
                    // A second click toggles only when the clicked URL equals the one being
                    // previewed and the player reports it is playing; isPlaying can throw in a bad
                    // player state, which is treated as not playing.
                    if (playingUrl != null && playingUrl.equals(selectedUrl)) {
                        try {
                            MediaPlayer mediaPlayer = pickerView.previewPlayer;
                            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                                isPlaying = true;
                            }
                        } catch (Exception unused2) {
                        }
                        // a second click on the playing item stops the preview
                        if (isPlaying) {
                            pickerView.stopPreview();
                            break;
                        }
                    }
                    // Blank URLs stop here with no preview started.
                    if (!selectedUrl.trim().isEmpty()) {
                        try {
                            // Any earlier player is released first so at most one preview player
                            // exists at a time.
                            pickerView.stopPreview();
                            String source = selectedUrl.trim();
                            pickerView.previewUrl = source;
                            pickerView.previewPlayer = new MediaPlayer();
                            pickerView.previewPlayer.setLooping(false);
                            pickerView.previewPlayer.setOnErrorListener(new PlayerErrorListener(2, pickerView));
                            if (!source.startsWith("http://") && !source.startsWith("https://")) {
                                if (!source.startsWith("file://") && !source.startsWith("content://")) {
                                    if (source.startsWith("/")) {
                                        pickerView.previewPlayer.setDataSource(source);
                                    } else {
                                        // try a raw resource, then an asset, then a file in the files dir
                                        String packageName = pickerView.getContext().getPackageName();
                                        // getIdentifier returns 0 when no raw resource has this
                                        // name, which sends the lookup on to assets.
                                        int rawId = pickerView.getContext().getResources().getIdentifier(source, "raw", packageName);
                                        if (rawId != 0) {
                                            pickerView.previewPlayer.setDataSource(pickerView.getContext(), Uri.parse("android.resource://" + pickerView.getContext().getPackageName() + "/" + rawId));
                                        } else {
                                            String assetPath = source;
                                            // A name like "audio_12" maps to the asset
                                            // "audio/12.mp3" (substring(6) drops "audio_"); any
                                            // other name is used as the asset path unchanged.
                                            if (source.matches("audio_\\d+")) {
                                                assetPath = "audio/" + source.substring(6) + ".mp3";
                                            }
                                            try {
                                                // Opening and closing the stream probes that the
                                                // asset exists; openFd also throws for compressed
                                                // assets, and either failure falls through to the
                                                // files-dir lookup.
                                                pickerView.getContext().getAssets().open(assetPath).close();
                                                try (AssetFileDescriptor afd = pickerView.getContext().getAssets().openFd(assetPath)) {
                                                    pickerView.previewPlayer.setDataSource(afd);
                                                }
                                            } catch (Exception unused3) {
                                                File localFile = new File(pickerView.getContext().getFilesDir(), source);
                                                if (localFile.exists()) {
                                                    pickerView.previewPlayer.setDataSource(localFile.getAbsolutePath());
                                                } else {
                                                    // As a last resort the bare string is handed to
                                                    // MediaPlayer; if it cannot be opened the exception
                                                    // reaches the outer catch.
                                                    pickerView.previewPlayer.setDataSource(source);
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    pickerView.previewPlayer.setDataSource(pickerView.getContext(), Uri.parse(source));
                                }
                            } else {
                                pickerView.previewPlayer.setDataSource(source);
                            }
                            pickerView.previewPlayer.setOnPreparedListener(new PlaybackStartListener(2));
                            // prepareAsync returns at once; errors during preparation arrive later
                            // through the listener set on the player earlier.
                            pickerView.previewPlayer.prepareAsync();
                        } catch (Exception e2) {
                            // On any setup failure the half-configured player is released and
                            // previewUrl cleared, so the next click starts fresh.
                            Log.e("MusicReplace", "preview MediaPlayer exception", e2);
                            pickerView.stopPreview();
                        }
                    }
                }
                break;
        }
    }
}
