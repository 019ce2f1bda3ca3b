/*
 * Shows the patient's amendment-request history as a pull-to-refresh list. Cached
 * AmendmentHistoryModel data is shown as soon as the view exists, and a fresh request then updates
 * it. amendmentHistoryCallBack stores the response in the shared model, sets the empty-list text
 * and rebuilds the adapter from the model. Tapping an item's details opens
 * CancelAmendmentRequestFragment in read-only mode for that request.
 */
package org.lanvalio.chaaps.fragments.demographics;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.fragments.demographics.models.AmendmentHistoryItemModel;
import org.lanvalio.chaaps.fragments.demographics.models.AmendmentHistoryModel;
import org.lanvalio.chaaps.fragments.demographics.models.AmendmentViewDataModel;
import org.lanvalio.chaaps.fragments.demographics.models.AmendmentViewDirection;
import org.lanvalio.chaaps.services.CallBack;
import org.lanvalio.chaaps.services.DemographicsService;
import org.lanvalio.chaaps.util.DateTimeUtil;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.Util;
import org.lanvalio.chaaps.util.listUtil.ListItemUtil;
import org.lanvalio.chaaps.util.recyclerViewUtil.FloatBtnEnum;
import org.lanvalio.chaaps.util.recyclerViewUtil.RecyclerViewAdapter;
import org.lanvalio.chaaps.util.recyclerViewUtil.RecyclerViewUtil;
import org.lanvalio.chaaps.util.refreshUtil.RefreshLayoutUtil;

public class AmendmentHistoryListFragment extends BaseFragment {
    private RecyclerViewAdapter<AmendmentHistoryItemModel> mRecyclerViewAdapter;
    private static final String BUNDLE_FILTER_KEY = "bundle_filter_key";
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private DemographicsService mDemographicsService;

    public static AmendmentHistoryListFragment newInstance() {
        return new AmendmentHistoryListFragment();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The service is created once per fragment and reused for the first load and every
        // refresh.
        mDemographicsService = new DemographicsService(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_amendment_history, container, false);
        // mAQuery must be built here because onViewCreated and the callback look up every view
        // through it.
        mAQuery = new AQuery(getActivity(), v);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery);
        mRecyclerView = RecyclerViewUtil.getRecyclerViewWithFloatingButton(mAQuery, FloatBtnEnum.HIDE_BTN);
        Util.setListViewEmptyViewText(mAQuery, "");
        // With cached data the list is drawn immediately and the refresh runs without the loader;
        // with nothing cached, the loader covers the empty screen. A fetch is made in both cases.
        boolean showLoader = true;
        if (AmendmentHistoryModel.getInstance().isDataValid()) {
            showLoader = false;
            setHistoryDataAdapter();
        }
        getHistoryData(showLoader);
        // Pull-to-refresh repeats the fetch without the loader and relies on the swipe spinner,
        // which the callback stops through onRefreshFinish.
        RefreshLayoutUtil.setOnRefreshListener(mSwipeRefreshLayout, () -> getHistoryData(false));
        RefreshLayoutUtil.setRefreshScrollListener(mRecyclerView, mSwipeRefreshLayout);
    }

    private void getHistoryData(boolean showLoader) {
        mDemographicsService.getAmendmentHistory(new CallBack(this, "amendmentHistoryCallBack"), showLoader);
    }

    public void amendmentHistoryCallBack(Object tag, Object obj) {
        AmendmentHistoryModel.getInstance().setList((AmendmentHistoryModel) obj);
        // Prefixing with "" turns a null code or message into the text "null" instead of throwing,
        // so a missing code fails the "0" test and takes the error branch.
        String code = "" + AmendmentHistoryModel.getInstance().response.code;
        String msg = "" + AmendmentHistoryModel.getInstance().response.message;
        // Code "0" is success: the empty-list text is cleared when records exist and set to "No
        // records found" when they don't. Any other code also shows the server message as a toast.
        if (code.equalsIgnoreCase("0")) {
            if (AmendmentHistoryModel.getInstance().isDataValid()) {
                Util.setListViewEmptyViewText(mAQuery, "");
            } else {
                Util.setListViewEmptyViewText(mAQuery, "No records found");
            }
        } else {
            Util.setListViewEmptyViewText(mAQuery, "No records found");
            showToast(getActivity(), msg);
        }
        // The adapter is rebuilt on every response, success or not, so the list mirrors the model
        // just stored.
        setHistoryDataAdapter();
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    private void setHistoryDataAdapter() {
        // Starting from null means that when the model holds no valid data, the RecyclerView gets
        // a null adapter and any previous rows are cleared.
        mRecyclerViewAdapter = null;
        if (AmendmentHistoryModel.getInstance().isDataValid()) {
            mRecyclerViewAdapter = new RecyclerViewAdapter<AmendmentHistoryItemModel>(AmendmentHistoryModel.getInstance().response.data) {
                @Override
                public RecyclerView.ViewHolder setViewHolder(ViewGroup parent) {
                    View v = ListItemUtil.getInflatedLayout(getActivity(), R.layout.amendment_history_item, parent);
                    return new ViewHolder(v);
                }

                @Override
                public void onBindData(RecyclerView.ViewHolder holder, AmendmentHistoryItemModel amendmentHistoryItemModel) {
                    ViewHolder itemViewHolder = (ViewHolder) holder;
                    itemViewHolder.tvStatus.setText(TextUtils.makeFirstLetterCapital(amendmentHistoryItemModel.status));
                    itemViewHolder.tvProvider.setText(TextUtils.getFormatText(amendmentHistoryItemModel.getUpdatedByName()));
                    itemViewHolder.tvDate.setText(DateTimeUtil.getDisplayDateTimeFAMPM(amendmentHistoryItemModel.updated));
                    // The item model is handed over in VIEW_OLD_REQUEST mode, which makes the
                    // detail screen read-only with a single OK button.
                    itemViewHolder.tvDetails.setOnClickListener(view -> {
                        AmendmentViewDataModel amendmentViewDataModel = new AmendmentViewDataModel();
                        amendmentViewDataModel.historyDataModel = amendmentHistoryItemModel;
                        amendmentViewDataModel.direction = AmendmentViewDirection.VIEW_OLD_REQUEST;
                        BaseActivity.replaceFragment(getAct(), CancelAmendmentRequestFragment.newInstance(amendmentViewDataModel));
                    });
                    // The status badge keeps colorPrimaryDark unless the status matches one of the
                    // four DemographicUtil statuses, compared without regard to case. An empty or
                    // unknown status keeps the default.
                    int colorId = R.color.colorPrimaryDark;
                    if (TextUtils.isValidValues(amendmentHistoryItemModel.status)) {
                        String status = amendmentHistoryItemModel.status + NONE;
                        if (status.equalsIgnoreCase(DemographicUtil.STATUS_ACCEPTED)) {
                            colorId = R.color.amendment_status_accepted;
                        } else if (status.equalsIgnoreCase(DemographicUtil.STATUS_REJECTED)) {
                            colorId = R.color.amendment_status_rejected;
                        } else if (status.equalsIgnoreCase(DemographicUtil.STATUS_PENDING)) {
                            colorId = R.color.amendment_status_pending;
                        } else if (status.equalsIgnoreCase(DemographicUtil.STATUS_CANCELLED)) {
                            colorId = R.color.amendment_status_cancelled;
                        }
                    }
                    setTextViewDrawableColor(itemViewHolder.tvStatus, colorId);
                }
            };
        }
        mRecyclerView.setAdapter(mRecyclerViewAdapter);
        RecyclerViewUtil.setRecyclerSetting(getActivity(), mRecyclerView);
    }

    /**
     * SRC_IN replaces the background's colour with the given one while keeping its shape. The int
     * is a colour resource id, resolved here, and the view must have a background.
     */
    private void setTextViewDrawableColor(TextView textView, int color) {
        textView.getBackground().setColorFilter(
                new PorterDuffColorFilter(ContextCompat.getColor(getAct(), color), PorterDuff.Mode.SRC_IN));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set in onStart so the title is applied each time the fragment starts.
        setActionBarTitle(getString(R.string.amendment_history), true);
    }

    /**
     * Caches the four text views of one amendment_history_item row so binding doesn't search the
     * layout again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvStatus, tvProvider, tvDate, tvDetails;

        public ViewHolder(View v) {
            super(v);
            tvStatus = ListItemUtil.getTV(v, R.id.tv_status);
            tvProvider = ListItemUtil.getTV(v, R.id.tv_provider);
            tvDate = ListItemUtil.getTV(v, R.id.tv_date);
            tvDetails = ListItemUtil.getTV(v, R.id.tv_details);
        }
    }
}
