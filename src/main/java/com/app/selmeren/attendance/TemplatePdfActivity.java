/*
 * A bare screen whose only setup happens in onCreate, with no state, input handling or result.
 */
package com.app.selmeren.attendance;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.app.selmeren.R;

/**
 * Shows the activity_template_pdf layout and nothing else.
 */
public class TemplatePdfActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The superclass call comes first so AppCompatActivity finishes its setup before the
        // layout is attached.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template_pdf);
    }
}
