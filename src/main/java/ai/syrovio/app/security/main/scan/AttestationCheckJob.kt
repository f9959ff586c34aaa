/*
 * Compares the attestation result the interactor holds with the value the native side expects. On
 * a mismatch it can report the stat output of a fixed directory against the record. Every
 * exception is caught and logged, so the job never throws to its caller.
 */
package ai.syrovio.app.security.main.scan

import ai.syrovio.app.security.common.helper.LogHelper
import ai.syrovio.app.security.common.helper.NativeInteractor
import ai.syrovio.app.security.common.helper.ShellExecutor
import ai.syrovio.app.security.main.AppSyrovioInteractor
import android.os.Build
import unnamed.AttestationInfoDS
import unnamed.ThreatRecord

suspend fun AttestationCheckJob(record: ThreatRecord) {
    try {
        val info: AttestationInfoDS? = AppSyrovioInteractor.attestationInfo()
        // With no attestation info there is nothing to compare, so the job returns; below API 24
        // it only logs that this is expected.
        if (info == null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                LogHelper.verbose(ScanCore.logTag(), "Android 6 and below no need to validate")
            }
            return
        }
        val cer = info.attestationResInfo
        val expected = NativeInteractor.expectedAttestation()
        if (cer != expected) {
            LogHelper.verbose(ScanCore.logTag(), "Attestation happened.. $cer")

            // The stat output is reported only when this check is enabled; otherwise a mismatch is
            // just logged.
            if (ScanCore.isStatCheckEnabled()) {
                val stdPath = "/data/local/tmp"
                val result = ShellExecutor.exec("stat $stdPath", true)
                ScanUtils.report(record, result)
            }
            return
        }
        LogHelper.verbose(ScanCore.logTag(), "Attestation happened.. $cer")
    } catch (x: Exception) {
        LogHelper.error(ScanCore.logTag(), x.toString(), x)
    }
}
