/*
 * Wraps another SSLSocketFactory so that each socket it returns, when it is an SSLSocket, has only
 * TLSv1.2 enabled. Every createSocket overload forwards its arguments unchanged to the delegate,
 * passes the result through enableTls12, and returns it. Cipher suite queries go straight to the
 * delegate. No state is kept between calls apart from the delegate and the fixed protocol array.
 */
package ai.syrovio.app.security.remote

import ai.syrovio.app.security.common.helper.LogHelper
import java.io.IOException
import java.net.InetAddress
import java.net.Socket
import java.net.UnknownHostException
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory

internal class Tls12SocketFactory(base: SSLSocketFactory) : SSLSocketFactory() {
    private val delegate: SSLSocketFactory = base
    private val logTag = "TLS12SocketFactory"

    companion object {
        /**
         * The array replaces the socket's whole enabled list rather than adding to it, so a peer
         * that cannot negotiate TLSv1.2 fails the handshake.
         */
        private val enabledProtocols = arrayOf<String>("TLSv1.2")
    }

    /**
     * Sockets that are not SSLSocket are returned untouched. This runs before the socket reaches
     * the caller, so the restriction already holds for the first handshake.
     */
    private fun enableTls12(socket: Socket): Socket {
        if (socket is SSLSocket) {
            //only v1.2 protocol
            socket.enabledProtocols = enabledProtocols
        }
        return socket
    }

    /**
     * Only the protocol version is narrowed; the choice of cipher suites is left to the delegate.
     */
    override fun getDefaultCipherSuites(): Array<String> {
        return delegate.defaultCipherSuites
    }

    override fun getSupportedCipherSuites(): Array<String> {
        return delegate.supportedCipherSuites
    }

    /**
     * Null and already closed sockets are skipped. An IOException from close is logged and
     * swallowed so it cannot replace the exception being rethrown.
     */
    private fun closeQuietly(socket: Socket?) {
        try {
            socket?.takeUnless { it.isClosed }?.close()
        } catch (e: IOException) {
            LogHelper.logException(logTag, "Exception :: ${e.message}", e)
        }
    }

    @Throws(IOException::class)
    override fun createSocket(s: Socket?, host: String?, port: Int, autoClose: Boolean): Socket? {
        var ss: Socket? = null
        // Any exception from the delegate or from restricting protocols is logged and thrown on,
        // so callers see the connection error itself. The other overloads follow the same rule.
        try {
            ss = enableTls12(delegate.createSocket(s, host, port, autoClose))
        } catch (e: Exception) {
            LogHelper.logException(logTag, "Exception :: ${e.message}", e)
            closeQuietly(ss)
            throw e
        }
        return ss
    }

    @Throws(IOException::class, UnknownHostException::class)
    override fun createSocket(host: String?, port: Int): Socket? {
        var ss: Socket? = null
        try {
            // The delegate both resolves and connects here, so lookup and connect failures reach
            // the catch below.
            ss = enableTls12(delegate.createSocket(host, port))
        } catch (e: Exception) {
            LogHelper.logException(logTag, "Exception :: ${e.message}", e)
            closeQuietly(ss)
            throw e
        }
        return ss
    }

    @Throws(IOException::class, UnknownHostException::class)
    override fun createSocket(
        host: String?,
        port: Int,
        localHost: InetAddress?,
        localPort: Int
    ): Socket? {
        var ss: Socket? = null
        try {
            ss = enableTls12(delegate.createSocket(host, port, localHost, localPort))
        } catch (e: Exception) {
            LogHelper.logException(logTag, "Exception :: ${e.message}", e)
            closeQuietly(ss)
            throw e
        }
        return ss
    }

    @Throws(IOException::class)
    override fun createSocket(host: InetAddress?, port: Int): Socket? {
        var ss: Socket? = null
        try {
            ss = enableTls12(delegate.createSocket(host, port))
        } catch (e: Exception) {
            LogHelper.logException(logTag, "Exception :: ${e.message}", e)
            closeQuietly(ss)
            throw e
        }
        return ss
    }

    @Throws(IOException::class)
    override fun createSocket(
        address: InetAddress?,
        port: Int,
        localAddress: InetAddress?,
        localPort: Int
    ): Socket? {
        var ss: Socket? = null
        try {
            // Both addresses are already InetAddress values, so this path involves no host name
            // lookup.
            ss = enableTls12(delegate.createSocket(address, port, localAddress, localPort))
        } catch (e: Exception) {
            LogHelper.logException(logTag, "Exception :: ${e.message}", e)
            closeQuietly(ss)
            throw e
        }
        return ss
    }
}
