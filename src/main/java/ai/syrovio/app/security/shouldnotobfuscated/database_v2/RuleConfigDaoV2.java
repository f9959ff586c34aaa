/*
 * Declares the Room operations on the RuleEntity table: read every stored rule, and save one,
 * replacing any stored rule with the same ruleid.
 */
package ai.syrovio.app.security.shouldnotobfuscated.database_v2;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface RuleConfigDaoV2 {
    @Query("SELECT * FROM RuleEntity")
    List<RuleEntity> getAllRuleConfig();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void saveAndUpdateDataInRuleConfigDB(RuleEntity ruleEntity);
}
