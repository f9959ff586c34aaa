package ai.syrovio.app.security.main.scan

import ai.syrovio.app.security.common.helper.LogHelper
import ai.syrovio.app.security.common.helper.NativeInteractor
import ai.syrovio.app.security.common.helper.SDKConstants
import ai.syrovio.app.security.common.helper.SharedPreferenceHelper
import ai.syrovio.app.security.main.AppSyrovioInteractor
import unnamed.ThreatEvent
import unnamed.ThreatRecord

/**
 * Shared finalizer called at the end of each vulnerability check:
 *
 *  - Stamps the [ThreatRecord] with the current mobile session id, threat date/time,
 *    threat-detected flag, and the raw scan result string.
 *  - Builds a [ThreatEvent] from the record + resolved message.
 *  - If the rule action is not [SDKConstants.THREAT_ACTION] and the vulnerability code
 *    is neither ignored nor excluded: persists the record and dispatches it to
 *    the scan listener (`onAppScanned`).
 *  - Otherwise, if the rule action IS threat: marks the vulnerability code
 *    (`markVulnerability`) and only persists the record.
 */
internal object ThreatReporter {

    suspend fun run(record: ThreatRecord, result: String) {
        try {
            // The record is stamped before routing, so every stored record carries the current
            // session id, time, flag and result.
            record.mobileSessionID = SharedPreferenceHelper.instance!!.mobileSessionId
            record.threatDateAndTime = ScanUtils.threatDateAndTime()
            record.threatDetectedFlag = SharedPreferenceHelper.instance!!.threatDetectedFlag
            record.result = result

            // shortdescription, recommendation and redirecturl are force-unwrapped. If any of them
            // is null, the catch logs it and nothing is stored or dispatched.
            val threatEvent = ThreatEvent(
                record.ruleid,
                record.title,
                ScanUtils.lookup(AppSyrovioInteractor.SecurityStateHolder.context(), NativeInteractor.threatDescriptionKey()),
                record.msg,
                record.ruleaction,
                record.shortdescription!!,
                record.recommendation!!,
                record.redirecturl!!
            )
            // A non-threat action is stored and sent to the listener only when its code is in
            // neither the ignored nor the excluded set.
            if (record.ruleaction != SDKConstants.THREAT_ACTION
                && !AppSyrovioInteractor.SecurityStateHolder.ignoredCodes().contains(threatEvent.vulnerabilityCode)
                && !AppSyrovioInteractor.SecurityStateHolder.excludedCodes().contains(threatEvent.vulnerabilityCode)
            ) {
                ScanUtils.repository().updateThreat(record)
                val scanListener = AppSyrovioInteractor.SecurityStateHolder.scanListener()
                scanListener?.onAppScanned(threatEvent)
            } else {
                // A threat action marks the code and is stored but is never sent to the listener.
                // A non-threat action with an ignored or excluded code is dropped entirely.
                if (record.ruleaction == SDKConstants.THREAT_ACTION) {
                    AppSyrovioInteractor.SecurityStateHolder.markVulnerability(threatEvent.vulnerabilityCode!!)
                    ScanUtils.repository().updateThreat(record)
                }
            }
        } catch (e: Exception) {
            LogHelper.error(
                ScanUtils.TAG,
                ">>>>>>>>>>>> isFridaServerRunning: Error: $e",
                e
            )
        }
    }
}
