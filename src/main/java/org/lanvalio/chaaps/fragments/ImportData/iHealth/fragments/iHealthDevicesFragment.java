/*
 * Device-picker screen for iHealth hardware. Every view id in DEVICES_RES_IDS gets the same click
 * handler, which maps the id to a model string, checks that Bluetooth is on, and then opens the
 * iHealth scan screen. The BG1 and HS6 entries do nothing when tapped, and ECG3 only shows a
 * toast.
 */
package org.lanvalio.chaaps.fragments.ImportData.iHealth.fragments;

import android.bluetooth.BluetoothAdapter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.util.DialogUtil;
import org.lanvalio.chaaps.util.PermissionUtil;

public class iHealthDevicesFragment extends BaseFragment {

    public static iHealthDevicesFragment newInstance() {
        return new iHealthDevicesFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mRootView = inflater.inflate(R.layout.ihealth_device_fragment, container, false);
        // mAQuery is rebuilt on this root view so id lookups resolve inside this layout;
        // onViewCreated depends on it being set here.
        mAQuery = new AQuery(getActivity(), mRootView);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setClickListenerForDevices();
    }

    /**
     * Only ids listed here get the click handler, and each one needs a matching case in
     * onViewClicked.
     */
    int[] DEVICES_RES_IDS = {
            R.id.llBP5, R.id.ll550BT, R.id.llBP7S, R.id.llBP3L,
            R.id.llBG1, R.id.llBG1S, R.id.llBG5, R.id.llBG5S,
            R.id.llHS2, R.id.llHS2S, R.id.llHS4, R.id.llHS6,
            R.id.llAM3S, R.id.llAM4, R.id.llAM5,
            R.id.llTS28B, R.id.llBTM, R.id.llPO3M, R.id.llECG3,
    };

    private void setClickListenerForDevices() {
        for (int id : DEVICES_RES_IDS) {
            mAQuery.id(id).clicked(this::onViewClicked);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    public void onViewClicked(View v) {
        switch (v.getId()) {
            case R.id.llBP5:
                onDeviceSelected("BP5");
                break;
            case R.id.llBP7S:
                onDeviceSelected("BP7S");
                break;
            case R.id.llBP3L:
                onDeviceSelected("BP3L");
                break;
            // Model strings do not always follow the view id: ll550BT maps to "KN550BT", llBTM to
            // "FDIR-V3", and llPO3M to "PO3/PO3M".
            case R.id.ll550BT:
                onDeviceSelected("KN550BT");
                break;

            case R.id.llBG5:
                onDeviceSelected("BG5");
                break;
            case R.id.llBG5S:
                onDeviceSelected("BG5S");
                break;
            case R.id.llBG1:
                // BG1 is not supported
                break;
            case R.id.llBG1S:
                onDeviceSelected("BG1S");
                break;


            case R.id.llHS2:
                onDeviceSelected("HS2");
                break;
            case R.id.llHS6:
                // HS6 is not supported
                break;
            case R.id.llHS4:
                onDeviceSelected("HS4");
                break;
            case R.id.llHS2S:
                onDeviceSelected("HS2S");
                break;


            case R.id.llTS28B:
                onDeviceSelected("TS28B");
                break;
            case R.id.llAM3S:
                onDeviceSelected("AM3S");
                break;
            case R.id.llAM4:
                onDeviceSelected("AM4");
                break;
            case R.id.llAM5:
                onDeviceSelected("AM5");
                break;
            case R.id.llBTM:
                onDeviceSelected("FDIR-V3");
                break;
            case R.id.llPO3M:
                onDeviceSelected("PO3/PO3M");
                break;


            case R.id.llECG3:
                showECGDialog();
                break;
            default:
                onDeviceSelected("");
                break;
        }
    }

    /**
     * If there is no Bluetooth adapter, or it is off, a confirmation dialog asks the user to turn
     * it on. On accept, with an adapter present, enable() is requested and the scan screen opens
     * right away, without waiting for Bluetooth to finish turning on. On decline, or with no
     * adapter, a toast explains that nothing can connect.
     */
    public void onDeviceSelected(String deviceModel) {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            DialogUtil.showConformationDialog(getAct(), "Bluetooth Required", "Turn on Bluetooth to Allow to Connect to \"" +
                            "iHealth" + "\" accessories",
                    data -> {
                        if (DialogUtil.isAccept(data) && mBluetoothAdapter != null) {
                            mBluetoothAdapter.enable();
                            openScanFragment(deviceModel);
                        } else {
                            showToast("Can't connect to any device because of no Bluetooth.");
                        }
                    });
        } else {
            openScanFragment(deviceModel);
        }
    }

    private void openScanFragment(String deviceModel) {
        // The scan screen opens only on API level S or higher and only when
        // checkIhealthPermissions returns true; in every other case the tap has no visible effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (PermissionUtil.checkIhealthPermissions(getAct())) {
                BaseActivity.replaceFragment(getAct(), iHealthDeviceScanFragment.newInstance());
            }
        }
    }

    public void showECGDialog() {
        showToast("Implementation coming soon");
    }
}
