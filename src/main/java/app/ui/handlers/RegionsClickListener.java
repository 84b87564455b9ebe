/*
 * Click listener for a region picker. Kind 0 closes the screen without setting a result. Any other
 * kind requires a non-empty selection and returns it as a JSON array string under
 * selected_regions_json with result code -1 (RESULT_OK).
 */
package app.ui.handlers;

import android.content.Intent;
import android.view.View;

import com.raldevan.app.ui.EnterpriseProductLinkRegionsActivity;

import app.util.ToastHelper;

import java.util.AbstractCollection;

import org.json.JSONArray;

public final class RegionsClickListener implements View.OnClickListener {
    public final int kind;
    public final EnterpriseProductLinkRegionsActivity activity;

    public RegionsClickListener(EnterpriseProductLinkRegionsActivity enterpriseProductLinkRegionsActivity, int i) {
        this.kind = i;
        this.activity = enterpriseProductLinkRegionsActivity;
    }

    @Override
    public final void onClick(View view) {
        EnterpriseProductLinkRegionsActivity activity = this.activity;
        switch (this.kind) {
            case 0:
                int i = EnterpriseProductLinkRegionsActivity.FLAG_NONE;
                activity.finish();
                return;
            default:
                AbstractCollection<String> set = activity.selectedRegions;
                // An empty selection shows a toast and keeps the screen open.
                if (set.isEmpty()) {
                    ToastHelper.showToast(activity, activity.getString(2131886969), 0);
                    return;
                }
                // "GLOBAL" supersedes every other region.
                if (set.contains("GLOBAL")) {
                    // This changes the activity's own selectedRegions, so {GLOBAL, US} leaves just
                    // ["GLOBAL"] in both the set and the result.
                    set.clear();
                    set.add("GLOBAL");
                }
                JSONArray jSONArray = new JSONArray();
                // Array order follows the collection's iteration order.
                for (String str : set) {
                    jSONArray.put(str);
                }
                Intent intent = new Intent();
                intent.putExtra("selected_regions_json", jSONArray.toString());
                activity.setResult(-1, intent);
                activity.finish();
                return;
        }
    }
}
