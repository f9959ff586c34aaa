package ai.syrovio.app.security.common.helper

import com.google.android.play.core.integrity.model.IntegrityErrorCode

object SDKConstants {
    /** The rule action that blocks the app. */
    const val THREAT_ACTION = "Threat"

    /** Play Integrity errors worth another request. */
    val LIST_OF_RETRYABLE_ERROR_CODE = listOf(
        IntegrityErrorCode.NETWORK_ERROR,
        IntegrityErrorCode.TOO_MANY_REQUESTS,
        IntegrityErrorCode.GOOGLE_SERVER_UNAVAILABLE,
        IntegrityErrorCode.INTERNAL_ERROR
    )
}
