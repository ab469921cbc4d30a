/*
 * Opens the web address passed in the "webUrl" extra in a full-screen WebView. Links are kept
 * inside the view, and a progress bar tracks loading. Page history is saved and restored with the
 * activity state, so a recreated activity does not reload from the start. Back steps through page
 * history before leaving the screen.
 */
package com.app.selmeren.activities;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.app.selmeren.R;
import com.app.selmeren.utils.CommonUtils;
import com.google.android.gms.analytics.Tracker;

public class WebViewActivity extends AppCompatActivity {
    private Context context;
    private WebView webView;
    private Tracker mTracker;
    private ProgressBar progressBar;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        context = this;
        mTracker = CommonUtils.obtainTrackerObject(context);
        // A missing or empty extra becomes "", so loadUrl never receives null.
        String webUrl = TextUtils.isEmpty(getIntent().getStringExtra("webUrl")) ? "" : getIntent().getStringExtra("webUrl");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        webView = (WebView) findViewById(R.id.webview);
        // JavaScript and DOM storage are enabled; overview mode together with a wide viewport fits
        // the page to the screen width.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setWebViewClient(new AppWebViewClients());
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setDomStorageEnabled(true);
        // After recreation, onRestoreInstanceState restores the saved history instead, so loading
        // here again would discard it.
        if (savedInstanceState == null) {
            webView.loadUrl(webUrl);
        }
        WebChromeClient chromeClient = new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                progressBar.setProgress(progress);
                // The bar stays visible during loading and hides once progress reaches 100.
                if (progress == 100) progressBar.setVisibility(ProgressBar.GONE);
                else progressBar.setVisibility(ProgressBar.VISIBLE);
            }
        };
        webView.setWebChromeClient(chromeClient);
    }

    @SuppressWarnings("deprecation")
    public class Appweb extends WebChromeClient {
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            result.confirm();
            return true;
        }
    }

    @SuppressWarnings("deprecation")
    public class AppWebViewClients extends WebViewClient {
        public AppWebViewClients() {
            super();
        }

        /**
         * Loading the address in this view and returning true keeps every link inside the activity
         * instead of handing it to another app.
         */
        @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }

    @Override protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves page history so onRestoreInstanceState can bring it back.
        webView.saveState(outState);
    }

    @Override protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        webView.restoreState(savedInstanceState);
    }

    @Override protected void onResume() {
        super.onResume();
        CommonUtils.sendDataToAnalytics(mTracker, context.getClass().getSimpleName());
    }

    @Override public void onBackPressed() {
        // Back steps through page history first and closes the activity only when there is nothing
        // left to go back to.
        if (webView.canGoBack()) webView.goBack();
        else super.onBackPressed();
    }
}
