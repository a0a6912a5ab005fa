/*
 * Room DAO for reward items: read all of them sorted by open point in either direction, find one
 * by id, delete all, or insert a list where conflicting rows are replaced.
 */
package tw.com.calvador.app.model.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

import tw.com.calvador.app.model.entity.RewardItem;

@Dao
public interface RewardItemDao {

    @Query("SELECT * FROM " + RewardItem.TABLE_NAME + " ORDER BY " + RewardItem.COL_OPEN_POINT + " ASC")
    List<RewardItem> getOpenPointAscendingList();

    @Query("SELECT * FROM " + RewardItem.TABLE_NAME + " ORDER BY " + RewardItem.COL_OPEN_POINT + " DESC")
    List<RewardItem> getOpenPointDescendingList();

    /**
     * Returns null when no row has the given id.
     */
    @Query("SELECT * FROM " + RewardItem.TABLE_NAME + " WHERE " + RewardItem.COL_ID + " = :id")
    RewardItem getRewardById(String id);

    @Query("DELETE FROM " + RewardItem.TABLE_NAME)
    void deleteAll();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<RewardItem> list);
}
