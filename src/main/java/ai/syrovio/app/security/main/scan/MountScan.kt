package ai.syrovio.app.security.main.scan

import ai.syrovio.app.security.common.helper.LogHelper
import ai.syrovio.app.security.main.AppSyrovioInteractor
import android.os.Process
import kotlinx.coroutines.delay
import unnamed.ThreatRecord
import java.io.File

/**
 * Scans the entries of a directory built from the current process id.
 *
 * 1. Reads the first line of a file inside each entry; marks the package as found
 *    when the line holds the current package name, and reports [record] when the
 *    line holds one of the checked markers.
 * 2. Waits 5 seconds, then reports [record] if [ScanCore.isMountFound] is false.
 */
internal class MountScan(private val record: ThreatRecord) {

    suspend fun run() {
        val processDir = File(
            ScanCore.decode("") +
            Process.myPid() +
            ScanCore.decode("")
        )
        scanEntries(processDir)
        try {
            delay(5000)
        } catch (e: Exception) {
            LogHelper.error(ScanCore.tag(), e.toString())
            return
        }
        try {
            if (!ScanCore.isMountFound()) {
                ScanUtils.report(record, "${processDir} not found..|" + ScanUtils.timeStamp())
            }
        } catch (e: Exception) {
            LogHelper.error(ScanCore.tag(), e.toString())
        }
    }

    private fun scanEntries(dir: File) {
        try {
            if (!dir.exists() || !dir.isDirectory) return
            val entries = dir.listFiles()
            if (entries.isNullOrEmpty()) {
                LogHelper.error(ScanCore.tag(), "${dir.name}:-${dir.exists()}")
            }
            dir.listFiles()?.forEach { file ->
                if (file.name == "." || file.name == "..") return@forEach
                val target = File(
                    ScanCore.decode("") +
                    Process.myPid() +
                    ScanCore.decode("") +
                    file.name +
                    ScanCore.decode("")
                )
                if (target.exists() && target.canRead()) {
                    val line = target.bufferedReader().useLines { it.firstOrNull() } ?: ""
                    val pkg = AppSyrovioInteractor.SecurityStateHolder.context.packageName
                    if (line.contains(pkg)) {
                        ScanCore.setPackageFound(true)
                    }
                    if (line.contains(ScanCore.decode("")) || line.contains(ScanCore.decode(""))) {
                        ScanUtils.report(
                            record,
                            ScanCore.decode("") + "/" + ScanCore.decode("") + "|" + ScanUtils.timeStamp()
                        )
                    }
                }
            }
        } catch (e: Exception) {
            LogHelper.error(ScanCore.tag(), "" + e.message)
        }
    }
}
