/*
 * Opens Referrals and checks the listed referrals with their details, dates and last updater. It
 * then taps one and checks that the PDF viewer holds the backend's summary attachment for that
 * referral.
 */
package org.lanvalio.chaaps.fragments.patReferrals;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvalio.chaaps.StandIn;
import org.lanvalio.chaaps.activities.MainActivity;
import org.lanvalio.chaaps.fragments.HelpFragments.PdfViewerFragment;
import org.robolectric.RobolectricTestRunner;

/** Referrals: the list, and a referral's summary PDF in the viewer. */
@RunWith(RobolectricTestRunner.class)
public class ReferralsJobTest {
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
    public void listAndSummaryPdf() throws Exception {
        MainActivity main = standIn.logInReady();
        StandIn.openDrawerItem(main, "Referrals");
        StandIn.idleUntil(() -> StandIn.screenText(main).contains("REF-2026-014"));
        String shown = StandIn.screenText(main);
        assertTrue(shown, shown.contains("Evaluate occasional chest tightness.") && shown.contains("Dr. Carol Chen") && shown.contains("REF-2026-031"));
        // Dates must appear as month/day/year with a 12-hour time.
        assertTrue(shown, shown.contains("09/15/2026 10:00 AM") && shown.contains("01/20/2027 2:30 PM") && shown.contains("Last Updated By: Dr. Alan Adams"));

        StandIn.tapText(main, "Evaluate occasional chest tightness.");
        StandIn.idleUntil(() -> StandIn.current(main) instanceof PdfViewerFragment);
        String uuid = ((PdfViewerFragment) StandIn.current(main)).mFileUUID;
        // pdfFile reads the file the viewer opened, which must equal the backend's attachment for
        // the viewer's UUID.
        byte[] pdf = StandIn.pdfFile(main);
        assertArrayEquals(standIn.attachment(uuid), pdf);
        // ISO-8859-1 maps each byte to exactly one character, so binary PDF content decodes
        // without loss; the parenthesized text is a PDF string literal.
        assertTrue(new String(pdf, "ISO-8859-1").contains("(Referral REF-2026-014)"));
    }
}
