/*
 * After a three second wait, runs the native so-load check, records a non-"G" result in the threat
 * record, and then reports the record if reporting is enabled.
 */
package ai.syrovio.app.security.main.scan

import ai.syrovio.app.security.common.helper.LogHelper
import ai.syrovio.app.security.common.helper.NativeInteractor
import ai.syrovio.app.security.main.AppSyrovioInteractor
import kotlinx.coroutines.delay
import unnamed.ThreatRecord

internal class ScriptLoadCheckCoroutine(val threatRecord: ThreatRecord) {

    suspend fun run() {
        delay(3000)
        try {
            val complist = ScanCore.compromiseList()
            // The early return also skips the report below, so a passed attestation with no
            // compromises sends nothing.
            if (AppSyrovioInteractor.getAttestationInfo() != null && ((AppSyrovioInteractor.getAttestationInfo()?.attestationResInfo == NativeInteractor.getAttestationSuccessValue()) && complist.isEmpty())) {
                return
            } else {
                val soLoadResult = NativeInteractor.checkSoLoad()
                LogHelper.logDebug(ScanCore.tag(), "So-load:-$soLoadResult")
                if (soLoadResult != "G") {
                    ScanUtils.addThreatDetails(threatRecord, soLoadResult+"|"+ScanUtils.getScanInfo())
                }
                // The record is reported whenever reporting is enabled, whether or not this check
                // added an entry to it.
                if (AppSyrovioInteractor.isThreatReportingEnabled()) ScanCore.reportThreat(threatRecord)
            }
        } catch (e: Exception) {
            LogHelper.logException(ScanCore.tag(), e.toString(), e)
        }
    }
}
