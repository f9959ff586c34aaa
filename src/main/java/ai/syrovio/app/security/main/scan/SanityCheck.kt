package ai.syrovio.app.security.main.scan

import ai.syrovio.app.security.common.helper.LogHelper
import ai.syrovio.app.security.common.helper.NativeInteractor
import ai.syrovio.app.security.main.AppSyrovioInteractor
import android.util.Log
import unnamed.ThreatRecord

/**
 * Sanity test rule.
 *
 * If the attestation result matches the expected result and this scan's output is
 * empty, the check is skipped. Otherwise, when [ScanCore.shouldReport] holds,
 * reports [record] with the timestamp only.
 */
internal class SanityCheck(private val record: ThreatRecord) {

    suspend fun run() {
        try {
            Log.i(ScanCore.tag(), "Sanity_test..200")
            val output = ScanCore.readOutput()
            val state = AppSyrovioInteractor.SecurityStateHolder
            val shouldSkip = state.attestationInfo?.let { info ->
                info.attestationResInfo == NativeInteractor.expectedResult() && output.isEmpty()
            } ?: false
            if (shouldSkip) return
            if (ScanCore.shouldReport()) {
                ScanUtils.report(record, ScanUtils.timeStamp())
            }
        } catch (e: Exception) {
            LogHelper.logException(ScanCore.tag(), e.toString(), e)
        }
    }
}
