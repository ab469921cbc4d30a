package com.app.selmeren.activities;

import android.content.Context;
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
import com.app.selmeren.background.WebServices;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.utils.CommonUtils;
import com.google.android.gms.analytics.Tracker;

/**
 * Opens a chat form (URL in the FORM_URL extra, already carrying the member's encoded userID) in
 * a WebView. The page itself shows the questions and posts the answers to the server; links stay
 * inside this WebView.
 */
public class FormWebView extends AppCompatActivity {

    private Context context;
    private Tracker mTracker;
    private WebView webViewForm;
    private ProgressBar progressBarFormWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form_web_view);
        context = this;
        mTracker = CommonUtils.obtainTrackerObject(context);

        setUpToolbar((Toolbar) findViewById(R.id.toolbar));

        String formUrl = getIntent().getStringExtra(Constants.FORM_URL);
        if (TextUtils.isEmpty(formUrl)) {
            finish();
            return;
        }

        progressBarFormWebView = findViewById(R.id.progressBarFormWebView);
        webViewForm = findViewById(R.id.webViewForm);
        webViewForm.getSettings().setJavaScriptEnabled(true);
        webViewForm.getSettings().setDomStorageEnabled(true);
        webViewForm.getSettings().setLoadWithOverviewMode(true);
        webViewForm.getSettings().setUseWideViewPort(true);
        webViewForm.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webViewForm.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                progressBarFormWebView.setProgress(progress);
                progressBarFormWebView.setVisibility(progress == 100 ? View.GONE : View.VISIBLE);
            }
        });

        // On recreation the WebView state saved below is restored instead of loading again.
        if (savedInstanceState == null) {
            // The page comes from the same server as every other request of the app.
            webViewForm.loadUrl(WebServices.redirectUrl(formUrl));
        }
    }

    private void setUpToolbar(Toolbar toolbar) {
        if (toolbar != null) {
            toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
            toolbar.setTitle(R.string.form);
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (webViewForm != null) {
            webViewForm.saveState(outState);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (webViewForm != null) {
            webViewForm.restoreState(savedInstanceState);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        CommonUtils.sendDataToAnalytics(mTracker, context.getClass().getSimpleName());
    }

    /**
     * Back steps through the form's pages first and closes the screen only when none is left.
     */
    @Override
    public void onBackPressed() {
        if (webViewForm != null && webViewForm.canGoBack()) {
            webViewForm.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
