/*
 * Downloads radar locations and saves them locally in a started Service whose whole job begins in
 * onCreate. onCreate sets the "updateRadares" activity flag to true and starts a thread that
 * queues a Volley POST. The reply's "estado" decides the path: "1" prepares the database and hands
 * the array under key "0" to RadaresSaveTask, while "2" logs and clears the flag. RadaresSaveTask
 * inserts rows through the content resolver, then either repeats the whole request when too few
 * rows are stored or stops the service and emits "true" on the Radares bus. The error listener, a
 * parsing failure and each failed row set the flag back to false.
 */
package com.obnovia.services;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.obnovia.provider.Contract;
import com.obnovia.provider.ObnoViaDatabase;
import com.obnovia.structures.obnovia.ST_Radares;
import com.obnovia.utils.common.EventBusRx;
import com.obnovia.utils.commonFunctions;
import com.obnovia.web.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The work starts in onCreate, so a start request while the service is already alive does not
 * begin another download.
 */
public class DownloadRadares extends Service {

    public Context context;
    /**
     * Database helper opened in onCreate and replaced with a new instance in
     * RadaresSaveTask.onPostExecute.
     */
    public ObnoViaDatabase database;

    public DownloadRadares() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.context = this;

        database = new ObnoViaDatabase(context);

        // The flag is raised before the request is queued.
        commonFunctions.updateActivity(context, "updateRadares", true);
        RadaresRequestRunner connectionRunnable = new RadaresRequestRunner();
        // The thread only builds and queues the request, so it ends as soon as addToRequestQueue
        // returns.
        Thread connectionThread = new Thread(connectionRunnable);
        connectionThread.start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public class RadaresRequestRunner implements Runnable {

        public RadaresRequestRunner() {
        }

        @Override
        public void run() {
            requestRadares();
        }

        public final void requestRadares() {

            try{
                // The request is a POST with no JSON body, so only the headers below reach the
                // server.
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                        Request.Method.POST,
                        "https://api.example/retrieve-radares-ii",
                        null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    // All three keys are read before the switch, so a reply
                                    // missing "mensaje" or "id" fails even for state "1" and
                                    // clears the flag in the catch below.
                                    String state = response.getString("estado");
                                    String mensaje = response.getString("mensaje");
                                    String id = response.getString("id");
                                    // A state other than "1" or "2" matches no case, so nothing is
                                    // saved and the flag keeps the value set in onCreate.
                                    switch (state) {
                                        case "1":
                                            // database.createRadares runs before the save task
                                            // starts, and again before each repeated request from
                                            // onPostExecute.
                                            database.createRadares();
                                            // The rows sit in an array under the key "0" of the
                                            // reply object.
                                            JSONArray jsonArray = response.getJSONArray("0");
                                            RadaresSaveTask radaresSaveTask = new RadaresSaveTask(jsonArray);
                                            radaresSaveTask.execute();
                                            break;
                                        case "2":
                                            Log.i("obnovia",mensaje);
                                            Log.i("obnovia",id);

                                            commonFunctions.updateActivity(context, "updateRadares", false);
                                            break;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    commonFunctions.updateActivity(context, "updateRadares", false);
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.d("obnovia", "Error Volley retrieving Radares: " + error);
                                commonFunctions.updateActivity(context, "updateRadares", false);
                            }
                        }
                ) {
                    @Override
                    public String getBodyContentType() {
                        return "application/json; charset=" + getParamsEncoding();
                    }

                    @Override
                    public Map<String, String> getHeaders() {
                        HashMap<String, String> headers = new HashMap<String, String>();
                        headers.put("Content-Type", "application/json; charset=utf-8");
                        headers.put("Accept", "application/json");
                        return headers;
                    }
                };
                // Each try waits 10000 ms, and the number of retries and the backoff multiplier
                // are Volley's defaults.
                jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                        10000,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
                ));
                VolleySingleton.getInstance(context).addToRequestQueue(jsonObjectRequest);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Saves the received array row by row off the main thread, then compares the stored count with
     * the number of rows that did not fail.
     */
    public class RadaresSaveTask extends AsyncTask<Void,Void,Void> {

        /**
         * The array handed over by onResponse. Its length is the expected row count in
         * onPostExecute.
         */
        public JSONArray radaresArray;
        /**
         * index is a field rather than a local, so after doInBackground finishes it stays equal to
         * the array length.
         */
        public int index;
        /**
         * Counts rows whose parsing or insert threw. onPostExecute subtracts it from the expected
         * count.
         */
        private int skipped;

        public RadaresSaveTask(JSONArray jsonArray){
            this.radaresArray = jsonArray;
        }

        @Override
        public Void doInBackground(Void... voids) {
            for (index = 0; index < radaresArray.length(); index++) {
                try {
                    ST_Radares stRadares = new ST_Radares();
                    stRadares.setlat(radaresArray.getJSONObject(index).getDouble("lat"));
                    stRadares.setlng(radaresArray.getJSONObject(index).getDouble("lon"));
                    // For category "TRAMOS" the stored description is the "type" value, and any
                    // other category is stored under its own name.
                    if(radaresArray.getJSONObject(index).getString("categoria").equals("TRAMOS")){
                        stRadares.setdescription(radaresArray.getJSONObject(index).getString("type"));
                    } else{
                        stRadares.setdescription(radaresArray.getJSONObject(index).getString("categoria"));
                    }
                    stRadares.setvelocidad(radaresArray.getJSONObject(index).getString("velocidad"));
                    stRadares.setRumbo1(radaresArray.getJSONObject(index).getInt("rumbo"));
                    stRadares.setRumbo2(radaresArray.getJSONObject(index).getInt("rumbo2"));
                    stRadares.setang1(radaresArray.getJSONObject(index).getInt("ang1"));
                    stRadares.setang2(radaresArray.getJSONObject(index).getInt("ang2"));

                    ContentValues values = new ContentValues();
                    values.put("latitud", stRadares.getlat());
                    values.put("longitud", stRadares.getlng());
                    values.put("tipo_radar", stRadares.getdescription());
                    values.put("velocidad", stRadares.getvelocidad());
                    values.put("rumbo", stRadares.getRumbo1());
                    values.put("ang1", stRadares.getang1());
                    values.put("rumbo2", stRadares.getRumbo2());
                    values.put("ang2", stRadares.getang2());


                    // Each row is inserted on its own through the content provider at
                    // Contract.CONTENT_TABLE_RADARES, using the column names set above.
                    context.getContentResolver().insert(Contract.CONTENT_TABLE_RADARES, values);
                    Log.i("obnovia", "Insertando radar: "+ index);


                } catch (Exception e){
                    e.printStackTrace();
                    skipped++;
                    commonFunctions.updateActivity(context, "updateRadares", false);
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            database = new ObnoViaDatabase(context);
            // If fewer rows are stored than were received and not skipped, createRadares is called
            // and a new request starts. Otherwise the service stops and the Radares bus emits "true".
            if(database.chkDBRecords("radares")<radaresArray.length() - skipped){
                database.createRadares();
                RadaresRequestRunner connectionRunnable = new RadaresRequestRunner();
                Thread connectionThread = new Thread(connectionRunnable);
                connectionThread.start();
            }else {
                stopSelf();
                database.close();
                commonFunctions.updateActivity(context, "updateRadares", false);
                EventBusRx.getInstance().Radares.onNext("true");

            }
            // This call runs after both branches, so the flag is false once the task finishes,
            // whichever branch ran.
            commonFunctions.updateActivity(context, "updateRadares", false);
        }
    }
}
