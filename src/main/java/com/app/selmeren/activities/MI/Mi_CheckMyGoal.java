/*
 * Shows a goal screen with a toolbar whose back arrow calls onBackPressed, and a spinner filled
 * with a fixed list of ranks. onCreate sets the content view before any findViewById call, since
 * both toolbar setup and spinner setup read views from that layout.
 */
package com.app.selmeren.activities.MI;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.app.selmeren.R;

public class Mi_CheckMyGoal extends AppCompatActivity {

    private Toolbar toolbar;
    private Context context;
    private Spinner spinner;
    private SharedPreferences userPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mi__check_my_goal);

        context = this;
        toolbar = findViewById(R.id.toolbar);
        setUpToolbar(toolbar);
        initializeFindViews();
    }

    private void setUpToolbar(Toolbar toolbar) {

        // The guard skips all styling if the layout has no view with the toolbar id.
        if (toolbar != null) {
            toolbar.setTitleTextColor(Color.WHITE);
            toolbar.setTitle("My Goal");
            toolbar.setBackgroundResource(R.color.mi_color_primary);
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }

    }

    private void initializeFindViews() {

        spinner = findViewById(R.id.spinner);
        // Entry 0 acts as a prompt, so the first real rank sits at position 1.
        String[] cities = {
                "Select Rank",
                "Universal Team Coordinator",
        };

        // The dropdown item layout is used for both the closed spinner and its open list.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, cities);
        spinner.setAdapter(adapter);
    }
}
