/*
 * Shows on a Google map the free parking spots that a web service reports near the device's last
 * known position. onCreate asks for the map asynchronously and, when location permissions are
 * held, for the last location. Once a nonzero location arrives, requestParkingFree posts today's
 * date, fills parkingList from the reply and calls showNearbyParking. That method draws one marker
 * per spot within searchRadius, colours it by how long ago the spot was reported, and frames the
 * markers with fitCameraToMarkers. The options menu changes searchRadius and redraws from the list
 * already loaded, without a new request.
 */
package com.obnovia.main;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnSuccessListener;
import com.obnovia.R;
import com.obnovia.structures.obnovia.ST_Parking_Free;
import com.obnovia.utils.Comms.Connectivity;
import com.obnovia.utils.Locale.LocaleHelper;
import com.obnovia.utils.Views.Toast_Dynamic;
import com.obnovia.utils.commonFunctions;
import com.obnovia.web.VolleySingleton;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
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
 * Implements OnMapReadyCallback so that onMapReady receives the map from the fragment. Drawing
 * only happens once both the map and a location are stored in the fields below.
 */
public class Parking_Show_Available extends AppCompatActivity  implements OnMapReadyCallback {

    /**
     * Filled by requestParkingFree and read by showNearbyParking. It is cleared before each
     * reload, so it only holds the latest server reply.
     */
    public ArrayList<ST_Parking_Free> parkingList = new ArrayList<>();
    public FusedLocationProviderClient locationClient;
    /**
     * Stays null until the last-location listener gets a non-null fix. showNearbyParking reads it
     * through a try block because it may still be null.
     */
    public Location lastLocation;
    public SupportMapFragment mapFragment;
    public GoogleMap map;
    public Toolbar toolbar;
    public ActionBar actionBar;
    /**
     * Radius in metres, compared against the distance returned by commonFunctions.calcDistance. It
     * is divided by 1000 only for the "Km" messages shown to the user.
     */
    public int searchRadius = 5000;   // por defecto buscamos un radio de 5 Km
    /**
     * Rebuilt from lastLocation, first in the location listener and again in showNearbyParking. A
     * zero latitude or longitude counts as an unusable fix.
     */
    public LatLng currentLatLng;
    /**
     * Formatted as dd/MM/yyyy and sent as the "time" field of the parking request.
     */
    public String currentDate;
    /**
     * Stays null until showNearbyParking first runs, and is replaced with a new list on every run.
     * fitCameraToMarkers reads it, so it must not be called before showNearbyParking.
     */
    public List<Marker> markers;

    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context through LocaleHelper with the device's default language, so
        // resources resolve in that language.
        super.attachBaseContext(LocaleHelper.onAttach(newBase, Locale.getDefault().getLanguage()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.parking_show_availables);

        // All map and location setup is skipped when Google Play Services is missing, and only the
        // googleMessage notice is shown.
        if (commonFunctions.isGooglePlayServicesAvailable(this)) {

            // Obtengo una instancia del mapa
            mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.googleMap);
            // The map arrives later through onMapReady. Until then map is null and
            // showNearbyParking draws nothing.
            mapFragment.getMapAsync(this);

           // Montar Action bar
            toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(R.string.toolbar_title_info_view);
                // Elevation 0 removes the action bar shadow.
                actionBar.setElevation(0);
            }

            // Instancio el FusedLocation(de google play servicios)
            locationClient = LocationServices.getFusedLocationProviderClient(this);

            // Antes de obtener la posición compruebo que tenemos permisos o los pido
            if ((ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                    && ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                //noinspection MissingPermission
                // Obtengo la ultima posición conocida
                locationClient.getLastLocation().addOnSuccessListener(this, new OnSuccessListener<Location>() {
                    // The fine and coarse permissions must both be granted before this listener is
                    // registered. Otherwise the permission dialog is shown instead and no parking
                    // data is requested.
                    @Override
                    public void onSuccess(Location location) {
                        // Si se pudo obtener la posición...
                        if (location!=null) {
                            lastLocation = location;

                            currentLatLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                            // Comprobar valores... a veces devuelve 0
                            if (currentLatLng.latitude == 0 || currentLatLng.longitude == 0) {
                                Toast_Dynamic.errorMessage(Parking_Show_Available.this,
                                        getResources().getString(R.string.error_get_location));
                            } else {

                                // Procedo a traer las plazas libres
                                requestParkingFree(currentDate);
                            }
                        }else{
                            Toast_Dynamic.errorMessage(Parking_Show_Available.this,
                                    getResources().getString(R.string.error_get_location));
                        }
                    }
                });
            }else{
                commonFunctions.showDialogPermission(this,
                        getResources().getString(R.string.dp_requesting_gps),
                        getResources().getString(R.string.txt_advise),
                        Manifest.permission.ACCESS_FINE_LOCATION);
            }

            // Assigned after the location request has been started. With a default US locale, for
            // example, the value could be "07/03/2024".
            currentDate = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date());
        }else{
            // El equipo no tiene soporte de google play services
            commonFunctions.googleMessage(this);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Comprobación de red al volver a la app
        if (!Connectivity.hasInternet(this))
            Connectivity.noConnectionSnackBar(this, this.getWindow().getDecorView().getRootView());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_parking, menu);
        // Returning the superclass result keeps the inflated menu_parking shown.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Each case marks the chosen radius item as checked, stores the radius in metres and
        // redraws from the existing parkingList. No new server request is made.
        switch (item.getItemId()) {

            case R.id.item1:    // 5 Km
                item.setChecked(true);
                searchRadius = 5000;
                showNearbyParking();
                return true;
            case R.id.item2:    // 10 Km
                item.setChecked(true);
                searchRadius = 10000;
                showNearbyParking();
                return true;
            case R.id.item3:    // 15 Km
                item.setChecked(true);
                searchRadius = 15000;
                showNearbyParking();
                return true;
            case R.id.item4:    // Sin radio
                item.setChecked(true);
                // 2,000,000 m (2000 km) stands in for "no radius", so in practice every spot in
                // the list passes the distance filter.
                searchRadius = 2000000;
                showNearbyParking();
                return true;
        }
        return super.onOptionsItemSelected(item);

    }

    /**
     * Redraws every marker from parkingList, keeping only spots closer than searchRadius. It needs
     * map, a non-null currentLatLng and a non-empty list with a nonzero position. If map or
     * currentLatLng is null it does nothing. If those two are set but the list is empty or the
     * position is zero, it shows a "no parking" message with the radius.
     */
    public final void showNearbyParking() {

        final ProgressDialog pd = new ProgressDialog(Parking_Show_Available.this, R.style.ProgressDialog);
        try {
            // If lastLocation is still null, the exception is caught and currentLatLng keeps its
            // previous value, which may be null.
            currentLatLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
        }catch (Exception e){
            e.printStackTrace();
        }
        if (currentLatLng != null && map!=null) {
            // Si se han encontrado plazas libres
            if (parkingList.size() > 0 && currentLatLng.latitude!=0 && currentLatLng.longitude!=0) {

                commonFunctions.showProgressDialog(pd, getResources().getString(R.string.pd_plazas_libres), false);

                // Called from the menu handler or the Volley listener, both of which run on the UI
                // thread. runOnUiThread therefore runs the block immediately, and
                // hideProgressDialog below runs only after the markers are drawn.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        markers = new ArrayList<>();
                        LatLng latPlazaLibre;
                        int plazasEnRadio = 0;

                        // Removes every marker from the previous draw. The markers list was
                        // recreated above, so it stays in step with what is on the map.
                        map.clear();// First clear existing marker
                        // Zoom 12 centred on the user is only a first framing. fitCameraToMarkers
                        // replaces it at the end of the loop.
                        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(currentLatLng, 12); // Zoom a 12
                        map.animateCamera(cameraUpdate);

                        for (int i=0; i<parkingList.size(); i++) {

                            latPlazaLibre = new LatLng(parkingList.get(i).get_latitude(), parkingList.get(i).get_longitude());

                            // Cálculo distancia en metros desde la posición actual a las plazas libres
                            double distance = commonFunctions.calcDistance (parkingList.get(i).get_latitude(), parkingList.get(i).get_longitude(),
                                    currentLatLng.latitude, currentLatLng.longitude);

                            // Filtro las plazas que están dentro del radio escogido en el menú
                            if (distance < searchRadius) {

                                plazasEnRadio++;

                                //Time in milliseconds
                                final DateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
                                // If the parse fails this stays 0, so the elapsed time becomes the
                                // whole current epoch time. The spot then lands in the
                                // 15-minutes-or-more (red) group.
                                long timeInMilliseconds = 0;
                                try {
                                    Date mDate = format.parse(parkingList.get(i).get_timeParking());
                                    timeInMilliseconds = mDate.getTime();
                                } catch (ParseException e) {
                                    Log.e("log", e.getMessage(), e);
                                }
                                // Calculo tiempo transcurrido para cada plaza
                                long difference = System.currentTimeMillis() - timeInMilliseconds;

                                // Splits the elapsed milliseconds into a clock reading. For
                                // example, 3,725,000 ms gives h=1, m=2, s=5, shown as "01:02:05".
                                // Hours are not wrapped at 24.
                                long s = (difference / 1000) % 60; //seconds
                                long m = (difference / (60 * 1000)) % 60;   //minutes
                                long h = (difference / (60 * 60 * 1000)); //hours

                                // Total whole minutes elapsed, used to choose the marker colour.
                                // For 3,725,000 ms it is 62.
                                long minutes = ((difference / 1000) / 60);

                                // Fewer than 5 minutes since the report uses the plain icon and
                                // the high-probability label. A report time in the future gives a
                                // negative value and also lands here. The distance shown is in km
                                // with up to two decimals, for example 3456.7 m gives "3.46", and
                                // any comma is replaced by a dot.
                                if (minutes < 5) {
                                    markers.add(
                                            map.addMarker(new MarkerOptions()
                                                    .title(parkingList.get(i).get_timeParking())
                                                    .snippet(getResources().getString(R.string.marker_vehicle) + " " + String.format(Locale.getDefault(), "%02d:%02d:%02d", h, m, s)
                                                            + "  " + getResources().getString(R.string.marker_distance) + " " + String.format(Locale.getDefault(), "%s", new DecimalFormat("##.##").format(distance / 1000).replace(",", "."))
                                                            + " " + getResources().getString(R.string.marker_probability_high) + " " + parkingList.get(i).get_vehicle())
                                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.parking_free))
                                                    .position(latPlazaLibre))
                                    );
                                }

                                // From 5 up to 14 whole minutes uses the orange icon and the
                                // medium-probability label. For example, a spot reported 7 minutes
                                // ago lands here.
                                if (minutes >= 5 && minutes < 15) {
                                    markers.add(
                                            map.addMarker(new MarkerOptions()
                                                    .title(parkingList.get(i).get_timeParking())
                                                    .snippet(getResources().getString(R.string.marker_vehicle) + " " + String.format(Locale.getDefault(), "%02d:%02d:%02d", h, m, s)
                                                            + "  " + getResources().getString(R.string.marker_distance) + " " + String.format(Locale.getDefault(), "%s", new DecimalFormat("##.##").format(distance / 1000).replace(",", "."))
                                                            + " " + getResources().getString(R.string.marker_probability_med) + " " + parkingList.get(i).get_vehicle())
                                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.parking_free_orange))
                                                    .position(latPlazaLibre))
                                    );
                                }

                                // 15 minutes or more uses the red icon and the low-probability
                                // label. The three ranges do not overlap, so each spot in range
                                // gets exactly one marker.
                                if (minutes >= 15) {
                                    markers.add(
                                            map.addMarker(new MarkerOptions()
                                                    .title(parkingList.get(i).get_timeParking())
                                                    .snippet(getResources().getString(R.string.marker_vehicle) + " " + String.format(Locale.getDefault(), "%02d:%02d:%02d", h, m, s)
                                                            + "  " + getResources().getString(R.string.marker_distance) + " " + String.format(Locale.getDefault(), "%s", new DecimalFormat("##.##").format(distance / 1000).replace(",", "."))
                                                            + " " + getResources().getString(R.string.marker_probability_low) + " " + parkingList.get(i).get_vehicle())
                                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.parking_free_red))
                                                    .position(latPlazaLibre))
                                    );
                                }

                            } // if (distance < searchRadius)
                        } // for (int i=0; i<parkingList.size(); i++)

                        // Seteo el número de plazas encontradas
                        actionBar.setSubtitle(getResources().getString(R.string.toolbar_title_plazas) + plazasEnRadio + ")" + (parkingList.size() == 1 ? "libre" : "libres"));
                        // Runs after every marker is added, so the framing covers all spots drawn
                        // in this pass.
                        fitCameraToMarkers();
                    } // public void run()
                }); // runOnUiThread(new Runnable()
                // Only closes the dialog opened above. It is not reached when the no-parking
                // message is shown instead.
                commonFunctions.hideProgressDialog(pd);
            }else {
                // Reached when the list is empty or the position is zero. The radius appears in
                // whole km because of integer division, so 15000 shows as 15.
                Toast_Dynamic.informationMessage(Parking_Show_Available.this.getBaseContext(),
                        getResources().getString(R.string.noparking) + " " + getResources().getString(R.string.txt_en) + " " + searchRadius / 1000 + " Km");
            }
        }

    }

    // Ajustar los límites del mapa para incluir todos los markers
    public final void fitCameraToMarkers() {

        // With two or more markers, the camera fits a bounding box around them. With zero or one
        // marker, it zooms to level 16 on the user's own position.
        if ( markers.size() > 1) {

            // Create a LatLngBounds
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            // Every marker from the last showNearbyParking call goes into the bounds, whichever
            // colour group it came from.
            for (Marker marker : markers)
                builder.include(marker.getPosition());

            // build() needs at least one included point. The size check above guarantees there are
            // at least two.
            LatLngBounds bounds = builder.build();

            // animate the camera to the bounds
            map.animateCamera(CameraUpdateFactory.newLatLngBounds(commonFunctions.adjustBoundsForMaxZoomLevel(bounds), 150),
                    new GoogleMap.CancelableCallback() {
                        public void onFinish() {
                            // After the animation ends, the camera is set to a position built from
                            // its own current position.
                            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder(map.getCameraPosition())
                                    // Creates a CameraPosition from the builder
                                    .build());
                            map.moveCamera(cameraUpdate);

                        }
                        // An interrupted animation leaves the camera wherever it stopped.
                        public void onCancel() {}
                    });
        }else{
            // Uses currentLatLng, which showNearbyParking checked for null before calling this
            // method.
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 16));
        }
    }

    /*************************************** REQUEST PARKING FREE ****************************************/

    public final void requestParkingFree (final String time) {

        // The request body is {"time": <date>}. If put fails, the body is sent without that field.
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("time", time);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Volley sends the POST asynchronously and delivers both listeners on the main thread.
        // That is why the success path can touch the map and views directly.
        VolleySingleton.getInstance(this).
                addToRequestQueue(new JsonObjectRequest(Request.Method.POST, "https://api.example/retrieve-parking-free", jsonBody,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {

                                try {

                                    // All three keys are read with getString, which throws if a
                                    // key is absent. The outer catch then logs the error and
                                    // nothing is drawn, even for estado "1".
                                    String estado = response.getString("estado");
                                    String mensaje = response.getString("mensaje");
                                    String id = response.getString("id");

                                    switch (estado) {

                                        // "1" carries the spot list as an array under the key "0".
                                        // Each element needs time, latitude, longitude and
                                        // vehicle.
                                        case "1":
                                            try {
                                                JSONArray jsonParkingList = response.getJSONArray("0");
                                                // Clearing first stops old spots from lingering. A
                                                // JSONException partway through leaves only the
                                                // elements parsed before it.
                                                parkingList.clear();
                                                for (int i=0; i<jsonParkingList.length(); i++ ) {
                                                    ST_Parking_Free tempFreeParking = new ST_Parking_Free();
                                                    tempFreeParking.set_timeParking(jsonParkingList.getJSONObject(i).getString("time"));
                                                    tempFreeParking.set_latitude(jsonParkingList.getJSONObject(i).getDouble("latitude"));
                                                    tempFreeParking.set_longitude(jsonParkingList.getJSONObject(i).getDouble("longitude"));
                                                    tempFreeParking.set_vehicle(jsonParkingList.getJSONObject(i).getString("vehicle"));
                                                    parkingList.add(tempFreeParking);
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            // An empty reply shows the no-parking message with the
                                            // current radius, and the map is left as it was.
                                            if (parkingList.size() == 0) {
                                                Toast_Dynamic.informationMessage(getBaseContext(),
                                                        getResources().getString(R.string.noparking) + " en " + searchRadius / 1000 + " Km");
                                            }else {
                                                // Draws only if onMapReady has already stored the
                                                // map. Otherwise showNearbyParking returns without
                                                // drawing.
                                                showNearbyParking();
                                            }
                                            break;

                                        // "2" only logs the server's message and id. Any other
                                        // estado is ignored.
                                        case "2":
                                            Log.i("parkfinder", mensaje);
                                            Log.i("parkfinder", id);
                                            break;

                                        default:
                                            break;
                                    }
                                }
                                catch (Exception e){
                                    Log.e("parkfinder", e.getMessage());
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Failures after the retry, including timeouts, are only logged, and the
                        // user gets no message.
                        Log.d("parkfinder", "Error Volley retrieving parking free: " + error);
                    }
                })
                {
                    @Override
                    public String getBodyContentType() {
                        // getParamsEncoding is Volley's default parameter encoding, which is UTF-8
                        // unless overridden.
                        return "application/json; charset=" + getParamsEncoding();
                    }

                    @Override
                    public Map<String, String> getHeaders() {
                        // A new header map is built on each call, declaring JSON both for the
                        // request body and for the expected reply.
                        Map<String, String> headers = new HashMap<String, String>();
                        headers.put("Content-Type", "application/json; charset=utf-8");
                        headers.put("Accept", "application/json");
                        return headers;
                    }
                }.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1f)));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hands off to commonFunctions.GarbageCollector after the framework teardown.
        commonFunctions.GarbageCollector();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stores the map so that showNearbyParking and fitCameraToMarkers can use it. Until this
        // point, any attempt to draw does nothing.
        map = googleMap;
        setUpMapIfNeeded();
    }

    public void setUpMapIfNeeded() {
        // Either the fine or the coarse permission is enough to turn on the my-location layer.
        // onCreate, by contrast, needs both before it asks for a location.
        if (map != null) {
            // Checks for location permissions
            if ((ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                    || ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                map.setMyLocationEnabled(true);
            }

            map.getUiSettings().setCompassEnabled(true);
            map.getUiSettings().setZoomControlsEnabled(false);
            map.getUiSettings().setMyLocationButtonEnabled(true);
            // Loads the map style JSON from res/raw.
            map.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.style_normalmap));

            // Ventana de información personalizada para los marcadores
            map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

                @Override
                public View getInfoWindow(Marker marker) {

                    // A fresh view is inflated for every marker tap, and returning it replaces the
                    // whole default info window frame.
                    View v = getLayoutInflater().inflate(R.layout.info_marker_parking_available, null);

                    TextView title = (TextView) v.findViewById(R.id.title_info_view);
                    TextView snippet_1 = (TextView)v.findViewById(R.id.snipet_1);
                    TextView snippet_2 = (TextView)v.findViewById(R.id.snipet_2);
                    TextView snippet_3 = (TextView) v.findViewById(R.id.snipet_3);
                    TextView snippet_4 = (TextView) v.findViewById(R.id.snipet_4);

                    // The snippet is split on commas, and the first four parts fill the four text
                    // rows in order.
                    String[] delimit = marker.getSnippet().split(",");

                    title.setText(marker.getTitle());
                    snippet_1.setText(delimit[0]);
                    snippet_2.setText(delimit[1]);
                    snippet_3.setText(delimit[2]);
                    snippet_4.setText(delimit[3]);

                    return v;
                }

                @Override
                public View getInfoContents(Marker marker) {
                    // Never consulted, because getInfoWindow always returns a view.
                    return null;
                }
            });
        }
    }
}
