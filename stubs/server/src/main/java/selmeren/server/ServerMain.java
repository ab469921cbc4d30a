/*
 * Stand-in for the Selmeren app's real backend (not part of the app; our own code): a small HTTP
 * server on 127.0.0.1 that the app reaches when the setting selmeren.server / SELMEREN_SERVER
 * points at it. It decrypts each request body exactly as the app encrypts it
 * (encryption/Encryption.java), does the endpoint's work on in-memory state and answers plain
 * JSON. It also keeps objects PUT under /<bucket>/<key> (the S3 requests of the app's AWS SDK),
 * the pushes it would send to each device token, and writes each OTP it makes to its log, where
 * the tester reads it as the SMS.
 *
 * Settings (environment): SELMEREN_KEY  the AES key shared with the app (16, 24 or 32 bytes; needed)
 *                         SELMEREN_PORT port to listen on (default 8086)
 *                         SELMEREN_OTP_TTL seconds an OTP stays valid (default 600)
 *                         SELMEREN_SUPER_ADMINS comma-separated emails of super admins
 */
package selmeren.server;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import selmeren.server.areas.AttendanceArea;
import selmeren.server.areas.AlbumArea;
import selmeren.server.areas.AccountArea;
import selmeren.server.areas.AuthArea;
import selmeren.server.areas.DriveArea;
import selmeren.server.areas.BlockArea;
import selmeren.server.areas.BroadcastArea;
import selmeren.server.areas.CalendarArea;
import selmeren.server.areas.ChatArea;
import selmeren.server.areas.FeaturingArea;
import selmeren.server.areas.FormsArea;
import selmeren.server.areas.PicturesArea;
import selmeren.server.areas.PollsArea;
import selmeren.server.areas.PresenceArea;
import selmeren.server.areas.RewardsArea;
import selmeren.server.areas.DevUserArea;
import selmeren.server.areas.S3Area;
import selmeren.server.areas.ScheduleArea;
import selmeren.server.areas.TaskArea;
import selmeren.server.areas.TestArea;
import selmeren.server.areas.GroupsArea;
import selmeren.server.areas.HomeArea;
import selmeren.server.areas.ProfilesArea;
import selmeren.server.areas.TwoStepArea;
import selmeren.server.areas.UsersArea;
import selmeren.server.areas.WallpaperArea;

/** Reads the settings, builds the state and the router with every area, and starts listening. */
public final class ServerMain {

    private ServerMain() {
    }

    public static void main(String[] args) throws Exception {
        String key = System.getenv("SELMEREN_KEY");
        if (key == null || !Crypto.isValidKeyLength(key.getBytes(StandardCharsets.UTF_8).length)) {
            System.err.println("SELMEREN_KEY must be set to the app's AES key (16, 24 or 32 bytes).");
            System.exit(2);
        }
        int port = intSetting("SELMEREN_PORT", 8086);

        State state = new State(intSetting("SELMEREN_OTP_TTL", 600) * 1000L);
        String superAdmins = System.getenv("SELMEREN_SUPER_ADMINS");
        if (superAdmins != null) {
            for (String email : superAdmins.split(",")) {
                state.users.addSuperAdmin(email);
            }
        }

        holdWhatTheAppNames(state);

        Router router = new Router(new Crypto(key), state);
        for (Area area : new Area[]{new AuthArea(), new UsersArea(), new ChatArea(), new ScheduleArea(), new BlockArea(), new BroadcastArea(), new PresenceArea(), new AttendanceArea(), new TaskArea(), new PollsArea(), new FormsArea("http://127.0.0.1:" + port), new CalendarArea(), new TwoStepArea(), new AlbumArea(), new RewardsArea(), new FeaturingArea(), new AccountArea(), new DriveArea(), new DevUserArea(), new GroupsArea(), new HomeArea(), new ProfilesArea(), new WallpaperArea(), new PicturesArea(), new S3Area(), new TestArea()}) {
            area.register(router, state);
        }

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", router);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        Log.info("Selmeren server listening on http://127.0.0.1:" + port);
    }

    /**
     * What the app names as always on its server: the support user (the drawer's "Support chat",
     * /snais/getSupport) and the public group 3463 with its messages (the drawer's "About
     * Selmeren"), written by that user, which each new account joins as a subscriber.
     */
    private static void holdWhatTheAppNames(State state) {
        UserRecord support = state.users.create(new JSONObject().put("name", "Selmeren Support"), "+910000000000");
        state.featuring.supportUserId = support.id;
        GroupRecord about = state.groups.create(3463, new JSONObject().put("name", "About Selmeren")
                .put("description", "What Selmeren offers").put("uniqueName", "aboutselmeren").put("privateGroup", false)
                .put("pic", GroupsArea.DEFAULT_GROUP_PIC)
                .put("groupCreateTime", String.valueOf(System.currentTimeMillis())).put("approval", true), support.id);
        state.groups.forEveryone = about;
        String[] messages = {"Welcome to Selmeren: chat one to one, in groups and in broadcast lists.",
                "Polls, events and forms go into any chat; albums share photos with the people in them."};
        for (String text : messages) {
            state.chats.createGroupChat(about.id, support.id, about.members(), new JSONObject().put("text", text).toString(),
                    System.currentTimeMillis(), 0).senderName = "Selmeren Support";
        }
    }

    private static int intSetting(String name, int fallback) {
        String value = System.getenv(name);
        if (value == null || value.trim().isEmpty()) {
            return fallback;
        }
        return Integer.parseInt(value.trim());
    }
}
