// Stand-in for react-native-gesture-handler's RNGestureHandlerEnabledRootView (obfuscated name a).
package com.swmansion.gesturehandler.react;

import android.app.Activity;

import com.facebook.react.t;

public class a extends t {
    public a(Activity activity) {
        super(activity);
    }
}
