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
import com.obnovia.structures.obnovia.ST_Viajes_TrackingTrip;
import com.obnovia.utils.Views.Toast_Dynamic;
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
            {"Precio Gasoleo Premium", "nuevo_gasoleo_A"}, {"Provincia", "provincia"}, {"Remisión", "remision"},
            {"Rótulo", "rotulo"}, {"Tipo Venta", "tipo_ventas"}, {"% BioEtanol", "porcentaje_bioetanol"},
            {"% Éster metílico", "ester_metilico"}};

    /**
     * Downloads the fuel stations and their prices into the Estaciones table, on a thread of its
     * own. The table is replaced only once the list has arrived.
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
                        // Stations without coordinates are left out.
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
        post("https://backend.example/delete-vehicledata", data);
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
        post("https://backend.example/db-car-movement", data);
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

    // Posts data to url on a thread of its own; a failure is only logged.
    private static void post(final String url, final JSONObject data) {
        new Thread(() -> {
            JSONObject response = HTTP_Sync.RequestPOST(url, data);
            if (response == null || !"1".equals(response.optString("estado")))
                Log.e("obnovia", "Error " + url + ": " + response);
        }).start();
    }

    private static JSONObject trip(String user, String tripNumber, String startTime) {
        JSONObject data = new JSONObject();
        try {
            data.put("user", user);
            data.put("trip_number", tripNumber);
            data.put("start_time", startTime);
        } catch (JSONException e) {
            Log.e("obnovia", "Error JSON trip: " + e.getMessage());
        }
        return data;
    }

    // Marks ("1") or unmarks ("0") the user's trip as favourite on the server.
    public static void updateTrip(Context context, String user, String tripNumber, String startTime, String favorite) {
        JSONObject data = trip(user, tripNumber, startTime);
        try {
            data.put("favorite", favorite);
        } catch (JSONException e) {
            Log.e("obnovia", "Error JSON update trip: " + e.getMessage());
        }
        post("https://backend.example/update-trip", data);
    }

    // Stores the favourite trip's photos and comment on the server.
    public static void updateFavoriteTrip(Context context, String user, String tripNumber, String startTime, String stopTime,
                                          String photo1, String photo2, String photo3, String comments) {
        JSONObject data = trip(user, tripNumber, startTime);
        try {
            data.put("stop_time", stopTime);
            data.put("photo_1", photo1);
            data.put("photo_2", photo2);
            data.put("photo_3", photo3);
            data.put("comments", comments);
        } catch (JSONException e) {
            Log.e("obnovia", "Error JSON update favorite trip: " + e.getMessage());
        }
        post("https://backend.example/update-favorite-trip", data);
    }

    public static void deleteFavoriteTrip(Context context, String user, String tripNumber, String startTime, String stopTime) {
        JSONObject data = trip(user, tripNumber, startTime);
        try {
            data.put("stop_time", stopTime);
        } catch (JSONException e) {
            Log.e("obnovia", "Error JSON delete favorite trip: " + e.getMessage());
        }
        post("https://backend.example/delete-favorite-trip", data);
    }

    /**
     * Shares a trip with another user (by name and phone); they get it among their recommended
     * trips.
     */
    public static void shareTripsAmongUsers(Context context, String appUser, String contact, String phone,
                                            String tripNumber, String tripStart, String comment) {
        final JSONObject data = new JSONObject();
        try {
            data.put("user", appUser);
            data.put("contact", contact);
            data.put("phone", phone);
            data.put("trip_number", tripNumber);
            data.put("start_time", tripStart);
            data.put("comment", comment);
        } catch (JSONException e) {
            Log.e("obnovia", "Error JSON share trip: " + e.getMessage());
        }
        post("https://backend.example/share-trips-among-users", data);
    }

    // Renames the POI of the user's trip taken at time.
    public static void updatePoiDescription(Context context, String user, String tripNumber, String time, String text) {
        JSONObject data = new JSONObject();
        try {
            data.put("user", user);
            data.put("trip_number", tripNumber);
            data.put("time", time);
            data.put("data", text);
        } catch (JSONException e) {
            Log.e("obnovia", "Error JSON update poi: " + e.getMessage());
        }
        post("https://backend.example/update-poi-description", data);
    }

    /**
     * Whether the backend grants the user the permission (e.g. "change_speedlimits"). The caller
     * waits for the answer; any failure counts as not granted.
     */
    public static boolean getUserPermissions(String user, String permission) {
        final JSONObject data = new JSONObject();
        try {
            data.put("user", user);
            data.put("permission", permission);
        } catch (JSONException e) {
            Log.e("obnovia", "Error JSON user permissions: " + e.getMessage());
        }
        final boolean[] granted = {false};
        Thread request = new Thread(() -> {
            JSONObject response = HTTP_Sync.RequestPOST("https://backend-service.example/retrieve-user-permissions", data);
            granted[0] = response != null && "1".equals(response.optString("estado"))
                    && "1".equals(response.optString("permissions"));
        });
        request.start();
        try {
            request.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return granted[0];
    }

    /**
     * Stores the speed limit (m/s, as text) of the trip point's road in the Roads table and posts
     * it with the point and whether the road type was changed ("True"/"False"). With showMessage
     * the user is told whether the backend took it.
     */
    public static void insert_update_road(final boolean showMessage, Context context, ST_Viajes_TrackingTrip point,
                                          String speed, String roadTypeChanged) {
        final Context appContext = context.getApplicationContext();
        String description = point.get_Description() == null ? "" : point.get_Description();
        String[] parts = description.split(",");
        String source = parts[0].contains("street_number") || parts[0].contains("route") ? parts[0] : "";
        String name = parts.length >= 2 ? parts[1].trim() : description;
        final JSONObject data = new JSONObject();
        try {
            double speedMs = Double.parseDouble(speed);
            ObnoViaDatabase database = new ObnoViaDatabase(appContext);
            database.insertRoad(source, name, point.get_Latitude(), point.get_Longitude(), speedMs);
            database.close();
            data.put("user", commonFunctions.getAppUserID(appContext));
            data.put("latitude", point.get_Latitude());
            data.put("longitude", point.get_Longitude());
            data.put("speed", speedMs);
            data.put("type", source);
            data.put("name", name);
            data.put("description", description);
            data.put("change_road_type", roadTypeChanged);
        } catch (NumberFormatException | NullPointerException | JSONException e) {
            Log.e("obnovia", "insert_update_road: no speed limit " + speed);
            return;
        }
        final Handler mainThread = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            final JSONObject response = HTTP_Sync.RequestPOST("https://backend.example/insert-update-road", data);
            if (showMessage) {
                mainThread.post(() -> {
                    if (response != null && "1".equals(response.optString("estado")))
                        Toast_Dynamic.successMessage(appContext, appContext.getString(R.string.actualizacionOK));
                    else
                        Toast_Dynamic.errorMessage(appContext, appContext.getString(R.string.nodata));
                });
            }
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
        post("https://backend.example/update-workshop-order-wsid", data);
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
        post("https://backend.example/delete-queries-budgets", data);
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
        post("https://backend.example/update-order-status", data);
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
        post("https://backend.example/tracking-payment", data);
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
        post("https://backend.example/update-comments-valoration", data);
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
        post("https://backend.example/update-aditional-order", data);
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
        post("https://backend.example/update-change-deliverdate", data);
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
        post("https://backend.example/update-automatic-response", data);
    }

    /**
     * Stores a FollowMe relation on the backend: mainUser follows followUser with status "0"
     * (requested or denied) or "1" (authorised). action is "insert" (with the request date),
     * "update" (the status) or "delete".
     */
    public static void UpdateFollowMe(String mainUser, String followUser, String status, String date, String action) {
        final JSONObject data = new JSONObject();
        try {
            data.put("main_user", mainUser);
            data.put("follow_user", followUser);
            data.put("follow_status", status);
            data.put("follow_requestdate", date);
            data.put("action", action);
        } catch (JSONException e) {
            Log.e("followme", "Error JSON UpdateFollowMe: " + e.getMessage());
        }
        post("https://backend.example/update-followme", data);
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
        post("https://backend.example/update-workshop-order", data);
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
        post("https://backend.example/update-workshop-response", data);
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
        post("https://backend.example/delete-workshop-rejected-order", data);
    }

    // Registers the device's messaging token for the user (and their Firebase uid) on the backend,
    // so pushes reach this device.
    public static void registroServidor(Context context, String userId, String token, String uid) {
        final JSONObject data = new JSONObject();
        try {
            data.put("user_id", userId);
            data.put("reg_id", token);
            data.put("uid", uid == null ? "" : uid);
        } catch (JSONException e) {
            Log.e("obnovia", "Error JSON registro: " + e.getMessage());
        }
        post("https://backend.roadpal.example/registro_servidor", data);
    }

    // Whether the backend knows the user with this Google account id. The caller waits for the
    // answer; a failed request counts as unknown.
    public static boolean findUser(String accountId) {
        final JSONObject data = new JSONObject();
        final boolean[] found = {false};
        try {
            data.put("user_id", accountId);
        } catch (JSONException e) {
            Log.e("obnovia", "Error JSON find user: " + e.getMessage());
        }
        Thread request = new Thread(() -> {
            JSONObject response = HTTP_Sync.RequestPOST("https://backend.roadpal.example/find_usuario", data);
            found[0] = response != null && "1".equals(response.optString("estado"));
        });
        request.start();
        try {
            request.join();
        } catch (InterruptedException e) {
            Log.e("obnovia", e.toString());
        }
        return found[0];
    }
}
