/*
 * Hosts a full-screen GameView sized to the default display in landscape, and ties its game thread
 * to the lifecycle: onResume calls resume() to start the loop, and onPause calls pause() to stop
 * and join it. Exceptions in each callback are printed and passed to CommonUtils.setErrorMessage
 * instead of being thrown on.
 */
package com.app.selmeren.spacewar;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;

import com.app.selmeren.utils.CommonUtils;
import com.google.android.gms.analytics.Tracker;

public class SpaceWarActivity extends Activity {

    protected static final String TAG = SpaceWarActivity.class.getSimpleName();
    private Context context;
    private GameView gameView;
    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            Display display = getWindowManager().getDefaultDisplay();
            Point point = new Point();
            // The display size in pixels becomes GameView's screenX and screenY, which set sprite
            // bounds and the frame delay.
            display.getSize(point);
            gameView = new GameView(this, point.x, point.y);
            setContentView(gameView);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            context = SpaceWarActivity.this;
            mTracker = CommonUtils.obtainTrackerObject(context);

        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            // Landscape is requested again on each configuration change.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            super.onConfigurationChanged(newConfig);

        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }


    @Override
    protected void onPause() {
        super.onPause();

        try {
            // pause joins the game thread, so the UI thread waits for the current frame. After
            // game over, pause also starts a new game activity.
            gameView.pause();
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {

            CommonUtils.sendDataToAnalytics(mTracker, context.getClass().getSimpleName());

            // Each resume starts a fresh game thread over the same game state.
            gameView.resume();
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }
}
