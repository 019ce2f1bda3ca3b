package org.lanvalio.chaaps.fragments.termsandconditions;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.ListView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.StandIn;
import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.activities.MainActivity;
import org.lanvalio.chaaps.models.TermsAndConditionModel;
import org.lanvalio.chaaps.util.Constants;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A3: a user who has not accepted the terms gets them first; accepting goes on to the PIN gate. */
@RunWith(RobolectricTestRunner.class)
public class TermsJobTest {
    @Test
    public void acceptTerms() throws Exception {
        StandIn standIn = new StandIn();
        MainActivity main = standIn.logIn();
        TermsAndConditionFragment terms = (TermsAndConditionFragment) StandIn.current(main);
        ListView list = terms.getView().findViewById(R.id.customListView);
        StandIn.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals("Terms and Conditions", ((TermsAndConditionModel.Terms) list.getAdapter().getItem(0)).title);
        assertEquals("I have read and agree to the Terms and Conditions.", ((CheckBox) terms.getView().findViewById(R.id.chkTermsAndConditions)).getText().toString());

        ((CheckBox) terms.getView().findViewById(R.id.chkTermsAndConditions)).setChecked(true);
        terms.getView().findViewById(R.id.btnAgree).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag(Constants.TAG.FRAGMENT_DIALOG_UPDATE_PIN) != null);
        assertEquals("1", standIn.backend.patient().get("tos_accepted").getAsString());
        assertEquals(true, DocToMeApplication.prefs.getTermsAccepted());
        standIn.stop();
    }
}
