/*
 * Runs device-integrity checks and turns their outcomes into threat reports, all sharing one
 * ScanCore instance reached through the companion. Findings collect as key/value metadata that
 * currentState joins into one string. The installed-apps and Frida tasks stop early when that
 * string is empty and key attestation passed. runAttestationCheck stores its result in
 * SecurityStateHolder.attestationInfo, which all three tasks read, so their attestation branches
 * apply only after it has run. Each task finishes inside its constructor through runBlocking,
 * blocking the calling thread, and reports go through reportFridaFailure, which records the
 * threat, notifies the listener or rebuilds a block list on the UI thread.
 */
package ai.syrovio.app.security.main.scan

import ai.syrovio.app.security.common.helper.LogHelper
import ai.syrovio.app.security.common.helper.NativeInteractor
import ai.syrovio.app.security.common.helper.SDKConstants
import ai.syrovio.app.security.common.helper.SharedPreferenceHelper
import ai.syrovio.app.security.main.AppSyrovioInteractor
import ai.syrovio.app.security.main.SecurityStateHolder
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.net.Uri
import android.os.Build
import android.os.IBinder
import android.os.Parcel
import android.provider.Settings
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import com.google.android.play.core.integrity.IntegrityServiceException
import com.google.android.play.core.integrity.model.IntegrityErrorCode
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import unnamed.AttestationInfoDS
import unnamed.BlockListManager
import unnamed.CryptoHelper
import unnamed.ThreatEvent
import unnamed.ThreatRecord
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.SecureRandom

/**
 * Its state is shared through the single instance held by the companion, and the companion's
 * helpers read and write that instance.
 */
internal class ScanCore {


    /**
     * Receives the message passed to refreshBlockList when block lists are managed but
     * BlockListManager.blockList is null; a monitored code 44 then adds "Not vulnerable".
     */
    val blockListItems: ArrayList<String> = arrayListOf()
    /**
     * Same fallback for refreshSecondaryBlockList when BlockListManager.secondaryBlockList is
     * null, reached through code 35.
     */
    val secondaryBlockListItems: ArrayList<String> = arrayListOf()
    /**
     * Findings keyed by source, filled by addMetadata and joined by currentState; HashMap keeps no
     * iteration order, so the joined text's order can vary.
     */
    private val metadata = HashMap<String, String>()

    /**
     * Set once the Empty Frida threat has been sent; FridaVerifyTask tests and sets it under a
     * lock on the companion, so it is sent at most once until setFlagged(false) clears it.
     */
    @Volatile
    private var flagged = false

    companion object {
        /**
         * Created eagerly with the class, so getInstance never returns null.
         */
        private val instance: ScanCore = ScanCore()

        private const val TAG = "scancore"

        fun getInstance(): ScanCore = instance

        fun isFlagged(): Boolean {
            return instance.flagged
        }

        fun setFlagged(f: Boolean) {
            instance.flagged = f
        }

        fun addMetadata(key: String, value: String?) {
            // A null value is dropped rather than stored, so callers can pass an optional reading
            // directly; a repeated key overwrites the earlier value.
            if (value == null) return
            instance.metadata[key] = value
        }
         /**
          * Lets callers without the instance reach hookingReport, which reports only while
          * SecurityStateHolder.shouldReport() is true.
          */
         fun runHookingReport(threatRecord: ThreatRecord) {
            instance.hookingReport(threatRecord)
        }

         fun tag() = TAG

        fun logTag() = TAG

        /** Delay before a Play Integrity request; each retry adds 2000 ms. */
        var integrityTokenDelay = 2000L
        private var fridaRecord: ThreatRecord? = null
        @Volatile
        private var fridaReported = false
        @Volatile
        private var packageFound = false
        @Volatile
        private var selfLinked = false

        /** Hidden strings stay as they are: these hand their input back. */
        fun decode(value: String) = value

        /**
         * segment and getArrivalRuleID both route through decode, so they too return their
         * argument unchanged.
         */
        fun segment(value: String) = decode(value)

        fun getArrivalRuleID(value: String) = decode(value)

        /** What the scan recorded so far; empty on a clean device. */
        fun readOutput() = instance.currentState()

        /**
         * sequence, currentLabel, compromiseList and exceptionResult are aliases of readOutput and
         * return the same joined metadata string.
         */
        fun sequence() = readOutput()

        fun currentLabel() = readOutput()

        fun compromiseList() = readOutput()

        fun exceptionResult() = readOutput()

        fun fridaRecord() = fridaRecord

        fun setFridaRecord(record: ThreatRecord) {
            fridaRecord = record
        }

        fun isFridaReported() = fridaReported

        fun setFridaReported(value: Boolean) {
            fridaReported = value
        }

        fun isMountFound() = packageFound

        fun setPackageFound(value: Boolean) {
            packageFound = value
        }

        fun libraryPresent() = selfLinked

        fun setSelfLinked(value: Boolean) {
            selfLinked = value
        }

        fun shouldReport() = SecurityStateHolder.shouldReport()

        fun isDevOptionEnabled() = globalSetting(Settings.Global.DEVELOPMENT_SETTINGS_ENABLED)

        /** ADB's temp folder is examined only while ADB is on. */
        fun isStatCheckEnabled() = globalSetting(Settings.Global.ADB_ENABLED)

        /**
         * A missing setting defaults to 0 and only the exact value 1 counts as on, so 0 and 2 both
         * give false.
         */
        private fun globalSetting(name: String) =
            Settings.Global.getInt(AppSyrovioInteractor.getApplicationContext().contentResolver, name, 0) == 1

        /** Milliseconds one encryption of [input] takes; instrumentation makes it slow. */
        fun measure(input: String): Long {
            // nanoTime is a monotonic clock, so wall-clock changes cannot skew the measurement.
            val start = System.nanoTime()
            // The input serves as both arguments and the encrypted output is discarded; only the
            // elapsed time is used.
            CryptoHelper.getInstance().encrypt(input, input)
            // Integer division truncates to whole milliseconds: 2,700,000 ns gives 2, and anything
            // under 1,000,000 ns gives 0.
            return (System.nanoTime() - start) / 1_000_000
        }

        /**
         * 32 random bytes encoded URL-safe without padding or line breaks give a 43-character
         * string (256 bits at 6 bits per character, rounded up).
         */
        fun generateNonce(): String = Base64.encodeToString(
            ByteArray(32).also { SecureRandom().nextBytes(it) },
            Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING
        )

        /**
         * Any exception that is not an IntegrityServiceException maps to INTERNAL_ERROR, so
         * callers always get an error code.
         */
        fun getErrorCode(e: Exception) = (e as? IntegrityServiceException)?.errorCode ?: IntegrityErrorCode.INTERNAL_ERROR

        fun retryIntegrityCheck() {
            // GlobalScope ties the retry to no lifecycle: the call returns at once and the
            // coroutine runs on the default dispatcher even after the caller is gone.
            GlobalScope.launch { IntegrityTokenCoroutine().run() }
        }

        /** A stored token goes to the host for verification with its server, as a fresh one does. */
        fun verifyIntegrityToken(token: String) {
            // With no integrity callback registered, the safe call skips it and the token is
            // dropped without notice.
            AppSyrovioInteractor.getIntegrityCallback()?.onIntegrityToken(token)
        }

        fun handleRedirect(context: Context, url: String) {
            try {
                // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context, such as the application
                // context, start the viewer.
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            } catch (e: ActivityNotFoundException) {
                // A URL that no app can handle is logged instead of crashing; other exceptions
                // from startActivity still propagate.
                LogHelper.error(TAG, e.toString(), e)
            }
        }

        /** The SDK's state as a JSON report, with [extra] about its cause. */
        fun buildReport(extra: String): String = Gson().toJson(
            mapOf(
                "mobileSessionId" to SharedPreferenceHelper.getInstance()?.getMobileSessionId(),
                "clientId" to AppSyrovioInteractor.appConfig()?.clientId,
                "channelId" to AppSyrovioInteractor.appConfig()?.channelId,
                "appVersion" to AppSyrovioInteractor.appConfig()?.appVersionName,
                "device" to ScanUtils.deviceInfo(),
                "codes" to SecurityStateHolder.monitoredCodes.toList(),
                "safeCodes" to SecurityStateHolder.safeCodes.toList(),
                "state" to instance.currentState(),
                "extra" to extra,
                "time" to ScanUtils.timeStamp()
            )
        )

        /**
         * A record with a null result is reported with an empty string.
         */
        fun reportThreat(record: ThreatRecord) = ScanUtils.report(record, record.result ?: "")

        /** The hidden running marker while adbd runs with a TCP port, else adbd's state. */
        fun wirelessAdbStatus(): String {
            // Only the first and third parts of svcAdbdInfo are used: the daemon's state and its
            // port.
            val (adbd, _, port) = ScanUtils.svcAdbdInfo()
            // A blank or non-numeric port parses to 0, so adbd's state comes back unchanged;
            // running with port 5555 gives the marker, running with an empty port gives running.
            return if (adbd == "running" && (port.toIntOrNull() ?: 0) > 0) ScanUtils.lookupString("YWRiIHJ1bm5pbmc=") else adbd
        }

        /** Reads what the isolated service sees of the process and records anything suspicious. */
        fun serviceConnection(): ServiceConnection = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName, service: IBinder) {
                // Parcels come from a pool and must be recycled; the finally block returns both
                // even when transact throws.
                val data = Parcel.obtain()
                val reply = Parcel.obtain()
                try {
                    // One call with an empty request; the service's answer is read back as a
                    // single string.
                    service.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0)
                    // An empty reply or the literal failed becomes null, which addMetadata
                    // ignores, so only real findings make currentState non-empty.
                    addMetadata("isolated", reply.readString()?.takeIf { it.isNotEmpty() && it != "failed" })
                } finally {
                    data.recycle()
                    reply.recycle()
                    // The connection is used for this one read; with no current activity,
                    // unbindService is not called.
                    AppSyrovioInteractor.currentActivity()?.unbindService(this)
                }
            }

            override fun onServiceDisconnected(name: ComponentName) = Unit
        }

        /** Attests a new key in the device keystore and reports [record] unless it passes. */
        fun runAttestationCheck(record: ThreatRecord) {
            // Any exception during key generation or chain lookup becomes its simple class name,
            // e.g. ProviderException, and that name is stored and reported as the result.
            val result = try {
                attest()
            } catch (e: Exception) {
                e.javaClass.simpleName
            }
            // Stored before any report so the three scan tasks, which read attestationInfo, see
            // this run's result.
            SecurityStateHolder.attestationInfo = AttestationInfoDS(result)
            if (result != NativeInteractor.attestationOk) ScanUtils.report(record, result)
        }

        /** A chain beyond the leaf certificate means the device's keystore vouched for the key. */
        private fun attest(): String {
            // A fixed alias means each call generates a new key under the same keystore entry,
            // replacing the previous one.
            val alias = "syrovio_attestation"
            // An EC signing key with SHA-256, whose attestation challenge is the UTF-8 bytes of a
            // fresh nonce, so each call's certificate chain is tied to a new challenge.
            KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC, "AndroidKeyStore").apply {
                initialize(
                    KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_SIGN)
                        .setDigests(KeyProperties.DIGEST_SHA256)
                        .setAttestationChallenge(generateNonce().toByteArray())
                        .build()
                )
            }.generateKeyPair()
            // load(null) must run before the AndroidKeyStore can be queried; an alias with no
            // entry yields a null chain.
            val chain = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }.getCertificateChain(alias)
            // A null chain and a one-certificate chain both count as size 1 or less and yield
            // NoAttestationChain.
            return if ((chain?.size ?: 0) > 1) NativeInteractor.attestationOk else "NoAttestationChain"
        }
    }

    /**
     * With no entries the result is an empty string; one entry isolated=x gives "isolated:\nx".
     */
    fun currentState(): String {
        val sb = StringBuilder()
        for ((key, value) in metadata) {
            sb.append("$key:\n$value")
        }
         return sb.toString()
    }

    fun startInstalledAppsScan(context: Context, threatRecord: ThreatRecord) {
        // The task does all its work in its constructor, so this call blocks until the scan ends,
        // and the object is not kept.
        InstalledAppsScanTask(context, threatRecord)
    }

     private class InstalledAppsScanTask(
        private val context: Context,
        private val threatRecord: ThreatRecord
    ) {
        init {
            // runBlocking lets the suspending run execute from a plain constructor, holding the
            // constructing thread until it returns.
            runBlocking { run() }
        }

        private suspend fun run() {
            try {
                val sCore = ScanCore.getInstance()
                val state = sCore.currentState()
                val attInfo = SecurityStateHolder.attestationInfo
                if (attInfo != null) {
                    // A passing attestation with no recorded findings counts as a clean device,
                    // and nothing is scanned.
                    if (SecurityStateHolder.attestationInfo!!.attestationResInfo == NativeInteractor.attestationOk && state.isEmpty()) {
                        return
                    }
                } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    // Reached only when no attestation result exists; below Android 7 the scan
                    // stops, while on 7 and later it continues without one.
                    LogHelper.info(TAG, "Android 6 and below no need to validate")
                    return
                }
                // Continues only when the preferences file already holds a key starting with
                // last_elapsed_time_.
                if (sCore.isInstalledAppScanSkipped(context)) return

                try {
                    var packageName: String?
                    var unsafecount = 0
                    val list = mutableListOf<String>()
                    val pm = context.packageManager!!
                    // Flag 0 requests basic package info only; on Android 11 and later the result
                    // covers only packages visible to this app.
                    val packages = pm.getInstalledPackages(0)
                    for (packageInfo in packages) {
                        val scanUtil = ScanUtils
                        // Every package that ScanUtils does not treat as a system app is counted
                        // and named.
                        if (!scanUtil.isSystemApp(packageInfo)) {
                            unsafecount++


                            packageName = packageInfo.packageName
                            list.add(packageName)
                        }
                    }

                    // Names are sent only when ten or fewer non-system packages are found: 3
                    // packages send a three-name JSON array such as ["a","b","c"], and 11 send
                    // nothing.
                    if (unsafecount <= 10) {
                        LogHelper.info(
                            TAG,
                            "unsafe${unsafecount}--${Gson().toJson(list)}"
                        )
                        ScanUtils.sendThreat(
                            threatRecord,
                            Gson().toJson(list)
                        )
                    }

                } catch (e: Exception) {
                    // Failures while listing packages, including a null packageManager, are logged
                    // and end the scan without a report.
                    LogHelper.error(TAG, e.toString(), e)
                }
            } catch (e: Exception) {
                LogHelper.error("TAG", ">>>>>>>>>>>> installAppsBehaviour: Error: $e", e)
            }
        }
    }


    fun startFridaVerification(threatRecord: ThreatRecord) {
        // Blocks the caller for at least the task's three-second delay plus the check itself.
        FridaVerifyTask(threatRecord)
    }

     private class FridaVerifyTask(
        private val threatRecord: ThreatRecord
    ) {

        init {
            runBlocking {
                run()
            }
        }

        private suspend fun run() {
            // State and fridaStatus are read only after this wait, so findings recorded during it
            // are included.
            delay(3000)
            try {
                val sCore = ScanCore.getInstance()
                val state = sCore.currentState()
                val attInfo = SecurityStateHolder.attestationInfo
                // takeIf yields null unless attestation passed and no findings exist; the run
                // block handles that null, including when no attestation result exists yet.
                attInfo?.takeIf {
                    it.attestationResInfo == NativeInteractor.attestationOk&& state.isEmpty()
                } ?: run {
                    LogHelper.info(TAG, "Empty_Maps:-${NativeInteractor.fridaStatus}")
                    var stringValue = NativeInteractor.fridaStatus;
                    // The "Empty" threat is sent at most once while the flag stays set; the flag is
                    // tested and set under one lock. A "failed" status sends nothing.
                    if (stringValue != "failed" && synchronized(ScanCore) { !isFlagged().also { setFlagged(true) } }) {
                        val scanUtil = ScanUtils
                        scanUtil.sendThreat(
                            threatRecord,
                            "Empty:-$stringValue|${scanUtil.deviceInfo()}|$state"
                        )
                    }
                    // Runs whether or not the Empty threat was sent, including when the status is
                    // failed.
                    if (SecurityStateHolder.shouldReport()) {
                        sCore.reportFridaFailure(threatRecord)
                    }
                }
            } catch (e: UnsatisfiedLinkError) {
                // A missing native library surfaces as UnsatisfiedLinkError, an Error that the
                // Exception branch would not catch, so it gets its own handler.
                LogHelper.error(TAG, ">>>>>>>>>>>> newFridaVerify: Error: $e")
            } catch (e: Exception) {
                LogHelper.error(TAG, ">>>>>>>>>>>> newFridaVerify: Error: $e", e)
            }
        } // run
    }

    fun startHookingCheck(threatRecord: ThreatRecord) {
        HookingCheckTask(threatRecord)
    }

    /**
     * Returns true, meaning skip, when no key starts with last_elapsed_time_; any such key,
     * whatever its value, lets the scan run.
     */
    fun isInstalledAppScanSkipped(context: Context): Boolean {
        val preferences = context.getSharedPreferences(
            "your_shared_pref_file_name", Activity.MODE_PRIVATE
        )
       val skip =
            preferences.all.keys.firstOrNull { it.startsWith("last_elapsed_time_") }.isNullOrEmpty()
         return skip
    }

     private class HookingCheckTask(
        private val threatRecord: ThreatRecord
    ) {
        init {
            // Like the other tasks, the whole check runs on the constructing thread.
            runBlocking { run() }
        }

        private suspend fun run() {
            try {
                val attInfo = SecurityStateHolder.attestationInfo
                if (attInfo != null) {
                    // Any result other than attestationOk takes the report path below, including
                    // an exception name stored by runAttestationCheck.
                    val resCode = SecurityStateHolder.attestationInfo!!.attestationResInfo
                    if(resCode==NativeInteractor.attestationOk){
                        LogHelper.info(TAG, "Attestation happened.. $resCode")
                    }else{
                        LogHelper.info(TAG, "Attestation happened.. $resCode")
                        // report only if attestation fails
                        runHookingReport(threatRecord)

                        // resetAttestation and reportAttestation run only on this failing branch,
                        // after the hooking report.
                        val scanUtils = ScanUtils
                        scanUtils.resetAttestation()
                        scanUtils.reportAttestation()
                    }
                } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    // With no attestation result on Android 7 and later nothing happens at all;
                    // below 7 only this log line is written.
                    LogHelper.info(TAG, "Android 6 and below no need to validate")
                }
            } catch (e: UnsatisfiedLinkError) {
                // A missing native library is logged at info level and ends the check without a
                // report.
                LogHelper.info("isHookingOrRootFrameWorkIdentify", e.toString())
            } catch (e: Exception) {
                LogHelper.error(
                    "TAG",
                    ">>>>>>>>>>>> isHookingOrRootFrameWorkIdentify: Error: $e",
                    e
                )
            }
        } // run
    }

    private fun hookingReport(threatRecord: ThreatRecord) {
        if (SecurityStateHolder.shouldReport()) {
            reportFridaFailure(threatRecord)
        }
    }

    /**
     * Fills the record's session, time and detected flag, marks it Not vulnerable, builds the
     * matching ThreatEvent and routes it by rule action and code; any failure, such as a null
     * redirecturl or preference helper, is logged and nothing is recorded.
     */
    fun reportFridaFailure(threatRecord: ThreatRecord) {
        try {
            val scanUtils = ScanUtils
            val preferenceHelper = SharedPreferenceHelper.getInstance()!!
            threatRecord.mobileSessionID = preferenceHelper.mobileSessionId
            threatRecord.threatDateAndTime = scanUtils.threatDateTime()
            threatRecord.threatDetectedFlag = preferenceHelper.threatDetectedFlag
            threatRecord.result = "Not vulnerable"

            val threatEvent  = ThreatEvent(
                threatRecord.ruleid,
                threatRecord.title,
                scanUtils.formatThreatString(
                    SecurityStateHolder.sessionKey(),
                    NativeInteractor.deviceToken
                ),
                threatRecord.msg,
                threatRecord.ruleaction,
                "Not vulnerable",
                threatRecord.shortdescription,
                threatRecord.recommendation,
                threatRecord.redirecturl!!

            )
            // First case: a non-action rule whose code is neither ignored nor monitored is
            // recorded and passed to the scan listener.
            if (threatRecord.ruleaction != SDKConstants.THREAT_ACTION &&
                threatEvent.vulnerabilityCode !in SecurityStateHolder.ignoredCodes &&
                threatEvent.vulnerabilityCode !in SecurityStateHolder.monitoredCodes
            ) {

                ThreatSource.getInstance().record(threatRecord)
                SecurityStateHolder.scanListener?.onAppScanned(threatEvent)
            } else if (threatRecord.ruleaction == SDKConstants.THREAT_ACTION) {
                SecurityStateHolder.stopScanFor(threatEvent.vulnerabilityCode!!)
                ThreatSource.getInstance().record(threatRecord)
            } else {
                if (threatEvent.vulnerabilityCode !in SecurityStateHolder.ignoredCodes) {

                    if (threatEvent.vulnerabilityCode in SecurityStateHolder.monitoredCodes) {
                        // Code 44 rebuilds the primary block list and 35 the secondary one from
                        // this event; other monitored codes change nothing.
                        when (threatEvent.vulnerabilityCode) {
                            44 -> postBlockListRefresh { refreshBlockList("Not vulnerable", threatEvent) }
                            35 -> postBlockListRefresh { refreshSecondaryBlockList("Not vulnerable", threatEvent) }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            LogHelper
                .error(TAG, ">>>>>>>>>>>> isFridaServerRunning: Error: $e", e)
        }
    } // isFridaServerRunning

    /**
     * The list holders are notified from [refresh], so it is posted to the UI thread; a failure
     * there is logged like the rest.
     */
    private fun postBlockListRefresh(refresh: () -> Unit) {
        // A null activity throws here before anything is posted, and the exception reaches
        // reportFridaFailure's handler.
        SecurityStateHolder.activity!!.runOnUiThread {
            try {
                refresh()
            } catch (e: Exception) {
                LogHelper.error(TAG, ">>>>>>>>>>>> blockList: Error: $e", e)
            }
        }
    }

    /**
     * Replaces the secondary list's items with the keys of the event's blockListApp JSON object,
     * ignoring its values; {"p1":"x","p2":"y"} leaves items [p1, p2].
     */
    private fun refreshSecondaryBlockList(msg: String, threatEvent: ThreatEvent) {
        // When lists are unmanaged they live on the threat source's holder, otherwise on
        // BlockListManager.
        if (!isBlockListManaged()) {
            val threatSource = SecurityStateHolder.threatSource()!!
           with(threatSource) {
               // return inside the inline with exits the whole method, so a missing holder leaves
               // everything unchanged.
               if (secondaryBlockListHolder == null) return
               val list = secondaryBlockListHolder!!.items
               // Clearing and notifying happen before parsing, so the holder already shows an
               // empty list if the JSON then fails to parse.
               list.clear()
               secondaryBlockListHolder!!.notifyDataSetChanged()
               val listType = object : TypeToken<java.util.HashMap<String, String>>() {}.type
               val map: java.util.HashMap<String, String> =
                   Gson().fromJson(threatEvent.blockListApp!!, listType)
               // Each added key triggers its own notification, so n keys cause n+1 notifications
               // counting the one after the clear.
               for ((key, _) in map) {
                   if (!list.contains(key)) {
                       secondaryBlockListHolder!!.items.add(key)
                       (secondaryBlockListHolder)!!.notifyDataSetChanged()
                   }
               }
           }

        } else {
            // Below Lollipop a managed list is left alone and nothing is recorded.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val blockListManager = BlockListManager
                blockListManager.secondaryBlockList?.apply {
                    val list = items
                    list.clear()
                    notifyDataSetChanged()
                    val listType = object : TypeToken<java.util.HashMap<String, String>>() {}.type
                    val map: java.util.HashMap<String, String> =
                        Gson().fromJson(threatEvent.blockListApp!!, listType)
                    for ((key, _) in map) {
                        if (!list.contains(key)) {
                            blockListManager.secondaryBlockList!!.items.add(key)
                            blockListManager.secondaryBlockList!!.notifyDataSetChanged()
                        }
                    }
                }?: run {
                    // With no secondary list on the manager, the message is kept in
                    // secondaryBlockListItems instead.
                    secondaryBlockListItems.add(msg)
                }
            }
        }
    }

    /**
     * Follows the same steps as refreshSecondaryBlockList, but on blockListHolder and
     * BlockListManager.blockList, with blockListItems as the fallback.
     */
    private fun refreshBlockList(msg: String, threatEvent: ThreatEvent) {
        if (!isBlockListManaged()) {
            val threatSource = SecurityStateHolder.threatSource()!!
           with(threatSource){
               if (blockListHolder == null) return
               val list = blockListHolder!!.items
               list.clear()
               blockListHolder!!.notifyDataSetChanged()

               val listType = object : TypeToken<java.util.HashMap<String, String>>() {}.type
               val map: java.util.HashMap<String, String> =
                   Gson().fromJson(threatEvent.blockListApp!!, listType)
               for ((key, _) in map) {
                   if (!list.contains(key)) {
                       blockListHolder!!.items.add(key)
                       blockListHolder!!.notifyDataSetChanged()
                   }
               }
           }


        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val blockListManager = BlockListManager
                blockListManager.blockList?.apply {

                    val list = items
                    list.clear()
                    notifyDataSetChanged()

                    val listType = object : TypeToken<java.util.HashMap<String, String>>() {}.type
                    val map: java.util.HashMap<String, String> =
                        Gson().fromJson(threatEvent.blockListApp!!, listType)
                    for ((key, _) in map) {
                        if (!list.contains(key)) {
                            blockListManager.blockList!!.items.add(key)
                            blockListManager.blockList!!.notifyDataSetChanged()
                        }
                    }
                }?: run {
                    blockListItems.add(msg)

                }
            }
        }
    }

    /**
     * Chooses the source for both refresh methods: true means BlockListManager, false the threat
     * source's holders.
     */
    fun isBlockListManaged(): Boolean {
        return SecurityStateHolder.isBlockListManaged()
    }

}
