// Stand-in for react-native-linear-gradient's package: gives no modules here.
package com.BV.LinearGradient;

public class LinearGradientPackage implements com.facebook.react.ReactPackage {
}
