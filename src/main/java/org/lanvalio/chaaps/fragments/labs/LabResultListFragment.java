/*
 * Shows a patient's lab orders as a paged, pull-to-refresh list backed by the shared LabsListModel
 * completed instance, with a per-row PDF download and a dialog of observation results. A first
 * load fills the list from cached model data when it is valid and only forces a server fetch when
 * it is not. Later pages are appended through a load-more listener that moves the page counter on
 * the shared ImmunizationSearchModel. Each server reply comes back through a CallBack whose string
 * matches one of the public callback methods below. The flags mLoadingData and isLoadingMore keep
 * only one first-page load and one next-page load in flight at a time.
 */
package org.lanvalio.chaaps.fragments.labs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import java.util.ArrayList;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.fragments.HelpFragments.PdfViewerFragment;
import org.lanvalio.chaaps.fragments.Immunization.models.ImmunizationListModel;
import org.lanvalio.chaaps.fragments.Immunization.models.ImmunizationSearchModel;
import org.lanvalio.chaaps.services.CallBack;
import org.lanvalio.chaaps.util.AppData;
import org.lanvalio.chaaps.util.Constants;
import org.lanvalio.chaaps.util.DialogUtil;
import org.lanvalio.chaaps.util.LayoutUtil;
import org.lanvalio.chaaps.util.ListUtil;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.TimeUtil;
import org.lanvalio.chaaps.util.Urls;
import org.lanvalio.chaaps.util.Util;
import org.lanvalio.chaaps.util.listUtil.ListItemUtil;
import org.lanvalio.chaaps.util.recyclerViewUtil.FloatBtnEnum;
import org.lanvalio.chaaps.util.recyclerViewUtil.LoadMoreListener;
import org.lanvalio.chaaps.util.recyclerViewUtil.PaginationUtil;
import org.lanvalio.chaaps.util.recyclerViewUtil.RecyclerViewUtil;
import org.lanvalio.chaaps.util.recyclerViewUtil.irecyclerview.IRecyclerView;
import org.lanvalio.chaaps.util.refreshUtil.RefreshLayoutUtil;
import org.lanvalio.chaaps.util.volley.ServiceUtil;

public class LabResultListFragment extends BaseFragment {

    /**
     * Issues every request this screen makes; each reply is handed back to the callback method
     * named in its CallBack.
     */
    private LabService mLabService;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private IRecyclerView mLabResultRv;
    private LabResultAdapter mLabsListAdapter;
    /**
     * Gate for paging: true means another page may be requested. It is cleared while a next-page
     * request is out and set again in loadMoreCallBack.
     */
    private boolean isLoadingMore = true;
    /**
     * Set by loadLabListing and cleared only in labResultListCallBack, so pull-to-refresh and the
     * first load cannot overlap.
     */
    private boolean mLoadingData = false;

    public static LabResultListFragment newInstance() {
        LabResultListFragment f = new LabResultListFragment();
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears the immunization list singleton on each creation; this screen still uses
        // ImmunizationSearchModel for its page counter.
        ImmunizationListModel.getInstance().onClearData();
        mLabService = new LabService(getActivity());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.immu_fragment_list, container, false);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle("Lab Results",true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery);
        mLabResultRv = RecyclerViewUtil.getIRecyclerViewWithFloatingButton(mAQuery, FloatBtnEnum.HIDE_BTN);
        Util.setListViewEmptyViewText(mAQuery, "");
        RecyclerViewUtil.setRecyclerSettingWithFooter(getAct(), mLabResultRv);
        RefreshLayoutUtil.setRefreshScrollListener(mLabResultRv, mSwipeRefreshLayout);
        // The first load runs 300 ms after the view is set up. If cached data is valid it is shown
        // at once and then reloaded without forcing the server; otherwise the reload is forced.
        new Handler().postDelayed(() -> {
            boolean fetchFromServer = false;
            if (LabsListModel.getCompletedInstance().isValidCompletedData()) {
                setImmunizationAdapter(false);
            } else {
                fetchFromServer = true;
            }
            loadLabListing(fetchFromServer);
        }, 300);
        // Pull-to-refresh always passes false, leaving the cache-or-server choice to LabService.
        RefreshLayoutUtil.setOnRefreshListener(mSwipeRefreshLayout, () -> loadLabListing(false));
    }

    @Override
    public void onCustomBackPress() {
        super.onCustomBackPress();
    }

    /**
     * Restarts paging at page 1 before building the URL, so any next-page reply that arrives later
     * is dropped by loadMoreCallBack.
     */
    private void loadLabListing(boolean fetchFromServer) {
        if (!mLoadingData) {
            mLoadingData = true;
            ImmunizationSearchModel.getInstance().page = 1;
            String url = getImmunizationUrl();
            mLabService.loadLabResult(url, new CallBack(this, "labResultListCallBack"), fetchFromServer);
        }
    }

    private String getImmunizationUrl() {
        // Fills the format slots of the lab listing URL in order: token, pid, NONE, "1". The
        // current page number is appended afterwards as a query parameter.
        String url = String.format(Urls.getLabListingUrl(), AppData.getUserToken(), AppData.getPid(), NONE, "1");
        return url + "&page=" + ImmunizationSearchModel.getInstance().page;
    }


    /**
     * Handles a first-page reply. The reply is copied into the completed model before its code is
     * read. A reply with code 0 and valid data rebuilds the adapter; any other outcome shows the
     * empty message.
     */
    public void labResultListCallBack(Object sender, Object result) {

        LabsListModel.getCompletedInstance().setCompletedList((LabsListModel) result);
        // The code is compared as a string, so a numeric 0 becomes "0" and matches.
        final String serviceCode = "" + LabsListModel.getCompletedInstance().response.code;
        if (serviceCode.equalsIgnoreCase("0")) {
            // Pagination meta is recorded only for code 0, so the load-more checks keep the
            // previous meta after a failed reply.
            PaginationUtil.getInstance().setPaginationMeta(LabsListModel.getCompletedInstance().response.meta);
        }
        if (serviceCode.equalsIgnoreCase("0") && LabsListModel.getCompletedInstance().isValidCompletedData()) {
            setImmunizationAdapter(false);
        } else {
            setEmptyMessage();
        }
        // The spinner is stopped and the busy flag cleared on every path, so a failed reply does
        // not block the next refresh.
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
        mLoadingData = false;
    }

    protected void setEmptyMessage() {
        // Detaches the adapter and hides the list, then puts the "No data found." text in the
        // list's empty view.
        mLabResultRv.setAdapter(null);
        mLabResultRv.setVisibility(View.GONE);
        RecyclerViewUtil.setListTopText(mAQuery, null);
        Util.setListViewEmptyViewText(mAQuery, "No data found.");
    }


    /**
     * With isNotifyDataSet false, or with no adapter yet, builds a new adapter over the model's
     * data list and wires load-more. With true and an existing adapter, only redraws after pages
     * have been appended.
     */
    private void setImmunizationAdapter(boolean isNotifyDataSet) {

        if (!LabsListModel.getCompletedInstance().isValidCompletedData()) {
            setEmptyMessage();
            return;
        }

        if (mLabsListAdapter == null || !isNotifyDataSet) {
            mLabsListAdapter = new LabResultAdapter(getActivity(), LabsListModel.getCompletedInstance().response.data);
            RecyclerViewUtil.setRecyclerSettingNoDivider(getActivity(), mLabResultRv);
            // The load-more listener is attached again on every rebuild, together with the new
            // adapter.
            RecyclerViewUtil.setRecyclerSettingWithLoadMore(getActivity(), mLabResultRv, new LoadMoreListener(mLabResultRv) {
                @Override
                public void onLoadMore() {

                    // While a next page is still loading, further scroll triggers just stop the
                    // spinner.
                    if (!isLoadingMore) {
                        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
                        return;
                    }

                    // The current page is checked against the stored pagination meta before moving
                    // on. When there is no next page, nothing is requested.
                    if (PaginationUtil.getInstance().isNotValidNextPage(ImmunizationSearchModel.getInstance().page)) {
                        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
                        return;
                    }
                    // The gate is closed and the page advanced before the request is sent, so
                    // getImmunizationUrl asks for the next page. appendList steps the page back if
                    // the reply is not a valid page.
                    isLoadingMore = false;
                    startLoading();
                    ImmunizationSearchModel.getInstance().page++;
                    if (mLabService != null) {
                        String url = getImmunizationUrl();
                        mLabService.loadLabResult(url, new CallBack(LabResultListFragment.this, "loadMoreCallBack"), false);
                    }
                }
            });
            mLabResultRv.setIAdapter(mLabsListAdapter);
            mLabResultRv.setVisibility(View.VISIBLE);
            Util.setListViewEmptyViewText(mAQuery, "");
        } else {
            mLabsListAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Handles a next-page reply. It always reopens the paging gate and stops the load-more footer,
     * whether the page is kept or dropped.
     */
    public void loadMoreCallBack(Object sender, Object result) {
        // A reload since this request reset paging to page 1, so this late next page is dropped.
        if (ImmunizationSearchModel.getInstance().page == 1) {
            isLoadingMore = true;
            RecyclerViewUtil.stopLoadMoreView(mAQuery);
            return;
        }
        appendList(result);
        setImmunizationAdapter(true);
        isLoadingMore = true;
        RecyclerViewUtil.stopLoadMoreView(mAQuery);
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    /**
     * Keeps a page only if its meta passes PaginationUtil.isValidPage. The meta is then cloned
     * into the completed model so the next isNotValidNextPage check sees the newest page.
     * Otherwise the counter steps back, for example from 3 to 2, so the next scroll asks for page
     * 3 again.
     */
    private void appendList(Object result) {
        LabsListModel labsListModel = (LabsListModel) result;
        if (PaginationUtil.getInstance().isValidPage(labsListModel.response.meta)) {
            LabsListModel.getCompletedInstance().appendList(labsListModel);
            LabsListModel.getCompletedInstance().response.meta = labsListModel.response.meta.clone();
        } else {
            ImmunizationSearchModel.getInstance().page--;
        }
    }

    /**
     * Binds each LabOrder to a reused appointment row layout: date parts, order number, lab,
     * provider, status badge and action icons.
     */
    public class LabResultAdapter extends RecyclerView.Adapter<LabResultAdapter.RowViewHolder> {
        private final Context mContext;
        private final ArrayList<LabOrder> dataList;

        LabResultAdapter(Context context, ArrayList<LabOrder> dataList) {
            mContext = context;
            this.dataList = dataList;
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }

        @Override
        public RowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutUtil.getLayoutInflater(mContext).inflate(R.layout.patient_appt_list_items, parent, false);
            return new RowViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RowViewHolder holder, int position) {

            // Every view is set on each bind, including blanking and hiding, because holders are
            // reused across rows.
            LabOrder patientAppointmentModel = dataList.get(position);
            String month = NONE;
            String day = NONE;
            String year = NONE;

            if (TextUtils.isTextValid(patientAppointmentModel.orderDatetime)) {
                // Only the text before the first space is parsed for month, day and year. If the
                // field is not valid text, NONE is shown for all three.
                String tempDate[] = patientAppointmentModel.orderDatetime.split(" ");
                if (tempDate.length > 0) {
                    month = TimeUtil.getMonth(tempDate[0]);
                    day = TimeUtil.getDay(tempDate[0]);
                    year = TimeUtil.getYear(tempDate[0]);
                }
            }
            holder.tvMonth.setText(month);
            holder.tvDay.setText(day);
            holder.tvYear.setText(year);

            holder.tvTitle.setText(TextUtils.getDifferentFontText(getStr(R.string.lab_order_no_label),
                    TextUtils.getFormatTextNA(patientAppointmentModel.orderNumber)));
            holder.tvTitle.setTextColor(getColor(R.color.colorPrimary));

            holder.tvTime.setText(TextUtils.getDifferentFontText(getStr(R.string.lab_lab_label) + Constants.COLON_SPACE,
                    TextUtils.getFormatTextNA(patientAppointmentModel.labName)));

            setSecondaryColor(holder.tvTime);

            // The provider line is cleared rather than left alone, so a reused row does not keep
            // another order's provider.
            if (TextUtils.isTextValid(patientAppointmentModel.resultCreatedBy)) {
                holder.tvWithWhom.setText(TextUtils.getDifferentFontText(getStr(R.string.lab_provider_label) + Constants.COLON_SPACE,
                        patientAppointmentModel.resultCreatedBy));
                setSecondaryColor(holder.tvWithWhom);
            } else {
                holder.tvWithWhom.setText("");
            }
            setLabStatus(holder, patientAppointmentModel);

            showViews(holder.ivPrint);

            // The print icon fetches the result file with the service's fetchFromServer flag set
            // to true. getResultFileCallBack opens the PDF when a file UUID comes back.
            holder.ivPrint.setOnClickListener(v -> {
                mLabService.getLabResultFile(patientAppointmentModel.id,
                        new CallBack(LabResultListFragment.this, "getResultFileCallBack"), true);
            });

            // The view-result icon is shown only for orders that have observations. A click opens
            // those observations in the expandable dialog.
            if (ListUtil.isValidList(patientAppointmentModel.geObservationResult())) {
                holder.ivViewResult.setVisibility(View.VISIBLE);
                holder.ivViewResult.setOnClickListener(view -> {
                    showSearchedTrackerDialog(getAct(), patientAppointmentModel.geObservationResult());
                });
            } else {
                holder.ivViewResult.setVisibility(View.GONE);
            }
        }

        /**
         * Resets the badge to the holder's captured defaults, then applies later checks over
         * earlier ones. Example: status "final", acknowledged, not reviewed gives low_bg, then
         * draf_bg from the acknowledged check, with the default icon and the ack legend shown. The
         * order of these checks therefore decides the final look.
         */
        private void setLabStatus(RowViewHolder holder, LabOrder patientAppointmentModel) {
            String labStatus = patientAppointmentModel.resultStatus;
            holder.tvStatus.setText(TextUtils.makeFirstLetterCapital(patientAppointmentModel.resultStatus));
            holder.mStatusLayout.setBackground(holder.defaultStatusBg);
            holder.ivStatusLegend.setImageDrawable(holder.defaultStatusIcon);
            if (labStatus.equalsIgnoreCase("draft") || labStatus.equalsIgnoreCase("partial")) {
                holder.mStatusLayout.setBackgroundResource(R.drawable.draf_bg);
            }

            // A tick appears for orders not yet acknowledged. A reviewed order then has its icon
            // replaced by ic_final.
            if (!patientAppointmentModel.acknowledged) {
                holder.ivStatusLegend.setImageResource(R.drawable.ic_tick);
            }

            if (patientAppointmentModel.reviewed) {
                holder.ivStatusLegend.setImageResource(R.drawable.ic_final);
            }

            if (labStatus.equalsIgnoreCase("corrected")) {
                holder.mStatusLayout.setBackgroundResource(R.drawable.medium_bg);
            }

            if (labStatus.equalsIgnoreCase("final")) {
                holder.mStatusLayout.setBackgroundResource(R.drawable.low_bg);
            }
            // Being acknowledged overrides any background chosen from the status above.
            if (patientAppointmentModel.acknowledged) {
                holder.ivAckLegend.setVisibility(View.VISIBLE);
                holder.mStatusLayout.setBackgroundResource(R.drawable.draf_bg);
            } else {
                holder.ivAckLegend.setVisibility(View.GONE);
            }

            holder.tvStatus.setTextColor(getColor(R.color.white));
        }

        /**
         * Holds the row's views plus the status icon and background taken from the freshly
         * inflated layout. setLabStatus restores these on every bind.
         */
        class RowViewHolder extends RecyclerView.ViewHolder {

            TextView tvMonth, tvDay, tvYear, tvTitle, tvTime, tvGuests, tvWithWhom, tvAddedBy,
                    tvStatus;

            ImageView imgLocation, commentImgV, ivStatusLegend, ivAckLegend, ivPrint, ivAck,
                    ivViewResult, ivSign;

            LinearLayoutCompat mStatusLayout;

            Drawable defaultStatusBg, defaultStatusIcon;


            RowViewHolder(View view) {
                super(view);
                tvMonth = ListItemUtil.getTV(view, R.id.tvMonth);
                tvDay = ListItemUtil.getTV(view, R.id.tvDay);
                tvYear = ListItemUtil.getTV(view, R.id.tvYear);
                tvTitle = ListItemUtil.getTV(view, R.id.tvAppointmentTitle);
                tvTime = ListItemUtil.getTV(view, R.id.tvAppointmentTime);
                tvGuests = ListItemUtil.getTV(view, R.id.tvAppointmentGuests);
                imgLocation = view.findViewById(R.id.imgLocation);
                tvWithWhom = ListItemUtil.getTV(view, R.id.tvWithWhom);
                tvAddedBy = ListItemUtil.getTV(view, R.id.tvAddedBy);
                commentImgV = view.findViewById(R.id.commentsImgView);
                ivStatusLegend = view.findViewById(R.id.imgStatus);
                mStatusLayout = view.findViewById(R.id.llStatus);
                // Read once from the inflated layout, before any bind changes them, so they stay
                // the true defaults.
                defaultStatusIcon = ivStatusLegend.getDrawable();
                defaultStatusBg = mStatusLayout.getBackground();
                tvStatus = mStatusLayout.findViewById(R.id.rightLabelTV);
                ivAckLegend = view.findViewById(R.id.imgAck);
                ivPrint = view.findViewById(R.id.imgPrint);
                ivAck = view.findViewById(R.id.imgAckStatus);
                ivViewResult = view.findViewById(R.id.imgViewResult);
                ivSign = view.findViewById(R.id.imgSign);
            }
        }
    }


    /**
     * Stores the file reply in the OrderFileModel singleton. Only when the code passes
     * ServiceUtil.isValidCode and a file UUID is present does it open the PDF viewer; otherwise
     * nothing happens.
     */
    public void getResultFileCallBack(Object sender, Object result) {
        OrderFileModel.getInstance().setList((OrderFileModel) result);

        if (ServiceUtil.isValidCode(OrderFileModel.getInstance().response.code)
                && OrderFileModel.getInstance().isValidUUID()) {
            BaseActivity.replaceFragment(getActivity(),
                    PdfViewerFragment.newInstance(OrderFileModel.getInstance().response.data.fileUUID, "Lab Results", false));
        }
    }

    @Override
    public void onDestroyView() {
        hideTitleBarBelowTv();
        super.onDestroyView();
    }

    private void setSecondaryColor(TextView tv) {
        tv.setTextColor(Color.parseColor("#707070"));
    }

    private static class SectionHolder {
        TextView tvSectionTitle, tvOrderDate;
    }

    /**
     * Opens a title-less dialog at 95% of the screen width, with every observation group expanded.
     * The cross icon dismisses it.
     */
    public void showSearchedTrackerDialog(Context context, ArrayList<LabObservation> list) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_lab_result_layout);
        dialog.getWindow().setLayout(mViewScaler.getPixelsFromPercentageOfWidth(95), ViewGroup.LayoutParams.WRAP_CONTENT);

        ExpandableListView tabularExpendableListView = dialog.findViewById(R.id.customExpendableListView);

        setEducationAdapter(tabularExpendableListView, list);

        ImageView crossBtnImgV = dialog.findViewById(R.id.crossImgV);
        crossBtnImgV.setOnClickListener(view -> dialog.dismiss());
        DialogUtil.show(dialog, getAct());
    }


    /**
     * Every group is expanded up front, one call per observation index.
     */
    private void setEducationAdapter(ExpandableListView listView, ArrayList<LabObservation> list) {
        EducationExpandableAdapter mEducationExpandableAdapter = new EducationExpandableAdapter(getActivity(), list);
        listView.setAdapter(mEducationExpandableAdapter);
        listView.setGroupIndicator(null);
        if (ListUtil.isValidList(list)) {
            for (int i = 0; i < list.size(); i++) {
                listView.expandGroup(i);
            }
        }
        // Groups stay expanded; clicks on headers are consumed
        listView.setOnGroupClickListener((ExpandableListView parent, View v,
                                          int groupPosition, long id) -> true);
    }

    /**
     * Shows observations as groups and their test results as child rows. Ids are the positions
     * themselves, which are reported as stable.
     */
    public static class EducationExpandableAdapter extends BaseExpandableListAdapter {
        private final LayoutInflater mLayoutInflater;
        private final ArrayList<LabObservation> mData;

        public EducationExpandableAdapter(Context context, ArrayList<LabObservation> list) {
            mData = list;
            mLayoutInflater = LayoutUtil.getLayoutInflater(context);
        }

        @Override
        public int getGroupCount() {
            return mData.size();
        }

        @Override
        public LabObservation getGroup(int groupPosition) {
            return mData.get(groupPosition);
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            SectionHolder holder;
            if (convertView == null) {
                holder = new SectionHolder();
                convertView = mLayoutInflater.inflate(R.layout.test_group_item, parent, false);
                holder.tvSectionTitle = convertView.findViewById(R.id.textViewHeaderTitle);
                holder.tvOrderDate = convertView.findViewById(R.id.textViewOrderDate);
                convertView.setTag(holder);
            } else {
                holder = (SectionHolder) convertView.getTag();
            }
            LabObservation data = getGroup(groupPosition);
            // The group header reads "code - shortDescription". The result time is reformatted
            // from a 24-hour to a 12-hour clock, so 14:05:00 shows as 2:05 PM.
            holder.tvSectionTitle.setText(data.code + " - " + data.shortDescription);
            String orderDate = Util.getFormattedDate("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy h:mm a", data.resultDatetime);
            holder.tvOrderDate.setText(orderDate);
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // An observation without a valid test result list has zero children, so getChild is
            // not asked for its rows.
            return ListUtil.isValidList(mData.get(groupPosition).testResults) ? mData.get(groupPosition).testResults.size() : 0;
        }

        @Override
        public LabTestResult getChild(int groupPosition, int childPosition) {
            return ListUtil.isValidList(mData.get(groupPosition).testResults) ? mData.get(groupPosition).testResults.get(childPosition) : null;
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
            ChildHolder holder;
            if (convertView == null) {
                holder = new ChildHolder();
                // The inflated child layout is itself the TextView and is stored as-is. Its 10 px
                // top and bottom padding is set once, when the view is created.
                convertView = mLayoutInflater.inflate(R.layout.list_sub_title_tv, parent, false);
                holder.tvBillIcdItem = (TextView) convertView;
                holder.tvBillIcdItem.setPadding(0, 10, 0, 10);
                convertView.setTag(holder);
            } else
                holder = (ChildHolder) convertView.getTag();
            LabTestResult testResult = getChild(groupPosition, childPosition);
            if (testResult != null)
                holder.tvBillIcdItem.setText(testResult.getFormattedName());
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    private static class ChildHolder {
        TextView tvBillIcdItem;
    }
}
