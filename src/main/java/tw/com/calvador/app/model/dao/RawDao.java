/*
 * Room DAO interface with no query methods declared.
 */
package tw.com.calvador.app.model.dao;

import androidx.room.Dao;

@Dao
public interface RawDao {
}
