/*
 * Turns the seeded patient into a caregiver with view rights on Demographics, then logs in. It
 * switches to the caregiver role and picks the one listed patient. It checks that the drawer
 * shrinks to the allowed modules and that screens show the picked patient's data. Finally it
 * switches back and checks the patient's own ids and full drawer. Drawer contents are read from
 * the NavItemModel singleton rather than from views.
 */
package org.lanvalio.chaaps.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.JsonArray;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.StandIn;
import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.activities.MainActivity;
import org.lanvalio.chaaps.fragments.Caregivers.CareGiverPendingRequestListFragment;
import org.lanvalio.chaaps.util.AppData;
import org.lanvalio.chaaps.util.navDrawer.NavItemData;
import org.lanvalio.chaaps.util.navDrawer.NavItemModel;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A caregiver picks a patient; the drawer is filtered by access rights; switch role. */
@RunWith(RobolectricTestRunner.class)
public class CaregiverJobTest {
    private StandIn standIn;

    @Before
    public void setUp() throws Exception {
        standIn = new StandIn();
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    /**
     * Lists drawer titles in order, read from the NavItemModel singleton.
     */
    static List<String> drawer() {
        List<String> out = new ArrayList<>();
        for (NavItemData item : NavItemModel.getInstance().navDataList) out.add(item.getItemName());
        return out;
    }

    /**
     * Checks that the switch row is visible and that the dialog's positive button has the expected
     * caption, then confirms the dialog.
     */
    static void switchRole(MainActivity main, String caption) {
        TextView row = main.findViewById(R.id.tv_switch_patient);
        assertEquals(View.VISIBLE, row.getVisibility());
        row.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(caption, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void pickPatientFilteredDrawerAndSwitchRole() {
        standIn.backend.patient().addProperty("is_caregiver", "1");
        JsonArray view = new JsonArray();
        view.add("view");
        // Gives the first caregiver entry a "view" right on Demographics, the only module the
        // filtered drawer then adds to its fixed entries.
        standIn.backend.state.getAsJsonArray("caregivers").get(0).getAsJsonObject().getAsJsonObject("access_right").add("Demographics", view);
        MainActivity main = standIn.logInReady();
        // In the patient role the full drawer shows, with Problems as the sixth entry.
        assertEquals("Problems", drawer().get(5));

        switchRole(main, "Switch to Caregiver");
        // Switching to caregiver opens the pending-requests list first; going back then shows the
        // patients list.
        StandIn.idleUntil(() -> StandIn.current(main) instanceof CareGiverPendingRequestListFragment);
        main.onBackPressed();
        CareGiverPatientsFragment patients = (CareGiverPatientsFragment) StandIn.current(main);
        RecyclerView list = patients.getView().findViewById(R.id.customRecyclerView);
        StandIn.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        StandIn.tapRow(list, 0);
        // Picking the patient loads their data on background threads, so the test waits until a
        // patient is selected and the drawer has its nine filtered entries.
        StandIn.idleUntil(() -> AppData.getInstance().getSelectedPatient() != null && drawer().size() == 9);
        assertEquals(Arrays.asList("Home", "Messages", "Demographics", "Connect", "Care Stream", "Medications", "Trackers", "Appointments", "Settings"), drawer());
        // The pid in prefs now belongs to the picked patient, 1002.
        assertEquals("1002", DocToMeApplication.prefs.getPid());
        // The picked patient's records, not the caregiver's own.
        StandIn.openDrawerItem(main, "Demographics");
        // The test waits for the name field to fill, since the demographics arrive asynchronously.
        StandIn.idleUntil(() -> ((TextView) main.findViewById(R.id.tvPtName)).length() > 0);
        String shown = StandIn.screenText(main);
        assertTrue(shown, shown.contains("Robert") && !shown.contains("Jane"));

        // The list again, asked for by the caregiver's own id after a pick.
        main.findViewById(R.id.bottomPatientTopLayout).performClick();
        RecyclerView again = StandIn.current(main).getView().findViewById(R.id.customRecyclerView);
        StandIn.idleUntil(() -> again.getAdapter() != null && again.getAdapter().getItemCount() == 1);

        // Switching back must restore the patient's own pid 1001 and user id 501, clear the
        // selected patient, and show the full drawer again.
        switchRole(main, "Switch to Patient");
        StandIn.current(main);
        assertEquals("Problems", drawer().get(5));
        assertEquals("1001", DocToMeApplication.prefs.getPid());
        assertEquals("501", DocToMeApplication.prefs.getUserId());
        assertNull(AppData.getInstance().getSelectedPatient());
        // Letters and Orders is missing from the caregiver's filtered drawer, so opening it checks
        // that the patient role is really back.
        StandIn.openDrawerItem(main, "Letters and Orders");
        StandIn.idleUntil(() -> StandIn.screenText(main).contains("Return to work letter"));
    }
}
