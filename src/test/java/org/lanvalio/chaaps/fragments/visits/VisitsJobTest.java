/*
 * Logs in through StandIn, opens the Visits drawer item and checks that the list shows the
 * expected visits. It then taps the first row and checks that the note loaded into the
 * OpenDocUrlFragment web view holds that visit's text. A fresh StandIn is built before each test
 * and stopped after it.
 */
package org.lanvalio.chaaps.fragments.visits;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import androidx.recyclerview.widget.RecyclerView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.StandIn;
import org.lanvalio.chaaps.activities.MainActivity;
import org.lanvalio.chaaps.fragments.document.OpenDocUrlFragment;
import org.robolectric.RobolectricTestRunner;

/** Visits and the visit note. */
@RunWith(RobolectricTestRunner.class)
public class VisitsJobTest {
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
    public void signedVisitsAndTheirNote() {
        MainActivity main = standIn.logInReady();
        StandIn.openDrawerItem(main, "Visits");
        // Waits until a known visit title is on screen before asserting on the rest of the list
        // text.
        StandIn.idleUntil(() -> StandIn.screenText(main).contains("Annual physical"));
        String shown = StandIn.screenText(main);
        assertTrue(shown, shown.contains("Dr. Alan Adams") && shown.contains("Heart check-up"));

        RecyclerView visits = main.findViewById(R.id.customRecyclerView);
        visits.findViewHolderForAdapterPosition(0).itemView.performClick();
        StandIn.idleUntil(() -> StandIn.current(main) instanceof OpenDocUrlFragment);
        WebView note = main.findViewById(R.id.openLinkWebView);
        // The note is loaded with loadDataWithBaseURL, so the shadow records its HTML, not a URL.
        String html = shadowOf(note).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Annual physical") && html.contains("Continue metformin"));
    }
}
