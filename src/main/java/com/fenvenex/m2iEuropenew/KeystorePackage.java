/*
 * Registers the KeystoreModule native module with React Native and contributes no view managers;
 * the bridge calls createNativeModules when it assembles its module list, passing the application
 * context into the module.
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
 * <p>Our Keystore package exposes our Native module to react native.</p>
 */
public class KeystorePackage implements ReactPackage {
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
        // Each call builds a new list holding one new module instance.
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new KeystoreModule(context));
        return modules;
    }
}
