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

    public State(long otpLifetimeMillis) {
        otps = new OtpStore(otpLifetimeMillis);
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
                .put("otps", otps.toJson())
                .put("pushes", pushes.toJson())
                .put("objects", objects.toJson())
                .put("groups", groups.toJson());
    }
}
