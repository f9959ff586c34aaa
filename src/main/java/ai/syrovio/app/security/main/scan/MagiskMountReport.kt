package ai.syrovio.app.security.main.scan

import ai.syrovio.app.security.common.helper.LogHelper
import ai.syrovio.app.security.common.helper.NativeInteractor
import ai.syrovio.app.security.main.AppSyrovioInteractor

/**
 * Reports the magisk mount state and the native mount info for ruleId:219.
 *
 * @param mounted whether the mount was detected
 */
internal class MagiskMountReport(private val mounted: Boolean) {
    suspend fun run() {
        try {
            val record = AppSyrovioInteractor.SecurityStateHolder.ruleStore!!
                .threatById(219) ?: return
            val mountInfo = if (mounted) "magiskMount info path exit" else "G"
            val detail = "$mountInfo|${NativeInteractor.magiskMountInfo().ifEmpty { "G" }}|${ScanUtils.timeStamp()}"
            ScanUtils.report(record, detail)
        } catch (e: Exception) {
            LogHelper.logException(ScanCore.tag(), "Exception :: ${e.message}", e)
        }
    }
}
