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

import unnamed.bd;
import unnamed.cd;
import unnamed.mc;
import unnamed.nc;
import unnamed.qc;
import unnamed.uc;

/**
 * Room database implementation with the single table AppListEntity_v2. The table name and columns
 * are repeated in the schema check and the tracker and must change together.
 */
final public class AppListDB_v2_Impl extends AppListDB_v2 {
    /**
     * Volatile so that the double-checked locking in AppListDAO_v2() publishes a completely
     * constructed DAO.
     */
    private volatile AppListDaoV2 _appListDAOV2;

    @Override
    protected cd createOpenHelper(DatabaseConfiguration config) {
        // Schema version 1. The last two arguments are the identity hash and the legacy hash
        // checked on open.
        final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(bd _db) {
                // The first column is nullable. The primary key is the second column,
                // C5E5F962431DE3769343E1, which is the only NOT NULL column.
                _db.f("CREATE TABLE IF NOT EXISTS `AppListEntity_v2` (`D4F4EA474317E3` TEXT, `C5E5F962431DE3769343E1` TEXT NOT NULL, `C3E1E87A4B15E87B9D4AE1` TEXT, `D8C0AF` TEXT, `C6CCDB38` TEXT, `C6CCDB3B174C` TEXT, PRIMARY KEY(`C5E5F962431DE3769343E1`))");
                _db.f("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // One fixed row replaced in place. Its hash must equal the identity hash passed to
                // RoomOpenHelper.
                _db.f("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '8a4e4e61388553fe373ff9b6b5a42b8c')");
            }

            @Override
            public void dropAllTables(bd _db) {
                _db.f("DROP TABLE IF EXISTS `AppListEntity_v2`");
                // Callbacks learn of the destructive migration only after the drop.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            protected void onCreate(bd _db) {
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(bd _db) {
                // This must be set before the tracker and the onOpen callbacks run.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPreMigrate(bd _db) {
                qc.a(_db);
            }

            @Override
            public void onPostMigrate(bd _db) {
            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(bd _db) {
                // The expected schema mirrors the CREATE TABLE statement. Only
                // C5E5F962431DE3769343E1 has true for the third argument and 1 for the fourth,
                // matching its NOT NULL and primary key.
                final HashMap<String, uc.a> _columnsAppListEntity_v2 = new HashMap<String, uc.a>(6);
                _columnsAppListEntity_v2.put("D4F4EA474317E3", new uc.a("D4F4EA474317E3", "TEXT", false, 0, null, 1));
                _columnsAppListEntity_v2.put("C5E5F962431DE3769343E1", new uc.a("C5E5F962431DE3769343E1", "TEXT", true, 1, null, 1));
                _columnsAppListEntity_v2.put("C3E1E87A4B15E87B9D4AE1", new uc.a("C3E1E87A4B15E87B9D4AE1", "TEXT", false, 0, null, 1));
                _columnsAppListEntity_v2.put("D8C0AF", new uc.a("D8C0AF", "TEXT", false, 0, null, 1));
                _columnsAppListEntity_v2.put("C6CCDB38", new uc.a("C6CCDB38", "TEXT", false, 0, null, 1));
                _columnsAppListEntity_v2.put("C6CCDB3B174C", new uc.a("C6CCDB3B174C", "TEXT", false, 0, null, 1));
                final HashSet<uc.b> _foreignKeysAppListEntity_v2 = new HashSet<uc.b>(0);
                final HashSet<uc.d> _indicesAppListEntity_v2 = new HashSet<uc.d>(0);
                final uc _infoAppListEntity_v2 = new uc("AppListEntity_v2", _columnsAppListEntity_v2, _foreignKeysAppListEntity_v2, _indicesAppListEntity_v2);
                final uc _existingAppListEntity_v2 = uc.a(_db, "AppListEntity_v2");
                // Any column difference from the database on disk makes the open fail with
                // expected and found schemas.
                if (!_infoAppListEntity_v2.equals(_existingAppListEntity_v2)) {
                    return new RoomOpenHelper.ValidationResult(false, "AppListEntity_v2(ai.syrovio.app.security.shouldnotobfuscated.database_v2.AppListEntity_v2).\n"
                            + " Expected:\n" + _infoAppListEntity_v2 + "\n" + " Found:\n" + _existingAppListEntity_v2);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "8a4e4e61388553fe373ff9b6b5a42b8c", "65fed72664af6baedc1d299d99f74d70");
        final cd.b _sqliteConfig = cd.b.a(config.context).c(config.name).b(_openCallback).a();
        final cd _helper = config.sqliteOpenHelperFactory.a(_sqliteConfig);
        return _helper;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Empty maps, because no shadow tables or views exist.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // This name must equal the CREATE TABLE name for changes to be tracked.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "AppListEntity_v2");
    }

    @Override
    public void clearAllTables() {
        // Refused on the main thread, as the cleanup can block.
        super.assertNotMainThread();
        final bd _db = super.getOpenHelper().C();
        try {
            // A failed DELETE leaves the transaction unmarked, so endTransaction discards it.
            super.beginTransaction();
            _db.f("DELETE FROM `AppListEntity_v2`");
            super.setTransactionSuccessful();
        } finally {
            // Ending the transaction first is required, since SQLite rejects VACUUM inside a
            // transaction.
            super.endTransaction();
            _db.E("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM runs only if O() returns false.
            if (!_db.O()) {
                _db.f("VACUUM");
            }
        }
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        _typeConvertersMap.put(AppListDaoV2.class, AppListDaoV2Impl.getRequiredConverters());
        return _typeConvertersMap;
    }

    @Override
    public Set<Class<? extends mc>> getRequiredAutoMigrationSpecs() {
        final HashSet<Class<? extends mc>> _autoMigrationSpecsSet = new HashSet<Class<? extends mc>>();
        return _autoMigrationSpecsSet;
    }

    @Override
    public List<nc> getAutoMigrations(
            final Map<Class<? extends mc>, mc> autoMigrationSpecsMap) {
        // There are no auto-migrations at version 1.
        final List<nc> _autoMigrations = Arrays.asList(new nc[0]);
        return _autoMigrations;
    }

    @Override
    public AppListDaoV2 AppListDAO_v2() {
        // The first check avoids locking once the DAO exists, and the second, under the lock,
        // stops a duplicate instance.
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
