/*
 * Loads encrypted rule, parameter, app-list and adaptive-rule rows from DAOs reached through
 * AddParamStore and decrypts each field with the session id as the key. It keeps the results in
 * memory so that later lookups can filter them. Each loader fills its cache only while that cache
 * is empty, so the database is read once and each later call reuses the cache. The lookup methods
 * call the loaders, so callers need no setup step, but getRuleConfigs and getParamsCache return
 * whatever is cached without loading. The save methods write to the DAOs and never update these
 * caches.
 */
package unnamed

import ai.syrovio.app.security.common.helper.LogHelper
import ai.syrovio.app.security.main.AppSyrovioInteractor
import ai.syrovio.app.security.main.scan.AddParamStore
import ai.syrovio.app.security.main.scan.AdaptiveRuleCache
import ai.syrovio.app.security.shouldnotobfuscated.database_v2.AdaptiveEntity
import ai.syrovio.app.security.shouldnotobfuscated.database_v2.AddParamsEntity
import ai.syrovio.app.security.shouldnotobfuscated.database_v2.AppListEntity
import ai.syrovio.app.security.shouldnotobfuscated.database_v2.RuleEntity
import android.content.Context
import android.database.sqlite.SQLiteCantOpenDatabaseException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Used as one shared instance through getInstance, and the loaders take their decryption key from
 * that instance's session id.
 */
class SQLDataSingleton {
    private val tag = "SQLDataSingleton"

    /**
     * Filled only by loadRuleConfigs. getRuleConfigs hands out this same list, so callers see it
     * change when it is filled.
     */
    private val ruleConfigs: MutableList<RuleEntity?> = mutableListOf()
    /**
     * Keyed by each row's decrypted paramid as an Int, not by rule id, so the lookups by rule id
     * scan every value.
     */
    private val paramsCache = HashMap<Int, AddParamsEntity>()
    /**
     * Replaced as a whole by loadAppList rather than added to.
     */
    private var appList: MutableList<AppListEntity?> = mutableListOf()

    /**
     * Generated on the first getSessionId call and then reused as the key for every decrypt in
     * this class.
     */
    private var sessionId = ""

    /**
     * Does not load. Before the first loadRuleConfigs call, or after one that failed, this returns
     * an empty list.
     */
    fun getRuleConfigs(): List<RuleEntity?> {
        return ruleConfigs
    }

    /**
     * Every decrypt in this class goes through CryptoHelper with the session id as the key.
     */
    private fun decrypt(value: String, key: String) = CryptoHelper.getInstance().decrypt(value, key)

    /**
     * Synchronized on this instance, so two threads cannot both see an empty cache and load it
     * twice.
     */
    @Synchronized
    private fun loadParamsMap(): HashMap<Int, AddParamsEntity> {
        try {
            if (paramsCache.isEmpty()) {
                LogHelper.verbose(tag, "getAllParams is empty")
                // Reached only while the cache is empty. If the table has no rows, the cache stays
                // empty and every call queries the table again.
                val params = AddParamStore.getInstance().addParamsDB_v2.AddParamsDAO_v2().allParams
                if (params.isNotEmpty()) {
                    val key = getInstance().getSessionId()
                    val loaded = HashMap<Int, AddParamsEntity>()
                    for (param in params) {
                        val decryptedParam = AddParamsEntity().apply {
                            ruleid = decrypt(param.ruleid, key)
                            paramid = decrypt(param.paramid, key)
                            // addpar1 and addpar2 must be present; a null throws, the catch below
                            // handles it, and the cache stays empty.
                            addpar1 = decrypt(param.addpar1!!, key)
                            addpar2 = decrypt(param.addpar2!!, key)
                            addpar3 = param.addpar3?.let { decrypt(it, key) }
                        }

                        // The map is keyed by the decrypted paramid parsed as Int, so a later row
                        // with the same paramid replaces the earlier one. A non-numeric paramid
                        // throws here; rows reach paramsCache only after all of them load, so a
                        // failure leaves it empty and the next call tries again.
                        loaded[decryptedParam.paramid.toInt()] = decryptedParam
                    }
                    paramsCache.putAll(loaded)
                }
            }
        } catch (e: Exception) {
            // Errors are logged and swallowed, and the caller gets the current map, which may be
            // empty.
            LogHelper.log(tag, e.toString())
        }
        return paramsCache
    }

    //region private methods

    private fun loadAppList(): List<AppListEntity?>{
        // Unlike the other loaders, this method is not synchronized. It builds tempList first and
        // swaps it in at the end, so a failed decrypt leaves the previous list in place.
        try {
            if (appList.isEmpty()){
                val tempList: MutableList<AppListEntity?> = mutableListOf()
                val apps = AddParamStore.getInstance().appListDB_v2.AppListDAO_v2().allAppList
                if (apps.isNotEmpty()) {
                    val key = getInstance().getSessionId()
                    apps.forEach { app ->
                        tempList.add(AppListEntity().apply {
                            appName = app.appName?.let { decrypt(it, key) }
                            appPackage = decrypt(app.appPackage, key)
                            // The three hash fields are copied as stored; only the name, package
                            // and version are decrypted.
                            appHashMD5 = app.appHashMD5
                            appHashSHA1 = app.appHashSHA1
                            appVersion = app.appVersion?.let { decrypt(it, key) }
                            appHashSHA256 = app.appHashSHA256
                        })
                    }
                }
                // Runs even when the table is empty, and since the list is then still empty, the
                // next call queries again.
                appList = tempList
            }
        } catch (e: Exception) {
            LogHelper.log(tag, e.toString())
        }
        return appList
    }

    /**
     * The from argument only appears in the log line.
     */
    @Synchronized
    fun loadRuleConfigs(from: String): List<RuleEntity?>{
        try {
            LogHelper.verbose(tag, "getAllRuleConfigs called from $from..."+ ruleConfigs.size)
            // Rules reach ruleConfigs only after all of them decrypt. A failure leaves it empty,
            // and the next call tries again.
            if (ruleConfigs.isEmpty()){
                val ruleList = AddParamStore.getInstance().ruleConfigDB_v2.ruleDAO_v2().getAllRuleConfig()
                if (ruleList.isNotEmpty()) {
                    val cryptoHelper = CryptoHelper.getInstance()
                    val key = getInstance().getSessionId()
                    ruleConfigs.addAll(ruleList.map { rule ->
                        RuleEntity().apply {
                            // For ruleid, callbackFlag and ruleaction, only the text before the
                            // first "|" is kept. For example, "12|abc" becomes "12", and a value
                            // with no bar is kept whole.
                            ruleid = cryptoHelper.decrypt(rule.ruleid, key).split("|")[0]
                            classname = cryptoHelper.decrypt(rule.classname, key)
                            methodname = cryptoHelper.decrypt(rule.methodname, key)
                            msg = cryptoHelper.decrypt(rule.msg, key)
                            title = cryptoHelper.decrypt(rule.title, key)
                            callbackFlag =
                                    cryptoHelper.decrypt(rule.callbackFlag, key).split("|")[0]
                            ruleaction =
                                    cryptoHelper.decrypt(rule.ruleaction!!, key).split("|")[0]
                            defaultValue = cryptoHelper.decrypt(rule.defaultValue, key)
                            shortdescription = cryptoHelper.decrypt(rule.shortdescription, key)
                            recommendation = cryptoHelper.decrypt(rule.recommendation, key)
                            redirecturl = cryptoHelper.decrypt(rule.redirecturl, key)
                        }
                    })
                }
            }
            // Returns the live cached list, not a copy.
            return ruleConfigs

        } catch (e: Exception) {
            LogHelper.error(tag, e.toString(), e)

            try {

                // A failure to open the database is recognised by its message text or its
                // exception type, and all five databases are then deleted. Any other error also
                // returns an empty list but deletes nothing.
                if (e.toString().contains("unable to open database file")|| e is SQLiteCantOpenDatabaseException) {
                    clearDatabases()
                }
                return emptyList()
            } catch (ex: Exception) {
                LogHelper.error(tag, ex.toString(), ex)
                return emptyList()
            }
        }
    }

    /**
     * Decrypts a caller-supplied list into new RuleEntity objects and caches nothing. Only ruleid
     * and mobileSessionID are required; other null fields stay null. Unlike loadRuleConfigs,
     * ruleid is not cut at "|". If one row fails, the rows decrypted before it are still returned.
     */
    fun decryptRuleResults(ruleResults: List<RuleEntity>): List<RuleEntity?> {
        val decryptedMainResults: MutableList<RuleEntity?> = mutableListOf()
        try {
            if (ruleResults.isNotEmpty()) {
                val cryptoHelper = CryptoHelper.getInstance()
                val key = getInstance().getSessionId()
                ruleResults.forEach {
                    val rule = RuleEntity().apply {
                        ruleid = cryptoHelper.decrypt(it.ruleid, key)
                        classname = it.classname?.let { it1 -> cryptoHelper.decrypt(it1, key) }
                        methodname = it.methodname?.let { it1 -> cryptoHelper.decrypt(it1, key) }
                        msg = it.msg?.let { it1 -> cryptoHelper.decrypt(it1, key) }
                        title = it.title?.let { it1 -> cryptoHelper.decrypt(it1, key) }
                        callbackFlag =
                                it.callbackFlag?.let { it1 -> cryptoHelper.decrypt(it1, key) }
                        result = it.result?.let { it1 -> cryptoHelper.decrypt(it1, key) }
                        ruleaction = it.ruleaction?.let { it1 -> cryptoHelper.decrypt(it1, key) }
                        mobileSessionID = cryptoHelper.decrypt(it.mobileSessionID, key)
                        threatDetectedFlag = it.threatDetectedFlag?.let { it1 -> cryptoHelper.decrypt(it1, key) }
                        threatDateAndTime = it.threatDateAndTime?.let { it1 -> cryptoHelper.decrypt(it1, key) }
                        defaultValue = it.defaultValue?.let { it1 -> cryptoHelper.decrypt(it1, key) }
                    }
                    decryptedMainResults.add(rule)
                }
            }
        } catch (e: Exception) {
            LogHelper.log(tag, e.toString())
        }
        return decryptedMainResults
    }

    /**
     * If generation throws, sessionId stays unset and the next call tries again.
     */
    fun getSessionId(): String {
        try {
            if (sessionId.isEmpty()) {
                val sessionIdGenerator = SessionIdGenerator()
                sessionId = sessionIdGenerator.generate()
            }
        } catch (ex: java.lang.Exception) {
            LogHelper.log(tag, ex.toString())
        }
        return sessionId
    }

    /**
     * Fills AdaptiveRuleCache.rules, which is held outside this class, and returns that map.
     * Entries are added one by one, so a failure partway keeps those already added. Because the
     * map is then not empty, later calls do not reload it.
     */
    fun loadAdaptiveRules(): HashMap<Int, AdaptiveRule> {
        try {
            if (AdaptiveRuleCache.rules.isEmpty()) {
                val rules =
                        AddParamStore.getInstance().adaptiveDB.AdaptiveDAO().allAdaptiveData
                if (rules.isNotEmpty()) {
                    val key = getInstance().getSessionId()
                    rules.forEach { rule ->
                        val adaptiveRule = AdaptiveRule().apply {
                            conditionaltitle = rule.conditionalTitle?.let { decrypt(it, key) }
                            yesmessage = rule.yesMessage?.let { decrypt(it, key) }
                            nomessage = rule.noMessage?.let { decrypt(it, key) }
                            // timePeriod must decrypt to a number; text such as "7d" throws a
                            // NumberFormatException and stops the load.
                            timeperiod = rule.timePeriod?.let { decrypt(it, key).toInt() }
                            conditionalmsg = rule.conditionalMessage?.let { decrypt(it, key) }
                            // ruleId is required, must be numeric, and becomes the map key, so a
                            // later row with the same id replaces an earlier one.
                            ruleId = decrypt(rule.ruleId, key).toInt()
                        }
                        AdaptiveRuleCache.rules.put(adaptiveRule.ruleId!!, adaptiveRule)
                    }
                }
            }
        } catch (e: Exception) {
            LogHelper.log(tag, e.toString())
        }
        return AdaptiveRuleCache.rules
    }

    //endregion

    //region DAO Methods v2

    val allAppPackage: List<String>
        get() {
            // Rebuilt on every access from the cached app list, in stored row order.
            val packages: MutableList<String> = mutableListOf()
            try {
                val appList = loadAppList()
                for (app in appList) {
                    // A null entry throws; the catch keeps the packages gathered before it.
                    packages.add(app!!.appPackage)
                }
            } catch (e: java.lang.Exception) {
                LogHelper.log(tag, e.toString())
            }
            return packages
        }

    fun getRulesByRuleId(ruleId: Int): List<RuleEntity?> {
        val rules: MutableList<RuleEntity?> = mutableListOf()
        try {
            // Scans the full cached list. ruleid was already cut at "|" when loaded, so a stored
            // "12|abc" matches ruleId 12.
            val ruleConfigs = loadRuleConfigs("getSingleRuleIdDts")
            for (ruleConfig in ruleConfigs) {
                if (ruleConfig!!.ruleid.toInt() == ruleId) {
                    rules.add(ruleConfig)
                }
            }
        } catch (e: java.lang.Exception) {
            LogHelper.log(tag, e.toString())
        }
        return rules
    }

    fun getParamsByRuleId(ruleId: Int): List<AddParamsEntity?> {
        val allParams: MutableList<AddParamsEntity?> = mutableListOf()
        try {
            val paramsMap = loadParamsMap()
            for ((_, value) in paramsMap) {
                // Iterates the HashMap, so the result order follows hashing, not row order. A
                // non-numeric ruleid throws, and only the matches found before it are returned.
                if (value.ruleid.toInt() == ruleId) {
                    allParams.add(value)
                }
            }
        } catch (e: Exception) {
            LogHelper.log(tag, e.toString())
        }
        return allParams
    }

    fun getParam1ByRuleId(ruleId: Int): List<String> {
        val allParams: MutableList<String> = mutableListOf()
        try {
            val paramsMap = loadParamsMap()
            for ((_, value) in paramsMap) {
                if (value.ruleid.toInt() == ruleId) {
                    // Returns only addpar1 of each match; a null value throws, and only the values
                    // gathered before it are returned.
                    allParams.add(value.addpar1!!)
                }
            }
        } catch (e: Exception) {
            LogHelper.log(tag, e.toString())
        }
        return allParams
    }

    fun getParam2ByRuleId(ruleId: Int): List<String> {
        val allParams: MutableList<String> = mutableListOf()
        try {
            val paramsMap = loadParamsMap()
            for ((_, value) in paramsMap) {
                if (value.ruleid.toInt() == ruleId) {
                    // Same scan as getParam1ByRuleId, but returns addpar2.
                    allParams.add(value.addpar2!!)
                }
            }
        } catch (e: Exception) {
            LogHelper.log(tag, e.toString())
        }
        return allParams
    }

    fun getAppByPackage(packageName: String): AppListEntity? {
        try {
            val appList = loadAppList()
            for (appList1 in appList) {
                // Returns the first entry whose decrypted package equals packageName, or null if
                // there is no match or the load fails.
                if (appList1!!.appPackage == packageName) {
                    return appList1
                }
            }
        } catch (e: java.lang.Exception) {
            LogHelper.log(tag, e.toString())
        }
        return null
    }

    val defaultFlagListDts: List<RuleEntity?>
        get() {
            val rules: MutableList<RuleEntity?> = mutableListOf()
            try {
                val ruleConfigs = loadRuleConfigs("getDefaultFlagList")
                for (ruleConfig in ruleConfigs) {
                    // Only an exact "Y" counts; "y" or "Y " is skipped.
                    if (ruleConfig!!.defaultValue == "Y") {
                        rules.add(ruleConfig)
                    }
                }
            } catch (e: java.lang.Exception) {
                LogHelper.log(tag, e.toString())
            }
            return rules
        }

    fun saveRuleItem(ruleItem: RuleEntity) {
        // Runs on the IO dispatcher and returns before the write finishes. The cached ruleConfigs
        // list does not change.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                AddParamStore.getInstance().ruleConfigDB_v2.ruleDAO_v2()
                    .saveAndUpdateDataInRuleConfigDB(ruleItem)

            } catch (e: Exception) {
                LogHelper.error(tag, e.toString(), e)
            }
        }

    }

    fun saveVulnerability(ruleItem: RuleEntity) {
        // Runs the write in the background like saveRuleItem, so a read made right after this call
        // may not see the new row yet.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                AddParamStore.getInstance().vulnerabilityFoundDB_v2.vulnerabilityDAO_v2()
                    .saveDataInVulnerabilityDB(ruleItem)
            } catch (e: Exception) {
                LogHelper.error(tag, e.toString(), e)
            }
        }
    }

    fun getVulnerabilityRules(): List<RuleEntity?> {
        try {
            // Runs on the caller's thread and returns rows as stored, without decrypting them.
            return AddParamStore.getInstance().vulnerabilityFoundDB_v2.vulnerabilityDAO_v2()
                    .allRuleConfig
        } catch (e: Exception) {
            LogHelper.log(tag, e.toString())
        }
        return emptyList()
    }

    /**
     * Reached only from loadRuleConfigs after an open failure. The in-memory caches are left as
     * they are.
     */
    private fun clearDatabases() {
        try {
            val context = AppSyrovioInteractor.getContext()
            // Databases to be deleted.
            val databasePaths = listOf(
                "RuleConfigDB_v2",
                "VulnerabilityFoundDB_v2",
                "AddParamDB_v2",
                "AppListDB_v2",
                "AdaptiveDB"
            )

            // Deleting every database that exists.
            for (databasePath in databasePaths) {
                val databaseFile = context.getDatabasePath(databasePath)
                // Checks each name through getDatabasePath, so names with no file are skipped.
                if (databaseFile.exists()) {
                    context.deleteDatabase(databasePath)
                }
            }

            val sharedPref = context.getSharedPreferences("encryptsecretkey_new", Context.MODE_PRIVATE)
            sharedPref.all.clear()
        } catch (e: Exception) {
            LogHelper.log(tag, e.toString())
        }
    }

    //endregion

    //region AddParamStore Methods

    fun saveAdaptiveEntity(adaptiveEntity: AdaptiveEntity) {
        // Unlike the other save methods, this one writes on the caller's thread. AdaptiveRuleCache
        // is not updated.
        try {
            AddParamStore.getInstance().adaptiveDB.AdaptiveDAO()
                    .saveAdaptiveObjInDB(adaptiveEntity)
        } catch (e: Exception) {
            LogHelper.error(tag, e.toString(), e)
        }
    }

    fun saveParam(paramsEntity: AddParamsEntity) {
        // Runs the write in the background. paramsCache is not updated, so a new row stays out of
        // the lookups while the cache holds data.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                AddParamStore.getInstance().addParamsDB_v2
                    .AddParamsDAO_v2().saveParamsInDB(paramsEntity)
            } catch (e: Exception) {
                LogHelper.error(tag, e.toString(), e)
            }
        }

    }

    /**
     * Does not load. This is the live map, empty until loadParamsMap has filled it.
     */
    fun getParamsCache() = paramsCache
    //endregion

    companion object {

        private var _instance: SQLDataSingleton? = null


        /**
         * Synchronized on the companion, so concurrent first calls still create only one instance.
         */
        @Synchronized
        fun getInstance(): SQLDataSingleton {
            if (_instance == null) {
                _instance = SQLDataSingleton()
            }
            return _instance!!
        }

    }

}
