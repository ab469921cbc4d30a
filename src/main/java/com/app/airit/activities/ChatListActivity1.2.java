package com.app.airit.activities;
import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.ContactsContract;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import com.app.airit.R;
import com.app.airit.activities.TASK_MANAGER.TaskManagerAllActivity;
import com.app.airit.selmerenCollageView.CollageViewMainActivity;
import com.app.airit.attendance.AttendanceActivity;
import com.app.airit.awsmanager.DownloadFileFromAWS;
import com.app.airit.awsmanager.UploadFileToAWS;
import com.app.airit.constants.Constants;
import com.app.airit.customviews.CircularImageView;
import com.app.airit.model.ChatData;
import com.app.airit.model.ChatYTVideo;
import com.app.airit.utils.AlertDialogUtils;
import com.app.airit.utils.CommonUtils;
import com.app.airit.utils.GsonUtils;
import com.app.airit.utils.MediaPlayerUtils;
import com.bumptech.glide.Glide;
import com.vanniktech.emoji.EmojiEditText;
import com.vanniktech.emoji.EmojiPopup;
import java.util.HashSet;
import java.util.Set;

/**
 * Chat screen for one conversation or group: sets up the toolbar, routes taps on the attachment
 * menu and the send button, and builds outgoing chat messages. Upload, download, media playback
 * and search callbacks arrive through the implemented listeners.
 */
public class ChatListActivity1 extends AppCompatActivity implements View.OnClickListener,
        View.OnLongClickListener, UploadFileToAWS.Listener, MediaPlayerUtils.Listener, DownloadFileFromAWS.Listener,
        SearchView.OnQueryTextListener {

    /**
     * Each request code must differ from every other one this activity handles, because results
     * and permission answers are told apart only by this number. The androidx activity also
     * rejects request codes above the lower 16 bits (65535).
     */
    private static int GIF_PICKER_REQUEST_CODE = 1003;
    private static int PDF_PICKER_REQUEST_CODE = 1004;
    private static int AUDIO_PICKER_REQUEST_CODE = 1005;
    private static int ADD_EVENT_REQUEST_CODE = 1009;
    private static int ADD_CONTACT_REQUEST_CODE = 1010;
    private static int ADD_POLL_REQUEST_CODE = 1011;
    private static int PERMISSION_REQUEST_CODE = 1099;
    private static int DRAW_PICKER_REQUEST_CODE = 10041;
    private static int ADD_FORMS_REQUEST_CODE = 1015;
    private static int COLLAGE_PICTURE_REQUEST_CODE = 2018;
    ImageView ivBold;
    private Context context;
    private Toolbar toolbar;
    private TextView toolbarTitle;
    private TextView toolbarSubTitle;
    private CircularImageView imgUserPic;
    private LinearLayout btnFeatureGroup;
    private LinearLayout btnAddMembersTogroup;
    private LinearLayout btnSendChat;

    private ImageView btnEmojiEnableDisable;
    private EmojiEditText edtTxtChatMessage;
    private EmojiPopup emojiPopup;

    private ImageView btnAttachContact;
    private ImageView btnAttachImage;
    private ImageView btnAttachVideo;
    private ImageView btnAttachContact_;
    private ImageView btnAttachLocation;
    private ImageView btnAttachGIF;
    private ImageView btnAttachPDF;
    private ImageView btnAttachAudio;
    private ImageView btnAttachPoll;
    private ImageView btnAttachEvent;
    private ImageView btnAttachShedule;

    private ImageView imgSketch, btnAttachCollage;

    private ImageView btnAttachment;
    private View viewBackgroundBlocker;
    private ImageView btnTaskManager, btnimgAttendance, btnForms;


    /**
     * While true, tapping the toolbar does not open the details screen.
     */
    public boolean isContextMode = false;
    public boolean invalidTime = false;

    public boolean isFromBroadcastGroup = false;
    public long myUserId, groupId;
    public String groupPic, groupName, chatMessage;
    public boolean userBlocked;

    /**
     * Zero means the next send is a normal chat. Any other value makes text chunks carry the
     * scheduled-chat prefix.
     */
    public long scheduleTimeChat = 0;
    private Menu menu;

    /**
     * Fills the custom toolbar from groupName, groupPic, groupId and isFromBroadcastGroup, so
     * those fields must be set before this runs. A null toolbar skips all setup.
     */
    private void setUpToolbar(Toolbar toolbar) {
        if (toolbar != null) {
            toolbarTitle = toolbar.findViewById(R.id.toolbarTitle);
            toolbarSubTitle = toolbar.findViewById(R.id.toolbarSubTitle);
            imgUserPic = toolbar.findViewById(R.id.imgUserPic);

            toolbarTitle.setText(groupName);
            // A marquee subtitle (if the layout sets one) scrolls only while the view is selected.
            toolbarSubTitle.setSelected(true);


            int placeholderPic = R.drawable.ic_default_profile_pic;

            // Only a positive groupId counts as a group here. Zero or negative keeps the profile
            // placeholder.
            if (groupId > 0)
                placeholderPic = R.drawable.ic_default_group_pic;

            try {

                // Broadcast groups always show the broadcast icon and ignore groupPic. The image
                // is loaded at a 40dp square. Glide.with throws IllegalArgumentException for an
                // already destroyed activity, and it is caught so the rest of the toolbar still
                // gets set up.
                Glide.with(context).load(isFromBroadcastGroup ? R.drawable.broadcast_icon : groupPic).placeholder(placeholderPic).override(CommonUtils.dpToPx(context, 40), CommonUtils.dpToPx(context, 40)).into(imgUserPic);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);

            setSupportActionBar(toolbar);

            // The built-in title is hidden because toolbarTitle already shows the name.
            if (getSupportActionBar() != null)
                getSupportActionBar().setDisplayShowTitleEnabled(false);

            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });

            // Toolbar taps reach onClick under R.id.toolbar.
            toolbar.setOnClickListener(this);
        }
    }

    /**
     * Click dispatcher for every view that registered this activity. Most attachment actions close
     * the attachment menu by re-running the menu item's action, which needs menu to be set
     * already. A null menu throws there, and inside a try block the exception is only logged and
     * reported.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.viewBackgroundBlocker:
                try {
                    // Tapping the dimmed area behind the open attachment menu runs the same menu
                    // action, so the menu closes the same way as from the toolbar item.
                    onOptionsItemSelected(menu.findItem(R.id.actionAttachment));
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.setErrorMessage(e.toString());
                }
                break;
            case R.id.btnAttachment: //user clicks on attachment icon
                try {
                    hideKeyBoard();


                    // From Android 6 on, storage access is a runtime permission. When it is
                    // missing, this tap only asks for it and the menu stays shut. Before Android 6
                    // it is granted at install, so the menu toggles directly.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                        if (ActivityCompat.checkSelfPermission(ChatListActivity1.this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                            String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                            // The attachment, sketch and collage buttons all ask with the same
                            // PERMISSION_REQUEST_CODE, so the permission answer by itself does not
                            // say which button asked.
                            requestPermissions(permissions, PERMISSION_REQUEST_CODE);
                        } else {
                            // permission is granted, toggle the attachment menu
                            onOptionsItemSelected(menu.findItem(R.id.actionAttachment));
                        }
                    } else {
                        onOptionsItemSelected(menu.findItem(R.id.actionAttachment));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.setErrorMessage(e.toString());
                }

                break;
            case R.id.btnAttachContact: //user clicks on Contact icon
            case R.id.btnAttachContact_: //user clicks on Contact icon
                try {
                    // Like most attach actions, this makes sure the group exists before anything
                    // is picked. Sketch, collage and schedule do not call it.
                    createGroupIfDoesntExists();

                    onOptionsItemSelected(menu.findItem(R.id.actionAttachment));
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    // Restricts the system picker to phone-number entries. The choice returns
                    // under ADD_CONTACT_REQUEST_CODE.
                    intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                    startActivityForResult(intent, ADD_CONTACT_REQUEST_CODE);
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.setErrorMessage(e.toString());
                }
                break;
            case R.id.btnAttachImage: //user clicks on Gallery icon
                try {
                    createGroupIfDoesntExists();
                    pickImage();
                    onOptionsItemSelected(menu.findItem(R.id.actionAttachment));
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.setErrorMessage(e.toString());
                }
                break;
            case R.id.btnAttachLocation: //user clicks on Location icon
                createGroupIfDoesntExists();
                showEnableGPSDialog();
                onOptionsItemSelected(menu.findItem(R.id.actionAttachment));
                break;

            case R.id.imgSketch: //user clicks on image sketch icon
                try {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                        if (ActivityCompat.checkSelfPermission(ChatListActivity1.this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                            String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                            requestPermissions(permissions, PERMISSION_REQUEST_CODE);
                        } else {
                            // permission is granted, open the drawing screen
                            startActivityForResult(new Intent(context, DrawingActivity.class), DRAW_PICKER_REQUEST_CODE);
                            onOptionsItemSelected(menu.findItem(R.id.actionAttachment));
                        }
                    } else {
                        startActivityForResult(new Intent(context, DrawingActivity.class), DRAW_PICKER_REQUEST_CODE);
                        onOptionsItemSelected(menu.findItem(R.id.actionAttachment));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.setErrorMessage(e.toString());
                }

                break;
            case R.id.btnAttachGIF:    //user clicks on GIF icon
                try {
                    createGroupIfDoesntExists();
                    // The extension argument limits the picker to that file type. The result
                    // returns under the given request code.
                    FilePickerActivity.startActivity(context, ".gif", GIF_PICKER_REQUEST_CODE, groupName);
                    onOptionsItemSelected(menu.findItem(R.id.actionAttachment));
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.setErrorMessage(e.toString());
                }
                break;
            case R.id.btnAttachPDF: //user clicks on PDF icon
                try {
                    createGroupIfDoesntExists();
                    FilePickerActivity.startActivity(context, ".pdf", PDF_PICKER_REQUEST_CODE, groupName);
                    onOptionsItemSelected(menu.findItem(R.id.actionAttachment));
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.setErrorMessage(e.toString());
                }
                break;
            case R.id.btnAttachAudio: //user clicks on Audio icon
                try {
                    createGroupIfDoesntExists();
                    FilePickerActivity.startActivity(context, ".mp3", AUDIO_PICKER_REQUEST_CODE, groupName);
                    onOptionsItemSelected(menu.findItem(R.id.actionAttachment));
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.setErrorMessage(e.toString());
                }
                break;
            case R.id.btnAttachPoll: //user clicks on Poll icon
                try {
                    createGroupIfDoesntExists();
                    startActivityForResult(new Intent(context, AddPollActivity.class), ADD_POLL_REQUEST_CODE);
                    onOptionsItemSelected(menu.findItem(R.id.actionAttachment));
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.setErrorMessage(e.toString());
                }
                break;
            case R.id.btnAttachEvent: //user clicks on Event icon
                try {
                    createGroupIfDoesntExists();
                    startActivityForResult(new Intent(context, AddNewEventActivity.class), ADD_EVENT_REQUEST_CODE);
                    onOptionsItemSelected(menu.findItem(R.id.actionAttachment));
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.setErrorMessage(e.toString());
                }
                break;
            case R.id.btnAttachVideo: //user clicks on Video icon
                try {
                    createGroupIfDoesntExists();
                    pickVideo();
                    onOptionsItemSelected(menu.findItem(R.id.actionAttachment));
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.setErrorMessage(e.toString());
                }
                break;

            case R.id.btnAttachShedule: //user clicks on Schedule icon
                try {
                    // Clears any earlier invalid-time flag before a new date is picked. The picker
                    // starts at the current date and time.
                    invalidTime = false;
                    showDatePicker(java.util.Calendar.getInstance());
                    onOptionsItemSelected(menu.findItem(R.id.actionAttachment));
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.setErrorMessage(e.toString());
                }
                break;

            case R.id.btnFeatureGroup:
                featureGroup();
                break;
            case R.id.btnimgAttendance:
                try {
                    createGroupIfDoesntExists();
                    Intent intent = new Intent(ChatListActivity1.this, AttendanceActivity.class);
                    intent.putExtra("groupId", groupId);
                    intent.putExtra("groupName", groupName);
                    startActivity(intent);
                    onOptionsItemSelected(menu.findItem(R.id.actionAttachment));
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.setErrorMessage(e.toString());
                }
                break;
            case R.id.btnAttachCollage:
                try {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                        if (ActivityCompat.checkSelfPermission(ChatListActivity1.this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                == PackageManager.PERMISSION_GRANTED) {
                            startActivityForResult(new Intent(context, CollageViewMainActivity.class), COLLAGE_PICTURE_REQUEST_CODE);
                            onOptionsItemSelected(menu.findItem(R.id.actionAttachment));
                        } else {
                            // permission is not granted yet, request it
                            String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                            ActivityCompat.requestPermissions(ChatListActivity1.this, permissions, PERMISSION_REQUEST_CODE);

                        }
                    } else {
                        startActivityForResult(new Intent(context, CollageViewMainActivity.class), COLLAGE_PICTURE_REQUEST_CODE);
                        onOptionsItemSelected(menu.findItem(R.id.actionAttachment));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.setErrorMessage(e.toString());
                }
                break;
            case R.id.btnForms: //user clicks on Forms icon
                try {
                    createGroupIfDoesntExists();

                    Intent intent = new Intent(context, AddFormNewActivity.class);
                    intent.putExtra(Constants.USER_ID, myUserId);
                    intent.putExtra(Constants.GROUP_ID, groupId);

                    startActivityForResult(intent, ADD_FORMS_REQUEST_CODE);
                    onOptionsItemSelected(menu.findItem(R.id.actionAttachment));
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.setErrorMessage(e.toString());
                }
                break;

            case R.id.btnEmojiEnableDisable:
                try {
                    emojiPopup.toggle();
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.setErrorMessage(e.toString());
                }
                break;

            case R.id.btnTaskManager:
                try {
                    createGroupIfDoesntExists();
                    Intent intents = new Intent(ChatListActivity1.this, TaskManagerAllActivity.class);
                    intents.putExtra(Constants.GROUP_ID, groupId);
                    intents.putExtra(Constants.GROUP_NAME, groupName);
                    intents.putExtra(Constants.USER_ID, myUserId);
                    startActivity(intents);
                    onOptionsItemSelected(menu.findItem(R.id.actionAttachment));
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.setErrorMessage(e.toString());
                }
                break;

            case R.id.btnSendChat: //user clicks on Send icon
                try {

                    // Runs before the empty check, so the group is created even when nothing is
                    // sent.
                    createGroupIfDoesntExists();

                    // Hidden on every send tap, including an empty one.
                    ivBold.setVisibility(View.GONE);

                    chatMessage = edtTxtChatMessage.getText().toString().trim();

                    // After trimming, text that is empty or only whitespace sends nothing and
                    // shows no dialog.
                    if (!chatMessage.equals("")) {

                        if (!userBlocked) {
                            int messageBufferLength = getResources().getInteger(R.integer.text_message_buffer_length);
                            // long messages are split into chunks of at most messageBufferLength characters
                            int bufferSize = (chatMessage.length() + messageBufferLength - 1) / messageBufferLength;
                            for (int i = 0; i < bufferSize; i++) {
                                // Math.min stops the last chunk at the end of the text. In the
                                // example above, the chunks are 0–1000, 1000–2000 and 2000–2500.
                                String message = chatMessage.substring(i * messageBufferLength, Math.min((i + 1) * messageBufferLength, chatMessage.length()));
                                // The counter is added only when there is more than one chunk, and
                                // it is added after splitting. A sent chunk can therefore be
                                // longer than the buffer length, for example "... (2 of 3)".
                                if (bufferSize > 1) {
                                    message = message + " ... (" + (i + 1) + " of " + bufferSize + ")";
                                }
                                ChatData chatData = new ChatData();
                                // Each chunk is checked on its own. A chunk holding a YouTube link
                                // becomes a video message carrying the full chunk text, and it
                                // never gets the scheduled-chat prefix.
                                if (CommonUtils.getYoutubeVideoId(CommonUtils.extractUrlFromString(message)) != null) {
                                    ChatYTVideo chatYTVideo = new ChatYTVideo();
                                    chatYTVideo.setYtVideoUrl(CommonUtils.extractUrlFromString(message));
                                    chatYTVideo.setYtVideoText(message);
                                    chatData.setChatYTVideo(chatYTVideo);
                                } else {
                                    if (scheduleTimeChat == 0) { //normal chat
                                        chatData.setText(message);
                                    } else { // scheduled chat
                                        // The prefix is what marks the text as scheduled. It is
                                        // added only when scheduleTimeChat is non-zero.
                                        chatData.setText(context.getString(R.string.scheduled_chat_unique_text) + message);
                                    }
                                }
                                String chatDataStr = ChatData.toJson(chatData);
                                // Each chunk is handed over separately and in order, so a long
                                // message becomes several chat entries.
                                handleChatData(chatDataStr);
                            }

                        } else {
                            // A blocked conversation sends nothing. Unblocking from this dialog
                            // does not resend, so the user has to tap send again.
                            String message = getString(R.string.label_unlock_to_send_msg);
                            AlertDialogUtils.showAlertDialogUsingTwoButtondialogCancel(context, message, context.getString(R.string.unblock),
                                    context.getString(R.string.cancel), new AlertDialogUtils.Listener() {
                                        @Override
                                        public void onPositiveButtonClick(DialogInterface dialog) {
                                            // The positive button, labelled unblock, calls
                                            // blockAndUnblockUser with false.
                                            blockAndUnblockUser(false);
                                        }

                                        @Override
                                        public void onNegativeButtonClick(DialogInterface dialog) {

                                        }
                                    });
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.setErrorMessage(e.toString());
                }
                break;
            case R.id.toolbar:
                if (!isContextMode) {
                    viewDetailsOfUserOrDetails();
                }
                break;
            case R.id.btnAddMembersTogroup:
                // Adding members is offered only for an existing group (positive groupId).
                if (groupId > 0) {
                    addMemberTypePopup();
                }
                break;

        }
    }

    /**
     * Lets the user pick the role for new members, then opens the invite list for this group. All
     * three choices send the same sets: the current user as the only admin, with empty editor and
     * subscriber sets. Only ROLE_TYPE differs.
     */
    private void addMemberTypePopup() {
        // The listener maps positions 0, 1 and 2 to admin, editor and subscriber, so these labels
        // and the index checks below must stay in the same order.
        String[] arry = {"Add Admin", "Add Editor", "Add Subscriber"};
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setItems(arry, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (item == 0) {
                    Intent intent = new Intent(context, InvitePeopleListActivity.class);
                    intent.putExtra(Constants.USER_ID, myUserId);
                    intent.putExtra(Constants.GROUP_ID, groupId);

                    // start from empty Array
                    Set<Long> adminsSet = new HashSet<>();
                    adminsSet.add(myUserId);
                    intent.putExtra(Constants.ADMINS_ARRAY, GsonUtils.getInstance().toJson(adminsSet));

                    Set<Long> editorSet = new HashSet<>();
                    intent.putExtra(Constants.EDITORS_ARRAY, GsonUtils.getInstance().toJson(editorSet));


                    Set<Long> subscriberSet = new HashSet<>();
                    intent.putExtra(Constants.SUBSCRIBER_ARRAY, GsonUtils.getInstance().toJson(subscriberSet));
                    // The role is sent as an enum ordinal, so reordering USER_GROUP_RELATION
                    // changes the value the invite screen receives.
                    intent.putExtra(Constants.ROLE_TYPE, Constants.USER_GROUP_RELATION.ADMIN.ordinal());
                    startActivity(intent);
                } else if (item == 1) {
                    Intent intent = new Intent(context, InvitePeopleListActivity.class);
                    intent.putExtra(Constants.USER_ID, myUserId);
                    intent.putExtra(Constants.GROUP_ID, groupId);

                    // start from empty Array
                    Set<Long> adminsSet = new HashSet<>();
                    adminsSet.add(myUserId);
                    intent.putExtra(Constants.ADMINS_ARRAY, GsonUtils.getInstance().toJson(adminsSet));

                    Set<Long> editorSet = new HashSet<>();
                    intent.putExtra(Constants.EDITORS_ARRAY, GsonUtils.getInstance().toJson(editorSet));


                    Set<Long> subscriberSet = new HashSet<>();
                    intent.putExtra(Constants.SUBSCRIBER_ARRAY, GsonUtils.getInstance().toJson(subscriberSet));
                    intent.putExtra(Constants.ROLE_TYPE, Constants.USER_GROUP_RELATION.EDITOR.ordinal());

                    startActivity(intent);
                } else if (item == 2) {
                    Intent intent = new Intent(context, InvitePeopleListActivity.class);
                    intent.putExtra(Constants.USER_ID, myUserId);
                    intent.putExtra(Constants.GROUP_ID, groupId);

                    // start from empty Array
                    Set<Long> adminsSet = new HashSet<>();
                    adminsSet.add(myUserId);
                    intent.putExtra(Constants.ADMINS_ARRAY, GsonUtils.getInstance().toJson(adminsSet));

                    Set<Long> editorSet = new HashSet<>();
                    intent.putExtra(Constants.EDITORS_ARRAY, GsonUtils.getInstance().toJson(editorSet));


                    Set<Long> subscriberSet = new HashSet<>();
                    intent.putExtra(Constants.SUBSCRIBER_ARRAY, GsonUtils.getInstance().toJson(subscriberSet));
                    intent.putExtra(Constants.ROLE_TYPE, Constants.USER_GROUP_RELATION.SUBSCRIBER.ordinal());

                    startActivity(intent);
                }
                // Dismisses the dialog for any choice, including an index outside 0 to 2, which
                // opens nothing.
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

}
