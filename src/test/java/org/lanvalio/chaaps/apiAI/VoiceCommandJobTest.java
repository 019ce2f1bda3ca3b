/*
 * Books an appointment by voice from the dashboard mic and checks the stored appointment in the
 * backend. It also checks that the mic, when microphone permission has never been asked, requests
 * it from the system instead of showing a dialog. Each test gets a fresh StandIn, stopped after
 * the test.
 */
package org.lanvalio.chaaps.apiAI;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.StandIn;
import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.activities.MainActivity;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

/** Voice command: create an appointment. */
@RunWith(RobolectricTestRunner.class)
public class VoiceCommandJobTest {
    private StandIn standIn;

    @Before
    public void setUp() throws Exception {
        standIn = new StandIn();
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    @Test
    public void sayCreateAppointment() {
        MainActivity main = standIn.logInReady();
        // Home is opened from the drawer so the dashboard and its mic button are shown.
        StandIn.openDrawerItem(main, "Home");
        // The permission is granted after login but before the tap, so the mic opens the voice
        // fragment directly.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        main.findViewById(R.id.dashboardMicImageView).performClick();
        StandIn.idleUntil(() -> StandIn.current(main) instanceof VoiceCommandFragment);
        assertTrue(StandIn.screenText(main).contains("Listening..."));

        Bundle heard = new Bundle();
        // Only one guess is given, and it says "on Monday" rather than "next".
        heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(List.of("Make an appointment with Dr. Adams on Monday at 9:30 am")));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(heard);
        JsonArray appointments = standIn.backend.state.getAsJsonArray("appointments");
        // The backend starts with three appointments, so a size of 4 means the voice booking was
        // stored. Waiting for the "Success" toast as well makes sure the app handled the reply.
        StandIn.idleUntil(() -> appointments.size() == 4 && "Success".equals(ShadowToast.getTextOfLatestToast()));

        JsonObject booked = appointments.get(3).getAsJsonObject();
        assertEquals("301", booked.get("provider_id").getAsString());
        assertEquals(nextMonday() + " 09:30:00", booked.get("start_time").getAsString());
        // A voice booking carries a fixed comment and starts in Pending status.
        assertEquals("Requested by voice", booked.get("comments").getAsString());
        assertEquals("Pending", booked.get("status").getAsString());
    }

    /** The mic, without microphone permission never asked before, asks the system for it, not the settings prompt. */
    @Test
    public void micAsksForPermissionFirst() {
        // Unlike sayCreateAppointment, no permission is granted here.
        DocToMeApplication.prefs.setTutotialPlayed(true);
        MainActivity main = standIn.logInReady();
        main.findViewById(R.id.dashboardMicImageView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // No AlertDialog means the settings prompt was not shown.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, shadowOf(main).getLastRequestedPermission().requestedPermissions);
    }

    /**
     * Counts from tomorrow, so on a Monday this gives the Monday a week later.
     */
    private static String nextMonday() {
        Calendar c = Calendar.getInstance();
        do {
            c.add(Calendar.DAY_OF_MONTH, 1);
        } while (c.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
    }
}
