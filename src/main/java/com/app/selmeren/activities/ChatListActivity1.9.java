package com.app.selmeren.activities;
import selmeren.models.User;
import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.app.selmeren.R;
import com.app.selmeren.adapter.ChatListAdapter;
import com.app.selmeren.awsmanager.DownloadFileFromAWS;
import com.app.selmeren.awsmanager.UploadFileToAWS;
import com.app.selmeren.background.WebServices;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.database.DatabaseHandler;
import com.app.selmeren.encryption.Encryption;
import com.app.selmeren.interfaces.WebServiceResponseListener;
import com.app.selmeren.model.ChatListItems;
import com.app.selmeren.model.GroupListItems;
import com.app.selmeren.model.LastSeen;
import com.app.selmeren.utils.AlertDialogUtils;
import com.app.selmeren.utils.CommonUtils;
import com.app.selmeren.utils.FileUtils;
import com.app.selmeren.utils.GsonUtils;
import com.app.selmeren.utils.MediaPlayerUtils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Conversation screen for one chat. A negative groupId marks a one-to-one chat and a non-negative
 * one a group; the sign picks the endpoints, request keys and whether last-seen polling runs.
 */
public class ChatListActivity1 extends AppCompatActivity implements View.OnClickListener, View.OnLongClickListener,
        UploadFileToAWS.Listener, MediaPlayerUtils.Listener, SearchView.OnQueryTextListener, DownloadFileFromAWS.Listener {
    private RecyclerView recyclerViewChatList;
    private ChatListAdapter adapter;
    /**
     * chatArrayList backs the adapter. chatArrayListFiftyChats holds only the most recently
     * fetched page.
     */
    private List<ChatListItems> chatArrayList = new ArrayList<>();
    private List<ChatListItems> chatArrayListFiftyChats = new ArrayList<>();
    private Context context;
    private FloatingActionButton fab;
    private DatabaseHandler databaseHandler;
    public long groupId, toUserId, myUserId;
    public String groupName;
    private SwipeRefreshLayout swipeContainer;
    public boolean userBlocked;
    private User userObj;
    private SharedPreferences userPreferences;
    private Timer timershedule;
    private Menu menu;
    private ImageView btnAttachment;
    private TextView toolbarSubTitle;
    public String camVideoFilePath;
    public boolean isContextMode = false;
    public boolean isFromBroadcastGroup = false;

    /**
     * Request codes let the activity tell the gallery result apart from the camera capture result.
     */
    private static int VIDEO_SDCARD_PICKER_REQUEST_CODE = 1007;
    private static int CAMERA_VIDEO_CAPTURE = 2017;

    // Polls the other user's online / last-seen status every 15 seconds (one-to-one chats only)
    public void lastSeenStatusNormalScreen() {
        if (groupId < 0) {
            timershedule = new Timer();
            TimerTask lastSeenTask = new TimerTask() {
                @Override
                public void run() {
                    List<HashMap<String, String>> keyValuePairs = new ArrayList<>();
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("fromUserID", String.valueOf(myUserId));
                    hashMap.put("toUserID", String.valueOf(toUserId));
                    keyValuePairs.add(hashMap);

                    String keyValuePairJson = CommonUtils.getJsonData(keyValuePairs);
                    String dataJson = null;
                    try {
                        dataJson = Encryption.encrypt(keyValuePairJson);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    WebServices.callPostAPI(context, Constants.USER_LASTSEEN_NEW, Encryption.getDataInKeyValuPair(dataJson), false, new WebServiceResponseListener() {
                        @Override
                        public void onSuccessResponse(JSONObject jsonObject) {
                            try {
                                // If "data" is missing, getJSONObject throws. The catch below
                                // leaves the subtitle unchanged.
                                JSONObject dataObject = jsonObject.getJSONObject("data");
                                LastSeen lastSeen = new Gson().fromJson(dataObject.toString(), LastSeen.class);
                                // While isContextMode is true the subtitle is left untouched, so a
                                // poll cannot overwrite the contextual toolbar.
                                if (!isContextMode) {
                                    if (lastSeen.getStatus().equalsIgnoreCase("ONLINE")) {
                                        toolbarSubTitle.setVisibility(View.VISIBLE);
                                        toolbarSubTitle.setText("Online");
                                    } else {
                                        String lastSeenPrivacy = getSharedPreferences("MySharedPrefPrivacy", MODE_PRIVATE)
                                                .getString(Constants.PRIVACY_POLICY_LAST_SEEN, "");
                                        // Map own privacy setting to the same codes the server uses
                                        String myVisibility;
                                        // An empty or unrecognised preference (the default is "")
                                        // maps to "0", the same as "Everyone".
                                        if (lastSeenPrivacy.equals("Everyone")) {
                                            myVisibility = "0";
                                        } else if (lastSeenPrivacy.equals("Nobody")) {
                                            myVisibility = "1";
                                        } else if (lastSeenPrivacy.equals("MyContact")) {
                                            myVisibility = "2";
                                        } else {
                                            myVisibility = "0";
                                        }
                                        String lastSeenVisibility = lastSeen.getLastSeenVisibility();
                                        // Only these four pairs of (own, other) codes change the
                                        // subtitle. Any other pair, e.g. own "1" with other "0",
                                        // keeps whatever the last poll showed.
                                        if (myVisibility.equals("0") && lastSeenVisibility.equals("0")) {
                                            toolbarSubTitle.setVisibility(View.VISIBLE);
                                            toolbarSubTitle.setText("last seen recently");
                                        } else if (myVisibility.equals("1") && lastSeenVisibility.equals("1")) {
                                            toolbarSubTitle.setVisibility(View.GONE);
                                        } else if (myVisibility.equals("2") && lastSeenVisibility.equals("2")) {
                                            if (lastSeen.isShowLastSeen()) {
                                                toolbarSubTitle.setVisibility(View.VISIBLE);
                                                toolbarSubTitle.setText("last seen recently");
                                            } else {
                                                toolbarSubTitle.setVisibility(View.GONE);
                                            }
                                        } else if (myVisibility.equals("0") && lastSeenVisibility.equals("2")) {
                                            if (lastSeen.isShowLastSeen()) {
                                                toolbarSubTitle.setVisibility(View.VISIBLE);
                                                toolbarSubTitle.setText("last seen recently");
                                            } else {
                                                toolbarSubTitle.setVisibility(View.GONE);
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailResponseError(JSONObject jsonObject) {
                            try {
                                toolbarSubTitle.setVisibility(View.GONE);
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
                            toolbarSubTitle.setVisibility(View.GONE);
                        }
                    });
                }
            };
            // Delay 0 and period 15000 ms: the first poll runs at once, then every 15 seconds
            // until the Timer is cancelled.
            timershedule.schedule(lastSeenTask, 0, 15000);
        }
    }

    /**
     * Needs userObj and menu set, which happens in getUserDeatilsFromServer. Local state flips
     * only on status "success", compared case-insensitively. On any failure the menu title and
     * attachment button keep their old state.
     */
    private void blockAndUnblockUser(final boolean isToBlock) {
        String url = "";
        if (isToBlock) {
            url = Constants.BlOCK_USER;
        } else {
            url = Constants.UN_BlOCK_USER;
        }

        List<HashMap<String, String>> keyValuePairs = new ArrayList<>();
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("blockedFromUserID", String.valueOf(myUserId));
        hashMap.put("blockedToUserID", String.valueOf(userObj.getUserID()));
        keyValuePairs.add(hashMap);

        String keyValuePairJson = CommonUtils.getJsonData(keyValuePairs);
        String dataJson = null;
        try {
            dataJson = Encryption.encrypt(keyValuePairJson);
        } catch (IOException e) {
            e.printStackTrace();
        }

        WebServices.callPostAPI(context, url, Encryption.getDataInKeyValuPair(dataJson), false, new WebServiceResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject jsonObject) {
                try {
                    String status = jsonObject.getString("status");
                    if (status.equalsIgnoreCase("success")) {
                        if (isToBlock) {
                            userBlocked = true;
                            userObj.setIsBlockedNew(userBlocked);
                            menu.findItem(R.id.actionBlockUser).setTitle(getString(R.string.unblock_user));
                            btnAttachment.setVisibility(View.GONE);
                            CommonUtils.showToast(context, getString(R.string.user_blocked));
                        } else {
                            userBlocked = false;
                            userObj.setIsBlockedNew(userBlocked);
                            menu.findItem(R.id.actionBlockUser).setTitle(getString(R.string.block_user));
                            btnAttachment.setVisibility(View.VISIBLE);
                            CommonUtils.showToast(context, getString(R.string.user_unblocked));
                            // Unblocking also removes the id from the block list kept in
                            // preferences. Blocking does not add to it here.
                            CommonUtils.removeUserFromBlockList(userPreferences, toUserId);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailResponseError(JSONObject jsonObject) {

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

    private void getUserDeatilsFromServer(long toUserId) {
        // Only negative ids are handled. The server receives the positive value, e.g. -42 is sent
        // as "42". This parameter shadows the toUserId field.
        if (toUserId < 0) {
            String url = Constants.USER_GET_BY_USER_ID;

            List<HashMap<String,String>> keyValuePairs = new ArrayList<>();
            HashMap<String,String> hashMap = new HashMap<>();
            hashMap.put("fromUserID", String.valueOf(myUserId));
            hashMap.put("toUserID", String.valueOf(toUserId * -1));
            keyValuePairs.add(hashMap);

            String keyValuePairJson = CommonUtils.getJsonData(keyValuePairs);
            String dataJson = null;
            try {
                dataJson = Encryption.encrypt(keyValuePairJson);
            } catch (IOException e) {
                e.printStackTrace();
            }

            WebServices.callPostAPI(context, url, Encryption.getDataInKeyValuPair(dataJson), false, new WebServiceResponseListener() {
                @Override
                public void onSuccessResponse(JSONObject jsonObject) {
                    try{
                        JSONObject dataObject = jsonObject.getJSONObject("data");

                        Gson gson = GsonUtils.getInstance();
                        GroupListItems group = gson.fromJson(dataObject.toString(), GroupListItems.class);

                        // The response is first read as a group. Only when there is no group id
                        // (null or 0) is it treated as a user. Otherwise the block item and
                        // attachment button keep their current state.
                        if(group == null || group.getGroupId() == 0) {
                            MenuItem item = menu.findItem(R.id.actionBlockUser);
                            item.setVisible(true);

                            userObj = gson.fromJson(dataObject.toString(), User.class);
                            userBlocked = userObj.getIsBlockedNew();

                            // Last-seen polling starts only for an unblocked user. For a blocked
                            // user the subtitle is hidden instead.
                            if(!userBlocked) {
                                btnAttachment.setVisibility(View.VISIBLE);
                                lastSeenStatusNormalScreen();
                                item.setTitle(getString(R.string.block_user));
                            } else {
                                btnAttachment.setVisibility(View.GONE);
                                toolbarSubTitle.setVisibility(View.GONE);
                                item.setTitle(getString(R.string.unblock_user));
                            }
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                        CommonUtils.setErrorMessage(e.toString());
                    }
                }

                @Override
                public void onFailResponseError(JSONObject jsonObject) {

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

    private void createJsonclearChatP2P(long fromUserId, long toUserId) {
        try {
            String url = null;
            JSONObject clearChatObj = new JSONObject();
            // A negative id is a one-to-one chat. The server gets the positive user id in a
            // one-element array, e.g. -42 becomes toUserIDs [42]. A group id is sent as it is,
            // under "groupIDs" with "userID".
            if (toUserId < 0) {
                clearChatObj.put("fromUserID", fromUserId);
                JSONArray toUserIds = new JSONArray();
                long t = -1 * toUserId;
                toUserIds.put(t);
                clearChatObj.put("toUserIDs", toUserIds);
                url = Constants.P2P_CLEAR_CHAT_HOVER;
            } else {
                clearChatObj.put("userID", fromUserId);
                JSONArray groupIds = new JSONArray();
                groupIds.put(toUserId);
                clearChatObj.put("groupIDs", groupIds);
                url = Constants.GROUP_CLEAR_CHAT_HOVER;
            }
            // The signed id, not the negated one, is passed on, because the local database calls
            // after success use it as the group key.
            clearChatFromServerP2P(clearChatObj, toUserId, url);
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    private void clearChatFromServerP2P(JSONObject jsonObj, final long groupId, final String url) {
        String dataJson = null;
        try {
            dataJson = Encryption.encrypt(jsonObj.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
        WebServices.callPostAPI(context, url, Encryption.getDataInKeyValuPair(dataJson), true, new WebServiceResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject jsonObject) {
                try {
                    String status = jsonObject.getString("status");
                    if (status.equalsIgnoreCase("success")) {
                        // Local rows, the in-memory list and the view are cleared only after the
                        // server reports "success". On any other status nothing is removed
                        // locally.
                        databaseHandler.updateGroupLatestMessage(groupId, null);
                        databaseHandler.clearChatsForGroup(groupId);

                        chatArrayList.clear();
                        adapter.notifyDataSetChanged();
                        showRecyclerView(chatArrayList.size() > 0);

                        if (fab.isShown())
                            fab.hide();
                        Constants.GROUP_FRAGMENT_STATUS = true;
                        // The broadcast carries the same signed id that was used for the database
                        // calls.
                        sendBroadcastMessage("clearChats", groupId);
                    }
                } catch (Exception e){
                    e.printStackTrace();
                    CommonUtils.setErrorMessage(e.toString());
                }
            }

            @Override
            public void onFailResponseError(JSONObject jsonObject) {
                try {
                    // If "reason" is absent, getString throws and no dialog is shown.
                    CommonUtils.showErrorAlertDialog(context, jsonObject.getString("reason"));
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.setErrorMessage(e.toString());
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

    // Reloads the conversation when the list is swiped to refresh
    public void fetchTimelineAsync() {
        try {
            getConversationFromDB("normal", "swipe");
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    /**
     * "update_recycler" reloads the first page from offset 0. Any other mode appends the next
     * older page. Broadcast groups read through their own query.
     */
    private void get50ChatsFromDatabase(String mode, String scrollMode) {
        if (isFromBroadcastGroup) {
            if (mode.equalsIgnoreCase("update_recycler")) {
                chatArrayList.clear();
                chatArrayListFiftyChats = databaseHandler.getFifetyBroadcastChatsFromGroupId(groupId, 0);
                chatArrayList.addAll(chatArrayListFiftyChats);
                try {
                    // Collections.sort throws IllegalArgumentException when the comparator breaks
                    // its contract. It is caught so loading still finishes, but the order is then
                    // not guaranteed.
                    Collections.sort(chatArrayList, ascendComparator);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            } else {
                // The offset is the number of rows already loaded. Example: with 50 in the list,
                // the query starts at 50. This assumes chatArrayList holds only rows from these
                // queries.
                chatArrayListFiftyChats = databaseHandler.getFifetyBroadcastChatsFromGroupId(groupId, chatArrayList.size());
                if (chatArrayListFiftyChats.size() > 0) {
                    chatArrayList.addAll(chatArrayListFiftyChats);
                    try {
                        Collections.sort(chatArrayList, ascendComparator);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
                if (scrollMode.equalsIgnoreCase("swipe") && chatArrayListFiftyChats.size() != 0) {
                    // The first row of the new page is looked up after sorting, and the view
                    // scrolls there so the user lands where the older messages joined. indexOf
                    // relies on equals and returns -1 if the row is not found.
                    ChatListItems chatItem = chatArrayListFiftyChats.get(0);
                    final int indexOfChatItem = chatArrayList.indexOf(chatItem);
                    // Posted so the scroll runs after setChatListAdapter below has been applied.
                    recyclerViewChatList.post(new Runnable() {
                        @Override
                        public void run() {
                            recyclerViewChatList.getLayoutManager().scrollToPosition(indexOfChatItem);
                        }
                    });
                } else if (chatArrayListFiftyChats.size() == 0) {
                    // An empty page means there are no older rows, so the view goes straight to
                    // the top.
                    recyclerViewChatList.getLayoutManager().scrollToPosition(0);
                }
            }
        } else {
            if (mode.equalsIgnoreCase("update_recycler")) {
                chatArrayList.clear();
                chatArrayListFiftyChats = databaseHandler.getFifetyChatsFromGroupId(groupId, 0);
                chatArrayList.addAll(chatArrayListFiftyChats);
                try {
                    Collections.sort(chatArrayList, ascendComparator);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            } else {
                chatArrayListFiftyChats = databaseHandler.getFifetyChatsFromGroupId(groupId, chatArrayList.size());
                if (chatArrayListFiftyChats.size() > 0) {
                    chatArrayList.addAll(chatArrayListFiftyChats);
                    try {
                        Collections.sort(chatArrayList, ascendComparator);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
                if (scrollMode.equalsIgnoreCase("swipe") && chatArrayListFiftyChats.size() != 0) {
                    ChatListItems chatItem = chatArrayListFiftyChats.get(0);
                    final int indexOfChatItem = chatArrayList.indexOf(chatItem);
                    recyclerViewChatList.post(new Runnable() {
                        @Override
                        public void run() {
                            recyclerViewChatList.getLayoutManager().scrollToPosition(indexOfChatItem);
                        }
                    });
                } else if (chatArrayListFiftyChats.size() == 0) {
                    recyclerViewChatList.getLayoutManager().scrollToPosition(0);
                }
            }
        }

        // The refresh spinner is stopped whatever was loaded, including nothing.
        if (swipeContainer.isRefreshing()) {
            swipeContainer.setRefreshing(false);
        }
        setChatListAdapter(chatArrayList);
    }

    private void pickVideo() {
        final String[] choices;
        // Below API 19 only the gallery is offered, so the list and its positions differ by API
        // level.
        if (android.os.Build.VERSION.SDK_INT < 19) {
            choices = new String[]{getString(R.string.gallery)};
        } else {
            choices = new String[]{getString(R.string.camera), getString(R.string.gallery)};
        }
        AlertDialogUtils.showAlertDialogWithListOptions(context, choices, new AlertDialogUtils.OptionsListener() {
            @Override
            public void onOptionClick(DialogInterface dialog, int position) {
                try {
                    // The choice is matched by label, not position, because the option order
                    // depends on the API level.
                    if (choices[position].equals(getString(R.string.gallery))) {
                        FilePickerActivity.startActivity(context, ".mp4", VIDEO_SDCARD_PICKER_REQUEST_CODE, groupName);
                    } else {
                        // The runtime CAMERA check applies from API 23. Earlier versions rely on
                        // the install-time grant. When denied, this shows a dialog and does not
                        // request the permission.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            int checkSelfPermission = ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA);
                            if (checkSelfPermission == PackageManager.PERMISSION_GRANTED) {
                                // The pattern has one-second resolution, so two captures in the
                                // same second get the same file name.
                                SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy_HH-mm-ss");
                                String transactionDate = df.format(new Date());

                                // The file goes under the public Downloads folder of external
                                // storage.
                                File folder = new File(Environment.getExternalStorageDirectory()
                                        + "/" + Environment.DIRECTORY_DOWNLOADS);
                                File newImage = new File(folder + "/" + "Vid_"
                                        + transactionDate + ".mp4");
                                camVideoFilePath = "";
                                // Kept in a field so the path is still available when the
                                // CAMERA_VIDEO_CAPTURE result comes back to the activity.
                                camVideoFilePath = newImage.getAbsolutePath();
                                Intent videoCaptureIntent = FileUtils.handleVideoCaptureIntent(context, newImage);
                                startActivityForResult(videoCaptureIntent, CAMERA_VIDEO_CAPTURE);
                            } else {
                                CommonUtils.showPermissionsDeniedDialog(context);
                            }
                        } else {
                            // Same steps as the API 23+ branch, without the permission check.
                            SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy_HH-mm-ss");
                            String transactionDate = df.format(new Date());

                            File folder = new File(Environment.getExternalStorageDirectory()
                                    + "/" + Environment.DIRECTORY_DOWNLOADS);
                            File newImage = new File(folder + "/" + "Vid_"
                                    + transactionDate + ".mp4");
                            camVideoFilePath = "";
                            camVideoFilePath = newImage.getAbsolutePath();
                            Intent videoCaptureIntent = FileUtils.handleVideoCaptureIntent(context, newImage);
                            startActivityForResult(videoCaptureIntent, CAMERA_VIDEO_CAPTURE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.setErrorMessage(e.toString());
                }
            }
        });
    }


}
