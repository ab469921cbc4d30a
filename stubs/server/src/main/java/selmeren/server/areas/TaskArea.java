/* Part of stubs/server, our own stand-in for the app's real backend (not part of the app): see ServerMain. */
package selmeren.server.areas;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import selmeren.server.ApiRequest;
import selmeren.server.Area;
import selmeren.server.GroupRecord;
import selmeren.server.Reply;
import selmeren.server.Router;
import selmeren.server.State;
import selmeren.server.TaskStore;
import selmeren.server.UserRecord;

/**
 * The task manager of a group (activities/TASK_MANAGER): its admins and editors give tasks to
 * the group's members, who move them through the statuses 1 InComplete, 2 InProgress and
 * 3 Complete. A task can't be edited once its end date has passed. Requests are lists of one map
 * of strings (CommonUtils.getJsonData); dates go both ways as dd-MM-yyyy. A task as the lists
 * read it: {"taskID", "task", "taskDescription", "startDate", "endDate", "formatedStartDate",
 * "formatedEndDate" (dd MMM yyyy), "priority", "currentTaskStatus", "assignedTo", "createTime",
 * and the other person's "name", "pic", "profilePhotoVisibility"} (the giver's in My and Pending,
 * the assignee's in Assigned).
 * <pre>
 * /snais/taskList/getAllSubs   {"userID","groupID"}  -> data: [{"userID","name","pic"}] (the others)
 * /snais/taskCreate            {"task","taskDescription","assignedBy","assignedTo","startDate",
 *                               "endDate","priority","groupID","createTime",...} -> data: task
 * /snais/taskEdit              the same with "taskID", "updateTime", "currentTaskStatus" -> data: task
 * /snais/getMyTasks            {"assignedTo","groupID"} -> {"incompleteTaskList":[..],"completedTaskList":[..]}
 * /snais/getPendingTaskList    {"assignedTo","groupID"} -> {"task": [not complete]}
 * /snais/getAssignedByTaskList {"assignedBy","groupID"} -> {"task": [given by the user]}
 * /snais/updateCurrentTaskStatus {"taskID","currentStatus": "InComplete"|"InProgress"|"Complete",
 *                               "isCompleted","groupID"} -> success
 * </pre>
 */
public final class TaskArea implements Area {

    static final DateTimeFormatter APP_DAY = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    static final DateTimeFormatter SHOWN_DAY = DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.US);

    private State state;

    @Override
    public void register(Router router, State state) {
        this.state = state;
        router.post("/snais/taskList/getAllSubs", this::assignees);
        router.post("/snais/taskCreate", this::create);
        router.post("/snais/taskEdit", this::edit);
        router.post("/snais/getMyTasks", this::myTasks);
        router.post("/snais/getPendingTaskList", this::pendingTasks);
        router.post("/snais/getAssignedByTaskList", this::assignedTasks);
        router.post("/snais/updateCurrentTaskStatus", this::updateStatus);
    }

    private JSONObject assignees(ApiRequest request) {
        GroupRecord group = state.groups.byId(request.number("groupID", -1));
        if (group == null) {
            return Reply.fail("Group not found");
        }
        long userId = request.number("userID", -1);
        JSONArray data = new JSONArray();
        for (long member : group.members()) {
            if (member != userId) {
                data.put(new JSONObject().put("userID", member).put("name", profile(member).optString("name", ""))
                        .put("pic", profile(member).optString("pic", "")));
            }
        }
        return Reply.success(data);
    }

    private JSONObject create(ApiRequest request) {
        GroupRecord group = state.groups.byId(request.number("groupID", -1));
        if (group == null) {
            return Reply.fail("Group not found");
        }
        long by = request.number("assignedBy", -1);
        GroupRecord.Role role = group.roleOf(by);
        if (role != GroupRecord.Role.ADMIN && role != GroupRecord.Role.EDITOR) {
            return Reply.fail("Only the group's admins and editors can give tasks");
        }
        String refused = refuse(group, request);
        if (refused != null) {
            return Reply.fail(refused);
        }
        TaskStore.Task task = state.tasks.create(group.id, by, request.text("createTime"));
        fill(task, request);
        return Reply.success(task.toJson());
    }

    private JSONObject edit(ApiRequest request) {
        TaskStore.Task task = state.tasks.byId(request.number("taskID", -1));
        if (task == null) {
            return Reply.fail("Task not found");
        }
        if (task.assignedBy != request.number("assignedBy", -1)) {
            return Reply.fail("Only the task's creator can edit it");
        }
        if (LocalDate.now().isAfter(task.end)) {
            return Reply.fail("The task's end date has passed: it can't be edited any more");
        }
        String refused = refuse(state.groups.byId(task.groupId), request);
        if (refused != null) {
            return Reply.fail(refused);
        }
        fill(task, request);
        task.updateTime = request.text("updateTime");
        String status = request.text("currentTaskStatus");
        if (TaskStore.INCOMPLETE.equals(status) || TaskStore.IN_PROGRESS.equals(status) || TaskStore.COMPLETE.equals(status)) {
            task.status = status;
        }
        return Reply.success(task.toJson());
    }

    /** Why the task the request describes can't be kept in the group, or null. */
    private static String refuse(GroupRecord group, ApiRequest request) {
        if (request.text("task") == null) {
            return "Please enter task name";
        }
        if (group == null || !group.members().contains(request.number("assignedTo", -1))) {
            return "Please assign the task to a member of the group";
        }
        try {
            if (day(request, "endDate").isBefore(day(request, "startDate"))) {
                return "The end date can't be before the start date";
            }
        } catch (DateTimeParseException e) {
            return "Please select start and end dates";
        }
        String priority = request.text("priority");
        if (!"1".equals(priority) && !"2".equals(priority) && !"3".equals(priority)) {
            return "Please select priority";
        }
        return null;
    }

    /** Sets what the request (checked by {@link #refuse}) says the task is. */
    private static void fill(TaskStore.Task task, ApiRequest request) {
        task.name = request.text("task");
        task.description = request.text("taskDescription") == null ? "" : request.text("taskDescription");
        task.assignedTo = request.number("assignedTo", -1);
        task.start = day(request, "startDate");
        task.end = day(request, "endDate");
        task.priority = request.text("priority");
    }

    private static LocalDate day(ApiRequest request, String key) {
        return LocalDate.parse(String.valueOf(request.text(key)), APP_DAY);
    }

    private JSONObject myTasks(ApiRequest request) {
        long userId = request.number("assignedTo", -1);
        JSONArray incomplete = new JSONArray();
        JSONArray complete = new JSONArray();
        for (TaskStore.Task task : state.tasks.ofGroup(request.number("groupID", -1))) {
            if (task.assignedTo == userId) {
                (TaskStore.COMPLETE.equals(task.status) ? complete : incomplete).put(forApp(task, task.assignedBy));
            }
        }
        return Reply.success().put("incompleteTaskList", incomplete).put("completedTaskList", complete);
    }

    private JSONObject pendingTasks(ApiRequest request) {
        long userId = request.number("assignedTo", -1);
        JSONArray pending = new JSONArray();
        for (TaskStore.Task task : state.tasks.ofGroup(request.number("groupID", -1))) {
            if (task.assignedTo == userId && !TaskStore.COMPLETE.equals(task.status)) {
                pending.put(forApp(task, task.assignedBy));
            }
        }
        return Reply.success().put("task", pending);
    }

    private JSONObject assignedTasks(ApiRequest request) {
        long userId = request.number("assignedBy", -1);
        JSONArray given = new JSONArray();
        for (TaskStore.Task task : state.tasks.ofGroup(request.number("groupID", -1))) {
            if (task.assignedBy == userId) {
                given.put(forApp(task, task.assignedTo));
            }
        }
        return Reply.success().put("task", given);
    }

    /**
     * The status the assignee picked on SingleTaskActivity, by its label; "isCompleted" true
     * completes the task whatever the label.
     */
    private JSONObject updateStatus(ApiRequest request) {
        TaskStore.Task task = state.tasks.byId(request.number("taskID", -1));
        if (task == null || task.groupId != request.number("groupID", -1)) {
            return Reply.fail("Task not found");
        }
        String status;
        if (request.flag("isCompleted")) {
            status = TaskStore.COMPLETE;
        } else if ("InComplete".equals(request.text("currentStatus"))) {
            status = TaskStore.INCOMPLETE;
        } else if ("InProgress".equals(request.text("currentStatus"))) {
            status = TaskStore.IN_PROGRESS;
        } else if ("Complete".equals(request.text("currentStatus"))) {
            status = TaskStore.COMPLETE;
        } else {
            return Reply.fail("Unknown task status");
        }
        task.status = status;
        return Reply.success(task.toJson());
    }

    /** The task as the app's lists read it, with {@code other}'s name and picture. */
    private JSONObject forApp(TaskStore.Task task, long other) {
        JSONObject person = profile(other);
        return new JSONObject().put("taskID", task.id).put("task", task.name)
                .put("taskDescription", task.description)
                .put("startDate", task.start.format(APP_DAY)).put("endDate", task.end.format(APP_DAY))
                .put("formatedStartDate", task.start.format(SHOWN_DAY)).put("formatedEndDate", task.end.format(SHOWN_DAY))
                .put("priority", task.priority).put("currentTaskStatus", task.status)
                .put("assignedTo", task.assignedTo).put("createTime", task.createTime == null ? "" : task.createTime)
                .put("name", person.optString("name", "")).put("pic", person.optString("pic", ""))
                .put("profilePhotoVisibility", person.optString("profilePhotoVisibility", "0"));
    }

    private JSONObject profile(long userId) {
        UserRecord user = state.users.byId(userId);
        return user == null ? new JSONObject() : user.profile;
    }
}
