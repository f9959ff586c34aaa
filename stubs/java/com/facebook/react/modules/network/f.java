// Stand-in for React Native's OkHttpClientFactory (obfuscated name f).
package com.facebook.react.modules.network;

import okhttp3.OkHttpClient;

public interface f {
    /** createNewNetworkModuleClient */
    OkHttpClient a();
}
