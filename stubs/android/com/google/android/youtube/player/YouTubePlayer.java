/* Stand-in for the YouTube Android Player API (not served by any registry): the player interface
 * and its listener types. No player is ever made here (see YouTubePlayerView). */
package com.google.android.youtube.player;

/**
 * A YouTube player, handed over by onInitializationSuccess.
 */
public interface YouTubePlayer {

    /** Loads and plays the video with this id. */
    void loadVideo(String videoId);

    /** Sets which controls the player shows. */
    void setPlayerStyle(PlayerStyle style);

    /** Controls shown by the player. */
    enum PlayerStyle {
        DEFAULT
    }

    /** Something that can make players, such as YouTubePlayerView. */
    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    /** Receives the outcome of Provider.initialize. */
    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }
}
