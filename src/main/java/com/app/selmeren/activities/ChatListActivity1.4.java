package com.app.selmeren.activities;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.app.selmeren.R;
import com.app.selmeren.adapter.ChatListAdapter;
import com.app.selmeren.awsmanager.DownloadFileFromAWS;
import com.app.selmeren.awsmanager.UploadFileToAWS;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.database.DatabaseHandler;
import com.app.selmeren.model.ChatListItems;
import com.app.selmeren.model.GroupListItems;
import com.app.selmeren.utils.CommonUtils;
import com.app.selmeren.utils.MediaPlayerUtils;
import com.google.android.gms.common.api.GoogleApiClient;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class ChatListActivity1 extends AppCompatActivity implements View.OnClickListener,
        View.OnLongClickListener, UploadFileToAWS.Listener,
        MediaPlayerUtils.Listener, DownloadFileFromAWS.Listener, SearchView.OnQueryTextListener {

    private RecyclerView recyclerViewChatList;
    private DatabaseHandler databaseHandler;
    private ImageView imgSketch;
    private LinearLayout btnReadAudio;
    public boolean isFromBroadcastGroup = false;

    private GoogleApiClient mGoogleApiClient;
    private List<ChatListItems> chatArrayList = new ArrayList<>();
    public String screenName;
    private Menu menu;
    private SearchView searchView;
    private LinearLayout bottomMessageView, bottomRightView;
    private Parcelable state;
    private SwipeRefreshLayout swipeContainer;
    private Context context;
    private TextView toolbarSubTitle;
    private Timer timershedule;
    private LinearLayout layoutGroupsFeatures;
    private LinearLayout btnFeatureGroup, btnAddMembersTogroup;
    private TextView txtNoMessages;
    private ImageView imgShowGroupFeatures;
    private TextView txtBottomTextMessage;
    private GroupListItems groupListItems;
    public String groupName;
    public long groupId;
    public String chatToIdsName;
    private ChatListAdapter adapter;

    private void showRecyclerView(boolean isShowRecycler) {
        // The menu field is set only in onCreateOptionsMenu, so a call before that throws here.
        // The exception is swallowed so the view visibility below still updates.
        try {
            menu.findItem(R.id.actionClearMessage).setVisible(isShowRecycler);
            menu.findItem(R.id.searchChats).setVisible(isShowRecycler);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (isShowRecycler) {     //show recycler and hide group features
            // A groupId of zero or less is handled as a one-to-one chat, with no group panel.
            if (groupId <= 0) {
                recyclerViewChatList.setVisibility(View.VISIBLE);
                layoutGroupsFeatures.setVisibility(View.GONE);
            } else {

                // Only a group with one or two items may be showing nothing but its automatic
                // welcome line. That line is dropped so the group-features panel shows instead of
                // a near-empty list. For two items only the second is checked.
                if (chatArrayList.size() == 1 || chatArrayList.size() == 2) {
                    try {
                        boolean deleteRecyclerItem = false;
                        if (chatArrayList.size() == 1 && chatArrayList.get(0).getChatData().getText() != null) {
                            if (checkWelcomeToGroupMsg(chatArrayList.get(0))) {
                                deleteRecyclerItem = true;
                            }
                        } else if (chatArrayList.size() == 2 && chatArrayList.get(1).getChatData().getText() != null) {
                            if (checkWelcomeToGroupMsg(chatArrayList.get(1))) {
                                chatArrayList.remove(1);
                                adapter.notifyDataSetChanged();
                            }
                        }

                        if (deleteRecyclerItem) {
                            chatArrayList.remove(0);
                            adapter.notifyDataSetChanged();
                        }

                        if (chatArrayList.size() > 0) {
                            recyclerViewChatList.setVisibility(View.VISIBLE);
                            layoutGroupsFeatures.setVisibility(View.GONE);
                        } else {
                            showGroupFeaturesOnScreen();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        recyclerViewChatList.setVisibility(View.VISIBLE);
                        layoutGroupsFeatures.setVisibility(View.GONE);
                    }

                } else {
                    recyclerViewChatList.setVisibility(View.VISIBLE);
                    layoutGroupsFeatures.setVisibility(View.GONE);
                }
            }
        } else {
            if (groupId <= 0) {    //show no conversations found text on screen
                showMessageNoConversation();
            } else {
                //show add members , participants , edit group etc option on screen
                showGroupFeaturesOnScreen();
            }
        }
    }


    /**
     * Matches case-insensitively against "welcome to " plus the group name. With groupName
     * "Hikers", "WELCOME TO hikers" gives true. Null or empty text gives false.
     */
    public boolean checkWelcomeToGroupMsg(ChatListItems item) {
        String msg = "welcome to " + groupName;
        String chatMsg = item.getChatData().getText();
        if (!TextUtils.isEmpty(chatMsg)) {
            if (chatMsg.toLowerCase().equalsIgnoreCase(msg)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * This only hides the feature and add-member buttons. Private groups lose the feature button,
     * and non-admins lose the add-member button.
     */
    private void showGroupFeaturesOnScreen() {
        recyclerViewChatList.setVisibility(View.GONE);
        layoutGroupsFeatures.setVisibility(View.VISIBLE);
        imgShowGroupFeatures.setVisibility(View.VISIBLE);
        txtNoMessages.setVisibility(View.GONE);
        if (groupListItems.isGroupIsPrivate()) {
            btnFeatureGroup.setVisibility(View.GONE);
        }
        if (groupListItems.getMyGroupRelation() != Constants.USER_GROUP_RELATION.ADMIN.ordinal()) {
            btnAddMembersTogroup.setVisibility(View.GONE);
        }
    }

    private void showMessageNoConversation() {
        recyclerViewChatList.setVisibility(View.GONE);
        layoutGroupsFeatures.setVisibility(View.VISIBLE);
        imgShowGroupFeatures.setVisibility(View.GONE);
        txtNoMessages.setVisibility(View.VISIBLE);
        btnAddMembersTogroup.setVisibility(View.GONE);
        btnFeatureGroup.setVisibility(View.GONE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // This pairs with the registration in onStart, so list updates arrive only while the
        // screen is visible.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        mGoogleApiClient.disconnect();
        // The timer may not have been created, so a failure to cancel it is ignored.
        try {
            timershedule.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The app-close call is made only when the whole app has gone to the background, not
            // when moving to another screen.
            if (CommonUtils.isAppIsInBackground(context)) {
                CommonUtils.closeAppapi(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        IntentFilter filter = new IntentFilter("newChat");
        filter.addAction("newGroupChat");
        filter.addAction("editorAdded");
        filter.addAction("adminAdded");
        filter.addAction("chatReceived");
        filter.addAction("chatRead");
        filter.addAction("editorRemoved");
        filter.addAction(Constants.FILE_DOWNLOADED);
        filter.addAction(Constants.FILE_DOWNLOADING);
        filter.addAction(Constants.FILE_DOWNLOAD_PROGRESS_UPDATE);
        filter.addAction(Constants.FILE_UPLOAD_PROGRESS_UPDATE);
        filter.addAction(Constants.CHAT_SENT);
        filter.addAction(Constants.CHAT_SENT_FAILED);
        filter.addAction("syncCompleted");
        filter.addAction(Constants.GROUP_DETAILS_DOWNLOADED);

        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, filter);

        mGoogleApiClient.connect();


        getUserDeatilsFromServer(groupId);

        // Broadcast groups show the recipients' names as the toolbar subtitle.
        if (isFromBroadcastGroup) {
            toolbarSubTitle.setVisibility(View.VISIBLE);
            toolbarSubTitle.setText(chatToIdsName);
        }
    }

    private void setUpOptionForShowDetails(long groupId) {
        MenuItem itemShowDetails = menu.findItem(R.id.actionShowDetails);
        MenuItem itemGroupTasks = menu.findItem(R.id.action_task_manager);

        MenuItem linkItemInfo = menu.findItem(R.id.action_share_link);
        // Clear and search stay hidden while the list is empty.
        menu.findItem(R.id.actionClearMessage).setVisible(chatArrayList.size() > 0);
        menu.findItem(R.id.searchChats).setVisible(chatArrayList.size() > 0);
        generateSearchView();

        if (isFromBroadcastGroup) {
            linkItemInfo.setVisible(false);
            itemShowDetails.setTitle("Show Details");
        } else {
            // Negative ids open a user profile. Zero and positive ids show the group title and the
            // share link.
            if (groupId < 0) {
                itemShowDetails.setTitle
                        ("Show User Profile");
                linkItemInfo.setVisible(false);
            } else {
                linkItemInfo.setVisible(true);
                itemShowDetails.setTitle("Show Group Details");

                // The task manager item is only ever made visible here, and only for subscribers
                // of a group with a positive id.
                if (groupListItems.getGroupId() > 0 && (groupListItems.getMyGroupRelation() == Constants.USER_GROUP_RELATION.SUBSCRIBER.ordinal())) {
                    itemGroupTasks.setVisible(true);
                }
            }
        }
    }

    private void generateSearchView() {
        searchView = (SearchView) menu.
                findItem(R.id.searchChats).getActionView();
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        ImageView icon = searchView.findViewById(R.id.search_button);
        icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_search_white));
        ImageView searchIcon = searchView.findViewById(R.id.search_mag_icon);
        searchIcon.setVisibility(View.GONE);
        EditText txtSearch = ((EditText) searchView.findViewById(R.id.search_src_text));
        txtSearch.setTextColor(Color.WHITE);
        txtSearch.setHintTextColor(Color.WHITE);
        ImageView closeIcon = searchView.findViewById(R.id.search_close_btn);
        // The close button is disabled and blanked, so search is left through the close listener
        // only.
        closeIcon.setEnabled(false);
        closeIcon.setImageDrawable(null);
        searchView.setOnQueryTextListener(this);
        searchView.setPadding(0, 0, 0, 0);
        searchView.setQueryHint(getString(R.string.searchhhh));
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                managingBottomViewWhileInSearch(true);
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                menu.findItem(R.id.actionUpward).
                        setVisible(false);
                menu.findItem(R.id.actionDownward).setVisible(false);
                managingBottomViewWhileInSearch(false);
                // Returning false lets SearchView run its default collapse after the arrows are
                // hidden.
                return false;
            }
        });
    }

    private void managingBottomViewWhileInSearch(boolean isShow) {
        if (isShow) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams)
                    swipeContainer.getLayoutParams();
            // While searching, the bottom bars are hidden and the list takes their space.
            marginLayoutParams.setMargins(0, 0, 0, 0);
            swipeContainer.setLayoutParams(marginLayoutParams);
            bottomMessageView.setVisibility(View.GONE);
            bottomRightView.setVisibility(View.GONE);
        } else {
            bottomMessageView.setVisibility(View.VISIBLE);
            bottomRightView.setVisibility(View.VISIBLE);
            // This runs after the bars are made visible, so rights checks can hide them again and
            // reset the margin.
            handleBottomMessageView();
        }
    }

    private void getChatsAndMaintainRecyclerViewState(Intent intentMsg) {
        try {
            // The scroll state is saved before the list changes and restored at the end, so a full
            // reload does not jump back to the top.
            state = recyclerViewChatList.getLayoutManager()
                    .onSaveInstanceState();
            if (intentMsg.getAction().equals(Constants.FILE_DOWNLOADED)
                    || intentMsg.getAction().equals(Constants.FILE_DOWNLOADING)) {
                long chatId = intentMsg.getExtras().getLong(Constants.CHAT_ID);
                long chatgroupId = intentMsg.getExtras().getLong(Constants.GROUP_ID);
                int chatPos = intentMsg.getExtras().getInt(Constants.CHAT_POS);
                ChatListItems chatItem = databaseHandler.getChatFromChatId(chatId, chatgroupId);
                // A position of -1 asks for a full reload from the database. Any other value
                // updates the matching item in place.
                if (chatPos == -1) {
                    getConversationFromDB("update_recycler", "normal");
                } else {
                    for (ChatListItems item : chatArrayList) {
                        if (item.getChatId() == chatItem.getChatId()) {
                            int indexOfItem = chatArrayList.indexOf(item);
                            // set() replaces an element without a structural change, so calling it
                            // inside the for-each loop does not throw
                            // ConcurrentModificationException.
                            chatArrayList.set(indexOfItem, chatItem);
                            adapter.notifyItemChanged(indexOfItem);
                        }
                    }
                }
            } else if (intentMsg.getAction().equals("syncCompleted")) {
                // nothing to refresh after a sync
            } else if (intentMsg.getAction().equals("chatRead")) {
                long groupId = intentMsg.getExtras().getLong("chatMyGroupId");
                long fromUserId = intentMsg.getExtras().getLong("fromUserId");
                // The chat id extra is a comma-separated list, e.g. "12, 15" gives ids 12 and 15.
                // A non-numeric entry throws, and the outer catch then skips the remaining ids and
                // the scroll-state restore.
                String[] splitChats = intentMsg.getExtras().getString(Constants.CHAT_ID).split(",");
                for (String chatString : splitChats) {
                    long chatId = Long.parseLong(chatString.trim());

                    ChatListItems chatItem = databaseHandler.getChatFromChatId(chatId, groupId);
                    if (chatItem != null) {

                        for (ChatListItems item : chatArrayList) {
                            if (item.getChatId() == chatItem.getChatId()) {
                                int indexOfItem = chatArrayList.indexOf(item);
                                chatArrayList.set(indexOfItem, chatItem);
                                adapter.notifyItemChanged(indexOfItem);
                            }
                        }
                    }
                }
            } else if (intentMsg.getAction().equals("chatReceived")) {
                // A chat arriving while this screen is open counts as read, so the group's unread
                // count is reset to zero and stored.
                groupListItems.setUnreadMessagesCountForGroup(0);
                databaseHandler.updateUnreadCounts(groupListItems);
                long groupId = intentMsg.getExtras().getLong("chatMyGroupId");
                long fromUserId = intentMsg.getExtras().getLong("fromUserId");

                String[] splitChats = intentMsg.getExtras().getString(Constants.CHAT_ID).split(",");
                for (String chatString : splitChats) {
                    long chatId = Long.parseLong(chatString.trim());
                    ChatListItems chatItem = databaseHandler.getChatFromChatId(chatId, groupId);
                    if (chatItem != null) {

                        for (ChatListItems item : chatArrayList) {
                            if (item.getChatId() == chatItem.getChatId()) {
                                int indexOfItem = chatArrayList.indexOf(item);
                                chatArrayList.set(indexOfItem, chatItem);
                                adapter.notifyItemChanged(indexOfItem);
                            }
                        }
                    }
                }
            } else if (intentMsg.getAction().equals(Constants.CHAT_SENT)) {
                long chatId = intentMsg.getExtras().getLong(Constants.CHAT_ID);
                long groupId = intentMsg.getExtras().getLong("chatMyGroupId");
                screenName = intentMsg.getExtras().getString("screen_name");
                // Sends started from an external share are not updated in place here.
                if (!screenName.equalsIgnoreCase("EXTRENAL_SHARE")) {
                    ChatListItems chatItem = null;
                    // Broadcast groups keep their chats apart, so the lookup source must follow
                    // isFromBroadcastGroup.
                    if (isFromBroadcastGroup) {
                        chatItem = databaseHandler.getBroadcastChatFromChatId(chatId, groupId);
                    } else {
                        chatItem = databaseHandler.getChatFromChatId(chatId, groupId);
                    }

                    if (chatItem != null) {

                        for (ChatListItems item : chatArrayList) {
                            // A sent chat is matched by its token, not its chat id.
                            if (item.getChatToken() == chatItem.getChatToken()) {
                                int indexOfItem = chatArrayList.indexOf(item);

                                chatArrayList.set(indexOfItem, chatItem);
                                adapter.notifyItemChanged(indexOfItem);
                            }
                        }
                    }
                }
            } else {   //all other chats
                getConversationFromDB("update_recycler", "normal");
            }
            if (state != null) {
                recyclerViewChatList.getLayoutManager().onRestoreInstanceState(state);

            }

        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_chat_list_activity, menu);
        // The menu must be stored before setUpOptionForShowDetails, which reads this.menu.
        this.menu = menu;
        setUpOptionForShowDetails(groupId);
        return true;
    }

    private void handleBottomMessageView() {
        try {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams)
                    swipeContainer.getLayoutParams();
            // The bottom margin reserves room for the message input bar.
            int bottomMarigin = (int) getResources().getDimension(R.dimen._42sdp);
            if (groupListItems != null && groupListItems.getGroupId() > 0) {
                // Editors of an approved group get the full input bar. Editors of an unapproved
                // group get only the notice text. Everyone else gets neither, with no margin.
                if (ifEditorRightsAvailable(groupListItems) && groupListItems.isGroupIsApproved()) {
                    marginLayoutParams.setMargins(0, 0, 0, bottomMarigin);
                    swipeContainer.setLayoutParams(marginLayoutParams);
                    txtBottomTextMessage.setVisibility(View.GONE);
                    bottomMessageView.setVisibility(View.VISIBLE);
                    imgSketch.setVisibility(View.VISIBLE);
                    btnReadAudio.setVisibility(View.VISIBLE);
                } else if (ifEditorRightsAvailable(groupListItems) && !groupListItems.isGroupIsApproved()) {

                    marginLayoutParams.setMargins(0, 0, 0, 0);
                    swipeContainer.setLayoutParams(marginLayoutParams);
                    txtBottomTextMessage.setVisibility(View.VISIBLE);
                    bottomMessageView.setVisibility(View.GONE);
                    btnReadAudio.setVisibility(View.GONE);
                    imgSketch.setVisibility(View.GONE);
                } else {

                    marginLayoutParams.setMargins(0, 0, 0, 0);
                    swipeContainer.setLayoutParams(marginLayoutParams);
                    txtBottomTextMessage.setVisibility(View.GONE);
                    bottomMessageView.setVisibility(View.GONE);
                    btnReadAudio.setVisibility(View.GONE);
                    imgSketch.setVisibility(View.GONE);
                }
            } else {

                // For a null group or a non-positive group id, only the margin is set, and the bar
                // visibility is left unchanged.
                marginLayoutParams.setMargins(0, 0, 0, bottomMarigin);
                swipeContainer.setLayoutParams(marginLayoutParams);
            }


        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    /**
     * Any relation other than subscriber, pending editor or pending subscriber grants editing. The
     * comparison is on enum ordinals, so reordering USER_GROUP_RELATION changes who counts as an
     * editor.
     */
    private boolean ifEditorRightsAvailable(GroupListItems group) {
        if ((group.getMyGroupRelation() != Constants.USER_GROUP_RELATION.SUBSCRIBER.ordinal()) &&
                (group.getMyGroupRelation() != Constants.USER_GROUP_RELATION.PENDING_EDITOR.ordinal())
                && (group.getMyGroupRelation() != Constants.USER_GROUP_RELATION.PENDING_SUBSCIBER.ordinal())) {
            return true;
        } else
            return false;
    }
}
