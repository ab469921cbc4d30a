/*
 * Plays one YouTube video with the YouTube Android Player API. onCreate gets the video id from the
 * YOUTUBE_URL intent extra via CommonUtils.getYoutubeVideoId and starts the player view with the
 * app's API key, with this activity as the listener. onInitializationSuccess then loads that
 * video. A recoverable failure shows the library's error dialog, and onActivityResult starts the
 * player again when that dialog's flow returns.
 */
package com.app.selmeren.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.app.selmeren.R;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.utils.CommonUtils;
import com.google.android.gms.analytics.Tracker;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

public class YoutubePlayerActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {

    private YouTubePlayerView youTubePlayerView;
    private String youtubeVidoeId, youtube_key;
    private Context context;

    private Tracker mTracker;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube_player);

        context = this;

        mTracker = CommonUtils.obtainTrackerObject(context);

        youtube_key = getString(R.string.google_android_key_youtube);

        youTubePlayerView = findViewById(R.id.youtubePlayerView);
        String youtube_url = getIntent().getStringExtra(Constants.YOUTUBE_URL);
        youtubeVidoeId = CommonUtils.getYoutubeVideoId(youtube_url);

        try {
            youTubePlayerView.initialize(youtube_key, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean b) {

        //LOAD VIDEO
        youTubePlayer.loadVideo(youtubeVidoeId);

        youTubePlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);

    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
        if (youTubeInitializationResult.isUserRecoverableError()) {
            // Request code 1 comes back through onActivityResult, which retries initialization.
            youTubeInitializationResult.getErrorDialog(this, 1).show();
        } else {
            Toast.makeText(this, youTubeInitializationResult.toString(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            // Retries after any result, whatever its code.
            youTubePlayerView.initialize(youtube_key, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        CommonUtils.sendDataToAnalytics(mTracker, context.getClass().getSimpleName());
        super.onResume();
    }
}
