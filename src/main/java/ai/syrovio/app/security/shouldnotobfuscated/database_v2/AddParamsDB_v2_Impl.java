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
 * Room database implementation with the single table AddParamsEntity_v2. Any schema change has to
 * be made in the CREATE TABLE statement, onValidateSchema and the tracker together.
 */
final public class AddParamsDB_v2_Impl extends AddParamsDB_v2 {
    /**
     * Volatile so that the double-checked locking in AddParamsDAO_v2() hands other threads a fully
     * built DAO.
     */
    private volatile ai.syrovio.app.security.shouldnotobfuscated.database_v2.AddParamsDaoV2 _addParamsDAOV2;

    @Override
    protected cd createOpenHelper(DatabaseConfiguration config) {
        // Schema version 1. The trailing strings are the identity hash and the legacy hash that
        // RoomOpenHelper checks against the stored row.
        final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(bd _db) {
                // Two columns are NOT NULL, but only C5E5E8684F13E2 is the primary key, so rows
                // are unique on that column alone.
                _db.f("CREATE TABLE IF NOT EXISTS `AddParamsEntity_v2` (`C7F1F66C4B1E` TEXT NOT NULL, `C5E5E8684F13E2` TEXT NOT NULL, `D4E0FE794308B7` TEXT, `D4E0FE794308B4` TEXT, `D4E0FE794308B5` TEXT, PRIMARY KEY(`C5E5E8684F13E2`))");
                _db.f("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Id 42 with INSERT OR REPLACE keeps a single row. The hash must match the first
                // hash given to RoomOpenHelper.
                _db.f("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '4ca43058cfc4f08b349653c18bd39fcf')");
            }

            @Override
            public void dropAllTables(bd _db) {
                _db.f("DROP TABLE IF EXISTS `AddParamsEntity_v2`");
                // Listeners are told of the destructive migration after the drop has run.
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
                // This is assigned before the tracker and callbacks, which may use the database.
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
                // These entries must mirror the CREATE TABLE statement. The third argument is true
                // for both NOT NULL columns, and the fourth is 1 only for the primary key column,
                // so C7F1F66C4B1E has 0.
                final HashMap<String, uc.a> _columnsAddParamsEntity_v2 = new HashMap<String, uc.a>(5);
                _columnsAddParamsEntity_v2.put("C7F1F66C4B1E", new uc.a("C7F1F66C4B1E", "TEXT", true, 0, null, 1));
                _columnsAddParamsEntity_v2.put("C5E5E8684F13E2", new uc.a("C5E5E8684F13E2", "TEXT", true, 1, null, 1));
                _columnsAddParamsEntity_v2.put("D4E0FE794308B7", new uc.a("D4E0FE794308B7", "TEXT", false, 0, null, 1));
                _columnsAddParamsEntity_v2.put("D4E0FE794308B4", new uc.a("D4E0FE794308B4", "TEXT", false, 0, null, 1));
                _columnsAddParamsEntity_v2.put("D4E0FE794308B5", new uc.a("D4E0FE794308B5", "TEXT", false, 0, null, 1));
                final HashSet<uc.b> _foreignKeysAddParamsEntity_v2 = new HashSet<uc.b>(0);
                final HashSet<uc.d> _indicesAddParamsEntity_v2 = new HashSet<uc.d>(0);
                final uc _infoAddParamsEntity_v2 = new uc("AddParamsEntity_v2", _columnsAddParamsEntity_v2, _foreignKeysAddParamsEntity_v2, _indicesAddParamsEntity_v2);
                final uc _existingAddParamsEntity_v2 = uc.a(_db, "AddParamsEntity_v2");
                // A mismatch with the schema found on disk fails the open and reports both
                // versions.
                if (!_infoAddParamsEntity_v2.equals(_existingAddParamsEntity_v2)) {
                    return new RoomOpenHelper.ValidationResult(false, "AddParamsEntity_v2(ai.syrovio.app.security.shouldnotobfuscated.database_v2.AddParamsEntity_v2).\n"
                            + " Expected:\n" + _infoAddParamsEntity_v2 + "\n" + " Found:\n" + _existingAddParamsEntity_v2);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "4ca43058cfc4f08b349653c18bd39fcf", "43d83e4d9ecc96b6ee6341217d2b32a2");
        final cd.b _sqliteConfig = cd.b.a(config.context).c(config.name).b(_openCallback).a();
        final cd _helper = config.sqliteOpenHelperFactory.a(_sqliteConfig);
        return _helper;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // There are no shadow tables or views to map.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // The name must match the CREATE TABLE name, or writes will not notify observers.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "AddParamsEntity_v2");
    }

    @Override
    public void clearAllTables() {
        // This is refused on the main thread because the cleanup includes a checkpoint and a
        // VACUUM.
        super.assertNotMainThread();
        final bd _db = super.getOpenHelper().C();
        try {
            // If the DELETE fails, the transaction ends unmarked in finally and the rows survive.
            super.beginTransaction();
            _db.f("DELETE FROM `AddParamsEntity_v2`");
            super.setTransactionSuccessful();
        } finally {
            // The transaction is ended first, because SQLite will not VACUUM inside a transaction.
            super.endTransaction();
            _db.E("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM is skipped whenever O() returns true.
            if (!_db.O()) {
                _db.f("VACUUM");
            }
        }
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        _typeConvertersMap.put(ai.syrovio.app.security.shouldnotobfuscated.database_v2.AddParamsDaoV2.class, ai.syrovio.app.security.shouldnotobfuscated.database_v2.AddParamsDaoV2Impl.getRequiredConverters());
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
        // No auto-migrations exist for this version-1 schema.
        final List<nc> _autoMigrations = Arrays.asList(new nc[0]);
        return _autoMigrations;
    }

    @Override
    public ai.syrovio.app.security.shouldnotobfuscated.database_v2.AddParamsDaoV2 AddParamsDAO_v2() {
        // The lock is taken only on first use, and the re-check inside it ensures only one
        // AddParamsDaoV2Impl is ever stored.
        if (_addParamsDAOV2 != null) {
            return _addParamsDAOV2;
        } else {
            synchronized (this) {
                if (_addParamsDAOV2 == null) {
                    _addParamsDAOV2 = new ai.syrovio.app.security.shouldnotobfuscated.database_v2.AddParamsDaoV2Impl(this);
                }
                return _addParamsDAOV2;
            }
        }
    }
}
