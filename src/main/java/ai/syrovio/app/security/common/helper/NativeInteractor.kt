package ai.syrovio.app.security.common.helper

import ai.syrovio.app.security.main.AppSyrovioInteractor
import ai.syrovio.app.security.main.scan.ScanUtils
import android.content.Context
import android.os.Debug
import android.provider.Settings
import org.json.JSONArray
import unnamed.SQLDataSingleton
import java.io.File
import java.net.Inet4Address
import java.net.NetworkInterface

/** What the SDK asks of the device, read from system properties, /proc/self, interfaces and settings. */
class NativeInteractor {
    companion object {
        private const val TAG = "NativeInteractor"
        private val HOOKS = listOf("frida", "gadget", "xposed", "substrate", "riru", "zygisk")

        /** The attestation result that means the check passed. */
        const val attestationOk = "PASSED"

        /** Wall-clock time of the app launch, set by [recordLaunchTime]. */
        var launchTime = 0L
            private set

        fun recordLaunchTime(event: String) {
            launchTime = System.currentTimeMillis()
            LogHelper.info(TAG, "$event at $launchTime")
        }

        /** Hidden strings stay as they are: nothing is decoded. */
        fun decode(s: String) = s

        fun expectedAttestation() = attestationOk
        fun expectedResult() = attestationOk
        fun validAttestationResult() = attestationOk
        fun getAttestationSuccessValue() = attestationOk

        private fun maps(): List<String>? = try {
            File("/proc/self/maps").readLines()
        } catch (e: Exception) {
            null
        }

        /** The distinct mapped paths of this process that contain one of [markers]. */
        private fun mapped(markers: List<String>) = maps().orEmpty().map { path(it) }
            .filter { p -> markers.any { p.contains(it, true) } }.distinct()

        private fun path(mapsLine: String) = mapsLine.trim().split(Regex("\\s+"), 6).getOrElse(5) { "" }

        /** "failed" when the maps cannot be read, else the mapped Frida/gadget paths ("" when none). */
        val fridaStatus: String
            get() = maps()?.map { path(it) }?.filter { it.contains("frida", true) || it.contains("gadget", true) }
                ?.distinct()?.joinToString(",") ?: "failed"

        /** Script engines and hooking frameworks mapped into the process, or "G". */
        fun checkScript() = mapped(HOOKS + listOf("gum-js", "libv8")).joinToString(",").ifEmpty { "G" }

        /** Suspicious shared objects loaded into the process, or "G". */
        fun checkSoLoad() = mapped(HOOKS).filter { it.endsWith(".so") }.map { File(it).name }.joinToString(",").ifEmpty { "G" }

        /** A hooking framework's dex, jar or apk mapped into the process, or "Not-found". */
        fun dalvikDex() = mapped(HOOKS).filter { p -> listOf(".dex", ".jar", ".apk").any { p.endsWith(it) } }
            .joinToString(",").ifEmpty { "Not-found" }

        fun debuggableRo() = ScanUtils.property("ro.debuggable").toIntOrNull() ?: 0

        fun persistDebuggable() = ScanUtils.property("persist.sys.debuggable").toIntOrNull() ?: 0

        /** Anonymous writable and executable mappings: code written at run time outside the JIT cache. */
        fun jitCount() = maps().orEmpty().count { line ->
            line.trim().split(Regex("\\s+")).let { it.getOrElse(1) { "" }.startsWith("rwx") && it.size < 6 }
        }

        fun magiskMountInfo() = File("/proc/self/mounts").readLines().filter { it.contains("magisk", true) }.joinToString(";")

        /** The first IPv4 address of an interface that is up and not loopback, or "". */
        fun currentAddress(): String = NetworkInterface.getNetworkInterfaces()?.toList().orEmpty()
            .filter { it.isUp && !it.isLoopback }.flatMap { it.inetAddresses.toList() }
            .firstOrNull { it is Inet4Address }?.hostAddress ?: ""

        val deviceKey: String
            get() = Settings.Secure.getString(AppSyrovioInteractor.getApplicationContext().contentResolver, Settings.Secure.ANDROID_ID).orEmpty()

        val deviceToken get() = deviceKey

        /** Names of the app's string resources. */
        fun threatMessageKey() = "threat_message"
        fun deviceLockMessageKey() = "device_lock_message"
        fun threatDescriptionKey() = "threat_description"

        /** The rule action that closes the app. */
        fun getFORCECLOSE_ACTION_STR() = "ForceClose"

        fun getSessionId() = SQLDataSingleton.getInstance().getSessionId()

        /** The android.os.Debug check NativeChecker runs for the debugger rule. */
        fun debugCheckMethod() = "isDebuggerConnected"

        fun reportDebugger(packageName: String, target: String) {
            val attached = Debug.isDebuggerConnected() || Debug.waitingForDebugger()
            LogHelper.debug(TAG, "debugger on $packageName ($target): $attached")
            if (attached) {
                ScanUtils.ruleByMethod("isDebugger")?.let { ScanUtils.report(it, "Debugger:-$packageName|$target|${ScanUtils.timeStamp()}") }
            }
        }

        /** No server exists: the report is queued in "syrovio_reports" to be sent later. */
        fun submitReport(context: Context, report: String) {
            val prefs = context.getSharedPreferences("syrovio_reports", Context.MODE_PRIVATE)
            val pending = JSONArray(prefs.getString("pending", "[]")).put(report)
            prefs.edit().putString("pending", pending.toString()).apply()
        }
    }
}
