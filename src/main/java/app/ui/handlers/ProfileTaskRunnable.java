/*
 * Runs one of many profile-screen tasks on a MallProfileFragment, chosen by an action code given
 * at construction. The codes open other screens (wallet, profile info, addresses, messages,
 * drafts), show a profile share sheet or a likes dialog, load the avatar, stop playback, and
 * refresh the enterprise line and order counts. The refresh uses two forms, with the counts flag
 * false or true. Codes 0, 3, 4, 6, 7 and 11 first check isAdded, since requireContext throws once
 * the fragment is detached. Code 0 lets callers on other threads refresh the enterprise line by
 * posting code 2 through runOnUiThread.
 */
package app.ui.handlers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.account.SessionStore;
import app.device.DeviceHelper;
import app.device.DrawableIds;
import app.mall.ActionClickListener3;
import app.mall.AvatarUtils;
import app.mall.DismissClickListener;
import app.mall.MallApi;
import app.mall.ShareDialogs;
import app.mall.UserStats;
import app.mall.VideoPublishCallback;
import app.util.ToastHelper;
import com.raldevan.app.ui.AddressManagementActivity;
import com.raldevan.app.ui.MessageCenterActivity;
import com.raldevan.app.ui.ProfileInfoActivity;
import com.raldevan.app.ui.ProfileVideoDraftsActivity;
import com.raldevan.app.ui.WalletActivity;

import java.io.File;

import org.json.JSONObject;
import androidx.appcompat.app.AlertDialog;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public final class ProfileTaskRunnable implements Runnable {

    /**
     * Picks the branch in run: 0 through 12 are distinct tasks, and any other value launches the
     * drafts screen.
     */
    public final int action;

    public final MallProfileFragment fragment;

    public ProfileTaskRunnable(MallProfileFragment mallProfileFragment, int i5) {
        this.action = i5;
        this.fragment = mallProfileFragment;
    }

    @Override
    public final void run() {
        String string;
        int i5 = this.action;
        MallProfileFragment mallProfileFragment = this.fragment;
        switch (i5) {
            case 0:
                if (mallProfileFragment.isAdded()) {
                    // Code 0 posts code 2 to the UI thread, so updateEnterpriseLine never runs on
                    // the calling thread.
                    mallProfileFragment.requireActivity().runOnUiThread(new ProfileTaskRunnable(mallProfileFragment, 2));
                    return;
                }
                return;
            case 1:
                // The overlay is hidden only while the header is not collapsed; 8 is View.GONE.
                if (!mallProfileFragment.isHeaderCollapsed) {
                    View view = mallProfileFragment.overlayView;
                    if (view != null) {
                        view.setVisibility(8);
                    }
                }
                return;
            case 2:
                mallProfileFragment.updateEnterpriseLine();
                return;
            case 3:
                if (mallProfileFragment.isAdded()) {
                    SessionStore sessionStore = SessionStore.getInstance(mallProfileFragment.requireContext());
                    JSONObject jSONObject = mallProfileFragment.userInfo;
                    // Falls back to the stored profile when the fragment holds no user info.
                    if (jSONObject == null) {
                        jSONObject = sessionStore.getProfile();
                    }
                    String openId = AvatarUtils.getOpenId(jSONObject);
                    // Without an open id there is nothing to share, so a toast takes the place of
                    // the sheet.
                    if (TextUtils.isEmpty(openId)) {
                        ToastHelper.showToast(mallProfileFragment.requireContext(), 2131888036);
                        return;
                    }
                    String nickname = AvatarUtils.getNickname(jSONObject);
                    // The nickname falls back first to the text on screen, then to a string
                    // resource.
                    if (TextUtils.isEmpty(nickname)) {
                        TextView textView = mallProfileFragment.nicknameText;
                        nickname = textView != null ? String.valueOf(textView.getText()) : null;
                    }
                    if (TextUtils.isEmpty(nickname)) {
                        nickname = mallProfileFragment.getString(2131886149);
                    }
                    String buildUserHomeUrl = MallApi.buildUserHomeUrl(openId);
                    String buildProfileShareText = MallApi.buildProfileShareText(openId, nickname);
                    // An empty share text or home URL also ends in the same toast.
                    if (TextUtils.isEmpty(buildProfileShareText) || TextUtils.isEmpty(buildUserHomeUrl)) {
                        ToastHelper.showToast(mallProfileFragment.requireContext(), 2131888036);
                        return;
                    }
                    String avatarUrl = AvatarUtils.resolveAvatarUrl(jSONObject, AvatarUtils.sessionKeyOf(sessionStore), 0L);
                    Context requireContext = mallProfileFragment.requireContext();
                    File headerBgFile = DeviceHelper.getHeaderBgFile(requireContext);
                    // The header background file is used as the share image only when DeviceHelper
                    // reports this device as its owner. Otherwise the image is an android.resource
                    // URI to the bundled login_head drawable, built from the package name and the
                    // drawable id.
                    if (headerBgFile != null && DeviceHelper.isHeaderBgOwner(requireContext)) {
                        string = Uri.fromFile(headerBgFile).toString();
                    } else {
                        string = Uri.parse("android.resource://" + requireContext.getPackageName() + "/" + DrawableIds.login_head).toString();
                    }
                    // The share callback carries the text, home URL, image, nickname, a title
                    // string, avatar URL, open id and the fixed kind "user_home".
                    ShareDialogs.showShareDialog(mallProfileFragment.requireActivity(), new VideoPublishCallback(buildProfileShareText, buildUserHomeUrl, string, nickname, mallProfileFragment.getString(2131888034), avatarUrl, openId, "user_home"));
                    return;
                }
                return;
            case 4:
                if (mallProfileFragment.isAdded()) {
                    WalletActivity.launch(mallProfileFragment.requireContext());
                    return;
                }
                return;
            case 5:
                // Launched through the fragment's result launcher so the result comes back to the
                // fragment; unlike the other launches here, it does not check isAdded.
                mallProfileFragment.profileInfoLauncher.launch(new Intent(mallProfileFragment.requireContext(), ProfileInfoActivity.class));
                return;
            case 6:
                if (mallProfileFragment.isAdded()) {
                    mallProfileFragment.requireContext().startActivity(new Intent(mallProfileFragment.requireContext(), AddressManagementActivity.class));
                    return;
                }
                return;
            case 7:
                if (mallProfileFragment.isAdded()) {
                    mallProfileFragment.requireContext().startActivity(new Intent(mallProfileFragment.requireContext(), MessageCenterActivity.class));
                    return;
                }
                return;
            case 8:
                mallProfileFragment.stopPlayback();
                return;
            case 9:
                mallProfileFragment.resetEnterpriseState();
                mallProfileFragment.applyInitialVisibility();
                // Code 9 shows the counts with false and clears badge order info, while code 10
                // passes true, an empty UserStats in place of null, and orderInfo.
                mallProfileFragment.applyOrderCounts(false, mallProfileFragment.orderCounts);
                mallProfileFragment.updateOrderBadges(mallProfileFragment.orderBadges, null);
                return;
            case 10:
                mallProfileFragment.updateEnterpriseHintFlag();
                mallProfileFragment.applyInitialVisibility();
                UserStats userStats = mallProfileFragment.orderCounts;
                if (userStats == null) {
                    userStats = UserStats.empty();
                }
                mallProfileFragment.applyOrderCounts(true, userStats);
                mallProfileFragment.updateOrderBadges(mallProfileFragment.orderBadges, mallProfileFragment.orderInfo);
                return;
            case 11:
                if (mallProfileFragment.isAdded()) {
                    TextView textView2 = mallProfileFragment.nicknameText;
                    String string3 = textView2 != null ? String.valueOf(textView2.getText()) : "";
                    // A blank nickname, one equal to a string resource, or one of three fixed
                    // literals is replaced by another string resource before it goes into the
                    // message.
                    if (string3.isEmpty() || TextUtils.isEmpty(string3) || string3.equals(com.bumptech.glide.d_2.l(2131887594)) || "\u6e38\u5ba2".equals(string3) || "Guest".equals(string3) || "\u0413\u043e\u0441\u0442\u044c".equals(string3)) {
                        string3 = mallProfileFragment.getString(2131886149);
                    }
                    UserStats userStats2 = mallProfileFragment.orderCounts;
                    // Missing stats count as 0 likes, and a negative count is clamped to 0, so -5
                    // shows as 0.
                    long j5 = userStats2 != null ? userStats2.likesReceived : 0L;
                    long j6 = j5 >= 0 ? j5 : 0L;
                    View inflate = LayoutInflater.from(mallProfileFragment.requireContext()).inflate(2131492995, null, false);
                    TextView textView3 = (TextView) inflate.findViewById(2131297184);
                    TextView textView4 = (TextView) inflate.findViewById(2131297185);
                    TextView textView5 = (TextView) inflate.findViewById(2131297183);
                    if (textView3 != null) {
                        textView3.setText(mallProfileFragment.getString(2131887576, string3, String.valueOf(j6)));
                    }
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(mallProfileFragment.requireContext());
                    builder.setView(inflate);
                    AlertDialog show = builder.create();
                    if (textView4 != null) {
                        // One button gets an ActionClickListener3 with code 19 and the dialog; the
                        // other gets a DismissClickListener with code 4.
                        textView4.setOnClickListener(new ActionClickListener3(mallProfileFragment, 19, show));
                    }
                    if (textView5 != null) {
                        textView5.setOnClickListener(new DismissClickListener(show, 4));
                    }
                    show.show();
                    // Window styling is applied after show(): a transparent background and 78% of
                    // the screen width. On a 1080-pixel-wide screen the dialog is 842 pixels wide,
                    // with height WRAP_CONTENT.
                    if (show.getWindow() != null) {
                        show.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        show.getWindow().setLayout((int) (mallProfileFragment.getResources().getDisplayMetrics().widthPixels * 0.78f), -2);
                        return;
                    }
                    return;
                }
                return;
            case 12:
                mallProfileFragment.loadAvatar();
                return;
            default:
                // Every code below 0 or above 12 launches the drafts screen through videoLauncher,
                // so its result returns to the fragment.
                mallProfileFragment.videoLauncher.launch(ProfileVideoDraftsActivity.createIntent(mallProfileFragment.requireContext()));
                return;
        }
    }

    public ProfileTaskRunnable(MallProfileFragment mallProfileFragment, JSONObject jSONObject, int i5) {
        this.action = i5;
        this.fragment = mallProfileFragment;
    }
}
