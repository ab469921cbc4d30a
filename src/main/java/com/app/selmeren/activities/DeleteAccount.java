/*
 * Screen with two account actions: opening ChangeNumberInfo to change the number, or deleting the
 * account after a yes/no confirmation. On confirmation, performDelete builds a one-field request
 * holding the stored user id, serialises it with CommonUtils.getJsonData, runs it through
 * Encryption.encrypt and getDataInKeyValuPair, and posts the result with WebServices.callPostAPI.
 * Only a successful response moves on: it shows a progress dialog and queues
 * PerformLogoutJobService to sign the user out on the device. The user id is read once in
 * onCreate. progressDialog is shared between the success callback and onDestroy, which dismisses
 * it if it is still on screen.
 */
package com.app.selmeren.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.VolleyError;
import com.app.selmeren.R;
import com.app.selmeren.activities.CHANGE_NUMBER.ChangeNumberInfo;
import com.app.selmeren.background.PerformLogoutJobService;
import com.app.selmeren.background.WebServices;
import com.app.selmeren.custom.CustomProgressDialog;
import com.app.selmeren.encryption.Encryption;
import com.app.selmeren.interfaces.WebServiceResponseListener;
import com.app.selmeren.utils.AlertDialogUtils;
import com.app.selmeren.utils.CommonUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class DeleteAccount extends AppCompatActivity {

    private Toolbar toolbar;
    private Button btnChangeNumber;
    private Button btnDeleteACcount;
    private SharedPreferences userPreferences;
    /**
     * Read once in onCreate from "pref_user_id". It is -1 when that preference is absent, and that
     * value is sent as-is in the delete request.
     */
    private long myUserId;
    /**
     * Assigned only after the server accepts the deletion, so it stays null on every other path;
     * onDestroy depends on that null check.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_account);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        btnChangeNumber = (Button) findViewById(R.id.btnChangeNumber);
        btnDeleteACcount = (Button) findViewById(R.id.btnDeleteACcount);

        setUpToolbar(toolbar);

        // Mode 0 is Context.MODE_PRIVATE.
        userPreferences = this.getSharedPreferences("user_details", 0);
        myUserId = userPreferences.getLong("pref_user_id", -1);
        btnChangeNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent changeNumberIntent = new Intent(DeleteAccount.this, ChangeNumberInfo.class);
                startActivity(changeNumberIntent);
            }
        });

        btnDeleteACcount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The request is sent only from the positive button. Any exception thrown while
                // building or posting it is caught here, so a bad request cannot crash the click
                // handler.
                AlertDialogUtils.showAlertDialogWithTwoButtons(DeleteAccount.this, getString(R.string.do_you_want_to_delete_account), getString(R.string.yes), getString(R.string.cancel_no),
                        new AlertDialogUtils.Listener() {
                            @Override
                            public void onPositiveButtonClick(DialogInterface dialog) {
                                try{
                                    performDelete();
                                }catch(Exception e){
                                    e.printStackTrace();
                                    CommonUtils.setErrorMessage(e.toString());
                                }
                            }

                            @Override
                            public void onNegativeButtonClick(DialogInterface dialog) {
                                // Cancelling only closes the dialog; no request is built or sent.
                                dialog.dismiss();
                            }
                        });

            }
        });
    }

    /**
     * A null toolbar is skipped without error. setSupportActionBar runs after the styling calls,
     * and the back arrow behaves like the system back key.
     */
    private void setUpToolbar(Toolbar toolbar) {
        if (toolbar != null) {
            try{
                toolbar.setTitleTextColor(Color.WHITE);
                toolbar.setTitle("Delete my account");
                toolbar.setBackgroundResource(R.color.colorPrimary);
                toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
                setSupportActionBar(toolbar);
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
            }catch(Exception e){
                e.printStackTrace();
                CommonUtils.setErrorMessage(e.toString());
            }
        }

    }

    private void performDelete() {
        // For an id of 42, the list holds one map, {"userID": "42"}, which getJsonData turns into
        // the plain request text before encryption.
        List<HashMap<String,String>> keyListMap=new ArrayList<>();
        HashMap<String,String> keyListHashMap=new HashMap<>();
        keyListHashMap.put("userID",String.valueOf(myUserId));
        keyListMap.add(keyListHashMap);
        String data= CommonUtils.getJsonData(keyListMap);
        String encryptedData= null;
        // If encrypt throws IOException, only the trace is printed, and encryptedData is still
        // null when it is handed to getDataInKeyValuPair.
        try {
            encryptedData = Encryption.encrypt(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
        JSONObject qryString=Encryption.getDataInKeyValuPair(encryptedData);
        WebServices.callPostAPI(DeleteAccount.this, "https://api.example:8443/snais/user/deleteUserAccount", qryString, true, new WebServiceResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject response) {
                try{
                    // The progress dialog is shown just before the sign-out job is queued. Nothing
                    // here dismisses it, so it stays up until onDestroy.
                    progressDialog= CustomProgressDialog.showProgressDialog(DeleteAccount.this);
                    performLogoutLocal();
                }catch(Exception e){
                    e.printStackTrace();
                    CommonUtils.setErrorMessage(e.toString());
                }
            }

            @Override
            public void onFailResponseError(JSONObject response) {

            }

            @Override
            public void onVolleyError(VolleyError error) {

            }

            @Override
            public void onNetworkError(String msg) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        // Checking isShowing as well as null avoids dismissing a dialog that has already gone.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    private void performLogoutLocal() {
        // Sign-out work is handed to PerformLogoutJobService through its static enqueueWork, and
        // this activity does not wait for it to finish.
        Intent mServiceIntent = new Intent(this, PerformLogoutJobService.class);
        PerformLogoutJobService.enqueueWork(this,mServiceIntent);
    }
}
