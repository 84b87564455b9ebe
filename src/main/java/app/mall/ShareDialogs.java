/*
 * Static helpers behind a share flow. showShareDialog opens a bottom-anchored action dialog, and
 * showEditDialog opens a full-screen editor whose layout depends on whether host equals
 * "user_home" and on MallApi.resolveTemplateId: 1 gives editable title and subtitle, 5 gives a
 * QR-only card. The editor hands ShareImageTask, the share listeners and the cover picker
 * one-element holder arrays for the picked cover Uri and a Bitmap, and buildShareBitmap returns
 * the held bitmap while it is still live. Title and subtitle are stored in the
 * "mall_video_share_template" preferences, capped at 10 and 12 characters, and read back by
 * buildShareText. saveBitmapToGallery writes a JPEG through MediaStore, and showMessage routes
 * feedback to the main thread.
 */
package app.mall;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.OutputStream;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import androidx.activity.ComponentActivity;
import app.core.AppUtils;
import app.deeplink.DeepLinkUtils;
import app.device.DeviceHelper;
import app.device.DrawableIds;
import com.google.zxing.WriterException;
import androidx.activity.result.ActivityResultLauncher;
import app.runner.StringUtils;
import app.util.AudioAppUtils;
import app.util.ToastHelper;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.core.view.ViewCompat;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/**
 * Declared abstract and holds only static members, so callers use it without creating instances.
 */
public abstract class ShareDialogs {

    /**
     * Makes a dialog window an edge-to-edge, transparent, undimmed full-screen surface with light
     * system-bar icons. It returns early when the dialog has no window yet.
     */
    public static void expandWindow(final AlertDialog dialog) {
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setGravity(Gravity.FILL);
        View decor = window.getDecorView();
        decor.setPadding(0, 0, 0, 0);

        DeepLinkUtils.setLightStatusBar(window, false);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        AudioAppUtils.applyStatusBarColor(window, 0);
        AudioAppUtils.applyNavigationBarColor(window, 0);

        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.horizontalMargin = 0;
        params.verticalMargin = 0;
        params.x = 0;
        params.y = 0;
        // On API 28 and later, content may extend into short-edge display cutouts, so the
        // full-screen layout leaves no band at the notch.
        if (Build.VERSION.SDK_INT >= 28) {
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        window.setAttributes(params);
        window.setLayout(-1, -1);
        window.setDimAmount(0f);

        WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(window, decor);
        controller.setAppearanceLightStatusBars(false);
        controller.setAppearanceLightNavigationBars(false);

        // Stretch the chain of single children below the content view to full size
        View rootContent = dialog.findViewById(android.R.id.content);
        View child = rootContent;
        while (child != null) {
            ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
            // Only params that are not already MATCH_PARENT in both directions are rewritten,
            // which avoids a needless layout request. A view with null params is skipped but still
            // descended into.
            if (layoutParams != null && (layoutParams.width != -1 || layoutParams.height != -1)) {
                layoutParams.width = -1;
                layoutParams.height = -1;
                child.setLayoutParams(layoutParams);
            }
            if (child instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) child;
                // The walk goes down only while a group has exactly one child. The first view with
                // zero or several children, or one that is not a group, is sized and then ends the
                // loop.
                if (viewGroup.getChildCount() == 1) {
                    child = viewGroup.getChildAt(0);
                    continue;
                }
            }
            break;
        }

        // The parent of executeButton gets an InsetsAdjuster built from its current top padding
        // and mode 0. requestApplyInsets asks for an insets dispatch, so the listener runs without
        // waiting for the next insets change.
        View executeButton = dialog.findViewById(2131298039);
        if (executeButton != null && executeButton.getParent() instanceof View) {
            View parent = (View) executeButton.getParent();
            InsetsAdjuster adjuster = new InsetsAdjuster(parent.getPaddingTop(), 0);
            ViewCompat.setOnApplyWindowInsetsListener(parent, adjuster);
            ViewCompat.requestApplyInsets(parent);
        }

        // The same wiring for bottomButton's parent, built from its bottom padding and mode 1.
        View bottomButton = dialog.findViewById(2131298037);
        if (bottomButton != null && bottomButton.getParent() instanceof View) {
            View parent = (View) bottomButton.getParent();
            InsetsAdjuster adjuster = new InsetsAdjuster(parent.getPaddingBottom(), 1);
            ViewCompat.setOnApplyWindowInsetsListener(parent, adjuster);
            ViewCompat.requestApplyInsets(parent);
        }
    }

    public static Bitmap buildShareBitmap(Activity activity, VideoPublishCallback cache, Bitmap[] cachedBitmap, Uri customCoverUri) throws WriterException {
        // A bitmap already held and not recycled is returned as is. A newly rendered bitmap is not
        // stored in the array here, so filling the holder is left to the caller.
        if (cachedBitmap[0] != null && !cachedBitmap[0].isRecycled()) {
            return cachedBitmap[0];
        }
        String source = (String) cache.host;
        // Private mode applies when host is "user_home" or the template id is 5. It draws a
        // 1080x1080 QR card; every other case composes a 750x1125 poster.
        boolean isPrivate = "user_home".equals(source) || MallApi.resolveTemplateId(activity) == 5;
        // The QR payload is cache.deviceName. Private mode encodes at size 1080 with second
        // argument 0, and poster mode at 360 with 1.
        Bitmap originalQr = isPrivate ? PosterUtils.encodeQrCode(1080, 0, cache.deviceName) : PosterUtils.encodeQrCode(360, 1, cache.deviceName);
        Bitmap bitmap = null;
        Bitmap badgeBmp = PosterUtils.loadBitmap(null, 256, (String) cache.badge);
        // When the badge source yields nothing, the bundled logo drawable is decoded instead. A
        // decode exception leaves badgeBmp null.
        if (badgeBmp == null) {
            try {
                badgeBmp = BitmapFactory.decodeResource(activity.getResources(), DrawableIds.raldevan_logo);
            } catch (Exception e) {
            }
        }
        Bitmap originalFinalBitmap;
        if (isPrivate) {
            Bitmap finalBitmap = Bitmap.createBitmap(1080, 1080, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(finalBitmap);
            PosterUtils.drawBadge(canvas, originalQr, badgeBmp, 1080.0F);
            originalFinalBitmap = finalBitmap;
        } else {
            // A user-picked cover must decode. If it fails, IllegalStateException propagates to
            // the caller instead of a poster being rendered without it.
            if (customCoverUri != null) {
                bitmap = PosterUtils.loadBitmap(activity, 1200, customCoverUri.toString());
                if (bitmap == null) {
                    throw new IllegalStateException("album cover decode failed");
                }
            } else {
                String finalCoverPath = (String) cache.activity;
                bitmap = PosterUtils.loadBitmap(activity, 1200, finalCoverPath);
                if (bitmap == null && "user_home".equals(source)) {
                    bitmap = DeviceHelper.loadHeaderBitmap(activity);
                }
            }
            // The poster's name line and optional subtitle come from buildShareText, and the
            // second text line is cache.label.
            StringPair textPair = buildShareText(activity, cache);
            String userName = textPair.first;
            String userId = (String) cache.label;
            originalFinalBitmap = PosterUtils.createPoster(bitmap, originalQr, badgeBmp, userName, userId, textPair.second, 750, 1125, 0.0F);
            // The decoded cover is freed once createPoster returns.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        if (badgeBmp != null && !badgeBmp.isRecycled()) {
            badgeBmp.recycle();
        }
        // The QR bitmap is recycled in both modes after it has been drawn into the result.
        originalQr.recycle();
        return originalFinalBitmap;
    }

    /**
     * Inserts a JPEG at quality 92 into the shared images collection and returns its content Uri.
     * It returns null for a recycled or zero-sized bitmap, a failed insert, a missing stream,
     * failed compression or an exception while writing. Failures while writing delete the inserted
     * row so no empty entry remains.
     */
    public static Uri saveBitmapToGallery(Context context, Bitmap bitmap) {
        if (!bitmap.isRecycled() && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
            // The millisecond timestamp in the name keeps successive saves from sharing a file
            // name.
            String displayName = "MALLAPP_share_" + System.currentTimeMillis() + ".jpg";
            ContentValues contentValues = new ContentValues();
            contentValues.put("_display_name", displayName);
            contentValues.put("mime_type", "image/jpeg");
            contentValues.put("width", bitmap.getWidth());
            contentValues.put("height", bitmap.getHeight());
            long timeInSeconds = System.currentTimeMillis() / 1000L;
            contentValues.put("date_added", timeInSeconds);
            contentValues.put("date_modified", timeInSeconds);
            int sdkInt = Build.VERSION.SDK_INT;
            // On API 29 and later, the file goes under Pictures/MALLAPP and is marked pending so
            // other apps do not see a half-written image. Older versions skip both keys.
            if (sdkInt >= 29) {
                contentValues.put("relative_path", Environment.DIRECTORY_PICTURES + "/MALLAPP");
                contentValues.put("is_pending", 1);
            }

            Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            if (uri != null) {
                try {
                    try (OutputStream outputStream = context.getContentResolver().openOutputStream(uri)) {
                        if (outputStream == null) {
                            context.getContentResolver().delete(uri, null, null);
                            return null;
                        }
                        boolean compressed = bitmap.compress(Bitmap.CompressFormat.JPEG, 92, outputStream);
                        if (!compressed) {
                            context.getContentResolver().delete(uri, null, null);
                            return null;
                        }
                        outputStream.flush();
                    }
                    // Before API 29 nothing was marked pending, so the Uri is returned straight
                    // after writing. On 29 and later, control falls through to clear the flag.
                    if (sdkInt < 29) {
                        return uri;
                    }
                } catch (Exception e) {
                    try {
                        context.getContentResolver().delete(uri, null, null);
                    } catch (Exception unused) {
                    }
                    return null;
                }
                // The image is written; make the pending entry visible
                contentValues.clear();
                contentValues.put("is_pending", 0);
                context.getContentResolver().update(uri, contentValues, null, null);
                return uri;
            }
        }
        return null;
    }

    public static StringPair buildShareText(Context context, VideoPublishCallback sharedInfo) {
        String displayName;
        String displayTags;
        // customTitle needs template 1 and a host other than "user_home", while isShortVideo needs
        // only template 1. A "user_home" source under template 1 therefore takes the stored title
        // but gets no subtitle.
        boolean customTitle = !"user_home".equals((String) sharedInfo.host) && MallApi.resolveTemplateId(context) == 1;
        boolean isShortVideo = MallApi.resolveTemplateId(context) == 1;
        if (isShortVideo) {
            SharedPreferences sp = context.getApplicationContext().getSharedPreferences("mall_video_share_template", 0);
            displayName = sp.getString("custom_title", "");
            if (displayName == null) {
                displayName = "";
            }
            if (!TextUtils.isEmpty(displayName)) {
                String nextName = displayName.trim();
                // Strips ASCII and fullwidth @ signs one at a time, trimming after each, so spaces
                // between repeated signs do not stop the loop.
                while (nextName.startsWith("@") || nextName.startsWith("\uff20")) {
                    nextName = nextName.substring(1).trim();
                }
                displayName = nextName;
                if (displayName.length() > 10) {
                    displayName = displayName.substring(0, 10);
                }
                displayTags = "";
            } else {
                displayTags = "";
            }
        } else if (sharedInfo.imageView != null && !TextUtils.isEmpty((String) sharedInfo.imageView)) {
            displayName = ((String) sharedInfo.imageView).trim();
        } else {
            displayName = context.getString(2131886505);
        }
        if (customTitle) {
            displayName = stripAtPrefix(displayName);
            if (displayName.length() > 10) {
                displayName = displayName.substring(0, 10);
            }
        }
        if (customTitle) {
            SharedPreferences sp = context.getApplicationContext().getSharedPreferences("mall_video_share_template", 0);
            displayTags = sp.getString("custom_subtitle", "");
            if (displayTags == null) {
                displayTags = "";
            }
            // The subtitle is cut to 12 characters, then replaced by defaultSubtitle when empty,
            // so second is never empty in the custom-title case.
            if (displayTags.length() > 12) {
                displayTags = displayTags.substring(0, 12);
            }
            if (TextUtils.isEmpty(displayTags)) {
                displayTags = defaultSubtitle(context, sharedInfo);
            }
        } else {
            displayTags = null;
        }
        return new StringPair(displayName, displayTags, 0);
    }

    /**
     * Chooses between two fixed strings by whether the source is "user_home". It is used whenever
     * the stored or typed subtitle is empty.
     */
    public static String defaultSubtitle(Context context, VideoPublishCallback sharedInfo) {
        return "user_home".equals((String) sharedInfo.host)
                ? context.getString(2131888037)
                : context.getString(2131888104);
    }

    public static String stripAtPrefix(String input) {
        String result = input != null ? input.trim() : "";
        while (result.startsWith("@") || result.startsWith("\uff20")) {
            result = result.substring(1).trim();
        }
        return result;
    }

    /**
     * Normalizes both fields: the name is stripped of leading @ signs and cut to 10 characters,
     * the tags are cut to 12. It writes the cleaned values back into the EditTexts and persists
     * them trimmed with apply(), which saves asynchronously. It returns false and saves nothing
     * when the name is empty.
     */
    public static boolean saveCustomTitles(Activity activity, VideoPublishCallback sharedInfo, EditText nameEdit, EditText tagsEdit, View rootView) {
        String name = nameEdit.getText() != null ? nameEdit.getText().toString() : "";
        String tags = tagsEdit.getText() != null ? StringUtils.textOf(tagsEdit) : "";
        name = stripAtPrefix(name);
        if (name.length() > 10) {
            name = name.substring(0, 10);
        }
        if (tags.length() > 12) {
            tags = tags.substring(0, 12);
        }
        // The check runs after stripping, so input made only of @ signs and spaces counts as
        // empty.
        if (TextUtils.isEmpty(name)) {
            showMessage(activity, rootView, false, activity.getString(2131888076));
            nameEdit.requestFocus();
            return false;
        }
        // An empty subtitle is not an error; it is filled with defaultSubtitle and then saved like
        // typed text.
        if (TextUtils.isEmpty(tags)) {
            tags = defaultSubtitle(activity, sharedInfo);
        }
        nameEdit.setText(name);
        tagsEdit.setText(tags);
        activity.getApplicationContext()
                .getSharedPreferences("mall_video_share_template", Context.MODE_PRIVATE)
                .edit()
                .putString("custom_title", name != null ? name.trim() : "")
                .putString("custom_subtitle", tags != null ? tags.trim() : "")
                .apply();
        return true;
    }

    /**
     * Share types 1 and 2 target the first package name, and any other type the second. The app is
     * only launched and no content is passed to it. A missing package, no launch intent and a
     * failed start all show the message used for an absent package.
     */
    public static void shareToApp(Activity activity, int shareType) {
        String targetPkg = (shareType == 1 || shareType == 2)
                ? "com.tencent.mm" : "com.tencent.mobileqq";
        // The label and success text are chosen from AppUtils.ordinalOf(shareType). Values 0 and 2
        // format one shared success message with the app name, while 1 and any other value use
        // their own strings.
        int appNameRes = AppUtils.ordinalOf(shareType);
        String appName;
        String successMsg;
        if (appNameRes == 0) {
            appName = activity.getString(2131888119);
            successMsg = activity.getString(2131888083, new Object[]{appName});
        } else if (appNameRes == 1) {
            appName = activity.getString(2131888080);
            successMsg = activity.getString(2131888081);
        } else if (appNameRes != 2) {
            appName = activity.getString(2131888094);
            successMsg = activity.getString(2131888095);
        } else {
            appName = activity.getString(2131888088);
            successMsg = activity.getString(2131888083, new Object[]{appName});
        }
        boolean installed;
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, which serves
            // as the install check.
            activity.getPackageManager().getPackageInfo(targetPkg, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        if (!installed) {
            ToastHelper.showToast(activity, activity.getString(2131888067, appName), 0);
            return;
        }
        Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage(targetPkg);
        if (launchIntent != null) {
            // NEW_TASK starts the other app in its own task rather than on top of this activity's
            // stack.
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                activity.startActivity(launchIntent);
                ToastHelper.showToast(activity, successMsg, 0);
                return;
            } catch (Exception e) {
            }
        }
        ToastHelper.showToast(activity, activity.getString(2131888067, appName), 0);
    }

    /**
     * Requires a non-empty title, and otherwise shows a toast and returns. It builds a bottom
     * dialog with createDialog and wires a close item, an action item with mode 0, the
     * always-visible edit item and deleteItem with mode 2.
     */
    public static void showShareDialog(final Activity activity, final VideoPublishCallback sharedInfo) {
        if (TextUtils.isEmpty(sharedInfo.title)) {
            ToastHelper.showToastRes(activity, 2131888079);
            return;
        }

        View dialogView = LayoutInflater.from(activity).inflate(2131493003, null);
        final AlertDialog dialog = createDialog(activity, dialogView);

        dialogView.findViewById(2131298032)
                .setOnClickListener(new DismissClickListener(dialog, 0));

        dialogView.findViewById(2131298030)
                .setOnClickListener(new ItemMenuClickListener(dialog, activity, sharedInfo, 0));

        View editItem = dialogView.findViewById(2131298029);
        editItem.setVisibility(View.VISIBLE);
        editItem.setOnClickListener(new ItemMenuClickListener(dialog, sharedInfo, activity));

        View deleteItem = dialogView.findViewById(2131298031);
        // deleteItem is hidden when sharedInfo.dialog matches the current user, so that entry is
        // offered only for other users' items.
        if (AvatarUtils.isCurrentUser(activity, (String) sharedInfo.dialog)) {
            deleteItem.setVisibility(View.GONE);
        } else {
            deleteItem.setOnClickListener(new ItemMenuClickListener(dialog, activity, sharedInfo, 2));
        }

        dialog.show();
    }

    /**
     * Requires sharedInfo.deviceName, the QR payload used by buildShareBitmap. It then picks one
     * of three layouts: a padded white QR cover, editable title fields prefilled from preferences,
     * or read-only name and tags. qrMode and useCustomTitle never both hold: without "user_home"
     * the template id cannot be both 1 and 5, and useCustomTitle excludes "user_home".
     */
    public static void showEditDialog(final Activity activity, final VideoPublishCallback sharedInfo) {
        if (TextUtils.isEmpty(sharedInfo.deviceName)) {
            ToastHelper.showToastRes(activity, 2131888079);
            return;
        }

        View dialogView = LayoutInflater.from(activity).inflate(2131493004, null);
        MaterialAlertDialogBuilder builder =
                new MaterialAlertDialogBuilder(activity, 2131952288);

        builder.setView(dialogView);

        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnShowListener(new DialogShowListener2(dialog, 0));
        if (dialog.getWindow() != null) {
            expandWindow(dialog);
        }

        String source = (String) sharedInfo.host;
        boolean benefitMall = "user_home".equals(source);
        final ImageView coverImage = dialogView.findViewById(2131298041);
        ImageView avatarImage = dialogView.findViewById(2131298049);
        TextView nameText = dialogView.findViewById(2131298036);
        TextView tagsText = dialogView.findViewById(2131298038);
        View titleFields = dialogView.findViewById(2131298042);
        View readonlyFields = dialogView.findViewById(2131298043);
        EditText nameEdit = dialogView.findViewById(2131298045);
        EditText tagsEdit = dialogView.findViewById(2131298044);

        LinearLayout qrCodeItem = dialogView.findViewById(2131298046);

        boolean ctaMode = !benefitMall && MallApi.resolveTemplateId(activity) == 1;
        boolean useCustomTitle = ctaMode;
        boolean qrMode = benefitMall || MallApi.resolveTemplateId(activity) == 5;

        // One-element arrays act as mutable holders handed to the cover picker callback, the
        // background task and the click listeners, so all of them see the same slot.
        // customCoverUri starts as null.
        final Uri[] customCoverUri = new Uri[]{null};
        if (qrMode) {
            View coverWrapper = (View) coverImage.getParent();
            View shareImageView = dialogView.findViewById(2131298039);
            coverWrapper.setVisibility(View.VISIBLE);
            coverImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            coverImage.setBackgroundColor(Color.WHITE);

            titleFields.setVisibility(View.GONE);
            readonlyFields.setVisibility(View.GONE);
            if (qrCodeItem != null) {
                qrCodeItem.setVisibility(View.GONE);
            }
            avatarImage.setVisibility(View.GONE);

            float density = activity.getResources().getDisplayMetrics().density;
            // 12dp converted to pixels, for example 36px at density 3.0.
            int padding = Math.round(12.0F * density);
            coverWrapper.setPadding(padding, padding, padding, padding);

            if (shareImageView != null) {
                View tallParent = (View) shareImageView.getParent();
                // Posted to the view's queue, so ViewSizer runs on a later UI pass rather than
                // during this setup, before the dialog is shown.
                tallParent.post(new ViewSizer(tallParent, density, shareImageView));
            }
        } else if (useCustomTitle) {
            titleFields.setVisibility(View.VISIBLE);
            readonlyFields.setVisibility(View.GONE);

            SharedPreferences sp = activity.getApplicationContext()
                    .getSharedPreferences("mall_video_share_template", Context.MODE_PRIVATE);
            String existingName = sp.getString("custom_title", "");
            if (existingName == null) existingName = "";
            // The prefill follows the same rules as buildShareText: @ signs stripped, name cut to
            // 10 and subtitle to 12, with defaultSubtitle for an empty subtitle.
            String currentName = stripAtPrefix(existingName);
            String tr = activity.getApplicationContext()
                    .getSharedPreferences("mall_video_share_template", Context.MODE_PRIVATE)
                    .getString("custom_subtitle", "");
            if (tr == null) tr = "";
            if (currentName.length() > 10) currentName = currentName.substring(0, 10);
            if (tr.length() > 12) tr = tr.substring(0, 12);
            if (TextUtils.isEmpty(tr)) tr = defaultSubtitle(activity, sharedInfo);
            nameEdit.setText(currentName);
            tagsEdit.setText(tr);

            // Each filter gets its own one-slot time array, so the title and subtitle filters keep
            // separate last-toast times.
            final long[] lastTitleToastTime = {0};
            nameEdit.setFilters(new InputFilter[]{
                    new MaxLengthToastFilter(10, lastTitleToastTime, activity, dialogView)
            });

            final long[] lastSubtitleToastTime = {0};
            tagsEdit.setFilters(new InputFilter[]{
                    new MaxLengthToastFilter(12, lastSubtitleToastTime, activity, dialogView)
            });
        } else {
            titleFields.setVisibility(View.GONE);
            readonlyFields.setVisibility(View.VISIBLE);
            StringPair result = buildShareText(activity, sharedInfo);
            String prefix = result.first;
            // The read-only name always shows one leading @; one is added only when neither the
            // ASCII nor the fullwidth form is already there.
            if (!prefix.startsWith("@") && !prefix.startsWith("\uff20")) {
                prefix = "@" + prefix;
            }
            nameText.setText(prefix);
            tagsText.setText(PosterUtils.extractTags((String) sharedInfo.label));
        }

        // The cover preview is skipped in QR mode. Local-scheme covers go to Glide as a parsed
        // Uri, other non-empty strings are loaded as given, and both are center-cropped.
        if (!qrMode) {
            Bitmap avatarBitmap = null;
            String cover = (String) sharedInfo.activity;
            if (benefitMall && (TextUtils.isEmpty(cover) || cover.startsWith("file:") || cover.startsWith("android.resource:"))) {
                avatarBitmap = DeviceHelper.loadHeaderBitmap(activity);
            }
            if (avatarBitmap != null) {
                coverImage.setImageBitmap(avatarBitmap);
            } else if (!TextUtils.isEmpty(cover)) {
                if (cover.startsWith("android.resource:") || cover.startsWith("file:") || cover.startsWith("content:")) {
                    Glide.with(coverImage).load(Uri.parse(cover)).centerCrop().into(coverImage);
                } else {
                    Glide.with(coverImage).load(cover).centerCrop().into(coverImage);
                }
            }
        }

        final Bitmap[] cachedBitmap = new Bitmap[1];

        View changeCoverButton = dialogView.findViewById(2131298040);
        // The change-cover button appears only in custom-title mode, where a picked cover replaces
        // the poster background.
        if (useCustomTitle && !qrMode) {
            changeCoverButton.setVisibility(View.VISIBLE);

            if (activity instanceof ComponentActivity) {
                final ComponentActivity actAc = (ComponentActivity) activity;
                // The nanoTime-based key gives each opened dialog its own registry entry. The
                // launcher is also passed to the dismiss handler.
                String key = "video_share_cover_" + System.nanoTime();
                ActivityResultLauncher pickLauncher =
                        actAc.getActivityResultRegistry().register(key, new ActivityResultContracts.GetContent(), new SharedRequestHandler(activity, customCoverUri, cachedBitmap, coverImage)
                        );
                dialog.setOnDismissListener(new DismissHandler(0, pickLauncher)
                );
                ActionClickListener2 clickListener = new ActionClickListener2(pickLauncher, activity, dialogView, 1
                );
                changeCoverButton.setOnClickListener(clickListener);
                coverImage.setOnClickListener(clickListener);
            } else {
                changeCoverButton.setOnClickListener(new ActionClickListener3(activity, 1, dialogView)
                );
            }
        } else {
            changeCoverButton.setVisibility(View.GONE);
        }

        // The task is queued on backgroundExecutor before show(), with the same holders the
        // listeners below receive.
        ShareImageTask task =
                new ShareImageTask(qrMode, sharedInfo, activity, useCustomTitle, customCoverUri, cachedBitmap, coverImage, avatarImage, dialogView);
        backgroundExecutor.execute(task);

        // One listener serves four buttons. The publish button gets a separate listener with the
        // same inputs except the dialog.
        ShareClickListener shareListener =
                new ShareClickListener(useCustomTitle, activity, sharedInfo, nameEdit, tagsEdit, dialogView, customCoverUri, cachedBitmap, dialog);

        dialogView.findViewById(2131298048).setOnClickListener(shareListener);
        dialogView.findViewById(2131298050).setOnClickListener(shareListener);
        dialogView.findViewById(2131298052).setOnClickListener(shareListener);
        dialogView.findViewById(2131298047).setOnClickListener(shareListener);
        dialogView.findViewById(2131298051).setOnClickListener(new PublishClickListener(useCustomTitle, activity, sharedInfo, nameEdit, tagsEdit, dialogView, customCoverUri, cachedBitmap)
        );

        dialogView.findViewById(2131298037)
                .setOnClickListener(new DismissClickListener(dialog, 1));

        dialog.show();
        // The hint is shown only after show(), so the view passed to showMessage is already in a
        // visible dialog.
        if (useCustomTitle && !qrMode) {
            showMessage(activity, dialogView, false, activity.getString(2131888072));
        }
    }

    /**
     * Does nothing once the activity is finishing. Otherwise it runs DispatchRunnable directly on
     * the main thread, or posts it to mainHandler, so background work may call it.
     */
    public static void showMessage(Activity activity, View view, boolean forceNew, String text) {
        if (activity.isFinishing()) {
            return;
        }
        DispatchRunnable msgRunnable =
                new DispatchRunnable(activity, view, text, forceNew, 0);

        if (Looper.myLooper() == Looper.getMainLooper()) {
            msgRunnable.run();
        } else {
            mainHandler.post(msgRunnable);
        }
    }

    /**
     * Builds the bottom dialog for showShareDialog. It differs from showEditDialog's setup in its
     * theme, in using DialogShowListener2 with mode 1 instead of 0, and in calling
     * setupBottomWindow instead of expandWindow.
     */
    public static AlertDialog createDialog(Activity activity, View dialogView) {
        MaterialAlertDialogBuilder builder =
                new MaterialAlertDialogBuilder(activity, 2131952287);

        builder.setView(dialogView);

        AlertDialog dialog = builder.create();

        dialog.setCanceledOnTouchOutside(true);

        dialog.setOnShowListener(new DialogShowListener2(dialog, 1)
        );

        if (dialog.getWindow() != null) {
            setupBottomWindow(dialog);
        }

        return dialog;
    }

    /**
     * Makes a full-width, content-height window pinned to the bottom center, with the activity
     * behind it dimmed to 45 percent.
     */
    public static void setupBottomWindow(AlertDialog dialog) {
        Window window = dialog.getWindow();
        if (window == null) return;

        window.setBackgroundDrawableResource(android.R.color.transparent);

        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        window.getDecorView().setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        lp.x = 0;
        lp.y = 0;
        lp.horizontalMargin = 0;
        lp.verticalMargin = 0;
        window.setAttributes(lp);
        // In setLayout, -1 is MATCH_PARENT for the width, while the height keeps lp.height, which
        // is WRAP_CONTENT.
        window.setLayout(-1, lp.height);

        window.setDimAmount(0.45f);
    }

    public static final int[] dialogThemes = {
            2131887856, 2131887853, 2131887855, 2131887852, 2131887854, };

    /**
     * A single worker, so queued ShareImageTask jobs run one after another in submission order.
     */
    public static final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();

    /**
     * Bound to the main looper when the class loads; showMessage posts through it from other
     * threads.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
}
