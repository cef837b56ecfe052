/*
 * Shows fuel stations on a map above a sliding list panel, filtered by a province spinner and a
 * company spinner whose data comes from the local database. The province is guessed by
 * reverse-geocoding the current point. Choosing a province fills the company spinner and
 * preselects an entry, and choosing a company reloads the station list, rebuilds the list adapter
 * and redraws the map markers. The stations list, the filter strings, the map and the markers list
 * are shared by these steps. Lifecycle order matters: onCreate starts the map, onCreateView builds
 * the views only when location permission is granted, onActivityCreated wires list and spinners,
 * and onStart connects the location client, whose single fix moves the location marker.
 */
package com.obnovia.main;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.location.Address;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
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
import com.obnovia.R;
import com.obnovia.provider.ObnoViaDatabase;
import com.obnovia.structures.obnovia.ST_EstacionesServicios;
import com.obnovia.utils.Views.SlidingUpPanelLayout;
import com.obnovia.utils.Views.Supl_LockableRecyclerView;
import com.obnovia.utils.commonFunctions;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is its own listener for the Play services client, the sliding panel, list item
 * clicks, both spinners, fused location updates and map readiness, so each callback below shares
 * the fields directly.
 */
public class Estaciones_ShowAll extends Fragment
        implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, SlidingUpPanelLayout.PanelSlideListener,
        LocationListener, Estaciones_Supl_HeaderAdapter.ItemClickListener,
        AdapterView.OnItemSelectedListener, OnMapReadyCallback  {

    public ProgressDialog progressDialog;
    /**
     * Cache filled by findLastKnownLatLng and returned again when neither provider has a fix, so
     * it may stay null until a first fix arrives.
     */
    public LatLng lastLocation;
    /**
     * Taken from the arguments or the last known fix, updated by moveToPosition, and read by
     * findProvinceIndex to pick the starting province.
     */
    public LatLng currentLatLng;
    public View rootView;
    /**
     * Replaced by loadStations on each company choice; the same list is handed to the header
     * adapter, read by refreshMarkers and indexed by onItemClicked.
     */
    public ArrayList<ST_EstacionesServicios> stations;
    public Supl_LockableRecyclerView recyclerView;
    public Estaciones_Supl_HeaderAdapter headerAdapter;
    /**
     * Created in onCreateView only on the permission branch and used by the spinner lookups
     * afterwards.
     */
    public ObnoViaDatabase database;
    public SlidingUpPanelLayout slidingPanel;
    public View whiteSpaceView;
    public View transparentView;
    public GoogleApiClient googleApiClient;
    public Marker myLocationMarker;
    public Spinner provinceSpinner;
    public Spinner companySpinner;
    public SimpleCursorAdapter provinceAdapter;
    public SimpleCursorAdapter companyAdapter;
    /**
     * Both cursors are reassigned and closed inside the index lookups; the cursors the spinners
     * display are owned by their adapters instead.
     */
    public Cursor provinceCursor;
    public Cursor companyCursor;
    /**
     * Current filters for loadStations; brand stays null until the company spinner fires, which
     * onMapReady checks before drawing markers.
     */
    public String province;
    public String brand;
    public String fuel;
    public Marker marker;
    public GoogleMap map;
    public SupportMapFragment mapFragment;
    /**
     * Every station marker added by refreshMarkers, kept so they can be removed and so the
     * map-loaded callback can fit the camera to them.
     */
    public List<Marker> markers = new ArrayList<Marker>();
    public LocationRequest locationRequest;
    /**
     * Starts true and gates whether onLocationChanged moves the location marker.
     */
    public boolean followLocation = true;

    /**
     * A null location is allowed, since onActivityCreated then falls back to the last known fix.
     */
    public static Estaciones_ShowAll newInstance(LatLng loc) {
        Estaciones_ShowAll fragment = new Estaciones_ShowAll();
        Bundle data = new Bundle();
        data.putParcelable("arg.location", loc);
        fragment.setArguments(data);
        return fragment;
    }

    //Funcion Habilitar Scroll Lista HeaderAdapter Gasolineras.
    public final void enableScrolling() {
        // The adapter is null the first time, because onCreateView calls this before
        // onActivityCreated creates the adapter.
        if (headerAdapter != null) headerAdapter.showSpace();
        // Hiding the overlay and turning list scrolling on go together; disableScrolling undoes
        // both when the panel collapses.
        transparentView.setVisibility(View.GONE);
        recyclerView.setScrollingEnabled(true);
    }

    //Funcion Deshabilitar Scroll Lista HeaderAdapter Gasolineras.
    public final void disableScrolling() {
        if (headerAdapter != null) headerAdapter.hideSpace();
        transparentView.setVisibility(View.INVISIBLE);
        recyclerView.setScrollingEnabled(false);
    }

    //Funcion Para Buscar Repsol En La Lista De Empresas De La Provincia (0 Si No Se Encuentra).
    public final int findRepsolIndex(String province) {
        // The returned index matches spinner positions only because loadCompanies fills the
        // spinner from the same cursorEstaciones(province) query in the same row order.
        int idx = 0;
        int found = 0;
        companyCursor = database.cursorEstaciones(province);
        if (companyCursor.moveToFirst()) {
            do {
                String displayName = companyCursor.getString(companyCursor.getColumnIndex("rotulo"));
                // Case-sensitive substring test on the label column; the first matching row wins,
                // and 0 is returned both for a match in row 0 and for no match.
                if (displayName.contains("REPSOL")) {
                    companyCursor.moveToLast();
                    found = idx;
                    break;
                }
                idx++;
            } while (companyCursor.moveToNext());
        }
        // This cursor is separate from the one held by the company adapter, so closing it does not
        // empty the spinner.
        companyCursor.close();
        return found;
    }

    //Funcion Para Buscar Provincia Cargada (0 Si No Se Encuentra).
    public final int findProvinceIndex() {
        int idx = 0;
        int found = 0;
        //MADRID Por Defecto Si No Hay Ubicacion.
        String province = "MADRID";
        if (currentLatLng != null) {
            List<Address> foundGeocode =
                    commonFunctions.getAddress(getContext(), currentLatLng.latitude, currentLatLng.longitude);
            if (foundGeocode != null && foundGeocode.size() > 0) {
                // Sub-admin area is tried first, then locality. For example a sub-admin area of
                // "Sevilla" becomes "SEVILLA", and after accent stripping it is matched as a
                // substring of each province row.
                if (foundGeocode.get(0).getSubAdminArea() != null) {
                    province = foundGeocode.get(0).getSubAdminArea();
                    province = province.toUpperCase();
                }
                else if (foundGeocode.get(0).getLocality() != null) {
                    province = foundGeocode.get(0).getLocality();
                    province = province.toUpperCase();
                }
                else {
                    province = "";
                }
            } else province = "";
        }
        provinceCursor = database.cursorProvincias();
        if (provinceCursor.moveToFirst()) {
            do {
                String displayName = provinceCursor.getString(provinceCursor.getColumnIndex("provincia"));
                // Only the search text is accent-stripped and uppercased; the database value is
                // compared as stored.
                if (displayName.contains(commonFunctions.stripAccents(province))) {
                    provinceCursor.moveToLast();
                    found = idx;
                    break;
                }
                idx++;
            } while (provinceCursor.moveToNext());
        }
        // The province adapter owns its own cursor from onCreateView; this lookup cursor is closed
        // here.
        provinceCursor.close();
        return found;
    }

    //Funcion Para Cargar La Lista De Empresas.
    public final void loadCompanies(String province) {
        // Flag value 2 is CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER, and the adapter keeps the
        // query cursor for the spinner's lifetime.
        companyAdapter = new SimpleCursorAdapter(getContext(), android.R.layout.simple_spinner_item,
                database.cursorEstaciones(province), new String[]{"rotulo"},
                new int[]{android.R.id.text1}, 2);
        companySpinner.setAdapter(companyAdapter);
        // Re-registered on every reload so a company change reaches onItemSelected.
        companySpinner.setOnItemSelectedListener(this);
    }

    public final LatLng getCurrentLatLng() {
        // Called twice in onMapReady; the first call only refreshes lastLocation as a side effect.
        return findLastKnownLatLng(true);
    }

    @Nullable
    public final LatLng findLastKnownLatLng(boolean requirePermission) {
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);

        // Passing true only considers enabled providers, so a device with location turned off
        // returns null here.
        String bestProvider = locationManager.getBestProvider(criteria, true);
        if (bestProvider == null) return null;

        Activity activity = getActivity();
        if (null == activity) return null;
        // Before API 23 permissions are granted at install, so the check only runs on newer
        // versions; either fine or coarse permission is enough.
        if (Build.VERSION.SDK_INT >= 23
                && activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && activity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        Location location = locationManager.getLastKnownLocation(bestProvider);
        if (null != location) {
            lastLocation = new LatLng(location.getLatitude(), location.getLongitude());
            return lastLocation;
        }
        //try passive provider, otherwise keep the previous location
        location = locationManager.getLastKnownLocation("passive");
        if (null != location) {
            lastLocation = new LatLng(location.getLatitude(), location.getLongitude());
        }
        return lastLocation;
    }

    public final void updateMyLocationMarker(LatLng coords, boolean myLocation, int position) {
        // At most one location marker exists, since the old one is always removed before any new
        // one is added.
        if (myLocationMarker != null) myLocationMarker.remove();
        // With myLocation true the location icon is used; otherwise a blank icon with an open info
        // window is shown only for position 0 or above. With the false, -1 that moveToPosition
        // passes, only the removal runs.
        if (myLocation) {
            myLocationMarker = map.addMarker(new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_my_location))
                    .position(coords).anchor(0.5f, 0.5f));
        } else if (position >= 0) {
            myLocationMarker = map.addMarker(new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_my_location_blank))
                    .visible(true).position(coords).anchor(0.5f, 0.5f));
            myLocationMarker.showInfoWindow();
        }
    }

    public final void centerOnLocation(Location loc) {
        // Location callbacks may deliver null, which is ignored.
        if (null == loc) return;
        centerOnPosition(new LatLng(loc.getLatitude(), loc.getLongitude()));
    }

    public final void centerOnPosition(LatLng coord) {
        moveToPosition(coord, true, -1);
    }

    public final void moveToPosition(LatLng coord, boolean myLocation, int position) {
        if (null == coord) return;
        updateMyLocationMarker(coord, false, position);
        // Stored so later province lookups use the newest point.
        currentLatLng = coord;
    }

    public final void loadStations() {
        //Cargo La Lista De Estaciones De Servicio Mostradas.
        ObnoViaDatabase db = new ObnoViaDatabase(getContext());
        stations = db.getEstacionesSelected(province, brand, false, true);
        db.close();
        // After the reload the station count is compared with the stored fuel station count, and
        // verifyFuelType runs only when the new count is equal or lower.
        if (stations.size() <= commonFunctions.getFuelStations(getContext()))
            commonFunctions.verifyFuelType(getContext());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //Get Location From Parcelable.
        currentLatLng = getArguments().getParcelable("arg.location");
        // Argument first, then last known fix, so currentLatLng can still be null, which
        // findProvinceIndex handles with its default province.
        if (currentLatLng == null) currentLatLng = findLastKnownLatLng(false);

        // whiteSpaceView is null when onCreateView took the no-permission branch, and then none of
        // the views exist, so setup stops here.
        if (whiteSpaceView == null) return;
        whiteSpaceView.setVisibility(View.VISIBLE);

        // Runs before any spinner selection, so province and brand are still null on this first
        // load.
        loadStations();

        // Create RecyclerView
        headerAdapter = new Estaciones_Supl_HeaderAdapter(getActivity(), stations, fuel, this);
        recyclerView.setItemAnimator(null);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(headerAdapter);

        // Only built here; onStart, which runs after this in the fragment lifecycle, connects it
        // and onStop disconnects it.
        googleApiClient = new GoogleApiClient.Builder(getActivity())
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        // Load Provinces.
        provinceSpinner.setAdapter(provinceAdapter);
        provinceSpinner.setOnItemSelectedListener(this);
        // Selecting the guessed province leads to onItemSelected, which loads the companies, then
        // the stations and the markers.
        provinceSpinner.setSelection(findProvinceIndex());
    }

    @Override
    public void onConnected(Bundle arg0) {
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // One high-accuracy fix only; it arrives in onLocationChanged.
        locationRequest.setNumUpdates(1);

        // Either permission suffices here, while onCreateView needs both to build its views.
        if (ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(getContext(),
                        Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        progressDialog = new ProgressDialog(getContext(), R.style.ProgressDialog);
        // Shown here and hidden in onStart.
        commonFunctions.showProgressDialog(progressDialog, getResources().getString(R.string.LoadingRefueling), true);

        fuel = commonFunctions.getFuel(getContext());

        // After recreation the child manager may already hold the map fragment under this tag, so
        // a second map is not added.
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentByTag("map");
        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance();

            FragmentTransaction tx = getChildFragmentManager().beginTransaction();
            tx.add(R.id.mapContainer, mapFragment, "map");
            tx.commit();
        }
        // onMapReady runs once the map is available, possibly before or after the spinners have
        // chosen a company.
        mapFragment.getMapAsync(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.estaciones_show_all, container, false);

        // Both permissions must be granted; otherwise only a dialog is shown and the returned view
        // has none of the fields below set.
        if (ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(getContext(),
                        Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            recyclerView = rootView.findViewById(android.R.id.list);
            recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);

            slidingPanel = rootView.findViewById(R.id.slidingLayout);
            slidingPanel.setEnableDragViewTouchEvents(true);
            // One dimension serves as the panel height and as the scrollable view's offset,
            // keeping the list start aligned with the map area.
            final int mapHeight = getResources().getDimensionPixelSize(R.dimen.map_height);
            slidingPanel.setPanelHeight(mapHeight);
            slidingPanel.setScrollableView(recyclerView, mapHeight);
            slidingPanel.setPanelSlideListener(this);

            // Configure stuff.
            transparentView = rootView.findViewById(R.id.transparentView);
            whiteSpaceView = rootView.findViewById(R.id.whiteSpaceView);
            enableScrolling();

            //Spinners De Provincias Y Empresas.
            provinceSpinner = rootView.findViewById(R.id.causas);
            companySpinner = rootView.findViewById(R.id.empresas);

            database = new ObnoViaDatabase(getContext());
            // Created here but attached to the province spinner in onActivityCreated, once the
            // list is set up.
            provinceAdapter =
                    new SimpleCursorAdapter(getContext(), android.R.layout.simple_spinner_item,
                            database.cursorProvincias(), new String[]{"provincia"},
                            new int[]{android.R.id.text1}, 2);

            // One-shot listener: it removes itself on the first layout pass, then reports a drag
            // offset of 0 so the panel positions itself once sizes are known.
            slidingPanel.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    getSlidingPanel(Estaciones_ShowAll.this).getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    getSlidingPanel(Estaciones_ShowAll.this).onPanelDragged(0);
                }
            });
        } else {
            commonFunctions.showDialogPermission(getContext(),
                    getResources().getString(R.string.dp_requesting_gps),
                    getResources().getString(R.string.txt_advise), Manifest.permission.ACCESS_FINE_LOCATION);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Clearing the map removes all markers and overlays drawn by refreshMarkers and
        // updateMyLocationMarker.
        super.onDestroyView();

        // Clear the map when the fragment view is destroyed.
        if (map != null) map.clear();

        rootView = null;

        commonFunctions.GarbageCollector();
    }

    @Override
    public void onItemClicked(int position) {
        // Negative positions are clamped to the first station before use.
        if (position < 0) position = 0;
        slidingPanel.collapsePane();
        if (stations.size() > 0) {
            //Start Detail Activity.
            ArrayList<String> stringArray = new ArrayList<>();
            stringArray.add(stations.get(position).get_cp());
            stringArray.add(stations.get(position).get_direccion());
            stringArray.add(stations.get(position).get_horario());
            stringArray.add(stations.get(position).get_latitud());
            stringArray.add(stations.get(position).get_localidad());
            stringArray.add(stations.get(position).get_longitud());
            stringArray.add(stations.get(position).get_margen());
            stringArray.add(stations.get(position).get_municipio());
            stringArray.add(stations.get(position).get_precio_biodiesel());
            stringArray.add(stations.get(position).get_precio_bioetanol());
            stringArray.add(stations.get(position).get_precio_gas_natural_comprimido());
            stringArray.add(stations.get(position).get_precio_gas_natural_licuado());
            stringArray.add(stations.get(position).get_precio_gaseleo_A());
            stringArray.add(stations.get(position).get_precio_gasolina_95());
            stringArray.add(stations.get(position).get_precio_gasolina_98());
            stringArray.add(stations.get(position).get_precio_nuevo_gasoleo_A());
            stringArray.add(stations.get(position).get_provincia());
            stringArray.add(stations.get(position).get_remision());
            stringArray.add(stations.get(position).get_rotulo());
            stringArray.add(stations.get(position).get_tipo_ventas());
            stringArray.add(stations.get(position).get_porcentaje_bioetanol());
            stringArray.add(stations.get(position).get_porcentaje_ester_metilico());

            Intent intent = new Intent(getContext(), Estaciones_Detail.class);
            intent.putStringArrayListExtra("Values", stringArray);
            startActivity(intent);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // Both spinners report here, so the view id decides which filter changed.
        int viewId = parent.getId();
        if (viewId == R.id.causas) {
            Cursor adapterCursor = (Cursor) parent.getItemAtPosition(pos);
            String province =
                    adapterCursor.getString(adapterCursor.getColumnIndex("provincia"));
            // The stored province is accent-stripped, and the same text drives both the company
            // query and the company preselection.
            province = commonFunctions.stripAccents(province);
            this.province = province;
            loadCompanies(province);
            // The preselect index comes from a fresh query with the same province, so it lines up
            // with the new adapter rows.
            companySpinner.setSelection(findRepsolIndex(province));
            enableScrolling();
        } else if (viewId == R.id.empresas) {
            Cursor adapterCursor = (Cursor) parent.getItemAtPosition(pos);
            brand =
                    adapterCursor.getString(adapterCursor.getColumnIndex("rotulo"));
            // The old list is emptied before loadStations replaces the field with a new one.
            if (stations != null) stations.clear();
            loadStations();
            //Create RecyclerView
            headerAdapter = new Estaciones_Supl_HeaderAdapter(getActivity(), stations, fuel, this);
            recyclerView.setItemAnimator(null);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setAdapter(headerAdapter);
            // The panel is collapsed and list scrolling turned off, so the map stays in view while
            // markers update.
            disableScrolling();
            slidingPanel.collapsePane();
            // Before onMapReady sets map, refreshMarkers does nothing and onMapReady draws the
            // markers later.
            refreshMarkers();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Another interface callback
    }

    @Override
    public void onLocationChanged(Location location) {
        // Only acts while followLocation is true.
        if (followLocation) centerOnLocation(location);
    }

    // Called when the map is ready.
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.map = googleMap;
        // Check that the map is not null
        if (null != this.map) {
            // Refreshes lastLocation before the UI setup; the result is read again for the camera
            // below.
            getCurrentLatLng();
            if (ContextCompat.checkSelfPermission(getContext(),
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(getContext(),
                            Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // The built-in location layer and the gesture settings are applied only with a
                // granted permission, so without one the map keeps its default UI.
                this.map.setMyLocationEnabled(true);
                this.map.getUiSettings().setCompassEnabled(false);
                this.map.getUiSettings().setZoomControlsEnabled(false);
                this.map.getUiSettings().setMyLocationButtonEnabled(false);
                this.map.setBuildingsEnabled(false);
                this.map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                this.map.getUiSettings().setCompassEnabled(false);
                UiSettings mUiSettings = this.map.getUiSettings();
                mUiSettings.setScrollGesturesEnabled(true);
                mUiSettings.setZoomGesturesEnabled(true);
                mUiSettings.setRotateGesturesEnabled(false);
                mUiSettings.setIndoorLevelPickerEnabled(false);
                mUiSettings.setTiltGesturesEnabled(false);
            }
            try {
                // Customise the styling of the base map using a JSON object defined
                // in a raw resource file.
                boolean success = this.map.setMapStyle(
                        MapStyleOptions.loadRawResourceStyle(getContext(), R.raw.style_normalmap));

                // A style that fails to parse, or a missing resource, is only logged and the
                // default style stays in use.
                if (!success) {
                    Log.e("obnovia", "Style parsing failed.");
                }
            } catch (Resources.NotFoundException e) {
                Log.e("obnovia", "Can't find style. Error: ", e);
            }
            //Move Camera.
            LatLng cameraTarget = getCurrentLatLng();
            if (cameraTarget != null) {
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(cameraTarget).zoom(11.0f).build();
                this.map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }
            // Skipped until a company has been chosen, since brand is null before then.
            if (brand != null) refreshMarkers();
        }
    }

    @Override
    public void onPanelCollapsed(View view) {
        // Collapsed and expanded panel states map directly onto the scroll lock of the list.
        disableScrolling();
    }

    @Override
    public void onPanelExpanded(View view) {
        enableScrolling();
    }

    @Override
    public void onPanelAnchored(View view) {

    }

    @Override
    public void onPanelSlide(View view, float v) {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Hides the dialog shown in onCreate once the fragment becomes visible.
        commonFunctions.hideProgressDialog(progressDialog);

        // The client is null when onActivityCreated returned early, so connect and disconnect are
        // both guarded.
        if (googleApiClient != null) googleApiClient.connect();
    }

    @Override
    public void onStop() {
        if (googleApiClient != null) googleApiClient.disconnect();
        super.onStop();
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Another interface callback
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Another interface callback
    }

    // Updates the map with newly queried Station entities.
    public final void refreshMarkers() {
        // Returns early until onMapReady has stored the map.
        if (map == null) return;
        if (markers != null) {
            // clear also removes the location marker, after which the tracked station markers are
            // removed and the list emptied so it holds only this pass's markers.
            map.clear();
            for (Marker mapMarker : markers) mapMarker.remove();
            markers.clear();
        }
        for (int i = 0; i < stations.size(); i++) {
            // Stations whose coordinate text is the literal "null" are skipped and get no marker.
            if (!stations.get(i).get_latitud().equals("null") &&
                    !stations.get(i).get_longitud().equals("null")) {
                this.marker = map.addMarker(new MarkerOptions()
                                .visible(true)
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.maker_fuel_station))
                                .position(new LatLng(
                                        Double.parseDouble(stations.get(i).get_latitud().replace(",", ".")),
                                        Double.parseDouble(stations.get(i).get_longitud().replace(",", "."))))
                );
                markers.add(this.marker);
            }
        }
        // Set listener for when the map has finished loading the markers.
        map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (Marker marker : (List<Marker>) getMarkers(Estaciones_ShowAll.this)) {
                    builder.include(marker.getPosition());
                }
                // LatLngBounds.Builder.build throws IllegalStateException when no point was
                // included, so the fit only runs when at least one marker exists.
                if (getMarkers(Estaciones_ShowAll.this).size() > 0) {
                    LatLngBounds bounds = builder.build();
                    // Adjust the bounds for the maximum zoom level
                    bounds = commonFunctions.adjustBoundsForMaxZoomLevel(bounds);
                    // The 150 pixel padding keeps edge markers off the screen border after the
                    // bounds are limited to a maximum zoom level.
                    getMap(Estaciones_ShowAll.this).animateCamera(
                            CameraUpdateFactory.newLatLngBounds(bounds, 150), new GoogleMap.CancelableCallback() {
                                @Override
                                public void onFinish() {
                                    // The second animation targets a position built from the
                                    // current camera, so it ends where the first one finished.
                                    getMap(Estaciones_ShowAll.this).animateCamera(
                                            CameraUpdateFactory.newCameraPosition(
                                                    new CameraPosition.Builder(
                                                            getMap(Estaciones_ShowAll.this).getCameraPosition()
                                                    ).build()
                                            )
                                    );
                                }
                                @Override
                                public void onCancel() {
                                    // Unused.
                                }
                            });
                }
            }
        });
    }

    /**
     * Static accessors let the anonymous listeners above reach the fragment's fields through an
     * explicit instance.
     */
    public static SlidingUpPanelLayout getSlidingPanel(Estaciones_ShowAll f) {
        return f.slidingPanel;
    }

    public static GoogleMap getMap(Estaciones_ShowAll f) {
        return f.map;
    }

    /**
     * Returns a raw List, which is why the map-loaded callback casts it to List of Marker.
     */
    public static List getMarkers(Estaciones_ShowAll f) {
        return f.markers;
    }

}
