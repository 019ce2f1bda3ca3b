/*
 * Drives a pulse-oximeter measurement screen for one device, identified by the name and MAC set
 * through newInstance. onViewCreated registers an SDK callback filtered to "PO3", gets the
 * Po3Control for the MAC and posts NEW_STATE, which starts measuring. onDeviceNotify turns each
 * JSON notification into a Message for myHandler, which moves the views through NEW_STATE,
 * START_MEASUREMENT and MEASUREMENT_COMPLETED. finalSpo2 and finalPulse hold the finished result,
 * block further notifications once valid, and are what the save button stores. onDestroy
 * disconnects the device and unregisters the callback.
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

import com.androidquery.AQuery;
import com.github.lzyzsd.circleprogress.ArcProgress;
import com.github.ybq.android.spinkit.SpinKitView;
import com.ihealth.communication.control.Po3Control;
import com.ihealth.communication.manager.iHealthDevicesCallback;
import com.ihealth.communication.manager.iHealthDevicesManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.fragments.ImportData.iHealth.fragments.iHealthDeviceBaseFragment;
import org.lanvalio.chaaps.fragments.ImportData.iHealth.utils.ViewTypeEnum;
import org.lanvalio.chaaps.fragments.ImportData.iHealth.utils.iHealthDevicesUtil;
import org.lanvalio.chaaps.util.DialogUtil;
import org.lanvalio.chaaps.util.JsonUtil;
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.progressDialog.ServiceProgressDialog;

public class iHealthDevicePO3 extends iHealthDeviceBaseFragment {

    private SpinKitView mProgressSk;
    private ArcProgress mProgressSpo2, mProgressPulse;
    private Po3Control mPo3Control;
    /**
     * Both stay NONE until a result message arrives; onDeviceNotify ignores all data while both
     * are valid, so they must be reset to take a new reading.
     */
    private String finalPulse,finalSpo2;

    public static iHealthDevicePO3 newInstance(String deviceName, String deviceMac) {
        iHealthDevicePO3 fragment = new iHealthDevicePO3();
        setArgumentsForDevice(fragment,deviceName, deviceMac);
        return fragment;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_new:
                // Resetting both values lets onDeviceNotify accept data again, and NEW_STATE posts
                // a fresh startMeasuring call.
                finalSpo2 = finalPulse = NONE;
                updateViews(ViewTypeEnum.NEW_STATE);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.ihealth_device_po3_fragment, container, false);
        mAQuery = new AQuery(getActivity(), rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Logger.log("Device Name: " + mDeviceName + "Device Mac: " + mDeviceMac);
        //initiate the views
        for (int res_id : RES_IDS) {
            mAQuery.id(res_id).clicked(this::onViewClicked);
        }
        mProgressSk = (SpinKitView) mAQuery.id(R.id.progress_sk).getView();
        mProgressSpo2 = (ArcProgress) mAQuery.id(R.id.po3_spo2).getView();
        mProgressPulse = (ArcProgress) mAQuery.id(R.id.progress_po3_pulse).getView();

        // SpO2 arc gets 20% of the height and 35% of the width; the pulse arc below gets 16% and
        // 30%.
        setHeightWidthProgress(mProgressSpo2, 20, 35);
        setHeightWidthProgress(mProgressPulse, 16, 30);
        //initiate iHealth SDK
        mClientCallbackId = iHealthDevicesManager.getInstance().registerClientCallback(miHealthDevicesCallback);
        // Limits this callback to PO3 devices, so other device types connected through the same
        // manager do not reach onDeviceNotify.
        iHealthDevicesManager.getInstance().addCallbackFilterForDeviceType(mClientCallbackId, "PO3");

        // Creates an instance of product control. It can send command to devices and get status from
        // devices.The device type is oxygen.
        initPO3Control();


        // This is deferred to a later pass of the UI loop, after the views and the control are set
        // up. NEW_STATE itself posts the startMeasuring call.
        mUiHandler.post(() -> {
                updateViews(ViewTypeEnum.NEW_STATE);
                setDefaultValuesForViews();
        });

    }

    private void setHeightWidthProgress(ArcProgress progress, int percentToDefineHeight, int percentToDefineWidth) {

        // Relies on mViewScaler, taken from the base fragment, to turn percentages of the screen
        // into pixels; requestLayout then applies the new size.
        progress.getLayoutParams().height = mViewScaler.getPixelsFromPercentageOfHeight(percentToDefineHeight);
        progress.getLayoutParams().width = mViewScaler.getPixelsFromPercentageOfWidth(percentToDefineWidth);
        progress.requestLayout();
    }

    private void startMeasuring() {
        Logger.log(TAG + "startMeasuring");
        // Needs mPo3Control to be set by initPO3Control first; NEW_STATE posts this call, so it
        // runs only after onViewCreated has finished.
        mPo3Control.startMeasure();
    }

    private void initPO3Control() {
        mPo3Control = iHealthDevicesManager.getInstance().getPo3Control(mDeviceMac);
    }

    private void setDefaultValuesForViews() {
        mProgressSpo2.setProgress(0);
        mProgressPulse.setProgress(0);
    }

    /**
     * Initialised when the fragment is constructed, so the ids are ready when onViewCreated
     * attaches onViewClicked to each of them.
     */
    private int[] RES_IDS = new int[]{R.id.btnDisconnect, R.id.ihealth_btn_save};

    public void onViewClicked(View view) {
        int viewId = view.getId();
        switch (viewId) {
            case R.id.btnDisconnect:
                // With no control there is nothing to disconnect, so the screen closes at once;
                // otherwise closing waits for the status 2 callback in
                // onDeviceConnectionStateChange.
                if (null == mPo3Control) {
                    popupBack();
                } else {
                    mPo3Control.disconnect();
                }
                addLogInfo("disconnect()");
                break;
            case R.id.ihealth_btn_save:
                saveTrackersData();
                break;
            default:
                break;
        }
    }

    private void saveTrackersData() {
        JSONArray trackerList = new JSONArray();
        // Builds one entry for pulse and one for SpO2 from the stored result strings, then the
        // base class saves them and closes the screen.
        iHealthDevicesUtil.addTrackerItem(trackerList, finalPulse, "bmp", "Heart Rate");
        iHealthDevicesUtil.addTrackerItem(trackerList, finalSpo2, "%", "Blood Oxygen");
        saveTrackerDataAndPopupBack(trackerList);
    }

    private void updateViews(ViewTypeEnum viewType) {
        switch (viewType) {
            case NEW_STATE:
                mProgressSpo2.setProgress(0);
                mProgressPulse.setProgress(0);
                enableDisconnectBtn(true);
                // The menu stays hidden until MEASUREMENT_COMPLETED turns it back on, so a new
                // reading cannot be asked for midway.
                updateMenuVisibility(false);
                showView(new int[]{R.id.ll_start_btn_po3});
                goneView(new int[]{R.id.ihealth_btn_save, R.id.ll_main_view_po3});
                // Posted rather than called so the view changes above take effect before the
                // device is told to start.
                mUiHandler.post(() -> startMeasuring());
                break;
            case START_MEASUREMENT:
                // Runs for every live sample, but each call only sets the same visibility again,
                // so repeats do no harm.
                showViews(mProgressSk);
                // The disconnect button is disabled while readings stream in and enabled again on
                // completion or a new state.
                enableDisconnectBtn(false);
                goneView(new int[]{R.id.ll_start_btn_po3, R.id.ihealth_btn_save});
                showView(new int[]{R.id.ll_main_view_po3, R.id.tv_po3_end});
                break;
            case MEASUREMENT_COMPLETED:
                // INVISIBLE hides the spinner but keeps its layout space, unlike the gone views
                // around it.
                mProgressSk.setVisibility(View.INVISIBLE);
                enableDisconnectBtn(true);
                goneView(new int[]{R.id.tv_po3_end});
                showView(new int[]{R.id.ihealth_btn_save});
                updateMenuVisibility(true);
                break;
            default:
                break;
        }
    }

    private void enableDisconnectBtn(boolean enabled){
        mDisconnectBtn.setEnabled(enabled);

        int drawableRes = enabled ? R.drawable.bg_button_rounded : R.drawable.bg_button_rounded_disabled;
        mDisconnectBtn.setBackgroundResource(drawableRes);
    }

    private void updateValuesInProgress(Po3Data po3Data) {
        // A null sample is skipped and leaves the arcs at their last values.
        if (null != po3Data) {
            mProgressSpo2.setProgress(po3Data.spo2);
            mProgressPulse.setProgress(po3Data.pulse);
        }
    }

    private void updateValuesInMeasurementViews(Po3Data po3Data) {
        //make sure that it always has a default value in case that something is wrong in try catch
        finalSpo2 = finalPulse = NONE;
        if (null != po3Data) {
            try {

                // Concatenating the int with NONE yields the String form stored for saving, for
                // example spo2 97 gives 97 followed by NONE.
                finalSpo2 = po3Data.spo2 + NONE;
                finalPulse = po3Data.pulse + NONE;
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    @Override
    public void onDestroy() {
        // The device is released and the SDK callback dropped before the base class tears down, so
        // no notifications target this fragment afterwards.
        disconnectDevice();
        unregisterIHealthCallback();
        super.onDestroy();
    }

    private void disconnectDevice() {
        // Guards against a control that was never obtained.
        if (null != mPo3Control) mPo3Control.disconnect();
    }

    @Override
    public void onCustomBackPress() {
        super.onCustomBackPress();
    }

    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle("Measure Blood Oxygen", false);
    }

    private iHealthDevicesCallback miHealthDevicesCallback = new iHealthDevicesCallback() {

        @Override
        public void onDeviceConnectionStateChange(String mac, String deviceType, int status, int errorID) {

            Logger.log(TAG + "mac: " + mac);
            Logger.log(TAG + "deviceType: " + deviceType);
            Logger.log(TAG + "status: " + status);
            // Any connection change closes the progress dialog, whatever the status.
            ServiceProgressDialog.dismissProgressBar();
            // 2 = device disconnected
            if (status == 2) {
                addLogInfo(getString(R.string.connect_main_tip_disconnect));
                showToast(getString(R.string.connect_main_tip_disconnect));
                popupBack();
            }

        }

        @Override
        public void onUserStatus(String username, int userStatus) {

            Logger.log(TAG + "username: " + username);
            Logger.log(TAG + "userState: " + userStatus);

        }

        @Override
        public void onDeviceNotify(String mac, String deviceType, String action, String message) {

            // Every notification is logged before the valid-result check, so ignored data still
            // shows in the log.
            Logger.log(TAG + "mac: " + mac);
            Logger.log(TAG + "deviceType: " + deviceType);
            Logger.log(TAG + "action: " + action);
            Logger.log(TAG + "message: " + message);
            //Ignore further data, if there is already valid data
            if(TextUtils.isValidValues(new String[]{finalSpo2, finalPulse}))
                return;

            JSONObject mJSONObject;
            try {
                mJSONObject = new JSONObject(message);
                Message msg;
                int messageWhat;
                // The action string is first mapped to a local code, and the code then picks the
                // handler message: BETTREY_RESULT, ERROR_MESSAGE, PO3_LIVE_DATA_MESSAGE or
                // PO3_RESULT_MESSAGE. Unknown actions are sent as what = 1, which myHandler has no
                // case for.
                switch (action) {
                    case "liveData_po":
                        messageWhat = 3;
                        break;
                    case "resultData_po":
                        messageWhat = 4;
                        break;
                    case "error_po":
                        messageWhat = 1;
                        break;
                    case "battery_po":
                        messageWhat = 0;
                        break;
                    default:
                        messageWhat = -1;
                        break;
                }

                switch (messageWhat) {
                    case 0:
                        int battery;
                        // getInt throws if the key is missing; the catch below then drops the
                        // notification and sends no message.
                        battery = mJSONObject.getInt("battery");
                        addLogInfo(TAG + " battery:" + battery);
                        msg = new Message();
                        msg.what = BETTREY_RESULT;
                        // The raw JSON string goes to the handler, whose BETTREY_RESULT case does
                        // nothing with it.
                        msg.obj = message;
                        myHandler.sendMessage(msg);
                        break;

                    case 1:
                        // Falls back to NONE when the error JSON has no description, so the dialog
                        // still gets a string.
                        String description = JsonUtil.getString(mJSONObject, "description", NONE);
                        Log.d(TAG, " ACTION_ERROR_PO:" + description);
                        msg = new Message();
                        msg.what = ERROR_MESSAGE;
                        msg.obj = description;
                        myHandler.sendMessage(msg);
                        break;

                    case 3:
                        int bloodoxygen;
                        int heartrate;
                        bloodoxygen = mJSONObject.getInt("bloodoxygen");
                        heartrate = mJSONObject.getInt("heartrate");
                        msg = new Message();
                        msg.what = PO3_LIVE_DATA_MESSAGE;
                        // Example: message {"bloodoxygen":97,"heartrate":72} with action
                        // liveData_po maps to code 3 and sends Po3Data(97, 72), so the arcs show
                        // 97 and 72.
                        msg.obj = new Po3Data(bloodoxygen, heartrate);
                        myHandler.sendMessage(msg);
                        break;

                    case 4:
                        bloodoxygen = mJSONObject.getInt("bloodoxygen");
                        heartrate = mJSONObject.getInt("heartrate");
                        msg = new Message();
                        msg.what = PO3_RESULT_MESSAGE;
                        msg.obj = new Po3Data(bloodoxygen, heartrate);
                        myHandler.sendMessage(msg);
                        break;

                    default:
                        msg = new Message();
                        msg.what = 1;
                        msg.obj = message;
                        myHandler.sendMessage(msg);
                        break;
                }

            } catch (Exception e) {
                // Covers JSON parse errors and missing keys; the notification is lost and the
                // screen stays in its current state.
                Logger.logException(e);
            }

        }
    };

    /**
     * Runs on the thread whose looper it was built on, so the view updates below happen on the UI
     * thread while SDK callbacks only post Messages here.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case HANDLER_MESSAGE:
                    addLogInfo((String) msg.obj);
                    break;
                case ERROR_MESSAGE:
                    // Going back to NEW_STATE clears the arcs and starts a new measurement while
                    // the error dialog is shown.
                    updateViews(ViewTypeEnum.NEW_STATE);
                    DialogUtil.showInformationDialog(getAct(), "Error", (String) msg.obj, i -> {});
                    break;
                case PO3_LIVE_DATA_MESSAGE:
                    // The first live sample switches the screen from the start view to the
                    // measurement view.
                    updateViews(ViewTypeEnum.START_MEASUREMENT);
                    Po3Data po3Data = (Po3Data) msg.obj;
                    Logger.log("PO3_LIVE_DATA_MESSAGE " + po3Data);
                    updateValuesInProgress(po3Data);
                    break;
                case PO3_RESULT_MESSAGE:
                    Po3Data po3ResultData = (Po3Data) msg.obj;
                    Logger.log("PO3_RESULT_MESSAGE " + po3ResultData.toString());
                    // The arcs show the final numbers, then the strings are stored and the save
                    // button appears; after this, onDeviceNotify ignores more data.
                    updateValuesInProgress(po3ResultData);
                    updateValuesInMeasurementViews(po3ResultData);
                    updateViews(ViewTypeEnum.MEASUREMENT_COMPLETED);

                    break;
                case BETTREY_RESULT:
                    break;
            }
            // Passed on to the base Handler after the local cases have run.
            super.handleMessage(msg);
        }
    };

    /**
     * Carries one reading from the SDK callback to myHandler as Message.obj, spo2 as the oxygen
     * percentage and pulse as the heart rate.
     */
    public class Po3Data {
        int spo2;
        int pulse;

        public Po3Data(int spo2, int pulse) {
            this.spo2 = spo2;
            this.pulse = pulse;
        }

        @Override
        public String toString() {
            return "spo2: " + spo2 + ", pulse: " + pulse;
        }
    }

}
