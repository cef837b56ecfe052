/*
 * Launch screen that decides when to move on to MainActivity. onCreate checks Play Services and
 * the tutorial flag. When the device is online and a user ID is stored, it posts a permissions
 * request whose listeners either open the main screen or close the app; every other path calls
 * openMainScreen at once. openMainScreen is the single exit: it starts the version check, launches
 * MainActivity and finishes this activity. Separately, onResume starts the beacon detection
 * service whenever a beacon is registered.
 */
package com.obnovia.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.obnovia.R;
import com.obnovia.services.BeaconDetectionService;
import com.obnovia.utils.Comms.Connectivity;
import com.obnovia.utils.Locale.LocaleHelper;
import com.obnovia.utils.VersionChecker;
import com.obnovia.utils.Views.Toast_Dynamic;
import com.obnovia.utils.commonFunctions;
import com.obnovia.web.VolleySingleton;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashView extends Activity {

    //region override methods
    @Override
    public void attachBaseContext(Context newBase) {

        // Wraps the base context with the device's default language so resources in this activity
        // resolve in that locale.
        String language = Locale.getDefault().getLanguage();
        super.attachBaseContext(LocaleHelper.onAttach(newBase, language));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        //region Crashlytics
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        //endregion

        commonFunctions.updateEESS(this,false);

        //region Google Play Services
        if (commonFunctions.isGooglePlayServicesAvailable(this)) {
            // A false tutorial flag skips the splash layout entirely, so the permission check
            // below only runs when the flag is true.
            if (!commonFunctions.getTutorial(this)) {
                openMainScreen();
            }
            else {
                setContentView(R.layout.splash_screen);

                // Keeps the display from dimming while the splash waits for the network response.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                TextView version = findViewById(R.id.version);
                version.setText("Version: 1.1.54");
                // The permission request is only attempted when airplane mode is off and a network
                // is available; otherwise nothing can be fetched, so the main screen opens
                // straight away.
                if (!Connectivity.isAirplaneModeOn(SplashView.this) &&
                        Connectivity.isNetworkAvailable(SplashView.this)) {
                    // Without a stored user ID there is nothing to send, so the check is skipped.
                    if (commonFunctions.getAppUserID(SplashView.this)!=null) {
                        Context context = SplashView.this;
                        getUserPermissionsVolley(context, "aplication");
                    } else {
                        openMainScreen();
                    }
                }else{
                    openMainScreen();
                }
            }
        }
        else {
            // With Play Services unavailable, neither the splash layout nor openMainScreen is
            // reached from this method.
            commonFunctions.googleMessage(SplashView.this);
        }
        //endregion

    }

    @Override
    public void onResume() {
        super.onResume();
        //region Beacon Services
        String beacon = commonFunctions.getBeaconRegistered(SplashView.this);
        Log.i("roadapp", "::::  SplashView BeaconDetectionService  ::::");
        // This runs on every resume, so the running-service check below keeps an active detector
        // from being started again; a null or empty registration starts nothing.
        if ((beacon!=null)&&(!beacon.equals(""))) {
            final boolean isMyServiceRunning = commonFunctions.isServiceRunning(BeaconDetectionService.class,this);
            if (!isMyServiceRunning) {
                Log.i("roadapp", "::::  Launched BeaconDetectionService  ::::");
                startService(new Intent(SplashView.this, BeaconDetectionService.class));
                Log.i("roadapp", "Beacon Service Started for: " + beacon);
            }
            else {
                Log.i("roadapp", "Beacon Service Already Running for " + beacon);
            }
        }
        //endregion
    }

    //Check user config
    public void getUserPermissionsVolley(final Context context, String name) {

        JSONObject jsonRequest = new JSONObject();

        // The body carries the user ID and the permission name, which is "aplication" from
        // onCreate. A JSONException is only logged, and the request is still sent with whatever
        // fields were added.
        try {
            jsonRequest.put("user", commonFunctions.getAppUserID(this));
            jsonRequest.put("permission", name );
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String request = "https://backend-service.example/retrieve-user-permissions-volley";

        VolleySingleton volleySingleton = VolleySingleton.getInstance(context);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, request,
                jsonRequest, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // All three fields are read before the switch, so a response without "id"
                    // throws even on success and ends in the catch, which opens the main screen.
                    String estado = response.getString("estado");
                    String mensaje = response.getString("mensaje");
                    String id = response.getString("id");

                    // "1" with permissions "1" opens the main screen. "1" with any other value
                    // shows an invalid-user toast and finishes without opening it. "2" opens it.
                    // Any other estado matches no case, and the method returns without navigating.
                    switch(estado){
                        case "1": //Success
                            String permissions = response.getString("permissions");
                            boolean result = permissions.equals("1");

                            Log.i("roadapp", "(S)" + mensaje + " - " + permissions);
                            if (!result){
                                Toast_Dynamic.errorMessage(context, getResources().getString(R.string.toast_invalid_user));
                                finish();
                            }
                            else{
                                openMainScreen();
                            }
                            break;
                        case "2": //Failed
                            Log.i("roadapp", "(F)" + mensaje + " - " + id);
                            openMainScreen();
                    }
                } catch (Exception e) {
                    // Any parse or runtime failure falls back to the main screen rather than
                    // leaving the user on the splash.
                    Log.e("roadapp", e.getMessage());
                    openMainScreen();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("roadapp", "get user permissions");
                Log.d("roadapp", "Volley::: "+error.toString());
                // Network errors and timeouts also fall back to the main screen.
                openMainScreen();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Accept", "application/json");
                headers.put("Application", "roadapp");
                return headers;
            }
        };
        // The first attempt gets a 1500 ms timeout. With Volley's defaults of one retry and a
        // backoff multiplier of 1, the retry gets 1500 + 1500 × 1 = 3000 ms, so the error listener
        // fires after roughly 4.5 s at worst.
        int socketTimeout = 1500;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonObjectRequest.setRetryPolicy(policy);
        // The request goes through the shared queue, and the listeners run later on the main
        // thread, after onCreate has returned.
        volleySingleton.addToRequestQueue(jsonObjectRequest);
    }

    @Override
    public void onBackPressed() {
        // Back skips the wait and goes straight to the main screen instead of leaving the app.
        openMainScreen();
    }
    //endregion

    //region utility methods
    public final void openMainScreen(){

        // The version check is started each time this exit is taken, before MainActivity is
        // launched.
        new VersionChecker(this).execute();

        Intent i = new Intent(SplashView.this, MainActivity.class);
        startActivity(i);

        // close this activity
        overridePendingTransition(0, 0);
        // Finishing removes the splash from the back stack, so back from MainActivity does not
        // return here. overridePendingTransition is called on both sides of finish so that neither
        // the launch nor the close animates.
        finish();
        overridePendingTransition(0, 0);
    }
    //endregion

}
