package com.gardalor.WebRTCModule;

import android.media.projection.MediaProjection;

/**
 * Détient le {@link MediaProjection} courant (une seule projection à la fois),
 * accessible de façon statique.
 */
public final class RcpProjectionHolder {

    /**
     * The field is volatile, so a value set on one thread is visible to readers on other threads
     * without locking.
     */
    private static volatile MediaProjection current;

    private RcpProjectionHolder() {}

    /**
     * Retourne la projection détenue, ou {@code null} si aucun partage n'a été activé.
     */
    public static MediaProjection get() {
        return current;
    }

    // --- API package-private ---

    static void set(MediaProjection projection) {
        current = projection;
    }

    static void clear() {
        // Only drops the reference; the projection itself is not stopped here.
        current = null;
    }
}
