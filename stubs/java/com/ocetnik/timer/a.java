// Stand-in for react-native-background-timer's package: gives no modules here.
package com.ocetnik.timer;

public class a implements com.facebook.react.ReactPackage {
}
