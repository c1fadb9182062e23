/*
 * Gives React Native this app's native modules and its one view manager; both lists are built
 * fresh on every call.
 */
package com.talbetra.remoteconnect;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Hands React Native the app's native modules and its mouse-capture view. */
public class RemoteConnectPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Arrays.asList returns a fixed-size list, so adding a module to it later would throw.
        // Every module gets the same React context.
        return Arrays.asList(
                new HardwareInputModule(reactContext),
                new MicMuteModule(reactContext),
                new WatermarkOverlayModule(reactContext),
                new ChatNotifyModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // An immutable one-item list holding a new mouse-capture view manager.
        return Collections.singletonList(new HardwareMouseViewManager());
    }
}
