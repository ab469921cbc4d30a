package com.app.airit.activities;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import com.app.airit.R;
import com.app.airit.adapter.ChatListAdapter;
import com.app.airit.awsmanager.DownloadFileFromAWS;
import com.app.airit.awsmanager.UploadFileToAWS;
import com.app.airit.constants.Constants;
import com.app.airit.customviews.CircularImageView;
import com.app.airit.database.DatabaseHandler;
import com.app.airit.model.BroadcastCreateGroup;
import com.app.airit.model.ChatContact;
import com.app.airit.model.ChatData;
import com.app.airit.model.ChatForm;
import com.app.airit.model.ChatListItems;
import com.app.airit.model.ChatPoll;
import com.app.airit.model.GroupListItems;
import com.app.airit.model.News;
import com.app.airit.model.UserLocal;
import com.app.airit.utils.CommonUtils;
import com.app.airit.utils.MediaPlayerUtils;
import com.vanniktech.emoji.EmojiPopup;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * Screen for one chat or broadcast group. A long press enters a selection mode, and the selected
 * messages then decide which toolbar actions are visible.
 */
public class ChatListActivity1 extends AppCompatActivity implements View.OnClickListener, View.OnLongClickListener,
        UploadFileToAWS.Listener, MediaPlayerUtils.Listener, DownloadFileFromAWS.Listener,
        SearchView.OnQueryTextListener {

    /**
     * Each update*Button flag means the matching menu item is hidden when true.
     */
    public boolean userBlocked, updatestarButton, updateshareButton, updatecopyButton;
    public HashSet<Long> starredMessageChatIds = new HashSet<>();
    private DatabaseHandler databaseHandler;
    public boolean isContextMode = false, isFromBroadcastGroup = false;
    public ChatListItems chatListItemsslected;
    public String txt, txtpoll, gifshare, videoshare, documentshare, audioshare, txtlocation, txtevent,
            txtcontact=null,imgshare=null ,imgselectedimgurl,imgselectedimgtext;
    private SearchView searchView;
    public News newsshare;
    private Context context;
    /**
     * Reset to zero after every share visibility decision that finds the share item.
     */
    public int countershare=0;
    private ChatListAdapter adapter;
    private ImageView btnAttachment;
    public String chatToIdsName;
    private EmojiPopup emojiPopup;
    public String fromNotification;
    public long groupId;
    private GroupListItems groupListItems;
    public String groupName;
    private ImageView imgSketch;
    private CircularImageView imgUserPic;
    private Menu menu;
    /**
     * One entry per row of chatArrayList, all false whenever selection mode starts or ends.
     */
    public boolean[] selectedChatsArray;
    private Toolbar toolbar;
    private TextView toolbarSubTitle;
    private TextView toolbarTitle;
    public String videoshareUnused;
    private View viewBackgroundBlocker;
    private List<ChatListItems> chatArrayList = new ArrayList<>();
    private List<ChatListItems> selectedChatsArrayList = new ArrayList<>();

    private void readPollData(Intent data) {
        ChatPoll newChatPoll = (ChatPoll) data.getSerializableExtra("poll_object");
        ChatData chatData = new ChatData();
        chatData.setChatPoll(newChatPoll);
        String chatDataString = ChatData.toJson(chatData);
        // A new chat starts as CHAT_PENDING and is stored and shown before it is sent, so it
        // appears in the list before the send runs.
        ChatListItems chatListItem = createChatObject(chatDataString, Constants.CHAT_STATUS.CHAT_PENDING.ordinal());
        storeChatInDatabaseAndUpdateRecyclerView(chatListItem);
        sendChatService(chatListItem);
    }

    private void readFormData(Intent data) {
        ChatForm newChatForm = (ChatForm) data.getSerializableExtra("form_object");
        ChatData chatData = new ChatData();
        chatData.setChatForm(newChatForm);
        String chatDataString = ChatData.toJson(chatData);
        ChatListItems chatListItem = createChatObject(chatDataString, Constants.CHAT_STATUS.CHAT_PENDING.ordinal());
        storeChatInDatabaseAndUpdateRecyclerView(chatListItem);
        sendChatService(chatListItem);
    }

    private void readPickedContact(Intent data) {
        Uri contactData = data.getData();
        if (contactData != null) {
            String[] projection = {ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER};
            Cursor c = getContentResolver().query(contactData, projection, null, null, null);
            if (c != null && c.moveToFirst()) {
                // Stays -1 when no app contact matches, and the default profile picture and the
                // picked name are then sent.
                long contactId = -1;
                String displayName = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                String displayPhone = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                // Keeps only digits and '+', so "+1 (555) 010-2000" becomes "+15550102000" before
                // comparing with stored numbers.
                displayPhone = displayPhone.replaceAll("[^0-9+]", "");
                String contact_pic = "https://files.example/default/ic_default_profile_pic.png";
                // Prefer the details of a matching app contact over the picked phone contact
                List<UserLocal> contactsList = databaseHandler.getAllContacts(true);
                for (UserLocal contact : contactsList) {
                    String contactPhone = contact.getPhone();
                    contactPhone = contactPhone.replaceAll("[^0-9+]", "");
                    // Matching is by substring on the normalized numbers, so a stored
                    // "+15550102000" matches a picked "5550102000". The first matching app contact
                    // wins.
                    if (contactPhone.contains(displayPhone)) {
                        contactId = contact.getUserID();
                        contact_pic = contact.getPic();
                        displayName = contact.getName();
                        displayPhone = contactPhone;
                        break;
                    }
                }
                ChatContact newChatContactObject = new ChatContact();
                newChatContactObject.setName(displayName);
                newChatContactObject.setNumber(displayPhone);
                newChatContactObject.setPic(contact_pic);
                newChatContactObject.setId(contactId);
                ChatData chatData = new ChatData();
                chatData.setChatContact(newChatContactObject);
                String chatDataString = ChatData.toJson(chatData);

                // Broadcast groups use their own chat object, storage and send path instead of the
                // per-chat one.
                if (isFromBroadcastGroup) {
                    BroadcastCreateGroup chatListItems = createBroadcastChatObject(chatDataString, Constants.CHAT_STATUS.CHAT_PENDING.ordinal());
                    storeBroadcastChatInDatabaseAndUpdateRecyclerView(chatListItems);
                    sendChatBroadcastService(chatListItems);
                } else {
                    ChatListItems chatListItem = createChatObject(chatDataString, Constants.CHAT_STATUS.CHAT_PENDING.ordinal());
                    storeChatInDatabaseAndUpdateRecyclerView(chatListItem);
                    sendChatService(chatListItem);
                }
                c.close();
            }
        }
    }

    /**
     * A new uploader is created for each call and given the activity context.
     */
    public void uploadFilesOnAWS(List<File> filePathList, String fileType, String filePathList1) {
        UploadFileToAWS uploadFileToAWS = new UploadFileToAWS();
        uploadFileToAWS.uploadFilesOnAWS(context, filePathList, fileType, filePathList1);
    }

    @Override
    public void onBackPressed() {
        try {
            // Back closes one layer at a time in this order: selection mode, attachment panel,
            // emoji popup, open search, and only then leaves the screen.
            if (isContextMode) {
                clearContextMode();
            } else if (viewBackgroundBlocker != null && viewBackgroundBlocker.getVisibility() == View.VISIBLE) {
                // Sends the attachment menu action again so the panel closes the same way it
                // opened.
                onOptionsItemSelected(menu.findItem(R.id.actionAttachment));
            } else if (emojiPopup != null && emojiPopup.isShowing()) {
                emojiPopup.dismiss();
            } else if (searchView != null && !searchView.isIconified()) {
                searchView.setIconified(true);
            } else if (fromNotification != null) {
                try {
                    startActivity(new Intent(ChatListActivity1.this, MainActivity.class));
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.setErrorMessage(e.toString());
                    // If that launch throws, it is retried from the stored context as a new task
                    // that clears activities above MainActivity.
                    Intent i = new Intent(context, MainActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    finish();
                }
            } else {
                if (!isFromBroadcastGroup) {
                    // Before leaving a normal chat, the unread count for this groupId is
                    // broadcast.
                    sendBroadcastMessage("unread_count", groupId);
                }
                super.onBackPressed();
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    @Override
    public boolean onLongClick(View v) {
        int id = v.getId();
        if (id == R.id.rootLayout) {
            try {
                if (!isContextMode) {
                    toolbar.getMenu().clear();
                    toolbar.inflateMenu(R.menu.menu_chat_list_context);
                    toolbarTitle.setText(String.valueOf(ChatListAdapter.selectionCount));
                    imgUserPic.setVisibility(View.GONE);
                    imgSketch.setVisibility(View.GONE);
                    isContextMode = true;
                    // The selection array is rebuilt with the current list size each time
                    // selection mode starts, so its indexes line up with chatArrayList.
                    selectedChatsArray = new boolean[chatArrayList.size()];
                    Arrays.fill(selectedChatsArray, false);
                    adapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
                CommonUtils.setErrorMessage(e.toString());
            }
        }
        // Returning true consumes the long press for every view, so no ordinary click follows it.
        return true;
    }

    public void enableContextMode() {
        try {
            // Audio playback is paused and an open search is collapsed before switching the
            // toolbar to selection actions.
            pauseAudioIfPlaying();
            if (searchView != null && !searchView.isIconified()) {
                searchView.setIconified(true);
            }
            if (!isContextMode) {
                menu.findItem(R.id.action_share_link).setVisible(false);
                // Clear and search are offered only when the chat has messages.
                menu.findItem(R.id.actionClearMessage).setVisible(chatArrayList.size() > 0);
                menu.findItem(R.id.searchChats).setVisible(chatArrayList.size() > 0);
                menu.findItem(R.id.actionBlockUser).setVisible(false);
                btnAttachment.setVisibility(View.GONE);
                toolbar.getMenu().clear();
                toolbar.inflateMenu(R.menu.menu_chat_list_context);
                toolbarTitle.setText(String.valueOf(ChatListAdapter.selectionCount));
                imgUserPic.setVisibility(View.GONE);
                imgSketch.setVisibility(View.GONE);
                MenuItem itemSpam = menu.findItem(R.id.actionSpam);
                MenuItem itemReply = menu.findItem(R.id.actionReply);
                MenuItem itemStar = menu.findItem(R.id.actionStar);
                // Star, spam and reply are never offered in a broadcast group.
                if (isFromBroadcastGroup) {
                    itemStar.setVisible(false);
                    itemSpam.setVisible(false);
                    itemReply.setVisible(false);
                } else {
                    itemStar.setVisible(true);
                    itemSpam.setVisible(true);
                    try {
                        // Group subscribers cannot reply. If groupListItems throws here, the
                        // exception is logged and reply visibility is left unchanged.
                        if (groupListItems.getGroupId() > 0 && groupListItems.getMyGroupRelation() == Constants.USER_GROUP_RELATION.SUBSCRIBER.ordinal()) {
                            itemReply.setVisible(false);
                        } else {
                            itemReply.setVisible(true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                isContextMode = true;
                toolbarSubTitle.setVisibility(View.GONE);
                selectedChatsArray = new boolean[chatArrayList.size()];
                Arrays.fill(selectedChatsArray, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    /**
     * Called after the adapter toggles a message. selectedCount is the adapter's count after the
     * toggle.
     */
    public void prepareSelection(ChatListItems chatListItems, int selectedCount) {
        try {
            if (chatListItems.isChatSelectedStatus()) {
                selectedChatsArrayList.add(chatListItems);
                updateCounter(selectedCount);
            } else {
                selectedChatsArrayList.remove(chatListItems);
                updateCounter(selectedCount);
                // When the adapter reports zero selected messages, selection mode ends and the
                // remembered image URL is cleared.
                if (selectedCount == 0) {
                    clearContextMode();
                    imgshare=null;
                }
            }

            MenuItem itemSpam = menu.findItem(R.id.actionSpam);
            MenuItem itemReply = menu.findItem(R.id.actionReply);
            if (isFromBroadcastGroup) {
                itemSpam.setVisible(false);
                itemReply.setVisible(false);
            } else {
                // Spam is offered only for a single message in a group with a positive id.
                if (selectedCount == 1 && groupId > 0) {
                    itemSpam.setVisible(true);
                } else {
                    itemSpam.setVisible(false);
                }
                // Reply needs exactly one selected message.
                if (selectedCount == 1) {
                    try {
                        if (groupListItems.getGroupId() > 0 && groupListItems.getMyGroupRelation() == Constants.USER_GROUP_RELATION.SUBSCRIBER.ordinal()) {
                            itemReply.setVisible(false);
                        } else {
                            itemReply.setVisible(true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    itemReply.setVisible(false);
                }
            }
            updateCopy(selectedChatsArrayList);
            updateShare(selectedChatsArrayList);
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }


    private void pauseAudioIfPlaying() {
        try {
            if (MediaPlayerUtils.isPlaying()) {
                MediaPlayerUtils.pauseMediaPlayer();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void updateStar(List<ChatListItems> selectedChatsArrayList) {
        MenuItem item = menu.findItem(R.id.actionStar);
        // Star is hidden as soon as any selected message is already in starredMessageChatIds. An
        // empty selection leaves updatestarButton as it was.
        for (ChatListItems message : selectedChatsArrayList) {
            boolean messageFound = false;
            for (Long key : starredMessageChatIds) {
                if (key == message.getChatId()) {
                    messageFound = true;
                    break;
                }
            }
            if (messageFound) {
                updatestarButton = true;
                break;
            } else {
                updatestarButton = false;
            }
        }
        if (item != null) {
            if (updatestarButton) {
                item.setVisible(false);
            } else {
                item.setVisible(true);
            }
        }
    }

    public void updateCopy(List<ChatListItems> selectedChatsArrayList) {
        try {

            MenuItem item = menu.findItem(R.id.actionCopy);
            // Copy is hidden if any selected message has no text. txt is left holding the last
            // text checked.
            for (ChatListItems message : selectedChatsArrayList) {
                txt = message.getChatData().getText();
                if (txt == null) {
                    updatecopyButton = true;
                    break;
                } else {
                    updatecopyButton = false;
                }
            }
            if (item != null) {
                if (updatecopyButton) {
                    item.setVisible(false);
                } else {
                    item.setVisible(true);
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    // Share is only offered when exactly one image message is selected
    public void updateShare(List<ChatListItems> selectedChatsArrayList) {
        try {
            MenuItem item = menu.findItem(R.id.actionShare);

            // The share URLs and texts are instance fields; a getter chain that throws is logged
            // and leaves that field as it was before this message.
            for (ChatListItems message : selectedChatsArrayList) {
                chatListItemsslected=message;
                try {
                    try {
                        txt = message.getChatData().getText();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        imgshare=message.getChatData().getChatImage().getImageUrl();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        gifshare=message.getChatData().getChatGIF().getGifUrl();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        videoshare=message.getChatData().getChatVideo().getVideoUrl();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        documentshare=message.getChatData().getChatDocument().getDocUrl();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        audioshare=message.getChatData().getChatAudio().getAudioUrl();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        txtpoll= message.getChatData().getChatPoll().getPollQuestion();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        txtlocation= message.getChatData().getChatLocation().getLocationImageUrl();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        txtevent= message.getChatData().getChatEvent().getName();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        txtcontact= message.getChatData().getChatContact().getNumber();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        newsshare= message.getChatData().getChatNews();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                catch(NullPointerException e){
                    e.printStackTrace();
                }



                // Each selected image adds one to countershare, and share stays visible only while
                // that count is at most one; countershare goes back to zero once the menu item is
                // updated.
                if(imgshare!=null){
                    updateshareButton=false;
                countershare=countershare+1;

                }

                else {
                // A message without an image URL stops the scan, and share is hidden whatever the
                // remaining messages hold.
                if (imgshare == null) {
                    updateshareButton = true;
                    break;
                }
                else if (txt != null || gifshare != null || videoshare != null || documentshare != null || audioshare != null || txtpoll != null || txtlocation != null || txtevent != null || txtcontact != null || newsshare!=null) {
                    updateshareButton = true;

                }
                }
            }
            if (item != null) {
                if (updateshareButton) {
                    item.setVisible(false);
                } else {
                    if(countershare<=1){
                        item.setVisible(true);
                        try {
                            // imgselectedimgurl and imgselectedimgtext are taken from the last
                            // message scanned, which is the single image when exactly one is
                            // selected.
                            imgselectedimgurl=chatListItemsslected.getChatData().getChatImage().getImageUrl();
                            imgselectedimgtext=chatListItemsslected.getChatData().getChatImage().getImageText();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        countershare=0;
                    }
                    else{
                    item.setVisible(false);
                    countershare=0;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }



        }

    public void updateCounter(int selectedCount) {
        toolbarTitle.setText(String.valueOf(selectedCount));
    }


    public void clearContextMode() {
        try {
            isContextMode = false;
            toolbar.getMenu().clear();
            toolbar.inflateMenu(R.menu.menu_chat_list_activity);
            btnAttachment.setVisibility(View.VISIBLE);
            // The block item is handled only for a negative groupId. While the user is blocked,
            // the attachment button stays hidden.
            if (groupId < 0) {
                MenuItem blockItem = menu.findItem(R.id.actionBlockUser);
                blockItem.setVisible(true);
                if (!userBlocked) {
                    blockItem.setTitle(getString(R.string.block_user));
                    btnAttachment.setVisibility(View.VISIBLE);
                } else {
                    blockItem.setTitle(getString(R.string.unblock_user));
                    btnAttachment.setVisibility(View.GONE);
                }
            }
            toolbarTitle.setText(groupName);
            imgUserPic.setVisibility(View.VISIBLE);
            imgSketch.setVisibility(View.VISIBLE);
            // The adapter's static selection count is shared, so it must be reset here together
            // with the per-item flags.
            ChatListAdapter.selectionCount = 0;
            if (chatArrayList.size() > 0) {
                for (int i = 0; i < chatArrayList.size(); i++) {
                    // Multimedia rows get their chat data reloaded from the database by chat id
                    // and group id. A row missing from the database keeps its in-memory data.
                    if (CommonUtils.isMultimediaChat(chatArrayList.get(i).getChatData())) {
                        ChatListItems localDatabaseChatListItem = databaseHandler.getChatFromChatId(chatArrayList.get(i).getChatId(), chatArrayList.get(i).getChatMyGroupId());
                        if (localDatabaseChatListItem != null) {
                            chatArrayList.get(i).setChatData(localDatabaseChatListItem.getChatData());
                        }
                    }
                    chatArrayList.get(i).setChatSelectedStatus(false);
                }
            }
            selectedChatsArrayList.clear();
            // The share link is offered only for non-broadcast groups with a positive id.
            menu.findItem(R.id.action_share_link).setVisible(!isFromBroadcastGroup && groupId > 0);
            menu.findItem(R.id.actionClearMessage).setVisible(chatArrayList.size() > 0);
            menu.findItem(R.id.searchChats).setVisible(chatArrayList.size() > 0);
            generateSearchView();

            if (isFromBroadcastGroup) {
                toolbarSubTitle.setVisibility(View.VISIBLE);
                toolbarSubTitle.setText(chatToIdsName);
            }

            // Rebuilt after the list is refreshed so that its size matches chatArrayList before
            // the adapter redraws.
            selectedChatsArray = new boolean[chatArrayList.size()];
            Arrays.fill(selectedChatsArray, false);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

}
