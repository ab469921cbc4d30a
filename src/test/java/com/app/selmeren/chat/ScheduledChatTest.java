package com.app.selmeren.chat;

import static com.app.selmeren.chat.ChatTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import com.app.selmeren.R;
import com.app.selmeren.TestHost;
import com.app.selmeren.activities.ChatListActivity1;
import com.app.selmeren.constants.Constants;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** A chat scheduled from the chat screen's date and time pickers, sent by the server at its time. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestHost.RecordingJobScheduler.class)
public class ScheduledChatTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        reset();
    }

    /**
     * The schedule button: a date (today), then a time one minute ahead. It is pressed away from a
     * minute's turn (real time, as the app's Calendar reads it), so that the button and the pick fall
     * in the same minute. Gives the real time (the app's Calendar reads it;
     * System.currentTimeMillis is Robolectric's clock here), read before the minute is picked, so
     * that a minute's turn between the two can't put it after the schedule.
     */
    private static long scheduleAMinuteAhead(ChatListActivity1 screen) throws Exception {
        while (Calendar.getInstance().get(Calendar.SECOND) >= 45) {
            Thread.sleep(200);
        }
        attach(screen, R.id.btnAttachShedule);
        shadowOf(Looper.getMainLooper()).idle();
        tap(((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        long picked = new java.util.Date().getTime();
        Calendar at = Calendar.getInstance();
        at.add(Calendar.MINUTE, 1);
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        timePicker.updateTime(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
        tap(timePicker.getButton(DialogInterface.BUTTON_POSITIVE));
        return picked;
    }

    @Test
    public void scheduledChatArrivesAtItsTimeAndTheSendersCopyTakesItsId() throws Exception {
        JSONObject a = newUser("Asha");
        JSONObject b = newUser("Bala");
        useDevice(context, a);
        ActivityController<ChatListActivity1> controller = openChat(context, -id(b), "Bala", b.getString("pic"));
        ChatListActivity1 screen = controller.get();

        long picked = scheduleAMinuteAhead(screen);

        typeAndSend(screen, "Happy birthday");
        TestHost.runJobs(context);
        long bId = id(b);
        TestHost.idleUntil(() -> localChats(-bId).get(0).getChatStatus() == Constants.CHAT_STATUS.CHAT_SENT.ordinal(), 10000);
        assertEquals("Happy birthday", textOf(screen, 0));
        assertEquals(View.VISIBLE, row(screen, 0).findViewById(R.id.imgSchedule).getVisibility());
        JSONArray schedules = TestHost.testGet("/_test/state").getJSONObject("data").getJSONArray("schedules");
        JSONObject scheduled = schedules.getJSONObject(0);
        long scheduledAt = scheduled.getLong("chatScheduleTime");
        assertTrue(scheduledAt > picked && scheduledAt <= picked + 61_000);
        assertEquals(scheduled.getLong("id"), localChats(-id(b)).get(0).getChatId());
        assertNull(serverChat("Happy birthday"));
        assertEquals(0, takePushes(b).length());

        // At its time the server sends it.
        TestHost.idleUntil(() -> {
            try {
                return serverChat("Happy birthday") != null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, 75_000);
        assertTrue(new java.util.Date().getTime() >= scheduledAt);
        JSONObject chat = serverChat("Happy birthday");

        // The sender's device files its copy under the chat's id and is told it was sent.
        JSONArray pushes = deliverPushes(a);
        assertEquals(1, ofType(pushes, "ScheduledDelivered").length());
        assertEquals(chat.getLong("chatID"), localChats(-id(b)).get(0).getChatId());
        controller.pause().stop().destroy();

        // The recipient gets it as a new chat, without the sender's schedule mark.
        useDevice(context, b);
        JSONArray atB = deliverPushes(b);
        assertFalse(new JSONObject(ofType(atB, "newChat").getJSONObject(0).getString("data")).has("inContinuationOf"));
        ChatListActivity1 bScreen = openChat(context, -id(a), "Asha", a.getString("pic")).get();
        assertEquals("Happy birthday", textOf(bScreen, 0));
        assertEquals(View.GONE, row(bScreen, 0).findViewById(R.id.imgSchedule).getVisibility());
    }

    @Test
    public void aScheduledChatShowsItsLineBreaks() throws Exception {
        JSONObject a = newUser("Asha");
        JSONObject b = newUser("Bala");
        useDevice(context, a);
        ChatListActivity1 screen = openChat(context, -id(b), "Bala", b.getString("pic")).get();
        scheduleAMinuteAhead(screen);

        typeAndSend(screen, "Happy birthday\nSee you at six");
        TestHost.runJobs(context);
        long bId = id(b);
        TestHost.idleUntil(() -> localChats(-bId).get(0).getChatStatus() == Constants.CHAT_STATUS.CHAT_SENT.ordinal(), 10000);
        assertEquals(View.VISIBLE, row(screen, 0).findViewById(R.id.imgSchedule).getVisibility());
        assertEquals("Happy birthday\nSee you at six", textOf(screen, 0));
    }
}
