/*
 * Applies a freshly loaded set of video frames and an optional cover image to the cover-frame
 * screen. It replaces the activity's frame list and its strip of equal-width thumbnails. The cover
 * is the given bitmap, or else a copy of the first frame, and the old cover is recycled.
 * Completion is enabled only when a cover exists. Views are changed directly, so run has to
 * execute on the UI thread; it ends by posting a follow-up task to the frame container.
 */
package app.ui.handlers;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.runner.UiTaskRunnable;
import app.util.ToastHelper;
import com.raldevan.app.ui.ProfileVideoCoverFrameActivity;

import java.util.ArrayList;
import java.util.Iterator;

public final class CoverFrameUpdater2 implements Runnable {

    public final ProfileVideoCoverFrameActivity activity;
    public final double scale;
    public final Bitmap coverBitmap;
    public final ArrayList frames;

    public CoverFrameUpdater2(ProfileVideoCoverFrameActivity profileVideoCoverFrameActivity, double d5, ArrayList arrayList, Bitmap bitmap) {
        this.activity = profileVideoCoverFrameActivity;
        this.scale = d5;
        this.frames = arrayList;
        this.coverBitmap = bitmap;
    }

    @Override
    public final void run() {
        ProfileVideoCoverFrameActivity profileVideoCoverFrameActivity = this.activity;
        // Clamped to at least 0.2: a scale of 0.05 becomes 0.2, while 3.5 stays 3.5.
        profileVideoCoverFrameActivity.maxSeconds = Math.max(0.2, this.scale);
        // recycleFrames runs before addAll, so it acts on the previous frames only, never on the
        // new ones.
        profileVideoCoverFrameActivity.recycleFrames();
        ArrayList arrayList = profileVideoCoverFrameActivity.frameBitmaps;
        arrayList.addAll(this.frames);
        profileVideoCoverFrameActivity.frameStripLayout.removeAllViews();
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            Bitmap bitmap = (Bitmap) it.next();
            ImageView imageView = new ImageView(profileVideoCoverFrameActivity);
            // Width 0 with weight 1 and height MATCH_PARENT gives every thumbnail an equal share
            // of the strip.
            imageView.setLayoutParams(new LinearLayout.LayoutParams(0, -1, 1.0f));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageBitmap(bitmap);
            profileVideoCoverFrameActivity.frameStripLayout.addView(imageView);
        }
        Bitmap bitmap2 = this.coverBitmap;
        // With no cover given, the first frame is copied so the cover holds a bitmap separate from
        // the strip's; a null config falls back to ARGB_8888. With no cover and no frames, the
        // cover stays null.
        if (bitmap2 == null && !arrayList.isEmpty()) {
            Bitmap bitmap3 = (Bitmap) arrayList.get(0);
            bitmap2 = bitmap3.copy(bitmap3.getConfig() != null ? bitmap3.getConfig() : Bitmap.Config.ARGB_8888, false);
        }
        Bitmap bitmap4 = profileVideoCoverFrameActivity.coverBitmap;
        // The previous cover is recycled only when it is a different bitmap that is still live, so
        // passing the same cover again does not recycle the one about to be shown.
        if (bitmap4 != null && bitmap4 != bitmap2 && !bitmap4.isRecycled()) {
            profileVideoCoverFrameActivity.coverBitmap.recycle();
        }
        profileVideoCoverFrameActivity.coverBitmap = bitmap2;
        profileVideoCoverFrameActivity.videoPreviewImageView.setImageBitmap(bitmap2);
        boolean z5 = profileVideoCoverFrameActivity.coverBitmap != null;
        profileVideoCoverFrameActivity.scrubEnabled = z5;
        // 8 is GONE and 0 is VISIBLE, so the hint is hidden once a cover exists.
        profileVideoCoverFrameActivity.coverTextView.setVisibility(z5 ? 8 : 0);
        profileVideoCoverFrameActivity.completeTextView.setEnabled(profileVideoCoverFrameActivity.scrubEnabled);
        profileVideoCoverFrameActivity.completeTextView.setTextColor(Color.WHITE);
        if (!profileVideoCoverFrameActivity.scrubEnabled) {
            // Without a cover there is nothing to confirm, and a short toast with a string
            // resource is shown.
            ToastHelper.showToast(profileVideoCoverFrameActivity, profileVideoCoverFrameActivity.getString(2131887688), 0);
        }
        profileVideoCoverFrameActivity.frameContainerLayout.post(new UiTaskRunnable(21, profileVideoCoverFrameActivity));
    }
}
