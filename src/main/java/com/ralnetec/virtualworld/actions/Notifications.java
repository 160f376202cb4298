/*
 * Posts one status-bar notification per id, or removes one or all of them. vNotification reads the
 * sound, vibration and light switches from DialogSettings. On Android 8 and later it applies them
 * through a notification channel whose id encodes the combination; on older versions it applies
 * them through builder defaults. A tap opens ActivityWelcome, and posting again under the same id
 * replaces the earlier notification.
 */
package com.ralnetec.virtualworld.actions;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.ralnetec.virtualworld.ActivityWelcome;
import com.ralnetec.virtualworld.R;
import com.ralnetec.virtualworld.dialogs.DialogSettings;

/**
 * Status-bar notifications: one per id, so a new push replaces the previous one of its kind.
 */
public class Notifications {
    /**
     * Id for message notifications; passing it again to notify or cancel targets the same slot.
     */
    public static int notificationMessages = 1;
    /**
     * Id for general notifications; it must differ from notificationMessages so one kind never
     * replaces the other.
     */
    public static int notificationNotifications = 2;

    /**
     * Shows text under the app name, with sound, vibration and light as set in DialogSettings.
     * Tapping it opens the app and removes it.
     */
    public static void vNotification(Context context, int id, String text) {
        // The three switches are read once here, so the channel and the defaults below always
        // agree for this call.
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        boolean isSound = DialogSettings.isUseSound(context);
        boolean isVibrate = DialogSettings.isUseVibrate(context);
        boolean isLight = DialogSettings.isUseLight(context);

        // NEW_TASK lets a non-activity context start the activity; CLEAR_TOP brings back an
        // existing ActivityWelcome instead of stacking a new one.
        Intent intent = new Intent(context, ActivityWelcome.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The notification id doubles as the request code, so each id keeps its own PendingIntent.
        // FLAG_IMMUTABLE only exists from API 23, hence the version check.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0));

        Notification.Builder builder;
        // Channels exist only from API 26; older builders take no channel id.
        if (Build.VERSION.SDK_INT >= 26) {
            // A channel fixes sound, vibration and light, so each combination of settings has its own.
            String channelId = "notifications" + (isSound ? "_sound" : "") + (isVibrate ? "_vibrate" : "") + (isLight ? "_light" : "");
            // Example: sound and light on with vibration off gives channel id
            // "notifications_sound_light", and all switches off gives plain "notifications".
            NotificationChannel channel = new NotificationChannel(channelId,
                    context.getString(R.string.notificationChannelName), NotificationManager.IMPORTANCE_DEFAULT);
            // A new channel plays the default sound unless the sound is cleared, so silence needs
            // this explicit call.
            if (!isSound) channel.setSound(null, null);
            channel.enableVibration(isVibrate);
            channel.enableLights(isLight);
            // Creating a channel whose id already exists does not change its sound, vibration or
            // lights. That is why each combination gets its own id instead of one channel being
            // edited.
            manager.createNotificationChannel(channel);
            builder = new Notification.Builder(context, channelId);
        } else {
            builder = new Notification.Builder(context);
        }

        // These defaults only take effect on versions without channels; from API 26 the channel's
        // settings govern.
        int defaults = 0;
        if (isSound) defaults |= Notification.DEFAULT_SOUND;
        if (isVibrate) defaults |= Notification.DEFAULT_VIBRATE;
        if (isLight) defaults |= Notification.DEFAULT_LIGHTS;

        // Auto-cancel removes the notification on tap, and the ticker repeats the text for older
        // status bars.
        builder.setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(context.getString(R.string.appName))
                .setContentText(text)
                .setTicker(text)
                .setWhen(System.currentTimeMillis())
                .setDefaults(defaults)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        // Posting with an id that is already showing replaces that notification instead of adding
        // a second one.
        manager.notify(id, builder.build());
    }

    /**
     * Removes only the notification posted under id, for example notificationMessages, and leaves
     * the other id untouched.
     */
    public static void vCancelNotificationSome(Context context, int id) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
    }

    /**
     * Removes every notification this app has posted, whatever its id.
     */
    public static void vCancelNotificationAll(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }
}
