package com.app.selmeren.utils;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

/**
 * Plays one chat audio file at a time with a single {@link MediaPlayer}. While it plays, the
 * {@link Listener} gets the position every {@link #PROGRESS_INTERVAL} ms on the main thread, and
 * when the track ends it gets {@link Listener#onAudioComplete()}. Positions and durations are in
 * milliseconds. Every method is safe to call when nothing is loaded.
 */
public class MediaPlayerUtils {

    /**
     * Told the playback position while playing and the end of the track.
     */
    public interface Listener {
        void onAudioComplete();

        void onAudioUpdate(int progress);
    }

    /** Time between two position reports, in ms. */
    private static final long PROGRESS_INTERVAL = 100;

    private static MediaPlayer mediaPlayer;
    private static Listener listener;
    private static Handler handler;

    private static final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                if (listener != null) {
                    listener.onAudioUpdate(mediaPlayer.getCurrentPosition());
                }
                getHandler().postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    private MediaPlayerUtils() {
    }

    /**
     * Stops and frees whatever was playing, then loads the file or URL at {@code audioPath} and
     * starts it, reporting to {@code audioListener}. The player is prepared before this returns,
     * so {@link #getTotalDuration()} is known right after.
     */
    public static synchronized void startAndPlayMediaPlayer(String audioPath, Listener audioListener)
            throws IOException {
        releaseMediaPlayer();
        listener = audioListener;
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(audioPath);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    getHandler().removeCallbacks(progressUpdater);
                    if (listener != null) {
                        listener.onAudioComplete();
                    }
                }
            });
            player.prepare();
        } catch (IOException | RuntimeException e) {
            player.release();
            listener = null;
            throw e;
        }
        mediaPlayer = player;
        mediaPlayer.start();
        startProgressUpdates();
    }

    /**
     * Resumes the loaded track from where it was paused.
     */
    public static synchronized void playMediaPlayer() {
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            startProgressUpdates();
        }
    }

    public static synchronized void pauseMediaPlayer() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        getHandler().removeCallbacks(progressUpdater);
    }

    public static synchronized boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /** Current position of the loaded track, 0 when none. */
    public static synchronized int getCurrentDuration() {
        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
    }

    /** Length of the loaded track, 0 when none. */
    public static synchronized int getTotalDuration() {
        return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
    }

    /**
     * Moves the loaded track to {@code progress} ms, as set by the user on a seek bar.
     */
    public static synchronized void applySeekBarValue(int progress) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(progress);
        }
    }

    /**
     * Stops playback, frees the player and forgets the listener.
     */
    public static synchronized void releaseMediaPlayer() {
        getHandler().removeCallbacks(progressUpdater);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        listener = null;
    }

    private static void startProgressUpdates() {
        getHandler().removeCallbacks(progressUpdater);
        getHandler().post(progressUpdater);
    }

    private static synchronized Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }
}
