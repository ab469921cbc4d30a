/* Part of stubs/server, our own stand-in for the app's real backend (not part of the app): see ServerMain. */
package selmeren.server;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each group's attendance: per group, per day, one entry per member marked that day (present or
 * absent, with the time it was taken). The day the server takes as today follows the clock, which
 * tests may move ({@link #setClockOffset}) to take attendance on earlier days.
 */
public final class AttendanceStore {

    /** One member's mark on one day. */
    public static final class Entry {
        public final long id;
        public final long userId;
        public final boolean present;
        public final LocalDateTime time;

        Entry(long id, long userId, boolean present, LocalDateTime time) {
            this.id = id;
            this.userId = userId;
            this.present = present;
            this.time = time;
        }
    }

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final Map<Long, TreeMap<LocalDate, List<Entry>>> byGroup = new LinkedHashMap<>();
    private long nextId = 1;
    private long clockOffsetMillis;

    /** The server's time for attendance (to the second): the clock moved by the offset tests set. */
    public LocalDateTime now() {
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(System.currentTimeMillis() + clockOffsetMillis),
                ZoneId.systemDefault()).truncatedTo(ChronoUnit.SECONDS);
    }

    public void setClockOffset(long millis) {
        clockOffsetMillis = millis;
    }

    /** The day's entries of the group, in the order they were marked; empty when none. */
    public List<Entry> day(long groupId, LocalDate day) {
        TreeMap<LocalDate, List<Entry>> days = byGroup.get(groupId);
        List<Entry> entries = days == null ? null : days.get(day);
        return entries == null ? new ArrayList<Entry>() : new ArrayList<>(entries);
    }

    /** The group's days with entries from {@code from} to {@code to}, both included, in date order. */
    public NavigableMap<LocalDate, List<Entry>> range(long groupId, LocalDate from, LocalDate to) {
        TreeMap<LocalDate, List<Entry>> days = byGroup.get(groupId);
        return days == null ? new TreeMap<LocalDate, List<Entry>>() : days.subMap(from, true, to, true);
    }

    /** Every day of the group with entries, in date order. */
    public NavigableMap<LocalDate, List<Entry>> all(long groupId) {
        TreeMap<LocalDate, List<Entry>> days = byGroup.get(groupId);
        return days == null ? new TreeMap<LocalDate, List<Entry>>() : days;
    }

    /** A mark to record: {@code id} is the entry of the day it replaces, or 0 for a new one. */
    public static final class Mark {
        final long id;
        final long userId;
        final boolean present;
        final LocalDateTime time;

        public Mark(long id, long userId, boolean present, LocalDateTime time) {
            this.id = id;
            this.userId = userId;
            this.present = present;
            this.time = time;
        }
    }

    /**
     * Makes the group's record of {@code day} exactly the given marks: a mark naming an entry of
     * that day keeps its id, the others get new ones.
     */
    public List<Entry> replaceDay(long groupId, LocalDate day, List<Mark> marks) {
        List<Long> oldIds = new ArrayList<>();
        for (Entry e : day(groupId, day)) {
            oldIds.add(e.id);
        }
        List<Entry> entries = new ArrayList<>();
        for (Mark mark : marks) {
            long id = oldIds.contains(mark.id) ? mark.id : nextId++;
            entries.add(new Entry(id, mark.userId, mark.present, mark.time));
        }
        byGroup.computeIfAbsent(groupId, g -> new TreeMap<>()).put(day, entries);
        return entries;
    }

    public JSONObject toJson() {
        JSONObject all = new JSONObject();
        for (Map.Entry<Long, TreeMap<LocalDate, List<Entry>>> group : byGroup.entrySet()) {
            JSONObject days = new JSONObject();
            for (Map.Entry<LocalDate, List<Entry>> day : group.getValue().entrySet()) {
                JSONArray entries = new JSONArray();
                for (Entry e : day.getValue()) {
                    entries.put(new JSONObject().put("attendanceID", e.id).put("userID", e.userId)
                            .put("present", e.present).put("time", e.time.format(TIME)));
                }
                days.put(day.getKey().toString(), entries);
            }
            all.put(String.valueOf(group.getKey()), days);
        }
        return new JSONObject().put("groups", all).put("clockOffsetMillis", clockOffsetMillis);
    }
}
