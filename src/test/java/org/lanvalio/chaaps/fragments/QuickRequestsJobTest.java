/*
 * Checks the quick requests. From Home's new menu, the medication option asks for confirmation and
 * then posts a medication message; a second alert then leads to the care stream. The add button on
 * Medications posts the same kind of message. The appointment option opens provider selection.
 * Each message is checked on the last entry of the backend's messages array, which the test reads
 * as the newest.
 */
package org.lanvalio.chaaps.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.StandIn;
import org.lanvalio.chaaps.activities.MainActivity;
import org.lanvalio.chaaps.fragments.appointments.ProviderSelectionFragment;
import org.lanvalio.chaaps.fragments.carestream.CareStreamFragment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Quick requests: need an appointment, report an unlisted medication. */
@RunWith(RobolectricTestRunner.class)
public class QuickRequestsJobTest {
    private StandIn standIn;

    @Before
    public void setUp() throws Exception {
        standIn = new StandIn();
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    private JsonObject lastMessage() {
        JsonArray messages = standIn.backend.state.getAsJsonArray("messages");
        // Takes the newest message to be the last one; an empty array throws here.
        return messages.get(messages.size() - 1).getAsJsonObject();
    }

    private static void accept() {
        // Clicks the positive button of whichever alert is latest, so the caller must make sure
        // the intended dialog is the one showing.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void quickRequestsFromNewAndMedications() {
        MainActivity main = standIn.logInReady();
        StandIn.openDrawerItem(main, "Home");
        shadowOf(main).clickMenuItem(R.id.ic_action_new);
        SummaryNewFragment summary = (SummaryNewFragment) StandIn.current(main);

        summary.getView().findViewById(R.id.llMedication).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        accept();
        // The reply opens a new alert, and comparing it with the confirm dialog's reference shows
        // when that alert has arrived.
        StandIn.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != confirm);
        assertEquals("medication", lastMessage().get("message_type").getAsString());
        assertEquals("I want to report an unlisted medication.", lastMessage().get("body").getAsString());
        // Recipients are compared as JSON text, so the field must be an array holding the single
        // string id 301.
        assertEquals("[\"301\"]", lastMessage().get("recipients").toString());
        // Accepts the second alert, which moves the app to the care stream.
        accept();
        assertTrue(StandIn.current(main) instanceof CareStreamFragment);

        StandIn.openDrawerItem(main, "Medications");
        // Counts the messages first, so the wait can spot the single new message from the add
        // button.
        int before = standIn.backend.state.getAsJsonArray("messages").size();
        StandIn.current(main).getView().findViewById(R.id.customAddButton).performClick();
        StandIn.idleUntil(() -> standIn.backend.state.getAsJsonArray("messages").size() == before + 1);
        assertEquals("medication", lastMessage().get("message_type").getAsString());

        StandIn.openDrawerItem(main, "Home");
        shadowOf(main).clickMenuItem(R.id.ic_action_new);
        StandIn.current(main).getView().findViewById(R.id.llAppointment).performClick();
        assertTrue(StandIn.current(main) instanceof ProviderSelectionFragment);
    }
}
