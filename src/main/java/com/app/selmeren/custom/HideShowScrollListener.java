package com.app.selmeren.custom;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView scroll listener that calls {@link #onHide()} once the list has scrolled down by
 * more than a few pixels and {@link #onShow()} once it has scrolled back up by as much, e.g. to
 * hide and show a toolbar or button. Each is called once per change of direction.
 */
public abstract class HideShowScrollListener extends RecyclerView.OnScrollListener {

    /** Scroll distance, in pixels, before the state changes. */
    private static final int HIDE_THRESHOLD = 20;

    private int scrolledDistance = 0;
    private boolean controlsVisible = true;

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (scrolledDistance > HIDE_THRESHOLD && controlsVisible) {
            onHide();
            controlsVisible = false;
            scrolledDistance = 0;
        } else if (scrolledDistance < -HIDE_THRESHOLD && !controlsVisible) {
            onShow();
            controlsVisible = true;
            scrolledDistance = 0;
        }
        // Only movement against the current state counts toward the next change.
        if ((controlsVisible && dy > 0) || (!controlsVisible && dy < 0)) {
            scrolledDistance += dy;
        }
    }

    public abstract void onHide();

    public abstract void onShow();
}
