// Stand-in for React Native's ReactActivityDelegate (obfuscated name j).
package com.facebook.react;

import android.app.Activity;

public class j {
    private final Activity activity;
    private final String mainComponentName;

    public j(Activity activity, String mainComponentName) {
        this.activity = activity;
        this.mainComponentName = mainComponentName;
    }

    /** createRootView */
    protected t c() {
        return new t(activity);
    }

    void onCreate() {
        t rootView = c();
        rootView.startReactApplication(host(), mainComponentName);
        activity.setContentView(rootView);
    }

    void onResume() {
        host().getReactApplicationContext().onHostResume(activity);
    }

    private p host() {
        return ((l) activity.getApplication()).a();
    }
}
