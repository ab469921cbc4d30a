package com.app.selmeren.pollsforms;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.selmeren.R;
import com.app.selmeren.TestHost;
import com.app.selmeren.activities.ChatListActivity1;
import com.app.selmeren.attendance.GroupWithMembers;
import com.app.selmeren.chat.ChatTestSupport;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.database.DatabaseHandler;
import com.app.selmeren.model.GroupListItems;
import com.app.selmeren.utils.GsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * What the poll, event and form tests share: users and a group of them on the server, a device
 * signed in as one of them, pushes handed to the app as Google's service would, the chat screen
 * opened as the chat list opens it, the screens it starts for a result, and the dialogs they show.
 */
final class ChatExtras {

    private ChatExtras() {
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** A new user on the server, signed in on a device whose push token is "tok-" + phone. */
    static JSONObject newUser(String name) throws Exception {
        return ChatTestSupport.newUser(name);
    }

    static long id(JSONObject user) throws Exception {
        return ChatTestSupport.id(user);
    }

    /** The user whose device the app now runs on. */
    private static JSONObject current;

    /** Forgets the devices of the previous test: the next sign-in is on a fresh install. */
    static void newTest() throws Exception {
        current = null;
        ChatTestSupport.reset();
        TestHost.newProcess();
    }

    /**
     * Runs the app on {@code user}'s device from now on (ChatTestSupport.useDevice: a fresh install
     * signed in as the user the first time), with the poll screen's first-use hint already seen.
     */
    static void signIn(JSONObject user) throws Exception {
        ChatTestSupport.useDevice(context(), user);
        current = user;
        context().getSharedPreferences("user_details", Context.MODE_PRIVATE).edit()
                .putBoolean("pref_is_poll_first_interaction", false).commit();
    }

    /** A public group made by {@code admin} (group/create) that each member joined (group/subscribe). */
    static JSONObject newGroup(String name, JSONObject admin, JSONObject... members) throws Exception {
        JSONObject group = ok("/snais/group/create", new JSONObject().put("name", name).put("description", "")
                .put("pic", Constants.DEFAULT_GROUP_PIC).put("creatorUserID", id(admin)).put("privateGroup", false))
                .getJSONObject("data");
        for (JSONObject member : members) {
            ok("/snais/group/subscribe", new JSONObject().put("userID", id(member)).put("groupID", group.getLong("groupID")));
        }
        return group;
    }

    /**
     * Stores the group on the signed-in device as the group screens leave it after creating or
     * joining it, with the user's relation to it.
     */
    static void keepGroup(JSONObject group, boolean admin) throws Exception {
        GroupListItems item = GsonUtils.getInstance().fromJson(group.toString(), GroupListItems.class);
        item.setMyGroupRelation((admin ? Constants.USER_GROUP_RELATION.ADMIN : Constants.USER_GROUP_RELATION.SUBSCRIBER).ordinal());
        item.setLatestMessageTime(System.currentTimeMillis());
        DatabaseHandler.getInstance(context()).createGroup(item, id(current));
    }

    /** Opens the group's chat screen as the home screen's list does. */
    static ChatListActivity1 openGroupChat(JSONObject group) throws Exception {
        return openChat(group.getLong("groupID"), group.getString("name"), group.optString("pic"));
    }

    /** Posts as the app does, failing unless the server answers success. */
    static JSONObject ok(String path, JSONObject body) throws Exception {
        return GroupWithMembers.ok(path, body);
    }

    /** Hands every push kept for the user's device to MyFirebaseMessagingService, oldest first. */
    static JSONArray deliverPushes(JSONObject user) throws Exception {
        return ChatTestSupport.deliverPushes(user);
    }

    /** Opens the chat screen of {@code groupId} as the home screen's list does. */
    static ChatListActivity1 openChat(long groupId, String name, String pic) {
        return ChatTestSupport.openChat(context(), groupId, name, pic).get();
    }

    /** Sends the chats the screen left pending (ChatSendJobService) and waits for the server. */
    static void sendPending(long groupId) throws Exception {
        TestHost.runJobs(context());
        TestHost.idleUntil(() -> {
            for (com.app.selmeren.model.ChatListItems item : DatabaseHandler.getInstance(context()).getFifetyChatsFromGroupId(groupId, 0)) {
                if (item.getChatStatus() == Constants.CHAT_STATUS.CHAT_PENDING.ordinal()) {
                    return false;
                }
            }
            return true;
        }, 10000);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper's clock run on, so delayed work posted to it runs. */
    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits for Volley's answer to reach the screen and the condition to hold. */
    static void waitFor(java.util.function.BooleanSupplier condition) {
        TestHost.idleUntil(condition, 10000);
    }

    /** Waits for the server (asked again and again) to reach the condition. */
    static void waitForServer(java.util.concurrent.Callable<Boolean> condition) {
        waitFor(() -> {
            try {
                return condition.call();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    /**
     * Opens the screen that {@code from} started last (for a result or not), checking its class,
     * as the system would.
     */
    static <T extends Activity> T opened(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).peekNextStartedActivity();
        if (intent == null || intent.getComponent() == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to be started, was " + intent);
        }
        shadowOf(from).getNextStartedActivity();
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Forgets the screens started so far (Robolectric keeps them in one list for the whole app). */
    static void forgetStarted(Activity any) {
        while (shadowOf(any).getNextStartedActivityForResult() != null) {
            // dropped
        }
        while (shadowOf(any).getNextStartedActivity() != null) {
            // dropped
        }
    }

    /** Hands the result that {@code child} finished with back to {@code caller}. */
    static void returnResult(Activity caller, Activity child) {
        Intent started = child.getIntent();
        shadowOf(caller).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    /** The dialog showing now (AppCompat's and the platform's), or null. */
    static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The message of the dialog showing now. */
    static String dialogMessage() {
        Dialog dialog = dialog();
        if (dialog == null) {
            return null;
        }
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** Taps a button (DialogInterface.BUTTON_POSITIVE...) of the dialog showing now. */
    static void press(int which) {
        com.app.selmeren.login.Screens.clickDialogButton(which);
    }

    /** Picks item {@code index} of the AppCompat list dialog showing now. */
    static void pick(int index) {
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) dialog();
        if (dialog == null) {
            throw new AssertionError("no dialog is showing");
        }
        dialog.getListView().performItemClick(null, index, index);
        idle();
    }

    /** The number of rows of a list. */
    static int count(RecyclerView list) {
        return com.app.selmeren.albums.Device.count(list);
    }

    /** The row of a list at {@code position}, scrolled to on the screen. */
    static View row(RecyclerView list, int position) {
        return ChatTestSupport.row(list, position);
    }

    /** The newest chat row that has a view with {@code id}, scrolled to, or fails. */
    static View chatRowWith(ChatListActivity1 chat, int id) {
        return chatRow(chat, row -> row.findViewById(id) != null, chat.getResources().getResourceEntryName(id));
    }

    /** The newest chat row that shows {@code text}, scrolled to, or fails. */
    static View chatRowShowing(ChatListActivity1 chat, String text) {
        return chatRow(chat, row -> String.join(" ", texts(row)).contains(text), text);
    }

    /** The newest chat row that {@code wanted} accepts, scrolled to on the screen, or fails. */
    private static View chatRow(ChatListActivity1 chat, java.util.function.Predicate<View> wanted, String what) {
        RecyclerView list = chat.findViewById(R.id.recyclerViewChatList);
        for (int i = list.getAdapter().getItemCount() - 1; i >= 0; i--) {
            View row = ChatTestSupport.row(list, i);
            if (wanted.test(row)) {
                return row;
            }
        }
        throw new AssertionError("no chat row has " + what);
    }

    /** Every text shown under {@code root}, in layout order. */
    static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The server's whole state (its admin dump). */
    static JSONObject serverState() throws Exception {
        return TestHost.testGet("/_test/state").getJSONObject("data");
    }
}
