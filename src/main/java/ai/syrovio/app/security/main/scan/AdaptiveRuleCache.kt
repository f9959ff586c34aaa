package ai.syrovio.app.security.main.scan

import unnamed.AdaptiveRule
import unnamed.ThreatRecord

/** Adaptive rules by rule id, and the rules of lifecycle categories 0 to 3. */
object AdaptiveRuleCache {
    val rules: HashMap<Int, AdaptiveRule> = HashMap()
    private val categories = List(4) { mutableListOf<ThreatRecord>() }

    /** "DONE" once LifecycleCategoryFilterJob has sorted every rule. */
    @Volatile
    var status: String = ""
        private set

    fun category0() = categories[0]

    fun category1() = categories[1]

    fun category2() = categories[2]

    fun category3() = categories[3]

    fun setStatus(value: String) {
        status = value
    }
}
