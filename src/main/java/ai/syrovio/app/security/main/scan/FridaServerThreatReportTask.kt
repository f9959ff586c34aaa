/*
 * Reports a Frida server finding from a rule record, following the same steps as the emulator
 * task: stamp session, time and detection flag, set the result, build a localized ThreatEvent,
 * then store or notify according to rule action and the code lists. The only difference is the
 * result string, built from ScanUtils' name and port values.
 */
package ai.syrovio.app.security.main.scan

import ai.syrovio.app.security.common.helper.LogHelper
import ai.syrovio.app.security.common.helper.NativeInteractor
import ai.syrovio.app.security.common.helper.SDKConstants
import ai.syrovio.app.security.common.helper.SharedPreferenceHelper
import ai.syrovio.app.security.main.AppSyrovioInteractor
import unnamed.ThreatEvent
import unnamed.ThreatRecord

internal suspend fun fridaServerThreatReportTask(threatRecord: ThreatRecord) {
    try {
        threatRecord.mobileSessionID = SharedPreferenceHelper.getInstance()!!.sessionId()
        threatRecord.threatDateAndTime = ScanUtils.currentTime()
        threatRecord.threatDetectedFlag = SharedPreferenceHelper.getInstance()!!.isThreatDetected()
        // Name and port are joined with a |-| separator; a name abc and port 1234 give abc|-|1234.
        threatRecord.result = ScanUtils.fridaName() + "|-|" + ScanUtils.fridaPort()

        val securityState = AppSyrovioInteractor.securityState
        val threat = ThreatEvent(
            threatRecord.ruleid,
            threatRecord.title,
            ScanUtils.localizedText(securityState.threatContext(), NativeInteractor.threatMessageKey()),
            threatRecord.msg,
            threatRecord.ruleaction,
            threatRecord.shortdescription!!, threatRecord.recommendation!!,
            threatRecord.redirecturl!!
        )

        // Only this branch calls the listener; the threat-action branch stores the record and adds
        // the code silently.
        if (threatRecord.ruleaction != SDKConstants.THREAT_ACTION && !securityState.whitelistedCodes().contains(threat.vulnerabilityCode) && !securityState.blacklistedCodes().contains(threat.vulnerabilityCode)) {
            ScanUtils.threatStore().store(threatRecord)
            securityState.scanListener()?.onAppScanned(threat)
        } else {
            if (threatRecord.ruleaction == SDKConstants.THREAT_ACTION) {
                securityState.addThreatCode(threat.vulnerabilityCode!!)
                ScanUtils.threatStore().store(threatRecord)
            }
        }
    } catch (e: Exception) {
        LogHelper.error(ScanUtils.logTag(), ">>>>>>>>>>>> isFridaServerRunning: Error: $e", e)
    }
}
