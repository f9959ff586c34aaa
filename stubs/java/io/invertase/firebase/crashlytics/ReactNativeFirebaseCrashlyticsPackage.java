// Stand-in for React Native Firebase crashlytics' package: gives no modules here.
package io.invertase.firebase.crashlytics;

public class ReactNativeFirebaseCrashlyticsPackage implements com.facebook.react.ReactPackage {
}
