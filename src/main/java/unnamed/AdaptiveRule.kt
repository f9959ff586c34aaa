package unnamed

/** The adaptive (conditional) alert configuration of a rule. */
class AdaptiveRule {
    var conditionaltitle: String? = null
    var yesmessage: String? = null
    var nomessage: String? = null
    var timeperiod: Int? = null
    var conditionalmsg: String? = null
    var ruleId: Int? = null
}
