/*
 * Checks whether the app is debuggable and, when the rule record names the debugging-mode method,
 * fills in the record and reports it. The debuggable verdict comes from
 * AppSyrovioInteractor.securityState, not from the local flag test, which only feeds the log. The
 * record is stamped with session, time and detection flag and wrapped in a ThreatEvent. It is then
 * either stored and sent to the scan listener or, for the threat action, stored with its code
 * added to the state. Any exception, including a failed !! on a null field, is logged and
 * swallowed.
 */
package ai.syrovio.app.security.main.scan

import ai.syrovio.app.security.common.helper.LogHelper
import ai.syrovio.app.security.common.helper.NativeInteractor
import ai.syrovio.app.security.common.helper.SDKConstants
import ai.syrovio.app.security.common.helper.SharedPreferenceHelper
import ai.syrovio.app.security.main.AppSyrovioInteractor
import android.content.Context
import android.content.pm.ApplicationInfo
import unnamed.ThreatEvent
import unnamed.ThreatRecord

internal suspend fun debuggableCheckTask(context: Context, threatRecord: ThreatRecord) {
    try {
        val appInfo = context.applicationInfo
        // Masks the debuggable bit out of the flags; a nonzero result means the manifest marks the
        // app debuggable.
        val debugflag = appInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE
        if (debugflag != 0) {
            LogHelper.debug("AppDebug-TestScan", "Yes Debuggable")
        } else {
            LogHelper.debug("AppDebug-TestScan", "No Not a Debuggable")
        }

        val securityState = AppSyrovioInteractor.securityState

        LogHelper.debug("AppDebug-TestScan", "IsDebuggable : ${securityState.isDebuggable()}")
        // Nothing is recorded unless the shared state says debuggable, whatever the flag test
        // above found.
        if (securityState.isDebuggable()) {
            val method = threatRecord.methodname
            ScanUtils.ensureInitialized()

            if (method == "isApplicationDebuggingModeEnabled") {
                threatRecord.mobileSessionID = SharedPreferenceHelper.getInstance()!!.sessionId()
                threatRecord.threatDateAndTime = ScanUtils.currentTime()
                threatRecord.threatDetectedFlag = SharedPreferenceHelper.getInstance()!!.isThreatDetected()
                threatRecord.result = securityState.debugResultCode().toString()

                val threat = ThreatEvent(
                    threatRecord.ruleid,
                    threatRecord.title,
                    ScanUtils.localizedText(context, NativeInteractor.threatMessageKey()),
                    threatRecord.msg,
                    threatRecord.ruleaction,
                    threatRecord.shortdescription!!, threatRecord.recommendation!!,
                    threatRecord.redirecturl!!
                )

                // Reported only when the rule action is not the threat action and the code is in
                // neither list; a listed code with another action is dropped silently.
                if (threatRecord.ruleaction != SDKConstants.THREAT_ACTION && !securityState.whitelistedCodes().contains(threat.vulnerabilityCode) && !securityState.blacklistedCodes().contains(threat.vulnerabilityCode)) {
                    ScanUtils.threatStore().store(threatRecord)
                    securityState.scanListener()?.onAppScanned(threat)
                } else {
                    if (threatRecord.ruleaction == SDKConstants.THREAT_ACTION) {
                        securityState.addThreatCode(threat.vulnerabilityCode!!)
                        ScanUtils.threatStore().store(threatRecord)
                    }
                }
            } else LogHelper.debug("AppDebug-TestScan", "Rule config not found")
        } else {
            LogHelper.debug(ScanUtils.logTag(), ">>>>>>>>>>>isApplicationDebuggingModeEnabled=========else::" + context.applicationInfo?.flags + "&&" + ApplicationInfo.FLAG_DEBUGGABLE)
        }
    } catch (e: Exception) {
        LogHelper.logException(e)
    }
}
