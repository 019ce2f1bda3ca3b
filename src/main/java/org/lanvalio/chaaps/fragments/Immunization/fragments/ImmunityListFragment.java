/*
 * Shows a patient's immunity records in a swipe-to-refresh list that can be narrowed by a search
 * keyword and an immunity type spinner. The keyword and type live in the shared
 * ImmunitiesSearchModel singleton and the loaded records in the ImmunityListModel singleton, so a
 * recreated view gets back both its search inputs and any list already loaded. Loading goes
 * through ImmunizationUtil, whose callback either rebuilds the adapter or shows the empty message,
 * and each keyword or type change reruns the adapter's filter. A delete asks for confirmation,
 * calls the service and reloads the list once the reply code is valid.
 */
package org.lanvalio.chaaps.fragments.Immunization.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.fragments.Immunization.Util.ImmunizationSpinnersOptions;
import org.lanvalio.chaaps.fragments.Immunization.Util.ImmunizationUtil;
import org.lanvalio.chaaps.fragments.Immunization.adapters.ImmuityListAdapter;
import org.lanvalio.chaaps.fragments.Immunization.models.ImmunitiesSearchModel;
import org.lanvalio.chaaps.fragments.Immunization.models.ImmunityListItemModel;
import org.lanvalio.chaaps.fragments.Immunization.models.ImmunityListModel;
import org.lanvalio.chaaps.fragments.Immunization.models.ImmunizationOptions2LModel;
import org.lanvalio.chaaps.fragments.Immunization.services.ImmunizationServices;
import org.lanvalio.chaaps.models.GeneralModel;
import org.lanvalio.chaaps.services.CallBack;
import org.lanvalio.chaaps.util.Constants;
import org.lanvalio.chaaps.util.DialogUtil;
import org.lanvalio.chaaps.util.InputTextWatcher;
import org.lanvalio.chaaps.util.Util;
import org.lanvalio.chaaps.util.recyclerViewUtil.FloatBtnEnum;
import org.lanvalio.chaaps.util.recyclerViewUtil.RecyclerViewUtil;
import org.lanvalio.chaaps.util.refreshUtil.RefreshLayoutUtil;
import org.lanvalio.chaaps.util.spinnerUtil.MaterialSpinner;
import org.lanvalio.chaaps.util.spinnerUtil.SpinnerItem;
import org.lanvalio.chaaps.util.spinnerUtil.SpinnerItemClickListener;
import org.lanvalio.chaaps.util.spinnerUtil.SpinnerUtil;
import org.lanvalio.chaaps.util.volley.ServiceUtil;

public class ImmunityListFragment extends BaseFragment {

    private String mNavigationDirection;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mImmunizationListView;
    private EditText mEtSearchKeyword;
    private MaterialSpinner mImmunityTypeSp;

    private ImmuityListAdapter mImmunizationListAdapter;
    private ImmunizationServices mImmunizationServices;

    private final static String EDIT_IMMUNITY = "Edit Immunity";


    public ImmunityListFragment() {

    }

    public static ImmunityListFragment newInstance(String navigationDirection) {
        ImmunityListFragment fragment = new ImmunityListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("direction_key", navigationDirection);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached records are dropped once per fragment instance, so a newly opened screen starts
        // empty; onViewCreated can still find data here later when only the view is recreated.
        ImmunityListModel.getInstance().onClearData();

        mNavigationDirection = getArguments().getString("direction_key");

        mImmunizationServices = new ImmunizationServices(getActivity());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.immunity_list_fragment, container, false);

        return rootView;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mAQuery = new AQuery(getActivity(), view);

        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery);

        mImmunizationListView = RecyclerViewUtil.getRecyclerViewWithFloatingButton(mAQuery, FloatBtnEnum.HIDE_BTN);

        Util.setListViewEmptyViewText(mAQuery, "");

        mEtSearchKeyword = mAQuery.id(R.id.searchTopEditText).getEditText();

        // Posted so the saved keyword is written before the watcher is attached; this setText does
        // not go through searchTextWatcher, so it neither toggles the cross button nor filters.
        mUiHandler.post(() -> {
            if (ImmunitiesSearchModel.getInstance().isValidKeyword())
                mEtSearchKeyword.setText(ImmunitiesSearchModel.getInstance().getKeyword());
            mEtSearchKeyword.addTextChangedListener(searchTextWatcher);
        });

        // The last argument runs updateTypeForSearch(null), which removes the type from the search
        // model and refilters.
        mImmunityTypeSp = SpinnerUtil.getCustomSpinner(getAct(), "Type", R.id.sp_immunity_type, false, () -> updateTypeForSearch(null));

        SpinnerUtil.setSpinnerAdapter(getAct(), mImmunityTypeSp, ImmunizationUtil.getImmunizationSpinnerData(ImmunizationSpinnersOptions.SP_IMMUNITY_TYPE), new SpinnerItemClickListener() {
            @Override
            public void onItemClicked(SpinnerItem item) {
                ImmunizationOptions2LModel option = (ImmunizationOptions2LModel) item.dataItem;
                updateTypeForSearch(option);
            }
        });

        // Restores the type chosen before the view was recreated, matched by the option's
        // toString().
        if (ImmunitiesSearchModel.getInstance().isTypeValid()) {
            SpinnerUtil.setSpinnerDefaultData(mImmunityTypeSp, ImmunitiesSearchModel.getInstance().type.toString());
        }

        mAQuery.id(R.id.panel_search_crossView).getImageView().setOnClickListener(mCrossPanelClickListener);

        // After 300 ms, cached records are shown at once and then refreshed without forcing; with
        // no cached data the load is forced.
        new Handler().postDelayed(() -> {
            boolean forceRefresh = true;
            if (ImmunityListModel.getInstance().isValidData()) {
                forceRefresh = false;
                setImmunizationAdapter();
            }
            loadImmunitiesList(forceRefresh);
        }, 300);

        RefreshLayoutUtil.setOnRefreshListener(mSwipeRefreshLayout, () -> loadImmunitiesList(false));

        RefreshLayoutUtil.setRefreshScrollListener(mImmunizationListView, mSwipeRefreshLayout);

    }

    private void updateTypeForSearch(ImmunizationOptions2LModel option) {
        ImmunitiesSearchModel.getInstance().type = option;
        performFilter();
    }


    /**
     * The callback reads the outcome from the ImmunityListModel singleton, not from an argument.
     * Success with data rebuilds the adapter, success without data shows the empty message, and
     * failure shows the service message; the refresh indicator is stopped in all three cases.
     */
    private void loadImmunitiesList(boolean forceRefresh) {
        ImmunizationUtil.getInstance().loadImmunitiesList(getAct(), true, getPatPid(), forceRefresh, (success) -> {
            if (success) {
                if (ImmunityListModel.getInstance().isValidData())
                    setImmunizationAdapter();
                else
                    setEmptyMessage();
            } else
                showToast(ServiceUtil.getServiceMsg(ImmunityListModel.getInstance().response.message));

            RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);

        });
    }

    /**
     * Does nothing until an adapter exists. Only the keyword is passed to the filter; the
     * spinner's type is held in the search model. Because the filter is posted, a call from
     * setImmunizationAdapter runs after the adapter is attached.
     */
    private void performFilter() {
        if (isValidAdapter()) {
            mUiHandler.post(() -> mImmunizationListAdapter.getFilter().filter(ImmunitiesSearchModel.getInstance().getKeyword()));
        }
    }


    /**
     * Detaches the adapter and hides the list so the empty view text shows instead.
     */
    protected void setEmptyMessage() {
        mImmunizationListView.setAdapter(null);
        mImmunizationListView.setVisibility(View.GONE);
        Util.setListViewEmptyViewText(mAQuery, "No data found.");
    }


    /**
     * Builds a fresh adapter from the model's getClonData() list on each call, after detaching the
     * old adapter and item animator, and queues the current keyword filter so a restored search
     * applies to the new list.
     */
    private void setImmunizationAdapter() {

        if (!ImmunityListModel.getInstance().isValidData()) {
            setEmptyMessage();
            return;
        }

        mImmunizationListView.setAdapter(null);
        mImmunizationListAdapter = null;
        mImmunizationListView.setItemAnimator(null);

        mImmunizationListAdapter = new ImmuityListAdapter(getActivity(), ImmunityListModel.getInstance().getClonData());
        performFilter();
        mImmunizationListView.setAdapter(mImmunizationListAdapter);
        RecyclerViewUtil.setRecyclerSettingNoDivider(getActivity(), mImmunizationListView);
        mImmunizationListView.setVisibility(View.VISIBLE);
        Util.setListViewEmptyViewText(mAQuery, "");
    }

    private boolean isValidAdapter() {
        return mImmunizationListAdapter != null;
    }

    private void showDeleteConfirmationDialog(ImmunityListItemModel immunity) {
        DialogUtil.showConformationDialog(getActivity(),
                DialogUtil.CONFIRM,
                DialogUtil.DEL_MSG,
                which -> {
                    // Only which == 0 sends the delete request; the callback is given by name as a
                    // string, so renaming deleteImmunityCallBack needs this string changed too.
                    if (which == 0)
                        mImmunizationServices.deleteImmunity(immunity.getId(), new CallBack(this, "deleteImmunityCallBack"), true);
                });
    }

    /**
     * Stores the reply in the GeneralModel singleton before ServiceUtil.isGeneralCodeValid and
     * Constants.getGeneralMsg, which take no argument, are called. A valid code with a usable
     * activity schedules a forced reload after 400 ms; the toast is shown either way.
     */
    public void deleteImmunityCallBack(Object sender, Object result) {
        GeneralModel.getInstance().setList((GeneralModel) result);
        if (ServiceUtil.isGeneralCodeValid() && isValidAct()) {
            mUiHandler.postDelayed(() -> loadImmunitiesList(true), 400);
        }
        showToast(Constants.getGeneralMsg());
    }
    

    /**
     * Resetting the text goes through searchTextWatcher, which stores the new keyword and
     * refilters.
     */
    private View.OnClickListener mCrossPanelClickListener = (view) -> {
        if (mEtSearchKeyword != null) {
            mEtSearchKeyword.setText(NONE);
        }
    };

    /**
     * On every edit, shows the cross button only while text is present, saves the keyword in the
     * shared search model so it survives view recreation, and refilters.
     */
    private TextWatcher searchTextWatcher = new InputTextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {

            if (s.length() == 0)
                mAQuery.id(R.id.panel_search_crossView).gone();
            else
                mAQuery.id(R.id.panel_search_crossView).visible();

            ImmunitiesSearchModel.getInstance().setKeyword(s.toString());

            performFilter();

        }

    };

    @Override
    public void onStart() {
        super.onStart();
        // This title text is hidden again in onDestroyView.
        setTitleBarBelowText("Immunities");
    }

    @Override
    public void onDestroyView() {
        hideTitleBarBelowTv();
        super.onDestroyView();
    }

}
