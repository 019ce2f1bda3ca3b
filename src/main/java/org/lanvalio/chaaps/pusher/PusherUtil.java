/*
 * Keeps one realtime Pusher connection per logged-in user, subscribed to a channel named after the
 * stored uuid, and turns its events into a system notification, a badge refresh and local
 * broadcasts. initPusherListener tears down any earlier client, builds a new one from PusherKeys,
 * subscribes, binds the event handler and connects. unSubscribePusher is the teardown used
 * whenever the user is found logged out. The client, channel and last context are static fields
 * shared by every call, and the badge refresh runs on a worker thread and writes the notify count
 * that the next notification reads.
 */
package org.lanvalio.chaaps.pusher;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.pusher.client.Pusher;
import com.pusher.client.PusherOptions;
import com.pusher.client.channel.Channel;
import com.pusher.client.channel.ChannelEventListener;
import com.pusher.client.channel.PusherEvent;
import com.pusher.client.connection.ConnectionEventListener;
import com.pusher.client.connection.ConnectionState;
import com.pusher.client.connection.ConnectionStateChange;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.activities.MainActivity;
import org.lanvalio.chaaps.communication.gcm.NotificationHelper;
import org.lanvalio.chaaps.communication.util.CustomThread;
import org.lanvalio.chaaps.fragments.patAlerts.PatAlertUtil;
import org.lanvalio.chaaps.models.NotificationBadge;
import org.lanvalio.chaaps.util.LocalBroadcastUtil;
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.Urls;
import org.lanvalio.chaaps.util.Util;

public class PusherUtil {

    private static final String TAG = PusherUtil.class.getName() + " ";
    private static final String USER_ID = "user_id";
    private static final String DEMOGRAPHICS_KEY = "amendment_request_done";
    private static final String PROFILE_UPDATE_KEY = "Patient-User-Updated";
    /**
     * Shared across calls; sChannel is reset to null on teardown so the next init subscribes
     * again.
     */
    private static Channel sChannel;
    private static Pusher sPusher;
    private static final String ALERT = "alert";
    private static final String APS = "aps";
    private static final String MESSAGE_ID = "message_id";
    private static final String DIALOG_ID = "dialog_id";
    private static final String QB_NOTIFICATION_TYPE = "qbNotificationType";
    /**
     * Context from the latest initPusherListener call, used for the demographic and profile
     * broadcasts.
     */
    private static Context mContext;
    public static final String PUSH_ONLY = "push_only";

    /**
     * Must run after the uuid and base URL are stored, since the channel name, key and cluster are
     * read here; when logged out it only tears down.
     */
    public static void initPusherListener(Context context) {
        if (DocToMeApplication.isNotLoggedIn()) {
            unSubscribePusher();
            return;
        }

        mContext = context;

        PusherOptions options = new PusherOptions();
        options.setCluster(PusherKeys.getCluster());

        // Any previous client is torn down first, so each call builds a new client that subscribes
        // and binds below.
        unSubscribePusher();
        sPusher = new Pusher(PusherKeys.getPusherKey(), options);

        String channelData = DocToMeApplication.prefs.getUuid();
        Logger.log("initPusherListener :: uuid ::" + channelData);

        if (sChannel == null) {
            sChannel = sPusher.subscribe(channelData, new ChannelEventListener() {
                @Override
                public void onSubscriptionSucceeded(String channelName) {
                    // Login state can change while the subscription is pending, so it is checked
                    // again once the server confirms.
                    if (DocToMeApplication.isNotLoggedIn())
                        unSubscribePusher();
                }

                @Override
                public void onEvent(PusherEvent pusherEvent) {
                }
            });
            sChannel.bind("my_event", pusherEvent -> {
                if (pusherEvent == null) return;

                Logger.log("SubscriptionEventListener onEvent channelName: " + pusherEvent.getChannelName() + "::" + pusherEvent.getEventName() + "::" + pusherEvent.getData());

                // Events are dropped when their channel name differs, ignoring case, from the uuid
                // stored now, for example after another user has logged in.
                if (!DocToMeApplication.prefs.getUuid().equalsIgnoreCase(pusherEvent.getChannelName()))
                    return;

                if (DocToMeApplication.isNotLoggedIn()) {
                    unSubscribePusher();
                    return;
                }

                try {
                    JSONObject jsonObject = new JSONObject(pusherEvent.getData());

                    // Payloads carrying qbNotificationType are only logged; everything else is
                    // parsed as a PusherMessage.
                    if (jsonObject.has(QB_NOTIFICATION_TYPE)) {
                        Logger.log(jsonObject.toString());
                    } else {
                        Gson gson = new Gson();
                        PusherMessage pusherMessage = gson.fromJson(pusherEvent.getData(), PusherMessage.class);
                        // The notification is built before the badge refresh runs, so it reads the
                        // notify count stored by the previous refresh.
                        sendNotification(context, pusherMessage);
                        performBadgeService(context);
                        // The two keys differ, so a message sends at most one of these two
                        // broadcasts.
                        if (pusherMessage != null && isMsgTypeValid(pusherMessage.msgType, DEMOGRAPHICS_KEY)) {
                            sendBroadcast(mContext, "app_demographic_update_action");
                        }
                        if (pusherMessage != null && isMsgTypeValid(pusherMessage.msgType, PROFILE_UPDATE_KEY)) {
                            sendBroadcast(mContext, "profileUpdateAction");
                        }
                    }
                } catch (Exception e) {
                    // Malformed JSON or a failure in any step above is logged, and the steps after
                    // it are skipped.
                    Logger.logException(e);
                }
            });
        }

        // Connects only if the new client is not already connected; the state-change and error
        // listeners ignore every callback.
        if (sPusher.getConnection() == null || (sPusher.getConnection() != null && sPusher.getConnection().getState() != ConnectionState.CONNECTED)) {
            sPusher.connect(new ConnectionEventListener() {
                @Override
                public void onConnectionStateChange(ConnectionStateChange connectionStateChange) {
                }

                @Override
                public void onError(String message, String code, Exception e) {
                }
            });
        }

    }

    /**
     * True only when TextUtils.isValidValues accepts msgType and its getValidText form equals key,
     * ignoring case.
     */
    private static boolean isMsgTypeValid(String msgType, String key) {
        return TextUtils.isValidValues(msgType) && TextUtils.getValidText(msgType).equalsIgnoreCase(key);
    }

    /**
     * Returns the string value of key, or an empty string when the key is absent or getString
     * throws.
     */
    private static String getKeyFromJson(JSONObject jsonObject, String key) {
        if (jsonObject.has(key)) {
            try {
                return jsonObject.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Does nothing before the first init; otherwise it unsubscribes the channel named by the
     * current uuid, disconnects and clears sChannel so initPusherListener will subscribe again.
     * sPusher stays set, so repeated calls disconnect the same client again.
     */
    public static void unSubscribePusher() {
        if (sPusher != null) {
            sPusher.unsubscribe(DocToMeApplication.prefs.getUuid());
            sPusher.disconnect();
            sChannel = null;

        }
    }

    /**
     * Fetches badge counts on CustomThread's worker and stores them in the NotificationBadge
     * singleton; only when that data is valid is total_badge saved as the notify count and
     * broadcast. A null context, a null response or a parse failure changes nothing.
     */
    public static void performBadgeService(final Context context) {
        if (context == null) return;
        Runnable runnable = () -> {
            try {
                String urlSendList = Urls.notificationBadgeUrl() + DocToMeApplication.prefs.getUserToken();
                StringBuilder results = Util.callServiceWithHttpConnection(urlSendList);
                if (results != null) {
                    try {
                        Gson gson = new Gson();
                        NotificationBadge notificationBadge = gson.fromJson(results.toString(), NotificationBadge.class);
                        NotificationBadge.getInstance().setBadgeData(notificationBadge);
                        if (NotificationBadge.getInstance().isValidData()) {
                            Intent badgeIntent = new Intent("appNotificationPassKey");
                            // setAction replaces the action given to the constructor, so receivers
                            // must register for homeNotificationAction.
                            badgeIntent.setAction("homeNotificationAction");
                            DocToMeApplication.prefs.setNotifyCount(NotificationBadge.getInstance().response.data.total_badge);
                            badgeIntent.putExtra("appNotifyCountKey", NotificationBadge.getInstance().response.data.total_badge);

                            // With MainActivity alive the broadcast goes through its context;
                            // otherwise the given context is used and the patient alert action is
                            // broadcast as well.
                            if (MainActivity.sMainInstance != null) {
                                LocalBroadcastManager.getInstance(MainActivity.sMainInstance).sendBroadcast(badgeIntent);
                            } else {
                                LocalBroadcastManager.getInstance(context).sendBroadcast(badgeIntent);
                                LocalBroadcastUtil.sendBroadcast(context, PatAlertUtil.PAT_ALERT_ACTION);
                            }
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        };
        CustomThread.getInstance().startThreadCall(runnable);
    }


    private static void sendNotification(Context context, PusherMessage pusherMessage) {
        // Skipped when there is no context or areTwoStringEqual reports notificationType equal to
        // PUSH_ONLY; such messages still trigger the badge refresh and broadcasts.
        if (context != null && !TextUtils.areTwoStringEqual(pusherMessage.notificationType, PUSH_ONLY)) {
            long when = System.currentTimeMillis();
            String contentTittle = "New Notifications";
            int count = DocToMeApplication.prefs.getNotifyCount();
            // With a stored count of 0 this is the first notification, so the message's own title
            // and text replace the defaults when present. With a count of 3 it shows New
            // Notifications and You have 4 Notification.
            String message = "You have " + (count + 1) + " Notification";
            if ((count + 1) == 1) {
                if (pusherMessage.title != null)
                    contentTittle = "" + pusherMessage.title;
                if (pusherMessage.message != null)
                    message = "" + pusherMessage.message;
            }
            Intent intent = new Intent(context, MainActivity.class);
            // The extra carries the stored count without the +1 used in the text.
            String counter = "" + DocToMeApplication.prefs.getNotifyCount();
            intent.putExtra("PassingNotificationKey", counter);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent for
            // MainActivity with this one and its extra.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            String channelId = NotificationHelper.getChannel();
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                    .setContentTitle(contentTittle)
                    .setContentText(message)
                    .setSmallIcon(Util.getNotificationIcon())
                    .setContentIntent(contentIntent)
                    .setWhen(when)
                    .setChannelId(channelId)
                    .setAutoCancel(false);

            try {
                Notification notification = builder.build();
                NotificationManager manager = NotificationHelper.getNotificationService(context);
                // Setting FLAG_AUTO_CANCEL after build overrides setAutoCancel(false), so tapping
                // the notification dismisses it.
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                NotificationHelper.setForOreo(context, manager, channelId);
                NotificationHelper.playNotificationSound(context);
                // The fixed id 1000 makes each new notification replace the one already shown
                // rather than stack.
                manager.notify(1000, notification);
                wakeUPScreen(context);

            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    private static void wakeUPScreen(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
        // The timeout releases the lock after 15 seconds; FULL_WAKE_LOCK with
        // ACQUIRE_CAUSES_WAKEUP turns the screen on when it is acquired.
        wakeLock.acquire(15000);
    }

    /**
     * A local broadcast reaches only receivers in this app; a null context sends nothing.
     */
    private static void sendBroadcast(Context context, String action) {
        if (context != null) {
            Intent intent = getIntent(action);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    private static Intent getIntent(String action) {
        return new Intent(action);
    }

}
