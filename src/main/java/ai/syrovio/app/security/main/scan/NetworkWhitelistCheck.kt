/*
 * Checks the device's current native network address against a whitelist built from addpar1
 * values, and only when an active network exists. A mismatch reports the threat record, and a
 * match skips rule 242. Entries come from the record's own parameters, or from AddParamStore by
 * rule id when those are null or empty. If the shared security state is not yet done, the
 * comparison is handed to DelayedRecheck instead.
 */
package ai.syrovio.app.security.main.scan

import ai.syrovio.app.security.common.helper.LogHelper
import ai.syrovio.app.security.common.helper.NativeInteractor
import ai.syrovio.app.security.main.SecurityInteractor
import android.content.Context
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import unnamed.AddParam
import unnamed.ThreatRecord

class NetworkWhitelistCheck(private val context: Context, private val record: ThreatRecord) {
  suspend fun run() {
    try {
      if (ScanUtils.hasActiveNetwork(context)) {
        val wlAdd = mutableListOf<String>()

        val inlineParams: List<AddParam>? = record.addparmsList
        val addParams: List<AddParam> =
          if (!inlineParams.isNullOrEmpty()) inlineParams
          else AddParamStore.getInstance().getAddParamList(record.ruleid)

        if (addParams.isNotEmpty()) {
          addParams.forEach {
            // Duplicate addresses are kept out, so each whitelist entry appears once.
            if (!wlAdd.contains(it.addpar1)) {
              LogHelper.verbose(ScanCore.tag(),"${it.addpar1}")
              wlAdd.add(it.addpar1!!)
            }
          }

          if (wlAdd.isNotEmpty()) {
            LogHelper.verbose(ScanCore.tag(), "white list NetworkAddress$wlAdd")
            LogHelper.verbose(ScanCore.tag(), "Doafformation is done${SecurityInteractor.securityState.isDone()}")
            LogHelper.verbose(ScanCore.tag(), "current Address${NativeInteractor.currentAddress()}")
            if (!SecurityInteractor.securityState.isDone()) {
              // The recheck is launched in GlobalScope and not awaited, so the outer run returns
              // before the comparison happens.
              GlobalScope.launch { DelayedRecheck(wlAdd, record).run() }
            } else if (wlAdd.contains(NativeInteractor.currentAddress())) {
              ScanUtils.skipRule(242)
            } else {
              ScanUtils.report(record, NativeInteractor.currentAddress())
            }
          } else {
            LogHelper.verbose(ScanCore.tag(), "NetworkAddress is empty ,No need to do anything")
          }
        } else {
          LogHelper.verbose(ScanCore.tag(),"addParams is empty...")
        }
      }
    } catch (e: Exception) {
      LogHelper.error(ScanCore.tag(), e.toString())
    }
  }

  /**
   * Waits 2000 ms, then reads the address once without checking isDone again. An empty address is
   * reported as a message carrying ScanUtils.isAddParamEmpty() in place of the address.
   */
  class DelayedRecheck(private val whitelist: MutableList<String>, private val record: ThreatRecord) {
    suspend fun run() {
      try {
        delay(2000)
        LogHelper.verbose(ScanCore.tag(), "after 2s Doafformation is done${SecurityInteractor.securityState.isDone()}")
        val address = NativeInteractor.currentAddress()
        if (whitelist.contains(address)) {
          ScanUtils.skipRule(242)
        } else {
          val diff = if (address.isEmpty()) "After 2s delay still add is empty:-${ScanUtils.isAddParamEmpty()}" else address
          ScanUtils.report(record, diff)
        }
      } catch (e: Exception) {
        LogHelper.error(ScanCore.tag(), e.toString())
      }
    }
  }
}
