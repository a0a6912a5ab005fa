/*
 * Routes an incoming deep-link URI to a screen and passes the rest of its path to that screen
 * through shared preferences. dispatch reads and clears the launching intent's data, then looks up
 * the first two path segments in a fixed table. On a match it stores the path from the second
 * segment onward and starts the mapped activity. That screen later calls consumePendingAction to
 * read and clear the stored path, then extractItemId to take an id out of it.
 */
package tw.com.calvador.app.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tw.com.calvador.app.AppSharedPreferences;
import tw.com.calvador.app.member.UserRewardListActivity;
import tw.com.calvador.app.reward.OthersMainActivity;
import tw.com.calvador.app.reward.RewardListActivity;
import tw.com.calvador.app.reward.StarbucksMainActivity;
import tw.com.calvador.app.reward.UniPresidentMainActivity;

/**
 * 深層連結: psmileapp://app/{區}/{動作}[/{項目 id}], 例如 psmileapp://app/rewards/gas-stations/R001。
 * 依前兩段開啟對應畫面, 其後的路徑 (gas-stations/R001) 作為待處理動作存放, 由該畫面取出一次。
 */
public class DeepLinkRouter {

    /**
     * Keys have the form "section/action". The three my-rewards keys open the same screen, which
     * can tell them apart only by the stored path.
     */
    private static final Map<String, Class<? extends Activity>> ROUTES = new HashMap<>();

    static {
        ROUTES.put("rewards/gas-stations", RewardListActivity.class);
        ROUTES.put("rewards/featured", OthersMainActivity.class);
        ROUTES.put("rewards/offers", StarbucksMainActivity.class);
        ROUTES.put("rewards/group", UniPresidentMainActivity.class);
        ROUTES.put("my-rewards/gas-stations", UserRewardListActivity.class);
        ROUTES.put("my-rewards/partner-channels", UserRewardListActivity.class);
        ROUTES.put("my-rewards/events", UserRewardListActivity.class);
    }

    private DeepLinkRouter() {
    }

    /** 取出目前 intent 的連結並開啟其畫面; 連結在此被取用, 不會再次派送. */
    public static void dispatch(Activity activity) {
        Intent intent = activity.getIntent();
        Uri uri = intent == null ? null : intent.getData();
        if (uri == null) {
            return;
        }
        // The data is cleared before any check, so an unknown or short link is also dropped and is
        // not dispatched again if this method runs on the same intent.
        intent.setData(null);
        List<String> segments = uri.getPathSegments();
        if (segments.size() < 2) {
            return;
        }
        Class<? extends Activity> screen = ROUTES.get(segments.get(0) + "/" + segments.get(1));
        if (screen == null) {
            return;
        }
        AppSharedPreferences.shared().setDeepLinkPath(TextUtils.join("/", segments.subList(1, segments.size())));
        activity.startActivity(new Intent(activity, screen));
    }

    /** 取出並清除待處理動作, 沒有時為 null. */
    public static String consumePendingAction() {
        String action = AppSharedPreferences.shared().getDeepLinkPath();
        // Clearing right after the read makes each stored action one-shot; a second call returns
        // whatever the preferences hold once cleared.
        AppSharedPreferences.shared().clearDeepLinkPath();
        return action;
    }

    /** 動作路徑中緊接在 segment 之後的一段, 沒有時為 null. 例: ("gas-stations/R001", "gas-stations") 為 "R001". */
    public static String extractItemId(String action, String segment) {
        if (TextUtils.isEmpty(action)) {
            return null;
        }
        String[] parts = action.split("/");
        // The loop stops one short of the end, so a match must be followed by another part:
        // ("gas-stations", "gas-stations") returns null. Only the first match counts.
        for (int i = 0; i < parts.length - 1; i++) {
            if (TextUtils.equals(parts[i], segment)) {
                return parts[i + 1];
            }
        }
        return null;
    }
}
