/*
 * Shows a list of JSON items identified by their "uuid" string. Each row has a localized name, an
 * icon, and one of three states: selected, loading with progress, or idle with an action button.
 * updateProgress records progress in two maps keyed by uuid and redraws only the matching row,
 * while selection is asked of selectionHandler at bind time. items, loadingStates and progressMap
 * are public fields set from outside and must be non-null before binding, counting or updating;
 * selectionHandler may be null.
 */
package app.ui.handlers;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldevan.app.ui.CircularProgressView;

import app.network.ActivityHolder;
import app.prefs.AppPrefs;
import app.ui.ClickRouter;
import app.util.ViewUtils;
import core.HttpClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import androidx.recyclerview.widget.RecyclerView;

public final class VideoListAdapter extends RecyclerView.Adapter {

    public HashMap loadingStates;
    public HashMap progressMap;
    public AppPrefs selectionHandler;
    public List items;
    public ActivityHolder callback;

    /**
     * Marks the uuid as loading and stores its progress; nothing in this adapter ever clears the
     * loading flag.
     */
    public final void updateProgress(String uuid, float progress) {
        progressMap.put(uuid, Float.valueOf(progress));
        loadingStates.put(uuid, Boolean.TRUE);

        // An unknown uuid still updates both maps but redraws nothing; the lookup scans the whole
        // list.
        int position = indexOfUuid(uuid);
        if (position >= 0) {
            notifyItemChanged(position);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = HttpClient.inflate(parent, 2131493029, parent, false);

        ProgressViewHolder viewHolder = new ProgressViewHolder(view);
        viewHolder.thumbnail = (ImageView) view.findViewById(2131296733);
        viewHolder.label = (TextView) view.findViewById(2131296734);

        viewHolder.actionButton = (ImageButton) view.findViewById(2131296744);
        viewHolder.progressView = (CircularProgressView) view.findViewById(2131296746);
        viewHolder.container = (FrameLayout) view.findViewById(2131296745);
        viewHolder.badge = (ImageView) view.findViewById(2131296869);
        return viewHolder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder baseHolder, int position) {
        ProgressViewHolder viewHolder = (ProgressViewHolder) baseHolder;
        JSONObject item = (JSONObject) items.get(position);
        // A null entry leaves the recycled holder showing whatever it last displayed.
        if (item == null) {
            return;
        }
        String uuid = item.optString("uuid", "");
        // Selection wins over loading: a selected row hides the button, progress and badge even
        // while loading is true.
        boolean selected = selectionHandler != null && selectionHandler.isSelected(uuid);
        // The maps are raw, so values are cast; an absent uuid reads as not loading, with progress
        // 0.
        boolean isLoading = ((Boolean) loadingStates.getOrDefault(uuid, Boolean.FALSE)).booleanValue();
        viewHolder.thumbnail.setVisibility(View.VISIBLE);

        String rawTitle = item.optString("names", "");
        String localizedTitle = ViewUtils.localizeName(viewHolder.itemView.getContext(), rawTitle);
        viewHolder.label.setText(localizedTitle);

        String iconUrl = item.optString("icon", "");
        ImageView thumbnail = viewHolder.thumbnail;
        // Reload the icon only when the URL changed or nothing is shown yet
        if (!iconUrl.equals(thumbnail.getTag()) || thumbnail.getDrawable() == null) {
            ViewUtils.loadImage(thumbnail, viewHolder.itemView.getContext(), iconUrl);
            // The URL is kept as the view's tag, so a recycled holder reloads only when it is
            // bound to a different icon.
            thumbnail.setTag(iconUrl);
        }

        View actionView = viewHolder.actionButton;
        CircularProgressView progressView = viewHolder.progressView;
        ImageView badge = viewHolder.badge;
        if (selected) {
            // The badge is hidden in all three states.
            actionView.setVisibility(8);
            progressView.setVisibility(8);
            badge.setVisibility(8);
        } else if (isLoading) {
            actionView.setVisibility(8);
            progressView.setVisibility(0);
            badge.setVisibility(8);
            float progress = ((Float) progressMap.getOrDefault(uuid, Float.valueOf(0.0f))).floatValue();
            progressView.setProgress(progress);
        } else {
            actionView.setVisibility(0);
            progressView.setVisibility(8);
            badge.setVisibility(8);
        }
        // A new listener is made on every bind and captures this bind's position, loading and
        // selected state.
        actionView.setOnClickListener(new SearchItemClickListener(this, isLoading, selected, item, position));
        viewHolder.itemView.setOnClickListener(new ClickRouter(4));
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    public final void setItems(ArrayList newItems) {
        // Stores the given list itself, not a copy, and redraws every row.
        items = newItems;
        notifyDataSetChanged();
    }

    public final int indexOfUuid(String uuid) {
        for (int i = 0; i < items.size(); i++) {
            JSONObject item = (JSONObject) items.get(i);
            // Null entries are skipped and the first match wins if uuids repeat; an empty uuid
            // matches the first item that has no uuid.
            if (item != null && item.optString("uuid", "").equals(uuid)) {
                return i;
            }
        }
        return -1;
    }
}
