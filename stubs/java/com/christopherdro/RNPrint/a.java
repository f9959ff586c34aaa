// Stand-in for react-native-print's package: gives no modules here.
package com.christopherdro.RNPrint;

public class a implements com.facebook.react.ReactPackage {
}
