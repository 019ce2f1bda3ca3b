/*
 * Static helpers around one fixed channel id: fetching the system NotificationManager, creating
 * the channel on Android 8 and later, playing the default notification sound, and cancelling
 * notifications.
 */
package org.lanvalio.chaaps.communication.gcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.util.Logger;

/**
 * Notification channel, manager and sound used by the app's status-bar notifications.
 */
public class NotificationHelper {

    private static final String CHANNEL_ID = "app_notification_channel";

    public static String getChannel() {
        return CHANNEL_ID;
    }

    public static NotificationManager getNotificationService(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * From Android 8 a notification shows only on a channel that exists, so it is created here.
     */
    public static void setForOreo(Context context, NotificationManager manager, String channelId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is named with the app_name string at high importance; creating it again
            // with the same id does not reset settings the user changed.
            NotificationChannel channel = new NotificationChannel(channelId,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
            manager.createNotificationChannel(channel);
        }
    }

    public static void playNotificationSound(Context context) {
        try {
            Ringtone ringtone = RingtoneManager.getRingtone(context,
                    RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            // getRingtone can return null when no sound is found; that case is skipped, and any
            // exception is only logged.
            if (ringtone != null) {
                ringtone.play();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public static void clearAllNotifications(Context context) {
        // cancelAll removes every notification this app has posted, not just those on this
        // channel.
        getNotificationService(context).cancelAll();
    }
}
