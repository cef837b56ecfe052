/*
 * Runs SyncAdapter against BackendStandIn and checks both directions of a sync. Pending provider
 * rows (pendiente_insercion=1) are uploaded and then marked with the remote id, and the user's
 * stored rows are downloaded into the provider. sincronizarAhora only records a request with
 * ShadowContentResolver. performRequestedSync then reads that request's extras and runs
 * onPerformSync on a daemon thread, as the framework would. Replies arrive through the shared
 * Volley queue, so a RequestFinishedListener counts finished requests to the download URL and
 * tests wait on that count before asserting. Tests that replace a backend route set routesChanged
 * so tearDown stops the backend and the next test starts with a fresh one.
 */
package com.obnovia.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.android.volley.RequestQueue;

import com.obnovia.TestSupport;
import com.obnovia.backend.BackendStandIn;
import com.obnovia.backend.Response;
import com.obnovia.provider.Contract;
import com.obnovia.web.VolleySingleton;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SyncAdapterTest {

    private Application app;
    private ContentResolver resolver;
    private BackendStandIn backend;
    /**
     * Set only by tests that replace a backend route; without it tearDown leaves the backend
     * running.
     */
    private boolean routesChanged;
    // Downloads (sync.example/get) whose reply the adapter has handled.
    private int downloads;
    /**
     * Volley calls this for every finished request, whether it succeeded or failed, so the count
     * also rises after a download that failed. Only the exact download URL counts; upload requests
     * are ignored.
     */
    private final RequestQueue.RequestFinishedListener<Object> onFinished = r -> {
        if (r.getUrl().equals("https://sync.example/get"))
            downloads++;
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
        // commit writes synchronously, so the user id is there before the adapter reads it on its
        // own thread.
        app.getSharedPreferences("obnovia", 0).edit().putString("appUserID", "u1").commit();
        backend = TestSupport.backend();
        // The queue is a singleton that outlives the test, so the listener is removed in tearDown;
        // otherwise earlier tests' listeners would keep counting.
        VolleySingleton.getInstance(app).getRequestQueue().addRequestFinishedListener(onFinished);
    }

    @After
    public void tearDown() {
        VolleySingleton.getInstance(app).getRequestQueue().removeRequestFinishedListener(onFinished);
        // A route swapped by a test goes back with a fresh stand-in.
        if (routesChanged)
            BackendStandIn.stop();
    }

    // What the sync framework does with a request made by sincronizarAhora: it runs onPerformSync
    // of the adapter SyncService builds, with the extras of the request, on a thread of its own.
    private Thread performRequestedSync() {
        Account account = SyncAdapter.obtenerCuentaASincronizar(app);
        // Takes the extras of the request sincronizarAhora recorded, so the adapter sees the same
        // table name and flag the caller passed.
        Bundle extras = ShadowContentResolver.getStatus(account, "com.obnovia").syncExtras;
        // The provider client is null, so the adapter works through the ContentResolver.
        return start(() -> new SyncAdapter(app.getApplicationContext(), true)
                .onPerformSync(account, extras, "com.obnovia", null, new SyncResult()));
    }

    /**
     * Every value goes in as a string except estado 0 and pendiente_insercion 1, which mark the
     * row as waiting to upload; "speed", 50 is stored as "50". Pairs are read two at a time, so an
     * odd count throws.
     */
    private void addPending(Uri table, Object... pairs) {
        ContentValues v = new ContentValues();
        v.put("user", "u1");
        for (int i = 0; i < pairs.length; i += 2)
            v.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        v.put("estado", 0);
        v.put("pendiente_insercion", 1);
        resolver.insert(table, v);
    }

    private void addAllPending() {
        // One pending row for user u1 in each of the six tables the adapter uploads.
        addPending(Contract.CONTENT_TABLE_INFO_TRACKING, "time", "2024-05-01 10:00:00", "track_number", 7,
                "car_id", "CAR1", "latitude", 40.41, "longitude", -3.70, "speed", 50, "event", 0);
        addPending(Contract.CONTENT_TABLE_INFO_TRIPS, "trip_number", 7, "car_id", "CAR1",
                "start_time", "2024-05-01 10:00:00", "stop_time", "2024-05-01 10:30:00", "trip_distance", 12.5);
        addPending(Contract.CONTENT_TABLE_INFO_FAVORITE_TRIPS, "trip_number", 7,
                "start_time", "2024-05-01 10:00:00", "comments", "Al trabajo");
        addPending(Contract.CONTENT_TABLE_REFUELING, "rotulo", "REPSOL", "fecha", "01/05/2024", "importe", 50, "litros", 40);
        addPending(Contract.CONTENT_TABLE_POIS, "trip_number", 7, "time", "2024-05-01 10:10:00",
                "latitud", 40.42, "longitud", -3.69, "data", "Obras", "type", "aviso", "valoration", 3);
        addPending(Contract.CONTENT_TABLE_ROADS, "type", "route", "road_reference", "M-30", "speed", 70,
                "latitude", "40.40", "longitude", "-3.71", "update_date", "01/05/2024", "is_updated", "True");
    }

    private Cursor rows(Uri table) {
        // Tests read these by position: 0 is idRemota, 1 pendiente_insercion and 2 estado.
        return resolver.query(table, new String[]{"idRemota", "pendiente_insercion", "estado"}, null, null, null);
    }

    private int pendingCount(Uri table) {
        Cursor c = resolver.query(table, new String[]{"_id"}, "pendiente_insercion=1", null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    /**
     * UPLOADED[i] is uploaded into the backend table STORE[i]; the loop below depends on the two
     * arrays keeping the same order.
     */
    private static final Uri[] UPLOADED = {Contract.CONTENT_TABLE_INFO_TRACKING, Contract.CONTENT_TABLE_INFO_TRIPS,
            Contract.CONTENT_TABLE_INFO_FAVORITE_TRIPS, Contract.CONTENT_TABLE_REFUELING, Contract.CONTENT_TABLE_POIS,
            Contract.CONTENT_TABLE_ROADS};
    private static final String[] STORE = {"sync_Tracking", "sync_Trips", "sync_FavoriteTrips", "sync_Refueling",
            "sync_Pois", "sync_Roads"};

    @Test
    public void uploadSendsPendingRowsOfEveryTableAndMarksThemSynced() {
        addAllPending();

        // As Receiver_WiFi and the SyncData worker ask for it.
        SyncAdapter.sincronizarAhora(app, true, "All");
        // The thread isn't joined, because the upload and download finish in Volley callbacks.
        // Waiting for the one download is what marks the end.
        performRequestedSync();
        // Once the last upload is answered the adapter downloads the user's rows.
        TestSupport.waitFor(() -> downloads == 1);

        for (int i = 0; i < UPLOADED.length; i++) {
            List<JSONObject> stored = backend.store.where(STORE[i], "user", "u1");
            // Exactly one backend row per table, so the pending row went up once and wasn't sent
            // twice.
            assertEquals(STORE[i], 1, stored.size());
            // Identity comparison works because both sides are the same Contract constant.
            if (UPLOADED[i] == Contract.CONTENT_TABLE_ROADS) {
                // Roads, once merged, are dropped from the phone (syncRoads).
                assertEquals(0, count(Contract.CONTENT_TABLE_ROADS));
                continue;
            }
            Cursor c = rows(UPLOADED[i]);
            assertEquals(UPLOADED[i].toString(), 1, c.getCount());
            c.moveToFirst();
            // The local row must now hold the id the backend assigned as idRemota. Both flags back
            // at 0 show it was marked synced.
            assertEquals(UPLOADED[i].toString(), stored.get(0).optString("id"), c.getString(0));
            assertEquals(0, c.getInt(1));
            assertEquals(0, c.getInt(2));
            c.close();
        }
        // The comments field must survive the upload unchanged.
        assertEquals("Al trabajo", backend.store.all("sync_FavoriteTrips").get(0).optString("comments"));
    }

    @Test
    public void downloadBringsTheUsersStoredRowsIntoTheProvider() throws Exception {
        // Rows this user uploaded from another phone, and one of another user.
        backend.store.insert("sync_Trips", new JSONObject("{tabla:'Trips',user:'u1',trip_number:'3',car_id:'CAR9',"
                + "start_time:'2024-04-02 08:00:00',stop_time:'2024-04-02 08:40:00',start_address:'Calle Mayor 1',"
                + "stop_adress:'Gran Vía 2',start_country:'ES',stop_country:'ES',trip_distance:'21.5',events:'4',"
                + "error_events:'1',max_velocity:'98',avg_velocity:'45',total_aceleration_event:'1',"
                + "total_breaking_event:'1',total_limitspeed_event:'2',total_gyre_event:'0',total_traffic_event:'0',"
                + "total_curves:'5',evaluation_trip:'8.5',efficiency:'7',favorite:'0'}"));
        // A row of user u2. The trip count of 1 below proves the download keeps only the app
        // user's rows.
        backend.store.insert("sync_Trips", new JSONObject("{tabla:'Trips',user:'u2',trip_number:'9',"
                + "start_time:'2024-04-03 08:00:00',trip_distance:'1',events:'0',error_events:'0',max_velocity:'0',"
                + "avg_velocity:'0',total_aceleration_event:'0',total_breaking_event:'0',total_limitspeed_event:'0',"
                + "total_gyre_event:'0',total_traffic_event:'0',total_curves:'0',evaluation_trip:'0',efficiency:'0',favorite:'0'}"));
        // Fuel prices use a comma as decimal separator and must be stored as the same strings.
        backend.store.insert("sync_Refueling", new JSONObject("{tabla:'Refueling',user:'u1',direccion:'Av. Sur 4',"
                + "latitud:'40.3',localidad:'Getafe',longitud:'-3.7',municipio:'Getafe',provincia:'Madrid',rotulo:'CEPSA',"
                + "fecha:'02/04/2024',importe:60,valoracion:4,gasoleo_A:'1,459',gasolina_95:'1,599',gasolina_98:'1,759',"
                + "nuevo_gasoleo:'1,529',litros:37.5}"));
        backend.store.insert("sync_Pois", new JSONObject("{tabla:'Pois',user:'u1',trip_number:'3',time:'2024-04-02 08:10:00',"
                + "latitud:'40.35',longitud:'-3.72',data:'Control',type:'aviso',valoration:'2'}"));
        // A favourite with one photo: the other two were never uploaded.
        backend.store.insert("sync_FavoriteTrips", new JSONObject("{tabla:'FavoriteTrips',user:'u1',trip_number:'3',"
                + "start_time:'2024-04-02 08:00:00',stop_time:'2024-04-02 08:40:00',photo_1:'https://firebasestorage.googleapis.com/f1.jpg',comments:'Ruta'}"));

        // As FCMIntentService ("iniciar") and MainActivity after the download ask for it.
        SyncAdapter.sincronizarAhora(app, false, "All");
        performRequestedSync();
        TestSupport.waitFor(() -> downloads == 1);

        // The columns are read by position: 0 user, 1 car_id, 2 stop_adress, 3 trip_distance, 4
        // idRemota.
        Cursor trips = resolver.query(Contract.CONTENT_TABLE_INFO_TRIPS, new String[]{"user", "car_id", "stop_adress", "trip_distance", "idRemota"}, null, null, null);
        assertEquals(1, trips.getCount());
        trips.moveToFirst();
        assertEquals("u1", trips.getString(0));
        assertEquals("CAR9", trips.getString(1));
        assertEquals("Gran Vía 2", trips.getString(2));
        assertEquals(21.5, trips.getDouble(3), 0.001);
        // A downloaded row keeps the backend id as idRemota, as uploaded rows do, so later syncs
        // can match it.
        assertEquals(backend.store.where("sync_Trips", "user", "u1").get(0).optString("id"), trips.getString(4));
        trips.close();
        Cursor refueling = resolver.query(Contract.CONTENT_TABLE_REFUELING, new String[]{"rotulo", "pendiente_insercion",
                "gasoleo_A", "nuevo_gasoleo", "gasolina_95", "gasolina_98"}, null, null, null);
        refueling.moveToFirst();
        assertEquals("CEPSA", refueling.getString(0));
        // Downloaded rows are stored as not pending, so the next upload doesn't send them back.
        assertEquals(0, refueling.getInt(1));
        // each price in its own column
        assertEquals("1,459 1,529 1,599 1,759", refueling.getString(2) + " " + refueling.getString(3) + " "
                + refueling.getString(4) + " " + refueling.getString(5));
        refueling.close();
        assertEquals(1, count(Contract.CONTENT_TABLE_POIS));
        Cursor favourite = resolver.query(Contract.CONTENT_TABLE_INFO_FAVORITE_TRIPS, new String[]{"photo_1", "photo_2", "photo_3"}, null, null, null);
        assertTrue(favourite.moveToFirst());
        assertEquals("https://firebasestorage.googleapis.com/f1.jpg", favourite.getString(0));
        // Photos absent from the backend row stay null rather than empty strings.
        assertNull(favourite.getString(1));
        assertNull(favourite.getString(2));
        favourite.close();
    }

    // The server changes only the litres of a refuelling the phone already has: the next
    // download sync updates it on the phone.
    @Test
    public void aRefuelingWhoseLitresChangedOnTheServerIsUpdated() throws Exception {
        backend.store.insert("sync_Refueling", new JSONObject("{tabla:'Refueling',user:'u1',direccion:'Av. Sur 4',"
                + "latitud:'40.3',localidad:'Getafe',longitud:'-3.7',municipio:'Getafe',provincia:'Madrid',rotulo:'CEPSA',"
                + "fecha:'02/04/2024',importe:60,valoracion:4,gasoleo_A:'1,459',gasolina_95:'1,599',gasolina_98:'1,759',"
                + "nuevo_gasoleo:'1,529',litros:37.5}"));
        SyncAdapter.sincronizarAhora(app, false, "Refueling");
        performRequestedSync();
        TestSupport.waitFor(() -> downloads == 1);

        // The stored JSON object is changed in place; only litros differs from what the phone
        // already holds.
        backend.store.all("sync_Refueling").get(0).put("litros", 40.0);
        SyncAdapter.sincronizarAhora(app, false, "Refueling");
        Thread sync = performRequestedSync();
        // The second download's listener can fire before the adapter has finished writing the
        // update, so the test also waits for the sync thread to end.
        TestSupport.waitFor(() -> downloads == 2 && !sync.isAlive());

        Cursor c = resolver.query(Contract.CONTENT_TABLE_REFUELING, new String[]{"litros"}, null, null, null);
        // One row means the changed refuelling replaced the local one rather than being added
        // beside it.
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals(40.0, c.getDouble(0), 0.001);
        c.close();
    }

    // Roads are dropped from the phone once merged, so what the merge wrote is read when the
    // provider reports the change.
    @Test
    public void aDownloadedRoadLandsInTheProviderAndAChangedOneIsMerged() throws Exception {
        // Local road 501 has speed 50. The backend holds 501 at speed 70 with a name, plus a new
        // road 502.
        TestSupport.insert(Contract.CONTENT_TABLE_ROADS, "user", "u1", "idRemota", "501", "speed", 50, "latitude", 40.40,
                "longitude", -3.71);
        backend.store.insert("sync_Roads", new JSONObject("{id:'501',user:'u1',type:'route',name:'Calle Alcalá',"
                + "road_reference:'M-30',oneway:'no',speed:70,latitude:40.40,longitude:-3.71,update_date:'01/05/2024',is_updated:'True'}"));
        backend.store.insert("sync_Roads", new JSONObject("{id:'502',user:'u1',type:'route',name:'Gran Vía',"
                + "road_reference:'M-40',oneway:'yes',speed:90,latitude:40.42,longitude:-3.70,update_date:'02/05/2024',is_updated:'True'}"));
        List<String> merged = new java.util.ArrayList<>();
        // The merged rows are later dropped, so the observer queries the table each time it is
        // notified. With a null Handler onChange is called directly when the change is notified.
        resolver.registerContentObserver(Contract.CONTENT_TABLE_ROADS, true, new android.database.ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                // Cleared on each call, so the list keeps only the latest snapshot of the table.
                merged.clear();
                // Sorting by idRemota makes the snapshot order fixed, which the equality below
                // needs.
                Cursor c = resolver.query(Contract.CONTENT_TABLE_ROADS, new String[]{"idRemota", "user", "name", "speed"}, null, null, "idRemota");
                while (c.moveToNext())
                    merged.add(c.getString(0) + " " + c.getString(1) + " " + c.getString(2) + " " + c.getInt(3));
                c.close();
            }
        });

        SyncAdapter.sincronizarAhora(app, false, "Roads");
        performRequestedSync();
        TestSupport.waitFor(() -> downloads == 1);

        // Road 501 took the server's name and speed (50 becomes 70) instead of being duplicated,
        // and 502 was inserted. Both belong to u1.
        assertEquals(java.util.Arrays.asList("501 u1 Calle Alcalá 70", "502 u1 Gran Vía 90"), merged);
    }

    // A sync the framework starts on its own carries no extras; one whose row the server refuses
    // leaves the row pending. Both end.
    @Test
    public void aSyncWithNoExtrasOrARefusedRowEnds() throws Exception {
        Account account = SyncAdapter.obtenerCuentaASincronizar(app);
        // An empty Bundle is what a sync started by the framework carries: no table and no flag.
        // The only requirement is that onPerformSync returns.
        Thread sync = start(() -> new SyncAdapter(app, true).onPerformSync(account, new Bundle(), "com.obnovia", null, new SyncResult()));
        TestSupport.waitFor(() -> !sync.isAlive());

        routesChanged = true;
        // The upload answers with estado "2" and an empty id, a refusal that must not mark the row
        // synced.
        backend.route("sync.example/insertar-registros", req -> Response.json(new JSONObject().put("estado", "2")
                .put("mensaje", "Registro rechazado").put("id", "")));
        addPending(Contract.CONTENT_TABLE_POIS, "trip_number", 7, "time", "2024-05-01 10:10:00",
                "latitud", 40.42, "longitud", -3.69, "data", "Obras", "type", "aviso", "valoration", 3);
        SyncAdapter.sincronizarAhora(app, false, "All");
        Thread refused = performRequestedSync();
        TestSupport.waitFor(() -> !refused.isAlive());
        // The refused row stays pending, so a later sync can send it again.
        assertEquals(1, pendingCount(Contract.CONTENT_TABLE_POIS));
    }

    private static Thread start(Runnable sync) {
        Thread t = new Thread(sync);
        // A daemon thread can't keep the test JVM alive if a sync never returns.
        t.setDaemon(true);
        t.start();
        return t;
    }

    private int count(Uri table) {
        Cursor c = resolver.query(table, new String[]{"_id"}, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void aSyncOfOneTableSendsOnlyThatTable() {
        addAllPending();

        // As Viajes_Favoritos_Create asks for it after saving a favourite.
        SyncAdapter.sincronizarAhora(app, true, "FavoriteTrips");
        performRequestedSync();
        TestSupport.waitFor(() -> downloads == 1);

        assertEquals(1, backend.store.all("sync_FavoriteTrips").size());
        // The favourite's local row is no longer pending, while the trip and POI rows checked
        // below still are.
        assertEquals(0, pendingCount(Contract.CONTENT_TABLE_INFO_FAVORITE_TRIPS));
        assertTrue(backend.store.all("sync_Trips").isEmpty());
        assertEquals(1, pendingCount(Contract.CONTENT_TABLE_INFO_TRIPS));
        assertEquals(1, pendingCount(Contract.CONTENT_TABLE_POIS));
    }

    @Test
    public void anErrorAnswerLeavesRowsPendingAndTheNextSyncSendsThem() {
        routesChanged = true;
        // Every upload now gets a 500 reply.
        backend.route("sync.example/insertar-registros", req -> Response.text(500, "Error interno"));
        addPending(Contract.CONTENT_TABLE_POIS, "trip_number", 7, "time", "2024-05-01 10:10:00",
                "latitud", 40.42, "longitud", -3.69, "data", "Obras", "type", "aviso", "valoration", 3);

        SyncAdapter.sincronizarAhora(app, true, "All");
        performRequestedSync();
        // The download still runs after the failed upload, so the usual wait marks the end of the
        // sync.
        TestSupport.waitFor(() -> downloads == 1);
        assertEquals(1, pendingCount(Contract.CONTENT_TABLE_POIS));
        Cursor c = rows(Contract.CONTENT_TABLE_POIS);
        c.moveToFirst();
        // No remote id was written, so the row can't look synced.
        assertNull(c.getString(0));
        c.close();

        // The server is back: the next sync sends the row.
        BackendStandIn.stop();
        backend = TestSupport.backend();
        downloads = 0;
        SyncAdapter.sincronizarAhora(app, true, "All");
        performRequestedSync();
        TestSupport.waitFor(() -> downloads == 1);
        assertEquals(0, pendingCount(Contract.CONTENT_TABLE_POIS));
        assertEquals(1, backend.store.all("sync_Pois").size());
    }
}
