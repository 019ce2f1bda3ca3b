/*
 * Runs one glucose reading on a connected BG5 meter and saves it. onViewCreated registers a
 * device-manager callback that only receives BG5 events, fetches the control for the stored MAC,
 * and posts a NEW_STATE update that starts measuring. The callback parses each notification's JSON
 * and posts a message id to myHandler, which maps each handled id to a ViewTypeEnum step in
 * updateViews that shows or hides the strip, blood and result panels. finalValue is the shared
 * state: once a result fills it, notifications are ignored until NEW_STATE clears it, and save
 * writes it as a mg/dL tracker item. onDestroy disconnects the meter and unregisters the callback.
 */
package org.lanvalio.chaaps.fragments.ImportData.iHealth.fragments.devices;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.github.lzyzsd.circleprogress.ArcProgress;
import com.github.ybq.android.spinkit.SpinKitView;
import com.ihealth.communication.control.Bg5Control;
import com.ihealth.communication.manager.iHealthDevicesCallback;
import com.ihealth.communication.manager.iHealthDevicesManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.fragments.ImportData.iHealth.fragments.iHealthDeviceBaseFragment;
import org.lanvalio.chaaps.fragments.ImportData.iHealth.utils.ViewTypeEnum;
import org.lanvalio.chaaps.fragments.ImportData.iHealth.utils.iHealthDevicesUtil;
import org.lanvalio.chaaps.util.DateTimeUtil;
import org.lanvalio.chaaps.util.DialogUtil;
import org.lanvalio.chaaps.util.JsonUtil;
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.progressDialog.ServiceProgressDialog;

public class iHealthDeviceBG5 extends iHealthDeviceBaseFragment {

    // Handler message ids
    private static final int MESSAGE_LOG_INFO = 101;
    /**
     * These ids are only compared against msg.what in myHandler; the default branch of
     * onDeviceNotify posts what = 1, which matches none of them.
     */
    private static final int MESSAGE_BG5_ERROR_OCCUR = 105;
    private static final int MESSAGE_DEVICE_BATTERY = 110;
    private static final int MESSAGE_BG5_START_MEASURE = 111;
    private static final int MESSAGE_BG5_ON_STRIP_INSERTED = 112;
    private static final int MESSAGE_BG5_ON_BLOOD_INSERTED = 113;
    private static final int MESSAGE_BG5_RESULT_MESSAGE = 114;
    private static final int MESSAGE_BG5_NEW_STATE = 115;

    /**
     * Buttons wired to onViewClicked in onViewCreated.
     */
    private int RES_IDS[] = {
            R.id.btnDisconnect,
            R.id.ihealth_btn_save,
    };

    /**
     * Set by initBG5Control and reset to null on disconnect; updateViews(NEW_STATE) checks it to
     * choose between showing the reconnect hint and starting a measurement.
     */
    private Bg5Control mBg5Control;
    /**
     * Text of the latest reading, or NONE when there is none. Wherever TextUtils.isValidValues
     * accepts it, the fragment treats a result as held: notifications are dropped and the screen
     * is not reset.
     */
    private String finalValue;
    private SpinKitView mProgressSk;
    private ArcProgress mProgressResult;

    /**
     * Set by the first measure error so repeats are dropped while the error dialog is open. The
     * dialog's close callback clears it.
     */
    private boolean isErrorProduced;

    private iHealthDevicesCallback miHealthDevicesCallback = new iHealthDevicesCallback() {

        // Any progress dialog is dismissed first, including "Reconnecting Device..." from
        // onViewClicked. On disconnect the control is nulled, so the following NEW_STATE shows
        // tv_reconnect instead of measuring. On reconnect the control is fetched again before the
        // same reset, so measuring restarts unless a result is held.
        @Override
        public void onDeviceConnectionStateChange(String mac, String deviceType, int status, int errorID) {
            Logger.log(TAG + "mac: " + mac);
            Logger.log(TAG + "deviceType: " + deviceType);
            Logger.log(TAG + "status: " + status);
            ServiceProgressDialog.dismissProgressBar();

            // 2: disconnected, 1: connected, 3: connection failed
            if (status == 2) {
                addLogInfo(getString(R.string.connect_main_tip_disconnect));
                mBg5Control = null;
                addLogInfo(getString(R.string.connect_main_tip_disconnect));

                setConnectionButtonTitle(true);
                enableDisconnectBtn(true);
                showDisconnectDevice("Device Disconnected");
                setUpViewsForDeviceReconnection();
            } else if (status == 1) {
                Logger.log("iHealthDevicesManager.DEVICE_STATE_CONNECTED");
                showToast("Device connected again");
                enableDisconnectBtn(true);
                setConnectionButtonTitle(false);
                initBG5Control();
                setUpViewsForDeviceReconnection();
            } else if (status == 3) {
                Logger.log("iHealthDevicesManager.DEVICE_STATE_CONNECTIONFAIL");
                showDisconnectDevice("Reconnecting Failed");
            }
        }

        // Information dialog with the base class's fixed reconnect text and a no-op close action.
        private void showDisconnectDevice(String title) {
            DialogUtil.showInformationDialog(getAct(),
                    title, BG5_DEVICE_RECONNECT_MESSAGE, i -> {
                    });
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

            // While a result is held, every notification is ignored, battery and errors included,
            // until NEW_STATE or the New menu item clears finalValue.
            if (TextUtils.isValidValues(finalValue))
                return;

            try {
                JSONObject messageJson = new JSONObject(message);
                // Each case only logs and posts a message. The view work runs in myHandler, on the
                // looper of the thread that created the fragment.
                switch ((action)) {
                    case "action_start_measure":
                        if (JsonUtil.getBoolean(messageJson, "start_measure", false)) {
                            sendMessageToHandler(MESSAGE_BG5_START_MEASURE, NONE);
                        }
                        break;
                    case "action_battery_bg":
                        // getInt throws if "battery" is missing; the catch below then drops the
                        // notification.
                        int batteryValue = messageJson.getInt("battery");
                        addLogInfo(TAG + " battery:" + batteryValue);

                        Message batteryMsg = new Message();
                        batteryMsg.what = MESSAGE_DEVICE_BATTERY;
                        batteryMsg.obj = message;
                        myHandler.sendMessage(batteryMsg);
                        break;
                    case "action_measure_error":
                        // Only the first error of a burst reaches the dialog.
                        if (isErrorProduced)
                            return;

                        isErrorProduced = true;

                        String errorMessage = JsonUtil.getString(messageJson, "description", NONE);
                        addLogInfo(" ERROR_DESCRIPTION_BG:" + errorMessage);
                        sendMessageToHandler(MESSAGE_BG5_ERROR_OCCUR, errorMessage);
                        break;
                    case "action_value_bg":
                        // getString throws when "result" is absent, so no result message is posted
                        // in that case.
                        String result = messageJson.getString("result");
                        sendMessageToHandler(MESSAGE_BG5_RESULT_MESSAGE, result + NONE);
                        break;
                    case "action_measure_strip_in":
                        sendMessageToHandler(MESSAGE_BG5_ON_STRIP_INSERTED, NONE);
                        break;
                    case "action_measure_get_blood":
                        sendMessageToHandler(MESSAGE_BG5_ON_BLOOD_INSERTED, NONE);
                        break;
                    case "action_measure_strip_out":
                        sendMessageToHandler(MESSAGE_BG5_NEW_STATE, NONE);
                        break;

                    // Unknown actions are forwarded with their raw JSON as what = 1, which the
                    // handler ignores.
                    default:
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = message;
                        myHandler.sendMessage(msg);
                        break;
                }

            } catch (Exception e) {
                // Malformed JSON or a missing required key is logged here, and that notification
                // has no effect on the screen.
                Logger.logException(e);
            }
        }
    };
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // Every sender puts a String, or null, in obj, so this cast holds for all ids posted
            // here.
            String text = (String) msg.obj;
            Logger.log("handleMessage:" + text);
            switch (msg.what) {
                case MESSAGE_LOG_INFO:
                    addLogInfo((String) msg.obj);
                    break;

                case MESSAGE_BG5_START_MEASURE:
                    updateViews(ViewTypeEnum.START_MEASUREMENT);
                    Logger.log("BG5_START_MEASURE");
                    break;

                case MESSAGE_BG5_ON_STRIP_INSERTED:
                    Logger.log("BG5_ON_STRIP_INSERTED");
                    updateViews(ViewTypeEnum.ON_STRIP_INSERTED);
                    break;

                case MESSAGE_BG5_ON_BLOOD_INSERTED:
                    Logger.log("BG5_ON_BLOOD_INSERTED");
                    updateViews(ViewTypeEnum.ON_BLOOD_INSERTED);
                    break;

                case MESSAGE_BG5_RESULT_MESSAGE:
                    Logger.log("BG5_RESULT_MESSAGE");
                    // The value is stored in finalValue and the arc before the result panel is
                    // shown, so save reads the new reading.
                    updateValuesInMeasurementViews(text);
                    updateViews(ViewTypeEnum.MEASUREMENT_COMPLETED);
                    break;

                case MESSAGE_BG5_NEW_STATE:
                    // Pulling the strip out after a reading keeps the result on screen until it is
                    // saved or discarded.
                    if (TextUtils.isValidValues(finalValue))
                        break;
                    updateViews(ViewTypeEnum.NEW_STATE);
                    break;

                case MESSAGE_BG5_ERROR_OCCUR:
                    ServiceProgressDialog.dismissProgressBar();
                    // Closing the dialog clears the error flag and returns to NEW_STATE. That
                    // clears finalValue and, if a control exists, starts a new measurement.
                    DialogUtil.showInformationDialog(getAct(),
                            "Error", text, i -> {
                                isErrorProduced = false;
                                updateViews(ViewTypeEnum.NEW_STATE);
                            });
                    break;

                default:
                    break;
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Creates the fragment and stores the device name and MAC as arguments through the base class.
     */
    public static iHealthDeviceBG5 newInstance(String deviceName, String deviceMac) {
        iHealthDeviceBG5 fragment = new iHealthDeviceBG5();
        setArgumentsForDevice(fragment, deviceName, deviceMac);
        return fragment;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // "New" discards the held reading; NEW_STATE then restarts measuring.
        if (item.getItemId() == R.id.action_new) {
            finalValue = NONE;
            updateViews(ViewTypeEnum.NEW_STATE);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ihealth_device_bg5_fragment, container, false);
        // mAQuery is scoped to this inflated view, so later id lookups resolve inside this layout.
        mAQuery = new AQuery(getActivity(), view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Logger.log("Device Name: " + mDeviceName + "Device Mac: " + mDeviceMac);

        for (int id : RES_IDS) {
            // Both buttons share onViewClicked, which switches on the view id.
            mAQuery.id(id).clicked(this::onViewClicked);
        }

        mProgressSk = (SpinKitView) mAQuery.id(R.id.progress_sk).getView();
        mProgressResult = (ArcProgress) mAQuery.id(R.id.bg5_result).getView();

        // Register callback for iHealthDevicesManager
        mClientCallbackId = iHealthDevicesManager.getInstance().registerClientCallback(miHealthDevicesCallback);
        // Set callback with filter of device type
        iHealthDevicesManager.getInstance().addCallbackFilterForDeviceType(mClientCallbackId, "BG5");

        // The control must be set before the posted NEW_STATE below runs, or the reconnect hint
        // would be shown instead of measuring.
        initBG5Control();

        // Posted so it runs after view creation finishes. NEW_STATE then starts measuring with
        // the control that initBG5Control has set.
        mUiHandler.post(() -> {
            updateViews(ViewTypeEnum.NEW_STATE);
            setDefaultValuesForViews();
        });
    }

    /**
     * Sends bottle info, unit and device time, in that order, before startMeasure, then holdLink.
     * The arguments are fixed constants plus a date from DateTimeUtil.getCustomDateFromDays(300).
     * It dereferences mBg5Control directly and is only called from the non-null branch of
     * NEW_STATE.
     */
    private void startMeasuring() {
        Logger.log(TAG + "startMeasuring");
        mBg5Control.setBottleMessageWithInfo(2, 1, NONE, 25, DateTimeUtil.getCustomDateFromDays(300));
        mBg5Control.setUnit(2);
        mBg5Control.setTime();
        mBg5Control.startMeasure(1);
        mBg5Control.holdLink();
    }

    private void initBG5Control() {
        // Callers treat a null result as meaning no meter is connected.
        mBg5Control = iHealthDevicesManager.getInstance().getBg5Control(mDeviceMac);
    }

    private void setDefaultValuesForViews() {
        mProgressResult.setProgress(0);
    }

    private void setUpViewsForDeviceReconnection() {
        // A reading that was taken before a disconnect or reconnect is kept, so it can still be
        // saved.
        if (!TextUtils.isValidValues(finalValue))
            updateViews(ViewTypeEnum.NEW_STATE);
    }

    private void sendMessageToHandler(int msgId, String msgObj) {
        // Builds a fresh Message per call and posts it to myHandler.
        Message msg = new Message();
        msg.what = msgId;
        msg.obj = msgObj;
        myHandler.sendMessage(msg);
    }

    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btnDisconnect:
                // The button's current label chooses the action. While it reads as disconnect, the
                // fragment leaves the screen; otherwise it asks the manager to reconnect. The
                // reconnect progress dialog is dismissed by the next connection-state callback.
                String disconnectText = mDisconnectBtn.getText().toString();
                if (TextUtils.areTwoStringEqual(disconnectText, getString(R.string.function_item_button_disconnect))) {
                    addLogInfo("mBg5Control == " + (mBg5Control == null ? "null" : "valid"));
                    popupBack();
                    addLogInfo("disconnect()");
                } else {
                    iHealthDevicesManager.getInstance().connectDevice(NONE, mDeviceMac, mDeviceName);
                    ServiceProgressDialog.showProgressBar(getAct(), "Reconnecting Device...");
                }
                addLogInfo("disconnect()");
                break;
            case R.id.ihealth_btn_save:
                saveTrackersData();
                break;
        }
    }

    private void saveTrackersData() {
        // Saves a single item: finalValue with unit mg/dL and label Glucose.
        JSONArray jsonArray = new JSONArray();
        iHealthDevicesUtil.addTrackerItem(jsonArray, finalValue, "mg/dL", "Glucose");
        saveTrackerDataAndPopupBack(jsonArray);
    }

    /**
     * Drives the screen through NEW_STATE, START_MEASUREMENT, ON_STRIP_INSERTED, ON_BLOOD_INSERTED
     * and MEASUREMENT_COMPLETED, in the order the device reports them.
     */
    private void updateViews(ViewTypeEnum viewType) {
        switch (viewType) {
            case NEW_STATE:
                // Clearing the value here also reopens onDeviceNotify to new events.
                finalValue = NONE;
                enableDisconnectBtn(true);
                updateMenuVisibility(false);
                goneView(new int[]{
                        R.id.ll_start_insert_strip_hs4,
                        R.id.ll_collect_blood_sample,
                        R.id.ll_bg5_result,
                        R.id.tv_reconnect,
                });

                // startMeasuring is posted rather than called, so it runs after the current UI
                // work finishes.
                if (mBg5Control == null)
                    showView(new int[]{R.id.tv_reconnect});
                else
                    mUiHandler.post(() -> startMeasuring());
                break;
            case START_MEASUREMENT:
                // The disconnect button stays disabled for the whole measurement and is re-enabled
                // at completion or at the next NEW_STATE.
                enableDisconnectBtn(false);
                showView(new int[]{R.id.ll_start_insert_strip_hs4});
                goneView(new int[]{R.id.ll_collect_blood_sample, R.id.ll_bg5_result});
                break;
            case ON_STRIP_INSERTED:
                showView(new int[]{R.id.ll_collect_blood_sample});
                goneView(new int[]{R.id.ll_start_insert_strip_hs4, R.id.ll_bg5_result});
                break;
            case ON_BLOOD_INSERTED:
                // The panels are left unchanged; only a blocking dialog is shown. It is dismissed
                // at completion or when an error arrives.
                ServiceProgressDialog.showProgressBar(getAct(), "Calculating... \nDo not remove strip yet");
                break;
            case MEASUREMENT_COMPLETED:
                ServiceProgressDialog.dismissProgressBar();
                goneView(new int[]{R.id.ll_start_insert_strip_hs4, R.id.ll_collect_blood_sample});
                enableDisconnectBtn(true);
                showView(new int[]{R.id.ll_bg5_result});
                // The menu is shown only while a reading is held; NEW_STATE hides it again.
                updateMenuVisibility(true);
                break;
            default:
                break;
        }
    }

    private void enableDisconnectBtn(boolean enable) {
        mDisconnectBtn.setEnabled(enable);
        // The button's background follows its enabled state, so the disabled look matches.
        int drawable = enable ? R.drawable.bg_button_rounded : R.drawable.bg_button_rounded_disabled;
        mDisconnectBtn.setBackgroundResource(drawable);
    }

    private void updateValuesInMeasurementViews(String value) {
        // The text is kept for saving, and the arc gets its integer form.
        finalValue = TextUtils.getValidText(value);
        mProgressResult.setProgress(TextUtils.getIntegerValue(value));
    }

    @Override
    public void onDestroy() {
        // The meter is disconnected before the callback is unregistered.
        disconnectDevice();
        unregisterIHealthCallback();
        super.onDestroy();
    }

    private void disconnectDevice() {
        // If no control is held, there is nothing to disconnect.
        if (mBg5Control != null)
            mBg5Control.disconnect();
    }

    @Override
    public void onCustomBackPress() {
        super.onCustomBackPress();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The title is reset on every start, so it is set again after returning from another
        // screen.
        setActionBarTitle("Measure Glucose", false);
    }
}
