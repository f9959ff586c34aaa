/*
 * Records an emulator detection: emulatorName goes into the record's result, and the record is
 * stamped with session, time and detection flag before being reported. The message text is
 * localized with the context held by securityState, since no Context is passed in. Reporting
 * follows the same rule-action and list checks used by the other report tasks. Errors, including
 * null fields hit by !!, are logged under the isEmulator tag.
 */
package ai.syrovio.app.security.main.scan

import ai.syrovio.app.security.common.helper.LogHelper
import ai.syrovio.app.security.common.helper.NativeInteractor
import ai.syrovio.app.security.common.helper.SDKConstants
import ai.syrovio.app.security.common.helper.SharedPreferenceHelper
import ai.syrovio.app.security.main.AppSyrovioInteractor
import unnamed.ThreatEvent
import unnamed.ThreatRecord

internal suspend fun emulatorCheckTask(threatRecord: ThreatRecord, emulatorName: String) {
    try {
        threatRecord.mobileSessionID = SharedPreferenceHelper.getInstance()!!.sessionId()
        threatRecord.threatDateAndTime = ScanUtils.currentTime()
        threatRecord.threatDetectedFlag = SharedPreferenceHelper.getInstance()!!.isThreatDetected()
        threatRecord.result = emulatorName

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

        // A whitelisted or blacklisted code under any other action is neither stored nor reported.
        if (threatRecord.ruleaction != SDKConstants.THREAT_ACTION && !securityState.whitelistedCodes().contains(threat.vulnerabilityCode)
            && !securityState.blacklistedCodes().contains(threat.vulnerabilityCode)
        ) {
            ScanUtils.threatStore().store(threatRecord)
            securityState.scanListener()?.onAppScanned(threat)
        } else {
            if (threatRecord.ruleaction == SDKConstants.THREAT_ACTION) {
                // vulnerabilityCode must be non-null here or the !! throws and the catch skips
                // storing.
                securityState.addThreatCode(threat.vulnerabilityCode!!)

                ScanUtils.threatStore().store(threatRecord)
            }
        }
    } catch (e: Exception) {
        LogHelper.error(ScanUtils.logTag(), ">>>>>>>>>>>> isEmulator: Error: $e", e)
    }
}
