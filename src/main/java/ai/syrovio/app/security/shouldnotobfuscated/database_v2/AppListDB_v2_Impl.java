/*
 * Sets up a version-1 Room database with one table, AppListEntity_v2, and exposes its DAO.
 * createOpenHelper builds a delegate that creates the table and identity row on first open,
 * compares the live table with the expected definition, and on each open sets the database
 * reference and invalidation tracker before running user callbacks. Writes to the table are
 * reported to observers through the tracker built in createInvalidationTracker. clearAllTables
 * empties the table and compacts the file, and AppListDAO_v2 returns one shared DAO created on
 * first use.
 */
package ai.syrovio.app.security.shouldnotobfuscated.database_v2;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;

final public class AppListDB_v2_Impl extends AppListDB_v2 {
    /**
     * Cached DAO, published through a volatile field so readers outside the lock see a complete
     * object.
     */
    private volatile AppListDaoV2 _appListDAOV2;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // Version 1; the following two strings are the identity and legacy hashes checked against
        // the stored row on open.
        final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // The first column accepts null; only the second is NOT NULL and it forms the
                // primary key, while the remaining four are nullable TEXT.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `AppListEntity_v2` (`D4F4EA474317E3` TEXT, `C5E5F962431DE3769343E1` TEXT NOT NULL, `C3E1E87A4B15E87B9D4AE1` TEXT, `D8C0AF` TEXT, `C6CCDB38` TEXT, `C6CCDB3B174C` TEXT, PRIMARY KEY(`C5E5F962431DE3769343E1`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Stored identity hash for row 42; it must match the constructor's identity string
                // or a newly created file fails its next open.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '8a4e4e61388553fe373ff9b6b5a42b8c')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Runs for destructive migration: dropping the table discards every row before
                // createAllTables rebuilds it.
                _db.execSQL("DROP TABLE IF EXISTS `AppListEntity_v2`");
                // Callbacks are optional, so mCallbacks is null-checked before every loop.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase _db) {
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // Setting mDatabase and initialising the tracker first means user onOpen callbacks
                // can query and have their writes observed.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                // Strips Room's FTS sync triggers before any migration; this schema has no FTS
                // table.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Expected definition; each column gives name, type, not-null, key position,
                // default and origin.
                final HashMap<String, TableInfo.Column> _columnsAppListEntity_v2 = new HashMap<String, TableInfo.Column>(6);
                _columnsAppListEntity_v2.put("D4F4EA474317E3", new TableInfo.Column("D4F4EA474317E3", "TEXT", false, 0, null, 1));
                // Key position 1 makes this the sole primary-key column; every other column uses
                // 0.
                _columnsAppListEntity_v2.put("C5E5F962431DE3769343E1", new TableInfo.Column("C5E5F962431DE3769343E1", "TEXT", true, 1, null, 1));
                _columnsAppListEntity_v2.put("C3E1E87A4B15E87B9D4AE1", new TableInfo.Column("C3E1E87A4B15E87B9D4AE1", "TEXT", false, 0, null, 1));
                _columnsAppListEntity_v2.put("D8C0AF", new TableInfo.Column("D8C0AF", "TEXT", false, 0, null, 1));
                _columnsAppListEntity_v2.put("C6CCDB38", new TableInfo.Column("C6CCDB38", "TEXT", false, 0, null, 1));
                _columnsAppListEntity_v2.put("C6CCDB3B174C", new TableInfo.Column("C6CCDB3B174C", "TEXT", false, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysAppListEntity_v2 = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesAppListEntity_v2 = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoAppListEntity_v2 = new TableInfo("AppListEntity_v2", _columnsAppListEntity_v2, _foreignKeysAppListEntity_v2, _indicesAppListEntity_v2);
                // Queries the live table's columns, foreign keys and indices for a full
                // comparison.
                final TableInfo _existingAppListEntity_v2 = TableInfo.read(_db, "AppListEntity_v2");
                // Example: a file whose first column was declared NOT NULL reads back with
                // not-null true, differs from the expected false, and returns this invalid result.
                if (!_infoAppListEntity_v2.equals(_existingAppListEntity_v2)) {
                    return new RoomOpenHelper.ValidationResult(false, "AppListEntity_v2(ai.syrovio.app.security.shouldnotobfuscated.database_v2.AppListEntity_v2).\n"
                            + " Expected:\n" + _infoAppListEntity_v2 + "\n" + " Found:\n" + _existingAppListEntity_v2);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "8a4e4e61388553fe373ff9b6b5a42b8c", "65fed72664af6baedc1d299d99f74d70");
        // Binds the configured name and factory to the RoomOpenHelper above, which handles create,
        // upgrade and open events.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
        final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Empty because no shadow tables or views exist; only the one real table is tracked.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "AppListEntity_v2");
    }

    @Override
    public void clearAllTables() {
        // Rejects calls from the main thread, because deleting and compacting block.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // An exception in the DELETE skips setTransactionSuccessful, so endTransaction undoes
            // the partial delete.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `AppListEntity_v2`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // FULL checkpoint writes the log back into the database file before compaction; the
            // cursor is closed straight away.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM runs only if inTransaction() returns false.
            if (!_db.inTransaction()) {
                // If an outer transaction from the caller remains open, SQLite would reject
                // VACUUM, so it is skipped.
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        // Lists the converter classes the DAO implementation requires so Room can confirm they
        // were provided.
        _typeConvertersMap.put(AppListDaoV2.class, AppListDaoV2Impl.getRequiredConverters());
        return _typeConvertersMap;
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        // No automatic migration needs a spec.
        final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
        return _autoMigrationSpecsSet;
    }

    @Override
    public List<Migration> getAutoMigrations(
            final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
        // Empty fixed-size list; no automatic migrations are applied.
        final List<Migration> _autoMigrations = Arrays.asList(new Migration[0]);
        return _autoMigrations;
    }

    @Override
    public AppListDaoV2 AppListDAO_v2() {
        // The unlocked read returns the cached DAO; the check repeated under the lock ensures only
        // one instance is ever built.
        if (_appListDAOV2 != null) {
            return _appListDAOV2;
        } else {
            synchronized (this) {
                if (_appListDAOV2 == null) {
                    _appListDAOV2 = new AppListDaoV2Impl(this);
                }
                return _appListDAOV2;
            }
        }
    }
}
