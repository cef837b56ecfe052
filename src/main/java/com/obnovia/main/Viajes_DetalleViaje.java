/*
 * Shows the full summary of one recorded trip and lets the user act on it. On creation the
 * activity reads the trip number and date range from the launching intent, or loads the most
 * recent trip from ObnoViaDatabase when the number is "-1". It then builds a four-tab bottom bar
 * and calls showSummaryTrip, which fills the address, time, distance and event views and computes
 * the per-category scores. showSummaryTrip also triggers the speed chart, the score gauges and the
 * driving-mode chart, in an order the later steps depend on. The tabs delete the trip, open the
 * favourite editor, open the POI screen or open the map, and a contact-picker dialog sends the
 * trip to another user over the network.
 */
package com.obnovia.main;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import at.grabner.circleprogress.CircleProgressView;
import at.grabner.circleprogress.TextMode;

import com.obnovia.R;
import com.obnovia.external.BottomNavigation.AHBottomNavigation;
import com.obnovia.external.BottomNavigation.AHBottomNavigationItem;
import com.obnovia.provider.ObnoViaDatabase;
import com.obnovia.structures.obnovia.ST_Viajes_DrivingMode;
import com.obnovia.structures.obnovia.ST_Viajes_FavoriteTripsDetail;
import com.obnovia.structures.obnovia.ST_Viajes_Pois;
import com.obnovia.structures.obnovia.ST_Viajes_TrackSpeed;
import com.obnovia.structures.obnovia.ST_Viajes_TripOBD;
import com.obnovia.structures.obnovia.ST_Viajes_TripsInfo;
import com.obnovia.utils.BackEnd.HTTP_Async;
import com.obnovia.utils.Comms.Connectivity;
import com.obnovia.utils.Locale.LocaleHelper;
import com.obnovia.utils.Views.RoundedImageView;
import com.obnovia.utils.Views.Toast_Dynamic;
import com.obnovia.utils.Views.gauge.ArcProgressStackView;
import com.obnovia.utils.commonFunctions;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.util.ChartUtils;
import lecho.lib.hellocharts.view.LineChartView;

/**
 * Activity showing one trip's detail. Most fields are filled in onCreate and showSummaryTrip and
 * are then read by the tab listener, the charts and the result callbacks, so those paths assume
 * showSummaryTrip has already run.
 */
public class Viajes_DetalleViaje extends AppCompatActivity {


    //region Variables
    private Activity activity;

    /**
     * Number of rings in the arc gauge built by showDriveModeChart; it also sizes mainColors and
     * backColors, so the colour resource arrays read there need at least this many entries.
     */
    public static final int MODEL_COUNT = 4;

    /**
     * Epoch milliseconds parsed from the trip's start time in showSummaryTrip; it stays at its
     * earlier value (zero on first load) when parsing fails.
     */
    private long startMillis;

    private long stopMillis;

    /**
     * stopMillis minus startMillis, formatted as hours and minutes for the duration view.
     */
    private long durationMillis;

    private ObnoViaDatabase database;

    /**
     * Snapshot of the trip's start time, stop time, number, favourite flag and user, taken when
     * the favourite tab is tapped and read again in onActivityResult for request code 123.
     */
    private String tripStartTime;

    private String tripStopTime;

    private String tripNumberText;

    /**
     * Favourite value (1 or otherwise) captured before the favourite editor opens; it is written
     * back when the editor returns "backPressed".
     */
    private int favoriteFlag;

    private String user;

    private String tripNumber;

    /**
     * Read from the "UltimoViaje" extra; it is unboxed for the toolbar check, so the extra must be
     * present.
     */
    private Boolean isLastTrip;

    private String tripDate;

    /**
     * End date string of the trip; the POI and map tabs pass its first 10 characters, so it must
     * be at least that long.
     */
    private String tripEndDate;

    //UI
    private LineChartView driveModeChart;
    /**
     * Chart model shared by the speed chart and the drive-mode chart; each chart builds a new one
     * and assigns it here before handing it to its view.
     */
    private LineChartData chartData;
    public LineChartView speedChart;
    private boolean showAxes = true;
    private boolean showEventLabels = true;
    /**
     * Trip maximum speed in the database's unit (multiplied by 3.6 for the chart); it is set in
     * showSummaryTrip before showSpeedChart reads it for the viewport height.
     */
    private double maxVelocity;
    /**
     * Static reference to the bottom bar view, replaced by initBottomNavigation each time an
     * instance is created.
     */
    private static AHBottomNavigation bottomNavigation;
    private ArrayList<AHBottomNavigationItem> navigationItems = new ArrayList<>();

    private ImageView favoriteImage;

    /**
     * Trip rows returned for the current number and date range; element 0 is treated as the trip
     * on screen everywhere in this class.
     */
    private List<ST_Viajes_TripsInfo> tripsInfo;

    /**
     * OBD rows for the same trip; when empty the OBD detail block is hidden.
     */
    private List<ST_Viajes_TripOBD> tripObdList;

    /**
     * Per-sample speed, limit and acceleration values; filled by showSpeedChart and reused by
     * showDriveModeChart for the x range and the acceleration line.
     */
    private List<ST_Viajes_TrackSpeed> trackSpeeds;

    /**
     * Driving-mode rows; element 0 supplies the four ring values and the mode code "1", "2" or "3"
     * that drives the colours and the score reduction.
     */
    private List<ST_Viajes_DrivingMode> drivingModes;

    /**
     * Share dialog currently shown; onActivityResult writes the picked contact into its views, so
     * it must exist when request code 1 returns.
     */
    private Dialog shareDialog;

    /**
     * Name, phone number and URI of the contact chosen in the picker; the share button sends the
     * name and number.
     */
    private String contactName;
    private String contactNumber;
    private Uri contactUri;

    /**
     * Container of the OBD detail block, made visible or hidden by showSummaryTrip.
     */
    private RelativeLayout detailLayout;

    /**
     * Foreground and background ring colours parsed from resources in showDriveModeChart, one slot
     * per model.
     */
    private int[] mainColors = new int[MODEL_COUNT];
    private int[] backColors = new int[MODEL_COUNT];

    /**
     * Result of database.getLastTrip(): index 0 is the trip number, 1 the start date and 2 the end
     * date, as copied in onCreate.
     */
    private String[] lastTripData;
    //endregion

    //region Override Functions
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context through LocaleHelper with the device language, so resources
        // resolve in that language.
        super.attachBaseContext(LocaleHelper.onAttach(newBase, Locale.getDefault().getLanguage()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 comes from the contact picker started by the share dialog's select
        // button.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                // The picked contact URI is used to read the name, number and photo, which are
                // shown in the open share dialog.
                contactUri = data.getData();
                contactName = commonFunctions.retrieveContactName(this, contactUri);
                contactNumber = commonFunctions.retrieveContactNumber(this, contactUri);
                TextView txtContact = (TextView) shareDialog.findViewById(R.id.contact);
                txtContact.setText(contactName);
                RoundedImageView userPicture = (RoundedImageView) shareDialog.findViewById(R.id.img_contact);
                userPicture.setImageBitmap(commonFunctions.retrieveContactPhoto(this, contactUri));
                TextView txtNumber = (TextView) shareDialog.findViewById(R.id.email);
                // After a contact is chosen, the share button is made visible so a share cannot
                // start without a recipient.
                txtNumber.setText(contactNumber);
                //button visible
                shareDialog.findViewById(R.id.button_share).setVisibility(View.VISIBLE);
            }
        }

        // Request code 123 comes from the favourite tab; the editor's "returnCode" extra tells
        // which favourite change to store.
        if (requestCode == 123) {
            if (resultCode == Activity.RESULT_OK) {
                // Reads the extra without a null check, so an OK result from that screen is
                // expected to carry "returnCode".
                String result = data.getExtras().getString("returnCode");
                // Marks the trip as favourite in the trips table and in the in-memory row so the
                // icon below updates.
                if (result.equals("updatingFavoriteTrip")) {
                    database.updateTrips(tripStartTime, tripStopTime, String.valueOf(tripNumberText), "1");
                    tripsInfo.get(0).setFavorite(1);
                }
                // Restores the favourite value that was captured when the editor was opened.
                if (result.equals("backPressed")) {
                    database.updateTrips(tripStartTime, tripStopTime, String.valueOf(tripNumberText), favoriteFlag == 1 ? "1" : "0");
                    tripsInfo.get(0).setFavorite(favoriteFlag);
                }
                // Clears the favourite flag and removes the favourite record, keyed by user,
                // start, stop and trip number.
                if (result.equals("removeFavoriteTrip")) {
                    database.updateTrips(tripStartTime, tripStopTime, String.valueOf(tripNumberText), "0");
                    database.deleteFavoriteTrip(String.valueOf(user), tripStartTime, tripStopTime, String.valueOf(tripNumberText));
                    tripsInfo.get(0).setFavorite(0);
                }
                // Redraws the favourite icon from the updated in-memory flag: value 1 shows the
                // favourite image, anything else the plain one.
                favoriteImage.invalidate();
                if (tripsInfo.get(0).getFavorite() == 1) {
                    favoriteImage.setImageResource(R.drawable.ic_action_favorite_menu);
                } else {
                    favoriteImage.setImageResource(R.drawable.flag_criteria_0);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Uses the same fade animation as onCreate when leaving the screen.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.viajes_detalle_viaje);
        // Fade transition on entry, matching onBackPressed.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

        activity = this;

        // Database opened on the application context and closed in onDestroy.
        database = new ObnoViaDatabase(getApplicationContext());

        // Extras read here: "UltimoViaje", "numeroViaje", "fechaViaje" and "fechaFinViaje";
        // getExtras must not be null.
        Bundle extras = getIntent().getExtras();
        isLastTrip = extras.getBoolean("UltimoViaje");
        tripNumber = extras.getString("numeroViaje");
        tripDate = extras.getString("fechaViaje");
        tripEndDate = extras.getString("fechaFinViaje");

        commonFunctions.showToolTip(this, (TextView) findViewById(R.id.text_eficiencia), getResources().getString(R.string.ToolTip_Eficiencia));

        commonFunctions.showToolTip(this, (TextView) findViewById(R.id.txt_valoration), getResources().getString(R.string.ToolTip_Valoration));

        commonFunctions.showToolTip(this, (TextView) findViewById(R.id.txt_infTrip), getResources().getString(R.string.ToolTip_InfoTrip));
        detailLayout = (RelativeLayout) findViewById(R.id.cv5);

        // The trip number "-1" asks for the latest stored trip, whose number and dates replace the
        // extras before any query uses them.
        if (tripNumber.equals("-1")) {
            lastTripData = database.getLastTrip();
            tripNumber = lastTripData[0];
            tripDate = lastTripData[1];
            tripEndDate = lastTripData[2];
        }

        // Title is always Toolbar_UV; the subtitle adds the trip date in parentheses.
        TextView mTitle = (TextView) findViewById(R.id.toolbar_title);
        TextView mSubtitle = (TextView) findViewById(R.id.toolbar_subtitle);
        mTitle.setText(R.string.Toolbar_UV);

        //toolbar title and subtitle
        if (isLastTrip) {
            mTitle.setText(R.string.Toolbar_UV);
            mSubtitle.setText(getResources().getString(R.string.Toolbar_IR) + " (" + tripDate + ")");

        } else {
            mTitle.setText(R.string.Toolbar_UV);
            mSubtitle.setText(getResources().getString(R.string.Toolbar_IR) + " (" + tripDate + ")");
        }

        // onCreate runs on the UI thread, where runOnUiThread executes the runnable at once, so
        // the bar and the summary are built before onCreate returns.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initBottomNavigation();
                showSummaryTrip();
            }
        });


    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        // Closes the database opened in onCreate; the layout's drawables are then released through
        // commonFunctions.
        database.close();

        commonFunctions.unbindDrawables(findViewById(R.id.RootView));
        commonFunctions.GarbageCollector();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 33 is the one used by showPermission when it asks for READ_CONTACTS.
        switch (requestCode) {
            case 33: {
                // An empty grantResults array counts as a refusal; on grant the share dialog opens
                // directly.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast_Dynamic.successMessage(this, getResources().getString(R.string.toast_permission_ok));
                    showShareDialog(this);
                } else {
                    Toast_Dynamic.errorMessage(this, getResources().getString(R.string.toast_permission_rejected));
                }
                return;
            }

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (getWindow().getDecorView().getRootView().isShown()) {finish();}
    }
    //endregion

    //region private functions

    private void initBottomNavigation() {
        // Builds the four tabs in order: delete (0), favourite (1), POIs (2) and map (3); the
        // listener below depends on these positions.
        bottomNavigation = (AHBottomNavigation) findViewById(R.id.bottom_navigation);

        AHBottomNavigationItem item1 = new AHBottomNavigationItem(getResources().getString(R.string.ahb_eliminar), R.drawable.ic_delete_white_24dp);
        AHBottomNavigationItem item2 = new AHBottomNavigationItem(getResources().getString(R.string.ahb_favorito), R.drawable.ic_action_favorite_blue);
        AHBottomNavigationItem item3 = new AHBottomNavigationItem(getResources().getString(R.string.ahb_pois), R.drawable.ic_map_marker_grey600_36dp);
        AHBottomNavigationItem item4 = new AHBottomNavigationItem(getResources().getString(R.string.ahb_ver_mapa), R.drawable.ic_viajes);

        navigationItems.add(item1);
        navigationItems.add(item2);
        navigationItems.add(item3);
        navigationItems.add(item4);

        // Items are added in list order, which fixes each tab's position.
        bottomNavigation.addItems(navigationItems);

        // Change colors
        bottomNavigation.setAccentColor(ContextCompat.getColor(getBaseContext(), R.color.orange_500));
        // Inactive tabs use the dark primary colour, the selected tab the orange accent, over a
        // transparent background.
        bottomNavigation.setInactiveColor(ContextCompat.getColor(getBaseContext(), R.color.color_primary_dark));
        bottomNavigation.setDefaultBackgroundColor(ContextCompat.getColor(this, R.color.color_transparente));

        bottomNavigation.setCurrentItem(-1);

        // Set listeners
        bottomNavigation.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {
            @Override
            public boolean onTabSelected(int position, boolean wasSelected) {

                // Delete is offered only when a trip row was loaded; it passes the row's start,
                // stop and number to the confirmation dialog.
                if (position == 0) {
                    if (tripsInfo.size() > 0) {
                        ShowDeleteTrip(tripsInfo.get(0).getTimeStart(), tripsInfo.get(0).getTimeStop(), String.valueOf(tripsInfo.get(0).getTripNumber()));
                    }
                }

                // Positions 1 to 3 read tripsInfo.get(0) directly, so they rely on showSummaryTrip
                // having found the trip.
                if (position == 1) {
                    Intent intent = new Intent(getBaseContext(), Viajes_Favoritos_Create.class);
                    intent.putExtra("startTrip", tripsInfo.get(0).getStartAddress());
                    intent.putExtra("endTrip", tripsInfo.get(0).getStopAddress());
                    intent.putExtra("startTime", tripsInfo.get(0).getTimeStart());
                    intent.putExtra("endTime", tripsInfo.get(0).getTimeStop());
                    intent.putExtra("User", tripsInfo.get(0).getUser());
                    intent.putExtra("Evaluation", tripsInfo.get(0).getEvaluation());
                    intent.putExtra("Distance", tripsInfo.get(0).getTripDistance());
                    intent.putExtra("tripNumber", tripsInfo.get(0).getTripNumber());
                    intent.putExtra("favorite", tripsInfo.get(0).getFavorite());
                    // Opens the favourite editor with code 123; its answer is handled in
                    // onActivityResult.
                    startActivityForResult(intent, 123);

                    // Captures the trip identity and favourite state that onActivityResult needs
                    // when the editor returns.
                    tripStartTime = tripsInfo.get(0).getTimeStart();
                    tripStopTime = tripsInfo.get(0).getTimeStop();
                    tripNumberText = String.valueOf(tripsInfo.get(0).getTripNumber());
                    favoriteFlag = tripsInfo.get(0).getFavorite();
                    user = tripsInfo.get(0).getUser();
                }

                // POI tab: first looks for saved POIs of the given type on the trip's start date;
                // if none exist, the tracking points of the whole date range are sent instead.
                if (position == 2) {
                    // The date argument is the start time up to its first space, which requires
                    // getTimeStart to contain a space.
                    ArrayList<ST_Viajes_Pois> pois = database.getTrackingPois(tripsInfo.get(0).getUser(), tripsInfo.get(0).getTripNumber(), tripsInfo.get(0).getTimeStart().substring(0, tripsInfo.get(0).getTimeStart().indexOf(" ")), getResources().getString(R.string.POI_4));
                    // HasPois tells the POI screen whether it received saved POIs (true) or raw
                    // tracking points (false).
                    if (pois.size() > 0) {
                        Intent intent = new Intent(getBaseContext(), Viajes_Create_POIs.class);
                        intent.putParcelableArrayListExtra("poi", pois);
                        intent.putExtra("HasPois", true);
                        intent.putExtra("fechaViaje", tripDate);
                        intent.putExtra("fechaFinViaje", tripEndDate.substring(0, 10));
                        startActivity(intent);
                    } else {
                        // Fallback list, queried by user, trip number and the start and end dates.
                        ArrayList<ST_Viajes_Pois> arrayPOIs = database.getTrackingPoisTracking(tripsInfo.get(0).getUser(), tripsInfo.get(0).getTripNumber(), tripDate, tripEndDate.substring(0, 10));
                        Intent intent = new Intent(getBaseContext(), Viajes_Create_POIs.class);
                        intent.putParcelableArrayListExtra("poi", arrayPOIs);
                        intent.putExtra("HasPois", false);
                        intent.putExtra("fechaViaje", tripDate);
                        intent.putExtra("fechaFinViaje", tripEndDate.substring(0, 10));
                        startActivity(intent);
                    }
                }

                // Map tab: passes the trip number and the two dates so the map screen can load the
                // same trip.
                if (position == 3) {
                    Intent intent = new Intent(getBaseContext(), Viajes_DetalleViajeMapa.class);
                    intent.putExtra("UltimoViaje", true);
                    intent.putExtra("fechaViaje", tripDate);
                    intent.putExtra("fechaFinViaje", tripEndDate.substring(0, 10));
                    intent.putExtra("numeroViaje", tripNumber);
                    startActivity(intent);
                }

                return true;
            }
        });
    }

    /**
     * Builds the speed chart from the trip's samples; x is the sample index and y the speed in
     * km/h.
     */
    private void showSpeedChart() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                speedChart = findViewById(R.id.chart);

                // Stores the samples in trackSpeeds, which showDriveModeChart reads later, so this
                // method must run first.
                trackSpeeds = database.getTrackSpeed(tripDate, tripEndDate, tripNumber);
                int numColumns = trackSpeeds.size();
                List<Line> lines = new ArrayList<>();
                List<AxisValue> axisValues = new ArrayList<>();
                List<PointValue> speedValues = new ArrayList<>();

                // One point per sample; for example sample 5 with speed 10 becomes point (5, 36)
                // after the 3.6 factor.
                for (int i = 0; i < numColumns; ++i) {
                    float values = i;
                    PointValue pointValue = new PointValue();
                    // Multiplying by 3.6 turns metres per second into km/h.
                    pointValue.set(values, (float) (trackSpeeds.get(i).getSpeed() * 3.6));
                    speedValues.add(pointValue);
                    axisValues.add(new AxisValue(values).setLabel(Integer.toString(i)));
                }

                Line line = new Line(speedValues).setColor(ChartUtils.COLOR_RED).setCubic(true);
                line.setHasPoints(false);
                line.setFilled(false);
                line.setCubic(true);
                line.setStrokeWidth(1);
                lines.add(line);

                // Limit line: samples with a limit of 0 are skipped, so the green line only
                // connects samples that have a known limit.
                List<PointValue> Limitvalues = new ArrayList<>();
                for (int i = 0; i < numColumns; ++i) {
                    // Axis labels are added again here for each limit sample, so indexes can
                    // appear twice in axisValues.
                    if (trackSpeeds.get(i).getLimitSpeed() != 0) {
                        float values = i;
                        PointValue pointValue = new PointValue();
                        pointValue.set(values, (float) (trackSpeeds.get(i).getLimitSpeed() * 3.6));
                        Limitvalues.add(pointValue);
                        axisValues.add(new AxisValue(values).setLabel(Integer.toString(i)));
                    }
                }

                // Green limit line, drawn straight with stroke 2, next to the red cubic speed line
                // with stroke 1.
                Line limitLine = new Line(Limitvalues).setColor(ChartUtils.COLOR_GREEN).setCubic(true);
                limitLine.setHasPoints(false);
                limitLine.setFilled(false);
                limitLine.setCubic(false);
                limitLine.setStrokeWidth(2);
                lines.add(limitLine);

                // Both lines share one LineChartData; the red line is first in the list and the
                // green one second.
                chartData = new LineChartData(lines);

                chartData.setAxisXBottom(new Axis(axisValues).setHasLines(true));
                chartData.setAxisYLeft(new Axis().setHasLines(true).setMaxLabelChars(3));
                chartData.setAxisXBottom(new Axis(axisValues).setTextColor(ChartUtils.darkenColor(R.color.black)));
                chartData.setAxisYLeft(new Axis(axisValues).setHasTiltedLabels(true));
                chartData.setAxisYLeft(new Axis().setTextColor(ChartUtils.darkenColor(R.color.black)));

                // showAxes and showEventLabels are both initialised to true, so this branch sets
                // the axes named "Eventos" and "Km/h".
                if (showAxes) {
                    Axis axisX = new Axis();
                    Axis axisY = new Axis().setHasLines(true);
                    if (showEventLabels) {
                        axisX.setName("Eventos");
                        axisY.setName("Km/h");
                    }

                    chartData.setAxisXBottom(axisX);
                    chartData.setAxisYLeft(axisY);

                } else {
                    chartData.setAxisXBottom(null);
                    chartData.setAxisYLeft(null);
                }

                // Viewport calculation is turned off, so the ranges set below fix what is shown.
                speedChart.setLineChartData(chartData);
                speedChart.setViewportCalculationEnabled(false);

                // Viewport from x 0 to the sample count and y 0 to the max speed in km/h plus 50;
                // a maxVelocity of 30 gives a top of 108 + 50 = 158.
                Viewport v = new Viewport(0, (float) Math.abs((maxVelocity * 3.6)) + (float) 50, trackSpeeds.size(), 0);
                speedChart.setMaximumViewport(v);
                speedChart.setCurrentViewport(v);

                // Horizontal zoom only, so the fixed y range stays in place while the user zooms
                // along the samples.
                speedChart.setZoomType(ZoomType.HORIZONTAL);
            }
        });
    }

    /**
     * Builds the four-ring driving-style gauge, highlights the mode label and draws the
     * acceleration line; it needs trackSpeeds from showSpeedChart and a non-empty drivingModes.
     */
    private void showDriveModeChart() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Stores the rows in drivingModes, which showSummaryTrip reads right after this
                // method returns.
                drivingModes = database.getDrivingMode(tripDate, tripEndDate, tripNumber);


                ArcProgressStackView apsv = (ArcProgressStackView) findViewById(R.id.apsv);

                // Three colour arrays come from resources; each needs at least MODEL_COUNT entries
                // or parsing index i fails.
                String[] mainDefaultColors = getResources().getStringArray(R.array.maincolor);
                String[] mainDefaultColors2 = getResources().getStringArray(R.array.default_preview);
                String[] backDefaultColors = getResources().getStringArray(R.array.backcolor);
                // Ring colours come from maincolor; backColors is filled from default_preview,
                // while the models take their backgrounds from backcolor.
                for (int i = 0; i < mainColors.length; i++) {
                    mainColors[i] = Color.parseColor(mainDefaultColors[i]);
                    backColors[i] = Color.parseColor(mainDefaultColors2[i]);
                }
                // Four rings start at 0 progress; the order here must match the four setProgress
                // calls below.
                ArrayList<ArcProgressStackView.Model> models = new ArrayList<>();
                models.add(new ArcProgressStackView.Model("Habilidad", 0, Color.parseColor(backDefaultColors[0]), mainColors[0]));
                models.add(new ArcProgressStackView.Model("Adaptación", 0, Color.parseColor(backDefaultColors[1]), mainColors[1]));
                models.add(new ArcProgressStackView.Model("Seguridad", 0, Color.parseColor(backDefaultColors[2]), mainColors[2]));
                models.add(new ArcProgressStackView.Model("Estabilidad", 0, Color.parseColor(backDefaultColors[3]), mainColors[3]));
                apsv.setModels(models);

                // Progress values come from the first driving-mode row: acceleration,
                // deceleration, speed limit and G-force, in ring order.
                ArrayList<ArcProgressStackView.Model> modelsValue = apsv.getModels();
                modelsValue.get(0).setProgress((float) drivingModes.get(0).getAceleration());
                modelsValue.get(1).setProgress((float) drivingModes.get(0).getDeceleration());
                modelsValue.get(2).setProgress((float) drivingModes.get(0).getLimitSpeed());
                modelsValue.get(3).setProgress((float) drivingModes.get(0).getGs());

                apsv.setIsAnimated(true);
                apsv.setIsRounded(true);
                apsv.setShowProgress(true);
                apsv.setIsShadowed(false);

                // Rings start at 270 degrees and sweep 360, with a small negative offset, before
                // the animation starts.
                apsv.setProgressModelOffset(-2);
                apsv.setStartAngle(270);
                apsv.setSweepAngle(360);

                apsv.animateProgress();

                TextView textView1 = (TextView) findViewById(R.id.suave);
                TextView textView2 = (TextView) findViewById(R.id.moderado);
                TextView textView3 = (TextView) findViewById(R.id.agresivo);

                // Mode "1" highlights the first label in green bold, "2" the second in the primary
                // colour, "3" the third in red; the others turn grey.
                if (drivingModes.get(0).getMode().equals("1")) {
                    textView1.setTextColor(ChartUtils.COLOR_GREEN);
                    textView1.setTypeface(null, Typeface.BOLD);
                    textView2.setTextColor(getResources().getColor(R.color.grey_medium));
                    textView3.setTextColor(getResources().getColor(R.color.grey_medium));
                }

                if (drivingModes.get(0).getMode().equals("2")) {
                    textView2.setTextColor(getResources().getColor(R.color.color_primary_dark));
                    textView2.setTypeface(null, Typeface.BOLD);
                    textView1.setTextColor(getResources().getColor(R.color.grey_medium));
                    textView3.setTextColor(getResources().getColor(R.color.grey_medium));
                }

                if (drivingModes.get(0).getMode().equals("3")) {
                    textView1.setTextColor(getResources().getColor(R.color.grey_medium));
                    textView2.setTextColor(getResources().getColor(R.color.grey_medium));
                    textView3.setTextColor(getResources().getColor(R.color.red_500));
                    textView3.setTypeface(null, Typeface.BOLD);
                }


                // Acceleration chart, using the same sample count as the speed chart.
                driveModeChart = findViewById(R.id.chartDriveMode);
                // Uses trackSpeeds as filled by showSpeedChart; calling this method first would
                // leave it null.
                int numColumns = trackSpeeds.size();
                List<Line> lines = new ArrayList<>();
                List<AxisValue> axisValues = new ArrayList<>();
                List<PointValue> values = new ArrayList<>();
                for (int i = 0; i < numColumns; ++i) {
                    float x = i;
                    PointValue pointValue = new PointValue();
                    // Acceleration is scaled by 100 and rounded; an acceleration of 0.734 becomes
                    // 73.
                    pointValue.set(x, (float) Math.round(trackSpeeds.get(i).getAceleration() * 100));
                    values.add(pointValue);
                    axisValues.add(new AxisValue(x).setLabel(Integer.toString(i)));
                }

                // Line colour follows the mode: green for "1", blue for "2", red for "3"; any
                // other code keeps the library default.
                Line line = new Line(values);

                if (drivingModes.get(0).getMode().equals("1")) {
                    line.setColor(ChartUtils.COLOR_GREEN).setCubic(true);
                }

                if (drivingModes.get(0).getMode().equals("2")) {
                    line.setColor(ChartUtils.COLOR_BLUE).setCubic(true);
                }

                if (drivingModes.get(0).getMode().equals("3")) {
                    line.setColor(ChartUtils.COLOR_RED).setCubic(true);
                }

                line.setHasPoints(false);
                line.setFilled(false);
                line.setCubic(true);
                line.setStrokeWidth(1);
                lines.add(line);

                chartData = new LineChartData(lines);


                // The y axis name is "Conducción Realizada"; the second setAxisXBottom call
                // replaces the first, so this named axis ends up on the bottom.
                Axis axisY = new Axis();
                axisY.setName("Conducción Realizada");

                chartData.setAxisXBottom(new Axis(axisValues).setHasLines(true));
                chartData.setAxisXBottom(axisY);

                driveModeChart.setLineChartData(chartData);
                driveModeChart.setViewportCalculationEnabled(false);

                // Fixed range of -150 to 150 for the scaled acceleration, so braking shows below
                // zero.
                Viewport v = new Viewport(0, 150, trackSpeeds.size(), -150);
                driveModeChart.setMaximumViewport(v);
                driveModeChart.setCurrentViewport(v);

                driveModeChart.setZoomType(ZoomType.HORIZONTAL);
            }
        });
    }

    /**
     * Shows four 0 to 100 scores on circular gauges; each gauge gets the same setup and its text
     * colour follows the same thresholds.
     */
    private void showScoreGauges(float velocidad, float acelerando, float turnosNoConsecutivos, float frenado) {

        // Speed-score gauge; the three gauges below repeat this sequence with their own value.
        CircleProgressView mCircleView1 = (CircleProgressView) findViewById(R.id.CVvelocidad);


        mCircleView1.setMaxValue(100);
        mCircleView1.setValue(0);

        // A first animated value of 24, a spin and a stop come before the final animated value, so
        // each gauge visibly moves before settling.
        mCircleView1.setValueAnimated(24);
        mCircleView1.setShowTextWhileSpinning(true);
        mCircleView1.setAutoTextSize(true);
        mCircleView1.setTextMode(TextMode.VALUE);
        mCircleView1.setShowBlock(true);
        mCircleView1.setSeekModeEnabled(false);

        // spin and stopSpinning run back to back, then the real score is animated in.
        mCircleView1.spin();
        mCircleView1.stopSpinning();
        mCircleView1.setValueAnimated(velocidad);
        mCircleView1.setShowTextWhileSpinning(true);
        mCircleView1.setBarColor(ContextCompat.getColor(this, R.color.red_color), ContextCompat.getColor(this, R.color.Orange), ContextCompat.getColor(this, R.color.green_color));

        // Text colour: green from 75, orange from 50 to 74, red otherwise; a score of 60 shows
        // orange.
        if (velocidad >= 75) {
            mCircleView1.setTextColor(ContextCompat.getColor(this, R.color.green_color));
        } else if (velocidad >= 50 && velocidad <= 74) {
            mCircleView1.setTextColor(ContextCompat.getColor(this, R.color.orange_button));
        } else {
            mCircleView1.setTextColor(ContextCompat.getColor(this, R.color.red_color));
        }

        // Acceleration-score gauge, set up the same way as the speed gauge.
        CircleProgressView mCircleView2 = (CircleProgressView) findViewById(R.id.CVaceleracion);


        mCircleView2.setMaxValue(100);
        mCircleView2.setValue(0);

        mCircleView2.setValueAnimated(24);
        mCircleView2.setShowTextWhileSpinning(true);
        mCircleView2.setAutoTextSize(true);
        mCircleView2.setTextMode(TextMode.VALUE);
        mCircleView2.setShowBlock(true);
        mCircleView2.setSeekModeEnabled(false);

        mCircleView2.spin();
        mCircleView2.stopSpinning();
        mCircleView2.setValueAnimated(acelerando);
        mCircleView2.setShowTextWhileSpinning(true);
        mCircleView2.setBarColor(ContextCompat.getColor(this, R.color.red_color), ContextCompat.getColor(this, R.color.Orange), ContextCompat.getColor(this, R.color.green_color));


        if (acelerando >= 75) {
            mCircleView2.setTextColor(ContextCompat.getColor(this, R.color.green_color));
        } else if (acelerando >= 50 && acelerando <= 74) {
            mCircleView2.setTextColor(ContextCompat.getColor(this, R.color.orange_button));
        } else {
            mCircleView2.setTextColor(ContextCompat.getColor(this, R.color.red_color));
        }

        // Cornering-score gauge; its value is the turns score computed from the gyro and turn
        // events.
        CircleProgressView mCircleView3 = (CircleProgressView) findViewById(R.id.CVGiro);


        mCircleView3.setMaxValue(100);
        mCircleView3.setValue(0);

        mCircleView3.setValueAnimated(24);
        mCircleView3.setShowTextWhileSpinning(true);
        mCircleView3.setAutoTextSize(true);
        mCircleView3.setTextMode(TextMode.VALUE);
        mCircleView3.setShowBlock(true);
        mCircleView3.setSeekModeEnabled(false);

        mCircleView3.spin();
        mCircleView3.stopSpinning();
        mCircleView3.setValueAnimated(turnosNoConsecutivos);
        mCircleView3.setShowTextWhileSpinning(true);
        mCircleView3.setBarColor(ContextCompat.getColor(this, R.color.red_color), ContextCompat.getColor(this, R.color.Orange), ContextCompat.getColor(this, R.color.green_color));


        if (turnosNoConsecutivos >= 75) {
            mCircleView3.setTextColor(ContextCompat.getColor(this, R.color.green_color));
        } else if (turnosNoConsecutivos >= 50 && turnosNoConsecutivos <= 74) {
            mCircleView3.setTextColor(ContextCompat.getColor(this, R.color.orange_button));
        } else {
            mCircleView3.setTextColor(ContextCompat.getColor(this, R.color.red_color));
        }

        // Braking-score gauge, last of the four.
        CircleProgressView mCircleView4 = (CircleProgressView) findViewById(R.id.CVfrenado);


        mCircleView4.setMaxValue(100);
        mCircleView4.setValue(0);

        mCircleView4.setValueAnimated(24);
        mCircleView4.setShowTextWhileSpinning(true);
        mCircleView4.setAutoTextSize(true);
        mCircleView4.setTextMode(TextMode.VALUE);
        mCircleView4.setShowBlock(true);
        mCircleView4.setSeekModeEnabled(false);

        mCircleView4.spin();
        mCircleView4.stopSpinning();
        mCircleView4.setValueAnimated(frenado);
        mCircleView4.setShowTextWhileSpinning(true);
        mCircleView4.setBarColor(ContextCompat.getColor(this, R.color.red_color), ContextCompat.getColor(this, R.color.Orange), ContextCompat.getColor(this, R.color.green_color));
        if (frenado >= 75) {
            mCircleView4.setTextColor(ContextCompat.getColor(this, R.color.green_color));
        } else if (frenado >= 50 && frenado <= 74) {
            mCircleView4.setTextColor(ContextCompat.getColor(this, R.color.orange_button));
        } else {
            mCircleView4.setTextColor(ContextCompat.getColor(this, R.color.red_color));
        }
    }
    //endregion

    //region public functions
    public void showSummaryTrip() {

        // Loads the trip rows and OBD rows for the current number and dates; all later views
        // depend on these lists.
        tripsInfo = database.getTripByNumber(tripNumber, tripDate, tripEndDate);
        database.close();

        tripObdList = database.getInfoTripOBD(tripNumber, tripDate, tripEndDate);
        database.close();

        // Nothing is filled when no trip row is found; the layout keeps its defaults.
        if (tripsInfo.size() > 0) {
            String nombreCoche = database.getCarModelbyMac(tripsInfo.get(0).getCarID());

            favoriteImage = findViewById(R.id.favorite_am);

            // A favourite value of 1 shows the favourite icon, any other value the plain flag.
            if (tripsInfo.get(0).getFavorite() == 1) {
                favoriteImage.setImageResource((R.drawable.ic_action_favorite_menu));
            } else {
                favoriteImage.setImageResource((R.drawable.flag_criteria_0));
            }

            TextView direccionOrigen = (TextView) findViewById(R.id.origen);
            // Addresses longer than 40 characters are cut to their first 40; a null address leaves
            // the view unchanged.
            if (tripsInfo.get(0).getStartAddress() != null) {
                direccionOrigen.setText(tripsInfo.get(0).getStartAddress().length() < 40 ? tripsInfo.get(0).getStartAddress() : tripsInfo.get(0).getStartAddress().substring(0, 40));
            }

            TextView direccionDestino = (TextView) findViewById(R.id.destino);
            if (tripsInfo.get(0).getStopAddress() != null) {
                direccionDestino.setText(tripsInfo.get(0).getStopAddress().length() < 40 ? tripsInfo.get(0).getStopAddress() : tripsInfo.get(0).getStopAddress().substring(0, 40));
            }

            // Distance is stored in metres and shown in km with at most two decimals; 12340
            // becomes 12.34 Km, with the locale's decimal separator.
            TextView kilometros = (TextView) findViewById(R.id.calc_distancia);
            DecimalFormat precision = new DecimalFormat("##.##");
            Double kilometross = tripsInfo.get(0).getTripDistance() / 1000;
            kilometros.setText(precision.format(kilometross) + " Km");

            TextView hora_inicio = (TextView) findViewById(R.id.hora_inicio);
            // Characters 11 to 16 are the HH:mm part of a "dd/MM/yyyy HH:mm:ss" time string.
            hora_inicio.setText(tripsInfo.get(0).getTimeStart().substring(11, 16));

            TextView hora_fin = (TextView) findViewById(R.id.hora_fin);
            hora_fin.setText(tripsInfo.get(0).getTimeStop().substring(11, 16));

            TextView incidencias = (TextView) findViewById(R.id.incidencias);
            // Incidences are the sum of the five event counters tae, tle, tbe, tge and tte.
            incidencias.setText(String.valueOf(tripsInfo.get(0).getTae() + tripsInfo.get(0).getTle() + tripsInfo.get(0).getTbe() + tripsInfo.get(0).getTge() + tripsInfo.get(0).getTte()));

            TextView vehicle = (TextView) findViewById(R.id.vehiculo);
            // A null car model hides the vehicle view.
            if (nombreCoche == null) {
                vehicle.setVisibility(View.GONE);
            } else {

                vehicle.setText(nombreCoche);
            }
            // Start and stop strings must match this pattern to give the duration; a
            // ParseException is only printed.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
            try {
                startMillis = sdf.parse(tripsInfo.get(0).getTimeStart()).getTime();
                stopMillis = sdf.parse(tripsInfo.get(0).getTimeStop()).getTime();

            } catch (ParseException e) {
                e.printStackTrace();
            }

            maxVelocity = tripsInfo.get(0).getMaxVelocity();
            // Duration in ms is shown as hours and remaining minutes; 5,400,000 ms gives "1 h 30
            // min".
            durationMillis = stopMillis - startMillis;
            String duration = String.format(Locale.getDefault(), "%01d h %02d min",
                    TimeUnit.MILLISECONDS.toHours(durationMillis),
                    TimeUnit.MILLISECONDS.toMinutes(durationMillis) % TimeUnit.HOURS.toMinutes(1));
            TextView minutos = (TextView) findViewById(R.id.minutos_viaje);
            minutos.setText(duration);


            // Must run before showDriveModeChart, which reuses trackSpeeds; maxVelocity is already
            // set for the viewport.
            showSpeedChart();

            ImageView greenleaf = (ImageView) findViewById(R.id.imagen_eficiencia);
            // Efficiency from commonFunctions: up to 1 shows the green leaf, above 1 up to 2 the
            // mixed leaf, above 2 the red leaf.
            double eficiencia = commonFunctions.calculateTripEfficiency(this, tripsInfo.get(0).getTimeStart(), (int) tripsInfo.get(0).getTripNumber(), commonFunctions.getAppUserID(this));

            if (eficiencia <= 1) {
                greenleaf.setImageResource(R.drawable.hoja_verde);

            } else if (eficiencia > 1 && eficiencia <= 2) {
                greenleaf.setImageResource(R.drawable.hoja_verde_roja);

            } else {
                greenleaf.setImageResource(R.drawable.hoja_roja);

            }

            // Speed score: 100 minus the share of speed-limit events among all events, as a
            // percent.
            float velocidad = (float) (100 - (float) ((float) tripsInfo.get(0).getTle()) / (tripsInfo.get(0).getEvents()) * 100);
            // The penalty is doubled by taking s - (100 - s) = 2s - 100; 5 limit events of 20 give
            // 75, then 50.
            velocidad = velocidad - (float) (100 - velocidad);
            if (velocidad < 0) {
                velocidad = 0;
            }
            // With zero events and zero limit events 0/0 gives NaN, which is treated as a perfect
            // 100; events of zero with some limit events gives negative infinity, clamped to 0
            // above.
            if (Float.isNaN(velocidad)) {
                velocidad = 100;
            }
            // Acceleration score: same doubling and clamping using tae over all events.
            float acelerando = (float) (100 - ((float) tripsInfo.get(0).getTae() / (tripsInfo.get(0).getEvents())) * 100);
            acelerando = acelerando - (float) (100 - acelerando);
            if (acelerando < 0) {
                acelerando = 0;
            }
            if (Float.isNaN(acelerando)) {
                acelerando = 100;
            }

            // Turns score divides the sum of tge and tte by tcu instead of by all events, then
            // doubles and clamps like the others.
            float turnosConsecutivos = (float) (100 - ((float) (tripsInfo.get(0).getTge() + tripsInfo.get(0).getTte()) / (tripsInfo.get(0).getTcu())) * 100);
            turnosConsecutivos = turnosConsecutivos - (float) (100 - turnosConsecutivos);

            if (turnosConsecutivos < 0) {
                turnosConsecutivos = 0;
            }

            if (Double.isNaN(turnosConsecutivos)) {
                turnosConsecutivos = 100;
            }

            // Braking score: tbe over all events, same doubling, zero clamp and NaN rule.
            float frenado = (float) (100 - ((float) tripsInfo.get(0).getTbe() / (tripsInfo.get(0).getEvents())) * 100);
            frenado = frenado - (float) (100 - frenado);

            if (frenado < 0) {
                frenado = 0;
            }
            if (Float.isNaN(frenado)) {
                frenado = 100;
            }

            // Gauges take the four scores in the order speed, acceleration, turns, braking.
            showScoreGauges(velocidad, acelerando, turnosConsecutivos, frenado);
            // Runs before the mode checks below because it loads drivingModes; they read
            // drivingModes.get(0), which must exist.
            showDriveModeChart();

            // Total score from commonFunctions with all counters, then reduced by driving mode.
            double valoration = commonFunctions.calculateTotalScore(true, tripsInfo.get(0).getTle(), tripsInfo.get(0).getTae(), tripsInfo.get(0).getTge(), tripsInfo.get(0).getTte(), tripsInfo.get(0).getTbe(), tripsInfo.get(0).getTcu(), tripsInfo.get(0).getEvents());

            if (drivingModes.get(0).getMode().equals("1")) {
                //sin padding
            }

            // Mode "2" removes 10% of the score: 80 becomes 72.
            if (drivingModes.get(0).getMode().equals("2")) {
                double finalValoration = valoration;
                valoration = finalValoration - (10.0 * finalValoration / 100.0);
            }

            // Mode "3" removes 25%: 80 becomes 60.
            if (drivingModes.get(0).getMode().equals("3")) {
                double finalValoration = valoration;
                valoration = finalValoration - (25.0 * finalValoration / 100.0);
            }

            // A NaN total is shown as 100, the same rule as the partial scores.
            if (Double.isNaN(valoration)) {
                valoration = 100;
            }


            // Total gauge uses the same spin and animate sequence as showScoreGauges, then picks a
            // colour set below.
            CircleProgressView mCircleView = (CircleProgressView) findViewById(R.id.totalValoration);
            mCircleView.setMaxValue(100);
            mCircleView.setValue(0);

            mCircleView.setValueAnimated(24);
            mCircleView.setShowTextWhileSpinning(true);
            mCircleView.setAutoTextSize(true);
            mCircleView.setTextMode(TextMode.VALUE);
            mCircleView.setShowBlock(true);
            mCircleView.setSeekModeEnabled(false);

            mCircleView.spin();
            mCircleView.stopSpinning();
            mCircleView.setValueAnimated((float) valoration);
            mCircleView.setShowTextWhileSpinning(true);

            ImageView imagePuntuacion = (ImageView) findViewById(R.id.imagen_puntuacion);

            // From 75 the face and gauge are green; from 50 to below 75 orange; under 50 red.
            if (valoration >= 75) {
                imagePuntuacion.setImageResource((R.drawable.feliz));

                mCircleView.setTextColor(ContextCompat.getColor(this, R.color.green_color));
                mCircleView.setBarColor(ContextCompat.getColor(this, R.color.md_green_200), ContextCompat.getColor(this, R.color.md_green_400), ContextCompat.getColor(this, R.color.md_green_800));
                mCircleView.setRimColor(ContextCompat.getColor(this, R.color.md_green_50));
                mCircleView.setContourColor(ContextCompat.getColor(this, R.color.md_green_50));
            } else if (valoration >= 50 && valoration <= 75) {
                imagePuntuacion.setImageResource((R.drawable.normal));

                mCircleView.setTextColor(ContextCompat.getColor(this, R.color.Orange));
                mCircleView.setBarColor(ContextCompat.getColor(this, R.color.md_orange_200), ContextCompat.getColor(this, R.color.md_orange_400), ContextCompat.getColor(this, R.color.md_orange_800));
                mCircleView.setRimColor(ContextCompat.getColor(this, R.color.md_orange_50));
                mCircleView.setContourColor(ContextCompat.getColor(this, R.color.md_orange_50));
            } else {
                imagePuntuacion.setImageResource((R.drawable.triste));

                mCircleView.setTextColor(ContextCompat.getColor(this, R.color.red_color));
                mCircleView.setBarColor(ContextCompat.getColor(this, R.color.md_red_200), ContextCompat.getColor(this, R.color.md_red_400), ContextCompat.getColor(this, R.color.md_red_800));
                mCircleView.setRimColor(ContextCompat.getColor(this, R.color.md_red_50));
                mCircleView.setContourColor(ContextCompat.getColor(this, R.color.md_red_50));
            }

            // Event counts per category, shown as text with a tooltip that adds the count to a
            // label; curves sum tge and tte.
            TextView acceleration = (TextView) findViewById(R.id.valueAceleration);
            TextView speed = (TextView) findViewById(R.id.valueSpeed);
            TextView brake = (TextView) findViewById(R.id.valueBrake);
            TextView curve = (TextView) findViewById(R.id.valueCurve);

            // Tooltips pair each count with its own label string, in the same order as the value
            // views.
            commonFunctions.showToolTip(this, acceleration, String.valueOf(tripsInfo.get(0).getTae()) + " " + getResources().getString(R.string.txt_tooltip_1));
            commonFunctions.showToolTip(this, speed, String.valueOf(tripsInfo.get(0).getTle()) + " " + getResources().getString(R.string.txt_tooltip_2));
            commonFunctions.showToolTip(this, brake, String.valueOf(tripsInfo.get(0).getTbe()) + " " + getResources().getString(R.string.txt_tooltip_3));
            commonFunctions.showToolTip(this, curve, String.valueOf(tripsInfo.get(0).getTge() + tripsInfo.get(0).getTte()) + " " + getResources().getString(R.string.txt_tooltip_4));

            acceleration.setText(String.valueOf(tripsInfo.get(0).getTae()));
            speed.setText(String.valueOf(tripsInfo.get(0).getTle()));
            brake.setText(String.valueOf(tripsInfo.get(0).getTbe()));
            curve.setText(String.valueOf(tripsInfo.get(0).getTge() + tripsInfo.get(0).getTte()));

            //INFO VIAJE OBD

            if (tripObdList.size() > 0) {
                // The OBD block is shown only when OBD rows exist; otherwise it is hidden below.
                detailLayout.setVisibility(View.VISIBLE);

                // This local TextView named maxVelocity shadows the double field of the same name
                // within this block.
                TextView maxVelocity = (TextView) findViewById(R.id.maxVelocity);
                TextView engineRpmMax = (TextView) findViewById(R.id.engineRpmMax);
                TextView drivingFuelConsumption = (TextView) findViewById(R.id.drivingFuelConsumption);
                TextView idlingFuelConsumption = (TextView) findViewById(R.id.idlingFuelConsumption);
                TextView drivingDuration = (TextView) findViewById(R.id.drivingDuration);
                TextView idlingDuration = (TextView) findViewById(R.id.idlingDuration);
                TextView tripDistance = (TextView) findViewById(R.id.tripDistance);
                TextView gasCost = (TextView) findViewById(R.id.getGasCost);
                TextView getCO2 = (TextView) findViewById(R.id.getCO2);

                // Values come from the first OBD row; speeds are rounded to whole km/h, other
                // numbers show up to two decimals.
                String strMaxVelocity = (String.valueOf(Math.round(tripObdList.get(0).getMaxVelocity())) + " Km/h");
                String strDrivingConsumption = (new DecimalFormat("##.##").format(tripObdList.get(0).getDrivingFuelConsumption()) + " L.");
                String strIdlingConsumption = (new DecimalFormat("##.##").format(tripObdList.get(0).getIdlingFuelConsumption()) + " L.");
                String strDrivingDuration = (new DecimalFormat("##.##").format(tripObdList.get(0).getDrivingDuration()) + " Min.");
                String strIdlingDuration = (new DecimalFormat("##.##").format(tripObdList.get(0).getIdlingDuration()) + " Min.");
                // Cost, distance and CO2 use a three-digit integer pattern; DecimalFormat still
                // prints larger integer parts in full.
                String strGasCost = (new DecimalFormat("###.##").format(tripObdList.get(0).getGasCost()) + " €");
                String strTripDistance = (new DecimalFormat("###.##").format(tripObdList.get(0).getTripDistance()) + " Km");
                String strCo2 = (new DecimalFormat("###.##").format(tripObdList.get(0).getco2()) + " kg/h");

                maxVelocity.setText(strMaxVelocity);
                engineRpmMax.setText(String.valueOf(tripObdList.get(0).getEngineRpmMax()));
                drivingFuelConsumption.setText(strDrivingConsumption);
                idlingFuelConsumption.setText(strIdlingConsumption);
                drivingDuration.setText(strDrivingDuration);
                idlingDuration.setText(strIdlingDuration);
                tripDistance.setText(strTripDistance);
                gasCost.setText(strGasCost);
                getCO2.setText(strCo2);
            } else {
                // No OBD data: the whole detail block is removed from the layout.
                detailLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Confirms deletion; on yes the trip is deleted by start, stop and number, a toast names the
     * trip and the activity closes.
     */
    public void ShowDeleteTrip(final String start, final String stop, final String tripNumber) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogThemeException);
        builder.setTitle(R.string.dialog_eliminar);
        builder.setMessage(R.string.dialog_message_eliminar);
        // Deletion and finish run only from the positive button; the negative button only closes
        // the dialog.
        builder.setPositiveButton(R.string.txt_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                database.deleteTrip(start, stop, tripNumber);
                Toast_Dynamic.successMessage(getBaseContext(), getResources().getString(R.string.txt_viaje) + " " + tripNumber + " " + getResources().getString(R.string.txt_eliminado));
                finish();
            }
        });

        // Cancel leaves the trip and the screen unchanged.
        builder.setNegativeButton(R.string.txt_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Cancel the alert dialog
                dialog.cancel();
            }
        });

        // Buttons exist only once the dialog is shown, so they are coloured after show; the null
        // checks cover a missing button.
        AlertDialog alert = builder.show();
        Button positiveButton = alert.getButton(AlertDialog.BUTTON_POSITIVE);
        if (positiveButton != null) {
            positiveButton.setTextColor(ContextCompat.getColor(this, R.color.orange_500));
        }
        Button negativeButton = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
        if (negativeButton != null) {
            negativeButton.setTextColor(ContextCompat.getColor(this, R.color.color_primary_dark));
        }
    }

    /**
     * Opens the share dialog when READ_CONTACTS is granted, otherwise explains the need and offers
     * to request it.
     */
    public void ShowInfoShare(Activity activity) {
        // Permission state is checked each time, so a permission revoked in settings leads back to
        // the request path.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            showShareDialog(activity);
        } else {
            // The answer to that request arrives in onRequestPermissionsResult with code 33.
            showPermission("Solicitud Permiso Contactos", getResources().getString(R.string.permisonContact), Manifest.permission.READ_CONTACTS);
        }

    }

    /**
     * Creates a new share dialog each call and stores it in shareDialog for onActivityResult to
     * fill.
     */
    private void showShareDialog(Activity activity) {

        shareDialog = new Dialog(activity, R.style.DialogMessage);
        shareDialog.setContentView(R.layout.viajes_share_contacts);
        shareDialog.setTitle(R.string.dialog_share_trip);

        TextView textView = (TextView) shareDialog.findViewById(R.id.webView);
        textView.setText(R.string.dialog_message_share_trip);

        // Share sends the trip to the picked contact; it needs contactName and contactNumber from
        // the picker.
        Button buttonShare = (Button) shareDialog.findViewById(R.id.button_share);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sharing needs both a network and a reachable backend; otherwise an error toast
                // is shown and the dialog stays open.
                if (Connectivity.isNetworkAvailable(getBaseContext()) && Connectivity.isReachable(getBaseContext())) {

                    // If the trip has a favourite record its comment is sent as the description;
                    // otherwise a default description string is used.
                    List<ST_Viajes_FavoriteTripsDetail> favoriteTripDetailList = database.getFavoriteTripDetail(tripsInfo.get(0).getUser(), tripsInfo.get(0).getTripNumber(), tripsInfo.get(0).getTimeStart(), tripsInfo.get(0).getTimeStop());
                    // Both branches call shareTripsAmongUsers with app user ID, contact name and
                    // number, trip number and start time.
                    if (favoriteTripDetailList.size() > 0) {
                        database.close();
                        HTTP_Async.shareTripsAmongUsers(Viajes_DetalleViaje.this, commonFunctions.getAppUserID(Viajes_DetalleViaje.this.getBaseContext()), contactName, contactNumber, String.valueOf(tripsInfo.get(0).getTripNumber()), tripsInfo.get(0).getTimeStart(), favoriteTripDetailList.get(0).getComment());
                    } else {
                        HTTP_Async.shareTripsAmongUsers(Viajes_DetalleViaje.this, commonFunctions.getAppUserID(Viajes_DetalleViaje.this.getBaseContext()), contactName, contactNumber, String.valueOf(tripsInfo.get(0).getTripNumber()), tripsInfo.get(0).getTimeStart(), getResources().getString(R.string.info_trip_no_description));
                    }
                    // The dialog closes after the request is started, not after it completes.
                    shareDialog.cancel();
                } else {
                    Toast_Dynamic.errorMessage(getBaseContext(), getResources().getString(R.string.nodata));
                }
            }
        });

        // Select opens the system contact picker with code 1, handled in onActivityResult.
        Button buttonSelect = (Button) shareDialog.findViewById(R.id.button_select);
        buttonSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_PICK on the contacts URI returns the chosen contact's URI in the result
                // intent.
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(intent, 1);
            }
        });
        shareDialog.show();
    }

    /**
     * Dialog that explains a permission and, on "Ajustes", asks for it with code 33.
     */
    public void showPermission(String title, String message, final String action) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogMessage);
        builder.setTitle(title);
        builder.setMessage(message);
        // The request is sent only if READ_CONTACTS is not already granted, using the activity
        // stored in onCreate.
        builder.setPositiveButton("Ajustes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                // requestPermissions shows the system prompt; the answer goes to
                // onRequestPermissionsResult.
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity, new String[]{action}, 33);
                }
            }
        });
        // "Cancelar" closes the dialog without asking for anything.
        builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Cancel the alert dialog
                dialog.cancel();
            }
        });
        builder.create();

        // Buttons are coloured after show, as in ShowDeleteTrip, because getButton returns them
        // only once the dialog exists.
        AlertDialog alert = builder.show();
        Button positiveButton = alert.getButton(AlertDialog.BUTTON_POSITIVE);
        if (positiveButton != null) {
            positiveButton.setTextColor(ContextCompat.getColor(this, R.color.orange_500));
        }
        Button negativeButton = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
        if (negativeButton != null) {
            negativeButton.setTextColor(ContextCompat.getColor(this, R.color.color_primary_dark));
        }
    }

    //endregion

}
