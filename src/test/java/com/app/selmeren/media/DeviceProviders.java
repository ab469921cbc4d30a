package com.app.selmeren.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.SettingsApi;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * What the device itself answers the media jobs, which Robolectric leaves to the host: the media
 * store's image list (what the gallery shows), the contacts' phone entries (what the contact
 * picker returns), the geocoder's places, and Google Play services' location settings check.
 */
final class DeviceProviders {

    private DeviceProviders() {
    }

    /** The images of the device's gallery, newest first. */
    static final List<File> IMAGES = new ArrayList<>();
    /** The contacts' phone entries: name and number, by row id from 1. */
    static final List<String[]> PHONES = new ArrayList<>();
    /** The places the device's geocoder knows, nearest first. */
    static final List<Address> PLACES = new ArrayList<>();

    /** Installs both providers with no images and no contacts. */
    static void install() {
        IMAGES.clear();
        PHONES.clear();
        PLACES.clear();
        Robolectric.buildContentProvider(MediaStoreProvider.class).create(MediaStore.AUTHORITY);
        Robolectric.buildContentProvider(ContactsProvider.class).create(ContactsContract.AUTHORITY);
    }

    /**
     * Answers Play services' location settings check (LocationServices.SettingsApi) as a device
     * with Play services and location on does: SUCCESS. This host has no Play services, whose
     * client never connects, so the check would never be answered. Returns the API it replaced,
     * for {@link #setLocationSettings}.
     */
    static SettingsApi locationIsOn() throws Exception {
        return setLocationSettings((client, request) ->
                PendingResults.immediatePendingResult(new LocationSettingsResult(Status.RESULT_SUCCESS)));
    }

    /** Puts {@code api} in LocationServices.SettingsApi (a constant); returns the one it replaces. */
    static SettingsApi setLocationSettings(SettingsApi api) throws Exception {
        Field field = LocationServices.class.getField("SettingsApi");
        Field unsafeField = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
        unsafeField.setAccessible(true);
        sun.misc.Unsafe unsafe = (sun.misc.Unsafe) unsafeField.get(null);
        SettingsApi old = LocationServices.SettingsApi;
        unsafe.putObject(unsafe.staticFieldBase(field), unsafe.staticFieldOffset(field), api);
        return old;
    }

    /**
     * The device's geocoder: the addresses it knows around any position ({@link #PLACES}).
     * Robolectric's own keeps its answer per Geocoder object, and the app makes its own.
     */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return new ArrayList<>(PLACES.subList(0, Math.min(maxResults, PLACES.size())));
        }
    }

    /** Adds a contact with one phone number; returns the URI the contact picker hands back. */
    static Uri addPhone(String name, String number) {
        PHONES.add(new String[]{name, number});
        return Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, String.valueOf(PHONES.size()));
    }

    /** MediaStore's images: the columns asked for, one row per image file. */
    public static class MediaStoreProvider extends ReadOnlyProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            String[] columns = projection != null ? projection : new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
            MatrixCursor cursor = new MatrixCursor(columns);
            for (int i = 0; i < IMAGES.size(); i++) {
                File file = IMAGES.get(i);
                Object[] row = new Object[columns.length];
                for (int c = 0; c < columns.length; c++) {
                    if (MediaStore.Images.Media.DATA.equals(columns[c])) {
                        row[c] = file.getAbsolutePath();
                    } else if (MediaStore.Images.Media.BUCKET_DISPLAY_NAME.equals(columns[c])) {
                        row[c] = file.getParentFile().getName();
                    } else if (MediaStore.Images.Media._ID.equals(columns[c])) {
                        row[c] = i + 1;
                    }
                }
                cursor.addRow(row);
            }
            return cursor;
        }
    }

    /** Contacts: a phone entry by its URI (content://com.android.contacts/data/phones/N). */
    public static class ContactsProvider extends ReadOnlyProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            int id;
            try {
                id = Integer.parseInt(uri.getLastPathSegment());
            } catch (NumberFormatException e) {
                return cursor;
            }
            if (id < 1 || id > PHONES.size()) {
                return cursor;
            }
            String[] phone = PHONES.get(id - 1);
            Object[] row = new Object[projection.length];
            for (int c = 0; c < projection.length; c++) {
                if (ContactsContract.Contacts.DISPLAY_NAME.equals(projection[c])) {
                    row[c] = phone[0];
                } else if (ContactsContract.CommonDataKinds.Phone.NUMBER.equals(projection[c])) {
                    row[c] = phone[1];
                }
            }
            cursor.addRow(row);
            return cursor;
        }
    }

    /** A provider that only answers queries. */
    public abstract static class ReadOnlyProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            throw new UnsupportedOperationException();
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            throw new UnsupportedOperationException();
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            throw new UnsupportedOperationException();
        }
    }
}
