/*
 * Shows the patient's care-plan medications in a list that can be refreshed by swiping. When the
 * view is created it first shows any medications already held in the shared CarePlanModel
 * medication instance, then asks CCMService for fresh "medication" data. The reply comes back by
 * method name to getMedicationsCallBack, which stores it in that same shared instance and either
 * builds a new adapter or sets the empty-list message. A swipe sends the same request again. The
 * inner adapter draws each row, reuses row views through a holder, and lets
 * CCMSummaryParentFragment.populatePatientDiseases draw the health-condition tags.
 */
package org.lanvalio.chaaps.fragments.careplan;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.lankton.flowlayout.FlowLayout;

import com.androidquery.AQuery;

import java.util.ArrayList;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.models.ccm.CarePlanModel;
import org.lanvalio.chaaps.services.CCMService;
import org.lanvalio.chaaps.services.CallBack;
import org.lanvalio.chaaps.util.Util;
import org.lanvalio.chaaps.util.refreshUtil.OnRefreshListener;
import org.lanvalio.chaaps.util.refreshUtil.RefreshLayoutUtil;

public class CCMMedicationFragment extends BaseFragment {

    /**
     * Created in onCreate, which runs before onViewCreated, so loadCCMMedications can use it from
     * the first load onward.
     */
    private CCMService ccmService;
    private ListView mMedListView;

    public CCMMedicationFragment() {
    }

    public static CCMMedicationFragment newInstance() {
        CCMMedicationFragment fragment = new CCMMedicationFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ccmService = new CCMService(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_ccm_medication, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);
        // The list comes from Util together with its empty view. Its text starts blank, so no "not
        // found" message shows before the first reply arrives.
        mMedListView = Util.getListViewWithEmptyView(mAQuery);
        Util.setListViewEmptyViewText(mAQuery, "");

        // use old data if any already present.
        if (CarePlanModel.getMedicationInstance().isMedDataValid()) {
            setMedicationAdapter();
        }

        // fetch new data
        loadCCMMedications();

        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.ccmMedSwipeView);
        RefreshLayoutUtil.setOnRefreshListener(mSwipeRefreshLayout, new OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadCCMMedications();
            }
        });

        // Must run after mMedListView and mSwipeRefreshLayout are both assigned, because it
        // connects the two.
        RefreshLayoutUtil.setRefreshScrollListener(mMedListView, mSwipeRefreshLayout);
    }

    private void loadCCMMedications() {
        // CallBack finds the result method by the string "getMedicationsCallBack", so renaming
        // that method breaks the link without any compile error. The shared medication instance is
        // passed in as the model that the reply fills.
        ccmService.getCarePlan("medication", CarePlanModel.getMedicationInstance(),
                new CallBack(this, "getMedicationsCallBack"), false);
    }

    /**
     * Reached only through the name given to CallBack in loadCCMMedications, so its name and its
     * (Object, Object) signature must stay as they are.
     */
    @SuppressWarnings("unused")
    public void getMedicationsCallBack(Object caller, Object object) {
        // The reply is merged into the shared instance first, and the checks below read that
        // instance, not the raw object.
        CarePlanModel.getMedicationInstance().setMedicationList((CarePlanModel) object);
        // Adding code to "" works whether code is a number or a String. A null code becomes "null"
        // and goes to the else branch instead of throwing. A code of 0 becomes "0" and passes.
        if (("" + CarePlanModel.getMedicationInstance().response.code).equalsIgnoreCase("0")
                && CarePlanModel.getMedicationInstance().isMedDataValid()) {
            setMedicationAdapter();
        } else {
            // Only the empty-view text changes here; any adapter already set from cached data
            // stays on the list.
            Util.setListViewEmptyViewText(mAQuery, "No medication found.");
        }

        // Runs on both branches, so the refresh spinner stops whether or not data came back.
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    /**
     * Both callers call this only after isMedDataValid returns true. Each call builds a new
     * adapter over the shared model's list.
     */
    private void setMedicationAdapter() {
        mMedListView.setAdapter(new CCMMedicationAdapter(getActivity(),
                CarePlanModel.getMedicationInstance().response.data.medication));
    }

    public class CCMMedicationAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private Context mContext;
        private ArrayList<CarePlanModel.CCMMedication> dataList = new ArrayList<>();

        public CCMMedicationAdapter(Context context, ArrayList<CarePlanModel.CCMMedication> list) {
            mContext = context;
            mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Only the reference is stored, replacing the empty list from the field initializer.
            // The adapter reads the model's list directly.
            dataList = list;
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public CarePlanModel.CCMMedication getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CCMSummaryHolder vh;
            // Inflation and the findViewById lookups happen only for new rows. Recycled rows get
            // their holder back from the view tag.
            if (convertView == null) {
                vh = new CCMSummaryHolder();
                convertView = mInflater.inflate(R.layout.ccm_medication_item, null);
                vh.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
                vh.tvSubtitle = (TextView) convertView.findViewById(R.id.tvSubTitle);
                vh.tvHealthCondition = (TextView) convertView.findViewById(R.id.tvHealthConditions);
                vh.tvUpdatedName = (TextView) convertView.findViewById(R.id.tvUpdatedName);
                vh.tvProviderName = (TextView) convertView.findViewById(R.id.tvProviderName);
                vh.tvAddedDate = (TextView) convertView.findViewById(R.id.tvPrescribedDate);
                vh.llProvider = (LinearLayout) convertView.findViewById(R.id.llProvider);
                vh.flowLayout = (FlowLayout) convertView.findViewById(R.id.flowlayout);
                convertView.setTag(vh);
            } else {
                vh = (CCMSummaryHolder) convertView.getTag();
            }
            final CarePlanModel.CCMMedication data = getItem(position);

            vh.tvTitle.setText(data.drug);
            vh.tvSubtitle.setText(getItem(position).summary);
            vh.tvProviderName.setText(getItem(position).provider_name);
            vh.tvAddedDate.setText("08/17/2015");
            // Util.getFormattedDate receives the patterns "yyyy-MM-dd" and "MM/dd/yyyy" together
            // with updated_datetime. Its result fills the "by <provider> on <date>" line.
            String formateDate = Util.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", getItem(position).updated_datetime);
            vh.tvUpdatedName.setText("by " + getItem(position).provider_name + " on " + formateDate);
            // populatePatientDiseases removes all child views first, so a recycled row never keeps
            // the previous row's condition tags.
            CCMSummaryParentFragment.populatePatientDiseases(mContext, vh.flowLayout, getItem(position).health_conditions_name);

            return convertView;
        }

        private class CCMSummaryHolder {
            TextView tvTitle;
            TextView tvSubtitle;
            TextView tvHealthCondition;
            TextView tvUpdatedName;
            TextView tvProviderName;
            TextView tvAddedDate;
            LinearLayout llProvider;
            public FlowLayout flowLayout;
        }
    }
}
