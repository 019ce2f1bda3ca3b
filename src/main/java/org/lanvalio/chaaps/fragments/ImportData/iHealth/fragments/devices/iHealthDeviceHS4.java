/*
 * Runs a fragment that drives an iHealth HS4 scale. It registers an SDK callback, gets an
 * Hs4Control for the given MAC, and starts an online weight measurement each time the screen
 * enters its new state. Notifications that reach onDeviceNotify become Messages sent to myHandler,
 * which updates the views. updateViews moves between three screen states: waiting for the user,
 * measuring (after the first live reading of at least 5), and completed with a save button.
 * finalWeight is shared state: the result message sets it, which blocks later notifications and
 * supplies the value the save button stores, and the New menu item clears it.
 */
package org.lanvalio.chaaps.fragments.ImportData.iHealth.fragments.devices;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.github.ybq.android.spinkit.SpinKitView;
import com.ihealth.communication.control.Hs4Control;
import com.ihealth.communication.manager.iHealthDevicesCallback;
import com.ihealth.communication.manager.iHealthDevicesManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.fragments.ImportData.iHealth.fragments.iHealthDeviceBaseFragment;
import org.lanvalio.chaaps.fragments.ImportData.iHealth.utils.ViewTypeEnum;
import org.lanvalio.chaaps.fragments.ImportData.iHealth.utils.iHealthDevicesUtil;
import org.lanvalio.chaaps.util.AppData;
import org.lanvalio.chaaps.util.DialogUtil;
import org.lanvalio.chaaps.util.JsonUtil;
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.Util;
import org.lanvalio.chaaps.util.progressDialog.ServiceProgressDialog;

public class iHealthDeviceHS4 extends iHealthDeviceBaseFragment {
    //region ------------------------------------- Constants ------------------------------------
    private static final String DEFAULT_WEIGHT = "00:0 kg";
    //endregion

    //region ------------------------------------- Variables ------------------------------------

    private String finalWeight;

    /**
     * isCalculating is true from the first live reading of 5 or more until a result, an error or a
     * disconnect. isErrorProduced keeps repeated error notifications to one dialog until NEW_STATE
     * clears it.
     */
    private boolean isCalculating, isErrorProduced;

    /**
     * This is null after a disconnect. updateViews, startMeasuring, disconnectDevice and the
     * disconnect click all check it.
     */
    private Hs4Control mHs4Control;

    private TextView mTvLiveWeight, mTvResult;
    private SpinKitView mProgress;


    //endregion

    //region ----------------------------------- Constructor ------------------------------------
    public static iHealthDeviceHS4 newInstance(String deviceName, String deviceMac) {
        iHealthDeviceHS4 fragment = new iHealthDeviceHS4();
        // Stores the name and MAC as fragment arguments, which onViewCreated reads back as
        // mDeviceName and mDeviceMac.
        setArgumentsForDevice(fragment, deviceName, deviceMac);
        return fragment;
    }
    //endregion

    //region ----------------------- Option Menu Callbacks --------------------------------------
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.action_new) {
            return super.onOptionsItemSelected(item);
        }
        // Clearing finalWeight lets onDeviceNotify accept data again. NEW_STATE then restarts the
        // measurement if a control is present.
        finalWeight = NONE;
        updateViews(ViewTypeEnum.NEW_STATE);
        return true;
    }

    //endregion

    //region ----------------------------- Base Fragment Callbacks ------------------------------
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mLayout = inflater.inflate(R.layout.ihealth_device_hs4_fragment, container, false);
        mAQuery = new AQuery(getActivity(), mLayout);
        return mLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger.log("Device Name: " + mDeviceName + "Device Mac: " + mDeviceMac);
        mTvLiveWeight = getTV(R.id.tv_weight_live);
        mTvResult = getTV(R.id.tv_weight_result);
        // Both buttons in RES_IDS send their clicks to onViewClicked.
        for (int resId : RES_IDS) {
            mAQuery.id(resId).clicked(this::onViewClicked);
        }
        mProgress = (SpinKitView) mAQuery.id(R.id.progress_hs4).getView();

        //register hs4 call back

        mClientCallbackId = iHealthDevicesManager.getInstance().registerClientCallback(miHealthDevicesCallback);
        // Restricts the registered callback to HS4 events. The returned id is kept so it can be
        // unregistered in onDestroy.
        iHealthDevicesManager.getInstance().addCallbackFilterForDeviceType(mClientCallbackId, "HS4");
        //init control
        initHS4Control();
        // NEW_STATE runs first and posts startMeasuring, then both weight labels are reset to
        // DEFAULT_WEIGHT.
        mUiHandler.post(() -> {
            updateViews(ViewTypeEnum.NEW_STATE);
            setDefaultValuesForViews();
        });
    }

    //call back

    private iHealthDevicesCallback miHealthDevicesCallback = new iHealthDevicesCallback() {
        @Override
        public void onDeviceConnectionStateChange(String mac, String deviceType, int status, int errorID) {
            Logger.log(TAG + "mac: " + mac);
            Logger.log(TAG + "deviceType: " + deviceType);
            Logger.log(TAG + "status: " + status);
            // Dismisses the "Reconnecting Device..." progress shown by the disconnect button,
            // whatever the outcome.
            ServiceProgressDialog.dismissDialog();
            if (status == 2) {
                // disconnected
                mHs4Control = null;
                addLogInfo(getString(R.string.connect_main_tip_disconnect));
                isCalculating = false;
                setConnectionButtonTitle(true);
                enableDisconnectBtn(true);
                showDisconnectDevice("Device Disconnected");
                setUpViewsForDeviceReconnection();
            } else if (status == 1) {
                Logger.log("iHealthDevicesManager.DEVICE_STATE_CONNECTED");
                showToast("Device connected again");
                enableDisconnectBtn(true);
                setConnectionButtonTitle(false);
                // The control is recreated before the views are reset, so NEW_STATE can call
                // startMeasuring again on the new connection.
                initHS4Control();
                setUpViewsForDeviceReconnection();

            } else if (status == 3) {
                Logger.log("iHealthDevicesManager.DEVICE_STATE_CONNECTIONFAIL");
                showDisconnectDevice("Reconnecting Failed");
            }
        }

        @Override
        public void onUserStatus(String username, int userStatus) {
            Logger.log(TAG + "username: " + username);
            Logger.log(TAG + "userState: " + userStatus);
        }

        @Override
        public void onDeviceNotify(String mac, String deviceType, String action, String message) {
            Logger.log(TAG + "mac: " + mac);
            Logger.log(TAG + "deviceType: " + deviceType);
            Logger.log(TAG + "action: " + action);
            Logger.log(TAG + "message: " + message);
            // Once a final weight is stored, every notification is ignored until the New menu item
            // or a new fragment clears it. This keeps the shown result from being overwritten.
            if (TextUtils.isValidValues(finalWeight)) {
                return;
            }

            try {
                // If the message is not valid JSON, this throws into the outer catch, and nothing
                // is posted for any action.
                JSONObject keepResultObject = new JSONObject(message);
                switch (action) {
                    case "live_data_hs": {
                        Logger.log("ACTION_LIVEDATA_HS");
                        float weight = (float) JsonUtil.getDoubleDirect(keepResultObject, "value");
                        // The START_MEASUREMENT switch happens only once per measurement. For
                        // example, readings of 3.2 change only the live label, while 62.4 sets the
                        // flag and switches the screen. Later readings see the flag and just
                        // update the label.
                        if (!isCalculating && weight >= 5) {
                            isCalculating = true;
                            myHandler.post(() -> updateViews(ViewTypeEnum.START_MEASUREMENT));
                        }
                        Logger.log(TAG + " weight:" + weight);
                        Message msg = new Message();
                        msg.what = HS4_LIVE_WEIGHT_MESSAGE;
                        // The float is concatenated with NONE to form the String that
                        // handleMessage casts msg.obj to, and handleMessage then appends " kg".
                        msg.obj = weight + NONE;
                        myHandler.sendMessage(msg);
                        break;
                    }
                    case "online_result_hs": {
                        float weight;
                        isCalculating = false;
                        // The online result is the final weight. It is shown and stored through
                        // HS4_RESULT_WEIGHT_MESSAGE.
                        weight = (float) JsonUtil.getDoubleDirect(keepResultObject, "value");
                        Message msg = new Message();
                        msg.what = HS4_RESULT_WEIGHT_MESSAGE;
                        msg.obj = weight + NONE;
                        myHandler.sendMessage(msg);
                        break;
                    }
                    case "error_hs": {
                        isCalculating = false;
                        // Further error notifications after the first return here, so only one
                        // dialog appears. The flag stays set until NEW_STATE resets it.
                        if (isErrorProduced) {
                            return;
                        }
                        isErrorProduced = true;
                        String error_description = JsonUtil.getString(keepResultObject, "error_description", NONE);
                        Log.d(TAG, "ACTION_ERROR_HS:" + error_description);
                        Message msg = new Message();
                        msg.what = ERROR_MESSAGE;
                        msg.obj = error_description;
                        myHandler.sendMessage(msg);
                        break;
                    }
                    case "battery_hs": {
                        try {
                            // getInt throws when "battery" is missing. The inner catch skips the
                            // log line and does not abort the whole notification.
                            int battery = keepResultObject.getInt("battery");
                            Message msg = new Message();
                            msg.what = HANDLER_MESSAGE;
                            msg.obj = "battery:" + battery;
                            myHandler.sendMessage(msg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    default: {
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = message;
                        myHandler.sendMessage(msg);
                        break;
                    }
                }

            } catch (Exception e) {
                Logger.logException(e);
            }
        }

    };

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment. SDK
     * notifications reach the views only through this handler, using HS4_LIVE_WEIGHT_MESSAGE,
     * HS4_RESULT_WEIGHT_MESSAGE for the final weight, ERROR_MESSAGE, and HANDLER_MESSAGE for log
     * text.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every sender puts a String in obj, so this cast holds for the messages built in
            // onDeviceNotify.
            String text = (String) msg.obj;
            switch (msg.what) {
                case HS4_LIVE_WEIGHT_MESSAGE: {
                    // live weight
                    Logger.log("HS4_LIVE_WEIGHT_MESSAGE" + " " + text);
                    mTvLiveWeight.setText(text + " kg");
                    break;
                }
                case HS4_RESULT_WEIGHT_MESSAGE: {
                    // measurement completed
                    Logger.log("MEASUREMENT_COMPLETED_MESSAGE" + " " + text);
                    // Storing the weight before switching to MEASUREMENT_COMPLETED is what makes
                    // onDeviceNotify ignore later data and gives the save button a value.
                    updateValuesInMeasurementViews(text);
                    updateViews(ViewTypeEnum.MEASUREMENT_COMPLETED);
                    break;
                }
                case ERROR_MESSAGE: {
                    // error reported by the scale
                    updateViews(ViewTypeEnum.NEW_STATE);
                    DialogUtil.showInformationDialog(getAct(), "Error", text, dialog -> {
                    });
                    break;
                }

                case HANDLER_MESSAGE: {
                    // log info
                    String message = (String) msg.obj;
                    addLogInfo(message);
                    break;
                }
            }
            super.handleMessage(msg);
        }
    };
    //endregion

    //region ---------------------------------- Private Methods ---------------------------------

    private void startMeasuring() {
        Logger.log(TAG + "startMeasuring");
        if (mHs4Control == null) {
            return;
        }
        // Does nothing without a control. Otherwise it starts an online measurement, passing the
        // app pid converted to an integer.
        mHs4Control.measureOnline(1, Util.getIntegerValue(AppData.getPid()));
    }

    private void initHS4Control() {
        mHs4Control = iHealthDevicesManager.getInstance().getHs4Control(mDeviceMac);
    }

    private void setDefaultValuesForViews() {
        mTvResult.setText(DEFAULT_WEIGHT);
        mTvLiveWeight.setText(DEFAULT_WEIGHT);
    }

    private void setUpViewsForDeviceReconnection() {
        // A completed but unsaved result stays on screen across a reconnect. Only screens without
        // a final weight go back to the waiting state.
        if (!TextUtils.isValidValues(finalWeight)) {
           updateViews(ViewTypeEnum.NEW_STATE);
        }
    }

    private void showDisconnectDevice(String message) {
        DialogUtil.showInformationDialog(getAct(), message, DEVICE_RECONNECT_MESSAGE, dialog -> {
        });
    }

    //endregion

    //region ---------------------------------- Click Callbacks ---------------------------------

    private int[] RES_IDS = {R.id.btnDisconnect, R.id.ihealth_btn_save};

    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btnDisconnect:
                // The button's current text decides its role. With the disconnect label it leaves
                // the screen. With any other label it asks the manager to reconnect and shows a
                // progress dialog, which the connection-state callback dismisses.
                if (TextUtils.areTwoStringEqual(mDisconnectBtn.getText().toString(), getString(R.string.function_item_button_disconnect))) {
                    addLogInfo("mHs4Control == " + (mHs4Control == null ? "null" : "valid"));
                    popupBack();
                    addLogInfo("disconnect()");
                } else {
                    // The reconnect result arrives later through onDeviceConnectionStateChange, as
                    // status 1 or 3.
                    iHealthDevicesManager.getInstance().connectDevice(NONE, mDeviceMac, mDeviceName);
                    ServiceProgressDialog.showProgressBar(getAct(), "Reconnecting Device...");
                }
                break;

            case R.id.ihealth_btn_save:
                saveTrackersData();
                break;
        }
    }

    private void saveTrackersData() {
        JSONArray jArray = new JSONArray();
        // The save button is shown only in MEASUREMENT_COMPLETED, after HS4_RESULT_WEIGHT_MESSAGE
        // has stored finalWeight.
        iHealthDevicesUtil.addTrackerItem(jArray, finalWeight, "kg", "Weight");
        saveTrackerDataAndPopupBack(jArray);
    }

    //endregion

    //region ------------------------------- Views Related Methods -------------------------------
    private void updateViews(ViewTypeEnum vte) {
        // NEW_STATE shows the start area, hides the results and the save button, and either starts
        // measuring or shows the reconnect message. START_MEASUREMENT disables the disconnect
        // button while the scale is weighing. MEASUREMENT_COMPLETED shows the result, the save
        // button and the menu.
        switch (vte) {
            case NEW_STATE:
                enableDisconnectBtn(true);
                updateMenuVisibility(false);
                showView(R.id.ll_start_btn_hs4, R.id.btn_start_measurement);
                // Invisible rather than gone, so the measurement area keeps its space in the
                // layout.
                mAQuery.id(R.id.ll_measurements_hs4).invisible();
                goneView(R.id.ihealth_btn_save, R.id.ll_main_view_hs4);
                mAQuery.id(R.id.tv_stand_on_scale).text(getString(R.string.hs4_stand_on_machine));
                isErrorProduced = false;
                if (mHs4Control == null) {
                    goneView(R.id.btn_start_measurement);
                    mAQuery.id(R.id.tv_stand_on_scale).text(DEVICE_RECONNECT_MESSAGE);
                } else {
                    // Posted, so measureOnline is called after the current view updates finish.
                    mUiHandler.post(this::startMeasuring);
                }
                break;

            case START_MEASUREMENT:
                enableDisconnectBtn(false);
                goneView(R.id.ll_start_btn_hs4);
                mAQuery.id(R.id.ll_measurements_hs4).invisible();
                showView(R.id.ll_main_view_hs4, R.id.ll_weight_calculating);
                break;

            case MEASUREMENT_COMPLETED:
                enableDisconnectBtn(true);
                goneView(R.id.ll_weight_calculating);
                showView(R.id.ihealth_btn_save, R.id.ll_measurements_hs4);
                updateMenuVisibility(true);
                break;
        }
    }

    private void enableDisconnectBtn(boolean enable) {
        mDisconnectBtn.setEnabled(enable);
        // The background is swapped along with the enabled flag, so the disabled state is visible.
        int drawableRes = enable ? R.drawable.bg_button_rounded : R.drawable.bg_button_rounded_disabled;
        mDisconnectBtn.setBackgroundResource(drawableRes);
    }

    private void updateValuesInMeasurementViews(String weight) {
        try {
            // The assignment comes before setText, so finalWeight is stored even if updating the
            // label throws.
            finalWeight = weight;
            mTvResult.setText(weight + " kg");
        } catch (Exception e) {
            Logger.logException(e);
        }
    }
    //endregion

    //region ------------------------------- Life Cycle Callbacks -------------------------------

    @Override
    public void onDestroy() {
        // The device is disconnected before the callback is unregistered. Any events raised by the
        // disconnect are then dropped along with the callback.
        disconnectDevice();
        unregisterIHealthCallback();
        super.onDestroy();
    }

    private void disconnectDevice() {
        if (mHs4Control != null) {
            mHs4Control.disconnect();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle("Measure Weight", false);
    }
    //endregion
}
