/*
 * On resume, logs the activity and asks the started interactor to launch the category 1 checks;
 * before start sets the interactor, it only logs.
 */
package ai.syrovio.app.security.common.helper

import ai.syrovio.app.security.main.AppSyrovioInteractor
import android.app.Activity
import android.content.Context

/** Resume work of the host's activity: the category 1 checks. */
class ResumeChecks {
    companion object {
        fun run(activity: Activity, context: Context) {
            LogHelper.verbose("ResumeChecks", "resume checks for ${activity.localClassName} in ${context.packageName}")
            AppSyrovioInteractor.interactor?.runResumeChecks()
        }
    }
}
