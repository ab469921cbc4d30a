package com.app.selmeren.attendance;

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
import com.app.selmeren.background.WebServices;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.utils.CommonUtils;
import com.google.android.gms.analytics.Tracker;

/**
 * Shows a group's web attendance register (the page at {@link Constants#WEB_ATTENDANCE_URL}) in a
 * WebView. AttendancePercentageActivity passes the register address in the "webAttendanceUrl"
 * extra; its query (the encrypted groupID and userID) is sent to that page.
 */
public class AttendanceRegisterActivity extends AppCompatActivity {

    private Context context;
    private WebView webView;
    private ProgressBar progressBar;
    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_register);
        context = this;
        mTracker = CommonUtils.obtainTrackerObject(context);
        setToolBar();

        progressBar = findViewById(R.id.progressBarAttendanceRegisterActivity);
        webView = findViewById(R.id.webviewAttendanceRegisterActivity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Links of the register stay inside this WebView.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                progressBar.setProgress(progress);
                progressBar.setVisibility(progress == 100 ? View.GONE : View.VISIBLE);
            }
        });

        // After a recreation the page and its history come back through onRestoreInstanceState.
        if (savedInstanceState == null) {
            webView.loadUrl(WebServices.redirectUrl(getRegisterUrl(getIntent().getStringExtra("webAttendanceUrl"))));
        }
    }

    /**
     * The register page with the parameters of the address passed in: everything after its '?'
     * (the whole text when it has none) follows {@link Constants#WEB_ATTENDANCE_URL}, e.g.
     * ".../getGroupAttendanceReport?groupID=a&userID=b" gives WEB_ATTENDANCE_URL +
     * "groupID=a&userID=b". Without an address the page is opened without parameters.
     */
    static String getRegisterUrl(String passedUrl) {
        if (TextUtils.isEmpty(passedUrl)) {
            return Constants.WEB_ATTENDANCE_URL;
        }
        return Constants.WEB_ATTENDANCE_URL + passedUrl.substring(passedUrl.indexOf('?') + 1);
    }

    private void setToolBar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setTitle("Attendance Register");
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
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
        // Back walks the register's page history first and leaves the screen when none is left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
