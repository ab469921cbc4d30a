/* Part of stubs/server, our own stand-in for the app's real backend (not part of the app): see ServerMain. */
package selmeren.server.areas;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import selmeren.server.ApiRequest;
import selmeren.server.Area;
import selmeren.server.AttendanceStore;
import selmeren.server.Crypto;
import selmeren.server.GroupRecord;
import selmeren.server.Reply;
import selmeren.server.Router;
import selmeren.server.State;
import selmeren.server.UserRecord;

/**
 * A group's attendance (attendance.AttendanceActivity, TakeAttendanceActivity,
 * ViewAttendanceByDateActivity, AttendancePercentageActivity, AttendanceRegisterActivity). Its
 * admins and editors mark the group's other members present or absent once a day; the server
 * keeps each day's marks and works out each member's share of present days over a range.
 * A mark as the app reads it (absentList): {"attendanceID", "userID", "groupID", "groupName",
 * "name", "pic", "date": "Dec 17, 2026 03:30:00 PM", "attendanceStatus": true = present}.
 * <pre>
 * /snais/attendance/getAllStudent  [{"userID", "groupID"}]
 *     -> {"status":"success", "present": n, "data": [{"userID","name","pic","isSelected"}]}
 *        (the members to mark; isSelected and present: marked present today)
 * /snais/attendance/submitAttendance {"groupID","userID","attendance":[{"userID","attendanceStatus",...}]}
 *     -> success (today's record) | fail (already taken today, not an admin...)
 * /snais/attendance/editAttendance {"groupID","userID","attendance":[{..., "attendanceID",
 *     "date": "2026-12-17 15:30:00"}]} -> success (that day's record becomes these marks)
 * /snais/attendance/listAttendanceByDate {"groupID","userID","date1": "2026-12-17"} -> data: [mark]
 * /snais/attendance/generateAttendancePercentage {"groupID","startDate","endDate"} (yyyy-MM-dd)
 *     -> {"status":"success","groupName", "data": [{"userID","name","pic","presentPercent",
 *        "absentPresent","presentDays","absentDays"}]} (empty data: no record in the range)
 * GET /testweb/getGroupAttendanceReport?groupID=B64(E(id))&amp;userID=B64(E(id)) -> the register (HTML)
 * GET /_test/attendance/clock?at=2026-12-15T15:30:00 sets the server's attendance clock to that
 *     local time (running on from there); without "at" it goes back to the real time
 * </pre>
 */
public final class AttendanceArea implements Area {

    /** How a mark's time goes to the app (and comes back from listAttendanceByDate). */
    static final DateTimeFormatter APP_TIME = DateTimeFormatter.ofPattern("MMM dd, yyyy hh:mm:ss a", Locale.US);
    /** How the app sends a mark's time back when it edits a day (TakeAttendanceActivity). */
    static final DateTimeFormatter EDIT_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private State state;

    @Override
    public void register(Router router, State state) {
        this.state = state;
        router.post("/snais/attendance/getAllStudent", this::members);
        router.post("/snais/attendance/submitAttendance", this::submit);
        router.post("/snais/attendance/editAttendance", this::edit);
        router.post("/snais/attendance/listAttendanceByDate", this::byDate);
        router.post("/snais/attendance/generateAttendancePercentage", this::percentages);
        router.plain("GET", "/testweb/getGroupAttendanceReport", this::register);
        router.admin("GET", "/_test/attendance/clock", (query, body) -> {
            if (query.containsKey("at")) {
                LocalDateTime at = LocalDateTime.parse(query.get("at"));
                long atMillis = at.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
                state.attendance.setClockOffset(atMillis - System.currentTimeMillis());
            } else {
                state.attendance.setClockOffset(0);
            }
            return Reply.success(state.attendance.now().toString());
        });
    }

    private JSONObject members(ApiRequest request) {
        GroupRecord group = state.groups.byId(request.number("groupID", -1));
        long userId = request.number("userID", -1);
        String refused = refuseTaker(group, userId);
        if (refused != null) {
            return Reply.fail(refused);
        }
        Map<Long, Boolean> today = new LinkedHashMap<>();
        for (AttendanceStore.Entry e : state.attendance.day(group.id, state.attendance.now().toLocalDate())) {
            today.put(e.userId, e.present);
        }
        JSONArray data = new JSONArray();
        int present = 0;
        for (long member : group.members()) {
            if (member == userId) {
                continue;
            }
            boolean isPresent = Boolean.TRUE.equals(today.get(member));
            if (isPresent) {
                present++;
            }
            data.put(new JSONObject().put("userID", member).put("name", nameOf(member)).put("pic", picOf(member))
                    .put("isSelected", isPresent));
        }
        return Reply.success(data).put("present", present);
    }

    private JSONObject submit(ApiRequest request) {
        GroupRecord group = state.groups.byId(request.number("groupID", -1));
        String refused = refuseTaker(group, request.number("userID", -1));
        if (refused != null) {
            return Reply.fail(refused);
        }
        LocalDateTime now = state.attendance.now();
        if (!state.attendance.day(group.id, now.toLocalDate()).isEmpty()) {
            return Reply.fail("Today's attendance has already been taken: edit it instead");
        }
        JSONArray rows = request.body().optJSONArray("attendance");
        if (rows == null || rows.length() == 0) {
            return Reply.fail("There are no members to mark");
        }
        List<AttendanceStore.Mark> marks = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            long member = row.optLong("userID", -1);
            if (!group.members().contains(member)) {
                return Reply.fail("User " + member + " is not a member of this group");
            }
            marks.add(new AttendanceStore.Mark(0, member, row.optBoolean("attendanceStatus", false), now));
        }
        state.attendance.replaceDay(group.id, now.toLocalDate(), marks);
        return Reply.success();
    }

    /** Replaces the record of the day the marks were taken on with the marks sent. */
    private JSONObject edit(ApiRequest request) {
        GroupRecord group = state.groups.byId(request.number("groupID", -1));
        String refused = refuseTaker(group, request.number("userID", -1));
        if (refused != null) {
            return Reply.fail(refused);
        }
        JSONArray rows = request.body().optJSONArray("attendance");
        if (rows == null || rows.length() == 0) {
            return Reply.fail("There are no members to mark");
        }
        LocalDate day = null;
        List<AttendanceStore.Mark> marks = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            LocalDateTime time;
            try {
                time = LocalDateTime.parse(row.optString("date", ""), EDIT_TIME);
            } catch (DateTimeParseException e) {
                return Reply.fail("The attendance to edit has no valid date");
            }
            if (day == null) {
                day = time.toLocalDate();
            } else if (!day.equals(time.toLocalDate())) {
                return Reply.fail("The marks are of different days");
            }
            long member = row.optLong("userID", -1);
            if (!group.members().contains(member)) {
                return Reply.fail("User " + member + " is not a member of this group");
            }
            marks.add(new AttendanceStore.Mark(row.optLong("attendanceID", 0), member,
                    row.optBoolean("attendanceStatus", false), time));
        }
        if (state.attendance.day(group.id, day).isEmpty()) {
            return Reply.fail("No attendance was taken on " + day);
        }
        state.attendance.replaceDay(group.id, day, marks);
        return Reply.success();
    }

    private JSONObject byDate(ApiRequest request) {
        GroupRecord group = state.groups.byId(request.number("groupID", -1));
        if (group == null) {
            return Reply.fail("Group not found");
        }
        if (!group.members().contains(request.number("userID", -1))) {
            return Reply.fail("You are not a member of this group");
        }
        LocalDate day;
        try {
            day = LocalDate.parse(String.valueOf(request.text("date1")));
        } catch (DateTimeParseException e) {
            return Reply.fail("Please select a valid date");
        }
        JSONArray data = new JSONArray();
        for (AttendanceStore.Entry e : state.attendance.day(group.id, day)) {
            data.put(new JSONObject().put("attendanceID", e.id).put("userID", e.userId).put("groupID", group.id)
                    .put("groupName", group.details.optString("name", "")).put("name", nameOf(e.userId))
                    .put("pic", picOf(e.userId)).put("date", e.time.format(APP_TIME))
                    .put("attendanceStatus", e.present));
        }
        return Reply.success(data);
    }

    /**
     * Each member marked in the range, with the share of the days they were marked on that they
     * were present and absent (percent, at most two decimals: 66.67 and 33.33).
     */
    private JSONObject percentages(ApiRequest request) {
        GroupRecord group = state.groups.byId(request.number("groupID", -1));
        if (group == null) {
            return Reply.fail("Group not found");
        }
        LocalDate from;
        LocalDate to;
        try {
            from = LocalDate.parse(String.valueOf(request.text("startDate")));
            to = LocalDate.parse(String.valueOf(request.text("endDate")));
        } catch (DateTimeParseException e) {
            return Reply.fail("Please select valid dates");
        }
        if (to.isBefore(from)) {
            return Reply.fail("The start date must not be after the end date");
        }
        JSONArray data = new JSONArray();
        for (Map.Entry<Long, int[]> member : tally(state.attendance.range(group.id, from, to)).entrySet()) {
            int present = member.getValue()[0];
            int absent = member.getValue()[1];
            data.put(new JSONObject().put("userID", member.getKey()).put("name", nameOf(member.getKey()))
                    .put("pic", picOf(member.getKey()))
                    .put("presentPercent", percent(present, present + absent))
                    .put("absentPresent", percent(absent, present + absent))
                    .put("presentDays", present).put("absentDays", absent));
        }
        return Reply.success(data).put("groupName", group.details.optString("name", ""));
    }

    /** Member to {present days, absent days}, in the order members were first marked. */
    private static Map<Long, int[]> tally(Map<LocalDate, List<AttendanceStore.Entry>> days) {
        Map<Long, int[]> counts = new LinkedHashMap<>();
        for (List<AttendanceStore.Entry> day : days.values()) {
            for (AttendanceStore.Entry e : day) {
                counts.computeIfAbsent(e.userId, u -> new int[2])[e.present ? 0 : 1]++;
            }
        }
        return counts;
    }

    static String percent(int part, int whole) {
        return BigDecimal.valueOf(part * 100L).divide(BigDecimal.valueOf(whole), 2, RoundingMode.HALF_UP)
                .stripTrailingZeros().toPlainString();
    }

    /**
     * The group's register as a web page: a row per member, a column per day with a record (P or
     * A), and each member's present share. The ids come as AttendancePercentageActivity puts them
     * in the address: the app's encryption of the number, base64 again.
     */
    private void register(HttpExchange exchange) throws IOException {
        Map<String, String> query = Router.query(exchange);
        long groupId = decodeId(query.get("groupID"));
        long userId = decodeId(query.get("userID"));
        GroupRecord group = state.groups.byId(groupId);
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<title>Attendance register</title></head><body>");
        if (group == null || !group.members().contains(userId)) {
            html.append("<p>This register is only open to the group's members.</p>");
        } else {
            Map<LocalDate, List<AttendanceStore.Entry>> days = state.attendance.all(group.id);
            html.append("<h1>").append(escape(group.details.optString("name", ""))).append("</h1>");
            if (days.isEmpty()) {
                html.append("<p>No attendance has been taken yet.</p>");
            } else {
                html.append("<table border=\"1\"><tr><th>Name</th>");
                for (LocalDate day : days.keySet()) {
                    html.append("<th>").append(day).append("</th>");
                }
                html.append("<th>Present</th></tr>");
                for (Map.Entry<Long, int[]> member : tally(days).entrySet()) {
                    html.append("<tr><td>").append(escape(nameOf(member.getKey()))).append("</td>");
                    for (List<AttendanceStore.Entry> day : days.values()) {
                        String mark = "";
                        for (AttendanceStore.Entry e : day) {
                            if (e.userId == member.getKey()) {
                                mark = e.present ? "P" : "A";
                            }
                        }
                        html.append("<td>").append(mark).append("</td>");
                    }
                    int[] c = member.getValue();
                    html.append("<td>").append(percent(c[0], c[0] + c[1])).append(" %</td></tr>");
                }
                html.append("</table>");
            }
        }
        html.append("</body></html>");
        byte[] bytes = html.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** An id as the register's address carries it; -1 when it can't be read. */
    private static long decodeId(String value) {
        if (value == null) {
            return -1;
        }
        try {
            // A '+' of the base64 text arrives as a space when the address was not encoded.
            String encrypted = new String(Base64.getMimeDecoder().decode(value.replace(' ', '+')),
                    StandardCharsets.UTF_8);
            return Long.parseLong(new Crypto(System.getenv("SELMEREN_KEY")).decrypt(encrypted).trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** Why the user may not mark the group's attendance, or null when they may (admins, editors). */
    private static String refuseTaker(GroupRecord group, long userId) {
        if (group == null) {
            return "Group not found";
        }
        GroupRecord.Role role = group.roleOf(userId);
        if (role != GroupRecord.Role.ADMIN && role != GroupRecord.Role.EDITOR) {
            return "Only the group's admins and editors can take attendance";
        }
        return null;
    }

    private String nameOf(long userId) {
        UserRecord user = state.users.byId(userId);
        return user == null ? "" : user.profile.optString("name", "");
    }

    private String picOf(long userId) {
        UserRecord user = state.users.byId(userId);
        return user == null ? "" : user.profile.optString("pic", "");
    }
}
