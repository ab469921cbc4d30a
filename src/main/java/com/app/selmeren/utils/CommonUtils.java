package com.app.selmeren.utils;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.VolleyError;
import com.app.selmeren.R;
import com.app.selmeren.activities.YoutubePlayerActivity;
import com.app.selmeren.adapter.GroupTrendingAdapter;
import com.app.selmeren.background.PerformLogoutJobService;
import com.app.selmeren.background.WebServices;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.database.DatabaseHandler;
import com.app.selmeren.encryption.Encryption;
import com.app.selmeren.interfaces.WebServiceResponseListener;
import com.app.selmeren.model.AWSFileMapper;
import com.app.selmeren.model.ChatData;
import com.app.selmeren.model.GroupListItems;
import com.app.selmeren.model.OfflineGroupData;
import com.app.selmeren.model.RedeemHistoryModel;
import com.app.selmeren.model.TempText;
import com.app.selmeren.model.UserLocal;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import selmeren.models.Subscriber;
import selmeren.models.User;

/**
 * The app's shared helpers: the user state kept in the "user_details" preferences (acknowledgement
 * buffers, muted groups, starred messages, blocked users, drafts, AWS transfers...), the few server
 * calls that many screens share, files and images, dates, dialogs and analytics.
 * <p>
 * Lists kept in preferences are stored as Gson JSON under the Constants.PREF_* keys. Every
 * read-modify-write of them holds one lock, because chat jobs, Firebase messages and screens
 * change them from different threads.
 */
public class CommonUtils {

    private static final String TAG = "CommonUtils";

    private static final String USER_PREFERENCES = "user_details";
    private static final String PREF_USER_ID = "pref_user_id";
    private static final String PREF_USER_NAME = "pref_user_name";
    private static final String PREF_USER_FCM = "pref_user_fcm";
    private static final String PREF_BALANCE_POINTS = "pref_my_balance_points";
    private static final String PREF_P2P_POINTS_DATE = Constants.P2P_CHAT_POINTS_CREDITED_DATE;
    private static final String PREF_GROUP_POINTS_DATE = Constants.GROUP_CHAT_POINTS_CREDITED_DATE;

    private static final String FILE_PROVIDER_AUTHORITY = "com.app.selmeren.fileprovider";
    private static final String NO_MEDIA_FILE = ".nomedia";

    private static final Object PREFERENCES_LOCK = new Object();
    private static final AtomicLong LAST_TOKEN = new AtomicLong();
    private static final AtomicLong FILE_NAME_SEQUENCE = new AtomicLong();

    /**
     * Picasso holds its targets weakly; these keep the running downloads alive until they end.
     */
    private static final Set<Target> PICASSO_TARGETS = Collections.synchronizedSet(new HashSet<Target>());

    private static final Pattern YOUTUBE_ID_PATTERN = Pattern.compile(
            "(?:youtu\\.be/|youtube\\.com/(?:watch\\?(?:.*&)?v=|embed/|v/|shorts/))([A-Za-z0-9_-]{11})",
            Pattern.CASE_INSENSITIVE);

    private static final String[] INDUSTRIES = {"Select Industry", "Agriculture", "Automobile", "Banking",
            "Construction", "Consulting", "Education", "Entertainment", "Fashion", "Finance",
            "Food & Beverages", "Government", "Healthcare", "Hospitality", "Information Technology",
            "Insurance", "Legal", "Logistics", "Manufacturing", "Media", "Pharmaceuticals",
            "Real Estate", "Retail", "Sports", "Telecom", "Travel & Tourism", "Other"};

    private static final String[] MONTHS = {"Month", "January", "February", "March", "April", "May", "June",
            "July", "August", "September", "October", "November", "December"};

    private static Tracker tracker;

    private CommonUtils() {
    }

    //region Logging, toasts and dialogs

    /**
     * Logs an error that the caller has handled, at error level, in every build.
     */
    public static void setErrorMessage(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows {@code message} in an alert with the app name as title and an OK button. A dialog
     * needs an activity window: from any other context (a service or job) the message is shown
     * as a toast instead, and on a finishing activity nothing is shown.
     */
    public static void showErrorAlertDialog(Context context, String message) {
        if (!(context instanceof Activity)) {
            showToast(context, message);
            return;
        }
        if (((Activity) context).isFinishing()) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.app_name))
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton(context.getString(R.string.okay), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Like showErrorAlertDialog, but the dialog can't be cancelled and its OK button finishes the
     * activity that shows it.
     */
    public static void showErrorAlertDialogWithActivityFinishAction(final Context context, String message) {
        if (!(context instanceof Activity)) {
            showToast(context, message);
            return;
        }
        final Activity activity = (Activity) context;
        if (activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.app_name))
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.okay), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        activity.finish();
                    }
                })
                .show();
    }

    /**
     * Tells the user that a permission the feature needs was refused, and offers the app's system
     * settings page, where it can be granted.
     */
    public static void showPermissionsDeniedDialog(Context context) {
        showGoToSettingsDialog(context, "This feature needs a permission that was denied. "
                + "Please allow it in the app settings to continue.");
    }

    /**
     * The same as showPermissionsDeniedDialog, for the contacts permission.
     */
    public static void showContactsPermissionDenielDialog(Context context) {
        showGoToSettingsDialog(context, "Access to your contacts was denied. Please allow the "
                + "Contacts permission in the app settings to see who of your contacts is here.");
    }

    private static void showGoToSettingsDialog(final Context context, String message) {
        if (!(context instanceof Activity)) {
            showToast(context, message);
            return;
        }
        if (((Activity) context).isFinishing()) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.app_name))
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", context.getPackageName(), null));
                        try {
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            setErrorMessage(e.toString());
                        }
                    }
                })
                .setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * On Xiaomi (MIUI) phones the system stops apps in the background unless they may autostart,
     * and then no message arrives. Once per install, such phones get a hint with a way to the
     * app's settings; "pref_show_xiaomi_notification" records that it was shown.
     */
    public static void showRedmiDevicePopup(final Context context, SharedPreferences userPreferences) {
        if (!"xiaomi".equalsIgnoreCase(Build.MANUFACTURER)
                || userPreferences.getBoolean(Constants.PREF_SHOW_XIAOMI_NOTIFICATION, false)) {
            return;
        }
        userPreferences.edit().putBoolean(Constants.PREF_SHOW_XIAOMI_NOTIFICATION, true).apply();
        showGoToSettingsDialog(context, "To receive messages while the app is closed, please allow "
                + context.getString(R.string.app_name) + " to autostart and to run in the background "
                + "in your phone's settings.");
    }

    //endregion

    //region Device, network and app state

    /**
     * True when the device has a connected network.
     */
    public static boolean isConnectionAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * True when no process of this app runs in the foreground, i.e. the user has left the app
     * (not just moved to another of its screens).
     */
    public static boolean isAppIsInBackground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return true;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes == null) {
            return true;
        }
        String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    || process.pkgList == null) {
                continue;
            }
            for (String processPackage : process.pkgList) {
                if (packageName.equals(processPackage)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The permissions of {@code permissions} that the app does not hold yet (empty when all are
     * granted).
     */
    public static List<String> getNonGrantedPermissions(Context context, String[] permissions) {
        List<String> notGranted = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                notGranted.add(permission);
            }
        }
        return notGranted;
    }

    /**
     * The device's Android id (Settings.Secure.ANDROID_ID), which stays the same for this app on
     * this device; empty when the system gives none.
     */
    public static String getDeviceSerialNo(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId == null ? "" : androidId;
    }

    /**
     * An id for this device that the server keeps the push token under: a name-based UUID of the
     * Android id, maker and model, so it is the same on every call and after a re-install on the
     * same device.
     */
    public static String getUniqueDeviceId(Context context) {
        String source = getDeviceSerialNo(context) + "|" + Build.MANUFACTURER + "|" + Build.MODEL;
        return UUID.nameUUIDFromBytes(source.getBytes()).toString();
    }

    /**
     * A token that no earlier call in this process has returned: the current time in
     * milliseconds, raised by one where two calls fall in the same millisecond.
     */
    public static long getUniqueToken() {
        while (true) {
            long last = LAST_TOKEN.get();
            long next = Math.max(System.currentTimeMillis(), last + 1);
            if (LAST_TOKEN.compareAndSet(last, next)) {
                return next;
            }
        }
    }

    /**
     * The e-mail of the first Google account on the device, or null when there is none (or the
     * accounts may not be read).
     */
    public static String getUserEmailAddress(Context context) {
        try {
            Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
            for (Account account : accounts) {
                if (validateEmailAddress(account.name)) {
                    return account.name;
                }
            }
        } catch (SecurityException e) {
            setErrorMessage(e.toString());
        }
        return null;
    }

    /**
     * Headers of a form POST whose answer is JSON.
     */
    public static Map<String, String> setServiceHeaders(Context context) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        headers.put("Accept", "application/json");
        headers.put("User-Agent", context.getPackageName() + "/" + com.app.selmeren.BuildConfig.VERSION_NAME
                + " (Android " + Build.VERSION.RELEASE + ")");
        return headers;
    }

    /**
     * "Name (userId)" of the signed-in user, as analytics labels carry it.
     */
    public static String getMyNameAndUserId(Context context) {
        SharedPreferences userPreferences = getUserPreferences(context);
        return getOtherUserNameAndUserId(userPreferences.getString(PREF_USER_NAME, ""),
                userPreferences.getLong(PREF_USER_ID, -1));
    }

    /**
     * "Name (id)" of another user or group, as analytics labels carry it.
     */
    public static String getOtherUserNameAndUserId(String name, long userId) {
        return name + " (" + userId + ")";
    }

    //endregion

    //region Local broadcasts, notifications and sounds

    /**
     * Sends a local (in-process) broadcast whose action is {@code action}.
     */
    public static void sendBroadcast(Context context, String action) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(action));
    }

    public static Uri getDefaultNotificationUri() {
        return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    }

    public static void playDefaultNotificationSound(Context context) {
        playNotificationSound(context, getDefaultNotificationUri());
    }

    /**
     * Plays the sound at {@code soundUri} once; a sound that can't be loaded is only logged.
     */
    public static void playNotificationSound(Context context, Uri soundUri) {
        try {
            Ringtone ringtone = RingtoneManager.getRingtone(context, soundUri);
            if (ringtone != null) {
                ringtone.play();
            }
        } catch (Exception e) {
            setErrorMessage(e.toString());
        }
    }

    /**
     * Adds one message line to the lines shown in the chats notification and returns all lines,
     * oldest first. The lines stay until removeAllStatusbarNotifications.
     */
    public static List<String> addStatusbarNotification(SharedPreferences userPreferences, String message) {
        synchronized (PREFERENCES_LOCK) {
            List<String> lines = readStringList(userPreferences, Constants.PREF_INCOMING_NOTIFICATIONS);
            lines.add(message);
            writeJson(userPreferences, Constants.PREF_INCOMING_NOTIFICATIONS, lines);
            return new ArrayList<>(lines);
        }
    }

    /**
     * Removes the app's notifications from the status bar and forgets the stored message lines.
     */
    public static void removeAllStatusbarNotifications(Context context, SharedPreferences userPreferences) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
        synchronized (PREFERENCES_LOCK) {
            userPreferences.edit().remove(Constants.PREF_INCOMING_NOTIFICATIONS).apply();
        }
    }

    //endregion

    //region Acknowledgement buffers

    /**
     * Remembers a received chat whose "delivered" acknowledgement the server has not confirmed
     * yet. The next data sync sends the buffered ids again.
     */
    public static void addChatIdToPendingDeliveredAcknowledgedBuffer(SharedPreferences userPreferences, long chatId) {
        synchronized (PREFERENCES_LOCK) {
            List<Long> ids = readLongList(userPreferences, Constants.PREF_RECEIVED_CHAT_IDS);
            if (!ids.contains(chatId)) {
                ids.add(chatId);
                writeJson(userPreferences, Constants.PREF_RECEIVED_CHAT_IDS, ids);
            }
        }
    }

    /**
     * The buffered "delivered" ids, as an ArrayList (the sync job casts it to one).
     */
    public static List<Long> getChatIdsFromPendingDeliveredAcknowledgeBuffer(SharedPreferences userPreferences) {
        synchronized (PREFERENCES_LOCK) {
            return readLongList(userPreferences, Constants.PREF_RECEIVED_CHAT_IDS);
        }
    }

    public static void removeChatIdFromPendingDeliveredAcknowledgedBuffer(SharedPreferences userPreferences, long chatId) {
        List<Long> ids = new ArrayList<>();
        ids.add(chatId);
        removeChatIdsFromPendingDeliveredAcknowledgedBuffer(userPreferences, ids, false);
    }

    public static void removeChatIdsFromPendingDeliveredAcknowledgedBuffer(SharedPreferences userPreferences, List<Long> chatIds) {
        removeChatIdsFromPendingDeliveredAcknowledgedBuffer(userPreferences, chatIds, false);
    }

    /**
     * Drops the given ids from the "delivered" buffer, or, with {@code clearAll}, every id (then
     * chatIds may be null).
     */
    public static void removeChatIdsFromPendingDeliveredAcknowledgedBuffer(SharedPreferences userPreferences, List<Long> chatIds, boolean clearAll) {
        removeFromLongListPreference(userPreferences, Constants.PREF_RECEIVED_CHAT_IDS, chatIds, clearAll);
    }

    /**
     * Remembers chats marked read whose "read" acknowledgement the server has not confirmed yet.
     */
    public static void addChatIdToPendingReadAcknowledgeBuffer(Context context, List<Long> chatIds) {
        SharedPreferences userPreferences = getUserPreferences(context);
        synchronized (PREFERENCES_LOCK) {
            List<Long> ids = readLongList(userPreferences, Constants.PREF_PENDING_CHAT_IDS_TO_SEND_READ_ACKNOWLEDGE);
            boolean changed = false;
            for (Long chatId : chatIds) {
                if (chatId != null && !ids.contains(chatId)) {
                    ids.add(chatId);
                    changed = true;
                }
            }
            if (changed) {
                writeJson(userPreferences, Constants.PREF_PENDING_CHAT_IDS_TO_SEND_READ_ACKNOWLEDGE, ids);
            }
        }
    }

    public static ArrayList<Long> getAllChatIdsFromPendingReadAcknowledgeBuffer(Context context) {
        synchronized (PREFERENCES_LOCK) {
            return readLongList(getUserPreferences(context), Constants.PREF_PENDING_CHAT_IDS_TO_SEND_READ_ACKNOWLEDGE);
        }
    }

    public static void removeChatIdFromPendingReadAcknowledgeBuffer(Context context, List<Long> chatIds) {
        removeChatIdFromPendingReadAcknowledgeBuffer(context, chatIds, false);
    }

    /**
     * Drops the given ids from the "read" buffer, or, with {@code clearAll}, every id (then
     * chatIds may be null).
     */
    public static void removeChatIdFromPendingReadAcknowledgeBuffer(Context context, List<Long> chatIds, boolean clearAll) {
        removeFromLongListPreference(getUserPreferences(context), Constants.PREF_PENDING_CHAT_IDS_TO_SEND_READ_ACKNOWLEDGE, chatIds, clearAll);
    }

    //endregion

    //region Sync state

    /**
     * Stores the id of the newest one-to-one chat, unless a newer one is stored already.
     */
    public static void updateLatestP2PChatId(SharedPreferences userPreferences, long chatId) {
        updateLatestId(userPreferences, Constants.PREF_LATEST_P2P_CHAT_ID, chatId);
    }

    public static long getLatestP2PChatId(SharedPreferences userPreferences) {
        return userPreferences.getLong(Constants.PREF_LATEST_P2P_CHAT_ID, 0);
    }

    /**
     * Stores the id of the newest group chat, unless a newer one is stored already.
     */
    public static void updateLatestGroupChatId(SharedPreferences userPreferences, long chatId) {
        updateLatestId(userPreferences, Constants.PREF_LATEST_GROUP_CHAT_ID, chatId);
    }

    public static long getLatestGroupChatId(SharedPreferences userPreferences) {
        return userPreferences.getLong(Constants.PREF_LATEST_GROUP_CHAT_ID, 0);
    }

    private static void updateLatestId(SharedPreferences userPreferences, String key, long chatId) {
        synchronized (PREFERENCES_LOCK) {
            if (chatId > userPreferences.getLong(key, 0)) {
                userPreferences.edit().putLong(key, chatId).apply();
            }
        }
    }

    public static void updateLastSyncTime(SharedPreferences userPreferences) {
        userPreferences.edit().putLong(Constants.PREF_LAST_SYNC_TIME, System.currentTimeMillis()).apply();
    }

    /**
     * True when the last data sync started less than {@code minutes} ago.
     */
    public static boolean isLastSyncDoneWithInNMinutes(SharedPreferences userPreferences, float minutes) {
        long lastSyncTime = userPreferences.getLong(Constants.PREF_LAST_SYNC_TIME, 0);
        return lastSyncTime > 0
                && System.currentTimeMillis() - lastSyncTime < (long) (minutes * Constants.ONE_MINUTE_IN_MILLIS);
    }

    /**
     * A new login starts without the previous session's times and chat ids: the next sync
     * fetches everything, and the update check runs again. The caller's editor is applied here.
     */
    public static void resettingTimeForNewLogin(SharedPreferences.Editor editor) {
        editor.putLong(Constants.PREF_LAST_SYNC_TIME, 0);
        editor.putLong(Constants.PREF_LATEST_P2P_CHAT_ID, 0);
        editor.putLong(Constants.PREF_LATEST_GROUP_CHAT_ID, 0);
        editor.putLong(Constants.PREF_IS_GET_VERSON_ANDROID, 0);
        editor.apply();
    }

    /**
     * The time the optional-update prompt was last shown (0 when never).
     */
    public static long androidDurationGetValue(Context context) {
        return getUserPreferences(context).getLong(Constants.PREF_IS_GET_VERSON_ANDROID, 0);
    }

    public static void androidDurationSetValue(Context context, long lastPromptTime) {
        getUserPreferences(context).edit().putLong(Constants.PREF_IS_GET_VERSON_ANDROID, lastPromptTime).apply();
    }

    /**
     * Stores the schedule time of the chat being scheduled (0 once it has been sent).
     */
    public static void androidSchedulechat(Context context, long scheduleTime) {
        getUserPreferences(context).edit().putLong(Constants.PREF_IS_GET_SCHEDULE_TIME, scheduleTime).apply();
    }

    /**
     * The stored schedule time, as text (e.g. "1700000000000"; "0" when none).
     */
    public static String androidSchedulechatGetValue(Context context) {
        return String.valueOf(getUserPreferences(context).getLong(Constants.PREF_IS_GET_SCHEDULE_TIME, 0));
    }

    //endregion

    //region Groups, users and the local database

    public static boolean amISuperAdmin(SharedPreferences userPreferences) {
        return userPreferences.getBoolean(Constants.PREF_AM_I_SUPER_ADMIN, false);
    }

    public static void addToMutedGroups(SharedPreferences userPreferences, long groupId) {
        synchronized (PREFERENCES_LOCK) {
            List<Long> groups = readLongList(userPreferences, Constants.PREF_MUTED_GROUPS);
            if (!groups.contains(groupId)) {
                groups.add(groupId);
                writeJson(userPreferences, Constants.PREF_MUTED_GROUPS, groups);
            }
        }
    }

    public static void removeFromMutedGroups(SharedPreferences userPreferences, long groupId) {
        List<Long> groups = new ArrayList<>();
        groups.add(groupId);
        removeFromLongListPreference(userPreferences, Constants.PREF_MUTED_GROUPS, groups, false);
    }

    public static boolean checkIfGroupMute(SharedPreferences userPreferences, long groupId) {
        synchronized (PREFERENCES_LOCK) {
            return readLongList(userPreferences, Constants.PREF_MUTED_GROUPS).contains(groupId);
        }
    }

    /**
     * Stars messages; each key is "groupId_chatId", e.g. "12_345".
     */
    public static void addStarredMessage(SharedPreferences userPreferences, List<String> keys) {
        synchronized (PREFERENCES_LOCK) {
            List<String> starred = readStringList(userPreferences, Constants.PREF_STARRED_MESSAGES);
            for (String key : keys) {
                if (!starred.contains(key)) {
                    starred.add(key);
                }
            }
            writeJson(userPreferences, Constants.PREF_STARRED_MESSAGES, starred);
        }
    }

    public static void removeStarredMessage(SharedPreferences userPreferences, String key) {
        synchronized (PREFERENCES_LOCK) {
            List<String> starred = readStringList(userPreferences, Constants.PREF_STARRED_MESSAGES);
            if (starred.remove(key)) {
                writeJson(userPreferences, Constants.PREF_STARRED_MESSAGES, starred);
            }
        }
    }

    /**
     * The starred message keys ("groupId_chatId"), in the order they were starred.
     */
    public static List<String> getStarredMessageIds(SharedPreferences userPreferences) {
        synchronized (PREFERENCES_LOCK) {
            return readStringList(userPreferences, Constants.PREF_STARRED_MESSAGES);
        }
    }

    /**
     * Keeps the unsent text typed in a chat; empty text removes the draft of that chat.
     */
    public static void addTempTextForGroupId(SharedPreferences userPreferences, long groupId, String text) {
        synchronized (PREFERENCES_LOCK) {
            List<TempText> drafts = readTempTexts(userPreferences);
            for (int i = drafts.size() - 1; i >= 0; i--) {
                if (drafts.get(i).getGroupId() == groupId) {
                    drafts.remove(i);
                }
            }
            if (!TextUtils.isEmpty(text)) {
                TempText draft = new TempText();
                draft.setGroupId(groupId);
                draft.setTempText(text);
                drafts.add(draft);
            }
            writeJson(userPreferences, Constants.PREF_TEMP_TEXT, drafts);
        }
    }

    /**
     * The draft of a chat, or "" when there is none.
     */
    public static String getTempTextForGroupId(SharedPreferences userPreferences, long groupId) {
        synchronized (PREFERENCES_LOCK) {
            for (TempText draft : readTempTexts(userPreferences)) {
                if (draft.getGroupId() == groupId && draft.getTempText() != null) {
                    return draft.getTempText();
                }
            }
            return "";
        }
    }

    /**
     * Adds a user (id, name, picture) to the users this user has blocked; a user already in the
     * list is replaced.
     */
    public static void addUserToBlockList(SharedPreferences userPreferences, User user) {
        synchronized (PREFERENCES_LOCK) {
            List<User> blocked = readBlockedUsers(userPreferences);
            for (int i = blocked.size() - 1; i >= 0; i--) {
                if (isUser(blocked.get(i), user.getUserID())) {
                    blocked.remove(i);
                }
            }
            blocked.add(user);
            writeJson(userPreferences, Constants.PREF_BLOCKED_USERS, blocked);
        }
    }

    public static void removeUserFromBlockList(SharedPreferences userPreferences, long userId) {
        synchronized (PREFERENCES_LOCK) {
            List<User> blocked = readBlockedUsers(userPreferences);
            boolean removed = false;
            for (int i = blocked.size() - 1; i >= 0; i--) {
                if (isUser(blocked.get(i), userId)) {
                    blocked.remove(i);
                    removed = true;
                }
            }
            if (removed) {
                writeJson(userPreferences, Constants.PREF_BLOCKED_USERS, blocked);
            }
        }
    }

    public static boolean checkIfUserBlocked(SharedPreferences userPreferences, long userId) {
        synchronized (PREFERENCES_LOCK) {
            for (User user : readBlockedUsers(userPreferences)) {
                if (isUser(user, userId)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * User ids are boxed (Long) in User, so they are compared by value here.
     */
    private static boolean isUser(User user, Long userId) {
        return user.getUserID() != null && user.getUserID().equals(userId);
    }

    /**
     * The users this user has blocked, as stored on this device (empty when none).
     */
    public static List<User> getAllBlockedUsers(SharedPreferences userPreferences) {
        synchronized (PREFERENCES_LOCK) {
            return readBlockedUsers(userPreferences);
        }
    }

    /**
     * The names of the synced contacts, by user id ("pref_offline_contact", written by the
     * contact sync). Empty when no sync has run yet.
     */
    public static Map<Long, String> getofflinecontact(SharedPreferences userPreferences) {
        String json = userPreferences.getString(Constants.PREF_OFFLINE_CONTACT, null);
        Map<Long, String> contacts = null;
        if (!TextUtils.isEmpty(json)) {
            Type type = new TypeToken<HashMap<Long, String>>() {
            }.getType();
            contacts = GsonUtils.getInstance().fromJson(json, type);
        }
        return contacts == null ? new HashMap<Long, String>() : contacts;
    }

    /**
     * The names of a broadcast list's members, joined with ", ". {@code broadcastToIds} is the
     * stored id list, e.g. "[12,34]"; ids with no synced contact are left out.
     */
    public static String getUsersNameOfBroadcastUsers(String broadcastToIds, List<UserLocal> contacts) {
        if (broadcastToIds == null) {
            return "";
        }
        List<String> names = new ArrayList<>();
        for (String idText : broadcastToIds.replace("[", "").replace("]", "").split(",")) {
            idText = idText.trim();
            if (idText.isEmpty()) {
                continue;
            }
            long userId;
            try {
                userId = Long.parseLong(idText);
            } catch (NumberFormatException e) {
                continue;
            }
            if (contacts == null) {
                continue;
            }
            for (UserLocal contact : contacts) {
                if (contact.getUserID() == userId) {
                    names.add(contact.getName());
                    break;
                }
            }
        }
        return TextUtils.join(", ", names);
    }

    /**
     * Creates the local chat row for a one-to-one chat or group that is not stored yet. With
     * {@code notifyGroupList} the group list hears of it ("groupCreated").
     */
    public static void createGroupIfDoesntExists(Context context, DatabaseHandler databaseHandler, long myUserId,
                                                 long groupId, String groupName, String groupPic, boolean notifyGroupList) {
        if (databaseHandler.getGroupFromGroupId(groupId) != null) {
            return;
        }
        GroupListItems group = new GroupListItems();
        group.setGroupId(groupId);
        group.setGroupName(groupName);
        group.setGroupPic(groupPic);
        group.setLatestMessageTime(System.currentTimeMillis());
        databaseHandler.createGroup(group, myUserId);

        if (notifyGroupList) {
            Intent intent = new Intent("groupCreated");
            intent.putExtra("chatMyGroupId", groupId);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    /**
     * Updates the details kept for offline use of a group or user (one-to-one chats under the
     * negated user id): the fields of {@code data} replace those in the stored answer's "data".
     * Without stored details, {@code data} is stored as a successful answer.
     */
    public static void updateOfflineData(DatabaseHandler databaseHandler, long groupId, String data) {
        try {
            JSONObject newData = new JSONObject(data);
            OfflineGroupData stored = databaseHandler.getOfflineGroupDetails(groupId, null);
            JSONObject details = null;
            if (stored != null && stored.getDetails() != null) {
                details = new JSONObject(stored.getDetails());
            }
            if (details == null) {
                details = new JSONObject();
                details.put("status", "success");
            }
            JSONObject storedData = details.optJSONObject("data");
            if (storedData == null) {
                storedData = new JSONObject();
            }
            JSONArray names = newData.names();
            if (names != null) {
                for (int i = 0; i < names.length(); i++) {
                    String name = names.getString(i);
                    storedData.put(name, newData.get(name));
                }
            }
            details.put("data", storedData);

            OfflineGroupData offlineGroupData = new OfflineGroupData();
            offlineGroupData.setGroupId(groupId);
            String uniqueName = stored != null ? stored.getGroupUniqueName() : null;
            if (TextUtils.isEmpty(uniqueName)) {
                uniqueName = storedData.optString("groupUniqueName", null);
            }
            if (uniqueName != null) {
                offlineGroupData.setGroupUniqueName(uniqueName);
            }
            offlineGroupData.setDetails(details.toString());
            databaseHandler.addOfflineGroupDetails(offlineGroupData);
        } catch (Exception e) {
            e.printStackTrace();
            setErrorMessage(e.toString());
        }
    }

    //endregion

    //region AWS transfer mapper

    /**
     * Remembers a running S3 transfer under its transfer id (an entry with the same id is
     * replaced).
     */
    public static void addToAWSFileMapper(SharedPreferences userPreferences, AWSFileMapper awsFileMapper) {
        synchronized (PREFERENCES_LOCK) {
            List<AWSFileMapper> mappers = readAwsFileMappers(userPreferences);
            for (int i = mappers.size() - 1; i >= 0; i--) {
                if (mappers.get(i).getFileId() == awsFileMapper.getFileId()) {
                    mappers.remove(i);
                }
            }
            mappers.add(awsFileMapper);
            writeJson(userPreferences, Constants.PREF_AWS_FILE_MAPPER, mappers);
        }
    }

    /**
     * The transfer with this id, or null.
     */
    public static AWSFileMapper getAWSFileMapper(SharedPreferences userPreferences, int fileId) {
        synchronized (PREFERENCES_LOCK) {
            for (AWSFileMapper mapper : readAwsFileMappers(userPreferences)) {
                if (mapper.getFileId() == fileId) {
                    return mapper;
                }
            }
            return null;
        }
    }

    /**
     * The transfer of the file with this name (an upload), or null.
     */
    public static AWSFileMapper getAWSFileMapperByFileName(SharedPreferences userPreferences, String fileName) {
        synchronized (PREFERENCES_LOCK) {
            for (AWSFileMapper mapper : readAwsFileMappers(userPreferences)) {
                if (fileName != null && fileName.equals(mapper.getFileName())) {
                    return mapper;
                }
            }
            return null;
        }
    }

    /**
     * The download of a chat's file, found by its "chatId,groupId" (e.g. "42,7"), or null.
     */
    public static AWSFileMapper getAWSFileMapperByChatGroupCombo(SharedPreferences userPreferences, String chatGroupIdCombo) {
        synchronized (PREFERENCES_LOCK) {
            for (AWSFileMapper mapper : readAwsFileMappers(userPreferences)) {
                if (chatGroupIdCombo != null && chatGroupIdCombo.equals(mapper.getAwsFolderName())) {
                    return mapper;
                }
            }
            return null;
        }
    }

    public static void removeFromAWSFileMapper(SharedPreferences userPreferences, int fileId) {
        synchronized (PREFERENCES_LOCK) {
            List<AWSFileMapper> mappers = readAwsFileMappers(userPreferences);
            boolean removed = false;
            for (int i = mappers.size() - 1; i >= 0; i--) {
                if (mappers.get(i).getFileId() == fileId) {
                    mappers.remove(i);
                    removed = true;
                }
            }
            if (removed) {
                writeJson(userPreferences, Constants.PREF_AWS_FILE_MAPPER, mappers);
            }
        }
    }

    //endregion

    //region Server calls

    /**
     * Builds a request body from the callers' key/value maps: one JSON object holding every
     * entry of every map (values as text), e.g. {"userID":"42"}.
     */
    public static String getJsonData(List<? extends Map<String, String>> keyValueMaps) {
        JSONObject jsonObject = new JSONObject();
        try {
            if (keyValueMaps != null) {
                for (Map<String, String> map : keyValueMaps) {
                    for (Map.Entry<String, String> entry : map.entrySet()) {
                        jsonObject.put(entry.getKey(), entry.getValue());
                    }
                }
            }
        } catch (Exception e) {
            setErrorMessage(e.toString());
        }
        return jsonObject.toString();
    }

    /**
     * Tells the server that the user opened the app (last seen: online).
     */
    public static void openAppapi(Context context) {
        postUserStatus(context, Constants.USERAPP_OPEND);
    }

    /**
     * Tells the server that the user left the app (last seen: now).
     */
    public static void closeAppapi(Context context) {
        postUserStatus(context, Constants.USERAPP_CLOSED);
    }

    private static void postUserStatus(Context context, String url) {
        long myUserId = getUserPreferences(context).getLong(PREF_USER_ID, -1);
        if (myUserId == -1) {
            return;
        }
        try {
            JSONObject body = new JSONObject();
            body.put("userID", myUserId);
            WebServices.callPostAPI(context, url, encryptedBody(body), false, new LoggingListener(url));
        } catch (Exception e) {
            setErrorMessage(e.toString());
        }
    }

    /**
     * True when today's first one-to-one (or, with {@code isGroupChat}, group) chat has not yet
     * earned its points.
     */
    public static boolean arePointsNeedToBeGiven(SharedPreferences userPreferences, boolean isGroupChat) {
        String creditedDate = userPreferences.getString(isGroupChat ? PREF_GROUP_POINTS_DATE : PREF_P2P_POINTS_DATE, "");
        return !today().equals(creditedDate);
    }

    /**
     * Asks the server for the points of the day's first one-to-one or group chat. On success the
     * day is recorded, so arePointsNeedToBeGiven answers false until tomorrow.
     */
    public static void apiForPointsOnChat(final Context context, boolean showProgress, final boolean isGroupChat) {
        final SharedPreferences userPreferences = getUserPreferences(context);
        long myUserId = userPreferences.getLong(PREF_USER_ID, -1);
        if (myUserId == -1) {
            return;
        }
        try {
            JSONObject body = new JSONObject();
            body.put("userID", myUserId);
            body.put("rewardTypeID", isGroupChat ? Constants.GROUP_CHAT_POINTS_REWARD_TYPE : Constants.P2P_CHAT_POINTS_REWARD_TYPE);
            WebServices.callPostAPI(context, Constants.GIVE_POINTS_ON_FIRST_CHAT_OF_THE_DAY, encryptedBody(body), showProgress,
                    new LoggingListener(Constants.GIVE_POINTS_ON_FIRST_CHAT_OF_THE_DAY) {
                        @Override
                        public void onSuccessResponse(JSONObject response) {
                            userPreferences.edit().putString(isGroupChat ? PREF_GROUP_POINTS_DATE : PREF_P2P_POINTS_DATE, today()).apply();
                        }
                    });
        } catch (Exception e) {
            setErrorMessage(e.toString());
        }
    }

    /**
     * Fetches the user's point balance (and the day's rewarded-video counters) and stores it as
     * "pref_my_balance_points".
     */
    public static void getUpdatedBalancePoints(Context context, long rewardTypeId) {
        final SharedPreferences userPreferences = getUserPreferences(context);
        try {
            JSONObject body = new JSONObject();
            body.put("userID", userPreferences.getLong(PREF_USER_ID, -1));
            body.put("rewardTypeID", rewardTypeId);
            WebServices.callPostAPI(context, Constants.GET_BALANCED_POINTS, encryptedBody(body), false,
                    new LoggingListener(Constants.GET_BALANCED_POINTS) {
                        @Override
                        public void onSuccessResponse(JSONObject response) {
                            try {
                                userPreferences.edit().putString(PREF_BALANCE_POINTS,
                                        response.getJSONArray("data").getJSONObject(0).getString("PointBalanace")).apply();
                                Constants.REWARDED_VIDEO_COUNT_FOR_THE_DAY = response.getInt("watchedVideoCnt");
                                Constants.MAX_REWARDED_VIDEO_COUNT_FOR_THE_DAY = response.getInt("maxVideoCnt");
                                Constants.REWARDED_VIDEO_COUNT_IN_GAME_FOR_THE_DAY = response.getInt("watchedVideoCntForGame");
                                Constants.MAX_REWARDED_VIDEO_IN_GAME_COUNT_FOR_THE_DAY = response.getInt("maxVideoCntForGame");
                            } catch (Exception e) {
                                setErrorMessage(e.toString());
                            }
                        }
                    });
        } catch (Exception e) {
            setErrorMessage(e.toString());
        }
    }

    /**
     * Sends the device's push token (user.gcm) with its device id to the server. With
     * {@code useStoredToken}, a user without a token gets the one stored in "pref_user_fcm". On
     * success the token sent is stored there.
     */
    public static void updateUserGCM(final User user, Context context, boolean useStoredToken) {
        final SharedPreferences userPreferences = getUserPreferences(context);
        if (useStoredToken && TextUtils.isEmpty(user.getGcm())) {
            user.setGcm(userPreferences.getString(PREF_USER_FCM, ""));
        }
        try {
            JSONObject body = new JSONObject(GsonUtils.getInstance().toJson(user));
            WebServices.callPostAPI(context, Constants.USER_UPDATE_GCM, encryptedBody(body), false,
                    new LoggingListener(Constants.USER_UPDATE_GCM) {
                        @Override
                        public void onSuccessResponse(JSONObject response) {
                            if (!TextUtils.isEmpty(user.getGcm())) {
                                userPreferences.edit().putString(PREF_USER_FCM, user.getGcm()).apply();
                            }
                        }
                    });
        } catch (Exception e) {
            setErrorMessage(e.toString());
        }
    }

    /**
     * Subscribes this user to a group. On success the group is stored (as pending for a private
     * group, which its admins must approve), its push topic is subscribed, and the group list and
     * the screens that show the group are told ("groupSubscribed", "groupSubscribed_ChangeView").
     */
    public static void subscribeGroup(final Context context, final GroupListItems group, final long myUserId,
                                      final DatabaseHandler databaseHandler, final Tracker tracker) {
        if (!isConnectionAvailable(context)) {
            showErrorAlertDialog(context, context.getString(R.string.no_internet_connection));
            return;
        }
        Subscriber subscriber = new Subscriber();
        subscriber.setUserID(myUserId);
        subscriber.setGroupID(group.getGroupId());
        String encrypted = null;
        try {
            encrypted = Encryption.encrypt(GsonUtils.getInstance().toJson(subscriber));
        } catch (IOException e) {
            e.printStackTrace();
        }
        WebServices.callPostAPI(context, Constants.GROUP_SUBSCRIBE, Encryption.getDataInKeyValuPair(encrypted), true,
                new WebServiceResponseListener() {
                    @Override
                    public void onSuccessResponse(JSONObject response) {
                        try {
                            boolean pending = group.isGroupIsPrivate();
                            int relation = pending ? Constants.USER_GROUP_RELATION.PENDING_SUBSCIBER.ordinal()
                                    : Constants.USER_GROUP_RELATION.SUBSCRIBER.ordinal();
                            group.setMyGroupRelation(relation);
                            group.setLatestMessageTime(System.currentTimeMillis());
                            if (databaseHandler.getGroupFromGroupId(group.getGroupId()) == null) {
                                databaseHandler.createGroup(group, myUserId);
                            } else {
                                databaseHandler.updateMyGroupRelation(group.getGroupId(), relation);
                            }
                            if (!pending) {
                                subscribeTopicFirebase(group.getGroupUniqueName());
                            }

                            GroupTrendingAdapter.groupIdMap.put(String.valueOf(group.getGroupId()), group.getGroupUniqueName());
                            Intent subscribed = new Intent("groupSubscribed");
                            subscribed.putStringArrayListExtra("chatMyGroupId", new ArrayList<>(GroupTrendingAdapter.groupIdMap.keySet()));
                            LocalBroadcastManager.getInstance(context).sendBroadcast(subscribed);
                            Intent changeView = new Intent("groupSubscribed_ChangeView");
                            changeView.putExtra("groupId", group.getGroupId());
                            LocalBroadcastManager.getInstance(context).sendBroadcast(changeView);

                            sendEventDataToAnalytics(tracker, "Group", pending ? "Subscription Requested" : "Subscribed",
                                    getOtherUserNameAndUserId(group.getGroupName(), group.getGroupId()) + ", " + getMyNameAndUserId(context));
                            showToast(context, context.getString(R.string.subscribed));
                        } catch (Exception e) {
                            e.printStackTrace();
                            setErrorMessage(e.toString());
                        }
                    }

                    @Override
                    public void onFailResponseError(JSONObject response) {
                        showErrorAlertDialog(context, response.optString("reason", context.getString(R.string.somethingWentWrong)));
                    }

                    @Override
                    public void onNetworkError(String networkErrorString) {
                        showErrorAlertDialog(context, networkErrorString);
                    }

                    @Override
                    public void onVolleyError(VolleyError volleyError) {
                        setErrorMessage(String.valueOf(volleyError));
                    }
                });
    }

    /**
     * The server has ended this session (e.g. "log out from all devices"): the message is shown
     * and the local data is wiped without asking (PerformLogoutJobService, which restarts the
     * app).
     */
    public static void logOutWithoutUserConcern(final Context context, final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(message)) {
                    Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_LONG).show();
                }
            }
        });
        PerformLogoutJobService.enqueueWork(context, new Intent(context, PerformLogoutJobService.class));
    }

    private static JSONObject encryptedBody(JSONObject body) throws IOException {
        return Encryption.getDataInKeyValuPair(Encryption.encrypt(body.toString()));
    }

    /**
     * Listener of the background calls that show nothing: failures are only logged.
     */
    private static class LoggingListener implements WebServiceResponseListener {
        private final String url;

        LoggingListener(String url) {
            this.url = url;
        }

        @Override
        public void onSuccessResponse(JSONObject jsonObject) {
        }

        @Override
        public void onFailResponseError(JSONObject response) {
            setErrorMessage(url + ": " + response);
        }

        @Override
        public void onNetworkError(String networkErrorString) {
            setErrorMessage(url + ": " + networkErrorString);
        }

        @Override
        public void onVolleyError(VolleyError volleyError) {
            setErrorMessage(url + ": " + volleyError);
        }
    }

    //endregion

    //region Firebase topics

    /**
     * Subscribes this device to the push topic (a group's unique name, or the common topic).
     * Empty names (one-to-one chats) are skipped.
     */
    public static void subscribeTopicFirebase(String topic) {
        if (TextUtils.isEmpty(topic)) {
            return;
        }
        try {
            FirebaseMessaging.getInstance().subscribeToTopic(topic);
        } catch (Exception e) {
            setErrorMessage("subscribeToTopic " + topic + ": " + e);
        }
    }

    public static void unsubscribeTopicFirebase(String topic) {
        if (TextUtils.isEmpty(topic)) {
            return;
        }
        try {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
        } catch (Exception e) {
            setErrorMessage("unsubscribeFromTopic " + topic + ": " + e);
        }
    }

    //endregion

    //region Analytics

    /**
     * The app's analytics tracker (one for the whole process).
     */
    public static synchronized Tracker obtainTrackerObject(Context context) {
        if (tracker == null) {
            tracker = new Tracker();
        }
        return tracker;
    }

    /**
     * Reports that a screen was shown. Nothing is sent without a tracker, or in builds where
     * analytics is off.
     */
    public static void sendDataToAnalytics(Tracker tracker, String screenName) {
        if (tracker == null || !Constants.ENABLE_GOOGLE_ANALYTICS_PRODUCTION_MODE) {
            return;
        }
        tracker.setScreenName(screenName);
        Map<String, String> hit = new HashMap<>();
        hit.put("&t", "screenview");
        hit.put("&cd", screenName);
        tracker.send(hit);
    }

    /**
     * Reports a user action (category, action, label).
     */
    public static void sendEventDataToAnalytics(Tracker tracker, String category, String action, String label) {
        if (tracker == null || !Constants.ENABLE_GOOGLE_ANALYTICS_PRODUCTION_MODE) {
            return;
        }
        Map<String, String> hit = new HashMap<>();
        hit.put("&t", "event");
        hit.put("&ec", category);
        hit.put("&ea", action);
        hit.put("&el", label);
        tracker.send(hit);
    }

    //endregion

    //region Sharing, contacts and links

    /**
     * The invitation text: what the app is, the store link and, when the user has one, their
     * referral code.
     */
    public static String getTextForSharing(Context context) {
        Object referralCode = getUserPreferences(context).getAll().get(Constants.PREF_MY_REFERRAL_CODE);
        String text = "Hi! I use " + context.getString(R.string.app_name) + " to chat and join groups. Get it here: "
                + "https://play.google.com/store/apps/details?id=" + context.getPackageName();
        if (referralCode != null && !String.valueOf(referralCode).isEmpty() && !"0".equals(String.valueOf(referralCode))) {
            text += "\nUse my referral code " + referralCode + " when you sign up.";
        }
        return text;
    }

    /**
     * Opens the system share sheet with the invitation text, and reports it under
     * {@code category}.
     */
    public static void shareApp_(Context context, Tracker tracker, String category) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        sendIntent.putExtra(Intent.EXTRA_TEXT, getTextForSharing(context));
        Intent chooser = Intent.createChooser(sendIntent, context.getString(R.string.invite_via));
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
        sendEventDataToAnalytics(tracker, category, "Share App", getMyNameAndUserId(context));
    }

    /**
     * Sends the invitation text through WhatsApp, or says that WhatsApp is not installed.
     */
    public static void shareWhatsApp(Context context) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.setPackage("com.whatsapp");
        sendIntent.putExtra(Intent.EXTRA_TEXT, getTextForSharing(context));
        try {
            context.startActivity(sendIntent);
        } catch (ActivityNotFoundException e) {
            showToast(context, "WhatsApp is not installed.");
        }
    }

    /**
     * Offers to copy a group's invite link (https://host/groups/uniqueName) or to forward it
     * with the share sheet.
     */
    public static void copyForwardInviteLink(Context context, String groupUniqueName, String groupName) {
        String link = getAppWebLink(context) + "/groups/" + groupUniqueName;
        String text = "Join the group \"" + groupName + "\" on " + context.getString(R.string.app_name) + ": " + link;
        showCopyOrForwardOptions(context, link, text);
    }

    /**
     * Offers to copy an album's subscribe link or to forward it with the share sheet.
     */
    public static void copyForwardAlbumLink(Context context, String albumId) {
        String link = getAppWebLink(context) + context.getString(R.string.subscribeAlbumLink) + albumId;
        String userName = getUserPreferences(context).getString(PREF_USER_NAME, "");
        String text = String.format(context.getString(R.string.shareAlbumLinkText), userName, link);
        showCopyOrForwardOptions(context, link, text);
    }

    private static String getAppWebLink(Context context) {
        return context.getString(R.string.group_invite_scheme) + context.getString(R.string.group_invite_scheme_post_data)
                + context.getString(R.string.group_invite_host);
    }

    private static void showCopyOrForwardOptions(final Context context, final String link, final String text) {
        String[] options = {"Copy link", "Forward link"};
        AlertDialogUtils.showAlertDialogWithListOptions(context, options, new AlertDialogUtils.OptionsListener() {
            @Override
            public void onOptionClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (which == 0) {
                    copyTextToClipBoard(context, link);
                    showToast(context, context.getString(R.string.copied));
                } else {
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                    context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.invite_via)));
                }
            }
        });
    }

    public static void copyTextToClipBoard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText(context.getString(R.string.app_name), text));
        }
    }

    /**
     * Calls the number directly when the app may place calls, else opens the dialer with it.
     */
    public static void callPhone(Context context, String phone) {
        Uri number = Uri.parse("tel:" + (phone == null ? "" : phone.replace(" ", "")));
        boolean canCall = ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
        Intent intent = new Intent(canCall ? Intent.ACTION_CALL : Intent.ACTION_DIAL, number);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showToast(context, "No app to make calls.");
        }
    }

    /**
     * Opens the contacts app's "new contact" screen with the name and number filled in.
     */
    public static void addToContacts(Context context, String name, String phone) {
        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, phone);
        startContactsActivity(context, intent);
    }

    /**
     * Opens the contact that has this number for editing; a number no contact has is offered to
     * be added to a contact.
     */
    public static void editContact(Context context, String phone) {
        Intent intent = null;
        Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone == null ? "" : phone));
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(lookupUri,
                    new String[]{ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.LOOKUP_KEY}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                Uri contactUri = ContactsContract.Contacts.getLookupUri(cursor.getLong(0), cursor.getString(1));
                intent = new Intent(Intent.ACTION_EDIT);
                intent.setDataAndType(contactUri, ContactsContract.Contacts.CONTENT_ITEM_TYPE);
                intent.putExtra("finishActivityOnSaveCompleted", true);
            }
        } catch (Exception e) {
            setErrorMessage(e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (intent == null) {
            intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
            intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, phone);
        }
        startContactsActivity(context, intent);
    }

    private static void startContactsActivity(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showToast(context, "No contacts app found.");
        }
    }

    /**
     * The id of a YouTube video from its link (youtu.be/ID, youtube.com/watch?v=ID, /embed/ID,
     * /shorts/ID), or null when the text holds none.
     */
    public static String getYoutubeVideoId(String url) {
        if (url == null) {
            return null;
        }
        Matcher matcher = YOUTUBE_ID_PATTERN.matcher(url);
        return matcher.find() ? matcher.group(1) : null;
    }

    /**
     * The first web link in the text (Constants.URL_PATTERN), or null.
     */
    public static String extractUrlFromString(String text) {
        if (text == null) {
            return null;
        }
        Matcher matcher = Constants.URL_PATTERN.matcher(text);
        if (matcher.find()) {
            return text.substring(matcher.start(1), matcher.end());
        }
        return null;
    }

    public static void openYoutubePlayerWithGivenUrl(Context context, String url) {
        Intent intent = new Intent(context, YoutubePlayerActivity.class);
        intent.putExtra(Constants.YOUTUBE_URL, url);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static boolean isValidwebsiteUrl(String url) {
        return url != null && Patterns.WEB_URL.matcher(url.trim()).matches();
    }

    public static boolean validateEmailAddress(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    /**
     * True for null, blank and "null" (as a missing JSON value arrives).
     */
    public static boolean isEmptyString(String text) {
        return text == null || text.trim().isEmpty() || "null".equalsIgnoreCase(text.trim());
    }

    //endregion

    //region Chats and points

    /**
     * True for chats that carry a file: image, GIF, audio, video from the phone, document.
     */
    public static boolean isMultimediaChat(ChatData chatData) {
        return chatData != null && (chatData.getChatImage() != null || chatData.getChatGIF() != null
                || chatData.getChatAudio() != null || chatData.getChatVideo() != null
                || chatData.getChatDocument() != null);
    }

    /**
     * One entry per redemption: the rows of the same reward (one per award it used points from)
     * are merged, their points added up; the first row gives the date, coupon and remarks.
     */
    public static List<RedeemHistoryModel> mergeRedeemedPoints(List<RedeemHistoryModel> redeemedPoints) {
        Map<Long, RedeemHistoryModel> merged = new LinkedHashMap<>();
        for (RedeemHistoryModel row : redeemedPoints) {
            RedeemHistoryModel entry = merged.get(row.getRewardID());
            if (entry == null) {
                entry = new RedeemHistoryModel();
                entry.setRewardID(row.getRewardID());
                entry.setAwardID(row.getAwardID());
                entry.setCreateTime(row.getCreateTime());
                entry.setCouponCode(row.getCouponCode());
                entry.setRemarks(row.getRemarks());
                merged.put(row.getRewardID(), entry);
            }
            entry.setPointsUtilized(entry.getPointsUtilized() + row.getPointsUtilized());
        }
        return new ArrayList<>(merged.values());
    }

    /**
     * A stable name colour for a sender in group chats.
     */
    public static int getColorForUserId(long userId) {
        return Constants.USERNAME_COLORS[(int) (Math.abs(userId) % Constants.USERNAME_COLORS.length)];
    }

    //endregion

    //region Dates

    /**
     * "dd/MM/yyyy", e.g. "05/03/1990".
     */
    public static String getDDMMYYYY(long timeInMillis) {
        return format("dd/MM/yyyy", timeInMillis);
    }

    /**
     * A birth date, kept as a UTC instant, as dd/MM/yyyy on its own UTC day in every time zone.
     */
    public static String getBirthDateDDMMYYYY(long timeInMillis) {
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(timeInMillis));
    }

    /**
     * The date of a chat for the date header, e.g. "5 March 2024".
     */
    public static String getDateOnly(long timeInMillis) {
        return format("d MMMM yyyy", timeInMillis);
    }

    /**
     * The time of day, e.g. "4:05 PM", or "16:05" when the device uses the 24-hour clock.
     */
    public static String getTimeOnly(long timeInMillis, Context context) {
        return format(DateFormat.is24HourFormat(context) ? "HH:mm" : "h:mm a", timeInMillis);
    }

    /**
     * Date and time, e.g. "05 Mar 2024, 4:05 PM".
     */
    public static String convertMiliSecondToDateAndTime(long timeInMillis) {
        return format("dd MMM yyyy, h:mm a", timeInMillis);
    }

    /**
     * A time for lists: with {@code withTime} the full date and time ("05 Mar 2024, 4:05 PM");
     * otherwise only the time for today, "Yesterday", or the date ("05/03/24").
     */
    public static String getFormattedDate(long timeInMillis, boolean withTime, Context context) {
        if (withTime) {
            return format("dd MMM yyyy", timeInMillis) + ", " + getTimeOnly(timeInMillis, context);
        }
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(timeInMillis);
        Calendar now = Calendar.getInstance();
        if (isSameDay(time, now)) {
            return getTimeOnly(timeInMillis, context);
        }
        now.add(Calendar.DAY_OF_YEAR, -1);
        if (isSameDay(time, now)) {
            return "Yesterday";
        }
        return format("dd/MM/yy", timeInMillis);
    }

    /**
     * The time {@code days} days before {@code timeInMillis}.
     */
    public static long getTimeBeforeNDays(long timeInMillis, int days) {
        return timeInMillis - days * Constants.ONE_DAY_IN_MILLIS;
    }

    /**
     * "Day" and then the days of the month (1-12; 0: not chosen) in the year (0: not chosen):
     * February has 29 days unless the year is known not to be a leap year.
     */
    public static String[] getDaysArray(int month, int year) {
        int days = 31;
        if (month >= 1 && month <= 12) {
            days = Constants.DAYS_FOR_MONTH[month - 1];
            if (month == 2 && year > 0 && !isLeapYear(year)) {
                days = 28;
            }
        }
        String[] daysArray = new String[days + 1];
        daysArray[0] = "Day";
        for (int day = 1; day <= days; day++) {
            daysArray[day] = String.valueOf(day);
        }
        return daysArray;
    }

    /**
     * "Month" and then January to December.
     */
    public static String[] getMonthsArray() {
        return MONTHS.clone();
    }

    /**
     * "Year" and then the years from Constants.startYear up to this year, ascending.
     */
    public static String[] getYearsArray() {
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        int count = Math.max(0, thisYear - Constants.startYear + 1);
        String[] years = new String[count + 1];
        years[0] = "Year";
        for (int i = 0; i < count; i++) {
            years[i + 1] = String.valueOf(Constants.startYear + i);
        }
        return years;
    }

    /**
     * "Select Industry" and then the industries a profile can name.
     */
    public static String[] getIndustryArray() {
        return INDUSTRIES.clone();
    }

    /**
     * The position of {@code industry} in getIndustryArray, or 0 (nothing chosen) when it is not
     * there.
     */
    public static int indexOfStringweb(String industry) {
        for (int i = 1; i < INDUSTRIES.length; i++) {
            if (INDUSTRIES[i].equalsIgnoreCase(industry == null ? "" : industry.trim())) {
                return i;
            }
        }
        return 0;
    }

    private static String format(String pattern, long timeInMillis) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timeInMillis));
    }

    private static boolean isSameDay(Calendar first, Calendar second) {
        return first.get(Calendar.YEAR) == second.get(Calendar.YEAR)
                && first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR);
    }

    private static boolean isLeapYear(int year) {
        return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
    }

    private static String today() {
        return new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date());
    }

    //endregion

    //region Views, colours and images

    public static int dpToPx(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    public static int getColor(Context context, int colorResId) {
        return ContextCompat.getColor(context, colorResId);
    }

    /**
     * Shows the view and grows it from no height to its full height.
     */
    public static void expandView(final View view) {
        int parentWidth = view.getParent() instanceof View ? ((View) view.getParent()).getWidth() : 0;
        view.measure(parentWidth > 0 ? View.MeasureSpec.makeMeasureSpec(parentWidth, View.MeasureSpec.EXACTLY)
                        : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = view.getMeasuredHeight();
        view.getLayoutParams().height = 1;
        view.setVisibility(View.VISIBLE);
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                view.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT : Math.max(1, (int) (targetHeight * interpolatedTime));
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setDuration(animationDuration(view, targetHeight));
        view.startAnimation(animation);
    }

    /**
     * Shrinks the view to no height and then hides it (GONE).
     */
    public static void collapseView(final View view) {
        final int initialHeight = view.getMeasuredHeight();
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    view.setVisibility(View.GONE);
                    view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                }
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setDuration(animationDuration(view, initialHeight));
        view.startAnimation(animation);
    }

    /**
     * One millisecond per dp of height, so big and small views move at the same speed.
     */
    private static long animationDuration(View view, int heightPx) {
        return Math.max(1, (long) (heightPx / view.getContext().getResources().getDisplayMetrics().density));
    }

    /**
     * The bitmap scaled down to fit in maxWidth x maxHeight, keeping its proportions; a bitmap
     * that fits already is returned as it is.
     */
    public static Bitmap createScaledBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width <= maxWidth && height <= maxHeight) {
            return bitmap;
        }
        float scale = Math.min((float) maxWidth / width, (float) maxHeight / height);
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale)), true);
    }

    /**
     * A copy of the bitmap with {@code text} written in its lower right corner, in white with
     * the given alpha (0-255), optionally underlined. The text is a twentieth of the width high.
     */
    public static Bitmap mark(Context context, Bitmap source, String text, int alpha, boolean underline) {
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(source, 0, 0, null);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setAlpha(alpha);
        paint.setTextSize(Math.max(dpToPx(context, 10), source.getWidth() / 20f));
        paint.setUnderlineText(underline);
        paint.setShadowLayer(2f, 1f, 1f, Color.BLACK);

        float margin = paint.getTextSize() / 2;
        float x = Math.max(margin, source.getWidth() - paint.measureText(text) - margin);
        float y = source.getHeight() - margin;
        canvas.drawText(text, x, y, paint);
        return result;
    }

    /**
     * The HTML as text with its images: each &lt;img&gt; shows once Picasso has loaded it, and
     * the text view is then redrawn.
     */
    public static Spannable getSpannableHtmlWithImageGetter(final TextView textView, String html, final Context context) {
        final int maxWidth = textView.getWidth() > 0 ? textView.getWidth() : context.getResources().getDisplayMetrics().widthPixels;
        Html.ImageGetter imageGetter = new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                final LevelListDrawable drawable = new LevelListDrawable();
                Drawable empty = new BitmapDrawable(context.getResources(), Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
                drawable.addLevel(0, 0, empty);
                drawable.setBounds(0, 0, 1, 1);
                if (TextUtils.isEmpty(source)) {
                    return drawable;
                }
                Target target = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        PICASSO_TARGETS.remove(this);
                        Bitmap scaled = createScaledBitmap(bitmap, maxWidth, Integer.MAX_VALUE);
                        drawable.addLevel(1, 1, new BitmapDrawable(context.getResources(), scaled));
                        drawable.setBounds(0, 0, scaled.getWidth(), scaled.getHeight());
                        drawable.setLevel(1);
                        textView.setText(textView.getText());
                    }

                    @Override
                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                        PICASSO_TARGETS.remove(this);
                        setErrorMessage("Image " + source + ": " + e);
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                    }
                };
                PICASSO_TARGETS.add(target);
                Picasso.get().load(source).into(target);
                return drawable;
            }
        };
        Spanned spanned;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            spanned = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY, imageGetter, null);
        } else {
            spanned = Html.fromHtml(html, imageGetter, null);
        }
        return new SpannableString(spanned);
    }

    /**
     * Downloads a picture and keeps it in the media folder under the name at the end of its URL
     * (for showing it offline). An empty URL throws IllegalArgumentException, as Picasso does.
     */
    public static void downloadImagePicasso(Context context, String url) {
        final File target = new File(getInternalStorageDirectory(), url.substring(url.lastIndexOf("/") + 1));
        Target saveTarget = new Target() {
            @Override
            public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                PICASSO_TARGETS.remove(this);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        writeBitmap(bitmap, target, compressFormatFor(target.getName()), 100);
                    }
                }).start();
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                PICASSO_TARGETS.remove(this);
                setErrorMessage("Download " + target.getName() + ": " + e);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        // load() throws for an empty URL before the target is kept.
        RequestCreator request = Picasso.get().load(url);
        PICASSO_TARGETS.add(saveTarget);
        request.into(saveTarget);
    }

    //endregion

    //region Files

    /**
     * The app's media folder (the "SelmeRen" folder of the shared storage), where chat files,
     * backups and downloads are kept. The folder is made by createSelmerenFoldersIfNotExist.
     */
    public static String getInternalStorageDirectory() {
        return new File(android.os.Environment.getExternalStorageDirectory(), Constants.APP_NAME).getAbsolutePath();
    }

    /**
     * Makes the media folder and its album uploads folder where missing.
     */
    public static void createSelmerenFoldersIfNotExist(Context context) {
        makeDirectory(new File(getInternalStorageDirectory()));
        makeDirectory(new File(getInternalStorageDirectory(), context.getString(R.string.folderAlbumUploads)));
    }

    public static void createSelmerenAdsFolderIfNotExist(Context context) {
        makeDirectory(new File(getInternalStorageDirectory(), context.getString(R.string.folderads)));
    }

    /**
     * Puts a ".nomedia" file in the ads folder, so the gallery does not list the ads.
     */
    public static void createSelmerenNoMediaFileInFolderIfNotExist(Context context) {
        File adsFolder = new File(getInternalStorageDirectory(), context.getString(R.string.folderads));
        makeDirectory(adsFolder);
        File noMedia = new File(adsFolder, NO_MEDIA_FILE);
        try {
            if (!noMedia.exists() && !noMedia.createNewFile()) {
                setErrorMessage("Could not create " + noMedia);
            }
        } catch (IOException e) {
            setErrorMessage(e.toString());
        }
    }

    private static void makeDirectory(File directory) {
        if (!directory.exists() && !directory.mkdirs()) {
            setErrorMessage("Could not create " + directory);
        }
    }

    public static boolean checkIfFileExists(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * A new file name without extension: the given base name (characters other than letters,
     * digits, '.', '-' and '_' made '_'; the app name when null), the time and a counter, so no
     * two calls return the same name, e.g. "SelmeRen-20240305-160501-123-7". The added part has
     * no '_': an image's name is cut at its first '_' to find its variants ("_normal",
     * "_pre_download"; ChatSendJobService.updateFilePath).
     */
    public static String getFileName(String baseName) {
        String base = TextUtils.isEmpty(baseName) ? Constants.APP_NAME : baseName.replaceAll("[^A-Za-z0-9._-]", "_");
        String stamp = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.US).format(new Date());
        return base + "-" + stamp + "-" + FILE_NAME_SEQUENCE.incrementAndGet();
    }

    /**
     * The size for people, e.g. "512 B", "12.5 KB", "3.2 MB".
     */
    public static String getFileSize(File file) {
        long bytes = file.length();
        if (bytes < Constants.ONE_KB) {
            return bytes + " B";
        }
        DecimalFormat decimalFormat = new DecimalFormat("0.#");
        if (bytes < Constants.ONE_MB) {
            return decimalFormat.format(bytes / (double) Constants.ONE_KB) + " KB";
        }
        if (bytes < (long) Constants.ONE_MB * Constants.ONE_KB) {
            return decimalFormat.format(bytes / (double) Constants.ONE_MB) + " MB";
        }
        return decimalFormat.format(bytes / ((double) Constants.ONE_MB * Constants.ONE_KB)) + " GB";
    }

    /**
     * Files up to 25 MB may be sent.
     */
    public static boolean isAttachFileSizeValid(File file) {
        return file.length() <= Constants.TWENTYFIVE_MB;
    }

    /**
     * The Constants.FILE_TYPE ordinal of a path, URL or bare extension (".gif"), by its
     * extension: image, gif, pdf (any document), audio or video_sdcard; -1 for anything else.
     */
    public static int getFileType(String path) {
        if (path == null) {
            return -1;
        }
        String name = path;
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        int dot = name.lastIndexOf('.');
        if (dot < 0 || dot < name.lastIndexOf('/')) {
            return -1;
        }
        String extension = name.substring(dot + 1).toLowerCase(Locale.US);
        switch (extension) {
            case "jpg":
            case "jpeg":
            case "png":
            case "webp":
            case "bmp":
                return Constants.FILE_TYPE.image.ordinal();
            case "gif":
                return Constants.FILE_TYPE.gif.ordinal();
            case "pdf":
            case "doc":
            case "docx":
            case "xls":
            case "xlsx":
            case "ppt":
            case "pptx":
            case "pptm":
            case "txt":
                return Constants.FILE_TYPE.pdf.ordinal();
            case "mp3":
            case "ogg":
            case "m4a":
            case "aac":
            case "wav":
            case "amr":
            case "3gp":
                return Constants.FILE_TYPE.audio.ordinal();
            case "mp4":
            case "mkv":
            case "webm":
            case "avi":
            case "mov":
                return Constants.FILE_TYPE.video_sdcard.ordinal();
            default:
                return -1;
        }
    }

    /**
     * Copies the file's bytes to {@code target} (made, with its folders, where missing).
     */
    public static void copyFile(File source, File target) throws IOException {
        if (source.getCanonicalPath().equals(target.getCanonicalPath())) {
            return;
        }
        File parent = target.getParentFile();
        if (parent != null) {
            makeDirectory(parent);
        }
        InputStream in = new FileInputStream(source);
        try {
            OutputStream out = new FileOutputStream(target);
            try {
                copyStream(in, out);
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * Copies the image at {@code sourcePath} to {@code targetPath}.
     */
    public static void copyImageFile(String sourcePath, String targetPath) throws IOException {
        copyFile(new File(sourcePath), new File(targetPath));
    }

    /**
     * Prepares an image for upload: the image itself is scaled down to 1080 px and saved as JPEG
     * at {@code quality}; then for each suffix a smaller copy is saved at {@code copyQuality}
     * beside it ("_pre_download" 48 px, "_thumb" 200 px), named by putting the suffix in place of
     * "_normal" (or before the extension). Returns the image and then the copies, e.g.
     * [a_normal.jpg, a_pre_download.jpg]. A file that is not an image is copied unchanged.
     */
    public static List<File> createMultipleCopiesOfFile(File imageFile, String[] suffixes, int quality, int copyQuality) {
        List<File> files = new ArrayList<>();
        files.add(imageFile);
        Bitmap bitmap = decodeSampledBitmap(imageFile, Constants.AWS_NORMAL_IMAGE_DIMENSIONS);
        if (bitmap != null) {
            Bitmap normal = createScaledBitmap(bitmap, Constants.AWS_NORMAL_IMAGE_DIMENSIONS, Constants.AWS_NORMAL_IMAGE_DIMENSIONS);
            writeBitmap(normal, imageFile, Bitmap.CompressFormat.JPEG, quality);
        }
        for (String suffix : suffixes) {
            File copy = new File(imageFile.getParentFile(), nameWithSuffix(imageFile.getName(), suffix));
            if (bitmap != null) {
                int size = dimensionForSuffix(suffix);
                writeBitmap(createScaledBitmap(bitmap, size, size), copy, Bitmap.CompressFormat.JPEG, copyQuality);
            } else {
                try {
                    copyFile(imageFile, copy);
                } catch (IOException e) {
                    setErrorMessage(e.toString());
                }
            }
            files.add(copy);
        }
        return files;
    }

    private static String nameWithSuffix(String name, String suffix) {
        if (name.contains(Constants.AWS_IMAGE_TYPE_NORMAL)) {
            return name.replace(Constants.AWS_IMAGE_TYPE_NORMAL, suffix);
        }
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name + suffix : name.substring(0, dot) + suffix + name.substring(dot);
    }

    private static int dimensionForSuffix(String suffix) {
        if (Constants.AWS_IMAGE_TYPE_PRE_DOWNLOAD.equals(suffix)) {
            return Constants.AWS_PRE_DOWNLOAD_IMAGE_DIMENSIONS;
        }
        if (Constants.AWS_IMAGE_TYPE_THUMB.equals(suffix)) {
            return Constants.AWS_THUMB_IMAGE_DIMENSIONS;
        }
        return Constants.AWS_NORMAL_IMAGE_DIMENSIONS;
    }

    /**
     * Decodes the image, skipping pixels so that its longer side stays at least {@code size}
     * (a power-of-two sample); null when the file is not an image.
     */
    private static Bitmap decodeSampledBitmap(File file, int size) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / (sample * 2) >= size) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    private static Bitmap.CompressFormat compressFormatFor(String fileName) {
        return fileName.toLowerCase(Locale.US).endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
    }

    private static void writeBitmap(Bitmap bitmap, File target, Bitmap.CompressFormat format, int quality) {
        File parent = target.getParentFile();
        if (parent != null) {
            makeDirectory(parent);
        }
        try {
            OutputStream out = new FileOutputStream(target);
            try {
                bitmap.compress(format, quality, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            setErrorMessage(e.toString());
        }
    }

    /**
     * Reads the whole stream and closes it.
     */
    public static byte[] readBytes(InputStream inputStream) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copyStream(inputStream, out);
            return out.toByteArray();
        } finally {
            inputStream.close();
        }
    }

    /**
     * Saves shared video bytes as a new .mp4 file in the media folder.
     */
    public static File convertBytesToFile(byte[] bytes) throws IOException {
        return writeNewMediaFile(bytes, ".mp4");
    }

    public static File convertBytesToPDFFile(byte[] bytes) throws IOException {
        return writeNewMediaFile(bytes, ".pdf");
    }

    public static File convertBytesToGIFFile(byte[] bytes) throws IOException {
        return writeNewMediaFile(bytes, ".gif");
    }

    public static File convertBytesToAUDIOFile(byte[] bytes) throws IOException {
        return writeNewMediaFile(bytes, ".mp3");
    }

    private static File writeNewMediaFile(byte[] bytes, String extension) throws IOException {
        File directory = new File(getInternalStorageDirectory());
        makeDirectory(directory);
        File file = new File(directory, getFileName(null) + extension);
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
        return file;
    }

    private static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * The file path of a picture from the media store (content://media/...), or null.
     */
    public static String getPicturePath(Uri uri, ContentResolver contentResolver) {
        return queryDataColumn(uri, contentResolver, MediaStore.Images.Media.DATA);
    }

    /**
     * The file path of any media store item (image, video, audio, file), or null.
     */
    public static String getPicturePaths(Uri uri, ContentResolver contentResolver) {
        return queryDataColumn(uri, contentResolver, MediaStore.MediaColumns.DATA);
    }

    private static String queryDataColumn(Uri uri, ContentResolver contentResolver, String column) {
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(uri, new String[]{column}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(column);
                return index >= 0 ? cursor.getString(index) : null;
            }
        } catch (Exception e) {
            setErrorMessage(e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * A content:// URI other apps may read the file through (the app's FileProvider).
     */
    public static Uri getUriFromPath(Context context, File file) {
        return FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, file);
    }

    //endregion

    //region Preference lists

    private static SharedPreferences getUserPreferences(Context context) {
        return context.getSharedPreferences(USER_PREFERENCES, Context.MODE_PRIVATE);
    }

    private static ArrayList<Long> readLongList(SharedPreferences userPreferences, String key) {
        ArrayList<Long> list = readJson(userPreferences, key, new TypeToken<ArrayList<Long>>() {
        }.getType());
        return list == null ? new ArrayList<Long>() : list;
    }

    private static List<String> readStringList(SharedPreferences userPreferences, String key) {
        List<String> list = readJson(userPreferences, key, new TypeToken<ArrayList<String>>() {
        }.getType());
        return list == null ? new ArrayList<String>() : list;
    }

    private static List<TempText> readTempTexts(SharedPreferences userPreferences) {
        List<TempText> list = readJson(userPreferences, Constants.PREF_TEMP_TEXT, new TypeToken<ArrayList<TempText>>() {
        }.getType());
        return list == null ? new ArrayList<TempText>() : list;
    }

    private static List<User> readBlockedUsers(SharedPreferences userPreferences) {
        List<User> list = readJson(userPreferences, Constants.PREF_BLOCKED_USERS, new TypeToken<ArrayList<User>>() {
        }.getType());
        return list == null ? new ArrayList<User>() : list;
    }

    private static List<AWSFileMapper> readAwsFileMappers(SharedPreferences userPreferences) {
        List<AWSFileMapper> list = readJson(userPreferences, Constants.PREF_AWS_FILE_MAPPER, new TypeToken<ArrayList<AWSFileMapper>>() {
        }.getType());
        return list == null ? new ArrayList<AWSFileMapper>() : list;
    }

    private static <T> T readJson(SharedPreferences userPreferences, String key, Type type) {
        String json = userPreferences.getString(key, null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return GsonUtils.getInstance().fromJson(json, type);
        } catch (Exception e) {
            // A value that no longer parses is dropped rather than blocking the feature.
            setErrorMessage(key + ": " + e);
            return null;
        }
    }

    private static void writeJson(SharedPreferences userPreferences, String key, Object value) {
        userPreferences.edit().putString(key, GsonUtils.getInstance().toJson(value)).apply();
    }

    private static void removeFromLongListPreference(SharedPreferences userPreferences, String key, List<Long> ids, boolean clearAll) {
        synchronized (PREFERENCES_LOCK) {
            if (clearAll) {
                userPreferences.edit().remove(key).apply();
                return;
            }
            if (ids == null || ids.isEmpty()) {
                return;
            }
            List<Long> stored = readLongList(userPreferences, key);
            if (stored.removeAll(ids)) {
                writeJson(userPreferences, key, stored);
            }
        }
    }

    //endregion
}
