/*
 * Plays a local video and keeps its position through pauses and recreation. onCreate rejects an
 * empty or absent path straight away, restores startPosition from saved state and hands the path
 * to the VideoView. Playback only starts in the prepared callback, which first seeks to
 * startPosition. onPause writes the current position into startPosition, onSaveInstanceState
 * stores it in the bundle, and onDestroy stops the player. A playback error closes the screen with
 * a message.
 */
package com.app.selmeren.activities;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.app.selmeren.R;
import com.app.selmeren.utils.CommonUtils;
import com.google.android.gms.analytics.Tracker;

import java.io.File;

/**
 * Plays a video file from the device (path in the "videourl" extra) in a VideoView with the
 * standard media controls. The position is kept across recreation.
 */
public class CustomVideoActivity extends AppCompatActivity {

    /**
     * Bundle key for the playback position in milliseconds.
     */
    private static final String STATE_POSITION = "state_position";

    private Context context;
    private Tracker mTracker;
    private VideoView videoView;
    private ProgressBar progressBarVideo;
    /**
     * Position in milliseconds that onPrepared seeks to; 0 means play from the start.
     */
    private int startPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_video);
        context = this;
        mTracker = CommonUtils.obtainTrackerObject(context);

        setUpToolbar((Toolbar) findViewById(R.id.toolbar));

        // A missing extra is null, and the isEmpty check catches it before a File is built from
        // it.
        String videoUrl = getIntent().getStringExtra("videourl");
        // Only files already on the device are played here; the chat downloads them first.
        if (TextUtils.isEmpty(videoUrl) || !new File(videoUrl).exists()) {
            CommonUtils.showToast(context, getString(R.string.video_file_not_found));
            finish();
            // The return is needed because finish does not end onCreate; without it the player
            // would be set up for a file that is not there.
            return;
        }
        // Only a recreated activity has saved state; a fresh start keeps startPosition at 0.
        if (savedInstanceState != null) {
            startPosition = savedInstanceState.getInt(STATE_POSITION, 0);
        }

        progressBarVideo = findViewById(R.id.progressBarVideo);
        videoView = findViewById(R.id.videoView);

        MediaController mediaController = new MediaController(context);
        // Anchoring to the VideoView places the controls over the video.
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                progressBarVideo.setVisibility(View.GONE);
                if (startPosition > 0) {
                    // Example: a video paused at 12000 ms before recreation seeks back to 12000 ms
                    // before it starts again.
                    videoView.seekTo(startPosition);
                }
                videoView.start();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                // Returning true keeps VideoView from showing its own dialog.
                progressBarVideo.setVisibility(View.GONE);
                CommonUtils.showToast(context, getString(R.string.somethingWentWrong_video));
                finish();
                return true;
            }
        });

        // The spinner stays until onPrepared or onError hides it.
        progressBarVideo.setVisibility(View.VISIBLE);
        videoView.setVideoPath(videoUrl);
    }

    private void setUpToolbar(Toolbar toolbar) {
        if (toolbar != null) {
            toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
            toolbar.setTitle(R.string.video);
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
    protected void onResume() {
        super.onResume();
        CommonUtils.sendDataToAnalytics(mTracker, context.getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Remembered so that returning to the screen resumes where it stopped.
        if (videoView != null) {
            // Read before pausing; this field then feeds both onSaveInstanceState and the next
            // onPrepared.
            startPosition = videoView.getCurrentPosition();
            videoView.pause();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores whatever startPosition holds at that moment: the last position captured in
        // onPause, the restored value, or 0.
        outState.putInt(STATE_POSITION, startPosition);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // videoView is null when onCreate returned early for a missing file, which is why it is
        // checked here and in onPause.
        if (videoView != null) {
            videoView.stopPlayback();
        }
    }
}
