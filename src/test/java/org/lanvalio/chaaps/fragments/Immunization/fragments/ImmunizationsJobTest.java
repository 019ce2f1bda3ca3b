/*
 * Logs in, opens Immunizations from the drawer and checks that the history screen shows the
 * backend's vaccine records with their dose and administration date.
 */
package org.lanvalio.chaaps.fragments.Immunization.fragments;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.time.Duration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvalio.chaaps.StandIn;
import org.lanvalio.chaaps.activities.MainActivity;
import org.robolectric.RobolectricTestRunner;

/** Immunizations. */
@RunWith(RobolectricTestRunner.class)
public class ImmunizationsJobTest {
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
    public void immunizationHistory() {
        MainActivity main = standIn.logInReady();
        StandIn.openDrawerItem(main, "Immunizations");
        // The main looper runs for 300 ms first, so work posted with a delay after the drawer
        // choice gets to run before polling starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Waits for one known record's text before the whole screen is read. The assertion message
        // is that screen text, so a failure shows what was visible.
        StandIn.idleUntil(() -> StandIn.screenText(main).contains("FLU26A"));
        String shown = StandIn.screenText(main);
        assertTrue(shown, shown.contains("Tdap") && shown.contains("0.5 mL") && shown.contains("Administration Date"));
    }
}
