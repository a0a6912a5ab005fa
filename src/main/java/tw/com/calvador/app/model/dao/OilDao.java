/*
 * Room DAO for fuel price rows: read all of them, change one price by id, delete all, or insert a
 * list where conflicting rows are replaced.
 */
package tw.com.calvador.app.model.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

import tw.com.calvador.app.model.entity.OilInfo;

@Dao
public interface OilDao {

    @Query("SELECT * FROM " + OilInfo.TABLE_NAME)
    List<OilInfo> getAll();

    /**
     * Only the price column of the row whose id matches is changed. If no row matches, nothing
     * changes.
     */
    @Query("UPDATE " + OilInfo.TABLE_NAME + " SET " + OilInfo.COL_PRICE + " = :price WHERE " + OilInfo.COL_ID + " = :id")
    void updatePriceById(String id, float price);

    @Query("DELETE FROM " + OilInfo.TABLE_NAME)
    void deleteAll();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<OilInfo> list);
}
