/*
 * Opens Medications from the drawer, waits for the prescriptions to load, and checks the row count
 * and each field of the first row as the adapter binds it.
 */
package org.lanvalio.chaaps.fragments.medication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.StandIn;
import org.lanvalio.chaaps.activities.MainActivity;
import org.robolectric.RobolectricTestRunner;

/** Medications. */
@RunWith(RobolectricTestRunner.class)
public class MedicationsJobTest {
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
    public void drawerShowsThePrescribedMedications() {
        MainActivity main = standIn.logInReady();
        StandIn.openDrawerItem(main, "Medications");
        // Checked without waiting, so it passes only if the medication list is already the current
        // fragment when openDrawerItem returns.
        assertTrue(StandIn.current(main) instanceof MedicationListFragment);
        ListView list = main.findViewById(R.id.customListView);
        // The adapter is set once the prescriptions load, so the wait needs both a non-null
        // adapter and at least one item before the exact count of two is asserted.
        StandIn.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertEquals(2, list.getAdapter().getCount());
        // getView with a null convert view binds a fresh row for position 0, independent of which
        // rows the list has laid out.
        View row = list.getAdapter().getView(0, null, list);
        // Each bound text is trimmed so that padding around it does not affect the match.
        assertEquals("Metformin 500 mg tablet", ((TextView) row.findViewById(R.id.tvDisplayName)).getText().toString().trim());
        assertEquals("Sig: Take 1 tablet twice daily with meals", ((TextView) row.findViewById(R.id.tvNotes)).getText().toString().trim());
        assertEquals("Date: 10/01/2026", ((TextView) row.findViewById(R.id.tvPresDateWritten)).getText().toString().trim());
        assertEquals("Dispense: 60 tablets", ((TextView) row.findViewById(R.id.tvDispense)).getText().toString().trim());
        assertEquals("Dr. Alan Adams - 10/01/2026", ((TextView) row.findViewById(R.id.tvAddedBy)).getText().toString().trim());
    }
}
