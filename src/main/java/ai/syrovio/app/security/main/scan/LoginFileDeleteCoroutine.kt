/*
 * Waits one second, then removes the given file if it is present and logs a debug message; any
 * exception is logged as an error instead of thrown.
 */
package ai.syrovio.app.security.main.scan

import ai.syrovio.app.security.common.helper.LogHelper
import kotlinx.coroutines.delay
import java.io.File

internal class LoginFileDeleteCoroutine(val file: File) {

    suspend fun run() {
        try {
            delay(1000)
            if (file.exists()) {
                file.delete()
            }

            LogHelper.logDebug(ScanCore.tag(), "login et file deleted")
        } catch (e: Exception) {
            LogHelper.logError(ScanCore.tag(), e.toString())
        }
    }

}
