package com.garraro.higo;

import com.facebook.react.ReactActivity;

/**
 * The React Native screen: runs the program's JavaScript component, which shows the camera view
 * (LWTransmBgView) and calls the native modules of HigoReactPackage.
 */
public class MainActivity extends ReactActivity {

    @Override
    protected String getMainComponentName() {
        return "higo";
    }
}
