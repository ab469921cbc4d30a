/*
 * Shows one locally stored broadcast group and lets the user rename it, change its members or
 * delete it. onCreate reads the group id and a recipient-ID string from the launching intent.
 * getContactsAddedFromGroupId loads the group row from DatabaseHandler and parses its bracketed ID
 * list, and showAddedUsers matches those IDs against synced contacts to fill the RecyclerView. A
 * rename is written locally and posted encrypted to the server; a delete posts an encrypted ID
 * array and, on success, removes the group locally and finishes. Results go back to the caller as
 * RESULT_OK with a "groupName" or "deletedGroup" extra.
 */
package com.app.selmeren.activities.BROADCAST_GROUP;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.app.selmeren.R;
import com.app.selmeren.adapter.BroadcastInfoAdapter;
import com.app.selmeren.background.WebServices;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.database.DatabaseHandler;
import com.app.selmeren.encryption.Encryption;
import com.app.selmeren.interfaces.WebServiceResponseListener;
import com.app.selmeren.model.BroadcastCreateGroup;
import com.app.selmeren.model.BroadcastDeleteModel;
import com.app.selmeren.model.GetBroadcastGroups;
import com.app.selmeren.model.UserLocal;
import com.app.selmeren.utils.CommonUtils;
import com.app.selmeren.utils.GsonUtils;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BroadcastInfoActivity extends AppCompatActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private RecyclerView recyclerViewShowBroadcastAddedContcats;
    private LinearLayout layoutDeleteBroadcastGroup;
    private Context context;
    private TextView txtEditList, txtListOfMembers;
    private DatabaseHandler databaseHandler;
    /**
     * Local id of the displayed group; it is -1 when the launching intent has no GROUP_ID extra.
     */
    private long broadcastGroupId;
    /**
     * Only element 0 of getBroadcastGroups is ever read; it is the group row for broadcastGroupId.
     */
    private List<GetBroadcastGroups> getBroadcastGroups, getAddedContactsOnly;
    /**
     * selmerenSyncedUserList holds every contact from getAllContacts(true).
     * listOfAddedContactsOnly is the subset whose IDs appear in addedIds, kept in addedIds order.
     */
    private List<UserLocal> selmerenSyncedUserList, listOfAddedContactsOnly;
    /**
     * Member IDs parsed from broadcast_to_id, e.g. "[12,34]" becomes {"12","34"}.
     */
    private String[] addedIds;
    private EditText etBroadcastGroupName;
    private ImageView edit_icon;
    private Button btnChangeBroadcastGroupName;
    private String oldGroupName;
    /**
     * Recipient ID string that is passed on to the member editor and replaced by the "toUserIDs"
     * extra it returns.
     */
    private String toUserIDs;
    private SharedPreferences userPreferences;

    private Tracker mTracker;

    /**
     * toggleSoftInput flips the keyboard's visibility, so one call opens it when editing starts
     * and the same call closes it after saving; any exception is printed and ignored.
     */
    public static void hideOrShowKeyboard(Context context) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brodcast_info);
        try {
            //get context of the current activity
            context = this;

            mTracker = CommonUtils.obtainTrackerObject(context);

            //Set Toolbar
            toolbar = findViewById(R.id.toolbar);
            setUpToolbar(toolbar);

            databaseHandler = DatabaseHandler.getInstance(context);

            //get the broadcast group id - used to fetch all details
            broadcastGroupId = getIntent().getLongExtra(Constants.GROUP_ID, -1);
            // May be null if the caller did not supply this extra; it is only forwarded, never
            // parsed here.
            toUserIDs = getIntent().getStringExtra("broadcastToIDsArray");

            //Initialize Views
            try {
                initializeViews();
            } catch (Exception e) {
                e.printStackTrace();
            }

            //keep track of old group name
            oldGroupName = etBroadcastGroupName.getText().toString();

            //Get the broadcast info from DB
            try {
                // Must run after initializeViews, because it writes into txtListOfMembers,
                // etBroadcastGroupName and the toolbar.
                getContactsAddedFromGroupId(broadcastGroupId);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initializeViews() {
        recyclerViewShowBroadcastAddedContcats = findViewById(R.id.recyclerViewShowBroadcastAddedContcats);
        // The row count changes only when a new adapter is set, so a fixed-size RecyclerView
        // avoids relayout on item changes.
        recyclerViewShowBroadcastAddedContcats.setHasFixedSize(true);
        recyclerViewShowBroadcastAddedContcats.setLayoutManager(new LinearLayoutManager(this));

        layoutDeleteBroadcastGroup = findViewById(R.id.layoutDeleteBroadcastGroup);
        layoutDeleteBroadcastGroup.setOnClickListener(this);

        txtEditList = findViewById(R.id.txtEditList);
        txtEditList.setOnClickListener(this);

        btnChangeBroadcastGroupName = findViewById(R.id.btnChangeBroadcastGroupName);
        btnChangeBroadcastGroupName.setOnClickListener(this);

        txtListOfMembers = findViewById(R.id.txtListOfMembers);

        etBroadcastGroupName = findViewById(R.id.etBroadcastGroupName);
        etBroadcastGroupName.setOnClickListener(this);
        etBroadcastGroupName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
        edit_icon = findViewById(R.id.edit_icon);
        edit_icon.setOnClickListener(this);
    }

    /**
     * If the database returns no row, every view keeps its current content. Otherwise the brackets
     * are stripped and the text is split on commas without trimming, so the IDs must be stored
     * with no spaces to match in showAddedUsers. The member count shown is the number of raw
     * tokens, not the number of matched contacts.
     */
    private void getContactsAddedFromGroupId(long addedGroupsId) {
        try {
            getBroadcastGroups = databaseHandler.getbroadcastGroupInfoFronBrodcastId(addedGroupsId);
            if (getBroadcastGroups != null && getBroadcastGroups.size() > 0) {
                String contactsIDs = getBroadcastGroups.get(0).getBroadcast_to_id();
                contactsIDs = contactsIDs.replace("[", "");
                contactsIDs = contactsIDs.replace("]", "");
                addedIds = contactsIDs.split(",");
                toolbar.setTitle(getBroadcastGroups.get(0).getBroadcast_group_name());
                txtListOfMembers.setText("List of members : " + String.valueOf(addedIds.length));
                etBroadcastGroupName.setText(getBroadcastGroups.get(0).getBroadcast_group_name());
                // Keeps the name read-only until edit_icon switches it into edit mode.
                etBroadcastGroupName.setFocusable(false);
                showAddedUsers();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Besides the stack trace, the exception text is handed to
            // CommonUtils.setErrorMessage.
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    /**
     * For each ID, the first synced contact that matches is added, and the inner loop then breaks,
     * so each ID contributes at most one row. IDs with no synced contact are left out of the list
     * but still counted in the header.
     */
    private void showAddedUsers() {
        selmerenSyncedUserList = databaseHandler.getAllContacts(true);
        listOfAddedContactsOnly = new ArrayList<>();
        for (int j = 0; j < addedIds.length; j++) {
            for (int selmerenUser = 0; selmerenUser < selmerenSyncedUserList.size(); selmerenUser++) {
                // The contact's ID serves as the regex and must match the whole token, which for
                // plain digits is exact equality: "34" matches 34 but not 345.
                if (addedIds[j].matches(String.valueOf(selmerenSyncedUserList.get(selmerenUser).getUserID()))) {
                    listOfAddedContactsOnly.add(selmerenSyncedUserList.get(selmerenUser));
                    break;
                }
            }
        }
        // A new adapter is built on every call, so reloading after a member edit replaces the
        // whole list.
        setupAdapter();
    }

    private void setupAdapter() {
        // Row taps do nothing, because sendPositionOfClick is empty.
        BroadcastInfoAdapter broadcastInfoAdapter = new BroadcastInfoAdapter(this, listOfAddedContactsOnly, new BroadcastInfoAdapter.AdapterListner() {

            @Override
            public void sendPositionOfClick(int position) {
            }
        });

        recyclerViewShowBroadcastAddedContcats.setAdapter(broadcastInfoAdapter);
    }

    //toolbar initialization ad inflation
    private void setUpToolbar(Toolbar toolbar) {
        if (toolbar != null) {
            //Set title color of toolbar
            toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
            //Set title of toolbar
            toolbar.setTitle("");
            //Set back icon
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
            //Set the toolbar instance with activity
            setSupportActionBar(toolbar);
            //Set the OnClick on the back icon of toolbar
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layoutDeleteBroadcastGroup:
                // The dialog has only a positive button and is cancelable, so back or an outside
                // tap dismisses it without deleting.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Delete Broadcast list?")
                        .setCancelable(true)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                try {
                                    createParametersForDeletingBroadcastList();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                builder.show();
                break;
            case R.id.txtEditList:
                // Request code 99 is matched in onActivityResult to reload the members when this
                // screen returns.
                startActivityForResult(new Intent(this, CreateBrocastGroup.class).putExtra(Constants.GROUP_ID, broadcastGroupId)
                        .putExtra("broadcastToIDsArray", toUserIDs), 99);
                break;
            case R.id.btnChangeBroadcastGroupName:
                // The local database is updated before the server call, so the local name changes
                // even if the server later rejects it; the success handler then repeats the same
                // updates.
                databaseHandler.updateBroadcastGroupName(broadcastGroupId, etBroadcastGroupName.getText().toString());
                etBroadcastGroupName.setFocusable(false);
                etBroadcastGroupName.setFocusableInTouchMode(false);
                // Moves the cursor to the end of the saved name.
                etBroadcastGroupName.setSelection(etBroadcastGroupName.getText().length());
                btnChangeBroadcastGroupName.setVisibility(View.GONE);
                edit_icon.setVisibility(View.VISIBLE);
                // Closes the keyboard that edit_icon opened, since the helper toggles it.
                hideOrShowKeyboard(context);
                toolbar.setTitle(etBroadcastGroupName.getText().toString());
                Intent returnIntent = new Intent();
                returnIntent.putExtra("groupName", etBroadcastGroupName.getText().toString());
                // The result is set before the server replies, so the caller gets the new name
                // even if the user leaves at once.
                setResult(RESULT_OK, returnIntent);

                //update the server here
                updateGroupNameToServer();
                break;
            case R.id.edit_icon:
                // Re-enables touch focus, which was turned off after loading, and opens the
                // keyboard for editing.
                etBroadcastGroupName.setFocusableInTouchMode(true);
                etBroadcastGroupName.requestFocus();
                hideOrShowKeyboard(context);
                btnChangeBroadcastGroupName.setVisibility(View.VISIBLE);
                edit_icon.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Posts {"broadcastListName": name, "broadcastID": id} to EDIT_BROADCAST_GROUP_NAME, e.g.
     * {"broadcastListName":"Family","broadcastID":7}. The JSON is encrypted and wrapped by
     * Encryption.getDataInKeyValuPair before it is sent.
     */
    private void updateGroupNameToServer() {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("broadcastListName", etBroadcastGroupName.getText().toString());
            jsonObject.put("broadcastID", broadcastGroupId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //encrypt data
        String encryptedData = null;
        try {
            encryptedData = Encryption.encrypt(jsonObject.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
        WebServices.callPostAPI(context, Constants.EDIT_BROADCAST_GROUP_NAME, Encryption.getDataInKeyValuPair(encryptedData), true, new WebServiceResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject response) {
                try {
                    // On success it repeats the local update and hides the keyboard with
                    // hideSoftInputFromWindow, which only hides it, unlike the toggle helper.
                    if (response.getString("status").equalsIgnoreCase("success")) {
                        Log.i("callPostAPI", response.toString());
                        databaseHandler.updateBroadcastGroupName(broadcastGroupId, etBroadcastGroupName.getText().toString());
                        etBroadcastGroupName.setFocusable(false);
                        etBroadcastGroupName.setFocusableInTouchMode(false);
                        etBroadcastGroupName.setSelection(etBroadcastGroupName.getText().length());
                        btnChangeBroadcastGroupName.setVisibility(View.GONE);
                        edit_icon.setVisibility(View.VISIBLE);
                        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(etBroadcastGroupName.getWindowToken(), 0);
                        toolbar.setTitle(etBroadcastGroupName.getText().toString());
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("groupName", etBroadcastGroupName.getText().toString());
                        setResult(RESULT_OK, returnIntent);
                    } else {
                        Toast.makeText(context, "Status Fail", Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailResponseError(JSONObject error) {
                try {
                    // The server's "reason" field is shown to the user as the error text.
                    String errMsg = error.getString("reason");
                    CommonUtils.showErrorAlertDialog(context, errMsg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onVolleyError(VolleyError error) {
                // Volley errors are only printed; the user gets no message.
                error.printStackTrace();
            }

            @Override
            public void onNetworkError(String error) {
                CommonUtils.showErrorAlertDialog(context, error);
            }
        });
    }

    /**
     * Wraps the group id in a one-element Integer array for BroadcastDeleteModel, e.g. 42 becomes
     * [42], and serialises it with Gson. Integer.parseInt throws for ids beyond int range; that
     * exception is caught in the dialog's OK handler.
     */
    private void createParametersForDeletingBroadcastList() {
        Integer broadcastID[] = {Integer.parseInt(String.valueOf(broadcastGroupId))};
        BroadcastDeleteModel broadcastDeleteModel = new BroadcastDeleteModel();
        broadcastDeleteModel.setBroadcastIDs(broadcastID);
        createRequestForAPI(Constants.DELETE_BROADCAST_GROUP, GsonUtils.getInstance().toJson(broadcastDeleteModel));
    }

    /**
     * Encrypts the given JSON and posts it to apiName. The success handler treats any success as a
     * deletion of broadcastGroupId.
     */
    private void createRequestForAPI(String apiName, String json_parameters) {
        BroadcastCreateGroup broadcastCreateGroup = new BroadcastCreateGroup();
        broadcastCreateGroup.setBroadcastID(broadcastGroupId);

        //encrypt data
        Log.i("callPostAPI_", json_parameters);
        String encryptedData = null;
        try {
            encryptedData = Encryption.encrypt(json_parameters);
        } catch (IOException e) {
            e.printStackTrace();
        }

        WebServices.callPostAPI(context, apiName, Encryption.getDataInKeyValuPair(encryptedData), true, new WebServiceResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject response) {
                try {
                    if (response.getString("status").equalsIgnoreCase("success")) {
                        Log.i("callPostAPI", response.toString());
                        // Removes the group and its chats locally only after the server confirms
                        // the deletion.
                        databaseHandler.deleteBroadcastGroupAndChats(broadcastGroupId);
                        // tell the calling activity the group was deleted so it can update its list
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("deletedGroup", true);
                        setResult(RESULT_OK, returnIntent);
                        // Finishing right after setResult delivers the "deletedGroup" extra to the
                        // calling activity.
                        finish();
                    } else {
                        Toast.makeText(context, "To be checked", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailResponseError(JSONObject error) {
                try {
                    String errMsg = error.getString("reason");
                    CommonUtils.showErrorAlertDialog(context, errMsg);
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 99 is the member-edit request. The list is reread from the database, so changes
        // appear only if the editor saved them there.
        if (requestCode == 99) {
            if (resultCode == RESULT_OK) {
                try {
                    toUserIDs = data.getStringExtra("toUserIDs");
                    getContactsAddedFromGroupId(broadcastGroupId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        // Reports the screen under this activity's simple class name each time it resumes.
        CommonUtils.sendDataToAnalytics(mTracker, context.getClass().getSimpleName());
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
