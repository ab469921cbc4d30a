package com.app.selmeren.home;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's address book, which is the host's part: a stand-in for the system's contacts
 * provider (authority com.android.contacts) holding the people a test puts in it. A query for
 * phone numbers (Phone or Contactables) answers one row per number with the columns asked for,
 * sorted by name.
 */
public final class AddressBook extends ContentProvider {

    private static final List<String[]> PEOPLE = new ArrayList<>();

    /** Installs an empty address book in this process. */
    public static void install() {
        synchronized (PEOPLE) {
            PEOPLE.clear();
        }
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
    }

    /** Adds a person with one phone number, written as a person would type it. */
    public static void add(String name, String number) {
        synchronized (PEOPLE) {
            PEOPLE.add(new String[]{name, number});
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = projection != null ? projection : new String[]{
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER};
        MatrixCursor cursor = new MatrixCursor(columns);
        List<String[]> people;
        synchronized (PEOPLE) {
            people = new ArrayList<>(PEOPLE);
        }
        people.sort((a, b) -> a[0].compareToIgnoreCase(b[0]));
        for (int i = 0; i < people.size(); i++) {
            Object[] row = new Object[columns.length];
            for (int c = 0; c < columns.length; c++) {
                String column = columns[c];
                if (column.equals(ContactsContract.CommonDataKinds.Phone.CONTACT_ID) || column.equals(ContactsContract.Contacts._ID)) {
                    row[c] = i + 1;
                } else if (column.equals(ContactsContract.Contacts.DISPLAY_NAME)) {
                    row[c] = people.get(i)[0];
                } else if (column.equals(ContactsContract.CommonDataKinds.Phone.NUMBER)) {
                    row[c] = people.get(i)[1];
                } else if (column.equals(ContactsContract.RawContacts.VERSION)) {
                    row[c] = 1;
                }
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("The address book is read only here");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
