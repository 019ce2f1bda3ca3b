/*
 * Drives the app in Robolectric from a logged-in MainActivity to the home toolbar's notification
 * action and into the notification list. It then taps the approved flu-shot notification and
 * follows it to ClaimedRewardPagerFragment. There it checks the selected page, the approved reward
 * count and the reward code dialog. setUp makes a fresh StandIn and tearDown stops it, so backend
 * state does not carry into other tests.
 */
package org.lanvalio.chaaps.fragments.rewards.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.StandIn;
import org.lanvalio.chaaps.activities.MainActivity;
import org.lanvalio.chaaps.fragments.notifications.NotificationParentFragment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Claimed rewards: a "patient_reward" notification opens them on the Approved tab; an approved reward shows its code. */
@RunWith(RobolectricTestRunner.class)
public class ClaimedRewardsJobTest {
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
    public void rewardNotificationOpensClaimedRewards() {
        MainActivity main = standIn.logInReady();
        StandIn.openDrawerItem(main, "Home");
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        toolbar.getMenu().findItem(R.id.homeNotification).getActionView().performClick();
        NotificationParentFragment parent = (NotificationParentFragment) StandIn.current(main);
        // The All tab's list fills after its view exists, so the wait needs both a view and more
        // than one row before rows are scanned.
        StandIn.idleUntil(() -> parent.all.getView() != null && ((ListView) parent.all.getView().findViewById(R.id.customListView)).getCount() > 1);
        ListView list = parent.all.getView().findViewById(R.id.customListView);
        int position = 0;
        // The row is found by its message text, not a fixed index, so the order of notifications
        // does not matter. The loop has no upper bound and relies on that message being present.
        while (!((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.notification_message)).getText().toString()
                .equals("Your reward for getting a flu shot was approved.")) position++;
        list.performItemClick(null, position, position);

        StandIn.idleUntil(() -> StandIn.current(main) instanceof ClaimedRewardPagerFragment && StandIn.screenText(main).contains("Flu shot completed"));
        ViewPager pager = StandIn.current(main).getView().findViewById(R.id.rewards_pager);
        // Page index 1 is the Approved tab, and the notification must select it rather than the
        // pager's first page.
        assertEquals(1, pager.getCurrentItem());
        // Asks the pager adapter for the page fragment at position 1 to reach its RecyclerView.
        // Exactly one approved reward is expected there.
        RecyclerView approved = ((Fragment) pager.getAdapter().instantiateItem(pager, 1)).getView().findViewById(R.id.customRecyclerView);
        assertEquals(1, approved.getAdapter().getItemCount());

        StandIn.tapText(main, "Flu shot completed");
        // Tapping the reward opens a dialog. getLatestDialog returns the most recently shown one,
        // which carries the code in tv_code.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("GIFT-4821", ((TextView) dialog.findViewById(R.id.tv_code)).getText().toString());
        // Another reward title must also be present in the collected screen text.
        assertTrue(StandIn.screenText(main).contains("Three months of glucose logs"));
    }
}
