package com.obnovia.main;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

/**
 * The phone's contacts as the tests' host has them: contact 7 with a number and contact 8 without
 * one. A contact pick hands back {@link #uri(long)}.
 */
public class TestContacts extends ContentProvider {

    public static final String NAME = "Lucía Pérez";
    public static final String PHONE = "+34600111333";

    public static void install() {
        Robolectric.setupContentProvider(TestContacts.class, ContactsContract.AUTHORITY);
    }

    public static Uri uri(long id) {
        return Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(id));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        String first = uri.getPathSegments().get(0);
        if (first.equals("contacts") && uri.getPathSegments().size() == 2) {
            long id = Long.parseLong(uri.getLastPathSegment());
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++)
                row[i] = projection[i].equals(ContactsContract.Contacts._ID) ? id : id == 7 ? NAME : "Sin Teléfono";
            cursor.addRow(row);
        } else if (first.equals("data") && args != null && args[0].equals("7")) {
            cursor.addRow(new Object[]{PHONE});
        }
        return cursor;
    }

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
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
