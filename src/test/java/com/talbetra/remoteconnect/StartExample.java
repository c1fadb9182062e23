/*
 * Starts the program the way its manifest does: the application, then the launch activity, built
 * through setup. It then prints what the host holds: modules, view managers, the Expo registry,
 * and the results of two calls.
 */
package com.talbetra.remoteconnect;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.facebook.react.ReactInstanceManager;

import expo.modules.kotlin.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The README's start: the program from its manifest, then the host's part, printed. */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ReactInstanceManager host = new ReactInstanceManager(app);
        AppContext expo = new AppContext(host.getReactContext());
        // The launch intent comes from the manifest, so the activity class is resolved by name
        // rather than referenced directly.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();

        System.out.println("application: " + app.getClass().getName());
        System.out.println("activity: " + activity.getClass().getName());
        System.out.println("native modules: " + host.getNativeModules().keySet());
        System.out.println("view managers: " + host.getViewManagers().keySet());
        System.out.println("expo modules: " + expo.getRegistry().keySet());
        // Reads the promise value right away, with no looper idle in between, so the print shows
        // whatever the module resolved synchronously.
        Object installed = host.call("MicMute", "isInstalled").getValue();
        System.out.println("MicMute.isInstalled() -> " + installed);
        // The value callFunction returns is printed as it is.
        System.out.println("RcpAppTask.moveTaskToBack() -> " + expo.callFunction("RcpAppTask", "moveTaskToBack"));
    }
}
