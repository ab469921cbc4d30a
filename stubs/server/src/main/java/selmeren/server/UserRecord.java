/* Part of stubs/server, our own stand-in for the app's real backend (not part of the app): see ServerMain. */
package selmeren.server;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * One user. {@link #profile} is the JSON the app reads into its User model (Gson: field names are
 * the keys), kept exactly as the app sent it plus the fields the server owns: userID, phone,
 * referralCode, joiningDate, verified, is2StepVerificationEnabled. What the app never gets back
 * (PIN, devices...) sits beside it.
 */
public final class UserRecord {

    /** Keys of the profile that only the server sets. */
    public static final String[] SERVER_KEYS = {
            "userID", "phone", "referralCode", "joiningDate", "verified", "is2StepVerificationEnabled"};
    /** Keys the app sends along with a profile that are not part of it. */
    public static final String[] REQUEST_ONLY_KEYS = {
            "lstRewardTypeID", "referedByUserCode", "refDeviceID", "deviceID", "verificationPin"};

    public final long id;
    public final JSONObject profile;
    /** Two-step verification: the PIN, the email for its reset, and the reset state. */
    public String pin;
    public String twoStepEmail;
    /** The day (yyyy/MM/dd) from which a forgotten PIN may be reset; null when none is asked. */
    public String resetDate;
    /** Until when (millis) the PIN may be changed after the old PIN or the email was checked. */
    public long pinChangeAllowedUntil;
    /** The user whose referral code this user entered when joining, or null. */
    public Long referredByUserId;
    /** Device id to push token (gcm) of each device the user is signed in on. */
    public final Map<String, String> devices = new LinkedHashMap<>();

    UserRecord(long id, JSONObject profile) {
        this.id = id;
        this.profile = profile;
        profile.put("userID", id);
    }

    public String phone() {
        return profile.optString("phone", "");
    }

    public String email() {
        return profile.optString("email", "");
    }

    /** Signs a device in with its push token; a token moved to another device id is moved. */
    public void addDevice(String deviceId, String token) {
        if (token == null || token.isEmpty()) {
            return;
        }
        devices.values().removeIf(token::equals);
        devices.put(deviceId == null || deviceId.isEmpty() ? token : deviceId, token);
    }

    public boolean isTwoStepEnabled() {
        return profile.optBoolean("is2StepVerificationEnabled", false);
    }

    /**
     * Copies the fields the app sent into the profile; the server's own keys and request-only
     * keys are left out.
     */
    public void updateProfile(JSONObject sent) {
        for (String key : sent.keySet()) {
            if (!isServerKey(key) && !isRequestOnlyKey(key)) {
                profile.put(key, sent.get(key));
            }
        }
    }

    public static boolean isServerKey(String key) {
        for (String serverKey : SERVER_KEYS) {
            if (serverKey.equals(key)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isRequestOnlyKey(String key) {
        for (String requestKey : REQUEST_ONLY_KEYS) {
            if (requestKey.equals(key)) {
                return true;
            }
        }
        return false;
    }

    /** The profile plus the private fields, for the admin dump. */
    public JSONObject toJson() {
        return new JSONObject()
                .put("profile", profile)
                .put("pin", pin == null ? JSONObject.NULL : pin)
                .put("twoStepEmail", twoStepEmail == null ? JSONObject.NULL : twoStepEmail)
                .put("resetDate", resetDate == null ? JSONObject.NULL : resetDate)
                .put("pinChangeAllowedUntil", pinChangeAllowedUntil)
                .put("referredByUserId", referredByUserId == null ? JSONObject.NULL : referredByUserId)
                .put("devices", new JSONObject(devices));
    }
}
