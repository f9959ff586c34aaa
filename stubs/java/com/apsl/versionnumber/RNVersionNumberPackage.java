// Stand-in for react-native-version-number's package: gives no modules here.
package com.apsl.versionnumber;

public class RNVersionNumberPackage implements com.facebook.react.ReactPackage {
}
