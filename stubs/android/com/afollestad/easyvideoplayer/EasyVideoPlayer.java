/* Stand-in for com.afollestad:easyvideoplayer (not served by any registry): a video view around
 * android.widget.VideoView with a small play/pause bar, built in code (the stand-in has no
 * resources). A source starts playing once it is prepared. */
package com.afollestad.easyvideoplayer;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.VideoView;

/**
 * Plays one video. Tapping the view shows or hides the controls unless they are disabled.
 */
public class EasyVideoPlayer extends FrameLayout {

    private final VideoView videoView;
    private final LinearLayout controls;
    private final Button btnPlayPause;
    private boolean controlsDisabled;

    public EasyVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

        controls = new LinearLayout(context);
        controls.setGravity(Gravity.CENTER);
        controls.setBackgroundColor(0x80000000);
        btnPlayPause = new Button(context);
        btnPlayPause.setText("Play");
        btnPlayPause.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                } else {
                    videoView.start();
                }
                updatePlayPause();
            }
        });
        controls.addView(btnPlayPause);
        addView(controls, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        // Taps on the video (it does not take them itself) show or hide the controls.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!controlsDisabled) {
                    controls.setVisibility(controls.getVisibility() == VISIBLE ? GONE : VISIBLE);
                }
            }
        });
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                videoView.start();
                updatePlayPause();
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                updatePlayPause();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.w("EasyVideoPlayer", "Cannot play video: error " + what + "/" + extra);
                updatePlayPause();
                return true; // handled: no system error dialog
            }
        });
    }

    /** Sets the video to play; it starts once prepared. */
    public void setSource(Uri source) {
        videoView.setVideoURI(source);
    }

    public void hideControls() {
        controls.setVisibility(GONE);
    }

    /** Hides the controls and keeps taps from bringing them back. */
    public void disableControls() {
        controlsDisabled = true;
        hideControls();
    }

    @Override
    protected void onDetachedFromWindow() {
        videoView.stopPlayback();
        super.onDetachedFromWindow();
    }

    private void updatePlayPause() {
        btnPlayPause.setText(videoView.isPlaying() ? "Pause" : "Play");
    }
}
