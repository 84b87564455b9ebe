/*
 * Builds a 40dp programming button that replays saved command sequences to a BLE device. The
 * constructor loads action definitions from props and up to three saved steps from
 * SharedPreferences; the button is enabled only when both are present, and then it builds a popup
 * with one icon per saved step. onActionClicked posts each command of a step onto one main-thread
 * Handler at increasing delays and shows a full-screen overlay with a stop icon. Cancelling,
 * whether through onStopClicked, stopProgramming or detaching, clears that Handler and removes the
 * overlay. The executing, handler and modalGeneration fields are the state that these paths share.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.bridge.Action;
import app.mall.ActionClickListener3;
import app.device.DrawableIds;
import app.camera.preview.ViewDragUtils;
import ble.BleManager;
import com.raldevan.app.R;
import effects.BlurEffects;
import popup.Dismissible;
import app.prefs.AppPrefs;
import ui.rockerbar.RockerBarModel;

public final class ProgrammingButton extends FrameLayout implements Dismissible {
    /**
     * Icons for the popup buttons, assigned by position. A button at index 3 or higher would fall
     * back to programming1.
     */
    public static final int[] programmingIcons = {
        DrawableIds.programming1,
        DrawableIds.programming2,
        DrawableIds.programming3
    };

    /**
     * Saved steps, at most three, each with a non-empty "actions" array. buildPopup creates one
     * popup button per entry.
     */
    public final ArrayList<JSONObject> previewActions = new ArrayList<>();
    /**
     * Action definitions copied from props. They decide whether the button can be enabled, and
     * findStopCommand searches them.
     */
    public final JSONArray programmingActions = new JSONArray();
    /**
     * Set true when a sequence is scheduled and false on stop. onDetachedFromWindow uses it to
     * decide whether to send a stop command.
     */
    public boolean executing = false;
    /**
     * Every delayed command is posted here, so a single removeCallbacksAndMessages(null) call
     * cancels a whole run.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public String uuid = "";
    public boolean modalShown = false;
    public PopupWindow popupWindow;
    public LinearLayout popupLayout;

    public FrameLayout modalLayout;
    public ImageView modalImage;
    public View modalMask;
    public LinearLayout modalStopContainer;
    public TextView modalText;
    // Bumped on every show/hide so pending modal work can tell it is stale
    public int modalGeneration = 0;

    public ProgrammingButton(Context context, JSONObject props) {
        super(context);
        setClipChildren(false);
        setClipToPadding(false);

        // With null props, uuid stays empty and no actions are loaded, so the button ends up
        // disabled.
        if (props != null) {
            uuid = props.optString("uuid", "");
            try {
                // The top-level list takes precedence. metadata.programmingActionList is read only
                // when the top-level list is missing or empty. Entries that are not objects are
                // skipped.
                JSONArray pal = props.optJSONArray("programmingActionList");
                boolean loaded = false;
                if (pal != null && pal.length() > 0) {
                    for (int i = 0; i < pal.length(); i++) {
                        JSONObject a = pal.optJSONObject(i);
                        if (a != null) programmingActions.put(a);
                    }
                    loaded = true;
                }
                if (!loaded) {
                    JSONObject meta = props.optJSONObject("metadata");
                    if (meta != null) {
                        JSONArray mpa = meta.optJSONArray("programmingActionList");
                        if (mpa != null && mpa.length() > 0) {
                            for (int i = 0; i < mpa.length(); i++) {
                                JSONObject a = mpa.optJSONObject(i);
                                if (a != null) programmingActions.put(a);
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        // The button is a 40dp square; at a density of 2.0 that is 80px on each side.
        int sz = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getContext().getResources().getDisplayMetrics());
        setLayoutParams(new LayoutParams(sz, sz));

        final ImageView iv = new ImageView(getContext());
        try {
            // The disabled icon is set first so the view has an image even if the later icon
            // switch fails.
            iv.setImageResource(DrawableIds.program_disabled);
        } catch (Exception e) {
        }
        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        iv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        addView(iv);
        boolean isProg = programmingActions.length() > 0;
        boolean enabled = false;
        if (isProg) {
            previewActions.clear();
            if (uuid != null && !uuid.isEmpty()) {
                AppPrefs prefs = AppPrefs.getInstance(getContext());
                // Saved steps are stored per button under the key "programming_data_" followed by
                // the uuid. A missing key yields null, which leaves previewActions empty.
                String json = ((SharedPreferences) prefs.preferences).getString("programming_data_".concat(uuid), null);
                try {
                    if (json != null && !json.isEmpty()) {
                        JSONArray arr = new JSONArray(json);
                        // Only stored indices 0–2 are examined, and steps with no actions are
                        // dropped. For example, stored [A(empty), B, C, D] gives [B, C].
                        for (int si = 0; si < arr.length() && si < 3; si++) {
                            JSONObject step = arr.getJSONObject(si);
                            JSONArray acts = step.optJSONArray("actions");
                            if (acts != null && acts.length() > 0) {
                                previewActions.add(step);
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
        // The button is enabled only when both action definitions and at least one saved step
        // exist.
        enabled = isProg && !previewActions.isEmpty();
        try {
            iv.setImageResource(enabled ? DrawableIds.program : DrawableIds.program_disabled);
        } catch (Exception e) {
        }
        iv.setEnabled(enabled);
        iv.setOnClickListener(new PopupShowListener(this, enabled));

        // The popup exists only for an enabled button. Otherwise popupWindow stays null, which is
        // why the code checks it for null before use.
        if (enabled) {
            buildPopup();
        }
    }

    /**
     * Clears executing and the queued commands before sending the stop command, so no earlier
     * command can fire after it. The overlay is hidden last.
     */
    public static void onStopClicked(ProgrammingButton button) {
        button.executing = false;
        button.handler.removeCallbacksAndMessages(null);
        String stopCmd = button.findStopCommand();
        if (stopCmd != null && !stopCmd.isEmpty()) {
            button.sendCommand(stopCmd);
        }
        button.setModalVisible(false);
    }

    /**
     * Returns without any change when the step has no actions or when BLE is not connected, so the
     * overlay never appears in those cases.
     */
    public static void onActionClicked(ProgrammingButton button, JSONObject action) {
        JSONArray actions = action.optJSONArray("actions");
        if (actions == null || actions.length() == 0) return;

        BleManager ble = BleManager.getInstance(button.getContext());
        if (ble == null || !ble.isConnected()) return;
        // The popup is closed before the overlay goes over the screen.
        if (button.popupWindow != null && button.popupWindow.isShowing()) button.popupWindow.dismiss();

        button.executing = true;
        button.setModalVisible(true);
        Handler handler = button.handler;
        // Cancels anything left from a previous run before the new sequence is scheduled.
        handler.removeCallbacksAndMessages(null);

        // Commands run one after another, each held for its duration (0.1–5 s)
        long delay = 0;
        boolean hasCommand = false;
        // Example with durations 1.0, 7.0 and missing: commands are posted at 0, 1000 and 6000 ms
        // (7.0 is clamped to 5), and the final step is posted at 8500 ms. Entries with a blank cmd
        // are skipped and add no time.
        for (int i = 0; i < actions.length(); i++) {
            JSONObject a = actions.optJSONObject(i);
            if (a == null) continue;
            String hex = a.optString("cmd", "");
            if (hex == null || hex.trim().isEmpty()) continue;
            hasCommand = true;
            double durSec = a.optDouble("duration", 2.5);
            durSec = Math.max(0.1, Math.min(5.0, durSec));
            final String cmd = hex.trim();
            handler.postDelayed(new DelayedActionRunnable(button, cmd, 0), delay);
            // The cast truncates, so 0.1234 s becomes 123 ms.
            delay += (long) (durSec * 1000);
        }

        // A step with no usable command takes the overlay straight back down.
        if (!hasCommand) {
            button.stopProgramming();
            return;
        }

        // After the last command's duration, the stop command is sent through
        // DelayedActionRunnable mode 1. When there is no stop command, Action(13, button) is
        // posted at the same delay instead.
        String stopCmd = button.findStopCommand();
        if (stopCmd != null && !stopCmd.isEmpty()) {
            handler.postDelayed(new DelayedActionRunnable(button, stopCmd, 1), delay);
        } else {
            final long finalStopDelay = delay;
            handler.postDelayed(new Action(13, button), finalStopDelay);
        }
    }

    /**
     * Does nothing when the context is not an Activity, because the overlay is attached to that
     * Activity's decor view.
     */
    private void setModalVisible(boolean visible) {
        final Activity activity = getContext() instanceof Activity ? (Activity) getContext() : null;
        if (activity == null) return;
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();

        // The hide path removes the overlay and resets its image and mask. It also bumps the
        // generation so that posted show work for an older show is ignored.
        if (!visible) {
            modalShown = false;
            modalGeneration++;
            ViewDragUtils.removeFromParent(modalLayout);
            clearModalViews();
            return;
        }

        modalShown = true;

        // The overlay views are built once and reused on every later show.
        if (modalLayout == null) {
            final Context context = getContext();
            final float d = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());

            modalLayout = new FrameLayout(context);
            // The outer layout is not clickable, but the mask below is clickable and focusable, so
            // it consumes touches meant for the screen underneath while a sequence runs.
            modalLayout.setClickable(false);
            modalLayout.setClipChildren(false);
            modalLayout.setClipToPadding(false);

            modalImage = new ImageView(context);
            modalImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The image starts hidden, and clearModalImage returns it to that state.
            modalImage.setVisibility(GONE);
            modalImage.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
            modalLayout.addView(modalImage, new FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

            modalMask = new View(context);
            modalMask.setBackgroundColor(0x66000000);
            modalMask.setClickable(true);
            modalMask.setFocusable(true);
            modalLayout.addView(modalMask, new FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

            modalStopContainer = new LinearLayout(context);
            modalStopContainer.setOrientation(LinearLayout.VERTICAL);
            modalStopContainer.setGravity(Gravity.CENTER_HORIZONTAL);
            modalStopContainer.setClickable(true);
            modalStopContainer.setClipChildren(false);
            modalStopContainer.setClipToPadding(false);

            ImageView stopImg = new ImageView(context);
            try {
                stopImg.setImageResource(DrawableIds.btnstop1);
            } catch (Exception e) {
            }
            stopImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
            final int stopIconSize = (int) (96 * d);
            stopImg.setLayoutParams(new LinearLayout.LayoutParams(stopIconSize, stopIconSize));
            // A click on the stop icon goes to PopupDismissListener mode 0.
            stopImg.setOnClickListener(new PopupDismissListener(this, 0));
            modalStopContainer.addView(stopImg);

            modalText = new TextView(context);
            modalText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
            modalText.setTextColor(Color.WHITE);
            modalText.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams textLp = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            textLp.topMargin = (int) (10 * d);
            modalText.setLayoutParams(textLp);
            modalStopContainer.addView(modalText);

            FrameLayout.LayoutParams containerLp = new FrameLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER);
            modalLayout.addView(modalStopContainer, containerLp);
        }

        if (modalText != null) {
            // The text is set again on every show, not only when the views are built.
            modalText.setText(com.bumptech.glide.d_2.E(getContext()).getString(R.string.execution_instructions));
        }

        // If the overlay is already attached, a repeat show returns before a new generation is
        // taken, so overlays never stack.
        if (modalLayout.getParent() != null) return;

        // The captured generation travels with the posted work so it can check whether it is still
        // current.
        final int myGeneration = ++modalGeneration;

        // On API 26 and higher, a screen-sized ARGB_8888 bitmap is allocated and handed to
        // MultiTaskRunnable on the decor view. At 1080x2400 that bitmap is about 10.4 MB. Older
        // versions, or zero screen sizes, attach the overlay without an image.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final Window window = activity.getWindow();
            final int width = activity.getResources().getDisplayMetrics().widthPixels;
            final int height = activity.getResources().getDisplayMetrics().heightPixels;
            if (width <= 0 || height <= 0) {
                clearModalImage();
                attachModal(decorView);
                return;
            }
            final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            window.getDecorView().post(new MultiTaskRunnable(this, myGeneration, bitmap, window, activity, decorView, 1));
        } else {
            clearModalImage();
            attachModal(decorView);
        }
    }

    @Override
    public final void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * The parent check makes repeat calls harmless. The overlay fills the whole decor view.
     */
    public final void attachModal(ViewGroup decorView) {
        if (modalLayout == null || modalLayout.getParent() != null) return;
        decorView.addView(modalLayout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Lays out one row of framed buttons: 32dp outer, 27dp inner and a 20dp icon, with an 8dp
     * right margin. For example, three steps at density 2.0 give a row 3×(64+16)=240px wide.
     */
    public final void buildPopup() {
        final float d = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        final Context ctx = getContext();
        popupLayout = new LinearLayout(ctx);
        popupLayout.setOrientation(LinearLayout.HORIZONTAL);
        popupLayout.setGravity(Gravity.CENTER_VERTICAL);
        popupLayout.setBackgroundColor(Color.TRANSPARENT);
        for (int i = 0; i < previewActions.size(); i++) {
            final JSONObject action = previewActions.get(i);

            final int outerSize = (int) (32 * d);
            final int innerSize = (int) (27 * d);
            final int iconSize = (int) (20 * d);

            final FrameLayout btnLayout = new FrameLayout(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(outerSize, outerSize);
            lp.rightMargin = (int) (8 * d);
            btnLayout.setLayoutParams(lp);

            final android.graphics.drawable.GradientDrawable outerBg = new android.graphics.drawable.GradientDrawable();
            outerBg.setShape(android.graphics.drawable.GradientDrawable.RECTANGLE);
            outerBg.setCornerRadius(2 * d);
            outerBg.setColor(Color.TRANSPARENT);
            outerBg.setStroke(Math.max(1, (int) (1 * d)), 0x4DFFFFFF);
            btnLayout.setBackground(outerBg);

            final FrameLayout innerLayout = new FrameLayout(getContext());
            android.graphics.drawable.GradientDrawable innerBg = app.util.InlineHelpers.shapeDrawable(android.graphics.Color.TRANSPARENT);
            innerBg.setCornerRadius(1.5f * d);
            innerBg.setColor(0x26000000);
            innerLayout.setBackground(innerBg);
            FrameLayout.LayoutParams ilp = new FrameLayout.LayoutParams(innerSize, innerSize, Gravity.CENTER);
            innerLayout.setLayoutParams(ilp);
            btnLayout.addView(innerLayout);

            final ImageView iv = new ImageView(getContext());
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            iv.setLayoutParams(new FrameLayout.LayoutParams(iconSize, iconSize, Gravity.CENTER));
            innerLayout.addView(iv);

            int resId = i < programmingIcons.length ? programmingIcons[i] : DrawableIds.programming1;
            iv.setImageResource(resId);

            // Each button carries its own saved step to ActionClickListener3 in mode 4.
            btnLayout.setOnClickListener(new ActionClickListener3(this, 4, action));

            popupLayout.addView(btnLayout);
        }

        // The popup is created non-focusable and not dismissed by outside touches, and it has no
        // background of its own.
        popupWindow = new PopupWindow(popupLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(null);

        popupLayout.setOnClickListener(new PopupDismissListener(this, 1));

        // DismissListener mode 2 is notified whenever the popup closes, whatever closed it.
        popupWindow.setOnDismissListener(new DismissListener(this, 2));
    }

    /**
     * Returns the image and mask to their first-show state: no drawable, hidden, with a 40% black
     * mask at full alpha. The render effect is cleared only on API 31 and higher.
     */
    public final void clearModalImage() {
        if (modalImage != null) {
            modalImage.setImageDrawable(null);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                BlurEffects.clearRenderEffect(modalImage);
            }
            modalImage.setVisibility(GONE);
        }
        if (modalMask != null) {
            modalMask.setBackgroundColor(0x66000000);
            modalMask.setAlpha(1f);
        }
    }

    /**
     * Cancels the run like onStopClicked does, but sends no stop command to the device.
     */
    public final void stopProgramming() {
        executing = false;
        handler.removeCallbacksAndMessages(null);
        setModalVisible(false);
    }

    public final void clearModalViews() {
        clearModalImage();
    }

    /**
     * The first choice is an action whose zh, en or ru name is the word for stop; the en and ru
     * names are compared ignoring case. Such an action also needs a non-empty cmd.
     */
    public final String findStopCommand() {
        try {
            for (int i = 0; i < programmingActions.length(); i++) {
                JSONObject a = programmingActions.optJSONObject(i);
                if (a == null) continue;
                String cmd = a.optString("cmd", "");
                if (cmd == null || cmd.isEmpty()) continue;
                JSONObject names = a.optJSONObject("names");
                if (names != null) {
                    String zh = names.optString("zh", "");
                    String en = names.optString("en", "");
                    String ru = names.optString("ru", "");
                    if ("停止".equals(zh) || "stop".equalsIgnoreCase(en) || "остановить".equalsIgnoreCase(ru)) {
                        return cmd;
                    }
                }
            }
            // No action is named "stop": fall back to the device's configured stop command
            JSONObject speedConfig = RockerBarModel.speedConfig;
            if (speedConfig != null) {
                JSONObject cmds = speedConfig.optJSONObject("cmds");
                if (cmds != null) {
                    String stop = cmds.optString("stop", "");
                    if (!stop.isEmpty()) return stop;
                }

                // The last fallback is combinedCommand.cmds["00"]. The method returns null when
                // nothing matches, when speedConfig is null, or when an exception is thrown.
                JSONObject combined = speedConfig.optJSONObject("combinedCommand");
                if (combined != null) {
                    JSONObject ccmds = combined.optJSONObject("cmds");
                    if (ccmds != null) {
                        String s = ccmds.optString("00", "");
                        if (!s.isEmpty()) return s;
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Silently does nothing for an empty command or a disconnected device. Errors from sendHex are
     * swallowed.
     */
    public final void sendCommand(String cmd) {
        if (cmd == null || cmd.isEmpty()) return;
        BleManager ble = BleManager.getInstance(getContext());
        if (ble == null || !ble.isConnected()) return;
        try {
            ble.sendHex(cmd, false, false);
        } catch (Exception ignored) {
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        // A running sequence sends its stop command before the view goes away, so the device is
        // not left running a command.
        if (executing) onStopClicked(this);
        modalShown = false;
        // The overlay is removed whether or not a run was active, and the generation bump voids
        // any show work still pending.
        modalGeneration++;
        ViewDragUtils.removeFromParent(modalLayout);
        clearModalViews();
        super.onDetachedFromWindow();
    }
}
