/*
 * Shows a RecyclerView list of JSON rows keyed by their "uuid" field, where the look of each row
 * comes from per-uuid state kept in maps and a set beside the list. The setters change that state
 * and then redraw the first row whose uuid matches; onBindViewHolder reads items, selectedIndex
 * and the maps to decide what a row shows. Only the selected row expands into a grid of name
 * chips, two per line, with the chip matching currentUuid and currentName drawn disabled. Chip
 * taps go to DeviceClickListener and other taps to ItemClickListener, told apart by modes 0 to 4.
 */
package app.ui.handlers;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.device.DrawableIds;
import app.runner.StringUtils;
import app.util.ViewUtils;

import com.raldevan.app.ui.CircularProgressView;
import com.raldevan.app.ui.UpdateCornerRibbonView;

import core.HttpClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;
import androidx.recyclerview.widget.RecyclerView;

public final class NearbyUsersAdapter extends RecyclerView.Adapter {
    public PermissionResultCallback headerView;
    public PermissionResultCallback footerView;
    public PermissionResultCallback emptyView;
    public PermissionResultCallback loadingView;
    public PermissionResultCallback errorView;
    public PermissionResultCallback retryView;

    /**
     * Rows in display order; each object is read for "uuid", "names" and "icon", with missing keys
     * read as empty strings.
     */
    public List<JSONObject> items = new ArrayList<>();
    /**
     * Position of the expanded row, or -1 when none is; it is compared to the bound position, so
     * it has to be kept in step with items.
     */
    public int selectedIndex = -1;
    /**
     * Names shown as chips when the row is selected; setNames stores a copy, so later edits to the
     * caller's list don't reach the row.
     */
    public final HashMap<String, List<String>> namesByUuid = new HashMap<>();
    /**
     * Loading flags per uuid; a missing entry counts as false, and true switches the row's icon to
     * the spinning one.
     */
    public final HashMap<String, Boolean> loadingByUuid = new HashMap<>();
    /**
     * Uuids whose row shows the corner ribbon and title, unless a progress value is also present
     * for that uuid.
     */
    public final HashSet<String> highlightedUuids = new HashSet<>();
    /**
     * Progress per uuid; any entry shows the circular progress view and suppresses the ribbon.
     */
    public final HashMap<String, Integer> progressByUuid = new HashMap<>();

    /**
     * Together with currentName, picks the one chip drawn disabled: the row's uuid must equal
     * currentUuid and the chip's untrimmed name must equal currentName.
     */
    public String currentUuid;
    public String currentName;
    public JSONObject currentData;

    public Animation spinAnimation; // lazily initialized spin animation for the action button

    /**
     * Finds the first row with this uuid and makes it the selection; an empty or unknown uuid
     * leaves the selection as is. Example: selectedIndex 2 and the uuid found at index 5 redraws
     * rows 2 and 5; selecting 5 again redraws only row 5.
     */
    public void selectByUuid(String uuid) {
        if (uuid.isEmpty()) return;
        int idx = -1;
        for (int i = 0; i < items.size(); i++) {
            if (uuid.equals(items.get(i).optString("uuid", ""))) {
                idx = i;
                break;
            }
        }
        if (idx == -1) return;
        int old = selectedIndex;
        selectedIndex = idx;
        if (old != -1 && old != idx) {
            notifyItemChanged(old);
        }
        notifyItemChanged(idx);
    }

    /**
     * Redraws only the first row carrying this uuid; nothing happens when no row matches.
     */
    public void notifyUuidChanged(String uuid) {
        for (int i = 0; i < items.size(); i++) {
            if (uuid.equals(items.get(i).optString("uuid", ""))) {
                notifyItemChanged(i);
                break;
            }
        }
    }

    /** The device that was being connected is no longer current: its row is redrawn. */
    public void clearCurrent(String uuid) {
        // currentUuid is kept, but with currentName null no chip can satisfy isCurrent in
        // onBindViewHolder, so the row's chips are drawn enabled again.
        currentName = null;
        notifyUuidChanged(uuid);
    }

    /**
     * Same linear scan for the first matching row; setNames uses it to redraw the row after its
     * names change.
     */
    public void refreshUuid(String uuid) {
        for (int i = 0; i < items.size(); i++) {
            if (uuid.equals(items.get(i).optString("uuid", ""))) {
                notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * A null or empty uuid is ignored. A null or empty list removes the entry, and returns without
     * a redraw when there was nothing to remove; otherwise a copy is stored.
     */
    public void setNames(String uuid, ArrayList<String> names) {
        if (uuid == null || uuid.isEmpty()) return;
        if (names == null || names.isEmpty()) {
            if (namesByUuid.containsKey(uuid)) {
                namesByUuid.remove(uuid);
            } else {
                return;
            }
        } else {
            namesByUuid.put(uuid, new ArrayList<>(names));
        }
        refreshUuid(uuid);
    }

    /**
     * A null progress removes the entry, which hides the progress view and lets the ribbon show
     * again if the uuid is highlighted; an empty uuid is ignored.
     */
    public void setProgress(Integer progress, String uuid) {
        if (uuid.isEmpty()) return;
        if (progress == null) {
            progressByUuid.remove(uuid);
        } else {
            progressByUuid.put(uuid, progress);
        }
        notifyUuidChanged(uuid);
    }

    /**
     * Stores the flag even when false, which binds the same as having no entry; a null or empty
     * uuid is ignored.
     */
    public void setLoading(String uuid, boolean isLoading) {
        if (uuid == null || uuid.isEmpty()) return;
        loadingByUuid.put(uuid, isLoading);
        for (int i = 0; i < items.size(); i++) {
            if (uuid.equals(items.get(i).optString("uuid", ""))) {
                notifyItemChanged(i);
                break;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row layout comes from HttpClient.inflate, and every child view is looked up once
        // here and kept in the holder so binding doesn't search the tree again.
        View v = HttpClient.inflate(parent, 2131493049, parent, false);
        ItemViewHolder holder = new ItemViewHolder(v);
        holder.contentView = v.findViewById(2131297846);
        holder.selectionView = v.findViewById(2131296716);
        holder.menuView = v.findViewById(2131297838);
        holder.avatarView = v.findViewById(2131297839);
        holder.nameView = v.findViewById(2131297840);
        holder.ribbonView = v.findViewById(2131297957);
        holder.titleView = v.findViewById(2131297956);
        holder.progressView = v.findViewById(2131297958);
        holder.thumbnailView = v.findViewById(2131296869);
        holder.overlayView = v.findViewById(2131297331);
        holder.badgeView = v.findViewById(2131297329);
        holder.durationView = v.findViewById(2131297334);
        holder.playIconView = v.findViewById(2131297332);
        holder.statusIconView = v.findViewById(2131297333);
        holder.actionRow = v.findViewById(2131297330);
        holder.divider = v.findViewById(2131296719);
        holder.subtitleView = v.findViewById(2131296720);
        // The underline flag is OR'd into the current paint flags so other flags on the subtitle
        // stay set.
        TextView subtitle = holder.subtitleView;
        if (subtitle != null) {
            subtitle.setPaintFlags(subtitle.getPaintFlags() | android.graphics.Paint.UNDERLINE_TEXT_FLAG);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder genericHolder, int position) {
        ItemViewHolder holder = (ItemViewHolder) genericHolder;
        JSONObject obj = items.get(position);
        // A null entry returns early and leaves whatever the recycled views last showed.
        if (obj == null) return;

        // Reset the image to prevent a stale one from a recycled view being displayed.
        holder.avatarView.setImageDrawable(null);
        holder.avatarView.setVisibility(View.VISIBLE);

        if (holder.durationView != null) {
            holder.durationView.setText(2131887095);
        }

        if (holder.subtitleView != null) {
            holder.subtitleView.setText(2131886570);
        }

        // The "names" field goes through ViewUtils.getLocalizedText with the row's context before
        // it is shown.
        String rawName = obj.optString("names", "");
        String resolvedName = ViewUtils.getLocalizedText(holder.itemView.getContext(), rawName);

        holder.nameView.setText(resolvedName);

        String icon = obj.optString("icon", "");
        ViewUtils.loadImage(holder.avatarView, holder.itemView.getContext(), icon);

        // The selection view is always hidden here, though it still gets a click listener below.
        holder.selectionView.setVisibility(View.GONE);

        boolean isSelected = (position == selectedIndex);
        String uuid = obj.optString("uuid", "");
        Integer currentProgress = progressByUuid.get(uuid);
        boolean hasProgress = currentProgress != null;
        // Progress wins over highlight: a highlighted uuid with progress 40 shows the progress
        // view and no ribbon or title.
        boolean isHighlighted = !hasProgress && highlightedUuids.contains(uuid);

        UpdateCornerRibbonView ribbonView = holder.ribbonView;
        if (ribbonView != null) {
            ribbonView.setVisibility(isHighlighted ? View.VISIBLE : View.GONE);
            if (isHighlighted) {
                ribbonView.setRibbonText(holder.itemView.getContext().getString(2131887668));
            }
        }

        TextView titleView = holder.titleView;
        if (titleView != null) {
            titleView.setVisibility(isHighlighted ? View.VISIBLE : View.GONE);
            // Title taps reach ItemClickListener in mode 0 with the holder and the row's JSON.
            titleView.setOnClickListener(new ItemClickListener(this, holder, obj, 0));
        }

        CircularProgressView progressView = holder.progressView;
        if (progressView != null) {
            if (hasProgress) {
                progressView.setVisibility(View.VISIBLE);
                progressView.setProgress(currentProgress);
            } else {
                progressView.setVisibility(View.GONE);
            }
        }

        // Show the expanded overlay/badge only when selected.
        holder.overlayView.setVisibility(isSelected ? View.VISIBLE : View.GONE);
        holder.badgeView.setVisibility(isSelected ? View.VISIBLE : View.GONE);

        // Rotate the thumbnail when expanded.
        holder.thumbnailView.setRotation(isSelected ? 180f : 0f);

        // Action area: loading indicator and name chips.
        LinearLayout actionRow = holder.actionRow;
        ImageView playIconView = holder.playIconView;
        ImageView statusIconView = holder.statusIconView;

        // Only the selected row shows icons and chips; the else branches below hide or empty
        // everything a recycled view might still carry.
        if (isSelected) {
            List<String> names = namesByUuid.get(uuid);
            Boolean loading = loadingByUuid.get(uuid);
            boolean isLoading = loading != null && loading;

            // Names present: the icon shows the spinner or the status state, and the chip grid is
            // rebuilt from scratch.
            if (names != null && !names.isEmpty()) {
                // Show the spinner or the status icon.
                if (isLoading) {
                    playIconView.setVisibility(View.VISIBLE);
                    statusIconView.setVisibility(View.GONE);
                    // Create the looping spin animation on first use.
                    if (spinAnimation == null) {
                        spinAnimation = android.view.animation.AnimationUtils.loadAnimation(holder.itemView.getContext(), com.raldevan.app.R.anim.spin_rotate);
                        spinAnimation.setRepeatCount(Animation.INFINITE);
                    }
                    // The single spinAnimation instance is shared by every loading row of this
                    // adapter.
                    holder.playIconView.startAnimation(spinAnimation);
                } else {
                    playIconView.clearAnimation();
                    playIconView.setVisibility(View.GONE);
                    statusIconView.setVisibility(View.VISIBLE);
                }

                if (actionRow != null) {
                    actionRow.setVisibility(View.VISIBLE);
                    // Chips from a previous bind are removed first, so rebinding never stacks a
                    // second grid.
                    actionRow.removeAllViews();
                    if (!names.isEmpty()) {
                        // Sizes are dp converted by screen density: at density 2.0 a chip is 80 px
                        // high, the gap 32 px and the row padding 4 px. Names are laid out two per
                        // line, so 3 names give two lines, the second holding one chip and an
                        // invisible spacer.
                        int count = names.size();
                        float dp = holder.itemView.getContext().getResources().getDisplayMetrics().density;
                        int chipHeight = (int) (40 * dp);
                        int gap = (int) (16 * dp);
                        int rowHorizontalPadding = (int) (2 * dp);
                        int index = 0;
                        int rowIndex = 0;
                        while (index < count) {
                            LinearLayout row = new LinearLayout(holder.itemView.getContext());
                            row.setOrientation(LinearLayout.HORIZONTAL);
                            LinearLayout.LayoutParams rowLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            // Top margin goes only on lines after the first, giving gaps between
                            // lines and none above the grid.
                            if (rowIndex > 0) rowLp.topMargin = gap;
                            row.setLayoutParams(rowLp);
                            row.setPadding(rowHorizontalPadding, 0, rowHorizontalPadding, 0);

                            for (int col = 0; col < 2; col++) {
                                if (index < count) {
                                    int finalIndex = index++;
                                    String rawNamePart = names.get(finalIndex);
                                    // A null name becomes an empty chip; trimming happens before
                                    // the length check.
                                    final String namePart = rawNamePart == null ? "" : rawNamePart.trim();
                                    // Names longer than 6 characters go to StringUtils.maskMiddle
                                    // as the first three characters, "***" and the last three;
                                    // e.g. "Speaker01" is passed as "Spe", "***", "r01". Names of
                                    // 6 or fewer characters are shown as they are.
                                    String masked = namePart.length() > 6 ? StringUtils.maskMiddle(namePart.substring(0,3), "***", namePart.substring(namePart.length()-3)) : namePart;
                                    TextView chip = new TextView(holder.itemView.getContext());
                                    // Width 0 with weight 1 splits the line evenly between the two
                                    // columns.
                                    LinearLayout.LayoutParams chipLp = new LinearLayout.LayoutParams(0, chipHeight);
                                    chipLp.weight = 1.0f;
                                    // Only the left column gets a right margin, which becomes the
                                    // gap between the two chips.
                                    if (col == 0) chipLp.rightMargin = gap;
                                    chip.setLayoutParams(chipLp);
                                    chip.setText(masked);
                                    chip.setGravity(Gravity.CENTER);
                                    chip.setTextSize(17f);
                                    chip.setIncludeFontPadding(false);
                                    // If the typeface can't be created the chip keeps its default
                                    // font.
                                    try {
                                        chip.setTypeface(android.graphics.Typeface.create("sans-serif-medium", android.graphics.Typeface.NORMAL));
                                    } catch (Exception ignored) {
                                    }
                                    // Compares the raw, untrimmed name, so a name with surrounding
                                    // spaces must equal currentName including those spaces.
                                    boolean isCurrent = uuid.equals(currentUuid) && rawNamePart != null && rawNamePart.equals(currentName);
                                    if (isCurrent) {
                                        chip.setEnabled(false);
                                        chip.setClickable(false);
                                        chip.setAlpha(0.5f);
                                        chip.setTextColor(Color.WHITE);
                                        chip.setBackgroundResource(DrawableIds.bg_nearby_chip_disabled);
                                    } else {
                                        chip.setEnabled(true);
                                        chip.setClickable(true);
                                        chip.setAlpha(1.0f);
                                        chip.setTextColor(Color.WHITE);
                                        chip.setBackgroundResource(DrawableIds.bg_nearby_chip);
                                    }

                                    // The listener is built for every chip, disabled or not, and
                                    // is given isCurrent along with the raw name and the row JSON.
                                    chip.setOnClickListener(new DeviceClickListener(this, isCurrent, holder, rawNamePart, obj));
                                    row.addView(chip);
                                } else {
                                    // The spacer fills the empty right slot with the same weight
                                    // and height, so a lone last chip stays half width.
                                    View spacer = new View(holder.itemView.getContext());
                                    LinearLayout.LayoutParams sLp = new LinearLayout.LayoutParams(0, chipHeight);
                                    sLp.weight = 1.0f;
                                    if (col == 0) sLp.rightMargin = gap;
                                    spacer.setLayoutParams(sLp);
                                    spacer.setVisibility(View.INVISIBLE);
                                    row.addView(spacer);
                                }
                            }

                            actionRow.addView(row);
                            rowIndex++;
                        }
                    }
                }
            } else {
                // Selected but without names: the loading or status icon still shows, while the
                // chip area is hidden and emptied.
                if (isLoading) {
                    playIconView.setVisibility(View.VISIBLE);
                    statusIconView.setVisibility(View.GONE);
                    // Create the looping spin animation on first use.
                    if (spinAnimation == null) {
                        spinAnimation = android.view.animation.AnimationUtils.loadAnimation(holder.itemView.getContext(), com.raldevan.app.R.anim.spin_rotate);
                        spinAnimation.setRepeatCount(Animation.INFINITE);
                    }
                    holder.playIconView.startAnimation(spinAnimation);
                } else {
                    playIconView.clearAnimation();
                    playIconView.setVisibility(View.GONE);
                    statusIconView.setVisibility(View.VISIBLE);
                }
                if (actionRow != null) {
                    actionRow.setVisibility(View.GONE);
                    actionRow.removeAllViews();
                }
            }
        } else {
            // Unselected rows show neither icon and stop any running spin, since a recycled view
            // may have been animating.
            playIconView.clearAnimation();
            playIconView.setVisibility(View.GONE);
            statusIconView.setVisibility(View.GONE);
            if (actionRow != null) {
                actionRow.setVisibility(View.GONE);
                actionRow.removeAllViews();
            }
        }

        // Click targets for handling selection and more actions.
        View content = holder.menuView != null ? holder.menuView : holder.contentView;
        // Click modes 1 to 4 tell ItemClickListener which view was tapped: the menu or content
        // view, the selection view, the status icon and the subtitle.
        content.setOnClickListener(new ItemClickListener(this, holder, obj, 1));
        holder.selectionView.setOnClickListener(new ItemClickListener(this, holder, obj, 2));
        holder.statusIconView.setOnClickListener(new ItemClickListener(this, holder, obj, 3));
        holder.subtitleView.setOnClickListener(new ItemClickListener(this, holder, obj, 4));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
