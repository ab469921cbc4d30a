/*
 * Lets the user pick contacts and add them to an album with a chosen member type. onCreate reads
 * the album ID, the member type and a JSON array of current member IDs from the launching Intent.
 * It then builds the candidate list either from those current members (type 0) or from all synced
 * contacts minus them. Checking a contact in the vertical list adds it to userListSelected, which
 * feeds a horizontal strip of chosen members, and removing a chip unchecks the matching contact.
 * The floating button posts the selection, encrypted, and finishes with RESULT_OK on success,
 * while the search box refilters the candidates by name.
 */
package com.app.selmeren.activities.FACE_RECOGNITION;

import android.Manifest;
import android.app.SearchManager;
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.app.selmeren.R;
import com.app.selmeren.adapter.BroadcastSelmerenContactsAdapter;
import com.app.selmeren.background.WebServices;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.database.DatabaseHandler;
import com.app.selmeren.encryption.Encryption;
import com.app.selmeren.interfaces.WebServiceResponseListener;
import com.app.selmeren.model.UserLocal;
import com.app.selmeren.utils.AlertDialogUtils;
import com.app.selmeren.utils.CommonUtils;
import com.app.selmeren.utils.fetchContactsAndDisplay;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddMemberToAlbum extends AppCompatActivity implements View.OnClickListener, SearchView.OnQueryTextListener {

    private FloatingActionButton btnAddMemberToAlbum;
    private RecyclerView recyclerViewMembersToBeAdded, recyclerViewAlbumSelmerenContacts;
    private TextView txtAddMemberToAlbumText;
    /**
     * Adapter for the horizontal strip of chosen members; it is rebuilt on every setAdapter call
     * and is handed userListSelected.
     */
    private AdapterAddMemberToAlbum adapterAddMemberToAlbum;
    private BroadcastSelmerenContactsAdapter adapterSelmerenContacts;
    /**
     * userListFiltered is the full candidate list that search filters from, userListSelected holds
     * the users chosen so far, and userSearchedList is reused and cleared on each non-empty query.
     */
    private List<UserLocal> selmerenSyncedUserList, userListFiltered, userListSelected, userSearchedList;
    private Context context;
    private DatabaseHandler databaseHandler;
    private SearchView searchView;
    private Toolbar toolbar;
    private Tracker mTracker;
    private SharedPreferences.Editor editor;
    private SharedPreferences userPreferences;
    private String titleToolbar;
    private long myUserId;
    /**
     * Comes from the "memberType" extra and defaults to 0. With 0 the screen lists the album's
     * current members, and any other value lists synced contacts who are not yet members.
     */
    private int memberTypeToAdd;
    private String albumID;
    /**
     * IDs of the users already in the album, parsed from the "existingUsersArray" extra; it stays
     * null below API 19, and both list builders then skip their ID handling.
     */
    private JSONArray existingUserArray;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The whole body after setContentView sits in one try, so an exception part way leaves the
        // later steps undone and only prints a stack trace.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_member_to_album);
        try {

            context = AddMemberToAlbum.this;
            mTracker = CommonUtils.obtainTrackerObject(context);
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            setUpToolbar(toolbar);

            userPreferences = getSharedPreferences("user_details", MODE_PRIVATE);
            editor = userPreferences.edit();
            databaseHandler = DatabaseHandler.getInstance(context);
            myUserId = userPreferences.getLong("pref_user_id", -1);
            memberTypeToAdd = getIntent().getIntExtra("memberType", 0);
            albumID = getIntent().getStringExtra("albumID");
            if (Build.VERSION.SDK_INT >= 19) {
                existingUserArray = new JSONArray(getIntent().getStringExtra("existingUsersArray"));

            }

            selmerenSyncedUserList = new ArrayList<>();
            userListFiltered = new ArrayList<>();
            userListSelected = new ArrayList<>();
            userSearchedList = new ArrayList<>();
            // Views must be bound before getAllContacts and updateUI, because setAdapter and
            // updateUI write straight into the RecyclerViews, button and text view.
            initializeFindViewById();
            getAllContacts();
            updateUI();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void setUpToolbar(Toolbar toolbar) {
        if (toolbar != null) {
            // The title comes from the "titleName" extra supplied by the caller.
            titleToolbar = getIntent().getStringExtra("titleName");
            toolbar.setTitleTextColor(Color.WHITE);
            toolbar.setTitle(titleToolbar);
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
            AddMemberToAlbum.this.setSupportActionBar(toolbar);

            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The back arrow behaves exactly like the system back button, so nothing is
                    // sent and no result is set.
                    onBackPressed();
                }
            });
        }

    }

    /*
     *
     * Initialize view
     *
     */
    private void initializeFindViewById() {
        txtAddMemberToAlbumText = (TextView) findViewById(R.id.txtAddMemberToAlbumText);
        btnAddMemberToAlbum = (FloatingActionButton) findViewById(R.id.btnAddMemberToAlbum);
        btnAddMemberToAlbum.setOnClickListener(AddMemberToAlbum.this);

        recyclerViewMembersToBeAdded = (RecyclerView) findViewById(R.id.recyclerViewMembersToBeAdded);
        // The chosen-members strip scrolls sideways, while the contacts list below is vertical
        // with divider lines.
        recyclerViewMembersToBeAdded.setHasFixedSize(true);
        recyclerViewMembersToBeAdded.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));

        recyclerViewAlbumSelmerenContacts = (RecyclerView) findViewById(R.id.recyclerViewAlbumSelmerenContacts);
        recyclerViewAlbumSelmerenContacts.setHasFixedSize(true);
        recyclerViewAlbumSelmerenContacts.setLayoutManager(new LinearLayoutManager(context));
        recyclerViewAlbumSelmerenContacts.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL));

    }

    private void getAllContacts() {
        /*On first run fetch the phone contacts (may ask for the contacts permission),
         * else directly build the list from the synced contacts*/
        if (userPreferences.getBoolean("first_time", false)) {
            fetchContactsAndDisplay fetchContactsAndDisplay = new fetchContactsAndDisplay(context, new fetchContactsAndDisplay.ContactsFetcherListener_() {
                @Override
                public void getContacts(List<UserLocal> localUserList) {
                    afterGettingContacts(localUserList);
                }

                @Override
                public void permissionRequired() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Below Android M no runtime request is made here; the request code is the
                        // same resource integer that onRequestPermissionsResult checks.
                        requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, getResources().getInteger(R.integer.contacts_read_permission_code));
                    }
                }
            });
            // The fetch reports back through the listener, either with the contact list or with a
            // request for permission.
            fetchContactsAndDisplay.execute();
        } else {
            updateList();
            setAdapter(userListFiltered);
        }
    }

    private void updateList() {
        // Example: memberType 0 with existing IDs [7, 9] gives the database records for users 7
        // and 9; memberType 2 gives all synced contacts except 7 and 9.
        if (memberTypeToAdd == 0) {
            selmerenSyncedUserList = showExistingUsersFromSyncedContacts();
            // Both branches point userListFiltered at the same list object as
            // selmerenSyncedUserList, so check marks set through one show in the other.
            userListFiltered = selmerenSyncedUserList;
        } else {
            selmerenSyncedUserList = removeExistingUsersFromSyncedContacts();
            userListFiltered = selmerenSyncedUserList;
        }
    }

    private void afterGettingContacts(List<UserLocal> localUserList) {
        updateList();
        // The flag is cleared only after contacts have arrived, so a run that stops at the
        // permission prompt fetches again next time.
        editor.putBoolean("first_time", false);
        editor.apply();
        setAdapter(userListFiltered);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Matches only the code used for the contacts request; other request codes fall through
        // with no action.
        if (requestCode == getResources().getInteger(R.integer.contacts_read_permission_code)) {
            if (permissions.length > 0 && grantResults.length > 0) {
                if (permissions[0].equals(Manifest.permission.READ_CONTACTS) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // On grant the whole load is retried; "first_time" is still set at this point,
                    // so the fetch runs again now that it can read contacts.
                    getAllContacts();
                } else {
                    // Empty permission or result arrays, as when the request is interrupted, skip
                    // both branches.
                    CommonUtils.showContactsPermissionDenielDialog(context);
                }
            }
        }
    }

    private List<UserLocal> showExistingUsersFromSyncedContacts() {
        List<UserLocal> listUsers = new ArrayList<>();
        if (existingUserArray != null && existingUserArray.length() > 0) {
            for (int existingUserCounter = 0; existingUserCounter < existingUserArray.length(); existingUserCounter++) {
                try {
                    // Each ID is looked up in the local database, and IDs with no stored user are
                    // skipped, so the result can be shorter than the array.
                    UserLocal userLocal = databaseHandler.getUserById(existingUserArray.getLong(existingUserCounter));
                    if (userLocal != null) {
                        listUsers.add(userLocal);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        return listUsers;
    }

    private List<UserLocal> removeExistingUsersFromSyncedContacts() {
        List<UserLocal> listSelmeRenContactsToShow = null;
        // The true argument is passed to the database query that supplies the synced contacts list
        // used as the candidate pool.
        listSelmeRenContactsToShow = databaseHandler.getAllContacts(true);
        if (existingUserArray != null && existingUserArray.length() > 0) {
            for (int existingUserCounter = 0; existingUserCounter < existingUserArray.length(); existingUserCounter++) {
                for (int selmerenContactsCounter = 0; selmerenContactsCounter < listSelmeRenContactsToShow.size(); selmerenContactsCounter++) {
                    try {
                        // Candidates are matched to existing members by numeric user ID only.
                        if (existingUserArray.getLong(existingUserCounter) == listSelmeRenContactsToShow.get(selmerenContactsCounter).getUserID()) {
                            listSelmeRenContactsToShow.remove(selmerenContactsCounter);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        }
        return listSelmeRenContactsToShow;
    }

    /**
     * Builds both adapters afresh each time it is called, which happens after the first load and
     * on every search keystroke, so positions in the callbacks refer to the list passed in here.
     */
    private void setAdapter(final List<UserLocal> listSelmeRenContactsToShow) {

        /*create album members adapter*/
        adapterAddMemberToAlbum = new AdapterAddMemberToAlbum(context, userListSelected, new AdapterAddMemberToAlbum.ClickListner() {
            @Override
            public void getSelctedPosition(int position) {
                try {
                    /*Loop to set false in selected user*/
                    for (int userCounter = 0; userCounter < userListFiltered.size(); userCounter++) {
                        // The chip's user is found among the full candidates by user ID, and only
                        // the first match is unchecked.
                        if (userListFiltered.get(userCounter).getUserID() == userListSelected.get(position).getUserID()) {
                            userListFiltered.get(userCounter).setChecked(false);
                            break;
                        }
                    }

                    // The removal comes after the unchecking loop, because that loop reads the
                    // user at this position.
                    userListSelected.remove(position);
                    // Hides the strip and button again if this was the last chosen user.
                    updateUI();
                    adapterSelmerenContacts.notifyDataSetChanged();
                    adapterAddMemberToAlbum.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        recyclerViewMembersToBeAdded.setAdapter(adapterAddMemberToAlbum);

        /*create broadcast/library/album adapter*/
        adapterSelmerenContacts = new BroadcastSelmerenContactsAdapter(context, listSelmeRenContactsToShow, new BroadcastSelmerenContactsAdapter.AdapterListner() {

            @Override
            public void sendPositionOfClick(int position, boolean isChecked) {
                try {
                    /*If unchecked then remove from selected list else add in selected list*/
                    if (!isChecked) {
                        for (int x = 0; x < userListSelected.size(); x++) {
                            if (userListSelected.get(x).getUserID() == listSelmeRenContactsToShow.get(position).getUserID()) {
                                userListSelected.remove(x);
                                break;
                            }
                        }
                    } else {
                        // The same UserLocal object is stored, so its checked state is shared
                        // between the candidate list and the selection.
                        userListSelected.add(listSelmeRenContactsToShow.get(position));
                    }

                    updateUI();
                    for (int x = 0; x > userListFiltered.size(); x++) {
                        if (listSelmeRenContactsToShow.get(position).getUserID() == userListFiltered.get(x).getUserID()) {
                            userListFiltered.get(position).setChecked(isChecked);
                            break;
                        }
                    }
                    // The row's own object is marked here, which also marks it in userListFiltered
                    // when the search list holds the same objects.
                    listSelmeRenContactsToShow.get(position).setChecked(isChecked);
                    adapterSelmerenContacts.notifyDataSetChanged();
                    adapterAddMemberToAlbum.notifyDataSetChanged();
                    // Scrolls the strip to its last item so the newly added user is in view.
                    recyclerViewMembersToBeAdded.scrollToPosition(userListSelected.size() - 1);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        recyclerViewAlbumSelmerenContacts.setAdapter(adapterSelmerenContacts);
    }


    /*
     *
     * Function to update UI
     *
     */
    private void updateUI() {
        // Example: one chosen user shows the strip and the add button and hides the hint text;
        // zero chosen users does the opposite.
        if (userListSelected.size() > 0) {
            recyclerViewMembersToBeAdded.setVisibility(View.VISIBLE);
            btnAddMemberToAlbum.setVisibility(View.VISIBLE);
            txtAddMemberToAlbumText.setVisibility(View.GONE);
        } else {
            recyclerViewMembersToBeAdded.setVisibility(View.GONE);
            btnAddMemberToAlbum.setVisibility(View.GONE);
            txtAddMemberToAlbumText.setVisibility(View.VISIBLE);
        }
    }

    /*
     *
     * Click events
     *
     */
    @Override
    public void onClick(View v) {
        //	Add the selected members when tapped on the add button
        if (v.getId() == R.id.btnAddMemberToAlbum) {
            // An empty selection sends nothing, on top of the button being hidden by updateUI in
            // that case.
            if (userListSelected.size() > 0) {
                addNewMembersToAlbum();
            }
        }
    }

    private void addNewMembersToAlbum() {
        try {
            JSONArray albumMembers = new JSONArray();
            for (int i = 0; i < userListSelected.size(); i++) {
                JSONObject jsonObject = new JSONObject();
                // Example: with memberTypeToAdd 0 and users 5 and 8 selected, the array becomes
                // [{"userID":5,"userType":1},{"userID":8,"userType":1}]; with memberTypeToAdd 3
                // both get userType 3.
                jsonObject.put("userID", userListSelected.get(i).getUserID());
                /*
                 * A member type of 0 sends userType 1,
                 * otherwise the requested member type is sent
                 */

                jsonObject.put("userType", memberTypeToAdd == 0 ? 1 : memberTypeToAdd);
                albumMembers.put(jsonObject);
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("modifiedByUserID", myUserId);
            jsonObject.put("albumID", albumID);
            // albumMembers is put in as a JSON string, not as a nested array, so the server
            // receives it as text inside the outer object.
            jsonObject.put("albumMembers", albumMembers.toString());
            // The whole request object is encrypted and then wrapped as key-value form data for
            // the POST.
            String data = Encryption.encrypt(jsonObject.toString());

            WebServices.callPostAPI(context, Constants.ADD_MEMBERS_TO_ALBUM, Encryption.getDataInKeyValuPair(data), false, new WebServiceResponseListener() {
                @Override
                public void onSuccessResponse(JSONObject response) {
                    Log.i("response", response.toString());
                    try {
                        // An empty Intent with RESULT_OK only tells the caller that members were
                        // added; no data goes back with it.
                        setResult(RESULT_OK, new Intent());
                        finish();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onFailResponseError(JSONObject response) {
                    Log.i("response", response.toString());
                    try {
                        // The server's failure body must carry a "reason" string; without it the
                        // JSONException is printed and no dialog appears.
                        AlertDialogUtils.showAlertDialogWithSingleButton(context, response.getString("reason"), new AlertDialogUtils.SingleListener() {
                            @Override
                            public void onButtonClick(DialogInterface dialogInterface) {
                                dialogInterface.dismiss();
                            }
                        });
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onVolleyError(VolleyError error) {
                    // Volley and network errors are only logged, so the screen stays open with the
                    // selection intact and the user can press add again.
                    Log.i("response", error.toString());
                }

                @Override
                public void onNetworkError(String message) {
                    Log.i("response", message);
                }
            });

        } catch (JSONException | IOException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search, menu);
        try {
            // Associate searchable configuration with the SearchView
            MenuItem menuItemSearch = menu.findItem(R.id.menuItemSearchUsers);
            searchView = (SearchView) MenuItemCompat.getActionView(menuItemSearch);
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            // Ties the SearchView to this activity's searchable configuration, while filtering
            // itself happens in onQueryTextChange.
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setOnQueryTextListener(AddMemberToAlbum.this);
            searchView.setOnCloseListener(new SearchView.OnCloseListener() {

                public boolean onClose() {

                    // Returning false lets the SearchView run its default close handling.
                    return false;
                }
            });
            searchView.setPadding(0, 0, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
            // A failure while wiring the search view is reported through CommonUtils, and the menu
            // is still shown because true is returned.
            CommonUtils.setErrorMessage(e.toString());
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();

        // Every item, including home, is reported as handled here; back navigation comes from the
        // toolbar's own click listener.
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {

        // Returning false leaves submit handling to the SearchView, since filtering already
        // happens as the text changes.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        if (query != null) {
            if (query.length() > 0) {

                userSearchedList.clear();
                /*Check if search text contain in user's name or not*/
                for (int y = 0; y < userListFiltered.size(); y++) {
                    // Matching is a case-insensitive substring test on the name, so "an" matches
                    // both "Ann" and "Dan".
                    if (userListFiltered.get(y).getName().toLowerCase().contains(query.toLowerCase())) {
                        userSearchedList.add(userListFiltered.get(y));
                    }
                }
                // The filtered list is shown by rebuilding both adapters, and the selected users
                // carry over because userListSelected is not touched.
                setAdapter(userSearchedList);
            } else {
                // Clearing the query restores the full candidate list, with check marks kept on
                // the shared objects.
                setAdapter(userListFiltered);
            }
        }
        return true;
    }

    @Override
    protected void onResume() {
        // Sends the activity's simple class name to analytics as the screen name each time it
        // comes to the foreground.
        CommonUtils.sendDataToAnalytics(mTracker, context.getClass().getSimpleName());
        super.onResume();
    }


}
