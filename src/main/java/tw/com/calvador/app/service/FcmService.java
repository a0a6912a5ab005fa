/*
 * Turns incoming push messages into status bar notifications that open the message center, and
 * forwards each new push token to FcmPushTokenHelper. A message with a notification payload is
 * handled through that payload, and one without it through its data map. After either,
 * ACTION_FCM_MESSAGE_RECEIVED is broadcast within the app's own package so that open screens can
 * react. Both paths end in showOnStatusBar. It picks a channel-less path before Android 8, or
 * creates a channel and posts there. In both cases the message id is passed to
 * MessageCenterActivity as an extra.
 */
package tw.com.calvador.app.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Date;
import java.util.Map;

import tw.com.calvador.app.FcmPushTokenHelper;
import tw.com.calvador.app.R;
import tw.com.calvador.app.common.LauncherBadgeHelper;
import tw.com.calvador.app.notification.MessageCenterActivity;

public class FcmService extends FirebaseMessagingService {

    /**
     * @see android.content.BroadcastReceiver
     * */
    public static final String ACTION_FCM_MESSAGE_RECEIVED = "tw.com.calvador.app.service.ACTION_FCM_MESSAGE_RECEIVED";

    public FcmService() {
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        if (remoteMessage != null) {
            if (remoteMessage.getNotification() != null) {
                onNotification(remoteMessage.getNotification());
                // Send a broadcast intent
                Intent local = new Intent(ACTION_FCM_MESSAGE_RECEIVED);
                local.setPackage(getPackageName());
                sendBroadcast(local);
            } else if (remoteMessage.getData() != null) {
                onData(remoteMessage.getData());
                // Send a broadcast intent
                Intent local = new Intent(ACTION_FCM_MESSAGE_RECEIVED);
                local.setPackage(getPackageName());
                sendBroadcast(local);
            }
        }
    }

    private void onNotification(@NonNull RemoteMessage.Notification data) {
        // The title is always the app name. Only the body comes from the message.
        final String title = getString(R.string.app_name);
        // The channel and tag come from the message, so either may be null; a message without a
        // channel goes to the default one.
        final String channelID = data.getChannelId() == null
                ? getString(R.string.default_notification_channel_id) : data.getChannelId();
        final String tag = data.getTag();
        final String message = data.getBody();

        showOnStatusBar(channelID, tag, title, message);
    }

    private void onData(@NonNull Map<String, String> data) {
        final String title = getString(R.string.app_name);
        // The "pushid" value becomes the notification tag and later the message id extra. The
        // "content" value becomes the notification text.
        final String pushId = data.get("pushid");

        showOnStatusBar(this.getString(R.string.default_notification_channel_id), pushId, title, data.get("content"));
    }

    private void showOnStatusBar(String channelId, String tag, String title, String message) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            notifyOnLess26(tag, title, message);
        } else {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            String channelName = getString(R.string.app_name);
            // The channel is created on every post. Android keeps an existing channel with the
            // same id and only updates its name and description, so its importance stays as first
            // created.
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription("Description");
            notificationManager.createNotificationChannel(channel);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setClass(getApplicationContext(), MessageCenterActivity.class);
            // With no message id, the message center opens without the extra.
            if (!TextUtils.isEmpty(tag)) {
                intent.putExtra(MessageCenterActivity.KEY_MESSAGE_ID, tag);
            }
            PendingIntent contentIntent;
            // From Android 12 a mutability flag is required. The request code is the current time
            // cast to int, so each notification gets its own PendingIntent carrying its own
            // extras.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                contentIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_IMMUTABLE);
            } else {
                // Below Android 12 every notification uses request code 0. FLAG_UPDATE_CURRENT
                // therefore replaces the extras of the existing PendingIntent with this message's
                // id.
                contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            // The second builder argument is the tag, but setChannelId below sets the channel that
            // is actually used.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, tag)
                    .setSmallIcon(R.mipmap.ic_status)
                    .setChannelId(channelId)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setContentIntent(contentIntent)
                    .setDefaults(Notification.DEFAULT_ALL);
            // The id is the current time in seconds, reduced modulo Integer.MAX_VALUE so the cast
            // to int stays non-negative.
            notificationManager.notify((int)((new Date().getTime()/1000) % Integer.MAX_VALUE), builder.build());
            // The badge is set to the number of this app's notifications still active, counted
            // after this one is posted.
            LauncherBadgeHelper.setBadgeCountFromFCM(getApplicationContext(), notificationManager.getActiveNotifications().length);
        }
    }

    /**
     * Before Android 8 there are no channels. PRIORITY_HIGH sets how prominently the notification
     * is shown.
     */
    private void notifyOnLess26(String tag, String title, String message) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClass(getApplicationContext(), MessageCenterActivity.class);
        if (!TextUtils.isEmpty(tag)) {
            intent.putExtra(MessageCenterActivity.KEY_MESSAGE_ID, tag);
        }
        PendingIntent contentIntent = PendingIntent.getActivity(this,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_status)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .setDefaults((Notification.DEFAULT_ALL))
                .setPriority(NotificationCompat.PRIORITY_HIGH);
        long unique = System.currentTimeMillis();
        // The cast keeps only the low 32 bits of the millisecond time, so the id may be negative.
        // It only has to differ between posts.
        notificationManager.notify((int)unique, builder.build());
    }

    @Override
    public void onNewToken(@NonNull String s) {
        FcmPushTokenHelper.obtain()
                .updateToken(getApplicationContext(), s);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
