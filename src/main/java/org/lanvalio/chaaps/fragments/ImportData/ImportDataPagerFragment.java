/*
 * Hosts a non-swipeable tab pager for connecting data sources, plus a sync row showing when device
 * data was last synced. The tab titles are built once: "iHealth" comes first, and only when the
 * iHealth SDK registers, followed by "Devices" and "Hospitals". The child fragments are created
 * once in onCreate, and getItem hands them back by tab title. Tapping the sync row asks
 * ImportDataService to sync device data for the stored pid, and the reply goes to
 * syncDataCallBack. The sync views are held in static fields so that the static setLastSyncedView
 * and setSyncedViewVisible can be called from other screens; onDestroyView clears them only while
 * they still belong to this fragment's view.
 */
package org.lanvalio.chaaps.fragments.ImportData;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.astuetz.PagerSlidingTabStrip;

import java.util.ArrayList;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.fragments.ImportData.iHealth.fragments.iHealthDeviceScanFragment;
import org.lanvalio.chaaps.fragments.ImportData.iHealth.utils.iHealthDevicesUtil;
import org.lanvalio.chaaps.fragments.ImportData.models.DevicesListModel;
import org.lanvalio.chaaps.fragments.ImportData.models.ImportDataService;
import org.lanvalio.chaaps.fragments.ImportData.models.SyncDataModel;
import org.lanvalio.chaaps.services.CallBack;
import org.lanvalio.chaaps.util.AdapterUtil;
import org.lanvalio.chaaps.util.ListUtil;
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.NonSwipeAbleViewPager;
import org.lanvalio.chaaps.util.PagerTabUtil;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.Util;

public class ImportDataPagerFragment extends BaseFragment {

    private ImportDataPagerAdapter pagerDataAdapter;
    private NonSwipeAbleViewPager viewPager;
    /**
     * Title applied to the action bar in every onStart.
     */
    private String TITLE = "Connect";
    private static ImportDataPagerFragment _instance;
    private DevicesListFragment mDevicesListFragment;
    private iHealthDeviceScanFragment miHealthDevicesFragment;
    private HospitalListFragment mHospitalListFragment;
    private ImportDataService importDataService;
    /**
     * These views are static so the static setLastSyncedView and setSyncedViewVisible can update
     * them from other screens; they point at the views of the most recently created pager until
     * that pager's view is destroyed.
     */
    public static TextView tvSyncNow, tvSyncedTime;
    /**
     * Static like tvSyncNow and tvSyncedTime, so it may be null when no pager view exists;
     * setSyncedViewVisible checks for that.
     */
    private static LinearLayout llSyncLayout;
    private PagerSlidingTabStrip pagerTabStrip;
    private ProgressBar progressBar;
    /**
     * Cache of tab titles, filled on the first getTabTitles call and reused after that, so the
     * iHealth SDK registration check runs only once per fragment.
     */
    private ArrayList<String> titles = new ArrayList<>();


    public static ImportDataPagerFragment newInstance() {
        ImportDataPagerFragment fragment = new ImportDataPagerFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        importDataService = new ImportDataService(getActivity());
        mDevicesListFragment = DevicesListFragment.newInstance();
        mHospitalListFragment = HospitalListFragment.newInstance();
        miHealthDevicesFragment = iHealthDeviceScanFragment.newInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_importdata_pager, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewPager = (NonSwipeAbleViewPager) view.findViewById(R.id.importDataViewPager);
        llSyncLayout = (LinearLayout) view.findViewById(R.id.llSyncLayout);
        progressBar = view.findViewById(R.id.smallProgressView);
        tvSyncedTime = (TextView) view.findViewById(R.id.tvSyncedTime);
        tvSyncNow = (TextView) view.findViewById(R.id.tvSyncData);
        pagerTabStrip = PagerTabUtil.getTabStrip(getActivity(), view);
        // The child fragment manager nests the tab pages under this fragment rather than the
        // activity.
        pagerDataAdapter = new ImportDataPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerDataAdapter);
        // The tab strip reads its tab titles from the pager's adapter, so it must be bound after
        // setAdapter.
        pagerTabStrip.setViewPager(viewPager);
        PagerTabUtil.setPagerListener(pagerTabStrip);
        // The callback names syncDataCallBack by string, so that string must keep matching the
        // method name below.
        llSyncLayout.setOnClickListener(v -> importDataService.syncDeviceData(DocToMeApplication.prefs.getPid(),
                new CallBack(this, "syncDataCallBack"), true));

    }

    /**
     * Stores the sync response in SyncDataModel. A code of "0" counts as success; the code is
     * appended to "" first, so this compare works whether the code is a number or a string. Only
     * on success does it show a toast and refresh the last-synced text from SyncDataModel. Any
     * other code shows nothing.
     */
    public void syncDataCallBack(Object sender, Object response) {
        SyncDataModel.getInstance().setList((SyncDataModel) response);
        if ((SyncDataModel.getInstance().response.code + "").equalsIgnoreCase("0")) {
            showToast(getActivity(), "Device data synced successfully.");
            setLastSyncedView(false);
        }
    }

    /**
     * Reads lastSyncAt from DevicesListModel when called from the devices list, and from
     * SyncDataModel otherwise. The value is split on a space: the first part is reformatted from
     * yyyy-MM-dd to MM/dd/yyyy, and the second part is converted to 12-hour time. The two are
     * joined with " at ".
     */
    public static void setLastSyncedView(boolean isFromDevicesList) {
        String syncDate = "", date = "", time = "";
        if (isFromDevicesList) {
            if (DevicesListModel.getInstance().response.data != null) {
                if (TextUtils.isValidValues(DevicesListModel.getInstance().response.data.lastSyncAt)) {
                    syncDate = DevicesListModel.getInstance().response.data.lastSyncAt;
                }
            }
        } else {
            if (SyncDataModel.getInstance().response.data != null) {
                if (TextUtils.isValidValues(SyncDataModel.getInstance().response.data.lastSyncAt)) {
                    syncDate = SyncDataModel.getInstance().response.data.lastSyncAt;
                }
            }
        }
        if (TextUtils.isValidValues(syncDate)) {
            String[] arrData = syncDate.split(" ");
            if (arrData.length > 0)
                date = Util.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", arrData[0]);
            if (arrData.length > 1)
                time = Util.convert12HourFormat(arrData[1]);

            String lastSync = "";
            // When the value has only a date part, time stays empty, so the text is blank even
            // though the date was formatted; the sync row is still shown.
            if (!time.isEmpty()) {
                lastSync = date + " at " + time;
            }
            // tvSyncNow is set together with tvSyncedTime, and both are assigned and cleared
            // together, so checking one of them is enough.
            if (tvSyncedTime != null) {
                tvSyncedTime.setVisibility(View.VISIBLE);
                tvSyncedTime.setText(lastSync);
                tvSyncNow.setText("Sync Again");
            }
            // Without a valid lastSyncAt the whole sync row is hidden.
            setSyncedViewVisible(true);
        } else {
            setSyncedViewVisible(false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle(TITLE, true);
    }


    /* Tab Configuration */
    private class ImportDataPagerAdapter extends FragmentPagerAdapter {

        ImportDataPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            // Pages are matched by title, not by a fixed position. With the iHealth SDK
            // registered, 0 is iHealth, 1 is Devices and 2 is Hospitals; without it, 0 is Devices
            // and 1 is Hospitals.
            String title = getTabTitles().get(position);
            switch (title) {
                case "Devices":
                    return mDevicesListFragment;
                case "iHealth":
                    return miHealthDevicesFragment;
                case "Hospitals":
                    return mHospitalListFragment;
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            return AdapterUtil.getItemCount(getTabTitles());
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getTabTitles().get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes it possible to reload the PagerAdapter
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return (Fragment) super.instantiateItem(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

    }

    public static void setSyncedViewVisible(boolean show) {
        if (llSyncLayout != null)
            llSyncLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns the cached list once it holds entries. Otherwise it registers the iHealth SDK and
     * adds "iHealth" first if registration succeeds, then "Devices" and "Hospitals".
     */
    private ArrayList<String> getTabTitles() {
        if (ListUtil.isValidList(titles)) {
            return titles;
        }
        if (iHealthDevicesUtil.getInstance().iHealthRegisterSdk(getAct())) {
            titles.add("iHealth");
        }
        titles.add("Devices");
        titles.add("Hospitals");
        return titles;
    }

    /**
     * The adapter is detached from the pager before the references are dropped. Any exception is
     * logged, and super.onDestroyView still runs.
     */
    @Override
    public void onDestroyView() {
        try {
            if (viewPager != null) {
                viewPager.setAdapter(null);
            }
            viewPager = null;
            pagerDataAdapter = null;
            pagerTabStrip = null;
            View root = getView();
            // The static views are cleared only if llSyncLayout is still this view's row. This way
            // a pager created later keeps its own references when an older one is destroyed.
            if (root != null && llSyncLayout == root.findViewById(R.id.llSyncLayout)) {
                llSyncLayout = null;
                tvSyncNow = null;
                tvSyncedTime = null;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (miHealthDevicesFragment != null) {
            miHealthDevicesFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
