/* Part of stubs/server, our own stand-in for the app's real backend (not part of the app): see ServerMain. */
package selmeren.server.areas;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import selmeren.server.ApiRequest;
import selmeren.server.Area;
import selmeren.server.Reply;
import selmeren.server.Router;
import selmeren.server.State;
import selmeren.server.UserRecord;

/**
 * Finding public profiles (PublicProfileFragment): the users whose profile is public
 * ("isPublic"), the asking user left out, newest members first.
 * <pre>
 * /snais/user/getPublicProfile {userID, name, count, bio, place, gender}
 *     -> data: [User]; name, bio (the industry) and place match a part of the profile's value,
 *        gender the whole value (any case); an empty filter matches all. count 0 gives every
 *        match, count n the n-th page of PAGE_SIZE.
 * </pre>
 */
public final class ProfilesArea implements Area {

    /** Profiles per page (PublicProfileFragment.PAGE_SIZE). */
    static final int PAGE_SIZE = 10;

    private State state;

    @Override
    public void register(Router router, State state) {
        this.state = state;
        router.post("/snais/user/getPublicProfile", this::publicProfiles);
    }

    private JSONObject publicProfiles(ApiRequest request) {
        long viewerId = request.number("userID", -1);
        List<UserRecord> found = new ArrayList<>();
        for (UserRecord user : state.users.all()) {
            JSONObject profile = user.profile;
            if (user.id != viewerId && profile.optBoolean("isPublic", false)
                    && matches(profile.optString("name"), request.text("name"))
                    && matches(profile.optString("bio"), request.text("bio"))
                    && matches(profile.optString("place"), request.text("place"))
                    && (request.text("gender") == null || request.text("gender").equalsIgnoreCase(profile.optString("gender")))) {
                found.add(0, user);
            }
        }
        long page = request.number("count", 0);
        int from = page <= 0 ? 0 : (int) Math.min(found.size(), (page - 1) * PAGE_SIZE);
        int to = page <= 0 ? found.size() : Math.min(found.size(), from + PAGE_SIZE);
        JSONArray list = new JSONArray();
        for (UserRecord user : found.subList(from, to)) {
            list.put(user.profile);
        }
        return Reply.success(list);
    }

    private static boolean matches(String value, String wanted) {
        return wanted == null || (value != null && value.toLowerCase(Locale.ROOT).contains(wanted.toLowerCase(Locale.ROOT)));
    }
}
