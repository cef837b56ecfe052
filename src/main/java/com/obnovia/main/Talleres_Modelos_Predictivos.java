/*
 * Activity that asks a remote JSON endpoint for the current app user's component-wear predictions
 * and lists them, one row per component, with remaining kilometres and a horizontal stacked bar.
 * onCreate wires the toolbar and views, then calls findTripEvents, which shows a progress dialog
 * and posts the user id through the shared Volley queue. On a data response the callback fills
 * services and hands it to a new mpAdapter; on empty, "no data", parse or network failure it hides
 * the list and shows the error image and message. The adapter binds each row and draws its bar via
 * populateBarChart. Tapping a bar opens showServiceDialog, which can close this screen and open
 * Talleres_New_Request. The request and progress dialog are kept in fields so onDestroy can cancel
 * and dismiss them.
 */
package com.obnovia.main;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.obnovia.R;
import com.obnovia.structures.obnovia.ST_ModelosPredictivos;
import com.obnovia.utils.Comms.Connectivity;
import com.obnovia.utils.Locale.LocaleHelper;
import com.obnovia.utils.Views.StackedBarChartData;
import com.obnovia.utils.Views.StackedBarChartView;
import com.obnovia.utils.commonFunctions;
import com.obnovia.web.VolleySingleton;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Talleres_Modelos_Predictivos extends AppCompatActivity {

    /**
     * Set to the activity itself in onCreate; the request, the adapter's language check and the
     * dialogs all read it, so none of them may run before onCreate.
     */
    public Context context;

    public RelativeLayout dataLayout;
    public TextView errorMessageView;
    public ImageView errorImage;
    public TextView servicesCountView;
    /**
     * Stays null until the first data response with a non-empty array, then is rebuilt from
     * scratch each time and shared by reference with the adapter.
     */
    public List<ST_ModelosPredictivos> services;
    public mpAdapter adapter;
    public RecyclerView recyclerView;
    /**
     * Latest progress dialog opened by findTripEvents, kept only so onDestroy can dismiss it if it
     * is still on screen.
     */
    private ProgressDialog progressDialog;
    /**
     * Last request put on the queue; cancelling it in onDestroy stops Volley from delivering its
     * callbacks to views of a destroyed activity.
     */
    private JsonObjectRequest pendingRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.predictive_models);
        context = Talleres_Modelos_Predictivos.this;
        //Toolbar configuration
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setTitle(R.string.toolbar_title_mechadvisor);
            ab.setSubtitle(R.string.toolbar_subtitle_tmp);
            ab.setElevation(0);
        }
        //View references
        dataLayout = findViewById(R.id.mp_data);
        errorMessageView = findViewById(R.id.mensaje_error);
        errorImage = findViewById(R.id.error_image);
        servicesCountView = findViewById(R.id.txtRS);
        //Create the recycle view master
        final RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context,
                LinearLayoutManager.VERTICAL, false);
        recyclerView = findViewById(R.id.listViewMP);
        recyclerView.setLayoutManager(layoutManager);
        // onCreate already runs on the main thread, and runOnUiThread runs the Runnable at once
        // when called from that thread, so the fetch starts before onCreate returns and after the
        // views above are found.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                findTripEvents();

            }
        });
        final Button exitView = findViewById(R.id.cerrar_pm);
        exitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    @Override
    public void onDestroy(){
        // Cancel before super.onDestroy so a late response cannot touch the layout or the dialog.
        if (pendingRequest != null) {
            pendingRequest.cancel();
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
    @Override
    public void onResume(){
        super.onResume();
        // Checked on every return to the foreground; a lost connection only shows a snackbar and
        // does not start a new fetch.
        final boolean connected = Connectivity.hasInternet(this);
        if(!connected){
            //Conection lost alert
            final View viewTree = getWindow().getDecorView().getRootView();
            Connectivity.noConnectionSnackBar(this, viewTree);
        }
    }
   public void findTripEvents() {

       // Shown before the request is built so the user sees progress for the whole round trip,
       // including retries.
       final ProgressDialog progressDialog2 = new ProgressDialog(context, R.style.ProgressDialog);
       progressDialog2.setMessage("\tCalculado Modelos..");
       progressDialog2.show();
       progressDialog = progressDialog2;

       final String URL = "https://service.example/retrieve-trip-events-ii";
       final JSONObject jsonBody = new JSONObject();

       try {
           // The body carries only the user id; if put throws, the exception is only printed and
           // the request is still sent.
           jsonBody.put("user_id", commonFunctions.getAppUserID(context));
           Log.v("carapp", jsonBody.toString());
       } catch (final JSONException e) {
           e.printStackTrace();
       }

       // POST with a JSON body; Volley delivers both listeners on the main thread, which is why
       // they can change views directly.
       final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, URL, jsonBody,
               new Response.Listener<JSONObject>() {
                   @Override
                   public void onResponse(final JSONObject response) {
                       try {
                           progressDialog2.dismiss();

                           // estado, mensaje and id are all required; getString throws
                           // JSONException when any is missing, and that lands in the catch below,
                           // showing the error state.
                           final String estado = response.getString("estado");
                           final String message = response.getString("mensaje");
                           final String id = response.getString("id");
                           Log.v("carapp", estado + "-" + message + "-" + id);

                           // Only "1" and "2" are handled; any other estado leaves the views as
                           // they were, with the dialog already dismissed above.
                           switch (estado) {
                               case "1":       // Data Response
                                   // Rows come under the key "0"; an empty array is treated like
                                   // "no data" and shows the error views.
                                   final JSONArray array = response.getJSONArray("0");
                                   if (array.length() > 0) {
                                       //Action On
                                       dataLayout.setVisibility(View.VISIBLE);
                                       errorImage.setVisibility(View.INVISIBLE);
                                       errorMessageView.setVisibility(View.INVISIBLE);
                                       //Filling up Servicess
                                       services = new ArrayList<>();

                                       // Each element needs all eight keys; one missing or
                                       // non-numeric field throws, aborts the whole list through
                                       // the catch, and nothing is shown.
                                       for (int i = 0; i < array.length(); i++) {

                                           final ST_ModelosPredictivos service = new ST_ModelosPredictivos();
                                           service.componente = array.getJSONObject(i).getString("componente");
                                           service.km_recorridos = array.getJSONObject(i).getDouble("km_recorridos");
                                           service.km_penalizacion = array.getJSONObject(i).getDouble("km_penalizacion");
                                           service.km_restante = array.getJSONObject(i).getDouble("km_restante");
                                           service.km_totales = array.getJSONObject(i).getDouble("km_totales");
                                           service.cambios = array.getJSONObject(i).getInt("num_cambios");
                                           service.mensaje_km = array.getJSONObject(i).getString("mensaje_km") ;
                                           service.mensaje_fecha = array.getJSONObject(i).getString("mensaje_fecha") ;
                                           services.add(service);

                                       }
                                       // A fresh adapter per response replaces any previous one,
                                       // so the list always matches the latest reply.
                                       adapter = new mpAdapter(services);
                                       recyclerView.setAdapter(adapter);
                                       adapter.notifyDataSetChanged();
                                       //Filling up services count

                                       String test = services.size() + " " + getResources().getString(R.string.txt_recomended_services);
                                       // For example, three rows give "3 " followed by the
                                       // recommended-services text.
                                       servicesCountView.setText(test);
                                       progressDialog2.dismiss();
                                   } else {
                                       //Action Off
                                       dataLayout.setVisibility(View.INVISIBLE);
                                       errorImage.setVisibility(View.VISIBLE);
                                       errorMessageView.setVisibility(View.VISIBLE);
                                       progressDialog2.dismiss();
                                   }

                                   break;
                               case "2":       //No Data Response
                                   //Action Off
                                   dataLayout.setVisibility(View.INVISIBLE);
                                   // "No data" swaps in the not-found drawable and raises the
                                   // image above the rest of the layout so it is not hidden.
                                   errorImage.setBackground(getResources().getDrawable(R.drawable.notfound));
                                   errorImage.bringToFront();
                                   errorImage.setVisibility(View.VISIBLE);
                                   errorMessageView.setVisibility(View.VISIBLE);
                                   progressDialog2.cancel();

                                   break;
                           }
                       } catch (final Exception e) {
                           //Action Off
                           dataLayout.setVisibility(View.INVISIBLE);
                           // Any exception while reading the reply or filling views ends here with
                           // the same not-found state as estado "2"; the message is logged under
                           // the tag shown.
                           errorImage.setBackground(getResources().getDrawable(R.drawable.notfound));
                           errorImage.bringToFront();
                           errorImage.setVisibility(View.VISIBLE);
                           errorMessageView.setVisibility(View.VISIBLE);
                           progressDialog2.cancel();
                           Log.e("E Volley Show Queries: ", e.getMessage());
                       }
                   }
               },
               new Response.ErrorListener() {
                   @Override
                   public void onErrorResponse(final VolleyError error) {
                       //Action
                       Log.d("carapp", "Error Volley Maintenance: " + error);
                       // Reached after Volley gives up, on timeouts, connection errors or HTTP
                       // error codes.
                       dataLayout.setVisibility(View.INVISIBLE);
                       errorImage.setBackground(getResources().getDrawable(R.drawable.notfound));
                       errorImage.setVisibility(View.VISIBLE);
                       errorMessageView.setVisibility(View.VISIBLE);
                       progressDialog2.cancel();
                   }
               }) {
           @Override
           public String getBodyContentType() {
               // Declares the body as JSON in Volley's params encoding so the server parses it as
               // JSON and not as form data.
               return "application/json; charset=" + getParamsEncoding();
           }

           @Override
           public Map<String, String> getHeaders() {
               final Map<String, String> params = new HashMap<>();
               // Explicit headers sent with every attempt, including retries.
               params.put("Content-Type", "application/json; charset=utf-8");
               params.put("Accept", "application/json");
               return params;
           }
       };
       // Each attempt may wait 10 s; with Volley's default retry count and backoff multiplier,
       // each retry's timeout is the previous one grown by that multiplier, so a multiplier of 1
       // would turn 10 s into 20 s.
       final int socketTimeout = 10000; //10 seconds
       final RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
       jsonObjectRequest.setRetryPolicy(policy);
       // Stored before queueing so onDestroy can cancel it even while it is in flight.
       pendingRequest = jsonObjectRequest;
       VolleySingleton.getInstance(context).addToRequestQueue(jsonObjectRequest);
   }

    /**
     * Inner, non-static class so rows can use the activity's resources, context, populateBarChart
     * and showServiceDialog.
     */
    public class mpAdapter extends RecyclerView.Adapter<mpAdapter.ViewHolder> {
        /**
         * The initial empty list is always replaced by the constructor's argument, which is used
         * as is, not copied.
         */
        public List<ST_ModelosPredictivos> items = new ArrayList<>();

        public mpAdapter(final List<ST_ModelosPredictivos> models) {
            this.items = models;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(final mpAdapter.ViewHolder viewHolder, final int i) {
            // Held in a final local so the click listener below captures this row's item.
            final ST_ModelosPredictivos list_lv = items.get(i);
            viewHolder.titleView.setText(list_lv.componente);
            // Spanish puts the remaining distance after the "quedan" text, other languages before
            // it; DecimalFormat rounds half-even and groups by the default locale, so 12345.6 km
            // prints "12,346 Km" in English, and zero changes selects the first-revision text
            // instead of next-revision.
            viewHolder.detailView.setText(LocaleHelper.getLanguage(Talleres_Modelos_Predictivos.this.context).equals("es") ?
                    getResources().getString(R.string.quedan)
                            + " " + new DecimalFormat("##,### Km").format(list_lv.km_restante) + " "
                            + (list_lv.cambios == 0 ? getResources().getString(R.string.firts_Revision) :
                            getResources().getString(R.string.next_Revision)) :
                    new DecimalFormat("##,### Km").format(list_lv.km_restante) + " "
                            + getResources().getString(R.string.quedan) + " "
                            + (list_lv.cambios == 0 ? getResources().getString(R.string.firts_Revision) :
                            getResources().getString(R.string.next_Revision)));
            // Empty when no change has been made; otherwise the revisiones pattern receives the
            // count and a Spanish singular or plural word, so 1 gives "revisión" and 3 gives
            // "revisiones".
            final String numInspection = list_lv.cambios == 0 ? "" :
                    String.format(Locale.getDefault(), getResources().getString(R.string.revisiones), list_lv.cambios, (list_lv.cambios == 1 ? "revisión" : "revisiones"));
            viewHolder.revisionView.setText(numInspection);

            // Kilometre values are truncated to int for the chart, so 1500.9 becomes 1500.
            populateBarChart(viewHolder.chartView, (int) list_lv.km_recorridos, (int) list_lv.km_penalizacion, (int) list_lv.km_restante);
            // Set again on every bind so a recycled row opens the dialog for the item it now
            // shows, not the one it showed before.
            viewHolder.chartView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    showServiceDialog(getResources().getString(R.string.mnto_request), list_lv);
                }
            });
        }

        @Override
        public mpAdapter.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int i) {
            //Inflate the custom view
            final View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.lv_modelos_predictivos, viewGroup, false);
            // Inflated with the parent for layout params but not attached; RecyclerView attaches
            // it itself.
            return new mpAdapter.ViewHolder(view);
        }

        @Override
        public long getItemId(final int position) {
            // Item ids equal positions, so an id shifts whenever the list is rebuilt.
            return position;
        }

        /**
         * Caches the four subviews once per inflated row so binding does not search the tree
         * again.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            public TextView titleView;
            public TextView detailView;
            public TextView revisionView;
            public StackedBarChartView chartView;

            public ViewHolder(View itemView) {
                super(itemView);

                titleView = itemView.findViewById(R.id.tv_c1);
                detailView = itemView.findViewById(R.id.tv_cc1);
                revisionView = itemView.findViewById(R.id.tv_ccc1);

                chartView = itemView.findViewById(R.id.sbc);
            }
        }
    }

    // -------------------------------------------------------------------------------------------
    // Class Internal Methods ============================================================================
    // -------------------------------------------------------------------------------------------
    public final void populateBarChart(final StackedBarChartView chartView, final int km_recorridos, final int km_penalizacion, final int km_restante) {
        // Builds three segments in a fixed list order, travelled, penalty and remaining, coloured
        // grey, pink and the primary colour, and passes them to the chart in one call.
        final List<StackedBarChartData> barDataList = new ArrayList<>();
        // Horizontal with no gap so the three segments read as one continuous bar.
        chartView.setOrientation(StackedBarChartView.HORIZONTAL);
        chartView.setMarginInBetween(0);

        final StackedBarChartData _km_recorridos = new StackedBarChartData();
        _km_recorridos.setValue(km_recorridos);
        _km_recorridos.setColor(Talleres_Modelos_Predictivos.this.getResources().getColor(R.color.grey_500));

        final StackedBarChartData _km_penalizacion = new StackedBarChartData();
        _km_penalizacion.setValue(km_penalizacion);
        _km_penalizacion.setColor(Talleres_Modelos_Predictivos.this.getResources().getColor(R.color.pink_200));

        final StackedBarChartData _km_restante = new StackedBarChartData();
        _km_restante.setValue(km_restante);
        _km_restante.setColor(Talleres_Modelos_Predictivos.this.getResources().getColor(R.color.color_primary));

        barDataList.add(_km_recorridos);
        barDataList.add(_km_penalizacion);
        barDataList.add(_km_restante);

        chartView.setBarData(barDataList);
    }
    /**
     * Shows a dialog with the component name in bold over its kilometre message, whose "$km"
     * placeholder is replaced by km_totales formatted with grouping, e.g. 60000 becomes "60,000"
     * in an English locale. The positive button opens a new request for that component, the
     * negative one just closes the dialog. BadTokenException, thrown when showing a dialog for a
     * window that is no longer valid, is caught and printed.
     */
    public final void showServiceDialog(final String title, final ST_ModelosPredictivos modelo_p) {

        try {
            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                    context, R.style.DialogMessage);
            alertDialogBuilder.setTitle(title);
            alertDialogBuilder.setMessage(Html.fromHtml("<b>" + modelo_p.componente + "</b>" + "<br>" +
                  modelo_p.mensaje_km.replace("$km", new DecimalFormat("##,###")
                .format(modelo_p.km_totales))));

            // Passes the component as "cause" and a prefilled text as "Texto" to the new request
            // screen.
            alertDialogBuilder.setPositiveButton("Petición",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface arg0, final int arg1) {
                            // Create an Intent to activate activity
                         final Intent intent = new Intent(context,
                                Talleres_New_Request.class);
                                intent.putExtra("cause",modelo_p.componente);
                                intent.putExtra("Texto","Se solita presupuesto para " + modelo_p.componente + ".");
                                //Close and pass this Activity
                                finish();
                                // This activity is finished first, so going back from the request
                                // screen does not return here.
                                startActivity(intent);
                        }
                    });

            alertDialogBuilder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.cancel();
                }
            });
            // create alert dialog
            alertDialogBuilder.create();
            // show it
            final AlertDialog alert = alertDialogBuilder.show();
            // Set action Button
            final Button positiveButton = alert.getButton(AlertDialog.BUTTON_POSITIVE);
            // Buttons can only be fetched after the dialog has been shown, hence colouring them
            // last; the null checks skip any button the dialog does not have.
            if (positiveButton != null) {
                positiveButton.setTextColor(ContextCompat.getColor(context,
                        R.color.orange_500));
            }
            final Button negativeButton = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
            if (negativeButton != null) {
                negativeButton.setTextColor(ContextCompat.getColor(context,
                        R.color.color_primary_dark));
            }
        } catch (WindowManager.BadTokenException e) {
            // Only printed; the user sees no dialog and the list stays as it was.
            e.printStackTrace();
        }


    }

}
