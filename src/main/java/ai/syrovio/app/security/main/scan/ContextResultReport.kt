/*
 * Reports enabled accessibility services under the given record when accessibility is on and the
 * service list is non-empty; exceptions are logged, not thrown.
 */
package ai.syrovio.app.security.main.scan

import ai.syrovio.app.security.common.helper.LogHelper
import android.content.Context
import unnamed.ThreatRecord

/**
 * Reports the value read for [context] when present.
 */
internal class ContextResultReport(private val context: Context, private val record: ThreatRecord) {
    suspend fun run() {
        try {
            if (ScanUtils.isAccessibilityEnabled(context) && ScanUtils.enabledAccessibilityServices(context).length > 0) {
                // The list is fetched again here, not reused from the check above.
                ScanUtils.report(record, ScanUtils.enabledAccessibilityServices(context))
            }
        } catch (e: Exception) {
            LogHelper.error(ScanCore.tag(), e.toString())
        }
    }
}
