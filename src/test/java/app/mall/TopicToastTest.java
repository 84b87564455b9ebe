package app.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.raldevan.app.R;
import com.raldevan.app.ui.FeedbackSuccessActivity;

import app.account.DialogUtil;
import app.ui.ClickHandler2;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The publish screen's topic sheet tells why a typed topic is refused. */
@RunWith(RobolectricTestRunner.class)
public class TopicToastTest {

    @Test
    public void aRefusedTopicSaysWhetherItIsThereOrTheLimitIsReached() {
        FeedbackSuccessActivity activity = Robolectric.buildActivity(FeedbackSuccessActivity.class).setup().get();
        EditText input = new EditText(activity);
        ChipGroup group = new ChipGroup(activity);
        ArrayList<String> tags = new ArrayList<>(Arrays.asList("Toys"));
        TaskRunnable render = new TaskRunnable(group, tags, activity, new Runnable[1], group, 12);

        input.setText("#toys");
        new TaskRunnable(input, tags, activity, render, group).run();
        assertEquals(activity.getString(R.string.topic_already_added), toast(activity));

        tags.addAll(Arrays.asList("Robots", "Racing", "Music", "Daily"));
        input.setText("Programming");
        new TaskRunnable(input, tags, activity, render, group).run();
        assertEquals(activity.getString(R.string.topic_limit_reached), toast(activity));
    }

    @Test
    public void aRefusedSuggestionIsNotTicked() {
        FeedbackSuccessActivity activity = Robolectric.buildActivity(FeedbackSuccessActivity.class).setup().get();
        ArrayList<String> tags = new ArrayList<>(Arrays.asList("Toys", "Robots", "Racing", "Daily", "Cars"));
        ChipGroup suggested = new ChipGroup(activity);
        TaskRunnable render = new TaskRunnable(new ChipGroup(activity), tags, activity, new Runnable[1], suggested, 12);
        Chip music = DialogUtil.createTagChip(activity, "#Music", false);
        music.setOnClickListener(new ClickHandler2(tags, "Music", render, suggested, activity, 5));
        suggested.addView(music);

        music.performClick();

        assertEquals(activity.getString(R.string.topic_limit_reached), toast(activity));
        assertEquals(5, tags.size());
        assertFalse(music.isChecked());
    }

    private static String toast(FeedbackSuccessActivity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return ((TextView) content.findViewWithTag("raldevan_center_toast")).getText().toString();
    }
}
