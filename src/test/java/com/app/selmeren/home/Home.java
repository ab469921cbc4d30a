package com.app.selmeren.home;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.selmeren.R;
import com.app.selmeren.TestHost;
import com.app.selmeren.activities.MainActivity;
import com.app.selmeren.activities.AddGroupActivity;
import com.app.selmeren.activities.GroupSearchActivity;
import com.app.selmeren.adapter.GroupTrendingAdapter;
import com.app.selmeren.background.DataSyncJobService;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.fragments.GroupsListFragment;
import com.app.selmeren.activities.SplashActivity;
import com.app.selmeren.database.DatabaseHandler;
import com.app.selmeren.attendance.GroupWithMembers;
import com.app.selmeren.albums.Device;
import com.app.selmeren.chat.ChatTestSupport;
import com.app.selmeren.login.Screens;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen as a user meets it: users made on the server and signed in on this device, the
 * launcher followed to MainActivity (the contacts permission granted, the address book in place),
 * the chat list read row by row, and the pushes the server keeps for the device handed to the
 * app's MyFirebaseMessagingService as Google's service would. Used by the home and group tests.
 */
public final class Home {

    private Home() {
    }

    /**
     * A new start of the app's process: TestHost's, and the app's own process-wide state (static
     * fields of the home screen, its lists and its flags) back to what a new process holds, since
     * Robolectric keeps static fields from one test to the next.
     */
    public static void newProcess() throws Exception {
        ChatTestSupport.reset();
        TestHost.newProcess();
        appStatics();
    }

    /**
     * The app's own process-wide state back to what a new process holds (after TestHost's part,
     * which ChatTestSupport.useDevice also runs when the phone changes hands).
     */
    public static void appStatics() throws Exception {
        // Made at once on this process's context: work left over from the last test may have made
        // one on its own context meanwhile.
        java.lang.reflect.Field handler = DatabaseHandler.class.getDeclaredField("mDatabaseHandler");
        handler.setAccessible(true);
        handler.set(null, null);
        java.lang.reflect.Field db = DatabaseHandler.class.getDeclaredField("mSQLiteDatabase");
        db.setAccessible(true);
        db.set(null, null);
        DatabaseHandler.getInstance(RuntimeEnvironment.getApplication());
        Constants.LIST_GROUPITEMS = new ArrayList<>();
        Constants.dbConctactList = null;
        Constants.PAGE_NO = 0;
        Constants.IS_GROUPLIST_FRAG_VISIBLE = false;
        Constants.MAIN_ACTIVITY_STATUS = false;
        Constants.CHAT_ACTIVITY_STATUS = false;
        Constants.GROUP_FRAGMENT_STATUS = false;
        Constants.ACTIVITY_FRAGMENT_STATUS = false;
        Constants.NOTIFICATION_ACTIVITY_STATUS = false;
        Constants.isNotificationPausedForSomeTime = true;
        DataSyncJobService.unreadChatCountMap.clear();
        DataSyncJobService.mapOfReplyIds.clear();
        GroupsListFragment.searchedKeyword = "";
        GroupsListFragment.isSearchBarActive = false;
        GroupsListFragment.isLoader = false;
        GroupsListFragment.searchMoreResultFound = false;
        GroupsListFragment.isLoaderIsInProgress = false;
        GroupsListFragment.isPageLoadingInProgress = false;
        GroupsListFragment.isSearchApi = false;
        GroupTrendingAdapter.groupIdMap = new java.util.HashMap<>();
        MainActivity.isSyncIconClicked = true;
        AddGroupActivity.scrollToTop = false;
        GroupSearchActivity.isPublicGroupsVisible = true;
        GroupSearchActivity.areAnyGroupsSubscribed = false;
        mainController = null;
        OPEN.clear();
    }

    /**
     * Lets the device run until the condition holds: the main looper runs what is due while the
     * clock moves on (delayed work comes due), and Volley's answers arrive meanwhile.
     */
    public static void await(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + Screens.SERVER_WAIT_MS;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in " + Screens.SERVER_WAIT_MS + " ms");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A new user on the server with a new number and a device token (ChatTestSupport's). */
    public static JSONObject newUser(String name) throws Exception {
        return ChatTestSupport.newUser(name);
    }

    /**
     * Hands the phone to the user: their own device as ChatTestSupport keeps it (the first time a
     * fresh install signed in as LoginActivity leaves it), the contacts permission granted and an
     * empty address book.
     */
    public static void signIn(JSONObject user) throws Exception {
        ChatTestSupport.useDevice(app(), user);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        AddressBook.install();
    }

    public static SharedPreferences prefs() {
        return app().getSharedPreferences("user_details", Context.MODE_PRIVATE);
    }

    public static DatabaseHandler db() {
        return DatabaseHandler.getInstance(app());
    }

    /**
     * Starts the app from the launcher and follows it to the home screen; waits until the chat
     * list's first page came from the server (or the server said there is none).
     */
    public static MainActivity launch() {
        SplashActivity splash = Screens.launch(SplashActivity.class);
        Intent next = Screens.nextStarted(splash);
        if (next == null || !MainActivity.class.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("the launcher opened " + next);
        }
        if (mainController != null) {
            // The user left the home screen before coming back to it.
            close(mainController);
        }
        mainController = Robolectric.buildActivity(MainActivity.class, next).setup();
        OPEN.add(mainController);
        MainActivity main = mainController.get();
        await(() -> prefs().getInt("groups_page_number", 0) > 0 || prefs().getBoolean("is_all_groups_fetched", false));
        idle(300);
        return main;
    }

    private static ActivityController<MainActivity> mainController;

    /** The home screen's controller (to pause and resume it as leaving and coming back does). */
    public static ActivityController<MainActivity> mainController() {
        return mainController;
    }

    private static final List<ActivityController<?>> OPEN = new ArrayList<>();

    /** Opens the activity an intent names (as the system would), resumed and visible; it is closed by {@link #closeAll}. */
    public static <T extends Activity> T open(Class<T> activity, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activity, intent).setup();
        OPEN.add(controller);
        return controller.get();
    }

    /** Opens the next activity {@code from} started, which must be {@code expected}. */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = Screens.nextStarted(from);
        if (next == null || !expected.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError(from.getClass().getSimpleName() + " started " + next + ", not " + expected.getSimpleName());
        }
        return open(expected, next);
    }

    /** Closes every screen opened here (paused, stopped, destroyed), as the system does when the app goes. */
    public static void closeAll() {
        for (ActivityController<?> controller : OPEN) {
            close(controller);
        }
        OPEN.clear();
        mainController = null;
        // Work the screens started (requests to the server among it) finishes before the next
        // test's process starts.
        long end = System.currentTimeMillis() + Screens.SERVER_WAIT_MS;
        do {
            idle(200);
        } while (requestsInFlight() > 0 && System.currentTimeMillis() < end);
    }

    /** The requests the app's Volley queue has not answered yet. */
    private static int requestsInFlight() {
        try {
            java.lang.reflect.Field queueField = com.app.selmeren.background.WebServices.class.getDeclaredField("requestQueue");
            queueField.setAccessible(true);
            Object queue = queueField.get(null);
            if (queue == null) {
                return 0;
            }
            java.lang.reflect.Field current = com.android.volley.RequestQueue.class.getDeclaredField("mCurrentRequests");
            current.setAccessible(true);
            java.util.Set<?> requests = (java.util.Set<?>) current.get(queue);
            synchronized (requests) {
                return requests.size();
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void close(ActivityController<?> controller) {
        if (controller.get().isDestroyed()) {
            return;
        }
        // Each step on its own: a screen that fails in one of them still goes through the others
        // (its receivers are unregistered when it stops).
        try {
            controller.pause();
        } catch (RuntimeException e) {
            // Already paused.
        }
        try {
            controller.stop();
        } catch (RuntimeException e) {
            // Already stopped.
        }
        try {
            controller.destroy();
        } catch (RuntimeException e) {
            // Already destroyed.
        }
    }

    /** Lets the device run until {@code from} starts one of the app's activities; returns its intent. */
    public static Intent awaitStarted(Activity from) {
        final Intent[] started = new Intent[1];
        await(() -> {
            started[0] = Screens.nextStarted(from);
            while (started[0] != null && started[0].getComponent() == null) {
                started[0] = Screens.nextStarted(from);
            }
            return started[0] != null;
        });
        return started[0];
    }

    public static void awaitFinished(Activity activity) {
        await(activity::isFinishing);
    }

    /** Runs the main looper for a while (AsyncTasks and Volley answers land there). */
    public static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (System.currentTimeMillis() < end);
    }

    /** The chat list of the home screen. */
    public static RecyclerView chatList(Activity main) {
        return main.findViewById(R.id.recyclerViewGroupList);
    }

    /** The names on the chat list's rows, top to bottom (each scrolled to). */
    public static List<String> chatNames(Activity main) {
        RecyclerView list = chatList(main);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < Device.count(list); i++) {
            TextView name = ChatTestSupport.row(list, i).findViewById(R.id.txtUserName);
            if (name != null && name.getVisibility() == View.VISIBLE && name.getText().length() > 0) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    /** The row of the chat list showing that name, or null. */
    public static View chatRow(Activity main, String name) {
        RecyclerView list = chatList(main);
        for (int i = 0; i < Device.count(list); i++) {
            View row = ChatTestSupport.row(list, i);
            TextView text = row.findViewById(R.id.txtUserName);
            if (text != null && name.contentEquals(text.getText())) {
                return row;
            }
        }
        return null;
    }

    /** The unread count shown on a chat row ("" when none is shown). */
    public static String unreadBadge(View row) {
        TextView count = row.findViewById(R.id.txtUnreadMessagesCount);
        return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
    }

    /** Opens the drawer with the toolbar's button and taps one of its items, as a finger does. */
    public static void tapInDrawer(MainActivity main, int itemId) {
        com.google.android.material.navigation.NavigationView drawer = main.findViewById(R.id.navigation_view);
        androidx.drawerlayout.widget.DrawerLayout layout = main.findViewById(R.id.drawer_layout);
        // A drawer still sliding shut after an earlier item is let close first.
        for (int i = 0; i < 100 && layout.isDrawerVisible(androidx.core.view.GravityCompat.START); i++) {
            Screens.drawFrames(drawer.getRootView(), 16);
        }
        androidx.appcompat.widget.Toolbar toolbar = main.findViewById(R.id.toolbar);
        ArrayList<View> button = new ArrayList<>();
        toolbar.findViewsWithText(button, toolbar.getNavigationContentDescription(), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        Screens.tap(button.get(0));
        // Until it has slid wholly open (a touch while it slides only stops it).
        for (int i = 0; i < 100 && !layout.isDrawerOpen(androidx.core.view.GravityCompat.START); i++) {
            Screens.drawFrames(drawer.getRootView(), 16);
        }
        String title = drawer.getMenu().findItem(itemId).getTitle().toString();
        // A row below the drawer's end is swiped up to.
        for (int i = 0; i < 10 && Screens.findText(drawer, title) == null; i++) {
            Screens.findFirst(drawer, RecyclerView.class).scrollBy(0, drawer.getHeight() / 2);
            Screens.drawFrames(drawer.getRootView(), 100);
        }
        Screens.tap(Screens.findText(drawer, title));
    }

    /** Opens the home screen's floating menu with a tap on its button, then taps the item. */
    public static void tapInFloatingMenu(Activity main, int item) {
        com.github.clans.fab.FloatingActionMenu menu = main.findViewById(R.id.floatingActionMenu);
        if (!menu.isOpened()) {
            Screens.tap(menu.getMenuIconView());
            idle(500);
        }
        Screens.tap(main.findViewById(item));
    }

    /** A finger drags the list down from its top, as to refresh it, and lets go. */
    public static void pullDown(View list) {
        View window = list.getRootView();
        Screens.drawFrames(window, 600);
        int[] at = new int[2];
        list.getLocationInWindow(at);
        float x = at[0] + list.getWidth() / 2f;
        float y = at[1] + 10;
        float step = 12 * list.getResources().getDisplayMetrics().density;
        long now = android.os.SystemClock.uptimeMillis();
        for (int i = 0; i <= 21; i++) {
            int action = i == 0 ? android.view.MotionEvent.ACTION_DOWN
                    : i == 21 ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE;
            android.view.MotionEvent event = android.view.MotionEvent.obtain(now, now + i * 16, action, x, y + Math.min(i, 20) * step, 0);
            window.dispatchTouchEvent(event);
            event.recycle();
        }
        Screens.idle();
    }

    /** Long-presses the view (the row menus) as a finger does. */
    public static void longPress(View view) {
        Screens.longPress(view);
    }

    /** Picks the item with that text in the list dialog shown last. */
    public static void pickOption(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            throw new AssertionError("no dialog is showing");
        }
        ListView items = ((androidx.appcompat.app.AlertDialog) dialog).getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (text.equals(String.valueOf(items.getAdapter().getItem(i)))) {
                items.performItemClick(items.getChildAt(i - items.getFirstVisiblePosition()), i, items.getAdapter().getItemId(i));
                Screens.idle();
                return;
            }
        }
        throw new AssertionError("no option " + text + " in " + options());
    }

    /** The items of the list dialog shown last. */
    public static List<String> options() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<String> texts = new ArrayList<>();
        ListView items = ((androidx.appcompat.app.AlertDialog) dialog).getListView();
        for (int i = 0; items != null && i < items.getAdapter().getCount(); i++) {
            texts.add(String.valueOf(items.getAdapter().getItem(i)));
        }
        return texts;
    }

    /** Calls an app endpoint as another user's device would; fails unless the server answers success. */
    public static JSONObject as(String path, JSONObject body) throws Exception {
        return GroupWithMembers.ok(path, body);
    }

    /** What the server holds (/_test/state "data"). */
    public static JSONObject serverState() throws Exception {
        return TestHost.testGet("/_test/state").getJSONObject("data");
    }

    /** The messages shown in an Activities list (the tab or the timeline), top to bottom. */
    public static List<String> feed(android.app.Activity screen) {
        RecyclerView list = screen.findViewById(R.id.recyclerViewRequestsList);
        List<String> messages = new ArrayList<>();
        if (list.getVisibility() != View.VISIBLE) {
            return messages;
        }
        for (int i = 0; i < Device.count(list); i++) {
            View row;
            try {
                row = ChatTestSupport.row(list, i);
            } catch (AssertionError e) {
                if (i < Device.count(list)) {
                    throw e;
                }
                // The list lost rows while it was read (an answer came): it is read again.
                return feed(screen);
            }
            TextView message = row.findViewById(R.id.txtNotificationMessage);
            messages.add(message.getText().toString());
        }
        return messages;
    }

    public static View feedRow(android.app.Activity screen, String message) {
        RecyclerView list = screen.findViewById(R.id.recyclerViewRequestsList);
        for (int i = 0; i < Device.count(list); i++) {
            View row = ChatTestSupport.row(list, i);
            TextView text = row.findViewById(R.id.txtNotificationMessage);
            if (message.contentEquals(text.getText())) {
                return row;
            }
        }
        throw new AssertionError("no activity " + message + " in " + feed(screen));
    }

    //region Other users' devices (calls as their app makes them)

    private static long tokens = System.currentTimeMillis();

    /** A group made by another user's app; returns its id. */
    public static long groupBy(JSONObject creator, String name, boolean privateGroup) throws Exception {
        return as("/snais/group/create", new JSONObject().put("name", name).put("description", name + " talk")
                .put("creatorUserID", creator.getLong("userID")).put("privateGroup", privateGroup))
                .getJSONObject("data").getLong("groupID");
    }

    public static void subscribe(JSONObject user, long groupId) throws Exception {
        as("/snais/group/subscribe", new JSONObject().put("userID", user.getLong("userID")).put("groupID", groupId));
    }

    /** A text chat sent in a group from another user's app; returns its id. */
    public static long groupChat(JSONObject from, long groupId, String text) throws Exception {
        return as("/snais/groupChat/create", new JSONObject().put("userID", from.getLong("userID")).put("groupID", groupId)
                .put("name", from.getString("name")).put("token", ++tokens).put("chatCreateTime", System.currentTimeMillis())
                .put("chatText", new JSONObject().put("text", text).toString()))
                .getJSONObject("data").getLong("groupChatID");
    }

    /** A one-to-one text chat sent from another user's app; returns its id. */
    public static long chat(JSONObject from, JSONObject to, String text) throws Exception {
        return as("/snais/chat/create", new JSONObject().put("fromUserID", from.getLong("userID")).put("toUserID", to.getLong("userID"))
                .put("token", ++tokens).put("chatCreateTime", System.currentTimeMillis())
                .put("chatText", new JSONObject().put("text", text).toString()))
                .getJSONObject("data").getLong("chatID");
    }

    //endregion

    //region Pushes

    /** The pushes the server kept for the user's device since the last call (taken off). */
    public static List<JSONObject> takePushes(JSONObject user) throws Exception {
        JSONArray list = ChatTestSupport.takePushes(user);
        List<JSONObject> pushes = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            pushes.add(list.getJSONObject(i));
        }
        return pushes;
    }

    /** Hands one push (its data map) to the app's messaging service, as Google's service would. */
    public static void deliver(JSONObject push) throws Exception {
        ChatTestSupport.deliver(push);
        idle(200);
    }

    /** Delivers every push the server kept for the user's device; returns their types. */
    public static List<String> deliverAll(JSONObject user) throws Exception {
        List<String> types = new ArrayList<>();
        for (JSONObject push : takePushes(user)) {
            types.add(push.optString("notificationType"));
            deliver(push);
        }
        return types;
    }

    //endregion
}
