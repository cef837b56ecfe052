package com.obnovia.main.CarData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.obnovia.R;
import com.obnovia.TestSupport;
import com.obnovia.backend.BackendStandIn;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CarUserDataTest {

    private BackendStandIn backend;
    private Context context;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.backend();
        context = RuntimeEnvironment.getApplication();
        // The activity filters cars by this "appUserID", so it must be set before the activity is
        // built; apply() updates the in-memory preferences at once.
        context.getSharedPreferences("obnovia", Context.MODE_PRIVATE).edit().putString("appUserID", "u1").apply();
        // Two of the three cars belong to u1, and the Ibiza starts as the favourite.
        backend.store.insert("cars", car("SEAT", "SEAT Ibiza Style 95", "1234BCD", "VSSZZZ6JZ9R123456", 1));
        backend.store.insert("cars", car("TOYOTA", "TOYOTA Yaris Active 116", "5678FGH", "JTDKB20U203456789", 0));
        // A later put on the same key replaces "u1", so this car belongs to "other". The list must
        // leave it out, and the delete must leave it in the store.
        backend.store.insert("cars", car("RENAULT", "RENAULT Clio Zen 90", "9999JKL", "", 0).put("user_id", "other"));
    }

    /**
     * Builds one "cars" row carrying every column the screen reads, all fixed except brand, model,
     * plate, VIN and the favourite flag.
     */
    static JSONObject car(String brand, String model, String plate, String vin, int favorite) throws Exception {
        return new JSONObject().put("user_id", "u1").put("name", "Ana").put("email", "ana@mail.example")
                .put("phone_number", "+34600111222").put("vehicle_model", brand).put("model", model)
                .put("plate_number", plate).put("number_of_kilometers", "12000").put("vin_number", vin)
                .put("insurance_company_name", "Mapfre").put("poliza", "123").put("date_renew_driving_insurance", "2025-01-10")
                .put("date_pass_itv", "2024-06-01").put("date_carnet", "2010-02-03").put("picture_car_url", "")
                .put("device_mac", "00:11:22:33:44:55").put("favorite", favorite);
    }

    /**
     * Lays the RecyclerView out so that getChildAt returns real row views; without it a fresh list
     * has no children yet.
     */
    static RecyclerView list(CarUserData activity) {
        return TestSupport.layout(activity.findViewById(R.id.recyclerview));
    }

    /**
     * Returns the first "cars" row with that plate, or null once it is gone, which is what the
     * delete wait polls for.
     */
    static JSONObject stored(BackendStandIn backend, String plate) {
        return backend.store.first("cars", "plate_number", plate);
    }

    // The drawer's item 1 opens the list; the user deletes the Ibiza, then marks the Yaris favourite.
    @Test
    public void myCars_listsDeletesAndMarksFavourite() throws Exception {
        CarUserData activity = Robolectric.buildActivity(CarUserData.class, new Intent(context, CarUserData.class)).setup().get();
        // Loading is asynchronous, so the test waits; the count is 2 and not 3 because the Renault
        // belongs to another user.
        TestSupport.waitFor(() -> activity.adapter != null && activity.adapter.getItemCount() == 2);
        RecyclerView rv = list(activity);
        assertEquals("1234BCD", ((android.widget.TextView) rv.getChildAt(0).findViewById(R.id.tvPlateNumber)).getText().toString());

        // Remove does not delete at once: it opens a confirmation dialog, and only its positive
        // button goes on to the delete.
        rv.getChildAt(0).findViewById(R.id.btnRemove).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> stored(backend, "1234BCD") == null);
        assertEquals(1, activity.adapter.getItemCount());
        assertEquals("5678FGH", activity.cars.get(0).getPlate_number());
        // The stored "2010-02-03" is shown day first, as "03-02-2010".
        assertEquals("03-02-2010", activity.cars.get(0).getDate_carnet());
        assertTrue(stored(backend, "9999JKL") != null);

        // Lays the list out again after the delete, so that child 0 is now the Yaris row.
        rv = list(activity);
        rv.getChildAt(0).findViewById(R.id.btnFavorite).performClick();
        // The favourite tap writes 1 to the backend row synchronously, as this assertion runs
        // without waiting. It also stores the plate under "matricula".
        assertEquals(1, stored(backend, "5678FGH").getInt("favorite"));
        assertEquals("5678FGH", context.getSharedPreferences("obnovia", Context.MODE_PRIVATE).getString("matricula", ""));
    }
}
