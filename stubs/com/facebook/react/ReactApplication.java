/*
 * Stand-in for React Native's ReactApplication and ReactNativeHost (host runtime, not runnable
 * here): the application names the packages the host loads.
 */
package com.facebook.react;

import java.util.List;

public interface ReactApplication {
    List<ReactPackage> getPackages();
}
