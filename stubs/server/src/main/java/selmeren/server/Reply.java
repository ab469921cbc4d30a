/* Part of stubs/server, our own stand-in for the app's real backend (not part of the app): see ServerMain. */
package selmeren.server;

import org.json.JSONObject;

/**
 * The answer shapes the app reads: {"status":"success","data":...} and
 * {"status":"fail","reason":"..."}. WebServices hands a "fail" status to the caller's
 * onFailResponseError, which shows "reason".
 */
public final class Reply {

    private Reply() {
    }

    public static JSONObject success() {
        return new JSONObject().put("status", "success");
    }

    /** Success carrying {@code data} (a JSONObject, JSONArray, string, number or boolean). */
    public static JSONObject success(Object data) {
        return success().put("data", data == null ? JSONObject.NULL : data);
    }

    public static JSONObject fail(String reason) {
        return new JSONObject().put("status", "fail").put("reason", reason);
    }
}
