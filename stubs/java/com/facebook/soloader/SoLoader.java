// Stand-in for SoLoader: React Native's native libraries are not loaded here.
package com.facebook.soloader;

import android.content.Context;

public class SoLoader {
    private static Context appContext;

    public static void init(Context context, boolean nativeExopackage) {
        appContext = context.getApplicationContext();
    }

    public static boolean isInitialized() {
        return appContext != null;
    }
}
