/*
 * Declares the Room operations on the app-list table: read every stored row, and save one entry,
 * replacing any stored row with the same package.
 */
package ai.syrovio.app.security.shouldnotobfuscated.database_v2;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface AppListDaoV2 {
    @Query("SELECT * FROM AppListEntity_v2")
    List<AppListEntity> getAllAppList();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void saveAppInDB(AppListEntity appListEntity);
}
