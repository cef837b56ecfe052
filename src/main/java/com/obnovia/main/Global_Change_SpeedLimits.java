/*
 * Lets the user pick a point on a map and send a new speed limit or a road-type change for it.
 * Each camera idle event records the map center and shows its coordinates. Expanding the bottom
 * sheet, or an idle event while the sheet is expanded and a marker exists, starts an
 * AddressLookupTask that geocodes the center off the UI thread. Its result becomes a single
 * ST_Viajes_TrackingTrip in trips, a draggable marker and a fresh setupViews call, which presets
 * the seek bar for a street or a road and wires the controls. The update button sends the first
 * trip with speedms and the road-type flag through HTTP_Async, then clears trips. A Street View
 * screen can be opened for the center, and the point it returns recenters the map.
 */
package com.obnovia.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.obnovia.R;
import com.obnovia.structures.obnovia.ST_Viajes_TrackingTrip;
import com.obnovia.structures.obnovia.dataRoad;
import com.obnovia.utils.BackEnd.HTTP_Async;
import com.obnovia.utils.BackEnd.HTTP_Sync;
import com.obnovia.utils.Gps.GPS_ActualPosition;
import com.obnovia.utils.Locale.LocaleHelper;
import com.obnovia.utils.Views.Toast_Dynamic;
import com.obnovia.utils.commonFunctions;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Pantalla para modificar la velocidad máxima en una posicion concreta del mapa
 */
public class Global_Change_SpeedLimits extends AppCompatActivity implements OnMapReadyCallback, GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnCameraMoveListener, GoogleMap.OnCameraMoveCanceledListener, GoogleMap.OnCameraIdleListener {
    public GPS_ActualPosition GPSPosition;
    public GoogleMap map;
    public BottomSheetBehavior sheetBehavior;
    public MapFragment mapFragment;
    public RelativeLayout bottomSheet;
    public TextView latitud_text, longitud_text, txt_title, txt_error;
    public LayoutInflater inflater;
    /**
     * Read by the sheet callback, the Street View button and AddressLookupTask.onPostExecute,
     * which pins the new trip and marker to it.
     */
    public LatLng center;
    public ImageView streetView, menuButton;
    /**
     * The lookup marker; onPostExecute removes the previous one before adding a new one, so at
     * most one exists at a time.
     */
    public Marker marker;
    public Context hostContext;
    /**
     * Holds the point to send: onPostExecute clears it and adds one trip, and the update button
     * sends only the first entry and clears it again, so a second tap does nothing until the next
     * lookup.
     */
    public ArrayList<ST_Viajes_TrackingTrip> trips = new ArrayList<>();
    public Button btnUpdate;
    /**
     * address is the description built by the last successful lookup and is kept when a lookup
     * returns null; speedms is the speed string chosen by the seek bar's band logic and sent by
     * the update button.
     */
    public String address, speedms;
    public double speed_factor;
    /**
     * change_road is flipped by the check box; it turns off the seek bar's range checks and on its
     * own allows an update. edited_speed is cleared when a range check rejects a value, and
     * isStreetRoad picks which range check applies.
     */
    public boolean change_road = false, isStreetRoad = false, edited_speed = false;
    public SeekBar speedSeekBar;
    public CheckBox chkRoadType;
    /**
     * Request code for the Street View screen, matched again in onActivityResult.
     */
    public int request_code = 100;
    public String latlngkey = "LatLng";


    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context through LocaleHelper with the device's default language, so this
        // screen's resources follow that language.
        super.attachBaseContext(LocaleHelper.onAttach(newBase, Locale.getDefault().getLanguage()));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the Street View screen started with request_code are handled; other
        // codes and cancelled results leave the map unchanged.
        if (requestCode == request_code) {
            if (resultCode == Activity.RESULT_OK) {
                // The coordinates come back as string extras, so each must parse as a decimal
                // number or parseDouble throws.
                double latitude = Double.parseDouble(data.getStringExtra("Latitude"));
                double longitude = Double.parseDouble(data.getStringExtra("Longitude"));
                Toast_Dynamic.informationMessage(this, getResources().getString(R.string.toast_moving_stv)); // mensaje informativo
                LatLng posSelectedStr = new LatLng(latitude, longitude);
                // Animating to zoom 17 moves the camera, so onCameraIdle then updates center and
                // the shown coordinates to the returned point.
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(posSelectedStr, 17));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.global_change_speed_limits);
        // Kept so the anonymous listeners and AddressLookupTask can reach the activity as a
        // Context.
        this.hostContext = this;
        /* Recuperamos el factor de conversión según la unidad configurada (km/h o mph) */
        String km_mp = PreferenceManager.getDefaultSharedPreferences(this).getString("KMoMP", "1");
        // Metros por segundo
        speed_factor = km_mp.equals("1") ? 3.6 : 2.236936;

        txt_title = (TextView) findViewById(R.id.textView6);
        txt_error = (TextView) findViewById(R.id.errorSL);
        latitud_text = (TextView) findViewById(R.id.latitud);
        longitud_text = (TextView) findViewById(R.id.longitude);
        bottomSheet = findViewById(R.id.bottomSheet);

        // The sheet's state drives the address lookup through the callback below.
        sheetBehavior = BottomSheetBehavior.from(bottomSheet);

        menuButton = findViewById(R.id.menuButton);
        sheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheetContain, int newState) {
                // Expanding the sheet geocodes the current center, but only once an idle event has
                // set it.
                if (newState == BottomSheetBehavior.STATE_EXPANDED && center != null) {
                    new AddressLookupTask(getBaseContext()).execute(new LatLng(center.latitude, center.longitude));
                }

                // Collapsing hides the marker's info window without removing the marker.
                if (newState == BottomSheetBehavior.STATE_COLLAPSED && marker != null) {
                    marker.hideInfoWindow();
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheetContain, float slideOffset) {
            }
        });

        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Expanding here fires onStateChanged above, which starts the lookup.
                sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });

        // Adjuntamos a la ventana el control Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setTitle(R.string.toolbar_title_speedlimits);
            toolbar.setSubtitle(R.string.toolbar_subtitle_speedlimits);
        }

        inflater = getLayoutInflater();
        streetView = (ImageView) findViewById(R.id.streetView);
        btnUpdate = (Button) findViewById(R.id.update_speed_limit);

        // Verificamos existencia de Google PlayServices
        boolean gpsServicesFound = commonFunctions.isGooglePlayServicesAvailable(this);

        // Without Play Services the map is never requested, so onMapReady never runs and map,
        // center and marker stay null.
        if (gpsServicesFound) {
            mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.mapa_viaje);
            mapFragment.getMapAsync(this);
        } else {
            commonFunctions.googleMessage(this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_mapview, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        commonFunctions.GarbageCollector();
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        this.map = googleMap;
        // Registering the four camera listeners here connects this map to the idle, move and
        // cancel callbacks below.
        this.map.setOnCameraIdleListener(this);
        this.map.setOnCameraMoveStartedListener(this);
        this.map.setOnCameraMoveListener(this);
        this.map.setOnCameraMoveCanceledListener(this);

        // The location layer is turned on only when either location permission is already granted;
        // no permission is requested here.
        if ((ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                || (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            map.setMyLocationEnabled(true);
        }

        // Deshabilitamos los gestos de inclinación
        this.map.getUiSettings().setTiltGesturesEnabled(false);

        // Habilitamos botón de localización en el mapa
        this.map.getUiSettings().setMyLocationButtonEnabled(true);
        GPSPosition = new GPS_ActualPosition(this, true, false, 0L);

        // If location is off, the settings screen is opened, but execution continues and the
        // position below is read anyway.
        if (!GPSPosition.hasLocationEnabled())
            GPS_ActualPosition.openSettings(this); // show settings to alter

        GPSPosition.beginUpdates();

        // The start position is read between beginUpdates and endUpdates, and the camera jumps
        // there at zoom 17 without animation; the resulting idle event then sets center.
        LatLng pos_actual = new LatLng(GPSPosition.getLatitude(), GPSPosition.getLongitude());
        // Situamos el mapa con mucho zoom
        this.map.moveCamera(CameraUpdateFactory.newLatLngZoom(pos_actual, 17));
        GPSPosition.endUpdates();

        streetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The camera's first idle event, which sets center, comes after onMapReady.
                if (center == null)
                    return;
                // Street View opens only if commonFunctions reports a panorama at the center;
                // otherwise an error toast is shown.
                if (commonFunctions.checkStreetViewPanorama(hostContext, new LatLng(center.latitude, center.longitude))) {
                    Intent intent = new Intent(getBaseContext(), Viajes_Show_Speed_StreetView.class);
                    intent.putExtra("current_lat", center.latitude);
                    intent.putExtra("current_lng", center.longitude);
                    intent.putExtra("current_bearing", 180); // orientación sur
                    // Started for a result so that the point picked there comes back to
                    // onActivityResult.
                    startActivityForResult(intent, request_code);
                } else
                    Toast_Dynamic.errorMessage(getBaseContext(), getResources().getString(R.string.toast_no_street_stv));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // item1 and item2 switch between the normal and satellite map types; any other item goes
        // to the superclass.
        switch (id) {
            case R.id.item1:
                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                return true;
            case R.id.item2:
                map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCameraMoveStarted(int reason) {
    }

    @Override
    public void onCameraMove() {
        if (marker != null && marker.isInfoWindowShown()) {
            // Ocultar caja de informacion del Marker al mover el mapa (centrado)
            marker.hideInfoWindow();
        }
    }

    @Override
    public void onCameraIdle() {
        // center is only set here. Until the first idle event, expanding the sheet starts no
        // lookup and the Street View button does nothing.
        center = map.getProjection().getVisibleRegion().latLngBounds.getCenter();

        // A new lookup runs on idle only while the sheet is expanded and a marker already exists,
        // so panning with the sheet open keeps the address, trip and marker in step with the
        // center.
        if (marker != null && sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED)
            new AddressLookupTask(getBaseContext()).execute(new LatLng(center.latitude, center.longitude));

        // The pattern keeps up to five decimals with DecimalFormat's default half-even rounding,
        // e.g. 40.4167754 shows as 40.41678 and -3.7037902 as -3.70379.
        latitud_text.setText(new DecimalFormat("##.#####").format(center.latitude));
        longitud_text.setText(new DecimalFormat("##.#####").format(center.longitude));

    }

    @Override
    public void onCameraMoveCanceled() {

    }

    /**
     * Called after every lookup, so the listeners below are replaced each time and always act on
     * the latest trips and isStreetRoad.
     */
    public final void setupViews() {

        // Obtenemos control para velocidad LK(kmh)
        speedSeekBar = (SeekBar) findViewById(R.id.seekBarSpeed);

        chkRoadType = (CheckBox) findViewById(R.id.changeRoadType);

        final ImageView img_signal = (ImageView) findViewById(R.id.signal);
        // Limpiamos valores de tipo de calle
        change_road = false;
        // Each new lookup starts with the road-type change turned off.
        chkRoadType.setChecked(false);
        // Configuramos el objeto Actualizar Tipo de Vía / Límite Velocidad Vía
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The condition reduces to edited_speed or change_road, plus at least one trip;
                // e.g. a street set to 70 leaves edited_speed false and blocks the send unless the
                // road-type box is checked.
                if ((edited_speed || (!edited_speed && change_road)) && trips.size() > 0) {
                    // Sends the first trip with speedms and the road-type flag written as the
                    // string True or False.
                    HTTP_Async.insert_update_road(
                            true, getBaseContext(), trips.get(0), speedms,
                            change_road ? "True" : "False");
                    // Reseteando el trip devuelto
                    trips.clear();
                }
            }
        });
        // Configurar el objeto Tipo de Vía, para indicar que apartir de ahora la vía es ancha o estrecha
        chkRoadType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The check box has already toggled itself on click; flipping change_road and
                // setting the box from it keeps the two in step.
                change_road = !change_road;
                chkRoadType.setChecked(change_road);
                // Clearing the message drops any range error, since a road-type change skips the
                // range checks and allows the send.
                txt_error.setText(" ");
            }
        });
        // incrementamos cada 10 km/h
        speedSeekBar.incrementProgressBy(10);
        // edited_speed starts true for each lookup, so the send condition passes without touching
        // the seek bar.
        edited_speed = true;
        // trips is expected to hold one entry here, because onPostExecute always adds one before
        // calling this method. The description begins with "street_number" or "route", as written
        // by onPostExecute, or is null while no lookup has succeeded. With a null description or
        // fewer than two comma-separated parts, the preset speed, title and sign stay as they were.
        String[] addressFragments = trips.get(0).get_Description() != null ? trips.get(0).get_Description().split(",") : new String[0];
        if (addressFragments.length >= 2) {
            if (addressFragments[0].contains("street_number")) { // Estamos en una calle
                // A street is preset to 20, inside the street check's limit of 50, and a road
                // below to 80, the lowest value the road check accepts.
                speedSeekBar.setProgress(20);
                isStreetRoad = true;
                String title = getResources().getString(R.string.title_incidents_map) + " " + getResources().getString(R.string.txt_a_la_calle);
                txt_title.setText(title);
                img_signal.setImageDrawable(getBaseContext().getDrawable(R.drawable.a20));
            } else {
                //Estamos en una carretera, ponemos valor predefinido a 80 km/h
                speedSeekBar.setProgress(80);
                isStreetRoad = false;
                String title = getResources().getString(R.string.title_incidents_map) + " " + getResources().getString(R.string.txt_a_la_carretera);
                txt_title.setText(title);
                img_signal.setImageDrawable(getBaseContext().getDrawable(R.drawable.a80));
            }
        }
        // Snaps every change to a fixed band, shows that band's sign and sets speedms; calling
        // setProgress with a different value re-enters this method with the snapped value, which
        // lands in the same band and stops there.
        speedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The range checks run only when no road-type change is selected: a street rejects
                // values above 50 and a road values below 80, each by showing a message and
                // clearing edited_speed.
                txt_error.setText(" ");
                if (!change_road) {
                    edited_speed = true;
                    if (isStreetRoad && progress > 50) {
                        txt_error.setText("Limite velocidad demasiado elevado para una calle");
                        edited_speed = false;
                    } else {
                        if (!isStreetRoad && progress < 80) {
                            txt_error.setText("Limite velocidad demasiado bajo para una carretera");
                            edited_speed = false;
                        }
                    }
                }
                // Worked example: 57 falls in the band above 50 up to 60, so the bar jumps to 60,
                // the a60 sign is shown and speedms becomes 16.66; on a street the check above has
                // already cleared edited_speed.
                if (progress <= 20) {
                    progress = 10;
                    speedSeekBar.setProgress(10);
                    img_signal.setImageDrawable(getBaseContext().getDrawable(R.drawable.a20));
                    speedms = "5.55";
                }

                if (progress > 20 && progress <= 30) {
                    progress = 30;
                    speedSeekBar.setProgress(30);
                    img_signal.setImageDrawable(getBaseContext().getDrawable(R.drawable.a30));
                    speedms = "8.33";
                }

                if (progress > 30 && progress <= 45) {
                    progress = 45;
                    speedSeekBar.setProgress(45);
                    img_signal.setImageDrawable(getBaseContext().getDrawable(R.drawable.a40));
                    speedms = "11.11";
                }

                if (progress > 45 && progress <= 50) {
                    progress = 50;
                    speedSeekBar.setProgress(50);
                    img_signal.setImageDrawable(getBaseContext().getDrawable(R.drawable.a50));
                    speedms = "13.88";
                }

                if (progress > 50 && progress <= 60) {
                    progress = 60;
                    speedSeekBar.setProgress(60);
                    img_signal.setImageDrawable(getBaseContext().getDrawable(R.drawable.a60));
                    speedms = "16.66";
                }

                if (progress > 60 && progress <= 70) {
                    progress = 70;
                    speedSeekBar.setProgress(70);
                    img_signal.setImageDrawable(getBaseContext().getDrawable(R.drawable.a70));
                    speedms = "19.44";
                }

                if (progress > 70 && progress <= 80) {
                    progress = 80;
                    speedSeekBar.setProgress(80);
                    img_signal.setImageDrawable(getBaseContext().getDrawable(R.drawable.a80));
                    speedms = "22.22";
                }

                if (progress > 80 && progress <= 90) {
                    progress = 90;
                    speedSeekBar.setProgress(90);
                    img_signal.setImageDrawable(getBaseContext().getDrawable(R.drawable.a90));
                    speedms = "25";
                }

                if (progress > 90 && progress <= 100) {
                    progress = 100;
                    speedSeekBar.setProgress(100);
                    img_signal.setImageDrawable(getBaseContext().getDrawable(R.drawable.a100));
                    speedms = "27.77";
                }

                if (progress > 100 && progress <= 110) {
                    progress = 110;
                    speedSeekBar.setProgress(110);
                    img_signal.setImageDrawable(getBaseContext().getDrawable(R.drawable.a110));
                    speedms = "30.55";
                }

                if (progress > 110 && progress <= 120) {
                    progress = 120;
                    speedSeekBar.setProgress(120);
                    img_signal.setImageDrawable(getBaseContext().getDrawable(R.drawable.a120));
                    speedms = "33.33";
                }

                // Values above 130 match no band and leave the sign and speedms as they were.
                if (progress > 120 && progress <= 130) {
                    speedSeekBar.setProgress(130);
                    img_signal.setImageDrawable(getBaseContext().getDrawable(R.drawable.a130));
                    speedms = "36.11";
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Geocodes one point off the UI thread, then writes the activity's address, trips and marker
     * directly and calls setupViews on the UI thread.
     */
    public class AddressLookupTask extends AsyncTask<LatLng, Void, String> {
        public Context context;
        public String[] addressFragments;

        public AddressLookupTask(Context context) {
            this.context = context;
        }

        @Override
        public String doInBackground(LatLng... params) {
            // Only the first point is used; any further arguments are ignored.
            LatLng address = params[0];
            // Runs the blocking request with hostContext; a null answer becomes a null result,
            // handled in onPostExecute.
            JSONObject json = HTTP_Sync.getLocationInfo(address.latitude, address.longitude, hostContext);
            // Objeto plano Json
            return json != null ? json.toString() : null;
        }

        @Override
        public void onPostExecute(String result) {
            ArrayList<dataRoad> addressList;
            String title = "";
            // A null result skips parsing and keeps address from the previous lookup, but a trip
            // and a marker are still created below.
            if (result != null) {
                addressList = commonFunctions.parsePoints(hostContext, result);
                if (addressList.size() > 0) {
                    addressList.get(0).getAddressFields().get(0);
                    // The first address component decides the kind: a street_number type in it
                    // means a street address.
                    if (((HashMap) addressList.get(0).getAddressFields().get(0)).get("types").toString().contains("street_number")) { // Estamos en una calle
                        // Street example: a first component with short_name 12 and a second with
                        // long_name Main Street give address street_number,Main Street,12 and
                        // title Main Street,12.
                        address = "street_number,";
                        address += ((HashMap) addressList.get(0).getAddressFields().get(1)).get("long_name").toString() + ",";
                        address += ((HashMap) addressList.get(0).getAddressFields().get(0)).get("short_name").toString();
                        title = ((HashMap) addressList.get(0).getAddressFields().get(1)).get("long_name").toString() + "," + ((HashMap) addressList.get(0).getAddressFields().get(0)).get("short_name").toString();

                    } else { // Estamos en una carretera
                        // Road example: a first component with short_name A-1 and long_name North
                        // Road, and a formatted address starting North Road, give address
                        // route,A-1 | North Road,North Road and title North Road.
                        address = "route,";
                        address += ((HashMap) addressList.get(0).getAddressFields().get(0)).get("short_name").toString() + " | " + ((HashMap) addressList.get(0).getAddressFields().get(0)).get("long_name").toString() + ",";
                        addressFragments = addressList.get(0).getStrFormattedAddress().split(",");
                        address += addressFragments[0];
                        title = addressFragments[0].toString();
                    }
                } else {
                    // With no parsed addresses the description becomes the noaddressfound text and
                    // the title stays empty; setupViews then keeps its presets unless that text
                    // splits into two or more comma parts.
                    address = getResources().getString(R.string.noaddressfound); // Si no se ha podido cargar la dirección, le decimos que no se encuentra la dirección
                }
            }
            // Limpiamos la lista de viajes. Ahora se seteara con el punto al que enviaremos la petición
            trips.clear();
            // The new trip uses center as it is when the answer arrives, which differs from the
            // point given to doInBackground if the camera moved meanwhile.
            ST_Viajes_TrackingTrip trip = new ST_Viajes_TrackingTrip();
            trip.set_Latitude(center.latitude);
            trip.set_Longitude(center.longitude);
            trip.set_Description(address);

            trips.add(trip);


            // Removing the old marker first keeps a single marker on the map.
            if (marker != null)
                marker.remove();

            // Añadir nuevo marcador
            marker = map.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.flag_criteria_0)).title(title).draggable(true).position(center));
            // The info window shows the title built above; camera moves and collapsing the sheet
            // hide it again.
            marker.showInfoWindow();

            // Regeneramos los gestores de los botones
            setupViews();
        }
    }
}
