/*
 * Lists feedback entries from a JSONArray and tracks selected entries by id in a set. Binding
 * shows each entry's content or preview with its creation time, shows checkboxes only in
 * selectable mode, and checks boxes whose id is in `selectedIds`. Row clicks go to
 * `FeedbackItemClickListener`, and `updateSelectionCount` reports the selected and total counts
 * back to the activity.
 */
package app.ui.handlers;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import core.HttpClient;

import com.raldevan.app.ui.FeedbackHistoryActivity;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;
import androidx.recyclerview.widget.RecyclerView;

public final class FeedbackHistoryAdapter extends RecyclerView.Adapter {
	public final FeedbackHistoryActivity activity;
	/**
	 * Starts empty, so the list shows zero rows until it is replaced.
	 */
	public JSONArray items = new JSONArray();
	/**
	 * Holds boxed Long ids, which is why binding looks them up with `Long.valueOf`.
	 */
	public final HashSet selectedIds = new HashSet();
	public boolean selectable;

	public FeedbackHistoryAdapter(FeedbackHistoryActivity activity) {
		this.activity = activity;
	}

	/**
	 * `feedbackId` is preferred, then `id`, then 0. For example, {"id":5} gives 5, and entries
	 * with neither key all share id 0.
	 */
	public static long getFeedbackId(JSONObject item) {
		return item.optLong("feedbackId", item.optLong("id", 0L));
	}

	@Override
	public final int getItemCount() {
		return items.length();
	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new CheckableViewHolder(
				HttpClient.inflate(parent, 2131493030, parent, false));
	}

	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		CheckableViewHolder vh = (CheckableViewHolder) holder;
		JSONObject item = items.optJSONObject(position);
		// A non-object entry leaves the holder showing whatever it was last bound to.
		if (item == null) return;
		long id = getFeedbackId(item);
		String content = item.optString("content", "");
		if (content.isEmpty()) content = item.optString("preview", "");
		String created = item.optString("createTime", "");
		if (created.isEmpty()) created = item.optString("create_time", "");
		// Content falls back to `preview`, and "—" appears when both are empty; the time falls
		// back to `create_time`, and blank when both are missing.
		vh.titleText.setText(content.isEmpty() ? "—" : content);
		vh.subtitleText.setText(created.isEmpty() ? "" : created);
		CheckBox checkBox = vh.checkBox;
		checkBox.setVisibility(selectable ? View.VISIBLE : View.GONE);
		// The old listener is removed before `setChecked`, so restoring this row's state cannot
		// fire a listener left over from an earlier binding.
		checkBox.setOnCheckedChangeListener(null);
		checkBox.setChecked(selectedIds.contains(Long.valueOf(id)));
		vh.itemView.setOnClickListener(new FeedbackItemClickListener(this, id));
	}

	/**
	 * A null activity skips the report; otherwise it receives the selected count and the total
	 * number of items.
	 */
	public final void updateSelectionCount() {
		if (activity != null) {
			activity.updateSelectionState(selectedIds.size(), items.length());
		}
	}
}
