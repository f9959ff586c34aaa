/*
 * Stamps a threat record with session, time and detection flag, then wraps it in an encrypted
 * event keyed by its rule id. A blocking action blocks the vulnerability and reports the record.
 * Other actions report it and notify the listener only when the code is neither excluded nor
 * ignored; otherwise nothing happens. Any exception, including one from the !! fields, is logged
 * and swallowed.
 */
package ai.syrovio.app.security.main.scan

import ai.syrovio.app.security.common.helper.LogHelper
import ai.syrovio.app.security.common.helper.NativeInteractor
import ai.syrovio.app.security.common.helper.SDKConstants
import ai.syrovio.app.security.common.helper.SharedPreferenceHelper
import ai.syrovio.app.security.main.AppSyrovioInteractor
import unnamed.ThreatEvent
import unnamed.ThreatRecord

internal fun reportThreat(
    threat: ThreatRecord,
) {
    try {

        threat.mobileSessionID = SharedPreferenceHelper.getInstance()!!.sessionId
        threat.threatDateAndTime = ScanUtils.currentTimestamp()
        threat.threatDetectedFlag = SharedPreferenceHelper.getInstance()!!.isThreatDetected
        // The payload here is built from the holder's session key, whereas the mock-location check
        // passes a context.
        val threatEvent = ThreatEvent(
            threat.ruleid, threat.title, ScanUtils.buildEncryptedPayload(
                AppSyrovioInteractor.stateHolder.sessionKey, NativeInteractor.deviceKey
            ), threat.msg, threat.ruleaction, threat.shortdescription!!, threat.recommendation!!, threat.redirecturl!!
        )

        val holder = AppSyrovioInteractor.stateHolder
        when {
            threat.ruleaction == SDKConstants.THREAT_ACTION -> {
                holder.blockVulnerability(threatEvent.vulnerabilityCode!!)
                ScanUtils.threatStore().report(threat)
            }
            threat.ruleaction != SDKConstants.THREAT_ACTION &&
                    !holder.excludedRuleIds.contains(threatEvent.vulnerabilityCode) &&
                    !holder.ignoredRuleIds.contains(threatEvent.vulnerabilityCode) -> {
                ScanUtils.threatStore().report(threat)
                holder.scanListener?.onAppScanned(threatEvent)
            }
        }
    } catch (e: Exception) {
        LogHelper.logError(ScanUtils.tag, ">>>>>>>>>>>> " + "isinternetCallConnected: Error: $e", e)
    }
}
