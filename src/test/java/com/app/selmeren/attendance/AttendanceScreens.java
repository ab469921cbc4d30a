package com.app.selmeren.attendance;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.app.selmeren.TestHost;
import com.app.selmeren.background.WebServices;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/**
 * What the attendance and task manager tests do on the screens beyond a plain click: wait for the
 * server's answer that a screen shows a progress dialog for, pick a day in the date picker that
 * is open, and read the rows a list shows.
 */
public final class AttendanceScreens {

    private AttendanceScreens() {
    }

    /**
     * Opens the screen as another screen would and lets it draw its first frame (where AppCompat
     * makes the options menu) before the server's answers reach it: on a device that frame comes
     * long before an answer over the network, while under Robolectric the local server's answer
     * would be handled first. The app's request queue is held meanwhile.
     */
    public static <T extends Activity> T openDrawn(Class<T> screen, Intent intent) throws Exception {
        Method getQueue = WebServices.class.getDeclaredMethod("getRequestQueue", Context.class);
        getQueue.setAccessible(true);
        RequestQueue queue = (RequestQueue) getQueue.invoke(null, RuntimeEnvironment.getApplication());
        queue.stop();
        try {
            T activity = Robolectric.buildActivity(screen, intent).setup().get();
            frame();
            return activity;
        } finally {
            queue.start();
        }
    }

    /** Idles the main looper until no progress dialog (a request under way) is showing. */
    public static void awaitServer() {
        TestHost.idleUntil(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog instanceof ProgressDialog && dialog.isShowing()) {
                    return false;
                }
            }
            return true;
        }, 15000);
        frame();
    }

    /** Lets the main looper draw a frame: pending layouts (lists rebinding their rows) run. */
    public static void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Picks the day in the date picker dialog shown last and presses its OK button. */
    public static void pickDate(LocalDate day) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (!(dialog instanceof DatePickerDialog) || !dialog.isShowing()) {
            throw new AssertionError("no date picker is showing: " + dialog);
        }
        DatePickerDialog picker = (DatePickerDialog) dialog;
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        com.app.selmeren.login.Screens.tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        frame();
    }

    /** The texts of the view {@code id} in each row of the list, in the list's order (scrolling it). */
    public static List<String> rowTexts(RecyclerView list, int id) {
        frame();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            texts.add(((TextView) com.app.selmeren.chat.ChatTestSupport.row(list, i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** Checks a radio button (or check box) as a tap does. */
    public static void check(CompoundButton button) {
        com.app.selmeren.login.Screens.tap(button);
    }

    /** Whether the view is on screen (it and all its parents visible). */
    public static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).isShown();
    }
}
