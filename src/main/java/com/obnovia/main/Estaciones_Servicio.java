/*
 * Hosts the fuel-station screen. On creation it checks location permission and GPS, then compares
 * the local Estaciones table with the refresh helpers. From that it either starts a download
 * (through HTTP_Async or the DownloadEESS service) or builds a three-tab bottom navigation. Each
 * tab swaps one fragment in R.id.fragment_estaciones: all stations, stations near the last known
 * location, or refuelling statistics. The showingAll, locating and statisticsShown flags share
 * state across the tabs. Every tab path first asks commonFunctions.getUpdateEESS; when that is
 * true, it shows the in-progress warning and the back button instead of loading.
 */
package com.obnovia.main;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.text.Html;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.obnovia.R;
import com.obnovia.external.BottomNavigation.AHBottomNavigation;
import com.obnovia.external.BottomNavigation.AHBottomNavigationItem;
import com.obnovia.provider.ObnoViaDatabase;
import com.obnovia.services.DownloadEESS;
import com.obnovia.utils.BackEnd.HTTP_Async;
import com.obnovia.utils.Comms.Connectivity;
import com.obnovia.utils.Locale.LocaleHelper;
import com.obnovia.utils.Views.Toast_Dynamic;
import com.obnovia.utils.commonFunctions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class Estaciones_Servicio extends AppCompatActivity {

    /**
     * Set when the launching intent carries an "EESS" extra. onCreate then opens the nearby view
     * at once, and setupBottomNavigation preselects tab 0 instead of leaving none selected.
     */
    public boolean hasEessExtra = false;
    /**
     * Only ever changes from false to true, in onCreate or onResume once checkGPS passes. While it
     * is false, tabs 0 and 1 show the GPS dialog instead of loading.
     */
    public boolean gpsEnabled = false;
    /**
     * These three flags record which fragment is shown or being prepared. The handler for each tab
     * sets its own flag and clears the other two, so reselecting the current view does nothing
     * while switching tabs rebuilds it.
     */
    public boolean showingAll = false;
    public boolean locating = false;
    public boolean statisticsShown = false;
    /**
     * Only defaultDate is initialised. refuelingDate stays null until onCreate reads the stored
     * update date or tab 0 falls back to today.
     */
    public String refuelingDate,defaultDate = "";
    /**
     * Opened in onCreate only when both location permissions are granted. The null checks in
     * onBackPressed and onDestroy cover the denied path, where it is never created.
     */
    public ObnoViaDatabase database;
    public TextView titleView, subtitleView;
    public Button backButton;
    public FragmentTransaction fragmentTransaction;

    public AHBottomNavigation bottomNavigation;

    /**
     * Created only in the granted branch of onCreate. showNearbyStations needs it, and every call
     * to that method is reached only after that branch has run.
     */
    public FusedLocationProviderClient locationClient;
    /**
     * Uses the pattern dd/MM/yyyy in the default locale to stamp today's date when no stored
     * update date exists.
     */
    public SimpleDateFormat dateFormat;

    public Context context;


    /**
     * Runs the permission gate first. Without both fine and coarse location, nothing else
     * (database, navigation, location client) is set up; only the permission dialog and the back
     * button appear.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.estaciones_main);
        context = Estaciones_Servicio.this;
        commonFunctions.updateEESS(Estaciones_Servicio.this, false);

        titleView = findViewById(R.id.toolbar_title);
        subtitleView = findViewById(R.id.toolbar_subtitle);

        TextView txtAHBRefueling = findViewById(R.id.txt_title_eess);
        // Html.fromHtml renders the markup inside the option_eess string rather than showing it
        // literally.
        txtAHBRefueling.setText(Html.fromHtml(getResources().getString(R.string.option_eess)));

        backButton = findViewById(R.id.volver_eess);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Estaciones_Servicio.this.finish();
            }
        });

        titleView.setText(R.string.toolbar_estaciones);

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {

            if (!commonFunctions.checkGPS(this)) {
                commonFunctions.showGPSDialog(this);
            } else {
                gpsEnabled = true;
            }

            dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

            locationClient = LocationServices.getFusedLocationProviderClient(this);
            bottomNavigation = findViewById(R.id.bottom_navigation_estaciones);

            database = new ObnoViaDatabase(context);
            // Counts the rows in the Estaciones table; the result decides between downloading data
            // and showing the UI.
            int dbRecords = database.getDataBaseRecords("Estaciones");

            // COMPROBAR LA FECHA DE LA ÚLTIMA ACTUALIZACION DE ESTACIONES DE SERVICIO
            int fechaUpdate = commonFunctions.getFuelStations(this);
            // Downloads when the table holds fewer rows than getFuelStations returns, or holds
            // none at all. For example, 0 rows always takes this branch, whatever the helper
            // returns.
            if (dbRecords < fechaUpdate || dbRecords <= 0) {
                // The offline error shows only when both checks fail; either one passing lets the
                // download path run.
                if (!Connectivity.isNetworkAvailable(this) && !Connectivity.isReachable(this)) {
                    Toast_Dynamic.errorMessage(getBaseContext(), getBaseContext().getResources().getString(R.string.no_network_connection));
                } else {
                    // When getUpdateEESS is true, a refresh is already flagged, so no second
                    // download is started and no toast is shown.
                    if(!commonFunctions.getUpdateEESS(context)){
                        Toast_Dynamic.warningMessage(context,"Actualización EESS en progreso...");
                        backButton.setVisibility(View.VISIBLE);

                        // AQUÍ CONSULTAMOS LAS POSIBLES NUEVAS FECHAS DE ACTUALIZACIÓN DE LAS ESTACIONES DE SERVICIO
                        long dias = commonFunctions.checkLastRefueling(this);
                        // A negative result from checkLastRefueling skips the download, even
                        // though the warning and the back button were already shown.
                        if (dias >= 0) {
                            HTTP_Async.downloadFuelStations(context);      // DESCARGA DE LAS ESTACIONES
                        }
                    }
                }
            } else {
                // Data up to two days old is shown directly. For example, an update stamped three
                // days before today returns 3 and starts the DownloadEESS service instead. A
                // missing or unparsable date yields 0, which counts as fresh. The call also toasts
                // the age whenever it is above zero.
                if (getDaysSinceRefuelingUpdate() <= 2) {
                    // DEFINIMOS LA ÚLTIMA ACTUALIZACIÓN DE LA BASE DE DATOS
                    SharedPreferences prefs = getBaseContext().getSharedPreferences("obnovia", Context.MODE_PRIVATE);
                    // Reads the same key that getDaysSinceRefuelingUpdate parses; it is null when
                    // no update date was ever stored.
                    refuelingDate = prefs.getString("fechaRefuelingUpdate", null);

                    if (refuelingDate == null) {
                        refuelingDate = dateFormat.format(new Date());
                    }

                    subtitleView.setText(getResources().getString(R.string.toolbar_subtitle_info) + " " + refuelingDate);

                    // The nearby search starts before the navigation is built. Its location
                    // callback arrives asynchronously and selects tab 1 itself.
                    if (getIntent().hasExtra("EESS")) {
                        hasEessExtra = true;
                        showNearbyStations();
                    }
                    // The tab bar is populated only on this path; after a download or the
                    // permission dialog, the screen shows no tabs.
                    setupBottomNavigation();
                } else {
                    if(!commonFunctions.getUpdateEESS(context)){
                        Toast_Dynamic.warningMessage(context,"Actualización EESS en progreso...");
                        backButton.setVisibility(View.VISIBLE);
                        Intent intent = new Intent(this, DownloadEESS.class);
                        startService(intent);
                    }
                }
            }

            // Only the record count above needed the database, so it is closed as soon as onCreate
            // has decided which path to take.
            database.close();

        } else {
            // Both permissions are checked, but the dialog is given only the fine-location
            // permission.
            commonFunctions.showDialogPermission(this, getResources().getString(R.string.dp_requesting_gps),
                    getResources().getString(R.string.txt_advise), Manifest.permission.ACCESS_FINE_LOCATION);
            backButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // Closes the database if onCreate opened it, then finishes the activity.
        super.onBackPressed();
        if (database != null) {
            database.close();
        }
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (database != null) {
            database.close();
        }
        // Drops the client reference. The location listeners were registered with this activity as
        // their scope.
        locationClient = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // GPS can be turned on while the activity is paused, for example from the GPS dialog.
        // Rechecking here unlocks tabs 0 and 1 on return. The flag is never set back to false if
        // GPS is later turned off.
        if (!gpsEnabled && commonFunctions.checkGPS(this)) {
            gpsEnabled = true;
        }

        // Only warns with a snackbar; nothing is retried or disabled.
        if (!Connectivity.hasInternet(this)) {
            Connectivity.noConnectionSnackBar(this, getWindow().getDecorView().getRootView());
        }
    }

    /**
     * Builds the three tabs in the order all, nearby, statistics. The listener's positions 0, 1
     * and 2 depend on this order.
     */
    public final void setupBottomNavigation() {

        AHBottomNavigationItem AHB_all_es = new AHBottomNavigationItem(
                getResources().getString(R.string.ahb_todas_es),
                R.drawable.ic_bullseye_grey600_24dp);

        AHBottomNavigationItem AHB_close = new AHBottomNavigationItem(
                getResources().getString(R.string.ahb_cerca),
                R.drawable.ic_image_filter_tilt_shift_grey600_24dp);

        AHBottomNavigationItem AHB_stadistics = new AHBottomNavigationItem(
                getResources().getString(R.string.ahb_estadisticas),
                R.drawable.btn_gas_station_white);

        ArrayList<AHBottomNavigationItem> menuArray = new ArrayList<>();
        menuArray.clear();
        menuArray.add(AHB_all_es);
        menuArray.add(AHB_close);
        menuArray.add(AHB_stadistics);

        bottomNavigation.addItems(menuArray);
        bottomNavigation.setAccentColor(ContextCompat.getColor(getBaseContext(), R.color.orange_500));
        bottomNavigation.setInactiveColor(ContextCompat.getColor(getBaseContext(), R.color.color_primary_dark));
        bottomNavigation.setColored(false);


        bottomNavigation.setDefaultBackgroundColor(ContextCompat.getColor(getBaseContext(), R.color.color_background));
        // -1 leaves no tab selected
        bottomNavigation.setCurrentItem( hasEessExtra ? 0 : -1 );

        bottomNavigation.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {
            @Override
            public boolean onTabSelected(int position, boolean wasSelected) {

                // Position 0 shows all stations. It is blocked while an update runs, asks for GPS
                // while it is off (onResume rechecks it), and rechecks permissions because they may
                // have been revoked since onCreate.
                if((position) == 0) {
                    if(!commonFunctions.getUpdateEESS(context)){
                        if (!gpsEnabled) {
                            commonFunctions.showGPSDialog(Estaciones_Servicio.this);
                        } else {
                            // Falls back to today's date so the subtitle on this tab never shows a
                            // null date.
                            refuelingDate = (refuelingDate == null ? dateFormat.format(new Date()) : refuelingDate);
                            subtitleView.setText(getResources().getString(R.string.toolbar_subtitle_info) + " " + refuelingDate);

                            if (!showingAll) {
                                statisticsShown = locating = false;

                                fragmentTransaction = getSupportFragmentManager().beginTransaction();

                                if (ContextCompat.checkSelfPermission(Estaciones_Servicio.this, Manifest.permission.ACCESS_FINE_LOCATION)
                                        == PackageManager.PERMISSION_GRANTED
                                        && ContextCompat.checkSelfPermission(Estaciones_Servicio.this, Manifest.permission.ACCESS_COARSE_LOCATION)
                                        == PackageManager.PERMISSION_GRANTED) {

                                    showingAll = true;
                                    // replace() swaps out whatever the container already holds.
                                    // The flags stop the same tab from being rebuilt when it is
                                    // selected again.
                                    fragmentTransaction.replace(R.id.fragment_estaciones, Estaciones_ShowAll.newInstance(null));
                                    fragmentTransaction.commit();
                                } else {
                                    // When permissions were revoked, the flag takes whatever
                                    // boolean showDialogPermission returns. If that is true, later
                                    // presses of this tab do nothing until another tab clears the
                                    // flag.
                                    showingAll = commonFunctions.showDialogPermission(Estaciones_Servicio.this, getResources().getString(R.string.dp_requesting_gps),
                                            getResources().getString(R.string.txt_advise), Manifest.permission.ACCESS_FINE_LOCATION);
                                }
                            }
                        }
                    }else{
                        Toast_Dynamic.warningMessage(context,"Actualización EESS en progreso...");
                        backButton.setVisibility(View.VISIBLE);
                    }
                }

                // Tab 1 delegates entirely to showNearbyStations, which does its own update, GPS
                // and permission checks.
                if(position == 1){
                    showNearbyStations();
                }

                if(position == 2){
                    if(!commonFunctions.getUpdateEESS(context)) {

                        // Statistics need no GPS or location permission, only the update check.
                        if (!statisticsShown) {
                            statisticsShown = true;
                            showingAll = locating = false;

                            fragmentTransaction = getSupportFragmentManager().beginTransaction();
                            subtitleView.setText(R.string.toolbar_subtitle_refueling_statics);
                            fragmentTransaction.replace(R.id.fragment_estaciones, Refueling_Main.newInstance(null));
                            fragmentTransaction.commit();
                        }
                    }else{
                        Toast_Dynamic.warningMessage(context,"Actualización EESS en progreso...");
                        backButton.setVisibility(View.VISIBLE);
                    }
                }
                return true;
            }
        });

    }

    /**
     * Asks for the device's last known location asynchronously and shows Estaciones_ShowCloseToMe
     * centred on it. locating becomes true when the request is made and resets only on failure, so
     * repeat requests are blocked meanwhile.
     */
    public final void showNearbyStations() {
        if (!commonFunctions.getUpdateEESS(context)) {
            if (!gpsEnabled) {
                commonFunctions.showGPSDialog(Estaciones_Servicio.this);
            } else {
                // Unlike tab 0, refuelingDate gets no fallback to today here.
                subtitleView.setText(getResources().getString(R.string.toolbar_subtitle_info) + " " + refuelingDate);

                if (!locating) {
                    statisticsShown = showingAll = false;

                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED) {

                        locating = true;

                        // The progress dialog is hidden on every outcome: a returned location, a
                        // null location, or a failure.
                        final ProgressDialog progressDialog = new ProgressDialog(Estaciones_Servicio.this, R.style.ProgressDialog);
                        commonFunctions.showProgressDialog(progressDialog, getResources().getString(R.string.pd_finding_fs), false);

                        // The listeners are registered with the activity, so Play services removes
                        // them when the activity stops. getLastLocation succeeds with null when no
                        // fix is cached, which is handled below.
                        locationClient.getLastLocation().addOnSuccessListener(this, new OnSuccessListener<Location>() {
                            @Override
                            public void onSuccess(Location location) {
                                if (location != null) {
                                    // Highlights the nearby tab. This matters when the search was
                                    // triggered by the EESS extra rather than by a tap.
                                    bottomNavigation.setCurrentItem(1);

                                    commonFunctions.hideProgressDialog(progressDialog);
                                    fragmentTransaction = getSupportFragmentManager().beginTransaction();
                                    fragmentTransaction.replace(R.id.fragment_estaciones, Estaciones_ShowCloseToMe.newInstance(new LatLng(location.getLatitude(), location.getLongitude())));
                                    fragmentTransaction.commit();
                                } else {
                                    commonFunctions.hideProgressDialog(progressDialog);
                                    // Reset so the user can retry. On success, locating stays true
                                    // until another tab clears it.
                                    locating = false;
                                    Toast_Dynamic.errorMessage(context, getResources().getString(R.string.error_get_location));
                                }
                            }
                        }).addOnFailureListener(this, new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                commonFunctions.hideProgressDialog(progressDialog);
                                locating = false;
                                Toast_Dynamic.errorMessage(context, getResources().getString(R.string.error_get_location));
                            }
                        });
                    } else {
                        // As with tab 0, the flag takes the dialog helper's boolean result and may
                        // block this view until another tab clears it.
                        locating = commonFunctions.showDialogPermission(this, getResources().getString(R.string.dp_requesting_gps),
                                getResources().getString(R.string.txt_advise), Manifest.permission.ACCESS_FINE_LOCATION);
                    }
                }
            }
        } else {
            Toast_Dynamic.warningMessage(context,"Actualización EESS en progreso...");
            backButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns whole days between the stored update date and today. Both are parsed at midnight
     * from dd/MM/yyyy text, so the time of day drops out. For positive results it also toasts the
     * age and shows the back button.
     */
    public final long getDaysSinceRefuelingUpdate() {

        long days = 0;

        // DEFINIMOS LA ÚLTIMA ACTUALIZACIÓN DE LA BASE DE DATOS
        SharedPreferences prefs = getBaseContext().getSharedPreferences("obnovia", Context.MODE_PRIVATE);
        String last_db_Update = prefs.getString("fechaRefuelingUpdate", null);
        Date lastUpdate = null, currentDate = null;

        // A fixed locale keeps the numeric dd/MM/yyyy parsing independent of the device language.
        SimpleDateFormat formtDate = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);

        try {
            // A null stored string makes parse throw. The catch leaves lastUpdate null, so the
            // method returns 0.
            lastUpdate = formtDate.parse(last_db_Update);
            // Today is formatted to text and parsed back so that it lands on midnight, like
            // lastUpdate.
            currentDate = formtDate.parse(DateFormat.format("dd/MM/yyyy", new Date(System.currentTimeMillis())).toString());

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (lastUpdate != null && currentDate != null) {
            long different = currentDate.getTime() - lastUpdate.getTime();
            long secondsInMilli = 1000;
            long minutesInMilli = secondsInMilli * 60;
            long hoursInMilli = minutesInMilli * 60;
            long daysInMilli = hoursInMilli * 24;
            // Integer division truncates toward zero; for example, 172,800,000 ms gives 2 days.
            days = different / daysInMilli;

            if (days >0){
                String textDay;

                // Exactly 1 day takes the singular string; 2 or more take the plural.
                if(days < 2) {
                    textDay = " " + getResources().getString(R.string.txt_dia);
                } else {
                    textDay = " " + getResources().getString(R.string.txt_dias);
                }

                Toast_Dynamic.informationMessage(getBaseContext(), getBaseContext().getResources().getString(R.string.refueling_update) + " " + String.valueOf(days) + textDay);

                backButton.setVisibility(View.VISIBLE);
            }
        }

        return days;
    }

    @Override
    public void attachBaseContext(Context base) {
        // Wraps the base context through LocaleHelper with the device's current language before
        // onCreate runs, so resources resolve for that language.
        super.attachBaseContext(LocaleHelper.onAttach(base, Locale.getDefault().getLanguage()));
    }
}
