/*
 * One Robolectric test of the home dashboard, with the tutorial flag set before login so that
 * login lands on PatientDashboardFragment. It checks the greeting and waits for the notification
 * badge to read 3. It then opens help twice: choice 0 opens the guide PDF, and choice 1, after
 * returning Home, opens the video fragment.
 */
package org.lanvalio.chaaps.fragments.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.StandIn;
import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.activities.MainActivity;
import org.lanvalio.chaaps.fragments.HelpFragments.PdfViewerFragment;
import org.lanvalio.chaaps.fragments.HelpFragments.VimeoVideoFragment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The dashboard (tutorial already played) shows the name and the badge; help opens the guide or the video. */
@RunWith(RobolectricTestRunner.class)
public class DashboardJobTest {
    @Test
    public void dashboardBadgeAndHelp() throws Exception {
        StandIn standIn = new StandIn();
        // Set before logInReady so that the first fragment is the dashboard, which the cast below
        // expects.
        DocToMeApplication.prefs.setTutotialPlayed(true);
        MainActivity main = standIn.logInReady();
        PatientDashboardFragment home = (PatientDashboardFragment) StandIn.current(main);
        assertTrue(((TextView) home.getView().findViewById(R.id.textViewName)).getText().toString().contains("Jane"));
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // The menu item and its badge exist only once the toolbar menu is built, so the wait
        // checks for null before reading the count.
        StandIn.idleUntil(() -> toolbar.getMenu().findItem(R.id.homeNotification) != null
                && "3".equals(((TextView) toolbar.getMenu().findItem(R.id.homeNotification).getActionView().findViewById(R.id.navBadgeTextView)).getText().toString()));

        help(main, 0);
        // The guide is shown by the PDF viewer under the fixed key "guide-pdf".
        assertEquals("guide-pdf", ((PdfViewerFragment) StandIn.current(main)).mFileUUID);
        // Going back Home first means the second help choice starts from the dashboard menu again.
        StandIn.openDrawerItem(main, "Home");
        help(main, 1);
        assertTrue(StandIn.current(main) instanceof VimeoVideoFragment);
        standIn.stop();
    }

    /**
     * Clicks the help menu item, waits until its alert dialog is showing, then clicks the list
     * item at the given position.
     */
    private static void help(MainActivity main, int choice) {
        shadowOf(main).clickMenuItem(R.id.action_help);
        StandIn.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
    }
}
