/*
 * Checks whether the last known location is mocked. If it is, the threat is wrapped in an
 * encrypted event with code 34 and routed by its rule action. Location permission must already be
 * granted, or the check returns without doing anything. A blocking action blocks the vulnerability
 * and reports the threat. Any other action reports and notifies the listener, unless the code is
 * excluded or ignored, in which case it is only logged.
 */
package ai.syrovio.app.security.main.scan

import ai.syrovio.app.security.common.helper.LogHelper
import ai.syrovio.app.security.common.helper.NativeInteractor
import ai.syrovio.app.security.common.helper.SDKConstants
import ai.syrovio.app.security.common.helper.SharedPreferenceHelper
import ai.syrovio.app.security.main.AppSyrovioInteractor
import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.util.Log
import androidx.core.content.ContextCompat
import com.google.android.gms.location.LocationServices
import com.google.gson.Gson
import unnamed.ThreatEvent
import unnamed.ThreatRecord
import com.google.android.gms.tasks.Tasks

internal suspend fun checkMockLocation(context: Context, threat: ThreatRecord) {
    try {
        // Both fine and coarse permissions are needed; if either is missing, the check logs and
        // returns.
        if (!((ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED))
        ) {
            LogHelper.logDebug(ScanUtils.tag, "Location Permission is Required for Mock Location **")
            return
        }
        val mockLocation: Boolean
        val fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context)
        // Tasks.await blocks until the last-location task completes and throws if called on the
        // main thread, so this must run off it. A failed task surfaces as an exception caught
        // below.
        val location = Tasks.await(fusedLocationProviderClient.lastLocation)
        // From API 18 the location carries its own mock flag; no known location counts as not
        // mocked. Older versions read the global setting instead. Any value other than "0",
        // including a null setting, counts as enabled.
        mockLocation = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            location?.isFromMockProvider == true

        } else {
            !Settings.Secure.getString(
                context.contentResolver, Settings.Secure.ALLOW_MOCK_LOCATION
            ).equals("0")
        }
        if (mockLocation) {
            // The record is stamped with the session, time and detection flag before the event is
            // built, so the reported record carries them.
            threat.mobileSessionID = SharedPreferenceHelper.getInstance()!!.sessionId
            threat.threatDateAndTime = ScanUtils.currentTimestamp()
            threat.threatDetectedFlag = SharedPreferenceHelper.getInstance()!!.isThreatDetected
            val threatEvent = ThreatEvent(
                34, threat.title, ScanUtils.buildEncryptedPayload(
                context, NativeInteractor.deviceKey
            ), threat.msg, threat.ruleaction, threat.shortdescription, threat.recommendation, threat.redirecturl!!
            )
            val holder = AppSyrovioInteractor.stateHolder
            holder.pendingReports.clear()
            // The record's result holds the event as JSON and is set before either branch reports
            // the record.
            threat.result = Gson().toJson(threatEvent)
            when {
                // Threat action: block the vulnerability and report the threat
                threat.ruleaction == SDKConstants.THREAT_ACTION -> {
                    holder.blockVulnerability(threatEvent.vulnerabilityCode!!)
                    ScanUtils.threatStore().report(threat)
                }
                // Other actions: report and notify the listener unless the rule is excluded or ignored
                threat.ruleaction != SDKConstants.THREAT_ACTION &&
                        !holder.excludedRuleIds.contains(threatEvent.vulnerabilityCode) &&
                        !holder.ignoredRuleIds.contains(threatEvent.vulnerabilityCode) -> {
                    ScanUtils.threatStore().report(threat)
                    holder.scanListener?.onAppScanned(threatEvent)
                }
                else -> LogHelper.logDebug(ScanUtils.tag, "Mock Location Enabled **")
            }
        } else {
            LogHelper.logDebug(ScanUtils.tag, "Mock Location Not Enabled **")
        }
    } catch (e: Exception) {
        LogHelper.logError(ScanUtils.tag, "isMockLocationEnabled Error: $e", e)
    } catch (e: IncompatibleClassChangeError){
        ScanUtils.reportLibraryError("Incompatible_location_lib_version")
        Log.e(ScanUtils.tag, "isMockLocationEnabled Error: $e")
    }
}
