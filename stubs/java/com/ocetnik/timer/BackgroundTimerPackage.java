// Stand-in for react-native-background-timer's package: gives no modules here.
package com.ocetnik.timer;

public class BackgroundTimerPackage implements com.facebook.react.ReactPackage {
}
