/*
 * Implements SmileMessageDao on a RoomDatabase with fixed SQL over smile_msg_table. Read methods
 * bind their arguments to a pooled RoomSQLiteQuery and run it through DBUtil.query. They copy each
 * cursor row into a new SmileMessage column by column, then close the cursor and release the query
 * in finally. Write methods bind either a reused SharedSQLiteStatement or the insertion adapter
 * and run it inside a transaction, then release the statement. Booleans are stored as the integers
 * 1 and 0.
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

import tw.com.calvador.app.model.entity.SmileMessage;


/**
 * Holds one insertion adapter and five shared statements, all built once per database instance, so
 * the write SQL is prepared once and reused across calls.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class SmileMessageDao_Impl implements SmileMessageDao {
  // The database that every query and transaction runs against, and the owner the adapter and
  // shared statements are bound to.
  private final RoomDatabase __db;

  // Maps all ten SmileMessage properties onto one INSERT OR REPLACE statement.
  private final EntityInsertionAdapter<SmileMessage> __insertionAdapterOfSmileMessage;

  // Each write method has one compiled statement shared across calls; every acquire must be paired
  // with a release, which the write methods do in finally.
  private final SharedSQLiteStatement __preparedStmtOfDeleteMessageByType;

  private final SharedSQLiteStatement __preparedStmtOfDeleteMessageById;

  private final SharedSQLiteStatement __preparedStmtOfUpdateMessage;

  private final SharedSQLiteStatement __preparedStmtOfMessageRead;

  private final SharedSQLiteStatement __preparedStmtOfMessagesRead;


  // No SQL runs here; each createQuery only supplies the text that is used when its statement is
  // compiled.
  public SmileMessageDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSmileMessage = new EntityInsertionAdapter<SmileMessage>(__db) {
      @Override
      public String createQuery() {
        // The placeholder order must match the bind indexes below: 1 id, 2 message, 3 url, 4 and 5
        // the two text dates, 6 and 7 the two long times, 8 type, 9 sorting, 10 read.
        return "INSERT OR REPLACE INTO `smile_msg_table` (`smi_msg_id`,`smi_message`,`smi_url`,`messageDate`,`expirationDate`,`smi_time`,`smi_expiration_time`,`smi_type`,`smi_sorting`,`smi_read`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SmileMessage value) {
        // Each String property takes an explicit bindNull branch, so a null value is stored as SQL
        // NULL rather than being passed to bindString.
        if (value.getMessageId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getMessageId());
        }
        if (value.getMessage() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getMessage());
        }
        if (value.getUrl() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getUrl());
        }
        if (value.getMessageDate() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getMessageDate());
        }
        if (value.getExpirationDate() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getExpirationDate());
        }
        // Times, type and sort are bound as integers with no null branch, matching the plain
        // getLong and getInt reads in the query methods.
        stmt.bindLong(6, value.getMessageDateTime());
        stmt.bindLong(7, value.getExpirationDateTime());
        stmt.bindLong(8, value.getMessageType());
        stmt.bindLong(9, value.getSort());
        // The read flag is stored as 1 for true and 0 for false; the query methods map any
        // non-zero value back to true.
        final int _tmp = value.isRead() ? 1 : 0;
        stmt.bindLong(10, _tmp);
      }
    };
    this.__preparedStmtOfDeleteMessageByType = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every row of the given type; if no row matches, the table is unchanged and no
        // error is raised.
        final String _query = "DELETE FROM smile_msg_table WHERE smi_type = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteMessageById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM smile_msg_table WHERE smi_msg_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateMessage = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The placeholder order differs from the interface's parameter order: content fields come
        // first and the id is last, at index 6. The two text date columns, type and read are never
        // written.
        final String _query = "UPDATE smile_msg_table SET smi_message = ?, smi_url = ?, smi_time = ?, smi_expiration_time = ?, smi_sorting = ? WHERE smi_msg_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfMessageRead = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE smile_msg_table SET smi_read = ? WHERE smi_msg_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfMessagesRead = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // There is no WHERE clause, so this sets the read flag on every row in the table.
        final String _query = "UPDATE smile_msg_table SET smi_read = ?";
        return _query;
      }
    };
  }

  @Override
  public List<SmileMessage> getAllMessages() {
    // There are no arguments, so the query is acquired with zero bind slots; rows come back in
    // whatever order SQLite returns them.
    final String _sql = "SELECT * FROM smile_msg_table";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false asks DBUtil not to copy the result into a separate cursor first; null passes no
    // cancellation signal, so the query cannot be cancelled.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop. If a column is missing,
      // getColumnIndexOrThrow throws instead of reading the wrong field.
      final int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "smi_msg_id");
      final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "smi_message");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "smi_url");
      final int _cursorIndexOfMessageDate = CursorUtil.getColumnIndexOrThrow(_cursor, "messageDate");
      final int _cursorIndexOfExpirationDate = CursorUtil.getColumnIndexOrThrow(_cursor, "expirationDate");
      final int _cursorIndexOfMessageDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "smi_time");
      final int _cursorIndexOfExpirationDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "smi_expiration_time");
      final int _cursorIndexOfMessageType = CursorUtil.getColumnIndexOrThrow(_cursor, "smi_type");
      final int _cursorIndexOfSort = CursorUtil.getColumnIndexOrThrow(_cursor, "smi_sorting");
      final int _cursorIndexOfRead = CursorUtil.getColumnIndexOrThrow(_cursor, "smi_read");
      // The list is presized from the row count; an empty table gives an empty list, never null.
      final List<SmileMessage> _result = new ArrayList<SmileMessage>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SmileMessage _item;
        _item = new SmileMessage();
        final String _tmpMessageId;
        // Each text column is checked with isNull first, so a stored NULL stays null on the
        // object.
        if (_cursor.isNull(_cursorIndexOfMessageId)) {
          _tmpMessageId = null;
        } else {
          _tmpMessageId = _cursor.getString(_cursorIndexOfMessageId);
        }
        _item.setMessageId(_tmpMessageId);
        final String _tmpMessage;
        if (_cursor.isNull(_cursorIndexOfMessage)) {
          _tmpMessage = null;
        } else {
          _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
        }
        _item.setMessage(_tmpMessage);
        final String _tmpUrl;
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _tmpUrl = null;
        } else {
          _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        }
        _item.setUrl(_tmpUrl);
        final String _tmpMessageDate;
        if (_cursor.isNull(_cursorIndexOfMessageDate)) {
          _tmpMessageDate = null;
        } else {
          _tmpMessageDate = _cursor.getString(_cursorIndexOfMessageDate);
        }
        _item.setMessageDate(_tmpMessageDate);
        final String _tmpExpirationDate;
        if (_cursor.isNull(_cursorIndexOfExpirationDate)) {
          _tmpExpirationDate = null;
        } else {
          _tmpExpirationDate = _cursor.getString(_cursorIndexOfExpirationDate);
        }
        _item.setExpirationDate(_tmpExpirationDate);
        final long _tmpMessageDateTime;
        _tmpMessageDateTime = _cursor.getLong(_cursorIndexOfMessageDateTime);
        _item.setMessageDateTime(_tmpMessageDateTime);
        final long _tmpExpirationDateTime;
        _tmpExpirationDateTime = _cursor.getLong(_cursorIndexOfExpirationDateTime);
        _item.setExpirationDateTime(_tmpExpirationDateTime);
        final int _tmpMessageType;
        _tmpMessageType = _cursor.getInt(_cursorIndexOfMessageType);
        _item.setMessageType(_tmpMessageType);
        final int _tmpSort;
        _tmpSort = _cursor.getInt(_cursorIndexOfSort);
        _item.setSort(_tmpSort);
        final boolean _tmpRead;
        final int _tmp_Read;
        _tmp_Read = _cursor.getInt(_cursorIndexOfRead);
        // Any non-zero stored value maps to true, the inverse of the 1/0 encoding used when
        // writing.
        _tmpRead = _tmp_Read != 0;
        _item.setRead(_tmpRead);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public SmileMessage getMessageById(final String id) {
    // The match uses =, so a null id binds NULL, which SQL equality never matches;
    // getMessageById(null) therefore returns null.
    final String _sql = "SELECT * FROM smile_msg_table WHERE smi_msg_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "smi_msg_id");
      final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "smi_message");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "smi_url");
      final int _cursorIndexOfMessageDate = CursorUtil.getColumnIndexOrThrow(_cursor, "messageDate");
      final int _cursorIndexOfExpirationDate = CursorUtil.getColumnIndexOrThrow(_cursor, "expirationDate");
      final int _cursorIndexOfMessageDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "smi_time");
      final int _cursorIndexOfExpirationDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "smi_expiration_time");
      final int _cursorIndexOfMessageType = CursorUtil.getColumnIndexOrThrow(_cursor, "smi_type");
      final int _cursorIndexOfSort = CursorUtil.getColumnIndexOrThrow(_cursor, "smi_sorting");
      final int _cursorIndexOfRead = CursorUtil.getColumnIndexOrThrow(_cursor, "smi_read");
      final SmileMessage _result;
      // Only the first row is mapped. With no matching row the result is null, so callers must
      // handle an unknown id.
      if(_cursor.moveToFirst()) {
        _result = new SmileMessage();
        final String _tmpMessageId;
        if (_cursor.isNull(_cursorIndexOfMessageId)) {
          _tmpMessageId = null;
        } else {
          _tmpMessageId = _cursor.getString(_cursorIndexOfMessageId);
        }
        _result.setMessageId(_tmpMessageId);
        final String _tmpMessage;
        if (_cursor.isNull(_cursorIndexOfMessage)) {
          _tmpMessage = null;
        } else {
          _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
        }
        _result.setMessage(_tmpMessage);
        final String _tmpUrl;
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _tmpUrl = null;
        } else {
          _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        }
        _result.setUrl(_tmpUrl);
        final String _tmpMessageDate;
        if (_cursor.isNull(_cursorIndexOfMessageDate)) {
          _tmpMessageDate = null;
        } else {
          _tmpMessageDate = _cursor.getString(_cursorIndexOfMessageDate);
        }
        _result.setMessageDate(_tmpMessageDate);
        final String _tmpExpirationDate;
        if (_cursor.isNull(_cursorIndexOfExpirationDate)) {
          _tmpExpirationDate = null;
        } else {
          _tmpExpirationDate = _cursor.getString(_cursorIndexOfExpirationDate);
        }
        _result.setExpirationDate(_tmpExpirationDate);
        final long _tmpMessageDateTime;
        _tmpMessageDateTime = _cursor.getLong(_cursorIndexOfMessageDateTime);
        _result.setMessageDateTime(_tmpMessageDateTime);
        final long _tmpExpirationDateTime;
        _tmpExpirationDateTime = _cursor.getLong(_cursorIndexOfExpirationDateTime);
        _result.setExpirationDateTime(_tmpExpirationDateTime);
        final int _tmpMessageType;
        _tmpMessageType = _cursor.getInt(_cursorIndexOfMessageType);
        _result.setMessageType(_tmpMessageType);
        final int _tmpSort;
        _tmpSort = _cursor.getInt(_cursorIndexOfSort);
        _result.setSort(_tmpSort);
        final boolean _tmpRead;
        final int _tmp_Read;
        _tmp_Read = _cursor.getInt(_cursorIndexOfRead);
        _tmpRead = _tmp_Read != 0;
        _result.setRead(_tmpRead);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<SmileMessage> getMessageListByType(final int type) {
    // Sorting value ascending first, then newest smi_time first within equal sorting values.
    final String _sql = "SELECT * FROM smile_msg_table WHERE smi_type = ? ORDER BY smi_sorting ASC, smi_time DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, type);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "smi_msg_id");
      final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "smi_message");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "smi_url");
      final int _cursorIndexOfMessageDate = CursorUtil.getColumnIndexOrThrow(_cursor, "messageDate");
      final int _cursorIndexOfExpirationDate = CursorUtil.getColumnIndexOrThrow(_cursor, "expirationDate");
      final int _cursorIndexOfMessageDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "smi_time");
      final int _cursorIndexOfExpirationDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "smi_expiration_time");
      final int _cursorIndexOfMessageType = CursorUtil.getColumnIndexOrThrow(_cursor, "smi_type");
      final int _cursorIndexOfSort = CursorUtil.getColumnIndexOrThrow(_cursor, "smi_sorting");
      final int _cursorIndexOfRead = CursorUtil.getColumnIndexOrThrow(_cursor, "smi_read");
      // The row mapping is the same as in getAllMessages; only the filter and order differ.
      final List<SmileMessage> _result = new ArrayList<SmileMessage>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SmileMessage _item;
        _item = new SmileMessage();
        final String _tmpMessageId;
        if (_cursor.isNull(_cursorIndexOfMessageId)) {
          _tmpMessageId = null;
        } else {
          _tmpMessageId = _cursor.getString(_cursorIndexOfMessageId);
        }
        _item.setMessageId(_tmpMessageId);
        final String _tmpMessage;
        if (_cursor.isNull(_cursorIndexOfMessage)) {
          _tmpMessage = null;
        } else {
          _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
        }
        _item.setMessage(_tmpMessage);
        final String _tmpUrl;
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _tmpUrl = null;
        } else {
          _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        }
        _item.setUrl(_tmpUrl);
        final String _tmpMessageDate;
        if (_cursor.isNull(_cursorIndexOfMessageDate)) {
          _tmpMessageDate = null;
        } else {
          _tmpMessageDate = _cursor.getString(_cursorIndexOfMessageDate);
        }
        _item.setMessageDate(_tmpMessageDate);
        final String _tmpExpirationDate;
        if (_cursor.isNull(_cursorIndexOfExpirationDate)) {
          _tmpExpirationDate = null;
        } else {
          _tmpExpirationDate = _cursor.getString(_cursorIndexOfExpirationDate);
        }
        _item.setExpirationDate(_tmpExpirationDate);
        final long _tmpMessageDateTime;
        _tmpMessageDateTime = _cursor.getLong(_cursorIndexOfMessageDateTime);
        _item.setMessageDateTime(_tmpMessageDateTime);
        final long _tmpExpirationDateTime;
        _tmpExpirationDateTime = _cursor.getLong(_cursorIndexOfExpirationDateTime);
        _item.setExpirationDateTime(_tmpExpirationDateTime);
        final int _tmpMessageType;
        _tmpMessageType = _cursor.getInt(_cursorIndexOfMessageType);
        _item.setMessageType(_tmpMessageType);
        final int _tmpSort;
        _tmpSort = _cursor.getInt(_cursorIndexOfSort);
        _item.setSort(_tmpSort);
        final boolean _tmpRead;
        final int _tmp_Read;
        _tmp_Read = _cursor.getInt(_cursorIndexOfRead);
        _tmpRead = _tmp_Read != 0;
        _item.setRead(_tmpRead);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getAllReadStateMessagesCount(final boolean read) {
    final String _sql = "SELECT COUNT(*) FROM smile_msg_table WHERE smi_read = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The boolean is bound as 1 or 0 to match the stored encoding, so the row count depends on
    // exact equality with that integer.
    final int _tmp_read = read ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp_read);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // COUNT(*) yields exactly one row even for an empty table, so the 0 fallback only covers a
      // cursor that has no row.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getReadStateMessageCountByType(final int type, final boolean read) {
    // Both conditions must hold. For example, type 2 with read false counts only unread rows of
    // type 2.
    final String _sql = "SELECT COUNT(*) FROM smile_msg_table WHERE smi_type = ? AND smi_read = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, type);
    _argIndex = 2;
    final int _tmp_read = read ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp_read);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insertMessage(final SmileMessage message) {
    __db.assertNotSuspendingTransaction();
    // endTransaction commits only if setTransactionSuccessful was reached; if insert throws, the
    // change is rolled back and the exception propagates.
    __db.beginTransaction();
    try {
      // On a clash with an existing row's unique key, SQLite deletes that row and writes this
      // object in its place, so the old row's read flag is lost.
      __insertionAdapterOfSmileMessage.insert(message);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteMessageByType(final int type) {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired and bound before the transaction begins. It is released after
    // endTransaction, so the next caller gets it unbound from this call.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteMessageByType.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, type);
    __db.beginTransaction();
    try {
      // executeUpdateDelete's affected-row count is discarded, so deleting a type that has no rows
      // is silent.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteMessageByType.release(_stmt);
    }
  }

  @Override
  public void deleteMessageById(final String id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteMessageById.acquire();
    int _argIndex = 1;
    // A null id binds NULL, and smi_msg_id = NULL matches no row, so nothing is deleted.
    if (id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, id);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteMessageById.release(_stmt);
    }
  }

  @Override
  public void updateMessage(final String id, final String message, final String url, final long messageDateTime, final long expirationDateTime, final int sort) {
    __db.assertNotSuspendingTransaction();
    // Bind indexes follow the SQL text, not the parameter list: message 1, url 2, the two times 3
    // and 4, sort 5, id 6.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateMessage.acquire();
    int _argIndex = 1;
    if (message == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, message);
    }
    _argIndex = 2;
    if (url == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, url);
    }
    _argIndex = 3;
    _stmt.bindLong(_argIndex, messageDateTime);
    _argIndex = 4;
    _stmt.bindLong(_argIndex, expirationDateTime);
    _argIndex = 5;
    _stmt.bindLong(_argIndex, sort);
    _argIndex = 6;
    if (id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, id);
    }
    __db.beginTransaction();
    try {
      // An id that matches no row updates nothing and raises no error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateMessage.release(_stmt);
    }
  }

  @Override
  public void messageRead(final String id, final boolean read) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfMessageRead.acquire();
    int _argIndex = 1;
    // The flag is bound as 1 or 0, the same encoding the insertion adapter writes.
    final int _tmp_read = read ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp_read);
    _argIndex = 2;
    // A null id matches no row, so no flag changes.
    if (id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, id);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfMessageRead.release(_stmt);
    }
  }

  @Override
  public void messagesRead(final boolean read) {
    // Affects all rows at once. For example, after messagesRead(true),
    // getAllReadStateMessagesCount(false) returns 0 until a row is inserted or changed.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfMessagesRead.acquire();
    int _argIndex = 1;
    final int _tmp_read = read ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp_read);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfMessagesRead.release(_stmt);
    }
  }

  // Returns an empty list because every mapped column is a String, long, int or boolean and needs
  // no type converter.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
