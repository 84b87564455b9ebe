/*
 * Handles clicks on the address editing screen, one behaviour per listener chosen by action:
 * closing, asking for confirmation, showing a toast, or opening a region picker sheet. The picker
 * path lazily loads the bundled china_regions.json into the shared AudioAppUtils.regions cache,
 * pre-selects a province, city, district and street by matching the text already in regionView,
 * then wires two RecyclerViews and a search box to helper objects. Small mutable arrays (level,
 * selectedPath, items, currentSearch) are the shared state: RegionListUpdater redraws from them,
 * while LevelSelection, ScanData and SearchTextWatcher hold them and the updater. When no regions
 * are available, no sheet is shown.
 */
package app.ui.handlers;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.account.DialogUtil;
import app.bridge.ActionWrapper;
import app.mall.ActionClickListener;
import app.mall.DialogDismissListener;
import app.region.RegionNames;
import app.ui.ActionDialogClickListener;
import app.util.AudioAppUtils;
import app.util.ScanGroup;
import app.util.ToastHelper;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.raldevan.app.R;
import com.raldevan.app.ui.EditAddressActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/**
 * Combined click handler for {@link EditAddressActivity}.
 *
 * Action field values:
 *   ACTION_CLOSE   (0) = close activity
 *   ACTION_CONFIRM (1) = show a confirmation dialog
 *   ACTION_INVALID (2) = show a toast
 *   other          = open the region picker sheet
 */
public final class EditAddressClickListener implements View.OnClickListener {

    /**
     * Action codes; any value other than these three opens the region picker.
     */
    private static final int ACTION_CLOSE   = 0;
    private static final int ACTION_CONFIRM = 1;
    private static final int ACTION_INVALID = 2;

    public final int action;
    public final EditAddressActivity activity;

    public EditAddressClickListener(EditAddressActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        EditAddressActivity activity = this.activity;
        // Arrow-form cases do not fall through, so each click runs exactly one branch.
        switch (action) {
            case ACTION_CLOSE -> activity.finish();
            case ACTION_CONFIRM -> {
                MaterialAlertDialogBuilder builder = DialogUtil.createBuilder(activity);
                builder.setMessage(2131886672);
                builder.setNegativeButton(android.R.string.cancel, null);
                // Confirming hands off to ActionDialogClickListener with selector 3; the cancel
                // button only closes the dialog.
                builder.setPositiveButton(2131886671, new ActionDialogClickListener(3, activity));
                DialogUtil.show(builder);
            }
            case ACTION_INVALID -> ToastHelper.showToast(activity,
                    activity.getString(2131886670),
                    0);
            default -> {
                // Stays empty when the view or its text is missing, which skips both pre-selection
                // blocks below; otherwise holds the trimmed label.
                String currentRegion = "";
                EditAddressActivity activityRef = activity;
                TextView regionText = activityRef.regionView;
                CharSequence seq;
                if (regionText != null && (seq = regionText.getText()) != null) {
                    currentRegion = seq.toString().trim();
                }
                // Built before the sheet exists and later given to ScanData; its behaviour is set
                // by selector 10 inside ActionWrapper.
                ActionWrapper adapter = new ActionWrapper(10, activityRef);
                // Double-checked load: the unlocked read skips locking once the cache is filled,
                // and the second read inside the lock keeps two clicks from parsing the asset
                // twice.
                List<ScanGroup> regions = AudioAppUtils.regions;
                if (regions == null) {
                    synchronized (AudioAppUtils.class) {
                        if (AudioAppUtils.regions != null) {
                            regions = AudioAppUtils.regions;
                        } else {
                            // Load the bundled region tree once; any read or parse failure leaves an empty list
                            try (InputStream stream = activityRef.getApplicationContext().getAssets()
                                    .open("china_regions.json");
                                 BufferedReader reader = new BufferedReader(
                                         new InputStreamReader(stream, StandardCharsets.UTF_8))) {
                                StringBuilder builder = new StringBuilder();
                                char[] buffer = new char[8192];
                                int read;
                                // Reads 8192-char chunks until read returns -1, so the whole file
                                // is in builder before it is parsed as a JSON array.
                                while ((read = reader.read(buffer)) >= 0) {
                                    builder.append(buffer, 0, read);
                                }
                                AudioAppUtils.regions = AudioAppUtils.parseRegionTree(new JSONArray(builder.toString()));
                            } catch (Exception e) {
                                // Caching an empty list on failure means later clicks do not retry
                                // the load and the picker stays closed.
                                AudioAppUtils.regions = Collections.EMPTY_LIST;
                            }
                            regions = AudioAppUtils.regions;
                        }
                    }
                }
                // The sheet is only built and shown when at least one province is available.
                if (!regions.isEmpty()) {
                    BottomSheetDialog sheet = new BottomSheetDialog(activityRef, 2131952364);
                    View contentView = LayoutInflater.from(activityRef).inflate(2131492965, null);
                    sheet.setContentView(contentView);
                    // Expanding with collapse skipped opens the sheet at full height and lets it
                    // close without stopping half open.
                    View bottomSheet = sheet.findViewById(com.google.android.material.R.id.design_bottom_sheet);
                    if (bottomSheet != null) {
                        BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(bottomSheet);
                        behavior.setSkipCollapsed(true);
                        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    }
                    ImageButton closeBtn = contentView.findViewById(R.id.btnCloseRegionPicker);
                    TextView titleText = contentView.findViewById(R.id.tvRegionPickerTitle);
                    View clearBtn = contentView.findViewById(R.id.btnClearRegionSearch);
                    EditText searchInput = contentView.findViewById(R.id.etRegionSearch);
                    TextView emptyText = contentView.findViewById(R.id.tvRegionEmpty);
                    RecyclerView topList = contentView.findViewById(R.id.rvRegionTop);
                    RecyclerView bottomList = contentView.findViewById(R.id.rvRegionBottom);
                    topList.setLayoutManager(new LinearLayoutManager(activityRef));
                    bottomList.setLayoutManager(new LinearLayoutManager(activityRef));

                    // Array holders let the listeners built below share and change this state;
                    // level is the depth being browsed and selectedPath keeps the province, city,
                    // district and street indexes.
                    int[] level = {0};
                    int[] selectedPath = new int[4];
                    int[] selectedProvince = {0};
                    int[] selectedCity = {0};
                    int[] selectedDistrict = {0};
                    int[] selectedStreet = {0};
                    ArrayList<String> items = new ArrayList<>();
                    // Current search text, written by the text watcher and read by the updater.
                    String[] currentSearch = {""};

                    // Pre-selection removes all whitespace, e.g. "Province City" becomes
                    // "ProvinceCity", and then takes the first province whose key occurs in that
                    // text.
                    if (!regions.isEmpty() && currentRegion != null && !currentRegion.trim().isEmpty()) {
                        String normalizedInput = currentRegion.trim().replaceAll("\\s+", "");
                        for (int pi = 0; pi < regions.size(); pi++) {
                            ScanGroup province = regions.get(pi);
                            if (normalizedInput.startsWith(province.key)
                                    || normalizedInput.contains(province.key)) {
                                selectedProvince[0] = pi;
                                List<ScanGroup> cities = province.filters;
                                if (!cities.isEmpty()) {
                                    int ci = 0;
                                    // Takes the first non-placeholder city whose key occurs in the
                                    // input; when none matches, the loop ends with ci equal to
                                    // cities.size().
                                    for (; ci < cities.size(); ci++) {
                                        ScanGroup c = cities.get(ci);
                                        if (!AudioAppUtils.isPlaceholderName(c.key)
                                                && normalizedInput.contains(c.key)) {
                                            break;
                                        }
                                    }
                                    // no matching city: fall back to the first one
                                    if (ci >= cities.size()) {
                                        ci = 0;
                                    }
                                    if (cities.size() == 1
                                            && AudioAppUtils.isPlaceholderName(cities.get(0).key)) {
                                        ci = 0;
                                    }
                                    selectedCity[0] = ci;
                                    List<ScanGroup> districts = cities.get(ci).filters;
                                    if (!districts.isEmpty()) {
                                        // District and street indexes come from findBestMatchIndex
                                        // on the same normalized text, and streets are only
                                        // searched under the chosen district.
                                        selectedDistrict[0] = AudioAppUtils.findBestMatchIndex(normalizedInput, districts);
                                        List<ScanGroup> streets = districts
                                                .get(selectedDistrict[0]).filters;
                                        if (!streets.isEmpty()) {
                                            selectedStreet[0] = AudioAppUtils.findBestMatchIndex(normalizedInput, streets);
                                        }
                                    }
                                }
                                // Stops at the first matching province; with no match every index
                                // stays 0.
                                break;
                            }
                        }
                    }

                    // Even without a province match this runs with all indexes 0, so the first
                    // entries are shown. The path list starts with the resolved province and adds
                    // only non-empty city, district and street names; level becomes 3 when the
                    // list findDistricts returns for the chosen province, city and district is
                    // non-empty, else 2.
                    if (currentRegion != null && !currentRegion.trim().isEmpty()) {
                        RegionNames tuple = AudioAppUtils.resolveAddress(regions, selectedProvince[0], selectedCity[0], selectedDistrict[0], selectedStreet[0]);
                        items.clear();
                        items.add(tuple.province);
                        if (!tuple.city.isEmpty()) {
                            items.add(tuple.city);
                        }
                        if (!tuple.district.isEmpty()) {
                            items.add(tuple.district);
                        }
                        if (!tuple.street.isEmpty()) {
                            items.add(tuple.street);
                        }
                        selectedPath[0] = selectedProvince[0];
                        selectedPath[1] = selectedCity[0];
                        selectedPath[2] = selectedDistrict[0];
                        selectedPath[3] = selectedStreet[0];
                        List<ScanGroup> streets = AudioAppUtils.findDistricts(
                                regions, selectedPath[0], selectedPath[1], selectedPath[2]);
                        level[0] = !streets.isEmpty() ? 3 : 2;
                    }

                    int[] finalLevel = level;
                    String[] finalCurrentSearch = currentSearch;
                    EditText finalSearchInput = searchInput;
                    FeedAdapter topAdapter = new FeedAdapter();
                    RegionAdapter bottomAdapter = new RegionAdapter();
                    topList.setAdapter(topAdapter);
                    bottomList.setAdapter(bottomAdapter);

                    // RegionListUpdater is the one redraw routine over the shared arrays and both
                    // adapters; LevelSelection, ScanData and SearchTextWatcher each receive it.
                    RegionListUpdater refreshUI = new RegionListUpdater(titleText, activityRef, finalLevel, topAdapter, items, regions, selectedPath, clearBtn, finalCurrentSearch, finalSearchInput, bottomAdapter,
                            emptyText);
                    LevelSelection callback = new LevelSelection(finalLevel, items,
                            selectedPath, finalCurrentSearch, finalSearchInput, refreshUI);

                    // Clicks on the path list work on the LevelSelection; clicks on option rows on the
                    // ScanData, which also holds the sheet.
                    topAdapter.owner = callback;
                    // Option-row clicks go to ScanData, which also holds the sheet and the
                    // ActionWrapper built earlier.
                    bottomAdapter.listener = new ScanData(finalLevel, selectedPath,
                            items, regions, refreshUI, adapter, sheet);

                    searchInput.addTextChangedListener(new SearchTextWatcher(finalCurrentSearch, emptyText, refreshUI));
                    // Clicks on the empty-state text go to ActionClickListener with selector 27
                    // and the search field.
                    emptyText.setOnClickListener(new ActionClickListener(27, finalSearchInput));
                    closeBtn.setOnClickListener(new DialogDismissListener(sheet, 8));
                    // Draws the lists from the pre-selected state before the sheet becomes
                    // visible.
                    refreshUI.run();
                    sheet.show();
                }
            }
        }
    }

}
