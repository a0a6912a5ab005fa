/*
 * Room implementation of AdBannerDao. The constructor builds an insertion adapter for the five AD
 * columns and a reusable DELETE statement. getAllBySorting runs its select and maps each cursor
 * row into a new AD. deleteAll and insertAll each run inside their own transaction. Each of these
 * three methods first asserts that it is not inside a suspending transaction.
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

import tw.com.calvador.app.model.entity.AD;


@SuppressWarnings({"unchecked", "deprecation"})
public final class AdBannerDao_Impl implements AdBannerDao {
  private final RoomDatabase __db;

  // Binds AD fields to positions 1 to 5 in the same order as the column list in createQuery.
  // Changing one means changing the other.
  private final EntityInsertionAdapter<AD> __insertionAdapterOfAD;

  // Acquired and released on each deleteAll call, so the one compiled DELETE can be reused.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;


  public AdBannerDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAD = new EntityInsertionAdapter<AD>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means a row whose key conflicts is replaced by the new row.
        return "INSERT OR REPLACE INTO `ad_banner_table` (`ad_id`,`ad_name`,`ad_img_url`,`ad_link_url`,`ad_sorting`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AD value) {
        // Null strings are bound with bindNull, so bindString is never given null. The same
        // pattern is used for each String column.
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
        if (value.getImageUrl() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getImageUrl());
        }
        if (value.getAdLink() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getAdLink());
        }
        // getSort is a primitive int, so position 5 is always bound as a number and never as NULL.
        stmt.bindLong(5, value.getSort());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM ad_banner_table";
        return _query;
      }
    };
  }

  @Override
  public List<AD> getAllBySorting() {
    final String _sql = "SELECT * FROM ad_banner_table ORDER BY ad_sorting ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are found once, by name, before the loop. If a column is missing,
      // getColumnIndexOrThrow throws.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "ad_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "ad_name");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "ad_img_url");
      final int _cursorIndexOfAdLink = CursorUtil.getColumnIndexOrThrow(_cursor, "ad_link_url");
      final int _cursorIndexOfSort = CursorUtil.getColumnIndexOrThrow(_cursor, "ad_sorting");
      // Sized from the row count. An empty table gives an empty list, never null.
      final List<AD> _result = new ArrayList<AD>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AD _item;
        _item = new AD();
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
        final String _tmpImageUrl;
        if (_cursor.isNull(_cursorIndexOfImageUrl)) {
          _tmpImageUrl = null;
        } else {
          _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
        }
        _item.setImageUrl(_tmpImageUrl);
        final String _tmpAdLink;
        if (_cursor.isNull(_cursorIndexOfAdLink)) {
          _tmpAdLink = null;
        } else {
          _tmpAdLink = _cursor.getString(_cursorIndexOfAdLink);
        }
        _item.setAdLink(_tmpAdLink);
        final int _tmpSort;
        // Sort is read as a primitive with no isNull check, unlike the String columns.
        _tmpSort = _cursor.getInt(_cursorIndexOfSort);
        _item.setSort(_tmpSort);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The finally block closes the cursor and releases the statement, even when mapping throws.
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
      // The change commits only if setTransactionSuccessful is reached. If executeUpdateDelete
      // throws, endTransaction rolls it back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public void insertAll(final List<AD> list) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list goes in one transaction, so either every row is written or none is.
      __insertionAdapterOfAD.insert(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // No type converters are needed because every AD column is a String or an int.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
