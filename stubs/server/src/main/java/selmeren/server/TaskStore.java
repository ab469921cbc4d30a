/* Part of stubs/server, our own stand-in for the app's real backend (not part of the app): see ServerMain. */
package selmeren.server;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** The task manager's tasks, by id; each belongs to one group. */
public final class TaskStore {

    /** Task status codes as the app shows them (MyTaskAdapter...): 1 InComplete, 2 InProgress, 3 Complete. */
    public static final String INCOMPLETE = "1";
    public static final String IN_PROGRESS = "2";
    public static final String COMPLETE = "3";

    /** One task: who gave it to whom, what, when and how far it is. */
    public static final class Task {
        public final long id;
        public final long groupId;
        public final long assignedBy;
        public long assignedTo;
        public String name;
        public String description;
        public LocalDate start;
        public LocalDate end;
        /** "1" low, "2" medium, "3" high. */
        public String priority;
        public String status = INCOMPLETE;
        /** The day it was created and last edited, as the app sent them (dd-MM-yyyy). */
        public final String createTime;
        public String updateTime;

        Task(long id, long groupId, long assignedBy, String createTime) {
            this.id = id;
            this.groupId = groupId;
            this.assignedBy = assignedBy;
            this.createTime = createTime;
        }

        public JSONObject toJson() {
            return new JSONObject().put("taskID", id).put("groupID", groupId).put("assignedBy", assignedBy)
                    .put("assignedTo", assignedTo).put("task", name).put("taskDescription", description)
                    .put("startDate", start.toString()).put("endDate", end.toString()).put("priority", priority)
                    .put("currentTaskStatus", status).put("createTime", createTime)
                    .put("updateTime", updateTime == null ? JSONObject.NULL : updateTime);
        }
    }

    private final Map<Long, Task> byId = new LinkedHashMap<>();
    private long nextId = 1;

    public Task create(long groupId, long assignedBy, String createTime) {
        Task task = new Task(nextId++, groupId, assignedBy, createTime);
        byId.put(task.id, task);
        return task;
    }

    public Task byId(long id) {
        return byId.get(id);
    }

    /** The group's tasks, newest first. */
    public List<Task> ofGroup(long groupId) {
        List<Task> list = new ArrayList<>();
        for (Task task : byId.values()) {
            if (task.groupId == groupId) {
                list.add(0, task);
            }
        }
        return list;
    }

    public JSONObject toJson() {
        JSONArray all = new JSONArray();
        for (Task task : byId.values()) {
            all.put(task.toJson());
        }
        return new JSONObject().put("list", all);
    }
}
