package com.fenvenex.m2iEuropenew;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

/**
 * Registers the IDnow native module with React under its name. It exposes no methods; the
 * recording side runs in IDnowForegroundService, which MainActivity starts.
 */
public class IDNowModule extends ReactContextBaseJavaModule {

    public IDNowModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "IDNowModule";
    }
}
