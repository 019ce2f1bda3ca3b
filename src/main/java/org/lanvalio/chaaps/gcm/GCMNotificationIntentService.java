package org.lanvalio.chaaps.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.activities.MainActivity;
import org.lanvalio.chaaps.communication.gcm.NotificationHelper;
import org.lanvalio.chaaps.util.Constants;
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.Util;

/**
 * Turns a push message into a notification that opens MainActivity, then releases the wake lock
 * GcmBroadcastReceiver took.
 */
public class GCMNotificationIntentService extends IntentService {
    private static final int NOTIFICATION_ID = 1000;

    public GCMNotificationIntentService() {
        super("GCMNotificationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        try {
            Bundle extras = intent.getExtras();
            if (extras != null && !extras.isEmpty()) {
                sendNotification(extras.getString("title"), extras.getString("message"));
            }
        } catch (Exception e) {
            Logger.logException(e);
        } finally {
            GcmBroadcastReceiver.completeWakefulIntent(intent);
        }
    }

    private void sendNotification(String title, String message) {
        if (!TextUtils.isTextValid(message)) {
            return;
        }
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra(Constants.NOTIFICATION_MSG, "" + DocToMeApplication.prefs.getNotifyCount());
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        String channelId = NotificationHelper.getChannel();
        Notification notification = new NotificationCompat.Builder(this, channelId)
                .setContentTitle(TextUtils.isTextValid(title) ? title : "New Notifications")
                .setContentText(message)
                .setSmallIcon(Util.getNotificationIcon())
                .setContentIntent(contentIntent)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .build();
        NotificationManager manager = NotificationHelper.getNotificationService(this);
        NotificationHelper.setForOreo(this, manager, channelId);
        NotificationHelper.playNotificationSound(this);
        manager.notify(NOTIFICATION_ID, notification);
    }
}
