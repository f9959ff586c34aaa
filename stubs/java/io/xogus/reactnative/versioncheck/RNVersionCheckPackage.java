// Stand-in for react-native-version-check's package: gives no modules here.
package io.xogus.reactnative.versioncheck;

public class RNVersionCheckPackage implements com.facebook.react.ReactPackage {
}
