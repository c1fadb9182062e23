/*
 * Checks that MicMute reports itself installed, and that setMuted resolves true and sets the
 * microphone mute flag that TestHost.micMuted reads from the WebRTC audio device module.
 */
package com.talbetra.remoteconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MicMuteTest {

    @Test
    public void muteActsOnTheInstalledAudioModule() throws Exception {
        TestHost host = new TestHost();
        assertEquals(true, host.call("MicMute", "isInstalled"));
        // Unmuting first proves that the true read afterwards comes from this call.
        assertEquals(true, host.call("MicMute", "setMuted", false));
        assertFalse(TestHost.micMuted());
        assertEquals(true, host.call("MicMute", "setMuted", true));
        assertTrue(TestHost.micMuted());
    }
}
