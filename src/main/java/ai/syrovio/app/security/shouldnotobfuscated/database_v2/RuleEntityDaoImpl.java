/*
 * Reads and writes RuleEntity rows for whichever RoomDatabase is passed to the constructor.
 * RuleConfigDB_v2_Impl passes itself, so rows land in that database's RuleEntity table. One
 * insertion adapter, built in the constructor, carries every save, and both save methods funnel
 * into the same transactional INSERT OR REPLACE. The read copies each row into a new RuleEntity,
 * finding columns by name. The INSERT column list and the bind indices must stay in the same
 * order, and all column names must match the CREATE TABLE in RuleEntityDB.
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
 * The DAOs of the two RuleEntity databases (RuleConfigDaoV2, VulnerabilityDaoV2) in the form Room
 * generates: saves go through an INSERT OR REPLACE adapter inside a transaction, and the read maps
 * every column of RuleEntity by name.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class RuleEntityDaoImpl implements RuleConfigDaoV2, VulnerabilityDaoV2 {
    // The database the rows belong to; the same class serves both rule databases, so this field
    // alone decides which database a save or read touches.
    private final RoomDatabase __db;

    // Shared by both save methods; Room keeps its compiled statement between calls.
    private final EntityInsertionAdapter<RuleEntity> __insertionAdapterOfRuleEntity;

    public RuleEntityDaoImpl(final RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfRuleEntity = new EntityInsertionAdapter<RuleEntity>(__db) {
            @Override
            protected String createQuery() {
                // The i-th placeholder receives bind index i in bind(): 1 is ruleid, 15 is
                // redirecturl. Adding a column means changing this list, bind(), the read and the
                // schema in RuleEntityDB together.
                return "INSERT OR REPLACE INTO `RuleEntity` (`ruleid`,`classname`,`methodname`,`msg`,`title`,`callbackFlag`,`result`,`ruleaction`,`mobileSessionID`,`threatDetectedFlag`,`threatDateAndTime`,`defaultValue`,`shortdescription`,`recommendation`,`redirecturl`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            protected void bind(final SupportSQLiteStatement statement, final RuleEntity entity) {
                // ruleid is the non-null primary key, so it is bound without a null check; the
                // other fourteen bind NULL when their property is null, so a save never keeps an
                // old stored value.
                statement.bindString(1, entity.getRuleid());
                if (entity.getClassname() == null) { statement.bindNull(2); } else { statement.bindString(2, entity.getClassname()); }
                if (entity.getMethodname() == null) { statement.bindNull(3); } else { statement.bindString(3, entity.getMethodname()); }
                if (entity.getMsg() == null) { statement.bindNull(4); } else { statement.bindString(4, entity.getMsg()); }
                if (entity.getTitle() == null) { statement.bindNull(5); } else { statement.bindString(5, entity.getTitle()); }
                if (entity.getCallbackFlag() == null) { statement.bindNull(6); } else { statement.bindString(6, entity.getCallbackFlag()); }
                if (entity.getResult() == null) { statement.bindNull(7); } else { statement.bindString(7, entity.getResult()); }
                if (entity.getRuleaction() == null) { statement.bindNull(8); } else { statement.bindString(8, entity.getRuleaction()); }
                if (entity.getMobileSessionID() == null) { statement.bindNull(9); } else { statement.bindString(9, entity.getMobileSessionID()); }
                if (entity.getThreatDetectedFlag() == null) { statement.bindNull(10); } else { statement.bindString(10, entity.getThreatDetectedFlag()); }
                if (entity.getThreatDateAndTime() == null) { statement.bindNull(11); } else { statement.bindString(11, entity.getThreatDateAndTime()); }
                if (entity.getDefaultValue() == null) { statement.bindNull(12); } else { statement.bindString(12, entity.getDefaultValue()); }
                if (entity.getShortdescription() == null) { statement.bindNull(13); } else { statement.bindString(13, entity.getShortdescription()); }
                if (entity.getRecommendation() == null) { statement.bindNull(14); } else { statement.bindString(14, entity.getRecommendation()); }
                if (entity.getRedirecturl() == null) { statement.bindNull(15); } else { statement.bindString(15, entity.getRedirecturl()); }
            }
        };
    }

    // Same statement and transaction as the rule-config save: the row goes into the RuleEntity
    // table of __db, and a threat with an existing ruleid replaces that row.
    @Override
    public void saveDataInVulnerabilityDB(final RuleEntity ruleEntity) {
        saveAndUpdateDataInRuleConfigDB(ruleEntity);
    }

    @Override
    public void saveAndUpdateDataInRuleConfigDB(final RuleEntity ruleEntity) {
        // Room's guard for a blocking call made from a coroutine context that inherited a
        // suspending transaction this thread is not part of; it throws IllegalStateException in
        // that case.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // INSERT OR REPLACE: saving ruleid "r1" with title "A" and then again with title null
            // leaves one row for "r1" whose title is NULL.
            __insertionAdapterOfRuleEntity.insert(ruleEntity);
            __db.setTransactionSuccessful();
        } finally {
            // If insert threw, setTransactionSuccessful never ran, so this rolls the insert back
            // and the table is unchanged.
            __db.endTransaction();
        }
    }

    // Returns every row of the RuleEntity table in __db as new RuleEntity objects; an empty table
    // yields an empty list, never null, and with no ORDER BY the row order is not fixed.
    @Override
    public List<RuleEntity> getAllRuleConfig() {
        final String _sql = "SELECT * FROM RuleEntity";
        // Pooled statement with zero bind arguments; it is released back to the pool in the
        // finally block.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        // false means the cursor is not copied into memory first; null means there is no
        // cancellation signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Indices are resolved by column name, so a missing column throws
            // IllegalArgumentException before any row is read.
            final int _cursorIndexOfRuleid = CursorUtil.getColumnIndexOrThrow(_cursor, "ruleid");
            final int _cursorIndexOfClassname = CursorUtil.getColumnIndexOrThrow(_cursor, "classname");
            final int _cursorIndexOfMethodname = CursorUtil.getColumnIndexOrThrow(_cursor, "methodname");
            final int _cursorIndexOfMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "msg");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfCallbackFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "callbackFlag");
            final int _cursorIndexOfResult = CursorUtil.getColumnIndexOrThrow(_cursor, "result");
            final int _cursorIndexOfRuleaction = CursorUtil.getColumnIndexOrThrow(_cursor, "ruleaction");
            final int _cursorIndexOfMobileSessionID = CursorUtil.getColumnIndexOrThrow(_cursor, "mobileSessionID");
            final int _cursorIndexOfThreatDetectedFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "threatDetectedFlag");
            final int _cursorIndexOfThreatDateAndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "threatDateAndTime");
            final int _cursorIndexOfDefaultValue = CursorUtil.getColumnIndexOrThrow(_cursor, "defaultValue");
            final int _cursorIndexOfShortdescription = CursorUtil.getColumnIndexOrThrow(_cursor, "shortdescription");
            final int _cursorIndexOfRecommendation = CursorUtil.getColumnIndexOrThrow(_cursor, "recommendation");
            final int _cursorIndexOfRedirecturl = CursorUtil.getColumnIndexOrThrow(_cursor, "redirecturl");
            // Sized to the row count so the list does not grow while filling.
            final List<RuleEntity> _result = new ArrayList<RuleEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final RuleEntity _item = new RuleEntity();
                // ruleid is NOT NULL in the schema, so it is read without an isNull check.
                _item.setRuleid(_cursor.getString(_cursorIndexOfRuleid));
                // Each nullable column is tested with isNull first, so a stored NULL comes back as
                // null.
                _item.setClassname(_cursor.isNull(_cursorIndexOfClassname) ? null : _cursor.getString(_cursorIndexOfClassname));
                _item.setMethodname(_cursor.isNull(_cursorIndexOfMethodname) ? null : _cursor.getString(_cursorIndexOfMethodname));
                _item.setMsg(_cursor.isNull(_cursorIndexOfMsg) ? null : _cursor.getString(_cursorIndexOfMsg));
                _item.setTitle(_cursor.isNull(_cursorIndexOfTitle) ? null : _cursor.getString(_cursorIndexOfTitle));
                _item.setCallbackFlag(_cursor.isNull(_cursorIndexOfCallbackFlag) ? null : _cursor.getString(_cursorIndexOfCallbackFlag));
                _item.setResult(_cursor.isNull(_cursorIndexOfResult) ? null : _cursor.getString(_cursorIndexOfResult));
                _item.setRuleaction(_cursor.isNull(_cursorIndexOfRuleaction) ? null : _cursor.getString(_cursorIndexOfRuleaction));
                _item.setMobileSessionID(_cursor.isNull(_cursorIndexOfMobileSessionID) ? null : _cursor.getString(_cursorIndexOfMobileSessionID));
                _item.setThreatDetectedFlag(_cursor.isNull(_cursorIndexOfThreatDetectedFlag) ? null : _cursor.getString(_cursorIndexOfThreatDetectedFlag));
                _item.setThreatDateAndTime(_cursor.isNull(_cursorIndexOfThreatDateAndTime) ? null : _cursor.getString(_cursorIndexOfThreatDateAndTime));
                _item.setDefaultValue(_cursor.isNull(_cursorIndexOfDefaultValue) ? null : _cursor.getString(_cursorIndexOfDefaultValue));
                _item.setShortdescription(_cursor.isNull(_cursorIndexOfShortdescription) ? null : _cursor.getString(_cursorIndexOfShortdescription));
                _item.setRecommendation(_cursor.isNull(_cursorIndexOfRecommendation) ? null : _cursor.getString(_cursorIndexOfRecommendation));
                _item.setRedirecturl(_cursor.isNull(_cursorIndexOfRedirecturl) ? null : _cursor.getString(_cursorIndexOfRedirecturl));
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed and the statement released even when reading a row throws.
            _cursor.close();
            _statement.release();
        }
    }

    // Empty because every column is a String, so no type converter is needed.
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
