/*
 * Shows a Street View panorama at the coordinates and bearing passed in the launching Intent. When
 * the user goes back, it returns the panorama's current position as result extras. onCreate shows
 * a progress dialog, requests the panorama asynchronously and reads the extras, and
 * onStreetViewPanoramaReady then hides the progress dialog, turns the camera and moves to the
 * target.
 */
package com.obnovia.main;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.OnStreetViewPanoramaReadyCallback;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.StreetViewPanoramaFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.StreetViewPanoramaCamera;
import com.obnovia.R;
import com.obnovia.utils.Locale.LocaleHelper;
import com.obnovia.utils.commonFunctions;

import java.util.Locale;

public class Viajes_Show_Speed_StreetView extends AppCompatActivity implements OnStreetViewPanoramaReadyCallback {

    /**
     * Static, so it stays set after this activity finishes until the next onCreate replaces it.
     */
    public static StreetViewPanoramaFragment streetViewFragment;
    public StreetViewPanorama panorama;
    public ProgressDialog progressDialog;

    public LatLng targetPosition;
    public float bearing;

    @Override
    public void attachBaseContext(Context base) {
        // Wraps the base context through LocaleHelper with the device's default language before
        // any resources are loaded.
        super.attachBaseContext(LocaleHelper.onAttach(base, Locale.getDefault().getLanguage()));
    }

    @Override
    public void onBackPressed() {

        Intent mIntent = new Intent();

        // If the panorama never became ready or has no location, no result is set and the caller
        // receives RESULT_CANCELED.
        if (panorama != null && panorama.getLocation() != null) {

            String aux = panorama.getLocation().toString();

            // Takes the text between the first "(" and the first ")" of the location's string form
            // and splits it on the comma; for "(40.4,-3.7)" the extras are the strings "40.4" and
            // "-3.7", not numbers.
            String position_aux = aux.substring(aux.indexOf("(") + 1, aux.indexOf(")"));
            String[] position_aux_list = position_aux.split(",");

            mIntent.putExtra("Latitude", position_aux_list[0]);
            mIntent.putExtra("Longitude", position_aux_list[1]);

            setResult(RESULT_OK, mIntent);
        }

        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.viajes_show_speed_street_view);

        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

        Toolbar toolbar = findViewById(R.id.toolbar);

        if (toolbar != null) {

            setSupportActionBar(toolbar);
            toolbar.setTitle(R.string.toolbar_title_stv);
            toolbar.setSubtitle(R.string.toolbar_subtitle_stv);
        }

        progressDialog = new ProgressDialog(this, R.style.ProgressDialog);
        commonFunctions.showProgressDialog(progressDialog, getResources().getString(R.string.pd_loading_stv), false);

        // Looks up a framework (non-support) fragment from the layout; the panorama arrives later
        // in onStreetViewPanoramaReady.
        streetViewFragment = ((StreetViewPanoramaFragment) getFragmentManager().findFragmentById(R.id.street_view_panorama_fragment));
        streetViewFragment.getStreetViewPanoramaAsync(this);

        // The Intent must carry extras. A missing coordinate or bearing key reads as 0. The bearing
        // comes as a double from the trip's points and as an int from the map editor.
        Bundle extras = getIntent().getExtras();

        targetPosition = new LatLng(extras.getDouble("current_lat"), extras.getDouble("current_lng"));
        // If no double is stored under the key, getDouble falls back to the int read under the
        // same key, which itself reads as 0 when absent.
        bearing = (float) extras.getDouble("current_bearing", extras.getInt("current_bearing"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStreetViewPanoramaReady(StreetViewPanorama sView) {

        panorama = sView;
        // The progress dialog shown in onCreate is hidden here, once the panorama is available.
        commonFunctions.hideProgressDialog(progressDialog);

        if (panorama != null && targetPosition != null) {
            StreetViewPanoramaCamera.Builder builder = new StreetViewPanoramaCamera.Builder(panorama.getPanoramaCamera());
            // The bearing is replaced only when it differs; a duration of 0 applies the camera
            // change at once.
            if (bearing != builder.bearing) builder.bearing(bearing);
            panorama.animateTo(builder.build(), 0);
            // Looks for the nearest panorama within 300 metres of the target position.
            panorama.setPosition(targetPosition, 300);
            panorama.setStreetNamesEnabled(true);
            panorama.setPanningGesturesEnabled(true);
            panorama.setUserNavigationEnabled(true);
        }
    }
}
