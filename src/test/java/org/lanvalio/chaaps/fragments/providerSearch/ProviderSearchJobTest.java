/*
 * Covers provider search. A shared helper opens the screen and waits for its three providers. One
 * test filters by text, opens a provider's slots, picks a date and time, and books an appointment.
 * The other checks that saving the filter dialog keeps the typed query. Because the list's adapter
 * is set after loading and may be replaced, the waits poll the RecyclerView adapter rather than
 * only the screen text.
 */
package org.lanvalio.chaaps.fragments.providerSearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import java.util.Calendar;
import androidx.recyclerview.widget.RecyclerView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.StandIn;
import org.lanvalio.chaaps.activities.MainActivity;
import org.lanvalio.chaaps.fragments.HelpFragments.VimeoVideoFragment;
import org.lanvalio.chaaps.fragments.appointments.AddAppointmentFragment;
import org.lanvalio.chaaps.fragments.appointments.SlotSelectionFragment;
import org.lanvalio.chaaps.fragments.appointments.model.SlotDetailModel;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Provider search. */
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

    /** Opens Provider Search after Home and waits for its three providers. */
    private static RecyclerView openProviderSearch(MainActivity main) {
        // Home is opened first so both tests reach Provider Search from the same starting screen.
        StandIn.openDrawerItem(main, "Home");
        StandIn.openDrawerItem(main, "Provider Search");
        RecyclerView list = main.findViewById(R.id.customRecyclerView);
        // The adapter is set only after the providers load, so the wait checks for a non-null
        // adapter holding exactly three items.
        StandIn.idleUntil(() -> StandIn.current(main) instanceof ProviderSearchFragment
                && list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        return list;
    }

    @Test
    public void searchProvidersAndOpenSlots() {
        MainActivity main = standIn.logInReady();
        RecyclerView list = openProviderSearch(main);
        String screen = StandIn.screenText(main);
        // The newlines require name, specialty and clinic to appear as consecutive texts of one
        // entry.
        assertTrue(screen, screen.contains("Dr. Alan Adams\nFamily Medicine\nSpringfield Clinic"));
        assertTrue(screen, screen.contains("Dr. Carol Chen\nCardiology\nRiverside Heart Center"));
        assertTrue(screen, screen.contains("Mon, Wed, Fri"));

        ((EditText) main.findViewById(R.id.et_search)).setText("cardio");
        // Filtering by "cardio" leaves one provider, and tapping that provider opens the slot
        // selection.
        StandIn.idleUntil(() -> list.getAdapter().getItemCount() == 1);
        assertFalse(StandIn.screenText(main).contains("Adams"));
        StandIn.tapText(main, "Dr. Carol Chen");
        StandIn.idleUntil(() -> StandIn.current(main) instanceof SlotSelectionFragment);

        screen = StandIn.screenText(main);
        assertTrue(screen, screen.contains("Dr. Carol Chen\nCardiology"));
        // Slot details load separately, and a response code of "0" is what the test takes as a
        // loaded slot list.
        StandIn.idleUntil(() -> StandIn.screenText(main).contains("Riverside Heart Center")
                && "0".equals(SlotDetailModel.getInstance().response.code));

        // Booking from here, in a first session: nothing below is the appointments list.
        String monday = StandIn.futureWeekday(Calendar.MONDAY, Calendar.MONDAY);
        main.findViewById(R.id.btnAppDate).performClick();
        StandIn.pickDate(main, monday);
        // The wait also requires the first loaded slot to fall on the picked date, so slots from
        // the earlier load do not satisfy it.
        StandIn.idleUntil(() -> "0".equals(SlotDetailModel.getInstance().response.code)
                && SlotDetailModel.getInstance().response.data.slots.get(0).dateTime.startsWith(monday));
        // Tapping a slot time opens the add-appointment form for that slot.
        StandIn.tapText(main, "09:00 AM");
        StandIn.idleUntil(() -> StandIn.current(main) instanceof AddAppointmentFragment);
        // Picks the item at position 1 of the duration spinner before saving.
        StandIn.pick(main, R.id.spApptDuration, 1);
        main.findViewById(R.id.btnSave).performClick();
        // Saving adds a fourth appointment to the backend's three stored ones.
        StandIn.idleUntil(() -> standIn.backend.state.getAsJsonArray("appointments").size() == 4);
        StandIn.idleUntil(() -> !(StandIn.current(main) instanceof AddAppointmentFragment));
        // With no appointments list under the form, leaving it ends on the video screen instead.
        assertTrue(StandIn.current(main) instanceof VimeoVideoFragment);
    }

    @Test
    public void filterDialogSearchKeepsTypedQuery() {
        MainActivity main = standIn.logInReady();
        RecyclerView list = openProviderSearch(main);
        ((EditText) main.findViewById(R.id.et_search)).setText("cardio");
        StandIn.idleUntil(() -> list.getAdapter().getItemCount() == 1);
        // Keeps the filtered adapter so the wait below can tell when saving the filter dialog
        // replaced it.
        RecyclerView.Adapter<?> before = list.getAdapter();

        main.findViewById(R.id.img_filter).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnSave).performClick();
        StandIn.idleUntil(() -> list.getAdapter() != null && list.getAdapter() != before);
        // The new list must still leave out Adams, showing the typed "cardio" query stayed applied
        // after the dialog's save.
        StandIn.idleUntil(() -> list.getAdapter().getItemCount() < 3);
        String screen = StandIn.screenText(main);
        assertTrue(screen, screen.contains("Dr. Carol Chen") && !screen.contains("Adams"));
    }
}
