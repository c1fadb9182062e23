/*
 * Tests the HardwareInput native module through a fresh TestHost per test. It checks which
 * attached devices the module reports as a keyboard or a mouse, and the RCPHardwareInputDevices
 * event sent for each input manager device message. It also checks which key events MainActivity
 * consumes and forwards as RCPHardwareKey once keyboard capture is on. Devices are added through
 * Robolectric's input manager shadow. Results are read back as maps from promise values or from
 * the recorded events. stop destroys the host so that each module is invalidated after every test.
 */
package com.talbetra.remoteconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.input.InputManager;
import android.os.Handler;
import android.view.InputDevice;
import android.view.KeyEvent;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.InputDeviceBuilder;
import org.robolectric.shadows.ShadowInputManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HardwareInputTest {
    /**
     * Built anew before each test, so modules and recorded events never carry over between tests.
     */
    private TestHost host;
    /**
     * Shadow of the application's InputManager; devices added or removed here are the ones the
     * module's queries see.
     */
    private ShadowInputManager inputs;

    @Before
    public void start() {
        host = new TestHost();
        // The cast is needed because getSystemService returns Object, and shadowOf must pick the
        // InputManager shadow.
        inputs = shadowOf((InputManager) RuntimeEnvironment.getApplication().getSystemService(Context.INPUT_SERVICE));
    }

    @After
    public void stop() {
        // destroy invalidates every module; the last test relies on this turning keyboard capture
        // off.
        host.host.destroy();
    }

    /**
     * Product id reuses the vendor value, so vendor 0 gives a device with both ids zero, the
     * "without ids" case below.
     */
    private static InputDevice device(int id, int sources, int vendor, int keyboardType) {
        return InputDeviceBuilder.newBuilder().setId(id).setName("d" + id).setSources(sources)
                .setVendorId(vendor).setProductId(vendor).setKeyboardType(keyboardType).build();
    }

    /**
     * Reads the map that the getInputState promise resolved with, exactly as JS would receive it.
     */
    private Map<?, ?> inputState() throws Exception {
        return (Map<?, ?>) host.call("HardwareInput", "getInputState");
    }

    /**
     * Both flags must stay false through three near-miss devices and turn true only once a
     * qualifying keyboard and mouse are added.
     */
    @Test
    public void inputStateCountsOnlyRealKeyboardsAndMice() throws Exception {
        assertEquals(false, inputState().get("hasKeyboard"));
        assertEquals(false, inputState().get("hasMouse"));
        // Without ids, non-alphabetic, or a touchscreen that also reports mouse: none counts.
        inputs.addInputDevice(device(11, InputDevice.SOURCE_KEYBOARD, 0, InputDevice.KEYBOARD_TYPE_ALPHABETIC));
        // Has ids but a non-alphabetic keyboard type, so it must not set hasKeyboard.
        inputs.addInputDevice(device(12, InputDevice.SOURCE_KEYBOARD, 7, InputDevice.KEYBOARD_TYPE_NON_ALPHABETIC));
        // Reports mouse together with touchscreen; the test expects that combination not to count
        // as a mouse.
        inputs.addInputDevice(device(13, InputDevice.SOURCE_MOUSE | InputDevice.SOURCE_TOUCHSCREEN, 7, 0));
        assertEquals(false, inputState().get("hasKeyboard"));
        assertEquals(false, inputState().get("hasMouse"));

        // With vendor and product ids and an alphabetic type, this is the first device that counts
        // as a keyboard.
        inputs.addInputDevice(device(14, InputDevice.SOURCE_KEYBOARD, 7, InputDevice.KEYBOARD_TYPE_ALPHABETIC));
        inputs.addInputDevice(device(15, InputDevice.SOURCE_MOUSE, 7, 0));
        assertEquals(true, inputState().get("hasKeyboard"));
        assertEquals(true, inputState().get("hasMouse"));
    }

    /**
     * Plays the system's part by posting straight to the listener the module registered, then
     * checks that each message yields one full state event.
     */
    @Test
    public void deviceChangesSendTheFullState() throws Exception {
        // The system's part: it tells each listener registered with the input manager.
        Object global = ReflectionHelpers.callStaticMethod(
                Class.forName("android.hardware.input.InputManagerGlobal"), "getInstance");
        // Reaches the platform's internal listener list by reflection. Exactly one entry is
        // expected, the handler the module registered when the host started.
        List<Handler> listeners = ReflectionHelpers.getField(global, "mInputDeviceListeners");
        assertEquals(1, listeners.size());

        // The device must be present before the message is delivered, since the event carries the
        // state as queried at that moment.
        inputs.addInputDevice(device(21, InputDevice.SOURCE_MOUSE, 7, 0));
        // The numbers are the message codes that the test's own labels name, and each one is
        // delivered with device id 21.
        deliver(listeners.get(0), 1); // added
        deliver(listeners.get(0), 3); // changed
        inputs.removeInputDevice(21);
        deliver(listeners.get(0), 2); // removed

        // Three messages give three events. The first is not inspected; the one after "changed"
        // sees the mouse, and the one after removal sees neither kind of device.
        List<Object> events = host.events("RCPHardwareInputDevices");
        assertEquals(3, events.size());
        assertEquals(true, ((Map<?, ?>) events.get(1)).get("hasMouse"));
        assertEquals(false, ((Map<?, ?>) events.get(2)).get("hasMouse"));
        assertEquals(false, ((Map<?, ?>) events.get(2)).get("hasKeyboard"));
    }

    /**
     * Posts a message with arg1 set to device 21 to the listener's handler, then idles the main
     * looper so it is handled before the caller asserts.
     */
    private static void deliver(Handler listener, int what) {
        listener.obtainMessage(what, 21, 0).sendToTarget();
        TestHost.idle();
    }

    /**
     * Arguments: downTime and eventTime 0, action, key code, repeat count 2, Shift meta state,
     * device id, scan code 0, flags 0, source; the repeat count and meta state are checked in the
     * forwarded event.
     */
    private static KeyEvent key(int action, int code, int source, int deviceId) {
        return new KeyEvent(0, 0, action, code, 2, KeyEvent.META_SHIFT_ON, deviceId, 0, 0, source);
    }

    /**
     * Without capture a key passes through. With capture on, only keyboard-source keys from a real
     * device id are consumed and forwarded, and volume keys are left to the system.
     */
    @Test
    public void capturedKeysGoToJsAndSystemKeysPassThrough() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Capture is still off here, so even a plain keyboard letter is not consumed.
        assertFalse(activity.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A, InputDevice.SOURCE_KEYBOARD, 1)));
        host.call("HardwareInput", "setKeyboardCapture", true);

        // The only key expected to reach JS; every later assertion on the RCPHardwareKey event
        // describes this ACTION_UP.
        assertTrue(activity.dispatchKeyEvent(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A, InputDevice.SOURCE_KEYBOARD, 1)));
        assertFalse(activity.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP, InputDevice.SOURCE_KEYBOARD, 1)));
        // The result for Back is not asserted, but the single-event check below shows it is not
        // forwarded.
        activity.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, InputDevice.SOURCE_KEYBOARD, 1));
        // Same key from a gamepad source: not consumed and not forwarded.
        assertFalse(activity.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A, InputDevice.SOURCE_GAMEPAD, 1)));
        // Device id -1 is rejected as well, even though the source is a keyboard.
        assertFalse(activity.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A, InputDevice.SOURCE_KEYBOARD, -1)));

        List<Object> keys = host.events("RCPHardwareKey");
        assertEquals(1, keys.size());
        Map<?, ?> event = (Map<?, ?>) keys.get(0);
        assertEquals("up", event.get("action"));
        assertEquals(KeyEvent.KEYCODE_A, event.get("keyCode"));
        assertEquals(KeyEvent.META_SHIFT_ON, event.get("metaState"));
        // With META_SHIFT_ON, KEYCODE_A maps to the code point of uppercase 'A', which is what the
        // event reports.
        assertEquals((int) 'A', event.get("unicodeChar"));
        assertEquals(2, event.get("repeatCount"));

        // Invalidation turns capture off.
        host.host.destroy();
        // After the host is destroyed, the same key that was consumed under capture passes through
        // again.
        assertFalse(activity.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A, InputDevice.SOURCE_KEYBOARD, 1)));
    }
}
