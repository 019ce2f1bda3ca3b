/*
 * Exercises the import-data screens: a pager with a devices page and a hospitals page, a sync
 * action, a device detail screen, and the connect flow that starts ConnectActivity with an auth
 * URL. The connect test fetches that URL, follows the listed source's link and reads a url= value
 * from the next page. It hands that value to the activity's WebView client, whose handling
 * finishes the activity. The activity's result is then passed back to MainActivity, which must
 * list the new source and keep the token. A second test moves one reading to the afternoon and
 * checks the 12-hour format in both the list and the detail.
 */
package org.lanvalio.chaaps.fragments.ImportData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import androidx.viewpager.widget.ViewPager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.StandIn;
import org.lanvalio.chaaps.activities.ConnectActivity;
import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.activities.MainActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Import data from the health-data service: devices, hospitals, the connect web flow. */
@RunWith(RobolectricTestRunner.class)
public class ImportDataJobTest {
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
     * Reads the whole body at the URL as UTF-8. HTML-escaped ampersands in links scraped from a
     * page are turned back into plain ones first; otherwise the query string would carry literal
     * "amp;" parameter names.
     */
    private static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url.replace("&amp;", "&")).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * The pager's pages are child fragments of the current fragment. The devices page is found by
     * type, and get() throws if that page has not been created yet.
     */
    private static View devicesPage(MainActivity main) {
        return StandIn.current(main).getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DevicesListFragment).findFirst().get().getView();
    }

    @Test
    public void devicesHospitalsAndConnectFlow() throws Exception {
        MainActivity main = standIn.logInReady();
        StandIn.openDrawerItem(main, "Devices");
        StandIn.idleUntil(() -> StandIn.screenText(main).contains("Smart Scale"));
        ViewPager pager = main.findViewById(R.id.importDataViewPager);
        // Moves to the hospitals page and back, checking that each page's list loads.
        pager.setCurrentItem(1);
        StandIn.idleUntil(() -> StandIn.screenText(main).contains("Springfield Memorial Hospital"));
        pager.setCurrentItem(0);
        StandIn.idleUntil(() -> StandIn.screenText(main).contains("Smart Scale"));

        // Sync counts as done once the backend's stored last-sync value differs from the value it
        // held before the tap.
        main.findViewById(R.id.llSyncLayout).performClick();
        StandIn.idleUntil(() -> !"2026-12-16 06:00:00".equals(standIn.backend.state.getAsJsonObject("humanapi").get("last_sync_at").getAsString()));

        ListView list = devicesPage(main).findViewById(R.id.customListView);
        // An item click needs the laid-out child view. The first row opens the detail, and back
        // must return to the pager with the device list shown again.
        list.performItemClick(list.getChildAt(0), 0, 0);
        StandIn.idleUntil(() -> StandIn.current(main) instanceof DevicesDetailFragment && StandIn.screenText(main).contains("Weight"));
        main.onBackPressed();
        StandIn.idleUntil(() -> StandIn.current(main) instanceof ImportDataPagerFragment && StandIn.screenText(main).contains("Smart Scale"));

        // The add button starts ConnectActivity for a result. Peeking reads the started intent
        // without removing it from the queue.
        devicesPage(main).findViewById(R.id.addCustomBtn).performClick();
        Intent connect = shadowOf(main).peekNextStartedActivityForResult().intent;
        assertEquals(ConnectActivity.class.getName(), connect.getComponent().getClassName());
        // The activity is built from that same intent, so it gets the auth_url extra. The first
        // child of its content view is taken to be the WebView.
        ConnectActivity activity = Robolectric.buildActivity(ConnectActivity.class, connect).setup().get();
        WebView web = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // The mode=wellness parameter is appended before the fetch, and the page returned must
        // list the source with a link.
        String page = fetch(connect.getStringExtra("auth_url") + "&mode=wellness");
        Matcher link = Pattern.compile("Step Band <a href=\"([^\"]+)\"").matcher(page);
        assertTrue(page, link.find());
        Matcher done = Pattern.compile("url=([^\"]+)\"").matcher(fetch(link.group(1)));
        assertTrue(done.find());
        // True means the client handled the URL itself instead of loading it. Handling the final
        // URL finishes the activity, as the next assertion checks.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, done.group(1)));
        assertTrue(activity.isFinishing());

        // Hands the activity's result code and intent back to MainActivity as the result for the
        // connect intent. This is what makes the devices list show the new source.
        shadowOf(main).receiveResult(connect, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        StandIn.idleUntil(() -> StandIn.screenText(main).contains("Step Band"));
        // The token from the flow must end up in the app's preferences.
        assertEquals("hapi-pat-1001", DocToMeApplication.prefs.getHumanApiToken());
    }

    /** An afternoon reading shows a 12-hour time ("02:01 PM", not "14:01 PM") in the list and the detail. */
    @Test
    public void afternoonReadingShowsTwelveHourTime() {
        // Only reading 3106 moves to 14:01, and the change is made before login so the screens
        // show the edited time. Ids are compared as strings.
        for (JsonElement e : standIn.backend.state.getAsJsonArray("tracker_values")) {
            JsonObject v = e.getAsJsonObject();
            if ("3106".equals(v.get("id").getAsString())) v.addProperty("effective_datetime", "2026-12-16 14:01:00");
        }
        MainActivity main = standIn.logInReady();
        StandIn.openDrawerItem(main, "Devices");
        StandIn.idleUntil(() -> StandIn.screenText(main).contains("Smart Scale"));
        String shown = StandIn.screenText(main);
        // Hour 14 becomes 02 with the PM marker; the list line includes the Last Captured prefix.
        assertTrue(shown, shown.contains("Last Captured 16/12/2026 02:01 PM"));
        ListView list = devicesPage(main).findViewById(R.id.customListView);
        list.performItemClick(list.getChildAt(0), 0, 0);
        StandIn.idleUntil(() -> StandIn.current(main) instanceof DevicesDetailFragment && StandIn.screenText(main).contains("Weight"));
        String detail = StandIn.screenText(main);
        assertTrue(detail, detail.contains("16/12/2026 02:01 PM") && !detail.contains("14:01"));
    }
}
