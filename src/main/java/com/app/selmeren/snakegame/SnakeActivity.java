package com.app.selmeren.snakegame;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;

import com.app.selmeren.utils.CommonUtils;
import com.google.android.gms.analytics.Tracker;

public class SnakeActivity extends Activity {
   SnakeView snakeView;
   protected static final String TAG = "SnakeActivity";
	private Tracker mTracker;
	private Context context;
@Override
   protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       // Get a Display object to access screen details
       try {
           // The screen size in pixels is read once and passed to the view; later configuration
           // changes do not re-read it.
           Display display = getWindowManager().getDefaultDisplay();
           // Load the resolution into a Point object
           Point size = new Point();
           display.getSize(size);
           snakeView = new SnakeView(this, size.x, size.y);
           setContentView(snakeView);
           setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );
		// context and mTracker are set only if every step above succeeds.
		context = SnakeActivity.this;
		mTracker = CommonUtils.obtainTrackerObject(context);
       } catch (Exception e) {
		e.printStackTrace();
		CommonUtils.setErrorMessage(e.toString());
		}
   }
   
   /**
	 * Action to be performed when orientation of mobile is changed
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try {
			// Reasserts landscape on every configuration change before handing the change to the
			// superclass.
			setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );
		} catch (Exception e) {
			e.printStackTrace();
			CommonUtils.setErrorMessage(e.toString());
		}
		super.onConfigurationChanged(newConfig);
	}
   
    
// This method executes when the player starts the game
    @Override
    protected void onResume() {
        super.onResume();
try {
	// If onCreate failed, context is null, so this throws, the catch logs it and the view is not
	// resumed.
	CommonUtils.sendDataToAnalytics(mTracker,
			context.getClass().getSimpleName());
        // Tell the gameView resume method to execute
        snakeView.resume();
} catch (Exception e) {
	e.printStackTrace();
	CommonUtils.setErrorMessage(e.toString());
}
    }


// This method executes when the player quits the game
    @Override
    protected void onPause() {
        super.onPause();
// A null snakeView left by a failed onCreate ends up in this catch instead of crashing the pause.
try {
	        // Tell the gameView pause method to execute
	        snakeView.pause();	
} catch (Exception e) {
	e.printStackTrace();
	CommonUtils.setErrorMessage(e.toString());
}
    }
}
