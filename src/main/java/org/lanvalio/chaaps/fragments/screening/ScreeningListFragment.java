/*
 * Shows the user's screenings in a list with pull-to-refresh and opens ScreeningViewFragment for a
 * tapped entry. onCreateView builds the list, loads data and wires the refresh gesture.
 * loadScreeningList shows any cached list at once, then always sends a request whose force flag
 * depends on the cache. The reply lands in getScreeningListCallBack, which stores it in the shared
 * ScreeningListModel, rebinds the rows or shows an error, and ends the refresh spinner. The list,
 * model and adapter all share one ArrayList, the data of the shared model.
 */
package org.lanvalio.chaaps.fragments.screening;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import java.util.ArrayList;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.services.CallBack;
import org.lanvalio.chaaps.util.DataUtil;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.Util;
import org.lanvalio.chaaps.util.refreshUtil.OnRefreshListener;
import org.lanvalio.chaaps.util.refreshUtil.RefreshLayoutUtil;

public class ScreeningListFragment extends BaseFragment {

    private ScreeningService mScreeningService;
    private ListView mScreeningListView;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Takes no arguments, since the list does not depend on any id.
     */
    public static ScreeningListFragment getInstance() {
        return new ScreeningListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mScreeningService = new ScreeningService(getActivity());
        View view = inflater.inflate(R.layout.fragment_screening_list, container, false);
        mAQuery = new AQuery(getActivity(), view);

        mScreeningListView = Util.getListViewWithEmptyView(mAQuery);
        // The empty text starts blank so nothing shows before the first reply.
        Util.setListViewEmptyViewText(mAQuery, "");

        // The first load passes true, so a request with no cached data can be forced.
        loadScreeningList(true);

        mScreeningListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Viewed screening data is cleared before the next screen opens with the tapped
                // item.
                DataUtil.clearViewScreeningData();
                ScreeningListModel.ScreeningData screeningItem = (ScreeningListModel.ScreeningData) adapterView.getItemAtPosition(i);
                // Hands the tapped ScreeningData object itself to the view screen.
                BaseActivity.replaceFragment(getActivity(), ScreeningViewFragment.getInstance(screeningItem));
            }
        });
        //pull to load
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.screeningSwipeView);
        // A pull gesture reloads with isInitCall false, so refreshes never force.
        RefreshLayoutUtil.setOnRefreshListener(mSwipeRefreshLayout, new OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadScreeningList(false);
            }
        });
        RefreshLayoutUtil.setRefreshScrollListener(mScreeningListView, mSwipeRefreshLayout);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sets the title in onStart, so it is restored each time the fragment becomes visible
        // again.
        setActionBarTitle(getString(R.string.screening), true);
    }

    /**
     * The force flag follows three cases. On the first load with an empty cache, force is true. On
     * the first load with a cache, the cached rows show and force becomes false. On a refresh,
     * force starts false and stays false. A request is sent in all three cases.
     */
    private void loadScreeningList(boolean isInitCall) {
        boolean force = isInitCall;
        if (ScreeningListModel.getInstance().isValidData()) {
            setScreeningListAdapter();
            force = false;
        }
        // The reply comes back through the method named getScreeningListCallBack.
        mScreeningService.getScreeningList(new CallBack(this, "getScreeningListCallBack"), force);
    }

    public void getScreeningListCallBack(Object caller, Object data) {
        // Replaces the shared model before checking it, so isValidData below judges this reply.
        ScreeningListModel.getInstance().setList((ScreeningListModel) data);
        // Needs code "0" as a string, with a null code becoming "null", and a non-empty data list;
        // otherwise any rows bound earlier stay while the empty text changes.
        if (("" + ScreeningListModel.getInstance().response.code).equalsIgnoreCase("0") && ScreeningListModel.getInstance().isValidData()) {
            setScreeningListAdapter();
        } else {
            Util.setListViewEmptyViewText(mAQuery, "Cannot find the patient screening");
        }
        // Runs on both branches so the refresh spinner stops even when the reply is rejected.
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    private void setScreeningListAdapter() {
        ScreeningListAdapter adapter = new ScreeningListAdapter(getActivity(), ScreeningListModel.getInstance().response.data);
        // Clearing the adapter first detaches the old one before the new list is bound.
        mScreeningListView.setAdapter(null);// reset the list view
        mScreeningListView.setAdapter(adapter);
    }

    /**
     * Adapts screening entries to rows, reusing row views through ListViewHolder.
     */
    private class ScreeningListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private Context context;
        private ArrayList<ScreeningListModel.ScreeningData> dataList;

        public ScreeningListAdapter(Context context, ArrayList<ScreeningListModel.ScreeningData> dataList) {
            this.context = context;
            mInflater = LayoutInflater.from(context);
            this.dataList = dataList;
        }

        @Override
        public int getCount() {
            return this.dataList.size();
        }

        @Override
        public ScreeningListModel.ScreeningData getItem(int position) {
            return this.dataList.get(position);
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            ListViewHolder holder;
            // A null view means a new row; otherwise the recycled holder is reused.
            if (view == null) {
                holder = new ListViewHolder();
                view = mInflater.inflate(R.layout.screening_list_item, parent, false);

                holder.screeningTypeName = (TextView) view.findViewById(R.id.screeningTypeName);
                holder.screeningCreated = (TextView) view.findViewById(R.id.screeningCreated);
                holder.screeningCreatedBy = (TextView) view.findViewById(R.id.screeningCreatedBy);
                holder.screeningLastTracked = (TextView) view.findViewById(R.id.screeningLastTracked);
                view.setTag(holder);
            } else {
                holder = (ListViewHolder) view.getTag();
            }

            final ScreeningListModel.ScreeningData screeningItem = this.getItem(position);
            if (screeningItem.created != null) {
                // Parses with the server pattern and shows only month, day and year.
                String dateFormate = Util.getSimpleFormattedDate("yyyy-MM-dd HH:mm:ss",
                        "MM/dd/yyyy", screeningItem.created);
                holder.screeningCreated.setText(dateFormate);
            } else {
                holder.screeningCreated.setText("");
            }
            if (screeningItem.createdBy != null) {
                holder.screeningCreatedBy.setText(TextUtils.getDifferentFontText("By: ",
                        screeningItem.createdBy));
            } else {
                holder.screeningCreatedBy.setText("");
            }
            // The type name comes from the nested ScreeningType object; a missing object leaves
            // the field blank.
            if (screeningItem.screeningType != null) {
                holder.screeningTypeName.setText(screeningItem.screeningType.name);
            } else {
                holder.screeningTypeName.setText("");
            }
            if (screeningItem.lastTracked != null) {
                String lastTrackedDate = ""+screeningItem.lastTracked;
                // The all-zero timestamp is matched as text and shown as N/A without being parsed
                // as a date.
                if(lastTrackedDate.equalsIgnoreCase("0000-00-00 00:00:00")){
                    holder.screeningLastTracked.setText(TextUtils.getDifferentFontText("Last Screened:","N/A"));
                }else {
                    String trackedDate = Util.getSimpleFormattedDate("yyyy-MM-dd HH:mm:ss",
                            "MM/dd/yyyy", lastTrackedDate);
                    holder.screeningLastTracked.setText(TextUtils.getDifferentFontText("Last Screened: ", trackedDate));
                }
            } else {
                // Every field sets text on both branches so recycled rows never show stale values.
                holder.screeningLastTracked.setText("");
            }


            return view;
        }
    }

    /**
     * Caches the four text views of a screening row in its tag.
     */
    private class ListViewHolder {
        TextView screeningTypeName;
        TextView screeningCreated;
        TextView screeningCreatedBy;
        TextView screeningLastTracked;
    }

}
