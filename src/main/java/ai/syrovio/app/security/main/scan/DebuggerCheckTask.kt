/*
 * Runs the native debugger check for a target against the current activity, then reports that
 * target under the current package. If no protection session exists, one is first created from the
 * current package. Exceptions are logged under a fixed tag and not rethrown.
 */
package ai.syrovio.app.security.main.scan

import ai.syrovio.app.security.common.helper.LogHelper
import ai.syrovio.app.security.common.helper.NativeChecker
import ai.syrovio.app.security.common.helper.NativeInteractor
import ai.syrovio.app.security.common.helper.ProtectionSession
import ai.syrovio.app.security.main.AppSyrovioInteractor

internal class DebuggerCheckTask(private val target: String) {
    operator fun invoke() {
        try {
            if (ProtectionSession.session() == null) {
                ProtectionSession.setSession(AppSyrovioInteractor.currentPackage())
            }
            // Both the arguments and ctx need a current activity, and a null one throws here. In
            // that case the check does not run and the report on the next statement is skipped.
            NativeChecker.invokeCheck(
                target = NativeInteractor.debugCheckMethod(),
                arguments = arrayOf(AppSyrovioInteractor.currentActivity()!!, target),
                ctx = AppSyrovioInteractor.currentActivity()!!
            )
            NativeInteractor.reportDebugger(AppSyrovioInteractor.currentPackage(), target)
        } catch (e: Exception) {
            LogHelper.logError(
                "TAG",
                ">>>>>>>>>>>> isDebugger: Error: $e",
                e
            )
        }
    }
}
