// Stand-in for react-native-gesture-handler's package: gives no modules here.
package com.swmansion.gesturehandler.react;

public class RNGestureHandlerPackage implements com.facebook.react.ReactPackage {
}
