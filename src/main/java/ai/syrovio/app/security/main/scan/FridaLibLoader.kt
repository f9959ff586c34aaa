/*
 * Waits three seconds, then launches a separate report task when the installed signature differs
 * from the expected one, and passes the threat to Frida detection if scanning is enabled. Link
 * errors and other exceptions are logged, not rethrown.
 */
package ai.syrovio.app.security.main.scan

import ai.syrovio.app.security.common.helper.LogHelper
import ai.syrovio.app.security.main.AppSyrovioInteractor
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import unnamed.ThreatRecord

internal suspend fun loadFridaLib(threat: ThreatRecord) {
    delay(3000L)
    try {
        if (ScanUtils.installedSignature != ScanUtils.expectedSignature) {
            // Launched in GlobalScope, so the report task is not awaited and outlives this call.
            GlobalScope.launch { fridaServerThreatReportTask(threat) }
        }
        if (AppSyrovioInteractor.stateHolder.isScanEnabled) {
            ScanUtils.handleFridaDetection(threat)

        }
    } catch (e: UnsatisfiedLinkError) {
        // Handle link error
        LogHelper.logWarning(ScanUtils.tag, ">>>>>>>>>>>> " + "loadFridalib: Error: $e")
    } catch (e: Exception) {
        // Catch other exceptions
        LogHelper.logError(ScanUtils.tag, ">>>>>>>>>>>> " + "loadFridalib: Error: $e",e);
    }
}
