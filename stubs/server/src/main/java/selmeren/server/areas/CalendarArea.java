/* Part of stubs/server, our own stand-in for the app's real backend (not part of the app): see ServerMain. */
package selmeren.server.areas;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeParseException;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import selmeren.server.Area;
import selmeren.server.Log;
import selmeren.server.Router;
import selmeren.server.State;

/**
 * Google Calendar's events.insert, as the served calendar client calls it (ChatListActivity1 adds
 * a chat's event to the signed-in account's primary calendar): POST
 * /calendar/v3/calendars/primary/events with the event resource as JSON (gzipped by the client)
 * and "Authorization: Bearer TOKEN". The answer is the stored event with its id and status
 * "confirmed"; errors come in the API's {"error": {"code","message","errors"}} shape.
 */
public final class CalendarArea implements Area {

    static final String INSERT_PATH = "/calendar/v3/calendars/primary/events";

    private State state;

    @Override
    public void register(Router router, State state) {
        this.state = state;
        router.plain("POST", INSERT_PATH, this::insert);
    }

    private void insert(HttpExchange exchange) throws IOException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization == null || !authorization.startsWith("Bearer ") || authorization.substring(7).trim().isEmpty()) {
            error(exchange, 401, "authError", "Login Required.");
            return;
        }
        String account = authorization.substring(7).trim();
        byte[] raw = Router.readBody(exchange);
        JSONObject event;
        try {
            event = new JSONObject(new String(decode(exchange, raw), StandardCharsets.UTF_8));
        } catch (JSONException | IOException e) {
            error(exchange, 400, "parseError", "Parse Error");
            return;
        }
        Instant start = time(event.optJSONObject("start"));
        Instant end = time(event.optJSONObject("end"));
        if (start == null) {
            error(exchange, 400, "required", "Missing start time.");
            return;
        }
        if (end == null) {
            error(exchange, 400, "required", "Missing end time.");
            return;
        }
        if (!end.isAfter(start)) {
            error(exchange, 400, "timeRangeEmpty", "The specified time range is empty.");
            return;
        }
        String now = Instant.now().atOffset(ZoneOffset.UTC).toString();
        event.put("kind", "calendar#event")
                .put("status", "confirmed")
                .put("created", now)
                .put("updated", now)
                .put("sequence", 0)
                .put("reminders", new JSONObject().put("useDefault", true));
        state.calendars.insert(account, event);
        event.put("etag", "\"" + Math.abs(event.toString().hashCode()) + "\"")
                .put("iCalUID", event.getString("id") + "@selmeren");
        Log.info("Calendar event inserted: " + event);
        Router.sendJson(exchange, 200, event);
    }

    /** The client gzips its request bodies (Content-Encoding: gzip). */
    private static byte[] decode(HttpExchange exchange, byte[] raw) throws IOException {
        String encoding = exchange.getRequestHeaders().getFirst("Content-Encoding");
        if (encoding == null || !encoding.toLowerCase().contains("gzip")) {
            return raw;
        }
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(raw))) {
            return in.readAllBytes();
        }
    }

    /** The instant of an EventDateTime: its RFC 3339 "dateTime", or its all-day "date"; else null. */
    private static Instant time(JSONObject eventDateTime) {
        if (eventDateTime == null) {
            return null;
        }
        try {
            if (eventDateTime.has("dateTime")) {
                return OffsetDateTime.parse(eventDateTime.getString("dateTime")).toInstant();
            }
            if (eventDateTime.has("date")) {
                return LocalDate.parse(eventDateTime.getString("date")).atStartOfDay().toInstant(ZoneOffset.UTC);
            }
        } catch (DateTimeParseException e) {
            return null;
        }
        return null;
    }

    private static void error(HttpExchange exchange, int code, String reason, String message) throws IOException {
        Router.sendJson(exchange, code, new JSONObject().put("error", new JSONObject()
                .put("code", code)
                .put("message", message)
                .put("errors", new JSONArray().put(new JSONObject()
                        .put("domain", "global").put("reason", reason).put("message", message)))));
    }
}
