/*
 * Builds Intents that capture a photo or video into a given file, or open a document or video file
 * in another app. Each file is exposed through FileProvider under one fixed authority, which must
 * match a provider the app registers, or getUriForFile throws IllegalArgumentException. The
 * capture intents grant the camera apps access explicitly and return null when no app can handle
 * them. The viewing intents grant read access through an Intent flag.
 */
package com.app.selmeren.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.List;

public class FileUtils {

    /**
     * Returns null when no camera app resolves. Read and write access is granted to every matching
     * activity because the camera writes into imgFile through the content URI given as
     * EXTRA_OUTPUT.
     */
    public static Intent handleCameraIntent(Context context, File imgFile) {
        Intent intentCamera = null;
        intentCamera = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        if (intentCamera.resolveActivity(context.getPackageManager()) != null) {
            Uri imagePath = FileProvider.getUriForFile(context, "com.app.selmeren.fileprovider", imgFile);
            List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intentCamera, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                context.grantUriPermission(packageName, imagePath, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            intentCamera.putExtra(MediaStore.EXTRA_OUTPUT,
                    imagePath);
            return intentCamera;
        }
        return null;
    }

    /**
     * Works the same way as handleCameraIntent, and also asks the recorder to stop after 60
     * seconds.
     */
    public static Intent handleVideoCaptureIntent(Context context, File videoFile) {
        Intent takeVideoIntent = new Intent(
                MediaStore.ACTION_VIDEO_CAPTURE);
        if (takeVideoIntent.resolveActivity(context.getPackageManager()) != null) {
            Uri videoUri = FileProvider.getUriForFile(context, "com.app.selmeren.fileprovider", videoFile);
            List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(takeVideoIntent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                context.grantUriPermission(packageName, videoUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            takeVideoIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 60);
            takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri);
            return takeVideoIntent;
        }
        return null;
    }

    /**
     * No resolve check is made here, so the result is never null.
     */
    public static Intent handleDocumentIntent(Context context, File file) {
        Intent target = new Intent(Intent.ACTION_VIEW);
        Uri uri = FileProvider.getUriForFile(
                context,
                "com.app.selmeren.fileprovider",
                file);
        // The extension runs from the last dot, dot included, and is compared case-sensitively.
        // "report.PDF" yields ".PDF", which matches none of the cases below, so no data or type is
        // set. A name with no dot yields "".
        String extension = file.getName().lastIndexOf(".") >= 0 ? file.getName().substring(file.getName().lastIndexOf(".")) : "";
        if (extension.equals(".doc") || extension.equals(".docx")) {
            target.setDataAndType(uri, "application/msword");
        } else if (extension.equals(".pdf")) {
            target.setDataAndType(uri, "application/pdf");
        } else if (extension.equals(".ppt") || extension.equals(".pptx") || extension.equals(".pptm")) {
            target.setDataAndType(uri, "application/vnd.ms-powerpoint");
        } else if (extension.equals(".xls") || extension.equals(".xlsx")) {
            target.setDataAndType(uri, "application/vnd.ms-excel");
        } else if (extension.equals(".txt")) {
            target.setDataAndType(uri, "text/plain");
        }
        target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return target;
    }

    public static Intent handleVideoIntent(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(FileProvider
                .getUriForFile(context, "com.app.selmeren.fileprovider", file), "video/*");
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            return intent;
        }
        return null;
    }
}
