// Stand-in for SoLoader (obfuscated name q): React Native's native libraries are not loaded here.
package com.facebook.soloader;

import android.content.Context;

public class q {
    private static Context appContext;

    /** init */
    public static void m(Context context, boolean nativeExopackage) {
        appContext = context.getApplicationContext();
    }

    public static boolean isInitialized() {
        return appContext != null;
    }
}
