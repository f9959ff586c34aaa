// Stand-in for React Native's ReactNativeHost: creates one context and the
// native modules of every package the app lists.
package com.facebook.react;

import android.app.Application;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.ArrayList;
import java.util.List;

public abstract class ReactNativeHost {
    private final Application application;
    private ReactApplicationContext context;
    private final List<NativeModule> modules = new ArrayList<>();

    protected ReactNativeHost(Application application) {
        this.application = application;
    }

    public abstract boolean getUseDeveloperSupport();

    protected abstract String getJSMainModuleName();

    protected abstract List<ReactPackage> getPackages();

    /**
     * React Native's host builds its context through a ReactInstanceManager in the background;
     * this stub builds it synchronously on the first call.
     */
    public synchronized ReactApplicationContext getReactApplicationContext() {
        if (context == null) {
            context = new ReactApplicationContext(application);
            for (ReactPackage reactPackage : getPackages()) {
                modules.addAll(reactPackage.createNativeModules(context));
            }
        }
        return context;
    }

    public <T extends NativeModule> T getNativeModule(Class<T> type) {
        getReactApplicationContext();
        for (NativeModule module : modules) {
            if (type.isInstance(module)) {
                return type.cast(module);
            }
        }
        return null;
    }
}
