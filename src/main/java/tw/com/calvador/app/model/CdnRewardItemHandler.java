/*
 * Parses a SmileApiData<RewardItemList> JSON payload, fills each item's numeric point fields from
 * its string fields, then replaces the reward item table with the list. A null or empty payload,
 * or a missing or empty list, leaves the table unchanged.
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
import tw.com.calvador.app.common.AppUtils;
import tw.com.calvador.app.model.dao.RewardItemDao;
import tw.com.calvador.app.model.entity.RewardItem;
import tw.com.calvador.app.model.entity.RewardItemList;
import tw.com.calvador.app.model.entity.SmileApiData;

public class CdnRewardItemHandler implements AppInitStatusManager.AppGlobalResourceHandler {

    @Override
    public void handleResourceData(@NonNull Context context, @Nullable String jsonData) throws Exception {
        if (SmileDatabase.shared() == null) {
            SmileDatabase.init(context.getApplicationContext());
        }

        if (!TextUtils.isEmpty(jsonData)) {
            Gson gson = AppUtils.obtainDefaultGsonSender();

            Type type = new TypeToken<SmileApiData<RewardItemList>>() {}.getType();
            SmileApiData<RewardItemList> rewardItemDatas = gson.fromJson(jsonData, type);

            // Both the data object and a non-empty list are required, so an empty list never
            // clears the stored rewards.
            if (rewardItemDatas.getData() != null
                    && rewardItemDatas.getData().getList() != null
                    && !rewardItemDatas.getData().getList().isEmpty()) {

                // 預先處理回饋點數
                for (RewardItem item : rewardItemDatas.getData().getList()) {
                    // Empty point strings become 0, and "15" becomes 15. A non-numeric string
                    // throws before the delete below, so the old rows survive that failure.
                    int smilePoint = TextUtils.isEmpty(item.getSmilePointStr()) ? 0 :
                            Integer.valueOf(item.getSmilePointStr());
                    int openPoint = TextUtils.isEmpty(item.getOpenPointStr()) ? 0 :
                            Integer.valueOf(item.getOpenPointStr());

                    // The parsed ints are set on the same objects that are inserted below, so the
                    // stored rows carry both string and numeric points.
                    item.setSmilePoint(smilePoint);
                    item.setOpenPoint(openPoint);
                }

                // 將資料寫進 DB
                RewardItemDao rewardItemDao = SmileDatabase.shared().rewardItemDao();

                // Delete-then-insert makes the table mirror the payload list exactly.
                rewardItemDao.deleteAll();
                rewardItemDao.insertAll(rewardItemDatas.getData().getList());
            }
        }
    }
}
