/*
 * Shows which students of a group were present or absent on a date the user picks. On start,
 * onCreate binds the views, reads the group id from the intent extras and the user id from
 * preferences, then opens a date picker at once; the toolbar's date item opens the same picker
 * again later. Each chosen date is kept in Date1 as a yyyy-MM-dd string, and AbsentStudentList
 * posts group, user and date, encrypted, to the attendance service. The reply is split by
 * attendanceStatus into a present list and an absent list, each shown in its own RecyclerView, or
 * an alert appears when both are empty.
 */
package com.app.selmeren.attendance;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.app.selmeren.utils.AlertDialogUtils;
import com.app.selmeren.utils.CommonUtils;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used to show attendance of student date wise.
 */

public class ViewAttendanceByDateActivity extends AppCompatActivity {

    //region Private Fields
    private Context context;

    // Analytics
    private Tracker mTracker;

    private Toolbar toolbar;

    /**
     * groupId comes from the launching intent and myUserId from the "user_details" preferences;
     * both are sent with every attendance request.
     */
    private long groupId, myUserId;
    /**
     * Date1 holds the last date picked, as yyyy-MM-dd; it is both the request's date1 value and
     * the text shown in dateTextView.
     */
    private String groupName, Date1;
    private LinearLayout emptyLayout;
    private LinearLayout dataLayout;

    // Preferences
    private SharedPreferences userPreferences;

    private RecyclerView presentRecyclerView;

    /**
     * The chosen date as a Calendar; in the code shown here it is only written, and requests use
     * Date1.
     */
    private Calendar newDate;
    private LinearLayout layoutAbsent;
    private LinearLayout layoutPresent;
    private LinearLayout viewabsentlayout;
    private LinearLayout viewpresentlayout;
    private RecyclerView.LayoutManager presentlayoutManager;
    private PresentAdapter presentAdapter;

    /**
     * Holds every row of the latest reply; presentModel and absentModel are filled from it and
     * back the two adapters, so they must stay the same list objects the adapters were given.
     */
    private List<absentList> presentabsentModel;
    private List<absentList> presentModel;
    private List<absentList> absentModel;

    private RecyclerView absentRecyclerView;
    private RecyclerView.LayoutManager absentlayoutManager;
    private AbsentAdapter absentAdapter;

    private MenuItem editItem, percent;
    private Menu menu;

    private TextView dateTextView;
    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_attendance_by_date);

        context = this;
        mTracker = CommonUtils.obtainTrackerObject(context);

        setToolBar();
        userPreferences = getSharedPreferences("user_details", Context.MODE_PRIVATE);
        // When no user id has been stored, -1 is used and still goes into the request.
        myUserId = userPreferences.getLong("pref_user_id", -1);

        layoutAbsent = (LinearLayout) findViewById(R.id.viewabsentNotTaken);
        layoutPresent = (LinearLayout) findViewById(R.id.viewpresentNotTaken);
        viewabsentlayout = (LinearLayout) findViewById(R.id.viewabsentlayout);
        viewpresentlayout = (LinearLayout) findViewById(R.id.viewpresentlayout);
        dataLayout = (LinearLayout) findViewById(R.id.dataLayout);
        emptyLayout = (LinearLayout) findViewById(R.id.emptyLayout);
        absentRecyclerView = (RecyclerView) findViewById(R.id.viewabsentrecycler);
        absentlayoutManager = new LinearLayoutManager(context);
        absentRecyclerView.setLayoutManager(absentlayoutManager);
        presentRecyclerView = (RecyclerView) findViewById(R.id.viewpresentrecycler);
        presentlayoutManager = new LinearLayoutManager(context);
        presentRecyclerView.setLayoutManager(presentlayoutManager);
        dateTextView = (TextView) findViewById(R.id.takeattendance);

        // Getting intent extras
        if (getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            // getLong returns 0 when the extra is missing, so groupId is 0 without a "groupId"
            // extra.
            groupId = bundle.getLong("groupId");
            groupName = bundle.getString("groupName");
        }

        // No attendance loads until a date is chosen, so the picker opens straight away;
        // cancelling it ends the screen.
        showAttendance();
    }

    /**
     * This function is used to set Action Bar
     * And also set title of Action Bar
     */
    private void setToolBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // -1 is the int for opaque white (0xFFFFFFFF), matching the white back arrow.
        toolbar.setTitleTextColor(-1);
        toolbar.setTitle("Attendance Sheet");
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);

        // Setting toolbar as the ActionBar with setSupportActionBar() call
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.attendancedate, menu);

        // The menu items are kept in fields so later code can change them after the menu is built.
        editItem = menu.findItem(R.id.edit_attendance);
        percent = menu.findItem(R.id.percent);
        // The percent item is hidden on this screen.
        percent.setVisible(false);

        this.menu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Lets the user pick another date after the first; unlike the picker from
            // showAttendance, cancelling here only closes the dialog.
            case R.id.date_select:
                Calendar c1 = Calendar.getInstance();
                DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        newDate = Calendar.getInstance();
                        newDate.set(year, monthOfYear, dayOfMonth);
                        // monthOfYear is zero-based, so month 0 becomes "01", and day 5 is padded
                        // to "05", giving a yyyy-MM-dd string.
                        Date1 = year + "-" + String.format("%02d", (monthOfYear + 1)) + "-"
                                + String.format("%02d", dayOfMonth);
                        AbsentStudentList();
                    }
                }, c1.get(Calendar.YEAR), c1.get(Calendar.MONTH), c1.get(Calendar.DAY_OF_MONTH));
                // Dates after now cannot be chosen, so only past or current days are requested.
                dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                dialog.show();

                return true;
        }

        // Any other item, such as the toolbar's own items, falls through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    public void showAttendance() {
        // The picker starts on the current date.
        Calendar c1 = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                Date1 = year + "-" + String.format("%02d", (monthOfYear + 1)) + "-"
                        + String.format("%02d", dayOfMonth);
                AbsentStudentList();
            }
        }, c1.get(Calendar.YEAR), c1.get(Calendar.MONTH), c1.get(Calendar.DAY_OF_MONTH));
        dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        dialog.show();
        // Cancelling the initial date selection closes the screen
        Button negative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Get Absent Student list:
     */
    private void AbsentStudentList() {

        // Posts the group, user and Date1 to the attendance check service and rebuilds both lists
        // from the reply; it must run after Date1 is set.
        String serviceURL = Constants.CHECK_ATTENDANCE;

        JSONObject getJsonObject = new JSONObject();
        try {
            getJsonObject.put("groupID", groupId);
            getJsonObject.put("userID", myUserId);
            getJsonObject.put("date1", Date1);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String encryptedData = null;
        try {
            // The request body is the JSON text, encrypted and then wrapped as key/value form data
            // by getDataInKeyValuPair.
            encryptedData = Encryption.encrypt(getJsonObject.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }

        WebServices.callPostAPI(context, serviceURL, Encryption.getDataInKeyValuPair(encryptedData), true, new WebServiceResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject jsonResponse) {

                try {
                    /* Get status from JSON response */
                    if (jsonResponse.has("status") && jsonResponse.get("status")
                            .equals("success")) {

                        if (jsonResponse.has("data")) {
                            JSONArray groupJSONArray = jsonResponse.getJSONArray("data");

                            // Fresh lists are made for each reply, so rows from a previously
                            // chosen date are dropped.
                            presentabsentModel = new ArrayList<absentList>();

                            presentModel = new ArrayList<absentList>();

                            absentModel = new ArrayList<absentList>();
                            for (int i = 0; i < groupJSONArray.length(); i++) {
                                absentList groupList = new absentList();

                                // A row missing any of date, groupName, name, groupID, userID,
                                // attendanceID or attendanceStatus makes
                                // getString/getInt/getBoolean throw, which skips the rest of this
                                // reply and lands in the catch below.
                                groupList.setDate(groupJSONArray.getJSONObject(i).getString("date"));
                                groupList.setGroupName(groupJSONArray.getJSONObject(i).getString("groupName"));

                                groupList.setName(groupJSONArray.getJSONObject(i).getString("name"));
                                // pic is optional and left unset when absent.
                                if (groupJSONArray.getJSONObject(i).has("pic")) {
                                    groupList.setPic(groupJSONArray.getJSONObject(i)
                                            .getString("pic"));
                                }

                                groupList.setGroupID(groupJSONArray.getJSONObject(i)
                                        .getInt("groupID"));
                                groupList.setUserID(groupJSONArray.getJSONObject(i)
                                        .getInt("userID"));
                                groupList.setAttendanceID(groupJSONArray.getJSONObject(i)
                                        .getInt("attendanceID"));
                                groupList.setAttendanceStatus(groupJSONArray.getJSONObject(i)
                                        .getBoolean("attendanceStatus"));

                                presentabsentModel.add(groupList);
                            }
                            // Each row goes to exactly one list: attendanceStatus true means
                            // present, false means absent.
                            for (int i = 0; i < presentabsentModel.size(); i++) {
                                if (presentabsentModel.get(i).attendanceStatus) //true == present, false == absent
                                {
                                    presentModel.add(presentabsentModel.get(i));
                                } else {
                                    absentModel.add(presentabsentModel.get(i));
                                }
                            }
                            // The absent section is shown only when it has rows; otherwise the
                            // viewabsentNotTaken placeholder takes its place.
                            if (absentModel.size() > 0) {
                                viewabsentlayout.setVisibility(LinearLayout.VISIBLE);
                                dateTextView.setClickable(false);
                                dateTextView.setText(Date1);

                                absentRecyclerView.setVisibility(View.VISIBLE);
                                layoutAbsent.setVisibility(View.GONE);
                                // The adapter's callback clears the tapped absent row's selected
                                // flag and redraws the list.
                                absentAdapter = new AbsentAdapter(context, absentModel, new AbsentAdapter.StudentPresent() {
                                    @Override
                                    public void sendPresernt(int i) {
                                        absentModel.get(i).setSelected(false);
                                        absentAdapter.notifyDataSetChanged();
                                    }
                                });
                                absentRecyclerView.setAdapter(absentAdapter);
                            } else {
                                viewabsentlayout.setVisibility(LinearLayout.GONE);
                                dateTextView.setClickable(false);
                                dateTextView.setText(Date1);

                                absentRecyclerView.setVisibility(View.GONE);
                                layoutAbsent.setVisibility(View.VISIBLE);

                            }
                            // The same show-or-placeholder choice as for the absent section, for
                            // present rows.
                            if (presentModel.size() > 0) {
                                viewpresentlayout.setVisibility(LinearLayout.VISIBLE);
                                dateTextView.setClickable(false);
                                dateTextView.setText(Date1);

                                presentRecyclerView.setVisibility(View.VISIBLE);
                                layoutPresent.setVisibility(View.GONE);
                                // Here the callback sets the tapped present row's selected flag to
                                // true and redraws.
                                presentAdapter = new PresentAdapter(context, presentModel, new PresentAdapter.StudentPresent() {
                                    @Override
                                    public void sendPresernt(int i) {
                                        presentModel.get(i).setSelected(true);
                                        presentAdapter.notifyDataSetChanged();
                                    }
                                });
                                presentRecyclerView.setAdapter(presentAdapter);
                            } else {
                                viewpresentlayout.setVisibility(LinearLayout.GONE);
                                dateTextView.setClickable(false);
                                dateTextView.setText(Date1);

                                presentRecyclerView.setVisibility(View.GONE);
                                layoutPresent.setVisibility(View.VISIBLE);


                            }
                            // The data area is shown when at least one of the two lists has rows;
                            // with an empty data array both are empty and the alert plus empty
                            // layout appear.
                            if (absentModel.size() > 0 && presentModel.size() > 0 || absentModel.size() > 0 || presentModel.size() > 0) {
                                emptyLayout.setVisibility(View.GONE);
                                dataLayout.setVisibility(View.VISIBLE);
                                absentRecyclerView.setVisibility(absentModel.size() > 0 ? View.VISIBLE : View.GONE);
                            } else {
                                //Show message

                                AlertDialogUtils.showAlertDialogWithSingleButton(context, "No attendance available for this date", new AlertDialogUtils.SingleListener() {

                                    @Override
                                    public void onButtonClick(DialogInterface dialog) {
                                        dialog.dismiss();
                                    }
                                });
                                emptyLayout.setVisibility(View.VISIBLE);
                                dataLayout.setVisibility(View.GONE);

                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Concatenating "" makes a null message show as the text "null" instead of
                    // passing null to makeText.
                    Toast.makeText(context, e.getMessage() + "", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailResponseError(JSONObject jsonResponse) {
                try {
                    // A failure reply is expected to carry a "reason"; without one, getString
                    // throws and the catch shows a toast.
                    CommonUtils.showErrorAlertDialog(context, jsonResponse.getString("reason"));
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, e.getMessage() + "", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onVolleyError(VolleyError volleyError) {
                volleyError.printStackTrace();
                Toast.makeText(context, volleyError.getMessage() + "", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNetworkError(String message) {
                CommonUtils.showErrorAlertDialog(context, message);
            }
        });
    }

}
