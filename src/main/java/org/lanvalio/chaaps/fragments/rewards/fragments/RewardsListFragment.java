/*
 * Shows the patient's point balance above the list of rewards they can redeem, with taps leading
 * to claim history and to the points detail screen. onViewCreated wires the views and calls
 * loadPointsAndRewards, which loads points through RewardsUtil. From inside that points callback
 * it then requests the available rewards from RewardsApiService, so rows are bound only after the
 * points load has answered. rewardsListCallBack stores the rewards in the AvailableRewardsModel
 * singleton, and setProvidersAdapter rebuilds the list, asking RewardsUtil whether each reward is
 * claimable. A row's claim button sends a redeem request; on success, claimRewardCallback shows a
 * confirmation dialog and reloads both points and rewards.
 */
package org.lanvalio.chaaps.fragments.rewards.fragments;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.fragments.rewards.RewardsUtil;
import org.lanvalio.chaaps.fragments.rewards.models.AvailableRewardsModel;
import org.lanvalio.chaaps.fragments.rewards.models.PatientRewardsPonintModel;
import org.lanvalio.chaaps.fragments.rewards.models.RewardItemModel;
import org.lanvalio.chaaps.fragments.rewards.services.RewardsApiService;
import org.lanvalio.chaaps.models.GeneralModel;
import org.lanvalio.chaaps.services.CallBack;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.Util;
import org.lanvalio.chaaps.util.listUtil.ListItemUtil;
import org.lanvalio.chaaps.util.recyclerViewUtil.RecyclerViewAdapter;
import org.lanvalio.chaaps.util.recyclerViewUtil.RecyclerViewUtil;
import org.lanvalio.chaaps.util.refreshUtil.RefreshLayoutUtil;

public class RewardsListFragment extends BaseFragment {

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mPatientRecyclerView;
    /**
     * Kept as a field so a points-only reload can rebind rows; it is null whenever the last
     * response had no valid data.
     */
    private RecyclerViewAdapter mRecyclerViewAdapter;
    private RewardsApiService mRewardsApiService;
    /**
     * Cached because the points callback writes the new balance into it.
     */
    private TextView mTvPatientPoints;

    public static RewardsListFragment newInstance() {
        Bundle bundle = new Bundle();

        RewardsListFragment fragment = new RewardsListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRewardsApiService = new RewardsApiService(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_rewards_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created before any lookup below, since every view in this method is found through it.
        mAQuery = new AQuery(getActivity(), view);
        mTvPatientPoints = mAQuery.id(R.id.tv_points).getTextView();

        // Opens claim history and hands ClaimedRewardPagerFragment a direction string.
        mAQuery.id(R.id.tv_history_claims).clicked(v -> {
            BaseActivity.replaceFragment(getActivity(), ClaimedRewardPagerFragment.
                    newInstance("direction_rewards_listing"));
        });

        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery);
        // Pull-to-refresh passes flag false, while the first load and the post-claim reload pass
        // true; the flag reaches both loadPatientPoints and getAvailableRewards.
        RefreshLayoutUtil.setOnRefreshListener(mSwipeRefreshLayout, () -> {
            loadPointsAndRewards(true, false);
        });

        mAQuery.id(R.id.ll_points).clicked(v -> {
            BaseActivity.replaceFragment(getActivity(), PatientPointsListFragment.newInstance());
        });

        mPatientRecyclerView = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery);
        Util.setListViewEmptyViewText(mAQuery, "");
        RefreshLayoutUtil.setRefreshScrollListener(mPatientRecyclerView, mSwipeRefreshLayout);
        loadPointsAndRewards(true, true);
    }

    /**
     * isNeedRewards chooses between fetching the rewards again and only rebinding the current rows
     * against the new balance; every caller here passes true.
     */
    private void loadPointsAndRewards(boolean isNeedRewards, boolean flag) {
        RewardsUtil.getInstance().loadPatientPoints(getActivity(), flag, isSuccess -> {
            // The section is shown whether or not the points load succeeded; on failure the
            // previous point text stays in place.
            mAQuery.id(R.id.ll_rewards_parent).visible();
            if (isSuccess) {
                mTvPatientPoints.setText(PatientRewardsPonintModel.getInstance().getPoints());
            }
            if (isNeedRewards) {
                getRewardsList(flag);
            } else {
                // Guards the case where no valid rewards were loaded, so there is no adapter to
                // notify.
                if (mRecyclerViewAdapter != null) {
                    mRecyclerViewAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    public void getRewardsList(boolean isCustomfield) {
        // CallBack finds the target method by this string, so it must match rewardsListCallBack.
        CallBack mCallBack = new CallBack(this, "rewardsListCallBack");
        mRewardsApiService.getAvailableRewards(mCallBack, isCustomfield);
    }

    public void rewardsListCallBack(Object sender, Object response) {
        AvailableRewardsModel.getInstance().setList((AvailableRewardsModel) response);

        // As in the history list, only a code whose text is "0" counts as success; a null code
        // becomes "null".
        String errorCode = "" + AvailableRewardsModel.getInstance().response.code;
        String errorDesc = "" + AvailableRewardsModel.getInstance().response.message;

        if (errorCode.equalsIgnoreCase("0")) {
            if (AvailableRewardsModel.getInstance().isDataValid()) {
                Util.setListViewEmptyViewText(mAQuery, "");
            } else {
                Util.setListViewEmptyViewText(mAQuery, "No rewards available at the moment");
            }
        } else {
            // A failed request gets the same empty text as an empty list, and no message is shown
            // to the user.
            Util.setListViewEmptyViewText(mAQuery, "No rewards available at the moment");
        }

        // Runs on every path, so the list is rebuilt and the refresh spinner stops after each
        // response.
        setProvidersAdapter();
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    private void setProvidersAdapter() {
        // Cleared first so an invalid result sets a null adapter and removes the old rows.
        mRecyclerViewAdapter = null;

        if (AvailableRewardsModel.getInstance().isDataValid()) {

            mRecyclerViewAdapter = new RecyclerViewAdapter<RewardItemModel>(AvailableRewardsModel.getInstance().response.data) {
                @Override
                public ViewHolder setViewHolder(ViewGroup parent) {
                    View view = ListItemUtil.getInflatedLayout(getActivity(), R.layout.rewards_list_item, parent);
                    return new ViewHolder(view);
                }

                @Override
                public void onBindData(RecyclerView.ViewHolder holder, RewardItemModel rewardItemModel) {
                    ViewHolder patientHolder = (ViewHolder) holder;
                    patientHolder.tvTitle.setText(TextUtils.makeFirstLetterCapital(rewardItemModel.getTitle()));
                    patientHolder.tvDescription.setText(TextUtils.getFormatText(rewardItemModel.getDescription()));
                    patientHolder.tvPoints.setText(rewardItemModel.getPoints() + " points");

                    // RewardsUtil sets the claim button's state from this reward's point cost.
                    RewardsUtil.getInstance().handleRedeemView(patientHolder.btnClaim, rewardItemModel.getPointsInt());
                    // A new listener is set on each bind, so a recycled row always redeems the
                    // reward it is currently showing.
                    patientHolder.btnClaim.setOnClickListener(view -> {
                        redeemReward(rewardItemModel);

                    });
                    // Fresh layout params on each bind, so gravity left over from an earlier item
                    // never carries into this one.
                    FrameLayout.LayoutParams pointLayoutParams = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    // Claimable rewards hide the grey overlay, pin the points to the top and use
                    // normal colours; otherwise the overlay shows, the points are centred, and
                    // title and points turn grey. Both branches set all four properties, so
                    // recycled rows keep nothing from their earlier item.
                    if (RewardsUtil.getInstance().isRewardClaimable(rewardItemModel.getPointsInt())) {
                        patientHolder.rlDisabedView.setVisibility(View.GONE);
                        pointLayoutParams.gravity = Gravity.TOP;
                        patientHolder.tvPoints.setTextColor(ContextCompat.getColor(getActivity(), R.color.summary_text_color));
                        patientHolder.tvTitle.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                    } else {
                        patientHolder.rlDisabedView.setVisibility(View.VISIBLE);
                        pointLayoutParams.gravity = Gravity.CENTER_VERTICAL;
                        patientHolder.tvPoints.setTextColor(ContextCompat.getColor(getActivity(), R.color.gray_goose));
                        patientHolder.tvTitle.setTextColor(ContextCompat.getColor(getActivity(), R.color.gray_goose));
                    }
                    patientHolder.tvPoints.setLayoutParams(pointLayoutParams);
                    // The reward's image is loaded by its uuid.
                    RewardsUtil.loadRewardImage(patientHolder.imgReward, rewardItemModel.getUuid());
                }
            };
        }

        mPatientRecyclerView.setAdapter(mRecyclerViewAdapter);
        RecyclerViewUtil.setRecyclerSetting(getActivity(), mPatientRecyclerView);
    }

    /**
     * A null model does nothing; otherwise the reward is redeemed by id, and the answer goes to
     * claimRewardCallback.
     */
    private void redeemReward(RewardItemModel model) {
        if (model == null) {
            return;
        }
        mRewardsApiService.redeemReward(model.getId(), new CallBack(this, "claimRewardCallback"), true);
    }

    /**
     * The response is cast to GeneralModel. On code "0" the confirmation dialog shows, and a full
     * reload brings the balance and each row's claimable state up to date after the spent points;
     * any other code toasts the server message.
     */
    public void claimRewardCallback(Object sender, Object response) {
        GeneralModel.getInstance().setList((GeneralModel) response);

        String errorCode = "" + GeneralModel.getInstance().response.code;
        String errorDesc = "" + GeneralModel.getInstance().response.message;

        if (errorCode.equalsIgnoreCase("0")) {
            showRewardClaimedDialog();
            loadPointsAndRewards(true, true);
        } else {
            showToast(errorDesc);
        }
    }

    private void showRewardClaimedDialog() {
        // Passes null as the item, unlike the history list, which passes the tapped reward.
        RewardClaimedDialogFragment.newInstance(null).show(getFragmentManager(), "Dialog");
    }

    /**
     * Holds the views of one rewards_list_item row, found once when the holder is created.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        TextView tvDescription;
        TextView tvPoints;
        Button btnClaim;
        ImageView imgReward;
        RelativeLayout rlDisabedView;

        public ViewHolder(View v) {
            super(v);
            tvTitle = ListItemUtil.getTV(v, R.id.tv_title);
            tvDescription = ListItemUtil.getTV(v, R.id.tv_description);
            tvPoints = ListItemUtil.getTV(v, R.id.tv_points);
            btnClaim = ListItemUtil.getBtn(v, R.id.btn_claim);
            imgReward = ListItemUtil.getImgV(v, R.id.img_reward);
            // The disabled overlay comes from a generic view lookup and is cast, so the layout
            // must keep rl_disabled_grey as a RelativeLayout.
            rlDisabedView = (RelativeLayout) ListItemUtil.getView(v, R.id.rl_disabled_grey);
        }
    }

    /**
     * Runs every time the fragment starts, so the title is set again when the fragment starts
     * anew.
     */
    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle("Rewards", true);
    }
}
