/*
 * Shows one user's profile: picture, name, a count and list of that user's groups, and chat and
 * block or unblock actions. getUserDetails first renders any details cached in the database under
 * the negated user id, then enqueues GroupDetailsDownloadJobService; when that job broadcasts
 * GROUP_DETAILS_DOWNLOADED, the receiver re-reads the cache and handleUserObjectResponse renders
 * again. That render rebuilds userObj, which the menu, click handlers and block requests all read,
 * so those skip their work until one render has happened. The options menu can be created before
 * or after a render, so both sides update it and each checks for a null menu.
 */
package com.app.selmeren.activities;

import selmeren.models.User;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.app.selmeren.R;
import com.app.selmeren.adapter.UserProfileListAdapter;
import com.app.selmeren.background.GroupDetailsDownloadJobService;
import com.app.selmeren.background.WebServices;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.custom.HeaderView;
import com.app.selmeren.database.DatabaseHandler;
import com.app.selmeren.encryption.Encryption;
import com.app.selmeren.interfaces.WebServiceResponseListener;
import com.app.selmeren.model.GroupListItems;
import com.app.selmeren.model.OfflineGroupData;
import com.app.selmeren.model.UserLocal;
import com.app.selmeren.utils.AlertDialogUtils;
import com.app.selmeren.utils.CommonUtils;
import com.app.selmeren.utils.GsonUtils;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserProfileActivity extends AppCompatActivity implements View.OnClickListener, AppBarLayout.OnOffsetChangedListener {

    /**
     * Profile being shown, read from the launching intent; -1 when the extra is absent, in which
     * case nothing is loaded.
     */
    private long userId;
    private HeaderView floatingHeaderView;
    private HeaderView toolbarHeaderView;
    /**
     * True while the floating header is the visible one; onOffsetChanged flips it only when the
     * collapse state crosses, so each visibility change runs once per crossing.
     */
    private boolean isHideToolbarView = false;
    private TextView btnChat;
    private ImageView imgUserPic;
    private AppBarLayout appBarLayout;
    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView recyclerViewGroupsList;
    private CollapsingToolbarLayout collapsingToolbarLayout;
    private Toolbar toolbar;
    private Button fabChat;
    /**
     * Rebuilt by every call to handleUserObjectResponse and null until the first one; chat, call,
     * picture and block actions all read it.
     */
    private User userObj;
    private SharedPreferences userPreferences;
    /**
     * Kept from onCreateOptionsMenu so later renders can retitle or hide items; null until the
     * menu is first created.
     */
    private Menu menu;
    /**
     * Signed-in user's id from the "user_details" preferences; -1 means no signed-in user and
     * onCreate stops early.
     */
    private long myUserId;
    /**
     * Cache and download key for the shown profile, set by getUserDetails; the broadcast receiver
     * and the block callbacks reuse it to refresh.
     */
    private long groupId;
    private DatabaseHandler databaseHandler;
    private Context context;
    private Tracker mTracker;
    /**
     * Picture path from the last render; the toolbar click derives the full-size image path from
     * it.
     */
    private String strUserPic;
    /**
     * Taken from the cached details; when true both menu items are hidden, from whichever of the
     * render or the menu creation runs second.
     */
    private boolean isAlbumUser;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        try {
            context = this;
            mTracker = CommonUtils.obtainTrackerObject(context);
            // Cleared here so onResume reloads through this flag only if something sets it after
            // this activity was created.
            Constants.isNeedToGetUserDetails = false;
            databaseHandler = DatabaseHandler.getInstance(context);
            userPreferences = getSharedPreferences("user_details", MODE_PRIVATE);
            myUserId = userPreferences.getLong("pref_user_id", -1);
            // Without a signed-in user the method returns before userId is read and before any
            // view is bound or listener set.
            if (myUserId == -1) {
                return;
            }
            userId = getIntent().getLongExtra(Constants.USER_ID, -1);
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            setUpToolbar(toolbar);
            imgUserPic = (ImageView) findViewById(R.id.imgUserPic);
            btnChat = (TextView) findViewById(R.id.btnChat);
            appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);
            fabChat = (Button) findViewById(R.id.fabChat);
            recyclerViewGroupsList = (RecyclerView) findViewById(R.id.recyclerViewGroupsList);
            mLayoutManager = new LinearLayoutManager(this);
            recyclerViewGroupsList.setLayoutManager(mLayoutManager);
            collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsingToolbarLayout);
            collapsingToolbarLayout.setCollapsedTitleTextAppearance(R.style.collapsedappbar);
            collapsingToolbarLayout.setExpandedTitleTextAppearance(R.style.expandedappbar);
            toolbarHeaderView = (HeaderView) findViewById(R.id.toolbar_header_view);
            floatingHeaderView = (HeaderView) findViewById(R.id.float_header_view);
            collapsingToolbarLayout.setTitle("");

            toolbar.setOnClickListener(this);
            appBarLayout.setOnClickListener(this);
            btnChat.setOnClickListener(this);
            fabChat.setOnClickListener(this);
            appBarLayout.addOnOffsetChangedListener(this);

            // Loads cached details at once and starts a server download; the result comes back
            // later through the broadcast receiver.
            if (userId != -1) {
                getUserDetails(userId);
            }
            // Comparing ids decides whether the profile is the viewer's own; chatting with oneself
            // is hidden.
            if (userId == myUserId) {
                fabChat.setVisibility(View.GONE);
            } else {
                fabChat.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Register to receive messages.
        IntentFilter intentFilter = new IntentFilter(Constants.GROUP_DETAILS_DOWNLOADED);
        // The receiver stays registered from onStart to onStop, but it also checks
        // USER_PROFILE_ACTIVITY, which is true only between onResume and onPause.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, intentFilter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregister since the activity is not visible
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        try {
            // Runs after unregistering, so the app-closed call is made only when the whole app,
            // not just this screen, has gone to the background.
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
        // Read by mMessageReceiver; download broadcasts arriving while this is false are ignored.
        Constants.USER_PROFILE_ACTIVITY = true;
        try {
            CommonUtils.sendDataToAnalytics(mTracker, context.getClass().getSimpleName());
            if (!CommonUtils.isAppIsInBackground(context)) {
                CommonUtils.openAppapi(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // A reload triggered by the shared flag; the unconditional reload below also runs on
            // the same resume when userId is set.
            if (Constants.isNeedToGetUserDetails) {
                getUserDetails(userId);
            }
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }

        // Runs on every resume with a user id, including the first one right after onCreate. Each
        // call reads the cache and enqueues another download.
        if (userId != -1) {
            getUserDetails(userId);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // From here until onStop the receiver is still registered but drops every broadcast.
        Constants.USER_PROFILE_ACTIVITY = false;
    }

    /**
     * Re-renders from the database rather than from the intent, using the groupId stored by the
     * latest getUserDetails call.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!Constants.USER_PROFILE_ACTIVITY)
                return;
            String action = intent.getAction();
            if (action.equals(Constants.GROUP_DETAILS_DOWNLOADED)) {
                getDataFromDatabaseIfAvailable(groupId);
            }
        }
    };

    /**
     * Stores the menu first so handleMenuItems and hideAllMenuItems can reach it;
     * invalidateOptionsMenu re-runs this method after each block or unblock choice.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu1) {
        this.menu = menu1;
        getMenuInflater().inflate(R.menu.menu_user_profile_activity, menu1);
        try {
            // For another user, edit is hidden and block is shown; the title starts from the local
            // block list in preferences, then handleMenuItems replaces it from userObj once a
            // render has happened.
            if (userId != myUserId) {
                MenuItem item = menu1.findItem(R.id.action_edit_profile);
                MenuItem blockUserMenu = menu1.findItem(R.id.actionBlockUser);
                item.setVisible(false);
                blockUserMenu.setVisible(true);

                boolean isBlocked = CommonUtils.checkIfUserBlocked(userPreferences, userId);
                if (isBlocked) {
                    blockUserMenu.setTitle(getString(R.string.unblock_user));
                }
                handleMenuItems();
            }
            // Runs after the block setup, so an album user ends with both items hidden whatever
            // was set above.
            if (isAlbumUser) {
                hideAllMenuItems();
            }
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
        return true;
    }

    /**
     * Needs both a rendered user and a created menu, so it is called from each side and returns
     * quietly when either is missing.
     */
    private void handleMenuItems() {
        if (userObj == null)
            return;
        if (menu == null)
            return;
        if (CommonUtils.amISuperAdmin(userPreferences)) {
            if (userObj.getIsBlocked()) {
                menu.findItem(R.id.actionBlockUser).setTitle(getString(R.string.unblock_user));
            }
        }
        // This if/else sets the title in both branches, so after this method the block item reads
        // unblock exactly when getIsBlockedNew is true.
        if (userObj.getIsBlockedNew()) {
            menu.findItem(R.id.actionBlockUser).setTitle(getString(R.string.unblock_user));
        } else {
            menu.findItem(R.id.actionBlockUser).setTitle(getString(R.string.block_user));
        }
    }

    /**
     * For the block item, the current menu title, not userObj, decides whether the dialog and the
     * confirmed action block or unblock.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if (i == R.id.actionBlockUser) {
            String message = "";
            String positiveButtonText = "";
            if (item.getTitle().equals(getString(R.string.block_user))) {
                message = getString(R.string.do_you_want_to_block_user);
                positiveButtonText = getString(R.string.block);
            } else {
                message = getString(R.string.do_you_want_to_unblock_user);
                positiveButtonText = getString(R.string.unblock);
            }
            AlertDialogUtils.showAlertDialogWithTwoButtons(context, message, positiveButtonText, getString(R.string.cancel), new AlertDialogUtils.Listener() {
                @Override
                public void onPositiveButtonClick(DialogInterface dialogInterface) {
                    try {
                        // The title is read again when the user confirms, so the action matches
                        // the title at that moment.
                        if (item.getTitle().equals(getString(R.string.block_user))) {
                            // Super admins use their own endpoints and do not touch the local
                            // block list.
                            if (CommonUtils.amISuperAdmin(userPreferences)) {
                                blockUserSuperAdmin(true);
                            } else {
                                // A user the server already reports as blocked is not sent again;
                                // only a toast is shown.
                                if (userObj.getIsBlockedNew()) {
                                    CommonUtils.showToast(context, getString(R.string.user_already_blocked));
                                } else {
                                    if (!CommonUtils.isConnectionAvailable(UserProfileActivity.this)) {
                                        Toast.makeText(UserProfileActivity.this, "Check your internet connection.", Toast.LENGTH_LONG).show();
                                    } else {
                                        User blockedUser = new User();
                                        blockedUser.setUserID(userObj.getUserID());
                                        blockedUser.setName(userObj.getName());
                                        blockedUser.setPic(userObj.getPic());
                                        // The user is added to the local block list before the
                                        // request is sent. The failure callbacks remove it
                                        // again.
                                        CommonUtils.addUserToBlockList(userPreferences, blockedUser);
                                        blockUserRequest();
                                    }
                                }
                            }
                        } else {
                            // For a non-admin, the local block list entry is removed before
                            // anything else; a request is sent only if the server data still shows
                            // the user as blocked and a connection exists.
                            if (!CommonUtils.amISuperAdmin(userPreferences)) {
                                CommonUtils.removeUserFromBlockList(userPreferences, userId);
                                if (!userObj.getIsBlockedNew()) {
                                    CommonUtils.showToast(context, context.getString(R.string.user_unblocked));
                                } else {
                                    if (!CommonUtils.isConnectionAvailable(UserProfileActivity.this)) {
                                        Toast.makeText(UserProfileActivity.this, "Check your internet connection.", Toast.LENGTH_LONG).show();
                                    } else {
                                        unBlockUserRequest();
                                    }
                                }
                            } else {
                                blockUserSuperAdmin(false);
                            }

                        }
                        // Rebuilds the menu so the title reflects the local block list as just
                        // changed, before any server reply arrives.
                        invalidateOptionsMenu();
                    } catch (Exception e) {
                        e.printStackTrace();
                        CommonUtils.setErrorMessage(e.toString());
                    }
                }

                @Override
                public void onNegativeButtonClick(DialogInterface dialogInterface) {
                    dialogInterface.dismiss();
                }
            });

            return true;
        } else if (i == R.id.action_edit_profile) {
            try {
                Intent intent = new Intent(context, EditProfileActivity.class);
                // Tells EditProfileActivity it was opened from a profile screen.
                intent.putExtra("from_profile", true);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * isBlocked true posts to the block endpoint, false to the unblock one; both send the viewer
     * as blockedFromUserID and the profile as blockedToUserID, encrypted.
     */
    private void blockUserSuperAdmin(boolean isBlocked) {
        String url = "";
        if (isBlocked) {
            url = "https://server.example:8443/snais/user/block";
        } else {
            url = "https://server.example:8443/snais/user/unblock";
        }
        List<HashMap<String, String>> paramsList = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("blockedFromUserID", String.valueOf(myUserId));
        paramsMap.put("blockedToUserID", String.valueOf(userId));
        paramsList.add(paramsMap);
        String jsonData = CommonUtils.getJsonData(paramsList);
        String encJsonData = null;
        try {
            encJsonData = Encryption.encrypt(jsonData);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Success only shows a toast; unlike the non-admin requests, no download is queued, so the
        // menu title follows the next render.
        WebServices.callPostAPI(context, url, Encryption.getDataInKeyValuPair(encJsonData), true, new WebServiceResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject response) {
                if (isBlocked) {
                    CommonUtils.showToast(context, getString(R.string.user_blocked));
                } else {
                    CommonUtils.showToast(context, getString(R.string.user_unblocked));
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
            public void onNetworkError(String message) {
                CommonUtils.showErrorAlertDialog(context, message);
            }
        });

    }

    /**
     * The page title is hidden on the action bar because the header views show the name; the
     * navigation icon acts as back.
     */
    private void setUpToolbar(Toolbar toolbar) {
        if (toolbar != null) {
            toolbar.setTitleTextColor(Color.WHITE);
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
            setSupportActionBar(toolbar);

            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowTitleEnabled(false);
            }
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }


    /**
     * User 42 gives groupId -42. The cache is read before the download is queued, so a stored copy
     * renders immediately and the fresh one replaces it on broadcast.
     */
    private void getUserDetails(long userId1) {
        // Profile data is stored under the negated user id
        groupId = userId1 * -1;
        getDataFromDatabaseIfAvailable(groupId);
        getDataFromServer(groupId);
    }

    /**
     * Only queues the job; nothing is returned here, and new data reaches the screen through
     * GROUP_DETAILS_DOWNLOADED.
     */
    private void getDataFromServer(long groupId) {
        Intent intent = new Intent(context, GroupDetailsDownloadJobService.class);
        intent.putExtra(Constants.GROUP_ID, groupId);
        GroupDetailsDownloadJobService.enqueueWork(context, intent);

    }

    /**
     * Parses the cached server payload, rebuilds userObj, loads the picture, fills the group list
     * and header, and updates the menu; any exception in these steps is logged and later steps are
     * skipped.
     */
    private void handleUserObjectResponse(JSONObject response) {
        try {
            // A missing "status" key is treated as success; only a present non-success value shows
            // the reason and finishes the activity.
            if (response.has("status")) {
                if (!response.getString("status").equals("success")) {
                    CommonUtils.showErrorAlertDialogWithActivityFinishAction(context, response.getString("reason"));
                    return;
                }
            }
            // A payload without "data" throws here, so nothing on the screen changes.
            JSONObject jsonObjData = response.getJSONObject("data");
            userObj = GsonUtils.getInstance().fromJson(jsonObjData.toString(), User.class);

            // Copies the parsed user field by field into a new object; fields not copied stay at
            // their User defaults.
            User user = new User();
            user.setPic(userObj.getPic());
            user.setGender(userObj.getGender());
            user.setLoginType(userObj.getLoginType());
            user.setNoContact(userObj.getNoContact());
            user.setVerified(userObj.getVerified());
            user.setIsBlocked(userObj.getIsBlocked());
            user.setIsBlockedNew(userObj.getIsBlockedNew());
            user.setPublic(userObj.isPublic());
            // The viewer's own public flag is saved to preferences so other screens see the server
            // value.
            if (userObj.getUserID() == myUserId) {
                SharedPreferences.Editor prefEditor = userPreferences.edit();
                prefEditor.putBoolean("pref_user_is_profile_public", userObj.isPublic());
                prefEditor.apply();
            }
            user.setBio(userObj.getBio());
            user.setJoiningDate(userObj.getJoiningDate());
            user.setGcm(userObj.getGcm());
            user.setIsDeleted(userObj.getIsDeleted());
            user.setPhone(userObj.getPhone());
            user.setDob(userObj.getDob());
            user.setPlace(userObj.getPlace());
            user.setEmail(userObj.getEmail());
            user.setUserID(userObj.getUserID());
            user.setProfileStatus(userObj.getProfileStatus());
            user.setProfileStatusVisibility(userObj.getProfileStatusVisibility());

            try {
                // A name stored in the local database wins over the server name; if the lookup
                // throws, the name stays unset.
                UserLocal localUser = databaseHandler.getUserById(userObj.getUserID());
                if (localUser != null) {
                    user.setName(localUser.getName());
                } else {
                    user.setName(userObj.getName());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            userObj = user;

            strUserPic = userObj.getPic();
            // If there is no '/', lastIndexOf returns -1 and substring(0) keeps the whole string:
            // "a/b/pic.jpg" gives "pic.jpg", and "pic.jpg" stays "pic.jpg". A null pic leaves no
            // file path and no server picture is loaded.
            String imageFilePath = null;
            if (strUserPic != null) {
                int startIndexOfImage = strUserPic.lastIndexOf("/");
                String imageName = strUserPic.substring(startIndexOfImage + 1);
                imageFilePath = CommonUtils.getInternalStorageDirectory() + File.separator + imageName;
            }
            // A picture passed in the intent takes priority over the server picture on every
            // render.
            if (getIntent().hasExtra(Constants.GROUP_PIC)) {
                String filePath = getIntent().getStringExtra(Constants.GROUP_PIC);
                Picasso.get().load(filePath).into(imgUserPic);
            } else if (strUserPic != null) {
                // The saved file is used only when offline and it exists; otherwise the picture is
                // downloaded through CommonUtils and also loaded straight from its URL.
                if (!CommonUtils.isConnectionAvailable(context) && CommonUtils.checkIfFileExists(imageFilePath)) {
                    File mediaFile = new File(imageFilePath);
                    Picasso.get().load(mediaFile).into(imgUserPic);
                } else {
                    try {
                        CommonUtils.downloadImagePicasso(context, strUserPic);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                    try {
                        Picasso.get().load(strUserPic).into(imgUserPic);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
            }

            JSONArray jsonArray = new JSONArray();
            int groupCount = 0;
            // Without "groups" no adapter is set, so the list keeps whatever an earlier render
            // showed.
            if (response.has("groups")) {
                jsonArray = response.getJSONArray("groups");
                List<GroupListItems> groupListItemsList = (List<GroupListItems>) GsonUtils.getInstance().fromJson(jsonArray.toString(), new TypeToken<List<GroupListItems>>() {
                }.getType());
                // The viewer's own profile keeps private groups; another user's list is filtered
                // below.
                if (userObj.getUserID() == myUserId) {
                    UserProfileListAdapter adapter = null;
                    CommonUtils.sendEventDataToAnalytics(mTracker, context.getString(R.string.details_page), "Self Details Opened", CommonUtils.getMyNameAndUserId(context));
                    adapter = new UserProfileListAdapter(context, groupListItemsList, userObj);
                    recyclerViewGroupsList.setAdapter(adapter);

                } else {
                    CommonUtils.sendEventDataToAnalytics(mTracker, context.getString(R.string.details_page), "User Details Opened", CommonUtils.getOtherUserNameAndUserId(userObj.getName(), userObj.getUserID()) + ", " + CommonUtils.getMyNameAndUserId(context));
                    // Other users' private groups are not shown
                    Iterator<GroupListItems> i = groupListItemsList.iterator();
                    while (i.hasNext()) {
                        GroupListItems obj = i.next();
                        if (obj.isGroupIsPrivate()) {
                            i.remove();
                        }
                    }

                    UserProfileListAdapter adapter = null;
                    adapter = new UserProfileListAdapter(context, groupListItemsList, userObj);
                    recyclerViewGroupsList.setAdapter(adapter);
                }
                groupCount = groupListItemsList.size();
            }
            // The count is the number of groups in the list, taken after private groups are removed
            // for other users. With 5 groups of which 2 are private, the list shows 3 and the
            // title says 3. Without a "groups" key the title shows 0.
            String title = String.format(getString(R.string.num_groups_subscribed), groupCount);
            // Both headers get the same text; onOffsetChanged decides which one is visible.
            toolbarHeaderView.bindTo(userObj.getName(), title);
            floatingHeaderView.bindTo(userObj.getName(), title);
            // Called after userObj is replaced so the block title reflects the latest data.
            handleMenuItems();
            // When the key is absent, isAlbumUser keeps its previous value.
            if (jsonObjData.has("isAlbumUser")) {
                isAlbumUser = jsonObjData.getBoolean("isAlbumUser");
                if (isAlbumUser) {
                    // Without a menu yet, onCreateOptionsMenu hides the items once it exists.
                    hideAllMenuItems();
                }
            }
            // The local picture copy is removed after every render; any exception here, including
            // one from a null path, is only logged.
            try {
                new File(imageFilePath).delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns when the menu does not exist yet; onCreateOptionsMenu then hides the items itself.
     */
    private void hideAllMenuItems() {
        if (menu == null)
            return;
        menu.findItem(R.id.action_edit_profile).setVisible(false);
        menu.findItem(R.id.actionBlockUser).setVisible(false);
    }

    /**
     * Id 0 is never looked up; a missing record returns without rendering, and unparsable stored
     * details are only logged.
     */
    private void getDataFromDatabaseIfAvailable(long groupid) {
        OfflineGroupData offlineGroupData = null;
        if (groupid != 0) {
            offlineGroupData = databaseHandler.getOfflineGroupDetails(groupid, null);
        }

        if (offlineGroupData == null)
            return;
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(offlineGroupData.getDetails());
            handleUserObjectResponse(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * fabChat and appBarLayout forward to btnChat and toolbar, so each action has one
     * implementation; every case needs a rendered userObj before it acts.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fabChat:
                try {
                    // performClick runs this same method again with the btnChat case.
                    btnChat.performClick();
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.setErrorMessage(e.toString());
                }
                break;
            case R.id.btnCall:
                try {
                    if (userObj != null) {
                        String phon = userObj.getPhone();
                        CommonUtils.callPhone(context, phon);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.setErrorMessage(e.toString());
                }
                break;
            case R.id.btnChat:
                try {
                    if (userObj != null) {
                        initiateChat(userObj);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.setErrorMessage(e.toString());
                }
                break;
            case R.id.toolbar:
                try {
                    if (userObj != null) {
                        String path = "";
                        try {
                            // "x/pic_thumb.jpg" becomes "x/pic_normal.jpg"; a null strUserPic
                            // throws here and the default picture path is used instead.
                            path = strUserPic.replace("_thumb", "_normal");
                        } catch (Exception e) {
                            path = "https://s3.ap-south-1.amazonaws.com/example-data/default/ic_default_profile_pic.png";
                        }
                        Intent openFileActivity = new Intent(context, FileDisplayActivity.class);
                        // A picture passed in the intent replaces the derived path, matching what
                        // the header shows.
                        if (getIntent().hasExtra(Constants.GROUP_PIC)) {
                            String filePath = getIntent().getStringExtra(Constants.GROUP_PIC);
                            path = filePath;
                            openFileActivity.putExtra(Constants.CHAT_IMAGE, path);
                        } else {
                            openFileActivity.putExtra(Constants.CHAT_IMAGE, path);
                        }
                        context.startActivity(openFileActivity);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.setErrorMessage(e.toString());
                }
                break;
            case R.id.appBarLayout:
                try {
                    toolbar.callOnClick();

                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.setErrorMessage(e.toString());
                }
                break;
        }
    }

    /**
     * The chat is opened with the negated user id, the same key scheme getUserDetails uses.
     */
    private void initiateChat(User user) {
        long userId = user.getUserID();
        String userName = user.getName();
        String userPic = user.getPic();
        ChatListActivity1.startActivity(context, userId * -1, userName, userPic, -1L);
    }

    /**
     * verticalOffset runs from 0 when expanded to -maxScroll when collapsed. With maxScroll 300,
     * offset -300 gives 1.0 and shows the toolbar header; -150 gives 0.5 and shows the floating
     * one. With both values 0 the division gives NaN, both comparisons fail and nothing changes.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        try {
            int maxScroll = appBarLayout.getTotalScrollRange();
            float percentage = (float) Math.abs(verticalOffset) / (float) maxScroll;
            if (percentage == 1f && isHideToolbarView) {
                toolbarHeaderView.setVisibility(View.VISIBLE);
                floatingHeaderView.setVisibility(View.GONE);
                isHideToolbarView = !isHideToolbarView;
            } else if (percentage < 1f && !isHideToolbarView) {
                toolbarHeaderView.setVisibility(View.GONE);
                floatingHeaderView.setVisibility(View.VISIBLE);
                isHideToolbarView = !isHideToolbarView;
            }
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    /**
     * Sent after the user was already added to the local block list. A "success" status, compared
     * ignoring case, queues a fresh download; each failure callback removes the user from the list
     * again.
     */
    private void blockUserRequest() {
        String url = Constants.BlOCK_USER;
        List<HashMap<String, String>> paramsList = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("blockedFromUserID", String.valueOf(myUserId));
        paramsMap.put("blockedToUserID", String.valueOf(userId));
        paramsList.add(paramsMap);
        String jsonData = CommonUtils.getJsonData(paramsList);
        String encJsonData = null;
        try {
            encJsonData = Encryption.encrypt(jsonData);
        } catch (IOException e) {
            e.printStackTrace();
        }

        WebServices.callPostAPI(context, url, Encryption.getDataInKeyValuPair(encJsonData), false, new WebServiceResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject response) {
                try {
                    String status = response.getString("status");
                    if (status.equalsIgnoreCase("success")) {
                        getDataFromServer(groupId);
                        CommonUtils.showToast(context, getString(R.string.user_blocked));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailResponseError(JSONObject response) {
                CommonUtils.removeUserFromBlockList(userPreferences, userId);
                try {
                    CommonUtils.showErrorAlertDialog(context, response.getString("reason"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onVolleyError(VolleyError error) {
                error.printStackTrace();
                CommonUtils.removeUserFromBlockList(userPreferences, userId);
                CommonUtils.showToast(context, getString(R.string.somethingWentWrong));
            }

            @Override
            public void onNetworkError(String message) {
                CommonUtils.removeUserFromBlockList(userPreferences, userId);
                CommonUtils.showErrorAlertDialog(context, message);
            }
        });

    }

    /**
     * The local entry was already removed before this call; success removes it again and queues a
     * fresh download. Failure callbacks show nothing and do not put the entry back.
     */
    private void unBlockUserRequest() {
        String url = Constants.UN_BlOCK_USER;
        List<HashMap<String, String>> paramsList = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("blockedFromUserID", String.valueOf(myUserId));
        paramsMap.put("blockedToUserID", String.valueOf(userId));
        paramsList.add(paramsMap);
        String jsonData = CommonUtils.getJsonData(paramsList);
        String encJsonData = null;
        try {
            encJsonData = Encryption.encrypt(jsonData);
        } catch (IOException e) {
            e.printStackTrace();
        }

        WebServices.callPostAPI(context, url, Encryption.getDataInKeyValuPair(encJsonData), false, new WebServiceResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject response) {
                try {
                    String status = response.getString("status");
                    if (status.equalsIgnoreCase("success")) {
                        CommonUtils.showToast(context, getString(R.string.user_unblocked));
                        getDataFromServer(groupId);
                        CommonUtils.removeUserFromBlockList(userPreferences, userId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailResponseError(JSONObject response) {

            }

            @Override
            public void onVolleyError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onNetworkError(String message) {

            }
        });


    }
}
