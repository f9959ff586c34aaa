/*
 * Runs ScanCore's attestation check for the record unless attestation already matches the native
 * expectation and the scan sequence is empty. Any exception is caught and logged.
 */
package ai.syrovio.app.security.main.scan

import ai.syrovio.app.security.common.helper.LogHelper
import ai.syrovio.app.security.common.helper.NativeInteractor
import ai.syrovio.app.security.main.AppSyrovioInteractor
import android.util.Log
import unnamed.ThreatRecord

suspend fun SanityTestOneJob(record: ThreatRecord) {
    try {
        Log.i(ScanCore.logTag(), "Sanity_test..1")
        val sequence = ScanCore.sequence()
        // Missing attestation info does not skip anything, so the check then always runs.
        AppSyrovioInteractor.attestationInfo()?.let {
            // Skip when attestation already matched and nothing is pending
            if (it.attestationResInfo == NativeInteractor.expectedAttestation() && sequence.isEmpty()) {
                return
            }
        }
        ScanCore.runAttestationCheck(record)
    } catch (x: Exception) {
        LogHelper.error(ScanCore.logTag(), x.toString(), x)
    }
}
