/*
 * Reads whether the device has a secure lock and acts on a rule record whose method is
 * automaticLock. An unlocked device hands the record to deviceLockThreatReportTask on a new
 * coroutine, which this function does not wait for. A locked device sends a ThreatEvent with the
 * device-lock message to the listener's onFileScanned without storing anything. Other method names
 * do nothing after logging.
 */
package ai.syrovio.app.security.main.scan

import ai.syrovio.app.security.common.helper.LogHelper
import ai.syrovio.app.security.common.helper.NativeInteractor
import ai.syrovio.app.security.main.AppSyrovioInteractor
import android.app.KeyguardManager
import android.content.Context
import android.os.Build
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import unnamed.ThreatEvent
import unnamed.ThreatRecord

internal suspend fun deviceLockCheckTask(context: Context, threatRecord: ThreatRecord) {
    try {
        val keyguardManager = context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        // isDeviceSecure exists only from API 23; older releases fall back to isKeyguardSecure.
        val isDeviceLock: Boolean = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            LogHelper.debug(ScanUtils.logTag(), "isDeviceLockCheck1" + keyguardManager.isDeviceSecure)
            keyguardManager.isDeviceSecure
        } else {
            keyguardManager.isKeyguardSecure
        }
        LogHelper.debug(ScanUtils.logTag(), "isDeviceLockCheck$isDeviceLock")

        val method = threatRecord.methodname
        ScanUtils.ensureInitialized()

        if (method == "automaticLock") {
            if (!isDeviceLock)
                // Launched in GlobalScope, so failures there are caught by the report task itself,
                // not by this catch.
                GlobalScope.launch {
                    deviceLockThreatReportTask(threatRecord, context)
                }
            else {
                val threat = ThreatEvent(
                    threatRecord.ruleid,
                    threatRecord.title,
                    ScanUtils.localizedText(context, NativeInteractor.deviceLockMessageKey()),
                    threatRecord.msg,
                    threatRecord.ruleaction,
                    threatRecord.shortdescription!!, threatRecord.recommendation!!,
                    threatRecord.redirecturl!!
                )
                AppSyrovioInteractor.securityState.scanListener()?.onFileScanned(threat)
            }
        }
    } catch (e: Exception) {
        LogHelper.error(ScanUtils.logTag(), ">>>>>>>>>>>> isDeviceLockCheck: Error: $e", e)
    }
}
