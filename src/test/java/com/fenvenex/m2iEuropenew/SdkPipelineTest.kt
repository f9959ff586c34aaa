/*
 * Tests the SDK scan pipeline end to end. Rules seeded through AddParamStore are stored encrypted
 * and read back decrypted through SQLDataSingleton. Launching MainActivity loads the rules, sorts
 * them into categories and runs the scan, and reporters store threats and notify the scan
 * listener. Alerts count down before closing or blocking the app. setUp calls Sdk.reset so the
 * shared singletons start empty, and tests poll with Sdk.await because writes and scan work finish
 * on other threads.
 */
package com.fenvenex.m2iEuropenew

import ai.syrovio.app.security.common.helper.SharedPreferenceHelper
import ai.syrovio.app.security.main.AppSyrovioInteractor
import ai.syrovio.app.security.main.ItemListener
import ai.syrovio.app.security.main.SecurityStateHolder
import ai.syrovio.app.security.main.scan.AdaptiveRuleCache
import ai.syrovio.app.security.main.scan.AddParamStore
import ai.syrovio.app.security.main.scan.RuleStore
import ai.syrovio.app.security.main.scan.ScanCore
import ai.syrovio.app.security.main.scan.ThreatReporter
import ai.syrovio.app.security.main.scan.InstallerThreatReporter
import ai.syrovio.app.security.shouldnotobfuscated.database_v2.AppListEntity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.database.sqlite.SQLiteDatabase
import android.os.Looper
import android.widget.Button
import android.widget.TextView
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import unnamed.AdaptiveRule
import unnamed.BlockListAdapter
import unnamed.BlockListManager
import unnamed.CryptoHelper
import unnamed.SQLDataSingleton
import unnamed.ThreatEvent
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SdkPipelineTest {
    private val app: Application get() = RuntimeEnvironment.getApplication()
    private val recorder = Sdk.Recorder()
    private val heard get() = recorder.scanned
    /**
     * A getter, so each access gets the singleton as it is after reset.
     */
    private val data get() = SQLDataSingleton.getInstance()

    @Before
    fun setUp() = Sdk.reset()

    /**
     * Reads decrypted rows; null when the rule id has no stored result.
     */
    private fun stored(id: Int) = Sdk.vulnerabilities().firstOrNull { it?.ruleid == "$id" }

    @Test
    fun rulesAreStoredEncryptedAndReadBackDecrypted() {
        // Rule 2 carries adaptive settings, rule 3 is ForceClose with time 9 and data clearing,
        // and rule 4 has a null class and message to show sparse rows still store.
        val adaptive = Sdk.rule(2, "sanityCheck").apply {
            adaptiveFlag = "Y"
            adaptiveConfig = AdaptiveRule().apply { conditionaltitle = "Sure?"; yesmessage = "y"; nomessage = "n"; timeperiod = 30; conditionalmsg = "m" }
        }
        val forceClose = Sdk.rule(3, "contextResult", action = "ForceClose").apply { forceCloseTime = 9; clearDataFlag = true }
        val sparse = Sdk.rule(4, "isEmulator").apply { classname = null; msg = null }
        Sdk.seed(sparse, Sdk.params(Sdk.rule(1, "automaticLock").apply { defaultValue = "Y" }, "a", "b"), adaptive, forceClose)
        // The caches load once, from what is on disk then: wait for every row before reading through them.
        val store = AddParamStore.getInstance()
        // Rule 1 was seeded with parameters "a" and "b", so two parameter rows are expected.
        assertTrue(Sdk.await { Sdk.io { store.addParamsDB_v2.AddParamsDAO_v2().allParams.size == 2 && store.adaptiveDB.AdaptiveDAO().allAdaptiveData.isNotEmpty() } })
        assertEquals(2, Sdk.io { data.getParamsByRuleId(1).size })
        assertTrue(Sdk.io { data.loadAdaptiveRules().isNotEmpty() })
        val raw = Sdk.io { store.ruleConfigDB_v2.ruleDAO_v2().getAllRuleConfig() }
        // Raw rows must not contain the plain method name or the "Rule" title prefix, which shows
        // fields are encrypted at rest.
        assertFalse(raw.any { listOf(it.ruleid, it.methodname, it.title).any { v -> v!!.contains("automaticLock") || v.contains("Rule") } })

        val rules = Sdk.io { data.loadRuleConfigs("test") }.filterNotNull()
        assertEquals(setOf("1", "2", "3", "4"), rules.map { it.ruleid }.toSet())
        // The integer callbackFlag of 0 comes back as the string "0".
        assertEquals("0", rules.first().callbackFlag)
        assertEquals("automaticLock", Sdk.io { data.getRulesByRuleId(1) }.single()!!.methodname)
        // Only rule 1 had defaultValue "Y", so it alone is in the default flag list.
        assertEquals(listOf("1"), Sdk.io { data.defaultFlagListDts }.map { it!!.ruleid })
        assertEquals(setOf("a", "b"), Sdk.io { data.getParam1ByRuleId(1) }.toSet())
        assertEquals(setOf("p2-a", "p2-b"), Sdk.io { data.getParam2ByRuleId(1) }.toSet())
        assertEquals("Sure?", AdaptiveRuleCache.rules[2]!!.conditionaltitle)
        assertEquals(30, AdaptiveRuleCache.rules[2]!!.timeperiod)
        // Rule 3's force close settings reach preferences asynchronously, hence the await.
        assertTrue(Sdk.await { SharedPreferenceHelper.getInstance()!!.forceCloseTime(3) == 9 })
        assertTrue(SharedPreferenceHelper.getInstance()!!.isForceCleanAppState(3))

        // App entries encrypted with the session id as key must come back decrypted through the
        // package lookups.
        val key = data.getSessionId()
        Sdk.io {
            AddParamStore.getInstance().appListDB_v2.AppListDAO_v2().saveAppInDB(AppListEntity().apply {
                appPackage = CryptoHelper.getInstance().encrypt("com.bank.app", key)
                appName = CryptoHelper.getInstance().encrypt("Bank", key)
            })
        }
        assertEquals(listOf("com.bank.app"), Sdk.io { data.allAppPackage })
        assertEquals("Bank", Sdk.io { data.getAppByPackage("com.bank.app") }!!.appName)
    }

    @Test
    fun startMigratesTheOldDatabaseAndDeletesOldFiles() {
        // Builds the old layout: an empty RuleConfigDB and a version 1 VulnerabilityFoundDB whose
        // table has only ruleid.
        SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("RuleConfigDB").apply { parentFile!!.mkdirs() }, null).close()
        SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("VulnerabilityFoundDB"), null).use {
            it.execSQL("CREATE TABLE RuleConfigEntity (ruleid INTEGER PRIMARY KEY)")
            it.version = 1
        }
        // Opening with migration must delete the old rule database and add the session, mapper and
        // detected-flag columns to the kept table.
        AppSyrovioInteractor.openDatabases(true)
        assertFalse(app.getDatabasePath("RuleConfigDB").exists())
        val columns = Sdk.io {
            AddParamStore.getInstance().vulnerabilityFoundDB.openHelper.writableDatabase
                .query("PRAGMA table_info(RuleConfigEntity)").use { c -> generateSequence { if (c.moveToNext()) c.getString(1) else null }.toList() }
        }
        assertTrue(columns.containsAll(listOf("MobileSessionID", "MapperId", "ThreatDetectedFlag")))
    }

    @Test
    fun launchLoadsRulesSortsThemAndRunsTheScan() {
        // The counter is static and survives other tests, so it is zeroed first.
        DexTarget.calls.set(0)
        Sdk.seed(
            Sdk.rule(2, "automaticLock"),
            Sdk.rule(4, "isEmulator", flag = 1),
            Sdk.rule(5, "run", flag = 4).apply { classname = DexTarget::class.java.name },
            Sdk.rule(6, "run", flag = 5).apply { classname = DexTarget::class.java.name },
            Sdk.rule(8, "isEmulator", flag = 3)
        )
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals("DONE", AdaptiveRuleCache.status)
        // Sorting follows the flag: rule 2 (flag 0) lands in category0, rule 4 (flag 1) in
        // category1, rule 8 (flag 3) in category3 and nothing in category2, while flags 4 and 5
        // put rules 5 and 6 into SecurityStateHolder's two categories.
        assertEquals(listOf(1, 1, 0, 1), listOf(AdaptiveRuleCache.category0(), AdaptiveRuleCache.category1(),
            AdaptiveRuleCache.category2(), AdaptiveRuleCache.category3()).map { it.size })
        assertEquals(listOf(5, 6), listOf(SecurityStateHolder.category4().single().ruleid, SecurityStateHolder.category5().single().ruleid))
        assertEquals(activity, AppSyrovioInteractor.currentActivity())
        assertTrue(Sdk.await { stored(2) != null })
        // Rules 5 and 6 both name DexTarget; the scan must run them until the counter reaches
        // twice the package name length.
        assertTrue(Sdk.await { DexTarget.calls.get() == 2 * app.packageName.length })
    }

    @Test
    fun detectedThreatIsStoredEncryptedUnlessItsRuleIsBlocked() {
        val notified = java.util.concurrent.CopyOnWriteArrayList<Int?>()
        AddParamStore.getInstance().listener = object : ItemListener {
            override fun onItemAdded(threatEvent: ThreatEvent) = Unit
            // The test expects this removal callback, with code 11, after the save.
            override fun onItemRemoved(threatEvent: ThreatEvent) { notified += threatEvent.vulnerabilityCode }
        }
        AddParamStore.getInstance().saveVulnerability(Sdk.rule(11, "x").apply { mobileSessionID = "s"; result = "found" })
        assertTrue(Sdk.await { stored(11)?.result == "found" && 11 in notified })
        val raw = Sdk.io { data.getVulnerabilityRules() }.single()!!
        // The raw row holds neither the plain rule id nor the plain result.
        assertFalse(raw.ruleid == "11" || raw.result == "found")
        // A blocked id is skipped on save: 12 never appears, while 13, saved after it, does.
        AppSyrovioInteractor.getBlockedRuleIDs().add(12)
        AddParamStore.getInstance().saveVulnerability(Sdk.rule(12, "x").apply { mobileSessionID = "s" })
        AddParamStore.getInstance().saveVulnerability(Sdk.rule(13, "x").apply { mobileSessionID = "s" })
        assertTrue(Sdk.await { stored(13) != null })
        assertNull(stored(12))
    }

    @Test
    fun reportersStampStoreAndHandOnOrRecordTheCode() {
        SecurityStateHolder.scanListener = recorder
        runBlocking { ThreatReporter.run(Sdk.rule(21, "x"), "r21") }
        app.getSystemService(AudioManager::class.java)!!.mode = AudioManager.MODE_IN_COMMUNICATION
        // With the audio mode in communication, the internet call check with Threat action stores
        // 24 and only adds it to monitoredCodes, so the listener hears just 21 and 25.
        Sdk.check(Sdk.rule(24, "isinternetCallConnected", action = "Threat"))
        InstallerThreatReporter(Sdk.rule(25, "x"), "installer", app).report()
        assertTrue(Sdk.await { listOf(21, 24, 25).all { stored(it) != null } })
        assertEquals(listOf(21, 25), heard.map { it.vulnerabilityCode })
        // The description comes from the app's threat_description string, not from the rule.
        assertEquals(List(2) { app.getString(R.string.threat_description) }, heard.map { it.description })
        assertEquals(setOf(24), SecurityStateHolder.monitoredCodes)
        val r21 = stored(21)!!
        assertEquals("r21", r21.result)
        // Reporting stamps the preference session id and a time in the form yyyy-MM-dd HH:mm:ss.
        assertEquals(SharedPreferenceHelper.getInstance()!!.getMobileSessionId(), r21.mobileSessionID)
        assertTrue(r21.threatDateAndTime!!.matches(Regex("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d")))
    }

    @Test
    fun fridaFailureReportRefreshesMonitoredBlockLists() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        SecurityStateHolder.scanListener = recorder
        ScanCore.getInstance().reportFridaFailure(Sdk.rule(31, "x"))
        // With no block list set, the failure goes to the listener.
        assertEquals(31, heard.single().vulnerabilityCode)
        // For monitored codes a set block list gets "Not vulnerable": 44 with the secondary list
        // set fills blockListItems, and 35 with the primary set fills secondaryBlockListItems.
        BlockListManager.secondaryBlockList = BlockListAdapter()
        SecurityStateHolder.monitoredCodes.addAll(listOf(44, 35))
        ScanCore.getInstance().reportFridaFailure(Sdk.rule(44, "x"))
        assertEquals(listOf("Not vulnerable"), ScanCore.getInstance().blockListItems)
        BlockListManager.secondaryBlockList = null
        BlockListManager.blockList = BlockListAdapter()
        ScanCore.getInstance().reportFridaFailure(Sdk.rule(35, "x"))
        assertEquals(listOf("Not vulnerable"), ScanCore.getInstance().secondaryBlockListItems)
        // The same report made from a background thread must not fail; monitored 44 is never
        // stored.
        Sdk.io { ScanCore.getInstance().reportFridaFailure(Sdk.rule(44, "x")) }
        shadowOf(Looper.getMainLooper()).idle()
        BlockListManager.blockList = null
        assertTrue(Sdk.await { stored(31) != null })
        assertNull(stored(44))
    }

    @Test
    fun alertsShowOneAtATimeEachCountingDownItsOwnThenCloseOrBlock() {
        Sdk.seed(Sdk.rule(41, "contextResult"), Sdk.rule(43, "contextResult"), Sdk.rule(44, "contextResult"),
            Sdk.rule(42, "contextResult", action = "ForceClose").apply { forceCloseTime = 3 })
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val looper = shadowOf(Looper.getMainLooper())
        fun detect(id: Int) {
            runBlocking { ThreatReporter.run(Sdk.io { SecurityStateHolder.threatRecords() }.first { it.ruleid == id }, "r") }
            looper.idle()
        }
        fun title() = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.alert_title)!!.text.toString()
        detect(41)
        val first = ShadowDialog.getLatestDialog()
        assertTrue(first.isShowing)
        assertEquals("Rule 41 found a threat", first.findViewById<TextView>(R.id.alert_message)!!.text)
        assertTrue(first.findViewById<Button>(R.id.alert_button)!!.text.startsWith("Close ("))
        // Two seconds into rule 41's countdown, a new detection queues rather than replacing, so
        // the title still shows 41.
        looper.idleFor(Duration.ofSeconds(2))
        detect(43)
        assertEquals("Rule 41", title())
        // At 5.1 s rule 41 has closed and joined ignoredCodes, and 43 shows; each alert then
        // counts its own five seconds, still showing after 4 s and closed after 5.
        looper.idleFor(Duration.ofMillis(3100))
        assertFalse(first.isShowing)
        assertEquals("Rule 43", title())
        assertEquals(setOf(41), SecurityStateHolder.ignoredCodes)
        looper.idleFor(Duration.ofSeconds(4))
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        looper.idleFor(Duration.ofSeconds(1))
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(setOf(41, 43), SecurityStateHolder.ignoredCodes)

        // ForceClose rule 42 then 44: after 6 s the app is blocked, 42 is among blocked ids, the
        // activity finishes, and 44 is not marked ignored.
        detect(42)
        detect(44)
        looper.idleFor(Duration.ofSeconds(6))
        assertTrue(SecurityStateHolder.blocked && 42 in AppSyrovioInteractor.getBlockedRuleIDs())
        assertTrue(activity.isFinishing)
        assertEquals("Rule 42", title())
        assertFalse(44 in SecurityStateHolder.ignoredCodes)
    }

    @Test
    fun withoutATokenTheRuleStoreRedirectsAndQueuesTheReport() {
        // With no token, RuleStore opens the event's redirect link with ACTION_VIEW and queues a
        // pending report carrying mobileSessionId.
        runBlocking { RuleStore().run(ThreatEvent(42, "t", "d", "m", "ForceClose", null, null, "https://portal.service.example/help"), 1) }
        val redirect = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, redirect.action)
        assertEquals("https://portal.service.example/help", redirect.dataString)
        assertTrue(app.getSharedPreferences("syrovio_reports", Context.MODE_PRIVATE).getString("pending", "")!!.contains("mobileSessionId"))
    }
}
