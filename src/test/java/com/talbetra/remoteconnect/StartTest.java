/*
 * Checks that the manifest starts MainApplication with the microphone already muted. It checks
 * that the host loads exactly the expected native modules, view managers and Expo modules in
 * order. Last, it checks that a captured key dispatched to MainActivity reaches JS as a down
 * event.
 */
package com.talbetra.remoteconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import expo.modules.kotlin.AppContext;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startsFromManifestWithEveryModuleAndForwardsKeys() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        // Checked before any TestHost exists, so the mute must come from the application's own
        // start.
        assertTrue(TestHost.micMuted());

        TestHost host = new TestHost();
        // The host keeps modules in a LinkedHashMap, so this comparison also fixes the order in
        // which the packages create them.
        assertEquals(Arrays.asList("HardwareInput", "MicMute", "WatermarkOverlay", "ChatNotify"),
                Arrays.asList(host.host.getNativeModules().keySet().toArray()));
        assertEquals("[RCPHardwareMouseView]", host.host.getViewManagers().keySet().toString());
        assertEquals("[RcpFileIo, RcpAppTask]",
                new AppContext(host.host.getReactContext()).getRegistry().keySet().toString());

        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        host.call("HardwareInput", "setKeyboardCapture", true);
        // Action down, key A, repeat 0, meta 0, device id 1, keyboard source: a key that capture
        // consumes and forwards.
        KeyEvent key = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A, 0, 0, 1, 0, 0,
                android.view.InputDevice.SOURCE_KEYBOARD);
        assertTrue(activity.dispatchKeyEvent(key));
        Map<?, ?> event = (Map<?, ?>) host.events("RCPHardwareKey").get(0);
        assertEquals("down", event.get("action"));
        assertEquals(KeyEvent.KEYCODE_A, event.get("keyCode"));
        // Destroyed here because this test has no @After hook.
        host.host.destroy();
    }
}
