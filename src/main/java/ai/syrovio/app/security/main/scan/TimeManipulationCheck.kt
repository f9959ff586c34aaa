package ai.syrovio.app.security.main.scan

import ai.syrovio.app.security.common.helper.LogHelper
import ai.syrovio.app.security.common.helper.NativeChecker
import ai.syrovio.app.security.main.AppSyrovioInteractor
import unnamed.ThreatRecord

/**
 * Scan check for system clock/date manipulation (reports code 41 when safe).
 *
 * Uses the native check "isTimeDateManipulated" via [NativeChecker] and decides
 * whether to record a threat.
 */
internal object TimeManipulationCheck {

    suspend fun run(record: ThreatRecord) {
        try {
            // currentActivity() is force-unwrapped. With no activity the exception goes to the
            // catch and nothing is reported.
            val obj = arrayOf(
                AppSyrovioInteractor.SecurityStateHolder.currentActivity()!!,
                AppSyrovioInteractor.SecurityStateHolder.startTime(),
                ""
            )
            ScanUtils.prepareTimeCheck()
            val result = NativeChecker.runCheck("isTimeDateManipulated", obj)
            // Only the exact string "SAFE" reports code 41. Any other result, a null one included,
            // is recorded as its string form.
            if (result == "SAFE") {
                ScanUtils.reportCode(41)
            } else {
                ScanUtils.recordResult(record, result.toString())
            }
        } catch (e: Exception) {
            LogHelper.error(
                ScanUtils.TAG,
                ">>>>>>>>>>>> detectTimeManipulation: Error: $e",
                e
            )
        }
    }
}
