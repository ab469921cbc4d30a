package com.app.selmeren.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Px;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.cardview.widget.CardView;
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
import com.app.selmeren.model.ChatData;
import com.app.selmeren.model.ChatListItems;
import com.app.selmeren.model.GroupListItems;
import com.app.selmeren.utils.CommonUtils;
import com.app.selmeren.utils.GsonUtils;
import com.app.selmeren.utils.MediaPlayerUtils;
import com.vanniktech.emoji.EmojiEditText;
import com.vanniktech.emoji.EmojiPopup;
import com.vanniktech.emoji.emoji.Emoji;
import com.vanniktech.emoji.listeners.OnEmojiBackspaceClickListener;
import com.vanniktech.emoji.listeners.OnEmojiClickedListener;
import com.vanniktech.emoji.listeners.OnEmojiPopupDismissListener;
import com.vanniktech.emoji.listeners.OnEmojiPopupShownListener;
import com.vanniktech.emoji.listeners.OnSoftKeyboardCloseListener;
import com.vanniktech.emoji.listeners.OnSoftKeyboardOpenListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Conversation screen for one group, broadcast group or person-to-person chat. Chats are shown
 * from the local database in pages, and older pages are pulled from the server into that database
 * when needed.
 */
public class ChatListActivity1 extends AppCompatActivity implements View.OnClickListener, View.OnLongClickListener, UploadFileToAWS.Listener,
        MediaPlayerUtils.Listener, DownloadFileFromAWS.Listener, SearchView.OnQueryTextListener {

    private Context context;
    private SharedPreferences userPreferences;
    public long myUserId;
    public long groupId;
    public boolean isFromBroadcastGroup = false;
    private DatabaseHandler databaseHandler;
    private List<ChatListItems> chatArrayList = new ArrayList<>();
    private List<ChatListItems> chatArrayListFiftyChats = new ArrayList<>();
    private RecyclerView recyclerViewChatList;
    private RelativeLayout rootView;
    private ChatListAdapter adapter;

    public boolean isAllChatsReceivedFromBackend = false;
    public boolean isPageOneCalled = false;
    private SwipeRefreshLayout swipeContainer;
    public boolean isScrollToPosition = false;
    public long unreadMessagesCount = 0;
    public int oldSize = 0;
    private GroupListItems groupListItems;
    ImageView ivBold;
    int startSelection=-1;
    int endSelection=-1;
    String part1;
    String part2;
    String part3;
    private EmojiEditText edtTxtChatMessage;
    private TextView titleName, chatBody;
    private EmojiPopup emojiPopup;
    private ImageView btnEmojiEnableDisable, replyViewClose, replyImage;
    private Timer timershedule;


    private LinearLayout bottomReplyView;
    private CardView cardBottomReplyView;

    public ChatListItems chatToReply;











    /**
     * Extra items appear only for the message field. Item ids 1 and 2 identify them when a
     * selection is handled.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        int id = v.getId();
        if (id == R.id.edtTxtChatMessage) {
            menu.add(0, 1, 0, "Fetch New Username");
            menu.add(0, 2, 0, "Check For Duplicate");

        }
    }

    /**
     * Wraps the selected range in asterisks. For example, "hello world" with selection 6 to 11
     * becomes "hello *world*". Requires 0 <= startSelection <= endSelection <= text length. The
     * initial -1 values would throw StringIndexOutOfBoundsException.
     */
    public void test(String s) {

        String string = edtTxtChatMessage.getText().toString();

        Log.d("selectedText", "selectedText " + edtTxtChatMessage.getText().toString().substring(startSelection, endSelection) + "|" + startSelection + "|" + endSelection);

        part1 = edtTxtChatMessage.getText().toString().substring(0, startSelection);
        part2 = edtTxtChatMessage.getText().toString().substring(startSelection, endSelection);
        part3 = edtTxtChatMessage.getText().toString().substring(endSelection, string.length());

        edtTxtChatMessage.setText(part1 + "*" + part2 + "*" + part3+"");
        ivBold.setVisibility(View.GONE);
    }





    /**
     * Pages through local chats using chatArrayList.size() as the offset, so each call appends the
     * next page. For broadcast groups, "update_recycler" instead clears the list and reloads from
     * offset 0. After every append the whole list is re-sorted with ascendComparator before the
     * adapter is refreshed.
     */
    private void getConversationFromDB(String update_recycler, String swipe) {

        if (adapter == null) {
            setChatListAdapter(chatArrayList);
        }

        if (isFromBroadcastGroup) {
            if (update_recycler.equalsIgnoreCase("update_recycler")) {
                chatArrayList.clear();
                chatArrayListFiftyChats = databaseHandler.getFifetyBroadcastChatsFromGroupId(groupId, 0);
                chatArrayList.addAll(chatArrayListFiftyChats);
                try {
                    Collections.sort(chatArrayList, ascendComparator);
                    setChatListAdapter(chatArrayList);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }

            } else {
                chatArrayListFiftyChats = databaseHandler.getFifetyBroadcastChatsFromGroupId(groupId, chatArrayList.size());
                if (chatArrayListFiftyChats.size() > 0) {
                    chatArrayList.addAll(chatArrayListFiftyChats);
                    try {
                        Collections.sort(chatArrayList, ascendComparator);
                        setChatListAdapter(chatArrayList);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                // After a swipe, keep the first row of the newly loaded page in view. The scroll
                // is posted so it runs after the adapter has laid out the enlarged list. indexOf
                // depends on ChatListItems.equals.
                if (swipe.equalsIgnoreCase("swipe") && chatArrayListFiftyChats.size() != 0) {

                    ChatListItems items = chatArrayListFiftyChats.get(0);
                    final int indexOfChatItem = chatArrayList.indexOf(items);
                    recyclerViewChatList.post(new Runnable() {
                        public void run() {
                            recyclerViewChatList.getLayoutManager().scrollToPosition(indexOfChatItem);
                        }
                    });


                } else if (chatArrayListFiftyChats.size() == 0) {


                    recyclerViewChatList.getLayoutManager().scrollToPosition(0);
                }
            }
        } else {
            chatArrayListFiftyChats = databaseHandler.getFifetyChatsFromGroupId(groupId, chatArrayList.size());
            if (chatArrayListFiftyChats.size() > 0) {
                chatArrayList.addAll(chatArrayListFiftyChats);
                try {
                    Collections.sort(chatArrayList, ascendComparator);
                    setChatListAdapter(chatArrayList);
                    // Jumps to the first unread message only once per screen. isScrollToPosition
                    // stops later pages from scrolling again.
                    if (!isScrollToPosition && unreadMessagesCount > 0) {
                        isScrollToPosition = true;
                        scrollToChatposition((int) unreadMessagesCount);
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }

            }

            if (swipe.equalsIgnoreCase("swipe") && chatArrayListFiftyChats.size() != 0) {

                ChatListItems items = chatArrayListFiftyChats.get(0);
                oldSize = chatArrayList.size();
                final int indexOfChatItem = chatArrayList.indexOf(items);
                recyclerViewChatList.post(new Runnable() {
                    public void run() {

                        recyclerViewChatList.getLayoutManager().scrollToPosition(indexOfChatItem);
                    }
                });

                // On a swipe the server is also asked for older chats, even though the database
                // had rows. The refresh spinner is then cleared by the fetch callbacks, not below.
                fetchConversationFromServer(update_recycler, swipe);
                return;
            } else if (chatArrayListFiftyChats.size() != 0 && chatArrayList.size() < 25 && !isPageOneCalled) {
                if (!isAllChatsReceivedFromBackend) {
                    isPageOneCalled = true;
                    fetchConversationFromServer(update_recycler, swipe);
                    return;
                }
            }
        }
        // Reached only when no server request was started.
        setLoaderRefreshingToFalse();
    }

    /**
     * Target row is size minus unread count. For example, 40 chats with 5 unread scroll to row 35.
     * If the unread count exceeds the list size, it falls back to row 0.
     */
    private void scrollToChatposition(final int unreadMessagesCount) {


        recyclerViewChatList.post(new Runnable() {

            @Override
            public void run() {
                try {
                    int scrollToPosition = chatArrayList.size() - unreadMessagesCount;
                    if (scrollToPosition >= 0) {
                        recyclerViewChatList.scrollToPosition(scrollToPosition);
                    } else {
                        recyclerViewChatList.scrollToPosition(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


    }


    /**
     * Exceptions are ignored, so this is harmless when the spinner is absent or not refreshing.
     */
    private void setLoaderRefreshingToFalse() {
        try {
            if (swipeContainer.isRefreshing()) {
                swipeContainer.setRefreshing(false);
            }
        } catch (Exception ignore) {
        }

    }

    /**
     * Requests the page of chats before the first entry of the sorted list. An empty list sends a
     * cursor of 0, which asks for the newest page. Once an empty page has marked the history
     * complete, this returns at once.
     */
    private void fetchConversationFromServer(final String update_recycler, final String swipe) {

        if (isAllChatsReceivedFromBackend) {
            setLoaderRefreshingToFalse();
            return;
        }

        userPreferences.getBoolean("first_time", false);
        // The spinner is shown before the request, and every callback path below turns it off.
        swipeContainer.setRefreshing(true);
        String api_url;
        JSONObject jsonObject = new JSONObject();
        long last_chat_id = 0;
        if (chatArrayList.size() > 0) {
            last_chat_id = chatArrayList.get(0).getChatId();
        }
        long myGroupId = 0;
        if (chatArrayList.size() > 0) {
            myGroupId = chatArrayList.get(0).getChatMyGroupId();
        }
        // A positive groupId selects the group endpoint. Anything else is treated as a
        // person-to-person chat.
        if (groupId > 0) {
            api_url = Constants.getGroupConversation;
            try {
                jsonObject.put("userID", myUserId);
                jsonObject.put("groupID", groupId);
                jsonObject.put("lastGroupChatID", last_chat_id);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            api_url = Constants.getP2PConversation;
            //First time last chat id will be zero
            try {
                jsonObject.put("userID", myUserId);
                // The other user's id is the negated my-group id of the first loaded chat. For
                // example, -42 sends 42. With no chats loaded it sends 0.
                jsonObject.put("otherUserID", myGroupId * -1);
                jsonObject.put("lastChatID", last_chat_id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        String json = null;
        try {
            json = Encryption.encrypt(jsonObject.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }

        WebServices.callPostAPI(context, api_url, Encryption.getDataInKeyValuPair(json), false, new WebServiceResponseListener() {
            @Override
            public void onSuccessResponse(final JSONObject jsonObject) {


                // Parsing and the database write run off the main thread. onPostExecute runs on
                // the main thread and updates the list.
                new AsyncTask<Void, Void, Boolean>() {
                    @Override
                    protected Boolean doInBackground(Void... voids) {
                        List<ChatListItems> chatList = new ArrayList<>();
                        boolean isChatListAvailable = false;
                        try {
                            if (jsonObject.has("data")) {
                                JSONArray dataArrayArray = jsonObject.getJSONArray("data");
                                if (dataArrayArray != null && dataArrayArray.length() > 0) {
                                    int size = dataArrayArray.length();

                                    // replied-to chat id -> index of the entry in the response array
                                    Map<Long, Integer> replayChatId = new HashMap<>();

                                    // First pass, keyed by the inReplyOf id. Only ids above 0 are
                                    // recorded. A non-numeric value is skipped. When several
                                    // entries share an inReplyOf id, the later index overwrites
                                    // the earlier.
                                    for (int i = 0; i < size; i++) {
                                        if (dataArrayArray.getJSONObject(i).has("inReplyOf")) {


                                            try {
                                                long replay = Long.parseLong(dataArrayArray.getJSONObject(i).getString("inReplyOf"));
                                                if (replay > 0) {
                                                    replayChatId.put(replay, i);
                                                }
                                            } catch (NumberFormatException e) {
                                                e.printStackTrace();
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }


                                        }
                                    }


                                    for (int i = 0; i < size; i++) {
                                        // This returns null for a malformed entry. The next line
                                        // then throws, and the outer catch drops the whole page.
                                        ChatListItems chatListItems = buildChatObjectFromGroupChat(dataArrayArray.getJSONObject(i));

                                        if (chatListItems.getIdInReplyOf() > 0) {
                                            long idInReplayOf = chatListItems.getIdInReplyOf();

                                            if (idInReplayOf > 0) {

                                                if (replayChatId.containsKey(idInReplayOf)) {

                                                    // Stores, as Gson JSON, the entry at the index
                                                    // recorded in the first pass.
                                                    chatListItems.setDataInReplyOf(GsonUtils.getInstance().toJson(buildChatObjectFromGroupChat(dataArrayArray.getJSONObject(replayChatId.get(idInReplayOf)))));
                                                }
                                            }
                                        }
                                        chatList.add(chatListItems);

                                    }


                                    // Only a non-empty page is written to the database, and only
                                    // then is the list re-read from it.
                                    if (chatList.size() > 0) {
                                        databaseHandler.addOldGroupChats(chatList);
                                        isChatListAvailable = true;
                                    }

                                } else {
                                    // An empty "data" array marks the history as complete. A
                                    // response without a "data" key leaves the flag unchanged.
                                    isAllChatsReceivedFromBackend = true;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            setLoaderRefreshingToFalse();
                        }
                        return isChatListAvailable;
                    }

                    @Override
                    protected void onPostExecute(Boolean isChatListAvailable) {
                        super.onPostExecute(isChatListAvailable);
                        if (isChatListAvailable) {
                            // Re-reads through the normal paging path, so server rows are merged
                            // and sorted the same way as local ones.
                            getConversationFromDB(update_recycler, swipe);
                        } else {
                            // Nothing new arrived. The list is shown only if it already holds
                            // chats.
                            showRecyclerView(chatArrayList.size() > 0);
                        }
                        setLoaderRefreshingToFalse();
                    }
                }.execute();
            }

            @Override
            public void onFailResponseError(JSONObject object) {
                Log.i("Check issue", object.toString());
                setLoaderRefreshingToFalse();
            }

            @Override
            public void onVolleyError(VolleyError err) {
                err.printStackTrace();
                setLoaderRefreshingToFalse();
            }

            @Override
            public void onNetworkError(String networkError) {
                Log.i("Check issue", networkError);
                setLoaderRefreshingToFalse();
            }
        });
    }


    /**
     * Maps one server chat object onto ChatListItems. Group and person-to-person responses use
     * different field names. Returns null if any required field is missing or chatText cannot be
     * parsed. The caller fills dataInReplyOf, so it starts as "".
     */
    public ChatListItems buildChatObjectFromGroupChat(JSONObject jsonObjectResult) {
        ChatListItems chatListItemsObject = new ChatListItems();
        try {
            ChatData chatData = GsonUtils.getInstance().fromJson(jsonObjectResult.getString("chatText"), ChatData.class);
            int int_chat_status = Constants.CHAT_STATUS.CHAT_SENT.ordinal();
            String name = "";
            if (jsonObjectResult.has("name")) {
                name = jsonObjectResult.getString("name");
            }
            long idInReplyOf = 0;
            if (jsonObjectResult.has("inReplyOf")) {

                try {
                    // A non-numeric inReplyOf is treated as 0, meaning "not a reply".
                    idInReplyOf = Long.parseLong(jsonObjectResult.getString("inReplyOf"));
                } catch (NumberFormatException e) {
                    idInReplyOf = 0;
                    e.printStackTrace();
                } catch (JSONException e) {
                    idInReplyOf = 0;
                    e.printStackTrace();
                }

            }
            if (groupId > 0) {
                chatListItemsObject.setChatId(jsonObjectResult.getLong("groupChatID"));
                chatListItemsObject.setChatFromId(jsonObjectResult.getLong("userID"));
                chatListItemsObject.setChatFromName(name);
                chatListItemsObject.setChatMyGroupId(jsonObjectResult.getLong("groupID"));
                chatListItemsObject.setChatToId(jsonObjectResult.getLong("groupID"));
                chatListItemsObject.setChatData(chatData);
                chatListItemsObject.setChatCreateTime(jsonObjectResult.getLong("chatCreateTime"));
                chatListItemsObject.setChatToken(jsonObjectResult.getLong("token"));
                // Group chats are always stored as unread with status CHAT_SENT.
                chatListItemsObject.setChatUnread(true);
                chatListItemsObject.setChatStatus(int_chat_status);
                chatListItemsObject.setIdInReplyOf(idInReplyOf);
                chatListItemsObject.setDataInReplyOf("");
            } else {
                // Order matters here. isRead is checked last, so a read chat ends as CHAT_READ
                // even when it was also delivered.
                if (jsonObjectResult.getBoolean("isDelivered")) {
                    int_chat_status = Constants.CHAT_STATUS.CHAT_DELIVERED.ordinal();
                }
                if (jsonObjectResult.getBoolean("isRead")) {
                    int_chat_status = Constants.CHAT_STATUS.CHAT_READ.ordinal();
                }
                chatListItemsObject.setChatId(jsonObjectResult.getLong("chatID"));
                chatListItemsObject.setChatFromId(jsonObjectResult.getLong("fromUserID"));
                chatListItemsObject.setChatFromName(name);
                chatListItemsObject.setChatToId(jsonObjectResult.getLong("toUserID"));
                chatListItemsObject.setChatData(chatData);
                chatListItemsObject.setChatStatus(int_chat_status);
                chatListItemsObject.setChatCreateTime(jsonObjectResult.getLong("chatCreateTime"));
                // Person-to-person rows are stored under this screen's groupId, not under a value
                // from the response.
                chatListItemsObject.setChatMyGroupId(groupId);
                chatListItemsObject.setChatToken(jsonObjectResult.getLong("token"));
                chatListItemsObject.setChatUnread(jsonObjectResult.getBoolean("isRead"));
                chatListItemsObject.setIdInReplyOf(idInReplyOf);
                chatListItemsObject.setDataInReplyOf("");
            }
        } catch (Exception e) {
            chatListItemsObject = null;
            e.printStackTrace();
        }
        return chatListItemsObject;

    }


    //-------Code for Reply Section---------//-------//

    private void setupReplyView() {

        cardBottomReplyView = findViewById(R.id.cardBottomReplyView);
        bottomReplyView = findViewById(R.id.bottomReplyView);
        replyViewClose = findViewById(R.id.replyViewClose);
        replyImage = findViewById(R.id.replyImage);
        titleName = findViewById(R.id.titleName);
        chatBody = findViewById(R.id.chatBody);

        replyViewClose.setOnClickListener(view -> {
            hideAndClearRepliedObject();
        });
    }

    /**
     * Closes the reply bar and drops chatToReply. It then restores the schedule row (except for
     * broadcast groups) and the fifth row for admins and editors. Failures, for example
     * groupListItems not being set, are caught and only logged.
     */
    final void hideAndClearRepliedObject() {
        cardBottomReplyView.setVisibility(View.GONE);
        bottomReplyView.setVisibility(View.GONE);
        chatToReply = null;
        clearContextMode();
        try {
            if (!isFromBroadcastGroup)
                (findViewById(R.id.linearSchedule)).setVisibility(View.VISIBLE);
            if (groupListItems.getMyGroupRelation() == Constants.USER_GROUP_RELATION.ADMIN.ordinal()
                    || groupListItems.getMyGroupRelation() == Constants.USER_GROUP_RELATION.EDITOR.ordinal())
                (findViewById(R.id.fifthRow)).setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //-------Code for Reply Section---------//

    //-------Code for Emoji Section---------//-------//

    private void setupEmojiPopup() {
        // The button icon tracks the popup state: keyboard icon while it is shown, smiley after it
        // is dismissed. Closing the soft keyboard also dismisses the popup.
        emojiPopup = EmojiPopup.Builder.fromRootView(rootView).setOnEmojiBackspaceClickListener(new OnEmojiBackspaceClickListener() {
            @Override
            public void onEmojiBackspaceClicked(View v) {

            }
        }).setOnEmojiClickedListener(new OnEmojiClickedListener() {
            @Override
            public void onEmojiClicked(@NonNull Emoji emoji) {

            }
        }).setOnEmojiPopupShownListener(new OnEmojiPopupShownListener() {
            @Override
            public void onEmojiPopupShown() {
                // Change icon of the button to show a keyboard.
                btnEmojiEnableDisable.setImageResource(R.drawable.ic_keyboard);
            }
        }).setOnSoftKeyboardOpenListener(new OnSoftKeyboardOpenListener() {
            @Override
            public void onKeyboardOpen(@Px int keyBoardHeight) {

            }
        }).setOnEmojiPopupDismissListener(new OnEmojiPopupDismissListener() {
            @Override
            public void onEmojiPopupDismiss() {
                // Change the icon back to a smiley face.
                btnEmojiEnableDisable.setImageResource(R.drawable.ic_smiley);
            }
        }).setOnSoftKeyboardCloseListener(new OnSoftKeyboardCloseListener() {
            @Override
            public void onKeyboardClose() {
                if (emojiPopup != null && emojiPopup.isShowing()) {
                    emojiPopup.dismiss();
                }
            }
        }).build(edtTxtChatMessage);
    }

    //-------Code for Emoji Section---------//

    @Override
    protected void onDestroy() {
        // The trimmed draft is saved per groupId, so it can be restored for this conversation. The
        // timer is cancelled in its own try block, so it is still attempted if saving the draft
        // fails.
        super.onDestroy();
        try {

            String stringTempMsgDraft = edtTxtChatMessage.getText().toString().trim();
            CommonUtils.addTempTextForGroupId(userPreferences, groupId, stringTempMsgDraft);
            MediaPlayerUtils.releaseMediaPlayer();
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }

        try {
            timershedule.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
