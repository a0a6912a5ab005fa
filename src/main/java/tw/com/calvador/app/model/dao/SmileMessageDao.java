/*
 * Declares the Room data-access contract for stored SmileMessage rows: reading all rows, one row
 * by id, or the rows of one type in display order; counting rows by read flag, overall or per
 * type; inserting with replacement; deleting by type or by id; and updating either a row's content
 * or the read flag of one or every row. SmileMessageDao_Impl implements it against a RoomDatabase.
 */
package tw.com.calvador.app.model.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

import tw.com.calvador.app.model.entity.SmileMessage;

@Dao
public interface SmileMessageDao {

    @Query("SELECT * FROM " + SmileMessage.TABLE_NAME)
    List<SmileMessage> getAllMessages();

    @Query("SELECT * FROM " + SmileMessage.TABLE_NAME + " WHERE " + SmileMessage.COL_ID + " = :id")
    SmileMessage getMessageById(String id);

    /**
     * Rows are sorted by sorting value ascending, then newest timestamp first within equal sorting
     * values. For example, (sort 1, t 100), (1, 200), (0, 50) come back as (0, 50), (1, 200), (1,
     * 100).
     */
    @Query("SELECT * FROM " + SmileMessage.TABLE_NAME + " WHERE " + SmileMessage.COL_TYPE + " = :type ORDER BY "
            + SmileMessage.COL_SORTING + " ASC, " + SmileMessage.COL_MESSAGE_DATETIME + " DESC")
    List<SmileMessage> getMessageListByType(int type);

    @Query("SELECT COUNT(*) FROM " + SmileMessage.TABLE_NAME + " WHERE " + SmileMessage.COL_READ + " = :read")
    int getAllReadStateMessagesCount(boolean read);

    @Query("SELECT COUNT(*) FROM " + SmileMessage.TABLE_NAME + " WHERE " + SmileMessage.COL_TYPE + " = :type AND "
            + SmileMessage.COL_READ + " = :read")
    int getReadStateMessageCountByType(int type, boolean read);

    /**
     * REPLACE means a row that clashes with an existing row on a unique key is overwritten by this
     * object in full, including its read flag.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertMessage(SmileMessage message);

    @Query("DELETE FROM " + SmileMessage.TABLE_NAME + " WHERE " + SmileMessage.COL_TYPE + " = :type")
    void deleteMessageByType(int type);

    @Query("DELETE FROM " + SmileMessage.TABLE_NAME + " WHERE " + SmileMessage.COL_ID + " = :id")
    void deleteMessageById(String id);

    /**
     * Rewrites the content and timing columns of one row found by id; its type and read flag keep
     * their stored values.
     */
    @Query("UPDATE " + SmileMessage.TABLE_NAME + " SET " + SmileMessage.COL_MESSAGE + " = :message, "
            + SmileMessage.COL_URL + " = :url, " + SmileMessage.COL_MESSAGE_DATETIME + " = :messageDateTime, "
            + SmileMessage.COL_EXPIRATION_DATETIME + " = :expirationDateTime, " + SmileMessage.COL_SORTING + " = :sort WHERE "
            + SmileMessage.COL_ID + " = :id")
    void updateMessage(String id, String message, String url, long messageDateTime, long expirationDateTime, int sort);

    @Query("UPDATE " + SmileMessage.TABLE_NAME + " SET " + SmileMessage.COL_READ + " = :read WHERE " + SmileMessage.COL_ID + " = :id")
    void messageRead(String id, boolean read);

    @Query("UPDATE " + SmileMessage.TABLE_NAME + " SET " + SmileMessage.COL_READ + " = :read")
    void messagesRead(boolean read);
}
