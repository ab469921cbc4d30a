/* Part of stubs/server, our own stand-in for the app's real backend (not part of the app): see ServerMain. */
package selmeren.server.areas;

import org.json.JSONArray;
import org.json.JSONObject;

import selmeren.server.ApiRequest;
import selmeren.server.Area;
import selmeren.server.Reply;
import selmeren.server.Router;
import selmeren.server.State;
import selmeren.server.UserRecord;

/**
 * Users and their profiles (LoginActivity, EditProfileActivity, MySelfie,
 * CheckSuperAdminJobService). A user is the JSON of the app's User model ("data" below):
 * {"userID", "name", "email", "phone", "pic", "bio", "place", "gender", "dob", "profileStatus",
 * "gcm", "loginType", "isPublic", ... as sent, "referralCode", "joiningDate", "verified",
 * "is2StepVerificationEnabled"}.
 * <pre>
 * /snais/user/checkUserByMobile {"mobile"}        -> data: [user]   | fail "User not found"
 * /snais/user/getByEmail        {"email"}         -> data: user     | fail "User not found"
 * /snais/user/create            user without id   -> data: user     | fail (number taken...)
 * /snais/user/editNewProfile    user with userID  -> data: user     | fail "User not found"
 * /snais/user/removeUserProfilePhoto {"userID"}   -> data: [user]
 * /snais/user/updateGCM         {"userID", "gcm", "deviceID"} -> data: user
 * /snais/amISuperAdmin          {"email"}         -> data: true | false
 * </pre>
 */
public final class UsersArea implements Area {

    /** The picture a user without one gets; the profile screen offers "remove" for any other. */
    static final String DEFAULT_PROFILE_PIC =
            "https://s3.ap-south-1.amazonaws.com/airitdata/default/ic_default_profile_pic.png";

    private State state;

    @Override
    public void register(Router router, State state) {
        this.state = state;
        router.post("/snais/user/checkUserByMobile", this::checkUserByMobile);
        router.post("/snais/user/getByEmail", this::getByEmail);
        router.post("/snais/user/create", this::create);
        router.post("/snais/user/editNewProfile", this::editProfile);
        router.post("/snais/user/removeUserProfilePhoto", this::removeProfilePhoto);
        router.post("/snais/user/updateGCM", this::updateGcm);
        router.post("/snais/amISuperAdmin", this::amISuperAdmin);
    }

    private JSONObject checkUserByMobile(ApiRequest request) {
        UserRecord user = state.users.byPhone(request.text("mobile"));
        if (user == null) {
            return Reply.fail("User not found");
        }
        return Reply.success(new JSONArray().put(user.profile));
    }

    private JSONObject getByEmail(ApiRequest request) {
        UserRecord user = state.users.byEmail(request.text("email"));
        if (user == null) {
            return Reply.fail("User not found");
        }
        return Reply.success(user.profile);
    }

    private JSONObject create(ApiRequest request) {
        String phone = request.text("phone");
        if (phone == null) {
            return Reply.fail("Please verify your mobile number first");
        }
        if (request.text("name") == null) {
            return Reply.fail("Please fill your name");
        }
        if (state.users.byPhone(phone) != null) {
            return Reply.fail("An account with this mobile number already exists");
        }
        UserRecord referrer = null;
        String referralCode = request.text("referedByUserCode");
        if (referralCode != null) {
            referrer = state.users.byReferralCode(referralCode);
            if (referrer == null) {
                return Reply.fail("Invalid referral code");
            }
        }
        UserRecord user = state.newAccount(request.body(), phone);
        if (referrer != null) {
            user.referredByUserId = referrer.id;
        }
        String deviceId = request.text("deviceID") != null ? request.text("deviceID") : request.text("refDeviceID");
        user.addDevice(deviceId, request.text("gcm"));
        return Reply.success(user.profile);
    }

    private JSONObject editProfile(ApiRequest request) {
        UserRecord user = state.users.byId(request.number("userID", -1));
        if (user == null) {
            return Reply.fail("User not found");
        }
        if (request.body().has("name") && request.text("name") == null) {
            return Reply.fail("Please fill your name");
        }
        user.updateProfile(request.body());
        return Reply.success(user.profile);
    }

    private JSONObject removeProfilePhoto(ApiRequest request) {
        UserRecord user = state.users.byId(request.number("userID", -1));
        if (user == null) {
            return Reply.fail("User not found");
        }
        user.profile.put("pic", DEFAULT_PROFILE_PIC);
        return Reply.success(new JSONArray().put(user.profile));
    }

    private JSONObject updateGcm(ApiRequest request) {
        UserRecord user = state.users.byId(request.number("userID", -1));
        if (user == null) {
            return Reply.fail("User not found");
        }
        String token = request.text("gcm");
        if (token == null) {
            return Reply.fail("No device token");
        }
        user.addDevice(request.text("deviceID"), token);
        user.profile.put("gcm", token);
        return Reply.success(user.profile);
    }

    private JSONObject amISuperAdmin(ApiRequest request) {
        return Reply.success(state.users.isSuperAdmin(request.text("email")));
    }
}
