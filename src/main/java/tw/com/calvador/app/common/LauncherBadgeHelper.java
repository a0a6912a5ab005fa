/*
 * Sets the launcher icon badge to the stored notification-unread count plus the reward-unused
 * count, optionally plus a count delivered with a push message, and shows or clears it through
 * ShortcutBadger.
 */
package tw.com.calvador.app.common;

import android.content.Context;

import me.leolin.shortcutbadger.ShortcutBadger;

import tw.com.calvador.app.AppSharedPreferences;

public class LauncherBadgeHelper {

    /**
     * Adds the push message's count to both stored counts. Unlike updateBadgeCount, exceptions
     * here reach the caller.
     */
    public static void setBadgeCountFromFCM(Context context, int fcmBadgeCount) {
        setBadgeCount(context
                , fcmBadgeCount + AppSharedPreferences.shared().getNotificationUnreadCount() + AppSharedPreferences.shared().getRewardUnusedCount());
    }

    public static void updateBadgeCount(Context context) {
        try {
            setBadgeCount(context
                    , AppSharedPreferences.shared().getNotificationUnreadCount() + AppSharedPreferences.shared().getRewardUnusedCount());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Zero removes the badge instead of showing 0.
     */
    private static void setBadgeCount(Context context, int count) {
        if (count == 0)
            ShortcutBadger.removeCount(context);
        else
            ShortcutBadger.applyCount(context, count);
    }

    /**
     * Clears both stored counts first, so a later updateBadgeCount computes zero.
     */
    public static void removeBadgeCount(Context context) {
        AppSharedPreferences.shared().removeNotificationUnreadCount();
        AppSharedPreferences.shared().removeRewardUnusedCount();
        setBadgeCount(context, 0);
    }
}
