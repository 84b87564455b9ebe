/*
 * Serves the video publish screen in two roles. As a result callback, `kind` 0 takes a picked
 * image Uri and every other kind takes the cover-frame screen's result. Either way, a valid cover
 * becomes `draftText`, the edited and cover flags are set, and `updateCover()` runs. As an
 * `IntCallback`, choice 0 opens the image picker and choice 1 opens
 * `ProfileVideoCoverFrameActivity` with the video source, play source and duration, whose result
 * returns to this class's default branch.
 */
package app.ui.handlers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import app.mall.MallApi;
import app.util.IntCallback;
import app.util.ToastHelper;
import app.util2.AppUtils;

import com.raldevan.app.ui.ProfileVideoCoverFrameActivity;
import com.raldevan.app.ui.ProfileVideoPublishActivity;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

/**
 * Activity result callbacks for video publish.
 */
public final class VideoPublishCallback implements ActivityResultCallback, IntCallback {
	public final ProfileVideoPublishActivity activity;
	public final int kind;

	public VideoPublishCallback(ProfileVideoPublishActivity activity, int kind) {
		this.kind = kind;
		this.activity = activity;
	}

	@Override
	public void onActivityResult(Object resultObj) {
		final ProfileVideoPublishActivity activity = this.activity;
		switch (kind) {
			case 0: {
				Uri uri = (Uri) resultObj;
				int i = ProfileVideoPublishActivity.DEFAULT_ID;
				activity.getClass();
				// A null Uri means nothing was picked, so the draft is left unchanged.
				if (uri != null) {
					activity.draftText = uri.toString();
					activity.originalEdited = true;
					activity.draftCoverSet = true;
					activity.updateCover();
				}
				return;
			}
			default: {
				ActivityResult result = (ActivityResult) resultObj;
				int i = ProfileVideoPublishActivity.DEFAULT_ID;
				activity.getClass();
				Intent data;
				// Only `RESULT_OK` (-1) with data and a non-empty `cover_path` replaces the cover.
				if (result.getResultCode() == -1 && (data = result.getData()) != null) {
					String coverPath = data.getStringExtra("cover_path");
					if (!TextUtils.isEmpty(coverPath)) {
						activity.draftText = coverPath;
						activity.originalEdited = true;
						activity.draftCoverSet = true;
						activity.updateCover();
					}
				}
				return;
			}
		}
	}

	@Override
	public void accept(int which) {
		final ProfileVideoPublishActivity activity = this.activity;
		if (which == 0) {
			activity.mediaPickLauncher.launch("image/*");
			return;
		}
		if (which == 1) {
			String videoSrc = "";
			String playSrc = "";
			// The video source prefers the local `videoPath`, then falls back to the URL from
			// `extraPayload`; a null or empty lookup becomes "".
			if (!TextUtils.isEmpty(activity.videoPath)) {
				videoSrc = activity.videoPath;
			} else if (activity.extraPayload != null) {
				videoSrc = MallApi.getVideoUrl(activity.extraPayload);
				if (TextUtils.isEmpty(videoSrc)) videoSrc = "";
			}
			// The play source is resolved the same way, preferring `playSource` before the payload
			// URL.
			if (!TextUtils.isEmpty(activity.playSource)) {
				playSrc = activity.playSource;
			} else if (activity.extraPayload != null) {
				playSrc = MallApi.getVideoUrl(activity.extraPayload);
				if (TextUtils.isEmpty(playSrc)) playSrc = "";
			}
			// With no usable source at all, a toast is shown and the frame picker is not opened.
			if (TextUtils.isEmpty(videoSrc) && TextUtils.isEmpty(playSrc)) {
				Context context = activity;
				ToastHelper.showToast(context, activity.getString(2131887689), 0);
				return;
			}
			// For example, an empty `videoPath` with `playSource` "p" and no payload makes both
			// the video path and the play source "p".
			String finalVideo = !TextUtils.isEmpty(videoSrc) ? videoSrc : playSrc;
			// A zero or negative duration is sent as 0.
			int dur = activity.durationSec > 0 ? activity.durationSec : 0;
			Intent intent = new Intent(activity, ProfileVideoCoverFrameActivity.class);
			intent.putExtra("video_path", finalVideo);
			intent.putExtra("play_source", playSrc != null ? playSrc : "");
			intent.putExtra("duration_sec", dur);
			// Both sources go through `attachContentUri`, so each one can add its content URI to
			// the Intent.
			AppUtils.attachContentUri(intent, finalVideo);
			AppUtils.attachContentUri(intent, playSrc);
			activity.coverPickLauncher.launch(intent);
			return;
		}
		// Choices other than 0 and 1 do nothing.
		int i = ProfileVideoPublishActivity.DEFAULT_ID;
	}
}
