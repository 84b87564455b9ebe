package core;

import android.content.Context;

import com.ixrovik.lwcxserver.lwcxLibServer;

/**
 * The WiFi camera's process-wide state in the main app (what the camera program keeps in its
 * Application): the camera library's server, the application context, and whether the camera
 * link is up.
 */
public final class AppGlobals {

    public static volatile lwcxLibServer server;
    public static volatile Context globalContext;
    public static volatile boolean ready;

    private AppGlobals() {
    }

    /** Creates the camera library's server once, on the application context. */
    public static synchronized void init(Context context) {
        if (globalContext == null) {
            globalContext = context.getApplicationContext();
        }
        if (server == null) {
            server = new lwcxLibServer(globalContext);
        }
    }
}
