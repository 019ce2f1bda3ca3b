/*
 * Two Robolectric tests over the logged-in care plan screens. The first pages through every tab of
 * the summary ViewPager, waiting on each page until its expected texts render. It then triggers
 * print and checks that the PDF the viewer fragment points at is the one held under the same key
 * by StandIn. The second opens Problems, checks the condition rows with their details, and checks
 * that one diagnosis code is absent.
 */
package org.lanvalio.chaaps.fragments.careplan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.viewpager.widget.ViewPager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.StandIn;
import org.lanvalio.chaaps.activities.MainActivity;
import org.lanvalio.chaaps.fragments.HelpFragments.PdfViewerFragment;
import org.robolectric.RobolectricTestRunner;

/** Care plan: the 15 tabs and the printed summary; problems. */
@RunWith(RobolectricTestRunner.class)
public class CarePlanJobTest {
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
    public void fifteenTabsShowThePlanAndPrintOpensTheSummary() throws Exception {
        MainActivity main = standIn.logInReady();
        StandIn.openDrawerItem(main, "Care Plan");
        ViewPager pager = main.findViewById(R.id.summaryPager);
        // One array of expected texts per pager position, in tab order; its length also fixes the
        // expected tab count, so adding or moving a tab means changing this table to match the
        // adapter.
        String[][] shown = {{"Type 2 diabetes mellitus without complications"}, {"Penicillin", "Hives"},
                {"Metformin 500 mg tablet"}, {"Blood Pressure"}, {"Keep fasting glucose between 80 and 130 mg/dL"},
                {"Cost Of Glucose Test Strips"}, {"LAB-10045"}, {"RAD-2201", "Springfield Imaging"},
                {"Three balanced meals a day; limit sugary drinks."}, {"Living well with type 2 diabetes"},
                {"John Doe", "Grace Green", "Prairie Medical Supply"}, {"Fall risk screening"},
                {"Depression screening (PHQ-2)"}, {"Diabetic eye exam", "02/15/2027"}, {"Check your feet every day for cuts or sores."}};
        assertEquals(shown.length, pager.getAdapter().getCount());
        for (int i = 0; i < shown.length; i++) {
            // Passing false switches pages without smooth scrolling, so the wait below only has to
            // cover the page's own data load.
            pager.setCurrentItem(i, false);
            for (String text : shown[i]) StandIn.idleUntil(() -> StandIn.screenText(main).contains(text));
        }

        shadowOf(main).clickMenuItem(R.id.action_print);
        StandIn.idleUntil(() -> StandIn.current(main) instanceof PdfViewerFragment);
        // mFileUUID is the key under which StandIn.attachment returns the PDF bytes, so the same
        // value drives both checks below.
        String uuid = ((PdfViewerFragment) StandIn.current(main)).mFileUUID;
        // The parentheses carry backslashes because PDF text strings escape them, so the raw PDF
        // bytes hold the escaped form.
        assertTrue(new String(standIn.attachment(uuid)).contains("Type 2 diabetes mellitus \\(E11.9\\)"));
        // The file the viewer shows must match the stored attachment byte for byte.
        assertArrayEquals(standIn.attachment(uuid), StandIn.pdfFile(main));
    }

    @Test
    public void problemsListTheConditions() {
        MainActivity main = standIn.logInReady();
        StandIn.openDrawerItem(main, "Problems");
        assertTrue(StandIn.current(main) instanceof CCMHealthConditionsFragment);
        StandIn.idleUntil(() -> StandIn.screenText(main).contains("Type 2 Diabetes Mellitus"));
        String shown = StandIn.screenText(main);
        assertTrue(shown, shown.contains("Severity: Moderate") && shown.contains("Chronicity: Chronic") && shown.contains("Status: Ongoing"));
        assertTrue(shown, shown.contains("Type 2 diabetes mellitus without complications - E11.9") && shown.contains("Dr. Alan Adams - 03/14/2019"));
        assertTrue(shown, shown.contains("Essential Hypertension") && shown.contains("Hyperlipidemia, unspecified - E78.5"));
        // This code must not be listed among the conditions, although the other condition rows
        // are.
        assertFalse(shown, shown.contains("I48.91"));
    }
}
