/*
 * Stand-in for an SDK's receiver (com.sdk, not served by any registry): only the type that
 * CompatApis.registerProxyReceiver registers. The SDK is not here, so nothing is forwarded.
 */
package com.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BroadcastReceiverProxy extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
