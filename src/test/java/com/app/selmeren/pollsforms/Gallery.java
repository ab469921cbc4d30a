package com.app.selmeren.pollsforms;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's gallery, which Robolectric leaves to the host: the media store's images (each row
 * gives its file in the DATA column, as the app reads a picked image) and the picker's answer.
 */
final class Gallery {

    private static final List<File> IMAGES = new ArrayList<>();

    private Gallery() {
    }

    /** Puts the media store in place with this one picture; returns the URI the picker hands back. */
    static Uri holding(File picture) {
        IMAGES.clear();
        IMAGES.add(picture);
        Robolectric.buildContentProvider(Images.class).create(MediaStore.AUTHORITY);
        return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1");
    }

    /** MediaStore's image rows: the columns asked for, by row id from 1. */
    public static class Images extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            String[] columns = projection != null ? projection : new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
            MatrixCursor cursor = new MatrixCursor(columns);
            String id = uri.getLastPathSegment();
            for (int i = 0; i < IMAGES.size(); i++) {
                if (id != null && !id.equals(String.valueOf(i + 1)) && !uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
                    continue;
                }
                Object[] row = new Object[columns.length];
                for (int c = 0; c < columns.length; c++) {
                    row[c] = MediaStore.Images.Media.DATA.equals(columns[c]) ? IMAGES.get(i).getAbsolutePath() : (Object) (i + 1);
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            throw new UnsupportedOperationException("the gallery is read here");
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            throw new UnsupportedOperationException("the gallery is read here");
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            throw new UnsupportedOperationException("the gallery is read here");
        }
    }
}
