/*
 * Shows the patient's visits in a pull-to-refresh RecyclerView fed by the EncountersListModel
 * singleton, which VisitsUtil fills. On view creation any cached list shows at once while a reload
 * runs, with the loader shown only when nothing was cached; pull-to-refresh reloads without it.
 * Tapping a visit loads its note summary through VisitsUtil and opens it as HTML in
 * OpenDocUrlFragment, by uuid in PdfViewerFragment, or shows the server message as a toast when no
 * PDF is available.
 */
package org.lanvalio.chaaps.fragments.visits;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.fragments.HelpFragments.PdfViewerFragment;
import org.lanvalio.chaaps.fragments.document.OpenDocUrlFragment;
import org.lanvalio.chaaps.fragments.visits.models.EncSummaryModel;
import org.lanvalio.chaaps.fragments.visits.models.EncountersListModel;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.Util;
import org.lanvalio.chaaps.util.listUtil.ListItemUtil;
import org.lanvalio.chaaps.util.recyclerViewUtil.RecyclerViewUtil;
import org.lanvalio.chaaps.util.refreshUtil.RefreshLayoutUtil;

public class VisitListFragment extends BaseFragment {
    private RecyclerView mEncounterRecyclerView;
    private EncounterListAdapter mAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    public static VisitListFragment newInstance() {
        VisitListFragment fragment = new VisitListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_visit_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mAQuery = new AQuery(getAct(), view);

        // The refresh listener only fires on a user pull, so it can be set before the recycler
        // view is looked up.
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery);
        RefreshLayoutUtil.setOnRefreshListener(mSwipeRefreshLayout, () -> loadPatEncList(false));
        mEncounterRecyclerView = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery);
        // NONE comes from BaseFragment; it is the empty text while loading and after a successful
        // load.
        Util.setListViewEmptyViewText(mAQuery, NONE);
        RefreshLayoutUtil.setRefreshScrollListener(mEncounterRecyclerView, mSwipeRefreshLayout);

        boolean isShowLoader = true;
        if (EncountersListModel.getInstance().isValidData()) {
            setVisitAdapter();
            isShowLoader = false;
        }
        loadPatEncList(isShowLoader);
    }

    /**
     * Both the first load and every pull-to-refresh go through here; the lambda is the
     * OnDoneListener VisitsUtil runs once the list is stored.
     */
    private void loadPatEncList(boolean isShowLoader) {
        // Runs after VisitsUtil has stored the response.
        VisitsUtil.getInstance().loadVisits(getActivity(), isShowLoader, () -> {
            if (EncountersListModel.getInstance().isValidData()) {
                setVisitAdapter();
                Util.setListViewEmptyViewText(mAQuery, NONE);
            } else {
                Util.setListViewEmptyViewText(mAQuery, "No Patient visits found");
            }
            RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
        });
    }

    private boolean isValidRv() {
        return mEncounterRecyclerView != null;
    }

    /**
     * Detaches the old adapter before attaching a new one over the singleton's response.data, then
     * re-applies the recycler settings. The list header text from response.meta is set even when
     * the activity is not valid.
     */
    private void setVisitAdapter() {
        if (isValidAct()) {
            if (isValidRv()) {
                mEncounterRecyclerView.setAdapter(null);
                mAdapter = new EncounterListAdapter(getAct(), EncountersListModel.getInstance().response.data);
                mEncounterRecyclerView.setAdapter(mAdapter);
                RecyclerViewUtil.setRecyclerSetting(getAct(), mEncounterRecyclerView);
            }

            if (mAdapter != null) {
                // The click data is cast back to EncounterData, and its encounter id selects the
                // summary to load. HTML content is preferred; the PDF viewer by uuid is used only
                // when there is no HTML.
                mAdapter.setOnItemClickListener(data -> {
                    EncountersListModel.EncounterData encData = (EncountersListModel.EncounterData) data;
                    VisitsUtil.getInstance().loadNoteSummary(getAct(), encData.encounter, () -> {

                        if (EncSummaryModel.getInstance().isValidPdf()) {
                            if (TextUtils.isTextValid(EncSummaryModel.getInstance().response.data.pdf.html)) {
                                BaseActivity.replaceFragment(getAct(), OpenDocUrlFragment.newInstance(NONE, EncSummaryModel.getInstance().response.data.pdf.html, true));
                            } else {
                                BaseActivity.replaceFragment(getAct(), PdfViewerFragment.newInstance(EncSummaryModel.getInstance().response.data.pdf.uuid, EncSummaryModel.getInstance().getTitle(), false));
                            }
                        } else {
                            showToast(NONE + EncSummaryModel.getInstance().response.message);
                        }
                    });
                });
            }
        }
        RecyclerViewUtil.setListTopText(mAQuery, EncountersListModel.getInstance().response.meta);
    }

    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle("Visits", true);
    }

    /**
     * Looks up a title, description, points text, claim button, image and grey overlay layout by
     * id when the holder is created.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        TextView tvDescription;
        TextView tvPoints;
        Button btnClaim;
        ImageView imgReward;
        RelativeLayout rlDisabedView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvTitle = ListItemUtil.getTV(itemView, R.id.tv_title);
            tvDescription = ListItemUtil.getTV(itemView, R.id.tv_description);
            tvPoints = ListItemUtil.getTV(itemView, R.id.tv_points);
            btnClaim = ListItemUtil.getBtn(itemView, R.id.btn_claim);
            imgReward = ListItemUtil.getImgV(itemView, R.id.img_reward);
            rlDisabedView = (RelativeLayout) ListItemUtil.getView(itemView, R.id.rl_disabled_grey);
        }
    }
}
