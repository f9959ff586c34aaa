/*
 * Defines the SQLite schema and lifecycle hooks for a version-1 Room database that holds one
 * table, AdaptiveEntity, and hands out its DAO. Room calls createOpenHelper to build the open
 * helper, whose delegate creates the tables on first open, checks the table's shape against the
 * expected one, and wires the invalidation tracker to each opened database.
 * createInvalidationTracker names the single table whose writes notify observers. clearAllTables
 * wipes that table and compacts the file. AdaptiveDAO builds one DAO lazily and shares it with
 * every caller.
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

final public class AdaptiveDB_Impl extends AdaptiveDB {
    /**
     * Holds the lazily built DAO; volatile so a thread that reads a non-null value also sees a
     * fully constructed object.
     */
    private volatile ai.syrovio.app.security.shouldnotobfuscated.database_v2.AdaptiveDao _adaptiveDAO;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // The 1 is the schema version; the two strings after the delegate are the identity hash
        // and the legacy hash, which RoomOpenHelper compares with the row stored in
        // room_master_table on open, rejecting the file if neither matches.
        final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Only the first column is NOT NULL and it alone is the primary key; the other
                // five TEXT columns accept null, and IF NOT EXISTS keeps a repeat run from
                // failing.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `AdaptiveEntity` (`E7F1F66C6B1E` TEXT NOT NULL, `F6EBF46D4B0EEF579C4FE8CDB9CA1DED` TEXT, `ECE1E9444709F559954B` TEXT, `FBEBD76C5109E75F97` TEXT, `E1EDF76C721FF4519D4A` TEXT, `F6EBF46D4B0EEF579C4FE8D4B5CD02E9F802` TEXT, PRIMARY KEY(`E7F1F66C6B1E`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Row 42 holds the identity hash; this copy and the one passed to RoomOpenHelper
                // must stay equal, or a freshly created file fails the identity check when it is
                // next opened.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'fe7974f8ece0477bba0170d2c719b376')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Used on destructive migration: the table is dropped, callbacks are told, and
                // createAllTables then rebuilds it empty, so every row is lost.
                _db.execSQL("DROP TABLE IF EXISTS `AdaptiveEntity`");
                // mCallbacks may be null, so this loop and the ones below are guarded.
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
                // The database reference and tracker are set before user callbacks run, so a
                // callback that queries finds an open database and a tracker ready to record
                // changes.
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
                // Removes Room's FTS sync triggers before any migration step runs; this schema
                // declares no FTS tables.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Expected table shape. Column arguments are name, type, not-null flag, position
                // in the primary key (1 for the first key column, 0 for none), default value and
                // origin.
                final HashMap<String, TableInfo.Column> _columnsAdaptiveEntity = new HashMap<String, TableInfo.Column>(6);
                _columnsAdaptiveEntity.put("E7F1F66C6B1E", new TableInfo.Column("E7F1F66C6B1E", "TEXT", true, 1, null, 1));
                _columnsAdaptiveEntity.put("F6EBF46D4B0EEF579C4FE8CDB9CA1DED", new TableInfo.Column("F6EBF46D4B0EEF579C4FE8CDB9CA1DED", "TEXT", false, 0, null, 1));
                _columnsAdaptiveEntity.put("ECE1E9444709F559954B", new TableInfo.Column("ECE1E9444709F559954B", "TEXT", false, 0, null, 1));
                _columnsAdaptiveEntity.put("FBEBD76C5109E75F97", new TableInfo.Column("FBEBD76C5109E75F97", "TEXT", false, 0, null, 1));
                _columnsAdaptiveEntity.put("E1EDF76C721FF4519D4A", new TableInfo.Column("E1EDF76C721FF4519D4A", "TEXT", false, 0, null, 1));
                _columnsAdaptiveEntity.put("F6EBF46D4B0EEF579C4FE8D4B5CD02E9F802", new TableInfo.Column("F6EBF46D4B0EEF579C4FE8D4B5CD02E9F802", "TEXT", false, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysAdaptiveEntity = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesAdaptiveEntity = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoAdaptiveEntity = new TableInfo("AdaptiveEntity", _columnsAdaptiveEntity, _foreignKeysAdaptiveEntity, _indicesAdaptiveEntity);
                // TableInfo.read asks SQLite for the live table's columns, foreign keys and
                // indices, and equals compares all three, so an extra index on disk also fails.
                final TableInfo _existingAdaptiveEntity = TableInfo.read(_db, "AdaptiveEntity");
                // Example: if the file held only five of these six columns, the read TableInfo has
                // five entries, equals is false, and the result carries this Expected/Found text.
                if (!_infoAdaptiveEntity.equals(_existingAdaptiveEntity)) {
                    return new RoomOpenHelper.ValidationResult(false, "AdaptiveEntity(ai.syrovio.app.security.shouldnotobfuscated.database_v2.AdaptiveEntity).\n"
                            + " Expected:\n" + _infoAdaptiveEntity + "\n" + " Found:\n" + _existingAdaptiveEntity);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "fe7974f8ece0477bba0170d2c719b376", "7e6bc47c2de328fb48028ed750ecd006");
        // The helper opens the file named in the configuration and routes SQLite lifecycle events
        // to the RoomOpenHelper built above; the configured factory supplies the SQLite
        // implementation.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
        final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Both maps are empty because there are no FTS shadow tables and no views, so observers
        // follow only the one real table.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "AdaptiveEntity");
    }

    @Override
    public void clearAllTables() {
        // Throws if called on the main thread, since the delete, checkpoint and VACUUM block on
        // the whole file.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // If the DELETE throws, setTransactionSuccessful is skipped and endTransaction in the
            // finally block rolls the delete back.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `AdaptiveEntity`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // A FULL checkpoint moves write-ahead-log pages into the main file so VACUUM can
            // reclaim their space; the cursor is closed at once because its result is not read.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM runs only when inTransaction() returns false.
            if (!_db.inTransaction()) {
                // SQLite refuses VACUUM inside a transaction, and one is still open here when the
                // caller had begun an outer transaction, since endTransaction closed only the
                // nested level.
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // Maps the DAO interface to the converter classes its implementation needs, so Room can
        // check that the builder supplied each one.
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        _typeConvertersMap.put(ai.syrovio.app.security.shouldnotobfuscated.database_v2.AdaptiveDao.class, ai.syrovio.app.security.shouldnotobfuscated.database_v2.AdaptiveDaoImpl.getRequiredConverters());
        return _typeConvertersMap;
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        // Empty set: no automatic migration here needs a spec.
        final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
        return _autoMigrationSpecsSet;
    }

    @Override
    public List<Migration> getAutoMigrations(
            final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
        // A fixed-size empty list, so Room adds no automatic migration steps to this database.
        final List<Migration> _autoMigrations = Arrays.asList(new Migration[0]);
        return _autoMigrations;
    }

    @Override
    public ai.syrovio.app.security.shouldnotobfuscated.database_v2.AdaptiveDao AdaptiveDAO() {
        // Double-checked locking: the unlocked read serves every call after the first, and the
        // second check inside the lock stops two racing threads from each building a DAO.
        if (_adaptiveDAO != null) {
            return _adaptiveDAO;
        } else {
            synchronized (this) {
                if (_adaptiveDAO == null) {
                    _adaptiveDAO = new ai.syrovio.app.security.shouldnotobfuscated.database_v2.AdaptiveDaoImpl(this);
                }
                return _adaptiveDAO;
            }
        }
    }
}
