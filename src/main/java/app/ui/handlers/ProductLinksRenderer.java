/*
 * Reacts to an ApiResult on the product links screen, with kind choosing the reaction. On failure,
 * kinds 0 and 1 show the server message, or a network-error string when it is null; on success
 * they call loadLinks, and kind 1 first shows a fixed confirmation toast. Any other kind rebuilds
 * the list from the result's JSON. It clears the container, switches between the empty view and
 * the scroll view, and builds one card per object with thumbnail, name, status badge, region tag,
 * optional reward, description, link URL, reject reason and a wrapping row of actions. Each action
 * gets a callback that holds that card's own id, visibility, reward or JSON object.
 */
package app.ui.handlers;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.runner.ActivityCallback;
import app.mall.ApiResult;
import app.mall.DeferredTask2;
import app.mall.MallApi;
import app.util.ToastHelper;

import com.raldevan.app.R;
import com.raldevan.app.ui.EnterpriseProductLinksActivity;
import com.raldevan.app.ui.FlowLayout;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

public final class ProductLinksRenderer implements Runnable {
    /**
     * 0 reloads on success, 1 confirms and then reloads, and every other value renders the list
     * from result.
     */
    public final int kind;
    public final EnterpriseProductLinksActivity activity;
    public final ApiResult result;

    public ProductLinksRenderer(EnterpriseProductLinksActivity activity, ApiResult apiResult, int i) {
        this.kind = i;
        this.activity = activity;
        this.result = apiResult;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                EnterpriseProductLinksActivity enterpriseProductLinksActivity0 = this.activity;
                ApiResult apiResult0 = this.result;
                // On failure the list is left as it was and only a toast is shown.
                if (!apiResult0.success) {
                    String str4 = apiResult0.message;
                    ToastHelper.showToast(enterpriseProductLinksActivity0, str4 == null ? enterpriseProductLinksActivity0.getString(R.string.tip_network_error) : str4, 0);
                    return;
                }
                // Unlike the rendering branch, kinds 0 and 1 act without checking isFinishing.
                enterpriseProductLinksActivity0.loadLinks();
                return;
            case 1:
                EnterpriseProductLinksActivity enterpriseProductLinksActivity = this.activity;
                ApiResult apiResult = this.result;
                if (!apiResult.success) {
                    String str5 = apiResult.message;
                    ToastHelper.showToast(enterpriseProductLinksActivity, str5 == null ? enterpriseProductLinksActivity.getString(R.string.tip_network_error) : str5, 0);
                    return;
                } else {
                    // The toast text comes from a raw resource id rather than an R field, and the
                    // reload starts right after the toast is queued.
                    ToastHelper.showToast(enterpriseProductLinksActivity, enterpriseProductLinksActivity.getString(2131886960), 0);
                    enterpriseProductLinksActivity.loadLinks();
                    return;
                }
            default:
                EnterpriseProductLinksActivity enterpriseProductLinksActivity2 = this.activity;
                ApiResult apiResult2 = this.result;
                // The render path returns early for a finishing screen because everything after
                // this touches its views.
                if (enterpriseProductLinksActivity2.isFinishing()) {
                    return;
                }
                if (!apiResult2.success) {
                    String str6 = apiResult2.message;
                    ToastHelper.showToast(enterpriseProductLinksActivity2, str6 == null ? enterpriseProductLinksActivity2.getString(R.string.tip_network_error) : str6, 0);
                    return;
                }
                JSONObject jSONObject = apiResult2.json;
                // A successful result without a JSON body is reported like a failure, and the old
                // cards stay in place.
                if (jSONObject == null) {
                    String str7 = apiResult2.message;
                    ToastHelper.showToast(enterpriseProductLinksActivity2, str7 == null ? enterpriseProductLinksActivity2.getString(R.string.tip_network_error) : str7, 0);
                    return;
                }
                // optJSONArray gives null when list is absent or not an array, and that case
                // counts as zero entries.
                JSONArray optJSONArray = jSONObject.optJSONArray("list");
                // Old cards are cleared before any are added, so rendering twice never doubles the
                // list.
                enterpriseProductLinksActivity2.linksContainer.removeAllViews();
                int length = optJSONArray == null ? 0 : optJSONArray.length();
                // Example: 3 entries hide the empty view and show the scroll view, while 0 entries
                // or a missing list do the reverse.
                enterpriseProductLinksActivity2.emptyView.setVisibility(length == 0 ? View.VISIBLE : View.GONE);
                enterpriseProductLinksActivity2.scrollView.setVisibility(length == 0 ? View.GONE : View.VISIBLE);
                for (int i3 = 0; i3 < length; i3++) {
                    JSONObject optJSONObject = optJSONArray.optJSONObject(i3);
                    // Entries that are not objects are skipped but still count in length, so an
                    // array holding only such entries leaves the scroll view shown with no cards.
                    if (optJSONObject != null) {
                        ViewGroup viewGroup = enterpriseProductLinksActivity2.linksContainer;
                        // one card per product link
                        LinearLayout linearLayout = new LinearLayout(enterpriseProductLinksActivity2);
                        // Orientation 1 is vertical. The card fills the width (-1, MATCH_PARENT),
                        // wraps its height (-2, WRAP_CONTENT) and has a 10 dp gap below it.
                        linearLayout.setOrientation(1);
                        linearLayout.setPadding(enterpriseProductLinksActivity2.dp(14), enterpriseProductLinksActivity2.dp(14), enterpriseProductLinksActivity2.dp(14), enterpriseProductLinksActivity2.dp(14));
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
                        layoutParams.bottomMargin = enterpriseProductLinksActivity2.dp(10);
                        linearLayout.setLayoutParams(layoutParams);
                        GradientDrawable gradientDrawable = new GradientDrawable();
                        gradientDrawable.setCornerRadius(enterpriseProductLinksActivity2.dp(14));
                        gradientDrawable.setColor(-1);
                        linearLayout.setBackground(gradientDrawable);
                        // Missing numeric fields read as 0. Visibility 1 is the only value that
                        // the badge, reward line and actions below treat as online.
                        long optLong = optJSONObject.optLong("id", 0L);
                        int optInt = optJSONObject.optInt("visibility", 0);
                        long optLong2 = optJSONObject.optLong("authorRewardGrain", 0L);
                        int optInt2 = optJSONObject.optInt("auditStatus", 0);
                        // normalizeRegion gets global as its fallback. The tag shows the domestic
                        // or overseas label only for those exact results, and the global label for
                        // anything else.
                        String normalizeRegion = MallApi.normalizeRegion(optJSONObject.optString("marketScope", ""), "global");
                        // The description is trimmed so one made only of spaces counts as empty
                        // and gets no text view.
                        String trim = optJSONObject.optString("description", "").trim();
                        LinearLayout linearLayout2 = new LinearLayout(enterpriseProductLinksActivity2);
                        // Horizontal header row: a 64 dp thumbnail followed by a text column.
                        linearLayout2.setOrientation(0);
                        linearLayout.addView(linearLayout2);
                        ImageView imageView = new ImageView(enterpriseProductLinksActivity2);
                        imageView.setLayoutParams(new LinearLayout.LayoutParams(enterpriseProductLinksActivity2.dp(64), enterpriseProductLinksActivity2.dp(64)));
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        GradientDrawable gradientDrawable2 = new GradientDrawable();
                        gradientDrawable2.setCornerRadius(enterpriseProductLinksActivity2.dp(10));
                        gradientDrawable2.setColor(Color.parseColor("#F3F1EE"));
                        imageView.setBackground(gradientDrawable2);
                        // Clips the loaded image to the rounded 10 dp background so its corners
                        // stay rounded.
                        imageView.setClipToOutline(true);
                        String optString = optJSONObject.optString("imageUrl", "");
                        // With no imageUrl no Glide request is made, and the tile shows only its
                        // background colour.
                        if (!TextUtils.isEmpty(optString)) {
                            ((RequestBuilder) Glide.with(enterpriseProductLinksActivity2).load(optString).centerCrop()).into(imageView);
                        }
                        linearLayout2.addView(imageView);
                        LinearLayout linearLayout3 = new LinearLayout(enterpriseProductLinksActivity2);
                        linearLayout3.setOrientation(1);
                        // Width 0 with weight 1 gives the column all the width left after the
                        // thumbnail and its 12 dp margin.
                        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(0, -2, 1.0f);
                        layoutParams2.leftMargin = enterpriseProductLinksActivity2.dp(12);
                        linearLayout3.setLayoutParams(layoutParams2);
                        linearLayout2.addView(linearLayout3);
                        LinearLayout linearLayout4 = new LinearLayout(enterpriseProductLinksActivity2);
                        linearLayout4.setOrientation(0);
                        // 48 is Gravity.TOP, so a wrapped name and the badge line up at the top.
                        linearLayout4.setGravity(48);
                        linearLayout3.addView(linearLayout4);
                        TextView textView = new TextView(enterpriseProductLinksActivity2);
                        textView.setText(optJSONObject.optString("name", ""));
                        textView.setTextSize(2, 15.0f);
                        textView.setTypeface(Typeface.DEFAULT_BOLD);
                        textView.setTextColor(EnterpriseProductLinksActivity.colorTextDark);
                        // The name takes the spare width, which pushes the badge to the end of the
                        // row.
                        textView.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0f));
                        linearLayout4.addView(textView);
                        // status badge: offline, or the audit state while online
                        TextView textView2 = new TextView(enterpriseProductLinksActivity2);
                        // Example: visibility 1 with auditStatus 3 shows the rejected badge.
                        // Visibility 1 with auditStatus 0, or any value other than 2 and 3, shows
                        // the in-review badge. Any visibility other than 1 shows the
                        // pending-review badge whatever the audit status.
                        textView2.setText(optInt != 1 ? enterpriseProductLinksActivity2.getString(R.string.badge_pending_review) : optInt2 == 2 ? enterpriseProductLinksActivity2.getString(R.string.badge_approved) : optInt2 == 3 ? enterpriseProductLinksActivity2.getString(R.string.badge_rejected) : enterpriseProductLinksActivity2.getString(R.string.badge_in_review));
                        textView2.setTextSize(2, 11.0f);
                        textView2.setPadding(enterpriseProductLinksActivity2.dp(8), enterpriseProductLinksActivity2.dp(3), enterpriseProductLinksActivity2.dp(8), enterpriseProductLinksActivity2.dp(3));
                        GradientDrawable gradientDrawable3 = new GradientDrawable();
                        gradientDrawable3.setCornerRadius(enterpriseProductLinksActivity2.dp(6));
                        // These colours follow the same branch order as the badge text above, so a
                        // change to one chain must be mirrored in the other.
                        if (optInt != 1) {
                            textView2.setTextColor(Color.parseColor("#6B6560"));
                            gradientDrawable3.setColor(Color.parseColor("#F0EEEB"));
                        } else if (optInt2 == 2) {
                            textView2.setTextColor(Color.parseColor("#2D7A4F"));
                            gradientDrawable3.setColor(Color.parseColor("#E8F6EE"));
                        } else if (optInt2 == 3) {
                            textView2.setTextColor(Color.parseColor("#A35D4A"));
                            gradientDrawable3.setColor(Color.parseColor("#F8EBE7"));
                        } else {
                            textView2.setTextColor(Color.parseColor("#B36B00"));
                            gradientDrawable3.setColor(Color.parseColor("#FFF3E0"));
                        }
                        textView2.setBackground(gradientDrawable3);
                        linearLayout4.addView(textView2);
                        LinearLayout linearLayout5 = new LinearLayout(enterpriseProductLinksActivity2);
                        linearLayout5.setOrientation(0);
                        // 16 is Gravity.CENTER_VERTICAL, which centres the region tag in its row.
                        linearLayout5.setGravity(16);
                        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(-1, -2);
                        layoutParams3.topMargin = enterpriseProductLinksActivity2.dp(6);
                        linearLayout3.addView(linearLayout5, layoutParams3);
                        TextView textView3 = new TextView(enterpriseProductLinksActivity2);
                        textView3.setText("domestic".equals(normalizeRegion) ? enterpriseProductLinksActivity2.getString(R.string.region_domestic) : "overseas".equals(normalizeRegion) ? enterpriseProductLinksActivity2.getString(R.string.region_overseas) : enterpriseProductLinksActivity2.getString(R.string.region_global));
                        textView3.setTextSize(2, 11.0f);
                        textView3.setPadding(enterpriseProductLinksActivity2.dp(8), enterpriseProductLinksActivity2.dp(2), enterpriseProductLinksActivity2.dp(8), enterpriseProductLinksActivity2.dp(2));
                        textView3.setTextColor(Color.parseColor("#3D6B9A"));
                        GradientDrawable gradientDrawable4 = new GradientDrawable();
                        gradientDrawable4.setCornerRadius(enterpriseProductLinksActivity2.dp(6));
                        gradientDrawable4.setColor(Color.parseColor("#E8F1FA"));
                        textView3.setBackground(gradientDrawable4);
                        linearLayout5.addView(textView3);
                        // The reward line appears only for online links.
                        if (optInt == 1) {
                            TextView textView4 = new TextView(enterpriseProductLinksActivity2);
                            // The reward is grouped by the default locale, so 1234567 becomes
                            // 1,234,567 in an English locale.
                            textView4.setText(enterpriseProductLinksActivity2.getString(R.string.end_user_reward_hint, String.format(Locale.getDefault(), "%,d", Long.valueOf(optLong2))));
                            textView4.setTextSize(2, 12.0f);
                            textView4.setTypeface(Typeface.DEFAULT_BOLD);
                            textView4.setTextColor(EnterpriseProductLinksActivity.colorAccent);
                            LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(-1, -2);
                            layoutParams4.topMargin = enterpriseProductLinksActivity2.dp(6);
                            linearLayout3.addView(textView4, layoutParams4);
                        }
                        boolean isEmpty = TextUtils.isEmpty(trim);
                        // The description and the link URL share this gray.
                        int i6 = EnterpriseProductLinksActivity.colorTextGray;
                        if (!isEmpty) {
                            TextView textView5 = new TextView(enterpriseProductLinksActivity2);
                            textView5.setText(trim);
                            textView5.setTextSize(2, 12.0f);
                            textView5.setTextColor(i6);
                            textView5.setMaxLines(2);
                            textView5.setEllipsize(TextUtils.TruncateAt.END);
                            LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(-1, -2);
                            layoutParams5.topMargin = enterpriseProductLinksActivity2.dp(4);
                            linearLayout3.addView(textView5, layoutParams5);
                        }
                        TextView textView6 = new TextView(enterpriseProductLinksActivity2);
                        // The link URL is always shown, blank when missing, and like the
                        // description it is cut to two lines with an ellipsis.
                        textView6.setText(optJSONObject.optString("linkUrl", ""));
                        textView6.setTextSize(2, 11.0f);
                        textView6.setTextColor(i6);
                        textView6.setMaxLines(2);
                        textView6.setEllipsize(TextUtils.TruncateAt.END);
                        LinearLayout.LayoutParams layoutParams6 = new LinearLayout.LayoutParams(-1, -2);
                        layoutParams6.topMargin = enterpriseProductLinksActivity2.dp(4);
                        linearLayout3.addView(textView6, layoutParams6);
                        String optString2 = optJSONObject.optString("rejectReason", "");
                        // The reject reason is shown whenever it is non-empty, whatever the
                        // visibility and auditStatus, and it is appended directly after the hint
                        // string.
                        if (!TextUtils.isEmpty(optString2)) {
                            TextView textView7 = new TextView(enterpriseProductLinksActivity2);
                            textView7.setText(enterpriseProductLinksActivity2.getString(R.string.link_rejected_hint) + optString2);
                            textView7.setTextSize(2, 11.0f);
                            textView7.setTextColor(Color.parseColor("#A35D4A"));
                            LinearLayout.LayoutParams layoutParams7 = new LinearLayout.LayoutParams(-1, -2);
                            layoutParams7.topMargin = enterpriseProductLinksActivity2.dp(4);
                            linearLayout3.addView(textView7, layoutParams7);
                        }
                        // action row at the bottom of the card; it wraps, so each action keeps its whole label
                        FlowLayout linearLayout6 = new FlowLayout(enterpriseProductLinksActivity2, null);
                        LinearLayout.LayoutParams layoutParams8 = new LinearLayout.LayoutParams(-1, -2);
                        layoutParams8.topMargin = enterpriseProductLinksActivity2.dp(10);
                        linearLayout.addView(linearLayout6, layoutParams8);
                        // Actions appear in this order: edit, the online/offline toggle,
                        // change grain (online links only), then delete. The toggle is labelled with
                        // the opposite of the current state and receives this card's id,
                        // visibility and reward.
                        linearLayout6.addView(enterpriseProductLinksActivity2.createTabView(enterpriseProductLinksActivity2.getString(R.string.report_data), new ActivityCallback(enterpriseProductLinksActivity2, 24, optJSONObject), true));
                        // The toggle label depends only on visibility == 1, so any other value,
                        // including a missing field, offers the online action.
                        linearLayout6.addView(enterpriseProductLinksActivity2.createTabView(optInt == 1 ? enterpriseProductLinksActivity2.getString(R.string.offline) : enterpriseProductLinksActivity2.getString(R.string.online), new DispatchRunnable2(enterpriseProductLinksActivity2, optLong, optInt, optLong2), false));
                        if (optInt == 1) {
                            // Only online links get this action, and it receives the card's id and
                            // current reward.
                            linearLayout6.addView(enterpriseProductLinksActivity2.createTabView(enterpriseProductLinksActivity2.getString(R.string.change_grain_distribution), new ChunkUploadTask(1, enterpriseProductLinksActivity2, optLong, optLong2), false));
                        }
                        // This action is given only the card's id.
                        linearLayout6.addView(enterpriseProductLinksActivity2.createTabView(enterpriseProductLinksActivity2.getString(R.string.edit), new DeferredTask2(enterpriseProductLinksActivity2, optLong, 4), false));
                        // The card is attached to the container only after all its children are
                        // built.
                        viewGroup.addView(linearLayout);
                    }
                }
                return;
        }
    }
}
