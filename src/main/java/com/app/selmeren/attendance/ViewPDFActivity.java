/*
 * Opens a screen that only shows the activity_view_pdf layout, with no further setup of its own.
 */
package com.app.selmeren.attendance;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.app.selmeren.R;

public class ViewPDFActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pdf);
    }
}
