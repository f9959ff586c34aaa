/*
 * Stores rule, threat and add-param records encrypted with the current session ID, and tells a
 * registered listener when a detected rule should be shown. initDatabases must run first: it
 * deletes older database files and builds the Room databases held in the lateinit fields. The save
 * methods return at once and do their work in GlobalScope coroutines; each gets a session ID from
 * scanDao, encrypts the record's fields, and hands the resulting entities to scanDao. saveRules
 * also starts saveAddParams and saveAdaptiveConfig in coroutines of their own, while
 * saveVulnerability stores a detected threat and then calls notifyRule.
 */
package ai.syrovio.app.security.main.scan

import ai.syrovio.app.security.common.helper.LogHelper
import ai.syrovio.app.security.common.helper.NativeInteractor
import ai.syrovio.app.security.common.helper.SDKConstants
import ai.syrovio.app.security.common.helper.SharedPreferenceHelper
import ai.syrovio.app.security.main.AppSyrovioInteractor
import ai.syrovio.app.security.main.ItemListener
import ai.syrovio.app.security.shouldnotobfuscated.database.VulnerabilityFoundDB
import ai.syrovio.app.security.shouldnotobfuscated.database_v2.AdaptiveDB
import ai.syrovio.app.security.shouldnotobfuscated.database_v2.AddParamsDB_v2
import ai.syrovio.app.security.shouldnotobfuscated.database_v2.AddParamsEntity
import ai.syrovio.app.security.shouldnotobfuscated.database_v2.AdaptiveEntity
import ai.syrovio.app.security.shouldnotobfuscated.database_v2.AppListDB_v2
import ai.syrovio.app.security.shouldnotobfuscated.database_v2.RuleConfigDB_v2
import ai.syrovio.app.security.shouldnotobfuscated.database_v2.RuleEntity
import ai.syrovio.app.security.shouldnotobfuscated.database_v2.VulnerabilityFoundDB_v2

import androidx.room.Room

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import unnamed.AddParam
import unnamed.AdaptiveRule
import unnamed.CryptoHelper
import androidx.room.migration.Migration
import unnamed.SQLDataSingleton
import androidx.sqlite.db.SupportSQLiteDatabase
import unnamed.ThreatEvent
import unnamed.ThreatRecord

/**
 * Get the shared object through getInstance; the constructor only reads SQLDataSingleton and opens
 * no database.
 */
class AddParamStore {
    /**
     * Log tag for every log call here except the older-database messages in initDatabases, which
     * log under "DBTest".
     */
    private val tag = "ScanDBHelper"
    /**
     * Fetched once when the object is built; all reads and writes below go through this object,
     * not through the database fields.
     */
    private val scanDao: SQLDataSingleton = SQLDataSingleton.getInstance()

    companion object AddParamStoreHolder {
        private var instance: AddParamStore? = null

        // Returns the cached object, creating and caching it on the first call.
        fun getInstance(): AddParamStore = instance ?: AddParamStore().also { instance = it }
    }

    /**
     * These database fields are set only by initDatabases; reading one before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var vulnerabilityFoundDB: VulnerabilityFoundDB
    lateinit var ruleConfigDB_v2: RuleConfigDB_v2
    lateinit var addParamsDB_v2: AddParamsDB_v2
    lateinit var vulnerabilityFoundDB_v2: VulnerabilityFoundDB_v2
    lateinit var appListDB_v2: AppListDB_v2
    lateinit var adaptiveDB: AdaptiveDB
    /**
     * When null, notifyRule and dispatchResponse deliver nothing, and notifyRule also skips its
     * dismissed-ID bookkeeping.
     */
    var listener: ItemListener? = null

    // Version 1 -> 2: recreates the RuleConfigEntity table with the new schema
    private val migration12: Migration = object : Migration(1, 2) {
        // Existing RuleConfigEntity rows are discarded, not copied. Any exception is logged and
        // not rethrown.
        override fun migrate(database: SupportSQLiteDatabase) {
            try {
                // If the table does not exist, this statement throws, so the CREATE below is
                // skipped and only the log line remains.
                database.execSQL("DROP TABLE RuleConfigEntity")
                // Rows are keyed on the pair of ruleid and MobileSessionID, so one rule can have a
                // row for each session.
                database.execSQL(
                    "CREATE TABLE " +
                            " RuleConfigEntity ('ruleid' INTEGER NOT NULL , 'MobileSessionID' TEXT NOT NULL , " +
                            "'ChannelId' INTEGER NOT NULL , 'Classname' TEXT ,'ClientId' INTEGER NOT NULL ," +
                            "'Command' TEXT  ,'CustId' INTEGER NOT NULL , 'Methodname' TEXT  ,'Msg' TEXT  ," +
                            "'ParentFlag' TEXT  ,'Response' INTEGER  ,'Title' TEXT  " +
                            ",'RulesResult' INTEGER  ," +
                            "'RuleRequestId' INTEGER NOT NULL" +
                            " ,'CallbackFlag' INTEGER NOT NULL  , 'Result' TEXT  ,'RuleAction' TEXT  " +
                            ",'MapperId' INTEGER NOT NULL " +
                            ",'ThreatDateAndTime' TEXT  " +
                            ",'ThreatDetectedFlag' TEXT " +
                            " ," +
                            "PRIMARY KEY('ruleid','MobileSessionID'))"
                )
            } catch (e: Exception) {
                LogHelper.verbose(tag, e.toString())
            }
        }
    }

    /**
     * The application context comes from AppSyrovioInteractor. Room's build() does not open a
     * database file; each is opened on first use.
     */
    fun initDatabases() {
        AppSyrovioInteractor.getApplicationContext().let { context ->
            vulnerabilityFoundDB = Room.databaseBuilder(
                context.applicationContext,
                VulnerabilityFoundDB::class.java,
                "VulnerabilityFoundDB"
            ).fallbackToDestructiveMigration().addMigrations(migration12).build()

            // Delete older RuleConfigDB
            if (context.getDatabasePath("RuleConfigDB").exists()) {
                LogHelper.verbose("DBTest", "older RuleConfig DB deleted")
                context.deleteDatabase("RuleConfigDB")
            } else {
                LogHelper.verbose("DBTest", "older RuleConfig DB path not exit")
            }

            // Delete older AddParams DB
            if (context.getDatabasePath("AddParamDB").exists()) {
                LogHelper.verbose("DBTest", "older ADDParams DB deleted")
                context.deleteDatabase("AddParamDB")
            } else {
                LogHelper.verbose("DBTest", "older ADDParams DB path not exit")
            }

            // Delete older AppListDB DB
            if (context.getDatabasePath("AppListDB").exists()) {
                LogHelper.verbose("DBTest", "older AppListDB DB deleted")
                context.deleteDatabase("AppListDB")
            } else {
                LogHelper.verbose("DBTest", "older AppListDB DB path not exit")
            }

            // Delete older SkipRuleDB
            if (context.getDatabasePath("SkipRuleDB").exists()) {
                // Unlike the three checks above, an absent SkipRuleDB writes no log line.
                LogHelper.verbose("DBTest", "older AppListDB DB deleted")
                context.deleteDatabase("SkipRuleDB")
            }

            // The v2 databases register no migrations, so opening one whose stored version differs
            // from its schema version makes Room throw.
            ruleConfigDB_v2 = Room.databaseBuilder(
                context.applicationContext,
                RuleConfigDB_v2::class.java,
                "RuleConfigDB_v2"
            ).build()

            vulnerabilityFoundDB_v2 = Room.databaseBuilder(
                context.applicationContext,
                VulnerabilityFoundDB_v2::class.java,
                "VulnerabilityFoundDB_v2"
            ).build()

            addParamsDB_v2 = Room.databaseBuilder(
                context.applicationContext,
                AddParamsDB_v2::class.java,
                "AddParamDB_v2"
            ).build()

            appListDB_v2 = Room.databaseBuilder(
                context.applicationContext,
                AppListDB_v2::class.java,
                "AppListDB_v2"
            ).build()

            adaptiveDB = Room.databaseBuilder(
                context.applicationContext,
                AdaptiveDB::class.java,
                "AdaptiveDB"
            ).build()
        }
    }

    /**
     * Every stored value passes through here, with the session ID fetched for that save passed as
     * the second argument.
     */
    private fun encrypt(title: String, sessionID: String): String {
        return CryptoHelper.getInstance().encrypt(title, sessionID)
    }

    fun saveRules(response: List<ThreatRecord>) {
        // Both maps are filled inside the coroutine and written to preferences once, after the
        // loop; a duplicate ruleid keeps the last record's values.
        var cc: HashMap<Int, Int> = HashMap()
        var clearDataMap: HashMap<Int, Boolean> = HashMap()
        GlobalScope.launch {
            try {
                val sessionID = scanDao.getSessionId()
                // Each record is saved as soon as it is built, so if one record throws, the
                // records before it stay saved and both preference updates are skipped.
                response.iterator().forEach {
                    var blocklistApps: RuleEntity = RuleEntity()
                    // The key joins the ID and the method name before encrypting; ruleid 12 with
                    // methodname "scan" encrypts "12|scan", and a null methodname gives "12|null".
                    blocklistApps.ruleid = encrypt(it.ruleid.toString() + "|" + it.methodname, sessionID)
                    blocklistApps.classname = it.classname?.let { value -> encrypt(value, sessionID) }
                    blocklistApps.methodname = it.methodname?.let { value -> encrypt(value, sessionID) }
                    blocklistApps.msg = it.msg?.let { value -> encrypt(value, sessionID) }
                    blocklistApps.title = it.title?.let { value -> encrypt(value, sessionID) }
                    // The flag is paired with the rule ID; callbackFlag 1 on rule 12 encrypts
                    // "1|12".
                    blocklistApps.callbackFlag =
                        encrypt("${it.callbackFlag}|${it.ruleid}", sessionID)
                    blocklistApps.ruleaction =
                        encrypt(it.ruleaction.toString() + "|" + it.methodname, sessionID)
                    blocklistApps.defaultValue = it.defaultValue?.let { value -> encrypt(value, sessionID) }
                    blocklistApps.shortdescription = it.shortdescription?.let { value ->
                        encrypt(value, sessionID)
                    }
                    blocklistApps.recommendation = it.recommendation?.let { value -> encrypt(value, sessionID) }
                    blocklistApps.redirecturl = it.redirecturl?.let { value -> encrypt(value, sessionID) }

                    scanDao.saveRuleItem(blocklistApps)

                    // saveAddParams runs in its own coroutine, so its rows may be written after
                    // this loop and the preference updates have finished.
                    if (it.addparams == "Y")
                        saveAddParams(it, sessionID)

                    if (it.adaptiveFlag == "Y")
                        saveAdaptiveConfig(it)

                    // Only force-close rules add entries, mapping the rule ID to its force-close
                    // time and its clear-data flag.
                    if (it.ruleaction == NativeInteractor.getFORCECLOSE_ACTION_STR()) {
                        cc.put(it.ruleid, it.forceCloseTime)
                        clearDataMap.put(it.ruleid, it.clearDataFlag)
                    }
                }
                // A null helper throws here; the catch below logs it, and then neither preference
                // map is written.
                SharedPreferenceHelper.getInstance()!!.updateForceClose(cc)
                SharedPreferenceHelper.getInstance()!!.setForceCleanAppState(clearDataMap)
            } catch (e: Exception) {
                LogHelper.error(tag, "ERROR" + e, e)
            }
        }
    }

    /**
     * The lock only covers launching the coroutine; it is released before the coroutine body runs.
     */
    @Synchronized
    fun saveVulnerability(data: ThreatRecord) {
        GlobalScope.launch {
            try {
                val sessionID: String = scanDao.getSessionId()
                val blocklistApps = RuleEntity()
                // Here the ID is encrypted on its own, not as "id|methodname" as in saveRules, so
                // the same rule gets a different stored ruleid in each path.
                blocklistApps.ruleid = encrypt(data.ruleid.toString(), sessionID)

                blocklistApps.classname =
                    if (data.classname != null) encrypt(data.classname!!, sessionID) else null
                blocklistApps.methodname =
                    if (data.methodname != null) encrypt(data.methodname!!, sessionID) else null
                blocklistApps.msg = if (data.msg != null) encrypt(data.msg!!, sessionID) else null
                blocklistApps.title =
                    if (data.title != null) encrypt(data.title!!, sessionID) else null
                // The callback flag is also encrypted alone, without the "|ruleid" suffix that
                // saveRules adds.
                blocklistApps.callbackFlag = encrypt(data.callbackFlag.toString(), sessionID)
                blocklistApps.result =
                    if (data.result != null) encrypt(data.result!!, sessionID) else null
                blocklistApps.ruleaction =
                    if (data.ruleaction != null) encrypt(data.ruleaction!!, sessionID) else null
                // A null mobileSessionID throws here, so neither the save nor notifyRule runs; the
                // catch only logs it.
                blocklistApps.mobileSessionID = encrypt(data.mobileSessionID!!, sessionID)
                blocklistApps.threatDetectedFlag =
                    data.threatDetectedFlag?.let { encrypt(it, sessionID) }
                blocklistApps.threatDateAndTime =
                    data.threatDateAndTime?.let { encrypt(it, sessionID) }
                blocklistApps.defaultValue = data.defaultValue?.let { encrypt(it, sessionID) }
                // A blocked rule ID is not stored, but notifyRule still runs for it.
                if (!AppSyrovioInteractor.getBlockedRuleIDs().contains(data.ruleid))
                    scanDao.saveVulnerability(blocklistApps)
                notifyRule(data)


            } catch (e: Exception) {
                LogHelper.error(tag, ">>>>>>>>>>>> saveVulnerabilityDetectedData Error: $e", e)

            }
        }


    }


    /**
     * Copies fields into a RuleEntity with no encryption. Kotlin's toString on a null
     * mobileSessionID stores the text "null". Any exception is logged and an empty RuleEntity is
     * returned.
     */
    fun ruleToEntity(rule: ThreatRecord): RuleEntity {
        try {
            val ruleEntity: RuleEntity = RuleEntity()
            ruleEntity.callbackFlag = rule.callbackFlag.toString()
            ruleEntity.classname = rule.classname
            ruleEntity.methodname = rule.methodname
            ruleEntity.msg = rule.msg
            ruleEntity.ruleid = rule.ruleid.toString()
            ruleEntity.title = rule.title
            ruleEntity.ruleaction = rule.ruleaction
            ruleEntity.mobileSessionID = rule.mobileSessionID.toString()
            ruleEntity.threatDetectedFlag = rule.threatDetectedFlag
            ruleEntity.threatDateAndTime = rule.threatDateAndTime
            ruleEntity.defaultValue = rule.defaultValue
            ruleEntity.shortdescription = rule.shortdescription
            ruleEntity.recommendation = rule.recommendation
            ruleEntity.redirecturl = rule.redirecturl
            return ruleEntity
        } catch (e: Exception) {
            LogHelper.error(tag, "ERROR$e", e)
            return RuleEntity()
        }
    }

    /**
     * Inverse of ruleToEntity, with no decryption; it expects plain numeric text. ruleid "12"
     * becomes 12, while "12|scan", an encrypted value or null throws, and an empty ThreatRecord is
     * returned.
     */
    fun entityToRule(ruleConfigEntity: RuleEntity): ThreatRecord {
        try {
            val record = ThreatRecord()
            record.callbackFlag = ruleConfigEntity.callbackFlag!!.toInt()
            record.classname = ruleConfigEntity.classname
            record.methodname = ruleConfigEntity.methodname
            record.msg = ruleConfigEntity.msg
            record.ruleid = ruleConfigEntity.ruleid!!.toInt()
            record.title = ruleConfigEntity.title
            record.ruleaction = ruleConfigEntity.ruleaction
            record.mobileSessionID = ruleConfigEntity.mobileSessionID
            record.threatDetectedFlag = ruleConfigEntity.threatDetectedFlag
            record.threatDateAndTime = ruleConfigEntity.threatDateAndTime
            record.defaultValue = ruleConfigEntity.defaultValue
            record.shortdescription = ruleConfigEntity.shortdescription
            record.recommendation = ruleConfigEntity.recommendation
            record.redirecturl = ruleConfigEntity.redirecturl
            return record
        } catch (e: Exception) {
            LogHelper.error(tag, "ERROR$e", e)
            return ThreatRecord()
        }
    }

    /**
     * Same result as entityToRule, under another name.
     */
    fun toRecord(ruleConfigEntity: RuleEntity) = entityToRule(ruleConfigEntity)

    // Converts stored add-param rows into their model objects
    private fun toAddParams(list: List<AddParamsEntity>): List<AddParam> {
        val addParams: MutableList<AddParam> = ArrayList()
        for (entity in list) {
            val addParam = AddParam()
            // Both IDs must be plain numeric text; a non-numeric value throws out of this method
            // to the caller.
            addParam.ruleId = entity.ruleid.toInt()
            addParam.paramid = entity.paramid.toInt()
            addParam.addpar1 = entity.addpar1
            addParam.addpar2 = entity.addpar2
            addParam.addpar3 = entity.addpar3
            addParams.add(addParam)
        }
        return addParams
    }

    fun getAddParamList(ruleId: Int): List<AddParam> {
        return try {
            // Null rows are dropped first. Any failure gives an empty list, which looks the same
            // to callers as a rule with no params.
            toAddParams(scanDao.getParamsByRuleId(ruleId).filterNotNull())
        } catch (e: Exception) {
            LogHelper.error(tag, e.message.toString(), e)
            emptyList()
        }
    }

    /**
     * Forwards the event to the listener's onItemAdded; with no listener nothing happens, and
     * exceptions from the listener are logged.
     */
    fun dispatchResponse(response: ThreatEvent) {
        try {
            listener?.onItemAdded(response)
        } catch (e: Exception) {
            LogHelper.error(tag, e.toString())
        }
    }

    private fun notifyRule(rule: ThreatRecord) {
        GlobalScope.launch {
            try {
                var showIn = true
                // Threat-action rules with an ID above 200 are not shown: rule 201 with
                // THREAT_ACTION is suppressed, while rule 200 is shown.
                if (rule.ruleid > 200 && rule.ruleaction == SDKConstants.THREAT_ACTION) {
                    showIn = false
                }
                // A rule already in the dismissed list produces no event, so each rule ID notifies
                // at most once while it stays in that list.
                if (!AppSyrovioInteractor.getDismissedRuleId().contains(rule.ruleid) && showIn) {
                    val ruleEvent = ThreatEvent(
                        rule.ruleid,
                        rule.title,
                        ScanUtils.encrypt(AppSyrovioInteractor.getApplicationContext(), NativeInteractor.getSessionId()),
                        rule.msg,
                        rule.ruleaction
                    )
                    // The rule ID is marked as dismissed before the listener is called, so a
                    // second notifyRule for the same rule is skipped even if the listener throws.
                    listener?.let { item ->
                        AppSyrovioInteractor.getDismissedRuleId().add(rule.ruleid)
                        item.onItemRemoved(ruleEvent)
                        // Every action other than "Log" records the rule ID in the per-app list;
                        // the contains check keeps each ID there only once.
                        if (rule.ruleaction != "Log")
                            if (!AppSyrovioInteractor.getRuleIDParticularApp().contains(rule.ruleid))
                                AppSyrovioInteractor.getRuleIDParticularApp().add(rule.ruleid)
                        // For "Close", a separate coroutine waits six seconds and then clears the
                        // cache for a key made from ScanCore.getArrivalRuleID("") and the rule ID.
                        if (rule.ruleaction == "Close") {
                            GlobalScope.launch {
                                delay(6000)
                                ScanUtils.clearCache(ScanCore.getArrivalRuleID("") + rule.ruleid)
                            }
                        }
                    }
                }
            } catch (ex: Exception) {
                LogHelper.verbose(tag, ex.message.toString())
            }
        }
    }

    /**
     * Uses its own coroutine and fetches its own session ID, unlike saveAddParams, which receives
     * the one from saveRules.
     */
    private fun saveAdaptiveConfig(rule: ThreatRecord) {
        GlobalScope.launch {
            try {
                if (rule.adaptiveConfig != null && rule.adaptiveFlag == "Y") {
                    val sessionID = scanDao.getSessionId()
                    // All five adaptive fields are required; if the config or any of them is null,
                    // the !! throws and the entry is only logged, not stored.
                    val aParam: AdaptiveRule = rule.adaptiveConfig!!
                    var adapt: AdaptiveEntity = AdaptiveEntity()
                    adapt.yesMessage = encrypt(aParam.yesmessage!!, sessionID)
                    adapt.conditionalTitle = encrypt(aParam.conditionaltitle!!, sessionID)
                    adapt.noMessage = encrypt(aParam.nomessage!!, sessionID)
                    adapt.timePeriod = encrypt(aParam.timeperiod!!.toString(), sessionID)
                    adapt.conditionalMessage = encrypt(aParam.conditionalmsg!!, sessionID)
                    adapt.ruleId = encrypt(rule.ruleid.toString(), sessionID)
                    LogHelper.verbose(
                        tag,
                        "saveBlockListApp ====>> 2: " + adapt.conditionalTitle + "==" + rule.ruleid + "..."
                    )
                    scanDao.saveAdaptiveEntity(adapt)
                }
            } catch (e: Exception) {
                LogHelper.error(tag, e.toString())
            }
        }
    }


    /**
     * Uses the session ID passed in from saveRules, so params are encrypted with the same ID as
     * their rule.
     */
    private fun saveAddParams(rule: ThreatRecord, sessionID: String) {
        GlobalScope.launch {
            try {
                if (rule.addparams == "Y") {
                    // Encrypted once and reused for every param row of this rule.
                    val ruleID: String = encrypt((rule.ruleid).toString(), sessionID)
                    // A null list throws, and no params are saved. A failure partway through the
                    // list stops the remaining params, while those already saved remain.
                    rule.addparmsList!!.let { adparam ->
                        adparam.iterator().forEach {
                            var blocklistApps: AddParamsEntity = AddParamsEntity()
                            blocklistApps.ruleid = ruleID
                            blocklistApps.paramid = encrypt(it.paramid.toString(), sessionID)
                            blocklistApps.addpar1 = encrypt(it.addpar1!!, sessionID)
                            blocklistApps.addpar2 = encrypt(it.addpar2!!, sessionID)
                            // addpar1 and addpar2 are required and throw when null; addpar3 is
                            // optional and stays null.
                            blocklistApps.addpar3 =
                                if (it.addpar3 != null) encrypt(it.addpar3!!, sessionID) else null
                            LogHelper.verbose(
                                tag,
                                "saveBlockListApp ====>> 2: " + it.addpar1 + "==" + rule.ruleid + "..." + it.paramid
                            )
                            scanDao.saveParam(blocklistApps)
                        }
                    }
                }
            } catch (e: Exception) {
                LogHelper.error(tag, e.toString())
            }
        }
    }
}
