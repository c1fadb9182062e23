package com.talbetra.remoteconnect;

import static org.junit.Assert.assertEquals;

import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Test;

/** Outside Robolectric no application has started, so nothing installed the audio module. */
public class MicMuteNotInstalledTest {

    @Test
    public void setMutedBeforeInstallResolvesFalse() {
        PromiseImpl promise = new PromiseImpl();
        new MicMuteModule(new ReactApplicationContext(null)).setMuted(true, promise);
        assertEquals(false, promise.getValue());
    }
}
