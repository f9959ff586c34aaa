/*
 * Implements the app-list DAO on top of a given RoomDatabase. The constructor builds one insertion
 * adapter whose statement and bind order are fixed. saveAppInDB runs that adapter inside a
 * transaction. getAllAppList runs a pooled SELECT, resolves each column index by its stored column
 * name, and copies each row into a new AppListEntity. The column names in the SQL and in the
 * cursor lookups must match the @ColumnInfo names on AppListEntity, or saves fail and reads throw.
 */
package ai.syrovio.app.security.shouldnotobfuscated.database_v2;

import android.database.Cursor;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * AppListDaoV2 in the form Room generates it: saves go through an INSERT OR REPLACE adapter
 * inside a transaction, and the read maps every column of AppListEntity_v2 by name.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppListDaoV2Impl implements AppListDaoV2 {
    private final RoomDatabase __db;

    // Reused for every save; it holds the compiled INSERT from createQuery and binds each entity
    // into it.
    private final EntityInsertionAdapter<AppListEntity> __insertionAdapterOfAppListEntity;

    public AppListDaoV2Impl(final RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfAppListEntity = new EntityInsertionAdapter<AppListEntity>(__db) {
            @Override
            protected String createQuery() {
                // Placeholder order is the bind order: 1 name, 2 package, 3 version, and 4 to 6
                // the three hashes.
                return "INSERT OR REPLACE INTO `AppListEntity_v2` (`D4F4EA474317E3`,`C5E5F962431DE3769343E1`,`C3E1E87A4B15E87B9D4AE1`,`D8C0AF`,`C6CCDB38`,`C6CCDB3B174C`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            protected void bind(final SupportSQLiteStatement statement, final AppListEntity entity) {
                if (entity.getAppName() == null) { statement.bindNull(1); } else { statement.bindString(1, entity.getAppName()); }
                // appPackage is a non-null property and the primary key, so it is bound without a
                // null check; every other column binds NULL when its property is null.
                statement.bindString(2, entity.getAppPackage());
                if (entity.getAppVersion() == null) { statement.bindNull(3); } else { statement.bindString(3, entity.getAppVersion()); }
                if (entity.getAppHashMD5() == null) { statement.bindNull(4); } else { statement.bindString(4, entity.getAppHashMD5()); }
                if (entity.getAppHashSHA1() == null) { statement.bindNull(5); } else { statement.bindString(5, entity.getAppHashSHA1()); }
                if (entity.getAppHashSHA256() == null) { statement.bindNull(6); } else { statement.bindString(6, entity.getAppHashSHA256()); }
            }
        };
    }

    @Override
    public void saveAppInDB(final AppListEntity appListEntity) {
        // Room's guard for a blocking call made from a coroutine context that inherited a
        // suspending transaction this thread is not part of; it throws IllegalStateException in
        // that case.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // REPLACE removes any row with the same package before inserting, so every column is
            // overwritten: saving package P with appVersion null over a stored version leaves
            // NULL, not the old value.
            __insertionAdapterOfAppListEntity.insert(appListEntity);
            __db.setTransactionSuccessful();
        } finally {
            // If insert threw, setTransactionSuccessful never ran, so this rolls the insert back.
            __db.endTransaction();
        }
    }

    @Override
    public List<AppListEntity> getAllAppList() {
        final String _sql = "SELECT * FROM AppListEntity_v2";
        // Pooled statement with zero bind arguments; it goes back to the pool in the finally
        // block.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        // false means the cursor is not copied into memory first; null means there is no
        // cancellation signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Indices are looked up by column name, so a missing column throws
            // IllegalArgumentException instead of filling the wrong field.
            final int _cursorIndexOfAppName = CursorUtil.getColumnIndexOrThrow(_cursor, "D4F4EA474317E3");
            final int _cursorIndexOfAppPackage = CursorUtil.getColumnIndexOrThrow(_cursor, "C5E5F962431DE3769343E1");
            final int _cursorIndexOfAppVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "C3E1E87A4B15E87B9D4AE1");
            final int _cursorIndexOfAppHashMD5 = CursorUtil.getColumnIndexOrThrow(_cursor, "D8C0AF");
            final int _cursorIndexOfAppHashSHA1 = CursorUtil.getColumnIndexOrThrow(_cursor, "C6CCDB38");
            final int _cursorIndexOfAppHashSHA256 = CursorUtil.getColumnIndexOrThrow(_cursor, "C6CCDB3B174C");
            // An empty table gives an empty list, never null; with no ORDER BY, callers must not
            // rely on row order.
            final List<AppListEntity> _result = new ArrayList<AppListEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final AppListEntity _item = new AppListEntity();
                // Nullable columns are checked with isNull before getString; appPackage, the
                // non-null key, is read directly.
                _item.setAppName(_cursor.isNull(_cursorIndexOfAppName) ? null : _cursor.getString(_cursorIndexOfAppName));
                _item.setAppPackage(_cursor.getString(_cursorIndexOfAppPackage));
                _item.setAppVersion(_cursor.isNull(_cursorIndexOfAppVersion) ? null : _cursor.getString(_cursorIndexOfAppVersion));
                _item.setAppHashMD5(_cursor.isNull(_cursorIndexOfAppHashMD5) ? null : _cursor.getString(_cursorIndexOfAppHashMD5));
                _item.setAppHashSHA1(_cursor.isNull(_cursorIndexOfAppHashSHA1) ? null : _cursor.getString(_cursorIndexOfAppHashSHA1));
                _item.setAppHashSHA256(_cursor.isNull(_cursorIndexOfAppHashSHA256) ? null : _cursor.getString(_cursorIndexOfAppHashSHA256));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Empty because every column is a String, so no type converter is needed.
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
