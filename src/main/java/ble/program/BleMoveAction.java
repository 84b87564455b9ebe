/*
 * Lists the nine rocker movements. Each constant carries a numeric code, drawable and string
 * resource ids, and an ARGB colour for its button, card, and program blocks. fromCode turns a
 * combined rocker value into a constant, and STOP is the fallback for any value it does not
 * recognise.
 */
package ble.program;

import app.core.AppUtils;
import app.device.DrawableIds;

import com.raldevan.app.R;

/**
 * 运动方向；{@link #STOP} 表示停止。
 */
public enum BleMoveAction {
    /**
     * Constructor order: code, action icon, card icon, label string, colour, block, end block,
     * vcard layout.
     */
    FORWARD(2, DrawableIds.ble_action_forward, DrawableIds.ble_card_icon_forward, R.string.ble_action_forward,
            0xFF4A90E2, DrawableIds.ble_block_forward, DrawableIds.ble_block_forward_end,
            DrawableIds.ble_vcard_forward),
    BACKWARD(3, DrawableIds.ble_action_backward, DrawableIds.ble_card_icon_backward, R.string.ble_action_backward,
            0xFFFF6B6B, DrawableIds.ble_block_backward, DrawableIds.ble_block_backward_end,
            DrawableIds.ble_vcard_backward),
    /**
     * LEFT and RIGHT share the colour 0xFFFC8F28; the other constants each have their own.
     */
    LEFT(4, DrawableIds.ble_action_left, DrawableIds.ble_card_icon_left, R.string.ble_action_left, 0xFFFC8F28,
            DrawableIds.ble_block_left, DrawableIds.ble_block_left_end, DrawableIds.ble_vcard_left),
    RIGHT(5, DrawableIds.ble_action_right, DrawableIds.ble_card_icon_right, R.string.ble_action_right, 0xFFFC8F28,
            DrawableIds.ble_block_right, DrawableIds.ble_block_right_end, DrawableIds.ble_vcard_right),
    FORWARD_LEFT(6, DrawableIds.ble_action_forward_left, DrawableIds.ble_card_icon_forward_left,
            R.string.ble_action_forward_left, 0xFF50C8B4, DrawableIds.ble_block_forward_left,
            DrawableIds.ble_block_forward_left_end, DrawableIds.ble_vcard_forward_left),
    FORWARD_RIGHT(7, DrawableIds.ble_action_forward_right, DrawableIds.ble_card_icon_forward_right,
            R.string.ble_action_forward_right, 0xFF5AB4E6, DrawableIds.ble_block_forward_right,
            DrawableIds.ble_block_forward_right_end, DrawableIds.ble_vcard_forward_right),
    BACKWARD_LEFT(8, DrawableIds.ble_action_backward_left, DrawableIds.ble_card_icon_backward_left,
            R.string.ble_action_backward_left, 0xFFA064DC, DrawableIds.ble_block_backward_left,
            DrawableIds.ble_block_backward_left_end, DrawableIds.ble_vcard_backward_left),
    BACKWARD_RIGHT(9, DrawableIds.ble_action_backward_right, DrawableIds.ble_card_icon_backward_right,
            R.string.ble_action_backward_right, 0xFFB45AD2, DrawableIds.ble_block_backward_right,
            DrawableIds.ble_block_backward_right_end, DrawableIds.ble_vcard_backward_right),
    /**
     * STOP carries code 1, and the eight movements use 2 through 9.
     */
    STOP(1, DrawableIds.ble_action_stop, DrawableIds.ble_card_icon_stop, R.string.ble_action_stop, 0xFFEF4460,
            DrawableIds.ble_block_stop, DrawableIds.ble_block_stop_end, DrawableIds.ble_vcard_stop);

    /**
     * A value held per constant; neither fromCode nor isDirectional reads it.
     */
    public final int code;
    public final int iconRes;
    public final int buttonRes;
    public final int labelRes;
    /**
     * ARGB colour with full alpha (top byte FF).
     */
    public final int color;
    public final int blockRes;
    public final int endBlockRes;
    /**
     * Filled from a DrawableIds entry like the other resource fields, despite the layout-style
     * name.
     */
    public final int cardLayoutRes;

    BleMoveAction(int code, int iconRes, int buttonRes, int labelRes, int color,
                  int blockRes, int endBlockRes, int cardLayoutRes) {
        this.code = code;
        this.iconRes = iconRes;
        this.buttonRes = buttonRes;
        this.labelRes = labelRes;
        this.color = color;
        this.blockRes = blockRes;
        this.endBlockRes = endBlockRes;
        this.cardLayoutRes = cardLayoutRes;
    }

    /**
     * Matches on the normalised value rather than on the code field: normalised 1 through 8 give
     * FORWARD through BACKWARD_RIGHT in declaration order, and anything else, including
     * out-of-range input, gives STOP.
     */
    public static BleMoveAction fromCode(int code) {
        switch (AppUtils.normalize(code)) {
            case 1: return FORWARD;
            case 2: return BACKWARD;
            case 3: return LEFT;
            case 4: return RIGHT;
            case 5: return FORWARD_LEFT;
            case 6: return FORWARD_RIGHT;
            case 7: return BACKWARD_LEFT;
            case 8: return BACKWARD_RIGHT;
            default: return STOP;
        }
    }

    /**
     * True for FORWARD, BACKWARD and the four diagonals; false for the pure turns LEFT and RIGHT
     * and for STOP.
     */
    public final boolean isDirectional() {
        return this != LEFT && this != RIGHT && this != STOP;
    }
}
