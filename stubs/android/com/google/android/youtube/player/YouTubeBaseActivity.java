/* Stand-in for the YouTube Android Player API (not served by any registry). Playback is not rebuilt:
 * YouTubePlayerView reports through its listener that it cannot initialize here. */
package com.google.android.youtube.player;

import android.app.Activity;

/**
 * Base activity for screens that hold a YouTubePlayerView. The real one keeps its players in step
 * with the activity's life; no player is ever made here, so it is a plain Activity.
 */
public class YouTubeBaseActivity extends Activity {
}
