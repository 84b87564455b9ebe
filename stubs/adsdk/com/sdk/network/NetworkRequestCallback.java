/*
 * Stand-in for an SDK's network callback (com.sdk, not served by any registry): only the type
 * that CompatApis.requestNetworkWithTimeout hands to ConnectivityManager.
 */
package com.sdk.network;

import android.net.ConnectivityManager;

public class NetworkRequestCallback extends ConnectivityManager.NetworkCallback {
}
