/*
 * Drives the screen that finds nearby iHealth health devices, lists the patient's saved devices
 * beside them, and opens the page for the device the user connects to. On view creation it loads
 * the saved devices and, 400 ms later, runs a chain of checks: Bluetooth permissions, Bluetooth
 * on, location permissions, then GPS. Only after those checks does it start an 8-second filtered
 * BLE scan, after which it hands over to the iHealth SDK discovery. Results from both sources pass
 * through one MAC-based de-duplication set: a saved device only gets its online status updated,
 * while any other device joins the scanned list. Tapping a device can link it to the patient; the
 * SDK connection callbacks are then relayed through a Handler, and a successful connection
 * replaces this fragment with the page for that device type.
 */
package org.lanvalio.chaaps.fragments.ImportData.iHealth.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelUuid;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.ihealth.communication.manager.DiscoveryTypeEnum;
import com.ihealth.communication.manager.iHealthDevicesCallback;
import com.ihealth.communication.manager.iHealthDevicesManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.fragments.ImportData.iHealth.fragments.devices.iHealthDeviceBG5;
import org.lanvalio.chaaps.fragments.ImportData.iHealth.fragments.devices.iHealthDeviceBP3L;
import org.lanvalio.chaaps.fragments.ImportData.iHealth.fragments.devices.iHealthDeviceHS4;
import org.lanvalio.chaaps.fragments.ImportData.iHealth.fragments.devices.iHealthDevicePO3;
import org.lanvalio.chaaps.fragments.ImportData.iHealth.interfaces.iHealthNewDeviceCheckListener;
import org.lanvalio.chaaps.fragments.ImportData.iHealth.models.DeviceCharacteristicModel;
import org.lanvalio.chaaps.fragments.ImportData.iHealth.models.PatientSavedDevicesModel;
import org.lanvalio.chaaps.fragments.ImportData.iHealth.models.SavedDevicesViewHolder;
import org.lanvalio.chaaps.fragments.ImportData.iHealth.models.ScannedDevicesViewHolder;
import org.lanvalio.chaaps.fragments.ImportData.iHealth.models.iHealthDeviceSearchDataModel;
import org.lanvalio.chaaps.fragments.ImportData.iHealth.models.iHealthPatSavedDevicesData;
import org.lanvalio.chaaps.fragments.ImportData.iHealth.models.iHealthSelectDeviceModel;
import org.lanvalio.chaaps.fragments.ImportData.iHealth.utils.iHealthDevicesUtil;
import org.lanvalio.chaaps.fragments.providerSearch.GpsStatusDetector;
import org.lanvalio.chaaps.listeners.LoadApiListener;
import org.lanvalio.chaaps.util.AppData;
import org.lanvalio.chaaps.util.Constants;
import org.lanvalio.chaaps.util.DialogUtil;
import org.lanvalio.chaaps.util.ListUtil;
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.PermissionUtil;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.Util;
import org.lanvalio.chaaps.util.listUtil.ListItemUtil;
import org.lanvalio.chaaps.util.progressDialog.ServiceProgressDialog;
import org.lanvalio.chaaps.util.recyclerViewUtil.FloatBtnEnum;
import org.lanvalio.chaaps.util.recyclerViewUtil.RecyclerViewAdapter;
import org.lanvalio.chaaps.util.recyclerViewUtil.RecyclerViewUtil;

public class iHealthDeviceScanFragment extends BaseFragment implements GpsStatusDetector.GpsStatusDetectorCallBack {

    /**
     * Prefix for this fragment's Logger and Log output, so its messages can be filtered.
     */
    private static final String TAG ="iHealthDeviceScanFragment::: ";

    public static final String SAVE_THIS_DEVICE = "Do you want to save this device?";
    /**
     * The scan menu item's title doubles as its state: it reads START_SCAN while idle and
     * STOP_SCAN while scanning, and onOptionsItemSelected compares against these exact strings.
     */
    public static final String START_SCAN = "Scan Now";
    public static final String STOP_SCAN = "Stop Scan";
    public static final String NO_DEVICES_TEXT = "";
    /* Stops scanning after 8 seconds. */
    private static final long SCAN_PERIOD = 8000;
    /**
     * Id returned when the SDK callback is registered in onViewCreated; onDestroyView passes it
     * back to unregister that same callback.
     */
    private int callbackId;
    RecyclerView mRvAvailableDevices;
    RecyclerView mRvSavedDevices;
    /**
     * Set only in onCreateOptionsMenu, so it stays null until the menu is inflated; every use of
     * it goes through isValidScanMenu.
     */
    private MenuItem menuScanDevice;
    private RecyclerViewAdapter<DeviceCharacteristicModel> mScanDevicesAdapter;
    private RecyclerViewAdapter<iHealthPatSavedDevicesData> mSavedDevicesAdapter;
    private DeviceCharacteristicModel mSelectedDevice;
    /**
     * True while a tap is leading to a connection. While it is set, the Bluetooth STATE_ON
     * broadcast does not restart the location and scan chain. scanningDevices clears it.
     */
    private boolean isForDeviceConnect;
    /**
     * Cached BLE scanner, filled by initBluetooth. It stays null when there is no adapter or the
     * scanner could not be obtained, and every scan start or stop checks for that.
     */
    private BluetoothLeScanner mBTAdapter;
    /**
     * MACs already reported during the current scan session. It is replaced with an empty set each
     * time scanLeDevice runs, so de-duplication lasts for one session only.
     */
    private HashSet<DeviceCharacteristicModel> filterDevices;

    public static iHealthDeviceScanFragment newInstance() {
        return new iHealthDeviceScanFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Empties the shared search model so this screen never shows devices left over from an
        // earlier instance.
        iHealthDeviceSearchDataModel.getInstance().onClear();
        // The detector reports back through this fragment's onGpsSettingStatus and
        // onGpsAlertCanceledByUser.
        gpsStatusDetector = new GpsStatusDetector(getAct(), this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears any items added by the host activity so that only the scan menu is shown.
        menu.clear();
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_ihealth_scan, menu);
        menuScanDevice = menu.findItem(R.id.action_scan_device);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.action_scan_device:
                // The title is read as a String. If it says "Scan Now" a scan starts; any other
                // title, including a missing menu, is treated as a stop request.
                if (TextUtils.areTwoStringEqual(getScanMenuText(), START_SCAN)) {
                    updateScanText(true);
                    loadDevicesAndScan(false);
                } else {
                    updateScanText(false);
                    // Cancels the pending hand-over to SDK discovery so a stopped scan does not
                    // resume on its own after the 8-second period.
                    mUiHandler.removeCallbacks(mScanPeriodRunnable);
                    iHealthDevicesUtil.getInstance().removeLinkedPatCallbacks(filterDevices);
                    if (isBluetoothEnable() && mBTAdapter != null) {
                        // Without the BLUETOOTH_SCAN grant the method returns false here, before
                        // stopping the LE scan or the SDK discovery.
                        if (ActivityCompat.checkSelfPermission(getContext(),
                                Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED)
                            return false;
                        stopLeScan();
                    }
                    if (isValidDeviceManager())
                        iHealthDevicesManager.getInstance().stopDiscovery();
                }
                handled = true;
                break;
        }
        return handled ? true : super.onOptionsItemSelected(item);
    }

    private String getScanMenuText() {
        // Prefixing NONE turns the CharSequence title into a String for the comparison; when the
        // menu is missing, only NONE is returned, which never equals START_SCAN.
        return isValidScanMenu() ? NONE + menuScanDevice.getTitle() : NONE;
    }

    private boolean isValidScanMenu() {
        return menuScanDevice != null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View mView = inflater.inflate(R.layout.ihealth_scan_device_fragment, container, false);
        mAQuery = new AQuery(getActivity(), mView);
        return mView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRvAvailableDevices = RecyclerViewUtil.getRecyclerViewWithFloatingButton(mAQuery, R.id.rv_available_devices, FloatBtnEnum.HIDE_BTN);
        mRvSavedDevices = RecyclerViewUtil.getRecyclerViewWithFloatingButton(mAQuery, R.id.rv_saved_devices, FloatBtnEnum.HIDE_BTN);
        // A 2-pixel bottom padding on the saved list only.
        mRvSavedDevices.setPadding(0, 0, 0, 2);
        mAQuery.id(R.id.header_saved_devices).text("Saved Devices");
        mAQuery.id(R.id.header_available_devices).text("Available Devices");
        // Tries to cache the BLE scanner early. scanLeDevice calls this again, so a scanner that
        // was unavailable now can still be picked up later.
        initBluetooth();
        // Registration must happen before any scan, because every SDK result and connection state
        // change reaches this screen through this callback.
        if (isValidDeviceManager())
            callbackId = iHealthDevicesManager.getInstance().registerClientCallback(miHealthDevicesCallback);
        setDevicesRecyclerAdapter();
        // Listens for Bluetooth state changes so the scan can continue once the user's accept in
        // bluetoothBridge actually turns the radio on.
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        getAct().registerReceiver(mBluetoothReceiver, filter);
        // Forces a server reload only when the shared saved-device model holds no valid data;
        // otherwise the cached list is reused.
        loadDevicesAndScan(!PatientSavedDevicesModel.getInstance().isValidData());
    }

    private void loadDevicesAndScan(boolean isForceLoad) {
        loadSavedDevices(isForceLoad, isSuccess -> {
            // The scan waits 400 ms after the saved devices load, whether or not the load
            // succeeded, so the saved list is already in place when scan results are sorted
            // between the two lists.
            mUiHandler.postDelayed(this::startDeviceScan, 400);
        });
    }

    private void loadSavedDevices(boolean isForceLoad, LoadApiListener listener) {
        iHealthDevicesUtil.getInstance().loadPatientDevices(getAct(), isForceLoad, isSuccess -> {
            // The load is asynchronous; if the activity is gone by the time it returns, the views
            // are not touched and the listener is never called.
            if (isNotValidAct())
                return;
            setSavedDevicesAdapter();
            if (listener != null)
                listener.onLoadData(isSuccess);
        });
    }

    private void setDevicesRecyclerAdapter() {
        // The adapter is rebuilt from the shared list on every call rather than updated. When
        // there are no devices it stays null, which empties the list and hides the section.
        mScanDevicesAdapter = null;
        if (iHealthDeviceSearchDataModel.getInstance().isValidDevices()) {
            mScanDevicesAdapter = new RecyclerViewAdapter<DeviceCharacteristicModel>(iHealthDeviceSearchDataModel.getInstance().getDevices()) {
                @Override
                public RecyclerView.ViewHolder setViewHolder(ViewGroup parent) {
                    View v = ListItemUtil.getInflatedLayout(getActivity(), R.layout.list_item_scan_ihealth_device, parent);
                    return new ScannedDevicesViewHolder(v);
                }

                @SuppressLint("SetTextI18n")
                @Override
                public void onBindData(RecyclerView.ViewHolder viewHolder, DeviceCharacteristicModel model) {
                    ScannedDevicesViewHolder holder = (ScannedDevicesViewHolder) viewHolder;
                    holder.tvMac.setText(model.getDeviceDisplayNameMac());
                    holder.imgDevice.setImageResource(iHealthDevicesUtil.getImageForDeviceType(model.getDeviceName()));
                    holder.btnConnect.setOnClickListener(v -> {
                        onDeviceItemClick(model);
                    });
                }
            };
        }
        mRvAvailableDevices.setAdapter(mScanDevicesAdapter);
        // set visible and hide header text
        if (mScanDevicesAdapter == null)
            goneView(R.id.ll_scanned_devices);
        else
            showView(R.id.ll_scanned_devices);
        // Posted, so the layout settings apply after the adapter change has been handled on the UI
        // thread.
        mUiHandler.post(() -> RecyclerViewUtil.setRecyclerSettingNoDivider(getAct(), mRvAvailableDevices));
    }

    /**
     * Follows the same rebuild-or-hide pattern as the scanned list, using PatientSavedDevicesModel
     * as the data source.
     */
    private void setSavedDevicesAdapter() {
        mSavedDevicesAdapter = null;
        if (PatientSavedDevicesModel.getInstance().isValidData()) {
            mSavedDevicesAdapter = new RecyclerViewAdapter<iHealthPatSavedDevicesData>(PatientSavedDevicesModel.getInstance().getData()) {
                @Override
                public RecyclerView.ViewHolder setViewHolder(ViewGroup parent) {
                    View v = ListItemUtil.getInflatedLayout(getActivity(), R.layout.list_item_saved_ihealth_device, parent);
                    return new SavedDevicesViewHolder(v);
                }

                @SuppressLint("SetTextI18n")
                @Override
                public void onBindData(RecyclerView.ViewHolder viewHolder, iHealthPatSavedDevicesData model) {
                    SavedDevicesViewHolder holder = (SavedDevicesViewHolder) viewHolder;
                    holder.tvMac.setText(model.getDeviceDisplayNameMac());
                    holder.imgDevice.setImageResource(iHealthDevicesUtil.getImageForDeviceType(model.getDeviceName()));
                    // status is set by onDeviceFound when a scan sees this saved device's MAC, so
                    // the icon reads online only for devices found nearby.
                    holder.imgStatus.setImageResource(model.status ? R.drawable.online_small_icon : R.drawable.user_offline);
                    holder.itemView.setOnClickListener(v -> {
                        // An offline saved device cannot be connected, so the tap stops with a
                        // toast.
                        if (!model.status) {
                            showToast("Cannot find device nearby");
                            return;
                        }
                        // Saved devices skip the save prompt and go straight to connecting, using
                        // a model rebuilt from the stored name and MAC.
                        onLinkDeviceResult(DeviceCharacteristicModel.getObj(model.getDeviceName(), model.getDeviceMac()));
                    });
                    // A long press offers a single "Delete Device" option; accepting it removes
                    // the link with the patient.
                    holder.itemView.setOnLongClickListener(v -> {
                        // remove device linking
                        final String[] options = {"Delete Device"};
                        DialogUtil.showOptionDialog(getAct(), NONE, options, i -> {
                            if (DialogUtil.isAccept(i))
                                unlinkPatient(model);
                        });
                        return true;
                    });
                }
            };
        }
        mRvSavedDevices.setAdapter(mSavedDevicesAdapter);
        // set visible and hide header text
        if (mSavedDevicesAdapter == null)
            goneView(R.id.ll_saved_devices);
        else
            showView(R.id.ll_saved_devices);
        mUiHandler.post(() -> RecyclerViewUtil.setRecyclerSettingNoDivider(getAct(), mRvSavedDevices));
    }

    private void unlinkPatient(iHealthPatSavedDevicesData model) {
        // Unlinks the device by passing NONE as the patient id. On success, saved devices are
        // reloaded without forcing and a new scan runs; the general message is shown whether or
        // not the call succeeded.
        iHealthDevicesUtil.getInstance().updateDevicePatientLink(getAct(), model.getDeviceMac(), model.getDeviceName(),
                NONE, true, isSuccess -> {
                    if (isNotValidAct())
                        return;
                    if (isSuccess) {
                        loadDevicesAndScan(false);
                    }
                    showLongToast(Constants.getGeneralMsg());
                });
    }

    @Override
    public void onGpsSettingStatus(boolean isGpsOn) {
        Logger.log("onGpsSettingStatus::: " + isGpsOn);
        // Re-enables the pin-code lock that scanningDevices disabled, so the lock returns whether
        // or not GPS is on.
        iHealthDevicesUtil.getInstance().enablePinCodeLock(getActivity(), true);
        // Discovery starts only when location is on; otherwise the chain ends here with the menu
        // still in whatever state it had.
        if (isGpsOn)
            startDiscoveryAfterPermissions();
    }

    @Override
    public void onGpsAlertCanceledByUser() {
        Logger.log("onGpsAlertCanceledByUser");
        showToast("Please turn on the Location Service to search devices.");
        iHealthDevicesUtil.getInstance().enablePinCodeLock(getActivity(), true);
        // Puts the menu back to "Scan Now", because no scan will run.
        updateScanText(false);
    }

    /**
     * Created in onCreate and used by the location checks; if it is null, those checks do nothing.
     */
    private GpsStatusDetector gpsStatusDetector;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes the result of the location settings request to the detector, which then calls one
        // of the two GpsStatusDetectorCallBack methods above.
        if (gpsStatusDetector != null)
            gpsStatusDetector.checkOnActivityResult(requestCode, resultCode);
    }

    /* Starts device discovery after checking the Bluetooth permissions. */
    public void startDeviceScan() {
        // Check Bluetooth Permission Required
        if (!PermissionUtil.isBluetoothPermissionRequired(getAct()))
            scanningDevices();
        else // Show Bluetooth Permissions
            PermissionUtil.showBluetoothPermissions(getAct(), new PermissionUtil.BluetoothPermissionListener() {
                // Whether permission was already held or has just been granted, the flow continues
                // into scanningDevices in the same way.
                @Override
                public void onPermissionAllow() {
                    scanningDevices();
                }

                @Override
                public void onPermissionDenied() {
                    // On denial, no scan starts and the menu keeps its current title.
                    PermissionUtil.onPermissionDisabled(getAct(), PermissionUtil.getPermissionDeniedMsg(PermissionUtil.Permissions.BLUETOOTH));
                }
            });
    }

    private void scanningDevices() {
        // Marks this as a scan flow, so a later Bluetooth STATE_ON broadcast continues into the
        // location checks.
        isForDeviceConnect = false;
        // check Bluetooth And Permission
        bluetoothBridge(isBluetoothOn -> {
            if (isBluetoothOn) {
                // The pin-code lock is turned off before the permission and location prompts and
                // turned back on by the GPS and denial callbacks.
                iHealthDevicesUtil.getInstance().enablePinCodeLock(getAct(), false);
                checkLocationPermissions();
            }
        });
    }

    /*
     * bluetoothBridge
     * Checks whether Bluetooth is supported in your device and whether its enabled.
     * Bluetooth
     */
    private void bluetoothBridge(BluetoothStateListener bluetoothStateListener) {
        // The listener reports true only when the adapter is already on. After the dialog it
        // always reports false, even when the user accepted, because the broadcast receiver
        // continues the flow once the radio is on. With no adapter at all, the listener is never
        // called.
        final BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null) {
            if (mBluetoothAdapter.isEnabled()) {
                if (bluetoothStateListener != null)
                    bluetoothStateListener.bluetoothStatus(true);
            } else {
                // With no activity to show the dialog on, the flow stops without calling the
                // listener.
                if (isNotValidAct())
                    return;
                DialogUtil.showConformationDialog(getAct(), "Bluetooth Required", "Turn on Bluetooth to Allow to Connect to \"iHealth\" accessories", i -> {
                    if (DialogUtil.isAccept(i)) {
                        try {
                            // Enabling can throw on some platform levels or without the right
                            // permission; the exception is only logged, and the listener is still
                            // told false.
                            mBluetoothAdapter.enable();
                        } catch (Exception ex) {
                            Logger.log(ex.getMessage());
                        }
                        if (bluetoothStateListener != null)
                            bluetoothStateListener.bluetoothStatus(false);
                    } else {
                        // Declining drops any device chosen for connection, so a later connection
                        // does not reuse it.
                        mSelectedDevice = null;
                        showToast("Can't connect to any device because Bluetooth is off.");
                        if (bluetoothStateListener != null)
                            bluetoothStateListener.bluetoothStatus(false);
                    }
                });
            }
        }
    }

    private void showProgressDialog(boolean isShow) {
        // Posted to the UI handler so SDK and Handler callbacks can show or dismiss the shared
        // progress dialog.
        mUiHandler.post(() -> {
            if (isShow)
                ServiceProgressDialog.showDialog(getAct());
            else
                ServiceProgressDialog.dismissDialog();
        });
    }


    /**
     * updateScanText
     *
     * @param isStartScan updateScan menu Text
     */
    private void updateScanText(boolean isStartScan) {
        // true shows "Stop Scan" (a scan is running) and false shows "Scan Now"; nothing happens
        // before the menu exists.
        if (isValidScanMenu())
            menuScanDevice.setTitle(isStartScan ? STOP_SCAN : START_SCAN);
    }

    private void onDiscoveryFinished() {
        Logger.log(TAG +"onDiscoveryFinished");
        updateScanText(false);
        // The empty-view text depends on whether the shared search model holds any devices when
        // the scan ends.
        Util.setListViewEmptyViewText(mAQuery, iHealthDeviceSearchDataModel.getInstance().isValidDevices() ? NONE : NO_DEVICES_TEXT);
    }

    /**
     * Synchronized because BLE scan results and SDK results, which arrive through myHandler, both
     * feed this method and the shared set and lists.
     */
    private synchronized void onDeviceFound(DeviceCharacteristicModel mDevice) {
        if (mDevice == null)
            return;
        /* a new saved device gets its status updated,
        any other new device is added to the scanned list */
        bridgeDeviceType(mDevice, isDeviceNew -> {
            if (isDeviceNew) {
                // A device is treated as saved only when its MAC is in the patient's saved list.
                // That device is marked online and the saved list is rebuilt; every other new
                // device joins the scanned list.
                if (PatientSavedDevicesModel.getInstance().isValidData() && PatientSavedDevicesModel.getInstance().containsDevice(mDevice.getDeviceMac())) {
                    PatientSavedDevicesModel.getInstance().updateDeviceStatus(mDevice);
                    // This branch posts its rebuild to the UI handler, while the scanned-list
                    // branch below rebuilds in the caller's thread.
                    mUiHandler.post(() -> setSavedDevicesAdapter());
                } else {
                    iHealthDeviceSearchDataModel.getInstance().addDevice(mDevice);
                    setDevicesRecyclerAdapter();
                }
            }
        });
    }


    @Override
    public void onDestroyView() {
        // Undoes what onViewCreated set up: the pending scan hand-over, the Bluetooth receiver and
        // the SDK callback, each of which would otherwise outlive the view.
        mUiHandler.removeCallbacks(mScanPeriodRunnable);
        getAct().unregisterReceiver(mBluetoothReceiver);
        iHealthDevicesManager.getInstance().unRegisterClientCallback(callbackId);
        super.onDestroyView();
    }

    /**
     * check Location service permission
     */
    public void checkLocationPermissions() {
        // Asks for coarse and fine location. When both are granted it checks GPS, whose result
        // reaches onGpsSettingStatus; when they are denied it only restores the pin-code lock.
        Logger.log(TAG +"startDiscovery");
        if (isNotValidAct()) {
            Logger.log(TAG +"startDiscovery: isNotValidAct");
            return;
        }
        PermissionListener permissionlistener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                Logger.log(TAG +"TedPermission onPermissionGranted");
                if (gpsStatusDetector != null)
                    gpsStatusDetector.checkGpsStatus();
            }

            @Override
            public void onPermissionDenied(List<String> deniedPermissions) {
                Logger.log(TAG +"TedPermission onPermissionDenied");
                iHealthDevicesUtil.getInstance().enablePinCodeLock(getActivity(), true);
            }
        };
        TedPermission.with(getAct())
                .setPermissionListener(permissionlistener)
                .setGotoSettingButton(true)
                .setGotoSettingButtonText("Go to Setting")
                .setDeniedMessage("If you reject permission, you can not use this service\n\nPlease turn on permissions at [Setting] > [Permission]")
                .setPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION)
                .check();
    }

    private void startDiscoveryAfterPermissions() {
        // Resets the visible state before scanning: "Stop Scan" title, cleared empty-text, and an
        // empty scanned list, which also hides that section until a device is found.
        updateScanText(true);
        Util.setListViewEmptyViewText(mAQuery, NONE);
        iHealthDeviceSearchDataModel.getInstance().clearDevices();
        setDevicesRecyclerAdapter();
        scanLeDevice();
        Logger.log("startDiscovery()");
    }

    /**
     * iHealth Callback
     */
    private iHealthDevicesCallback miHealthDevicesCallback = new iHealthDevicesCallback() {
        // Runs on the SDK's thread, so the data goes into a Message and is processed by myHandler
        // on that Handler's Looper.
        @Override
        public void onScanDevice(String mac, String deviceType, int rssi, Map manufactorData) {
            Logger.log(TAG +"onScanDevice - mac:" + mac + " - deviceType:" + deviceType + " - rssi:" + rssi + " - manufactorData:" + manufactorData);
            Bundle bd = new Bundle();
            bd.putString("mac", mac);
            bd.putString("type", deviceType);
            bd.putInt("rssi", rssi);
            Message msg = new Message();
            msg.setData(bd);
            msg.what = HANDLER_SCAN;
            myHandler.sendMessage(msg);

            if (null != manufactorData) {
                // Logs an extra manufacturer-data entry that only some devices include; a null map
                // is skipped.
                Log.d(TAG, "onScanDevice mac suffix = " + manufactorData.get("scale_wifi_mac_suffix"));
            }
        }

        @Override
        public void onDeviceConnectionStateChange(String mac, String deviceType, int status, int errorID, Map manufactorData) {
            Logger.log(TAG +"mac:" + mac + " deviceType:" + deviceType + " status:" + status + " errorid:" + errorID + " -" + "manufactorData:" + manufactorData);
            Bundle bd = new Bundle();
            bd.putString("mac", mac);
            bd.putString("type", deviceType);
            Message msg = new Message();

            // Maps the SDK status to a Handler code: 1 connected, 2 disconnected, 3 connect
            // failed, 4 reconnecting. Any other value leaves what at 0, which matches no case in
            // myHandler, so the message is ignored.
            if (status == 1) {
                msg.what = HANDLER_CONNECTED;
            } else if (status == 2) {
                msg.what = HANDLER_DISCONNECT;
            } else if (status == 3) {
                msg.what = HANDLER_CONNECT_FAIL;
            } else if (status == 4) {
                msg.what = HANDLER_RECONNECT;
            }
            msg.setData(bd);
            myHandler.sendMessage(msg);
        }

        @Override
        public void onScanError(String error, long reconnectTime) {
            Logger.log(TAG +"onScanError");
            Logger.log(TAG + error);
            Logger.log(TAG + "please wait for " + reconnectTime + " ms");
            // A scan error ends the scan in the UI just as a normal finish does; the suggested
            // wait time is only logged.
            updateScanText(false);
            Util.setListViewEmptyViewText(mAQuery, iHealthDeviceSearchDataModel.getInstance().isValidDevices() ? NONE : NO_DEVICES_TEXT);
        }

        @Override
        public void onScanFinish() {
            super.onScanFinish();
            Logger.log(TAG +"onScanFinish");
            onDiscoveryFinished();
        }
    };


    /**
     * OPEN Device Fragment
     *
     * @param mac        mac address of the connected device
     * @param deviceType type of the connected device
     */
    public void openDeviceFragment(String mac, String deviceType) {
        // Stores mSelectedDevice in the shared selection model first, so the device page can read
        // it. Only the types BG5, HS4, PO3 and BP3L open a page; any other type leaves this screen
        // in place.
        iHealthSelectDeviceModel.getInstance().setSelectDevice(mSelectedDevice);
        switch (deviceType) {
            case "BG5":
                BaseActivity.replaceFragment(getAct(), iHealthDeviceBG5.newInstance(deviceType, mac));
                break;
            case "HS4":
                BaseActivity.replaceFragment(getAct(), iHealthDeviceHS4.newInstance(deviceType, mac));
                break;
            case "PO3":
                BaseActivity.replaceFragment(getAct(), iHealthDevicePO3.newInstance(deviceType, mac));
                break;
            case "BP3L":
                BaseActivity.replaceFragment(getAct(), iHealthDeviceBP3L.newInstance(deviceType, mac));
                break;
        }
    }

    private void onDeviceItemClick(DeviceCharacteristicModel model) {
        // Whatever the user answers, a connection follows: accepting first links the device to the
        // current patient id, and declining connects without saving.
        DialogUtil.showConformationDialog(getAct(), "Save", SAVE_THIS_DEVICE, i -> {
            if (DialogUtil.isAccept(i)) {
                iHealthDevicesUtil.getInstance().updateDevicePatientLink(getAct(), model.getDeviceMac(), model.getDeviceName(),
                        AppData.getPid(), true, isSuccess -> {
                            if (isNotValidAct())
                                return;
                            if (isSuccess) {
                                showLongToast(Constants.getGeneralMsg());
                            }
                            // Runs even when linking fails, so the link's result only affects the
                            // toast and not the connection.
                            onLinkDeviceResult(model);
                        });
            } else {
                onLinkDeviceResult(model);
            }
        });
    }

    private void onLinkDeviceResult(DeviceCharacteristicModel model) {
        // Posted to the UI thread because it can be reached from a network callback, and
        // bluetoothBridge may show a dialog.
        mUiHandler.post(() -> {
            // Setting this flag stops the Bluetooth STATE_ON broadcast from starting a new scan
            // while a connection is being set up.
            isForDeviceConnect = true;
            mSelectedDevice = model;
            bluetoothBridge(isBluetoothOn -> {
                if (isBluetoothOn) {
                    // The progress dialog stays up until myHandler gets a connected, disconnect or
                    // failure message, or until connectDevice fails at once.
                    showProgressDialog(true);
                    connectDevice(model);
                }
            });
        });
    }

    /* Connects the selected device with app. */
    private void connectDevice(@Nullable DeviceCharacteristicModel mSelectedDevice) {
        if (mSelectedDevice == null)
            return;
        final String clientId = NONE;
        // A false return means the SDK refused the connect request straight away, so the progress
        // dialog is closed here. Otherwise the outcome arrives through
        // onDeviceConnectionStateChange.
        if (!iHealthDevicesManager.getInstance().connectDevice(clientId, mSelectedDevice.getDeviceMac(), mSelectedDevice.getDeviceName())) {
            showToast(getString(R.string.authorization_fail));
            showProgressDialog(false);
        }
    }

    /*
     * getDiscoveryTypeEnum
     * return DiscoveryTypeEnum
     *
     * @param deviceType
     *          Model of the device
     */
    private DiscoveryTypeEnum getDiscoveryTypeEnum(String deviceType) {
        // Matches the exact, case-sensitive enum constant name, so "BG5" returns
        // DiscoveryTypeEnum.BG5. When no constant matches, the result is null.
        for (DiscoveryTypeEnum type : DiscoveryTypeEnum.values()) {
            if (deviceType.equals(type.name()))
                return type;
        }
        return null;
    }

    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle("Scan Devices", true);
    }



    /******** BluetoothLE *********/
    public static final int HANDLER_SCAN = 101;
    /**
     * what codes for myHandler messages. They start at 101, so the default what of 0 used for an
     * unknown SDK status never matches a case.
     */
    public static final int HANDLER_CONNECTED = 102;
    public static final int HANDLER_DISCONNECT = 103;
    public static final int HANDLER_CONNECT_FAIL = 104;
    public static final int HANDLER_RECONNECT = 105;
    public static final int HANDLER_USER_STATUE = 106;

    private final BroadcastReceiver mBluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Registered only for ACTION_STATE_CHANGED; EXTRA_STATE falls back to
            // BluetoothAdapter.ERROR, which no case handles.
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        Logger.log(TAG + "Bluetooth has been turned off");
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        Logger.log(TAG + "Bluetooth is turning off;");
                        break;
                    case BluetoothAdapter.STATE_ON:
                        Logger.log(TAG + "// Bluetooth has been on");
                        // After an accept in bluetoothBridge turns Bluetooth on, this continues
                        // the scan flow; during a connection flow nothing restarts by itself.
                        if (!isForDeviceConnect)
                            checkLocationPermissions();
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        Logger.log(TAG + "// Bluetooth is turning on");
                        break;
                }
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private final Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case HANDLER_SCAN: {
                    Bundle bd = msg.getData();
                    String mac = bd.getString("mac");
                    String type = bd.getString("type");
                    DeviceCharacteristicModel mDevice = new DeviceCharacteristicModel();
                    mDevice.setDeviceName(type);
                    mDevice.setDeviceMac(mac);
                    Logger.log("HANDLER_SCAN::: type" + type + ", " + "mac:" + mac);
                    // SDK results take the same de-duplication path as BLE scan results, so a
                    // device reported by both sources appears only once.
                    onDeviceFound(mDevice);
                }
                break;

                case HANDLER_DISCONNECT: {
                    showProgressDialog(false);
                    showToast(getString(R.string.connect_main_tip_disconnect));
                    break;
                }

                case HANDLER_CONNECTED: {
                    Bundle bd = msg.getData();
                    String mac = bd.getString("mac");
                    String type = bd.getString("type");
                    // A successful connection cancels the pending hand-over and stops SDK
                    // discovery before this screen is replaced by the device page.
                    mUiHandler.removeCallbacks(mScanPeriodRunnable);
                    if (isValidDeviceManager())
                        iHealthDevicesManager.getInstance().stopDiscovery();
                    openDeviceFragment(mac, type);
                    showProgressDialog(false);
                    showToast(getString(R.string.connect_main_tip_connected));
                    break;
                }

                case HANDLER_RECONNECT: {
                    // Reconnecting shows the progress dialog again; a later connect, disconnect or
                    // failure message dismisses it.
                    showProgressDialog(true);
                    break;
                }

                case HANDLER_CONNECT_FAIL: {
                    showProgressDialog(false);
                    showToast(getString(R.string.connect_main_tip_connect_fail));
                    break;
                }
            }
        }
    };

    /**
     * Callback receiving the BLE scan results.
     */
    private ScanCallback leScanCallback = new ScanCallback() {
        // Results are matched by the service UUID filters from scanLeDevice; results without a
        // device are dropped.
        @Override
        public void onScanResult(final int callbackType, final ScanResult result) {
            super.onScanResult(callbackType, result);
            if (result == null || result.getDevice() == null)
                return;
            DeviceCharacteristicModel mDevice = new DeviceCharacteristicModel();
            // The device name comes from the advertised service UUIDs through iHealthDevicesUtil,
            // not from the Bluetooth name.
            mDevice.setDeviceName(iHealthDevicesUtil.getDeviceNameFromUuid(result.getScanRecord()));
            mDevice.setDeviceMac(result.getDevice().getAddress());
            onDeviceFound(mDevice);
            Context context = getContext();
            // The device is passed on before this check. The check only guards the name log,
            // because getName needs BLUETOOTH_CONNECT on newer platform levels; when there is no
            // context, the log still runs.
            if (context != null && ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT
            ) != PackageManager.PERMISSION_GRANTED)
                return;
            Logger.log("onScanResult::: name:" + result.getDevice().getName());
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
            // A failed BLE scan is only logged; the pending hand-over still starts SDK discovery
            // when the period ends.
            Logger.log("onScanResult::: onScanFailed");
        }
    };

    /**
     * Runs SCAN_PERIOD (8000 ms) after scanLeDevice starts: it stops the BLE scan and starts SDK
     * discovery for the BG5 type, so the two searches run one after the other.
     */
    private final Runnable mScanPeriodRunnable = () -> {
        stopLeScan();
        if (isValidDeviceManager())
            iHealthDevicesManager.getInstance().startDiscovery(DiscoveryTypeEnum.BG5);
    };

    private void scanLeDevice() {
        initBluetooth();
        // A new set for each session, so a MAC found in an earlier scan counts as new again.
        filterDevices = new HashSet<>();
        // simple filter
        List<ScanFilter> list = new ArrayList<>();
        // Three service-UUID filters are added, and the scanner reports a result that matches any
        // one of them: weight scale, BP3L and PO3M.
        ScanFilter mScanFilter = new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString(iHealthDevicesUtil.WEIGHT_SCALE_SERVICE_UUID)).build();
        list.add(mScanFilter);
        mScanFilter = new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString(iHealthDevicesUtil.BP3L_SERVICE_UUID)).build();
        list.add(mScanFilter);
        mScanFilter = new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString(iHealthDevicesUtil.PO3M_SERVICE_UUID)).build();
        list.add(mScanFilter);
        // after the LE scan period, switch to the iHealth discovery
        mUiHandler.removeCallbacks(mScanPeriodRunnable);
        mUiHandler.postDelayed(mScanPeriodRunnable, SCAN_PERIOD);
        ScanSettings.Builder builder = new ScanSettings.Builder();
        builder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
        // A report delay of 0 delivers each result as soon as it is seen, instead of in batches.
        builder.setReportDelay(0);
        if (mBTAdapter != null)
            mBTAdapter.startScan(list, builder.build(), leScanCallback);
        updateScanText(true);
    }

    private void initBluetooth() {
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The scanner is cached only once. getBluetoothLeScanner returns null while Bluetooth is
        // off, which is why later calls try again.
        if (mBTAdapter == null && adapter != null)
            mBTAdapter = adapter.getBluetoothLeScanner();
    }

    /*
     * bridgeDeviceType
     * Tells the listener whether the device is new or was already found in this scan
     *
     * @param model
     *          the found device
     */
    private void bridgeDeviceType(DeviceCharacteristicModel model, iHealthNewDeviceCheckListener listener) {
        // Devices are compared by MAC only, and only when both MACs pass TextUtils.isValidValues.
        // For example, MAC X seen first by the BLE scan is added and reported as new; the same X
        // later reported by the SDK matches and is reported as not new.
        boolean isFound = ListUtil.isValidList(filterDevices) && filterDevices.stream().anyMatch(device -> {
            return TextUtils.isValidValues(device.getDeviceMac(), model.getDeviceMac())
                    && TextUtils.areTwoStringEqual(device.getDeviceMac(), model.getDeviceMac());
        });
        if (!isFound)
            filterDevices.add(model);
        if (listener != null)
            listener.isDeviceNew(!isFound);
    }

    private boolean isBluetoothEnable() {
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    private boolean isValidDeviceManager() {
        // Guards every SDK call in this fragment against a missing manager singleton.
        return iHealthDevicesManager.getInstance() != null;
    }

    /**
     * Stop scan.
     */
    private void stopLeScan() {
        // On Android 12 and later, when Bluetooth permission is still required, the stop is
        // skipped and the scan keeps running; it is also skipped when Bluetooth is off or there is
        // no scanner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && PermissionUtil.isBluetoothPermissionRequired(getAct()))
            return;
        if (isBluetoothEnable() && mBTAdapter != null)
            mBTAdapter.stopScan(leScanCallback);
    }


    /*The interface shown to access the request for bluetooth permission.*/
    public interface BluetoothStateListener {
        /**
         * Called with true only when Bluetooth was already on. false covers both a declined dialog
         * and an accepted one whose continuation comes from the broadcast receiver.
         */
        void bluetoothStatus(boolean isBluetoothOn);
    }

}
