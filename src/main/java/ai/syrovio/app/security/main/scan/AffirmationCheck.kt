package ai.syrovio.app.security.main.scan

import ai.syrovio.app.security.common.helper.AppEndPoints
import ai.syrovio.app.security.common.helper.LogHelper
import ai.syrovio.app.security.common.helper.SharedPreferenceHelper
import ai.syrovio.app.security.main.AppSyrovioInteractor

/**
 * Checks [output] for the affirmation or JToken marker.
 *
 * When affirmation is enabled, the presence of the "doAffirmation" marker string
 * triggers a report. When disabled, the presence of [AppEndPoints.API_JTOKEN]
 * triggers a report.
 *
 * Triggers report for ruleId:1010.
 */
internal class AffirmationCheck(private val output: String) {

    suspend fun run() {
        try {
            val state = AppSyrovioInteractor.SecurityStateHolder
            val record = state.ruleStore?.threatById(1010) ?: return
            val isAffirmation = SharedPreferenceHelper.getInstance()?.isAffirmationEnabled()!!
            if (!isAffirmation) {
                if (output.contains(AppEndPoints.API_JTOKEN)) {
                    if (!state.isBlocked()) ScanUtils.report(record, "")
                }
            } else {
                if (output.contains("doAffirmation")) {
                    if (!state.isBlocked()) ScanUtils.report(record, "")
                }
            }
        } catch (e: Exception) {
            LogHelper.error(ScanCore.tag(), e.toString())
        }
    }
}
