/*
 * Robolectric tests that drive the event screens the way users do, with two users, A and B, in one
 * group. A attaches an event to the group chat, B sees it in the chat, and A adds it to the
 * calendar of a Google account chosen on the device; the test then checks the entries the server's
 * calendar holds. Each test signs a user in before opening any screen. pickDateAndTime and
 * calendarOf are static, and FormTest also uses pickDateAndTime to pick form expiries.
 */
package com.app.selmeren.pollsforms;

import static com.app.selmeren.pollsforms.ChatExtras.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.app.selmeren.R;
import com.app.selmeren.GoogleAccount;
import com.app.selmeren.TestHost;
import com.app.selmeren.activities.AddNewEventActivity;
import com.app.selmeren.activities.ChatListActivity1;
import com.app.selmeren.chat.ChatTestSupport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.time.OffsetDateTime;
import java.util.Calendar;
import java.util.Locale;

/**
 * An event sent in a chat by A, seen by B, and added by A to A's Google calendar (the calendar
 * service is answered by our server; Google sign-in is the device's, played by the host).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TestHost.RecordingJobScheduler.class, GoogleAccount.PlayServicesInstalled.class,
        GoogleAccount.ShadowGoogleAuthUtil.class})
public class EventTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so every test starts from the state newTest sets up.
        newTest();
    }

    @Test
    public void eventSentByAReachesBAndGoesIntoAsCalendar() throws Exception {
        JSONObject a = newUser("Asha");
        JSONObject b = newUser("Bala");
        JSONObject group = newGroup("Weekend", a, b);
        // The event is two days ahead at 18:30, so it is still to come at any hour of the day.
        // Seconds and milliseconds keep the current values, so the times below are compared by
        // whole minutes.
        Calendar when = Calendar.getInstance();
        when.add(Calendar.DAY_OF_MONTH, 2);
        when.set(Calendar.HOUR_OF_DAY, 18);
        when.set(Calendar.MINUTE, 30);

        signIn(a);
        keepGroup(group, true);
        ChatListActivity1 chat = openGroupChat(group);
        ChatTestSupport.attach(chat, R.id.btnAttachEvent);
        // The attach tap started AddNewEventActivity, and opened returns that screen.
        AddNewEventActivity add = opened(chat, AddNewEventActivity.class);
        ((EditText) add.findViewById(R.id.edtTxtEventName)).setText("Picnic");
        ((EditText) add.findViewById(R.id.edtTxtEventDesc)).setText("Bring fruit");
        pickDateAndTime(add, R.id.edtTxtEventDate, when);
        // After picking, the field shows day/month/two-digit-year and then the 24-hour time, for
        // example ending in "18:30", formatted in the default locale just as the expected text is
        // built here.
        assertEquals(new SimpleDateFormat("dd/MM/yy HH:mm", Locale.getDefault()).format(when.getTime()),
                ((EditText) add.findViewById(R.id.edtTxtEventDate)).getText().toString());
        ChatTestSupport.tap(add.findViewById(R.id.fabAddEvent));
        // A complete event finishes the add screen. Its result is then handed back to the chat,
        // and the group's pending send runs before B signs in.
        assertTrue(add.isFinishing());
        returnResult(chat, add);
        sendPending(group.getLong("groupID"));

        // B gets the event in the chat.
        signIn(b);
        keepGroup(group, false);
        deliverPushes(b);
        ChatListActivity1 chatAtB = openGroupChat(group);
        // Only a row that holds an add-to-calendar button is an event row, so that button is how
        // the row is found.
        View row = chatRowWith(chatAtB, R.id.btnAddToCalender);
        assertEquals("Picnic", ((TextView) row.findViewById(R.id.txtEventName)).getText().toString());
        assertEquals("Bring fruit", ((TextView) row.findViewById(R.id.txtEventDesc)).getText().toString());
        // B's row shows the day as "dd MMM yyyy". Only the start of the text is compared, so
        // whatever follows the day is not checked.
        assertTrue(((TextView) row.findViewById(R.id.txtEventDate)).getText().toString()
                .startsWith(new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(when.getTime())));

        // A adds it to the calendar, choosing the device's Google account when asked.
        signIn(a);
        // The account has to be on the device before the tap, or there is nothing to pick in the
        // account chooser.
        GoogleAccount.addToDevice("asha@example.com");
        ChatListActivity1 chatAtA = openGroupChat(group);
        // Clears the activities started so far, so the lookup below returns the intent started by
        // this tap.
        forgetStarted(chatAtA);
        ChatTestSupport.tap(chatRowWith(chatAtA, R.id.btnAddToCalender).findViewById(R.id.btnAddToCalender));
        Intent picker = shadowOf(chatAtA).getNextStartedActivityForResult().intent;
        // Answers the chooser the way the platform's account picker does: RESULT_OK with the
        // account name and type extras.
        shadowOf(chatAtA).receiveResult(picker, Activity.RESULT_OK, new Intent()
                .putExtra(AccountManager.KEY_ACCOUNT_NAME, "asha@example.com")
                .putExtra(AccountManager.KEY_ACCOUNT_TYPE, GoogleAccount.GOOGLE));
        // The calendar call finishes in the background, so the test waits until the dialog shows
        // the added message.
        waitFor(() -> chatAtA.getString(R.string.event_added_to_calender).equals(dialogMessage()));

        JSONArray events = calendarOf("asha@example.com");
        assertEquals(1, events.length());
        JSONObject event = events.getJSONObject(0);
        assertEquals("Picnic", event.getString("summary"));
        assertEquals("Bring fruit", event.getString("description"));
        long start = OffsetDateTime.parse(event.getJSONObject("start").getString("dateTime")).toInstant().toEpochMilli();
        // Compared in whole minutes (divided by 60000) because the picker drops the seconds that
        // when still carries.
        assertEquals(when.getTimeInMillis() / 60000, start / 60000);
        long end = OffsetDateTime.parse(event.getJSONObject("end").getString("dateTime")).toInstant().toEpochMilli();
        // The stored end is exactly one hour after the start: 3,600,000 ms.
        assertEquals(60 * 60 * 1000L, end - start);

        // The account chosen is kept: adding again asks no more and goes to the same calendar.
        press(DialogInterface.BUTTON_POSITIVE);
        ChatTestSupport.tap(chatRowWith(chatAtA, R.id.btnAddToCalender).findViewById(R.id.btnAddToCalender));
        // null here shows that the second tap started no account picker.
        assertNull(shadowOf(chatAtA).getNextStartedActivityForResult());
        // The second add reaches the same account's calendar, which then holds two entries.
        waitForServer(() -> calendarOf("asha@example.com").length() == 2);
    }

    @Test
    public void eventNeedsANameADescriptionAndATimeToCome() throws Exception {
        signIn(newUser("Asha"));
        AddNewEventActivity add = org.robolectric.Robolectric.buildActivity(AddNewEventActivity.class,
                new Intent(context(), AddNewEventActivity.class)).setup().get();
        EditText name = add.findViewById(R.id.edtTxtEventName);
        EditText date = add.findViewById(R.id.edtTxtEventDate);
        EditText description = add.findViewById(R.id.edtTxtEventDesc);
        View addEvent = add.findViewById(R.id.fabAddEvent);

        ChatTestSupport.tap(addEvent);
        assertEquals(add.getString(R.string.please_enter_event_name), String.valueOf(name.getError()));
        name.setText("Picnic");

        // A time already gone is refused and leaves the date empty, which the add then refuses.
        Calendar past = Calendar.getInstance();
        // Going back 90 minutes stays on today's date from 02:00 on (02:10 gives 00:40). Before
        // 02:00 the picked time is midnight today instead, so the day picked is never yesterday.
        if (past.get(Calendar.HOUR_OF_DAY) >= 2) {
            past.add(Calendar.MINUTE, -90);
        } else {
            past.set(Calendar.HOUR_OF_DAY, 0);
            past.set(Calendar.MINUTE, 0);
        }
        pickDateAndTime(add, R.id.edtTxtEventDate, past);
        assertEquals("Please Select valid time", dialogMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("", date.getText().toString());
        ChatTestSupport.tap(addEvent);
        // Runs pending main-thread work so that the dialog raised by the tap exists before its
        // message is read.
        idle();
        assertEquals(add.getString(R.string.please_enter_event_date), dialogMessage());
        press(DialogInterface.BUTTON_POSITIVE);

        Calendar later = Calendar.getInstance();
        later.add(Calendar.DAY_OF_MONTH, 1);
        pickDateAndTime(add, R.id.edtTxtEventDate, later);
        assertTrue(date.getText().length() > 0);
        ChatTestSupport.tap(addEvent);
        assertEquals(add.getString(R.string.please_enter_event_desc), String.valueOf(description.getError()));
        // The description error keeps the screen open. Only the last tap, with all three parts
        // set, finishes it.
        assertFalse(add.isFinishing());
        description.setText("Bring fruit");
        ChatTestSupport.tap(addEvent);
        assertTrue(add.isFinishing());
    }

    @Test
    public void dayWhoseTimeIsCancelledLeavesTheShownTime() throws Exception {
        signIn(newUser("Asha"));
        AddNewEventActivity add = org.robolectric.Robolectric.buildActivity(AddNewEventActivity.class,
                new Intent(context(), AddNewEventActivity.class)).setup().get();
        ((EditText) add.findViewById(R.id.edtTxtEventName)).setText("Picnic");
        ((EditText) add.findViewById(R.id.edtTxtEventDesc)).setText("Bring fruit");
        Calendar later = Calendar.getInstance();
        later.add(Calendar.DAY_OF_MONTH, 1);
        pickDateAndTime(add, R.id.edtTxtEventDate, later);
        String shown = ((EditText) add.findViewById(R.id.edtTxtEventDate)).getText().toString();

        // Another day is picked, then its time dialog is cancelled: the event keeps the time shown.
        ChatTestSupport.tap(add.findViewById(R.id.edtTxtEventDate));
        idle();
        // A clone is taken so that later keeps the first pick for the final check.
        Calendar other = (Calendar) later.clone();
        other.add(Calendar.DAY_OF_MONTH, 2);
        DatePickerDialog date = (DatePickerDialog) dialog();
        date.updateDate(other.get(Calendar.YEAR), other.get(Calendar.MONTH), other.get(Calendar.DAY_OF_MONTH));
        ChatTestSupport.tap(date.getButton(DialogInterface.BUTTON_POSITIVE));
        // Cancelling the time dialog after choosing a new day must leave both the shown text and
        // the stored time as they were.
        ChatTestSupport.tap(((TimePickerDialog) dialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
        assertEquals(shown, ((EditText) add.findViewById(R.id.edtTxtEventDate)).getText().toString());
        ChatTestSupport.tap(add.findViewById(R.id.fabAddEvent));
        assertTrue(add.isFinishing());
        com.app.selmeren.model.ChatEvent event = (com.app.selmeren.model.ChatEvent)
                shadowOf(add).getResultIntent().getSerializableExtra("event_object");
        // The result intent carries the event under "event_object". Its time must still be
        // later's, compared in whole minutes.
        assertEquals(later.getTimeInMillis() / 60000, event.getTime() / 60000);
    }

    /** Picks the day and then the time in the two dialogs that {@code field} opens, as the user does. */
    static void pickDateAndTime(Activity screen, int field, Calendar when) {
        // The field's tap opens the date dialog, and confirming it opens the time dialog. Both are
        // read through dialog(), so they must be handled in this order. Calendar.MONTH is
        // zero-based, as DatePickerDialog.updateDate expects, and no seconds are passed, so the
        // picked time is a whole minute.
        ChatTestSupport.tap(screen.findViewById(field));
        idle();
        DatePickerDialog date = (DatePickerDialog) dialog();
        date.updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
        ChatTestSupport.tap(date.getButton(DialogInterface.BUTTON_POSITIVE));
        TimePickerDialog time = (TimePickerDialog) dialog();
        time.updateTime(when.get(Calendar.HOUR_OF_DAY), when.get(Calendar.MINUTE));
        ChatTestSupport.tap(time.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** The events the server's calendar holds for the device account. */
    static JSONArray calendarOf(String email) throws Exception {
        // A missing entry for the account's token gives an empty array, so a count read before any
        // add is 0 and not an exception.
        JSONObject calendars = serverState().getJSONObject("calendars");
        return calendars.has(GoogleAccount.tokenOf(email))
                ? calendars.getJSONArray(GoogleAccount.tokenOf(email)) : new JSONArray();
    }
}
