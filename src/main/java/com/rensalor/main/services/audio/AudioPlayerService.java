/*
 * Runs audio playback from the shared AudioSessionManager as a started service with a media
 * notification. onCreate registers a callback through which the manager can stop the service. It
 * also builds a PlayerNotificationManager whose listener moves the service into the foreground
 * while the notification is ongoing, and takes it out otherwise. Each start attaches the
 * notification to the manager's current player, and destruction or task removal detaches it. The
 * service does not support binding.
 */
package com.rensalor.main.services.audio;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerNotificationManager;
import com.rensalor.main.R;
import com.rensalor.main.helpers.AudioSessionManager;
import com.rensalor.main.models.ui.SessionModel;

public class AudioPlayerService extends Service {

    /**
     * Shared instance taken from getInstance; the service does not own it, so on exit it only
     * detaches from it.
     */
    AudioSessionManager audioSessionManager;
    PlayerNotificationManager playerNotificationManager;


    @Override
    public void onCreate() {
        super.onCreate();
        audioSessionManager = AudioSessionManager.getInstance(getApplicationContext(), getApplication());
        // When the manager's audio session stops, this callback ends the service.
        audioSessionManager.setForegroundServiceInterface(new AudioSessionManager.ForegroundServiceInterface() {
            @Override
            public void didStopAudioSession() {
                AudioPlayerService.this.stopSelf();
            }
        });

        PlayerNotificationManager.MediaDescriptionAdapter descriptionAdapter =
                new PlayerNotificationManager.MediaDescriptionAdapter() {
                    @Override
                    public CharSequence getCurrentContentTitle(Player player) {
                        return getSessionTitle();
                    }

                    @Nullable
                    @Override
                    public PendingIntent createCurrentContentIntent(Player player) {
                        // With no content intent, tapping the notification opens nothing.
                        return null;
                    }

                    @Nullable
                    @Override
                    public CharSequence getCurrentContentText(Player player) {
                        return "";
                    }

                    @Nullable
                    @Override
                    public Bitmap getCurrentLargeIcon(Player player, PlayerNotificationManager.BitmapCallback callback) {
                        // Returning null without using the callback means the notification never
                        // shows a large icon.
                        return null;
                    }
                };


        PlayerNotificationManager.NotificationListener notificationListener = new PlayerNotificationManager.NotificationListener() {
            @Override
            public void onNotificationCancelled(int notificationId, boolean dismissedByUser) {
                // If the notification is cancelled, including when the user dismisses it, the
                // service stops.
                AudioPlayerService.this.stopSelf();
            }

            @Override
            public void onNotificationPosted(int notificationId, Notification notification, boolean ongoing) {
                // startForeground uses the same id and notification that were just posted.
                // stopForeground(false) ends foreground status but leaves the notification on
                // screen.
                if (ongoing) {
                    AudioPlayerService.this.startForeground(notificationId, notification);
                } else {
                    AudioPlayerService.this.stopForeground(false);
                }
            }
        };

        // The notification id passed in the builder is the one that reaches startForeground.
        // Setting a channel name resource makes the builder create the channel itself.
        playerNotificationManager = new PlayerNotificationManager.Builder(this, 97, "tawazon_playback_channel", descriptionAdapter)
                .setNotificationListener(notificationListener)
                .setChannelNameResourceId(R.string.default_notification_channel_name)
                .build();

        // Once a player is attached, the manager starts posting notifications for it, which
        // triggers onNotificationPosted.
        playerNotificationManager.setPlayer(audioSessionManager.exoPlayer);
    }

    @Override
    public void onDestroy() {
        playerNotificationManager.setPlayer(null);
        // The process-wide manager no longer calls back into this destroyed service.
        audioSessionManager.setForegroundServiceInterface(null);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start comes with a new session, whose player the notification follows.
        playerNotificationManager.setPlayer(audioSessionManager.exoPlayer);
        // If the process is killed, the system does not recreate the service.
        return Service.START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // The player is detached before the session stops, and then stopForeground(true) removes
        // the notification along with foreground status.
        playerNotificationManager.setPlayer(null);
        if (audioSessionManager != null)
            audioSessionManager.stopPlayingAudioSession(false);
        stopForeground(true);
    }

    /**
     * Returns "" when there is no manager or no current session, so the notification title is
     * never null.
     */
    private String getSessionTitle() {
        if (audioSessionManager != null) {
            SessionModel sessionModel = audioSessionManager.getSessionModel();
            if (sessionModel != null) {
                return sessionModel.getTitle();
            }
        }
        return "";
    }
}
