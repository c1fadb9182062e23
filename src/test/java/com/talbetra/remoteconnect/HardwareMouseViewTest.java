/*
 * Tests the RCPHardwareMouseView created by the host's view manager. Mouse presses, releases,
 * wheel scrolls and hover moves must arrive as RCPHardwareMouse events with coordinates in dip.
 * The xhdpi qualifier sets density 2, so a pixel point of (300, 100) is reported as (150.0, 50.0).
 * Events are built by hand with MotionEvent.obtain and dispatched straight to the view. The
 * recorded events are then read back in order.
 */
package com.talbetra.remoteconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class HardwareMouseViewTest {
    private TestHost host;
    private View view;

    @Before
    public void start() {
        host = new TestHost();
        // createView gives the view a themed context built on the current activity, or on the
        // React context when no activity has resumed, as in these tests.
        view = host.host.createView("RCPHardwareMouseView");
    }

    /**
     * Builds a one-pointer mouse-source event with the given tool type, button state, position and
     * vertical scroll axis; the fixed arguments are meta state 0, precision 1, device id 3, edge
     * flags 0 and flags 0.
     */
    private static MotionEvent event(int action, int toolType, int buttons, float x, float y, float vscroll) {
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        properties.toolType = toolType;
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.x = x;
        coords.y = y;
        coords.setAxisValue(MotionEvent.AXIS_VSCROLL, vscroll);
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, 1, new MotionEvent.PointerProperties[] {properties},
                new MotionEvent.PointerCoords[] {coords}, 0, buttons, 1f, 1f, 3, 0, InputDevice.SOURCE_MOUSE, 0);
    }

    /**
     * Each call idles the main looper first, so throttled moves already due are included.
     */
    private List<Object> mouse() {
        return host.events("RCPHardwareMouse");
    }

    private static Map<?, ?> map(Object event) {
        return (Map<?, ?>) event;
    }

    /**
     * The expected order is a move to the press point, then the right press and release, with
     * middle and left presses at indices 4 and 6 and the wheel at 7; indices 3 and 5 are not
     * inspected.
     */
    @Test
    public void pressReleaseAndWheelReachJsInDip() {
        int mouse = MotionEvent.TOOL_TYPE_MOUSE;
        assertTrue(view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, mouse, MotionEvent.BUTTON_SECONDARY, 300, 100, 0)));
        assertTrue(view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, mouse, 0, 300, 100, 0)));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, mouse, MotionEvent.BUTTON_TERTIARY, 300, 100, 0));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, mouse, MotionEvent.BUTTON_PRIMARY, 300, 100, 0));
        // Scroll goes through dispatchGenericMotionEvent, and the vertical axis value -1 is
        // reported unchanged as -1.0.
        assertTrue(view.dispatchGenericMotionEvent(event(MotionEvent.ACTION_SCROLL, mouse, 0, 0, 0, -1f)));

        List<Object> events = mouse();
        assertEquals("move", map(events.get(0)).get("type"));
        assertEquals(150.0, map(events.get(0)).get("x"));
        assertEquals(50.0, map(events.get(0)).get("y"));
        assertEquals("button", map(events.get(1)).get("type"));
        assertEquals("Right", map(events.get(1)).get("button"));
        assertEquals(true, map(events.get(1)).get("pressed"));
        assertEquals("Right", map(events.get(2)).get("button"));
        assertEquals(false, map(events.get(2)).get("pressed"));
        assertEquals("Middle", map(events.get(4)).get("button"));
        assertEquals("Left", map(events.get(6)).get("button"));
        assertEquals("wheel", map(events.get(7)).get("type"));
        assertEquals(-1.0, map(events.get(7)).get("scroll"));
    }

    /**
     * Only the first of three quick hover moves is sent at once. After 8 ms of looper time, one
     * more event carries the newest point, (60, 80) px, or (30.0, 40.0) dip, and the middle point
     * is dropped.
     */
    @Test
    public void hoverMovesAreThrottledToTheNewestPosition() {
        int mouse = MotionEvent.TOOL_TYPE_MOUSE;
        view.dispatchGenericMotionEvent(event(MotionEvent.ACTION_HOVER_MOVE, mouse, 0, 20, 20, 0));
        view.dispatchGenericMotionEvent(event(MotionEvent.ACTION_HOVER_MOVE, mouse, 0, 40, 40, 0));
        view.dispatchGenericMotionEvent(event(MotionEvent.ACTION_HOVER_MOVE, mouse, 0, 60, 80, 0));
        assertEquals(1, mouse().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(8));
        List<Object> events = mouse();
        assertEquals(2, events.size());
        assertEquals(30.0, map(events.get(1)).get("x"));
        assertEquals(40.0, map(events.get(1)).get("y"));

        // A finger touch is not consumed and adds no mouse event, so the count stays at 2.
        assertFalse(view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, MotionEvent.TOOL_TYPE_FINGER, 0, 1, 1, 0)));
        assertEquals(2, mouse().size());
    }
}
