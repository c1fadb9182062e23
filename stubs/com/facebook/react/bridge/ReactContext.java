/*
 * Stand-in for React Native's ReactContext (host runtime, not runnable here): the Android context
 * that native modules see, the JS event emitter and the current activity.
 */
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactContext extends ContextWrapper {
    private final List<RCTDeviceEventEmitter> listeners = new CopyOnWriteArrayList<>();
    private final RCTDeviceEventEmitter emitter = (eventName, data) -> {
        for (RCTDeviceEventEmitter listener : listeners) {
            listener.emit(eventName, data);
        }
    };
    private volatile boolean active;
    private volatile Activity currentActivity;

    public ReactContext(Context base) {
        super(base);
    }

    /** The host side listens here for what JS would receive through the device event emitter. */
    public void addDeviceEventListener(RCTDeviceEventEmitter listener) {
        listeners.add(listener);
    }

    public <T> T getJSModule(Class<T> jsInterface) {
        return jsInterface.cast(emitter);
    }

    /** True between the host's start and its destroy. */
    public boolean hasActiveReactInstance() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void onHostResume(Activity activity) {
        currentActivity = activity;
    }

    public void onHostDestroy(Activity activity) {
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }
}
