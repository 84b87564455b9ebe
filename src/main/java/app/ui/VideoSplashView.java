/*
 * Plays a full-screen splash video on a TextureView and, when it finishes or fails, removes itself
 * and hands control back to the activity. MediaPlayer listeners, the surface listener and the skip
 * button drive its life cycle through loadVideo, applyVideoScale and finishPlayback. releasePlayer
 * is shared by reload, finish and detach. The host object supplies the splash holder array, the
 * parent container, the owning activity and the view passed to startGateCheck.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.mall.ActionClickListener;
import app.mall.SharedRequestHandler;
import app.ui.handlers.ImageLoader;
import com.raldevan.app.ui.MiniProgramActivity;

public final class VideoSplashView extends FrameLayout {
  public final SharedRequestHandler host;
  public final TextureView textureView;
  public final TextView skipButton;
  public MediaPlayer player;
  public boolean prepared = false;
  public int videoWidth = 0;
  public int videoHeight = 0;
  public boolean finished = false;
  public boolean paused = false;
  @SuppressLint("SetTextI18n")
  public VideoSplashView(@NonNull MiniProgramActivity activity, @NonNull String videoPath, @NonNull SharedRequestHandler host) {
    super(activity);
    this.host = host;
    setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    setBackgroundColor(Color.BLACK);

    textureView = new TextureView(getContext());
    LayoutParams textureParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    textureParams.gravity = Gravity.CENTER;
    addView(textureView, textureParams);

    skipButton = new TextView(getContext());
    skipButton.setText("Skip");
    skipButton.setTextColor(Color.WHITE);
    skipButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
    int paddingH = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, getResources().getDisplayMetrics());
    int paddingV = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
    skipButton.setPadding(paddingH, paddingV, paddingH, paddingV);
    skipButton.setBackgroundColor(0x4D000000);
    // Skip starts hidden; its click goes to ActionClickListener kind 4 with this view as target.
    skipButton.setVisibility(View.GONE);
    skipButton.setClickable(true);
    skipButton.setOnClickListener(new ActionClickListener(4, this));

    LayoutParams buttonParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    buttonParams.gravity = Gravity.END | Gravity.TOP;
    int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
    buttonParams.topMargin = margin;
    buttonParams.rightMargin = margin;
    addView(skipButton, buttonParams);

    if (textureView != null) {
      textureView.setSurfaceTextureListener(new SurfaceTextureListenerImpl(0, this));
    }

    loadVideo(videoPath);
  }

  @Override
  public final void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    releasePlayer();
  }

  /** Scales the video to fill the view (center crop). */
  public final void applyVideoScale() {
    try {
      if (textureView == null) return;
      int viewW = textureView.getWidth();
      int viewH = textureView.getHeight();
      if (viewW <= 0 || viewH <= 0 || videoWidth <= 0 || videoHeight <= 0) return;
      // For a 1080x1920 view and a 1920x1080 video the scales are 0.5625 and 1.778, and the larger
      // wins. The video becomes about 3413x1920 and is shifted left by about 1167 to stay centred,
      // so both sides are cropped.
      float scaleX = viewW / (float) videoWidth;
      float scaleY = viewH / (float) videoHeight;
      float scale = Math.max(scaleX, scaleY);
      float scaledW = videoWidth * scale;
      float scaledH = videoHeight * scale;
      float dx = (viewW - scaledW) / 2f;
      float dy = (viewH - scaledH) / 2f;
      Matrix matrix = new Matrix();
      // A TextureView stretches its content to the view size by default, so the matrix scale is
      // the wanted size divided by the view size, not by the video size.
      matrix.setScale(scaledW / viewW, scaledH / viewH);
      matrix.postTranslate(dx, dy);
      textureView.setTransform(matrix);
      textureView.invalidate();
    } catch (Exception ignored) {}
  }

  public final void finishPlayback() {
    // The finished flag makes repeated calls do nothing, so only the first call removes the splash
    // and starts the gate check.
    if (finished) return;
    finished = true;
    try {
      releasePlayer();
    } catch (Exception ignored) {}
    try {
      SharedRequestHandler handler = this.host;
      // host serves as a holder: first is a one-element array holding the splash, second is the
      // container it sits in, owner is the activity and third is the view handed to
      // startGateCheck.
      VideoSplashView[] splashHolder = (VideoSplashView[]) handler.first;
      ViewGroup container = (ViewGroup) handler.second;
      MiniProgramActivity activity = (MiniProgramActivity) handler.owner;
      try {
        VideoSplashView splash = splashHolder[0];
        if (splash != null) {
          container.removeView(splash);
        }
      } catch (Exception ignored) {}
      // The gate check still runs if removing the view fails, but any failure while reading host
      // skips it.
      activity.startGateCheck((ViewGroup) handler.third);
    } catch (Exception ignored) {}
  }

  public final void loadVideo(@NonNull String videoPath) {
    try {
      String path = videoPath.trim();
      String resolved = ImageLoader.resolvePath(getContext(), path);
      // True only when the trimmed path is a remote URL that resolved to a file location; the flag
      // and the original path are passed to the error listener.
      boolean preferHttp = ImageLoader.isRemoteUrl(path) && resolved.startsWith("file");
      Uri uri = Uri.parse(resolved);
      // Any earlier player is released first so a reload never leaves two players alive.
      releasePlayer();
      player = new MediaPlayer();
      player.setOnPreparedListener(new VideoPreparedListener(0, this));
      player.setOnCompletionListener(new VideoCompletionListener(0, this));
      player.setOnErrorListener(new MediaErrorHandler(this, preferHttp, path));
      player.setOnVideoSizeChangedListener(new VideoSizeListener(this, 0));
      player.setDataSource(getContext(), uri);
      // The surface is attached here only if prepared is already set and the texture is available,
      // wrapping it in a new Surface.
      if (prepared && textureView != null && textureView.isAvailable()) {
        SurfaceTexture surfaceTexture = textureView.getSurfaceTexture();
        try {
          if (player != null && surfaceTexture != null) {
              player.setSurface(new Surface(surfaceTexture));
          }
        } catch (Exception ignored) {}
      }
      // Preparation is asynchronous, and the prepared listener receives the result.
      player.prepareAsync();
    } catch (Exception ignored) {
      // If any setup step fails, the splash ends at once rather than staying on a black screen.
      finishPlayback();
    }
  }

  public final void releasePlayer() {
    try {
      if (player == null) return;
      // Listeners are cleared before reset and release so that no callback from the old player
      // reaches this view.
      try {
        player.setOnPreparedListener(null);
      } catch (Exception ignored) {}
      try {
        player.setOnCompletionListener(null);
      } catch (Exception ignored) {}
      try {
        player.setOnErrorListener(null);
      } catch (Exception ignored) {}
      try {
        player.setOnVideoSizeChangedListener(null);
      } catch (Exception ignored) {}
      try {
        player.reset();
      } catch (Exception ignored) {}
      player.release();
    } catch (Exception ignored) {
    } finally {
      // The finally block clears the player and the video size even if release throws, so
      // applyVideoScale does nothing until videoWidth and videoHeight are set again.
      player = null;
      videoWidth = 0;
      videoHeight = 0;
    }
  }
}
