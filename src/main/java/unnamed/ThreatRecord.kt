package unnamed

/**
 * One rule as the SDK receives it, and the detection record a check fills in from it. Checks
 * stamp the session, time, detected flag and result before the record is stored.
 */
class ThreatRecord {
    var ruleid: Int = 0
    var classname: String? = null
    var methodname: String? = null
    var msg: String? = null
    var title: String? = null
    var callbackFlag: Int = 0
    var ruleaction: String? = null
    var defaultValue: String? = null
    var shortdescription: String? = null
    var recommendation: String? = null
    var redirecturl: String? = null
    var addparams: String? = null
    var addparmsList: List<AddParam>? = null
    var adaptiveFlag: String? = null
    var adaptiveConfig: AdaptiveRule? = null
    var forceCloseTime: Int = 0
    var clearDataFlag: Boolean = false
    var mobileSessionID: String? = null
    var threatDetectedFlag: String? = null
    var threatDateAndTime: String? = null
    var result: String? = null
}
