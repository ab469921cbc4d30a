/*
 * Shows a list of status texts that are kept as a JSON array string under "profile_about_list" in
 * the "user_details" preferences, and hands the status shown at the top back to the caller when
 * the user leaves. onCreate first binds the RecyclerView to an empty list. It then shows the entry
 * whose is_already_checked flag is set, or "Available" when none is. After that, addAbout either
 * stores the default entries on first use or parses the stored ones into that same list. Each
 * stored entry carries the keys strId, strAbout, is_already_checked and is_final_checked. setAbout
 * replaces the shown text, and onBackPressed returns that text under "MESSAGE".
 */
package com.app.selmeren.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.selmeren.R;
import com.app.selmeren.adapter.ProfileAboutAdapter;
import com.app.selmeren.model.ProfileAbout;
import com.app.selmeren.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileAboutActivity extends AppCompatActivity {


    private Toolbar toolbar;
    private RecyclerView rvProfileAboutActivity;
    /**
     * The list instance the adapter was built with; addAbout fills it in place, so the adapter
     * sees the entries without being rebuilt.
     */
    private List<ProfileAbout> lstprofileAbout;
    private ProfileAboutAdapter profileAboutAdapter;
    private SharedPreferences userPreferences;
    private LinearLayout linCyrrentlySetAboutText;
    private TextView tvAbout;
    private String strAbout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_about);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        rvProfileAboutActivity = (RecyclerView) findViewById(R.id.rvProfileAboutActivity);
        linCyrrentlySetAboutText = (LinearLayout) findViewById(R.id.linCyrrentlySetAboutText);
        tvAbout = (TextView) findViewById(R.id.tvAbout);
        rvProfileAboutActivity.setLayoutManager(new LinearLayoutManager(this));

        // The list must exist before the adapter is built, because the adapter keeps this same
        // instance and later addAll calls change it in place.
        lstprofileAbout = new ArrayList<ProfileAbout>();
        profileAboutAdapter = new ProfileAboutAdapter(this,lstprofileAbout);
        rvProfileAboutActivity.setAdapter(profileAboutAdapter);
        
        setUpToolbar(toolbar);
        userPreferences = getSharedPreferences("user_details", Context.MODE_PRIVATE);

        strAbout = userPreferences.getString("pref_user_about", "");
        // getSelectedAbout runs before addAbout, so on the very first launch the stored list is
        // still "[]". It returns "", and the check below shows "Available", which matches the
        // default entry that addAbout is about to store as checked.
        strAbout = getSelectedAbout();
        if (strAbout.equals("")) {
            tvAbout.setText("Available");
        } else {
            tvAbout.setText(strAbout);
        }
        // Runs after the header text is set; it only fills the list and does not change tvAbout.
        addAbout();

        linCyrrentlySetAboutText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });


    }

    /**
     * Returns the strAbout of the first stored entry whose is_already_checked is true, and ""
     * otherwise. A missing key or malformed JSON makes getString or getBoolean throw, and the
     * empty catch below also turns that into "".
     */
    private String getSelectedAbout() {
        // The default "[]" parses to an empty array, so the loop does not run.
        String strData = userPreferences.getString("profile_about_list", "[]");
        try {
            JSONArray jsonArray = new JSONArray(strData);
            for (int index = 0; index < jsonArray.length(); index++) {
                JSONObject jObject = jsonArray.getJSONObject(index);

                String strId = jObject.getString("strId");
                String strAbout = jObject.getString("strAbout");
                boolean isAlreadyChecked = jObject.getBoolean("is_already_checked");

                if (isAlreadyChecked) {
                    return strAbout;
                }
            }



            // Reached only when no entry is checked; it writes the parsed array back under the
            // same key.
            SharedPreferences.Editor aboutListEditor = userPreferences.edit();
            aboutListEditor.putString("profile_about_list", jsonArray.toString());
            aboutListEditor.apply();


        } catch (Exception e) {
        }


        return "";
    }


    /**
     * Skipped when the layout has no toolbar; any failure while styling it is reported through
     * CommonUtils.setErrorMessage rather than thrown.
     */
    private void setUpToolbar(Toolbar toolbar) {
        if (toolbar != null) {
            try {
                toolbar.setTitleTextColor(Color.WHITE);
                toolbar.setTitle("About");
                toolbar.setBackgroundResource(R.color.colorPrimary);
                toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
                setSupportActionBar(toolbar);
                // The arrow goes through onBackPressed, so it returns the shown status the same
                // way as the system back key.
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                CommonUtils.setErrorMessage(e.toString());
            }
        }
    }
    /**
     * Decides between seeding and loading by comparing the raw stored string with "[]", so a
     * stored empty array written exactly as "[]" is also reseeded with the defaults.
     */
    public void addAbout(){
        String dataInSharedPreference = userPreferences.getString("profile_about_list","[]");
        if (dataInSharedPreference.equals("[]")) {
            // First use: store the default list of statuses
            try {
                JSONArray jsonArray = new JSONArray();
                // Only this first entry starts with both flags true, so on later launches
                // getSelectedAbout returns "Available" until the stored flags change.
                jsonArray.put(new JSONObject().put("strId","1").put("strAbout","Available").put("is_already_checked", true).put("is_final_checked",true));
                jsonArray.put(new JSONObject().put("strId","2").put("strAbout","Busy").put("is_already_checked", false).put("is_final_checked",false));
                jsonArray.put(new JSONObject().put("strId","3").put("strAbout","At school").put("is_already_checked",false).put("is_final_checked",false));
                jsonArray.put(new JSONObject().put("strId","4").put("strAbout","At the movies").put("is_already_checked",false).put("is_final_checked",false));
                jsonArray.put(new JSONObject().put("strId","5").put("strAbout","At work").put("is_already_checked",false).put("is_final_checked",false));
                jsonArray.put(new JSONObject().put("strId","6").put("strAbout","In a meeting").put("is_already_checked",false).put("is_final_checked",false));
                jsonArray.put(new JSONObject().put("strId","7").put("strAbout","At the gym").put("is_already_checked",false).put("is_final_checked",false));
                jsonArray.put(new JSONObject().put("strId","8").put("strAbout","Sleeping").put("is_already_checked",false).put("is_final_checked",false));
                SharedPreferences.Editor aboutListEditor = userPreferences.edit();
                aboutListEditor.putString("profile_about_list", jsonArray.toString());
                aboutListEditor.apply();


                // Reads back the string just applied; apply updates the in-memory preferences at
                // once, so this returns the new array even before it reaches disk.
                String strAddProfileAbout1 = userPreferences.getString("profile_about_list","[]");
                lstprofileAbout.addAll(getSharedPreferenceListOfProfileAbout(strAddProfileAbout1));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else {

            // The parser stops at the first malformed entry and keeps only the entries parsed
            // before it.
            ArrayList<ProfileAbout> plistViewAbout = getSharedPreferenceListOfProfileAbout(dataInSharedPreference);

            

            lstprofileAbout.addAll(plistViewAbout);
        }

        // Needed because the list was changed behind the adapter's back; without it the
        // RecyclerView would stay empty.
        profileAboutAdapter.notifyDataSetChanged();
    }


    /**
     * Same conversion as the String version below, but on an already parsed array, and it catches
     * errors per entry: a bad entry is skipped and the entries after it are still read.
     */
    private ArrayList<ProfileAbout> getSharedPreferenceListOfProfileAbout1(JSONArray dataInSharedPreference) {
        ProfileAbout profileAbout;
        ArrayList<ProfileAbout> plistViewAbout = new ArrayList<ProfileAbout>();
        for (int index = 0; index < dataInSharedPreference.length(); index++) {
            try {
                JSONObject jObject = dataInSharedPreference.getJSONObject(index);

                String strId = jObject.getString("strId");
                String strAbout = jObject.getString("strAbout");
                boolean isAlreadyChecked = jObject.getBoolean("is_already_checked");
                boolean isFinalChecked = jObject.getBoolean("is_final_checked");

                profileAbout = new ProfileAbout(strId, strAbout, isAlreadyChecked ,isFinalChecked);

                plistViewAbout.add(profileAbout);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return plistViewAbout;
    }
    /**
     * Parses the stored string and builds one ProfileAbout per entry. All four keys must be
     * present; the first missing key or bad value ends the loop, and the list parsed so far is
     * returned, which is empty if the string itself does not parse.
     */
    private ArrayList<ProfileAbout> getSharedPreferenceListOfProfileAbout(String dataInSharedPreference) {
        ProfileAbout profileAbout;
        ArrayList<ProfileAbout> plistViewAbout = new ArrayList<ProfileAbout>();
        try {
            JSONArray jarr = new JSONArray(dataInSharedPreference);
            for (int index = 0; index < jarr.length(); index++) {
                JSONObject jObject = jarr.getJSONObject(index);

                String strId = jObject.getString("strId");
                String strAbout = jObject.getString("strAbout");
                boolean isAlreadyChecked = jObject.getBoolean("is_already_checked");
                boolean isFinalChecked = jObject.getBoolean("is_final_checked");

                profileAbout = new ProfileAbout(strId, strAbout, isAlreadyChecked,isFinalChecked);

                plistViewAbout.add(profileAbout);

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return plistViewAbout;
    }

    /**
     * Changes only the displayed text, not the stored flags; this text is what onBackPressed
     * returns.
     */
    public void setAbout(String about) {
        tvAbout.setText(about);
    }

    /**
     * Puts the shown status in the result as "MESSAGE" with RESULT_OK, so the caller receives it
     * on every exit path, including the toolbar arrow.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("MESSAGE", tvAbout.getText().toString());
        setResult(RESULT_OK, intent);
        Toast.makeText(this, tvAbout.getText().toString()+".........", Toast.LENGTH_SHORT).show();

        finish();
        super.onBackPressed();
    }
}
