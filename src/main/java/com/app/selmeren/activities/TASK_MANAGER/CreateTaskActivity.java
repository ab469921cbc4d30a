/*
 * Screen for creating a new task or editing an existing one, choosing its mode from the launching
 * intent: a group id extra means create, a task id extra means update. Both modes fetch the
 * group's assignable users into two parallel lists that back the assignee spinner. Date pickers,
 * priority radios and text fields fill shared fields, and the send or update button validates them
 * before building a one-map request. That request is serialized, encrypted and posted through
 * WebServices. A success response opens a confirmation dialog whose OK button closes the activity.
 */
package com.app.selmeren.activities.TASK_MANAGER;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.android.volley.VolleyError;
import com.app.selmeren.R;
import com.app.selmeren.background.WebServices;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.customviews.SearchableSpinner;
import com.app.selmeren.encryption.Encryption;
import com.app.selmeren.interfaces.WebServiceResponseListener;
import com.app.selmeren.utils.CommonUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Form state lives in fields because the click and response callbacks registered in onCreate read
 * it later, so the order in which onCreate fills them matters.
 */
public class CreateTaskActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private ImageView ivStartDate, ivEndDate;
    private EditText etStartDateCreateTask, etEndDateTaskManager, etTaskName, etShortDescription;
    private TextView txtSend, tvTaskNameCounter, tvTaskShortDescriptionCounter;
    private SearchableSpinner spnAssignToTaskManager;
    private RadioGroup rdPriority;
    private SharedPreferences userPreferences;
    private String strCurrentDateAndTime;
    private ArrayAdapter<String> taskAssignAdapter;
    private List<String> lstAssignId, lstAssignName;
    /**
     * Despite the str prefix these are numeric ids taken with getLongExtra, defaulting to 0 when
     * the extra is absent, and sent to the server via String.valueOf.
     */
    private long strGroupId, strUserId;
    String strUserName, struserPic, strBackendStartDate, strBackendEndtDate;
    /**
     * strPriority holds the label that submitTask and updateTask map to an id: "High" to "3",
     * "Medium" to "2", and anything else, including empty, to "1".
     */
    private String strPriority = "", strPriorityId = "";
    String strUpdateTaskID, strUpdateStartDate, strUpdateEndDate, strUpdateAssignTo, strUpdateTaskName, strUpdateTaskDescription, strUpdatePriority, strCreateDate, strFormattedStartDate, strFormattedEndDate, strAssignedTo, strCurrentTaskStatus;
    /**
     * One picker field is shared by both date icons, so it always refers to the most recently
     * opened dialog.
     */
    DatePickerDialog picker;
    private CardView cardSendTask, cardUpdateTask;
    private TextView txtUpdate;

    /**
     * Binds views, sets up the assignee adapter, picks create or update mode from the intent, and
     * then attaches every listener, so later user actions see fully initialised fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_task);


        ivStartDate = (ImageView) findViewById(R.id.ivStartDate);
        ivEndDate = (ImageView) findViewById(R.id.ivEndDate);
        etStartDateCreateTask = (EditText) findViewById(R.id.etStartDateCreateTask);
        etEndDateTaskManager = (EditText) findViewById(R.id.etEndDateTaskManager);
        spnAssignToTaskManager = (SearchableSpinner) findViewById(R.id.spnAssignToTaskManager);
        etTaskName = (EditText) findViewById(R.id.etTaskName);
        etShortDescription = (EditText) findViewById(R.id.etShortDescription);
        rdPriority = (RadioGroup) findViewById(R.id.rdPriority);
        txtSend = (TextView) findViewById(R.id.txtSend);
        tvTaskNameCounter = (TextView) findViewById(R.id.tvTaskNameCounter);
        tvTaskShortDescriptionCounter = (TextView) findViewById(R.id.tvTaskShortDescriptionCounter);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        cardSendTask = (CardView) findViewById(R.id.cardSendTask);
        txtUpdate = findViewById(R.id.txtUpdate);
        cardUpdateTask = findViewById(R.id.cardUpdateTask);
        setUpToolbar(toolbar);
        // Only the name and picture are read from the private user_details preferences; the user
        // id comes from the intent instead.
        userPreferences = getSharedPreferences("user_details", MODE_PRIVATE);
        strUserName = userPreferences.getString("pref_user_name", "");
        struserPic = userPreferences.getString("pref_user_pic", "");
        lstAssignId = new ArrayList<>();
        lstAssignName = new ArrayList<>();

        // The adapter wraps lstAssignName itself, so StudentList can clear and refill that list
        // and then call notifyDataSetChanged without making a new adapter.
        taskAssignAdapter = new ArrayAdapter<String>(this, R.layout.desired_spinner_item_list, lstAssignName);
        taskAssignAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);

        spnAssignToTaskManager.setAdapter(taskAssignAdapter);
        taskAssignAdapter.notifyDataSetChanged();

        // Create mode shows only the send card and loads users for the group and user passed in.
        // If the intent also carries TaskId, the block below switches the cards and loads the list
        // again.
        if (getIntent().hasExtra(Constants.GROUP_ID)) {
            cardSendTask.setVisibility(View.VISIBLE);
            cardUpdateTask.setVisibility(View.GONE);
            strGroupId = getIntent().getLongExtra(Constants.GROUP_ID, 0);
            strUserId = getIntent().getLongExtra(Constants.USER_ID, 0);
            StudentList();
        }

        // Update mode prefills the form from the intent extras. It hides the start-date icon, so
        // the start date can only be the one passed in.
        if (getIntent().hasExtra("TaskId")) {
            cardSendTask.setVisibility(View.GONE);
            cardUpdateTask.setVisibility(View.VISIBLE);
            strUpdateTaskName = getIntent().getStringExtra("taskName");
            strUpdateTaskDescription = getIntent().getStringExtra("taskDescription");
            strUpdateStartDate = getIntent().getStringExtra("taskStartDate");
            strUpdateEndDate = getIntent().getStringExtra("taskEndDate");
            strUpdateAssignTo = getIntent().getStringExtra("userName");
            strUpdatePriority = getIntent().getStringExtra("CurrentStatus");
            strUpdateTaskID = getIntent().getStringExtra("TaskId");
            strFormattedStartDate = getIntent().getStringExtra("FormattedStartDate");
            strFormattedEndDate = getIntent().getStringExtra("FormattedEndDate");
            // Update mode reads the ids from the "GroupID" and "UserID" keys rather than from the
            // Constants keys that create mode uses.
            strGroupId = getIntent().getLongExtra("GroupID", 0);
            strUserId = getIntent().getLongExtra("UserID", 0);
            strAssignedTo = getIntent().getStringExtra("AssignedTo");
            strCurrentTaskStatus = getIntent().getStringExtra("currentTaskStatus");
            strCreateDate = getIntent().getStringExtra("createTime");

            ivStartDate.setVisibility(View.GONE);
            StudentList();
            etTaskName.setText(strUpdateTaskName);
            etShortDescription.setText(strUpdateTaskDescription);
            etStartDateCreateTask.setText(strFormattedStartDate);
            etEndDateTaskManager.setText(strFormattedEndDate);
            // The numeric priority from the intent is turned back into a radio selection and
            // label, the inverse of the mapping used when sending. "3" gives High, "2" gives
            // Medium, and any other value gives Low. strPriority is set directly because the radio
            // listener is only attached further down, so this check() call does not reach it.
            if (strUpdatePriority.equals("3")) {
                rdPriority.check(R.id.rdHighPriority);
                strPriority = "High";
            } else if (strUpdatePriority.equals("2")) {
                rdPriority.check(R.id.rdMediumPriority);
                strPriority = "Medium";
            } else {
                rdPriority.check(R.id.rdLowPriority);
                strPriority = "Low";
            }

            // Update validation runs the same chain as create, with two differences. The priority
            // check reads the intent's CurrentStatus extra rather than strPriority. The assignee
            // check rejects a negative position or the placeholder entry whose id is "0".
            txtUpdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (etTaskName.getText().toString().equals("")) {
                        Toast.makeText(CreateTaskActivity.this, "Please enter task name", Toast.LENGTH_SHORT).show();
                    } else if (etShortDescription.getText().toString().equals("")) {
                        Toast.makeText(CreateTaskActivity.this, "Please enter short description", Toast.LENGTH_SHORT).show();
                    } else if (etStartDateCreateTask.getText().toString().equals("")) {
                        Toast.makeText(CreateTaskActivity.this, "Please select start date", Toast.LENGTH_SHORT).show();
                    } else if (etEndDateTaskManager.getText().toString().equals("")) {
                        Toast.makeText(CreateTaskActivity.this, "Please select end date", Toast.LENGTH_SHORT).show();
                    } else if (getIntent().getStringExtra("CurrentStatus").equals("")) {
                        Toast.makeText(CreateTaskActivity.this, "Please select priorty", Toast.LENGTH_SHORT).show();
                    } else if (spnAssignToTaskManager.getSelectedItemPosition() < 0 || lstAssignId.get(spnAssignToTaskManager.getSelectedItemPosition()).equals("0")) {
                        Toast.makeText(CreateTaskActivity.this, "Please assign task some user", Toast.LENGTH_SHORT).show();
                    } else {
                        updateTask(Constants.UPDATE_TASK);
                    }
                }
            });
        }


        // Today's date in dd-MM-yyyy format, fixed when the screen opens. It is sent as createTime
        // for a new task and as updateTime for an edited one.
        Date c = Calendar.getInstance().getTime();
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        strCurrentDateAndTime = df.format(c);


        // Registered after the update-mode setText calls, so prefilled text does not fire it. The
        // counter first shows a length on the next edit. The format string gets the current
        // character count as its argument.
        etTaskName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tvTaskNameCounter.setText(String.format(getString(R.string.user_name_length), s.length()));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        etShortDescription.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tvTaskShortDescriptionCounter.setText(String.format(getString(R.string.task_short_description_name_length), s.length()));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Opens a date picker that starts on today and cannot go earlier (setMinDate uses the
        // current time). The chosen date is stored in two forms: a display string in the field and
        // a dd-MM-yyyy string for the server.
        ivStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar cldr = Calendar.getInstance();
                final int day = cldr.get(Calendar.DAY_OF_MONTH);
                final int month = cldr.get(Calendar.MONTH);
                final int year = cldr.get(Calendar.YEAR);
                // date picker dialog
                picker = new DatePickerDialog(CreateTaskActivity.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {

                                // setTimeInMillis(0) clears the milliseconds that set() would
                                // otherwise leave from now, so the Date is exactly midnight of the
                                // picked day. monthOfYear counts from zero: day 5 with monthOfYear
                                // 2 is March the fifth. It is shown as "05 Mar" plus the year in
                                // the default locale and stored as "05-03-" plus the year.
                                final Calendar c = Calendar.getInstance();
                                c.setTimeInMillis(0);
                                c.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
                                final Date date = c.getTime();

                                SimpleDateFormat formattedDate = new SimpleDateFormat("dd MMM yyyy");
                                SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM, Locale.UK);
                                String currentDateStrr = formattedDate.format(date);

                                SimpleDateFormat backendDateFormat = new SimpleDateFormat("dd-MM-yyyy");
                                SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM, Locale.UK);
                                strBackendStartDate = backendDateFormat.format(date);
                                etStartDateCreateTask.setText(currentDateStrr);
                            }
                        }, year, month, day);
                picker.getDatePicker().setMinDate(System.currentTimeMillis());
                picker.show();
            }
        });

        // Same picker logic as the start date, but the result goes to strBackendEndtDate and the
        // end field. Its minimum is also now, not the chosen start date.
        ivEndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar cldr = Calendar.getInstance();
                final int day = cldr.get(Calendar.DAY_OF_MONTH);
                final int month = cldr.get(Calendar.MONTH);
                final int year = cldr.get(Calendar.YEAR);
                // date picker dialog
                picker = new DatePickerDialog(CreateTaskActivity.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {

                                final Calendar c = Calendar.getInstance();
                                c.setTimeInMillis(0);
                                c.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
                                final Date date = c.getTime();

                                SimpleDateFormat formattedDate = new SimpleDateFormat("dd MMM yyyy");
                                SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM, Locale.UK);
                                String currentDateStrr = formattedDate.format(date);

                                SimpleDateFormat backendDateFormat = new SimpleDateFormat("dd-MM-yyyy");
                                SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM, Locale.UK);
                                strBackendEndtDate = backendDateFormat.format(date);
                                etEndDateTaskManager.setText(currentDateStrr);
                            }
                        }, year, month, day);
                picker.getDatePicker().setMinDate(System.currentTimeMillis());
                picker.show();
            }
        });

        // Copies the checked button's visible text into strPriority. The send path later compares
        // that text with "High" and "Medium" to pick the numeric id. The null and -1 guard skips
        // the callback that a cleared group fires with no checked button.
        rdPriority.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            @SuppressLint("ResourceType")
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton rb = (RadioButton) group.findViewById(checkedId);
                if (null != rb && checkedId > -1) {
                    strPriority = rb.getText().toString();
                }
            }
        });

        // Validation stops at the first failing rule and shows one toast, checked in order: name,
        // description, start, end, priority, assignee. Position 0 is the "Assign to" placeholder
        // with id "0", so the user must pick a real entry.
        txtSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (etTaskName.getText().toString().equals("")) {
                    Toast.makeText(CreateTaskActivity.this, "Please enter task name", Toast.LENGTH_SHORT).show();
                } else if (etShortDescription.getText().toString().equals("")) {
                    Toast.makeText(CreateTaskActivity.this, "Please enter short description", Toast.LENGTH_SHORT).show();
                } else if (etStartDateCreateTask.getText().toString().equals("")) {
                    Toast.makeText(CreateTaskActivity.this, "Please select start date", Toast.LENGTH_SHORT).show();
                } else if (etEndDateTaskManager.getText().toString().equals("")) {
                    Toast.makeText(CreateTaskActivity.this, "Please select end date", Toast.LENGTH_SHORT).show();
                } else if (strPriority.equals("")) {
                    Toast.makeText(CreateTaskActivity.this, "Please select priorty", Toast.LENGTH_SHORT).show();
                } else if (spnAssignToTaskManager.getSelectedItemPosition() < 0 || lstAssignId.get(spnAssignToTaskManager.getSelectedItemPosition()).equals("0")) {
                    Toast.makeText(CreateTaskActivity.this, "Please assign task some user", Toast.LENGTH_SHORT).show();
                } else {
                    submitTask(Constants.TASK_CREATE);
                }
            }
        });
    }

    /**
     * Posts the user and group ids to the user-list endpoint and rebuilds the assignee lists from
     * the response. The lists stay index-aligned: position i in the spinner is name i and id i.
     */
    private void StudentList() {
        String url = Constants.TASK_MANAGER_USER_LIST;
        List<HashMap<String, String>> values = new ArrayList<>();
        HashMap<String, String> requestMap = new HashMap<>();
        requestMap.put("userID", String.valueOf(strUserId));
        requestMap.put("groupID", String.valueOf(strGroupId));
        values.add(requestMap);
        String json = CommonUtils.getJsonData(values);
        String encryptedJson = null;
        try {
            // If encryption throws IOException, encryptedJson stays null and that value is still
            // handed to getDataInKeyValuPair below.
            encryptedJson = Encryption.encrypt(json);
        } catch (IOException e) {
            e.printStackTrace();
        }
        WebServices.callPostAPI(CreateTaskActivity.this, url, Encryption.getDataInKeyValuPair(encryptedJson), true, new WebServiceResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject jsonObject) {
                try {
                    // Only a "status" of "success" is handled. Any other status leaves the lists
                    // and spinner unchanged without a message.
                    if (jsonObject.has("status") && jsonObject.get("status").equals("success")) {
                        JSONArray jsonArrayData = jsonObject.getJSONArray("data");
                        if (jsonObject.has("data")) {
                            if (jsonArrayData.length() > 0) {
                                // Both lists are cleared and the placeholder is put back at index
                                // 0 with id "0". Validation relies on that id to detect that no
                                // real assignee is chosen. An empty data array leaves only the
                                // placeholder.
                                lstAssignName.clear();
                                lstAssignId.clear();
                                lstAssignName.add("Assign to");
                                lstAssignId.add("0");
                                for (int i = 0; i < jsonArrayData.length(); i++) {
                                    JSONObject jsonObjectArray = jsonArrayData.getJSONObject(i);
                                    lstAssignName.add(jsonObjectArray.getString("name"));
                                    lstAssignId.add(jsonObjectArray.getString("userID"));
                                }
                            } else {
                                lstAssignName.clear();
                                lstAssignId.clear();
                                lstAssignName.add("Assign to");
                                lstAssignId.add("0");
                            }
                        }
                        // In update mode, strAssignedTo is looked up among the ids to preselect
                        // the current assignee. indexOf returns -1 when it is absent, including
                        // when strAssignedTo is null in create mode.
                        spnAssignToTaskManager.setSelection(lstAssignId.indexOf(strAssignedTo));
                        taskAssignAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(CreateTaskActivity.this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailResponseError(JSONObject jsonObject) {
                // Server-side failures carry a "reason" string shown in an error dialog. If that
                // key is missing, the JSON exception message is shown as a toast instead.
                try {
                    String message = jsonObject.getString("reason");
                    CommonUtils.showErrorAlertDialog(CreateTaskActivity.this, message);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(CreateTaskActivity.this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onVolleyError(VolleyError error) {
                error.printStackTrace();
                Toast.makeText(CreateTaskActivity.this, "" + error.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNetworkError(String networkError) {
                CommonUtils.showErrorAlertDialog(CreateTaskActivity.this, networkError);
            }
        });
    }

    /**
     * Builds the create request from the form and posts it to the given url. Dates come from the
     * strBackend fields set by the pickers, not from the displayed text, so both pickers must have
     * been used.
     */
    private void submitTask(String url) {
        List<HashMap<String, String>> values = new ArrayList<>();
        HashMap<String, String> requestMap = new HashMap<>();
        requestMap.put("task", etTaskName.getText().toString());
        requestMap.put("days", "0");
        // The selected spinner position indexes lstAssignId directly, which relies on the click
        // handler having already rejected negative positions.
        requestMap.put("assignedTo", lstAssignId.get(spnAssignToTaskManager.getSelectedItemPosition()));
        requestMap.put("startDate", strBackendStartDate);
        requestMap.put("endDate", strBackendEndtDate);
        requestMap.put("assignedBy", String.valueOf(strUserId));
        requestMap.put("accepted", String.valueOf(false));
        requestMap.put("createTime", strCurrentDateAndTime);
        requestMap.put("isCompleted", String.valueOf(false));
        // updateTime and mID are sent as null for a new task. taskID takes strUpdateTaskID, which
        // only update mode fills from the intent.
        requestMap.put("updateTime", null);
        requestMap.put("mID", null);
        // Label to id: "High" gives "3" and "Medium" gives "2". Any other text, including a label
        // not spelled exactly like these, falls through to "1".
        if (strPriority.equals("High")) {
            strPriorityId = "3";
        } else if (strPriority.equals("Medium")) {
            strPriorityId = "2";
        } else {
            strPriorityId = "1";
        }
        requestMap.put("priority", strPriorityId);
        requestMap.put("taskDescription", etShortDescription.getText().toString());
        requestMap.put("groupID", String.valueOf(strGroupId));
        requestMap.put("taskID", strUpdateTaskID);
        values.add(requestMap);
        String json = CommonUtils.getJsonData(values);
        String encryptedJson = null;
        try {
            encryptedJson = Encryption.encrypt(json);
        } catch (IOException e) {
            e.printStackTrace();
        }
        WebServices.callPostAPI(CreateTaskActivity.this, url, Encryption.getDataInKeyValuPair(encryptedJson), true, new WebServiceResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject jsonObject) {
                try {
                    if (jsonObject.has("status") && jsonObject.get("status").equals("success")) {
                        // The dialog names the assignee by reading the spinner's current position
                        // from lstAssignName. OK in that dialog then finishes the activity.
                        showPopUpMeaaege("Task sent successfully to " + lstAssignName.get(spnAssignToTaskManager.getSelectedItemPosition()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(CreateTaskActivity.this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailResponseError(JSONObject jsonObject) {
                try {
                    String message = jsonObject.getString("reason");
                    CommonUtils.showErrorAlertDialog(CreateTaskActivity.this, message);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(CreateTaskActivity.this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onVolleyError(VolleyError error) {
                error.printStackTrace();
                Toast.makeText(CreateTaskActivity.this, "" + error.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNetworkError(String networkError) {
                CommonUtils.showErrorAlertDialog(CreateTaskActivity.this, networkError);
            }
        });
    }

    /**
     * Sets the white title, colour and back arrow before setSupportActionBar, and sends the arrow
     * to onBackPressed. Any exception is logged and reported through CommonUtils instead of
     * stopping the screen.
     */
    private void setUpToolbar(Toolbar toolbar) {
        if (toolbar != null) {
            try {
                toolbar.setTitleTextColor(Color.WHITE);
                toolbar.setTitle("Task Manager");
                toolbar.setBackgroundResource(R.color.colorPrimary);
                toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
                setSupportActionBar(toolbar);
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CreateTaskActivity.this.onBackPressed();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                CommonUtils.setErrorMessage(e.toString());
            }
        }
    }

    /**
     * Shows a non-cancelable confirmation built from the custom_attendance layout. The user can
     * only leave it with its button, which also finishes this activity.
     */
    public void showPopUpMeaaege(String meaaege) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        ViewGroup viewGroup = findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.custom_attendance, viewGroup, false);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        // A transparent window background leaves only the inflated layout's own background
        // visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        dialog.show();

        // The size is set after show() so it applies to the window that now exists: 80% of the
        // screen width and 30% of its height. On a 1080 by 1920 display that is 864 by 576 pixels.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = (int) (width * 0.8F);
        layoutParams.height = (int) (height * 0.3F);
        dialog.getWindow().setAttributes(layoutParams);
        Button okBtn = (Button) dialog.findViewById(R.id.button1);

        TextView attndmsg = (TextView) dialog.findViewById(R.id.text1);
        attndmsg.setText(meaaege);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
    }

    /**
     * Builds the edit request. Unlike submitTask, it takes dates from the visible fields, because
     * in update mode those are prefilled from the intent and the start picker is hidden, so
     * strBackendStartDate may never be set.
     */
    private void updateTask(String url) {
        List<HashMap<String, String>> values = new ArrayList<>();
        HashMap<String, String> requestMap = new HashMap<>();

        // The displayed "dd MMM yyyy" text is parsed with the default locale and reformatted to
        // the server's dd-MM-yyyy. A field showing "05 Mar" plus a year becomes "05-03-" plus that
        // year. The display and backend formats here must match those used by the pickers.
        SimpleDateFormat formattedDate = new SimpleDateFormat("dd MMM yyyy");
        Date date = null;
        try {
            date = formattedDate.parse(etStartDateCreateTask.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        SimpleDateFormat backendDateFormat = new SimpleDateFormat("dd-MM-yyyy");
        String startDate = backendDateFormat.format(date);


        SimpleDateFormat formattedDateEnd = new SimpleDateFormat("dd MMM yyyy");
        Date enddate = null;
        try {
            enddate = formattedDateEnd.parse(etEndDateTaskManager.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        SimpleDateFormat backendDateFormatEnd = new SimpleDateFormat("dd-MM-yyyy");
        String endDate = backendDateFormatEnd.format(enddate);

        requestMap.put("task", etTaskName.getText().toString());
        requestMap.put("days", "0");
        requestMap.put("assignedTo", lstAssignId.get(spnAssignToTaskManager.getSelectedItemPosition()));
        requestMap.put("startDate", startDate);
        requestMap.put("endDate", endDate);
        requestMap.put("assignedBy", String.valueOf(strUserId));
        requestMap.put("accepted", String.valueOf(false));
        // createTime keeps the value passed in with the task, while updateTime is today's date
        // from onCreate.
        requestMap.put("createTime", strCreateDate);
        requestMap.put("isCompleted", String.valueOf(false));
        requestMap.put("updateTime", strCurrentDateAndTime);
        requestMap.put("mID", null);
        if (strPriority.equals("High")) {
            strPriorityId = "3";
        } else if (strPriority.equals("Medium")) {
            strPriorityId = "2";
        } else {
            strPriorityId = "1";
        }
        requestMap.put("priority", strPriorityId);
        requestMap.put("taskDescription", etShortDescription.getText().toString());
        requestMap.put("groupID", String.valueOf(strGroupId));
        requestMap.put("taskID", String.valueOf(strUpdateTaskID));
        // Every update sends currentTaskStatus as "1", whatever currentTaskStatus value came in
        // the intent.
        requestMap.put("currentTaskStatus", "1");
        values.add(requestMap);
        String json = CommonUtils.getJsonData(values);
        String encryptedJson = null;
        try {
            encryptedJson = Encryption.encrypt(json);
        } catch (IOException e) {
            e.printStackTrace();
        }
        WebServices.callPostAPI(CreateTaskActivity.this, url, Encryption.getDataInKeyValuPair(encryptedJson), true, new WebServiceResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject jsonObject) {
                try {
                    if (jsonObject.has("status") && jsonObject.get("status").equals("success")) {
                        // The same confirmation text as for creation is shown after an update,
                        // naming the assignee at the current spinner position.
                        showPopUpMeaaege("Task sent successfully to " + lstAssignName.get(spnAssignToTaskManager.getSelectedItemPosition()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(CreateTaskActivity.this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailResponseError(JSONObject jsonObject) {
                try {
                    String message = jsonObject.getString("reason");
                    CommonUtils.showErrorAlertDialog(CreateTaskActivity.this, message);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(CreateTaskActivity.this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onVolleyError(VolleyError error) {
                error.printStackTrace();
                Toast.makeText(CreateTaskActivity.this, "" + error.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNetworkError(String networkError) {
                CommonUtils.showErrorAlertDialog(CreateTaskActivity.this, networkError);
            }
        });
    }
}
