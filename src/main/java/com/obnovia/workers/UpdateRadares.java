/*
 * Background worker that refreshes the local table of radars from a backend. doWork sets the
 * updateRadares activity flag, publishes "false" on the EventBusRx Radares stream and starts
 * fetchRadares on its own thread, so it returns without waiting for the request. fetchRadares
 * posts a Volley request, and a reply with estado "1" hands the array under key "0" to
 * InsertRadaresTask, which inserts one row per element. After each pass the task publishes "true"
 * and, if the table holds fewer rows than the array, fetches again, at most two more times.
 */
package com.obnovia.workers;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.firebase.auth.FirebaseUser;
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

public class UpdateRadares extends Worker {

    public Context context;
    public ObnoViaDatabase database;
    public boolean success = true;
    public boolean active = true;
    public FirebaseUser user = null;
    public String userId = null;
    /**
     * Counts completed insert passes across every InsertRadaresTask of this worker; onPostExecute
     * compares it with 3 to cap refetches.
     */
    private int radaresAttempts = 0;

    public UpdateRadares(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {

        Log.i("obnovia", "doWork UpdateRadares");

        context = getApplicationContext();
        database = new ObnoViaDatabase(context);

        try {
            // Nothing is fetched while a trip is active, and the worker then returns by the
            // success field alone.
            if (!commonFunctions.getStatusTrip(context)) {
                commonFunctions.updateActivity(context,"updateRadares",true);
                // Tells Radares subscribers that an update is under way; onPostExecute later sends
                // "true".
                EventBusRx.getInstance().Radares.onNext("false");
                new Thread(new Runnable() {
                    public void run() {
                        fetchRadares();
                        database.close();
                    }
                }).start();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return Result.failure();
        }

        // The fetch thread runs independently, so this reflects the try block above and whatever
        // success already holds, not the network reply.
        if (success) {
            return Result.success();
        } else {
            return Result.failure();
        }
    }

    public final void fetchRadares() {
        String ROOT_URL = "https://backend.example/retrieve-radares-ii";
        JsonObjectRequest jsonArrayRequest = null;
        try {


            // POST with a null body, so the server receives no parameters, only the headers set
            // below.
            jsonArrayRequest = new JsonObjectRequest(Request.Method.POST, ROOT_URL, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            try {

                                // All three keys are read before the switch, so a reply missing
                                // any of them, even a successful one, lands in the catch, sets
                                // success to false and inserts nothing.
                                String estado = response.getString("estado");
                                String mensaje = response.getString("mensaje");
                                String id = response.getString("id");
                                // Values other than "1" and "2" match no case and change nothing.
                                switch (estado) {
                                    case "1":
                                        // this is the RIGHT answer. We will receive a JSONArray Object with all our radares
                                        JSONArray jsonarray1 = response.getJSONArray("0");
                                        // Volley delivers onResponse on the main thread, so the
                                        // inserts run off it through AsyncTask, and onPostExecute
                                        // comes back to it.
                                        new InsertRadaresTask(jsonarray1).execute();  // this will insert our radares in the background
                                        break;

                                    case "2":
                                        // error answer: log the message and the id
                                        Log.i("obnovia", mensaje);
                                        Log.i("obnovia", id);
                                        success = false;
                                        break;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                success = false;
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d("obnovia", "Error Volley retrieving Radares: " + error);
                            // Reached for timeouts and HTTP errors once the retry policy is used
                            // up: one retry, with the timeout going from 10000 ms to 20000 ms
                            // because the backoff multiplier is 1.
                            success = false;
                        }
                    }) {
                        @Override
                        public String getBodyContentType() {
                            // Volley's getParamsEncoding defaults to UTF-8, which gives
                            // "application/json; charset=UTF-8".
                            return "application/json; charset=" + getParamsEncoding();
                        }
                        @Override
                        public Map<String, String> getHeaders() {
                            // A new map is built on each call, and it replaces Volley's default
                            // headers for this request.
                            Map<String,String> headers = new HashMap<String,String>();
                            headers.put("Content-Type", "application/json; charset=utf-8");
                            headers.put("Accept", "application/json");
                            return headers;
                        }

                    };

            // adds timeouts to volley request
            jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1));

            //adding a request to the queue
            VolleySingleton.getInstance(context).addToRequestQueue(jsonArrayRequest);
        } catch (Exception e) {
            e.printStackTrace();
            // Only failures while building or queueing the request reach here; reply errors go to
            // the listeners above.
            success = false;
        }
    }

    /**
     * An inner class, so it shares database, context, success and radaresAttempts with the worker
     * that created it.
     */
    public class InsertRadaresTask extends AsyncTask<Void, Void, Void> {
        public JSONArray jsonArray;
        public int index;
        /**
         * Copy of the worker-wide attempt count, taken in onPostExecute.
         */
        public int attempts = 0;


        public InsertRadaresTask(JSONArray jsonArray) {
            this.jsonArray = jsonArray;
        }

        @Override
        public Void doInBackground(Void... params) {

            database.createRadares();

            // A failing element is caught inside the loop, so the rest are still processed; for
            // example, with 100 elements and element 40 missing "rumbo2", the other 99 are still
            // inserted and success becomes false.
            for (index = 0; index < jsonArray.length(); index++) {
                try {
                    // we create a new Object of our structure Radar
                    ST_Radares radar = new ST_Radares();
                    // we get all values that we need and populate the object
                    radar.setlat(jsonArray.getJSONObject(index).getDouble("lat"));
                    radar.setlng(jsonArray.getJSONObject(index).getDouble("lon"));

                    // we will match tipo_radar with our type of description
                    if (jsonArray.getJSONObject(index).getString("categoria").equals("TRAMOS")){
                        // TRAMOS entries store their "type" value as the description; every other
                        // entry stores its category.
                        radar.setdescription(jsonArray.getJSONObject(index).getString("type"));
                    }else{
                        radar.setdescription(jsonArray.getJSONObject(index).getString("categoria"));
                    }

                    radar.setvelocidad(jsonArray.getJSONObject(index).getString("velocidad"));
                    radar.setRumbo1(jsonArray.getJSONObject(index).getInt("rumbo"));
                    radar.setRumbo2(jsonArray.getJSONObject(index).getInt("rumbo2"));
                    radar.setang1(jsonArray.getJSONObject(index).getInt("ang1"));
                    radar.setang2(jsonArray.getJSONObject(index).getInt("ang2"));

                    // and now we insert all this values in our table of local radares sqlite
                    ContentValues values = new ContentValues();
                    values.put("latitud", radar.getlat());
                    values.put("longitud", radar.getlng());
                    values.put("tipo_radar", radar.getdescription());
                    values.put("velocidad", radar.getvelocidad());
                    values.put("rumbo", radar.getRumbo1());
                    values.put("ang1", radar.getang1());
                    values.put("rumbo2", radar.getRumbo2());
                    values.put("ang2", radar.getang2());

                    // Rows are written through the content provider at
                    // Contract.CONTENT_TABLE_RADARES rather than through the database object.
                    context.getContentResolver().insert(Contract.CONTENT_TABLE_RADARES, values);

                    Log.i("obnovia", "Insertando radar: " + index);

                } catch (Exception e) {
                    e.printStackTrace();
                    // Clears the updateRadares flag as soon as one element fails, while later
                    // elements are still being inserted.
                    commonFunctions.updateActivity(context,"updateRadares",false);
                    success = false;
                }
            }
            database.close();
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Sent after every pass, including passes that are followed by a refetch.
            EventBusRx.getInstance().Radares.onNext("true");
            // Pre-increment: the first pass yields 1, the second 2 and the third 3, which fails
            // the attempts < 3 test.
            attempts = ++radaresAttempts;
            // A new database object replaces the one closed at the end of doInBackground.
            database = new ObnoViaDatabase(context);

            // Por buenas prácticas, nos aseguramos de que la base de datos se creó satisfactoriamente
            if (database.chkDBRecords("radares") < jsonArray.length() && attempts < 3){
                database.createRadares(); // nos aseguramos de que la tabla radares se crea
                // even worse, let's try again
                new Thread(new Runnable() {
                    public void run() {
                        fetchRadares();
                    }
                }).start();
                // Stays false while a refetch is pending; a later pass that reaches the else
                // branch sets it back to true.
                success = false;
            } else {
                database.close();
                success = true;
                commonFunctions.updateActivity(context,"updateRadares",false);
            }

        }
    }

 }
