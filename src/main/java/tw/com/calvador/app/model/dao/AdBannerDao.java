/*
 * Room DAO for the ad banner table: read every row in ascending sorting order, delete all rows, or
 * insert a list where conflicting rows are replaced.
 */
package tw.com.calvador.app.model.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

import tw.com.calvador.app.model.entity.AD;

@Dao
public interface AdBannerDao {

    @Query("SELECT * FROM " + AD.TABLE_NAME + " ORDER BY " + AD.COL_SORTING + " ASC")
    List<AD> getAllBySorting();

    @Query("DELETE FROM " + AD.TABLE_NAME)
    void deleteAll();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<AD> list);
}
