/*
 * Runs one deferred UI update per instance, picking the action by kind and casting the generic
 * subject, payload and extra slots to whatever that action expects. Kind 0 shows a fading prompt
 * over an activity, and kind 1 applies an audio material rename to a scene. Kinds 2 and 3 update
 * the customer-service screen after a media file is staged or a message send completes. Kind 4
 * applies a follow result in the video feed, and any other kind applies one on the relations
 * screen. Each branch casts without checking, so the argument types must match the kind, and every
 * branch changes views, which Android requires on the thread that created them.
 */
package app.mall;

import app.device.DrawableIds;
import app.scene.SceneEntry;
import app.ui.AudioSceneView;
import app.ui.handlers.FeedAdapter;
import app.ui.handlers.FavoritesController;
import app.ui.handlers.RelationItem;
import app.ui.handlers.MessagePollTask;
import app.ui.handlers.VideoFeedFragment;
import app.util.ToastHelper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.raldevan.app.ui.CustomerServiceActivity;
import com.raldevan.app.ui.ProfileRelationsActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONObject;

/**
 * Runs one of several UI updates, chosen by {@link #kind}. Only the fields
 * that update needs are set; three {@code Object} slots plus a boolean carry
 * the arguments.
 */
public final class DispatchRunnable implements Runnable {

    /**
     * Selects the branch in run; 0 to 4 have their own cases, and any other value takes the
     * relations-screen branch.
     */
    public final int kind;
    /**
     * The object the update acts on: an activity, the scene view or the favorites controller,
     * depending on kind.
     */
    public final Object subject;
    public final Object payload;
    public final Object extra;
    /**
     * Meaning depends on kind: top versus centred placement, rename success, video versus image,
     * whether the input field is touched, follow versus unfollow, or which follow toast is shown.
     */
    public final boolean flag;

    /**
     * General form; the caller must pair the kind with argument types that the matching branch
     * casts to.
     */
    public DispatchRunnable(int kind, Object subject, Object payload, Object extra, boolean flag) {
        this.kind = kind;
        this.subject = subject;
        this.payload = payload;
        this.extra = extra;
        this.flag = flag;
    }

    /**
     * Rename form for kind 1; extra receives the material id and payload the new name, the reverse
     * of the parameter order.
     */
    public DispatchRunnable(AudioSceneView scene, boolean flag, String id, String name) {
        this.kind = 1;
        this.subject = scene;
        this.flag = flag;
        this.extra = id;
        this.payload = name;
    }

    /**
     * Same slots as the general form, with an activity as subject and the kind passed last.
     */
    public DispatchRunnable(Activity activity, Object payload, Object extra, boolean flag, int kind) {
        this.kind = kind;
        this.subject = activity;
        this.payload = payload;
        this.extra = extra;
        this.flag = flag;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                Activity a = (Activity) subject;
                // A finishing activity gets no prompt at all.
                if (a.isFinishing()) return;
                View anchor = (View) payload;
                // A null or non-ViewGroup anchor falls back to the window's decor view; if that
                // isn't available either, a plain toast is shown instead.
                ViewGroup group = anchor instanceof ViewGroup ? (ViewGroup) anchor : null;
                if (group == null) {
                    View decor = a.getWindow() != null ? a.getWindow().getDecorView() : null;
                    if (decor instanceof ViewGroup) group = (ViewGroup) decor;
                }
                String text = (String) extra;
                if (group == null) {
                    ToastHelper.showToast(a, text, 0);
                    return;
                }
                // Replace a prompt that is still showing.
                View old = group.findViewWithTag("raldevan_top_toast");
                // Fades are posted on this shared handler with the prompt itself as the token, so
                // removing callbacks by the old prompt cancels only its pending fade before the
                // view is removed.
                Handler handler = ToastHelper.mainHandler;
                if (old != null) {
                    handler.removeCallbacksAndMessages(old);
                    group.removeView(old);
                }
                TextView prompt = new TextView(a);
                prompt.setTag("raldevan_top_toast");
                prompt.setText(text);
                prompt.setTextColor(Color.WHITE);
                prompt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0F);
                prompt.setGravity(Gravity.CENTER);
                // Padding of 16dp horizontal and 10dp vertical, converted to pixels; at density
                // 2.0 that is 32px and 20px.
                int padH = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0F,
                        a.getResources().getDisplayMetrics()));
                int padV = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.0F,
                        a.getResources().getDisplayMetrics()));
                prompt.setPadding(padH, padV, padH, padV);
                prompt.setBackgroundResource(DrawableIds.bg_raldevan_toast);
                float density = a.getResources().getDisplayMetrics().density;
                // Elevation is 24dp in pixels, and the same value becomes the top margin when the
                // prompt is pinned to the top.
                float elevation = 24.0F * density;
                prompt.setElevation(elevation);
                prompt.setClickable(false);
                prompt.setFocusable(false);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // When flag is true the prompt sits below the top edge; otherwise it is centred
                // and lifted by a tenth of the screen height, e.g. 200px on a 2000px-tall screen.
                if (flag) {
                    params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                    params.topMargin = Math.round(elevation);
                } else {
                    params.gravity = Gravity.CENTER;
                    prompt.setTranslationY(-a.getResources().getDisplayMetrics().heightPixels * 0.1F);
                }
                // Width is capped at the smaller of screen width minus 48dp and 320dp; on a 1080px
                // screen at density 3.0 that is min(1080 - 144, 960) = 936px.
                prompt.setMaxWidth(Math.min(a.getResources().getDisplayMetrics().widthPixels
                        - Math.round(48.0F * density), Math.round(density * 320.0F)));
                // Starts fully transparent and fades in over 180ms.
                prompt.setAlpha(0.0F);
                // Clipping is turned off on the parent so the raised, shadowed and possibly
                // translated prompt isn't cut at the parent's bounds or padding.
                group.setClipChildren(false);
                group.setClipToPadding(false);
                group.addView(prompt, params);
                prompt.bringToFront();
                prompt.animate().alpha(1.0F).setDuration(180L).start();
                // Hide after two seconds; the prompt itself is the callback token.
                handler.postAtTime(new ViewFadeTask(prompt, group, 0), prompt, SystemClock.uptimeMillis() + 2000L);
                return;
            }
            case 1: {
                AudioSceneView s = (AudioSceneView) subject;
                // When flag is false, only a toast is shown and no material or scene data changes.
                if (!flag) {
                    s.showToast(s.getResString(2131887976));
                    return;
                }
                String id = (String) extra;
                String name = (String) payload;
                boolean nameChanged = false;
                // Every material whose id matches gets the new name under all four name keys, so
                // code reading any of those keys sees it; failures from put are ignored.
                for (JSONObject m : (Iterable<JSONObject>) s.materials) {
                    if (id.equals(AudioSceneView.materialIdOf(m))) {
                        try {
                            m.put("title", name);
                            m.put("name", name);
                            m.put("audioText", name);
                            m.put("audio_text", name);
                        } catch (Exception ignored) {}
                    }
                }
                // Only scene bindings set nameChanged, so persistence runs only when a scene entry
                // referenced the material; the material selection is cleared and the audio list
                // redrawn either way.
                for (SceneEntry e : (Collection<SceneEntry>) s.sceneMap.values()) {
                    if (e != null && e.binding != null && id.equals(e.binding.id)) {
                        e.binding.name = name;
                        nameChanged = true;
                    }
                }
                if (nameChanged) s.persistAndRefresh();
                s.clearMaterial();
                s.renderAudioList();
                s.showToast(s.getResString(2131887979));
                return;
            }
            case 2: {
                CustomerServiceActivity s = (CustomerServiceActivity) subject;
                File f = (File) payload;
                boolean v = flag;
                // If the activity is already destroyed, the new file is deleted instead of staged,
                // so it isn't left behind.
                if (s.destroyed.get()) { f.delete(); return; }
                // A different file staged earlier is deleted before being replaced; staging the
                // same file again keeps it.
                if (s.stagedFile != null && !s.stagedFile.equals(f)) s.stagedFile.delete();
                s.stagedFile = f; s.stagedIsVideo = v;
                s.mediaPreviewBox.setVisibility(View.VISIBLE);
                s.mediaBadge.setVisibility(v ? View.VISIBLE : View.GONE);
                // A video with a thumbnail bitmap shows that bitmap, an image is loaded from the
                // file through Glide with a centre crop, and a video without a thumbnail shows the
                // platform play icon.
                if (v && extra != null) {
                    s.mediaPreview.setImageBitmap((Bitmap) extra);
                } else if (!v) {
                    ((RequestBuilder) Glide.with(s.mediaPreview)
                            .as(Drawable.class).load(f)
                            .centerCrop()).into(s.mediaPreview);
                } else {
                    s.mediaPreview.setImageResource(android.R.drawable.ic_media_play);
                }
                return;
            }
            case 3: {
                CustomerServiceActivity s = (CustomerServiceActivity) subject;
                // The in-flight flag and the send button are reset before the destroyed check, so
                // they are cleared even when the screen is gone.
                s.sendInProgress.set(false);
                s.sendButton.setEnabled(true);
                if (s.destroyed.get()) return;
                ApiResult r = (ApiResult) payload;
                String content = (String) extra;
                // On failure, when flag is set, the sent text goes back into the input field and
                // autoSent is cleared; the toast uses the server message or a fallback string.
                if (!r.success) {
                    if (flag) { s.inputField.setText(content); s.autoSent = false; }
                    String err = r.message != null ? r.message : s.getString(2131886532);
                    ToastHelper.showToast(s, err, 0);
                    return;
                }
                // flag decides whether the input field is touched at all; on success it is
                // emptied.
                if (flag) s.inputField.setText("");
                s.setInputMode(1);
                if (r.json != null) {
                    s.addMessage(r.json, true);
                } else {
                    // No message came back: show a local one with a negative id.
                    JSONObject opt = new JSONObject();
                    try {
                        opt.put("id", -System.currentTimeMillis()); opt.put("senderType", "USER");
                        opt.put("content", content); opt.put("createTime", "");
                    } catch (Exception ignored) {}
                    s.addMessage(opt, true);
                }
                // Sync messages right after sending.
                long sessionId = s.sessionId, lastId = s.lastMessageId;
                s.backgroundExecutor.execute(new MessagePollTask(0, s, sessionId, lastId));
                return;
            }
            case 4: {
                FavoritesController h = (FavoritesController) subject;
                ApiResult result = (ApiResult) payload;
                String target = (String) extra;
                boolean follow = flag;
                FeedAdapter adapter = h.adapter;
                // On failure, a follow request adds the target to hiddenOpenids and an unfollow
                // removes it; the detail button and author home are then refreshed with the
                // requested state.
                if (!result.success) {
                    if (follow) ((VideoFeedFragment) adapter.owner).hiddenOpenids.add(target);
                    else ((VideoFeedFragment) adapter.owner).hiddenOpenids.remove(target);
                    h.updateDetailButton();
                    ((VideoFeedFragment) adapter.owner).syncAuthorHome(target, follow);
                    String msg = result.message;
                    // A message carrying the login marker sends the user to login instead of being
                    // shown as a toast.
                    boolean needsLogin = MallApi.containsLoginMarker(msg);
                    Fragment fragment = (VideoFeedFragment) adapter.owner;
                    if (needsLogin) {
                        MallApi.requireLogin(fragment.getActivity());
                    } else {
                        String text = msg != null ? msg : fragment.getString(2131886510);
                        ToastHelper.showToast(fragment.requireContext(), text, 0);
                    }
                    return;
                }
                JSONObject json = result.json;
                // The response's following field decides the outcome, defaulting to the reverse of
                // the request: a follow request whose response lacks the field reads false and
                // takes the unfollow branch. A null json also takes that branch.
                if (json != null && json.optBoolean("following", !follow)) {
                    ((VideoFeedFragment) adapter.owner).hiddenOpenids.add(target);
                    h.updateDetailButton();
                    VideoFeedFragment feed = (VideoFeedFragment) adapter.owner;
                    feed.syncAuthorHome(target, true);
                    ToastHelper.showToast(feed.requireContext(), 2131887312);
                } else {
                    ((VideoFeedFragment) adapter.owner).hiddenOpenids.remove(target);
                    h.updateDetailButton();
                    VideoFeedFragment feed = (VideoFeedFragment) adapter.owner;
                    feed.syncAuthorHome(target, false);
                    ToastHelper.showToast(feed.requireContext(), 2131887321);
                }
                return;
            }
            default: {
                ProfileRelationsActivity s = (ProfileRelationsActivity) subject;
                // A failed request changes nothing; only the server message or a fallback string
                // is shown.
                if (!((ApiResult) payload).success) {
                    String msg = ((ApiResult) payload).message;
                    ToastHelper.showToast(s, msg != null ? msg : s.getString(2131886510), 0);
                } else {
                    RelationItem t = (RelationItem) extra;
                    boolean wantFollow;
                    // The final state comes from the response's following field, defaulting to the
                    // opposite of the item's current state; with no json it is simply that toggle.
                    if (((ApiResult) payload).json != null) wantFollow = ((ApiResult) payload).json.optBoolean("following", !t.following);
                    else wantFollow = !t.following;
                    // On the following or mutual tab, an unfollow removes every item with that
                    // openId. The scan runs backwards so each removal doesn't shift indices still
                    // to be checked, and totalCount is lowered without going below 0.
                    boolean followingTab = "following".equals(s.currentTab) || "mutual".equals(s.currentTab);
                    if (followingTab && !wantFollow) {
                        ArrayList<RelationItem> list = s.allItems;
                        for (int j = list.size() - 1; j >= 0; j--) if (list.get(j).openId.equals(t.openId)) list.remove(j);
                        s.totalCount = Math.max(0, s.totalCount - 1);
                        s.saveToCache(); s.applyDiffUpdates();
                        ToastHelper.showToast(s, s.getString(2131887851), 0);
                    } else {
                        // On other tabs, or for a follow, only the first item with that openId is
                        // updated in place.
                        for (RelationItem x : (ArrayList<RelationItem>) s.allItems) if (x.openId.equals(t.openId)) { x.following = wantFollow; break; }
                        s.saveToCache(); s.applyDiffUpdates();
                        // flag picks which string the follow toast uses; the unfollow toast is the
                        // same in both cases.
                        if (flag) {
                            ToastHelper.showToast(s, wantFollow ? s.getString(2131887840) : s.getString(2131887851), 0);
                        } else {
                            ToastHelper.showToast(s, wantFollow ? s.getString(2131887312) : s.getString(2131887851), 0);
                        }
                    }
                }
                return;
            }
        }
    }
}
