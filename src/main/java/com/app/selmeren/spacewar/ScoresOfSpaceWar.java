/*
 * Shows the best Space War score saved by GameView in the "SPACE_WAR_SCORE_DATA" preferences, in
 * landscape. It reports a screen view to analytics on resume, and the back key returns to the
 * Space War menu.
 */
package com.app.selmeren.spacewar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.selmeren.R;
import com.app.selmeren.utils.CommonUtils;
import com.google.android.gms.analytics.Tracker;

public class ScoresOfSpaceWar extends Activity {
    protected static final String TAG = ScoresOfSpaceWar.class.getSimpleName();
    private Context context;
    TextView textView1;
    private SharedPreferences sharedPreferences;
    private LinearLayout mSmartBannerAdContainer3;
    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_scoresofspcewar);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        context = ScoresOfSpaceWar.this;

        mTracker = CommonUtils.obtainTrackerObject(context);

        textView1 = (TextView) findViewById(R.id.textView);

        mSmartBannerAdContainer3 = (LinearLayout) findViewById(R.id.mSmartBannerAdContainer3);

        SharedPreferences sp = getSharedPreferences("SPACE_WAR_SCORE_DATA", Context.MODE_PRIVATE);

        sharedPreferences = sp;

        // A missing key shows 0. Concatenating with "" turns the int into text, so setText does
        // not treat it as a resource id.
        textView1.setText("" + sharedPreferences.getInt("Score1", 0));

        loadInMobiBannerAd();
    }

    private void loadInMobiBannerAd() {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, this opens the menu and finishes, so the menu replaces
        // this screen.
        startActivity(new Intent(ScoresOfSpaceWar.this, SpaceWarMainActivity.class));
        finish();
    }

    @Override
    public void onResume() {

        // context is this activity, so the reported screen name is this class's simple name.
        CommonUtils.sendDataToAnalytics(mTracker, context.getClass().getSimpleName());

        super.onResume();
    }

    @Override
    public void onDestroy() {

        try {

            super.onDestroy();

        } catch (Exception e) {

        }
    }
}
