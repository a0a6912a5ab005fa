/*
 * Room implementation of RewardItemDao. The constructor builds an INSERT OR REPLACE adapter for
 * the ten RewardItem columns and a reusable DELETE statement. The two list queries differ only in
 * sort direction and map rows the same way. getRewardById uses that mapping for at most one row.
 * Each of the five DAO methods asserts that it is not inside a suspending transaction. The writes
 * commit only when their statement returns normally.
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

import tw.com.calvador.app.model.entity.RewardItem;


@SuppressWarnings({"unchecked", "deprecation"})
public final class RewardItemDao_Impl implements RewardItemDao {
  private final RoomDatabase __db;

  // Binds RewardItem fields to positions 1 to 10 in the order of the column list in createQuery.
  private final EntityInsertionAdapter<RewardItem> __insertionAdapterOfRewardItem;

  // Shared DELETE statement, acquired and released on each deleteAll call.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;


  public RewardItemDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRewardItem = new EntityInsertionAdapter<RewardItem>(__db) {
      @Override
      public String createQuery() {
        // Two columns, smilePointStr and openPointStr, have names without the rw_item_ prefix. The
        // cursor lookups below must use these exact names.
        return "INSERT OR REPLACE INTO `reward_item_table` (`rw_item_id`,`rw_item_name`,`rw_item_desc`,`rw_item_img_url`,`smilePointStr`,`rw_item_s_point`,`openPointStr`,`rw_item_op_point`,`rw_item_prepaid`,`rw_item_sorting`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RewardItem value) {
        // Each String field is bound as NULL when it is null, because bindString is never given
        // null.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDescription());
        }
        if (value.getImageUrl() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getImageUrl());
        }
        if (value.getSmilePointStr() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getSmilePointStr());
        }
        // The smile point, open point and sort are primitive ints, so positions 6, 8 and 10 are
        // never NULL.
        stmt.bindLong(6, value.getSmilePoint());
        if (value.getOpenPointStr() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getOpenPointStr());
        }
        // The open point is stored as a number in rw_item_op_point, which both list queries sort
        // on. The text form in openPointStr does not affect order.
        stmt.bindLong(8, value.getOpenPoint());
        if (value.getPrePaid() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getPrePaid());
        }
        stmt.bindLong(10, value.getSort());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM reward_item_table";
        return _query;
      }
    };
  }

  @Override
  public List<RewardItem> getOpenPointAscendingList() {
    // Numeric ascending sort on the open point. Example: rows with 300, 100 and 200 come back as
    // 100, 200, 300. The order of tied values is not set by the query.
    final String _sql = "SELECT * FROM reward_item_table ORDER BY rw_item_op_point ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Fails fast if called from inside a suspending transaction, before any query runs.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // All ten columns are found by name once, before the loop. A renamed column makes
      // getColumnIndexOrThrow throw.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "rw_item_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "rw_item_name");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "rw_item_desc");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "rw_item_img_url");
      final int _cursorIndexOfSmilePointStr = CursorUtil.getColumnIndexOrThrow(_cursor, "smilePointStr");
      final int _cursorIndexOfSmilePoint = CursorUtil.getColumnIndexOrThrow(_cursor, "rw_item_s_point");
      final int _cursorIndexOfOpenPointStr = CursorUtil.getColumnIndexOrThrow(_cursor, "openPointStr");
      final int _cursorIndexOfOpenPoint = CursorUtil.getColumnIndexOrThrow(_cursor, "rw_item_op_point");
      final int _cursorIndexOfPrePaid = CursorUtil.getColumnIndexOrThrow(_cursor, "rw_item_prepaid");
      final int _cursorIndexOfSort = CursorUtil.getColumnIndexOrThrow(_cursor, "rw_item_sorting");
      // Sized from the row count. An empty table gives an empty list, never null.
      final List<RewardItem> _result = new ArrayList<RewardItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final RewardItem _item;
        _item = new RewardItem();
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _item.setName(_tmpName);
        final String _tmpDescription;
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        _item.setDescription(_tmpDescription);
        final String _tmpImageUrl;
        if (_cursor.isNull(_cursorIndexOfImageUrl)) {
          _tmpImageUrl = null;
        } else {
          _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
        }
        _item.setImageUrl(_tmpImageUrl);
        final String _tmpSmilePointStr;
        if (_cursor.isNull(_cursorIndexOfSmilePointStr)) {
          _tmpSmilePointStr = null;
        } else {
          _tmpSmilePointStr = _cursor.getString(_cursorIndexOfSmilePointStr);
        }
        _item.setSmilePointStr(_tmpSmilePointStr);
        final int _tmpSmilePoint;
        // The point values are read as primitives with no isNull check. Only the String columns
        // check for NULL.
        _tmpSmilePoint = _cursor.getInt(_cursorIndexOfSmilePoint);
        _item.setSmilePoint(_tmpSmilePoint);
        final String _tmpOpenPointStr;
        if (_cursor.isNull(_cursorIndexOfOpenPointStr)) {
          _tmpOpenPointStr = null;
        } else {
          _tmpOpenPointStr = _cursor.getString(_cursorIndexOfOpenPointStr);
        }
        _item.setOpenPointStr(_tmpOpenPointStr);
        final int _tmpOpenPoint;
        _tmpOpenPoint = _cursor.getInt(_cursorIndexOfOpenPoint);
        _item.setOpenPoint(_tmpOpenPoint);
        final String _tmpPrePaid;
        if (_cursor.isNull(_cursorIndexOfPrePaid)) {
          _tmpPrePaid = null;
        } else {
          _tmpPrePaid = _cursor.getString(_cursorIndexOfPrePaid);
        }
        _item.setPrePaid(_tmpPrePaid);
        final int _tmpSort;
        _tmpSort = _cursor.getInt(_cursorIndexOfSort);
        _item.setSort(_tmpSort);
        _result.add(_item);
      }
      // The list is built in cursor order, so the SQL ORDER BY sets the order the caller sees.
      return _result;
    } finally {
      // The cursor and statement are released even when mapping throws partway through.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<RewardItem> getOpenPointDescendingList() {
    // Same as the ascending query but reversed. For 300, 100 and 200 the result is 300, 200, 100.
    final String _sql = "SELECT * FROM reward_item_table ORDER BY rw_item_op_point DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "rw_item_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "rw_item_name");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "rw_item_desc");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "rw_item_img_url");
      final int _cursorIndexOfSmilePointStr = CursorUtil.getColumnIndexOrThrow(_cursor, "smilePointStr");
      final int _cursorIndexOfSmilePoint = CursorUtil.getColumnIndexOrThrow(_cursor, "rw_item_s_point");
      final int _cursorIndexOfOpenPointStr = CursorUtil.getColumnIndexOrThrow(_cursor, "openPointStr");
      final int _cursorIndexOfOpenPoint = CursorUtil.getColumnIndexOrThrow(_cursor, "rw_item_op_point");
      final int _cursorIndexOfPrePaid = CursorUtil.getColumnIndexOrThrow(_cursor, "rw_item_prepaid");
      final int _cursorIndexOfSort = CursorUtil.getColumnIndexOrThrow(_cursor, "rw_item_sorting");
      // The row mapping below is the same as in getOpenPointAscendingList. A new column has to be
      // added to both, and to getRewardById.
      final List<RewardItem> _result = new ArrayList<RewardItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final RewardItem _item;
        _item = new RewardItem();
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _item.setName(_tmpName);
        final String _tmpDescription;
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        _item.setDescription(_tmpDescription);
        final String _tmpImageUrl;
        if (_cursor.isNull(_cursorIndexOfImageUrl)) {
          _tmpImageUrl = null;
        } else {
          _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
        }
        _item.setImageUrl(_tmpImageUrl);
        final String _tmpSmilePointStr;
        if (_cursor.isNull(_cursorIndexOfSmilePointStr)) {
          _tmpSmilePointStr = null;
        } else {
          _tmpSmilePointStr = _cursor.getString(_cursorIndexOfSmilePointStr);
        }
        _item.setSmilePointStr(_tmpSmilePointStr);
        final int _tmpSmilePoint;
        _tmpSmilePoint = _cursor.getInt(_cursorIndexOfSmilePoint);
        _item.setSmilePoint(_tmpSmilePoint);
        final String _tmpOpenPointStr;
        if (_cursor.isNull(_cursorIndexOfOpenPointStr)) {
          _tmpOpenPointStr = null;
        } else {
          _tmpOpenPointStr = _cursor.getString(_cursorIndexOfOpenPointStr);
        }
        _item.setOpenPointStr(_tmpOpenPointStr);
        final int _tmpOpenPoint;
        _tmpOpenPoint = _cursor.getInt(_cursorIndexOfOpenPoint);
        _item.setOpenPoint(_tmpOpenPoint);
        final String _tmpPrePaid;
        if (_cursor.isNull(_cursorIndexOfPrePaid)) {
          _tmpPrePaid = null;
        } else {
          _tmpPrePaid = _cursor.getString(_cursorIndexOfPrePaid);
        }
        _item.setPrePaid(_tmpPrePaid);
        final int _tmpSort;
        _tmpSort = _cursor.getInt(_cursorIndexOfSort);
        _item.setSort(_tmpSort);
        _result.add(_item);
      }
      // Returns a fresh list of new RewardItem objects on every call.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public RewardItem getRewardById(final String id) {
    final String _sql = "SELECT * FROM reward_item_table WHERE rw_item_id = ?";
    // One argument slot, for the id, filled by bindNull or bindString below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds NULL, which matches no row, so the result is null.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "rw_item_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "rw_item_name");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "rw_item_desc");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "rw_item_img_url");
      final int _cursorIndexOfSmilePointStr = CursorUtil.getColumnIndexOrThrow(_cursor, "smilePointStr");
      final int _cursorIndexOfSmilePoint = CursorUtil.getColumnIndexOrThrow(_cursor, "rw_item_s_point");
      final int _cursorIndexOfOpenPointStr = CursorUtil.getColumnIndexOrThrow(_cursor, "openPointStr");
      final int _cursorIndexOfOpenPoint = CursorUtil.getColumnIndexOrThrow(_cursor, "rw_item_op_point");
      final int _cursorIndexOfPrePaid = CursorUtil.getColumnIndexOrThrow(_cursor, "rw_item_prepaid");
      final int _cursorIndexOfSort = CursorUtil.getColumnIndexOrThrow(_cursor, "rw_item_sorting");
      final RewardItem _result;
      // Only the first matching row is read. Any further rows with the same id are ignored.
      if(_cursor.moveToFirst()) {
        _result = new RewardItem();
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        _result.setId(_tmpId);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _result.setName(_tmpName);
        final String _tmpDescription;
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        _result.setDescription(_tmpDescription);
        final String _tmpImageUrl;
        if (_cursor.isNull(_cursorIndexOfImageUrl)) {
          _tmpImageUrl = null;
        } else {
          _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
        }
        _result.setImageUrl(_tmpImageUrl);
        final String _tmpSmilePointStr;
        if (_cursor.isNull(_cursorIndexOfSmilePointStr)) {
          _tmpSmilePointStr = null;
        } else {
          _tmpSmilePointStr = _cursor.getString(_cursorIndexOfSmilePointStr);
        }
        _result.setSmilePointStr(_tmpSmilePointStr);
        final int _tmpSmilePoint;
        _tmpSmilePoint = _cursor.getInt(_cursorIndexOfSmilePoint);
        _result.setSmilePoint(_tmpSmilePoint);
        final String _tmpOpenPointStr;
        if (_cursor.isNull(_cursorIndexOfOpenPointStr)) {
          _tmpOpenPointStr = null;
        } else {
          _tmpOpenPointStr = _cursor.getString(_cursorIndexOfOpenPointStr);
        }
        _result.setOpenPointStr(_tmpOpenPointStr);
        final int _tmpOpenPoint;
        _tmpOpenPoint = _cursor.getInt(_cursorIndexOfOpenPoint);
        _result.setOpenPoint(_tmpOpenPoint);
        final String _tmpPrePaid;
        if (_cursor.isNull(_cursorIndexOfPrePaid)) {
          _tmpPrePaid = null;
        } else {
          _tmpPrePaid = _cursor.getString(_cursorIndexOfPrePaid);
        }
        _result.setPrePaid(_tmpPrePaid);
        final int _tmpSort;
        _tmpSort = _cursor.getInt(_cursorIndexOfSort);
        _result.setSort(_tmpSort);
      } else {
        // No match gives null, not an empty RewardItem.
        _result = null;
      }
      return _result;
    } finally {
      // The pooled query is released in finally on every path, including an early throw.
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
      // Committed only if executeUpdateDelete returns normally. Otherwise endTransaction rolls
      // back.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public void insertAll(final List<RewardItem> list) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list goes in one transaction. A conflicting rw_item_id replaces the stored row
      // instead of failing.
      __insertionAdapterOfRewardItem.insert(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // No type converters are needed because every RewardItem column is a String or an int.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
