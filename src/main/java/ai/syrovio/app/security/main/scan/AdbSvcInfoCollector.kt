package ai.syrovio.app.security.main.scan

import ai.syrovio.app.security.common.helper.LogHelper
import ai.syrovio.app.security.main.AppSyrovioInteractor
import android.os.Build
import android.provider.Settings
import unnamed.ThreatRecord
import java.io.BufferedReader
import java.io.InputStreamReader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Collects ADB service information from the system:
 * - Reads wireless ADB status (Android 11+ via Settings.Global, or from the netstat output on
 *   older versions; Android 10 is skipped)
 * - Reads property/USB-config/TCP-port details via [ScanUtils.svcAdbdInfo]
 * - Records the combined result string on the threat record, or reports code 46 when
 *   wireless ADB is not running
 *
 * Blocking I/O (process execution, waiting, stream reading) runs on [Dispatchers.IO].
 */
internal object AdbSvcInfoCollector {

    /** Main entry for adb service. */
    suspend fun run(record: ThreatRecord) {
        try {
            LogHelper.verbose(ScanUtils.TAG, "android Sdk Version ${Build.VERSION.SDK_INT}")
            var wirelessADBEnableflag = false

            // From API 30 the global setting alone decides the flag. A missing setting reads as
            // disabled.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                //android 11 onwards
                wirelessADBEnableflag = Settings.Global.getInt(
                    AppSyrovioInteractor.SecurityStateHolder.context().contentResolver,
                    "adb_wifi_enabled",
                    0
                ) > 0
            } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                //android 10
                LogHelper.verbose(ScanUtils.TAG, "android 10 we can't execute")
                // API 29 returns here without recording a result or reporting code 46.
                return
            } else {
                val outputList: MutableList<String> = ArrayList()
                // The output is read while the process runs, so a long listing cannot fill the pipe
                // and stall it; the exit is awaited once the output has ended.
                val process = withContext(Dispatchers.IO) { netstatExec() }

                // Getting the results
                var line: String?
                val reader = BufferedReader(
                    InputStreamReader(process.inputStream)
                )
                while (true) {
                    // Each line is read on the IO dispatcher, and a null line marks the end of the
                    // output.
                    line = withContext(Dispatchers.IO) { readLine(reader) }
                    if (line == null) break
                    outputList.add(line)
                }
                withContext(Dispatchers.IO) { closeReader(reader) }
                withContext(Dispatchers.IO) { processWait(process) }

                if (outputList.isNotEmpty()) {
                    for (c in outputList) {
                        // A line counts only when it contains both ":5555" and "ESTABLISHED", in
                        // any case. The first match ends the search.
                        if (!c.isNullOrBlank() && c.contains(":5555", ignoreCase = true) && c.contains(
                                "ESTABLISHED", ignoreCase = true
                            )
                        ) {
                            wirelessADBEnableflag = true
                            break
                        }
                    }
                } else {
                    LogHelper.verbose(ScanUtils.TAG, "OutPutList${outputList.isEmpty()}")
                }
            }
            // When no wireless ADB was found above, the ScanCore status is checked as well. Any
            // value other than the looked-up string reports code 46 and records nothing.
            if (!wirelessADBEnableflag) {
                val status = ScanCore.wirelessAdbStatus()
                if (status != ScanUtils.lookupString("YWRiIHJ1bm5pbmc=")) {
                    LogHelper.verbose(ScanUtils.TAG, "wirelessADB Not Running $wirelessADBEnableflag")
                    ScanUtils.reportCode(46)
                    return
                }
            }
            val svc = ScanUtils.svcAdbdInfo()
            val initSvcAdbd = svc.first
            val usbConfig = svc.second
            val tcpPort = svc.third
            val appAttestBootInfo =
                AppSyrovioInteractor.SecurityStateHolder.attestationInfo()?.attestationResInfo
            // Fields are joined with "|" and each has a "name:-" prefix, e.g.
            // "initSvcAdbd:-a|usbConfig:-b|tcpPort:-c|wirelessADBEnableflag:-true|bootInfo:-null".
            // bootInfo reads "null" when there is no attestation info.
            val res = "initSvcAdbd:-$initSvcAdbd" + "|" + "usbConfig:-$usbConfig" + "|" +
                    "tcpPort:-$tcpPort" + "|" + "wirelessADBEnableflag:-$wirelessADBEnableflag" +
                    "|" + "bootInfo:-$appAttestBootInfo"
            ScanUtils.recordResult(record, res)
        } catch (e: Exception) {
            // Any exception, including a failed netstat launch, is logged and ends the run without
            // a result.
            LogHelper.verbose(ScanUtils.TAG, e.toString())
        }
    }

    private fun netstatExec(): Process = Runtime.getRuntime().exec("netstat -an")

    private fun processWait(process: Process) {
        process.waitFor()
    }

    private fun readLine(reader: BufferedReader): String? = reader.readLine()

    private fun closeReader(reader: BufferedReader) {
        reader.close()
    }
}
