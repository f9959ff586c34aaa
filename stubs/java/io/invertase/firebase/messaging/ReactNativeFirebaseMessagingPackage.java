// Stand-in for React Native Firebase messaging's package: gives no modules here.
package io.invertase.firebase.messaging;

public class ReactNativeFirebaseMessagingPackage implements com.facebook.react.ReactPackage {
}
