/*
 * Shows the phone's contacts as a searchable, checkable list and sends the chosen people to the
 * server in one of four ways. If the launching intent has no role type extra, it sends an SMS app
 * invite. Otherwise it makes the chosen people admins, editors or subscribers of a group and
 * returns RESULT_OK. onCreate loads stored contacts. When the first-time preference is set, it
 * first needs READ_CONTACTS and a contacts sync; all paths then lead to gettingUserList. In role
 * mode the group's members come from cached offline details, or from a background download whose
 * completion broadcast rebuilds the list through mMessageReceiver. Selection lives in
 * selectedPeople and checkedPeople, which the adapter and the select-all menu item both change,
 * and the send button reads them.
 */
package com.app.selmeren.activities;

import selmeren.models.Admins;
import selmeren.models.BulkSubscriber;
import selmeren.models.Contacts;
import selmeren.models.Editor;
import selmeren.models.User;

import android.Manifest;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.view.MenuItemCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.app.selmeren.R;
import com.app.selmeren.adapter.InvitePeopleAdapter;
import com.app.selmeren.background.GroupDetailsDownloadJobService;
import com.app.selmeren.background.WebServices;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.database.DatabaseHandler;
import com.app.selmeren.encryption.Encryption;
import com.app.selmeren.interfaces.WebServiceResponseListener;
import com.app.selmeren.model.BlockedUsersList;
import com.app.selmeren.model.GroupListItems;
import com.app.selmeren.model.OfflineGroupData;
import com.app.selmeren.model.UserLocal;
import com.app.selmeren.utils.CommonUtils;
import com.app.selmeren.utils.GsonUtils;
import com.app.selmeren.utils.fetchContactsAndDisplay;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xyz.danoz.recyclerviewfastscroller.vertical.VerticalRecyclerViewFastScroller;

/**
 * Activity to show device contacts list {@link Activity}
 */
//Implemented SearchView.OnQueryTextListener for searching
public class InvitePeopleListActivity extends AppCompatActivity implements View.OnClickListener, SearchView.OnQueryTextListener {
    /**
     * Request code used when onCreate itself asks for READ_CONTACTS; the callback from
     * syncContactsWithServer uses the code from R.integer.contacts_read_permission_code instead.
     */
    private static final int PERMISSION_READ_CONTACTS_REQUEST_CODE = 1001;
    private RecyclerView recyclerViewContactsList;
    private FloatingActionButton btnSendInvite;
    private TextView txtEmptyView, txtSelectedUserName;

    /**
     * People currently ticked, in the order they were ticked. updateList and selectAllSelection
     * change it, and onClick turns it into the request body.
     */
    public List<UserLocal> selectedPeople = new ArrayList<>();
    /**
     * The full list the screen is built from. filterList(String) searches within it, select-all
     * copies all of it into selectedPeople, and in role mode it holds group members plus appended
     * contacts.
     */
    private List<UserLocal> userList = new ArrayList<>();
    /**
     * Contacts that are candidates outside the group. gettingUserList replaces them with its
     * argument; filterList() drops those already in userList, tags the rest with CUSTOM_ROLE and
     * appends them to userList.
     */
    private List<UserLocal> non_groupMembers_ContactsList = new ArrayList<>();
    private Toolbar toolbar;

    /**
     * Reallocated with the shown list's length, all false, every time setRecyclerViewAdapter runs,
     * so ticks made before a search or a rebuild are not kept here.
     */
    public boolean[] checkedPeople;            //to set the check state of checkbox of each UI element
    private Context context;

    private Tracker mTracker;
    /**
     * True when the stored "first_time" preference says contacts still have to be read from the
     * device and synced before the list can be shown.
     */
    private boolean isFirstTime;
    /**
     * Starts from the stored "pref_user_id" (-1 if absent); in role mode gettingUserList
     * overwrites it with the intent's USER_ID extra (0 if absent).
     */
    private long myUserId;
    private VerticalRecyclerViewFastScroller fastScrollRecyclerView;

    private Dialog progressDialog;
    private InvitePeopleAdapter adapter;
    /**
     * Flipped by the select-all menu item; it is stored only after the UI has been updated, so the
     * next press passes the opposite value.
     */
    private boolean isSelectAll;        //variable if is select all is true
    /**
     * These three sets collect member IDs by role in handleGroupDetailsResponse and are never
     * cleared, so repeated parses add to them.
     */
    private HashSet<Long> adminsArray = new HashSet<>();
    private HashSet<Long> editorsArray = new HashSet<>();
    private HashSet<Long> subsArray = new HashSet<>();
    /**
     * Read from the intent only in role mode; it stays 0 in invite mode and is sent in every
     * admin, editor and subscriber request.
     */
    private long groupId;
    /**
     * -1 means SMS invite mode; any other value is compared with ordinals of
     * Constants.USER_GROUP_RELATION to pick the toolbar title, the filtering and the request.
     */
    private int roleType = -1;
    /**
     * Member IDs decoded from JSON intent extras. When all three are empty, filterList() returns
     * without changing anything.
     */
    private List<Long> adminsUserIds = new ArrayList<>();
    private List<Long> editorsUserIds = new ArrayList<>();
    private List<Long> subscriberUserIds = new ArrayList<>();
    private DatabaseHandler databaseHandler;
    private SharedPreferences userPreferences;
    private GroupListItems groupListItems;

    /**
     * Blocked users read from preferences. filterList() removes every userList entry whose ID
     * matches one of them, so both callers set it before calling filterList().
     */
    private List<User> usersArrayList;
    /**
     * Filled asynchronously from the "data" array of the blocked-users response in
     * getAllBlockedUsers.
     */
    private List<BlockedUsersList> userAllBlockedList;

    /**
     * Starts the screen without extras, so gettingUserList reads roleType -1 and the screen runs
     * in SMS invite mode.
     */
    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, InvitePeopleListActivity.class));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered here and unregistered in onStop, so download-finished broadcasts are received
        // only while the activity is started.
        IntentFilter filter = new IntentFilter(Constants.GROUP_DETAILS_DOWNLOADED);
        LocalBroadcastManager.getInstance(this).registerReceiver(
                mMessageReceiver, filter);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_people_list);
        context = this;

        // The tracker is used in onResume to report this screen's name.
        mTracker = CommonUtils.obtainTrackerObject(context);

        try {
            databaseHandler = DatabaseHandler.getInstance(context);
            // Passing true asks the database for the contact set used as non-member candidates;
            // the invite path loads its own set with false in gettingUserList.
            non_groupMembers_ContactsList = databaseHandler.getAllContacts(true);
            userPreferences = getSharedPreferences("user_details", MODE_PRIVATE);
            myUserId = userPreferences.getLong("pref_user_id", -1);
            // The default false means that without the preference the screen builds its list from
            // the stored contacts at once, with no device read.
            isFirstTime = userPreferences.getBoolean("first_time", false);

            recyclerViewContactsList = (RecyclerView) findViewById(R.id.recyclerViewContactsList);
            recyclerViewContactsList.setLayoutManager(new LinearLayoutManager(this));

            fastScrollRecyclerView = (VerticalRecyclerViewFastScroller) findViewById(R.id.fastScrollRecyclerView);
            fastScrollRecyclerView.setRecyclerView(recyclerViewContactsList);

            recyclerViewContactsList.addOnScrollListener(fastScrollRecyclerView.getOnScrollListener());

            btnSendInvite = (FloatingActionButton) findViewById(R.id.btnSendInvite);
            txtEmptyView = (TextView) findViewById(R.id.txtEmptyView);
            txtSelectedUserName = (TextView) findViewById(R.id.txtSelectedUserName);
            toolbar = findViewById(R.id.toolbar);

            btnSendInvite.setOnClickListener(this);

            // The empty text is set in advance and shown whenever setRecyclerViewAdapter receives
            // an empty list.
            txtEmptyView.setText(getString(R.string.no_contacts_available));
            if (!isFirstTime) {
                Log.e("FetchingContacts", "Not Required");
                gettingUserList(non_groupMembers_ContactsList);
            } else {
                Log.e("FetchingContacts", "Required");
                // Below API 23 permissions are granted at install, so the runtime check and
                // request only happen on 23 and above.
                if (Build.VERSION.SDK_INT >= 23 &&
                        ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, PERMISSION_READ_CONTACTS_REQUEST_CODE);
                } else {
                    // Permission is already held (or not needed), so the device contacts are read
                    // and synced straight away.
                    syncContactsWithServer();
                }
            }
        } catch (Exception e) {
            // Any failure while setting up is printed and passed to CommonUtils.setErrorMessage;
            // the screen stays in whatever state it reached.
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    /**
     * Fetching contacts from local and sync with the server
     */
    private void syncContactsWithServer() {
        // The fetcher runs as an asynchronous task and reports back either with the contacts list
        // or with a request for permission.
        new fetchContactsAndDisplay(context, new fetchContactsAndDisplay.ContactsFetcherListener_() {
            @Override
            public void getContacts(List<UserLocal> listOfContacts) {
                // The fetched list becomes the non-member candidate list through
                // afterGettingContacts and gettingUserList.
                afterGettingContacts(listOfContacts);
            }

            @Override
            public void permissionRequired() {
                if (Build.VERSION.SDK_INT >= 23) {
                    // Uses the resource request code, which is the one onRequestPermissionsResult
                    // checks, so a grant leads back into syncContactsWithServer.
                    requestPermissions(new String[]{Manifest.permission.READ_CONTACTS},
                            getResources().getInteger(R.integer.contacts_read_permission_code));
                }
            }
        }).execute();
    }

    /**
     * Handles the result of the permission request (Manifest.permission.READ_CONTACTS)
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //Check for the request code we passed into requestPermissions
        if (requestCode == getResources().getInteger(R.integer.contacts_read_permission_code)) {
            // The arrays can be empty when the permission dialog is interrupted; in that case
            // nothing happens and the list stays unbuilt.
            if (permissions.length > 0 && grantResults.length > 0) {
                // Only index 0 is checked because exactly one permission is requested; a denial
                // shows the explanation dialog instead of loading contacts.
                if (permissions[0].equals(Manifest.permission.READ_CONTACTS) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    syncContactsWithServer();
                } else {
                    CommonUtils.showContactsPermissionDenielDialog(context);
                }
            }
        }
    }

    /**
     * fill custom list with local and synced contacts from server
     *
     * @param listOfContacts
     */
    private void afterGettingContacts(List<UserLocal> listOfContacts) {
        // Wraps gettingUserList so an exception while building the list is printed instead of
        // crashing the fetch callback.
        try {
            gettingUserList(listOfContacts);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run after roleType has been read from the intent, which is why gettingUserList calls it
     * instead of onCreate; the title follows the role, e.g. EDITOR gives add_editor.
     */
    private void setupToolbar() {
        if (toolbar != null) {
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
            toolbar.setTitleTextColor(Color.WHITE);
            String addPeopleStr;
            if (roleType == Constants.USER_GROUP_RELATION.ADMIN.ordinal()) {
                addPeopleStr = getString(R.string.add_admin);
            } else if (roleType == Constants.USER_GROUP_RELATION.EDITOR.ordinal()) {
                addPeopleStr = getString(R.string.add_editor);
            } else if (roleType == Constants.USER_GROUP_RELATION.SUBSCRIBER.ordinal()) {
                addPeopleStr = getString(R.string.add_subscriber);
            } else {
                addPeopleStr = getString(R.string.invite_people);
            }
            toolbar.setTitle(addPeopleStr);
            // Making the toolbar the action bar is what lets onCreateOptionsMenu place the search
            // and select-all items on it.
            setSupportActionBar(toolbar);
            // The back arrow behaves like the system back key, leaving without a result.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

    }

    /**
     * binding api response data to the recycler view
     */
    private void setRecyclerViewAdapter(List<UserLocal> users) {
        // create object of adapter and bind recycler view to adapter
        adapter = new InvitePeopleAdapter(context, users);
        // Each call makes a new adapter and a fresh all-false array, so every keystroke in the
        // search box resets the check states shown for the visible list.
        checkedPeople = new boolean[users.size()];
        recyclerViewContactsList.setAdapter(adapter);
        // An empty list hides the list and the fast scroller and shows the "no contacts" text
        // instead.
        boolean isRecyclerViewHasData = users.size() > 0;
        showRecyclerView(isRecyclerViewHasData);
    }

    /**
     * Called with a user and that user's new checked state. Removal relies on UserLocal equality.
     * E.g. ticking three people then unticking one leaves 2, formatted into
     * number_contacts_selected.
     */
    public void updateList(UserLocal user, boolean status) {
        String userText = "";
        if (status) {
            selectedPeople.add(user);
        } else {
            selectedPeople.remove(user);
        }

        // The send button is only visible while at least one person is selected, so onClick never
        // runs with an empty selection from this screen.
        if (selectedPeople.size() > 0) {
            btnSendInvite.setVisibility(View.VISIBLE);
            //number of contacts selected
            userText = String.format(getString(R.string.number_contacts_selected), selectedPeople.size());
        } else {
            btnSendInvite.setVisibility(View.GONE);
            // With nothing selected the hint depends on the mode: the SMS invite note when
            // roleType is -1, otherwise the generic "select people" text.
            userText = roleType == -1 ? getString(R.string.selected_users_will_be_invited_via_sms) : getString(R.string.select_people);
        }

        txtSelectedUserName.setText(userText);
    }

    /**
     * Shows recycler view, hide empty view by boolean flag
     *
     * @param isRecyclerViewHasData true if recycler view has data otherwise false
     */
    private void showRecyclerView(boolean isRecyclerViewHasData) {
        // The list and the fast scroller are always shown or hidden together, opposite to the
        // empty text.
        if (isRecyclerViewHasData) {
            txtEmptyView.setVisibility(View.GONE);
            recyclerViewContactsList.setVisibility(View.VISIBLE);
            fastScrollRecyclerView.setVisibility(View.VISIBLE);
        } else {
            txtEmptyView.setVisibility(View.VISIBLE);
            recyclerViewContactsList.setVisibility(View.GONE);
            fastScrollRecyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSendInvite:    //send invite button clicked
                // The mode chosen at start decides which request is sent; only the invite branch
                // builds its body here.
                if (roleType == Constants.USER_GROUP_RELATION.ADMIN.ordinal()) {
                    callBulkAdmin(selectedPeople);
                } else if (roleType == Constants.USER_GROUP_RELATION.EDITOR.ordinal()) {
                    callBulkEditor(selectedPeople);
                } else if (roleType == Constants.USER_GROUP_RELATION.SUBSCRIBER.ordinal()) {
                    callBulkSubscribe(selectedPeople);
                } else {
                    // In invite mode the entries are contacts whose ID is 0 or below, so they are
                    // identified by phone number instead of user ID.
                    ArrayList<String> IDs = new ArrayList<>();

                    for (UserLocal user : selectedPeople) {
                        IDs.add(user.getPhone());
                    }

                    Contacts contacts = new Contacts();
                    contacts.setUserID(myUserId);
                    contacts.setPhoneNumbers(IDs);

                    sendAppInvite(contacts);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sends the bulk SMS invitation for the selected contacts
     */
    private void sendAppInvite(Contacts contacts)  {
        String encrtptedData = null;
        try {
            // The Contacts object is serialized to JSON with the shared Gson instance, then
            // encrypted, and sent as a key-value form body.
            encrtptedData = Encryption.encrypt(GsonUtils.getInstance().toJson(contacts));
        } catch (IOException e) {
            e.printStackTrace();
        }

        String API_URL = "https://server.example:8443/snais/user/bulkSMSInvite";
        WebServices.callPostAPI(context, API_URL, Encryption.getDataInKeyValuPair(encrtptedData), true, new WebServiceResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject response) {
                // The isFinishing check keeps a late response from showing a toast or calling
                // finish on an activity that is already closing.
                if (!isFinishing()) {
                    CommonUtils.showToast(context, getString(R.string.invites_sent));
                    finish();
                }
            }

            @Override
            public void onFailResponseError(JSONObject response) {
                // The failure body's "reason" is shown; if the key is missing, getString throws
                // and the exception is only printed.
                try {
                    CommonUtils.showErrorAlertDialog(context, response.getString("reason"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onVolleyError(VolleyError error) {
                // Transport errors are only printed, so the user sees no message and the screen
                // stays open for another try.
                error.printStackTrace();
            }

            @Override
            public void onNetworkError(String networkErrorMsg) {
                // A network error message from WebServices is shown as is, in an alert dialog.
                CommonUtils.showErrorAlertDialog(context, networkErrorMsg);
            }
        });
    }

    /**
     * Builds one Editor per selected user, each carrying an Admins block with the current user and
     * the group. E.g. two selected users give a two-element list, both with the same
     * Admins(myUserId, groupId).
     */
    private void callBulkEditor(List<UserLocal> users) {
        List<Editor> editorsList = new ArrayList<>();
        for (UserLocal user : users) {
            Editor editor = new Editor();
            editor.setUserID(user.getUserID());
            editor.setGroupID(groupId);

            Admins admins = new Admins();
            admins.setUserID(myUserId);
            admins.setGroupID(groupId);

            editor.setAdmin(admins);

            editorsList.add(editor);
        }

        // Nothing is sent for an empty selection.
        if (editorsList.size() == 0) {
            return;
        }
        makeEditor(editorsList);
    }

    /**
     * Builds one Admins entry per selected user, each nesting a second Admins that names the
     * current user and group as the one granting the role.
     */
    private void callBulkAdmin(List<UserLocal> users) {
        List<Admins> adminsList = new ArrayList<>();
        for (UserLocal user : users) {
            Admins admins = new Admins();
            admins.setUserID(user.getUserID());
            admins.setGroupID(groupId);

            Admins admin = new Admins();
            admin.setUserID(myUserId);
            admin.setGroupID(groupId);

            admins.setAdmin(admin);

            adminsList.add(admins);
        }
        // Nothing is sent for an empty selection.
        if (adminsList.size() == 0) {
            return;
        }
        makeAdmin(adminsList);
    }

    /**
     * Serializes the whole list as one JSON array, encrypts it and posts it to GROUP_MAKE_EDITORS;
     * success ends the screen with RESULT_OK.
     */
    private void makeEditor(List<Editor> editorsList) {
        String encrtptedData = null;
        try {
            encrtptedData = Encryption.encrypt(GsonUtils.getInstance().toJson(editorsList));
        } catch (IOException e) {
            e.printStackTrace();
        }
        WebServices.callPostAPI(context, Constants.GROUP_MAKE_EDITORS, Encryption.getDataInKeyValuPair(encrtptedData), true, new WebServiceResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject response) {
                finishWithStatusOK();
            }

            @Override
            public void onFailResponseError(JSONObject response) {
                try {
                    CommonUtils.showErrorAlertDialog(context, response.getString("reason"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onVolleyError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onNetworkError(String networkErrorMsg) {
                CommonUtils.showErrorAlertDialog(context, networkErrorMsg);
            }
        });
    }

    /**
     * Same flow as makeEditor but posted to GROUP_MAKE_ADMINS; only a success response closes the
     * screen, while failures leave it open.
     */
    private void makeAdmin(List<Admins> adminsList) {
        String encrtptedData = null;
        try {
            encrtptedData = Encryption.encrypt(GsonUtils.getInstance().toJson(adminsList));
        } catch (IOException e) {
            e.printStackTrace();
        }
        WebServices.callPostAPI(context, Constants.GROUP_MAKE_ADMINS, Encryption.getDataInKeyValuPair(encrtptedData), true, new WebServiceResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject response) {
                finishWithStatusOK();
            }

            @Override
            public void onFailResponseError(JSONObject response) {
                try {
                    CommonUtils.showErrorAlertDialog(context, response.getString("reason"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onVolleyError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onNetworkError(String networkErrorMsg) {
                CommonUtils.showErrorAlertDialog(context, networkErrorMsg);
            }
        });
    }

    /**
     * Unlike the admin and editor paths, this sends one object: every selected user ID plus a
     * single Admins block for the current user and group.
     */
    private void callBulkSubscribe(List<UserLocal> users) {
        ArrayList<Long> userTDs = new ArrayList<>();
        for (UserLocal user : users) {
            userTDs.add(user.getUserID());
        }
        Admins admins = new Admins();
        admins.setUserID(myUserId);
        admins.setGroupID(groupId);

        BulkSubscriber bulkSubscriber = new BulkSubscriber();
        bulkSubscriber.setUserIDs(userTDs);
        bulkSubscriber.setAdmin(admins);
        String encrtptedData = null;
        try {
            encrtptedData = Encryption.encrypt(GsonUtils.getInstance().toJson(bulkSubscriber));
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Success ends with RESULT_OK; failures show the server's reason or the network message
        // and keep the selection on screen.
        WebServices.callPostAPI(context, Constants.GROUP_BULK_SUBSCRIBE, Encryption.getDataInKeyValuPair(encrtptedData), true, new WebServiceResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject response) {
                finishWithStatusOK();
            }

            @Override
            public void onFailResponseError(JSONObject response) {
                try {
                    CommonUtils.showErrorAlertDialog(context, response.getString("reason"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onVolleyError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onNetworkError(String networkErrorMsg) {
                CommonUtils.showErrorAlertDialog(context, networkErrorMsg);
            }
        });
    }

    /**
     * The result code tells the activity that started this one for a result that the group roles
     * were changed.
     */
    private void finishWithStatusOK() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_invite_people_list, menu);
        // Ties the search field to this activity's searchable configuration and sends each query
        // change to onQueryTextChange.
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        MenuItem search = menu.findItem(R.id.action_search);
        // MenuItemCompat.getActionView returns the SearchView that the menu resource sets as this
        // item's action view.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(search);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(this);
        searchView.setPadding(0, 0, 0, 0);
        searchView.setQueryHint(getString(R.string.name));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_select_all:
                // Passes the opposite of the stored state, so each press toggles between selecting
                // and clearing everyone.
                selectAllSelection(!isSelectAll, item);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * handles the select all button press event, set checked value to check box and notifies to the list
     *
     * @param isSelectAll
     * @param item
     */
    private void selectAllSelection(boolean isSelectAll, MenuItem item) {
        String userText = "";
        // Nothing happens before the first adapter exists, for example while contacts are still
        // being fetched.
        if (checkedPeople == null || adapter == null) {
            return;
        }
        // The selection is rebuilt from scratch, so earlier individual ticks do not add to or stay
        // alongside the result.
        selectedPeople.clear();
        int selectedContacts = 0;
        // Only the currently shown rows are ticked, but selectedPeople gets the whole userList.
        // E.g. with 50 users and a search showing 5, the count reads 50.
        Arrays.fill(checkedPeople, isSelectAll);
        adapter.notifyDataSetChanged();
        if (isSelectAll) {
            item.setTitle(getString(R.string.deselect_all));
            btnSendInvite.setVisibility(View.VISIBLE);
            selectedPeople.addAll(userList);
            selectedContacts = selectedPeople.size();
            userText = String.format(getString(R.string.number_contacts_selected), selectedContacts);
        } else {
            item.setTitle(getString(R.string.select_all));
            btnSendInvite.setVisibility(View.GONE);
            // Matches the empty-selection hint used by updateList, so both paths show the same
            // text.
            userText = roleType == -1 ? getString(R.string.selected_users_will_be_invited_via_sms) : getString(R.string.select_people);
        }
        txtSelectedUserName.setText(userText);
        this.isSelectAll = isSelectAll;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        filterList(query);
        // Returning false leaves the SearchView's default handling in place; both the submit and
        // change events filter the same way.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        filterList(newText);
        return false;
    }

    /**
     * Filters user list by name
     *
     * @param newText name for filter
     */
    private void filterList(String newText) {
        // Case-insensitive substring match on the name, always over the full userList. An empty
        // query matches everyone and rebuilds the adapter with the whole list.
        List<UserLocal> filteredList = new ArrayList<>();
        for (UserLocal user : userList) {
            if (user.getName().toLowerCase().contains(newText.toLowerCase())) {
                filteredList.add(user);
            }
        }
        setRecyclerViewAdapter(filteredList);
    }

    /**
     * Filters user list according to the admin, editor and subscriber ids and the blocked users.
     */
    private void filterList() {
        // With no member IDs from the intent, nothing is removed, no contacts are appended and
        // blocked users stay in the list.
        if (adminsUserIds.size() == 0 && editorsUserIds.size() == 0 && subscriberUserIds.size() == 0)
            return;
        // For each user already in userList, the first contact with the same ID is removed from
        // the candidates, so no person is appended twice.
        for (int i = 0; i < userList.size(); i++) {
            for (int j = 0; j < non_groupMembers_ContactsList.size(); j++) {
                if (non_groupMembers_ContactsList.get(j).getUserID() == userList.get(i).getUserID()) {
                    non_groupMembers_ContactsList.remove(j);
                    break;
                }
            }
        }

        // Walking backwards keeps the indices not yet visited valid after a removal. Admins are
        // always dropped; editors are dropped in EDITOR mode, subscribers in ADMIN mode, and both
        // in SUBSCRIBER mode.
        for (int i = userList.size() - 1; i >= 0; i--) {     //looping group members list
            UserLocal user = userList.get(i);
            for (long id : adminsUserIds) {    //looping admins list
                if (user.getUserID() == id) {
                    userList.remove(i);
                    break;
                }
            }
            if (roleType == Constants.USER_GROUP_RELATION.EDITOR.ordinal()) {
                for (long id : editorsUserIds) {    //looping editors list
                    if (user.getUserID() == id) {
                        userList.remove(i);
                        break;
                    }
                }
            }
            if (roleType == Constants.USER_GROUP_RELATION.ADMIN.ordinal()) {
                for (long id : subscriberUserIds) {    //looping subscribers list
                    if (user.getUserID() == id) {
                        userList.remove(i);
                        break;
                    }
                }
            }
            if (roleType == Constants.USER_GROUP_RELATION.SUBSCRIBER.ordinal()) {
                for (long id : subscriberUserIds) {    //looping subscribers list
                    if (user.getUserID() == id) {
                        userList.remove(i);
                        break;
                    }
                }
                for (long id : editorsUserIds) {    //looping editors list
                    if (user.getUserID() == id) {
                        userList.remove(i);
                        break;
                    }
                }
            }
        }

        // The remaining contacts get CUSTOM_ROLE before they join userList after the group
        // members.
        for (UserLocal user : non_groupMembers_ContactsList) {
            user.setUserRole(Constants.CUSTOM_ROLE);
        }
        userList.addAll(non_groupMembers_ContactsList);
        // For each blocked user, every matching entry is removed; the backward inner loop keeps
        // indices valid when there is more than one match.
        for (int j = 0; j < usersArrayList.size(); j++) {
            long userId = usersArrayList.get(j).getUserID();
            for (int i = userList.size() - 1; i >= 0; i--) {
                if (userList.get(i).getUserID() == userId) {
                    userList.remove(i);
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // When the whole app has gone to the background, the server is told through
            // closeAppapi; onResume makes the matching openAppapi call.
            if (CommonUtils.isAppIsInBackground(context)) {
                CommonUtils.closeAppapi(context);
            }
            // Pairs with the registration in onStart; the surrounding catch also covers an
            // unregister that fails.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Reports the screen by this activity's simple class name each time it comes to the
            // foreground.
            CommonUtils.sendDataToAnalytics(mTracker, context.getClass().getSimpleName());
            if (!CommonUtils.isAppIsInBackground(context)) {
                CommonUtils.openAppapi(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the signal that GroupDetailsDownloadJobService has stored this group's details. It
     * then runs the same parse, blocked-user load, filter and adapter steps as the cached path in
     * gettingUserList.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Constants.GROUP_DETAILS_DOWNLOADED)) {
                try {
                    // Reads the details straight back from the offline table, which the download
                    // job is expected to have filled before broadcasting.
                    OfflineGroupData details = databaseHandler.getOfflineGroupDetails(groupId, null);
                    handleGroupDetailsResponse(new JSONObject(details.getDetails()));
                    usersArrayList = CommonUtils.getAllBlockedUsers(userPreferences);
                    filterList();
                    setRecyclerViewAdapter(userList);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Sends the current user's ID as blockedFromUserID in a one-entry parameter list, encrypted. A
     * successful response fills userAllBlockedList, while the list on screen uses the
     * preference-based usersArrayList.
     */
    private void getAllBlockedUsers(long myUserId) {
        String url = Constants.GET_ALL_BlOCKED_USER;
        List<HashMap<String, String>> paramsList = new ArrayList<>();
        HashMap<String, String> params = new HashMap<>();
        params.put("blockedFromUserID", String.valueOf(myUserId));
        paramsList.add(params);

        String data = CommonUtils.getJsonData(paramsList);
        String cipherText = null;
        try {
            cipherText = Encryption.encrypt(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
        WebServices.callPostAPI(context, url, Encryption.getDataInKeyValuPair(cipherText), true, new WebServiceResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject response) {
                try {
                    JSONArray jsonArray = response.getJSONArray("data");
                    // A TypeToken is needed so Gson produces a List of BlockedUsersList rather
                    // than untyped maps.
                    Type type = new TypeToken<List<BlockedUsersList>>() {}.getType();
                    userAllBlockedList = GsonUtils.getInstance().fromJson(jsonArray.toString(), type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailResponseError(JSONObject response) {
                try {
                    CommonUtils.showErrorAlertDialog(context, response.getString("reason"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onVolleyError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onNetworkError(String networkErrorMsg) {
                CommonUtils.showErrorAlertDialog(context, networkErrorMsg);
            }
        });
    }

    /**
     * Every path that loads contacts ends here; the argument becomes the non-member candidate list
     * before the mode is chosen from the intent.
     */
    private void gettingUserList(List<UserLocal> non_groupMembers_ContactsList) {
        //This method called after fatching contacts from server and local db
        this.non_groupMembers_ContactsList = non_groupMembers_ContactsList;

        Intent intent = getIntent();
        // A missing ROLE_TYPE extra gives -1, which selects SMS invite mode.
        roleType = intent.getIntExtra(Constants.ROLE_TYPE, -1);
        setupToolbar();
        // Fired on every call; its result arrives later and does not hold up the list being built
        // below.
        getAllBlockedUsers(myUserId);
        if (roleType == -1) {//normal case

            // Invite mode uses the database's full contact set, not the argument passed in.
            List<UserLocal> allContacts = databaseHandler.getAllContacts(false);
            HashSet<UserLocal> hashSet = new HashSet<>();

            for (UserLocal user : allContacts) {
                //if user exists on server than its id = actual userid else its id = 0
                if (user.getUserID() <= 0) {
                    UserLocal userLocal = new UserLocal();
                    userLocal.setUserID(user.getUserID());
                    userLocal.setName(user.getName());
                    userLocal.setPhone(user.getPhone());
                    userLocal.setPic(user.getPic());
                    hashSet.add(userLocal);
                }
            }

            // The HashSet drops entries that UserLocal's equals and hashCode treat as the same,
            // and it loses order, which the sort below restores.
            userList = new ArrayList<>(hashSet);

            //sorting users list on the basis of username in alphabetical order
            Collections.sort(userList, new Comparator<UserLocal>() {
                @Override
                public int compare(UserLocal o1, UserLocal o2) {
                    //Collections.sort() method sorts in ascending order
                    return o1.getName().compareTo(o2.getName());
                }
            });
            setRecyclerViewAdapter(userList);

        } else {
            txtSelectedUserName.setText(getString(R.string.select_people));
            groupId = intent.getLongExtra(Constants.GROUP_ID, 0);
            // In role mode the intent's user ID replaces the stored preference and is used for the
            // admin blocks and for finding the user's own role.
            myUserId = intent.getLongExtra(Constants.USER_ID, 0);
            String adminsArrayStr = intent.getStringExtra(Constants.ADMINS_ARRAY);
            String editorsArrayStr = intent.getStringExtra(Constants.EDITORS_ARRAY);
            String subscribersArrayStr = intent.getStringExtra(Constants.SUBSCRIBER_ARRAY);
            Type longType = GsonUtils.getLongListType();
            // Each extra is a JSON array of longs; a missing extra leaves the corresponding list
            // empty.
            if (adminsArrayStr != null)
                adminsUserIds = GsonUtils.getInstance().fromJson(adminsArrayStr, longType);
            if (editorsArrayStr != null)
                editorsUserIds = GsonUtils.getInstance().fromJson(editorsArrayStr, longType);
            if (subscribersArrayStr != null)
                subscriberUserIds = GsonUtils.getInstance().fromJson(subscribersArrayStr, longType);
            OfflineGroupData details = databaseHandler.getOfflineGroupDetails(groupId, null);
            // Cached details let the list be built at once; without them a download is queued, and
            // mMessageReceiver builds the list when it finishes.
            if (details != null) {
                try {
                    handleGroupDetailsResponse(new JSONObject(details.getDetails()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                usersArrayList = CommonUtils.getAllBlockedUsers(userPreferences);
                filterList();
                setRecyclerViewAdapter(userList);
            } else
                getOfflineDetails();
        }
    }

    /**
     * Queues the group details download with an empty unique name; when it finishes, the
     * GROUP_DETAILS_DOWNLOADED broadcast reaches mMessageReceiver while the activity is started.
     */
    private void getOfflineDetails() {
        Intent dIntent = new Intent(context, GroupDetailsDownloadJobService.class);
        dIntent.putExtra(Constants.GROUP_ID, groupId);
        dIntent.putExtra(Constants.GROUP_UNIQUE_NAME, "");
        GroupDetailsDownloadJobService.enqueueWork(context, dIntent);
    }

    private void handleGroupDetailsResponse(JSONObject response) {
        try {
            // A missing "status" counts as success; any other status shows the reason in a dialog
            // that finishes the activity, and nothing is added to userList.
            if (response.has("status") && !response.getString("status").equals("success")) {
                CommonUtils.showErrorAlertDialogWithActivityFinishAction(context, response.getString("reason"));
                return;
            }
            // Ends up as the strongest relation found for the current user: admin beats editor,
            // and editor beats subscriber.
            int mGroupUserRelation = Constants.USER_GROUP_RELATION.NONE.ordinal();
            JSONObject group = response.getJSONObject("data");
            Gson gson = GsonUtils.getInstance();
            groupListItems = gson.fromJson(group.toString(), GroupListItems.class);
            //adding admin details
            Type adminsType = new TypeToken<HashSet<UserLocal>>() {}.getType();
            HashSet<UserLocal> adminsList = new HashSet<>();

            if (group.has("admins")) {
                JSONArray admins = group.getJSONArray("admins");
                adminsList = gson.fromJson(admins.toString(), adminsType);
            }
            // Gson can return null for a JSON null, so the set is replaced with an empty one and
            // the loop below stays valid.
            if (adminsList == null) {
                adminsList = new HashSet<>();
            }
            for (UserLocal admin : adminsList) {
                // Members get their role from the array they came in. Subscribers get no role
                // here, so they reach subsArray only if their JSON role already equals SUBSCRIBER.
                admin.setUserRole(UserLocal.USER_ROLE.ADMIN.ordinal());
                if (admin.getUserID() == myUserId) {
                    mGroupUserRelation = Constants.USER_GROUP_RELATION.ADMIN.ordinal();
                }
            }

            //adding editors details
            HashSet<UserLocal> editorsArrayList = new HashSet<>();

            if (group.has("editors")) {
                JSONArray editors = group.getJSONArray("editors");
                editorsArrayList = gson.fromJson(editors.toString(), adminsType);
            }
            if (editorsArrayList == null) {
                editorsArrayList = new HashSet<>();
            }
            for (UserLocal editor : editorsArrayList) {
                editor.setUserRole(UserLocal.USER_ROLE.EDITOR.ordinal());
                // The editor relation is taken only when the user was not already found among the
                // admins.
                if (editor.getUserID() == myUserId && mGroupUserRelation != Constants.USER_GROUP_RELATION.ADMIN.ordinal()) {
                    mGroupUserRelation = Constants.USER_GROUP_RELATION.EDITOR.ordinal();
                }
            }

            //adding subscribers details
            HashSet<UserLocal> subscribersList = new HashSet<>();

            if (group.has("subscribers")) {
                JSONArray subscribers = group.getJSONArray("subscribers");
                subscribersList = gson.fromJson(subscribers.toString(), adminsType);
            }
            if (subscribersList == null) {
                subscribersList = new HashSet<>();
            }
            for (UserLocal subscribers : subscribersList) {
                if (subscribers.getUserID() == myUserId && mGroupUserRelation != Constants.USER_GROUP_RELATION.ADMIN.ordinal() && mGroupUserRelation != Constants.USER_GROUP_RELATION.EDITOR.ordinal()) {
                    mGroupUserRelation = Constants.USER_GROUP_RELATION.SUBSCRIBER.ordinal();
                }
            }
            HashSet<UserLocal> totalUser = new HashSet<>();
            totalUser.addAll(adminsList);
            totalUser.addAll(editorsArrayList);
            totalUser.addAll(subscribersList);


            for (UserLocal user : totalUser) {
                if (user.getUserRole() == UserLocal.USER_ROLE.ADMIN.ordinal()) {
                    adminsArray.add(user.getUserID());
                } else if (user.getUserRole() == UserLocal.USER_ROLE.EDITOR.ordinal()) {
                    editorsArray.add(user.getUserID());
                } else if (user.getUserRole() == UserLocal.USER_ROLE.SUBSCRIBER.ordinal()) {
                    subsArray.add(user.getUserID());
                }
            }

            //Sorting with Role then Sorting with name of user
            List<UserLocal> groupMembers = new ArrayList<>();
            groupMembers.addAll(totalUser);
            // Sorts by role descending, then by name ascending within a role. E.g. a role value of
            // 2 comes before 0, and two members with equal roles are ordered by name.
            Collections.sort(groupMembers, new Comparator<UserLocal>() {
                @Override
                public int compare(UserLocal obj1, UserLocal obj2) {
                    // roles in reverse order
                    if (obj1.getUserRole().compareTo(obj2.getUserRole()) == 0) {
                        return obj1.getName().compareTo(obj2.getName());
                    } else {
                        return obj2.getUserRole().compareTo(obj1.getUserRole());
                    }
                }
            });

            // Appends without clearing userList; filterList() then prunes members by role and adds
            // the non-member contacts after them.
            userList.addAll(groupMembers);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
