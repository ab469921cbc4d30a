package com.app.airit.activities;

import selmeren.models.User;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.app.airit.adapter.ChatListAdapter;
import com.app.airit.awsmanager.DownloadFileFromAWS;
import com.app.airit.awsmanager.UploadFileToAWS;
import com.app.airit.constants.Constants;
import com.app.airit.custom.AudioStatus;
import com.app.airit.customviews.CircularImageView;
import com.app.airit.database.DatabaseHandler;
import com.app.airit.model.BroadcastCreateGroup;
import com.app.airit.model.ChatEvent;
import com.app.airit.model.ChatListItems;
import com.app.airit.model.GroupListItems;
import com.app.airit.model.News;
import com.app.airit.utils.CommonUtils;
import com.app.airit.utils.MediaPlayerUtils;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.vanniktech.emoji.EmojiEditText;
import com.vanniktech.emoji.EmojiPopup;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Timer;

/**
 * Single chat screen for one group or broadcast list, opened through the static startActivity
 * helpers below. Incoming chat, read, sync and file-transfer broadcasts are handled by
 * mMessageReceiver.
 */
public class ChatListActivity1 extends AppCompatActivity implements View.OnClickListener, View.OnLongClickListener, UploadFileToAWS.Listener, MediaPlayerUtils.Listener, DownloadFileFromAWS.Listener, SearchView.OnQueryTextListener {
    String part1;
    String part2;
    String part3;
    public String audioshare;
    public String chatToIdsName;
    public String chatToIds;
    public String imgselectedimgtext;
    public String imgselectedimgurl;
    public String strWallpapaerColor;
    public int highlightColor;
    public int transparentColor;

    private static final String PREF_ACCOUNT_NAME = "accountName";

    /**
     * OAuth scope requested through GoogleAccountCredential. This Google Calendar scope allows
     * both reading and writing calendar events.
     */
    private static final String[] SCOPES = {"https://www.googleapis.com/auth/calendar"};

    GoogleAccountCredential mCredential;

    /**
     * Each request code must stay distinct from every other one here, because results and
     * permission callbacks are told apart only by this number.
     */
    private static int REQUEST_ACCOUNT_PICKER = 1021;
    private static int REQUEST_AUTHORIZATION = 1022;
    private static int REQUEST_GOOGLE_PLAY_SERVICES = 1023;
    private static int CAMERA_PICKER_REQUEST_CODE = 1001;

    private static int GALLERY_PICKER_REQUEST_CODE = 1002;
    private static int GIF_PICKER_REQUEST_CODE = 1003;
    private static int PDF_PICKER_REQUEST_CODE = 1004;
    private static int AUDIO_PICKER_REQUEST_CODE = 1005;
    private static int ADD_CAPTION_REQUEST_CODE = 1006;
    private static int AUDIO_PERMISSION_CODE = 1014;
    private static int VIDEO_SDCARD_PICKER_REQUEST_CODE = 1007;
    private static int PLACE_PICKER_REQUEST_CODE = 1008;
    private static int ADD_EVENT_REQUEST_CODE = 1009;
    private static int ADD_CONTACT_REQUEST_CODE = 1010;
    private static int ADD_POLL_REQUEST_CODE = 1011;
    private static int ADD_SCEDULE_REQUEST_CODE = 3001;
    private static int RC_ENABLE_GPS = 1012;
    private static int RC_OPEN_GROUOP_DETAILS = 1013;
    private static int PERMISSION_REQUEST_CODE = 1099;
    private static int DRAW_PICKER_REQUEST_CODE = 10041;
    private static int ADD_FORMS_REQUEST_CODE = 1015;
    private static int COLLAGE_PICTURE_REQUEST_CODE = 2018;
    private static int ADD_CAPTION_REQUEST_CODE_FOR_MULTIPLE_IMAGES = 2019;
    private static int CAMERA_VIDEO_CAPTURE = 2017;
    public boolean isContextMode = false;
    public boolean isLongPressed = false;
    public boolean invalidTime = false;
    public boolean isFromBroadcastGroup = false;
    public boolean isUnreadNotified = false;
    public boolean multipleImageProcessing = false;
    public boolean isAllChatsReceivedFromBackend = false;
    public boolean isPageOneCalled = false;
    public boolean isScrollToPosition = false;

    public ChatListItems chatToReply;
    public String txtevent;
    public String txtimageshare;
    public String txtlocation;
    public String txtpoll;
    private SwipeRefreshLayout swipeContainer;
    public List<AudioStatus> audioStatusList=new ArrayList<>();
    /**
     * Kept as a set so a chat id is counted once, however many times it is starred.
     */
    public HashSet<Long> starredMessageChatIds = new HashSet<>();
    private HashMap<Integer, Integer> chatPosition = new HashMap<>();
    public long unreadMessagesCount = 0;
    public long timeInMilliseconds = 0;
    public long timeSwapBuff = 0;
    public long updatedTime = 0;
    public long scheduleTimeChat = 0;
    public long startTime = 0;
    public long duration = 0;
    public String txtcontact = null;
    public String imgshare = null;
    public String AudioSavePathInDevice = null;
    public String fileNameWithoutExtension = null;
    public String groupUniqueName = "";
    public int countershare = 0;
    public int finalSender = 0;
    public int finalReceiver = 0;
    public int uploadFilesCount = 0;
    public int oldSize = 0;
    public long myUserId;
    public String txt;
    public News newsshare;
    public String videoshare;
    public long toUserId;
    public String documentshare;
    public String gifshare;
    public boolean userBlocked;
    public long groupId;
    public long groupChatId;
    public boolean isOptForPaid;
    public String groupPic;
    public String groupName;
    private GroupListItems groupListItems;
    public ChatListItems chatListItemsslected;
    public String screenName;
    public String chatMessage;
    private MediaRecorder mediaRecorder;
    private File appTempFolder;
    private String imageFileName;
    public String camVideoFilePath;
    private ChatEvent calenderEvent;
    private Calendar selectedTime;
    public boolean updatecopyButton;
    public boolean updatestarButton;
    public boolean updateshareButton;
    public boolean[] selectedChatsArray;
    String selectedText;
    public String fromNotification;
    private ChatListAdapter adapter;
    private Context context;
    private Menu menu;
    private EmojiPopup emojiPopup;
    private EmojiEditText edtTxtChatMessage;
    private SearchView searchView;
    private LinearLayoutManager linearLayoutManager;
    private Parcelable state;
    private LinearLayout layoutContactForBroadcastOnly, layoutFourthRow, layoutThirdRow, layoutSelectAttachment, layoutGroupsFeatures, btnReadAudio, layoutBtnAttachLocation, linearSchedule, btnFeatureGroup, btnAddMembersTogroup;
    private SharedPreferences userPreferences;
    private User userObj;
    private InputMethodManager inputMethodManager;
    private Toolbar toolbar;
    private TextView toolbarTitle, txtNoMessages, txtBottomTextMessage;
    private TextView toolbarSubTitle;
    private TextView chatBody;
    private View viewBackgroundBlocker;
    private FrameLayout recordPanel;
    private TextView recordTimeText;
    private View slideText;
    private FloatingActionButton fab;
    private Timer timer, timershedule;

    private RelativeLayout rootView;
    private LinearLayout btnSendChat, bottomRightView, bottomMessageView, bottomReplyView;
    private CardView cardBottomReplyView;
    private RecyclerView recyclerViewChatList;
    private CircularImageView imgUserPic;
    private DatabaseHandler databaseHandler;
    private GoogleApiClient mGoogleApiClient;
    private Tracker mTracker;
    private ImageView replyImage;
    private ImageView replyViewClose;
    File appFolder;
    private Intent intents;
    Button btnBold;
    ImageView ivBold;

    /**
     * With a multiplier of 1 this only rounds up to the next whole number and does no density
     * scaling: dp(2.3f) gives 3, and dp(4f) gives 4.
     */
    public static int dp(float value) {
        return (int) Math.ceil(1 * value);
    }

    public static void startActivity(Context context, long groupId, String groupName, String groupPic, long groupChatId) {
        // Any failure while building or launching the intent is printed and recorded through
        // CommonUtils.setErrorMessage instead of being thrown to the caller. The same holds for
        // every launcher below.
        try {
            Intent intent = new Intent(context, ChatListActivity1.class);
            intent.putExtra("group_id", groupId);
            intent.putExtra("group_name", groupName);
            intent.putExtra("group_pic", groupPic);
            intent.putExtra(Constants.GROUP_CHAT_ID, groupChatId);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }


    public static void startActivityForBroadcast(Context context, long groupId, String groupName, String groupPic, String broadcastToIds, String broadcastToIdsName, boolean isFromBroadcast) {
        try {
            Intent intent = new Intent(context, ChatListActivity1.class);
            intent.putExtra(Constants.GROUP_ID, groupId);
            intent.putExtra("group_name", groupName);
            intent.putExtra("group_pic", groupPic);
            // The recipient ids and names are passed as single strings, and isFromBroadcast marks
            // the screen as a broadcast list rather than a group chat.
            intent.putExtra("broadcastToIDsArray", broadcastToIds);
            intent.putExtra("broadcastToIDsName", broadcastToIdsName);
            intent.putExtra("isFromBroadcast", isFromBroadcast);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    /**
     * Beyond the ids, this also passes the unread count, whether to show group features on open,
     * and the paid opt-in flag.
     */
    public static void startActivityForNewGroupCreated(Context context, long groupId, String groupName, String groupPic, long groupChatId, long groupUnreadMessageCount, boolean showGroupFeatureActivityOnCreate, boolean isOptForPaid) {
        try {
            Intent intent = new Intent(context, ChatListActivity1.class);
            intent.putExtra("group_id", groupId);
            intent.putExtra("group_name", groupName);
            intent.putExtra("group_pic", groupPic);
            intent.putExtra(Constants.GROUP_CHAT_ID, groupChatId);
            intent.putExtra(Constants.GROUP_UNREAD_MESSAGE_COUNT, groupUnreadMessageCount);
            intent.putExtra(Constants.SHOW_GROUP_FEATURE_ON_CREATE, showGroupFeatureActivityOnCreate);
            intent.putExtra("isOptForPaid", isOptForPaid);
            // If an instance of this screen is already in the task, FLAG_ACTIVITY_CLEAR_TOP clears
            // the activities above it instead of stacking another copy on top.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    public static void startActivity(Context context, long groupId, String groupName, String groupPic, long groupChatId, long groupUnreadMessageCount) {
        try {
            Intent intent = new Intent(context, ChatListActivity1.class);
            intent.putExtra("group_id", groupId);
            intent.putExtra("group_name", groupName);
            intent.putExtra("group_pic", groupPic);
            intent.putExtra(Constants.GROUP_CHAT_ID, groupChatId);
            intent.putExtra(Constants.GROUP_UNREAD_MESSAGE_COUNT, groupUnreadMessageCount);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    public static void startActivity(Context context, GroupListItems groupListItems) {
        try {
            Intent intent = new Intent(context, ChatListActivity1.class);
            // The whole GroupListItems is passed under "Group" in place of separate id, name and
            // picture extras.
            intent.putExtra("Group", groupListItems);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    /**
     * Orders chats by creation time, oldest first.
     */
    public Comparator<ChatListItems> ascendComparator = new Comparator<ChatListItems>() {
        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        public int compare(final ChatListItems object1, final ChatListItems object2) {
            final long rating1 = object1.getChatCreateTime();
            final long rating2 = object2.getChatCreateTime();

            // Both branches give the same ordering. For example, creation times 5 and 9 give -1,
            // and equal times give 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                return rating1 < rating2 ? -1 : (rating1 == rating2) ? 0 : 1;
            } else {
                return (Long.valueOf(object1.getChatCreateTime())).compareTo(Long.valueOf(object2.getChatCreateTime()));
            }
        }
    };

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {

                // Broadcasts arriving while Constants.CHAT_ACTIVITY_STATUS is false are dropped
                // entirely. The screen catches up only on a later reload. A null action throws
                // inside the try and is logged through CommonUtils rather than crashing.
                if (Constants.CHAT_ACTIVITY_STATUS) {
                    if (intent.getAction().equals("newChat") || intent.getAction().equals("newGroupChat") || intent.getAction().equals(Constants.CHAT_SENT)) {
                        // Receiving or sending any chat resets the unread counter to 0.
                        unreadMessagesCount = 0;
                    }

                    if (intent.getAction().equals("newChat") || intent.getAction().equals("newGroupChat")) {
                        ChatListItems chatElement = (ChatListItems) intent.getSerializableExtra("chat_object");
                        if (chatElement != null) {
                            // Only a chat for the group shown here is inserted and triggers the
                            // custom tone. A chat for any other group only plays the default
                            // notification sound.
                            if (groupId == chatElement.getChatMyGroupId()) {
                                // The item is inserted only when the intent carries no CHAT_TEXT
                                // extra. Otherwise the list is left to the notifyDataSetChanged
                                // below.
                                if (intent.getStringExtra(Constants.CHAT_TEXT) == null) {
                                    insertItemRecyclerView(chatElement);
                                }
                                // to mark messages as read
                                if (groupId < 0) {
                                    ArrayList<Long> listOfUnreadChatIdsForGroup = databaseHandler.getUnreadChatIds(groupId, myUserId);
                                    // The incoming chat is added to the read list only when
                                    // someone else sent it, so this user's own message is never
                                    // reported back as read.
                                    if (chatElement.getChatFromId() != myUserId) {
                                        listOfUnreadChatIdsForGroup.add(chatElement.getChatId());
                                    }
                                    sendChatIdsAsReadToServer(listOfUnreadChatIdsForGroup);
                                }
                                // The tone is loaded from the app's own raw resources through an
                                // android.resource URI built from the package name.
                                CommonUtils.playNotificationSound(context, Uri.parse("android.resource://" + getPackageName() + "/raw/whatsapp_tone"));
                            } else {
                                CommonUtils.playDefaultNotificationSound(context);
                            }
                        }
                        // to mark all messages as read
                        databaseHandler.markAllChatsReadForGroup(groupId);
                        // This runs even when the intent had no chat_object, so the read marking
                        // and adapter refresh happen for every newChat or newGroupChat broadcast.
                        adapter.notifyDataSetChanged();
                    } else if (intent.getAction().equals("editorAdded") || intent.getAction().equals("adminAdded")) {
                        getChatsAndMaintainRecyclerViewState(intent);
                        // Editor or admin changes also clear the group's unread state, which the
                        // other reload-only events do not do.
                        databaseHandler.markAllChatsReadForGroup(groupId);

                    } else if (intent.getAction().equals("chatReceived") || intent.getAction().equals("editorRemoved") || intent.getAction().equals("chatRead") || intent.getAction().equals(Constants.CHAT_SENT) || intent.getAction().equals("syncCompleted") || intent.getAction().equals(Constants.FILE_DOWNLOADED) || intent.getAction().equals(Constants.FILE_DOWNLOADING)) {
                        // All of these events are handled by reloading the chats while keeping the
                        // list's scroll state.
                        getChatsAndMaintainRecyclerViewState(intent);
                    } else if (intent.getAction().equals(Constants.CHAT_SENT_FAILED)) {
                        long chatId = intent.getLongExtra(Constants.TOKEN, 0);
                        String msg = intent.getStringExtra(Constants.CHAT_FAILED_MESSAGE);
                        // 0 is the default when no TOKEN extra is present. In that case nothing is
                        // removed from the list and only the error dialog below can appear.
                        if (chatId != 0) {
                            removeChatOnError(chatId);
                        }

                        // A "You are blocked" failure, matched case-insensitively, removes the
                        // chat but shows no dialog. Any other non-null message is shown.
                        if (msg != null && !msg.equalsIgnoreCase("You are blocked")) {
                            CommonUtils.showErrorAlertDialog(ChatListActivity1.this.context, msg);

                        }
                    } else if (intent.getAction().equals(Constants.FILE_DOWNLOAD_PROGRESS_UPDATE)) {
                        long chatId = intent.getLongExtra(Constants.CHAT_ID, -1);
                        // These locals shadow the groupId field. They default to -1 when the
                        // extras are missing, and both are handed to handleProgressChanges as they
                        // are.
                        long groupId = intent.getLongExtra(Constants.GROUP_ID, -1);
                        int progress = intent.getIntExtra(Constants.FILE_TRANSFER_PRECENT, 0);
                        handleProgressChanges(progress, chatId, groupId);
                    } else if (intent.getAction().equals(Constants.FILE_UPLOAD_PROGRESS_UPDATE)) {
                        int progress = intent.getIntExtra(Constants.FILE_TRANSFER_PRECENT, 0);
                        // Upload progress carries no chat id, so the chat is found by the file URL
                        // stored as its data content. When no chat matches, the progress update is
                        // discarded.
                        String fileUrl = intent.getStringExtra(Constants.FILE_URL);
                        if (fileUrl != null) {
                            // This local shadows the databaseHandler field for the rest of this
                            // branch.
                            DatabaseHandler databaseHandler = DatabaseHandler.getInstance(ChatListActivity1.this.context);
                            ChatListItems chat = null;

                            // Broadcast groups keep their chats in the broadcast table. A match
                            // there is converted to a ChatListItems so both paths feed the same
                            // progress handler.
                            if (isFromBroadcastGroup) {
                                BroadcastCreateGroup broadcastCreateGroup = databaseHandler.getBroadcastChatByChatDataContent(fileUrl);
                                if (broadcastCreateGroup != null) {
                                    chat = convertBroadcastToChatListItem(broadcastCreateGroup);
                                }
                            } else {
                                chat = databaseHandler.getChatByChatDataContent(fileUrl);
                            }

                            if (chat != null) {
                                long chatId = chat.getChatId();
                                long groupId = chat.getChatMyGroupId();
                                handleProgressChanges(progress, chatId, groupId);
                            }
                        }
                    } else if (intent.getAction().equals(Constants.GROUP_DETAILS_DOWNLOADED)) {
                        // A fresh group-details download triggers a reload from the local
                        // database, starting at 0.
                        getDataFromDatabaseIfAvailable(0, groupUniqueName);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                CommonUtils.setErrorMessage(e.toString());
            }
        }
    };
    private TextView titleName;
    private ImageView btnTaskManager;
    private Dialog progressDialog;
    private ImageView btnAttachContact_;
    private ImageView btnAttachShedule;
    private ImageView btnAttachContact;
    private ImageView btnAttachLocation;
    private ImageView btnAttachEvent;
    private ImageView imgSketch;
    private ImageView btnimgAttendance;
    private ImageView btnAttachPoll;
    private ImageView btnAttachImage;
    private ImageView btnAttachCollage;
    private ImageView btnAttachVideo;
    private ImageView btnAttachGIF;
    private ImageView btnAttachAudio;
    private ImageView btnAttachment;
    private ImageView btnAttachPDF;
    private ImageView btnForms;
    private ImageView btnEmojiEnableDisable;
    private ImageView imgShowGroupFeatures;

    /**
     * chatArrayList holds the chats the adapter shows, and chatArrayListFiftyChats is kept as a
     * separate list next to it.
     */
    private List<ChatListItems> chatArrayList = new ArrayList<>();
    private List<ChatListItems> selectedChatsArrayList = new ArrayList<>();
    private float startedDraggingX = -1;
    private List<ChatListItems> chatArrayListFiftyChats = new ArrayList<>();

    private Object fileOperations = new Object();
    private int currentSearchedPosition = 0;
    private int positionFab = 0;
    int endSelection = -1;
    int startSelection = -1;
}
