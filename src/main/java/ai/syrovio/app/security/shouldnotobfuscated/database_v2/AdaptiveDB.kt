package ai.syrovio.app.security.shouldnotobfuscated.database_v2

import androidx.room.Database
import androidx.room.RoomDatabase

/** The adaptive alert configurations of the rules. */
@Database(entities = [AdaptiveEntity::class], version = 1, exportSchema = false)
abstract class AdaptiveDB : RoomDatabase() {
    abstract fun AdaptiveDAO(): AdaptiveDao
}
