/*
 * Activity that shows on a map where the car was last recorded and routes the user to it. onCreate
 * checks location permission, GPS and whether any trips are stored, and only then requests the map
 * asynchronously. onMapReady configures the map, reads the last stored position and asks the fused
 * location client for the current fix, handing both to LastLocationListener. That listener calls
 * back through the static accessors here, and DrawRoute reports its result through afterDraw.
 * Internet access is rechecked on every resume.
 */
package com.obnovia.main;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.obnovia.R;
import com.obnovia.provider.ObnoViaDatabase;
import com.obnovia.utils.Comms.Connectivity;
import com.obnovia.utils.Gps.DrawRoute;
import com.obnovia.utils.Locale.LocaleHelper;
import com.obnovia.utils.Views.Toast_Dynamic;
import com.obnovia.utils.commonFunctions;

import java.util.Locale;

public class WhereIsMyCar extends AppCompatActivity implements OnMapReadyCallback, DrawRoute.onDrawRoute {

    public Context activityContext;

    public ObnoViaDatabase database;

    public FusedLocationProviderClient locationClient;
    public MapFragment mapFragment;
    public GoogleMap map;

    public TextView addressView;
    public TextView titleInfoView;

    /**
     * Static accessors let LastLocationListener reach the activity's map, context, title view and
     * camera logic; map stays null until onMapReady runs.
     */
    public static GoogleMap getMap(WhereIsMyCar car) {
        return car.map;
    }

    public static Context getActivityContext(WhereIsMyCar car) {
        return car.activityContext;
    }

    public static TextView getTitleInfoView(WhereIsMyCar car) {
        return car.titleInfoView;
    }

    public static void moveCameraToCar(WhereIsMyCar car, LatLng lastLatLng, Location lastLocation) {
        car.moveCameraToLocation(lastLatLng, lastLocation);
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context through LocaleHelper using the device's default language before
        // the activity uses it for resources.
        super.attachBaseContext(LocaleHelper.onAttach(newBase, Locale.getDefault().getLanguage()));
    }

    @Override
    public void afterDraw(String calcTime) {
        // Called by DrawRoute once a route is computed; the given text is shown in the
        // calc_distancia view.
        TextView calc_distance = (TextView) findViewById(R.id.calc_distancia);
        calc_distance.setText(calcTime);
    }

    public ObnoVia app;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_where_is_my_car);

        try {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            toolbar.setTitle(R.string.title_activity_where_is_my_car);

            getSupportActionBar(); // get the actual supportActionBar

            // remove the action bar shadow
            getSupportActionBar().setElevation(0f);

        } catch (Exception e) {
            e.printStackTrace();
        }

        app = new ObnoVia();

        // Stored so DrawRoute can be given this activity as its context via getActivityContext.
        activityContext = this;

        database = new ObnoViaDatabase(getBaseContext());


        // getMapAsync below is the only path to onMapReady, so the map and the views it uses are
        // only set up when permission is held, GPS is on, trips exist and Play Services is
        // available.
        locationClient = LocationServices.getFusedLocationProviderClient(this);

        // Check location permissions
        if (ContextCompat.checkSelfPermission(WhereIsMyCar.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(WhereIsMyCar.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // You need to ask the user to allow this permission!
            commonFunctions.showDialogPermission(WhereIsMyCar.this, getResources().getString(R.string.dp_requesting_gps), getResources().getString(R.string.txt_advise),
                    Manifest.permission.ACCESS_FINE_LOCATION);

        } else if (commonFunctions.checkGPS(WhereIsMyCar.this)) {
            /*
             * Check whether the Trips table holds any data
             */
            Boolean isTripsEmpty = database.chkDB("Trips");

            // Shown whenever GPS is on, whether or not trips exist; chkDB on the Trips table
            // decides the branch below.
            Toast_Dynamic.informationMessage(this, getResources().getString(R.string.info_ShowCar));

            if (!isTripsEmpty) {
                /*
                 * Displays the last location on a map
                 */
                this.addressView = (TextView) findViewById(R.id.address);
                // These views are only looked up here, in the same branch that requests the map,
                // so they are set whenever onMapReady runs.
                this.titleInfoView = (TextView) findViewById(R.id.title_info_view);


                // The map is requested only when Google Play Services is available; otherwise a
                // message is shown and no map callback follows.
                if (!commonFunctions.isGooglePlayServicesAvailable(this)) {
                    commonFunctions.googleMessage(this);
                } else {
                    mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
                    mapFragment.getMapAsync(this);
                }
            } else {
                Toast_Dynamic.warningMessage(activityContext, getResources().getString(R.string.no_trip_yet));
            }

        } else {

            commonFunctions.showGPSDialog(WhereIsMyCar.this);
        }

        //Set button.
        Button closeOperation = (Button) findViewById(R.id.cerrar_wimc);

        //Execute the finish task.
        closeOperation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Kept in a field so moveCameraToLocation and getMap can use it.
        map = googleMap;

        // The user has already allowed the use of locations.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            // My-location and the styling below need location permission, so they are applied only
            // when fine or coarse access is granted; the rest of this method runs either way.
            map.setMyLocationEnabled(true);
            map.getUiSettings().setZoomControlsEnabled(false);
            map.getUiSettings().setMyLocationButtonEnabled(true);
            map.setBuildingsEnabled(false);
            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);

            try {
                // Customise the styling of the base map using a JSON object defined
                // in a raw resource file.
                boolean success = map.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.style_normalmap));
                // setMapStyle returns false when the style JSON cannot be parsed, which is only
                // logged.
                if (!success) {
                    Log.e("obnovia", "Style parsing failed.");
                }
            } catch (Resources.NotFoundException e) {
                Log.e("obnovia", "Can't find style. Error: ", e);
            }

            map.getUiSettings().setCompassEnabled(false);

            //Configure the map gestures
            final UiSettings mapUI = map.getUiSettings();
            mapUI.setScrollGesturesEnabled(true);
            mapUI.setZoomGesturesEnabled(true);
            mapUI.setRotateGesturesEnabled(false);
            mapUI.setIndoorLevelPickerEnabled(false);
            mapUI.setTiltGesturesEnabled(false);

        }

        /*
         * get the buttonTransport ImageViews
         */
        ImageView imageViewAutoIcon = (ImageView) findViewById(R.id.bt_auto);
        ImageView imageViewWalkIcon = (ImageView) findViewById(R.id.bt_walk);
        ImageView imageViewBikeIcon = (ImageView) findViewById(R.id.bt_bike);
        ImageView imageViewLocationIcon = (ImageView) findViewById(R.id.locationCar);

        /*
         * get last location
         */
        Location lastLocation = database.getLastPosition();

        // The stored position comes from the local database; its provider string is shown as the
        // address, with a fixed fallback text when it is null.
        if (lastLocation != null) {
            String address = "Calle no identificada";
            if (lastLocation.getProvider() != null) {
                address = lastLocation.getProvider();
            }
            this.addressView.setText(address);
        }

        // The car's coordinates are passed both as a LatLng and as the Location itself, and the
        // current-fix request is bound to this activity so its listener follows the activity
        // lifecycle.
        final LatLng lastLatLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
        locationClient.getLastLocation().addOnSuccessListener(this, new LastLocationListener(this, lastLatLng, imageViewAutoIcon, lastLocation, imageViewLocationIcon, imageViewBikeIcon, imageViewWalkIcon));
    }

    public final void moveCameraToLocation(LatLng lastLatLng, Location lastLocation) {
        // Jumps instantly to the car at zoom 10, then animates to zoom 16 with tilt 45 and the
        // stored bearing, so the view zooms in from 10 to 16 over the car.
        map.moveCamera(
                CameraUpdateFactory.newLatLngZoom(
                        new LatLng(
                                lastLocation.getLatitude(),
                                lastLocation.getLongitude()
                        ), 10)
        );

        // The animation targets lastLatLng while the jump uses lastLocation's coordinates; when
        // called from onMapReady, both hold the same point.
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(lastLatLng)
                .zoom(16)                   // Sets the zoom
                .bearing(lastLocation.getBearing())// Sets the orientation of the camera
                .tilt(45)
                .build();                   // Creates a CameraPosition from the builder
        map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    @Override
    public void onResume() {
        super.onResume();

        // Check Internet connection
        if (!Connectivity.hasInternet(this)) {
            // Runs on every resume, so returning to the screen rechecks connectivity and shows a
            // snackbar on the window's root view if there is none.
            View view = this.getWindow().getDecorView().getRootView();
            Connectivity.noConnectionSnackBar(this, view);
        }
    }


}
