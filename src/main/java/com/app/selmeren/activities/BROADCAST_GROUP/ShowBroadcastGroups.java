/*
 * Shows the user's broadcast lists from the local database in a RecyclerView, downloading them
 * from the server first while a stored preference flag says no download has succeeded yet.
 * onCreate picks the path: with the flag set it renders straight from the database; otherwise it
 * syncs contacts first or goes directly to the server fetch. Every outcome of that fetch writes
 * the flag through the shared editor and then calls checkIfAnyGroupExist, the one routine that
 * toggles between the empty message and the list and rebuilds the adapter. Row clicks open the
 * broadcast chat, the info screen, or a delete confirmation that posts an encrypted delete request
 * and removes the group locally on success. onResume and a successful return from the create
 * screen also re-render.
 */
package com.app.selmeren.activities.BROADCAST_GROUP;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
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
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.app.selmeren.R;
import com.app.selmeren.activities.ChatListActivity1;
import com.app.selmeren.adapter.BroadcastShowGroupsAdapter;
import com.app.selmeren.background.WebServices;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.database.DatabaseHandler;
import com.app.selmeren.encryption.Encryption;
import com.app.selmeren.interfaces.WebServiceResponseListener;
import com.app.selmeren.model.BroadcastCreateGroup;
import com.app.selmeren.model.BroadcastDeleteModel;
import com.app.selmeren.model.GetBroadcastGroups;
import com.app.selmeren.model.UserLocal;
import com.app.selmeren.utils.AlertDialogUtils;
import com.app.selmeren.utils.CommonUtils;
import com.app.selmeren.utils.GsonUtils;
import com.app.selmeren.utils.fetchContactsAndDisplay;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowBroadcastGroups extends AppCompatActivity {

    private Tracker mTracker;
    /**
     * Request code for the create screen; onActivityResult refreshes the list only when this code
     * comes back with RESULT_OK.
     */
    final static int CREATE_BROADCAST_GROUP = 999;
    private DatabaseHandler databaseHandler;
    private Context context;
    private SharedPreferences userPreferences;
    /**
     * Shared by onCreate and the server callbacks, which write the first-fetch flag through it and
     * apply it themselves.
     */
    private android.content.SharedPreferences.Editor editor;
    private TextView txtNoBroadcastGroups;
    private Toolbar toolbar;
    private RecyclerView recyclerViewShowBroadcastGroups;
    private List<UserLocal> selmerenSyncedUserList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_broadcast_groups);

        // Any exception during setup is only printed, leaving the screen partly initialised rather
        // than closing it.
        try {
            context = this;
            mTracker = CommonUtils.obtainTrackerObject(context);
            toolbar = findViewById(R.id.toolbar);
            setUpToolbar(toolbar);
            userPreferences = this.getSharedPreferences("user_details", Context.MODE_PRIVATE);
            editor = userPreferences.edit();
            databaseHandler = DatabaseHandler.getInstance(context);
            initializeFindViews();

            // Broadcast lists are fetched from the server only until one fetch has succeeded
            if (userPreferences.getBoolean(Constants.IS_FIRST_TIME_CHECKED_FOR_BROADCAST_TABLE, false)) {
                checkIfAnyGroupExist();
            } else {
                // When the "first_time" preference is true, contacts are fetched and synced before
                // the broadcast lists; the server fetch then starts from afterGettingContacts
                // instead of here.
                if (userPreferences.getBoolean("first_time", false)) {
                    syncContactsWithServer();
                } else {
                    selmerenSyncedUserList = databaseHandler.getAllContacts(true);
                    checkIfBroadcastTablesAvailable();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The fetcher runs asynchronously through execute(); its listener either hands over the
     * contacts, which continues to the broadcast fetch, or reports that contact access must be
     * requested first.
     */
    private void syncContactsWithServer() {

        fetchContactsAndDisplay fetcher = new fetchContactsAndDisplay(context, new fetchContactsAndDisplay.ContactsFetcherListener_() {
            @Override
            public void getContacts(List<UserLocal> selmerenSyncedUserList) {
                afterGettingContacts(selmerenSyncedUserList);
            }

            @Override
            public void permissionRequired() {
                // Runtime permissions exist only from API 23, so on older devices this callback
                // does nothing and the sync is not retried.
                if (Build.VERSION.SDK_INT >= 23) {
                    requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, getResources().getInteger(R.integer.contacts_read_permission_code));
                }
            }
        });

        fetcher.execute();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == getResources().getInteger(R.integer.contacts_read_permission_code)) {
            if ((permissions.length > 0) && (grantResults.length > 0)) {
                if (permissions[0].equals(Manifest.permission.READ_CONTACTS) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    syncContactsWithServer();
                } else {
                    CommonUtils.showContactsPermissionDenielDialog(context);
                }
            }
        }
    }

    /**
     * The list passed in is not used; contacts are re-read from the database with
     * getAllContacts(true) before the server fetch starts.
     */
    private void afterGettingContacts(List<UserLocal> selmerenSyncedUserList) {
        try {
            this.selmerenSyncedUserList = databaseHandler.getAllContacts(true);
            checkIfBroadcastTablesAvailable();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setUpToolbar(Toolbar toolbar) {

        if (toolbar != null) {
            toolbar.setTitleTextColor(Color.WHITE);
            toolbar.setTitle(getString(R.string.showBroadcastGroups));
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

    private void initializeFindViews() {
        txtNoBroadcastGroups = (TextView) findViewById(R.id.txtNoBroadcastGroups);
        recyclerViewShowBroadcastGroups = (RecyclerView) findViewById(R.id.recyclerViewShowBroadcastGroups);
        // Fixed size lets the RecyclerView skip relayout when the adapter contents change, since
        // its own size does not depend on them.
        recyclerViewShowBroadcastGroups.setHasFixedSize(true);
        recyclerViewShowBroadcastGroups.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * Builds a one-element list holding a map with fromUserID taken from "pref_user_id" (for
     * example 57 becomes "57", or "-1" when the preference is missing), turns it into JSON,
     * encrypts it and posts it as key-value pairs to the broadcast-list endpoint.
     */
    private void checkIfBroadcastTablesAvailable() {
        String api = Constants.GET_BROADCAST_LIST_FROM_SERVER;
        List<HashMap<String, String>> data = new ArrayList<>();
        HashMap<String, String> stringHashMap = new HashMap<>();
        stringHashMap.put("fromUserID", String.valueOf(userPreferences.getLong("pref_user_id", -1)));
        data.add(stringHashMap);

        String stringToEncrypt = CommonUtils.getJsonData(data);
        String encryptedData = null;
        try {
            encryptedData = Encryption.encrypt(stringToEncrypt);
        } catch (IOException e) {
            e.printStackTrace();
        }
        WebServices.callPostAPI(context, api, Encryption.getDataInKeyValuPair(encryptedData), true, new WebServiceResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject object) {
                Log.i("checkIfBroadcastTable", object.toString());
                try {
                    if (object.getString("status").equalsIgnoreCase("success")) {
                        // Each element of the "data" array is stored as one broadcast group;
                        // broadcastCreateTime arrives as a string and is parsed to a long. A
                        // JSONException on any element ends the loop and skips both the flag write
                        // and the refresh below.
                        for (int i = 0; i < object.getJSONArray("data").length(); i++) {
                            databaseHandler.addBroadcastGroup(object.getJSONArray("data").getJSONObject(i).getInt("broadcastID"),
                                    Long.parseLong(object.getJSONArray("data").getJSONObject(i).getString("broadcastCreateTime")),
                                    object.getJSONArray("data").getJSONObject(i).getString("broadcastListName"),
                                    object.getJSONArray("data").getJSONObject(i).getString("toUserIDs"),
                                    object.getJSONArray("data").getJSONObject(i).getInt("fromUserID"),
                                    object.getJSONArray("data").getJSONObject(i).getBoolean("isListdeleted"));
                        }
                        // This is the only place the flag becomes true, so later launches render
                        // from the database without contacting the server again.
                        editor.putBoolean(Constants.IS_FIRST_TIME_CHECKED_FOR_BROADCAST_TABLE, true);
                    } else {
                        // A non-success status clears the flag so the next launch tries the
                        // download again.
                        editor.putBoolean(Constants.IS_FIRST_TIME_CHECKED_FOR_BROADCAST_TABLE, false);
                    }

                    editor.apply();

                    // Runs after the inserts so any downloaded groups appear in the list at once.
                    checkIfAnyGroupExist();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailResponseError(JSONObject object) {
                try {
                    editor.putBoolean(Constants.IS_FIRST_TIME_CHECKED_FOR_BROADCAST_TABLE, false);
                    editor.apply();
                    checkIfAnyGroupExist();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onVolleyError(VolleyError error) {
                try {
                    editor.putBoolean(Constants.IS_FIRST_TIME_CHECKED_FOR_BROADCAST_TABLE, false);
                    editor.apply();
                    checkIfAnyGroupExist();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNetworkError(String error) {
                try {
                    editor.putBoolean(Constants.IS_FIRST_TIME_CHECKED_FOR_BROADCAST_TABLE, false);
                    editor.apply();
                    checkIfAnyGroupExist();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The single refresh point, called from onCreate, every server callback, a successful delete,
     * onActivityResult and onResume. A null or empty result shows the empty message and hides the
     * list; otherwise a new adapter is built on each call. Exceptions are passed to
     * CommonUtils.setErrorMessage as text.
     */
    private void checkIfAnyGroupExist() {
        try {
            List<GetBroadcastGroups> broadcastGroupsDetails = databaseHandler.getBreoadcastGroupsDetails();

            if (broadcastGroupsDetails != null && broadcastGroupsDetails.size() > 0) {
                Log.i("broadcastGroupsList ", String.valueOf(broadcastGroupsDetails.size()));
                txtNoBroadcastGroups.setVisibility(View.GONE);
                recyclerViewShowBroadcastGroups.setVisibility(View.VISIBLE);
                setupAdapter(broadcastGroupsDetails);
            } else {
                txtNoBroadcastGroups.setVisibility(View.VISIBLE);
                recyclerViewShowBroadcastGroups.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    /**
     * Contacts are loaded once per adapter build so the click handler can resolve recipient names.
     * The listener receives a row index and two flags: delete is checked first, then the info
     * icon, and any other click opens the chat.
     */
    private void setupAdapter(final List<GetBroadcastGroups> broadcastGroupsList) {
        try {
            final List<UserLocal> usersList = databaseHandler.getAllContacts(true);
            BroadcastShowGroupsAdapter broadcastShowGroupsAdapter = new BroadcastShowGroupsAdapter(this, broadcastGroupsList, usersList, new BroadcastShowGroupsAdapter.AdapterListner() {
                @Override
                public void sendPositionOfClick(final int broadcastGroupListIndex, boolean isInfoIconClicked, boolean isDelete) {
                    try {
                        if (isDelete) {
                            // Deleting goes through two dialogs: a list with the single delete
                            // option, then a yes/no confirmation; the clicked position is ignored
                            // because only one option exists.
                            AlertDialogUtils.showAlertDialogWithListOptions(context, new String[]{getString(R.string.delete)}, new AlertDialogUtils.OptionsListener() {
                                @Override
                                public void onOptionClick(DialogInterface dialog, int position) {
                                    AlertDialogUtils.showAlertDialogUsingTwoButtondialogCancel(context, getString(R.string.do_you_want_to_delete_broadcast_group), getString(R.string.yes), getString(R.string.no),
                                            new AlertDialogUtils.Listener() {
                                                @Override
                                                public void onPositiveButtonClick(DialogInterface dialog) {
                                                    // The index refers to the list captured when this
                                                    // adapter was built, which checkIfAnyGroupExist
                                                    // replaces with a fresh list after each change.
                                                    createParametersForDeletingBroadcastList(broadcastGroupsList.get(broadcastGroupListIndex).getBoradcastListId());
                                                }

                                                @Override
                                                public void onNegativeButtonClick(DialogInterface dialog) {
                                                    dialog.dismiss();
                                                }
                                            });
                                }
                            });
                        } else if (isInfoIconClicked) {
                            showInfoActivity(broadcastGroupsList.get(broadcastGroupListIndex));
                        } else {
                            // The chat screen is opened in broadcast mode, using the list ID as
                            // the chat partner, the list name, a fixed default group picture, the
                            // raw recipient ID string and the recipient names resolved against
                            // usersList.
                            long chatViewingUser = broadcastGroupsList.get(broadcastGroupListIndex).getBoradcastListId();
                            String name = broadcastGroupsList.get(broadcastGroupListIndex).getBroadcast_group_name();
                            String profileImageUrl = "https://assets.example/default/ic_default_group_pic.png";
                            String broadcastToIDs = (broadcastGroupsList.get(broadcastGroupListIndex).getBroadcast_to_id());
                            String broadcastUserNameArray = CommonUtils.getUsersNameOfBroadcastUsers(broadcastGroupsList.get(broadcastGroupListIndex).getBroadcast_to_id(), usersList);
                            boolean isBroadcastList = true;
                            ChatListActivity1.startActivityForBroadcast(context, chatViewingUser, name, profileImageUrl, broadcastToIDs,broadcastUserNameArray, isBroadcastList);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            recyclerViewShowBroadcastGroups.setAdapter(broadcastShowGroupsAdapter);
            broadcastShowGroupsAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the info screen with the group ID and its recipient ID string; request code 98 has no
     * branch in onActivityResult, so the list is refreshed by onResume when the user comes back.
     */
    private void showInfoActivity(GetBroadcastGroups getBroadcastGroups) {
        long broadcastGroupId = getBroadcastGroups.getBoradcastListId();
        Log.i("broadcastGroupId_", String.valueOf(broadcastGroupId));
        startActivityForResult(new Intent(this, BroadcastInfoActivity.class).putExtra(Constants.GROUP_ID, Long.parseLong(String.valueOf(broadcastGroupId))).
                putExtra("broadcastToIDsArray", getBroadcastGroups.getBroadcast_to_id()), 98);
    }

    private void createParametersForDeletingBroadcastList(long broadcastGroupId) {
        // The long ID goes through its decimal string into an Integer, so ID 42 becomes the array
        // [42]; an ID above Integer.MAX_VALUE would throw NumberFormatException here. Gson turns
        // the model into the JSON body for the delete endpoint.
        Integer[] broadcastIDs = {Integer.parseInt(String.valueOf(broadcastGroupId))};
        BroadcastDeleteModel broadcastDeleteModel = new BroadcastDeleteModel();
        broadcastDeleteModel.setBroadcastIDs(broadcastIDs);
        String json = GsonUtils.getInstance().toJson(broadcastDeleteModel);
        createRequestForAPI(Constants.DELETE_BROADCAST_GROUP, json, broadcastGroupId);
    }

    /**
     * Encrypts the JSON and posts it; on a "success" status the group is removed locally and the
     * list redrawn, on any other status a toast appears, a failed response shows the server's
     * "reason", and a network error shows its message.
     */
    private void createRequestForAPI(String api, String json, final long broadcastGroupId) {
        final BroadcastCreateGroup broadcastCreateGroup = new BroadcastCreateGroup();
        broadcastCreateGroup.setBroadcastID(broadcastGroupId);

        Log.i("callPostAPI_", json);

        String encryptedData = null;
        try {
            encryptedData = Encryption.encrypt(json);
        } catch (IOException e) {
            e.printStackTrace();
        }
        WebServices.callPostAPI(context, api, Encryption.getDataInKeyValuPair(encryptedData), true, new WebServiceResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject object) {
                try {
                    if (object.getString("status").equalsIgnoreCase("success")) {
                        // Local rows and chats are removed only after the server confirms, so a
                        // failed request leaves the list as it was.
                        databaseHandler.deleteBroadcastGroupAndChats(broadcastGroupId);
                        checkIfAnyGroupExist();
                    } else {
                        Toast.makeText(context, "To be checked", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailResponseError(JSONObject object) {
                try {
                    CommonUtils.showErrorAlertDialog(context, object.getString("reason"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onVolleyError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onNetworkError(String error) {
                try {
                    CommonUtils.showErrorAlertDialog(context, error);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add_broadcast_group, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.itemAddBroadcast) {
            // Forwards the broadcastToIDsArray extra from this activity's own launching intent,
            // which is null when the caller did not supply it.
            startActivityForResult(new Intent(this, CreateBrocastGroup.class).putExtra("activityAction", "addNewBroadcastGroup").
                    putExtra("broadcastToIDsArray", getIntent().getStringExtra("broadcastToIDsArray")), CREATE_BROADCAST_GROUP);
        }
        // Returns true for every item, so no menu selection falls through to the superclass
        // handling.
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from other request codes, including the info screen's 98, are ignored here.
        if (requestCode == CREATE_BROADCAST_GROUP) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    checkIfAnyGroupExist();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // The screen name sent to analytics is the activity's simple class name.
            CommonUtils.sendDataToAnalytics(mTracker, context.getClass().getSimpleName());
            // Redrawing on every resume picks up groups changed in the chat, info or create
            // screens while this one was in the background.
            checkIfAnyGroupExist();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
