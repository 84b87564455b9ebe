/*
 * Reacts to taps on a NearbyUsersAdapter row by acting on a MiniProgramHomeFragment, which each
 * kind reaches through a different adapter field (retryView, footerView, headerView, emptyView or
 * errorView). When that field is null, the tap does nothing. The holder's current adapter position
 * is read at click time, and -1 (no longer bound) aborts the action. Kinds 1 and 3 share the
 * fragment's selection state: they replace selectedUuid and uuidPattern and call stopScanning
 * before an optional restartScan. Kind 0 hands its download to the fragment's ioExecutor rather
 * than running it on the click thread.
 */
package app.ui.handlers;

import android.view.View;

import app.mall.TaskRunner;
import app.ui.TaskRunnable3;
import app.util.ToastHelper;

import ble.BleManager;

import miniprogram.download.MiniProgramManager;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONObject;

/**
 * Click listener for NearbyUsersAdapter rows. kind selects the action: 0 = fetch the
 * program with the row's uuid, 1 = toggle the row's selection and scan for it, 2 = remove
 * the row, 3 = select the row and scan for it, other = disconnect and open the row.
 */
public final class ItemClickListener implements View.OnClickListener {
    /**
     * Adapter whose callback fields lead to the fragment; for kind 1 its selectedIndex is also
     * updated here.
     */
    public final NearbyUsersAdapter owner;
    /**
     * Kept so the row's position is read at click time rather than at bind time, which keeps the
     * index right after rows move.
     */
    public final ItemViewHolder holder;
    /**
     * Row data: "uuid" and "device_pattern" are read here, and the whole object is passed to
     * openMiniProgram by the default kind.
     */
    public final JSONObject json;
    public final int kind;

    public ItemClickListener(NearbyUsersAdapter owner, ItemViewHolder holder, JSONObject json, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.holder = holder;
        this.json = json;
    }

    @Override
    public final void onClick(View view) {
        int mode = this.kind;
        switch (mode) {
            case 0: {
                NearbyUsersAdapter owner = this.owner;
                // The -1 check below only runs when retryView is set; without it the tap is
                // ignored outright.
                if (owner.retryView != null) {
                    ItemViewHolder retry = this.holder;
                    // -1 is RecyclerView's no-position value, seen when the row was removed or
                    // rebound before the click was delivered.
                    if (retry.getBindingAdapterPosition() == -1) {
                        return;
                    }
                    MiniProgramHomeFragment home = owner.retryView.fragment;
                    JSONObject candidate = this.json;
                    // Guarding on isAdded keeps requireContext from throwing when the fragment is
                    // detached.
                    if (home.isAdded()) {
                        String uuid = candidate.optString("uuid", "");
                        // A row with no "uuid" yields "" and is ignored.
                        if (!uuid.isEmpty()) {
                            MiniProgramManager manager = new MiniProgramManager(home.requireContext());
                            // Connectivity is checked before the program lookup, so an offline tap
                            // shows one toast and never calls findProgram.
                            if (!manager.isNetworkAvailable()) {
                                ToastHelper.showToast(home.requireContext(), 2131888008);
                            } else {
                                JSONObject desc = manager.findProgram(uuid);
                                if (desc == null) {
                                    ToastHelper.showToast(home.requireContext(), 2131888006);
                                } else {
                                    // Progress for this uuid is reset to 0 before the TaskRunner,
                                    // holding the manager, descriptor and uuid, is queued on the
                                    // fragment's ioExecutor.
                                    home.adapter.setProgress(0, uuid);
                                    TaskRunner task = new TaskRunner(home, manager, desc, uuid);
                                    home.ioExecutor.execute(task);
                                }
                            }
                        }
                    }
                }
                return;
            }
            case 1: {
                NearbyUsersAdapter owner = this.owner;
                owner.getClass();
                ItemViewHolder holder = this.holder;
                int position = holder.getBindingAdapterPosition();
                if (position != -1) {
                    boolean changed = false;
                    // Tapping the selected row clears the selection. Any other row becomes
                    // selected, and both old and new rows are redrawn; for example, selected 2 and
                    // tap 5 notifies 2, then 5, leaving selectedIndex 5.
                    if (owner.selectedIndex == position) {
                        owner.selectedIndex = -1;
                        owner.notifyItemChanged(position);
                    } else {
                        int prevSelected = owner.selectedIndex;
                        owner.selectedIndex = position;
                        if (prevSelected != -1) {
                            owner.notifyItemChanged(prevSelected);
                        }
                        owner.notifyItemChanged(owner.selectedIndex);
                        // changed is true only when a new row was selected; a deselect leaves it
                        // false and takes the clearing path below.
                        changed = true;
                    }
                    PermissionResultCallback callback = owner.footerView;
                    if (callback != null) {
                        JSONObject json = this.json;
                        MiniProgramHomeFragment home = callback.fragment;
                        if (!changed) {
                            // The previous uuid is kept so its row's names can be cleared after
                            // the selection fields are nulled.
                            String previous = home.selectedUuid;
                            home.selectedUuid = null;
                            home.uuidPattern = null;
                            home.stopScanning();
                            if (previous != null && home.adapter != null) {
                                home.adapter.setNames(previous, null);
                            }
                        } else {
                            home.stopScanning();
                            // A missing "uuid" becomes "" rather than null, so the scan guard
                            // below still passes.
                            home.selectedUuid = json.optString("uuid", "");
                            String pattern = json.optString("device_pattern", "");
                            // An absent or empty "device_pattern" leaves no pattern, which means
                            // no scan.
                            if (pattern == null || pattern.isEmpty()) {
                                home.uuidPattern = null;
                            } else {
                                try {
                                    home.uuidPattern = Pattern.compile(pattern);
                                } catch (PatternSyntaxException e) {
                                    home.uuidPattern = null;
                                }
                            }
                            if (home.uuidPattern != null) {
                                if (home.bleScanner != null) {
                                    String uuid = home.selectedUuid;
                                    if (uuid != null && home.uuidPattern != null) {
                                        // The flag is set and this uuid's names are cleared before
                                        // the scan restarts. Without bleScanner, nothing starts
                                        // even though the uuid stays selected.
                                        home.scanning = true;
                                        if (home.adapter != null) {
                                            home.adapter.setNames(uuid, null);
                                        }
                                        home.restartScan();
                                    }
                                }
                            } else {
                                home.stopScanning();
                            }
                            if (home.recyclerView != null && position >= 0) {
                                // Queued on the RecyclerView's message queue with this position
                                // and code 9, so it runs after the click handler returns.
                                home.recyclerView.post(new TaskRunnable3(position, 9, home));
                            }
                        }
                    }
                }
                return;
            }
            case 2: {
                NearbyUsersAdapter owner = this.owner;
                owner.getClass();
                ItemViewHolder holder = this.holder;
                int position = holder.getBindingAdapterPosition();
                // Kind 2 reaches the fragment through headerView; the -1 check applies only when
                // that is set.
                PermissionResultCallback callback = owner.headerView;
                if (callback != null) {
                    if (position == -1) {
                        return;
                    }
                    MiniProgramHomeFragment home = callback.fragment;
                    JSONObject candidate = this.json;
                    // The program is removed by uuid first; the row is then dropped from the
                    // fragment's adapter only if the position is inside its item list.
                    home.removeMiniProgram(candidate.optString("uuid", ""));
                    NearbyUsersAdapter adapter = home.adapter;
                    if (position >= 0) {
                        if (position < adapter.items.size()) {
                            adapter.items.remove(position);
                            // Removing a single item keeps the other rows bound instead of forcing
                            // a full rebind.
                            adapter.notifyItemRangeRemoved(position, 1);
                            return;
                        }
                    } else {
                        adapter.getClass();
                    }
                }
                return;
            }
            case 3: {
                NearbyUsersAdapter owner = this.owner;
                owner.getClass();
                ItemViewHolder holder = this.holder;
                int position = holder.getBindingAdapterPosition();
                // Kind 3 selects like kind 1 but leaves selectedIndex alone and posts no follow-up
                // task.
                PermissionResultCallback callback = owner.emptyView;
                if (callback != null) {
                    if (position == -1) {
                        return;
                    }
                    MiniProgramHomeFragment home = callback.fragment;
                    JSONObject json = this.json;
                    // The running scan is stopped before the selection fields change. When there
                    // is no valid pattern or no scanner, it simply stays stopped.
                    home.stopScanning();
                    home.selectedUuid = json.optString("uuid", "");
                    String pattern = json.optString("device_pattern", "");
                    if (pattern == null || pattern.isEmpty()) {
                        home.uuidPattern = null;
                    } else {
                        try {
                            home.uuidPattern = Pattern.compile(pattern);
                        } catch (PatternSyntaxException e) {
                            home.uuidPattern = null;
                        }
                    }
                    if (home.uuidPattern != null && home.bleScanner != null) {
                        String uuid = home.selectedUuid;
                        if (uuid != null && home.uuidPattern != null) {
                            home.scanning = true;
                            if (home.adapter != null) {
                                home.adapter.setNames(uuid, null);
                            }
                            home.restartScan();
                        }
                    }
                }
                return;
            }
            default: {
                NearbyUsersAdapter owner = this.owner;
                owner.getClass();
                ItemViewHolder holder = this.holder;
                int position = holder.getBindingAdapterPosition();
                PermissionResultCallback callback = owner.errorView;
                if (callback != null) {
                    if (position == -1) {
                        return;
                    }
                    MiniProgramHomeFragment home = callback.fragment;
                    JSONObject candidate = this.json;
                    // Scanning stops and any BLE link is dropped before opening. Exceptions from
                    // getInstance or disconnect are swallowed, so the open below still runs.
                    home.stopScanning();
                    try {
                        BleManager.getInstance(home.requireContext()).disconnect();
                    } catch (Exception e) {
                        // disconnect failures are ignored
                    }
                    home.openMiniProgram(null, null, candidate, false);
                }
            }
        }
    }
}
