/*
 * Exercises the notifications screen. The toolbar's bell badge shows the unread count, and
 * clicking it opens a parent fragment whose pager holds the all, unread and read tabs. Tapping a
 * row routes to another screen and marks that alert read in the backend. rows reads a tab's
 * messages from its adapter, bellBadge finds the badge inside the menu item's action view, and
 * alert reads a stored alert by id. The second test adds older notifications so paging happens,
 * then checks that marking one read reloads only the first page.
 */
package org.lanvalio.chaaps.fragments.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;
import com.demievil.library.RefreshLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.StandIn;
import org.lanvalio.chaaps.activities.MainActivity;
import org.lanvalio.chaaps.fragments.carestream.CareStreamFragment;
import org.lanvalio.chaaps.models.NotificationModel;
import org.lanvalio.chaaps.services.NotificationService;
import org.robolectric.RobolectricTestRunner;

/** Notifications: list with tabs, mark read, badge, tap routing. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsJobTest {
    private StandIn standIn;

    @Before
    public void setUp() throws Exception {
        standIn = new StandIn();
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    /** The messages the tab's list shows, in order. */
    static List<String> rows(NotificationFragment tab) {
        // An empty list is returned while the tab has no view yet, so waits on its size simply
        // keep polling.
        List<String> out = new ArrayList<>();
        if (tab.getView() == null) return out;
        ListView list = tab.getView().findViewById(R.id.customListView);
        // With a footer added, the adapter counts footer rows too, so they are subtracted and only
        // message rows are read; a null adapter ends the loop with nothing read.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            out.add(((TextView) row.findViewById(R.id.notification_message)).getText().toString());
        }
        return out;
    }

    static TextView bellBadge(MainActivity main) {
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        return toolbar.getMenu().findItem(R.id.homeNotification).getActionView().findViewById(R.id.navBadgeTextView);
    }

    @Test
    public void listTabsMarkReadBadgeAndRouting() {
        MainActivity main = standIn.logInReady();
        StandIn.openDrawerItem(main, "Home");
        // The badge starts at three unread, and the click below goes to its parent, the view the
        // test treats as the bell button.
        StandIn.idleUntil(() -> "3".equals(bellBadge(main).getText().toString()));
        ((View) bellBadge(main).getParent()).performClick();

        NotificationParentFragment parent = (NotificationParentFragment) StandIn.current(main);
        ViewPager pager = parent.getView().findViewById(R.id.notification_pager);
        // All five stored notifications appear in the first tab, three unread and two read,
        // matching the other tabs' counts below.
        StandIn.idleUntil(() -> rows(parent.all).size() == 5);
        assertEquals("Time to log your blood pressure.", rows(parent.all).get(0));
        assertEquals("Unread", pager.getAdapter().getPageTitle(1));
        pager.setCurrentItem(1);
        StandIn.idleUntil(() -> rows(parent.unread).size() == 3);
        assertEquals("You have a new message from your care team.", rows(parent.unread).get(1));
        pager.setCurrentItem(2);
        StandIn.idleUntil(() -> rows(parent.read).size() == 2);
        assertEquals("Your lab results are ready.", rows(parent.read).get(1));

        pager.setCurrentItem(0);
        ListView all = parent.all.getView().findViewById(R.id.customListView);
        all.performItemClick(null, 2, 2);
        // Checked right after the click, so routing to the care stream must happen synchronously.
        assertTrue(StandIn.current(main) instanceof CareStreamFragment);
        // Marking read reaches the backend asynchronously, so the wait polls the stored alert
        // until its unread flag is "0"; the row at position 2 is expected to be alert 9002.
        StandIn.idleUntil(() -> "0".equals(alert("9002").get("unread").getAsString()));

        StandIn.openDrawerItem(main, "Home");
        // Opening Home again reloads the badge, which drops from three to two after one alert was
        // read.
        StandIn.idleUntil(() -> "2".equals(bellBadge(main).getText().toString()));
    }

    /** Marking one read after a second page was loaded reloads from the first page. */
    @Test
    public void markReadAfterLoadMoreReloadsTheFirstPage() throws Exception {
        JsonArray stored = standIn.backend.state.getAsJsonArray("notifications");
        // Adds ten copies of the third stored notification with ids 9101 to 9110, created on days
        // 1 to 10 at 08:00; day 3, for example, gives id 9103. With the five stored ones this
        // makes fifteen, of which the first page shows ten.
        for (int day = 1; day <= 10; day++) {
            JsonObject older = stored.get(2).getAsJsonObject().deepCopy();
            older.getAsJsonObject("Alert").addProperty("id", String.valueOf(9100 + day));
            older.getAsJsonObject("Alert").addProperty("created", String.format("2026-11-%02d 08:00:00", day));
            stored.add(older);
        }
        MainActivity main = standIn.logInReady();
        StandIn.openDrawerItem(main, "Home");
        StandIn.idleUntil(() -> "3".equals(bellBadge(main).getText().toString()));
        ((View) bellBadge(main).getParent()).performClick();
        NotificationParentFragment parent = (NotificationParentFragment) StandIn.current(main);
        StandIn.idleUntil(() -> rows(parent.all).size() == 10);
        // The load-more listener is private, so reflection fetches it and onLoad is called the way
        // a pull to load more would call it, bringing the tab to all fifteen rows.
        Field loadMore = NotificationFragment.class.getDeclaredField("loadMoreListener");
        loadMore.setAccessible(true);
        ((RefreshLayout.OnLoadListener) loadMore.get(parent.all)).onLoad();
        StandIn.idleUntil(() -> rows(parent.all).size() == 15);

        // Row 3 is the unread appointment notice.
        List<NotificationModel.Data> loaded = NotificationService.getModel(NotificationService.TYPE_ALL_NOTIFICATION).response.data;
        ListView all = parent.all.getView().findViewById(R.id.customListView);
        all.performItemClick(null, 3, 3);
        // loaded holds the data list from before the tap, so this wait passes only once the
        // model's list was replaced by a reload.
        StandIn.idleUntil(() -> loaded != NotificationService.getModel(NotificationService.TYPE_ALL_NOTIFICATION).response.data);
        assertEquals("0", alert("9001").get("unread").getAsString());
        List<NotificationModel.Data> list = NotificationService.getModel(NotificationService.TYPE_ALL_NOTIFICATION).response.data;
        // The reload brings back ten items with 9005 first, so it restarted from the first page
        // instead of keeping the fifteen rows loaded before.
        assertEquals(10, list.size());
        assertEquals("9005", list.get(0).alert.id);
    }

    /**
     * Scans the backend's stored notifications for the Alert whose id matches and returns that
     * Alert object, or null when none does.
     */
    private com.google.gson.JsonObject alert(String id) {
        for (JsonElement e : standIn.backend.state.getAsJsonArray("notifications")) {
            if (id.equals(e.getAsJsonObject().getAsJsonObject("Alert").get("id").getAsString())) return e.getAsJsonObject().getAsJsonObject("Alert");
        }
        return null;
    }
}
