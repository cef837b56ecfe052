/*
 * Activity that shows followed users as markers on a Google map. onCreate reads the ";"-joined
 * emails from its intent and fetches positions by POST. If no followed user is returned, it
 * finishes; otherwise it requests the map. When the map has loaded, it places one marker per user,
 * fits the camera and starts FollowmeUpdateMapService. A "FOLLOWME" broadcast reloads positions
 * after a delay. The menu either restarts that service with a refresh interval in milliseconds or
 * switches to manual mode, in which only the refresh item reloads. The lists users, positions and
 * markers run in parallel, with index i meaning the same user in each.
 */
package com.obnovia.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.obnovia.R;
import com.obnovia.provider.FollowMeDatabase;
import com.obnovia.services.FollowmeUpdateMapService;
import com.obnovia.structures.FollowMe.User;
import com.obnovia.utils.BackEnd.HTTP_Sync;
import com.obnovia.utils.Locale.LocaleHelper;
import com.obnovia.utils.Views.RoundedImageView;
import com.obnovia.utils.Views.Toast_Dynamic;
import com.obnovia.utils.commonFunctions;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowMeMap extends AppCompatActivity implements OnMapReadyCallback
{
    /**
     * positions and markers are created only in onCreate when the intent has the "emails" extra;
     * until then they are null.
     */
    private ArrayList<LatLng> positions;
    private ArrayList<Marker> markers;

    private Context ctx;
    private GoogleMap map;
    private FollowMeDatabase database;
    private FollowmeUpdateMapService service;
    private Intent serviceIntent;
    public String userEmail;
    private LocationManager locationManager;
    private String emails;
    private int count = 0;
    private boolean manualUpdate=false;

    ArrayList <User>
            users = new ArrayList<>();
    /**
     * Returns false whenever Play Services is not available, and shows the platform's error dialog
     * only when the user can resolve the error.
     */
    public boolean GooglePlayServiceCheck()
    {
        boolean result = true;
        final GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int resultPlay = googleAPI.isGooglePlayServicesAvailable(this);
        if (resultPlay != ConnectionResult.SUCCESS) {
            result = false;
            if (googleAPI.isUserResolvableError(resultPlay)) {
                Dialog dialog = googleAPI.getErrorDialog(this, resultPlay, 2404);
                dialog.show();
            }
        }
        return result;
    }
    public final void reloadPositions()
    {
        // Rebuilt from a fresh fetch. When the number of users changes the markers are rebuilt
        // from them; otherwise marker i moves to the position of user i.
        positions.clear();

        // The return value is ignored; because getUserLocation clears users first, a failed fetch
        // leaves users and positions empty.
        getUserLocation(emails);

        for(int i=0;i<users.size();i++)
            positions.add(new LatLng(Double.parseDouble(users.get(i).getLatitude()),Double.parseDouble(users.get(i).getLongitude())));

        // Before onMapReady, map is null, so only the positions are refreshed and no marker is
        // touched.
        if (map == null)
            return;
        // A failed fetch with three markers on the map gives sizes 3 and 0, so rebuildMarkers
        // clears the map and no marker remains.
        if (markers.size() != positions.size())
            rebuildMarkers();
        fitCameraToMarkers();
    }
    /**
     * Clears the whole map, then adds one marker per position, with its title taken from the
     * database name of user i.
     */
    private void rebuildMarkers()
    {
        map.clear();
        markers.clear();
        for (int i = 0; i < positions.size(); i++)
        {
            Marker m = map.addMarker(new MarkerOptions()
                    .position(positions.get(i))
                    .icon(BitmapDescriptorFactory.fromBitmap(createCustomMarker(FollowMeMap.this, R.drawable.car1+i, "fefe"))));
            m.setTitle(database.getUserNameByEmail(users.get(i).getUserEmail()));
            markers.add(m);
        }
    }
    @Override
    public void attachBaseContext(Context newBase) {
        // Passes the default locale's language code, such as "en".
        String Lang= Locale.getDefault().getLanguage();
        super.attachBaseContext(LocaleHelper.onAttach(newBase, Lang));
    }

    /**
     * Moves marker i to position i, so markers must have at least as many entries as positions;
     * reloadPositions rebuilds the markers first when the counts differ.
     */
    public final void fitCameraToMarkers()
    {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (int i=0;i<positions.size(); i++)
        {
            markers.get(i).setPosition(positions.get(i));
            builder.include(positions.get(i));
        }
        // Skips the camera when there are no positions, because LatLngBounds.Builder.build throws
        // on an empty builder.
        if (positions.size() > 0)
        {
            try
            {
                LatLngBounds bounds = builder.build();
                // Uses 200 pixels of padding around the bounds; newLatLngBounds throws if the map
                // view has not been laid out yet, and the catch logs that and leaves the camera as
                // it was.
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 200);
                map.moveCamera(cu);
                map.animateCamera(cu);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    }


    public Context getCtx()
    {
        return ctx;
    }
    /**
     * Fills users with the followed users returned for the given emails and returns true only for
     * status "1" after the whole array has been read; every other outcome returns false.
     */
    public boolean getUserLocation(String emails)
    {
        JSONObject jsonParams = new JSONObject();
        // Cleared before the request, so any failure leaves no stale users from an earlier call.
        users.clear();
        try {
            jsonParams.put("main_user", userEmail);
            jsonParams.put("email", emails);
        } catch (JSONException e) {
            Log.e("", "Error JSON Find User FollowME:" + e.getMessage());
        }
        // A null or malformed reply makes the getString calls below throw; the catch logs the
        // error and the method returns false.
        JSONObject jRet = HTTP_Sync.RequestPOST("https://api.example/retrieve-positions", jsonParams);
        String status = "3";
        try {
            status = jRet.getString("estado");
            String mensaje = jRet.getString("mensaje");
            String id = jRet.getString("id");

            switch (status) {
                case "1":
                        // The entry count comes from "id" and the entries from the array under key
                        // "0": id "3" reads entries 0 to 2. If the array is shorter, the exception
                        // leaves the users read so far in the list and returns false.
                        int AmoutUsers = Integer.parseInt(jRet.getString("id"));
                        JSONArray aux_positions = jRet.getJSONArray("0");

                        for (int i = 0; i < AmoutUsers; i++)
                        {
                            User user = new User();
                            JSONObject jObject = aux_positions.getJSONObject(i);
                            user.setLatitude(jObject.getString("latitude"));
                            user.setLongitude(jObject.getString("longitude"));
                            user.setUserEmail(jObject.getString("email"));
                            // A user is marked active only when its status is exactly "ongoing".
                            user.setActive(jObject.getString("status").compareTo("ongoing") == 0);
                            // Only entries whose follow_status is "1" are kept, so users can hold
                            // fewer entries than the count in "id".
                            if( jObject.getString("follow_status").compareTo("1") == 0)
                                users.add(user);
                        }
                        return true;

            }
        }catch (Exception ex)
        {
            Log.e("Error HTTP_Sync ",ex.getMessage());

        }
        return false;
    }
    /**
     * refreshTime is in milliseconds; the menu passes 60000, 300000 or 600000, which are one, five
     * and ten minutes.
     */
    public final void restartUpdateService(int refreshTime)
    {
        service = new FollowmeUpdateMapService();
        serviceIntent = new Intent(getCtx(), service.getClass());
        serviceIntent.putExtra("Refresh", refreshTime);

        // Stops any running instance first, so the service starts again with the new "Refresh"
        // extra and does not keep its old interval.
        getCtx().stopService(new Intent(getCtx(), service.getClass()));
        if (!commonFunctions.isMyServiceRunning(service.getClass(), this))
        {
            startService(serviceIntent);
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ctx = this;
        userEmail= commonFunctions.getPersonEmail(this);
        setContentView(R.layout.followme_maps);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        Toolbar toolbar = findViewById(R.id.toolbarFollowme);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setTitle("Seguimiento de vehículos");
            actionBar.setSubtitle("Ubicación del coche en tiempo real");

            actionBar.setElevation(0);
        }
        database= new FollowMeDatabase(this);
        // Registered here and unregistered in onDestroy, so broadcasts are handled only while this
        // activity exists.
        registerReceiver(refreshReceiver,new IntentFilter("FOLLOWME"));
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        Intent intent = getIntent();
        if (intent.hasExtra("emails"))
        {
            this.emails = intent.getStringExtra("emails");
            count = emails.split(";").length;
            positions = new ArrayList<>();
            markers = new ArrayList<>();
            getUserLocation(emails);
            // With no followed user to show, the activity informs the user and finishes, and the
            // map is never requested.
            if(users.size()==0)
            {
                Toast_Dynamic.informationMessage(this,"Elija usuarios que esten conduciendo",true);
                finish();
            }
            else
            mapFragment.getMapAsync(this);
            // Builds positions in the same order as users, so index i of each list refers to the
            // same user.
            for (int i=0; i<users.size(); i++)
                positions.add( new LatLng(Double.parseDouble(users.get(i).getLatitude()),Double.parseDouble(users.get(i).getLongitude())));

        }

    }

    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_followmemap, menu);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The receiver runs on the main thread, so new Handler() posts the reload to the main looper,
     * 1500 ms after the broadcast.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver()
    {

        public void onReceive(final Context context, Intent intent)
        {
           Handler handler = new Handler();
          Runnable runnable = new Runnable() {
            public void run() {
                   reloadPositions();
            }
          };
          handler.postDelayed(runnable, 1500);
        }
    };
     public void onDestroy()
    { super.onDestroy();
     unregisterReceiver(this.refreshReceiver);
    }
    @Override
    public void onMapReady(GoogleMap gMap)
    {
        map = gMap;
        try
        {
            // A style that fails to parse or load is only logged, and the map keeps its default
            // style.
            boolean success = gMap.setMapStyle(
                    MapStyleOptions.loadRawResourceStyle(this, R.raw.style_normalmap)
                    );

            if (!success)
            {
                Log.e("obnovia", "Style parsing failed.");
            }
        }
        catch (Resources.NotFoundException e)
        {
            Log.e("obnovia", "Can't find style. Error: ", e);
        }
        map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded()
            {
              // When there are no positions, nothing else here runs, and the update service is not
              // started.
              if(positions.size()>0)
              {
                  // Builds the same markers as rebuildMarkers and includes each position in the
                  // bounds in the same pass.
                  map.clear();
                  markers.clear();
                  LatLngBounds.Builder builder = new LatLngBounds.Builder();
                  for (int i = 0; i < positions.size(); i++)
                  {
                      Marker m = map.addMarker(new MarkerOptions()
                              .position(positions.get(i))
                              .icon(BitmapDescriptorFactory.fromBitmap(createCustomMarker(FollowMeMap.this, R.drawable.car1+i, "fefe"))));
                       m.setTitle(database.getUserNameByEmail(users.get(i).getUserEmail()));
                      m.setPosition(positions.get(i));
                      markers.add(m);

                      builder.include(positions.get(i));
                  }
                  LatLngBounds bounds = builder.build();
                  CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 200);
                  map.moveCamera(cu);
                  map.animateCamera(cu);



                  commonFunctions.LocationPremissionCheck(FollowMeMap.this);
                  // The result is ignored; the check only shows the error dialog when Play
                  // Services is missing.
                  GooglePlayServiceCheck();
                  service = new FollowmeUpdateMapService();
                  serviceIntent = new Intent(getCtx(), service.getClass());
                  // Starts the service without a "Refresh" extra, and only if it is not already
                  // running.
                  if (!commonFunctions.isMyServiceRunning(service.getClass(), FollowMeMap.this)) {
                      startService(serviceIntent);
                  }
              }
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        switch (id){
            case R.id.action_1m:
                this.manualUpdate=false;
                restartUpdateService(60000);
                item.setChecked(true);
                break;
            case R.id.action_5m:
                this.manualUpdate=false;
                restartUpdateService(300000);
                item.setChecked(true);
                break;
            case R.id.action_10m:
                this.manualUpdate=false;
                restartUpdateService(600000);
                item.setChecked(true);
                break;
            case R.id.action_refresh:
                item.setChecked(true);
                // Refresh reloads only in manual mode; in a timed mode it shows a warning instead.
                if(manualUpdate)
                     reloadPositions();
                else
                    Toast_Dynamic.warningMessage(this,"Seleccione actualización manual");
                break;
            case R.id.action_manual:
                // Stops the periodic update service; after this only the refresh item reloads
                // positions.
                getCtx().stopService(new Intent(getCtx(), service.getClass()));
                this.manualUpdate=true;
                item.setChecked(true);
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * Renders a marker layout into a bitmap: the image is set from resource, the label from _name,
     * and the bitmap is sized from the layout's measured size. context must be an Activity,
     * because of the cast used to read the display metrics.
     */
    public static Bitmap createCustomMarker(Context context, @DrawableRes int resource, String _name) {

        View marker = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.followme_custom_mark, null);

        RoundedImageView user_dp = (RoundedImageView) marker.findViewById(R.id.user_dp);
        user_dp.setImageResource(resource);
        TextView name= marker.findViewById(R.id.name);
        name.setText(_name);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Sets a width of 52 pixels in layout params; measuring with the screen size below then
        // determines the final bitmap size.
        marker.setLayoutParams(new ViewGroup.LayoutParams(52, ViewGroup.LayoutParams.WRAP_CONTENT));
        marker.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
        marker.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
        marker.buildDrawingCache();

        // Creates an ARGB_8888 bitmap of the measured size and draws the laid-out view into it
        // through a Canvas.
        Bitmap bitmap = Bitmap.createBitmap(marker.getMeasuredWidth(), marker.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        marker.draw(canvas);

        return bitmap;
    }


}
