/*
 * Opens Lab Results and checks the listed orders. It then opens the first order's result dialog to
 * check its first test header. Finally it prints that order and checks that the PDF viewer shows
 * the backend's attachment for the result, including the result line inside the PDF text.
 */
package org.lanvalio.chaaps.fragments.labs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.StandIn;
import org.lanvalio.chaaps.activities.MainActivity;
import org.lanvalio.chaaps.fragments.HelpFragments.PdfViewerFragment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Lab results and the printed result. */
@RunWith(RobolectricTestRunner.class)
public class LabResultsJobTest {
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
    public void resultsListAndPrintOpensTheResultPdf() throws Exception {
        MainActivity main = standIn.logInReady();
        StandIn.openDrawerItem(main, "Lab Results");
        StandIn.idleUntil(() -> StandIn.screenText(main).contains("LAB-10045"));
        String shown = StandIn.screenText(main);
        assertTrue(shown, shown.contains("Springfield Reference Lab") && shown.contains("LAB-10046"));

        // findText returns the view holding the order number, so the loop climbs parents until it
        // reaches the row that also holds the print button; both buttons are then found from that
        // row.
        View row = StandIn.findText(main, "LAB-10045");
        while (row.findViewById(R.id.imgPrint) == null) row = (View) row.getParent();
        row.findViewById(R.id.imgViewResult).performClick();
        ExpandableListView results = ShadowDialog.getLatestDialog().findViewById(R.id.customExpendableListView);
        // getGroupView with a null convert view inflates the first group header straight from the
        // adapter, so the check does not depend on the list having been laid out.
        assertEquals("4548-4 - HbA1c", ((TextView) results.getExpandableListAdapter().getGroupView(0, true, null, results).findViewById(R.id.textViewHeaderTitle)).getText().toString());
        // Dismissing the dialog first lets the print click reach the row underneath.
        ShadowDialog.getLatestDialog().dismiss();
        row.findViewById(R.id.imgPrint).performClick();
        StandIn.idleUntil(() -> StandIn.current(main) instanceof PdfViewerFragment);
        String uuid = ((PdfViewerFragment) StandIn.current(main)).mFileUUID;
        // PDF text is written as parenthesized string literals, so the opening parenthesis matches
        // the start of a text string holding the result value.
        assertTrue(new String(standIn.attachment(uuid)).contains("(Hemoglobin A1c: 7.2 %"));
        assertArrayEquals(standIn.attachment(uuid), StandIn.pdfFile(main));
    }
}
