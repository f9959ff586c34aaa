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
        val f = File(procDir)
        if (f.exists() && f.isDirectory) {
            val list = f.listFiles()
            val checkList = f.listFiles() ?: emptyArray()
            if (checkList.isEmpty()) LogHelper.error(ScanCore.logTag(), "${f.name}:-${f.exists()}")
            list?.forEach { entry ->
                val fp = "$procDir/${entry.name}"
                if (Files.isSymbolicLink(Paths.get(fp))) {
                    try {
                        val real = Files.readSymbolicLink(Paths.get(fp)).toString()
                        if (real.contains(AppSyrovioInteractor.appContext().packageName)) ScanCore.setSelfLinked(true)
                        if (real.contains(marker)) ScanUtils.report(record, "$marker|${ScanUtils.stamp()}")
                    } catch (x2: IOException) {
                        LogHelper.error(ScanCore.logTag(), x2.toString())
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
