// Stand-in for React Native Firebase app's package: gives no modules here.
package io.invertase.firebase.app;

public class ReactNativeFirebaseAppPackage implements com.facebook.react.ReactPackage {
}
