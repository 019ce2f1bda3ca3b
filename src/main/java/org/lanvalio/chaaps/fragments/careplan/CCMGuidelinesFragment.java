/*
 * Shows care-plan guidelines as a two-level list. Each group is a guideline type, and each child
 * is one guideline with its linked health conditions, text, and updater name and date.
 * GuidelinesListAdapter keeps no data and reads every count and item from the shared
 * CCMGuidelinesModel singleton. onViewCreated shows guidelines the model already holds, then
 * requests new ones through CCMService, and pull-to-refresh sends the same request.
 * getGuidelinesCallBack stores the reply in the model, rebuilds or clears the list, and stops the
 * refresh spinner; groups stay expanded because taps on them are consumed.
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
import org.lanvalio.chaaps.models.ccm.CCMGuidelinesModel;
import org.lanvalio.chaaps.services.CCMService;
import org.lanvalio.chaaps.services.CallBack;
import org.lanvalio.chaaps.util.HeaderInfoUtil;
import org.lanvalio.chaaps.util.Util;
import org.lanvalio.chaaps.util.refreshUtil.OnRefreshListener;
import org.lanvalio.chaaps.util.refreshUtil.RefreshLayoutUtil;

/**
 * Use the {@link CCMGuidelinesFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CCMGuidelinesFragment extends BaseFragment {

    private ExpandableListView mGuidelineListView;
    private CCMService ccmService;

    public static CCMGuidelinesFragment newInstance() {
        CCMGuidelinesFragment fragment = new CCMGuidelinesFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate so that it is ready before onViewCreated sends the first request.
        ccmService = new CCMService(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ccm_guidelines, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);
        mGuidelineListView = Util.getExpandableListViewWithEmptyView(mAQuery);
        // The empty view starts blank and shows "No guideline found." only after the callback
        // takes its else branch.
        Util.setExpandableListViewEmptyViewText(mAQuery, "");

        // Returning true consumes the tap, so no group can be collapsed and every guideline stays
        // visible after expendAllGroups.
        mGuidelineListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });

        // Guidelines held in the shared model from an earlier load are shown immediately, and the
        // reply to the request below replaces them.
        if (CCMGuidelinesModel.getInstance().isValidData()) {
            setGuidelineAdapter();
        }

        loadCCMGuidelines();
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.guidelineSwipeView);
        // Pull-to-refresh calls the same loader as the first load, so both replies land in
        // getGuidelinesCallBack.
        RefreshLayoutUtil.setOnRefreshListener(mSwipeRefreshLayout, new OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadCCMGuidelines();
            }
        });
        RefreshLayoutUtil.setRefreshScrollListener(mGuidelineListView, mSwipeRefreshLayout);
    }

    /**
     * Builds a fresh adapter on each successful load, which makes the list redraw from the model,
     * and then opens all groups.
     */
    private void setGuidelineAdapter() {
        GuidelinesListAdapter guidelinesListAdapter = new GuidelinesListAdapter(getActivity());
        mGuidelineListView.setAdapter(guidelinesListAdapter);
        expendAllGroups(guidelinesListAdapter);
    }

    /**
     * Expands group indexes 0 through getGroupCount() - 1, so a model holding two guideline types
     * opens groups 0 and 1. A null adapter does nothing.
     */
    private void expendAllGroups(GuidelinesListAdapter guidelinesListAdapter) {
        if(guidelinesListAdapter == null) return;
        for (int i = 0; i < guidelinesListAdapter.getGroupCount(); i++) {
            mGuidelineListView.expandGroup(i);
        }
    }


    private void loadCCMGuidelines() {
        // The text passed to CallBack names getGuidelinesCallBack, the public (Object, Object)
        // method below that takes the reply; renaming either side means changing the other.
        ccmService.getCCMGuidelines("guidelines", new CallBack(this, "getGuidelinesCallBack"), false);
    }


    public void getGuidelinesCallBack(Object source, Object result) {
        // The reply is written into the singleton first, since the adapter reads the model rather
        // than result.
        CCMGuidelinesModel.getInstance().setList((CCMGuidelinesModel) result);
        // Prefixing "" turns code of any type into text, so both 0 and "0" mean success; success
        // also needs isValidData, and anything else clears the list.
        if (("" + CCMGuidelinesModel.getInstance().response.code).equalsIgnoreCase("0") && CCMGuidelinesModel.getInstance().isValidData()) {
            setGuidelineAdapter();
        } else {
            // The cast selects the setAdapter(ExpandableListAdapter) overload, because an uncast
            // null could also match setAdapter(ListAdapter).
            mGuidelineListView.setAdapter((ExpandableListAdapter) null);
            Util.setExpandableListViewEmptyViewText(mAQuery, "No guideline found.");
        }
        // Called on both branches, so the swipe spinner always stops.
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    /**
     * Group and child lookups go to CCMGuidelinesModel.getInstance() on every call, so the adapter
     * itself holds only its context and inflater.
     */
    private class GuidelinesListAdapter extends BaseExpandableListAdapter {

        LayoutInflater mLayoutInflater;
        Context mContext;

        GuidelinesListAdapter(Context context) {
            mContext = context;
            mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getGroupCount() {
            return CCMGuidelinesModel.getInstance().response.data.guidelineData.size();
        }

        @Override
        public CCMGuidelinesModel.GuidelineData getGroup(int groupPosition) {
            return CCMGuidelinesModel.getInstance().response.data.guidelineData.get(groupPosition);
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupViewHolder groupViewHolder = null;
            // Inflates and pads a group header only for a new view; recycled views bring their
            // holder back through getTag.
            if (convertView == null) {
                groupViewHolder = new GroupViewHolder();
                convertView = mLayoutInflater.inflate(R.layout.ccm_group_item, parent, false);
                groupViewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
                HeaderInfoUtil.setHeaderPadding(groupViewHolder.tvTitle);
                convertView.setTag(groupViewHolder);
            } else {
                groupViewHolder = (GroupViewHolder) convertView.getTag();
            }
            CCMGuidelinesModel.GuidelineData guidelineData = this.getGroup(groupPosition);
            groupViewHolder.tvTitle.setText(guidelineData.type);

            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // A group's child count is the size of its guidelines list, so a type with an empty
            // list shows a header with no rows under it.
            return CCMGuidelinesModel.getInstance().response.data.guidelineData.get(groupPosition).guidelines.size();
        }

        @Override
        public CCMGuidelinesModel.CCMGuideLine getChild(int groupPosition, int childPosition) {
            return CCMGuidelinesModel.getInstance().response.data.guidelineData.get(groupPosition).guidelines.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Ids come straight from positions, so child ids restart at 0 in each group.
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

            GuidelineHolder guidelineHolder;
            // Holder lookups happen once per inflated row, and later binds reuse the tagged views.
            if (convertView == null) {
                guidelineHolder = new GuidelineHolder();
                convertView = mLayoutInflater.inflate(R.layout.ccm_guideline_item, parent, false);

                guidelineHolder.tvTitle = (TextView) convertView
                        .findViewById(R.id.tvTitle);

                guidelineHolder.tvUpdatedName = (TextView) convertView.findViewById(R.id.tvUpdatedName);
                guidelineHolder.flowLayout = (FlowLayout) convertView.findViewById(R.id.flowlayout);
                convertView.setTag(guidelineHolder);

            } else {
                guidelineHolder = (GuidelineHolder) convertView.getTag();
            }

            //binding text
            CCMSummaryParentFragment.populatePatientDiseases(mContext, guidelineHolder.flowLayout, getChild(groupPosition, childPosition).health_conditions_name);
            guidelineHolder.tvTitle.setText(getChild(groupPosition, childPosition).guidelines);
            // updated is read as yyyy-MM-dd text and shown as MM/dd/yyyy, after the updater's name
            // and a dash.
            String date = Util.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", getChild(groupPosition, childPosition).updated);
            guidelineHolder.tvUpdatedName.setText(getChild(groupPosition, childPosition).updated_by_name + " - " + date);

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * These inner holders cache row views so that recycled rows avoid repeated findViewById calls.
     */
    private class GroupViewHolder {
        TextView tvTitle;
    }

    private class GuidelineHolder {
        TextView tvTitle;
        FlowLayout flowLayout;
        TextView tvUpdatedName;
    }


}
