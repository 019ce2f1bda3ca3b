/*
 * Shows the patient's compliance point history as a pull-to-refresh list. The view is set up in
 * onViewCreated, which starts a load with a progress dialog; later swipes reload without one. The
 * reply lands by name in patientPointsCallBack, which stores it in the PatientPointsHistoryModel
 * singleton, sets the empty-list text, rebuilds the adapter from that singleton and stops the
 * refresh spinner. Each row shows a capitalized title, a points count and a reformatted creation
 * date.
 */
package org.lanvalio.chaaps.fragments.rewards.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.fragments.rewards.models.PatientComplianceItemModel;
import org.lanvalio.chaaps.fragments.rewards.models.PatientPointsHistoryModel;
import org.lanvalio.chaaps.fragments.rewards.services.RewardsApiService;
import org.lanvalio.chaaps.services.CallBack;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.Util;
import org.lanvalio.chaaps.util.listUtil.ListItemUtil;
import org.lanvalio.chaaps.util.recyclerViewUtil.FloatBtnEnum;
import org.lanvalio.chaaps.util.recyclerViewUtil.RecyclerViewAdapter;
import org.lanvalio.chaaps.util.recyclerViewUtil.RecyclerViewUtil;
import org.lanvalio.chaaps.util.refreshUtil.RefreshLayoutUtil;

public class PatientPointsListFragment extends BaseFragment {
    private RewardsApiService mRewardsApiService;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private RecyclerViewAdapter<PatientComplianceItemModel> mRecyclerViewAdapter;

    public static PatientPointsListFragment newInstance() {
        return new PatientPointsListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The service is bound to the activity present at creation and reused for every reload.
        mRewardsApiService = new RewardsApiService(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_patient_point_history, container, false);
        // mAQuery must be set here because onViewCreated and the callback look up views through
        // it.
        mAQuery = new AQuery(getActivity(), v);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery);
        mRecyclerView = RecyclerViewUtil.getRecyclerViewWithFloatingButton(mAQuery, FloatBtnEnum.HIDE_BTN);
        // The empty text is blank while the first load runs, so "No records found" does not flash
        // before data arrives.
        Util.setListViewEmptyViewText(mAQuery, "");
        // The first load shows a progress dialog; reloads triggered by a swipe pass false and rely
        // on the refresh spinner instead.
        getRewardsHistory(true);

        RefreshLayoutUtil.setOnRefreshListener(mSwipeRefreshLayout, () -> getRewardsHistory(false));
        RefreshLayoutUtil.setRefreshScrollListener(mRecyclerView, mSwipeRefreshLayout);
    }

    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle("Compliance History", true);
    }

    private void getRewardsHistory(boolean isShowProgress) {
        // The handler is found by the string "patientPointsCallBack", so that method's name and
        // public signature must stay as they are.
        mRewardsApiService.getPatientPointsHistory(new CallBack(this, "patientPointsCallBack"), isShowProgress);
    }

    public void patientPointsCallBack(Object sender, Object response) {
        PatientPointsHistoryModel.getInstance().setList((PatientPointsHistoryModel) response);
        // String concatenation turns a null code into "null", which is then treated as an error.
        String status = "" + PatientPointsHistoryModel.getInstance().response.code;
        String message = "" + PatientPointsHistoryModel.getInstance().response.message;

        // A code of 0 with no valid data shows "No records found" without a toast; any other code
        // shows the same text plus the server message.
        if (status.equalsIgnoreCase("0")) {
            if (PatientPointsHistoryModel.getInstance().isDataValid()) {
                Util.setListViewEmptyViewText(mAQuery, "");
            } else {
                Util.setListViewEmptyViewText(mAQuery, "No records found");
            }
        } else {
            Util.setListViewEmptyViewText(mAQuery, "No records found");
            showToast(getActivity(), message);
        }
        // The adapter is rebuilt on every reply, whether it succeeded or failed, so the list
        // always mirrors the singleton's current contents.
        setRewardsAdapter();
        // The spinner stops here on both paths, so a failed swipe refresh does not leave it
        // running.
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    private void setRewardsAdapter() {

        // Starting from null means invalid data sets no adapter, which clears any rows from an
        // earlier load.
        mRecyclerViewAdapter = null;

        if (PatientPointsHistoryModel.getInstance().isDataValid()) {
            mRecyclerViewAdapter = new RecyclerViewAdapter<PatientComplianceItemModel>(PatientPointsHistoryModel.getInstance().response.data) {
                @Override
                public ViewHolder setViewHolder(ViewGroup parent) {
                    View v = ListItemUtil.getInflatedLayout(getActivity(), R.layout.patient_point_list_item, parent);
                    return new ViewHolder(v);
                }

                @Override
                public void onBindData(RecyclerView.ViewHolder holderObj, PatientComplianceItemModel mPatientPointModel) {
                    ViewHolder holder = (ViewHolder) holderObj;

                    holder.tvTitle.setText(TextUtils.makeFirstLetterCapital(mPatientPointModel.getTitle()));
                    // Points are shown with a fixed suffix, e.g. 15 becomes "15 points".
                    holder.tvPoints.setText(mPatientPointModel.getPoints() + " points");
                    // The server timestamp in "yyyy-MM-dd HH:mm:ss" is shown as "MM/dd/yyyy",
                    // dropping the time.
                    holder.tvCreated.setText(Util.getFormattedDate("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy", mPatientPointModel.getCreated()));
                }
            };
        }

        mRecyclerView.setAdapter(mRecyclerViewAdapter);
        RecyclerViewUtil.setRecyclerSetting(getActivity(), mRecyclerView);
    }

    /**
     * Holds the three text views of a history row, looked up once per inflated row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle, tvPoints, tvCreated;

        public ViewHolder(View itemView) {
            super(itemView);
            tvTitle = ListItemUtil.getTV(itemView, R.id.tv_title);
            tvPoints = ListItemUtil.getTV(itemView, R.id.tv_points);
            tvCreated = ListItemUtil.getTV(itemView, R.id.tv_created);

        }
    }

}
