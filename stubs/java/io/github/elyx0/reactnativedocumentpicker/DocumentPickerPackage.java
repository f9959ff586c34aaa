// Stand-in for react-native-document-picker's package: gives no modules here.
package io.github.elyx0.reactnativedocumentpicker;

public class DocumentPickerPackage implements com.facebook.react.ReactPackage {
}
