package com.fenvenex.m2iEuropenew

import ai.syrovio.app.security.common.helper.SharedPreferenceHelper
import ai.syrovio.app.security.main.AppSyrovioInteractor
import ai.syrovio.app.security.main.ScanListener
import ai.syrovio.app.security.main.SecurityStateHolder
import ai.syrovio.app.security.main.scan.AdaptiveRuleCache
import ai.syrovio.app.security.main.scan.AddParamStore
import ai.syrovio.app.security.main.scan.RuleStore
import android.os.Looper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import org.robolectric.Shadows.shadowOf
import stubs.keystore.AndroidKeyStoreProvider
import unnamed.AddParam
import unnamed.ScanReport
import unnamed.ThreatEvent
import unnamed.SQLDataSingleton
import unnamed.ThreatRecord

/** Test helper: rules as the SDK's rule download would hand them in, and waiting for the SDK. */
object Sdk {
    fun rule(id: Int, method: String, action: String = "Log", flag: Int = 0) = ThreatRecord().apply {
        ruleid = id
        methodname = method
        classname = "ai.syrovio.app.security.main.scan.ScanUtils"
        msg = "Rule $id found a threat"
        title = "Rule $id"
        callbackFlag = flag
        ruleaction = action
        defaultValue = "N"
        shortdescription = "short $id"
        recommendation = "fix $id"
        redirecturl = "https://portal.service.example/help/$id"
    }

    fun params(rule: ThreatRecord, vararg values: String) = rule.apply {
        addparams = "Y"
        addparmsList = values.mapIndexed { i, v ->
            AddParam().apply { ruleId = rule.ruleid; paramid = rule.ruleid * 100 + i; addpar1 = v; addpar2 = "p2-$v" }
        }
    }

    /** A fresh SDK state for the test's own application, with the device keystore installed, once the last scan has ended. */
    fun reset() {
        awaitScan()
        AndroidKeyStoreProvider.install()
        SharedPreferenceHelper.instance = null
        SharedPreferenceHelper.getInstance()
        (SQLDataSingleton.getInstance().getRuleConfigs() as MutableList).clear()
        SQLDataSingleton.getInstance().getParamsCache().clear()
        listOf(AdaptiveRuleCache.category0(), AdaptiveRuleCache.category1(), AdaptiveRuleCache.category2(),
            AdaptiveRuleCache.category3(), SecurityStateHolder.category4(), SecurityStateHolder.category5()).forEach { it.clear() }
        SecurityStateHolder.ignoredCodes.clear()
        SecurityStateHolder.safeCodes.clear()
        SecurityStateHolder.monitoredCodes.clear()
        SecurityStateHolder.pendingReports.clear()
        SecurityStateHolder.blocked = false
        AppSyrovioInteractor.getDismissedRuleId().clear()
        AppSyrovioInteractor.getBlockedRuleIDs().clear()
        AddParamStore.getInstance().listener = null
        SecurityStateHolder.ruleStore = SecurityStateHolder.ruleStore ?: RuleStore()
    }

    /** Stores [rules] through AddParamStore.saveRules and waits until they are on disk. */
    fun seed(vararg rules: ThreatRecord) {
        AddParamStore.getInstance().saveRules(rules.toList())
        await { storedRules() >= rules.size }
    }

    fun storedRules() = io { AddParamStore.getInstance().ruleConfigDB_v2.ruleDAO_v2().getAllRuleConfig().size }

    /** The detected records on disk, decrypted. */
    fun vulnerabilities() = io {
        SQLDataSingleton.getInstance().decryptRuleResults(SQLDataSingleton.getInstance().getVulnerabilityRules().filterNotNull())
    }

    /** Waits up to 20 s for the last launch's scan (AppSyrovioInteractor.scanJob) to end. */
    fun awaitScan() = runBlocking { withTimeoutOrNull(20_000) { AppSyrovioInteractor.scanJob?.join() } }

    fun <T> io(block: () -> T): T = runBlocking(Dispatchers.IO) { block() }

    /** Polls [condition] for up to [millis], running the main looper meanwhile. */
    fun await(millis: Long = 10_000, condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return true
            Thread.sleep(50)
        }
        return false
    }

    /** Runs [rule]'s check through the SDK's scan step, off the main thread as the scan does. */
    fun check(vararg rules: ThreatRecord) = runBlocking(Dispatchers.IO) {
        rules.forEach { launch { AppSyrovioInteractor.interactor!!.runCheck(it) } }
    }

    /** The stored results of rule [id]. */
    fun results(id: Int) = vulnerabilities().filter { it?.ruleid == "$id" }.map { it?.result }

    /** A scan listener that records what it is handed; [install] makes it the SDK's listener. */
    class Recorder : ScanListener {
        val scanned: MutableList<ThreatEvent> = java.util.concurrent.CopyOnWriteArrayList()
        override fun onMessage(message: String) = Unit
        override fun sendReport(report: ScanReport) = Unit
        override fun onThreatDetected(threatEvent: ThreatEvent) = onAppScanned(threatEvent)
        override fun onAppScanned(threatEvent: ThreatEvent) { scanned += threatEvent }
        override fun onFileScanned(threatEvent: ThreatEvent) = Unit
        fun install() = apply { SecurityStateHolder.scanListener = this }
    }
}
