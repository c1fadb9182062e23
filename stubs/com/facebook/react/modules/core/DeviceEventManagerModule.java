/*
 * Stand-in for React Native's DeviceEventManagerModule (host runtime, not runnable here): the
 * emitter through which native code sends device events to JS.
 */
package com.facebook.react.modules.core;

public final class DeviceEventManagerModule {
    private DeviceEventManagerModule() {}

    public interface RCTDeviceEventEmitter {
        void emit(String eventName, Object data);
    }
}
