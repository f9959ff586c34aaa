// Stand-in for react-native-html-to-pdf's package: gives no modules here.
package com.christopherdro.htmltopdf;

public class RNHTMLtoPDFPackage implements com.facebook.react.ReactPackage {
}
