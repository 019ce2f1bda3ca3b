/*
 * Shows a patient's immunization chart categories in two lists: a main list and a collapsible
 * "other categories" list. Both lists are built from the shared ImmunizationChartsListModel
 * singleton. onViewCreated wires up the views and first renders whatever the singleton already
 * holds. It then requests a fresh list through ImmunizationServices, and the reply arrives at
 * chartsListCallback, which stores it in the singleton and rebuilds both adapters. Tapping a
 * main-list row opens the chart detail fragment. A long press on a row in either list opens the
 * add-immunization dialog for that row's category. Swipe-to-refresh repeats the same load.
 */
package org.lanvalio.chaaps.fragments.Immunization.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.fragments.Immunization.Util.ImmunizationUtil;
import org.lanvalio.chaaps.fragments.Immunization.models.ChartsListItemModel;
import org.lanvalio.chaaps.fragments.Immunization.models.ImmunizationChartsListModel;
import org.lanvalio.chaaps.fragments.Immunization.services.ImmunizationServices;
import org.lanvalio.chaaps.services.CallBack;
import org.lanvalio.chaaps.util.Util;
import org.lanvalio.chaaps.util.listUtil.ListItemUtil;
import org.lanvalio.chaaps.util.recyclerViewUtil.FloatBtnEnum;
import org.lanvalio.chaaps.util.recyclerViewUtil.RecyclerViewAdapter;
import org.lanvalio.chaaps.util.recyclerViewUtil.RecyclerViewUtil;
import org.lanvalio.chaaps.util.refreshUtil.RefreshLayoutUtil;

public class ImmunizationChartsListFragment extends BaseFragment {


    /**
     * Direction name read from the arguments; it is passed on unchanged to the add dialog and to
     * the detail fragment.
     */
    private String mNavigationDirection;

    private ImmunizationServices mImmunizationServices;
    private RecyclerViewAdapter<ChartsListItemModel> mListAdapter,mOtherCategoriesAdapter;
    private RecyclerView mRecyclerView, mOtherCategoriesRv;
    SwipeRefreshLayout mSwipeRefreshLayout;
    private TextView mTvShowMore;
    /**
     * The toggle compares the label against SHOW_TXT ignoring case, so the label text itself holds
     * the expanded or collapsed state.
     */
    private String SHOW_TXT = "Show More";
    private String HIDE_TXT = "Show Less";


    public static ImmunizationChartsListFragment newInstance(String directionName)
    {
        ImmunizationChartsListFragment fragment = new ImmunizationChartsListFragment();
        Bundle args = new Bundle();
        // onCreate reads the value back under the same "direction_key", so both keys must stay in
        // step.
        args.putString("direction_key", directionName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null) {
            mNavigationDirection = getArguments().getString("direction_key");
        }
        mImmunizationServices = new ImmunizationServices(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.immunization_charts_list, container, false);
        // mAQuery comes from BaseFragment, and every view lookup in onViewCreated goes through it,
        // so it must be set here first.
        mAQuery = new AQuery(getActivity(), view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mRecyclerView = RecyclerViewUtil.getRecyclerViewWithFloatingButton(mAQuery, R.id.main_categories, FloatBtnEnum.HIDE_BTN);
        mOtherCategoriesRv =  RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery,R.id.other_categories);
        // The floating button opens the dialog with a null category and true as the last flag. A
        // long press on a row passes the row's category and false instead.
        mAQuery.id(R.id.addFloatingBtn).clicked(v ->
                ImmunizationUtil.getInstance().showAddImmunizationDialog(getActivity(), getPatPid(), null,mNavigationDirection, true));
        // The empty text stays blank until a load decides between "No data found." and NONE.
        Util.setRecyclerViewEmptyViewText(mAQuery, R.id.main_categories, "");
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery);
        // A pull-to-refresh reloads without the progress dialog, because the swipe spinner already
        // shows progress.
        RefreshLayoutUtil.setOnRefreshListener(mSwipeRefreshLayout, () -> loadChartList(false));
        RefreshLayoutUtil.setRefreshScrollListener(mRecyclerView, mSwipeRefreshLayout);

        // The other-categories list starts hidden, and only the show more/less toggle below makes
        // it visible.
        mAQuery.id(R.id.other_categories).gone();

        // Cached singleton data is shown at once so the screen is not blank during the request.
        // The load that follows always replaces it.
        if (ImmunizationChartsListModel.getInstance().isValidData()) {
            setRecyclerAdapter();
            setOtherCategoriesAdapter();
        }
        loadChartList(false);

        //show more/ less text
        mTvShowMore = mAQuery.id(R.id.showHideText).getTextView();
        mTvShowMore.setOnClickListener(v -> {
            if (SHOW_TXT.equalsIgnoreCase(mTvShowMore.getText().toString())) {
                mTvShowMore.setText(HIDE_TXT);
                mTvShowMore.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.cyan_arrow_up, 0);
                mAQuery.id(R.id.other_categories).visible();
            } else {
                mTvShowMore.setText(SHOW_TXT);
                mTvShowMore.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.cyan_arrow_down, 0);
                mAQuery.id(R.id.other_categories).gone();
            }
        });

    }

    private void setOtherCategoriesAdapter()
    {
        // When there are no valid other categories, the whole ll_other_category block is hidden
        // and the list's adapter is cleared.
        if(ImmunizationChartsListModel.getInstance().isValidOtherCategories())
        {
            mAQuery.id(R.id.ll_other_category).visible();
            mOtherCategoriesAdapter = null;
            mOtherCategoriesAdapter = new RecyclerViewAdapter<ChartsListItemModel>(ImmunizationChartsListModel.getInstance().response.data.otherCategories)
            {
                @Override
                public RecyclerView.ViewHolder setViewHolder(ViewGroup viewGroup)
                {
                    View view = ListItemUtil.getInflatedLayout(getActivity(), R.layout.chart_list_item_layout, viewGroup);
                    return new ItemViewHolder(view);
                }

                @Override
                public void onBindData(RecyclerView.ViewHolder holder, ChartsListItemModel itemData)
                {
                    ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                    itemViewHolder.itemNameTV.setText(itemData.toString());
                    // Rows in this list have only a long-press handler, so tapping them never
                    // opens the detail screen.
                    itemViewHolder.itemView.setOnLongClickListener(view -> handleLongClickListener(itemData));
                }
            };
            mOtherCategoriesRv.setAdapter(null);
            mOtherCategoriesRv.setAdapter(mOtherCategoriesAdapter);
            RecyclerViewUtil.setRecyclerSetting(getActivity(), mOtherCategoriesRv);
            // NONE is inherited and replaces the empty-view text once rows exist.
            Util.setRecyclerViewEmptyViewText(mAQuery, R.id.other_categories, NONE);
        }
        else
        {
            mAQuery.id(R.id.ll_other_category).gone();
            Util.setRecyclerViewEmptyViewText(mAQuery, R.id.other_categories, "No data found.");
            mOtherCategoriesRv.setAdapter(null);
        }
    }

    private void loadChartList(boolean showProgress) {
        // CallBack is given this fragment and a method name, and the result is delivered to
        // chartsListCallback by that name. Renaming the method would break the link.
        mImmunizationServices.getChartList(getPatPid(), new CallBack(this, "chartsListCallback"), showProgress);
    }

    /**
     * The "" prefix turns a null code into "null" instead of throwing, and only "0" counts as
     * success. For example, code 0 becomes "0" and both lists are rebuilt, while a null code
     * becomes "null" and the message is shown as a toast. The refresh spinner is stopped in both
     * cases.
     */
    public void chartsListCallback(Object sender, Object result) {
        ImmunizationChartsListModel.getInstance().setList((ImmunizationChartsListModel) result);

        String code = "" + ImmunizationChartsListModel.getInstance().response.code;
        String message = "" + ImmunizationChartsListModel.getInstance().response.message;

        if (code.equalsIgnoreCase("0")) {
            setRecyclerAdapter();
            setOtherCategoriesAdapter();
        } else {
            showToast(message);
        }
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    private void setRecyclerAdapter() {
        if (!ImmunizationChartsListModel.getInstance().isValidData()) {
            Util.setRecyclerViewEmptyViewText(mAQuery, R.id.main_categories, "No data found.");
            mRecyclerView.setAdapter(null);
        } else {
            mListAdapter = null;
            // The main list binds response.data.data, while the other list binds
            // response.data.otherCategories.
            mListAdapter = new RecyclerViewAdapter<ChartsListItemModel>(ImmunizationChartsListModel.getInstance().response.data.data) {

                @Override
                public RecyclerView.ViewHolder setViewHolder(ViewGroup parent) {
                    View itemView = ListItemUtil.getInflatedLayout(getActivity(), R.layout.chart_list_item_layout, parent);
                    return new ItemViewHolder(itemView);
                }

                @Override
                public void onBindData(RecyclerView.ViewHolder holder, final ChartsListItemModel itemData) {
                    ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                    // Each row's label is whatever the item's toString returns.
                    itemViewHolder.itemNameTV.setText(itemData.toString());
                    itemViewHolder.itemView.setOnClickListener(view -> performItemClick(itemData));
                    itemViewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            return handleLongClickListener(itemData);
                        }
                    });
                }
            };
            mRecyclerView.setAdapter(null);
            mRecyclerView.setAdapter(mListAdapter);
            RecyclerViewUtil.setRecyclerSetting(getActivity(), mRecyclerView);
            Util.setRecyclerViewEmptyViewText(mAQuery, R.id.main_categories, NONE);
        }
    }

    private boolean handleLongClickListener(ChartsListItemModel itemData)
    {
        // Returning false for a null item leaves the long press unconsumed. Returning true stops
        // it from also firing as a click.
        if (itemData == null)
            return false;
        ImmunizationUtil.getInstance().showAddImmunizationDialog(getActivity(), getPatPid(),
                itemData.getCategoryItem(), mNavigationDirection, false);
        return true;
    }

    private void performItemClick(ChartsListItemModel itemData) {
        // The detail fragment replaces this one and receives the direction and the tapped item.
        BaseActivity.replaceFragment(getActivity(), ImmunizationChartsDetailFragment.newInstance(mNavigationDirection,itemData));
    }

    /**
     * Both adapters inflate chart_list_item_layout into this holder, which is why their onBindData
     * casts to it.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView itemNameTV;

        ItemViewHolder(View view) {
            super(view);
            itemNameTV = ListItemUtil.getTV(view, R.id.textViewName);
        }
    }

}
