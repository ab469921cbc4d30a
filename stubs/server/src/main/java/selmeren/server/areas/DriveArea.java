/* Part of stubs/server, our own stand-in for the app's real backend (not part of the app): see ServerMain. */
package selmeren.server.areas;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

import selmeren.server.Area;
import selmeren.server.DriveFiles;
import selmeren.server.DriveFiles.DriveFile;
import selmeren.server.Log;
import selmeren.server.Router;
import selmeren.server.State;

/**
 * Google Drive v3 for the chat backup (DriveServiceHelper, with the Drive client's root URL on
 * this server): the calls the backup and restore make, on the files of the account whose OAuth
 * token the request carries (Authorization: Bearer ...).
 * <pre>
 * GET    /drive/v3/files[?spaces=appDataFolder]  -> {"files":[metadata...]}
 * GET    /drive/v3/files/ID                       -> metadata
 * GET    /drive/v3/files/ID?alt=media             -> the content (a Range gives 206 and that part);
 *        also at /download/drive/v3/files/ID?alt=media, where the client asks for media
 * DELETE /drive/v3/files/ID                       -> 204
 * POST   /upload/drive/v3/files?uploadType=resumable        (create; body: metadata)
 * PATCH  /upload/drive/v3/files/ID?uploadType=resumable     (update; POST + X-HTTP-Method-Override)
 *     -> 200, Location: the upload's URL
 * PUT    that URL, Content-Range: bytes a-b/total  -> 308 (Range: bytes=0-b) until the last byte,
 *     then 200 with the file's metadata
 * </pre>
 * Request bodies may come gzip-encoded (Content-Encoding: gzip), as the Google client sends them.
 */
public final class DriveArea implements Area {

    private static final String FILES = "/drive/v3/files";
    private static final String UPLOAD = "/upload/drive/v3/files";
    private static final String DOWNLOAD = "/download/drive/v3/files";
    private static final Pattern CONTENT_RANGE = Pattern.compile("bytes (?:(\\d+)-(\\d+)|\\*)/(\\d+|\\*)");
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    private DriveFiles drive;

    @Override
    public void register(Router router, State state) {
        drive = state.drive;
        router.plainUnder(FILES, exchange -> files(exchange, FILES));
        router.plainUnder(DOWNLOAD, exchange -> files(exchange, DOWNLOAD));
        router.plainUnder(UPLOAD, this::upload);
    }

    /** The account of the request: its bearer token, or null when it has none. */
    private static String account(HttpExchange exchange) {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        // Any bearer token is taken, and its text becomes the account's id. Drive itself checks
        // the token and answers 401 when it is not valid.
        if (auth == null || !auth.startsWith("Bearer ") || auth.length() <= 7) {
            return null;
        }
        return auth.substring(7).trim();
    }

    private static String method(HttpExchange exchange) {
        String override = exchange.getRequestHeaders().getFirst("X-HTTP-Method-Override");
        return override != null ? override.toUpperCase() : exchange.getRequestMethod();
    }

    /** The file id after the prefix ("/ID"), or null for the collection itself. */
    private static String fileId(HttpExchange exchange, String prefix) {
        String rest = exchange.getRequestURI().getPath().substring(prefix.length());
        if (rest.isEmpty() || rest.equals("/")) {
            return null;
        }
        return rest.substring(1);
    }

    private void files(HttpExchange exchange, String prefix) throws IOException {
        String account = account(exchange);
        if (account == null) {
            error(exchange, 401, "Login Required");
            return;
        }
        String method = method(exchange);
        String id = fileId(exchange, prefix);
        Map<String, String> query = Router.query(exchange);
        body(exchange);
        if (id == null && method.equals("GET")) {
            JSONArray list = new JSONArray();
            for (DriveFile file : drive.of(account)) {
                // Without spaces this lists every file of the account, appDataFolder ones too,
                // where Drive lists only the drive space by default. The value is matched whole,
                // not split at commas as Drive does, and q, pageSize, pageToken and fields are
                // ignored, with no nextPageToken.
                String space = query.get("spaces");
                if (space == null || file.metadata.optJSONArray("parents") != null
                        && file.metadata.getJSONArray("parents").toList().contains(space)) {
                    list.put(file.metadata);
                }
            }
            Log.info("Drive list for " + account + ": " + list.length() + " files");
            Router.sendJson(exchange, 200, new JSONObject().put("kind", "drive#fileList").put("files", list));
            return;
        }
        DriveFile file = id == null ? null : drive.get(account, id);
        if (file == null) {
            error(exchange, 404, "File not found: " + id);
            return;
        }
        if (method.equals("GET") && "media".equals(query.get("alt"))) {
            sendContent(exchange, file.content);
        } else if (method.equals("GET")) {
            // Gives all the stored metadata whatever fields asks for, where Drive gives only a few
            // fields by default.
            Router.sendJson(exchange, 200, file.metadata);
        } else if (method.equals("DELETE")) {
            drive.delete(account, id);
            Log.info("Drive DELETE " + id);
            exchange.sendResponseHeaders(204, -1);
        } else {
            // A PATCH, or a POST with an id, ends here with 405, and a POST on the collection gets
            // 404 above. Drive updates the metadata or creates a file without content at these
            // paths.
            error(exchange, 405, "Method not allowed: " + method);
        }
    }

    private void upload(HttpExchange exchange) throws IOException {
        String account = account(exchange);
        if (account == null) {
            error(exchange, 401, "Login Required");
            return;
        }
        String method = method(exchange);
        Map<String, String> query = Router.query(exchange);
        byte[] body = body(exchange);
        String uploadId = query.get("upload_id");
        // Any request without upload_id starts a resumable session whatever its uploadType, where
        // Drive's multipart and media uploads take the content in this one request.
        if (uploadId == null) {
            startUpload(exchange, account, method, body);
        } else {
            continueUpload(exchange, account, uploadId, body);
        }
    }

    private void startUpload(HttpExchange exchange, String account, String method, byte[] body) throws IOException {
        String id = fileId(exchange, UPLOAD);
        if (method.equals("PATCH") && (id == null || drive.get(account, id) == null)) {
            error(exchange, 404, "File not found: " + id);
            return;
        }
        if (!method.equals("POST") && !method.equals("PATCH")) {
            error(exchange, 405, "Method not allowed: " + method);
            return;
        }
        String text = new String(body, StandardCharsets.UTF_8).trim();
        JSONObject metadata = text.isEmpty() ? new JSONObject() : new JSONObject(text);
        String uploadId = drive.startUpload(account, method.equals("PATCH") ? id : null, metadata);
        String host = exchange.getRequestHeaders().getFirst("Host");
        exchange.getResponseHeaders().set("Location",
                "http://" + host + exchange.getRequestURI().getPath() + "?uploadType=resumable&upload_id=" + uploadId);
        Log.info("Drive upload started (" + method + " " + (id == null ? "new file" : id) + "): " + metadata);
        exchange.sendResponseHeaders(200, -1);
    }

    private void continueUpload(HttpExchange exchange, String account, String uploadId, byte[] body) throws IOException {
        DriveFiles.Upload upload = drive.upload(uploadId);
        if (upload == null || !upload.account.equals(account)) {
            error(exchange, 404, "No such upload");
            return;
        }
        String range = exchange.getRequestHeaders().getFirst("Content-Range");
        Matcher m = range == null ? null : CONTENT_RANGE.matcher(range);
        if (m == null || !m.matches()) {
            error(exchange, 400, "Content-Range is needed");
            return;
        }
        if (m.group(1) != null) {
            if (Long.parseLong(m.group(1)) != upload.received.size()) {
                error(exchange, 400, "Chunk does not start at byte " + upload.received.size());
                return;
            }
            upload.received.write(body);
        }
        String total = m.group(3);
        if (total.equals("*") || upload.received.size() < Long.parseLong(total)) {
            if (upload.received.size() > 0) {
                exchange.getResponseHeaders().set("Range", "bytes=0-" + (upload.received.size() - 1));
            }
            exchange.sendResponseHeaders(308, -1);
            return;
        }
        DriveFile file = drive.finishUpload(uploadId);
        Log.info("Drive file " + file.id() + " " + file.metadata.optString("name") + " (" + file.content.length + " bytes)");
        Router.sendJson(exchange, 200, file.metadata);
    }

    /** The content, or the part a Range asks for (206 with Content-Range). */
    private static void sendContent(HttpExchange exchange, byte[] content) throws IOException {
        String range = exchange.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : RANGE.matcher(range);
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        if (m != null && m.matches() && content.length > 0) {
            int first = (int) Math.min(Long.parseLong(m.group(1)), content.length - 1);
            int last = m.group(2).isEmpty() ? content.length - 1
                    : (int) Math.min(Long.parseLong(m.group(2)), content.length - 1);
            exchange.getResponseHeaders().set("Content-Range", "bytes " + first + "-" + last + "/" + content.length);
            exchange.sendResponseHeaders(206, last - first + 1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(content, first, last - first + 1);
            }
            return;
        }
        exchange.sendResponseHeaders(200, content.length == 0 ? -1 : content.length);
        if (content.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(content);
            }
        }
    }

    /** The request body, un-gzipped where it came gzip-encoded. */
    private static byte[] body(HttpExchange exchange) throws IOException {
        byte[] raw = Router.readBody(exchange);
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding")) && raw.length > 0) {
            try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(raw))) {
                return in.readAllBytes();
            }
        }
        return raw;
    }

    /** Drive's error shape: {"error":{"code","message"}}. */
    private static void error(HttpExchange exchange, int code, String message) throws IOException {
        Log.info("Drive " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + code + " " + message);
        Router.sendJson(exchange, code, new JSONObject().put("error",
                new JSONObject().put("code", code).put("message", message)));
    }
}
