/*
 * Room implementation of RawDao. It only keeps the database reference, since there are no methods
 * to implement.
 */
package tw.com.calvador.app.model.dao;

import androidx.room.RoomDatabase;

import java.util.Collections;
import java.util.List;


@SuppressWarnings({"unchecked", "deprecation"})
public final class RawDao_Impl implements RawDao {
  private final RoomDatabase __db;


  public RawDao_Impl(RoomDatabase __db) {
    this.__db = __db;
  }


  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
