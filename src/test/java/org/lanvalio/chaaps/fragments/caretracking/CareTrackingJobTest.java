/*
 * Robolectric tests for care tracking reached through a tracker reminder. setUp logs in, opens the
 * notifications from the Home toolbar, taps the first notification and moves the tracking list
 * back one day, so each test starts on the day that YESTERDAY names. logDose drives the medication
 * edit screen and waits for the return to the list. stored finds the log the backend kept for a
 * medication's 08:00 slot on that day. The tests cover a rejected then accepted late dose, a
 * skipped dose keeping its label, and a history reading keeping its own value.
 */
package org.lanvalio.chaaps.fragments.caretracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;
import androidx.appcompat.widget.Toolbar;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.StandIn;
import org.lanvalio.chaaps.activities.MainActivity;
import org.lanvalio.chaaps.fragments.notifications.NotificationParentFragment;
import org.lanvalio.chaaps.fragments.trackers.AddTrackerFragment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Care tracking, reached from a tracker reminder; log a dose. */
@RunWith(RobolectricTestRunner.class)
public class CareTrackingJobTest {
    /**
     * Computed once per class as the current time minus 86,400,000 ms (one day), formatted in the
     * default time zone; it builds the log ids and times checked below.
     */
    private static final String YESTERDAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86400000L));
    private StandIn standIn;
    /**
     * Set in setUp before each test and used by the helpers.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        standIn = new StandIn();
        main = standIn.logInReady();
        StandIn.openDrawerItem(main, "Home");
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        toolbar.getMenu().findItem(R.id.homeNotification).getActionView().performClick();
        NotificationParentFragment notifications = (NotificationParentFragment) StandIn.current(main);
        // The all child fragment may not have a view yet, so the wait checks for null before it
        // reads the screen text.
        StandIn.idleUntil(() -> notifications.all.getView() != null && StandIn.screenText(main).contains("Time to log your blood pressure."));
        ListView all = notifications.all.getView().findViewById(R.id.customListView);
        // Position 0 is the reminder row; a null view and id 0 are enough for performItemClick to
        // reach the list's item click listener.
        all.performItemClick(null, 0, 0);
        assertTrue(StandIn.current(main) instanceof CareTrackingFragment);
        StandIn.idleUntil(() -> StandIn.screenText(main).contains("Lisinopril 10 mg tablet"));
        // The wait after stepping back makes sure the previous day's entries are loaded before any
        // test taps a row.
        main.findViewById(R.id.trackerListPreviousButton).performClick();
        StandIn.idleUntil(() -> StandIn.screenText(main).contains("Lisinopril 10 mg tablet"));
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    private void logDose(String drug, int button, String note) {
        // Taps the drug only when the edit screen is not already open, so a call can carry on from
        // an edit screen left open by a rejected save.
        if (!(StandIn.current(main) instanceof TrackingMedicationEditFragment)) StandIn.tapText(main, drug);
        assertTrue(StandIn.current(main) instanceof TrackingMedicationEditFragment);
        main.findViewById(button).performClick();
        ((EditText) main.findViewById(R.id.trackerMedication_note)).setText(note);
        shadowOf(main).clickMenuItem(R.id.actionSave);
        // The wait needs both the list fragment and the drug name on screen, so the list has
        // reloaded before the backend state is read.
        StandIn.idleUntil(() -> StandIn.current(main) instanceof CareTrackingFragment && StandIn.screenText(main).contains(drug));
    }

    private JsonObject stored(String medicationId) {
        for (JsonElement e : standIn.backend.state.getAsJsonArray("tracking_logs")) {
            // Log ids take the form "med-" + medication id + "-" + date + "-0800"; stored("3002")
            // matches "med-3002-" + YESTERDAY + "-0800". Returns null when no log matches, so a
            // chained get then throws NullPointerException.
            if (e.getAsJsonObject().get("id").getAsString().equals("med-" + medicationId + "-" + YESTERDAY + "-0800")) return e.getAsJsonObject();
        }
        return null;
    }

    @Test
    public void reminderOpensTheDayAndALateDoseIsStored() {
        // A rejected dose first; the corrected one is then saved from the same screen.
        StandIn.tapText(main, "Lisinopril 10 mg tablet");
        ((EditText) main.findViewById(R.id.trackerMedication_dosage)).setText("two tablets");
        shadowOf(main).clickMenuItem(R.id.actionSave);
        // A non-numeric dosage is refused with this toast and the edit screen stays open, which
        // lets logDose carry on from it.
        StandIn.idleUntil(() -> "The dose must be a number.".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) main.findViewById(R.id.trackerMedication_dosage)).setText("2");
        logDose("Lisinopril 10 mg tablet", R.id.late_button, "Took it at lunch");
        JsonObject log = stored("3002");
        assertEquals(YESTERDAY + " 08:00:00", log.get("log_time").getAsString());
        JsonObject details = log.getAsJsonObject("details");
        // The late choice is stored as intime "0", and the log time is still the 08:00 slot.
        assertEquals("0", details.get("intime").getAsString());
        assertEquals("2", details.get("dosage").getAsString());
        assertEquals("Took it at lunch", details.get("comments").getAsString());
    }

    /** Only the skipped dose is labelled "Skipped", not a dose logged after it in the same slot. */
    @Test
    public void skippedLabelStaysOnTheSkippedDose() {
        logDose("Metformin 500 mg tablet", R.id.skipped_button, "");
        logDose("Lisinopril 10 mg tablet", R.id.inTime_button, "");
        // A skipped dose is stored with an empty intime.
        assertEquals("", stored("3001").getAsJsonObject("details").get("intime").getAsString());
        List<String> lines = Arrays.asList(StandIn.screenText(main).split("\n"));
        assertTrue(lines.get(lines.indexOf("Metformin 500 mg tablet") + 1).startsWith("Skipped"));
        assertTrue(!lines.get(lines.indexOf("Lisinopril 10 mg tablet") + 1).startsWith("Skipped"));
    }

    /** In tracking mode a tapped history row shows and saves its own value, not the day's reading. */
    @Test
    public void tappedHistoryRowKeepsItsOwnValue() {
        JsonArray values = standIn.backend.state.getAsJsonArray("tracker_values");
        // Two readings for tracker 2002 go straight into backend state: an old one of 99 and one
        // of 118 on YESTERDAY. A reference to the old object is kept so the last assert sees
        // whether saving changed it.
        JsonObject old = JsonParser.parseString("{\"id\":\"3198\",\"tracker_id\":\"2002\",\"pid\":\"1001\",\"effective_datetime\":\"2020-01-01 07:00:00\","
                + "\"status\":\"final\",\"added_from\":\"patient\",\"value\":[{\"value_id\":\"31980\",\"ptv_id\":\"31980\",\"title\":\"glucose\",\"value\":\"99\"}]}").getAsJsonObject();
        values.add(old);
        values.add(JsonParser.parseString("{\"id\":\"3199\",\"tracker_id\":\"2002\",\"pid\":\"1001\",\"effective_datetime\":\"" + YESTERDAY + " 07:31:00\","
                + "\"status\":\"final\",\"added_from\":\"patient\",\"value\":[{\"value_id\":\"31990\",\"ptv_id\":\"31990\",\"title\":\"glucose\",\"value\":\"118\"}]}"));
        // Away and back, so the day is loaded again with these readings.
        main.findViewById(R.id.trackerListNextButton).performClick();
        StandIn.idleUntil(() -> StandIn.screenText(main).contains("Blood Glucose"));
        main.findViewById(R.id.trackerListPreviousButton).performClick();
        StandIn.idleUntil(() -> StandIn.screenText(main).contains("Blood Glucose"));
        StandIn.tapText(main, "Blood Glucose");
        assertTrue(StandIn.current(main) instanceof AddTrackerFragment);
        ListView history = main.findViewById(R.id.lvTrackerHistory);
        StandIn.idleUntil(() -> history.getAdapter() != null && history.getAdapter().getCount() > 1);
        // Newest first, so the last row is the 2020 entry.
        history.getAdapter().getView(history.getAdapter().getCount() - 1, null, history).performClick();
        // Tapping the old row must load its own 99 into the single-value field, not the day's 118.
        assertEquals("99", ((EditText) main.findViewById(R.id.etSingleValue)).getText().toString());
        shadowOf(main).clickMenuItem(R.id.actionSave);
        StandIn.idleUntil(() -> StandIn.current(main) instanceof CareTrackingFragment);
        // After saving, the old stored reading still holds 99.
        assertEquals("99", old.getAsJsonArray("value").get(0).getAsJsonObject().get("value").getAsString());
    }
}
