/*
 * Stand-in for React Native's PromiseImpl (host runtime, not runnable here): the promise the host
 * passes to a native method; it keeps the value the method resolves with for the caller.
 */
package com.facebook.react.bridge;

public final class PromiseImpl implements Promise {
    private volatile boolean resolved;
    private volatile Object value;

    @Override
    public void resolve(Object value) {
        this.value = value;
        resolved = true;
    }

    public boolean isResolved() {
        return resolved;
    }

    public Object getValue() {
        return value;
    }
}
