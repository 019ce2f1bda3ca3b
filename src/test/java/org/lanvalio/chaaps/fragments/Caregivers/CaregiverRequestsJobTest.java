/*
 * Drives the caregiver's pending-request screen under Robolectric. Before login, the backend state
 * is edited so that the user is a caregiver and not a patient, and a second pending link is added.
 * One request is then approved from its row dialog. The other is rejected with a reason, reached
 * through the long-press menu. Each step polls the main looper until the list or the backend JSON
 * shows the change. The assertions read the backend's link objects directly.
 */
package org.lanvalio.chaaps.fragments.Caregivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.iangclifton.android.floatlabel.FloatLabel;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.StandIn;
import org.lanvalio.chaaps.activities.MainActivity;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Caregiver requests: approve, reject. */
@RunWith(RobolectricTestRunner.class)
public class CaregiverRequestsJobTest {
    /**
     * A new StandIn is made in setUp for each test and stopped in tearDown.
     */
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
    public void approveOneRejectAnother() {
        // These flags are set before logInReady so that the login sees a caregiver who is not a
        // patient. The test then expects the pending-request list as the current screen.
        standIn.backend.patient().addProperty("is_caregiver", "1");
        standIn.backend.patient().addProperty("is_patient", "0");
        JsonArray links = standIn.backend.state.getAsJsonArray("caregivers");
        // The copy keeps every field of the second link but gets its own id, which gives a second
        // pending row. Its reference is kept so its status can be checked later.
        JsonObject second = links.get(1).getAsJsonObject().deepCopy();
        second.addProperty("id", "9973");
        links.add(second);
        MainActivity main = standIn.logInReady();

        StandIn.idleUntil(() -> StandIn.current(main) instanceof CareGiverPendingRequestListFragment);
        RecyclerView list = StandIn.current(main).getView().findViewById(R.id.customRecyclerView);
        // Two rows are expected here: the second link and its copy.
        StandIn.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        String screen = StandIn.screenText(main);
        assertTrue(screen, screen.contains("Patient: Martha Hale"));
        // Tapping the first row opens a dialog whose save button approves the request. The
        // approved row leaves the list, so the count drops to one.
        StandIn.tapRow(list, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSave).performClick();
        StandIn.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        // The first row belongs to the second link in backend order, so that link, and not the
        // copy, is the one approved.
        assertEquals("approved", links.get(1).getAsJsonObject().get("status").getAsString());

        // Only the copy is left, now at position zero. A long press opens an options list, and
        // item 1 of it opens the reject dialog.
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        Dialog reject = ShadowDialog.getLatestDialog();
        ((FloatLabel) reject.findViewById(R.id.etReason)).getEditText().setText("I don't know this person.");
        // The wait checks the copy's own JSON object. This works because the reference kept above
        // is the object inside the backend array.
        reject.findViewById(R.id.btnSave).performClick();
        StandIn.idleUntil(() -> "rejected".equals(second.get("status").getAsString()));
        assertEquals("I don't know this person.", second.get("reject_reason").getAsString());
    }
}
