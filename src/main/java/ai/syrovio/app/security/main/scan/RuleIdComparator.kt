/*
 * Orders RuleEntity items by ruleid with compareValues, which puts nulls first; any other type
 * fails the cast.
 */
package ai.syrovio.app.security.main.scan

import ai.syrovio.app.security.shouldnotobfuscated.database_v2.RuleEntity
import java.util.Comparator
import kotlin.comparisons.compareValues

class RuleIdComparator<T> : Comparator<T> {
    override fun compare(first: T?, second: T?): Int {
        return compareValues((first as RuleEntity).ruleid, (second as RuleEntity).ruleid)
    }
}
