/*
 * Runs device checks under Robolectric: each test changes one piece of device state, runs rules
 * built by Sdk.rule through Sdk.check, then reads stored results and the events the recorder
 * heard. State is reset and the recorder reinstalled before every test, so codes and results from
 * one test never reach the next. Several tests run a rule once while the device looks sound and
 * again after flipping a flag or setting, which shows both the safe and the reported outcome.
 */
package com.fenvenex.m2iEuropenew

import ai.syrovio.app.security.main.AppSyrovioInteractor
import ai.syrovio.app.security.main.SecurityStateHolder
import ai.syrovio.app.security.main.ThreatAlertListener
import ai.syrovio.app.security.main.scan.ScanCore
import ai.syrovio.app.security.main.scan.ScanUtils
import android.app.Activity
import android.app.KeyguardManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.content.pm.SigningInfo
import android.provider.Settings
import android.view.WindowManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DeviceChecksTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Collects every ThreatEvent handed to the scan listener, in the order it arrives.
     */
    private val listener = Sdk.Recorder()

    @Before
    fun setUp() {
        // Reset comes before install, so the recorder hooks into freshly cleared SDK state.
        Sdk.reset()
        listener.install()
    }

    private fun activity() = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * Waits until the rule id has at least one stored result. The wait's outcome is ignored, so a
     * timeout shows up as a failed assertion on the empty list.
     */
    private fun results(id: Int): List<String?> {
        Sdk.await { Sdk.results(id).isNotEmpty() }
        return Sdk.results(id)
    }

    /**
     * Keeps arrival order, which lets later assertions check the sequence as well as membership.
     */
    private fun codes() = listener.scanned.map { it.vulnerabilityCode }

    @Test
    fun debuggableEmulatorAndLockFollowTheDevice() {
        val info = app.applicationInfo
        // Clears the debuggable flag so the first pass sees a release build; the second pass sets
        // it again.
        info.flags = info.flags and ApplicationInfo.FLAG_DEBUGGABLE.inv()
        Sdk.check(Sdk.rule(1, "isApplicationDebuggingModeEnabled"))
        Sdk.check(Sdk.rule(3, "isEmulator"))
        val lock = Sdk.rule(2, "automaticLock")
        shadowOf(app.getSystemService(KeyguardManager::class.java)).setIsDeviceSecure(true)
        // Replacing the scan listener here takes the recorder out, so it is installed again before
        // the emptiness check.
        SecurityStateHolder.scanListener = ThreatAlertListener(R.layout.alert_layout_logo, R.mipmap.ic_launcher_r)
        Sdk.check(lock)
        // Only the secure lock lands in safeCodes; the debug and emulator rules report nothing
        // while the device looks sound.
        assertEquals(setOf(2), SecurityStateHolder.safeCodes)
        listener.install()
        assertTrue(listener.scanned.isEmpty())

        info.flags = info.flags or ApplicationInfo.FLAG_DEBUGGABLE
        Sdk.check(Sdk.rule(1, "isApplicationDebuggingModeEnabled"))
        // A fingerprint starting with generic makes the emulator rule report, and its result is
        // the whole fingerprint string.
        ShadowBuild.setFingerprint("generic/aosp_x86/x86:15/AE3A/1:user/test-keys")
        Sdk.check(Sdk.rule(3, "isEmulator"))
        shadowOf(app.getSystemService(KeyguardManager::class.java)).setIsDeviceSecure(false)
        Sdk.check(lock)
        // The debug result is the flag value as text, so "2", because FLAG_DEBUGGABLE is 1 shl 1.
        assertEquals(listOf("${ApplicationInfo.FLAG_DEBUGGABLE}"), results(1))
        assertEquals(listOf(android.os.Build.FINGERPRINT), results(3))
        assertEquals(listOf(null), results(2))
        // Compared as a set, so the order in which the three events arrive does not matter.
        assertEquals(setOf(1, 2, 3), codes().toSet())
    }

    @Test
    fun installSourceIsCheckedAgainstTheRuleListOrTheStores() {
        val pm = shadowOf(app.packageManager)
        val signed = SigningInfo(3, listOf(Signature("00")), null, null)
        // Each call uses its own rule id, so results for the different installer cases never mix.
        fun installer(name: String?, signing: SigningInfo?, rule: Int, vararg list: String) {
            pm.setInstallSourceInfo(app.packageName, name, signing, null, name, null, 0)
            Sdk.check(Sdk.params(Sdk.rule(rule, "getTheInstallationSourceOfInstalledApps"), *list))
        }
        installer("com.android.vending", signed, 4)
        // An installer named in the rule's parameter list counts as allowed, even though it is not
        // the Play store.
        installer("com.other.store", signed, 5, "com.other.store")
        assertTrue(listener.scanned.isEmpty())
        installer("com.other.store", signed, 6)
        installer("com.android.vending", null, 7)
        // With the only activity already destroyed, a missing installer raises no event; once an
        // activity runs again, the same case is reported.
        Robolectric.buildActivity(Activity::class.java).setup().destroy()
        installer(null, null, 8)
        assertEquals(listOf("com.other.store"), results(6))
        // A Play store install without installer signing info is still reported, with the reason
        // appended after a pipe.
        assertEquals(listOf("com.android.vending|signatureOfInstaller is null"), results(7))
        assertTrue(listener.scanned.none { it.vulnerabilityCode == 8 })
        activity()
        installer(null, null, 8)
        assertEquals(listOf("ADB Or Others Source"), results(8))
    }

    @Test
    fun timeAdbAndAccessibilitySettingsAreReported() {
        val cr = app.contentResolver
        activity()
        Sdk.check(Sdk.rule(46, "isWirelessADBEnabled"))
        // Wireless ADB starts off, so rule 46 is first recorded as safe.
        assertEquals(setOf(46), SecurityStateHolder.safeCodes)
        Settings.Global.putInt(cr, Settings.Global.AUTO_TIME, 0)
        Settings.Global.putInt(cr, "adb_wifi_enabled", 1)
        // The accessibility service list is set while accessibility stays disabled, so rule 47
        // raises nothing in this pass and the codes show only 41 and 46.
        Settings.Secure.putString(cr, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, "com.reader/.ReaderService")
        Sdk.check(Sdk.rule(41, "detectTimeManipulation"))
        Sdk.check(Sdk.rule(46, "isWirelessADBEnabled"))
        Sdk.check(Sdk.rule(47, "contextResult"))
        assertEquals(listOf("autoTime:-0|autoTimeZone:-0|clockBeforeLaunch:-false"), results(41))
        assertTrue(results(46).single()!!.contains("wirelessADBEnableflag:-true|bootInfo:-null"))
        assertEquals(listOf(41, 46), codes())

        Settings.Global.putInt(cr, Settings.Global.AUTO_TIME, 1)
        Settings.Global.putInt(cr, Settings.Global.AUTO_TIME_ZONE, 1)
        Settings.Global.putInt(cr, "adb_wifi_enabled", 0)
        // With accessibility enabled, rule 47 reports the service list it found.
        Settings.Secure.putInt(cr, Settings.Secure.ACCESSIBILITY_ENABLED, 1)
        Sdk.check(Sdk.rule(41, "detectTimeManipulation"))
        Sdk.check(Sdk.rule(46, "isWirelessADBEnabled"))
        Sdk.check(Sdk.rule(47, "contextResult"))
        assertEquals(setOf(41, 46), SecurityStateHolder.safeCodes)
        // The report JSON lists the codes that came out safe in this pass.
        assertTrue(ScanCore.buildReport("").contains("\"safeCodes\":[41,46]"))
        assertEquals(listOf("com.reader/.ReaderService"), results(47))

        Settings.Global.putInt(cr, Settings.Global.AUTO_TIME, 0)
        Settings.Global.putInt(cr, "adb_wifi_enabled", 1)
        // Codes that were safe are reported again as soon as their settings flip back.
        Sdk.check(Sdk.rule(41, "detectTimeManipulation"))
        Sdk.check(Sdk.rule(46, "isWirelessADBEnabled"))
        assertTrue(Sdk.await { codes().size == 5 })
        assertEquals(listOf(41, 46, 47, 41, 46), codes())
    }

    @Test
    fun installedAppsAreReportedUpToTen() {
        val pm = shadowOf(app.packageManager)
        // Package names carry both n and i, so successive calls add distinct packages.
        fun install(n: Int) = repeat(n) { i ->
            pm.installPackage(PackageInfo().apply { packageName = "com.user.app$n$i"; applicationInfo = ApplicationInfo().also { it.packageName = packageName } })
        }
        // Tops the device up to exactly ten non-system packages, however many Robolectric already
        // has.
        install(10 - app.packageManager.getInstalledPackages(0).count { !ScanUtils.isSystemApp(it) })
        val rule = Sdk.rule(9, "installAppsBehaviour")
        Sdk.check(rule)
        assertTrue(listener.scanned.isEmpty())
        // The first check raises nothing; writing this stored elapsed time lets the next check
        // report.
        app.getSharedPreferences("your_shared_pref_file_name", Context.MODE_PRIVATE).edit().putLong("last_elapsed_time_a", 1).commit()
        Sdk.check(rule)
        // The result is a JSON list with one entry for each of the ten user apps.
        assertEquals(10, com.google.gson.Gson().fromJson(results(9).single(), List::class.java).size)
        install(1)
        Sdk.check(rule)
        // An eleventh app adds no second event.
        assertEquals(listOf(9), codes())
    }

    @Test
    fun timingAverageIsReportedAboveTheThreshold() {
        // Without a threshold parameter the timing rule reports nothing, and with Int.MAX_VALUE no
        // average can exceed it.
        Sdk.check(Sdk.rule(12, "cipherAttackDetection"))
        Sdk.check(Sdk.params(Sdk.rule(12, "cipherAttackDetection"), "${Int.MAX_VALUE}"))
        assertTrue(listener.scanned.isEmpty())
        // A threshold of -1 lies below any measured average, so the rule always reports here.
        Sdk.check(Sdk.params(Sdk.rule(12, "cipherAttackDetection"), "-1"))
        assertTrue(results(12).single()!!.matches(Regex("avg time is \\d+")))
    }

    @Test
    fun loginFilesNamedByTheRuleAreDeletedAndTheScreenSecured() {
        val one = Sdk.params(Sdk.rule(13, "deleteLoginFiles"), "login.et")
        // absent.et does not exist; missing it must not stop b.et from being deleted.
        val two = Sdk.params(Sdk.rule(14, "deleteLoginFiles"), "absent.et", "b.et")
        Sdk.seed(one, two)
        val files = listOf("login.et", "b.et", "keep.et").map { File(app.filesDir, it).apply { writeText("x") } }
        val window = activity().window
        // The three checks run at the same time on the IO dispatcher.
        runBlocking(Dispatchers.IO) { listOf(one, two, Sdk.rule(15, "screenSecurity")).forEach { launch { AppSyrovioInteractor.interactor!!.runCheck(it) } } }
        // keep.et survives because neither rule names it.
        assertEquals(listOf(false, false, true), files.map { it.exists() })
        assertEquals(0, window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE)
        // The condition never holds, so this only waits the full 500 ms before the secure flag is
        // checked again.
        Sdk.await(500) { false }
        assertFalse(window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE == 0)
    }

    @Test
    fun threatActionIsRecordedAndListedCodesAreDropped() {
        Settings.Secure.putInt(app.contentResolver, Settings.Secure.ACCESSIBILITY_ENABLED, 1)
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, "com.reader/.ReaderService")
        // An ignored code is dropped outright, and a code already monitored is not reported again.
        SecurityStateHolder.ignoredCodes.add(51)
        SecurityStateHolder.monitoredCodes.add(52)
        listOf(51, 52).forEach { Sdk.check(Sdk.rule(it, "contextResult")) }
        // With the Threat action the detection is stored and its code monitored, but the listener
        // is not called.
        Sdk.check(Sdk.rule(50, "contextResult", action = "Threat"))
        assertEquals(listOf("com.reader/.ReaderService"), results(50))
        assertEquals(setOf(50, 52), SecurityStateHolder.monitoredCodes)
        Sdk.await(300) { false }
        // Only rule 50 reaches the stored vulnerabilities, with its id kept as text.
        assertEquals(listOf("50"), Sdk.vulnerabilities().map { it?.ruleid })
        assertTrue(listener.scanned.isEmpty())
    }
}
