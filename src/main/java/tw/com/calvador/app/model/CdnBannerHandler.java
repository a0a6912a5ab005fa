/*
 * Parses a SmileApiData<BannerList> JSON payload and stores it locally. Banners replace the ad
 * banner table. The first oil price entry is saved to shared preferences, and its four prices are
 * written into oil rows by id. Both singletons are created lazily from the application context
 * before any write, and a null or empty payload changes nothing.
 */
package tw.com.calvador.app.model;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import tw.com.calvador.app.AppInitStatusManager;
import tw.com.calvador.app.AppSharedPreferences;
import tw.com.calvador.app.common.AppUtils;
import tw.com.calvador.app.model.dao.AdBannerDao;
import tw.com.calvador.app.model.dao.OilDao;
import tw.com.calvador.app.model.entity.BannerList;
import tw.com.calvador.app.model.entity.OilPrice;
import tw.com.calvador.app.model.entity.SmileApiData;

public class CdnBannerHandler implements AppInitStatusManager.AppGlobalResourceHandler {

    @Override
    public void handleResourceData(@NonNull Context context, @Nullable String jsonData) throws Exception {
        // Later DAO calls go through SmileDatabase.shared(), which stays null until init has run.
        if (SmileDatabase.shared() == null) {
            SmileDatabase.init(context.getApplicationContext());
        }

        // Preferences are needed below to save the oil price, so they are re-read after init fills
        // the singleton.
        AppSharedPreferences pres = AppSharedPreferences.shared();
        if (pres == null) {
            AppSharedPreferences.init(context.getApplicationContext());
            pres = AppSharedPreferences.shared();
        }

        // A null or empty payload leaves the stored banners, preferences and oil rows as they
        // were.
        if (!TextUtils.isEmpty(jsonData)) {
            Gson gson = AppUtils.obtainDefaultGsonSender();

            // The TypeToken keeps the generic argument, so Gson builds a BannerList inside the
            // wrapper instead of a raw map.
            Type type = new TypeToken<SmileApiData<BannerList>>() {}.getType();
            SmileApiData<BannerList> bannerDatas = gson.fromJson(jsonData, type);

            if (bannerDatas.getData() != null) {
                BannerList bannerList = bannerDatas.getData();

                // Only a non-empty list replaces the table, so an empty banner list keeps the old
                // banners rather than clearing them.
                if (bannerList.getBanners() != null && !bannerList.getBanners().isEmpty()) {
                    // 存進資料庫
                    AdBannerDao adBannerDao = SmileDatabase.shared().adBannerDao();
                    // Deleting first makes the table hold exactly the new list instead of adding
                    // to old rows.
                    adBannerDao.deleteAll();
                    adBannerDao.insertAll(bannerList.getBanners());
                }

                if (bannerList.getOilPrices() != null && bannerList.getOilPrices().length > 0) {
                    OilPrice[] oilPrices = bannerList.getOilPrices();
                    // Only the first array element is treated as the current price; any further
                    // entries are ignored.
                    OilPrice latestOilPrice = oilPrices[0];
                    pres.saveOilPrice(latestOilPrice);

                    // 存入跟 DB 中
                    OilDao oilDao = SmileDatabase.shared().oilDao();
                    // An empty price string becomes 0.0f, and "29.5" becomes 29.5f. A non-numeric
                    // string throws NumberFormatException out of this method after the preference
                    // has already been saved.
                    float diesleP = TextUtils.isEmpty(latestOilPrice.getPriceDiesle()) ? 0.0f :
                            Float.parseFloat(latestOilPrice.getPriceDiesle());
                    float f92P = TextUtils.isEmpty(latestOilPrice.getPrice92()) ? 0.0f :
                            Float.parseFloat(latestOilPrice.getPrice92());
                    float f95P = TextUtils.isEmpty(latestOilPrice.getPrice95()) ? 0.0f :
                            Float.parseFloat(latestOilPrice.getPrice95());
                    float f98P = TextUtils.isEmpty(latestOilPrice.getPrice98()) ? 0.0f :
                            Float.parseFloat(latestOilPrice.getPrice98());

                    // These ids match the ones CdnServiceInfoHandler uses when it inserts the oil
                    // rows, so this updates those rows in place.
                    oilDao.updatePriceById("柴油", diesleP);
                    oilDao.updatePriceById("九二", f92P);
                    oilDao.updatePriceById("九五", f95P);
                    oilDao.updatePriceById("九八", f98P);
                }
            }
        }
    }
}
