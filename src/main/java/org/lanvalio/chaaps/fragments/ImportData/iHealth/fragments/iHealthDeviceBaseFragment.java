/*
 * Base for the iHealth device screens. It reads the device name and MAC from fragment arguments
 * written by setArgumentsForDevice and shows them beside the device-type image. It keeps the
 * screen on from onStart until onDestroy. It also saves measurements as tracker entries to the
 * server. A subclass stores its iHealthDevicesManager client callback id in mClientCallbackId;
 * after a successful save, addTrackerCallBack unregisters that id and pops the screen.
 */
package org.lanvalio.chaaps.fragments.ImportData.iHealth.fragments;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.ihealth.communication.manager.iHealthDevicesManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.fragments.ImportData.iHealth.services.iHealthDevicesService;
import org.lanvalio.chaaps.fragments.ImportData.iHealth.utils.iHealthDevicesUtil;
import org.lanvalio.chaaps.models.GeneralModel;
import org.lanvalio.chaaps.services.CallBack;
import org.lanvalio.chaaps.util.AppData;
import org.lanvalio.chaaps.util.Constants;
import org.lanvalio.chaaps.util.DateTimeUtil;
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.volley.ServiceUtil;

public class iHealthDeviceBaseFragment extends BaseFragment {
    /**
     * Static, and overwritten with the device name in every onCreate, so all instances share
     * whichever name was set last.
     */
    protected static String TAG = "iHealthDeviceBaseFragment ";
    public String mDeviceName = "";
    public String mDeviceMac = "";

    private static final String BUNDLE_DEVICE_NAME = "bundle_device_name_key";
    private static final String BUNDLE_DEVICE_MAC = "bundle_device_mac_key";

    protected MenuItem menuNewLayout;
    protected Button mDisconnectBtn;
    protected boolean isSaveApiCalling;

    // Int
    public static final int HANDLER_MESSAGE = 101;
    /**
     * Distinct message codes that subclasses can switch on when handling device events.
     */
    public static final int PRESSURE_MESSAGE = 102;
    public static final int HEART_RATE_MESSAGE = 103;
    public static final int MEASUREMENT_COMPLETED_MESSAGE = 104;
    public static final int ERROR_MESSAGE = 105;
    public static final int HS4_LIVE_WEIGHT_MESSAGE = 106;
    public static final int HS4_RESULT_WEIGHT_MESSAGE = 107;
    public static final int PO3_LIVE_DATA_MESSAGE = 108;
    public static final int PO3_RESULT_MESSAGE = 109;
    public static final int BETTREY_RESULT = 110;
    public static final int BG5_START_MEASURE = 111;
    public static final int BG5_ON_STRIP_INSERTED = 112;
    public static final int BG5_ON_BLOOD_INSERTED = 113;
    public static final int BG5_RESULT_MESSAGE = 114;
    public static final int BG5_ON_STRIP_OUT = 115;
    protected static final String DEVICE_RECONNECT_MESSAGE = "Please step on the device to turn it on and reconnect";
    protected static final String BG5_DEVICE_RECONNECT_MESSAGE = "Please press the power button for 3 seconds to turn it on and reconnect";

    /**
     * Must be set by the subclass when it registers with iHealthDevicesManager;
     * unregisterIHealthCallback passes it on as is, and it is 0 if never set.
     */
    protected int mClientCallbackId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDeviceMac = getArgDeviceMac();
        TAG = mDeviceName = getArgDeviceName();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops menu items added by other menus, then the reset menu is inflated
        // with its "new" item hidden until updateMenuVisibility shows it.
        menu.clear();
        inflater.inflate(R.menu.menu_bp37_reset, menu);
        menuNewLayout = menu.findItem(R.id.action_new);
        menuNewLayout.setVisible(false);
    }

    /**
     * Bundled Data
     */
    protected static void setArgumentsForDevice(Fragment fragment, String deviceName, String deviceMac) {
        // Writes the keys that onCreate reads back, so it must be called before the fragment is
        // created.
        Bundle args = new Bundle();
        putDeviceMac(args, deviceMac);
        putDeviceName(args, deviceName);
        fragment.setArguments(args);
    }

    /**
     * Falls back to NONE when the fragment has no valid arguments; getArgDeviceMac does the same.
     */
    protected String getArgDeviceName() {
        if (isValidArgs()) {
            return getArgStr(BUNDLE_DEVICE_NAME);
        }
        return NONE;
    }

    protected String getArgDeviceMac() {
        if (isValidArgs()) {
            return getArgStr(BUNDLE_DEVICE_MAC);
        }
        return NONE;
    }

    public static void putDeviceName(Bundle args, String value) {
        args.putString(BUNDLE_DEVICE_NAME, value);
    }

    public static void putDeviceMac(Bundle args, String value) {
        args.putString(BUNDLE_DEVICE_MAC, value);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mDisconnectBtn = mAQuery.id(R.id.btnDisconnect).getButton();

        mAQuery.id(R.id.tv_device_name).text(getDisplayDeviceName());
        mAQuery.id(R.id.img_device).image(iHealthDevicesUtil.getImageForDeviceType(mDeviceName));
    }

    /**
     * Appends the last 6 characters of the MAC to the name. A 12-character MAC gives the name, a
     * space, and its final 6 characters. A MAC of 6 or fewer characters, or an invalid one, is
     * appended whole.
     */
    private String getDisplayDeviceName() {
        String deviceName = mDeviceName;
        deviceName += " ";
        if (TextUtils.isValidValues(mDeviceMac) && mDeviceMac.length() > 6) {
            deviceName += mDeviceMac.substring(mDeviceMac.length() - 6);
        } else {
            deviceName += mDeviceMac;
        }
        return deviceName;
    }

    protected boolean isValidWindow() {
        return isValidAct() && getAct().getWindow() != null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Pairs with onDestroy, which clears the same flag if the window is still there.
        if (isValidWindow()) {
            getAct().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void onDestroy() {
        if (isValidWindow()) {
            getAct().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        super.onDestroy();
    }

    /**
     * add Log info
     */
    protected synchronized void addLogInfo(String msg) {
        if (TextUtils.isValidValues(msg)) {
            Logger.log("addLogInfo::: " + msg);
        }
    }

    protected void updateMenuVisibility(boolean isVisible) {
        if (menuNewLayout != null) {
            menuNewLayout.setVisible(isVisible);
        }
    }

    /**
     * true shows the connect label; false shows the disconnect label.
     */
    protected void setConnectionButtonTitle(boolean isConnect) {
        if (mDisconnectBtn != null) {
            mDisconnectBtn.setText(getString(isConnect ? R.string.connect_main_button_text_connect :
                    R.string.connect_main_button_text_disconnect));
        }
    }

    private static final String UNLINK_PATIENT_WITH_THIS_DEVICE = "Are you sure you want to unlink patient with this device?";

    protected void saveTrackerDataAndPopupBack(JSONArray objTrackersArray) {
        // The flag is set before the request is sent and cleared in addTrackerCallBack, so
        // repeated saves while a request is pending are dropped.
        if (!isSaveApiCalling) {
            isSaveApiCalling = true;
            // The current local time, formatted as MM/dd/yyyy HH:mm, is converted to server time
            // once, and the same value is used for both effective_date and log_time.
            String currentServerDateTime = DateTimeUtil.getServerDateTime(DateTimeUtil.getCurrentDateTimeWithFormat("MM/dd/yyyy HH:mm"));
            JSONObject params = new JSONObject();
            try {
                params.put("effective_date", currentServerDateTime);
                params.put("added_from", "iHealth");
                params.put("pid", AppData.getPid());
                params.put("token", AppData.getUserToken());
                params.put("log_time", currentServerDateTime);
                params.put("trackers", objTrackersArray);

                new iHealthDevicesService(getAct())
                        .logTrackers(params, true, new CallBack(this, "addTrackerCallBack"));
                // the user token is left out of the log
                JSONObject logParams = new JSONObject(params.toString());
                logParams.remove("token");
                Logger.log("Save Tracker Params ::" + logParams.toString());
            } catch (JSONException e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Stores the reply in GeneralModel. On a valid code it unregisters the iHealth callback and
     * pops back. The general message toast is shown and the save flag is reset in every case.
     */
    public void addTrackerCallBack(Object sender, Object response) {
        GeneralModel.getInstance().setList((GeneralModel) response);
        if (ServiceUtil.isGeneralCodeValid()) {
            unregisterIHealthCallback();
            popupBack();
        }
        showToast(Constants.getGeneralMsg());
        isSaveApiCalling = false;
    }

    protected void unregisterIHealthCallback() {
        iHealthDevicesManager.getInstance().unRegisterClientCallback(mClientCallbackId);
    }
}
