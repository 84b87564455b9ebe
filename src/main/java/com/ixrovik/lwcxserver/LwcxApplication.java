/*
 * Application subclass that stores itself in a static field on creation, builds one shared
 * lwcxLibServer from the application context, and exposes both statically with a global
 * WiFi-connected flag.
 */
package com.ixrovik.lwcxserver;

import android.app.Application;
import android.util.Log;

public class LwcxApplication extends Application {

    private String TAG = "LwcxApplication";


    public static lwcxLibServer mLwcxLibServer;


    public static boolean isConnectWifi=false;

    public static LwcxApplication getApplication() {
        return mInstance;
    }

    private static LwcxApplication mInstance;



    @Override
    public void onCreate() {
        super.onCreate();

        mInstance=this;
        mLwcxLibServer=new lwcxLibServer(mInstance.getApplicationContext());
        Log.i(TAG,"====onCreate");

    }

}
