/* Part of stubs/server, our own stand-in for the app's real backend (not part of the app): see ServerMain. */
package selmeren.server;

import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/** The one-time passwords sent to mobile numbers (key: {@link Users#phoneKey}), one per number. */
public final class OtpStore {

    /** Wrong tries after which the OTP is dropped and a new one must be asked for. */
    public static final int MAX_WRONG_TRIES = 5;

    /** What a check of an OTP found. */
    public enum Check { OK, NONE_SENT, EXPIRED, WRONG, TOO_MANY_TRIES }

    private static final class Pending {
        final String code;
        final long expiresAt;
        int wrongTries;

        Pending(String code, long expiresAt) {
            this.code = code;
            this.expiresAt = expiresAt;
        }
    }

    private final long lifetimeMillis;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Pending> byPhone = new LinkedHashMap<>();

    public OtpStore(long lifetimeMillis) {
        this.lifetimeMillis = lifetimeMillis;
    }

    /** A new random 6-digit OTP for the number; it replaces any earlier one. */
    public String issue(String phoneKey) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        byPhone.put(phoneKey, new Pending(code, System.currentTimeMillis() + lifetimeMillis));
        return code;
    }

    /** Checks {@code code}; a right one is used up, so it works once. */
    public Check verify(String phoneKey, String code) {
        Pending pending = byPhone.get(phoneKey);
        if (pending == null) {
            return Check.NONE_SENT;
        }
        if (System.currentTimeMillis() > pending.expiresAt) {
            byPhone.remove(phoneKey);
            return Check.EXPIRED;
        }
        if (!pending.code.equals(code)) {
            pending.wrongTries++;
            if (pending.wrongTries >= MAX_WRONG_TRIES) {
                byPhone.remove(phoneKey);
                return Check.TOO_MANY_TRIES;
            }
            return Check.WRONG;
        }
        byPhone.remove(phoneKey);
        return Check.OK;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, Pending> entry : byPhone.entrySet()) {
            json.put(entry.getKey(), new JSONObject()
                    .put("otp", entry.getValue().code)
                    .put("expiresAt", entry.getValue().expiresAt)
                    .put("wrongTries", entry.getValue().wrongTries));
        }
        return json;
    }
}
