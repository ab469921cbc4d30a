package com.app.selmeren.games;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.app.selmeren.TestHost;
import com.app.selmeren.activities.MainActivity;
import com.app.selmeren.activities.SplashActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * A user made on the server as the sign-up screen makes one, signed in on this device by the
 * "user_details" preferences that LoginActivity writes, and the home screen that the launcher
 * then opens. Used by the games' and the MI dashboard's tests.
 */
public final class SignedInUser {

    public final JSONObject profile;

    private SignedInUser(JSONObject profile) {
        this.profile = profile;
    }

    public long id() {
        return profile.optLong("userID");
    }

    /** Creates a user with a new mobile number on the server and signs it in on this device. */
    public static SignedInUser create(Context context, String name) throws Exception {
        String phone = "+91 9" + String.format(java.util.Locale.ROOT, "%09d", (System.nanoTime() / 1000) % 1000000000L);
        String digits = phone.replaceAll("[^0-9]", "");
        JSONObject body = new JSONObject()
                .put("name", name)
                .put("phone", phone)
                .put("email", name.toLowerCase().replace(' ', '.') + "@example.org")
                .put("gcm", "token-" + digits)
                .put("deviceID", "device-" + digits)
                .put("dob", 946684800000L)
                .put("gender", "Female")
                .put("place", "Oslo")
                .put("loginType", "phone");
        JSONObject answer = TestHost.call("/snais/user/create", body);
        if (!"success".equals(answer.optString("status"))) {
            throw new AssertionError("user/create: " + answer);
        }
        JSONObject user = answer.getJSONObject("data");
        SharedPreferences.Editor editor = context.getSharedPreferences("user_details", Context.MODE_PRIVATE).edit();
        editor.putLong("pref_user_id", user.getLong("userID"));
        editor.putString("pref_user_email", user.optString("email"));
        editor.putString("pref_user_name", user.optString("name"));
        editor.putString("pref_user_pic", user.optString("pic"));
        editor.putString("pref_user_mobile", user.optString("phone"));
        editor.putString("pref_user_gender", user.optString("gender"));
        editor.putLong("pref_user_birth_date", user.optLong("dob"));
        editor.putString("pref_user_location", user.optString("place"));
        editor.putString("pref_user_login_type", user.optString("loginType"));
        editor.putString("pref_user_fcm", user.optString("gcm"));
        editor.putBoolean("pref_is_logged_in", true);
        editor.commit();
        return new SignedInUser(user);
    }

    /** Starts the launcher and the screen it opens (the home screen for a signed-in user). */
    public static ActivityController<MainActivity> openHome() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        return follow(splash.get(), MainActivity.class);
    }

    /** The intent with which {@code from} (or the app) started an {@code expected}; fails if none. */
    public static Intent started(Activity from, Class<? extends Activity> expected) {
        Intent next;
        while ((next = shadowOf(from).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && expected.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        throw new AssertionError("expected " + expected.getSimpleName() + " to start");
    }

    /** Starts the activity that {@code from} started, as the system would, and shows it. */
    public static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> expected) {
        ActivityController<T> controller = Robolectric.buildActivity(expected, started(from, expected)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }
}
