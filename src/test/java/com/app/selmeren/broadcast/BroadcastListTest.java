/*
 * Tests broadcast lists end to end, with the screens run under Robolectric and a test server
 * reached through TestHost. Each test starts from setUp, which resets state, makes users A, B, C
 * and D, puts the device in A's hands and gives A the other three as contacts, so the contact
 * names the tests pick always exist. Lists are made either on the screens or straight through the
 * server API, and each result is checked in the server's test state, in the local DatabaseHandler
 * tables, or on the members' devices after their pushes are delivered. Screens that start other
 * screens are followed by hand with follow and returnResult, because Robolectric does not launch
 * started activities itself.
 */
package com.app.selmeren.broadcast;

import static com.app.selmeren.chat.ChatTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.selmeren.R;
import com.app.selmeren.TestHost;
import com.app.selmeren.activities.BROADCAST_GROUP.BroadcastInfoActivity;
import com.app.selmeren.activities.BROADCAST_GROUP.CreateBrocastGroup;
import com.app.selmeren.activities.BROADCAST_GROUP.ShowBroadcastGroups;
import com.app.selmeren.activities.ChatListActivity1;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.database.DatabaseHandler;
import com.app.selmeren.model.ChatListItems;
import com.app.selmeren.model.GetBroadcastGroups;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Broadcast lists: made, renamed, edited and deleted from their screens, and a text sent to a list
 * reaching each member in their one-to-one chat with the sender.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestHost.RecordingJobScheduler.class)
public class BroadcastListTest {

    /**
     * The application context, shared by the preferences, the database and every screen built in
     * these tests.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private JSONObject a;
    private JSONObject b;
    private JSONObject c;
    private JSONObject d;

    /**
     * Runs before each test, so every test begins from fresh users and a device signed in as A,
     * with B, C and D as contacts.
     */
    @Before
    public void setUp() throws Exception {
        reset();
        a = newUser("Asha");
        b = newUser("Bala");
        c = newUser("Chitra");
        d = newUser("Dev");
        useDevice(context, a);
        haveContacts(context, b, c, d);
    }

    /** Taps the contacts named, in CreateBrocastGroup's list. */
    private static void pickContacts(CreateBrocastGroup screen, String... names) {
        // For each name, the rows are scanned in adapter order and only the first row whose text
        // equals the name is tapped. The main looper is idled after each tap so the selection is
        // applied before the next name is looked up. A name that matches no row fails the test
        // rather than being skipped.
        RecyclerView list = screen.findViewById(R.id.recyclerViewBroadcastSelmerenContacts);
        for (String name : names) {
            boolean found = false;
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                View row = row(list, i);
                if (((TextView) row.findViewById(R.id.checkedTextView)).getText().toString().equals(name)) {
                    tap(row);
                    shadowOf(Looper.getMainLooper()).idle();
                    found = true;
                    break;
                }
            }
            assertTrue("no contact " + name, found);
        }
    }

    /** Starts the activity another one started, as the system would. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> expected) {
        // getNextStartedActivity takes the intent off the shadow's queue, so each started activity
        // can be followed only once, and a second follow finds the next one or nothing.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // Building the activity from the very intent that was started passes along its extras, as
        // the system would.
        ActivityController<T> controller = Robolectric.buildActivity(expected, next).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** Hands an activity's result back to the one that started it. */
    private static void returnResult(Activity child, Activity parent, int requestCode) {
        // The child's own starting intent lets the parent's shadow match the result to its
        // request; the result code and data are the ones the child set before finishing.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The server's broadcast lists of {@code owner}. */
    private static JSONArray serverListsOf(JSONObject owner) throws Exception {
        // The test server's state endpoint returns every broadcast list it holds, and only those
        // whose fromUserID equals the owner's id are kept, in the server's order.
        JSONArray all = TestHost.testGet("/_test/state").getJSONObject("data").getJSONArray("broadcasts");
        JSONArray mine = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getLong("fromUserID") == id(owner)) {
                mine.put(all.getJSONObject(i));
            }
        }
        return mine;
    }

    /**
     * Looks through the same test state for one list by its broadcastID and gives null when no
     * list has that id.
     */
    private JSONObject serverList(long broadcastId) throws Exception {
        JSONArray lists = TestHost.testGet("/_test/state").getJSONObject("data").getJSONArray("broadcasts");
        for (int i = 0; i < lists.length(); i++) {
            if (lists.getJSONObject(i).getLong("broadcastID") == broadcastId) {
                return lists.getJSONObject(i);
            }
        }
        return null;
    }

    @Test
    public void listMadeOnItsScreensSendsATextToEachMembersChatWithTheSender() throws Exception {
        // With no lists yet, the screen shows its empty-list text; waiting for it means the screen
        // has finished loading before the menu is used.
        ActivityController<ShowBroadcastGroups> lists = Robolectric.buildActivity(ShowBroadcastGroups.class).setup();
        TestHost.idleUntil(() -> lists.get().findViewById(R.id.txtNoBroadcastGroups).getVisibility() == View.VISIBLE, 10000);

        com.app.selmeren.login.Screens.tapMenuItem(lists.get(), R.id.itemAddBroadcast);
        ActivityController<CreateBrocastGroup> create = follow(lists.get(), CreateBrocastGroup.class);
        pickContacts(create.get(), "Bala", "Chitra");
        tap(create.get().findViewById(R.id.createBroadcastGroup));
        TestHost.idleUntil(() -> create.get().isFinishing(), 10000);
        // After the create screen finishes, the server holds exactly one list for A, with its
        // members stored as a string in the order they were picked, for example "[B's id,C's id]".
        JSONArray onServer = serverListsOf(a);
        assertEquals(1, onServer.length());
        long listId = onServer.getJSONObject(0).getLong("broadcastID");
        assertEquals("[" + id(b) + "," + id(c) + "]", onServer.getJSONObject(0).getString("toUserIDs"));
        // The list screen is handed the create screen's result before its list is checked.
        returnResult(create.get(), lists.get(), 999);

        RecyclerView shown = lists.get().findViewById(R.id.recyclerViewShowBroadcastGroups);
        assertEquals(1, shown.getAdapter().getItemCount());
        View row = row(shown, 0);
        // The row's title is the members' names joined by a comma and a space, in the order they
        // were picked.
        assertEquals("Bala, Chitra", ((TextView) row.findViewById(R.id.txtBroadcastGroupName)).getText().toString());
        tap(row);
        ActivityController<ChatListActivity1> chat = follow(lists.get(), ChatListActivity1.class);
        typeAndSend(chat.get(), "Hello both");
        TestHost.runJobs(context);
        // One-to-one chats are looked up by the other user's id negated, so the text sent to the
        // list shows up as one chat under -B and one under -C; id0 lets id be called inside this
        // wait condition.
        TestHost.idleUntil(() -> localChats(-id0(b)).size() == 1 && localChats(-id0(c)).size() == 1, 10000);
        assertEquals("Hello both", localChats(-id(b)).get(0).getChatData().getText());
        assertEquals(Constants.CHAT_STATUS.CHAT_SENT.ordinal(), localChats(-id(c)).get(0).getChatStatus());
        // The server records the text once, on the list, and not once for each member.
        assertEquals(1, serverList(listId).getJSONObject("chats").length());
        chat.pause().stop().destroy();

        // Each member in turn becomes the device's user and has their pushes delivered; the
        // newChat push marks the chat as a broadcast, and the member then holds a single chat from
        // A in their chat with A.
        for (JSONObject member : new JSONObject[]{b, c}) {
            useDevice(context, member);
            JSONArray pushes = deliverPushes(member);
            JSONObject sent = new JSONObject(ofType(pushes, "newChat").getJSONObject(0).getString("data"));
            assertTrue(sent.getBoolean("isBroadcast"));
            List<ChatListItems> withA = localChats(-id(a));
            assertEquals(1, withA.size());
            assertEquals("Hello both", withA.get(0).getChatData().getText());
            assertEquals(id(a), withA.get(0).getChatFromId());
        }
    }

    /**
     * Wraps id so any exception from it becomes an AssertionError, which lets it be used inside
     * the idleUntil conditions.
     */
    private static long id0(JSONObject user) {
        try {
            return id(user);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void listIsRenamedEditedAndDeletedFromItsInfoScreen() throws Exception {
        // The list is made through the server API with the member ids sent as strings; the screens
        // are only used from here on.
        JSONObject made = TestHost.call("/snais/broadcast/create", new JSONObject().put("fromUserID", id(a))
                .put("toUserIDs", new JSONArray().put(String.valueOf(id(b))).put(String.valueOf(id(c))))).getJSONObject("data");
        long listId = made.getLong("broadcastID");
        // Turning this flag off before the list screen starts makes it load the lists from the
        // server; commit writes it at once, so the setting is in place when the screen reads it.
        context.getSharedPreferences("user_details", Context.MODE_PRIVATE).edit()
                .putBoolean(Constants.IS_FIRST_TIME_CHECKED_FOR_BROADCAST_TABLE, false).commit();

        // The list screen fetches the lists from the server the first time.
        ActivityController<ShowBroadcastGroups> lists = Robolectric.buildActivity(ShowBroadcastGroups.class).setup();
        RecyclerView shown = lists.get().findViewById(R.id.recyclerViewShowBroadcastGroups);
        // The adapter may not be set yet when the screen first lays out, so the wait checks for
        // null before counting its rows.
        TestHost.idleUntil(() -> shown.getAdapter() != null && shown.getAdapter().getItemCount() == 1, 10000);
        tap(row(shown, 0).findViewById(R.id.imgBroadcastGroupInfo));
        shadowOf(Looper.getMainLooper()).idle();
        ActivityController<BroadcastInfoActivity> info = follow(lists.get(), BroadcastInfoActivity.class);

        // Rename.
        tap(info.get().findViewById(R.id.edit_icon));
        ((EditText) info.get().findViewById(R.id.etBroadcastGroupName)).setText("Family");
        // The rename is checked on the server only, by polling the state until the list's name
        // reads "Family" or the wait times out.
        tap(info.get().findViewById(R.id.btnChangeBroadcastGroupName));
        TestHost.idleUntil(() -> {
            try {
                return "Family".equals(serverList(listId).getString("broadcastListName"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, 10000);

        // Edit the members: C out, D in; only the difference goes to the server.
        tap(info.get().findViewById(R.id.txtEditList));
        ActivityController<CreateBrocastGroup> edit = follow(info.get(), CreateBrocastGroup.class);
        pickContacts(edit.get(), "Chitra", "Dev");
        tap(edit.get().findViewById(R.id.createBroadcastGroup));
        TestHost.idleUntil(() -> edit.get().isFinishing(), 10000);
        assertEquals("[" + id(b) + "," + id(d) + "]", serverList(listId).getString("toUserIDs"));
        assertEquals("Family", serverList(listId).getString("broadcastListName"));
        // The server log path comes from the SELMEREN_SERVER_LOG environment variable, so that
        // variable must be set for this test to run.
        String log = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(System.getenv("SELMEREN_SERVER_LOG"))));
        // JSON key order is not fixed, so the editList request is accepted with either key first,
        // or when both member changes appear anywhere in the log. In each case only C is removed
        // and only D is added, not the whole member list.
        assertTrue(log, log.contains("POST /snais/broadcast/editList <- {\"removeUser\":[" + id(c) + "],\"addUser\":[" + id(d) + "],\"broadcastID\":" + listId + "}")
                || log.contains("POST /snais/broadcast/editList <- {\"addUser\":[" + id(d) + "],\"removeUser\":[" + id(c) + "],\"broadcastID\":" + listId + "}")
                || log.contains("\"addUser\":[" + id(d) + "]") && log.contains("\"removeUser\":[" + id(c) + "]"));
        // The local broadcast table holds the same members as the server after the edit.
        GetBroadcastGroups local = DatabaseHandler.getInstance(context).getbroadcastGroupInfoFronBrodcastId(listId).get(0);
        assertEquals("[" + id(b) + "," + id(d) + "]", local.getBroadcast_to_id());
        // The info screen gets the edit screen's result before Delete is used.
        returnResult(edit.get(), info.get(), 99);

        // Delete.
        tap(info.get().findViewById(R.id.layoutDeleteBroadcastGroup));
        // Deleting asks for a confirmation first; once confirmed, the server marks the list
        // deleted and the local broadcast table is left empty.
        confirm();
        TestHost.idleUntil(() -> info.get().isFinishing(), 10000);
        assertTrue(serverList(listId).getBoolean("isListdeleted"));
        assertTrue(DatabaseHandler.getInstance(context).getBreoadcastGroupsDetails().isEmpty());
    }

    @Test
    public void aListNeedsTwoMembers() throws Exception {
        // The create screen is opened straight into making a new list through its activityAction
        // extra.
        ActivityController<CreateBrocastGroup> create = Robolectric.buildActivity(CreateBrocastGroup.class,
                new Intent(context, CreateBrocastGroup.class).putExtra("activityAction", "addNewBroadcastGroup")).setup();
        shadowOf(Looper.getMainLooper()).idle();
        pickContacts(create.get(), "Bala");
        tap(create.get().findViewById(R.id.createBroadcastGroup));
        shadowOf(Looper.getMainLooper()).idle();
        // With one contact picked, the screen only shows a toast: it stays open and nothing
        // reaches the server.
        assertEquals("Please select at least 2 contacts", ShadowToast.getTextOfLatestToast());
        assertFalse(create.get().isFinishing());
        assertEquals(0, serverListsOf(a).length());

        // The server holds to the same rule, on making a list and on editing one.
        JSONObject one = TestHost.call("/snais/broadcast/create", new JSONObject().put("fromUserID", id(a))
                .put("toUserIDs", new JSONArray().put(String.valueOf(id(b))).put(String.valueOf(id(a)))));
        assertEquals("fail", one.getString("status"));
        // A valid list of B and C is made first, so that the edit below can be refused on its own.
        long listId = TestHost.call("/snais/broadcast/create", new JSONObject().put("fromUserID", id(a))
                .put("toUserIDs", new JSONArray().put(id(b)).put(id(c)))).getJSONObject("data").getLong("broadcastID");
        JSONObject toOne = TestHost.call("/snais/broadcast/editList", new JSONObject().put("broadcastID", listId)
                .put("addUser", new JSONArray()).put("removeUser", new JSONArray().put(id(c))));
        assertEquals("fail", toOne.getString("status"));
        assertEquals("[" + id(b) + "," + id(c) + "]", serverList(listId).getString("toUserIDs"));
    }

    @Test
    public void membersAddedFromTheBroadcastChatScreenReachTheServer() throws Exception {
        JSONObject made = TestHost.call("/snais/broadcast/create", new JSONObject().put("fromUserID", id(a))
                .put("toUserIDs", new JSONArray().put(id(b)).put(id(c)))).getJSONObject("data");
        long listId = made.getLong("broadcastID");
        // The list is also stored locally, with the ids cast to int as the table takes them, as
        // though A's device already had it.
        DatabaseHandler.getInstance(context).addBroadcastGroup((int) listId, System.currentTimeMillis(),
                made.getString("broadcastListName"), made.getString("toUserIDs"), (int) id(a), false);
        // The chat screen is opened as a broadcast chat through its extras: the list's id, name,
        // member string and member names, and the isFromBroadcast flag.
        ActivityController<ChatListActivity1> chat = Robolectric.buildActivity(ChatListActivity1.class,
                new Intent(context, ChatListActivity1.class).putExtra(Constants.GROUP_ID, listId)
                        .putExtra(Constants.GROUP_NAME, made.getString("broadcastListName")).putExtra(Constants.GROUP_PIC, "")
                        .putExtra("broadcastToIDsArray", made.getString("toUserIDs")).putExtra("broadcastToIDsName", "Bala, Chitra")
                        .putExtra("isFromBroadcast", true)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The add-member action on the broadcast chat opens the same member screen used to edit a
        // list; picking Dev adds him to B and C.
        pressAction(chat.get(), R.id.addBroadcastUser);
        ActivityController<CreateBrocastGroup> edit = follow(chat.get(), CreateBrocastGroup.class);
        pickContacts(edit.get(), "Dev");
        tap(edit.get().findViewById(R.id.createBroadcastGroup));
        TestHost.idleUntil(() -> edit.get().isFinishing(), 10000);
        assertEquals("[" + id(b) + "," + id(c) + "," + id(d) + "]", serverList(listId).getString("toUserIDs"));
    }

    /** Makes a list of B and C on the server and opens CreateBrocastGroup to edit its members. */
    private ActivityController<CreateBrocastGroup> editListOfBAndC() throws Exception {
        // The list is made on the server with the member ids as numbers, and the screen is opened
        // with its id and member string as extras.
        JSONObject made = TestHost.call("/snais/broadcast/create", new JSONObject().put("fromUserID", id(a))
                .put("toUserIDs", new JSONArray().put(id(b)).put(id(c)))).getJSONObject("data");
        ActivityController<CreateBrocastGroup> edit = Robolectric.buildActivity(CreateBrocastGroup.class,
                new Intent(context, CreateBrocastGroup.class).putExtra(Constants.GROUP_ID, made.getLong("broadcastID"))
                        .putExtra("broadcastToIDsArray", made.getString("toUserIDs"))).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return edit;
    }

    /** Saves the members on CreateBrocastGroup and gives the list's members on the server. */
    private String saveMembers(ActivityController<CreateBrocastGroup> edit) throws Exception {
        tap(edit.get().findViewById(R.id.createBroadcastGroup));
        TestHost.idleUntil(() -> edit.get().isFinishing(), 10000);
        // The list id is read back from the screen's own intent, so the server's members can be
        // checked without passing the id around.
        return serverList(edit.get().getIntent().getLongExtra(Constants.GROUP_ID, -1)).getString("toUserIDs");
    }

    @Test
    public void aContactCheckedAndTakenOffByItsChipIsNotAddedToTheList() throws Exception {
        ActivityController<CreateBrocastGroup> edit = editListOfBAndC();
        pickContacts(edit.get(), "Dev");
        // The chips follow the selection order, B, C, then Dev, so Dev's chip is at index 2;
        // tapping it unpicks Dev, and the list keeps its first two members.
        tap(row(edit.get().findViewById(R.id.recyclerViewBroadcastRecipentSelection), 2));   // Dev's chip
        assertEquals("[" + id(b) + "," + id(c) + "]", saveMembers(edit));
    }

    @Test
    public void aMemberTakenOffByItsChipWhileSearchingLeavesTheList() throws Exception {
        ActivityController<CreateBrocastGroup> edit = editListOfBAndC();
        pickContacts(edit.get(), "Dev");
        ((EditText) edit.get().findViewById(R.id.etSearchContact)).setText("Bala");
        shadowOf(Looper.getMainLooper()).idle();
        // While the search reads "Bala", the chip row still holds B, C and Dev, so index 1 is
        // Chitra; taking her off leaves B and D, even though she was filtered out of the contact
        // list.
        tap(row(edit.get().findViewById(R.id.recyclerViewBroadcastRecipentSelection), 1));   // Chitra's chip
        assertEquals("[" + id(b) + "," + id(d) + "]", saveMembers(edit));
    }

    @Test
    public void pictureSentToAListReachesEachMembersChatWithTheSender() throws Exception {
        JSONObject made = TestHost.call("/snais/broadcast/create", new JSONObject().put("fromUserID", id(a))
                .put("toUserIDs", new JSONArray().put(id(b)).put(id(c)))).getJSONObject("data");
        long listId = made.getLong("broadcastID");
        DatabaseHandler.getInstance(context).addBroadcastGroup((int) listId, System.currentTimeMillis(),
                made.getString("broadcastListName"), made.getString("toUserIDs"), (int) id(a), false);
        ChatListActivity1 chat = Robolectric.buildActivity(ChatListActivity1.class,
                new Intent(context, ChatListActivity1.class).putExtra(Constants.GROUP_ID, listId)
                        .putExtra(Constants.GROUP_NAME, made.getString("broadcastListName")).putExtra(Constants.GROUP_PIC, "")
                        .putExtra("broadcastToIDsArray", made.getString("toUserIDs")).putExtra("broadcastToIDsName", "Bala, Chitra")
                        .putExtra("isFromBroadcast", true)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The user allowed the app the camera and storage; the device's camera app takes the
        // picture where the app asks it to.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        // A made-up camera activity that handles ACTION_IMAGE_CAPTURE is registered with the
        // package manager, so the app's camera intent resolves to something.
        android.content.ComponentName camera = new android.content.ComponentName("com.example.camera", "com.example.camera.Camera");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(camera);
        android.content.IntentFilter takesPictures = new android.content.IntentFilter(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        takesPictures.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(camera, takesPictures);
        attach(chat, R.id.btnAttachImage);
        pickItem(0);   // "Camera"
        Intent toCamera = shadowOf(chat).getNextStartedActivityForResult().intent;
        android.net.Uri output = toCamera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        String path = output.getPath();
        // The output path loses its first segment before it is joined to external storage: for the
        // path "/x/Pictures/p.jpg", indexOf('/', 1) gives 2 and the file goes at "/Pictures/p.jpg"
        // under the storage directory.
        java.io.File photo = new java.io.File(android.os.Environment.getExternalStorageDirectory(), path.substring(path.indexOf('/', 1)));
        photo.getParentFile().mkdirs();
        // A 320 by 240 bitmap saved as JPEG at quality 90 stands in for the photo, so the app
        // finds a real image at the path it asked for.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(320, 240, android.graphics.Bitmap.Config.ARGB_8888);
        try (java.io.OutputStream out = new java.io.FileOutputStream(photo)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The camera's result carries no data, since the app reads the picture from the path it
        // passed in EXTRA_OUTPUT.
        shadowOf(chat).receiveResult(toCamera, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        Intent toCaption = shadowOf(chat).getNextStartedActivityForResult().intent;
        com.app.selmeren.activities.AddCaptionActivity caption = Robolectric.buildActivity(
                com.app.selmeren.activities.AddCaptionActivity.class, toCaption).setup().get();
        ((EditText) caption.findViewById(R.id.edtCaption)).setText("our new home");
        tap(caption.findViewById(R.id.btnSendCaption));
        // The caption screen's result code and intent are handed back to the chat screen, which
        // then sends the picture with its caption.
        shadowOf(chat).receiveResult(toCaption, shadowOf(caption).getResultCode(), shadowOf(caption).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        // Uploaded, then sent to the list: each member gets it in their chat with A.
        TestHost.idleUntil(() -> {
            try {
                TestHost.runJobs(context);
                return serverList(listId).getJSONObject("chats").length() == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, 30000);
        for (JSONObject member : new JSONObject[]{b, c}) {
            // Each member gets exactly one newChat push; its chatText is itself a JSON string,
            // whose image object carries the caption as imageText.
            JSONArray pushes = ofType(takePushes(member), "newChat");
            assertEquals(1, pushes.length());
            JSONObject sent = new JSONObject(pushes.getJSONObject(0).getString("data"));
            assertEquals(id(a), sent.getLong("fromUserID"));
            JSONObject data = new JSONObject(sent.getString("chatText"));
            assertEquals("our new home", data.getJSONObject("image").getString("imageText"));
        }
    }
}
