/*
 * Menu screen for Space War in landscape with three image buttons. Play and Score each log an
 * analytics event, open SpaceWarActivity or ScoresOfSpaceWar, and finish the menu, so back from
 * those screens does not land here. The instructions button shows a cancelable dialog over the
 * menu. Back closes the menu only after a one-second delay.
 */
package com.app.selmeren.spacewar;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.selmeren.R;
import com.app.selmeren.activities.MainActivity;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.utils.CommonUtils;
import com.google.android.gms.analytics.Tracker;

public class SpaceWarMainActivity extends Activity implements View.OnClickListener {

    protected static final String TAG = SpaceWarMainActivity.class.getSimpleName();
    private Context context;
    private ImageView buttonPlay, buttonScore, buttonInstruction;
    private LinearLayout mSmartBannerAdContainer1;
    /**
     * Records which button was pressed last: true for Play, false for Score.
     */
    private boolean isPlayButtonClicked = false;
    private Tracker mTracker;
    private String adColony_zone_id_5 = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {

            setContentView(R.layout.activity_spacewarmain);

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            context = SpaceWarMainActivity.this;

            mTracker = CommonUtils.obtainTrackerObject(context);

            buttonPlay = (ImageView) findViewById(R.id.buttonPlay);

            buttonScore = (ImageView) findViewById(R.id.buttonScore);

            buttonInstruction = (ImageView) findViewById(R.id.buttoninstruct);

            mSmartBannerAdContainer1 = (LinearLayout) findViewById(R.id.mSmartBannerAdContainer1);

            buttonPlay.setOnClickListener(this);
            buttonScore.setOnClickListener(this);
            buttonInstruction.setOnClickListener(this);

            // Constants.ENABLE_ADCOLONY_ADS_PRODUCTION_MODE picks between the production and test
            // zone id strings.
            adColony_zone_id_5 = Constants.ENABLE_ADCOLONY_ADS_PRODUCTION_MODE ? getString(R.string.AdColony_Zone_id_5) : getString(R.string.AdColony_Zone_id_5_test);

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    private void loadInMobiBannerAd() {
    }

    /**
     * Opens the game when Play was pressed last and the score screen otherwise, then finishes the
     * menu.
     */
    private void initInMobiAd() {

        if (isPlayButtonClicked) {

            startActivity(new Intent(SpaceWarMainActivity.this, SpaceWarActivity.class));
            finish();
        } else {

            startActivity(new Intent(SpaceWarMainActivity.this, ScoresOfSpaceWar.class));
            finish();
        }
    }

    private void initAdColonyAd() {

        // Follows the same routing on isPlayButtonClicked as initInMobiAd.
        if (isPlayButtonClicked) {

            startActivity(new Intent(SpaceWarMainActivity.this, SpaceWarActivity.class));
            finish();
        } else {

            startActivity(new Intent(SpaceWarMainActivity.this, ScoresOfSpaceWar.class));
            finish();
        }
    }

    @Override
    public void onClick(View v) {

        // The buttons are told apart by their view ids from the layout.
        switch (v.getId()) {

            case R.id.buttonPlay:

                // The event goes to the static tracker held by MainActivity, not this activity's
                // mTracker, labelled with the game string and the user from CommonUtils.
                CommonUtils.sendEventDataToAnalytics(MainActivity.mTracker,
                        context.getString(R.string.game),
                        "SpaceWar Play Clicked", CommonUtils.getMyNameAndUserId(context));

                isPlayButtonClicked = true;

                // Finishing right after starting means the menu is not left on the back stack.
                startActivity(new Intent(SpaceWarMainActivity.this, SpaceWarActivity.class));
                finish();
                break;

            case R.id.buttonScore:

                CommonUtils.sendEventDataToAnalytics(MainActivity.mTracker,
                        context.getString(R.string.game),
                        "SpaceWar HighScore Clicked", CommonUtils.getMyNameAndUserId(context));

                isPlayButtonClicked = false;

                startActivity(new Intent(SpaceWarMainActivity.this, ScoresOfSpaceWar.class));
                finish();
                break;

            case R.id.buttoninstruct:

                final Dialog dialog;
                dialog = new Dialog(SpaceWarMainActivity.this);
                // A transparent window background leaves only the custom layout visible.
                // requestFeature has to come before setContentView, because Android rejects it
                // once content is added.
                dialog.getWindow().setBackgroundDrawable(
                        new ColorDrawable(Color.TRANSPARENT));
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

                dialog.setContentView(R.layout.custom_layout);

                //Set custom text message
                TextView textView = (TextView) dialog.findViewById(R.id.customDialogText);
                textView.setText(R.string.msg);

                // A cancelable dialog closes on back or on a tap outside it.
                dialog.setCancelable(true);
                dialog.show();

                break;

            default:

                break;
        }
    }


    private void showOfflineDialog() {


        // Shows the no-connection message in an error alert.
        CommonUtils.showErrorAlertDialog(context, getString(R.string.no_internet_connection));
    }

    @Override
    public void onBackPressed() {
        // The handler is made on the UI thread, so finish runs there one second later. Default
        // back handling is not called, so each press only posts one more delayed finish.
        Handler handler = new Handler();
        Runnable run = new Runnable() {
            @Override
            public void run() {
                finish();
            }
        };
        handler.postDelayed(run, 1000);
    }

    @Override
    protected void onResume() {

        // The screen name reported is this class's simple name from TAG.
        CommonUtils.sendDataToAnalytics(mTracker, TAG);

        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
