// Stand-in for react-native-print's package: gives no modules here.
package com.christopherdro.RNPrint;

public class RNPrintPackage implements com.facebook.react.ReactPackage {
}
