/*
 * Opens TeleMedicine from the drawer after login and checks the listed visits: two are shown, one
 * of them on-hold, and a third is left out. Joining is checked through the Intent the activity
 * starts, which must be ACTION_VIEW with the visit's address as its data.
 */
package org.lanvalio.chaaps.fragments.telemeds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.StandIn;
import org.lanvalio.chaaps.activities.MainActivity;
import org.robolectric.RobolectricTestRunner;

/** Telemedicine: the open visits, and joining one opens its visit URL. */
@RunWith(RobolectricTestRunner.class)
public class TeleMedicineJobTest {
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
    public void listAndJoin() {
        MainActivity main = standIn.logInReady();
        StandIn.openDrawerItem(main, "TeleMedicine");
        StandIn.idleUntil(() -> StandIn.screenText(main).contains("Video follow-up"));
        String shown = StandIn.screenText(main);
        assertTrue(shown, shown.contains("Nurse check-in") && shown.contains("on-hold"));
        assertFalse(shown.contains("Medication check"));

        // Climbs from the matching text to the RecyclerView's direct child, which is the whole
        // row, so the join icon is looked up only inside that row.
        View row = StandIn.findText(main, "Video follow-up");
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        row.findViewById(R.id.letter_status).findViewById(R.id.rightLabelIV).performClick();
        // Robolectric records started activities instead of launching them, so the join intent can
        // be read back here.
        Intent join = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, join.getAction());
        assertEquals("https://video.example.org/visit/9601", join.getDataString());
    }
}
