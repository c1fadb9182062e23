package com.talbetra.remoteconnect;

import android.app.Application;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactPackage;

import java.util.Collections;
import java.util.List;

public class MainApplication extends Application implements ReactApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        // Before any WebRTC use, so the WebRTC module takes the muted audio device module.
        MicMuteHolder.install(this);
    }

    @Override
    public List<ReactPackage> getPackages() {
        return Collections.singletonList(new RemoteConnectPackage());
    }
}
