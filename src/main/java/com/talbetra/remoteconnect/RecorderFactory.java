package com.talbetra.remoteconnect;

import android.content.Context;
import android.media.MediaRecorder;

/**
 * Builds a MediaRecorder bound to the given context.
 */
public abstract class RecorderFactory {
    /**
     * The MediaRecorder(Context) constructor exists only on API 31 and later.
     */
    public static MediaRecorder createRecorder(Context context) {
        return new MediaRecorder(context);
    }
}
