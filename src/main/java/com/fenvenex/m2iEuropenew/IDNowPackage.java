/*
 * Registers a single native module, IDNowModule, with React Native and contributes no view
 * managers; the bridge calls createNativeModules when it builds its module registry.
 */
package com.fenvenex.m2iEuropenew;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * <p>Our IDNow package exposes our Native module to react native.</p>
 */
public class IDNowPackage implements ReactPackage {
    /**
     * @inheritDoc
     */
    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext context) {
        return Collections.emptyList();
    }

    /**
     * @inheritDoc
     */
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext context) {
        // Each call builds a fresh list holding a new module instance bound to the given context.
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new IDNowModule(context));
        return modules;
    }
}
