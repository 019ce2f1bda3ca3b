/*
 * Shows the caregiver list fetched through CareGiverService, refreshes it on pull-down, and opens
 * AddCareGiverFragment with either a tapped caregiver or null from the add button. onCreate builds
 * the service and onCreateView sets mAQuery; onViewCreated then uses both to wire the list, its
 * empty view, the add button and the swipe layout, and starts the first fetch. The reply reaches
 * careGiverListCallBack, which copies it into the CareGiverListModel singleton. setListAdapter
 * then reads the list back from that singleton rather than from the raw result, and the adapter
 * recycles rows through a holder kept in each row's tag.
 */
package org.lanvalio.chaaps.fragments.caregiverOld;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import java.util.ArrayList;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.models.CareGiverListModel;
import org.lanvalio.chaaps.services.CallBack;
import org.lanvalio.chaaps.services.CareGiverService;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.Util;
import org.lanvalio.chaaps.util.refreshUtil.OnRefreshListener;
import org.lanvalio.chaaps.util.refreshUtil.RefreshLayoutUtil;

public class CareGiverListOldFragment extends BaseFragment implements View.OnClickListener
{
    private ListView mCareGiverListView;
    private CareGiverService mCareGiverService;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * A tapped row's adapter item is cast back to a CareGiver and handed to AddCareGiverFragment,
     * so the same screen serves both editing and adding.
     */
    AdapterView.OnItemClickListener careGiverListClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            CareGiverListModel.CareGiver item = (CareGiverListModel.CareGiver) parent.getAdapter().getItem(position);
            BaseActivity.replaceFragment(getActivity(), AddCareGiverFragment.newInstance(item));
        }
    };

    public static CareGiverListOldFragment newInstance()
    {
        return new CareGiverListOldFragment();
    }


    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The service must exist before onViewCreated, which issues the first request through it.
        mCareGiverService = new CareGiverService(getActivity());
    }


    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_care_giver_parant, container, false);
        // mAQuery is built over rootView so later id lookups find views in this layout;
        // onViewCreated relies on it having been set here.
        mAQuery = new AQuery(getActivity(), rootView);
        return rootView;
    }


    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        mCareGiverListView = Util.getListViewWithEmptyView(mAQuery);
        // The empty text starts blank so that no "not found" message shows while the first load is
        // still in flight.
        Util.setListViewEmptyViewText(mAQuery, "");
        (mAQuery.id(R.id.customAddButton)).clicked(this);
        // The first load passes true to show progress; the swipe refresh below passes false,
        // because the swipe spinner already signals loading.
        getCareGiverList(true);
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.caregiverSwipeView);
        RefreshLayoutUtil.setOnRefreshListener(mSwipeRefreshLayout, new OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                getCareGiverList(false);
            }
        });
        RefreshLayoutUtil.setRefreshScrollListener(mCareGiverListView, mSwipeRefreshLayout);
    }


    public void onStart()
    {
        super.onStart();
        setActionBarTitle("Care Giver", true);
    }


    private void getCareGiverList(boolean isProgressShow)
    {
        // The string given to CallBack names careGiverListCallBack, so it must stay in step with
        // that public method's name.
        this.mCareGiverService.getCareGiverList(new CallBack(this, "careGiverListCallBack"), isProgressShow);
    }


    /**
     * The code is turned into a string before comparing, so a numeric 0 and a string "0" both
     * count as success, and any other value toasts the server message instead. The refresh spinner
     * is stopped on both paths.
     */
    public void careGiverListCallBack(Object sender, Object result)
    {
        CareGiverListModel.getInstance().setList((CareGiverListModel) result);
        if (("" + CareGiverListModel.getInstance().response.code).equalsIgnoreCase("0"))
        {
            setListAdapter();
        } else
        {
            showToast("" + CareGiverListModel.getInstance().response.message);
        }
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }


    private void setListAdapter()
    {
        // An adapter is set only when the list has at least one entry; a null or empty list clears
        // the adapter and shows the empty-view text instead.
        if ((CareGiverListModel.getInstance().response.careGiverList != null) && (!CareGiverListModel.getInstance().response.careGiverList.isEmpty()))
        {
            mCareGiverListView.setAdapter(new CareGiverListAdapter(getActivity(), CareGiverListModel.getInstance().response.careGiverList));
            mCareGiverListView.setOnItemClickListener(careGiverListClickListener);
        } else
        {
            mCareGiverListView.setAdapter(null);
            Util.setListViewEmptyViewText(mAQuery, "No care giver found");
        }
    }


    /**
     * Only the add button is handled; passing null gives AddCareGiverFragment no caregiver to
     * start from.
     */
    public void onClick(View v)
    {
        if (v.getId() == R.id.customAddButton)
        {
            BaseActivity.replaceFragment(getActivity(), AddCareGiverFragment.newInstance(null));
        }
    }


    /**
     * The adapter keeps the list reference it is given, which here is the singleton's own list.
     */
    private class CareGiverListAdapter extends BaseAdapter
    {
        private ArrayList<CareGiverListModel.CareGiver> dataList;
        private LayoutInflater mInflater;


        CareGiverListAdapter(Context context, ArrayList<CareGiverListModel.CareGiver> careGiverList)
        {
            dataList = careGiverList;
            mInflater = LayoutInflater.from(context);
        }


        public int getCount()
        {
            return dataList.size();
        }


        public CareGiverListModel.CareGiver getItem(int position)
        {
            return dataList.get(position);
        }


        /**
         * The row position doubles as the item id.
         */
        public long getItemId(int position)
        {
            return position;
        }


        public View getView(int position, View convertView, ViewGroup parent)
        {
            CareGiverListModel.CareGiver selectedCareGiver = getItem(position);
            CareGiverListRowHolder holder;
            // A holder is created only for a freshly inflated row; recycled rows must already
            // carry one in their tag.
            if (convertView == null)
            {
                convertView = mInflater.inflate(R.layout.care_giver_list_item, null, false);
                holder = new CareGiverListRowHolder();
                holder.icon_imageView = (ImageView) convertView.findViewById(R.id.care_giver_icon);
                holder.nameTextView = (TextView) convertView.findViewById(R.id.care_giver_name_textView);
                holder.relattionTextView = (TextView) convertView.findViewById(R.id.care_giver_role_textView);
                holder.statusTextView = (TextView) convertView.findViewById(R.id.care_giver_status_textView);
                convertView.setTag(holder);

            } else
            {
                holder = (CareGiverListRowHolder) convertView.getTag();

            }

            // Every field is rebound because rows are recycled. The status label is hidden first
            // and shown only when active equals "false" in any case, so a recycled row cannot keep
            // the previous row's visibility. For example, "False" shows the label, while "true"
            // hides it.
            holder.icon_imageView.setBackgroundResource(R.drawable.profile_placeholder);
            holder.nameTextView.setText(TextUtils.getFormatText(selectedCareGiver.name));
            holder.relattionTextView.setText(selectedCareGiver.relation);
            holder.statusTextView.setVisibility(View.GONE);
            if (selectedCareGiver.active.equalsIgnoreCase("false"))
            {
                holder.statusTextView.setVisibility(View.VISIBLE);
            }
            return convertView;

        }

    }

    private class CareGiverListRowHolder
    {
        public TextView statusTextView;
        ImageView icon_imageView;
        TextView nameTextView;
        TextView relattionTextView;
    }

}
