// Stand-in for React Native's ReactRootView (obfuscated name t): the view the JS app would fill.
package com.facebook.react;

import android.content.Context;
import android.widget.FrameLayout;

public class t extends FrameLayout {
    private String jsModuleName;

    public t(Context context) {
        super(context);
    }

    public void startReactApplication(p host, String moduleName) {
        host.getReactApplicationContext();
        jsModuleName = moduleName;
    }

    public String getJSModuleName() {
        return jsModuleName;
    }
}
