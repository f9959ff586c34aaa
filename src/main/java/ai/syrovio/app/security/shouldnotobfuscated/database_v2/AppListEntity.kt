/*
 * Maps one app-list row for Room: the package name is the primary key and every other property is
 * an optional text column.
 */
package ai.syrovio.app.security.shouldnotobfuscated.database_v2

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/** A stored app-list entry, keyed by its package name. */
@Entity(tableName = "AppListEntity_v2")
class AppListEntity {
    /**
     * Stored column names differ from property names; the SQL and cursor lookups in
     * AppListDaoV2Impl use the column names.
     */
    @ColumnInfo(name = "D4F4EA474317E3") var appName: String? = null
    @PrimaryKey @ColumnInfo(name = "C5E5F962431DE3769343E1") var appPackage: String = ""
    @ColumnInfo(name = "C3E1E87A4B15E87B9D4AE1") var appVersion: String? = null
    @ColumnInfo(name = "D8C0AF") var appHashMD5: String? = null
    @ColumnInfo(name = "C6CCDB38") var appHashSHA1: String? = null
    @ColumnInfo(name = "C6CCDB3B174C") var appHashSHA256: String? = null
}
