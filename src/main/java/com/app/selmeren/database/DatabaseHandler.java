/*
 * Stores the app's local copy of groups, one-to-one chats, messages, contacts, notifications,
 * picked files, offline group details and broadcast lists with their messages in one SQLite
 * database behind a single shared SQLiteOpenHelper. Database methods borrow the connection through
 * openDatabase and return it through closeDatabase, a reference count that opens the writable
 * database on the first borrow and closes it when the count falls back to zero. Rows are turned
 * into model objects by reader helpers such as getChatFromDatabase, getBroadcastChatFromDatabase
 * and getUserData, and message payloads are kept as JSON text. Negative group ids hold one-to-one
 * conversations, whose id is the other user's id negated, while positive ids are real groups, and
 * many queries split on that sign. Writes to chats feed back into the group rows (latest chat,
 * latest time, unread counts) and into the latest-chat-id preferences.
 */
package com.app.selmeren.database;

import selmeren.models.Chat;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.app.selmeren.constants.Constants;
import com.app.selmeren.model.BroadcastCreateGroup;
import com.app.selmeren.model.ChatData;
import com.app.selmeren.model.ChatListItems;
import com.app.selmeren.model.FilePickerObject;
import com.app.selmeren.model.GetBroadcastGroups;
import com.app.selmeren.model.GroupListItems;
import com.app.selmeren.model.NotificationItem;
import com.app.selmeren.model.OfflineGroupData;
import com.app.selmeren.model.UserLocal;
import com.app.selmeren.utils.CommonUtils;
import com.app.selmeren.utils.GsonUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reached only through getInstance because the constructor is private, so every caller shares the
 * static connection and the open counter declared below.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    /*

    All Static constants

     */


    public static final String DATABASE_NAME = "selmeren_database";

    //TABLE_NOTIFICATION
    public static final String NOTIFICATION_ID = "notification_id";
    /**
     * Column names for the notification table; NOTIFICATION_DATA holds free text that deleteGroup
     * and the removeNotificationBy methods search with GLOB and LIKE patterns.
     */
    public static final String NOTIFICATION_TYPE = "notification_type";
    public static final String NOTIFICATION_PIC = "notification_pic";
    public static final String NOTIFICATION_MESSAGE = "notification_message";
    public static final String NOTIFICATION_TITLE = "notification_title";
    public static final String NOTIFICATION_DATA = "notification_data";
    public static final String NOTIFICATION_TIME = "notification_time";
    public static final String NOTIFICATION_IS_READ = "notification_is_read";
    /**
     * Not a stored column: the alias that getUnreadNotificationsCount gives to its COUNT so the
     * result can be read back by name.
     */
    public static final String UNREAD_NOTIFICATIONS_COUNT = "unread_notifications_count";

    //TABLE_GROUP
    public static final String GROUP_ID = "group_id";
    /**
     * GROUP_NAME is what the group list shows; for one-to-one rows it may be replaced at read time
     * by a name taken from the offline contact map.
     */
    public static final String GROUP_NAME = "group_name";
    public static final String GROUP_PIC = "group_pic";
    /**
     * An empty unique name marks a row whose display name getAllGroups and
     * getAllGroupsWihoutPagination may take from the offline contact map instead.
     */
    public static final String GROUP_UNIQUE_NAME = "group_unique_name";
    public static final String GROUP_DESC = "group_desc";
    public static final String GROUP_CREATED_BY = "group_created_by";
    public static final String GROUP_TOTAL_MEMBERS = "group_total_members";
    public static final String GROUP_CREATE_TIME = "group_create_time";
    public static final String GROUP_ACTIVITY_COUNT = "group_activity_count";
    public static final String GROUP_IS_PRIVATE_GROUP = "group_is_private_group";
    public static final String GROUP_IS_APPROVED = "group_is_approved";
    public static final String GROUP_IS_PASSWORD_PROTECTED = "group_is_password_protected";
    /**
     * Integer relation code set by createGroups and updateMyGroupRelation and returned unchanged
     * by the readers.
     */
    public static final String GROUP_MY_RELATION = "group_my_relation";
    /**
     * Sort key of the group list: getAllGroups orders by this column descending, and adding chats
     * or editing group details moves it.
     */
    public static final String GROUP_LATEST_MESSAGE_TIME = "group_latest_message_time";
    /**
     * Holds the newest chat of the group serialised to JSON so the list can show a preview without
     * querying the chat table.
     */
    public static final String GROUP_LATEST_CHAT = "group_latest_chat";
    /**
     * Server-side update time; getLatestGroupUpdatedTime reads the largest value and
     * updateGroupDetailsFromPaginationApi rewrites it.
     */
    public static final String GROUP_UPDATED_TIME = "group_updated_time";
    /**
     * Despite the chat prefix this lives in the group table as a per-group counter, filled by
     * addUnreadCounts and updateUnreadCounts and reset by removeUnreadCount.
     */
    public static final String CHAT_UNREAD_COUNT = "chat_unread_count";
    /**
     * A nonzero value hides the row from getAllGroups, getAllGroupsWihoutPagination and
     * getAllUnsubcribedGroupsIDs; getGroupVisibility reports a group as visible only when this is
     * 0.
     */
    public static final String IS_BROADCAST = "is_broadcast";

    //TABLE_CHAT
    public static final String CHAT_ID = "chat_id";
    /**
     * Message payload stored as the JSON form of ChatData; several searches use LIKE on this text.
     */
    public static final String CHAT_TEXT = "chat_text";
    public static final String CHAT_FROM_ID = "chat_from_id";
    public static final String CHAT_FROM_NAME = "chat_from_name";
    public static final String CHAT_TO_ID = "chat_to_id";
    public static final String CHAT_CREATE_TIME = "chat_create_time";
    public static final String CHAT_TOKEN = "chat_token";
    /**
     * Links a message to its group row; the foreign key in the chat table cascades deletes from
     * the group table through this column.
     */
    public static final String CHAT_MY_GROUP_ID = "chat_my_group_id";
    /**
     * Column name "chat_status"; holds ordinals of Constants.CHAT_STATUS such as sent, delivered
     * and read.
     */
    public static final String CHAT_STATUS_2 = "chat_status";
    /**
     * Stored as 1 or 0 because booleans are bound as integers; getChatFromDatabase treats only 1
     * as unread.
     */
    public static final String CHAT_IS_UNREAD = "chat_is_unread";
    /**
     * 0 means the message replies to nothing: the column defaults to 0 and getChatFromDatabase
     * maps a NULL to 0 as well.
     */
    public static final String CHAT_ID_IN_REPLY_OF = "chat_id_in_reply_of";
    /**
     * JSON of the replied-to message, written by updateRepliedObjInOriginalChatObj; defaults to an
     * empty string.
     */
    public static final String CHAT_TEXT_IN_REPLY_OF = "chat_text_in_reply_of";

    //TABLE_USER
    public static final String USER_ID = "user_id";
    public static final String USER_NAME = "user_name";
    /**
     * Picture reference; updateSelmerenContacts overwrites it only when the server sends a
     * non-empty value.
     */
    public static final String USER_PIC = "user_pic";
    /**
     * The phone number is the unique key of the user table, so inserting a second row with the
     * same phone replaces the first.
     */
    public static final String USER_PHONE = "user_phone";
    /**
     * Contact flag read as 1 or 0; getAllContacts returns only rows where it equals 1.
     */
    public static final String USER_IS_IN_CONTACTS = "user_is_in_contacts";
    /**
     * JSON written and read through UserLocal.UserExtraDetails.
     */
    public static final String USER_EXTRA_DETAILS = "user_extra_details";
    /**
     * CONTACT_VERSION and CONTACT_UPDATED_VERSION are compared in getUserData: the contact counts
     * as updated when the updated version is larger.
     */
    public static final String CONTACT_VERSION = "contact_version";
    public static final String CONTACT_UPDATED_VERSION = "contact_updated_version";
    /**
     * Written by insertNonSelmerenContacts, but getUserData derives its "is updated" value from
     * the two version columns rather than reading this column.
     */
    public static final String IS_CONTACT_UPDATED = "is_contact_updated";

    //TABLE_FILES
    public static final String FILE_LOCATION = "file_location";
    /**
     * Integer type code that getFilesByFileType filters on.
     */
    public static final String FILE_TYPE = "file_type";

    //TABLE_OFFLINE_DATA
    public static final String OFFLINE_DATA_ID = "offline_data_id";
    /**
     * Unique in the offline table with ON CONFLICT REPLACE, so each group keeps at most one
     * offline row.
     */
    public static final String OFFLINE_GROUP_ID = "offline_group_id";
    public static final String OFFLINE_GROUP_UNIQUE_NAME = "offline_group_unique_name";
    /**
     * Opaque text stored and returned as given; changeCreatorOfTheGroup replaces it wholesale.
     */
    public static final String OFFLINE_GROUP_DATA = "offline_group_data";

    /**
     * Used both as the id column of the broadcast table and as a column of the group table.
     */
    public static final String BROADCAST_ID = "broadcast_id";

    private static final String TABLE_BROADCAST = "table_broadcast";
    /**
     * Creation time of a broadcast list; getBreoadcastGroupsDetails sorts on it, newest first.
     */
    public static final String BROADCAST_ID_CREATE_TIME = "broadcastCreateTime";
    public static final String BROADCAST_NAME = "broadcast_name";
    /**
     * Shared by both broadcast tables; the recipients are kept as one text value exactly as the
     * caller passes them.
     */
    public static final String BROADCAST_TO_IDS = "broadcastToIDs";
    /**
     * Same column name as BROADCAST_FROM_USER_ID, so both broadcast tables store the sender under
     * "fromUserID".
     */
    public static final String BROADCAST_FROM_ID = "fromUserID";

    /**
     * Set to false on insert; updateBroadcastGroupTable refuses to overwrite the list name once
     * this is nonzero.
     */
    public static final String IS_USER_EDITED_NAME = "isUserEditedName";

    private static final String TABLE_BROADCAST_CHATS = "table_broadcast_chats";

    /**
     * Stored as 1 or 0 by addBroadcastGroup.
     */
    public static final String BROADCAST_IS_LIST_DELETED = "isListdeleted";
    /**
     * Ties a broadcast message to its list by value only: there is no foreign key, so
     * deleteBroadcastGroupAndChats has to delete from both tables itself.
     */
    public static final String BROADCAST_CHAT_MY_GROUP_ID = "myBroadcastGroupId";
    /**
     * Message id within a broadcast list; getPendingBroadcastChats selects rows whose id is still
     * at or below the pending-status ordinal.
     */
    public static final String BROADCAST_CHAT_ID = "broadcastChatID";
    public static final String BROADCAST_FROM_USER_ID = "fromUserID";
    public static final String BROADCAST_TO_USER_ID = "broadcast_to_id";
    public static final String BROADCAST_FROM_NAME = "fromUserName";
    /**
     * JSON of the message payload; the pending query excludes rows whose text contains a media
     * path.
     */
    public static final String BROADCAST_TEXT = "chatText";
    public static final String BROADCAST_CHAT_CREATE_TIME = "chatCreateTime";
    /**
     * Client token identifying a broadcast message; updateBroadcastChatData and
     * updatePendingChatStatus find rows by it.
     */
    public static final String BROADCAST_TOKEN = "token";
    /**
     * Ordinal of Constants.CHAT_STATUS, mapped to -1 by the readers when NULL.
     */
    public static final String BROADCAST_STATUS = "status";

    /*

    All Private constants

     */


    private static final int DATABASE_VERSION = 11;

    private static final String TABLE_BLOCKED_USER = "table_blocked_user";
    /**
     * Notification table whose INTEGER PRIMARY KEY makes SQLite assign notification ids on insert.
     */
    private static final String TABLE_NOTIFICATION = "table_notification";
    /**
     * Group table; its GROUP_ID is an INTEGER PRIMARY KEY, so it doubles as the SQLite row id.
     */
    private static final String TABLE_GROUP = "table_group";
    private static final String TABLE_CHAT = "table_chat";
    private static final String TABLE_USER = "table_user";
    /**
     * Holds the last picked file list; addFiles clears it before every refill.
     */
    private static final String TABLE_FILES = "table_files";
    private static final String TABLE_OFFLINE_DETAILS = "table_offline_details";

    /**
     * The "user_details" preferences: read for offline contact names, and written with the latest
     * chat ids and the version-11 fetch flag.
     */
    private SharedPreferences userPreferences;

    Context context;

    //TABLE_GROUP

    String CREATE_TABLE_GROUP = "CREATE TABLE IF NOT EXISTS "
            + TABLE_GROUP + "("
            + BROADCAST_ID + " INTEGER" + ","
            + GROUP_ID + " INTEGER PRIMARY KEY" + ","
            + GROUP_NAME + " TEXT" + ","
            + GROUP_PIC + " TEXT" + ","
            + GROUP_UNIQUE_NAME + " TEXT" + ","
            + GROUP_DESC + " TEXT" + ","
            + GROUP_CREATED_BY + " INTEGER DEFAULT 0" + ","
            + GROUP_TOTAL_MEMBERS + " INTEGER" + ","
            + GROUP_CREATE_TIME + " TEXT" + ","
            + GROUP_ACTIVITY_COUNT + " INTEGER" + ","
            + GROUP_IS_PRIVATE_GROUP + " NUMERIC" + ","
            + GROUP_IS_APPROVED + " NUMERIC" + ","
            + GROUP_IS_PASSWORD_PROTECTED + " NUMERIC DEFAULT 0" + ","
            + GROUP_MY_RELATION + " INTEGER DEFAULT 0" + ","
            + GROUP_LATEST_MESSAGE_TIME + " INTEGER DEFAULT 0" + ","
            + GROUP_UPDATED_TIME + " INTEGER DEFAULT 0" + ","
            + GROUP_LATEST_CHAT + " TEXT " +  ","
            + CHAT_UNREAD_COUNT + " NUMERIC DEFAULT 0" + ","
            + IS_BROADCAST + " INTEGER DEFAULT 0" + ")";
    /**
     * Composite index over group id, broadcast id, name and latest message time; its name is built
     * from three of those column names.
     */
    String CREATE_INDEX_TABLE_GROUP_GROUP_ID_BROADCAST_ID_GROUP_LATEST_MESSAGE_TIME = "CREATE INDEX IF NOT EXISTS "
            + TABLE_GROUP + "_" + GROUP_ID + "_" + BROADCAST_ID + "_" + GROUP_LATEST_MESSAGE_TIME +" ON "
            + TABLE_GROUP + " (" + GROUP_ID + " ASC" + "," + BROADCAST_ID + " ASC" + "," + GROUP_NAME + " ," + GROUP_LATEST_MESSAGE_TIME +" DESC)";
    /**
     * Descending index on the update time, which helps the MAX query in getLatestGroupUpdatedTime.
     */
    String CREATE_INDEX_TABLE_GROUP_GROUP_UPDATED_TIME = "CREATE INDEX IF NOT EXISTS "
            + TABLE_GROUP + "_" + GROUP_UPDATED_TIME +" ON "
            + TABLE_GROUP + " (" + GROUP_UPDATED_TIME +  " DESC)";

    //TABLE_CHAT

    String CREATE_TABLE_CHAT = "CREATE TABLE IF NOT EXISTS " +
            TABLE_CHAT + "(" +
            CHAT_ID + " INTEGER" + "," +
            CHAT_FROM_ID + " INTEGER" + "," +
            CHAT_FROM_NAME + " TEXT" + "," +
            CHAT_TO_ID + " INTEGER" + "," +
            CHAT_TEXT + " TEXT" + "," +
            CHAT_STATUS_2 + " INTEGER" + "," +
            CHAT_CREATE_TIME + " INTEGER" + "," +
            CHAT_MY_GROUP_ID + " INTEGER" + "," +
            CHAT_TOKEN + " INTEGER" + "," +
            CHAT_IS_UNREAD + " NUMERIC" + "," +
            CHAT_ID_IN_REPLY_OF + " INTEGER DEFAULT 0" + "," +
            CHAT_TEXT_IN_REPLY_OF + " TEXT DEFAULT ''" + "," +
            "UNIQUE(" + CHAT_ID + "," + CHAT_MY_GROUP_ID + ") ON CONFLICT IGNORE, "+
            "FOREIGN KEY(" + CHAT_MY_GROUP_ID + ") REFERENCES "
            + TABLE_GROUP + "(" + GROUP_ID + ") ON DELETE CASCADE" + ")";
    /**
     * Plain index on the message id; lookups by id alone (updateMyChatStatus, getRepliedChats)
     * cannot use the composite unique key because chat id is its first column but the group id is
     * also matched elsewhere.
     */
    String CREATE_INDEX_TABLE_CHAT_CHAT_ID = "CREATE INDEX IF NOT EXISTS "
            + TABLE_CHAT + "_" + CHAT_ID +" ON "
            + TABLE_CHAT + " (" + CHAT_ID + " ASC)";
    /**
     * Index for queries filtering on the sender such as getMyChatIdsWhoseStatusIsNotRead and
     * getUnreadChatIds.
     */
    String CREATE_INDEX_TABLE_CHAT_CHAT_FROM_ID = "CREATE INDEX IF NOT EXISTS "
            + TABLE_CHAT + "_" + CHAT_FROM_ID +" ON "
            + TABLE_CHAT + " (" + CHAT_FROM_ID + " ASC)";
    /**
     * Index on the receiver id of a message.
     */
    String CREATE_INDEX_TABLE_CHAT_CHAT_TO_ID = "CREATE INDEX IF NOT EXISTS "
            + TABLE_CHAT + "_" + CHAT_TO_ID +" ON "
            + TABLE_CHAT + " (" + CHAT_TO_ID + " ASC)";

    //TABLE_USER

    String CREATE_TABLE_USER = "CREATE TABLE IF NOT EXISTS " +
            TABLE_USER + "(" +
            USER_ID + " INTEGER" + "," +
            USER_NAME + " TEXT" + "," +
            USER_PIC + " TEXT" + "," +
            USER_PHONE + " TEXT" + "," +
            USER_IS_IN_CONTACTS + " NUMERIC" + "," +
            USER_EXTRA_DETAILS + " TEXT" + "," +
            CONTACT_VERSION + " INTEGER DEFAULT 0" + "," +
            CONTACT_UPDATED_VERSION + " INTEGER DEFAULT 0" + "," +
            IS_CONTACT_UPDATED + " INTEGER DEFAULT 0" + "," +
            "UNIQUE(" + USER_PHONE + ") ON CONFLICT REPLACE)";
    /**
     * Index for getUserById and getParticularContact, which look users up by id since the table's
     * unique key is the phone number.
     */
    String CREATE_INDEX_TABLE_USER_USER_ID = "CREATE INDEX IF NOT EXISTS "
            + TABLE_USER + "_" + USER_ID +" ON "
            + TABLE_USER + " (" + USER_ID + " ASC)";

    //TABLE_NOTIFICATION

    String CREATE_TABLE_NOTIFICATION = "CREATE TABLE IF NOT EXISTS " +
            TABLE_NOTIFICATION + "(" +
            NOTIFICATION_ID + " INTEGER PRIMARY KEY" + "," +
            NOTIFICATION_PIC + " TEXT" + "," +
            NOTIFICATION_TITLE + " TEXT DEFAULT ''" + "," +
            NOTIFICATION_MESSAGE + " TEXT" + "," +
            NOTIFICATION_DATA + " TEXT" + "," +
            NOTIFICATION_TIME + " INTEGER" + "," +
            NOTIFICATION_TYPE + " TEXT" + "," +
            NOTIFICATION_IS_READ + " NUMERIC" + ")";

    //TABLE_FILES

    String CREATE_TABLE_FILES = "CREATE TABLE IF NOT EXISTS " +
            TABLE_FILES + "(" +
            FILE_LOCATION + " TEXT" + "," +
            FILE_TYPE + " INTEGER" + ")";

    //TABLE_OFFLINE_DETAILS

    String CREATE_TABLE_OFFLINE_DETAILS = "CREATE TABLE IF NOT EXISTS " +
            TABLE_OFFLINE_DETAILS + "(" +
            OFFLINE_DATA_ID + " INTEGER PRIMARY KEY AUTOINCREMENT" + "," +
            OFFLINE_GROUP_ID + " INTEGER" + "," +
            OFFLINE_GROUP_UNIQUE_NAME + " TEXT" + "," +
            OFFLINE_GROUP_DATA + " TEXT" + "," +
            "UNIQUE(" + OFFLINE_GROUP_ID + ") ON CONFLICT REPLACE)";

    /**
     * SQLite maps the LONG and BOOLEAN type names to NUMERIC affinity, so these values are kept as
     * integers; the table has no unique key, so each addBroadcastGroup call adds a row.
     */
    String CREATE_TABLE_BROADCAST = "CREATE TABLE IF NOT EXISTS " +
            TABLE_BROADCAST + "(" +
            BROADCAST_ID + " INTEGER" + "," +
            BROADCAST_ID_CREATE_TIME + " LONG" + "," +
            BROADCAST_NAME + " TEXT" + "," +
            BROADCAST_TO_IDS + " TEXT" + "," +
            BROADCAST_FROM_ID + " INTEGER" + "," +
            BROADCAST_IS_LIST_DELETED + " INTEGER" + "," +
            IS_USER_EDITED_NAME + " BOOLEAN" + ")";

    /**
     * Broadcast messages have no key, unique rule or foreign key, so inserting the same message
     * twice keeps both rows.
     */
    String CREATE_TABLE_BROADCAST_CHATS = "CREATE TABLE IF NOT EXISTS " +
            TABLE_BROADCAST_CHATS + "(" +
            BROADCAST_CHAT_MY_GROUP_ID + " INTEGER" + "," +
            BROADCAST_CHAT_ID + " LONG" + "," +
            BROADCAST_FROM_USER_ID + " INTEGER" + "," +
            BROADCAST_FROM_NAME + " TEXT" + "," +
            BROADCAST_TO_IDS + " TEXT" + "," +
            BROADCAST_TEXT + " TEXT" + "," +
            BROADCAST_CHAT_CREATE_TIME + " LONG" + "," +
            BROADCAST_TOKEN + " INTEGER" + "," +
            BROADCAST_STATUS + " INTEGER" + ")";

    /*

    All Static variables

     */

    private static DatabaseHandler mDatabaseHandler;
    /**
     * Connection shared by all borrowers; it is only valid while mOpenCounter is above zero.
     */
    private static SQLiteDatabase mSQLiteDatabase;

    private String _nonAddedGroups_ = "";

    /**
     * Orders chat items by chat id ascending; for ids 5 and 9 it returns -1, so 5 sorts first.
     */
    public Comparator<ChatListItems> ascendComparator = new Comparator<ChatListItems>() {
        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        public int compare(ChatListItems o1, ChatListItems o2) {
            // Both branches give the same ascending order; the explicit comparison avoids boxing
            // on the newer path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                long x = o1.getChatId();
                long y = o2.getChatId();
                return (x < y) ? -1 : ((x == y) ? 0 : 1);
            } else {
                return Long.valueOf(o1.getChatId()).compareTo(o2.getChatId());
            }
        }
    };

    /**
     * Counts outstanding borrows of the shared connection; nested borrows, such as
     * getChatFromDatabase calling getUserById while a cursor is open, keep it above zero so the
     * outer cursor stays usable.
     */
    private AtomicInteger mOpenCounter = new AtomicInteger();

    private DatabaseHandler(Context context) {
        // Database name and version here drive SQLiteOpenHelper, which calls onCreate on a fresh
        // install and onUpgrade when the stored version is below 11.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // Loaded once at construction; onUpgrade and the latest-chat-id updates write through this
        // same instance.
        userPreferences = context.getSharedPreferences("user_details", Context.MODE_PRIVATE);
    }

    public static DatabaseHandler getInstance(Context context) {
        // Lazily builds the one instance on first call; later calls return it and ignore the
        // context argument.
        if (mDatabaseHandler == null) {
            mDatabaseHandler = new DatabaseHandler(context);
        }
        return mDatabaseHandler;
    }

    private synchronized SQLiteDatabase openDatabase() {
        // Only the borrow that moves the count from 0 to 1 opens the database; later borrows reuse
        // the same object. Two nested calls count 1 then 2, and the database is opened once.
        if (mOpenCounter.incrementAndGet() == 1) {
            // Opening new database
            mSQLiteDatabase = getWritableDatabase();
        }
        // Returns the shared connection even when it was opened by an earlier borrower, so callers
        // must pair this with closeDatabase.
        return mSQLiteDatabase;
    }

    private synchronized void closeDatabase() {
        // Closes only when the last borrow is returned: counts 2 to 1 leave it open, 1 to 0 closes
        // it. An extra call without a matching borrow drives the count below zero.
        if (mOpenCounter.decrementAndGet() == 0) {
            // Closing database
            mSQLiteDatabase.close();
        }
    }

    private boolean isDatabaseInUse() {
        // True while any borrow is outstanding; deleteDatabase refuses to delete the file in that
        // case.
        return mOpenCounter.intValue() != 0;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every statement uses IF NOT EXISTS, so the broadcast methods can call onCreate again on
        // an open database without failing or touching existing data.
        db.execSQL(CREATE_TABLE_GROUP);
        db.execSQL(CREATE_INDEX_TABLE_GROUP_GROUP_ID_BROADCAST_ID_GROUP_LATEST_MESSAGE_TIME);

        db.execSQL(CREATE_INDEX_TABLE_GROUP_GROUP_UPDATED_TIME);
        // The chat table comes after the group table because its foreign key refers to the group
        // id.
        db.execSQL(CREATE_TABLE_CHAT);
        db.execSQL(CREATE_INDEX_TABLE_CHAT_CHAT_ID);
        db.execSQL(CREATE_INDEX_TABLE_CHAT_CHAT_FROM_ID);
        db.execSQL(CREATE_INDEX_TABLE_CHAT_CHAT_TO_ID);
        db.execSQL(CREATE_TABLE_USER);
        db.execSQL(CREATE_INDEX_TABLE_USER_USER_ID);
        db.execSQL(CREATE_TABLE_NOTIFICATION);
        db.execSQL(CREATE_TABLE_FILES);
        db.execSQL(CREATE_TABLE_OFFLINE_DETAILS);
        // The broadcast tables are created last; methods that work on them call onCreate first so
        // the tables exist even when the database was created before they were added.
        db.execSQL(CREATE_TABLE_BROADCAST);
        db.execSQL(CREATE_TABLE_BROADCAST_CHATS);

    }


    /******* Broadcast Start ********/

    public void addBroadcastGroup(int broadcastId, long broadcastCreateTime, String broadcastName, String broadcastToIDs, int fromUserID, boolean isListDeleted){
        // Borrows the shared connection; the matching closeDatabase runs after the transaction
        // ends.
        SQLiteDatabase db = openDatabase();
        // make sure all tables exist before inserting
        onCreate(db);
        try {
            // One row per call inside a transaction; the finally block ends it whether or not the
            // insert succeeded.
            db.beginTransaction();
            ContentValues broadcastGroup = new ContentValues();
            broadcastGroup.put(BROADCAST_ID, broadcastId);
            broadcastGroup.put(BROADCAST_ID_CREATE_TIME, broadcastCreateTime);
            broadcastGroup.put(BROADCAST_NAME, broadcastName);
            broadcastGroup.put(BROADCAST_TO_IDS, broadcastToIDs);
            broadcastGroup.put(BROADCAST_FROM_ID, fromUserID);
            // A new list always starts with an unedited name, which lets updateBroadcastGroupTable
            // replace it with server names until the user renames it.
            broadcastGroup.put(IS_USER_EDITED_NAME, false);

            // The flag is stored as 1 or 0 so it can be compared numerically.
            if (isListDeleted){
                broadcastGroup.put(BROADCAST_IS_LIST_DELETED, 1);
            } else {
                broadcastGroup.put(BROADCAST_IS_LIST_DELETED, 0);
            }

            // The row id, or -1 when the insert fails, is only logged; the caller receives
            // nothing.
            long result = db.insert(TABLE_BROADCAST, null, broadcastGroup);
            Log.i(TABLE_BROADCAST, String.valueOf(result));
            // Without this the finally block would roll the insert back.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        closeDatabase();
    }

    public void updateBroadcastGroupTable(int broadCastId, String broadcastName, String broadcastToIDs){

        try {
            SQLiteDatabase db = openDatabase();
            // Looks up the list first because the name is only overwritten when the stored edited
            // flag is 0.
            String selectQuery = "SELECT * FROM " + TABLE_BROADCAST + " WHERE " + BROADCAST_ID + "=" + broadCastId;
            Cursor cursor = db.rawQuery(selectQuery, null);
            // When no row has this id nothing is written, so this method never creates a list.
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    ContentValues groupInfo = new ContentValues();

                    // keep a name the user has edited
                    if (Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow(IS_USER_EDITED_NAME))) == 0) {
                        groupInfo.put(BROADCAST_NAME, broadcastName);
                    }

                    // Recipients are replaced every time, even when the name is kept.
                    groupInfo.put(BROADCAST_TO_IDS, broadcastToIDs);
                    // All rows with this id are updated, since the broadcast table does not keep
                    // ids unique.
                    db.update(TABLE_BROADCAST, groupInfo, BROADCAST_ID + "=?", new String[]{String.valueOf(broadCastId)});
                }
            }
            // Cursor and borrow are only released on the normal path; an exception skips to the
            // catch, which reports it through CommonUtils.
            cursor.close();
            closeDatabase();
        } catch (Exception e){
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    public List<GetBroadcastGroups> getBreoadcastGroupsDetails(){
        SQLiteDatabase db = openDatabase();
        // make sure all tables exist before querying
        onCreate(db);
        // Newest list first, ordered by the stored creation time.
        String selectQuery = "SELECT * FROM " + TABLE_BROADCAST + " ORDER BY " + BROADCAST_ID_CREATE_TIME + " DESC";
        Cursor cursor = db.rawQuery(selectQuery, null);
        List<GetBroadcastGroups> groupDetails = new ArrayList<>();
        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                do {
                    GetBroadcastGroups groupDets = new GetBroadcastGroups();
                    // The id column is read as text and parsed, so a NULL id would throw and stop
                    // the whole read.
                    groupDets.setBoradcastListId(Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow(BROADCAST_ID))));
                    groupDets.setBroadcast_group_name(cursor.getString(cursor.getColumnIndexOrThrow(BROADCAST_NAME)));
                    groupDets.setBroadcast_to_id(cursor.getString(cursor.getColumnIndexOrThrow(BROADCAST_TO_IDS)));
                    groupDets.setUserEditedName(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndexOrThrow(IS_USER_EDITED_NAME))));
                    groupDetails.add(groupDets);
                } while (cursor.moveToNext());

            }
        }
        cursor.close();
        closeDatabase();
        return groupDetails;
    }

    public List<GetBroadcastGroups> getbroadcastGroupInfoFronBrodcastId(long broadcastId){
        SQLiteDatabase db = openDatabase();
        // Returns a list because the broadcast table has no unique key and several rows may share
        // an id.
        String selectQuery = "SELECT * FROM " + TABLE_BROADCAST + " WHERE " + BROADCAST_ID + "=" + broadcastId;
        Cursor cursor = db.rawQuery(selectQuery, null);
        List<GetBroadcastGroups> groupDetails = new ArrayList<>();
        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                do {
                    GetBroadcastGroups groupDets = new GetBroadcastGroups();
                    groupDets.setBoradcastListId(Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow(BROADCAST_ID))));
                    groupDets.setBroadcast_group_name(cursor.getString(cursor.getColumnIndexOrThrow(BROADCAST_NAME)));
                    groupDets.setBroadcast_to_id(cursor.getString(cursor.getColumnIndexOrThrow(BROADCAST_TO_IDS)));
                    groupDetails.add(groupDets);
                } while (cursor.moveToNext());

            }
        }
        cursor.close();
        closeDatabase();
        return groupDetails;
    }

    public BroadcastCreateGroup getBroadcastChatByChatDataContent(String text){
        SQLiteDatabase db = openDatabase();
        // A bound LIKE with % on both sides finds the first row whose payload contains the text
        // anywhere; % or _ inside the text still act as wildcards.
        String selectQuery = "SELECT * FROM " + TABLE_BROADCAST_CHATS + " WHERE " + BROADCAST_TEXT + " LIKE ?";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{"%" + text + "%"});
        BroadcastCreateGroup broadchatData = null;
        // Returns null when nothing matches or when mapping the row throws.
        if (cursor.moveToFirst()) {

            try {

                broadchatData = getBrodcastChatFromDatabase(cursor);

            } catch (Exception e) {
                e.printStackTrace();
                CommonUtils.setErrorMessage(e.toString());
            }

        }
        cursor.close();
        closeDatabase();
        return broadchatData;
    }

    private BroadcastCreateGroup getBrodcastChatFromDatabase(Cursor cursor){

        // A plain Gson re-serialises the parsed payload so the returned chat data is normalised
        // JSON rather than the raw column text.
        Gson gson = new GsonBuilder().create();

        BroadcastCreateGroup broadchatData = new BroadcastCreateGroup();

        // Each numeric column falls back to -1 when NULL, so -1 marks a missing value in the
        // returned object.
        broadchatData.setBroadcastID(cursor.getString(cursor.getColumnIndex(BROADCAST_CHAT_MY_GROUP_ID)) != null ? Long.parseLong(cursor.getString(cursor.getColumnIndex(BROADCAST_CHAT_MY_GROUP_ID))) : -1);

        broadchatData.setBroadcastChatID(cursor.getString(cursor.getColumnIndex(BROADCAST_CHAT_ID)) != null ? Long.parseLong(cursor.getString(cursor.getColumnIndex(BROADCAST_CHAT_ID))) : -1);

        // A NULL or empty payload is turned into an empty string before parsing.
        String data = cursor.getString(cursor.getColumnIndex(BROADCAST_TEXT)) != null && !cursor.getString(cursor.getColumnIndex(BROADCAST_TEXT)).isEmpty() ? cursor.getString(cursor.getColumnIndex(BROADCAST_TEXT)) : "";

        ChatData chatData = GsonUtils.getInstance().fromJson(data, ChatData.class);

        broadchatData.setChatData(gson.toJson(chatData));
        broadchatData.setChatFromId(cursor.getString(cursor.getColumnIndex(BROADCAST_FROM_USER_ID)) != null ? Long.parseLong(cursor.getString(cursor.getColumnIndex(BROADCAST_FROM_USER_ID))) : -1);

        broadchatData.setChatFromName(cursor.getString(cursor.getColumnIndex(BROADCAST_FROM_NAME)) != null && !cursor.getString(cursor.getColumnIndex(BROADCAST_FROM_NAME)).isEmpty() ? cursor.getString(cursor.getColumnIndex(BROADCAST_FROM_NAME)) : "");

        // Recipients fall back to the string "-1" rather than a number, since the column is text.
        broadchatData.setChatToId(cursor.getString(cursor.getColumnIndex(BROADCAST_TO_IDS)) != null ? cursor.getString(cursor.getColumnIndex(BROADCAST_TO_IDS)) : "-1");

        broadchatData.setChatCreateTime(cursor.getString(cursor.getColumnIndex(BROADCAST_CHAT_CREATE_TIME)) != null ? Long.parseLong(cursor.getString(cursor.getColumnIndex(BROADCAST_CHAT_CREATE_TIME))) : -1);

        broadchatData.setToken(cursor.getString(cursor.getColumnIndex(BROADCAST_TOKEN)) != null ? Long.parseLong(cursor.getString(cursor.getColumnIndex(BROADCAST_TOKEN))) : -1);

        broadchatData.setBroadcastChatStatus(cursor.getString(cursor.getColumnIndex(BROADCAST_STATUS)) != null ? Integer.parseInt(cursor.getString(cursor.getColumnIndex(BROADCAST_STATUS))) : -1);

        return broadchatData;
    }

    public void addNewBroadcastChat(BroadcastCreateGroup broadcastChatData){
        // Wraps the single message in a list so it goes through the same transaction code as a
        // batch.
        List<BroadcastCreateGroup> data = new ArrayList<>();
        data.add(broadcastChatData);
        addNewBroadcastChats(data);
    }

    public void addNewBroadcastChats(List<BroadcastCreateGroup> broadchatData){
        SQLiteDatabase db = openDatabase();
        // make sure all tables exist before inserting
        onCreate(db);
        try {
            db.beginTransaction();
            // One ContentValues is reused for every row; the builder puts all nine keys on each
            // pass, so values do not leak from one row to the next.
            ContentValues broadchatValue = new ContentValues();
            for (BroadcastCreateGroup sp : broadchatData) {
                broadchatValue = buildBroadcastChatContentValues(sp, broadchatValue);
                // Insert results are not checked; a failed row returns -1 and the loop moves on.
                db.insert(TABLE_BROADCAST_CHATS, null, broadchatValue);
            }
            // Marks the whole batch as committed; an exception before here rolls back every row of
            // the batch.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        closeDatabase();
    }

    /**
     * Fills the given object in place and returns it; an exception from a getter is reported and
     * the values put so far are kept.
     */
    private ContentValues buildBroadcastChatContentValues(BroadcastCreateGroup sp, ContentValues broadchatValue){

        try{

            broadchatValue.put(BROADCAST_CHAT_MY_GROUP_ID, sp.getBroadcastID());
            broadchatValue.put(BROADCAST_CHAT_ID, sp.getBroadcastChatID());
            broadchatValue.put(BROADCAST_FROM_USER_ID, sp.getChatFromId());
            broadchatValue.put(BROADCAST_FROM_NAME, sp.getChatFromName());
            broadchatValue.put(BROADCAST_TO_IDS, sp.getChatToId());
            broadchatValue.put(BROADCAST_TEXT, sp.getChatData());
            broadchatValue.put(BROADCAST_CHAT_CREATE_TIME, sp.getChatCreateTime());
            broadchatValue.put(BROADCAST_TOKEN, sp.getToken());
            broadchatValue.put(BROADCAST_STATUS, sp.getBroadcastChatStatus());

        } catch (Exception e){
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
        return broadchatValue;
    }

    public void updateBroadcastChatData(ChatListItems cli){
        try {
            SQLiteDatabase db = openDatabase();

            ContentValues broadchatValue = new ContentValues();
            // Matching by token lets a locally created row take the server chat id, status and
            // payload once the send is acknowledged.
            broadchatValue.put(BROADCAST_CHAT_ID, cli.getChatId());
            broadchatValue.put(BROADCAST_STATUS, cli.getChatStatus());
            broadchatValue.put(BROADCAST_TEXT, GsonUtils.getInstance().toJson(cli.getChatData()));

            // Rows are found by token, not by chat id, because the stored chat id is the one being
            // replaced.
            db.update(TABLE_BROADCAST_CHATS, broadchatValue, BROADCAST_TOKEN + "=?", new String[]{String.valueOf(cli.getChatToken())});
            closeDatabase();
        } catch (Exception e){
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    public void clearBroadcastChatsForGroup(long broadcastGroupId){

        try {
            SQLiteDatabase db = openDatabase();
            // Removes every message of one broadcast list but keeps the list itself.
            db.delete(TABLE_BROADCAST_CHATS, BROADCAST_CHAT_MY_GROUP_ID + "=?", new String[]{String.valueOf(broadcastGroupId)});
            closeDatabase();
        } catch (Exception e){
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    public void removeSelectedBroadcastChatsOfGroup(long broadcastGroupId, List<ChatListItems> checkedChats){

        try {

            SQLiteDatabase db = openDatabase();

            for (ChatListItems sp : checkedChats) {
                // Deletes one message per selected item by list id and chat id; items that match
                // no row are ignored.
                db.delete(TABLE_BROADCAST_CHATS, BROADCAST_CHAT_MY_GROUP_ID + "=? AND " + BROADCAST_CHAT_ID + "=?", new String[]{String.valueOf(broadcastGroupId), String.valueOf(sp.getChatId())});
            }

            closeDatabase();
        } catch (Exception e){

            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());

        }

    }

    private ChatListItems getBroadcastChatFromDatabase(Cursor cursor){

        // Builds a ChatListItems from a broadcast message row so broadcast and normal chats can
        // share the same views.
        ChatListItems chatListItems = new ChatListItems();

        chatListItems.setChatId(cursor.getString(cursor.getColumnIndex(BROADCAST_CHAT_ID)) != null ? Long.parseLong(cursor.getString(cursor.getColumnIndex(BROADCAST_CHAT_ID))) : -1);
        String data = cursor.getString(cursor.getColumnIndex(BROADCAST_TEXT)) != null && !cursor.getString(cursor.getColumnIndex(BROADCAST_TEXT)).isEmpty() ? cursor.getString(cursor.getColumnIndex(BROADCAST_TEXT)) : "";

        ChatData chatData = GsonUtils.getInstance().fromJson(data, ChatData.class);
        chatListItems.setChatData(chatData);
        chatListItems.setChatFromId(cursor.getString(cursor.getColumnIndex(BROADCAST_FROM_USER_ID)) != null ? Long.parseLong(cursor.getString(cursor.getColumnIndex(BROADCAST_FROM_USER_ID))) : -1);
        chatListItems.setChatFromName(cursor.getString(cursor.getColumnIndex(BROADCAST_FROM_NAME)) != null && !cursor.getString(cursor.getColumnIndex(BROADCAST_FROM_NAME)).isEmpty() ? cursor.getString(cursor.getColumnIndex(BROADCAST_FROM_NAME)) : "");

        // Broadcast rows keep recipients as text, so the single receiver id is fixed at 0.
        chatListItems.setChatToId(0);
        chatListItems.setChatCreateTime(cursor.getString(cursor.getColumnIndex(BROADCAST_CHAT_CREATE_TIME)) != null ? Long.parseLong(cursor.getString(cursor.getColumnIndex(BROADCAST_CHAT_CREATE_TIME))) : -1);
        chatListItems.setChatToken(cursor.getString(cursor.getColumnIndex(BROADCAST_TOKEN)) != null ? Long.parseLong(cursor.getString(cursor.getColumnIndex(BROADCAST_TOKEN))) : -1);

        chatListItems.setChatMyGroupId(cursor.getString(cursor.getColumnIndex(BROADCAST_CHAT_MY_GROUP_ID)) != null ? Long.parseLong(cursor.getString(cursor.getColumnIndex(BROADCAST_CHAT_MY_GROUP_ID))) : -1);
        chatListItems.setChatStatus(cursor.getString(cursor.getColumnIndex(BROADCAST_STATUS)) != null ? Integer.parseInt(cursor.getString(cursor.getColumnIndex(BROADCAST_STATUS))) : -1);
        // Broadcast messages are always reported as unread, and no reply fields are filled.
        chatListItems.setChatUnread(true);

        return chatListItems;

    }

    public List<ChatListItems> getFifetyBroadcastChatsFromGroupId(long broadcastListId, int pageNo){

        List<ChatListItems> chatListItemsList = null;
        try {

            chatListItemsList = new ArrayList<>();
            SQLiteDatabase db = openDatabase();
            // LIMIT offset,count: pageNo is a row offset, not a page index, and the page size is
            // 20. With pageNo 40 this returns rows 41 to 60, newest first.
            String selectQuery = "SELECT * FROM " + TABLE_BROADCAST_CHATS + " WHERE " + BROADCAST_CHAT_MY_GROUP_ID + "=" + broadcastListId + " ORDER BY " + BROADCAST_CHAT_CREATE_TIME + " DESC LIMIT " + pageNo + "," + 20;
            Cursor cursor = db.rawQuery(selectQuery, null);

            // An empty result leaves the list empty rather than null; only an exception before the
            // list is created would return null.
            if (cursor.moveToFirst()) {
                do {

                    ChatListItems chatListItems = getBroadcastChatFromDatabase(cursor);
                    chatListItemsList.add(chatListItems);

                } while (cursor.moveToNext());
            }

            cursor.close();
            closeDatabase();
        } catch (Exception e){

            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());

        }

        return chatListItemsList;
    }

    public ChatListItems getBroadcastChatFromChatId(long chatId, long groupId){
        ChatListItems chatListItems = null;
        SQLiteDatabase db = openDatabase();
        // Looks a message up by chat id and list id; returns null when no row exists or mapping
        // throws.
        String selectQuery = "SELECT * FROM " + TABLE_BROADCAST_CHATS + " WHERE " + BROADCAST_CHAT_ID + "=" + chatId + " AND " + BROADCAST_CHAT_MY_GROUP_ID + "=" + groupId;
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {

            try {

                chatListItems = getBroadcastChatFromDatabase(cursor);

            } catch (Exception e) {

                e.printStackTrace();
                CommonUtils.setErrorMessage(e.toString());

            }
        }
        cursor.close();
        closeDatabase();

        return chatListItems;
    }

    public void updateBroadcastGroupName(long broadcastId, String broadcastName){
        try {
            SQLiteDatabase db = openDatabase();
            ContentValues groupInfo = new ContentValues();
            groupInfo.put(BROADCAST_NAME, broadcastName);
            // Sets the name directly, with no check of the edited flag, unlike
            // updateBroadcastGroupTable.
            db.update(TABLE_BROADCAST, groupInfo, BROADCAST_ID + "=?", new String[]{String.valueOf(broadcastId)});
            closeDatabase();
        } catch (Exception e){
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    public void deleteBroadcastGroupAndChats(long broadcastId){

        try {

            SQLiteDatabase db = openDatabase();
            // Two separate deletes without a transaction: the list row first, then its messages,
            // because the messages have no foreign key to cascade.
            db.delete(TABLE_BROADCAST, BROADCAST_ID + "=?", new String[]{String.valueOf(broadcastId)});
            db.delete(TABLE_BROADCAST_CHATS, BROADCAST_CHAT_MY_GROUP_ID + "=?", new String[]{String.valueOf(broadcastId)});
            closeDatabase();

        } catch (Exception e){

            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());

        }

    }

    /******* Broadcast End *******/

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // With foreign keys on, inserting a chat whose group row does not exist fails, and
        // SQLiteDatabase.insert then returns -1 instead of storing it.
        db.execSQL("PRAGMA foreign_keys=ON");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        /*
        CHANGES IN VERSION 2
        TABLE_OFFLINE_DETAILS - ADDED NEW TABLE
        TABLE_USER - ADDED NEW COLUMN FOR USER_IS_IN_CONTACTS
        TABLE_USER - ADDED NEW COLUMN FOR USER_EXTRA_DETAILS
        */
        if (oldVersion < 2) {
            // Each version step runs when the stored version is older than it, so an upgrade from
            // 3 runs the steps for 4, 6, 7, 9, 10 and 11 in that order.
            try {
                db.execSQL(CREATE_TABLE_OFFLINE_DETAILS);
                // Existing users get the contact flag with default 1, so they stay listed as
                // contacts after the upgrade.
                db.execSQL("ALTER TABLE " + TABLE_USER + " ADD " + USER_IS_IN_CONTACTS + " NUMERIC DEFAULT 1");
                db.execSQL("ALTER TABLE " + TABLE_USER + " ADD " + USER_EXTRA_DETAILS + " TEXT DEFAULT ''");
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        /*
        CHANGES IN VERSION 3
        TABLE_GROUP - ADDED NEW COLUMN BROADCAST_ID
        */
        if (oldVersion < 3) {

            try {

                // Adds the broadcast id to existing groups; the default of 1 applies to rows
                // created before this version.
                db.execSQL("ALTER TABLE " + TABLE_GROUP + " ADD " + BROADCAST_ID + " NUMERIC DEFAULT 1");

            } catch (SQLException e){
                e.printStackTrace();
            }

        }

        /*
        CHANGES IN VERSION 4
        TABLE_GROUP - ADDED NEW COLUMN GROUP_UPDATED_TIME
        */
        if (oldVersion < 4) {
            try {
                // Existing groups receive an update time of 1, which is smaller than any real
                // time, so getLatestGroupUpdatedTime returns a real value once one is stored.
                db.execSQL("ALTER TABLE " + TABLE_GROUP + " ADD " + GROUP_UPDATED_TIME + " NUMERIC DEFAULT 1");
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        /*
        CHANGES IN VERSION 6
        TABLE_GROUP - ADDED NEW COLUMN IS_BROADCAST
        */

        if (oldVersion < 6) {
            try {
                // Existing groups start visible, since 0 means not a broadcast.
                db.execSQL("ALTER TABLE " + TABLE_GROUP + " ADD " + IS_BROADCAST + " NUMERIC DEFAULT 0");
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        if (oldVersion < 7) {
            try {
                // Existing groups start with an empty latest chat preview.
                db.execSQL("ALTER TABLE " + TABLE_GROUP + " ADD " + GROUP_LATEST_CHAT + " TEXT DEFAULT ''");

            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        if (oldVersion < 9) {
            try {
                // All four columns are in one try, so a failure on any statement skips the ones
                // after it in this block.
                db.execSQL("ALTER TABLE " + TABLE_GROUP + " ADD " + CHAT_UNREAD_COUNT + " NUMERIC DEFAULT 0");
                db.execSQL("ALTER TABLE " + TABLE_USER + " ADD " + CONTACT_VERSION + " INTEGER DEFAULT 0");
                db.execSQL("ALTER TABLE " + TABLE_USER + " ADD " + CONTACT_UPDATED_VERSION + " INTEGER DEFAULT 0");
                db.execSQL("ALTER TABLE " + TABLE_USER + " ADD " + IS_CONTACT_UPDATED + " INTEGER DEFAULT 0");
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        if (oldVersion < 10) {
            try {
                // Existing messages get reply id 0 and empty reply text, matching the defaults for
                // new rows.
                db.execSQL("ALTER TABLE " + TABLE_CHAT + " ADD " + CHAT_ID_IN_REPLY_OF + " INTEGER DEFAULT 0");
                db.execSQL("ALTER TABLE " + TABLE_CHAT + " ADD " + CHAT_TEXT_IN_REPLY_OF + " TEXT DEFAULT ''");
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        if (oldVersion < 11){
            try {


                // Version 11 changes no schema; it only sets the fetch flag in the user
                // preferences.
                SharedPreferences.Editor editor = userPreferences.edit();
                editor.putBoolean("is_all_groups_fetched", true);
                editor.apply();
                Log.i("DATABASE_VERSION__", String.valueOf(oldVersion));

            } catch (SQLException e){

                e.printStackTrace();

            }
        }

        // Indexes are created after every upgrade; IF NOT EXISTS makes this harmless when they are
        // already present.
        db.execSQL(CREATE_INDEX_TABLE_GROUP_GROUP_UPDATED_TIME);
        db.execSQL(CREATE_INDEX_TABLE_GROUP_GROUP_ID_BROADCAST_ID_GROUP_LATEST_MESSAGE_TIME);

        db.execSQL(CREATE_INDEX_TABLE_CHAT_CHAT_ID);
        db.execSQL(CREATE_INDEX_TABLE_CHAT_CHAT_FROM_ID);
        db.execSQL(CREATE_INDEX_TABLE_CHAT_CHAT_TO_ID);

        db.execSQL(CREATE_INDEX_TABLE_USER_USER_ID);

    }

    /*

    FUNCTIONS TO HANDLE ALL GROUPS RELATED ACTIVITIES

     */

    public void createGroup(GroupListItems group, long myUserId) {

        try {
            List<GroupListItems> groupListItemsList = new ArrayList<>();

            // Wraps the single group so it goes through the batch path and its transaction.
            groupListItemsList.add(group);
            createGroups(groupListItemsList, myUserId);
            Log.i("groupCreate","groupCreated");


        } catch (Exception e) {
            Log.i("groupCreate","groupCreatedex");
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }


    }

    public void createGroups(List<GroupListItems> groupList, long userId) {
        SQLiteDatabase db = openDatabase();
        db.beginTransaction();
        try {
            ContentValues contentGroup = new ContentValues();
            for (GroupListItems group : groupList) {
                // A row whose id equals the caller's own user id is skipped, so the user never
                // appears as a group of their own.
                if (group.getGroupId() != userId) {

                    // The same ContentValues is reused and every key is put again on each pass, so
                    // no value carries over between groups.
                    contentGroup.put(BROADCAST_ID, group.getBroadcastId());
                    contentGroup.put(GROUP_ID, group.getGroupId());
                    contentGroup.put(GROUP_NAME, group.getGroupName());
                    contentGroup.put(GROUP_PIC, group.getGroupPic());
                    contentGroup.put(GROUP_UNIQUE_NAME, group.getGroupUniqueName());
                    contentGroup.put(GROUP_DESC, group.getGroupDesc());
                    contentGroup.put(GROUP_CREATED_BY, group.getGroupCreatorId());
                    contentGroup.put(GROUP_TOTAL_MEMBERS, group.getGroupTotalMembers());
                    contentGroup.put(GROUP_ACTIVITY_COUNT, group.getGroupActivityCount());
                    contentGroup.put(GROUP_IS_PRIVATE_GROUP, group.isGroupIsPrivate());
                    contentGroup.put(GROUP_IS_APPROVED, group.isGroupIsApproved());
                    contentGroup.put(GROUP_IS_PASSWORD_PROTECTED, group.isGroupPasswordProtected());
                    contentGroup.put(GROUP_MY_RELATION, group.getMyGroupRelation());
                    contentGroup.put(GROUP_LATEST_MESSAGE_TIME, group.getLatestMessageTime());
                    contentGroup.put(GROUP_UPDATED_TIME, group.getGroupUpdateTime());
                    // The newest chat is stored as JSON so the list preview is available without
                    // reading the chat table.
                    contentGroup.put(GROUP_LATEST_CHAT, GsonUtils.getInstance().toJson(group.getLatestChatForGroup()));
                    contentGroup.put(CHAT_UNREAD_COUNT, group.getUnreadMessagesCountForGroup());
                    contentGroup.put(IS_BROADCAST, group.getIs_broadcast());
                    // CONFLICT_IGNORE on the group id key leaves an existing row untouched;
                    // changes to known groups must go through the update methods. A result of -1
                    // means the row was ignored or failed.
                    long result = db.insertWithOnConflict(TABLE_GROUP, null, contentGroup, SQLiteDatabase.CONFLICT_IGNORE);

                    Log.i("count", String.valueOf(result));

                }
            }
            // Commits all inserted groups at once; an exception before here rolls the batch back.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        closeDatabase();
    }

    public GroupListItems getGroupFromGroupId(long groupId) {
        SQLiteDatabase db = openDatabase();
        String selectQuery = "SELECT * FROM " + TABLE_GROUP + " WHERE " + GROUP_ID + "=" + groupId;
        Cursor cursor = db.rawQuery(selectQuery, null);
        GroupListItems group = null;
        // Returns null when no row has this id.
        if (cursor.moveToFirst()) {
            try {
                group = new GroupListItems();
                group.setGroupId(Long.parseLong(cursor.getString(cursor.getColumnIndex(GROUP_ID))));
                group.setGroupName(cursor.getString(cursor.getColumnIndex(GROUP_NAME)));
                group.setGroupPic(cursor.getString(cursor.getColumnIndex(GROUP_PIC)));
                group.setGroupDesc(cursor.getString(cursor.getColumnIndex(GROUP_DESC)));
                group.setGroupCreatorId(Long.parseLong(cursor.getString(cursor.getColumnIndex(GROUP_CREATED_BY))));
                group.setGroupUniqueName(cursor.getString(cursor.getColumnIndex(GROUP_UNIQUE_NAME)));
                // Boolean columns are read as text and count as true only when they equal 1.
                group.setGroupIsApproved(Integer.parseInt(cursor.getString(cursor.getColumnIndex(GROUP_IS_APPROVED))) == 1);
                group.setGroupIsPrivate(Integer.parseInt(cursor.getString(cursor.getColumnIndex(GROUP_IS_PRIVATE_GROUP))) == 1);
                group.setGroupPasswordProtected(Integer.parseInt(cursor.getString(cursor.getColumnIndex(GROUP_IS_PASSWORD_PROTECTED))) == 1);
                group.setMyGroupRelation(Integer.parseInt(cursor.getString(cursor.getColumnIndex(GROUP_MY_RELATION))));
                // The preview is parsed only when present; an empty or NULL column leaves it
                // unset.
                if (cursor.getString(cursor.getColumnIndex(GROUP_LATEST_CHAT)) != null) {
                    group.setLatestChatForGroup(GsonUtils.getInstance().fromJson(cursor.getString(cursor.getColumnIndex(GROUP_LATEST_CHAT)), ChatListItems.class));
                }
                group.setLatestMessageTime(Long.parseLong(cursor.getString(cursor.getColumnIndex(GROUP_LATEST_MESSAGE_TIME))));
                group.setUnreadMessagesCountForGroup(Integer.parseInt(cursor.getString(cursor.getColumnIndex(CHAT_UNREAD_COUNT))));
                group.setIs_broadcast(Integer.parseInt(cursor.getString(cursor.getColumnIndex(IS_BROADCAST))));
            } catch (Exception e) {
                e.printStackTrace();
                CommonUtils.setErrorMessage(e.toString());
            }
        }
        cursor.close();
        closeDatabase();
        return group;
    }

    public List<GroupListItems> getAllGroups(String allGroupIds, int pageNo) {

        Map<Long, String> offlineGroups = null;
        try {
            // Offline contact names keyed by user id; if reading them fails the map stays null and
            // name lookups below fall back to the stored name.
            offlineGroups = CommonUtils.getofflinecontact(userPreferences);
        } catch (Exception e) {
            e.printStackTrace();
        }
        List<GroupListItems> groupDetails = new ArrayList<>();
        SQLiteDatabase db = openDatabase();
        String selectQuery;
        String[] groupIdArgs = null;

        // An empty id list means "all non-broadcast groups", paged by pageNo as a row offset of a
        // page of 100.
        if (allGroupIds.equals("")) {

            selectQuery = "SELECT * FROM " + TABLE_GROUP + " WHERE " + IS_BROADCAST + " =0 " + " ORDER BY " + GROUP_LATEST_MESSAGE_TIME + " DESC LIMIT " + pageNo + "," + 100;

        } else {

            // The comma-separated ids become bound values, one placeholder each.
            groupIdArgs = idListArgs(allGroupIds);
            // The union adds every non-broadcast one-to-one row (negative id) to the listed
            // groups, and UNION drops duplicates. The ORDER BY and LIMIT apply to the whole union,
            // with the offset taken from Constants.PAGE_NO times 100; pageNo is not used in this
            // branch.
            selectQuery = "SELECT * FROM " + TABLE_GROUP + " WHERE " + IS_BROADCAST + " =0 " + " AND group_id<0 union " + "SELECT * FROM " + TABLE_GROUP + " WHERE " + IS_BROADCAST + " =0 " + " AND group_id IN (" + placeholders(groupIdArgs.length) + ") ORDER BY " + GROUP_LATEST_MESSAGE_TIME + " DESC LIMIT " + Constants.PAGE_NO * 100 + "," + 100;

        }

        Cursor cursor = db.rawQuery(selectQuery, groupIdArgs);
        if (cursor.moveToFirst()) {
            do {
                GroupListItems group = new GroupListItems();
                group.setGroupId(Long.parseLong(cursor.getString(cursor.getColumnIndex(GROUP_ID))));
                group.setGroupCreatorId(Long.parseLong(cursor.getString(cursor.getColumnIndex(GROUP_CREATED_BY))));
                try {

                    // Only rows with an empty unique name try the offline names; a NULL unique
                    // name throws here and the catch falls back to the stored name.
                    if (cursor.getString(cursor.getColumnIndex(GROUP_UNIQUE_NAME)).isEmpty() || cursor.getString(cursor.getColumnIndex(GROUP_UNIQUE_NAME)).equals("")) {

                        // The map is keyed by user id, so the negative one-to-one group id is
                        // negated: group -42 looks up key 42.
                        if (offlineGroups.containsKey(Long.parseLong(cursor.getString(cursor.getColumnIndex(GROUP_ID))) * (-1))) {

                            group.setGroupName(offlineGroups.get(Long.parseLong(cursor.getString(cursor.getColumnIndex(GROUP_ID))) * (-1)));

                        } else {
                            group.setGroupName(cursor.getString(cursor.getColumnIndex(GROUP_NAME)));
                        }

                    } else {
                        group.setGroupName(cursor.getString(cursor.getColumnIndex(GROUP_NAME)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    group.setGroupName(cursor.getString(cursor.getColumnIndex(GROUP_NAME)));
                }
                group.setGroupPic(cursor.getString(cursor.getColumnIndex(GROUP_PIC)));

                group.setGroupDesc(cursor.getString(cursor.getColumnIndex(GROUP_DESC)));
                group.setGroupUniqueName(cursor.getString(cursor.getColumnIndex(GROUP_UNIQUE_NAME)));
                // Flags are parsed from text and are true only for 1; a NULL flag throws and,
                // being outside the try, stops the whole read.
                group.setGroupIsApproved(Integer.parseInt(cursor.getString(cursor.getColumnIndex(GROUP_IS_APPROVED))) == 1);
                group.setGroupIsPrivate(Integer.parseInt(cursor.getString(cursor.getColumnIndex(GROUP_IS_PRIVATE_GROUP))) == 1);
                group.setGroupPasswordProtected(Integer.parseInt(cursor.getString(cursor.getColumnIndex(GROUP_IS_PASSWORD_PROTECTED))) == 1);
                group.setMyGroupRelation(Integer.parseInt(cursor.getString(cursor.getColumnIndex(GROUP_MY_RELATION))));
                group.setLatestMessageTime(Long.parseLong(cursor.getString(cursor.getColumnIndex(GROUP_LATEST_MESSAGE_TIME))));
                group.setGroupUpdateTime(Long.parseLong(cursor.getString(cursor.getColumnIndex(GROUP_UPDATED_TIME))));
                // The preview is optional, so a NULL column leaves the group without a latest
                // chat.
                if (cursor.getString(cursor.getColumnIndex(GROUP_LATEST_CHAT)) != null) {
                    group.setLatestChatForGroup(GsonUtils.getInstance().fromJson(cursor.getString(cursor.getColumnIndex(GROUP_LATEST_CHAT)), ChatListItems.class));
                }
                group.setUnreadMessagesCountForGroup(Integer.parseInt(cursor.getString(cursor.getColumnIndex(CHAT_UNREAD_COUNT))));
                groupDetails.add(group);
            } while (cursor.moveToNext());
        }
        cursor.close();
        closeDatabase();
        return groupDetails;
    }

    public boolean isGroupPresentWithName(String groupName) {

        List<String> groupNames = new ArrayList<>();
        SQLiteDatabase db = openDatabase();
        String selectQuery = "SELECT " + GROUP_NAME + " FROM " + TABLE_GROUP + " WHERE " + GROUP_NAME + "=?";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{groupName});
        if (cursor.moveToFirst()) {
            do {
                String getGroupUniqueName = new String();
                try {
                    getGroupUniqueName = cursor.getString(cursor.getColumnIndex(GROUP_UNIQUE_NAME));

                    groupNames.add(getGroupUniqueName);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } while (cursor.moveToNext());
        }
        cursor.close();
        closeDatabase();
        return false;
    }

    public List<String> getAllGroupsUniqueName() {

        List<String> groupsIds = new ArrayList<>();
        SQLiteDatabase db = openDatabase();
        // Only real groups have unique names, so one-to-one rows with negative ids are excluded;
        // NULL names are still added.
        String selectQuery = "SELECT " + GROUP_UNIQUE_NAME + " FROM " + TABLE_GROUP + " WHERE " + GROUP_ID + " >0 ";
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                String groupId = new String();
                try {
                    groupId = cursor.getString(cursor.getColumnIndex(GROUP_UNIQUE_NAME));


                    groupsIds.add(groupId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        closeDatabase();
        return groupsIds;
    }

    public int getUnreadGroupsCount() {

        SQLiteDatabase db = openDatabase();
        // Counts distinct groups that have at least one unread message in the chat table, rather
        // than reading the stored per-group counters.
        String selectQuery = "SELECT COUNT(DISTINCT " + CHAT_MY_GROUP_ID + ") AS " + Constants.UNREAD_GROUPS_COUNT + " FROM " + TABLE_CHAT + " WHERE " + CHAT_IS_UNREAD + "=" + Constants.CHAT_UNREAD;
        Cursor cursor = db.rawQuery(selectQuery, null);
        int unreadGroupsCount = 0;
        if (cursor.moveToFirst()) {
            unreadGroupsCount = Integer.parseInt(cursor.getString(cursor.getColumnIndex(Constants.UNREAD_GROUPS_COUNT)));
        }
        cursor.close();
        closeDatabase();
        return unreadGroupsCount;
    }

    public int getUnreadChatsCountFromGroupTable() {

        SQLiteDatabase db = openDatabase();
        // SQLite matches column names case-insensitively, so GROUP_ID here refers to group_id;
        // this counts groups whose stored unread counter is above zero.
        String selectQuery = "SELECT COUNT( GROUP_ID ) AS " + Constants.UNREAD_GROUPS_COUNT + " FROM " + TABLE_GROUP + " WHERE " + CHAT_UNREAD_COUNT + " > 0";
        Cursor cursor = db.rawQuery(selectQuery, null);
        int unreadGroupsCount = 0;
        if (cursor.moveToFirst()) {
            unreadGroupsCount = Integer.parseInt(cursor.getString(cursor.getColumnIndex(Constants.UNREAD_GROUPS_COUNT)));
        }
        cursor.close();
        closeDatabase();
        return unreadGroupsCount;
    }

    public void setGroupPassword(long groupId, boolean isPasswordProtected) {
        try {
            SQLiteDatabase db = openDatabase();
            ContentValues groupInfo = new ContentValues();
            // A boolean is stored as 1 or 0, which getGroupIsPasswordProtected compares against 1.
            groupInfo.put(GROUP_IS_PASSWORD_PROTECTED, isPasswordProtected);
            db.update(TABLE_GROUP, groupInfo, GROUP_ID + "=?", new String[]{String.valueOf(groupId)});
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
        closeDatabase();
    }

    public boolean getGroupIsPasswordProtected(long groupId) {
        SQLiteDatabase db = openDatabase();
        Cursor cursor = null;
        boolean isPasswordProtected = false;
        try {
            // The query only returns rows already flagged as protected, so any row found means
            // true and none means false.
            String selectQuery = "SELECT * FROM " + TABLE_GROUP + " WHERE " + GROUP_IS_PASSWORD_PROTECTED + " =1" + "  AND " + GROUP_ID + "=" + groupId;
            cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    isPasswordProtected = true;
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
        cursor.close();
        closeDatabase();
        return isPasswordProtected;
    }

    public void updateGroupLatestMessageTime(long groupId, long groupLatestMessageTime, ChatListItems chatListItems) {
        try {
            SQLiteDatabase db = openDatabase();
            ContentValues groupInfo = new ContentValues();
            groupInfo.put(GROUP_LATEST_MESSAGE_TIME, groupLatestMessageTime);
            // Sets the latest time and the preview together so the list order and the shown
            // message stay in step.
            groupInfo.put(GROUP_LATEST_CHAT, GsonUtils.getInstance().toJson(chatListItems));
            db.update(TABLE_GROUP, groupInfo, GROUP_ID + "=?", new String[]{String.valueOf(groupId)});
        } catch (Exception e) {
            e.printStackTrace();
            closeDatabase();
        }
        closeDatabase();
    }

    public void updateGroupMsg_Count_time(long groupId, long groupLatestMessageTime, ChatListItems chatListItems, long unreadCount) {
        try {
            SQLiteDatabase db = openDatabase();
            ContentValues groupInfo = new ContentValues();
            groupInfo.put(GROUP_LATEST_MESSAGE_TIME, groupLatestMessageTime);
            groupInfo.put(GROUP_LATEST_CHAT, GsonUtils.getInstance().toJson(chatListItems));
            // Also stores the unread counter in the same update so the three values change
            // together.
            groupInfo.put(CHAT_UNREAD_COUNT, unreadCount);
            db.update(TABLE_GROUP, groupInfo, GROUP_ID + "=?", new String[]{String.valueOf(groupId)});
        } catch (Exception e) {
            e.printStackTrace();
            closeDatabase();
        }
        closeDatabase();
    }

    public void updateChatsInTableGroup(List<ChatListItems> chats) {
        try {
            SQLiteDatabase db = openDatabase();
            for (ChatListItems chatListItems : chats) {
                ContentValues groupInfo = new ContentValues();
                // Each chat's creation time becomes its group's latest time, whether or not it is
                // newer; when one list holds two chats of a group, the later item in the list
                // wins.
                groupInfo.put(GROUP_LATEST_MESSAGE_TIME, chatListItems.getChatCreateTime());
                groupInfo.put(GROUP_LATEST_CHAT, GsonUtils.getInstance().toJson(chatListItems));
                db.update(TABLE_GROUP, groupInfo, GROUP_ID + "=?", new String[]{String.valueOf(chatListItems.getChatMyGroupId())});
            }
        } catch (Exception e) {
            e.printStackTrace();
            closeDatabase();
        }
        closeDatabase();
    }

    public void updateGroupLatestMessage(long groupId, ChatListItems chat) {
        try {
            SQLiteDatabase db = openDatabase();
            ContentValues groupInfo = new ContentValues();
            // Only the preview changes; the latest time and therefore the list position stay the
            // same.
            groupInfo.put(GROUP_LATEST_CHAT, GsonUtils.getInstance().toJson(chat));
            db.update(TABLE_GROUP, groupInfo, GROUP_ID + "=?", new String[]{String.valueOf(groupId)});
        } catch (Exception e) {
            e.printStackTrace();
            closeDatabase();
        }
        closeDatabase();
    }

    public void updateGroupEditableDetails(GroupListItems groupItem) {
        try {
            SQLiteDatabase db = openDatabase();
            ContentValues groupInfo = new ContentValues();
            groupInfo.put(GROUP_NAME, groupItem.getGroupName());
            groupInfo.put(GROUP_PIC, groupItem.getGroupPic());
            groupInfo.put(GROUP_DESC, groupItem.getGroupDesc());
            // The latest time is rewritten as well, so editing group details can move the group in
            // the list.
            groupInfo.put(GROUP_LATEST_MESSAGE_TIME, groupItem.getLatestMessageTime());
            groupInfo.put(GROUP_IS_PRIVATE_GROUP, groupItem.isGroupIsPrivate());
            db.update(TABLE_GROUP, groupInfo, GROUP_ID + "=?", new String[]{String.valueOf(groupItem.getGroupId())});
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
        closeDatabase();
    }

    public void updateMyGroupRelation(long groupId, int myGroupRelation) {
        try {
            SQLiteDatabase db = openDatabase();
            ContentValues groupInfo = new ContentValues();
            groupInfo.put(GROUP_MY_RELATION, myGroupRelation);
            db.update(TABLE_GROUP, groupInfo, GROUP_ID + "=?", new String[]{String.valueOf(groupId)});
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
        closeDatabase();
    }

    public void updateGroupApproved(long groupId, boolean groupIsApproved) {
        try {
            SQLiteDatabase db = openDatabase();
            ContentValues groupInfo = new ContentValues();
            groupInfo.put(GROUP_IS_APPROVED, groupIsApproved);
            db.update(TABLE_GROUP, groupInfo, GROUP_ID + "=?", new String[]{String.valueOf(groupId)});
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
        closeDatabase();
    }

    public void removeAllGroupPasswords() {
        try {
            SQLiteDatabase db = openDatabase();
            ContentValues groupInfo = new ContentValues();
            groupInfo.put(GROUP_IS_PASSWORD_PROTECTED, false);
            // No WHERE clause, so every group loses its password flag.
            db.update(TABLE_GROUP, groupInfo, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
        closeDatabase();
    }

    public void deleteGroup(long groupId) {
        try {
            SQLiteDatabase db = openDatabase();
            db.delete(TABLE_GROUP, GROUP_ID + "=?", new String[]{String.valueOf(groupId)});
            // Builds the "groupID":<id> fragment whose notifications are removed together with the
            // group.
            String deletedNotificationData = "\"groupID\":" + groupId;
            // Both sides are lowercased and the trailing [^0-9] requires a non-digit after the id,
            // so id 12 matches "groupID":12, but not "groupID":123. Data that ends right after the
            // id, or has a space after the colon, does not match.
            db.delete(TABLE_NOTIFICATION, "LOWER(" + NOTIFICATION_DATA + ") GLOB ?", new String[]{"*" + deletedNotificationData.toLowerCase() + "[^0-9]*"});
            closeDatabase();
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    /*

    FUNCTIONS TO HANDLE ALL CHAT RELATED ACTIVITIES

     */

    public List<ChatListItems> getChatsFromGroupId(long groupId) {
        List<ChatListItems> chatListItemsList = new ArrayList<>();
        SQLiteDatabase db = openDatabase();
        // Oldest first, ordered by creation time.
        String selectQuery = "SELECT * FROM " + TABLE_CHAT + " WHERE " + CHAT_MY_GROUP_ID + "=" + groupId + " ORDER BY " + CHAT_CREATE_TIME + " ASC";
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                ChatListItems chatListItems = getChatFromDatabase(cursor);
                chatListItemsList.add(chatListItems);
            } while (cursor.moveToNext());
        }
        cursor.close();
        closeDatabase();
        return chatListItemsList;
    }

    public void updateScheduleChatId(ChatListItems data, long token) {
        try {
            List<ChatListItems> groupList = new ArrayList<>();
            groupList.add(data);
            // Delegates to the list version with a single item.
            updateScheduleChatIdd(groupList, token);
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    public void updateScheduleChatIdd(List<ChatListItems> groupList, long token) {

        try {

            SQLiteDatabase db = openDatabase();
            for (ChatListItems sp : groupList) {
                ContentValues cv = new ContentValues();
                cv.put(CHAT_ID, sp.getChatId());
                // Rows whose chat id still equals the token get the item's real id; if that id
                // already exists in the same group the unique rule's IGNORE leaves the row
                // unchanged.
                db.update(TABLE_CHAT, cv, CHAT_ID + "=?", new String[]{String.valueOf(token)});
            }

            closeDatabase();

        } catch (Exception e) {

            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());

        }

    }

    public List<ChatListItems> getStarredChats(String groupID, String chat_ID) {
        List<ChatListItems> chatIds = new ArrayList<ChatListItems>();
        SQLiteDatabase db = openDatabase();
        // Both comma lists are split into bound values; the group values are copied first because
        // their placeholders come first in the query.
        String[] groupArgs = idListArgs(groupID);
        String[] chatArgs = idListArgs(chat_ID);
        String[] selectionArgs = new String[groupArgs.length + chatArgs.length];
        System.arraycopy(groupArgs, 0, selectionArgs, 0, groupArgs.length);
        System.arraycopy(chatArgs, 0, selectionArgs, groupArgs.length, chatArgs.length);
        // For groups "1,2" and chats "10,11,12" the query gets two and three placeholders and five
        // bound values; an empty list gives IN (), which SQLite treats as matching nothing.
        String selectQuery = "SELECT * FROM " + TABLE_CHAT + " WHERE " + CHAT_MY_GROUP_ID + " IN (" + placeholders(groupArgs.length) + ") AND " + CHAT_ID + " IN (" + placeholders(chatArgs.length) + ")";
        Cursor cursor = db.rawQuery(selectQuery, selectionArgs);
        if (cursor.moveToFirst()) {
            do {
                ChatListItems chatListItems = getChatFromDatabase(cursor);
                chatIds.add(chatListItems);
            } while (cursor.moveToNext());
        }
        cursor.close();
        closeDatabase();
        return chatIds;
    }

    public ChatListItems getChatFromChatId(long chatId, long groupId) {
        ChatListItems chatListItems = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = openDatabase();
            // Chat id plus group id is the table's unique key, so at most one row matches.
            String selectQuery = "SELECT * FROM " + TABLE_CHAT + " WHERE " + CHAT_ID + "=" + chatId + " AND " + CHAT_MY_GROUP_ID + "=" + groupId;
            cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                chatListItems = getChatFromDatabase(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
        cursor.close();
        closeDatabase();
        return chatListItems;
    }

    public ChatListItems getLatestChatForGroup(long groupId) {
        SQLiteDatabase db = openDatabase();
        // Newest message first; only the first row is mapped.
        String selectQuery = "SELECT * FROM " + TABLE_CHAT + " WHERE " + CHAT_MY_GROUP_ID + "=" + groupId + " ORDER BY " + CHAT_CREATE_TIME + " DESC";
        Cursor cursor = null;
        ChatListItems chatListItems = null;
        try {
            cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                chatListItems = getChatFromDatabase(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
        cursor.close();
        closeDatabase();
        return chatListItems;
    }

    public void updateLatestChatIdsToPreferences() {
        long latestGroupChatId = 0;
        long latestP2PChatId = 0;
        SQLiteDatabase db = openDatabase();
        // Group messages and one-to-one messages are tracked separately: positive group ids for
        // groups, negative for one-to-one chats.
        String selectQuery = "SELECT MAX(" + CHAT_ID + ") FROM " + TABLE_CHAT + " WHERE " + CHAT_MY_GROUP_ID + " > 0";
        String selectQuery2 = "SELECT MAX(" + CHAT_ID + ") FROM " + TABLE_CHAT + " WHERE " + CHAT_MY_GROUP_ID + " < 0";
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                // MAX over no rows returns NULL, which becomes 0 here before being saved to the
                // preferences.
                latestGroupChatId = cursor.getString(0) != null ? Long.parseLong(cursor.getString(0)) : 0;
                CommonUtils.updateLatestGroupChatId(userPreferences, latestGroupChatId);
            }
            cursor.close();
            cursor = db.rawQuery(selectQuery2, null);
            if (cursor.moveToFirst()) {
                latestP2PChatId = cursor.getString(0) != null ? Long.parseLong(cursor.getString(0)) : 0;
                CommonUtils.updateLatestP2PChatId(userPreferences, latestP2PChatId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        cursor.close();
        closeDatabase();
    }

    public List<Long> getLowetChatIdFromChatTable() {
        List<Long> minimumChatId = new ArrayList<>();
        SQLiteDatabase db = openDatabase();
        // Same split as the MAX queries: the returned list holds the group minimum first and the
        // one-to-one minimum second, each 0 when there are no rows.
        String minimumGroupChatIdQuery = "SELECT MIN(" + CHAT_ID + ") FROM " + TABLE_CHAT + " WHERE " + CHAT_MY_GROUP_ID + " > 0";
        String minimumP2PChatIdQuery = "SELECT MIN(" + CHAT_ID + ") FROM " + TABLE_CHAT + " WHERE " + CHAT_MY_GROUP_ID + " < 0";
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(minimumGroupChatIdQuery, null);
            if (cursor.moveToFirst()) {
                minimumChatId.add(cursor.getString(0) != null ? Long.parseLong(cursor.getString(0)) : 0);
            }
            cursor = db.rawQuery(minimumP2PChatIdQuery, null);
            if (cursor.moveToFirst()) {
                minimumChatId.add(cursor.getString(0) != null ? Long.parseLong(cursor.getString(0)) : 0);
            }
        } catch (Exception e) {
            // On failure two zeros are appended after whatever was already added.
            minimumChatId.add(0L);
            minimumChatId.add(0L);
            e.printStackTrace();
        }
        cursor.close();
        closeDatabase();
        return minimumChatId;
    }

    public ChatListItems getLatestChat() {
        ChatListItems chatListItems = null;
        SQLiteDatabase db = openDatabase();
        // Highest chat id across all groups, regardless of creation time.
        String selectQuery = "SELECT * FROM " + TABLE_CHAT + " ORDER BY " + CHAT_ID + " DESC";
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            chatListItems = getChatFromDatabase(cursor);
        }
        cursor.close();
        closeDatabase();
        return chatListItems;
    }

    public ChatListItems getChatByChatDataContent(String extraData) {
        ChatListItems chatListItems = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = openDatabase();
            String selectQuery = "SELECT * FROM " + TABLE_CHAT + " WHERE " + CHAT_TEXT + " LIKE ?";
            // First row whose payload contains the text anywhere; % and _ in the argument act as
            // wildcards.
            cursor = db.rawQuery(selectQuery, new String[]{"%" + extraData + "%"});
            if (cursor.moveToFirst()) {
                chatListItems = getChatFromDatabase(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
        cursor.close();
        closeDatabase();
        return chatListItems;
    }

    public List<ChatListItems> getChatsByChatDataContent(String extraData) {
        List<ChatListItems> chatListItemsList = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = openDatabase();
            String selectQuery = "SELECT * FROM " + TABLE_CHAT + " WHERE " + CHAT_TEXT + " LIKE ?";
            cursor = db.rawQuery(selectQuery, new String[]{"%" + extraData + "%"});
            // The list is created only when something matches, so callers get null, not an empty
            // list, when nothing is found.
            if (cursor.moveToFirst()) {
                chatListItemsList = new ArrayList<>();
                do {
                    ChatListItems chatListItems = getChatFromDatabase(cursor);
                    chatListItemsList.add(chatListItems);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
        cursor.close();
        closeDatabase();
        return chatListItemsList;
    }

    public ChatListItems getChatByToken(long token) {
        ChatListItems chatListItems = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = openDatabase();
            // Returns the first row with this token, or null when none.
            String selectQuery = "SELECT * FROM " + TABLE_CHAT + " WHERE " + CHAT_TOKEN + "=" + token;
            cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                chatListItems = getChatFromDatabase(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
        cursor.close();
        closeDatabase();
        return chatListItems;
    }

    public List<ChatListItems> getPendingChats() {
        List<ChatListItems> chatListItemsList = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = openDatabase();
            // Selects rows whose chat id is at or below the ordinal of CHAT_PENDING, oldest first.
            String selectQuery = "SELECT * FROM " + TABLE_CHAT + " WHERE " + CHAT_ID + "<=" + Constants.CHAT_STATUS.CHAT_PENDING.ordinal() + " ORDER BY " + CHAT_CREATE_TIME;
            cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    ChatListItems chatListItems = getChatFromDatabase(cursor);
                    chatListItemsList.add(chatListItems);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
        cursor.close();
        closeDatabase();
        return chatListItemsList;
    }

    private ChatListItems getChatFromDatabase(Cursor cursor) {
        ChatListItems chatListItems = new ChatListItems();
        try {
            // A NULL column becomes -1 in the item, so -1 marks a missing id.
            chatListItems.setChatId(cursor.getString(cursor.getColumnIndex(CHAT_ID)) != null ? Long.parseLong(cursor.getString(cursor.getColumnIndex(CHAT_ID))) : -1);
            // A NULL or empty payload is replaced by an empty string before parsing.
            String data = cursor.getString(cursor.getColumnIndex(CHAT_TEXT)) != null && !cursor.getString(cursor.getColumnIndex(CHAT_TEXT)).equals("") ? cursor.getString(cursor.getColumnIndex(CHAT_TEXT)) : "";
            ChatData chatData = GsonUtils.getInstance().fromJson(data, ChatData.class);
            chatListItems.setChatData(chatData);
            chatListItems.setChatFromId(cursor.getString(cursor.getColumnIndex(CHAT_FROM_ID)) != null ? Long.parseLong(cursor.getString(cursor.getColumnIndex(CHAT_FROM_ID))) : -1);
            // prefer the name stored for the sender in the contacts table
            UserLocal contact = getUserById(chatListItems.getChatFromId());
            // The ternaries nest from the right: the contact's name when a contact exists,
            // otherwise the stored sender name when it is non-empty, otherwise an empty string.
            chatListItems.setChatFromName(contact != null ? contact.getName() : cursor.getString(cursor.getColumnIndex(CHAT_FROM_NAME)) != null && !cursor.getString(cursor.getColumnIndex(CHAT_FROM_NAME)).equals("") ? cursor.getString(cursor.getColumnIndex(CHAT_FROM_NAME)) : "");
            chatListItems.setChatToId(cursor.getString(cursor.getColumnIndex(CHAT_TO_ID)) != null ? Long.parseLong(cursor.getString(cursor.getColumnIndex(CHAT_TO_ID))) : -1);
            chatListItems.setChatCreateTime(cursor.getString(cursor.getColumnIndex(CHAT_CREATE_TIME)) != null ? Long.parseLong(cursor.getString(cursor.getColumnIndex(CHAT_CREATE_TIME))) : -1);
            chatListItems.setChatToken(cursor.getString(cursor.getColumnIndex(CHAT_TOKEN)) != null ? Long.parseLong(cursor.getString(cursor.getColumnIndex(CHAT_TOKEN))) : -1);
            chatListItems.setChatMyGroupId(cursor.getString(cursor.getColumnIndex(CHAT_MY_GROUP_ID)) != null ? Long.parseLong(cursor.getString(cursor.getColumnIndex(CHAT_MY_GROUP_ID))) : -1);
            chatListItems.setChatStatus(cursor.getString(cursor.getColumnIndex(CHAT_STATUS_2)) != null ? Integer.parseInt(cursor.getString(cursor.getColumnIndex(CHAT_STATUS_2))) : -1);
            // Unread only when the column is present and equals 1.
            chatListItems.setChatUnread(cursor.getString(cursor.getColumnIndex(CHAT_IS_UNREAD)) != null && Integer.parseInt(cursor.getString(cursor.getColumnIndex(CHAT_IS_UNREAD))) == 1);
            // A missing reply id becomes 0, the same value the column defaults to.
            chatListItems.setIdInReplyOf(cursor.getString(cursor.getColumnIndex(CHAT_ID_IN_REPLY_OF)) != null ? Long.parseLong(cursor.getString(cursor.getColumnIndex(CHAT_ID_IN_REPLY_OF))) : 0);
            chatListItems.setDataInReplyOf(cursor.getString(cursor.getColumnIndex(CHAT_TEXT_IN_REPLY_OF)) != null && !cursor.getString(cursor.getColumnIndex(CHAT_TEXT_IN_REPLY_OF)).equals("") ? cursor.getString(cursor.getColumnIndex(CHAT_TEXT_IN_REPLY_OF)) : "");
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
        return chatListItems;
    }

    public long addNewChat(ChatListItems cli, boolean updateLastestChatIdPref) {

        long result = 0;
        try {
            List<ChatListItems> chats = new ArrayList<>();
            chats.add(cli);
            // Returns the insert result of this one message, or 0 when the insert throws.
            result = addNewChats(chats, updateLastestChatIdPref);

        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
        return result;
    }

    public long addNewChats(List<ChatListItems> chats, boolean updateLastestChatIdPref) {
        SQLiteDatabase db = openDatabase();
        long result = 0;
        List<GroupListItems> groupItemsList = new ArrayList<>();
        try {
            db.beginTransaction();
            ContentValues cv = new ContentValues();
            for (int i = 0; i < chats.size(); i++) {
                try {
                    // Null entries and messages with id 0 are skipped without touching result.
                    if (chats.get(i) == null || chats.get(i).getChatId() == 0) {
                        continue;
                    }

                    // result is reset for each message, so the returned value belongs to the last
                    // message that was processed.
                    result = 0;
                    cv = buildChatContentValues(chats.get(i), cv);
                    // A duplicate of the chat id and group pair is ignored by the unique rule and,
                    // like a chat whose group row is missing, yields no new row id.
                    result = db.insert(TABLE_CHAT, null, cv);

                    // Only newly stored messages are queued to refresh their group's preview; for
                    // [A stored, B duplicate] only A's group is updated and the method returns B's
                    // result.
                    if (result > 0) {
                        GroupListItems g = new GroupListItems();
                        g.setGroupId(chats.get(i).getChatMyGroupId());
                        g.setLatestChatForGroup(chats.get(i));
                        g.setLatestMessageTime(chats.get(i).getChatCreateTime());
                        groupItemsList.add(g);
                    }

                } catch (Exception e) {
                    // A failure on one message is logged and the loop continues with the next.
                    e.printStackTrace();
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            CommonUtils.setErrorMessage(e.toString());
        } finally {
            db.endTransaction();
        }
        // The connection is returned before the follow-up writes, which borrow it again
        // themselves.
        closeDatabase();
        // Updates each affected group's latest chat preview outside the transaction.
        updateAllLatestGroupChat(groupItemsList);
        if (updateLastestChatIdPref) {
            // Recomputes the largest group and one-to-one chat ids from the table and saves them
            // to the preferences.
            updateLatestChatIdsToPreferences();
        }
        return result;
    }

    private ContentValues buildChatContentValues(ChatListItems chat, ContentValues cv) {
        try {
            // All twelve keys are put on every call, so reusing one ContentValues across messages
            // does not mix rows.
            cv.put(CHAT_ID, chat.getChatId());
            cv.put(CHAT_TEXT, ChatData.toJson(chat.getChatData()));
            cv.put(CHAT_FROM_ID, chat.getChatFromId());
            cv.put(CHAT_FROM_NAME, chat.getChatFromName());
            cv.put(CHAT_TO_ID, chat.getChatToId());
            cv.put(CHAT_CREATE_TIME, chat.getChatCreateTime());
            cv.put(CHAT_TOKEN, chat.getChatToken());
            cv.put(CHAT_MY_GROUP_ID, chat.getChatMyGroupId());
            cv.put(CHAT_STATUS_2, chat.getChatStatus());
            cv.put(CHAT_IS_UNREAD, chat.isChatUnread());
            cv.put(CHAT_ID_IN_REPLY_OF, chat.getIdInReplyOf());
            // A null reply text is stored as an empty string, matching the column default.
            cv.put(CHAT_TEXT_IN_REPLY_OF, chat.getDataInReplyOf() != null ? chat.getDataInReplyOf() : "");
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
        return cv;
    }

    public void addOldGroupChats(List<ChatListItems> chats) {
        SQLiteDatabase db = openDatabase();
        try {
            db.beginTransaction();
            ContentValues cv = new ContentValues();
            for (int i = 0; i < chats.size(); i++) {
                // Same skip rule as addNewChats, but this path updates neither group previews nor
                // preferences.
                if (chats.get(i) != null && chats.get(i).getChatId() != 0) {
                    // Each message borrows the connection again through checkWelcomeToGroupMsg; if
                    // its group is not stored, the exception ends the loop and the whole batch is
                    // rolled back because the commit is skipped.
                    if (!checkWelcomeToGroupMsg(chats.get(i))) {
                        cv = buildChatContentValues(chats.get(i), cv);
                        db.insert(TABLE_CHAT, null, cv);
                    }
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception ee) {
            CommonUtils.setErrorMessage(ee.toString());
        } finally {
            db.endTransaction();
        }
        closeDatabase();
    }

    public boolean checkWelcomeToGroupMsg(ChatListItems chatListItems) {
        // Builds the expected greeting from the stored group name; a missing group row makes this
        // throw.
        String groupData = "welcome to " + getGroupFromGroupId(chatListItems.getChatMyGroupId()).getGroupName();
        String message = chatListItems.getChatData().getText();
        if (!TextUtils.isEmpty(message)) {
            String text = message.toLowerCase();
            // True only when the text is non-empty and equals "welcome to " plus the group name
            // ignoring case: for a group named Hikers, "Welcome to hikers" returns true. Null or
            // empty text returns false.
            text = text.toLowerCase().equalsIgnoreCase(groupData) ? "" : text;
            if (!TextUtils.isEmpty(text)) {
                return false;
            }
            return true;
        }
        return false;
    }

    public List<ChatListItems> insertChatsAndReturnList(JSONObject responseObject, int chatSize) {
        SQLiteDatabase db = openDatabase();
        // One transaction around all items; each item's failure is caught inside the loop, so the
        // batch still commits.
        db.beginTransaction();
        List<ChatListItems> chatsList = new ArrayList<>();
        for (int i = 0; i < chatSize; i++) {
            try {

                String data = responseObject.getJSONArray("data").getJSONObject(i).getString("chatText");
                ChatData chatData = GsonUtils.getInstance().fromJson(data, ChatData.class);
                // Status starts at sent, becomes delivered when isDelivered is true, and read
                // overrides both.
                int chatStatus = Constants.CHAT_STATUS.CHAT_SENT.ordinal();
                if (responseObject.getJSONArray("data").getJSONObject(i).getBoolean("isDelivered")) {
                    chatStatus = Constants.CHAT_STATUS.CHAT_DELIVERED.ordinal();
                }

                int chatIsUnread = 1;
                // A read message is also no longer unread: delivered but unread gives
                // CHAT_DELIVERED with unread 1, read gives CHAT_READ with unread 0.
                if (responseObject.getJSONArray("data").getJSONObject(i).getBoolean("isRead")) {
                    chatStatus = Constants.CHAT_STATUS.CHAT_READ.ordinal();
                    chatIsUnread = 0;
                }

                /** build the chat item to return **/
                ChatListItems cli = new ChatListItems();
                cli.setChatId(responseObject.getJSONArray("data").getJSONObject(i).getLong("chatID"));
                cli.setChatData(chatData);
                cli.setChatFromId(responseObject.getJSONArray("data").getJSONObject(i).getLong("fromUserID"));
                cli.setChatToId(responseObject.getJSONArray("data").getJSONObject(i).getLong("toUserID"));
                cli.setChatCreateTime(responseObject.getJSONArray("data").getJSONObject(i).getLong("chatCreateTime"));
                cli.setChatToken(responseObject.getJSONArray("data").getJSONObject(i).getLong("token"));
                // The group id is the sender's id negated, so one-to-one messages land in
                // negative-id conversation rows.
                cli.setChatMyGroupId(responseObject.getJSONArray("data").getJSONObject(i).getLong("fromUserID") * (-1));
                cli.setChatStatus(chatStatus);
                cli.setChatUnread(chatIsUnread == 1);

                // The item is added before the insert, so the returned list also contains messages
                // that the unique rule ignores.
                chatsList.add(cli);

                /** insert into db **/

                ContentValues cv = new ContentValues();
                cv.put(CHAT_ID, cli.getChatId());
                cv.put(CHAT_TEXT, ChatData.toJson(cli.getChatData()));
                cv.put(CHAT_FROM_ID, cli.getChatFromId());
                // The sender name is stored empty; getChatFromDatabase fills a name from the
                // contact table when one exists.
                cv.put(CHAT_FROM_NAME, "");
                cv.put(CHAT_TO_ID, cli.getChatToId());
                cv.put(CHAT_CREATE_TIME, cli.getChatCreateTime());
                cv.put(CHAT_TOKEN, cli.getChatToken());
                cv.put(CHAT_MY_GROUP_ID, cli.getChatMyGroupId());
                cv.put(CHAT_STATUS_2, chatStatus);
                cv.put(CHAT_IS_UNREAD, chatIsUnread);
                db.insert(TABLE_CHAT, null, cv);
                Log.i("isInserted", "dsfdsf");
            } catch (Exception ee) {

                CommonUtils.setErrorMessage(ee.toString());
            }
        }
        // Commits after the loop; a failure in an item only drops that item.
        db.setTransactionSuccessful();
        db.endTransaction();
        closeDatabase();
        return chatsList;
    }

    public void addNewChatNotification(ChatListItems chatItem) {
        try {
            SQLiteDatabase db = openDatabase();
            ContentValues cv = new ContentValues();
            // Only the payload, time, group and unread flag are stored; the chat id stays NULL,
            // and SQLite treats NULLs as distinct under the unique rule, so such rows never
            // collide.
            cv.put(CHAT_TEXT, ChatData.toJson(chatItem.getChatData()));
            cv.put(CHAT_CREATE_TIME, chatItem.getChatCreateTime());
            cv.put(CHAT_MY_GROUP_ID, chatItem.getChatMyGroupId());
            cv.put(CHAT_IS_UNREAD, chatItem.isChatUnread());
            db.insert(TABLE_CHAT, null, cv);
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
        closeDatabase();
    }

    public void updateChatData(ChatListItems data) {
        try {

            List<ChatListItems> groupList = new ArrayList<>();
            groupList.add(data);
            // Delegates to the list version with a single item.
            updateChatsData(groupList);

        } catch (Exception e) {

            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());

        }
    }

    public void updateChatsData(List<ChatListItems> chatItems) {
        SQLiteDatabase db = openDatabase();

        ChatListItems chatItem = null;
        try {
            long timestamp = System.currentTimeMillis();
            for (Iterator<ChatListItems> iterator = chatItems.iterator(); iterator.hasNext(); ) {
                chatItem = iterator.next();
                ContentValues cv = new ContentValues();
                cv.put(CHAT_ID, chatItem.getChatId());
                cv.put(CHAT_CREATE_TIME, chatItem.getChatCreateTime());
                cv.put(CHAT_TEXT, ChatData.toJson(chatItem.getChatData()));
                cv.put(CHAT_STATUS_2, chatItem.getChatStatus());
                // Rows are matched by token, which lets a locally sent message receive its server
                // id, time, payload and status.
                db.update(TABLE_CHAT, cv, CHAT_TOKEN + "=?", new String[]{String.valueOf(chatItem.getChatToken())});
            }

            // Only the last item decides which preference is updated: a negative group id updates
            // the one-to-one id, anything else the group id. An empty list leaves chatItem null
            // and the resulting exception is caught and reported.
            if (chatItem.getChatMyGroupId() < 0) {
                CommonUtils.updateLatestP2PChatId(userPreferences, chatItem.getChatId());
            } else {
                CommonUtils.updateLatestGroupChatId(userPreferences, chatItem.getChatId());
            }
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
        closeDatabase();
    }

    public void updateChatDataByChatIdGroupId(ChatListItems data) {
        try {
            List<ChatListItems> refreshedMultiMediaChats = new ArrayList<>();
            refreshedMultiMediaChats.add(data);
            updateChatsDataByChatIdGroupId(refreshedMultiMediaChats);
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    public void updateChatsDataByChatIdGroupId(List<ChatListItems> chatItems) {
        try {
            SQLiteDatabase db = openDatabase();
            for (ChatListItems chatItem : chatItems) {
                ContentValues cv = new ContentValues();
                cv.put(CHAT_ID, chatItem.getChatId());
                cv.put(CHAT_CREATE_TIME, chatItem.getChatCreateTime());
                cv.put(CHAT_TEXT, ChatData.toJson(chatItem.getChatData()));
                cv.put(CHAT_STATUS_2, chatItem.getChatStatus());
                // Unlike updateChatsData this matches on chat id and group id, so it can only
                // refresh rows that already have their server id.
                db.update(TABLE_CHAT, cv, CHAT_ID + "=? AND " + CHAT_MY_GROUP_ID + "=?", new String[]{String.valueOf(chatItem.getChatId()), String.valueOf(chatItem.getChatMyGroupId())});
            }
            closeDatabase();
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }

    }

    public int getUnreadMessagesCountForGroup(long groupId) {
        SQLiteDatabase db = openDatabase();
        // Counts rows flagged unread in one group; the alias lets the result be read by name.
        String selectQuery = "SELECT COUNT(" + CHAT_IS_UNREAD + ")  AS " + Constants.UNREAD_MESSAGES_COUNT + " FROM " + TABLE_CHAT + " WHERE " + CHAT_MY_GROUP_ID + "=" + groupId + " AND " + CHAT_IS_UNREAD + "=" + Constants.CHAT_UNREAD;
        Cursor cursor = null;
        int unreadMessagesCount = 0;
        try {
            cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                unreadMessagesCount = Integer.parseInt(cursor.getString(cursor.getColumnIndex(Constants.UNREAD_MESSAGES_COUNT)));
            }
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
        cursor.close();
        closeDatabase();
        return unreadMessagesCount;
    }

    public void markAllChatsReadForGroup(long groupId) {
        try {
            SQLiteDatabase db = openDatabase();
            ContentValues cv = new ContentValues();
            // false is stored as 0, so every message of the group stops counting as unread.
            cv.put(CHAT_IS_UNREAD, false);
            db.update(TABLE_CHAT, cv, CHAT_MY_GROUP_ID + "=?", new String[]{String.valueOf(groupId)});
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
        closeDatabase();
    }

    public void clearChatsForGroup(long groupId) {
        try {
            SQLiteDatabase db = openDatabase();
            // Removes the messages but keeps the group row and its stored preview.
            db.delete(TABLE_CHAT, CHAT_MY_GROUP_ID + "=?", new String[]{String.valueOf(groupId)});
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
        closeDatabase();
    }

    public void removeSelectedChatsOfGroup(long groupId, List<ChatListItems> checkedChats) {
        try {
            SQLiteDatabase db = openDatabase();
            for (ChatListItems sp : checkedChats) {
                db.delete(TABLE_CHAT, CHAT_MY_GROUP_ID + "=? AND " + CHAT_ID + "=?", new String[]{String.valueOf(groupId), String.valueOf(sp.getChatId())});
            }
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
        closeDatabase();
    }

    public long getMinimumChatId() {
        SQLiteDatabase db = openDatabase();
        String selectQuery = "SELECT MIN(" + CHAT_ID + ") FROM " + TABLE_CHAT;
        Cursor cursor = null;
        long minimumChatId = 0;
        try {
            cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                // MIN over an empty table is NULL, mapped to -1 here; a failure leaves the initial
                // 0.
                minimumChatId = cursor.getString(0) != null ? Long.parseLong(cursor.getString(0)) : -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
        cursor.close();
        closeDatabase();
        return minimumChatId;
    }

    /**
     * synchronized on the handler, so concurrent status updates run one at a time.
     */
    public synchronized void markChatsAsDelivered(String chats) {
        SQLiteDatabase db = openDatabase();
        try {
            ContentValues cv = new ContentValues();
            cv.put(CHAT_STATUS_2, Constants.CHAT_STATUS.CHAT_DELIVERED.ordinal());
            String[] chatArgs = idListArgs(chats);
            // Only one-to-one rows (negative group id) are changed, and rows already read are left
            // alone, so a late delivery receipt never lowers a read status.
            db.update(TABLE_CHAT, cv, CHAT_ID + " IN (" + placeholders(chatArgs.length) + ") AND " + CHAT_MY_GROUP_ID + "<0 AND " + CHAT_STATUS_2 + "!=" + Constants.CHAT_STATUS.CHAT_READ.ordinal(), chatArgs);
            closeDatabase();
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    public synchronized void markChatAsRead(String chats) {
        SQLiteDatabase db = openDatabase();
        try {
            ContentValues cv = new ContentValues();
            cv.put(CHAT_STATUS_2, Constants.CHAT_STATUS.CHAT_READ.ordinal());
            // Read receipts also clear the unread flag, again only for one-to-one rows.
            cv.put(CHAT_IS_UNREAD, false);
            String[] chatArgs = idListArgs(chats);
            db.update(TABLE_CHAT, cv, CHAT_ID + " IN (" + placeholders(chatArgs.length) + ") AND " + CHAT_MY_GROUP_ID + "<0", chatArgs);
            closeDatabase();
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    private static String[] idListArgs(String ids) {
        // Splits a comma list into bound values, trimming spaces and dropping blanks: " 4, ,7,"
        // gives ["4", "7"]. A null input gives an empty array.
        List<String> args = new ArrayList<>();
        if (ids != null) {
            for (String id : ids.split(",")) {
                String trimmed = id.trim();
                if (!trimmed.isEmpty()) {
                    args.add(trimmed);
                }
            }
        }
        return args.toArray(new String[0]);
    }

    private static String placeholders(int count) {
        // Builds one ? per value separated by commas: 3 gives "?,?,?" and 0 gives an empty string.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(i == 0 ? "?" : ",?");
        }
        return sb.toString();
    }

    public synchronized ArrayList<Long> getUnreadChatIds(long groupId, long myUserId) {
        SQLiteDatabase db = openDatabase();
        Cursor cursor = null;
        ArrayList<Long> chatIds = new ArrayList<Long>();
        try {
            // Unread messages of one group sent by others that already have a server id (id above
            // 0).
            String selectQuery = "SELECT " + CHAT_ID + " FROM " + TABLE_CHAT + " WHERE " + CHAT_MY_GROUP_ID + "=" + String.valueOf(groupId) + " AND " + CHAT_IS_UNREAD + "=1" + " AND " + CHAT_FROM_ID + "!=" + myUserId + " AND " + CHAT_ID + ">0";
            cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    chatIds.add(Long.parseLong(cursor.getString(0)));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
        cursor.close();
        closeDatabase();
        return chatIds;
    }

    public synchronized List<Long> getMyChatIdsWhoseStatusIsNotRead(long myUserId, long fromTime) {
        SQLiteDatabase db = openDatabase();
        Cursor cursor = null;
        List<Long> chatIds = null;
        try {
            chatIds = new ArrayList<>();
            // The caller's own one-to-one messages created at or after fromTime, with a server id,
            // that are not yet read; DISTINCT drops repeated ids.
            String selectQuery = "SELECT DISTINCT " + CHAT_ID + " FROM " + TABLE_CHAT + " WHERE " + CHAT_FROM_ID + "=" + String.valueOf(myUserId) + " AND " + CHAT_CREATE_TIME + ">=" + String.valueOf(fromTime) + " AND " + CHAT_ID + ">0 AND " + CHAT_MY_GROUP_ID + "<0 AND " + CHAT_STATUS_2 + "!=" + Constants.CHAT_STATUS.CHAT_READ.ordinal();
            cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    chatIds.add(Long.parseLong(cursor.getString(0)));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
        cursor.close();
        closeDatabase();
        return chatIds;
    }

    public void updateMyChatStatus(List<Chat> chats) {
        SQLiteDatabase db = openDatabase();
        try {
            for (Chat c : chats) {
                ContentValues cv = new ContentValues();
                // Status starts at sent, delivered when flagged, and read overrides both.
                int chatStatus = Constants.CHAT_STATUS.CHAT_SENT.ordinal();
                if (c.getIsDelivered()) {
                    chatStatus = Constants.CHAT_STATUS.CHAT_DELIVERED.ordinal();
                }
                if (c.getIsRead()) {
                    chatStatus = Constants.CHAT_STATUS.CHAT_READ.ordinal();
                }
                cv.put(CHAT_STATUS_2, chatStatus);
                // Matches by chat id alone, so rows with that id in any group get the status.
                db.update(TABLE_CHAT, cv, CHAT_ID + "=?", new String[]{String.valueOf(c.getChatID())});
            }
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
        closeDatabase();
    }


    /*

    FUNCTIONS TO HANDLE ALL CONTACTS RELATED ACTIVITIES

     */

    public List<UserLocal> getAllContacts(boolean isP2pContactsNeeded) {
        SQLiteDatabase db = openDatabase();
        String selectQuery;
        if (isP2pContactsNeeded == false) {
            // Without the flag the query lists contacts with id 0 or above and then those with
            // negative ids, each part sorted by lowercase name; only rows flagged as contacts
            // appear.
            selectQuery = "SELECT * FROM (SELECT t1.* FROM " + TABLE_USER + " t1 WHERE " + USER_ID + ">=0 AND " + USER_IS_IN_CONTACTS + "=1 " + "ORDER BY LOWER(" + USER_NAME + ")) " + "UNION ALL " + "SELECT * FROM (SELECT t2.* FROM " + TABLE_USER + " t2 WHERE " + USER_ID + "<0 AND " + USER_IS_IN_CONTACTS + "=1 ORDER BY LOWER(" + USER_NAME + "))";
        } else {
            // With the flag only contacts with id 0 or above are returned.
            selectQuery = "SELECT * FROM " + TABLE_USER + " WHERE " + USER_ID + ">=0 AND " + USER_IS_IN_CONTACTS + "=1 ORDER BY LOWER(" + USER_NAME + ")";
        }
        Cursor cursor = null;
        List<UserLocal> contactList = new ArrayList<>();
        try {
            cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    contactList.add(getUserData(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
        cursor.close();
        closeDatabase();
        return contactList;
    }

    public UserLocal getUserByPhone(String mobileNumber) {
        UserLocal contact = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = openDatabase();
            // Only rows whose user id is -1 are considered, so this finds phone-only entries.
            String selectQuery = "SELECT * FROM " + TABLE_USER + " WHERE " + USER_PHONE + "=? AND " + USER_ID + "=-1";
            cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(mobileNumber)});
            if (cursor.moveToFirst()) {
                contact = getUserData(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
        cursor.close();
        closeDatabase();
        return contact;
    }

    public UserLocal getUserById(long userId) {
        UserLocal contact = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = openDatabase();
            // Returns the first row with this id or null; getChatFromDatabase calls this for every
            // message it maps.
            String selectQuery = "SELECT * FROM " + TABLE_USER + " WHERE " + USER_ID + "=" + userId;
            cursor = db.rawQuery(selectQuery, null);

            if (cursor.moveToFirst()) {
                contact = getUserData(cursor);
            }

        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
        cursor.close();
        closeDatabase();
        return contact;
    }

    private UserLocal getUserData(Cursor cursor) {
        UserLocal contact = new UserLocal();
        try {
            // Id and flags are parsed from text; a failure is reported and the partly filled
            // contact is returned.
            contact.setUserID(Long.parseLong(cursor.getString(cursor.getColumnIndex(USER_ID))));
            contact.setName(cursor.getString(cursor.getColumnIndex(USER_NAME)));
            contact.setPic(cursor.getString(cursor.getColumnIndex(USER_PIC)));
            contact.setPhone(cursor.getString(cursor.getColumnIndex(USER_PHONE)));
            contact.setUserExtra(UserLocal.UserExtraDetails.fromJson(cursor.getString(cursor.getColumnIndex(USER_EXTRA_DETAILS))));
            contact.setMyContact(Integer.parseInt(cursor.getString(cursor.getColumnIndex(USER_IS_IN_CONTACTS))) == 1);
            contact.setContactVersion(String.valueOf(cursor.getString(cursor.getColumnIndex(CONTACT_VERSION))));
            contact.setUpdatedContactVersion(String.valueOf(cursor.getString(cursor.getColumnIndex(CONTACT_UPDATED_VERSION))));
            // Compares the two versions as integers: updated version 3 against version 2 gives
            // "1", equal versions give "0".
            contact.setIsContactUpdated(Integer.parseInt(cursor.getString(cursor.getColumnIndex(CONTACT_UPDATED_VERSION))) > Integer.parseInt(cursor.getString(cursor.getColumnIndex(CONTACT_VERSION))) ? "1" : "0");
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
        return contact;
    }

    public void insertUserDetails(List<UserLocal> userDetailsList) {
        SQLiteDatabase db = openDatabase();
        try {
            db.beginTransaction();
            // One ContentValues is reused and all six keys are put on each pass.
            ContentValues contact = new ContentValues();
            for (UserLocal userDetails : userDetailsList) {
                contact.put(USER_ID, userDetails.getUserID());
                contact.put(USER_NAME, userDetails.getName());
                contact.put(USER_PHONE, userDetails.getPhone());
                contact.put(USER_PIC, userDetails.getPic());
                contact.put(USER_IS_IN_CONTACTS, userDetails.isMyContact());
                contact.put(USER_EXTRA_DETAILS, UserLocal.UserExtraDetails.toJson(userDetails.getUserExtra()));
                // The unique phone rule with REPLACE deletes any old row with the same phone
                // first, so its contact versions fall back to the defaults of 0.
                db.insert(TABLE_USER, null, contact);
            }
            // Commits the whole list at once; an exception before here rolls all rows back.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        closeDatabase();
    }

    public void deleteUserEntries(List<UserLocal> userItems) {
        SQLiteDatabase db = openDatabase();
        for (UserLocal userItem : userItems) {
            // Deletes by phone, the table's unique key.
            db.delete(TABLE_USER, USER_PHONE + "=?", new String[]{userItem.getPhone()});

        }
        closeDatabase();

    }

    public void deletedeviceUserEntriesIfExists(List<UserLocal> userItems) {
        SQLiteDatabase db = openDatabase();
        for (UserLocal userItem : userItems) {
            // First removes rows by phone, then removes any row sharing a name with an item, so
            // contacts with the same name are deleted too.
            db.delete(TABLE_USER, USER_PHONE + "=?", new String[]{userItem.getPhone()});
        }
        for (UserLocal userItem : userItems) {
            db.delete(TABLE_USER, USER_NAME + "=?", new String[]{userItem.getName()});
        }
        closeDatabase();

    }

    public void deleteAllUserEntries() {
        try {
            SQLiteDatabase db = openDatabase();
            // No WHERE clause, so every user row is removed.
            db.delete(TABLE_USER, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
        closeDatabase();
    }

    public void updateSingleUserDetailsByUserId(UserLocal data) {
        try {
            List<UserLocal> refreshedMultiMediaChats = new ArrayList<>();
            refreshedMultiMediaChats.add(data);
            // Delegates to the list version with a single item.
            updateUserDetailsByUserId(refreshedMultiMediaChats);
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }


    public void updateUserDetailsByUserId(List<UserLocal> userItems) {
        SQLiteDatabase db = openDatabase();
        int size = userItems.size();
        for (int i = 0; i < size; i++) {
            ContentValues groupInfo = new ContentValues();
            UserLocal userItem = userItems.get(i);
            groupInfo.put(USER_ID, userItem.getUserID());
            groupInfo.put(USER_NAME, userItem.getName());
            groupInfo.put(USER_PHONE, userItem.getPhone());
            groupInfo.put(USER_PIC, userItem.getPic());
            // Rows are matched by user id; if the new phone belongs to another row, the unique
            // rule's REPLACE deletes that other row.
            db.update(TABLE_USER, groupInfo, USER_ID + "=?", new String[]{String.valueOf(userItem.getUserID())});
        }
        closeDatabase();

    }


    /*

    FUNCTIONS TO HANDLE ALL NOTIFICATION RELATED ACTIVITIES

     */

    public void addNotification(NotificationItem notificationItem) {
        SQLiteDatabase db = openDatabase();
        try {

            ContentValues cv = new ContentValues();
            cv.put(NOTIFICATION_TYPE, notificationItem.getNotificationType());
            cv.put(NOTIFICATION_PIC, notificationItem.getNotificationPic());
            cv.put(NOTIFICATION_MESSAGE, notificationItem.getNotificationMessage());
            cv.put(NOTIFICATION_TITLE, notificationItem.getNotificationTitle());
            cv.put(NOTIFICATION_TIME, notificationItem.getNotificationTime());
            cv.put(NOTIFICATION_DATA, notificationItem.getNotificationData());
            // The read flag is stored as 1 or 0; the id is assigned by SQLite because it is the
            // INTEGER PRIMARY KEY.
            cv.put(NOTIFICATION_IS_READ, notificationItem.isRead());
            db.insert(TABLE_NOTIFICATION, null, cv);

        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
        closeDatabase();
    }

    public List<NotificationItem> getAllNotifications() {
        List<NotificationItem> notifications = null;
        Cursor cursor = null;
        try {

            notifications = new ArrayList<>();
            SQLiteDatabase db = openDatabase();
            // Newest notification first.
            String selectQuery = "SELECT * FROM " + TABLE_NOTIFICATION + " ORDER BY " + NOTIFICATION_TIME + " DESC";
            cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    NotificationItem notification = new NotificationItem();
                    notification.setNotificationId(Long.parseLong(cursor.getString(cursor.getColumnIndex(NOTIFICATION_ID))));
                    notification.setNotificationType(cursor.getString(cursor.getColumnIndex(NOTIFICATION_TYPE)));
                    notification.setNotificationPic(cursor.getString(cursor.getColumnIndex(NOTIFICATION_PIC)));
                    notification.setNotificationMessage(cursor.getString(cursor.getColumnIndex(NOTIFICATION_MESSAGE)));
                    notification.setNotificationTitle(cursor.getString(cursor.getColumnIndex(NOTIFICATION_TITLE)));
                    notification.setNotificationTime(Long.parseLong(cursor.getString(cursor.getColumnIndex(NOTIFICATION_TIME))));
                    notification.setNotificationData(cursor.getString(cursor.getColumnIndex(NOTIFICATION_DATA)));
                    // Read only when the stored flag equals 1.
                    notification.setRead(Integer.parseInt(cursor.getString(cursor.getColumnIndex(NOTIFICATION_IS_READ))) == 1);
                    notifications.add(notification);
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
        cursor.close();
        closeDatabase();
        return notifications;
    }

    public void markAllNotificationsRead() {
        SQLiteDatabase db = openDatabase();
        try {
            ContentValues cv = new ContentValues();
            cv.put(NOTIFICATION_IS_READ, 1);
            // No WHERE clause, so every notification becomes read.
            db.update(TABLE_NOTIFICATION, cv, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
        closeDatabase();
    }

    public void removeNotificationById(long notificationId) {
        SQLiteDatabase db = openDatabase();
        try {
            db.delete(TABLE_NOTIFICATION, NOTIFICATION_ID + "=?", new String[]{String.valueOf(notificationId)});
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
        closeDatabase();
    }

    public void removeAllNotifications() {
        SQLiteDatabase db = openDatabase();
        try {
            db.delete(TABLE_NOTIFICATION, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
        closeDatabase();
    }

    public void removeNotificationByData(String type, String groupId, String userId) {
        SQLiteDatabase db = openDatabase();
        try {
            // The first two values must both appear somewhere in the data text, and the third
            // argument, userId, is compared exactly with the notification type column.
            db.delete(TABLE_NOTIFICATION, NOTIFICATION_DATA + " LIKE ? AND " + NOTIFICATION_DATA + " LIKE ? AND " + NOTIFICATION_TYPE + "=?", new String[]{"%" + type + "%", "%" + groupId + "%", String.valueOf(userId)});
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
        closeDatabase();
    }

    public void removeNotificationByDataAdmin(String groupId, String userId) {
        SQLiteDatabase db = openDatabase();
        try {
            // Same pattern without the type text: the group value must appear in the data and
            // userId must equal the type column.
            db.delete(TABLE_NOTIFICATION, NOTIFICATION_DATA + " LIKE ? AND " + NOTIFICATION_TYPE + "=?", new String[]{"%" + groupId + "%", String.valueOf(userId)});
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
        closeDatabase();
    }

    public int getUnreadNotificationsCount() {
        int unreadNotificationsCount = 0;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = openDatabase();
            // Counts notifications whose read flag is 0.
            String selectQuery = "SELECT COUNT(" + NOTIFICATION_ID + ") AS " + UNREAD_NOTIFICATIONS_COUNT + " FROM " + TABLE_NOTIFICATION + " WHERE " + NOTIFICATION_IS_READ + "=0";
            cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                unreadNotificationsCount = Integer.parseInt(cursor.getString(cursor.getColumnIndex(UNREAD_NOTIFICATIONS_COUNT)));
            }
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
        cursor.close();
        closeDatabase();
        return unreadNotificationsCount;
    }


    /*

    FUNCTIONS TO HANDLE ALL FILES RELATED ACTIVITIES

     */

    public void addFiles(List<FilePickerObject> fpo) {
        SQLiteDatabase db = openDatabase();
        // Clears the stored list first, outside the transaction, so the table then holds only the
        // files passed in.
        deleteAllFiles(db);
        try {
            db.beginTransaction();
            ContentValues cv = new ContentValues();
            // One ContentValues is reused; both keys are put on every pass.
            for (FilePickerObject fp : fpo) {
                cv.put(FILE_LOCATION, fp.getFilePath());
                cv.put(FILE_TYPE, fp.getFileType());
                db.insert(TABLE_FILES, null, cv);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        closeDatabase();
    }

    public List<String> getFilesByFileType(int type) {
        List<String> files = new ArrayList<>();
        SQLiteDatabase db = openDatabase();
        Cursor cursor = null;
        try {
            // Returns the locations of one type only, in table order.
            String selectQuery = "SELECT * FROM " + TABLE_FILES + " WHERE " + FILE_TYPE + "=" + type;
            cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    files.add(cursor.getString(cursor.getColumnIndex(FILE_LOCATION)));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
        cursor.close();
        closeDatabase();
        return files;
    }

    private void deleteAllFiles(SQLiteDatabase db) {
        try {
            db.delete(TABLE_FILES, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }


    /*

    FUNCTIONS TO HANDLE ALL SHARED PREFERENCES + DATABASE RELATED ACTIVITIES

     */

    public synchronized void addOfflineGroupDetails(OfflineGroupData offlineGroupData) {
        try {
            List<OfflineGroupData> offlineGroupDataList = new ArrayList<>();
            offlineGroupDataList.add(offlineGroupData);
            addOfflineGroupsDetails(offlineGroupDataList);
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    public synchronized void addOfflineGroupsDetails(List<OfflineGroupData> offlineDataItems) {
        SQLiteDatabase db = openDatabase();
        try {
            db.beginTransaction();
            ContentValues cv = new ContentValues();
            // The unique group id rule with REPLACE keeps a single offline row per group; the
            // newest data wins.
            for (OfflineGroupData ogd : offlineDataItems) {
                cv.put(OFFLINE_GROUP_ID, ogd.getGroupId());
                cv.put(OFFLINE_GROUP_DATA, ogd.getDetails());
                cv.put(OFFLINE_GROUP_UNIQUE_NAME, ogd.getGroupUniqueName());
                db.insert(TABLE_OFFLINE_DETAILS, null, cv);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        closeDatabase();
    }

    public void changeCreatorOfTheGroup(String groupDetails, long groupId, long creatorId) {
        SQLiteDatabase db = openDatabase();
        try {
            ContentValues cv = new ContentValues();
            cv.put(OFFLINE_GROUP_DATA, groupDetails);
            // Two separate updates without a transaction: the offline JSON first, then the creator
            // in the group row.
            db.update(TABLE_OFFLINE_DETAILS, cv, OFFLINE_GROUP_ID + "=?", new String[]{String.valueOf(groupId)});
            ContentValues cv2 = new ContentValues();
            cv2.put(GROUP_CREATED_BY, creatorId);
            db.update(TABLE_GROUP, cv2, GROUP_ID + "=?", new String[]{String.valueOf(groupId)});
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
        closeDatabase();
    }

    public OfflineGroupData getOfflineGroupDetails(long groupId, String uniqueName) {
        SQLiteDatabase db = openDatabase();
        Cursor cursor = null;
        OfflineGroupData offlineGroupData = null;
        try {
            String selectQuery;
            String[] selectionArgs = null;
            // A nonzero group id is looked up directly; id 0 falls back to the unique name.
            if (groupId != 0) {
                selectQuery = "SELECT * FROM " + TABLE_OFFLINE_DETAILS + " WHERE " + OFFLINE_GROUP_ID + "=" + groupId;
            } else {
                selectQuery = "SELECT * FROM " + TABLE_OFFLINE_DETAILS + " WHERE " + OFFLINE_GROUP_UNIQUE_NAME + "=?";
                selectionArgs = new String[]{String.valueOf(uniqueName)};
            }
            cursor = db.rawQuery(selectQuery, selectionArgs);
            // When several rows match, the loop keeps the last one; no match returns null.
            if (cursor.moveToFirst()) {
                do {
                    offlineGroupData = new OfflineGroupData();
                    offlineGroupData.setGroupId(Long.parseLong(cursor.getString(cursor.getColumnIndex(OFFLINE_GROUP_ID))));
                    offlineGroupData.setGroupUniqueName(cursor.getString(cursor.getColumnIndex(OFFLINE_GROUP_UNIQUE_NAME)));
                    offlineGroupData.setDetails(cursor.getString(cursor.getColumnIndex(OFFLINE_GROUP_DATA)));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
        cursor.close();
        closeDatabase();
        return offlineGroupData;
    }

    public boolean deleteDatabase(Context context) {
        try {
            // Deletes the file only when no borrow is open, and returns true without checking the
            // result of the platform call.
            if (!isDatabaseInUse()) {
                context.deleteDatabase(DATABASE_NAME);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
        return false;
    }

    public List<ChatListItems> getFifetyChatsFromGroupId(long groupId, int pageNo) {
        List<ChatListItems> chatListItemsList = new ArrayList<>();
        SQLiteDatabase db = openDatabase();
        Cursor cursor = null;
        try {
            // pageNo is a row offset and the page size comes from
            // Constants.conversationPaginationCount, newest first.
            String selectQuery = "SELECT * FROM " + TABLE_CHAT + " WHERE " + CHAT_MY_GROUP_ID + "=" + groupId + " ORDER BY " + CHAT_CREATE_TIME + " DESC LIMIT " + pageNo + "," + Constants.conversationPaginationCount;
            cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    ChatListItems chatListItems = getChatFromDatabase(cursor);
                    // Media messages get their URLs checked against local storage before being
                    // returned; the change is not written back to the table.
                    if (CommonUtils.isMultimediaChat(chatListItems.getChatData())) {
                        ChatData chatData = dataRefreshingIfAvailableInLocal(chatListItems.getChatData());
                        chatListItems.setChatData(chatData);
                    }
                    chatListItemsList.add(chatListItems);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
        cursor.close();
        closeDatabase();
        return chatListItemsList;
    }

    public void updateGroupDetailsFromPaginationApi(List<GroupListItems> groupListItems) {
        SQLiteDatabase db = openDatabase();
        try {
            // Updates all groups in one transaction, catching each row's failure so the others
            // still commit.
            db.beginTransaction();
            for (GroupListItems groupListItem : groupListItems) {
                try {
                    ContentValues cv = new ContentValues();
                    cv.put(GROUP_CREATED_BY, groupListItem.getGroupCreatorId());
                    cv.put(GROUP_IS_APPROVED, groupListItem.isGroupIsApproved());
                    cv.put(GROUP_DESC, groupListItem.getGroupDesc());
                    cv.put(GROUP_IS_PRIVATE_GROUP, groupListItem.isGroupIsPrivate());
                    cv.put(GROUP_PIC, groupListItem.getGroupPic());
                    cv.put(GROUP_CREATE_TIME, groupListItem.getGroupCreateTime());
                    cv.put(GROUP_TOTAL_MEMBERS, groupListItem.getGroupTotalMembers());
                    cv.put(GROUP_UNIQUE_NAME, groupListItem.getGroupUniqueName());
                    cv.put(GROUP_NAME, groupListItem.getGroupName());
                    cv.put(GROUP_UPDATED_TIME, groupListItem.getGroupUpdateTime());
                    // Only existing groups are updated; groups not stored locally are not created
                    // here.
                    db.update(TABLE_GROUP, cv, GROUP_ID + "=?", new String[]{String.valueOf(groupListItem.getGroupId())});
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.setErrorMessage(e.toString());
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        closeDatabase();
    }

    public List<ChatListItems> getAllChats() {
        Cursor cursor = null;
        List<ChatListItems> chatListItems = new ArrayList<>();
        try {
            SQLiteDatabase db = openDatabase();
            // Maps every message in the table, so each row also triggers a contact lookup.
            String selectQuery = "SELECT * FROM " + TABLE_CHAT;
            cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    ChatListItems chatListItem = getChatFromDatabase(cursor);
                    chatListItems.add(chatListItem);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
        cursor.close();
        closeDatabase();
        return chatListItems;

    }

    public void removeChatByIdwithoutMultimedia(long chatId) {
        try {
            SQLiteDatabase db = openDatabase();
            // Deletes every message with an id at or below chatId, in any group, except those
            // whose payload contains one of five media paths for image, gif, audio, video and
            // document.
            db.delete(TABLE_CHAT, CHAT_ID + "<= ?  AND " + CHAT_TEXT + " NOT LIKE '%" + "https://storage.example/chatdata/chat/image/" + "%' AND " + CHAT_TEXT + " NOT LIKE '%" + "https://storage.example/chatdata/chat/gif/" + "%' AND " + CHAT_TEXT + " NOT LIKE '%" + "https://storage.example/chatdata/chat/audio/" + "%' AND " + CHAT_TEXT + " NOT LIKE '%" + "https://storage.example/chatdata/chat/video/" + "%' AND " + CHAT_TEXT + " NOT LIKE '%" + "https://storage.example/chatdata/chat/doc/" + "%'", new String[]{String.valueOf(chatId)});
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
        closeDatabase();
    }

    public List<ChatListItems> getPendingBroadcastChats() {

        List<ChatListItems> chatListItemsList = null;

        try {

            chatListItemsList = new ArrayList<>();
            SQLiteDatabase db = openDatabase();
            // Creates the broadcast tables when missing before reading.
            onCreate(db);
            // Selects broadcast messages whose id is at or below the pending-status ordinal and
            // that do not contain one of the five media paths, oldest first.
            String selectQuery = "SELECT * FROM " + TABLE_BROADCAST_CHATS + " WHERE " + BROADCAST_CHAT_ID + "<=" + Constants.CHAT_STATUS.CHAT_PENDING.ordinal() + " AND " + BROADCAST_TEXT + " NOT LIKE '%" + "https://storage.example/chatdata/chat/image/" + "%' AND " + BROADCAST_TEXT + " NOT LIKE '%" + "https://storage.example/chatdata/chat/gif/" + "%' AND " + BROADCAST_TEXT + " NOT LIKE '%" + "https://storage.example/chatdata/chat/audio/" + "%' AND " + BROADCAST_TEXT + " NOT LIKE '%" + "https://storage.example/chatdata/chat/video/" + "%' AND " + BROADCAST_TEXT + " NOT LIKE '%" + "https://storage.example/chatdata/chat/doc/" + "%' ORDER BY " + BROADCAST_CHAT_CREATE_TIME;

            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {


                    // Each row is mapped in its own try, so one bad row does not stop the rest.
                    try {


                        ChatListItems chatListItem = getBroadcastChatFromDatabase(cursor);
                        chatListItemsList.add(chatListItem);

                    } catch (Exception e) {

                        e.printStackTrace();
                        CommonUtils.setErrorMessage(e.toString());

                    }


                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {

            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());

        }

        closeDatabase();
        return chatListItemsList;
    }

    public void updateGroupVisibility(ChatListItems chat){

        SQLiteDatabase db = openDatabase();

        try {
            ContentValues groupInfo = new ContentValues();
            // Stores the chat's broadcast flag on its group, which hides or shows the group in the
            // lists.
            groupInfo.put(IS_BROADCAST, chat.isBroadcast());
            db.update(TABLE_GROUP, groupInfo, GROUP_ID + "=?", new String[]{String.valueOf(chat.getChatMyGroupId())});
            closeDatabase();
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }

    }

    public void setGroupVisible(long groupId){

        try {
            SQLiteDatabase db = openDatabase();

            ContentValues groupInfo = new ContentValues();
            // false is stored as 0, which makes the group visible again.
            groupInfo.put(IS_BROADCAST, false);
            db.update(TABLE_GROUP, groupInfo, GROUP_ID + "=?", new String[]{String.valueOf(groupId)});

            closeDatabase();
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }

    }

    public boolean getGroupVisibility(long groupId){

        Cursor cursor = null;
        boolean isGroupVisible = false;

        try {

            SQLiteDatabase db = openDatabase();
            String selectQuery = " SELECT " + IS_BROADCAST + " FROM "+  TABLE_GROUP + " WHERE " + GROUP_ID + "=" + groupId;
            cursor = db.rawQuery(selectQuery, null);

            if (cursor.moveToFirst()) {

                do {
                    // Visible means the flag is 0; when no row exists the method returns false.
                    isGroupVisible = cursor.getInt(cursor.getColumnIndex(IS_BROADCAST)) == 0;
                } while (cursor.moveToNext());

            }

        } catch (Exception e) {

            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());

        }

        cursor.close();
        closeDatabase();

        return isGroupVisible;
    }

    public UserLocal getParticularContact(long userId){

        SQLiteDatabase db = openDatabase();
        // Starts with an empty contact, so a missing user returns an empty object instead of null;
        // when several rows match, the last one is kept.
        UserLocal contact = new UserLocal();
        Cursor cursor = null;

        try {
            String selectQuery = "SELECT * FROM " + TABLE_USER + " WHERE " + USER_ID + "=" + userId;
            cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {

                do {
                    contact = getUserData(cursor);
                } while (cursor.moveToNext());

            }
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }

        cursor.close();
        closeDatabase();

        return contact;
    }

    public long getLocalDbChatCount(){

        long count = 0;

        SQLiteDatabase db = openDatabase();

        // Counts all rows of the table, including rows without a chat id.
        count = DatabaseUtils.queryNumEntries(db, TABLE_CHAT);
        closeDatabase();

        return count;

    }

    public long getLocalGroupCount(){

        long count = 0;

        SQLiteDatabase db = openDatabase();

        // Counts every group row, one-to-one and broadcast rows included.
        count = DatabaseUtils.queryNumEntries(db, TABLE_GROUP);
        closeDatabase();

        return count;

    }

    public void updateP2pChatName(long userId, ChatListItems cld){

        SQLiteDatabase db = openDatabase();

        ContentValues cv = new ContentValues();
        // Borrows the connection again inside this borrow; the counter keeps the database open.
        UserLocal contact = getUserById(userId);
        // The sender's name is written only when the user has no contact row, so stored contact
        // names are not overwritten.
        if (contact == null){

            cv.put(GROUP_NAME, cld.getChatFromName());
            db.update(TABLE_GROUP, cv, GROUP_ID + "=?", new String[]{String.valueOf(userId)});

        }

        closeDatabase();

    }

    public void updatePendingChatStatus(ChatListItems cli){

        try {
            SQLiteDatabase db = openDatabase();

            ContentValues broadchatValue = new ContentValues();
            broadchatValue.put(BROADCAST_CHAT_ID, cli.getChatId());
            broadchatValue.put(BROADCAST_STATUS, cli.getChatStatus());
            broadchatValue.put(BROADCAST_TEXT, GsonUtils.getInstance().toJson(cli.getChatData()));

            // Same update as updateBroadcastChatData: the row with this token gets the server id,
            // status and payload.
            db.update(TABLE_BROADCAST_CHATS, broadchatValue, BROADCAST_TOKEN + "=?", new String[]{String.valueOf(cli.getChatToken())});
            closeDatabase();

        } catch (Exception e){
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }

    }

    public long getLatestGroupUpdatedTime(){

        SQLiteDatabase db = openDatabase();
        Cursor cursor = null;
        long latestGroupUpdatedTime = 0;

        try {

            // MAX over an empty table is NULL; parsing it throws, and the catch leaves the result
            // at 0.
            String selectQuery = "SELECT MAX(" + GROUP_UPDATED_TIME + ") FROM " + TABLE_GROUP;
            cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                latestGroupUpdatedTime = Long.parseLong(cursor.getString(0));
            }
            cursor.close();
        } catch (Exception e){

            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());

        }

        closeDatabase();

        return latestGroupUpdatedTime;
    }

    public Map<Long, String> getAllUnsubcribedGroupsIDs(String groupIdsStr){

        Map<Long, String> offlineGroups = new HashMap<>();

        SQLiteDatabase db = openDatabase();
        String selectQuery ;

        String[] groupIdArgs = idListArgs(groupIdsStr);
        // Real groups (id above 0) that are not broadcasts and are missing from the given list; an
        // empty list gives NOT IN (), which matches every such group.
        selectQuery = "SELECT " + GROUP_ID + "," + GROUP_UNIQUE_NAME + " FROM "+  TABLE_GROUP + " WHERE " + IS_BROADCAST + " =0" + " AND "+  GROUP_ID + ">0 AND "+  GROUP_ID + " NOT IN (" + placeholders(groupIdArgs.length) + ")";

        Cursor cursor = db.rawQuery(selectQuery, groupIdArgs);
        if (cursor.moveToFirst()) {
            do {

                // Maps each group id to its unique name.
                offlineGroups.put(Long.parseLong(cursor.getString(cursor.getColumnIndex(GROUP_ID))), cursor.getString(cursor.getColumnIndex(GROUP_UNIQUE_NAME)));

            } while (cursor.moveToNext());
        }
        cursor.close();
        closeDatabase();

        return offlineGroups;

    }

    public void updateAllLatestGroupChat(List<GroupListItems> groupItemList){

        SQLiteDatabase db = openDatabase();
        try {
            for (GroupListItems g : groupItemList) {
                ContentValues groupInfo = new ContentValues();
                // Writes only the preview JSON; the latest message time is left unchanged even
                // though each item carries one.
                groupInfo.put(GROUP_LATEST_CHAT, GsonUtils.getInstance().toJson(g.getLatestChatForGroup()));
                db.update(TABLE_GROUP, groupInfo, GROUP_ID + "=?", new String[]{String.valueOf(g.getGroupId())});
            }
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
            closeDatabase();
        }
        closeDatabase();
    }

    // Points media that is not stored locally back to its remote copy and marks the download as cancelled
    public ChatData dataRefreshingIfAvailableInLocal(ChatData chatData) {

        // Only the first media kind present is handled, in the order image, gif, audio, video,
        // document; the object is changed in place and returned.
        if (chatData.getChatImage() != null) {
            String imageUrl = chatData.getChatImage().getImageUrl();
            // URLs that already point at the remote media store are left alone.
            if (!imageUrl.contains("https://s3.ap-south-1.amazonaws.com/sample-media-bucket/")) {
                // The local file name is the last path segment with "_pre_download" replaced by
                // "_normal": ".../abc_pre_download.jpg" is looked for as abc_normal.jpg in
                // internal storage.
                String token = imageUrl.substring(imageUrl.lastIndexOf("/") + 1).replace("_pre_download", "_normal");
                String fileDirectory = CommonUtils.getInternalStorageDirectory() + "/" + token;
                File file = new File(fileDirectory);
                if (!file.exists()) {
                    // When that file is missing the name is turned back into its "_pre_download"
                    // form and the URL is pointed at the remote image path, so abc_normal.jpg
                    // becomes abc_pre_download.jpg there.
                    String existingToken = imageUrl.substring(imageUrl.lastIndexOf("/") + 1).replace("_normal", "_pre_download");
                    String preFetchedImageUrl = "https://s3.ap-south-1.amazonaws.com/sample-media-bucket/chat/image/" + existingToken;
                    chatData.getChatImage().setImageUrl(preFetchedImageUrl);
                    // Marking the download as cancelled tells the media views that the file still
                    // has to be fetched.
                    chatData.getMultimediaStatus().setMultimediaStatus(Constants.CHAT_MULTIMEDIA_STATUS.CHAT_MULTIMEDIA_DOWNLOADING_CANCELLED.ordinal());
                }
            }
        } else if (chatData.getChatGIF() != null) {
            String gifUrl = chatData.getChatGIF().getGifUrl();
            if (!gifUrl.contains("https://s3.ap-south-1.amazonaws.com/sample-media-bucket/")) {
                // GIF, audio, video and document names are used unchanged, with no suffix swap.
                String token = gifUrl.substring(gifUrl.lastIndexOf("/") + 1);
                String fileDirectory = CommonUtils.getInternalStorageDirectory() + "/" + token;
                File file = new File(fileDirectory);
                if (!file.exists()) {
                    String preFetchedGifUrl = "https://s3.ap-south-1.amazonaws.com/sample-media-bucket/chat/gif/" + token;
                    chatData.getChatGIF().setGifUrl(preFetchedGifUrl);
                    chatData.getMultimediaStatus().setMultimediaStatus(Constants.CHAT_MULTIMEDIA_STATUS.CHAT_MULTIMEDIA_DOWNLOADING_CANCELLED.ordinal());
                }
            }
        } else if (chatData.getChatAudio() != null) {
            String audioUrl = chatData.getChatAudio().getAudioUrl();
            if (!audioUrl.contains("https://s3.ap-south-1.amazonaws.com/sample-media-bucket/")) {
                String token = audioUrl.substring(audioUrl.lastIndexOf("/") + 1);
                String fileDirectory = CommonUtils.getInternalStorageDirectory() + "/" + token;
                File file = new File(fileDirectory);
                if (!file.exists()) {
                    String preFetchedAudioUrl = "https://s3.ap-south-1.amazonaws.com/sample-media-bucket/chat/audio/" + token;
                    chatData.getChatAudio().setAudioUrl(preFetchedAudioUrl);
                    chatData.getMultimediaStatus().setMultimediaStatus(Constants.CHAT_MULTIMEDIA_STATUS.CHAT_MULTIMEDIA_DOWNLOADING_CANCELLED.ordinal());
                }
            }
        } else if (chatData.getChatVideo() != null) {
            String videoUrl = chatData.getChatVideo().getVideoUrl();
            if (!videoUrl.contains("https://s3.ap-south-1.amazonaws.com/sample-media-bucket/")) {
                String token = videoUrl.substring(videoUrl.lastIndexOf("/") + 1);
                String fileDirectory = CommonUtils.getInternalStorageDirectory() + "/" + token;
                File file = new File(fileDirectory);
                if (!file.exists()) {
                    String preFetchedVideoUrl = "https://s3.ap-south-1.amazonaws.com/sample-media-bucket/chat/video/" + token;
                    chatData.getChatVideo().setVideoUrl(preFetchedVideoUrl);
                    chatData.getMultimediaStatus().setMultimediaStatus(Constants.CHAT_MULTIMEDIA_STATUS.CHAT_MULTIMEDIA_DOWNLOADING_CANCELLED.ordinal());
                }
            }
        } else if (chatData.getChatDocument() != null) {
            String documentUrl = chatData.getChatDocument().getDocUrl();
            if (!documentUrl.contains("https://s3.ap-south-1.amazonaws.com/sample-media-bucket/")) {
                String token = documentUrl.substring(documentUrl.lastIndexOf("/") + 1);
                String fileDirectory = CommonUtils.getInternalStorageDirectory() + "/" + token;
                File file = new File(fileDirectory);
                if (!file.exists()) {
                    String preFetchedDocUrl = "https://s3.ap-south-1.amazonaws.com/sample-media-bucket/chat/doc/" + token;
                    chatData.getChatDocument().setDocUrl(preFetchedDocUrl);
                    chatData.getMultimediaStatus().setMultimediaStatus(Constants.CHAT_MULTIMEDIA_STATUS.CHAT_MULTIMEDIA_DOWNLOADING_CANCELLED.ordinal());
                }
            }
        }
        return chatData;
    }

    public void addUnreadCounts(HashMap<Long, Long> data){

        try {

            SQLiteDatabase db = openDatabase();
            // Each key is a group id and its value the unread count for that group.
            Iterator mapIterator = data.keySet().iterator();

            while (mapIterator.hasNext()) {

                long currentGroupId = (long) mapIterator.next();
                long unReadMsgCount = data.get(currentGroupId);

                ContentValues cv = new ContentValues();
                cv.put(CHAT_UNREAD_COUNT, unReadMsgCount);

                // Groups that are not stored are simply not updated.
                db.update(TABLE_GROUP, cv, GROUP_ID + " = ?",new String[]{String.valueOf(currentGroupId)});

            }

        }catch (Exception e){

            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());

        }

        closeDatabase();

    }

    public HashMap<Long, Long> getGroupsWithUnreadChatCount(){

        Cursor cursor = null;
        HashMap<Long, Long> groupsMap = new HashMap<>();

        try {

            SQLiteDatabase db = openDatabase();
            // Includes any group whose counter is not 0, so negative counters are returned too.
            String selectQuery = "SELECT * FROM " + TABLE_GROUP + " WHERE " + CHAT_UNREAD_COUNT + " !=0 ";

            cursor = db.rawQuery(selectQuery, null);

            if (cursor.moveToFirst()) {
                do {

                    // Maps each group id to its stored unread count.
                    groupsMap.put(Long.parseLong(cursor.getString(cursor.getColumnIndex(GROUP_ID))), Long.parseLong(cursor.getString(cursor.getColumnIndex(CHAT_UNREAD_COUNT))));

                } while (cursor.moveToNext());
            }
            cursor.close();

        } catch (Exception e) {

            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());

        }

        closeDatabase();

        return groupsMap;

    }

    public void updateUnreadCounts(GroupListItems g){

        try {

            SQLiteDatabase db = openDatabase();

            ContentValues cv = new ContentValues();
            // Writes the counter carried by the item, replacing the stored value.
            cv.put(CHAT_UNREAD_COUNT, g.getUnreadMessagesCountForGroup());

            db.update(TABLE_GROUP, cv, GROUP_ID + " = ?",new String[]{String.valueOf(g.getGroupId())});

        }catch (Exception e){

            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());

        }

        closeDatabase();

    }

    public long getUnreadCountByGroupId(long groupId){

        Cursor cursor = null;
        long groupUnreadCount = 0;

        try {

            SQLiteDatabase db = openDatabase();
            // Returns 0 when the group has no row or the value cannot be parsed.
            String selectQuery = "SELECT " + CHAT_UNREAD_COUNT + " from " + TABLE_GROUP + " WHERE " + GROUP_ID + " = " + groupId;

            cursor = db.rawQuery(selectQuery, null);

            if (cursor.moveToFirst()) {

                groupUnreadCount = Long.parseLong(cursor.getString(cursor.getColumnIndex(CHAT_UNREAD_COUNT)));

            }

        } catch (Exception e) {

            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());

        }

        closeDatabase();

        return groupUnreadCount;
    }

    public void insertNonSelmerenContacts(List<UserLocal> userDetailsList) {
        SQLiteDatabase db = openDatabase();
        try {
            db.beginTransaction();
            ContentValues contact = new ContentValues();
            for (UserLocal userLocal : userDetailsList) {
                contact.put(USER_ID, userLocal.getUserID());
                contact.put(USER_NAME, userLocal.getName());
                contact.put(USER_PHONE, userLocal.getPhone());
                contact.put(USER_PIC, userLocal.getPic());
                // These contacts are always flagged as contacts, whatever the item says.
                contact.put(USER_IS_IN_CONTACTS, 1);
                contact.put(USER_EXTRA_DETAILS, UserLocal.UserExtraDetails.toJson(userLocal.getUserExtra()));
                // Unlike insertUserDetails, this path also writes the contact versions and the
                // updated flag.
                contact.put(CONTACT_VERSION, userLocal.getContactVersion());
                contact.put(CONTACT_UPDATED_VERSION, userLocal.getUpdatedContactVersion());
                contact.put(IS_CONTACT_UPDATED, userLocal.getIsContactUpdated());
                // The unique phone rule with REPLACE turns a repeated phone into a replacement of
                // the old row.
                db.insert(TABLE_USER, null, contact);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        closeDatabase();
    }

    public void updateGroupTableName(Map<Long, String> groupUserDetailsToUpdateList) {
        SQLiteDatabase db = openDatabase();
        try {
            db.beginTransaction();

            for (Long userId : groupUserDetailsToUpdateList.keySet()) {
                try {
                    ContentValues cv = new ContentValues();
                    cv.put(GROUP_NAME, groupUserDetailsToUpdateList.get(userId));
                    // Each key is a user id and its one-to-one conversation row is the negated id:
                    // user 42 renames group -42.
                    db.update(TABLE_GROUP, cv, GROUP_ID + " = ?", new String[]{String.valueOf(userId * (-1))});
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        closeDatabase();
    }

    public void updateSelmerenContacts(JSONArray responseArray) {
        SQLiteDatabase db = openDatabase();
        try {
            db.beginTransaction();
            for (int i = 0; i < responseArray.length(); i++) {
                try {
                    ContentValues cv = new ContentValues();
                    // Matches by phone and stores the server user id and the contact flag on that
                    // row.
                    cv.put(USER_ID, responseArray.getJSONObject(i).getString("userID"));
                    // A blank picture keeps the stored one; a missing "pic" key throws
                    // JSONException, and that entry is skipped.
                    if (!TextUtils.isEmpty(responseArray.getJSONObject(i).getString("pic"))) {
                        cv.put(USER_PIC, responseArray.getJSONObject(i).getString("pic"));
                    }
                    cv.put(USER_IS_IN_CONTACTS, 1);
                    db.update(TABLE_USER, cv, USER_PHONE + " = ?", new String[]{responseArray.getJSONObject(i).getString("phone")});
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        closeDatabase();
    }

    public void deleteAllEntriesOfContacts() {
        SQLiteDatabase db = openDatabase();
        try {
            db.beginTransaction();
            // Same effect as deleteAllUserEntries, but inside a transaction.
            db.delete(TABLE_USER, null, null);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        closeDatabase();
    }

    public List<GroupListItems> searchFilteredList(String query){

        List<GroupListItems> groupListItems = new ArrayList<>();
        SQLiteDatabase db = openDatabase();
        // Case handling follows SQLite LIKE, which ignores case for ASCII letters; % and _ in the
        // query act as wildcards.
        String selectQuery = "Select * from " + TABLE_GROUP + " WHERE " + GROUP_NAME + " LIKE ?";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{"%" + query + "%"});
        if (cursor.moveToFirst()) {

            do {

                GroupListItems group = new GroupListItems();
                group.setGroupId(Long.parseLong(cursor.getString(cursor.getColumnIndex(GROUP_ID))));
                group.setGroupName(cursor.getString(cursor.getColumnIndex(GROUP_NAME)));
                group.setGroupPic(cursor.getString(cursor.getColumnIndex(GROUP_PIC)));
                group.setLatestMessageTime(Long.parseLong(cursor.getString(cursor.getColumnIndex(GROUP_LATEST_MESSAGE_TIME))));
                group.setGroupUpdateTime(Long.parseLong(cursor.getString(cursor.getColumnIndex(GROUP_UPDATED_TIME))));
                if (cursor.getString(cursor.getColumnIndex(GROUP_LATEST_CHAT)) != null) {
                    group.setLatestChatForGroup(GsonUtils.getInstance().fromJson(cursor.getString(cursor.getColumnIndex(GROUP_LATEST_CHAT)), ChatListItems.class));
                }
                group.setGroupIsApproved(Integer.parseInt(cursor.getString(cursor.getColumnIndex(GROUP_IS_APPROVED))) == 1);
                group.setUnreadMessagesCountForGroup(Integer.parseInt(cursor.getString(cursor.getColumnIndex(CHAT_UNREAD_COUNT))));
                group.setGroupIsPrivate(Integer.parseInt(cursor.getString(cursor.getColumnIndex(GROUP_IS_PRIVATE_GROUP))) == 1);
                groupListItems.add(group);

            } while (cursor.moveToNext());
        }

        cursor.close();
        closeDatabase();
        return groupListItems;
    }

    public List<GroupListItems> searchedFilteredList(String query){

        List<GroupListItems> searchedMessagesItems = new ArrayList<>();
        SQLiteDatabase db = openDatabase();
        // Searches message payloads rather than group names.
        String selectQuery = "Select * from " + TABLE_CHAT + " WHERE " + CHAT_TEXT + " LIKE ?";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{"%" + query + "%"});
        if (cursor.moveToFirst()) {

            do {

                ChatListItems chat = getChatFromDatabase(cursor);
                // Borrows the connection again for each match; every matching message becomes its
                // own entry, so two matches in one group give two entries.
                GroupListItems group = getGroupFromGroupId(chat.getChatMyGroupId());
                group.setLatestMessageTime(chat.getChatCreateTime());
                group.setLatestChatForGroup(chat);
                // Result type 1 marks these entries as message hits, with that message set as the
                // group's latest chat.
                group.setResultDataType(1);
                searchedMessagesItems.add(group);

            } while (cursor.moveToNext());
        }

        cursor.close();
        closeDatabase();

        if (searchedMessagesItems.size() > 0) {
            // Only the first hit carries the section title flag.
            searchedMessagesItems.get(0).setShowTypeTitle(1);
        }

        return searchedMessagesItems;
    }

    public List<GroupListItems> getAllGroupsWihoutPagination(String allGroupIds) {

        Map<Long, String> offlineGroups = null;
        try {
            offlineGroups = CommonUtils.getofflinecontact(userPreferences);
        } catch (Exception e) {
            e.printStackTrace();
        }
        List<GroupListItems> groupDetails = new ArrayList<>();
        SQLiteDatabase db = openDatabase();
        String selectQuery;
        String[] groupIdArgs = null;

        if (allGroupIds.equals("")) {

            // Same rows as getAllGroups but without order, limit or offset, and with fewer fields
            // filled.
            selectQuery = "SELECT * FROM " + TABLE_GROUP + " WHERE " + IS_BROADCAST + " =0 ";

        } else {

            groupIdArgs = idListArgs(allGroupIds);
            // The union adds every non-broadcast one-to-one row to the listed groups, with no
            // ORDER BY, so the order is whatever SQLite returns.
            selectQuery = "SELECT * FROM " + TABLE_GROUP + " WHERE " + IS_BROADCAST + " =0 " + " AND group_id<0 union " + "SELECT * FROM " + TABLE_GROUP + " WHERE " + IS_BROADCAST + " =0 " + " AND group_id IN (" + placeholders(groupIdArgs.length) + ")";

        }

        Cursor cursor = db.rawQuery(selectQuery, groupIdArgs);
        if (cursor.moveToFirst()) {
            do {
                GroupListItems group = new GroupListItems();
                group.setGroupId(Long.parseLong(cursor.getString(cursor.getColumnIndex(GROUP_ID))));
                group.setGroupCreatorId(Long.parseLong(cursor.getString(cursor.getColumnIndex(GROUP_CREATED_BY))));
                try {

                    if (cursor.getString(cursor.getColumnIndex(GROUP_UNIQUE_NAME)).isEmpty() || cursor.getString(cursor.getColumnIndex(GROUP_UNIQUE_NAME)).equals("")) {

                        // As in getAllGroups, the negated group id is the key into the offline
                        // contact map.
                        if (offlineGroups.containsKey(Long.parseLong(cursor.getString(cursor.getColumnIndex(GROUP_ID))) * (-1))) {

                            group.setGroupName(offlineGroups.get(Long.parseLong(cursor.getString(cursor.getColumnIndex(GROUP_ID))) * (-1)));

                        } else {
                            group.setGroupName(cursor.getString(cursor.getColumnIndex(GROUP_NAME)));
                        }

                    } else {
                        group.setGroupName(cursor.getString(cursor.getColumnIndex(GROUP_NAME)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    group.setGroupName(cursor.getString(cursor.getColumnIndex(GROUP_NAME)));
                }
                group.setGroupPic(cursor.getString(cursor.getColumnIndex(GROUP_PIC)));

                group.setGroupDesc(cursor.getString(cursor.getColumnIndex(GROUP_DESC)));
                group.setGroupUniqueName(cursor.getString(cursor.getColumnIndex(GROUP_UNIQUE_NAME)));
                group.setGroupIsApproved(Integer.parseInt(cursor.getString(cursor.getColumnIndex(GROUP_IS_APPROVED))) == 1);
                group.setGroupIsPrivate(Integer.parseInt(cursor.getString(cursor.getColumnIndex(GROUP_IS_PRIVATE_GROUP))) == 1);
                group.setGroupPasswordProtected(Integer.parseInt(cursor.getString(cursor.getColumnIndex(GROUP_IS_PASSWORD_PROTECTED))) == 1);
                group.setMyGroupRelation(Integer.parseInt(cursor.getString(cursor.getColumnIndex(GROUP_MY_RELATION))));
                groupDetails.add(group);
            } while (cursor.moveToNext());
        }
        cursor.close();
        closeDatabase();
        return groupDetails;
    }

    public List<ChatListItems> getRepliedChats(HashMap<Long, Long> repliedIdsOfChat) {

        List<ChatListItems> repliedChats = new ArrayList<>();

        SQLiteDatabase db = openDatabase();

        // Keys are replying messages and values the ids they reply to; one query runs per key.
        for (long chatId : repliedIdsOfChat.keySet()){

            Cursor cursor = null;

            try {

                // Looks the replied-to message up by chat id alone, so the first row with that id
                // in any group is used.
                String selectQuery = "SELECT * FROM " + TABLE_CHAT + " WHERE " + CHAT_ID + "=" + String.valueOf(repliedIdsOfChat.get(chatId));

                cursor = db.rawQuery(selectQuery, null);

                if (cursor.moveToFirst()) {

                    ChatListItems chat = getChatFromDatabase(cursor);

                    if (chat != null){
                        repliedChats.add(chat);
                    }

                }

            } catch (Exception e) {

                e.printStackTrace();
                CommonUtils.setErrorMessage(e.toString());

            }

            // Each cursor is closed inside the loop, while the connection stays borrowed until all
            // keys are done.
            cursor.close();
        }

        closeDatabase();

        return repliedChats;
    }

    public void updateRepliedObjInOriginalChatObj(List<ChatListItems> repliedChats, HashMap<Long, Long> repliedIdsOfChat) {

        try {
            SQLiteDatabase db = openDatabase();

            for (long chatId : repliedIdsOfChat.keySet()){

                for (ChatListItems chat :  repliedChats){

                    // The map value unboxes to long, so the ids are compared by value.
                    if (repliedIdsOfChat.get(chatId) == chat.getChatId()){

                        try {
                            ContentValues cv = new ContentValues();
                            cv.put(CHAT_ID_IN_REPLY_OF,  repliedIdsOfChat.get(chatId));
                            // Stores the replied-to message as JSON in every row whose chat id
                            // equals the key, in any group, then stops at the first matching
                            // fetched message.
                            cv.put(CHAT_TEXT_IN_REPLY_OF, GsonUtils.getInstance().toJson(chat));
                            db.update(TABLE_CHAT, cv, CHAT_ID + "=?", new String[]{String.valueOf(chatId)});

                            break;

                        } catch (Exception e) {

                            e.printStackTrace();

                        }

                    }

                }

            }

        } catch (Exception e) {
            e.printStackTrace();
            closeDatabase();
        }

        closeDatabase();
    }

    public void removeUnreadCount(long groupId){

        try {

            SQLiteDatabase db = openDatabase();
            ContentValues cv = new ContentValues();
            // Resets the stored counter to 0 without touching the unread flags in the chat table.
            cv.put(CHAT_UNREAD_COUNT, 0);
            db.update(TABLE_GROUP, cv, GROUP_ID + "=?", new String[]{String.valueOf(groupId)});

        } catch (Exception e){

            e.printStackTrace();
            closeDatabase();

        }

        closeDatabase();

    }

}
