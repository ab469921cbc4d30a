/*
 * Shows the stored snake-game score in landscape. It reads the integer under "Score1" from the
 * "SNAKE_GAME_SCORES" preferences into a text view, and reports the screen name to analytics on
 * each resume. Pressing back reopens the snake game menu screen and finishes this one.
 */
package com.app.selmeren.snakegame;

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

public class ScoresOfSnakeGame extends Activity {

	protected static final String TAG = "ScoresOfSnakeGame";
	private LinearLayout mSmartBannerAdContainer4;
	private Context context;
	private SharedPreferences sharedPreferences;
	private Tracker mTracker;
	private TextView textView2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scoresofsnakegame);
		setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );
		context = ScoresOfSnakeGame.this;
		mTracker = CommonUtils.obtainTrackerObject(context);
		textView2 = (TextView)findViewById(R.id.sc1);

		mSmartBannerAdContainer4 = (LinearLayout) findViewById(R.id.mSmartBannerAdContainer4);
		// Mode 0 is Context.MODE_PRIVATE.
		sharedPreferences = getSharedPreferences("SNAKE_GAME_SCORES", 0);

		// A missing key yields 0. Appending "" turns the int into text, so setText does not treat
		// the number as a string resource id.
		textView2.setText(sharedPreferences.getInt("Score1", 0)+"");
		loadInMobiBannerAd();
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The menu finishes itself when it opens this screen, so it is no longer on the back stack
		// and must be started again here.
		Intent i=new Intent(ScoresOfSnakeGame.this, SnakeGameMainActivity.class);
		startActivity(i);
		finish();
	}
	@Override
	public void onResume() {
		// context is this activity, so the reported name is its simple class name.
		CommonUtils.sendDataToAnalytics(mTracker,context.getClass().getSimpleName());

		super.onResume();
	}

	private void loadInMobiBannerAd() {
	}
	@Override
	public void onDestroy() {
		try {
			super.onDestroy();
		} catch (Exception e) {

		}

	}

}
