/* Part of stubs/server, our own stand-in for the app's real backend (not part of the app): see ServerMain. */
package selmeren.server.areas;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import selmeren.server.ApiRequest;
import selmeren.server.Area;
import selmeren.server.Reply;
import selmeren.server.Router;
import selmeren.server.State;
import selmeren.server.UserRecord;
import selmeren.server.Users;

/**
 * The account screens of the settings (PrivacyActivity, LogoutFromAllDeviceActivity and
 * DeviceListAdapter, UpdateNumber, DeleteAccount and the logout row, BlockedUsersActivity for a
 * super admin). Privacy statuses are "0" everyone, "1" nobody, "2" my contacts, as the app sends
 * them. A device is listed by the id the app sent with its push token (the "modelname").
 * <pre>
 * /snais/status/changeLastSeenVisibility  {"userID","status"}  -> success (the presence's lastSeenVisibility)
 * /snais/changeProfilePhotoVisibility     {"userID","status"}  -> success (profile "profilePhotoVisibility")
 * /snais/changeProfileStatusVisibility    {"userID","status"}  -> success (profile "profileStatusVisibility")
 * /snais/listofLoginDevice                {"userID"}           -> data: [{"gcm","modelname"}]
 * /snais/user/singleDeviceLogout          {"userID","gcm"}     -> success; push logoutFromAll to that device
 * /snais/logoutFromAllDevices             {"userID"}           -> success; push logoutFromAll to every device
 * /snais/user/deleteAccount               {"userID"}           -> success; the user's current device (profile
 *                                                                 "gcm") is signed out (the logout row)
 * /snais/user/deleteUserAccount           {"userID"}           -> success; the user, their blocks and devices are
 *                                                                 gone; push userDeleted to each of their devices
 * /snais/user/checkUserMobileNumber       {"userID","mobileNumber"} -> success | fail (number taken)
 * /snais/user/changeMobileNumber          {"userID","phone","email"} -> success + "message" | fail
 * /snais/user/getBlockedUsers             {"userID"} (a super admin) -> data: [user] blocked by super admins
 * /snais/user/unblock                     {"blockedFromUserID","blockedToUserID"} or, from the admin
 *                                         list, {"userID"}: every super admin's block on that user -> success
 * </pre>
 */
public final class AccountArea implements Area {

    /** What the other devices are told when they are signed out. */
    static final String LOGGED_OUT_MESSAGE = "You have been logged out from this device";

    private State state;

    @Override
    public void register(Router router, State state) {
        this.state = state;
        router.post("/snais/status/changeLastSeenVisibility", this::lastSeenVisibility);
        router.post("/snais/changeProfilePhotoVisibility", request -> profileVisibility(request, "profilePhotoVisibility", false));
        router.post("/snais/changeProfileStatusVisibility", request -> profileVisibility(request, "profileStatusVisibility", true));
        router.post("/snais/listofLoginDevice", this::devices);
        router.post("/snais/user/singleDeviceLogout", this::logoutDevice);
        router.post("/snais/logoutFromAllDevices", this::logoutAllDevices);
        router.post("/snais/user/deleteAccount", this::logoutCurrentDevice);
        router.post("/snais/user/deleteUserAccount", this::deleteAccount);
        router.post("/snais/user/checkUserMobileNumber", this::checkNewNumber);
        router.post("/snais/user/changeMobileNumber", this::changeNumber);
        router.post("/snais/user/getBlockedUsers", this::blockedBySuperAdmins);
        router.post("/snais/user/unblock", this::unblock);
    }

    private UserRecord user(ApiRequest request) {
        return state.users.byId(request.number("userID", -1));
    }

    /** "0", "1" or "2", or null for anything else. */
    private static String status(ApiRequest request) {
        String status = request.text("status");
        return "0".equals(status) || "1".equals(status) || "2".equals(status) ? status : null;
    }

    private JSONObject lastSeenVisibility(ApiRequest request) {
        UserRecord user = user(request);
        String status = status(request);
        if (user == null) {
            return Reply.fail("User not found");
        }
        if (status == null) {
            return Reply.fail("Unknown privacy choice");
        }
        state.presence.setVisibility(user.id, status);
        return Reply.success();
    }

    private JSONObject profileVisibility(ApiRequest request, String key, boolean asNumber) {
        UserRecord user = user(request);
        String status = status(request);
        if (user == null) {
            return Reply.fail("User not found");
        }
        if (status == null) {
            return Reply.fail("Unknown privacy choice");
        }
        user.profile.put(key, asNumber ? (Object) Integer.parseInt(status) : status);
        return Reply.success();
    }

    private JSONObject devices(ApiRequest request) {
        UserRecord user = user(request);
        if (user == null) {
            return Reply.fail("User not found");
        }
        JSONArray list = new JSONArray();
        for (Map.Entry<String, String> device : user.devices.entrySet()) {
            list.put(new JSONObject().put("gcm", device.getValue()).put("modelname", device.getKey()));
        }
        return Reply.success(list);
    }

    private JSONObject logoutDevice(ApiRequest request) {
        UserRecord user = user(request);
        String token = request.text("gcm");
        if (user == null) {
            return Reply.fail("User not found");
        }
        if (token == null || !user.devices.containsValue(token)) {
            return Reply.fail("This device is not logged in");
        }
        signOut(user, token);
        return Reply.success();
    }

    private JSONObject logoutAllDevices(ApiRequest request) {
        UserRecord user = user(request);
        if (user == null) {
            return Reply.fail("User not found");
        }
        for (String token : new ArrayList<>(user.devices.values())) {
            signOut(user, token);
        }
        return Reply.success();
    }

    /** Drops the device and sends it the push that logs it out (MyFirebaseMessagingService: logoutFromAll). */
    private void signOut(UserRecord user, String token) {
        user.devices.values().removeIf(token::equals);
        if (token.equals(user.profile.optString("gcm"))) {
            user.profile.put("gcm", "");
        }
        Map<String, String> push = new LinkedHashMap<>();
        push.put("notificationType", "logoutFromAll");
        push.put("message", LOGGED_OUT_MESSAGE);
        state.pushes.push(token, push);
    }

    private JSONObject logoutCurrentDevice(ApiRequest request) {
        UserRecord user = user(request);
        if (user == null) {
            return Reply.fail("User not found");
        }
        String token = user.profile.optString("gcm", "");
        user.devices.values().removeIf(token::equals);
        user.profile.put("gcm", "");
        return Reply.success();
    }

    private JSONObject deleteAccount(ApiRequest request) {
        UserRecord user = user(request);
        if (user == null) {
            return Reply.fail("User not found");
        }
        Map<String, String> push = new LinkedHashMap<>();
        push.put("notificationType", "userDeleted");
        push.put("data", user.profile.toString());
        for (String token : user.devices.values()) {
            state.pushes.push(token, push);
        }
        user.devices.clear();
        for (UserRecord other : state.users.all()) {
            state.blocks.unblock(user.id, other.id);
            state.blocks.unblock(other.id, user.id);
        }
        state.users.delete(user.id);
        return Reply.success();
    }

    private JSONObject checkNewNumber(ApiRequest request) {
        UserRecord user = user(request);
        String number = request.text("mobileNumber");
        if (user == null) {
            return Reply.fail("User not found");
        }
        JSONObject refused = refuseNumber(user, number);
        return refused != null ? refused : Reply.success();
    }

    /** Why {@code number} can't become the user's number, or null when it can. */
    private JSONObject refuseNumber(UserRecord user, String number) {
        if (Users.phoneKey(number).length() < 8) {
            return Reply.fail("Please enter a valid mobile number");
        }
        UserRecord holder = state.users.byPhone(number);
        if (holder != null) {
            return Reply.fail(holder.id == user.id ? "This is already your number"
                    : "This number is already registered with another account");
        }
        return null;
    }

    private JSONObject changeNumber(ApiRequest request) {
        UserRecord user = user(request);
        String phone = request.text("phone");
        if (user == null) {
            return Reply.fail("User not found");
        }
        JSONObject refused = refuseNumber(user, phone);
        if (refused != null) {
            return refused;
        }
        user.profile.put("phone", phone);
        return Reply.success().put("message", "Your number has been changed to " + phone);
    }

    private JSONObject blockedBySuperAdmins(ApiRequest request) {
        UserRecord admin = user(request);
        if (admin == null) {
            return Reply.fail("User not found");
        }
        if (!state.users.isSuperAdmin(admin.email())) {
            return Reply.fail("Only a super admin can see this list");
        }
        JSONArray list = new JSONArray();
        for (UserRecord blocked : blockedBySuperAdmins()) {
            list.put(blocked.profile);
        }
        return Reply.success(list);
    }

    private List<UserRecord> blockedBySuperAdmins() {
        List<UserRecord> blocked = new ArrayList<>();
        for (UserRecord admin : state.users.all()) {
            if (state.users.isSuperAdmin(admin.email())) {
                for (Long id : state.blocks.blockedBy(admin.id).keySet()) {
                    UserRecord user = state.users.byId(id);
                    if (user != null && !blocked.contains(user)) {
                        blocked.add(user);
                    }
                }
            }
        }
        return blocked;
    }

    private JSONObject unblock(ApiRequest request) {
        if (request.text("blockedFromUserID") != null) {
            UserRecord from = state.users.byId(request.number("blockedFromUserID", -1));
            UserRecord to = state.users.byId(request.number("blockedToUserID", -1));
            if (from == null || to == null) {
                return Reply.fail("User not found");
            }
            state.blocks.unblock(from.id, to.id);
            return Reply.success();
        }
        UserRecord blocked = user(request);
        if (blocked == null) {
            return Reply.fail("User not found");
        }
        for (UserRecord admin : state.users.all()) {
            if (state.users.isSuperAdmin(admin.email())) {
                state.blocks.unblock(admin.id, blocked.id);
            }
        }
        return Reply.success();
    }
}
