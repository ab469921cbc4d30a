/* Part of stubs/server, our own stand-in for the app's real backend (not part of the app): see ServerMain. */
package selmeren.server;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The Google Drive files the app's chat backup writes (DriveServiceHelper), per Google account
 * (the account is known by the OAuth token its requests carry), and the resumable uploads that
 * write them.
 */
public final class DriveFiles {

    /** One file: its metadata as Drive gives it (id, name, mimeType, parents...) and its content. */
    public static final class DriveFile {
        public final String account;
        public final JSONObject metadata;
        public byte[] content = new byte[0];

        DriveFile(String account, JSONObject metadata) {
            this.account = account;
            this.metadata = metadata;
        }

        public String id() {
            return metadata.getString("id");
        }
    }

    /** A resumable upload: the file it creates (fileId null) or replaces, and the bytes so far. */
    public static final class Upload {
        public final String account;
        public final String fileId;
        public final JSONObject metadata;
        public final ByteArrayOutputStream received = new ByteArrayOutputStream();

        Upload(String account, String fileId, JSONObject metadata) {
            this.account = account;
            this.fileId = fileId;
            this.metadata = metadata;
        }
    }

    private final Map<String, DriveFile> files = new LinkedHashMap<>();
    private final Map<String, Upload> uploads = new LinkedHashMap<>();

    /** The account's files, oldest first. */
    public List<DriveFile> of(String account) {
        List<DriveFile> list = new ArrayList<>();
        for (DriveFile file : files.values()) {
            if (file.account.equals(account)) {
                list.add(file);
            }
        }
        return list;
    }

    /** The account's file with that id, or null. */
    public DriveFile get(String account, String id) {
        DriveFile file = files.get(id);
        return file != null && file.account.equals(account) ? file : null;
    }

    public boolean delete(String account, String id) {
        return get(account, id) != null && files.remove(id) != null;
    }

    /** Starts an upload; {@code fileId} is the file it replaces, null for a new file. */
    public String startUpload(String account, String fileId, JSONObject metadata) {
        String uploadId = UUID.randomUUID().toString();
        uploads.put(uploadId, new Upload(account, fileId, metadata));
        return uploadId;
    }

    public Upload upload(String uploadId) {
        return uploads.get(uploadId);
    }

    /**
     * Ends the upload: a new file gets an id and the metadata sent, a replaced one the metadata
     * sent over its own; either way the content is what was uploaded.
     */
    public DriveFile finishUpload(String uploadId) {
        Upload upload = uploads.remove(uploadId);
        DriveFile file;
        if (upload.fileId == null) {
            JSONObject metadata = new JSONObject(upload.metadata.toString());
            metadata.put("id", "f" + UUID.randomUUID().toString().replace("-", "").substring(0, 20));
            metadata.put("kind", "drive#file");
            file = new DriveFile(upload.account, metadata);
            files.put(file.id(), file);
        } else {
            file = files.get(upload.fileId);
            for (String key : upload.metadata.keySet()) {
                if (!key.equals("id")) {
                    file.metadata.put(key, upload.metadata.get(key));
                }
            }
        }
        file.content = upload.received.toByteArray();
        file.metadata.put("modifiedTime", java.time.Instant.now().toString());
        return file;
    }

    public JSONObject toJson() {
        JSONArray list = new JSONArray();
        for (DriveFile file : files.values()) {
            list.put(new JSONObject(file.metadata.toString()).put("account", file.account).put("bytes", file.content.length));
        }
        return new JSONObject().put("files", list).put("uploadsOpen", uploads.size());
    }
}
