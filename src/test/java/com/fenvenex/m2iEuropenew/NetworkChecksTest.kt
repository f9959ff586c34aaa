/*
 * Tests three scan checks that AppSyrovioInteractor runs: network whitelist (rule 242), proxy
 * detection (rule 10) and mock location (rule 34). Each test clears SDK state, installs a Recorder
 * as the scan listener and seeds rules. It then starts a pre-filter scan and polls until a
 * condition holds. Results are checked both in what the listener heard and in the stored results
 * that Sdk.results decrypts. address, the device's current address, serves as the whitelist
 * parameter.
 */
package com.fenvenex.m2iEuropenew

import ai.syrovio.app.security.common.helper.NativeInteractor
import ai.syrovio.app.security.main.AppSyrovioInteractor
import ai.syrovio.app.security.main.SecurityStateHolder
import ai.syrovio.app.security.main.scan.AdaptiveRuleCache
import android.Manifest
import android.app.Activity
import android.net.ConnectivityManager
import android.net.ProxyInfo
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

/** The checks the scan looks up by rule id (242 network whitelist, 10 proxy, 34 mock location). */
@RunWith(RobolectricTestRunner::class)
class NetworkChecksTest {
    private val app = RuntimeEnvironment.getApplication()
    private val listener = Sdk.Recorder()
    /**
     * Read once per test instance; whether a rule 242 parameter matches it decides if the rule is
     * skipped.
     */
    private val address = NativeInteractor.currentAddress()

    @Before
    fun setUp() {
        Sdk.reset()
        listener.install()
    }

    private fun scan(until: () -> Boolean) {
        AppSyrovioInteractor.interactor!!.startScanPreFilterProcess()
        // Sdk.await runs the main looper while polling, so callbacks posted there are delivered; a
        // timeout fails the test.
        assertTrue(Sdk.await(condition = until))
    }

    /**
     * Each report reaches the Recorder as one call, so the list size counts reports.
     */
    private fun reported(n: Int) = listener.scanned.size == n

    @Test
    fun whitelistedAddressIsSkippedAndAProxyReported() {
        Sdk.seed(Sdk.params(Sdk.rule(242, "networkWhitelist"), address), Sdk.rule(10, "proxy"))
        AdaptiveRuleCache.setStatus("DONE")
        scan { AppSyrovioInteractor.scanJob!!.isCompleted }
        // A whitelisted address puts 242 into ignoredCodes and nothing is reported.
        assertEquals(setOf(242), SecurityStateHolder.ignoredCodes)
        assertTrue(listener.scanned.isEmpty())

        // The proxy is detected from the system property here and from the ConnectivityManager
        // proxy below; finally clears the property so it cannot leak into later tests.
        System.setProperty("http.proxyHost", "proxy.example")
        try {
            scan { reported(1) }
        } finally {
            System.clearProperty("http.proxyHost")
        }
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setProxyForNetwork(null, ProxyInfo.buildDirectProxy("proxy.example", 8080))
        scan { reported(2) }
        assertEquals(listOf(10, 10), listener.scanned.map { it.vulnerabilityCode })
        // Two reports but only one stored result for rule 10.
        assertEquals(1, Sdk.results(10).size)
    }

    @Test
    fun addressOffTheWhitelistIsReportedAlsoAfterTheRecheck() {
        Sdk.seed(Sdk.params(Sdk.rule(242, "networkWhitelist"), "whitelisted.example"))
        AdaptiveRuleCache.setStatus("DONE")
        scan { reported(1) }
        // With the status cleared, the recheck takes at least two seconds, as the timing assertion
        // below requires.
        AdaptiveRuleCache.setStatus("")
        val start = System.currentTimeMillis()
        scan { reported(2) }
        assertTrue(System.currentTimeMillis() - start >= 2_000)
        // Both runs report 242, yet only one result is stored, holding the device address.
        assertEquals(listOf(address), Sdk.results(242))
        assertEquals(listOf(242, 242), listener.scanned.map { it.vulnerabilityCode })
    }

    @Test
    fun mockLocationNeedsPermissionsThenFusedLocationFailsWithoutPlayServices() {
        Sdk.seed(Sdk.rule(34, "isMockLocationEnabled"))
        Robolectric.buildActivity(Activity::class.java).setup()
        fun log() = ShadowLog.getLogsForTag("ScanUtils").map { it.msg }
        // Without location permissions the check only logs under ScanUtils.
        scan { log().isNotEmpty() }
        assertEquals(listOf("Location Permission is Required for Mock Location **"), log())
        ShadowLog.clear()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // With permissions granted the location lookup fails with an ExecutionException in this
        // environment; the error is logged and nothing is reported or stored.
        scan { log().isNotEmpty() }
        assertTrue(log().single().startsWith("isMockLocationEnabled Error: java.util.concurrent.ExecutionException"))
        assertTrue(listener.scanned.isEmpty() && Sdk.results(34).isEmpty())
    }
}
