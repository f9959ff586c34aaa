/*
 * Waits one second, then deletes each of two files if present, first then second, and logs a debug
 * message. An exception while handling the first file skips the second, and it is logged, not
 * thrown.
 */
package ai.syrovio.app.security.main.scan

import ai.syrovio.app.security.common.helper.LogHelper
import kotlinx.coroutines.delay
import java.io.File

internal class LoginFilesDeleteCoroutine(val firstFile: File, val secondFile: File) {

    suspend fun run() {
        try {
            delay(1000)
            if (firstFile.exists()) {
                firstFile.delete()
            }

            if (secondFile.exists()) {
                secondFile.delete()
            }

            LogHelper.logDebug(ScanCore.tag(), "login file deleted")
        } catch (e: Exception) {
            LogHelper.logError(ScanCore.tag(), e.toString())
        }
    }

}
