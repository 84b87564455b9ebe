/*
 * Handles the two buttons of a PinView. Action 0 clears a four-direction passcode, and any other
 * action confirms it. Both paths act only when the owner's sequence holds at least four entries.
 * Each sends a hex command built from toPasscode through BleManager when a connection is up, then
 * updates the saved passcode in AppPrefs under "child_lock_password_" plus the owner's key. Clear
 * removes the saved entry and empties the sequence. Confirm stores the direction codes as a JSON
 * array and keeps the sequence. Both end by resetting the selection and calling refreshDots, then
 * updateEnabled.
 */
package app.background;

import android.content.SharedPreferences;
import android.view.View;

import ble.BleManager;
import app.prefs.AppPrefs;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;

public final class PinButtonListener implements View.OnClickListener {
    /**
     * PinView registers 0 for its clear button and 1 for its confirm button. Any value other than
     * 0 takes the confirm path.
     */
    public final int action;
    public final PinView owner;

    public PinButtonListener(PinView owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                PinView pinView = this.owner;
                String str = pinView.key;
                ArrayList arrayList = pinView.sequence;
                // With fewer than four directions the click does nothing; updateEnabled also
                // disables the button in that state.
                if (arrayList.size() >= 4) {
                    BleManager bleManager = BleManager.getInstance(pinView.getContext());
                    try {
                        // When there is no manager or no connection, no command is sent, but the
                        // local clear and the preference removal still happen.
                        if (bleManager != null && bleManager.isConnected()) {
                            // The four bytes are the first four direction codes. For example, UP,
                            // DOWN, LEFT, RIGHT gives 5, 8, 4, 7, formatted as "05080407" at the
                            // end of the hex string.
                            byte[] bytePIN = pinView.toPasscode();
                            Locale locale = Locale.US;
                            Object[] objArr = new Object[4];
                            objArr[0] = Integer.valueOf(bytePIN[0] & 255);
                            objArr[1] = Integer.valueOf(bytePIN[1] & 255);
                            objArr[2] = Integer.valueOf(bytePIN[2] & 255);
                            objArr[3] = Integer.valueOf(bytePIN[3] & 255);
                            String hexStr = String.format(locale, "0b00080b050000%02x%02x%02x%02x", objArr);
                            bleManager.sendHex(hexStr, false, false);
                        }
                        // Clearing empties the whole sequence, so the dots vanish and both buttons
                        // become disabled on refresh.
                        arrayList.clear();
                        pinView.selected = -1;
                        // An empty key means there is no preference slot, so nothing is removed.
                        if (!str.isEmpty()) {
                            AppPrefs prefs = AppPrefs.getInstance(pinView.getContext());
                            if (!str.isEmpty()) {
                                ((SharedPreferences) prefs.preferences).edit()
                                        .remove("child_lock_password_".concat(str)).apply();
                            }
                        }
                        // The dots are rebuilt before updateEnabled so both reflect the new
                        // sequence size.
                        pinView.refreshDots();
                        pinView.updateEnabled();
                        return;
                    } catch (Exception e) {
                        return;
                    }
                }
                return;
            default:
                PinView pinView2 = this.owner;
                String str2 = pinView2.key;
                ArrayList arrayList2 = pinView2.sequence;
                if (arrayList2.size() >= 4) {
                    BleManager bleManager2 = BleManager.getInstance(pinView2.getContext());
                    try {
                        if (bleManager2 != null && bleManager2.isConnected()) {
                            byte[] bytePIN2 = pinView2.toPasscode();
                            Locale locale2 = Locale.US;
                            Object[] objArr2 = new Object[4];
                            objArr2[0] = Integer.valueOf(bytePIN2[0] & 255);
                            objArr2[1] = Integer.valueOf(bytePIN2[1] & 255);
                            objArr2[2] = Integer.valueOf(bytePIN2[2] & 255);
                            objArr2[3] = Integer.valueOf(bytePIN2[3] & 255);
                            // Same framing as the clear command except for the byte before the
                            // four passcode bytes.
                            String hexStr2 = String.format(locale2, "0b00080b050001%02x%02x%02x%02x", objArr2);
                            bleManager2.sendHex(hexStr2, false, false);
                        }
                        // Unlike clear, confirm keeps the sequence, so the entered dots stay on
                        // screen and the buttons stay enabled.
                        pinView2.selected = -1;
                        if (!str2.isEmpty()) {
                            // The saved form is a JSON array of codes. For example, UP, DOWN,
                            // LEFT, RIGHT is stored as "[5,8,4,7]", which PinView's constructor
                            // reads back. All entries are written, though PinView keeps at most
                            // four.
                            JSONArray array = new JSONArray();
                            Iterator iterator = arrayList2.iterator();
                            while (iterator.hasNext()) {
                                Direction direction = (Direction) iterator.next();
                                array.put(direction.code);
                            }
                            AppPrefs prefs2 = AppPrefs.getInstance(pinView2.getContext());
                            if (!str2.isEmpty()) {
                                ((SharedPreferences) prefs2.preferences).edit()
                                        .putString("child_lock_password_".concat(str2), array.toString()).apply();
                            }
                        }
                        pinView2.refreshDots();
                        pinView2.updateEnabled();
                        return;
                    } catch (Exception e2) {
                        return;
                    }
                }
                return;
        }
    }
}
