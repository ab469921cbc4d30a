package com.app.selmeren.media;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.app.selmeren.R;
import com.app.selmeren.TestHost;
import com.app.selmeren.activities.ChatListActivity1;
import com.app.selmeren.chat.ChatTestSupport;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.database.DatabaseHandler;
import com.app.selmeren.model.ChatData;
import com.app.selmeren.model.ChatListItems;
import com.app.selmeren.utils.CommonUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * What the media tests need of the other side and of the device: users made on the server, this
 * device signed in as one of them (a fresh install each time, as a second phone would be), the
 * chat screen opened as the chat list opens it, the pushes the server kept handed to the app as
 * Google's service would, the device's own apps (camera, contacts) answering the app's intents, and
 * files written where the device's camera, gallery or microphone would write them.
 */
public final class MediaChat {

    private MediaChat() {
    }

    // ---------------------------------------------------------------- users and devices

    /** A new user on the server, as the chat tests make them. */
    static JSONObject newUser(String name) throws Exception {
        return ChatTestSupport.newUser(name);
    }

    /**
     * Makes this device a fresh install signed in as {@code user}: no local chats, no media files,
     * and the "user_details" preferences that LoginActivity writes for a known user.
     */
    static void signIn(JSONObject user) throws Exception {
        TestHost.newProcess();
        Context context = RuntimeEnvironment.getApplication();
        context.deleteDatabase(DatabaseHandler.DATABASE_NAME);
        deleteTree(new File(CommonUtils.getInternalStorageDirectory()));
        context.getSharedPreferences("user_details", Context.MODE_PRIVATE).edit().clear()
                .putLong("pref_user_id", user.getLong("userID"))
                .putString("pref_user_name", user.getString("name"))
                .putString("pref_user_mobile", user.getString("phone"))
                .putBoolean("pref_is_logged_in", true)
                .commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA,
                android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }

    /** Opens the one-to-one chat with {@code other} (negative group id), as the chat list does. */
    static ChatListActivity1 openChatWith(JSONObject other) throws Exception {
        return ChatTestSupport.openChat(RuntimeEnvironment.getApplication(), -other.getLong("userID"), other.getString("name"), "").get();
    }

    // ---------------------------------------------------------------- the sending side

    /** Opens the attachment panel and presses one of its buttons. */
    static void attach(ChatListActivity1 chat, int buttonId) {
        ChatTestSupport.attach(chat, buttonId);
    }

    /** Taps a view as a finger does (it has to be on the screen). */
    static void tap(View view) {
        com.app.selmeren.login.Screens.tap(view);
    }

    /** Picks an entry of the list dialog on screen (camera / gallery...). */
    static void chooseOption(String label) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (label.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no option " + label);
    }

    /** Taps the positive (or negative) button of the alert dialog on screen. */
    static void answerDialog(boolean positive) {
        com.app.selmeren.login.Screens.clickDialogButton(positive ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE);
    }

    /** The intent the screen started last for a result (the picker, camera... it opened). */
    static Intent started(Activity activity) {
        until(() -> shadowOf(activity).peekNextStartedActivityForResult() != null, 5000,
                () -> "nothing was started by " + activity.getClass().getSimpleName());
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    /** Runs the screen that {@code intent} opens, as the system would. */
    static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /** Hands what a finished screen set as its result back to the one that started it. */
    static void returnResult(Activity caller, Intent started, Activity finished) {
        shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle();
    }

    /**
     * Picks the only file of the requested type on the device in the FilePickerActivity the chat
     * screen opened, confirms the send and hands the choice back.
     */
    static void pickFile(ChatListActivity1 chat, File expected) {
        Intent toPicker = started(chat);
        com.app.selmeren.activities.FilePickerActivity picker = launch(com.app.selmeren.activities.FilePickerActivity.class, toPicker);
        RecyclerView list = picker.findViewById(R.id.recyclerViewImagesList);
        until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1, 10000);
        View row = row(list, 0);
        tap(row.findViewById(R.id.imgImagePic) != null ? row.findViewById(R.id.imgImagePic) : row.findViewById(R.id.rootLayout));
        answerDialog(true);
        org.junit.Assert.assertEquals(expected.getAbsolutePath(), shadowOf(picker).getResultIntent().getStringExtra(Constants.PICKED_FILE_PATH));
        returnResult(chat, toPicker, picker);
    }

    /**
     * Lets the transfer finish and the chat go out: uploads end on the main looper, the send job
     * that the upload starts is run as the system would, until the server holds {@code count}
     * chats from the user.
     */
    static void awaitSent(Context context, JSONObject from, int count) {
        until(() -> {
            TestHost.runJobs(context);
            return serverChatsFrom(from).length() >= count;
        }, 30000, () -> "the server has " + serverChatsFrom(from) + "; this device " + describe(allLocalChats()));
    }

    /** The server's chats from the user (its admin dump), oldest first. */
    static JSONArray serverChatsFrom(JSONObject user) throws Exception {
        JSONArray all = TestHost.testGet("/_test/state").getJSONObject("data").getJSONObject("chats").getJSONArray("list");
        JSONArray mine = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject chat = all.getJSONObject(i);
            if (chat.optLong("fromUserID", chat.optLong("userID", -1)) == user.getLong("userID")) {
                mine.put(chat);
            }
        }
        return mine;
    }

    /**
     * An S3 outage on the server: the next {@code times} requests of {@code method} (PUT, GET)
     * for keys containing {@code keyPart} fail; 0 ends it.
     */
    static void s3Refuses(String method, String keyPart, int times) throws Exception {
        TestHost.testPost("/_test/s3/refuse", new JSONObject().put("method", method).put("keyPart", keyPart)
                .put("times", times));
    }

    /** The public URL of an S3 object under the app's bucket, as the app names it. */
    static final String S3 = "https://s3.ap-south-1.amazonaws.com/sample-media-bucket/";

    /**
     * A file message that {@code from} sent from another device, as that user's app sends it: the
     * file put on S3 under {@code key}, then the chat posted with {@code data} (naming the file).
     */
    static void sendFileAs(JSONObject from, JSONObject to, String key, byte[] bytes, ChatData data) throws Exception {
        TestHost.putOnS3("sample-media-bucket", key, bytes, null);
        com.app.selmeren.model.MultimediaStatus status = new com.app.selmeren.model.MultimediaStatus();
        status.setMultimediaStatus(Constants.CHAT_MULTIMEDIA_STATUS.CHAT_MULTIMEDIA_IDLE.ordinal());
        data.setMultimediaStatus(status);
        long time = System.currentTimeMillis();
        JSONObject answer = TestHost.call("/snais/chat/create", new JSONObject().put("token", time)
                .put("fromUserID", from.getLong("userID")).put("toUserID", to.getLong("userID"))
                .put("chatCreateTime", time).put("chatText", ChatData.toJson(data)));
        org.junit.Assert.assertEquals(answer.toString(), "success", answer.optString("status"));
    }

    /** The S3 objects the server holds: path (bucket/key), size, contentType. */
    static JSONArray s3Objects() throws Exception {
        return TestHost.testGet("/_test/state").getJSONObject("data").getJSONArray("objects");
    }

    /** The S3 object whose key ends with {@code name}, or null. */
    static JSONObject s3Object(String name) throws Exception {
        JSONArray objects = s3Objects();
        for (int i = 0; i < objects.length(); i++) {
            if (objects.getJSONObject(i).getString("path").endsWith(name)) {
                return objects.getJSONObject(i);
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- the receiving side

    /**
     * Makes this device {@code receiver}'s, hands it the pushes the server kept for it and waits
     * until the attachments of the chats from {@code sender} are downloaded; returns those chats.
     */
    static List<ChatListItems> receive(JSONObject receiver, JSONObject sender) throws Exception {
        signIn(receiver);
        ChatTestSupport.deliverPushes(receiver);
        long groupId = -sender.getLong("userID");
        until(() -> {
            List<ChatListItems> chats = localChats(groupId);
            if (chats.isEmpty()) {
                return false;
            }
            for (ChatListItems chat : chats) {
                String url = mediaUrl(chat.getChatData());
                if (url != null && url.startsWith("http")) {
                    return false;
                }
            }
            return true;
        }, 20000, () -> "this device has " + describe(localChats(groupId)));
        return localChats(groupId);
    }

    static List<ChatListItems> allLocalChats() {
        return DatabaseHandler.getInstance(RuntimeEnvironment.getApplication()).getAllChats();
    }

    /** Id, status, media status and text of each chat, for a failure message. */
    static String describe(List<ChatListItems> chats) {
        StringBuilder text = new StringBuilder();
        for (ChatListItems chat : chats) {
            text.append("\n  chat ").append(chat.getChatId()).append(" group ").append(chat.getChatMyGroupId())
                    .append(" status ").append(chat.getChatStatus()).append(" ")
                    .append(ChatData.toJson(chat.getChatData()));
        }
        return text.toString();
    }

    /** The chats this device keeps for the conversation, oldest first. */
    static List<ChatListItems> localChats(long groupId) {
        return DatabaseHandler.getInstance(RuntimeEnvironment.getApplication()).getChatsFromGroupId(groupId);
    }

    /** The URL (S3 or local path) of a chat's attachment, or null for a chat without a file. */
    static String mediaUrl(ChatData data) {
        if (data.getChatImage() != null) {
            return data.getChatImage().getImageUrl();
        } else if (data.getChatGIF() != null) {
            return data.getChatGIF().getGifUrl();
        } else if (data.getChatAudio() != null) {
            return data.getChatAudio().getAudioUrl();
        } else if (data.getChatVideo() != null) {
            return data.getChatVideo().getVideoUrl();
        } else if (data.getChatDocument() != null) {
            return data.getChatDocument().getDocUrl();
        }
        return null;
    }

    /** The row of the chat screen's list at {@code position} (laid out, so it has a holder). */
    static View row(ChatListActivity1 chat, int position) {
        return ChatTestSupport.row(chat, position);
    }

    /** The row of a list at {@code position}, scrolled to and laid out as the screen draws it. */
    static View row(RecyclerView list, int position) {
        return ChatTestSupport.row(list, position);
    }

    /** The newest row of the chat screen's list. */
    static View newestRow(ChatListActivity1 chat) {
        RecyclerView list = chat.findViewById(R.id.recyclerViewChatList);
        return row(chat, list.getAdapter().getItemCount() - 1);
    }

    /** Waits until the middle of what an image view shows (Glide loads it) is near {@code color}. */
    public static void assertShows(int color, ImageView view) {
        try {
            until(() -> {
                // Glide cross-fades a picture in: time has to pass for the fade to end.
                shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
                return view.getDrawable() != null && near(color, centerColor(view.getDrawable()));
            }, 10000);
        } catch (AssertionError e) {
            throw new AssertionError("shows " + (view.getDrawable() == null ? "nothing"
                    : view.getDrawable() + " of colour " + Integer.toHexString(centerColor(view.getDrawable()))), e);
        }
    }

    /** The picture view (imgDisplayPic) of the page a pager shows, once it is laid out. */
    static ImageView shownPage(androidx.viewpager.widget.ViewPager pager) {
        View[] shown = new View[1];
        until(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            for (int i = 0; i < pager.getChildCount(); i++) {
                View page = pager.getChildAt(i);
                if (pager.getWidth() > 0 && page.getLeft() == pager.getScrollX()) {
                    shown[0] = page;
                    return true;
                }
            }
            return false;
        }, 5000);
        return shown[0].findViewById(R.id.imgDisplayPic);
    }

    static int centerColor(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 40, 40);
        drawable.draw(new Canvas(bitmap));
        return bitmap.getPixel(20, 20);
    }

    /** True when {@code color} is near {@code expected} (JPEG keeps colours only roughly). */
    static boolean near(int expected, int color) {
        return Math.abs(Color.red(expected) - Color.red(color)) < 40
                && Math.abs(Color.green(expected) - Color.green(color)) < 40
                && Math.abs(Color.blue(expected) - Color.blue(color)) < 40;
    }

    // ---------------------------------------------------------------- the device

    /** Registers an app of the device that views files of {@code mimeType} (a PDF reader...). */
    static void installViewerFor(String mimeType) throws Exception {
        android.content.ComponentName viewer = new android.content.ComponentName("com.example.viewer", "com.example.viewer.View");
        org.robolectric.shadows.ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(viewer);
        android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_VIEW);
        filter.addDataType(mimeType);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(viewer, filter);
    }

    /** Registers an app of the device that answers {@code action} (camera, video camera...). */
    static void installAppFor(String action) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.device";
        info.activityInfo.name = "com.example.device.App";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(action), info);
    }

    /** A file on the device's shared storage (e.g. "Download/a.pdf") with these bytes. */
    static File deviceFile(String path, byte[] bytes) throws Exception {
        return write(new File(android.os.Environment.getExternalStorageDirectory(), path), bytes);
    }

    /**
     * The video, whose first frame the phone's decoder reads as it does a filmed one's (the
     * picker's grid shows it as its thumbnail). Robolectric's decoder gives the frames it is
     * given, for the path behind the file descriptor that the app hands it.
     */
    static File filmed(File video) throws Exception {
        org.robolectric.shadows.util.DataSource.setFileDescriptorTransform((fd, offset) -> {
            try {
                java.lang.reflect.Field number = java.io.FileDescriptor.class.getDeclaredField("fd");
                number.setAccessible(true);
                return java.nio.file.Files.readSymbolicLink(java.nio.file.Paths.get("/proc/self/fd/" + number.getInt(fd))).toString();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        Bitmap frame = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.DKGRAY);
        // Robolectric reads the frame that a bare getFrameAtTime() asks for at time 1.
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addFrame(video.getCanonicalPath(), 1, frame);
        return video;
    }

    /** Writes the bytes to the file (its folders made), as a device's app would. */
    static File write(File file, byte[] bytes) throws Exception {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    /** Writes a JPEG of one colour, as the camera or gallery would. */
    static File writeJpeg(File file, int color, int width, int height) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * The file behind a content URI of the app's FileProvider (its "external" root: the external
     * storage directory), where the device's camera writes what it takes.
     */
    static File fileOf(android.net.Uri uri) {
        String path = uri.getPath();
        return new File(android.os.Environment.getExternalStorageDirectory(), path.substring(path.indexOf('/', 1)));
    }

    /** A GIF of one colour, 2x2 pixels, as the bytes of a file. */
    static byte[] gif(int color) {
        int r = Color.red(color), g = Color.green(color), b = Color.blue(color);
        return new byte[]{'G', 'I', 'F', '8', '9', 'a', 2, 0, 2, 0, (byte) 0x80, 0, 0,
                (byte) r, (byte) g, (byte) b, 0, 0, 0,
                0x2C, 0, 0, 0, 0, 2, 0, 2, 0, 0,
                2, 3, 0x04, 0x00, 0x05, 0,
                0x3B};
    }

    /** The first view under {@code root} whose content description is {@code description}. */
    static View withDescription(View root, String description) {
        if (description.contentEquals(root.getContentDescription() == null ? "" : root.getContentDescription())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withDescription(((ViewGroup) root).getChildAt(i), description);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the colour swatch of the colour picker dialog on screen. */
    static void pickColour(int color) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View swatch = withDescription(dialog.getWindow().getDecorView(), String.format("#%08X", color));
        assertNotNull("no swatch " + Integer.toHexString(color), swatch);
        tap(swatch);
        idle();
    }

    /** Drags a finger over the view from one point to another, as a user draws. */
    static void drag(View view, float fromX, float fromY, float toX, float toY) {
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            float x = fromX + (toX - fromX) * i / 10;
            float y = fromY + (toY - fromY) * i / 10;
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 10, android.view.MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 120, android.view.MotionEvent.ACTION_UP, toX, toY, 0));
        idle();
    }

    /** Some bytes that stand for a file's content (audio, video, document). */
    static byte[] content(String text, int size) {
        byte[] bytes = new byte[size];
        byte[] head = text.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        for (int i = 0; i < size; i++) {
            bytes[i] = i < head.length ? head[i] : (byte) (i * 31);
        }
        return bytes;
    }

    // ---------------------------------------------------------------- the main looper

    static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the check (which may throw) holds, or fails after {@code ms}. */
    static void until(Callable<Boolean> check, long ms) {
        until(check, ms, () -> "");
    }

    /** As above; a failure tells what {@code state} describes at that time. */
    static void until(Callable<Boolean> check, long ms, Callable<String> state) {
        try {
            TestHost.idleUntil(() -> {
                try {
                    return check.call();
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }, ms);
        } catch (AssertionError e) {
            String described;
            try {
                described = state.call();
            } catch (Exception f) {
                described = f.toString();
            }
            throw new AssertionError(e.getMessage() + " " + described, e);
        }
    }

    /** The first view under {@code root} that is of {@code type} and passes nothing else. */
    static <V extends View> V find(View root, Class<V> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                V found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
