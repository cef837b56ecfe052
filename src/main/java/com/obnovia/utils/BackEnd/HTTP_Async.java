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

    // Posts an update of a workshop order to the backend on a thread of its own.
    private static void postOrderUpdate(final String url, final JSONObject data) {
        new Thread(() -> {
            JSONObject response = HTTP_Sync.RequestPOST(url, data);
            if (response == null || !"1".equals(response.optString("estado")))
                Log.e("obnovia", "Error actualizando la orden: " + url + " " + response);
        }).start();
    }

    // The workshop wsId takes the order orderId, for the car to be received on datetime.
    public static void update_work_shop_order_wsid(Context context, String wsId, String orderId, String datetime) {
        JSONObject data = new JSONObject();
        try {
            data.put("ws_id", wsId);
            data.put("order_id", orderId);
            data.put("date", datetime);
        } catch (JSONException e) {
            Log.e("obnovia", "Error JSON update_work_shop_order_wsid: " + e.getMessage());
        }
        postOrderUpdate("https://backend.example/update-workshop-order-wsid", data);
    }

    // Deletes the user's request orderId of the given type ("consulta") with its budgets.
    public static void deleteQueriesBudgets(Context context, String userId, String type, String orderId) {
        JSONObject data = new JSONObject();
        try {
            data.put("user_id", userId);
            data.put("type", type);
            data.put("order_id", orderId);
        } catch (JSONException e) {
            Log.e("obnovia", "Error JSON deleteQueriesBudgets: " + e.getMessage());
        }
        postOrderUpdate("https://backend.example/delete-queries-budgets", data);
    }

    // Sets the status of the user's order (e.g. "Finalizada" once paid), the amount paid and the rating.
    public static void update_order_status(Context context, String userId, String orderId, String amount, String status, String rating) {
        JSONObject data = new JSONObject();
        try {
            data.put("user_id", userId);
            data.put("order_id", orderId);
            data.put("amount", amount);
            data.put("status", status);
            data.put("valoration", rating);
        } catch (JSONException e) {
            Log.e("obnovia", "Error JSON update_order_status: " + e.getMessage());
        }
        postOrderUpdate("https://backend.example/update-order-status", data);
    }

    // Records a payment attempt of the order: last four digits of the card, price, result and error.
    public static void trackingPayment(Context context, String orderId, String card, String price, boolean isSuccess, String error) {
        JSONObject data = new JSONObject();
        try {
            data.put("order_id", orderId);
            data.put("card", card);
            data.put("price", price);
            data.put("success", isSuccess ? "1" : "0");
            data.put("error", error);
        } catch (JSONException e) {
            Log.e("obnovia", "Error JSON trackingPayment: " + e.getMessage());
        }
        postOrderUpdate("https://backend.example/tracking-payment", data);
    }

    // The user's comment and rating of the service of the order.
    public static void update_comments_valoration(Context context, String userId, String orderId, String comment, String rating) {
        JSONObject data = new JSONObject();
        try {
            data.put("user_id", userId);
            data.put("order_id", orderId);
            data.put("user_comments", comment);
            data.put("valoration", rating);
        } catch (JSONException e) {
            Log.e("obnovia", "Error JSON update_comments_valoration: " + e.getMessage());
        }
        postOrderUpdate("https://backend.example/update-comments-valoration", data);
    }

    // The user's answer ("Aceptada" or "Rechazada") to the extra work id.
    public static void updateAditionalOrder(Context context, String status, int id) {
        JSONObject data = new JSONObject();
        try {
            data.put("id", id);
            data.put("status", status);
        } catch (JSONException e) {
            Log.e("obnovia", "Error JSON updateAditionalOrder: " + e.getMessage());
        }
        postOrderUpdate("https://backend.example/update-aditional-order", data);
    }

    // The user proposes another date for the workshop to receive the car.
    public static void update_change_deliverDate(Context context, String userId, String orderId, String date) {
        JSONObject data = new JSONObject();
        try {
            data.put("user_id", userId);
            data.put("order_id", orderId);
            data.put("date", date);
        } catch (JSONException e) {
            Log.e("obnovia", "Error JSON update_change_deliverDate: " + e.getMessage());
        }
        postOrderUpdate("https://backend.example/update-change-deliverdate", data);
    }

    // The user accepts the workshop's date: the order is accepted on both sides.
    public static void update_automatic_response(Context context, String wsId, String orderId, String responseDate, String acceptedDate) {
        JSONObject data = new JSONObject();
        try {
            data.put("ws_id", wsId);
            data.put("order_id", orderId);
            data.put("response_date", responseDate);
            data.put("date_accepted", acceptedDate);
        } catch (JSONException e) {
            Log.e("obnovia", "Error JSON update_automatic_response: " + e.getMessage());
        }
        postOrderUpdate("https://backend.example/update-automatic-response", data);
    }

    // The user takes a workshop's answer to the query orderId: it becomes an order of the given
    // type and status, for the price and the car's delivery date.
    public static void update_work_shop_order(Context context, String userId, String orderId, double price, String date, String type, String status) {
        JSONObject data = new JSONObject();
        try {
            data.put("user_id", userId);
            data.put("order_id", orderId);
            data.put("amount", price);
            data.put("date", date);
            data.put("type", type);
            data.put("status", status);
        } catch (JSONException e) {
            Log.e("obnovia", "Error JSON update_work_shop_order: " + e.getMessage());
        }
        postOrderUpdate("https://backend.example/update-workshop-order", data);
    }

    // Marks the answer of the workshop wsId to the query orderId as the one the user took.
    public static void update_work_shop_response(Context context, String wsId, String orderId) {
        JSONObject data = new JSONObject();
        try {
            data.put("ws_id", wsId);
            data.put("order_id", orderId);
        } catch (JSONException e) {
            Log.e("obnovia", "Error JSON update_work_shop_response: " + e.getMessage());
        }
        postOrderUpdate("https://backend.example/update-workshop-response", data);
    }

    // The user drops the rejected answer of the workshop wsId from the query orderId; the action
    // is "Delete".
    public static void deleteWorkShopRejectedOrder(Context context, String action, String wsId, String orderId) {
        JSONObject data = new JSONObject();
        try {
            data.put("action", action);
            data.put("ws_id", wsId);
            data.put("order_id", orderId);
        } catch (JSONException e) {
            Log.e("obnovia", "Error JSON deleteWorkShopRejectedOrder: " + e.getMessage());
        }
        postOrderUpdate("https://backend.example/delete-workshop-rejected-order", data);
    }
}
