/*
 * Lets the group creator pick admins to remove from a group and sends the removal to the server.
 * onCreate takes the current user id from preferences, and the group id and a JSON list of admins
 * from the intent. It fills in each admin's name from the local database, then shows either the
 * list or a "no admin" message. The adapter reports its selection through a callback into
 * adminsToBeRemoved. The menu action requires at least one selected admin, asks for confirmation,
 * and then updateAdmins posts an encrypted request; on success it returns RESULT_OK and closes. A
 * screen view is sent to analytics on each resume.
 */
package com.app.selmeren.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.app.selmeren.R;
import com.app.selmeren.adapter.RemoveAdminsFromGroupAdapter;
import com.app.selmeren.background.WebServices;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.database.DatabaseHandler;
import com.app.selmeren.encryption.Encryption;
import com.app.selmeren.interfaces.WebServiceResponseListener;
import com.app.selmeren.model.UserLocal;
import com.app.selmeren.utils.CommonUtils;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoveAdminsFromGroup extends AppCompatActivity {

    private Toolbar toolbar;
    private TextView txtNoAdminIsAdded;
    private RecyclerView recyclerViewShowEditors;
    private RemoveAdminsFromGroupAdapter removeAdminsFromGroupAdapter;
    private SharedPreferences userPreferences;
    private SharedPreferences.Editor editor;
    private Context context;
    private List<UserLocal> adminList;
    private Tracker mTracker;
    private DatabaseHandler databaseHandler;
    /**
     * Set to -1 when the "pref_user_id" preference is missing.
     */
    private long myUserId;
    /**
     * Set to 0 when the intent has no "groupId" extra.
     */
    private long groupId;
    /**
     * Starts empty, so pressing the remove action before any selection shows the "select at least
     * one" toast; the adapter callback later replaces this reference outright.
     */
    private ArrayList<Long> adminsToBeRemoved = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remove_admins_from_group);
        // Any failure during setup, such as an absent "admins_List" extra leaving adminList null,
        // ends setup at that point and is reported through CommonUtils.setErrorMessage instead of
        // crashing.
        try {
            context = this;
            mTracker = CommonUtils.obtainTrackerObject(context);
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            setUpToolbar(toolbar);
            databaseHandler = DatabaseHandler.getInstance(context);
            userPreferences = context.getSharedPreferences("user_details", Context.MODE_PRIVATE);
            editor = userPreferences.edit();
            myUserId = userPreferences.getLong("pref_user_id", -1);
            groupId = getIntent().getLongExtra("groupId", 0);
            String adminList_ = getIntent().getExtras().getString("admins_List");
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic element type at runtime, so Gson
            // builds UserLocal objects rather than generic maps.
            Type type = new TypeToken<ArrayList<UserLocal>>() {}.getType();
            adminList = gson.fromJson(adminList_, type);
            // Must run before the visibility calls below, which use the views it looks up.
            initializeViews();
            // Replaces each admin's name with the one in the local database when that user is
            // found there; otherwise the name from the intent JSON is kept.
            for(UserLocal i: adminList){
                UserLocal userLocal = databaseHandler.getUserById(i.getUserID());
                if(userLocal != null){
                    i.setName(userLocal.getName());
                }
            }
            // With no admins the adapter is never created, so the selection stays empty.
            if (adminList.size() > 0) {
                txtNoAdminIsAdded.setVisibility(View.GONE);
                recyclerViewShowEditors.setVisibility(View.VISIBLE);
                setAdapter();
            } else {
                txtNoAdminIsAdded.setVisibility(View.VISIBLE);
                recyclerViewShowEditors.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    private void setUpToolbar(Toolbar toolbar) {
        if(toolbar != null) {
            toolbar.setTitleTextColor(Color.WHITE);
            toolbar.setTitle("Select Admins");
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
            setSupportActionBar(toolbar);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    private void setAdapter() {
        try {
            removeAdminsFromGroupAdapter = new RemoveAdminsFromGroupAdapter(context, adminList, new RemoveAdminsFromGroupAdapter.ClickListner() {
                @Override
                public void sendAdminsToRemove(ArrayList<Long> selectedAdminIds) {
                    // Whatever list the adapter passes last becomes the selection; earlier lists
                    // are dropped, not merged.
                    adminsToBeRemoved = selectedAdminIds;
                }
            });
            recyclerViewShowEditors.setAdapter(removeAdminsFromGroupAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initializeViews() {
        txtNoAdminIsAdded = (TextView) findViewById(R.id.txtNoAdminIsAdded);
        recyclerViewShowEditors = (RecyclerView) findViewById(R.id.recyclerViewShowAdmins);
        // Lets the RecyclerView skip re-measuring itself when items change.
        recyclerViewShowEditors.setHasFixedSize(true);
        recyclerViewShowEditors.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerViewShowEditors.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_remove_admins, menu);
        return true;
    }

    /**
     * Only the remove item has behaviour, but every item returns true, so the event counts as
     * handled for any item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.item_remove_admin) {
            try {
                if(adminsToBeRemoved.size() > 0){
                    showConfirmationDialog();
                }
                else{
                    Toast.makeText(context,"Please select at least one admin",Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                CommonUtils.setErrorMessage(e.toString());
            }
        }
        return true;
    }

    private void showConfirmationDialog() {
        // Picks the wording by count: 1 selected gives "this Admin ?", and 2 or more give "these
        // Admins ?".
        String msg = adminsToBeRemoved.size() >= 2 ? "these Admins ?" : "this Admin ?";
        new AlertDialog.Builder(context).setTitle(context.getString(R.string.app_name)).setMessage("Do you want to remove " + msg)
                .setCancelable(true).setNeutralButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog_, int which) {
                dialog_.dismiss();
            }
        }).setPositiveButton("Remove", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog_, int which) {
                try {
                    updateAdmins();
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.setErrorMessage(e.toString());
                }
            }
        }).show();
    }

    /**
     * Builds the JSON body, encrypts its string form, and wraps the ciphertext with
     * Encryption.getDataInKeyValuPair before posting it. For example, removing users 12 and 15
     * from group 7 as user 3 gives {"groupID":7,"creatorUserID":3,"userIDs":[12,15]}.
     */
    private void updateAdmins() {
        String urll = Constants.REMOVE_GROUP_ADMIN_BY_GROUP_CREATER;
        JSONArray jsonArray = new JSONArray();
        // Copies the selected ids into a JSON array in selection-list order.
        for(Long i: adminsToBeRemoved){
            jsonArray.put(i);
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("groupID", groupId);
            jsonObject.put("creatorUserID", myUserId);
            jsonObject.put("userIDs", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String request_data = null;
        try {
            request_data = Encryption.encrypt(jsonObject.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
        JSONObject stringMap = Encryption.getDataInKeyValuPair(request_data);
        WebServices.callPostAPI(context, urll, stringMap, true, new WebServiceResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject response_data) {
                Log.i("ResponseListener",response_data.toString());
                try {
                    // The status check is case-insensitive and matches a substring, so "Success"
                    // and "SUCCESS" both count, as does any status that contains the word.
                    if (response_data.getString("status").toLowerCase().contains("success")) {
                        Intent intent = new Intent();
                        // The result is set before leaving so the calling screen sees RESULT_OK;
                        // onBackPressed is not overridden here, so it finishes the activity.
                        setResult(Activity.RESULT_OK, intent);
                        onBackPressed();
                    } else {
                        Toast.makeText(context, "Something went wrong. Please try again later.", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    CommonUtils.setErrorMessage(e.toString());
                }
            }

            @Override
            public void onFailResponseError(JSONObject error_data) {
                try {
                    // Shows the server's "reason" text; if that field is missing, the exception is
                    // caught and only reported, so no dialog appears.
                    CommonUtils.showErrorAlertDialog(context, error_data.getString("reason"));
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.setErrorMessage(e.toString());
                }
            }

            @Override
            public void onVolleyError(VolleyError error) {
                // Volley errors are only printed, so the user sees no message for them.
                error.printStackTrace();
            }

            @Override
            public void onNetworkError(String msg) {
                CommonUtils.showErrorAlertDialog(context, msg);
            }
        });
    }

    @Override
    protected void onResume() {
        // Sends the screen name to analytics each time the screen comes to the front, not only on
        // first creation.
        CommonUtils.sendDataToAnalytics(mTracker, context.getClass().getSimpleName());
        super.onResume();
    }
}
