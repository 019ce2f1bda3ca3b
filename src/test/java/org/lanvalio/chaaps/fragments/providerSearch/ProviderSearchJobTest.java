package org.lanvalio.chaaps.fragments.providerSearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.StandIn;
import org.lanvalio.chaaps.activities.MainActivity;
import org.lanvalio.chaaps.fragments.appointments.SlotSelectionFragment;
import org.robolectric.RobolectricTestRunner;

/** A16 provider search. */
@RunWith(RobolectricTestRunner.class)
public class ProviderSearchJobTest {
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
    public void searchProvidersAndOpenSlots() {
        MainActivity main = standIn.logInReady();
        StandIn.openDrawerItem(main, "Provider Search");
        RecyclerView list = main.findViewById(R.id.customRecyclerView);
        StandIn.idleUntil(() -> StandIn.current(main) instanceof ProviderSearchFragment
                && list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        String screen = StandIn.screenText(main);
        assertTrue(screen, screen.contains("Dr. Alan Adams\nFamily Medicine\nSpringfield Clinic"));
        assertTrue(screen, screen.contains("Dr. Carol Chen\nCardiology\nRiverside Heart Center"));

        ((EditText) main.findViewById(R.id.et_search)).setText("cardio");
        StandIn.idleUntil(() -> list.getAdapter().getItemCount() == 1);
        assertFalse(StandIn.screenText(main).contains("Adams"));
        StandIn.tapText(main, "Dr. Carol Chen");
        StandIn.idleUntil(() -> StandIn.current(main) instanceof SlotSelectionFragment);

        screen = StandIn.screenText(main);
        assertTrue(screen, screen.contains("Dr. Carol Chen\nCardiology"));
        StandIn.idleUntil(() -> StandIn.screenText(main).contains("Riverside Heart Center"));
    }
}
