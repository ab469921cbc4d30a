/* Part of stubs/server, our own stand-in for the app's real backend (not part of the app): see ServerMain. */
package selmeren.server;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The fields of an HTML form post, as a browser sends it: application/x-www-form-urlencoded, or
 * multipart/form-data (which also carries files). A field may come several times (check boxes).
 */
public final class FormBody {

    /** One field value; a file field also has its file name and content type. */
    public static final class Part {
        public final String value;
        public final byte[] bytes;
        public final String fileName;
        public final String contentType;

        Part(byte[] bytes, String fileName, String contentType) {
            this.bytes = bytes;
            this.value = new String(bytes, StandardCharsets.UTF_8);
            this.fileName = fileName;
            this.contentType = contentType;
        }

        public boolean isFile() {
            return fileName != null;
        }
    }

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");

    private final Map<String, List<Part>> fields = new LinkedHashMap<>();

    private FormBody() {
    }

    /**
     * Reads the body by its content type.
     *
     * @throws IllegalArgumentException when the content type is neither kind of form post
     */
    public static FormBody parse(String contentType, byte[] body) {
        FormBody form = new FormBody();
        String type = contentType == null ? "" : contentType.toLowerCase();
        if (type.startsWith("application/x-www-form-urlencoded")) {
            form.readUrlEncoded(new String(body, StandardCharsets.UTF_8));
        } else if (type.startsWith("multipart/form-data")) {
            Matcher m = BOUNDARY.matcher(contentType);
            if (!m.find()) {
                throw new IllegalArgumentException("multipart/form-data without a boundary");
            }
            form.readMultipart(body, ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1));
        } else {
            throw new IllegalArgumentException("Not a form post: " + contentType);
        }
        return form;
    }

    /** The first value of the field, or null. */
    public String value(String name) {
        List<Part> parts = fields.get(name);
        return parts == null || parts.isEmpty() ? null : parts.get(0).value;
    }

    /** Every part of the field, in order; empty when it was not sent. */
    public List<Part> parts(String name) {
        List<Part> parts = fields.get(name);
        return parts == null ? new ArrayList<>() : parts;
    }

    private void add(String name, Part part) {
        fields.computeIfAbsent(name, n -> new ArrayList<>()).add(part);
    }

    private void readUrlEncoded(String text) {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            add(name, new Part(value.getBytes(StandardCharsets.UTF_8), null, null));
        }
    }

    /** Each part lies between two boundary lines: headers, a blank line, then the content. */
    private void readMultipart(byte[] body, byte[] boundary) {
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int headersStart = start + boundary.length;
            if (headersStart + 1 < body.length && body[headersStart] == '-' && body[headersStart + 1] == '-') {
                return;
            }
            headersStart += 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(body, boundary, headersStart);
            if (headersEnd < 0 || next < 0 || headersEnd > next) {
                return;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            int contentEnd = next - 2;
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            content.write(body, headersEnd + 4, Math.max(0, contentEnd - headersEnd - 4));
            Matcher name = NAME.matcher(headers);
            if (name.find()) {
                Matcher fileName = FILE_NAME.matcher(headers);
                add(name.group(1), new Part(content.toByteArray(), fileName.find() ? fileName.group(1) : null,
                        header(headers, "content-type")));
            }
            start = next;
        }
    }

    private static String header(String headers, String wanted) {
        for (String line : headers.split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(wanted)) {
                return line.substring(colon + 1).trim();
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
