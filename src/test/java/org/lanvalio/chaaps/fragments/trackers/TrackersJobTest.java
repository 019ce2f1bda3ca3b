/*
 * Checks the trackers list against seeded readings. It logs a glucose value through
 * AddTrackerFragment and follows it into the backend's tracker_values, the list summary and the
 * reopened history. A second test uses the weight conversion dialog in both directions, moving
 * focus to each field before typing into it.
 */
package org.lanvalio.chaaps.fragments.trackers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.StandIn;
import org.lanvalio.chaaps.activities.MainActivity;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Trackers: list, history, log a value. */
@RunWith(RobolectricTestRunner.class)
public class TrackersJobTest {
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
    public void loggedValueShowsInHistoryAndTheStandIn() {
        MainActivity main = standIn.logInReady();
        StandIn.openDrawerItem(main, "Trackers");
        StandIn.idleUntil(() -> StandIn.screenText(main).contains("112 mg/dL"));
        assertTrue(StandIn.screenText(main).contains("128/82 mmHg"));

        StandIn.tapText(main, "Blood Glucose");
        assertTrue(StandIn.current(main) instanceof AddTrackerFragment);
        // The tracker's note appears once its details have loaded, and only then is the history
        // count read.
        StandIn.idleUntil(() -> StandIn.screenText(main).contains("Check before breakfast."));
        ListView history = main.findViewById(R.id.lvTrackerHistory);
        // History size before saving; the reopened history must have exactly one more row.
        int logged = history.getAdapter().getCount();
        ((EditText) main.findViewById(R.id.etSingleValue)).setText("104");
        // Save is a menu item. When it succeeds the app returns to PatientTrackersFragment.
        shadowOf(main).clickMenuItem(R.id.actionSave);
        StandIn.idleUntil(() -> StandIn.current(main) instanceof PatientTrackersFragment);

        // Keeps the last tracker_values entry with tracker_id 2002, which is the latest one
        // appended. Its first value must be the typed 104.
        JsonObject last = null;
        for (JsonElement e : standIn.backend.state.getAsJsonArray("tracker_values")) {
            if ("2002".equals(e.getAsJsonObject().get("tracker_id").getAsString())) last = e.getAsJsonObject();
        }
        assertEquals("104", last.getAsJsonArray("value").get(0).getAsJsonObject().get("value").getAsString());
        StandIn.idleUntil(() -> StandIn.screenText(main).contains("104 mg/dL"));

        StandIn.tapText(main, "Blood Glucose");
        ListView again = main.findViewById(R.id.lvTrackerHistory);
        // The reopened screen has a new ListView, so its adapter is waited for separately.
        StandIn.idleUntil(() -> again.getAdapter() != null && again.getAdapter().getCount() == logged + 1);
        assertTrue(StandIn.screenText(main).contains("104 mg/dL"));
    }

    /** Weight converter: pounds typed in the Lbs field show their kilograms; Done keeps the whole pounds. */
    @Test
    public void weightConverterTurnsPoundsIntoKilograms() {
        MainActivity main = standIn.logInReady();
        StandIn.openDrawerItem(main, "Trackers");
        StandIn.idleUntil(() -> StandIn.screenText(main).contains("72.4 kg"));

        StandIn.tapText(main, "Weight");
        assertTrue(StandIn.current(main) instanceof AddTrackerFragment);
        StandIn.tapText(main, "Convert Kg to Pound");
        Dialog converter = ShadowDialog.getLatestDialog();
        EditText pounds = converter.findViewById(R.id.etValue2);
        // Typing 100 in the pounds field fills the kilogram field with 45.36, which is 100 times
        // 0.45359 rounded to two decimals.
        pounds.requestFocus();
        pounds.setText("100");
        EditText kilograms = converter.findViewById(R.id.etValue1);
        assertEquals("45.36", kilograms.getText().toString());
        kilograms.requestFocus();
        // Typing 100 in the kilogram field gives 220.46 pounds, and Save copies that value into
        // the tracker's value field.
        kilograms.setText("100");
        converter.findViewById(R.id.btnSave).performClick();
        assertEquals("220.46", ((EditText) main.findViewById(R.id.etSingleValue)).getText().toString());
    }
}
