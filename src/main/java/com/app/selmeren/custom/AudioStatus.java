package com.app.selmeren.custom;

/**
 * Playback state of one audio message in the chat list: idle, playing or paused, the position it
 * was paused at and the length of the track, both in milliseconds. The list keeps one per row.
 */
public class AudioStatus {

    /**
     * Stored by ordinal in {@link #getAudioState()}.
     */
    public enum AUDIO_STATE {
        IDLE, PLAYING, PAUSED
    }

    private int audioState;
    private int currentValue;
    private int totalDuration;

    public AudioStatus(int audioState, int currentValue) {
        this.audioState = audioState;
        this.currentValue = currentValue;
    }

    public int getAudioState() {
        return audioState;
    }

    public void setAudioState(int audioState) {
        this.audioState = audioState;
    }

    public int getCurrentValue() {
        return currentValue;
    }

    public void setCurrentValue(int currentValue) {
        this.currentValue = currentValue;
    }

    public int getTotalDuration() {
        return totalDuration;
    }

    public void setTotalDuration(int totalDuration) {
        this.totalDuration = totalDuration;
    }
}
