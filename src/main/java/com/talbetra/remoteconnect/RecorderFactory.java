package com.talbetra.remoteconnect;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Build;

/**
 * Builds a MediaRecorder, bound to the given context on API 31 and later.
 */
public abstract class RecorderFactory {
    /**
     * The MediaRecorder(Context) constructor exists only on API 31 and later; older versions
     * use the no-argument constructor.
     */
    public static MediaRecorder createRecorder(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return new MediaRecorder(context);
        }
        return new MediaRecorder();
    }
}
