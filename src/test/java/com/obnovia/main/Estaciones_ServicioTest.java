/*
 * Tests the fuel-station screen: the station table is filled through
 * HTTP_Async.downloadFuelStations, the screen is opened with its intent, and its bottom bar is
 * tapped: tab 0 lists all stations, tab 1 those near the device and tab 2 the user's refuellings.
 * The fragment each tab shows is found in the fragment manager and its fields are checked. The
 * screen and the download post work to the main looper, so idle advances it after each step. setUp
 * stores "95" as the user's fuel, which decides the price a station row shows; the fuel and
 * location tests change these settings.
 */
package com.obnovia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.model.Marker;
import com.obnovia.R;
import com.obnovia.TestSupport;
import com.obnovia.external.BottomNavigation.AHBottomNavigation;
import com.obnovia.provider.ObnoViaDatabase;
import com.obnovia.structures.obnovia.ST_Refueling;
import com.obnovia.utils.BackEnd.HTTP_Async;
import com.obnovia.utils.commonFunctions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The ShadowDeviceSpinner shadow applies to every test in this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceSpinner.class)
public class Estaciones_ServicioTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static void idle() {
        // Runs what is queued on the main looper in the next 100 ms, such as the Gasolineras
        // events downloadFuelStations posts and the callbacks a spinner selection or tab tap
        // triggers.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
    }

    @Before
    public void setUp() {
        // Each test gets a fresh backend, which serves the station list the download reads.
        TestSupport.backend();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        app.getSharedPreferences("obnovia", Context.MODE_PRIVATE).edit().putString("fuel", "95").commit();
    }

    /**
     * downloadFuelStations clears the update flag in its finally block, so this wait also ends
     * when the download fails; the later asserts then show the failure.
     */
    private void loadStations() {
        HTTP_Async.downloadFuelStations(app);
        TestSupport.waitFor(() -> !commonFunctions.getUpdateEESS(app));
    }

    // As MainActivityOpen opens it (the "gasolineras" card).
    private Estaciones_Servicio open() {
        // setup() takes the activity through create, start and resume, as a real launch would.
        ActivityController<Estaciones_Servicio> controller =
                Robolectric.buildActivity(Estaciones_Servicio.class, new Intent(app, Estaciones_Servicio.class)).setup();
        idle();
        return controller.get();
    }

    private void tapTab(Estaciones_Servicio activity, int position) {
        AHBottomNavigation bar = activity.findViewById(R.id.bottom_navigation_estaciones);
        // Child views of the bar are its tabs in order: 0 all stations, 1 near me, 2 refuellings.
        bar.getChildAt(position).performClick();
        idle();
    }

    private <T extends Fragment> T shown(Estaciones_Servicio activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        // A tab that refuses to open shows a toast instead, so its text goes into the failure
        // message.
        throw new AssertionError(type.getSimpleName() + " not shown; toast: " + ShadowToast.getTextOfLatestToast());
    }

    private static void select(Spinner spinner, String column, String value) {
        for (int i = 0; i < spinner.getCount(); i++) {
            // The spinners are backed by cursors, so each item is a row; the match is on the named
            // column.
            Cursor row = (Cursor) spinner.getItemAtPosition(i);
            if (row.getString(row.getColumnIndex(column)).equals(value)) {
                spinner.setSelection(i);
                // The selection listener runs through the main looper, so the filtered list is
                // read only after this.
                idle();
                return;
            }
        }
        // Fails the test when the value isn't among the spinner's rows.
        throw new AssertionError(value + " not offered");
    }

    @Test
    public void openingWithAnEmptyTableDownloadsTheStations() {
        // With the table empty, opening the screen starts the download itself and shows a progress
        // toast.
        Estaciones_Servicio activity = open();

        assertEquals("Actualización EESS en progreso...", ShadowToast.getTextOfLatestToast());
        // The backend's list gives 12 stations with coordinates; the wait ends when all are stored
        // and the flag is cleared.
        TestSupport.waitFor(() -> new ObnoViaDatabase(app).getDataBaseRecords("Estaciones") == 12
                && !commonFunctions.getUpdateEESS(app));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.volver_eess).getVisibility());
    }

    @Test
    public void allStationsAreFilteredByProvinceAndCompanyAndARowOpensTheDetail() {
        loadStations();
        Estaciones_Servicio activity = open();
        tapTab(activity, 0);
        Estaciones_ShowAll all = shown(activity, Estaciones_ShowAll.class);

        // The first province and, in it, REPSOL are chosen at first.
        assertEquals("MADRID", all.province);
        // The province spinner starts on its first row and the company spinner on REPSOL within
        // it.
        assertEquals("REPSOL", all.brand);
        assertEquals(2, all.stations.size());
        // The adapter holds one item more than the 2 stations; the station checked further down
        // sits at position 1.
        assertEquals(3, all.recyclerView.getAdapter().getItemCount());
        assertEquals(2, all.map.getMarkers().size());

        select(all.companySpinner, "rotulo", "CEPSA");
        assertEquals(1, all.stations.size());
        assertEquals("CALLE DE TOLEDO, 80", all.stations.get(0).get_direccion());

        // A new province resets the company back to REPSOL, so the list is filtered again before
        // GALP is chosen.
        select(all.provinceSpinner, "provincia", "TOLEDO");
        assertEquals("TOLEDO", all.province);
        assertEquals("REPSOL", all.brand);
        assertEquals("AVENIDA DE EUROPA, 20", all.stations.get(0).get_direccion());
        select(all.companySpinner, "rotulo", "GALP");
        TestSupport.layout(all.recyclerView);
        RecyclerView.ViewHolder row = all.recyclerView.findViewHolderForAdapterPosition(1);
        assertEquals("CARRETERA DE MADRID, KM 64", ((TextView) row.itemView.findViewById(R.id.name)).getText().toString());
        // the user's fuel is 95: the row shows its 95 price, not the diesel one
        assertEquals("95 - E5", ((TextView) row.itemView.findViewById(R.id.tipo)).getText().toString());
        // Prices are shown as stored, with a comma as decimal mark.
        assertEquals("1,519", ((TextView) row.itemView.findViewById(R.id.fuel)).getText().toString());
        row.itemView.performClick();

        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Estaciones_Detail.class.getName(), detail.getComponent().getClassName());
        ArrayList<String> values = detail.getStringArrayListExtra("Values");
        // Index 18 is where Rótulo sits and index 13 where Gasolina 95 sits in HTTP_Async's
        // EESS_FIELDS table.
        assertEquals("GALP", values.get(18));
        assertEquals("1,519", values.get(13));
    }

    @Test
    public void closeToMeShowsTheStationsInTheRadiusCheapestFirstForTheUsersFuel() {
        loadStations();
        Estaciones_Servicio activity = open();
        // The device's position.
        Radares_Show_AvailableTest.setPosition(app, 40.4168, -3.7038);
        tapTab(activity, 1);
        Estaciones_ShowCloseToMe near = shown(activity, Estaciones_ShowCloseToMe.class);
        // The map and markers are set up asynchronously once the position is known, so the test
        // waits for both.
        TestSupport.waitFor(() -> near.googleMap != null && near.markers.size() > 0);

        // 5 Km around the Puerta del Sol: Getafe (12 km), Alcalá and Toledo are left out.
        List<String> prices = new ArrayList<>();
        for (int i = 0; i < near.filteredStations.size(); i++) prices.add(near.filteredStations.get(i).get_precio_gasolina_95());
        // Only the six stations within 5 Km remain, sorted by their 95 price from lowest up.
        assertEquals(List.of("1,529", "1,549", "1,569", "1,579", "1,589", "1,599"), prices);
        assertEquals(6, near.markers.size());
        // The circle drawn on the map has the 5000 m default radius.
        assertEquals(5000, near.radiusCircle.getRadius(), 0.1);

        // The info window of a station shows its prices.
        Marker cheapest = near.markers.get(0);
        // Clicking a marker opens its info window, which is checked through getInfoWindowView.
        near.googleMap.clickMarker(cheapest);
        View window = near.googleMap.getInfoWindowView();
        assertEquals("GALP", ((TextView) window.findViewById(R.id.title_info_view)).getText().toString());
        assertEquals("1,529", ((TextView) window.findViewById(R.id.a95)).getText().toString());
        assertEquals("1,489", ((TextView) window.findViewById(R.id.diesel_plus)).getText().toString());

        // Widening the radius to 15 Km takes Getafe in.
        SeekBar seekBar = near.kmSeekBar;
        seekBar.setProgress(10);
        // setProgress alone does not call onStopTrackingTouch, and the screen acts on that call,
        // so the test calls it directly.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        // Progress 10 is read as 15 Km; the seventh station in range has the lowest 95 price, so
        // it comes first.
        TestSupport.waitFor(() -> near.markers.size() == 7);
        assertEquals("15 Km", near.kmRadiusText.getText().toString());
        assertEquals("1,499", near.filteredStations.get(0).get_precio_gasolina_95());
    }

    @Test
    public void theRefuellingTabShowsTheHistoryTheTopFiveAndTheEvolution() {
        loadStations();
        ObnoViaDatabase db = new ObnoViaDatabase(app);
        // The dates use the current year, so the year shown in the evolution chart matches them.
        String year = new java.text.SimpleDateFormat("yyyy").format(new java.util.Date());
        addRefueling(db, "REPSOL", "CALLE DE ALCALA, 120", "10/01/" + year, 40);
        addRefueling(db, "CEPSA", "CALLE DE TOLEDO, 80", "12/02/" + year, 55);
        addRefueling(db, "REPSOL", "CALLE DE ALCALA, 120", "03/03/" + year, 30);

        Estaciones_Servicio activity = open();
        tapTab(activity, 2);
        Refueling_Main main = shown(activity, Refueling_Main.class);

        // The total is 40 + 55 + 30 = 125 € over 3 refuellings.
        assertEquals("125 €", main.importe.getText().toString());
        assertEquals("3 Rep", main.rep.getText().toString());
        ViewPager pager = main.viewPager;
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Evolución", pager.getAdapter().getPageTitle(2).toString());

        RecyclerView history = main.detailFragment.recyclerView;
        assertEquals(3, history.getAdapter().getItemCount());
        // The top station is REPSOL on Calle de Alcalá, with 2 visits worth 40 + 30 = 70 €.
        assertEquals("(2) repostajes", main.topFiveFragment.firstveces.getText().toString());
        assertEquals("70 €", main.topFiveFragment.fimporte.getText().toString());

        // The evolution page is selected before its fragment is read, and idle lets it draw.
        pager.setCurrentItem(2);
        idle();
        Refueling_Evolution evolution = (Refueling_Evolution) ((Refueling_Main.TabsAdapter) pager.getAdapter()).getItem(2);
        assertEquals(year, evolution.anyo.getText().toString());
        // The second point of the first line is 55, the amount of the February refuelling.
        assertEquals(55f, evolution.chartData.getLines().get(0).getValues().get(1).getY(), 0.01);
    }

    @Test
    public void pricesOlderThanTwoDaysAreRefreshedByTheServiceInsteadOfShowingTheTabs() {
        loadStations();
        // Locale.ENGLISH keeps the digits Western; the date is 5 days before now in dd/MM/yyyy.
        String fiveDaysAgo = new java.text.SimpleDateFormat("dd/MM/yyyy", java.util.Locale.ENGLISH)
                .format(new java.util.Date(System.currentTimeMillis() - 5L * 24 * 60 * 60 * 1000));
        app.getSharedPreferences("obnovia", Context.MODE_PRIVATE).edit().putString("fechaRefuelingUpdate", fiveDaysAgo).commit();

        Estaciones_Servicio activity = open();

        // Prices older than two days start the DownloadEESS service, and the toast gives their age
        // in days.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals("com.obnovia.services.DownloadEESS", service.getComponent().getClassName());
        assertTrue(ShadowToast.showedToast("Precios actualizados hace 5 días"));
        // No tabs are built while the service refreshes the prices.
        assertEquals(0, ((AHBottomNavigation) activity.findViewById(R.id.bottom_navigation_estaciones)).getChildCount());
    }

    @Test
    public void theTabsWaitWhileAnUpdateRunsAndTheScreenNeedsTheLocationPermission() {
        loadStations();
        Estaciones_Servicio activity = open();
        // The update flag makes the tabs refuse to open while it is set.
        commonFunctions.updateEESS(app, true);
        tapTab(activity, 0);
        tapTab(activity, 2);
        assertEquals("Actualización EESS en progreso...", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.getSupportFragmentManager().getFragments().isEmpty());
        // The flag is cleared before the second screen opens so that screen is not blocked by it.
        commonFunctions.updateEESS(app, false);

        // Without fine location the screen builds no tabs, keeps the back control visible and
        // shows a dialog.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Estaciones_Servicio denied = open();
        assertEquals(View.VISIBLE, denied.findViewById(R.id.volver_eess).getVisibility());
        assertEquals(0, ((AHBottomNavigation) denied.findViewById(R.id.bottom_navigation_estaciones)).getChildCount());
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }

    // Without the user's fuel it is asked once, however often the list loads; without a position
    // the nearby tab says so. The screen draws its own title bar.
    @Test
    public void withoutAFuelItIsAskedOnceAndWithoutAPositionTheNearbyTabSaysSo() {
        // A blank fuel setting means the user has not picked one.
        app.getSharedPreferences("obnovia", Context.MODE_PRIVATE).edit().putString("fuel", " ").commit();
        loadStations();
        Estaciones_Servicio activity = open();
        assertNull(activity.getSupportActionBar());
        tapTab(activity, 0);
        select(shown(activity, Estaciones_ShowAll.class).companySpinner, "rotulo", "CEPSA");
        List<AlertDialog> asked = new ArrayList<>();
        for (android.app.Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing()) asked.add((AlertDialog) d);
        // Loading the list again after the company changes must not open a second fuel dialog.
        assertEquals(1, asked.size());
        // Choosing position 2 stores "95" as the fuel and dismisses the dialog.
        asked.get(0).getListView().performItemClick(null, 2, 2);
        assertFalse(asked.get(0).isShowing());
        assertEquals("95", commonFunctions.getFuel(app));

        tapTab(activity, 1);
        assertTrue(ShadowToast.showedToast("No se ha podido obtener tu ubicación"));
        // Without a position the nearby tab doesn't replace the fragment already shown.
        assertFalse(activity.getSupportFragmentManager().getFragments().get(0) instanceof Estaciones_ShowCloseToMe);
    }

    // Without a fix the nearby tab says so and closes its dialog; once the device has a position,
    // a second tap opens the nearby view.
    @Test
    public void theNearbyTabWithoutAFixClosesItsDialogAndCanBeTriedAgain() {
        loadStations();
        Estaciones_Servicio activity = open();
        tapTab(activity, 1);
        assertTrue(ShadowToast.showedToast("No se ha podido obtener tu ubicación"));
        // The dialog shown while the position is sought is closed once it fails.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        Radares_Show_AvailableTest.setPosition(app, 40.4168, -3.7038);
        tapTab(activity, 1);
        // Fails through shown if the second tap still gets no position.
        shown(activity, Estaciones_ShowCloseToMe.class);
    }

    // The list of all stations, restored after the location permission was taken away in the
    // settings, leaves the screen on its permission request instead of crashing.
    @Test
    public void allStationsRestoredWithoutThePermissionDoNotCrash() {
        loadStations();
        ActivityController<Estaciones_Servicio> controller =
                Robolectric.buildActivity(Estaciones_Servicio.class, new Intent(app, Estaciones_Servicio.class)).setup();
        idle();
        tapTab(controller.get(), 0);
        shown(controller.get(), Estaciones_ShowAll.class);

        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // recreate rebuilds the activity and restores its fragments from saved state, now without
        // the permission.
        controller.recreate();
        idle();
        // The screen falls back to its permission request rather than showing the restored list.
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.volver_eess).getVisibility());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Stores a refuelling row for user "u1" straight into the database; prices use a comma as
     * decimal mark, like the station data.
     */
    private static void addRefueling(ObnoViaDatabase db, String rotulo, String direccion, String fecha, int importe) {
        ST_Refueling r = new ST_Refueling();
        r.setUser("u1");
        r.set_rotulo(rotulo);
        r.set_direccion(direccion);
        r.set_localidad("MADRID");
        r.set_municipio("Madrid");
        r.set_provincia("MADRID");
        r.set_latitud("40,4");
        r.set_longitud("-3,7");
        r.set_fecha(fecha);
        r.set_importe(importe);
        r.set_valoracion(4);
        r.set_precio_gasolina_95("1,500");
        r.set_precio_gasolina_98("1,700");
        r.set_precio_gaseleo_A("1,400");
        r.set_precio_nuevo_gasoleo_A("1,450");
        db.addRefueling(r);
    }
}
