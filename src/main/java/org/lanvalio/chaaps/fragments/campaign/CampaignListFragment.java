/*
 * Shows a refreshable list of campaigns for the id from AppData.getPid(). CampaignService fetches
 * the list and hands the result to getCampaignCallBack. That method stores it in the model from
 * CampaignListModel.getInstance(), which the fragment reads each time instead of keeping its own
 * copy. onViewCreated either starts a load or, if that model already holds valid data, binds it at
 * once.
 */
package org.lanvalio.chaaps.fragments.campaign;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.fragments.campaign.adapter.CampaignListRvAdapter;
import org.lanvalio.chaaps.fragments.campaign.models.CampaignListModel;
import org.lanvalio.chaaps.fragments.campaign.service.CampaignService;
import org.lanvalio.chaaps.services.CallBack;
import org.lanvalio.chaaps.util.AppData;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.Util;
import org.lanvalio.chaaps.util.recyclerViewUtil.FloatBtnEnum;
import org.lanvalio.chaaps.util.recyclerViewUtil.RecyclerViewUtil;
import org.lanvalio.chaaps.util.refreshUtil.RefreshLayoutUtil;

public class CampaignListFragment extends BaseFragment {
    private CampaignListRvAdapter mCampaignListAdapter;
    private RecyclerView mCampaignRView;
    private CampaignService campaignService;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Read from the "direction_key" argument in onCreate; when it holds text, onViewCreated turns
     * this fragment's options menu off.
     */
    private String mNavigationDirection;
    private boolean mLoadingData = false;
    private int page = 1;

    public CampaignListFragment() {
        // Required empty public constructor
    }

    public static CampaignListFragment newInstance(String args) {
        CampaignListFragment fragment = new CampaignListFragment();
        Bundle argument = new Bundle();
        argument.putString("direction_key", args);
        fragment.setArguments(argument);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        campaignService = new CampaignService(getAct());
        if (isValidArgs()) {
            mNavigationDirection = getArgStr("direction_key");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_vitals_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mLoadingData = false;

        if (TextUtils.isTextValid(mNavigationDirection)) {
            setHasOptionsMenu(false);
        }

        mAQuery = new AQuery(getAct(), view);
        mCampaignRView = RecyclerViewUtil.getIRecyclerViewWithFloatingButton(mAQuery, FloatBtnEnum.HIDE_BTN);
        mCampaignRView.setPadding(0, mCampaignRView.getTop(), 0, mCampaignRView.getBottom());
        RecyclerViewUtil.setRecyclerSettingNoDivider(getAct(), mCampaignRView);
        Util.setListViewEmptyViewText(mAQuery, "");

        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery);
        // Pull-to-refresh calls loadCampaign(false), while the first load below passes true; the
        // flag reaches the service as refreshData.
        RefreshLayoutUtil.setOnRefreshListener(mSwipeRefreshLayout, () -> loadCampaign(false));
        RefreshLayoutUtil.setRefreshScrollListener(mCampaignRView, mSwipeRefreshLayout);

        mAQuery.id(R.id.addFloatingBtn).visibility(View.GONE).clicked(v -> {
        });

        // With valid data already in the shared model, no request is made and a rebuilt view
        // reuses the stored list.
        if (!getListInstance().isValidData()) {
            loadCampaign(true);
        } else {
            setCampaignAdapter();
        }
    }

    private boolean isValidRv() {
        return mCampaignRView != null;
    }

    @Override
    public void onCustomBackPress() {
        super.onCustomBackPress();
    }

    private void loadCampaign(boolean refreshData) {
        // The result comes back to getCampaignCallBack, named here only by a string, so that
        // string and the method name must stay in step.
        campaignService.getCampaignList(AppData.getPid(), new CallBack(this, "getCampaignCallBack"), refreshData);
    }

    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle("Campaign", true);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The result is stored before it is checked, so the model keeps even a failed response. The
     * code is turned into text first: a code of 0 gives "0" and, with valid data, leads to
     * binding. Any other code, or no valid data, shows the empty state and clears the top text.
     * onRefreshFinish runs on both paths.
     */
    public void getCampaignCallBack(Object sender, Object result) {
        getListInstance().setList((CampaignListModel) result);
        if (("" + getListInstance().response.code).equalsIgnoreCase("0") && getListInstance().isValidData()) {
            setCampaignAdapter();
        } else {
            setEmptyMessage();
            RecyclerViewUtil.setListTopText(mAQuery, null);
        }
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    /**
     * Sets the text only when the model has no valid data; with a non-zero code but valid data,
     * the empty text is left as it was.
     */
    private void setEmptyMessage() {
        if (!getListInstance().isValidData()) {
            Util.setListViewEmptyViewText(mAQuery, "No record found");
        }
    }

    /**
     * Each call builds a new adapter over response.data rather than updating the old one.
     * Afterwards it clears the empty-view text, since rows are now shown.
     */
    private void setCampaignAdapter() {
        if (!getListInstance().isValidData()) {
            setEmptyMessage();
            return;
        }
        if (isValidRv()) {
            mCampaignListAdapter = new CampaignListRvAdapter(getAct(), getListInstance().response.data);
            RecyclerViewUtil.setRecyclerSettingNoDivider(getAct(), mCampaignRView);
            mCampaignRView.setAdapter(mCampaignListAdapter);
        }
        Util.setListViewEmptyViewText(mAQuery, "");

    }

    private CampaignListModel getListInstance() {
        return CampaignListModel.getInstance();
    }

    @Override
    public void onDestroyView() {
        RefreshLayoutUtil.clearSwipe(mSwipeRefreshLayout);
        super.onDestroyView();
    }

}
