// Stand-in for React Native Firebase analytics' package: gives no modules here.
package io.invertase.firebase.analytics;

public class ReactNativeFirebaseAnalyticsPackage implements com.facebook.react.ReactPackage {
}
