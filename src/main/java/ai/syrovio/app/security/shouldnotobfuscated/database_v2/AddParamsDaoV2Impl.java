/*
 * Implements AddParamsDaoV2 over the RoomDatabase passed in. One insertion adapter, built in the
 * constructor, writes the five columns of AddParamsEntity_v2, and each save runs it in its own
 * transaction. getAllParams reads the whole table into fresh AddParamsEntity objects. Rule id and
 * parameter id are bound without null handling, the three extra parameters with it. The column
 * names here must match the entity's mapping; the read enforces this by throwing on a missing
 * column.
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
 * AddParamsDaoV2 in the form Room generates it: saves go through an INSERT OR REPLACE adapter
 * inside a transaction, and the read maps every column of AddParamsEntity_v2 by name.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AddParamsDaoV2Impl implements AddParamsDaoV2 {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<AddParamsEntity> __insertionAdapterOfAddParamsEntity;

    public AddParamsDaoV2Impl(final RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfAddParamsEntity = new EntityInsertionAdapter<AddParamsEntity>(__db) {
            @Override
            protected String createQuery() {
                // Five placeholders, bound 1 to 5 below in this order; on a key conflict the old
                // row is replaced whole.
                return "INSERT OR REPLACE INTO `AddParamsEntity_v2` (`C7F1F66C4B1E`,`C5E5E8684F13E2`,`D4E0FE794308B7`,`D4E0FE794308B4`,`D4E0FE794308B5`) VALUES (?,?,?,?,?)";
            }

            @Override
            protected void bind(final SupportSQLiteStatement statement, final AddParamsEntity entity) {
                // Rule id and parameter id go in without null checks, so both must be set before
                // saving or bindString throws.
                statement.bindString(1, entity.getRuleid());
                statement.bindString(2, entity.getParamid());
                // Each optional parameter binds SQL NULL when unset.
                if (entity.getAddpar1() == null) { statement.bindNull(3); } else { statement.bindString(3, entity.getAddpar1()); }
                if (entity.getAddpar2() == null) { statement.bindNull(4); } else { statement.bindString(4, entity.getAddpar2()); }
                if (entity.getAddpar3() == null) { statement.bindNull(5); } else { statement.bindString(5, entity.getAddpar3()); }
            }
        };
    }

    @Override
    public void saveParamsInDB(final AddParamsEntity paramsEntity) {
        __db.assertNotSuspendingTransaction();
        // A failed insert leaves the transaction unmarked, so endTransaction in the finally rolls
        // it back.
        __db.beginTransaction();
        try {
            __insertionAdapterOfAddParamsEntity.insert(paramsEntity);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<AddParamsEntity> getAllParams() {
        final String _sql = "SELECT * FROM AddParamsEntity_v2";
        // No bind arguments; the pooled statement is released in the finally.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        // No cursor copy and no cancellation signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Columns are found by name; a missing one throws IllegalArgumentException before any
            // row is read.
            final int _cursorIndexOfRuleid = CursorUtil.getColumnIndexOrThrow(_cursor, "C7F1F66C4B1E");
            final int _cursorIndexOfParamid = CursorUtil.getColumnIndexOrThrow(_cursor, "C5E5E8684F13E2");
            final int _cursorIndexOfAddpar1 = CursorUtil.getColumnIndexOrThrow(_cursor, "D4E0FE794308B7");
            final int _cursorIndexOfAddpar2 = CursorUtil.getColumnIndexOrThrow(_cursor, "D4E0FE794308B4");
            final int _cursorIndexOfAddpar3 = CursorUtil.getColumnIndexOrThrow(_cursor, "D4E0FE794308B5");
            // An empty table yields an empty list.
            final List<AddParamsEntity> _result = new ArrayList<AddParamsEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final AddParamsEntity _item = new AddParamsEntity();
                _item.setRuleid(_cursor.getString(_cursorIndexOfRuleid));
                _item.setParamid(_cursor.getString(_cursorIndexOfParamid));
                _item.setAddpar1(_cursor.isNull(_cursorIndexOfAddpar1) ? null : _cursor.getString(_cursorIndexOfAddpar1));
                _item.setAddpar2(_cursor.isNull(_cursorIndexOfAddpar2) ? null : _cursor.getString(_cursorIndexOfAddpar2));
                _item.setAddpar3(_cursor.isNull(_cursorIndexOfAddpar3) ? null : _cursor.getString(_cursorIndexOfAddpar3));
                _result.add(_item);
            }
            return _result;
        } finally {
            // Runs even when mapping a row throws, so neither the cursor nor the statement is
            // leaked.
            _cursor.close();
            _statement.release();
        }
    }

    // No converters are needed, since all five columns are strings.
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
