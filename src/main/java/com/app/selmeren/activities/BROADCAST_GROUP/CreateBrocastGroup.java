/*
 * Lets the user pick contacts for a broadcast list, either to create a new list or to edit the
 * members of an existing one, and sends the choice to the server. Contacts are read from the local
 * database, after a contact fetch when the "first_time" preference is set. They are shown in a
 * searchable vertical list, and the chosen ones appear again as a horizontal strip of chips. Rows
 * and chips share the same UserLocal objects and the same userSelectedList instance, so each tap
 * flips a row's checked flag, updates the selection and writes an add or remove entry to a change
 * log. On submit the activity posts either a create request with every selected ID or an edit
 * request with only the net additions and removals. It then stores the server's answer in the
 * database and finishes with RESULT_OK.
 */
package com.app.selmeren.activities.BROADCAST_GROUP;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.app.selmeren.R;
import com.app.selmeren.adapter.BroadcastSelmerenContactsAdapter;
import com.app.selmeren.adapter.BroadcastRecipantSelectionAdapter;
import com.app.selmeren.background.WebServices;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.database.DatabaseHandler;
import com.app.selmeren.encryption.Encryption;
import com.app.selmeren.interfaces.WebServiceResponseListener;
import com.app.selmeren.model.BroadcastEditListModel;
import com.app.selmeren.model.BroadcastUserAddRemoveModel;
import com.app.selmeren.model.CreateBroadcastRequest;
import com.app.selmeren.model.UserLocal;
import com.app.selmeren.utils.AlertDialogUtils;
import com.app.selmeren.utils.CommonUtils;
import com.app.selmeren.utils.GsonUtils;
import com.app.selmeren.utils.fetchContactsAndDisplay;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.common.primitives.Ints;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

/**
 * The mode is fixed at start by the "activityAction" extra: the value "addNewBroadcastGroup" means
 * create, and any other value, including a missing extra, means edit, working on the members
 * passed in "broadcastToIDsArray".
 */
public class CreateBrocastGroup extends AppCompatActivity implements View.OnClickListener {

    private Context context;

    private Toolbar toolbar;

    /**
     * Rows currently shown in the contact list; every row adapter is built from this list, so the
     * tap positions it reports index into it.
     */
    private List<UserLocal> selmerenSyncedUserList;
    /**
     * Current selection; the same instance is handed to each recipient-strip adapter, so changes
     * made here show once notifyDataSetChanged is called.
     */
    private List<UserLocal> userSelectedList;
    private TextView txtOnlyBroadcastContacts, txtNoSelmerenContacts;
    private EditText etSearchContact;
    private RecyclerView recyclerViewBroadcastSelmerenContacts;
    private RecyclerView recyclerViewBroadcastRecipentSelection;
    private FloatingActionButton createBroadcastGroup;
    private SharedPreferences userPreferences;
    private SharedPreferences.Editor editor;
    /**
     * Raw member IDs from the intent in bracketed comma form, such as "[12,40]"; parsed only in
     * edit mode.
     */
    private String strAddedUsers;
    /**
     * Member IDs from before editing, kept as strings; used to decide which change-log entries are
     * real additions or removals.
     */
    private String[] previousilyAddedUserArray;
    /**
     * Defaults to -1 when the intent carries no group ID; sent as the broadcast ID of the edit
     * request.
     */
    private long broadcastGroupId;

    long myUserId = 0;
    /**
     * Full loaded contact list that each search filters from; on load it is assigned the same list
     * object as selmerenSyncedUserList, so the sort in updateAddedUsersToAdapter orders both.
     */
    List<UserLocal> filteredUserList = new ArrayList<>();


    /**
     * Stays empty when the extra is missing, which puts the screen in edit mode.
     */
    private String intentAction = "";

    private BroadcastSelmerenContactsAdapter broadcastSelmerenContactsAdapter;
    private BroadcastRecipantSelectionAdapter broadcastRecipantSelectionAdapter;
    private DatabaseHandler databaseHandler;
    private List<Integer> newlyAddedUser = new ArrayList<>();
    private List<Integer> removedUser = new ArrayList<>();
    /**
     * Change log of per-user added or removed state; an existing entry for a user ID is updated in
     * place. In edit mode it is seeded with every previous member marked as added.
     */
    private List<BroadcastUserAddRemoveModel> broadcastUserAddRemoveModels = new ArrayList<>();
    private static final int PERMISSION_READ_CONTACTS_REQUEST_CODE = 10011;
    private Tracker mTracker;
    /**
     * True after select-all has checked every shown row; any single row or chip tap resets it, so
     * the next select-all checks everything again.
     */
    private boolean selectedAll = false;
    /**
     * Set by any row tap, chip tap or select-all; onBackPressed reads it to decide whether to ask
     * before leaving.
     */
    private boolean hadSomeChange = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_brocast_group);
        try {
            context = this;
            mTracker = CommonUtils.obtainTrackerObject(context);
            toolbar = findViewById(R.id.toolbar);
            setUpToolbar(toolbar);
            initializeFindViews();
            // The same preference file is read again for the sender's user ID when a create
            // request is built.
            userPreferences = getSharedPreferences("user_details", MODE_PRIVATE);
            editor = userPreferences.edit();

            databaseHandler = DatabaseHandler.getInstance(context);
            userSelectedList = new ArrayList<>();

            // In edit mode this extra must be present, because updateAddedUsersToAdapter splits it
            // directly.
            strAddedUsers = getIntent().getStringExtra("broadcastToIDsArray");
            broadcastGroupId = getIntent().getLongExtra(Constants.GROUP_ID, -1);

            // intentAction keeps its empty default when the extra is absent.
            if (getIntent().getStringExtra("activityAction") != null) {
                intentAction = getIntent().getStringExtra("activityAction");
            }
            etSearchContact = findViewById(R.id.etSearchContact);
            // Each keystroke filters the list again and rebuilds the adapters for the current
            // mode.
            etSearchContact.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    filterListData(s.toString());
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // When "first_time" is true the contacts are fetched first and the list is built later
            // in afterGettingContacts; otherwise the contacts already stored locally are loaded
            // and shown at once.
            if (userPreferences.getBoolean("first_time", false)) {
                syncContactsWithServer();
            } else {
                selmerenSyncedUserList = databaseHandler.getAllContacts(true);
                filteredUserList = selmerenSyncedUserList;
                updateAddedUsersToAdapter();
            }

            Log.i("getLongExtra", String.valueOf(strAddedUsers));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_broadcast_chat_list_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final @NonNull MenuItem item) {
        // The select-all item toggles the whole shown list; the call to super still runs for the
        // other items.
        final int id = item.getItemId();
        if (id == R.id.selectAllUsers)
            changeSelectionStatusOfBroadcastUsers();
        return super.onOptionsItemSelected(item);
    }

    private void changeSelectionStatusOfBroadcastUsers() {
        // Nothing happens until a row adapter exists, which is only after a non-empty contact list
        // has been shown.
        if (broadcastSelmerenContactsAdapter != null) {
            hadSomeChange = true;
            // Toggles between selecting and clearing every row of selmerenSyncedUserList, which is
            // the filtered list while a search is active. The selection is then replaced by
            // exactly those rows, and each row is logged in the change log.
            if (selectedAll) {
                selectedAll = false;
                for (int i = 0; i < selmerenSyncedUserList.size(); i++) {
                    selmerenSyncedUserList.get(i).setChecked(selectedAll);
                    updateNewlyAddedUserList(selmerenSyncedUserList.get(i).getUserID(), -1);
                }
                userSelectedList.clear();

            } else {
                selectedAll = true;
                for (int i = 0; i < selmerenSyncedUserList.size(); i++) {
                    selmerenSyncedUserList.get(i).setChecked(selectedAll);
                    updateNewlyAddedUserList(selmerenSyncedUserList.get(i).getUserID(), 1);
                }
                userSelectedList.clear();
                userSelectedList.addAll(selmerenSyncedUserList);
            }
            // The adapters are rebuilt so rows and chips both reflect the new checked flags and
            // selection.
            if (intentAction.matches("addNewBroadcastGroup")) {
                setUpAdapterForAddingGroup();
            } else {
                setUpAdapterForAddingUser();
            }

        }
    }

    private void syncContactsWithServer() {
        // Fetched contacts go to afterGettingContacts. permissionRequired asks for READ_CONTACTS
        // on API 23 and above, and a grant reported to onRequestPermissionsResult starts this sync
        // again.
        new fetchContactsAndDisplay(context, new fetchContactsAndDisplay.ContactsFetcherListener_() {
            @Override
            public void getContacts(List<UserLocal> contactsList) {
                afterGettingContacts(contactsList);
            }

            @Override
            public void permissionRequired() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(new String[]{Manifest.permission.READ_CONTACTS},
                            getResources().getInteger(R.integer.contacts_read_permission_code));
                }
            }
        }).execute();
    }

    /**
     * This method is called after the user answers the request for reading contacts.
     *
     * @param requestCode  the requestCode that was passed with requestPermissions method.
     * @param permissions  the requested permissions, in this case READ_CONTACTS.
     * @param grantResults the result of providing the permission by the user.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first entry of each array is checked, which fits the single permission
        // requested in syncContactsWithServer; a denial shows an explanatory dialog instead of
        // retrying.
        if ((requestCode == getResources().getInteger(R.integer.contacts_read_permission_code))
                && (permissions.length > 0) && (grantResults.length > 0)) {
            if (permissions[0].equals(Manifest.permission.READ_CONTACTS)
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                syncContactsWithServer();
            } else {
                CommonUtils.showContactsPermissionDenielDialog(context);
            }
        }
    }

    public void afterGettingContacts(List<UserLocal> users) {

        // Contacts are reread from the database with getAllContacts(true), and filteredUserList is
        // pointed at the same object so later searches start from the complete list.
        selmerenSyncedUserList = databaseHandler.getAllContacts(true);
        filteredUserList = selmerenSyncedUserList;
        updateAddedUsersToAdapter();

    }

    private void filterListData(String query) {
        // selmerenSyncedUserList holds only the rows currently shown, while filteredUserList keeps
        // the full loaded list. An empty query puts back the full list itself, not a copy.
        selmerenSyncedUserList = new ArrayList<>();
        // A contact is kept when its name or its phone contains the query, ignoring case. For
        // example, query "+44" keeps every phone containing "+44". A contact matching both is
        // added once, because the phone test is only reached when the name test fails.
        if (query.length() > 0) {
            for (int i = 0; i < filteredUserList.size(); i++) {
                if (filteredUserList.get(i).getName().toLowerCase().contains(query.toLowerCase())) {
                    selmerenSyncedUserList.add(filteredUserList.get(i));
                } else if (filteredUserList.get(i).getPhone().toLowerCase().contains(query.toLowerCase())) {
                    selmerenSyncedUserList.add(filteredUserList.get(i));
                }
            }
        } else {
            selmerenSyncedUserList = filteredUserList;
        }
        // The adapters are rebuilt on each keystroke for the current mode, so tap positions stay
        // in step with the new list.
        if (intentAction.matches("addNewBroadcastGroup")) {
            setUpAdapterForAddingGroup();
        } else {
            setUpAdapterForAddingUser();
        }
    }

    private void updateAddedUsersToAdapter() {
        // The list is sorted by lowercased name before the first adapter is built, so row
        // positions follow that order.
        Collections.sort(selmerenSyncedUserList, new SortComparator());
        if (intentAction.matches("addNewBroadcastGroup")) {
            setUpAdapterForAddingGroup();
        } else {

            toolbar.setTitle(getString(R.string.editBroadcastMembers));
            // For example, "[12,40]" becomes "12,40" and then {"12","40"}. Each entry is compared
            // whole and untrimmed against the decimal user ID with matches, so "12" selects user
            // 12 but not 112.
            previousilyAddedUserArray = strAddedUsers.replace("[", "").replace("]", "").split(",");
            if (previousilyAddedUserArray.length > 0) {
                for (int i = 0; i < previousilyAddedUserArray.length; i++) {
                    for (int j = 0; j < selmerenSyncedUserList.size(); j++) {
                        if (previousilyAddedUserArray[i].matches(String.valueOf(selmerenSyncedUserList.get(j).getUserID()))) {
                            selmerenSyncedUserList.get(j).setChecked(true);
                            // Previous members start checked and selected and are logged as added,
                            // so seperateAddedAndRemovedUsers treats them as unchanged unless they
                            // are later unticked.
                            userSelectedList.add(selmerenSyncedUserList.get(j));
                            BroadcastUserAddRemoveModel broadcastUserAddRemoveModel = new BroadcastUserAddRemoveModel();
                            broadcastUserAddRemoveModel.setUserId(selmerenSyncedUserList.get(j).getUserID());
                            broadcastUserAddRemoveModel.setAdded(true);
                            broadcastUserAddRemoveModels.add(broadcastUserAddRemoveModel);
                        }
                    }
                }
                setUpAdapterForAddingUser();
            }
        }
    }

    private void initializeFindViews() {
        txtOnlyBroadcastContacts = findViewById(R.id.txtOnlyBroadcastContacts);
        txtNoSelmerenContacts = findViewById(R.id.txtNoSelmerenContacts);
        recyclerViewBroadcastSelmerenContacts = findViewById(R.id.recyclerViewBroadcastSelmerenContacts);
        recyclerViewBroadcastSelmerenContacts.setHasFixedSize(true);
        recyclerViewBroadcastSelmerenContacts.setLayoutManager(new LinearLayoutManager(context));
        recyclerViewBroadcastSelmerenContacts.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL));
        recyclerViewBroadcastRecipentSelection = findViewById(R.id.recyclerViewBroadcastRecipentSelection);
        // The selected recipients scroll sideways as a single row of chips.
        recyclerViewBroadcastRecipentSelection.setLayoutManager(new LinearLayoutManager(CreateBrocastGroup.this, LinearLayoutManager.HORIZONTAL, false));
        recyclerViewBroadcastRecipentSelection.setHasFixedSize(true);
        createBroadcastGroup = findViewById(R.id.createBroadcastGroup);
        createBroadcastGroup.setImageResource(R.drawable.com_facebook_button_like_icon_selected);
        // The floating button submits the selection through onClick.
        createBroadcastGroup.setOnClickListener(this);

    }

    private void setUpToolbar(Toolbar toolbar) {

        if (toolbar != null) {
            String txt = getString(R.string.creatBroadcastGroup);
            toolbar.setTitleTextColor(Color.WHITE);
            toolbar.setTitle(txt);
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
            setSupportActionBar(toolbar);

            // The toolbar back arrow goes through onBackPressed, so the discard check also applies
            // there.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }


    private void gettingUserList(List<UserLocal> userLocalList, List<UserLocal> unSelectedList) {
        for (int i = 0; i < unSelectedList.size(); i++) {
            for (int j = 0; j < userLocalList.size(); j++) {
                if (userLocalList.get(j).getUserID() == unSelectedList.get(i).getUserID()) {
                    userLocalList.remove(j);
                    break;
                }
            }
        }
        setUpAdapterForAddingGroup();
    }

    private void setUpAdapterForAddingGroup() {

        if (selmerenSyncedUserList != null && selmerenSyncedUserList.size() > 0) {
            // In create mode a row tap still writes to the change log, but the create request is
            // built from userSelectedList alone.
            broadcastSelmerenContactsAdapter = new BroadcastSelmerenContactsAdapter(CreateBrocastGroup.this, selmerenSyncedUserList, new BroadcastSelmerenContactsAdapter.AdapterListner() {
                @Override
                public void sendPositionOfClick(int position, boolean checked) {
                    hadSomeChange = true;
                    selectedAll = false;
                    txtOnlyBroadcastContacts.setVisibility(View.GONE);
                    recyclerViewBroadcastRecipentSelection.setVisibility(View.VISIBLE);
                    // position indexes selmerenSyncedUserList as currently filtered, not the full
                    // contact list.
                    if (selmerenSyncedUserList.get(position).getChecked()) {
                        selmerenSyncedUserList.get(position).setChecked(false);
                        // The loop finds the selected entry by phone with "+" removed, but removal
                        // is by object; this works because selected entries are the very UserLocal
                        // objects shown as rows.
                        if (userSelectedList.size() > 0) {
                            for (int j = 0; j < userSelectedList.size(); j++) {
                                if (userSelectedList.get(j).getPhone().replace("+", "").matches(selmerenSyncedUserList.get(position).getPhone().replace("+", ""))) {
                                    userSelectedList.remove(selmerenSyncedUserList.get(position));
                                    updateNewlyAddedUserList(selmerenSyncedUserList.get(position).getUserID(), -1);
                                    break;
                                }
                            }
                        }
                    } else {
                        // Checking a row logs an addition, sets the flag and appends the same
                        // object to the selection, so the row and its chip stay linked.
                        updateNewlyAddedUserList(selmerenSyncedUserList.get(position).getUserID(), 1);
                        selmerenSyncedUserList.get(position).setChecked(true);
                        userSelectedList.add(selmerenSyncedUserList.get(position));
                    }
                    broadcastSelmerenContactsAdapter.notifyDataSetChanged();
                    broadcastRecipantSelectionAdapter.notifyDataSetChanged();
                    updateUI();
                }
            });
            recyclerViewBroadcastSelmerenContacts.setAdapter(broadcastSelmerenContactsAdapter);
            txtNoSelmerenContacts.setVisibility(View.GONE);
            recyclerViewBroadcastSelmerenContacts.setVisibility(View.VISIBLE);
        } else {
            txtNoSelmerenContacts.setVisibility(View.VISIBLE);
            recyclerViewBroadcastSelmerenContacts.setVisibility(View.GONE);
            recyclerViewBroadcastRecipentSelection.setVisibility(View.GONE);
        }

        // position indexes userSelectedList. The row with the same phone, ignoring "+", is
        // searched in the full list so that rows hidden by a search are found too. The chip is
        // then removed and the row unchecked. Unlike the edit-mode strip, no change-log entry is
        // written here.
        broadcastRecipantSelectionAdapter = new BroadcastRecipantSelectionAdapter(CreateBrocastGroup.this, userSelectedList, new BroadcastRecipantSelectionAdapter.AdapterListner() {
            @Override
            public void sendPositionOfClick(int position) {
                hadSomeChange = true;
                selectedAll = false;
                for (int i = 0; i < filteredUserList.size(); i++) {
                    if (filteredUserList.get(i).getPhone().replace("+", "").matches(userSelectedList.get(position).getPhone().replace("+", ""))) {
                        userSelectedList.remove(position);
                        filteredUserList.get(i).setChecked(false);
                        broadcastSelmerenContactsAdapter.notifyDataSetChanged();
                        broadcastRecipantSelectionAdapter.notifyDataSetChanged();
                        updateUI();
                        break;
                    }
                }
            }
        });
        recyclerViewBroadcastRecipentSelection.setAdapter(broadcastRecipantSelectionAdapter);
        updateUI();
    }

    private void setUpAdapterForAddingUser() {
        // The layout is the same as in create mode, but the row adapter is built in
        // setAdapterForNonAddedUsers.
        if (selmerenSyncedUserList != null && selmerenSyncedUserList.size() > 0) {
            txtOnlyBroadcastContacts.setVisibility(View.GONE);
            recyclerViewBroadcastRecipentSelection.setVisibility(View.VISIBLE);
            txtNoSelmerenContacts.setVisibility(View.GONE);
            recyclerViewBroadcastSelmerenContacts.setVisibility(View.VISIBLE);
            setAdapterForNonAddedUsers();
        } else {
            txtNoSelmerenContacts.setVisibility(View.VISIBLE);
            recyclerViewBroadcastSelmerenContacts.setVisibility(View.GONE);
            recyclerViewBroadcastRecipentSelection.setVisibility(View.GONE);
        }

        // The chip listener is rebuilt together with the rows on each search or select-all, so it
        // always works on the current userSelectedList and filteredUserList.
        broadcastRecipantSelectionAdapter = new BroadcastRecipantSelectionAdapter(CreateBrocastGroup.this, userSelectedList, new BroadcastRecipantSelectionAdapter.AdapterListner() {
            @Override
            public void sendPositionOfClick(int position) {
                hadSomeChange = true;
                selectedAll = false;
                for (int i = 0; i < filteredUserList.size(); i++) {
                    if (filteredUserList.get(i).getPhone().replace("+", "").matches(userSelectedList.get(position).getPhone().replace("+", ""))) {
                        // Every tapped chip gets a removal entry; only users listed in
                        // previousilyAddedUserArray are later reported as removed.
                        updateNewlyAddedUserList(filteredUserList.get(i).getUserID(), -1);
                        userSelectedList.remove(position);
                        filteredUserList.get(i).setChecked(false);
                        broadcastSelmerenContactsAdapter.notifyDataSetChanged();
                        broadcastRecipantSelectionAdapter.notifyDataSetChanged();
                        updateUI();
                        break;
                    }
                }
            }
        });
        recyclerViewBroadcastRecipentSelection.setAdapter(broadcastRecipantSelectionAdapter);
        updateUI();
    }

    private void setAdapterForNonAddedUsers() {
        // The toggle logic is the same as the create-mode row listener. In edit mode its
        // change-log entries decide what the edit request reports.
        broadcastSelmerenContactsAdapter = new BroadcastSelmerenContactsAdapter(CreateBrocastGroup.this, selmerenSyncedUserList, new BroadcastSelmerenContactsAdapter.AdapterListner() {
            @Override
            public void sendPositionOfClick(int position, boolean checked) {
                hadSomeChange = true;
                selectedAll = false;
                // A checked row is being unticked: the flag is cleared, the matching selected
                // entry is removed and a removal is logged. Otherwise the row is ticked, logged as
                // added and appended to the selection.
                if (selmerenSyncedUserList.get(position).getChecked()) {
                    selmerenSyncedUserList.get(position).setChecked(false);
                    if (userSelectedList.size() > 0) {
                        for (int j = 0; j < userSelectedList.size(); j++) {
                            if (userSelectedList.get(j).getPhone().replace("+", "").matches(selmerenSyncedUserList.get(position).getPhone().replace("+", ""))) {
                                userSelectedList.remove(selmerenSyncedUserList.get(position));
                                updateNewlyAddedUserList(selmerenSyncedUserList.get(position).getUserID(), -1);
                                break;
                            }
                        }
                    }
                } else {

                    updateNewlyAddedUserList(selmerenSyncedUserList.get(position).getUserID(), 1);
                    selmerenSyncedUserList.get(position).setChecked(true);
                    userSelectedList.add(selmerenSyncedUserList.get(position));
                }
                broadcastSelmerenContactsAdapter.notifyDataSetChanged();
                broadcastRecipantSelectionAdapter.notifyDataSetChanged();
                updateUI();
            }
        });


        recyclerViewBroadcastSelmerenContacts.setAdapter(broadcastSelmerenContactsAdapter);
    }

    private boolean isPreviouslyAddedUser(long userID) {
        for (int i = 0; i < previousilyAddedUserArray.length; i++) {
            if (previousilyAddedUserArray[i].matches(String.valueOf(userID))) {
                return true;
            }
        }
        return false;
    }

    private void updateNewlyAddedUserList(long userId, int addORremove) {
        boolean isAdded;

        // Any positive value means added; zero or a negative value means removed.
        if (addORremove > 0)
            isAdded = true;
        else
            isAdded = false;

        BroadcastUserAddRemoveModel broadcastUserAddRemoveModel = new BroadcastUserAddRemoveModel();

        broadcastUserAddRemoveModel.setUserId(userId);
        broadcastUserAddRemoveModel.setAdded(isAdded);

        // This is an upsert by user ID. For example, with log [{5, added}], a call with (5, -1)
        // flips that entry to removed. A call with (7, 1) finds no match by the last index and
        // appends {7, added}.
        if (broadcastUserAddRemoveModels.size() > 0) {
            for (int i = 0; i < broadcastUserAddRemoveModels.size(); i++) {
                if (broadcastUserAddRemoveModels.get(i).getUserId() == userId) {
                    broadcastUserAddRemoveModels.get(i).setAdded(isAdded);

                    break;
                } else if (i == broadcastUserAddRemoveModels.size() - 1) {
                    broadcastUserAddRemoveModels.add(broadcastUserAddRemoveModel);
                    break;
                }
            }
        } else {
            broadcastUserAddRemoveModels.add(broadcastUserAddRemoveModel);
        }
    }

    private void updateUI() {
        // With at least one recipient the chip strip shows; with none, the hint text replaces it.
        if (userSelectedList.size() > 0) {
            recyclerViewBroadcastRecipentSelection.setVisibility(View.VISIBLE);
            txtOnlyBroadcastContacts.setVisibility(View.GONE);

        } else {
            recyclerViewBroadcastRecipentSelection.setVisibility(View.GONE);
            txtOnlyBroadcastContacts.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.createBroadcastGroup) {
            try {
                // At least two recipients are needed: with zero or one selected, only a toast is
                // shown and nothing is sent.
                if (userSelectedList.size() <= 1) {
                    Toast.makeText(context, "Please select at least 2 contacts", Toast.LENGTH_SHORT).show();
                } else {
                    createRequestForAPI();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void createRequestForAPI() {
        String url = "";
        String jsonParam = "";
        if (intentAction.matches("addNewBroadcastGroup")) {
            // The create request sends every selected user ID as a string, in selection order.
            String[] userIDs = new String[userSelectedList.size()];
            for (int i = 0; i < userSelectedList.size(); i++) {
                userIDs[i] = String.valueOf(userSelectedList.get(i).getUserID());
            }
            // The sender ID is read from "pref_user_id" at submit time, falling back to -1 when it
            // was never stored.
            myUserId = userPreferences.getLong("pref_user_id", -1);
            CreateBroadcastRequest createBroadcastRequest = new CreateBroadcastRequest();
            createBroadcastRequest.setToUserIDs(userIDs);
            createBroadcastRequest.setToUserIDs(userIDs);
            createBroadcastRequest.setFromUserID(myUserId);
            url = Constants.ADD_NEW_BROADCAST_GROUP;
            jsonParam = GsonUtils.getInstance().toJson(createBroadcastRequest);
        } else {

            // The edit request carries only the net changes worked out from the change log, not
            // the whole member list.
            seperateAddedAndRemovedUsers();

            // Guava's Ints.toArray turns the Integer lists into the int arrays the edit model
            // expects.
            int[] newlyAddedArray = Ints.toArray(newlyAddedUser);
            int[] removedArray = Ints.toArray(removedUser);
            BroadcastEditListModel broadcastEditListModel = new BroadcastEditListModel();
            broadcastEditListModel.setBroadcastID(broadcastGroupId);
            broadcastEditListModel.setAddUser(newlyAddedArray);
            broadcastEditListModel.setRemoveUser(removedArray);
            url = Constants.EDIT_BROADCAST_GROUP;
            jsonParam = GsonUtils.getInstance().toJson(broadcastEditListModel);
        }
        try {
            callApi(url, jsonParam);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void callApi(String url, String jsonParam) {
        Log.i("callPostAPI_", jsonParam);
        String encryptedString = null;
        try {
            // The JSON is encrypted and then wrapped as a key-value pair before posting.
            encryptedString = Encryption.encrypt(jsonParam);
        } catch (IOException e) {
            e.printStackTrace();
        }
        WebServices.callPostAPI(context, url, Encryption.getDataInKeyValuPair(encryptedString), true, new WebServiceResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject response) {
                try {
                    // Only a "status" of "success", in any letter case, is treated as success; the
                    // activity stays open otherwise.
                    if (response.getString("status").equalsIgnoreCase("success")) {
                        Log.i("callPostAPI", response.toString());
                        Intent resultIntent = new Intent();
                        if (intentAction.matches("addNewBroadcastGroup")) {
                            // In create mode the new group is stored locally from the fields of
                            // the response's "data" object, with the creation time parsed from a
                            // string to a long.
                            databaseHandler.addBroadcastGroup(
                                    response.getJSONObject("data").getInt("broadcastID")
                                    , Long.parseLong(response.getJSONObject("data").getString("broadcastCreateTime"))
                                    , response.getJSONObject("data").getString("broadcastListName")
                                    , response.getJSONObject("data").getString("toUserIDs").toString()
                                    , response.getJSONObject("data").getInt("fromUserID")
                                    , response.getJSONObject("data").getBoolean("isListdeleted")
                            );
                        } else {
                            // In edit mode the final member list comes from "Receivers": each
                            // element's "toUserIDs" string is parsed to an int. For example,
                            // [{"toUserIDs":"12"},{"toUserIDs":"55"}] becomes [12,55], stored and
                            // returned as the JSON text "[12,55]".
                            int[] toUserIdsArray = new int[response.getJSONArray("Receivers").length()];
                            for (int i = 0; i < response.getJSONArray("Receivers").length(); i++) {
                                toUserIdsArray[i] = Integer.parseInt(response.getJSONArray("Receivers").getJSONObject(i).getString("toUserIDs"));
                            }
                            databaseHandler.updateBroadcastGroupTable(response.getJSONObject("data").getInt("broadcastID"), response.getJSONObject("data").getString("broadcastListName"), GsonUtils.getInstance().toJson(toUserIdsArray));
                            resultIntent.putExtra("groupName", response.getJSONObject("data").getString("broadcastListName"));
                            resultIntent.putExtra("toUserIDs", GsonUtils.getInstance().toJson(toUserIdsArray));
                        }

                        // The caller gets RESULT_OK; only edit mode adds the group name and member
                        // IDs to the result.
                        setResult(RESULT_OK, resultIntent);
                        finish();

                    } else {
                        // Any status other than "success" only shows a toast, so the user can try
                        // again.
                        Toast.makeText(context, "To be checked", Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailResponseError(JSONObject response) {
                try {
                    // A failure response shows its "reason" text in an error dialog; any exception
                    // while reading it is only printed.
                    CommonUtils.showErrorAlertDialog(context, response.getString("reason"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onVolleyError(VolleyError volleyError) {
                volleyError.printStackTrace();
                // Volley transport errors get a generic toast and leave the screen open for
                // another try.
                Toast.makeText(context, "Something went wrong, please try again", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNetworkError(String networkError) {
                try {
                    // Network errors show the given message in an error dialog.
                    CommonUtils.showErrorAlertDialog(context, networkError);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void seperateAddedAndRemovedUsers() {
        // Both lists are rebuilt on each submit, so earlier attempts do not leave entries behind.
        newlyAddedUser = new ArrayList<>();
        removedUser = new ArrayList<>();
        // For example, with previous {"12","40"} and log {12 removed, 40 added, 55 added, 60
        // removed}, the result is removed [12] and added [55]. User 40 was already a member, and
        // 60 was never one, so neither is sent.
        for (int i = 0; i < broadcastUserAddRemoveModels.size(); i++) {
            if (!broadcastUserAddRemoveModels.get(i).isAdded()) {
                // Only users that were in the group before count as removed
                for (int j = 0; j < previousilyAddedUserArray.length; j++) {
                    if (previousilyAddedUserArray[j].matches(String.valueOf(broadcastUserAddRemoveModels.get(i).getUserId()))) {
                        // User IDs are narrowed from long to int here, to fit the int arrays of
                        // the edit request.
                        removedUser.add((int) broadcastUserAddRemoveModels.get(i).getUserId());
                        break;
                    }
                }

            } else {
                // Only users that were not in the group before count as added
                for (int k = 0; k < previousilyAddedUserArray.length; k++) {
                    if (previousilyAddedUserArray[k].matches(String.valueOf(broadcastUserAddRemoveModels.get(i).getUserId()))) {
                        break;
                    } else if (k == previousilyAddedUserArray.length - 1) {
                        newlyAddedUser.add((int) broadcastUserAddRemoveModels.get(i).getUserId());
                    }
                }
            }
        }
    }

    private String[] convertListToArray(List<Long> usersId) {
        String[] strArray = new String[usersId.size()];
        for (int i = 0; i < usersId.size(); i++) {
            strArray[i] = String.valueOf(usersId.get(i));
        }
        return strArray;
    }


    @Override
    protected void onResume() {
        // The simple class name is sent as the screen name each time the activity comes to the
        // front.
        CommonUtils.sendDataToAnalytics(mTracker, context.getClass().getSimpleName());
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // With no taps, or in create mode with nothing selected, the activity closes at once; in
        // every other case the discard dialog decides.
        if (hadSomeChange) {
            if (intentAction.matches("addNewBroadcastGroup")) {
                if (userSelectedList.size() == 0)
                    super.onBackPressed();
                else
                    showChangesDialog();
            } else
                showChangesDialog();
        } else {
            super.onBackPressed();
        }
    }

    private void showChangesDialog() {
        // The positive button only closes the dialog and keeps the screen open; the negative
        // button closes it and finishes the activity without setting a result.
        AlertDialogUtils.showAlertDialogUsingTwoButtondialogCancel(context, getString(R.string.discard_changes),
                getString(R.string.yes), getString(R.string.no), new AlertDialogUtils.Listener() {
                    @Override
                    public void onPositiveButtonClick(DialogInterface dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegativeButtonClick(DialogInterface dialog) {
                        dialog.dismiss();
                        finish();
                    }
                });
    }


    /**
     * Orders contacts by lowercased name. Names that differ only in case compare as equal, and
     * Collections.sort is stable, so such names keep their loaded order.
     */
    class SortComparator implements Comparator<UserLocal> {

        @Override
        public int compare(UserLocal o1, UserLocal o2) {
            return (o1.getName().toLowerCase().compareTo(o2.getName().toLowerCase()));
        }
    }

}
