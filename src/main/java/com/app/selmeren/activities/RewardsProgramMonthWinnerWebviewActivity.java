/*
 * Shows a web page whose URL arrives in the "Rewards" intent extra, with a progress bar that
 * tracks loading. JavaScript and DOM storage are enabled. Links with an http or https scheme stay
 * in the WebView, and other schemes are handed to other apps. The WebView state is saved with the
 * activity state, so a recreated activity restores the page. The back key walks back through the
 * page history before it leaves the screen.
 */
package com.app.selmeren.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.app.selmeren.R;
import com.app.selmeren.utils.CommonUtils;
import com.google.android.gms.analytics.Tracker;

public class RewardsProgramMonthWinnerWebviewActivity extends AppCompatActivity {
    private ProgressBar progressBar;
    private WebView webView;
    private Context context;
    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rewards_program_month_winner_webview);
        progressBar=(ProgressBar)findViewById(R.id.progressBarRewardsProgramMonthWinnerWebviewActivity);
        webView=(WebView)  findViewById(R.id.webviewRewardsProgramMonthWinnerWebviewActivity);
        context = this;
        mTracker = CommonUtils.obtainTrackerObject(context);
        Intent intent=getIntent();
        webView.getSettings().setJavaScriptEnabled(true);
        String geturl=intent.getStringExtra("Rewards");
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Non-web schemes are handed to other apps
                if (!url.startsWith("http:") && !url.startsWith("https:")) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    i.addCategory(Intent.CATEGORY_BROWSABLE);
                    try {
                        startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        // No installed app handles this link; it is ignored.
                    }
                    // Returning true stops the WebView from loading the link itself, whether or
                    // not an app accepted it.
                    return true;
                } else {
                    // False lets the WebView load ordinary web links in place.
                    return false;
                }
            }
        });

        webView.getSettings().setLoadWithOverviewMode(true);
        // Together with overview mode, this makes pages that declare a wide viewport open zoomed
        // out to fit the screen width.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A recreated activity restores the saved WebView state. Otherwise the page loads only
        // for an http or https URL, and nothing is loaded for any other value.
        if ((savedInstanceState == null || webView.restoreState(savedInstanceState) == null) && isWebUrl(geturl))
          webView.loadUrl(geturl);
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int progress) {
                progressBar.setProgress(progress);
                // The bar hides at 100 and reappears for any lower value, so each new navigation
                // shows it again.
                if(progress==100)
                    progressBar.setVisibility(View.GONE);
                else
                    progressBar.setVisibility(View.VISIBLE);
            }
        });
    }
    private static boolean isWebUrl(String url) {
        if (url == null) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving here is what lets restoreState in onCreate bring the page and its history back
        // after recreation.
        webView.saveState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        CommonUtils.sendDataToAnalytics(mTracker, context.getClass().getSimpleName());
    }

    @Override
    public void onBackPressed(){
        // Steps back in the WebView's own history first; only when there is none does back leave
        // the activity.
        if(webView.canGoBack()){
                webView.goBack();
        }else{
            super.onBackPressed();
        }
    }
}
