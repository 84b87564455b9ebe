package com.ixrovik.lwcxserver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the camera's native library behind lwcxLibServer (lwcxServer-lib-1.02), which
 * can't be had: a Robolectric shadow of its three native methods, answered by the stand-in camera
 * (WifiCameraStandIn). Installed through robolectric.properties (shadows=...).
 */
@Implements(lwcxLibServer.class)
public class ShadowLwcxLibServer {

    @Implementation
    protected static void __staticInitializer__() {
        // the native library is not loaded
    }

    @Implementation
    protected int serverInit() {
        return WifiCameraStandIn.get().serverInit();
    }

    @Implementation
    protected int setServerCB(lwcxLibServer.DataCb dataCb, int serverType) {
        WifiCameraStandIn.get().setCallback(dataCb, serverType);
        return 0;
    }

    @Implementation
    protected boolean sendCmdMsg(int msgType, int arg1, int arg2, String str) {
        return WifiCameraStandIn.get().command(msgType, arg1, arg2, str);
    }
}
