package ai.syrovio.app.security.shouldnotobfuscated.database_v2

import androidx.room.Database

/** The rule configuration received by the SDK. */
@Database(entities = [RuleEntity::class], version = 1, exportSchema = false)
abstract class RuleConfigDB_v2 : RuleEntityDB() {
    abstract fun ruleDAO_v2(): RuleConfigDaoV2
}
