/*
 * Builds a fixed list of profile rows once, when the screen is created. onCreate sets up the
 * toolbar and the list's layout manager, then setAdapter fills the rows from the preferences and
 * hands them to the adapter. Title rows set only a title, and value rows only a label and value;
 * preference changes show only when the screen is created again.
 */
package com.app.selmeren.activities.MI;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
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
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * MI profile (Mi_Dashboard's "My Profile > Show Profile"): the signed-in user's details from the
 * "user_details" preferences, in a personal and a contact section, shown by Mi_MyProfileAdapter.
 */
public class Mi_MyProfile extends AppCompatActivity {

    private Toolbar toolbar;
    private Context context;
    private SharedPreferences userPreferences;
    private RecyclerView recyclerView;
    /**
     * insertData only appends and nothing clears this list, so it must be filled once per instance
     * or rows would repeat.
     */
    private List<Mi_MyProfileModel> data = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mi_my_profile);

        context = this;
        // The same preferences file that holds the MI login flag and the user's profile.
        userPreferences = getSharedPreferences("user_details", MODE_PRIVATE);
        toolbar = findViewById(R.id.toolbar);
        setUpToolbar(toolbar);
        // Must run before setAdapter, which uses recyclerView and would fail on null without it.
        initializeFindViews();
        setAdapter();
    }

    private void setUpToolbar(Toolbar toolbar) {
        // If the layout has no toolbar, findViewById gives null and the screen simply shows no
        // title or back arrow.
        if (toolbar != null) {
            toolbar.setTitleTextColor(Color.WHITE);
            toolbar.setTitle("My Profile");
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
        // The list is filled before the adapter is attached, so the adapter receives all eight
        // rows at once.
        insertData();
        recyclerView.setAdapter(new Mi_MyProfileAdapter(context, data));
    }

    private void insertData() {
        // The order of these adds is the display order: a title, three personal rows, a title,
        // three contact rows.
        data.add(addTitle("Personal Details"));
        data.add(addText("Name", userPreferences.getString("pref_user_name", "")));
        data.add(addText("Gender", userPreferences.getString("pref_user_gender", "")));
        // A missing birth date reads the default 0, formatDate turns it into "", and addText then
        // shows "N/A".
        data.add(addText("Date of Birth", formatDate(userPreferences.getLong("pref_user_birth_date", 0))));
        data.add(addTitle("Contact Details"));
        data.add(addText("Mobile", userPreferences.getString("pref_user_mobile", "")));
        data.add(addText("Email", userPreferences.getString("pref_user_email", "")));
        data.add(addText("Location", userPreferences.getString("pref_user_location", "")));
    }

    private Mi_MyProfileModel addTitle(String title) {
        Mi_MyProfileModel row = new Mi_MyProfileModel();
        row.setTitle(title);
        return row;
    }

    /**
     * A read-only label and value; a value that was never stored shows as "N/A".
     */
    private Mi_MyProfileModel addText(String text, String value) {
        Mi_MyProfileModel row = new Mi_MyProfileModel();
        row.setText(text);
        row.setTextValue(TextUtils.isEmpty(value) ? "N/A" : value);
        return row;
    }

    /**
     * The birth date is kept in epoch milliseconds, 0 when unknown (then empty), e.g. "19 Jan 2019".
     */
    private String formatDate(long millis) {
        if (millis == 0) {
            return "";
        }
        // Locale.ENGLISH keeps month abbreviations such as "Jan" in English whatever the device
        // language.
        SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
        // Formatting in UTC rather than the device zone keeps a midnight-UTC date from showing as
        // the previous day, for example on a device set five hours behind UTC.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }
}
