/*
 * Tests ExternalShareActivity as the target of another app's text or image share and as the
 * forward path from an open chat. Each test runs as Asha on the device, with Bala, Chitra and Dev
 * as her contacts. It waits for the recipient list to fill, ticks two names with pick, then
 * presses send, confirms and waits. Results are checked two ways: through the newChat pushes each
 * recipient gets, and through the chats stored on the device under each recipient's negated id.
 * OtherAppImages answers the shared image Uri with the path of a file the image test writes.
 */
package com.app.selmeren.share;

import static com.app.selmeren.chat.ChatTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.selmeren.R;
import com.app.selmeren.TestHost;
import com.app.selmeren.activities.ChatListActivity1;
import com.app.selmeren.activities.ExternalShareActivity;
import com.app.selmeren.constants.Constants;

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


/** Content shared into the app by another app, and chats forwarded from the chat screen, sent to picked chats. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestHost.RecordingJobScheduler.class)
public class ShareAndForwardTest {

    /** Another app's provider, as a gallery shares a picture: its type and its file's path. */
    public static class OtherAppImages extends android.content.ContentProvider {
        /**
         * Static because Robolectric builds the provider from its class. The image test sets it
         * before registering the provider, and query returns it for every Uri.
         */
        static java.io.File image;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            // Returns one row with a single DATA column holding the file's absolute path, whatever
            // uri, projection, selection or order is asked for.
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(new String[]{android.provider.MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{image.getAbsolutePath()});
            return cursor;
        }

        @Override
        public String getType(android.net.Uri uri) {
            // Every Uri reports image/png, which matches the PNG the image test writes.
            return "image/png";
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            // Only reads are served: insert, delete and update all throw.
            throw new UnsupportedOperationException();
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            throw new UnsupportedOperationException();
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            throw new UnsupportedOperationException();
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private JSONObject a;
    private JSONObject b;
    private JSONObject c;
    private JSONObject d;

    @Before
    public void setUp() throws Exception {
        // Four users are created. Asha becomes the device's user and the other three are her
        // contacts. Recipients are later picked by these display names.
        reset();
        a = newUser("Asha");
        b = newUser("Bala");
        c = newUser("Chitra");
        d = newUser("Dev");
        useDevice(context, a);
        haveContacts(context, b, c, d);
    }

    /** Ticks the named chats in the share screen's recipient list. */
    private static void pick(ExternalShareActivity screen, String... names) {
        RecyclerView list = screen.findViewById(R.id.recyclerViewMembers);
        // Names are handled one at a time. For each name, rows are scanned by index until the
        // first row whose txtUserName matches exactly, so if two rows share a name only the first
        // is ticked. A name with no matching row fails the test.
        for (String name : names) {
            boolean found = false;
            for (int i = 0; i < list.getAdapter().getItemCount() && !found; i++) {
                View row = row(list, i);
                TextView label = row.findViewById(R.id.txtUserName);
                if (label != null && label.getText().toString().equals(name)) {
                    // The tap goes to rootLayout, and the main looper is idled so the tick takes
                    // effect before the next name is looked for.
                    tap(row.findViewById(R.id.rootLayout));
                    shadowOf(Looper.getMainLooper()).idle();
                    found = true;
                }
            }
            assertTrue("no recipient " + name, found);
        }
    }

    /** Presses send and confirms, then waits until the screen has finished. */
    private static void sendAndWait(ExternalShareActivity screen) {
        // Send shows a confirmation, which confirm() accepts. The screen finishes only once
        // sending is done, so isFinishing is polled for up to 10000 ms.
        tap(screen.findViewById(R.id.btnSendChat));
        shadowOf(Looper.getMainLooper()).idle();
        confirm();
        TestHost.idleUntil(screen::isFinishing, 10000);
    }

    /** The text of the one newChat push kept for the user, from {@code from}. */
    private static JSONObject onlyNewChat(JSONObject user, JSONObject from) throws Exception {
        // Exactly one newChat push must be among the user's pushes. Its data field is a JSON
        // string whose chatText is itself a JSON string, hence the two parses. fromUserID must
        // match the sender's id.
        JSONArray pushes = ofType(takePushes(user), "newChat");
        assertEquals(1, pushes.length());
        JSONObject chat = new JSONObject(pushes.getJSONObject(0).getString("data"));
        assertEquals(id(from), chat.getLong("fromUserID"));
        return new JSONObject(chat.getString("chatText"));
    }

    @Test
    public void textSharedFromAnotherAppReachesTheTwoPickedChats() throws Exception {
        // Another app's share: the system offers the app's share screen for it (its manifest entry).
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Look at this");
        // Resolving ACTION_SEND with text/plain through the package manager checks that the share
        // screen is registered for it. The intent is then made explicit to that component before
        // the activity is built.
        android.content.pm.ResolveInfo target = context.getPackageManager().resolveActivity(send, 0);
        assertEquals(ExternalShareActivity.class.getName(), target.activityInfo.name);
        send.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        ActivityController<ExternalShareActivity> share = Robolectric.buildActivity(ExternalShareActivity.class, send).setup();
        RecyclerView list = share.get().findViewById(R.id.recyclerViewMembers);
        TestHost.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0, 10000);
        pick(share.get(), "Bala", "Chitra");
        sendAndWait(share.get());

        assertEquals("Look at this", onlyNewChat(b, a).getString("text"));
        assertEquals("Look at this", onlyNewChat(c, a).getString("text"));
        // Dev was not picked, so he gets no newChat push.
        assertEquals(0, ofType(takePushes(d), "newChat").length());
        // The sent chats are also stored on the device under each recipient's negated id. The
        // status is compared as an ordinal because getChatStatus returns an int.
        assertEquals("Look at this", localChats(-id(b)).get(0).getChatData().getText());
        assertEquals(Constants.CHAT_STATUS.CHAT_SENT.ordinal(), localChats(-id(c)).get(0).getChatStatus());
    }

    @Test
    public void chatForwardedFromAChatAppearsInTwoOthers() throws Exception {
        // Bala sends Asha a message and Asha's pushes are delivered, so her chat with Bala holds
        // one row to forward.
        sendAs(b, a, "the best joke");
        deliverPushes(a);
        ActivityController<ChatListActivity1> chat = openChat(context, -id(b), "Bala", b.getString("pic"));
        // Long-pressing row 0 and pressing forward starts the share screen. Robolectric only
        // records started activities, so the recorded intent is used to build a new
        // ExternalShareActivity.
        longPressRow(chat.get(), 0);
        pressAction(chat.get(), R.id.actionForward);
        Intent forward = shadowOf(chat.get()).getNextStartedActivity();
        assertNotNull(forward);
        assertEquals(ExternalShareActivity.class.getName(), forward.getComponent().getClassName());
        ActivityController<ExternalShareActivity> share = Robolectric.buildActivity(ExternalShareActivity.class, forward).setup();
        RecyclerView list = share.get().findViewById(R.id.recyclerViewMembers);
        TestHost.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0, 10000);
        pick(share.get(), "Chitra", "Dev");
        sendAndWait(share.get());

        assertEquals("the best joke", onlyNewChat(c, a).getString("text"));
        assertEquals("the best joke", onlyNewChat(d, a).getString("text"));
        assertEquals("the best joke", localChats(-id(c)).get(0).getChatData().getText());
        assertEquals("the best joke", localChats(-id(d)).get(0).getChatData().getText());
        // Forwarding adds nothing to the chat it came from: Bala's chat still holds only the one
        // received message.
        assertEquals(1, localChats(-id(b)).size());
    }

    @Test
    public void imageSharedFromAnotherAppReachesTheTwoPickedChats() throws Exception {
        // A 64x48 solid blue PNG is written to DCIM/beach.png under external storage, and the
        // provider returns that path.
        java.io.File picture = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "DCIM/beach.png");
        picture.getParentFile().mkdirs();
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(android.graphics.Color.BLUE);
        try (java.io.OutputStream out = new java.io.FileOutputStream(picture)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        OtherAppImages.image = picture;
        // The authority matches the content Uri placed in EXTRA_STREAM below, so the share
        // screen's lookup of that Uri reaches OtherAppImages.
        Robolectric.setupContentProvider(OtherAppImages.class, "com.example.gallery.files");
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/*")
                .putExtra(Intent.EXTRA_STREAM, android.net.Uri.parse("content://com.example.gallery.files/images/7"))
                .setClass(context, ExternalShareActivity.class);
        ActivityController<ExternalShareActivity> share = Robolectric.buildActivity(ExternalShareActivity.class, send).setup();
        RecyclerView list = share.get().findViewById(R.id.recyclerViewMembers);
        TestHost.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0, 10000);
        pick(share.get(), "Bala", "Chitra");
        // These are the same send and confirm steps as sendAndWait, but the test waits for the
        // upload and the pushes instead of for the screen to finish.
        tap(share.get().findViewById(R.id.btnSendChat));
        shadowOf(Looper.getMainLooper()).idle();
        confirm();

        // The picture goes to S3, then one chat to each picked user.
        TestHost.idleUntil(() -> {
            try {
                // Each poll first runs pending jobs, then reads both recipients' pushes straight
                // from the test server, without takePushes. Waiting ends when each recipient has
                // exactly one newChat, or fails after 30000 ms. The condition can't throw checked
                // exceptions, so they are rethrown as AssertionError.
                TestHost.runJobs(context);
                return ofType(new JSONArray(TestHost.testGet("/_test/pushes?token=" + token(b)).getJSONArray("data").toString()), "newChat").length() == 1
                        && ofType(new JSONArray(TestHost.testGet("/_test/pushes?token=" + token(c)).getJSONArray("data").toString()), "newChat").length() == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, 30000);
        for (JSONObject member : new JSONObject[]{b, c}) {
            // The chat's image URL must end in _pre_download.jpg. Its tail, from
            // sample-media-bucket/ on, is the key looked for among the objects in the server
            // state.
            String url = onlyNewChat(member, a).getJSONObject("image").getString("chatImage");
            assertTrue(url, url.endsWith("_pre_download.jpg"));
            String key = url.substring(url.indexOf("sample-media-bucket/"));
            JSONArray objects = TestHost.testGet("/_test/state").getJSONObject("data").getJSONArray("objects");
            boolean stored = false;
            for (int i = 0; i < objects.length(); i++) {
                // The matches are OR-ed over every stored object, so one path ending with the key
                // is enough.
                stored |= objects.getJSONObject(i).getString("path").endsWith(key);
            }
            assertTrue(key + " on S3", stored);
        }
        long bId = id(b);
        long cId = id(c);
        // Both stored chats must reach CHAT_SENT within 10000 ms. After that, the two recipients
        // must hold different chat ids, which means each got its own chat.
        TestHost.idleUntil(() -> localChats(-bId).get(0).getChatStatus() == Constants.CHAT_STATUS.CHAT_SENT.ordinal()
                && localChats(-cId).get(0).getChatStatus() == Constants.CHAT_STATUS.CHAT_SENT.ordinal(), 10000);
        org.junit.Assert.assertNotEquals(localChats(-id(b)).get(0).getChatId(), localChats(-id(c)).get(0).getChatId());
    }
}
