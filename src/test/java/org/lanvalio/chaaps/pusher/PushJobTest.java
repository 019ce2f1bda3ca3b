/*
 * Drives both notification paths. The first hands an event frame straight to PusherUtil's private
 * static channel; the second sends a C2DM RECEIVE broadcast that starts
 * GCMNotificationIntentService. Each path must post notification id 1000, which shown() reads from
 * the shadow NotificationManager. Tapping it through tap() must then land the running MainActivity
 * on NotificationParentFragment. The notify count must reach 3 before pushing, so the pushed
 * message shows as 4 in the notification text.
 */
package org.lanvalio.chaaps.pusher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import androidx.test.platform.app.InstrumentationRegistry;
import com.google.gson.JsonObject;
import com.pusher.client.channel.impl.InternalChannel;
import java.lang.reflect.Field;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvalio.chaaps.StandIn;
import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.activities.MainActivity;
import org.lanvalio.chaaps.fragments.notifications.NotificationParentFragment;
import org.lanvalio.chaaps.gcm.GCMNotificationIntentService;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Realtime push and GCM: an event becomes a notification that opens the list. */
@RunWith(RobolectricTestRunner.class)
public class PushJobTest {
    private StandIn standIn;
    private Application app;

    @Before
    public void setUp() throws Exception {
        standIn = new StandIn();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    /**
     * Gives null until something has posted id 1000; both paths are checked through this same id.
     */
    private Notification shown() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1000);
    }

    /** Taps the shown notification; the running MainActivity (single top) gets its intent. */
    private Object tap(MainActivity main) {
        // Switching to Home first means any fragment found afterwards can only come from handling
        // the tapped intent.
        StandIn.openDrawerItem(main, "Home");
        try {
            shown().contentIntent.send();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // Sending the PendingIntent only records the started activity in Robolectric. Its intent
        // is therefore handed to the existing MainActivity by hand, as onNewIntent.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, shadowOf(app).getNextStartedActivity());
        return StandIn.current(main);
    }

    @Test
    public void pushAndGcmOpenTheNotificationList() throws Exception {
        MainActivity main = standIn.logInReady();
        // Waits until the stored notify count reaches 3, the baseline the pushed message raises to
        // 4.
        StandIn.idleUntil(() -> DocToMeApplication.prefs.getNotifyCount() == 3);

        // Pusher can't connect here: its channel gets the event frame as its connection would pass it on.
        Field channel = PusherUtil.class.getDeclaredField("sChannel");
        channel.setAccessible(true);
        JsonObject frame = new JsonObject();
        frame.addProperty("event", "my_event");
        frame.addProperty("channel", "pat-1001-uuid");
        frame.addProperty("data", "{\"msgtype\":\"message\",\"notificationID\":\"9002\",\"title\":\"Care team\","
                + "\"message\":\"You have a new message from your care team.\"}");
        ((InternalChannel) channel.get(null)).onMessage("my_event", frame.toString());
        StandIn.idleUntil(() -> shown() != null);
        assertEquals("You have 4 Notification", shadowOf(shown()).getContentText().toString());
        assertTrue(tap(main) instanceof NotificationParentFragment);

        // Clears the pushed notification so that shown() can only return what the GCM path posts
        // next.
        app.getSystemService(NotificationManager.class).cancelAll();
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("title", "Appointment").putExtra("message", "Your appointment with Dr. Adams is confirmed."));
        StandIn.idleUntil(() -> shadowOf(app).peekNextStartedService() != null);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(GCMNotificationIntentService.class.getName(), service.getComponent().getClassName());
        // The broadcast only starts the service. handleIntent runs its work directly here, so the
        // notification exists before the next assertion.
        Robolectric.buildIntentService(GCMNotificationIntentService.class, service).create().handleIntent();
        assertEquals("Your appointment with Dr. Adams is confirmed.", shadowOf(shown()).getContentText().toString());
        assertTrue(tap(main) instanceof NotificationParentFragment);
    }
}
