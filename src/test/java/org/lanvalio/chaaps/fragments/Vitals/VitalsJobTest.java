/*
 * Adds 21 older copies of one vital reading to the backend, then logs in and opens Vitals. It
 * checks that the list reports every record, and shows the values and author from several of them.
 */
package org.lanvalio.chaaps.fragments.Vitals;

import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvalio.chaaps.StandIn;
import org.lanvalio.chaaps.activities.MainActivity;
import org.robolectric.RobolectricTestRunner;

/** Vitals. */
@RunWith(RobolectricTestRunner.class)
public class VitalsJobTest {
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
    public void vitalsListTheRecordedValues() {
        // More readings than a page of 20: the app asks for no page and shows them all.
        JsonArray vitals = standIn.backend.state.getAsJsonArray("vitals");
        // The 21 copies plus the 2 existing records give 23, the total the screen must report.
        for (int i = 0; i < 21; i++) {
            // Each pass makes a fresh deep copy of the second record, so each copy is a separate
            // object carrying the older timestamp.
            JsonObject older = vitals.get(1).getAsJsonObject().deepCopy();
            older.addProperty("effective_datetime", "2025-06-01 08:00:00");
            vitals.add(older);
        }
        MainActivity main = standIn.logInReady();
        StandIn.openDrawerItem(main, "Vitals");
        assertTrue(StandIn.current(main) instanceof VitalsListFragment);
        // Waits for one blood-pressure value before the whole screen is read.
        StandIn.idleUntil(() -> StandIn.screenText(main).contains("132 / 84 mmHg"));
        String shown = StandIn.screenText(main);
        // 23/23 means every record was listed and none was held back by paging.
        assertTrue(shown, shown.contains("Total no. of results: 23/23") && shown.contains("11/20/2026 9:20 AM") && shown.contains("Weight: 72.5 kg"));
        assertTrue(shown, shown.contains("142 / 88 mmHg") && shown.contains("118 mg/dL (PP)") && shown.contains("Beth Brown"));
    }
}
