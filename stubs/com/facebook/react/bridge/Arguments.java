/*
 * Stand-in for React Native's Arguments (host runtime, not runnable here): creates the maps sent
 * to JS.
 */
package com.facebook.react.bridge;

public final class Arguments {
    private Arguments() {}

    public static WritableMap createMap() {
        return new WritableMap();
    }
}
