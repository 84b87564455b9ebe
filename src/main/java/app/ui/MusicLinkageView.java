/*
 * Builds a music-linkage control: a manual button, plus an auto button when props enable it, that
 * opens either a small horizontal track picker anchored to the left of the button or a full-screen
 * modal grid of tracks. Choosing a track through playMusic records it as currentMusic, saves it to
 * preferences under uuid and starts a looping MediaPlayer. While linkage is on, it also replays
 * that track's actions list as hex commands through BleManager, timed by the main-thread handler.
 * The flags modalShowing, linkageEnabled and actionsRunning and the counters modalToken and
 * actionIndex are shared by all of these paths. Hiding the modal or detaching the view bumps
 * modalToken and cancels the pending action step, and detaching also releases the player.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import java.io.File;
import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONObject;

import app.bridge.Action;
import app.device.DrawableIds;
import app.ui.handlers.ImageLoader;
import ble.BleManager;
import app.prefs.AppPrefs;
import effects.BlurEffects;
import app.image.CornerTransform;
import popup.Dismissible;

/**
 * The control view itself. The click, dismiss and timer helper objects created below are handed
 * this instance so they can reach its public fields and methods.
 */
public class MusicLinkageView extends FrameLayout implements Dismissible {

    /**
     * Log tag used by the constructor and by playMusic when it resolves a playback source.
     */
    private static final String TAG = "LocalMusic";

    /**
     * Fill for popup item borders, so only the stroke is visible.
     */
    private static final int BACKGROUND_TRANSPARENT = 0x00000000;
    /**
     * Stroke color for the selected popup item. In the modal grid, every cell except the none cell
     * uses it.
     */
    private static final int COLOR_BAR_SELECTED = 0xFFFFFFFF;
    /**
     * Stroke color for unselected popup items, and for the none cell in the modal grid.
     */
    private static final int COLOR_BAR_UNSELECTED = 0x4DFFFFFF;
    /**
     * Fill for the modal cell backgrounds and for the inner square that marks the selected cell.
     */
    private static final int BACKGROUND_COLOR = 0x26FFFFFF;
    /**
     * Dim color of the full-screen overlay. resetCoverImage and clearCoverImage restore it.
     */
    private static final int MODAL_OVERLAY_COLOR = 0x66000000;

    /**
     * Bound to the main looper, so actionTicker runs on the UI thread.
     * removeCallbacks(actionTicker) is called before every reschedule and on every stop, so at
     * most one step is pending at a time.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Created only when props set autoEnabled; otherwise it stays null, which updateAutoAlpha
     * checks for.
     */
    public ImageView autoButton;
    public final ImageView manualButton;
    public PopupWindow popupWindow;

    /**
     * autoEnabled is read once from props and fixes the layout. linkageEnabled starts equal to it
     * and is then flipped by toggleLinkage and cleared by disableLinkage.
     */
    public boolean autoEnabled = false;
    public boolean linkageEnabled = false;

    /**
     * Null when props are missing or have no musics array. Every reader checks for null and uses
     * opt getters, so missing or malformed entries are skipped rather than thrown on.
     */
    public JSONArray musics;      // [{musicUrl|url, icon, actions:[...]}]
    /**
     * -1 selects the none item; 0 and above index into musics. onDetachedFromWindow resets it to
     * -1.
     */
    public int selectedIndex = -1;
    /**
     * Forms the preference key "music_linkage_bg_" + uuid. An empty uuid skips loading a saved
     * track in the constructor.
     */
    public String uuid = "";

    /**
     * True from the start of a show request until the modal is hidden or the view is detached.
     * runNextAction and startPendingActions refuse to send while it is false.
     */
    public boolean modalShowing = false;
    public final FrameLayout modalRoot;   // 全屏灰色覆盖
    public final LinearLayout modalList;  // 中间音频列表
    public final FrameLayout musicContainer;
    public final ImageView coverImage;
    public final View coverOverlay;
    /**
     * Incremented on each new show and on each hide or detach. A show captures the new value as
     * currentToken and passes it to the posted runnable, so a later hide leaves the field
     * different from any captured value.
     */
    public int modalToken = 0;

    /**
     * Entries are either JSONObjects with "cmd" and optional "time", or plain hex strings.
     * actionIndex is the next entry to send, and actionsRunning gates the repeating loop.
     */
    public JSONArray pendingActions;
    public int actionIndex = 0;
    public boolean actionsRunning = false;
    /**
     * The callback runNextAction posts with each entry's delay.
     */
    public final Action actionTicker = new Action(12, this);

    /**
     * At most one player exists at a time: playMusic calls releasePlayer before creating a new
     * one.
     */
    public MediaPlayer mediaPlayer;
    public JSONObject currentMusic; // 当前播放的音乐对象，包含 musicUrl 和 isOnLine

    /**
     * Handles three cases in order: an open modal is hidden, an open popup is dismissed, and
     * otherwise a fresh popup is built and shown. A second tap therefore closes whatever the first
     * tap opened.
     */
    public static void togglePopup(MusicLinkageView musicLinkageView) {
        if (musicLinkageView.modalShowing) {
            musicLinkageView.setModalVisible(false);
            return;
        } else if (musicLinkageView.popupWindow != null && musicLinkageView.popupWindow.isShowing()) {
            musicLinkageView.popupWindow.dismiss(); // 再次点击关闭
            return;
        } else {
            // A popup that exists but is no longer showing is dismissed defensively and dropped,
            // so each open builds its content from the current musics and selectedIndex.
            if (musicLinkageView.popupWindow != null) {
                try {
                    musicLinkageView.popupWindow.dismiss();
                } catch (Exception ignored) {
                }
                musicLinkageView.popupWindow = null;
            }
            // Pixels per dp; every size below is multiplied by it.
            float dp = musicLinkageView.dp();

            // 内容：横向排列音频 + none
            LinearLayout content = new LinearLayout(musicLinkageView.getContext());
            content.setOrientation(LinearLayout.HORIZONTAL);
            content.setGravity(android.view.Gravity.BOTTOM);
            content.setBackgroundColor(BACKGROUND_TRANSPARENT);

            // With no musics the loop adds nothing, and the popup holds only the none item.
            int count = musicLinkageView.musics != null ? musicLinkageView.musics.length() : 0;
            // 音频项
            for (int i = 0; i < count; i++) {
                final int idx = i;

                // At density 2 these give 56, 48 and 40 pixels: a 56 px cell, a 48 px tinted
                // container and a 40 px icon.
                int OVERLAY_DP = (int) (28 * dp);// 控制整个小浮窗的尺寸
                int NONE_DP    = (int) (24 * dp);//控制白色描边框的尺寸，应比 OVERLAY_DP 小一些
                int NONE_IMG_DP= (int) (20 * dp);//none 内层描边框尺寸，应比 NONE_DP 更小
                float cornerRadius = dp * 2;
                FrameLayout item = new FrameLayout(musicLinkageView.getContext());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(OVERLAY_DP, OVERLAY_DP);
                lp.rightMargin = (int) (6 * dp);
                item.setLayoutParams(lp);
                // Selection is an exact index match, so at most one track item is highlighted, and
                // none of them when selectedIndex is -1.
                boolean isSelected = (musicLinkageView.selectedIndex == idx);

                GradientDrawable borderDrawable = new GradientDrawable();
                borderDrawable.setShape(GradientDrawable.RECTANGLE);
                borderDrawable.setCornerRadius(cornerRadius);
                borderDrawable.setColor(BACKGROUND_TRANSPARENT);
                // The stroke is at least 1 px. At density 0.75, (int) dp is 0 and would otherwise
                // give no border.
                borderDrawable.setStroke(Math.max(1, (int) dp), isSelected ? COLOR_BAR_SELECTED : COLOR_BAR_UNSELECTED);
                item.setBackground(borderDrawable);

                ImageView img = new ImageView(musicLinkageView.getContext());
                img.setScaleType(ImageView.ScaleType.FIT_CENTER);
                String icon = "";
                if (musicLinkageView.musics != null) {
                    JSONObject m = musicLinkageView.musics.optJSONObject(idx);
                    if (m != null) {
                        String v = m.optString("icon", "");
                        if (v != null) icon = v;
                    }
                }
                musicLinkageView.loadIcon(img, icon);

                // Only the selected item wraps its icon in a centered, darker rounded container.
                // Unselected items place the 40 px icon directly in the cell.
                if (isSelected) {
                    FrameLayout container = new FrameLayout(musicLinkageView.getContext());
                    GradientDrawable bg = app.util.InlineHelpers.shapeDrawable(0);
                    bg.setCornerRadius(1.5f * dp);
                    bg.setColor(0x26000000);
                    container.setBackground(bg);

                    FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(
                        NONE_DP, NONE_DP, android.view.Gravity.CENTER_HORIZONTAL | android.view.Gravity.CENTER_VERTICAL);
                    container.setLayoutParams(containerParams);

                    FrameLayout.LayoutParams imgParams = new FrameLayout.LayoutParams(
                        NONE_IMG_DP, NONE_IMG_DP, android.view.Gravity.CENTER_HORIZONTAL | android.view.Gravity.CENTER_VERTICAL);
                    img.setLayoutParams(imgParams);
                    container.addView(img);
                    item.addView(container);
                } else {
                    FrameLayout.LayoutParams imgParams = new FrameLayout.LayoutParams(
                        NONE_IMG_DP, NONE_IMG_DP, android.view.Gravity.CENTER_HORIZONTAL | android.view.Gravity.CENTER_VERTICAL);
                    img.setLayoutParams(imgParams);
                    item.addView(img);
                }

                // The listener carries the item index, so a tap acts on that track.
                item.setOnClickListener(new PlayerActionClick(musicLinkageView, idx, 0));
                content.addView(item);
            }

            // none
            int OVERLAY_DP = (int) (28 * dp);// 控制整个小浮窗的尺寸
            int NONE_DP    = (int) (24 * dp);//控制白色描边框的尺寸，应比 OVERLAY_DP 小一些
            int NONE_IMG_DP= (int) (20 * dp);//none 内层描边框尺寸，应比 NONE_DP 更小
            float cornerRadius = dp * 2;
            FrameLayout none = new FrameLayout(musicLinkageView.getContext());
            LinearLayout.LayoutParams noneLp = new LinearLayout.LayoutParams(OVERLAY_DP, OVERLAY_DP);
            none.setLayoutParams(noneLp);
            boolean noneSelected = (musicLinkageView.selectedIndex == -1);

            GradientDrawable noneBorderDrawable = new GradientDrawable();
            noneBorderDrawable.setShape(GradientDrawable.RECTANGLE);
            noneBorderDrawable.setCornerRadius(cornerRadius);
            noneBorderDrawable.setColor(BACKGROUND_TRANSPARENT);
            noneBorderDrawable.setStroke(Math.max(1, (int) dp), noneSelected ? COLOR_BAR_SELECTED : COLOR_BAR_UNSELECTED);
            none.setBackground(noneBorderDrawable);

            ImageView noneImg = new ImageView(musicLinkageView.getContext());
            noneImg.setImageResource(DrawableIds.music_none);
            noneImg.setScaleType(ImageView.ScaleType.FIT_CENTER);

            if (noneSelected) {
                FrameLayout container = new FrameLayout(musicLinkageView.getContext());
                GradientDrawable bg = app.util.InlineHelpers.shapeDrawable(0);
                bg.setCornerRadius(1.5f * dp);
                bg.setColor(0x26000000);
                container.setBackground(bg);

                FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(
                    NONE_DP, NONE_DP, android.view.Gravity.CENTER_HORIZONTAL | android.view.Gravity.CENTER_VERTICAL);
                container.setLayoutParams(containerParams);

                FrameLayout.LayoutParams imgParams = new FrameLayout.LayoutParams(
                    NONE_IMG_DP, NONE_IMG_DP, android.view.Gravity.CENTER_HORIZONTAL | android.view.Gravity.CENTER_VERTICAL);
                noneImg.setLayoutParams(imgParams);
                container.addView(noneImg);
                none.addView(container);
            } else {
                FrameLayout.LayoutParams imgParams = new FrameLayout.LayoutParams(
                    NONE_IMG_DP, NONE_IMG_DP, android.view.Gravity.CENTER_HORIZONTAL | android.view.Gravity.CENTER_VERTICAL);
                noneImg.setLayoutParams(imgParams);
                none.addView(noneImg);
            }
            // A separate control listener with code 1 handles taps on the none item.
            none.setOnClickListener(new PlayerControlClick(musicLinkageView, 1));
            content.addView(none);

            // Built with focusable false and outside touch off, with no background. It closes
            // through togglePopup, dismissPopup, playMusic or onDetachedFromWindow, not by tapping
            // elsewhere.
            musicLinkageView.popupWindow = new PopupWindow(content, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, false);
            musicLinkageView.popupWindow.setOutsideTouchable(false);
            musicLinkageView.popupWindow.setBackgroundDrawable(null);
            musicLinkageView.popupWindow.setOnDismissListener(new DismissListener(musicLinkageView, 1));

            // Window coordinates of the manual button's container, used as the anchor for
            // positioning.
            int[] loc = new int[2];
            musicLinkageView.musicContainer.getLocationInWindow(loc);

            float density = musicLinkageView.dp();
            int containerH = musicLinkageView.musicContainer.getHeight();
            int containerW = musicLinkageView.musicContainer.getWidth();
            // Uses the container's longer side. If either side is still 0 because layout has not
            // happened, it falls back to 36 dp.
            int containerHeight = (containerH > 0 && containerW > 0) ? Math.max(containerH, containerW) : (int) (36 * density);

            // 测量内容宽度
            int contentWidth = 0;
            // The popup is WRAP_CONTENT, so the content is measured unconstrained here to learn
            // its width before it is placed to the left of the anchor. Any failure leaves the
            // width at 0.
            try {
                if (musicLinkageView.popupWindow != null) {
                    View cv = musicLinkageView.popupWindow.getContentView();
                    if (cv != null) {
                        cv.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                        contentWidth = Math.max(cv.getMeasuredWidth(), 0);
                    }
                }
            } catch (Exception ignored) {
            }
// 位置计算：基于按钮大小和对齐方式
            int offsetX = (int) (6 * density);// 弹窗与 musicContainer 的水平间距（+- 左右移动 弹窗）
            // The popup's right edge ends 10 dp left of the container. For example, at density 2
            // with loc[0] = 600 and contentWidth = 300, left = 600 - 300 - 12 - 8 = 280, so the
            // right edge is at 580.
            int left = loc[0] - contentWidth - offsetX - (int) (4 * density);
            int Y_DP = (int) (28 * density);// 控制整个小浮窗的尺寸
            int bottomGap = 2;             // 底部到按钮的间距
            int Y_OFFSET_DP = 1;           // 额外进一步贴近底部的微调
            // Example at density 2 with containerHeight 72 and loc[1] = 1000: bias = (72 - 56) / 2
            // = 8, and top = 1000 + 72 - 8 - 56 + 4 + 2 = 1014. The 56 px popup then ends at 1070,
            // close to the container's bottom at 1072.
            int bias = (containerHeight - Y_DP) / 2;          // 居中偏移
            int top = loc[1] + containerHeight - bias    // 原始 top
                - Y_DP + (int) (bottomGap * density)                // 底部向下移动的距离
                + (int) (Y_OFFSET_DP * density);                         // 贴近底部的微调

            // 应用位置
            musicLinkageView.popupWindow.showAtLocation(musicLinkageView, android.view.Gravity.NO_GRAVITY, left, top);
            // MATCH_PARENT is -1, which PopupWindow.update treats as "keep the current size", so
            // this call only reapplies the computed position.
            musicLinkageView.popupWindow.update(left, top, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * Flips linkage. When turning on, it loads and starts the selected track's actions and opens
     * the modal only if a real track is selected. When turning off, resetActions clears the
     * actions and sends the stop command. The auto button's alpha follows the new state.
     */
    public static void toggleLinkage(MusicLinkageView musicLinkageView) {
        musicLinkageView.linkageEnabled = !musicLinkageView.linkageEnabled;
        if (musicLinkageView.linkageEnabled) {
            musicLinkageView.startActionsForSelected();
            if (musicLinkageView.selectedIndex >= 0) musicLinkageView.setModalVisible(true);
        } else {
            musicLinkageView.resetActions();
        }
        musicLinkageView.updateAutoAlpha();
    }

    /**
     * Opens the modal first when linkage is on, then plays with showModal false. Choosing the none
     * item this way therefore does not hide the modal.
     */
    public static void selectMusic(MusicLinkageView musicLinkageView, int index) {
        if (musicLinkageView.linkageEnabled) {
            musicLinkageView.setModalVisible(true);
        }
        musicLinkageView.playMusic(index, false);
    }

    /**
     * Forces linkage off and sends the stop command before hiding. Hiding clears actionsRunning
     * and the pending tick but keeps pendingActions.
     */
    public static void disableLinkage(MusicLinkageView musicLinkageView) {
        musicLinkageView.linkageEnabled = false;
        musicLinkageView.sendStopCommand();
        musicLinkageView.setModalVisible(false);
        musicLinkageView.updateAutoAlpha();
    }

    /**
     * 显示/隐藏 音频列表弹窗，并在有需要时启动动作。
     */
    private void setModalVisible(boolean show) {
        // Only an Activity context gives access to the decor view. With any other context, the
        // method returns without changing modalShowing.
        Context ctx = getContext();
        Activity activity = ctx instanceof Activity ? (Activity) ctx : null;
        if (activity == null) return;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();

        if (show) {
            // Set before anything else so that startPendingActions, called below or later by the
            // posted work, sees the modal as showing.
            modalShowing = true;
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            // If the modal is already attached, it only refreshes the grid and restarts actions.
            // The token is left unchanged.
            if (modalRoot.getParent() != null) {
                rebuildModalList();
                startPendingActions();
                return;
            }

            final int currentToken = ++modalToken;

            // On API 26 and above, with a known screen size, a full-screen ARGB_8888 bitmap is
            // allocated (for example 1080 × 2400 × 4 bytes, about 10.4 MB) and handed to a
            // runnable posted on the decor view. The method then returns, so attaching, list
            // building and action start are not done here on this path.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                final Window window = activity.getWindow();
                int screenW = activity.getResources().getDisplayMetrics().widthPixels;
                int screenH = activity.getResources().getDisplayMetrics().heightPixels;
                if (screenW > 0 && screenH > 0) {
                    Bitmap fullScreenBitmap = Bitmap.createBitmap(screenW, screenH, Bitmap.Config.ARGB_8888);
                    View rootView = window.getDecorView();
                    rootView.post(new MultiTaskRunnable(this, currentToken, fullScreenBitmap, window, activity, decor, 0));
                    return;
                } else {
                    // 背景兜底
                    clearCoverImage();
                    attachModal(decor);
                    rebuildModalList();
                    startPendingActions();
                }
            } else {
                // 背景兜底
                clearCoverImage();
                attachModal(decor);
                rebuildModalList();
                startPendingActions();
            }
        } else {
            // Hiding bumps the token, detaches the modal tree, clears the cover, and stops the
            // action loop. pendingActions and actionIndex are kept, so a later show resumes from
            // the same entry.
            modalShowing = false;
            modalToken++;
            app.camera.preview.ViewDragUtils.removeFromParent(modalRoot);
            resetCoverImage();
            actionsRunning = false;
            handler.removeCallbacks(actionTicker);
        }
    }

    @Override
    public final void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Adds one 64 dp modal cell with 20 dp side margins and a 22 dp bottom margin. Index -1 builds
     * the none cell; any other index is a track.
     */
    public final void addMusicItem(LinearLayout box, int index) {
        float d = dp();
        int itemSize = (int) (64 * d);

        FrameLayout item = new FrameLayout(getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(itemSize, itemSize);
        lp.leftMargin = lp.rightMargin = (int) (20 * d);
        lp.bottomMargin = (int) (22 * d);
        item.setLayoutParams(lp);
        item.setClipChildren(false);

        // The none cell is selected when selectedIndex is -1; a track cell is selected when its
        // index matches.
        boolean isSelected = (index == -1) ? (selectedIndex == -1) : (selectedIndex == index);

        // 外层边框
        BorderView bgLayer = new BorderView(getContext());
        bgLayer.showBorder = isSelected;
        bgLayer.updateBorder();
        if (index == -1) {
            bgLayer.borderColorOn = COLOR_BAR_UNSELECTED;
            bgLayer.borderColorOff = COLOR_BAR_UNSELECTED;
            bgLayer.updateBorder();
        } else {
            bgLayer.borderColorOn = COLOR_BAR_SELECTED;
            bgLayer.borderColorOff = COLOR_BAR_SELECTED;
            bgLayer.updateBorder();
        }
        bgLayer.borderStyle = BACKGROUND_COLOR;
        View fillView = bgLayer.child;
        // A fresh BorderView's child may be null, so the fill is applied only when one exists.
        if (fillView != null) {
            fillView.setBackgroundColor(BACKGROUND_COLOR);
        }
        item.addView(bgLayer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        ImageView icon = new ImageView(getContext());
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);

        int iconSize = (int) (45 * d);
        FrameLayout.LayoutParams iconLp = new FrameLayout.LayoutParams(iconSize, iconSize, android.view.Gravity.CENTER);
        // A selected cell gets a 55 dp square behind the 45 dp icon. It is stored as bgLayer.child
        // and takes borderStyle as its fill.
        if (isSelected) {
            View inner = new View(getContext());
            inner.setBackgroundColor(BACKGROUND_COLOR);
            int innerContentSize = (int) (55 * d);
            FrameLayout.LayoutParams innerLp = new FrameLayout.LayoutParams(innerContentSize, innerContentSize, android.view.Gravity.CENTER);
            item.addView(inner, innerLp);
            bgLayer.child = inner;
            inner.setBackgroundColor(bgLayer.borderStyle);
        }
        // The icon is added after the optional inner square, so it draws on top of it.
        item.addView(icon, iconLp);

        if (index == -1) {
            icon.setImageResource(DrawableIds.music_none);
        } else {
            String iconName = "";
            if (musics != null) {
                JSONObject obj = musics.optJSONObject(index);
                if (obj != null) {
                    String v = obj.optString("icon", "");
                    if (v != null) iconName = v;
                }
            }
            loadIcon(icon, iconName);
        }

        // Modal cells use the same listener type as popup items, built with a different final
        // argument.
        item.setOnClickListener(new PlayerActionClick(this, index, 1));
        box.addView(item);
    }

    /**
     * Does nothing when modalRoot already has a parent, so repeated calls never add it twice.
     */
    public final void attachModal(ViewGroup decor) {
        if (modalRoot.getParent() != null) return;
        decor.addView(modalRoot, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Clears and refills the grid in rows of three: every track, then the none cell, then the auto
     * cell. For example, with 4 tracks totalCount is 6, giving row one with tracks 0, 1 and 2 and
     * row two with track 3, none and auto. With 2 tracks, row one holds track 0, track 1 and none,
     * and row two holds only auto.
     */
    public final void rebuildModalList() {
        if (modalList == null) return;
        modalList.removeAllViews();
        float d = dp();

        int audioCount = (musics != null) ? musics.length() : 0;
        int totalCount = audioCount + 2; // audio + none + auto

        // 340 dp wide. Three cells of 64 dp plus 40 dp of margins each take 312 dp, so a full row
        // fits.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) (340 * d), FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = android.view.Gravity.CENTER;
        modalList.setLayoutParams(lp);

        int index = 0;
        while (index < totalCount) {
            int rowEnd = Math.min(index + 3, totalCount);
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(android.view.Gravity.CENTER);
            row.setClipChildren(false);
            row.setClipToPadding(false);
            LinearLayout.LayoutParams rowLp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            row.setLayoutParams(rowLp);

            for (int i = index; i < rowEnd; i++) {
                if (i < audioCount) {
                    addMusicItem(row, i); // 实心选中框在 addMusicItem 内部
                } else if (i == audioCount) {
                    addMusicItem(row, -1);
                } else {
                    // Auto 按钮
                    float ui_unit = dp();
                    int uiItemSize = (int) (64 * ui_unit);
                    FrameLayout autoItem = new FrameLayout(getContext());
                    LinearLayout.LayoutParams ilp = new LinearLayout.LayoutParams(uiItemSize, uiItemSize);
                    ilp.leftMargin = ilp.rightMargin = (int) (20 * ui_unit);
                    ilp.bottomMargin = (int) (22 * ui_unit);
                    autoItem.setLayoutParams(ilp);
                    autoItem.setClipChildren(false);

                    // The auto cell's highlight follows linkageEnabled, not selectedIndex.
                    boolean isSelected = linkageEnabled;

                    BorderView bgLayer = new BorderView(getContext());
                    bgLayer.showBorder = isSelected;
                    bgLayer.updateBorder();
                    bgLayer.borderColorOn = COLOR_BAR_SELECTED;
                    bgLayer.borderColorOff = COLOR_BAR_SELECTED;
                    bgLayer.updateBorder();
                    bgLayer.borderStyle = BACKGROUND_COLOR;
                    View fillView = bgLayer.child;
                    if (fillView != null) {
                        fillView.setBackgroundColor(BACKGROUND_COLOR);
                    }
                    autoItem.addView(bgLayer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                    ImageView img = new ImageView(getContext());

                    if (isSelected) {
                        View inner = new View(getContext());
                        inner.setBackgroundColor(BACKGROUND_COLOR);
                        int innerContentSize = (int) (55 * ui_unit);
                        FrameLayout.LayoutParams innerLp = new FrameLayout.LayoutParams(innerContentSize, innerContentSize, android.view.Gravity.CENTER);
                        autoItem.addView(inner, innerLp);
                        bgLayer.child = inner;
                        inner.setBackgroundColor(bgLayer.borderStyle);
                    }
                    img.setImageResource(DrawableIds.music_auto_icon_nline);

                    img.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    int imgSize = (int) (45 * ui_unit);
                    FrameLayout.LayoutParams imgLp = new FrameLayout.LayoutParams(imgSize, imgSize, android.view.Gravity.CENTER);
                    autoItem.addView(img, imgLp);
                    // Control code 2 handles taps on the auto cell.
                    autoItem.setOnClickListener(new PlayerControlClick(this, 2));
                    row.addView(autoItem);
                }
            }
            modalList.addView(row);
            index = rowEnd;
        }
    }

    /**
     * Starts sending only while the modal is showing and there is at least one action. It resumes
     * from the current actionIndex rather than resetting it.
     */
    public final void startPendingActions() {
        if (modalShowing && pendingActions != null && pendingActions.length() > 0) {
            actionsRunning = true;
            runNextAction();
        }
    }

    /**
     * Cancels any pending tick first so a call never starts a second chain. When the index has
     * passed the end while still running, it wraps to 0 and recurses, so the list repeats until
     * stopped. The non-empty check keeps an empty array from recursing forever.
     */
    public final void runNextAction() {
        handler.removeCallbacks(actionTicker);
        if (!actionsRunning || pendingActions == null || actionIndex >= pendingActions.length()) {
            if (actionsRunning && pendingActions != null && pendingActions.length() > 0) {
                actionIndex = 0;
                runNextAction();
            }
            return;
        }
        // With the modal hidden, no step is sent and nothing is rescheduled. actionIndex is kept
        // for a later resume.
        if (!modalShowing) return;

        try {
            Object ao = pendingActions.opt(actionIndex);
            // Entries default to 80 ms. For example, [{"cmd":A,"time":200}, B] sends A, waits 200
            // ms, sends B, waits 80 ms, then wraps back to A.
            long delayMs = 80;
            String cmd = "";
            if (ao instanceof JSONObject) {
                JSONObject act = (JSONObject) ao;
                cmd = act.optString("cmd", "");
                delayMs = act.optLong("time", 80);
            } else if (ao instanceof String) {
                cmd = (String) ao;
            }
            if (cmd != null && !cmd.isEmpty()) {
                BleManager m = BleManager.getInstance(getContext());
                // When BLE is not connected the command is dropped, but the index still advances,
                // so timing continues as if it had been sent.
                if (m != null && m.isConnected()) {
                    m.sendHex(cmd, false, false);
                }
            }
            actionIndex++;
            handler.postDelayed(actionTicker, delayMs);
        } catch (Exception e) {
            actionIndex++;
            handler.postDelayed(actionTicker, 80);
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        modalShowing = false;
        modalToken++;
        app.camera.preview.ViewDragUtils.removeFromParent(modalRoot);
        resetCoverImage();
        dismissPopup();
        releasePlayer();
        resetActions();
        selectedIndex = -1;
        super.onDetachedFromWindow();
    }

    /**
     * Reads props, builds the button column and the detached modal tree, restores or picks the
     * current track, then sets the auto button's alpha. With null props, musics stays null and
     * linkage starts off.
     */
    public MusicLinkageView(Context context, JSONObject props) {
        super(context);
        setClipChildren(false);
        setClipToPadding(false);

        if (props != null) {
            autoEnabled = props.optBoolean("autoEnabled", false);
            linkageEnabled = autoEnabled;
            uuid = props.optString("uuid", "");
            JSONArray arr = props.optJSONArray("musics");
            musics = arr;
            Log.d(TAG, "initFromProps - uuid=" + uuid + ", autoEnabled=" + autoEnabled + ", musics=" + (musics != null ? musics.length() : "null"));
        }

        float d = dp();
        LinearLayout main = new LinearLayout(getContext());
        main.setOrientation(LinearLayout.VERTICAL);
        main.setGravity(android.view.Gravity.CENTER_HORIZONTAL);
        addView(main, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // 1 dp in pixels, used as the gap between the container and the auto button.
        int gap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0f, getContext().getResources().getDisplayMetrics());

        // 音频容器
        FrameLayout itemContainer = new FrameLayout(getContext());
        itemContainer.setClipChildren(false);
        // With the auto button, the container and the button split the height equally through
        // weight 1 each. Without it, the container fills the view.
        LinearLayout.LayoutParams containerLp = autoEnabled ? new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1) : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (autoEnabled) containerLp.bottomMargin = gap;
        main.addView(itemContainer, containerLp);

        musicContainer = new FrameLayout(getContext());
        musicContainer.setClipChildren(false);
        itemContainer.addView(musicContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, android.view.Gravity.CENTER));

        manualButton = new ImageView(getContext());
        manualButton.setImageResource(DrawableIds.music_manual);
        manualButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        musicContainer.addView(manualButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, android.view.Gravity.CENTER));
        manualButton.setOnClickListener(new PlayerControlClick(this, 3));

        if (autoEnabled) {
            autoButton = new ImageView(getContext());
            autoButton.setImageResource(DrawableIds.music_auto);
            autoButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
            main.addView(autoButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
            autoButton.setOnClickListener(new PlayerControlClick(this, 0));
        }

        // Modal
        modalRoot = new FrameLayout(getContext());
        modalRoot.setClickable(false);
        modalRoot.setClipChildren(false);
        modalRoot.setClipToPadding(false);

        coverImage = new ImageView(getContext());
        coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        coverImage.setVisibility(View.GONE);
        coverImage.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        modalRoot.addView(coverImage, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        coverOverlay = new View(getContext());
        coverOverlay.setBackgroundColor(MODAL_OVERLAY_COLOR);
        coverOverlay.setClickable(true);
        coverOverlay.setFocusable(true);
        modalRoot.addView(coverOverlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        modalList = new LinearLayout(getContext());
        modalList.setOrientation(LinearLayout.VERTICAL);
        modalList.setGravity(android.view.Gravity.CENTER_HORIZONTAL);
        modalList.setClickable(true);
        modalList.setClipChildren(false);
        modalList.setClipToPadding(false);
        int modalPadding = (int) (8 * d);
        modalList.setPadding(0, modalPadding, 0, modalPadding);
        FrameLayout.LayoutParams modalLp = new FrameLayout.LayoutParams((int) (340 * d), FrameLayout.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER);
        modalRoot.addView(modalList, modalLp);

        // 初始化当前音乐：优先复用上次行为
        try {
            AppPrefs prefs = AppPrefs.getInstance(getContext());
            String savedBg = null;
            if (uuid != null && !uuid.isEmpty()) {
                savedBg = ((SharedPreferences) prefs.preferences).getString("music_linkage_bg_".concat(uuid), null);
            }
            if (savedBg != null && !savedBg.isEmpty()) {
                currentMusic = new JSONObject(savedBg);
            }
        } catch (Exception e) {
            // 忽略
        }
        // If nothing usable was restored, the first track's musicUrl (or its url field) becomes
        // current, marked online, and is saved right away.
        if ((currentMusic == null || currentMusic.optString("musicUrl", "").isEmpty()) && musics != null && musics.length() > 0) {
            JSONObject first = musics.optJSONObject(0);
            if (first != null) {
                currentMusic = new JSONObject();
                try {
                    String url = first.optString("musicUrl", "");
                    if (url == null || url.isEmpty()) url = first.optString("url", "");
                    currentMusic.put("musicUrl", url != null ? url : "");
                    currentMusic.put("isOnLine", true);
                    currentMusic.put("name", "Panama");
                } catch (Exception ignored) {

                }
                AppPrefs.getInstance(getContext()).saveMusicLinkage(uuid, currentMusic.toString());
            }
        }

        // 初始透明度
        updateAutoAlpha();
    }

    /**
     * Expects a non-null icon string because it calls trim. Blank names show music_manual. Strings
     * with an http, https, file or content scheme go to ImageLoader when it accepts them, and to
     * Glide otherwise. Any other name is looked up as a DrawableIds field, then as a drawable
     * resource name, and falls back to music_manual when both give 0.
     */
    public final void loadIcon(ImageView image, String icon) {
        String key = icon.trim();
        // 检查是否为空
        if (key.isEmpty()) {
            image.setImageResource(DrawableIds.music_manual);
        // 检测是否为 URI（http/https/file/content）
        } else if (key.startsWith("http://") || key.startsWith("https://") || key.startsWith("file://") || key.startsWith("content://")) {
            if (ImageLoader.canLoad(key)) {
                ImageLoader.load(getContext(), image, key, new CornerTransform(5), null);
            } else {
                com.bumptech.glide.Glide.with(getContext()).load(key).into(image);
            }
        // 检测不是在线图片，查找 drawable 资源
        } else {
            int resId = 0;
            // Always true here, because the blank case was handled above.
            if (!key.isEmpty()) {
                try {
                    Class<?> cls = app.device.DrawableIds.class;
                    // getField finds only public fields, and getInt(null) reads a static int. A
                    // missing or non-int field throws, which leads to the catch below.
                    Field f = cls.getField(key);
                    resId = f.getInt(null);
                } catch (Throwable t) {
                    // Reflection failed, so the name is looked up as a drawable in the app's package
                    // instead.
                    String pkg = getContext().getPackageName();
                    resId = getResources().getIdentifier(key, "drawable", pkg);
                }
            }
            if (resId != 0) image.setImageResource(resId);
            else image.setImageResource(DrawableIds.music_manual);
        }
    }

    /**
     * Dismisses the popup and records index. -1 stops playback and actions and hides the modal
     * only when showModal is true. For a valid track with a URL, it stores and saves a new
     * currentMusic and then plays currentMusic. If the entry has no URL, the previously current
     * track is replayed. Indexes below -1 only update selectedIndex.
     */
    public final void playMusic(int index, boolean showModal) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        selectedIndex = index;
        if (index == -1) {
            releasePlayer();
            resetActions();
            if (showModal) setModalVisible(false);
        } else if (index >= 0) {
            if (musics != null && index < musics.length()) {
                JSONObject item = musics.optJSONObject(index);
                if (item != null) {
                    String url = item.optString("musicUrl", "");
                    if (url == null || url.isEmpty()) url = item.optString("url", "");
                    if (url != null && !url.trim().isEmpty()) {
                        // 判断音乐文件来源
                        boolean tempIsOnLine = !url.trim().startsWith("file://") &&
                                             !url.trim().startsWith("/") &&
                                             !url.trim().startsWith("content://");
                        try {
                            currentMusic = new JSONObject();
                            currentMusic.put("musicUrl", url.trim());
                            currentMusic.put("isOnLine", tempIsOnLine);
                            currentMusic.put("name", "Panama");//默认音频名称
                            AppPrefs.getInstance(getContext()).saveMusicLinkage(uuid, currentMusic.toString());
                        } catch (Exception jsonException) {
                            // 忽略配置失败
                        }
                    }
                }
            }
            // Source resolution order: http or https URL, then file or content URI, then absolute
            // path, then a raw resource by name, then an asset, then a file in filesDir, and
            // finally the raw string as a data source.
            try {
                if (currentMusic != null) {
                    String url = currentMusic.optString("musicUrl", "");
                    boolean isOnLine = currentMusic.optBoolean("isOnLine", true);
                    if (url != null && !url.isEmpty()) {
                        Log.d(TAG, "startPlaybackFromLinkage - url=" + url + ", isOnLine=" + isOnLine);
                        releasePlayer();
                        // Looping playback, prepared asynchronously so preparation does not block
                        // the UI thread. The listeners receive the outcome.
                        mediaPlayer = new MediaPlayer();
                        mediaPlayer.setLooping(true);
                        mediaPlayer.setOnPreparedListener(new PlaybackStartListener(0));
                        mediaPlayer.setOnErrorListener(new PlayerErrorListener(0, this));

                        String finalUrl = url;
                        if (url.startsWith("http://") || url.startsWith("https://")) {
                            // 在线资源直接使用
                            Log.d(TAG, "Using online URL");
                            mediaPlayer.setDataSource(finalUrl);
                        } else if (url.startsWith("file://") || url.startsWith("content://")) {
                            // 文件路径或 content URI
                            Log.d(TAG, "Using file/content URI");
                            mediaPlayer.setDataSource(getContext(), Uri.parse(url));
                        } else if (url.startsWith("/")) {
                            // 本地文件路径（绝对路径）
                            Log.d(TAG, "Using absolute path");
                            mediaPlayer.setDataSource(finalUrl);
                        } else {
                            // 资源标识符 - 先尝试 raw，再回退到 assets
                            int resId = getContext().getResources().getIdentifier(finalUrl, "raw", getContext().getPackageName());
                            if (resId != 0) {
                                Log.d(TAG, "Using raw resource");
                                Uri resourceUri = Uri.parse("android.resource://" + getContext().getPackageName() + "/" + resId);
                                mediaPlayer.setDataSource(getContext(), resourceUri);
                            } else {
                                // 尝试 assets 目录
                                String assetsPath = finalUrl;
                                // 格式化路径：audio_11 -> audio/11.mp3
                                if (assetsPath.matches("audio_\\d+")) {
                                    // substring(6) drops the six characters of "audio_", so
                                    // "audio_11" becomes "audio/11.mp3".
                                    assetsPath = "audio/" + assetsPath.substring(6) + ".mp3";
                                }
                                Log.d(TAG, "Trying assets path: " + assetsPath);
                                try {
                                    // Opening and closing the asset checks that it exists. openFd
                                    // also throws for compressed assets, and either failure falls
                                    // through to the filesDir lookup.
                                    getContext().getAssets().open(assetsPath).close();
                                    Log.d(TAG, "Using assets audio");
                                    AssetFileDescriptor afd = getContext().getAssets().openFd(assetsPath);
                                    try {
                                        mediaPlayer.setDataSource(afd);
                                    } finally {
                                        // The descriptor is closed right after setDataSource,
                                        // which MediaPlayer permits because it has already taken
                                        // what it needs.
                                        afd.close();
                                    }
                                } catch (Exception assetsException) {
                                    // assets 中也找不到，尝试 files 目录
                                    Log.d(TAG, "Trying files directory: " + finalUrl);
                                    File localFile = new File(getContext().getFilesDir(), finalUrl);
                                    if (localFile.exists()) {
                                        Log.d(TAG, "Using file from files directory");
                                        mediaPlayer.setDataSource(localFile.getAbsolutePath());
                                    } else {
                                        // 最后尝试作为网络 URL
                                        Log.d(TAG, "Fallback to URL: " + finalUrl);
                                        mediaPlayer.setDataSource(finalUrl);
                                    }
                                }
                            }
                        }
                        mediaPlayer.prepareAsync();
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "Exception in startPlaybackFromLinkage", e);
                releasePlayer();
            }
        }

        // With linkage on, the new track's actions replace the old ones from entry 0.
        // startActionsForSelected already calls runNextAction, and that call cancels any pending
        // tick first, so calling startPendingActions again does not double the loop.
        if (linkageEnabled && index != -1) {
            startActionsForSelected();
            if (modalShowing) startPendingActions();
        }
        updateAutoAlpha();
        // Refreshes the modal so its highlight matches the new selectedIndex.
        if (modalShowing) rebuildModalList();
    }

    /**
     * Returns without changing state when there are no tracks, the index is out of range, or the
     * track has no actions. Otherwise it restarts from entry 0. While the modal is hidden,
     * runNextAction sends nothing but actionsRunning stays true.
     */
    public final void startActionsForSelected() {
        if (musics == null || musics.length() == 0) return;
        if (selectedIndex < 0 || selectedIndex >= musics.length()) return;
        JSONObject it = musics.optJSONObject(selectedIndex);
        if (it == null) return;
        JSONArray acts = it.optJSONArray("actions");
        if (acts == null || acts.length() == 0) return;
        if (acts.length() == 0) return;
        pendingActions = acts;
        actionIndex = 0;
        actionsRunning = true;
        runNextAction();
    }

    /**
     * Clears the loop state, cancels the pending tick and sends the device stop command.
     * playMusic(-1), toggleLinkage and detach all use it.
     */
    public final void resetActions() {
        actionsRunning = false;
        pendingActions = null;
        actionIndex = 0;
        handler.removeCallbacks(actionTicker);
        sendStopCommand();
    }

    /**
     * Fully opaque while linkage is on, 0.4 while off. It does nothing when there is no auto
     * button.
     */
    public final void updateAutoAlpha() {
        if (autoButton != null) autoButton.setAlpha(linkageEnabled ? 1.0f : 0.4f);
    }

    /**
     * Pixels per dp for the current display, for example 2.0 at 320 dpi.
     */
    public final float dp() {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0f, getResources().getDisplayMetrics());
    }

    /**
     * Drops the cover drawable, clears its render effect on API 31 and above, hides it, and
     * restores the overlay's dim color and full alpha. Hide and detach use it.
     */
    public final void resetCoverImage() {
        if (coverImage != null) {
            coverImage.setImageDrawable(null);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                BlurEffects.clearRenderEffect(coverImage);
            }
            coverImage.setVisibility(View.GONE);
        }
        if (coverOverlay != null) {
            coverOverlay.setBackgroundColor(MODAL_OVERLAY_COLOR);
            coverOverlay.setAlpha(1.0f);
        }
    }

    /**
     * Performs the same reset steps, run before attaching the modal on the no-cover fallback
     * paths.
     */
    public final void clearCoverImage() {
        if (coverImage != null) {
            coverImage.setImageDrawable(null);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                BlurEffects.clearRenderEffect(coverImage);
            }
            coverImage.setVisibility(View.GONE);
        }
        if (coverOverlay != null) {
            coverOverlay.setBackgroundColor(MODAL_OVERLAY_COLOR);
            coverOverlay.setAlpha(1.0f);
        }
    }

    /**
     * stop can throw when the player is not in a started or prepared state. It is caught
     * separately so release still runs and the field is always cleared.
     */
    public final void releasePlayer() {
        try {
            if (mediaPlayer != null) {
                try {
                    mediaPlayer.stop();
                } catch (Exception ignored) {
                }
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Reads the "stop" hex string from the "cmds" object of the shared RockerBarModel.speedConfig.
     * It sends it only when that config exists and BLE is connected, and ignores any exception.
     */
    public final void sendStopCommand() {
        try {
            if (ui.rockerbar.RockerBarModel.speedConfig != null) {
                JSONObject cmds = ui.rockerbar.RockerBarModel.speedConfig.optJSONObject("cmds");
                if (cmds != null) {
                    String stopCmd = cmds.optString("stop", "");
                    if (stopCmd != null && !stopCmd.isEmpty()) {
                        BleManager m = BleManager.getInstance(getContext());
                        if (m != null && m.isConnected()) {
                            m.sendHex(stopCmd, false, false);
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

}
