/*
 * Receives the result of a PixelCopy snapshot and, when it still matters, shows it blurred behind
 * a modal before attaching that modal to the stored group. Kind 0 serves MusicLinkageView and any
 * other kind serves ProgrammingButton. Both paths compare requestId with the owner's current modal
 * counter and showing flag, so a snapshot from an older or closed modal is discarded. On API 31
 * and later the blur is a render effect on the image view, while earlier releases get a blurred
 * bitmap copy.
 */
package app.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Shader;
import android.os.Build;
import android.view.PixelCopy;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.util.AudioAppUtils;
import effects.BlurEffects;

public final class BlurCopyListener implements PixelCopy.OnPixelCopyFinishedListener {
    public final int kind;
    public final Activity activity;
    public final Bitmap bitmap;
    public final ViewGroup group;
    public final FrameLayout layout;
    public final int requestId;

    /**
     * Argument order differs from field order: the int after the layout is the request id, and the
     * last int is the kind.
     */
    public BlurCopyListener(FrameLayout frameLayout, int i, Bitmap bitmap, Activity activity, ViewGroup viewGroup, int i2) {
        this.kind = i2;
        this.layout = frameLayout;
        this.requestId = i;
        this.bitmap = bitmap;
        this.activity = activity;
        this.group = viewGroup;
    }

    @Override // android.view.PixelCopy.OnPixelCopyFinishedListener
    public final void onPixelCopyFinished(int i) {
        int i2 = this.kind;
        Bitmap bitmap = this.bitmap;
        Activity activity = this.activity;
        ViewGroup viewGroup = this.group;
        int i3 = this.requestId;
        Object obj = this.layout;
        switch (i2) {
            case 0:
                MusicLinkageView musicLinkageView = (MusicLinkageView) obj;
                // A later modal request changes modalToken, so a copy that finishes late fails
                // this test. Its bitmap is then recycled below instead of replacing the current
                // cover.
                if (i3 == musicLinkageView.modalToken && musicLinkageView.modalShowing) {
                    // Zero is PixelCopy.SUCCESS. Any other result clears the cover but still shows
                    // the modal.
                    if (i == 0) {
                        ImageView imageView = musicLinkageView.coverImage;
                        if (imageView != null) {
                            imageView.setVisibility(0);
                            musicLinkageView.coverImage.setImageBitmap(bitmap);
                            // RenderEffect exists from API 31, so the original bitmap stays in the
                            // view and is blurred at draw time.
                            if (Build.VERSION.SDK_INT >= 31) {
                                ImageView imageView2 = musicLinkageView.coverImage;
                                Shader.TileMode tileMode = Shader.TileMode.CLAMP;
                                imageView2.setRenderEffect(BlurEffects.createBlur());
                            } else {
                                Bitmap blurBitmap = AudioAppUtils.blurBitmap(activity, bitmap);
                                // The original is recycled only when a distinct blurred copy is
                                // now displayed. If blurring returns null or the same bitmap, the
                                // view keeps the unblurred one, and that bitmap must not be
                                // recycled.
                                if (blurBitmap != null && blurBitmap != bitmap) {
                                    musicLinkageView.coverImage.setImageBitmap(blurBitmap);
                                    bitmap.recycle();
                                }
                            }
                            View view = musicLinkageView.coverOverlay;
                            if (view != null) {
                                // The overlay tints the snapshot and is applied on both API paths.
                                view.setBackgroundColor(-1291845632);
                                musicLinkageView.coverOverlay.setAlpha(0.45f);
                            }
                        }
                    } else {
                        musicLinkageView.clearCoverImage();
                    }
                    // Runs after success and failure alike, so the modal is attached whenever the
                    // token check passes.
                    musicLinkageView.attachModal(viewGroup);
                    musicLinkageView.rebuildModalList();
                    musicLinkageView.startPendingActions();
                    return;
                }
                // No owner will display this bitmap any more, so its pixel memory is released
                // right away.
                bitmap.recycle();
                return;
            default:
                ProgrammingButton programmingButton = (ProgrammingButton) obj;
                // Uses the same generation check as kind 0, but this path only attaches the modal
                // and does not rebuild a list or start pending actions.
                if (i3 == programmingButton.modalGeneration && programmingButton.modalShown) {
                    if (i == 0) {
                        ImageView imageView3 = programmingButton.modalImage;
                        if (imageView3 != null) {
                            imageView3.setVisibility(0);
                            programmingButton.modalImage.setImageBitmap(bitmap);
                            if (Build.VERSION.SDK_INT >= 31) {
                                ImageView imageView4 = programmingButton.modalImage;
                                Shader.TileMode tileMode2 = Shader.TileMode.CLAMP;
                                imageView4.setRenderEffect(BlurEffects.createBlur());
                            } else {
                                Bitmap blurBitmap2 = AudioAppUtils.blurBitmap(activity, bitmap);
                                if (blurBitmap2 != null && blurBitmap2 != bitmap) {
                                    programmingButton.modalImage.setImageBitmap(blurBitmap2);
                                    bitmap.recycle();
                                }
                            }
                            View view2 = programmingButton.modalMask;
                            if (view2 != null) {
                                view2.setBackgroundColor(-1291845632);
                                programmingButton.modalMask.setAlpha(0.45f);
                            }
                        }
                    } else {
                        programmingButton.clearModalImage();
                    }
                    programmingButton.attachModal(viewGroup);
                    return;
                }
                bitmap.recycle();
                return;
        }
    }
}
