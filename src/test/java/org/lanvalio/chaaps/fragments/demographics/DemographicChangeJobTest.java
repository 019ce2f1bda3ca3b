/*
 * Robolectric test of a demographic change request, from the first edit to the history list. It
 * opens Demographics, opens the edit screen, checks that saving with nothing changed is refused,
 * changes the city and saves. It then reads the request stored in backend state, cancels it
 * through the cancel screen, and finally opens the amendment history. The two helpers read the
 * newest stored request and the city input field.
 */
package org.lanvalio.chaaps.fragments.demographics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.google.gson.JsonObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.StandIn;
import org.lanvalio.chaaps.activities.MainActivity;
import org.lanvalio.chaaps.fragments.demographics.models.DemographicsMetaModel;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Demographic change request, history, cancel. */
@RunWith(RobolectricTestRunner.class)
public class DemographicChangeJobTest {
    private StandIn standIn;

    @Before
    public void setUp() throws Exception {
        standIn = new StandIn();
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    private JsonObject lastRequest() {
        // The last element of "amendments" is the newest request; an empty array makes get throw
        // IndexOutOfBoundsException.
        var list = standIn.backend.state.getAsJsonArray("amendments");
        return list.get(list.size() - 1).getAsJsonObject();
    }

    private static EditText city(MainActivity main) {
        // The city input is a compound view whose EditText has the id etFloating.
        return main.findViewById(R.id.et_city).findViewById(R.id.etFloating);
    }

    @Test
    public void requestChangeCancelItAndSeeHistory() {
        // A first session: straight from the tutorial, before Home has loaded the option lists.
        MainActivity main = standIn.logInReady();
        StandIn.openDrawerItem(main, "Demographics");
        // Waits for the patient name, so the edit button opens a form for demographics that have
        // loaded.
        StandIn.idleUntil(() -> ((TextView) main.findViewById(R.id.tvPtName)).length() > 0);
        main.findViewById(R.id.img_edit_demographic).performClick();
        // The city field is filled only once the current values have loaded, so the form is not
        // edited before that.
        StandIn.idleUntil(() -> StandIn.current(main) instanceof UpdateDemographicsFragment
                && city(main).length() > 0);
        assertTrue(DemographicsMetaModel.getInstance().isValidResidentialStatus());
        main.findViewById(R.id.btnSave).performClick();
        // A save with nothing edited is refused with this toast.
        assertEquals("No change to request", ShadowToast.getTextOfLatestToast());
        // Only the city changes, so the request must hold exactly one amendment.
        city(main).setText("Chicago");
        main.findViewById(R.id.btnSave).performClick();
        StandIn.idleUntil(() -> StandIn.current(main) instanceof DemographicsFragment
                && main.findViewById(R.id.ll_pending_request).getVisibility() == View.VISIBLE);
        // Each stored request holds its own amendments array; the first entry records the old and
        // new city.
        JsonObject change = lastRequest().getAsJsonArray("amendments").get(0).getAsJsonObject();
        // The whole request text is the failure message, to show what was stored when the count is
        // wrong.
        assertEquals(lastRequest().toString(), 1, lastRequest().getAsJsonArray("amendments").size());
        assertEquals("Springfield", change.get("current_value").getAsString());
        assertEquals("Chicago", change.get("new_value").getAsString());

        main.findViewById(R.id.btn_cancel_request).performClick();
        StandIn.idleUntil(() -> StandIn.current(main) instanceof CancelAmendmentRequestFragment);
        assertTrue(StandIn.screenText(main).contains("Chicago"));
        main.findViewById(R.id.btnSave).performClick();
        // The wait polls the stored request until its status becomes "cancelled".
        StandIn.idleUntil(() -> "cancelled".equals(lastRequest().get("status").getAsString()));

        // After the cancel is saved, the screen returns to Demographics, where the history menu
        // item is clicked.
        StandIn.idleUntil(() -> StandIn.current(main) instanceof DemographicsFragment);
        shadowOf(main).clickMenuItem(R.id.action_amendment_history);
        StandIn.idleUntil(() -> StandIn.current(main) instanceof AmendmentHistoryListFragment
                && StandIn.screenText(main).contains("Cancelled"));
        // Besides the cancelled request, the history must also list an accepted one.
        assertTrue(StandIn.screenText(main).contains("Accepted"));
    }
}
