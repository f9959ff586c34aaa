package ai.syrovio.app.security.main

import ai.syrovio.app.security.common.helper.LogHelper
import ai.syrovio.app.security.main.scan.ScanUtils
import unnamed.ThreatRecord

/** Runs the mock location check for the record on the current activity. */
internal class CheckMockLocationJob(private val record: ThreatRecord, private val interactor: AppSyrovioInteractor) {
    suspend fun execute() {
        try {
            // With no current activity the `!!` throws, so the mock location check is skipped and
            // only the error is logged.
            val currentActivity = AppSyrovioInteractor.stateHolder.currentActivity()!!
            // Perform mock location check
            ScanUtils.checkMockLocation(
                currentActivity,
                record
            )
        } catch (e: Exception) {
            // Errors are logged and not rethrown.
            LogHelper.error(
                AppSyrovioInteractor.logTag(interactor),
                ">>>>>>>>>>>> isMockLocationEnabled: Error: $e",
                e
            )
        }
    }
}
