package app.ui.handlers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.raldevan.app.R;
import com.raldevan.app.ui.EnterpriseApplyActivity;
import com.raldevan.app.ui.EnterpriseMemberActivity;
import com.raldevan.app.ui.MallShootActivity;
import com.raldevan.app.ui.NativeVideoFeedActivity;
import com.raldevan.app.ui.ProfileAvatarCropActivity;
import com.raldevan.app.ui.ProfileHeaderBgActivity;
import com.raldevan.app.ui.ProfileHeaderCropActivity;
import com.raldevan.app.ui.ProfileInfoActivity;
import com.raldevan.app.ui.ProfileRelationsActivity;
import com.raldevan.app.ui.ProfileVideoCoverFrameActivity;

import org.json.JSONObject;

import java.io.File;

import app.account.SessionStore;
import app.device.DeviceHelper;
import app.mall.ApiResult;
import app.mall.JsonResult;
import app.mall.MallApi;
import app.mall.MallWalletHelper;
import app.mall.SessionTokenCache;
import app.mall.ViewTextWatcher;
import app.media2.ImageUtils;
import app.util.ToastHelper;

/**
 * The video and profile screens' kinds of {@link UiTask2} (the merged task hands every kind it does
 * not hold itself to {@link #run}): 6 a shot video copied to the gallery, 9 the first page of the
 * standalone feed, 12 the fullscreen actions after a favourite, 13 a page fetched without the
 * recently seen ids, 14 and 21 the avatar and header crop sources decoded, 16 the wallet amount
 * on my profile, 18 the "my enterprise" entry, 19 a task run while the profile page is attached,
 * 20 the header crop screen opened, 23 the profile refreshed from the server, 24 a picked avatar
 * copied for the crop screen, 25 a failed avatar save, 28 the relations search, 29 a chosen cover
 * frame.
 */
final class VideoKinds {
    private VideoKinds() {
    }

    static void run(int kind, Object target, Object payload) {
        switch (kind) {
            case 6: {
                MallShootActivity activity = (MallShootActivity) target;
                try {
                    DeviceHelper.saveVideoToGallery(activity.getApplicationContext(), (File) payload);
                } catch (Exception e) {
                    e.getMessage();
                }
                return;
            }
            case 9:
                firstNativePage((NativeVideoFeedActivity) target, (JsonResult) payload);
                return;
            case 12: {
                VideoFeedFragment fragment = (VideoFeedFragment) target;
                if (fragment.fullscreen) {
                    fragment.syncFullscreenActions((FavoritesController) payload);
                }
                return;
            }
            case 13: {
                VideoFeedFragment fragment = (VideoFeedFragment) target;
                fragment.recentLoading = false;
                JsonResult result = (JsonResult) payload;
                if (!result.ok || fragment.feedAdapter == null) return;
                int before = fragment.works.size();
                fragment.appendWorks(result.items);
                int added = fragment.works.size() - before;
                if (added > 0) {
                    fragment.feedAdapter.notifyItemRangeInserted(before, added);
                }
                return;
            }
            case 14: {
                ProfileAvatarCropActivity activity = (ProfileAvatarCropActivity) target;
                Bitmap bitmap = decode(activity, (String) payload);
                activity.runOnUiThread(() -> {
                    if (activity.isFinishing() || activity.isDestroyed()) return;
                    if (bitmap == null) {
                        ToastHelper.showToast(activity, activity.getString(R.string.load_failed), 0);
                        activity.finish();
                        return;
                    }
                    activity.cropView.setImageBitmap(bitmap);
                });
                return;
            }
            case 16: {
                MallProfileFragment fragment = (MallProfileFragment) target;
                Context app = (Context) payload;
                ApiResult result = MallWalletHelper.loadBalance(SessionTokenCache.getSessionToken(app));
                if (!result.success || result.json == null) return;
                String amount = MallWalletHelper.formatInteger(result.json.opt("grainBalance"));
                fragment.runOnUi(() -> {
                    if (fragment.walletAmountText != null) {
                        fragment.walletAmountText.setText(fragment.getString(R.string.wallet_redeem_amount, amount));
                        fragment.walletAmountText.setVisibility(View.VISIBLE);
                    }
                    if (fragment.walletHintText != null) {
                        fragment.walletHintText.setVisibility(View.VISIBLE);
                    }
                });
                return;
            }
            case 18: {
                MallProfileFragment fragment = (MallProfileFragment) target;
                if (!fragment.isAdded()) return;
                fragment.parseEnterpriseFields((JSONObject) payload);
                Context context = fragment.requireContext();
                // An enterprise account opens its member page, anyone else the application form.
                Class<?> page = fragment.isEnterprise ? EnterpriseMemberActivity.class : EnterpriseApplyActivity.class;
                context.startActivity(new Intent(context, page));
                return;
            }
            case 19: {
                MallProfileFragment fragment = (MallProfileFragment) target;
                if (fragment.isAdded()) {
                    ((Runnable) payload).run();
                }
                return;
            }
            case 20: {
                ProfileHeaderBgActivity activity = (ProfileHeaderBgActivity) target;
                if (activity.isFinishing()) return;
                Intent intent = new Intent(activity, ProfileHeaderCropActivity.class);
                intent.putExtra("source_path", ((File) payload).getAbsolutePath());
                activity.permissionLauncher.launch(intent);
                return;
            }
            case 21: {
                ProfileHeaderCropActivity activity = (ProfileHeaderCropActivity) target;
                Bitmap bitmap = decode(activity, (String) payload);
                activity.runOnUiThread(() -> {
                    if (activity.isFinishing() || activity.isDestroyed()) return;
                    if (bitmap == null) {
                        ToastHelper.showToast(activity, activity.getString(R.string.load_failed), 0);
                        activity.finish();
                        return;
                    }
                    activity.cropView.setImageBitmap(bitmap);
                });
                return;
            }
            case 23: {
                ProfileInfoActivity activity = (ProfileInfoActivity) target;
                SessionStore store = (SessionStore) payload;
                ApiResult result = MallApi.getProfile(store.getSessionKey());
                if (!result.success || result.json == null) return;
                JSONObject merged = MallApi.mergeCachedResponse(store.getProfile(), result.json, store.getLocalEditTime());
                activity.runOnUiThread(() -> {
                    // An edit made meanwhile wins over the fetched profile.
                    if (activity.isFinishing() || activity.profileStale) return;
                    store.saveProfile(merged);
                    activity.profileJson = merged;
                    activity.refreshViews();
                });
                return;
            }
            case 24: {
                ProfileInfoActivity activity = (ProfileInfoActivity) target;
                try {
                    File dir = new File(activity.getCacheDir(), "avatar");
                    if (!dir.exists() && !dir.mkdirs()) {
                        throw new IllegalStateException("mkdir");
                    }
                    File file = new File(dir, "avatar_pick.jpg");
                    ImageUtils.copyUriToFile(activity, (Uri) payload, file);
                    activity.runOnUiThread(new ProfileInfoRunnable(activity, file, 1));
                } catch (Exception e) {
                    activity.runOnUiThread(new UiTask2(activity, 25, e));
                }
                return;
            }
            case 25: {
                Activity activity = (Activity) target;
                if (activity.isFinishing()) return;
                ToastHelper.showToast(activity, activity.getString(R.string.avatar_upload_failed), 0);
                return;
            }
            case 28: {
                ProfileRelationsActivity activity = (ProfileRelationsActivity) ((ViewTextWatcher) target).view;
                activity.pendingRunnable = null;
                String query = payload == null ? "" : payload.toString().trim();
                if (query.equals(activity.searchQuery) || activity.isFinishing()) return;
                activity.searchQuery = query;
                activity.loadPage(true, false);
                return;
            }
            case 29: {
                ProfileVideoCoverFrameActivity activity = (ProfileVideoCoverFrameActivity) target;
                if (activity.isFinishing()) return;
                String path = (String) payload;
                if (TextUtils.isEmpty(path)) {
                    activity.ready = false;
                    activity.completeTextView.setEnabled(true);
                    activity.coverTextView.setVisibility(View.GONE);
                    ToastHelper.showToast(activity, activity.getString(R.string.cover_frame_failed), 0);
                    return;
                }
                Intent data = new Intent();
                data.putExtra("cover_path", path);
                activity.setResult(Activity.RESULT_OK, data);
                activity.finish();
                return;
            }
            default:
                return;
        }
    }

    /** The first page of the standalone feed: fills the pager and plays the first video. */
    private static void firstNativePage(NativeVideoFeedActivity activity, JsonResult result) {
        if (activity.isFinishing()) return;
        activity.progressBar.setVisibility(View.GONE);
        if (!result.ok) {
            activity.hintText.setText(TextUtils.isEmpty(result.message) ? activity.getString(R.string.load_failed) : result.message);
            activity.hintText.setVisibility(View.VISIBLE);
            return;
        }
        activity.videos.clear();
        activity.appendVideos(result.items);
        activity.adapter.notifyDataSetChanged();
        // As for the later pages: a full page of 10 means more may follow.
        activity.autoPlay = result.items.length() >= 10;
        activity.page = 2;
        if (activity.videos.isEmpty()) {
            activity.hintText.setVisibility(View.VISIBLE);
            return;
        }
        activity.pager.post(new NativeVideoFeedRunnable(activity, 1));
    }

    private static Bitmap decode(Context context, String path) {
        try {
            return ImageUtils.decodeSampledBitmap(context, new File(path), 2048);
        } catch (Exception e) {
            return null;
        }
    }
}
