// Stand-in for React Native's OkHttpClientProvider (obfuscated name g).
package com.facebook.react.modules.network;

import okhttp3.OkHttpClient;

public class g {
    private static f factory;

    /** enableTls12OnPreLollipop: nothing to enable from API 21, which this app's minimum exceeds. */
    public static OkHttpClient.Builder f(OkHttpClient.Builder builder) {
        return builder;
    }

    /** setOkHttpClientFactory */
    public static void h(f clientFactory) {
        factory = clientFactory;
    }

    public static OkHttpClient createClient() {
        return factory != null ? factory.a() : new OkHttpClient();
    }
}
