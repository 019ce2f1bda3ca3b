/*
 * Loads the caregiver requests still waiting for an answer and lists each one with caregiver name,
 * relation, patient, request time and patient photo, so the user can accept or reject it.
 * RequestPendingService fetches the list and hands it back through a CallBack to
 * getRequestPendingListCallBack. That method stores the result in the RequestPendingListModel
 * singleton and rebuilds the RecyclerView adapter from it. A tap opens a dialog with Accept and
 * Reject buttons, and a long press opens an option list; both go through CareGiversUtil, and a
 * successful change reloads the list. The service is created in onCreate, so it exists before
 * onViewCreated starts the first load.
 */
package org.lanvalio.chaaps.fragments.Caregivers;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.fragments.Caregivers.models.CareGiversRequestItemModel;
import org.lanvalio.chaaps.fragments.Caregivers.models.RequestPendingListModel;
import org.lanvalio.chaaps.fragments.Caregivers.services.RequestPendingService;
import org.lanvalio.chaaps.fragments.Caregivers.util.CareGiversUtil;
import org.lanvalio.chaaps.services.BaseService;
import org.lanvalio.chaaps.services.CallBack;
import org.lanvalio.chaaps.util.Constants;
import org.lanvalio.chaaps.util.DateTimeUtil;
import org.lanvalio.chaaps.util.DialogUtil;
import org.lanvalio.chaaps.util.LayoutUtil;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.Urls;
import org.lanvalio.chaaps.util.Util;
import org.lanvalio.chaaps.util.listUtil.ListItemUtil;
import org.lanvalio.chaaps.util.recyclerViewUtil.FloatBtnEnum;
import org.lanvalio.chaaps.util.recyclerViewUtil.RecyclerViewUtil;
import org.lanvalio.chaaps.util.refreshUtil.RefreshLayoutUtil;

public class CareGiverPendingRequestListFragment extends BaseFragment {
    private String ACCEPT_CONFIRMATION_MSG = "Do you want to accept the request?";
    private String REJECT_CONFIRMATION_MSG = "Do you want to reject the request?";
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mPendingRequestListView;
    private CareGiverRequestListAdapter mAdapter;
    private RequestPendingService mRequestPendingService;

    public CareGiverPendingRequestListFragment() {
        // Required empty public constructor
    }

    public static CareGiverPendingRequestListFragment getInstance() {
        CareGiverPendingRequestListFragment fragment = new CareGiverPendingRequestListFragment();
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRequestPendingService = new RequestPendingService(getActivity());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        return inflater.inflate(R.layout.fragment_request_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);

        // -----  Recycler view setting  -----
        mPendingRequestListView = RecyclerViewUtil.getRecyclerViewWithFloatingButton(mAQuery, FloatBtnEnum.HIDE_BTN);
        RecyclerViewUtil.setRecyclerSetting(getActivity(), mPendingRequestListView);
        // ------------------------------
        Util.setListViewEmptyViewText(mAQuery, "");
        // The first load shows the service's loader; pull-to-refresh passes false because the
        // swipe spinner already shows progress.
        loadPendingRequestList(true);
        // Pull to refresh
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery);
        RefreshLayoutUtil.setOnRefreshListener(mSwipeRefreshLayout, () -> {
            loadPendingRequestList(false);
        });
        // Links the refresh gesture to the list's scroll position through RefreshLayoutUtil.
        RefreshLayoutUtil.setRefreshScrollListener(mPendingRequestListView, mSwipeRefreshLayout);

    }

    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle("Pending Requests",true);
    }

    //---------- webService Calling----------
    private void loadPendingRequestList(boolean showLoader) {
        // The callback is given this fragment and the string "getRequestPendingListCallBack", so
        // renaming that public method means changing the string too.
        mRequestPendingService.getPendingRequestList(new CallBack(this, "getRequestPendingListCallBack"), showLoader);
    }

    public void getRequestPendingListCallBack(Object sender, Object response) {
        // The response is handed to the shared singleton first, and every check below reads the
        // singleton, not the raw response.
        RequestPendingListModel.getInstance().setList((RequestPendingListModel) response);
        // Prefixing "" turns the code into a string, so it is compared as text with "0" whatever
        // its type. A nonzero code, or data that isValidData rejects, shows the not-found message.
        if (!("" + RequestPendingListModel.getInstance().response.code).equalsIgnoreCase("0") || !RequestPendingListModel.getInstance().isValidData()) {
            Util.setListViewEmptyViewText(mAQuery, "No care giver pending request found.");
        }
        // The adapter is rebuilt even on failure, which clears any old rows. The refresh spinner
        // is stopped last, so it ends whatever the result.
        setCareGiveRequestAdapter();
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }
    //---------------------------------------

    private void setCareGiveRequestAdapter() {
        // Reset to null so that, without valid data, setAdapter(null) empties the list instead of
        // keeping the previous rows.
        mAdapter = null;
        if (RequestPendingListModel.getInstance().isValidData()) {
            mAdapter = new CareGiverRequestListAdapter(getActivity(), RequestPendingListModel.getInstance().response.data);
        }
        mPendingRequestListView.setAdapter(mAdapter);
        // The recycler settings are applied again after the adapter is replaced.
        RecyclerViewUtil.setRecyclerSetting(getActivity(), mPendingRequestListView);
    }

    /**
     * Builds label-and-value markup with TextUtils.getDifferentColorTextColon and turns it into
     * styled text for each row field.
     */
    private Spanned getColoredText(String label, String value) {
        return TextUtils.fromHtml(TextUtils.getDifferentColorTextColon(label, value));
    }

    private class CareGiverRequestListAdapter extends RecyclerView.Adapter<CareGiverRequestListAdapter.RowViewHolder> {

        private Context context;
        private LayoutInflater mInflater;
        private ArrayList<CareGiversRequestItemModel> dataList = new ArrayList<>();

        public CareGiverRequestListAdapter(Context context, ArrayList<CareGiversRequestItemModel> list) {
            this.context = context;
            this.mInflater = LayoutUtil.getLayoutInflater(context);
            // Keeps the list passed in, the singleton's response.data, by reference; the empty
            // list made at the field is replaced here.
            this.dataList = list;
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }

        @Override
        public RowViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View itemLayoutView = LayoutUtil.getLayoutInflater(context).inflate(R.layout.request_list_item, viewGroup, false);
            RowViewHolder rcv = new RowViewHolder(itemLayoutView);
            return rcv;
        }

        @Override
        public void onBindViewHolder(RowViewHolder holder, int position) {
            CareGiversRequestItemModel model = dataList.get(position);
            holder.tvCaregiverName.setText(getColoredText("Care Giver", model.getFullName()));
            holder.tvRelation.setText(getColoredText("Relation", model.getRelation()));
            holder.tvPatientName.setText(getColoredText("Patient", model.getPatientName()));
            // The stored timestamp in yyyy-MM-dd HH:mm:ss form is reformatted to MM/dd/yyyy HH:mm,
            // which drops the seconds.
            holder.tvCreated.setText(getColoredText("Requested", DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy HH:mm", model.getCreated())));

            // Fills the format slots of Urls.patientProfileImageUrl with the user token, the
            // patient's pid and the size "100x100"; doc_stub is passed to the download as the
            // fallback image.
            String imageUrl = String.format(Urls.patientProfileImageUrl(), DocToMeApplication.prefs
                    .getUserToken(), model.pid, "100x100");
            BaseService.downloadImageWithVolley(imageUrl, holder.patientImage, R.drawable.doc_stub);
            // Returning true consumes the long press, so the plain click listener below does not
            // also fire.
            holder.itemView.setOnLongClickListener(v -> {
                showLongClickMenu(model);
                return true;
            });
            holder.itemView.setOnClickListener(v -> {
                showRequestDialog(model);
            });
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, and stable ids are not turned on here, so they are not used to
            // match rows across updates.
            return position;
        }

        /**
         * Looks up the row's views once, when the row is created, so binding only sets values.
         */
        class RowViewHolder extends RecyclerView.ViewHolder {
            TextView tvCaregiverName, tvPatientName, tvCreated, tvRelation;
            RoundedImageView patientImage;

            public RowViewHolder(View itemView) {
                super(itemView);
                tvCaregiverName = ListItemUtil.getTV(itemView, R.id.tv_care_giver_name);
                tvPatientName = ListItemUtil.getTV(itemView, R.id.tv_patient_name);
                tvCreated = ListItemUtil.getTV(itemView, R.id.tv_created);
                tvRelation = ListItemUtil.getTV(itemView, R.id.tv_relation);
                patientImage = (RoundedImageView) itemView.findViewById(R.id.drawerPhotoImageView);

            }
        }
    }

    /**
     * Sends the status change for the request id through CareGiversUtil.updateCareGiverStatus with
     * isAccept, and passes the success flag to onUpdateStatusResponse.
     */
    private void showConfirmationDialog(CareGiversRequestItemModel model, String confirmationMsg, boolean isAccept) {
        CareGiversUtil.getInstance().updateCareGiverStatus(getAct(),
                model.id,
                NONE, isAccept,
                isSuccess -> onUpdateStatusResponse(isSuccess));
    }

    /**
     * Reloads the list with the loader only when the update succeeded, but shows the general toast
     * message from Constants in both cases.
     */
    private void onUpdateStatusResponse(boolean isSuccess) {
        if (isSuccess) {
            loadPendingRequestList(true);
        }
        showToast(Constants.getGeneralMsg());
    }

    /**
     * The action is matched by the text at the chosen position, ignoring case, so the labels added
     * here and the labels checked below must stay the same.
     */
    private void showLongClickMenu(CareGiversRequestItemModel model) {
        ArrayList<String> list = new ArrayList<>();
        list.add("Accept");
        list.add("Reject");
        DialogUtil.showOptionsDialog(getActivity(), "", list, position -> {
            if (list.get(position).equalsIgnoreCase("Accept")) {
                showConfirmationDialog(model, ACCEPT_CONFIRMATION_MSG, true);
            } else if (list.get(position).equalsIgnoreCase("Reject")) {
                rejectRequestDialog(model);
            }
        });
    }

    /**
     * Rejection uses its own CareGiversUtil call rather than updateCareGiverStatus, but reports
     * back to the same handler.
     */
    private void rejectRequestDialog(CareGiversRequestItemModel model) {
        CareGiversUtil.getInstance().rejectCareGiverRequest(getAct(),
                model.id,
                isSuccess -> onUpdateStatusResponse(isSuccess));
    }

    public void showRequestDialog(CareGiversRequestItemModel model) {
        // A null model opens no dialog.
        if (model == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getAct());
        View view = getAct().getLayoutInflater().inflate(R.layout.care_giver_request_dialog, null);
        builder.setView(view);
        Dialog dialog = builder.create();
        AQuery query = new AQuery(view);

        // The names are joined into plain text and then passed through TextUtils.fromHtml, so any
        // markup in them is read as markup.
        String dialogMsg = "You have been invited as a caregiver for " + model.patientName
                + " by " + model.createdByName;
        query.id(R.id.tv_care_giver_info).text(TextUtils.fromHtml(dialogMsg));

        // One listener serves all three buttons and tells them apart by view id. Cancel only falls
        // through to dismiss, and every button closes the dialog.
        View.OnClickListener onBtnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btnCancel:
                        break;
                    case R.id.btnSave:
                        showConfirmationDialog(model, ACCEPT_CONFIRMATION_MSG, true);
                        break;
                    case R.id.btnThree:
                        rejectRequestDialog(model);
                        break;
                }
                dialog.dismiss();
            }
        };

        query.id(R.id.btnCancel).clicked(onBtnClickListener);
        // The layout's save and third buttons are relabeled Accept and Reject here, so their ids,
        // not their layout text, decide the action.
        query.id(R.id.btnSave).text("Accept").clicked(onBtnClickListener);
        query.id(R.id.btnThree).text("Reject").clicked(onBtnClickListener);

        DialogUtil.show(dialog, getAct());
    }
}
