/*
 * Drives the refueling table of the content provider through a ContentResolver. It inserts two
 * rows, queries them all, then updates and deletes single rows addressed by an id appended to
 * Contract.CONTENT_TABLE_REFUELING. The other row must stay untouched each time.
 */
package com.obnovia.provider;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.obnovia.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProviderTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    private Uri addRefueling(String idRemota, String litros) {
        return TestSupport.insert(Contract.CONTENT_TABLE_REFUELING, "user", "u1", "rotulo", "REPSOL", "litros", litros,
                "idRemota", idRemota);
    }

    /**
     * Returns null when no row has that idRemota, and always closes the cursor.
     */
    private String litrosOf(String idRemota) {
        Cursor cursor = resolver.query(Contract.CONTENT_TABLE_REFUELING, new String[]{"litros"}, "idRemota=?", new String[]{idRemota}, null);
        String litros = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return litros;
    }

    @Test
    public void insertQueryUpdateAndDeleteThroughContractUris() {
        addRefueling("1", "40");
        addRefueling("2", "35");
        Cursor all = resolver.query(Contract.CONTENT_TABLE_REFUELING, null, null, null, null);
        assertEquals(2, all.getCount());
        all.close();

        ContentValues update = new ContentValues();
        update.put("litros", "42");
        // The appended id limits the update to one row. The count is 1, and row 2 keeps 35.
        assertEquals(1, resolver.update(Uri.withAppendedPath(Contract.CONTENT_TABLE_REFUELING, "1"), update, null, null));
        assertEquals("42", litrosOf("1"));
        assertEquals("35", litrosOf("2"));

        // After the delete, row 2 can no longer be found, while row 1 keeps its updated 42.
        assertEquals(1, resolver.delete(Uri.withAppendedPath(Contract.CONTENT_TABLE_REFUELING, "2"), null, null));
        assertEquals(null, litrosOf("2"));
        assertEquals("42", litrosOf("1"));
    }
}
