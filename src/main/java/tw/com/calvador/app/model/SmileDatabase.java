/*
 * Room database over the banner, message, reward item, app description and oil tables, exposed as
 * one process-wide instance. Callers must run init with a non-null context before shared returns
 * anything. The resource handlers do this lazily before taking a DAO.
 */
package tw.com.calvador.app.model;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import tw.com.calvador.app.model.dao.AdBannerDao;
import tw.com.calvador.app.model.dao.AppDescDao;
import tw.com.calvador.app.model.dao.OilDao;
import tw.com.calvador.app.model.dao.RawDao;
import tw.com.calvador.app.model.dao.RewardItemDao;
import tw.com.calvador.app.model.dao.SmileMessageDao;
import tw.com.calvador.app.model.entity.AD;
import tw.com.calvador.app.model.entity.AppDescription;
import tw.com.calvador.app.model.entity.OilInfo;
import tw.com.calvador.app.model.entity.RewardItem;
import tw.com.calvador.app.model.entity.SmileMessage;

@Database(entities = {AD.class, SmileMessage.class, RewardItem.class, AppDescription.class, OilInfo.class},
        version = 1)
public abstract class SmileDatabase extends RoomDatabase {

    // Assigned at most once by init and never reset, so every caller shares one database object.
    private static SmileDatabase INSTANCE;

    public static final void init(@Nullable Context context) {
        // A call is a no-op when an instance already exists or the context is null. The
        // application context is stored so the database does not keep an Activity alive.
        if (INSTANCE == null && context != null) {
            INSTANCE = Room.databaseBuilder(context.getApplicationContext(), SmileDatabase.class,
                    "smile_db").build();
        }
    }

    @Nullable
    public static final SmileDatabase shared() {
        return INSTANCE;
    }

    // # All DAOs...
    public abstract AdBannerDao adBannerDao();

    public abstract RawDao rawDao();

    public abstract SmileMessageDao smileMessageDao();

    public abstract RewardItemDao rewardItemDao();

    public abstract AppDescDao appDescDao();

    public abstract OilDao oilDao();
}
