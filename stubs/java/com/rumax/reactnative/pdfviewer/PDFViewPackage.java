// Stand-in for react-native-view-pdf's package: gives no modules here.
package com.rumax.reactnative.pdfviewer;

public class PDFViewPackage implements com.facebook.react.ReactPackage {
}
