/*
 * Registers HardwareMouseView with React Native under the name RCPHardwareMouseView and builds a
 * new view from the themed context for each instance.
 */
package com.talbetra.remoteconnect;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;

/** Native view manager for the mouse-capture view. */
public class HardwareMouseViewManager extends SimpleViewManager<HardwareMouseView> {
  @Override
  public String getName() {
    return "RCPHardwareMouseView";
  }

  @Override
  protected HardwareMouseView createViewInstance(ThemedReactContext reactContext) {
    return new HardwareMouseView(reactContext);
  }
}
