package com.raldevan.app.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.d_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Block programming: Run with only the start block says the program is empty; Save says saved;
 * the page speaks the app's language, and Record asks to record moves.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothProgrammableActivityTest {

    @Test
    public void runningAnEmptyProgramSaysItHasNoActionsAndSavingSaysSaved() {
        d_2.A(RuntimeEnvironment.getApplication(), "en");
        BluetoothProgrammableActivity a = Robolectric.buildActivity(BluetoothProgrammableActivity.class).setup().get();

        a.runButton.performClick();
        assertEquals("The program has no actions yet", toast(a));

        ((ViewGroup) a.statusText.getParent()).getChildAt(3).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ViewGroup box = (ViewGroup) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        ((EditText) box.getChildAt(0)).setText("Lap");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Program saved", toast(a));
    }

    @Test
    public void recordAsksToRecordMovesInTheAppsLanguage() {
        d_2.A(RuntimeEnvironment.getApplication(), "zh");
        BluetoothProgrammableActivity a = Robolectric.buildActivity(BluetoothProgrammableActivity.class).setup().get();

        ((ViewGroup) a.statusText.getParent()).getChildAt(2).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("录制动作", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("录制", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    private static String toast(BluetoothProgrammableActivity a) {
        ViewGroup content = a.findViewById(android.R.id.content);
        return ((TextView) content.findViewWithTag("raldevan_center_toast")).getText().toString();
    }
}
