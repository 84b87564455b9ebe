package app.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import app.account.DialogUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The topics sheet of the publish screen: a custom topic joins the chosen ones, the suggestions stay. */
@RunWith(RobolectricTestRunner.class)
public class TopicChipsTest {

    @Test
    public void addingACustomTopicKeepsTheSuggestionsAndMarksTheChosenOnes() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ArrayList<String> tags = new ArrayList<>(List.of("Robots"));
        ChipGroup selected = new ChipGroup(activity);
        ChipGroup suggested = new ChipGroup(activity);
        suggested.addView(DialogUtil.createTagChip(activity, "#Daily life", false));
        suggested.addView(DialogUtil.createTagChip(activity, "#Robots", true));
        Runnable[] renderRef = new Runnable[1];
        TaskRunnable render = new TaskRunnable(selected, tags, activity, renderRef, suggested, 12);
        renderRef[0] = render;
        EditText input = new EditText(activity);
        input.setText("Racing");

        new TaskRunnable(input, tags, activity, render, suggested).run();

        assertEquals(List.of("Robots", "Racing"), tags);
        assertEquals(2, selected.getChildCount());
        assertEquals(2, suggested.getChildCount());
        assertFalse(((Chip) suggested.getChildAt(0)).isChecked());
        assertTrue(((Chip) suggested.getChildAt(1)).isChecked());
    }
}
