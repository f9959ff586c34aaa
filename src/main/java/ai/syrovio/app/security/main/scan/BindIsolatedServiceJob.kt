/*
 * Binds the isolated service from the current activity, using ScanCore's connection callbacks,
 * unless attestation already matches and the scan sequence is empty. A missing activity throws at
 * the `!!`, and like any other exception it is caught and logged.
 */
package ai.syrovio.app.security.main.scan

import ai.syrovio.app.security.common.helper.IsolatedService
import ai.syrovio.app.security.common.helper.LogHelper
import ai.syrovio.app.security.common.helper.NativeInteractor
import ai.syrovio.app.security.main.AppSyrovioInteractor
import android.content.Context
import android.content.Intent
import android.util.Log

suspend fun BindIsolatedServiceJob() {
    try {
        Log.i(ScanCore.logTag(), "Sanity_test..v3")
        val sequence = ScanCore.sequence()
        // With no attestation info the guard is skipped and the bind always goes ahead.
        AppSyrovioInteractor.attestationInfo()?.let {
            // Skip when attestation already matched and nothing is pending
            if (it.attestationResInfo == NativeInteractor.expectedAttestation() && sequence.isEmpty()) {
                return
            }
        }
        val activity = AppSyrovioInteractor.currentActivity()!!
        val intent = Intent(activity, IsolatedService::class.java)
        // BIND_AUTO_CREATE creates the service if it is not already running.
        AppSyrovioInteractor.currentActivity()!!.bindService(intent, ScanCore.serviceConnection(), Context.BIND_AUTO_CREATE)
    } catch (x: Exception) {
        LogHelper.error(ScanCore.logTag(), x.toString(), x)
    }
}
