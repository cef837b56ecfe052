/*
 * Tests the favourite-trip editor. Built from the extras of a trip, it shows distance and
 * duration, takes a comment and camera photos, saves to the local favourite table, posts the
 * favourite and the trip's favourite flag to the backend, and deletes the favourite again. setUp
 * seeds trip 5 with favorite "0". favoriteIntent rebuilds the extras, and its favorite value
 * decides between a new favourite and an edit. returnCode and storedFavorite read the activity's
 * result and the single local favourite row.
 */
package com.obnovia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;

import com.obnovia.R;
import com.obnovia.TestSupport;
import com.obnovia.backend.BackendStandIn;
import com.obnovia.provider.Contract;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class Viajes_Favoritos_CreateTest {

    /**
     * START to STOP spans 1 h 25 min 30 s, which the editor shows as "1:25m" with the seconds
     * dropped.
     */
    static final String START = "10/03/2026 10:00:00", STOP = "10/03/2026 11:25:30";

    private BackendStandIn backend;
    private Application app;

    @Before
    public void setUp() {
        backend = TestSupport.backend();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        addTrip("u1", "5", START, STOP, "0");
    }

    static void addTrip(String user, String number, String start, String stop, String favorite) {
        // idRemota joins user, number and start, so each seeded trip has its own remote id. The
        // trip_distance of 12345.0 shows as "12.3" in the editor and as "12 km" in the favourites
        // list.
        TestSupport.insert(Contract.CONTENT_TABLE_INFO_TRIPS, "user", user, "trip_number", number, "start_time", start,
                "stop_time", stop, "start_address", "Calle Mayor 1, Madrid",
                "stop_adress", "Plaza del Pilar, Zaragoza", "start_country", "Madrid", "stop_country", "Zaragoza",
                "trip_distance", 12345.0, "evaluation_trip", 87.6, "favorite", favorite,
                "idRemota", user + number + start);
    }

    // The extras Viajes_ListaViajesDia and Viajes_DetalleViaje put for the trip.
    Intent favoriteIntent(int favorite) {
        // favorite 0 opens the editor for a trip that is not yet a favourite, and 1 opens it for
        // one that is. tripNumber travels as a long, Evaluation and Distance as doubles.
        return new Intent(app, Viajes_Favoritos_Create.class).putExtra("startTrip", "Calle Mayor 1, Madrid")
                .putExtra("endTrip", "Plaza del Pilar, Zaragoza").putExtra("startTime", START).putExtra("endTime", STOP)
                .putExtra("User", "u1").putExtra("Evaluation", 87.6).putExtra("Distance", 12345.0)
                .putExtra("tripNumber", 5L).putExtra("favorite", favorite);
    }

    static String returnCode(Activity activity) {
        // Saving puts "updatingFavoriteTrip" in this extra and deleting puts "removeFavoriteTrip".
        return shadowOf(activity).getResultIntent().getStringExtra(Viajes_Favoritos_Create.RETURN_CODE);
    }

    String[] storedFavorite() {
        try (Cursor c = app.getContentResolver().query(Contract.CONTENT_TABLE_INFO_FAVORITE_TRIPS,
                new String[]{"comments", "photo_1", "photo_2"}, null, null, null)) {
            // There is exactly one local row after every save, so the second save updates the row
            // instead of adding one.
            assertEquals(1, c.getCount());
            c.moveToFirst();
            return new String[]{c.getString(0), c.getString(1), c.getString(2)};
        }
    }

    // Favourite from the trip list: comment and a photo taken with the camera, then edited, then removed.
    @Test
    public void savesEditsAndRemovesTheFavourite() throws Exception {
        // The backend needs the trip row so the editor can set its favorite flag; the waits below
        // poll that field.
        backend.store.insert("sync_Trips", new JSONObject().put("user", "u1").put("trip_number", "5").put("start_time", START));
        Viajes_Favoritos_Create screen = Robolectric.buildActivity(Viajes_Favoritos_Create.class, favoriteIntent(0)).setup().get();
        assertEquals("12.3", ((android.widget.TextView) screen.findViewById(R.id.Distance)).getText().toString());
        assertEquals("1:25m", ((android.widget.TextView) screen.findViewById(R.id.Tiempo)).getText().toString());
        ((EditText) screen.findViewById(R.id.input_comment)).setText("Buen asfalto");
        ((ViewGroup) screen.patio.getChildAt(0)).getChildAt(0).performClick();
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The photo tap started exactly one activity.
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // The camera returns its bitmap under "data". The asserts below expect photo_1 to hold the
        // path of a file that exists afterwards.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        screen.saveButton.performClick();

        assertEquals("updatingFavoriteTrip", returnCode(screen));
        String[] stored = storedFavorite();
        assertEquals("Buen asfalto", stored[0]);
        assertTrue(new File(stored[1]).isFile());

        // Opened again as a favourite: the stored photo shows; the new comment goes to the server too.
        Viajes_Favoritos_Create edit = Robolectric.buildActivity(Viajes_Favoritos_Create.class, favoriteIntent(1)).setup().get();
        // Opening the editor again loads the stored photo path into the strip, which gives one
        // thumbnail.
        assertEquals(1, edit.patio.getThumbnailsPaths().size());
        ((EditText) edit.findViewById(R.id.input_comment)).setText("Mejor de noche");
        edit.saveButton.performClick();
        assertEquals("Mejor de noche", storedFavorite()[0]);
        TestSupport.waitFor(() -> backend.store.all("sync_FavoriteTrips").size() == 1);
        JSONObject posted = backend.store.all("sync_FavoriteTrips").get(0);
        assertEquals("Mejor de noche", posted.getString("comments"));
        // The posted row carries the same photo path as the local row, and an empty photo_2 for
        // the slot without a photo.
        assertEquals(stored[1], posted.getString("photo_1"));
        assertEquals("", posted.getString("photo_2"));
        // Saving the favourite sets the backend trip's favorite to "1"; the delete below sets it
        // back to "0".
        TestSupport.waitFor(() -> "1".equals(backend.store.first("sync_Trips", "user", "u1").optString("favorite")));

        Viajes_Favoritos_Create remove = Robolectric.buildActivity(Viajes_Favoritos_Create.class, favoriteIntent(1)).setup().get();
        // Deleting finishes the activity with the remove code and empties the backend favourite
        // table.
        remove.deleteButton.performClick();
        assertEquals("removeFavoriteTrip", returnCode(remove));
        assertTrue(remove.isFinishing());
        TestSupport.waitFor(() -> backend.store.all("sync_FavoriteTrips").isEmpty());
        TestSupport.waitFor(() -> backend.store.first("sync_Trips", "user", "u1").optString("favorite").equals("0"));
    }
}
