/*
 * Covers a first login without accepted terms, where MainActivity opens on
 * TermsAndConditionFragment. acceptTerms checks the single terms entry, ticks the agreement box
 * and confirms. It then expects the PIN dialog fragment and tos_accepted stored as "1" on the
 * backend and in prefs. backAfterPauseStillAsksToDisagree builds MainActivity from the sign-in
 * intent through a controller so it can pause and resume it, then presses back.
 */
package org.lanvalio.chaaps.fragments.termsandconditions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.StandIn;
import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.activities.LoginActivity;
import org.lanvalio.chaaps.activities.MainActivity;
import org.lanvalio.chaaps.models.TermsAndConditionModel;
import org.lanvalio.chaaps.util.Constants;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** A user who has not accepted the terms gets them first; accepting goes on to the PIN gate. */
@RunWith(RobolectricTestRunner.class)
public class TermsJobTest {
    @Test
    public void acceptTerms() throws Exception {
        // Each test creates its own StandIn and stops it at its end.
        StandIn standIn = new StandIn();
        MainActivity main = standIn.logIn();
        TermsAndConditionFragment terms = (TermsAndConditionFragment) StandIn.current(main);
        ListView list = terms.getView().findViewById(R.id.customListView);
        // Terms load asynchronously, and exactly one entry is expected.
        StandIn.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals("Terms and Conditions", ((TermsAndConditionModel.Terms) list.getAdapter().getItem(0)).title);
        assertEquals("I have read and agree to the Terms and Conditions.", ((CheckBox) terms.getView().findViewById(R.id.chkTermsAndConditions)).getText().toString());

        ((CheckBox) terms.getView().findViewById(R.id.chkTermsAndConditions)).setChecked(true);
        terms.getView().findViewById(R.id.btnAgree).performClick();
        // Agree opens a confirmation, and its positive button sends the acceptance.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After acceptance, the PIN update dialog fragment is the next step.
        StandIn.idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag(Constants.TAG.FRAGMENT_DIALOG_UPDATE_PIN) != null);
        assertEquals("1", standIn.backend.patient().get("tos_accepted").getAsString());
        assertEquals(true, DocToMeApplication.prefs.getTermsAccepted());
        standIn.stop();
    }

    @Test
    public void backAfterPauseStillAsksToDisagree() throws Exception {
        StandIn standIn = new StandIn();
        // signIn returns the Intent for MainActivity, and building from it with a controller gives
        // control over the lifecycle.
        Intent next = StandIn.signIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), StandIn.USER, StandIn.PASSWORD);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        MainActivity main = controller.get();
        assertTrue(StandIn.current(main) instanceof TermsAndConditionFragment);

        // After a pause and resume, back must still raise the disagree prompt, must not lock the
        // screen, and must leave the terms screen in place.
        controller.pause().resume();
        main.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue("Back shows no dialog", ask != null && ask.isShowing());
        assertTrue(shadowOf(ask).getMessage().toString().startsWith("If you disagree with terms and conditions"));
        assertFalse(DocToMeApplication.prefs.getScreenLocked());
        assertTrue(StandIn.current(main) instanceof TermsAndConditionFragment);
        standIn.stop();
    }
}
