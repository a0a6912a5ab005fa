/*
 * Room implementation of AppDescDao. The constructor prepares an INSERT OR REPLACE adapter for the
 * id and content columns and a shared DELETE statement. getAllById binds its id, reads at most one
 * row and returns null when nothing matches. deleteAll and insertAll each commit only if their
 * statement finishes without throwing.
 */
package tw.com.calvador.app.model.dao;

import android.database.Cursor;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tw.com.calvador.app.model.entity.AppDescription;


@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDescDao_Impl implements AppDescDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<AppDescription> __insertionAdapterOfAppDescription;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;


  public AppDescDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAppDescription = new EntityInsertionAdapter<AppDescription>(__db) {
      @Override
      public String createQuery() {
        // Positions 1 and 2 match the order of bind below: first the id, then the content.
        return "INSERT OR REPLACE INTO `app_desc_table` (`app_desc_id`,`app_desc_content`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppDescription value) {
        // Null fields are bound as SQL NULL instead of being passed to bindString.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getContent() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getContent());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM app_desc_table";
        return _query;
      }
    };
  }

  @Override
  public AppDescription getAllById(final String id) {
    final String _sql = "SELECT * FROM app_desc_table WHERE app_desc_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id is bound as NULL. In SQL, "= NULL" matches no row, so the method then returns
    // null.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "app_desc_id");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "app_desc_content");
      final AppDescription _result;
      // Only the first row is read. If several rows have the same id, the others are ignored.
      if(_cursor.moveToFirst()) {
        _result = new AppDescription();
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        _result.setId(_tmpId);
        final String _tmpContent;
        if (_cursor.isNull(_cursorIndexOfContent)) {
          _tmpContent = null;
        } else {
          _tmpContent = _cursor.getString(_cursorIndexOfContent);
        }
        _result.setContent(_tmpContent);
      } else {
        // No match gives null, not an empty object. Callers must check for it.
        _result = null;
      }
      return _result;
    } finally {
      // The finally block closes the cursor and releases the pooled query on every path.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      // Committed only if executeUpdateDelete returns normally. A throw rolls back in
      // endTransaction.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public void insertAll(final List<AppDescription> list) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // One transaction for the whole list. A conflicting id replaces the stored row.
      __insertionAdapterOfAppDescription.insert(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
