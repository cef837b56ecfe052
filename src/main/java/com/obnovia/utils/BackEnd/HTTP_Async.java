package com.obnovia.utils.BackEnd;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.obnovia.R;
import com.obnovia.provider.Contract;
import com.obnovia.provider.ObnoViaDatabase;
import com.obnovia.utils.common.EventBusRx;
import com.obnovia.utils.commonFunctions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests to the backends that run on a background thread, so the caller does not wait for
 * them.
 */
public class HTTP_Async {

    // Fields of the price list (R.string.url_eess) and the Estaciones columns they go to.
    private static final String[][] EESS_FIELDS = {
            {"C.P.", "cp"}, {"Dirección", "direccion"}, {"Horario", "horario"}, {"Latitud", "latitud"},
            {"Localidad", "localidad"}, {"Longitud (WGS84)", "longitud"}, {"Margen", "margen"},
            {"Municipio", "municipio"}, {"Precio Biodiesel", "precio_biodiesel"},
            {"Precio Bioetanol", "precio_bioetanol_"}, {"Precio Gas Natural Comprimido", "precio_gnc"},
            {"Precio Gas Natural Licuado", "precio_gnl"}, {"Precio Gasoleo A", "gasoleo_A"},
            {"Precio Gasolina 95 E5", "gasolina_95"}, {"Precio Gasolina 98 E5", "gasolina_98"},
            {"Precio Gasoleo B", "nuevo_gasoleo_A"}, {"Provincia", "provincia"}, {"Remisión", "remision"},
            {"Rótulo", "rotulo"}, {"Tipo Venta", "tipo_ventas"}, {"% BioEtanol", "porcentaje_bioetanol"},
            {"% Éster metílico", "ester_metilico"}};

    /**
     * Downloads the fuel stations and their prices into the Estaciones table, as DownloadEESS
     * does, on a thread of its own. The table is replaced only once the list has arrived.
     * Subscribers of EventBusRx.Gasolineras get "false" now and "true" when it ends.
     */
    public static void downloadFuelStations(Context context) {
        final Context appContext = context.getApplicationContext();
        final Handler mainThread = new Handler(Looper.getMainLooper());
        commonFunctions.updateEESS(appContext, true);
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                EventBusRx.getInstance().Gasolineras.onNext("false");
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject response = HTTP_Sync.RequestGET(appContext.getResources().getString(R.string.url_eess), true);
                    JSONArray records = response.getJSONArray("ListaEESSPrecio");

                    ObnoViaDatabase database = new ObnoViaDatabase(appContext);
                    database.createEstaciones();
                    database.close();

                    int stations = 0;
                    for (int i = 0; i < records.length(); i++) {
                        JSONObject record = records.getJSONObject(i);
                        // Stations without coordinates are left out, as in DownloadEESS.
                        if (!record.getString("Latitud").equals("null") && !record.getString("Longitud (WGS84)").equals("null")) {
                            stations++;
                        }
                    }
                    appContext.getSharedPreferences("obnovia", Context.MODE_PRIVATE).edit().putInt("fuelStations", stations).apply();

                    for (int i = 0; i < records.length(); i++) {
                        JSONObject record = records.getJSONObject(i);
                        if (record.getString("Latitud").equals("null") || record.getString("Longitud (WGS84)").equals("null")) {
                            continue;
                        }
                        ContentValues values = new ContentValues();
                        for (String[] field : EESS_FIELDS) {
                            values.put(field[1], record.getString(field[0]));
                        }
                        // The province is stored without accents.
                        values.put("provincia", commonFunctions.stripAccents(record.getString("Provincia")));
                        appContext.getContentResolver().insert(Contract.CONTENT_TABLE_ESTACIONES, values);
                    }
                    commonFunctions.updateRefuelingdate(appContext);
                } catch (Exception e) {
                    Log.e("obnovia", "downloadFuelStations: " + e);
                } finally {
                    commonFunctions.updateEESS(appContext, false);
                    mainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            EventBusRx.getInstance().Gasolineras.onNext("true");
                        }
                    });
                }
            }
        }).start();
    }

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

    /**
     * Keeps the car's position on the backend for the user's followers: operation "Insert" at the
     * start of the trip, "Update" while driving and "Delete" at its end; status "start",
     * "ongoing" or "stop".
     */
    public static void db_car_movement(Activity activity, String operation, String userId, String latitude,
                                       String longitude, long time, String vehicleModel, String status) {
        final JSONObject data = new JSONObject();
        try {
            data.put("operation", operation);
            data.put("user", userId);
            data.put("latitude", latitude);
            data.put("longitude", longitude);
            data.put("time", time);
            data.put("vehicle_model", vehicleModel);
            data.put("status", status);
        } catch (JSONException e) {
            Log.e("obnovia", "Error JSON car movement: " + e.getMessage());
        }
        new Thread(() -> {
            JSONObject response = HTTP_Sync.RequestPOST("https://backend.example/db-car-movement", data);
            if (response == null)
                Log.e("obnovia", "Error enviando la posición del coche");
        }).start();
    }

    // How many users follow the one with this e-mail; 0 when the backend can't tell.
    public static int findFollowers(String email) {
        JSONObject data = new JSONObject();
        try {
            data.put("email", email);
            JSONObject response = HTTP_Sync.RequestPOST("https://backend.example/find-followers", data);
            if (response != null && response.getString("estado").equals("1"))
                return response.getInt("followers");
        } catch (JSONException e) {
            Log.e("obnovia", "Error JSON followers: " + e.getMessage());
        }
        return 0;
    }
}
