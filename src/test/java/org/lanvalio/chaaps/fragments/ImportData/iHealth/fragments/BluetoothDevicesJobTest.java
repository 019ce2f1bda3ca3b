/*
 * Tests the Bluetooth device flow. With the licence refused, the Devices pager holds only two
 * pages. The scan screen is therefore opened directly after the permissions are granted. It reacts
 * to scan results, connection states and readings pushed through the deliver* calls on
 * iHealthDevicesManager. Each device test runs in the same order: openScan, a found device (saved,
 * or new through connectNew), a refused connect that shows the authorization-failure toast, a
 * reported link that switches to the device's own screen, readings through notify, and save. Save
 * stores the reading on a backend tracker and returns to the scan. The main field is shared by the
 * helpers and by tearDown.
 */
package org.lanvalio.chaaps.fragments.ImportData.iHealth.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.os.Looper;
import androidx.viewpager.widget.ViewPager;
import com.github.lzyzsd.circleprogress.ArcProgress;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.gun0912.tedpermission.TedPermissionActivity;
import com.gun0912.tedpermission.provider.TedPermissionProvider;
import com.ihealth.communication.manager.iHealthDevicesManager;
import java.time.Duration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.StandIn;
import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.activities.MainActivity;
import org.lanvalio.chaaps.fragments.ImportData.iHealth.fragments.devices.iHealthDeviceBG5;
import org.lanvalio.chaaps.fragments.ImportData.iHealth.fragments.devices.iHealthDeviceBP3L;
import org.lanvalio.chaaps.fragments.ImportData.iHealth.fragments.devices.iHealthDeviceHS4;
import org.lanvalio.chaaps.fragments.ImportData.iHealth.fragments.devices.iHealthDevicePO3;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Bluetooth health devices: the device SDK's licence is refused, so the Connect screen has no iHealth tab.
 * Behind that gate the scan screen is opened as iHealthDevicesFragment opens it; devices, links and readings
 * come from the stand-in SDK's deliver* calls.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothDevicesJobTest {
    private StandIn standIn;
    /**
     * Set by the refused-licence test or by openScan. tearDown removes the current fragment only
     * when a login has happened.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        standIn = new StandIn();
    }

    @After
    public void tearDown() {
        // the scan screen's view goes, and with it its SDK callback, so later tests' devices don't reach it
        if (main != null) main.getSupportFragmentManager().beginTransaction().remove(StandIn.current(main)).commitNow();
        standIn.stop();
    }

    @Test
    public void refusedLicenceHidesTheBluetoothTab() {
        main = standIn.logInReady();
        StandIn.openDrawerItem(main, "Devices");
        StandIn.idleUntil(() -> StandIn.screenText(main).contains("Smart Scale"));
        ViewPager pager = main.findViewById(R.id.importDataViewPager);
        // Only two pages, Devices and Hospitals, with no Bluetooth tab between or after them.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Devices", pager.getAdapter().getPageTitle(0));
        assertEquals("Hospitals", pager.getAdapter().getPageTitle(1));
    }

    @Test
    public void savedBg5MeasuresGlucose() {
        openScan();
        // The BG5 is already listed when the scan opens, because openScan waits for its label.
        // Tapping it tries a connect that the SDK refuses, and the refusal is shown as a toast.
        notify("8CDE52A1B2C3", "BG5", null, null);
        StandIn.tapText(main, "BG5 A1B2C3");
        assertEquals(main.getString(R.string.authorization_fail), ShadowToast.getTextOfLatestToast());
        // The link is then reported up anyway, so the BG5 screen opens. Strip-in shows the sample
        // prompt, and a result of 112 moves the arc to 112.
        connected("8CDE52A1B2C3", "BG5", iHealthDeviceBG5.class);
        notify("8CDE52A1B2C3", "BG5", "action_measure_strip_in", "{}");
        assertTrue(StandIn.screenText(main).contains("Apply a blood sample to the strip"));
        notify("8CDE52A1B2C3", "BG5", "action_value_bg", "{\"result\":112}");
        assertEquals(112, ((ArcProgress) main.findViewById(R.id.bg5_result)).getProgress());
        // The reading is stored on tracker 2002 under the title glucose with the value 112.
        save("2002", "glucose", "112");
    }

    @Test
    public void newHs4IsSavedAndWeighs() {
        openScan();
        // True answers Yes to the save prompt, which links the device in the backend's
        // ihealth_devices list under its MAC and name.
        connectNew("004D32C4D5E6", "HS4", true);
        JsonObject link = find(standIn.backend.state.getAsJsonArray("ihealth_devices"), "device_mac", "004D32C4D5E6");
        assertEquals("HS4", link.get("device_name").getAsString());
        connected("004D32C4D5E6", "HS4", iHealthDeviceHS4.class);
        // A live value comes first. Only the final online result, 72.5, must show with its unit,
        // and that value is the one saved.
        notify("004D32C4D5E6", "HS4", "live_data_hs", "{\"value\":70.1}");
        notify("004D32C4D5E6", "HS4", "online_result_hs", "{\"value\":72.5}");
        assertTrue(StandIn.screenText(main).contains("72.5 kg"));
        save("2003", "weight", "72.5");
    }

    @Test
    public void po3MeasuresOxygenAndPulse() {
        openScan();
        // False declines saving. The connect and the readings work the same without a saved link.
        connectNew("004D32D5E6F7", "PO3", false);
        connected("004D32D5E6F7", "PO3", iHealthDevicePO3.class);
        notify("004D32D5E6F7", "PO3", "resultData_po", "{\"bloodoxygen\":97,\"heartrate\":104}");
        assertEquals(104, ((ArcProgress) main.findViewById(R.id.progress_po3_pulse)).getProgress());
        // One reading fills two trackers: oxygen 97 on 2005, and pulse 104 on 2004, whose first
        // value is checked next.
        save("2005", "saturation", "97");
        assertEquals("104", find(standIn.backend.state.getAsJsonArray("tracker_values"), "tracker_id", "2004")
                .getAsJsonArray("value").get(0).getAsJsonObject().get("value").getAsString());
    }

    @Test
    public void bp3lErrorThenPressureResult() {
        openScan();
        connectNew("004D32E6F7A8", "BP3L", false);
        connected("004D32E6F7A8", "BP3L", iHealthDeviceBP3L.class);
        // An error notify opens an alert whose message is the description. The alert is dismissed
        // with its positive button before more readings come.
        notify("004D32E6F7A8", "BP3L", "error_bp", "{\"description\":\"Cuff is loose\"}");
        assertEquals("Cuff is loose", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        notify("004D32E6F7A8", "BP3L", "online_pressure_bp", "{\"pressure\":90}");
        // Systolic 121 and diastolic 79 show as 121/79 mmHg. The save check looks for the
        // diastolic value on tracker 2001.
        notify("004D32E6F7A8", "BP3L", "online_result_bp", "{\"sys\":121,\"dia\":79,\"heartRate\":66}");
        assertTrue(StandIn.screenText(main).contains("121/79 mmHg"));
        save("2001", "diastolic", "79");
    }

    /** Logs in, grants the Bluetooth and location permissions and opens the scan screen until the scan runs. */
    private void openScan() {
        Robolectric.setupContentProvider(TedPermissionProvider.class); // Android starts the manifest's providers
        main = standIn.logInReady();
        Application app = main.getApplication();
        // Both location permissions and both Bluetooth permissions are granted up front, and the
        // adapter and GPS are switched on, so the scan screen's checks can pass.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        while (shadowOf(app).getNextStartedActivity() != null) ;
        // The scan fragment replaces the current one directly, since with the licence refused no
        // tab leads here.
        BaseActivity.replaceFragment(main, iHealthDeviceScanFragment.newInstance());
        StandIn.idleUntil(() -> StandIn.screenText(main).contains("BG5 A1B2C3"));
        // Lets delayed work run for 400 ms so the permission request has started its activity
        // before that activity is built.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // Builds TedPermissionActivity from that intent. With the permissions already granted,
        // running it and then idling completes the request, after which the scan runs.
        Robolectric.buildActivity(TedPermissionActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A new device is found; Connect asks to save it (Yes links it to the patient); the SDK refuses to connect. */
    private void connectNew(String mac, String type, boolean save) {
        // The scan hit comes first, then Connect on its row. The alert button chosen decides
        // whether the device is saved.
        notify(mac, type, null, null);
        StandIn.tapText(main, "Connect");
        ShadowAlertDialog.getLatestAlertDialog().getButton(save ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        // The refusal toast is the sign that the connect attempt has ended.
        StandIn.idleUntil(() -> main.getString(R.string.authorization_fail).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The device reports its link up: the scan screen opens the device's screen. */
    private void connected(String mac, String type, Class<?> screen) {
        // The state passed here makes the scan screen open the device's own screen, which the next
        // line checks by class.
        iHealthDevicesManager.getInstance().deliverConnectionState(mac, type, 1, 0);
        assertEquals(screen, StandIn.current(main).getClass());
    }

    /** A reading from the device, or (with no action) the device found by the scan. */
    private void notify(String mac, String type, String action, String message) {
        // A null action means a scan hit, reported with signal -60. Otherwise the action and its
        // JSON message are delivered as a notify. Idling the main looper lets the screen handle it
        // before the caller asserts.
        if (action == null) iHealthDevicesManager.getInstance().deliverScanDevice(mac, type, -60);
        else iHealthDevicesManager.getInstance().deliverNotify(mac, type, action, message);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps Save and waits for the reading to be stored on the tracker; the screen goes back to the scan. */
    private void save(String trackerId, String title, String value) {
        main.findViewById(R.id.ihealth_btn_save).performClick();
        // The return to the scan screen is the sign that the save request has finished.
        StandIn.idleUntil(() -> StandIn.current(main) instanceof iHealthDeviceScanFragment);
        // Because find returns the last match, this is the newest entry on that tracker, and it
        // must be marked as added from iHealth.
        JsonObject entry = find(standIn.backend.state.getAsJsonArray("tracker_values"), "tracker_id", trackerId);
        assertEquals("iHealth", entry.get("added_from").getAsString());
        boolean stored = false;
        for (JsonElement v : entry.getAsJsonArray("value")) {
            JsonObject o = v.getAsJsonObject();
            // Becomes true if any value in the entry matches both the title and the value; the |=
            // keeps it true once a match is found.
            stored |= o.get("title").getAsString().equals(title) && o.get("value").getAsString().equals(value);
        }
        assertTrue(entry.toString(), stored);
    }

    /** The last entry whose key has this value. */
    private static JsonObject find(Iterable<JsonElement> list, String key, String value) {
        // Later matches overwrite earlier ones, so the last match wins. Every element must be an
        // object that has the key.
        JsonObject found = null;
        for (JsonElement e : list) {
            if (value.equals(e.getAsJsonObject().get(key).getAsString())) found = e.getAsJsonObject();
        }
        // With no match, the test fails with the key and value in the message.
        if (found == null) throw new AssertionError("nothing with " + key + " " + value);
        return found;
    }
}
