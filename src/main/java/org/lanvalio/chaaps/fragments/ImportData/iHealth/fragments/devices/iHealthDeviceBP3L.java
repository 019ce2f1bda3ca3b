/*
 * The fragment registers a client callback with the iHealth manager, filtered to BP3L events, and
 * starts a measurement once the view is set up. The callback parses each device notification and
 * forwards it as a Message to a Handler on the main looper. That Handler moves the arc, stores the
 * final values and switches the view state through updateViews. NEW_STATE clears the result and
 * starts measuring, START_MEASUREMENT blocks leaving, and MEASUREMENT_COMPLETED shows the result
 * and the save button. A device disconnect or the disconnect button ends the screen, and onDestroy
 * disconnects and unregisters the callback.
 */
package org.lanvalio.chaaps.fragments.ImportData.iHealth.fragments.devices;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.github.lzyzsd.circleprogress.ArcProgress;
import com.ihealth.communication.control.Bp3lControl;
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

/**
 * Blood-pressure screen for a BP3L monitor. It shows the cuff pressure while measuring and the
 * systolic, diastolic and pulse result, which it saves as tracker entries.
 */
public class iHealthDeviceBP3L extends iHealthDeviceBaseFragment {

    /**
     * Every id listed here is routed to onViewClicked, so a new id also needs a case there.
     */
    private int[] RES_IDS = new int[]{R.id.btnDisconnect, R.id.ihealth_btn_save};

    /**
     * Null until onViewCreated and set back to null when the device reports a disconnect, so every
     * use checks it first.
     */
    private Bp3lControl mBp3lControl;
    private ArcProgress mProgressPressure;
    private TextView mTvResult;
    /**
     * Set from the result. While it holds a value, further device notifications are dropped.
     */
    private String finalSys, finalDia, finalPulse;

    /**
     * The device name and MAC go into the fragment arguments; the MAC later selects the control in
     * onViewCreated.
     */
    public static iHealthDeviceBP3L newInstance(String deviceName, String deviceMac) {
        iHealthDeviceBP3L fragment = new iHealthDeviceBP3L();
        setArgumentsForDevice(fragment, deviceName, deviceMac);
        return fragment;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The menu is shown only after a result. Choosing new clears the stored values, so
        // notifications are handled again, and then restarts measuring.
        if (item.getItemId() == R.id.action_new) {
            finalSys = finalDia = finalPulse = NONE;
            updateViews(ViewTypeEnum.NEW_STATE);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.ihealth_device_bp3l_fragment, container, false);
        // The view lookups in onViewCreated go through this AQuery, which is bound to the root
        // view.
        mAQuery = new AQuery(getActivity(), rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Logger.log("Device Name: " + mDeviceName + "Device Mac: " + mDeviceMac);
        for (int res_id : RES_IDS) {
            mAQuery.id(res_id).clicked(this::onViewClicked);
        }
        mProgressPressure = (ArcProgress) mAQuery.id(R.id.bp3l_pressure).getView();
        mTvResult = mAQuery.id(R.id.tv_bp3l_result).getTextView();

        // The returned id is kept in mClientCallbackId, and the filter on the next line uses it.
        mClientCallbackId = iHealthDevicesManager.getInstance().registerClientCallback(miHealthDevicesCallback);
        // Only BP3L events reach miHealthDevicesCallback on this client id.
        iHealthDevicesManager.getInstance().addCallbackFilterForDeviceType(mClientCallbackId, "BP3L");

        mBp3lControl = iHealthDevicesManager.getInstance().getBp3lControl(mDeviceMac);

        // Posted so the measurement starts after the view is set up.
        mUiHandler.post(() -> updateViews(ViewTypeEnum.NEW_STATE));
    }

    private void startMeasuring() {
        Logger.log(TAG + "startMeasuring");
        // With no control, the start request is dropped without notice.
        if (mBp3lControl != null) {
            mBp3lControl.startMeasure();
        }
    }

    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btnDisconnect:
                // With a control the screen is left when the disconnect callback arrives.
                if (mBp3lControl == null) {
                    popupBack();
                } else {
                    mBp3lControl.disconnect();
                }
                // The log entry is written in both branches.
                addLogInfo("disconnect()");
                break;
            case R.id.ihealth_btn_save:
                saveTrackersData();
                break;
        }
    }

    private void saveTrackersData() {
        JSONArray trackerList = new JSONArray();
        // The values come from the last result as strings. Before any result they hold the reset
        // value.
        iHealthDevicesUtil.addTrackerItem(trackerList, finalSys, "mmHg", "Systolic");
        iHealthDevicesUtil.addTrackerItem(trackerList, finalDia, "mmHg", "Diastolic");
        // Units and titles are fixed here, and the pulse is saved under the title Heart Rate.
        iHealthDevicesUtil.addTrackerItem(trackerList, finalPulse, "bmp", "Heart Rate");
        saveTrackerDataAndPopupBack(trackerList);
    }

    private void updateViews(ViewTypeEnum viewType) {
        switch (viewType) {
            case NEW_STATE:
                // Clearing the values here is also what lets onDeviceNotify handle notifications
                // again.
                finalSys = finalDia = finalPulse = NONE;
                mProgressPressure.setProgress(0);
                mTvResult.setText("");
                enableDisconnectBtn(true);
                updateMenuVisibility(false);
                goneView(R.id.ihealth_btn_save);
                // Posted rather than called, so the view resets above run before the device is
                // asked to measure.
                mUiHandler.post(this::startMeasuring);
                break;
            // Leaving is blocked while the cuff is inflated.
            case START_MEASUREMENT:
                // This runs again on every pressure or pulse-wave sample.
                enableDisconnectBtn(false);
                goneView(R.id.ihealth_btn_save);
                break;
            case MEASUREMENT_COMPLETED:
                // Built from the three stored values: systolic/diastolic with mmHg on the first
                // line and the pulse on the second.
                mTvResult.setText(finalSys + "/" + finalDia + " mmHg\nPulse " + finalPulse + " bpm");
                enableDisconnectBtn(true);
                showView(R.id.ihealth_btn_save);
                updateMenuVisibility(true);
                break;
            default:
                break;
        }
    }

    /**
     * The background is swapped as well, so the disabled state can be seen.
     */
    private void enableDisconnectBtn(boolean enabled) {
        mDisconnectBtn.setEnabled(enabled);
        mDisconnectBtn.setBackgroundResource(enabled ? R.drawable.bg_button_rounded : R.drawable.bg_button_rounded_disabled);
    }

    @Override
    public void onDestroy() {
        // A control that is still open is disconnected first; the callback is then unregistered so
        // no event reaches a destroyed fragment.
        if (mBp3lControl != null) mBp3lControl.disconnect();
        unregisterIHealthCallback();
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle("Measure Blood Pressure", false);
    }

    private void sendMessageToHandler(int what, Object obj) {
        // Each notification gets a new Message, with the code in what and the payload in obj;
        // handleMessage casts obj according to the code.
        Message msg = new Message();
        msg.what = what;
        msg.obj = obj;
        myHandler.sendMessage(msg);
    }

    private final iHealthDevicesCallback miHealthDevicesCallback = new iHealthDevicesCallback() {

        @Override
        public void onDeviceConnectionStateChange(String mac, String deviceType, int status, int errorID) {
            Logger.log(TAG + "mac: " + mac + " status: " + status);
            // Any connection state change dismisses the progress dialog, if one is showing.
            ServiceProgressDialog.dismissProgressBar();
            // 2 = device disconnected
            if (status == 2) {
                // Cleared so that onDestroy and the disconnect button don't call disconnect on a
                // device that is gone.
                mBp3lControl = null;
                addLogInfo(getString(R.string.connect_main_tip_disconnect));
                showToast(getString(R.string.connect_main_tip_disconnect));
                popupBack();
            }
        }

        @Override
        public void onDeviceNotify(String mac, String deviceType, String action, String message) {
            Logger.log(TAG + "action: " + action + " message: " + message);
            // Once systolic and diastolic are held, every action, errors included, is ignored
            // until NEW_STATE clears them.
            if (TextUtils.isValidValues(finalSys, finalDia))
                return;
            try {
                JSONObject messageJson = new JSONObject(message);
                switch (action) {
                    case "battery_bp":
                        sendMessageToHandler(BETTREY_RESULT, messageJson.getInt("battery"));
                        break;
                    case "online_pressure_bp":
                        sendMessageToHandler(PRESSURE_MESSAGE, messageJson.getInt("pressure"));
                        break;
                    case "online_pulsewave_bp":
                        // Pulse-wave samples also read the pressure key and drive the same arc.
                        sendMessageToHandler(HEART_RATE_MESSAGE, messageJson.getInt("pressure"));
                        break;
                    case "online_result_bp":
                        // Each int is joined with NONE to make a String. The order is systolic,
                        // diastolic, heart rate, which is the order handleMessage reads.
                        sendMessageToHandler(MEASUREMENT_COMPLETED_MESSAGE, new String[]{
                                messageJson.getInt("sys") + NONE, messageJson.getInt("dia") + NONE, messageJson.getInt("heartRate") + NONE});
                        break;
                    case "error_bp":
                        // Falls back to "Measurement failed" when the message has no description.
                        sendMessageToHandler(ERROR_MESSAGE, JsonUtil.getString(messageJson, "description", "Measurement failed"));
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                // A message that isn't JSON or lacks a key ends here, and that notification is
                // logged and dropped.
                Logger.logException(e);
            }
        }
    };

    /**
     * Device callbacks may come on another thread; view changes run here on the main looper.
     */
    private final Handler myHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PRESSURE_MESSAGE:
                case HEART_RATE_MESSAGE:
                    updateViews(ViewTypeEnum.START_MEASUREMENT);
                    // The payload is the Integer boxed from getInt, and the arc shows the raw
                    // value.
                    mProgressPressure.setProgress((Integer) msg.obj);
                    break;
                case MEASUREMENT_COMPLETED_MESSAGE:
                    String[] result = (String[]) msg.obj;
                    finalSys = result[0];
                    finalDia = result[1];
                    finalPulse = result[2];
                    updateViews(ViewTypeEnum.MEASUREMENT_COMPLETED);
                    break;
                case ERROR_MESSAGE:
                    // No result came, so leaving is allowed again. Closing the dialog goes to
                    // NEW_STATE, which starts a new measurement.
                    enableDisconnectBtn(true);
                    DialogUtil.showInformationDialog(getAct(), "Error", (String) msg.obj,
                            i -> updateViews(ViewTypeEnum.NEW_STATE));
                    break;
                case BETTREY_RESULT:
                    // The battery level goes only to the log.
                    addLogInfo(TAG + " battery:" + msg.obj);
                    break;
            }
        }
    };
}
