/*
 * Reports rule 232 with the given suffix followed by the shared ScanUtils suffix. The rule is
 * taken from the rule store when both the store and the rule are present, and otherwise from the
 * first threat record with that rule id.
 */
package ai.syrovio.app.security.main.scan

import ai.syrovio.app.security.common.helper.LogHelper
import ai.syrovio.app.security.main.SecurityInteractor
import android.util.Log

class SanityTest(private val suffix: String) {
  suspend fun run() {
    try {
      Log.i(ScanCore.tag(), "Sanity_test..100")
      val state = SecurityInteractor.securityState

      // Prefer the rule store
      state.ruleStore()?.findRule(232)?.let { found ->
        ScanUtils.report(found, "$suffix ${ScanUtils.suffix()}")
        // Returns from run, so a rule found in the store is never reported a second time from the
        // records.
        return
      }

      // Fall back to the threat records
      val list = state.threatRecords()
      val match = list?.firstOrNull { it.ruleid == 232 }
      if (match != null) {
        ScanUtils.report(match, "$suffix ${ScanUtils.suffix()}")
      } else {
        LogHelper.verbose(ScanCore.tag(), "Rule not configured...")
      }
    } catch (e: Exception) {
      LogHelper.error(ScanCore.tag(), e.toString(), e)
    }
  }
}
