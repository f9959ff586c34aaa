/*
 * Describes a version-1 Room database with one table, AddParamsEntity_v2, and supplies its single
 * DAO. createOpenHelper wraps a delegate that creates the table and stores an identity hash on
 * first open, validates the live table against the expected columns, and sets the shared database
 * reference and invalidation tracker on each open before user callbacks run. The tracker watches
 * only that table, so writes through the DAO notify its observers. clearAllTables deletes all rows
 * in a transaction and then compacts the file, and AddParamsDAO_v2 creates the DAO once under a
 * lock.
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

final public class AddParamsDB_v2_Impl extends AddParamsDB_v2 {
    /**
     * Lazily set DAO; volatile makes the unlocked read in AddParamsDAO_v2 see a fully built
     * instance.
     */
    private volatile ai.syrovio.app.security.shouldnotobfuscated.database_v2.AddParamsDaoV2 _addParamsDAOV2;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // Schema version 1; the two strings after the delegate are the identity and legacy hashes,
        // checked against room_master_table each time the file opens.
        final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // The key is the second column, not the first; both are NOT NULL, so the first is
                // required even though it is not part of the key, while the last three accept
                // null.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `AddParamsEntity_v2` (`C7F1F66C4B1E` TEXT NOT NULL, `C5E5E8684F13E2` TEXT NOT NULL, `D4E0FE794308B7` TEXT, `D4E0FE794308B4` TEXT, `D4E0FE794308B5` TEXT, PRIMARY KEY(`C5E5E8684F13E2`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // This stored hash must equal the first string given to RoomOpenHelper, or a newly
                // created file is rejected on its next open.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '4ca43058cfc4f08b349653c18bd39fcf')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Destructive migration drops the table and informs callbacks; createAllTables
                // then recreates it with no rows.
                _db.execSQL("DROP TABLE IF EXISTS `AddParamsEntity_v2`");
                // mCallbacks can be null, so each callback loop checks it first.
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
                // Assigning mDatabase and starting the tracker before the callbacks lets a
                // callback run queries and have its writes tracked.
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
                // Clears Room's FTS sync triggers before migrating; no FTS table exists in this
                // schema.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Expected columns: name, type, not-null, primary-key position (0 outside the
                // key), default and origin.
                final HashMap<String, TableInfo.Column> _columnsAddParamsEntity_v2 = new HashMap<String, TableInfo.Column>(5);
                // Example: not-null is true but key position is 0, so a file where this column
                // allowed null, or was part of the key, fails the comparison below.
                _columnsAddParamsEntity_v2.put("C7F1F66C4B1E", new TableInfo.Column("C7F1F66C4B1E", "TEXT", true, 0, null, 1));
                _columnsAddParamsEntity_v2.put("C5E5E8684F13E2", new TableInfo.Column("C5E5E8684F13E2", "TEXT", true, 1, null, 1));
                _columnsAddParamsEntity_v2.put("D4E0FE794308B7", new TableInfo.Column("D4E0FE794308B7", "TEXT", false, 0, null, 1));
                _columnsAddParamsEntity_v2.put("D4E0FE794308B4", new TableInfo.Column("D4E0FE794308B4", "TEXT", false, 0, null, 1));
                _columnsAddParamsEntity_v2.put("D4E0FE794308B5", new TableInfo.Column("D4E0FE794308B5", "TEXT", false, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysAddParamsEntity_v2 = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesAddParamsEntity_v2 = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoAddParamsEntity_v2 = new TableInfo("AddParamsEntity_v2", _columnsAddParamsEntity_v2, _foreignKeysAddParamsEntity_v2, _indicesAddParamsEntity_v2);
                // Reads columns, foreign keys and indices from the live file; all three must equal
                // the expected sets.
                final TableInfo _existingAddParamsEntity_v2 = TableInfo.read(_db, "AddParamsEntity_v2");
                // On a mismatch the result carries both descriptions, so the failure shows exactly
                // which column or index differs.
                if (!_infoAddParamsEntity_v2.equals(_existingAddParamsEntity_v2)) {
                    return new RoomOpenHelper.ValidationResult(false, "AddParamsEntity_v2(ai.syrovio.app.security.shouldnotobfuscated.database_v2.AddParamsEntity_v2).\n"
                            + " Expected:\n" + _infoAddParamsEntity_v2 + "\n" + " Found:\n" + _existingAddParamsEntity_v2);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "4ca43058cfc4f08b349653c18bd39fcf", "43d83e4d9ecc96b6ee6341217d2b32a2");
        // Links the configured file name and factory to the RoomOpenHelper above, which receives
        // the create, upgrade and open events.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
        final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // No shadow tables and no views, so the only tracked name is the real table.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "AddParamsEntity_v2");
    }

    @Override
    public void clearAllTables() {
        // Throws when run on the main thread, since the whole sequence blocks on disk.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // The delete sits in a transaction so that an exception leaves the table as it was:
            // endTransaction without setTransactionSuccessful rolls back.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `AddParamsEntity_v2`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Checkpointing first copies write-ahead-log contents into the database file so VACUUM
            // can shrink it; the result cursor is discarded at once.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM is skipped whenever inTransaction() returns true.
            if (!_db.inTransaction()) {
                // A caller's outer transaction is still open here after the nested end, and SQLite
                // rejects VACUUM within any transaction.
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // Records which converter classes the DAO implementation requires, letting Room verify
        // that they were registered.
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        _typeConvertersMap.put(ai.syrovio.app.security.shouldnotobfuscated.database_v2.AddParamsDaoV2.class, ai.syrovio.app.security.shouldnotobfuscated.database_v2.AddParamsDaoV2Impl.getRequiredConverters());
        return _typeConvertersMap;
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        // No automatic migration requires a spec, so the set stays empty.
        final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
        return _autoMigrationSpecsSet;
    }

    @Override
    public List<Migration> getAutoMigrations(
            final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
        // Zero automatic migrations; the list is fixed-size and empty.
        final List<Migration> _autoMigrations = Arrays.asList(new Migration[0]);
        return _autoMigrations;
    }

    @Override
    public ai.syrovio.app.security.shouldnotobfuscated.database_v2.AddParamsDaoV2 AddParamsDAO_v2() {
        // Fast path without a lock once the DAO exists; the locked re-check below keeps two
        // threads that both saw null from creating two DAOs.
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
