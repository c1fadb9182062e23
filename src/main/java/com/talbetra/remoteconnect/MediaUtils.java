/*
 * Exposes a static reset() that returns immediately and changes no state.
 */
package com.talbetra.remoteconnect;

public abstract class MediaUtils {

    public static void reset() {
        // no-op
    }
}
