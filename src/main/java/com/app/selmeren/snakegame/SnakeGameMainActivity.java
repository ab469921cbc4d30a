/*
 * Serves as the snake game's landscape menu, with three images handled by one click listener. One
 * logs an analytics event and opens the game screen, one logs an event and opens the scores
 * screen, and the third shows a cancelable message dialog. Both navigation branches finish this
 * activity after starting the next one. Back closes it after a one-second delay, and each resume
 * reports the screen name to the tracker.
 */
package com.app.selmeren.snakegame;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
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
import com.app.selmeren.utils.CommonUtils;
import com.google.android.gms.analytics.Tracker;

public class SnakeGameMainActivity extends Activity implements View.OnClickListener {
	protected static final String TAG = "SnakeGameMainActivity";
	private Context context;
	/**
	 * Analytics tracker
	 */
	private Tracker mTracker;
	/**
	 * This Layout holds the smart banner ad
	 */
	private LinearLayout mSmartBannerAdContainer2;
	/**
	 * Tells whether the Play button was clicked
	 */
	private boolean isPlayButtonClicked = false;
	/**
	 * AdColony Zone Id for Video Ad
	 */
	private String adColony_zone_id_2 = "";
	ImageView iv,iv2,iv3;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
			setContentView(R.layout.activity_snakegamemain);
			setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );
			// Activity context
			context = SnakeGameMainActivity.this;
			/**
			 * Obtain the shared Tracker instance.
			 */
			mTracker = CommonUtils.obtainTrackerObject(context);
			// Set the views accordingly
			iv=(ImageView) findViewById(R.id.iv);
			iv2=(ImageView) findViewById(R.id.iv2);
			iv3=(ImageView) findViewById(R.id.iv3);
			// All three images share this activity as their listener, and onClick tells them apart
			// by view id.
			iv.setOnClickListener(this);
			iv2.setOnClickListener(this);
			iv3.setOnClickListener(this);
			// Banner ad view
			mSmartBannerAdContainer2 = (LinearLayout) findViewById(R.id.mSmartBannerAdContainer2);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv:
			// The event goes to the static tracker held by MainActivity, not to the mTracker from
			// onCreate. Its category is the game string and its label comes from
			// CommonUtils.getMyNameAndUserId.
			CommonUtils.sendEventDataToAnalytics(MainActivity.mTracker, context.getString(R.string.game), "SnakeGame Play Clicked", 
					CommonUtils.getMyNameAndUserId(context));
			isPlayButtonClicked = true;
			Intent in =new Intent(SnakeGameMainActivity.this,SnakeActivity.class);
			startActivity(in);
			// Finishing removes the menu from the back stack, and the scores screen's back handler
			// starts it again explicitly.
			finish();
			break;
		case R.id.iv2:
			CommonUtils.sendEventDataToAnalytics(MainActivity.mTracker, context.getString(R.string.game), "SnakeGame HighScore Clicked", 
					CommonUtils.getMyNameAndUserId(context));
			isPlayButtonClicked = false;
			Intent in2 =new Intent(SnakeGameMainActivity.this,ScoresOfSnakeGame.class);
			startActivity(in2);
			finish();
			break;
		case R.id.iv3:
			final Dialog d = new Dialog(SnakeGameMainActivity.this);
			// Color 0 is fully transparent, so only the custom layout's own drawing is visible.
			d.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			// Window features must be requested before content is set, so this has to precede
			// setContentView.
			d.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			d.setContentView(R.layout.custom_layout);
			TextView tv = (TextView) d.findViewById(R.id.customDialogText);
			tv.setText(R.string.msg2);
			// The back key can dismiss the dialog. No reference to it is kept after this branch.
			d.setCancelable(true);
			d.show();
			break;	
		}
	}
	/**
	 * Show the custom dialog if no internet connection available
	 */
	private void showOfflineDialog() {
		CommonUtils.showErrorAlertDialog(context,
				getString(R.string.no_internet_connection));
	}

	@Override
	public void onBackPressed() {
		// super is not called, so the screen stays for 1000 ms before finish runs on the main
		// looper. Each further press queues another finish.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		}, 1000);

	}

	@Override
	protected void onResume() {
		// Reports the simple class name before super.onResume, as the scores screen also does.
		CommonUtils.sendDataToAnalytics(mTracker,context.getClass().getSimpleName());
		
		super.onResume();
	}
}
