/* Part of stubs/server, our own stand-in for the app's real backend (not part of the app): see ServerMain. */
package selmeren.server.areas;

import org.json.JSONObject;

import selmeren.server.Area;
import selmeren.server.Reply;
import selmeren.server.Router;
import selmeren.server.State;

/**
 * The developer user's feed (the app's test screen Testtt.ViewTypeRecyclerview), and its filling
 * for tests.
 * <pre>
 * /snais/devuser (no payload)           -> {"status":"success","devuser":[{"type","url"}...]}
 * POST /_test/devuser {"type","url"}    adds an item (type text, image or video)
 * </pre>
 */
public final class DevUserArea implements Area {

    @Override
    public void register(Router router, State state) {
        router.post("/snais/devuser", request -> Reply.success().put("devuser", state.devUser.toJson()));
        router.admin("POST", "/_test/devuser", (query, body) -> {
            String type = body.optString("type", "").trim();
            if (!type.equals("text") && !type.equals("image") && !type.equals("video")) {
                return Reply.fail("type must be text, image or video");
            }
            String url = body.optString("url", "");
            if (url.trim().isEmpty()) {
                return Reply.fail("url is required");
            }
            state.devUser.add(type, url);
            return Reply.success(new JSONObject().put("type", type).put("url", url));
        });
    }
}
