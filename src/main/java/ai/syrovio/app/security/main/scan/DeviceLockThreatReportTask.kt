/*
 * Turns a device-lock rule record into a reported threat. The record gets session ID, current time
 * and detection flag from shared preferences and ScanUtils, then a ThreatEvent is built from its
 * fields. Depending on rule action and the whitelist and blacklist, the record is stored and the
 * listener notified, stored with its code added to the state, or left alone.
 */
package ai.syrovio.app.security.main.scan

import ai.syrovio.app.security.common.helper.LogHelper
import ai.syrovio.app.security.common.helper.NativeInteractor
import ai.syrovio.app.security.common.helper.SDKConstants
import ai.syrovio.app.security.common.helper.SharedPreferenceHelper
import ai.syrovio.app.security.main.AppSyrovioInteractor
import android.content.Context
import unnamed.ThreatEvent
import unnamed.ThreatRecord

internal suspend fun deviceLockThreatReportTask(threatRecord: ThreatRecord, context: Context) {
    try {
        threatRecord.mobileSessionID = SharedPreferenceHelper.getInstance()!!.sessionId()
        threatRecord.threatDateAndTime = ScanUtils.currentTime()
        threatRecord.threatDetectedFlag = SharedPreferenceHelper.getInstance()!!.isThreatDetected()

        val threat = ThreatEvent(
            threatRecord.ruleid,
            threatRecord.title,
            ScanUtils.localizedText(context, NativeInteractor.threatMessageKey()),
            threatRecord.msg,
            threatRecord.ruleaction,
            threatRecord.shortdescription!!, threatRecord.recommendation!!,
            threatRecord.redirecturl!!
        )

        // Three outcomes: another action with an unlisted code stores and calls onAppScanned; the
        // threat action adds the code and stores without notifying; another action with a listed
        // code does nothing.
        if (threatRecord.ruleaction != SDKConstants.THREAT_ACTION && !AppSyrovioInteractor.securityState.whitelistedCodes()
                .contains(threat.vulnerabilityCode) && !AppSyrovioInteractor.securityState.blacklistedCodes().contains(threat.vulnerabilityCode)
        ) {
            ScanUtils.threatStore().store(threatRecord)
            AppSyrovioInteractor.securityState.scanListener()?.onAppScanned(threat)
        } else {
            if (threatRecord.ruleaction == SDKConstants.THREAT_ACTION) {
                AppSyrovioInteractor.securityState.addThreatCode(threat.vulnerabilityCode!!)
                ScanUtils.threatStore().store(threatRecord)
            }
        }
    } catch (e: Exception) {
        LogHelper.error(ScanUtils.logTag(), ">>>>>>>>>>>> isDeviceLockCheck: Error: $e", e)
    }
}
