/*
 * Applies the result of a comment send to the comment sheet's UI. On failure it re-enables the
 * send button based on the input text, then either opens the login screen for session errors or
 * shows a toast. On success it clears the input, bumps a shared counter and picks a display
 * record: the server JSON if it has a positive id, otherwise one built from the stored profile.
 * That record becomes a FeedbackComment inserted at the top of the adapter's list.
 */
package app.mall;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.account.SessionStore;
import app.util.ToastHelper;
import com.raldevan.app.R;
import com.raldevan.app.ui.AudioLoginActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public final class SendMessageRunnable implements Runnable {

	public final Activity activity;
	public final ApiResult state;
	public final TextView sendButton;
	public final EditText input;
	public final BottomSheetDialog dialog;
	public final SessionStore accountManager;
	/**
	 * One-element array used as a mutable counter shared with the caller; index 0 is incremented
	 * on every successful run.
	 */
	public final long[] messageIds;
	public final TextView timeView;
	public final TickListener inputHandler;
	public final String content;
	public final MemberAdapter adapter;
	public final TextView emptyView;
	public final RecyclerView recyclerView;

	public SendMessageRunnable(
			Activity activity,
			ApiResult state,
			TextView sendButton,
			EditText input,
			BottomSheetDialog dialog,
			SessionStore accountManager,
			long[] messageIds,
			TextView timeView,
			TickListener inputHandler,
			String content,
			MemberAdapter adapter,
			TextView emptyView,
			RecyclerView recyclerView) {

		this.activity = activity;
		this.state = state;
		this.sendButton = sendButton;
		this.input = input;
		this.dialog = dialog;
		this.accountManager = accountManager;
		this.messageIds = messageIds;
		this.timeView = timeView;
		this.inputHandler = inputHandler;
		this.content = content;
		this.adapter = adapter;
		this.emptyView = emptyView;
		this.recyclerView = recyclerView;
	}

	@Override
	public final void run() {

		// Returns before touching any view or the dialog when the screen is closing.
		if (activity.isFinishing()) return;

		if (!state.success) {
			// Enabled only for input with non-whitespace text, so "  " leaves the button disabled.
			sendButton.setEnabled(
					input.getText() != null && !input.getText().toString().trim().isEmpty()
			);

			// A null message becomes empty so the contains checks below cannot throw.
			String msg = state.message != null ? state.message : "";

			// Errors that need a fresh login open the login screen instead of a toast
			if (msg.contains("SessionKey")
					|| msg.contains("无商城")
					|| msg.contains("请先登录")
					|| msg.contains("登录")) {
				UiHelper.hideKeyboard(activity, input);
				dialog.dismiss();

				String loginPhone = accountManager.getPhone();

				// An empty saved phone is passed as null rather than as an empty string.
				activity.startActivity(
						AudioLoginActivity.createStartIntent(
								activity,
								TextUtils.isEmpty(loginPhone) ? null : loginPhone
						)
				);
				return;
			}

			// Text comes from UiHelper.pickText, given the server message and the generic
			// send-failure string as fallback.
			ToastHelper.show(
					activity,
					UiHelper.pickText(
							activity,
							state.message,
							activity.getString(R.string.msg_comment_send_fail)
					),
					0
			);
			return;
		}

		input.setText("");
		UiHelper.hideKeyboard(activity, input);

		// Both the time view and the tick listener receive the incremented value, so a count of 2
		// becomes 3 before either call.
		messageIds[0]++;
		UiHelper.setRemainingTime(
				timeView,
				activity,
				messageIds[0]
		);

		inputHandler.onTick(messageIds[0]);

		JSONObject data = state.json;

		// optLong yields 0 when "id" is absent or not numeric, so both cases lead to a locally
		// built record.
		if (data == null
				|| data.optLong("id", 0L) <= 0) {
			JSONObject disp = new JSONObject();

			try {
				SessionStore sessionStore =
						SessionStore.getInstance(activity);

				JSONObject profile =
						sessionStore.getProfile();

				JSONObject user =
						sessionStore.getUserJson();

				String nick =
						AvatarUtils.getNickname(profile);

				// Nickname fallback order: profile, then user via AvatarUtils, then user
				// "nickName", then "userName", then the anonymous string.
				if (TextUtils.isEmpty(nick)) {
					nick =
							AvatarUtils.getNickname(user);
				}

				if (TextUtils.isEmpty(nick)
						&& user != null) {
					nick =
							user.optString(
									"nickName",
									""
							);
				}

				if (TextUtils.isEmpty(nick)
						&& user != null) {
					nick =
							user.optString(
									"userName",
									""
							);
				}

				if (TextUtils.isEmpty(nick)) {
					nick =
							activity.getString(
									R.string.msg_anonymous_nickname
							);
				}

				String openid =
						UiHelper.getSavedPhone(activity);

				String avatar =
						AvatarUtils.getAvatarUrl(profile);

				if (TextUtils.isEmpty(avatar)) {
					avatar =
							AvatarUtils.getAvatarUrl(user);
				}

				// True when either JSON carries the avatar flag or any avatar URL was found.
				boolean has =
						AvatarUtils.hasAvatarFlag(profile)
								|| AvatarUtils.hasAvatarFlag(user)
								|| !TextUtils.isEmpty(avatar);

				disp.put("nickname", nick);
				disp.put("content", content);
				disp.put("openid",
						openid != null ? openid : "");

				disp.put("avatarUrl",
						avatar != null ? avatar : "");

				disp.put("hasAvatar", has);
				disp.put("isMine", true);
				// Stamped with the device's current local time in a fixed pattern.
				disp.put("createTime",
						new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss",
								Locale.getDefault()
						).format(new Date())
				);

			} catch (Exception e) {
				// Minimal record if building from the profile fails: anonymous nickname, content
				// and isMine only.
				try {
					disp.put(
							"nickname",
							activity.getString(
									R.string.msg_anonymous_nickname
							)
					);

					disp.put("content", content);
					disp.put("isMine", true);

				} catch (Exception ignored) {
				}
			}

			if (data != null) {
				long id =
						data.optLong("id", 0L);

				if (id > 0) {
					try {
						disp.put("id", id);
					} catch (Exception ignored) {
					}
				}
			}

			data = disp;
		} else {
			try {
				// The server's own JSON is reused and marked as written by this user.
				data.put("isMine", true);
			} catch (Exception ignored) {
			}
		}

		FeedbackComment comment =
				FeedbackComment.fromJson(
						activity,
						data,
						UiHelper.getSavedPhone(activity)
				);

		// Newest comment goes to index 0, and notifying a one-item range at 0 animates only that
		// insertion.
		adapter.items.add(0, comment);
		adapter.notifyItemRangeInserted(0, 1);

		// The list is shown and the empty view hidden even if this is the first comment.
		emptyView.setVisibility(View.GONE);
		recyclerView.setVisibility(View.VISIBLE);
		recyclerView.scrollToPosition(0);
	}
}
