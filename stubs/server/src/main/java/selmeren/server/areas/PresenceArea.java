/* Part of stubs/server, our own stand-in for the app's real backend (not part of the app): see ServerMain. */
package selmeren.server.areas;

import org.json.JSONObject;

import selmeren.server.ApiRequest;
import selmeren.server.Area;
import selmeren.server.Reply;
import selmeren.server.Router;
import selmeren.server.State;
import selmeren.server.UserRecord;

/**
 * Online status and last seen (CommonUtils.openAppapi / closeAppapi, the chat screen's subtitle).
 * <pre>
 * /snais/status/userAppOpened, /snais/status/userAppClosed {"userID"} -> success
 * /snais/status/userLastSeenNew {"fromUserID","toUserID"}
 *     -> data: {"userid","status":"ONLINE"|"OFFLINE","lastSeenTime","lastSeenVisibility","showLastSeen"}
 *     showLastSeen: whether the viewer may see the time (everyone, or my contacts: a user the
 *     other has chatted with); a user who blocked the viewer is never shown online
 * </pre>
 */
public final class PresenceArea implements Area {

    private State state;

    @Override
    public void register(Router router, State state) {
        this.state = state;
        router.post("/snais/status/userAppOpened", request -> setStatus(request, true));
        router.post("/snais/status/userAppClosed", request -> setStatus(request, false));
        router.post("/snais/status/userLastSeenNew", this::lastSeen);
    }

    private JSONObject setStatus(ApiRequest request, boolean open) {
        UserRecord user = state.users.byId(request.number("userID", -1));
        if (user == null) {
            return Reply.fail("User not found");
        }
        if (open) {
            state.presence.opened(user.id);
        } else {
            state.presence.closed(user.id);
        }
        return Reply.success(state.presence.lastSeen(user.id));
    }

    private JSONObject lastSeen(ApiRequest request) {
        long viewer = request.number("fromUserID", -1);
        UserRecord target = state.users.byId(request.number("toUserID", -1));
        if (target == null) {
            return Reply.fail("User not found");
        }
        JSONObject lastSeen = state.presence.lastSeen(target.id);
        if (state.blocks.isBlocked(target.id, viewer)) {
            lastSeen.put("status", "OFFLINE").put("lastSeenVisibility", "1");
        }
        String visibility = lastSeen.getString("lastSeenVisibility");
        boolean show = visibility.equals("0")
                || (visibility.equals("2") && !state.chats.between(target.id, viewer).isEmpty());
        return Reply.success(lastSeen.put("showLastSeen", show));
    }
}
