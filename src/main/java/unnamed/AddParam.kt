package unnamed

/** An additional parameter of a rule, such as a whitelisted installer or address. */
class AddParam {
    var ruleId: Int? = null
    var paramid: Int? = null
    var addpar1: String? = null
    var addpar2: String? = null
    var addpar3: String? = null
}
