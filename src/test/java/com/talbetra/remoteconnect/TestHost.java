package com.talbetra.remoteconnect;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.PromiseImpl;
import com.gardalor.WebRTCModule.WebRTCModuleOptions;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

/** The host side of a test: the started React host and the events JS would receive. */
final class TestHost {
    final ReactInstanceManager host = new ReactInstanceManager(RuntimeEnvironment.getApplication());
    private final List<Object[]> events = new ArrayList<>();

    TestHost() {
        host.getReactContext().addDeviceEventListener((name, data) -> events.add(new Object[] {name, data}));
    }

    /** Calls a module method as JS does and gives what its promise resolved with. */
    Object call(String module, String method, Object... args) throws Exception {
        PromiseImpl promise = host.call(module, method, args);
        idle();
        return promise == null ? null : promise.getValue();
    }

    List<Object> events(String name) {
        idle();
        List<Object> out = new ArrayList<>();
        for (Object[] event : events) {
            if (event[0].equals(name)) out.add(event[1]);
        }
        return out;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The microphone mute of the audio device module the WebRTC module was handed. */
    static boolean micMuted() throws Exception {
        Object module = WebRTCModuleOptions.getInstance().audioDeviceModule;
        Field input = module.getClass().getDeclaredField("audioInput");
        input.setAccessible(true);
        Object record = input.get(module);
        Field mute = record.getClass().getDeclaredField("microphoneMute");
        mute.setAccessible(true);
        return mute.getBoolean(record);
    }
}
