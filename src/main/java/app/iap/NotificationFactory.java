/*
 * Builds the ongoing media-style notification used during playback. Each call first registers the
 * channel, then adds one play/pause action and attaches the token of a media session that is
 * reused across calls. The notification just built is returned and also kept in a static field.
 */
package app.iap;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.core.app.NotificationCompat;

import com.elneria.lawofattraction.HomeActivity;
import com.elneria.lawofattraction.ServicePlayer;

public abstract class NotificationFactory {
    public static Notification notification;
    private static MediaSessionCompat mediaSession;

    public static Notification createNotification(Context context, int defaultArtResId) {
        // The channel is registered on every call. Registering an id that already exists does not
        // add a second channel.
        String NOTIFICATION_CHANNEL_ID = createNotificationChannel(context);
        // One session is made on the first call and reused; its token is attached to the media
        // style.
        if (mediaSession == null) {
            mediaSession = new MediaSessionCompat(context.getApplicationContext(), "tag");
            mediaSession.setMetadata(new MediaMetadataCompat.Builder().build());
        }
        NotificationCompat.Builder notificationBuilder;

        Intent notificationIntent = new Intent(context, HomeActivity.class);
        // Tapping the notification opens HomeActivity. With request code 0 and an equal intent,
        // later calls get back the same PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        // Broadcasts the play/pause action string. FLAG_UPDATE_CURRENT keeps a single
        // PendingIntent for that action across calls.
        PendingIntent playPausePendingIntent = PendingIntent.getBroadcast(context, 0,
                new Intent(ServicePlayer.getPlayPauseAction()), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // defaultArtResId becomes the action's icon, with an empty title.
        // setShowActionsInCompactView(0) shows that action, at index 0, in the collapsed view.
        notificationBuilder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
            .setSmallIcon(DrawableIds.notificationIcon)
                .setContentTitle(AppStrings.attractionName)
                .setContentText("Harbor Lane Studio")
                .setOngoing(true)
                .setShowWhen(false)
                .setOnlyAlertOnce(true)
                .addAction(defaultArtResId, "", playPausePendingIntent)
                .setStyle(new androidx.media.app.NotificationCompat.MediaStyle().setShowActionsInCompactView(0).setMediaSession(mediaSession.getSessionToken()))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(pendingIntent);
        // Each call overwrites the static field, so it holds the most recently built notification.
        notification = notificationBuilder.build();
        return notification;
    }
    private static String createNotificationChannel(Context context) {
        String NOTIFICATION_CHANNEL_ID = AppStrings.packageName;
        try {
            // Created at high importance, then lowered to default before registration, so it
            // registers at default importance. Clearing the sound makes the channel silent.
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    AppStrings.audioStateTitle, NotificationManager.IMPORTANCE_HIGH);
            channel.setSound(null, null);
            channel.setLightColor(Color.WHITE);
            channel.setImportance(NotificationManager.IMPORTANCE_DEFAULT);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            NotificationManager service = (NotificationManager) context.getSystemService
                    (Context.NOTIFICATION_SERVICE);
            service.createNotificationChannel(channel);
        } catch (NullPointerException e) {
            // Reached when getSystemService returns null. The trace is printed and the id is still
            // returned, so the builder may then use a channel that was never registered.
            e.printStackTrace();
        }
        return NOTIFICATION_CHANNEL_ID;
    }
}
