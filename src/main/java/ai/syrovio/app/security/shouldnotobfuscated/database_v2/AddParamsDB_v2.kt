/*
 * Room database with one table, AddParamsEntity, at schema version 1, reached through
 * AddParamsDAO_v2.
 */
package ai.syrovio.app.security.shouldnotobfuscated.database_v2

import androidx.room.Database
import androidx.room.RoomDatabase

/** The additional parameters of the rules. */
@Database(entities = [AddParamsEntity::class], version = 1, exportSchema = false)
abstract class AddParamsDB_v2 : RoomDatabase() {
    abstract fun AddParamsDAO_v2(): AddParamsDaoV2
}
