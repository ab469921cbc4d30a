/* Part of stubs/server, our own stand-in for the app's real backend (not part of the app): see ServerMain. */
package selmeren.server;

import java.util.Map;

import org.json.JSONObject;

/**
 * All the server's data, in memory: one store per kind (users, OTPs, pushes, S3 objects...).
 * Areas reach their data through here; the router runs every app request under this object's
 * lock. A new area adds its store as a field and to {@link #toJson()}.
 */
public final class State {

    public final Users users = new Users();
    public final OtpStore otps;
    public final PushStore pushes = new PushStore();
    public final ObjectStore objects = new ObjectStore();
    public final Groups groups = new Groups();
    public final Polls polls = new Polls();
    public final Forms forms = new Forms();
    public final CalendarEvents calendars = new CalendarEvents();
    public final AttendanceStore attendance = new AttendanceStore();
    public final TaskStore tasks = new TaskStore();
    public final Chats chats = new Chats();
    public final Blocks blocks = new Blocks();
    public final Presence presence = new Presence();
    public final Schedules schedules = new Schedules();
    public final BroadcastLists broadcasts = new BroadcastLists();
    public final Albums albums = new Albums();
    public final Rewards rewards = new Rewards();
    public final Featuring featuring = new Featuring();
    public final DriveFiles drive = new DriveFiles();
    public final DevUserFeed devUser = new DevUserFeed();
    public final HomeStore home = new HomeStore();
    public final Wallpapers wallpapers = new Wallpapers();

    public State(long otpLifetimeMillis) {
        otps = new OtpStore(otpLifetimeMillis);
    }

    /** A new account, a subscriber of the group that every account joins. */
    public UserRecord newAccount(JSONObject sent, String phone) {
        UserRecord user = users.create(sent, phone);
        groups.forEveryone.roles.put(user.id, GroupRecord.Role.SUBSCRIBER);
        return user;
    }

    /** Records the push {@code data} for every device the user is signed in on. */
    public void pushToUser(UserRecord user, Map<String, String> data) {
        for (String token : user.devices.values()) {
            pushes.push(token, data);
        }
    }

    /** Everything, for the admin read endpoint /_test/state. */
    public JSONObject toJson() {
        return new JSONObject()
                .put("users", users.toJson())
                .put("wallpapers", wallpapers.toJson())
                .put("albums", albums.toJson())
                .put("rewards", rewards.toJson())
                .put("featuring", featuring.toJson())
                .put("otps", otps.toJson())
                .put("pushes", pushes.toJson())
                .put("objects", objects.toJson())
                .put("groups", groups.toJson())
                .put("polls", polls.toJson())
                .put("forms", forms.toJson())
                .put("calendars", calendars.toJson())
                .put("attendance", attendance.toJson())
                .put("tasks", tasks.toJson())
                .put("chats", chats.toJson())
                .put("blocks", blocks.toJson())
                .put("presence", presence.toJson())
                .put("schedules", schedules.toJson())
                .put("broadcasts", broadcasts.toJson())
                .put("drive", drive.toJson())
                .put("devUser", devUser.toJson())
                .put("home", home.toJson());
    }
}
