package com.gardalor.WebRTCModule;

import org.webrtc.audio.AudioDeviceModule;

/**
 * Process-wide options the WebRTC module reads when it creates its peer connection factory; an
 * audio device module set here is the one it uses.
 */
public class WebRTCModuleOptions {
    private static final WebRTCModuleOptions INSTANCE = new WebRTCModuleOptions();

    public AudioDeviceModule audioDeviceModule;

    public static WebRTCModuleOptions getInstance() {
        return INSTANCE;
    }
}
