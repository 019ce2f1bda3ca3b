/*
 * Screen for recent providers with a search box and pull-to-refresh, laid out like the provider
 * search list. Each view creation fetches the recent list through ProviderSearchService with a
 * progress dialog. The reply lands in providerSearchCallBack, which stores it in the
 * RecentProvidersModel singleton, shows a toast for a non-zero status and resets the list view.
 * Search text filters the adapter when one is set. handleOnClick clears slot details and replaces
 * the screen with ProviderLocationSlotsFragment for a provider.
 */
package org.lanvalio.chaaps.fragments.providerSearch;

import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.fragments.appointments.model.SlotDetailModel;
import org.lanvalio.chaaps.fragments.providerSearch.adapters.RecentProvidersAdapter;
import org.lanvalio.chaaps.fragments.providerSearch.models.RecentProvidersModel;
import org.lanvalio.chaaps.fragments.providerSearch.models.SearchedProviderModel;
import org.lanvalio.chaaps.fragments.providerSearch.services.ProviderSearchService;
import org.lanvalio.chaaps.services.CallBack;
import org.lanvalio.chaaps.util.InputTextWatcher;
import org.lanvalio.chaaps.util.Util;
import org.lanvalio.chaaps.util.recyclerViewUtil.RecyclerViewUtil;
import org.lanvalio.chaaps.util.refreshUtil.RefreshLayoutUtil;

public class RecentProvidersFragment extends BaseFragment {
    private ImageView mSearchCrossImg;
    private EditText mProviderSearchEt;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mPatientRecyclerView;
    private ProviderSearchService mProviderSearchService;
    /**
     * Filter target for the search box; the text watcher skips filtering while this is null.
     */
    private RecentProvidersAdapter mSearchProvidersAdapter;

    public static RecentProvidersFragment newInstance() {
        RecentProvidersFragment recentProvidersFragment = new RecentProvidersFragment();
        Bundle args = new Bundle();
        recentProvidersFragment.setArguments(args);
        return recentProvidersFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One service instance is reused for the first load and for every refresh.
        mProviderSearchService = new ProviderSearchService(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recent_providers, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        mAQuery = new AQuery(getActivity(), v);

        mSearchCrossImg = mAQuery.id(R.id.img_cross_search).getImageView();
        mSearchCrossImg.setVisibility(View.GONE);
        mProviderSearchEt = mAQuery.id(R.id.et_search).getEditText();
        // Filters the adapter, if any, on each edit, and shows the clear icon only while there is
        // text.
        mProviderSearchEt.addTextChangedListener(new InputTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (mSearchProvidersAdapter != null)
                    mSearchProvidersAdapter.getFilter().filter(s);

                mSearchCrossImg.setVisibility(View.GONE);
                if (s.length() > 0)
                    mSearchCrossImg.setVisibility(View.VISIBLE);
            }
        });
        mSearchCrossImg.setOnClickListener(view -> mProviderSearchEt.setText(""));

        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.swipeViewLayout);
        // Clears the query before fetching so the new list is not narrowed by old text; no
        // progress dialog is requested while the refresh spinner shows.
        RefreshLayoutUtil.setOnRefreshListener(mSwipeRefreshLayout, () -> {
            mProviderSearchEt.setText("");
            getRecentProvidersList(false);
        });
        mPatientRecyclerView = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery);
        Util.setListViewEmptyViewText(mAQuery, "");
        RefreshLayoutUtil.setRefreshScrollListener(mPatientRecyclerView, mSwipeRefreshLayout);

        // No cached list is reused here: every view creation fetches again with a progress dialog.
        getRecentProvidersList(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        setActionBarTitle(getString(R.string.recent_providers), true);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The string passed to CallBack matches providerSearchCallBack on this fragment, which
     * receives the reply.
     */
    public void getRecentProvidersList(boolean showProgress) {
        mProviderSearchService.getRecentProviders(new CallBack(this, "providerSearchCallBack"), showProgress);
    }

    /**
     * The status is compared as text: code 0 gives "0" and no toast, while any other value shows
     * the server message. The list view is reset and the refresh spinner stopped in either case.
     */
    public void providerSearchCallBack(Object request, Object response) {
        RecentProvidersModel.getInstance().setList((RecentProvidersModel) response);

        String statusCode = "" + RecentProvidersModel.getInstance().response.code;
        String message = "" + RecentProvidersModel.getInstance().response.message;
        if (!statusCode.equalsIgnoreCase("" + 0)) {
            showToast(getActivity(), message);
        }

        setProvidersAdapter();
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    /**
     * Drops any adapter and sets the empty text to "No Providers found", so the recycler shows
     * that message. RecyclerViewUtil.setRecyclerSetting then applies its settings to the recycler.
     */
    private void setProvidersAdapter() {
        mSearchProvidersAdapter = null;
        Util.setListViewEmptyViewText(mAQuery, "No Providers found");
        mPatientRecyclerView.setAdapter(mSearchProvidersAdapter);
        RecyclerViewUtil.setRecyclerSetting(getActivity(), mPatientRecyclerView);
    }


    /**
     * Clears slot details so the next screen starts without another provider's slots, then
     * replaces this fragment with the location slots screen for the given provider.
     */
    private void handleOnClick(final SearchedProviderModel searchedProvider, boolean isSearchIntent) {
        SlotDetailModel.getInstance().onClearData();
        BaseActivity.replaceFragment(getActivity(), ProviderLocationSlotsFragment.newInstance(searchedProvider));
    }
}
