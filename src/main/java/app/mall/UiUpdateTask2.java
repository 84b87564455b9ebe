/*
 * Packs several unrelated UI jobs into one Runnable: constructors store their arguments in six
 * Object slots plus a kind, and run() casts the slots back for that kind's case. Kind 0 re-enables
 * a share view, caches a bitmap and shows a message. Kind 2 fills a feedback detail screen. Kind 3
 * installs a mini program and reports back on the UI thread. Kind 4 loads a payment page into a
 * WebView, and kind 5 looks up video or user data and then posts a BitmapUpdateTask to the main
 * handler. The seven-argument constructor takes kind from its last argument, so its slot order
 * must match the case it selects.
 */
package app.mall;

import app.ui.handlers.DialogAction;
import app.ui.handlers.MiniProgramHomeFragment;
import app.ui.handlers.TabSelectListener;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.prefs.AppPrefs;

import com.raldevan.app.ui.CircularProgressView;
import com.raldevan.app.ui.FeedbackDetailActivity;
import com.raldevan.app.ui.WalletActivity;

import org.json.JSONObject;

/**
 * The kind field picks one of several unrelated UI updates. Each case casts the generic fields
 * back to the types its constructor stored.
 * The CameraX code that the minified build merged here runs from the library itself.
 */
public final class UiUpdateTask2 implements Runnable {
    /**
     * Selects the case in run(); kind 1 and any value above 5 match no case, so run() does nothing
     * for them.
     */
    public final int kind;
    public final Object owner;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final Object extra;

    /**
     * Fills the slots in parameter order (owner, first, second, third, fourth, extra). For
     * example, kind 5 expects a label string in owner, a DeepLinkTarget in first, an Activity in
     * second, a TextView in third and ImageViews in fourth and extra.
     */
    public UiUpdateTask2(Object iface, Object mgr, Object tail, Object pkgs,
                        Object packageName, Object appName, int lastAttempt) {
        this.kind = lastAttempt;
        this.owner = iface;
        this.first = mgr;
        this.second = tail;
        this.third = pkgs;
        this.fourth = packageName;
        this.extra = appName;
    }

    /**
     * Builds kind 0: owner is the view to re-enable, second the activity, third the one-slot
     * bitmap holder, fourth the bitmap to store, first the view the message anchors to, and extra
     * a Uri whose null or non-null value picks the message string.
     */
    public UiUpdateTask2(final View loadingView, final Activity successTitle, final Bitmap[] usedFlag,
            final Bitmap errorSubtitle, final View closeDialog, final Uri appName) {
        this.kind = 0;
        this.owner = loadingView;
        this.second = successTitle;
        this.third = usedFlag;
        this.fourth = errorSubtitle;
        this.first = closeDialog;
        this.extra = appName;
    }

    /**
     * Builds kind 2: first is the feedback screen, second the fetched ApiResult, third and fourth
     * the meta and content text views, owner the media section to show or hide, and extra the
     * container the thumbnails go into.
     */
    public UiUpdateTask2(final FeedbackDetailActivity infoView, final ApiResult noteView,
            final TextView btn1, final TextView btn2, final View btn3, final LinearLayout btn4) {
        this.kind = 2;
        this.first = infoView;
        this.second = noteView;
        this.third = btn1;
        this.fourth = btn2;
        this.owner = btn3;
        this.extra = btn4;
    }

    @Override
    public final void run() {
         switch (this.kind) {
        case 5: {
            final String initialLabel = (String) this.owner;
            final Activity og = (Activity) this.second;
            app.media.util.DeepLinkTarget styleTask = (app.media.util.DeepLinkTarget) this.first;
            String overlayRemover = (String) styleTask.key;
            JSONObject dialogCreator = null;
            String videoId = "";
            String label = initialLabel;

                // The image starts visible for every type except 3; type 3 turns it on only when a
                // cover URL is found for the first listed user.
                boolean showImage = styleTask.type != 3;
            try {
                String session = SessionTokenCache.getSessionToken(og);
                // Type 3 with a non-empty key reads the first entry of a user list. Another type
                // with a positive id fetches video detail instead. Anything else keeps the initial
                // label and an empty URL.
                if (styleTask.type == 3 && !TextUtils.isEmpty(overlayRemover)) {
                    JsonResult vl = MallApi.fetchVideoUserList(1, session, overlayRemover);
                    org.json.JSONArray va = vl.items;
                    dialogCreator = (vl.ok && va.length() > 0) ? va.optJSONObject(0) : null;
                    if (dialogCreator != null) {
                        videoId = MallApi.getCoverUrl(dialogCreator);
                        String nickname = AvatarUtils.getNickname(dialogCreator);
                        if (!TextUtils.isEmpty(nickname)) {
                            label = nickname;
                        }
                        showImage = !TextUtils.isEmpty(videoId);
                    }
                    // With no cover URL, an avatar URL built from the key fills videoId, with null
                    // mapped to an empty string; showImage keeps the value already set.
                    if (TextUtils.isEmpty(videoId)) {
                        String videoSeqId = AvatarUtils.openIdAvatarUrl(0L, overlayRemover);
                        videoId = videoSeqId != null ? videoSeqId : "";
                    }
                } else if (styleTask.id > 0L) {
                    ApiResult dR = MallApi.fetchVideoDetail(styleTask.id, session);
                    if (dR.success && dR.json != null) {
                        dialogCreator = dR.json;
                        videoId = MallApi.getCoverUrl(dialogCreator);
                        String nickname = AvatarUtils.getNickname(dialogCreator);
                        // When AvatarUtils finds no nickname, the raw nickname field of the detail
                        // JSON is used instead.
                        if (TextUtils.isEmpty(nickname)) nickname = dialogCreator.optString("nickname", "");
                        if (!TextUtils.isEmpty(nickname)) label = nickname;
                    }
                }
            } catch (Exception ignored) {}
            final String labelVideo = videoId;
            final String labelNickname = label;
            final boolean ok = showImage;
            // The lookups above run on whatever thread calls run(); the view changes are handed to
            // the main handler through BitmapUpdateTask.
            app.util.PreviewDialogHelper.mainHandler.post(new BitmapUpdateTask(
                    og, (TextView) this.third, styleTask, labelNickname,
                    (ImageView) this.fourth, ok, labelVideo, (ImageView) this.extra));
            break;
        }
        case 4: {
				final String payForm = (String) this.second;
				final WalletActivity picture = (WalletActivity) this.owner;
				// For a finishing wallet screen the task only clears paymentInProgress and loads
				// nothing.
				if (picture.isFinishing()) {
					picture.paymentInProgress.set(false);
				}else {
					picture.orderNo =(String) this.third;
					if (picture.orderNo == null) {
						picture.orderNo = "";
					}
					picture.payUrl = (String) this.fourth;
					picture.sessionKey = (String) this.extra;
					
					// Kind 4 slots: second holds an HTML form, first a payment URL, and third,
					// fourth and extra the order number, pay URL and session key. A non-empty form
					// takes precedence over the URL.
					String html = payForm.trim();
					if (!html.isEmpty()) {
						String lowerHtml = html.toLowerCase();
						// Auto-submit the payment form unless it already submits itself.
						if (!lowerHtml.contains("document.forms") && !lowerHtml.contains(".submit(")) {
							html += "<script>try{var f=document.forms[0];if(f){f.submit();}}catch(e){}</script>";
						}
						// The Alipay base URL is the origin the WebView uses to resolve the page's
						// relative links.
						picture.payWebView.loadDataWithBaseURL("https://openapi.alipay.com/", html, "text/html", "UTF-8", null);
					}else {
						String url = (String) this.first;
						url = url.trim();
						
						// When both the form and the URL are empty, the stored order fields are
						// cleared and the failure is reported with a string resource.
						if (url.isEmpty()) {
							String payUrl = picture.getString(2131886146);
							picture.orderNo = null;
							picture.payUrl = null;
							picture.sessionKey = null;
							picture.onPayFailed(payUrl, false);
						}else {
							String afterTime;
							// Only short URLs outside the listed domains load directly. For
							// example, a 200-character URL on another host goes to loadUrl and
							// returns. A 2000-character URL, or any listed host, falls through to
							// the redirect page. The domain test uses a lowercased copy, but
							// loadUrl receives the original string.
							if(url.length() <= 1800){
								afterTime = url;
								afterTime = afterTime.toLowerCase();
								if (!afterTime.contains("alipay.com") && !afterTime.contains("alipay.dev")
										&& !afterTime.contains("alipayobjects.com") && !afterTime.contains("alipay.net")) {
									picture.payWebView.loadUrl(url);
									return;
								}
							}
							
							// Long or Alipay URLs are opened through a redirect page on the Alipay base URL.
							html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body><script>location.replace("+JSONObject.quote(url)+");</script></body></html>";
							picture.payWebView.loadDataWithBaseURL("https://openapi.alipay.com/", html, "text/html", "UTF-8", null);
						
						}
					}
				}
            break;
        }
        case 3: {
            miniprogram.download.MiniProgramManager mgr = (miniprogram.download.MiniProgramManager) this.first;
            JSONObject item = (JSONObject) this.second;
            CircularProgressView pb = (CircularProgressView) this.third;
            Dialog dialog = (Dialog) this.fourth;
            MiniProgramHomeFragment fragment = (MiniProgramHomeFragment) this.owner;
            try {
                // After install returns, the dialog action is posted to the UI thread; any
                // exception posts an ActionRunnable of kind 27 with the image button and progress
                // view instead.
                mgr.install(item, new AppPrefs(fragment, pb, false, 19), false);
                fragment.requireActivity().runOnUiThread(new DialogAction(fragment, dialog, 1));
            } catch (Exception e) {
                fragment.requireActivity().runOnUiThread(new ActionRunnable(fragment, (ImageButton) this.extra, pb, 27));
            }
            break;
        }
        case 2: {
            FeedbackDetailActivity _activity = (FeedbackDetailActivity) this.first;
            // A screen that is already finishing is left untouched.
            if (_activity.isFinishing()) break;
            ApiResult res = (ApiResult) this.second;
            // A failed or empty result toasts the server message, or a default string when that is
            // null, and closes the screen.
            if (!res.success || res.json == null) {
                String msg = res.message != null ? res.message : _activity.getString(2131887034);
                app.util.ToastHelper.showToast(_activity, msg, 0);
                _activity.finish();
                break;
            }

            JSONObject data = res.json;
            String createTime = data.optString("createTime", "");
            // Both camelCase and snake_case keys are accepted for the creation time and the image
            // list.
            if (createTime.isEmpty()) createTime = data.optString("create_time", "");
            // feedbackId falls back to id and then to 0; only a positive value replaces the
            // screen's stored id, which the meta text then shows.
            long fid = data.optLong("feedbackId",
                    data.optLong("id", 0));
            if (fid > 0) _activity.feedbackId = fid;
            // Without a creation time, the meta line uses the format string that shows only the
            // id.
            String metaText = createTime.isEmpty()
                    ? _activity.getString(2131887013, _activity.feedbackId)
                    : _activity.getString(2131887014, createTime, _activity.feedbackId);
            ((TextView) this.third).setText(metaText);

            String content = data.optString("content", "");

            String adminReply = data.optString("adminReply", "").trim();
            String replyText = content;
            // With a non-empty admin reply, the text becomes the content, a blank line, a reply
            // heading string, a newline and then the reply.
            if (!adminReply.isEmpty())
                replyText = app.runner.StringUtils.builderOf(content, "\n\n").append(_activity.getString(2131887003))
                        .append("\n").append(adminReply).toString();
            ((TextView) this.fourth).setText(replyText);

            org.json.JSONArray imageUrls = data.optJSONArray("imageUrls");
            if (imageUrls == null) imageUrls = data.optJSONArray("image_urls");
            String videoUrl = data.optString("videoUrl", "").trim();
            LinearLayout container = (LinearLayout) this.extra;
            // Old thumbnails are removed first, so running this again does not stack duplicate
            // views.
            container.removeAllViews();

            java.util.ArrayList<String> validImages = new java.util.ArrayList<>();
            if (imageUrls != null) {
                for (int i = 0; i < imageUrls.length(); i++) {
                    String url = imageUrls.optString(i, "").trim();
                    // Blank entries are dropped, so preview indices line up with the thumbnails
                    // actually added.
                    if (!url.isEmpty()) validImages.add(url);
                }
            }
            if (validImages.isEmpty() && videoUrl.isEmpty()) {
                ((View) this.owner).setVisibility(View.GONE);
            } else {
                ((View) this.owner).setVisibility(View.VISIBLE);
                float density = _activity.getResources().getDisplayMetrics().density;
                // Converts dp to pixels with rounding: at density 2.0, size = (int) 208.5 = 208
                // and gap = (int) 16.5 = 16.
                int size = (int) (104 * density + 0.5f);
                int gap = (int) (8 * density + 0.5f);
                for (int i = 0; i < validImages.size(); i++) {
                    String url = validImages.get(i);
                    ImageView iv = new ImageView(_activity);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
                    lp.setMarginEnd(gap);
                    iv.setLayoutParams(lp);
                    iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    iv.setBackgroundColor(0xFFF0F0F0);
                    app.ui.handlers.ImageLoader.loadImage(iv, url, size, size, true);
                    final java.util.ArrayList<String> previewList = validImages;
                    final int previewIndex = i;
                    // Each thumbnail's click handler receives the whole valid list and that
                    // thumbnail's own index.
                    iv.setOnClickListener(new TabSelectListener(_activity, previewList, previewIndex, 0));
                    container.addView(iv);
                }
                // A video adds one dark tile with a play icon after the images; clicking it passes
                // the URL to ActionClickListener3 with kind 12.
                if (!videoUrl.isEmpty()) {
                    ImageView iv = new ImageView(_activity);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
                    lp.setMarginEnd(gap);
                    iv.setLayoutParams(lp);
                    iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    iv.setBackgroundColor(0xFF111111);
                    iv.setImageResource(android.R.drawable.ic_media_play);
                    iv.setContentDescription("video");
                    iv.setOnClickListener(new ActionClickListener3(_activity, 12, videoUrl));
                    container.addView(iv);
                }
                if (container.getChildCount() == 0) {
                    ((View) this.owner).setVisibility(View.GONE);
                }
            }
            // The reply button is enabled at full opacity only while dataLoaded is false.
            _activity.loading = true;
            if (!_activity.dataLoaded) {
                _activity.replyButton.setEnabled(true);
                _activity.replyButton.setAlpha(1f);
            }
            break;
        }
        case 0: {
            ((View) this.owner).setEnabled(true);
            Activity loadingView = (Activity) this.second;
            // The bitmap is cached only while the activity is alive, but the message below is
            // shown either way.
            if (!loadingView.isFinishing()) {
                ((Bitmap[]) this.third)[0] = (Bitmap) this.fourth;
            }
            // Whether extra is null or not chooses between the two string resources.
            String successTitle = loadingView.getString(this.extra != null ? 2131888101 : 2131888099);
            ShareDialogs.showMessage(loadingView, (View) this.first, false, successTitle);
            break;
        }
         }
    }
}
