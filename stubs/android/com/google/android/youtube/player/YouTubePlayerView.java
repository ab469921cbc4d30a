/* Stand-in for the YouTube Android Player API (not served by any registry). Playback is not rebuilt:
 * initialize reports onInitializationFailure (SERVICE_MISSING, or DEVELOPER_KEY_INVALID for an
 * empty key) and the view shows why. It never pretends to play. */
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The view a YouTube player draws into.
 */
public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    private final TextView txtMessage;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        txtMessage = new TextView(context);
        txtMessage.setGravity(Gravity.CENTER);
        addView(txtMessage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Tries to make a player. The answer comes later on the main thread; here it is always a
     * failure, which the view also shows.
     */
    @Override
    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        final YouTubeInitializationResult result = TextUtils.isEmpty(developerKey)
                ? YouTubeInitializationResult.DEVELOPER_KEY_INVALID
                : YouTubeInitializationResult.SERVICE_MISSING;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                txtMessage.setText("This video cannot be played here (" + result + ").");
                listener.onInitializationFailure(YouTubePlayerView.this, result);
            }
        });
    }
}
