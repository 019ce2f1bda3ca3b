/*
 * Drives LoginActivity and MainActivity through their views and checks the results in toasts,
 * started intents, prefs and the backend's JSON state. Each test gets a fresh StandIn, which
 * starts the backend and points the base URL pref at it. It is stopped afterwards, so session
 * counts start from zero in every test.
 */
package org.lanvalio.chaaps.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.StandIn;
import org.lanvalio.chaaps.util.Util;
import org.lanvalio.chaaps.util.WebSchemeUtil;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Log in, forgot password, log out from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {
    /**
     * Created in setUp and stopped in tearDown, once per test.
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
    public void logInAndWrongPassword() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.loginPassword)).setText("short");
        login.findViewById(R.id.loginSignInButton).performClick();
        assertEquals("Password must be at least 8 characters", ShadowToast.getTextOfLatestToast());
        // No activity starts after a wrong password, so signIn returns null. Its wait ends only
        // once the password field is emptied or the activity finishes.
        assertNull(StandIn.signIn(login, StandIn.USER, "Wrong#2026x"));
        assertEquals("Invalid username or password.", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());

        Intent next = StandIn.signIn(login, StandIn.USER, StandIn.PASSWORD);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
        // The token kept in prefs must match the one the backend stored for the first session it
        // created.
        assertEquals(standIn.backend.state.getAsJsonArray("sessions").get(0).getAsJsonObject().get("token").getAsString(),
                DocToMeApplication.prefs.getUserToken());
        assertEquals(StandIn.USER, DocToMeApplication.prefs.getChatUserName());
    }

    @Test
    public void regularUserAfterDemoUserLeavesStaging() {
        // With the chat user set to the demo user, toggling the server configuration moves the
        // base URL to the staging address.
        DocToMeApplication.prefs.setChatUserName(WebSchemeUtil.DEFAULT_USER);
        Util.toggleServerConfigurations(RuntimeEnvironment.getApplication());
        assertEquals(WebSchemeUtil.getUrl("api-staging"), DocToMeApplication.prefs.getBaseUrl());
        // A regular user name then switches the base URL back to the "api" address.
        Util.toggleServerConfigsByUser(StandIn.USER);
        assertEquals(WebSchemeUtil.getUrl("api"), DocToMeApplication.prefs.getBaseUrl());
    }

    @Test
    public void doneTwiceLogsInOnce() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.loginUsername)).setText(StandIn.USER);
        EditText password = login.findViewById(R.id.loginPassword);
        password.setText(StandIn.PASSWORD);
        // Both Done actions run before the looper handles either request, so the guard against a
        // second login must hold within a single frame.
        password.onEditorAction(EditorInfo.IME_ACTION_DONE);
        password.onEditorAction(EditorInfo.IME_ACTION_DONE);
        StandIn.idleUntil(login::isFinishing);
        // A second login request would answer about as fast as the first; give it 2 s to show.
        long settle = System.currentTimeMillis() + 2000;
        StandIn.idleUntil(() -> standIn.backend.state.getAsJsonArray("sessions").size() > 1 || System.currentTimeMillis() > settle);
        assertEquals(1, standIn.backend.state.getAsJsonArray("sessions").size());
    }

    @Test
    public void forgotPasswordOpensBrowser() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tvForgetPassword).performClick();
        Intent browser = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The expected URL is the forgot-password base URL plus a fixed path and an app_name query
        // parameter.
        assertEquals(DocToMeApplication.prefs.getForgetPasswordBaseUrl() + "/forgotPassword.php?app_name=android_patient_chaaps",
                browser.getDataString());
    }

    @Test
    public void drawerLogout() {
        MainActivity main = standIn.logInReady();
        // The logout row first asks for confirmation in an AlertDialog; the positive button
        // carries out the logout.
        main.findViewById(R.id.logoutLayout).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A user token of "0" is how prefs record that no one is logged in.
        StandIn.idleUntil(() -> "0".equals(DocToMeApplication.prefs.getUserToken()));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Logging out must also delete the session on the backend, not only locally.
        assertEquals(0, standIn.backend.state.getAsJsonArray("sessions").size());
    }
}
