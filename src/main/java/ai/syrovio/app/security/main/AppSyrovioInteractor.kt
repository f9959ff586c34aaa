/*
 * Drives the SDK's scans: the companion holds the host's context, configuration and current
 * activity, while start publishes this instance as interactor, installs the alert listener, opens
 * the databases and registers ActivityTracker. ActivityTracker records the current activity and,
 * the first time the named main activity is created, loads the stored rules and sorts them.
 * startScanPreFilterProcess launches one IO coroutine whose children run the start categories and
 * the id-based checks; the resume helpers call runResumeChecks and runFunctionList. runCheck maps
 * a rule's method name to its check. setApplicationContext must come first, since
 * getApplicationContext throws IllegalStateException until then.
 */
package ai.syrovio.app.security.main

import ai.syrovio.app.security.common.helper.LogHelper
import ai.syrovio.app.security.common.helper.SharedPreferenceHelper
import ai.syrovio.app.security.main.scan.AdaptiveRuleCache
import ai.syrovio.app.security.main.scan.AddParamStore
import ai.syrovio.app.security.main.scan.AdbSvcInfoCollector
import ai.syrovio.app.security.main.scan.AffirmationCheck
import ai.syrovio.app.security.main.scan.AttestationCheckJob
import ai.syrovio.app.security.main.scan.AttestationCheckTask
import ai.syrovio.app.security.main.scan.BindIsolatedServiceJob
import ai.syrovio.app.security.main.scan.ContextResultReport
import ai.syrovio.app.security.main.scan.DalvikDebugCheck
import ai.syrovio.app.security.main.scan.DebuggerCheckTask
import ai.syrovio.app.security.main.scan.InstallSourceCheck
import ai.syrovio.app.security.main.scan.IntegrityTokenCoroutine
import ai.syrovio.app.security.main.scan.JitCountReport
import ai.syrovio.app.security.main.scan.ListMatchCheckJob
import ai.syrovio.app.security.main.scan.LoginFileDeleteCoroutine
import ai.syrovio.app.security.main.scan.LoginFilesDeleteCoroutine
import ai.syrovio.app.security.main.scan.MagiskMountReport
import ai.syrovio.app.security.main.scan.MountScan
import ai.syrovio.app.security.main.scan.NetworkWhitelistCheck
import ai.syrovio.app.security.main.scan.ProxyDetectedTask
import ai.syrovio.app.security.main.scan.SanityCheck
import ai.syrovio.app.security.main.scan.SanityTest
import ai.syrovio.app.security.main.scan.SanityTestOneJob
import ai.syrovio.app.security.main.scan.ScanCore
import ai.syrovio.app.security.main.scan.ScanUtils
import ai.syrovio.app.security.main.scan.ScriptCheckCoroutine
import ai.syrovio.app.security.main.scan.ScriptLoadCheckCoroutine
import ai.syrovio.app.security.main.scan.SymlinkScanJob
import ai.syrovio.app.security.main.scan.TimeManipulationCheck
import ai.syrovio.app.security.main.scan.TimingAverageJob
import ai.syrovio.app.security.main.scan.applyScreenSecurityAfterDelay
import ai.syrovio.app.security.main.scan.debuggableCheckTask
import ai.syrovio.app.security.main.scan.deviceLockCheckTask
import ai.syrovio.app.security.main.scan.emulatorCheckTask
import ai.syrovio.app.security.main.scan.fridaServerThreatReportTask
import ai.syrovio.app.security.main.scan.loadFridaLib
import ai.syrovio.app.security.main.scan.reportThreat
import android.app.Activity
import android.app.Application
import android.content.Context
import android.media.AudioManager
import android.net.ConnectivityManager
import android.os.Bundle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import unnamed.AppConfig
import unnamed.SQLDataSingleton
import unnamed.ThreatRecord
import java.io.File
import java.util.Collections

/**
 * File-level alias for the one state object; the companion re-exposes it under three more names.
 */
private val state = SecurityStateHolder

/**
 * The SDK's entry point. The host gives it the application context (setApplicationContext) and
 * its configuration (setAppConfig), then starts it (start). Stored rules are loaded when the host's
 * main activity is created; each rule's check runs at the lifecycle point of its category.
 */
class AppSyrovioInteractor(private val context: Context) {
    /**
     * Simple class name of the host's main activity, matched against each created activity and
     * used in logTag; empty until start.
     */
    private var mainActivity = ""

    /**
     * Starts the SDK: databases, the alert shown for detected threats (layout and icon), activity
     * tracking. A nonzero [projectNumber] is the Play Integrity cloud project; [reporting] 1 lets
     * checks report.
     */
    fun start(mainActivity: String, alertLayout: Int, alertIcon: Int, projectNumber: Int, buildType: String, reporting: Int) {
        this.mainActivity = mainActivity
        Companion.projectNumber = projectNumber
        // Only the exact value 1 enables reporting; for example, reporting = 2 leaves it false.
        Companion.reporting = reporting == 1
        // ResumeChecks and ResumeFunctionList reach this instance through this field and do
        // nothing while it is null.
        interactor = this
        // A listener already present is kept, so a second start does not swap in the new layout
        // and icon.
        if (state.scanListener == null) state.scanListener = ThreatAlertListener(alertLayout, alertIcon)
        // Creating the helper writes a fresh mobile session id; it yields null if
        // setApplicationContext was not called first.
        SharedPreferenceHelper.getInstance()
        // always = true reinitialises the databases even when a check already opened them.
        openDatabases(true)
        (context.applicationContext as Application).registerActivityLifecycleCallbacks(ActivityTracker())
        // Set last, so isStarted and isThreatReportingEnabled turn true only after the setup
        // above; the field is volatile for readers on IO threads.
        started = true
        LogHelper.verbose(logTag(this), "SDK started for $mainActivity ($buildType)")
    }

    fun hostContext() = context

    /** Runs the start categories (0, 3, 4, 5) and the checks that look their rule up by id. */
    fun startScanPreFilterProcess() {
        // Stored in scanJob so callers can follow the pre-filter scan; all children below share
        // this parent job.
        scanJob = GlobalScope.launch(Dispatchers.IO) {
            // Runs before any of the check coroutines below is launched.
            DelayJob().execute()
            (AdaptiveRuleCache.category0() + AdaptiveRuleCache.category3()).forEach { launch { runCheck(it) } }
            // Iterates a toList snapshot, so the launch loop does not walk the live synchronized
            // list; each rule gets its own child coroutine.
            state.category4().toList().forEach { launch { LoadMethodFromDexJob(it, this@AppSyrovioInteractor).execute() } }
            state.category5().toList().forEach { launch { LoadMethodFromDexAltJob(it, this@AppSyrovioInteractor).execute() } }
            // The id-based checks and the integrity token request run as separate children, in
            // parallel with the category rules.
            launch { runRuleIdChecks() }
            launch { IntegrityTokenCoroutine().run() }
        }
    }

    /** Runs the category 1 checks (ResumeChecks, on resume). */
    fun runResumeChecks(): Job = GlobalScope.launch(Dispatchers.IO) {
        // Each category 1 rule runs in its own child, so one slow check does not hold up the
        // others; the returned Job completes only when all children finish.
        AdaptiveRuleCache.category1().toList().forEach { launch { runCheck(it) } }
    }

    /** Runs the category 2 functions (ResumeFunctionList, on resume). */
    fun runFunctionList(): Job = GlobalScope.launch(Dispatchers.IO) {
        // Unlike the category 1 checks, the category 2 entries are handed over by index and
        // executed one after another inside a single coroutine.
        AdaptiveRuleCache.category2().indices.forEach { ExecuteFunctionListJob(it, this@AppSyrovioInteractor).execute() }
    }

    /** The check a rule names by its method name. */
    suspend fun runCheck(r: ThreatRecord) {
        // Unknown method names are only logged. Several branches need a precondition: isEmulator
        // needs a non-empty emulator name, isFridaServerRunning a Frida name or a nonzero port,
        // screenSecurity a current activity, and isinternetCallConnected the audio mode
        // MODE_IN_COMMUNICATION.
        when (r.methodname) {
            "isApplicationDebuggingModeEnabled" -> debuggableCheckTask(context, r)
            "automaticLock" -> deviceLockCheckTask(context, r)
            "isEmulator" -> ScanUtils.emulatorName().takeIf { it.isNotEmpty() }?.let { emulatorCheckTask(r, it) }
            "loadFridalib" -> loadFridaLib(r)
            "isFridaServerRunning" ->
                if (ScanUtils.fridaName().isNotEmpty() || ScanUtils.fridaPort() != 0) fridaServerThreatReportTask(r)
            "newFridaVerify" -> ScanCore.getInstance().startFridaVerification(r)
            "isHookingOrRootFrameWorkIdentify" -> ScanCore.getInstance().startHookingCheck(r)
            "installAppsBehaviour" -> ScanCore.getInstance().startInstalledAppsScan(context, r)
            "getTheInstallationSourceOfInstalledApps" -> InstallSourceCheck.run(r, context)
            "detectTimeManipulation" -> TimeManipulationCheck.run(r)
            "isWirelessADBEnabled" -> AdbSvcInfoCollector.run(r)
            "isDebugger" -> DebuggerCheckTask(r.methodname!!)()
            "cipherAttackDetection" -> TimingAverageJob(r)
            "attestationCheck" -> AttestationCheckJob(r)
            "attestationInfo" -> AttestationCheckTask(r)()
            "sanityTestOne" -> SanityTestOneJob(r)
            "bindIsolatedService" -> BindIsolatedServiceJob()
            "jitCount" -> JitCountReport(r).run()
            "dalvikDebug" -> DalvikDebugCheck(r).run()
            "scriptCheck" -> ScriptCheckCoroutine(r).run()
            "soLoadCheck" -> ScriptLoadCheckCoroutine(r).run()
            "sanityCheck" -> SanityCheck(r).run()
            "listMatch" -> ListMatchCheckJob(r)
            "contextResult" -> ContextResultReport(context, r).run()
            "mountScan" -> MountScan(r).run()
            "symlinkScan" -> SymlinkScanJob(r)
            "screenSecurity" -> currentActivity()?.let { applyScreenSecurityAfterDelay(it) }
            "deleteLoginFiles" -> deleteLoginFiles(r)
            "isinternetCallConnected" ->
                if ((context.getSystemService(Context.AUDIO_SERVICE) as AudioManager).mode == AudioManager.MODE_IN_COMMUNICATION) reportThreat(r)
            else -> LogHelper.verbose(logTag(this), "No check named ${r.methodname}")
        }
    }

    /** Checks whose rule is looked up by id: 1010, 219, 232, 242, 10 and 34. */
    private suspend fun runRuleIdChecks() {
        // The "" default keeps getString non-null; the value is the JSON array that
        // NativeInteractor.submitReport queues, or "" when nothing was ever queued.
        val pending = context.getSharedPreferences("syrovio_reports", Context.MODE_PRIVATE).getString("pending", "")!!
        AffirmationCheck(pending).run()
        // Passes only whether /sbin/.magisk exists on this device.
        MagiskMountReport(File("/sbin/.magisk").exists()).run()
        SanityTest(ScanCore.readOutput()).run()
        // Requires a non-null ruleStore; the whitelist check runs only when rule 242 is stored.
        state.ruleStore!!.threatById(242)?.let { NetworkWhitelistCheck(context, it).run() }
        val proxy = (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).defaultProxy
        // Either a system default proxy or a non-empty http.proxyHost property is enough to
        // trigger the proxy report.
        if (proxy != null || !System.getProperty("http.proxyHost").isNullOrEmpty()) ProxyDetectedTask()()
        // The mock location job runs only when rule 34 is stored.
        state.ruleStore!!.threatById(34)?.let { CheckMockLocationJob(it, this).execute() }
    }

    /** Deletes the files the rule's add-params name in the app's files folder. */
    private suspend fun deleteLoginFiles(r: ThreatRecord) {
        // Add-params with a null addpar1 are dropped; each remaining name resolves under the app's
        // filesDir.
        val files = AddParamStore.getInstance().getAddParamList(r.ruleid).mapNotNull { it.addpar1 }
            .map { File(context.filesDir, it) }
        // With two or more names, only the first two go to the two-file job; for example, [a, b,
        // c] passes a and b, and c is not deleted. One name uses the single-file job; none does
        // nothing.
        if (files.size > 1) LoginFilesDeleteCoroutine(files[0], files[1]).run()
        else files.firstOrNull()?.let { LoginFileDeleteCoroutine(it).run() }
    }

    /** Loads and sorts the stored rules when the main activity is first created. */
    private fun loadRules() = runBlocking(Dispatchers.IO) {
        // runBlocking holds the calling main thread in onActivityCreated until the rules are
        // loaded and the category job finishes; null rows from the store are dropped.
        val rules = SQLDataSingleton.getInstance().loadRuleConfigs("onActivityCreated").filterNotNull()
        LifecycleCategoryFilterJob(rules, this@AppSyrovioInteractor).execute()
    }

    /**
     * Inner, so it can read this interactor's mainActivity; it keeps Companion.activity on the
     * last created, started or resumed activity.
     */
    private inner class ActivityTracker : Application.ActivityLifecycleCallbacks {
        /**
         * Makes rule loading happen once per tracker, even when the main activity is created
         * again, for example after rotation.
         */
        private var loaded = false

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            Companion.activity = activity
            // Compares simple class names, so mainActivity must be given without its package, for
            // example "MainActivity".
            if (!loaded && activity.javaClass.simpleName == mainActivity) {
                loaded = true
                loadRules()
            }
        }

        override fun onActivityResumed(activity: Activity) {
            Companion.activity = activity
        }

        override fun onActivityDestroyed(activity: Activity) {
            // Clears only when the tracked activity is the one destroyed, so destroying a
            // background activity keeps the foreground reference.
            if (Companion.activity === activity) Companion.activity = null
        }

        /**
         * A started activity is tracked the same way as a resumed one.
         */
        override fun onActivityStarted(activity: Activity) = onActivityResumed(activity)

        override fun onActivityPaused(activity: Activity) = Unit

        override fun onActivityStopped(activity: Activity) = Unit

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
    }

    /** Receives a Play Integrity token for the host to verify with its server. */
    fun interface IntegrityCallback {
        fun onIntegrityToken(token: String)
    }

    companion object {
        private var appContext: Context? = null
        private var config: AppConfig? = null
        private var activity: Activity? = null
        /**
         * Read and written only inside the synchronized openDatabases.
         */
        private var databasesOpen = false
        internal var interactor: AppSyrovioInteractor? = null
        internal var projectNumber = 0
        internal var reporting = false

        @Volatile
        private var started = false

        /** The pre-filter scan while it runs. */
        var scanJob: Job? = null
            private set

        /** Never set: no server client exists to obtain a token. */
        private var authToken: String? = null
        /**
         * These lists are returned live by the getters below; callers that iterate them must hold
         * the list's own lock.
         */
        private val blockedRuleIds: MutableList<Int> = Collections.synchronizedList(ArrayList())
        private val dismissedRuleIds: MutableList<Int> = Collections.synchronizedList(ArrayList())
        private val ruleIdsParticularApp: MutableList<Int> = Collections.synchronizedList(ArrayList())
        /**
         * ?. skips storing the token while the preferences helper cannot be created.
         */
        private val integrityCallback = IntegrityCallback { SharedPreferenceHelper.getInstance()?.setIntegrityToken(it) }

        /**
         * All three names refer to the same SecurityStateHolder object.
         */
        val SecurityStateHolder = state
        val stateHolder = state
        val securityState = state

        fun setApplicationContext(context: Context) {
            // Keeps the application context rather than an activity; falls back to the given
            // context when applicationContext is null.
            appContext = context.applicationContext ?: context
        }

        fun setAppConfig(appConfig: AppConfig) {
            config = appConfig
        }

        fun isStarted() = started

        /** The host's configuration (setAppConfig): it identifies the client in every report. */
        fun appConfig() = config

        /**
         * SharedPreferenceHelper.getInstance catches this exception and returns null instead.
         */
        fun getApplicationContext(): Context = appContext ?: throw IllegalStateException("setApplicationContext was not called")

        val mAppContext get() = getApplicationContext()

        fun appContext() = getApplicationContext()

        fun getAppContext() = getApplicationContext()

        fun getContext() = getApplicationContext()

        fun currentActivity() = activity

        fun currentPackage(): String = getApplicationContext().packageName

        /** Opens the SDK's databases; the start always does, a check only when none are open. */
        @Synchronized
        fun openDatabases(always: Boolean = false) {
            // After start, openDatabases() does nothing; openDatabases(true) always reinitialises.
            if (always || !databasesOpen) {
                AddParamStore.getInstance().initDatabases()
                databasesOpen = true
            }
        }

        fun attestationInfo() = state.attestationInfo

        fun getAttestationInfo() = attestationInfo()

        /**
         * toSet returns a snapshot copy, whereas exemptCodes and getHandledVulnerabilityCodes
         * return the live set.
         */
        fun codes(): Set<Int> = state.monitoredCodes.toSet()

        /**
         * For example, ["a", "b"] gives "a|b"; an empty list gives "".
         */
        fun pendingMessage() = state.pendingReports.joinToString("|")

        fun whitelistCodes() = state.ignoredCodes

        fun getExcludedVulnerabilityCodes() = state.ignoredCodes

        fun exemptCodes() = state.monitoredCodes

        fun getHandledVulnerabilityCodes() = state.monitoredCodes

        /**
         * Adds the code to monitoredCodes, exactly like registerThreatCode below.
         */
        fun markResolved(code: Int) = state.addThreatCode(code)

        fun registerThreatCode(code: Int) = state.addThreatCode(code)

        fun getAuthToken() = authToken

        fun getBlockedRuleIDs() = blockedRuleIds

        fun getDismissedRuleId() = dismissedRuleIds

        fun getRuleIDParticularApp() = ruleIdsParticularApp

        /**
         * Typed nullable, but the value returned is never null.
         */
        fun getIntegrityCallback(): IntegrityCallback? = integrityCallback

        /**
         * Zero or a negative number gives ""; for example, 12345 gives "12345".
         */
        fun getProjectNumber() = if (projectNumber > 0) projectNumber.toString() else ""

        fun getScanListener() = state.scanListener

        fun scanListener() = state.scanListener

        fun ruleStore() = state.ruleStore

        /**
         * Reporting requires all three: start has finished, reporting was 1 at start, and no
         * blocking threat has been handled.
         */
        fun isThreatReportingEnabled() = started && reporting && !state.blocked

        /**
         * For example, mainActivity "MainActivity" gives the tag "AppSyrovio-MainActivity".
         */
        fun logTag(interactor: AppSyrovioInteractor) = "AppSyrovio-${interactor.mainActivity}"
    }
}
