/*
 * Room access to the AddParamsEntity_v2 table: read every stored parameter row, or save one,
 * replacing any row it conflicts with.
 */
package ai.syrovio.app.security.shouldnotobfuscated.database_v2;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface AddParamsDaoV2 {
    @Query("SELECT * FROM AddParamsEntity_v2")
    List<AddParamsEntity> getAllParams();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void saveParamsInDB(AddParamsEntity paramsEntity);
}
