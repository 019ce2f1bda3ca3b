/*
 * Loads the current patient's evaluated immunization history and forecast and shows them in two
 * lists, with pull-to-refresh. onViewCreated sets up the views and starts a load. The load clears
 * the shared ImmunizationHistAndForecastModel singleton and calls the service, whose result comes
 * back through evalHistAndForecastCallback. The callback copies the response into the singleton
 * and reads the status and lists back from it. Depending on the query status, it either builds
 * both list adapters or hides the lists and shows a status line.
 */
package org.lanvalio.chaaps.fragments.Immunization.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.fragments.Immunization.adapters.ImmunizationForecastRvAdapter;
import org.lanvalio.chaaps.fragments.Immunization.adapters.ImmunizationHistRvAdapter;
import org.lanvalio.chaaps.fragments.Immunization.models.ImmunizationHistAndForecastModel;
import org.lanvalio.chaaps.fragments.Immunization.services.ImmunizationServices;
import org.lanvalio.chaaps.services.CallBack;
import org.lanvalio.chaaps.util.AppData;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.Util;
import org.lanvalio.chaaps.util.recyclerViewUtil.RecyclerViewUtil;
import org.lanvalio.chaaps.util.refreshUtil.RefreshLayoutUtil;
import org.lanvalio.chaaps.util.volley.ServiceUtil;

public class EvaluatedHistoryAndForecastFragment extends BaseFragment {
    private RecyclerView mEvalImmunizationHistRv;
    private RecyclerView mImmunizationForecastRv;
    private ImmunizationHistRvAdapter mImmunizationHistRvAdapter;
    private ImmunizationForecastRvAdapter mImmunizationForecastRvAdapter;
    private static final String PAGE_TITLE = "Evaluated History and Forecast";
    private ImmunizationServices mImmunizationService;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    public static EvaluatedHistoryAndForecastFragment getInstance() {
        return new EvaluatedHistoryAndForecastFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The service is built only when the activity is valid, and every load goes through it.
        if (!isValidAct())
            return;
        mImmunizationService = new ImmunizationServices(getAct());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_eval_hist_and_forecast, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!isValidAct())
            return;
        // The AQuery must exist before initViews, which finds the refresh layout and both lists
        // through it. The first load starts as soon as the views are ready.
        mAQuery = new AQuery(getAct(), view);
        initViews();
        getImmunizationHistAndForecast();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set in onStart so the title text is put back each time the fragment becomes visible
        // again, for example when returning from another screen.
        setTitleBarBelowText(PAGE_TITLE);
    }

    private void initViews() {
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery);
        mEvalImmunizationHistRv = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery, R.id.rv_eval_immunization_hist);
        mImmunizationForecastRv = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery, R.id.rv_immunization_forecast);
        // Pull-to-refresh reruns the same load. Only the history list is attached to the refresh
        // layout's scroll listener.
        RefreshLayoutUtil.setOnRefreshListener(mSwipeRefreshLayout, this::getImmunizationHistAndForecast);
        RefreshLayoutUtil.setRefreshScrollListener(mEvalImmunizationHistRv, mSwipeRefreshLayout);
    }

    private void getImmunizationHistAndForecast() {
        // Clearing the singleton first drops data from an earlier load before the new request. The
        // result is delivered to the method named by the string below, which must stay equal to
        // evalHistAndForecastCallback.
        ImmunizationHistAndForecastModel.getInstance().onClearData();
        mImmunizationService.
                getImmunizationHistAndForecase(AppData.getInstance().getPatPid(), new CallBack(this, "evalHistAndForecastCallback"), true);
    }

    /**
     * A valid response code shows ll_main whatever the query status turns out to be. An invalid
     * code hides it and shows the no-record text. The refresh spinner is stopped in both cases.
     */
    public void evalHistAndForecastCallback(Object sender, Object data) {
        ImmunizationHistAndForecastModel.getInstance().setList((ImmunizationHistAndForecastModel) data);
        if (ServiceUtil.isValidCode(ImmunizationHistAndForecastModel.getInstance().response.code)) {
            // Missing meta or an empty queryResponse skips every list update, yet ll_main is still
            // shown below.
            if (ImmunizationHistAndForecastModel.getInstance().isValidMeta() && TextUtils.isValidValues(ImmunizationHistAndForecastModel.getInstance().response.meta.queryResponse)) {
                String queryResponse = ImmunizationHistAndForecastModel.getInstance().response.meta.queryResponse;
                // OK fills both lists. TM is compared case-sensitively; it hides both lists and
                // the forecast title and shows a too-many-candidates status. NF is compared
                // ignoring case, so nf also matches, and its message repeats the received text.
                // Any other status leaves the lists untouched.
                if (TextUtils.areTwoStringEqual(queryResponse, "OK")) {
                    setEvalImmunizationHistRv();
                    setImmunizationForecastRv();
                } else if (TextUtils.areTwoStringEqual(queryResponse, "TM")) {
                    mAQuery.id(R.id.tv_Evaluation_history_title).text("Evaluated Immunization History and Immunization Forecast");
                    goneView(R.id.rv_eval_immunization_hist, R.id.ll_immunization_forecast_title, R.id.rv_immunization_forecast);
                    mAQuery.id(R.id.tv_query_response)
                            .text(TextUtils.getDifferentFontText("Query response status: ", "TM - Too many candidates found"));
                    showView(R.id.tv_query_response);
                } else if (TextUtils.areTwoStringEqualIgnoreCase(queryResponse, "NF")) {
                    goneView(R.id.rv_eval_immunization_hist, R.id.ll_immunization_forecast_title, R.id.rv_immunization_forecast);
                    mAQuery.id(R.id.tv_query_response)
                            .text(TextUtils.getDifferentFontText("Query response status: ", queryResponse + " - No data found., no error."));
                    showView(R.id.tv_query_response);
                }
            }
            goneView(R.id.tv_no_record);
            showView(R.id.ll_main);
        } else {
            goneView(R.id.ll_main);
            mAQuery.id(R.id.tv_no_record).text("No Evaluated History and Forecast information found.");
            showView(R.id.tv_no_record);
        }
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    private void setEvalImmunizationHistRv() {
        // Dropping the old adapter first means a reload with an empty history list shows the empty
        // view instead of the previous rows.
        mImmunizationHistRvAdapter = null;
        mEvalImmunizationHistRv.setAdapter(null);

        if (ImmunizationHistAndForecastModel.getInstance().isValidHistoryList()) {
            mImmunizationHistRvAdapter = new ImmunizationHistRvAdapter(getAct(),
                    ImmunizationHistAndForecastModel.getInstance().response.meta.summary.evalImmunizationHistList);
            mEvalImmunizationHistRv.setAdapter(mImmunizationHistRvAdapter);
            RecyclerViewUtil.setRecyclerSetting(getActivity(), mEvalImmunizationHistRv);
            // An empty string clears the empty-view message when rows exist. With no rows, the
            // message reads "No data found."
            Util.setRecyclerViewEmptyViewText(mAQuery, R.id.rv_eval_immunization_hist, "");

        } else {
            Util.setRecyclerViewEmptyViewText(mAQuery, R.id.rv_eval_immunization_hist, "No data found.");
        }
    }

    /**
     * Follows the same steps as the history list, applied to the forecast list in the singleton's
     * summary.
     */
    private void setImmunizationForecastRv() {
        mImmunizationForecastRvAdapter = null;
        mImmunizationForecastRv.setAdapter(null);

        if (ImmunizationHistAndForecastModel.getInstance().isValidForecastList()) {
            mImmunizationForecastRvAdapter = new ImmunizationForecastRvAdapter(getAct(),
                    ImmunizationHistAndForecastModel.getInstance().response.meta.summary.forecastList);
            mImmunizationForecastRv.setAdapter(mImmunizationForecastRvAdapter);
            RecyclerViewUtil.setRecyclerSetting(getActivity(), mImmunizationForecastRv);
            Util.setRecyclerViewEmptyViewText(mAQuery, R.id.rv_immunization_forecast, "");
        } else {
            Util.setRecyclerViewEmptyViewText(mAQuery, R.id.rv_immunization_forecast, "No data found.");
        }
    }


}
