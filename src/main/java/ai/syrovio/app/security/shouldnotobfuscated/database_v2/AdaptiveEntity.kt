/*
 * Room entity for the table AdaptiveDB holds: one row per rule id, with five nullable text fields
 * that start as null.
 */
package ai.syrovio.app.security.shouldnotobfuscated.database_v2

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/** A stored adaptive alert configuration; every value is kept encrypted with the session id. */
@Entity(tableName = "AdaptiveEntity")
class AdaptiveEntity {
    /**
     * The primary key, defaulting to an empty string; a save replaces any row with the same id.
     */
    @PrimaryKey @ColumnInfo(name = "E7F1F66C6B1E") var ruleId: String = ""
    @ColumnInfo(name = "F6EBF46D4B0EEF579C4FE8CDB9CA1DED") var conditionalTitle: String? = null
    @ColumnInfo(name = "ECE1E9444709F559954B") var yesMessage: String? = null
    @ColumnInfo(name = "FBEBD76C5109E75F97") var noMessage: String? = null
    @ColumnInfo(name = "E1EDF76C721FF4519D4A") var timePeriod: String? = null
    @ColumnInfo(name = "F6EBF46D4B0EEF579C4FE8D4B5CD02E9F802") var conditionalMessage: String? = null
}
