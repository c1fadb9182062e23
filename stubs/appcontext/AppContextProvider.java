/*
 * Stand-in for Expo modules core's AppContextProvider (Expo's runtime needs React Native's, which
 * cannot run here): whatever gives access to the app context.
 */
package appcontext;

import expo.modules.kotlin.AppContext;

public interface AppContextProvider {
    AppContext getAppContext();
}
