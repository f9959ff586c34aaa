/*
 * Maps one row of the RuleEntity table; with no @ColumnInfo, each column is named after its
 * property, as the SQL in RuleEntityDB and RuleEntityDaoImpl expects.
 */
package ai.syrovio.app.security.shouldnotobfuscated.database_v2

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A stored rule (RuleConfigDB_v2) or detected threat (VulnerabilityFoundDB_v2), kept encrypted. */
@Entity
class RuleEntity {
    /**
     * The only non-null field; every other one may be stored as NULL.
     */
    @PrimaryKey var ruleid: String = ""
    var classname: String? = null
    var methodname: String? = null
    var msg: String? = null
    var title: String? = null
    var callbackFlag: String? = null
    var result: String? = null
    var ruleaction: String? = null
    var mobileSessionID: String? = null
    var threatDetectedFlag: String? = null
    var threatDateAndTime: String? = null
    var defaultValue: String? = null
    var shortdescription: String? = null
    var recommendation: String? = null
    var redirecturl: String? = null
}
