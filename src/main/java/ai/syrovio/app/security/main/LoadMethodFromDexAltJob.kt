package ai.syrovio.app.security.main

import ai.syrovio.app.security.common.helper.DexLoader
import ai.syrovio.app.security.common.helper.LogHelper
import unnamed.ThreatRecord

/** Loads the record's method from dex with the host's application context. */
internal class LoadMethodFromDexAltJob(private val record: ThreatRecord, private val interactor: AppSyrovioInteractor) {
    suspend fun execute() {
        // Perform dex loading
        try {
            // The `!!` throws when there is no application context; the catch below then logs it
            // and nothing is loaded.
            val appContext = interactor.hostContext().applicationContext!!
            DexLoader.loadMethod(record, appContext)
        } catch (e: Exception) {
            // Failures are logged and never rethrown, so execute returns normally.
            LogHelper.error(
                AppSyrovioInteractor.logTag(interactor),
                ">>>>>>>>>>>> loadMethodFromDex Error: $e",
                e
            )
        }
    }
}
