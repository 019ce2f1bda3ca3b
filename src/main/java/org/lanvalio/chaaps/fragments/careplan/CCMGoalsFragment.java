/*
 * Shows care-plan goals as a two-level list. Each group is a goal type, and each child is one goal
 * with its linked health conditions, goal text, and the updater's name and date. The adapter keeps
 * no data of its own and reads every count and item from the shared CCMGoalsModel singleton.
 * onViewCreated shows any goals the model already holds, then asks CCMService for fresh ones, and
 * pull-to-refresh repeats that request. getGoalsCallBack stores the reply in the model, then
 * rebuilds or clears the list and ends the refresh.
 */
package org.lanvalio.chaaps.fragments.careplan;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import cn.lankton.flowlayout.FlowLayout;

import com.androidquery.AQuery;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.models.ccm.CCMGoalsModel;
import org.lanvalio.chaaps.services.CCMService;
import org.lanvalio.chaaps.services.CallBack;
import org.lanvalio.chaaps.util.HeaderInfoUtil;
import org.lanvalio.chaaps.util.Util;
import org.lanvalio.chaaps.util.refreshUtil.RefreshLayoutUtil;

public class CCMGoalsFragment extends BaseFragment {
    private ExpandableListView mGoalsListView;
    private GoalsListAdapter mGoalsAdapter;
    private CCMService ccmService;

    public static CCMGoalsFragment newInstance() {
        CCMGoalsFragment fragment = new CCMGoalsFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onViewCreated, so the service exists by the time loadCCMGoals is
        // first called there.
        ccmService = new CCMService(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_ccm_goals, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);
        mGoalsListView = Util.getExpandableListViewWithEmptyView(mAQuery);
        // NONE stays as the empty-view text until the callback takes its else branch and sets "No
        // goal found." instead.
        Util.setExpandableListViewEmptyViewText(mAQuery, NONE);
        // Returning true marks each group tap as handled, so the list never collapses a group;
        // together with expendAllGroups this keeps every goal on screen.
        mGoalsListView.setOnGroupClickListener((parent, v, groupPosition, id) -> true);

        // Valid data left in the shared model by an earlier load is shown at once, and the reply
        // to the request below replaces it when it arrives.
        if (CCMGoalsModel.getInstance().isValidData()) {
            setGoalsAdapter();
        }

        loadCCMGoals();
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.goalsSwipeView);
        // Pull-to-refresh reruns the same request as the first load, so both replies end in
        // getGoalsCallBack.
        RefreshLayoutUtil.setOnRefreshListener(mSwipeRefreshLayout, this::loadCCMGoals);
        RefreshLayoutUtil.setRefreshScrollListener(mGoalsListView, mSwipeRefreshLayout);
    }


    private void setGoalsAdapter() {
        // The adapter takes its inflater from getAct(), so it is built only while isValidAct
        // holds; otherwise the list keeps whatever adapter it already has.
        if (isValidAct()) {
            mGoalsAdapter = new GoalsListAdapter(getAct());
            mGoalsListView.setAdapter(mGoalsAdapter);
            // Each rebuild expands all groups again, since group taps are consumed and nothing
            // else opens them.
            expendAllGroups(mGoalsAdapter);
        }
    }

    /**
     * Walks group indexes from 0 to getGroupCount() - 1, so three goal types expand groups 0, 1
     * and 2, and no types expand nothing. A null adapter is skipped.
     */
    private void expendAllGroups(GoalsListAdapter goalsAdapter) {
        if(goalsAdapter == null) return;
        for (int i = 0; i < goalsAdapter.getGroupCount(); i++) {
            mGoalsListView.expandGroup(i);
        }

    }

    private void loadCCMGoals() {
        // CallBack receives this fragment and the text "getGoalsCallBack", which matches the
        // public (Object, Object) method below; keep the two in step when renaming either.
        ccmService.getCCMGoals("goals", new CallBack(this, "getGoalsCallBack"), false);
    }

    public void getGoalsCallBack(Object source, Object result) {
        // The result goes into the singleton before any check, because the adapter reads only from
        // the model, never from result.
        CCMGoalsModel.getInstance().setList((CCMGoalsModel) result);
        // Concatenating with "" turns code into text whatever its type, so a numeric 0 and the
        // string "0" both count as success; a null code becomes "null" and falls to the else
        // branch.
        if (("" + CCMGoalsModel.getInstance().response.code).equalsIgnoreCase("0") && CCMGoalsModel.getInstance().isValidData()) {
            setGoalsAdapter();
        } else {
            // The cast picks ExpandableListView's setAdapter(ExpandableListAdapter) overload,
            // because a bare null would match setAdapter(ListAdapter) as well.
            mGoalsListView.setAdapter((ExpandableListAdapter) null);
            Util.setExpandableListViewEmptyViewText(mAQuery, "No goal found.");
        }
        // Runs on both branches, so the spinner stops whether or not goals were found.
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }


    /**
     * Every call reads CCMGoalsModel.getInstance() afresh, so group and child lookups follow
     * whatever data the model holds at draw time.
     */
    private class GoalsListAdapter extends BaseExpandableListAdapter {

        LayoutInflater mLayoutInflater;
        Context mContext;

        public GoalsListAdapter(Context context) {
            mContext = context;
            mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getGroupCount() {
            return CCMGoalsModel.getInstance().response.data.goalData.size();
        }

        @Override
        public CCMGoalsModel.GoalData getGroup(int groupPosition) {
            return CCMGoalsModel.getInstance().response.data.goalData.get(groupPosition);
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupViewHolder groupViewHolder = null;
            // A new row is inflated, padded and tagged with its holder only once; recycled rows
            // get the holder back from getTag, so header padding is applied once per view.
            if (convertView == null) {
                groupViewHolder = new GroupViewHolder();
                convertView = mLayoutInflater.inflate(R.layout.ccm_group_item, parent, false);
                groupViewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
                HeaderInfoUtil.setHeaderPadding(groupViewHolder.tvTitle);
                convertView.setTag(groupViewHolder);
            } else {
                groupViewHolder = (GroupViewHolder) convertView.getTag();
            }
            CCMGoalsModel.GoalData goalData = this.getGroup(groupPosition);
            groupViewHolder.tvTitle.setText(goalData.type);

            return convertView;
        }


        @Override
        public int getChildrenCount(int groupPosition) {
            // A group's child count is the size of its goals list, so a type with two goals shows
            // two rows.
            return CCMGoalsModel.getInstance().response.data.goalData.get(groupPosition).goals.size();
        }

        @Override
        public CCMGoalsModel.CCMGoal getChild(int groupPosition, int childPosition) {
            return CCMGoalsModel.getInstance().response.data.goalData.get(groupPosition).goals.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

            final GoalHolder goalHolder;
            if (convertView == null) {
                goalHolder = new GoalHolder();
                convertView = mLayoutInflater.inflate(R.layout.ccm_goal_item, parent,false);

                goalHolder.tvTitle = (TextView) convertView
                        .findViewById(R.id.tvTitle);

                goalHolder.tvUpdatedName = (TextView) convertView.findViewById(R.id.tvUpdatedName);
                goalHolder.flowLayout = (FlowLayout) convertView.findViewById(R.id.flowlayout);
                convertView.setTag(goalHolder);
            } else {
                goalHolder = (GoalHolder) convertView.getTag();
            }
            // Runs on every bind, recycled rows included, so the flow layout always reflects the
            // current goal's health_conditions_name.
            CCMSummaryParentFragment.populatePatientDiseases(mContext, goalHolder.flowLayout, getChild(groupPosition, childPosition).health_conditions_name);

            //binding text
            goalHolder.tvTitle.setText(getChild(groupPosition, childPosition).goals);
            // Reformats updated from yyyy-MM-dd text to MM/dd/yyyy, and the line then reads as the
            // updater's name, a dash, and that date.
            String date = Util.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", getChild(groupPosition, childPosition).updated);
            goalHolder.tvUpdatedName.setText(getChild(groupPosition, childPosition).updated_by_name + " - " + date);

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * Holds the group title view so that recycled group rows skip findViewById.
     */
    private class GroupViewHolder {
        TextView tvTitle;
    }

    private class GoalHolder {
        TextView tvTitle;
        public FlowLayout flowLayout;
        TextView tvUpdatedName;
    }

}
