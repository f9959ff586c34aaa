package ai.syrovio.app.security.main

import ai.syrovio.app.security.common.helper.DexLoader
import ai.syrovio.app.security.common.helper.LogHelper
import ai.syrovio.app.security.main.scan.AdaptiveRuleCache

/** Loads the method of the category 2 record at [index] from dex. */
internal class ExecuteFunctionListJob(private val index: Int, private val interactor: AppSyrovioInteractor) {
    suspend fun execute() {
        // onResumeExecuteFunctionList Perform dex loading
        try {
            // An index outside the category 2 list throws, as does a missing application context;
            // both are caught, logged, and nothing is loaded.
            val record = AdaptiveRuleCache.category2()[index]
            val appContext = interactor.hostContext().applicationContext!!
            DexLoader.loadMethod(record, appContext)
        } catch (e: Exception) {
            // Errors are logged and not rethrown.
            LogHelper.error(
                AppSyrovioInteractor.logTag(interactor),
                ">>>>>>>>>>>> onResumeExecuteFunctionList: Error: $e",
                e
            )
        }
    }
}
