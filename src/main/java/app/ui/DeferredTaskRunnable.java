/*
 * Delayed step of a Bluetooth scan. When it runs, it reads the shared cancel flag and, if the flag
 * is still clear, starts a scan on the BleScanner with an OverlayController built from all its
 * fields.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.encode.OverlayController;
import ble.BleScanner;

import java.util.ArrayList;
import java.util.regex.Pattern;

/** 取消标志未置位时开始扫描，结果交给 OverlayController。 */
public final class DeferredTaskRunnable implements Runnable {

    public final BluetoothStatusView owner;
    /**
     * A one-element array shared by reference. The OverlayController receives the same array, so a
     * value written into element 0 is visible to every holder.
     */
    public final boolean[] cancelFlag;
    public final BleScanner dispatcher;
    public final Pattern pattern;
    public final TextView label;
    public final ArrayList items;
    public final Activity activity;
    public final LinearLayout container;
    public final ImageView icon;
    public final AlertDialog dialog;
    public final Handler handler;
    /**
     * Handed on by reference to the controller, like cancelFlag.
     */
    public final Runnable[] callbacks;

    public DeferredTaskRunnable(BluetoothStatusView owner,
                         boolean[] cancelFlag,
                         BleScanner dispatcher,
                         Pattern pattern,
                         TextView label,
                         ArrayList items,
                         Activity activity,
                         LinearLayout container,
                         ImageView icon,
                         AlertDialog dialog,
                         Handler handler,
                         Runnable[] callbacks) {
        this.owner = owner;
        this.cancelFlag = cancelFlag;
        this.dispatcher = dispatcher;
        this.pattern = pattern;
        this.label = label;
        this.items = items;
        this.activity = activity;
        this.container = container;
        this.icon = icon;
        this.dialog = dialog;
        this.handler = handler;
        this.callbacks = callbacks;
    }

    @Override
    public void run() {
        // The flag is read only here; once startScan has been called, this task does not check it
        // again.
        if (cancelFlag[0]) { return; }
        dispatcher.startScan(new OverlayController(
                owner, pattern, label, items, activity, container, icon, dialog,
                cancelFlag, handler, callbacks));
    }

}
