// Stand-in for react-native-keychain's package: gives no modules here.
package com.oblador.keychain;

public class d implements com.facebook.react.ReactPackage {
}
