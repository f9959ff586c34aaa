/*
 * Room access to the adaptive alert table: read every stored configuration, or save one, replacing
 * any row with the same rule id.
 */
package ai.syrovio.app.security.shouldnotobfuscated.database_v2;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface AdaptiveDao {
    @Query("SELECT * FROM AdaptiveEntity")
    List<AdaptiveEntity> getAllAdaptiveData();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void saveAdaptiveObjInDB(AdaptiveEntity adaptiveEntity);
}
