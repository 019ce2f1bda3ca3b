/*
 * Shows a clinical summary document in a WebView for a date range the user picks. The two date
 * inputs open a shared date picker, and after each pick a bad range clears the field just edited.
 * The search button copies both fields into startDate and endDate, blanks the WebView and queues a
 * load of the URL that Util.getClinicalSummary builds from them. Because onViewCreated refills the
 * fields from those saved strings and loads again, the last searched range comes back when the
 * view is rebuilt while the fragment lives. loadPdfInWebView sets up the WebView and ties a
 * progress dialog to page start, finish and error.
 */
package org.lanvalio.chaaps.fragments.careplan;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;

import com.androidquery.AQuery;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.services.CCMService;
import org.lanvalio.chaaps.util.DateTimePickerUtil;
import org.lanvalio.chaaps.util.DateTimeUtil;
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.Util;
import org.lanvalio.chaaps.util.progressDialog.ServiceProgressDialog;

public class PatientClinicalSummary extends BaseFragment {
    private WebView mWebView;
    private CCMService ccmService;
    private ListView mEventListView;
    private String mURL = "";
    private EditText etStartDate;
    private EditText etEndDate;
    /**
     * Holds the range of the last search, or NONE before any search; onViewCreated copies these
     * back into the inputs.
     */
    private String startDate = NONE;
    private String endDate = NONE;


    public static PatientClinicalSummary newInstance() {
        PatientClinicalSummary fragment = new PatientClinicalSummary();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ccmService = new CCMService(getActivity());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_clinical_summary, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);
        mWebView = mAQuery.id(R.id.pdfWebView).getWebView();

        etStartDate = Util.getDisableFloatingInput(mAQuery, "From Date", R.id.et_start_date, false, null, false);
        etEndDate = Util.getDisableFloatingInput(mAQuery, "TO Date", R.id.et_end_date, false, null, false);


        // The picker comes from getInstance(), so each click first swaps in a callback that checks
        // the field this click edits before the dialog is shown.
        etStartDate.setOnClickListener(v -> {
            DateTimePickerUtil.getInstance().setOnDateSetCustomListener(() -> {
                // The check runs only when TextUtils.isValidEtString accepts both fields; when
                // DateTimeUtil.isBefore returns false for (start, end), the start field is
                // cleared.
                if (TextUtils.isValidEtString(etEndDate, etStartDate))
                    if (DateTimeUtil.isBefore("MM/dd/yyyy", etStartDate.getText().toString(), etEndDate.getText().toString()) == false) {
                        etStartDate.setText(NONE);
                        showToast("Please select valid date");
                    }
            });
            DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), etStartDate, false, false);
        });

        etEndDate.setOnClickListener(v -> {
            DateTimePickerUtil.getInstance().setOnDateSetCustomListener(() -> {
                // Same check as the start field, but the end field is the one cleared.
                if (TextUtils.isValidEtString(etEndDate, etStartDate))
                    if (DateTimeUtil.isBefore("MM/dd/yyyy", etStartDate.getText().toString(), etEndDate.getText().toString()) == false) {
                        etEndDate.setText(NONE);
                        showToast("Please select valid date");
                    }
            });
            DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), etEndDate, false, false);
        });

        mAQuery.id(R.id.img_search).clicked(v -> {
            // The saved strings are updated only here, so a picked but unsearched range is not
            // kept when the view is rebuilt.
            endDate = etEndDate.getText().toString();
            startDate = etStartDate.getText().toString();
            // Blanks the old summary before the new load is posted to run after this click handler
            // returns.
            mWebView.loadData(NONE, NONE, NONE);
            mUiHandler.post(() -> loadPdfInWebView(Util.getClinicalSummary(startDate, endDate)));
        });

        // Restores the last searched range, or NONE the first time, and loads the summary for it
        // at once.
        etStartDate.setText(startDate);
        etEndDate.setText(endDate);
        mUiHandler.post(() -> loadPdfInWebView(Util.getClinicalSummary(etStartDate.getText().toString(), etEndDate.getText().toString())));
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadPdfInWebView(String summaryUrl) {
        Logger.log("LoadWebView: " + summaryUrl);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setAllowContentAccess(true);
        mWebView.getSettings().setUseWideViewPort(true);
        // These two setters exist only from API 16 on; both are turned off so a page loaded from a
        // file URL cannot reach other files or origins.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
            mWebView.getSettings().setAllowFileAccessFromFileURLs(false);
        }
        mWebView.getSettings().setDomStorageEnabled(true);
        // The page load starts here, and the Chrome and WebView clients are attached right after
        // it.
        mWebView.loadUrl(summaryUrl);
        MyChromeClient mWebChromeClient = new MyChromeClient();
        mWebView.setWebChromeClient(mWebChromeClient);
        mWebView.setWebViewClient(new WebViewClient() {
            // Keeps every followed link in this same WebView; returning true tells the WebView the
            // app has handled the URL.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                ServiceProgressDialog.dismissDialog();
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                ServiceProgressDialog.showDialog(getActivity());
            }

            // Dismisses the progress dialog shown by onPageStarted so it does not stay up when a
            // load fails.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                ServiceProgressDialog.dismissDialog();
            }
        });

    }

    /**
     * Only logs load progress, which WebChromeClient reports as a value from 0 to 100.
     */
    private class MyChromeClient extends WebChromeClient {

        public MyChromeClient() {
        }

        public void onProgressChanged(WebView view, int progress) {
            Logger.log("Progress::: " + progress);
        }
    }
}
