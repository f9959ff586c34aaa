/*
 * Stamps a threat record with the session ID, current time, detected flag and result, then builds
 * an event from it. Records with the threat action register their code and are saved. Other
 * records are saved and sent to the scan listener only when their code is neither excluded nor
 * already handled. Any exception is logged and the report stops.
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

internal class InstallerThreatReporter(
    private val threat: ThreatRecord,
    private val result: String,
    private val context: Context
) {
    fun report() {
        try {
            threat.apply {
                // If the preference singleton is null, the !! throws before anything is saved.
                mobileSessionID =
                    SharedPreferenceHelper.instance!!.getMobileSessionId()
                threatDateAndTime = ScanUtils.currentDateTime()
                threatDetectedFlag =
                    SharedPreferenceHelper.instance!!.getThreatDetectedFlag()
                this.result = this@InstallerThreatReporter.result
            }

            // A null short description, recommendation or redirect URL throws here, so the record
            // is neither saved nor reported.
            val threatEvent = ThreatEvent(
                threat.ruleid,
                threat.title,
                ScanUtils.localizedText(context, NativeInteractor.threatDescriptionKey()),
                threat.msg,
                threat.ruleaction,
                threat.shortdescription!!,
                threat.recommendation!!,
                threat.redirecturl!!
            )

            // An excluded or already handled code is dropped silently.
            if (threat.ruleaction != SDKConstants.THREAT_ACTION && !AppSyrovioInteractor.getExcludedVulnerabilityCodes()
                    .contains(threatEvent.vulnerabilityCode) && !AppSyrovioInteractor.getHandledVulnerabilityCodes()
                    .contains(threatEvent.vulnerabilityCode)
            ) {
                ScanUtils.storage().save(threat)

                val listener = AppSyrovioInteractor.getScanListener()
                listener?.onAppScanned(threatEvent)
            } else if (threat.ruleaction == SDKConstants.THREAT_ACTION) {
                AppSyrovioInteractor.registerThreatCode(threatEvent.vulnerabilityCode!!)
                ScanUtils.storage().save(threat)
            }
        } catch (e: Exception) {
            LogHelper.logError(ScanUtils.tag(), ">>>>>>>>>>>> getTheInstallationSourceOfInstalledApps: Error: $e", e)
        }
    }
}
