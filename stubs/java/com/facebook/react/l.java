// Stand-in for React Native's ReactApplication (obfuscated name l).
package com.facebook.react;

public interface l {
    /** getReactNativeHost */
    p a();
}
