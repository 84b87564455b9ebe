/*
 * RecyclerView adapter for works or drafts, laid out as an optional header row, an optional
 * progress row, then the media items. getItemCount, getItemViewType and onBindViewHolder share the
 * same position arithmetic: the header takes position 0 when hasHeader is set, the progress row
 * follows when progressInfo.useHalfFloat is true, and items are shifted past both. setData and
 * setProgressInfo change that layout and trigger a full refresh, and mode selects which labels
 * each item shows.
 */
package app.ui.handlers;

import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ble.BleLogger;
import app.mall.ActionClickListener;
import app.mall.ActionClickListener3;
import app.mall.MediaItem;
import app.mall.TexturePool;
import app.util.VideoCacheHandler;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.raldevan.app.ui.CircularProgressView;

import java.io.File;
import java.util.ArrayList;
import androidx.recyclerview.widget.RecyclerView;

public final class WorkListAdapter extends RecyclerView.Adapter {

	/**
	 * Contents are replaced in place by setData; copyItems returns a separate list so callers
	 * cannot change this one.
	 */
	public final ArrayList items = new ArrayList();

	public final ResultCallback listener;

	public TexturePool progressInfo = new TexturePool("", false, "", 0);

	/**
	 * When positive, every bound row is forced to this height; zero or less keeps the inflated
	 * height.
	 */
	public int itemHeight;

	public boolean hasHeader;

	public String mode = "works";

	// Turns a URI, cached video path, local file path or remote URL into something the image loader accepts.
	public static Comparable toImageSource(final String imageUrl) {
		// trim on a null url would throw, so callers pass non-null; a blank value yields null,
		// which the bind code treats as no image.
		final String value = imageUrl.trim();
		if (TextUtils.isEmpty(value)) {
			return null;
		}
		if (value.startsWith("content://") || value.startsWith("file://")) {
			return Uri.parse(value);
		}
		// Cache URLs resolve to a content URI or an existing file; if the cached path is missing
		// or not a file, the value is tried as a local path and finally returned as a string.
		if (VideoCacheHandler.isCacheUrl(value)) {
			final String cached = VideoCacheHandler.resolveCachedPath(value);
			if (!TextUtils.isEmpty(cached)) {
				if (cached.startsWith("content://")) {
					return Uri.parse(cached);
				}
				final File file = new File(cached);
				if (file.isFile()) {
					return file;
				}
			}
		}
		final File file = new File(value);
		if (file.isFile()) {
			return file;
		}
		return value;
	}

	@Override
	public final int getItemCount() {
		// Example: 10 items with a header and an active progress row give 12 positions.
		int count = this.items.size();
		count += this.hasHeader ? 1 : 0;
		if (this.progressInfo.useHalfFloat) {
			count += 1;
		}
		return count;
	}

	@Override
	public final int getItemViewType(final int position) {
		int offset = this.hasHeader ? 1 : 0;
		if (offset != 0 && position == 0) {
			return ITEM_TYPE_HEADER;
		}
		// The progress row sits at position 1 with a header and at 0 without one.
		if (this.progressInfo.useHalfFloat && position == offset) {
			return ITEM_TYPE_PROGRESS;
		}
		return ITEM_TYPE_ITEM;
	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent,
			final int viewType) {
		final LayoutInflater inflater = LayoutInflater.from(parent
				.getContext());
		if (viewType == ITEM_TYPE_HEADER) {
			final View view = inflater.inflate(LAYOUT_HEADER, parent, false);
			return new TextViewHolder(view);
		}
		if (viewType == ITEM_TYPE_PROGRESS) {
			final View progressView = inflater.inflate(LAYOUT_PROGRESS,
					parent, false);
			return new ProgressImageViewHolder(progressView);
		}
		final View itemView = inflater.inflate(LAYOUT_ITEM, parent, false);
		return new VideoItemViewHolder(itemView);
	}

	public WorkListAdapter(final ResultCallback listener) {
		this.listener = listener;
	}

	public final ArrayList copyItems() {
		return new ArrayList(this.items);
	}

	public final void setData(final ArrayList items, final boolean hasHeader,
			final String mode) {
		this.items.clear();
		this.items.addAll(items);
		this.hasHeader = hasHeader;
		this.mode = mode;
		this.notifyDataSetChanged();
	}

	public final void setProgressInfo(final TexturePool progressInfo) {
		// Refreshes only when the shown progress state differs; payload and owner are compared as
		// Strings, so the current values must be non-null.
		boolean changed = this.progressInfo.useHalfFloat != progressInfo.useHalfFloat
				|| this.progressInfo.count != progressInfo.count
				|| !((String) this.progressInfo.payload)
						.equals((String) progressInfo.payload)
				|| !((String) this.progressInfo.owner)
						.equals((String) progressInfo.owner);
		// The new state is stored even when nothing changed, so later binds read it without a
		// refresh.
		this.progressInfo = progressInfo;
		if (changed) {
			this.notifyDataSetChanged();
		}
	}

	@Override
	public final void onBindViewHolder(final RecyclerView.ViewHolder viewHolder,
			final int position) {
		final View itemView = viewHolder.itemView;
		if (this.itemHeight > 0) {
			final ViewGroup.LayoutParams layoutParams = itemView
					.getLayoutParams();
			layoutParams.height = this.itemHeight;
			itemView.setLayoutParams(layoutParams);
		}
		if (viewHolder instanceof TextViewHolder) {
			final TextView textView = ((TextViewHolder) viewHolder).textView;
			if (textView != null) {
				textView
						.setText(2131887812);
			}
			// Header taps go to ActionClickListener with action 26 and this adapter.
			viewHolder.itemView.setOnClickListener(new ActionClickListener(
					ACTION_REFRESH, this));
			return;
		}
		if (viewHolder instanceof ProgressImageViewHolder) {
			final ProgressImageViewHolder progressViewHolder = (ProgressImageViewHolder) viewHolder;
			final float density = progressViewHolder.itemView.getResources()
					.getDisplayMetrics().density;
			final CircularProgressView progress = progressViewHolder.progress;
			// Stroke width is 2.5 dp in pixels; a density of 3 gives 7.5 px.
			progress.setStrokeWidthPx(density * 2.5F);
			// Alpha 56 out of 255 makes the ring a translucent white track behind the solid white
			// progress arc.
			progress.setRingBackgroundColor(Color.argb(56, 255, 255, 255));
			progress.setProgressColor(Color.WHITE);
			progress.setProgress(this.progressInfo.count);
			final StringBuilder sb = new StringBuilder();
			// The same count drives the ring and the label, which is combined with "%" through
			// BleLogger.concat.
			final String percentage = BleLogger.concat(this.progressInfo.count,
					"%", sb);
			progressViewHolder.primaryText.setText(percentage);
			final String progressDesc = (String) this.progressInfo.payload;
			progressViewHolder.secondaryText.setText(progressDesc);
			final String previewUrl = (String) this.progressInfo.owner;
			final Object imageSource = toImageSource(previewUrl);
			final ImageView avatar = progressViewHolder.image;
			if (imageSource == null) {
				avatar.setImageDrawable(null);
				avatar.setBackgroundColor(Color.argb(255, 26, 26, 26));
			} else {
				final RequestBuilder request = (RequestBuilder) Glide
						.with(avatar.getContext()).load(imageSource).centerCrop();
				request.into(avatar);
			}
			// Recycled views may still carry a listener from an earlier bind, so it is removed
			// here.
			itemView.setOnClickListener(null);
			itemView.setClickable(false);
			return;
		}
		// Subtracts the same offsets that getItemCount added; with both header and progress row,
		// position 2 maps to item 0.
		int adjustedPos = this.hasHeader ? 1 : 0;
		if (this.progressInfo.useHalfFloat) {
			adjustedPos += 1;
		}
		final MediaItem item = (MediaItem) this.items
				.get(position - adjustedPos);
		final VideoItemViewHolder videoViewHolder = (VideoItemViewHolder) viewHolder;
		final String previewUrl = item.previewUrl;
		final Object imageSource = toImageSource(previewUrl);
		final ImageView avatar = videoViewHolder.iconView;
		if (imageSource == null) {
			// Clearing cancels any load still pending for a recycled view before the placeholder
			// colour is set.
			Glide.with(avatar.getContext()).clear(avatar);
			avatar.setImageDrawable(null);
			avatar.setBackgroundColor(Color.argb(255, 26, 26, 26));
		} else {
			final RequestBuilder request = (RequestBuilder) Glide
					.with(avatar.getContext()).load(imageSource).centerCrop();
			request.into(avatar);
		}
		// Every optional view is hidden first so recycled holders start alike; each mode below
		// then shows only what it needs.
		final View titleView = videoViewHolder.titleView;
		titleView.setVisibility(View.GONE);
		final TextView subtitleView = videoViewHolder.subtitleView;
		subtitleView.setVisibility(View.GONE);
		final View timeView = videoViewHolder.timeView;
		timeView.setVisibility(View.GONE);
		final View actionLayout = videoViewHolder.actionLayout;
		actionLayout.setVisibility(View.GONE);
		videoViewHolder.countView.setVisibility(View.VISIBLE);
		videoViewHolder.badgeIcon.setVisibility(View.GONE);
		final boolean worksMode = "works".equals(this.mode);
		final TextView countView = videoViewHolder.statusView;
		String countText = item.viewCount;
		// In works mode a pinned item shows only the title view, a processing item shows its
		// status text or a default string, and otherwise a status text is shown, or, when it is
		// empty and status is 2, the view count.
		if (worksMode) {
			final String status = item.transcodeStatus;
			final String label = item.statusText;
			if (item.pinned) {
				titleView.setVisibility(View.VISIBLE);
			} else if ("processing".equals(status)) {
				if (label.isEmpty()) {
					countText = itemView.getContext().getString(
							2131887748);
				} else {
					countText = label;
				}
				subtitleView.setText(countText);
				subtitleView.setVisibility(View.VISIBLE);
			} else {
				if (label.isEmpty()) {
					if (item.status == 2) {
						actionLayout.setVisibility(View.VISIBLE);
						countView.setText(countText);
					}
				} else {
					subtitleView.setText(label);
					subtitleView.setVisibility(View.VISIBLE);
				}
			}
		} else if ("draft".equals(this.mode)) {
			final String status = item.transcodeStatus;
			final String label = item.statusText;
			if ("processing".equals(status)) {
				if (label.isEmpty()) {
					countText = itemView.getContext().getString(
							2131887748);
				} else {
					countText = label;
				}
				subtitleView.setText(countText);
				subtitleView.setVisibility(View.VISIBLE);
			} else {
				timeView.setVisibility(View.VISIBLE);
			}
		} else {
			// Any mode other than works or draft always shows the action layout with the view
			// count.
			actionLayout.setVisibility(View.VISIBLE);
			countView.setText(countText);
		}
		// Item taps pass action 26 and the bound item to ActionClickListener3.
		itemView.setOnClickListener(new ActionClickListener3(this, 26, item));
	}

	private static final int LAYOUT_ITEM = 0x7f0c00b5;

	private static final int ITEM_TYPE_PROGRESS = 1;

	/**
	 * View type values follow row order: header 0, progress 1, item 2.
	 */
	private static final int ITEM_TYPE_HEADER = 0;

	private static final int ITEM_TYPE_ITEM = 2;

	private static final int ACTION_REFRESH = 26;

	private static final int LAYOUT_PROGRESS = 0x7f0c00b4;

	private static final int LAYOUT_HEADER = 0x7f0c00b3;
}
