/*
 * Exercises the screening flow as a caregiver acting for a patient. setUp grants the first
 * caregiver view and add rights on Screening and flags the patient as a caregiver, so
 * switchToPatient can pick the single listed patient and wait for a Screening drawer entry.
 * listFillViewAndHistory walks the list, the view screen, a two-question form, preview, save and
 * history, then goes back to the saved answers, checking what the backend state records. Helpers
 * search view trees recursively, because list rows and form pages are built at run time.
 */
package org.lanvalio.chaaps.fragments.screening;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.StandIn;
import org.lanvalio.chaaps.activities.MainActivity;
import org.lanvalio.chaaps.util.navDrawer.NavItemData;
import org.lanvalio.chaaps.util.navDrawer.NavItemModel;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Screening (caregiver drawer): list, fill a form, view the answers, history. */
@RunWith(RobolectricTestRunner.class)
public class ScreeningJobTest {
    private StandIn standIn;

    @Before
    public void setUp() throws Exception {
        standIn = new StandIn();
        // Runs in setUp, before any login, so the extra rights are already present when the app
        // first reads the caregiver's access.
        JsonArray rights = new JsonArray();
        rights.add("view");
        rights.add("add");
        standIn.backend.state.getAsJsonArray("caregivers").get(0).getAsJsonObject().getAsJsonObject("access_right").add("Screening", rights);
        // The flag is set as the string "1", the same form the other tests use for tos_accepted.
        standIn.backend.patient().addProperty("is_caregiver", "1");
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    @Test
    public void listFillViewAndHistory() {
        MainActivity main = switchToPatient(standIn.logInReady());

        StandIn.openDrawerItem(main, "Screening");
        StandIn.idleUntil(() -> StandIn.screenText(main).contains("Fall risk screening"));
        assertTrue(StandIn.screenText(main).contains("Depression screening (PHQ-2)"));
        tapListRow(main, "Fall risk screening");
        // Opening a screening type shows ScreeningViewFragment first; its add button starts a new
        // form.
        StandIn.idleUntil(() -> StandIn.current(main) instanceof ScreeningViewFragment);

        main.findViewById(R.id.customAddButton).performClick();
        // The form lives in addScreenContainer and may not be inflated yet. radio returns null
        // until it is, so this waits for the first question's No option.
        StandIn.idleUntil(() -> StandIn.current(main) instanceof AddScreeningFragment && radio(main, "No") != null);
        radio(main, "No").performClick();
        main.findViewById(R.id.next_button).performClick();
        // The second question's page appears only after Next, so its Yes option is waited for in
        // the same way.
        StandIn.idleUntil(() -> radio(main, "Yes") != null);
        radio(main, "Yes").performClick();
        main.findViewById(R.id.next_button).performClick();
        main.findViewById(R.id.next_button).performClick();
        shadowOf(main).clickMenuItem(R.id.actionPreview);
        StandIn.idleUntil(() -> StandIn.screenText(main).contains("Do you feel unsteady when standing or walking?"));
        shadowOf(main).clickMenuItem(R.id.actionSave);
        // Saving appends to the screenings array. A size of 2 means one record existed before, so
        // the new one is at index 1.
        StandIn.idleUntil(() -> standIn.backend.state.getAsJsonArray("screenings").size() == 2);
        JsonObject saved = standIn.backend.state.getAsJsonArray("screenings").get(1).getAsJsonObject();
        // The record is filed under the patient picked in switchToPatient, whose pid is 1002.
        assertEquals("1002", saved.get("pid").getAsString());
        // content is compared as compact JSON text, so the key order (fell, then unsteady) and the
        // exact answer strings must match.
        assertEquals("{\"fell\":\"No\",\"unsteady\":\"Yes\"}", saved.get("content").toString());

        StandIn.idleUntil(() -> StandIn.current(main) instanceof ScreeningViewFragment);
        shadowOf(main).clickMenuItem(R.id.show_history);
        StandIn.idleUntil(() -> StandIn.current(main) instanceof ScreeningHistoryFragment && StandIn.screenText(main).contains("Fall risk"));

        // Two backs leave history and the view screen, ending on ScreeningListFragment.
        main.onBackPressed();
        main.onBackPressed();
        StandIn.idleUntil(() -> StandIn.current(main) instanceof ScreeningListFragment && StandIn.screenText(main).contains("Fall risk screening"));
        tapListRow(main, "Fall risk screening");
        StandIn.idleUntil(() -> StandIn.screenText(main).contains("Have you fallen in the past year?"));
        String shown = StandIn.screenText(main);
        // Each question must be followed by a newline and then its saved answer in the collected
        // screen text. The whole text is the failure message.
        assertTrue(shown, shown.contains("Have you fallen in the past year?\nNo") && shown.contains("Do you feel unsteady when standing or walking?\nYes"));
    }

    /** After a rotation recreates MainActivity, the screening type shows as the subtitle under the title. */
    @Test
    public void subtitleShowsAfterRotation() {
        MainActivity first = standIn.logInReady();
        // Builds a second MainActivity from the first one's intent and recreates it to stand for
        // rotation. The patient switch and everything after it run on the recreated instance.
        MainActivity main = switchToPatient(Robolectric.buildActivity(MainActivity.class, first.getIntent()).setup().recreate().get());
        StandIn.openDrawerItem(main, "Screening");
        StandIn.idleUntil(() -> StandIn.screenText(main).contains("Fall risk screening"));
        tapListRow(main, "Fall risk screening");
        StandIn.idleUntil(() -> StandIn.current(main) instanceof ScreeningViewFragment);
        TextView subtitle = main.findViewById(R.id.belowTitleBarTextView);
        assertEquals("Fall risk screening", subtitle.getText().toString());
        // isShown also requires every ancestor to be visible, so a subtitle that has text but sits
        // in a hidden parent fails here.
        assertTrue(subtitle.isShown());
    }

    /**
     * Confirms the switch-patient dialog, which lands on CareGiverPendingRequestListFragment. Back
     * then shows the patient list, which must hold exactly one patient before row 0 is tapped.
     * Returns only once NavItemModel's drawer list includes Screening.
     */
    private static MainActivity switchToPatient(MainActivity main) {
        main.findViewById(R.id.tv_switch_patient).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The fragment is matched by its simple class name.
        StandIn.idleUntil(() -> StandIn.current(main) != null && StandIn.current(main).getClass().getSimpleName().equals("CareGiverPendingRequestListFragment"));
        main.onBackPressed();
        RecyclerView patients = StandIn.current(main).getView().findViewById(R.id.customRecyclerView);
        StandIn.idleUntil(() -> patients.getAdapter() != null && patients.getAdapter().getItemCount() == 1);
        StandIn.tapRow(patients, 0);
        StandIn.idleUntil(() -> drawerHas("Screening"));
        return main;
    }

    private static boolean drawerHas(String title) {
        // Checks the NavItemModel singleton's list rather than the drawer's views.
        for (NavItemData item : NavItemModel.getInstance().navDataList) if (title.equals(item.getItemName())) return true;
        return false;
    }

    /**
     * Searches only the currently attached children of the list. The clicked adapter position is
     * the first visible position plus the child index; for example, child 2 with first visible
     * position 5 clicks position 7. Throws AssertionError when no visible row contains the text.
     */
    private static void tapListRow(MainActivity main, String text) {
        ListView list = StandIn.current(main).getView().findViewById(R.id.customListView);
        StandIn.screenText(main);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (contains(list.getChildAt(i), text)) {
                list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, i);
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static boolean contains(View view, String text) {
        // A TextView, buttons included, matches on a substring of its text. A ViewGroup matches if
        // any descendant does, checked depth-first. Any other view never matches.
        if (view instanceof TextView) return ((TextView) view).getText().toString().contains(text);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) if (contains(((ViewGroup) view).getChildAt(i), text)) return true;
        return false;
    }

    /**
     * Returns null while the form fragment or its view is absent, which lets idleUntil keep
     * polling it.
     */
    private static RadioButton radio(MainActivity main, String text) {
        androidx.fragment.app.Fragment form = main.getSupportFragmentManager().findFragmentById(R.id.addScreenContainer);
        return form == null || form.getView() == null ? null : find(form.getView(), text);
    }

    private static RadioButton find(View view, String text) {
        // Needs an exact, case-sensitive label match and returns the first RadioButton found
        // depth-first.
        if (view instanceof RadioButton && ((RadioButton) view).getText().toString().equals(text)) return (RadioButton) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RadioButton found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
