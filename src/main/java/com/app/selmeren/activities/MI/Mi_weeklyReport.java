package com.app.selmeren.activities.MI;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.selmeren.R;
import com.app.selmeren.adapter.Mi_MyProfileAdapter;
import com.app.selmeren.model.Mi_MyProfileModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * MI weekly report, opened from Mi_Dashboard's income and wallet items with the toolbar title in
 * the "txt" extra. Under the current month's name it lists the month's weeks (days 1-7, 8-14,
 * 15-21, 22-28 and 29 to the month's end), each with its first and last day, as label and value
 * rows of Mi_MyProfileAdapter.
 */
public class Mi_weeklyReport extends AppCompatActivity {

    private static final int DAYS_IN_WEEK = 7;

    private Toolbar toolbar;
    private Context context;
    private RecyclerView recyclerView;
    private List<Mi_MyProfileModel> data = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mi_weekly_report);

        context = this;
        toolbar = findViewById(R.id.toolbar);
        setUpToolbar(toolbar);
        initializeFindViews();
        setAdapter();
    }

    private void setUpToolbar(Toolbar toolbar) {
        if (toolbar != null) {
            toolbar.setTitleTextColor(Color.WHITE);
            // No title when the "txt" extra is absent.
            toolbar.setTitle(getIntent().getStringExtra("txt"));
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
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    private void setAdapter() {
        insertData(Calendar.getInstance());
        recyclerView.setAdapter(new Mi_MyProfileAdapter(context, data));
    }

    /**
     * A title row with the month of {@code today} (e.g. "January 2019"), then "Week 1" to "Week 4"
     * or "Week 5" with their days, e.g. "29 Jan 2019 - 31 Jan 2019": a month of 28 days has four
     * weeks, a longer one a fifth from the 29th to its last day.
     */
    private void insertData(Calendar today) {
        Mi_MyProfileModel titleRow = new Mi_MyProfileModel();
        titleRow.setTitle(new SimpleDateFormat("MMMM yyyy", Locale.ENGLISH).format(today.getTime()));
        data.add(titleRow);

        SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
        Calendar day = (Calendar) today.clone();
        int lastDay = today.getActualMaximum(Calendar.DAY_OF_MONTH);
        int week = 1;
        for (int first = 1; first <= lastDay; first += DAYS_IN_WEEK) {
            day.set(Calendar.DAY_OF_MONTH, first);
            String from = format.format(day.getTime());
            day.set(Calendar.DAY_OF_MONTH, Math.min(first + DAYS_IN_WEEK - 1, lastDay));
            String to = format.format(day.getTime());

            Mi_MyProfileModel weekRow = new Mi_MyProfileModel();
            weekRow.setText("Week " + week);
            weekRow.setTextValue(from + " - " + to);
            data.add(weekRow);
            week++;
        }
    }
}
