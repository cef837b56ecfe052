/*
 * Shows the progress of one workshop repair order. Two POST requests fetch the order's tracking
 * entries and its extra-work incidents. A five-row timeline, built from the first tracking entry,
 * reports acceptance, vehicle delivery, service state, additional orders and payment. The order
 * id, amount and cause are read from fields on the ObnoVia application object. Binding the
 * timeline also updates the activity's estimated time and amount views, the extra amount, and the
 * payment and rate buttons. The payment button opens RedSysPaymentApp with request code 99, and
 * the activity closes when that returns RESULT_OK or when onResume finds statusRedSys at 0.
 */
package com.obnovia.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.obnovia.R;
import com.obnovia.payment.DlgComment;
import com.obnovia.payment.RedSysPaymentApp;
import com.obnovia.structures.obnovia.ST_TimeLine;
import com.obnovia.utils.Views.Toast_Dynamic;
import com.obnovia.utils.commonFunctions;
import com.obnovia.web.VolleySingleton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Talleres_OrderTracking extends AppCompatActivity {

    /**
     * Copied from app.intentOrderId in onCreate and sent in both requests; the chat menu reads
     * app.intentOrderId directly instead.
     */
    public String orderId;
    public ObnoVia app;
    public RecyclerView recyclerView;
    /**
     * Rebuilt on each successful tracking reply and shared with the adapter as the same list
     * object. The payment click and the rating dialog read its first entry, so they need at least
     * one tracking entry to have arrived.
     */
    public List<ST_TimeLine> timeLines = new ArrayList<>();
    /**
     * Replaced by a new list on each successful incidents reply. The adapter's step 3 reads this
     * field when it binds, so it always sees the latest list.
     */
    public List<ST_TimeLine> incidents = new ArrayList<>();
    public TextView estimatedTimeView, amountView;
    public Button paymentButton, rateButton;
    /**
     * Set to true by step 2 when a status "2" order is still within its term. Step 3 reads it, but
     * only after step 2 has bound, to choose between showing the service as in progress and
     * showing it as done without incidents.
     */
    public boolean inProgress = false;
    /**
     * Sum of increasement_days over the received incidents. Step 2 subtracts it from the elapsed
     * days, and step 3 shows it after the base response days.
     */
    public int additionalDays = 0;
    /**
     * Computed on the payment click as the handed-over amount plus extraAmount, and sent to the
     * payment screen as the importe extra.
     */
    public double totalAmount = 0;

    /**
     * Sum of incident amounts, recomputed whenever step 3 binds with incidents present. Until that
     * row binds it stays 0, so a payment includes incident costs only after the row has been
     * shown.
     */
    public double extraAmount = 0;

    /**
     * Request code 99 is the payment screen, and a RESULT_OK from it closes the tracking screen.
     * Any other result, such as a cancelled payment, leaves the tracking screen open.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == 99 && resultCode== Activity.RESULT_OK){
            finish();
        }
    }

    /**
     * Finds the views, queues both requests and sets the button handlers. Volley delivers replies
     * on the main thread, so the reply code runs after onCreate returns. By then recyclerView and
     * its layout manager are set, even though they are looked up after the requests are queued.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.talleres_order_tracking);

        // The application class must be ObnoVia, or this cast throws.
        app = (ObnoVia) getApplicationContext();

        // Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Title and subtitle are set only when the layout provides a toolbar.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setTitle(R.string.toolbar_title_mechadvisor);
            toolbar.setSubtitle(R.string.toolbar_subtitle_orderTracking);
        }

        orderId = app.intentOrderId;

        estimatedTimeView = findViewById(R.id.tiempo_estimado);
        amountView = findViewById(R.id.importe);
        paymentButton = findViewById(R.id.payment);
        rateButton = findViewById(R.id.valorar_servicio);

        // Both requests are queued at once and may answer in either order. Step 3 reads incidents
        // when it binds; an incidents reply that comes after the adapter is set rebinds the rows.
        retrieveOrderIncidents(this, commonFunctions.getAppUserID(this), orderId);
        retrieveTrackingOrder(this, orderId);

        // RecyclerView
        recyclerView = findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        // The order's amount as the maintenance tab handed it over; a payment replaces
        // intentImporte with what it charged, extra work included.
        final double importe = app.intentImporte;
        paymentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The button label doubles as its mode. Step 4 relabels it to the salir string
                // once the order is Finalizada, and from then on a click only closes the screen.
                if(paymentButton.getText().equals(getResources().getString(R.string.salir))){

                    finish();
                }else {
                    // Example: an order handed over at 120 with incident amounts of 30 and 15 that
                    // step 3 has summed sends 165 as importe.
                    totalAmount = importe + extraAmount;

                    // Reset before launching, so onResume closes this screen only if statusRedSys
                    // has become 0 by the time the screen returns.
                    app.statusRedSys = -1;

                    Intent payment = new Intent(getBaseContext(), RedSysPaymentApp.class);
                    payment.putExtra("personName", commonFunctions.getPersonName(getBaseContext()));
                    payment.putExtra("cause", app.intentCausa);
                    payment.putExtra("cause_detail", app.intentCausaDetalle);
                    payment.putExtra("importe", totalAmount);
                    // All four offer extras come from the first tracking entry, so this click
                    // needs at least one tracking entry to be loaded.
                    payment.putExtra("offer_code", timeLines.get(0).getOfferCode());
                    payment.putExtra("offer_name", timeLines.get(0).getOfferName());
                    payment.putExtra("offer_description", timeLines.get(0).getOfferDescription());
                    payment.putExtra("offer_image", timeLines.get(0).getOfferImage());
                    startActivityForResult(payment, 99);
                }

            }
        });

        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showRatingDialog();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_chat, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the chat item is handled here; every other item goes to the default handling.
        if (item.getItemId() != R.id.chatRoom) {
            return super.onOptionsItemSelected(item);
        }

        try {
            FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
            // The chat opens only for a signed-in Firebase user. Otherwise the selection is
            // consumed with no visible action.
            FirebaseUser firebaseUser = firebaseAuth != null ? firebaseAuth.getCurrentUser() : null;

            if (firebaseUser != null) {

                Intent chatRoom = new Intent(Talleres_OrderTracking.this, Talleres_ChatRoom.class);
                chatRoom.putExtra("order_id", app.intentOrderId);

                startActivity(chatRoom);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returns true even when no user is signed in or an exception was caught, so the selection
        // always counts as handled.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A statusRedSys of 0 on resume closes tracking. The value is set back to -1 first, so it
        // is acted on only once.
        if(app.statusRedSys == 0){

            app.statusRedSys = -1;

            finish();
        }
    }

    /**
     * Posts user and order id and rebuilds incidents from the array under key "0" when estado is
     * "1". Estado "2" and failures leave the incident list as it was.
     */
    public void retrieveOrderIncidents (Context context, String user_id, String order_id) {

        // Each request shows its own progress dialog, so two can be on screen together while both
        // replies are pending.
        final ProgressDialog pDialog = new ProgressDialog(Talleres_OrderTracking.this, R.style.ProgressDialog);
        pDialog.setMessage("\t" + getResources().getString(R.string.pd_loading_incidencias));
        pDialog.show();

        JSONObject incidentsQuery = new JSONObject();

        try {
            incidentsQuery.put("user", user_id);
            incidentsQuery.put("order_id", order_id);

            Log.v("obnovia", incidentsQuery.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Goes through the shared Volley queue with a JSON body holding user and order_id.
        VolleySingleton.getInstance(context).addToRequestQueue(new JsonObjectRequest(Request.Method.POST,
                "https://api.service.example/retrieve-order-incidents",
                incidentsQuery,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            JSONArray datos;

                            pDialog.dismiss();

                            // estado, mensaje and id must all be present. If one is missing,
                            // getString throws and the catch below logs it, with the dialog
                            // already dismissed and the incident list unchanged.
                            String estado = response.getString("estado");
                            String mensaje = response.getString("mensaje");
                            String id = response.getString("id");

                            Log.v("obnovia", estado + "-" + mensaje + "-" + id);

                            switch (estado) {

                                case "1":

                                    // The incident rows sit in an array stored under the key "0"
                                    // of the reply object.
                                    datos = response.getJSONArray("0");

                                    Log.e("obnovia", "Datos: " + datos.toString());

                                    // A new list replaces the old one rather than clearing it. The
                                    // adapter reads the incidents field at bind time, not a saved
                                    // reference, so it still sees the new list.
                                    incidents = new ArrayList<>();

                                    if (datos.length() > 0) {

                                        // Every listed field must be present with the right type.
                                        // If a row lacks one, the throw leaves the rows already
                                        // added in place and drops that row and the rest.
                                        for (int i = 0; i < datos.length(); i++) {

                                            ST_TimeLine time = new ST_TimeLine();
                                            time.setDetailCauseIncident(datos.getJSONObject(i).getString("detail"));
                                            time.setRequestDate(datos.getJSONObject(i).getString("request_date"));
                                            time.setAmount(datos.getJSONObject(i).getDouble("amount"));
                                            time.setIncreasementDays(datos.getJSONObject(i).getInt("increasement_days"));
                                            time.setHoras(datos.getJSONObject(i).getInt("horas"));
                                            time.setMinutos(datos.getJSONObject(i).getInt("minutos"));
                                            time.setMainCategory(datos.getJSONObject(i).getString("cause_name"));
                                            time.setSubCategory(datos.getJSONObject(i).getString("detail_name"));

                                            incidents.add(time);
                                            // Days are added onto the current total, not onto
                                            // zero. Example: starting from 0, incidents of 2 and 1
                                            // days leave additionalDays at 3.
                                            additionalDays = additionalDays + time.getIncreasementDays();
                                        }

                                    } else {

                                        pDialog.cancel();
                                    }

                                    // If the tracking reply has already attached the adapter, all
                                    // five rows are rebound so step 3 shows the incidents. If not,
                                    // the adapter reads them when it is created.
                                    if (recyclerView.getAdapter() != null) {
                                        recyclerView.getAdapter().notifyDataSetChanged();
                                    }

                                    break;

                                // Estado "2" only logs, and any other estado value falls through
                                // the switch without effect.
                                case "2":
                                    Log.i("obnovia", mensaje);
                                    Log.i("obnovia", id);

                                    break;
                            }

                        } catch (Exception e) {

                            Log.e("Error Volley Incidents:", e.getMessage());
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP error the dialog is dismissed and the lists stay as they
                // were. The screen stays open, unlike on a tracking failure.
                Log.d("obnovia", "Error Volley Incidents: " + error);
                pDialog.dismiss();
            }
        }) {

            @Override
            public String getBodyContentType() {
                // Declares the body as JSON in the request's params encoding; the headers below
                // also state JSON with utf-8.
                return "application/json; charset=" + getParamsEncoding();
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Accept", "application/json");
                return headers;
            }
        }.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                1f
        )));
    }

    /**
     * Posts the order id. On estado "1" it rebuilds timeLines, fills the estimated time and amount
     * views from the first entry and attaches a new TimelineAdapter. On estado "2" or a network
     * error it shows an error toast and closes the activity.
     */
    public void retrieveTrackingOrder(Context context, String order_id) {

        final ProgressDialog pDialog = new ProgressDialog(Talleres_OrderTracking.this, R.style.ProgressDialog);
        pDialog.setMessage("\t" + getResources().getString(R.string.pd_loading_query));
        pDialog.show();

        JSONObject order = new JSONObject();

        try {
            order.put("order_id", order_id);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        VolleySingleton.getInstance(context).addToRequestQueue(new JsonObjectRequest(Request.Method.POST,
                "https://api.service.example/retrieve-tracking-orders",
                order,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            JSONArray datos;

                            pDialog.dismiss();

                            String estado = response.getString("estado");
                            String mensaje = response.getString("mensaje");
                            String id = response.getString("id");

                            Log.v("obnovia", estado + "-" + mensaje + "-" + id);

                            switch (estado) {

                                case "1":

                                    datos = response.getJSONArray("0");

                                    Log.e("obnovia", "Datos: " + datos.toString());

                                    // Cleared in place rather than replaced, because an adapter
                                    // attached by an earlier reply holds this same list object.
                                    timeLines.clear();

                                    if (datos.length() > 0) {

                                        for (int i = 0; i < datos.length(); i++) {

                                            ST_TimeLine time = new ST_TimeLine();
                                            time.setRequestDate(datos.getJSONObject(i).getString("request_date"));
                                            time.setCarDeliverDate(datos.getJSONObject(i).getString("car_deliver_date"));
                                            time.setFinistDate(datos.getJSONObject(i).getString("finish_date"));

                                            // date_accepted is optional. When it is absent, the
                                            // accepted date is null, and step 0 then skips its
                                            // detail text.
                                            if (datos.getJSONObject(i).has("date_accepted")) {
                                                time.setAcceptedDate(datos.getJSONObject(i).getString("date_accepted"));
                                            } else {
                                                time.setAcceptedDate(null);
                                            }

                                            time.setStatusOrderID(datos.getJSONObject(i).getString("status_order_id"));
                                            time.setStatus(datos.getJSONObject(i).getString("status"));
                                            time.setAmount(datos.getJSONObject(i).getDouble("amount"));
                                            time.setValoration(datos.getJSONObject(i).getDouble("valoration"));
                                            time.setInitialAmount(datos.getJSONObject(i).getDouble("initial_amount"));
                                            time.setResponseDays(datos.getJSONObject(i).getInt("response_days"));
                                            time.setHoras(datos.getJSONObject(i).getInt("horas"));
                                            time.setMinutos(datos.getJSONObject(i).getInt("minutos"));
                                            time.setuserComment(datos.getJSONObject(i).getString("user_comments"));
                                            time.setOfferCode(datos.getJSONObject(i).getString("offer_code"));
                                            time.setOfferName(datos.getJSONObject(i).getString("nombre"));
                                            time.setOfferDescription(datos.getJSONObject(i).getString("descripcion"));
                                            time.setOfferImage(datos.getJSONObject(i).getString("imagen"));

                                            timeLines.add(time);
                                        }

                                        // Shows whole days when response_days is positive,
                                        // otherwise hours and minutes. Example: 0 days, 3 hours
                                        // and 20 minutes shows "3h 20m".
                                        if (timeLines.get(0).getResponseDays() > 0) {
                                            String format = String.valueOf(timeLines.get(0).getResponseDays()) + " d\u00edas";
                                            estimatedTimeView.setText(format);
                                        } else {
                                            String format = String.valueOf(timeLines.get(0).getHoras()) + "h " +
                                                    String.valueOf(timeLines.get(0).getMinutos()) + "m";
                                            estimatedTimeView.setText(format);
                                        }

                                        // The initial amount is cut to an int, so 149.90 shows as
                                        // 149€. Step 3 may overwrite this view when it binds with
                                        // incidents.
                                        String importe = String.valueOf((int) timeLines.get(0).getInitialAmount()) + "\u20AC";
                                        amountView.setText(importe);

                                        // Passes timeLines itself, so a later clear() on the next
                                        // reply also empties the adapter's items.
                                        TimelineAdapter timelineAdapter = new TimelineAdapter(1, timeLines);
                                        recyclerView.setAdapter(timelineAdapter);

                                    } else {

                                        // An empty array attaches no adapter. The timeline then
                                        // stays blank and the buttons keep their initial state.
                                        pDialog.cancel();
                                    }

                                    break;

                                case "2":
                                    Log.i("obnovia", mensaje);
                                    Log.i("obnovia", id);

                                    Toast_Dynamic.errorMessage(Talleres_OrderTracking.this, "Error, recuperando " +
                                            "la informaci\u00f3n");
                                    // Estado "2" means the order could not be read, so the screen
                                    // closes after the toast.
                                    finish();
                                    pDialog.cancel();

                                    break;
                            }

                        } catch (Exception e) {

                            Log.e("Error Volley T. Order: ", e.getMessage());
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("obnovia", "Error Volley T. Order: " + error);

                Toast_Dynamic.errorMessage(Talleres_OrderTracking.this, "Error, recuperando la " +
                        "informaci\u00f3n");
                finish();
                pDialog.cancel();
            }
        }) {

            @Override
            public String getBodyContentType() {
                return "application/json; charset=" + getParamsEncoding();
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Accept", "application/json");
                return headers;
            }
        }.setRetryPolicy(new DefaultRetryPolicy(
                2500,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                1f
        )));
    }

    // Shows the five fixed steps of the order, all built from the first tracking entry
    public class TimelineAdapter extends RecyclerView.Adapter<TimelineAdapter.TimelineViewHolder> {

        public final int viewType;
        public final List<ST_TimeLine> items;

        public TimelineAdapter(int viewType, List<ST_TimeLine> items) {
            this.viewType = viewType;
            this.items = items;
        }

        /**
         * Each position is a fixed step, and every step reads items.get(0); later tracking entries
         * are never shown. Each step catches its own exceptions, so a malformed field leaves that
         * row with whatever it already showed instead of crashing. Steps 3 and 4 also change
         * activity views, fields and buttons as a side effect of binding.
         */
        @Override
        public void onBindViewHolder(TimelineViewHolder holder, int position) {


            switch (position) {

                case 0:
                    try {

                        holder.titleView.setText("Aceptaci\u00f3n Servicio");

                        // Takes the first 10 characters of request_date, so that value must be at
                        // least that long. The text is shown only when an accepted date exists.
                        String order = String.format("Orden de reparaci\u00f3n solicitada el %s", items.get(0)
                                .getRequestDate()
                                .substring(0, 10));

                        // Date
                        if (items.get(position).getAcceptedDate() != null) {

                            // The first 10 characters of the accepted date are parsed as
                            // year-month-day and shown as day/month/year.
                            SimpleDateFormat sdfNew = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                            SimpleDateFormat sdfOld = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

                            Date requestedDate = sdfOld.parse(items.get(0)
                                    .getAcceptedDate()
                                    .substring(0, 10));

                            Objects.requireNonNull(requestedDate);
                            String dateForm = sdfNew.format(requestedDate);

                            holder.detailView.setText(order + " y aceptada el " + dateForm);
                        }

                        // Any non-empty request date marks the first step as done.
                        if(!items.get(0).getRequestDate().equals("")) {

                            holder.timelineIcon.setBackgroundResource(R.drawable.step_ok);
                        }

                    } catch (Exception e) {

                        e.printStackTrace();
                    }

                    break;

                case 1:
                    try {

                        holder.titleView.setText("Entrega Veh\u00edculo");

                        // A delivery date that is empty or the text "null" counts as not
                        // delivered; Android's getString turns a JSON null into that text.
                        if (!items.get(0).getCarDeliverDate().isEmpty() && !items.get(0).getCarDeliverDate()
                                .equals("null") && !items.get(0).getCarDeliverDate()
                                .isEmpty()) {

                            String registerDate = "Registrada entrada en taller el " + items.get(0).getCarDeliverDate().
                                    substring(0, 10);

                            holder.detailView.setText(registerDate);

                            if(items.get(0).getCarDeliverDate() != ""){

                                holder.timelineIcon.setBackgroundResource(R.drawable.step_ok);
                            }
                        }else {

                            // Vehicle not delivered yet, so this is the active step.
                            holder.detailView.setText("El veh\u00edculo no ha sido entregado al taller");
                            holder.timelineIcon.setBackgroundResource(R.drawable.step_active);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;

                case 2:
                    try {

                        holder.titleView.setText("Estado del servicio");

                        String servicioEnCurso = "El servicio se encuentra en curso";

                        // Without a delivery date there is nothing to measure, so the row shows a
                        // waiting message and keeps its icon.
                        if (items.get(0).getCarDeliverDate().isEmpty() || items.get(0)
                                .getCarDeliverDate()
                                .equals("null") || items.get(0).getCarDeliverDate()
                                .isEmpty()) {

                            holder.detailView.setText("A la espera de recepci\u00f3n del veh\u00edculo");

                        } else {

                            // Status Icons
                            if (items.get(0).getStatusOrderID().equals("Finalizada")) {
                                holder.timelineIcon.setBackgroundResource(R.drawable.step_ok);
                            }else if (items.get(0).getStatusOrderID().equals("Pendiente Pago")) {
                                holder.timelineIcon.setBackgroundResource(R.drawable.step_ok);
                            } else {
                                holder.timelineIcon.setBackgroundResource(R.drawable.step_active);
                            }

                            String currentDate;
                            int daysFromDelivery;
                            String datePrev;

                            // Date
                            Calendar c = Calendar.getInstance();
                            Date currentTime = c.getTime();
                            SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                            currentDate = df.format(currentTime);

                            // With a finish date, time is measured from delivery to finish;
                            // otherwise it is measured from delivery to today.
                            if (!items.get(0).getFinishDate().isEmpty() && !items.get(0)
                                    .getFinishDate()
                                    .equals("null")) {

                                if (!items.get(0).getFinishDate().isEmpty()) {
                                    datePrev = items.get(0).getFinishDate().substring(0, 10);
                                } else {
                                    datePrev = currentDate;
                                }

                                // Example: delivered on the 1st and finished on the 11th with 3
                                // incident days gives 10 - 3 = 7 days.
                                daysFromDelivery = daysBetween(items.get(0).getCarDeliverDate().substring(0, 10),
                                        datePrev) - additionalDays;

                            } else {

                                datePrev = currentDate;

                                daysFromDelivery = daysBetween(items.get(0).getCarDeliverDate()
                                        .substring(0, 10), datePrev) - additionalDays;
                            }

                            // Days beyond the promised response_days. Example: 7 days against a
                            // promise of 5 gives 2, meaning two days late; a negative value means
                            // the order is still within the promise.
                            int daysPastTerm = daysFromDelivery - items.get(0).getResponseDays();

                            // Status "1" is not started, "2" is in progress and judged against the
                            // term, "3" is in progress, and "4" or "5" is repaired and judged
                            // against the term. Any other status clears the text.
                            if (items.get(0).getStatus().equals("1")) {

                                holder.detailView.setText("Pendiente comenzar con el servicio");

                            } else if (items.get(0).getStatus().equals("2")) {

                                if (daysPastTerm < 0) {

                                    // Tells step 3 the service is within its term, so that step
                                    // shows it as in progress instead of done without incidents.
                                    inProgress = true;

                                    holder.detailView.setText(servicioEnCurso);

                                } else if (daysPastTerm == 0) {

                                    holder.detailView.setText("Servicio en curso");

                                } else {

                                    holder.detailView.setText(String.format(Locale.getDefault(), "Han pasado %d d\u00edas " +
                                            "desde la recepci\u00f3n", daysPastTerm));
                                }

                            } else if (items.get(0).getStatus().equals("3")) {
                                holder.detailView.setText(servicioEnCurso);

                            } else if (items.get(0).getStatus().equals("4") || items.get(0)
                                    .getStatus()
                                    .equals("5")) {
                                if (daysPastTerm < 0) {

                                    holder.detailView.setText("Servicio reparado antes del tiempo indicado");

                                } else if (daysPastTerm == 0) {
                                    holder.detailView.setText("Servicio reparado en el tiempo establecido");

                                } else {

                                    // Picks the singular word for exactly 1 day and the plural
                                    // otherwise. Late repairs are coloured red.
                                    String days = String.format(Locale.getDefault(), "Fuera de plazo en %d %s ", daysPastTerm, daysPastTerm == 1 ? "d\u00eda" : "d\u00edas");

                                    holder.detailView.setText(days);
                                    holder.detailView.setTextColor(getResources().getColor(R.color.FireBrick));
                                }
                            } else {

                                holder.detailView.setText("");
                            }
                        }

                    } catch (Exception e) {

                        e.printStackTrace();
                    }

                    break;

                case 3:
                    try {

                        holder.titleView.setText("\u00d3rdenes Adicionales");

                        if (items.get(0).getCarDeliverDate().isEmpty() || items.get(0).getCarDeliverDate().equals("null") || items.get(0).getCarDeliverDate().isEmpty()) {

                            holder.detailView.setText("A la espera de recepci\u00f3n del veh\u00edculo");

                        } else {

                            String daysStr, amount, detail = "";

                            if (incidents.size() > 0) {

                                if (items.size() > 0) {

                                    holder.detailView.setSingleLine(false);

                                    // Recomputed from zero on every bind, so rebinding the row
                                    // does not double the sum. The payment click adds the result
                                    // to the handed-over amount.
                                    extraAmount = 0;

                                    int hours = 0, min = 0;

                                    for (int i = 0; i < incidents.size(); i++) {

                                        // The first incident gives its subcategory line and then
                                        // its date and amount line. Each later incident starts on
                                        // a new line and has an empty line between its subcategory
                                        // and its date line.
                                        if (i == 0) {
                                            detail += incidents.get(i).getSubCategory() + "\n";
                                            detail += "El " + incidents.get(i).getRequestDate() + " por valor de " + incidents.get(i).getAmount() + " \u20AC";
                                        } else {
                                            detail += "\n" + incidents.get(i).getSubCategory() + "\n";
                                            detail += "\nEl " + incidents.get(i).getRequestDate() + " por valor de " + incidents.get(i).getAmount() + " \u20AC";
                                        }

                                        extraAmount = extraAmount + incidents.get(i).getAmount();

                                        hours = hours + incidents.get(i).getHoras();
                                        min = min + incidents.get(i).getMinutos();
                                    }

                                    detail.substring(0, detail.length() - 2);

                                    holder.detailView.setText(detail);

                                    // The order's own hours and minutes are added to the
                                    // incidents' totals before display.
                                    hours = hours + items.get(0).getHoras();
                                    min = min + items.get(0).getMinutos();

                                    // Carries one hour out of the minutes. Example: 30 + 45 = 75
                                    // minutes becomes 1 h 15 m.
                                    if (min > 60) {
                                        hours = hours + 1;
                                        min = min - 60;
                                    }

                                    // Example with 5 base days, 3 incident days, 4 h and 15 m: "5
                                    // + 3 días 4 h 15 m". The singular or plural word follows the
                                    // base days only.
                                    if (additionalDays > 0) {

                                        daysStr = items.get(0).getResponseDays() + " + " + additionalDays + (items.get(0).getResponseDays() == 1 ? " d\u00eda " : " d\u00edas ") + hours + " h " + min + " m";
                                        estimatedTimeView.setText(daysStr);

                                    } else {

                                        daysStr = items.get(0).getResponseDays() + (items.get(0).getResponseDays() == 1 ? " d\u00eda " : " d\u00edas ") + hours + " h " + min + " m";
                                        estimatedTimeView.setText(daysStr);
                                    }

                                    // Amount
                                    if (items.get(0).getInitialAmount() > 0 && extraAmount > 0) {

                                        amount = (int)items.get(0).getInitialAmount() + "\u20AC" + " + " + String.valueOf(extraAmount) + "\u20AC";
                                        amountView.setText(amount);

                                    } else {

                                        amount = Math.abs(items.get(0).getInitialAmount()) + "\u20AC";
                                        amountView.setText(amount);
                                    }

                                    // Status "5" marks the additional-orders step as done.
                                    if (items.get(0).getStatus().equals("5")) {
                                        holder.timelineIcon.setBackgroundResource(R.drawable.step_ok);
                                    }
                                }

                            } else {

                                // With no incidents: status "2" shows in progress if step 2 found
                                // it within term, otherwise done without incidents. Status "1"
                                // reports no additional orders, and "5" shows done. Any other
                                // status leaves the row as it was.
                                if (items.get(0).getStatus().equals("2")) {

                                    if (inProgress) {
                                        holder.detailView.setText("El servicio se encuentra en curso");
                                    } else {
                                        holder.timelineIcon.setBackgroundResource(R.drawable.step_ok);
                                        holder.detailView.setText("Servicio realizado sin incidencias");
                                    }
                                } else if (items.get(0).getStatus().equals("1")) {
                                    holder.detailView.setText("Sin ordenes adcionales generadas");

                                } else if (items.get(0).getStatus().equals("5")) {
                                    holder.timelineIcon.setBackgroundResource(R.drawable.step_ok);
                                    holder.detailView.setText("Servicio realizado sin incidencias");
                                }
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;

                case 4:
                    try {

                        holder.titleView.setText("Aceptaci\u00f3n y Pago");

                        // The status order id drives the payment button. En Curso disables and
                        // greys it, Pendiente Pago enables it as a pay action, and Finalizada
                        // turns it into an exit and shows the rate button. Any other value leaves
                        // both buttons as they were.
                        if (items.get(0).getStatusOrderID().equals("En Curso")) {

                            holder.detailView.setText("Pendiente");

                            paymentButton.setEnabled(false);
                            paymentButton.setTextColor(getResources().getColor(R.color.grey_40));
                        }

                        if (items.get(0).getStatusOrderID().equals("Pendiente Pago")) {

                            holder.detailView.setText("Servicio finalizado, pendiente de pago");

                            paymentButton.setEnabled(true);
                            paymentButton.setTextColor(getResources().getColor(R.color.orange_color));
                            paymentButton.setText(R.string.realizar_pago);
                        }

                        if (items.get(0).getStatusOrderID().equals("Finalizada")) {

                            holder.timelineIcon.setBackgroundResource(R.drawable.step_ok);
                            holder.detailView.setText("Servicio finalizado y abonado");

                            paymentButton.setEnabled(true);
                            paymentButton.setText(R.string.salir);

                            rateButton.setVisibility(View.VISIBLE);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
            }
        }

        /**
         * The viewType received is the layout id returned by getItemViewType, so it can be
         * inflated directly.
         */
        @Override
        public TimelineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(viewType, parent, false);
            return new TimelineViewHolder(view);
        }

        @Override
        public int getItemCount() {
            // Always five steps, whatever the number of tracking entries.
            return 5;
        }

        /**
         * Every row uses the same vertical item layout, and returning its id lets
         * onCreateViewHolder inflate it without a lookup.
         */
        @Override
        public int getItemViewType(int position) {
            return R.layout.talleres_order_item_vertical;
        }

        /**
         * Caches the icon, title and detail views of one step row.
         */
        public class TimelineViewHolder extends RecyclerView.ViewHolder {

            public ImageView timelineIcon;
            public TextView titleView;
            public TextView detailView;

            public TimelineViewHolder(View itemView) {
                super(itemView);
                timelineIcon = itemView.findViewById(R.id.timeline);
                titleView = itemView.findViewById(R.id.firstField);
                detailView = itemView.findViewById(R.id.secondField);
            }
        }
    }

    // Whole days between two dd/MM/yyyy dates
    public final int daysBetween(String startDate, String endDate) {

        // Both inputs must be dd/MM/yyyy. A parse failure is only logged and leaves that date
        // null, so the subtraction below throws, and the calling step catches it.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

        Date sDate = null;
        Date eDate = null;

        try {

            sDate = sdf.parse(startDate);
            eDate = sdf.parse(endDate);

        } catch (Exception e) {
            Log.e("obnovia", e.toString());
        }

        // The millisecond difference is divided by one day's milliseconds and truncated toward
        // zero. Example: the 1st to the 11th of a month gives 10, and an end date earlier than the
        // start gives a negative count.
        return (int) ((eDate.getTime() - sDate.getTime()) / (1000 * 60 * 60 * 24));
    }

    /**
     * Shows the rating dialog centred, pre-filled with the first tracking entry's valoration and
     * comment. The stars are mirrored into app.rating while they change. When the dialog is
     * dismissed, the stars and comment are written back to that entry.
     */
    public final void showRatingDialog() {

        DlgComment dlgComent = new DlgComment(this, R.style.DialogMessage);
        Window window = dlgComent.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        // Clears the dim flag so the screen behind the dialog is not darkened.
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);
        dlgComent.show();

        // Needs a loaded tracking entry. Step 4 makes the rate button visible once the order is
        // Finalizada.
        app.rating = timeLines.get(0).getValoration();

        // RatingBar
        dlgComent.ratingBar = dlgComent.findViewById(R.id.ratingBar_ws);
        dlgComent.ratingBar.setRating((float) app.rating);
        dlgComent.ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                app.rating = rating;
            }
        });

        // Comments
        dlgComent.comment = dlgComent.findViewById(R.id.comment_valoration);
        dlgComent.comment.setText(timeLines.get(0).getuserComment());

        dlgComent.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                // Any way of dismissing keeps what the user entered, so reopening the dialog shows
                // the same stars and comment again.
                app.rating = dlgComent.ratingBar.getRating();
                timeLines.get(0).setuserComment(dlgComent.comment.getText().toString());
                timeLines.get(0).setValoration(dlgComent.ratingBar.getRating());

            }
        });
    }
}
