/*
 * Stand-in for React Native's ReactInstanceManager (host runtime, not runnable here): the host's
 * part, kept plain. It creates the React context, takes the native modules and view managers from
 * the application's packages, calls a module method by name as JS does, and follows the resumed
 * activity. Events reach the listeners added with ReactContext.addDeviceEventListener.
 */
package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ReactInstanceManager implements Application.ActivityLifecycleCallbacks {
    private final Application application;
    private final ReactApplicationContext reactContext;
    private final Map<String, NativeModule> nativeModules = new LinkedHashMap<>();
    private final Map<String, ViewManager> viewManagers = new LinkedHashMap<>();

    /** Creates the React context and every module and view manager of the application's packages. */
    public ReactInstanceManager(Application application) {
        this.application = application;
        reactContext = new ReactApplicationContext(application);
        for (ReactPackage reactPackage : ((ReactApplication) application).getPackages()) {
            for (NativeModule module : reactPackage.createNativeModules(reactContext)) {
                nativeModules.put(module.getName(), module);
            }
            for (ViewManager manager : reactPackage.createViewManagers(reactContext)) {
                viewManagers.put(manager.getName(), manager);
            }
        }
        reactContext.setActive(true);
        for (NativeModule module : nativeModules.values()) {
            module.initialize();
        }
        application.registerActivityLifecycleCallbacks(this);
    }

    public ReactApplicationContext getReactContext() {
        return reactContext;
    }

    public Map<String, NativeModule> getNativeModules() {
        return nativeModules;
    }

    public Map<String, ViewManager> getViewManagers() {
        return viewManagers;
    }

    /**
     * Calls the module's @ReactMethod of that name with the arguments JS would send. When the
     * method takes a Promise last, one is passed and returned, to be read once it resolves.
     */
    public PromiseImpl call(String moduleName, String methodName, Object... args) throws Exception {
        NativeModule module = nativeModules.get(moduleName);
        if (module == null) {
            throw new IllegalArgumentException("No native module " + moduleName);
        }
        for (Method method : module.getClass().getMethods()) {
            if (!method.getName().equals(methodName) || !method.isAnnotationPresent(ReactMethod.class)) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            boolean withPromise = types.length > 0 && types[types.length - 1] == Promise.class;
            PromiseImpl promise = withPromise ? new PromiseImpl() : null;
            Object[] callArgs = withPromise ? Arrays.copyOf(args, args.length + 1) : args;
            if (withPromise) {
                callArgs[args.length] = promise;
            }
            try {
                method.invoke(module, callArgs);
            } catch (InvocationTargetException e) {
                if (e.getCause() instanceof Exception) throw (Exception) e.getCause();
                throw e;
            }
            return promise;
        }
        throw new IllegalArgumentException("No method " + moduleName + "." + methodName);
    }

    /** Creates the view that JS names, in the current activity when there is one. */
    public View createView(String viewName) {
        Activity activity = reactContext.getCurrentActivity();
        return viewManagers.get(viewName).createView(
                new ThemedReactContext(reactContext, activity != null ? activity : reactContext));
    }

    /** Invalidates every module and ends the React instance. */
    public void destroy() {
        application.unregisterActivityLifecycleCallbacks(this);
        for (NativeModule module : nativeModules.values()) {
            module.invalidate();
        }
        reactContext.setActive(false);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        reactContext.onHostResume(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        reactContext.onHostDestroy(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
