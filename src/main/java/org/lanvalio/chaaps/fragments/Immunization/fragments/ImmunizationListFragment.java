/*
 * Shows one patient's immunization records in a paged recycler view, backed by the shared
 * ImmunizationListModel singleton and the page counter in ImmunizationSearchModel. A page-1 reload
 * runs 300 ms after the view is built and again on swipe-to-refresh; its response reaches
 * immunizationListCallBack, which stores the list, records pagination meta and shows either the
 * adapter or the empty message. Scrolling to the end asks for the next page, and loadMoreCallBack
 * appends it. mLoadingData lets one reload run at a time, and isLoadingMore does the same for
 * next-page requests.
 */
package org.lanvalio.chaaps.fragments.Immunization.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import java.util.Timer;
import java.util.TimerTask;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.fragments.Immunization.adapters.ImmunizationListAdapter;
import org.lanvalio.chaaps.fragments.Immunization.models.ImmunizationListModel;
import org.lanvalio.chaaps.fragments.Immunization.models.ImmunizationSearchModel;
import org.lanvalio.chaaps.fragments.Immunization.services.ImmunizationServices;
import org.lanvalio.chaaps.services.CallBack;
import org.lanvalio.chaaps.util.AppData;
import org.lanvalio.chaaps.util.InputTextWatcher;
import org.lanvalio.chaaps.util.Urls;
import org.lanvalio.chaaps.util.Util;
import org.lanvalio.chaaps.util.recyclerViewUtil.FloatBtnEnum;
import org.lanvalio.chaaps.util.recyclerViewUtil.LoadMoreListener;
import org.lanvalio.chaaps.util.recyclerViewUtil.PaginationUtil;
import org.lanvalio.chaaps.util.recyclerViewUtil.RecyclerViewUtil;
import org.lanvalio.chaaps.util.recyclerViewUtil.irecyclerview.IRecyclerView;
import org.lanvalio.chaaps.util.refreshUtil.RefreshLayoutUtil;

public class ImmunizationListFragment extends BaseFragment {

    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * True while no next-page request is pending; onLoadMore clears it before sending one and
     * loadMoreCallBack sets it back.
     */
    private boolean isLoadingMore = true;
    private IRecyclerView mImmunizationListView;
    private ImmunizationListAdapter mImmunizationListAdapter;
    /**
     * Set while a page-1 reload is pending; loadImmunizationList does nothing while it is true,
     * and immunizationListCallBack clears it.
     */
    private boolean mLoadingData = false;
    private ImmunizationServices mImmunizationServices;
    private Timer mSearchTimer;

    public static ImmunizationListFragment newInstance() {
        return new ImmunizationListFragment();
    }

    /* Fragment life cycle started */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onClearData runs on the shared singleton once per instance, not once per view, so a view
        // rebuilt later for this same instance can still find rows loaded since.
        ImmunizationListModel.getInstance().onClearData();
        mImmunizationServices = new ImmunizationServices(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.immu_fragment_list, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle("Immunizations", true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mAQuery = new AQuery(getActivity(), view);

        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery);
        mImmunizationListView = RecyclerViewUtil.getIRecyclerViewWithFloatingButton(mAQuery, FloatBtnEnum.HIDE_BTN);

        Util.setListViewEmptyViewText(mAQuery, "");

        // A Handler made without a Looper binds to the current thread's, here the main one, so the
        // delayed lambda runs on the UI thread. If the model already holds valid rows they are
        // drawn at once and the reload passes false for isLoadingStart.
        new Handler().postDelayed(() -> {
            boolean showLoading = true;
            if (ImmunizationListModel.getInstance().isValidData()) {
                showLoading = false;
                setImmunizationAdapter(false);
            }
            loadImmunizationList(showLoading);
        }, 300);

        RefreshLayoutUtil.setOnRefreshListener(mSwipeRefreshLayout, () -> loadImmunizationList(false));
        RefreshLayoutUtil.setRefreshScrollListener(mImmunizationListView, mSwipeRefreshLayout);
    }

    @Override
    public void onCustomBackPress() {
        super.onCustomBackPress();
    }

    @Override
    public void showHideKeyboard(boolean isShow) {

    }


    /**
     * Starts a page-1 request unless one is already pending. The page is reset before the URL is
     * built because getImmunizationUrl reads it; the reset also tells loadMoreCallBack that a next
     * page arriving later belongs to the older list.
     */
    private void loadImmunizationList(boolean isLoadingStart) {
        if (!mLoadingData) {
            mLoadingData = true;
            ImmunizationSearchModel.getInstance().page = 1;
            String url = getImmunizationUrl();
            // CallBack names its handler as a string, so renaming immunizationListCallBack means
            // changing this string too.
            mImmunizationServices.getImmunizationsList(url, new CallBack(this, "immunizationListCallBack"), isLoadingStart);
        }
    }

    private String getImmunizationUrl() {
        // Fills the URL template in order with the user token, the patient id from getPatPid, the
        // current page and an empty string for the fourth slot.
        return String.format(Urls.getImmunizationsListUrl(), AppData.getUserToken(), getPatPid(), ImmunizationSearchModel.getInstance().getPage(), "");
    }

    public void immunizationListCallBack(Object sender, Object result) {
        ImmunizationListModel.getInstance().setList((ImmunizationListModel) result);

        // Appending "" gives a String whatever type code has. Only "0" counts as success, and only
        // then is the shared pagination meta replaced, so a failed reload keeps the previous meta.
        String code = ImmunizationListModel.getInstance().response.code + "";
        if (code.equalsIgnoreCase("0")) {
            PaginationUtil.getInstance().setPaginationMeta(ImmunizationListModel.getInstance().response.meta);
        }

        if (code.equalsIgnoreCase("0") && ImmunizationListModel.getInstance().isValidData()) {
            setImmunizationAdapter(false);
        } else {
            setEmptyMessage();
        }

        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
        mLoadingData = false;
    }

    protected void setEmptyMessage() {
        mImmunizationListView.setAdapter(null);
        mImmunizationListView.setVisibility(View.GONE);
        RecyclerViewUtil.setListTopText(mAQuery, null);
        Util.setListViewEmptyViewText(mAQuery, "No data found.");
    }

    /**
     * For a next page the existing adapter is only told to redraw. In every other case, a reload
     * included, a new adapter is built over the model's current response.data and the load-more
     * listener is installed again.
     */
    private void setImmunizationAdapter(boolean isFromMore) {
        if (!ImmunizationListModel.getInstance().isValidData()) {
            setEmptyMessage();
            return;
        }

        if (mImmunizationListAdapter != null && isFromMore) {
            mImmunizationListAdapter.notifyDataSetChanged();
        } else {
            mImmunizationListAdapter = new ImmunizationListAdapter(getActivity(), ImmunizationListModel.getInstance().response.data);
            RecyclerViewUtil.setRecyclerSettingNoDivider(getActivity(), mImmunizationListView);
            RecyclerViewUtil.setRecyclerSettingWithLoadMore(getActivity(), mImmunizationListView, new LoadMoreListener(mImmunizationListView) {

                @Override
                public void onLoadMore() {
                    // Two guards: a next-page request is already pending, or the meta shows no
                    // page after the current one. In either case only the refresh spinner is
                    // stopped.
                    if (!isLoadingMore) {
                        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
                        return;
                    }

                    if (PaginationUtil.getInstance().isNotValidNextPage(ImmunizationSearchModel.getInstance().page)) {
                        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
                        return;
                    }

                    // Example: with page 1 shown and a meta that allows more, isLoadingMore turns
                    // false and page becomes 2, so the URL built next asks for page 2. The
                    // increment has to come before getImmunizationUrl for that to hold.
                    isLoadingMore = false;
                    startLoading();
                    ImmunizationSearchModel.getInstance().page++;

                    if (mImmunizationServices != null) {
                        String url = getImmunizationUrl();
                        mImmunizationServices.getImmunizationsList(url, new CallBack(ImmunizationListFragment.this, "loadMoreCallBack"), false);
                    }
                }
            });

            mImmunizationListView.setIAdapter(mImmunizationListAdapter);
            mImmunizationListView.setVisibility(View.VISIBLE);
            Util.setListViewEmptyViewText(mAQuery, "");
        }
    }

    /**
     * Handles a next-page response. Unless a reload has since reset paging, the rows are appended,
     * the adapter redraws, and the flag and spinners set by onLoadMore are released.
     */
    public void loadMoreCallBack(Object sender, Object result) {
        // A reload since this request reset paging to page 1, so this late next page is dropped.
        if (ImmunizationSearchModel.getInstance().page == 1) {
            isLoadingMore = true;
            RecyclerViewUtil.stopLoadMoreView(mAQuery);
            return;
        }
        appendList(result);
        setImmunizationAdapter(true);

        isLoadingMore = true;
        RecyclerViewUtil.stopLoadMoreView(mAQuery);
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }


    private void appendList(Object result) {
        ImmunizationListModel model = (ImmunizationListModel) result;
        if (PaginationUtil.getInstance().isValidPage(model.response.meta)) {
            ImmunizationListModel.getInstance().appendList(model);
            ImmunizationListModel.getInstance().response.meta = model.response.meta.clone();
        } else {
            // A page the meta check rejects is rolled back: with page 3 rejected the counter
            // returns to 2, and the next scroll asks for 3 again.
            ImmunizationSearchModel.getInstance().page--;
        }
    }

    @Override
    public void onDestroyView() {
        hideTitleBarBelowTv();
        super.onDestroyView();
    }

    /**
     * Debounces typing. onTextChanged cancels the pending timer before afterTextChanged schedules
     * a new one, so typing "a" then "b" quickly leaves a single timer, which reloads 600 ms after
     * the last key.
     */
    private final TextWatcher searchTextWatcher = new InputTextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (mSearchTimer != null)
                mSearchTimer.cancel();
        }

        @Override
        public void afterTextChanged(Editable s) {
            mSearchTimer = new Timer();
            // Timer tasks run on the timer's own background thread, so the view work and the
            // reload are posted to mUiHandler.
            mSearchTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    mUiHandler.post(() -> {

                        if (s.length() == 0)
                            mAQuery.id(R.id.panel_search_crossView).gone();
                        else
                            mAQuery.id(R.id.panel_search_crossView).visible();

                        loadImmunizationList(false);
                    });
                }
            }, 600);
        }
    };


}
