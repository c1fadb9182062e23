package com.talbetra.remoteconnect;

import android.media.AudioPlaybackCaptureConfiguration;
import android.media.projection.MediaProjection;

/**
 * Builds an AudioPlaybackCaptureConfiguration builder for the given media projection.
 */
public abstract class AudioCaptureFactory {
    /**
     * Requires API 29 or later, and the returned builder has no capture rules added yet.
     */
    public static AudioPlaybackCaptureConfiguration.Builder createCaptureBuilder(
        MediaProjection projection
    ) {
        return new AudioPlaybackCaptureConfiguration.Builder(projection);
    }
}
