/*
 * Robolectric test that logs in, opens the Campaign drawer item, waits for the campaign list, and
 * checks that titles and formatted send times are on screen. It then taps the right-hand label in
 * one campaign's row and checks that the alert dialog it opens shows that campaign's title and
 * text message.
 */
package org.lanvalio.chaaps.fragments.campaign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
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
import org.robolectric.shadows.ShadowAlertDialog;

/** Campaign messages: the list, and a campaign's text message opened from its row. */
@RunWith(RobolectricTestRunner.class)
public class CampaignJobTest {
    /**
     * A new instance is built before each test and stopped after it, so no login or backend state
     * carries from one test to the next.
     */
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
    public void listAndTextMessage() {
        MainActivity main = standIn.logInReady();
        StandIn.openDrawerItem(main, "Campaign");
        StandIn.idleUntil(() -> StandIn.screenText(main).contains("Flu shot reminder"));
        String shown = StandIn.screenText(main);
        assertTrue(shown, shown.contains("Diabetes class") && shown.contains("12/02/2026 10:15:00 AM") && shown.contains("09/21/2026 8:30:00 AM"));

        View row = StandIn.findText(main, "Diabetes class");
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        row.findViewById(R.id.encDateTimeTV).findViewById(R.id.rightLabelTV).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Diabetes class", shadowOf(dialog).getTitle().toString());
        assertEquals("Free diabetes class on Jan 15 at 6 pm at Springfield Clinic.", shadowOf(dialog).getMessage().toString());
    }
}
