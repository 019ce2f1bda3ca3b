/*
 * The result starts as canceled and only finishWithToken replaces it. Both WebView callbacks route
 * each URL through finishWithToken, which stops on the first one carrying a token. The posted body
 * is form-encoded from selected extras plus an optional options map.
 */
package org.lanvalio.chaaps.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentActivity;

import java.io.Serializable;
import java.util.Map;

import org.lanvalio.chaaps.util.TextUtils;

/**
 * The health-data service's connect web flow. The extras are posted to auth_url in a WebView, and
 * the flow ends on a page whose URL carries public_token, which is returned as the result.
 */
public class ConnectActivity extends FragmentActivity {
    private static final String PUBLIC_TOKEN = "public_token";
    private static final String[] KEYS = {"client_id", "client_user_id", "language", PUBLIC_TOKEN};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exit other than finding a token, such as back or a missing auth_url, thus reports
        // RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        Bundle extras = getIntent().getExtras();
        String authUrl = extras != null ? extras.getString("auth_url") : null;
        if (!TextUtils.isValidValues(authUrl)) {
            finish();
            return;
        }
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // True tells the WebView not to load the URL, since the activity is finishing with
                // the token.
                return finishWithToken(url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Also checked here because shouldOverrideUrlLoading is not called for POST
                // requests; the isFinishing check keeps a second call from setting the result
                // again.
                finishWithToken(url);
            }
        });

        Uri.Builder params = new Uri.Builder();
        for (String key : KEYS) {
            // Only the listed keys are sent, and only when present; public_token is forwarded too
            // if the caller passed one.
            if (extras.getString(key) != null) {
                params.appendQueryParameter(key, extras.getString(key));
            }
        }
        Serializable options = extras.getSerializable("options");
        if (options instanceof Map) {
            for (Map.Entry<?, ?> option : ((Map<?, ?>) options).entrySet()) {
                // Keys and values go through string concatenation, so a null key or value is sent
                // as "null".
                params.appendQueryParameter("" + option.getKey(), "" + option.getValue());
            }
        }
        // Null when no parameter was added, in which case an empty body is posted.
        String body = params.build().getEncodedQuery();
        webView.postUrl(authUrl, (body != null ? body : "").getBytes());
    }

    /**
     * Ends the flow when url carries a public token; returns whether it did.
     */
    private boolean finishWithToken(String url) {
        Uri uri = url != null ? Uri.parse(url) : null;
        // getQueryParameter throws for opaque URIs such as mailto:, so only hierarchical ones are
        // read.
        if (isFinishing() || uri == null || !uri.isHierarchical()) {
            return false;
        }
        String token = uri.getQueryParameter(PUBLIC_TOKEN);
        if (!TextUtils.isValidValues(token)) {
            return false;
        }
        Intent data = new Intent();
        data.putExtra(PUBLIC_TOKEN, token);
        setResult(RESULT_OK, data);
        finish();
        return true;
    }
}
