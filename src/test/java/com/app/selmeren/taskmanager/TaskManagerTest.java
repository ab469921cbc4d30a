/*
 * Runs the task manager screens against the test server in a two-member group, where Anita is the
 * admin and Bram the member. Tasks are either posted straight to the server through give and
 * taskRequest, or created through CreateTaskActivity. group.signIn switches the device's user, and
 * openTasks then builds a fresh TaskManagerAllActivity for the group and the stored user id. A
 * list is read by selecting its tab with page, then polling with awaitRows or awaitText until the
 * server's answer is shown. tasksScreen holds the task manager opened last, so openRow can pause
 * it while SingleTaskActivity is in front and sendStatus can resume it. The last two tests also
 * call the endpoints directly to check the end-date and status rules.
 */
package com.app.selmeren.taskmanager;

import static com.app.selmeren.attendance.AttendanceScreens.awaitServer;
import static com.app.selmeren.attendance.AttendanceScreens.check;
import static com.app.selmeren.attendance.AttendanceScreens.frame;
import static com.app.selmeren.attendance.AttendanceScreens.pickDate;
import static com.app.selmeren.attendance.AttendanceScreens.rowTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.app.selmeren.R;
import com.app.selmeren.TestHost;
import com.app.selmeren.activities.TASK_MANAGER.CreateTaskActivity;
import com.app.selmeren.activities.TASK_MANAGER.SingleTaskActivity;
import com.app.selmeren.activities.TASK_MANAGER.TaskManagerAllActivity;
import com.app.selmeren.attendance.GroupWithMembers;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.login.Screens;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.List;

/**
 * The task manager from the group chat's menu, against our server, in a group where
 * Anita (admin) gives tasks to Bram: the lists, creating and editing, the status; then the rules
 * they rest on (the end date, status changes).
 */
@RunWith(RobolectricTestRunner.class)
public class TaskManagerTest {

    /**
     * The day comes first and day and month are padded to two digits: day 5 of month 9 is written
     * 05-09 followed by the four-digit year.
     */
    private static final DateTimeFormatter APP_DAY = DateTimeFormatter.ofPattern("dd-MM-yyyy");

    private Context context;
    private GroupWithMembers group;
    private JSONObject anita;
    private JSONObject bram;
    /** The task manager screen open last: paused while a screen it opened is in front. */
    private ActivityController<TaskManagerAllActivity> tasksScreen;

    @Before
    public void setUp() throws Exception {
        TestHost.newProcess();
        context = RuntimeEnvironment.getApplication();
        group = GroupWithMembers.create("Garden crew", "Anita", "Bram");
        // Anita is the admin that create made from the first name, and Bram is found by his name.
        anita = group.admin;
        bram = group.member("Bram");
    }

    @Test
    public void aTaskShowsUnderMyAndPendingForTheAssigneeAndUnderAssignedForTheGiver() throws Exception {
        // Priority "3" appears on Bram's row as High Priority. The task starts today and ends in
        // three days.
        give("Water the roses", LocalDate.now(), LocalDate.now().plusDays(3), "3");

        group.signIn(context, bram);
        TaskManagerAllActivity tasks = openTasks();
        TabLayout tabs = tasks.findViewById(R.id.tabLayout);
        assertEquals("My Task", tabs.getTabAt(0).getText().toString());
        assertEquals("Pending Task", tabs.getTabAt(1).getText().toString());
        assertEquals("Assigned Task", tabs.getTabAt(2).getText().toString());
        // The assignee doesn't get the create button. Anita, checked below, does.
        assertFalse(tasks.findViewById(R.id.fabCreateTask).isShown());

        View my = page(tasks, 0);
        RecyclerView myList = my.findViewById(R.id.rvMyTaskFragment);
        awaitRows(myList, 1);
        assertEquals(Collections.singletonList("Water the roses"), rowTexts(myList, R.id.tvTaskNameMyTaskAdapter));
        assertEquals(Collections.singletonList("Anita"), rowTexts(myList, R.id.tvNameMyTaskAdapter));
        assertEquals(Collections.singletonList("InComplete"), rowTexts(myList, R.id.tvStatusMyMyTaskAdapter));
        assertEquals(Collections.singletonList("High Priority"), rowTexts(myList, R.id.tvPriorityMtTaskAdapter));
        // Switching My Task to its Complete filter leaves the list empty and shows the empty
        // message, because the only task is still incomplete.
        Screens.tap(my.findViewById(R.id.tvCompleteMyTaskFragment));
        awaitText(my, R.id.tvEMptyArrayMsgMyTaskFragment, "Complete task will appeare here");
        assertEquals(0, myList.getAdapter().getItemCount());

        View pending = page(tasks, 1);
        RecyclerView pendingList = pending.findViewById(R.id.rvPendingTaskFragment);
        awaitRows(pendingList, 1);
        assertEquals(Collections.singletonList("Water the roses"), rowTexts(pendingList, R.id.tvTaskNamePendingTaskAdapter));

        // Bram has given no tasks, so his Assigned tab shows only its empty message.
        View assigned = page(tasks, 2);
        awaitText(assigned, R.id.tvEMptyArrayMsgAssignedTaskFragment, "Assigned task will appear here");
        assertTrue(assigned.findViewById(R.id.linEMptyArrayMsgAssignedTaskFragment).isShown());

        // The giver sees it under Assigned with the assignee.
        group.signIn(context, anita);
        tasks = openTasks();
        assertTrue(tasks.findViewById(R.id.fabCreateTask).isShown());
        RecyclerView assignedList = page(tasks, 2).findViewById(R.id.rvAllTaskFragment);
        awaitRows(assignedList, 1);
        assertEquals(Collections.singletonList("Bram"), rowTexts(assignedList, R.id.tvNameAssignedTaskAdapter));
        // The row header shows a day in APP_DAY form. The task both starts and was created today,
        // so either date would match here.
        assertEquals(Collections.singletonList(LocalDate.now().format(APP_DAY)), rowTexts(assignedList, R.id.dateHeaderViewAssignedTaskAdapter));
    }

    @Test
    public void theGiverCreatesATaskForAMemberAndEditsIt() throws Exception {
        group.signIn(context, anita);
        TaskManagerAllActivity tasks = openTasks();
        Screens.tap(tasks.findViewById(R.id.fabCreateTask));
        CreateTaskActivity create = Screens.follow(tasks, CreateTaskActivity.class);
        // The create screen's server calls are waited for before the fields are filled.
        awaitServer();
        ((EditText) create.findViewById(R.id.etTaskName)).setText("Paint the fence");
        ((EditText) create.findViewById(R.id.etShortDescription)).setText("Two coats, green");
        // Both dates are set through the date pickers: today, and seven days from today.
        Screens.tap(create.findViewById(R.id.ivStartDate));
        pickDate(LocalDate.now());
        Screens.tap(create.findViewById(R.id.ivEndDate));
        pickDate(LocalDate.now().plusDays(7));
        check(create.findViewById(R.id.rdMediumPriority));
        // Typing "Bra" must narrow the spinner's search list to exactly one entry, Bram.
        assignTo(create, "Bra", "Bram");
        Screens.tap(create.findViewById(R.id.txtSend));
        awaitServer();
        closeMessage(create, "Task sent successfully to Bram");

        JSONObject task = onlyTaskOnServer();
        assertEquals("Paint the fence", task.getString("task"));
        assertEquals("Two coats, green", task.getString("taskDescription"));
        assertEquals(GroupWithMembers.id(bram), task.getLong("assignedTo"));
        assertEquals(GroupWithMembers.id(anita), task.getLong("assignedBy"));
        // The server state holds dates in ISO form, so they are compared with LocalDate.toString()
        // rather than with APP_DAY.
        assertEquals(LocalDate.now().toString(), task.getString("startDate"));
        assertEquals(LocalDate.now().plusDays(7).toString(), task.getString("endDate"));
        // The medium priority button is stored as "2", and a new task's status as "1".
        assertEquals("2", task.getString("priority"));
        assertEquals("1", task.getString("currentTaskStatus"));

        // Edit it from the Assigned list: long press, Edit.
        RecyclerView assigned = page(tasks, 2).findViewById(R.id.rvAllTaskFragment);
        awaitRows(assigned, 1);
        CreateTaskActivity edit = longPressEdit(tasks, assigned, 0);
        awaitServer();
        EditText name = edit.findViewById(R.id.etTaskName);
        assertEquals("Paint the fence", name.getText().toString());
        // In edit mode the start date picker is hidden, and the saved priority is already
        // selected.
        assertFalse(edit.findViewById(R.id.ivStartDate).isShown());
        assertTrue(((RadioButton) edit.findViewById(R.id.rdMediumPriority)).isChecked());
        name.setText("Paint the gate");
        Screens.tap(edit.findViewById(R.id.txtUpdate));
        awaitServer();
        closeMessage(edit, "Task sent successfully to Bram");
        task = onlyTaskOnServer();
        assertEquals("Paint the gate", task.getString("task"));
        // Renaming leaves the end date and the assignee as they were. The edit shows the same
        // success message as creating.
        assertEquals(LocalDate.now().plusDays(7).toString(), task.getString("endDate"));
        assertEquals(GroupWithMembers.id(bram), task.getLong("assignedTo"));
    }

    @Test
    public void theAssigneeMarksATaskInProgressThenComplete() throws Exception {
        give("Mow the lawn", LocalDate.now(), LocalDate.now().plusDays(2), "1");
        group.signIn(context, bram);
        TaskManagerAllActivity tasks = openTasks();
        View my = page(tasks, 0);
        RecyclerView myList = my.findViewById(R.id.rvMyTaskFragment);
        awaitRows(myList, 1);

        // Bram opens the task from his My Task list. The status card then starts on InComplete,
        // the status of a new task.
        SingleTaskActivity single = openRow(tasks, myList);
        assertEquals("Assigned By Anita", text(single.getWindow().getDecorView(), R.id.tvAssignedBySingleTaskActivity));
        assertTrue(((RadioButton) single.findViewById(R.id.rdInComplete)).isChecked());
        check(single.findViewById(R.id.rdInProgress));
        sendStatus(single);
        // InProgress is stored as status "2", and the list row shows it once the task manager has
        // resumed.
        assertEquals("2", onlyTaskOnServer().getString("currentTaskStatus"));
        awaitRowText(myList, R.id.tvStatusMyMyTaskAdapter, "InProgress");

        // Sent again untouched, "in progress" stays in progress.
        single = openRow(tasks, myList);
        // Reopened, the task shows InProgress already selected. Sending it unchanged keeps status
        // "2".
        assertTrue(((RadioButton) single.findViewById(R.id.rdInProgress)).isChecked());
        sendStatus(single);
        assertEquals("2", onlyTaskOnServer().getString("currentTaskStatus"));

        single = openRow(tasks, myList);
        check(single.findViewById(R.id.rdComplete));
        sendStatus(single);
        // Complete is stored as status "3".
        assertEquals("3", onlyTaskOnServer().getString("currentTaskStatus"));
        // Done: it leaves the incomplete list.
        awaitRows(myList, 0);
        // Under Complete, coming back to the screen keeps the complete list, not the open one.
        Screens.tap(my.findViewById(R.id.tvCompleteMyTaskFragment));
        // Under the Complete filter, the finished task is the list's one row.
        awaitRows(myList, 1);
        // A full pause, stop, restart and resume of the task manager. After idling, the list must
        // still show the completed task, not the incomplete list.
        tasksScreen.pause().stop().restart().resume();
        com.app.selmeren.albums.Device.idle(1000);
        assertEquals(Collections.singletonList("Mow the lawn"), rowTexts(myList, R.id.tvTaskNameMyTaskAdapter));

        // The giver sees the assignee's status and can't change it.
        group.signIn(context, anita);
        tasks = openTasks();
        RecyclerView assigned = page(tasks, 2).findViewById(R.id.rvAllTaskFragment);
        awaitRows(assigned, 1);
        // The giver's Assigned row shows the status the assignee set.
        assertEquals(Collections.singletonList("Complete"), rowTexts(assigned, R.id.tvStatusAssignedTaskAdapter));
        single = openRow(tasks, assigned);
        assertEquals("Assigned To Bram", text(single.getWindow().getDecorView(), R.id.tvAssignedBySingleTaskActivity));
        // For the giver, the status card is hidden, so she has no way to send a status.
        assertFalse(single.findViewById(R.id.cardSingleTaskActivity).isShown());
    }

    /** A task can be edited up to its end date (that day included), across months and years. */
    @Test
    public void aTaskCanBeEditedUntilItsEndDate() throws Exception {
        int year = LocalDate.now().getYear();
        // Three tasks are given: one ended on the last day of last year, one ends on the first day
        // of next year, and one ends today.
        give("Last year's task", LocalDate.of(year - 1, 12, 1), LocalDate.of(year - 1, 12, 31), "1");
        give("Next year's task", LocalDate.now(), LocalDate.of(year + 1, 1, 1), "1");
        give("Today's task", LocalDate.now(), LocalDate.now(), "1");
        group.signIn(context, anita);
        TaskManagerAllActivity tasks = openTasks();
        RecyclerView assigned = page(tasks, 2).findViewById(R.id.rvAllTaskFragment);
        awaitRows(assigned, 3);
        // The order of rows comes from the list, so each task's row is found by its name rather
        // than by a fixed position.
        List<String> names = rowTexts(assigned, R.id.tvTaskNameAssignedTaskAdapter);

        // Edit on the past task only shows a toast, and no screen is started.
        pickEdit(assigned, names.indexOf("Last year's task"));
        assertEquals("Not able to Edit this task", Screens.lastToast());
        assertNull(Screens.nextStarted(tasks));
        // Both the cross-year task and today's task open the edit screen, so the end day itself
        // still allows editing.
        longPressEdit(tasks, assigned, names.indexOf("Next year's task"));
        longPressEdit(tasks, assigned, names.indexOf("Today's task"));

        // The server keeps to the same rule.
        JSONObject past = taskNamed("Last year's task");
        // An edit of the past task sent straight to /snais/taskEdit must be refused with this
        // reason, so the rule is checked on the server and not only on the screen.
        JSONObject edit = taskRequest("Renamed", LocalDate.of(year - 1, 12, 1), LocalDate.of(year - 1, 12, 31), "1")
                .put("taskID", past.getString("taskID")).put("currentTaskStatus", "1");
        assertEquals("The task's end date has passed: it can't be edited any more",
                TestHost.call("/snais/taskEdit", edit).getString("reason"));
    }

    /** The status a task has decides the lists it is in; an edit reopens it; an unknown one is refused. */
    @Test
    public void statusChangesMoveATaskBetweenTheLists() throws Exception {
        give("Rake the leaves", LocalDate.now(), LocalDate.now().plusDays(1), "2");
        String id = taskNamed("Rake the leaves").getString("taskID");
        // The body that asks for Bram's lists in this group, reused for the pending and My Task
        // calls below.
        JSONObject mine = new JSONObject().put("assignedTo", GroupWithMembers.id(bram)).put("groupID", group.id);

        // InProgress without completion: the task stays in the pending list and in the incomplete
        // list, with status "2".
        setStatus(id, "InProgress", false);
        assertEquals(1, TestHost.call("/snais/getPendingTaskList", mine).getJSONArray("task").length());
        assertEquals("2", TestHost.call("/snais/getMyTasks", mine).getJSONArray("incompleteTaskList")
                .getJSONObject(0).getString("currentTaskStatus"));

        // Complete with isCompleted true: the task leaves the pending list and shows up in
        // completedTaskList.
        setStatus(id, "Complete", true);
        assertEquals(0, TestHost.call("/snais/getPendingTaskList", mine).getJSONArray("task").length());
        assertEquals(1, TestHost.call("/snais/getMyTasks", mine).getJSONArray("completedTaskList").length());

        // "Done" is not a label the server accepts, so the call answers with a reason instead.
        JSONObject unknown = new JSONObject().put("taskID", id).put("currentStatus", "Done").put("isCompleted", "false")
                .put("groupID", String.valueOf(group.id));
        assertEquals("Unknown task status", TestHost.call("/snais/updateCurrentTaskStatus", unknown).getString("reason"));

        // The edit screen sends status 1: the edited task is open again.
        GroupWithMembers.ok("/snais/taskEdit", taskRequest("Rake the leaves twice", LocalDate.now(), LocalDate.now().plusDays(1), "2")
                .put("taskID", id).put("currentTaskStatus", "1"));
        // After the edit sets the status back to "1", the task is in the pending list again.
        assertEquals(1, TestHost.call("/snais/getPendingTaskList", mine).getJSONArray("task").length());
    }

    // --- what the user does on the screens ---

    /** Opens the task manager as the group chat's menu does. */
    private TaskManagerAllActivity openTasks() throws Exception {
        // These are the extras the group chat's menu passes. The user id comes from pref_user_id
        // in user_details, or -1 if it is missing, so group.signIn has to run first.
        Intent intent = new Intent(context, TaskManagerAllActivity.class)
                .putExtra(Constants.GROUP_ID, group.id)
                .putExtra(Constants.GROUP_NAME, group.name)
                .putExtra(Constants.USER_ID, context.getSharedPreferences("user_details", Context.MODE_PRIVATE).getLong("pref_user_id", -1));
        // The controller is kept so openRow and sendStatus, and the lifecycle steps in the tests,
        // can pause and resume this screen.
        tasksScreen = Robolectric.buildActivity(TaskManagerAllActivity.class, intent).setup();
        frame();
        return tasksScreen.get();
    }

    /** Selects the tab and returns its page's view. */
    private static View page(TaskManagerAllActivity tasks, int position) {
        ((TabLayout) tasks.findViewById(R.id.tabLayout)).getTabAt(position).select();
        // After the tab is selected and a frame runs, the page is the fragment with a view whose
        // tag ends in ":position". That is the suffix a ViewPager puts on the tags of its pages'
        // fragments.
        frame();
        for (Fragment fragment : tasks.getSupportFragmentManager().getFragments()) {
            if (fragment.getView() != null && fragment.getTag() != null
                    && fragment.getTag().endsWith(":" + position)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("page " + position + " is not shown");
    }

    /** Waits until the list (loaded without a progress dialog) shows {@code count} rows. */
    private static void awaitRows(RecyclerView list, int count) {
        // Polls the adapter's count for up to 15000 ms, then runs a frame before the rows are
        // read.
        TestHost.idleUntil(() -> list.getAdapter().getItemCount() == count, 15000);
        frame();
    }

    /** Waits until the view shows the text (a list's message after the server's answer). */
    private static void awaitText(View root, int id, String expected) {
        // Polls for up to 15000 ms until the TextView shows exactly the expected text.
        TestHost.idleUntil(() -> expected.equals(text(root, id)), 15000);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Picks the assignee in the searchable spinner: tap it, type in the search box, tap the name. */
    private static void assignTo(CreateTaskActivity create, String typed, String name) {
        // Tapping the spinner opens a search dialog, whose first EditText and ListView are found
        // by walking its views. The typed text must narrow the list to one entry equal to name.
        // Clicking item 0 picks it, and the dialog must then be closed.
        Screens.tap(create.findViewById(R.id.spnAssignToTaskManager));
        frame();
        Dialog search = ShadowDialog.getLatestDialog();
        EditText box = find(search.getWindow().getDecorView(), EditText.class);
        box.setText(typed);
        ListView list = find(search.getWindow().getDecorView(), ListView.class);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(name, list.getAdapter().getItem(0));
        list.performItemClick(null, 0, 0);
        frame();
        assertFalse(search.isShowing());
    }

    /**
     * Depth-first search that returns the first view of the type, the root included, or null if
     * there is none.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Closes the result message of the create/edit screen, which then closes. */
    private static void closeMessage(CreateTaskActivity screen, String expected) {
        // The dialog's texts must contain the expected message. Tapping button1 closes it, and the
        // create or edit screen must be finishing afterwards.
        Dialog message = Screens.shownDialog();
        assertTrue(Screens.texts(message).toString(), Screens.texts(message).contains(expected));
        Screens.tap(message.findViewById(R.id.button1));
        assertTrue(screen.isFinishing());
    }

    private static void longPress(RecyclerView list, int row) {
        // The list scrolls first because findViewHolderForAdapterPosition returns null for a row
        // that isn't laid out. The long press goes to the row's linAssignedTaskAdapter view.
        list.scrollToPosition(row);
        frame();
        Screens.longPress(list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.linAssignedTaskAdapter));
        frame();
    }

    /** Long presses the row of the Assigned list and picks Edit in the menu that opens. */
    private static void pickEdit(RecyclerView list, int row) {
        longPress(list, row);
        // The popup isn't clicked through its views. Its listener is called directly with the Edit
        // item.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.edit));
        frame();
    }

    /** Picks Edit for the row of the Assigned list; the edit screen must open. */
    private static CreateTaskActivity longPressEdit(TaskManagerAllActivity tasks, RecyclerView list, int row) {
        // pickEdit alone is used when Edit must open nothing; here the edit screen must follow.
        pickEdit(list, row);
        return Screens.follow(tasks, CreateTaskActivity.class);
    }

    /** Taps the (only) row of the list: the task opens in front of the task manager. */
    private SingleTaskActivity openRow(TaskManagerAllActivity tasks, RecyclerView list) {
        // Always taps row 0. A My Task row has linMyTaskAdapter and an Assigned row has
        // linAssignedTaskAdapter; whichever one the row has gets the tap.
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        View tappable = row.findViewById(R.id.linMyTaskAdapter);
        if (tappable == null) {
            tappable = row.findViewById(R.id.linAssignedTaskAdapter);
        }
        Screens.tap(tappable);
        // The task manager is paused by hand, as it would be with another screen in front of it.
        // sendStatus resumes it.
        tasksScreen.pause();
        return Screens.follow(tasks, SingleTaskActivity.class);
    }

    /** Sends the picked status; the screen closes once the server took it, the task manager is back. */
    private void sendStatus(SingleTaskActivity single) {
        // Once the server has answered, the single-task screen must be finishing. The task manager
        // is then resumed and a frame runs before its lists are checked again.
        Screens.tap(single.findViewById(R.id.tvSendSingleTaskActivity));
        awaitServer();
        assertTrue(single.isFinishing());
        tasksScreen.resume();
        frame();
    }

    /** Waits until the list's first row shows the text in the view {@code id}. */
    private static void awaitRowText(RecyclerView list, int id, String expected) {
        // Each poll runs a frame first. A missing view holder for row 0 just means waiting longer,
        // up to 15000 ms.
        TestHost.idleUntil(() -> {
            frame();
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
            return row != null && expected.equals(text(row.itemView, id));
        }, 15000);
    }

    // --- the server side, as another device of the group's admin ---

    /** Anita gives Bram a task as CreateTaskActivity sends it. */
    private void give(String name, LocalDate start, LocalDate end, String priority) throws Exception {
        // Posts the same body taskRequest builds to /snais/taskCreate, as Anita.
        GroupWithMembers.ok("/snais/taskCreate", taskRequest(name, start, end, priority));
    }

    private JSONObject taskRequest(String name, LocalDate start, LocalDate end, String priority) throws Exception {
        // Ids are sent as strings and dates in APP_DAY form, with the creation day set to today.
        // The description is the name followed by " soon". The edit calls add taskID and
        // currentTaskStatus to this same body.
        return new JSONObject().put("task", name).put("taskDescription", name + " soon").put("days", "0")
                .put("assignedTo", String.valueOf(GroupWithMembers.id(bram)))
                .put("assignedBy", String.valueOf(GroupWithMembers.id(anita)))
                .put("startDate", start.format(APP_DAY)).put("endDate", end.format(APP_DAY))
                .put("createTime", LocalDate.now().format(APP_DAY)).put("priority", priority)
                .put("groupID", String.valueOf(group.id)).put("accepted", "false").put("isCompleted", "false");
    }

    private void setStatus(String taskId, String label, boolean completed) throws Exception {
        // The status label and isCompleted, sent as a string boolean, go together, so the tests
        // choose both for each change.
        GroupWithMembers.ok("/snais/updateCurrentTaskStatus", new JSONObject().put("taskID", taskId)
                .put("currentStatus", label).put("isCompleted", String.valueOf(completed)).put("groupID", String.valueOf(group.id)));
    }

    /** The task of the list Anita gave, as the Assigned list gets it. */
    private JSONObject taskNamed(String name) throws Exception {
        // Asks for the tasks Anita assigned in this group and returns the first one whose name
        // matches exactly. If none matches, the test fails and the message shows the whole list.
        JSONArray given = GroupWithMembers.ok("/snais/getAssignedByTaskList", new JSONObject()
                .put("assignedBy", GroupWithMembers.id(anita)).put("groupID", group.id)).getJSONArray("task");
        for (int i = 0; i < given.length(); i++) {
            if (given.getJSONObject(i).getString("task").equals(name)) {
                return given.getJSONObject(i);
            }
        }
        throw new AssertionError("no task " + name + " in " + given);
    }

    /** The group's one task as the server keeps it. */
    private JSONObject onlyTaskOnServer() throws Exception {
        // Reads the whole server state and keeps the tasks of this group. A second match fails the
        // test, and if there is no match the result is null.
        JSONArray all = TestHost.testGet("/_test/state").getJSONObject("data").getJSONObject("tasks").getJSONArray("list");
        JSONObject found = null;
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getLong("groupID") == group.id) {
                assertNull("more than one task", found);
                found = all.getJSONObject(i);
            }
        }
        return found;
    }
}
