/* Part of stubs/server, our own stand-in for the app's real backend (not part of the app): see ServerMain. */
package selmeren.server.areas;

import selmeren.server.Area;
import selmeren.server.Reply;
import selmeren.server.Router;
import selmeren.server.State;

/**
 * Chat wallpapers (WallpaperSolidActivity): the solid colours to choose from.
 * <pre>
 * /snais/user/getProfileWallpaper  (no body)  -> data: [{"colorName","colorCode"}]
 * </pre>
 */
public final class WallpaperArea implements Area {

    @Override
    public void register(Router router, State state) {
        router.post("/snais/user/getProfileWallpaper", request -> Reply.success(state.wallpapers.toJson()));
    }
}
