/*
 * Robolectric tests for the message list and the care stream. Both read rows straight from the
 * ListView adapter through the two static helpers, so the checks do not depend on which rows are
 * laid out on screen. The first checks the content of three messages, the attachment icon on the
 * third, and that the first stored message ends with unread set to "0". The second opens the care
 * stream directly and checks that appointment rows show the day of the month.
 */
package org.lanvalio.chaaps.fragments.carestream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.StandIn;
import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.activities.MainActivity;
import org.robolectric.RobolectricTestRunner;

/** Care stream and messages. */
@RunWith(RobolectricTestRunner.class)
public class MessagesJobTest {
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
     * Passes no convertView, so each call builds a new row view; the position must be below the
     * adapter count, which includes footers.
     */
    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Throws ClassCastException if the id is not a TextView and NullPointerException if the row
     * has no view with that id.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void messagesShowTheThreadAndAreMarkedRead() {
        MainActivity main = standIn.logInReady();
        StandIn.openDrawerItem(main, "Messages");
        ListView list = StandIn.current(main).getView().findViewById(R.id.customListView);
        // The adapter count includes footer views, so they are subtracted; the wait ends only when
        // exactly three message rows are present.
        StandIn.idleUntil(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 3);

        assertEquals("Please remember to bring your glucose log.", text(row(list, 0), R.id.tvContents));
        assertTrue(text(row(list, 0), R.id.tvItemTitle).startsWith("Dr. Alan Adams"));
        assertEquals("Here is the diet sheet we talked about.", text(row(list, 2), R.id.tvContents));
        assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.image_attached).getVisibility());
        assertEquals("0", standIn.backend.state.getAsJsonArray("messages").get(0).getAsJsonObject().get("unread").getAsString());
    }

    /** Care-stream appointment events show the day of the month, not only the weekday and month. */
    @Test
    public void careStreamEventRowsShowTheDayOfTheMonth() {
        MainActivity main = standIn.logInReady();
        BaseActivity.replaceFragment(main, CareStreamFragment.newInstance(false)); // as a tapped message notification opens it
        ListView list = StandIn.current(main).getView().findViewById(R.id.customListView);
        // The adapter is set only after loading, so its null check comes first; six rows means all
        // care-stream items are in.
        StandIn.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getFooterViewsCount() == 6);

        List<String> dates = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            // Not every row type has a date view, so rows without one are passed over and only the
            // dated rows are collected.
            if (row(list, i).findViewById(R.id.date) != null) dates.add(text(row(list, i), R.id.date));
        }
        assertTrue(dates.toString(), dates.contains("Tue, Jan 5") && dates.contains("Fri, Nov 20") && dates.contains("Fri, Oct 2"));
    }
}
