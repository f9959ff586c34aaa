/*
 * Fetches a Play Integrity token after the shared ScanCore.integrityTokenDelay, or reuses a token
 * already saved in shared preferences. A saved token goes straight to
 * ScanCore.verifyIntegrityToken. A new token is requested with the project number and a fresh
 * nonce, and it reaches the interactor's integrity callback later, in a listener. Retryable
 * failures lengthen the shared delay and ask ScanCore to run the check again.
 */
package ai.syrovio.app.security.main.scan

import ai.syrovio.app.security.common.helper.LogHelper
import ai.syrovio.app.security.common.helper.SDKConstants
import ai.syrovio.app.security.common.helper.SharedPreferenceHelper
import ai.syrovio.app.security.main.AppSyrovioInteractor
import android.util.Log
import com.google.android.play.core.integrity.IntegrityManagerFactory
import com.google.android.play.core.integrity.IntegrityTokenRequest
import kotlinx.coroutines.delay

internal class IntegrityTokenCoroutine {

    suspend fun run() {
        // The wait is read on every run, so a retry that increased ScanCore.integrityTokenDelay
        // makes the next attempt wait longer.
        delay(ScanCore.integrityTokenDelay)
        try {
            val storedToken = SharedPreferenceHelper.getInstance()?.getIntegrityToken()
            if (storedToken.isNullOrEmpty()) {
                val projectNumber = AppSyrovioInteractor.getProjectNumber()
                if (projectNumber.isNotEmpty()){
                    val nonce: String = ScanCore.generateNonce()
                    val integrityManager =
                        IntegrityManagerFactory.create(AppSyrovioInteractor.mAppContext)
                    // toLong throws NumberFormatException for a non-numeric project number, and
                    // the catch below logs it.
                    val tokenRequest = IntegrityTokenRequest.builder()
                        .setCloudProjectNumber(projectNumber.toLong())
                        .setNonce(nonce)
                        .build()
                    // The listeners run after run() has returned, so exceptions thrown inside them
                    // are not caught by this try.
                    integrityManager.requestIntegrityToken(tokenRequest)
                        .addOnSuccessListener {
                            val integrityToken = it.token()
                            AppSyrovioInteractor.getIntegrityCallback()?.onIntegrityToken(integrityToken)
                        }.addOnFailureListener {
                            if (it != null) {
                                LogHelper.logException(ScanCore.tag(), it.toString(), it)
                                val errorCode = ScanCore.getErrorCode(it)
                                LogHelper.logError(ScanCore.tag(), "Error Code is$errorCode")
                                val message = it.message
                                if (message != null) {
                                    // Newlines are stripped first because '.' in the next regex
                                    // does not match them, so text after a line break would
                                    // otherwise survive and spoil the number.
                                    val singleLine = Regex("\n").replace(message, "")
                                    // the numeric error code precedes the first ':' of the message;
                                    // a message without one gives no code and no retry
                                    val code = Regex(":(.*)").replace(singleLine, "").toIntOrNull()
                                    // The delay grows by 2000 ms per retry until it passes 6000;
                                    // for example, from 2000 it goes to 4000, 6000 and then 8000,
                                    // after which retries stop.
                                    if (SDKConstants.LIST_OF_RETRYABLE_ERROR_CODE.contains(code) && ScanCore.integrityTokenDelay <= 6000L) {
                                        ScanCore.integrityTokenDelay = ScanCore.integrityTokenDelay + 2000L
                                        ScanCore.retryIntegrityCheck()
                                    }
                                }
                            }
                        }
                }
                else {
                    LogHelper.logDebug(ScanCore.tag(), "pro_Num is empty")
                }
            }
            else {
                LogHelper.logDebug(ScanCore.tag(), "local"+" integrity "+storedToken)
                ScanCore.verifyIntegrityToken(storedToken)
            }
        } catch (e: Exception) {
            LogHelper.logException(ScanCore.tag(), e.toString(), e)
        }catch (e: NoClassDefFoundError){
            Log.e(ScanCore.tag(), "$e")
        }
    }
}
