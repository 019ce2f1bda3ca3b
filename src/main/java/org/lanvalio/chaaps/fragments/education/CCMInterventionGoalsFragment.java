/*
 * Shows a list of goals passed in through arguments, as an ExpandableListView with every group
 * expanded at start. Each GoalData is a group titled by its type, and its CCMGoal items are the
 * child rows. Nothing is fetched here; the only data is the list newInstance puts into the Bundle.
 * Each child row shows its goal text, health condition chips, potential barriers, lab code
 * descriptions, and the name of who updated it with a reformatted date. Any part with no data is
 * hidden.
 */
package org.lanvalio.chaaps.fragments.education;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lankton.flowlayout.FlowLayout;

import com.androidquery.AQuery;

import java.util.ArrayList;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.fragments.careplan.CCMSummaryParentFragment;
import org.lanvalio.chaaps.fragments.education.models.LinkInterventionModel;
import org.lanvalio.chaaps.models.CCMGoalsModel;
import org.lanvalio.chaaps.models.MapLabsCodeModel;
import org.lanvalio.chaaps.util.ERXUtils;
import org.lanvalio.chaaps.util.LayoutUtil;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.Util;

public class CCMInterventionGoalsFragment extends BaseFragment {

    /**
     * Stays null when the fragment has no arguments; setGoalsAdapter then shows the empty message.
     */
    ArrayList<CCMGoalsModel.GoalData> mGoalsList;
    private TextView listEmptyText;
    private ExpandableListView mGoalsListView;
    private GoalsListAdapter mGoalsAdapter;
    private static String GOAL_KEY = "goal_key";

    public Dialog dialog;
    private LinkInterventionModel mSelectedIntervention;
    private String DELETE_GOAL_CONFIRMATION_ERROR = "Are you sure you want to unlink selected Goal?";
    private String typeGoal = "goal";
    /**
     * Text shown in the empty view when there are no goals to list.
     */
    private String noGoalDataMessage = "";

    private String DETACH_GOAL = "Unlink Goal";

    /**
     * The list goes into the Bundle with putSerializable, so every GoalData and its contents must
     * be Serializable.
     */
    public static CCMInterventionGoalsFragment newInstance(ArrayList<CCMGoalsModel.GoalData> list) {
        CCMInterventionGoalsFragment fragment = new CCMInterventionGoalsFragment();
        Bundle args = new Bundle();
        args.putSerializable(GOAL_KEY, list);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Unchecked cast back to the list type written by newInstance.
            mGoalsList =
                    (ArrayList<CCMGoalsModel.GoalData>) getArguments().getSerializable(GOAL_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ccm_interventions_goals, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);
        mGoalsListView = mAQuery.id(R.id.lvCCMGoals).getExpandableListView();
        listEmptyText = (TextView) mAQuery.id(R.id.ccm_emptyText).getView();
        // The empty text is cleared first, so it only shows a message when setGoalsAdapter finds
        // no goals.
        listEmptyText.setText("");
        setGoalsAdapter();

    }

    private void setGoalsAdapter() {
        // A null or empty list sets the empty message and no adapter. Otherwise the adapter is
        // attached and then every group is expanded.
        if (mGoalsList != null && !mGoalsList.isEmpty()) {
            mGoalsAdapter = new GoalsListAdapter(getActivity(), mGoalsList);

            mGoalsListView.setAdapter(mGoalsAdapter);
            //to expend all groups
            expendAllGroups(mGoalsAdapter);
        } else {
            listEmptyText.setText(noGoalDataMessage);
        }
    }

    //To make all goups expendable
    private void expendAllGroups(GoalsListAdapter mGoalsAdapter) {
        // Expansion needs the adapter already set on the list view, since groups are expanded by
        // index up to its group count.
        if (mGoalsAdapter == null) return;
        for (int i = 0; i < mGoalsAdapter.getGroupCount(); i++) {
            mGoalsListView.expandGroup(i);
        }
    }

    private class GoalsListAdapter extends BaseExpandableListAdapter {

        private Context mContext;
        private LayoutInflater mLayoutInflater;
        private ArrayList<CCMGoalsModel.GoalData> dataList;

        public GoalsListAdapter(Context context, ArrayList<CCMGoalsModel.GoalData> childItem) {
            this.mContext = context;
            mLayoutInflater = LayoutUtil.getLayoutInflater(context);
            this.dataList = childItem;

        }

        @Override
        public int getGroupCount() {
            return dataList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Each group's goals list must be non-null, because its size is read without a check.
            return dataList.get(groupPosition).goals.size();
        }

        @Override
        public CCMGoalsModel.GoalData getGroup(int groupPosition) {
            return this.dataList.get(groupPosition);
        }

        @Override
        public CCMGoalsModel.CCMGoal getChild(int groupPosition, int childPosition) {
            return this.dataList.get(groupPosition).goals.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Group and child ids are simply their positions.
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
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                                 ViewGroup parent) {
            GroupViewHolder mHolder;
            // View holder pattern: inflate once and tag the holder, then reuse the tagged holder
            // on recycled views.
            if (convertView == null) {
                mHolder = new GroupViewHolder();
                convertView = mLayoutInflater.inflate(R.layout.ccm_group_item, parent, false);
                mHolder.tvTitle = convertView.findViewById(R.id.tvTitle);
                convertView.setTag(mHolder);
            } else {
                mHolder = (GroupViewHolder) convertView.getTag();
            }
            String groupTitle = getGroup(groupPosition).type;
            mHolder.tvTitle.setText(groupTitle);

            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                                 View convertView, ViewGroup parent) {
            // Every field below sets visibility on both branches, so a recycled row never keeps
            // the state of an earlier goal.
            CCMGoalsModel.CCMGoal child = getChild(groupPosition, childPosition);

            GoalHolder mHolder;
            if (convertView == null) {
                mHolder = new GoalHolder();
                convertView = mLayoutInflater.inflate(R.layout.ccm_intervention_goal_item, parent, false);
                mHolder.tvTitle = convertView.findViewById(R.id.tvTitle);
                mHolder.tvUpdatedName = convertView.findViewById(R.id.tvUpdatedName);

                mHolder.tvPotentialBarrier = convertView.findViewById(R.id.potentialBarrierText);
                mHolder.llPotentialBarrier = convertView.findViewById(R.id.potentialBarrierLL);

                mHolder.tvLabCode = convertView.findViewById(R.id.labCodesText);
                mHolder.llLabCode = convertView.findViewById(R.id.labCodesLL);

                mHolder.flowLayout = convertView.findViewById(R.id.flowlayout);

                mHolder.imgInterventions = convertView.findViewById(R.id.btnIntervention);
                convertView.setTag(mHolder);
            } else {
                mHolder = (GoalHolder) convertView.getTag();
            }
            // The interventions button is always hidden in this list.
            mHolder.imgInterventions.setVisibility(View.GONE);
            if (child.health_conditions_name != null && !child.health_conditions_name.isEmpty()) {
                mHolder.flowLayout.setVisibility(View.VISIBLE);
                CCMSummaryParentFragment.populatePatientDiseases(mContext, mHolder.flowLayout, child.health_conditions_name);
            } else mHolder.flowLayout.setVisibility(View.GONE);

            if (child.goals != null && !child.goals.isEmpty()) {
                mHolder.tvTitle.setVisibility(View.VISIBLE);
                String ItemName = ERXUtils.capitalizeFirstLetterOfEachWord(child.goals);
                mHolder.tvTitle.setText(ItemName);

            } else mHolder.tvTitle.setVisibility(View.GONE);

            if (TextUtils.isValidValues(child.potential_barrier_name)) {
                mHolder.llPotentialBarrier.setVisibility(View.VISIBLE);
                // Barriers arrive joined by "~". Each piece goes through makeFirstLetterCapital
                // and gets an em dash; later pieces are added on new lines. For example, "a~b"
                // gives "— " plus the first piece, then a newline, "— " and the second piece.
                String[] sValue = child.potential_barrier_name.split("~");
                String sPotentialBarrier = "";
                for (int i = 0; i < sValue.length; i++) {
                    String potentialBarrier = sValue[i];
                    potentialBarrier = TextUtils.makeFirstLetterCapital(potentialBarrier);
                    if (sPotentialBarrier.isEmpty()) {
                        sPotentialBarrier = "\u2014 " + potentialBarrier;
                    } else {
                        sPotentialBarrier = sPotentialBarrier + "\n\u2014 " + potentialBarrier;
                    }
                }
                mHolder.tvPotentialBarrier.setText(sPotentialBarrier);
            } else mHolder.llPotentialBarrier.setVisibility(View.GONE);

            // Lab codes use the same dash-per-line format, built from each code's short_desc, and
            // are only shown when CCMGoalsModel reports valid lab code data for this goal.
            if (CCMGoalsModel.getInstance().isValidLabCodeData(child)) {
                mHolder.llLabCode.setVisibility(View.VISIBLE);
                String sLabsString = "";
                for (MapLabsCodeModel.ListData ld : child.goalLabCodes) {
                    if (sLabsString.isEmpty()) {
                        sLabsString = "\u2014 " + ld.short_desc;
                    } else {
                        sLabsString = sLabsString + "\n\u2014 " + ld.short_desc;
                    }
                }
                mHolder.tvLabCode.setText(sLabsString);
            } else mHolder.llLabCode.setVisibility(View.GONE);

            if (child.updated != null && !child.updated.isEmpty()) {
                mHolder.tvUpdatedName.setVisibility(View.VISIBLE);
                // Converts the updated date from year-month-day form into month/day/year form,
                // then prefixes it with the updater's name.
                String updatedDate = Util.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", child.updated);
                mHolder.tvUpdatedName.setText(child.updated_by_name + " - " + updatedDate);
            } else mHolder.tvUpdatedName.setVisibility(View.GONE);

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Child rows can be selected, although no child click handler is set here.
            return true;
        }
    }

    private class GroupViewHolder {
        TextView tvTitle;
    }

    /**
     * Holds every view of one goal row, so getChildView can look each view up once and reuse it on
     * recycled rows.
     */
    private class GoalHolder {
        TextView tvTitle, tvUpdatedName, tvPotentialBarrier, tvLabCode;
        LinearLayout llPotentialBarrier, llLabCode;
        FlowLayout flowLayout;
        ImageView imgInterventions;
    }

}
