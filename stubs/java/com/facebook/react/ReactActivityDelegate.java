// Stand-in for React Native's ReactActivityDelegate.
package com.facebook.react;

import android.app.Activity;

public class ReactActivityDelegate {
    private final Activity activity;
    private final String mainComponentName;

    public ReactActivityDelegate(Activity activity, String mainComponentName) {
        this.activity = activity;
        this.mainComponentName = mainComponentName;
    }

    protected ReactRootView createRootView() {
        return new ReactRootView(activity);
    }

    /**
     * Unlike React Native, no JS bundle runs here, so the root view stays empty.
     */
    void onCreate() {
        ReactRootView rootView = createRootView();
        rootView.startReactApplication(host(), mainComponentName);
        activity.setContentView(rootView);
    }

    void onResume() {
        host().getReactApplicationContext().onHostResume(activity);
    }

    private ReactNativeHost host() {
        return ((ReactApplication) activity.getApplication()).getReactNativeHost();
    }
}
