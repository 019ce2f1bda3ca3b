/*
 * Lists care-plan barriers, showing cached barrier data at once when isBarrierDataValid passes,
 * then refreshing it with a "barriers" request through CCMService; pull-to-refresh repeats the
 * same request. getBarriersCallBack stores the reply in the barrier singleton. It then either
 * rebuilds the adapter or clears it and shows "No Barrier found.", and stops the spinner in both
 * cases. Each row shows a capitalized title, a FlowLayout of health conditions filled by
 * CCMSummaryParentFragment.populatePatientDiseases, and a creator-and-date line.
 */
package org.lanvalio.chaaps.fragments.careplan;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import org.lanvalio.chaaps.util.LayoutUtil;
import org.lanvalio.chaaps.util.Util;
import org.lanvalio.chaaps.util.refreshUtil.OnRefreshListener;
import org.lanvalio.chaaps.util.refreshUtil.RefreshLayoutUtil;

public class CCMBarriersFragment extends BaseFragment {

    private CCMService ccmService;
    private ListView mBarriersListView;


    public CCMBarriersFragment() {
    }


    public static CCMBarriersFragment newInstance() {
        CCMBarriersFragment fragment = new CCMBarriersFragment();
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ccmService = new CCMService(getActivity());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ccm_barrier, container, false);
    }


    //Specifying the View elements
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);
        mBarriersListView = Util.getListViewWithEmptyView(mAQuery);
        // The empty text starts blank so that no "not found" message appears before the first
        // reply.
        Util.setListViewEmptyViewText(mAQuery, "");
        // Cached barriers from an earlier load are shown immediately, before the new request
        // returns.
        if (CarePlanModel.getBarrierInstance().isBarrierDataValid()){
            setBarrierAdapter();
        }
        loadCCMBarriers();
        // The swipe layout is stored in the inherited mSwipeRefreshLayout, which the callback
        // later uses to stop the spinner.
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.ccmMedSwipeView);

        RefreshLayoutUtil.setOnRefreshListener(mSwipeRefreshLayout, new OnRefreshListener(){

            @Override
            public void onRefresh() {
                loadCCMBarriers();
            }

        });

        RefreshLayoutUtil.setRefreshScrollListener(mBarriersListView, mSwipeRefreshLayout);
    }


    //Load CCM Barriers
    private void loadCCMBarriers() {
        ccmService.getCarePlan("barriers", CarePlanModel.getBarrierInstance(), new CallBack(this, "getBarriersCallBack"),false);
    }



    public void getBarriersCallBack(Object sender, Object result) {
        CarePlanModel.getBarrierInstance().setBarriersList((CarePlanModel) result);

        // A zero code and valid barrier data are both required; otherwise the adapter is set to
        // null so that stale cached rows disappear behind the empty text.
        if (("" + CarePlanModel.getBarrierInstance().response.code).equalsIgnoreCase("0")
                && CarePlanModel.getBarrierInstance().isBarrierDataValid()) {
            setBarrierAdapter();
        } else {
            mBarriersListView.setAdapter(null);
            Util.setListViewEmptyViewText(mAQuery, "No Barrier found.");
        }

        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);

    }

    /**
     * Both callers check isBarrierDataValid first, so response.data.barriers is read only after
     * that check.
     */
    private void setBarrierAdapter() {
        mBarriersListView.setAdapter(new CCMBarriersAdapter(getActivity(), CarePlanModel.getBarrierInstance().response.data.barriers));
    }


    public class CCMBarriersAdapter extends BaseAdapter {
        private ArrayList<CarePlanModel.CCMBarriers> dataList = new ArrayList<>();
        private Context mContext;
        private LayoutInflater mInflater;

        public CCMBarriersAdapter(Context context, ArrayList<CarePlanModel.CCMBarriers> dataList) {
            mContext = context;
            mInflater = LayoutUtil.getLayoutInflater(mContext);
            this.dataList = dataList;
        }

        public int getCount() {
            return dataList.size();
        }

        @Override
        public CarePlanModel.CCMBarriers getItem(int position) {
            return dataList.get(position);
        }

        /**
         * The position serves as the item id.
         */
        public long getItemId(int id) {
            return id;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final CCMEventsHolder holder;
            View rowView;
            if (convertView == null) {
                holder = new CCMEventsHolder();
                // Passing the parent with attach set to false lets the row take its layout params
                // from the list without being added to it.
                rowView = mInflater.inflate(R.layout.ccm_barriers_item, parent, false);

                holder.tvTitle = (TextView) rowView.findViewById(R.id.tvTitle);
                holder.tvAddedDate = (TextView) rowView.findViewById(R.id.tvDate);
                holder.flowLayout = (FlowLayout) rowView.findViewById(R.id.flowlayout);
                rowView.setTag(holder);
            } else {
                rowView = convertView;
                holder = (CCMEventsHolder) convertView.getTag();
            }

            CarePlanModel.CCMBarriers ccmBarriers = getItem(position);

            // A null or empty barrier title leaves the row title blank; otherwise each word is
            // capitalized.
            String title="";
            if (ccmBarriers.barrierTitle!=null && !ccmBarriers.barrierTitle.isEmpty()){
                title = Util.capitalizeFirstLetterOfEachWord(ccmBarriers.barrierTitle);
            }
            holder.tvTitle.setText(title);

            // The condition chips are rebuilt on every bind; the whole FlowLayout is hidden when a
            // barrier has no health conditions.
            if (ccmBarriers.healthConditionsName!=null && !ccmBarriers.healthConditionsName.isEmpty()){
                holder.flowLayout.setVisibility(View.VISIBLE);
                CCMSummaryParentFragment.populatePatientDiseases(getActivity(),holder.flowLayout, ccmBarriers.healthConditionsName);
            }else{
                holder.flowLayout.setVisibility(View.GONE);
            }

            // The date line needs both a non-empty created value and a non-null creator. It shows
            // "creator - date", with created converted from "yyyy-MM-dd" to "MM/dd/yyyy";
            // otherwise the line is hidden.
            if (ccmBarriers.created != null && !ccmBarriers.created.isEmpty() && ccmBarriers.created_by!=null) {
                holder.tvAddedDate.setVisibility(View.VISIBLE);
                String addedDate = Util.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", ccmBarriers.created);
                holder.tvAddedDate.setText(ccmBarriers.created_by + " - " + addedDate);
            } else {
                holder.tvAddedDate.setVisibility(View.GONE);
            }

            // Returning true consumes every long press on the row, so nothing else reacts to it. A
            // fresh listener is attached on each bind.
            rowView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
            return rowView;
        }

        private class CCMEventsHolder {
            TextView tvTitle;
            TextView tvAddedDate;
            public FlowLayout flowLayout;
        }

    }




}
