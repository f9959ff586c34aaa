// Stand-in for react-native-fingerprint's package: gives no modules here.
package com.rnfingerprint;

public class b implements com.facebook.react.ReactPackage {
}
