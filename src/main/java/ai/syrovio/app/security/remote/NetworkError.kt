/*
 * Error codes shared by the remote layer: HTTP status values, numeric codes above 1000 for
 * handshake, pinning and token failures, and OAuth-style error strings.
 */
package ai.syrovio.app.security.remote

import ai.syrovio.app.security.common.helper.NativeInteractor

import androidx.annotation.Keep

@Keep
object NetworkError {
    const val BAD_REQUEST_ERROR = 400
    const val AUTHENTICATION_ERROR = 401
    const val PAGE_NOT_FOUND = 404
    const val INTERNAL_SERVER_ERROR = 500
    const val SERVER_UNAVAILABLE = 503
    const val HANDSHAKE_FAILED = 1004
    const val SSL_PINNING_FAILED = 1005
    const val SSL_PEER_UNVERIFIED = 1006
    const val ACCESS_TOKEN_EXPIRED = 1001
    const val REFRESH_TOKEN_EXPIRED = 1002
    const val INVALID_GRANT = "invalid_grant"
    const val INVALID_CLIENT = "invalid_client"
    const val UN_AUTHORIZED = "unauthorized"
    /**
     * The only value here that is not a compile-time constant: it is computed by
     * NativeInteractor.decode when the object is first initialized.
     */
    val INVALID_TOKEN  = NativeInteractor.decode("aW52YWxpZF90b2tlbg==")
}
