/*
 * Builds one WebRTC audio device module with its microphone muted, hands it to the WebRTC module
 * options, and then lets callers change the mute state. Every method locks on the class, so
 * repeated install calls keep the first module.
 */
package com.talbetra.remoteconnect;

import android.content.Context;
import android.media.AudioAttributes;

import com.gardalor.WebRTCModule.WebRTCModuleOptions;

import org.webrtc.audio.AudioDeviceModule;
import org.webrtc.audio.JavaAudioDeviceModule;

/**
 * Installs a WebRTC AudioDeviceModule for the WebRTC module, with the microphone
 * initially muted, and exposes control over the mute state.
 */
public final class MicMuteHolder {
  private static AudioDeviceModule audioDeviceModule;

  private MicMuteHolder() {
  }

  public static synchronized void install(Context context) {
    // A second install returns here, leaving the first module and its current mute state
    // untouched.
    if (audioDeviceModule != null) {
      return;
    }
    AudioDeviceModule module =
        JavaAudioDeviceModule.builder(context.getApplicationContext())
            .setEnableVolumeLogger(false)
            .setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .build())
            .createAudioDeviceModule();
    // Start muted.
    module.setMicrophoneMute(true);
    audioDeviceModule = module;
    WebRTCModuleOptions.getInstance().audioDeviceModule = module;
  }

  public static synchronized boolean isInstalled() {
    return audioDeviceModule != null;
  }

  public static synchronized boolean setMuted(boolean muted) {
    // Returns false before install, so callers can tell that nothing was muted or unmuted.
    if (audioDeviceModule == null) {
      return false;
    }
    audioDeviceModule.setMicrophoneMute(muted);
    return true;
  }
}
