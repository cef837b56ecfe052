/*
 * Shows speed cameras and similar road points near the user on a Google Map, within a radius
 * picked on a seek bar and a category picked from the options menu. The current position comes
 * from the fused location client or, once the map is ready, from a fallback helper, and is then
 * posted with the radius to a JSON web service. loadRadares filters the returned records by
 * category and turns each one into an ST_Radares with a rounded speed and a Spanish description.
 * updateMarkers then draws one marker per record, picking its icon from words in that description,
 * and the info window picks its image from the same text. The radares, markers, map,
 * currentLatLng, radius and category fields are shared by all these steps. A load can start from
 * the location callback, from onMapReady, when the seek bar is released, or from a menu choice.
 * When the local radar table holds fewer than 6000 rows, the DownloadRadares service is also
 * started.
 */
package com.obnovia.main;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnSuccessListener;
import com.obnovia.R;
import com.obnovia.provider.ObnoViaDatabase;
import com.obnovia.services.DownloadRadares;
import com.obnovia.structures.obnovia.ST_Radares;
import com.obnovia.utils.Comms.Connectivity;
import com.obnovia.utils.Locale.LocaleHelper;
import com.obnovia.utils.Views.Toast_Dynamic;
import com.obnovia.utils.commonFunctions;
import com.obnovia.web.VolleySingleton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the map's OnMapReadyCallback, so onMapReady runs only after getMapAsync in onCreate, and
 * possibly after the location callback has already started a load.
 */
public class Radares_Show_Available extends AppCompatActivity implements OnMapReadyCallback {


    // Toolbar
    public Toolbar toolbar;
    /**
     * Shared by loadRadares, which shows it, and by every path that ends a load: updateMarkers,
     * estado "2", parse failures and Volley errors each hide it.
     */
    public ProgressDialog progressDialog;

    /**
     * Cleared and refilled on each successful response. updateMarkers reads it to build the
     * markers and the subtitle count.
     */
    public ArrayList<ST_Radares> radares = new ArrayList<>();

    /**
     * Stays null until updateMarkers first finds results. After that it holds only the markers
     * from the latest draw, which zoomToMarkers uses to compute the camera bounds.
     */
    public List<Marker> markers;
    /**
     * Set in onMapReady. updateMarkers, zoomToMarkers and setUpMapIfNeeded all draw on it.
     */
    public GoogleMap map;
    public SupportMapFragment mapFragment;

    public ActionBar actionBar;
    public SeekBar radiusSeekBar;

    /**
     * Search radius in km, sent as "distance". The seek bar handlers keep it at 5 or more, and the
     * no-results toast prints it as a double, for example "5.0 Km".
     */
    public double radius = 5;
    /**
     * A single space means all categories: the filter in loadRadares lets every listed type
     * through for " ". Otherwise it holds the text that the server's categoria must contain, for
     * example "FIJOS" or "NEGRO".
     */
    public String category = " ";

    /**
     * Set only by the successful location callback in onCreate. onMapReady reads it first before
     * falling back to commonFunctions.getLastKnownLocation.
     */
    public Location lastLocation;
    /**
     * Centre of every search and of the camera moves. Each load path treats a latitude or
     * longitude of exactly 0 as no location.
     */
    public LatLng currentLatLng;
    public FusedLocationProviderClient locationClient;

    /**
     * Filled in onCreate with today's date in dd/MM/yyyy form, using the device locale.
     */
    public String currentDate;
    /**
     * Reused across all markers. Each branch in updateMarkers decodes a fresh bitmap into it just
     * before adding a marker.
     */
    public Bitmap markerIcon;

    /**
     * Row count of the "radares" table, read once in onCreate to decide whether the download
     * service should start.
     */
    public int dbRecordCount;

    @Override
    public void attachBaseContext(Context base) {
        // Wraps the base context with the device's default language before the activity is
        // created, so resources resolve through LocaleHelper.
        super.attachBaseContext(LocaleHelper.onAttach(base, Locale.getDefault().getLanguage()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // load base class
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below: the toolbar, seek bar, km label
        // and map fragment all come from it.
        setContentView(R.layout.radares_show_availables);

        // create db instance
        ObnoViaDatabase db = new ObnoViaDatabase(this);

        // chk for radar db number of records
        dbRecordCount = db.chkDBRecords("radares");

        // Toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        radiusSeekBar = (SeekBar) findViewById(R.id.seekBar_radius);
        final TextView kmRadius = (TextView) findViewById(R.id.km_radius_radar);
        // Initial label matching the default radius of 5 and the seek bar progress set further
        // down.
        kmRadius.setText("5 Km");

        setSupportActionBar(toolbar);

        actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setTitle(R.string.toolbar_title_radares);
            actionBar.setElevation(0);
        }

        // chk si la DB está actualizada (6000)
        if (dbRecordCount < 6000) {

            // Starts the download only when it is not already running, so reopening this screen
            // while the table is still short does not launch a second copy.
            if (!commonFunctions.isServiceRunning(DownloadRadares.class, this)) {
                // Start Download Service
                Intent serviceIntent = new Intent(this, DownloadRadares.class);
                // The service runs independently of this screen. The toast below is shown whenever
                // the table is short, even when the service was already running.
                startService(serviceIntent);
            }


            // Show toast
            Toast_Dynamic.informationMessage(this, "Actualización en curso....", true);

        }

        // iniciamos el mCurLocation Client para obtener la posición
        locationClient = LocationServices.getFusedLocationProviderClient(this);

        // primero sentado los permisos
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            // get last location
            locationClient.getLastLocation().addOnSuccessListener(this, new OnSuccessListener<Location>() {
                // Runs on this activity's main thread because the activity was passed to
                // addOnSuccessListener. If the location arrives before the map is ready,
                // loadRadares may start a request before onMapReady sets map.
                @Override
                public void onSuccess(Location location) {
                    // Got last known location. In some rare situations this can be null.
                    if (location != null) {

                        // Stored so onMapReady can reuse this fix instead of asking
                        // commonFunctions for one.
                        lastLocation = location;

                        // variable local con la ubicacion del usuario
                        currentLatLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());

                        // chk  si tenemos bien la location
                        if ((currentLatLng.latitude != 0) && (currentLatLng.longitude != 0)) {

                            // trigger load radares nearby
                            loadRadares(currentLatLng.latitude, currentLatLng.longitude, radius, category);

                        } else {

                            // show error
                            Toast_Dynamic.errorMessage(Radares_Show_Available.this, getResources().getString(R.string.error_get_location));

                        }


                    } else {

                        // show error
                        Toast_Dynamic.errorMessage(Radares_Show_Available.this, getResources().getString(R.string.error_get_location));

                    }
                }
            });


        } else {
            // request permissions
            commonFunctions.showDialogPermission(this, getResources().getString(R.string.dp_requesting_gps),
                    getResources().getString(R.string.txt_advise), Manifest.permission.ACCESS_FINE_LOCATION);
        }


        /** init progressDialog */
        progressDialog = new ProgressDialog(this, R.style.ProgressDialog);

        //comprobamos la disponibilidad del Google Play Services
        if (!commonFunctions.isGooglePlayServicesAvailable(this)) {
            // No tenemos disponibilidad, notificamos
            commonFunctions.googleMessage(this);
        } else
            // Init Map
        {

            try {

                // Any exception here, such as a missing fragment, is printed and swallowed. In
                // that case getMapAsync never runs, so onMapReady and the map-based loads never
                // happen.
                mapFragment = (SupportMapFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.googleMap);

                mapFragment.getMapAsync(this);


            } catch (Exception e) {
                e.printStackTrace();
            }

            // current date
            SimpleDateFormat sdfFecha;
            // Formats today's date in day/month/year order using the default locale.
            sdfFecha = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            currentDate = sdfFecha.format(new Date());

            // Places the thumb at the 5 km default so it matches the radius field and the label.
            radiusSeekBar.setProgress(5);

            radiusSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                // Mirrors the last value seen by the listener. onStopTrackingTouch overwrites it
                // with the bar's raw progress before clamping.
                public int progress = 5;

                @Override
                public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {

                    // Values below 5 are shown and stored as 5. For example, dragging to 3 gives
                    // the label "5 Km" and radius 5, while the thumb itself stays at 3.
                    if (progressValue < 5) {
                        progressValue = 5;
                    }

                    progress = progressValue;

                    // set radius
                    radius = progressValue;

                    // Updates only the label and the radius field while dragging. No request is
                    // sent until the touch ends.
                    kmRadius.setText(String.valueOf(progress) + " " + getResources().getString(R.string.txt_km));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                    // Reads the raw progress again because the clamped value from
                    // onProgressChanged is not written back to the bar. For example, a release at
                    // 2 gives progress 2, and radius becomes 5.
                    progress = seekBar.getProgress();

                    // radius (minimum 5 km)
                    radius = progress < 5 ? 5 : seekBar.getProgress();


                    // trigger get radares nearby
                    if (currentLatLng != null) {

                        // Only called when a location has already been obtained. With a null
                        // currentLatLng the release does nothing, with no error shown.
                        if ((currentLatLng.latitude != 0) && (currentLatLng.longitude != 0)) {


                            // get radares loading
                            loadRadares(currentLatLng.latitude, currentLatLng.longitude, radius, category);


                        } else {

                            // show error
                            Toast_Dynamic.errorMessage(Radares_Show_Available.this, getResources().getString(R.string.error_get_location));

                        }


                    }
                }
            });

        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Fills the category menu from menu_radar and marks the first item as checked, matching
        // the initial category of " ".
        getMenuInflater().inflate(R.menu.menu_radar, menu);
        menu.getItem(0).setChecked(true);
        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public void onDestroy() {
        // Runs the base teardown first, then asks commonFunctions to collect garbage and drops the
        // location client reference.
        super.onDestroy();

        commonFunctions.GarbageCollector();
        locationClient = null;

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        // Must be assigned before setUpMapIfNeeded, which does nothing while map is null.
        map = googleMap;

        //Chequea el mapa
        this.setUpMapIfNeeded();

        //center map based on last know location onmapisready
        try {
            // Uses the fix from onCreate when it has a non-zero latitude and longitude. Otherwise
            // it falls back to commonFunctions.getLastKnownLocation.
            if (lastLocation != null) {
                if (lastLocation.getLatitude() != 0 && lastLocation.getLongitude() != 0) {
                    currentLatLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                } else {
                    currentLatLng = commonFunctions.getLastKnownLocation(this);
                }
            } else {
                currentLatLng = commonFunctions.getLastKnownLocation(this);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // get radares
        try {

            // If currentLatLng is still null here, reading latitude throws, and the catch below
            // only prints the trace, so no load and no error toast follow.
            if ((currentLatLng.latitude != 0) && (currentLatLng.longitude != 0)) {

                // get radares loading
                loadRadares(currentLatLng.latitude, currentLatLng.longitude, radius, category);

            } else {

                // show error
                Toast_Dynamic.errorMessage(Radares_Show_Available.this, getResources().getString(R.string.error_get_location));

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem category_item) {

        // Each known item sets category, reloads when a location exists and checks the item. For
        // example, choosing punto_negro sets "NEGRO", which the filter matches against categoria
        // "PUNTO NEGRO". Without a location only category and the check mark change, and the new
        // category applies to the next load.
        int itemId = category_item.getItemId();

        if (itemId == R.id.radar_todos) {

            // radar category selected
            category = " ";

            // chequeamos la variable currentLatLng
            if (currentLatLng != null) {

                // get radares loading
                loadRadares(currentLatLng.latitude, currentLatLng.longitude, radius, category);

            }

            // state item
            category_item.setChecked(true);

        } else if (itemId == R.id.radar_fijos) {

            // radar category selected
            category = "FIJOS";

            // chequeamos la variable currentLatLng
            if (currentLatLng != null) {

                // get radares loading
                loadRadares(currentLatLng.latitude, currentLatLng.longitude, radius, category);

            }

            // state item
            category_item.setChecked(true);

        } else if (itemId == R.id.radar_camuflado) {

            // radar category selected
            category = "CAMUFLADOS";

            // chequeamos la variable currentLatLng
            if (currentLatLng != null) {

                // get radares loading
                loadRadares(currentLatLng.latitude, currentLatLng.longitude, radius, category);

            }

            // state item
            category_item.setChecked(true);

        } else if (itemId == R.id.punto_negro) {

            // radar category selected
            category = "NEGRO";

            // chequeamos la variable currentLatLng
            if (currentLatLng != null) {

                // get radares loading
                loadRadares(currentLatLng.latitude, currentLatLng.longitude, radius, category);

            }

            // state item
            category_item.setChecked(true);

        }


        // Hands every item, including unknown ones, to the base class after handling it.
        return super.onOptionsItemSelected(category_item);
    }


    @Override
    public void onResume() {
        super.onResume();

        // Only warns through a snackbar on the root view. Loads are still attempted, and Volley
        // errors are handled in loadRadares.
        if (!Connectivity.hasInternet(this)) {
            Connectivity.noConnectionSnackBar(this, getWindow().getDecorView().getRootView());
        }

    }

    /**
     * Draws the markers for the current radares list. It is called from the success branch of
     * loadRadares after the list has been rebuilt. The subtitle shows the resource text followed
     * by the count and ")", for example "…12)", and is set before the branch so a count of 0 is
     * shown too. The progress dialog is hidden at the end in both branches.
     */
    public final void updateMarkers() {

        // Update the subtitle
        actionBar.setSubtitle(getResources().getString(R.string.toolbar_subtitle_radares) + radares.size() + ")");


        // With results, the map is redrawn inside runOnUiThread, which runs at once when already
        // on the UI thread and otherwise posts the work.
        if (radares.size() > 0) {

            // A new markers list replaces the old one, and map.clear removes the previous
            // drawings, so only this response's points remain.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // clear markers
                    markers = new ArrayList<>();

                    // clear map
                    map.clear();

                    // move to current location
                    final CameraUpdate center =
                            CameraUpdateFactory.newLatLngZoom(currentLatLng, 12);

                    // Centres on the user at zoom 12 first. zoomToMarkers at the end of the loop
                    // then moves the camera again when two or more markers exist.
                    map.animateCamera(center);

                    // create markers
                    for (int i = 0; i < radares.size(); i++) {

                        // getlat and getlng are parsed back to doubles. They were set from the
                        // "lat" and "lon" JSON numbers in loadRadares.
                        final LatLng radar = new LatLng(Double.valueOf(radares.get(i).getlat()), Double.valueOf(radares.get(i).getlng()));

                        // Speed as an integer for choosing the fixed-radar icon. For example,
                        // velocidad "50" gives 50, and a negative value such as "-80" becomes 80.
                        int max = (int) Math.abs(Double.parseDouble(radares.get(i).getvelocidad()));

                        // Checks are ordered, and the first matching word wins. They test words
                        // from the descriptions built in loadRadares: "camuflado", "Punto",
                        // "semáforo", "túnel", "tramo", then "fijo". A description that matches
                        // none of them, such as the empty one, adds no marker and is not added to
                        // markers.
                        if (radares.get(i).getdescription().contains("camuflado")) {

                            // posible radar icon
                            markerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.posible_radar);

                            // create a new marker
                            Marker newMarker = map.addMarker(new MarkerOptions().title("Posible Radar")
                                    .snippet(radares.get(i).getdescription())
                                    .icon(BitmapDescriptorFactory.fromBitmap(markerIcon))
                                    .position(radar));


                            // add marker to the list
                            markers.add(newMarker);

                        } else if (radares.get(i).getdescription().contains("Punto")) {

                            // punto negro icon
                            markerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.punto_negro);

                            // create a new marker
                            Marker newMarker = map.addMarker(new MarkerOptions().title("Información")
                                    .snippet(radares.get(i).getdescription())
                                    .icon(BitmapDescriptorFactory.fromBitmap(markerIcon))
                                    .position(radar));


                            // add marker to the list
                            markers.add(newMarker);

                        } else if (radares.get(i).getdescription().contains("semáforo")) {

                            // semaforo icon
                            markerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.semaforo);

                            // create a new marker
                            Marker newMarker = map.addMarker(new MarkerOptions().title("Radar Semáforo")
                                    .snippet(radares.get(i).getdescription())
                                    .icon(BitmapDescriptorFactory.fromBitmap(markerIcon))
                                    .position(radar));


                            // add marker to the list
                            markers.add(newMarker);

                        } else if (radares.get(i).getdescription().contains("túnel")) {

                            // tunel icon
                            markerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.radar_tunel);

                            // create a new marker
                            Marker newMarker = map.addMarker(new MarkerOptions().title("Radar Túnel")
                                    .snippet(radares.get(i).getdescription())
                                    .icon(BitmapDescriptorFactory.fromBitmap(markerIcon))
                                    .position(radar));

                            // add marker to the list
                            markers.add(newMarker);

                        } else if (radares.get(i).getdescription().contains("tramo")) {

                            // tramo icon
                            markerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ma0);

                            // create a new marker
                            Marker newMarker = map.addMarker(new MarkerOptions().title("Radar de Tramo")
                                    .snippet(radares.get(i).getdescription())
                                    .icon(BitmapDescriptorFactory.fromBitmap(markerIcon))
                                    .position(radar));


                            // add marker to the list
                            markers.add(newMarker);

                        } else if (radares.get(i).getdescription().contains("fijo")) {


                            // Only multiples of ten from 20 to 120 choose a speed-limit bitmap.
                            // Any other speed leaves markerIcon holding the bitmap decoded for an
                            // earlier marker or from an earlier call.
                            switch (max) {

                                case 20:
                                    // ma20 icon
                                    markerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ma20);
                                    break;
                                case 30:
                                    // ma30 icon
                                    markerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ma30);
                                    break;
                                case 40:
                                    // ma40 icon
                                    markerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ma40);
                                    break;
                                case 50:
                                    // ma50 icon
                                    markerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ma50);
                                    break;
                                case 60:
                                    // ma60 icon
                                    markerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ma60);
                                    break;
                                case 70:
                                    // ma70 icon
                                    markerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ma70);
                                    break;
                                case 80:
                                    // ma80 icon
                                    markerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ma80);
                                    break;
                                case 90:
                                    // ma90 icon
                                    markerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ma90);
                                    break;
                                case 100:
                                    // ma100 icon
                                    markerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ma100);
                                    break;
                                case 110:
                                    // ma110 icon
                                    markerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ma110);
                                    break;
                                case 120:
                                    // ma120 icon
                                    markerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ma120);
                                    break;
                            }

                            // create a new marker
                            Marker newMarker = map.addMarker(new MarkerOptions().title("Radar Fijo DGT")
                                    .snippet(radares.get(i).getdescription())
                                    .icon(BitmapDescriptorFactory.fromBitmap(markerIcon))
                                    .position(radar));


                            // add marker to the list
                            markers.add(newMarker);
                        }

                    }

                    // zoom to markers location
                    zoomToMarkers();

                }
            });

        } else {

            // no hay radares
            if (radares != null) {
                // The empty branch still clears the list, the marker list and the map. This way
                // markers from a previous search do not remain when the new search returns
                // nothing.
                radares.clear();
            }

            if (markers != null) {
                markers.clear();
            }

            // The map can still be null when a load started from the location callback finishes
            // before onMapReady.
            if (map != null) {
                map.clear();
            }

            // info no hay results...
            Toast_Dynamic.informationMessage(getBaseContext(), getResources().getString(R.string.noradares) + " " + getResources().getString(R.string.txt_en) + " " + radius + " Km");

        }

        // hide dialog
        commonFunctions.hideProgressDialog(progressDialog);

    }

    /**
     * Zoom to the markers
     */
    public final void zoomToMarkers() {
        // Fitting bounds needs at least two points. With one marker or none, the camera falls back
        // to zoom 12 on the user.
        if (markers.size() > 1) {

            LatLngBounds.Builder builder = new LatLngBounds.Builder();

            for (Marker marker : markers) {
                builder.include(marker.getPosition());
            }

            // The bounds span every marker position added by updateMarkers. commonFunctions then
            // adjusts them before the camera uses them.
            final LatLngBounds bounds = builder.build();

            // Change max zoom level
            LatLngBounds setMaxBounds = commonFunctions.adjustBoundsForMaxZoomLevel(bounds);
            // Add a little padding around the bounds
            int padding = 150; // offset from edges of the map in pixels
            // The padding of 150 pixels keeps edge markers away from the map border.
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(setMaxBounds, padding);


            // Set the camera to the greatest possible zoom level that includes the
            // bounds
            map.animateCamera(cu, new GoogleMap.CancelableCallback() {

                // Rebuilds a CameraPosition from the camera's current position and moves there
                // without animation once the fit animation completes.
                @Override
                public void onFinish() {
                    // After animation finished, move the camera to its current position
                    CameraUpdate ZoomOut = CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder(map.getCameraPosition()).build());
                    map.moveCamera(ZoomOut);
                }

                @Override
                public void onCancel() {

                }
            });
        } else { // just zoom to current point
            // Uses the same zoom 12 as the initial centring in updateMarkers.
            final CameraUpdate c =
                    CameraUpdateFactory.newLatLngZoom(currentLatLng, 12);

            map.animateCamera(c);

        }

    }


    /**
     * Shows the progress dialog and posts latitude, longitude and distance as a JSON body to the
     * radar endpoint. On estado "1" it rebuilds radares from the "0" array and calls
     * updateMarkers. The category parameter shadows the field, so each request filters with the
     * value current when it was sent. The result arrives later through the listeners below.
     */
    public final void loadRadares(double latitude, double longitude, double distance, final String category) {

        // show dialog
        commonFunctions.showProgressDialog(progressDialog, getResources().getString(R.string.pd_radares), true);

        //specify the url
        String url = "https://api.radar-service.example/retrieve-radares-latlng-ii";

        //building parameters
        //the request body json object will contain the position and the search distance
        JSONObject params = new JSONObject();

        //adding the parameters to json object
        try {
            // A JSONException here is only printed, and the request is still sent with whatever
            // keys were added.
            params.put("latitud", latitude);
            params.put("longitud", longitude);
            params.put("distance", distance);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Volley calls the listener or the error listener. Any exception while building or queuing
        // the request is printed, and then the dialog stays shown.
        try {

            //creating the object request
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, params,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            try {

                                // get values from server response
                                String estado = response.getString("estado");
                                // getString throws when "estado", "mensaje" or "id" is missing.
                                // The outer catch then prints the error and hides the dialog,
                                // without touching the current markers.
                                String mensaje = response.getString("mensaje");
                                String id = response.getString("id");


                                // Only estado "1" reaches updateMarkers. Estado "2" logs and hides
                                // the progress dialog, and unknown values do nothing.
                                switch (estado) {

                                    // Old results are dropped before parsing, so radares holds
                                    // only records from this response.
                                    case "1":
                                        if (radares != null) {
                                            // clear array list
                                            radares.clear();
                                        }

                                        if (markers != null) {
                                            // clear markers list
                                            markers.clear();
                                        }

                                        // get Json Array
                                        JSONArray arrayRadar = response.getJSONArray("0");

                                        // Each record is parsed inside its own try, so one bad
                                        // record is skipped and the rest still load.
                                        for (int x = 0; x < arrayRadar.length(); x++) {
                                            try {

                                                String radar_category;
                                                // The filter below uses contains, but the switch
                                                // further down needs an exact categoria string. A
                                                // categoria that passes the filter without an exact
                                                // case gets an empty description, and so no marker.
                                                radar_category = arrayRadar.getJSONObject(x).getString("categoria");

                                                // Two tests must both pass. First, categoria
                                                // contains the selected category, or the selection
                                                // is " ". Second, categoria contains one of the
                                                // known types. For example, with category
                                                // "CAMUFLADOS" a "FIJOS" record fails the first
                                                // test. With " ", a "MOVIL" record passes both.
                                                if ((arrayRadar.getJSONObject(x).getString("categoria").contains(category)
                                                        || (category.equals(" ")))
                                                        && ((arrayRadar.getJSONObject(x).getString("categoria").contains("FIJOS")
                                                        || (arrayRadar.getJSONObject(x).getString("categoria").contains("TÚNELES")
                                                        || (arrayRadar.getJSONObject(x).getString("categoria").contains("SEMÁFOROS")
                                                        || (arrayRadar.getJSONObject(x).getString("categoria").contains("NEGRO")))
                                                        || (arrayRadar.getJSONObject(x).getString("categoria").contains("MOVIL"))
                                                        || (arrayRadar.getJSONObject(x).getString("categoria").contains("CAMUFLADOS"))
                                                        || (arrayRadar.getJSONObject(x).getString("categoria").contains("ALCOHOL"))
                                                        || (arrayRadar.getJSONObject(x).getString("categoria").contains("TRAMOS")))))
                                                ) {

                                                    // The speed is stored as a rounded integer string,
                                                    // and the description carries the words that
                                                    // updateMarkers and the info window later match on.
                                                    final ST_Radares radar = new ST_Radares();

                                                    radar.setlat(arrayRadar.getJSONObject(x).getDouble("lat"));
                                                    radar.setlng(arrayRadar.getJSONObject(x).getDouble("lon"));

                                                    // A missing or non-numeric "velocidad" throws inside
                                                    // the loop, and only this record is left out.
                                                    String maxima = arrayRadar.getJSONObject(x).getString("velocidad");

                                                    // round and max speed
                                                    double speed =
                                                            Math.abs(Float.parseFloat(maxima));

                                                    // Values ending in 9 are raised by one and values
                                                    // ending in 1 are lowered by one before rounding.
                                                    // For example, "49" becomes 50 and "121" becomes
                                                    // 120, while "50" stays 50.
                                                    if ((maxima.substring(maxima.length() - 1)).equals("9")) {
                                                        speed = speed + 1;
                                                    }

                                                    if ((maxima.substring(maxima.length() - 1)).equals("1")) {
                                                        speed = speed - 1;
                                                    }

                                                    // Math.round returns a long, so the stored string
                                                    // has no decimal part. For example, 50.0 becomes
                                                    // "50".
                                                    maxima = String.valueOf(Math.round(speed));

                                                    radar.setvelocidad(maxima);


                                                    // Matches categoria exactly. The "SEMÁFOROS" and
                                                    // "PUNTO NEGRO" descriptions leave out the speed,
                                                    // and "TRAMOS" reads the extra "type" field.
                                                    switch (radar_category) {

                                                        case "FIJOS":

                                                            radar.setdescription("Radar fijo, límite: " + maxima);

                                                            break;

                                                        case "CAMUFLADOS":

                                                            radar.setdescription("Radar camuflado, límite: " + maxima);

                                                            break;

                                                        case "TÚNELES":

                                                            radar.setdescription("Radar en túnel, límite: " + maxima);

                                                            break;

                                                        case "SEMÁFOROS":
                                                            radar.setdescription("Radar semáforo detectado");
                                                            break;

                                                        case "PUNTO NEGRO":

                                                            radar.setdescription("Punto Negro Circulación");

                                                            break;

                                                        case "TRAMOS":

                                                            // A "type" of "ITRA" marks the start of a section,
                                                            // and any other value marks its end. A record
                                                            // without "type" throws and is skipped by the catch
                                                            // below.
                                                            if (arrayRadar.getJSONObject(x).getString("type").equals("ITRA")) {
                                                                radar.setdescription("Inicio radar de tramo, límite: " + maxima);
                                                            } else {
                                                                radar.setdescription("Fin radar de tramo, límite: " + maxima);
                                                            }

                                                            break;

                                                        default:
                                                            radar.setdescription("");
                                                            break;
                                                    }

                                                    // add to arraylist
                                                    radares.add(radar);

                                                }

                                            } catch (Exception e) {
                                                // A failing record, such as one with a missing key,
                                                // is printed and left out, and the loop goes on with
                                                // the next one.
                                                e.printStackTrace();
                                            }
                                        }


                                        // update markers
                                        updateMarkers();

                                        break;

                                    // Logs the server's mensaje and id. The map and the lists are
                                    // left as they were.
                                    case "2":

                                        // show message info
                                        Log.i("obnovia", mensaje);

                                        // show message developer
                                        Log.i("obnovia", id);

                                        // hide dialog
                                        commonFunctions.hideProgressDialog(progressDialog);
                                        break;
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                // hide dialog
                                commonFunctions.hideProgressDialog(progressDialog);
                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Failures are logged, the progress dialog shown by loadRadares is hidden and
                    // an error message is shown.
                    Log.d("obnovia", "Error Volley retrieving Radares: " + error);
                    commonFunctions.hideProgressDialog(progressDialog);
                    Toast_Dynamic.errorMessage(Radares_Show_Available.this, getResources().getString(R.string.nodata));
                }
            }) {
                // Declares the body as UTF-8 JSON, matching the JSONObject params.
                @Override
                public String getBodyContentType()
                {
                    return "application/json; charset=utf-8";
                }

                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Content-Type", "application/json; charset=utf-8");
                    headers.put("Accept", "application/json");
                    return headers;
                }
            };

            // Each attempt waits up to 10 seconds for the socket.
            int socketTimeout = 10000;//10 sec
            // Allows one retry with a backoff multiplier of 1. Volley adds the timeout times the
            // multiplier before retrying, so the second attempt waits up to 20 seconds.
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1f);

            // The policy must be set before the request is queued so that both attempts use it.
            request.setRetryPolicy(policy);

            //calling the method addToRequestQueue to add the request to queue
            VolleySingleton.getInstance(this).addToRequestQueue(request);

        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * Chequea que el mapa no es nulo. Init el mapa.
     */
    public void setUpMapIfNeeded() {

        // Only set up the map once it is available.
        if (map != null) {

            // chequeamos y cargamos los permisos para el mapa
            // current location
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                // map
                map.setMyLocationEnabled(true);
                // The compass is enabled here and disabled again below. The later call is the one
                // in effect.
                map.getUiSettings().setCompassEnabled(true);
                map.getUiSettings().setZoomControlsEnabled(false);
                map.getUiSettings().setMyLocationButtonEnabled(true);
                map.setBuildingsEnabled(false);
                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                // The my-location layer and the gesture settings are applied only when fine or
                // coarse location permission is granted. The style and the info window are set
                // regardless.
                map.getUiSettings().setCompassEnabled(false);

                // ui-map gestures
                UiSettings mUiSettings = map.getUiSettings();
                mUiSettings.setScrollGesturesEnabled(true);
                mUiSettings.setZoomGesturesEnabled(true);
                mUiSettings.setRotateGesturesEnabled(false);
                mUiSettings.setIndoorLevelPickerEnabled(false);
                mUiSettings.setTiltGesturesEnabled(false);
            }


            // chequa el estilo del mapa
            try {
                // Customise the styling of the base map using a JSON object defined
                // in a raw resource file.
                boolean success = map.setMapStyle(
                        MapStyleOptions.loadRawResourceStyle(
                                this, R.raw.style_normalmap));

                // setMapStyle returns false when the style JSON cannot be parsed. The map then
                // keeps its default look, and only a log line is written.
                if (!success) {
                    Log.e("obnovia", "Style parsing failed.");
                }
            } catch (Resources.NotFoundException e) {
                Log.e("obnovia", "Can't find style. Error: ", e);
            }

            // custom marker info window
            map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {


                // Returning a view here replaces the whole default info window frame, so
                // getInfoContents below is not used. The image is chosen by the first phrase the
                // snippet contains. Fixed, mobile-section start and end snippets differ only in
                // wording, and both "Inicio radar" and "Fin radar" get the a0 image.
                @Override
                public View getInfoWindow(Marker marker) {

                    // A new view is inflated for each marker that is tapped, filled with that
                    // marker's title and snippet.
                    View v = getLayoutInflater().inflate(R.layout.info_marker_radar_available, null);

                    TextView title_marker = v.findViewById(R.id.title_info_view);
                    TextView snip_marker_detail_1 = v.findViewById(R.id.snipet_1);
                    ImageView imagen = v.findViewById(R.id.image_marker_radar);

                    // set details
                    snip_marker_detail_1.setText(marker.getSnippet());
                    title_marker.setText(marker.getTitle());

                    // set icon image
                    if (marker.getSnippet().contains("Radar fijo")) {

                        imagen.setBackground(getResources().getDrawable(R.drawable.radar));

                    } else if (marker.getSnippet().contains("Radar camuflado")) {

                        imagen.setBackground(getResources().getDrawable(R.drawable.posible_radar));


                    } else if (marker.getSnippet().contains("túnel")) {

                        imagen.setBackground(getResources().getDrawable(R.drawable.radar_tunel));


                    } else if (marker.getSnippet().contains("Punto")) {

                        imagen.setBackground(getResources().getDrawable(R.drawable.punto_negro));


                    } else if (marker.getSnippet().contains("Radar semáforo")) {

                        imagen.setBackground(getResources().getDrawable(R.drawable.semaforo));


                    } else if (marker.getSnippet().contains("Fin radar")) {

                        // A snippet matching none of the phrases returns the view without a
                        // background image.
                        imagen.setBackground(getResources().getDrawable(R.drawable.a0));


                    } else if (marker.getSnippet().contains("Inicio radar")) {

                        imagen.setBackground(getResources().getDrawable(R.drawable.a0));


                    }

                    return v;
                }

                @Override
                public View getInfoContents(Marker marker) {
                    // Never reached while getInfoWindow returns a view, since the map consults it
                    // only when getInfoWindow returns null.
                    return null;
                }

            });

        }

    }


}
