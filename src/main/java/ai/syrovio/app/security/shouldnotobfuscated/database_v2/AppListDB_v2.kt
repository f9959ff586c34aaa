package ai.syrovio.app.security.shouldnotobfuscated.database_v2

import androidx.room.Database
import androidx.room.RoomDatabase

/** The stored app list: packages, versions and hashes. */
@Database(entities = [AppListEntity::class], version = 1, exportSchema = false)
abstract class AppListDB_v2 : RoomDatabase() {
    abstract fun AppListDAO_v2(): AppListDaoV2
}
