/* Part of stubs/server, our own stand-in for the app's real backend (not part of the app): see ServerMain. */
package selmeren.server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * One decrypted app request. The app POSTs {"encrypteddata": E(json), "validateDateTime":
 * E(millis)} (Encryption.getDataInKeyValuPair); a request built from a null text has no
 * "encrypteddata" and an empty payload. The payload is a JSON object, or a list of them
 * (CommonUtils.getJsonData of a list of maps): {@link #body()} is then the first one.
 * Values come as the app put them: numbers often as strings ("userID": "42").
 */
public final class ApiRequest {

    private final String path;
    private final Object payload;
    private final JSONObject body;

    private ApiRequest(String path, Object payload) {
        this.path = path;
        this.payload = payload;
        if (payload instanceof JSONObject) {
            body = (JSONObject) payload;
        } else if (payload instanceof JSONArray && ((JSONArray) payload).optJSONObject(0) != null) {
            body = ((JSONArray) payload).getJSONObject(0);
        } else {
            body = new JSONObject();
        }
    }

    /**
     * Opens the raw request body.
     *
     * @throws IllegalArgumentException with the reason to answer when it can't be read
     */
    public static ApiRequest open(Crypto crypto, String path, byte[] raw) {
        String text = new String(raw, StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) {
            return new ApiRequest(path, new JSONObject());
        }
        JSONObject outer;
        try {
            outer = new JSONObject(text);
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("The request is not JSON");
        }
        String time = outer.optString("validateDateTime", "");
        try {
            Long.parseLong(crypto.decrypt(time).trim());
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("The request could not be decrypted (validateDateTime)");
        }
        if (!outer.has("encrypteddata")) {
            return new ApiRequest(path, new JSONObject());
        }
        String plain;
        try {
            plain = crypto.decrypt(outer.getString("encrypteddata"));
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("The request could not be decrypted (encrypteddata)");
        }
        return new ApiRequest(path, parsePayload(plain));
    }

    private static Object parsePayload(String plain) {
        String trimmed = plain.trim();
        if (trimmed.isEmpty() || trimmed.equals("null")) {
            return new JSONObject();
        }
        try {
            return new JSONTokener(trimmed).nextValue();
        } catch (RuntimeException e) {
            return trimmed;
        }
    }

    public String path() {
        return path;
    }

    /** The decrypted payload as sent: JSONObject, JSONArray or a plain string. */
    public Object payload() {
        return payload;
    }

    /** The payload's object (the first one of a list); empty when there is none. */
    public JSONObject body() {
        return body;
    }

    /** The trimmed text of {@code key}, or null when it is missing, null or blank. */
    public String text(String key) {
        Object value = body.opt(key);
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        String text = value.toString().trim();
        return text.isEmpty() ? null : text;
    }

    /** {@code key} as a number (also when sent as a string), or {@code fallback}. */
    public long number(String key, long fallback) {
        String text = text(key);
        if (text == null) {
            return fallback;
        }
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** {@code key} as a boolean: true or "true" (any case). */
    public boolean flag(String key) {
        return "true".equalsIgnoreCase(text(key));
    }

    /** The payload's list of objects (the app sends a JSON array; a single object is a list of one). */
    public List<JSONObject> items() {
        List<JSONObject> items = new ArrayList<>();
        if (payload instanceof JSONArray) {
            JSONArray array = (JSONArray) payload;
            for (int i = 0; i < array.length(); i++) {
                if (array.optJSONObject(i) != null) {
                    items.add(array.getJSONObject(i));
                }
            }
        } else if (payload instanceof JSONObject) {
            items.add((JSONObject) payload);
        }
        return items;
    }
}
