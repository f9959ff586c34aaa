package ai.syrovio.app.security.main

import ai.syrovio.app.security.common.helper.LogHelper
import ai.syrovio.app.security.main.scan.AddParamStore
import ai.syrovio.app.security.main.scan.AdaptiveRuleCache
import ai.syrovio.app.security.shouldnotobfuscated.database_v2.RuleEntity
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import unnamed.SQLDataSingleton

/** Sorts the rules into lifecycle category lists by their callback flag, then starts the scan pre-filter process. */
internal class LifecycleCategoryFilterJob(private val records: List<RuleEntity>, private val interactor: AppSyrovioInteractor) {
    suspend fun execute() {
        try {
            for (index in records.indices) {
                // A null flag or one that is not a number throws. This stops the loop with earlier
                // records already added, and skips the DONE status and the pre-filter start. Flags
                // other than 0 to 5 are ignored.
                when (Integer.parseInt(records[index].callbackFlag!!)) {
                    0 -> AdaptiveRuleCache.category0().add(AddParamStore.getInstance().toRecord(records[index]))
                    1 -> AdaptiveRuleCache.category1().add(AddParamStore.getInstance().toRecord(records[index]))
                    2 -> AdaptiveRuleCache.category2().add(AddParamStore.getInstance().toRecord(records[index]))
                    3 -> AdaptiveRuleCache.category3().add(AddParamStore.getInstance().toRecord(records[index]))
                    // Categories 4 and 5 go to the state holder, not the rule cache.
                    4 -> AppSyrovioInteractor.stateHolder.category4().add(AddParamStore.getInstance().toRecord(records[index]))
                    5 -> AppSyrovioInteractor.stateHolder.category5().add(AddParamStore.getInstance().toRecord(records[index]))
                    else -> {
                        // nothing
                    }
                }
            }
            // This runs in GlobalScope, not awaited. The status and pre-filter start below may run
            // before loading finishes. Its errors are logged here only.
            GlobalScope.launch {
                try {
                    SQLDataSingleton.getInstance().loadAdaptiveRules()
                } catch (e: Exception) {
                    LogHelper.error(AppSyrovioInteractor.logTag(interactor), e.toString(), e)
                }
            }
            // Set only after every record has been sorted.
            AdaptiveRuleCache.setStatus("DONE")
            interactor.startScanPreFilterProcess()
            LogHelper.verbose(
                AppSyrovioInteractor.logTag(interactor),
                "===========>>>>>>>>>>>::Calling startScanPreFilterProcess from passForLifecycleBasedCategoryFilter"
            )
        } catch (e: Exception) {
            LogHelper.error(
                AppSyrovioInteractor.logTag(interactor),
                ">>>>>>>>>>>> passForLifecycleBasedCategoryFilter Error: $e",
                e
            )
        }
    }
}
