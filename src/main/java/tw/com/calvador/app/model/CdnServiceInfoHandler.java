/*
 * Parses a SmileApiData<AppResourceList> JSON payload and stores each part it contains. Station
 * services and the county-to-station mapping go to shared preferences. App descriptions replace
 * their table, and the oil table is rebuilt from the payload's oil types combined with the price
 * last saved in preferences by CdnBannerHandler. Each part is skipped only when its list is null,
 * and a null or empty payload changes nothing.
 */
package tw.com.calvador.app.model;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import tw.com.calvador.app.AppInitStatusManager;
import tw.com.calvador.app.AppSharedPreferences;
import tw.com.calvador.app.R;
import tw.com.calvador.app.common.AppUtils;
import tw.com.calvador.app.model.dao.AppDescDao;
import tw.com.calvador.app.model.dao.OilDao;
import tw.com.calvador.app.model.entity.AppDescription;
import tw.com.calvador.app.model.entity.AppResourceList;
import tw.com.calvador.app.model.entity.OilInfo;
import tw.com.calvador.app.model.entity.OilPrice;
import tw.com.calvador.app.model.entity.OilType;
import tw.com.calvador.app.model.entity.SmileApiData;

public class CdnServiceInfoHandler implements AppInitStatusManager.AppGlobalResourceHandler {

    @Override
    public void handleResourceData(@NonNull Context context, @Nullable String jsonData) throws Exception {
        if (SmileDatabase.shared() == null) {
            SmileDatabase.init(context.getApplicationContext());
        }

        // Preferences are re-read after init because both the saves and the stored oil price below
        // depend on them.
        AppSharedPreferences pres = AppSharedPreferences.shared();
        if (pres == null) {
            AppSharedPreferences.init(context.getApplicationContext());
            pres = AppSharedPreferences.shared();
        }

        if (!TextUtils.isEmpty(jsonData)) {
            Gson gson = AppUtils.obtainDefaultGsonSender();

            Type type = new TypeToken<SmileApiData<AppResourceList>>() {}.getType();
            SmileApiData<AppResourceList> resourceDatas = gson.fromJson(jsonData, type);

            if (resourceDatas.getData() != null) {
                AppResourceList resourceList = resourceDatas.getData();

                // 記錄下所有的服務信息裡面的據點名稱
                if (resourceList.getStationServiceList() != null) {
                    // A null list skips the save, so the previously stored services remain.
                    pres.saveStationServices(resourceList.getStationServiceList());
                }

                // 儲存 App 所有的動態資源介紹
                if (resourceList.getAppResourceList() != null) {
                    // Only null is checked here, so an empty list still runs deleteAll and leaves
                    // the description table empty.
                    List<AppDescription> appDescList = resourceList.getAppResourceList();

                    AppDescDao appDescDao = SmileDatabase.shared().appDescDao();
                    appDescDao.deleteAll();
                    appDescDao.insertAll(appDescList);
                }

                // 處理一下油品與油價資料
                if (resourceList.getOilTypeList() != null) {
                    // The capacity equals the number of oil types, since exactly one OilInfo is
                    // added per type.
                    List<OilInfo> oilList = new ArrayList<>(resourceList.getOilTypeList().size());

                    // -1 means no stored price. The checks in the switch only set a price when
                    // preferences held one, while an empty stored string gives 0, which is still
                    // set.
                    float diesleP = -1.0f;
                    float f92P = -1.0f;
                    float f95P = -1.0f;
                    float f98P = -1.0f;

                    // This price comes from preferences, so it reflects whatever CdnBannerHandler
                    // saved last. Before that has ever run, the rows get no price.
                    OilPrice oilPrice = pres.getOilPrice();
                    if (oilPrice != null) {
                        diesleP = TextUtils.isEmpty(oilPrice.getPriceDiesle()) ? 0.0f :
                                Float.parseFloat(oilPrice.getPriceDiesle());
                        f92P = TextUtils.isEmpty(oilPrice.getPrice92()) ? 0.0f :
                                Float.parseFloat(oilPrice.getPrice92());
                        f95P = TextUtils.isEmpty(oilPrice.getPrice95()) ? 0.0f :
                                Float.parseFloat(oilPrice.getPrice95());
                        f98P = TextUtils.isEmpty(oilPrice.getPrice98()) ? 0.0f :
                                Float.parseFloat(oilPrice.getPrice98());
                    }

                    for (OilType currType : resourceList.getOilTypeList()) {
                        OilInfo currInfo = new OilInfo();
                        currInfo.setId(currType.getId());
                        currInfo.setName(currType.getName());

                        // An id outside these four cases still produces a row, but with only the
                        // id and name set and no color, icon or price.
                        switch (currType.getId()) {
                            case "柴油":
                                // Each known oil id gets a fixed color string and drawable
                                // alongside its stored price.
                                currInfo.setBackgroundColor("#2787C1");
                                currInfo.setIconResource(R.drawable.bg_diesel);

                                if (diesleP >= 0) {
                                    currInfo.setPrice(diesleP);
                                }

                                break;

                            case "九二":
                                currInfo.setBackgroundColor("#622E77");
                                currInfo.setIconResource(R.drawable.bg_92);

                                if (f92P >= 0) {
                                    currInfo.setPrice(f92P);
                                }

                                break;

                            case "九五":
                                currInfo.setBackgroundColor("#E55928");
                                currInfo.setIconResource(R.drawable.bg_95);

                                if (f95P >= 0) {
                                    currInfo.setPrice(f95P);
                                }

                                break;

                            case "九八":
                                currInfo.setBackgroundColor("#28A745");
                                currInfo.setIconResource(R.drawable.bg_98);

                                if (f98P >= 0) {
                                    currInfo.setPrice(f98P);
                                }

                                break;
                        }

                        oilList.add(currInfo);
                    }

                    // 最後將該資料存進去 DB
                    OilDao oilDao = SmileDatabase.shared().oilDao();

                    // The oil table is fully replaced, and these id strings are the keys
                    // CdnBannerHandler later updates prices by.
                    oilDao.deleteAll();
                    oilDao.insertAll(oilList);
                }

                // 最後處理一下據點與 City 的關係
                if (resourceList.getCountiesStationList() != null) {
                    // A null mapping skips the save and keeps the previous one.
                    pres.saveCountiesStations(resourceList.getCountiesStationList());
                }
            }
        }
    }
}
