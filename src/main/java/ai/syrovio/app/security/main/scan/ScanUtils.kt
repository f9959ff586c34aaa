package ai.syrovio.app.security.main.scan

import ai.syrovio.app.security.common.helper.NativeInteractor
import ai.syrovio.app.security.common.helper.SharedPreferenceHelper
import ai.syrovio.app.security.main.AppSyrovioInteractor
import ai.syrovio.app.security.main.SecurityStateHolder
import android.app.Activity
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Build
import android.provider.Settings
import android.util.Base64
import android.view.WindowManager
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import unnamed.CryptoHelper
import unnamed.SQLDataSingleton
import unnamed.ThreatRecord
import java.io.File
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Helpers the checks share: time stamps, texts, device facts, and the ways into reporting. */
object ScanUtils {
    const val TAG = "ScanUtils"
    val tag = TAG
    var attemptCount = 0
    private const val FRIDA_PORT = 27042

    fun tag() = TAG

    fun logTag() = TAG

    // region time stamps: one format for every name the checks use
    fun timeStamp(): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date())

    fun stamp() = timeStamp()

    fun currentTime() = timeStamp()

    fun currentTimestamp() = timeStamp()

    fun currentDateTime() = timeStamp()

    fun currentDateAndTime() = timeStamp()

    fun threatDateTime() = timeStamp()

    fun threatDateAndTime() = timeStamp()
    // endregion

    // region reporting: every check result ends in ThreatReporter, installer results in InstallerThreatReporter
    fun report(record: ThreatRecord, result: String) = runBlocking { ThreatReporter.run(record, result) }

    fun recordResult(record: ThreatRecord, result: String) = report(record, result)

    fun sendThreat(record: ThreatRecord, result: String) = report(record, result)

    fun reportInstallerThreat(record: ThreatRecord, result: String, context: Context) =
        InstallerThreatReporter(record, result, context).report()

    /** Passes a code over, so reporters drop it (the network whitelist check). */
    fun skipRule(code: Int) {
        SecurityStateHolder.ignoredCodes.add(code)
    }

    /** Records a code that a check found safe; the SDK's queued report names it. */
    fun reportCode(code: Int) {
        SecurityStateHolder.safeCodes.add(code)
    }

    /** Records a detail to report later (ListMatchCheckJob) and keeps it as the record's result. */
    fun addThreatDetails(record: ThreatRecord, detail: String) {
        record.result = detail
        SecurityStateHolder.pendingReports.add(detail)
    }

    fun appendThreatInfo(record: ThreatRecord, detail: String) = addThreatDetails(record, detail)

    fun reportLibraryError(error: String) =
        NativeInteractor.submitReport(AppSyrovioInteractor.getApplicationContext(), ScanCore.buildReport(error))

    fun resetAttestation() {
        SecurityStateHolder.attestationInfo = null
    }

    fun reportAttestation() = reportLibraryError("attestation")

    fun threatStore() = ThreatSource.getInstance()

    fun repository() = threatStore()

    fun storage() = threatStore()

    fun threatRepository() = threatStore()

    /** The stored rule whose method name is [name], if any. */
    fun ruleByMethod(name: String): ThreatRecord? =
        SecurityStateHolder.threatRecords().firstOrNull { it.methodname == name }
    // endregion

    // region texts of a threat event
    /** The app's string resource named [key] in [pkg], or the key when the app has none. */
    fun describeThreat(pkg: String, key: String): String {
        val context = AppSyrovioInteractor.getApplicationContext()
        val id = context.resources.getIdentifier(key, "string", pkg)
        return if (id != 0) context.getString(id) else key
    }

    fun localizedText(context: Context, key: String) = describeThreat(context.packageName, key)

    fun lookup(context: Context, key: String) = localizedText(context, key)

    /** The session's identity ([source], or the package of a Context) encrypted with [key]. */
    fun encrypt(source: Any, key: String): String =
        CryptoHelper.getInstance().encrypt(if (source is Context) source.packageName else source.toString(), key)

    fun buildEncryptedPayload(source: Any, key: String) = encrypt(source, key)

    fun formatThreatString(source: Any, key: String) = encrypt(source, key)

    /** Hidden strings stay as they are: this hands its input back. */
    fun lookupString(value: String) = value
    // endregion

    // region device facts
    fun deviceInfo() = "${Build.MANUFACTURER}|${Build.MODEL}|${Build.VERSION.SDK_INT}"

    fun getScanInfo() = "${deviceInfo()}|${timeStamp()}"

    fun suffix() = getScanInfo()

    fun isSystemApp(packageInfo: PackageInfo) =
        (packageInfo.applicationInfo?.flags ?: 0) and ApplicationInfo.FLAG_SYSTEM != 0

    fun currentActivityOrNull() = AppSyrovioInteractor.currentActivity()

    /** True while the device has a network to check against the whitelist. */
    fun hasActiveNetwork(context: Context) =
        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetwork != null

    fun isAddParamEmpty() = SQLDataSingleton.getInstance().getParamsCache().isEmpty()

    /** True when accessibility services are on; they can read and drive the screen. */
    fun isAccessibilityEnabled(context: Context) =
        Settings.Secure.getInt(context.contentResolver, Settings.Secure.ACCESSIBILITY_ENABLED, 0) == 1

    /** The enabled accessibility services, "" when none. */
    fun enabledAccessibilityServices(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES) ?: ""

    /** The emulator's telltale build value, or "" on a real device. */
    fun emulatorName(): String = listOf(Build.FINGERPRINT, Build.MODEL, Build.HARDWARE, Build.PRODUCT).firstOrNull {
        it.startsWith("generic") || it.contains("emulator", true) || it.contains("sdk_gphone") ||
            it == "goldfish" || it == "ranchu" || it.contains("Android SDK built for")
    } ?: ""

    /** adbd's state, the USB configuration and the ADB TCP port, from system properties. */
    fun svcAdbdInfo() = Triple(property("init.svc.adbd"), property("sys.usb.config"), property("service.adb.tcp.port"))

    fun property(name: String): String = try {
        Class.forName("android.os.SystemProperties").getMethod("get", String::class.java)
            .invoke(null, name) as String
    } catch (e: Exception) {
        ""
    }

    /** The name of a running program called frida (such as frida-server), or "". */
    fun fridaName(): String = File("/proc").listFiles { f -> f.name.all(Char::isDigit) }.orEmpty().firstNotNullOfOrNull {
        runCatching { File(File(it, "cmdline").readText().substringBefore('\u0000')).name }.getOrNull()
            ?.takeIf { name -> name.contains("frida", true) }
    } ?: ""

    /** Frida's default port when something listens on it, else 0. */
    fun fridaPort(): Int {
        val hex = ":%04X".format(FRIDA_PORT)
        val listening = listOf("/proc/net/tcp", "/proc/net/tcp6").any { path ->
            runCatching { File(path).readLines() }.getOrDefault(emptyList())
                .any { line -> line.trim().split(Regex("\\s+")).let { it.size > 3 && it[1].endsWith(hex) && it[3] == "0A" } }
        }
        return if (listening) FRIDA_PORT else 0
    }
    // endregion

    // region signature and screen
    /** SHA-256 of the app's signing certificates, Base64. */
    val installedSignature: String
        get() {
            val context = AppSyrovioInteractor.getApplicationContext()
            val info = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNING_CERTIFICATES)
            val digest = MessageDigest.getInstance("SHA-256")
            info.signingInfo?.apkContentsSigners?.forEach { digest.update(it.toByteArray()) }
            return Base64.encodeToString(digest.digest(), Base64.NO_WRAP)
        }

    /** The signature seen at the first launch; a later different one means a repackaged app. */
    val expectedSignature: String
        get() {
            val prefs = AppSyrovioInteractor.getApplicationContext().getSharedPreferences("syrovio_prefs", Context.MODE_PRIVATE)
            return prefs.getString("expected_signature", null)
                ?: installedSignature.also { prefs.edit().putString("expected_signature", it).apply() }
        }

    fun isScreenSecured(activity: Activity) =
        activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE != 0

    fun setSecureFlag(activity: Activity) = SecureWindowSetter(activity).run()

    fun scheduleSecureCheck(activity: Activity) {
        GlobalScope.launch { applyScreenSecurityAfterDelay(activity) }
    }
    // endregion

    // region checks run through ScanUtils
    fun ensureInitialized() {
        SharedPreferenceHelper.getInstance()
        AppSyrovioInteractor.openDatabases()
    }

    fun prepareTimeCheck() = ensureInitialized()

    suspend fun checkMockLocation(context: Context, record: ThreatRecord) =
        ai.syrovio.app.security.main.scan.checkMockLocation(context, record)

    /** Remembers the Frida rule and reports what the process maps show of Frida, once. */
    suspend fun handleFridaDetection(record: ThreatRecord) {
        ScanCore.setFridaRecord(record)
        val status = NativeInteractor.fridaStatus
        if (status.isNotEmpty() && status != "failed") FridaIdentifyReport(status).run()
    }

    /** Lets an alert of a closed rule show again. */
    fun clearCache(key: String) {
        key.toIntOrNull()?.let { AppSyrovioInteractor.getDismissedRuleId().remove(it) }
    }
    // endregion
}
