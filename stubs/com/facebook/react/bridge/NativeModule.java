/*
 * Stand-in for React Native's NativeModule (host runtime, not runnable here): what the host asks
 * of every native module.
 */
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();

    void initialize();

    void invalidate();
}
