/*
 * Builds the SQLite side of a Room database whose only table is RuleEntity. createOpenHelper hands
 * Room a delegate that creates the table and identity row on first open and checks the live schema
 * against the expected columns. On every open, that delegate records the database and starts the
 * invalidation tracker before running registered callbacks. clearAllTables empties the table and
 * compacts the file. getRequiredTypeConverters reports that neither DAO interface needs
 * converters.
 */
package ai.syrovio.app.security.shouldnotobfuscated.database_v2;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The Room implementation part shared by the two databases whose single table is RuleEntity (the
 * rule configuration and the detected threats). The CREATE TABLE statement, the schema check and
 * the invalidation tracker all name this table and must stay in step.
 */
public abstract class RuleEntityDB extends RoomDatabase {

    /**
     * RoomOpenHelper compares the stored identity hash with the expected ones on open and calls
     * createAllTables, onCreate, the schema check and onOpen as needed; the factory from config
     * then builds the helper that owns the file.
     */
    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // Schema version 1. The two strings after the delegate are the identity hash and the
        // legacy hash that RoomOpenHelper compares with the stored value.
        final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            // Runs when the database file has no tables yet.
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // ruleid is the only NOT NULL column and the primary key; every other field is
                // nullable TEXT. IF NOT EXISTS makes a repeated run change nothing.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `RuleEntity` (`ruleid` TEXT NOT NULL, `classname` TEXT, `methodname` TEXT, `msg` TEXT, `title` TEXT, `callbackFlag` TEXT, `result` TEXT, `ruleaction` TEXT, `mobileSessionID` TEXT, `threatDetectedFlag` TEXT, `threatDateAndTime` TEXT, `defaultValue` TEXT, `shortdescription` TEXT, `recommendation` TEXT, `redirecturl` TEXT, PRIMARY KEY(`ruleid`))");
                // Room's bookkeeping table; its single row holds the identity hash that later
                // opens compare.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // This hash must equal the first hash passed to RoomOpenHelper.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '904c94480ffea61244f2ed0d1d7cdaa0')");
            }

            // Called for a destructive migration: the table and its rows are dropped, then each
            // registered callback is told.
            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `RuleEntity`");
                // mCallbacks may be null, so each of these loops checks it first.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            // Runs after createAllTables when the file is first created, so callbacks see the
            // empty table.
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
                // mDatabase is set first because the invalidation tracker and the callbacks that
                // follow work on the open database.
                mDatabase = _db;
                // Sets up change tracking for the tables named in createInvalidationTracker, here
                // RuleEntity alone.
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                // Removes any FTS sync triggers before a migration runs.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            // Returns success only when the table in the file matches, column for column, what
            // createAllTables builds; on a mismatch the message lists both the expected and the
            // found schema.
            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Expected columns, which must mirror the CREATE TABLE statement.
                final HashMap<String, TableInfo.Column> _columnsRuleEntity = new HashMap<String, TableInfo.Column>(15);
                // Column arguments: name, type, NOT NULL, position in the primary key (1 for
                // ruleid, 0 for the rest), default value, and 1 meaning the expectation comes from
                // the entity.
                _columnsRuleEntity.put("ruleid", new TableInfo.Column("ruleid", "TEXT", true, 1, null, 1));
                _columnsRuleEntity.put("classname", new TableInfo.Column("classname", "TEXT", false, 0, null, 1));
                _columnsRuleEntity.put("methodname", new TableInfo.Column("methodname", "TEXT", false, 0, null, 1));
                _columnsRuleEntity.put("msg", new TableInfo.Column("msg", "TEXT", false, 0, null, 1));
                _columnsRuleEntity.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
                _columnsRuleEntity.put("callbackFlag", new TableInfo.Column("callbackFlag", "TEXT", false, 0, null, 1));
                _columnsRuleEntity.put("result", new TableInfo.Column("result", "TEXT", false, 0, null, 1));
                _columnsRuleEntity.put("ruleaction", new TableInfo.Column("ruleaction", "TEXT", false, 0, null, 1));
                _columnsRuleEntity.put("mobileSessionID", new TableInfo.Column("mobileSessionID", "TEXT", false, 0, null, 1));
                _columnsRuleEntity.put("threatDetectedFlag", new TableInfo.Column("threatDetectedFlag", "TEXT", false, 0, null, 1));
                _columnsRuleEntity.put("threatDateAndTime", new TableInfo.Column("threatDateAndTime", "TEXT", false, 0, null, 1));
                _columnsRuleEntity.put("defaultValue", new TableInfo.Column("defaultValue", "TEXT", false, 0, null, 1));
                _columnsRuleEntity.put("shortdescription", new TableInfo.Column("shortdescription", "TEXT", false, 0, null, 1));
                _columnsRuleEntity.put("recommendation", new TableInfo.Column("recommendation", "TEXT", false, 0, null, 1));
                _columnsRuleEntity.put("redirecturl", new TableInfo.Column("redirecturl", "TEXT", false, 0, null, 1));
                // No foreign keys and no indices are expected, so an index added to this table by
                // other SQL makes the check fail.
                final HashSet<TableInfo.ForeignKey> _foreignKeysRuleEntity = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesRuleEntity = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoRuleEntity = new TableInfo("RuleEntity", _columnsRuleEntity, _foreignKeysRuleEntity, _indicesRuleEntity);
                // Reads the live schema of RuleEntity from the open file.
                final TableInfo _existingRuleEntity = TableInfo.read(_db, "RuleEntity");
                // A false result makes Room refuse to open the database and report this message.
                if (!_infoRuleEntity.equals(_existingRuleEntity)) {
                    return new RoomOpenHelper.ValidationResult(false, "RuleEntity(ai.syrovio.app.security.shouldnotobfuscated.database_v2.RuleEntity).\n"
                            + " Expected:\n" + _infoRuleEntity + "\n" + " Found:\n" + _existingRuleEntity);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "904c94480ffea61244f2ed0d1d7cdaa0", "f445d3a7f09db224486b03db7a60c359");
        // config.name picks the file; Room passes a null name for an in-memory database.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
        final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // No FTS shadow tables and no views, so only RuleEntity itself is watched for changes.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "RuleEntity");
    }

    @Override
    public void clearAllTables() {
        // Throws when called on the main thread, unless the builder allowed main-thread queries.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            // DELETE keeps the table and its schema; only the rows are removed.
            _db.execSQL("DELETE FROM `RuleEntity`");
            super.setTransactionSuccessful();
        } finally {
            // SQLite rejects VACUUM inside a transaction, so it runs after endTransaction.
            super.endTransaction();
            // A full checkpoint moves the write-ahead log into the main file before the vacuum.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // If the caller holds an outer transaction, the endTransaction above closes only the
            // nested one, so VACUUM is skipped instead of failing.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // Both DAO interfaces map to the same empty list because RuleEntityDaoImpl implements
        // both.
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        _typeConvertersMap.put(RuleConfigDaoV2.class, RuleEntityDaoImpl.getRequiredConverters());
        _typeConvertersMap.put(VulnerabilityDaoV2.class, RuleEntityDaoImpl.getRequiredConverters());
        return _typeConvertersMap;
    }
}
