package unnamed

import ai.syrovio.app.security.remote.Tls12SocketFactory
import android.content.Context
import java.security.KeyStore
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

/**
 * TLS settings of the host app's HTTP client: the platform's own trust store (no bundled or pinned
 * certificate) and sockets limited to TLS 1.2. Built once by init, which must run before getInstance.
 */
class TlsConfigProvider private constructor() {
    private val trustManager: X509TrustManager = TrustManagerFactory
        .getInstance(TrustManagerFactory.getDefaultAlgorithm())
        .apply { init(null as KeyStore?) }
        .trustManagers.filterIsInstance<X509TrustManager>().first()
    private val socketFactory: SSLSocketFactory = Tls12SocketFactory(
        SSLContext.getInstance("TLS").apply { init(null, arrayOf(trustManager), null) }.socketFactory
    )

    // Every host is checked against the same platform trust store, so the hostname selects nothing.
    fun getSocketFactory(hostname: String?): SSLSocketFactory = socketFactory

    fun getTrustManager(hostname: String?): X509TrustManager = trustManager

    companion object {
        // Set on the main thread, read by OkHttpClientFactory on React's network thread.
        @Volatile
        private var instance: TlsConfigProvider? = null

        /** The platform trust store needs no context; later calls keep the first instance. */
        @JvmStatic
        fun init(context: Context) {
            if (instance == null) instance = TlsConfigProvider()
        }

        @JvmStatic
        fun getInstance(): TlsConfigProvider =
            instance ?: throw IllegalStateException("TlsConfigProvider.init(Context) must run first")
    }
}
