/*
 * Covers the hooking, attestation, process and integrity checks, each run against state the test
 * sets up: preferences, a listening loopback port, system properties, bound services or seeded
 * rules. Results are read from Sdk.results after Sdk.await, and events are counted per code by the
 * recorder installed fresh for every test.
 */
package com.fenvenex.m2iEuropenew

import ai.syrovio.app.security.common.helper.IsolatedService
import ai.syrovio.app.security.common.helper.NativeInteractor
import ai.syrovio.app.security.common.helper.ProtectionSession
import ai.syrovio.app.security.main.AppSyrovioInteractor
import ai.syrovio.app.security.main.SecurityStateHolder
import ai.syrovio.app.security.main.scan.FridaIdentifyReport
import ai.syrovio.app.security.main.scan.IntegrityTokenCoroutine
import ai.syrovio.app.security.main.scan.SanityTest
import ai.syrovio.app.security.main.scan.ScanCore
import android.content.ComponentName
import android.content.Context
import android.os.Looper
import android.provider.Settings
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowSystemProperties
import unnamed.AttestationInfoDS
import java.net.InetAddress
import java.net.ServerSocket

/** Frida, hooking, attestation and process checks, the rule-id scan and Play Integrity. */
@RunWith(RobolectricTestRunner::class)
class IntegrityChecksTest {
    private val app = RuntimeEnvironment.getApplication()
    private val listener = Sdk.Recorder()

    @Before
    fun setUp() {
        Sdk.reset()
        listener.install()
    }

    /**
     * Counts events for one code; repeats count separately.
     */
    private fun heard(code: Int) = listener.scanned.count { it.vulnerabilityCode == code }

    @Test
    fun hookingServerIsFoundByARepackagedSignatureAListeningPortAndItsMapsOnce() {
        // A stored expected signature that differs from the app's makes the signature part of both
        // rules fail.
        app.getSharedPreferences("syrovio_prefs", Context.MODE_PRIVATE).edit().putString("expected_signature", "other").commit()
        // The port stays open only inside this block, so later checks find it closed.
        ServerSocket(27042, 1, InetAddress.getLoopbackAddress()).use {
            Sdk.check(Sdk.rule(61, "loadFridalib"), Sdk.rule(62, "isFridaServerRunning"))
            // Both rules report the same text, which names the open port.
            assertTrue(Sdk.await { Sdk.results(61) == listOf("|-|27042") && Sdk.results(62) == listOf("|-|27042") })
        }
        ScanCore.setFridaRecord(Sdk.rule(63, "x"))
        // The second run adds no result, and the single stored result is the first run's.
        runBlocking { FridaIdentifyReport("maps").run(); FridaIdentifyReport("again").run() }
        assertTrue(Sdk.await { Sdk.results(63).singleOrNull()?.startsWith("maps|") == true })
    }

    @Test
    fun mapsVerificationSendsItsStateOnceAndThenOnlyTheFailureReport() {
        Sdk.check(Sdk.rule(64, "newFridaVerify"))
        assertTrue(ScanCore.isFlagged())
        // One newFridaVerify check sets the ScanCore flag and raises two events; a second check
        // adds only one more.
        assertEquals(2, heard(64))
        Sdk.check(Sdk.rule(64, "newFridaVerify"))
        assertEquals(3, heard(64))
        assertTrue(Sdk.await { Sdk.results(64) == listOf("Not vulnerable") })
    }

    @Test
    fun failedAttestationIsReportedAndItsDetailsListed() {
        SecurityStateHolder.attestationInfo = AttestationInfoDS("FAILED")
        // ADB and developer settings on, together with the failed attestation, lead to the
        // RootedVirtualDevice report.
        Settings.Global.putInt(app.contentResolver, Settings.Global.ADB_ENABLED, 1)
        Settings.Global.putInt(app.contentResolver, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 1)
        Sdk.check(Sdk.rule(71, "attestationCheck"), Sdk.rule(72, "attestationInfo"))
        assertTrue(Sdk.await { Sdk.results(71).singleOrNull()?.contains("/data/local/tmp") == true })
        // The attestation rules also queue this report in pendingReports, and listMatch rule 75
        // returns it as its result.
        assertEquals(listOf("FAILED |-|RootedVirtualDevice"), SecurityStateHolder.pendingReports)
        Sdk.check(Sdk.rule(75, "listMatch"))
        // With code 47 monitored, listMatch rule 76 raises no event.
        SecurityStateHolder.monitoredCodes.add(47)
        Sdk.check(Sdk.rule(76, "listMatch"))
        assertTrue(Sdk.await { Sdk.results(75) == listOf("FAILED |-|RootedVirtualDevice") })
        assertEquals(0, heard(76))

        Sdk.check(Sdk.rule(73, "isHookingOrRootFrameWorkIdentify"))
        // This check clears attestationInfo and saves the pending reports under the
        // syrovio_reports preferences.
        assertEquals(null, SecurityStateHolder.attestationInfo)
        assertTrue(app.getSharedPreferences("syrovio_reports", Context.MODE_PRIVATE).getString("pending", "")!!.contains("attestation"))
        Sdk.check(Sdk.rule(74, "sanityTestOne"))
        // sanityTestOne stores the exception name as the new attestation info.
        assertEquals("NoSuchAlgorithmException", SecurityStateHolder.attestationInfo!!.attestationResInfo)
        assertTrue(Sdk.await { Sdk.results(73) == listOf("Not vulnerable") && Sdk.results(74) == listOf("NoSuchAlgorithmException") })
    }

    @Test
    fun isolatedServiceIsBoundAndItsAnswerRead() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // Maps the isolated service's component to its own binder, so bindService connects in
        // Robolectric.
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, IsolatedService::class.java), IsolatedService().onBind(null))
        Sdk.check(Sdk.rule(77, "bindIsolatedService"))
        // Idling the main looper delivers the connection, and the rule then reads the answer and
        // unbinds.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, shadowOf(app).unboundServiceConnections.size)
        assertTrue(shadowOf(app).boundServiceConnections.isEmpty())
        // The answer read back from the service is empty here.
        assertEquals("", ScanCore.readOutput())
    }

    @Test
    fun processChecksReportWhatTheHostShows() {
        // The Dalvik result below reflects this ro.debuggable override.
        ShadowSystemProperties.override("ro.debuggable", "1")
        Sdk.check(Sdk.rule(81, "jitCount"), Sdk.rule(82, "dalvikDebug"), Sdk.rule(83, "isDebugger"), Sdk.rule(84, "scriptCheck"),
            Sdk.rule(85, "soLoadCheck"), Sdk.rule(86, "sanityCheck"), Sdk.rule(87, "mountScan"), Sdk.rule(88, "symlinkScan"))
                // Waits only for rules that always report here; 81 reports only when the JIT count
                // is above zero.
                assertTrue(Sdk.await { listOf(82, 85, 86, 87, 88).all { Sdk.results(it).isNotEmpty() } })
        val jit = NativeInteractor.jitCount()
        assertEquals(if (jit > 0) 1 else 0, Sdk.results(81).count { it!!.startsWith("JIT_COUNT:-$jit||ExceptionRes:-G|") })
        assertTrue(Sdk.results(82).single()!!.startsWith("Dalvik-Dex:-Not-found||Debuggable-Ro-1||persistDebuggable-0|"))
        assertEquals(listOf(""), Sdk.results(85))
        val pid = android.os.Process.myPid()
        // Mount and symlink scans both start with the process id followed by not found.
        assertTrue(listOf(87, 88).all { Sdk.results(it).single()!!.startsWith("$pid not found..|") })
        assertEquals(app.packageName, ProtectionSession.session())
        // The debugger and script checks raise no events and queue no pending report.
        assertEquals(listOf(0, 0), listOf(heard(83), heard(84)))
        assertTrue(SecurityStateHolder.pendingReports.isEmpty())
    }

    @Test
    fun rulesLookedUpByIdRunWithTheScan() {
        // Seeded by rule id, so startScanPreFilterProcess finds and runs these three rules by
        // number.
        Sdk.seed(Sdk.rule(219, "magisk"), Sdk.rule(232, "sanity"), Sdk.rule(1010, "affirmation"))
        app.getSharedPreferences("syrovio_reports", Context.MODE_PRIVATE).edit().putString("pending", "[\"POST /api/jtoken\"]").commit()
        AppSyrovioInteractor.interactor!!.startScanPreFilterProcess()
        assertTrue(Sdk.await { listOf(219, 232, 1010).all { Sdk.results(it).isNotEmpty() } })
        assertTrue(Sdk.results(219).single()!!.startsWith("G|G|"))
        assertTrue(Sdk.results(232).single()!!.startsWith(" ${android.os.Build.MANUFACTURER}|"))
        assertEquals(listOf(""), Sdk.results(1010))
        SecurityStateHolder.ruleStore = null
        // With the rule store cleared, another SanityTest run still raises a second event for code
        // 232.
        runBlocking(Dispatchers.IO) { SanityTest("again").run() }
        assertEquals(2, heard(232))
    }

    @Test
    fun playIntegrityRequestEndsInTheLibrarysFailureWithoutPlayServices() {
        // Starts the SDK with host values before the integrity token request.
        AppSyrovioInteractor(app).start("MainActivity", R.layout.alert_layout_logo, R.mipmap.ic_launcher_r, 123, "release", 1)
        runBlocking { IntegrityTokenCoroutine().run() }
        // Without Play services the library fails, and the failure is logged under the scancore
        // tag.
        assertTrue(Sdk.await { ShadowLog.getLogsForTag("scancore").any { it.msg.startsWith("Error Code is") } })
    }
}
