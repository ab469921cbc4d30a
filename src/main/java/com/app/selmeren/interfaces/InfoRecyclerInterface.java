/*
 * Callback interface that reports a clicked View together with its int position.
 */
package com.app.selmeren.interfaces;

import android.view.View;

public interface InfoRecyclerInterface {
    void onClick(View v, int position);
}
