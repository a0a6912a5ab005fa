/*
 * Covers the Firebase messaging service in two tests. In the first, a data push and
 * notification-style pushes each become a system notification that opens the message centre, and
 * the home badge count refreshes from the server. In the second, a new token is registered for the
 * signed-in member and released again after logout. FcmService is built directly by Robolectric,
 * and its callbacks are called by hand with RemoteMessages made from Bundles.
 */
package tw.com.calvador.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tw.com.calvador.stub.SmileServerRule.await;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import tw.com.calvador.app.AppSharedPreferences;
import tw.com.calvador.app.R;
import tw.com.calvador.app.main.AppMainActivity;
import tw.com.calvador.app.member.UserMainActivity;
import tw.com.calvador.app.notification.MessageCenterActivity;
import tw.com.calvador.stub.SmileServerRule;

@RunWith(RobolectricTestRunner.class)
public class FcmServiceTest {

    @Rule
    public final SmileServerRule stub = new SmileServerRule();

    /**
     * Robolectric keeps the intent inside a PendingIntent; this reads it back so the tap target
     * can be checked.
     */
    private static Intent tapIntent(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void aPushBecomesANotificationOpeningTheMessageCentreAndRefreshesTheHomeBadge() {
        stub.signInAndStartUp();
        AppMainActivity home = Robolectric.buildActivity(AppMainActivity.class).setup().get();
        TextView badge = home.findViewById(R.id.badge_number);
        // The home badge starts at 3 unread messages.
        await(() -> badge.getText().toString().equals("3"));
        FcmService fcm = Robolectric.buildService(FcmService.class).create().get();
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);

        // The server stores the message before the push arrives, so the refreshed count can reach
        // 4.
        stub.server.pushPersonalMessage(SmileServerRule.MEMBER, "M302", "點數已入帳");
        // A data-only push carries its message id under pushid and its text under content.
        Bundle data = new Bundle();
        data.putString("pushid", "M302");
        data.putString("content", "點數已入帳");
        fcm.onMessageReceived(new RemoteMessage(data));

        // The first posted notification belongs to the data push above.
        Notification posted = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(MessageCenterActivity.class.getName(), tapIntent(posted).getComponent().getClassName());
        assertEquals("M302", tapIntent(posted).getStringExtra("msg_id"));
        // The home badge goes from 3 to 4, so the push made the app fetch the count again.
        await(() -> badge.getText().toString().equals("4"));

        Bundle notice = new Bundle();
        // The gcm.n.* keys make a notification-style message; its tag M201 is expected to reach
        // the message centre as msg_id.
        notice.putString("gcm.n.e", "1");
        notice.putString("gcm.n.body", "週末加油點數加倍");
        notice.putString("gcm.n.tag", "M201");
        notice.putString("gcm.n.android_channel_id", "smile_default_channel");
        fcm.onMessageReceived(new RemoteMessage(notice));
        assertTrue(shadowOf(notifications).getAllNotifications().stream()
                .anyMatch(n -> "M201".equals(tapIntent(n).getStringExtra("msg_id"))));

        // Without a channel id, the message must still be posted with its body as the notification
        // text.
        Bundle noChannel = new Bundle();
        noChannel.putString("gcm.n.e", "1");
        noChannel.putString("gcm.n.body", "本週油價");
        fcm.onMessageReceived(new RemoteMessage(noChannel));
        assertTrue(shadowOf(notifications).getAllNotifications().stream()
                .anyMatch(n -> "本週油價".equals(n.extras.getString(Notification.EXTRA_TEXT))));
        // The three received messages give exactly three ACTION_FCM_MESSAGE_RECEIVED broadcasts,
        // one for each.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> FcmService.ACTION_FCM_MESSAGE_RECEIVED.equals(i.getAction())).count() == 3);
    }

    @Test
    public void aNewTokenIsRegisteredForTheMemberAndUnboundAfterLogOut() {
        stub.signIn(SmileServerRule.MEMBER, SmileServerRule.PASSWORD);
        // A token arriving before any notification; registering it with the server runs off the
        // main thread.
        Robolectric.buildService(FcmService.class).create().get().onNewToken("token-1");
        await(() -> AppSharedPreferences.shared().isFCMPushTokenRegistered());
        // The server now ties the token to the member's id.
        assertEquals("U0001", stub.server.pushTokenOwner("token-1"));

        UserMainActivity centre = Robolectric.buildActivity(UserMainActivity.class).setup().get();
        // The logout click is answered through a confirmation dialog, whose positive button
        // completes it.
        centre.findViewById(R.id.usr_main_logout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppSharedPreferences.shared().getUser().isGuest());
        // Unbinding is asynchronous; the stored old token is cleared once it is done.
        await(() -> AppSharedPreferences.shared().getFCMOldToken() == null);
        // After logout the server reports no owner for the token.
        assertEquals("", stub.server.pushTokenOwner("token-1"));
    }
}
