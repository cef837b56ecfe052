/*
 * Shows one recorded trip on a Google map, with a swipeable list of its driving events, a summary
 * panel and a bottom sheet. onCreate reads the trip number, start and end from the intent and
 * loads every tracking row from the local database into trackingTrips. When the map is ready,
 * onMapReady builds filteredTrips, wires the list and the panel, and then drawTripOverlay adds the
 * start and end markers, the event circles, the speed-coloured route and the driving-style
 * percentages. Tapping a row adds a marker and zooms to it. The tap also stores that row's details
 * in shared string fields, which the info window adapter reads. The filter icons rebuild
 * filteredTrips from trackingTrips. The swipe actions either drop a row or open a dialog that
 * posts a road speed value or emails an incident report.
 */
package com.obnovia.main;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.obnovia.R;
import com.obnovia.external.SwipeMenuLv.SwipeMenu;
import com.obnovia.external.SwipeMenuLv.SwipeMenuCreator;
import com.obnovia.external.SwipeMenuLv.SwipeMenuItem;
import com.obnovia.external.SwipeMenuLv.SwipeMenuListView;
import com.obnovia.provider.ObnoViaDatabase;
import com.obnovia.structures.obnovia.ColoredPoints;
import com.obnovia.structures.obnovia.ST_Viajes_TrackingTrip;
import com.obnovia.structures.obnovia.ST_Viajes_TripsInfo;
import com.obnovia.utils.BackEnd.HTTP_Async;
import com.obnovia.utils.Locale.LocaleHelper;
import com.obnovia.utils.Views.Toast_Dynamic;
import com.obnovia.utils.common.Mail;
import com.obnovia.utils.commonFunctions;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Viajes_DetalleViajeMapa extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Rows shown in the event list. The field is replaced as a whole by buildLimitSpeedTrips or
     * buildEventTrips, and the adapter reads it on every call. Its elements are the same objects
     * as in trackingTrips, so marking a row with setItemList also marks the source row.
     */
    public ArrayList<ST_Viajes_TrackingTrip> filteredTrips;
    public ArrayList<ST_Viajes_TrackingTrip> tripsCache;

    /**
     * Day/month/year pattern with the default locale captured when the class loads; only used to
     * fill currentDate in onCreate.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
    public String currentDate;
    public String userId;
    /**
     * Every tracking row of the trip, in the order the database returns them. drawTripOverlay
     * treats index 0 as the start and the last index as the finish, and speedToColor indexes into
     * it by point number.
     */
    public ArrayList<ST_Viajes_TrackingTrip> trackingTrips;
    public MapFragment mapFragment;
    public BottomSheetBehavior bottomSheet;
    public RelativeLayout bottomSheetLayout, title;
    public ImageView speedIcon, accelIcon, turnIcon, brakeIcon;
    public LinearLayout velocityLayout, accelLayout, turnLayout, brakeLayout;
    public TextView aggressiveLabel, moderateLabel, calmLabel;
    public RelativeLayout tipoConduccion;
    public Polyline polyline;
    /**
     * Filled by the list's item click for the most recently tapped event and read by the info
     * window adapter. Any event marker's info window therefore shows the last tapped row's values,
     * not values stored on the marker itself.
     */
    public String eventCode, limitSpeed, speed, typeKM, description,
            accuracy, satellites, altitude, angle, gforce;
    public String comment;
    /**
     * Measured in the onMapLoaded callback; they stay 0 until the map has loaded, and
     * updateMapLayout builds its layout parameters from them.
     */
    public int mapHeight, mapWidth;
    public EventAdapter adapter;
    public SwipeMenuListView eventList;
    public RelativeLayout viajes_mapa;
    public Context context;
    public ProgressDialog mProgressDialog;
    public String ID_Trip, inicioViaje, finViaje;
    /**
     * Holds only the start and finish markers added in drawTripOverlay; fitCameraToMarkers frames
     * these two points. Markers added by list taps are kept in the click listener's own array
     * instead.
     */
    public List<Marker> markers = new ArrayList<>();
    public GoogleMap map;
    public double speedFactor;
    public EditText cajaComentario;
    public String incidentSummary = null;
    public String unitPref;
    /**
     * Counters increased once per route point by speedToColor and divided by the point count in
     * updateStatistics to give the three percentage labels.
     */
    public double moderateTrip = 0;
    public double impulsiveTrip = 0;
    public double calmTrip = 0;
    /**
     * Position in filteredTrips of the last tapped row, or -1 before any tap; it is updated after
     * every tap, including taps on the start and finish rows.
     */
    public int lastSelected = -1;
    public boolean g_infoVisibled = false;
    /**
     * Each g_*Press flag is true while its icon is toggled on, and buildEventTrips then leaves out
     * that icon's group of event codes. tactilSelFlag is set when the list is rebuilt or a row is
     * dropped, so the next tap does not reset the row that lastSelected used to point at.
     */
    public boolean g_sheetOpen = false, emailSent = false, g_velocityPressed = false, g_accelPress = false,
            g_brakePress = false, g_turnPress = false, tactilSelFlag = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.viajes_detalle_viaje_mapa);

        // The loading dialog shown here is hidden only in the onMapLoaded callback that
        // drawTripOverlay registers.
        mProgressDialog = new ProgressDialog(this, R.style.ProgressDialog);
        commonFunctions.showProgressDialog(mProgressDialog, getResources().getString(R.string.pd_loading_map), false);

        context = this;
        Bundle bundle = getIntent().getExtras();


        // These three extras key both database queries, the tracking rows here and the trip
        // summary in setupInfoPanel; the bundle itself is used without a null check.
        ID_Trip = bundle.getString("numeroViaje");
        inicioViaje = bundle.getString("fechaViaje");
        finViaje = bundle.getString("fechaFinViaje");


        userId = commonFunctions.getAppUserID(context);


        Calendar calendar = Calendar.getInstance();
        currentDate = dateFormat.format(calendar.getTime());


        // The rows must be loaded before the map callback, because onMapReady, speedToColor and
        // drawTripOverlay all read trackingTrips.
        trackingTrips = loadTrackingTrips();

        // finish() only schedules the close, so the rest of onCreate still runs. onMapReady checks
        // the size again before building anything.
        if (trackingTrips.size() == 0) {
            Toast_Dynamic.errorMessage(getBaseContext(), getResources().getString(R.string.noTripFound));
            finish();
        }

        // A missing preference reads as "1". setupInfoPanel compares unitPref again to choose the
        // unit labels.
        unitPref = PreferenceManager.getDefaultSharedPreferences(this).getString("KMoMP", "1");
        // Stored speeds are multiplied by this before display. It is 3.6 when "KMoMP" is "1"
        // (labels read km/h) and 2.236936 otherwise (labels read MP/h). A stored 25 becomes 90 or
        // 55.9 before formatting.
        speedFactor = unitPref.equals("1") ? 3.6 : 2.236936;

        // The icons and layouts must be found before onMapReady, because setupInfoPanel attaches
        // click listeners to them and the listeners change their backgrounds.
        speedIcon = (ImageView) findViewById(R.id.imgvelocidad);
        accelIcon = (ImageView) findViewById(R.id.imgaceleracion);
        turnIcon = (ImageView) findViewById(R.id.imggiro);
        brakeIcon = (ImageView) findViewById(R.id.imgfrenado);
        viajes_mapa = (RelativeLayout) findViewById(R.id.MapEvents);
        title = (RelativeLayout) findViewById(R.id.title_vmd);
        velocityLayout = (LinearLayout) findViewById(R.id.linear_velocidad);
        accelLayout = (LinearLayout) findViewById(R.id.linear_aceleracion);
        turnLayout = (LinearLayout) findViewById(R.id.linear_giro);
        brakeLayout = (LinearLayout) findViewById(R.id.linear_frenada);

        aggressiveLabel = (TextView) findViewById(R.id.impulsiva);
        moderateLabel = (TextView) findViewById(R.id.moderada);
        calmLabel = (TextView) findViewById(R.id.tranquila);
        tipoConduccion = (RelativeLayout) findViewById(R.id.tipo_conduccion);


        // Without Play services the map is never requested, so onMapReady never runs and the list,
        // panel and route stay empty.
        if (commonFunctions.isGooglePlayServicesAvailable(this)) {
            mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.mapa_viaje);
            mapFragment.getMapAsync(this);
        } else {
            commonFunctions.googleMessage(getApplicationContext());
        }

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // filteredTrips is only built in onMapReady, so it can still be null here when the map
        // never loaded.
        if (filteredTrips != null)
            filteredTrips.clear();
        if (trackingTrips != null)
            trackingTrips.clear();
        if (tripsCache != null)
            tripsCache.clear();


        commonFunctions.GarbageCollector();


    }

    /**
     * Runs once the map fragment's map exists. The order of calls at the end matters because each
     * step reads state prepared by the one before.
     */
    @Override
    public void onMapReady(@NonNull GoogleMap googleMap) {

        map = googleMap;

        // Location display, the silver style and the gesture settings are only applied when fine
        // or coarse location is granted. Without either permission the trip is still drawn on the
        // default map.
        if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
            map.setMyLocationEnabled(true);
            map.getUiSettings().setCompassEnabled(false);
            map.getUiSettings().setZoomControlsEnabled(false);
            map.getUiSettings().setMyLocationButtonEnabled(true);
            map.setBuildingsEnabled(false);
            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);


            // A false return from setMapStyle is logged, and so is a missing raw resource, which
            // is caught. In both cases the map keeps its default look.
            try {
                boolean success = map.setMapStyle(
                        MapStyleOptions.loadRawResourceStyle(

                                Viajes_DetalleViajeMapa.this, R.raw.style_silver));


                if (!success) {
                    Log.e("obnovia", "Style parsing failed.");
                } //if (!success)
            } catch (Resources.NotFoundException e) {
                Log.e("obnovia", "Can't find style. Error: ", e);
            } //catch (Resources.NotFoundException e)


            map.getUiSettings().setCompassEnabled(false);
            UiSettings mapSettings = map.getUiSettings();
            mapSettings.setScrollGesturesEnabled(true);
            mapSettings.setZoomGesturesEnabled(true);
            mapSettings.setRotateGesturesEnabled(false);
            mapSettings.setIndoorLevelPickerEnabled(false);
            mapSettings.setTiltGesturesEnabled(true);

        }

        // filteredTrips must exist before setupEventList, whose adapter and click listener read
        // it, and before drawTripOverlay, whose marker snippets read its first and last rows.
        // setupInfoPanel creates bottomSheet, which the overlay's onMapLoaded callback uses.
        if (trackingTrips.size() > 0) {
            filteredTrips = buildLimitSpeedTrips();
            setupEventList();
            setupInfoPanel();

            drawTripOverlay();
        }

    }


    /**
     * Opens a database helper, fetches the rows for the trip number and date range, and closes the
     * helper before returning. onCreate calls size() on the result, so the helper is expected to
     * return a list rather than null.
     */
    public final ArrayList<ST_Viajes_TrackingTrip> loadTrackingTrips() {

        ObnoViaDatabase dbhelper = new ObnoViaDatabase(this);

        ArrayList<ST_Viajes_TrackingTrip> tripsCache = dbhelper.getTrackingTripByNumber(ID_Trip, inicioViaje, finViaje);

        dbhelper.close();

        return tripsCache;


    }

    /**
     * Initial list contents: rows with a non-empty event code whose limit speed is not 0. Kept
     * rows are marked 100, the unselected state.
     */
    public final ArrayList<ST_Viajes_TrackingTrip> buildLimitSpeedTrips() {

        ArrayList<ST_Viajes_TrackingTrip> limts = new ArrayList<>();

        for (int i = 0; i < trackingTrips.size(); i++) {

            // getEvent() is compared with equals, so a row with a null event code would throw
            // here. For example, rows with codes "", "3" with limit 0 and "3" with limit 50 leave
            // only the last one.
            if (!trackingTrips.get(i).getEvent().equals("") &&
                    trackingTrips.get(i).getLimitSpeed() != 0
                    ) {

                trackingTrips.get(i).setItemList(100);
                limts.add(trackingTrips.get(i));
            }
        }

        return limts;

    }

    /**
     * Rebuilds the list from all rows, ignoring limit speed. A non-empty code is added when its
     * group's flag is off: "4","12","13" are left out while g_accelPress is set, "2","10","11"
     * while g_brakePress is set, "3" while g_velocityPressed is set, and "5" to "9" while
     * g_turnPress is set. "0" and "1" are added whatever the flags say, and codes outside these
     * groups are never added. The groups do not overlap, so a row is added at most once. With
     * g_turnPress set, a "7" row is dropped and a "3" row stays.
     */
    public final ArrayList<ST_Viajes_TrackingTrip> buildEventTrips() {

        ArrayList<ST_Viajes_TrackingTrip> brakes = new ArrayList<>();

        for (int i = 0; i < trackingTrips.size(); i++) {

            if (!trackingTrips.get(i).getEvent().equals("")) {
                if ((trackingTrips.get(i).getEvent().equals("4") || trackingTrips.get(i).getEvent().equals("12")|| trackingTrips.get(i).getEvent().equals("13")
                )&& !g_accelPress) {
                    // Every kept row is reset to 100, so any yellow selection is cleared when the
                    // list is rebuilt.
                    trackingTrips.get(i).setItemList(100);
                    brakes.add(trackingTrips.get(i));
                }

                if ((trackingTrips.get(i).getEvent().equals("2") || trackingTrips.get(i).getEvent().equals("10") || trackingTrips.get(i).getEvent().equals("11")
                ) && !g_brakePress) {
                    trackingTrips.get(i).setItemList(100);
                    brakes.add(trackingTrips.get(i));
                }


                if (trackingTrips.get(i).getEvent().equals("3") && !g_velocityPressed) {
                    trackingTrips.get(i).setItemList(100);
                    brakes.add(trackingTrips.get(i));
                }


                if (trackingTrips.get(i).getEvent().equals("0") || trackingTrips.get(i).getEvent().equals("1")) {
                    trackingTrips.get(i).setItemList(100);
                    brakes.add(trackingTrips.get(i));
                }

                if ((trackingTrips.get(i).getEvent().equals("5") || trackingTrips.get(i).getEvent().equals("6") || trackingTrips.get(i).getEvent().equals("7") ||
                        trackingTrips.get(i).getEvent().equals("8") || trackingTrips.get(i).getEvent().equals("9")
                ) && !g_turnPress) {
                    trackingTrips.get(i).setItemList(100);
                    brakes.add(trackingTrips.get(i));
                }
            }
        }
        // Tells the next list tap that lastSelected may now point at a different row, so it does
        // not reset that row.
        tactilSelFlag = true;
        return brakes;
    }

    /**
     * Hides the soft keyboard for the window that holds the given view; the speed radio button
     * calls it before showing the seek bar.
     */
    public final void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Reads the filteredTrips field on every call, so assigning a new list to the field and
     * calling notifyDataSetChanged is enough to redraw the list.
     */
    public class EventAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return filteredTrips.size();
        }

        @Override
        public Object getItem(int i) {
            return filteredTrips.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public int getItemViewType(int i) {
            // i % 1 is always 0, which matches the single type from getViewTypeCount and the swipe
            // creator's check for view type 0, so every row gets the swipe menu.
            return i % 1;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        /**
         * Builds one row. The background shows the selection mark: 100 gives white, and any other
         * value, such as 999 after a tap, gives yellow.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            final ST_Viajes_TrackingTrip trip = filteredTrips.get(i);


            // The ViewHolder constructor stores itself as the view's tag, so a recycled view
            // reuses its child lookups.
            if (view == null) {
                view = View.inflate(getApplicationContext(), R.layout.viajes_lv_eventos, null);

                new ViewHolder(view);

            }

            ViewHolder holder = (ViewHolder) view.getTag();

            if (trip.getItemList() == 100)
                view.setBackgroundColor(Color.WHITE);
            else
                view.setBackgroundColor(ContextCompat.getColor(getBaseContext(), R.color.material_yellow_300));

            // The start row shows the description of filteredTrips' first element, not its own,
            // with "street_number," and "route" removed. For example, "street_number,Main St
            // route" becomes "Main St ". The finish row does the same with the last element.
            if (trip.getEvent().equals(commonFunctions.eventcode(getResources().getString(R.string.event_start), context))) {

                holder.imgEventIcon.setImageResource(R.drawable.inicio_viaje);

                String direccion = (filteredTrips.get(0)).get_Description();
                direccion = direccion.replace("street_number,", "");
                direccion = direccion.replace("route", "");
                holder.eventView.setText(direccion);

            }

            if (trip.getEvent().equals(commonFunctions.eventcode(getResources().getString(R.string.event_finish), context))) {

                holder.imgEventIcon.setImageResource(R.drawable.fin_viaje);

                String direccion = (filteredTrips.get(filteredTrips.size() - 1)).get_Description();
                direccion = direccion.replace("street_number,", "");
                direccion = direccion.replace("route", "");
                holder.eventView.setText(direccion);
            }
            // Takes the eight characters from index 11 up to 19 of the stored time; a string
            // shorter than 19 characters throws StringIndexOutOfBoundsException.
            holder.timeView.setText(trip.getTime().substring(11, 19));

            // Start and finish rows are bold and hide the indicator icon, and all other rows are
            // normal weight with the indicator shown.
            if (!trip.getEvent().equals(commonFunctions.eventcode(getResources().getString(R.string.event_start), context)) &&
                    !trip.getEvent().equals(commonFunctions.eventcode(getResources().getString(R.string.event_finish), context))) {
                holder.eventView.setTypeface(null, Typeface.NORMAL);
                holder.timeView.setTypeface(null, Typeface.NORMAL);
                holder.imgIndicatorIcon.setVisibility(View.VISIBLE);
            } else {
                holder.eventView.setTypeface(null, Typeface.BOLD);
                holder.timeView.setTypeface(null, Typeface.BOLD);
                holder.imgIndicatorIcon.setVisibility(View.INVISIBLE);
            }

            String event_details;

            // Acceleration values are also multiplied by speedFactor before formatting with
            // "##.##". A stored 2.5 shows as 9 with the km setting, and as 5.59 with the other
            // setting (2.5 × 2.236936 = 5.59234).
            if (trip.getEvent().equals(commonFunctions.eventcode(getResources().getString(R.string.event_breaking), context))) {
                holder.imgEventIcon.setImageResource(R.drawable.dot_brake);
                event_details = getResources().getString(R.string.event_breaking) + " (" + new DecimalFormat("##.##").format(trip.getAceleration() * speedFactor) + "m/s)";
                holder.eventView.setText(event_details);

            } else if (trip.getEvent().equals(commonFunctions.eventcode(getResources().getString(R.string.event_breaking_moderate), context))) {
                holder.imgEventIcon.setImageResource(R.drawable.dot_brake);
                event_details = getResources().getString(R.string.event_breaking_moderate) + " (" + new DecimalFormat("##.##").format(trip.getAceleration() * speedFactor) + "m/s)";
                holder.eventView.setText(event_details);

            } else if (trip.getEvent().equals(commonFunctions.eventcode(getResources().getString(R.string.event_breaking_pronunciate), context))) {
                holder.imgEventIcon.setImageResource(R.drawable.dot_brake);
                event_details = getResources().getString(R.string.event_breaking_pronunciate) + " (" + new DecimalFormat("##.##").format(trip.getAceleration() * speedFactor) + "m/s)";
                holder.eventView.setText(event_details);

            } else if (trip.getEvent().equals(commonFunctions.eventcode(getResources().getString(R.string.event_overspeed_gyre), context))) {
                holder.imgEventIcon.setImageResource(R.drawable.dot_gyre);
                // Speeds are rounded to whole numbers, so a stored 25 with the km setting shows as
                // "90 Km/h". The label text is fixed and does not follow the unit preference.
                event_details = getResources().getString(R.string.event_overspeed_gyre) + " (" + new DecimalFormat("##").format(trip.getSpeed() * speedFactor) + " Km/h)";
                holder.eventView.setText(event_details);

            } else if (trip.getEvent().equals(commonFunctions.eventcode(getResources().getString(R.string.event_overspeed_gforce_gyre), context))) {
                holder.imgEventIcon.setImageResource(R.drawable.dot_gyre_gforce);
                event_details = getResources().getString(R.string.event_overspeed_gforce_gyre) + " (" + new DecimalFormat("##.#").format(trip.getGforce()) + "g & " + new DecimalFormat("##").format(trip.getSpeed() * speedFactor) + " Km/h)";
                holder.eventView.setText(event_details);

            } else if (trip.getEvent().equals(commonFunctions.eventcode(getResources().getString(R.string.event_gyre_gforce_overspeed_moderate), context))) {
                holder.imgEventIcon.setImageResource(R.drawable.dot_gyre_gforce);
                event_details = getResources().getString(R.string.event_gyre_gforce_overspeed_moderate) + " de (" + new DecimalFormat("##.##").format(trip.getGforce()) + " g)";
                holder.eventView.setText(event_details);

            } else if (trip.getEvent().equals(commonFunctions.eventcode(getResources().getString(R.string.event_gyre_gforce_overspeed_pronunciate), context))) {
                holder.imgEventIcon.setImageResource(R.drawable.dot_gyre_gforce);
                event_details = getResources().getString(R.string.event_gyre_gforce_overspeed_pronunciate) + " de (" + new DecimalFormat("##.##").format(trip.getGforce()) + " g)";
                holder.eventView.setText(event_details);

            } else if (trip.getEvent().equals(commonFunctions.eventcode(getResources().getString(R.string.event_gyre_gforce_overspeed), context))) {
                holder.imgEventIcon.setImageResource(R.drawable.dot_gyre_gforce);
                event_details = getResources().getString(R.string.event_gyre_gforce_overspeed) + " de (" + new DecimalFormat("##.##").format(trip.getGforce()) + "g)";
                holder.eventView.setText(event_details);

            } else if (trip.getEvent().equals(commonFunctions.eventcode(getResources().getString(R.string.event_limitspeed), context))) {
                holder.imgEventIcon.setImageResource(R.drawable.dot_velocity);
                event_details = getResources().getString(R.string.event_limitspeed) + " (" + new DecimalFormat("##").format(trip.getSpeed() * speedFactor) + " Km/h)";
                holder.eventView.setText(event_details);

            } else if (trip.getEvent().equals(commonFunctions.eventcode(getResources().getString(R.string.event_aceleration), context))) {
                holder.imgEventIcon.setImageResource(R.drawable.dot_aceleration);
                event_details = getResources().getString(R.string.event_aceleration) + " (" + new DecimalFormat("##.##").format(trip.getAceleration() * speedFactor) + " m/s)";
                holder.eventView.setText(event_details);

            } else if (trip.getEvent().equals(commonFunctions.eventcode(getResources().getString(R.string.event_aceleration_moderate), context))) {
                holder.imgEventIcon.setImageResource(R.drawable.dot_aceleration);
                event_details = getResources().getString(R.string.event_aceleration_moderate) + " (" + new DecimalFormat("##.##").format(trip.getAceleration() * speedFactor) + " m/s)";
                holder.eventView.setText(event_details);

            } else if (trip.getEvent().equals(commonFunctions.eventcode(getResources().getString(R.string.event_aceleration_pronunciate), context))) {
                holder.imgEventIcon.setImageResource(R.drawable.dot_aceleration);
                event_details = getResources().getString(R.string.event_aceleration_pronunciate) + " (" + new DecimalFormat("##.##").format(trip.getAceleration() * speedFactor) + " m/s)";
                holder.eventView.setText(event_details);
            }

            // Criteria values 0 to 3 choose the flag icon; any other value leaves whatever icon
            // the recycled view already had.
            switch (trip.getFlagCriteria()) {
                case 0:
                    holder.imgCriticityIcon.setImageResource(R.drawable.flag_criteria_0);
                    break;
                case 1:
                    holder.imgCriticityIcon.setImageResource(R.drawable.flag_criteria_1);
                    break;

                case 2:
                    holder.imgCriticityIcon.setImageResource(R.drawable.flag_criteria_2);
                    break;
                case 3:
                    holder.imgCriticityIcon.setImageResource(R.drawable.flag_criteria_3);
                    break;
            }  //switch (trip.getFlagCriteria())


            return view;
        }

        /**
         * Caches the five child views of a row layout; the constructor attaches the holder to the
         * view as its tag.
         */
        public class ViewHolder {

            public TextView timeView, eventView;
            public ImageView imgEventIcon, imgCriticityIcon, imgIndicatorIcon;

            public ViewHolder(View view) {
                timeView = (TextView) view.findViewById(R.id.hora_evento);
                eventView = (TextView) view.findViewById(R.id.evento);
                imgEventIcon = (ImageView) view.findViewById(R.id.imagen_evento);
                imgCriticityIcon = (ImageView) view.findViewById(R.id.imagen_criticidad);
                imgIndicatorIcon = (ImageView) view.findViewById(R.id.imagen_indicador);
                view.setTag(this);
            }
        }

    }

    /**
     * Fills the summary panel from the first trip-info row, wires the four filter icons and the
     * title bar, and finally creates the bottom sheet behaviour. If no info row is found, the
     * numbers keep their layout values, but the listeners are still set.
     */
    public final void setupInfoPanel() {

        ObnoViaDatabase dbhelper = new ObnoViaDatabase(getApplicationContext());

        List<ST_Viajes_TripsInfo> infoTrip = dbhelper.getTripByNumber(ID_Trip, inicioViaje, finViaje);

        dbhelper.close();

        if (infoTrip.size() > 0) {
            TextView textViewSpeedAvg = findViewById(R.id.AvgSpeed);
            // Average and maximum speed are converted with speedFactor and rounded to whole
            // numbers with "###".
            textViewSpeedAvg.setText(new DecimalFormat("###").format(infoTrip.get(0).getAvgVelocity() * speedFactor));

            TextView textViewSpeedMax = findViewById(R.id.MaxSpeed);
            textViewSpeedMax.setText(new DecimalFormat("###").format(infoTrip.get(0).getMaxVelocity() * speedFactor));
            // The red threshold is checked against the converted value. A stored 35 gives 126 with
            // the km setting and turns red, but gives 78.3 with the other setting and stays green.
            if (infoTrip.get(0).getMaxVelocity() * speedFactor > 120.0)
                textViewSpeedMax.setTextColor(ResourcesCompat.getColor(getResources(), R.color.red_color, null));
            else
                textViewSpeedMax.setTextColor(ResourcesCompat.getColor(getResources(), R.color.green_color, null));

            TextView textViewIncidentCount = findViewById(R.id.Incidents);
            textViewIncidentCount.setText(new DecimalFormat("####").format(infoTrip.get(0).getErrorEvents()));

            TextView textViewDistance = findViewById(R.id.Distancia);
            // The stored distance is divided by 1000 and shown with one decimal whatever the unit
            // setting, so 12345 shows as "12.3". Only the unit label beside it changes.
            textViewDistance.setText(new DecimalFormat("##.#").format(infoTrip.get(0).getTripDistance() / 1000.0));

            TextView textViewSpeedAvgUnits = findViewById(R.id.Km_Avg);
            textViewSpeedAvgUnits.setText(unitPref.equals("1") ? getResources().getString(R.string.txt_km_h) : "MP/h");

            TextView textViewSpeedMaxUnits = findViewById(R.id.Km_Max);
            textViewSpeedMaxUnits.setText(unitPref.equals("1") ? getResources().getString(R.string.txt_km_h) : "MP/h");

            TextView textViewDistanceUnits = findViewById(R.id.Km_Distancia);
            textViewDistanceUnits.setText(unitPref.equals("1") ? getResources().getString(R.string.txt_km) : "MP");
        }

       // Each icon flips its flag and background, then rebuilds filteredTrips with
       // buildEventTrips. The first tap on any icon therefore replaces the initial limit-speed
       // list with the event list. adapter already exists because onMapReady calls setupEventList
       // first.
       accelIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!g_accelPress) {

                    accelLayout.setBackgroundColor(ContextCompat.getColor(getBaseContext(), R.color.color_background));
                    g_accelPress = true;

                } else {
                    accelLayout.setBackgroundColor(ContextCompat.getColor(getBaseContext(), R.color.color_white));
                    g_accelPress = false;
                }

                filteredTrips = buildEventTrips();
                adapter.notifyDataSetChanged();
            }
        });

        brakeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!g_brakePress) {

                    brakeLayout.setBackgroundColor(ContextCompat.getColor(getBaseContext(), R.color.color_background));
                    g_brakePress = true;

                } else {
                    brakeLayout.setBackgroundColor(ContextCompat.getColor(getBaseContext(), R.color.color_white));
                    g_brakePress = false;
                }

                filteredTrips = buildEventTrips();
                adapter.notifyDataSetChanged();
            }
        });

        speedIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!g_velocityPressed) {

                    velocityLayout.setBackgroundColor(ContextCompat.getColor(getBaseContext(), R.color.color_background));
                    g_velocityPressed = true;

                } else {
                    velocityLayout.setBackgroundColor(ContextCompat.getColor(getBaseContext(), R.color.color_white));
                    g_velocityPressed = false;
                }

                filteredTrips = buildEventTrips();
                adapter.notifyDataSetChanged();
            }
        });

        turnIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!g_turnPress) {

                    turnLayout.setBackgroundColor(ContextCompat.getColor(getBaseContext(), R.color.color_background));
                    g_turnPress = true;

                } else {
                    turnLayout.setBackgroundColor(ContextCompat.getColor(getBaseContext(), R.color.color_white));
                    g_turnPress = false;
                }

                filteredTrips = buildEventTrips();
                adapter.notifyDataSetChanged();
            }
        });


        // g_sheetOpen only follows taps on the title, so dragging the sheet does not update it.
        // Sheet state changes from any source also reach the callback registered in onMapLoaded.
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!g_sheetOpen) {

                    bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);

                    g_sheetOpen = true;

                    tipoConduccion.setVisibility(View.VISIBLE);

                } else {

                    bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);

                    g_sheetOpen = false;

                    tipoConduccion.setVisibility(View.GONE);
                }
            }
        });

        bottomSheetLayout = (RelativeLayout) findViewById(R.id.bsbVD);

        // bottomSheet is only assigned here, after the listeners that use it are set. Those
        // listeners run later, so the field is ready by the time they fire.
        bottomSheet = BottomSheetBehavior.from(bottomSheetLayout);

        bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);

    }

    /**
     * Attaches the adapter, a two-item swipe menu and the row tap handling to the event list.
     * listView and eventList refer to the same view.
     */
    public final void setupEventList() {

        SwipeMenuListView listView = (SwipeMenuListView) findViewById(R.id.lista_eventos);
        eventList = (SwipeMenuListView) findViewById(R.id.lista_eventos);

        adapter = new EventAdapter();

        listView.setAdapter(adapter);

        // Each row's menu holds delete at index 0 and incident report at index 1, each 50dp wide;
        // the click listener below relies on that order.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                if (menu.getViewType() == 0) {
                    createMenu(menu);
                }
            }

            private void createMenu(SwipeMenu menu) {

                SwipeMenuItem item1 = new SwipeMenuItem(
                        getApplicationContext());
                item1.setBackground(new ColorDrawable(ContextCompat.getColor(getBaseContext(), R.color.red_500)));

                item1.setWidth(dpToPx(50));
                item1.setIcon(R.drawable.ic_delete);
                menu.addMenuItem(item1);

                SwipeMenuItem item3 = new SwipeMenuItem(
                        getApplicationContext());
                item3.setBackground(new ColorDrawable(ContextCompat.getColor(getBaseContext(), R.color.color_primary_dark)));

                item3.setWidth(dpToPx(50));
                item3.setIcon(R.drawable.ic_announcement_white);
                menu.addMenuItem(item3);
            }
        };
// set creator
        listView.setMenuCreator(creator);

// menu item click listener
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The index is the item's position in the order createMenu added them, and
                // position is the row in filteredTrips.
                switch (index) {
                    case 0:
                        ShowDeleteTrack(position);
                        break;
                    case 1:
                        showMultiChoiceIncidents(position);
                        break;
                }
                return false;
            }
        });

// set SwipeListener
        eventList.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

            @Override
            public void onSwipeStart(int position) {
                // swipe start
            }

            @Override
            public void onSwipeEnd(int position) {
            }
        });

// set MenuStateChangeListener
        eventList.setOnMenuStateChangeListener(new SwipeMenuListView.OnMenuStateChangeListener() {
            @Override
            public void onMenuOpen(int position) {
            }

            @Override
            public void onMenuClose(int position) {
            }
        });

        eventList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                return false;
            }
        });


        // Handles row taps. The first tap on an event row marks it, adds a marker and zooms to it;
        // a second tap unmarks it; start and finish rows are only reset.
        eventList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            Marker[] aTripsMarkers;


            {
                // Runs once, when the listener is created, so the array is sized from
                // filteredTrips at that moment. With n rows it has n - 1 slots, so index n - 1 and
                // any index reached after the list grows have no slot. Every access checks the
                // bounds first.
                aTripsMarkers = new Marker[filteredTrips.size() > 0 ? (filteredTrips.size() - 1) : 0];
            }

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {


                final ST_Viajes_TrackingTrip trip = filteredTrips.get(i);

                // The shared fields are cleared first, so a tap on a start or finish row leaves
                // the info window fields empty.
                eventCode = "";
                speed = "";
                limitSpeed = "";
                description = "";
                accuracy = "";
                altitude = "";
                satellites = "";
                angle = "";
                gforce = "";

                if (!trip.getEvent().equals(commonFunctions.eventcode(getResources().getString(R.string.event_start), context)) &&
                        !trip.getEvent().equals(commonFunctions.eventcode(getResources().getString(R.string.event_finish), context))) {

                    // 100 means unselected and 999 selected; the tap flips the row between the two
                    // states.
                    if (trip.getItemList() == 100) {
                        updateMapLayout(true);
                        trip.setItemList(999);
                        adapter.notifyDataSetChanged();
                        eventCode = trip.getEvent();
                        // Speed and limit are converted with speedFactor and shown as whole
                        // numbers: a stored 25 becomes "90" with the km setting.
                        DecimalFormat df0 = new DecimalFormat("###");
                        speed = df0.format(trip.getSpeed() * speedFactor);
                        DecimalFormat df1 = new DecimalFormat("##");
                        limitSpeed = df1.format(trip.getLimitSpeed() * speedFactor);
                        // With at least two commas, the first part is dropped. "a,b,c" becomes
                        // "b,c" when "a" contains street_number, and "b" otherwise. The limit -1
                        // keeps trailing empty parts, so split agrees with countOccurrences and
                        // s[2] exists even for "a,b,".
                        String commadir = trip.get_Description();
                        String[] s = commadir.split(",", -1);
                        int commaCount = commonFunctions.countOccurrences(trip.get_Description(), ",".charAt(0));
                        if (commaCount >= 2) {
                            if (s[0].contains("street_number"))
                                description = s[1] + "," + s[2];
                            else
                                description = s[1];
                        } else {
                            description = trip.get_Description();
                        }
                        // Accuracy, altitude and satellites are rounded to whole numbers, while
                        // angle and g-force keep one decimal; the info window shows these strings
                        // as they are.
                        DecimalFormat df2 = new DecimalFormat("##");
                        accuracy = df2.format(trip.getAccuracy());

                        DecimalFormat df3 = new DecimalFormat("###");
                        altitude = df3.format(trip.getAltitude());

                        DecimalFormat df4 = new DecimalFormat("##");
                        satellites = df4.format(trip.getSatellites());

                        DecimalFormat df5 = new DecimalFormat("##.#");
                        angle = df5.format(trip.getAngle());

                        DecimalFormat df6 = new DecimalFormat("##.#");
                        gforce = df6.format(trip.getGforce());

                        LatLng position = new LatLng(trip.get_Latitude(), trip.get_Longitude());

                        // The marker's title is the event code, which the info window click
                        // handler uses to tell event markers apart from the start and finish
                        // markers.
                        Marker marker = map.addMarker(new MarkerOptions().
                                title(eventCode).

                                        position(position));


                        // The camera target sits 0.001 degrees of latitude north of the event,
                        // about 111 m, so the marker appears below the view centre. Zoom and tilt
                        // are fixed, and the bearing is kept from the current camera.
                        double latPos = position.latitude + 0.001;

                        LatLng latLng = new LatLng(latPos, position.longitude);
                        CameraPosition cameraPosition = new CameraPosition.Builder()
                                .target(latLng)
                                .zoom(16)
                                .tilt(55)
                                .bearing(map.getCameraPosition().bearing)
                                .build();

                        // Use the Camera update to animate the map to the selected event
                        map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

                        // Showing the window calls the info window adapter, which reads the string
                        // fields filled above, so those fields must be set before this line.
                        marker.showInfoWindow();

                        if (i < aTripsMarkers.length)
                            aTripsMarkers[i] = marker;


                        // When a new row replaces the previous selection, the previous marker is
                        // removed. The previous row is reset to 100, unless the list was rebuilt
                        // or a row deleted since then (tactilSelFlag), in which case only the
                        // flag is cleared.
                        if (lastSelected >= 0 && lastSelected < aTripsMarkers.length && lastSelected != i) {
                            if (aTripsMarkers[lastSelected] != null) {
                                aTripsMarkers[lastSelected].remove();
                            }

                            if (!tactilSelFlag) {
                                ST_Viajes_TrackingTrip last = filteredTrips.get(lastSelected);
                                last.setItemList(100);
                            } else {
                                tactilSelFlag = false;
                            }

                        }

                    } else {

                        // A second tap clears the mark and removes this row's stored marker. Only
                        // when it is also the last tapped row does the map return to full height,
                        // the sheet collapse and the camera frame the start and finish again.
                        trip.setItemList(100);
                        adapter.notifyDataSetChanged();

                        if (i < aTripsMarkers.length && aTripsMarkers[i] != null) {
                            aTripsMarkers[i].remove();
                        }

                        if (i == lastSelected) {

                            updateMapLayout(false);

                            bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);

                            fitCameraToMarkers();
                        }
                    }
                } else {
                    // PUNTA DE INICIO Y PUNTA DE FIN
                    trip.setItemList(100);
                    adapter.notifyDataSetChanged();
                }

                // Updated on every tap, so the next tap compares against this row even if it was a
                // start or finish row.
                lastSelected = i;
            }


        });
    }

    /**
     * Asks for confirmation, then drops the row only from filteredTrips. trackingTrips and the
     * database keep it, so a filter-icon rebuild can bring it back.
     */
    public void ShowDeleteTrack(final int i) {


        AlertDialog.Builder builder1 = new AlertDialog.Builder(this, R.style.DialogMessage);
        builder1.setTitle(R.string.dialog_eliminar);
        builder1.setMessage(R.string.dialog_message_eliminar);


        builder1.setPositiveButton(
                "SI",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        // Removing the row shifts every later position down by one, which is why
                        // tactilSelFlag is raised so the next tap does not reset a row through the
                        // old lastSelected.
                        filteredTrips.remove(i);
                        tactilSelFlag = true;
                        adapter.notifyDataSetChanged();
                        Toast_Dynamic.successMessage(getBaseContext(), "Punto de Control Eliminado");
                    }
                });

        builder1.setNegativeButton(
                "NO",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();

                    }
                });

        builder1.show();

    }

    /**
     * Runs before onCreate, so the locale wrapper applies to every resource string the activity
     * loads.
     */
    @Override
    public void attachBaseContext(Context newBase) {
        // getLanguage returns the ISO code, such as "en", and that code is what LocaleHelper
        // receives.
        Locale locale = Locale.getDefault();
        String lang = locale.getLanguage();

        super.attachBaseContext(LocaleHelper.onAttach(newBase, lang));
    }

    /**
     * Converts density-independent pixels to pixels for the current screen. On a density of 2.0,
     * 50dp becomes 100, and the cast drops any fraction.
     */
    public final int  dpToPx(int dp) {

        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Shows the driving-style panel and frames the start and finish markers.
     * LatLngBounds.Builder.build() throws IllegalStateException with no points, so markers must
     * already hold at least one marker; drawTripOverlay adds both before the first call.
     */
    public final void  fitCameraToMarkers() {

        tipoConduccion.setVisibility(View.VISIBLE);
        tipoConduccion.bringToFront();


        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (Marker marker : markers) {
            builder.include(marker.getPosition());
        }
        LatLngBounds bounds = builder.build();

        // The helper adjusts the bounds before use; the camera then keeps 150 px of padding around
        // them.
        bounds = commonFunctions.adjustBoundsForMaxZoomLevel(bounds);

        // When the framing animation finishes, a second animation tilts the view to 55 degrees
        // while keeping its target, zoom and bearing. A cancelled animation skips the tilt.
        map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 150),
                new GoogleMap.CancelableCallback() {
                    @Override
                    public void onFinish() {
                        map.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder(map.getCameraPosition()).tilt(55).build()));
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    /**
     * Returns the route colour for point i and counts it in one of the three driving-style totals.
     * Speed and limit arrive unconverted, but both are in the same unit, so the comparison holds.
     */
    public int speedToColor(int i, double speed, double limitSpeed) {
        int color = 0;

        // Over the limit, a speed more than 5% above it is red and impulsive, and anything up to
        // 5% above is orange and moderate. With a limit of 20 the cut-off is 21: 21 is orange and
        // 21.5 is red. A limit of 0 makes any positive speed red.
        if (speed > limitSpeed) {
            if (speed > limitSpeed * 1.05) {
                color = Color.rgb(255, 0, 0);
                impulsiveTrip++;
            } else {
                color = Color.rgb(255, 170, 0);
                moderateTrip++;
            }
        } else {

            // At or under the limit, the row's event code chooses red, orange or green. An index
            // past trackingTrips returns 0 and adds to no counter.
            if (i < trackingTrips.size()) {

                if (trackingTrips.get(i).getEvent().equals(commonFunctions.eventcode(getResources().getString(R.string.event_aceleration), context))
                        || trackingTrips.get(i).getEvent().equals(commonFunctions.eventcode(getResources().getString(R.string.event_limitspeed), context))
                        || trackingTrips.get(i).getEvent().equals(commonFunctions.eventcode(getResources().getString(R.string.event_overspeed_gforce_gyre), context))
                        || trackingTrips.get(i).getEvent().equals(commonFunctions.eventcode(getResources().getString(R.string.event_breaking), context))) {
                    color = Color.rgb(255, 0, 0);
                    impulsiveTrip++;
                } else if (trackingTrips.get(i).getEvent().equals(commonFunctions.eventcode(getResources().getString(R.string.event_aceleration_pronunciate), context))
                        || trackingTrips.get(i).getEvent().equals(commonFunctions.eventcode(getResources().getString(R.string.event_breaking_pronunciate), context))
                        || trackingTrips.get(i).getEvent().equals(commonFunctions.eventcode(getResources().getString(R.string.event_gyre_gforce_overspeed_pronunciate), context))) {
                    color = Color.rgb(255, 170, 0);
                    moderateTrip++;
                } else {
                    color = Color.GREEN;
                    calmTrip++;
                }

            } //if (i < trackingTrips.size())
        }

        return color;
    }

    /**
     * Opens the incident dialog for a row. idTrip is a position in filteredTrips, not a trip
     * number, and it is what the template's incident number receives.
     */
    public void showMultiChoiceIncidents(final int idTrip) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogThemeException);

        final View view = getLayoutInflater().inflate(R.layout.viajes_dialog_incidents, null);

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(view);

        final RelativeLayout div_signal = (RelativeLayout) view.findViewById(R.id.signal_value);


        final RelativeLayout div_Comment = (RelativeLayout) view.findViewById(R.id.input_comment);

        // Filled once when the dialog opens. $Comment stays in the template and is replaced with
        // what was typed when the mail is sent.
        final String Comment = getResources().getString(R.string.Incident_Email)
                .replace("$email", commonFunctions.getPersonEmail(context))
                .replace("$IncidentNumber", String.valueOf(idTrip))
                .replace("$IncidentId", "23456")
                .replace("$Place", (filteredTrips.get(idTrip).get_Description() != null) ?
                        filteredTrips.get(idTrip).get_Description() : getResources().getString(R.string.NoAddress))
                .replace("$Event", filteredTrips.get(idTrip).getEvent())
                .replace("$EvDate", filteredTrips.get(idTrip).getTime())
                .replace("$IncidentDate", new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault()).format(new Date()));


        cajaComentario = (EditText) view.findViewById(R.id.comment);

        final TextView comentario = (TextView) view.findViewById(R.id.textComment);

        // The GPS, brake and curve choices hide the speed panel, show the comment box with their
        // own hint text and focus it. The speed choice does the opposite.
        final RadioButton radio1 = (RadioButton) view.findViewById(R.id.RadioButton_GPS);
        radio1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {

                    if (div_signal.isShown()) {
                        div_signal.setVisibility(View.GONE);
                    }


                    div_Comment.setVisibility(View.VISIBLE);
                    comentario.setText(R.string.right_gps);
                    comentario.setVisibility(View.VISIBLE);
                    cajaComentario.setVisibility(View.VISIBLE);
                    cajaComentario.setInputType(InputType.TYPE_CLASS_TEXT);
                    focusCommentField();
                }
            }
        });

        final RadioButton radio2 = (RadioButton) view.findViewById(R.id.RadioButton_Speed);
        radio2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {

                    // The keyboard is hidden because this choice shows the seek bar instead of the
                    // comment box.
                    hideKeyboard(view);

                    final SeekBar seekBar = (SeekBar) view.findViewById(R.id.seekBarSpeed);
                    final ImageView signal = (ImageView) view.findViewById(R.id.signal);


                    if (div_Comment.isShown()) {
                        div_Comment.setVisibility(View.GONE);
                    }

                    div_signal.setVisibility(View.VISIBLE);

                    // Each time this button becomes checked, the progress moves up by 10 before
                    // the listener is attached.
                    seekBar.incrementProgressBy(10);
                    SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                            // Progress is snapped into bands of ten, each with its own sign image
                            // and typeKM value. Up to 20 snaps to 10 with the a20 image, 21 to 30
                            // snaps to 30, and so on up to 121 to 130, which snaps to 130.
                            // setProgress re-enters this method with the snapped value, which
                            // falls in the same band and sets the same value, so the re-entry
                            // stops there. Values above 130 leave typeKM unchanged.
                            if (progress <= 10 + 10) {
                                seekBar.setProgress((int) 10);
                                signal.setImageDrawable(getBaseContext().getDrawable(R.drawable.a20));
                                typeKM = "5.55";
                            }
                            if (progress > 10 + 10 && progress <= 10 + 10 + 10) {
                                seekBar.setProgress((int) 30);
                                signal.setImageDrawable(getBaseContext().getDrawable(R.drawable.a30));
                                typeKM = "8.33";
                            }
                            if (progress > 10 + 10 + 10 && progress <= 10 + 10 + 10 + 10) {
                                seekBar.setProgress((int) 40);
                                signal.setImageDrawable(getBaseContext().getDrawable(R.drawable.a40));
                                typeKM = "11.11";
                            }
                            if (progress > 10 + 10 + 10 + 10 && progress <= 10 + 10 + 10 + 10 + 10) {
                                seekBar.setProgress((int) 50);
                                signal.setImageDrawable(getBaseContext().getDrawable(R.drawable.a50));
                                typeKM = "13.88";
                            }
                            if (progress > 10 + 10 + 10 + 10 + 10 && progress <= 10 + 10 + 10 + 10 + 10 + 10) {
                                seekBar.setProgress((int) 60);
                                signal.setImageDrawable(getBaseContext().getDrawable(R.drawable.a60));
                                typeKM = "16.66";
                            }
                            if (progress > 10 + 10 + 10 + 10 + 10 + 10 && progress <= 10 + 10 + 10 + 10 + 10 + 10 + 10) {
                                seekBar.setProgress((int) 70);
                                signal.setImageDrawable(getBaseContext().getDrawable(R.drawable.a70));
                                typeKM = "19.44";
                            }
                            if (progress > 10 + 10 + 10 + 10 + 10 + 10 + 10 && progress <= 10 + 10 + 10 + 10 + 10 + 10 + 10 + 10) {
                                seekBar.setProgress((int) 80);
                                signal.setImageDrawable(getBaseContext().getDrawable(R.drawable.a80));
                                typeKM = "22.22";
                            }
                            if (progress > 10 + 10 + 10 + 10 + 10 + 10 + 10 + 10 && progress <= 10 + 10 + 10 + 10 + 10 + 10 + 10 + 10 + 10) {
                                seekBar.setProgress((int) 90);
                                signal.setImageDrawable(getBaseContext().getDrawable(R.drawable.a90));
                                typeKM = "25";
                            }
                            if (progress > 10 + 10 + 10 + 10 + 10 + 10 + 10 + 10 + 10 && progress <= 10 + 10 + 10 + 10 + 10 + 10 + 10 + 10 + 10 + 10) {
                                seekBar.setProgress((int) 100);
                                signal.setImageDrawable(getBaseContext().getDrawable(R.drawable.a100));
                                typeKM = "27.77";
                            }
                            if (progress > 10 + 10 + 10 + 10 + 10 + 10 + 10 + 10 + 10 + 10 && progress <= 10 + 10 + 10 + 10 + 10 + 10 + 10 + 10 + 10 + 10 + 10) {
                                seekBar.setProgress((int) 110);
                                signal.setImageDrawable(getBaseContext().getDrawable(R.drawable.a110));
                                typeKM = "30.55";
                            }
                            if (progress > 10 + 10 + 10 + 10 + 10 + 10 + 10 + 10 + 10 + 10 + 10 && progress <= 10 + 10 + 10 + 10 + 10 + 10 + 10 + 10 + 10 + 10 + 10 + 10) {
                                seekBar.setProgress((int) 120);
                                signal.setImageDrawable(getBaseContext().getDrawable(R.drawable.a120));
                                typeKM = "33.33";
                            }
                            if (progress > 10 + 10 + 10 + 10 + 10 + 10 + 10 + 10 + 10 + 10 + 10 + 10 && progress <= 10 + 10 + 10 + 10 + 10 + 10 + 10 + 10 + 10 + 10 + 10 + 10 + 10) {
                                seekBar.setProgress((int) 130);
                                signal.setImageDrawable(getBaseContext().getDrawable(R.drawable.a130));
                                typeKM = "36.11";
                            }
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {

                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {

                        }
                    };
                    seekBar.setOnSeekBarChangeListener(seekListener);
                    // The listener is called once by hand, so typeKM and the sign image match the
                    // current progress even if the user sends without moving the bar.
                    seekListener.onProgressChanged(seekBar, seekBar.getProgress(), false);
                }
            }
        });


        final RadioButton radio3 = (RadioButton) view.findViewById(R.id.RadioButton_Break);
        radio3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {

                    if (div_signal.isShown()) {
                        div_signal.setVisibility(View.GONE);
                    }

                    div_Comment.setVisibility(View.VISIBLE);
                    comentario.setText(R.string.right_break);
                    comentario.setVisibility(View.VISIBLE);
                    cajaComentario.setVisibility(View.VISIBLE);
                    cajaComentario.setInputType(InputType.TYPE_CLASS_TEXT);
                    focusCommentField();
                }
            }
        });

        final RadioButton radio4 = (RadioButton) view.findViewById(R.id.RadioButton_Curve);
        radio4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {

                    if (div_signal.isShown()) {
                        div_signal.setVisibility(View.GONE);
                    }

                    div_Comment.setVisibility(View.VISIBLE);
                    comentario.setText(R.string.right_curve);
                    comentario.setVisibility(View.VISIBLE);
                    cajaComentario.setVisibility(View.VISIBLE);
                    cajaComentario.setInputType(InputType.TYPE_CLASS_TEXT);
                    focusCommentField();
                }
            }
        });


        builder.setView(view)
                // Add action buttons
                .setPositiveButton(R.string.builder_enviar, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // With the speed choice, the row and typeKM are posted through HTTP_Async
                        // and no mail is sent. Otherwise the subject lists the four choices, with
                        // " - " for each unchecked one. With only the curve choice checked it
                        // reads " -  -  - " followed by the curve string.
                        if (radio2.isChecked()) {
                            HTTP_Async.insert_update_road(Boolean.TRUE, context, filteredTrips.get(idTrip), typeKM, "False");
                        } else {
                            incidentSummary = (radio1.isChecked()) ? getResources().getString(R.string.Chk_GPS_Incident) : " - ";
                            incidentSummary += (radio2.isChecked()) ? getResources().getString(R.string.Chk_Speed_Incident) : " - ";
                            incidentSummary += (radio3.isChecked()) ? getResources().getString(R.string.Chk_Break_Incident) : " - ";
                            incidentSummary += (radio4.isChecked()) ? getResources().getString(R.string.Chk_Curve_Incident) : "";
                            // The typed text fills the $Comment placeholder that was left in the
                            // template when the dialog opened.
                            comment = Comment.replace("$Comment", cajaComentario.getText().toString());
                            sendMail("info@company.example"
                                    , "Nueva Incidencia: " + incidentSummary
                                    , comment);
                        }
                        dialog.cancel();
                    }
                })
                .setNegativeButton(R.string.builder_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }

                });

        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Focuses the comment box. The keyboard is shown from a posted task, so it runs after the
     * visibility and input-type changes made just before have been applied.
     */
    public final void focusCommentField() {
        cajaComentario.requestFocus();

        cajaComentario.post(() -> {
            InputMethodManager imm
                    = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(cajaComentario, InputMethodManager.SHOW_IMPLICIT);
        });
    }

    // Resizes the map area below the trip summary; half height while an event is shown
    public final void updateMapLayout(boolean expanded) {
        // With a measured height of 1200, an expanded map is 600 tall with a sheet peek of 700.
        // Collapsed, the map fills its parent and the peek drops to 150 px. The width is the one
        // measured in onMapLoaded.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mapWidth,
                expanded ? mapHeight / 2 : RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.BELOW, R.id.TripSumary);
        viajes_mapa.setLayoutParams(params);
        viajes_mapa.invalidate();
        if (!expanded) {
            bottomSheet.setPeekHeight(150);
        } else {
            bottomSheet.setPeekHeight(mapHeight / 2 + 100);
        }
    }

    /**
     * Sends a plain-text mail through the app's Mail helper with the given recipient, subject and
     * body.
     */
    public final void sendMail(String mailAddress, String messTitle, String messBody) {
        new Mail(Viajes_DetalleViajeMapa.this
                , mailAddress
                , messTitle
                , messBody
                , "text"
                , true).execute();
    }

    /**
     * Colours every route point, draws the route, and writes the three driving-style percentages.
     */
    public final void updateStatistics() {

        List<ColoredPoints> locations = new ArrayList<>();

        // Starts at the first point, so the line starts where the start marker stands. For 12
        // points, 12 points are coloured and the percentages below divide by 12.
        for (int i = 0; i < trackingTrips.size(); i++) {

            locations.add(new ColoredPoints(
                    new LatLng(trackingTrips.get(i).get_Latitude(), trackingTrips.get(i).get_Longitude()),
                    speedToColor(i, trackingTrips.get(i).getSpeed(), trackingTrips.get(i).getLimitSpeed())));

        }


        // ADD NEW TRIP POLYLINE
        drawPolylines(locations);

        // Each counter is divided by the number of points and rounded to a whole percent: 3
        // moderate points out of 12 show "25% Moderada".
        int numberOfLocations = trackingTrips.size();


        // Caps calm points at the point count, so the calm percentage cannot go above 100.
        calmTrip = Math.min(calmTrip, numberOfLocations);
        try {

            tipoConduccion.setVisibility(View.VISIBLE);

            String moderate = new DecimalFormat("##").format(Math.round(moderateTrip / numberOfLocations * 100));
            moderate = moderate + "% Moderada";
            moderateLabel.setText(moderate);

            String impulsive = new DecimalFormat("##").format(Math.round(impulsiveTrip / numberOfLocations * 100));
            impulsive = impulsive + "% Impulsiva";
            aggressiveLabel.setText(impulsive);

            String calm = new DecimalFormat("##").format(Math.round(calmTrip / numberOfLocations * 100));
            calm = calm + "% Tranquila";
            calmLabel.setText(calm);

        } catch (Exception e) {
            // A failure while filling the labels is only printed, so the route stays drawn even if
            // the labels are not updated.
            e.printStackTrace();
        }
    }

    /**
     * Splits the points into runs of the same colour and draws one polyline per run. At a colour
     * change, the new point both closes the current run and starts the next, so the segments meet
     * without gaps. Colours G, G, R, R, G give a green line p0 to p2, a red line p2 to p4, and a
     * final green line holding only p4. polyline keeps only the last line drawn.
     */
    public final void drawPolylines(List<ColoredPoints> locations) {
        // If less than 2 points are found do not draw a polyline
        if (locations.size() < 2) {
            return;
        }

        int colorTemp;

        colorTemp = locations.get(0).color;

        ColoredPoints loc;
        List<LatLng> AL = new ArrayList<>();

        AL.add(locations.get(0).coords);


        for (int i = 1; i < locations.size(); i++) {

            loc = locations.get(i);

            if (loc.color == colorTemp) {
                AL.add(loc.coords);

            } else {
                AL.add(loc.coords);
                polyline = map.addPolyline(new PolylineOptions().addAll(AL).color(colorTemp).width(15));
                colorTemp = loc.color;
                AL.clear();
                AL.add(loc.coords);

            }
        }
        polyline = map.addPolyline(new PolylineOptions().addAll(AL).color(colorTemp).width(15));

    }

    /**
     * Draws the start marker, the event circles, the coloured route and the finish marker, and
     * registers the load, info window click and info window adapter callbacks. The start and
     * finish snippets read filteredTrips' first and last rows, so an empty filteredTrips throws
     * IndexOutOfBoundsException here.
     */
    public final void drawTripOverlay() {

        LatLng pos = new LatLng(trackingTrips.get(0).get_Latitude(), trackingTrips.get(0).get_Longitude());

        if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
            // The my-location layer turned on in onMapReady is turned off again while the trip is
            // shown; the call is only made under the same permission check.
            map.setMyLocationEnabled(false);
        }

        // Starts at zoom 13 on the first point; onMapLoaded later reframes the camera on the start
        // and finish markers.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(pos, 13f));

        Marker point1 = map.addMarker(new MarkerOptions()
                .title(getResources().getString(R.string.event_start_trip))
                .snippet(filteredTrips.get(0).get_Description())
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.google_mark_green))
                .position(pos));

        markers.add(point1);

        // Circles skip the first row and the last two. With 10 rows, rows 1 to 7 are checked. Each
        // circle's radius is twice the row's accuracy in metres, so an accuracy of 8 gives a 16 m
        // circle. The stroke colour groups the event codes, and the fill is a translucent grey
        // except for one turn code.
        for (int i = 1; i < trackingTrips.size() - 2; i++) {
            if (trackingTrips.get(i).getEvent().equals(commonFunctions.eventcode(getResources().getString(R.string.event_breaking), context))) {


                map.addCircle(new CircleOptions()
                        .center(new LatLng(trackingTrips.get(i).get_Latitude(), trackingTrips.get(i).get_Longitude()))
                        .radius(trackingTrips.get(i).getAccuracy() * 2.0)
                        .strokeWidth(15)
                        .strokeColor(Color.CYAN)
                        .fillColor(0x55606060));

            } else if
            (trackingTrips.get(i).getEvent().equals(commonFunctions.eventcode(getResources().getString(R.string.event_breaking_moderate), context))) {


                map.addCircle(new CircleOptions()
                        .center(new LatLng(trackingTrips.get(i).get_Latitude(), trackingTrips.get(i).get_Longitude()))
                        .radius(trackingTrips.get(i).getAccuracy() * 2.0)
                        .strokeWidth(15)
                        .strokeColor(Color.CYAN)
                        .fillColor(0x55606060));

            } else if
            (trackingTrips.get(i).getEvent().equals(commonFunctions.eventcode(getResources().getString(R.string.event_breaking_pronunciate), context))) {


                map.addCircle(new CircleOptions()
                        .center(new LatLng(trackingTrips.get(i).get_Latitude(), trackingTrips.get(i).get_Longitude()))
                        .radius(trackingTrips.get(i).getAccuracy() * 2.0)
                        .strokeWidth(15)
                        .strokeColor(Color.CYAN)
                        .fillColor(0x55606060));

            } else if
            (trackingTrips.get(i).getEvent().equals(commonFunctions.eventcode(getResources().getString(R.string.event_overspeed_gforce_gyre), context))) {


                map.addCircle(new CircleOptions()
                        .center(new LatLng(trackingTrips.get(i).get_Latitude(), trackingTrips.get(i).get_Longitude()))
                        .radius(trackingTrips.get(i).getAccuracy() * 2.0)
                        .strokeWidth(15)
                        .strokeColor(Color.YELLOW)
                        .fillColor(0x55606060));

            } else if
            (trackingTrips.get(i).getEvent().equals(commonFunctions.eventcode(getResources().getString(R.string.event_gyre_gforce_overspeed_pronunciate), context))) {


                map.addCircle(new CircleOptions()
                        .center(new LatLng(trackingTrips.get(i).get_Latitude(), trackingTrips.get(i).get_Longitude()))
                        .radius(trackingTrips.get(i).getAccuracy() * 2.0)
                        .strokeWidth(15)
                        .strokeColor(Color.YELLOW)
                        .fillColor(0x55606060));

            } else if
            (trackingTrips.get(i).getEvent().equals(commonFunctions.eventcode(getResources().getString(R.string.event_gyre_gforce_overspeed_moderate), context))) {


                map.addCircle(new CircleOptions()
                        .center(new LatLng(trackingTrips.get(i).get_Latitude(), trackingTrips.get(i).get_Longitude()))
                        .radius(trackingTrips.get(i).getAccuracy() * 2.0)
                        .strokeWidth(15)
                        .strokeColor(Color.YELLOW)
                        .fillColor(0x55606060));

            } else if
            (trackingTrips.get(i).getEvent().equals(commonFunctions.eventcode(getResources().getString(R.string.event_gyre_gforce_overspeed), context))) {


                map.addCircle(new CircleOptions()
                        .center(new LatLng(trackingTrips.get(i).get_Latitude(), trackingTrips.get(i).get_Longitude()))
                        .radius(trackingTrips.get(i).getAccuracy() * 2.0)
                        .strokeWidth(15)
                        .strokeColor(Color.YELLOW)
                        .fillColor(0x55F44336));

            } else if
            (trackingTrips.get(i).getEvent().equals(commonFunctions.eventcode(getResources().getString(R.string.event_overspeed_gyre), context))) {


                map.addCircle(new CircleOptions()
                        .center(new LatLng(trackingTrips.get(i).get_Latitude(), trackingTrips.get(i).get_Longitude()))
                        .radius(trackingTrips.get(i).getAccuracy() * 2.0)
                        .strokeWidth(15)
                        .strokeColor(Color.GREEN)
                        .fillColor(0x55606060));
            } else if
            (trackingTrips.get(i).getEvent().equals(commonFunctions.eventcode(getResources().getString(R.string.event_limitspeed), context))) {


                map.addCircle(new CircleOptions()
                        .center(new LatLng(trackingTrips.get(i).get_Latitude(), trackingTrips.get(i).get_Longitude()))
                        .radius(trackingTrips.get(i).getAccuracy() * 2.0)
                        .strokeWidth(15)
                        .strokeColor(Color.RED)
                        .fillColor(0x55606060));

            } else if
            (trackingTrips.get(i).getEvent().equals(commonFunctions.eventcode(getResources().getString(R.string.event_aceleration), context))) {


                map.addCircle(new CircleOptions()
                        .center(new LatLng(trackingTrips.get(i).get_Latitude(), trackingTrips.get(i).get_Longitude()))
                        .radius(trackingTrips.get(i).getAccuracy() * 2.0)
                        .strokeWidth(15)
                        .strokeColor(Color.parseColor("#FD9B32"))
                        .fillColor(0x55606060));
            } else if
            (trackingTrips.get(i).getEvent().equals(commonFunctions.eventcode(getResources().getString(R.string.event_aceleration_moderate), context))) {


                map.addCircle(new CircleOptions()
                        .center(new LatLng(trackingTrips.get(i).get_Latitude(), trackingTrips.get(i).get_Longitude()))
                        .radius(trackingTrips.get(i).getAccuracy() * 2.0)
                        .strokeWidth(15)
                        .strokeColor(Color.parseColor("#FD9B32"))
                        .fillColor(0x55606060));
            } else if
            (trackingTrips.get(i).getEvent().equals(commonFunctions.eventcode(getResources().getString(R.string.event_aceleration_pronunciate), context))) {


                map.addCircle(new CircleOptions()
                        .center(new LatLng(trackingTrips.get(i).get_Latitude(), trackingTrips.get(i).get_Longitude()))
                        .radius(trackingTrips.get(i).getAccuracy() * 2.0)
                        .strokeWidth(15)
                        .strokeColor(Color.parseColor("#FD9B32"))
                        .fillColor(0x55606060));
            }
        }


        // Only the polyline currently held in the field is removed; on the first call it is still
        // null.
        if (polyline != null)
            polyline.remove();

        // Must run after the circles so the route is drawn over them, and it sets the percentage
        // labels.
        updateStatistics();

        pos = new LatLng(trackingTrips.get(trackingTrips.size() - 1).get_Latitude(), trackingTrips.get(trackingTrips.size() - 1).get_Longitude());

        Marker point2 = map.addMarker(new MarkerOptions()
                .title(getResources().getString(R.string.event_finish_trip))
                .snippet(filteredTrips.get(filteredTrips.size() - 1).get_Description())
                .visible(true)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.google_mark_red))
                .position(pos));


        markers.add(point2);

        // Runs once the map has rendered, when the map view has its final size. It records that
        // size for updateMapLayout, registers the sheet callback, frames the markers and hides the
        // loading dialog opened in onCreate.
        map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {

                mapHeight = viajes_mapa.getHeight();

                mapWidth = viajes_mapa.getWidth();

                // Expanding the sheet halves the map and hides the driving-style panel. Collapsing
                // restores full height, shows the panel and reframes the start and finish markers.
                bottomSheet.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                    @Override
                    public void onStateChanged(@NonNull View sheetView, int newState) {
                        switch (newState) {
                            case BottomSheetBehavior.STATE_EXPANDED:
                                updateMapLayout(true);

                                tipoConduccion.setVisibility(View.GONE);
                                break;
                            case BottomSheetBehavior.STATE_COLLAPSED:
                                updateMapLayout(false);

                                bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);

                                tipoConduccion.setVisibility(View.VISIBLE);

                                fitCameraToMarkers();
                                break;
                        }

                    }

                    @Override
                    public void onSlide(@NonNull View sheetView, float slideOffset) {
                    }
                });
                fitCameraToMarkers();
                commonFunctions.hideProgressDialog(mProgressDialog);
            }
        });

        // Clicking an event marker's info window removes that marker. The start and finish markers
        // are recognised by title and stay.
        map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {

                if (!marker.getTitle().equals(getResources().getString(R.string.event_start_trip)) &&
                        !marker.getTitle().equals(getResources().getString(R.string.event_finish_trip))) {

                    marker.remove();

                }
            }
        });

        // getInfoWindow supplies the whole window, so getInfoContents is not used while
        // getInfoWindow returns a view.
        map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

            @Override
            public View getInfoWindow(Marker marker) {
                View view = getLayoutInflater().inflate(R.layout.info_marker_tracking_detail, null);

                LatLng posMarker = marker.getPosition();

                TextView lblStatus = (TextView) view.findViewById(R.id.title_info_view);
                TextView lblFecha = (TextView) view.findViewById(R.id.snipet_1);
                TextView lblDir = (TextView) view.findViewById(R.id.snipet_2);
                TextView posicionGPS = (TextView) view.findViewById(R.id.snipet_3);
                TextView GPS = (TextView) view.findViewById(R.id.snipet_4);
                ImageView imgEvent = (ImageView) view.findViewById(R.id.image_marker);

                if (marker.getTitle().equals(getResources().getString(R.string.event_start_trip)) ||
                        marker.getTitle().equals(getResources().getString(R.string.event_finish_trip))) {
                    lblStatus.setText(marker.getTitle());
                    lblFecha.setText("");
                    if (marker.getTitle().equals(getResources().getString(R.string.event_start_trip))) {
                        imgEvent.setImageResource(R.drawable.inicio_viaje);
                        lblDir.setText((filteredTrips.get(0)).get_Description());
                    } else {
                        imgEvent.setImageResource(R.drawable.fin_viaje);
                        lblDir.setText((filteredTrips.get(filteredTrips.size() - 1)).get_Description());
                    }
                } else {

                    // Event markers take their text from the shared fields of the last tapped row,
                    // not from the marker itself.
                    lblStatus.setText(commonFunctions.getEvent(eventCode, context));
                    lblFecha.setText(getResources().getString(R.string.txt_speed)
                            + " " + speed + " " + getResources().getString(R.string.txt_limit_allowed) + " " + limitSpeed);
                    String address;

                    address = description;

                    // Without a description, the window shows the marker's coordinates to six
                    // decimals, so 12.3456789 becomes "12.345679".
                    if (address == null || address.isEmpty()) {
                        address = "(" + new DecimalFormat("##.######").format(posMarker.latitude) + " ,  " + new DecimalFormat("##.######").format(posMarker.longitude) + ")";
                    }
                    lblDir.setText(address);

                    GPS.setText("GPS: " + accuracy + "m. - "
                            + "Satelites: " + satellites + " - " + "Altitud: " + altitude + " - " + "Ang: " + angle + "\u00ba" + " - " + "Gs: " + gforce);
                    // Brake codes and the limit and acceleration codes must match exactly, but the
                    // turn codes match as substrings. Any event code that contains one of those
                    // five codes therefore gets the curve image, unless it already matched a brake
                    // code.
                    if (eventCode.equals(commonFunctions.eventcode(getResources().getString(R.string.event_breaking), context)) ||
                            eventCode.equals(commonFunctions.eventcode(getResources().getString(R.string.event_breaking_moderate), context)) ||
                            eventCode.equals(commonFunctions.eventcode(getResources().getString(R.string.event_breaking_pronunciate), context))) {
                        imgEvent.setImageResource(R.drawable.frenazo);
                    } else if (eventCode.contains(commonFunctions.eventcode(getResources().getString(R.string.event_overspeed_gyre), context)) ||
                            eventCode.contains(commonFunctions.eventcode(getResources().getString(R.string.event_overspeed_gforce_gyre), context)) ||
                            eventCode.contains(commonFunctions.eventcode(getResources().getString(R.string.event_gyre_gforce_overspeed_moderate), context)) ||
                            eventCode.contains(commonFunctions.eventcode(getResources().getString(R.string.event_gyre_gforce_overspeed_pronunciate), context)) ||
                            eventCode.contains(commonFunctions.eventcode(getResources().getString(R.string.event_gyre_gforce_overspeed), context))) {
                        imgEvent.setImageResource(R.drawable.curvas);
                    } else {
                        if (eventCode.equals(commonFunctions.eventcode(getResources().getString(R.string.event_limitspeed), context)))
                            imgEvent.setImageResource(R.drawable.exceso_velocidad);
                        else if (eventCode.equals(commonFunctions.eventcode(getResources().getString(R.string.event_aceleration), context)) ||
                                eventCode.equals(commonFunctions.eventcode(getResources().getString(R.string.event_aceleration_moderate), context)) ||
                                eventCode.equals(commonFunctions.eventcode(getResources().getString(R.string.event_aceleration_pronunciate), context)))
                            imgEvent.setImageResource(R.drawable.aceleracion);
                    }
                }

                return view;

            }

            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }
        });


    }
}
