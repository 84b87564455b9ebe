package app.mall;

import static app.mall.SignedInServer.await;
import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The comments sheet of a video with two comments lays out both rows in its list, with the input row at the bottom. */
@RunWith(RobolectricTestRunner.class)
public class CommentsSheetTest {

    @Test
    public void bothCommentsAreShown() throws Exception {
        try (SignedInServer s = new SignedInServer("13800000071")) {
            long id = s.server.addVideo("Alice", "clip", new byte[] {0, 0, 0, 24});
            s.call("/mall/mini/video/comment/add", new JSONObject().put("id", id).put("content", "first"));
            s.call("/mall/mini/video/comment/add", new JSONObject().put("id", id).put("content", "second"));
            AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
            UiHelper.showRedeemDialog(activity, id, s.token, 2, null);
            RecyclerView list = ((BottomSheetDialog) ShadowDialog.getLatestDialog()).findViewById(2131298018);
            await(() -> list.getAdapter().getItemCount() == 2);
            // The sheet opens at 70% of the screen height; its content fills it and the list takes
            // what the header and the input row leave.
            View content = (View) list.getParent();
            View sendWrap = content.findViewById(2131298016);
            int width = View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY);
            int height = Math.round(activity.getResources().getDisplayMetrics().heightPixels * 0.7f);
            content.measure(width, View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
            assertEquals(2, list.getChildCount());
            // The input row sits at the bottom of the sheet, above its padding.
            assertEquals(height - content.getPaddingBottom(), sendWrap.getBottom());
        }
    }
}
