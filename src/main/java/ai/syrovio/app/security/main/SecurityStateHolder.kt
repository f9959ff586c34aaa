package ai.syrovio.app.security.main

import ai.syrovio.app.security.common.helper.NativeInteractor
import ai.syrovio.app.security.common.helper.SharedPreferenceHelper
import ai.syrovio.app.security.main.scan.AdaptiveRuleCache
import ai.syrovio.app.security.main.scan.AddParamStore
import ai.syrovio.app.security.main.scan.RuleStore
import ai.syrovio.app.security.main.scan.ThreatSource
import android.app.Activity
import android.content.Context
import android.content.pm.ApplicationInfo
import unnamed.AttestationInfoDS
import unnamed.BlockListManager
import unnamed.SQLDataSingleton
import unnamed.ThreatRecord
import java.util.Collections

/**
 * The SDK's state. Every name the checks use for it (AppSyrovioInteractor.SecurityStateHolder,
 * .stateHolder, .securityState, SecurityInteractor.securityState) reaches this one object.
 */
object SecurityStateHolder {
    /** Codes the user chose to pass over, and those skipRule marks (the network whitelist check). */
    val ignoredCodes: MutableSet<Int> = Collections.synchronizedSet(HashSet())

    /** Codes that a check found safe; kept apart, so that the same check's later detections still report. */
    val safeCodes: MutableSet<Int> = Collections.synchronizedSet(HashSet())

    /** Codes of threat-action rules that were detected. */
    val monitoredCodes: MutableSet<Int> = Collections.synchronizedSet(HashSet())

    /** Details that checks recorded without reporting them yet. */
    val pendingReports: MutableList<String> = Collections.synchronizedList(ArrayList())

    var attestationInfo: AttestationInfoDS? = null
    var scanListener: ScanListener? = null
    var ruleStore: RuleStore? = RuleStore()

    /** Set once a blocking threat has been handled; no check reports after that. */
    @Volatile
    var blocked = false

    private val categories = List(2) { Collections.synchronizedList(ArrayList<ThreatRecord>()) }

    val activity: Activity? get() = AppSyrovioInteractor.currentActivity()
    val context: Context get() = AppSyrovioInteractor.getApplicationContext()
    val isScanEnabled: Boolean get() = AppSyrovioInteractor.isStarted() && !blocked
    val sessionKey: String get() = SharedPreferenceHelper.getInstance()!!.getMobileSessionId()
    val excludedRuleIds get() = monitoredCodes
    val ignoredRuleIds get() = ignoredCodes

    fun context() = context

    fun currentActivity() = activity

    fun attestationInfo() = attestationInfo

    fun scanListener() = scanListener

    fun ruleStore() = ruleStore

    fun threatSource() = ThreatSource.getInstance()

    fun sessionKey() = sessionKey

    fun startTime() = NativeInteractor.launchTime

    fun ignoredCodes() = ignoredCodes

    fun whitelistedCodes() = ignoredCodes

    fun excludedCodes() = monitoredCodes

    fun blacklistedCodes() = monitoredCodes

    /** Records the code of a detected threat-action rule; every name for it ends here. */
    fun addThreatCode(code: Int) {
        monitoredCodes.add(code)
    }

    fun stopScanFor(code: Int) = addThreatCode(code)

    fun markVulnerability(code: Int) = addThreatCode(code)

    fun blockVulnerability(code: Int) = addThreatCode(code)

    fun isBlocked() = blocked

    fun shouldReport() = AppSyrovioInteractor.isThreatReportingEnabled()

    fun isDone() = AdaptiveRuleCache.status == "DONE"

    fun isBlockListManaged() = BlockListManager.blockList != null || BlockListManager.secondaryBlockList != null

    /** The context threat messages are resolved in: the current activity, else the application. */
    fun threatContext(): Context = activity ?: context

    fun debugResultCode() = context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE

    fun isDebuggable() = debugResultCode() != 0

    fun category4(): MutableList<ThreatRecord> = categories[0]

    fun category5(): MutableList<ThreatRecord> = categories[1]

    /** Every stored rule as a record. */
    fun threatRecords(): List<ThreatRecord> =
        SQLDataSingleton.getInstance().loadRuleConfigs("threatRecords").filterNotNull()
            .map { AddParamStore.getInstance().entityToRule(it) }
}

/** The SDK state as the network and sanity checks name it. */
object SecurityInteractor {
    val securityState = SecurityStateHolder
}
