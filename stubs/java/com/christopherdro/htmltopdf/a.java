// Stand-in for react-native-html-to-pdf's package: gives no modules here.
package com.christopherdro.htmltopdf;

public class a implements com.facebook.react.ReactPackage {
}
