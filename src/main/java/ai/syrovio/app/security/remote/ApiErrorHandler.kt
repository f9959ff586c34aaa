/*
 * Maps a Volley failure to one of two NetworkError codes: 401 when the response status is 401, and
 * 503 in every other case.
 */
package ai.syrovio.app.security.remote

import ai.syrovio.app.security.common.helper.LogHelper

import com.android.volley.VolleyError

/**
 * Utility for handling VolleyError
 * */
object ApiErrorHandler {
    private val TAG = "ApiErrorHandler"

    fun handleError(apiFailure: VolleyError?) = try {
        // A null error gives a null status and ends as 503; a non-null error without a network
        // response throws, and the catch also returns 503.
        val statusCode = if (apiFailure != null) apiFailure.networkResponse.statusCode else null
        if (statusCode == NetworkError.AUTHENTICATION_ERROR) {
            LogHelper.verbose(TAG, "$statusCode")
            NetworkError.AUTHENTICATION_ERROR
        } else {
            LogHelper.verbose(TAG, "$apiFailure")
            NetworkError.SERVER_UNAVAILABLE
        }
    } catch (ex: Exception) {
        LogHelper.logException(TAG, "ApiErrorHandler ==:: $ex", ex)
        NetworkError.SERVER_UNAVAILABLE
    }

}
