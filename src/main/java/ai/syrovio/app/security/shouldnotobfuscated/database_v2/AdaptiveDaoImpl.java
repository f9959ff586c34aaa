/*
 * Implements AdaptiveDao over the RoomDatabase passed in. The constructor builds one insertion
 * adapter whose SQL and bind order follow the six columns of AdaptiveEntity. saveAdaptiveObjInDB
 * runs that adapter once per call inside its own transaction, and getAllAdaptiveData reads the
 * whole table into new AdaptiveEntity objects. Both methods refuse to run inside a suspending
 * transaction. The column names in the insert, the bind positions and the read's lookups must stay
 * in step with the @ColumnInfo names in AdaptiveEntity.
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
 * AdaptiveDao in the form Room generates it: saves go through an INSERT OR REPLACE adapter
 * inside a transaction, and the read maps every column of AdaptiveEntity by name.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AdaptiveDaoImpl implements AdaptiveDao {
    private final RoomDatabase __db;

    // Built once here and reused for every save.
    private final EntityInsertionAdapter<AdaptiveEntity> __insertionAdapterOfAdaptiveEntity;

    public AdaptiveDaoImpl(final RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfAdaptiveEntity = new EntityInsertionAdapter<AdaptiveEntity>(__db) {
            @Override
            protected String createQuery() {
                // Six placeholders, bound 1 to 6 below in this column order; REPLACE means saving
                // an existing rule id overwrites the whole row, so a null field clears the stored
                // value.
                return "INSERT OR REPLACE INTO `AdaptiveEntity` (`E7F1F66C6B1E`,`F6EBF46D4B0EEF579C4FE8CDB9CA1DED`,`ECE1E9444709F559954B`,`FBEBD76C5109E75F97`,`E1EDF76C721FF4519D4A`,`F6EBF46D4B0EEF579C4FE8D4B5CD02E9F802`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            protected void bind(final SupportSQLiteStatement statement, final AdaptiveEntity entity) {
                // The rule id is bound with no null check, as it is the non-null primary key of
                // AdaptiveEntity.
                statement.bindString(1, entity.getRuleId());
                // Each nullable field binds SQL NULL explicitly, because bindString rejects a null
                // value.
                if (entity.getConditionalTitle() == null) { statement.bindNull(2); } else { statement.bindString(2, entity.getConditionalTitle()); }
                if (entity.getYesMessage() == null) { statement.bindNull(3); } else { statement.bindString(3, entity.getYesMessage()); }
                if (entity.getNoMessage() == null) { statement.bindNull(4); } else { statement.bindString(4, entity.getNoMessage()); }
                if (entity.getTimePeriod() == null) { statement.bindNull(5); } else { statement.bindString(5, entity.getTimePeriod()); }
                if (entity.getConditionalMessage() == null) { statement.bindNull(6); } else { statement.bindString(6, entity.getConditionalMessage()); }
            }
        };
    }

    @Override
    public void saveAdaptiveObjInDB(final AdaptiveEntity adaptiveEntity) {
        __db.assertNotSuspendingTransaction();
        // If the insert throws, setTransactionSuccessful is skipped and endTransaction in the
        // finally rolls the write back.
        __db.beginTransaction();
        try {
            __insertionAdapterOfAdaptiveEntity.insert(adaptiveEntity);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<AdaptiveEntity> getAllAdaptiveData() {
        final String _sql = "SELECT * FROM AdaptiveEntity";
        // No bind arguments; the statement comes from Room's shared pool and must be released,
        // which the finally does.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        // No cursor copy and no cancellation signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Columns are found by name, so their order in the table does not matter; a missing
            // column throws IllegalArgumentException before any row is read.
            final int _cursorIndexOfRuleId = CursorUtil.getColumnIndexOrThrow(_cursor, "E7F1F66C6B1E");
            final int _cursorIndexOfConditionalTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "F6EBF46D4B0EEF579C4FE8CDB9CA1DED");
            final int _cursorIndexOfYesMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "ECE1E9444709F559954B");
            final int _cursorIndexOfNoMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "FBEBD76C5109E75F97");
            final int _cursorIndexOfTimePeriod = CursorUtil.getColumnIndexOrThrow(_cursor, "E1EDF76C721FF4519D4A");
            final int _cursorIndexOfConditionalMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "F6EBF46D4B0EEF579C4FE8D4B5CD02E9F802");
            // Sized to the row count; an empty table gives an empty list rather than null.
            final List<AdaptiveEntity> _result = new ArrayList<AdaptiveEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final AdaptiveEntity _item = new AdaptiveEntity();
                // The rule id is read without a null check, matching its non-null primary key.
                _item.setRuleId(_cursor.getString(_cursorIndexOfRuleId));
                _item.setConditionalTitle(_cursor.isNull(_cursorIndexOfConditionalTitle) ? null : _cursor.getString(_cursorIndexOfConditionalTitle));
                _item.setYesMessage(_cursor.isNull(_cursorIndexOfYesMessage) ? null : _cursor.getString(_cursorIndexOfYesMessage));
                _item.setNoMessage(_cursor.isNull(_cursorIndexOfNoMessage) ? null : _cursor.getString(_cursorIndexOfNoMessage));
                _item.setTimePeriod(_cursor.isNull(_cursorIndexOfTimePeriod) ? null : _cursor.getString(_cursorIndexOfTimePeriod));
                _item.setConditionalMessage(_cursor.isNull(_cursorIndexOfConditionalMessage) ? null : _cursor.getString(_cursorIndexOfConditionalMessage));
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed and the statement returned to the pool even when mapping a row
            // throws.
            _cursor.close();
            _statement.release();
        }
    }

    // No type converters are needed, since every column is a plain string.
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
