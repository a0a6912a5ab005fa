/*
 * Room implementation of OilDao. The constructor builds an insertion adapter for the five OilInfo
 * columns and two reusable statements, one for DELETE and one for the price UPDATE. getAll maps
 * every row into an OilInfo in whatever order SQLite returns them. updatePriceById, deleteAll and
 * insertAll each run their write in a transaction. The shared statements are released in finally
 * blocks.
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

import tw.com.calvador.app.model.entity.OilInfo;


@SuppressWarnings({"unchecked", "deprecation"})
public final class OilDao_Impl implements OilDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<OilInfo> __insertionAdapterOfOilInfo;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Reused by each updatePriceById call: it is acquired, bound, run, then released.
  private final SharedSQLiteStatement __preparedStmtOfUpdatePriceById;


  public OilDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfOilInfo = new EntityInsertionAdapter<OilInfo>(__db) {
      @Override
      public String createQuery() {
        // Column order here sets the positions that bind uses below.
        return "INSERT OR REPLACE INTO `oil_info_table` (`oil_id`,`oil_name`,`oil_price`,`oil_icon_res`,`oil_bg_color`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OilInfo value) {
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
        // The float price is widened to double for binding and read back with getFloat. For
        // example, 31.5f is stored as 31.5 and comes back as 31.5f.
        stmt.bindDouble(3, value.getPrice());
        // The icon resource is an int, bound as a long. It is never NULL.
        stmt.bindLong(4, value.getIconResource());
        if (value.getBackgroundColor() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getBackgroundColor());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM oil_info_table";
        return _query;
      }
    };
    this.__preparedStmtOfUpdatePriceById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE oil_info_table SET oil_price = ? WHERE oil_id = ?";
        return _query;
      }
    };
  }

  @Override
  public List<OilInfo> getAll() {
    // There is no ORDER BY, so the list order is not defined by this query.
    final String _sql = "SELECT * FROM oil_info_table";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "oil_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "oil_name");
      final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "oil_price");
      final int _cursorIndexOfIconResource = CursorUtil.getColumnIndexOrThrow(_cursor, "oil_icon_res");
      final int _cursorIndexOfBackgroundColor = CursorUtil.getColumnIndexOrThrow(_cursor, "oil_bg_color");
      // Sized from the row count. An empty table gives an empty list.
      final List<OilInfo> _result = new ArrayList<OilInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final OilInfo _item;
        _item = new OilInfo();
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
        final float _tmpPrice;
        // Price and icon are primitives read with no isNull check, unlike the String columns.
        _tmpPrice = _cursor.getFloat(_cursorIndexOfPrice);
        _item.setPrice(_tmpPrice);
        final int _tmpIconResource;
        _tmpIconResource = _cursor.getInt(_cursorIndexOfIconResource);
        _item.setIconResource(_tmpIconResource);
        final String _tmpBackgroundColor;
        if (_cursor.isNull(_cursorIndexOfBackgroundColor)) {
          _tmpBackgroundColor = null;
        } else {
          _tmpBackgroundColor = _cursor.getString(_cursorIndexOfBackgroundColor);
        }
        _item.setBackgroundColor(_tmpBackgroundColor);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor and statement are released even if mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void updatePriceById(final String id, final float price) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdatePriceById.acquire();
    int _argIndex = 1;
    // Price takes position 1 and id takes position 2, matching SET ... WHERE in the statement
    // text.
    _stmt.bindDouble(_argIndex, price);
    _argIndex = 2;
    // A null id binds NULL, which matches no row, so nothing is updated.
    if (id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, id);
    }
    __db.beginTransaction();
    try {
      // The number of rows changed is returned by executeUpdateDelete but not used here, so a
      // missing id is silent.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The statement goes back to the shared holder for reuse only after the transaction has
      // ended.
      __preparedStmtOfUpdatePriceById.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // All rows are removed in one transaction and committed only if no exception is thrown.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public void insertAll(final List<OilInfo> list) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Either every row in the list is written or none is. A conflicting id replaces the stored
      // row.
      __insertionAdapterOfOilInfo.insert(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // No type converters are needed because every OilInfo column is a String, float or int.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
