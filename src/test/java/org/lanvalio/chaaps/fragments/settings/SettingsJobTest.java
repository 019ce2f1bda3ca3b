/*
 * Covers the settings screen and the PIN dialog, checking both DocToMeApplication.prefs and the
 * backend state so each change shows up on both sides. Rows are reached through openSettings and
 * tap, which address ExpandableListView rows by group and child index. The tests therefore depend
 * on row order: group 0's children 0, 1 and 2 are change password, change PIN and CCM revoke, and
 * groups 1, 2 and 3 open sessions, lock duration and about. tap and pinDialog idle the main looper
 * so posted work has run before the next step.
 */
package org.lanvalio.chaaps.fragments.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import com.google.gson.JsonObject;
import java.time.Duration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.StandIn;
import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.activities.LoginActivity;
import org.lanvalio.chaaps.activities.MainActivity;
import org.lanvalio.chaaps.fragments.termsandconditions.TermsAndConditionFragment;
import org.lanvalio.chaaps.models.SettingsModel;
import org.lanvalio.chaaps.util.Constants;
import org.lanvalio.chaaps.util.LogoutUtil;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** PIN gate and change PIN, change password, revoke CCM, sessions, lock duration and about. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {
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
    public void pinGateThenChangePin() {
        // Marks terms as accepted, so logIn is not stopped by the terms screen and the first
        // dialog is the PIN gate.
        standIn.backend.patient().addProperty("tos_accepted", "1");
        MainActivity main = standIn.logIn();
        Dialog gate = pinDialog(main);
        // In gate mode only a new PIN is asked for: the current-password field and its label are
        // hidden, and so is the confirmation field's label.
        assertEquals(View.GONE, gate.findViewById(R.id.etCurrentPass).findViewById(R.id.etFloating).getVisibility());
        // Each hidden field's label is hidden with it.
        assertEquals(View.GONE, ((ViewGroup) gate.findViewById(R.id.etCurrentPass)).getChildAt(0).getVisibility());
        assertEquals(View.GONE, ((ViewGroup) gate.findViewById(R.id.etNewPinConfirm)).getChildAt(0).getVisibility());
        // A single entry is enough for the gate. Saving stores the PIN in prefs and on the backend
        // patient and closes the dialog.
        type(gate, R.id.etNewPin, "4321");
        gate.findViewById(R.id.btnSave).performClick();
        StandIn.idleUntil(() -> "4321".equals(DocToMeApplication.prefs.getPinCode()));
        assertEquals("4321", standIn.backend.patient().get("pincode").getAsString());
        assertFalse(gate.isShowing());

        // Group 0, child 1 shows the same tagged dialog fragment, now asking for the current
        // password, a new PIN and a confirmation.
        tap(openSettings(main), 0, 1);
        Dialog change = pinDialog(main);
        type(change, R.id.etCurrentPass, StandIn.PASSWORD);
        type(change, R.id.etNewPin, "5678");
        type(change, R.id.etNewPinConfirm, "5670");
        change.findViewById(R.id.btnSave).performClick();
        // The mismatch toast is read without idling, so the check happens on the click itself. The
        // same dialog is then reused with a matching confirmation.
        assertEquals("PIN code should be same.", ShadowToast.getTextOfLatestToast());
        type(change, R.id.etNewPinConfirm, "5678");
        change.findViewById(R.id.btnSave).performClick();
        StandIn.idleUntil(() -> "5678".equals(DocToMeApplication.prefs.getPinCode()));
        assertEquals("5678", standIn.backend.patient().get("pincode").getAsString());
    }

    @Test
    public void changePassword() {
        MainActivity main = standIn.logInReady();
        tap(openSettings(main), 0, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A wrong current password plus a new password without an uppercase letter. The format
        // toast appears at once, so the new password is rejected before the current one matters.
        type(dialog, R.id.setting_dialog_currentPassword, "Wrong#2026x");
        type(dialog, R.id.setting_dialog_newPassword, "password1");
        type(dialog, R.id.setting_dialog_confirmPassword, "password1");
        dialog.findViewById(R.id.setting_dialog_save).performClick();
        assertEquals("The password must have at least one uppercase, one smallcase and one numeric digit.", ShadowToast.getTextOfLatestToast());

        type(dialog, R.id.setting_dialog_newPassword, "Better#2027");
        type(dialog, R.id.setting_dialog_confirmPassword, "Better#2027");
        dialog.findViewById(R.id.setting_dialog_save).performClick();
        // With a well-formed new password, the wrong current one is refused only after the request
        // completes. The dialog stays open for another try.
        StandIn.idleUntil(() -> "The current password is not correct.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());

        type(dialog, R.id.setting_dialog_currentPassword, StandIn.PASSWORD);
        dialog.findViewById(R.id.setting_dialog_save).performClick();
        // With the right current password the dialog closes and the backend stores the new
        // password.
        StandIn.idleUntil(() -> !dialog.isShowing());
        assertEquals("Better#2027", standIn.backend.patient().get("password").getAsString());

        // Logout resets the stored user token to "0" and starts LoginActivity. A fresh
        // LoginActivity then shows that the old password no longer signs in (signIn returns null)
        // and the new one does.
        LogoutUtil.getInstance().doLogout(main);
        StandIn.idleUntil(() -> "0".equals(DocToMeApplication.prefs.getUserToken()));
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertNull(StandIn.signIn(login, StandIn.USER, StandIn.PASSWORD));
        assertNotNull(StandIn.signIn(login, StandIn.USER, "Better#2027"));
    }

    @Test
    public void revokeCcm() {
        MainActivity main = standIn.logInReady();
        ExpandableListView list = openSettings(main);
        // Group 0, child 2 is the CCM row. The positive button of its confirmation sends the
        // revoke.
        tap(list, 0, 2);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.idleUntil(() -> "inactive".equals(DocToMeApplication.prefs.getCCMStatus()));
        assertEquals("inactive", standIn.backend.patient().get("ccm_status").getAsString());
        // After the revoke, the same adapter row reads SettingUtil.CCM_REVOKED and is disabled, so
        // it cannot be tapped again.
        SettingsModel.SettingSubMenuItem row = (SettingsModel.SettingSubMenuItem) list.getExpandableListAdapter().getChild(0, 2);
        assertEquals(SettingUtil.CCM_REVOKED, row.subMenuTitle);
        assertFalse(row.enabled);
    }

    @Test
    public void activeSessions() {
        MainActivity main = standIn.logInReady();
        // Adds two copies of the first session, each with its own token and device_token, for
        // three sessions in total.
        for (String token : new String[]{"tablet-1", "web-2"}) {
            JsonObject session = standIn.backend.state.getAsJsonArray("sessions").get(0).getAsJsonObject().deepCopy();
            session.addProperty("token", token);
            session.addProperty("device_token", token);
            standIn.backend.state.getAsJsonArray("sessions").add(session);
        }
        // Child -1 taps group 1's own row, which opens UsersSessionsListFragment.
        tap(openSettings(main), 1, -1);
        ListView sessions = ((UsersSessionsListFragment) StandIn.current(main)).getView().findViewById(R.id.usersSessionListView);
        StandIn.idleUntil(() -> sessions.getAdapter().getCount() == 3);
        View current = sessions.getAdapter().getView(0, null, sessions);
        assertEquals("Current Device.", ((TextView) current.findViewById(R.id.sessionList_device_textView)).getText().toString());

        // Long-pressing row 1 and confirming deletes that session alone, so both the list and the
        // backend go from 3 to 2.
        sessions.getOnItemLongClickListener().onItemLongClick(sessions, null, 1, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.idleUntil(() -> sessions.getAdapter().getCount() == 2);
        assertEquals(2, standIn.backend.state.getAsJsonArray("sessions").size());

        ((UsersSessionsListFragment) StandIn.current(main)).getView().findViewById(R.id.logout_all_session_Button).performClick();
        // Logging out all sessions keeps only the one whose token matches the token stored in
        // prefs.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.idleUntil(() -> sessions.getAdapter().getCount() == 1);
        assertEquals(DocToMeApplication.prefs.getUserToken(),
                standIn.backend.state.getAsJsonArray("sessions").get(0).getAsJsonObject().get("token").getAsString());

        // Deleting row 0, this device's own session, logs the app out. The stored token becomes
        // "0" and the backend has no sessions left.
        sessions.getOnItemLongClickListener().onItemLongClick(sessions, null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.idleUntil(() -> "0".equals(DocToMeApplication.prefs.getUserToken()));
        assertEquals(0, standIn.backend.state.getAsJsonArray("sessions").size());
    }

    @Test
    @Config(instrumentedPackages = "org.lanvalio.chaaps.util.appBackground.LockScreen")
    public void lockDurationAndAbout() {
        MainActivity main = standIn.logInReady();
        ExpandableListView list = openSettings(main);
        tap(list, 2, -1);
        androidx.appcompat.app.AlertDialog durations = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Picks the first duration option and confirms it, which stores 30 in prefs and shows "30
        // Seconds" in the group title.
        durations.getListView().performItemClick(null, 0, 0);
        durations.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30, DocToMeApplication.prefs.getLastSavedTime());
        // The group view is built fresh from the adapter, so it reflects the newly saved duration.
        View title = list.getExpandableListAdapter().getGroupView(2, false, null, list);
        assertEquals("Lock Screen Duration (30 Seconds)", ((TextView) title.findViewById(R.id.settingListGroupTitle)).getText().toString());
        // Advances the main looper clock by 29 seconds, which is still under the 30-second limit,
        // so the screen stays unlocked. Two more seconds (31 in total) pass the limit and lock it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertFalse(DocToMeApplication.prefs.getScreenLocked());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(DocToMeApplication.prefs.getScreenLocked());

        // Group 3 opens TermsAndConditionFragment, which must show its version line.
        tap(list, 3, -1);
        TermsAndConditionFragment about = (TermsAndConditionFragment) StandIn.current(main);
        TextView version = about.getView().findViewById(R.id.versionText);
        assertEquals(View.VISIBLE, version.getVisibility());
        assertTrue(version.getText().toString().startsWith("Version: 3.9.3 (70)"));
    }

    /**
     * Opens Settings from the drawer. The current fragment must be SettingsFragment, or the cast
     * fails.
     */
    private static ExpandableListView openSettings(MainActivity main) {
        StandIn.openDrawerItem(main, "Settings");
        return ((SettingsFragment) StandIn.current(main)).getView().findViewById(R.id.setting_listView);
    }

    /** Taps a group row, or (child >= 0) expands the group and taps the child row. */
    private static void tap(ExpandableListView list, int group, int child) {
        // A child has a flat list position only while its group is expanded.
        if (child >= 0) list.expandGroup(group);
        // A packed position holds group and child in one long, and getFlatListPosition turns it
        // into the list index. For example, with group 0 expanded, its row is at 0 and child 2 is
        // at 3.
        long packed = child < 0 ? ExpandableListView.getPackedPositionForGroup(group) : ExpandableListView.getPackedPositionForChild(group, child);
        list.performItemClick(null, list.getFlatListPosition(packed), 0);
        // Runs the click's posted work, such as dialogs or fragment transactions, before the
        // caller looks for them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Dialog pinDialog(MainActivity main) {
        // Idles first so a DialogFragment added through a pending transaction is attached before
        // it is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        return ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(Constants.TAG.FRAGMENT_DIALOG_UPDATE_PIN)).getDialog();
    }

    /**
     * Each field id names a wrapper layout. The EditText inside it has id etFloating, and the
     * label is the wrapper's first child.
     */
    private static void type(Dialog dialog, int field, String text) {
        ((EditText) dialog.findViewById(field).findViewById(R.id.etFloating)).setText(text);
    }
}
