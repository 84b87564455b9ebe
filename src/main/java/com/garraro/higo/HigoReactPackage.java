package com.garraro.higo;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.garraro.higo.audioPlayer.AudioPlayerModule;
import com.garraro.higo.lwcx_other.activity.LWTransmBgViewManager;
import com.garraro.higo.rnmodules.RNNativeModule;
import com.garraro.higo.testCode.OSModule;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Registers the program's native modules and the camera view with React Native. */
public class HigoReactPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Arrays.asList(new RNNativeModule(reactContext), new OSModule(reactContext),
                new AudioPlayerModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.singletonList(new LWTransmBgViewManager(reactContext));
    }
}
