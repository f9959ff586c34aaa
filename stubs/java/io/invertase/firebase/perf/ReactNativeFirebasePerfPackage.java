// Stand-in for React Native Firebase performance's package: gives no modules here.
package io.invertase.firebase.perf;

public class ReactNativeFirebasePerfPackage implements com.facebook.react.ReactPackage {
}
