/* Part of stubs/server, our own stand-in for the app's real backend (not part of the app): see ServerMain. */
package selmeren.server.areas;

import org.json.JSONObject;

import selmeren.server.Area;
import selmeren.server.Reply;
import selmeren.server.Router;
import selmeren.server.State;

/**
 * Plain (unencrypted) endpoints for tests, not used by the app:
 * <pre>
 * GET  /_test/state                         everything the server holds
 * GET  /_test/pushes?token=T[&amp;clear=true]   data: the pushes kept for device token T
 * POST /_test/superAdmins {"email"}         makes the user with that email a super admin
 * </pre>
 */
public final class TestArea implements Area {

    @Override
    public void register(Router router, State state) {
        router.admin("GET", "/_test/state", (query, body) -> Reply.success(state.toJson()));
        router.admin("GET", "/_test/pushes", (query, body) -> {
            String token = query.get("token");
            if (token == null || token.isEmpty()) {
                return Reply.success(state.pushes.toJson());
            }
            return Reply.success(state.pushes.forToken(token, "true".equals(query.get("clear"))));
        });
        router.admin("POST", "/_test/superAdmins", (query, body) -> {
            String email = body.optString("email", "");
            if (email.trim().isEmpty()) {
                return Reply.fail("email is required");
            }
            state.users.addSuperAdmin(email);
            return Reply.success(new JSONObject().put("email", email.trim()));
        });
    }
}
