/*
 * Lets the user pick one of a group's admins to become its new creator, reports that choice to the
 * server, and then copies it into the locally stored group record. onCreate reads the user
 * preferences and the group id. On a normal run it builds the admin list straight from the stored
 * contacts; when the "first_time" flag is set, it first runs a contact fetch and builds the list
 * in that fetch's callback. The list keeps only the contacts whose IDs appear in the "adminsArray"
 * extra, and tapping a row records that row's user ID. The menu action sends the request only
 * after a row has been tapped, and a success status saves the new creator locally and closes the
 * screen.
 */
package com.app.selmeren.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.app.selmeren.R;
import com.app.selmeren.adapter.SelectSuperAdminAdapter;
import com.app.selmeren.background.WebServices;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.database.DatabaseHandler;
import com.app.selmeren.encryption.Encryption;
import com.app.selmeren.interfaces.WebServiceResponseListener;
import com.app.selmeren.model.OfflineGroupData;
import com.app.selmeren.model.UserLocal;
import com.app.selmeren.utils.CommonUtils;
import com.app.selmeren.utils.fetchContactsAndDisplay;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddSuperAdminToGroup extends AppCompatActivity {
    private Context context;
    private RecyclerView recyclerViewShowEditors;
    private SelectSuperAdminAdapter selectSuperAdminAdapter;
    private SharedPreferences userPreferences;
    /**
     * groupId comes from the intent and is 0 when the extra is absent, and myUserId is -1 when it
     * is not stored. newCreatorOfGroup only has meaning once isAdminSelected is true.
     */
    private long groupId, myUserId, newCreatorOfGroup;
    /**
     * selmerenSyncedUserList holds every contact the database returns, while adminList is the
     * filtered subset whose indexes match adapter positions.
     */
    private List<UserLocal> selmerenSyncedUserList, adminList;
    private TextView txtNoAdminIsAdded;
    private SharedPreferences.Editor editor;
    /**
     * isAdminSelected gates the menu action, and isFirstTime decides whether contacts are fetched
     * before the list is built.
     */
    private boolean isAdminSelected = false, isFirstTime;
    private DatabaseHandler databaseHandler;
    private Tracker mTracker;
    private Toolbar toolbar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_super_admin_to_group);
        try {
            context = this;
            mTracker = CommonUtils.obtainTrackerObject(context);

            toolbar = findViewById(R.id.toolbar);
            setUpToolbar(toolbar);

            databaseHandler = DatabaseHandler.getInstance(context);
            userPreferences = getSharedPreferences("user_details", MODE_PRIVATE);
            editor = userPreferences.edit();
            myUserId = userPreferences.getLong("pref_user_id", -1);
            isFirstTime = userPreferences.getBoolean("first_time", false);

            groupId = getIntent().getLongExtra("groupId", 0);

            initializeViews();
            // Both branches end in getgSyncedUserList, but the first-time branch reaches it only
            // asynchronously, once the fetcher reports back, so the screen shows no list until
            // then.
            if (!isFirstTime) {
                getgSyncedUserList();
            } else {
                syncContactsWithServer();
            }
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    /**
     * When the fetcher says permission is needed, READ_CONTACTS is requested on API 23 and later,
     * and a granted result runs this method again. Below API 23 nothing is requested here.
     */
    private void syncContactsWithServer() {
        fetchContactsAndDisplay fetchContactsAndDisplay = new fetchContactsAndDisplay(context, new fetchContactsAndDisplay.ContactsFetcherListener_() {
            @Override
            public void getContacts(List<UserLocal> userLocalList) {
                afterGettingContacts(userLocalList);
            }

            @Override
            public void permissionRequired() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, getResources().getInteger(R.integer.contacts_read_permission_code));

                }
            }
        });
        fetchContactsAndDisplay.execute();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull final String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the contacts request code is handled, and only the first permission and result are
        // checked. Empty arrays, as from an interrupted request, do nothing at all.
        if (requestCode == getResources().getInteger(R.integer.contacts_read_permission_code)) {
            if (permissions.length > 0 && grantResults.length > 0) {
                if (permissions[0].equals(Manifest.permission.READ_CONTACTS) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    syncContactsWithServer();
                } else {
                    CommonUtils.showContactsPermissionDenielDialog(context);
                }
            }
        }
    }

    /**
     * Any exception from the database read or the list rebuild is logged and reported through
     * CommonUtils rather than thrown to the caller.
     */
    private void afterGettingContacts(List<UserLocal> userLocalList) {
        try {
            selmerenSyncedUserList = databaseHandler.getAllContacts(true);
            getgSyncedUserList();
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    /**
     * Keeps each stored contact whose user ID is in the "adminsArray" extra, in database order.
     * For example, the extra {5, 9} and contacts with IDs 3, 5 and 9 give adminList [5, 9]. When
     * the extra is absent, nothing here runs and both views keep their layout visibility.
     */
    private void getgSyncedUserList() {
        if (getIntent().getSerializableExtra("adminsArray") != null) {
            // The extra must really be a HashSet<Long>; any other Serializable type makes this
            // cast throw ClassCastException.
            HashSet<Long> adminsArray = (HashSet<Long>) getIntent().getSerializableExtra("adminsArray");
            selmerenSyncedUserList = databaseHandler.getAllContacts(true);
            adminList = new ArrayList<>();
            for (int i = 0; i < selmerenSyncedUserList.size(); i++) {
                if (adminsArray.contains(selmerenSyncedUserList.get(i).getUserID())) {
                    adminList.add(selmerenSyncedUserList.get(i));
                }
            }

            // When no contact matches, the empty-state text replaces the list and no adapter is
            // attached, so no row can be tapped and the menu action keeps showing the toast.
            if (adminList.size() > 0) {
                txtNoAdminIsAdded.setVisibility(View.GONE);
                recyclerViewShowEditors.setVisibility(View.VISIBLE);
                setAdapter();
            } else {
                txtNoAdminIsAdded.setVisibility(View.VISIBLE);
                recyclerViewShowEditors.setVisibility(View.GONE);
            }
        }
    }

    private void setUpToolbar(Toolbar toolbar) {
        if (toolbar != null) {
            toolbar.setTitleTextColor(Color.WHITE);
            toolbar.setTitle("Add Admin");
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
            setSupportActionBar(toolbar);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }
    }

    /**
     * Must run before getgSyncedUserList, which sets visibility on both of these views.
     */
    private void initializeViews() {
        txtNoAdminIsAdded = findViewById(R.id.txtNoAdminIsAdded);
        recyclerViewShowEditors = findViewById(R.id.recyclerViewShowEditors);
        recyclerViewShowEditors.setHasFixedSize(true);
        recyclerViewShowEditors.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerViewShowEditors.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
    }

    private void setAdapter() {
        try {
            // The adapter gets adminList itself, so the checked flags changed in the callback
            // appear after notifyDataSetChanged.
            selectSuperAdminAdapter = new SelectSuperAdminAdapter(context, adminList, new SelectSuperAdminAdapter.ClickListner() {
                @Override
                public void sendPosition(int position) {
                    isAdminSelected = true;
                    // Single choice: the loop checks the tapped row and clears every other row.
                    // Tapping position 1 of three rows checks row 1, unchecks rows 0 and 2, and
                    // sets newCreatorOfGroup to row 1's ID, and a later tap overwrites both.
                    for (int i = 0; i < adminList.size(); i++) {
                        if (i == position) {
                            newCreatorOfGroup = adminList.get(i).getUserID();
                            adminList.get(i).setChecked(true);
                        } else {
                            adminList.get(i).setChecked(false);
                        }
                    }
                    selectSuperAdminAdapter.notifyDataSetChanged();
                }
            });
            recyclerViewShowEditors.setAdapter(selectSuperAdminAdapter);
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_set_admin, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The menu item only sends the request after a row has been tapped; otherwise a toast asks
        // the user to choose.
        if (item.getItemId() == R.id.item_set_admin) {
            try {
                if (isAdminSelected) {
                    updateAdmin();
                } else {
                    Toast.makeText(context, "Please select one admin", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                CommonUtils.setErrorMessage(e.toString());
            }
        }
        return true;
    }

    /**
     * The body is a one-element list holding a map of groupID and userID. CommonUtils.getJsonData
     * serializes it, and Encryption encrypts the result and wraps it as key/value pairs for the
     * POST.
     */
    private void updateAdmin() {
        String url = Constants.UPDATE_GROUP_ADMIN_BEFORE_LEAVING_GROUP;

        List<HashMap<String, String>> param = new ArrayList<>();
        HashMap<String, String> paramItem = new HashMap<>();
        paramItem.put("groupID", String.valueOf(groupId));
        paramItem.put("userID", String.valueOf(newCreatorOfGroup));
        param.add(paramItem);
        String created_reason = CommonUtils.getJsonData(param);
        String ecryptedOrignalKey = null;
        try {
            ecryptedOrignalKey = Encryption.encrypt(created_reason);
        } catch (IOException e) {
            e.printStackTrace();
        }
        WebServices.callPostAPI(context, url, Encryption.getDataInKeyValuPair(ecryptedOrignalKey), true, new WebServiceResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject response) {
                Log.i("ResponseListener", response.toString());
                try {
                    String status = response.getString("status");
                    // The match ignores case and accepts any status containing "success", so
                    // "Success" and "SUCCESS" both pass.
                    if (status.toLowerCase().contains("success")) {
                        // The local record changes only after the server confirms. The result is
                        // set before leaving; a failed local update replaces it.
                        Intent intent = new Intent();
                        setResult(RESULT_OK, intent);
                        updateCreatorOfGroupToTable();
                        onBackPressed();
                    } else {
                        // Any other status leaves the screen open with the selection intact, so
                        // the user can press the menu item again.
                        Toast.makeText(context, "Something went wrong. Please try again later.", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    CommonUtils.setErrorMessage(e.toString());
                }
            }

            @Override
            public void onFailResponseError(JSONObject errorResponse) {
                try {
                    // When the error body has no "reason" key, the JSONException is caught and
                    // logged and no dialog is shown.
                    String reason = errorResponse.getString("reason");
                    CommonUtils.showErrorAlertDialog(context, reason);
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.setErrorMessage(e.toString());
                }
            }

            @Override
            public void onVolleyError(VolleyError error) {
                error.printStackTrace();
                Toast.makeText(context, "Something went wrong. Please try again later.", Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onNetworkError(String message) {
                CommonUtils.showErrorAlertDialog(context, message);
            }
        });

    }

    /**
     * Reads the stored group JSON, sets creatorUserID inside its "data" object, and saves that
     * object back along with the new creator ID. When the stored text does not parse or has no
     * "data" object, the result switches to RESULT_CANCELED before the screen closes.
     */
    private void updateCreatorOfGroupToTable() {
        OfflineGroupData offlineGroupData = databaseHandler.getOfflineGroupDetails(groupId, null);
        try {
            JSONObject contentObject = new JSONObject(offlineGroupData.getDetails()).getJSONObject("data");
            contentObject.put("creatorUserID", newCreatorOfGroup);
            databaseHandler.changeCreatorOfTheGroup(contentObject.toString(), groupId, newCreatorOfGroup);
        } catch (JSONException e) {
            e.printStackTrace();
            setResult(RESULT_CANCELED);
        }
    }

    @Override
    protected void onResume() {
        // The screen is reported to analytics under the activity's simple class name on every
        // resume.
        String className = context.getClass().getSimpleName();
        CommonUtils.sendDataToAnalytics(mTracker, className);
        super.onResume();
    }
}
