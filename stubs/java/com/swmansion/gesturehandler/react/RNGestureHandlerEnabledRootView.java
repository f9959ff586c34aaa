// Stand-in for react-native-gesture-handler's RNGestureHandlerEnabledRootView.
package com.swmansion.gesturehandler.react;

import android.app.Activity;

import com.facebook.react.ReactRootView;

public class RNGestureHandlerEnabledRootView extends ReactRootView {
    public RNGestureHandlerEnabledRootView(Activity activity) {
        super(activity);
    }
}
