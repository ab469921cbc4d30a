/* Stand-in for com.iceteck:silicompressor (not served by any registry). Transcoding is not rebuilt:
 * compressVideo keeps the API's contract (a new file in the destination folder, its path returned)
 * by copying the video there under a new name, without making it smaller. */
package com.iceteck.silicompressorr;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Makes the "compressed" copy of a video.
 */
public class SiliCompressor {

    private final Context context;

    private SiliCompressor(Context context) {
        this.context = context;
    }

    public static SiliCompressor with(Context context) {
        return new SiliCompressor(context.getApplicationContext());
    }

    /**
     * Writes the video (a file path, a file: URI or a content: URI) into destinationDir as
     * VIDEO_yyyyMMdd_HHmmss[_n].ext and returns the new file's path, or null if it could not be
     * read or written.
     */
    public String compressVideo(String videoFilePath, String destinationDir) throws URISyntaxException {
        File dir = new File(destinationDir);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            Log.w("SiliCompressor", "Cannot create " + destinationDir);
            return null;
        }
        String name = videoFilePath.substring(videoFilePath.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        String ext = dot > 0 ? name.substring(dot) : ".mp4";
        String base = "VIDEO_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File out = new File(dir, base + ext);
        for (int n = 1; out.exists(); n++) {
            out = new File(dir, base + "_" + n + ext);
        }
        InputStream in = null;
        OutputStream os = null;
        try {
            in = open(videoFilePath);
            os = new FileOutputStream(out);
            byte[] buffer = new byte[64 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                os.write(buffer, 0, read);
            }
            return out.getAbsolutePath();
        } catch (IOException e) {
            Log.w("SiliCompressor", "Cannot copy " + videoFilePath, e);
            out.delete();
            return null;
        } finally {
            close(in);
            close(os);
        }
    }

    private InputStream open(String videoFilePath) throws URISyntaxException, IOException {
        if (videoFilePath.startsWith("content:")) {
            InputStream in = context.getContentResolver().openInputStream(Uri.parse(videoFilePath));
            if (in == null) {
                throw new IOException("No content at " + videoFilePath);
            }
            return in;
        }
        if (videoFilePath.startsWith("file:")) {
            return new FileInputStream(new File(new URI(videoFilePath)));
        }
        return new FileInputStream(videoFilePath);
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
                // nothing left to do with a stream that will not close
            }
        }
    }
}
