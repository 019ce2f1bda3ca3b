/*
 * Opens Alerts and checks that the active list shows only active alerts, with a priority badge
 * keeping its outline color. It then switches to the inactive list from the options menu and
 * filters that list through the search field.
 */
package org.lanvalio.chaaps.fragments.patAlerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.GradientDrawable;
import android.widget.EditText;
import androidx.core.content.ContextCompat;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.StandIn;
import org.lanvalio.chaaps.activities.MainActivity;
import org.robolectric.RobolectricTestRunner;

/** Alerts: active list, inactive list from the menu. */
@RunWith(RobolectricTestRunner.class)
public class AlertsJobTest {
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
    public void activeAndInactiveAlerts() {
        MainActivity main = standIn.logInReady();
        StandIn.openDrawerItem(main, "Alerts");
        StandIn.idleUntil(() -> StandIn.screenText(main).contains("Fall risk"));
        String shown = StandIn.screenText(main);
        // "High" is the priority text whose badge background is checked below.
        assertTrue(shown, shown.contains("Prefers morning appointments") && shown.contains("High"));
        assertFalse(shown.contains("Pending lab follow-up"));
        // The screen text is passed as the message so a failure shows everything that was on
        // screen.
        assertFalse(shown, shown.contains("Hard of hearing"));
        // The priority badge keeps the gray outline.
        GradientDrawable badge = (GradientDrawable) StandIn.findText(main, "High").getBackground();
        // The stroke color set on the badge's GradientDrawable must equal gray_1 as resolved from
        // the app's resources.
        assertEquals(ContextCompat.getColor(main, R.color.gray_1), shadowOf(badge).getStrokeColor());

        // The screen is read right after the menu click without waiting, so the switch to the
        // inactive list must happen synchronously.
        shadowOf(main).clickMenuItem(R.id.action_inactive);
        shown = StandIn.screenText(main);
        assertTrue(shown, shown.contains("Pending lab follow-up"));
        assertFalse(shown.contains("Fall risk"));

        // Searching while the inactive list is shown filters that list.
        ((EditText) main.findViewById(R.id.searchTopEditText)).setText("lab");
        // Also read without waiting, so the search filter must apply as soon as the text changes;
        // the matching alert must also show its creator line.
        shown = StandIn.screenText(main);
        assertTrue(shown, shown.contains("Pending lab follow-up") && shown.contains("Created By: Alan Adams"));
    }
}
