/*
 * Fetches the user's recent group chats and one-to-one chats from the server and merges them into
 * the local database. onHandleWork reads the user id from the "user_details" preferences, sets the
 * shared fields, and posts an encrypted request carrying the user id and the re-login flag. On
 * success, an AsyncTask parses the response in processFetchedChats, which also creates any missing
 * one-to-one groups. It then stores the chats, recomputes each group's latest message time and
 * broadcasts "recentChatsFetched". The fields context, userPreferences, myUserId and
 * databaseHandler are set in onHandleWork and must be in place before the callback and the
 * background task use them.
 */
package com.app.selmeren.background;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import androidx.core.app.JobIntentService;

import androidx.annotation.Nullable;

import com.android.volley.VolleyError;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.database.DatabaseHandler;
import com.app.selmeren.encryption.Encryption;
import com.app.selmeren.interfaces.WebServiceResponseListener;
import com.app.selmeren.model.ChatData;
import com.app.selmeren.model.ChatListItems;
import com.app.selmeren.model.GroupListItems;
import com.app.selmeren.utils.CommonUtils;
import com.app.selmeren.utils.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetRecentChatsJobService extends JobIntentService {

    /**
     * Unique job ID for this service.
     */
    static final int JOB_ID = 1006;

    private Context context;
    private SharedPreferences userPreferences;
    /**
     * Read from "pref_user_id", with -1 when no id is stored. It separates the user's own messages
     * from received ones and is used to derive one-to-one group ids.
     */
    private long myUserId;
    private DatabaseHandler databaseHandler;
    private boolean reLogin;

    /**
     * Unlike the other job services, this does not catch exceptions from queuing, so they reach
     * the caller.
     */
    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, GetRecentChatsJobService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(@Nullable Intent intent) {
        context = getApplicationContext();
        userPreferences = getSharedPreferences("user_details", Context.MODE_PRIVATE);
        // The fields are filled before the null check; with a null intent nothing is fetched.
        myUserId = userPreferences.getLong("pref_user_id", -1);
        databaseHandler = DatabaseHandler.getInstance(context);
        if (intent != null) {
            reLogin = intent.getBooleanExtra(Constants.IS_RE_LOGIN, false);
            getRecentGroupChatsAndPersonalChats(myUserId, reLogin);
        }
    }

    /**
     * get groupchats and chats list
     *
     * @param userId  user id
     * @param reLogin re-login flag
     */
    private void getRecentGroupChatsAndPersonalChats(long userId, boolean reLogin) {
        String url = Constants.GROUP_RECENT_CHATS;

        List<HashMap<String, String>> requestList = new ArrayList<>();
        HashMap<String, String> hashMap = new HashMap<>();
        // Both values are sent as strings. For example, userID 42 with reLogin true becomes "42"
        // and "true", wrapped in a one-element list before JSON conversion and encryption.
        hashMap.put("userID", String.valueOf(userId));
        hashMap.put("reLogin", String.valueOf(reLogin));
        requestList.add(hashMap);
        String requestStr = null;
        try {
            // If encryption throws IOException, the trace is printed and requestStr stays null.
            requestStr = Encryption.encrypt(CommonUtils.getJsonData(requestList));
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The START and END log lines carry millisecond timestamps that bracket the server round
        // trip.
        Logger.showLog("TEST_TEST_TEST", "getRecentChats(): START -->" + System.currentTimeMillis());
        WebServices.callPostAPI(context, url, Encryption.getDataInKeyValuPair(requestStr), false, new WebServiceResponseListener() {
            @Override
            public void onSuccessResponse(final JSONObject response) {
                Logger.showLog("TEST_TEST_TEST", "getRecentChats(): END -->" + System.currentTimeMillis());

                // Parsing and database writes run in doInBackground; the broadcast is held back
                // until onPostExecute, after they finish.
                @SuppressLint("StaticFieldLeak") AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... voids) {
                        List<ChatListItems> chatItems = processFetchedChats(response);

                        // An empty result skips the insert, but groups are still re-timed below.
                        // processFetchedChats returns an empty list when parsing fails.
                        if (chatItems.size() > 0) {
                            databaseHandler.addNewChats(chatItems, true);
                        }

                        // Groups are read back after the insert, so both the groups created in
                        // processFetchedChats and the newly stored chats are included.
                        List<GroupListItems> groupsList = databaseHandler.getAllGroups("", 0);

                        /*Updating all the fetched groups one by one for latest message time*/
                        updateGroupsLatestChatTime(groupsList);

                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        // Listeners are told only after storing and re-timing are done; no failure
                        // callback sends this broadcast.
                        sendBroadcastMessage("recentChatsFetched");
                    }
                };

                task.execute();
            }

            // Only Volley errors print a trace; failure responses and network errors are dropped
            // without logging.
            @Override
            public void onFailResponseError(JSONObject object) {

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

    private void sendBroadcastMessage(String broadcastMsg) {
        CommonUtils.sendBroadcast(context, broadcastMsg);
    }

    /**
     * updating group items latest message time
     *
     * @param groupsList group list
     */
    private void updateGroupsLatestChatTime(List<GroupListItems> groupsList) {
        // For each group, fetches its newest stored chat and writes that chat's create time to the
        // group, both in the list and in the database. Groups with no chat are left unchanged.
        for (int i = 0; i < groupsList.size(); i++) {
            GroupListItems groupItem = groupsList.get(i);
            long myGroupId = groupItem.getGroupId();
            ChatListItems latestChat = databaseHandler.getLatestChatForGroup(myGroupId);
            if (latestChat != null) {
                long latestTime = latestChat.getChatCreateTime();
                groupItem.setLatestMessageTime(latestTime);
                // This writes back the same object already at index i, so the list is in fact
                // updated by setLatestMessageTime alone.
                groupsList.set(i, groupItem);
                databaseHandler.updateGroupLatestMessageTime(myGroupId, latestTime, latestChat);
            }
        }
    }

    /**
     * process recent created chats and groupChats which are fetched from server
     *
     * @param response response
     */
    private List<ChatListItems> processFetchedChats(JSONObject response) {
        // chatsList is filled only at the end. An exception anywhere in the parsing therefore
        // returns an empty list, though groups created before the exception stay created.
        List<ChatListItems> chatsList = new ArrayList<>();
        try {
            JSONObject data = response.getJSONObject("data");

            // A missing "gc" array throws and ends parsing with an empty result.
            JSONArray groupChatJsonArr = data.getJSONArray("gc");

            JSONArray convJsonArr = null;

            // "unseen" takes priority over "conversation"; with neither present, only group chats
            // are processed.
            if (data.has("unseen")) {
                convJsonArr = data.getJSONArray("unseen");
            } else if (data.has("conversation")) {
                convJsonArr = data.getJSONArray("conversation");
            }

            List<ChatListItems> tempGroupChats = new ArrayList<>();
            for (int i = 0; i < groupChatJsonArr.length(); i++) {
                JSONObject chatItem = groupChatJsonArr.getJSONObject(i);
                ChatListItems chatListItem = buildChatObjectFromGroupChat(chatItem);
                // Entries that fail to parse come back as null and are skipped.
                if (chatListItem != null) {
                    tempGroupChats.add(chatListItem);
                }
            }

            List<ChatListItems> tempChats = new ArrayList<>();
            // Keeps the first chat per conversation in array order; a new group takes its name and
            // picture from a chat sent by the other person when the response has one.
            Set<Long> groupIds = new HashSet<>();
            // Because groupIds lets through only one chat per group id, this set holds at most one
            // chat per conversation.
            Set<ChatListItems> tempOneToOneChats = new HashSet<>();
            if (convJsonArr != null) {
                for (int i = 0; i < convJsonArr.length(); i++) {
                    JSONObject chatItem = convJsonArr.getJSONObject(i);
                    ChatListItems chatListItem = buildChatObjectFromChat(chatItem);
                    if (chatListItem != null) {
                        // Chats whose sender is blocked, according to the stored preferences, are
                        // left out of both storage and group creation.
                        if (!CommonUtils.checkIfUserBlocked(userPreferences, chatListItem.getChatFromId())) {
                            tempChats.add(chatListItem);
                            if (!groupIds.contains(chatListItem.getChatMyGroupId())) {
                                groupIds.add(chatListItem.getChatMyGroupId());
                                tempOneToOneChats.add(chatListItem);
                            }
                        }
                    }
                }
            }

            List<GroupListItems> groupListItems = new ArrayList<>();
            for (ChatListItems chatListItem : tempOneToOneChats) {
                long myGroupId;
                // Derives the same id as buildChatObjectFromChat: the other party's id, negated.
                // For example, a chat from user 7 to me gives -7, and one from me to user 9 gives
                // -9.
                if (chatListItem.getChatFromId() == myUserId) {
                    myGroupId = chatListItem.getChatToId() * -1;
                } else {
                    myGroupId = chatListItem.getChatFromId() * -1;
                }
                // Only groups not yet in the database are created; existing groups keep their
                // stored name and picture.
                GroupListItems group = databaseHandler.getGroupFromGroupId(myGroupId);
                if (group == null) {
                    ChatListItems nameSource = nameSourceOf(tempChats, chatListItem, myGroupId, myUserId);
                    GroupListItems groupItem = new GroupListItems();
                    groupItem.setGroupId(myGroupId);
                    groupItem.setGroupName(nameSource.getChatFromName());
                    groupItem.setGroupPic(nameSource.getChatFromPic());
                    groupListItems.add(groupItem);
                }
            }

            // Called even when the list is empty. The groups exist before the caller stores the
            // chats that reference them.
            databaseHandler.createGroups(groupListItems, myUserId);

            chatsList.addAll(tempGroupChats);
            chatsList.addAll(tempChats);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return chatsList;

    }

    /**
     * process groupchat created by groupmembers
     *
     * @param chatObject chatobject in json format
     * @return chatobject as model object
     */
    private ChatListItems buildChatObjectFromGroupChat(JSONObject chatObject) {
        // A missing key or a bad value makes the method return null rather than a half-filled
        // item.
        ChatListItems chatListItem = null;
        try {
            chatListItem = new ChatListItems();
            chatListItem.setChatId(chatObject.getLong("groupChatID"));
            chatListItem.setChatFromId(chatObject.getLong("userID"));
            chatListItem.setChatFromName(chatObject.getString("name"));
            chatListItem.setChatMyGroupId(chatObject.getLong("groupID"));
            // Group chats use the server's groupID, unchanged, as both group and recipient.
            // One-to-one chats instead use a negated user id.
            chatListItem.setChatToId(chatObject.getLong("groupID"));
            chatListItem.setChatData(ChatData.fromJson(chatObject.getString("chatText")));
            chatListItem.setChatCreateTime(chatObject.getLong("chatCreateTime"));
            chatListItem.setChatToken(chatObject.getLong("token"));
            // Every fetched group chat is marked unread with status CHAT_SENT, including the
            // user's own.
            chatListItem.setChatUnread(true);
            chatListItem.setChatStatus(Constants.CHAT_STATUS.CHAT_SENT.ordinal());

        } catch (Exception e) {
            chatListItem = null;
            e.printStackTrace();
        }
        return chatListItem;
    }

    /**
     * process one-to-one chat objects
     *
     * @param chatObject chatobject in json format
     * @return chatobject as model object
     */
    private ChatListItems buildChatObjectFromChat(JSONObject chatObject) {
        ChatListItems chatListItem = null;
        try {
            chatListItem = new ChatListItems();
            // A fromUserID equal to myUserId marks the user's own message. It is stored as read,
            // and its group is keyed by the recipient.
            long userId = chatObject.getLong("fromUserID");
            long toUserId = chatObject.getLong("toUserID");
            long myGroupId;
            boolean isUnread = true;
            if (userId == myUserId) {
                myGroupId = toUserId * -1;
                isUnread = false;
            } else {
                myGroupId = userId * -1;
            }

            // The status ends at the highest flag set, because isRead is checked after
            // isDelivered. Both true gives CHAT_READ, only isDelivered gives CHAT_DELIVERED, and
            // neither gives CHAT_SENT.
            int chatStatus = Constants.CHAT_STATUS.CHAT_SENT.ordinal();

            // getBoolean throws if either flag is absent, so such a chat returns null and is
            // skipped.
            if (chatObject.getBoolean("isDelivered")) {
                chatStatus = Constants.CHAT_STATUS.CHAT_DELIVERED.ordinal();
            }

            if (chatObject.getBoolean("isRead")) {
                chatStatus = Constants.CHAT_STATUS.CHAT_READ.ordinal();
            }

            chatListItem.setChatId(chatObject.getLong("chatID"));
            chatListItem.setChatFromId(userId);
            chatListItem.setChatToId(chatObject.getLong("toUserID"));
            chatListItem.setChatFromName(chatObject.getString("name"));
            // The "name" and "pic" stored here are what nameSourceOf later copies into a new
            // group.
            chatListItem.setChatFromPic(chatObject.getString("pic"));
            chatListItem.setChatMyGroupId(myGroupId);
            chatListItem.setChatData(ChatData.fromJson(chatObject.getString("chatText")));
            chatListItem.setChatCreateTime(chatObject.getLong("chatCreateTime"));
            chatListItem.setChatToken(chatObject.getLong("token"));
            chatListItem.setChatUnread(isUnread);
            chatListItem.setChatStatus(chatStatus);

        } catch (Exception e) {
            chatListItem = null;
            e.printStackTrace();
        }
        return chatListItem;
    }

    /**
     * The chat that names a new one-to-one group: one sent in it by the other person when the
     * chats hold one, otherwise the given first chat.
     */
    static ChatListItems nameSourceOf(List<ChatListItems> chats, ChatListItems firstChat, long myGroupId, long myUserId) {
        // Scans the list in order and returns the first match. If the user sent every chat in that
        // conversation, the method falls back to firstChat.
        for (ChatListItems otherChat : chats) {
            if (otherChat.getChatMyGroupId() == myGroupId && otherChat.getChatFromId() != myUserId) {
                return otherChat;
            }
        }
        return firstChat;
    }
}
