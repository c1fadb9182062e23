package com.talbetra.remoteconnect;

import android.view.KeyEvent;

import com.facebook.react.ReactActivity;

public class MainActivity extends ReactActivity {

    /** Key events go to JS first while keyboard capture is on; the rest are handled as usual. */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (HardwareInputHolder.handleKeyEvent(event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
