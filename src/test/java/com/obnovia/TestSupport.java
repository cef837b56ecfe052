package com.obnovia;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnovia.backend.BackendStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shared by the tests: the backend stand-in, emptied for each test; rows in the app's provider;
 * waiting for work that runs on other threads (Volley, AsyncTask, workers) while the main looper
 * is idled; laying a view out and finding a text in it; the phone's contacts.
 */
public class TestSupport {

    public static BackendStandIn backend() {
        BackendStandIn backend = BackendStandIn.start();
        backend.reset();
        return backend;
    }

    /**
     * Polls for up to 30 seconds. Each turn first idles the main looper, running every task posted
     * so far, then checks the condition, then sleeps 20 ms so other threads can progress. Because
     * the check follows the idle, a callback posted by Volley or a worker is delivered before it
     * is tested. On timeout the test fails through fail(); an interrupt is rethrown unchecked.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not met in time");
    }

    /** Inserts a row of column, value pairs into a table of the app's provider. */
    public static Uri insert(Uri table, Object... pairs) {
        // Pairs alternate name and value: insert(table, "rotulo", "X", "latitud", "40,4170") fills
        // two columns. Each even-index entry must be a String or the cast throws, and an odd count
        // reads past the end at pairs[i + 1]. putObject chooses the typed put from each value's
        // class.
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2)
            values.putObject((String) pairs[i], pairs[i + 1]);
        return RuntimeEnvironment.getApplication().getContentResolver().insert(table, values);
    }

    /** Lays a view out on a tall screen, so that its rows are there to touch. */
    public static <T extends View> T layout(T view) {
        // EXACTLY specs force the size regardless of what the view asks for; the 4000 px height
        // lets list views create children for many rows, so getChildAt finds them. Measure must
        // come before layout.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
        return view;
    }

    /** The shown text view under view that says text, or null. */
    public static TextView findText(View view, String text) {
        // Depth-first search, parent before its children in index order. A TextView matches only
        // when isShown is true for it and its ancestors and its text equals text; contentEquals
        // compares characters, so a styled CharSequence still matches. For a view that is not a
        // ViewGroup the loop runs zero times.
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText()))
            return (TextView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null)
                return found;
        }
        return null;
    }

    /** The phone's contacts provider: contacts with a name, a mobile number and an email. */
    public static class Contacts extends ContentProvider {

        /**
         * Static because Robolectric creates the provider instance itself, so install can only
         * hand rows over through this field. Each entry is {id, name, phone, email}, and index 0
         * is what queries match against.
         */
        static final List<String[]> CONTACTS = new ArrayList<>();

        /** Installs the provider with these contacts, each {id, name, phone, email}. */
        public static void install(String[]... contacts) {
            CONTACTS.clear();
            for (String[] c : contacts)
                CONTACTS.add(c);
            // Registers the provider under ContactsContract.AUTHORITY, so resolver queries for
            // contact URIs are answered here.
            Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        }

        public static Uri uri(String id) {
            // Gives a URI whose path segments are ["contacts", id], the shape query reads its id
            // from.
            return Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, id);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The id comes from the path when the first segment is "contacts". Otherwise it comes
            // from a "contact_id = N" or "contact_id = ?" clause in the selection, where "?" takes
            // args[0]. For example, data URI, selection "contact_id = ?", args {"5"} selects id 5.
            // With neither, id stays null and every contact is returned.
            List<String> path = uri.getPathSegments();
            String id = path.get(0).equals("contacts") ? path.get(1) : null;
            Matcher m = Pattern.compile("contact_id\\s*=\\s*(\\d+|\\?)").matcher(selection == null ? "" : selection);
            if (m.find())
                id = m.group(1).equals("?") ? args[0] : m.group(1);
            // Without a projection, the default columns are used. Columns that row never fills,
            // such as photo_uri, come back null.
            MatrixCursor cursor = new MatrixCursor(projection != null ? projection
                    : new String[]{"_id", "contact_id", "display_name", "has_phone_number", "mimetype", "data1", "data2", "photo_uri"});
            // A deeper path under one contact, such as contacts/5/x, gets an empty cursor with the
            // columns but no rows.
            if (path.get(0).equals("contacts") && path.size() > 2)
                return cursor;
            for (String[] c : CONTACTS) {
                if (id != null && !id.equals(c[0]))
                    continue;
                // Three shapes: a contacts path gives one row per contact with null mimetype and
                // data; a single other segment gives a phone row and an email row for each
                // contact; two segments give one row holding the email when the second is
                // "emails", else the phone.
                if (path.get(0).equals("contacts")) {
                    row(cursor, c, null, null, null);
                } else if (path.size() == 1) {
                    row(cursor, c, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, c[2], "2");
                    row(cursor, c, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, c[3], "1");
                } else {
                    row(cursor, c, null, path.get(1).equals("emails") ? c[3] : c[2], "2");
                }
            }
            return cursor;
        }

        private static void row(MatrixCursor cursor, String[] c, String mimetype, String data1, String data2) {
            // Values are keyed by column name and then copied in the cursor's column order, so any
            // projection order works and unknown columns stay null. _id and contact_id both carry
            // the contact id, and has_phone_number is always "1".
            Map<String, Object> values = new HashMap<>();
            values.put("_id", c[0]);
            values.put("contact_id", c[0]);
            values.put("display_name", c[1]);
            values.put("has_phone_number", "1");
            values.put("mimetype", mimetype);
            values.put("data1", data1);
            values.put("data2", data2);
            Object[] row = new Object[cursor.getColumnCount()];
            for (int i = 0; i < row.length; i++)
                row[i] = values.get(cursor.getColumnName(i));
            cursor.addRow(row);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not supported: insert returns null, and delete and update report zero
            // rows, so the rows change only through install.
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
}
