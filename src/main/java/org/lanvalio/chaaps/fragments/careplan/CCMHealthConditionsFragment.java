/*
 * Lists the patient's health conditions, one row each, with name, code description, optional
 * comments, severity, status, chronicity, onset, and creator with date. newInstance empties the
 * shared HealthConditionsModel list and records a direction, and a menu direction sets the
 * action-bar title to "Problems" in onStart. onViewCreated requests conditions from CCMService,
 * and pull-to-refresh does the same. Each reply goes through getHealthConditionsCallback into the
 * model, after which a new CCMHealthConditions adapter is built over the model's own data list.
 * Severity text is drawn in a color chosen from its wording.
 */
package org.lanvalio.chaaps.fragments.careplan;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;

import java.util.ArrayList;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.models.ccm.HealthConditionsModel;
import org.lanvalio.chaaps.services.CCMService;
import org.lanvalio.chaaps.services.CallBack;
import org.lanvalio.chaaps.util.Constants;
import org.lanvalio.chaaps.util.DialogUtil;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.Util;
import org.lanvalio.chaaps.util.listUtil.ListItemUtil;
import org.lanvalio.chaaps.util.refreshUtil.OnRefreshListener;
import org.lanvalio.chaaps.util.refreshUtil.RefreshLayoutUtil;

public class CCMHealthConditionsFragment extends BaseFragment {


    private ListView mHealthCondListView;
    private CCMService ccmService;
    private TextView listEmptyText;
    /**
     * Stays NONE unless the arguments supply a direction; onStart compares it with
     * CCMUtil.DIR_MENU.
     */
    private String mDirection = NONE;


    public static CCMHealthConditionsFragment newInstance(String direction) {
        CCMHealthConditionsFragment fragment = new CCMHealthConditionsFragment();
        // Empties the shared data list at creation time, before any request for this fragment has
        // run.
        HealthConditionsModel.getInstance().response.data.clear();
        Bundle bundle = new Bundle();
        // onCreate takes the direction back through getArgDirStr, but only when isValidArgs holds.
        bundle.putString("direction_key", direction);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only the menu direction sets the "Problems" title here; any other direction, including
        // the default NONE, leaves the title alone.
        if(TextUtils.areTwoStringEqualIgnoreCase(mDirection, CCMUtil.DIR_MENU)) {
            setActionBarTitle("Problems", true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ccmService = new CCMService(getActivity());

        if (isValidArgs()) {
            mDirection = getArgDirStr();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ccm_health_conditions, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mAQuery = new AQuery(getActivity(), view);
        // The empty-view text starts blank and becomes "No health condition found." only when the
        // callback finds no valid data.
        mHealthCondListView = Util.getListViewWithEmptyView(mAQuery);
        Util.setListViewEmptyViewText(mAQuery, "");
        // The first load passes true for showProgress, while pull-to-refresh below passes false.
        loadHealthConditions(true);

        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.healthConditionSwipeView);
        RefreshLayoutUtil.setOnRefreshListener(mSwipeRefreshLayout, new OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadHealthConditions(false);
            }
        });
        RefreshLayoutUtil.setRefreshScrollListener(mHealthCondListView, mSwipeRefreshLayout);
    }


    private void loadHealthConditions(boolean showProgress) {
        // CallBack names getHealthConditionsCallback, the public (Object, Object) method below, so
        // the two names must stay identical.
        ccmService.getPatientHealthConditions(new CallBack(this, "getHealthConditionsCallback"), showProgress);
    }

    public void getHealthConditionsCallback(Object source, Object result) {
        // The reply is stored in the singleton before the check, and setListAdapter then reads the
        // model, not result.
        HealthConditionsModel.getInstance().setList((HealthConditionsModel) result);
        // Joining with "" turns code of any type into text, so 0 and "0" both pass; a null code
        // reads "null", and the list is cleared instead.
        if (("" + HealthConditionsModel.getInstance().response.code).equalsIgnoreCase("0") && HealthConditionsModel.getInstance().isValidData()) {
            setListAdapter();
        } else {
            mHealthCondListView.setAdapter(null);
            Util.setListViewEmptyViewText(mAQuery, "No health condition found.");
        }
        // Both branches reach this call, so the refresh spinner stops either way.
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);

    }

    private void setListAdapter() {
        // The adapter is handed the model's response.data list itself rather than a copy, so
        // removeItem changes that shared list too.
        CCMHealthConditions healthCondListAdapter = new CCMHealthConditions(getActivity(), HealthConditionsModel.getInstance().response.data);
        mHealthCondListView.setAdapter(healthCondListAdapter);
    }

    //#FF2700 -red
    //#707070  -gray
    //#009900 - green
    //#FF6600 - orange

    private String getSeverityTextColor(String severityText) {
        // Matches the whole severity text, ignoring case. "Severe Persistent" or "Unspecified
        // Severity" get the red code, "Moderate Persistent" gets orange, "Mild Persistent" and
        // "Mild Intermittent" get green, and any other text gets gray. For example, "moderate
        // persistent" still gives "#FF6600", while "Moderate" alone gives "#707070".
        String color = "";


        if (severityText.equalsIgnoreCase("Unspecified Severity") || severityText.equalsIgnoreCase("Severe Persistent")) {
            color = "#FF2700";
        }
        else if (severityText.equalsIgnoreCase("Moderate Persistent")) {
            color = "#FF6600";
        } else if (severityText.equalsIgnoreCase("Mild Persistent") || severityText.equalsIgnoreCase("Mild Intermittent")) {

            color = "#009900";
        } else {
            color = "#707070";
        }
        return color;
    }


    public class CCMHealthConditions extends BaseAdapter {

        /**
         * The constructor replaces this list with the one it is given, so the initial empty list
         * is only a starting value.
         */
        private ArrayList<HealthConditionsModel.HealthConditionData> dataList = new ArrayList<HealthConditionsModel.HealthConditionData>();
        private LayoutInflater mInflater;
        private Context mContext;

        private class CCMSummaryHolder {
            public TextView tvIcdCodeShortDes;
            public TextView tvCommentsImage;
            public TextView tvCommentsTitle;
            public LinearLayout tvComments;
            TextView tvCreatedDate;
            TextView tvConditionTitle;
            TextView tvSeverity;
            TextView tvChronicity;
            TextView tvStatus;
            TextView tvOnset;
        }

        public CCMHealthConditions(Context context, ArrayList<HealthConditionsModel.HealthConditionData> arrayList) {
            mContext = context;
            mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            dataList = arrayList;

        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        /**
         * Removes the entry at position from the shared list and asks the list view to redraw. A
         * position outside 0 to getCount() - 1 makes ArrayList.remove throw
         * IndexOutOfBoundsException.
         */
        public void removeItem(int position) {
            dataList.remove(position);
            notifyDataSetChanged();
        }

        @Override
        public HealthConditionsModel.HealthConditionData getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final CCMHealthConditions.CCMSummaryHolder holder;
            // Views are looked up once per inflated row and kept in the tagged holder, and
            // recycled rows fetch that holder from getTag.
            if (convertView == null) {
                holder = new CCMHealthConditions.CCMSummaryHolder();
                convertView = mInflater.inflate(R.layout.ccm_health_condition_item, null);
                holder.tvConditionTitle = (TextView) convertView.findViewById(R.id.tvHealthConditionName);
                holder.tvComments = (LinearLayout) convertView.findViewById(R.id.tvCommentss);
                // ListItemUtil.getTV is called twice on the tvCommentss container, once with false
                // for the title view and once with true for the icon view.
                holder.tvCommentsTitle = ListItemUtil.getTV(convertView, R.id.tvCommentss, false);
                holder.tvCommentsImage = ListItemUtil.getTV(convertView, R.id.tvCommentss, true);
                holder.tvCreatedDate = (TextView) convertView.findViewById(R.id.tvProviderAndCDate);
                holder.tvIcdCodeShortDes = (TextView) convertView.findViewById(R.id.tvICD_shortDes);

                holder.tvSeverity = (TextView) convertView.findViewById(R.id.tvSeverity);
                holder.tvStatus= (TextView) convertView.findViewById(R.id.tvStatus);
                holder.tvChronicity= (TextView) convertView.findViewById(R.id.tvChronicity);
                holder.tvOnset = (TextView) convertView.findViewById(R.id.tvOnset);


                convertView.setTag(holder);
            } else {
                holder = (CCMHealthConditions.CCMSummaryHolder) convertView.getTag();
            }

            //binding text
            final HealthConditionsModel.HealthConditionData data = dataList.get(position);

            holder.tvConditionTitle.setText(Util.capitalizeFirstLetterOfEachWord(data.name));
            // The code line reads icd_code_name, a dash, then destination.
            holder.tvIcdCodeShortDes.setText(data.icd_code_name + " - " + data.destination);

            // The comments block is hidden first on every bind, so a recycled row that showed
            // comments for a previous item hides them when this item has none.
            holder.tvComments.setVisibility(View.GONE);
            if (TextUtils.isTextValid(data.comments)) {
                holder.tvComments.setVisibility(View.VISIBLE);
                holder.tvCommentsTitle.setText("Comments: ");

                TextUtils.setRightDrawable(holder.tvCommentsImage, R.drawable.comments_solid);

                // Tapping the comments icon opens an information dialog with this item's comments;
                // data is final so that the lambda can capture it.
                holder.tvCommentsImage.setOnClickListener(v -> {
                    DialogUtil.showInformationDialog(getAct(), "Comments", data.comments, which -> { });
                });
            }

            // Severity passes through getFormatText and makeFirstLetterCapitalFullWithoutNA, and
            // both the validity check and the color lookup use that result.
            String severityStr = TextUtils.makeFirstLetterCapitalFullWithoutNA(TextUtils.getFormatText(data.severityTitle));
            // Each optional line from here on is either filled and shown or set gone, so a
            // recycled row never keeps a value from the item it showed before.
            if (TextUtils.isTextValid(severityStr)) {
                ListItemUtil.showViews(holder.tvSeverity);

                String hederStr = "Severity" + Constants.COLON + " ";
                // Passes the "Severity: " header, the severity value and getSeverityTextColor's
                // color code together to getDifferentFontTextWithColor.
                holder.tvSeverity.setText(TextUtils.getDifferentFontTextWithColor(hederStr, severityStr, getSeverityTextColor(severityStr)));
            } else {
                ListItemUtil.goneViews(holder.tvSeverity);
            }

            String statusTitle = data.statusTitle;
            if (TextUtils.isTextValid(statusTitle)) {
                ListItemUtil.showViews(holder.tvStatus);

                String hederStr = "Status" + Constants.COLON + " ";
                String status = TextUtils.getValidText(statusTitle);
                // Status, chronicity and onset use getDifferentFontText without a color, each with
                // its own header text followed by a colon and a space.
                holder.tvStatus.setText(TextUtils.getDifferentFontText(hederStr, status));
            } else {
                ListItemUtil.goneViews(holder.tvStatus);
            }

            String chorincityTitle = data.chornicity;
            if (TextUtils.isTextValid(chorincityTitle)) {
                ListItemUtil.showViews(holder.tvChronicity);

                String hederStr = "Chronicity" + Constants.COLON + " ";
                String status = TextUtils.getValidText(chorincityTitle);
                holder.tvChronicity.setText(TextUtils.getDifferentFontText(hederStr, status));
            } else {
                ListItemUtil.goneViews(holder.tvChronicity);
            }

            String onset = data.onset;
            if (TextUtils.isTextValid(onset)) {
                ListItemUtil.showViews(holder.tvOnset);

                String hederStr = "OnSet" + Constants.COLON + " ";
                holder.tvOnset.setText(TextUtils.getDifferentFontText(hederStr, TextUtils.getValidText(onset)));
            } else {
                ListItemUtil.goneViews(holder.tvOnset);
            }

            // created_at is reformatted from yyyy-MM-dd to MM/dd/yyyy and shown after the
            // capitalized creator name and a dash.
            String date = Util.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", data.created_at);
            holder.tvCreatedDate.setText(Util.capitalizeFirstLetterOfEachWord(data.created_by) + " - " + date);

            return convertView;
        }

    }

}
