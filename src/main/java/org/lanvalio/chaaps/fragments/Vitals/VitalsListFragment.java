/*
 * Shows a patient's vitals in a pull-to-refresh recycler list backed by the shared
 * VitalsListModel. onCreate reads the direction and vital type set by newInstance. onViewCreated
 * builds the views, then either requests page one through VitalsService or renders what the model
 * already holds, depending on VitalsUtil's updateList flag. getVitalsCallBack stores the response,
 * keeps its pagination meta on success, and shows either the adapter or an empty message.
 * loadMoreCallBack appends a further page, and mLoadingData blocks a second full load until the
 * first callback runs.
 */
package org.lanvalio.chaaps.fragments.Vitals;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import java.util.ArrayList;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.fragments.Vitals.adapter.VitalsListRvAdapter;
import org.lanvalio.chaaps.fragments.Vitals.enums.VitalsFilterEnum;
import org.lanvalio.chaaps.fragments.Vitals.enums.VitalsTypeEnum;
import org.lanvalio.chaaps.fragments.Vitals.models.VitalsListItemModel;
import org.lanvalio.chaaps.fragments.Vitals.models.VitalsListModel;
import org.lanvalio.chaaps.fragments.Vitals.services.VitalsService;
import org.lanvalio.chaaps.fragments.Vitals.util.VitalsUtil;
import org.lanvalio.chaaps.models.Patient;
import org.lanvalio.chaaps.services.CallBack;
import org.lanvalio.chaaps.util.AppData;
import org.lanvalio.chaaps.util.PaginationMetaModel;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.Urls;
import org.lanvalio.chaaps.util.Util;
import org.lanvalio.chaaps.util.recyclerViewUtil.FloatBtnEnum;
import org.lanvalio.chaaps.util.recyclerViewUtil.PaginationUtil;
import org.lanvalio.chaaps.util.recyclerViewUtil.RecyclerViewUtil;
import org.lanvalio.chaaps.util.recyclerViewUtil.irecyclerview.IRecyclerView;
import org.lanvalio.chaaps.util.refreshUtil.RefreshLayoutUtil;

public class VitalsListFragment extends BaseFragment {
    private VitalsListItemModel mDeletedItem;
    private VitalsFilterEnum mFilterEnum;
    private String paramStartDate = "";
    private String paramEndDate = "";
    private IRecyclerView mVitalsRView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private VitalsListRvAdapter mVitalListAdapter;
    private TextView mTvCurrentHeader;
    private PaginationMetaModel paginationMetaModel;
    private boolean isLoadingMore = true;
    private boolean mLoadingData = false;
    private String mNavigationDirection;
    private VitalsTypeEnum mVitalType;
    private VitalsService vitalsService;
    private int page = 1;
    private MenuItem mMenuDateFilter;
    private MenuItem mMenuThisEncounter;
    private MenuItem mMenuAllEncounter;
    private Button btnStartDate, btnEndDate;
    private AQuery headerQuery;

    /**
     * These keys must match the ones onCreate reads. The patient entry is not read anywhere in
     * this class.
     */
    public static VitalsListFragment newInstance(Patient patient, String direction, VitalsTypeEnum vitalsType) {
        VitalsListFragment instance = new VitalsListFragment();
        Bundle args = new Bundle();
        args.putSerializable("patientPassingKey", patient);
        args.putString("direction_key", direction);
        args.putSerializable("vital_type_key", vitalsType);
        instance.setArguments(args);

        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        vitalsService = new VitalsService(getAct());
        // With invalid arguments, mNavigationDirection and mVitalType stay null.
        if (isValidArgs()) {
            mNavigationDirection = getArgStr("direction_key");

            mVitalType = (VitalsTypeEnum) getSerialize("vital_type_key");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears the passed menu, so no earlier items remain while this fragment is shown.
        menu.clear();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_vitals_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Resets the guard so a newly created view can start a load even if an earlier request
        // never reached its callback.
        mLoadingData = false;
        // Passing any non-empty direction turns the options menu off for this fragment.
        if (TextUtils.isTextValid(mNavigationDirection)) {
            setHasOptionsMenu(false);
        }

        updateFilterOnRefresh();

        mAQuery = new AQuery(getAct(), view);
        mVitalsRView = RecyclerViewUtil.getIRecyclerViewWithFloatingButton(mAQuery, FloatBtnEnum.HIDE_BTN);
        // Removes horizontal padding. The vertical padding keeps the view's current top and
        // bottom padding.
        mVitalsRView.setPadding(0, mVitalsRView.getPaddingTop(), 0, mVitalsRView.getPaddingBottom());
        RecyclerViewUtil.setRecyclerSettingNoDivider(getAct(), mVitalsRView);
        Util.setListViewEmptyViewText(mAQuery, "");

        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery);
        // A pull resets the filter to ALL and reloads page one without the progress indicator.
        RefreshLayoutUtil.setOnRefreshListener(mSwipeRefreshLayout, () -> {
            updateFilterOnRefresh();
            loadVitals(false);
        });
        RefreshLayoutUtil.setRefreshScrollListener(mVitalsRView, mSwipeRefreshLayout);

        mAQuery.id(R.id.addFloatingBtn).clicked(v -> {
        });

        // When updateList is false the list is fetched from the server; when it is true the data
        // already in VitalsListModel is shown without a request.
        if (!VitalsUtil.getInstance().updateList) {
            loadVitals(true);
            VitalsUtil.getInstance().updateList = false;
        } else {
            setVitalsAdapter(false);
        }

        loadVitalsMeta();
    }

    private boolean isValidRv() {
        return mVitalsRView != null;
    }

    @Override
    public void onCustomBackPress() {
        super.onCustomBackPress();
    }

    private void updateFilterOnRefresh() {
        mFilterEnum = VitalsFilterEnum.ALL;
    }

    /**
     * Does nothing while mLoadingData is set, and that flag is cleared only in getVitalsCallBack.
     * Each accepted call restarts paging at page 1.
     */
    private void loadVitals(boolean isShowProgress) {
        if (!mLoadingData) {
            mLoadingData = true;
            page = 1;
            String url = getVitalsUrl();
            // The string names getVitalsCallBack below, which is the method that receives this
            // request's result.
            vitalsService.getPatientVitals(url, new CallBack(this, "getVitalsCallBack"), isShowProgress);
            loadVitalsMeta();
        }
    }

    private void loadVitalsMeta() {
    }

    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle("Vitals", true);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void getVitalsCallBack(Object sender, Object result) {
        getListInstance().setList((VitalsListModel) result);
        // Prefixing with "" turns a null code into the text "null", so a missing code counts as
        // failure instead of throwing.
        String code = "" + getListInstance().response.code;
        if (code.equalsIgnoreCase("0")) {
            paginationMetaModel = this.getListInstance().response.meta;
            VitalsUtil.getInstance().updateList = false;
        }

        // For example, code "0" with an empty data list still goes to setEmptyMessage and clears
        // the top text, while the meta has already been saved above.
        if (code.equalsIgnoreCase("0") && getListInstance().isValidData()) {
            setVitalsAdapter(false);
        } else {
            setEmptyMessage();

            RecyclerViewUtil.setListTopText(mAQuery, null);
        }

        // Both branches stop the refresh spinner and release the load guard.
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
        mLoadingData = false;
    }

    /**
     * Installs an empty adapter so stale rows disappear. The "No record found" text appears only
     * when the model really has no data.
     */
    private void setEmptyMessage() {
        if (isValidRv()) {
            mVitalsRView.setIAdapter(new VitalsListRvAdapter(getActivity(), new ArrayList<>(), false));
            RecyclerViewUtil.setRecyclerSettingNoDivider(getAct(), mVitalsRView);
        }
        if (!this.getListInstance().isValidData()) {
            Util.setListViewEmptyViewText(mAQuery, "No record found");
        }
    }

    /**
     * With isLoadMore and an existing adapter, this only calls notifyDataSetChanged, so the rows
     * shown come from the list that adapter was built with. Otherwise it builds a new adapter over
     * the current response.data.
     */
    private void setVitalsAdapter(boolean isLoadMore) {
        if (!getListInstance().isValidData()) {
            setEmptyMessage();
            return;
        }

        RecyclerViewUtil.setListTopText(mAQuery, getListInstance().response.meta);

        if (mVitalListAdapter != null && isLoadMore) {
            mVitalListAdapter.notifyDataSetChanged();
        } else {
            mVitalListAdapter = new VitalsListRvAdapter(getActivity(), getListInstance().response.data, false);
            if (isValidRv()) {
                RecyclerViewUtil.setRecyclerSettingNoDivider(getAct(), mVitalsRView);
                mVitalsRView.setIAdapter(mVitalListAdapter);
            }
            Util.setListViewEmptyViewText(mAQuery, "");
        }
    }

    /**
     * Goes through getInstance on every call, so once setList swaps the instance, later calls see
     * the new one.
     */
    private VitalsListModel getListInstance() {
        return VitalsListModel.getInstance();
    }

    /**
     * Appends the page, refreshes the list, re-enables isLoadingMore, and hides both the load-more
     * footer and the refresh spinner.
     */
    public void loadMoreCallBack(Object sender, Object result) {
        appendList(result);

        setVitalsAdapter(true);
        isLoadingMore = true;

        RecyclerViewUtil.stopLoadMoreView(mAQuery);
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    private void appendList(Object result) {
        VitalsListModel vitalsList = (VitalsListModel) result;

        // When the page meta is invalid, page steps back by one, for example from 3 to 2, so the
        // same page number can be asked for again.
        if (PaginationUtil.getInstance().isValidPage(vitalsList.response.meta)) {
            getListInstance().appendList(vitalsList);
            // Clones the meta so the model does not share that object with the response it came
            // from.
            getListInstance().response.meta = vitalsList.response.meta.clone();
        } else
            page--;
    }

    private String getVitalsUrl() {
        VitalsUtil.getVitalTypeKey(mVitalType);

        // the type and filter are not part of the request URL
        if (mFilterEnum != null) {
            switch (mFilterEnum) {
                case ALL:
                case THIS_ENCOUNTER:
                case DATE_RANGE:
                    break;
            }
        }
        // The format arguments are the user token and then the patient id, and they must follow
        // the placeholder order of Urls.getVitalsList.
        return String.format(Urls.getVitalsList(), AppData.getUserToken(), getPatPid());
    }

    @Override
    public void onDestroyView() {
        // Releases the swipe layout and the recycler view before the base class tears down the
        // view.
        RefreshLayoutUtil.clearSwipe(mSwipeRefreshLayout);
        RecyclerViewUtil.clearRv(mVitalsRView);
        super.onDestroyView();
    }


}
