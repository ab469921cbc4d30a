/*
 * Shows today's attendance for one group, split into present and absent lists. On creation it
 * reads the user id from preferences and the group from intent extras, then posts an encrypted
 * request for today's date. The success handler parses each row into absentList, keeps every row
 * in presentabsentModel, and splits them by attendanceStatus into two adapters. presentabsentModel
 * is sent as JSON to TakeAttendanceActivity for taking or editing attendance, and a RESULT_OK from
 * it reloads the lists. The menu also opens attendance by date and the percentage screen.
 */
package com.app.selmeren.attendance;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.app.selmeren.R;
import com.app.selmeren.background.WebServices;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.encryption.Encryption;
import com.app.selmeren.interfaces.WebServiceResponseListener;
import com.app.selmeren.utils.CommonUtils;
import com.app.selmeren.utils.GsonUtils;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class used for AttendanceActivity
 * <p>
 */
public class AttendanceActivity extends AppCompatActivity {
    private Context                  context;
    private Tracker mTracker;
    /**
     * Set by AttendanceListOfToday to the request time; currentDate is assigned the same object.
     */
    private Timestamp                timestamp;
    private Toolbar                  toolbar;

    private LinearLayout emptyLayout,dataLayout,absentlayout,presentlayout;
    private Button takeAttendance;
    private Date currentDate;

    private AbsentAdapter absentAdapter;
    private RecyclerView         absentRecyclerView;
    private RecyclerView.LayoutManager absentlayoutManager;
    /**
     * Rows with attendanceStatus false. It is rebuilt on every successful response and shared with
     * absentAdapter, whose tap callback edits its items.
     */
    private List<absentList> absentModel;
    private SharedPreferences    userPreferences;
    private long myUserId;
    private String userEmail;

    private PresentAdapter presentAdapter;
    private RecyclerView         presentRecyclerView;
    private RecyclerView.LayoutManager presentlayoutManager;
    /**
     * Rows with attendanceStatus true, shared with presentAdapter in the same way.
     */
    private List<absentList> presentModel;

    /**
     * Assigned in onCreateOptionsMenu; the response handler shows or hides them.
     */
    private MenuItem editItem ,percentageItem;
    private Menu menu;
    private long groupId;
    private String groupName;
    /**
     * Request code for TakeAttendanceActivity, matched in onActivityResult to trigger a reload.
     */
    private int TAKE_ATTENDANCE=100;
    /**
     * Every row of the last successful response, present and absent. It starts empty, so the
     * take-attendance button sends an empty JSON list if pressed before any response arrives.
     */
    private List<absentList> presentabsentModel = new ArrayList<>();
    private TextView dateTextView;
    /**
     * Today's date as sent in the request: a four-digit year, a two-digit month and a two-digit
     * day joined by hyphens.
     */
    private String date;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance);
        context = this;
        mTracker = CommonUtils.obtainTrackerObject(context);
        setToolBar();
        // pref_user_id falls back to -1 and the email falls back to an empty string when they are
        // not stored.
        userPreferences = getSharedPreferences("user_details", Context.MODE_PRIVATE);
        myUserId = userPreferences.getLong("pref_user_id", -1);
        userEmail = userPreferences.getString(Constants.USER_EMAIL, "");
        takeAttendance=findViewById(R.id.takeattendance);
        emptyLayout=findViewById(R.id.emptyLayout);
    dataLayout=findViewById(R.id.dataLayout);

    absentlayout=findViewById(R.id.absentlayout);
    presentlayout=findViewById(R.id.presentlayout);

    dateTextView=findViewById(R.id.dateTextView);
    // Stays hidden until a response returns at least one row.
    dateTextView.setVisibility(View.GONE);


        absentRecyclerView = findViewById(R.id.absentrecycler);
        absentlayoutManager = new LinearLayoutManager(context);
        absentRecyclerView.setLayoutManager(absentlayoutManager);


        presentRecyclerView = findViewById(R.id.presentrecycler);
        presentlayoutManager = new LinearLayoutManager(context);
        presentRecyclerView.setLayoutManager(presentlayoutManager);

        // Without extras, groupId stays 0 and groupName stays null, and both are still sent in
        // requests and intents.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            groupId = extras.getLong("groupId");
            groupName = extras.getString("groupName");

        }


        takeAttendance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, TakeAttendanceActivity.class);
                intent.putExtra("groupId", groupId);
                intent.putExtra("groupName", groupName);
                intent.putExtra("editValue",false);
                // The current rows go along as JSON so the next screen can start from them;
                // editValue false marks this as a first-time take.
                intent.putExtra("exsistingList", GsonUtils.getInstance().toJson(presentabsentModel));
                // Started for a result so that onActivityResult can reload today's list.
                startActivityForResult(intent, TAKE_ATTENDANCE);

            }
        });


        // Loads today's list once at startup; later reloads come only from onActivityResult.
        AttendanceListOfToday();

    }


    /**
     * Sets the tool bar.
     */

    private void setToolBar() {

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);

        toolbar.setTitle("Attendance");
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);


        setSupportActionBar(toolbar);

        // The navigation arrow behaves like the system back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu mymenu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.attendancedate, mymenu);

        // Kept in fields so the response handler can toggle these items once the menu exists.
        editItem = mymenu.findItem(R.id.edit_attendance);
        percentageItem=mymenu.findItem(R.id.percent);
        menu=mymenu;

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // Date selection opens a plain activity with no result expected.
            case R.id.date_select:
               Intent intent = new Intent(context, ViewAttendanceByDateActivity.class);
                intent.putExtra("groupId", groupId);
                intent.putExtra("groupName", groupName);
                startActivity(intent);
                break;

            case R.id.edit_attendance:

                // Same launch as the take-attendance button, but editValue true marks it as an
                // edit of the rows in the JSON list.
                Intent intent1 = new Intent(context, TakeAttendanceActivity.class);
                intent1.putExtra("groupId", groupId);
                intent1.putExtra("groupName", groupName);
                intent1.putExtra("editValue", true);
                intent1.putExtra("exsistingList", GsonUtils.getInstance().toJson(presentabsentModel));
                startActivityForResult(intent1, TAKE_ATTENDANCE);

                break;

            case R.id.percent:

                Intent intent2 = new Intent(context, AttendancePercentageActivity.class);
                intent2.putExtra("groupId", groupId);
               startActivity(intent2);

                break;



        }
        // Each handled case breaks out of the switch and reaches this line, so the method always
        // returns what the superclass returns.
        return super.onOptionsItemSelected(item);
    }




    /**
     * Posts groupID, userID and today's date, encrypted, to CHECK_ATTENDANCE and rebuilds all
     * three lists and the screen's visibility from the reply. Any exception inside the success
     * handler is caught and printed, and the screen stays as it was at that point.
     */
    private void AttendanceListOfToday(){

        String path = Constants.CHECK_ATTENDANCE;

        JSONObject jObject = new JSONObject();
        try {



            Date dt = new Date();
             timestamp = new Timestamp(dt.getTime());
            // Formats in the device's default time zone, so the date sent is the local calendar
            // day.
            SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd");
             currentDate =timestamp;
             date = sdf.format(timestamp);


            jObject.put("groupID", groupId);
            jObject.put("userID", myUserId);
            jObject.put("date1", date);





        } catch (JSONException e) {
            e.printStackTrace();
        }

        String postData = null;
        try {
            // The plain JSON body is encrypted here and then wrapped as key-value parameters for
            // the POST.
            postData = Encryption.encrypt(jObject.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
        WebServices.callPostAPI(context, path, Encryption.getDataInKeyValuPair(postData),
                true,
                new WebServiceResponseListener() {
                    @Override
                    public void onSuccessResponse(JSONObject jsonObject) {
                        try {

                            if (jsonObject.has("status")) {
                                // Compared with equals, so status must be exactly the string
                                // success; any other value leaves the screen unchanged.
                                if (jsonObject.get("status").equals("success")) {

                                    if (jsonObject.has("data")) {

                                        final JSONArray data = jsonObject.getJSONArray("data");

                                        // New lists replace the old ones instead of clearing them,
                                        // so adapters built from an earlier response still hold
                                        // the earlier lists.
                                        presentabsentModel = new ArrayList<absentList>();

                                        presentModel = new ArrayList<absentList>();

                                        absentModel = new ArrayList<absentList>();





                                        for (int i = 0; i < data.length(); i++) {

                                            absentList present = new absentList();

                                            // getString, getInt and getBoolean throw when a key is
                                            // missing, which stops parsing the whole response;
                                            // only pic is optional.
                                            present.setDate(data.getJSONObject(i).getString("date"));
                                            present.setGroupName(data.getJSONObject(i).getString("groupName"));
                                            present.setName(data.getJSONObject(i).getString("name"));

                                           // Without a pic key, setPic is not called, so the row
                                           // keeps absentList's default picture value.
                                           if(data.getJSONObject(i).has("pic")) {
                                               present.setPic(data.getJSONObject(i).getString("pic"));
                                           }


                                            present.setGroupID(data.getJSONObject(i).getInt("groupID"));
                                            present.setUserID(data.getJSONObject(i).getInt("userID"));
                                            present.setAttendanceID(data.getJSONObject(i).getInt("attendanceID"));
                                            present.setAttendanceStatus(data.getJSONObject(i).getBoolean("attendanceStatus"));


                                            presentabsentModel.add(present);

                                        }


                                        // Splits by attendanceStatus: true goes to presentModel
                                        // and false goes to absentModel, so each row lands in
                                        // exactly one list.
                                        for(int i=0;i<presentabsentModel.size();i++){


                                            if(presentabsentModel.get(i).attendanceStatus){

                                                presentModel.add(presentabsentModel.get(i));
                                            }else{

                                                absentModel.add(presentabsentModel.get(i));
                                            }
                                        }



                                        // The absent and present blocks each set takeAttendance
                                        // and dateTextView, and later blocks override earlier
                                        // ones; the combined check further down decides the final
                                        // state.
                                        if(absentModel.size()>0){

                                            absentlayout.setVisibility(View.VISIBLE);
                                            percentageItem.setVisible(true);
                                                dateTextView.setVisibility(View.VISIBLE);
                                                dateTextView.setText("Today's Attendance");
                                            takeAttendance.setClickable(false);
                                                takeAttendance.setVisibility(View.GONE);
                                                absentRecyclerView.setVisibility(View.VISIBLE);
                                                // The tap callback marks the row unselected and
                                                // redraws; the lists themselves are not changed.
                                                absentAdapter = new AbsentAdapter(context, absentModel, new AbsentAdapter.StudentPresent() {
                                                    @Override
                                                    public void sendPresernt(int position) {
                                                        absentModel.get(position).setSelected(false);
                                                        absentAdapter.notifyDataSetChanged();
                                                    }
                                                });
                                                absentRecyclerView.setAdapter(absentAdapter);

                                            }else{

                                                absentlayout.setVisibility(View.GONE);
                                                percentageItem.setVisible(true);
                                                takeAttendance.setClickable(true);
                                                dateTextView.setVisibility(View.GONE);
                                                    takeAttendance.setVisibility(View.VISIBLE);
                                                    takeAttendance.setText(getString(R.string.todayattendance));
                                                    absentRecyclerView.setVisibility(View.GONE);
                                            }

                                            if(presentModel.size()>0){

                                                    presentlayout.setVisibility(View.VISIBLE);
                                                    percentageItem.setVisible(true);
                                                    dateTextView.setText("Today's Attendance");
                                                    dateTextView.setVisibility(View.VISIBLE);
                                                    takeAttendance.setVisibility(View.GONE);
                                                presentRecyclerView.setVisibility(View.VISIBLE);
                                                // Taps here mark the row selected, the opposite of
                                                // the absent list.
                                                presentAdapter=new PresentAdapter(context, presentModel, new PresentAdapter.StudentPresent() {
                                                        @Override
                                                        public void sendPresernt(int position) {
                                                            presentModel.get(position).setSelected(true);
                                                            presentAdapter.notifyDataSetChanged();
                                                        }
                                                    });
                                                    presentRecyclerView.setAdapter(presentAdapter);




                                            }else{


                                                // With no present rows, this block shows the button
                                                // again. For example, 2 absent and 0 present first
                                                // hides it in the absent block, shows it here, and
                                                // then hides it again in the combined check below.
                                                presentlayout.setVisibility(View.GONE);
                                                percentageItem.setVisible(true);
                                                dateTextView.setVisibility(View.GONE);
                                                takeAttendance.setVisibility(View.VISIBLE);
                                                takeAttendance.setClickable(true);
                                                takeAttendance.setText(getString(R.string.todayattendance));
                                                presentRecyclerView.setVisibility(View.GONE);


                                            }

                                            // True whenever either list has a row. For example, 3
                                            // present and 0 absent shows the data layout, the date
                                            // label and the edit item, and hides the button.
                                            if((absentModel.size()>0 && presentModel.size()>0) ||
                                             (absentModel.size()>0 || presentModel.size()>0)) {

                                                emptyLayout.setVisibility(View.GONE);
                                                dataLayout.setVisibility(View.VISIBLE);
                                                dateTextView.setVisibility(View.VISIBLE);
                                                dateTextView.setText("Today's Attendance");
                                                takeAttendance.setClickable(false);
                                                takeAttendance.setVisibility(View.GONE);
                                                editItem.setVisible(true);

                                            }else{


                                                // Reached only when the reply has no rows: the empty
                                                // layout shows and editing is hidden, while
                                                // percentageItem stays visible from the blocks
                                                // above.
                                                emptyLayout.setVisibility(View.VISIBLE);
                                                dataLayout.setVisibility(View.GONE);
                                                editItem.setVisible(false);

                                            }
                                        }
                                    }
                                }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailResponseError(JSONObject jsonObject) {
                                try {

                                    // The server's reason string is shown in an alert; without a
                                    // reason key, getString throws and only a stack trace is
                                    // printed.
                                    CommonUtils.showErrorAlertDialog(context, jsonObject.getString("reason"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onVolleyError(VolleyError volleyError) {
                                // Volley errors are only printed, so the screen keeps its current
                                // state.
                                volleyError.printStackTrace();
                            }

                            @Override
                            public void onNetworkError(String message) {
                                CommonUtils.showErrorAlertDialog(context, message);
                            }
                        }

                );


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result reloads; cancelling TakeAttendanceActivity leaves the lists as
        // they are.
        if(requestCode==TAKE_ATTENDANCE && resultCode==RESULT_OK){

            AttendanceListOfToday();
            // The empty layout is shown here; when the reload succeeds with rows, the success
            // handler sets it back to GONE.
            emptyLayout.setVisibility(View.VISIBLE);

        }



    }
}
