/*
 * Two-way sync between the app's local content provider tables and a JSON web service, run by the
 * Android sync framework. onPerformSync stores the run's SyncResult, starts a SyncTask and spins
 * until the shared volatile running flag turns false. The task uploads each locally pending row of
 * the chosen table, or of all tables, as its own POST through the Volley queue, and counts the
 * outstanding answers in t_sync_records. Each answer either marks its row synced or leaves it
 * queued, and the answer that brings the counter to zero starts the download request. The reply to
 * that request is merged table by table into the provider with batched updates and inserts.
 * Callers choose the direction and the table through the upload and table extras that
 * sincronizarAhora puts in the sync bundle.
 */
package com.obnovia.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.SyncResult;
import android.content.SyncStats;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.obnovia.R;
import com.obnovia.provider.Contract;
import com.obnovia.provider.ObnoViaDatabase;
import com.obnovia.structures.obnovia.ST_Contacts;
import com.obnovia.structures.obnovia.ST_Refueling;
import com.obnovia.structures.obnovia.ST_RoadsReference;
import com.obnovia.structures.obnovia.ST_Viajes_FavoriteTripsDetail;
import com.obnovia.structures.obnovia.ST_Viajes_Pois;
import com.obnovia.structures.obnovia.ST_Viajes_TrackingTrip;
import com.obnovia.structures.obnovia.ST_Viajes_TripsInfo;
import com.obnovia.utils.common.cursorToJson;
import com.obnovia.utils.commonFunctions;
import com.obnovia.web.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The public fields below hold the state of one sync run. onPerformSync resets them at the start
 * of a run, and the AsyncTask thread and the Volley callbacks then read and change them. Their
 * values only mean something while a run is in progress, and each method that touches them assumes
 * that the run started in onPerformSync is the current one.
 */
public class SyncAdapter extends AbstractThreadedSyncAdapter {
    // Contiene una referencia al acceso a datos
    public ContentResolver resolver;
    /**
     * onPerformSync spins on this flag. It is volatile so that a write made on the task thread, in
     * a callback or in onSyncCanceled is seen by the waiting sync thread. Only onPerformSync sets
     * it to true. syncTables, processSyncResponse, the download error listener, updateServer,
     * SyncTask and onSyncCanceled each set it to false to end the wait.
     */
    public volatile boolean running = true;
    /**
     * Database helper that is used here only at the end of syncRoads, to call dropRoads. syncRoads
     * creates it again if it is null, and it is closed after that call.
     */
    public ObnoViaDatabase bd = null;
    /**
     * The framework's SyncResult for the current run. It is kept here because contarPendientes is
     * reached from Volley callbacks that do not receive it, and it must still pass it on to
     * requestServerData and from there to the merges.
     */
    public SyncResult syncResult;
    /**
     * Copied from the "upload" extra. When true, pending rows are sent and the download follows
     * only if at least one row was sent. When false, pending rows are sent and the run always ends
     * with a download, either at once or after the last upload answer.
     */
    public boolean upload = false;
    /**
     * Number of upload requests still waiting for an answer. updateServer sets it to the number of
     * rows queued for sending, each answer or error lowers it by one through contarPendientes, and
     * requestServerData only sends the download while it is 0. Example: 3 trips and 2 POIs pending
     * give 5, and the fifth callback brings it to 0 and sends the download.
     */
    public int t_sync_records = 0;


    /**
     * autoInitialize is passed straight to the framework. The resolver taken here serves every
     * provider query, update and batch in this class, and the database helper is only used later
     * by syncRoads.
     */
    public SyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        resolver = context.getContentResolver();
        bd = new ObnoViaDatabase(context);
    }

    /**
     * These static wrappers and accessors let the inner SyncTask reach the adapter's state and
     * methods through an explicit SyncAdapter reference. They add no logic of their own.
     */
    public static boolean isUpload(SyncAdapter syncAdapter) {
        return syncAdapter.upload;
    }

    public static void runUpdateServer(SyncAdapter syncAdapter, String table) {
        syncAdapter.updateServer(table);
    }

    public static SyncResult getSyncResult(SyncAdapter syncAdapter) {
        return syncAdapter.syncResult;
    }

    public static void runRequestServerData(SyncAdapter syncAdapter, SyncResult syncResult, String table) {
        syncAdapter.requestServerData(syncResult, table);
    }

    public static void runProcessSyncResponse(SyncAdapter syncAdapter, JSONObject response, SyncResult syncResult,
                                              String table) {
        syncAdapter.processSyncResponse(response, syncResult, table);
    }

    /**
     * Sets the flag and returns the value it was given, not the previous value.
     */
    public static boolean setRunning(SyncAdapter syncAdapter, boolean running) {
        syncAdapter.running = running;
        return running;
    }

    // Contiene la proyección usada en la consulta a los datos de la tabla TrackingTrips.
    public static final String[] PROJECTION_TRACKING = {
            "_id",
            "idRemota",
            "user",
            "car_id",
            "time",
            "track_number",
            "latitude",
            "longitude",
            "speed",
            "limitspeed",
            "calc_distance",
            "accuracy",
            "altitude",
            "aceleration",
            "bearing",
            "angle",
            "gforce",
            "event",
            "flag_criteria",
            "description",
            "sequence",
            "poi",
            "satellites"
    };

    // Contiene la proyección usada en la consulta a los datos de la tabla Trips.
    public static final String[] PROJECTION_TRIPS = {
            "_id",
            "idRemota",
            "user",
            "car_id",
            "trip_number",
            "start_time",
            "stop_time",
            "start_address",
            "stop_adress",
            "start_country",
            "stop_country",
            "trip_distance",
            "events",
            "error_events",
            "max_velocity",
            "avg_velocity",
            "total_aceleration_event",
            "total_breaking_event",
            "total_limitspeed_event",
            "total_gyre_event",
            "total_traffic_event",
            "total_curves",
            "evaluation_trip",
            "efficiency",
            "favorite"
    };

    // Contiene la proyección usada en la consulta a los datos de la tabla Favorite_trips_info.
    public static final String[] PROJECTION_FAVORITE_TRIPS = {
            "_id",
            "idRemota",
            "user",
            "trip_number",
            "start_time",
            "stop_time",
            "photo_1",
            "photo_2",
            "photo_3",
            "comments"
    };

    // Contiene la proyección usada en la consulta a los datos de la tabla Pois.
    public static final String[] PROJECTION_POIS = {
            "_id",
            "idRemota",
            "user",
            "trip_number",
            "time",
            "latitud",
            "longitud",
            "data",
            "type",
            "valoration",
    };

    // Contiene la proyección usada en la consulta a los datos de la tabla Roads.
    public static final String[] PROJECTION_ROADS = {
            "_id",
            "idRemota",
            "user",
            "type",
            "name",
            "road_reference",
            "oneway",
            "speed",
            "latitude",
            "longitude",
            "update_date",
            "is_updated",
    };

    // Contiene la proyección usada en la consulta a los datos de la tabla Contactos.
    public static final String[] PROJECTION_FRIENDS = {
            "_id",
            "idRemota",
            "user",
            "contact_id",
            "contact_name",
            "contact_phone",
            "contact_photo",
            "contact_photo_uri",
            "contact_email",
            "contact_email_type",
            "contact_pobox",
            "contact_street",
            "contact_region",
            "contact_postcode",
            "contact_country",
            "contact_address_type",
            "contact_im",
            "contact_im_type",
            "contact_organization",
            "contact_title",
    };

    // Contiene la proyección usada en la consulta a los datos de la tabla Refueling.
    public static final String[] PROJECTION_REFUELING = {
            "_id",
            "idRemota",
            "user",
            "direccion",
            "latitud",
            "localidad",
            "longitud",
            "municipio",
            "provincia",
            "rotulo",
            "fecha",
            "importe",
            "valoracion",
            "gasoleo_A",
            "gasolina_95",
            "gasolina_98",
            "nuevo_gasoleo",
            "litros",
    };

    // Proyección mínima (id local e id remoto) usada para comprobar registros en cualquier tabla.
    public static final String[] PROJECTION = {
            "_id",
            "idRemota",
    };


    /**
     * Only makes sure that the sync account exists. The account returned is discarded here, and
     * sincronizarAhora looks it up again each time it runs.
     */
    public static void inicializarSyncAdapter(Context context) {
        obtenerCuentaASincronizar(context);
    }

    /**
     * Da de alta la cuenta del usuario para sincronización de datos.
     *
     * @param context Contexto necesario para acceder a los recursos del sistema.
     * @return La cuenta que se va a utilizar para sincronizar datos.
     */
    public static Account obtenerCuentaASincronizar(Context context) {
        /* Necesario para acceder al servicio de cuentas de usuario.*/
        AccountManager accountManager =
                (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        // Crea una cuenta por defecto.
        Account cuenta = new Account(
                context.getString(R.string.app_name), "com.obnovia.sinc.account");
        /* Si no hay cuenta se da de alta.*/
        if (accountManager.getPassword(cuenta) == null) {
            /* Necesario para realizar cambios.*/
            if (!accountManager.addAccountExplicitly(cuenta, "", null)) {
                // addAccountExplicitly returns false when the account already exists or cannot be
                // added. The caller then gets null, and sincronizarAhora passes that null account
                // straight on to requestSync.
                return null;
            }
        }
        //Cuenta al día.
        Log.i("obnovia", "Cuenta de usuario obtenida: " + cuenta);
        // The account is added with an empty password, so later calls to getPassword return an
        // empty string instead of null and the add step is skipped. The account is identified by
        // the app_name string and the fixed account type, so changing either of them makes the
        // next call create a different account.
        return cuenta;
    }

    /**
     * Fuerza la sincronización de datos de forma manual.
     *
     * @param context Contexto necesario para acceder a los recursos del sistema.
     */
    public static void sincronizarAhora(Context context, boolean upload, String elemento) {
        // The expedited and manual flags ask the framework to run this sync ahead of others and
        // without regard to backoff or the user's auto-sync setting. The two custom extras below
        // are read back in onPerformSync.
        Log.i("obnovia", "Realizando petición de sincronización manual.");
        Bundle opciones = new Bundle();
        opciones.putBoolean(
                ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        opciones.putBoolean(
                ContentResolver.SYNC_EXTRAS_MANUAL, true);
        // The "upload" extra always gets an explicit value. A missing extra would also read as
        // false in onPerformSync, which means download mode.
        if (upload) {
            opciones.putBoolean("upload", true);
        } else {
            opciones.putBoolean("upload", false);
        }
        // elemento should be "All" or one of the table names that updateServer and syncTables
        // test, such as "Trips" or "Roads". A null value ends the run without contacting the
        // server, in both upload and download mode.
        opciones.putString("table", elemento);

        // The authority comes from the provider_authority string resource. The merges later apply
        // their batches with a literal authority string instead.
        ContentResolver.requestSync(
                obtenerCuentaASincronizar(context),
                context.getString(R.string.provider_authority),
                opciones);
    }

    /**
     * Called exactly once for each upload answer, whether it succeeded or failed: from
     * markRecordSynced, from both non-success paths of procesarRespuestaInsert and from each
     * Volley error listener. It lowers the counter and passes the table name of that answer to
     * requestServerData, which returns at once unless the counter has reached 0. Example: with 2
     * rows pending, the first call leaves 1 and does nothing. The second leaves 0 and sends the
     * download with the table name it received.
     */
    public void contarPendientes(String table) {
        t_sync_records--;
        Log.i("registros pendientes: ", Integer.toString(t_sync_records));
        requestServerData(syncResult, table);
    }

    /**
     * Routes a successful download reply to the merges. "All" runs all five merges in the order
     * Trips, FavoriteTrips, Refueling, Pois, Roads, and any single name runs only its own merge.
     * "Tracking" and any other name match no merge, so the reply is dropped. Each merge resets
     * syncResult.stats before it starts, so after "All" the stats show only the Roads merge.
     */
    public final void syncTables(JSONObject response, SyncResult syncResult, String table) {
        if (table.equals("All") || table.equals("Trips"))
            //*********************************************************************************************
            // Consume la información de viajes enviada por el servidor y actualiza los correspondientes *
            // datos en el dispositivo.                                                                  *
            //*********************************************************************************************
            syncTrips(response, syncResult);
        if (table.equals("All") || table.equals("FavoriteTrips"))
            //*********************************************************************************************
            // Consume la información de viajes favoritos enviada por el servidor y actualiza los        *
            // correspondientes datos en el dispositivo.                                                 *
            //*********************************************************************************************
            syncFavoriteTrips(response, syncResult);
        if (table.equals("All") || table.equals("Refueling"))
            //*****************************************************************
            // Consume la información de repostajes enviada por el servidor y *
            // actualiza los correspondientes datos en el dispositivo.        *
            //*****************************************************************
            syncRefueling(response, syncResult);
        if (table.equals("All") || table.equals("Pois"))
            //*********************************************************************
            // Consume los puntos de interés enviados por el servidor y actualiza *
            // los correspondientes datos en el dispositivo.                      *
            //*********************************************************************
            syncPois(response, syncResult);
        if (table.equals("All") || table.equals("Roads"))
            //*********************************************************************
            // Consume los datos de carreteras y velocidades enviados por el      *
            // servidor y actualiza los correspondientes datos en el dispositivo. *
            //*********************************************************************
            syncRoads(response, syncResult);
        // Cleared even when no branch matched, so every routed reply ends the wait in
        // onPerformSync. This only happens after all the merges above have finished, because they
        // run on this same thread.
        running = false;
    }

    //--------------------------------------
    // Métodos de obtención de arrays de STs
    //--------------------------------------
    public List<ST_Viajes_TripsInfo> getArrayListTrips(JSONObject response) {
        // Builds the list from the "Trips" array. A missing "Trips" key, a missing field or a
        // value of the wrong type throws inside the loop, and the catch logs it and returns what
        // was parsed up to that point. One bad element therefore drops itself and every element
        // after it. getString turns a JSON null into the text "null" rather than a Java null,
        // which the merge then compares and stores as text.
        List<ST_Viajes_TripsInfo> lista = new ArrayList<>();
        JSONArray colJasonElements = null;
        ST_Viajes_TripsInfo elemento;

        try {
            if (!response.equals(new JSONObject())) {
                colJasonElements = response.getJSONArray("Trips");
                for (int i = 0; i < colJasonElements.length(); i++) {
                    JSONObject jsonObject = colJasonElements.getJSONObject(i);
                    elemento = new ST_Viajes_TripsInfo(
                            jsonObject.getString("sync_id"),
                            jsonObject.getString("user"),
                            jsonObject.getLong("trip_number"),
                            jsonObject.getString("start_time"),
                            jsonObject.getString("stop_time"),
                            jsonObject.getString("start_address"),
                            jsonObject.getString("stop_adress"),
                            jsonObject.getString("start_country"),
                            jsonObject.getString("stop_country"),
                            jsonObject.getDouble("trip_distance"),
                            jsonObject.getLong("events"),
                            jsonObject.getLong("error_events"),
                            jsonObject.getDouble("max_velocity"),
                            jsonObject.getDouble("avg_velocity"),
                            jsonObject.getInt("total_aceleration_event"),
                            jsonObject.getInt("total_breaking_event"),
                            jsonObject.getInt("total_limitspeed_event"),
                            jsonObject.getInt("total_gyre_event"),
                            jsonObject.getInt("total_traffic_event"),
                            jsonObject.getInt("total_curves"),
                            jsonObject.getDouble("evaluation_trip"),
                            jsonObject.getDouble("efficiency"),
                            jsonObject.getInt("favorite"),
                            jsonObject.getString("car_id")
                    );
                    lista.add(elemento);
                }
            }
        } catch (Exception e) {
            Log.e("obnovia", e.getMessage());
        }
        return lista;
    }

    /**
     * Same parsing and stop-at-first-error rule as getArrayListTrips, applied to the
     * "FavoriteTrips" array. The three photo fields are checked with isNull first. A JSON null or
     * an absent photo key therefore becomes a Java null instead of the text "null" or an
     * exception, and the merge does not compare a null photo.
     */
    public List<ST_Viajes_FavoriteTripsDetail> getArrayListFavoriteTrips(JSONObject response) {
        List<ST_Viajes_FavoriteTripsDetail> lista = new ArrayList<>();
        JSONArray colJasonElements = null;
        ST_Viajes_FavoriteTripsDetail elemento;

        try {
            if (!response.equals(new JSONObject())) {
                colJasonElements = response.getJSONArray("FavoriteTrips");
                for (int i = 0; i < colJasonElements.length(); i++) {
                    JSONObject jsonObject = colJasonElements.getJSONObject(i);
                    elemento = new ST_Viajes_FavoriteTripsDetail(
                            jsonObject.getString("sync_id"),
                            jsonObject.getString("user"),
                            jsonObject.getLong("trip_number"),
                            jsonObject.getString("start_time"),
                            jsonObject.getString("stop_time"),
                            jsonObject.isNull("photo_1") ? null : jsonObject.getString("photo_1"),
                            jsonObject.isNull("photo_2") ? null : jsonObject.getString("photo_2"),
                            jsonObject.isNull("photo_3") ? null : jsonObject.getString("photo_3"),
                            jsonObject.getString("comments")
                    );
                    lista.add(elemento);
                }
            }
        } catch (Exception e) {
            Log.e("obnovia", e.getMessage());
        }
        return lista;
    }

    /**
     * Parses the "TrackingTrips" array with the same rule that a bad element ends the list. The
     * arguments follow the ST_Viajes_TrackingTrip constructor, not PROJECTION_TRACKING: satellites
     * comes right after altitude, and sync_date and a fixed 0 come last. Any edit must keep that
     * order, because neighbouring arguments of the same type would not fail to compile if they
     * were swapped.
     */
    public List<ST_Viajes_TrackingTrip> getArrayListTrackingTrip(JSONObject response) {
        List<ST_Viajes_TrackingTrip> lista = new ArrayList<>();
        JSONArray colJasonElements;
        ST_Viajes_TrackingTrip elemento;

        try {
            if (!response.equals(new JSONObject())) {
                colJasonElements = response.getJSONArray("TrackingTrips");
                for (int i = 0; i < colJasonElements.length(); i++) {
                    JSONObject jsonObject = colJasonElements.getJSONObject(i);

                    elemento = new ST_Viajes_TrackingTrip(
                            jsonObject.getString("sync_id"),
                            jsonObject.getString("time"),
                            jsonObject.getString("user"),
                            jsonObject.getLong("track_number"),
                            jsonObject.getDouble("latitude"),
                            jsonObject.getDouble("longitude"),
                            jsonObject.getDouble("speed"),
                            jsonObject.getDouble("limitspeed"),
                            jsonObject.getDouble("calc_distance"),
                            jsonObject.getDouble("accuracy"),
                            jsonObject.getDouble("altitude"),
                            jsonObject.getInt("satellites"),
                            jsonObject.getDouble("aceleration"),
                            jsonObject.getDouble("angle"),
                            jsonObject.getDouble("gforce"),
                            jsonObject.getDouble("bearing"),
                            jsonObject.getString("event"),
                            jsonObject.getInt("flag_criteria"),
                            jsonObject.getString("description"),
                            jsonObject.getInt("sequence"),
                            jsonObject.getString("poi"),
                            jsonObject.getString("sync_date"),
                            jsonObject.getString("car_id"),
                            0
                    );
                    lista.add(elemento);
                }
            }
        } catch (Exception e) {
            Log.e("error", e.getMessage());
        }

        return lista;
    }

    /**
     * Parses the "Friends" array into ST_Contacts. Every field is read with getString, so each one
     * must be present. A missing contact field ends the list at that element, and JSON nulls
     * arrive as the text "null".
     */
    public List<ST_Contacts> getArrayListFriends(JSONObject response) {
        List<ST_Contacts> lista = new ArrayList<>();
        JSONArray colJasonElements = null;
        ST_Contacts elemento;

        try {
            if (!response.equals(new JSONObject())) {
                colJasonElements = response.getJSONArray("Friends");
                for (int i = 0; i < colJasonElements.length(); i++) {
                    JSONObject jsonObject = colJasonElements.getJSONObject(i);
                    elemento = new ST_Contacts(
                            jsonObject.getString("sync_id"),
                            jsonObject.getString("user"),
                            jsonObject.getString("contact_id"),
                            jsonObject.getString("contact_name"),
                            jsonObject.getString("contact_phone"),
                            jsonObject.getString("contact_photo"),
                            jsonObject.getString("contact_photo_uri"),
                            jsonObject.getString("contact_email"),
                            jsonObject.getString("contact_email_type"),

                            jsonObject.getString("contact_pobox"),
                            jsonObject.getString("contact_street"),
                            jsonObject.getString("contact_region"),
                            jsonObject.getString("contact_postcode"),
                            jsonObject.getString("contact_country"),
                            jsonObject.getString("contact_address_type"),

                            jsonObject.getString("contact_im"),
                            jsonObject.getString("contact_im_type"),
                            jsonObject.getString("contact_organization"),
                            jsonObject.getString("contact_title")
                    );
                    lista.add(elemento);
                }
            }
        } catch (Exception e) {
            Log.e("obnovia", e.getMessage());
        }

        return lista;
    }

    /**
     * Parses the "Roads" array. Unlike the other parsers, this call passes user before sync_id.
     * Both are strings, so a swap would still compile, and the order has to follow
     * ST_RoadsReference's constructor exactly. speed, latitude and longitude are read as doubles,
     * and the insert pass later uses speed to skip segments.
     */
    public List<ST_RoadsReference> getArrayListRoads(JSONObject response) {
        List<ST_RoadsReference> lista = new ArrayList<>();
        JSONArray colJasonElements = null;
        ST_RoadsReference elemento;

        try {
            if (!response.equals(new JSONObject())) {
                colJasonElements = response.getJSONArray("Roads");
                for (int i = 0; i < colJasonElements.length(); i++) {
                    JSONObject jsonObject = colJasonElements.getJSONObject(i);
                    elemento = new ST_RoadsReference(
                            jsonObject.getString("user"),
                            jsonObject.getString("sync_id"),
                            jsonObject.getString("type"),
                            jsonObject.getString("name"),
                            jsonObject.getString("road_reference"),
                            jsonObject.getString("oneway"),
                            jsonObject.getDouble("speed"),
                            jsonObject.getDouble("latitude"),
                            jsonObject.getDouble("longitude"),
                            jsonObject.getString("update_date"),
                            jsonObject.getString("is_updated")
                    );
                    lista.add(elemento);
                }
            }
        } catch (Exception e) {
            Log.e("obnovia", e.getMessage());
        }
        return lista;
    }

    /**
     * Parses the "Pois" array. trip_number is read here with getString, whereas the trips parser
     * reads it with getLong, so a POI keeps the trip number in the text form the server sent.
     * latitud, longitud and valoration are read as doubles.
     */
    public List<ST_Viajes_Pois> getArrayListPois(JSONObject response) {
        List<ST_Viajes_Pois> lista = new ArrayList<>();
        JSONArray colJasonElements = null;
        ST_Viajes_Pois elemento;

        try {
            if (!response.equals(new JSONObject())) {
                colJasonElements = response.getJSONArray("Pois");
                for (int i = 0; i < colJasonElements.length(); i++) {
                    JSONObject jsonObject = colJasonElements.getJSONObject(i);
                    elemento = new ST_Viajes_Pois(
                            jsonObject.getString("sync_id"),
                            jsonObject.getString("user"),
                            jsonObject.getString("trip_number"),
                            jsonObject.getString("time"),
                            jsonObject.getDouble("latitud"),
                            jsonObject.getDouble("longitud"),
                            jsonObject.getString("data"),
                            jsonObject.getString("type"),
                            jsonObject.getDouble("valoration")
                    );
                    lista.add(elemento);
                }
            }
        } catch (Exception e) {
            Log.e("obnovia", e.getMessage());
        }
        return lista;
    }

    /**
     * Parses the "Refueling" array. importe is read with getInt, so a fractional amount such as
     * 12.5 becomes 12, while latitud and longitud stay strings. The four fuel prices are passed in
     * the order gasoleo_A, nuevo_gasoleo, gasolina_95, gasolina_98, which is the constructor's
     * order and not the column order of PROJECTION_REFUELING.
     */
    public List<ST_Refueling> getArrayListRefueling(JSONObject response) {
        List<ST_Refueling> lista = new ArrayList<>();
        JSONArray colJasonElements = null;
        ST_Refueling elemento;

        try {
            if (!response.equals(new JSONObject())) {
                colJasonElements = response.getJSONArray("Refueling");
                for (int i = 0; i < colJasonElements.length(); i++) {
                    JSONObject jsonObject = colJasonElements.getJSONObject(i);
                    elemento = new ST_Refueling(
                            jsonObject.getString("sync_id"),
                            jsonObject.getString("user"),
                            jsonObject.getString("direccion"),
                            jsonObject.getString("latitud"),
                            jsonObject.getString("localidad"),
                            jsonObject.getString("longitud"),
                            jsonObject.getString("municipio"),
                            jsonObject.getString("provincia"),
                            jsonObject.getString("rotulo"),
                            jsonObject.getString("fecha"),
                            jsonObject.getInt("importe"),
                            jsonObject.getDouble("valoracion"),
                            jsonObject.getString("gasoleo_A"),
                            jsonObject.getString("nuevo_gasoleo"),
                            jsonObject.getString("gasolina_95"),
                            jsonObject.getString("gasolina_98"),
                            jsonObject.getDouble("litros")
                    );
                    lista.add(elemento);
                }
            }
        } catch (Exception e) {
            Log.e("error refueling array", e.getMessage());
        }
        return lista;
    }

    //--------------------------------
    // Llenado de la base local de datos
    //--------------------------------
    public final void syncFavoriteTrips(JSONObject response, SyncResult syncResult) {
        // Merges the downloaded favourite trips into the local table. Server rows are indexed by
        // sync_id. Each local row already acknowledged by the server is matched by its idRemota,
        // compared field by field and overwritten by an update if anything differs. Server rows
        // left unmatched become inserts unless a row with the same idRemota and start_time already
        // exists. Local rows that are missing from the reply are left as they are, because nothing
        // is deleted, and all operations are applied together as one batch.
        String id;
        String user;
        long trip;
        String time_start;
        String time_end;
        String photo_1;
        String photo_2;
        String photo_3;
        String comment;
        ST_Viajes_FavoriteTripsDetail elemento;

        //................................................
        // Fuerza la activación del recolector de basura *
        //................................................
        commonFunctions.GarbageCollector();

        //..........................
        // Reinicia estadísticas   *
        //..........................
        final SyncStats stats = syncResult.stats;
        // stats belongs to the SyncResult that every merge of the run shares, so this reset
        // discards the counts of the merge that ran before it. No code in this class ever raises
        // numDeletes; it is zeroed here only so the apply test below starts clean.
        stats.numInserts = 0L;
        stats.numUpdates = 0L;
        stats.numDeletes = 0L;
        stats.numEntries = 0L;

        //.......................
        // Recupera registros   *
        //.......................
        Log.i("obnovia", "--------------------------------------------------------------------- .");
        Log.i("obnovia", "Favorite Trips.");
        Log.i("obnovia", "--------------------------------------------------------------------- .");
        // The parser never returns null: a reply without this array gives an empty list, and the
        // merge then only scans the local rows and schedules nothing.
        List<ST_Viajes_FavoriteTripsDetail> elementos = getArrayListFavoriteTrips(response);

        // *********************************************************************************************************
        // Realiza un merge, con el contenido de nuestra base de datos local con el obtenido desde el servidor.   *
        // *********************************************************************************************************
        // Construye un mapa, indexado por el identificador de los viajes recibidos del servidor.
        ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
        // Keyed by the server's sync_id. If the reply holds the same sync_id twice, the later
        // element replaces the earlier one. Entries are removed as local rows claim them, so the
        // entries left after the scan are the candidates for insertion.
        HashMap<String, ST_Viajes_FavoriteTripsDetail> expectedMap = new HashMap<String, ST_Viajes_FavoriteTripsDetail>();

        try {
            for (ST_Viajes_FavoriteTripsDetail e : elementos) {
                expectedMap.put(e.getId(), e);
            }

            // Hago una petición para que me traiga los registros ya sincronizados.
            Uri peticionUri = Contract.CONTENT_TABLE_INFO_FAVORITE_TRIPS;

            // Con la proyección ya creada y la URI de la petición, realizo la solicitud.
            Cursor querySentTrips = resolver.query(peticionUri, PROJECTION_FAVORITE_TRIPS, "pendiente_insercion = 0 ", null, null);

            // Only rows the server has already acknowledged (pendiente_insercion = 0) take part in
            // the update pass. Rows still waiting to upload are left out here, but the existence
            // check in the insert pass still finds them. Column positions follow
            // PROJECTION_FAVORITE_TRIPS: 1 idRemota, 2 user, 3 trip_number, 4 start_time, 5
            // stop_time, 6 to 8 the photos and 9 comments.
            Log.i("obnovia", "Se encontraron " + querySentTrips.getCount() + " registros locales.");
            while (querySentTrips.moveToNext()) {
                // numEntries counts every acknowledged local row that is scanned, whether or not
                // it matches a server row.
                syncResult.stats.numEntries++;

                id = querySentTrips.getString(1);

                elemento = expectedMap.get(id);
                // A local row with no counterpart in the reply is kept unchanged and is not
                // counted in numUpdates.
                if (elemento == null) {
                    continue;
                } else {
                    // Removing the matched entry is what keeps this server row out of the insert
                    // pass. If a second local row carries the same idRemota, it finds no entry and
                    // is skipped, so only the first such row in cursor order is ever updated.
                    expectedMap.remove(id);
                    user = querySentTrips.getString(2);
                    trip = querySentTrips.getLong(3);
                    time_start = querySentTrips.getString(4);
                    time_end = querySentTrips.getString(5);
                    photo_1 = querySentTrips.getString(6);
                    photo_2 = querySentTrips.getString(7);
                    photo_3 = querySentTrips.getString(8);
                    comment = querySentTrips.getString(9);

                    /*Realiza los cambios.*/
                    Uri existingUri =
                            Contract.CONTENT_TABLE_INFO_FAVORITE_TRIPS.buildUpon()
                                    .appendPath(id).build();

                    // The update URI carries the remote id as its last path segment, not the local
                    // _id. Which row that path selects is decided by the provider's handling of
                    // the URI.
                    boolean b_user = false;
                    boolean b_trip = false;
                    boolean b_time_start = false;
                    boolean b_time_end = false;
                    boolean b_photo1 = false;
                    boolean b_photo2 = false;
                    boolean b_photo3 = false;
                    boolean b_comment = false;
                    // A null server field is not compared, so on its own it never schedules an
                    // update. Once any other field differs, the update writes every field, and a
                    // null is then written too.
                    if (elemento.getUser() != null) {
                        b_user = !elemento.getUser().equals(user);
                    }
                    // trip_number has no null guard, so it is compared on every matched row,
                    // unlike the text fields below.
                    b_trip = !(elemento.getTripNumber() == trip);

                    if (elemento.getTimeStart() != null) {
                        b_time_start = !elemento.getTimeStart().equals(time_start);
                    }
                    if (elemento.getTimeStop() != null) {
                        b_time_end = !elemento.getTimeStop().equals(time_end);
                    }

                    if (elemento.getPhoto_1() != null) {
                        b_photo1 = !elemento.getPhoto_1().equals(photo_1);
                    }
                    if (elemento.getPhoto_2() != null) {
                        b_photo2 = !elemento.getPhoto_2().equals(photo_2);
                    }
                    if (elemento.getPhoto_3() != null) {
                        b_photo3 = !elemento.getPhoto_3().equals(photo_3);
                    }
                    if (elemento.getComment() != null) {
                        b_comment = !elemento.getComment().equals(comment);
                    }

                    // One differing field is enough to rewrite all eight columns. idRemota is not
                    // among them, so the matching key never changes. Example: if only comments
                    // differ, user, trip_number, both times and all three photos are also
                    // rewritten with the server's values.
                    if (b_user || b_trip || b_time_start || b_time_end || b_time_end || b_photo1 || b_photo2 || b_photo3 || b_comment) {
                        // Acaba hacer el update
                        Log.i("obnovia", "Programando actualización de: " + existingUri);

                        ContentProviderOperation op =
                                ContentProviderOperation.newUpdate(existingUri)
                                        .withValue("user", elemento.getUser())
                                        .withValue("trip_number", elemento.getTripNumber())
                                        .withValue("start_time", elemento.getTimeStart())
                                        .withValue("stop_time", elemento.getTimeStop())
                                        .withValue("photo_1", elemento.getPhoto_1())
                                        .withValue("photo_2", elemento.getPhoto_2())
                                        .withValue("photo_3", elemento.getPhoto_3())
                                        .withValue("comments", elemento.getComment())
                                        .build();
                        batch.add(op);
                        // numUpdates counts scheduled operations, not rows actually changed. It is
                        // raised before the batch runs and keeps its value if applyBatch later
                        // fails.
                        ++syncResult.stats.numUpdates;
                    }
                }
            }
            querySentTrips.close();

            // Recorre todos los datos obtenidos desde el servidor e inserta los nuevos viajes en la base de datos local.
            for (ST_Viajes_FavoriteTripsDetail e : expectedMap.values()) {
                /*Hace una consulta previa para asegurarse que el registro no exista previamente. */
                String selecion = "idRemota=? AND start_time=?";
                // The insert check tests idRemota together with start_time and does not filter on
                // pendiente_insercion, so a local row with both values, whether synced or still
                // pending, blocks a second copy. A row with the same idRemota but a different
                // start_time does not block it. The time is joined to an empty string, so a null
                // start_time is bound as the text "null".
                String[] argumentos = new String[]{String.valueOf(e.getId()), ""
                        + e.getTimeStart()};
                Cursor siExiste = resolver.query(peticionUri, PROJECTION_FAVORITE_TRIPS, selecion, argumentos, null);
                // Any number of matching rows, one or more, blocks the insert, and the skipped row
                // is not counted.
                if (siExiste.getCount() >= 1) {
                    Log.i("obnovia", "Registro ya existe: " + e.getId());
                } else {
                    Log.i("obnovia", "Programando inserción de: " + e.getId());
                    // The insert sets neither pendiente_insercion nor estado, so those columns get
                    // whatever value the table or the provider gives a new row. Only a row that
                    // ends up with pendiente_insercion 0 takes part in the next update pass.
                    ContentProviderOperation op =
                            ContentProviderOperation.newInsert(Contract.CONTENT_TABLE_INFO_FAVORITE_TRIPS)
                                    .withValue("idRemota", e.getId())
                                    .withValue("user", e.getUser())
                                    .withValue("trip_number", e.getTripNumber())
                                    .withValue("start_time", e.getTimeStart())
                                    .withValue("stop_time", e.getTimeStop())
                                    .withValue("photo_1", e.getPhoto_1())
                                    .withValue("photo_2", e.getPhoto_2())
                                    .withValue("photo_3", e.getPhoto_3())
                                    .withValue("comments", e.getComment())
                                    .build();
                    batch.add(op);
                    ++syncResult.stats.numInserts;
                }
                siExiste.close();
            }
            // The batch is applied only when at least one insert or update was scheduled;
            // otherwise the provider is neither written to nor notified.
            if (stats.numInserts > 0 ||
                    stats.numUpdates > 0 ||
                    stats.numDeletes > 0) {
                Log.i("obnovia", "Aplicando operaciones...");
                try {
                    // applyBatch runs the operations in list order against the literal authority
                    // string. A RemoteException or OperationApplicationException is only logged,
                    // so notifyChange still fires below and the stats keep the counts of
                    // operations that may not have been applied.
                    resolver.applyBatch("com.obnovia", batch);
                } catch (RemoteException | OperationApplicationException e) {
                    Log.e("obnovia", e.getMessage());
                }
                // Passing false for syncToNetwork tells the framework that this change does not
                // need uploading, so writing server data into the provider does not request
                // another sync.
                resolver.notifyChange(Contract.CONTENT_TABLE_INFO_FAVORITE_TRIPS, null, false);
                Log.i("obnovia", "Sincronización finalizada.");
            } else {
                Log.i("obnovia", "No se requiere sincronización");
            }
        } catch (Exception e) {
            Log.e("obnovia", e.getMessage());
        }

        if (elementos != null) {
            elementos.clear();
        }
        batch.clear();
        expectedMap.clear();
    }

    /**
     * Same merge as syncFavoriteTrips, applied to the trips table, with three differences. Columns
     * are read by name through getColumnIndex, except idRemota, which is read at position 1. All
     * columns are read for every acknowledged local row before the map lookup, even when the row
     * is then skipped. The insert pass checks idRemota alone.
     */
    public final void syncTrips(JSONObject response, SyncResult syncResult) {
        String id;
        String user;
        String carID;
        long info_currentTrip;
        String info_trackTime;
        String info_trackEndTime;
        String info_trackStartAddress;
        String info_trackEndAddress;
        String info_country_start;
        String info_country_end;
        double info_distance;
        long inf_events;
        long inf_error_events;
        double info_maxSpeed;
        double info_avgSpeed;
        int tae;
        int tbe;
        int tle;
        int tge;
        int tte;
        int tcu;
        double evaluation;
        double efficient;
        int favorite;

        ST_Viajes_TripsInfo elemento;

        //................................................
        // Fuerza la activación del recolector de basura *
        //................................................
        commonFunctions.GarbageCollector();
        //..........................
        // Reinicia estadísticas   *
        //..........................
        final SyncStats stats = syncResult.stats;
        stats.numInserts = 0;
        stats.numUpdates = 0;
        stats.numDeletes = 0;
        stats.numEntries = 0;

        //.....................
        // Recupera elementos *
        //.....................
        Log.i("obnovia", "--------------------------------------------------------------------- .");
        Log.i("obnovia", "Trips.");
        Log.i("obnovia", "--------------------------------------------------------------------- .");
        List<ST_Viajes_TripsInfo> lista = getArrayListTrips(response);

        //========================================================================
        // Realiza un merge, con el contenido de nuestra base de datos con el fichero proporcionado por el servidor.
        // Construye un mapa, indexado por el identificador de los viajes recibidos del servidor.
        //========================================================================
        ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
        HashMap<String, ST_Viajes_TripsInfo> expectedMap = new HashMap<String, ST_Viajes_TripsInfo>();

        try {
            for (ST_Viajes_TripsInfo e : lista) {
                expectedMap.put(e.getId(), e);
            }

            Uri peticionUri = Contract.CONTENT_TABLE_INFO_TRIPS;
            Cursor querySentTrips = resolver.query(peticionUri, PROJECTION_TRIPS, "pendiente_insercion = 0 ", null, null);

            // The count logged here covers only acknowledged rows; rows still pending upload are
            // not part of the scan.
            Log.i("obnovia", "Se encontraron " + querySentTrips.getCount() + " registros locales.");
            while (querySentTrips.moveToNext()) {
                syncResult.stats.numEntries++;

                // Position 1 is idRemota in PROJECTION_TRIPS. The other reads below look their
                // columns up by name, so reordering the projection affects only this one read.
                id = querySentTrips.getString(1);

                //=====================
                // Recupera los datos *
                //=====================
                /* INFORMACION VIAJE */
                user = querySentTrips.getString(querySentTrips.getColumnIndex("user"));
                carID = querySentTrips.getString(querySentTrips.getColumnIndex("car_id"));
                info_currentTrip = querySentTrips.getLong(querySentTrips.getColumnIndex("trip_number"));
                info_trackTime = querySentTrips.getString(querySentTrips.getColumnIndex("start_time"));
                info_trackEndTime = querySentTrips.getString(querySentTrips.getColumnIndex("stop_time"));
                info_trackStartAddress = querySentTrips.getString(querySentTrips.getColumnIndex("start_address"));
                info_trackEndAddress = querySentTrips.getString(querySentTrips.getColumnIndex("stop_adress"));
                info_country_start = querySentTrips.getString(querySentTrips.getColumnIndex("start_country"));
                info_country_end = querySentTrips.getString(querySentTrips.getColumnIndex("stop_country"));
                info_distance = querySentTrips.getDouble(querySentTrips.getColumnIndex("trip_distance"));

                /* INFORMACION EVENTOS DEL VIAJE */
                inf_events = querySentTrips.getLong(querySentTrips.getColumnIndex("events"));
                inf_error_events = querySentTrips.getLong(querySentTrips.getColumnIndex("error_events"));

                info_maxSpeed = querySentTrips.getDouble(querySentTrips.getColumnIndex("max_velocity"));
                info_avgSpeed = querySentTrips.getDouble(querySentTrips.getColumnIndex("avg_velocity"));

                tae = querySentTrips.getInt(querySentTrips.getColumnIndex("total_aceleration_event"));
                tbe = querySentTrips.getInt(querySentTrips.getColumnIndex("total_breaking_event"));
                tle = querySentTrips.getInt(querySentTrips.getColumnIndex("total_limitspeed_event"));
                tge = querySentTrips.getInt(querySentTrips.getColumnIndex("total_gyre_event"));
                tcu = querySentTrips.getInt(querySentTrips.getColumnIndex("total_curves"));
                tte = querySentTrips.getInt(querySentTrips.getColumnIndex("total_traffic_event"));

                evaluation = querySentTrips.getDouble(querySentTrips.getColumnIndex("evaluation_trip"));
                efficient = querySentTrips.getDouble(querySentTrips.getColumnIndex("efficiency"));
                favorite = querySentTrips.getInt(querySentTrips.getColumnIndex("favorite"));

                elemento = expectedMap.get(id);

                if (elemento == null) {
                    continue;
                } else {
                    // Once a local row has claimed this server row, later local rows with the same
                    // idRemota find no entry and are skipped.
                    expectedMap.remove(id);

                    Uri existingUri =
                            Contract.CONTENT_TABLE_INFO_TRIPS.buildUpon()
                                    .appendPath(id).build();

                    boolean b_user = false;
                    boolean b_trip;
                    boolean b_time_start = false;
                    boolean b_time_end = false;
                    boolean b_start_address = false;
                    boolean b_end_address = false;
                    boolean b_distance;
                    boolean b_events;
                    boolean b_error_events;
                    boolean b_max_speed;
                    boolean b_avg_speed;
                    boolean b_efficiency;
                    boolean b_tae;
                    boolean b_tbe;
                    boolean b_tle;
                    boolean b_tge;
                    boolean b_tte;
                    boolean b_evaluation;
                    boolean b_favorite;
                    boolean b_country_start = false;
                    boolean b_country_end = false;
                    boolean b_tcu;

                    //Comparación de los datos.
                    if (elemento.getUser() != null) {
                        b_user = !elemento.getUser().equals(user);
                    }
                    b_trip = elemento.getTripNumber() != info_currentTrip;
                    if (elemento.getTimeStart() != null) {
                        b_time_start = !elemento.getTimeStart().equals(info_trackTime);
                    }
                    if (elemento.getTimeStop() != null) {
                        b_time_end = !elemento.getTimeStop().equals(info_trackEndTime);
                    }
                    if (elemento.getStartAddress() != null) {
                        b_start_address = !elemento.getStartAddress().equals(info_trackStartAddress);
                    }
                    if (elemento.getStopAddress() != null) {
                        b_end_address = !elemento.getStopAddress().equals(info_trackEndAddress);
                    }
                    // The doubles are compared as boxed Double values with equals, which compares
                    // exact bit patterns. 0.0 and -0.0 therefore count as different and NaN counts
                    // as equal to NaN. A server value of 12.30 and a stored 12.3 parse to the same
                    // double and count as equal.
                    b_distance = !elemento.getTripDistance().equals(Double.valueOf(info_distance));
                    b_events = elemento.getEvents() != inf_events;
                    b_error_events = elemento.getErrorEvents() != inf_error_events;
                    b_max_speed = !elemento.getMaxVelocity().equals(Double.valueOf(info_maxSpeed));
                    b_avg_speed = !elemento.getAvgVelocity().equals(Double.valueOf(info_avgSpeed));
                    b_efficiency = !elemento.getEfficiency().equals(Double.valueOf(efficient));
                    b_tae = elemento.getTae() != tae;
                    b_tbe = elemento.getTbe() != tbe;
                    b_tle = elemento.getTle() != tle;
                    b_tge = elemento.getTge() != tge;
                    b_tte = elemento.getTte() != tte;
                    b_evaluation = !elemento.getEvaluation().equals(Double.valueOf(evaluation));
                    b_favorite = elemento.getFavorite() != favorite;
                    if (elemento.getStartCountry() != null) {
                        b_country_start = !elemento.getStartCountry().equals(info_country_start);
                    }
                    if (elemento.getStopCountry() != null) {
                        b_country_end = !elemento.getStopCountry().equals(info_country_end);
                    }
                    b_tcu = elemento.getTcu() != tcu;

                    // car_id is written by the update but is not one of the compared fields. A
                    // trip whose only change is its car_id is not updated, while any other
                    // difference also rewrites car_id together with the rest.
                    if (b_user || b_trip || b_time_start || b_time_end || b_start_address || b_end_address
                            || b_distance || b_events || b_error_events || b_max_speed || b_avg_speed
                            || b_efficiency || b_tae || b_tbe || b_tle || b_tge || b_tte || b_evaluation
                            || b_favorite || b_country_start || b_country_end || b_tcu) {
                        //=====================================================================================
                        // Asignación a una nueva fila <de una tabla> el valor de los campos correspondientes *
                        //=====================================================================================
                        Log.i("obnovia", "Programando actualización de: " + existingUri);
                        ContentProviderOperation op =
                                ContentProviderOperation.newUpdate(existingUri)
                                        .withValue("user", elemento.getUser())
                                        .withValue("car_id", elemento.getCarID())
                                        .withValue("trip_number", elemento.getTripNumber())
                                        .withValue("start_time", elemento.getTimeStart())
                                        .withValue("stop_time", elemento.getTimeStop())
                                        .withValue("start_address", elemento.getStartAddress())
                                        .withValue("stop_adress", elemento.getStopAddress())
                                        .withValue("start_country", elemento.getStartCountry())
                                        .withValue("stop_country", elemento.getStopCountry())
                                        .withValue("trip_distance", elemento.getTripDistance())
                                        .withValue("events", elemento.getEvents())
                                        .withValue("error_events", elemento.getErrorEvents())
                                        .withValue("max_velocity", elemento.getMaxVelocity())
                                        .withValue("avg_velocity", elemento.getAvgVelocity())
                                        .withValue("efficiency", elemento.getEfficiency())
                                        .withValue("total_aceleration_event", elemento.getTae())
                                        .withValue("total_breaking_event", elemento.getTbe())
                                        .withValue("total_limitspeed_event", elemento.getTle())
                                        .withValue("total_gyre_event", elemento.getTge())
                                        .withValue("total_traffic_event", elemento.getTte())
                                        .withValue("total_curves", elemento.getTcu())
                                        .withValue("evaluation_trip", elemento.getEvaluation())
                                        .withValue("favorite", elemento.getFavorite())
                                        .build();
                        batch.add(op);
                        ++syncResult.stats.numUpdates;
                    }
                }
            }
            querySentTrips.close();

            // Recorre todos los datos obtenidos desde el servidor e inserta los nuevos viajes en la base de datos local.
            for (ST_Viajes_TripsInfo e : expectedMap.values()) {

                /*Hace una consulta previa para asegurarse que el registro no exista previamente. */
                String selecion = "idRemota=?";
                // The existence check uses idRemota alone, whereas favourites, POIs and refuelings
                // also match on a time or a date. Any local trip row that carries this id, pending
                // or synced, blocks the insert.
                String[] argumentos = new String[]{e.getId()};
                Cursor siExiste = resolver.query(peticionUri, PROJECTION_TRIPS, selecion, argumentos, null);
                if (siExiste.getCount() >= 1) {
                    Log.i("obnovia", "Registro ya existe: " + e.getId());
                } else {

                    Log.i("obnovia", "Programando inserción de Trips: " + e.getId());


                    // Aquí es donde se inserta el nuevo registro con los datos de su respectivo viaje.
                    ContentProviderOperation op =
                            ContentProviderOperation.newInsert(Contract.CONTENT_TABLE_INFO_TRIPS)
                                    .withValue("idRemota", e.getId())
                                    .withValue("user", e.getUser())
                                    .withValue("car_id", e.getCarID())
                                    .withValue("trip_number", e.getTripNumber())
                                    .withValue("start_time", e.getTimeStart())
                                    .withValue("stop_time", e.getTimeStop())
                                    .withValue("start_address", e.getStartAddress())
                                    .withValue("stop_adress", e.getStopAddress())
                                    .withValue("start_country", e.getStartCountry())
                                    .withValue("stop_country", e.getStopCountry())
                                    .withValue("trip_distance", e.getTripDistance())
                                    .withValue("events", e.getEvents())
                                    .withValue("error_events", e.getErrorEvents())
                                    .withValue("max_velocity", e.getMaxVelocity())
                                    .withValue("avg_velocity", e.getAvgVelocity())
                                    .withValue("efficiency", e.getEfficiency())
                                    .withValue("total_aceleration_event", e.getTae())
                                    .withValue("total_breaking_event", e.getTbe())
                                    .withValue("total_limitspeed_event", e.getTle())
                                    .withValue("total_gyre_event", e.getTge())
                                    .withValue("total_traffic_event", e.getTte())
                                    .withValue("total_curves", e.getTcu())
                                    .withValue("evaluation_trip", e.getEvaluation())
                                    .withValue("favorite", e.getFavorite())
                                    .build();
                    batch.add(op);
                    ++syncResult.stats.numInserts;
                }
                siExiste.close();
            }
            if (stats.numInserts > 0 ||
                    stats.numUpdates > 0 ||
                    stats.numDeletes > 0) {
                Log.i("obnovia", "Aplicando operaciones...");
                try {
                    resolver.applyBatch("com.obnovia", batch);
                } catch (RemoteException | OperationApplicationException e) {
                    Log.e("obnovia", e.getMessage());
                }
                // Only the trips URI is notified, and observers of other tables get nothing from
                // this merge.
                resolver.notifyChange(Contract.CONTENT_TABLE_INFO_TRIPS, null, false);
                Log.i("obnovia", "Sincronización finalizada.");
            } else {
                Log.i("obnovia", "No se requiere sincronización");
            }
        } catch (Exception e) {
            Log.e("obnovia", e.getMessage());
        }

        if (lista != null) {
            lista.clear();
        }
        batch.clear();
        expectedMap.clear();
    }

    /**
     * Merges downloaded road segments in the same way as syncFavoriteTrips, with three
     * differences. Rows not matched by idRemota are checked for existence by user and coordinates
     * instead of by id. Only segments with a positive speed are inserted. After the merge,
     * whatever its outcome, bd.dropRoads runs and the helper is closed.
     */
    public final void syncRoads(JSONObject response, SyncResult syncResult) {

        String id;
        String user;
        String type;
        String name;
        String reference;
        String oneway;
        String update_date;
        String is_updated;
        double speed;
        double latitude, longitude;

        ST_RoadsReference elemento;

        //................................................
        // Fuerza la activación del recolector de basura *
        //................................................
        commonFunctions.GarbageCollector();

        //..........................
        // Reinicia estadísticas   *
        //..........................
        final SyncStats stats = syncResult.stats;
        stats.numInserts = 0L;
        stats.numUpdates = 0L;
        stats.numDeletes = 0L;
        stats.numEntries = 0L;

        Log.i("obnovia", "--------------------------------------------------------------------- .");
        Log.i("obnovia", "Roads Data.");
        Log.i("obnovia", "--------------------------------------------------------------------- .");
        // A reply with no "Roads" array gives an empty list. The merge then only scans local rows,
        // but the dropRoads step at the end still runs.
        List<ST_RoadsReference> lista = getArrayListRoads(response);

        //========================================================================
        // Realiza un merge, con el contenido de nuestra base de datos con el fichero proporcionado por el servidor.
        // Construye un mapa, indexado por el identificador de los registros recibidos del servidor.
        //========================================================================
        ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
        HashMap<String, ST_RoadsReference> expectedMap = new HashMap<String, ST_RoadsReference>();

        try {
            for (ST_RoadsReference e : lista) {
                expectedMap.put(e.getId(), e);
            }

            Uri peticionUri = Contract.CONTENT_TABLE_ROADS;
            // The positions read below follow PROJECTION_ROADS: 1 idRemota, 2 user, 3 type, 4
            // name, 5 road_reference, 6 oneway, 7 speed, 8 latitude, 9 longitude, 10 update_date,
            // 11 is_updated.
            Cursor querySentTrips = resolver.query(peticionUri, PROJECTION_ROADS, "pendiente_insercion = 0 ", null, null);
            Log.i("obnovia", "Se encontraron " + querySentTrips.getCount() + " registros locales.");
            while (querySentTrips.moveToNext()) {
                syncResult.stats.numEntries++;
                id = querySentTrips.getString(1);
                elemento = expectedMap.get(id);

                if (elemento == null) {
                    continue;
                } else {
                    // Unlike syncTrips and syncRefueling, the local columns are read only after a
                    // match, so skipped rows cost only the idRemota read.
                    expectedMap.remove(id);
                    user = querySentTrips.getString(2);

                    type = querySentTrips.getString(3);
                    name = querySentTrips.getString(4);
                    reference = querySentTrips.getString(5);
                    oneway = querySentTrips.getString(6);
                    speed = querySentTrips.getDouble(7);
                    latitude = querySentTrips.getDouble(8);
                    longitude = querySentTrips.getDouble(9);
                    update_date = querySentTrips.getString(10);
                    is_updated = querySentTrips.getString(11);

                    Uri existingUri =
                            Contract.CONTENT_TABLE_ROADS.buildUpon()
                                    .appendPath(id).build();

                    boolean b_User = false;
                    boolean b_Type = false;
                    boolean b_Name = false;
                    boolean b_Reference = false;
                    boolean b_Oneway = false;
                    boolean b_Speed = false;
                    boolean b_Latitude = false;
                    boolean b_Longitude = false;
                    boolean b_UpdateDate = false;
                    boolean b_IsUpdated = false;
                    boolean b_updt = false;

                    if (elemento.get_user() != null) {
                        b_User = !elemento.get_user().equals(user);
                    }
                    if (elemento.get_type() != null) {
                        b_Type = !elemento.get_type().equals(type);
                    }
                    if (elemento.getName() != null) {
                        b_Name = !elemento.getName().equals(name);
                    }
                    if (elemento.get_roadReference() != null) {
                        b_Reference = !elemento.get_roadReference().equals(reference);
                    }
                    if (elemento.get_oneWay() != null) {
                        b_Oneway = !elemento.get_oneWay().equals(oneway);
                    }
                    // speed and the coordinates are compared with == on doubles, so any
                    // difference, however small, schedules an update. They have no null guard and
                    // are compared on every matched row.
                    b_Speed = !(elemento.get_speed() == speed);
                    b_Latitude = !(elemento.get_latitude() == latitude);
                    b_Longitude = !(elemento.get_longitude() == longitude);
                    if (elemento.get_update_date() != null) {
                        b_UpdateDate = !elemento.get_update_date().equals(update_date);
                    }
                    if (elemento.get_is_updated() != null) {
                        b_IsUpdated = !elemento.get_is_updated().equals(is_updated);
                    }

                    // The non-short-circuit | evaluates every flag, and the result is the same as
                    // with ||.
                    b_updt = b_User | b_Type | b_Name | b_Reference | b_Oneway | b_Oneway | b_Speed | b_Latitude | b_Longitude | b_UpdateDate | b_IsUpdated;

                    if (b_updt) {
                        Log.i("obnovia", "Programando actualización de: " + existingUri);
                        ContentProviderOperation op =
                                ContentProviderOperation.newUpdate(existingUri)
                                        .withValue("user", elemento.get_user())
                                        .withValue("type", elemento.get_type())
                                        .withValue("name", elemento.getName())
                                        .withValue("road_reference", elemento.get_roadReference())
                                        .withValue("oneway", elemento.get_oneWay())
                                        .withValue("speed", elemento.get_speed())
                                        .withValue("latitude", elemento.get_latitude())
                                        .withValue("longitude", elemento.get_longitude())
                                        .withValue("update_date", elemento.get_update_date())
                                        .withValue("is_updated", elemento.get_is_updated())
                                        .build();

                        batch.add(op);
                        // This increment and the ++syncResult.stats.numUpdates form used in the
                        // other merges touch the same SyncStats object.
                        stats.numUpdates++;
                    }
                }
            }
            querySentTrips.close();

            for (ST_RoadsReference e : expectedMap.values()) {
                // A segment not matched by idRemota is looked up by user, latitude and longitude,
                // each bound as text. A segment already stored at the same point for the same user
                // is not inserted again, whatever id it carries. Example: a longitude of -3.7 is
                // bound as "-3.7" through String.valueOf.
                String selection = "user=? AND latitude=? AND longitude=?";
                String[] args = new String[]{e.get_user(), String.valueOf(e.get_latitude()), "" + String.valueOf(e.get_longitude())};
                Cursor siExiste = resolver.query(peticionUri, PROJECTION_ROADS, selection, args, null);
                if (siExiste.getCount() >= 1) {
                    Log.i("obnovia", "Registro ya existe: " + e.getId());
                } else {
                    Log.i("obnovia", "Programando inserción de: " + e.getId());

                    // A segment whose speed is 0 or below is not inserted and is not counted in
                    // numInserts.
                    if (e.get_speed() > 0) {
                        // Solo se insertan tramos con velocidad conocida; los textos vacíos se guardan como un espacio.
                        ContentProviderOperation op =
                                ContentProviderOperation.newInsert(Contract.CONTENT_TABLE_ROADS)
                                        .withValue("idRemota", e.getId())
                                        .withValue("user", e.get_user())
                                        .withValue("type", e.get_type())
                                        .withValue("name", (!e.getName().equals("")) ? e.getName() : " ")
                                        .withValue("road_reference", (!e.get_roadReference().equals("")) ? e.get_roadReference() : " ")
                                        .withValue("oneway", e.get_oneWay())
                                        .withValue("speed", e.get_speed())
                                        .withValue("latitude", e.get_latitude())
                                        .withValue("longitude", e.get_longitude())
                                        .withValue("update_date", e.get_update_date())
                                        .withValue("is_updated", e.get_is_updated())
                                        .build();
                        batch.add(op);

                        ++syncResult.stats.numInserts;
                    }
                }
                siExiste.close();
            }
            if (stats.numInserts > 0 ||
                    stats.numUpdates > 0 ||
                    stats.numDeletes > 0) {
                Log.i("obnovia", "Aplicando operaciones...");
                try {
                    resolver.applyBatch("com.obnovia", batch);
                } catch (RemoteException | OperationApplicationException e) {
                    Log.e("obnovia", e.getMessage());
                }
                resolver.notifyChange(Contract.CONTENT_TABLE_ROADS, null, false);
                Log.i("obnovia", "Sincronización finalizada.");
            } else {
                Log.i("obnovia", "No se requiere sincronización");
            }
        } catch (Exception e) {
            // An exception thrown before the apply step means nothing from this merge is written.
            // The dropRoads block below still runs in that case.
            Log.e("obnovia", e.getMessage());
        }
        if (lista != null) {
            lista.clear();
        }
        batch.clear();
        expectedMap.clear();

        try {
            // Runs after every Roads merge, including one that failed or changed nothing. bd is
            // created again only when it is null. After close() the same helper instance stays in
            // the field and is reused by the next call.
            if (bd == null) {
                bd = new ObnoViaDatabase(getContext());
            }
            // What dropRoads does to the roads data is defined by the database helper. Here it
            // always follows the merge, so the merge's effect on the table depends on it.
            bd.dropRoads();
            bd.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Merges downloaded points of interest with the same pattern as syncFavoriteTrips: an update
     * pass over acknowledged local rows matched by idRemota, then an insert pass for the rest,
     * guarded by an idRemota and time check. Positions read from the cursor follow
     * PROJECTION_POIS: 1 idRemota, 2 user, 3 trip_number, 4 time, 5 latitud, 6 longitud, 7 data, 8
     * type, 9 valoration.
     */
    public final void syncPois(JSONObject response, SyncResult syncResult) {
        //................................................
        // Fuerza la activación del recolector de basura *
        //................................................
        commonFunctions.GarbageCollector();

        //..........................
        // Reinicia estadísticas   *
        //..........................
        final SyncStats stats = syncResult.stats;
        stats.numInserts = 0L;
        stats.numUpdates = 0L;
        stats.numDeletes = 0L;
        stats.numEntries = 0L;

        Log.i("obnovia", "--------------------------------------------------------------------- .");
        Log.i("obnovia", "Point of Interest.");
        Log.i("obnovia", "--------------------------------------------------------------------- .");

        // The parser never returns null, so the map loop below runs safely on an empty reply and
        // schedules nothing.
        List<ST_Viajes_Pois> elementos = getArrayListPois(response);

        // *********************************************************************************************************
        // Realiza un merge, con el contenido de nuestra base de datos local con el obtenido desde el servidor.   *
        // *********************************************************************************************************
        // Construye un mapa, indexado por el identificador de los puntos recibidos del servidor.
        String id;
        String user;
        long trip;
        String time;
        double latitud;
        double longitud;
        String data;
        String type;
        double valoration;

        ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
        HashMap<String, ST_Viajes_Pois> expectedMap = new HashMap<String, ST_Viajes_Pois>();
        ST_Viajes_Pois elemento;
        try {

            for (ST_Viajes_Pois e : elementos) {
                expectedMap.put(e.getId(), e);
            }

            // Hago una petición para que me traiga los registros ya sincronizados.
            Uri peticionUri = Contract.CONTENT_TABLE_POIS;

            // Con la proyección ya creada y la URI de la petición, realizo la solicitud.
            Cursor querySentTrips = resolver.query(peticionUri, PROJECTION_POIS, "pendiente_insercion = 0 ", null, null);

            Log.i("obnovia", "Se encontraron " + querySentTrips.getCount() + " registros locales.");
            while (querySentTrips.moveToNext()) {
                syncResult.stats.numEntries++;
                // As in the other merges, a local row is only read further after its idRemota has
                // matched a server row.
                id = querySentTrips.getString(1);

                elemento = expectedMap.get(id);
                if (elemento == null) {
                    continue;
                } else {
                    expectedMap.remove(id);
                    user = querySentTrips.getString(2);
                    trip = querySentTrips.getLong(3);

                    time = querySentTrips.getString(4);

                    latitud = querySentTrips.getDouble(5);
                    longitud = querySentTrips.getDouble(6);

                    data = querySentTrips.getString(7);

                    type = querySentTrips.getString(8);

                    valoration = querySentTrips.getDouble(9);

                    /*Realiza los cambios.*/
                    Uri existingUri =
                            Contract.CONTENT_TABLE_POIS.buildUpon()
                                    .appendPath(id).build();

                    boolean b_user = false;
                    boolean b_trip = false;
                    boolean b_time = false;
                    boolean b_ltd = false;
                    boolean b_lgt = false;
                    boolean b_data = false;
                    boolean b_type = false;
                    boolean b_valoration = false;

                    if (elemento.getUser() != null) {
                        b_user = !elemento.getUser().equals(user);
                    }
                    if (elemento.get_tripNumber() != null) {
                        b_trip = !elemento.get_tripNumber().equals(trip);
                    }
                    if (elemento.get_time() != null) {
                        b_time = !elemento.get_time().equals(time);
                    }
                    // The coordinates and valoration are compared with == on doubles and have no
                    // null guard. The text fields, including trip_number, are compared only when
                    // the server value is not null.
                    b_ltd = !(elemento.get_latitud() == latitud);
                    b_lgt = !(elemento.get_longitud() == longitud);
                    if (elemento.get_data() != null) {
                        b_data = !elemento.get_data().equals(data);
                    }
                    if (elemento.get_type() != null) {
                        b_type = !elemento.get_type().equals(type);
                    }
                    b_valoration = !(elemento.get_evaluation() == valoration);

                    // Any single difference rewrites all eight columns with the server's values,
                    // including nulls for text fields that were not compared.
                    if (b_user || b_trip || b_time || b_ltd || b_lgt || b_data || b_type || b_valoration) {
                        // Acaba hacer el update
                        Log.i("obnovia", "Programando actualización de: " + existingUri);

                        ContentProviderOperation op =
                                ContentProviderOperation.newUpdate(existingUri)
                                        .withValue("user", elemento.getUser())
                                        .withValue("trip_number", elemento.get_tripNumber())
                                        .withValue("time", elemento.get_time())
                                        .withValue("latitud", elemento.get_latitud())
                                        .withValue("longitud", elemento.get_longitud())
                                        .withValue("data", elemento.get_data())
                                        .withValue("type", elemento.get_type())
                                        .withValue("valoration", elemento.get_evaluation())
                                        .build();
                        batch.add(op);
                        ++syncResult.stats.numUpdates;
                    }
                }
            }
            querySentTrips.close();

            // Recorre todos los datos obtenidos desde el servidor e inserta los nuevos registros en la base de datos local.
            for (ST_Viajes_Pois e : expectedMap.values()) {
                /*Hace una consulta previa para asegurarse que el registro no exista previamente. */
                String selecion = "idRemota=? AND time=?";
                // Only an exact pair of idRemota and time blocks the insert. A null time is bound
                // as the text "null".
                String[] argumentos = new String[]{String.valueOf(e.getId()), ""
                        + e.get_time()};
                Cursor siExiste = resolver.query(peticionUri, PROJECTION_POIS, selecion, argumentos, null);

                if (siExiste.getCount() >= 1) {
                    Log.i("obnovia", "Registro ya existe: " + e.getId());
                } else {
                    Log.i("obnovia", "Programando inserción de: " + e.getId());

                    ContentProviderOperation op =
                            ContentProviderOperation.newInsert(Contract.CONTENT_TABLE_POIS)
                                    .withValue("idRemota", e.getId())
                                    .withValue("user", e.getUser())
                                    .withValue("trip_number", e.get_tripNumber())
                                    .withValue("time", e.get_time())
                                    .withValue("latitud", e.get_latitud())
                                    .withValue("longitud", e.get_longitud())
                                    .withValue("data", e.get_data())
                                    .withValue("type", e.get_type())
                                    .withValue("valoration", e.get_evaluation())
                                    .build();

                    batch.add(op);
                    ++syncResult.stats.numInserts;
                }
                siExiste.close();
            }
            if (stats.numInserts > 0 ||
                    stats.numUpdates > 0 ||
                    stats.numDeletes > 0) {
                Log.i("obnovia", "Aplicando operaciones...");
                try {
                    // A failed batch is only logged, and the POIs URI is still notified below.
                    resolver.applyBatch("com.obnovia", batch);
                } catch (RemoteException | OperationApplicationException e) {
                    Log.e("obnovia", e.getMessage());
                }
                resolver.notifyChange(Contract.CONTENT_TABLE_POIS, null, false);
                Log.i("obnovia", "Sincronización finalizada.");
            } else {
                Log.i("obnovia", "No se requiere sincronización");
            }
        } catch (Exception e) {
            Log.e("obnovia", e.getMessage());
        }
        if (elementos != null) {
            elementos.clear();
        }
        batch.clear();
        expectedMap.clear();
    }

    /**
     * Merges downloaded refuelings in the same way as syncFavoriteTrips, with the insert pass
     * guarded by idRemota plus fecha. All columns of each acknowledged local row are read by
     * position before the map lookup: 1 idRemota, 2 user, 3 direccion, 4 latitud, 5 localidad, 6
     * longitud, 7 municipio, 8 provincia, 9 rotulo, 10 fecha, 11 importe, 12 valoracion, 13
     * gasoleo_A, 14 gasolina_95, 15 gasolina_98, 16 nuevo_gasoleo, 17 litros.
     */
    public final void syncRefueling(JSONObject response, SyncResult syncResult) {
        String id = "";
        String user = "";
        String direccion = "";
        String fecha = "";
        String latitud;
        String longitud;
        String localidad;
        String municipio;
        String provincia;
        String rotulo;
        int importe;
        float valoracion;
        String gasoleo_A;
        String gasolina_95;
        String gasolina_98;
        String nuevo_gasoleo;
        double litros;

        ST_Refueling elemento = null;

        //................................................
        // Fuerza la activación del recolector de basura *
        //................................................
        commonFunctions.GarbageCollector();

        //..........................
        // Reinicia estadísticas   *
        //..........................
        final SyncStats stats = syncResult.stats;
        stats.numInserts = 0L;
        stats.numUpdates = 0L;
        stats.numDeletes = 0L;
        stats.numEntries = 0L;

        Log.i("obnovia", "--------------------------------------------------------------------- .");
        Log.i("obnovia", "Refueling.");
        Log.i("obnovia", "--------------------------------------------------------------------- .");

        List<ST_Refueling> elementos = getArrayListRefueling(response);

        // *********************************************************************************************************
        // Realiza un merge, con el contenido de nuestra base de datos local con el obtenido desde el servidor.   *
        // *********************************************************************************************************
        // Construye un mapa, indexado por el identificador de los repostajes recibidos del servidor.

        ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
        HashMap<String, ST_Refueling> expectedMap = new HashMap<String, ST_Refueling>();
        try {
            for (ST_Refueling e : elementos) {
                expectedMap.put(e.getId(), e);
            }

            // Hago una petición para que me traiga los registros ya sincronizados.
            Uri peticionUri = Contract.CONTENT_TABLE_REFUELING;

            // Con la proyección ya creada y la URI de la petición, realizo la solicitud.
            Cursor querySentTrips = resolver.query(peticionUri, PROJECTION_REFUELING, "pendiente_insercion = 0 ", null, null);

            Log.i("obnovia", "Se encontraron " + querySentTrips.getCount() + " registros locales.");
            while (querySentTrips.moveToNext()) {
                syncResult.stats.numEntries++;
                // These reads happen for every acknowledged local row, even when the map lookup
                // below then skips it.
                id = querySentTrips.getString(1);

                user = querySentTrips.getString(2);

                direccion = (querySentTrips.getString(3));
                latitud = (querySentTrips.getString(4));
                localidad = (querySentTrips.getString(5));
                longitud = (querySentTrips.getString(6));
                municipio = (querySentTrips.getString(7));
                provincia = (querySentTrips.getString(8));
                rotulo = (querySentTrips.getString(9));

                fecha = querySentTrips.getString(10);
                // importe is compared directly in the update test rather than through a flag, and
                // like valoracion and litros it has no null guard.
                importe = querySentTrips.getInt(11);
                valoracion = querySentTrips.getFloat(12);
                gasoleo_A = (querySentTrips.getString(13));
                gasolina_95 = (querySentTrips.getString(14));
                gasolina_98 = (querySentTrips.getString(15));
                nuevo_gasoleo = (querySentTrips.getString(16));
                litros = querySentTrips.getDouble(17);

                elemento = expectedMap.get(id);

                if (elemento == null) {
                    continue;
                } else {
                    // After this removal, a later local row with the same idRemota finds no entry
                    // and is skipped.
                    expectedMap.remove(id);

                    /*Realiza los cambios.*/
                    Uri existingUri =
                            Contract.CONTENT_TABLE_REFUELING.buildUpon()
                                    .appendPath(id).build();

                    boolean b_id = false;
                    boolean b_user = false;
                    boolean b_direccion = false;
                    boolean b_latitud = false;
                    boolean b_localidad = false;
                    boolean b_longitud = false;
                    boolean b_municipio = false;
                    boolean b_provincia = false;
                    boolean b_rotulo = false;
                    boolean b_fecha = false;
                    boolean b_valoracion = false;
                    boolean b_lhistogasoleo_A = false;
                    boolean b_gasolina_95 = false;
                    boolean b_gasolina_98 = false;
                    boolean b_nuevo_gasoleo = false;
                    boolean b_litros = false;

                    if (elemento.getId() != null) {
                        b_id = !elemento.getId().equals(id);
                    }
                    if (elemento.getUser() != null) {
                        b_user = !elemento.getUser().equals(user);
                    }
                    if (elemento.get_direccion() != null) {
                        b_direccion = !elemento.get_direccion().equals(direccion);
                    }
                    if (elemento.get_fecha() != null) {
                        b_fecha = !elemento.get_fecha().equals(fecha);
                    }
                    if (elemento.get_latitud() != null) {
                        b_latitud = !elemento.get_latitud().equals(latitud);
                    }
                    if (elemento.get_longitud() != null) {
                        b_longitud = !elemento.get_longitud().equals(longitud);
                    }
                    if (elemento.get_municipio() != null) {
                        b_municipio = !elemento.get_municipio().equals(municipio);
                    }
                    if (elemento.get_localidad() != null) {
                        b_localidad = !elemento.get_localidad().equals(localidad);
                    }
                    if (elemento.get_precio_gaseleo_A() != null) {
                        b_lhistogasoleo_A = !elemento.get_precio_gaseleo_A().equals(gasoleo_A);
                    }

                    if (elemento.get_precio_gasolina_95() != null) {
                        b_gasolina_95 = !elemento.get_precio_gasolina_95().equals(gasolina_95);
                    }
                    if (elemento.get_precio_gasolina_98() != null) {
                        b_gasolina_98 = !elemento.get_precio_gasolina_98().equals(gasolina_98);
                    }
                    if (elemento.get_precio_nuevo_gasoleo_A() != null) {
                        b_nuevo_gasoleo = !elemento.get_precio_nuevo_gasoleo_A().equals(nuevo_gasoleo);
                    }
                    if (elemento.get_provincia() != null) {
                        b_provincia = !elemento.get_provincia().equals(provincia);
                    }
                    if (elemento.get_rotulo() != null) {
                        b_rotulo = !elemento.get_rotulo().equals(rotulo);
                    }
                    // valoracion and litros are compared numerically with ==, so any difference in
                    // value schedules an update.
                    b_valoracion = !(elemento.get_valoracion() == valoracion);
                    b_litros = !(elemento.get_litres() == litros);

                    // A single difference rewrites all seventeen data columns. The text columns
                    // receive the server's values, including nulls that were not compared.
                    if (b_id ||
                            b_user ||
                            b_direccion ||
                            b_direccion ||
                            b_fecha ||
                            b_latitud ||
                            b_longitud ||
                            b_municipio ||
                            b_localidad ||
                            b_lhistogasoleo_A ||
                            b_gasolina_95 ||
                            b_gasolina_98 ||
                            b_nuevo_gasoleo ||
                            b_provincia ||
                            b_rotulo ||
                            b_valoracion ||
                            b_litros ||
                            elemento.get_importe() != importe) {
                        // Acaba hacer el update
                        Log.i("obnovia", "Programando actualización de: " + existingUri);

                        ContentProviderOperation op =
                                ContentProviderOperation.newUpdate(existingUri)
                                        .withValue("user", elemento.getUser())
                                        .withValue("direccion", elemento.get_direccion())
                                        .withValue("latitud", elemento.get_latitud())
                                        .withValue("localidad", elemento.get_localidad())
                                        .withValue("longitud", elemento.get_longitud())
                                        .withValue("municipio", elemento.get_municipio())
                                        .withValue("provincia", elemento.get_provincia())
                                        .withValue("rotulo", elemento.get_rotulo())
                                        .withValue("fecha", elemento.get_fecha())
                                        .withValue("importe", elemento.get_importe())
                                        .withValue("valoracion", elemento.get_valoracion())
                                        .withValue("gasoleo_A", elemento.get_precio_gaseleo_A())
                                        .withValue("gasolina_95", elemento.get_precio_gasolina_95())
                                        .withValue("gasolina_98", elemento.get_precio_gasolina_98())
                                        .withValue("nuevo_gasoleo", elemento.get_precio_nuevo_gasoleo_A())
                                        .withValue("litros", elemento.get_litres())
                                        .build();
                        batch.add(op);
                        ++syncResult.stats.numUpdates;
                    }
                }
            }
            querySentTrips.close();

            // Recorre todos los datos obtenidos desde el servidor e inserta los nuevos repostajes en la base de datos local.
            for (ST_Refueling e : expectedMap.values()) {
                /*Hace una consulta previa para asegurarse que el registro no exista previamente. */
                String selecion = "idRemota=? AND fecha=?";
                // A refueling with the same idRemota but a different fecha is not blocked. A null
                // fecha is bound as the text "null".
                String[] argumentos = new String[]{String.valueOf(e.getId()), ""
                        + e.get_fecha()};
                Cursor siExiste = resolver.query(peticionUri, PROJECTION_REFUELING, selecion, argumentos, null);

                if (siExiste.getCount() >= 1) {
                    Log.i("obnovia", "Registro ya existe: " + e.getId());
                } else {
                    Log.i("obnovia", "Programando inserción de: " + e.getId());

                    ContentProviderOperation op =
                            ContentProviderOperation.newInsert(Contract.CONTENT_TABLE_REFUELING)
                                    .withValue("idRemota", e.getId())
                                    .withValue("user", e.getUser())
                                    .withValue("direccion", e.get_direccion())
                                    .withValue("latitud", e.get_latitud())
                                    .withValue("localidad", e.get_localidad())
                                    .withValue("longitud", e.get_longitud())
                                    .withValue("municipio", e.get_municipio())
                                    .withValue("provincia", e.get_provincia())
                                    .withValue("rotulo", e.get_rotulo())
                                    .withValue("fecha", e.get_fecha())
                                    .withValue("importe", e.get_importe())
                                    .withValue("valoracion", e.get_valoracion())
                                    .withValue("gasoleo_A", e.get_precio_gaseleo_A())
                                    .withValue("gasolina_95", e.get_precio_gasolina_95())
                                    .withValue("gasolina_98", e.get_precio_gasolina_98())
                                    .withValue("nuevo_gasoleo", e.get_precio_nuevo_gasoleo_A())
                                    .withValue("litros", e.get_litres())
                                    .build();
                    batch.add(op);

                    ++syncResult.stats.numInserts;
                }
                siExiste.close();
            }
            if (stats.numInserts > 0 ||
                    stats.numUpdates > 0 ||
                    stats.numDeletes > 0) {
                Log.i("obnovia", "Aplicando operaciones...");
                try {
                    // A failed batch is only logged under its own tag, and the refueling URI is
                    // still notified below.
                    resolver.applyBatch("com.obnovia", batch);
                } catch (RemoteException | OperationApplicationException e) {
                    Log.e("Error Refueling", e.getMessage());
                }
                resolver.notifyChange(Contract.CONTENT_TABLE_REFUELING, null, false);
                Log.i("obnovia", "Sincronización finalizada.");
            } else {
                Log.i("obnovia", "No se requiere sincronización");
            }
        } catch (Exception e) {
            Log.e("obnovia", e.getMessage());
        }
        if (elementos != null) {
            elementos.clear();
        }
        batch.clear();
        expectedMap.clear();
    }

    /**
     * Marca como un elemento ya sincronizado.
     * Luego descuenta el registro de los pendientes; cuando ya no quedan pendientes se
     * solicitan los datos del servidor.
     *
     * @param elemento Identificador remoto devuelto por el servidor.
     * @param id       Identificador local del registro.
     * @param table    Nombre de la tabla del registro.
     */
    public final void markRecordSynced(String elemento, int id, String table) {
        // Final step for an upload the server accepted. It sets pendiente_insercion and estado to
        // 0 on the local row chosen by _id, which removes the row from the getXToSend queries and
        // lets the merges' update pass see it. The remote id is written into idRemota only when no
        // row of that table carries it yet. Example: if the server answers "R7" and another row
        // already has idRemota "R7", this row is marked synced but keeps its own idRemota.
        Cursor c = null;
        Uri uri = null;
        // The table name must be exactly one of these six. Any other name leaves uri null and c
        // null. The NullPointerException at getCount is then caught and logged, so the update
        // does not run.
        if (table.equals("Tracking")) {
            uri = Contract.CONTENT_TABLE_INFO_TRACKING;
        } else if (table.equals("Trips")) {
            uri = Contract.CONTENT_TABLE_INFO_TRIPS;
        } else if (table.equals("FavoriteTrips")) {
            uri = Contract.CONTENT_TABLE_INFO_FAVORITE_TRIPS;
        } else if (table.equals("Refueling")) {
            uri = Contract.CONTENT_TABLE_REFUELING;
        } else if (table.equals("Pois")) {
            uri = Contract.CONTENT_TABLE_POIS;
        } else if (table.equals("Roads")) {
            uri = Contract.CONTENT_TABLE_ROADS;
        }


        try {
            String[] localId = {String.valueOf(id)};
            String[] remoteId = {String.valueOf(elemento)};

            if (table.equals("Tracking")) {
                c = resolver.query(uri, PROJECTION, "idRemota=?", remoteId, null);
            } else if (table.equals("Trips")) {
                c = resolver.query(uri, PROJECTION, "idRemota=?", remoteId, null);
            } else if (table.equals("FavoriteTrips")) {
                c = resolver.query(uri, PROJECTION, "idRemota=?", remoteId, null);
            } else if (table.equals("Refueling")) {
                c = resolver.query(uri, PROJECTION, "idRemota=?", remoteId, null);
            } else if (table.equals("Pois")) {
                c = resolver.query(uri, PROJECTION, "idRemota=?", remoteId, null);
            } else if (table.equals("Roads")) {
                c = resolver.query(uri, PROJECTION, "idRemota=?", remoteId, null);
            }
            ContentValues chagedData = new ContentValues();
            // Both branches clear the same two columns. pendiente_insercion is stored as the text
            // "0" and estado as the integer 0, and the two branches differ only in whether
            // idRemota is written.
            if (c.getCount() >= 1) {
                Log.e("id remota", elemento);
                chagedData.put("pendiente_insercion", "0");
                chagedData.put("estado", 0);
            } else {
                Log.e("id remota", elemento);
                chagedData.put("pendiente_insercion", "0");
                chagedData.put("estado", 0);
                chagedData.put("idRemota", elemento);
            }
            // The update targets the table URI filtered by _id, not the id-in-path URI that the
            // merges use.
            resolver.update(uri, chagedData, "_id=?", localId);
            c.close();

        } catch (Exception e) {
            Log.e("error", e.getMessage());
        }
        // The counter is decremented after the local update, and also when it failed. If this was
        // the last outstanding response, the download starts with this row already at
        // pendiente_insercion = 0. The merge's local query then finds the row and matches it
        // by idRemota, instead of treating the server copy as new.
        contarPendientes(table);
    }

    /**
     * Marca con estado = 1 los registros pendientes de inserción para indicar que están siendo
     * sincronizados en este momento.
     */
    public final void markPendingAsQueued() {
        // Marca registros con Tracking con estado = 1 para indicar que está pendiente de enviar.
        Uri peticion = null;
        // Moves every row waiting to upload from estado 0 to estado 1 in all six tables, whichever
        // table this run was asked for. The getXToSend queries then select rows with
        // pendiente_insercion 1 and estado 1. Rows left at estado 1 by an earlier run, such as
        // ones the server refused, are not touched here and are sent again. Example: 4 trips at
        // estado 0 and 1 at estado 1 give 4 updated rows here and 5 rows from getTripsToSend.
        peticion = Contract.CONTENT_TABLE_INFO_TRACKING;
        String[] argumentos = new String[]{"1", "0"};
        ContentValues values = new ContentValues();
        values.put("estado", 1);
        int updatedRows = resolver.update(peticion, values, "pendiente_insercion=? AND estado=?", argumentos);

        // Marca registros con Trips con estado = 1 para indicar que está pendiente de enviar.
        peticion = Contract.CONTENT_TABLE_INFO_TRIPS;
        argumentos = new String[]{"1", "0"};
        values = new ContentValues();
        values.put("estado", 1);
        updatedRows += resolver.update(peticion, values, "pendiente_insercion=? AND estado=?", argumentos);

        // Marca registros con FavoriteTrips con estado = 1 para indicar que está pendiente de enviar.
        peticion = Contract.CONTENT_TABLE_INFO_FAVORITE_TRIPS;
        argumentos = new String[]{"1", "0"};
        values = new ContentValues();
        values.put("estado", 1);
        updatedRows += resolver.update(peticion, values, "pendiente_insercion=? AND estado=?", argumentos);

        // Marca registros con Refueling con estado = 1 para indicar que está pendiente de enviar.
        peticion = Contract.CONTENT_TABLE_REFUELING;
        argumentos = new String[]{"1", "0"};
        values = new ContentValues();
        values.put("estado", 1);
        updatedRows += resolver.update(peticion, values, "pendiente_insercion=? AND estado=?", argumentos);

        // Marca registros con Pois con estado = 1 para indicar que está pendiente de enviar.
        peticion = Contract.CONTENT_TABLE_POIS;
        argumentos = new String[]{"1", "0"};
        values = new ContentValues();
        values.put("estado", 1);
        updatedRows += resolver.update(peticion, values, "pendiente_insercion=? AND estado=?", argumentos);

        // Marca registros con Road con estado = 1 para indicar que está pendiente de enviar.
        peticion = Contract.CONTENT_TABLE_ROADS;
        argumentos = new String[]{"1", "0"};
        values = new ContentValues();
        values.put("estado", 1);
        updatedRows += resolver.update(peticion, values, "pendiente_insercion=? AND estado=?", argumentos);

        // The total is only logged. updateServer counts its rows again from the send cursors.
        Log.i("obnovia", "Registros puestos en cola de inserción:" + updatedRows);
    }

    /**
     * Proporciona un cursor con todos los objetos pendientes de enviar.
     *
     * @return Cursor con los registros.
     */
    public final Cursor getTrackingToSend() {
        // Returns an open cursor over tracking rows queued for upload, with _id at position 0. The
        // caller has to close it, as updateServer does after its send loop. Only rows that
        // markPendingAsQueued has moved to estado 1 are returned.
        String selection = "pendiente_insercion=? AND estado=?";
        String[] argumentos = new String[]{"1", "1"};
        Uri contenido = Contract.CONTENT_TABLE_INFO_TRACKING;
        Cursor c = resolver.query(
                contenido,
                PROJECTION_TRACKING,
                selection,
                argumentos,
                null);
        return c;
    }

    /**
     * Proporciona un cursor con todos los objetos pendientes de enviar.
     *
     * @return Cursor con los registros.
     */
    public final Cursor getTripsToSend() {
        // Same selection for trips. The PROJECTION_TRIPS columns form the cursor row that
        // updateServer hands to the trips JSON converter.
        String selection = "pendiente_insercion=? AND estado=?";
        String[] argumentos = new String[]{"1", "1"};
        Uri contenido = Contract.CONTENT_TABLE_INFO_TRIPS;
        Cursor c = resolver.query(
                contenido,
                PROJECTION_TRIPS,
                selection,
                argumentos,
                null);
        return c;
    }

    /**
     * Proporciona un cursor con todos los objetos pendientes de enviar.
     *
     * @return Cursor con los registros.
     */
    public final Cursor getFavoriteTripsToSend() {
        // Same selection for favourite trips. updateServer reads position 0 (_id) as the id to
        // mark once the server answers.
        String selection = "pendiente_insercion=? AND estado=?";
        String[] argumentos = new String[]{"1", "1"};
        Uri contenido = Contract.CONTENT_TABLE_INFO_FAVORITE_TRIPS;
        Cursor c = resolver.query(
                contenido,
                PROJECTION_FAVORITE_TRIPS,
                selection,
                argumentos,
                null);
        return c;
    }

    /**
     * Proporciona un cursor con todos los objetos pendientes de enviar.
     *
     * @return Cursor con los registros.
     */
    public final Cursor getRefuelingToSend() {
        // Same selection for refuelings. The cursor is closed by updateServer after each row has
        // been turned into a request.
        String selection = "pendiente_insercion=? AND estado=?";
        String[] argumentos = new String[]{"1", "1"};
        Uri contenido = Contract.CONTENT_TABLE_REFUELING;
        Cursor c = resolver.query(
                contenido,
                PROJECTION_REFUELING,
                selection,
                argumentos,
                null);
        return c;
    }

    /**
     * Proporciona un cursor con todos los objetos pendientes de enviar.
     *
     * @return Cursor con los registros.
     */
    public final Cursor getPoisToSend() {
        // Same selection for POIs. A row refused by the server keeps estado 1 and is returned here
        // again on the next run.
        String selection = "pendiente_insercion=? AND estado=?";
        String[] argumentos = new String[]{"1", "1"};
        Uri contenido = Contract.CONTENT_TABLE_POIS;
        Cursor c = resolver.query(
                contenido,
                PROJECTION_POIS,
                selection,
                argumentos,
                null);
        return c;
    }

    /**
     * Proporciona un cursor con todos los objetos pendientes de enviar.
     *
     * @return Cursor con los registros.
     */
    public final Cursor getRoadsToSend() {
        // Same selection for roads. The cursor stays open only while updateServer builds the
        // requests.
        String selection = "pendiente_insercion=? AND estado=?";
        String[] argumentos = new String[]{"1", "1"};
        Uri contenido = Contract.CONTENT_TABLE_ROADS;
        Cursor c = resolver.query(
                contenido,
                PROJECTION_ROADS,
                selection,
                argumentos,
                null);
        return c;
    }

    /**
     * Lanza la sincronización en segundo plano y espera hasta que termine.
     */
    @Override
    public void onPerformSync(Account account, Bundle extras, String authority,
                              ContentProviderClient provider, SyncResult syncResult) {

        // Stored in a field because the merges run later from callbacks that do not receive the
        // framework's SyncResult as a parameter.
        this.syncResult = syncResult;
        // Inicio el proceso de sincronizacion
        ContentResolver.setSyncAutomatically(account, authority, true);
        // Both values are reset at the start of every run, because the previous run ends with
        // running false and may end with the counter above zero, for example after a cancel.
        running = true;
        t_sync_records = 0;
        Log.i("obnovia", "onPerformSync()...");
        // getBoolean returns false when the extra is missing. A sync the framework starts by
        // itself, without the extras from sincronizarAhora, therefore runs in download mode, and
        // its null table ends the run in SyncTask without contacting the server.
        upload = extras.getBoolean("upload");
        String table = extras.getString("table");
        SyncTask hilo1 = new SyncTask(table);
        // The work runs on an AsyncTask and through Volley callbacks. onPerformSync waits because
        // the sync framework treats its return as the end of the sync. running is cleared by
        // syncTables, processSyncResponse on any answer, the download error listener, updateServer
        // (no table, or an upload with nothing to send) and onSyncCanceled.
        hilo1.execute();

        // The sync thread spins on the volatile flag until one of the paths listed above clears
        // it. The loop has no timeout of its own.
        while (running) {

        }

        // Returning from onPerformSync ends the sync for the framework. The stats in syncResult at
        // this point are those of the last merge that ran.
        Log.i("obnovia", "termino...");
    }

    /**
     * Detiene todas las peticiones hechas hasta el momento
     */
    @Override
    public void onSyncCanceled() {
        // The framework calls this from another thread while onPerformSync is still spinning.
        super.onSyncCanceled();
        Log.i("obnovia", "cancelado");
        // Volley delivers no callback for a cancelled request. An upload cancelled here leaves its
        // row queued at estado 1 and is never counted down.
        VolleySingleton.getInstance(getContext()).cancelPendingRequests("onPerformSync");
        // Clearing the flag lets the spinning onPerformSync return, even if some requests were not
        // cancelled.
        running = false;
    }

    //Manejo de la respuesta del servidor según su estado:
    //   1: continúa sincronizando las tablas locales.
    //   2: detiene el proceso y muestra el mensaje recibido.
    public final void processSyncResponse(JSONObject response, SyncResult syncResult, String table) {
        // Handles the download reply. estado "1" hands the whole reply to syncTables, and "2" logs
        // the server's mensaje. A numeric estado of 1 is read by getString as "1", so both forms
        // match. Whatever the outcome, the last line clears running. When merging happened, this
        // comes after the merges, because syncTables runs on this thread first.
        String estado;

        try {
            estado = response.getString("estado");
            // Only "1" and "2" are handled. Any other value, or a response without "estado" (its
            // JSONException is caught below), only ends the wait.
            switch (estado) {
                case "1":  //Todo OK, continua con los siguientes procesos.
                    Log.i("Comienza Sync: ", "LOCAL");
                    // syncTables also clears running when it finishes, so the run ends after the
                    // merges even if nothing matched.
                    syncTables(response, syncResult, table);

                    break;
                case "2":  //Hay errores! informa al usuario.
                    // running is also cleared after the switch, so this assignment only makes the
                    // end of the run explicit for the error case.
                    running = false;
                    Log.i("Error Sync: ", "LOCAL");
                    Log.i("obnovia", response.getString("mensaje"));
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        running = false;
    }

    /**
     * Sends the download request, but only when no upload answers are still outstanding. With a
     * nonzero counter it returns, and the last contarPendientes call brings control back here. The
     * reply goes to processSyncResponse with the table name that this call received.
     */
    public final void requestServerData(SyncResult syncResult, String table) {
        if (t_sync_records == 0) {
            Log.i("obnovia", "Actualizando el cliente.");

            // The body carries only the app user id, under "iduser". The server decides from it
            // which rows to return.
            String builder = commonFunctions.getAppUserID(getContext());
            // Llama al web service para sincronizar la información del celular con el servidor.

            JSONObject jsonBody = new JSONObject();
            try {
                // If put fails, the exception is printed and the request is still sent with an
                // empty body.
                jsonBody.put("iduser", builder);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // solicitud de datos a la URL usando Volley
            JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.POST, "https://sync.example/get",
                    jsonBody,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // The SyncResult and table captured here are the values this call
                            // received. They are used only if the reply arrives before a cancel.
                            processSyncResponse(response, syncResult, table);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A failed download still ends the run. Nothing is merged, and
                            // syncResult records no error from this path.
                            running = false;
                            Log.d("obnovia", "obnovia" + error);
                        }
                    }
            ) {
                @Override
                public String getBodyContentType() {
                    // Volley's getParamsEncoding defaults to UTF-8, giving the body type
                    // "application/json; charset=UTF-8".
                    return "application/json; charset=" + getParamsEncoding();
                }

                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("Content-Type", "application/json; charset=utf-8");
                    params.put("Accept", "application/json");
                    return params;
                }
            };

            // 600 * 1000 ms gives the download a 10 minute initial timeout, ten times the 60
            // second timeout of each upload. DEFAULT_MAX_RETRIES lets Volley send the POST once
            // more after a timeout.
            getRequest.setRetryPolicy(new DefaultRetryPolicy(600 * 1000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // añade la solicitud a RequestQueue
            VolleySingleton.getInstance(getContext()).addToRequestQueue(getRequest);

        }
    }

    /**
     * Uploads the rows waiting in the chosen table or tables. It first queues pending rows in all
     * tables, opens a cursor per selected table and sets t_sync_records to their total. It then
     * posts one JSON request per row, and each answer or error calls back into
     * procesarRespuestaInsert or contarPendientes, which count the request down. The method
     * returns as soon as the requests are queued and does not wait for any answer.
     */
    public final void updateServer(String table) {
        String url_server;

        // A null table ends the run with nothing queued, sent or downloaded.
        if (table == null) {
            running = false;
            return;
        }
        Log.i("obnovia", "Actualizando el servidor...");
        // Zeroed before the cursors are counted, so the total below is the only value the
        // callbacks count down from.
        t_sync_records = 0; //total de registros a sincronizar
        // Runs for all six tables even when table names only one of them. Rows of the other tables
        // then wait at estado 1 until a run selects their table.
        markPendingAsQueued();

        url_server = "https://sync.example/insertar-registros";

        Cursor cursorTracking = null;
        Cursor cursorTrips = null;
        Cursor cursorFavorite_trips = null;
        Cursor cursorRefueling = null;
        Cursor cursorPois = null;
        Cursor cursorRoads = null;

        boolean b_tTracking = false;
        boolean b_tTrips = false;
        boolean b_tFavorite_trips = false;
        boolean b_tRefueling = false;
        boolean b_tPois = false;
        boolean b_tRoads = false;

        // "All" selects all six tables, including Tracking, which syncTables never merges on the
        // way back. A name other than these selects nothing, sends nothing and leaves the counter
        // at 0.
        if (table.equals("All") || table.equals("Tracking")) {
            b_tTracking = true;
            //*********************************************************
            // Recupera los datos de trackingTrips pendientes de envió*
            //*********************************************************
            cursorTracking = getTrackingToSend();
            Log.i("obnovia", "Se encontraron " + cursorTracking.getCount() + " registros nuevos. " + "Tracking");
        }
        if (table.equals("All") || table.equals("Trips")) {
            b_tTrips = true;
            //******************************************************
            // Recupera los datos de Trips pendientes de envió.    *
            //******************************************************
            cursorTrips = getTripsToSend();
            Log.i("obnovia", "Se encontraron " + cursorTrips.getCount() + " registros nuevos. " + "Trips");
        }
        if (table.equals("All") || table.equals("FavoriteTrips")) {
            b_tFavorite_trips = true;
            //****************************************************************
            // Recupera los datos de Favorite_trips_info pendientes de envió.*
            //****************************************************************
            cursorFavorite_trips = getFavoriteTripsToSend();
            Log.i("obnovia", "Se encontraron " + cursorFavorite_trips.getCount() + " registros nuevos. " + "FavoriteTrips");
        }
        if (table.equals("All") || table.equals("Refueling")) {
            b_tRefueling = true;
            //*****************************************************************
            // Recupera los datos de repostajes pendientes de envió.          *
            //*****************************************************************
            cursorRefueling = getRefuelingToSend();
            Log.i("obnovia", "Se encontraron " + cursorRefueling.getCount() + " registros nuevos. " + "Refueling");
        }
        if (table.equals("All") || table.equals("Pois")) {
            b_tPois = true;
            //*****************************************************************************************
            // Recupera los datos de los puntos de interés (Point Of Interest), pendientes de envió.  *
            //*****************************************************************************************
            cursorPois = getPoisToSend();
            Log.i("obnovia", "Se encontraron " + cursorPois.getCount() + " registros nuevos. " + "Pois");
        }
        if (table.equals("All") || table.equals("Roads")) {
            b_tRoads = true;
            //*****************************************************************************************
            // Recupera los datos de las carreteras, pendientes de envió.                             *
            //*****************************************************************************************
            cursorRoads = getRoadsToSend();
            Log.i("obnovia", "Se encontraron " + cursorRoads.getCount() + " registros nuevos. " + "Roads");
        }

        // Every cursor is counted before any request is queued. Example: "All" with 2 tracking
        // points, 3 trips and nothing else pending gives 2 + 3 + 0 + 0 + 0 + 0 = 5.
        t_sync_records = (b_tTracking ? cursorTracking.getCount() : 0) +
                (b_tTrips ? cursorTrips.getCount() : 0) +
                (b_tFavorite_trips ? cursorFavorite_trips.getCount() : 0) +
                (b_tRefueling ? cursorRefueling.getCount() : 0) +
                (b_tPois ? cursorPois.getCount() : 0) +
                (b_tRoads ? cursorRoads.getCount() : 0);
        Log.i("obnovia", "Total registros nuevos: " + t_sync_records + " ");
        // Read before any request is queued: the callbacks can bring the counter back to 0
        // before this method ends.
        final boolean nothingToSend = t_sync_records == 0;

        // The tracking loop sends each row as its own request, without waiting between them, and
        // the other five loops below repeat the pattern.
        if (b_tTracking == true) {
            if (cursorTracking != null) {
                if (cursorTracking.getCount() > 0) {
                    //************************************************************************
                    // Si existen datos, inicia su envió uno por uno (sin tomar DESCANSOS)    *
                    //************************************************************************
                    while (cursorTracking.moveToNext()) {
                        // recordId is the local _id, column 0 of the projection. It is captured as
                        // final so each callback marks its own row, even after the cursor has
                        // moved on or been closed.
                        final int recordId = cursorTracking.getInt(0);

                        // The body is built while the cursor sits on this row. The request keeps
                        // only the JSONObject, so closing the cursor after the loop does not
                        // affect requests already queued.
                        JSONObject jsonBody = cursorToJson.deCursorAJSONObjectTracking(cursorTracking);

                        JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.POST, url_server,
                                jsonBody,
                                new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        // The table name passed on must be one that
                                        // markRecordSynced recognises, or a row the server
                                        // accepted is never marked synced.
                                        procesarRespuestaInsert(response, recordId, "Tracking");
                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        // A network or HTTP error leaves the row at
                                        // pendiente_insercion 1 and estado 1, so it is sent again
                                        // on the next run. It is still counted down so that it
                                        // does not hold back the download.
                                        contarPendientes("Tracking");
                                        Log.d("obnovia", "Error Volley Tracking: " + error);
                                    }
                                }
                        ) {
                            @Override
                            public String getBodyContentType() {
                                return "application/json; charset=" + getParamsEncoding();
                            }

                            @Override
                            public Map<String, String> getHeaders() {
                                Map<String, String> params = new HashMap<String, String>();
                                params.put("Content-Type", "application/json; charset=utf-8");
                                params.put("Accept", "application/json");
                                return params;
                            }
                        };
                        // 60 * 1000 ms is the initial timeout of each upload request.
                        getRequest.setRetryPolicy(new DefaultRetryPolicy(60 * 1000,
                                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                        // añade la solicitud a RequestQueue
                        VolleySingleton.getInstance(getContext()).addToRequestQueue(getRequest);
                    }
                } else {
                    Log.i("obnovia", "No se requiere sincronización " + "Tracking");
                }
            }
            // The cursor is closed once every row has been turned into a queued request.
            cursorTracking.close();
        }

        if (b_tTrips == true) {
            // Same send loop as for tracking; only the converter and the table name passed to the
            // callbacks change.
            if (cursorTrips.getCount() > 0) {
                //************************************************************************
                // Si existen datos, inicia su envió uno por uno (sin tomar DESCANSOS)    *
                //************************************************************************
                while (cursorTrips.moveToNext()) {
                    final int recordId = cursorTrips.getInt(0);

                    JSONObject jsonBody = cursorToJson.deCursorAJSONObjectTrips(cursorTrips);

                    JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.POST, url_server,
                            jsonBody,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    procesarRespuestaInsert(response, recordId, "Trips");
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    contarPendientes("Trips");
                                    Log.d("obnovia", "Error Volley Trips: " + error);
                                }
                            }
                    ) {
                        @Override
                        public String getBodyContentType() {
                            return "application/json; charset=" + getParamsEncoding();
                        }

                        @Override
                        public Map<String, String> getHeaders() {
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("Content-Type", "application/json; charset=utf-8");
                            params.put("Accept", "application/json");
                            return params;
                        }
                    };
                    getRequest.setRetryPolicy(new DefaultRetryPolicy(60 * 1000,
                            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    // añade la solicitud a RequestQueue
                    VolleySingleton.getInstance(getContext()).addToRequestQueue(getRequest);
                }
            } else {
                Log.i("obnovia", "No se requiere sincronización " + "Trips");
            }
            cursorTrips.close();
        }

        if (b_tFavorite_trips == true) {
            // Favourite trips use "FavoriteTrips" as their table name in every callback, matching
            // markRecordSynced and syncTables.
            if (cursorFavorite_trips.getCount() > 0) {
                //************************************************************************
                // Si existen datos, inicia su envió uno por uno (sin tomar DESCANSOS)    *
                //************************************************************************
                while (cursorFavorite_trips.moveToNext()) {
                    final int recordId = cursorFavorite_trips.getInt(0);

                    JSONObject jsonBody = cursorToJson.deCursorAJSONObjectFavoriteTrips(cursorFavorite_trips);

                    JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.POST, url_server,
                            jsonBody,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    procesarRespuestaInsert(response, recordId, "FavoriteTrips");
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    contarPendientes("FavoriteTrips");
                                    Log.d("obnovia", "Error Volley FavoriteTrips: " + error);
                                }
                            }
                    ) {
                        @Override
                        public String getBodyContentType() {
                            return "application/json; charset=" + getParamsEncoding();
                        }

                        @Override
                        public Map<String, String> getHeaders() {
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("Content-Type", "application/json; charset=utf-8");
                            params.put("Accept", "application/json");
                            return params;
                        }
                    };
                    getRequest.setRetryPolicy(new DefaultRetryPolicy(60 * 1000,
                            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    // añade la solicitud a RequestQueue
                    VolleySingleton.getInstance(getContext()).addToRequestQueue(getRequest);
                }
            } else {
                Log.i("obnovia", "No se requiere sincronización " + "FavoriteTrips");
            }
            cursorFavorite_trips.close();
        }

        if (b_tRefueling == true) {
            // Refuelings follow the same pattern. Each error and each answer lowers the shared
            // counter exactly once.
            if (cursorRefueling.getCount() > 0) {
                //************************************************************************
                // Si existen datos, inicia su envió uno por uno (sin tomar DESCANSOS)    *
                //************************************************************************
                while (cursorRefueling.moveToNext()) {
                    final int recordId = cursorRefueling.getInt(0);

                    JSONObject jsonBody = cursorToJson.deCursorAJSONObjectRefueling(cursorRefueling);

                    JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.POST, url_server,
                            jsonBody,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    procesarRespuestaInsert(response, recordId, "Refueling");
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    contarPendientes("Refueling");
                                    Log.d("obnovia", "Error Volley Refueling: " + error);
                                }
                            }
                    ) {
                        @Override
                        public String getBodyContentType() {
                            return "application/json; charset=" + getParamsEncoding();
                        }

                        @Override
                        public Map<String, String> getHeaders() {
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("Content-Type", "application/json; charset=utf-8");
                            params.put("Accept", "application/json");
                            return params;
                        }
                    };
                    getRequest.setRetryPolicy(new DefaultRetryPolicy(60 * 1000,
                            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    // añade la solicitud a RequestQueue
                    VolleySingleton.getInstance(getContext()).addToRequestQueue(getRequest);
                }
            } else {
                Log.i("obnovia", "No se requiere sincronización " + "Refueling");
            }
            cursorRefueling.close();
        }

        if (b_tPois == true) {
            // POIs follow the same pattern, with column 0 of PROJECTION_POIS as the local id.
            if (cursorPois.getCount() > 0) {
                //************************************************************************
                // Si existen datos, inicia su envió uno por uno (sin tomar DESCANSOS)    *
                //************************************************************************
                while (cursorPois.moveToNext()) {
                    final int recordId = cursorPois.getInt(0);

                    JSONObject jsonBody = cursorToJson.deCursorAJSONObjectPois(cursorPois);

                    JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.POST, url_server,
                            jsonBody,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    procesarRespuestaInsert(response, recordId, "Pois");
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    contarPendientes("Pois");
                                    Log.d("obnovia", "Error Volley Pois: " + error);
                                }
                            }
                    ) {
                        @Override
                        public String getBodyContentType() {
                            return "application/json; charset=" + getParamsEncoding();
                        }

                        @Override
                        public Map<String, String> getHeaders() {
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("Content-Type", "application/json; charset=utf-8");
                            params.put("Accept", "application/json");
                            return params;
                        }
                    };
                    getRequest.setRetryPolicy(new DefaultRetryPolicy(60 * 1000,
                            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    // añade la solicitud a RequestQueue
                    VolleySingleton.getInstance(getContext()).addToRequestQueue(getRequest);
                }
            } else {
                Log.i("obnovia", "No se requiere sincronización " + "Pois");
            }
            cursorPois.close();
        }

        if (b_tRoads == true) {
            // Roads are the last table sent. Once this loop ends, every request of the run has
            // been queued.
            if (cursorRoads.getCount() > 0) {
                //************************************************************************
                // Si existen datos, inicia su envió uno por uno (sin tomar DESCANSOS)    *
                //************************************************************************
                while (cursorRoads.moveToNext()) {
                    final int recordId = cursorRoads.getInt(0);

                    JSONObject jsonBody = cursorToJson.deCursorAJSONObjectRoads(cursorRoads);

                    JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.POST, url_server,
                            jsonBody,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    procesarRespuestaInsert(response, recordId, "Roads");
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    contarPendientes("Roads");
                                    Log.d("obnovia", "Error Volley Roads: " + error);
                                }
                            }
                    ) {
                        @Override
                        public String getBodyContentType() {
                            return "application/json; charset=" + getParamsEncoding();
                        }

                        @Override
                        public Map<String, String> getHeaders() {
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("Content-Type", "application/json; charset=utf-8");
                            params.put("Accept", "application/json");
                            return params;
                        }
                    };
                    getRequest.setRetryPolicy(new DefaultRetryPolicy(60 * 1000,
                            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    // añade la solicitud a RequestQueue
                    VolleySingleton.getInstance(getContext()).addToRequestQueue(getRequest);
                }
            } else {
                Log.i("obnovia", "No se requiere sincronización " + "Roads");
            }
            cursorRoads.close();
        }
        // An upload with nothing to send downloads nothing, so the wait ends here; otherwise the
        // answer to the download ends it.
        if (upload && nothingToSend) {
            running = false;
        }
    }

    /**
     * Revisa si se hizo el INSERT; en ese caso actualiza el id local con el id remoto devuelto por el servidor.
     *
     * @param response Respuesta del servidor.
     * @param id       Identificador local del registro enviado.
     */
    public void procesarRespuestaInsert(JSONObject response, int id, String table) { //table es el nombre de la tabla: Tracking, Trips, FavoriteTrips, Refueling, Pois, Roads
        // All three keys are read before the switch. A reply without "mensaje" or "id", even one
        // with estado "1", goes to the catch: the row stays queued and the counter still drops. A
        // numeric estado of 1 reads as "1" through getString.
        try {
            String estado = response.getString("estado");
            String mensaje = response.getString("mensaje");

            String remoteId = response.getString("id");

            switch (estado) {
                case "1":
                    Log.i("obnovia", mensaje);
                    // markRecordSynced does the count-down itself, so this branch does not call
                    // contarPendientes. Doing both would lower the counter twice for one row.
                    markRecordSynced(remoteId, id, table);
                    break;
                // The server refused the row ("2" or any other estado). It keeps
                // pendiente_insercion 1 and estado 1 and is selected again on the next run.
                default:
                    // The server's message is only logged, and the row keeps its queued state.
                    Log.i("obnovia", mensaje);
                    contarPendientes(table);
                    break;
            }
        } catch (Exception e) {
            // The count-down still happens, so a malformed reply cannot hold back the download.
            Log.e("obnovia", e.getMessage());
            contarPendientes(table);
        }
    }

    /**
     * Tarea utilizada para hacer la sincronización en un hilo diferente.
     */
    public class SyncTask extends AsyncTask<Void, Void, Void> {
        /**
         * Table name taken from the sync extras, which may be null.
         */
        public String table;

        /**
         * Stores the table name for doInBackground. The upload and download choice is read later
         * from the outer adapter.
         */
        public SyncTask(String table) {
            this.table = table;
        }

        /**
         * Adds nothing to the default behaviour. All the work happens in doInBackground.
         */
        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs off the sync thread. Upload mode calls only updateServer, and the download, if any,
         * comes from the last contarPendientes call. Download mode first uploads and then calls
         * requestServerData, which sends the download at once only if nothing was queued.
         * Otherwise it returns, and the last upload answer sends the download.
         */
        @Override
        public Void doInBackground(Void... voids) {
            if (isUpload(SyncAdapter.this)) {
                runUpdateServer(SyncAdapter.this, table);
            } else {
                if (table == null) {
                    // In download mode a null table ends the run before any upload. In upload mode
                    // the same null is handled inside updateServer.
                    running = false;
                    return null;
                }
                runUpdateServer(SyncAdapter.this, table);
                // Reads the counter that updateServer has just set. With pending rows this call
                // returns without sending anything.
                runRequestServerData(SyncAdapter.this, getSyncResult(SyncAdapter.this), table);
            }
            return null;
        }
    }
}
