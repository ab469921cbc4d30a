/* Part of stubs/server, our own stand-in for the app's real backend (not part of the app): see ServerMain. */
package selmeren.server.areas;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import selmeren.server.Area;
import selmeren.server.Log;
import selmeren.server.Reply;
import selmeren.server.ObjectStore;
import selmeren.server.ObjectStore.StoredObject;
import selmeren.server.Router;
import selmeren.server.State;

/**
 * S3 for the app's media: the requests of the AWS SDK with a path-style endpoint on this server,
 * /&lt;bucket&gt;/&lt;key&gt;. PUT stores an object (also a signed aws-chunked body), GET/HEAD
 * read it (with a Range), DELETE removes it; a multipart upload is started (POST ?uploads), fed
 * (PUT ?partNumber&amp;uploadId), completed (POST ?uploadId) or aborted (DELETE ?uploadId).
 * Signatures are not checked. Every other path falls through to a JSON 404. For tests, an outage:
 * POST /_test/s3/refuse {"method": "PUT"|"GET", "keyPart", "times"} makes the next {@code times}
 * such requests for keys containing keyPart answer 503 ServiceUnavailable (0 ends it).
 * The app's public storage host (https://storage.example/&lt;key&gt;, the QR pictures and default
 * pictures it links to) serves the bucket {@link #PUBLIC_BUCKET} at its root: a GET or HEAD whose
 * path names no object of a bucket reads that bucket's object under the whole path.
 */
public final class S3Area implements Area {

    /** The bucket that the public storage host serves (the app uploads its QR pictures there). */
    static final String PUBLIC_BUCKET = "airitdata";

    private ObjectStore store;

    @Override
    public void register(Router router, State state) {
        store = state.objects;
        router.fallback(this::handle);
        router.admin("POST", "/_test/s3/refuse", (query, body) -> {
            store.refuse(body.optString("method", "PUT"), body.optString("keyPart", ""), body.optInt("times", 0));
            return Reply.success();
        });
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int slash = path.indexOf('/', 1);
        // A path that names only a bucket gets a 404 here, while S3 answers a GET on a bucket with
        // a listing of its objects (ListObjects).
        if (slash < 0 || slash == path.length() - 1) {
            Router.notFound(exchange);
            return;
        }
        String bucket = path.substring(1, slash);
        String key = path.substring(slash + 1);
        Map<String, String> query = Router.query(exchange);
        String method = exchange.getRequestMethod();

        if ((method.equals("PUT") || method.equals("GET")) && store.refuses(method, key)) {
            Router.readBody(exchange);
            Log.info("S3 " + method + " " + bucket + "/" + key + ": refused (outage)");
            sendError(exchange, 503, "ServiceUnavailable", key);
        } else if (method.equals("PUT")) {
            put(exchange, bucket, key, query);
        } else if (method.equals("GET") || method.equals("HEAD")) {
            get(exchange, bucket, key, method.equals("HEAD"));
        } else if (method.equals("DELETE")) {
            if (query.containsKey("uploadId")) {
                store.abortUpload(query.get("uploadId"));
            } else {
                store.delete(bucket, key);
            }
            Log.info("S3 DELETE " + bucket + "/" + key);
            exchange.sendResponseHeaders(204, -1);
        } else if (method.equals("POST") && query.containsKey("uploads")) {
            Router.readBody(exchange);
            String uploadId = store.startUpload(bucket, key, contentType(exchange), metadata(exchange));
            sendXml(exchange, 200, "<InitiateMultipartUploadResult xmlns=\"http://s3.amazonaws.com/doc/2006-03-01/\">"
                    + "<Bucket>" + xml(bucket) + "</Bucket><Key>" + xml(key) + "</Key>"
                    + "<UploadId>" + uploadId + "</UploadId></InitiateMultipartUploadResult>");
        } else if (method.equals("POST") && query.containsKey("uploadId")) {
            Router.readBody(exchange);
            // The part list in the XML body is read and dropped, so the store alone decides which
            // parts form the object; S3 builds the object only from the parts and ETags that body
            // lists, and rejects a mismatch.
            StoredObject object = store.completeUpload(query.get("uploadId"));
            if (object == null) {
                sendError(exchange, 404, "NoSuchUpload", key);
                return;
            }
            Log.info("S3 PUT " + bucket + "/" + key + " (" + object.bytes.length + " bytes, multipart)");
            sendXml(exchange, 200, "<CompleteMultipartUploadResult xmlns=\"http://s3.amazonaws.com/doc/2006-03-01/\">"
                    + "<Location>" + xml(path) + "</Location><Bucket>" + xml(bucket) + "</Bucket>"
                    + "<Key>" + xml(key) + "</Key><ETag>\"" + object.etag + "\"</ETag>"
                    + "</CompleteMultipartUploadResult>");
        } else {
            Router.notFound(exchange);
        }
    }

    private void put(HttpExchange exchange, String bucket, String key, Map<String, String> query) throws IOException {
        // No Content-MD5 header is compared with the body here, where S3 rejects a mismatch with
        // BadDigest. An x-amz-copy-source header is ignored too, so a CopyObject request stores
        // its empty body instead of copying.
        byte[] bytes = Router.readBody(exchange);
        if (isAwsChunked(exchange.getRequestHeaders())) {
            bytes = decodeAwsChunked(bytes);
        }
        String etag;
        if (query.containsKey("uploadId") && query.containsKey("partNumber")) {
            etag = store.putPart(query.get("uploadId"), Integer.parseInt(query.get("partNumber")), bytes);
            if (etag == null) {
                sendError(exchange, 404, "NoSuchUpload", key);
                return;
            }
        } else {
            etag = store.put(bucket, key, bytes, contentType(exchange), metadata(exchange)).etag;
            Log.info("S3 PUT " + bucket + "/" + key + " (" + bytes.length + " bytes)");
        }
        exchange.getResponseHeaders().set("ETag", "\"" + etag + "\"");
        exchange.sendResponseHeaders(200, -1);
    }

    private void get(HttpExchange exchange, String bucket, String key, boolean headOnly) throws IOException {
        StoredObject object = store.get(bucket, key);
        if (object == null) {
            object = store.get(PUBLIC_BUCKET, bucket + "/" + key);
        }
        if (object == null) {
            Log.info("S3 " + exchange.getRequestMethod() + " " + bucket + "/" + key + ": no such key");
            if (headOnly) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                sendError(exchange, 404, "NoSuchKey", key);
            }
            return;
        }
        Headers headers = exchange.getResponseHeaders();
        headers.set("Content-Type", object.contentType);
        headers.set("ETag", "\"" + object.etag + "\"");
        headers.set("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME.format(
                Instant.ofEpochMilli(object.lastModified).atOffset(ZoneOffset.UTC)));
        headers.set("Accept-Ranges", "bytes");
        for (Map.Entry<String, String> meta : object.metadata.entrySet()) {
            headers.set("x-amz-meta-" + meta.getKey(), meta.getValue());
        }
        int from = 0;
        int to = object.bytes.length - 1;
        int status = 200;
        // A range that cannot be met, such as a start past the last byte, comes back as the whole
        // object with 200 here, where S3 answers 416 InvalidRange.
        long[] range = parseRange(exchange.getRequestHeaders().getFirst("Range"), object.bytes.length);
        if (range != null) {
            from = (int) range[0];
            to = (int) range[1];
            status = 206;
            headers.set("Content-Range", "bytes " + from + "-" + to + "/" + object.bytes.length);
        }
        int length = Math.max(0, to - from + 1);
        Log.info("S3 " + exchange.getRequestMethod() + " " + bucket + "/" + key + " (" + length + " bytes)");
        if (headOnly) {
            headers.set("Content-Length", String.valueOf(length));
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        exchange.sendResponseHeaders(status, length == 0 ? -1 : length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(object.bytes, from, length);
        }
    }

    /** "bytes=a-b", "bytes=a-" or "bytes=-n" as {first, last}; null for none or a bad range. */
    private static long[] parseRange(String header, int size) {
        if (header == null || !header.startsWith("bytes=") || header.contains(",") || size == 0) {
            return null;
        }
        String spec = header.substring("bytes=".length()).trim();
        int dash = spec.indexOf('-');
        if (dash < 0) {
            return null;
        }
        try {
            String first = spec.substring(0, dash).trim();
            String last = spec.substring(dash + 1).trim();
            if (first.isEmpty()) {
                long suffix = Long.parseLong(last);
                return new long[]{Math.max(0, size - suffix), size - 1};
            }
            long start = Long.parseLong(first);
            long end = last.isEmpty() ? size - 1 : Math.min(Long.parseLong(last), size - 1);
            return start <= end ? new long[]{start, end} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static boolean isAwsChunked(Headers headers) {
        String sha = headers.getFirst("x-amz-content-sha256");
        String encoding = headers.getFirst("Content-Encoding");
        return (sha != null && sha.startsWith("STREAMING-"))
                || (encoding != null && encoding.contains("aws-chunked"));
    }

    /**
     * The payload of a signed aws-chunked body: chunks of "hex-size;chunk-signature=...\r\n",
     * the bytes and "\r\n", ending with a chunk of size 0.
     */
    private static byte[] decodeAwsChunked(byte[] body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int pos = 0;
        while (pos < body.length) {
            int lineEnd = indexOfCrLf(body, pos);
            if (lineEnd < 0) {
                break;
            }
            String header = new String(body, pos, lineEnd - pos, StandardCharsets.US_ASCII);
            int semicolon = header.indexOf(';');
            int size = Integer.parseInt((semicolon < 0 ? header : header.substring(0, semicolon)).trim(), 16);
            if (size == 0) {
                break;
            }
            int start = lineEnd + 2;
            out.write(body, start, Math.min(size, body.length - start));
            pos = start + size + 2;
        }
        return out.toByteArray();
    }

    private static int indexOfCrLf(byte[] bytes, int from) {
        for (int i = from; i + 1 < bytes.length; i++) {
            if (bytes[i] == '\r' && bytes[i + 1] == '\n') {
                return i;
            }
        }
        return -1;
    }

    private static String contentType(HttpExchange exchange) {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        return type == null ? "binary/octet-stream" : type;
    }

    private static Map<String, String> metadata(HttpExchange exchange) {
        Map<String, String> metadata = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
            String name = header.getKey().toLowerCase(Locale.ROOT);
            if (name.startsWith("x-amz-meta-") && !header.getValue().isEmpty()) {
                metadata.put(name.substring("x-amz-meta-".length()), header.getValue().get(0));
            }
        }
        return metadata;
    }

    private static void sendError(HttpExchange exchange, int status, String code, String key) throws IOException {
        sendXml(exchange, status, "<Error><Code>" + code + "</Code><Message>" + code + "</Message>"
                + "<Key>" + xml(key) + "</Key></Error>");
    }

    private static void sendXml(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/xml");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String xml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
