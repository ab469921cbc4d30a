/*
 * Shows attendance percentages for each member of one group over a chosen date range. Both date
 * fields open date pickers capped at today, and each pick writes a year-month-day string into its
 * field. The field's text watcher then runs updateValue, which enables the submit control only
 * when the start date is before the end date. Submitting calls StudentPercentage, which posts the
 * encrypted range and group id. On a non-empty success it rebuilds the rows and the adapter; on an
 * empty result or any failure it shows the empty view. The options menu opens
 * AttendanceRegisterActivity with a URL extra that carries the encrypted, Base64-encoded user and
 * group ids.
 */
package com.app.selmeren.attendance;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.app.selmeren.R;
import com.app.selmeren.activities.MainActivity;
import com.app.selmeren.background.WebServices;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.database.DatabaseHandler;
import com.app.selmeren.encryption.Encryption;
import com.app.selmeren.interfaces.WebServiceResponseListener;
import com.app.selmeren.utils.CommonUtils;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendancePercentageActivity extends AppCompatActivity {
    /**
     * percentage is the submit control whose enabled state updateValue sets; emptyCalView takes
     * the place of linAttendance when a request returns no rows or fails.
     */
    LinearLayout percentage,emptyCalView;
    TextView Fdate, Tdate;

    /**
     * These hold the parsed text of the two fields, set by updateValue. date1 and date2 hold the
     * same dates formatted back to yyyy-MM-dd.
     */
    Date Fromdate, Todate;
    String date1 = null, date2 = null;
    RecyclerView percentageRecyclerView;
    RecyclerView.LayoutManager percentageManager;
    PercentageAdapter percentageAdapter;
    /**
     * These are the rows shown by the adapter. StudentPercentage replaces this list with a new one
     * on each non-empty reply, so the adapter built in onCreate keeps the first, empty list.
     */
    private List<percentageList> percentageModel;
    private TemplatePdfActivity templatePdf;
    // column headers for our table
    private String[] header = {"Name", "Present", "Absent"};
    Button pdfAttendance;
    private TextView tvDate;
    LinearLayout startLayout, endLayout, layoutAbsent, layoutPresent,linAttendance;
    DatePickerDialog StartTime;
    private DatePickerDialog.OnDateSetListener fDateSetListener, mDateSetListener;
    private SharedPreferences userPreferences;

    /**
     * This is read from the user_details preferences and is -1 when no id is stored.
     */
    private long myUserId;

    private DatabaseHandler databaseHandler;

    private Context context;

    private Tracker mTracker;

    /**
     * This comes from the launching intent's groupId extra and stays 0 when the intent has no
     * extras. It is sent as groupID to the server and encrypted into the register URL.
     */
    private long groupId;
    Calendar entnewDate, starnewDate;
    /**
     * strGroupName is set from each successful reply and copied into every row built from it.
     */
    String FromDate, ToDate,strGroupName;

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_percentage);

        linAttendance = findViewById(R.id.linAttendance);
        context = this;

        mTracker = CommonUtils.obtainTrackerObject(context);
        setToolBar();

        databaseHandler = DatabaseHandler.getInstance(context);
        userPreferences = getSharedPreferences("user_details",Context.MODE_PRIVATE);
        myUserId = userPreferences.getLong("pref_user_id",-1);
        
        Fdate = findViewById(R.id.startDate);
        Tdate = findViewById(R.id.endtDate);
        percentage = findViewById(R.id.submit);
        emptyCalView = findViewById(R.id.emptyCalView);
        startLayout = findViewById(R.id.startLayout);
        endLayout = findViewById(R.id.endtLayout);
        pdfAttendance = findViewById(R.id.pdfView);
        percentageRecyclerView = findViewById(R.id.percentageRecycler);
        percentageManager = new LinearLayoutManager(context);
        percentageRecyclerView.setLayoutManager(percentageManager);
        // The adapter starts on an empty list, so rows appear only after a successful
        // StudentPercentage reply.
        percentageModel = new ArrayList<>();
        percentageAdapter = new PercentageAdapter(AttendancePercentageActivity.this, percentageModel);
        percentageRecyclerView.setAdapter(percentageAdapter);
        Bundle bundle = getIntent().getExtras();
        if (bundle!=null){
                groupId = bundle.getLong("groupId");
        }
        setToolBar();

        pdfAttendance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pdfView();
            }
        });
        // Every edit of either date field re-checks the range, so choosing a date in a picker
        // updates the submit control's state at once.
        Fdate.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                updateValue();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        Tdate.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                updateValue();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        Fdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar calendar = Calendar.getInstance();
                int mYear = calendar.get(Calendar.YEAR);
                int mMonth = calendar.get(Calendar.MONTH);
                int mDay = calendar.get(Calendar.DAY_OF_MONTH);
                Calendar mc = Calendar.getInstance();
                // fDateSetListener is read when the tap happens, not when this listener is
                // created, so its assignment further down is already in place before any dialog
                // opens.
                DatePickerDialog dialog = new DatePickerDialog(
                        AttendancePercentageActivity.this,
                        fDateSetListener,
                        mYear, mMonth, mDay);
                // Adding zero days leaves the calendar at the current moment, so the max date
                // blocks every future day.
                calendar.add(Calendar.DATE, 0);
                dialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
                dialog.show();
            }
        });
        fDateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(0);
                calendar.set(year, month, day, 0, 0, 0);
                Date chosenDate = calendar.getTime();
                // This builds a yyyy-MM-dd string from the picker values. month is zero-based, so
                // picking the first month and day 5 gives year-01-05; %02d pads both parts to two
                // digits.
                String date = year + "-" + String.format("%02d", (month + 1)) + "-" + String.format("%02d", day);
                Fdate.setText(date);
            }
        };

        // The start-date row opens the same start-date picker as tapping the field itself.
        startLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar calendar = Calendar.getInstance();
                int mYear = calendar.get(Calendar.YEAR);
                int mMonth = calendar.get(Calendar.MONTH);
                int mDay = calendar.get(Calendar.DAY_OF_MONTH);
                Calendar mc = Calendar.getInstance();
                DatePickerDialog dialog = new DatePickerDialog(
                        AttendancePercentageActivity.this,
                        fDateSetListener,
                        mYear, mMonth, mDay);
                calendar.add(Calendar.DATE, 0);
                dialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
                dialog.show();
            }
        });
        fDateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(0);
                calendar.set(year, month, day, 0, 0, 0);
                Date chosenDate = calendar.getTime();
                String date = year + "-" + String.format("%02d", (month + 1)) + "-" + String.format("%02d", day);
                Fdate.setText(date);
            }
        };

        // The end-date row and the end field both open a picker bound to mDateSetListener, which
        // fills Tdate.
        endLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar calendar = Calendar.getInstance();
                int mYear = calendar.get(Calendar.YEAR);
                int mMonth = calendar.get(Calendar.MONTH);
                int mDay = calendar.get(Calendar.DAY_OF_MONTH);
                Calendar mc = Calendar.getInstance();
                DatePickerDialog dialog = new DatePickerDialog(
                        AttendancePercentageActivity.this,
                        mDateSetListener,
                        mYear, mMonth, mDay);
                calendar.add(Calendar.DATE, 0);
                dialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
                dialog.show();
            }
        });

        mDateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(0);
                calendar.set(year, month, day, 0, 0, 0);
                Date chosenDate = calendar.getTime();
                String date = year + "-" + String.format("%02d", (month + 1)) + "-" + String.format("%02d", day);
                Tdate.setText(date);
            }
        };

        Tdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar calendar = Calendar.getInstance();
                int mYear = calendar.get(Calendar.YEAR);
                int mMonth = calendar.get(Calendar.MONTH);
                int mDay = calendar.get(Calendar.DAY_OF_MONTH);
                Calendar mc = Calendar.getInstance();
                DatePickerDialog dialog = new DatePickerDialog(
                        AttendancePercentageActivity.this,
                        mDateSetListener,
                        mYear, mMonth, mDay);
                calendar.add(Calendar.DATE, 0);
                dialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
                dialog.show();
            }
        });
        mDateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(0);
                calendar.set(year, month, day, 0, 0, 0);
                Date chosenDate = calendar.getTime();
                String date = year + "-" + String.format("%02d", (month + 1)) + "-" + String.format("%02d", day);
                Tdate.setText(date);
            }
        };
        // This runs the check once with the initial field texts. If either text is not a
        // yyyy-MM-dd date, the parse fails and the submit control keeps the state it has from the
        // layout.
        updateValue();

        percentage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both fields must be non-empty; if either is empty, the tap does nothing.
                if (!(Tdate.getText().toString().isEmpty()) && !(Fdate.getText().toString().isEmpty())) {
                    // the placeholder text is still shown when no date was picked
                    if (Tdate.getText().toString().toLowerCase().contains("to")) {
                        Toast.makeText(context, "Please Select Valid Date.", Toast.LENGTH_SHORT).show();
                    } else if (Fdate.getText().toString().toLowerCase().contains("from")) {
                        Toast.makeText(context, "Please Select Valid Date.", Toast.LENGTH_SHORT).show();
                    } else {
                        StudentPercentage();
                    }
                }
            }
        });
    }

    /**
     * Parses both field texts as yyyy-MM-dd and sets the submit control: disabled with a toast
     * when the start date is on or after the end date, enabled otherwise. Equal dates count as
     * invalid, so a range of a single day is rejected. If either text fails to parse, the
     * ParseException is logged and the enabled state is left as it was.
     */
    private void updateValue() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String fromText = Fdate.getText().toString();
        String toText = Tdate.getText().toString();
        try {
            Fromdate = sdf.parse(fromText);
            Todate = sdf.parse(toText);
            date1 = (new SimpleDateFormat("yyyy-MM-dd").format(Fromdate));
            date2 = (new SimpleDateFormat("yyyy-MM-dd").format(Todate));
            if (Fromdate.compareTo(Todate) >= 0) {
                Toast.makeText(getBaseContext(), "Please Select Correct Date", Toast.LENGTH_LONG).show();
                percentage.setEnabled(false);
            } else {
                percentage.setEnabled(true);
            }
        } catch (ParseException e) {
            e.printStackTrace();
            Log.i("E11111111111", e.toString());
        }
    }


    /**
     * Installs the toolbar as the action bar with a white title and a back icon, and makes the
     * icon act like the back action.
     */
    private void setToolBar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setTitle("Attendance Percentage");
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.attendance_register, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.attendance_register) {

            //Google Analytics
            CommonUtils.sendEventDataToAnalytics(MainActivity.mTracker, context.getString(R.string.game), "MoreGames Clicked", CommonUtils.getMyNameAndUserId(context));

            try {
                // Each id is encrypted as its decimal string. The encrypted text's bytes are then
                // Base64-encoded before being placed in the query string.
                String encryptedUserId = Encryption.encrypt(myUserId + "");
                String encryptedGroupId = Encryption.encrypt(groupId + "");
              String  encryptedEncodedUserId = Base64.encodeToString(encryptedUserId.getBytes(),Base64.DEFAULT);
              String  encryptedEncodedGroupId = Base64.encodeToString(encryptedGroupId.getBytes(),Base64.DEFAULT);

                            startActivity(new Intent(context,AttendanceRegisterActivity.class)
                    .putExtra("webAttendanceUrl","https://web.attendance.example/testweb/getGroupAttendanceReport?groupID="+encryptedEncodedGroupId+"&userID="+encryptedEncodedUserId));
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Returns the superclass result for every item, including the register item.
        return super.onOptionsItemSelected(item);
    }


    /**
     * Posts the chosen range and group to the percentage endpoint and updates the list from the
     * reply. The body is the JSON object {startDate, endDate, groupID}, encrypted as one string
     * and wrapped by Encryption.getDataInKeyValuPair. The field texts are sent as shown, so they
     * must already hold yyyy-MM-dd dates; the submit handler only checks them loosely.
     */
    private void StudentPercentage() {
        String url = Constants.USER_PERCENTAGE;
        JSONObject postData = new JSONObject();

        try {
            postData.put("startDate", Fdate.getText().toString());
            postData.put("endDate", Tdate.getText().toString());
            postData.put("groupID", groupId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String userInfoEncryptedData = null;

        try {
            userInfoEncryptedData = Encryption.encrypt(postData.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }

        WebServices.callPostAPI(context, url, Encryption.getDataInKeyValuPair(userInfoEncryptedData), true, new WebServiceResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject response) {
                try {
                    // Only a status exactly equal to success is handled. Any other status, or a
                    // success without a data key, leaves the current list and views unchanged.
                    if (response.has("status") && response.get("status").equals("success")) {
                        // groupName must be present, because getString throws if it is missing;
                        // the catch below then shows the empty view and a toast.
                        strGroupName = response.getString("groupName");
                        if (response.has("data")) {
                            JSONArray ruleList = response.getJSONArray("data");
                            if (ruleList.length() > 0) {
                                // A new list is built here, so the adapter has to be replaced
                                // below rather than notified, since the old adapter still points
                                // at the previous list.
                                percentageModel = new ArrayList<>();
                                linAttendance.setVisibility(View.VISIBLE);
                                emptyCalView.setVisibility(View.GONE);
                                // The PDF button is hidden on every outcome of this request,
                                // success included.
                                pdfAttendance.setVisibility(View.GONE);
                                for (int i = 0; i < ruleList.length(); i++) {
                                    percentageList percent = new percentageList();
                                    percent.setName(ruleList.getJSONObject(i).getString("name"));
                                    percent.setPercent(ruleList.getJSONObject(i).getString("presentPercent"));
                                    // The absent value is read from the absentPresent key. The
                                    // adapter appends a percent sign to both values.
                                    percent.setAbsent(ruleList.getJSONObject(i).getString("absentPresent"));
                                    percent.setPic(ruleList.getJSONObject(i).getString("pic"));
                                    percent.setGroupName(strGroupName);
                                    percentageModel.add(percent);
                                }
                                percentageAdapter = new PercentageAdapter(context, percentageModel);
                                percentageRecyclerView.setAdapter(percentageAdapter);
                            }else {
                                linAttendance.setVisibility(View.GONE);
                                emptyCalView.setVisibility(View.VISIBLE);
                                pdfAttendance.setVisibility(View.GONE);
                            }
                        }
                    }
                } catch (Exception e) {
                    linAttendance.setVisibility(View.GONE);
                    emptyCalView.setVisibility(View.VISIBLE);
                    pdfAttendance.setVisibility(View.GONE);
                    e.printStackTrace();
                    Toast.makeText(context, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailResponseError(JSONObject responseError) {
                linAttendance.setVisibility(View.GONE);
                emptyCalView.setVisibility(View.VISIBLE);
                pdfAttendance.setVisibility(View.GONE);
                try {
                    CommonUtils.showErrorAlertDialog(context, responseError.getString("reason"));
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onVolleyError(VolleyError volleyError) {
                linAttendance.setVisibility(View.GONE);
                emptyCalView.setVisibility(View.VISIBLE);
                pdfAttendance.setVisibility(View.GONE);
                volleyError.printStackTrace();
                Toast.makeText(context, "" + volleyError.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNetworkError(String errorMessage) {
                linAttendance.setVisibility(View.GONE);
                emptyCalView.setVisibility(View.VISIBLE);
                pdfAttendance.setVisibility(View.GONE);
                CommonUtils.showErrorAlertDialog(context, errorMessage);
            }
        });

    }


    /**
     * Returns a list holding a single row of three empty strings, one cell for each column in
     * header.
     */
    private ArrayList<String[]> getClient() {
        ArrayList<String[]> rows = new ArrayList<>();
        String[] row1 = {"", "", ""};

        rows.add(row1);
        return rows;
    }

    public void pdfView() {
    }
}
