/*
 * Shows a group as soon as possible and then keeps it current. onCreate reads the extras, lets
 * loadFromDatabase show whatever is stored, and then calls loadFromServer, with the progress shown
 * only when nothing is on screen yet. Every answer, stored or fresh, goes through
 * showGroupDetails. It fills groupListItems and groupMembers and calls bindScreen, which sets the
 * buttons, the member list and updateMenu from the viewer's relation. groupListItems stays null
 * until something is shown, and that null decides whether a failure closes the screen. Result
 * codes, and local broadcasts heard between onStart and onStop, lead back to loadFromServer
 * through reloadScreen.
 */
package com.app.selmeren.activities;

import selmeren.models.Subscriber;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.app.selmeren.R;
import com.app.selmeren.adapter.GroupDetailsAdapter;
import com.app.selmeren.background.WebServices;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.database.DatabaseHandler;
import com.app.selmeren.encryption.Encryption;
import com.app.selmeren.interfaces.WebServiceResponseListener;
import com.app.selmeren.model.ChatListItems;
import com.app.selmeren.model.GroupListItems;
import com.app.selmeren.model.NotificationItem;
import com.app.selmeren.model.OfflineGroupData;
import com.app.selmeren.model.UserLocal;
import com.app.selmeren.utils.AlertDialogUtils;
import com.app.selmeren.utils.CommonUtils;
import com.app.selmeren.utils.GsonUtils;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A group's details: its picture, name, description and members by role (GroupDetailsAdapter),
 * and what the viewer may do with the group.
 * <p>
 * The group is named by Constants.GROUP_ID, or by its unique name in "redirective_url" (deep links
 * and scanned QR codes). The details kept for offline use (OfflineGroupData) are shown at once,
 * then the server's answer (GROUP_GET_DETAILS_NEW, or GROUP_GET_DETAILS_BY_UNIQUE_NAME first when
 * only the unique name is known) replaces them and is kept for offline use in turn.
 * <p>
 * Someone outside the group can subscribe (a private group's admins must approve); a member can
 * open the chat, lock it, share the invite link and QR code, and leave; admins add subscribers
 * and assign roles; the creator removes admins, hands the group over before leaving, and deletes
 * it. Leaving or deleting ends with RESULT_OK and an intent whose action is
 * Constants.GROUP_UNSUBSCRIBED or Constants.GROUP_DELETED, which the chat screen reads.
 */
public class GroupDetailsActivity extends AppCompatActivity implements View.OnClickListener, Toolbar.OnMenuItemClickListener {

    /**
     * Request codes for screens started for a result, matched in onActivityResult. The lock screen
     * uses R.integer.group_lock_unlock_code instead, which is tested after these, so that value
     * must differ from all four or its result would be taken for one of them.
     */
    private static final int RC_ASSIGN_NEW_ROLE = 1101;
    private static final int RC_ADD_SUBSCRIBERS = 1102;
    private static final int RC_REMOVE_ADMINS = 1103;
    private static final int RC_NEW_CREATOR = 1104;

    private Context context;
    private Tracker mTracker;
    private DatabaseHandler databaseHandler;
    private SharedPreferences userPreferences;
    /**
     * -1 when "pref_user_id" is not stored. It is compared with member ids and the creator id to
     * find the viewer's own relation and rights.
     */
    private long myUserId;

    private Toolbar toolbar;
    private ImageView imgGroupPic;
    private RecyclerView recyclerViewGroupMembers;
    private Button btnSubscribe;
    private Button btnOpenChat;

    /**
     * 0 while the group is known only by its unique name. The unique-name lookup replaces it, and
     * so does each answer that is shown.
     */
    private long groupId;
    private String uniqueName;
    private NotificationItem notificationObject;
    /**
     * Opened from the home screen's featured groups: subscribing to a public group there goes on
     * to its chat.
     */
    private boolean isFromMainActivity;

    /**
     * Null until the group is known from the local database or an answer.
     */
    private GroupListItems groupListItems;
    /**
     * Admins first, then editors, then subscribers, as GroupDetailsAdapter needs them.
     */
    private List<UserLocal> groupMembers = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_details);
        context = this;
        try {
            mTracker = CommonUtils.obtainTrackerObject(context);
            databaseHandler = DatabaseHandler.getInstance(context);
            userPreferences = getSharedPreferences("user_details", MODE_PRIVATE);
            // -1 when no user id is stored.
            myUserId = userPreferences.getLong("pref_user_id", -1);

            Intent intent = getIntent();
            // 0 means no id was passed; then the unique name must be present, which is checked
            // below.
            groupId = intent.getLongExtra(Constants.GROUP_ID, 0);
            uniqueName = intent.getStringExtra("redirective_url");
            notificationObject = (NotificationItem) intent.getSerializableExtra(Constants.NOTIFICATION_OBJECT);
            isFromMainActivity = intent.getBooleanExtra("FromMainActivity", false);

            toolbar = findViewById(R.id.toolbar);
            setUpToolbar(toolbar);
            imgGroupPic = findViewById(R.id.imgGroupPic);
            recyclerViewGroupMembers = findViewById(R.id.recyclerViewGroupMembers);
            recyclerViewGroupMembers.setLayoutManager(new LinearLayoutManager(context));
            btnSubscribe = findViewById(R.id.btnSubscribeGroup);
            btnOpenChat = findViewById(R.id.btnOpenGroupChat);
            btnSubscribe.setOnClickListener(this);
            btnOpenChat.setOnClickListener(this);
            // Nothing is offered until the group is known.
            btnSubscribe.setVisibility(View.GONE);
            btnOpenChat.setVisibility(View.GONE);
            // With groupListItems still null, every item that updateMenu sets is hidden until the
            // group is shown.
            updateMenu();

            // With neither an id nor a unique name there is nothing to look up, so the alert's
            // action finishes the screen.
            if (groupId == 0 && TextUtils.isEmpty(uniqueName)) {
                CommonUtils.showErrorAlertDialogWithActivityFinishAction(context, getString(R.string.group_not_found));
                return;
            }

            // A group already on screen from the database is refreshed without a progress dialog.
            // Only a group with nothing stored shows progress while it loads.
            boolean shownFromDatabase = loadFromDatabase();
            loadFromServer(!shownFromDatabase);
        } catch (Exception e) {
            // A failure during setup is only logged and recorded; the screen keeps whatever had
            // been set up before it.
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    private void setUpToolbar(Toolbar toolbar) {
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setTitle(getString(R.string.group_details));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // The menu is inflated once here. updateMenu later only toggles the visibility of its
        // items, so the toolbar field must already be assigned.
        toolbar.inflateMenu(R.menu.menu_group_details);
        toolbar.setOnMenuItemClickListener(this);
    }

    /**
     * Called by GroupDetailsAdapter after a member's role changed: the group is fetched again.
     */
    public void reloadScreen() {
        // No progress is shown because the group is already on screen. While groupId is still 0,
        // this goes through the unique-name lookup first.
        loadFromServer(false);
    }

    //region Loading

    /**
     * Shows the stored details of the group, or else its row in the group table without members.
     * Returns whether anything was shown.
     */
    private boolean loadFromDatabase() {
        // The stored copy is looked up by id when there is one, and otherwise by unique name with
        // id 0.
        OfflineGroupData offlineGroupData = groupId != 0
                ? databaseHandler.getOfflineGroupDetails(groupId, null)
                : databaseHandler.getOfflineGroupDetails(0, uniqueName);
        if (offlineGroupData != null && offlineGroupData.getDetails() != null) {
            try {
                // A stored answer that cannot be read, or whose status is not "success", is not
                // shown, and the group-table row below is tried instead.
                if (showGroupDetails(new JSONObject(offlineGroupData.getDetails()))) {
                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The group-table row can only be found by id, so a screen opened by unique name alone
        // falls through to false.
        if (groupId != 0) {
            GroupListItems localGroup = databaseHandler.getGroupFromGroupId(groupId);
            if (localGroup != null) {
                // The empty description matches what showGroupDetails does for a missing one.
                if (localGroup.getGroupDesc() == null) {
                    localGroup.setGroupDesc("");
                }
                groupListItems = localGroup;
                // The group table has no members, so the list stays empty until an answer with
                // member lists arrives.
                groupMembers = new ArrayList<>();
                bindScreen();
                return true;
            }
        }
        // Nothing shown, so onCreate asks the server with the progress dialog.
        return false;
    }

    /**
     * Asks the server for the group's details by id; with only a unique name the group is looked
     * up by that name first.
     */
    private void loadFromServer(final boolean showProgress) {
        // getGroupByUniqueName sets groupId and then calls back into this method, which then takes
        // the id path.
        if (groupId == 0) {
            getGroupByUniqueName(showProgress);
            return;
        }
        List<HashMap<String, String>> dataList = new ArrayList<>();
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("groupID", String.valueOf(groupId));
        hashMap.put("userID", String.valueOf(myUserId));
        dataList.add(hashMap);
        String encrypted = null;
        try {
            encrypted = Encryption.encrypt(CommonUtils.getJsonData(dataList));
        } catch (IOException e) {
            e.printStackTrace();
        }
        WebServices.callPostAPI(context, Constants.GROUP_GET_DETAILS_NEW, Encryption.getDataInKeyValuPair(encrypted),
                showProgress, new WebServiceResponseListener() {
                    @Override
                    public void onSuccessResponse(JSONObject response) {
                        // An answer that arrives after the screen began finishing is dropped, so
                        // no dialog or database write follows a closed screen.
                        if (isFinishing()) {
                            return;
                        }
                        // Only an answer that showGroupDetails accepted is stored.
                        // updateLocalGroup then reads the groupListItems it has just set.
                        if (showGroupDetails(response)) {
                            saveDetailsForOffline(response);
                            updateLocalGroup();
                        } else if (groupListItems == null) {
                            CommonUtils.showErrorAlertDialogWithActivityFinishAction(context, getString(R.string.group_not_found));
                        }
                    }

                    @Override
                    public void onFailResponseError(JSONObject response) {
                        showFailure(response);
                    }

                    @Override
                    public void onVolleyError(VolleyError error) {
                        // A Volley error is only logged. The screen keeps what it shows, and when
                        // nothing is shown the buttons stay hidden.
                        error.printStackTrace();
                    }

                    @Override
                    public void onNetworkError(String message) {
                        // Offline the stored details stay on screen; with none there is nothing
                        // to show.
                        if (groupListItems == null) {
                            CommonUtils.showErrorAlertDialogWithActivityFinishAction(context, message);
                        }
                    }
                });
    }

    private void getGroupByUniqueName(boolean showProgress) {
        List<HashMap<String, String>> dataList = new ArrayList<>();
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("uniqueName", uniqueName);
        dataList.add(hashMap);
        String encrypted = null;
        try {
            encrypted = Encryption.encrypt(CommonUtils.getJsonData(dataList));
        } catch (IOException e) {
            e.printStackTrace();
        }
        WebServices.callPostAPI(context, Constants.GROUP_GET_DETAILS_BY_UNIQUE_NAME, Encryption.getDataInKeyValuPair(encrypted),
                showProgress, new WebServiceResponseListener() {
                    @Override
                    public void onSuccessResponse(JSONObject response) {
                        if (isFinishing()) {
                            return;
                        }
                        try {
                            // Only the id of the group in "data" is used here; the details come
                            // from the second request.
                            GroupListItems group = GsonUtils.getInstance().fromJson(
                                    response.getJSONObject("data").toString(), GroupListItems.class);
                            // A missing or non-positive id counts as not found, so the screen
                            // closes.
                            if (group == null || group.getGroupId() <= 0) {
                                CommonUtils.showErrorAlertDialogWithActivityFinishAction(context, getString(R.string.group_not_found));
                                return;
                            }
                            // groupId is set before the call so that loadFromServer takes the id
                            // path and does not loop back here. With nothing shown yet, the second
                            // request shows progress as well.
                            groupId = group.getGroupId();
                            loadFromServer(groupListItems == null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            CommonUtils.showErrorAlertDialogWithActivityFinishAction(context, getString(R.string.group_not_found));
                        }
                    }

                    @Override
                    public void onFailResponseError(JSONObject response) {
                        showFailure(response);
                    }

                    @Override
                    public void onVolleyError(VolleyError error) {
                        error.printStackTrace();
                    }

                    @Override
                    public void onNetworkError(String message) {
                        if (groupListItems == null) {
                            CommonUtils.showErrorAlertDialogWithActivityFinishAction(context, message);
                        }
                    }
                });
    }

    /**
     * A failed lookup closes the screen when nothing of the group is shown; otherwise the reason
     * is only shown.
     */
    private void showFailure(JSONObject response) {
        // Falls back to the generic message when the answer has no "reason".
        String reason = response.optString("reason", getString(R.string.somethingWentWrong));
        if (groupListItems == null) {
            CommonUtils.showErrorAlertDialogWithActivityFinishAction(context, reason);
        } else {
            CommonUtils.showErrorAlertDialog(context, reason);
        }
    }

    /**
     * Reads a details answer ({"status", "data": the group with "admins", "editors" and
     * "subscribers"}) into the screen. Returns false for a failed or unreadable answer.
     */
    private boolean showGroupDetails(JSONObject response) {
        try {
            // An answer without "status" is accepted; only a status other than "success" is
            // rejected. Stored answers pass through here too.
            if (response.has("status") && !"success".equals(response.getString("status"))) {
                return false;
            }
            JSONObject data = response.getJSONObject("data");
            Gson gson = GsonUtils.getInstance();
            // The group's own fields are mapped by Gson; the three member arrays are read
            // separately below.
            GroupListItems group = gson.fromJson(data.toString(), GroupListItems.class);
            if (group == null || group.getGroupId() <= 0) {
                return false;
            }
            if (group.getGroupDesc() == null) {
                group.setGroupDesc("");
            }

            // A member listed in more than one role is shown once, under the highest role.
            Map<Long, UserLocal> members = new LinkedHashMap<>();
            // The relation starts as NONE, and the lists are read admins, editors, then
            // subscribers. The first list that holds a user decides both that user's shown role
            // and, for the viewer, the relation. For example, a viewer found in both "admins" and
            // "subscribers" ends as ADMIN.
            int relation = Constants.USER_GROUP_RELATION.NONE.ordinal();
            relation = addMembers(members, data.optJSONArray("admins"), UserLocal.USER_ROLE.ADMIN,
                    Constants.USER_GROUP_RELATION.ADMIN, relation);
            relation = addMembers(members, data.optJSONArray("editors"), UserLocal.USER_ROLE.EDITOR,
                    Constants.USER_GROUP_RELATION.EDITOR, relation);
            relation = addMembers(members, data.optJSONArray("subscribers"), UserLocal.USER_ROLE.SUBSCRIBER,
                    Constants.USER_GROUP_RELATION.SUBSCRIBER, relation);

            // The relation from the lists can still be overridden by the server's own field or by
            // a pending request stored locally.
            group.setMyGroupRelation(viewerRelation(data, group, relation));
            // When the server gives no positive total, the count of distinct members is used. For
            // example, 2 admins and 5 subscribers with one user in both gives 6.
            if (group.getGroupTotalMembers() <= 0) {
                group.setGroupTotalMembers(members.size());
            }

            // Updated from the answer, so later calls use the real id even when the screen was
            // opened by unique name.
            groupId = group.getGroupId();
            groupListItems = group;
            // The LinkedHashMap keeps insertion order, so admins come first, then editors, then
            // subscribers.
            groupMembers = new ArrayList<>(members.values());
            bindScreen();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
            return false;
        }
    }

    /**
     * The viewer's relation: the server's "myGroupRelation" when the answer has one; else the
     * relation from the member lists, where the local group's pending requests stand (a pending
     * subscriber is not listed yet, a pending editor is listed as a subscriber); else, in an answer
     * without member lists, the local group's relation.
     */
    private int viewerRelation(JSONObject data, GroupListItems group, int relationFromLists) {
        // When the answer carries the field, the relation already read into the parsed group is
        // used as is.
        if (data.has("myGroupRelation")) {
            return group.getMyGroupRelation();
        }
        // Without a local row there is no pending request to keep, so the lists decide.
        GroupListItems localGroup = databaseHandler.getGroupFromGroupId(group.getGroupId());
        if (localGroup == null) {
            return relationFromLists;
        }
        int localRelation = localGroup.getMyGroupRelation();
        boolean hasLists = data.has("admins") || data.has("editors") || data.has("subscribers");
        // An answer without lists always gives NONE from them, so the locally stored relation is
        // used instead.
        if (!hasLists) {
            return localRelation;
        }
        // For example, a viewer who asked to join a private group is in none of the lists, so NONE
        // comes back. The local PENDING_SUBSCIBER is kept, and bindScreen shows a disabled
        // "requested" button.
        if (relationFromLists == Constants.USER_GROUP_RELATION.NONE.ordinal()
                && localRelation == Constants.USER_GROUP_RELATION.PENDING_SUBSCIBER.ordinal()) {
            return localRelation;
        }
        // A viewer who asked to become an editor is still listed as a subscriber. PENDING_EDITOR
        // is kept, and isMember still counts it.
        if (relationFromLists == Constants.USER_GROUP_RELATION.SUBSCRIBER.ordinal()
                && localRelation == Constants.USER_GROUP_RELATION.PENDING_EDITOR.ordinal()) {
            return localRelation;
        }
        return relationFromLists;
    }

    /**
     * Adds the users of one role list that are not listed yet, and returns the viewer's relation,
     * raised to {@code relationOfRole} when the viewer is among them.
     */
    private int addMembers(Map<Long, UserLocal> members, JSONArray users, UserLocal.USER_ROLE role,
                           Constants.USER_GROUP_RELATION relationOfRole, int relation) {
        if (users == null) {
            return relation;
        }
        // A TypeToken carries the generic element type that Gson needs to build a List of
        // UserLocal.
        Type listType = new TypeToken<List<UserLocal>>() {
        }.getType();
        List<UserLocal> list = GsonUtils.getInstance().fromJson(users.toString(), listType);
        if (list == null) {
            return relation;
        }
        for (UserLocal user : list) {
            // Null entries are skipped, and so are users already added from an earlier, higher
            // list.
            if (user == null || members.containsKey(user.getUserID())) {
                continue;
            }
            // The role comes from the list the user was found in, replacing whatever role the JSON
            // held.
            user.setUserRole(role.ordinal());
            members.put(user.getUserID(), user);
            // The relation is raised only from NONE, so the first list that holds the viewer
            // decides it.
            if (user.getUserID() == myUserId && relation == Constants.USER_GROUP_RELATION.NONE.ordinal()) {
                relation = relationOfRole.ordinal();
            }
        }
        return relation;
    }

    /**
     * Keeps the answer for offline use under the group id, as GroupDetailsDownloadJobService does.
     */
    private void saveDetailsForOffline(JSONObject response) {
        try {
            OfflineGroupData offlineGroupData = new OfflineGroupData();
            // The copy is keyed by group id; the unique name is set only when the group has one,
            // so a later unique-name lookup can find it.
            offlineGroupData.setGroupId(groupListItems.getGroupId());
            if (!TextUtils.isEmpty(groupListItems.getGroupUniqueName())) {
                offlineGroupData.setGroupUniqueName(groupListItems.getGroupUniqueName());
            }
            // The whole answer is stored, so loadFromDatabase can feed it back through
            // showGroupDetails unchanged.
            offlineGroupData.setDetails(response.toString());
            databaseHandler.addOfflineGroupDetails(offlineGroupData);
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    /**
     * Brings the group's row in the group table (when the viewer has one) up to the server's
     * name, picture, description, privacy and the viewer's relation; its message time stays.
     */
    private void updateLocalGroup() {
        // A group that is not in the viewer's local list is not added here; only an existing row
        // is updated.
        GroupListItems localGroup = databaseHandler.getGroupFromGroupId(groupListItems.getGroupId());
        if (localGroup == null) {
            return;
        }
        localGroup.setGroupName(groupListItems.getGroupName());
        localGroup.setGroupPic(groupListItems.getGroupPic());
        localGroup.setGroupDesc(groupListItems.getGroupDesc());
        localGroup.setGroupIsPrivate(groupListItems.isGroupIsPrivate());
        databaseHandler.updateGroupEditableDetails(localGroup);
        // The relation is written only when it changed.
        if (localGroup.getMyGroupRelation() != groupListItems.getMyGroupRelation()) {
            databaseHandler.updateMyGroupRelation(localGroup.getGroupId(), groupListItems.getMyGroupRelation());
        }
    }

    //endregion

    //region Screen

    private void bindScreen() {
        // Called only after groupListItems has been set.
        toolbar.setTitle(groupListItems.getGroupName());
        String pic = groupListItems.getGroupPic();
        // The default picture is set first, so a group without one never keeps a picture from an
        // earlier bind.
        imgGroupPic.setImageResource(R.drawable.ic_default_group_pic);
        if (!TextUtils.isEmpty(pic)) {
            // A picture that cannot be loaded leaves the default one; the rest still shows.
            try {
                Picasso.get().load(pic).placeholder(R.drawable.ic_default_group_pic).into(imgGroupPic);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A new adapter is made on each bind with the current group and members. The adapter may
        // call reloadScreen after a role change.
        recyclerViewGroupMembers.setAdapter(new GroupDetailsAdapter(context, groupListItems, groupMembers, notificationObject));

        int relation = groupListItems.getMyGroupRelation();
        // A member gets the chat button. Anyone else gets the subscribe button, which is disabled
        // and relabelled while a subscription request is pending.
        if (isMember()) {
            btnSubscribe.setVisibility(View.GONE);
            btnOpenChat.setVisibility(View.VISIBLE);
        } else {
            btnOpenChat.setVisibility(View.GONE);
            btnSubscribe.setVisibility(View.VISIBLE);
            boolean pending = relation == Constants.USER_GROUP_RELATION.PENDING_SUBSCIBER.ordinal();
            btnSubscribe.setEnabled(!pending);
            btnSubscribe.setText(pending ? getString(R.string.subscription_requested) : getString(R.string.subscribe));
        }
        updateMenu();
    }

    private void updateMenu() {
        // The lock items depend on database lookups, so each call reads the current lock state.
        Menu menu = toolbar.getMenu();
        boolean known = groupListItems != null;
        boolean member = known && isMember();
        boolean admin = known && groupListItems.getMyGroupRelation() == Constants.USER_GROUP_RELATION.ADMIN.ordinal();
        boolean creator = known && groupListItems.getGroupCreatorId() == myUserId;
        // inLocalList requires membership, and locked requires inLocalList, so both lock items
        // stay hidden for non-members.
        boolean inLocalList = member && databaseHandler.getGroupFromGroupId(groupId) != null;
        boolean locked = inLocalList && databaseHandler.getGroupIsPasswordProtected(groupId);

        menu.findItem(R.id.menuShareInviteLink).setVisible(known && !TextUtils.isEmpty(groupListItems.getGroupUniqueName()));
        menu.findItem(R.id.menuGroupQrCode).setVisible(known && !TextUtils.isEmpty(groupListItems.getQrCodeURL()));
        menu.findItem(R.id.menuViewAllForms).setVisible(member);
        menu.findItem(R.id.menuAddSubscribers).setVisible(admin);
        menu.findItem(R.id.menuAssignNewRole).setVisible(admin);
        // getOtherAdmins leaves out the viewer, so a creator who is the only admin gets no removal
        // item.
        menu.findItem(R.id.menuRemoveAdmins).setVisible(creator && !getOtherAdmins().isEmpty());
        menu.findItem(R.id.menuLockChat).setVisible(inLocalList && !locked);
        menu.findItem(R.id.menuUnlockChat).setVisible(locked);
        // Any relation other than NONE can leave, which includes a pending subscription request.
        menu.findItem(R.id.menuLeaveGroup).setVisible(known
                && groupListItems.getMyGroupRelation() != Constants.USER_GROUP_RELATION.NONE.ordinal());
        menu.findItem(R.id.menuDeleteGroup).setVisible(creator);
    }

    /**
     * Subscribers, editors (also while asking to be one) and admins.
     */
    private boolean isMember() {
        // NONE and PENDING_SUBSCIBER are the relations not counted here.
        int relation = groupListItems.getMyGroupRelation();
        return relation == Constants.USER_GROUP_RELATION.SUBSCRIBER.ordinal()
                || relation == Constants.USER_GROUP_RELATION.PENDING_EDITOR.ordinal()
                || relation == Constants.USER_GROUP_RELATION.EDITOR.ordinal()
                || relation == Constants.USER_GROUP_RELATION.ADMIN.ordinal();
    }

    /**
     * Reads groupMembers, so it is empty while only the group-table row is shown.
     */
    private List<UserLocal> getOtherAdmins() {
        List<UserLocal> admins = new ArrayList<>();
        for (UserLocal user : groupMembers) {
            if (user.getUserRole() == UserLocal.USER_ROLE.ADMIN.ordinal() && user.getUserID() != myUserId) {
                admins.add(user);
            }
        }
        return admins;
    }

    /**
     * Gives the ids holding one role, for the screens that add subscribers and assign roles.
     */
    private List<Long> getMemberIds(UserLocal.USER_ROLE role) {
        List<Long> ids = new ArrayList<>();
        for (UserLocal user : groupMembers) {
            if (user.getUserRole() == role.ordinal()) {
                ids.add(user.getUserID());
            }
        }
        return ids;
    }

    //endregion

    //region Actions

    @Override
    public void onClick(View view) {
        // Taps before the group is known are ignored; both buttons are hidden then anyway.
        if (groupListItems == null) {
            return;
        }
        int id = view.getId();
        if (id == R.id.btnSubscribeGroup) {
            // The subscription itself, and any request for a private group, is handled by
            // CommonUtils.
            CommonUtils.subscribeGroup(context, groupListItems, myUserId, databaseHandler, mTracker);
        } else if (id == R.id.btnOpenGroupChat) {
            openChat();
        }
    }

    /**
     * Opens the group's chat, through the password screen when the chat is locked.
     */
    private void openChat() {
        // The chat needs a local row, so one is created first. The password check below then reads
        // that row.
        if (databaseHandler.getGroupFromGroupId(groupId) == null) {
            CommonUtils.createGroupIfDoesntExists(context, databaseHandler, myUserId, groupId,
                    groupListItems.getGroupName(), groupListItems.getGroupPic(), true);
        }
        // The lock flag comes from the local database, the same flag updateMenu reads.
        if (databaseHandler.getGroupIsPasswordProtected(groupId)) {
            Intent intent = new Intent(context, GroupPasswordActivity.class);
            intent.putExtra(Constants.GROUP_ID, groupId);
            intent.putExtra(Constants.GROUP_NAME, groupListItems.getGroupName());
            intent.putExtra(Constants.GROUP_PIC, groupListItems.getGroupPic());
            intent.putExtra(Constants.GROUP_PASSWORD_EXISTS, true);
            // The single saved password, "" when none, is passed as the existing one.
            intent.putExtra(Constants.EXISTING_GROUP_PASSWORD, userPreferences.getString("pref_group_password", ""));
            startActivity(intent);
        } else {
            ChatListActivity1.startActivity(context, groupId, groupListItems.getGroupName(), groupListItems.getGroupPic(), -1L);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Menu taps are consumed without effect until the group is known.
        if (groupListItems == null) {
            return true;
        }
        int id = item.getItemId();
        if (id == R.id.menuShareInviteLink) {
            CommonUtils.copyForwardInviteLink(context, groupListItems.getGroupUniqueName(), groupListItems.getGroupName());
        } else if (id == R.id.menuGroupQrCode) {
            Intent intent = new Intent(context, ViewAndShareQrCodeActivity.class);
            // The group goes to the QR code screen as a Gson JSON string.
            intent.putExtra("groupListItems", GsonUtils.getInstance().toJson(groupListItems));
            startActivity(intent);
        } else if (id == R.id.menuViewAllForms) {
            startActivity(new Intent(context, ShowAllFormsActivity.class).putExtra(Constants.GROUP_ID, groupId));
        } else if (id == R.id.menuAddSubscribers) {
            Intent intent = new Intent(context, InvitePeopleListActivity.class);
            intent.putExtra(Constants.USER_ID, myUserId);
            intent.putExtra(Constants.GROUP_ID, groupId);
            intent.putExtra(Constants.ADMINS_ARRAY, GsonUtils.getInstance().toJson(getMemberIds(UserLocal.USER_ROLE.ADMIN)));
            intent.putExtra(Constants.EDITORS_ARRAY, GsonUtils.getInstance().toJson(getMemberIds(UserLocal.USER_ROLE.EDITOR)));
            intent.putExtra(Constants.SUBSCRIBER_ARRAY, GsonUtils.getInstance().toJson(getMemberIds(UserLocal.USER_ROLE.SUBSCRIBER)));
            // The invite screen is asked to add people in the subscriber role.
            intent.putExtra(Constants.ROLE_TYPE, Constants.USER_GROUP_RELATION.SUBSCRIBER.ordinal());
            startActivityForResult(intent, RC_ADD_SUBSCRIBERS);
        } else if (id == R.id.menuAssignNewRole) {
            openAssignNewRole();
        } else if (id == R.id.menuRemoveAdmins) {
            Intent intent = new Intent(context, RemoveAdminsFromGroup.class);
            intent.putExtra("groupId", groupId);
            intent.putExtra("admins_List", GsonUtils.getInstance().toJson(getOtherAdmins()));
            startActivityForResult(intent, RC_REMOVE_ADMINS);
        } else if (id == R.id.menuLockChat || id == R.id.menuUnlockChat) {
            lockOrUnlockChat(id == R.id.menuLockChat);
        } else if (id == R.id.menuLeaveGroup) {
            confirmLeaveGroup();
        } else if (id == R.id.menuDeleteGroup) {
            AlertDialogUtils.showAlertDialogWithTwoButtons(context, getString(R.string.do_you_want_to_delete_group),
                    getString(R.string.delete), getString(R.string.cancel), new AlertDialogUtils.Listener() {
                        @Override
                        public void onPositiveButtonClick(DialogInterface dialog) {
                            deleteGroup();
                        }

                        @Override
                        public void onNegativeButtonClick(DialogInterface dialog) {
                            dialog.dismiss();
                        }
                    });
        }
        return true;
    }

    private void openAssignNewRole() {
        // A Gson round trip makes a copy, so clearing the latest chat changes only the copy sent
        // to the role screen and not groupListItems.
        GroupListItems group = GsonUtils.getInstance().fromJson(GsonUtils.getInstance().toJson(groupListItems), GroupListItems.class);
        group.setLatestChatForGroup(null);
        Intent intent = new Intent(context, AssignNewRoleActivity.class);
        intent.putExtra(Constants.GROUP_OBJECT, group);
        intent.putExtra(Constants.ADMINS_ARRAY, GsonUtils.getInstance().toJson(getMemberIds(UserLocal.USER_ROLE.ADMIN)));
        intent.putExtra(Constants.EDITORS_ARRAY, GsonUtils.getInstance().toJson(getMemberIds(UserLocal.USER_ROLE.EDITOR)));
        startActivityForResult(intent, RC_ASSIGN_NEW_ROLE);
    }

    /**
     * Opens the password screen to lock the chat, or to unlock it, as the group list does.
     */
    private void lockOrUnlockChat(boolean lock) {
        // "" means no group password has been saved.
        String savedPassword = userPreferences.getString("pref_group_password", "");
        Intent intent = new Intent(context, GroupPasswordActivity.class);
        intent.putExtra(Constants.GROUP_ID, groupId);
        intent.putExtra(Constants.GROUP_NAME, groupListItems.getGroupName());
        intent.putExtra(Constants.GROUP_PIC, groupListItems.getGroupPic());
        // Unlocking sends the remove flag with the saved password. Locking sends the saved
        // password only when one exists.
        if (!lock) {
            intent.putExtra(Constants.GROUP_PASSWORD_REMOVE, true);
            intent.putExtra(Constants.EXISTING_GROUP_PASSWORD, savedPassword);
        } else if (!savedPassword.equals("")) {
            intent.putExtra(Constants.EXISTING_GROUP_PASSWORD, savedPassword);
        }
        // The request code comes from resources and is matched against the same value in
        // onActivityResult.
        startActivityForResult(intent, getResources().getInteger(R.integer.group_lock_unlock_code));
    }

    /**
     * The creator hands the group to another admin first (AddSuperAdminToGroup); without another
     * admin but with other members, the creator is asked to make one. Everyone else leaves after
     * confirming.
     */
    private void confirmLeaveGroup() {
        // The viewer is the creator when the creator id equals the stored user id.
        boolean creator = groupListItems.getGroupCreatorId() == myUserId;
        // A creator with another admin picks a new creator first; a RESULT_OK from that screen
        // then calls leaveGroup in onActivityResult.
        if (creator && !getOtherAdmins().isEmpty()) {
            HashSet<Long> adminsArray = new HashSet<>();
            for (UserLocal admin : getOtherAdmins()) {
                adminsArray.add(admin.getUserID());
            }
            Intent intent = new Intent(context, AddSuperAdminToGroup.class);
            intent.putExtra("groupId", groupId);
            intent.putExtra("adminsArray", adminsArray);
            startActivityForResult(intent, RC_NEW_CREATOR);
            return;
        }
        // For example, a creator with 2 subscribers and no other admin has 3 members and is asked
        // to add an admin. A creator alone, or with no member lists shown, gets the plain leave
        // confirmation.
        if (creator && groupMembers.size() > 1) {
            AlertDialogUtils.showAlertDialogWithTwoButtons(context, getString(R.string.add_admin_before_leaving),
                    getString(R.string.add_admin), getString(R.string.cancel), new AlertDialogUtils.Listener() {
                        @Override
                        public void onPositiveButtonClick(DialogInterface dialog) {
                            openAssignNewRole();
                        }

                        @Override
                        public void onNegativeButtonClick(DialogInterface dialog) {
                            dialog.dismiss();
                        }
                    });
            return;
        }
        AlertDialogUtils.showAlertDialogWithTwoButtons(context, getString(R.string.do_you_want_to_leave_group),
                getString(R.string.leave), getString(R.string.cancel), new AlertDialogUtils.Listener() {
                    @Override
                    public void onPositiveButtonClick(DialogInterface dialog) {
                        leaveGroup();
                    }

                    @Override
                    public void onNegativeButtonClick(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * GROUP_UNSUBSCRIBE with this user as the subscriber; on success the group leaves the local
     * lists and the caller hears Constants.GROUP_UNSUBSCRIBED.
     */
    private void leaveGroup() {
        // The request body is the Gson JSON of a Subscriber holding this user and group.
        Subscriber subscriber = new Subscriber();
        subscriber.setUserID(myUserId);
        subscriber.setGroupID(groupId);
        String encrypted = null;
        try {
            encrypted = Encryption.encrypt(GsonUtils.getInstance().toJson(subscriber));
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Shows progress. The listener is shared with deleteGroup and differs only in its two
        // actions.
        WebServices.callPostAPI(context, Constants.GROUP_UNSUBSCRIBE, Encryption.getDataInKeyValuPair(encrypted), true,
                new GroupRemovedListener("groupUnSubscribed", Constants.GROUP_UNSUBSCRIBED));
    }

    /**
     * GROUP_DELETE ({"groupID", "userID"}); on success the caller hears Constants.GROUP_DELETED.
     */
    private void deleteGroup() {
        // The body is built by hand as a JSON object with the group and user ids.
        String encrypted = null;
        try {
            JSONObject body = new JSONObject();
            body.put("groupID", groupId);
            body.put("userID", myUserId);
            encrypted = Encryption.encrypt(body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        WebServices.callPostAPI(context, Constants.GROUP_DELETE, Encryption.getDataInKeyValuPair(encrypted), true,
                new GroupRemovedListener("groupDeleted", Constants.GROUP_DELETED));
    }

    /**
     * After leaving or deleting: drops the group from the database and its push topic, tells the
     * group list ({@code listAction} with "chatMyGroupId") and returns {@code resultAction}.
     */
    private class GroupRemovedListener implements WebServiceResponseListener {
        /**
         * listAction is the local broadcast action for the group list; resultAction is the action
         * of the intent returned to the caller.
         */
        private final String listAction;
        private final String resultAction;

        GroupRemovedListener(String listAction, String resultAction) {
            this.listAction = listAction;
            this.resultAction = resultAction;
        }

        @Override
        public void onSuccessResponse(JSONObject response) {
            try {
                // The local delete and the topic unsubscribe come before the broadcast. If either
                // throws, the broadcast is skipped, but the result is still set and the screen
                // closes.
                databaseHandler.deleteGroup(groupId);
                CommonUtils.unsubscribeTopicFirebase(groupListItems.getGroupUniqueName());
                Intent listIntent = new Intent(listAction);
                listIntent.putExtra("chatMyGroupId", groupId);
                LocalBroadcastManager.getInstance(context).sendBroadcast(listIntent);
            } catch (Exception e) {
                e.printStackTrace();
                CommonUtils.setErrorMessage(e.toString());
            }
            // Set after the try, so the caller hears of the removal even when local cleanup
            // failed.
            setResult(RESULT_OK, new Intent(resultAction));
            finish();
        }

        @Override
        public void onFailResponseError(JSONObject response) {
            // A refusal shows the server's reason, and the screen stays open with the group
            // unchanged.
            CommonUtils.showErrorAlertDialog(context, response.optString("reason", getString(R.string.somethingWentWrong)));
        }

        @Override
        public void onVolleyError(VolleyError error) {
            error.printStackTrace();
        }

        @Override
        public void onNetworkError(String message) {
            CommonUtils.showErrorAlertDialog(context, message);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK from the new-creator screen leaves the user in the
        // group.
        if (requestCode == RC_NEW_CREATOR) {
            // Another admin now owns the group, so this user may leave it.
            if (resultCode == RESULT_OK) {
                leaveGroup();
            }
        } else if (requestCode == RC_ASSIGN_NEW_ROLE || requestCode == RC_ADD_SUBSCRIBERS || requestCode == RC_REMOVE_ADMINS) {
            reloadScreen();
        } else if (requestCode == getResources().getInteger(R.integer.group_lock_unlock_code)) {
            if (groupListItems != null) {
                updateMenu();
            }
        }
    }

    //endregion

    //region Updates from elsewhere

    /**
     * Reloads when this group changes: a subscription from this screen, a finished details
     * download, or a push about its members.
     */
    private BroadcastReceiver groupChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                if ("groupSubscribed_ChangeView".equals(action)) {
                    // Broadcasts about other groups, or ones that come before the group is known,
                    // are ignored.
                    if (intent.getLongExtra("groupId", 0) != groupId || groupListItems == null) {
                        return;
                    }
                    // Coming from the home screen, a public group opens its chat at once and this
                    // screen closes. A private group stays, and the reload shows the request.
                    if (isFromMainActivity && !groupListItems.isGroupIsPrivate()) {
                        ChatListActivity1.startActivity(GroupDetailsActivity.this, groupId,
                                groupListItems.getGroupName(), groupListItems.getGroupPic(), -1L);
                        finish();
                    } else {
                        reloadScreen();
                    }
                } else if (Constants.GROUP_DETAILS_DOWNLOADED.equals(action)) {
                    // Shows the stored copy again without asking the server, whichever group the
                    // download was for.
                    loadFromDatabase();
                } else if (groupIdOf(intent) == groupId) {
                    reloadScreen();
                }
            } catch (Exception e) {
                e.printStackTrace();
                CommonUtils.setErrorMessage(e.toString());
            }
        }
    };

    /**
     * The group a push broadcast is about: its "chatMyGroupId", else its chat's group; 0 if none.
     */
    private static long groupIdOf(Intent intent) {
        // A broadcast without extras names no group.
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return 0;
        }
        Object id = extras.get("chatMyGroupId");
        // Only a Long value is taken as the id; any other type falls through to the chat object.
        if (id instanceof Long) {
            return (Long) id;
        }
        Object chat = extras.get("chat_object");
        if (chat instanceof ChatListItems) {
            return ((ChatListItems) chat).getChatMyGroupId();
        }
        return 0;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The actions heard: a subscription, a finished details download, and pushes about roles,
        // members or the group.
        IntentFilter filter = new IntentFilter("groupSubscribed_ChangeView");
        filter.addAction(Constants.GROUP_DETAILS_DOWNLOADED);
        filter.addAction("adminAdded");
        filter.addAction("editorAdded");
        filter.addAction("editorApproved");
        filter.addAction("editorRemoved");
        filter.addAction("subscriberAdded");
        filter.addAction("groupUpdated");
        LocalBroadcastManager.getInstance(this).registerReceiver(groupChangeReceiver, filter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the registration in onStart, so the screen hears nothing while stopped.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(groupChangeReceiver);
        try {
            // closeAppapi is called only once the whole app has gone to the background, not when
            // moving between its screens.
            if (CommonUtils.isAppIsInBackground(context)) {
                CommonUtils.closeAppapi(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen is reported to analytics by its class name.
        CommonUtils.sendDataToAnalytics(mTracker, getClass().getSimpleName());
        try {
            // The counterpart of onStop: openAppapi is called while the app is in the foreground.
            if (!CommonUtils.isAppIsInBackground(context)) {
                CommonUtils.openAppapi(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //endregion
}
