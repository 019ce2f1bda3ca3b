/*
 * Loads the current patient's insurances through DemographicsService and shows them as a
 * pull-to-refresh list. onCreateView creates the service and inflates the layout. onViewCreated
 * then wires the swipe layout, empty view and title, and starts the first load, so the service
 * must already exist. The response arrives in getInsurancesCallBack, replaces the InsuranceModel
 * singleton and fills a ListView through InsuranceAdapter. Tapping a row opens
 * InsuranceDetailFragment for that insurance's id.
 */
package org.lanvalio.chaaps.fragments.demographics;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import java.util.ArrayList;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.fragments.demographics.models.InsuranceModel;
import org.lanvalio.chaaps.services.CallBack;
import org.lanvalio.chaaps.services.DemographicsService;
import org.lanvalio.chaaps.util.DateTimeUtil;
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.Util;
import org.lanvalio.chaaps.util.refreshUtil.RefreshLayoutUtil;

public class PatientInsuranceLisFragment extends BaseFragment {

    private DemographicsService mDemographicsService;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ListView mInsuranceListView;

    public static PatientInsuranceLisFragment getInstance() {
        return new PatientInsuranceLisFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

        Logger.log("PatientInsuranceLisFragment onStart");
    }

    @Override
    public void onResume() {
        super.onResume();

        Logger.log("PatientInsuranceLisFragment onResume");
    }

    @Override
    public void onPause() {
        super.onPause();

        Logger.log("PatientInsuranceLisFragment onPause");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The service is built here because onViewCreated, which runs after this, issues the first
        // request through it.
        mDemographicsService = new DemographicsService(getActivity());

        return inflater.inflate(R.layout.fragment_patient_insurance, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mAQuery is bound to this view; the swipe layout, list, title and the callback's
        // empty-text updates all look up views through it, so it must be set first.
        mAQuery = new AQuery(getActivity(), view);

        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.swipeViewLayout);
        // Pull to refresh passes false, so no progress dialog is shown over the swipe spinner.
        RefreshLayoutUtil.setOnRefreshListener(mSwipeRefreshLayout, () -> {
            getPatientInsurancesAPI(false);
        });

        mInsuranceListView = Util.getListViewWithEmptyView(mAQuery);
        // The empty text stays blank while the first load runs, so no message shows before the
        // response; the callback replaces it when the list is empty.
        Util.setListViewEmptyViewText(mAQuery, "");

        mAQuery.id(R.id.tvTitle).text("Patient Insurances");

        // The first load passes true, so a progress indicator can show while nothing is on screen
        // yet.
        getPatientInsurancesAPI(true);
    }

    private void getPatientInsurancesAPI(boolean showProgress) {
        // The handler is named by a string, so that string and the public method below must be
        // renamed together.
        CallBack cb = new CallBack(this, "getInsurancesCallBack");
        mDemographicsService.getPatientInsurances(cb, showProgress);
    }

    /**
     * The response replaces the InsuranceModel singleton before any check. Prefixing with "" turns
     * a null code into "null", which never matches "0", instead of throwing.
     */
    public void getInsurancesCallBack(Object sender, Object result) {
        InsuranceModel.getInstance().setList((InsuranceModel) result);
        String code = "" + InsuranceModel.getInstance().response.code;

        // A present but empty list shows the message, ends the spinner and returns before the code
        // check. A null list falls through to the code check.
        if (InsuranceModel.getInstance().response.data != null && InsuranceModel.getInstance().response.data.isEmpty()) {
            Util.setListViewEmptyViewText(mAQuery, "No insurance found for this patient");
            RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
            return;
        }

        // Only code "0" fills the list; any other code leaves the current rows on screen.
        if (code.equalsIgnoreCase("0")) {
            populatePatientInsurances();
        }
        // The spinner is ended on every path, whether or not the list was filled.
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    /**
     * A null or empty list shows the message. It is only called after the code check passed.
     */
    private void populatePatientInsurances() {
        if (InsuranceModel.getInstance().response.data != null && !InsuranceModel.getInstance().response.data.isEmpty()) {
            InsuranceAdapter adapter = new InsuranceAdapter(getActivity(), InsuranceModel.getInstance().response.data);
            // Each successful load gets a new adapter instead of updating the old one.
            mInsuranceListView.setAdapter(adapter);
        } else {
            Util.setListViewEmptyViewText(mAQuery, "No insurance found for this patient");
        }
    }

    /**
     * Backs the ListView with the response's own list; the constructor assigns the passed
     * reference, replacing the field's initial empty list.
     */
    private class InsuranceAdapter extends BaseAdapter {

        private Context context;
        private ArrayList<InsuranceModel.InsuranceData> dataList = new ArrayList<InsuranceModel.InsuranceData>();
        private LayoutInflater mInflater;

        public InsuranceAdapter(Context context, ArrayList<InsuranceModel.InsuranceData> insurances) {
            this.context = context;
            mInflater = LayoutInflater.from(context);
            this.dataList = insurances;
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public InsuranceModel.InsuranceData getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            InsuranceHolder holder;
            View view = convertView;
            // Row views are inflated and searched only once; the holder rides in the view's tag
            // and is reused when the list recycles the row.
            if (view == null) {
                holder = new InsuranceHolder();
                view = mInflater.inflate(R.layout.insurance_list_item, parent, false);
                holder.tvInsuranceTitle = view.findViewById(R.id.tvInsuranceTitle);
                holder.tvInsuranceRelation = view.findViewById(R.id.tvInsuranceRelation);
                holder.tvPolicyNumber = view.findViewById(R.id.tvPolicyNumber);
                holder.tvInsuranceStatus = view.findViewById(R.id.tvInsuranceStatus);
                holder.tvExpiryDate = view.findViewById(R.id.tvInsuranceExpiryDate);
                view.setTag(holder);
            } else {
                holder = (InsuranceHolder) view.getTag();
            }
            final InsuranceModel.InsuranceData data = getItem(position);

            // Insurance Title
            String title = "";
            // The title is set on every bind, even to "", so a recycled row never keeps the
            // previous title. Example: a valid planName is prefixed with the formatted typeOrdinal
            // and a space.
            if (TextUtils.isValidValues(data.planName))
                title = TextUtils.getFormatText(data.typeOrdinal) + " " + data.planName;
            holder.tvInsuranceTitle.setText(title);

            // Insurance Relationship
            if (data.relationshipTitle != null && !data.relationshipTitle.isEmpty()) {
                holder.tvInsuranceRelation.setText(TextUtils.getDifferentFontText("Relationship: ", data.relationshipTitle));
                holder.tvInsuranceRelation.setVisibility(View.VISIBLE);
            } else
                holder.tvInsuranceRelation.setVisibility(View.GONE);

            // Policy Number
            if (data.policyNumber != null && !data.policyNumber.isEmpty()) {
                holder.tvPolicyNumber.setText(TextUtils.getDifferentFontText("Subscriber Policy Number: ", data.policyNumber));
                holder.tvPolicyNumber.setVisibility(View.VISIBLE);
            } else
                holder.tvPolicyNumber.setVisibility(View.GONE);

            // Active/Inactive
            if (data.active != null) {
                // active is text: "true" in any letter case gives Active, and any other non-null
                // value, such as "false" or "1", gives Inactive.
                String status = data.active.equalsIgnoreCase("true") ? "Active" : "Inactive";
                holder.tvInsuranceStatus.setText(TextUtils.getDifferentFontText("Status: ", status));
                holder.tvInsuranceStatus.setVisibility(View.VISIBLE);
            } else
                holder.tvInsuranceStatus.setVisibility(View.GONE);

            // Insurance Date
            String date = NONE;
            // The date line starts as NONE and changes only when a start date is valid. With an
            // expiry it reads "<start> to <end>", and without one it reads "<start> till date".
            // The line shows only if the result passes isValidValues.
            if (TextUtils.isValidValues(data.date)) {
                date = DateTimeUtil.getDisplayDate(data.date);
                if (TextUtils.isValidValues(data.expiryDate))
                    date += " to " + DateTimeUtil.getDisplayDate(data.expiryDate);
                else
                    date += " till date";
            }
            if (TextUtils.isValidValues(date)) {
                holder.tvExpiryDate.setText(TextUtils.getDifferentFontText("Date: ", date));
                holder.tvExpiryDate.setVisibility(View.VISIBLE);
            } else
                holder.tvExpiryDate.setVisibility(View.GONE);

            // The listener is set on every bind and captures this position's data, so a recycled
            // row opens the item it now shows.
            view.setOnClickListener(v -> {
                BaseActivity.replaceFragment(getActivity(), InsuranceDetailFragment.newInstance(data.id));
            });

            return view;
        }

    }

    /**
     * Caches the five row TextViews found when a row is first inflated.
     */
    private class InsuranceHolder {
        TextView tvInsuranceTitle, tvInsuranceRelation, tvPolicyNumber, tvInsuranceStatus, tvExpiryDate;
    }

}
