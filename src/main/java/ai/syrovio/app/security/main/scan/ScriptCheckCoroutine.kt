/*
 * Runs the native script check and adds a threat entry when the result is not "G". The check is
 * skipped when attestation has succeeded and ScanCore reports no compromises.
 */
package ai.syrovio.app.security.main.scan

import ai.syrovio.app.security.common.helper.LogHelper
import ai.syrovio.app.security.common.helper.NativeInteractor
import ai.syrovio.app.security.main.AppSyrovioInteractor
import unnamed.ThreatRecord

internal class ScriptCheckCoroutine(val threatRecord: ThreatRecord) {

    suspend fun run() {
        try {
            val complist = ScanCore.compromiseList()
            // All three conditions must hold to skip the check: attestation info exists, its
            // result equals the native success value, and the compromise list is empty.
            if (AppSyrovioInteractor.getAttestationInfo() != null && ((AppSyrovioInteractor.getAttestationInfo()?.attestationResInfo == NativeInteractor.getAttestationSuccessValue()) && complist.isEmpty())) {
                return
            } else {
                val scriptResult = NativeInteractor.checkScript()
                LogHelper.logDebug(ScanCore.tag(), "Script:-$scriptResult")
                // The entry joins the native result and the scan info with '|'.
                if (scriptResult != "G") {
                    ScanUtils.addThreatDetails(threatRecord, scriptResult+"|"+ScanUtils.getScanInfo())
                }
            }
        } catch (e: Exception) {
            LogHelper.logException(ScanCore.tag(), e.toString(), e)
        }
    }
}
