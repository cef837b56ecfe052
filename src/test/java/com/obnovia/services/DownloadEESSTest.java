/*
 * Tests the DownloadEESS service, created through Robolectric, which loads the station price list
 * from the backend set up by TestSupport into the Estaciones table. Each test subscribes to
 * EventBusRx's Gasolineras stream before creating the service. It then polls with
 * TestSupport.waitFor until "true" arrives, because the load finishes asynchronously. After that
 * it checks the row count, the update flag, the refueling-date preference and the stored price
 * text.
 */
package com.obnovia.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.obnovia.TestSupport;
import com.obnovia.backend.BackendStandIn;
import com.obnovia.backend.Response;
import com.obnovia.provider.ObnoViaDatabase;
import com.obnovia.structures.obnovia.ST_EstacionesServicios;
import com.obnovia.utils.common.EventBusRx;
import com.obnovia.utils.commonFunctions;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadEESSTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theServiceLoadsThePriceListIntoTheStationsTable() {
        TestSupport.backend();
        final List<String> events = new ArrayList<>();
        // Subscribing before the service is created captures the first event, which is "false".
        EventBusRx.getInstance().Gasolineras.subscribe(events::add);

        Robolectric.buildService(DownloadEESS.class).create();

        final ObnoViaDatabase db = new ObnoViaDatabase(app);
        // Waiting for "true" marks the end of the load; the asserts below read the table only
        // after that.
        TestSupport.waitFor(() -> events.contains("true"));
        // Twelve rows, one for each record in the backend's seeded price list.
        assertEquals(12, db.getDataBaseRecords("Estaciones"));
        assertEquals("false", events.get(0));
        // After a completed load, the update flag reads false.
        assertFalse(commonFunctions.getUpdateEESS(app));
        assertNotNull(app.getSharedPreferences("obnovia", 0).getString("fechaRefuelingUpdate", null));

        // Toledo's stations, with their prices as text and a missing price as "null".
        ArrayList<ST_EstacionesServicios> toledo = db.getEstacionesSelected("TOLEDO", " ", true, false);
        // Four of the twelve stations are in TOLEDO.
        assertEquals(4, toledo.size());
        ArrayList<ST_EstacionesServicios> cepsa = db.getEstacionesSelected("TOLEDO", "CEPSA", false, false);
        // Prices are kept as text with a comma as the decimal separator.
        assertEquals("1,429", cepsa.get(0).get_precio_gaseleo_A());
        assertEquals("null", cepsa.get(0).get_precio_gasolina_98());
        assertEquals("1,499", cepsa.get(0).get_precio_nuevo_gasoleo_A());
    }

    @Test
    public void stationsWithoutCoordinatesAreSkippedAndABrokenRecordEndsTheLoad() throws Exception {
        BackendStandIn backend = TestSupport.backend();
        // Rebuilding from toString() gives an independent copy, so editing it leaves the stored
        // record unchanged.
        JSONObject noPlace = new JSONObject(backend.store.all("eess").get(0).toString());
        noPlace.put("Latitud", JSONObject.NULL).put("Rótulo", "SIN SITIO");
        backend.store.insert("eess", noPlace);
        JSONObject broken = new JSONObject(backend.store.all("eess").get(1).toString());
        // Without Rótulo, this copy is the broken record.
        broken.remove("Rótulo");
        backend.store.insert("eess", broken);
        // This third copy comes after the broken record.
        backend.store.insert("eess", new JSONObject(backend.store.all("eess").get(2).toString()));
        final List<String> events = new ArrayList<>();
        EventBusRx.getInstance().Gasolineras.subscribe(events::add);

        Robolectric.buildService(DownloadEESS.class).create();

        TestSupport.waitFor(() -> events.contains("true"));
        // Still twelve rows: the record without coordinates was skipped, and the load stopped at
        // the broken one, so the copy after it was never added.
        assertEquals(12, new ObnoViaDatabase(app).getDataBaseRecords("Estaciones"));
        assertFalse(commonFunctions.getUpdateEESS(app));
    }

    // The price service fails: the stations stored by the last download stay, and subscribers
    // are told the download is over.
    @Test
    public void aFailedDownloadKeepsTheStoredStations() {
        BackendStandIn backend = TestSupport.backend();
        final List<String> events = new ArrayList<>();
        EventBusRx.getInstance().Gasolineras.subscribe(events::add);
        Robolectric.buildService(DownloadEESS.class).create();
        TestSupport.waitFor(() -> events.contains("true"));
        // Clearing keeps only the events of the second, failing run.
        events.clear();

        // The price route now answers with HTTP 500.
        backend.route("backend.example/eess/precios", req -> Response.text(500, "Error interno"));
        try {
            Robolectric.buildService(DownloadEESS.class).create();
            TestSupport.waitFor(() -> events.contains("true"));
        } finally {
            // The swapped route goes back with a fresh stand-in.
            BackendStandIn.stop();
        }
        // The twelve rows from the first run are still in the table.
        assertEquals(12, new ObnoViaDatabase(app).getDataBaseRecords("Estaciones"));
        assertFalse(commonFunctions.getUpdateEESS(app));
    }
}
