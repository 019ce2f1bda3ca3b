/*
 * Shows a patient's education orders as a list with sticky headers. Each order is a section and
 * its education entries are the rows. onViewCreated builds the views and draws straight from the
 * CCMEducationModel singleton when it already holds valid data. It then always calls
 * EductionService with a flag that is false when opened from the wizard or when cached data
 * exists. The reply lands in getEducationCallBack, which stores it in the singleton, rebuilds the
 * adapter and stops the refresh spinner. Tapping a linked row opens a PDF preview directly, opens
 * one after a uuid lookup answered in uuidcallback, or opens the link in the browser.
 */
package org.lanvalio.chaaps.fragments.education;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.lankton.flowlayout.FlowLayout;

import com.androidquery.AQuery;

import java.util.ArrayList;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.fragments.document.DocumentsUtil;
import org.lanvalio.chaaps.models.CCMEducation;
import org.lanvalio.chaaps.models.CCMEducationModel;
import org.lanvalio.chaaps.models.EducationDocUuidModel;
import org.lanvalio.chaaps.models.EducationSection;
import org.lanvalio.chaaps.models.ccm.CCMGoalsModel;
import org.lanvalio.chaaps.services.CallBack;
import org.lanvalio.chaaps.services.EductionService;
import org.lanvalio.chaaps.util.Constants;
import org.lanvalio.chaaps.util.FlowLayoutUtil;
import org.lanvalio.chaaps.util.ListUtil;
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.Util;
import org.lanvalio.chaaps.util.recyclerViewUtil.FloatBtnEnum;
import org.lanvalio.chaaps.util.recyclerViewUtil.RecyclerViewUtil;
import org.lanvalio.chaaps.util.refreshUtil.RefreshLayoutUtil;
import org.lanvalio.chaaps.util.stickeyHeader.StickyHeaderGridAdapter;
import org.lanvalio.chaaps.util.volley.ServiceUtil;

/**
 * The fragment and its adapter share the CCMEducationModel singleton: it is written by the
 * callback and read by transformEducationData whenever the adapter is rebuilt.
 */
public class CCMEducationListFragment extends BaseFragment {

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mEducationListView;
    /**
     * Bundle keys; newInstance writes them and onCreate reads them back.
     */
    private static final String DIRECTION_KEY = "direction_key";
    private static final String GOAL_KEY = "goal_key";

    private EductionService mEductionService;
    private boolean isFromCCMWizard;
    /**
     * When a goal was passed in, child rows get no click listener, so their documents cannot be
     * opened from this screen.
     */
    private CCMGoalsModel.CCMGoal mSelectedGoal;

    public CCMEducationListFragment() {
    }

    /**
     * The goal is stored with putSerializable, so CCMGoal must be Serializable; passing null
     * leaves mSelectedGoal null and keeps rows clickable.
     */
    public static CCMEducationListFragment newInstance(boolean isFromCCMWizard, CCMGoalsModel.CCMGoal goal) {
        CCMEducationListFragment fragment = new CCMEducationListFragment();
        Bundle args = new Bundle();
        args.putBoolean(DIRECTION_KEY, isFromCCMWizard);
        args.putSerializable(GOAL_KEY, goal);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStart() {
        super.setActionBarTitle("Education", false);
        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mEductionService = new EductionService(getActivity());
        // getArguments() is read without a null check, so this fragment must be created through
        // newInstance.
        isFromCCMWizard = getArguments().getBoolean(DIRECTION_KEY);
        mSelectedGoal = (CCMGoalsModel.CCMGoal) getArguments().getSerializable(GOAL_KEY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_education_list, container, false);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getAct(), view);

        initializeUI();

        // Worked cases: from the wizard with no cached data gives false. Normal entry with no
        // cache gives true. Any entry with valid cached data draws the list now and gives false.
        boolean shouldCallAPI = true;

        if (isFromCCMWizard) {
            shouldCallAPI = false;
        }
        if (CCMEducationModel.getInstance().isValidData()) {
            setEducationAdapter();
            shouldCallAPI = false;
        }

        // The service is called in every case; only the flag passed along changes.
        getEducationListAPI(shouldCallAPI);

    }

    private void getEducationListAPI(boolean shouldCallAPI) {

        // The patient id comes from the shared preferences, and the reply is routed to
        // getEducationCallBack by the method name given as a string.
        mEductionService.getEducationList(DocToMeApplication.prefs.getPid(), new CallBack(this, "getEducationCallBack"), shouldCallAPI);
    }

    /**
     * Receives the education list reply. The method name must stay equal to the string passed to
     * CallBack in getEducationListAPI.
     */
    public void getEducationCallBack(Object sender, Object data) {
        CCMEducationModel.getInstance().setList((CCMEducationModel) data);

        // Concatenating with Constants.NONE turns the response code into a String for
        // ServiceUtil.isValidCode.
        String code = CCMEducationModel.getInstance().response.code + Constants.NONE;

        // The adapter is rebuilt even for invalid data; transformEducationData then yields no
        // sections and the empty text below is shown.
        setEducationAdapter();
        if (!CCMEducationModel.getInstance().isValidData())
            Util.setListViewEmptyViewText(mAQuery, "No education found.");

        if (!ServiceUtil.isValidCode(code)) {
            showToast(CCMEducationModel.getInstance().response.message);
        }
        // The spinner is stopped on every path, including error responses.
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    /**
     * Reply to the uuid lookup started from a row that had only a uuidLink. With a valid code and
     * valid data, the returned uuid is previewed as a PDF; anything else shows a toast.
     */
    public void uuidcallback(Object sender, Object data) {
        EducationDocUuidModel.getInstance().setList((EducationDocUuidModel) data);
        String code = EducationDocUuidModel.getInstance().response.code + Constants.NONE;
        if (ServiceUtil.isValidCode(code) && EducationDocUuidModel.getInstance().isValidData()) {
            DocumentsUtil.invokePreviewDocs(getAct(), Util.DIRECTION_EDUCATION, "Education", "pdf", EducationDocUuidModel.getInstance().response.data.uuid);
        } else {
            showToast("Error in opening file");
        }

    }

    /**
     * Builds a fresh adapter from the current singleton data on each call, so the list always
     * reflects the last stored response.
     */
    private void setEducationAdapter() {
        EducationExpandableAdapter mEducationListAdapter = new EducationExpandableAdapter(transformEducationData());
        RecyclerViewUtil.setStickySetting(mEducationListView, true);
        mEducationListView.setAdapter(mEducationListAdapter);
    }

    private void initializeUI() {
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.interventionsSwipeView);
        // The list is set up with the floating button hidden.
        mEducationListView = RecyclerViewUtil.getRVHeightMatchFloatingButton(mAQuery, FloatBtnEnum.HIDE_BTN);

        Util.setListViewEmptyViewText(mAQuery, Constants.NONE);
        // A pull-to-refresh passes false, the same flag the wizard and cached paths use.
        RefreshLayoutUtil.setOnRefreshListener(mSwipeRefreshLayout, () -> getEducationListAPI(false));
        RefreshLayoutUtil.setRefreshScrollListener(mEducationListView, mSwipeRefreshLayout);
    }

    /**
     * Rows are recycled, so the click listener is cleared and the title hidden first; otherwise a
     * previous row's listener or title would carry over. A row with both a title and a link shows
     * the title as is and, when no goal is selected, becomes clickable. A title without a link is
     * shown with each word capitalised.
     */
    private void populateEducationItem(EducationExpandableAdapter.ChildViewHolder childViewHolder, CCMEducation.EducationData childItem) {
        childViewHolder.itemView.setOnClickListener(null);
        childViewHolder.tvItemTitle.setVisibility(View.GONE);
        if (TextUtils.isValidValues(childItem.title)) {

            childViewHolder.tvItemTitle.setVisibility(View.VISIBLE);
            if (TextUtils.isValidValues(childItem.link)) {
                childViewHolder.tvItemTitle.setText(childItem.title);
                // On tap, sources are tried in order: edcUuid opens a preview at once, uuidLink
                // first fetches a uuid, and link opens the browser. A row is only clickable when
                // link itself is valid.
                if (mSelectedGoal == null)
                    childViewHolder.itemView.setOnClickListener(view -> {
                        if (TextUtils.isTextValid(childItem.edcUuid)) {
                            DocumentsUtil.invokePreviewDocs(getAct(), Util.DIRECTION_EDUCATION, "Education", Constants.NONE + Constants.PDF, childItem.edcUuid);
                        } else if (TextUtils.isTextValid(childItem.uuidLink)) {
                            new EductionService(getAct()).getDocUuid(childItem.uuidLink, new CallBack(this, "uuidcallback"), true);
                        } else if (TextUtils.isTextValid(childItem.link)) {
                            Util.openLinkIntoBrowser(getAct(), childItem.link);
                        }
                    });


            } else {
                childViewHolder.tvItemTitle.setText(TextUtils.capitalizeFirstLetterOfEachWord(childItem.title));
            }
        }
        // Health condition chips are set for every row, whether or not it has a title.
        FlowLayoutUtil.setHealthConditions(getAct(), childViewHolder.flowLayout, childItem.healthConditionList);
    }

    /**
     * Case-insensitive: "TRUE" or "1" give true; null, "yes" or "0" give false.
     */
    private boolean isEducationSigned(String value) {
        boolean isSigned = false;

        if (value != null && (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("1"))) {
            isSigned = true;
        }

        return isSigned;
    }

    /**
     * Flattens each CCMEducation in the singleton into one EducationSection, copying its fields.
     * The education entries become the section's rows. If the data is invalid, the list is empty
     * and the adapter shows no sections.
     */
    private ArrayList<EducationSection> transformEducationData() {
        ArrayList<EducationSection> mEducationList = new ArrayList<>();

        if (CCMEducationModel.getInstance().isValidData()) {
            for (CCMEducation ed : CCMEducationModel.getInstance().response.data) {
                EducationSection educationItem = new EducationSection();
                educationItem.id = ed.id;
                educationItem.providerName = ed.orderingProviderName;
                educationItem.providerId = ed.orderProviderId;
                educationItem.dateTime = ed.dateTime;
                educationItem.childItemData = ed.educationData;
                educationItem.signed = ed.signed;
                educationItem.goalData = ed.goalData;

                mEducationList.add(educationItem);
            }
        }
        Logger.log("Custom CCMEducation ActiveDialogData == " + mEducationList.size());
        return mEducationList;
    }


    /**
     * Sections map to orders and items map to each order's educationData entries, indexed by
     * section and then position.
     */
    private class EducationExpandableAdapter extends StickyHeaderGridAdapter {
        private final ArrayList<EducationSection> mData;

        EducationExpandableAdapter(ArrayList<EducationSection> mData) {
            this.mData = mData;
        }

        @Override
        public int getSectionCount() {
            return mData.size();
        }

        @Override
        public int getSectionItemCount(int section) {
            // The row count for a section comes from ListUtil.getListCount on that section's
            // educationData.
            return ListUtil.getListCount(mData.get(section).childItemData);
        }

        @Override
        public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerType) {
            // Headers are plain empty Views, so they show nothing and SectionHolder's lookups find
            // no child views; onBindHeaderViewHolder has nothing to bind.
            View view = new View(parent.getContext());
            return new SectionHolder(view);
        }

        @Override
        public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.education_list_item, parent, false);
            return new ChildViewHolder(itemView);
        }

        @Override
        public void onBindHeaderViewHolder(HeaderViewHolder headerViewHolder, int section) {
        }

        @Override
        public void onBindItemViewHolder(ItemViewHolder viewHolder, int section, int position) {
            ChildViewHolder mChildViewHolder = (ChildViewHolder) viewHolder;
            // Returns without binding when the section or position is out of range or the lists
            // are empty, so getChild below is never given a bad index.
            if (!ListUtil.isValidList(mData) || section >= mData.size() || !ListUtil.isValidList(mData.get(section).childItemData) || position >= mData.get(section).childItemData.size())
                return;

            CCMEducation.EducationData childItem = getChild(section, position);

            populateEducationItem(mChildViewHolder, childItem);
            // The subtitle is the ordering provider of the row's section. The interventions and
            // link icons are always hidden and have no listeners.
            mChildViewHolder.tvItemSubTitle.setText(mData.get(section).providerName);
            mChildViewHolder.btnInterventions.setOnClickListener(null);
            mChildViewHolder.btnInterventions.setVisibility(View.GONE);
            mChildViewHolder.imgEducationLink.setOnClickListener(null);
            mChildViewHolder.imgEducationLink.setVisibility(View.GONE);

        }

        /**
         * No bounds check; callers must check the range first, as onBindItemViewHolder does.
         */
        public CCMEducation.EducationData getChild(int groupPosition, int childPosition) {
            return mData.get(groupPosition).childItemData.get(childPosition);
        }

        /**
         * Returns the section's id, or "" when the index is out of range.
         */
        public String getGroup(int groupPosition) {
            return ListUtil.isValidList(mData) && groupPosition < mData.size() ? mData.get(groupPosition).id : "";
        }

        public int getGroupCount() {
            return mData.size();
        }

        @Override
        public boolean isSectionHeaderSticky(int sectionIndex) {
            return true;
        }

        private class SectionHolder extends StickyHeaderGridAdapter.HeaderViewHolder {

            TextView tvSectionTitle;
            TextView tvOrderDate;

            SectionHolder(View itemView) {
                super(itemView);
                tvSectionTitle = itemView.findViewById(R.id.textViewHeaderTitle);
                tvOrderDate = itemView.findViewById(R.id.textViewOrderDate);

            }
        }

        /**
         * Holds the row views from education_list_item; populateEducationItem and
         * onBindItemViewHolder fill them in.
         */
        public class ChildViewHolder extends ItemViewHolder {
            TextView tvItemTitle;
            TextView tvItemSubTitle;
            FlowLayout flowLayout;
            ImageView btnInterventions;
            ImageView imgEducationLink;

            ChildViewHolder(View itemView) {
                super(itemView);
                tvItemTitle = itemView.findViewById(R.id.textViewEducationTitle);
                tvItemSubTitle = itemView.findViewById(R.id.textViewSubtitle);
                flowLayout = FlowLayoutUtil.getFlowLayoutView(itemView);
                btnInterventions = itemView.findViewById(R.id.imgInterventions);
                imgEducationLink = itemView.findViewById(R.id.imgEducationLink);
            }

        }
    }

}
