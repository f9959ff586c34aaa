package ai.syrovio.app.security.common.helper

import ai.syrovio.app.security.main.AppSyrovioInteractor
import android.app.Activity
import android.content.Context

/** Resume work of the host's activity: the category 1 checks. */
class r0 {
    companion object a {
        fun d(activity: Activity, context: Context) {
            LogHelper.verbose("r0", "resume checks for ${activity.localClassName} in ${context.packageName}")
            AppSyrovioInteractor.interactor?.runResumeChecks()
        }
    }
}
