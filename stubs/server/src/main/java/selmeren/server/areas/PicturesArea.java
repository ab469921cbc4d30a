/* Part of stubs/server, our own stand-in for the app's real backend (not part of the app): see ServerMain. */
package selmeren.server.areas;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.Collections;

import selmeren.server.Area;
import selmeren.server.Router;
import selmeren.server.State;

/**
 * The pictures that the app links to besides its uploads, as plain placeholders (resources
 * pictures/*.png): the default profile and group pictures, kept under default/ as objects of the
 * public storage's bucket (see {@link S3Area}) and of media-bucket (the app's and our groups'
 * DEFAULT_GROUP_PIC, DEFAULT_PROFILE_PIC), and the static map of a location bubble,
 * GET /staticmap?center&amp;markers (a map renderer is not rebuilt: every place gets the same
 * picture).
 */
public final class PicturesArea implements Area {

    @Override
    public void register(Router router, State state) {
        for (String bucket : new String[]{S3Area.PUBLIC_BUCKET, "media-bucket"}) {
            state.objects.put(bucket, "default/ic_default_profile_pic.png", picture("default_profile.png"),
                    "image/png", Collections.emptyMap());
            state.objects.put(bucket, "default/ic_default_group_pic.png", picture("default_group.png"),
                    "image/png", Collections.emptyMap());
        }
        byte[] map = picture("static_map.png");
        router.plain("GET", "/staticmap", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, map.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(map);
            }
        });
    }

    private static byte[] picture(String name) {
        try (InputStream in = PicturesArea.class.getResourceAsStream("/pictures/" + name)) {
            return in.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
