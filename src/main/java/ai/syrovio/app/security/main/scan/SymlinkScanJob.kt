/*
 * Lists a per-process directory built from ScanCore segments and this process's pid, and follows
 * each symbolic link in it. A link target holding this app's package name sets the self-linked
 * flag, and one holding the marker is reported with a stamp. After six seconds it reports the
 * directory if ScanCore says the library is absent. Separate catches let a failed walk still reach
 * the library check.
 */
package ai.syrovio.app.security.main.scan

import ai.syrovio.app.security.common.helper.LogHelper
import ai.syrovio.app.security.main.AppSyrovioInteractor
import android.os.Process
import java.io.File
import java.io.IOException
import java.nio.file.Files
import java.nio.file.Paths
import kotlinx.coroutines.delay
import unnamed.ThreatRecord

suspend fun SymlinkScanJob(record: ThreatRecord) {
    val hookDir = ScanCore.segment("")
    val procDir = hookDir + Process.myPid() + ScanCore.segment("")
    val marker = ScanCore.segment("")
    try {
        val folder = File(procDir)
        if (folder.exists() && folder.isDirectory) {
            val list = folder.listFiles()
            // listFiles returns null when the directory cannot be read. This copy turns that into
            // an empty array so the log below fires, while list stays null and the loop is
            // skipped.
            val checkList = folder.listFiles() ?: emptyArray()
            if (checkList.isEmpty()) LogHelper.error(ScanCore.logTag(), "${folder.name}:-${folder.exists()}")
            list?.forEach { entry ->
                val entryPath = "$procDir/${entry.name}"
                if (Files.isSymbolicLink(Paths.get(entryPath))) {
                    try {
                        val real = Files.readSymbolicLink(Paths.get(entryPath)).toString()
                        if (real.contains(AppSyrovioInteractor.appContext().packageName)) ScanCore.setSelfLinked(true)
                        if (real.contains(marker)) ScanUtils.report(record, "$marker|${ScanUtils.stamp()}")
                    } catch (e: IOException) {
                        LogHelper.error(ScanCore.logTag(), e.toString())
                    }
                }
            }
        }
    } catch (e: Exception) {
        LogHelper.error(ScanCore.logTag(), "${e.message}")
    }

    try {
        delay(6_000)
        if (!ScanCore.libraryPresent()) {
            ScanUtils.report(record, "$procDir not found..|${ScanUtils.stamp()}")
        }
    } catch (e: Exception) {
        LogHelper.error(ScanCore.logTag(), "$e")
    }
}
