/*
 * Lets the user review the speed events of a trip on a map and list, set a road's speed limit with
 * a seek bar and send it through HTTP_Async. onCreate reads the trip keys from the intent, loads
 * rows with loadTrips and requests the map; onMapReady stores it and calls AsignarListView, which
 * builds the adapter and the row-click handler. Opening a row marks it 999, adds a bouncing marker
 * and calls SpeedLimitEditor, whose seek bar fills selectedSpeedLimit for update_speedlimit and
 * saveRoad. State lives in public fields reached through static accessors, and the menu switches
 * between the deduplicated simple view and the full trip.
 */
package com.obnovia.main;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.obnovia.R;
import com.obnovia.provider.ObnoViaDatabase;
import com.obnovia.structures.obnovia.ST_Viajes_TrackingTrip;
import com.obnovia.utils.BackEnd.HTTP_Async;
import com.obnovia.utils.Locale.LocaleHelper;
import com.obnovia.utils.Views.Toast_Dynamic;
import com.obnovia.utils.commonFunctions;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The activity is its own map callback, so the map arrives in onMapReady, and the list with its
 * click handler is first built there.
 */
public class Viajes_Change_SpeedLimits extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Name of the private SharedPreferences file that holds the "LimitMessage" flag; onCreate
     * assigns it again with the same value.
     */
    public static String NombrePreferencias = "obnovia";
    /**
     * Rows shown in the list, each flagged 100 when closed and 999 when open. The field is
     * replaced by loadTrips, loadFullTrip and the full-view branch of saveRoad, and rows are
     * removed from it by the simple-view branch of saveRoad.
     */
    public ArrayList<ST_Viajes_TrackingTrip> trips;
    /**
     * Markers added for opened rows in the full view; cleanMarker takes them off the map by
     * position but leaves them in this list.
     */
    public ArrayList<Marker> markers = new ArrayList<>();
    /**
     * Scratch list used by the full-view save to collect the rows that were not sent, which then
     * become the new trips.
     */
    public ArrayList<ST_Viajes_TrackingTrip> keptTrips = new ArrayList<>();
    public SpeedLimitAdapter adapter;
    public BottomSheetBehavior bottomSheet;
    public Context contexto;
    /**
     * In the simple view currentMarker is the marker of the row opened last, and previousMarker is
     * the one recorded at the end of the click before, removed when another row is opened.
     */
    public Marker currentMarker = null, previousMarker = null;
    /**
     * simpleView selects the deduplicated list; roadtypeChanged follows the road-type check box;
     * isStreetNumber is set from the row description in SpeedLimitEditor and drives the seek bar
     * validation.
     */
    public boolean simpleView = true, roadtypeChanged = false, isStreetNumber = false;
    /**
     * Cleared by the seek bar validation when the chosen value breaks a rule; in the simple view
     * saveRoad sends nothing while it is false, unless the road type was changed.
     */
    public boolean canEdit = false;
    /**
     * True while a street view request is in progress, so repeated taps on the street view icon do
     * not open the screen twice.
     */
    public boolean stview = false;
    public boolean lastTrip;
    /**
     * ventadapter is the position of the row clicked last in the simple view, or -1. The marker
     * code in the click handler runs only while SELECT_SPEEDLIMIT_ICON is 0, the default value of
     * an int field.
     */
    public int ventadapter = -1, SELECT_SPEEDLIMIT_ICON;
    /**
     * Request code for the street view screen; onActivityResult compares against it to clear
     * stview.
     */
    public int REQUEST_CODE = 100;
    /**
     * Trip number and start and end dates from the intent extras; loadTrips and loadFullTrip pass
     * them to the database query.
     */
    public String NumeroViaje, FechaViaje, FechaFinViaje;
    /**
     * Limit text written by the seek bar listener and sent by saveRoad; it is null until the
     * listener first runs.
     */
    public String selectedSpeedLimit;
    /**
     * Value of "LimitMessage" read once in onCreate; while it is null the update button shows the
     * confirmation dialog before saving.
     */
    public String limit;
    public Button update_limit;
    /**
     * Multiplier from stored speeds to displayed units, chosen in onCreate from the "KMoMP"
     * preference.
     */
    public double speedFactor;
    public Toolbar toolbar;
    public RelativeLayout sheet;
    public MapFragment fragmentoMapa;
    public GoogleMap mapa;
    public ListView lista;
    public SeekBar seekBarSpeed;
    public TextView textView6, errorSL;
    public CheckBox changeRoadType;
    public ImageView streetview;
    public ProgressDialog pdialog;
    public ProgressBar spinner;

    /**
     * Metodo que se ejecuta cuando se clica sobre el boton actualizar informacion de carretera dentro del detalle del
     * evento seleccionado. Se muestra un alertdialog informativo sobre las consecuencias del cambio de carretera.
     */
    public class update_speedlimit implements View.OnClickListener {

        /**
         * Row and list position captured when SpeedLimitEditor builds this listener; each opened
         * row gets a new listener, so the button acts on the row opened last.
         */
        public final ST_Viajes_TrackingTrip tt;
        public final int position;

        public update_speedlimit(ST_Viajes_TrackingTrip tt, int position) {
            this.tt = tt;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // limit is only read in onCreate, so storing "SI" below changes the preference but not
            // this field; the dialog is skipped from the next time the activity is created.
            if (limit == null) {
                LayoutInflater inflater = getLayoutInflater();
                View dialogo = inflater.inflate(R.layout.dialog_speed_limits, null);

                AlertDialog.Builder builder = new AlertDialog.Builder(Viajes_Change_SpeedLimits.this, R.style
                        .DialogMessage);
                // Not cancelable, so the dialog closes only through one of its two buttons.
                builder.setCancelable(false);
                builder.setPositiveButton("SI", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The save runs before the preference is written, so the flag is stored
                        // once the user has confirmed.
                        saveRoad(tt, position);
                        SharedPreferences sharedpreferences = getSharedPreferences(NombrePreferencias, Context
                                .MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedpreferences.edit();
                        editor.putString("LimitMessage", "SI");
                        editor.apply();
                    }
                });
                // The negative button closes the dialog without saving or storing the flag.
                builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.setView(dialogo);

                // The buttons are looked up after show(), once the dialog has created them; the
                // null checks guard each colour change.
                AlertDialog alerta = builder.show();

                //Color del boton Positivo
                Button buttonPositive = alerta.getButton(DialogInterface.BUTTON_POSITIVE);
                if (buttonPositive != null) buttonPositive.setTextColor(ContextCompat.getColor(getBaseContext(),
                        R.color.orange_500));

                //Color del boton Negativo
                Button buttonNegative = alerta.getButton(DialogInterface.BUTTON_NEGATIVE);
                if (buttonNegative != null) buttonNegative.setTextColor(ContextCompat.getColor(getBaseContext(),
                        R.color.color_primary_dark));
            } else {
                // Once the flag has been read as non-null the save runs directly, without asking.
                saveRoad(tt, position);
            }

        }

    }

    /**
     * These static accessors read and write the activity's fields through an explicit instance,
     * and the listeners call them with Viajes_Change_SpeedLimits.this; each setter returns the
     * value it stored.
     */
    public static Context getContext(Viajes_Change_SpeedLimits vcsl) {
        return vcsl.contexto;
    }

    public static SpeedLimitAdapter getAdapter(Viajes_Change_SpeedLimits vcsl) {
        return vcsl.adapter;
    }

    public static BottomSheetBehavior getBottomSheet(Viajes_Change_SpeedLimits vcsl) {
        return vcsl.bottomSheet;
    }

    public static boolean getStview(Viajes_Change_SpeedLimits vcsl) {
        return vcsl.stview;
    }

    public static boolean setStview(Viajes_Change_SpeedLimits vcsl, boolean value) {
        vcsl.stview = value;
        return vcsl.stview;
    }

    public static int getREQUEST_CODE(Viajes_Change_SpeedLimits vcsl) {
        return vcsl.REQUEST_CODE;
    }

    public static ImageView getStreetView(Viajes_Change_SpeedLimits vcsl) {
        return vcsl.streetview;
    }

    /**
     * Forwards to the instance method of the same name, which rebuilds the editor for the given
     * row.
     */
    public static void SpeedLimitEditor(Viajes_Change_SpeedLimits vcsl, ST_Viajes_TrackingTrip tt, int position) {
        vcsl.SpeedLimitEditor(tt, position);
    }

    /**
     * Returns the live list, untyped, so callers cast each element to ST_Viajes_TrackingTrip.
     */
    public static ArrayList getTrip(Viajes_Change_SpeedLimits vcsl) {
        return vcsl.trips;
    }

    public static int setVentadapter(Viajes_Change_SpeedLimits vcsl, int value) {
        vcsl.ventadapter = value;
        return value;
    }

    public static int getVentadapter(Viajes_Change_SpeedLimits vcsl) {
        return vcsl.ventadapter;
    }

    public static Marker getCurrentMarker(Viajes_Change_SpeedLimits vcsl) {
        return vcsl.currentMarker;
    }

    public static Marker setCurrentMarker(Viajes_Change_SpeedLimits vcsl, Marker value) {
        vcsl.currentMarker = value;
        return vcsl.currentMarker;
    }

    public static double getFactor(Viajes_Change_SpeedLimits vcsl) {
        return vcsl.speedFactor;
    }

    public static int getSpeedLimitIcon(Viajes_Change_SpeedLimits vcsl, double d) {
        return vcsl.SpeedLimitIcon(d);
    }

    public static GoogleMap getMap(Viajes_Change_SpeedLimits vcsl) {
        return vcsl.mapa;
    }

    public static void BouncingMarker(Viajes_Change_SpeedLimits vcsl, Marker marker) {
        vcsl.BouncingMarker(marker);
    }

    public static int getSELECT_SPEEDLIMIT_ICON(Viajes_Change_SpeedLimits vcsl) {
        return vcsl.SELECT_SPEEDLIMIT_ICON;
    }

    public static Marker getPreviousMarker(Viajes_Change_SpeedLimits vcsl) {
        return vcsl.previousMarker;
    }

    public static Marker setPreviousMarker(Viajes_Change_SpeedLimits vcsl, Marker value) {
        vcsl.previousMarker = value;
        return vcsl.previousMarker;
    }

    public static SeekBar getSeekBarSpeed(Viajes_Change_SpeedLimits vcsl) {
        return vcsl.seekBarSpeed;
    }

    /**
     * Returns the live full-view marker list, untyped.
     */
    public static ArrayList getMarker(Viajes_Change_SpeedLimits vcsl) {
        return vcsl.markers;
    }

    public static boolean isSimpleView(Viajes_Change_SpeedLimits vcsl) {
        return vcsl.simpleView;
    }

    public static void cleanMarker(Viajes_Change_SpeedLimits vcsl, double lati, double longi) {
        vcsl.cleanMarker(lati, longi);
    }

    public static String getLimit(Viajes_Change_SpeedLimits vcsl) {
        return vcsl.limit;
    }

    public static void saveRoad(Viajes_Change_SpeedLimits vcsl, ST_Viajes_TrackingTrip tt, int position) {
        vcsl.saveRoad(tt, position);
    }

    public static String getNombrePreferencias() {
        return NombrePreferencias;
    }

    public static boolean isRoadtypeChanged(Viajes_Change_SpeedLimits vcsl) {
        return vcsl.roadtypeChanged;
    }

    public static boolean setRoadtypeChanged(Viajes_Change_SpeedLimits vcsl, boolean value) {
        vcsl.roadtypeChanged = value;
        return vcsl.roadtypeChanged;
    }

    public static CheckBox getChangeRoadType(Viajes_Change_SpeedLimits vcsl) {
        return vcsl.changeRoadType;
    }

    public static TextView getErrorSL(Viajes_Change_SpeedLimits vcsl) {
        return vcsl.errorSL;
    }

    public static boolean setCanEdit(Viajes_Change_SpeedLimits vcsl, boolean value) {
        vcsl.canEdit = value;
        return vcsl.canEdit;
    }

    public static boolean isStreet(Viajes_Change_SpeedLimits vcsl) {
        return vcsl.isStreetNumber;
    }

    public static String setSpeedLimit(Viajes_Change_SpeedLimits vcsl, String value) {
        vcsl.selectedSpeedLimit = value;
        return vcsl.selectedSpeedLimit;
    }

    /**
     * Metodo que anima el marker
     */
    public final void BouncingMarker(final Marker marker) {
        // The Handler binds to the calling thread's looper, so BouncingMarker has to be called
        // from a thread that has one, such as the UI thread used by the click handler.
        final Handler handler = new Handler();
        final Interpolator interpolator = new BounceInterpolator();
        // Uptime clock, so the animation does not jump if the wall clock changes.
        final long start = SystemClock.uptimeMillis();

        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                // Elapsed time is spread over 1500 ms and passed through the bounce curve; at 750
                // ms the input is 0.5.
                float t = interpolator.getInterpolation((float) elapsed / 1500);
                // v is the remaining height factor, 1 at the start and 0 at the end, never
                // negative.
                float v = Math.max(1 - t, 0);
                // The vertical anchor is 1 + 14·v: at the start the anchor is 15 icon heights,
                // drawing the icon far above its point, and at the end it is 1, so the icon's
                // bottom centre sits on the position.
                marker.setAnchor(0.5f, 1 + 2 * 7 * v);
                // Repeat animation until t = 1.0 (finish)
                if (t < 1.0) {
                    // The same Runnable re-posts itself every 15 ms until the curve reaches 1.
                    handler.postDelayed(this, 15);
                } else {
                    // After the bounce the marker is left partly transparent.
                    marker.setAlpha((float) 0.75);
                }
            }
        });
    }

    /**
     * Metodo que genera y muestra el listview de recorrido en la actividad
     */
    public final void AsignarListView() {
        // Runs from onMapReady and again on each view switch, so the adapter and click listener
        // are replaced every time; the map must already be stored in mapa.
        lista = (ListView) findViewById(R.id.lista_eventos);
        adapter = new SpeedLimitAdapter();
        lista.setAdapter(adapter);
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            /**
             * Metodo que recoge los eventos de tonar sobre el elemento de la lista.
             */
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
                // The clicked row is read from trips at the click position, so the list and trips
                // have to stay in the same order.
                final ST_Viajes_TrackingTrip tt = (ST_Viajes_TrackingTrip) getTrip(Viajes_Change_SpeedLimits
                        .this).get(position);

                // The simple and full views differ in marker handling: the simple view keeps one
                // open row and one marker, the full view allows many.
                if (isSimpleView(Viajes_Change_SpeedLimits.this)) {
                    // Start and finish rows, identified through commonFunctions.eventcode, cannot
                    // be edited; a click on them only resets the flag, and the return below skips
                    // the marker bookkeeping.
                    if (!tt.getEvent().equals(commonFunctions.eventcode(getResources().getString(R.string
                            .event_start), Viajes_Change_SpeedLimits.getContext(Viajes_Change_SpeedLimits.this))) &&
                            !tt.getEvent().equals(commonFunctions.eventcode(getResources().getString(R.string
                                    .event_finish), Viajes_Change_SpeedLimits.getContext
                                    (
                                    Viajes_Change_SpeedLimits
                                            .this)))) {
                        // 100 means closed, so this click opens the row; any other value closes it
                        // in the else branch.
                        if (tt.getItemList() == 100) {
                            tt.setItemList(999);
                            getAdapter(Viajes_Change_SpeedLimits.this).notifyDataSetChanged();
                            // Expanding the sheet shows the editor controls that SpeedLimitEditor
                            // fills below.
                            getBottomSheet(Viajes_Change_SpeedLimits.this).setState(BottomSheetBehavior
                                    .STATE_EXPANDED);

                            // The street view listener is replaced on every opening, so it always
                            // uses the coordinates and bearing of the row opened last.
                            getStreetView(Viajes_Change_SpeedLimits.this).setOnClickListener(new View
                                    .OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // stview is set before the panorama check and cleared after
                                    // the "no street view" toast or when the street view screen
                                    // returns. While it is true, further taps do nothing.
                                    if (!getStview(Viajes_Change_SpeedLimits.this)) {
                                        setStview(Viajes_Change_SpeedLimits.this, true);

                                        boolean photoFound = commonFunctions.checkStreetViewPanorama
                                                (Viajes_Change_SpeedLimits
                                                        .getContext
                                                                (
                                                        Viajes_Change_SpeedLimits.this),
                                                        new LatLng(tt.get_Latitude(),
                                                                tt.get_Longitude()));

                                        if (photoFound) {
                                            // The street view screen receives the row's latitude,
                                            // longitude and bearing as extras.
                                            Intent intent = new Intent(getBaseContext(),
                                                    Viajes_Show_Speed_StreetView.class);
                                            intent.putExtra("current_lat", tt.get_Latitude());
                                            intent.putExtra("current_lng", tt.get_Longitude());
                                            intent.putExtra("current_bearing", tt.getBearing());

                                            // Started for a result so that onActivityResult can
                                            // clear stview when that screen returns.
                                            startActivityForResult(intent, getREQUEST_CODE(Viajes_Change_SpeedLimits
                                                    .this));
                                        } else {
                                            Toast_Dynamic.successMessage(getBaseContext(), getResources()
                                                    .getString(R.string.toast_no_street_stv));
                                            setStview(Viajes_Change_SpeedLimits.this, false);
                                        }
                                    }
                                }
                            });

                            // Rebuilds the seek bar, road-type box and update button for this row
                            // before the marker is placed.
                            SpeedLimitEditor(tt, position);

                            if (getSELECT_SPEEDLIMIT_ICON(Viajes_Change_SpeedLimits.this) == 0) {
                                LatLng latlng = new LatLng(tt.get_Latitude(), tt.get_Longitude());

                                // The icon comes from SpeedLimitIcon on the stored limit and the
                                // title shows the limit scaled by speedFactor; a stored 13.88 with
                                // factor 3.6 gives round(49.968) = 50 with the km text, and with
                                // 2.236936 gives round(31.05) = 31 with "Mph".
                                setCurrentMarker(Viajes_Change_SpeedLimits.this, getMap(Viajes_Change_SpeedLimits.this)
                                        .addMarker(new MarkerOptions()
                                                .icon(BitmapDescriptorFactory.fromResource(getSpeedLimitIcon
                                                        (Viajes_Change_SpeedLimits.this, ((ST_Viajes_TrackingTrip) getTrip(Viajes_Change_SpeedLimits
                                                                .this).get(position)).getLimitSpeed()))).title(getResources().getString(R.string.txt_speed_limit)
                                                        + " " + Math.round((tt.getLimitSpeed() *
                                                                (double) getFactor(Viajes_Change_SpeedLimits.this)))
                                                        + " " + (getFactor(Viajes_Change_SpeedLimits.this) == 3.6
                                                        ? getResources().getString(R.string.txt_km) : "Mph"))
                                                .draggable(true).position(latlng)));

                                BouncingMarker(Viajes_Change_SpeedLimits.this, getCurrentMarker
                                        (Viajes_Change_SpeedLimits.this));

                                // The info window shows the title built above, so the limit is
                                // visible without tapping the marker.
                                Viajes_Change_SpeedLimits.getCurrentMarker(Viajes_Change_SpeedLimits.this)
                                        .showInfoWindow();

                                // The camera centres 0.001 degrees of latitude north of the row's
                                // point at zoom 16 and tilt 45, keeping the map's current bearing.
                                LatLng fl = new LatLng(latlng.latitude + 0.001, latlng.longitude);
                                CameraPosition cp = new CameraPosition.Builder().target(fl).zoom(16).tilt(45)
                                        .bearing(getMap(Viajes_Change_SpeedLimits.this).getCameraPosition()
                                                .bearing).build();
                                getMap(Viajes_Change_SpeedLimits.this).animateCamera(CameraUpdateFactory
                                        .newCameraPosition(cp));

                                // Simple view keeps one open row. When another row is opened, the
                                // row opened before (ventadapter, -1 until the first click and
                                // again after a save or a switch back to simple view) is
                                // unselected and its marker removed.
                                if (getVentadapter(Viajes_Change_SpeedLimits.this) >= 0) {
                                    // Reopening the row closed last leaves ventadapter equal to
                                    // position, and then no other row is reset.
                                    if (getVentadapter(Viajes_Change_SpeedLimits.this) != position) {
                                        ((ST_Viajes_TrackingTrip) getTrip(Viajes_Change_SpeedLimits.this)
                                                .get(Viajes_Change_SpeedLimits.getVentadapter
                                                        (Viajes_Change_SpeedLimits.this))).setItemList(100);

                                        if (getPreviousMarker(Viajes_Change_SpeedLimits.this) != null)
                                            getPreviousMarker(Viajes_Change_SpeedLimits.this).remove();
                                    }
                                }
                            }
                        } else {
                            // Closing the row in the simple view removes currentMarker, the marker
                            // of the row opened last, and collapses the editor.
                            tt.setItemList(100);
                            getAdapter(Viajes_Change_SpeedLimits.this).notifyDataSetChanged();
                            getCurrentMarker(Viajes_Change_SpeedLimits.this).remove();
                            getBottomSheet(Viajes_Change_SpeedLimits.this).setState(BottomSheetBehavior
                                    .STATE_COLLAPSED);
                            // Cancels seek bar input still pending, so a drag in progress does not
                            // change the limit after the row closes.
                            getSeekBarSpeed(Viajes_Change_SpeedLimits.this).cancelPendingInputEvents();
                        }
                    } else {
                        tt.setItemList(100);
                        getAdapter(Viajes_Change_SpeedLimits.this).notifyDataSetChanged();
                        return;
                    }

                    // Runs after every click except on the start or finish row, so previousMarker
                    // is the marker of the last clicked row even when that click closed it.
                    setPreviousMarker(Viajes_Change_SpeedLimits.this, getCurrentMarker
                            (Viajes_Change_SpeedLimits.this));
                    setVentadapter(Viajes_Change_SpeedLimits.this, position);
                } else {
                    if (!tt.getEvent().equals(commonFunctions.eventcode(getResources().getString(R.string
                            .event_start), Viajes_Change_SpeedLimits.getContext
                            (Viajes_Change_SpeedLimits.this))) &&
                            !tt.getEvent().equals(commonFunctions.eventcode(getResources().getString(R.string
                                    .event_finish), Viajes_Change_SpeedLimits.getContext
                                    (
                                    Viajes_Change_SpeedLimits
                                            .this)))) {
                        // In the full view several rows can be open at once; opening one does not
                        // close the previous one.
                        if (tt.getItemList() == 100) {
                            tt.setItemList(999);
                            getAdapter(Viajes_Change_SpeedLimits.this).notifyDataSetChanged();

                            getStreetView(Viajes_Change_SpeedLimits.this).setOnClickListener(new View
                                    .OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (!getStview(Viajes_Change_SpeedLimits.this)) {
                                        setStview(Viajes_Change_SpeedLimits.this, true);

                                        boolean photoFound = commonFunctions.checkStreetViewPanorama
                                                (Viajes_Change_SpeedLimits
                                                        .getContext
                                                                (
                                                        Viajes_Change_SpeedLimits.this),
                                                        new LatLng(tt.get_Latitude(),
                                                                tt.get_Longitude()));

                                        if (photoFound) {
                                            Intent intent = new Intent(getBaseContext(),
                                                    Viajes_Show_Speed_StreetView.class);
                                            intent.putExtra("current_lat", tt.get_Latitude());
                                            intent.putExtra("current_lng", tt.get_Longitude());
                                            intent.putExtra("current_bearing", tt.getBearing());

                                            startActivityForResult(intent, getREQUEST_CODE(Viajes_Change_SpeedLimits
                                                    .this));
                                        } else {
                                            Toast_Dynamic.successMessage(getBaseContext(), getResources()
                                                    .getString(R.string.toast_no_street_stv));
                                            setStview(Viajes_Change_SpeedLimits.this, false);
                                        }
                                    }
                                }
                            });

                            SpeedLimitEditor(tt, position);

                            if (getSELECT_SPEEDLIMIT_ICON(Viajes_Change_SpeedLimits.this) == 0) {
                                LatLng latlng = new LatLng(tt.get_Latitude(), tt.get_Longitude());

                                // The marker goes into markers instead of currentMarker, so that
                                // cleanMarker can find it by position when its row is closed.
                                Marker marker = getMap(Viajes_Change_SpeedLimits.this).addMarker(new MarkerOptions()
                                        .icon(BitmapDescriptorFactory.fromResource(getSpeedLimitIcon
                                                (Viajes_Change_SpeedLimits.this, ((ST_Viajes_TrackingTrip) getTrip(Viajes_Change_SpeedLimits
                                                        .this).get(position)).getLimitSpeed())))
                                        .title(getResources().getString(R.string.txt_speed_limit) + " " +
                                                Math.round(tt.getLimitSpeed()
                                                        * (double) getFactor(Viajes_Change_SpeedLimits.this))
                                                + " " + (getFactor(Viajes_Change_SpeedLimits.this) == 3.6
                                                ? getResources().getString(R.string.txt_km) : "Mph"))
                                        .draggable(true).position(latlng));

                                BouncingMarker(Viajes_Change_SpeedLimits.this, marker);

                                Viajes_Change_SpeedLimits.getMarker(Viajes_Change_SpeedLimits.this).add(marker);

                                // Unlike the simple view, the camera targets the row's point
                                // directly.
                                CameraPosition cp = new CameraPosition.Builder().target(latlng).zoom(16).tilt(45)
                                        .bearing(getMap(Viajes_Change_SpeedLimits.this).getCameraPosition()
                                                .bearing).build();
                                getMap(Viajes_Change_SpeedLimits.this).animateCamera(CameraUpdateFactory
                                        .newCameraPosition(cp));
                            }
                        } else {
                            tt.setItemList(100);
                            // Removes every marker placed exactly at this row's coordinates.
                            cleanMarker(Viajes_Change_SpeedLimits.this, tt.get_Latitude(), tt.get_Longitude());
                            getAdapter(Viajes_Change_SpeedLimits.this).notifyDataSetChanged();
                            getSeekBarSpeed(Viajes_Change_SpeedLimits.this).cancelPendingInputEvents();
                        }
                    } else {
                        tt.setItemList(100);
                        getAdapter(Viajes_Change_SpeedLimits.this).notifyDataSetChanged();
                    }

                    // The full view also records the marker and position of the clicked row in the
                    // shared fields.
                    setPreviousMarker(Viajes_Change_SpeedLimits.this, getCurrentMarker
                            (Viajes_Change_SpeedLimits.this));
                    setVentadapter(Viajes_Change_SpeedLimits.this, position);
                }
            }
        });

        // The loading dialog shown by loadTrips or loadFullTrip is dismissed here, once the list
        // is attached.
        if (pdialog.isShowing()) commonFunctions.hideProgressDialog(pdialog);
    }

    /**
     * Aplica el idioma del dispositivo mediante LocaleHelper.
     *
     * @param newBase Contexto
     */
    @Override
    public void attachBaseContext(Context newBase) {
        // getLanguage() returns the language's ISO code.
        super.attachBaseContext(LocaleHelper.onAttach(newBase, Locale.getDefault().getLanguage()));
    }

    /**
     * Metodo que asigna un icono en función de la velocidad maxima elegida por el conductor.
     */
    public final int SpeedLimitIcon(double d) {
        // Unmatched speeds keep s10. Example: 13.88 × 3.6 = 49.968, rounded to 50, gives s50; 15 ×
        // 3.6 = 54 matches no case and gives s10.
        int icon = R.drawable.s10;

        // The signs are in km/h whatever unit is shown, so the speed is rounded in km/h and matched
        // as text against exact multiples of ten from 10 to 130; any other value falls back to s10.
        switch (String.valueOf(Math.round(d * 3.6))) {
            case "10": {
                icon = R.drawable.s10;
                break;
            }
            case "20": {
                icon = R.drawable.s20;
                break;
            }
            case "30": {
                icon = R.drawable.s30;
                break;
            }
            case "40": {
                icon = R.drawable.s40;
                break;
            }
            case "50": {
                icon = R.drawable.s50;
                break;
            }
            case "60": {
                icon = R.drawable.s60;
                break;
            }
            case "70": {
                icon = R.drawable.s70;
                break;
            }
            case "80": {
                icon = R.drawable.s80;
                break;
            }
            case "90": {
                icon = R.drawable.s90;
                break;
            }
            case "100": {
                icon = R.drawable.s100;
                break;
            }
            case "110": {
                icon = R.drawable.s110;
                break;
            }
            case "120": {
                icon = R.drawable.s120;
                break;
            }
            case "130": {
                icon = R.drawable.s130;
                break;
            }
        }
        return icon;
    }

    /**
     * Metodo que lee la base de datos SQLite del dispositivo y genera la lista con los eventos de velocidad
     * almacenados, sin descripciones repetidas.
     */
    public final ArrayList<ST_Viajes_TrackingTrip> loadTrips() {

        int i;

        // The dialog is created and shown here but dismissed at the end of AsignarListView, so
        // loading and map readiness together bound its lifetime.
        pdialog = new ProgressDialog(this, R.style.ProgressDialog);
        commonFunctions.showProgressDialog(pdialog, getResources().getString(R.string.pd_loading_route), false);

        // Base de datos local //

        ObnoViaDatabase trackDb = new ObnoViaDatabase(this);
        // Rows for the trip number between the start and end dates; the database is closed before
        // returning.
        ArrayList<ST_Viajes_TrackingTrip> trackingTrips = trackDb.getTrackingTripByNumber(NumeroViaje, FechaViaje,
                FechaFinViaje);

        // Marcar todos los elementos como no seleccionados (100) y eliminar las descripciones repetidas //

        for (i = 0; i < trackingTrips.size(); i++) trackingTrips.get(i).setItemList(100);

        // tama tracks the list size as duplicates are removed, so the inner loop never reads past
        // the end.
        int tama = trackingTrips.size();
        int contador = 0;

        // For each row, later rows with the same description are removed and the first occurrence
        // keeps its place. Descriptions A, B, A, A become A, B: at contador 0 the A at index 2 is
        // removed, i steps back, and the A that shifted into index 2 is removed too.
        while (contador < trackingTrips.size()) {
            i = contador + 1;

            while (i < tama) {
                if (trackingTrips.get(contador).get_Description().equals(trackingTrips.get(i).get_Description())) {
                    trackingTrips.remove(i);
                    tama = tama - 1;
                    // Steps back so that the row shifted into slot i is compared before i moves
                    // on.
                    i = i - 1;
                }
                i++;
            }
            contador++;
        }

        trackDb.close();

        return trackingTrips;
    }

    /**
     * Metodo que lee la base de datos SQLite del dispositivo y genera la lista con el recorrido completo
     */
    public final ArrayList<ST_Viajes_TrackingTrip> loadFullTrip() {

        // Same loading dialog as loadTrips, dismissed in AsignarListView.
        pdialog = new ProgressDialog(this, R.style.ProgressDialog);
        commonFunctions.showProgressDialog(pdialog, getResources().getString(R.string.pd_loading_route), false);

        ObnoViaDatabase trackDb = new ObnoViaDatabase(this);
        // Same query as loadTrips but without removing repeated descriptions, so the full view
        // lists every stored row.
        ArrayList<ST_Viajes_TrackingTrip> trackingTrips = trackDb.getTrackingTripByNumber(NumeroViaje, FechaViaje,
                FechaFinViaje);

        for (int j = 0; j < trackingTrips.size(); j++) {
            trackingTrips.get(j).setItemList(100);
        }

        trackDb.close();

        return trackingTrips;
    }

    /**
     * SeekBar donde el conductor podrá indicar su velocidad maxima
     */
    public final void SpeedLimitEditor(final ST_Viajes_TrackingTrip lp, final int position) {

        // The views are looked up again on each call, and the road-type state is reset so that
        // each opened row starts unchanged.
        seekBarSpeed = (SeekBar) findViewById(R.id.seekBarSpeed);
        changeRoadType = (CheckBox) findViewById(R.id.changeRoadType);
        final ImageView signal = (ImageView) findViewById(R.id.signal);
        roadtypeChanged = false;
        changeRoadType.setChecked(false);
        // The update button is bound to this row and position, replacing the binding of any row
        // opened before.
        update_limit.setOnClickListener(new Viajes_Change_SpeedLimits.update_speedlimit(lp, position));

        // Each click flips roadtypeChanged, mirrors it in the box and clears the error text; while
        // it is true the seek bar validation is skipped.
        changeRoadType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRoadtypeChanged(Viajes_Change_SpeedLimits.this, !isRoadtypeChanged(Viajes_Change_SpeedLimits
                        .this));

                getChangeRoadType(Viajes_Change_SpeedLimits.this).setChecked(isRoadtypeChanged
                        (Viajes_Change_SpeedLimits.this));
                getErrorSL(Viajes_Change_SpeedLimits.this).setText(" ");
            }
        });

        // Adds 10 to the current progress; when the description has fewer than two comma-separated
        // parts no start value follows, and this result stays.
        seekBarSpeed.incrementProgressBy(10);
        // Starts as true, so a save without moving the seek bar passes the simple-view check in
        // saveRoad.
        canEdit = true;

        String descripcion = lp.get_Description();
        // The description needs at least two comma-separated parts; a first part containing
        // "street_number" is treated as a street with start value 20, anything else as a road with
        // 80. With fewer parts, isStreetNumber keeps the value of the row opened before.
        String[] x = descripcion.split(",");
        if (x.length >= 2) {
            if (x[0].contains("street_number")) {
                seekBarSpeed.setProgress(20);
                isStreetNumber = true;
                String title = getResources().getString(R.string.title_incidents_map) + " " + getResources()
                        .getString(R.string.txt_a_la_calle);
                textView6.setText(title);
                signal.setImageDrawable(getBaseContext().getDrawable(R.drawable.a20));
            } else {
                seekBarSpeed.setProgress(80);
                isStreetNumber = false;
                String title = getResources().getString(R.string.title_incidents_map) + " " + getResources()
                        .getString(R.string.txt_a_la_carretera);
                textView6.setText(title);
                signal.setImageDrawable(getBaseContext().getDrawable(R.drawable.a80));
            }
        }

        /**
         * Metodo que define (tras diversas comprobaciones) el nuevo icono y la velocidad maxima para el simbolo.
         */
        seekBarSpeed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Validation uses the raw progress before it is snapped to a band, and it runs
                // only while the road type has not been changed.
                getErrorSL(Viajes_Change_SpeedLimits.this).setText(" ");
                if (!isRoadtypeChanged(Viajes_Change_SpeedLimits.this)) {
                    setCanEdit(Viajes_Change_SpeedLimits.this, true);
                    // A street allows at most 50.
                    if (isStreet(Viajes_Change_SpeedLimits.this) && progress > 50) {
                        getErrorSL(Viajes_Change_SpeedLimits.this).setText(R.string.txt_error_limit_1);
                        setCanEdit(Viajes_Change_SpeedLimits.this, false);
                    } else if (!isStreet(Viajes_Change_SpeedLimits.this) && progress < 40) {
                        if (lp.getAngle() > 21.5) {
                            getErrorSL(Viajes_Change_SpeedLimits.this).setText(R.string.txt_error_limit_2);
                            setCanEdit(Viajes_Change_SpeedLimits.this, false);
                        } else if (!isStreet(Viajes_Change_SpeedLimits.this) && progress < 80) {
                            getErrorSL(Viajes_Change_SpeedLimits.this).setText(R.string.txt_error_limit_3);
                            setCanEdit(Viajes_Change_SpeedLimits.this, false);
                        }
                    } else if (!isStreet(Viajes_Change_SpeedLimits.this) && progress < 80) {
                        getErrorSL(Viajes_Change_SpeedLimits.this).setText(R.string.txt_error_limit_4);
                        setCanEdit(Viajes_Change_SpeedLimits.this, false);
                    }
                }

                // From here the progress is snapped to its band, setting the thumb, the sign and
                // the limit text. A snapped value stays in its own band, so a nested listener call
                // for it picks the same sign and limit. Example: 42 falls in 31–45, moves to 45,
                // shows a40 and stores "11.11", which SpeedLimitIcon rounds to 40 (11.11 × 3.6 =
                // 39.996).
                if (progress <= 20) {
                    getSeekBarSpeed(Viajes_Change_SpeedLimits.this).setProgress(10);
                    // progress is reassigned so that the later band checks see the snapped value;
                    // 10 matches no later band.
                    progress = 10;
                    signal.setImageDrawable(getBaseContext().getDrawable(R.drawable.a20));
                    // selectedSpeedLimit is written only by this listener; saveRoad sends whatever value it
                    // last held.
                    setSpeedLimit(Viajes_Change_SpeedLimits.this, "5.55");
                }
                if (progress > 20 && progress <= 30) {
                    getSeekBarSpeed(Viajes_Change_SpeedLimits.this).setProgress(30);
                    progress = 30;
                    signal.setImageDrawable(getBaseContext().getDrawable(R.drawable.a30));
                    setSpeedLimit(Viajes_Change_SpeedLimits.this, "8.33");
                }
                if (progress > 30 && progress <= 45) {
                    getSeekBarSpeed(Viajes_Change_SpeedLimits.this).setProgress(45);
                    progress = 45;
                    signal.setImageDrawable(getBaseContext().getDrawable(R.drawable.a40));
                    setSpeedLimit(Viajes_Change_SpeedLimits.this, "11.11");
                }
                if (progress > 45 && progress <= 50) {
                    getSeekBarSpeed(Viajes_Change_SpeedLimits.this).setProgress(50);
                    progress = 50;
                    signal.setImageDrawable(getBaseContext().getDrawable(R.drawable.a50));
                    setSpeedLimit(Viajes_Change_SpeedLimits.this, "13.88");
                }
                if (progress > 50 && progress <= 60) {
                    getSeekBarSpeed(Viajes_Change_SpeedLimits.this).setProgress(60);
                    progress = 60;
                    signal.setImageDrawable(getBaseContext().getDrawable(R.drawable.a60));
                    setSpeedLimit(Viajes_Change_SpeedLimits.this, "16.66");
                }
                if (progress > 60 && progress <= 70) {
                    getSeekBarSpeed(Viajes_Change_SpeedLimits.this).setProgress(70);
                    progress = 70;
                    signal.setImageDrawable(getBaseContext().getDrawable(R.drawable.a70));
                    setSpeedLimit(Viajes_Change_SpeedLimits.this, "19.44");
                }
                if (progress > 70 && progress <= 80) {
                    getSeekBarSpeed(Viajes_Change_SpeedLimits.this).setProgress(80);
                    progress = 80;
                    signal.setImageDrawable(getBaseContext().getDrawable(R.drawable.a80));

                    setSpeedLimit(Viajes_Change_SpeedLimits.this, "22.22");
                }
                if (progress > 80 && progress <= 90) {
                    getSeekBarSpeed(Viajes_Change_SpeedLimits.this).setProgress(90);
                    progress = 90;
                    signal.setImageDrawable(getBaseContext().getDrawable(R.drawable.a90));
                    setSpeedLimit(Viajes_Change_SpeedLimits.this, "25");
                }
                if (progress > 90 && progress <= 100) {
                    getSeekBarSpeed(Viajes_Change_SpeedLimits.this).setProgress(100);
                    progress = 100;
                    signal.setImageDrawable(getBaseContext().getDrawable(R.drawable.a100));
                    setSpeedLimit(Viajes_Change_SpeedLimits.this, "27.78");
                }
                if (progress > 100 && progress <= 110) {
                    getSeekBarSpeed(Viajes_Change_SpeedLimits.this).setProgress(110);
                    progress = 110;
                    signal.setImageDrawable(getBaseContext().getDrawable(R.drawable.a110));
                    setSpeedLimit(Viajes_Change_SpeedLimits.this, "30.55");
                }
                if (progress > 110 && progress <= 120) {
                    getSeekBarSpeed(Viajes_Change_SpeedLimits.this).setProgress(120);
                    progress = 120;
                    signal.setImageDrawable(getBaseContext().getDrawable(R.drawable.a120));
                    setSpeedLimit(Viajes_Change_SpeedLimits.this, "33.33");
                }
                // progress is not reassigned here, which matters nowhere since no band follows.
                // Values above 130 match no band and leave selectedSpeedLimit and the sign unchanged.
                if (progress > 120 && progress <= 130) {
                    getSeekBarSpeed(Viajes_Change_SpeedLimits.this).setProgress(130);
                    signal.setImageDrawable(getBaseContext().getDrawable(R.drawable.a130));
                    setSpeedLimit(Viajes_Change_SpeedLimits.this, "36.11");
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
     * Metodo que elimina del mapa los markers situados en la posicion indicada.
     */
    public final void cleanMarker(double lat, double lon) {
        // Positions are compared with exact double equality against the row's coordinates, so only
        // markers placed from that row's values match.
        for (int i = 0; i < markers.size(); i++) {
            if (markers.get(i).getPosition().latitude == lat && markers.get(i).getPosition().longitude == lon) {
                markers.get(i).remove();
            }
        }
    }

    /**
     * Metodo que actualiza el evento de velocidad tras el cambio de carretera.
     */
    public final void saveRoad(ST_Viajes_TrackingTrip tt, int position) {
        // In the simple view the condition reduces to canEdit or roadtypeChanged; when both are
        // false nothing is sent and the sheet stays open.
        if (simpleView) {
            if (canEdit || (!canEdit && roadtypeChanged)) {
                // The first argument is true for a single-row save from the simple view and false
                // for the full-view saves below, and the road-type flag is passed as the text
                // "True" or "False".
                HTTP_Async.insert_update_road(true, getBaseContext(), tt, selectedSpeedLimit, !roadtypeChanged ? "False" :
                        "True");

                // The saved row leaves the list, so later rows shift up one place; ventadapter is
                // reset so that the next click does not reset a shifted row.
                trips.remove(position);
                ventadapter = -1;
                // currentMarker is the marker of the row opened last, the one this save belongs
                // to.
                currentMarker.remove();
                adapter.notifyDataSetChanged();
                bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        } else {
            // keptTrips persists between saves, so it is emptied first. Full view sends every selected
            // (999) row with the same selectedSpeedLimit and road-type flag, without consulting canEdit, and
            // keeps the remaining rows.
            if (keptTrips != null) keptTrips.clear();

            // The spinner is shown and hidden within this same call, around the sending loop.
            spinner.setVisibility(View.VISIBLE);
            spinner.setIndeterminate(true);

            for (int i = 0; i < trips.size(); i++) {
                if (trips.get(i).getItemList() == 999) {
                    HTTP_Async.insert_update_road(false, getBaseContext(), trips.get(i), selectedSpeedLimit,
                            roadtypeChanged ? "True" : "False");
                } else {
                    keptTrips.add(trips.get(i));
                }
            }

            // The old list is cleared before being replaced by the rows kept in keptTrips.
            trips.clear();
            // trips is replaced by a copy of keptTrips. The adapter reads trips through getTrip on every
            // call, so it sees the new list.
            trips = new ArrayList<>(keptTrips);
            spinner.setVisibility(View.INVISIBLE);

            Toast_Dynamic.successMessage(getBaseContext(), getResources().getString(R.string.actualizacionOK));
            // Clears every marker from the map, while the markers list keeps its references.
            mapa.clear();
            // invalidateViews redraws the visible rows from the new list, and notifyDataSetChanged
            // updates the row count.
            lista.invalidateViews();
            adapter.notifyDataSetChanged();
            bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    /**
     * onActivityResult para obsertvar si se debe mostrar o no el StreeView.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any return from the street view screen allows it to be opened again.
        if (requestCode == REQUEST_CODE) stview = false;
    }

    /**
     * Metodo que se ejecuta al pulsar la tecla Atras del dispositivo
     */
    @Override
    public void onBackPressed() {
        // Closes the activity directly, with no further handling.
        finish();
    }

    /**
     * Metodo que inicializa la vista del mapa de tracking. Genera el action bar que se desplegara en la actividad
     * de visualización del mapa de tracking, obtiene los datos del viaje y solicita el mapa.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.viajes_change_speed_limits);

        // Stored so that the static getContext accessor can hand the activity to listeners.
        contexto = this;
        NombrePreferencias = "obnovia";

        // Obtener datos del viaje seleccionado para que pueda ser representado. //

        Bundle extras = getIntent().getExtras();
        // The launching intent must carry extras; getExtras returns null otherwise and this line
        // throws.
        lastTrip = extras.getBoolean("UltimoViaje");
        NumeroViaje = extras.getString("numeroViaje");
        FechaViaje = extras.getString("fechaViaje");
        FechaFinViaje = extras.getString("fechaFinViaje");

        // speedFactor scales stored speeds for display. It is 3.6 when the
        // "KMoMP" preference is "1" (its default) and 2.236936 otherwise. With 3.6, a stored 27.78
        // shows as 100.
        speedFactor = PreferenceManager.getDefaultSharedPreferences(this).getString("KMoMP", "1").equals("1") ?
                3.6 : 2.236936;

        SharedPreferences sharedpreferences = getSharedPreferences(NombrePreferencias, Context.MODE_PRIVATE);

        // Null until the user has confirmed the dialog once; see update_speedlimit.
        limit = sharedpreferences.getString("LimitMessage", null);

        textView6 = (TextView) findViewById(R.id.textView6);
        errorSL = (TextView) findViewById(R.id.errorSL);

        // Hidden until a full-view save shows it.
        spinner = (ProgressBar) findViewById(R.id.progressBar);
        spinner.setVisibility(View.INVISIBLE);

        sheet = (RelativeLayout) findViewById(R.id.bottomSheet);
        // Behavior of the bottom sheet layout; rows expand it and saves collapse it.
        bottomSheet = BottomSheetBehavior.from(sheet);

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        // The toolbar is set up only when the layout provides it; the view switch later sets its
        // subtitle directly.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setTitle(R.string.toolbar_title_speedlimits);
            toolbar.setSubtitle(R.string.recorrido_simple);
        }

        // Rows and the loading dialog are ready before the map is requested, since AsignarListView
        // needs both.
        trips = loadTrips();

        // Found before any row opens, because SpeedLimitEditor sets this button's listener.
        update_limit = (Button) findViewById(R.id.update_speed_limit);
        streetview = (ImageView) findViewById(R.id.streetView);

        // The map is requested only when Play services are available; otherwise a message is
        // shown, and since the list is built only from onMapReady, no rows appear.
        boolean isGPSok = commonFunctions.isGooglePlayServicesAvailable(this);
        if (isGPSok) {
            fragmentoMapa = ((MapFragment) getFragmentManager().findFragmentById(R.id.mapa_viaje));
            fragmentoMapa.getMapAsync(this);
        } else {
            commonFunctions.googleMessage(this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu offers map types, the view switch and a separate limits screen, handled in
        // onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_roadevents, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Metodo que gestiona en este caso la destrucción de objetos para no sobrecargar la memoria.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Both row lists are emptied before commonFunctions.GarbageCollector runs.
        if (trips != null) {
            trips.clear();
        }

        if (keptTrips != null) {
            keptTrips.clear();
        }
        commonFunctions.GarbageCollector();
    }

    /**
     * onMapReady Callback
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The map is stored before the list is built, since the click handler and saveRoad use it.
        this.mapa = googleMap;
        AsignarListView();
    }

    /**
     * Cambia el tipo de mapa o alterna entre el recorrido simplificado y el recorrido completo.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // item1 and item2 only change the map type; the rows and markers stay.
            case R.id.item1:
                mapa.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                return true;
            case R.id.item2:
                mapa.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                return true;
            case R.id.item3:
                // Switching views clears the map and reloads trips from the database, then
                // AsignarListView builds a new adapter and listener; the item title shows the view
                // that the next click will switch to.
                if (simpleView) {
                    toolbar.setSubtitle(R.string.recorrido_completo);
                    item.setTitle(R.string.normalTrip);
                    simpleView = false;
                    trips.clear();
                    mapa.clear();
                    trips = loadFullTrip();
                    AsignarListView();
                    adapter.notifyDataSetChanged();
                    Toast_Dynamic.informationMessage(this, getResources().getString(R.string.fullTrip));
                    bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                } else {
                    toolbar.setSubtitle(R.string.recorrido_simple);
                    item.setTitle(R.string.fullTrip);
                    simpleView = true;
                    // ventadapter is reset only when returning to the simple view, where it
                    // decides which row to close.
                    ventadapter = -1;
                    trips.clear();
                    mapa.clear();
                    trips = loadTrips();
                    AsignarListView();
                    adapter.notifyDataSetChanged();
                    Toast_Dynamic.informationMessage(this, getResources().getString(R.string.normalTrip));
                    bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
                return true;
            case R.id.item4:
                // Opens Global_Change_SpeedLimits on top of this activity, which stays in the back
                // stack.
                startActivity(new Intent(this, Global_Change_SpeedLimits.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Clase listview interna que define el adapter de la lista de recorridos (estructura) del viaje seleccionado.
     */
    public class SpeedLimitAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Reads trips through getTrip on every call, so a replaced trips list is seen without
            // passing it to the adapter.
            return getTrip(Viajes_Change_SpeedLimits.this).size();
        }

        @Override
        public Object getItem(int position) {
            return getTrip(Viajes_Change_SpeedLimits.this).get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the position, so ids change when rows are removed.
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // All rows share one layout, so any recycled view can serve any row.
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        /**
         * Rellenar el viewholder con la estructura de datos de cada evento o segmento del viaje.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            ST_Viajes_TrackingTrip tt = (ST_Viajes_TrackingTrip) getTrip(Viajes_Change_SpeedLimits.this).get
                    (position);

            // Recycled views keep their holder as the view tag; a new ViewHolder stores itself
            // there in its constructor.
            if (convertView == null) {
                convertView = View.inflate(Viajes_Change_SpeedLimits.this.getApplicationContext(), R.layout
                        .viajes_lv_speed_limits, null);
                new ViewHolder(convertView);
            }
            holder = (ViewHolder) convertView.getTag();

            // 100 draws a closed row in white; any other value, including 999, draws it in yellow.
            if (tt.getItemList() == 100) {
                convertView.setBackgroundColor(Color.WHITE);
            } else {
                convertView.setBackgroundColor(ContextCompat.getColor(Viajes_Change_SpeedLimits.this
                        .getBaseContext(), R.color.material_yellow_300));
            }

            // Rows with event "0" or "1" get the start or finish icon, and the text set there is
            // replaced below by an empty string.
            holder.imagen_evento.setImageResource(R.drawable.dot_speed_limit);
            if (tt.getEvent().equals("0")) {
                holder.imagen_evento.setImageResource(R.drawable.inicio_viaje);
                holder.evento.setText(tt.get_Description());
            }
            if (tt.getEvent().equals("1")) {
                holder.imagen_evento.setImageResource(R.drawable.fin_viaje);
                holder.evento.setText(tt.get_Description());
            }

            String text = tt.get_Description();
            // The -1 limit keeps trailing empty parts, so x has matches + 1 entries and x[2]
            // exists whenever there are at least two commas.
            String[] x = text.split(",", -1);
            int matches = commonFunctions.countOccurrences(text, ",".charAt(0));
            int iLimit = 45;

            if (tt.getEvent().equals("0") || tt.getEvent().equals("1")) {
                text = "";
            } else if (matches >= 2) {
                // With two or more commas: a "street_number" first part shows parts 1 and 2
                // joined, as "street_number,A,5,B" shows "A,5"; a "|" after the first character of
                // part 1 shows part 2 up to 45 characters; otherwise part 1 is shown.
                if (x[0].contains("street_number")) text = x[1] + "," + x[2];
                else if (x[1].indexOf("|") > 0)
                    text = x[2].substring(0, x[2].length() > iLimit ? iLimit : x[2].length());
                else text = x[1];
            } else text = tt.get_Description();
            // Every text is capped at 45 characters.
            int endIndex = text.length() <= iLimit ? text.length() : iLimit;
            text = text.substring(0, endIndex);
            holder.evento.setText(text);

            return convertView;
        }

        /**
         * Caches the icon and text views of one row layout, so getView does not look them up again
         * for a recycled view.
         */
        public class ViewHolder {

            public ImageView imagen_evento;
            public TextView evento;

            public ViewHolder(View v) {
                imagen_evento = (ImageView) v.findViewById(R.id.imagen_evento);
                evento = (TextView) v.findViewById(R.id.evento);
                // Registering itself as the tag is what lets getView fetch the holder with getTag.
                v.setTag(this);
            }
        }
    }
}
