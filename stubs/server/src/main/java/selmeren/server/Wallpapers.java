/* Part of stubs/server, our own stand-in for the app's real backend (not part of the app): see ServerMain. */
package selmeren.server;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The solid colours offered as chat wallpapers (WallpaperSolidActivity), in the order they are
 * listed: a name and a colour code "#RRGGBB" that the app parses.
 */
public final class Wallpapers {

    private final Map<String, String> colours = new LinkedHashMap<>();

    public Wallpapers() {
        add("Sky", "#87CEEB");
        add("Mint", "#98E2C6");
        add("Sand", "#E8D5B0");
        add("Rose", "#F4C2C2");
        add("Slate", "#708090");
        add("Night", "#2C3E50");
    }

    private void add(String name, String code) {
        colours.put(code, name);
    }

    /** [{"colorName","colorCode"}], as the app reads them. */
    public synchronized JSONArray toJson() {
        JSONArray list = new JSONArray();
        for (Map.Entry<String, String> colour : colours.entrySet()) {
            list.put(new JSONObject().put("colorName", colour.getValue()).put("colorCode", colour.getKey()));
        }
        return list;
    }
}
