package ai.syrovio.app.security.common.helper

import ai.syrovio.app.security.main.AppSyrovioInteractor
import android.app.Activity
import android.content.Context

/** Resume work of the host's activity: the category 2 function list. */
class ResumeFunctionList {
    companion object {
        fun run(activity: Activity, context: Context) {
            LogHelper.verbose("ResumeFunctionList", "function list for ${activity.localClassName} in ${context.packageName}")
            AppSyrovioInteractor.interactor?.runFunctionList()
        }
    }
}
