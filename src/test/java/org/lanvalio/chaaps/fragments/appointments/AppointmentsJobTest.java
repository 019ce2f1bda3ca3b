/*
 * Tests the appointments screens on top of a shared setUp that logs in, opens Appointments, and
 * waits for three listed visits and valid practice-location data. The tests cover the list and its
 * post-visit survey, booking a slot with a chosen provider, clearing teleconsult guests, and
 * requesting a visit by location. Booking goes through the provider, slot and booking-form
 * screens. Each test reads its results from the backend's appointments array by id, where the new
 * visit is 8004. Booking picks a future weekday, while the location request takes any day of the
 * week. The helpers find views through the current fragment or the activity held in main.
 */
package org.lanvalio.chaaps.fragments.appointments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.Switch;
import com.google.gson.JsonObject;
import com.iangclifton.android.floatlabel.FloatLabel;
import java.util.Calendar;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.StandIn;
import org.lanvalio.chaaps.activities.MainActivity;
import org.lanvalio.chaaps.fragments.appointments.model.PatientProvider;
import org.lanvalio.chaaps.fragments.appointments.model.SlotDetailModel;
import org.lanvalio.chaaps.fragments.providerSearch.models.PracticeLocListModel;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/** Appointments list and survey, book a slot with a provider, request by location. */
@RunWith(RobolectricTestRunner.class)
public class AppointmentsJobTest {
    private StandIn standIn;
    /**
     * Logged in by setUp; every helper finds its views through it.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        standIn = new StandIn();
        main = standIn.logInReady();
        StandIn.openDrawerItem(main, "Appointments");
        // Both the three-row list and valid practice-location data must be ready before any test
        // goes on.
        StandIn.idleUntil(() -> rows(R.id.customListView).getAdapter() != null && rows(R.id.customListView).getCount() == 3
                && PracticeLocListModel.getInstance().isDataValid());
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    @Test
    public void listAndPreVisitSurvey() {
        String screen = StandIn.screenText(main);
        // Each row joins the title, the time range with its duration, the location and the status
        // with newlines. The space before the status line is part of the shown text.
        assertTrue(screen, screen.contains("Follow-up visit\n10:00 AM - 10:30 AM(30 min)\nAt: Springfield Clinic \nScheduled"));
        assertTrue(screen, screen.contains("Annual physical"));
        // The survey link shows on the completed and checked-out visits of this SMC patient.
        assertEquals(2, screen.split("Survey\n", -1).length - 1);

        // Opens a survey; the checks below read visit 8002, so that is the visit the first Survey
        // link belongs to.
        StandIn.tapText(main, "Survey");
        StandIn.idleUntil(() -> StandIn.current(main) instanceof SurveyAppointmentFragment);
        String survey = StandIn.screenText(main);
        assertTrue(survey, survey.contains("Completed") && survey.contains("Your visit\nHow easy was it to book your appointment?"));
        StandIn.findText(main, "Very easy").performClick();
        StandIn.findText(main, "Yes").performClick();
        main.findViewById(R.id.btnSave).performClick();
        JsonObject visit = appointment("8002");
        // The wait ends once any answer is stored on visit 8002, and then the exact map is
        // compared.
        StandIn.idleUntil(() -> visit.getAsJsonObject("survey_answers").size() > 0);

        // Both choices are stored as answer "1" under question ids "1" and "2".
        assertEquals("{\"1\":\"1\",\"2\":\"1\"}", visit.getAsJsonObject("survey_answers").toString());
        StandIn.idleUntil(() -> StandIn.current(main) instanceof AppointmentsFragment);
    }

    /** Picks Dr. Adams, then the 09:00 AM slot on day, which opens the booking form. */
    private void openBookingFormWithAdams(String day) {
        choose("Provider");
        // Three providers must be listed before their rows are read.
        StandIn.idleUntil(() -> StandIn.current(main) instanceof ProviderSelectionFragment && rows(R.id.customListView).getCount() == 3);
        StandIn.screenText(main); // lays out the rows
        ListView providers = rows(R.id.customListView);
        int adams = 0;
        while (!((PatientProvider) providers.getItemAtPosition(adams)).name.contains("Adams")) adams++;
        // The click passes the laid-out row view at the same index, so that row must be among the
        // children on screen.
        providers.performItemClick(providers.getChildAt(adams), adams, adams);
        StandIn.idleUntil(() -> StandIn.current(main) instanceof SlotSelectionFragment
                && ((Spinner) main.findViewById(R.id.spinnerLocation)).getAdapter() != null);
        StandIn.screenText(main); // the laid-out spinner reports its first location, which loads today's slots
        // A response code of "0" is treated as a loaded slot reply.
        StandIn.idleUntil(() -> "0".equals(SlotDetailModel.getInstance().response.code));

        main.findViewById(R.id.btnAppDate).performClick();
        StandIn.pickDate(main, day);
        // The reply must be for the picked day, judged by the first slot's date prefix. This keeps
        // the earlier reply for today from satisfying the wait.
        StandIn.idleUntil(() -> "0".equals(SlotDetailModel.getInstance().response.code)
                && SlotDetailModel.getInstance().response.data.slots.get(0).dateTime.startsWith(day));
        // Tapping the slot's label opens the booking form.
        StandIn.tapText(main, "09:00 AM");
        StandIn.idleUntil(() -> StandIn.current(main) instanceof AddAppointmentFragment);
    }

    @Test
    public void bookSlotWithProvider() {
        String day = StandIn.futureWeekday(Calendar.MONDAY, Calendar.FRIDAY);
        openBookingFormWithAdams(day);
        // Duration option 1 gives the 30 minutes that are stored and shown below.
        StandIn.pick(main, R.id.spApptDuration, 1);
        main.findViewById(R.id.btnSave).performClick();
        // Three listed visits plus the new one make four.
        StandIn.idleUntil(() -> standIn.backend.state.getAsJsonArray("appointments").size() == 4);

        JsonObject booked = appointment("8004");
        // The provider and location are the ones the flow picked, and the start time is the picked
        // day at 09:00:00.
        assertEquals("301", booked.get("provider_id").getAsString());
        assertEquals("11", booked.get("location_id").getAsString());
        assertEquals(day + " 09:00:00", booked.get("start_time").getAsString());
        assertEquals("30", booked.get("duration").getAsString());
        StandIn.idleUntil(() -> StandIn.current(main) instanceof AppointmentsFragment && rows(R.id.customListView).getCount() == 4);
        String screen = StandIn.screenText(main);
        // A booked visit lists as Pending with the range 09:00 AM to 09:30 AM.
        assertTrue(screen, screen.contains("Office Visit\n09:00 AM - 09:30 AM(30 min)\nAt: Springfield Clinic \nPending"));
        assertTrue(screen, screen.contains("With: Alan Adams"));
    }

    /** Guests cleared by turning teleconsult off are no longer shown, and only the new guest is stored. */
    @Test
    public void guestsClearedByTeleconsultOffAreNotShown() {
        String day = StandIn.futureWeekday(Calendar.MONDAY, Calendar.FRIDAY);
        openBookingFormWithAdams(day);

        Switch tele = main.findViewById(R.id.swTeleConsult);
        // Switching teleconsult off and on between two guest entries checks that turning it off
        // clears the first guest from both the form and the request.
        tele.setChecked(true);
        ((EditText) main.findViewById(R.id.etEnterEmail)).setText("old@example.com");
        main.findViewById(R.id.btnAddEmail).performClick();
        tele.setChecked(false);
        tele.setChecked(true);
        ((EditText) main.findViewById(R.id.etEnterEmail)).setText("new@example.com");
        main.findViewById(R.id.btnAddEmail).performClick();
        String screen = StandIn.screenText(main);
        assertTrue(screen, screen.contains("new@example.com") && !screen.contains("old@example.com"));
        StandIn.pick(main, R.id.spApptDuration, 1);
        main.findViewById(R.id.btnSave).performClick();
        StandIn.idleUntil(() -> standIn.backend.state.getAsJsonArray("appointments").size() == 4);
        // Only the second guest is sent, and the call flag is yes because teleconsult is on.
        assertEquals("new@example.com", appointment("8004").get("external_guest").getAsString());
        assertEquals("yes", appointment("8004").get("conf_call").getAsString());
    }

    @Test
    public void requestByLocation() {
        // A location request accepts any day of the week.
        String day = StandIn.futureWeekday(Calendar.SUNDAY, Calendar.SATURDAY);
        choose("Location");
        StandIn.idleUntil(() -> StandIn.current(main) instanceof AddAppointByLocFragment);
        // Location option 1 is stored as location 12, as checked below.
        StandIn.pick(main, R.id.spinner_location, 1);
        ((FloatLabel) main.findViewById(R.id.et_reason)).getEditText().setText("Palpitations at night");
        // The date field is a floating label whose inner field opens the date picker.
        main.findViewById(R.id.et_date).findViewById(R.id.etFloating).performClick();
        StandIn.pickDate(main, day);
        main.findViewById(R.id.btnSave).performClick();
        // The progress dialog is an alert too: wait for the one the reply opens.
        StandIn.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Appointment Requested".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        JsonObject requested = appointment("8004");
        assertEquals("12", requested.get("location_id").getAsString());
        // A request has a date but no time, so its start is midnight of that day.
        assertEquals(day + " 00:00:00", requested.get("start_time").getAsString());
        assertEquals("Palpitations at night", requested.get("reason").getAsString());
        // A request by location is stored with status Pending.
        assertEquals("Pending", requested.get("status").getAsString());
    }

    private ListView rows(int id) {
        // Generic findViewById takes ListView from the return type, so a view of any other type
        // fails with a ClassCastException.
        return StandIn.current(main).getView().findViewById(id);
    }

    private JsonObject appointment(String id) {
        // Linear search by the id string; with no match the test fails.
        for (var e : standIn.backend.state.getAsJsonArray("appointments")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        throw new AssertionError("no appointment " + id);
    }

    /** Taps "Request appointment" and the popup's choice. */
    private void choose(String title) {
        // On the list screen this id is the request button, and tapping it opens a popup menu.
        main.findViewById(R.id.btnSave).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < menu.getMenu().size(); i++) {
            if (menu.getMenu().getItem(i).getTitle().toString().equals(title)) {
                // Calls the listener directly for each item whose title matches, then idles so the
                // resulting screen change runs.
                shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(i));
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
