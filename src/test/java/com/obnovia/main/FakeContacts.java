package com.obnovia.main;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The phone's contacts provider for the tests: contacts with a name, a mobile number and an email. */
public class FakeContacts extends ContentProvider {

    static final List<String[]> CONTACTS = new ArrayList<>();

    /** Installs the provider with these contacts, each {id, name, phone, email}. */
    static void install(String[]... contacts) {
        CONTACTS.clear();
        for (String[] c : contacts)
            CONTACTS.add(c);
        Robolectric.setupContentProvider(FakeContacts.class, ContactsContract.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        String id = null;
        Matcher m = Pattern.compile("contact_id\\s*=\\s*(\\d+)").matcher(selection == null ? "" : selection);
        if (m.find())
            id = m.group(1);
        List<String> path = uri.getPathSegments();
        MatrixCursor cursor;
        if (path.get(0).equals("contacts")) {
            if (path.size() > 2)
                return new MatrixCursor(new String[]{ContactsContract.Contacts.Photo.PHOTO});
            id = path.get(1);
            cursor = new MatrixCursor(new String[]{"_id", "display_name", "has_phone_number"});
        } else if (path.size() == 1) {
            cursor = new MatrixCursor(new String[]{"contact_id", "display_name", "mimetype", "data1", "data2"});
        } else {
            cursor = new MatrixCursor(new String[]{"contact_id", "display_name", "photo_uri", "data1", "data2"});
        }
        for (String[] c : CONTACTS) {
            if (id != null && !id.equals(c[0]))
                continue;
            if (path.get(0).equals("contacts")) {
                cursor.addRow(new Object[]{c[0], c[1], "1"});
            } else if (path.size() == 1) {
                cursor.addRow(new Object[]{c[0], c[1], ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, c[2], "2"});
                cursor.addRow(new Object[]{c[0], c[1], ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, c[3], "1"});
            } else {
                cursor.addRow(new Object[]{c[0], c[1], null, path.get(1).equals("emails") ? c[3] : c[2], "2"});
            }
        }
        return cursor;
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
