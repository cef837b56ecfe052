/*
 * Tests the favourites and recommended tabs of one screen. In the favourites tab, a stored
 * favourite is listed, its comment edited locally and on the backend, shared to a contact and
 * removed. In the recommended tab, a trip shared by another user is listed, shared on and opened
 * as POIs. setUp stores the app user id, grants contact reading and installs CONTACT in the
 * contact provider. open builds the screen with the extras of the shared-trip notification.
 * shareWithContact runs the pick-contact flow inside a share dialog until the backend holds one
 * shared_trips row.
 */
package com.obnovia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obnovia.R;
import com.obnovia.TestSupport;
import com.obnovia.backend.BackendStandIn;
import com.obnovia.provider.Contract;
import com.obnovia.structures.obnovia.ST_Viajes_Pois;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class Viajes_Favoritos_Recomendados_MainTest {

    /**
     * CONTACT holds id, display name, phone number and email, in that order. Index 0 builds the
     * picked contact uri, and index 2 is the value the share posts.
     */
    static final String[] CONTACT = {"7", "Lucía Pérez", "+34600111333", "lucia.perez@gmail.com"};

    private BackendStandIn backend;
    private Application app;
    private Viajes_Favoritos_Recomendados_Main main;

    @Before
    public void setUp() {
        backend = TestSupport.backend();
        app = RuntimeEnvironment.getApplication();
        // The appUserID preference makes u1 the current user, whose favourites the tab reads and
        // whose id the share posts as user.
        app.getSharedPreferences("obnovia", 0).edit().putString("appUserID", "u1").apply();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        TestSupport.Contacts.install(CONTACT);
    }

    // As the shared-trip notification opens it.
    void open() {
        main = Robolectric.buildActivity(Viajes_Favoritos_Recomendados_Main.class,
                new Intent(app, Viajes_Favoritos_Recomendados_Main.class).putExtra("Tab", "favoritos")).setup().get();
    }

    static View row(RecyclerView rv) {
        // The RecyclerView is laid out first so it has bound child views; row 0 is the only entry
        // in these tests.
        return TestSupport.layout(rv).getChildAt(0);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    // Picks the contact in the share dialog and shares.
    void shareWithContact(Dialog share) {
        share.findViewById(R.id.button_select).performClick();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        // Robolectric also records the pick in the plain started-activity queue. Taking it out
        // here keeps the later POI check reading its own intent.
        shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(TestSupport.Contacts.uri(CONTACT[0])));
        // The email field shows CONTACT[2], the phone number, which is also what the share posts
        // as phone.
        assertEquals(CONTACT[1], ((TextView) share.findViewById(R.id.contact)).getText().toString());
        assertEquals(CONTACT[2], ((TextView) share.findViewById(R.id.email)).getText().toString());
        share.findViewById(R.id.button_share).performClick();
        // Both tests share exactly once, so one row marks the end of the share.
        TestSupport.waitFor(() -> backend.store.all("shared_trips").size() == 1);
    }

    // A favourite saved without photos is listed; its description is edited, it is shared, then removed.
    @Test
    public void favouritesTab_editsSharesAndDeletes() throws Exception {
        Viajes_Favoritos_CreateTest.addTrip("u1", "5", Viajes_Favoritos_CreateTest.START, Viajes_Favoritos_CreateTest.STOP, "1");
        // A favourite without photos and with the comment "Ruta bonita", linked to trip 5 by user,
        // number and start time.
        TestSupport.insert(Contract.CONTENT_TABLE_INFO_FAVORITE_TRIPS, "user", "u1", "trip_number", "5",
                "start_time", Viajes_Favoritos_CreateTest.START, "stop_time", Viajes_Favoritos_CreateTest.STOP,
                "comments", "Ruta bonita");
        open();
        Viajes_Favoritos_Tab tab = main.tabFavoritos;
        TestSupport.waitFor(() -> tab.adapter != null);
        View row = row(tab.recyclerView);
        // txt_user shows the trip's start_country, and the 12345 m of trip_distance shows as "12
        // km".
        assertEquals("Madrid", text(row, R.id.txt_user));
        assertEquals("12 km", text(row, R.id.txt_km));
        assertEquals("Ruta bonita", text(row, R.id.text_content));

        row.findViewById(R.id.bt_comment).performClick();
        androidx.appcompat.app.AlertDialog edit = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.edittext)).setText("Ruta de montaña");
        // Confirming writes the new comment both to the backend favourite and to the local row, as
        // the next checks show.
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> backend.store.all("sync_FavoriteTrips").size() == 1);
        assertEquals("Ruta de montaña", backend.store.all("sync_FavoriteTrips").get(0).getString("comments"));
        try (Cursor c = app.getContentResolver().query(Contract.CONTENT_TABLE_INFO_FAVORITE_TRIPS, new String[]{"comments"}, null, null, null)) {
            c.moveToFirst();
            assertEquals("Ruta de montaña", c.getString(0));
        }

        row.findViewById(R.id.bt_share).performClick();
        shareWithContact(tab.shareDialog);
        JSONObject shared = backend.store.all("shared_trips").get(0);
        assertEquals("u1", shared.getString("user"));
        assertEquals(CONTACT[2], shared.getString("phone"));
        assertEquals("5", shared.getString("trip_number"));
        // The share carries the edited comment, not the one first stored.
        assertEquals("Ruta de montaña", shared.getString("comment"));

        // On a favourite, bt_like removes it after a confirmation dialog: the adapter empties and
        // both the local and the backend rows go.
        row.findViewById(R.id.bt_like).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> tab.adapter.getItemCount() == 0);
        try (Cursor c = app.getContentResolver().query(Contract.CONTENT_TABLE_INFO_FAVORITE_TRIPS, null, null, null, null)) {
            assertEquals(0, c.getCount());
        }
        TestSupport.waitFor(() -> backend.store.all("sync_FavoriteTrips").isEmpty());
    }

    // A trip another user shared (a sharetrips row) is recommended to a contact and its POIs are opened.
    @Test
    public void recommendedTab_recommendsAndOpensThePois() throws Exception {
        // A sharetrips row from u2 for trip 9; its km value "152300" shows as "152.3 Km".
        TestSupport.insert(Contract.CONTENT_TABLE_SHARE_TRIPS, "sender_user", "u2", "sender_user_name", "Marta",
                "trip_number", "9", "start_time", "02/03/2026 08:00:00", "comments", "Merece la pena", "km", "152300",
                "origin", "Madrid", "destiny", "Segovia");
        backend.store.insert("sync_Pois", new JSONObject().put("user", "u2").put("trip_number", 9.0)
                .put("time", "02/03/2026 09:10:00").put("latitud", 40.948).put("longitud", -4.118)
                .put("data", "Mesón Cándido").put("type", "Restaurante").put("valoration", 4.0));
        // This POI has the same user and trip but another date; only the POI dated on the shared
        // trip's day reaches the POI screen, which is why the list holds one entry.
        backend.store.insert("sync_Pois", new JSONObject().put("user", "u2").put("trip_number", 9.0)
                .put("time", "05/04/2026 12:00:00").put("latitud", 40.9).put("longitud", -4.1)
                .put("data", "Otro viaje").put("type", "Hotel").put("valoration", 0.0));
        open();
        // Tab 1 is the recommended tab, and selecting it moves the pager to page 1.
        main.tabLayout.getTabAt(1).select();
        assertEquals(1, main.viewPager.getCurrentItem());
        Viajes_Recomendados_Tab tab = main.tabRecomendados;
        TestSupport.waitFor(() -> tab.adapter != null);
        View row = row(tab.recyclerView);
        assertEquals("Marta", text(row, R.id.txt_user));
        assertEquals("152.3 Km", text(row, R.id.txt_km));

        row.findViewById(R.id.bt_share).performClick();
        shareWithContact(tab.dialog);
        // The share from this tab posts the shared trip's number 9.
        assertEquals("9", backend.store.all("shared_trips").get(0).getString("trip_number"));

        row.findViewById(R.id.bt_view).performClick();
        // The POI screen starts only after the POIs have been loaded, so the test waits for a
        // started activity before reading it.
        TestSupport.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent pois = shadowOf(main).getNextStartedActivity();
        assertEquals(Viajes_Create_POIs.class.getName(), pois.getComponent().getClassName());
        ArrayList<ST_Viajes_Pois> list = pois.getParcelableArrayListExtra("poi");
        assertEquals(1, list.size());
        assertEquals("Mesón Cándido", list.get(0).get_data());
        assertTrue(list.get(0).get_type().equals("Restaurante"));
    }
}
