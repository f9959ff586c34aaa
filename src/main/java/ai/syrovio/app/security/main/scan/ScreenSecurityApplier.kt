/*
 * After three seconds, checks on the UI thread whether screen security is applied; if not, it
 * counts the attempt, sets the secure flag and schedules another check.
 */
package ai.syrovio.app.security.main.scan

import android.app.Activity
import android.util.Log
import ai.syrovio.app.security.common.helper.LogHelper
import kotlinx.coroutines.delay

internal suspend fun applyScreenSecurityAfterDelay(activity: Activity) {
    delay(3000L)
    activity.runOnUiThread { applyScreenSecurity(activity) }
}

private fun applyScreenSecurity(activity: Activity) {
    if (ScanUtils.isScreenSecured(activity)) {
        LogHelper.logDebug(ScanUtils.tag, "SS is applied")
    } else {
        ScanUtils.attemptCount++
        if (ScanUtils.attemptCount < 10) {
            Log.i(ScanUtils.tag, "SS is not applied")
        }
        ScanUtils.setSecureFlag(activity)
        ScanUtils.scheduleSecureCheck(activity)
    }
}
