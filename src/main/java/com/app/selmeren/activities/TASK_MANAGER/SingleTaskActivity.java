/*
 * Shows one task passed in through intent extras and lets the user send a new status for it to the
 * server. onCreate fills the views and picks the profile image. It also checks a status button
 * from the numeric status code. From then on strCurrentStatus holds that button's label, which the
 * listener keeps up to date. The send button calls getUpdateTask. It posts an encrypted {taskID,
 * currentStatus, isCompleted, groupID} request built from that label and the static group id, and
 * closes the screen on success. The status card is hidden when the task was assigned by this user.
 */
package com.app.selmeren.activities.TASK_MANAGER;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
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
import com.app.selmeren.encryption.Encryption;
import com.app.selmeren.interfaces.WebServiceResponseListener;
import com.app.selmeren.utils.CommonUtils;
import com.bumptech.glide.Glide;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class SingleTaskActivity extends AppCompatActivity {

    private Toolbar toolbar;
    /**
     * All are read from intent extras in onCreate. AssignText, profilePhotoVisibilityStatus and
     * CurrentStatus are dereferenced with equals, so those three extras must be present;
     * getStringExtra returns null for a missing key and onCreate then throws NullPointerException.
     */
    private String strTaskName, strTaskDescription, strTaskStartDate, strTaskEndDate, strUserpic, strUserName, strCurrentStatus, strTaskID, strAssignedText, strProfilePhotoStatus;
    private long myGroupID;
    /**
     * Despite its name this is a boolean, recomputed on every send from the current status label.
     */
    private boolean strCurrentStatusId;

    private TextView tvTasknameCustomTaskmanager, tvTaskDescriptionCustomTaskmanager, tvTaskStartDateCustomTaskmanager, tvTaskEndDateCustomTaskmanager, tvSendSingleTaskActivity, tvAssignedBySingleTaskActivity;
    private ImageView ivPhotoNameSingleTaskActivity;
    private RadioGroup rdStatus;
    private CardView cardSingleTaskActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_task);
        tvTasknameCustomTaskmanager = findViewById(R.id.tvTasknameCustomTaskmanager);
        tvTaskDescriptionCustomTaskmanager = findViewById(R.id.tvTaskDescriptionCustomTaskmanager);
        tvTaskStartDateCustomTaskmanager = findViewById(R.id.tvTaskStartDateCustomTaskmanager);
        tvTaskEndDateCustomTaskmanager = findViewById(R.id.tvTaskEndDateCustomTaskmanager);
        ivPhotoNameSingleTaskActivity = findViewById(R.id.ivPhotoNameSingleTaskActivity);
        tvAssignedBySingleTaskActivity = findViewById(R.id.tvAssignedBySingleTaskActivity);
        tvSendSingleTaskActivity = findViewById(R.id.tvSendSingleTaskActivity);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        rdStatus = findViewById(R.id.rdStatus);
        cardSingleTaskActivity = findViewById(R.id.cardSingleTaskActivity);
        setUpToolbar(toolbar);

        Intent intent = getIntent();
        strTaskName = intent.getStringExtra("taskName");
        strTaskDescription = intent.getStringExtra("taskDescription");
        strTaskStartDate = intent.getStringExtra("taskStartDate");
        strTaskEndDate = intent.getStringExtra("taskEndDate");

        strUserpic = intent.getStringExtra("userPic");
        strUserName = intent.getStringExtra("userName");
        strCurrentStatus = intent.getStringExtra("CurrentStatus");
        strTaskID = intent.getStringExtra("TaskId");
        strAssignedText = intent.getStringExtra("AssignText");
        strProfilePhotoStatus = intent.getStringExtra("profilePhotoVisibilityStatus");

        // The group id is read once here from TaskManagerAllActivity's static field, so the update
        // goes to the group that was active when this screen opened.
        myGroupID = TaskManagerAllActivity.groupID();


        // Only the exact text "Assigned" hides the status card, and the line then reads "Assigned
        // To <name>". Any other value, including a different case, shows the card with "Assigned
        // By <name>".
        if (strAssignedText.equals("Assigned")) {
            tvAssignedBySingleTaskActivity.setText("Assigned To " + strUserName);
            cardSingleTaskActivity.setVisibility(View.GONE);
        } else {
            tvAssignedBySingleTaskActivity.setText("Assigned By " + strUserName);
            cardSingleTaskActivity.setVisibility(View.VISIBLE);

        }
        tvTasknameCustomTaskmanager.setText(strTaskName);
        tvTaskDescriptionCustomTaskmanager.setText(strTaskDescription);
        tvTaskStartDateCustomTaskmanager.setText(strTaskStartDate);
        tvTaskEndDateCustomTaskmanager.setText(strTaskEndDate);

        // "1" loads a fixed default picture in place of the user's own. "0" and every other value
        // load strUserpic. Glide.with(this) ties each load to this activity's lifecycle.
        if (strProfilePhotoStatus.equals("0")) {
            Glide.with(this).load(strUserpic).into(ivPhotoNameSingleTaskActivity);
        } else if (strProfilePhotoStatus.equals("1")) {
            Glide.with(this).load("https://assets.example/default/ic_default_profile_pic.png").into(ivPhotoNameSingleTaskActivity);
        } else {
            Glide.with(this).load(strUserpic).into(ivPhotoNameSingleTaskActivity);
        }


        // "3" checks rdComplete and "2" checks rdInProgress. Any other code, such as "1" or an
        // empty string, checks rdInComplete. A button is therefore always checked before the label
        // is read below.
        if (strCurrentStatus.equals("3")) {
            rdStatus.check(R.id.rdComplete);
        } else if (strCurrentStatus.equals("2")) {
            rdStatus.check(R.id.rdInProgress);
        } else {
            rdStatus.check(R.id.rdInComplete);
        }

        // From here on strCurrentStatus holds the label of the checked button, as the listener
        // below keeps it, not the numeric code it arrived with.
        strCurrentStatus = ((RadioButton) findViewById(rdStatus.getCheckedRadioButtonId())).getText().toString();
        // The listener is attached after the initial check, so that preset never passes through
        // it; the label was copied directly instead.
        rdStatus.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            @SuppressLint("ResourceType")
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                final RadioButton radioButton = (RadioButton) group.findViewById(checkedId);
                // A checkedId of -1 comes from clearing the group. In that case the previous label
                // is kept, so a status is always available to send.
                if (radioButton != null && checkedId > -1) {
                    strCurrentStatus = radioButton.getText().toString();
                }
            }
        });

        tvSendSingleTaskActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getUpdateTask();
            }
        });
    }

    /**
     * currentStatus is sent as the checked button's label text, not the numeric code that arrived
     * in the intent.
     */
    private void getUpdateTask() {
        String strUrl = Constants.GET_STATUS;

        List<HashMap<String, String>> list = new ArrayList<>();
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("taskID", strTaskID);
        hashMap.put("currentStatus", strCurrentStatus);
        // isCompleted is true for every value except the exact texts "InProgress" and
        // "InComplete".
        if (!strCurrentStatus.equals("InProgress") && !strCurrentStatus.equals("InComplete")) {
            strCurrentStatusId = true;
        } else {
            strCurrentStatusId = false;
        }
        // String.valueOf gives "true" or "false". For example, a checked label of "InProgress"
        // sends isCompleted "false", while any other label sends "true".
        hashMap.put("isCompleted", String.valueOf(strCurrentStatusId));
        hashMap.put("groupID", String.valueOf(myGroupID));
        list.add(hashMap);
        String dataParams = CommonUtils.getJsonData(list);
        String encryptedData = null;
        // On IOException the trace is printed and encryptedData stays null, and the request below
        // is still posted with it.
        try {
            encryptedData = Encryption.encrypt(dataParams);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The loader is shown. Only a "success" status finishes the activity and returns to the
        // previous screen; other statuses keep it open with no message.
        WebServices.callPostAPI(this, strUrl, Encryption.getDataInKeyValuPair(encryptedData), true, new WebServiceResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject responseObject) {

                try {
                    if (responseObject.has("status") && responseObject.get("status").equals("success")) {
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(SingleTaskActivity.this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailResponseError(JSONObject responseObject) {
                try {
                    // Shows the server's "reason" in a dialog; a body without "reason" falls to
                    // the catch and shows a toast instead.
                    CommonUtils.showErrorAlertDialog(SingleTaskActivity.this, responseObject.getString("reason"));
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(SingleTaskActivity.this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onVolleyError(VolleyError error) {
                error.printStackTrace();
                Toast.makeText(SingleTaskActivity.this, "" + error.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNetworkError(String errorMsg) {
                CommonUtils.showErrorAlertDialog(SingleTaskActivity.this, errorMsg);
            }
        });
    }


    /**
     * Does nothing for a null toolbar. Any exception while styling it is printed and passed to
     * CommonUtils.setErrorMessage, so a styling failure does not stop onCreate. The back arrow
     * calls onBackPressed.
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
                    public void onClick(View view) {
                        onBackPressed();
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
                CommonUtils.setErrorMessage(e.toString());
            }
        }
    }

}
