/*
 * Drives the group admin's attendance screens under Robolectric against the local test server,
 * each test starting from a fresh process with one admin and three members, signed in as the
 * admin. A screen is opened with openDrawn, the test waits with awaitServer until no progress
 * dialog shows, and results are handed back to the calling screen with receiveResult. Attendance
 * is usually recorded through the server calls in takeOn, which first sets the server's attendance
 * clock to the day wanted. What the server kept is read back from /_test/state, and after each
 * test realClock resets the clock.
 */
package com.app.selmeren.attendance;

import static com.app.selmeren.attendance.AttendanceScreens.awaitServer;
import static com.app.selmeren.attendance.AttendanceScreens.openDrawn;
import static com.app.selmeren.attendance.AttendanceScreens.pickDate;
import static com.app.selmeren.attendance.AttendanceScreens.rowTexts;
import static com.app.selmeren.attendance.AttendanceScreens.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckedTextView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.app.selmeren.R;
import com.app.selmeren.TestHost;
import com.app.selmeren.login.Screens;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Collections;
import java.util.Scanner;

/**
 * Attendance as a group's admin uses it from the group chat's menu, against our
 * server: today's sheet, an earlier date, the percentages and the register; then the rules they
 * rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class AttendanceTest {

    /**
     * The application, used to build the intents in fromChat.
     */
    private Context context;
    /**
     * Made anew for every test; takeOn pairs its present flags by index with group.members, which
     * the expected orders Asha, Bilal, Chen below match.
     */
    private GroupWithMembers group;

    /**
     * newProcess runs before the group is made, so nothing from an earlier test stays in this app
     * process, and the admin signs in because the server refuses marks from plain members.
     */
    @Before
    public void setUp() throws Exception {
        TestHost.newProcess();
        context = RuntimeEnvironment.getApplication();
        group = GroupWithMembers.create("Class 7B", "Teacher", "Asha", "Bilal", "Chen");
        group.signIn(context, group.admin);
    }

    /**
     * The clock call without "at", as takeOn also uses it, puts the server back on the real clock
     * so that a time set by a test does not reach the next one.
     */
    @After
    public void realClock() throws Exception {
        TestHost.testGet("/_test/attendance/clock");
    }

    @Test
    public void todaysAttendanceIsTakenShownAndEditedToMarkOneMorePresent() throws Exception {
        // Taken in the afternoon: the edit must send the time back as it was.
        setClock(LocalDate.now().atTime(15, 30));
        // With no record for today, the screen shows its empty layout and the take button.
        AttendanceActivity today = openDrawn(AttendanceActivity.class, fromChat(AttendanceActivity.class));
        awaitServer();
        assertTrue(shown(today, R.id.emptyLayout));
        assertTrue(shown(today, R.id.takeattendance));

        Screens.tap(today.findViewById(R.id.takeattendance));
        // getNextStartedActivityForResult also removes the started intent from the shadow; it is
        // kept in take because the result has to be delivered against it later.
        ShadowActivity.IntentForResult take = shadowOf(today).getNextStartedActivityForResult();
        TakeAttendanceActivity sheet = openDrawn(TakeAttendanceActivity.class, take.intent);
        awaitServer();
        RecyclerView members = sheet.findViewById(R.id.student_list_recycler);
        // Only the members are listed, not the admin, in the group's order.
        assertEquals(Arrays.asList("Asha", "Bilal", "Chen"), rowTexts(members, R.id.student_name));
        tapName(members, "Asha");
        tapName(members, "Bilal");
        submit(sheet);
        assertEquals(Activity.RESULT_OK, shadowOf(sheet).getResultCode());

        // Tapping Asha and Bilal leaves Chen absent, so the server keeps three marks reading true,
        // true, false.
        JSONArray taken = dayOnServer(LocalDate.now());
        assertEquals("[true, true, false]", presence(taken));
        // The server clock was set to 15:30, so for a day D the kept time begins "D 15:30:" and
        // the seconds are left open.
        assertTrue(taken.getJSONObject(0).getString("time").startsWith(LocalDate.now() + " 15:30:"));

        // The sheet was opened directly rather than through the system, so its result is passed
        // back by hand; the today screen then reloads from the server.
        shadowOf(today).receiveResult(take.intent, Activity.RESULT_OK, shadowOf(sheet).getResultIntent());
        awaitServer();
        assertEquals("Today's Attendance", ((TextView) today.findViewById(R.id.dateTextView)).getText().toString());
        // Once today's record exists, the take button is hidden.
        assertFalse(shown(today, R.id.takeattendance));
        assertEquals(Arrays.asList("Asha", "Bilal"), rowTexts(today.findViewById(R.id.presentrecycler), R.id.student_name));
        assertEquals(Collections.singletonList("Chen"), rowTexts(today.findViewById(R.id.absentrecycler), R.id.student_name));

        // Edit: the sheet opens with today's marks, Chen is marked too.
        Toolbar toolbar = today.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.edit_attendance).isVisible());
        Screens.tapMenuItem(today, R.id.edit_attendance);
        ShadowActivity.IntentForResult edit = shadowOf(today).getNextStartedActivityForResult();
        TakeAttendanceActivity editSheet = openDrawn(TakeAttendanceActivity.class, edit.intent);
        awaitServer();
        members = editSheet.findViewById(R.id.student_list_recycler);
        // checked reads only the rows laid out, so this relies on all three rows being on screen.
        assertEquals("[true, true, false]", Arrays.toString(checked(members)));
        tapName(members, "Chen");
        submit(editSheet);

        JSONArray edited = dayOnServer(LocalDate.now());
        assertEquals("[true, true, true]", presence(edited));
        // The same attendanceID at each index shows the edit updated the kept marks in place
        // instead of adding new ones, and their time stays the one first taken.
        for (int i = 0; i < 3; i++) {
            assertEquals(taken.getJSONObject(i).getLong("attendanceID"), edited.getJSONObject(i).getLong("attendanceID"));
            assertEquals(taken.getJSONObject(i).getString("time"), edited.getJSONObject(i).getString("time"));
        }
        shadowOf(today).receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(editSheet).getResultIntent());
        awaitServer();
        assertEquals(Arrays.asList("Asha", "Bilal", "Chen"), rowTexts(today.findViewById(R.id.presentrecycler), R.id.student_name));
        // With no one absent, the whole absent section is hidden.
        assertFalse(shown(today, R.id.absentlayout));
    }

    @Test
    public void anEarlierDateShowsThatDaysMarks() throws Exception {
        LocalDate earlier = LocalDate.now().minusDays(2);
        // Two days back: Asha and Chen present, Bilal absent.
        takeOn(earlier, true, false, true);
        ViewAttendanceByDateActivity byDate = openDrawn(ViewAttendanceByDateActivity.class, fromChat(ViewAttendanceByDateActivity.class));
        // No tap comes first: pickDate needs a date picker showing, which this screen opens on its
        // own when it starts.
        pickDate(earlier);
        awaitServer();
        // The picked day is shown in ISO form, as LocalDate.toString writes it, for example
        // 2000-01-31.
        assertEquals(earlier.toString(), ((TextView) byDate.findViewById(R.id.takeattendance)).getText().toString());
        assertEquals(Arrays.asList("Asha", "Chen"), rowTexts(byDate.findViewById(R.id.viewpresentrecycler), R.id.student_name));
        assertEquals(Collections.singletonList("Bilal"), rowTexts(byDate.findViewById(R.id.viewabsentrecycler), R.id.student_name));

        // The day before has no record.
        Screens.tapMenuItem(byDate, R.id.date_select);
        // Nothing was taken on this day, so the screen shows its message and the empty layout.
        pickDate(earlier.minusDays(1));
        awaitServer();
        Dialog message = Screens.shownDialog();
        assertTrue(Screens.texts(message).contains("No attendance available for this date"));
        assertTrue(shown(byDate, R.id.emptyLayout));
        assertFalse(shown(byDate, R.id.dataLayout));
    }

    @Test
    public void percentagesOverSeveralDaysAndTheRegister() throws Exception {
        LocalDate first = LocalDate.now().minusDays(3);
        // Three days of marks: Asha is present 3 of 3 times, which gives 100 %; Bilal 2 of 3,
        // which gives 66.67 %; Chen 1 of 3, which gives 33.33 %.
        takeOn(first, true, true, false);
        takeOn(first.plusDays(1), true, false, false);
        takeOn(first.plusDays(2), true, true, true);

        AttendancePercentageActivity screen = openDrawn(AttendancePercentageActivity.class, fromChat(AttendancePercentageActivity.class));
        Screens.tap(screen.findViewById(R.id.startDate));
        pickDate(first);
        Screens.tap(screen.findViewById(R.id.endtDate));
        // The range ends today, which has no record; the percentages are still out of three days,
        // so days without a record do not count.
        pickDate(LocalDate.now());
        Screens.tap(screen.findViewById(R.id.submit));
        awaitServer();
        RecyclerView rows = screen.findViewById(R.id.percentageRecycler);
        assertEquals(Arrays.asList("Asha", "Bilal", "Chen"), rowTexts(rows, R.id.student_name));
        // Percentages have at most two decimals, and a whole number has none ("100 %", not "100.00
        // %").
        assertEquals(Arrays.asList("100 %", "66.67 %", "33.33 %"), rowTexts(rows, R.id.student_percentage));
        assertEquals(Arrays.asList("0 %", "33.33 %", "66.67 %"), rowTexts(rows, R.id.student_absent));

        Screens.tapMenuItem(screen, R.id.attendance_register);
        AttendanceRegisterActivity register = Screens.follow(screen, AttendanceRegisterActivity.class);
        WebView page = register.findViewById(R.id.webviewAttendanceRegisterActivity);
        // The register page is read from the address the WebView last loaded, not from the WebView
        // itself.
        String html = fetch(shadowOf(page).getLastLoadedUrl());
        assertTrue(html, html.contains("<h1>Class 7B</h1>"));
        assertTrue(html, html.contains("<th>" + first + "</th>"));
        // Bilal's row lists his marks day by day as P/A, in the order of takeOn above, then his
        // percentage.
        assertTrue(html, html.contains("<tr><td>Bilal</td><td>P</td><td>A</td><td>P</td><td>66.67 %</td></tr>"));
    }

    /** Editing replaces the record of the day edited; a day is taken once; only admins mark. */
    @Test
    public void aDayHasOneRecordAndEditingReplacesIt() throws Exception {
        JSONObject asha = group.member("Asha");
        JSONArray marks = new JSONArray();
        for (JSONObject member : group.members) {
            marks.put(new JSONObject().put("userID", GroupWithMembers.id(member)).put("attendanceStatus", true));
        }
        JSONObject sheet = new JSONObject().put("groupID", group.id).put("userID", GroupWithMembers.id(group.admin)).put("attendance", marks);
        // The server clock is real here, as the reset after the previous test left it, so this
        // sheet is today's.
        GroupWithMembers.ok("/snais/attendance/submitAttendance", sheet);
        assertEquals("Today's attendance has already been taken: edit it instead",
                TestHost.call("/snais/attendance/submitAttendance", sheet).getString("reason"));
        // The round trip through toString copies the sheet, so changing userID leaves sheet itself
        // as it was.
        assertEquals("Only the group's admins and editors can take attendance",
                TestHost.call("/snais/attendance/submitAttendance", new JSONObject(sheet.toString())
                        .put("userID", GroupWithMembers.id(asha))).getString("reason"));

        // The edit names Asha (absent now) and Bilal only: Chen's mark is gone, the kept ids stay.
        JSONArray taken = dayOnServer(LocalDate.now());
        // The first mark's kept time is sent as each edited mark's "date", which tells the server
        // which day is being edited.
        String time = taken.getJSONObject(0).getString("time");
        JSONArray editMarks = new JSONArray()
                .put(new JSONObject().put("userID", GroupWithMembers.id(asha)).put("attendanceStatus", false)
                        .put("attendanceID", taken.getJSONObject(0).getLong("attendanceID")).put("date", time))
                .put(new JSONObject().put("userID", GroupWithMembers.id(group.member("Bilal"))).put("attendanceStatus", true)
                        .put("attendanceID", taken.getJSONObject(1).getLong("attendanceID")).put("date", time));
        GroupWithMembers.ok("/snais/attendance/editAttendance", new JSONObject(sheet.toString()).put("attendance", editMarks));
        JSONArray edited = dayOnServer(LocalDate.now());
        // Only the two marks named in the edit remain, in the order sent.
        assertEquals("[false, true]", presence(edited));
        assertEquals(taken.getJSONObject(0).getLong("attendanceID"), edited.getJSONObject(0).getLong("attendanceID"));

        String yesterday = LocalDate.now().minusDays(1) + " 09:00:00";
        editMarks.getJSONObject(0).put("date", yesterday);
        editMarks.getJSONObject(1).put("date", yesterday);
        // The same marks dated yesterday are refused, because that day has no record to edit.
        assertEquals("No attendance was taken on " + LocalDate.now().minusDays(1), TestHost.call("/snais/attendance/editAttendance",
                new JSONObject(sheet.toString()).put("attendance", editMarks)).getString("reason"));
    }

    /** A range without a record shows no rows but the empty view; a reversed range is refused. */
    @Test
    public void aRangeWithNoRecordsShowsNoRows() throws Exception {
        // Yesterday's record lies outside the range picked below, 20 to 10 days back, so the range
        // finds nothing.
        takeOn(LocalDate.now().minusDays(1), true, true, true);
        AttendancePercentageActivity screen = openDrawn(AttendancePercentageActivity.class, fromChat(AttendancePercentageActivity.class));
        Screens.tap(screen.findViewById(R.id.startDate));
        pickDate(LocalDate.now().minusDays(20));
        Screens.tap(screen.findViewById(R.id.endtDate));
        pickDate(LocalDate.now().minusDays(10));
        Screens.tap(screen.findViewById(R.id.submit));
        awaitServer();
        assertTrue(shown(screen, R.id.emptyCalView));
        assertFalse(shown(screen, R.id.linAttendance));

        // The server checks the order of the dates itself; this call does not go through the
        // screen.
        JSONObject reversed = new JSONObject().put("groupID", group.id)
                .put("startDate", LocalDate.now().toString()).put("endDate", LocalDate.now().minusDays(3).toString());
        assertEquals("The start date must not be after the end date",
                TestHost.call("/snais/attendance/generateAttendancePercentage", reversed).getString("reason"));
    }

    /** The intent the group chat screen opens the attendance screens with. */
    private Intent fromChat(Class<? extends Activity> screen) {
        // The attendance screens read the group from these two extras.
        return new Intent(context, screen).putExtra("groupId", group.id).putExtra("groupName", group.name);
    }

    /** The admin takes the group's attendance on {@code day} (Asha, Bilal, Chen present or not). */
    private void takeOn(LocalDate day, boolean... present) throws Exception {
        // At 10:00 on the given day, so the server files the marks under that day; the clock goes
        // back to real time right after.
        setClock(day.atTime(10, 0));
        JSONArray marks = new JSONArray();
        for (int i = 0; i < present.length; i++) {
            marks.put(new JSONObject().put("userID", GroupWithMembers.id(group.members.get(i))).put("attendanceStatus", present[i]));
        }
        GroupWithMembers.ok("/snais/attendance/submitAttendance", new JSONObject().put("groupID", group.id)
                .put("userID", GroupWithMembers.id(group.admin)).put("attendance", marks));
        TestHost.testGet("/_test/attendance/clock");
    }

    private static void setClock(LocalDateTime at) throws Exception {
        TestHost.testGet("/_test/attendance/clock?at=" + at);
    }

    /** The group's marks of the day as the server keeps them, in the order they were taken. */
    private JSONArray dayOnServer(LocalDate day) throws Exception {
        // The marks are kept under data.attendance.groups, then the group id as text, then the ISO
        // day.
        return TestHost.testGet("/_test/state").getJSONObject("data").getJSONObject("attendance")
                .getJSONObject("groups").getJSONObject(String.valueOf(group.id)).getJSONArray(day.toString());
    }

    private static String presence(JSONArray marks) throws Exception {
        boolean[] present = new boolean[marks.length()];
        for (int i = 0; i < present.length; i++) {
            // The server keeps each mark's state as "present", although a submitted sheet sends it
            // as "attendanceStatus".
            present[i] = marks.getJSONObject(i).getBoolean("present");
        }
        return Arrays.toString(present);
    }

    private static void tapName(RecyclerView list, String name) {
        // Only the rows laid out as children are searched, so a name scrolled off screen is not
        // found and fails the test.
        for (int i = 0; i < list.getChildCount(); i++) {
            CheckedTextView row = list.getChildAt(i).findViewById(R.id.student_name);
            if (row.getText().toString().equals(name)) {
                Screens.tap(row);
                // A frame runs after the tap, so the row rebinds with its new checked state before
                // the next read.
                AttendanceScreens.frame();
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static boolean[] checked(RecyclerView list) {
        boolean[] checked = new boolean[list.getChildCount()];
        for (int i = 0; i < checked.length; i++) {
            checked[i] = ((CheckedTextView) list.getChildAt(i).findViewById(R.id.student_name)).isChecked();
        }
        return checked;
    }

    /** Sends the sheet as the admin does: the send button, OK to confirm, OK on the message. */
    private static void submit(TakeAttendanceActivity sheet) {
        // The send button asks for confirmation, and the positive button starts the request.
        Screens.tap(sheet.findViewById(R.id.btnSubmitAttendance));
        Screens.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        awaitServer();
        Dialog sent = Screens.shownDialog();
        assertTrue(Screens.texts(sent).contains("Message Sent To All Members"));
        // Dismissing the "sent" message is what finishes the sheet with its result, which the next
        // line checks.
        Screens.tap(sent.findViewById(R.id.button1));
        assertTrue(sheet.isFinishing());
    }

    /** Loads the page as a browser does (line breaks in an address are dropped). */
    private static String fetch(String url) throws Exception {
        // Tabs, carriage returns and line feeds are dropped from the address before opening it.
        try (InputStream in = new URL(url.replaceAll("[\\r\\n\\t]", "")).openStream();
             Scanner all = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A")) {
            // With the delimiter \A, the Scanner returns the whole stream as one token; an empty
            // body gives "".
            return all.hasNext() ? all.next() : "";
        }
    }
}
