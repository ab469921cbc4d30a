/*
 * Shows a web page whose address comes from the webFeatureUrl intent extra, with JavaScript and
 * DOM storage enabled and a progress bar driven by loading progress. Every link that is clicked
 * stays inside the WebView. Page state is saved with the activity and restored on recreation
 * instead of being reloaded, and back presses step through the WebView's history before leaving.
 */
package com.app.selmeren.activities;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.app.selmeren.R;
import com.app.selmeren.utils.CommonUtils;
import com.google.android.gms.analytics.Tracker;

public class FeatureGroupWebviewActivity extends AppCompatActivity {

    private Context context;
    private WebView webView;
    private ProgressBar progressBar;
    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feature_group_webview);
        context = this;
        mTracker = CommonUtils.obtainTrackerObject(context);

        // A missing or empty extra becomes an empty string, so loadUrl never receives null.
        String url = TextUtils.isEmpty(getIntent().getStringExtra("webFeatureUrl"))? "": getIntent().getStringExtra("webFeatureUrl");

        progressBar = findViewById(R.id.progressBarFeatureGroupWebviewActivity);
        webView = findViewById(R.id.webviewFeatureGroupWebviewActivity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setWebViewClient(new AppWebViewClients());
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDomStorageEnabled(true);

        // Loads only on first creation. On recreation, the page comes from the state restored in
        // onRestoreInstanceState.
        if (savedInstanceState == null) {
            webView.loadUrl(url);
        }

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int progress) {
                // Hide the bar once the page has finished loading
                progressBar.setProgress(progress);
                // The bar hides at 100 and reappears when a new load reports less.
                if (progress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        });


    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the WebView's history so the recreated view can return to the same pages.
        webView.saveState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        webView.restoreState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        CommonUtils.sendDataToAnalytics(mTracker, context.getClass().getSimpleName());
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    public class AppWebViewClients extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            webView.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, final String url) {
            super.onPageFinished(view, url);
        }
    }

    // Setup Toolbar Title, Image, Font Color, etc. and OnClickListener
    private void setToolBar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setTitle("Attendance Register");
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        setSupportActionBar(toolbar);
        // The back arrow goes through onBackPressed, which steps back through the web history
        // first.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }


}
