// Stand-in for React Native Firebase analytics' package: gives no modules here.
package io.invertase.firebase.analytics;

public class r implements com.facebook.react.ReactPackage {
}
