/*
 * Exposes MicMuteHolder to JavaScript as the MicMute module. Each method resolves its promise with
 * the holder's boolean result, or with false when the call throws, and never rejects.
 */
package com.talbetra.remoteconnect;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class MicMuteModule extends ReactContextBaseJavaModule {
  public MicMuteModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return "MicMute";
  }

  @ReactMethod
  public void isInstalled(Promise promise) {
    try {
      promise.resolve(MicMuteHolder.isInstalled());
    } catch (Exception e) {
      promise.resolve(false);
    }
  }

  @ReactMethod
  public void setMuted(boolean muted, Promise promise) {
    try {
      // Resolves false when no audio module has been installed yet.
      promise.resolve(MicMuteHolder.setMuted(muted));
    } catch (Exception e) {
      promise.resolve(false);
    }
  }
}
