/*
 * Downloads real-time fuel station data as JSON and stores it in the local Estaciones table. A
 * thread started in onCreate queues a Volley request. A good response hands the ListaEESSPrecio
 * array to ParseEessTask, which inserts one row per located station and then, in onPostExecute,
 * clears the running flag, publishes "true" and stops the service. Missing data or a request error
 * ends through finishWithoutData instead. The inner classes share serviceContext and database with
 * the service, and database is closed by whichever path finishes.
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
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.obnovia.R;
import com.obnovia.provider.Contract;
import com.obnovia.provider.ObnoViaDatabase;
import com.obnovia.structures.obnovia.ST_EstacionesServicios;
import com.obnovia.utils.Views.Toast_Dynamic;
import com.obnovia.utils.common.EventBusRx;
import com.obnovia.utils.commonFunctions;
import com.obnovia.web.VolleySingleton;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * Service that downloads real time EESS prices
 *
 * Servicio para descargar los datos de las Gasolineras en Tiempo Real
 *
 */
public class DownloadEESS extends Service  {

    /**
     * Set to the service itself in onCreate; the runnable and the task use it for resources, the
     * content resolver and the stored flags.
     */
    public Context serviceContext;
    /**
     * Opened in onCreate. createEstaciones is called on it before inserts, and finishWithoutData
     * or the parse task closes it.
     */
    public ObnoViaDatabase database;

    @Override
    public void onCreate() {
        // Flags the download as running, tells subscribers "false", and then downloads on a
        // worker thread. The Estaciones table is recreated once the data has arrived. The failure
        // paths reset the flag to false.
        super.onCreate();

        // Get Context from service class
        serviceContext = DownloadEESS.this;

        commonFunctions.updateEESS(DownloadEESS.this, true);

        database = new ObnoViaDatabase(serviceContext);

        Toast_Dynamic.informationMessage(serviceContext, "Actualizando Estaciones de Servicio", true);
        // Subscribers get "false" here and "true" later, from finishWithoutData or onPostExecute.
        EventBusRx.getInstance().Gasolineras.onNext("false");

        // Only building and queueing the request happen on this thread. Volley delivers its
        // callbacks on the main thread by default, which is where ParseEessTask.execute is then
        // called.
        Thread downloadThread = new Thread(new downloadEESS(serviceContext));
        downloadThread.start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound; returning null refuses binding.
        return null;
    }

    /**
     * Shared exit for when nothing will be parsed: clears the flag, tells subscribers "true",
     * closes the database and stops the service.
     */
    private void finishWithoutData() {
        commonFunctions.updateEESS(serviceContext, false);
        EventBusRx.getInstance().Gasolineras.onNext("true");
        database.close();
        stopSelf();
    }

    // Download Asynchronously Gas Stations from Spain
    public class downloadEESS implements Runnable{
        public Context appContext;
        /*
         * Constructor downloadEESS
         * @param context: the main context
         */
        public downloadEESS(Context context) {
            appContext = context;
        }

        @Override
        public void run() {
            try {
                // The endpoint comes from the url_eess string resource.
                String url = serviceContext.getResources().getString(R.string.url_eess);
                // Passing a null request body makes this JsonObjectRequest constructor send a GET.
                JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        if (response != null) {
                            try {
                                // A response without the ListaEESSPrecio array throws here and
                                // ends through finishWithoutData.
                                JSONArray output = response.getJSONArray("ListaEESSPrecio");
                                ParseEessTask parseEss = new ParseEessTask(output);
                                parseEss.execute();
                            }catch(Exception e){
                                finishWithoutData();
                                Log.e("obnovia", "getting EESS");
                                Log.e("Error: ", e.getMessage());
                            }
                        } else {
                            finishWithoutData();
                        }

                    }}, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed request clears the running flag and stops the service, so no
                        // parsing task is started.
                        finishWithoutData();
                        Log.d("obnovia", "getting EESS");
                        Log.d("obnovia", error.toString());
                    }});
                // Each attempt waits up to 60000 ms (60 s); the retry count and backoff multiplier
                // keep Volley's defaults.
                int socketTimeout = 60000;
                RetryPolicy retryPolicy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                request.setRetryPolicy(retryPolicy);
                // The request goes onto the app's shared request queue from VolleySingleton.
                VolleySingleton.getInstance(DownloadEESS.this.serviceContext).addToRequestQueue(request);
            } catch (Exception e) {
                // Only errors while building or queueing the request reach this catch; network
                // failures arrive later in onErrorResponse.
                e.printStackTrace();
                // Update status EESS download
                commonFunctions.updateEESS(DownloadEESS.this.serviceContext, false);
            }
        }
    }

    /**
     *  Parse Json file Task pre-cargar datos
     */
    public class ParseEessTask extends AsyncTask<Void, Void, Void> {
        /**
         * records holds the station array; index is a field shared by the loop and its log line.
         */
        public JSONArray records;
        public int index;

        public ParseEessTask(JSONArray record) {
            records = record;
        }

        @Override
        public Void doInBackground(Void... params) {

            // Create Estaciones table before inserting the downloaded stations
            database.createEstaciones();

            for (index = 0; index < records.length(); index++) {

                try {
                    // Stations whose latitude or longitude reads as the text "null" are skipped;
                    // on Android, getString returns that text for a JSON null.
                    if(!records.getJSONObject(index).getString("Latitud").equals("null") && !records.getJSONObject(index).getString("Longitud (WGS84)").equals("null")) {
                        ST_EstacionesServicios estacion = new ST_EstacionesServicios();

                        // Initialize data struct
                        estacion.set_cp(records.getJSONObject(index).getString("C.P."));
                        estacion.set_direccion(records.getJSONObject(index).getString("Dirección"));
                        estacion.set_horario(records.getJSONObject(index).getString("Horario"));
                        estacion.set_latitud(records.getJSONObject(index).getString("Latitud"));
                        estacion.set_localidad(records.getJSONObject(index).getString("Localidad"));
                        estacion.set_longitud(records.getJSONObject(index).getString("Longitud (WGS84)"));
                        estacion.set_margen(records.getJSONObject(index).getString("Margen"));
                        estacion.set_municipio(records.getJSONObject(index).getString("Municipio"));
                        estacion.set_precio_biodiesel(records.getJSONObject(index).getString("Precio Biodiesel"));
                        estacion.set_precio_bioetanol(records.getJSONObject(index).getString("Precio Bioetanol"));
                        estacion.set_precio_gas_natural_comprimido(records.getJSONObject(index).getString("Precio Gas Natural Comprimido"));
                        estacion.set_precio_gas_natural_licuado(records.getJSONObject(index).getString("Precio Gas Natural Licuado"));
                        estacion.set_precio_gaseleo_A(records.getJSONObject(index).getString("Precio Gasoleo A"));
                        estacion.set_precio_nuevo_gasoleo_A(records.getJSONObject(index).getString("Precio Gasoleo Premium"));
                        estacion.set_precio_gasolina_95(records.getJSONObject(index).getString("Precio Gasolina 95 E5"));
                        estacion.set_precio_gasolina_98(records.getJSONObject(index).getString("Precio Gasolina 98 E5"));
                        // Accents are stripped from the province name before it is stored.
                        estacion.set_provincia(commonFunctions.stripAccents(records.getJSONObject(index).getString("Provincia")));
                        estacion.set_remision(records.getJSONObject(index).getString("Remisión"));
                        estacion.set_rotulo(records.getJSONObject(index).getString("Rótulo"));
                        estacion.set_tipo_ventas(records.getJSONObject(index).getString("Tipo Venta"));
                        estacion.set_porcentaje_bioetanol(records.getJSONObject(index).getString("% BioEtanol"));
                        estacion.set_porcentaje_ester_metilico(records.getJSONObject(index).getString("% Éster metílico"));

                        // Put data on Content Values
                        ContentValues contentValuesEstaciones = new ContentValues();
                        contentValuesEstaciones.put("cp", estacion.get_cp());
                        contentValuesEstaciones.put("direccion", estacion.get_direccion());
                        contentValuesEstaciones.put("horario", estacion.get_horario());
                        contentValuesEstaciones.put("latitud", estacion.get_latitud());
                        contentValuesEstaciones.put("localidad", estacion.get_localidad());
                        contentValuesEstaciones.put("longitud", estacion.get_longitud());
                        contentValuesEstaciones.put("margen", estacion.get_margen());
                        contentValuesEstaciones.put("municipio", estacion.get_municipio());
                        contentValuesEstaciones.put("precio_biodiesel", estacion.get_precio_biodiesel());
                        contentValuesEstaciones.put("precio_bioetanol_", estacion.get_precio_bioetanol());
                        contentValuesEstaciones.put("precio_gnc", estacion.get_precio_gas_natural_comprimido());
                        contentValuesEstaciones.put("precio_gnl", estacion.get_precio_gas_natural_licuado());
                        contentValuesEstaciones.put("gasoleo_A", estacion.get_precio_gaseleo_A());
                        contentValuesEstaciones.put("gasolina_95", estacion.get_precio_gasolina_95());
                        contentValuesEstaciones.put("gasolina_98", estacion.get_precio_gasolina_98());
                        contentValuesEstaciones.put("nuevo_gasoleo_A", estacion.get_precio_nuevo_gasoleo_A());
                        contentValuesEstaciones.put("provincia", estacion.get_provincia());
                        contentValuesEstaciones.put("remision", estacion.get_remision());
                        contentValuesEstaciones.put("rotulo", estacion.get_rotulo());
                        contentValuesEstaciones.put("tipo_ventas", estacion.get_tipo_ventas());
                        contentValuesEstaciones.put("porcentaje_bioetanol", estacion.get_porcentaje_bioetanol());
                        contentValuesEstaciones.put("ester_metilico", estacion.get_porcentaje_ester_metilico());

                        // Insert data on Estaciones table
                        serviceContext.getContentResolver().insert(
                                Contract.CONTENT_TABLE_ESTACIONES,
                                contentValuesEstaciones
                        );

                        Log.i("obnovia", "Añadiendo EESS: " + index);
                    }
                } catch (Exception e) {
                    // The first bad record stops the loop; stations already inserted stay in the
                    // table and onPostExecute still runs.
                    e.printStackTrace();
                    commonFunctions.updateEESS(DownloadEESS.this.serviceContext, false);
                    break;
                }
            }
            // database is closed here on the worker thread and closed again in onPostExecute.
            database.close();

            // The refuelling date is updated even when the loop stopped early; onPostExecute
            // updates it once more.
            commonFunctions.updateRefuelingdate(DownloadEESS.this.serviceContext);

            return null;
        }

        @Override
        public void onPostExecute(Void params) {
            // Runs on the main thread after doInBackground returns, whether the loop ran to the
            // end or broke off.
            super.onPostExecute(params);
            // Update status EESS download
            commonFunctions.updateEESS(DownloadEESS.this.serviceContext, false);

            commonFunctions.updateRefuelingdate(DownloadEESS.this.serviceContext);

            EventBusRx.getInstance().Gasolineras.onNext("true");
            database.close();

            // The service stops only after the flag, date and bus updates are done.
            DownloadEESS.this.stopSelf();

        }
    }
}
