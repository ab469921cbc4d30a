package com.app.selmeren.albums;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.app.selmeren.TestHost;
import com.app.selmeren.background.WebServices;
import com.app.selmeren.activities.MainActivity;
import com.app.selmeren.activities.SplashActivity;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.database.DatabaseHandler;
import com.app.selmeren.firebase.MyFirebaseMessagingService;
import com.app.selmeren.model.UserLocal;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * One phone for the album and rewards tests: its users are made on the server as the sign-up
 * screen makes them; the phone is set up as a fresh install signed in as one of them (the
 * preferences LoginActivity writes); screens are opened from the launcher and followed as the
 * system starts them, results handed back, pushes delivered as Google's service would, and what
 * screens, dialogs and toasts show is read back.
 */
public final class Device {

    /** How long a screen may wait for the server (and S3 transfers). */
    public static final long WAIT_MS = 20000;
    private static final AtomicInteger NEXT = new AtomicInteger();

    private Device() {
    }

    /** A new user on the server, with an email, a public profile and a device push token. */
    public static JSONObject newUser(String name) throws Exception {
        return newUser(name, new JSONObject());
    }

    /** A new user with the given extra profile fields (e.g. referedByUserCode, email). */
    public static JSONObject newUser(String name, JSONObject extra) throws Exception {
        String digits = "9" + String.format("%09d", (System.nanoTime() / 1000 + NEXT.incrementAndGet()) % 1_000_000_000L);
        JSONObject body = new JSONObject()
                .put("name", name)
                .put("phone", "+91 " + digits)
                .put("email", name.toLowerCase().replace(' ', '.') + "@example.org")
                .put("pic", "https://s3.ap-south-1.amazonaws.com/airitdata/profile/" + digits + "_selfie.jpg")
                .put("isPublic", true)
                .put("gcm", "token-" + digits)
                .put("deviceID", "device-" + digits)
                .put("place", "Oslo")
                .put("loginType", "phone");
        for (Iterator<String> keys = extra.keys(); keys.hasNext(); ) {
            String key = keys.next();
            body.put(key, extra.get(key));
        }
        JSONObject answer = TestHost.call("/snais/user/create", body);
        if (!"success".equals(answer.optString("status"))) {
            throw new AssertionError("user/create: " + answer);
        }
        return answer.getJSONObject("data");
    }

    public static long id(JSONObject user) throws Exception {
        return user.getLong("userID");
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Makes this phone a fresh install signed in as {@code user}: no local data, the preferences
     * LoginActivity writes for a known user, its contacts synced already (first_time done).
     */
    public static void signIn(JSONObject user) throws Exception {
        TestHost.newProcess();
        Context context = context();
        context.deleteDatabase(DatabaseHandler.DATABASE_NAME);
        SharedPreferences.Editor editor = context.getSharedPreferences("user_details", Context.MODE_PRIVATE).edit().clear();
        editor.putLong("pref_user_id", user.getLong("userID"));
        editor.putString("pref_user_email", user.optString("email"));
        editor.putString("pref_user_name", user.optString("name"));
        editor.putString("pref_user_pic", user.optString("pic"));
        editor.putString("pref_user_mobile", user.optString("phone"));
        editor.putBoolean("pref_is_logged_in", true);
        editor.putString("pref_user_location", user.optString("place"));
        editor.putString("pref_user_login_type", user.optString("loginType"));
        editor.putBoolean(Constants.IS_FIRST_TIME_CHECKED_FOR_BROADCAST_TABLE, false);
        editor.putBoolean("first_time", false);
        editor.putBoolean("pref_start_chat_first_time", false);
        editor.putBoolean("is_latest_chats_availble", true);
        editor.putString("pref_my_referral_code", user.optString("referralCode"));
        editor.putString("pref_user_fcm", user.optString("gcm"));
        editor.putBoolean("pref_user_is_profile_public", user.optBoolean("isPublic"));
        editor.commit();
    }

    /** Puts the users among this phone's synced contacts, as the contact sync leaves them. */
    public static void syncContacts(JSONObject... users) throws Exception {
        List<UserLocal> contacts = new ArrayList<>();
        for (JSONObject user : users) {
            UserLocal contact = new UserLocal();
            contact.setUserID(user.getLong("userID"));
            contact.setName(user.getString("name"));
            contact.setPhone(user.getString("phone"));
            contact.setPic(user.optString("pic"));
            contact.setMyContact(true);
            contacts.add(contact);
        }
        DatabaseHandler.getInstance(context()).insertUserDetails(contacts);
    }

    /** Starts the app from the launcher and follows the splash screen to the home screen. */
    public static MainActivity openHome() {
        Activity splash = open(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        MainActivity home = follow(splash, MainActivity.class);
        idle(1500);
        return home;
    }

    /**
     * Lets the phone run for a while: the main looper's clock moves on with the real one (frames
     * are drawn, menus made, timers fire) and answers arriving meanwhile are handled.
     */
    public static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            step();
        } while (System.currentTimeMillis() < end);
    }

    /** Lets the phone run until the condition holds; fails after WAIT_MS. */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + WAIT_MS;
        while (true) {
            step();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in " + WAIT_MS + " ms; toast: "
                        + ShadowToast.getTextOfLatestToast() + "; dialog: " + dialogTexts());
            }
        }
    }

    private static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        sleep(20);
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens, as the system would, the next activity {@code from} started (fails when another or none). */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started no activity; toast: "
                    + ShadowToast.getTextOfLatestToast() + "; dialog: " + dialogTexts());
        }
        if (!expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " but started " + intent);
        }
        return open(expected, intent);
    }

    /**
     * Opens the screen with the intent as the system would. The server answers only after the
     * screen's first frame (which makes its toolbar menu) has been drawn, as it does on a phone,
     * where a network round trip is far longer than a frame; this server is on the same machine.
     */
    public static <T extends Activity> T open(Class<T> activity, Intent intent) {
        RequestQueue network = network();
        network.stop();
        try {
            T screen = Robolectric.buildActivity(activity, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return screen;
        } finally {
            network.start();
        }
    }

    /** The app's Volley queue (WebServices'), made as the app makes it when there is none yet. */
    static RequestQueue network() {
        try {
            Method queue = WebServices.class.getDeclaredMethod("getRequestQueue", Context.class);
            queue.setAccessible(true);
            return (RequestQueue) queue.invoke(null, context());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Opens the activity that {@code from} started for a result; the result goes back with
     * {@link #returnResult}.
     */
    public static <T extends Activity> T followForResult(Activity from, Class<T> expected) {
        ShadowActivity.IntentForResult started = shadowOf(from).peekNextStartedActivityForResult();
        if (started == null || !expected.getName().equals(started.intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " for a result but got "
                    + (started == null ? "none" : started.intent) + "; toast: " + ShadowToast.getTextOfLatestToast());
        }
        return follow(from, expected);
    }

    /** Hands the result a finished screen set back to the screen that started it. */
    public static void returnResult(Activity child, Activity parent) {
        ShadowActivity shadow = shadowOf(child);
        shadowOf(parent).receiveResult(child.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the activity {@code from} last started for a result (a picker, the camera...) as that app would. */
    public static Intent answer(Activity from, int resultCode, Intent data) {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        if (started == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started nothing for a result");
        }
        shadowOf(from).receiveResult(started.intent, resultCode, data);
        shadowOf(Looper.getMainLooper()).idle();
        return started.intent;
    }

    /** The visible texts under the view, in order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    private static void collect(View view, List<String> texts) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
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

    /** The dialog shown last, if it is still showing; else null. */
    public static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The texts of the dialog shown last (empty when none shows). */
    public static List<String> dialogTexts() {
        Dialog dialog = shownDialog();
        return dialog == null ? Collections.<String>emptyList() : texts(dialog.getWindow().getDecorView());
    }

    /** Taps a button (DialogInterface.BUTTON_POSITIVE...) of the alert dialog shown last. */
    public static void clickDialogButton(int which) {
        com.app.selmeren.login.Screens.clickDialogButton(which);
    }

    /** The row at {@code position}, scrolled to as the user would when it is off the screen. */
    public static View row(RecyclerView list, int position) {
        return com.app.selmeren.chat.ChatTestSupport.row(list, position);
    }

    /** The number of rows of the list (0 without an adapter). */
    public static int count(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** The texts of every row of the list. */
    public static List<List<String>> rows(RecyclerView list) {
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < count(list); i++) {
            rows.add(texts(row(list, i)));
        }
        return rows;
    }

    /** Hands every push the server kept for the user's device to the app, as Google's service would. */
    public static JSONArray deliverPushes(JSONObject user) throws Exception {
        JSONArray pushes = TestHost.testGet("/_test/pushes?token=" + user.getString("gcm") + "&clear=true").getJSONArray("data");
        for (int i = 0; i < pushes.length(); i++) {
            JSONObject push = pushes.getJSONObject(i);
            Bundle bundle = new Bundle();
            for (Iterator<String> keys = push.keys(); keys.hasNext(); ) {
                String key = keys.next();
                bundle.putString(key, push.getString(key));
            }
            MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
            service.onMessageReceived(new RemoteMessage(bundle));
        }
        shadowOf(Looper.getMainLooper()).idle();
        return pushes;
    }

    /** Writes a small JPEG of one colour where the camera or gallery would keep it. */
    public static File writeJpeg(File file, int color) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** The server's whole state (the "data" of /_test/state). */
    public static JSONObject serverState() throws Exception {
        return TestHost.testGet("/_test/state").getJSONObject("data");
    }

    /** Fetches a URL as the system's download manager would, from the server the app is pointed at. */
    public static byte[] fetch(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(WebServices.redirectUrl(url)).openConnection();
        if (c.getResponseCode() != 200) {
            throw new AssertionError("GET " + url + ": HTTP " + c.getResponseCode());
        }
        try (InputStream in = c.getInputStream()) {
            return readAll(in);
        }
    }

    static byte[] readAll(InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream buf = new java.io.ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) {
            buf.write(b, 0, n);
        }
        return buf.toByteArray();
    }
}
