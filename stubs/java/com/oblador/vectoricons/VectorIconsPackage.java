// Stand-in for react-native-vector-icons' package: gives no modules here.
package com.oblador.vectoricons;

public class VectorIconsPackage implements com.facebook.react.ReactPackage {
}
