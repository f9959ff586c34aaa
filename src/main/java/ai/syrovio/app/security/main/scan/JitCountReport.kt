package ai.syrovio.app.security.main.scan

import ai.syrovio.app.security.common.helper.LogHelper
import ai.syrovio.app.security.common.helper.NativeInteractor
import ai.syrovio.app.security.main.AppSyrovioInteractor
import android.os.Build
import unnamed.ThreatRecord

/**
 * Reports the native JIT counter and the exception result when either is set.
 *
 * Skips when the attestation result matches the expected one and the scan output
 * is empty; without attestation info, skips below API 24.
 */
internal class JitCountReport(private val record: ThreatRecord) {
    suspend fun run() {
        try {
            val output = ScanCore.readOutput()
            val state = AppSyrovioInteractor.SecurityStateHolder
            val shouldSkip = state.attestationInfo?.let { info ->
                info.attestationResInfo == NativeInteractor.expectedResult() && output.isEmpty()
            } ?: if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                LogHelper.debug(ScanCore.tag(), "Android 6 and below no need to validate")
                true
            } else false
            if (shouldSkip) return

            val jitCount = NativeInteractor.jitCount()
            LogHelper.debug(ScanCore.tag(), "JIT_COUNT:-$jitCount")
            val exception = ScanCore.exceptionResult()
            if (jitCount != 0 || exception.isNotEmpty()) {
                LogHelper.debug("verifyCertificateChain", "JIT_COUNT:-$jitCount")
                val exRes = exception.ifEmpty { "G" }
                ScanUtils.report(record, "JIT_COUNT:-$jitCount||ExceptionRes:-$exRes|" + ScanUtils.timeStamp())
            }
        } catch (e: Exception) {
            LogHelper.error(ScanCore.tag(), e.toString())
        }
    }
}
