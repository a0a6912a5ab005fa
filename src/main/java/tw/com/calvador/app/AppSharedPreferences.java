/*
 * Persists app state in one private SharedPreferences file: the current user, a generated device
 * id, cached CDN, station and oil price data, plus flags, counters and tokens used by update
 * prompts, announcements, push registration and deep links. A single instance is created by init
 * and returned by shared(), which gives null until init has run, so callers must init first, as
 * FcmPushTokenHelper does lazily. Every accessor fetches the file again through getPreferences,
 * and object values round-trip as JSON through the Gson parser from AppUtils, reading back as null
 * when nothing is stored. Most writes use commit and wait for the disk write; the reward count,
 * the notification count removal and the deep link writes use apply, which returns at once.
 */
package tw.com.calvador.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import tw.com.calvador.app.common.AppUtils;
import tw.com.calvador.app.model.entity.CdnLinks;
import tw.com.calvador.app.model.entity.CountiesStation;
import tw.com.calvador.app.model.entity.OilPrice;
import tw.com.calvador.app.model.entity.StationService;
import tw.com.calvador.app.model.entity.User;

public class AppSharedPreferences
{
    /**
     * Name of the backing preferences file; every stored value lives under it, so renaming it
     * leaves earlier data unread.
     */
    private static final String PREF_NAME = "picsmileapp";
    private static final String KEY_USER_DATA = "usr_data";
    private static final String KEY_DEVICE_ID = "devid";
    private static final String KEY_CDNS_DATA = "cdn_links_data";
    private static final String KEY_OIL_PRICE = "cdn_oil_price_data";
    private static final String KEY_COUNTIES_STATIONS = "cdn_counties_stations_data";
    private static final String KEY_STATION_SERVICE = "cdn_station_service_data";

    /**
     * The key strings below are the persisted names; changing one makes its previously saved value
     * unreachable.
     */
    private static final String KEY_APP_UPDATE_DENY_DATE = "app_update_deny_date";
    private static final String KEY_ANNOUNCEMENT_AD_SHOWINFO = "announce_ad_showing";
    private static final String KEY_OPENING_BARCODE_IN_MAIN = "barcode_opening_in_main";
    private static final String KEY_FCM_PUSH_TOKEN = "fcm_push_token";
    private static final String KEY_FCM_PUSH_TOKEN_REGITERED = "is_fcm_push_token_reg";
    private static final String KEY_FCM_OLD_PUSH_TOKEN = "fcm_old_push_token";
    private static final String KEY_NOTIFICATION_UNREAD_COUNT = "notification_unread_count";
    private static final String KEY_REWARD_UNUSED_COUNT = "reward_unused_count";
    private static final String KEY_DEEP_LINK_PATH = "deep_link_path";

    /**
     * Holds the single instance; stays null until init is called.
     */
    private static AppSharedPreferences INSTANCE = null;

    /**
     * The Context passed to the first init call, kept for as long as the instance lives;
     * SmileApplication passes the Application itself.
     */
    private Context context;

    private AppSharedPreferences(Context ctx)
    {
        this.context = ctx;
    }

    /**
     * The null check is repeated inside the lock so only the first caller creates the instance;
     * later calls, even with a different Context, change nothing.
     */
    public static final void init(Context app)
    {
        if (INSTANCE == null) {
            synchronized (AppSharedPreferences.class) {
                if (INSTANCE == null) {
                    INSTANCE = new AppSharedPreferences(app);
                }
            }
        }
    }

    /**
     * Returns null if init has not run yet.
     */
    public static final AppSharedPreferences shared()
    {
        return INSTANCE;
    }

    public SharedPreferences getPreferences()
    {
        // The file is looked up again on every call, with MODE_PRIVATE so only this app can read
        // it.
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Parses a new User from the stored JSON on each call, so edits to the returned object are not
     * kept unless passed back to saveUser; returns null when nothing or an empty string is stored.
     */
    public User getUser()
    {
        SharedPreferences pref = getPreferences();
        String ujson = pref.getString(KEY_USER_DATA, null);
        if (!TextUtils.isEmpty(ujson)) {
            Gson parser = AppUtils.obtainDefaultGsonParser();
            return parser.fromJson(ujson, User.class);
        }
        return null;
    }

    /**
     * A null user writes nothing and still reports true; otherwise the result is commit's, which
     * is false when the write fails.
     */
    public boolean saveUser(User usr)
    {
        boolean ret = true;
        if (usr != null) {
            Gson parser = AppUtils.obtainDefaultGsonParser();
            SharedPreferences pref = getPreferences();
            Editor ed = pref.edit();
            ed.putString(KEY_USER_DATA, parser.toJson(usr));
            ret = ed.commit();
        }
        return ret;
    }

    /**
     * Overwrites any stored user with a fresh guest.
     */
    public void createGuest()
    {
        User guest = User.createGuest();
        saveUser(guest);
    }

    /**
     * Generates a random UUID on the first call and stores it, so later calls return the same id
     * until the app's data is cleared.
     */
    public String getDeviceId()
    {
        SharedPreferences pref = getPreferences();
        String id = pref.getString(KEY_DEVICE_ID, null);
        if (TextUtils.isEmpty(id)) {
            // create a new device id.
            id = UUID.randomUUID().toString();
            Editor ed = pref.edit();
            ed.putString(KEY_DEVICE_ID, id);
            ed.commit();
        }
        return id;
    }

    public void setBarCodeOpening(boolean opening)
    {
        SharedPreferences pre = getPreferences();
        SharedPreferences.Editor ed = pre.edit();
        ed.putBoolean(KEY_OPENING_BARCODE_IN_MAIN, opening);
        ed.commit();
    }

    public boolean getBarCodeOpening()
    {
        SharedPreferences pre = getPreferences();
        return pre.getBoolean(KEY_OPENING_BARCODE_IN_MAIN, false);
    }

    /**
     * The old entry is removed and committed first, so an empty annid clears the value; otherwise
     * a single "id,date" string is stored, the date formatted by AppUtils.dateToString from the
     * millisecond time.
     */
    public void setAnnouncementAdShowInfo(String annid, long showDate)
    {
        SharedPreferences pt = getPreferences();
        Editor ed = pt.edit();
        ed.remove(KEY_ANNOUNCEMENT_AD_SHOWINFO);
        ed.commit();
        if (!TextUtils.isEmpty(annid)) {
            ed.putString(KEY_ANNOUNCEMENT_AD_SHOWINFO, annid + "," + AppUtils.dateToString(showDate));
            ed.commit();
        }
    }

    /**
     * Splits the stored string on commas, giving element 0 the id and element 1 the date text when
     * neither contains a comma; returns null when nothing is stored.
     */
    public String[] getAnnouncementAdShowInfo()
    {
        SharedPreferences pt = getPreferences();
        String ain = pt.getString(KEY_ANNOUNCEMENT_AD_SHOWINFO, null);
        if (!TextUtils.isEmpty(ain)) {
            return ain.split(",");
        }
        return null;
    }

    /**
     * A null argument keeps whatever was cached before.
     */
    public void saveCdnLinks(CdnLinks cdns)
    {
        if (cdns != null) {
            Gson parser = AppUtils.obtainDefaultGsonParser();
            SharedPreferences pref = getPreferences();
            Editor ed = pref.edit();
            ed.putString(KEY_CDNS_DATA, parser.toJson(cdns));
            ed.commit();
        }
    }

    public CdnLinks getLocalCdnLinks()
    {
        SharedPreferences pref = getPreferences();
        String cdnjson = pref.getString(KEY_CDNS_DATA, null);
        if (!TextUtils.isEmpty(cdnjson)) {
            Gson parser = AppUtils.obtainDefaultGsonParser();
            return parser.fromJson(cdnjson, CdnLinks.class);
        }
        return null;
    }

    public void saveStationServices(List<StationService> data)
    {
        if (data != null) {
            Gson parser = AppUtils.obtainDefaultGsonParser();
            SharedPreferences pref = getPreferences();
            Editor ed = pref.edit();
            ed.putString(KEY_STATION_SERVICE, parser.toJson(data));
            ed.commit();
        }
    }

    public List<StationService> getStationServices()
    {
        SharedPreferences pref = getPreferences();
        String namesjson = pref.getString(KEY_STATION_SERVICE, null);
        if (!TextUtils.isEmpty(namesjson)) {
            Gson parser = AppUtils.obtainDefaultGsonParser();
            // A TypeToken carries the full List<StationService> type that Gson needs, since a
            // plain class literal cannot express the element type.
            Type t = new TypeToken<List<StationService>>(){}.getType();
            return parser.fromJson(namesjson,t);
        }
        return null;
    }

    public void saveCountiesStations(List<CountiesStation> cstatlist)
    {
        if (cstatlist != null) {
            Gson parser = AppUtils.obtainDefaultGsonParser();
            SharedPreferences pref = getPreferences();
            Editor ed = pref.edit();
            ed.putString(KEY_COUNTIES_STATIONS, parser.toJson(cstatlist));
            ed.commit();
        }
    }

    public List<CountiesStation> getCountiesStations()
    {
        SharedPreferences pref = getPreferences();
        String opsjson = pref.getString(KEY_COUNTIES_STATIONS, null);
        if (!TextUtils.isEmpty(opsjson)) {
            Gson parser = AppUtils.obtainDefaultGsonParser();
            Type t = new TypeToken<List<CountiesStation>>(){}.getType();
            return parser.fromJson(opsjson,t);
        }
        return null;
    }

    /**
     * Null is ignored, keeping the previous cached price.
     */
    public void saveOilPrice(OilPrice oprice)
    {
        if (oprice != null) {
            Gson parser = AppUtils.obtainDefaultGsonParser();
            SharedPreferences pref = getPreferences();
            Editor ed = pref.edit();
            ed.putString(KEY_OIL_PRICE, parser.toJson(oprice));
            ed.commit();
        }
    }

    public OilPrice getOilPrice()
    {
        SharedPreferences pref = getPreferences();
        String opsjson = pref.getString(KEY_OIL_PRICE, null);
        if (!TextUtils.isEmpty(opsjson)) {
            Gson parser = AppUtils.obtainDefaultGsonParser();
            Type t = new TypeToken<OilPrice>(){}.getType();
            return parser.fromJson(opsjson,t);
        }
        return null;
    }

    /**
     * The time is stored as epoch milliseconds; a missing value reads as 0, and any value of 0 or
     * below returns null.
     */
    public Date getAppUpdateDenyDate()
    {
        SharedPreferences pref = getPreferences();
        long denyDate = pref.getLong(KEY_APP_UPDATE_DENY_DATE, 0);
        if (denyDate <= 0) {
            return null;
        }
        return new Date(denyDate);
    }

    /**
     * Stores the current time as the moment the user declined an optional update;
     * SmileStatusActivity compares its calendar day against today.
     */
    public void saveAppUpdateDenyDate()
    {
        SharedPreferences pref = getPreferences();
        Editor ed = pref.edit();
        ed.putLong(KEY_APP_UPDATE_DENY_DATE, System.currentTimeMillis());
        ed.commit();
    }

    /**
     * Passing null to putString removes the key, so getFCMPushToken then returns null.
     */
    public void setFCMPushToken(String pushToken)
    {
        SharedPreferences pref = getPreferences();
        Editor ed = pref.edit();
        ed.putString(KEY_FCM_PUSH_TOKEN, pushToken);
        ed.commit();
    }

    public String getFCMPushToken()
    {
        SharedPreferences pref = getPreferences();
        return pref.getString(KEY_FCM_PUSH_TOKEN, null);
    }

    /**
     * Defaults to false when never written, so a token counts as unregistered until the server
     * call succeeds.
     */
    public void setFCMPushTokenRegistered(boolean bool)
    {
        SharedPreferences pref = getPreferences();
        Editor ed = pref.edit();
        ed.putBoolean(KEY_FCM_PUSH_TOKEN_REGITERED, bool);
        ed.commit();
    }

    public boolean isFCMPushTokenRegistered()
    {
        SharedPreferences pref = getPreferences();
        return pref.getBoolean(KEY_FCM_PUSH_TOKEN_REGITERED, false);
    }

    public void setFCMOldToken(String old)
    {
        SharedPreferences pref = getPreferences();
        Editor ed = pref.edit();
        ed.putString(KEY_FCM_OLD_PUSH_TOKEN, old);
        ed.commit();
    }

    public String getFCMOldToken()
    {
        SharedPreferences pref = getPreferences();
        return pref.getString(KEY_FCM_OLD_PUSH_TOKEN, null);
    }

    /**
     * Written with apply, so a read right after sees the new value in memory even before the disk
     * write finishes.
     */
    public void setRewardUnusedCount(int count)
    {
        SharedPreferences pre = getPreferences();
        Editor ed = pre.edit();
        ed.putInt(KEY_REWARD_UNUSED_COUNT, count);
        ed.apply();
    }

    public int getRewardUnusedCount()
    {
        SharedPreferences pre = getPreferences();
        return pre.getInt(KEY_REWARD_UNUSED_COUNT, 0);
    }

    public void removeRewardUnusedCount()
    {
        SharedPreferences pre = getPreferences();
        Editor ed = pre.edit();
        ed.remove(KEY_REWARD_UNUSED_COUNT);
        ed.apply();
    }

    /**
     * Unlike the other count writes this one commits synchronously and returns whether the write
     * succeeded.
     */
    public boolean setNotificationUnreadCount(int count)
    {
        SharedPreferences pre = getPreferences();
        Editor ed = pre.edit();
        ed.putInt(KEY_NOTIFICATION_UNREAD_COUNT, count);
        return ed.commit();
    }

    public int getNotificationUnreadCount()
    {
        SharedPreferences pre = getPreferences();
        return pre.getInt(KEY_NOTIFICATION_UNREAD_COUNT, 0);
    }

    public void removeNotificationUnreadCount()
    {
        SharedPreferences pre = getPreferences();
        Editor ed = pre.edit();
        ed.remove(KEY_NOTIFICATION_UNREAD_COUNT);
        ed.apply();
    }

    /**
     * A null or empty path removes the key rather than storing an empty string, so getDeepLinkPath
     * then returns null.
     */
    public void setDeepLinkPath(String deepLinkPath)
    {
        SharedPreferences pre = getPreferences();
        Editor ed = pre.edit();
        if (TextUtils.isEmpty(deepLinkPath)) {
            ed.remove(KEY_DEEP_LINK_PATH);
        } else {
            ed.putString(KEY_DEEP_LINK_PATH, deepLinkPath);
        }
        ed.apply();
    }

    public String getDeepLinkPath()
    {
        SharedPreferences pre = getPreferences();
        return pre.getString(KEY_DEEP_LINK_PATH, null);
    }

    public void clearDeepLinkPath()
    {
        SharedPreferences pre = getPreferences();
        Editor ed = pre.edit();
        ed.remove(KEY_DEEP_LINK_PATH);
        ed.apply();
    }

}
