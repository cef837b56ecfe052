package com.obnovia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;

import com.google.android.gms.maps.model.Marker;
import com.obnovia.R;
import com.obnovia.TestSupport;
import com.obnovia.backend.BackendStandIn;
import com.obnovia.backend.MailReceiver;
import com.obnovia.provider.Contract;

import android.database.Cursor;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class Viajes_DetalleViajeMapaTest {

    private BackendStandIn backend;
    private Application app;
    private String today;

    @Before
    public void setUp() {
        backend = TestSupport.backend();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        TripsDayData.signIn(app);
        today = TripsDayData.day(new Date());
        TripsDayData.addTrip(1, today, "Calle Mayor", "Calle de Alcalá", 1, 0, 1);
        TripsDayData.addPoint(1, today, 0, 40.4168, -3.7038, 0, 13.88, "0", "street_number,Calle Mayor,12");
        TripsDayData.addPoint(1, today, 1, 40.4200, -3.7000, 10, 13.88, "", "street_number,Calle Mayor,40");
        TripsDayData.addPoint(1, today, 2, 40.4300, -3.6900, 16, 13.88, "3", "route,M-30 | Autovía M-30,Madrid");
        TripsDayData.addPoint(1, today, 3, 40.4400, -3.6800, 8, 13.88, "2", "route,M-30 | Autovía M-30,Madrid");
        TripsDayData.addPoint(1, today, 4, 40.4450, -3.6750, 10, 13.88, "", "street_number,Calle de Alcalá,2");
        TripsDayData.addPoint(1, today, 5, 40.4500, -3.6700, 0, 13.88, "1", "street_number,Calle de Alcalá,40");
    }

    private Viajes_DetalleViajeMapa open() {
        // Trip 1 is the one setUp records.
        return open("1");
    }

    private Viajes_DetalleViajeMapa open(String number) {
        // as the "Ver mapa" tab of the trip detail opens it
        Intent intent = new Intent(app, Viajes_DetalleViajeMapa.class)
                .putExtra("UltimoViaje", true)
                .putExtra("fechaViaje", today)
                .putExtra("fechaFinViaje", today)
                .putExtra("numeroViaje", number);
        Viajes_DetalleViajeMapa screen = Robolectric.buildActivity(Viajes_DetalleViajeMapa.class, intent).setup().get();
        // setup() only requests the data; idle runs the posted work that draws the map and fills
        // the list.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** Swipes an event row, taps "report incident" and picks one kind in the dialog. */
    private AlertDialog reportIncident(ListView list, int row, int kind) {
        TripsDayData.swipeLeft(list, row);
        // Button 1 of the swiped row reports an incident.
        TripsDayData.menuButton(list, row, 1).performClick();
        // The dialog is returned with its kind chosen but not confirmed, so the caller can fill
        // the fields first and then press the positive button.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(kind)).setChecked(true);
        return dialog;
    }

    @Test
    public void theRouteAndItsEventsAreShownAndFiltered() {
        Viajes_DetalleViajeMapa screen = open();

        List<Marker> markers = screen.map.getMarkers();
        // The start marker is added first and the end marker second.
        assertEquals("Inicio del viaje", markers.get(0).getTitle());
        assertEquals("Fin del viaje", markers.get(1).getTitle());
        // The route is drawn as at least two polylines.
        assertTrue(screen.map.getPolylines().size() >= 2);
        // the line starts at the start marker
        assertEquals(markers.get(0).getPosition(), screen.map.getPolylines().get(0).getPoints().get(0));
        // the over-the-limit point in red, the braking point in cyan
        assertEquals(2, screen.map.getCircles().size());
        ListView list = TestSupport.layout(screen.findViewById(R.id.lista_eventos));
        // Six points give four rows: start, over the limit, braking and end; the two points with
        // an empty event field are not listed.
        assertEquals(4, list.getCount());

        // hiding the over-the-limit events leaves start, braking and end
        screen.findViewById(R.id.imgvelocidad).performClick();
        // The filter hides the over-the-limit row, which leaves three.
        assertEquals(3, list.getCount());
    }

    @Test
    public void anEventRecordedWithoutALimitIsLeftOutOfTheList() {
        // In trip 2 the middle event has limit 0, so only start and end are listed, two rows.
        TripsDayData.addTrip(2, today, "Calle Mayor", "Calle de Alcalá", 0, 0, 1);
        TripsDayData.addPoint(2, today, 0, 40.4168, -3.7038, 0, 13.88, "0", "street_number,Calle Mayor,12");
        TripsDayData.addPoint(2, today, 1, 40.4300, -3.6900, 8, 0, "2", "route,M-30 | Autovía M-30,Madrid");
        TripsDayData.addPoint(2, today, 2, 40.4500, -3.6700, 0, 13.88, "1", "street_number,Calle de Alcalá,40");

        ListView list = TestSupport.layout(open("2").findViewById(R.id.lista_eventos));
        assertEquals(2, list.getCount());
    }

    @Test
    public void aTripWithoutPointsSaysSoAndCloses() {
        // Trip 9 has no points.
        Viajes_DetalleViajeMapa screen = open("9");

        assertTrue(ShadowToast.showedToast("No se ha encontrado el viaje"));
        // The screen shows a toast and finishes without drawing any marker.
        assertTrue(screen.isFinishing());
        assertTrue(screen.map.getMarkers().isEmpty());
    }

    @Test
    public void aSpeedIncidentIsStoredAndPostedOthersAreMailed() throws Exception {
        // Mails are cleared first so that the count of one below is this test's mail.
        MailReceiver.mails().clear();
        Viajes_DetalleViajeMapa screen = open();
        ListView list = TestSupport.layout(screen.findViewById(R.id.lista_eventos));

        // Row 1 is the over-the-limit M-30 point at latitude 40.43.
        AlertDialog speed = reportIncident(list, 1, R.id.RadioButton_Speed);
        ((SeekBar) speed.findViewById(R.id.seekBarSpeed)).setProgress(50);
        speed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        TestSupport.waitFor(() -> backend.store.all("sync_Roads").size() == 1);
        JSONObject road = backend.store.all("sync_Roads").get(0);
        // A bar value of 50 is posted as 13.88.
        assertEquals(13.88, road.getDouble("speed"), 1e-9);
        assertEquals(40.43, road.getDouble("latitude"), 1e-9);
        // Type and road reference come from the place string: "route,M-30 | Autovía M-30,Madrid"
        // gives type "route" and reference "M-30 | Autovía M-30".
        assertEquals("route", road.getString("type"));
        assertEquals("False", road.getString("change_road_type"));
        // The limit is also stored locally in the roads table.
        Cursor stored = app.getContentResolver().query(Contract.CONTENT_TABLE_ROADS, new String[]{"speed", "road_reference"}, null, null, null);
        assertTrue(stored.moveToFirst());
        assertEquals(13.88, stored.getDouble(0), 1e-9);
        assertEquals("M-30 | Autovía M-30", stored.getString(1));
        stored.close();

        // Row 2 is the braking point, also on the M-30, reported as a GPS incident.
        AlertDialog gps = reportIncident(list, 2, R.id.RadioButton_GPS);
        ((EditText) gps.findViewById(R.id.comment)).setText("Se perdió la señal en el túnel");
        gps.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A GPS incident sends one mail instead of posting a road.
        TestSupport.waitFor(() -> MailReceiver.mails().size() == 1);
        Map<String, String> mail = MailReceiver.mails().get(0);
        assertEquals("info@company.example", mail.get("to"));
        assertTrue(mail.get("subject").startsWith("Nueva Incidencia: " + app.getString(R.string.Chk_GPS_Incident)));
        // The body quotes the point's full place string.
        assertTrue(mail.get("body").contains("route,M-30 | Autovía M-30,Madrid"));
        // The body also carries the day and time stored with the point.
        assertTrue(mail.get("body").contains("registrado el " + today + " 10:03:00"));
        assertTrue(mail.get("body").contains("Comentario: Se perdió la señal en el túnel"));
        // The roads table still holds only the speed incident's row.
        assertEquals(1, backend.store.all("sync_Roads").size());
    }

    // An event whose place ends in a comma (no street number) opens on the map with that place.
    @Test
    public void anEventWhosePlaceEndsInACommaOpens() {
        // Trip 2's middle point has a place string that ends in a comma, with nothing after it.
        TripsDayData.addTrip(2, today, "Calle de Alcalá", "Calle de Alcalá", 1, 0, 0);
        TripsDayData.addPoint(2, today, 0, 40.4500, -3.6700, 0, 13.88, "0", "street_number,Calle de Alcalá,40");
        TripsDayData.addPoint(2, today, 1, 40.4550, -3.6650, 20, 13.88, "3", "street_number,Calle de Alcalá,");
        TripsDayData.addPoint(2, today, 2, 40.4600, -3.6600, 0, 13.88, "1", "street_number,Calle de Alcalá,300");
        Viajes_DetalleViajeMapa screen = open("2");
        ListView list = TestSupport.layout(screen.findViewById(R.id.lista_eventos));
        // Start, event and end give three rows.
        assertEquals(3, list.getCount());

        list.performItemClick(list.getChildAt(1), 1, 1);

        // The description keeps everything after the first field, trailing comma included:
        // "street_number,Calle de Alcalá," gives "Calle de Alcalá,".
        assertEquals("Calle de Alcalá,", screen.description);
    }
}
