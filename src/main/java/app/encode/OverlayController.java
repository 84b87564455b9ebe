/*
 * Plays two separate roles. Through getInstance it is a lazily created singleton whose no-argument
 * constructor builds three FilterGroup chains, and reset rebuilds two of them with fresh filters.
 * Through the eleven-argument constructor it is a Bluetooth ScanListener that filters scan results
 * by name pattern, keeps a shared device list and redraws it with BluetoothStatusView. Each
 * constructor fills only its own set of fields, so an instance serves one role.
 */
package app.encode;

import app.ui.BluetoothStatusView;
import ble.DeviceInfo;
import ble.ScanListener;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Pattern;

public final class OverlayController implements ScanListener
{
    /**
     * Each old group's child list is emptied before the group is destroyed, and every old filter
     * is then destroyed on its own. New filters are added as YUV, zoom, tile, TokenResult in both
     * groups, the same order the constructor uses. activeFilters is rebuilt only by addFilter, so
     * it holds the old filters until the first add below. basicFilter is left untouched.
     */
    public void reset() {
        final FilterGroup filter = this.filter;
        filter.filters.clear();
        filter.destroy();
        final FilterGroup filter2 = this.otherFilter;
        filter2.filters.clear();
        filter2.destroy();
        this.toPageTopFilter.destroy();
        this.otherToPageTopFilter.destroy();
        this.zoomFilter.destroy();
        this.otherZoomFilter.destroy();
        this.allContentFilter.destroy();
        this.otherAllContentFilter.destroy();
        this.imageNotifier.destroy();
        this.otherImageNotifier.destroy();
        this.toPageTopFilter = new YuvTextureFilter();
        this.otherToPageTopFilter = new YuvTextureFilter();
        this.zoomFilter = new ZoomFilter();
        this.otherZoomFilter = new ZoomFilter();
        this.imageNotifier = new TileFilter();
        this.otherImageNotifier = new TileFilter();
        this.allContentFilter = new TokenResult();
        this.otherAllContentFilter = new TokenResult();
        filter.addFilter(this.toPageTopFilter);
        filter2.addFilter(this.otherToPageTopFilter);
        filter.addFilter(this.zoomFilter);
        filter2.addFilter(this.otherZoomFilter);
        filter.addFilter(this.imageNotifier);
        filter2.addFilter(this.otherImageNotifier);
        filter.addFilter(this.allContentFilter);
        filter2.addFilter(this.otherAllContentFilter);
    }

    @Override
    public void onStart() { }

    @Override
    public void onStop() {
        // The flag and Runnable arrays are shared with the creator, and only element 0 is read;
        // the clear is posted 1000 ms ahead only while the flag is false.
        if (!this.isWaitingForClearConnectedAnim[0]) {
            this.handler.postDelayed(this.clearConnectedAnimation[0], 1000L);
        }
    }

    @Override
    public void onDevice(final DeviceInfo newDevice) {
        final String newDeviceName = newDevice.name;
        // find matches the pattern anywhere in the name; devices that do not match are ignored.
        if (!this.pattern.matcher(newDeviceName).find()) {
            return;
        }

        String process = BluetoothStatusView.maskName(newDeviceName);
        // XOR with true negates, so the list is touched only when the masked name differs from the
        // label text in imageView.
        if (process.equals(this.imageView.getText().toString()) ^ true) {
            /*- iterate through device list -*/
            int index = 0;

            // Matches by address first. A known address with the same name changes nothing, and
            // one with a new name replaces its entry in place. An unknown address is appended
            // unless some entry already has that name. For list [{a1, X-1}], {a1, X-2} replaces
            // the entry, {b2, X-1} is dropped and {c3, X-3} is appended. The list is redrawn only
            // after a change.
            while (true) {
                ArrayList list = this.deviceList;
                int size = list.size();
                LinearLayout linearlayout = this.parentScrollView;
                Activity activity = this.parentActivity;
                AlertDialog alertdialog = this.dialog;
                if (index >= size) {

                    Iterator iterator = list.iterator();
                    while (true) {
                        boolean hasNext = iterator.hasNext();
                        if (!hasNext) break;

                        Object next = iterator.next();
                        boolean equal = newDeviceName.equals(((DeviceInfo)next).name);
                        if (equal) return;
                    }

                    list.add(newDevice);
                    BluetoothStatusView.showDeviceList(this.showDevice, activity, linearlayout, list, this.imageView, this.selectedDeviceImage, alertdialog);
                    break;
                }

                DeviceInfo oldDevice = (DeviceInfo) list.get(index);
                if (newDevice.address.equals(oldDevice.address)) {
                    boolean equal = newDeviceName.equals(oldDevice.name);
                    if (equal) return;

                    list.set(index, newDevice);
                    BluetoothStatusView.showDeviceList(this.showDevice, activity, linearlayout, list, this.imageView, this.selectedDeviceImage, alertdialog);
                    break;
                }

                index += 1;
            }
        }
    }

    public static OverlayController getInstance() {
        // Double-checked locking on the volatile field creates one instance through the
        // no-argument constructor; instances built with the other constructor are not tracked
        // here.
        if (instance == null) {
            synchronized (OverlayController.class) {
                if (instance == null) {
                    instance = new OverlayController();
                }
            }
        }
        return instance;
    }

    public volatile static OverlayController instance = null;

    /**
     * Three-pass chain of YUV, zoom and tile filters, which reset does not rebuild.
     */
    public FilterGroup basicFilter;
    /**
     * filter and otherFilter each hold four passes, so setSize gives each three framebuffers; the
     * fields below keep handles to those passes for configuring and destroying them.
     */
    public FilterGroup filter;
    public FilterGroup otherFilter;
    public YuvTextureFilter toPageTopFilter;
    public YuvTextureFilter otherToPageTopFilter;
    public ZoomFilter zoomFilter;
    public ZoomFilter otherZoomFilter;
    public TileFilter imageNotifier;
    public TileFilter otherImageNotifier;
    public TokenResult allContentFilter;
    public TokenResult otherAllContentFilter;

    public OverlayController() {
        // this group is built but never kept
        FilterGroup detachedGroup = new FilterGroup();
        this.basicFilter = new FilterGroup();
        YuvTextureFilter detachedYuvFilter = new YuvTextureFilter();
        YuvTextureFilter basicYuvFilter = new YuvTextureFilter();
        ZoomFilter detachedZoomFilter = new ZoomFilter();
        ZoomFilter basicZoomFilter = new ZoomFilter();
        TileFilter detachedTileFilter = new TileFilter();
        TileFilter basicTileFilter = new TileFilter();
        detachedGroup.addFilter(detachedYuvFilter);
        this.basicFilter.addFilter(basicYuvFilter);
        detachedGroup.addFilter(detachedZoomFilter);
        this.basicFilter.addFilter(basicZoomFilter);
        detachedGroup.addFilter(detachedTileFilter);
        this.basicFilter.addFilter(basicTileFilter);

        this.filter = new FilterGroup();
        this.toPageTopFilter = new YuvTextureFilter();
        this.zoomFilter = new ZoomFilter();
        this.allContentFilter = new TokenResult();
        this.imageNotifier = new TileFilter();
        // Passes draw in the order they are added, not the order their fields are assigned:
        // allContentFilter is created before imageNotifier but added after it.
        this.filter.addFilter(this.toPageTopFilter);
        this.filter.addFilter(this.zoomFilter);
        this.filter.addFilter(this.imageNotifier);
        this.filter.addFilter(this.allContentFilter);

        this.otherFilter = new FilterGroup();
        this.otherToPageTopFilter = new YuvTextureFilter();
        this.otherZoomFilter = new ZoomFilter();
        this.otherImageNotifier = new TileFilter();
        this.otherAllContentFilter = new TokenResult();
        this.otherFilter.addFilter(this.otherToPageTopFilter);
        this.otherFilter.addFilter(this.otherZoomFilter);
        this.otherFilter.addFilter(this.otherImageNotifier);
        this.otherFilter.addFilter(this.otherAllContentFilter);
    }

    /**
     * UI references used only by onDevice and onStop; they stay null on the singleton.
     */
    public BluetoothStatusView showDevice;
    public Pattern pattern;
    public TextView imageView;
    public ArrayList deviceList;
    public Activity parentActivity;
    public LinearLayout parentScrollView;
    public ImageView selectedDeviceImage;
    public AlertDialog dialog;
    public boolean[] isWaitingForClearConnectedAnim;
    public Handler handler;
    public Runnable[] clearConnectedAnimation;

    /**
     * Stores references only; the filter fields stay null on an instance built this way.
     */
    public OverlayController(final BluetoothStatusView showDevice, final Pattern pattern, final TextView imageView, final ArrayList deviceList, final Activity parentActivity, final LinearLayout parentScrollView, final ImageView selectedDeviceImage, final AlertDialog dialog, final boolean[] isWaitingForClearConnectedAnim, final Handler handler, final Runnable[] clearConnectedAnimation) {
        this.showDevice = showDevice;
        this.pattern = pattern;
        this.imageView = imageView;
        this.deviceList = deviceList;
        this.parentActivity = parentActivity;
        this.parentScrollView = parentScrollView;
        this.selectedDeviceImage = selectedDeviceImage;
        this.dialog = dialog;
        this.isWaitingForClearConnectedAnim = isWaitingForClearConnectedAnim;
        this.handler = handler;
        this.clearConnectedAnimation = clearConnectedAnimation;
    }
}
