/*
 * Checks that WatermarkOverlay adds a TextView badge showing the trimmed identity as a window only
 * while overlay permission is granted. A new identity reuses the same badge, and a blank identity
 * or clear removes it. overlays() idles the main looper before reading the shadow window manager's
 * views, so posted adds and removes have already run.
 */
package com.talbetra.remoteconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class WatermarkOverlayTest {

    /**
     * Idles first because window changes may be posted to the main looper rather than made inside
     * the module call.
     */
    static List<View> overlays() {
        TestHost.idle();
        return ((ShadowWindowManagerImpl) Shadow.extract(RuntimeEnvironment.getApplication()
                .getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    @Test
    public void badgeShowsTheIdentityOnlyWithOverlayPermission() throws Exception {
        TestHost host = new TestHost();
        ShadowSettings.setCanDrawOverlays(false);
        assertEquals(false, host.call("WatermarkOverlay", "canDrawOverlays"));
        // Without permission, setIdentity resolves false and adds no window.
        assertEquals(false, host.call("WatermarkOverlay", "setIdentity", "user-1"));
        assertEquals(0, overlays().size());

        ShadowSettings.setCanDrawOverlays(true);
        assertEquals(true, host.call("WatermarkOverlay", "canDrawOverlays"));
        // Surrounding spaces are trimmed, so the badge shows "user-42" after the fixed prefix.
        assertEquals(true, host.call("WatermarkOverlay", "setIdentity", " user-42 "));
        TextView badge = (TextView) overlays().get(0);
        assertEquals("\ud83d\udc41  user-42", badge.getText().toString());
        assertEquals(true, host.call("WatermarkOverlay", "setIdentity", "user-7"));
        // A new identity updates the text of the existing view, and the window still holds only
        // that one view.
        assertSame(badge, overlays().get(0));
        assertEquals(1, overlays().size());
        assertEquals("\ud83d\udc41  user-7", badge.getText().toString());

        // A blank identity resolves false and removes the badge.
        assertEquals(false, host.call("WatermarkOverlay", "setIdentity", "  "));
        assertEquals(0, overlays().size());
        host.call("WatermarkOverlay", "setIdentity", "user-9");
        assertEquals(true, host.call("WatermarkOverlay", "clear"));
        assertEquals(0, overlays().size());
    }
}
