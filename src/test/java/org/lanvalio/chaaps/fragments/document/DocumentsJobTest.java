/*
 * Opens the Documents screen after login and checks which documents are listed, with their
 * added-by line. It then taps the first two rows: one must open the image viewer and the other the
 * PDF viewer. The image viewer is dismissed between the taps so the list is in front again for the
 * second click.
 */
package org.lanvalio.chaaps.fragments.document;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.StandIn;
import org.lanvalio.chaaps.activities.MainActivity;
import org.lanvalio.chaaps.fragments.HelpFragments.PdfViewerFragment;
import org.lanvalio.chaaps.fragments.carestream.ImageDialogFragment;
import org.robolectric.RobolectricTestRunner;

/** Documents shared to the portal and their viewers. */
@RunWith(RobolectricTestRunner.class)
public class DocumentsJobTest {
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
    public void sharedDocumentsOpenInTheirViewers() {
        MainActivity main = standIn.logInReady();
        StandIn.openDrawerItem(main, "Documents");
        StandIn.idleUntil(() -> StandIn.screenText(main).contains("Diet sheet"));
        String shown = StandIn.screenText(main);
        assertTrue(shown, shown.contains("Care summary letter") && shown.contains("Added by Beth Brown on 2026-12-05"));
        // The listed entries must leave out the document titled "Insurance card scan".
        assertFalse(shown.contains("Insurance card scan"));

        ListView list = main.findViewById(R.id.customListView);
        list.performItemClick(list.getChildAt(0), 0, 0);
        // The image viewer may come up either as the current fragment or as a dialog fragment
        // tagged "Dialog", so either one ends the wait; the dismiss below reaches it by that tag.
        StandIn.idleUntil(() -> StandIn.current(main) instanceof ImageDialogFragment
                || main.getSupportFragmentManager().findFragmentByTag("Dialog") instanceof ImageDialogFragment);
        ((ImageDialogFragment) main.getSupportFragmentManager().findFragmentByTag("Dialog")).dismiss();

        // The second row must open the PDF viewer instead of the image viewer.
        list.performItemClick(list.getChildAt(1), 1, 1);
        StandIn.idleUntil(() -> StandIn.current(main) instanceof PdfViewerFragment);
    }
}
