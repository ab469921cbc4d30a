/*
 * Gathers, as static members, values the app shares: server addresses, most formed by appending a
 * path to one private base address; keys for stored settings, intent extras and broadcast actions;
 * enums for chat, file and group states; time and size units; and compiled text patterns. Other
 * fields are mutable globals that any code can read and write, such as visibility flags, the
 * selected album and the group list. Initializers run once, in order, when the class first loads.
 * Later writes to non-final fields are seen across the process, while final constant strings and
 * numbers are copied into using classes at compile time.
 */
package com.app.selmeren.constants;

import android.graphics.Color;

import com.app.selmeren.BuildConfig;
import com.app.selmeren.activities.FACE_RECOGNITION.MyAlbumListModel;
import com.app.selmeren.model.GroupListItems;
import com.app.selmeren.model.UserLocal;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Declares no constructor, so Java supplies a public default one. Every member is static, so an
 * instance adds nothing.
 */
public class Constants {

    public static final String ACIVITY_CLEARED = "ACIVITY_CLEARED";
    public static final String BITMAP_LOGGER = "ScreenShot_Bitmap_Logger";

    /**
     * Null until some code assigns it, and it holds one album at a time for the whole process. A
     * second assignment replaces the first, and the value is lost when the process restarts.
     */
    public static  MyAlbumListModel.Data SELECTED_ALBUM_DETAILS;

    /**
     * Five transfer states: one idle state, an uploading and a downloading state, and a cancelled
     * state for each direction. Reordering the constants changes their ordinal() values, which
     * matters wherever an ordinal rather than the name is stored.
     */
    public enum CHAT_MULTIMEDIA_STATUS {
        CHAT_MULTIMEDIA_IDLE,
        CHAT_MULTIMEDIA_UPLOADING,
        CHAT_MULTIMEDIA_DOWNLOADING,
        CHAT_MULTIMEDIA_UPLOADING_CANCELLED,
        CHAT_MULTIMEDIA_DOWNLOADING_CANCELLED,
    }

    /**
     * Ordinals follow declaration order, SUBSCRIBER 0 through NONE 5, and do not follow rank.
     * PENDING_SUBSCIBER (4) sorts above ADMIN (3), so compare these constants by identity, not
     * with ordinal() or compareTo.
     */
    public enum USER_GROUP_RELATION {
        SUBSCRIBER,
        PENDING_EDITOR,
        EDITOR,
        ADMIN,
        PENDING_SUBSCIBER,
        NONE
    }

    /**
     * The four states are declared in delivery order, pending to read, so ordinal() rises as a
     * message advances. A check such as status.ordinal() >= CHAT_DELIVERED.ordinal() relies on
     * keeping this order.
     */
    public enum CHAT_STATUS {
        CHAT_PENDING,
        CHAT_SENT,
        CHAT_DELIVERED,
        CHAT_READ
    }

    /**
     * Fourteen message kinds. name() returns each constant exactly as written, and valueOf accepts
     * only that exact uppercase text; any other input throws IllegalArgumentException.
     */
    public enum CHAT_TYPE {
        TEXT,
        IMAGE,
        GIF,
        AUDIO,
        VIDEO,
        DOCUMENT,
        NOTIFICATION,
        VIDEO_SDCARD,
        EVENT,
        LOCATION,
        CONTACT,
        POLL,
        FORM,
        LOAD_MORE
    }

    /**
     * Action strings are matched by exact text, so the sending side and the listening side must
     * use the same constant.
     */
    public static final String ACTION_PULL_TO_REFRESH = "com.app.selmeren.action.PULL_TO_REFRESH";
    public static final String UPDATE_GROUP_LIST_ON_CHAT_SENT = "UPDATE_GROUP_LIST_ON_CHAT_SENT";
    public static final String UPDATE_LIST_FROM_BROADCAST_ON_CHAT_SENT = "UPDATE_LIST_FROM_BROADCAST_ON_CHAT_SENT";
    /**
     * Starts empty and is only as current as its last assignment.
     */
    public static List<GroupListItems> LIST_GROUPITEMS = new java.util.ArrayList<>();

    public static final String COMMON_FIREBASE_TOPIC = "813801829";

    /**
     * Both offsets are 1. They are separate constants, so one can change without affecting the
     * other.
     */
    public static final int GET_LAST_UNSEEN_GROUPLIST_OFFSET = 1;
    public static final int GET_LAST_UNSEEN_SYNC_OFFSET = 1;

    public static final String REDIRECTIVE_URL = "redirective_url";

    /**
     * The final default and the mutable maximum both start at 9999. Only
     * MAX_REWARDED_VIDEO_COUNT_FOR_THE_DAY can be reassigned at runtime, and the default keeps the
     * starting value afterwards.
     */
    public static final int DEFAULT_REWARDED_VIDEO_COUNT_FOR_THE_DAY = 9999;
    public static int MAX_REWARDED_VIDEO_COUNT_FOR_THE_DAY = 9999;

    /**
     * Evaluated in int arithmetic before widening to long: 6 × 60 × 60 × 1000 = 21,600,000
     * milliseconds, well under Integer.MAX_VALUE. A 30-day span written the same way would reach
     * 2,592,000,000 and overflow int before the widening.
     */
    public static final long UPDATE_CHECK_INTERVAL_6_HR = 6 * 60 * 60 * 1000;

    /**
     * Width and height are mutable, so a value set at runtime replaces 320 and 50 for every later
     * reader.
     */
    public static int BANNER_WIDTH = 320;

    public static int BANNER_HEIGHT = 50;

    public static int BANNER_REFRESH_INTERVAL = 30;

    public static String IS_GROUPLIST_FETCHED = "is_grouplist_fetched";

    public static int MAX_REWARDED_VIDEO_IN_GAME_COUNT_FOR_THE_DAY = 9999;

    /**
     * Starts at 0 and is shared across the process. It keeps its last value until it is reassigned
     * or the process restarts, so a new paging pass does not begin at 0 on its own.
     */
    public static int PAGE_NO = 0;
    /**
     * Reads false at every process start, whatever it held when the process last ended.
     */
    public static boolean IS_GROUPLIST_FRAG_VISIBLE = false;
    public static final String ACTION_EVERY_FIVE_MINUTES_SCHEDULER = "com.app.selmeren.jobschedulers.EVERY_FIVE_MINUTES_SCHEDULER";
    public static final String EVERY_FIVE_MINUTES_SCHEDULER = "every_five_minutes_scheduler";
    public static final String PREF_EVERY_FIVE_MINUTES_SCHEDULER = "pref_every_five_minutes_scheduler";
    /**
     * These three full addresses repeat the base address as a literal rather than appending to
     * BASE_URL. A change to BASE_URL leaves them unchanged, along with the other literal addresses
     * such as BIRTHDAY_REMAINDER, PUBLIC_PROFILES and SEND_PRE_AND_NORMAL_URL.
     */
    public static String UPDATE_APP = "https://server.example:8443/snais/app/version";
    public static String NEWGCM = "https://server.example:8443/snais/user/isNewGCM";
    public static String CHECK_ANOTHER_DEVICE_LOGGED_IN = "https://server.example:8443/snais/user/checkAnotherDeviceLoggedin";

    /**
     * Second counts: 60, 300 and 360 are one, five and six minutes. FIFTEEN_MINUTES_IN_MILLIS
     * further down builds on ONE_MINUTES_IN_SECONDS.
     */
    public static final int ONE_MINUTES_IN_SECONDS = 60;
    public static final int FIVE_MINUTES_IN_SECONDS = 300;
    public static final int SIX_MINUTES_IN_SECONDS = 360;


    public static String REFERRAL_OFFLINE_RESPONSE = "referral_saved_response";
    public static String REFERRAL_OFFLINE_REDEEMED_HISTORY = "referral_saved_redeemed_hstory";

    public static int FOR_RESULT_REDEEM_COUPON = 999;

    /**
     * Has a space on each side, so placing it between a label and an amount needs no extra spaces.
     * Calling trim() removes them.
     */
    public static String RUPEE_SYMBOL = " ₹ ";


    public static int REWARDED_VIDEO_COUNT_FOR_THE_DAY = 9999;
    public static int REWARDED_VIDEO_COUNT_IN_GAME_FOR_THE_DAY = 9999;
    public static final int REQ_CALL_PHONE_PERMISSION = 999;


    /**
     * These codes are declared long, so an int code compared with == is widened first. The seven
     * codes 1, 8, 7, 12, 14, 15 and 25 are all distinct, so each reward kind maps to one value.
     */
    public static final long NEW_USER_JOINING_BONUS_POINTS_REWARD_TYPE = 1; // fixed value
    public static final long GROUP_CHAT_POINTS_REWARD_TYPE = 8; // fixed value
    public static final long P2P_CHAT_POINTS_REWARD_TYPE = 7; // fixed value
    public static final long REWARDED_VIDEO_REWARD_TYPE = 12; // fixed value
    public static final long GAME_REWARD_VIDEO_TYPE = 14; // fixed value
    public static final long LUCKY_WINNER_REWARD_TYPE = 15; // fixed value
    public static final long POST_AND_EARN_WINNER_REWARD_TYPE = 25; // fixed value
    /**
     * Both start at 5 and are mutable. A runtime update to one leaves the other at 5.
     */
    public static int REWARDED_VIDEO_IN_GAME_BONUS_POINTS = 5;
    public static int REWARDED_VIDEO_IN_WATCH_AND_EARN_BONUS_POINTS = 5;


    /**
     * Mutable, unlike DATE_PATTERN, so a new value set at runtime applies to every later reader.
     */
    public static int startYear = 1900;
    /**
     * A two-digit day, an abbreviated month name and a four-digit year, joined by hyphens. MMM
     * gives the month name in the formatter's locale, so parsing text written under another locale
     * can fail.
     */
    private static final String DATE_PATTERN = "dd-MMM-yyyy";
    /**
     * Twelve entries, index 0 for the first month, each the most days that month can have. Index 1
     * holds 29, so a day check against this table alone accepts the 29th of the second month in
     * every year; rejecting it in common years needs a separate leap-year test.
     */
    public static int[] DAYS_FOR_MONTH = {31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
    public static final String BIRTHDAY_REMAINDER = "https://server.example:8443/snais/birthDayRemainder";
    public static final String NEW_USER_GOT_POINTS = "NEW_USER_GOT_POINTS";
    /**
     * Created once at class load with the default locale of that moment; a later change of the
     * default locale does not reach it. It is one mutable formatter instance shared by every
     * caller.
     */
    public static SimpleDateFormat dateFormatter = new SimpleDateFormat(DATE_PATTERN, Locale.getDefault());


    /**
     * Separate keys for person-to-person and group chat, so each kind keeps its own stored
     * credited date.
     */
    public static final String P2P_CHAT_POINTS_CREDITED_DATE = "P2P_CHAT_POINTS_CREDITED_DATE";
    public static final String GROUP_CHAT_POINTS_CREDITED_DATE = "GROUP_CHAT_POINTS_CREDITED_DATE";


    public static String PUBLIC_PROFILES = "https://server.example:8443/snais/user/getPublicProfile";

    public static String FORM_ID = "form_id";
    public static String FORM_URL = "form_url";
    public static final String FORM_OBJECT = "form_object";
    public static final String POLL_ID = "poll_id";
    public static final String POLL_OBJECT = "poll_object";
    public static final String Place_Object = "place_object";
    public static final String GROUP_OBJECT = "group_object";
    public static final String GROUP = "Group";
    public static final String USER_DETAILS = "user_details";
    public static final String UNREAD_COUNT = "unread_count";
    public static final String FORCE_PUBLIC = "forcePublic";
    public static final String PROFILE_UPDATED = "profileUpdated";
    public static final String CLEAR_CHATS = "clearChats";
    /**
     * A compile-time constant, so its value is copied into each class that reads it. A change
     * takes effect only after those classes are recompiled, and code guarded by it can be resolved
     * at compile time.
     */
    public static final boolean ENABLE_ENCRYPTION = true;
    /**
     * Held as a String, not an int, so it can be placed into request text as is. Arithmetic on it
     * needs Integer.parseInt first.
     */
    public static String conversationPaginationCount = "200";

    //The maximum number of times to retry a call for chat delivered
    public static final int CHAT_DELIVERED_MAX_RETRIES = 3;

    public static String SEND_PRE_AND_NORMAL_URL = "https://server.example:8443/snais/album/initiateFaceRecognition";

    /**
     * Private, so other classes reach the server only through the addresses built from it here. It
     * is a compile-time constant declared before its users, so it is already set when each
     * following initializer runs.
     */
    private static final String BASE_URL = "https://server.example:8443/snais";

    /**
     * Each address is BASE_URL plus a path, joined once at class load. Non-final addresses can be
     * reassigned at runtime, and every later reader sees the new value. Final ones such as
     * CHAT_CREATE and FORWARD_CHAT_API are constants copied into calling classes and change only
     * on recompilation.
     */
    public static String GET_SUPPORT_USER = BASE_URL + "/getSupport";
    public static String AM_I_SUPER_ADMIN = BASE_URL + "/amISuperAdmin";
    public static String CHAT_RECEIVED = BASE_URL + "/chat/received";
    public static String CHAT_READ_API = BASE_URL + "/chat/wasRead";
    public static String CHAT_SYNC = BASE_URL + "/chat/sync";
    public static final String CHAT_CREATE = BASE_URL + "/chat/create";
    public static final String FORWARD_CHAT_API = BASE_URL + "/chat/forwardChat";
    public static String SELMEREN_NON_CHAT = BASE_URL + "/nonSelmerenChat/create";
    public static String EDITNEW_PROFILE = BASE_URL + "/user/editNewProfile";
    public static String GROUP_CHAT_CREATE = BASE_URL + "/groupChat/create";
    public static String GROUP_CHAT_SPAM = BASE_URL + "/groupChat/reportSpam";
    public static String GROUP_RECENT_CHATS = BASE_URL + "/groupChat/getRecentFromAllGroups";
    public static String GROUP_RECENT = BASE_URL + "/groupChat/getRecent";
    public static String GROUP_CREATE = BASE_URL + "/group/create";
    public static String GROUP_EDIT = BASE_URL + "/group/edit";
    public static String GROUP_TRENDING = BASE_URL + "/group/getTrending";
    public static String GROUP_SEARCH = BASE_URL + "/group/search";
    public static String GROUP_SUBSCRIBE = BASE_URL + "/group/subscribe";
    public static String GROUP_BULK_SUBSCRIBE = BASE_URL + "/group/bulkSubscribe";
    public static String GROUP_UNSUBSCRIBE = BASE_URL + "/group/unSubscribe";
    public static String getP2PConversation = BASE_URL + "/chat/getConversation";
    public static String getGroupConversation = BASE_URL + "/groupChat/getRecent";
    public static String GET_UER_PUBLIC_GROUP = BASE_URL + "/user/getPublicGroup";
    public static String SEARCH_MY_GROUP = BASE_URL + "/group/searchGroupsByText";
    public static String GET_EMPTY_GROUPS = BASE_URL + "/group/getEmptyGroupChats";


    public static String GROUP_GET = BASE_URL + "/group/get";
    public static String GROUP_GET_BY_USER_NEW_NEW = BASE_URL + "/group/getGroupsByUserIDNewNew";
    public static String GROUP_GET_DETAILS_BY_UNIQUE_NAME = BASE_URL + "/group/getByUniqueName";
    public static String GROUP_UNIQUE_NAME_VERIFY = BASE_URL + "/group/checkUniqueName";
    public static String GROUP_APPROVE = BASE_URL + "/group/approve";
    public static String GROUP_REJECT = BASE_URL + "/group/reject";
    public static String GROUP_DELETE = BASE_URL + "/group/delete";
    public static String GROUP_REMOVE_EDITOR = BASE_URL + "/group/removeEditor";
    public static String GROUP_MAKE_EDITOR = BASE_URL + "/group/makeEditor";
    public static String GROUP_MAKE_ADMIN = BASE_URL + "/group/makeAdmin";
    public static String GROUP_MAKE_EDITORS = BASE_URL + "/group/makeMultipleEditor";
    public static String GROUP_MAKE_ADMINS = BASE_URL + "/group/makeMultipleAdmin";
    public static String GROUP_EDITOR_REQUEST = BASE_URL + "/group/requestToBeEditor";
    public static String GROUP_REJECT_EDITOR = BASE_URL + "/group/rejectEditor";
    public static String GROUP_REJECT_SUBSCRIBER = BASE_URL + "/group/rejectSubscriber";
    public static String GROUP_APPROVE_EDITOR = BASE_URL + "/group/approveEditor";
    public static String GROUP_APPROVE_SUBSCRIBER = BASE_URL + "/group/approveSubscriber";
    public static String GROUP_SUBSCRIBERSTATUS = BASE_URL + "/group/subscriberStatus";
    public static String POLL_CREATE = BASE_URL + "/poll/create";
    public static String POLL_GET = BASE_URL + "/poll/get";
    public static String POLL_SUBMIT_ANSWER = BASE_URL + "/poll/submitAnswer";
    public static String POLL_GET_OPTION_DETAILS = BASE_URL + "/poll/getVotersByOption";
    public static final String USER_GET_CONTACTS = BASE_URL + "/user/getContacts";
    public static final String USER_BULK_SMS_INVITE = BASE_URL + "/user/bulkSMSInvite";
    public static String USER_GET_MOBILE = BASE_URL + "/user/checkUserByMobile";
    public static String USERAPP_OPEND = BASE_URL + "/status/userAppOpened";
    public static String USERAPP_CLOSED = BASE_URL + "/status/userAppClosed";
    public static String USER_LASTSEEN_NEW = BASE_URL + "/status/userLastSeenNew";
    public static String SCHEDULE_CHAT = BASE_URL + "/scheduleChat/create";
    /**
     * These three are final, so unlike most addresses here they cannot be redirected at runtime.
     */
    public static final String LOGIN_DEVICE_LIST = BASE_URL + "/listofLoginDevice";
    public static final String LOGOUT_FROM_ALL_DEVICE = BASE_URL + "/logoutFromAllDevices";
    public static final String LOGOUT_FROM_SINGLE_DEVICE = BASE_URL + "/user/singleDeviceLogout";
    public static String FORM_CREATE = BASE_URL + "/form/createForm";
    public static String VIEW_ALL_FORM = BASE_URL + "/form/getForms";
    public static String VIEW_ALL_USERS_WHO_FILLED_FORM = BASE_URL + "/form/getSubmittedForms";
    public static String EMAIL_INDIVIDUAL_FORM_SUMMARY = BASE_URL + "/sendFormSummary";
    public static String SEND_OTP = BASE_URL + "/sendOTP";
    public static String RE_SEND_OTP = BASE_URL + "/resendOTP";
    public static String VERIFY_OTP = BASE_URL + "/verifyOTP";
    public static String UPDATE_PLACE_ONLY = BASE_URL + "/user/updatePlace";
    public static String CHANGE_NUMBER = BASE_URL + "/user/changeMobileNumber";
    public static String GET_REFER_AND_EARN_DETAILS = BASE_URL + "/referral/getReferAndEarnDetails";
    public static String GET_REFERRAL_POINTS_EXPIRATION = BASE_URL + "/referral/getPossibleExpiration";
    public static String GET_AVAILABLE_COUPON_TYPES = BASE_URL + "/referral/getAvailableCouponTypes";
    public static String GET_REDEEM_HISTORY = BASE_URL + "/referral/getPointsTransaction";
    public static String GET_COUPON_REDEEM_STATUS = BASE_URL + "/referral/userRequestStatus";
    public static String GET_REDEEM_COUPON_TYPES = BASE_URL + "/referral/redeem";
    public static final String CONTACT_UNIQUE_NAME = "contact_unique_name";
    public static final String contactForQwery = "contactPic\":\"+";
    public static String GET_RFERRAL_DOWNLOD_DETAILS = BASE_URL + "/referral/getRewardReferralSummary";
    public static String GET_BALANCED_POINTS = BASE_URL + "/referral/getBalancedPointsNew";
    public static String VIDEO_REWARD_POINTS_API = BASE_URL + "/referral/awardedPoints";
    public static String GAME_REWARDED_VIDEO_POINTS_API = BASE_URL + "/referral/gameVideoAwardedPoints";

    public static String WINNER_OF_THE_DAY_APPLY = BASE_URL + "/referral/winnerOfTheDayApply";
    public static String WINNER_LIST_OF_THE_DAY_ = BASE_URL + "/referral/winnerOfTheDayList";
    public static String CONTENT_WINNER_LIST_OF_THE_DAY_ = BASE_URL + "/referral/ContentWinnerOfTheDay";
    public static String GIVE_POINTS_ON_FIRST_CHAT_OF_THE_DAY = BASE_URL + "/referral/chatAwardedPoints";
    public static String LEADER_BOARD = BASE_URL + "/user/getLeadersBoard";
    public static String GET_LBI_IMAGE = BASE_URL + "/getLBImage";

    public static String REMOVE_PROFILE_PHOTO = BASE_URL + "/user/removeUserProfilePhoto";

    public static String PRIMIUM_FEATURE_IMAGE = BASE_URL + "/getFeatureImage";
    /**
     * Ends with a question mark, so callers append query parameters directly without adding one.
     */
    public static final String WEB_ATTENDANCE_URL ="https://web.example/testweb/getGroupAttendanceReport?";

  public static final String WEB_FEATUREGROUP_URL = "https://web.example/testweb/featureGroup?";
  /**
   * Ends with id=, so the identifier is appended straight after it.
   */
  public static final String WEB_GAMES_URL="https://web.example/qoctnudo/awr3HfGE2354asgd/index.html?id=";


    public static String TASK_CREATE = BASE_URL + "/taskCreate";
    public static String UPDATE_TASK = BASE_URL + "/taskEdit";
    public static String GET_MY_TASK = BASE_URL + "/getMyTasks";
    public static String GET_PENDING_TASK = BASE_URL + "/getPendingTaskList";
    public static String GET_ASSIGNED_TASK = BASE_URL + "/getAssignedByTaskList";
    public static String GET_STATUS = BASE_URL + "/updateCurrentTaskStatus";

    //-------------------PRIVACY------------------

    public static String CHANGE_LAST_SEEN = BASE_URL + "/status/changeLastSeenVisibility";
    public static String CHANGE_PROFILE_STATUS_VISIBILITY = BASE_URL + "/changeProfileStatusVisibility";
    public static String CHANGE_PROFILE_PIC_PRIVACY = BASE_URL + "/changeProfilePhotoVisibility";
    public static String CHANGE_MOBILE_NUMBER_EXIST_OR_NOT = BASE_URL + "/user/checkUserMobileNumber";
    //----------TWO VERIFICATION------
    public static String ENABLE_TWO_STEP_VERIFICATION = BASE_URL + "/enableTwoStepVerification";
    public static String DISABLE_TWO_STEP_VERIFICATION = BASE_URL + "/disableTwoStepVerification";
    public static String VERIFY_TWO_STEP_VERIFICATION = BASE_URL + "/verify2StepVerificationPin";
    public static String CHANGE_PIN_TWO_STEP_VERIFICATION = BASE_URL + "/reset2StepVerificationPin";
    public static String RESET_PIN_TWO_STEP_VERIFICATION = BASE_URL + "/forgotEmailfor2StepVerification";
    public static String CHECK_EMAIL_TWO_STEP_VERIFICATION = BASE_URL + "/checkEmailfor2StepVerification";
    //-------------PRIVACY-END--------------
    public static String WALLPAPER_SOLID_COLOR = BASE_URL + "/user/getProfileWallpaper";
    public static String MARK_ALL_READ = BASE_URL + "/chat/markAllMsgAsRead";
    public static String ADD_NEW_BROADCAST_GROUP = BASE_URL + "/broadcast/create";
    public static String SEND_BROADCAST_CHAT = BASE_URL + "/broadcast/sendBroadcastChat";
    public static String DELETE_BROADCAST_GROUP = BASE_URL + "/broadcast/deleteList";
    public static String EDIT_BROADCAST_GROUP = BASE_URL + "/broadcast/editList";
    public static String EDIT_BROADCAST_GROUP_NAME = BASE_URL + "/broadcast/editName";
    public static String GET_BROADCAST_LIST_FROM_SERVER = BASE_URL + "/broadcast/getBroadcastList";

    public static final String BROADCAST_ACTIVITY_ACTION = "activityAction";
    public static final String BROADCAST_ACTIVITY_ACTION_ADD_NEW_GROUP = "addNewBroadcastGroup";
    public static final String BROADCAST_ACTIVITY_ACTION_ADD_USER = "addUser";
    /**
     * The request codes 99, 98 and 96 differ from each other and from the other request codes in
     * this class, 9, 999 and 1002.
     */
    public static final int BROADCAST_EDIT_GROUP_ACTIVITY = 99;
    public static final int BROADCAST_INFO_ACTIVITY = 98;

    public static String IS_FIRST_TIME_CHECKED_FOR_BROADCAST_TABLE = "isFirstTimeCheckedForBroadcastTable";
    public static int REQ_ADD_ADMIN_BEFORE_LEAVING_GROUP = 96;

    public final static String CHATS_ARRAY_JSON = "chats_array_json";
    public static String UPDATE_GROUP_ADMIN_BEFORE_LEAVING_GROUP = BASE_URL + "/group/makeGroupCreator";
    public static String PREF_IS_MI_LOGGED_IN = "isMi_LoggedIn";
    public static String GET_UPDATE_EMAIL = BASE_URL + "/user/updateEmail";
    public final static String BROADCAST_TO_IDSArray = "broadcastToIDsArray";
    public final static String BROADCAST_TO_IDS_Name = "broadcastToIDsName";
    //--------------------------BLOCKED USERS-----------------------------------------
    public static String BlOCK_USER = BASE_URL + "/user/block";
    public static String UN_BlOCK_USER = BASE_URL + "/user/Unblock";
    public static String GET_ALL_BlOCKED_USER = BASE_URL + "/user/getListOfBlockedUser";
    public static final String GET_BLOCKED_USERS = BASE_URL + "/user/getBlockedUsers";


    public static String USER_GET_BY_USER_ID = BASE_URL + "/user/getUserNew";
    public static final String USER_GET_BY_EMAIL = BASE_URL + "/user/getByEmail";

    public static final String USER_CREATE = BASE_URL + "/user/create";
    public static final String USER_UNBLOCK = BASE_URL + "/user/unblock";
    public static final String USER_BLOCK = BASE_URL + "/user/block";
    public static final String USER_UPDATE_GCM = BASE_URL + "/user/updateGCM";

    public static String P2P_DELETE_CHAT_HOVER = BASE_URL + "/chat/deleteUserConversation";
    public static String P2P_DELETE_MESSAGE = BASE_URL + "/chat/deleteMessages";
    public static String P2P_CLEAR_CHAT_HOVER = BASE_URL + "/chat/clearChats";
    public static String GROUP_CLEAR_CHAT_HOVER = BASE_URL + "/groupChat/deleteGroupConversation";
    public static String GROUP_DELETE_MESSAGE = BASE_URL + "/groupChat/deleteGroupMessages";

    public static final String USER_DELETE_ACCOUNT = BASE_URL + "/user/deleteAccount";
    public static final String DELETE_ACCOUNT = BASE_URL + "/user/deleteUserAccount";


    public static final String LOGOUT_KEY = "logoutFromAll";
    public static final String LOGOUT_BROADCAST = "logout_broadcast";

    public static String GROUP_GET_DETAILS_NEW = BASE_URL + "/group/getGroupDetailsNew";

    public static String LOGGER_API = BASE_URL + "/getLogger";
    public static String GET_MSG_API = BASE_URL + "/chat/chatCount";
    public static String GET_USER_MODEL = BASE_URL + "/getUserDetails";

    public static String CREATE_NEW_ALBUM = BASE_URL + "/album/createAlbum";
    public static String CREATE_UPDATE_ALBUM = BASE_URL + "/album/updateAlbum";
    public static String GET_ALBUM_DETAILS_OF_APPROVED_USER = BASE_URL + "/album/getAlbumDetailsOfApprovedUser";
    public static String GET_ALBUM_PHOTOS = BASE_URL + "/album/getAlbumPhotos";
    public static String GET_ALBUM_PHOTOS_NEW = BASE_URL + "/album/getAlbumPhotosNew";
    public static String GET_ALBUM_DETAILS = BASE_URL + "/album/getAlbumDetails";
    public static String GET_ALBUM_DETAILS_OF_HIDDEN_USER = BASE_URL + "/album/getAlbumDetailsOfApprovedHiddenUser";
    public static String ADD_MEMBERS_TO_ALBUM = BASE_URL + "/album/addMembers";
    public static String REMOVE_MEMBER_IN_ALBUM = BASE_URL + "/album/removeMembers";
    public static String UPDATE_MEMBER_IN_ALBUM = BASE_URL + "/album/updateAlbumMember";
    public static String SUBSCRIBE_FOR_ALBUM = BASE_URL + "/album/sendAlbumRequestToAdd";
    public static String APPROVE_SUBSCRIBER_FOR_ALBUM = BASE_URL + "/album/approvedRequest";
    public static String REJECT_SUBSCRIBER_FOR_ALBUM = BASE_URL + "/album/rejectedRequest";
    public static String DELETE_PHOTOS_IN_ALBUM = BASE_URL + "/album/removePhotos";
    public static String UPLOAD_PHOTOS_IN_ALBUM = BASE_URL + "/album/addPhotos";

    public static String UPLOAD_QR_CODE_IMAGE = BASE_URL + "/group/updateGroupQrCodeUrl";

    public static String PAYTM_PARAMS_FROM_API = BASE_URL + "/transaction/create";
    public static String PAYTM_UPDATE_TRANSACTION = BASE_URL + "/transaction/update";
    public static String PAYTM_TRANSACTION_STATUS = BASE_URL + "/transaction/getTransactionStatus";
    public static String PAYTM_GROUP_RANKING_API = BASE_URL + "/group/setGroupRank";
    public static String PAYTM_PROFILE_RANKING_API = BASE_URL + "/user/setPublicProfileRank";
    public static String PAYTM_TRANSACTION_HISTORY_API = BASE_URL + "/transaction/transactionHistory";

    public static String USER_LIST = BASE_URL + "/attendance/getAllStudent";
    public static String USER_PERCENTAGE = BASE_URL + "/attendance/generateAttendancePercentage";
    public static String USER_PERCENTAGE_REGISTER = BASE_URL + "/attendance/listAttendanceBySEWeb";
    public static String CHECK_ATTENDANCE = BASE_URL + "/attendance/listAttendanceByDate";
    public static String SUBMIT_ATTENDANCE = BASE_URL + "/attendance/submitAttendance";
    public static String EDIT_ATTENDANCE = BASE_URL + "/attendance/editAttendance";

    public static String TASK_MANAGER_USER_LIST = BASE_URL + "/taskList/getAllSubs";

    public static String GET_ADS = BASE_URL + "/referral/getads";
    public static String UPDATE_ADS = BASE_URL + "/referral/startAds";

    /**
     * A public service that answers with the caller's public IP address as plain text. It is a
     * literal, not built from BASE_URL.
     */
    public static final String URL_FOR_GETTING_PUBLIC_IP_ADDRESS = "http://checkip.amazonaws.com";


    /**
     * To build a path, join AWS_BASE_PATH, then AWS_BUCKET_NAME, then "/", then a folder, then a
     * file name. The bucket name has no trailing slash, and each folder has one trailing slash and
     * no leading one. Joining AWS_FOLDER_DEFAULT with the file name used in DEFAULT_PROFILE_PIC
     * this way yields exactly the string stored in DEFAULT_PROFILE_PIC.
     */
    public static final String AWS_BASE_PATH = "https://s3.ap-south-1.amazonaws.com/";
    public static final String AWS_BUCKET_NAME = "media-bucket";

    public static final String AWS_FOLDER_DEFAULT = "default/";
    public static final String AWS_FOLDER_PROFILE_IMAGE = "profile/";
    public static final String AWS_FOLDER_GROUP_IMAGE = "group/";
    public static final String AWS_FOLDER_CHAT_VIDEO = "chat/video/";
    public static final String AWS_FOLDER_CHAT_AUDIO = "chat/audio/";
    public static final String AWS_FOLDER_CHAT_IMAGE = "chat/image/";
    public static final String AWS_FOLDER_CHAT_DOC = "chat/doc/";
    public static final String AWS_FOLDER_CHAT_GIF = "chat/gif/";

    /**
     * Each suffix has a leading underscore, so it is appended to a base file name without adding
     * one. None of them includes a file extension.
     */
    public static final String AWS_IMAGE_TYPE_NORMAL = "_normal";
    public static final String AWS_IMAGE_TYPE_THUMB = "_thumb";
    public static final String AWS_IMAGE_TYPE_PRE_DOWNLOAD = "_pre_download";
    public static final String AWS_IMAGE_TYPE_TEMP = "_temp";

    /**
     * Sizes rise from 48 to 200 to 1080, matching the pre-download, thumbnail and normal suffixes
     * by name. The temp suffix has no size.
     */
    public static final int AWS_PRE_DOWNLOAD_IMAGE_DIMENSIONS = 48;
    public static final int AWS_THUMB_IMAGE_DIMENSIONS = 200;
    public static final int AWS_NORMAL_IMAGE_DIMENSIONS = 1080;


    public static final String APP_NAME = "SelmeRen";
    public static final String MI_SELMEREN_WATERMARK = "Powered by Mi selmeren App";
    /**
     * HTML with font tags. It ends on the word and, so read alone it is an incomplete sentence,
     * and TERMS_AND_CONDITION_HTML_TEXT holds the text that follows it. It has to go through an
     * HTML parser, or the tags show as literal text.
     */
    public static final String AGREE_CONTINUE_HTML_TEXT = "<font color=#FFFFFF> Tap \"Agree and Continue\" to accept Mi selmeren </font> <br /> <font color='blue'>Terms of Service</font> <font color=#FFFFFF>and</font>";
    public static final String TERMS_AND_CONDITION_HTML_TEXT = "<font color='blue'>Privacy Policy</font> .";
    /**
     * Storage keys. A saved value is found only through the same string, so renaming a value here
     * leaves data saved under the old string unreachable.
     */
    public static final String PREF_IS_PHONE_VERIFIED = "pref_is_phone_verified";
    public static final String PREF_IS_LOGGED_IN = "pref_is_logged_in";
    public static final String PREF_FIRST_LOGIN = "pref_first_login";
    public static final String PREF_USER_ID = "pref_user_id";
    public static final String PREF_USER_NAME = "pref_user_name";
    public static final String PREF_USER_BIO = "pref_user_bio";
    public static final String PREF_USER_ABOUT = "pref_user_about";

    public static final String PREF_USER_EMAIL = "pref_user_email";
    public static final String PREF_USER_MOBILE = "pref_user_mobile";
    public static final String PREF_USER_LOCATION = "pref_user_location";
    public static final String PREF_USER_PIC = "pref_user_pic";
    public static final String PREF_USER_GENDER = "pref_user_gender";
    public static final String PREF_USER_BIRTH_DATE = "pref_user_birth_date";
    public static final String PREF_USER_LOGIN_TYPE = "pref_user_login_type";
    public static final String PREF_USER_FCM = "pref_user_fcm";
    public static final String PREF_MY_REFERRAL_CODE = "pref_my_referral_code";
    public static final String PREF_USER_IS_PROFILE_PUBLIC = "pref_user_is_profile_public";
    public static final String PREF_USER_IS_TWO_STEP_VERIFICATION = "pref_user_is_two_setp_verification";
    public static final String PREF_USER_VARIFICATION_PAGE = "pref_user_is_two_setp_verification_page";
    public static final String PREF_USER_RESET_DATE = "pref_user_reset_pin";
    public static final String PREF_WALLPAPER_COLOR_HEX = "pref_wall_papaer_hex_color";

    public static final String PREF_AWS_FILE_MAPPER = "pref_aws_file_mapper";
    public static final String PREF_AM_I_SUPER_ADMIN = "pref_am_i_super_admin";
    public static final String PREF_BLOCKED_USERS = "pref_blocked_users";
    public static final String PREF_GET_MY_GROUP_RELATION = "pref_get_my_group_relation";
    public static final String PREF_INCOMING_NOTIFICATIONS = "pref_incoming_notifications";
    public static final String PREF_IS_POLL_FIRST_INTERACTION = "pref_is_poll_first_interaction";
    public static final String PREF_SHOW_CASE_GROUP_SEARCH = "pref_show_case_group_search";
    public static final String PREF_SHOW_XIAOMI_NOTIFICATION = "pref_show_xiaomi_notification";

    public static String STRING_TOKEN = "";
    public static final String GROUPS_PAGE_NUMBER = "groups_page_number";
    public static final String IS_ALL_GROUPS_FETCHED = "is_all_groups_fetched";
    public static final String IS_ALL_EMPTY_GROUPS_FETCHED = "is_all_empty_groups_fetched";
    public static final String IS_SYNC_FIRST_TIME = "is_sync_first_time";
    public static final String PREF_LAST_GROUP_LIST_DATA = "pref_last_grouplist_data";
    public static final String PREF_LAST_SYNC_TIME = "pref_last_sync_time";
    public static final String PREF_LATEST_P2P_CHAT_ID = "pref_latest_p2p_chat_id";
    public static final String PREF_LATEST_P2P_UPDATE_CHAT_TIME = "pref_latest_p2p_update_chat_time";
    public static final String PREF_LATEST_GROUP_CHAT_ID = "pref_latest_group_chat_id";
    public static final String PREF_LATEST_GROUP_UPDATE_CHAT_TIME = "pref_latest_group_update_chat_time";

    public static final String PREF_IS_GET_GROUPS_CALLED = "pref_is_get_groups_called";
    public static final String PREF_IS_GET_DATE = "pref_is_get_date";
    public static final String PREF_IS_GET_TIME = "pref_is_get_time";
    public static final String PREF_IS_GET_SCHEDULE_TIME = "pref_is_get_schedule_time";
    public static final String PREF_IS_GET_PROFILE_UPDATE = "pref_is_get_profile_update";
    public static final String PREF_IS_GET_PROFILE_UPDATES = "pref_is_get_profile_updates";
    public static final String PREF_IS_GET_VERSON_ANDROID = "pref_is_get_android_version";
    public static final String PREF_IS_GET_VERSON_ANDROIDS = "pref_is_get_android_versions";

    /**
     * These key names are non-final, so reassigning one changes the key for every later writer and
     * reader alike.
     */
    public static String TOKEN = "token";
    public static String CHAT_FAILED_MESSAGE = "chat_failed_message";
    public static String DEVICE_TYPE = "device_type";
    public static String DEVICE_TYPE_ANDROID = "android";

    public static String IS_RE_LOGIN = "is_re_login";
    public static String IS_ADMIN = "is_admin";
    public static String device_deetails = "device_deetails";
    public static String app_version = "app_version";

    public static final String PREF_OFFLINE_CONTACT = "pref_offline_contact";
    public static final String PREF_TEMP_TEXT = "pref_temp_text";
    public static final String PREF_STARRED_MESSAGES = "pref_starred_messages";
    public static final String PREF_MUTED_GROUPS = "pref_muted_groups";
    public static final String PREF_MY_BALANCE_POINTS = "pref_my_balance_points";

    public static final String CHAT_OBJECT = "chat_object";
    public static final String SCREEN_NAME = "screen_name";
    /**
     * Written out as single literals. They equal the AWS base path, bucket name, a slash, the
     * default folder and a file name joined, but they do not change if those constants change.
     */
    public static final String DEFAULT_PROFILE_PIC = "https://s3.ap-south-1.amazonaws.com/media-bucket/default/ic_default_profile_pic.png";
    public static final String DEFAULT_GROUP_PIC = "https://s3.ap-south-1.amazonaws.com/media-bucket/default/ic_default_group_pic.png";
    /**
     * Screen-state flags, all false when the class loads and shared by the whole process. Each
     * stays as last set until reassigned, and reads false again after a process restart, even if a
     * screen was showing at the time.
     */
    public static boolean CHAT_ACTIVITY_STATUS = false;

    public static boolean FILES_DISPLAY_ACTIVITY_STATUS = false;
    public static boolean MAIN_ACTIVITY_STATUS = false;
    public static boolean EXTERNAL_SHARE_ACTIVITY_STATUS = false;
    public static boolean GROUP_FRAGMENT_STATUS = false;
    public static boolean ACTIVITY_FRAGMENT_STATUS = false;
    public static boolean PUBLIC_SEARCH_FRAGMENT_STATUS = false;
    public static boolean NOTIFICATION_ACTIVITY_STATUS = false;
    public static boolean USER_PROFILE_ACTIVITY = false;
    public static boolean NEW_USER_PROFILE_ACTIVITY = false;
    public static boolean GROUP_DETAILS_ACTIVITY = false;
    public static boolean SETTINGS_ACCOUNT_FRAGMENT = false;
    public static final String PREF_TOTAL_MSG_COUNT = "pref_total_msg_count";
    public static final String PREF_TOTAL_MSG_COUNT_DB = "pref_total_msg_count_db";
    public static final String PREF_TOTAL_MSG_COUNT_L_DB = "pref_total_msg_count_db";
    public static String IS_NEW_USER_STR = "is_new_user";
    public static final String IS_FIRST_TIME = "first_time";
    public static final String IS_FIRST_TIME_START_CHAT = "first_time_start_chat";
    public static final String PREF_START_CHAT_FIRST_TIME = "pref_start_chat_first_time";
    public static final String IS_LATEST_CHATS_AVAILABLE = "is_latest_chats_availble";
    public static final String IS_UNSEEN_CHAT_COUNT_AVAILABLE = "is_unseen_chat_available";
    public static final String PREF_RECEIVED_CHAT_IDS = "pref_received_chat_ids";
    public static final String PREF_PENDING_CHAT_IDS_TO_SEND_READ_ACKNOWLEDGE = "pref_pending_chat_ids_to_send_read_acknowledge";
    public static final String CHAT_RECEIVED_READ = "chatReceivedAndRead";
    public static final String INVALID_SYNC = "invalidSync";
    public static int CHAT_UNREAD = 1;

    public static String UNREAD_MESSAGES_COUNT = "unread_messages_count";
    public static String UNREAD_GROUPS_COUNT = "unread_groups_count";
    public static String CHAT_FORWARD = "com.action.CHAT_FORWARD";

    public static String BROADCAST_FORWARD = "com.action.BROADCAST_FORWARD";
    public static String CHAT_POS = "chat_pos";
    public static String USER_ID = "user_id";
    public static String USER_EMAIL = "user_email";
    public static final String PREF_GROUP_PASSWORD = "pref_group_password";
    public static String GROUP_ID = "group_id";
    public static String GROUP_NAME = "group_name";
    public static String GROUP_PIC = "group_pic";
    public static String GROUP_UNREAD_MESSAGE_COUNT = "group_unread_message_count";
    public static String GROUP_PASSWORD_EXISTS = "group_password_exists";
    public static String GROUP_PASSWORD_REMOVE = "group_password_remove";
    public static String IS_ARRIVED_FROM_SETTINGS = "is_arrived_from_settings";
    public static String EXISTING_GROUP_PASSWORD = "existing_group_password";
    public static String ROLE_TYPE = "role_type";
    public static String YOUTUBE_URL = "youtube_url";

    public static String FILE_URL = "file_url";
    public static String PICKED_FILE_PATH = "picked_file_path";
    public static String CHAT_ID = "chat_id";
    public static String GROUP_CHAT_ID = "group_chat_id";
    public static String FROM_NOTIFICATION = "from_notification";
    public static String CHAT_IMAGE = "chat_image";
    public static String CHAT_IMAGES = "chat_images";
    public static String CHAT_TEXT = "chat_text";
    public static String CHAT_GIF = "chat_gif";
    public static String PICK_FILE_TYPE = "pick_file_type";

    public static String NOTIFICATION_OBJECT = "notification_object";
    public static final String EVENT_OBJECT = "event_object";
    public static String ADMINS_ARRAY = "admins_array";
    public static String EDITORS_ARRAY = "editors_array";

    /**
     * Transfer states and progress keys are plain strings. Compare them with equals, because two
     * equal strings built at runtime need not be the same object.
     */
    public static String FILE_DOWNLOADED = "file_downloaded";
    public static String FILE_DOWNLOADING = "file_downloading";
    public static String FILE_DOWNLOAD_PENDING = "file_download_pending";
    public static String FILE_DOWNLOAD_PROGRESS_UPDATE = "file_download_progress_update";
    public static String FILE_TRANSFER_PRECENT = "file_transfer_precent";
    public static String FILE_UPLOAD_PROGRESS_UPDATE = "file_upload_progress_update";
    public static String GROUP_UNIQUE_NAME = "group_unique_name";
    public static String GROUP_DETAILS_DOWNLOADED = "group_details_downloaded";
    public static String GROUP_UNSUBSCRIBED = "group_unsubscribed";
    public static String GROUP_DELETED = "group_deleted";
    public static String BROADCAST_ID = "broadcast_id";
    /**
     * Google Drive Backup Starts Here *********************************************************************************************************************************************************************************************************************
     */
    public static final String IS_GOOGLE_DRIVE_BACKUP_OR_RESTORE_ACTIVITY = "isBackupOrRestoreActivity";
    public static final String IS_FROM_BRODCAST = "isFromBroadcast";
    /**
     * The database copy's file name. The two MIME types below tell the plain-text info file and
     * the SQLite file apart.
     */
    public static final String GOOGLE_DRIVE_BACKUP_DB_NAME = "selmeren_database.db";
    /**
     * appDataFolder is the Drive API's alias for the app's hidden data folder. It is given as a
     * parent folder alias rather than a folder id.
     */
    public static final String GOOGLE_DRIVE_BACKUP_PARENT_FOLDER = "appDataFolder";
    public static final String GOOGLE_DRIVE_BACKUP_MIMIE_TYPE_FOR_INFO_TEXT_FILE = "text/plain";
    public static final String GOOGLE_DRIVE_BACKUP_MIMIE_TYPE_FOR_SQLITE_DB_FILE = "application/x-sqlite3";
    public static final String GOOGLE_DRIVE_BACKUP_LAST_RUN_AT = "backupLastRunAT";
    public static final String GOOGLE_DRIVE_BACKUP_SIZE = "backupSize";
    public static final String GOOGLE_DRIVE_BACKUP_ACTIVITY = "driveBackupActivity";
    public static final String GOOGLE_DRIVE_BACKUP_EMAIL_ID_USED = "emailIdUsedForGoogleDriveLogin";
    public static final String GOOGLE_DRIVE_RESTORE_ACTIVITY = "driveRestoreActivity";
    public static final String GOOGLE_DRIVE_BACKUP_INFO_STORED_IN_FILE = "backDetailsFile";
    public static final String GOOGLE_DRIVE_BACKUP_SCHEDULE_FREQ = "scheduleTimeForGoogleDriveBackup";
    public static final int GOOGLE_DRIVE_SCHEDULL_TIME_REQ_CODE = 9;
    /**
     * Has no initializer, so it reads 0 until set. It is mutable and shared across the process.
     */
    public static int GOOGLE_DRIVE_BACKUP_PROGRESS_STATUS;


    /**
     * Google Drive Backup ends here ************************************************************************************************************************************************************************************************************
     */

    public static String KEY_PARAMETER = "key_parameter";
    public static String IS_REDEEM_USED = "is_redeem_used";
    public static String KEY_BALANCED_POINTS = "balancedPoints";

    /**
     * Full action strings that share the com.app.selmeren.action prefix with
     * ACTION_PULL_TO_REFRESH. An intent action must equal one of them exactly to match.
     */
    public static String CHAT_SENT = "com.app.selmeren.action.chat_sent";
    public static String CHAT_SENT_FAILED = "com.app.selmeren.action.chat_sent_failed";

    public static String ADDED_TO_GROUP_FIRST_TIME = "added_to_group_first_time";
    public static String SHOW_GROUP_FEATURE_ON_CREATE = "show_group_feature_on_create";
    public static int CHATS_NOTIFICATION_ID = 1;

    public static String PRIVACY_POLICY_LAST_SEEN = "privacy_policy_last_seen";
    public static String PRIVACY_POLICY_PROFILE_PIC = "privacy_policy_profile_pic";
    public static String PRIVACY_POLICY_ABOUT_SEEN = "privacy_policy_about";

    /**
     * Computed in int arithmetic: ONE_MB = 1024 × 1024 = 1,048,576 and TWENTYFIVE_MB = 26,214,400,
     * both within int range. All three are non-final and computed once at load, so reassigning
     * ONE_KB later changes neither ONE_MB nor TWENTYFIVE_MB.
     */
    public static int ONE_KB = 1024;
    public static int ONE_MB = ONE_KB * ONE_KB;
    public static int TWENTYFIVE_MB = ONE_MB * 25;

    /**
     * A character class that matches exactly one character from the Unicode categories for
     * control, format, private-use and unassigned characters. Used with String.replaceAll(..., "")
     * it removes every such character, including zero-width format characters, tabs and line
     * feeds.
     */
    public static final String CONTROL_CHARACTERS = "[\\p{Cc}\\p{Cf}\\p{Co}\\p{Cn}]";

    /**
     * Has no leading dot, so building a file name takes "." + IMAGE_FORMAT; PDF_FORMAT works the
     * same way.
     */
    public static final String IMAGE_FORMAT = "jpg";

    public static final String PDF_FORMAT = "pdf";


    public static final String SYNC_COMPLETED = "syncCompleted";
    public static final Pattern URL_PATTERN = Pattern.compile(
            "(?:^|[\\W])((ht|f)tp(s?):\\/\\/|www\\.)"
                    + "(([\\w\\-]+\\.){1,}?([\\w\\-.~]+\\/?)*"
                    + "[\\p{Alnum}.,%_=?&#\\-+()\\[\\]\\*$~@!:/{};']*)",
            Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);

    /**
     * All three flags copy one build setting, so they always hold the same value in a given build.
     */
    public static final boolean ENABLE_INMOBI_ADS_PRODUCTION_MODE = BuildConfig.PRODUCTION_MODE;
    public static final boolean ENABLE_GOOGLE_ANALYTICS_PRODUCTION_MODE = BuildConfig.PRODUCTION_MODE;
    public static final boolean ENABLE_ADCOLONY_ADS_PRODUCTION_MODE = BuildConfig.PRODUCTION_MODE;
    // InMobi placement ids
    public static final long inMobiInterstitial1 = 0L;
    public static final long inMobiInterstitial2 = 0L;
    public static final long inMobiInterstitial3 = 0L;
    public static final long inMobiInterstitial4 = 0L;
    public static final long inMobiInterstitial5 = 0L;
    public static final long inMobiBanner1 = 0L;
    public static final long inMobiRewardedVideo1 = 0L;
    public static final long inMobiNativeInVideoStream = 0L;
    public static final long inMobiNativeContent = 0L;

    /**
     * -1 lies outside 0 to 5, the ordinal range of USER_GROUP_RELATION.
     */
    public static int CUSTOM_ROLE = -1;
    public static String SUBSCRIBER_ARRAY = "subscribers_array";

    /**
     * Each step in this chain multiplies the one before, computed once in declaration order: a
     * second is 1,000, a minute 60,000, an hour 3,600,000 and a day 86,400,000. A month is fixed
     * at 30 days (2,592,000,000, past int range but held in long). A year is 12 such months, 360
     * days or 31,104,000,000, not a calendar year. Reassigning one field later leaves the fields
     * derived from it unchanged.
     */
    public static long ONE_MILLIS = 1;
    public static long ONE_SECOND_IN_MILLIS = ONE_MILLIS * 1000;
    public static long ONE_MINUTE_IN_MILLIS = ONE_SECOND_IN_MILLIS * 60;
    public static long ONE_HOUR_IN_MILLIS = ONE_MINUTE_IN_MILLIS * 60;
    public static long ONE_DAY_IN_MILLIS = ONE_HOUR_IN_MILLIS * 24;
    public static long ONE_MONTH_IN_MILLIS = ONE_DAY_IN_MILLIS * 30;
    public static long ONE_YEAR_IN_MILLIS = ONE_MONTH_IN_MILLIS * 12;

    public static long FIVE_MINUTE_IN_MILLIS = ONE_MINUTE_IN_MILLIS * 5;
    /**
     * 15 × 60 is the int 900, which is then multiplied by the long 1,000 to give 900,000
     * milliseconds, three times FIVE_MINUTE_IN_MILLIS.
     */
    public static long FIFTEEN_MINUTES_IN_MILLIS = 15 * ONE_MINUTES_IN_SECONDS * ONE_SECOND_IN_MILLIS;
    /**
     * Holds the same value as ONE_DAY_IN_MILLIS, 86,400,000, copied at load. A later change to
     * either field does not reach the other.
     */
    public static long TWENTY_FOUR_HOURS_IN_MILLIS = ONE_DAY_IN_MILLIS;
    /**
     * Five days is 432,000,000 milliseconds and seven days is 604,800,000.
     */
    public static long FIVE_DAYS_IN_MILLIS = ONE_DAY_IN_MILLIS * 5;
    public static long SEVEN_DAYS_IN_MILLIS = ONE_DAY_IN_MILLIS * 7;
    /**
     * Starts true, unlike the screen-state flags above, and is shared across the process.
     */
    public static boolean isNotificationPausedForSomeTime = true;


    /**
     * Five colors, parsed once at class load. Input in #RRGGBB form gets full opacity, so each
     * entry is an opaque ARGB int. Because parseColor runs during class initialization, loading
     * this class needs the Android graphics runtime, and an unparsable color string would make the
     * class fail to initialize.
     */
    public static int[] USERNAME_COLORS = {Color.parseColor("#1e5e07"), Color.parseColor("#920a6a"), Color.parseColor("#05143e"), Color.parseColor("#123456"), Color.parseColor("#5c330e")};

    /**
     * The constants are lower case, so name() gives text such as video_sdcard, and valueOf accepts
     * only that exact lower-case spelling.
     */
    public enum FILE_TYPE {
        image, gif, video, pdf, audio, video_sdcard
    }

    /**
     * Starts false at every process start and keeps whatever value was last assigned until then.
     */
    public static boolean isNeedToGetUserDetails = false;

    public static int REQ_REMOVE_ADMINS_FROM_GROUP = 1002;
    /**
     * Declared after BASE_URL like every other built address, so its value is set from the base
     * when the class loads.
     */
    public static String REMOVE_GROUP_ADMIN_BY_GROUP_CREATER = BASE_URL + "/group/removeAdminByCreator";
    /**
     * Has no initializer, so it stays null until assigned. Calling a method on it before then
     * throws NullPointerException.
     */
    public static List<UserLocal> dbConctactList;

    /**
     * Also null until assigned. Its Map type has no type arguments, so keys and values come back
     * as Object and need casts.
     */
    public static List<Map> savedNotificationData;



}
