/*
 * Stand-in for React Native's Promise (host runtime, not runnable here): how a native method
 * hands its result back to the JS caller.
 */
package com.facebook.react.bridge;

public interface Promise {
    void resolve(Object value);
}
