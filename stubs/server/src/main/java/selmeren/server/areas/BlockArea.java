/* Part of stubs/server, our own stand-in for the app's real backend (not part of the app): see ServerMain. */
package selmeren.server.areas;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import selmeren.server.ApiRequest;
import selmeren.server.Area;
import selmeren.server.Reply;
import selmeren.server.Router;
import selmeren.server.State;
import selmeren.server.UserRecord;

/**
 * Blocking (ChatListActivity1, UserProfileActivity, BlockedUsersActivity, ExternalShareActivity)
 * and another user's details as seen by one user (the chat screen's toolbar and block item,
 * GroupDetailsDownloadJobService, the push handler).
 * <pre>
 * /snais/user/block, /snais/user/Unblock {"blockedFromUserID","blockedToUserID"} -> success
 * /snais/user/getListOfBlockedUser {"blockedFromUserID"}
 *     -> data: [{"blockedID","blockedFromUserID","blockedToUserID","blockUserName","blockUserPic","isBlocked"}]
 * /snais/user/getUserNew {"fromUserID","toUserID"} -> data: toUserID's profile + "isBlockedNew"
 *     (whether fromUserID blocked it); with only "fromUserID", that user's profile; groups: the
 *     user's groups
 * </pre>
 */
public final class BlockArea implements Area {

    private State state;

    @Override
    public void register(Router router, State state) {
        this.state = state;
        router.post("/snais/user/block", request -> setBlocked(request, true));
        router.post("/snais/user/Unblock", request -> setBlocked(request, false));
        router.post("/snais/user/getListOfBlockedUser", this::blockedList);
        router.post("/snais/user/getUserNew", this::userAsSeen);
    }

    private JSONObject setBlocked(ApiRequest request, boolean block) {
        UserRecord from = state.users.byId(request.number("blockedFromUserID", -1));
        UserRecord to = state.users.byId(request.number("blockedToUserID", -1));
        if (from == null || to == null) {
            return Reply.fail("User not found");
        }
        if (from.id == to.id) {
            return Reply.fail("You can't block yourself");
        }
        if (block) {
            state.blocks.block(from.id, to.id);
        } else {
            state.blocks.unblock(from.id, to.id);
        }
        return Reply.success(new JSONObject().put("blockedFromUserID", from.id).put("blockedToUserID", to.id)
                .put("isBlocked", block));
    }

    private JSONObject blockedList(ApiRequest request) {
        UserRecord from = state.users.byId(request.number("blockedFromUserID", -1));
        if (from == null) {
            return Reply.fail("User not found");
        }
        JSONArray list = new JSONArray();
        for (Map.Entry<Long, Long> e : state.blocks.blockedBy(from.id).entrySet()) {
            UserRecord blocked = state.users.byId(e.getKey());
            list.put(new JSONObject()
                    .put("blockedID", e.getValue())
                    .put("blockedFromUserID", from.id)
                    .put("blockedToUserID", e.getKey())
                    .put("blockUserName", blocked == null ? "" : blocked.profile.optString("name", ""))
                    .put("blockUserPic", blocked == null ? "" : blocked.profile.optString("pic", ""))
                    .put("isBlocked", true));
        }
        return Reply.success(list);
    }

    private JSONObject userAsSeen(ApiRequest request) {
        long viewerId = request.number("fromUserID", -1);
        long targetId = request.number("toUserID", viewerId);
        UserRecord target = state.users.byId(targetId);
        if (target == null) {
            return Reply.fail("User not found");
        }
        // "groups": the user's groups (UserProfileActivity lists them; GroupsArea's JSON).
        JSONArray groups = new JSONArray();
        for (selmeren.server.GroupRecord group : state.groups.ofUser(target.id)) {
            if (group.members().contains(target.id)) {
                groups.put(GroupsArea.appJson(group, target.id));
            }
        }
        return Reply.success(new JSONObject(target.profile.toString())
                .put("isBlockedNew", viewerId != targetId && state.blocks.isBlocked(viewerId, targetId)))
                .put("groups", groups);
    }
}
