/*
 * Checks that the launcher badge equals unread notifications plus unused rewards and is sent as a
 * BADGE_COUNT_UPDATE broadcast. Removing the badge must broadcast zero and clear the stored unread
 * count.
 */
package tw.com.calvador.app.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tw.com.calvador.app.AppSharedPreferences;

@RunWith(RobolectricTestRunner.class)
public class LauncherBadgeHelperTest {

    /**
     * Fake resolve entry; the home activity and the badge receiver both get the same package name
     * from it.
     */
    private static ResolveInfo launcherComponent(String name) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "org.example.launcher";
        info.activityInfo.name = name;
        return info;
    }

    @Test
    public void theBadgeIsUnreadMessagesPlusUnusedCouponsAndZeroRemovesIt() {
        Application app = RuntimeEnvironment.getApplication();
        // a launcher that shows badges, as the device would have
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), launcherComponent("Home"));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent("android.intent.action.BADGE_COUNT_UPDATE"), launcherComponent("BadgeReceiver"));
        AppSharedPreferences.shared().setNotificationUnreadCount(2);
        // 2 unread plus 3 unused gives the expected badge of 5.
        AppSharedPreferences.shared().setRewardUnusedCount(3);

        LauncherBadgeHelper.updateBadgeCount(app);
        LauncherBadgeHelper.removeBadgeCount(app);

        // Only badge broadcasts are counted, and -1 marks one sent without the extra, so the list
        // [5, 0] proves both calls sent a number.
        List<Integer> counts = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "android.intent.action.BADGE_COUNT_UPDATE".equals(i.getAction()))
                .map(i -> i.getIntExtra("badge_count", -1)).collect(Collectors.toList());
        assertEquals(List.of(5, 0), counts);
        // Removing the badge also resets the stored unread count.
        assertEquals(0, AppSharedPreferences.shared().getNotificationUnreadCount());
    }
}
