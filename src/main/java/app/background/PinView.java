/*
 * Builds a scrollable screen for entering a passcode of up to four arrow directions and keeps it
 * in step with AppPrefs. The constructor restores any saved sequence for the key, then lays out a
 * left panel with labels and a row of dots, one per entered direction, and a right panel with a
 * plus-shaped arrow pad and clear and confirm buttons. Arrow and dot taps go to
 * DispatchClickListener and ActionClickListener, while the buttons go to PinButtonListener. That
 * listener sends toPasscode through BleManager and saves or deletes the stored sequence. After the
 * sequence or selected changes, refreshDots rebuilds the dots and updateEnabled turns the buttons
 * on only at four entries.
 */
package app.background;

import app.ui.handlers.ActionClickListener;
import app.ui.handlers.DispatchClickListener;
import app.device.DrawableIds;

import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.prefs.AppPrefs;

import com.raldevan.app.ui.setting.SettingActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public final class PinView extends ScrollView {
    /**
     * Suffix of the preference name "child_lock_password_" + key. It is never null, and an empty
     * key turns off all loading and saving.
     */
    public final String key;
    /**
     * Entered directions in order. Restoring stops at four, and toPasscode reads exactly the first
     * four.
     */
    public final ArrayList<Direction> sequence = new ArrayList<>();
    /**
     * Index of the dot drawn as selected, or -1 for none. The buttons reset it to -1.
     */
    public int selected = -1;
    /**
     * Rebuilt from scratch by refreshDots, so it holds exactly one child per sequence entry.
     */
    public final LinearLayout dotRow;
    /**
     * The button texts are kept so that updateEnabled can fade them and reach their clickable
     * parent containers.
     */
    public final TextView confirmText;
    public final TextView clearText;

    public PinView(SettingActivity activity, String key) {
        super(activity);
        this.key = key != null ? key : "";
        setFillViewport(true);
        setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        LinearLayout layoutView = new LinearLayout(activity);
        layoutView.setOrientation(LinearLayout.HORIZONTAL);
        layoutView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        addView(layoutView);

        // The preference name is only built when the key is non-empty, and a parse error is
        // treated the same as nothing saved.
        sequence.clear();
        if (!this.key.isEmpty()) {
            AppPrefs prefs = AppPrefs.getInstance(getContext());
            JSONArray passcode;
            if (!this.key.isEmpty()) {
                try {
                    String stored = ((SharedPreferences) prefs.preferences)
                            .getString("child_lock_password_".concat(this.key), null);
                    if (stored != null && !stored.isEmpty()) {
                        passcode = new JSONArray(stored);
                    } else {
                        passcode = null;
                    }
                } catch (JSONException e) {
                    passcode = null;
                }
            } else {
                passcode = null;
            }
            if (passcode != null) {
                try {
                    // Codes that match no Direction are skipped, including non-numbers, which
                    // optInt turns into -1. For example, [5,9,8,4,7,7] restores UP, DOWN, LEFT,
                    // RIGHT and stops before the final 7.
                    for (int i = 0; i < passcode.length(); i++) {
                        if (sequence.size() >= 4) break;
                        int code = passcode.optInt(i, -1);
                        Direction found = null;
                        for (Direction dir : Direction.values()) {
                            if (dir.code == code) {
                                found = dir;
                                break;
                            }
                        }
                        if (found != null) {
                            sequence.add(found);
                        }
                    }
                } catch (Exception e) {
                }
            }
        }

        float density = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0f, getResources().getDisplayMetrics());

        // The left panel has a fixed 304dp width, and the right panel takes the rest through its
        // weight of 1.
        FrameLayout leftPanel = new FrameLayout(getContext());
        layoutView.addView(leftPanel, new LinearLayout.LayoutParams(
                (int) (density * 304.0f),
                LinearLayout.LayoutParams.WRAP_CONTENT));

        // A 1dp-wide, 203dp-tall line in the left panel, placed 54dp down by a fixed gravity
        // value.
        View divider = new View(getContext());
        FrameLayout.LayoutParams dividerParams = new FrameLayout.LayoutParams(
                (int) (1.0f * density),
                (int) (density * 203.0f));
        dividerParams.gravity = 8388613;
        dividerParams.topMargin = (int) (54.0f * density);
        divider.setLayoutParams(dividerParams);
        divider.setBackgroundColor(1040187391);
        leftPanel.addView(divider);

        LinearLayout infoLayout = new LinearLayout(getContext());
        infoLayout.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams infoParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        int padDp20 = (int) (20.0f * density);
        infoLayout.setPadding(padDp20, padDp20, padDp20, 0);
        leftPanel.addView(infoLayout, infoParams);

        TextView title = createLabel(getContext().getString(2131886495));
        infoLayout.addView(title);

        dotRow = new LinearLayout(getContext());
        dotRow.setOrientation(LinearLayout.HORIZONTAL);
        dotRow.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams dotRowParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        dotRowParams.topMargin = (int) (13.0f * density);
        // 12dp. It is used both as the dot row's bottom margin and as the bar length for the
        // button borders.
        int cornerLength = (int) (12.0f * density);
        dotRowParams.bottomMargin = cornerLength;
        dotRow.setLayoutParams(dotRowParams);
        infoLayout.addView(dotRow);
        // Needs dotRow assigned just above. Called this early, it draws the restored sequence
        // before any taps.
        refreshDots();

        TextView hint = createLabel(getContext().getString(2131886493));
        hint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
        LinearLayout.LayoutParams hintParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        hintParams.topMargin = (int) (14.0f * density);
        hint.setLayoutParams(hintParams);
        infoLayout.addView(hint);

        TextView desc = new TextView(getContext());
        desc.setText(getContext().getString(2131886492));
        desc.setTextColor(-1);
        desc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
        desc.setLineSpacing((int) (density * 4.0f), 1.0f);
        LinearLayout.LayoutParams descParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        descParams.topMargin = (int) (10.0f * density);
        desc.setLayoutParams(descParams);
        infoLayout.addView(desc);

        LinearLayout rightPanel = new LinearLayout(getContext());
        rightPanel.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1.0f);
        rightPanel.setPadding(padDp20, padDp20, padDp20, 0);
        layoutView.addView(rightPanel, rightParams);

        TextView sequenceLabel = createLabel(getContext().getString(2131886496));
        rightPanel.addView(sequenceLabel);

        FrameLayout arrowContainer = new FrameLayout(getContext());
        LinearLayout.LayoutParams arrowContainerParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        arrowContainerParams.topMargin = (int) (26.0f * density);
        arrowContainerParams.bottomMargin = (int) (22.0f * density);
        arrowContainerParams.gravity = Gravity.CENTER_HORIZONTAL;
        arrowContainer.setLayoutParams(arrowContainerParams);

        // The pad is a 132dp square split into a 3 by 3 grid of 44dp cells. gridSpace is half the
        // leftover space, floored at 0. At density 2: area 264, button 88, gridSpace 0, midPos 88,
        // endPos 176. The spare pixels from rounding are split on both sides.
        int arrowAreaSize = (int) (132.0f * density);
        FrameLayout arrowGrid = new FrameLayout(getContext());
        FrameLayout.LayoutParams gridParams = new FrameLayout.LayoutParams(arrowAreaSize, arrowAreaSize);
        gridParams.gravity = Gravity.CENTER_HORIZONTAL;
        arrowGrid.setLayoutParams(gridParams);
        arrowContainer.addView(arrowGrid);

        int arrowBtnSize = (int) (44.0f * density);
        int gridSpace = Math.max(0, (arrowAreaSize - (arrowBtnSize * 3)) / 2);
        int midPos = arrowBtnSize + gridSpace;
        int endPos = gridSpace + (arrowBtnSize * 2);

        // The four buttons sit on the middle column and middle row, forming a plus shape with the
        // centre cell empty: UP at the top, DOWN at the bottom, LEFT at the left, RIGHT at the
        // right.
        addArrow(arrowGrid, Direction.UP, arrowBtnSize, arrowBtnSize, midPos, gridSpace, density);
        addArrow(arrowGrid, Direction.DOWN, arrowBtnSize, arrowBtnSize, midPos, endPos, density);
        addArrow(arrowGrid, Direction.LEFT, arrowBtnSize, arrowBtnSize, gridSpace, midPos, density);
        addArrow(arrowGrid, Direction.RIGHT, arrowBtnSize, arrowBtnSize, endPos, midPos, density);

        rightPanel.addView(arrowContainer);

        int btnWidth = (int) (116.0f * density);
        int btnHeight = (int) (36.0f * density);

        LinearLayout buttonRow = new LinearLayout(getContext());
        buttonRow.setOrientation(LinearLayout.HORIZONTAL);
        buttonRow.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams buttonRowParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonRowParams.gravity = Gravity.CENTER_HORIZONTAL;
        buttonRow.setLayoutParams(buttonRowParams);

        FrameLayout clearBtnContainer = new FrameLayout(getContext());
        clearBtnContainer.setLayoutParams(new LinearLayout.LayoutParams(btnWidth, btnHeight));
        clearBtnContainer.setClickable(true);
        // Action 0 makes this the clear button in PinButtonListener.
        clearBtnContainer.setOnClickListener(new PinButtonListener(this, 0));
        buttonRow.addView(clearBtnContainer);

        clearText = new TextView(getContext());
        clearText.setGravity(Gravity.CENTER);
        clearText.setText(getContext().getString(2131886497));
        clearText.setTextColor(-1);
        clearText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
        // The text passes clicks to its FrameLayout parent, which holds the listener and is what
        // updateEnabled turns on and off.
        clearText.setClickable(false);
        clearBtnContainer.addView(clearText, new FrameLayout.LayoutParams(-1, -1));
        styleButton(clearText, false);
        // The border bars are 2dp thick and 12dp long.
        int btnGap = (int) (2.0f * density);
        addBorders(clearBtnContainer, btnGap, cornerLength);

        View spacer = new View(getContext());
        // A spacer as wide as one arrow button separates clear from confirm.
        buttonRow.addView(spacer, new LinearLayout.LayoutParams(arrowBtnSize, 1));

        FrameLayout confirmBtnContainer = new FrameLayout(getContext());
        confirmBtnContainer.setLayoutParams(new LinearLayout.LayoutParams(btnWidth, btnHeight));
        confirmBtnContainer.setClickable(true);
        // Any non-zero action, here 1, takes PinButtonListener's confirm path.
        confirmBtnContainer.setOnClickListener(new PinButtonListener(this, 1));
        buttonRow.addView(confirmBtnContainer);

        confirmText = new TextView(getContext());
        confirmText.setGravity(Gravity.CENTER);
        confirmText.setText(getContext().getString(2131886494));
        confirmText.setTextColor(-13421773);
        confirmText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
        confirmText.setClickable(false);
        confirmBtnContainer.addView(confirmText, new FrameLayout.LayoutParams(-1, -1));
        styleButton(confirmText, true);
        addBorders(confirmBtnContainer, btnGap, cornerLength);

        rightPanel.addView(buttonRow);
        // Must come last because it reads clearText and confirmText, which are only assigned
        // above.
        updateEnabled();
    }

    /**
     * Adds one arrow button at pixel offset (x, y) inside the pad. It rounds only the corners
     * facing away from the pad centre, rotates a single up-arrow image to match dir, and wires the
     * tap to DispatchClickListener with dir.
     */
    public final void addArrow(FrameLayout container, Direction dir, int width, int height, int x, int y, float density) {
        FrameLayout btn = new FrameLayout(getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.leftMargin = x;
        params.topMargin = y;
        btn.setLayoutParams(params);

        GradientDrawable bg = new GradientDrawable();
        bg.setColor(872415231);
        bg.setStroke(Math.max(1, (int) (1.0f * density)), -1);
        float radius = (float) (density * 4.4d);
        // GradientDrawable takes radii as x,y pairs in this order: top-left, top-right,
        // bottom-right, bottom-left. UP rounds the top pair, DOWN the bottom pair, LEFT the left
        // pair and RIGHT the right pair.
        if (dir == Direction.UP) {
            bg.setCornerRadii(new float[]{radius, radius, radius, radius, 0, 0, 0, 0});
        } else if (dir == Direction.DOWN) {
            bg.setCornerRadii(new float[]{0, 0, 0, 0, radius, radius, radius, radius});
        } else if (dir == Direction.LEFT) {
            bg.setCornerRadii(new float[]{radius, radius, 0, 0, 0, 0, radius, radius});
        } else {
            bg.setCornerRadii(new float[]{0, 0, radius, radius, radius, radius, 0, 0});
        }
        btn.setBackground(bg);
        btn.setClickable(true);

        ImageView arrow = new ImageView(getContext());
        // Every arrow uses the same image, and only the rotation below tells the directions apart.
        arrow.setImageResource(DrawableIds.up);
        Drawable d = arrow.getDrawable();
        // mutate keeps the filtering change from reaching other users of this drawable. Filtering
        // is turned off for the bitmap.
        if (d instanceof BitmapDrawable) {
            ((BitmapDrawable) d.mutate()).setFilterBitmap(false);
        }
        arrow.setScaleType(ImageView.ScaleType.FIT_CENTER);
        int iconSize = (int) (18.0f * density);
        arrow.setLayoutParams(new FrameLayout.LayoutParams(iconSize, iconSize, Gravity.CENTER));

        // The rotation follows declaration order: UP (0) stays at 0°, DOWN (1) turns 180°, LEFT
        // (2) turns -90° and RIGHT (3) turns 90°.
        float angle = 0.0f;
        int ordinal = dir.ordinal();
        if (ordinal == 1) angle = 180.0f;
        else if (ordinal == 2) angle = -90.0f;
        else if (ordinal == 3) angle = 90.0f;
        arrow.setRotation(angle);

        btn.addView(arrow);
        btn.setOnClickListener(new DispatchClickListener(this, 8, dir));
        container.addView(btn);
    }

    /**
     * Adds eight bars in pairs. For each of four gravity values, one bar is length by thickness
     * and one is thickness by length, so each pair meets at the same anchor in the container.
     */
    public final void addBorders(FrameLayout container, int thickness, int length) {
        container.addView(createEdge(length, thickness, 8388659));
        container.addView(createEdge(thickness, length, 8388659));
        container.addView(createEdge(length, thickness, 8388661));
        container.addView(createEdge(thickness, length, 8388661));
        container.addView(createEdge(length, thickness, 8388691));
        container.addView(createEdge(thickness, length, 8388691));
        container.addView(createEdge(length, thickness, 8388693));
        container.addView(createEdge(thickness, length, 8388693));
    }

    /**
     * Returns a plain filled View of the given pixel size. Its gravity places it within a
     * FrameLayout parent.
     */
    public final View createEdge(int width, int height, int gravity) {
        View edge = new View(getContext());
        edge.setBackgroundColor(-1);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.gravity = gravity;
        edge.setLayoutParams(params);
        return edge;
    }

    /**
     * Clears dotRow and adds one dot per sequence entry, so it is safe to call after any change to
     * sequence or selected. At density 2, each dot is round(105.6)=106 px square with a
     * round(24.32)=24 px gap.
     */
    public final void refreshDots() {
        dotRow.removeAllViews();
        float density = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0f, getResources().getDisplayMetrics());
        int dotSize = Math.round(52.8f * density);
        int dotMargin = Math.round(12.16f * density);
        int totalSize = sequence.size();

        for (int i = 0; i < totalSize; i++) {
            Direction dir = sequence.get(i);
            // The selected dot gets a transparent fill with a 1dp outline, and the others get a
            // solid fill. If selected is -1 or out of range, no dot is outlined.
            boolean isSelected = (selected == i);

            FrameLayout dot = new FrameLayout(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dotSize, dotSize);
            // Only dots before the last get a right margin, so the row has no trailing gap.
            if (i < totalSize - 1) {
                params.rightMargin = dotMargin;
            }
            dot.setLayoutParams(params);

            GradientDrawable bg = new GradientDrawable();
            bg.setCornerRadius((int) (6.0f * density));
            if (isSelected) {
                bg.setColor(0);
                bg.setStroke(Math.max(1, (int) (1.0f * density)), -1);
            } else {
                bg.setColor(1308622847);
            }
            dot.setBackground(bg);
            dot.setClickable(true);
            // The listener gets this view and the dot's index i.
            dot.setOnClickListener(new ActionClickListener(this, i, 5));

            ImageView icon = new ImageView(getContext());
            icon.setImageResource(DrawableIds.up);
            icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            int iconSize = (int) (20.0f * density);
            icon.setLayoutParams(new FrameLayout.LayoutParams(iconSize, iconSize, Gravity.CENTER));

            // Uses the same ordinal-to-angle mapping as addArrow, so each dot points the same way
            // as the button that made it.
            float angle = 0.0f;
            int ordinal = dir.ordinal();
            if (ordinal == 1) angle = 180.0f;
            else if (ordinal == 2) angle = -90.0f;
            else if (ordinal == 3) angle = 90.0f;
            icon.setRotation(angle);

            dot.addView(icon);
            dotRow.addView(dot);
        }
    }

    public final TextView createLabel(String text) {
        TextView label = new TextView(getContext());
        app.util.InlineHelpers.setStyledText(label, text, -1, 2, 15.0f);
        return label;
    }

    /**
     * Both styles share a 1dp stroke and differ only in fill. The stroke is at least 1 px even
     * where 1dp rounds down to 0.
     */
    public final void styleButton(TextView button, boolean isPrimary) {
        GradientDrawable bg = new GradientDrawable();
        if (isPrimary) {
            bg.setColor(-1795162113);
            bg.setStroke(Math.max(1, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0f, getResources().getDisplayMetrics())), -1);
        } else {
            bg.setColor(318767103);
            bg.setStroke(Math.max(1, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0f, getResources().getDisplayMetrics())), -1);
        }
        button.setBackground(bg);
    }

    /**
     * Packs the first four direction codes into bytes. The caller must make sure there are at
     * least four entries, or get throws. Entries after the fourth are ignored.
     */
    public final byte[] toPasscode() {
        byte[] res = new byte[4];
        for (int i = 0; i < 4; i++) {
            res[i] = (byte) (sequence.get(i).code & 255);
        }
        return res;
    }

    /**
     * Buttons work only when four or more directions are entered. Below that, the texts drop to
     * 40% opacity and their container views are disabled.
     */
    public final void updateEnabled() {
        boolean enabled = sequence.size() >= 4;
        float alpha = enabled ? 1.0f : 0.4f;
        clearText.setAlpha(alpha);
        confirmText.setAlpha(alpha);
        ViewParent p1 = clearText.getParent();
        if (p1 instanceof View) ((View) p1).setEnabled(enabled);
        ViewParent p2 = confirmText.getParent();
        if (p2 instanceof View) ((View) p2).setEnabled(enabled);
    }
}
