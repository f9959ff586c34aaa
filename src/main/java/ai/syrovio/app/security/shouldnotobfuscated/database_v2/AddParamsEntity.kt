package ai.syrovio.app.security.shouldnotobfuscated.database_v2

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/** A stored additional parameter of a rule, keyed by its param id; values are kept encrypted. */
@Entity(tableName = "AddParamsEntity_v2")
class AddParamsEntity {
    @ColumnInfo(name = "C7F1F66C4B1E") var ruleid: String = ""
    @PrimaryKey @ColumnInfo(name = "C5E5E8684F13E2") var paramid: String = ""
    @ColumnInfo(name = "D4E0FE794308B7") var addpar1: String? = null
    @ColumnInfo(name = "D4E0FE794308B4") var addpar2: String? = null
    @ColumnInfo(name = "D4E0FE794308B5") var addpar3: String? = null
}
