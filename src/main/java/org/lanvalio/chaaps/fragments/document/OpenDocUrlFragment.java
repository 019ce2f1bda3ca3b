/*
 * Shows a document in a WebView, loaded either from an HTML string in the arguments or from a URL
 * wrapped in a hosted document viewer, and can print the loaded page. newInstance stores url, html
 * and the print flag, onCreate reads them back, and onViewCreated chooses the HTML path when the
 * string is valid and the URL path otherwise. mIsPageLoaded is shared state: the WebView callbacks
 * set it, and createPrintJob refuses to print until it is true. The progress dialog appears when a
 * page starts and is dismissed at 100% progress or on a main-frame error.
 */
package org.lanvalio.chaaps.fragments.document;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.androidquery.AQuery;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.services.BaseService;
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.ToastUtil;
import org.lanvalio.chaaps.util.progressDialog.ServiceProgressDialog;

public class OpenDocUrlFragment extends BaseFragment {

    private WebView mWebview;
    private String mHtmlStr;
    private String mUrl;

    /**
     * True after a page finishes, after an error, or straight after an HTML load. It is false
     * while any navigation is under way.
     */
    private boolean mIsPageLoaded;
    private static final String PRINT_OPTION_KEY = "print_option_key";
    private boolean mIsPrint;
    /**
     * MIME type and encoding handed to loadDataWithBaseURL for the HTML path.
     */
    private static final String minType = "text/html";
    private static final String mEncoding = "UTF-8";

    public OpenDocUrlFragment() {
    }

    public static OpenDocUrlFragment newInstance(String url, String htmlStr, boolean isPrint) {
        OpenDocUrlFragment fragment = new OpenDocUrlFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("keyHtml", htmlStr);
        bundle.putBoolean("keyPrint", isPrint);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the arguments are not valid, the fields keep their defaults: null strings and print
        // off.
        if (isValidArgs()) {
            mUrl = getArgStr("url");
            mHtmlStr = getArgStr("keyHtml");
            mIsPrint = getArgBool("keyPrint");
        }
        Logger.log("Order Web URL ====== received");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_openurl, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);
        mWebview = (WebView) mAQuery.id(R.id.openLinkWebView).getView();
        if (TextUtils.isTextValid(mHtmlStr))
            loadWebViewFHtml();
        else
            LoadWebView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Existing items are cleared first, and the print item is added only when the fragment was
        // created with isPrint true.
        menu.clear();
        if (mIsPrint)
            inflater.inflate(R.menu.print_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_print) {
            // The job name goes to the WebView's print adapter, while the job itself is titled
            // "Document Print".
            createPrintJob(mWebview, "Visit Note Print");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Replaces mUrl with the viewer URL, which carries the encoded original address as its url
     * parameter. It also installs fresh chrome and page clients before loading.
     */
    private void LoadWebView() {
        Logger.log("LoadWebView");
        mWebview.getSettings().setJavaScriptEnabled(true);
        mWebview.getSettings().setBuiltInZoomControls(true);
        mWebview.getSettings().setLoadWithOverviewMode(true);
        mWebview.getSettings().setAllowFileAccess(true);
        mWebview.getSettings().setAllowContentAccess(true);
        mWebview.getSettings().setDatabaseEnabled(false);
        mWebview.getSettings().setUseWideViewPort(true);
        // the document is rendered through the Google Docs viewer
        mUrl = "https://drive.google.com/gview?embedded=true&url=" + BaseService.encodeUrlString(mUrl);
        Logger.log("Url : loading document viewer");
        mWebview.setWebChromeClient(null);
        mWebview.setWebChromeClient(new MyChromeClient());
        mWebview.setWebViewClient(null);
        mWebview.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // The framework's default for this overload forwards main-frame errors to the
                // older onReceivedError below, which dismisses the dialog and marks the page
                // loaded.
                super.onReceivedError(view, request, error);
                 Logger.log("onReceivedError");
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                Logger.log("onLoadResource");

            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                Logger.log("onReceivedHttpError");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                mWebview.loadUrl(url);
                mIsPageLoaded = false;
                Logger.log("shouldOverrideUrlLoading");
                return true;

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Logger.log("onPageFinished");
                mIsPageLoaded = true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Shown on every page start, including link navigations, and closed by
                // MyChromeClient at 100% progress or by the error handler below.
                ServiceProgressDialog.showDialog(getActivity());
                Logger.log("onPageStarted");
                mIsPageLoaded = false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Logger.log("onReceivedError");
                ServiceProgressDialog.dismissDialog();
                mIsPageLoaded = true;
            }
        });
        mWebview.loadUrl(mUrl);
        // The first load is always followed by a reload 450 ms later, whatever state that load has
        // reached.
        mWebview.postDelayed(() -> {
            mWebview.reload();
        }, 450);
    }

    /**
     * Static, so it holds no fragment reference and dismisses the shared progress dialog only
     * through ServiceProgressDialog.
     */
    public static class MyChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            Logger.log("onProgressChanged:: " + newProgress);
            if (newProgress == 100) {
                ServiceProgressDialog.dismissDialog();
            }
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            Logger.log("onConsoleMessage:: " + consoleMessage.message());
            // Returns the default result, so normal console handling still applies after logging.
            return super.onConsoleMessage(consoleMessage);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void createPrintJob(WebView webView, String jobName) {
        // Printing needs both a WebView and a finished load. Otherwise a "Loading..." toast is
        // shown and no job is created.
        if (webView != null && mIsPageLoaded) {
            PrintManager printManager = (PrintManager) getActivity().getSystemService(Context.PRINT_SERVICE);
            PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter(jobName);
            if (printManager != null)
                printManager.print("Document Print", printAdapter, new PrintAttributes.Builder().build());
        } else {
            ToastUtil.getInstance().showToastMsg(getActivity(), "Loading...");
        }
    }

    private void loadWebViewFHtml() {
        mWebview.getSettings().setJavaScriptEnabled(true);
        mWebview.getSettings().setBuiltInZoomControls(true);
        // No page client is set on this path, so nothing else would mark the load done, and the
        // flag is set right away to let printing proceed.
        mWebview.loadDataWithBaseURL(NONE, mHtmlStr, minType, mEncoding, NONE);
        mIsPageLoaded = true;
    }

}
