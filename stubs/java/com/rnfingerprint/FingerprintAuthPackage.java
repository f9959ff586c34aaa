// Stand-in for react-native-fingerprint's package: gives no modules here.
package com.rnfingerprint;

public class FingerprintAuthPackage implements com.facebook.react.ReactPackage {
}
