/*
 * A fragment that shows the workshop responses to one repair query. It reads an order id and a
 * date from its arguments, then posts them with the user id to a web service. The parsed responses
 * go into one shared list that the adapter renders and the row click handler reads back by
 * position. Tapping a row opens either a rejection screen or the acceptance activity. When the
 * service returns no responses, a once-per-second countdown on the main handler shows the time
 * left until two days after the given date, then switches the exit button into a request-again
 * mode.
 */
package com.obnovia.main;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.obnovia.R;
import com.obnovia.structures.obnovia.ST_QueryResponse;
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
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"deprecation", "ALL"})
public class Talleres_Detalle_Consulta extends Fragment {
    // Read from the "order_id" argument and sent as "order_id" in the request body; stays empty
    // when the fragment has no arguments.
    private String orderId = "";
    // Target date string parsed with DATE_PATTERN on every countdown tick; the countdown deadline
    // is two days after it.
    private String fecha = "";
    // The same list instance is handed to the adapter, filled by the response callback and read by
    // the row click handler by adapter position, so all three see one data set.
    private List<ST_QueryResponse> queries = new ArrayList<>();
    private tdcAdapter adapter;
    private RecyclerView recyclerView;
    // Shown in onCreateView, dismissed as soon as any parsed response arrives, and cancelled on
    // every error path.
    private ProgressDialog progressDialog;
    private TextView causeView, dCauseView;
    private TextView detalleConsultaView, responseTitleView;
    private Button salirButton;
    // Shown only when the first response has a non-empty "detail" field; hidden otherwise.
    private RelativeLayout counterLayout;

    // linearLayout2 is shown when the service returns no responses and hidden on errors or once
    // the countdown window has passed; linearLayout1 is shown only in that out-of-window case.
    LinearLayout linearLayout1, linearLayout2, counterWorkshopLayout;
    TextView tvDays;
    TextView tvHour;
    TextView tvMinute;
    TextView tvSecond;
    TextView tvEvent;
    // Format that fecha must match, for example day/month/year followed by 24-hour time with
    // seconds.
    private String DATE_PATTERN = "dd/MM/yyyy HH:mm:ss";
    // Bound to the thread that creates the fragment, so countdown ticks and their view updates run
    // on that thread.
    private Handler handler = new Handler();
    // Stays null until startCountdown runs; the back key and exit button remove it from handler.
    private Runnable countdownRunnable;

    // This is an instance method, so callers build a throwaway instance to call it. It returns a
    // fresh fragment whose argument keys must match the "order_id" and "fecha" keys read in
    // onCreateView.
    public Talleres_Detalle_Consulta newInstance(String orderID, String fecha) {
        Talleres_Detalle_Consulta fragmentDetail = new Talleres_Detalle_Consulta();
        Bundle args = new Bundle();
        args.putString("order_id", orderID);
        args.putString("fecha", fecha);
        fragmentDetail.setArguments(args);
        return fragmentDetail;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.talleres_detalle_consulta, container, false);

        // Back key closes the screen and stops the countdown
        view.setFocusableInTouchMode(true);
        // The key listener below only receives events while this root view holds focus, so it is
        // made focusable in touch mode and given focus first.
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, android.view.KeyEvent event) {
                Log.i("obnovia","keyCode: " + keyCode);
                // Passing a null name with POP_BACK_STACK_INCLUSIVE pops every back-stack entry.
                // Pending countdown ticks are then removed so they stop touching views. Returning
                // true consumes the back key.
                if (keyCode == KeyEvent.KEYCODE_BACK){
                    getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    handler.removeCallbacks(countdownRunnable);
                    return true;
                } else return false;
            }
        });

        linearLayout1 = view.findViewById(R.id.linear_layout_1);
        linearLayout2 = view.findViewById(R.id.linear_layout_2);
        counterWorkshopLayout = view.findViewById(R.id.counter_workshop);
        counterLayout = view.findViewById(R.id.dc);
        tvDays = view.findViewById(R.id.tv_days);
        tvHour = view.findViewById(R.id.tv_hour);
        tvMinute = view.findViewById(R.id.tv_minute);
        tvSecond = view.findViewById(R.id.tv_second);
        tvEvent = view.findViewById(R.id.tv_event);

        // ---- Initializing args
        Bundle args = getArguments();
        // Without arguments both fields keep their empty defaults, and the request is sent with an
        // empty order id.
        if (args != null) {
            orderId = args.getString("order_id");
            fecha = args.getString("fecha");
        }

        // ---- Initializing Toolbar ----
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        // The cast requires the hosting activity to be an AppCompatActivity; the toolbar from this
        // layout becomes its action bar.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.toolbar_title_mechadvisor);
            actionBar.setSubtitle(R.string.toolbar_subtitle_status);
            actionBar.setElevation(0);
        }

        causeView = (TextView) view.findViewById(R.id.cause);
        dCauseView = (TextView) view.findViewById(R.id.dCause);

        detalleConsultaView = (TextView) view.findViewById(R.id.detalle_consulta);
        // Lets long query detail text scroll inside its own bounds instead of growing the layout.
        detalleConsultaView.setMovementMethod(new ScrollingMovementMethod());
        responseTitleView = (TextView) view.findViewById(R.id.responseTitle);

        salirButton = view.findViewById(R.id.botonSalir);
        salirButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The branch depends on the button's current label. Once the countdown has set it
                // to request_again, a click only shows a toast. Otherwise it pops the whole back
                // stack and stops the countdown, as the back key does.
                if(salirButton.getText().equals(getResources().getString(R.string.request_again))){
                    Toast_Dynamic.errorMessage(getContext(), "Solicitud Reenviada");

                }else {
                    getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    handler.removeCallbacks(countdownRunnable);
                }
            }
        });

        // ---- Initializing Progress Dialog ----
        progressDialog = new ProgressDialog(getContext(), R.style.ProgressDialog);
        progressDialog.setMessage(getResources().getString(R.string.pd_loading_query));
        // Shown before the request is queued. setCancelable(false) keeps the user from dismissing
        // it while the request is pending.
        progressDialog.show();
        progressDialog.setCancelable(false);

        // ---- Initialization Volley
        retrieveQueriesBudgets(view, orderId);

        // ---- Initialize RecyclerView ----
        adapter = new tdcAdapter(queries);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_TDC);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator( new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        return view;
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onResume() {
        super.onResume();
        // Redraws every row when the fragment comes back into view, for example after returning
        // from the acceptance activity.
        adapter.notifyDataSetChanged();
    }

    /* Adapter Section */

    public class tdcAdapter extends RecyclerView.Adapter<tdcAdapter.MyViewHolder> {
        List<ST_QueryResponse> items;

        public tdcAdapter(List<ST_QueryResponse> queries) {
            // Keeps the reference it is given instead of making a copy; items and the fragment's
            // queries are the same list.
            items = queries;
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.talleres_lv_detalle_consulta, parent, false);
            return new MyViewHolder(itemView);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

            ST_QueryResponse r = items.get(position);
            // The icon shows for admin_valoration 1, and response_rejected 1 also forces it
            // visible with a warning background. For example, admin 0 and rejected 1 gives a
            // visible warning icon, while admin 1 and rejected 0 gives a visible icon with its
            // background cleared.
            if (r.get_admin_valoration() == 1){
                holder.selectedIcon.setVisibility(View.VISIBLE);
            }else {
                holder.selectedIcon.setVisibility(View.GONE);
            }
            if (r.get_response_rejected() == 1){
                holder.selectedIcon.setVisibility(View.VISIBLE);
                holder.selectedIcon.setBackground(getResources().getDrawable(R.drawable.warning));
            } else {
                holder.selectedIcon.setBackground(null);
            }
            holder.workshopNameView.setText(r.get_ws_name());
            String formatedResponse;
            // Response text is cut to its first 100 characters, and every row gets a " ..."
            // suffix. A 150-character reply shows characters 0 to 99 plus " ...", and a
            // 40-character reply shows all 40 plus " ...".
            if (r.get_response_detail().length() > 100) {
                formatedResponse = r.get_response_detail().substring(0, 100) + " ...";
            }else{
                formatedResponse = r.get_response_detail().substring(0, r.get_response_detail().length()) + " ...";
            }
            holder.responseView.setText(formatedResponse);
            holder.dateView.setText(r.get_response_date());
            // The double rating is narrowed to float for RatingBar.
            float setRating = (float) r.get_ws_valoration();
            holder.ratingBar.setRating(setRating);
            // The cast assumes the bar's progress drawable is a LayerDrawable with at least three
            // layers. Index 2 gets the first colour and indices 0 and 1 get the grey.
            LayerDrawable stars = (LayerDrawable)holder.ratingBar.getProgressDrawable();
            stars.getDrawable(2).setColorFilter(Color.parseColor("#FF4F9B"), android.graphics.PorterDuff.Mode.SRC_ATOP);
            stars.getDrawable(1).setColorFilter(Color.parseColor("#cccccc"), android.graphics.PorterDuff.Mode.SRC_ATOP);
            stars.getDrawable(0).setColorFilter(Color.parseColor("#cccccc"), android.graphics.PorterDuff.Mode.SRC_ATOP);
            // A price of 0 or below clears the price view.
            if (r.get_response_price() > 0) {
                // The integer price is printed with a euro sign, so 120 becomes "120 €". priceText
                // is kept on the holder, and a recycled row always has it overwritten.
                holder.priceText = r.get_response_price() + " €";
                holder.priceView.setText(holder.priceText);
            } else {
                holder.priceText = "";
                holder.priceView.setText(holder.priceText);
            }
        }

        @Override
        public int getItemCount() {
            // Reflects the shared list's current size, so it counts 0 until the callback adds
            // responses.
            return items.size();
        }

        @SuppressLint("DefaultLocale")
        public class MyViewHolder extends RecyclerView.ViewHolder {
            ImageView selectedIcon;
            TextView workshopNameView, responseView, priceView, dateView;
            String priceText;
            RatingBar ratingBar;

            public MyViewHolder(@NonNull View itemView) {
                super(itemView);

                selectedIcon = itemView.findViewById(R.id.selected);
                workshopNameView = itemView.findViewById(R.id.name);
                responseView = itemView.findViewById(R.id.response);
                priceView = itemView.findViewById(R.id.price);
                dateView = itemView.findViewById(R.id.date_response);
                ratingBar = itemView.findViewById(R.id.ratingWorkshop);

                itemView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        int pos = getAdapterPosition();
                        // Rejected responses open the rejection fragment on top of the activity's
                        // content view. Because it is added to the back stack, the back key
                        // returns here.
                        if (queries.get(pos).get_response_rejected() == 1) {
                            Toast_Dynamic.errorMessage(getContext(), "Respuesta rechazada por el taller");
                            Talleres_Peticion_Rechazada rechazada = new Talleres_Peticion_Rechazada().newInstance(queries.get(pos).get_order_id(),
                                    queries.get(pos).get_cause(), queries.get(pos).get_cause_detail(), queries.get(pos).get_response_detail(), queries.get(pos).get_wsID());
                            getFragmentManager().beginTransaction().add(android.R.id.content, rechazada).addToBackStack(null).commit();

                        } else {
                            // For other responses, every field the acceptance activity needs is
                            // packed into one bundle under fixed keys. The keys must match what
                            // that activity reads.
                            Intent i = new Intent(getActivity(), Talleres_Aceptation_Process.class);
                            Bundle b = new Bundle();

                            b.putString("id", queries.get(pos).get_wsID());
                            b.putString("cause", queries.get(pos).get_cause());
                            b.putString("detail_cause", queries.get(pos).get_cause_detail());
                            b.putString("workshop", queries.get(pos).get_ws_name());
                            b.putString("response", queries.get(pos).get_response_detail());
                            // Price, days and admin valoration are stored as ints; latitude and
                            // longitude as doubles; pickup as a boolean; everything else as
                            // strings.
                            b.putInt("price", queries.get(pos).get_response_price());
                            b.putInt("days", queries.get(pos).get_response_days());
                            b.putInt("valoration", queries.get(pos).get_admin_valoration());
                            b.putDouble("latitude", queries.get(pos).get_ws_latitude());
                            b.putDouble("longitude", queries.get(pos).get_ws_longitude());
                            b.putString("contact", queries.get(pos).get_ws_contact());
                            b.putString("horas", queries.get(pos).get_horas());
                            b.putString("minutos", queries.get(pos).get_minutos());
                            //noinspection deprecation
                            b.putString("phone", queries.get(pos).get_ws_phone());
                            b.putString("email", queries.get(pos).get_ws_email());
                            b.putString("order", queries.get(pos).get_order_id());
                            b.putString("request_date", queries.get(pos).get_request_date());
                            b.putString("selected_date", queries.get(pos).get_selected_date());
                            b.putBoolean("pickup", queries.get(pos).get_pickup());
                            b.putString("pickup_datetime", queries.get(pos).get_pickup_datetime());
                            b.putString("pick_up", queries.get(pos).get_pick_up());
                            b.putString("deliver", queries.get(pos).get_deliver());
                            b.putString("offer_code", queries.get(pos).get_offer_code());

                            FragmentManager fragmentManager = getFragmentManager();
                            // Before the activity starts, the top back-stack entry is popped, and
                            // only when a manager exists and the stack is not empty. popBackStack
                            // is asynchronous and runs after this click returns.
                            if (fragmentManager != null && fragmentManager.getBackStackEntryCount() > 0) {
                                fragmentManager.popBackStack();

                            }

                            // The whole bundle is attached as extras and the activity is launched
                            // from the host activity's context.
                            i.putExtras(b);
                            startActivity(i);

                        }
                    }
                });
            }
        }

    }
    /* Web Service Section */

    public void retrieveQueriesBudgets(View view, final String order_id) {
        String retrieve_query_detail = "https://api.example/retrieve-query-detail";
        // The error views are looked up in the passed root view and captured as final so the
        // callbacks can still reach them.
        final TextView mensaje_error = (TextView) view.findViewById(R.id.mensaje_error);
        final ImageView error_image = (ImageView) view.findViewById(R.id.error_image);

        JSONObject params = new JSONObject();
        try {
            // The body carries the app user id and the order id. If put throws, the trace is
            // printed and the request is sent with whatever was already added.
            params.put("user", commonFunctions.getAppUserID(getContext()));
            params.put("order_id", order_id);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Request for the query detail
        JsonObjectRequest rq_retrieve_query_detail = new JsonObjectRequest(
                        Request.Method.POST,
                        retrieve_query_detail,
                        params,
                        new Response.Listener<JSONObject>() {
                            @SuppressLint("NotifyDataSetChanged")
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    // All three keys must be present. A missing one makes
                                    // getString throw, and the catch below shows the red error
                                    // state.
                                    String status = response.getString("estado");
                                    String message = response.getString("mensaje");
                                    String information = response.getString("id");

                                    // The dialog is dismissed before the status is checked, so it
                                    // closes for any status value. The later cancel calls act on a
                                    // dialog that is already closed.
                                    progressDialog.dismiss();
                                    // Only "1" (responses) and "2" (service failure) change the
                                    // screen. Any other status just leaves the dismissed dialog
                                    // and the empty list.
                                    switch (status) {
                                        // Comprobación de respuesta exitosa
                                        case "1":
                                            // The responses array sits under the key "0" of the
                                            // top-level object.
                                            JSONArray jsonArray = response.getJSONArray("0");
                                            if (jsonArray.length() > 0) {
                                                // Each element becomes one ST_QueryResponse. A
                                                // missing or mistyped key throws partway through,
                                                // and the items already added stay in queries while
                                                // the error state is shown.
                                                for (int idx = 0; idx < jsonArray.length(); idx++) {
                                                    ST_QueryResponse queryResponse = new ST_QueryResponse();

                                                    queryResponse.set_order_id(jsonArray.getJSONObject(idx).getString("order_id"));
                                                    queryResponse.set_cause(jsonArray.getJSONObject(idx).getString("cause"));
                                                    queryResponse.set_cause_detail(jsonArray.getJSONObject(idx).getString("detail_cause"));
                                                    queryResponse.set_detail(jsonArray.getJSONObject(idx).getString("detail"));
                                                    queryResponse.set_request_date(jsonArray.getJSONObject(idx).getString("request_date"));
                                                    queryResponse.set_response_detail(jsonArray.getJSONObject(idx).getString("response_detail"));
                                                    queryResponse.set_response_days(jsonArray.getJSONObject(idx).getInt("response_days"));
                                                    queryResponse.set_response_price(jsonArray.getJSONObject(idx).getInt("response_price"));
                                                    queryResponse.set_response_selected(jsonArray.getJSONObject(idx).getInt("response_selected"));
                                                    queryResponse.set_response_rejected(jsonArray.getJSONObject(idx).getInt("response_rejected"));
                                                    queryResponse.set_response_date(jsonArray.getJSONObject(idx).getString("response_date"));
                                                    queryResponse.set_selected_date(jsonArray.getJSONObject(idx).getString("car_selected_date"));
                                                    // The integer flag maps to a boolean: 1 is true and
                                                    // any other value is false.
                                                    queryResponse.set_pickup((jsonArray.getJSONObject(idx).getInt("pickup") == 1));
                                                    queryResponse.set_pickup_datetime(jsonArray.getJSONObject(idx).getString("pickup_datetime"));
                                                    queryResponse.set_pick_up(jsonArray.getJSONObject(idx).getString("pick_up"));
                                                    queryResponse.set_deliver(jsonArray.getJSONObject(idx).getString("deliver"));

                                                    // Workshop fields come from the same element:
                                                    // "user_id" is the workshop id, "tradename" its
                                                    // name, and "latitud"/"longitud" its coordinates.
                                                    queryResponse.set_wsID(jsonArray.getJSONObject(idx).getString("user_id"));
                                                    queryResponse.set_ws_name(jsonArray.getJSONObject(idx).getString("tradename"));
                                                    queryResponse.set_ws_latitude(jsonArray.getJSONObject(idx).getDouble("latitud"));
                                                    queryResponse.set_ws_longitude(jsonArray.getJSONObject(idx).getDouble("longitud"));
                                                    queryResponse.set_ws_longitude(jsonArray.getJSONObject(idx).getDouble("longitud"));
                                                    queryResponse.set_ws_contact(jsonArray.getJSONObject(idx).getString("contact"));
                                                    queryResponse.set_horas(jsonArray.getJSONObject(idx).getString("horas"));
                                                    queryResponse.set_minutos(jsonArray.getJSONObject(idx).getString("minutos"));
                                                    queryResponse.set_ws_email(jsonArray.getJSONObject(idx).getString("email"));
                                                    queryResponse.set_ws_valoration(jsonArray.getJSONObject(idx).getDouble("valoration"));
                                                    queryResponse.set_admin_valoration(jsonArray.getJSONObject(idx).getInt("admin_valoration"));
                                                    queryResponse.set_offer_code(jsonArray.getJSONObject(idx).getString("offer_code"));

                                                    // Appends to the list the adapter is bound to;
                                                    // nothing appears until notifyDataSetChanged below.
                                                    queries.add(queryResponse);

                                                }
                                                // The title shows the count in parentheses, followed
                                                // by the singular or plural word and then
                                                // respuesta_consulta. One response uses
                                                // txt_respuesta and three use txt_respuestas. This
                                                // branch is only reached with at least one element.
                                                String response_info = " (" + jsonArray.length() + ") ";
                                                if (jsonArray.length() < 2) {
                                                    response_info += getResources().getString(R.string.txt_respuesta) + " ";
                                                } else {
                                                    response_info += getResources().getString(R.string.txt_respuestas) + " ";
                                                }
                                                response_info += getResources().getString(R.string.respuesta_consulta);
                                                responseTitleView.setText(response_info);
                                                // The header cause and detail are taken from the
                                                // first response only, on the basis that every
                                                // response shares the same query.
                                                causeView.setText(queries.get(0).get_cause());
                                                dCauseView.setText(queries.get(0).get_cause_detail());
                                                if (!queries.get(0).get_detail().isEmpty()) {
                                                    counterLayout.setVisibility(View.VISIBLE);
                                                    detalleConsultaView.setText(queries.get(0).get_detail());
                                                } else {
                                                    counterLayout.setVisibility(View.GONE);
                                                }
                                                // Tells the adapter to rebind every row now that
                                                // queries holds the parsed responses.
                                                adapter.notifyDataSetChanged();

                                            } else {
                                                // An empty array starts the deadline countdown and
                                                // shows linearLayout2 with an orange not-found
                                                // image. The message view keeps its layout-defined
                                                // text because it is not set here.
                                                startCountdown();
                                                linearLayout2.setVisibility(View.VISIBLE);
                                                error_image.setImageResource(R.drawable.notfound);
                                                error_image.setColorFilter(ContextCompat.getColor(getContext(), R.color.orange_color));
                                                error_image.setVisibility(View.VISIBLE);
                                                mensaje_error.setVisibility(View.VISIBLE);
                                                progressDialog.cancel();

                                            }

                                            break;
                                        // Comprobacion de fallo en la respuesta
                                        case "2":
                                            Log.i("obnovia", "Fallo Query Detail:" + message);
                                            Log.i("obnovia", information);
                                            // Service failure hides linearLayout2 and shows the
                                            // red not-found image with error_talleres; message and
                                            // id are only logged.
                                            linearLayout2.setVisibility(View.GONE);
                                            error_image.setImageResource(R.drawable.notfound);
                                            error_image.setColorFilter(ContextCompat.getColor(getContext(), R.color.red_color));
                                            mensaje_error.setText(getResources().getString(R.string.error_talleres));
                                            error_image.setVisibility(View.VISIBLE);
                                            mensaje_error.setVisibility(View.VISIBLE);
                                            progressDialog.cancel();
                                            break;

                                    }

                                } catch (Exception e) {
                                    // Error en JSon
                                    Log.e("Err Volley Qry Detail: ", e.getMessage());
                                    // Any exception while parsing or updating views ends in the
                                    // same red error state as a service failure.
                                    linearLayout2.setVisibility(View.GONE);
                                    error_image.setImageResource(R.drawable.notfound);
                                    error_image.setColorFilter(ContextCompat.getColor(getContext(), R.color.red_color));
                                    mensaje_error.setText(getResources().getString(R.string.error_talleres));
                                    error_image.setVisibility(View.VISIBLE);
                                    mensaje_error.setVisibility(View.VISIBLE);
                                    progressDialog.cancel();

                                }

                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Error en Volley
                                Log.e("obnovia", "Error Volley Query Detail: " + error);
                                // Network or timeout errors reported by Volley produce the same
                                // red error state as the other failure paths.
                                linearLayout2.setVisibility(View.GONE);
                                error_image.setImageResource(R.drawable.notfound);
                                error_image.setColorFilter(ContextCompat.getColor(getContext(), R.color.red_color));
                                mensaje_error.setText(getResources().getString(R.string.error_talleres));
                                error_image.setVisibility(View.VISIBLE);
                                mensaje_error.setVisibility(View.VISIBLE);
                                progressDialog.cancel();

                            }
                        }) {
                    @Override
                    public String getBodyContentType() {
                        // The JSON content type is declared with the request's parameter encoding
                        // as its charset.
                        return "application/json; charset=" + getParamsEncoding();
                    }

                    @Override
                    public Map<String, String> getHeaders() {
                        // Sends JSON content-type and accept headers with every attempt of this
                        // request.
                        Map<String, String> params = new HashMap<>();
                        params.put("Content-Type", "application/json; charset=utf-8");
                        params.put("Accept", "application/json");

                        return params;

                    }

                };
        // Add the request to the RequestQueue.
        rq_retrieve_query_detail.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued on the app-wide Volley queue, which runs it off the main thread and posts the
        // listeners back to it.
        VolleySingleton.getInstance(getContext()).addToRequestQueue(rq_retrieve_query_detail);

    }

    private void startCountdown() {
        // Each run reschedules itself one second later, then recomputes the remaining time from
        // the current clock. A slow tick therefore does not drift the displayed value.
        countdownRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // Volver a programar la actualización según sea necesario
                    handler.postDelayed(this, 1000);

                    // Convertir la cadena de fecha objetivo a un objeto de fecha
                    SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERN, Locale.getDefault());
                    // Re-parsed on every tick in the default locale. An unparsable string throws
                    // into the catch below.
                    Date targetDate = sdf.parse(fecha);

                    // Obtener la fecha y hora actuales
                    Date currentDate = new Date();

                    // Obtener la fecha límite para las respuestas, que son dos días después de la fecha objetivo
                    Date deadlineDate = plusTwoDays(targetDate);

                    // Comprobar si la fecha actual es después de la fecha objetivo
                    boolean isAfterTargetDate = currentDate.getTime() > targetDate.getTime();

                    // Comprueba si la fecha actual es posterior a la fecha límite (dos días después de la fecha objetivo)
                    boolean isAfterDeadlineDate = currentDate.getTime() > deadlineDate.getTime();

                    // The countdown shows only while the time is strictly after the target and not
                    // after the deadline. A time before the target falls into the same
                    // out-of-window branch as one past the deadline.
                    if (isAfterTargetDate && !isAfterDeadlineDate) {
                        // Calcular la diferencia en milisegundos entre la fecha actual y la fecha límite
                        long diffInMillis = deadlineDate.getTime() - currentDate.getTime();

                        // Convertir la diferencia en otras unidades de tiempo
                        int days = (int) TimeUnit.MILLISECONDS.toDays(diffInMillis);
                        // Whole units are taken off largest first. For a remaining 93,784,000 ms:
                        // 1 day leaves 7,384,000, 2 hours leave 184,000, 3 minutes leave 4,000,
                        // and the result is 4 seconds.
                        diffInMillis -= TimeUnit.DAYS.toMillis(days);
                        int hours = (int) TimeUnit.MILLISECONDS.toHours(diffInMillis);
                        diffInMillis -= TimeUnit.HOURS.toMillis(hours);
                        int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(diffInMillis);
                        diffInMillis -= TimeUnit.MINUTES.toMillis(minutes);
                        int seconds = (int) TimeUnit.MILLISECONDS.toSeconds(diffInMillis);

                        // Actualizar los componentes View con los valores calculados
                        counterWorkshopLayout.setVisibility(View.VISIBLE);
                        linearLayout1.setVisibility(View.GONE);
                        // Each unit is zero-padded to two digits, so 4 becomes "04". Days stay at
                        // most 2 because the window is two days long.
                        tvDays.setText(String.format(Locale.getDefault(), "%02d", days));
                        tvHour.setText(String.format(Locale.getDefault(), "%02d", hours));
                        tvMinute.setText(String.format(Locale.getDefault(), "%02d", minutes));
                        tvSecond.setText(String.format(Locale.getDefault(), "%02d", seconds));

                    } else {
                        // Outside the window, the fuera_de_plazo message shows and linearLayout1
                        // replaces linearLayout2. The exit button's label becomes request_again,
                        // and that label is what its click handler checks.
                        counterWorkshopLayout.setVisibility(View.VISIBLE);
                        linearLayout2.setVisibility(View.GONE);
                        linearLayout1.setVisibility(View.VISIBLE);
                        tvEvent.setText(R.string.fuera_de_plazo);
                        salirButton.setText(R.string.request_again);
                        // Removes the tick queued at the start of this run, so the countdown stops
                        // after this update.
                        handler.removeCallbacks(countdownRunnable);

                    }

                } catch (Exception e) {
                    // Manejar cualquier error de excepción
                    e.printStackTrace();
                }
            }
        };

        // Inicio de la tarea de conteo regresivo
        handler.postDelayed(countdownRunnable, 0);

    }

    // Método para sumar dos días a una fecha
    private Date plusTwoDays(Date date) {
        // Calendar uses the device's default time zone. Adding DAY_OF_MONTH rolls over month and
        // year ends, and across a daylight-saving change the result can differ from exactly 48
        // hours.
        Calendar calendar = Calendar.getInstance();

        try {
            // If setTime throws, the trace is printed and the calendar keeps the current time, so
            // the result is two days from now.
            calendar.setTime(date);

        } catch (Exception e) {
            e.printStackTrace();

        }

        // Suma dos días a la fecha
        calendar.add(Calendar.DAY_OF_MONTH, 2);

        // Obtener la nueva fecha
        return calendar.getTime();
    }

}
