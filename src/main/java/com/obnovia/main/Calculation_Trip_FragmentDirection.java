/*
 * Plans a driving route between two chosen points on a Google map and estimates the fuel cost of
 * the trip. The origin and destination come from two Places autocomplete widgets, or the origin
 * comes from the device location. Each selection places a tinted marker and calls
 * requestDirections, whose Directions API callback draws the route, frames the camera and rebinds
 * the bottom sheet. Expanding that sheet starts a RouteFetchTask that downloads distance and
 * duration as JSON and combines them with refuelling data from the local database and the stored
 * fuel type and price. The flags routeReady, sheetOpen, usingCurrentLocation and fieldsExpanded
 * are shared by all these callbacks and keep them in step.
 */
package com.obnovia.main;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.AutocompleteSupportFragment;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.snackbar.Snackbar;
import com.google.maps.DirectionsApi;
import com.google.maps.DirectionsApiRequest;
import com.google.maps.GeoApiContext;
import com.google.maps.PendingResult;
import com.google.maps.model.DirectionsResult;
import com.google.maps.model.DirectionsRoute;
import com.google.maps.model.LatLng;
import com.google.maps.model.TravelMode;
import com.obnovia.R;
import com.obnovia.interfaces.Callback;
import com.obnovia.provider.ObnoViaDatabase;
import com.obnovia.structures.obnovia.ST_Refueling;
import com.obnovia.structures.obnovia.UserLoc;
import com.obnovia.utils.Comms.Connectivity;
import com.obnovia.utils.Constants;
import com.obnovia.utils.SharedPref;
import com.obnovia.utils.Views.Toast_Dynamic;
import com.obnovia.utils.commonFunctions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_COLLAPSED;
import static com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_EXPANDED;

/**
 * The map fragment sits as a child fragment in R.id.map_container, and the GoogleMap itself
 * arrives asynchronously from onResume, so map is null until then.
 */
public class Calculation_Trip_FragmentDirection extends Fragment {

    public View rootView, markerView;
    public TextView myLocationView, originInput, destInput;

    public ImageView markerIcon;
    public CardView searchCard;
    public ImageButton locationButton;

    /**
     * True while the route origin is the device location. The location button's tint and the
     * visibility of the origin search field follow this flag.
     */
    public boolean usingCurrentLocation = false;

    public SupportMapFragment mapFragment;
    /**
     * Null before onMapReady and again after onDestroyView. addMarker and removeRouteLine check it
     * because place selections can arrive before the map is ready.
     */
    public GoogleMap map;
    public AutocompleteSupportFragment originFragment, destFragment;
    public ProgressBar progressBar;

    /**
     * A route can be requested once destPlace is set together with either originPlace or userLoc.
     * The same pair check guards the menu button, the options-menu action and the sheet callback.
     */
    public Place originPlace = null, destPlace = null;
    /**
     * Device position from the GPS check. When it is non-null it takes precedence over originPlace
     * as the route origin, and choosing an origin place resets it to null.
     */
    public UserLoc userLoc = null;

    /**
     * Kept so that a new selection, a clear button or the location toggle can remove the previous
     * marker before another is added.
     */
    public Marker originMarker = null, destMarker = null;

    /**
     * Last polyline drawn by RoutePolylineTask. removeRouteLine takes it off the map but leaves
     * the reference in place.
     */
    public Polyline routeLine;

    public RelativeLayout bottomSheet;
    public BottomSheetBehavior sheetBehavior;
    /**
     * Held so that bindSheetControls can unregister the previous callback before adding a new one,
     * which leaves a single state listener on the sheet.
     */
    private BottomSheetBehavior.BottomSheetCallback sheetCallback;

    /**
     * Distance and duration objects from the first leg of the first route in the last
     * RouteFetchTask response. Each object's "text" entry is read for display.
     */
    public JSONObject distanceJson;
    public JSONObject durationJson;

    /**
     * sheetOpen is set by the sheet state callback and by the menu button, and is true only for
     * the expanded state. routeReady turns false whenever an endpoint changes and true once a cost
     * summary has been shown, so expanding the sheet again does not fetch again.
     */
    public boolean sheetOpen = false,
        routeReady = false;
    public SharedPref prefs;
    /**
     * routeSummary is the route description from the last Directions result; DirectionsCallback
     * writes it and the cost summary text reads it. originAddress and destAddress hold the
     * previously selected addresses, so a new selection can decide whether to clear the old marker
     * and route.
     */
    public String originAddress = null,
                   destAddress = null,
                   routeSummary = "";
    public TextView distanceView,
                     durationView,
                     litresView,
                     summaryView,
                     costView;

    /**
     * Opened in onCreateView and closed in onDestroyView. queryLitresRefueling also closes it
     * after each query.
     */
    public ObnoViaDatabase database;
    /**
     * Refuelling summaries for the current year, filled by loadRefuelings. Only the first entry is
     * read, for its importe and its direccion value.
     */
    public List<ST_Refueling> refuelings;
    /**
     * Results of the database queries that feed the consumption estimate in
     * RouteFetchTask.onPostExecute.
     */
    public double litresRefueling,
                   kmPerRefueling;

    /**
     * Whether the search card is currently translated up out of view. toggleFieldsPanel flips it
     * after starting each animation.
     */
    public boolean fieldsExpanded = false;

    /**
     * Looks up the map fragment in the child fragment manager first. A fragment restored with the
     * view is reused, and a new one is created and added only when none is found.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        FragmentManager fm = getChildFragmentManager();
        mapFragment = (SupportMapFragment) fm.findFragmentById(R.id.map_container);
        if(mapFragment == null){
            mapFragment = SupportMapFragment.newInstance();
            fm.beginTransaction().replace(R.id.map_container, mapFragment).commit();
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_fragment_direction, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * The call order matters. Places must be initialised before initAutocomplete configures the
     * autocomplete fragments, and initButtons uses the fragments that initAutocomplete fetched.
     * setHasOptionsMenu makes the host call onCreateOptionsMenu for this fragment.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.calculation_fragment_direction_, container, false);
        setHasOptionsMenu(true);

        prefs = new SharedPref(getActivity());

        bottomSheet = rootView.findViewById(R.id.bottomSheet);
        sheetBehavior = BottomSheetBehavior.from(bottomSheet);

        database = new ObnoViaDatabase(getContext());

        if (!Places.isInitialized()) {
            Places.initialize(getContext(),
                    getString(R.string.google_api_key),
                    java.util.Locale.getDefault());
        }

        initAutocomplete();
        initButtons();

        return rootView;
    }

    /**
     * Clearing map makes the next onResume request a fresh GoogleMap for the new view. Any
     * exception while closing the database or removing the map fragment is ignored, so teardown
     * continues.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        map = null;

        try {
            database.close();

            if (mapFragment != null) {
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.remove(mapFragment);
                fragmentTransaction.commit();
            }

        } catch (Exception ignored) {}

    }

    /**
     * The map type items apply the type and store it in preferences so that onResume restores it;
     * they call map directly, so onMapReady must already have run. The field item picks its icon
     * from fieldsExpanded before toggleFieldsPanel flips it, then acts on the flipped value. With
     * the sheet open and the fields just hidden, the sheet collapses; otherwise it expands. Either
     * way this happens only once a route pair exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int idItem = item.getItemId();

        if (idItem == R.id.mode_normal) {
            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            prefs.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        }else if (idItem == R.id.mode_satellite) {
            map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            prefs.setMapType(GoogleMap.MAP_TYPE_SATELLITE);

        } else if (idItem == R.id.mode_hybrid) {
            map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
            prefs.setMapType(GoogleMap.MAP_TYPE_HYBRID);

        } else if (idItem == R.id.mode_terrain) {
            map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
            prefs.setMapType(GoogleMap.MAP_TYPE_TERRAIN);

        } else if (idItem == R.id.action_field) {
            item.setIcon(R.drawable.ic_menu_less);

            if (!fieldsExpanded){
                item.setIcon(R.drawable.ic_menu_more);
            }

            toggleFieldsPanel();

            if (sheetOpen && fieldsExpanded){

                if ((originPlace != null && destPlace != null) ||
                        (destPlace != null && userLoc != null)) {

                    sheetBehavior.setState(STATE_COLLAPSED);

                } else {

                    Toast_Dynamic.warningMessage(getContext(), "Elija primero el recorrido");
                }

            } else {

                if ((originPlace != null && destPlace != null) ||
                        (destPlace != null && userLoc != null)) {

                    sheetBehavior.setState(STATE_EXPANDED);


                } else {

                    Toast_Dynamic.warningMessage(getContext(), "Elija primero el recorrido");
                }
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The map is requested once per view (onDestroyView clears it). Later resumes keep the
        // existing map and its type.
        if (map == null && mapFragment != null) {
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {

                    map = commonFunctions.configBasicGoogleMap(googleMap, getContext());
                    map.setMapType(prefs.getMapType());

                }
            });
        }
    }

    /**
     * Builds a Directions web service URL by string concatenation, using Double.toString for the
     * coordinates. For example, an origin of 40.4, -3.7 becomes origin=40.4,-3.7. The URL asks for
     * alternatives and Spanish response text, and mode and key are inserted as given.
     */
    public String generateURL(double originLat, double originLng,
                               double destLat, double destLng, String mode, String api_key){

            //urls en string
            String originLatText = Double.toString(originLat);
            String originLngText = Double.toString(originLng);
            String destLatText = Double.toString(destLat);
            String destLngText = Double.toString(destLng);

            //creamos el url del api de google direction
            String url_direction =
                    "https://maps.googleapis.com/maps/api/directions/json?" +
                            "origin=" +originLatText+","+originLngText +
                            "&destination="+ destLatText +","+destLngText+
                            "&sensor=false&mode="+
                            mode +
                            "&alternatives=true"+
                            "&language=" + "es" +
                            "&key=" + api_key;

            return url_direction;
    }

    /**
     * Reads the litres for the refuelling identified by importe and direccion. A result under 5,
     * including zero, is replaced by a default: 7.5 for fuel types "95" and "98", and 5.5 for any
     * other type. The database is closed before returning.
     */
    public final double queryLitresRefueling(int importe, int direccion){

        double litros_service = database.getLitresRefueling(1, importe, direccion);

        if (litros_service == 0 || litros_service < 5){

            if (commonFunctions.getFuel(getContext()).equals("95") ||
                    commonFunctions.getFuel(getContext()).equals("98")){

                litros_service = 7.5;

            } else {

                litros_service = 5.5;
            }
        }

        database.close();

        return litros_service;
    }

    /**
     * Delegates to the database, passing the context. The result is compared against 3000 in the
     * cost estimate.
     */
    public final double queryKmPerRefueling() {

        return database.getKmPerRefueling(getContext());
    }

    /**
     * The null check lets the clear and selection handlers call this at any time.
     */
    public final void collapseBottomSheet() {
        if (sheetBehavior != null) {
            sheetBehavior.setState(STATE_COLLAPSED);
        }
    }

    /**
     * Wires both autocomplete fragments and looks up the views that other methods use. Each
     * fragment requests ID, name, address and coordinates, and the coordinates feed addMarker and
     * requestDirections. The inner input and search button are found by the Places widget's own
     * view ids, so the fragment views must already exist.
     */
    public final void initAutocomplete() {
        originFragment = (AutocompleteSupportFragment) getChildFragmentManager().findFragmentById(R.id.place_orig);

        originFragment.setPlaceFields(Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS,
                Place.Field.LAT_LNG));

        originFragment.setOnPlaceSelectedListener(
                new PlaceSelectionListener() {
                    @Override
                    public void onPlaceSelected(@NonNull final Place place) {

                        originPlace = place;
                        // Choosing a typed origin drops any device location, so requestDirections
                        // uses this place.
                        userLoc = null;

                        // When an earlier origin was set and the new address differs, the old
                        // marker, route line and open sheet are cleared first. On the first
                        // selection originAddress is null and nothing is removed.
                        if (originAddress != originPlace.getAddress() && originAddress != null){

                            originMarker.remove();
                            removeRouteLine();
                            collapseBottomSheet();
                        }

                        originAddress = originPlace.getAddress();
                        addMarker(place.getLatLng().latitude, place.getLatLng().longitude,
                                getString(R.string.window_origin), true);

                        // Marks the cost summary stale so the next sheet expansion fetches again.
                        // requestDirections then draws a route only if a destination is also set.
                        routeReady = false;
                        originFragment.setText(originPlace.getAddress());
                        originInput.setText(originPlace.getAddress());

                        requestDirections();
                    }

                    @Override
                    public void onError(@NonNull com.google.android.gms.common.api.Status status) {

                        // Only a missing connection is reported; other autocomplete errors produce
                        // no message.
                        if (!Connectivity.hasInternet(getContext())) {
                            Connectivity.noConnectionSnackBar(getContext(), rootView);
                        }
                    }
                });

        destFragment = (AutocompleteSupportFragment) getChildFragmentManager().findFragmentById(R.id.place_dest);

        destFragment.setPlaceFields(Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS,
                Place.Field.LAT_LNG));

        destFragment.setOnPlaceSelectedListener(

                new PlaceSelectionListener() {
                    @Override
                    public void onPlaceSelected(@NonNull final Place place) {

                        destPlace = place;

                        // Applies the same clearing rule as for the origin, using destAddress and
                        // destMarker.
                        if (destAddress != destPlace.getAddress() && destAddress != null){

                            destMarker.remove();
                            removeRouteLine();
                            collapseBottomSheet();
                        }

                        destAddress = destPlace.getAddress();
                        addMarker(place.getLatLng().latitude, place.getLatLng().longitude,
                                getString(R.string.window_destination), false);

                        routeReady = false;
                        destFragment.setText(destPlace.getAddress());
                        destInput.setText(destPlace.getAddress());

                        requestDirections();
                    }

                    @Override
                    public void onError(@NonNull com.google.android.gms.common.api.Status status) {
                        if (!Connectivity.hasInternet(getContext())) {
                            Connectivity.noConnectionSnackBar(getContext(), rootView);
                        }
                    }
                });

        originFragment.setHint(getString(R.string.hint_origin));
        destFragment.setHint(getString(R.string.hint_destination));

        myLocationView = rootView.findViewById(R.id.tv_my_location);
        myLocationView.setVisibility(View.GONE);

        originInput = originFragment.getView().findViewById(R.id.places_autocomplete_search_input);
        destInput = destFragment.getView().findViewById(R.id.places_autocomplete_search_input);

        originInput.setTextAppearance(getActivity(), android.R.style.TextAppearance_Material_Body1);
        destInput.setTextAppearance(getActivity(), android.R.style.TextAppearance_Material_Body1);

        originInput.setTextColor(ContextCompat.getColor(getActivity(), R.color.orig_color));
        destInput.setTextColor(ContextCompat.getColor(getActivity(), R.color.dest_color));

        originInput.setHintTextColor(ContextCompat.getColor(getActivity(), R.color.grey_medium));
        destInput.setHintTextColor(ContextCompat.getColor(getActivity(), R.color.grey_medium));

        originFragment.getView().findViewById(R.id.places_autocomplete_search_button).setVisibility(View.GONE);
        destFragment.getView().findViewById(R.id.places_autocomplete_search_button).setVisibility(View.GONE);

        searchCard = rootView.findViewById(R.id.search_field);

        // markerView is inflated once and reused. addMarker tints markerIcon and renders this view
        // into each marker bitmap.
        LayoutInflater inflater =
                (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        markerView = inflater.inflate(R.layout.maps_marker, null);
        markerIcon = markerView.findViewById(R.id.marker_bg);

        locationButton = rootView.findViewById(R.id.bt_location);

        progressBar = rootView.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Resizes both clear buttons to a square one search bar high and routes them to the clear
     * handlers. The location button toggles current-location mode only when both fine and coarse
     * permissions are granted; otherwise it shows a permission dialog for fine location.
     */
    public final void initButtons() {

        int margins = (int) getResources().getDimension(R.dimen.search_bar_size);

        View originClear = originFragment.getView().
                findViewById(R.id.places_autocomplete_clear_button);

        originClear.setLayoutParams(new AppBarLayout.
                LayoutParams(margins, margins));

        originClear.setOnClickListener(this::onOriginCleared);


        View destClear = destFragment.getView().
                findViewById(R.id.places_autocomplete_clear_button);

        destClear.setLayoutParams(new AppBarLayout.
                LayoutParams(margins, margins));

        destClear.setOnClickListener(this::onDestCleared);


        View.OnClickListener myLocClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                    toggleCurrentLocation();

                } else {
                    commonFunctions.showDialogPermission(getContext(), getResources().getString(R.string.dp_requesting_gps),
                            getResources().getString(R.string.txt_advise), Manifest.permission.ACCESS_FINE_LOCATION);
                }
            }
        };

        locationButton.setOnClickListener(myLocClickListener);
    }

    /**
     * Hides the clear button itself, empties the field, and removes the destination marker, the
     * route and the expanded sheet. destAddress keeps its previous value.
     */
    private void onDestCleared(View v) {
        v.setVisibility(View.GONE);
        destInput.setText("");
        destPlace = null;
        destMarker.remove();
        removeRouteLine();
        collapseBottomSheet();
    }

    /**
     * Origin counterpart of onDestCleared. userLoc is not changed here.
     */
    private void onOriginCleared(View v) {
        v.setVisibility(View.GONE);
        originInput.setText("");
        originPlace = null;
        originMarker.remove();
        removeRouteLine();
        collapseBottomSheet();
    }

    /**
     * The tint goes on the shared markerIcon before markerView becomes a bitmap, so each marker
     * captures its own colour: the origin colour when origin is true and the destination colour
     * otherwise. The camera zooms to level 10 on the point. Without a map nothing is drawn, and
     * originMarker and destMarker keep their earlier values.
     */
    public final void addMarker(double latitud, double longitud, String title, boolean origin) {

        MarkerOptions marker = new MarkerOptions()
                .position(new com.google.android.gms.maps.model.LatLng(latitud, longitud))
                .title(title);

        if (map != null) {

            markerIcon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.dest_color));

            if (origin) {
                markerIcon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.orig_color));
            }

            marker.icon(BitmapDescriptorFactory.fromBitmap(commonFunctions.createBitmapFromView(getActivity(), markerView)));
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(
                    new com.google.android.gms.maps.model.LatLng(latitud, longitud), 10));
            Marker aux = map.addMarker(marker);

            if (origin) {
                originMarker = aux;
            }else {
                destMarker = aux;
            }
        }
    }

    /**
     * Frames both endpoints after passing the bounds through adjustBoundsForMaxZoomLevel. The
     * padding is 20% of the smaller screen side; for example, 1080 x 2340 pixels gives 216 pixels.
     * When that animation finishes, a second one tilts the camera to 55 degrees from the resulting
     * position, and a cancelled first animation skips the tilt. Nothing happens if either point is
     * null.
     */
    public final void fitCameraToBounds(LatLng orig, LatLng dest) {

        if (orig != null && dest != null) {

            final LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(new com.google.android.gms.maps.model.LatLng(orig.lat, orig.lng));
            builder.include(new com.google.android.gms.maps.model.LatLng(dest.lat, dest.lng));

            int padding = (int) (Math.min(getResources().getDisplayMetrics().widthPixels,
                    getResources().getDisplayMetrics().heightPixels) * 0.2);

            final LatLngBounds bounds = builder.build();
            map.animateCamera(
                    CameraUpdateFactory.newLatLngBounds(commonFunctions.adjustBoundsForMaxZoomLevel(bounds), padding),
                    new GoogleMap.CancelableCallback() {
                        @Override
                        public void onFinish() {
                            map.animateCamera(CameraUpdateFactory.newCameraPosition(
                                    new CameraPosition.Builder(map.getCameraPosition()).tilt(55).build()));
                        }

                        @Override
                        public void onCancel() {
                        }
                    }
            );
        }
    }

    /**
     * Returns early without a map, as happens after onDestroyView.
     */
    public final void removeRouteLine() {
        if (map == null) {
            return;
        }

        if (routeLine != null) {
            routeLine.remove();
        }
    }

    /**
     * Switching off restores the origin field, clears the origin state and marks the route stale.
     * Switching on asks checkingGPS for a position and applies the change only in onSuccess, so
     * errors and rejections leave the previous mode in place.
     */
    public final void toggleCurrentLocation() {
        if (usingCurrentLocation) {
            locationButton.setColorFilter(ContextCompat.getColor(getActivity(), R.color.grey_medium));
            originInput.setText("");
            myLocationView.setVisibility(View.GONE);
            originFragment.getView().setVisibility(View.VISIBLE);
            originPlace = null;
            userLoc = null;
            originMarker.remove();
            removeRouteLine();
            collapseBottomSheet();
            usingCurrentLocation = false;

            routeReady = false;

        } else {
            commonFunctions.checkingGPS(getActivity(), new Callback<UserLoc>() {
                @Override
                public void onSuccess(UserLoc result) {
                    userLoc = result;

                    if (originMarker != null) {
                        originMarker.remove();
                    }

                    removeRouteLine();
                    collapseBottomSheet();

                    routeReady = false;

                    // Force toggle button status
                    usingCurrentLocation = true;
                    originInput.setText("");
                    myLocationView.setVisibility(View.VISIBLE);
                    originFragment.getView().setVisibility(View.GONE);
                    // The marker is placed before requestDirections, which then reads userLoc as
                    // the origin.
                    addMarker(userLoc.lat, userLoc.lng, getString(R.string.current_location), true);

                    requestDirections();

                    locationButton.setColorFilter(ContextCompat.getColor(getActivity(), R.color.color_accent));
                }

                @Override
                public void onError(String error) {

                }

                @Override
                public void onReject(String rejectMsg) {

                }
            });
        }
    }

    /**
     * Runs only when a destination and some origin exist. The origin is userLoc when present and
     * otherwise originPlace's coordinates. The request is for driving without alternatives, with a
     * connect timeout of Constants.TIMEOUT_DIRECTION seconds. setCallback sends it asynchronously
     * and hands the outcome to DirectionsCallback. The progress bar shown here is hidden again in
     * RoutePolylineTask.
     */
    public final void requestDirections() {

        if ((originPlace != null && destPlace != null) ||
                (destPlace != null && userLoc != null)) {
            progressBar.setVisibility(View.VISIBLE);

            GeoApiContext context = new GeoApiContext()
                    .setApiKey(getString(R.string.google_api_key));

            context.setConnectTimeout(Constants.TIMEOUT_DIRECTION, TimeUnit.SECONDS);

            DirectionsApiRequest request = DirectionsApi.newRequest(context);
            double origLat = userLoc != null ? userLoc.lat : originPlace.getLatLng().latitude;
            double origLng = userLoc != null ? userLoc.lng : originPlace.getLatLng().longitude;

            LatLng origin = new LatLng(origLat, origLng);
            LatLng dest = new LatLng(destPlace.getLatLng().latitude, destPlace.getLatLng().longitude);

            request.origin(origin)
                    .destination(dest)
                    .optimizeWaypoints(true)
                    .mode(TravelMode.DRIVING)
                    .alternatives(false);

            request.setCallback(new DirectionsCallback(this, origin, dest));
        }
    }

    /**
     * Reads the stream line by line and joins the lines without separators, which is enough for a
     * JSON body. On an IOException the text read so far is returned, and the reader is closed in
     * finally.
     */
    public final String readStreamText(InputStream fis) {
        StringBuffer sb = new StringBuffer();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(fis));
            String line = null;
            while((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if(reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }

    /**
     * Método encargado de mostrar el panel resumen de la calculación con los datos del
     * resultado del viaje.
     */
    public final void bindSheetControls(final String summary,
                                   final LatLng origin,
                                   final LatLng dest) {
        // Toggles the sheet by hand and sets sheetOpen directly. The sheet callback below also
        // updates sheetOpen on every state change.
        ImageView menuButton = rootView.findViewById(R.id.menuButton);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sheetOpen) {

                    if ((originPlace != null && destPlace != null) ||
                            (destPlace != null && userLoc != null)) {

                        sheetBehavior.setState(STATE_COLLAPSED);
                        sheetOpen = false;

                    } else {

                        Toast_Dynamic.warningMessage(getContext(), "Elija primero el recorrido");
                    }

                } else {

                    if ((originPlace != null && destPlace != null) ||
                            (destPlace != null && userLoc != null)) {

                        sheetBehavior.setState(STATE_EXPANDED);
                        sheetOpen = true;

                    } else {

                        Toast_Dynamic.warningMessage(getContext(), "Elija primero el recorrido");
                    }
                }
            }
        });

        // Removing the old callback means only the one bound to the latest origin and destination
        // reacts to state changes.
        if (sheetCallback != null) {
            sheetBehavior.removeBottomSheetCallback(sheetCallback);
        }
        sheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {

                // Any state other than expanded, including dragging and settling, counts as
                // closed. On expansion with a route pair, the cost fetch runs only while
                // routeReady is false. Without a pair, the summary views are emptied and a prompt
                // is shown.
                switch (newState) {
                    case STATE_EXPANDED:
                        sheetOpen = true;

                        if ((originPlace != null && destPlace != null) ||
                                (destPlace != null && userLoc != null)) {

                        // origin and dest are the endpoints captured when this callback was bound,
                        // that is, those of the last successful directions result.
                        String url_request_direction = generateURL
                                (origin.lat, origin.lng, dest.lat, dest.lng, "driving", "YOUR_DIRECTIONS_API_KEY");

                        if(!routeReady) {

                            new RouteFetchTask(url_request_direction).execute();
                        }

                        } else {

                            distanceView = rootView.findViewById(R.id.calc_distancia);
                            durationView = rootView.findViewById(R.id.calc_duracion);
                            summaryView = rootView.findViewById(R.id.datos);
                            costView =  rootView.findViewById(R.id.coste);
                            litresView =  rootView.findViewById(R.id.litros);

                            distanceView.setText("");
                            durationView.setText("");
                            costView.setText("");
                            litresView.setText("");
                            summaryView.setText("");
                            Toast_Dynamic.warningMessage(getContext(), getResources().getString(R.string.toast_find_first));

                        }

                        break;
                    default:
                        sheetOpen = false;
                        break;
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        };
        sheetBehavior.addBottomSheetCallback(sheetCallback);
    }

    /**
     * Receives the Directions API result for one origin and destination pair. It keeps the pair so
     * that the UI step can frame the camera on it and bind the sheet to it.
     */
    private class DirectionsCallback implements PendingResult.Callback<DirectionsResult> {
        private final Calculation_Trip_FragmentDirection fragment;
        private final LatLng origin;
        private final LatLng destination;

        DirectionsCallback(Calculation_Trip_FragmentDirection fragment, LatLng origin, LatLng destination) {
            this.fragment = fragment;
            this.origin = origin;
            this.destination = destination;
        }

        @Override
        public void onResult(DirectionsResult result) {
            PolylineOptions line = new PolylineOptions()
                    .width(10.0f)
                    .color(ContextCompat.getColor(fragment.getActivity(), R.color.color_accent))
                    .geodesic(true);

            routeSummary = "";

            // The points of every returned route go into the same polyline, and routeSummary keeps
            // the summary of the last route.
            for(DirectionsRoute route : result.routes) {
                for (LatLng point : route.overviewPolyline.decodePath()) {
                    line.add(new com.google.android.gms.maps.model.LatLng(point.lat, point.lng));
                }

                routeSummary = route.summary;
            }

            // runOnUiThread moves the map and view changes onto the main thread.
            fragment.getActivity().runOnUiThread(new RoutePolylineTask(this, line));
        }

        /**
         * The retry action reruns requestDirections, which reads the current fields rather than
         * the endpoints stored in this callback.
         */
        @Override
        public void onFailure(final Throwable e) {
            Snackbar.make(
                    fragment.rootView,
                    fragment.getString(R.string.FAILED) + " : " + e.getMessage(),
                    Snackbar.LENGTH_LONG)
                    .setAction(fragment.getString(R.string.RETRY), new RetryClickListener(this))
                    .show();
        }
    }

    /**
     * Main-thread step after a successful result. It draws the line, hides the progress bar,
     * frames the endpoints and then binds the sheet to them.
     */
    private class RoutePolylineTask implements Runnable {
        private final DirectionsCallback callback;
        private final PolylineOptions options;

        RoutePolylineTask(DirectionsCallback callback, PolylineOptions options) {
            this.callback = callback;
            this.options = options;
        }

        @Override
        public void run() {
            callback.fragment.routeLine = callback.fragment.map.addPolyline(options);
            callback.fragment.progressBar.setVisibility(View.GONE);
            callback.fragment.fitCameraToBounds(callback.origin, callback.destination);
            // This runs after every successful route. Each call replaces the sheet state callback
            // and the menu button listener, both bound to this origin and destination.
            callback.fragment.bindSheetControls(routeSummary, callback.origin, callback.destination);
        }
    }

    private class RetryClickListener implements View.OnClickListener {
        private final DirectionsCallback callback;

        RetryClickListener(DirectionsCallback cb) {
            callback = cb;
        }

        @Override
        public void onClick(View v) {
            callback.fragment.requestDirections();
        }
    }

    /**
     * The card moves up by three search bar heights when the flag is false and returns to zero
     * when it is true; for example, a 56-pixel bar gives -168. The flag is flipped right after the
     * animation starts, so it describes the target position. The overshoot tension is 1 and the
     * duration is 400 ms.
     */
    public final void toggleFieldsPanel() {
        Resources res = getResources();

        float pixels = res.getDimensionPixelOffset(R.dimen.search_bar_size);
        float y = -(pixels * 3);

        y = fieldsExpanded ? 0 : y;

        searchCard.animate().translationY(y)
                .setInterpolator(new OvershootInterpolator(1.f))
                .setDuration(400)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                    }
                })
                .start();

        fieldsExpanded = !fieldsExpanded;
    }

    /**
     * Fetches the Directions JSON for the sheet summary and computes fuel use and cost in
     * onPostExecute on the main thread. It is started only from the sheet callback while
     * routeReady is false.
     */
    public class RouteFetchTask extends AsyncTask<Void, Void, String> {

        public ProgressDialog progressDialog;
        public String url;

        public RouteFetchTask(String url_request_direction){

            this.url = url_request_direction;
        }

        /**
         * Returns null when the response code is not HTTP 200 or the connection throws.
         * onPostExecute reports a null result as a calculation error.
         */
        @Override
        public String doInBackground(Void... params) {
            try {

                URL urlRequest = new URL(url);
                HttpURLConnection conexion = (HttpURLConnection) urlRequest.openConnection();
                int responseCode = conexion.getResponseCode();
                if(responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream is = conexion.getInputStream();

                        return readStreamText(is);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Indeterminate dialog that is hidden as soon as onPostExecute starts.
            progressDialog = ProgressDialog.show(getContext(), "", getResources().getString(R.string.pd_calculating), true);
        }

        @Override
        public void onPostExecute(String string) {
            super.onPostExecute(string);
            progressDialog.hide();

            if(string != null) {


                JSONArray routesArray = null;
                try {
                    // Only the first route and its first leg are read. A JSON error is logged, and
                    // distanceJson and durationJson keep whatever they held before.
                    JSONObject json = new JSONObject(string);
                    routesArray = json.getJSONArray("routes");
                    JSONObject route = routesArray.getJSONObject(0);
                    JSONArray legsArray = route.getJSONArray("legs");
                    JSONObject firstLeg = legsArray.getJSONObject(0);
                    distanceJson = firstLeg.getJSONObject("distance");
                    durationJson = firstLeg.getJSONObject("duration");


                } catch (JSONException je) {
                    Log.e("obnovia", je.toString());
                }


                distanceView = rootView.findViewById(R.id.calc_distancia);
                durationView = rootView.findViewById(R.id.calc_duracion);
                summaryView = rootView.findViewById(R.id.datos);
                costView =  rootView.findViewById(R.id.coste);
                litresView =  rootView.findViewById(R.id.litros);

                double coste_km = 0;
                double personal_consumo = 0;
                double dist = 0;

                String distanceText = "0";
                String durationText = "";
                // The distance text has " km" or " Km" removed and a decimal comma turned into a
                // point; for example, "12,5 km" gives the display text "12,5" and a dist of 12.5.
                // Text in another unit, or a null distance object, fails here and leaves dist at 0
                // with the error printed.
                try {
                    distanceText = distanceJson.getString("text");
                    distanceText = distanceText.replace(" km", "").replace(" Km", "");
                    dist = Double.parseDouble(distanceText.replace(",", "."));

                    durationText = durationJson.getString("text");

                }
                catch (JSONException je) {
                    Log.e("obnovia", je.toString());
                }
                catch (Throwable t) {
                    t.printStackTrace();
                }

                double distancia_km = dist;
                double consuption_10km = 0;

                // The refuelings must be loaded before the first entry is read below. Its
                // direccion string is parsed as an int and passed with its importe to
                // queryLitresRefueling.
                loadRefuelings();
                kmPerRefueling = queryKmPerRefueling();

                distanceView.setText(distanceText);
                durationView.setText(durationText);

                int idxRefueling = Integer.parseInt(refuelings.get(0).get_direccion());
                int importeRefueling = refuelings.get(0).get_importe();

                litresRefueling = queryLitresRefueling(importeRefueling, idxRefueling);

                // Price for the selected fuel, multiplied by the estimated litres below.
                coste_km = commonFunctions.getFuelPrice(getContext(), commonFunctions.getFuel(getContext()));

                // Consumption per 100 km comes from the user's own data only when the database
                // reports more than 3000 km: litres divided by kilometres, times 100. For example,
                // 240 litres over 4000 km gives 6. A result under 5, or too few kilometres, falls
                // back to 7.5 for "95" and "98" and 5.5 for other fuels.
                if (kmPerRefueling > 3000) {

                    consuption_10km = (litresRefueling / kmPerRefueling) * 100;

                    if (consuption_10km < 5) {

                        if (commonFunctions.getFuel(getContext()).equals("95") ||
                                commonFunctions.getFuel(getContext()).equals("98")){

                            consuption_10km = 7.5;

                        } else {

                            consuption_10km = 5.5;
                        }
                    }

                } else {

                    if (commonFunctions.getFuel(getContext()).equals("95") ||
                            commonFunctions.getFuel(getContext()).equals("98")){

                        consuption_10km = 7.5;

                    } else {

                        consuption_10km = 5.5;
                    }

                }

                // Litres for the trip and their cost. For example, 12.5 km at 6 per 100 km is 0.75
                // litres, and at a price of 1.6 that costs 1.2.
                personal_consumo = (distancia_km/ 100) * consuption_10km;
                double coste_final = personal_consumo * coste_km;

                // "###.##" keeps at most two decimals, drops trailing zeros and uses the default
                // locale's separator, so 1.2 shows as "1.2 €" or "1,2 €".
                DecimalFormat df = new DecimalFormat("###.##");
                String coste_formateado = df.format(coste_final);
                coste_formateado = coste_formateado + " €";
                String combustible = commonFunctions.getFuel(getContext());
                String combustible_nombre;
                // Maps the stored fuel code to the name shown in the summary. Unknown codes show
                // the generic "Fuel".
                switch (combustible) {
                    case "A":
                        combustible_nombre = "Diesel";
                        break;
                    case "A+":
                        combustible_nombre = "Diesel +";
                        break;
                    case "95":
                        combustible_nombre = "Super 95";
                        break;
                    case "98":
                        combustible_nombre = "Super 98";
                        break;
                    case "Bio":
                        combustible_nombre = "Bio Fuel";
                        break;
                    default:
                        combustible_nombre = "Fuel";
                }
                // summaryCalculation is filled, in this order, with the fuel name, the price to
                // three decimals, the consumption to two decimals and the route summary from
                // DirectionsCallback.
                String dataFuel = String.format(Locale.getDefault(),
                        getResources().getString(R.string.summaryCalculation),
                        combustible_nombre,
                        new DecimalFormat("#.###").format(coste_km),
                        new DecimalFormat("##.##").format(consuption_10km),
                        routeSummary);

                costView.setText(coste_formateado);
                litresView.setText(new DecimalFormat("###.##").format(personal_consumo));
                summaryView.setText(dataFuel);


                // Stops later sheet expansions from fetching again until an endpoint changes.
                routeReady = true;

                if(progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

            }else{

                // Reached when doInBackground returned null. routeReady stays false, so expanding
                // the sheet again retries.
                Toast_Dynamic.errorMessage(getContext(), getResources().getString(R.string.Toast_errorCalculation));

            }
        }
    }
    /**
     * Metodo que extrae de la base de datos los repostajes
     */
    public final void loadRefuelings(){

        //Obtener el año actual
        long yourmilliseconds = System.currentTimeMillis();
        // The query filter is the current year as a four-digit string produced by DateFormat.
        Date resultdate = new Date(yourmilliseconds);
        String date = DateFormat.format("yyyy", resultdate).toString();

        refuelings = database.getRefuelingSumary(date);

    }
}
