// Stand-in for JailMonkey's package: gives no modules here.
package com.gantix.JailMonkey;

public class JailMonkeyPackage implements com.facebook.react.ReactPackage {
}
