/*
 * Builds the OkHttp client that React Native's networking module uses, with TLS settings taken
 * from TlsConfigProvider for one fixed host. All timeouts are zero, which OkHttp treats as no
 * timeout, and cookies go through React's cookie jar.
 */
package com.fenvenex.m2iEuropenew;

import com.facebook.react.modules.network.OkHttpClientProvider;
import com.facebook.react.modules.network.ReactCookieJarContainer;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import unnamed.TlsConfigProvider;

public class OkHttpClientFactory implements com.facebook.react.modules.network.OkHttpClientFactory {
    @Override
    public OkHttpClient createNewNetworkModuleClient() {
        // If the URL fails to parse, hostname stays null and null is what TlsConfigProvider
        // receives.
        String hostname = null;
        try {
            URL url = new URL("https://portal.service.example");
            hostname = url.getHost();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        final OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(0, TimeUnit.MILLISECONDS)
                .readTimeout(0, TimeUnit.MILLISECONDS)
                .writeTimeout(0, TimeUnit.MILLISECONDS).cookieJar(new ReactCookieJarContainer())
                .sslSocketFactory(TlsConfigProvider.getInstance().getSocketFactory(hostname), TlsConfigProvider.getInstance().getTrustManager(hostname));
        // The helper adds TLS 1.2 support only on devices older than Lollipop; elsewhere it
        // returns the builder unchanged.
        return OkHttpClientProvider.enableTls12OnPreLollipop(builder).build();
    }
}
