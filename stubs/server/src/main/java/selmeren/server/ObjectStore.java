/* Part of stubs/server, our own stand-in for the app's real backend (not part of the app): see ServerMain. */
package selmeren.server;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The media the app uploads to S3, in memory, by bucket and key; and the multipart uploads in
 * progress. ETags are the MD5 of the bytes (for a multipart object: the MD5 of the parts' MD5s
 * and "-" the number of parts), as S3 makes them; the AWS SDK checks them.
 */
public final class ObjectStore {

    /** One stored object. */
    public static final class StoredObject {
        public final byte[] bytes;
        public final String contentType;
        public final String etag;
        public final long lastModified;
        /** The x-amz-meta-* headers sent with it. */
        public final Map<String, String> metadata;

        StoredObject(byte[] bytes, String contentType, String etag, Map<String, String> metadata) {
            this.bytes = bytes;
            this.contentType = contentType;
            this.etag = etag;
            this.lastModified = System.currentTimeMillis();
            this.metadata = metadata;
        }
    }

    private static final class Upload {
        final String bucket;
        final String key;
        final String contentType;
        final Map<String, String> metadata;
        final TreeMap<Integer, byte[]> parts = new TreeMap<>();

        Upload(String bucket, String key, String contentType, Map<String, String> metadata) {
            this.bucket = bucket;
            this.key = key;
            this.contentType = contentType;
            this.metadata = metadata;
        }
    }

    private final Map<String, StoredObject> objects = new LinkedHashMap<>();
    private final Map<String, Upload> uploads = new HashMap<>();
    /** "METHOD keyPart" to how many more such requests are refused (an outage, for tests). */
    private final Map<String, Integer> refusals = new LinkedHashMap<>();

    /**
     * Makes the next {@code times} requests of {@code method} (PUT or GET) for keys containing
     * {@code keyPart} fail, as S3 does when it is unavailable; 0 ends it.
     */
    public synchronized void refuse(String method, String keyPart, int times) {
        if (times > 0) {
            refusals.put(method + " " + keyPart, times);
        } else {
            refusals.remove(method + " " + keyPart);
        }
    }

    /** True, and counted, when a {@code method} request for {@code key} is to be refused. */
    public synchronized boolean refuses(String method, String key) {
        for (Map.Entry<String, Integer> refusal : refusals.entrySet()) {
            String[] methodAndPart = refusal.getKey().split(" ", 2);
            if (methodAndPart[0].equals(method) && key.contains(methodAndPart[1])) {
                if (refusal.getValue() <= 1) {
                    refusals.remove(refusal.getKey());
                } else {
                    refusal.setValue(refusal.getValue() - 1);
                }
                return true;
            }
        }
        return false;
    }


    public synchronized StoredObject put(String bucket, String key, byte[] bytes, String contentType,
                                         Map<String, String> metadata) {
        StoredObject object = new StoredObject(bytes, contentType, md5Hex(bytes), metadata);
        objects.put(bucket + "/" + key, object);
        return object;
    }

    public synchronized StoredObject get(String bucket, String key) {
        return objects.get(bucket + "/" + key);
    }

    public synchronized boolean delete(String bucket, String key) {
        return objects.remove(bucket + "/" + key) != null;
    }

    /** Starts a multipart upload; returns its id. */
    public synchronized String startUpload(String bucket, String key, String contentType, Map<String, String> metadata) {
        String id = UUID.randomUUID().toString().replace("-", "");
        uploads.put(id, new Upload(bucket, key, contentType, metadata));
        return id;
    }

    /** Keeps one part; returns its ETag, or null when there is no such upload. */
    public synchronized String putPart(String uploadId, int partNumber, byte[] bytes) {
        Upload upload = uploads.get(uploadId);
        if (upload == null) {
            return null;
        }
        upload.parts.put(partNumber, bytes);
        return md5Hex(bytes);
    }

    /** Joins the parts in order into the object; null when there is no such upload. */
    public synchronized StoredObject completeUpload(String uploadId) {
        Upload upload = uploads.remove(uploadId);
        if (upload == null) {
            return null;
        }
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        ByteArrayOutputStream digests = new ByteArrayOutputStream();
        for (byte[] part : upload.parts.values()) {
            all.writeBytes(part);
            digests.writeBytes(md5(part));
        }
        String etag = toHex(md5(digests.toByteArray())) + "-" + upload.parts.size();
        StoredObject object = new StoredObject(all.toByteArray(), upload.contentType, etag, upload.metadata);
        objects.put(upload.bucket + "/" + upload.key, object);
        return object;
    }

    public synchronized boolean abortUpload(String uploadId) {
        return uploads.remove(uploadId) != null;
    }

    public synchronized JSONArray toJson() {
        JSONArray json = new JSONArray();
        for (Map.Entry<String, StoredObject> entry : objects.entrySet()) {
            json.put(new JSONObject()
                    .put("path", entry.getKey())
                    .put("size", entry.getValue().bytes.length)
                    .put("contentType", entry.getValue().contentType)
                    .put("etag", entry.getValue().etag));
        }
        return json;
    }

    private static String md5Hex(byte[] bytes) {
        return toHex(md5(bytes));
    }

    private static byte[] md5(byte[] bytes) {
        try {
            return MessageDigest.getInstance("MD5").digest(bytes);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
