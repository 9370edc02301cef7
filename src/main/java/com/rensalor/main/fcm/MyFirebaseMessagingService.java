/*
 * Firebase Cloud Messaging service for incoming pushes and token refreshes. Each incoming message
 * is logged and shown as a notification only if it comes from the app's own sender id and is not
 * AppsFlyer uninstall tracking. Tapping the notification opens SplashActivity with the
 * MessageModel attached. A refreshed token is saved, flagged as not yet sent to the server, passed
 * to AppsFlyer, and announced through a DeviceTokenEvent on the default EventBus.
 */
package com.rensalor.main.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.rensalor.main.R;
import com.rensalor.main.helpers.DeviceSharedPreferenceHelper;
import com.rensalor.main.models.event_bus.DeviceTokenEvent;
import com.rensalor.main.models.ui.MessageModel;
import com.rensalor.main.views.activities.SplashActivity;

import org.greenrobot.eventbus.EventBus;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Used only by the token log; every other log here uses the tag "Life_app".
     */
    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("Life_app", "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d("Life_app", "Message data payload: " + remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d("Life_app", "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

        // For topic messages getFrom returns a topic path rather than the sender id, so these fail
        // the check below and are dropped.
        String from = remoteMessage.getFrom();
        String senderID = getApplicationContext().getResources().getString(R.string.fcm_sender_id);

        // Only receive notification if senderID is mine (excepts trackings), return otherwise..
        if (senderID.equalsIgnoreCase(from)) {
            // Messages that fail either check are only logged and no notification appears.
            MessageModel messageModel = new MessageModel(remoteMessage);
            if (!messageModel.isAppsflyerUninstallTracking()) {
                sendNotification(messageModel);
            }
        }
    }

    /**
     * Called when the FCM token is refreshed.
     */
    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token");

        // A null token changes nothing: no save, no AppsFlyer update, no event.
        if (token != null) {
            // Save token in shared preference
            DeviceSharedPreferenceHelper deviceSharedPreferenceHelper = DeviceSharedPreferenceHelper.getInstance(getApplication());
            deviceSharedPreferenceHelper.saveDeviceFCMToken(token);

            // Mark the new token as not yet sent to the server
            deviceSharedPreferenceHelper.updateFCMTokenSentToServerFlag(false);

            // Send data to AF
            AppsFlyerLib.getInstance().updateServerUninstallToken(getApplicationContext(), token);

            // Notify subscribers that the token changed
            EventBus.getDefault().post(new DeviceTokenEvent());
        }
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     */
    private void sendNotification(MessageModel messageModel) {
        // Millisecond time truncated to int, possibly negative; it serves as both the
        // PendingIntent request code and the notification id, so two notifications replace each
        // other only if built in the same millisecond.
        int requestID = (int) System.currentTimeMillis();
        Log.d("Life_app", "requestID: " + requestID);

        Intent intent = new Intent(this, SplashActivity.class);
        // The whole MessageModel travels as an extra, so SplashActivity can read it back under
        // "remote_message".
        intent.putExtra("remote_message", messageModel);
        // CLEAR_TOP with SINGLE_TOP reuses a SplashActivity already on top instead of stacking
        // another.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // ONE_SHOT lets the intent fire once; the distinct request code keeps earlier
        // notifications from sharing it.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, requestID, intent, PendingIntent.FLAG_ONE_SHOT);

        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(messageModel.getNotificationTitle())
                        .setContentText(messageModel.getNotificationBody())
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = getString(R.string.default_notification_channel_name);
            NotificationChannel channel = new NotificationChannel(channelId,
                    channelName,
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // Posting under requestID keeps each message as its own notification.
        notificationManager.notify(requestID, notificationBuilder.build());
    }
}
