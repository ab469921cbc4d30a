/* Part of stubs/server, our own stand-in for the app's real backend (not part of the app): see ServerMain. */
package selmeren.server;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

/** The users, by id, with look-ups by mobile number, email and referral code. */
public final class Users {

    private static final String CODE_LETTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    private final Map<Long, UserRecord> byId = new LinkedHashMap<>();
    private final TreeSet<String> superAdminEmails = new TreeSet<>();
    private final SecureRandom random = new SecureRandom();
    private long nextId = 1001;

    /**
     * The same number whatever the app's spacing: "+91 9876543210", "91 9876543210" and
     * "+919876543210" all give "+919876543210".
     */
    public static String phoneKey(String phone) {
        if (phone == null) {
            return "";
        }
        String digits = phone.replaceAll("[^0-9]", "");
        return digits.isEmpty() ? "" : "+" + digits;
    }

    /** A new user with the profile fields the app sent, the given phone and server fields. */
    public UserRecord create(JSONObject sent, String phone) {
        UserRecord user = new UserRecord(nextId++, new JSONObject());
        user.updateProfile(sent);
        user.profile.put("phone", phone);
        user.profile.put("referralCode", newReferralCode());
        // In the form Gson reads into the app's User.joiningDate (a Timestamp): ISO 8601, UTC.
        user.profile.put("joiningDate", java.time.Instant.now().truncatedTo(java.time.temporal.ChronoUnit.SECONDS).toString());
        user.profile.put("verified", sent.optBoolean("verified", false));
        user.profile.put("is2StepVerificationEnabled", false);
        byId.put(user.id, user);
        return user;
    }

    public UserRecord byId(long id) {
        return byId.get(id);
    }

    /** Removes the user (a deleted account); its number and email are free again. */
    public void delete(long id) {
        byId.remove(id);
    }

    public UserRecord byPhone(String phone) {
        String key = phoneKey(phone);
        if (key.isEmpty()) {
            return null;
        }
        for (UserRecord user : byId.values()) {
            if (phoneKey(user.phone()).equals(key)) {
                return user;
            }
        }
        return null;
    }

    public UserRecord byEmail(String email) {
        if (email == null || email.trim().isEmpty()) {
            return null;
        }
        for (UserRecord user : byId.values()) {
            if (user.email().trim().equalsIgnoreCase(email.trim())) {
                return user;
            }
        }
        return null;
    }

    public UserRecord byReferralCode(String code) {
        if (code == null || code.trim().isEmpty()) {
            return null;
        }
        for (UserRecord user : byId.values()) {
            if (user.profile.optString("referralCode").equalsIgnoreCase(code.trim())) {
                return user;
            }
        }
        return null;
    }

    public List<UserRecord> all() {
        return new ArrayList<>(byId.values());
    }

    public void addSuperAdmin(String email) {
        if (email != null && !email.trim().isEmpty()) {
            superAdminEmails.add(email.trim().toLowerCase(Locale.ROOT));
        }
    }

    public boolean isSuperAdmin(String email) {
        return email != null && superAdminEmails.contains(email.trim().toLowerCase(Locale.ROOT));
    }

    private String newReferralCode() {
        while (true) {
            StringBuilder code = new StringBuilder();
            for (int i = 0; i < 8; i++) {
                code.append(CODE_LETTERS.charAt(random.nextInt(CODE_LETTERS.length())));
            }
            if (byReferralCode(code.toString()) == null) {
                return code.toString();
            }
        }
    }

    public JSONObject toJson() {
        JSONArray users = new JSONArray();
        for (UserRecord user : byId.values()) {
            users.put(user.toJson());
        }
        return new JSONObject().put("list", users).put("superAdmins", new JSONArray(superAdminEmails));
    }
}
