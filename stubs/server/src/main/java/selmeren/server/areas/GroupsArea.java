/* Part of stubs/server, our own stand-in for the app's real backend (not part of the app): see ServerMain. */
package selmeren.server.areas;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONArray;
import org.json.JSONObject;

import selmeren.server.ApiRequest;
import selmeren.server.Area;
import selmeren.server.Featuring;
import selmeren.server.GroupRecord;
import selmeren.server.GroupRecord.Role;
import selmeren.server.Log;
import selmeren.server.Reply;
import selmeren.server.Router;
import selmeren.server.State;
import selmeren.server.UserRecord;

/**
 * Groups, their members' roles and finding public groups (AddGroupActivity, GroupDetailsActivity
 * with GroupDetailsAdapter, AssignNewRoleAdapter, InvitePeopleListActivity, RemoveAdminsFromGroup,
 * AddSuperAdminToGroup, ViewAndShareQrCodeActivity, ActivitiesListAdapter, PublicGroupsFragment,
 * CommonUtils.subscribeGroup, DataSyncJobService, GroupDetailsDownloadJobService).
 * <p>
 * A group is the JSON the app reads into GroupListItems (groupID, name, pic, description,
 * uniqueName, creatorUserID, privateGroup, approval, totalMembers, groupCreateTime, qrCodeURL...).
 * Roles are GroupRecord.Role, whose ordinals are the app's Constants.USER_GROUP_RELATION. The
 * rules: only an admin names editors and admins (a user not yet in the group joins with the
 * role), removes editors and subscribers and answers
 * requests; a private group's subscription waits for an admin; the creator hands the group to
 * another admin (makeGroupCreator) before leaving, and only the creator removes admins or deletes
 * the group. The acting admin comes in "admin": {"userID"}.
 * <pre>
 * /snais/group/create  Groups {name, description, pic, creatorUserID, privateGroup} -> data: group
 * /snais/group/get, /snais/group/getGroupDetailsNew [{groupID, userID}]
 *     -> data: group + admins, editors, subscribers: [{userID, name, pic, phone, email}] + myGroupRelation
 * /snais/group/getByUniqueName [{uniqueName}]  -> data: group
 * /snais/group/subscribe {userID, groupID}      public: subscribed; private: asked (admins get subscriberRequest)
 * /snais/group/unSubscribe {userID, groupID[, admin]}  leave, or an admin removes a subscriber
 * /snais/group/makeEditor, makeAdmin, removeEditor   Editor / Admins {userID, groupID, admin}
 * /snais/group/makeMultipleEditor, makeMultipleAdmin [Editor / Admins...]
 * /snais/group/bulkSubscribe {userIDs, admin: {userID, groupID}}
 * /snais/group/approveSubscriber, rejectSubscriber  Subscriber {userID, groupID, admin}
 * /snais/group/requestToBeEditor {userID, groupID}; approveEditor, rejectEditor Editor {userID, groupID, admin}
 * /snais/group/removeAdminByCreator {groupID, creatorUserID, userIDs}
 * /snais/group/makeGroupCreator [{groupID, userID}]   the admin userID becomes the creator
 * /snais/group/delete {groupID, userID}               the creator only; members get groupDeleted
 * /snais/group/updateGroupQrCodeUrl {groupID, qrCodeURL, screenShotqrCodeURL}
 * /snais/group/getTrending [{userID}]  -> data: [{"Featured": [groups]}, {"Trending": [groups]}, {"New": [groups]}]
 * /snais/group/search [{keyword}]      -> data: [public groups whose name, unique name or description has it]
 * </pre>
 * Pushes (MyFirebaseMessagingService): general notifications {notificationType, name, message, pic,
 * data} of subscriberRequest, subscriberAdded, subscriberRejected, editorRequest, editorApproved,
 * editorRejected, editorRemoved, adminApproved, groupDeleted; {notificationType, message, data} of
 * editorAdded / adminAdded (data {groupID, userID}) to every member; groupCreated and
 * groupUnSubscribed with the group as data.
 */
public final class GroupsArea implements Area {

    /** The host and path of a group's invite link (MainActivity reads the unique name after it). */
    static final String GROUP_LINK = "https://web.sample.example/groups/";
    /** Where a group's QR code picture is kept in the object store. */
    static final String QR_BUCKET = "airitdata";
    static final String QR_URL = "https://s3.ap-south-1.amazonaws.com/" + QR_BUCKET + "/";
    public static final String DEFAULT_GROUP_PIC =
            "https://s3.ap-south-1.amazonaws.com/media-bucket/default/ic_default_group_pic.png";
    /** Groups per trending section. */
    static final int SECTION_SIZE = 10;

    private State state;

    @Override
    public void register(Router router, State state) {
        this.state = state;
        router.post("/snais/group/create", this::create);
        router.post("/snais/group/get", request -> details(request, false));
        router.post("/snais/group/getGroupDetailsNew", request -> details(request, true));
        router.post("/snais/group/getByUniqueName", this::byUniqueName);
        router.post("/snais/group/subscribe", this::subscribe);
        router.post("/snais/group/unSubscribe", this::unsubscribe);
        router.post("/snais/group/makeEditor", request -> promote(request.body(), Role.EDITOR));
        router.post("/snais/group/makeAdmin", request -> promote(request.body(), Role.ADMIN));
        router.post("/snais/group/makeMultipleEditor", request -> promoteAll(request, Role.EDITOR));
        router.post("/snais/group/makeMultipleAdmin", request -> promoteAll(request, Role.ADMIN));
        router.post("/snais/group/removeEditor", this::removeEditor);
        router.post("/snais/group/bulkSubscribe", this::bulkSubscribe);
        router.post("/snais/group/approveSubscriber", request -> answerSubscriber(request, true));
        router.post("/snais/group/rejectSubscriber", request -> answerSubscriber(request, false));
        router.post("/snais/group/requestToBeEditor", this::requestToBeEditor);
        router.post("/snais/group/approveEditor", request -> answerEditor(request, true));
        router.post("/snais/group/rejectEditor", request -> answerEditor(request, false));
        router.post("/snais/group/removeAdminByCreator", this::removeAdmins);
        router.post("/snais/group/makeGroupCreator", this::makeCreator);
        router.post("/snais/group/delete", this::delete);
        router.post("/snais/group/updateGroupQrCodeUrl", this::updateQrCode);
        router.post("/snais/group/getTrending", this::trending);
        router.post("/snais/group/search", this::search);
    }

    //region JSON the app reads

    /** The group as GroupListItems reads it, with its member count and the viewer's relation. */
    static JSONObject appJson(GroupRecord group, long viewerId) {
        return new JSONObject(group.details.toString())
                .put("groupID", group.id)
                .put("totalMembers", group.members().size())
                .put("myGroupRelation", group.roleOf(viewerId).ordinal());
    }

    /** A member as UserLocal reads it. */
    static JSONObject memberJson(UserRecord user) {
        JSONObject profile = user.profile;
        return new JSONObject()
                .put("userID", user.id)
                .put("name", profile.optString("name", ""))
                .put("pic", profile.optString("pic", ""))
                .put("phone", profile.optString("phone", ""))
                .put("email", profile.optString("email", ""));
    }

    private JSONArray membersJson(GroupRecord group, Role role) {
        JSONArray list = new JSONArray();
        for (Long id : group.membersWith(role)) {
            UserRecord user = state.users.byId(id);
            if (user != null) {
                list.put(memberJson(user));
            }
        }
        return list;
    }

    /** The group with its admins, editors (also asking ones) and subscribers. */
    private JSONObject detailsJson(GroupRecord group, long viewerId) {
        JSONArray subscribers = membersJson(group, Role.SUBSCRIBER);
        JSONArray pendingEditors = membersJson(group, Role.PENDING_EDITOR);
        for (int i = 0; i < pendingEditors.length(); i++) {
            subscribers.put(pendingEditors.get(i));
        }
        return appJson(group, viewerId)
                .put("admins", membersJson(group, Role.ADMIN))
                .put("editors", membersJson(group, Role.EDITOR))
                .put("subscribers", subscribers);
    }

    //endregion

    private JSONObject create(ApiRequest request) {
        UserRecord creator = state.users.byId(request.number("creatorUserID", -1));
        if (creator == null) {
            return Reply.fail("User not found");
        }
        String name = request.text("name");
        if (name == null) {
            return Reply.fail("Please enter the group name");
        }
        JSONObject sent = new JSONObject()
                .put("name", name)
                .put("description", request.text("description") == null ? "" : request.text("description"))
                .put("pic", request.text("pic") == null ? DEFAULT_GROUP_PIC : request.text("pic"))
                .put("privateGroup", request.flag("privateGroup"));
        GroupRecord group = state.groups.create(sent, creator.id);
        long now = System.currentTimeMillis();
        String uniqueName = uniqueNameFor(name, group.id);
        group.details.put("uniqueName", uniqueName)
                .put("groupCreateTime", String.valueOf(now))
                .put("groupUpdateTime", 0)
                .put("approval", true)
                .put("activity", 0)
                .put("groupCreatorName", creator.profile.optString("name", ""))
                .put("groupCreatorPic", creator.profile.optString("pic", ""))
                .put("qrCodeURL", storeQrCode(uniqueName))
                .put("screenShotqrCodeURL", "");

        Map<String, String> push = new LinkedHashMap<>();
        push.put("notificationType", "groupCreated");
        push.put("message", "You created the group " + name);
        push.put("data", appJson(group, creator.id).toString());
        state.pushToUser(creator, push);
        return Reply.success(appJson(group, creator.id));
    }

    /** The name in lower case letters and digits, made unique with a number when it is taken. */
    private String uniqueNameFor(String name, long groupId) {
        String base = name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
        if (base.length() > 20) {
            base = base.substring(0, 20);
        }
        if (base.isEmpty()) {
            base = "group" + groupId;
        }
        String candidate = base;
        for (int n = 2; state.groups.byUniqueName(candidate) != null; n++) {
            candidate = base + n;
        }
        return candidate;
    }

    /**
     * Draws the QR code of the group's invite link as a PNG into the object store; returns its
     * URL, which the app shows and shares.
     */
    private String storeQrCode(String uniqueName) {
        String key = "group/qr/" + uniqueName + "_qr.png";
        state.objects.put(QR_BUCKET, key, qrPng(GROUP_LINK + uniqueName), "image/png", new LinkedHashMap<>());
        return QR_URL + key;
    }

    /** The QR code of {@code text} (zxing), black on white with its quiet zone, as a PNG. */
    private static byte[] qrPng(String text) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
            BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < matrix.getHeight(); y++) {
                for (int x = 0; x < matrix.getWidth(); x++) {
                    image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (WriterException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONObject details(ApiRequest request, boolean withViewer) {
        GroupRecord group = state.groups.byId(request.number("groupID", -1));
        if (group == null) {
            return Reply.fail("Group not found");
        }
        long viewerId = withViewer ? request.number("userID", -1) : -1;
        JSONObject details = detailsJson(group, viewerId);
        if (!withViewer) {
            details.remove("myGroupRelation");
        }
        return Reply.success(details);
    }

    private JSONObject byUniqueName(ApiRequest request) {
        String uniqueName = request.text("uniqueName");
        GroupRecord group = uniqueName == null ? null : state.groups.byUniqueName(uniqueName);
        if (group == null) {
            return Reply.fail("Group not found");
        }
        JSONObject json = appJson(group, -1);
        json.remove("myGroupRelation");
        return Reply.success(json);
    }

    //region Subscribing and leaving

    private JSONObject subscribe(ApiRequest request) {
        UserRecord user = state.users.byId(request.number("userID", -1));
        GroupRecord group = state.groups.byId(request.number("groupID", -1));
        if (user == null || group == null) {
            return Reply.fail(user == null ? "User not found" : "Group not found");
        }
        Role role = group.roleOf(user.id);
        if (role == Role.PENDING_SUBSCIBER) {
            return Reply.fail("Your request to join " + name(group) + " is waiting for an admin");
        }
        if (role != Role.NONE) {
            return Reply.fail("You are already a member of " + name(group));
        }
        JSONObject subscriber = new JSONObject().put("userID", user.id).put("groupID", group.id)
                .put("name", user.profile.optString("name", ""));
        if (group.isPrivate()) {
            group.roles.put(user.id, Role.PENDING_SUBSCIBER);
            pushToAdmins(group, notification("subscriberRequest", user,
                    userName(user) + " asks to join " + name(group), subscriber), -1);
            return Reply.success(subscriber.put("isApproved", 0));
        }
        group.roles.put(user.id, Role.SUBSCRIBER);
        pushToAdmins(group, notification("subscriberAdded", user,
                userName(user) + " subscribed to " + name(group), appJson(group, -1)), -1);
        return Reply.success(subscriber.put("isApproved", 1));
    }

    /**
     * Without an acting admin (or with the user as the admin) the user leaves; else an admin
     * removes a subscriber or editor. The creator leaves only after handing the group over, or
     * as its last member (the group then ends).
     */
    private JSONObject unsubscribe(ApiRequest request) {
        UserRecord user = state.users.byId(request.number("userID", -1));
        GroupRecord group = state.groups.byId(request.number("groupID", -1));
        if (user == null || group == null) {
            return Reply.fail(user == null ? "User not found" : "Group not found");
        }
        long actorId = actor(request.body());
        if (actorId > 0 && actorId != user.id) {
            if (group.roleOf(actorId) != Role.ADMIN) {
                return Reply.fail("Only an admin can remove members");
            }
            Role role = group.roleOf(user.id);
            if (role != Role.SUBSCRIBER && role != Role.PENDING_EDITOR && role != Role.EDITOR) {
                return Reply.fail("Only subscribers and editors can be removed");
            }
            group.roles.remove(user.id);
            pushGroupLeft(user, group);
            return Reply.success();
        }
        if (group.roleOf(user.id) == Role.NONE) {
            return Reply.fail("You are not a member of " + name(group));
        }
        if (group.creatorId() == user.id) {
            if (group.roles.size() > 1) {
                return Reply.fail("Make another admin the creator of " + name(group) + " before leaving it");
            }
            state.groups.remove(group.id);
            return Reply.success();
        }
        group.roles.remove(user.id);
        pushGroupLeft(user, group);
        return Reply.success();
    }

    /** The user's devices drop the group (groupUnSubscribed with the group as data). */
    private void pushGroupLeft(UserRecord user, GroupRecord group) {
        Map<String, String> push = new LinkedHashMap<>();
        push.put("notificationType", "groupUnSubscribed");
        push.put("data", appJson(group, user.id).toString());
        state.pushToUser(user, push);
    }

    private JSONObject bulkSubscribe(ApiRequest request) {
        JSONObject admin = request.body().optJSONObject("admin");
        JSONArray userIds = request.body().optJSONArray("userIDs");
        GroupRecord group = admin == null ? null : state.groups.byId(admin.optLong("groupID", -1));
        if (group == null || userIds == null) {
            return Reply.fail("Group not found");
        }
        if (group.roleOf(admin.optLong("userID", -1)) != Role.ADMIN) {
            return Reply.fail("Only an admin can add subscribers");
        }
        JSONArray added = new JSONArray();
        for (int i = 0; i < userIds.length(); i++) {
            UserRecord user = state.users.byId(userIds.optLong(i, -1));
            Role role = user == null ? Role.NONE : group.roleOf(user.id);
            if (user != null && (role == Role.NONE || role == Role.PENDING_SUBSCIBER)) {
                group.roles.put(user.id, Role.SUBSCRIBER);
                state.pushToUser(user, notification("subscriberAdded", state.users.byId(admin.optLong("userID")),
                        "You were added to " + name(group), appJson(group, user.id)));
                added.put(user.id);
            }
        }
        return Reply.success(new JSONObject().put("groupID", group.id).put("userIDs", added));
    }

    //endregion

    //region Roles

    /**
     * An admin gives a member, or any other user of the app (AssignNewRoleActivity lists the
     * admin's contacts), the role; someone not yet in the group joins with it.
     */
    private JSONObject promote(JSONObject body, Role role) {
        GroupRecord group = state.groups.byId(body.optLong("groupID", -1));
        UserRecord user = state.users.byId(body.optLong("userID", -1));
        long adminId = actor(body);
        String refused = checkAdmin(group, user, adminId);
        if (refused == null && user.id == adminId) {
            refused = "You can't change your own role";
        }
        if (refused != null) {
            return Reply.fail(refused);
        }
        Role now = group.roleOf(user.id);
        if (role == Role.EDITOR && now == Role.ADMIN) {
            return Reply.fail(userName(user) + " is already an admin");
        }
        if (!group.members().contains(user.id)) {
            group.roles.put(user.id, Role.SUBSCRIBER);
            state.pushToUser(user, notification("subscriberAdded", state.users.byId(adminId),
                    "You were added to " + name(group), appJson(group, user.id)));
        }
        if (now != role) {
            group.roles.put(user.id, role);
            String type = role == Role.ADMIN ? "adminAdded" : "editorAdded";
            String message = userName(user) + (role == Role.ADMIN ? " is now an admin of " : " is now an editor of ") + name(group);
            pushToMembers(group, roleChange(type, message, group, user));
        }
        return Reply.success(new JSONObject().put("groupID", group.id).put("userID", user.id)
                .put("myGroupRelation", role.ordinal()));
    }

    private JSONObject promoteAll(ApiRequest request, Role role) {
        List<JSONObject> items = request.items();
        // Checked first: one refused member refuses the whole request.
        for (JSONObject item : items) {
            String refused = checkAdmin(state.groups.byId(item.optLong("groupID", -1)),
                    state.users.byId(item.optLong("userID", -1)), actor(item));
            if (refused != null) {
                return Reply.fail(refused);
            }
        }
        JSONArray done = new JSONArray();
        for (JSONObject item : items) {
            JSONObject answer = promote(item, role);
            if (answer.has("data")) {
                done.put(answer.get("data"));
            }
        }
        return Reply.success(done);
    }

    private JSONObject removeEditor(ApiRequest request) {
        GroupRecord group = state.groups.byId(request.number("groupID", -1));
        UserRecord user = state.users.byId(request.number("userID", -1));
        String refused = checkAdminActsOnMember(group, user, actor(request.body()));
        if (refused != null) {
            return Reply.fail(refused);
        }
        if (group.roleOf(user.id) != Role.EDITOR) {
            return Reply.fail(userName(user) + " is not an editor");
        }
        group.roles.put(user.id, Role.SUBSCRIBER);
        JSONObject data = new JSONObject().put("groupID", group.id).put("userID", user.id);
        state.pushToUser(user, notification("editorRemoved", state.users.byId(actor(request.body())),
                "You are no longer an editor of " + name(group), data));
        return Reply.success(data);
    }

    private JSONObject requestToBeEditor(ApiRequest request) {
        GroupRecord group = state.groups.byId(request.number("groupID", -1));
        UserRecord user = state.users.byId(request.number("userID", -1));
        if (group == null || user == null) {
            return Reply.fail(group == null ? "Group not found" : "User not found");
        }
        if (group.roleOf(user.id) != Role.SUBSCRIBER) {
            return Reply.fail("Only a subscriber can ask to be an editor");
        }
        group.roles.put(user.id, Role.PENDING_EDITOR);
        JSONObject editor = new JSONObject().put("userID", user.id).put("groupID", group.id);
        pushToAdmins(group, notification("editorRequest", user,
                userName(user) + " asks to be an editor of " + name(group), editor), -1);
        return Reply.success(editor);
    }

    private JSONObject answerSubscriber(ApiRequest request, boolean approve) {
        GroupRecord group = state.groups.byId(request.number("groupID", -1));
        UserRecord user = state.users.byId(request.number("userID", -1));
        long adminId = actor(request.body());
        String refused = checkAdmin(group, user, adminId);
        if (refused != null) {
            return Reply.fail(refused);
        }
        if (group.roleOf(user.id) != Role.PENDING_SUBSCIBER) {
            return Reply.fail("There is no request from " + userName(user) + " to join " + name(group));
        }
        UserRecord admin = state.users.byId(adminId);
        JSONObject data = new JSONObject().put("groupID", group.id).put("userID", user.id);
        if (approve) {
            group.roles.put(user.id, Role.SUBSCRIBER);
            state.pushToUser(user, notification("subscriberAdded", admin,
                    "Your request to join " + name(group) + " was approved", appJson(group, user.id)));
        } else {
            group.roles.remove(user.id);
            Map<String, String> push = notification("subscriberRejected", admin,
                    "Your request to join " + name(group) + " was declined", data);
            state.pushToUser(user, push);
            pushToAdmins(group, push, adminId);
        }
        return Reply.success(data);
    }

    private JSONObject answerEditor(ApiRequest request, boolean approve) {
        GroupRecord group = state.groups.byId(request.number("groupID", -1));
        UserRecord user = state.users.byId(request.number("userID", -1));
        long adminId = actor(request.body());
        String refused = checkAdmin(group, user, adminId);
        if (refused != null) {
            return Reply.fail(refused);
        }
        if (group.roleOf(user.id) != Role.PENDING_EDITOR) {
            return Reply.fail("There is no request from " + userName(user) + " to be an editor");
        }
        group.roles.put(user.id, approve ? Role.EDITOR : Role.SUBSCRIBER);
        JSONObject data = new JSONObject().put("groupID", group.id).put("userID", user.id);
        Map<String, String> push = notification(approve ? "editorApproved" : "editorRejected", state.users.byId(adminId),
                approve ? userName(user) + " is now an editor of " + name(group)
                        : userName(user) + "'s request to be an editor of " + name(group) + " was declined", data);
        state.pushToUser(user, push);
        pushToAdmins(group, push, adminId);
        return Reply.success(data);
    }

    private JSONObject removeAdmins(ApiRequest request) {
        GroupRecord group = state.groups.byId(request.number("groupID", -1));
        long creatorId = request.number("creatorUserID", -1);
        JSONArray userIds = request.body().optJSONArray("userIDs");
        if (group == null || userIds == null) {
            return Reply.fail("Group not found");
        }
        if (group.creatorId() != creatorId) {
            return Reply.fail("Only the group's creator can remove admins");
        }
        for (int i = 0; i < userIds.length(); i++) {
            long id = userIds.optLong(i, -1);
            if (id == creatorId || group.roleOf(id) != Role.ADMIN) {
                return Reply.fail("Only other admins can be removed");
            }
        }
        for (int i = 0; i < userIds.length(); i++) {
            group.roles.put(userIds.getLong(i), Role.SUBSCRIBER);
        }
        return Reply.success(new JSONObject().put("groupID", group.id).put("userIDs", userIds));
    }

    /** The new creator must be an admin; the old creator stays an admin until leaving. */
    private JSONObject makeCreator(ApiRequest request) {
        GroupRecord group = state.groups.byId(request.number("groupID", -1));
        UserRecord user = state.users.byId(request.number("userID", -1));
        if (group == null || user == null) {
            return Reply.fail(group == null ? "Group not found" : "User not found");
        }
        if (group.roleOf(user.id) != Role.ADMIN) {
            return Reply.fail(userName(user) + " must be an admin to become the creator");
        }
        group.details.put("creatorUserID", user.id)
                .put("groupCreatorName", user.profile.optString("name", ""))
                .put("groupCreatorPic", user.profile.optString("pic", ""));
        pushToMembers(group, roleChange("adminAdded", userName(user) + " now runs " + name(group), group, user));
        return Reply.success(appJson(group, user.id));
    }

    private JSONObject delete(ApiRequest request) {
        GroupRecord group = state.groups.byId(request.number("groupID", -1));
        if (group == null) {
            return Reply.fail("Group not found");
        }
        long userId = request.number("userID", -1);
        if (group.creatorId() != userId) {
            return Reply.fail("Only the group's creator can delete it");
        }
        Map<String, String> push = notification("groupDeleted", state.users.byId(userId),
                name(group) + " was deleted", appJson(group, -1));
        for (Long member : new ArrayList<>(group.roles.keySet())) {
            UserRecord user = state.users.byId(member);
            if (user != null && member != userId) {
                state.pushToUser(user, push);
            }
        }
        state.groups.remove(group.id);
        return Reply.success();
    }

    /** A null reason when {@code adminId} is an admin of the group and the user exists. */
    private String checkAdmin(GroupRecord group, UserRecord user, long adminId) {
        if (group == null) {
            return "Group not found";
        }
        if (user == null) {
            return "User not found";
        }
        if (group.roleOf(adminId) != Role.ADMIN) {
            return "Only an admin of " + name(group) + " can do this";
        }
        return null;
    }

    /** As checkAdmin, and the user must be a member (not the admin acting). */
    private String checkAdminActsOnMember(GroupRecord group, UserRecord user, long adminId) {
        String refused = checkAdmin(group, user, adminId);
        if (refused != null) {
            return refused;
        }
        if (!group.members().contains(user.id)) {
            return userName(user) + " is not a member of " + name(group);
        }
        if (user.id == adminId) {
            return "You can't change your own role";
        }
        return null;
    }

    //endregion

    private JSONObject updateQrCode(ApiRequest request) {
        GroupRecord group = state.groups.byId(request.number("groupID", -1));
        if (group == null) {
            return Reply.fail("Group not found");
        }
        if (request.text("qrCodeURL") != null) {
            group.details.put("qrCodeURL", request.text("qrCodeURL"));
        }
        group.details.put("screenShotqrCodeURL", request.text("screenShotqrCodeURL") == null ? "" : request.text("screenShotqrCodeURL"));
        return Reply.success(appJson(group, -1));
    }

    //region Discover

    /**
     * Featured groups (with a rank bought through featuring, best rank first), the public groups
     * with the most members, and the newest public groups.
     */
    private JSONObject trending(ApiRequest request) {
        long viewerId = request.number("userID", -1);
        List<GroupRecord> publicGroups = new ArrayList<>();
        for (GroupRecord group : state.groups.all()) {
            if (!group.isPrivate()) {
                publicGroups.add(group);
            }
        }
        JSONArray featured = new JSONArray();
        List<Featuring.Rank> ranks = new ArrayList<>(state.featuring.ranks);
        ranks.sort(Comparator.comparingInt((Featuring.Rank r) -> r.top).thenComparingLong(r -> r.since));
        List<Long> featuredIds = new ArrayList<>();
        for (Featuring.Rank rank : ranks) {
            GroupRecord group = state.groups.byId(rank.groupId);
            if (group != null && !group.isPrivate() && !featuredIds.contains(group.id) && featuredIds.size() < SECTION_SIZE) {
                featuredIds.add(group.id);
                featured.put(appJson(group, viewerId));
            }
        }
        List<GroupRecord> byMembers = new ArrayList<>(publicGroups);
        byMembers.sort(Comparator.comparingInt((GroupRecord g) -> -g.members().size()).thenComparingLong(g -> -g.id));
        List<GroupRecord> newest = new ArrayList<>(publicGroups);
        newest.sort(Comparator.comparingLong((GroupRecord g) -> -g.id));
        return Reply.success(new JSONArray()
                .put(new JSONObject().put("Featured", featured))
                .put(new JSONObject().put("Trending", section(byMembers, viewerId)))
                .put(new JSONObject().put("New", section(newest, viewerId))));
    }

    private static JSONArray section(List<GroupRecord> groups, long viewerId) {
        JSONArray list = new JSONArray();
        for (GroupRecord group : groups.subList(0, Math.min(SECTION_SIZE, groups.size()))) {
            list.put(appJson(group, viewerId));
        }
        return list;
    }

    private JSONObject search(ApiRequest request) {
        String keyword = request.text("keyword");
        if (keyword == null) {
            return Reply.fail("Please enter something to search for");
        }
        String wanted = keyword.toLowerCase(Locale.ROOT);
        JSONArray found = new JSONArray();
        for (GroupRecord group : state.groups.all()) {
            if (!group.isPrivate() && (contains(group.details.optString("name"), wanted)
                    || contains(group.details.optString("uniqueName"), wanted)
                    || contains(group.details.optString("description"), wanted))) {
                found.put(appJson(group, -1));
            }
        }
        return Reply.success(found);
    }

    static boolean contains(String text, String lowerCaseWanted) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(lowerCaseWanted);
    }

    //endregion

    //region Pushes

    /** A general notification (the Activities list) from {@code from} about the group. */
    private static Map<String, String> notification(String type, UserRecord from, String message, JSONObject data) {
        Map<String, String> push = new LinkedHashMap<>();
        push.put("notificationType", type);
        push.put("name", from == null ? "" : from.profile.optString("name", ""));
        push.put("message", message);
        push.put("pic", from == null ? "" : from.profile.optString("pic", ""));
        push.put("data", data.toString());
        return push;
    }

    /** editorAdded / adminAdded: a line in the group's chat, and the user's new relation. */
    private static Map<String, String> roleChange(String type, String message, GroupRecord group, UserRecord user) {
        Map<String, String> push = new LinkedHashMap<>();
        push.put("notificationType", type);
        push.put("message", message);
        push.put("data", new JSONObject().put("groupID", group.id).put("userID", user.id).toString());
        return push;
    }

    private void pushToAdmins(GroupRecord group, Map<String, String> push, long exceptId) {
        for (Long admin : group.membersWith(Role.ADMIN)) {
            UserRecord user = state.users.byId(admin);
            if (user != null && admin != exceptId) {
                state.pushToUser(user, push);
            }
        }
    }

    private void pushToMembers(GroupRecord group, Map<String, String> push) {
        for (Long member : group.members()) {
            UserRecord user = state.users.byId(member);
            if (user != null) {
                state.pushToUser(user, push);
            }
        }
        Log.info("Group " + group.id + ": " + push.get("message"));
    }

    //endregion

    /** The acting admin of a request: "admin": {"userID"}, or -1. */
    private static long actor(JSONObject body) {
        JSONObject admin = body.optJSONObject("admin");
        return admin == null ? -1 : admin.optLong("userID", -1);
    }

    private static String name(GroupRecord group) {
        return group.details.optString("name", "the group");
    }

    private static String userName(UserRecord user) {
        return user.profile.optString("name", "Someone");
    }

}
