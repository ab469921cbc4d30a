package com.app.selmeren.chat;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.app.selmeren.R;
import com.app.selmeren.TestHost;
import com.app.selmeren.activities.ChatListActivity1;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.database.DatabaseHandler;
import com.app.selmeren.firebase.MyFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * What the chat tests share: users made on the server, each with their own device (one app run
 * each: its database and preferences, the app signed in as LoginActivity leaves it for a known
 * user), the server's kept pushes handed to the app's MyFirebaseMessagingService as Google's
 * service would, and the chat screen opened and typed into.
 */
public final class ChatTestSupport {

    private static final AtomicInteger NEXT = new AtomicInteger();
    private static final String[] DB_FILES = {"", "-journal", "-wal", "-shm"};

    /** Each user's device put aside while another user's runs: its preferences and database files. */
    private static final Map<Long, Map<String, ?>> SAVED_PREFS = new HashMap<>();
    private static final Map<Long, File> SAVED_DB = new HashMap<>();
    private static long currentUser = -1;

    private ChatTestSupport() {
    }

    /** A new user on the server, signed in on a device whose push token is "tok-" + phone. */
    public static JSONObject newUser(String name) throws Exception {
        String phone = "+91 9" + String.format("%09d", (System.nanoTime() / 1000 + NEXT.incrementAndGet()) % 1_000_000_000L);
        JSONObject sent = new JSONObject().put("name", name).put("phone", phone)
                .put("pic", "https://media.example/" + name + ".png")
                .put("gcm", "tok-" + phone.replaceAll("[^0-9]", "")).put("deviceID", "dev-" + phone.replaceAll("[^0-9]", ""));
        JSONObject answer = TestHost.call("/snais/user/create", sent);
        if (!"success".equals(answer.optString("status"))) {
            throw new AssertionError("user not created: " + answer);
        }
        return answer.getJSONObject("data");
    }

    public static long id(JSONObject user) throws Exception {
        return user.getLong("userID");
    }

    public static String token(JSONObject user) throws Exception {
        return user.getString("gcm");
    }

    /** Forgets every device of an earlier test. */
    public static void reset() {
        SAVED_PREFS.clear();
        SAVED_DB.clear();
        currentUser = -1;
    }

    /**
     * Runs the app as {@code user}'s device: the device in use is put aside (its database and
     * preferences) and the user's own is brought back, or, the first time, a fresh install
     * signed in as the user.
     */
    public static void useDevice(Context context, JSONObject user) throws Exception {
        long userId = id(user);
        if (userId == currentUser) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences("user_details", Context.MODE_PRIVATE);
        File db = context.getDatabasePath(DatabaseHandler.DATABASE_NAME);
        if (currentUser != -1) {
            DatabaseHandler.getInstance(context).close();
            File dir = Files.createTempDirectory("device-" + currentUser).toFile();
            for (String suffix : DB_FILES) {
                File f = new File(db.getPath() + suffix);
                if (f.exists()) {
                    Files.copy(f.toPath(), new File(dir, f.getName()).toPath());
                }
            }
            SAVED_DB.put(currentUser, dir);
            SAVED_PREFS.put(currentUser, new HashMap<>(prefs.getAll()));
        }
        currentUser = userId;
        if (!SAVED_DB.containsKey(userId)) {
            signIn(context, user);
            return;
        }
        TestHost.newProcess();
        context.deleteDatabase(DatabaseHandler.DATABASE_NAME);
        for (File f : SAVED_DB.get(userId).listFiles()) {
            Files.copy(f.toPath(), new File(db.getParentFile(), f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        SharedPreferences.Editor editor = prefs.edit().clear();
        for (Map.Entry<String, ?> e : SAVED_PREFS.get(userId).entrySet()) {
            Object v = e.getValue();
            if (v instanceof Boolean) {
                editor.putBoolean(e.getKey(), (Boolean) v);
            } else if (v instanceof Long) {
                editor.putLong(e.getKey(), (Long) v);
            } else if (v instanceof Integer) {
                editor.putInt(e.getKey(), (Integer) v);
            } else if (v instanceof Float) {
                editor.putFloat(e.getKey(), (Float) v);
            } else if (v instanceof Set) {
                @SuppressWarnings("unchecked") Set<String> set = (Set<String>) v;
                editor.putStringSet(e.getKey(), set);
            } else {
                editor.putString(e.getKey(), (String) v);
            }
        }
        editor.commit();
    }

    /**
     * Makes this device a fresh install signed in as {@code user}: no local chats, and the
     * "user_details" preferences that LoginActivity writes for a known user.
     */
    private static void signIn(Context context, JSONObject user) throws Exception {
        TestHost.newProcess();
        context.deleteDatabase(DatabaseHandler.DATABASE_NAME);
        SharedPreferences prefs = context.getSharedPreferences("user_details", Context.MODE_PRIVATE);
        prefs.edit().clear()
                .putLong("pref_user_id", user.getLong("userID"))
                .putString("pref_user_name", user.getString("name"))
                .putString("pref_user_pic", user.optString("pic"))
                .putString("pref_user_mobile", user.getString("phone"))
                .putBoolean("pref_is_logged_in", true)
                .putBoolean(Constants.IS_FIRST_TIME_CHECKED_FOR_BROADCAST_TABLE, false)
                .putBoolean("first_time", true)
                .putBoolean("pref_start_chat_first_time", false)
                .putBoolean("is_latest_chats_availble", true)
                .putString("pref_my_referral_code", user.optString("referralCode"))
                .commit();
    }

    /**
     * The device's contacts as the contact sync leaves them (the app users among them, with their
     * ids), and the sync marked done.
     */
    public static void haveContacts(Context context, JSONObject... users) throws Exception {
        java.util.List<com.app.selmeren.model.UserLocal> contacts = new java.util.ArrayList<>();
        JSONArray appUsers = new JSONArray();
        for (JSONObject user : users) {
            com.app.selmeren.model.UserLocal contact = new com.app.selmeren.model.UserLocal();
            contact.setUserID(-1);
            contact.setName(user.getString("name"));
            contact.setPhone(user.getString("phone"));
            contact.setContactVersion("1");
            contact.setUpdatedContactVersion("1");
            contact.setIsContactUpdated("0");
            contacts.add(contact);
            appUsers.put(new JSONObject().put("userID", String.valueOf(id(user))).put("pic", user.getString("pic"))
                    .put("phone", user.getString("phone")));
        }
        DatabaseHandler.getInstance(context).insertNonSelmerenContacts(contacts);
        DatabaseHandler.getInstance(context).updateSelmerenContacts(appUsers);
        context.getSharedPreferences("user_details", Context.MODE_PRIVATE).edit().putBoolean("first_time", false).commit();
    }

    /** The pushes the server kept for the user's device, removed from it. */
    public static JSONArray takePushes(JSONObject user) throws Exception {
        return TestHost.testGet("/_test/pushes?token=" + token(user) + "&clear=true").getJSONArray("data");
    }

    /**
     * Hands every push kept for the user's device to the app's MyFirebaseMessagingService, oldest
     * first, and returns them.
     */
    public static JSONArray deliverPushes(JSONObject user) throws Exception {
        JSONArray pushes = takePushes(user);
        for (int i = 0; i < pushes.length(); i++) {
            deliver(pushes.getJSONObject(i));
        }
        shadowOf(Looper.getMainLooper()).idle();
        return pushes;
    }

    public static void deliver(JSONObject push) throws Exception {
        Bundle bundle = new Bundle();
        for (Iterator<String> keys = push.keys(); keys.hasNext(); ) {
            String key = keys.next();
            bundle.putString(key, push.getString(key));
        }
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage(bundle));
    }

    /** The pushes of one type among {@code pushes}. */
    public static JSONArray ofType(JSONArray pushes, String type) throws Exception {
        JSONArray list = new JSONArray();
        for (int i = 0; i < pushes.length(); i++) {
            if (type.equals(pushes.getJSONObject(i).optString("notificationType"))) {
                list.put(pushes.getJSONObject(i));
            }
        }
        return list;
    }

    /** Opens the chat screen as the home screen's list does (ChatListActivity1.startActivity). */
    public static ActivityController<ChatListActivity1> openChat(Context context, long groupId, String name, String pic) {
        Intent intent = new Intent(context, ChatListActivity1.class);
        intent.putExtra(Constants.GROUP_ID, groupId);
        intent.putExtra(Constants.GROUP_NAME, name);
        intent.putExtra(Constants.GROUP_PIC, pic);
        intent.putExtra(Constants.GROUP_CHAT_ID, -1L);
        ActivityController<ChatListActivity1> controller = Robolectric.buildActivity(ChatListActivity1.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * Leaves the screen and comes back to it (onStart runs again). The screen asks for the other
     * user's details (block state, last seen) in onStart and fills its toolbar menu with the
     * answer; on a device the menu exists from the first frame, long before the answer, but under
     * Robolectric the local server can answer before that frame. Coming back asks again with the
     * menu in place.
     */
    public static void comeBack(ActivityController<ChatListActivity1> controller) {
        controller.pause().stop().restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Types the text into the message field and presses send. Typing takes the user a second: the
     * app's clock (Robolectric's, which the app reads for its chat tokens and times) moves on.
     */
    public static void typeAndSend(ChatListActivity1 activity, String text) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        EditText field = activity.findViewById(R.id.edtTxtChatMessage);
        field.setText(text);
        tap(activity.findViewById(R.id.btnSendChat));
    }

    /** The chat screen's row at {@code position}, scrolled to on the screen. */
    public static View row(ChatListActivity1 activity, int position) {
        return row((androidx.recyclerview.widget.RecyclerView) activity.findViewById(R.id.recyclerViewChatList), position);
    }

    /** The row of a list at {@code position}, scrolled to and laid out as the screen draws it. */
    public static View row(androidx.recyclerview.widget.RecyclerView list, int position) {
        TestHost.idleUntil(() -> {
            // Again each time: a new adapter (the server's answer) drops a scroll still to come.
            list.scrollToPosition(position);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            androidx.recyclerview.widget.RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            return holder != null && holder.getAdapterPosition() == position;
        }, 5000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps a view as a finger does: it has to be on the screen, with a size. */
    public static void tap(View view) {
        com.app.selmeren.login.Screens.tap(view);
    }

    /**
     * Opens the chat screen's attachment panel and taps one of its buttons. The first time, the
     * app asks for storage access; the user allows it and taps again.
     */
    public static void attach(ChatListActivity1 activity, int buttonId) {
        View attachment = activity.findViewById(R.id.btnAttachment);
        tap(attachment);
        if (activity.checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
            shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            tap(attachment);
        }
        // The panel opens in an animation that takes a moment.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        tap(activity.findViewById(buttonId));
    }

    /** The chat screen's rows. */
    public static int rowCount(ChatListActivity1 activity) {
        androidx.recyclerview.widget.RecyclerView list = activity.findViewById(R.id.recyclerViewChatList);
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** The text shown in a text chat's row (the adapter pads it with non-breaking spaces for the time). */
    public static String textOf(ChatListActivity1 activity, int position) {
        return shown(row(activity, position).findViewById(R.id.txtChatMessage));
    }

    /** A text view's text without the padding the chat bubbles add. */
    public static String shown(android.widget.TextView view) {
        return view.getText().toString().replaceAll("[\\s\\u00A0]+$", "");
    }

    /** The drawable resource of the status icon in a row of one's own chat. */
    public static int statusIconOf(ChatListActivity1 activity, int position) {
        android.widget.ImageView icon = row(activity, position).findViewById(R.id.chatSentStatus);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    /** Long-presses a row, as a user starts selecting chats. */
    public static void longPressRow(ChatListActivity1 activity, int position) {
        com.app.selmeren.login.Screens.longPress(row(activity, position).findViewById(R.id.rootLayout));
    }

    /** Taps a row (in selection mode: selects or unselects it). */
    public static void tapRow(ChatListActivity1 activity, int position) {
        tap(row(activity, position).findViewById(R.id.rootLayout));
    }

    /** Presses a toolbar action of the chat screen (its menu or, while selecting, the selection menu). */
    public static void pressAction(ChatListActivity1 activity, int itemId) {
        com.app.selmeren.login.Screens.tapMenuItem(activity, itemId);
    }

    /** The dialog on screen. */
    public static androidx.appcompat.app.AlertDialog dialog() {
        return (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }

    /** Taps the positive button of the dialog on screen (the app uses both kinds of AlertDialog). */
    public static void confirm() {
        com.app.selmeren.login.Screens.clickDialogButton(android.content.DialogInterface.BUTTON_POSITIVE);
    }

    /** Picks an item of the dialog's list. */
    public static void pickItem(int position) {
        android.widget.ListView list = dialog().getListView();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A chat sent by {@code from} to {@code to} from another device (as that user's app posts it),
     * returned as the server stored it.
     */
    public static JSONObject sendAs(JSONObject from, JSONObject to, String text) throws Exception {
        com.app.selmeren.model.ChatData data = new com.app.selmeren.model.ChatData();
        data.setText(text);
        long time = nextTime();
        JSONObject answer = TestHost.call("/snais/chat/create", new JSONObject()
                .put("token", time).put("fromUserID", id(from))
                .put("toUserID", id(to)).put("chatCreateTime", time)
                .put("chatText", com.app.selmeren.model.ChatData.toJson(data)));
        if (!"success".equals(answer.optString("status"))) {
            throw new AssertionError(answer.toString());
        }
        return answer.getJSONObject("data");
    }

    private static long lastTime;

    /** A time (and token) after every earlier one: the other device's clock, one chat after another. */
    private static synchronized long nextTime() {
        lastTime = Math.max(new java.util.Date().getTime(), lastTime + 1);
        return lastTime;
    }

    /** The server's chats (its admin dump), oldest first. */
    /** The newest fifty chats of a conversation on this device, as the chat screen pages them. */
    public static java.util.List<com.app.selmeren.model.ChatListItems> localChats(long groupId) {
        return DatabaseHandler.getInstance(RuntimeEnvironment.getApplication()).getFifetyChatsFromGroupId(groupId, 0);
    }

    public static JSONArray serverChats() throws Exception {
        return TestHost.testGet("/_test/state").getJSONObject("data").getJSONObject("chats").getJSONArray("list");
    }

    /** The server's chat with this text, or null. */
    public static JSONObject serverChat(String text) throws Exception {
        JSONArray chats = serverChats();
        for (int i = chats.length() - 1; i >= 0; i--) {
            JSONObject chat = chats.getJSONObject(i);
            if (chat.getString("chatText").contains(text)) {
                return chat;
            }
        }
        return null;
    }
}
