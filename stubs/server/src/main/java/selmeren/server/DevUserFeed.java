/* Part of stubs/server, our own stand-in for the app's real backend (not part of the app): see ServerMain. */
package selmeren.server;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The developer user's feed that the app's test screen Testtt.ViewTypeRecyclerview lists: items
 * in the order they were added, each a "type" (text, image or video) and a "url" (for a text
 * item, the text itself).
 */
public final class DevUserFeed {

    private final List<JSONObject> items = new ArrayList<>();

    public void add(String type, String url) {
        items.add(new JSONObject().put("type", type).put("url", url));
    }

    public JSONArray toJson() {
        JSONArray array = new JSONArray();
        for (JSONObject item : items) {
            array.put(new JSONObject(item.toString()));
        }
        return array;
    }
}
