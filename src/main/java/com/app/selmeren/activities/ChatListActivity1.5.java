package com.app.selmeren.activities;
import selmeren.models.User;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import com.app.selmeren.R;
import com.app.selmeren.activities.BROADCAST_GROUP.CreateBrocastGroup;
import com.app.selmeren.activities.TASK_MANAGER.TaskManagerAllActivity;
import com.app.selmeren.adapter.ChatListAdapter;
import com.app.selmeren.awsmanager.DownloadFileFromAWS;
import com.app.selmeren.awsmanager.UploadFileToAWS;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.database.DatabaseHandler;
import com.app.selmeren.model.ChatData;
import com.app.selmeren.model.ChatImage;
import com.app.selmeren.model.ChatListItems;
import com.app.selmeren.model.GroupListItems;
import com.app.selmeren.utils.AlertDialogUtils;
import com.app.selmeren.utils.CommonUtils;
import com.app.selmeren.utils.GsonUtils;
import com.app.selmeren.utils.MediaPlayerUtils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.reflect.TypeToken;
import com.vanniktech.emoji.EmojiEditText;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChatListActivity1 extends AppCompatActivity implements View.OnClickListener,
        View.OnLongClickListener, UploadFileToAWS.Listener, MediaPlayerUtils.Listener,
        DownloadFileFromAWS.Listener, SearchView.OnQueryTextListener {

    /**
     * Maps a search-hit index to the adapter position of that chat. The up and down actions step
     * the index by one and stop at the first missing key, so the keys are expected to be
     * contiguous.
     */
    private HashMap<Integer, Integer> chatPosition = new HashMap<>();

    private ChatListAdapter adapter;
    private List<ChatListItems> chatArrayList = new ArrayList<>();
    private List<ChatListItems> selectedChatsArrayList = new ArrayList<>();

    public long myUserId;
    public long groupId;
    /**
     * Current index into chatPosition. It only moves to a key that exists, so it always stays on a
     * valid hit once one is shown.
     */
    private int currentSearchedPosition = 0;

    private EmojiEditText edtTxtChatMessage;
    private View viewBackgroundBlocker;
    private LinearLayout layoutSelectAttachment;
    private FloatingActionButton fab;

    private Context context;
    private SharedPreferences userPreferences;
    private User userObj;
    private DatabaseHandler databaseHandler;
    private InputMethodManager inputMethodManager;
    public boolean isFromBroadcastGroup = false;
    private GroupListItems groupListItems;
    private RecyclerView recyclerViewChatList;

    public String chatToIds;


    private void showSearchedPosition(int position) {
        try {
            // An absent key yields null, and unboxing it throws. That is caught here, so callers
            // check containsKey first to avoid the silent failure.
            recyclerViewChatList.scrollToPosition(chatPosition.get(position));
            highlightChats(chatPosition.get(position));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void showKeyBoard() {
        try {
            edtTxtChatMessage.requestFocus();
            inputMethodManager.showSoftInput(edtTxtChatMessage, InputMethodManager.SHOW_FORCED);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Local file path of the selected image. The share action builds a FileProvider URI from it,
     * so a null here aborts sharing through the outer catch.
     */
    public String imgselectedimgtext;
    public String imgselectedimgurl;

    private void hideKeyBoard() {
        try {
            inputMethodManager.hideSoftInputFromWindow(edtTxtChatMessage.getWindowToken(), 0);
            edtTxtChatMessage.clearFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void toggleKeyBoard() {
        try {
            // The keyboard is toggled only when the message box holds non-blank text. With an
            // empty or whitespace-only box, this does nothing.
            if (!edtTxtChatMessage.getText().toString().trim().equals("")) {
                edtTxtChatMessage.requestFocus();
                inputMethodManager.toggleSoftInputFromWindow(edtTxtChatMessage.getWindowToken(), InputMethodManager.SHOW_FORCED, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_task_manager:
                Intent intent = new Intent(ChatListActivity1.this, TaskManagerAllActivity.class);
                intent.putExtra(Constants.GROUP_ID, groupId);
                intent.putExtra(Constants.USER_ID, myUserId);
                startActivity(intent);
                // Unlike most cases, this breaks instead of returning true, so the item is also
                // passed to super.onOptionsItemSelected.
                break;
            case R.id.actionAttachment:
                try {
                    if (item.isChecked()) {
                        CommonUtils.collapseView(layoutSelectAttachment);
                        viewBackgroundBlocker.setVisibility(View.GONE);
                        item.setChecked(false);
                    } else {
                        CommonUtils.expandView(layoutSelectAttachment);
                        viewBackgroundBlocker.setVisibility(View.VISIBLE);
                        item.setChecked(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.setErrorMessage(e.toString());
                }
                return true;
            case R.id.actionStar:
                try {
                    starMessages(selectedChatsArrayList);
                    clearContextMode();
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.setErrorMessage(e.toString());
                }
                return true;
            case R.id.actionSpam:

                AlertDialogUtils.showAlertDialogWithTwoButtons(context, context.getString(R.string.spam_message),
                        context.getString(R.string.yes),
                        context.getString(R.string.cancel_no),
                        new AlertDialogUtils.Listener() {
                            @Override
                            public void onPositiveButtonClick(DialogInterface dialog) {

                                try {
                                    spamSelectedMessages(selectedChatsArrayList);
                                    clearContextMode();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    CommonUtils.setErrorMessage(e.toString());
                                }

                            }

                            @Override
                            public void onNegativeButtonClick(DialogInterface dialog) {

                            }

                        });


                return true;
            case R.id.actionForward:
                try {
                    collectForwardChatData(selectedChatsArrayList);
                    clearContextMode();
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.setErrorMessage(e.toString());
                }
                return true;
            case R.id.action_share_link:

                try {
                    CommonUtils.copyForwardInviteLink(context, groupListItems.getGroupUniqueName(), groupListItems.getGroupName());
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.setErrorMessage(e.toString());
                }

                return true;
            case R.id.actionReply:
                try {
                    showKeyBoard();
                    // Only the first selected chat is replied to. An empty selection throws
                    // IndexOutOfBoundsException, which the catch turns into an error message.
                    replyMessage(selectedChatsArrayList.get(0));
                    clearContextMode();
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.setErrorMessage(e.toString());
                }
                return true;
            case R.id.actionCopy:
                try {
                    copySelectedMessages(selectedChatsArrayList);
                    clearContextMode();
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.setErrorMessage(e.toString());
                }
                return true;
            case R.id.actionDelete:
                try {
                    if (isFromBroadcastGroup) {
                        AlertDialog.Builder myDialog = new AlertDialog.Builder(context);
                        String msg = "Do you want to delete ";
                        // The confirmation wording is singular for exactly one selected chat and
                        // plural otherwise.
                        if (selectedChatsArrayList.size() == 1) {
                            msg = msg + "this chat?";
                        } else {
                            msg = msg + "these chats?";
                        }
                        myDialog.setMessage(msg);
                        myDialog.setCancelable(true);
                        myDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The rows are removed from the database before the adapter, so
                                // the screen drops them only after the stored copy is gone.
                                databaseHandler.removeSelectedBroadcastChatsOfGroup(groupId, selectedChatsArrayList);
                                adapter.removeChats(selectedChatsArrayList);
                                adapter.notifyDataSetChanged();
                                // Runs after removal so the list-versus-empty state reflects the
                                // chats that remain.
                                showRecyclerView(chatArrayList.size() > 0);
                                if (fab.isShown()) fab.hide();
                                clearContextMode();
                            }
                        });

                        myDialog.show();
                    } else {
                        try {
                            deleteDialog();
                        } catch (Exception e) {
                            e.printStackTrace();
                            CommonUtils.setErrorMessage(e.toString());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.setErrorMessage(e.toString());
                }
                return true;
            case R.id.actionShowDetails:
                viewDetailsOfUserOrDetails();
                return true;
            case R.id.action_wallpaper:
                Intent intent1 = new Intent(ChatListActivity1.this, WallpaperSolidActivity.class);
                startActivity(intent1);
                break;
            case R.id.actionShare:

                try {
                    File f = new File(imgselectedimgurl);

                    // The authority string must match the FileProvider declared in the manifest,
                    // or getUriForFile throws IllegalArgumentException.
                    Uri photoURI = FileProvider.getUriForFile(ChatListActivity1.this, "com.app.selmeren.fileprovider", f);


                    // Defaults a missing caption to an empty string, so EXTRA_TEXT is never null.
                    if (imgselectedimgtext == null) {
                        imgselectedimgtext = "";
                    }

                    String chatData = null;
                    // Building the JSON is best-effort. On any failure chatData stays null, and
                    // the image is still shared without the chat payload.
                    try {

                        ChatListItems chatItem = selectedChatsArrayList.get(0);
                        ChatData chatDataObj = chatItem.getChatData();
                        ChatData.getChatDataType(chatDataObj);

                        ChatImage chatImage = chatDataObj.getChatImage();
                        String fileName = getAwsFileUrl(chatImage.getImageUrl(), "chat/image/");
                        // Rewrites the image name for the receiver, e.g. "a_normal.jpg" becomes
                        // "a_pre_download.jpg". Only the first occurrence of "_normal" matters if
                        // the name is well-formed.
                        fileName = fileName.replace("_normal", "_pre_download");
                        chatImage.setImageUrl(fileName);
                        chatDataObj.setChatImage(chatImage);
                        chatItem.setChatData(chatDataObj);
                        // This mutates the selected item in place, so the rewritten URL stays on
                        // that object after sharing.
                        selectedChatsArrayList.set(0, chatItem);
                        // A TypeToken keeps the generic element type, which erasure would
                        // otherwise lose, so Gson serializes each element as ChatListItems.
                        Type datatype = new TypeToken<List<ChatListItems>>() {
                        }.getType();
                        chatData = GsonUtils.getInstance().toJson(selectedChatsArrayList, datatype);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    final Intent txtIntent = new Intent();
                    txtIntent.setAction(Intent.ACTION_SEND);
                    txtIntent.putExtra(Intent.EXTRA_TEXT, imgselectedimgtext);
                    txtIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
                    txtIntent.putExtra("share", "shareimg");
                    txtIntent.putExtra("chats_array_json", chatData);
                    txtIntent.setType("image/*");
                    // The receiving app can read the content URI only because of this grant.
                    txtIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // Selection mode is cleared before launching, since the intent already carries
                    // everything it needs from the selection.
                    clearContextMode();

                    startActivity(txtIntent);

                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.setErrorMessage(e.toString());
                }

                return true;

            case R.id.actionDownward:

                // Steps to the next hit. If there is none, the step is undone, so repeated presses
                // at the last hit leave the position unchanged.
                currentSearchedPosition = currentSearchedPosition + 1;

                if (chatPosition.containsKey(currentSearchedPosition)) {
                    showSearchedPosition(currentSearchedPosition);
                } else {
                    currentSearchedPosition = currentSearchedPosition - 1;
                }

                return true;
            case R.id.actionUpward:
                // Mirror of the downward case. Pressing at the first hit leaves the position where
                // it was.
                currentSearchedPosition = currentSearchedPosition - 1;

                if (chatPosition.containsKey(currentSearchedPosition)) {
                    showSearchedPosition(currentSearchedPosition);
                } else {
                    currentSearchedPosition = currentSearchedPosition + 1;
                }
                return true;
            case R.id.actionClearMessage:
                // Playback is paused before the dialog so no audio keeps playing while the chats
                // may be cleared.
                pauseAudioIfPlaying();

                AlertDialogUtils.showAlertDialogWithTwoButtons(context, context.getString(R.string.do_you_want_to_clear_messages),
                        context.getString(R.string.clear),
                        context.getString(R.string.cancel),
                        new AlertDialogUtils.Listener() {
                            @Override
                            public void onPositiveButtonClick(DialogInterface dialog) {
                                try {
                                    // Broadcast chats are cleared only locally. Other chats are
                                    // cleared through createJsonclearChatP2P instead.
                                    if (isFromBroadcastGroup) {
                                        databaseHandler.clearBroadcastChatsForGroup(groupId);
                                        chatArrayList.clear();
                                        adapter.notifyDataSetChanged();
                                        showRecyclerView(chatArrayList.size() > 0);
                                        if (fab.isShown()) fab.hide();
                                    } else {
                                        createJsonclearChatP2P(myUserId, groupId);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    CommonUtils.setErrorMessage(e.toString());
                                }
                            }

                            @Override
                            public void onNegativeButtonClick(DialogInterface dialog) {
                            }
                        });
                return true;
            case R.id.actionBlockUser:
                String msg = "";
                String value = "";
                String negative_msg = "";

                // Block versus unblock is decided by comparing the menu title with the block_user
                // string, so the title set elsewhere must match that resource exactly.
                if (item.getTitle().equals(getString(R.string.block_user))) {
                    msg = getString(R.string.do_you_want_to_block_user);
                    value = getString(R.string.block);
                    negative_msg = getString(R.string.cancel);
                } else {
                    msg = getString(R.string.do_you_want_to_unblock_user);
                    value = getString(R.string.unblock);
                    negative_msg = getString(R.string.cancel);
                }

                AlertDialogUtils.showAlertDialogWithTwoButtons(context, msg,
                        value,
                        negative_msg,
                        new AlertDialogUtils.Listener() {
                            @Override
                            public void onPositiveButtonClick(DialogInterface dialog) {
                                try {

                                    // The title is checked again when the button is pressed, using
                                    // the same item captured from the menu callback.
                                    if (item.getTitle().equals(getString(R.string.block_user))) {
                                        if (CommonUtils.amISuperAdmin(userPreferences)) {
                                            blockUserSuperAdmin(true);
                                        } else {
                                            // For non-admins, an already-blocked user only gets a
                                            // toast, and no request is made.
                                            if (userObj.getIsBlockedNew()) {
                                                CommonUtils.showToast(context, getString(R.string.user_already_blocked));
                                            } else {
                                                if (CommonUtils.isConnectionAvailable(context)) {
                                                    User userBlock = new User();
                                                    userBlock.setUserID(userObj.getUserID());
                                                    userBlock.setName(userObj.getName());
                                                    userBlock.setPic(userObj.getPic());
                                                    // The user is added to the local block list before
                                                    // the server call. This happens only when a
                                                    // connection is available.
                                                    CommonUtils.addUserToBlockList(userPreferences, userBlock);
                                                    blockAndUnblockUser(true);

                                                } else {
                                                    Toast.makeText(context, "Check your internet connection.", Toast.LENGTH_LONG).show();
                                                }
                                            }
                                        }
                                    } else {
                                        if (CommonUtils.amISuperAdmin(userPreferences)) {
                                            blockUserSuperAdmin(false);
                                        } else {
                                            // For non-admins the local unblock happens
                                            // immediately, whether or not the device is online.
                                            CommonUtils.removeUserFromBlockList(userPreferences, userObj.getUserID());
                                        }

                                        // Both the admin and non-admin paths reach this check. The
                                        // server unblock is sent only when the user is still
                                        // flagged as blocked and a connection exists.
                                        if (!userObj.getIsBlockedNew()) {
                                            CommonUtils.showToast(context, context.getString(R.string.user_unblocked));
                                        } else {
                                            if (CommonUtils.isConnectionAvailable(context)) {
                                                blockAndUnblockUser(false);
                                            } else {
                                                Toast.makeText(context, "Check your internet connection.", Toast.LENGTH_LONG).show();
                                            }

                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    CommonUtils.setErrorMessage(e.toString());
                                }
                            }

                            @Override
                            public void onNegativeButtonClick(DialogInterface dialog) {
                                // Only the negative button dismisses the dialog explicitly here.
                                dialog.dismiss();
                            }
                        });

                return true;
            case R.id.addBroadcastUser:
                try {
                    Intent intent2 = new Intent(ChatListActivity1.this, CreateBrocastGroup.class);
                    intent2.putExtra("activityAction", "addUser");
                    intent2.putExtra("broadcastToIDsArray", chatToIds);
                    intent2.putExtra(Constants.BROADCAST_ID, groupId);
                    // Request code 12 is the code the returned result from the add-user screen
                    // will carry.
                    startActivityForResult(intent2, 12);
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.setErrorMessage(e.toString());
                }
                // Falls through to super.onOptionsItemSelected rather than consuming the event.
                break;
        }

        return super.onOptionsItemSelected(item);
    }

}
