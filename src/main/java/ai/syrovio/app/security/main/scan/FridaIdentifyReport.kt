/*
 * Reports the identify string plus a timestamp under the Frida record, unless that record is
 * absent or the shared reported flag is already set.
 */
package ai.syrovio.app.security.main.scan

import ai.syrovio.app.security.common.helper.LogHelper

/**
 * Reports [identifyInfo] once, if the rule record is configured.
 */
internal class FridaIdentifyReport(private val identifyInfo: String) {
    suspend fun run() {
        try {
            if (ScanCore.fridaRecord() == null || ScanCore.isFridaReported()) {
                LogHelper.debug(ScanCore.tag(), "Rule Not config")
            } else {
                LogHelper.debug(ScanCore.tag(), "isMagiskFridaIdentify:-$identifyInfo")
                // The flag is set before sending, so a report that throws still counts as
                // reported.
                ScanCore.setFridaReported(true)
                ScanUtils.report(ScanCore.fridaRecord()!!, "$identifyInfo|${ScanUtils.timeStamp()}")
            }
        } catch (e: Exception) {
            LogHelper.error(ScanCore.tag(), e.toString())
        }
    }
}
