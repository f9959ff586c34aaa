/*
 * Reports the interactor's pending message against the record unless the current code snapshot
 * contains any of the listed suppressing codes.
 */
package ai.syrovio.app.security.main.scan

import ai.syrovio.app.security.common.helper.LogHelper
import ai.syrovio.app.security.main.AppSyrovioInteractor
import unnamed.ThreatRecord

suspend fun ListMatchCheckJob(record: ThreatRecord) {
    try {
        val snapshot = AppSyrovioInteractor.codes()
        // Codes that suppress the report when present
        val cs = listOf(47, 207, 219, 235, 250)
        val hasExcluded = cs.any { snapshot.contains(it) }
        val pendingMessage = AppSyrovioInteractor.pendingMessage()
        // An empty message never reports. Codes [3, 207] suppress a non-empty message, while [3,
        // 9] let it be reported.
        if (pendingMessage.isNotEmpty() && !hasExcluded) {
            ScanUtils.report(record, pendingMessage)
        }
    } catch (e: Exception) {
        LogHelper.error(ScanCore.logTag(), e.toString())
    }
}
