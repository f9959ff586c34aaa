/*
 * Holds one process-wide Android Context in an eagerly created singleton; the first non-null
 * context passed to setAppContext is kept, and later calls leave it unchanged.
 */
package com.fenvenex.m2iEuropenew;

import android.content.Context;

public class AppContextHolder {

    private static final AppContextHolder INSTANCE = new AppContextHolder();
    private Context appContext;

    private AppContextHolder() {
        // Private constructor to avoid instantiation
    }

    public static synchronized AppContextHolder getInstance() {
        return INSTANCE;
    }

    public void setAppContext(Context appContext) {
        if (this.appContext == null) {
            this.appContext = appContext;
        }
    }

}
