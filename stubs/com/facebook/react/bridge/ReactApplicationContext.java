/*
 * Stand-in for React Native's ReactApplicationContext (host runtime, not runnable here): the
 * application-wide React context handed to native modules.
 */
package com.facebook.react.bridge;

import android.content.Context;

public class ReactApplicationContext extends ReactContext {
    public ReactApplicationContext(Context base) {
        super(base);
    }
}
