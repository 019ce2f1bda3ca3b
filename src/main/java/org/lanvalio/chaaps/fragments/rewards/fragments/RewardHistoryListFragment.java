/*
 * Shows a swipe-to-refresh list of a patient's claimed rewards for one filter value, which is
 * passed in through the fragment arguments. The filter is read in onCreate and the first fetch
 * runs in onViewCreated. Both that fetch and pull-to-refresh go through getRewardsHistory to
 * RewardsApiService, which answers by calling oldRewardsListCallBack by name. That callback stores
 * the response in the shared ClaimedRewardsModel singleton and sets the empty-list text, then
 * setRewardsAdapter builds a fresh adapter over the singleton's data. When RewardsUtil counts the
 * filter as approved, tapping a row opens a RewardClaimedDialogFragment.
 */
package org.lanvalio.chaaps.fragments.rewards.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.fragments.rewards.RewardsUtil;
import org.lanvalio.chaaps.fragments.rewards.models.ClaimedRewardsModel;
import org.lanvalio.chaaps.fragments.rewards.models.RewardItemModel;
import org.lanvalio.chaaps.fragments.rewards.services.RewardsApiService;
import org.lanvalio.chaaps.services.CallBack;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.Util;
import org.lanvalio.chaaps.util.listUtil.ListItemUtil;
import org.lanvalio.chaaps.util.recyclerViewUtil.FloatBtnEnum;
import org.lanvalio.chaaps.util.recyclerViewUtil.RecyclerViewAdapter;
import org.lanvalio.chaaps.util.recyclerViewUtil.RecyclerViewUtil;
import org.lanvalio.chaaps.util.refreshUtil.RefreshLayoutUtil;

public class RewardHistoryListFragment extends BaseFragment {

    /**
     * Argument key under which newInstance stores the filter and onCreate reads it back.
     */
    private static final String BUNDLE_FILTER_KEY = "bundle_filter_key";
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private RewardsApiService mRewardsApiService;
    private RecyclerViewAdapter<RewardItemModel> mRecyclerViewAdapter;
    /**
     * Passed to the history request and tested with RewardsUtil.isFilterApproved; it stays null if
     * the fragment has no arguments and becomes "" if the key is absent.
     */
    private String mSelectedFilter;

    /**
     * The filter goes into the arguments so that onCreate can read it back from getArguments.
     */
    public static RewardHistoryListFragment newInstance(String filterFlag) {

        RewardHistoryListFragment fragment = new RewardHistoryListFragment();

        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_FILTER_KEY, filterFlag);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The service is created before any view exists, so onViewCreated can fetch straight away.
        mRewardsApiService = new RewardsApiService(getActivity());
        if (getArguments() != null) {
            mSelectedFilter = getArguments().getString(BUNDLE_FILTER_KEY, "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_reward_claim_history, container, false);
        // mAQuery must be set here, before onViewCreated runs, because the refresh layout,
        // recycler view and empty-text helpers there all look up views through it.
        mAQuery = new AQuery(getActivity(), view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery);
        mRecyclerView = RecyclerViewUtil.getRecyclerViewWithFloatingButton(mAQuery, FloatBtnEnum.HIDE_BTN);
        // Blanks the empty-view text so no message shows before the first response arrives.
        Util.setListViewEmptyViewText(mAQuery, "");
        // The first fetch passes isRefresh true only when the filter is not approved; an approved
        // filter sends false, the same value a pull-to-refresh sends.
        getRewardsHistory(!RewardsUtil.isFilterApproved(mSelectedFilter));

        // Pull-to-refresh always passes false, whatever the filter.
        RefreshLayoutUtil.setOnRefreshListener(mSwipeRefreshLayout, () -> {
            getRewardsHistory(false);
        });

        RefreshLayoutUtil.setRefreshScrollListener(mRecyclerView, mSwipeRefreshLayout);
    }

    private void getRewardsHistory(boolean isRefresh) {
        // CallBack finds the target method by this string, so renaming oldRewardsListCallBack
        // needs the string changed with it.
        mRewardsApiService.getPatientRewardHistory(mSelectedFilter, new CallBack(this, "oldRewardsListCallBack"),
                isRefresh);
    }

    /**
     * The result is cast to ClaimedRewardsModel, so any other type throws ClassCastException here.
     */
    public void oldRewardsListCallBack(Object sender, Object result) {
        ClaimedRewardsModel.getInstance().setList((ClaimedRewardsModel) result);

        // Concatenating with "" turns the code into text even when it is null (giving "null"), so
        // only a code that prints as "0" counts as success.
        String errorCode = "" + ClaimedRewardsModel.getInstance().response.code;
        String errorDesc = "" + ClaimedRewardsModel.getInstance().response.message;

        if (errorCode.equalsIgnoreCase("0")) {
            if (ClaimedRewardsModel.getInstance().isDataValid()) {
                Util.setListViewEmptyViewText(mAQuery, "");
            } else {
                Util.setListViewEmptyViewText(mAQuery, "No records found");
            }
        } else {
            // On failure the no-records text is set and the server message is toasted; the adapter
            // is still rebuilt below from whatever the singleton holds.
            Util.setListViewEmptyViewText(mAQuery, "No records found");
            showToast(getActivity(), errorDesc);
        }

        // Runs on every path, so each response replaces the list and stops the refresh spinner.
        setRewardsAdapter();
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    private void setRewardsAdapter() {
        // Cleared first so that an invalid result sets a null adapter, which detaches the previous
        // rows.
        mRecyclerViewAdapter = null;

        if (ClaimedRewardsModel.getInstance().isDataValid()) {

            mRecyclerViewAdapter = new RecyclerViewAdapter<RewardItemModel>(ClaimedRewardsModel.getInstance().response.data) {
                @Override
                public ViewHolder setViewHolder(ViewGroup parent) {
                    View view = ListItemUtil.getInflatedLayout(getActivity(), R.layout.claimed_reward_list_item,
                            parent);
                    return new ViewHolder(view);
                }

                @Override
                public void onBindData(RecyclerView.ViewHolder holder, RewardItemModel rewardItemModel) {

                    ViewHolder redeemHolder = (ViewHolder) holder;
                    redeemHolder.tvTitle.setText(TextUtils.makeFirstLetterCapital(rewardItemModel.getTitle()));
                    redeemHolder.tvDescription.setText(TextUtils.getFormatText(rewardItemModel.getDescription()));
                    redeemHolder.tvPoints.setText(rewardItemModel.getPoints() + " points");
                    // Reformats the created date from year-month-day to month/day/year for
                    // display.
                    redeemHolder.tvClaimedDate.setText(Util.getFormattedDate("yyyy-MM-dd",
                            "MM/dd/yyyy", rewardItemModel.getCreated()));

                    // Reset to GONE before the check because rows are recycled; without it a row
                    // last bound to an approved item would keep the badge.
                    redeemHolder.imgApproved.setVisibility(View.GONE);
                    if (RewardsUtil.isFilterApproved(rewardItemModel.getRewardStatus())) {
                        redeemHolder.imgApproved.setVisibility(View.VISIBLE);
                    }

                    // mSelectedFilter is fixed for the fragment, so in one list either every row
                    // gets this listener or none does.
                    if (RewardsUtil.isFilterApproved(mSelectedFilter)) {
                        redeemHolder.itemView.setOnClickListener(view -> {
                            RewardClaimedDialogFragment.newInstance(rewardItemModel).show(getFragmentManager(), "Dialog");
                        });
                    }
                }


            };
        }

        mRecyclerView.setAdapter(mRecyclerViewAdapter);
        RecyclerViewUtil.setRecyclerSetting(getActivity(), mRecyclerView);
    }

    /**
     * Looks up the row views of claimed_reward_list_item once per row, so binding does not search
     * the view tree each time.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvTitle;
        TextView tvDescription;
        TextView tvPoints;
        TextView tvClaimedDate;
        ImageView imgApproved;

        public ViewHolder(View v) {
            super(v);
            tvTitle = ListItemUtil.getTV(v, R.id.tv_title);
            tvDescription = ListItemUtil.getTV(v, R.id.tv_description);
            tvPoints = ListItemUtil.getTV(v, R.id.tv_points);
            tvClaimedDate = ListItemUtil.getTV(v, R.id.tv_claim);
            imgApproved = ListItemUtil.getImgV(v, R.id.img_approved);
        }
    }
}
