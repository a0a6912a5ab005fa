/*
 * Room DAO for stored app description texts: find one row by id, delete all rows, or insert a list
 * where conflicting rows are replaced.
 */
package tw.com.calvador.app.model.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

import tw.com.calvador.app.model.entity.AppDescription;

@Dao
public interface AppDescDao {

    /** 依 id 取得單筆說明文字, 沒有時為 null. */
    @Query("SELECT * FROM " + AppDescription.TABLE_NAME + " WHERE " + AppDescription.COL_ID + " = :id")
    AppDescription getAllById(String id);

    @Query("DELETE FROM " + AppDescription.TABLE_NAME)
    void deleteAll();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<AppDescription> list);
}
