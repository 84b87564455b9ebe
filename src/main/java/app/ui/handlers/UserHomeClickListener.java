package app.ui.handlers;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager2.widget.ViewPager2;

import app.device.DeviceHelper;
import app.device.DrawableIds;
import app.mall.DismissClickListener;
import app.mall.MallApi;
import app.mall.ShareDialogs;
import app.mall.UserStats;
import app.mall.VideoPublishCallback;
import app.util.ToastHelper;

import java.io.File;

/**
 * Clicks on another user's home, picked by kind: 0 and 5 share the profile, 1 shows the likes
 * received, 2 to 4 open the mutual, following and followers lists of the own profile, 11 goes back,
 * 6 and 7 switch to the works and recommend tabs, 8 copies the UID, 9 and 10 follow or
 * unfollow (or edit the own profile).
 */
public final class UserHomeClickListener implements View.OnClickListener {
    public final UserHomeFragment fragment;
    public final int kind;

    public UserHomeClickListener(UserHomeFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        UserHomeFragment fragment = this.fragment;
        if (!fragment.isAdded()) return;
        switch (kind) {
            case 1:
                showLikes(fragment);
                return;
            case 2:
                fragment.reloadWithUid("mutual");
                return;
            case 3:
                fragment.reloadWithUid("following");
                return;
            case 4:
                fragment.reloadWithUid("followers");
                return;
            case 11: {
                // Embedded in the feed, back returns to the feed page; standalone it closes.
                ViewPager2 pager = fragment.embedded && fragment.parentPager != null
                        ? fragment.parentPager.fragment.horizontalPager : null;
                if (pager != null) {
                    pager.setCurrentItem(0, true);
                } else if (fragment.getActivity() != null) {
                    fragment.getActivity().finish();
                }
                return;
            }
            case 6:
                fragment.switchTab("works");
                return;
            case 7:
                fragment.switchTab("recommend");
                return;
            case 8:
                fragment.copyUid();
                return;
            case 9:
            case 10:
                fragment.onPrimaryAction();
                return;
            default:
                share(fragment);
                return;
        }
    }

    public static void share(UserHomeFragment fragment) {
        String openid = fragment.openid;
        String nickname = fragment.defaultNickname;
        String url = MallApi.buildUserHomeUrl(openid);
        String text = MallApi.buildProfileShareText(openid, nickname);
        if (TextUtils.isEmpty(openid) || TextUtils.isEmpty(url) || TextUtils.isEmpty(text)) {
            ToastHelper.showToast(fragment.requireContext(), 2131888036);
            return;
        }
        Context context = fragment.requireContext();
        File headerBg = DeviceHelper.getHeaderBgFile(context);
        String image = headerBg != null && DeviceHelper.isHeaderBgOwner(context)
                ? Uri.fromFile(headerBg).toString()
                : Uri.parse("android.resource://" + context.getPackageName() + "/" + DrawableIds.login_head).toString();
        Activity activity = fragment.requireActivity();
        ShareDialogs.showShareDialog(activity, new VideoPublishCallback(text, url, image, nickname,
                fragment.getString(2131888034), fragment.locationText, openid, "user_home"));
    }

    public static void showLikes(UserHomeFragment fragment) {
        Context context = fragment.requireContext();
        String nickname = TextUtils.isEmpty(fragment.defaultNickname) ? fragment.getString(2131886149)
                : fragment.defaultNickname;
        UserStats stats = fragment.userStats;
        long likes = stats != null ? Math.max(0L, stats.likesReceived) : 0L;
        View content = LayoutInflater.from(context).inflate(2131492995, null, false);
        TextView message = content.findViewById(2131297184);
        TextView open = content.findViewById(2131297185);
        TextView close = content.findViewById(2131297183);
        if (message != null) {
            message.setText(fragment.getString(2131887576, nickname, String.valueOf(likes)));
        }
        AlertDialog dialog = new AlertDialog.Builder(context).setView(content).create();
        if (open != null) {
            open.setOnClickListener(new DispatchClickListener(fragment, 1, dialog));
        }
        if (close != null) {
            close.setOnClickListener(new DismissClickListener(dialog, 4));
        }
        dialog.show();
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setLayout((int) (fragment.getResources().getDisplayMetrics().widthPixels * 0.78f), -2);
        }
    }
}
