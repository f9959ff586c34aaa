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
 * Room database implementation with a single table, AdaptiveEntity. The CREATE TABLE statement,
 * the schema check and the invalidation tracker all name this table and must stay in step.
 */
final public class AdaptiveDB_Impl extends AdaptiveDB {
    /**
     * Volatile so that the double-checked locking in AdaptiveDAO() hands other threads a fully
     * built DAO.
     */
    private volatile ai.syrovio.app.security.shouldnotobfuscated.database_v2.AdaptiveDao _adaptiveDAO;

    @Override
    protected cd createOpenHelper(DatabaseConfiguration config) {
        // Schema version 1. The two strings after the delegate are the identity hash and the
        // legacy hash that RoomOpenHelper compares with the stored value.
        final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(bd _db) {
                _db.f("CREATE TABLE IF NOT EXISTS `AdaptiveEntity` (`E7F1F66C6B1E` TEXT NOT NULL, `F6EBF46D4B0EEF579C4FE8CDB9CA1DED` TEXT, `ECE1E9444709F559954B` TEXT, `FBEBD76C5109E75F97` TEXT, `E1EDF76C721FF4519D4A` TEXT, `F6EBF46D4B0EEF579C4FE8D4B5CD02E9F802` TEXT, PRIMARY KEY(`E7F1F66C6B1E`))");
                _db.f("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The fixed id with INSERT OR REPLACE keeps exactly one row. This hash must equal
                // the first hash passed to RoomOpenHelper, or the stored schema counts as a
                // mismatch.
                _db.f("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'fe7974f8ece0477bba0170d2c719b376')");
            }

            @Override
            public void dropAllTables(bd _db) {
                _db.f("DROP TABLE IF EXISTS `AdaptiveEntity`");
                // Listeners hear of the destructive migration only after the table has been
                // dropped.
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
                // mDatabase is set before the tracker and callbacks run, so both can reach the
                // open database.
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
                // Expected columns, which must mirror the CREATE TABLE statement. The third
                // argument is true only for the NOT NULL column, and the fourth is 1 only for the
                // primary key column.
                final HashMap<String, uc.a> _columnsAdaptiveEntity = new HashMap<String, uc.a>(6);
                _columnsAdaptiveEntity.put("E7F1F66C6B1E", new uc.a("E7F1F66C6B1E", "TEXT", true, 1, null, 1));
                _columnsAdaptiveEntity.put("F6EBF46D4B0EEF579C4FE8CDB9CA1DED", new uc.a("F6EBF46D4B0EEF579C4FE8CDB9CA1DED", "TEXT", false, 0, null, 1));
                _columnsAdaptiveEntity.put("ECE1E9444709F559954B", new uc.a("ECE1E9444709F559954B", "TEXT", false, 0, null, 1));
                _columnsAdaptiveEntity.put("FBEBD76C5109E75F97", new uc.a("FBEBD76C5109E75F97", "TEXT", false, 0, null, 1));
                _columnsAdaptiveEntity.put("E1EDF76C721FF4519D4A", new uc.a("E1EDF76C721FF4519D4A", "TEXT", false, 0, null, 1));
                _columnsAdaptiveEntity.put("F6EBF46D4B0EEF579C4FE8D4B5CD02E9F802", new uc.a("F6EBF46D4B0EEF579C4FE8D4B5CD02E9F802", "TEXT", false, 0, null, 1));
                final HashSet<uc.b> _foreignKeysAdaptiveEntity = new HashSet<uc.b>(0);
                final HashSet<uc.d> _indicesAdaptiveEntity = new HashSet<uc.d>(0);
                final uc _infoAdaptiveEntity = new uc("AdaptiveEntity", _columnsAdaptiveEntity, _foreignKeysAdaptiveEntity, _indicesAdaptiveEntity);
                final uc _existingAdaptiveEntity = uc.a(_db, "AdaptiveEntity");
                // Any difference, such as a missing, extra or retyped column, fails validation,
                // and the open stops with both schemas in the message.
                if (!_infoAdaptiveEntity.equals(_existingAdaptiveEntity)) {
                    return new RoomOpenHelper.ValidationResult(false, "AdaptiveEntity(ai.syrovio.app.security.shouldnotobfuscated.database_v2.AdaptiveEntity).\n"
                            + " Expected:\n" + _infoAdaptiveEntity + "\n" + " Found:\n" + _existingAdaptiveEntity);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "fe7974f8ece0477bba0170d2c719b376", "7e6bc47c2de328fb48028ed750ecd006");
        final cd.b _sqliteConfig = cd.b.a(config.context).c(config.name).b(_openCallback).a();
        final cd _helper = config.sqliteOpenHelperFactory.a(_sqliteConfig);
        return _helper;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // There are no shadow tables or views, so both maps stay empty.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // The name must match the CREATE TABLE name exactly, or changes to the table are not
        // reported.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "AdaptiveEntity");
    }

    @Override
    public void clearAllTables() {
        // DELETE, checkpoint and VACUUM can take a long time, so this call is refused on the main
        // thread.
        super.assertNotMainThread();
        final bd _db = super.getOpenHelper().C();
        try {
            // If the DELETE throws, endTransaction in finally runs without the success mark, and
            // the rows stay.
            super.beginTransaction();
            _db.f("DELETE FROM `AdaptiveEntity`");
            super.setTransactionSuccessful();
        } finally {
            // The transaction must end before the checkpoint and VACUUM, because SQLite rejects
            // VACUUM inside a transaction.
            super.endTransaction();
            _db.E("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM runs only when O() returns false.
            if (!_db.O()) {
                _db.f("VACUUM");
            }
        }
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        _typeConvertersMap.put(ai.syrovio.app.security.shouldnotobfuscated.database_v2.AdaptiveDao.class, ai.syrovio.app.security.shouldnotobfuscated.database_v2.AdaptiveDaoImpl.getRequiredConverters());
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
        // The list is empty because this version-1 schema declares no auto-migrations.
        final List<nc> _autoMigrations = Arrays.asList(new nc[0]);
        return _autoMigrations;
    }

    @Override
    public ai.syrovio.app.security.shouldnotobfuscated.database_v2.AdaptiveDao AdaptiveDAO() {
        // This is double-checked locking. The fast path skips the lock once the DAO exists, and
        // the second check under the lock stops two threads from each building an instance.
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
