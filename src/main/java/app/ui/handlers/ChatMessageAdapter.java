/*
 * Binds a list of chat messages into rows that hold a text bubble, a subtitle, a row of media
 * thumbnails and an avatar. The sender decides the layout side, the bubble background, and which
 * avatar is shown. Each media URL is built from the message's session id, message id and index,
 * plus the adapter's session key. The key, `mediaInfo` and `mediaId` given at construction are
 * also used to load the user's own avatar. The static dialog helpers show one image or video URL
 * full screen on a black backdrop.
 */
package app.ui.handlers;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import app.account.SessionStore;
import app.device.DrawableIds;
import ble.BleLogger;
import core.HttpClient;
import com.bumptech.glide.Glide;
import app.mall.AvatarLoadListener;
import app.mall.AvatarUtils;
import app.mall.DismissHandler;
import app.mall.MallApi;
import app.ui.DismissClickListener2;
import app.mall.RoundOutlineProvider;
import app.ui.TaskRunnable3;
import app.ui.VideoPreparedListener;

import com.raldevan.app.ui.CustomerServiceActivity;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;
import androidx.recyclerview.widget.RecyclerView;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;

/**
 * RecyclerView adapter for chat messages.
 */
public final class ChatMessageAdapter extends RecyclerView.Adapter {
	/**
	 * Each entry is cast to `ModalClickListener` during binding, so any other type fails with a
	 * ClassCastException.
	 */
	public final ArrayList messages;
	/**
	 * Profile JSON used to build the user's own remote avatar model; when it is null, no model is
	 * built and the default fallback runs.
	 */
	public final JSONObject mediaInfo;
	public final String sessionKey;
	/**
	 * Passed as the session id when building the avatar model, and used in the Glide cache
	 * signature only when it is greater than 0.
	 */
	public final long mediaId;

	public ChatMessageAdapter(ArrayList messages, JSONObject mediaInfo, String sessionKey,
			long mediaId) {
		this.messages = messages;
		this.mediaInfo = mediaInfo;
		this.sessionKey = sessionKey;
		this.mediaId = mediaId;
	}

	public static int dpToPx(View view, float dp) {
		return BleLogger.scale(dp, view.getResources().getDisplayMetrics().density, 1);
	}

	/**
	 * The VideoView fills a black full-screen dialog, with a × button at the top end that closes
	 * it. The dismiss listener receives the VideoView, and the prepared listener is attached after
	 * `show()`.
	 */
	public static void showVideoDialog(Context context, String videoUrl) {
		Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);

		FrameLayout root = new FrameLayout(context);
		root.setBackgroundColor(0xFF000000);

		VideoView videoView = new VideoView(context);
		FrameLayout.LayoutParams videoParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		videoParams.gravity = Gravity.CENTER;
		videoView.setLayoutParams(videoParams);
		videoView.setVideoURI(Uri.parse(videoUrl));
		root.addView(videoView);

		TextView close = new TextView(context);
		close.setText("\u00d7");
		close.setTextColor(0xFFFFFFFF);
		close.setTextSize(28);
		int closePad = dpToPx(close, 16);
		close.setPadding(closePad, closePad, closePad, closePad);
		FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		closeParams.gravity = Gravity.END;
		close.setLayoutParams(closeParams);
		close.setOnClickListener(new DismissClickListener2(dialog, 2));
		root.addView(close);

		dialog.setContentView(root);
		dialog.setOnDismissListener(new DismissHandler(4, videoView));
		// A dialog window can be null, so the black window background is only set when one exists.
		if (dialog.getWindow() != null) dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(0xFF000000));
		dialog.show();
		videoView.setOnPreparedListener(new VideoPreparedListener(3, videoView));
	}

	/**
	 * A tap anywhere on the black root closes the dialog, because the click listener sits on the
	 * FrameLayout behind the image.
	 */
	public static void showImageDialog(Context context, String imageUrl) {
		Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);

		FrameLayout root = new FrameLayout(context);
		root.setBackgroundColor(0xFF000000);

		ImageView imageView = new ImageView(context);
		imageView.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		Glide.with(imageView).load(imageUrl).fitCenter().into(imageView);
		root.addView(imageView);

		root.setOnClickListener(new DismissClickListener2(dialog, 1));

		dialog.setContentView(root);
		if (dialog.getWindow() != null) dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(0xFF000000));
		dialog.show();
	}

	@Override
	public final int getItemCount() {
		return messages.size();
	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int layoutRes) {
		// The view-type argument is ignored, so every row inflates the same layout.
		return new AvatarViewHolder(
				HttpClient.inflate(viewGroup, 2131493028, viewGroup, false));
	}

	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		AvatarViewHolder vh = (AvatarViewHolder) holder;
		ModalClickListener msg = (ModalClickListener) messages.get(position);
		// `TextUtils.isEmpty` treats null and "" alike, so either hides the text bubble while the
		// subtitle is still shown.
		final boolean showContent = !TextUtils.isEmpty(msg.content);

		vh.title.setText(msg.content);
		vh.title.setVisibility(showContent ? View.VISIBLE : View.GONE);
		vh.subtitle.setText(msg.subtitle);
		// Holders are recycled, so earlier thumbnails must be removed first; without this they
		// would pile up from the previous message bound to this holder.
		vh.footer.removeAllViews();
		if (msg.mediaTypes.isEmpty()) {
			vh.footer.setVisibility(View.GONE);
		} else {
			vh.footer.setVisibility(View.VISIBLE);
			// Each thumbnail is a 160dp square, and from the second one on it gets a 6dp left
			// margin.
			int thumbSize = dpToPx(vh.footer, 160);
			for (int i = 0; i < msg.mediaTypes.size(); i++) {
				boolean isVideo = "video".equals(msg.mediaTypes.get(i));
				// The query adds the message's position in the media list, for example sessionId
				// 12, messageId 34 and i = 1 end in "sessionId=12&messageId=34&index=1".
				String mediaUrl = app.net.UrlConnections.resolve("https://www.shop.example/mall/mini/cs/message/image?sessionId=")
						+ msg.sessionId + "&messageId=" + msg.messageId + "&index=" + i;
				// A null or blank key adds no parameter. Otherwise the trimmed key is URL-encoded,
				// and if encoding throws, it is appended unencoded instead.
				if (sessionKey != null && !sessionKey.trim().isEmpty()) {
					try {
						mediaUrl = mediaUrl + "&SessionKey="
								+ URLEncoder.encode(sessionKey.trim(), "UTF-8");
					} catch (Exception e) {
						mediaUrl = mediaUrl + "&SessionKey=" + sessionKey.trim();
					}
				}
				// A final copy is needed so the click listener can capture this iteration's URL.
				final String sourceUrl = mediaUrl;

				FrameLayout thumb = new FrameLayout(vh.footer.getContext());
				LinearLayout.LayoutParams thumbParams = new LinearLayout.LayoutParams(thumbSize,
						thumbSize);
				if (i > 0) thumbParams.leftMargin = dpToPx(vh.footer, 6);
				thumb.setLayoutParams(thumbParams);

				ImageView img = new ImageView(thumb.getContext());
				img.setLayoutParams(new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				img.setScaleType(ImageView.ScaleType.CENTER_CROP);
				img.setBackgroundColor(0xFF1A1A1A);
				img.setClipToOutline(true);
				img.setOutlineProvider(new RoundOutlineProvider(8, 3));
				thumb.addView(img);

				// Video thumbnails load no image through Glide. A tap opens the video (mode 1) or
				// the image (mode 0) full screen.
				if (isVideo) {
					// Video: show placeholder play icon on dark background
					ImageView playIcon = new ImageView(thumb.getContext());
					int iconSize = dpToPx(thumb, 36);
					playIcon.setLayoutParams(new FrameLayout.LayoutParams(iconSize, iconSize,
							Gravity.CENTER));
					playIcon.setImageResource(android.R.drawable.ic_media_play);
					thumb.addView(playIcon);
					thumb.setOnClickListener(new PreviewClickListener(sourceUrl, 1));
				} else {
					// Image: load directly as thumbnail
					Glide.with(img).load(sourceUrl).centerCrop().into(img);
					thumb.setOnClickListener(new PreviewClickListener(sourceUrl, 0));
				}

				vh.footer.addView(thumb);
			}
		}

		// Set alignment based on message sender
		LinearLayout.LayoutParams titleParams =
				(LinearLayout.LayoutParams) vh.title.getLayoutParams();
		LinearLayout.LayoutParams subParams =
				(LinearLayout.LayoutParams) vh.subtitle.getLayoutParams();
		LinearLayout.LayoutParams footerParams =
				(LinearLayout.LayoutParams) vh.footer.getLayoutParams();
		// The user's own messages go to the end with the "me" bubble, showing `avatar` and hiding
		// `cover`. Other messages mirror this at the start, with the service avatar shown in
		// `cover`.
		if (msg.isMe) {
			vh.root.setGravity(Gravity.END);
			titleParams.gravity = Gravity.END;
			subParams.gravity = Gravity.END;
			footerParams.gravity = Gravity.END;
			vh.title.setBackgroundResource(DrawableIds.bg_cs_bubble_me);
			vh.cover.setVisibility(View.GONE);
			vh.avatar.setVisibility(View.VISIBLE);
			int avatarRadius = dpToPx(vh.avatar, 6);
			// Check for a locally saved avatar first
			File localImage = null;
			{
				SessionStore sessionStore = SessionStore.getInstance(vh.avatar.getContext());
				String localPath = sessionStore.getLocalAvatarPath();
				// A local avatar is only considered when a path is stored and `MallApi.isRecent`
				// accepts the stored edit time; otherwise the remote path below is used.
				if (localPath != null && MallApi.isRecent(sessionStore.getLocalEditTime())) {
					localImage = AvatarUtils.cachedAvatarFile(localPath);
				}
			}
			if (localImage != null) {
				// A file that `isCachedAvatarFile` rejects is not loaded, and the default avatar
				// is shown in its place.
				if (!AvatarUtils.isCachedAvatarFile(localImage)) {
					localImage.getAbsolutePath();
					AvatarUtils.applyCornerStyle(vh.avatar, avatarRadius);
					Glide.with(vh.avatar.getContext()).load(AvatarUtils.DEFAULT_AVATAR)
							.apply(AvatarUtils.roundedOptions(avatarRadius))
							.into(vh.avatar);
				} else {
					AvatarUtils.applyCornerStyle(vh.avatar, avatarRadius);
					// The cache key changes whenever the file is rewritten. For example, radius
					// 17, modified 1000 and length 2048 give "local-av-r-17-1000-2048", so Glide
					// does not reuse a stale cached image.
					long avatarVersion = localImage.lastModified();
					long avatarLength = localImage.length();
					BaseRequestOptions localOpts = AvatarUtils.roundedOptions(avatarRadius);
					// The drawable already shown becomes the placeholder, so rebinding the same
					// row does not flash empty while loading.
					Drawable localCurrent = AvatarUtils.currentDrawableCopy(vh.avatar);
					if (localCurrent != null) {
						localOpts = (RequestOptions) localOpts.placeholder(localCurrent);
					}
					RequestOptions localAvatarOptions = (RequestOptions) localOpts.signature(
							new ObjectKey("local-av-r-" + avatarRadius + "-" + avatarVersion + "-" + avatarLength));
					Glide.with(vh.avatar)
							.as(Drawable.class)
							.load(localImage)
							.apply(localAvatarOptions)
							.into(vh.avatar);
				}
			} else {
				final ImageView avatarTarget = vh.avatar;
				final int avatarCornerRadius = avatarRadius;
				// This fallback runs directly when no Glide model can be built, and it is also
				// given to `AvatarLoadListener` for the remote load.
				TaskRunnable3 defaultBackend = new TaskRunnable3(avatarRadius, 8, vh.avatar);
				JSONObject selfInfo = mediaInfo;
				long selfSessionId = mediaId;
				Object selfGlideModel = null;
				if (selfInfo == null) {
					int defaultAvatar = AvatarUtils.DEFAULT_AVATAR;
				} else {
					String originalAvatarUrl = AvatarUtils.getAvatarUrl(selfInfo);
					boolean customAvatar = AvatarUtils.hasAvatarFlag(selfInfo);
					String avatarOpenId = AvatarUtils.getOpenId(selfInfo);
					// The model combines the avatar URL, open id, session key, `mediaId` and the
					// custom-avatar flag.
					selfGlideModel = AvatarUtils.buildGlideModel(originalAvatarUrl, avatarOpenId, sessionKey,
							selfSessionId, customAvatar);
				}
				if (selfGlideModel == null) {
					defaultBackend.run();
				} else {
					AvatarUtils.applyCornerStyle(avatarTarget, avatarCornerRadius);
					BaseRequestOptions avatarOpts = (RequestOptions) ((RequestOptions) AvatarUtils.roundedOptions(avatarCornerRadius)
							.placeholder(AvatarUtils.DEFAULT_AVATAR))
							.error(AvatarUtils.DEFAULT_AVATAR);
					// With `mediaId` 42 and radius 17, the key is "av-r-17-42". A non-positive id
					// leaves Glide's default key in use.
					if (selfSessionId > 0L) {
						avatarOpts = (RequestOptions) avatarOpts.signature(new ObjectKey(
								"av-r-" + avatarCornerRadius + "-" + selfSessionId));
					}
					Glide.with(vh.avatar)
							.load(selfGlideModel).apply(avatarOpts)
							.listener(new AvatarLoadListener(vh.avatar, defaultBackend))
							.into(vh.avatar);
				}
			}
		} else {
			vh.root.setGravity(Gravity.START);
			titleParams.gravity = Gravity.START;
			subParams.gravity = Gravity.START;
			footerParams.gravity = Gravity.START;
			vh.title.setBackgroundResource(DrawableIds.bg_cs_bubble_other);
			vh.cover.setVisibility(View.VISIBLE);
			// The service avatar uses 8dp corners, applied both to the view outline and to the
			// Glide transform.
			int peerAvatarRadius = dpToPx(vh.cover, 8);
			AvatarUtils.applyCornerStyle(vh.cover, peerAvatarRadius);
			// Load customer service avatar with rounded corners
			final String SVC_AVATAR_URL =
					app.net.UrlConnections.resolve("https://www.shop.example/static/images/cs-avatar-v2.png?v=202609211538");
			{
				// If starting the Glide request throws, the bundled service icon is set directly.
				try {
					BaseRequestOptions csOpts = ((RequestOptions) ((RequestOptions) new RequestOptions()
							.transform(new CenterCrop(), new RoundedCorners(peerAvatarRadius)))
							.placeholder(DrawableIds.ic_cs_avatar))
							.error(DrawableIds.ic_cs_avatar);
					Glide.with(vh.cover.getContext())
							.load(SVC_AVATAR_URL)
							.apply(csOpts)
							.into(vh.cover);
				} catch (Exception e) {
					vh.cover.setImageResource(DrawableIds.ic_cs_avatar);
				}
			}
			// The own-avatar drawable is cleared, so a recycled row that showed the user's avatar
			// does not keep it hidden behind the other layout.
			vh.avatar.setVisibility(View.GONE);
			vh.avatar.setImageDrawable(null);
		}
		// The title and subtitle params are reassigned after their gravity is edited, so the new
		// gravity takes effect.
		vh.title.setLayoutParams(titleParams);
		vh.subtitle.setLayoutParams(subParams);
	}

}
