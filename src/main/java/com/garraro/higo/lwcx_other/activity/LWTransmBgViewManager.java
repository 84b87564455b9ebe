/*
 * Registers LWTransmBgView with React Native under the name LWTransmBgView and keeps the most
 * recently created instance, so photo and record calls are forwarded to it. Both calls do nothing
 * until a view has been created.
 */
package com.garraro.higo.lwcx_other.activity;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;

public class LWTransmBgViewManager extends SimpleViewManager<LWTransmBgView> {

  public static final String REACT_CLASS = "LWTransmBgView";
  private LWTransmBgView currentView;

  public LWTransmBgViewManager(ReactApplicationContext context) {

  }

  @Override
  protected LWTransmBgView createViewInstance(ThemedReactContext reactContext) {
    currentView = new LWTransmBgView(reactContext);
    return currentView;
  }

  @ReactMethod
  public void photo() {
    if (currentView != null) {
      currentView.photo();
    }
  }

  @ReactMethod
  public void record() {
    if (currentView != null) {
      currentView.record();
    }
  }

  @Override
  public String getName() {
    return REACT_CLASS;
  }
  
}
