/*
 * Reports the given threat record when native probes show a debuggable runtime: a Dalvik dex value
 * other than "Not-found", or either debuggable flag reading 1. The probes are skipped when
 * attestation info matches the expected native value and the current label is empty. With no
 * attestation info, they are also skipped below API level N. Exceptions are logged and swallowed.
 */
package ai.syrovio.app.security.main.scan

import ai.syrovio.app.security.common.helper.LogHelper
import ai.syrovio.app.security.common.helper.NativeInteractor
import ai.syrovio.app.security.main.SecurityInteractor
import android.os.Build
import unnamed.ThreatRecord

class DalvikDebugCheck(private val record: ThreatRecord) {
  suspend fun run() {
    try {
      val label = ScanCore.currentLabel()
      val state = SecurityInteractor.securityState
      // If attestation info exists but does not match, or the label is non-empty, the probes run
      // whatever the API level.
      if (state.attestationInfo() != null) {
        val info = state.attestationInfo()!!
        if (info.attestationResInfo == NativeInteractor.expectedAttestation() && label.isEmpty()) {
          return
        }
      } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
        LogHelper.verbose(ScanCore.tag(), "Android 6 and below no need to validate")
        return
      }

      val dex = NativeInteractor.dalvikDex()
      LogHelper.verbose(ScanCore.tag(), "Dalvik-Dex:-$dex")
      LogHelper.verbose(ScanCore.tag(), "Debuggable-Ro-${NativeInteractor.debuggableRo()}")
      LogHelper.verbose(ScanCore.tag(), "persistDebuggable-${NativeInteractor.persistDebuggable()}")
      // Any one of the three signals triggers a report, and the detail string joins all three
      // readings with the shared suffix.
      if (dex != "Not-found" || NativeInteractor.debuggableRo() == 1 || NativeInteractor.persistDebuggable() == 1) {
        ScanUtils.report(
          record,
          "Dalvik-Dex:-$dex||Debuggable-Ro-${NativeInteractor.debuggableRo()}||persistDebuggable-${NativeInteractor.persistDebuggable()}|${ScanUtils.suffix()}"
        )
      }
    } catch (e: Exception) {
      LogHelper.error(ScanCore.tag(), e.toString())
    }
  }
}
