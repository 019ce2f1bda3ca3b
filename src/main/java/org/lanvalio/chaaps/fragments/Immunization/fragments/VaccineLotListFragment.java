/*
 * Lets the user pick a lot number for the vaccine given in the arguments, from a searchable, paged
 * list held in the shared LotNumberListModel and LotNumberListSearchModel singletons. A page-1
 * reload runs 300 ms after the view is built and again on refresh, on search edits and when the
 * search is cleared. lotListCallBack stores each result and shows the adapter or the empty
 * message, while onLoadMore and loadMoreCallBack fetch and append further pages. Request ids drop
 * a next page whose list was replaced, and the recorded keyword keeps the list in step with the
 * search box.
 */
package org.lanvalio.chaaps.fragments.Immunization.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.fragments.Immunization.Util.LotNumberSelectListener;
import org.lanvalio.chaaps.fragments.Immunization.adapters.VaccineLotListAdapter;
import org.lanvalio.chaaps.fragments.Immunization.models.LotNumberListModel;
import org.lanvalio.chaaps.fragments.Immunization.models.LotNumberListSearchModel;
import org.lanvalio.chaaps.fragments.Immunization.models.LotNumberSearchModel;
import org.lanvalio.chaaps.fragments.Immunization.models.VaccineSearchModel;
import org.lanvalio.chaaps.fragments.Immunization.services.ImmunizationServices;
import org.lanvalio.chaaps.services.CallBack;
import org.lanvalio.chaaps.util.AppData;
import org.lanvalio.chaaps.util.InputTextWatcher;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.Urls;
import org.lanvalio.chaaps.util.Util;
import org.lanvalio.chaaps.util.recyclerViewUtil.FloatBtnEnum;
import org.lanvalio.chaaps.util.recyclerViewUtil.LoadMoreListener;
import org.lanvalio.chaaps.util.recyclerViewUtil.PaginationUtil;
import org.lanvalio.chaaps.util.recyclerViewUtil.RecyclerViewUtil;
import org.lanvalio.chaaps.util.recyclerViewUtil.irecyclerview.IRecyclerView;
import org.lanvalio.chaaps.util.refreshUtil.RefreshLayoutUtil;

import java.util.Objects;

public class VaccineLotListFragment extends BaseFragment {

    private static final String BUNDLE_KEY_CATEGORY = "bundle_key_category";

    private ImmunizationServices mImmunizationServices;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private boolean isLoadingMore = true;
    private IRecyclerView mLotListView;
    private VaccineLotListAdapter mImmunizationListAdapter;
    private EditText mEtSearchKeyword;
    public static final String EDIT_STR = "Edit";
    private VaccineSearchModel mSelectedVaccine;
    private boolean mLoadingData = false;
    /**
     * Search text sent with the pending reload, compared with the box when that reload returns.
     */
    private String mRequestedKeyword;
    /**
     * Raised by each reload. onLoadMore copies it into mLoadMoreRequestId, so loadMoreCallBack can
     * tell whether a reload started after its request.
     */
    private int mListRequestId = 0;
    private int mLoadMoreRequestId = 0;
    /**
     * Static, so it outlives the instance: the vaccine id whose lots the shared list model last
     * received.
     */
    private static String sCachedVaccineId;

    private LotNumberSelectListener mLotNumberSelectListener;

    public void setLotNumberSelectListener(LotNumberSelectListener lotNumberSelectListener) {
        mLotNumberSelectListener = lotNumberSelectListener;
    }

    public static VaccineLotListFragment getInstance() {
        return new VaccineLotListFragment();
    }

    public static VaccineLotListFragment newInstance(VaccineSearchModel vaccineSearchModel) {
        VaccineLotListFragment fragment = new VaccineLotListFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_KEY_CATEGORY, vaccineSearchModel);
        fragment.setArguments(bundle);
        return fragment;
    }

    /* Fragment life cycle started */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mImmunizationServices = new ImmunizationServices(getActivity());
        // With no arguments, as from getInstance(), mSelectedVaccine stays null and getVaccineId
        // returns an empty string.
        mSelectedVaccine = getArguments() != null ? (VaccineSearchModel) getArguments().getSerializable(BUNDLE_KEY_CATEGORY) : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_vaccine_lot_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mAQuery = new AQuery(getActivity(), view);

        mLotListView = RecyclerViewUtil.getIRecyclerViewWithFloatingButton(mAQuery, FloatBtnEnum.SHOW_BTN);

        Util.setListViewEmptyViewText(mAQuery, "");

        mEtSearchKeyword = mAQuery.id(R.id.searchTopEditText).getEditText();
        mEtSearchKeyword.addTextChangedListener(searchTextWatcher);
        mAQuery.id(R.id.panel_search_crossView).getImageView().setOnClickListener(mCrossPanelClickListener);

        // Cached lots of this vaccine from the shared model are shown at once without a spinner.
        // A fresh page-1 load still follows after 300 ms.
        boolean isShowLoading = true;
        // sCachedVaccineId is static and the list model is shared, so without this id check lots
        // loaded for a different vaccine could be drawn here.
        if (LotNumberListModel.getInstance().isValidData() && getVaccineId().equals(sCachedVaccineId)) {
            isShowLoading = false;
            setLotListAdapter(false);
        }
        // Lambdas can only capture effectively final locals, hence this copy.
        boolean finalIsShowLoading = isShowLoading;
        mUiHandler.postDelayed(() -> loadLotNumberList(finalIsShowLoading), 300);

        //swipe refresh layout and listener
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery);
        RefreshLayoutUtil.setOnRefreshListener(mSwipeRefreshLayout, () -> loadLotNumberList(false));
        RefreshLayoutUtil.setRefreshScrollListener(mLotListView, mSwipeRefreshLayout);
    }

    /**
     * Starts a page-1 reload unless one is pending; edits made in the meantime are caught up in
     * lotListCallBack. Raising mListRequestId marks any next-page request still in flight as
     * stale.
     */
    private void loadLotNumberList(boolean isLoadingStart) {
        if (!mLoadingData) {
            mLoadingData = true;
            mListRequestId++;
            // Reset before getListUrl, which reads the page.
            LotNumberListSearchModel.getInstance().page = 1;
            String url = getListUrl();
            // Read on the same thread right after the URL is built, so it matches the keyword
            // inside that URL.
            mRequestedKeyword = TextUtils.getFieldText(mEtSearchKeyword);
            mImmunizationServices.getVaccineLotList(url, new CallBack(this, "lotListCallBack"), isLoadingStart);
        }
    }

    private String getListUrl() {
        String keyword = TextUtils.getFieldText(mEtSearchKeyword);
        // Template slots in order: user token, vaccine id, current page, and the search keyword as
        // typed.
        return String.format(Urls.getVaccineLotListUrl(), AppData.getUserToken(), getVaccineId(), LotNumberListSearchModel.getInstance().getPage(), keyword);
    }

    private String getVaccineId() {
        return mSelectedVaccine != null ? TextUtils.getValidText(mSelectedVaccine.id) : "";
    }

    public void lotListCallBack(Object sender, Object result) {
        LotNumberListModel.getInstance().setList((LotNumberListModel) result);
        // Recorded for every response, failed ones included.
        sCachedVaccineId = getVaccineId();

        // Only "0" counts as success, and only then is the shared pagination meta replaced.
        String code = LotNumberListModel.getInstance().response.code + "";
        if (code.equalsIgnoreCase("0")) {
            PaginationUtil.getInstance().setPaginationMeta(LotNumberListModel.getInstance().response.meta);
        }

        if (code.equalsIgnoreCase("0") && LotNumberListModel.getInstance().isValidData()) {
            setLotListAdapter(false);
        } else {
            setEmptyMessage();
        }

        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
        mLoadingData = false;
        // This has to come after mLoadingData is cleared, or the guard would drop it. Example:
        // typing "a" then "b" quickly sends a request for "a", and the "b" edit is ignored while
        // it is pending. When "a" returns it differs from "ab", so one more reload runs for "ab".
        if (!Objects.equals(mRequestedKeyword, TextUtils.getFieldText(mEtSearchKeyword)))
            loadLotNumberList(false);
    }

    protected void setEmptyMessage() {
        mLotListView.setAdapter(null);
        mLotListView.setVisibility(View.GONE);
        RecyclerViewUtil.setListTopText(mAQuery, null);
        Util.setListViewEmptyViewText(mAQuery, "No data found.");
    }

    private void setLotListAdapter(boolean isFromMore) {
        if (!LotNumberListModel.getInstance().isValidData()) {
            setEmptyMessage();
            return;
        }

        // A next page only redraws the existing adapter. Otherwise a new adapter is built over the
        // model's current response.data, and the load-more and click listeners are set again.
        if (mImmunizationListAdapter != null && isFromMore) {
            mImmunizationListAdapter.notifyDataSetChanged();
        } else {
            mImmunizationListAdapter = new VaccineLotListAdapter(getActivity(), LotNumberListModel.getInstance().response.data, mViewScaler);
            RecyclerViewUtil.setRecyclerSettingNoDivider(getActivity(), mLotListView);
            RecyclerViewUtil.setRecyclerSettingWithLoadMore(getActivity(), mLotListView, new LoadMoreListener(mLotListView) {

                @Override
                public void onLoadMore() {
                    // Only the spinner is stopped when a next-page request is already pending or
                    // the meta shows no page after the current one.
                    if (!isLoadingMore) {
                        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
                        return;
                    }

                    if (PaginationUtil.getInstance().isNotValidNextPage(LotNumberListSearchModel.getInstance().page)) {
                        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
                        return;
                    }

                    isLoadingMore = false;
                    // The refresh spinner shows during the next-page request, and loadMoreCallBack
                    // stops it.
                    RefreshLayoutUtil.setRefresh(mSwipeRefreshLayout);
                    startLoading();
                    // Incremented before getListUrl so the request asks for the following page,
                    // going from 1 to 2 on the first scroll.
                    LotNumberListSearchModel.getInstance().page++;
                    // Tags the request with the current list. Example: a next page is sent with
                    // both ids at 1, then a search reload raises mListRequestId to 2. When the
                    // page arrives, 1 differs from 2 and it is dropped.
                    mLoadMoreRequestId = mListRequestId;

                    if (mImmunizationServices != null) {
                        String url = getListUrl();
                        mImmunizationServices.getVaccineLotList(url, new CallBack(VaccineLotListFragment.this, "loadMoreCallBack"), false);
                    }
                }
            });

            mLotListView.setIAdapter(mImmunizationListAdapter);
            mLotListView.setVisibility(View.VISIBLE);
            mImmunizationListAdapter.setOnClickListener(v -> {
                // The row's tag is cast to LotNumberSearchModel, so a tag of any other type throws
                // ClassCastException.
                LotNumberSearchModel lotNumberSearchModel = (LotNumberSearchModel) v.getTag();
                performItemClick(lotNumberSearchModel);
            });
            Util.setListViewEmptyViewText(mAQuery, "");
        }
    }

    private void performItemClick(LotNumberSearchModel lotNumberSearchModel) {
        // An inactive lot only shows a toast, and the list stays open.
        if (!lotNumberSearchModel.active) {
            showToast("Please select an active lot.");
            return;
        }

        if (mLotNumberSelectListener != null)
            mLotNumberSelectListener.onLotNumberSelected(lotNumberSearchModel);

        // Runs after the listener, so the choice is delivered before leaving.
        popupBack();
    }

    public void loadMoreCallBack(Object sender, Object result) {
        // A stale next page is dropped and only the flags are reset. The spinner is left running
        // while a reload is pending, because lotListCallBack stops it.
        if (mLoadMoreRequestId != mListRequestId) {
            isLoadingMore = true;
            RecyclerViewUtil.stopLoadMoreView(mAQuery);
            if (!mLoadingData)
                RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
            return;
        }
        appendList(result);
        setLotListAdapter(true);

        isLoadingMore = true;
        RecyclerViewUtil.stopLoadMoreView(mAQuery);
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    private void appendList(Object result) {
        LotNumberListModel model = (LotNumberListModel) result;
        if (PaginationUtil.getInstance().isValidPage(model.response.meta)) {
            LotNumberListModel.getInstance().appendList(model);
            // The shared model keeps a clone of the meta from the page just appended.
            LotNumberListModel.getInstance().response.meta = model.response.meta.clone();
        } else {
            // A rejected page rolls the counter back: page 3 rejected returns it to 2, and the
            // next scroll requests 3 again.
            LotNumberListSearchModel.getInstance().page--;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        setTitleBarBelowText("Lot Number List");
    }

    @Override
    public void onDestroyView() {
        hideTitleBarBelowTv();
        super.onDestroyView();
    }

    /* Event Listener */
    private View.OnClickListener mCrossPanelClickListener = v -> {
        if (mEtSearchKeyword != null) {
            // Clearing the text fires searchTextWatcher, which starts a page-1 reload if none is
            // pending. The call below then finds mLoadingData set and returns.
            mEtSearchKeyword.setText("");
            loadLotNumberList(true);
        }
    };

    /**
     * There is no debounce here: each edit requests page 1 at once. Edits made while a request is
     * pending are requested again when that request returns.
     */
    private TextWatcher searchTextWatcher = new InputTextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            // The clear button shows only while the box holds text.
            if (editable.length() == 0)
                mAQuery.id(R.id.panel_search_crossView).gone();
            else
                mAQuery.id(R.id.panel_search_crossView).visible();

            loadLotNumberList(false);
        }
    };
}
