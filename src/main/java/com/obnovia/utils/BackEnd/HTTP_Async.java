package com.obnovia.utils.BackEnd;

import android.content.Context;
import android.util.Log;

import com.obnovia.utils.commonFunctions;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests to the backends that run on a background thread, so the caller does not wait for
 * them.
 */
public class HTTP_Async {

    // Deletes the user's car with the server id carId from the backend.
    public static void deleteCar(Context context, final String carId) {
        final JSONObject data = new JSONObject();
        try {
            data.put("user_id", commonFunctions.getAppUserID(context));
            data.put("id", carId);
        } catch (JSONException e) {
            Log.e("obnovia", "Error JSON delete car: " + e.getMessage());
        }
        new Thread(() -> {
            JSONObject response = HTTP_Sync.RequestPOST("https://backend.example/delete-vehicledata", data);
            if (response == null)
                Log.e("obnovia", "Error borrando el vehículo " + carId);
        }).start();
    }
}
