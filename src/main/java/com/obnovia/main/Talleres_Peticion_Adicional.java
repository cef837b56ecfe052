/*
 * Shows an additional-work request for a workshop order and lets the user accept or reject it.
 * onCreate reads the order id and an optional incident id from the launching intent, queues a
 * Volley POST to load the incidents, and binds the views. The response handler fills the incidents
 * list and shows the first incident's cause, detail, time and amount, or shows an error image. The
 * accept switch and the exit button both go through showAcceptDialog, which reads the first
 * incident from that shared list and, on YES, sends the accepted or rejected status for its id.
 * The ignoreCheck flag stops the dialog's own switch reset from reopening it.
 */
package com.obnovia.main;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.obnovia.R;
import com.obnovia.structures.obnovia.ST_WorkShopIncidentes;
import com.obnovia.utils.BackEnd.HTTP_Async;
import com.obnovia.utils.Views.Toast_Dynamic;
import com.obnovia.utils.commonFunctions;
import com.obnovia.web.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Talleres_Peticion_Adicional extends AppCompatActivity {
    //Elementos de la vista
    private String orderId = "", incidentId = null;
    private RelativeLayout ordersLayout;
    private Context context;
    private TextView errorText, causeText, detailText, amountText, timeText, detailCauseText;
    private Button exitButton;
    private ImageView errorImage;
    private Switch acceptSwitch;

    /**
     * Starts empty, so before any response arrives the exit button finishes at once; a successful
     * load replaces it with a new list, and only element 0 is shown or sent.
     */
    private List<ST_WorkShopIncidentes> incidents = new ArrayList<>();
    /**
     * ignoreCheck is raised when the dialog unchecks the switch itself, so the change listener
     * does not open the dialog again; it stays set until the YES button clears it. singleIncident
     * is true when a non-empty incident id was passed.
     */
    private boolean ignoreCheck = false, singleIncident = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.talleres_peticion_adicional);

        //Vincular elementos del layout con Java
        context = this;
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (toolbar != null){
            setSupportActionBar(toolbar);
            toolbar.setTitle(R.string.toolbar_title_mechadvisor);
            toolbar.setSubtitle(R.string.toolbar_aditional_order);
        }

        if (getIntent() != null){
            orderId = getIntent().getStringExtra("order_id");
            incidentId = getIntent().getStringExtra("incident_id");
            // A non-empty incident id switches retrieveAditionalOrders to the single-incident
            // endpoint and adds incident_id to its body.
            singleIncident = !incidentId.isEmpty();
        }

        // The request is only queued here; Volley delivers its callbacks on the main thread after
        // onCreate returns, and by then the view fields below are bound.
        retrieveAditionalOrders(this);

        causeText = findViewById(R.id.cause);
        detailCauseText = findViewById(R.id.dCause);
        detailText = findViewById(R.id.detalle_consulta);
        amountText = findViewById(R.id.importe_new_order);
        timeText = findViewById(R.id.tiempo_estimado_new_order);
        errorImage = findViewById(R.id.error_image);
        errorText = findViewById(R.id.mensaje_error);
        ordersLayout = findViewById(R.id.layout_aditional_orders);
        exitButton = findViewById(R.id.botonSalir);
        acceptSwitch = findViewById(R.id.aceptar_peticion);

        //Asignar listeners a los views de la interfaz
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving with the switch off while an incident is loaded asks for confirmation
                // first; the dialog is told to finish the activity if the user answers NO.
                if (!acceptSwitch.isChecked() && incidents.size() != 0){
                    showAcceptDialog(true);
                }else{
                    finish();
                }
            }
        });

        acceptSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Skipped when the change came from the NO button's setChecked(false).
                if (!ignoreCheck){
                    showAcceptDialog(false);
                }
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_chat, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the chat item is handled here; other items go to the default handling.
        if (item.getItemId() != R.id.chatRoom) {
            return super.onOptionsItemSelected(item);
        }
        try{
            FirebaseAuth fah = FirebaseAuth.getInstance();
            FirebaseUser currentUser = null;

            if (fah != null) currentUser = fah.getCurrentUser();

            // The chat screen opens only for a signed-in Firebase user and receives the same order
            // id; otherwise the tap is consumed with no action.
            if(currentUser != null){
                Intent intChat = new Intent(Talleres_Peticion_Adicional.this, Talleres_ChatRoom.class);
                intChat.putExtra("order_id", orderId);
                startActivity(intChat);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    //Mostrar popup para confirmar si se acepta la peticion adicional
    private void showAcceptDialog(boolean finish) {
        AlertDialog dialog;
        String mensaje = getResources().getString(R.string.dialog_message_aceptar_peticion) + "<br /><br />";

        if (incidents != null){
            // With an empty list there is nothing to confirm, so the dialog is not shown.
            if (incidents.size() > 0)
                mensaje += incidents.get(0).get_cause() + "<br />" + incidents.get(0).get_cause_detail();
            else
                return;
        }else {
            if (finish) Talleres_Peticion_Adicional.this.finish();
            return;
        }

        Spanned spanned;

        // The message is HTML, with the br tags splitting the prompt from the cause lines; API 24
        // and up use the flags overload, and older versions use the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            spanned = Html.fromHtml(mensaje, Html.FROM_HTML_MODE_COMPACT);
        } else {
            spanned = Html.fromHtml(mensaje);
        }

        //DialogBuilder
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogMessage);
        builder.setTitle(R.string.dialog_envio_consulta);
        builder.setMessage(spanned);
        // Back presses and outside taps do not dismiss it, so the choice goes through one of the
        // two buttons.
        builder.setCancelable(false);

        builder.setPositiveButton("SI", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The status follows the switch: checked sends Aceptada, and unchecked (as when
                // reached from the exit button) sends Rechazada. It is sent for the first
                // incident's id, parsed as an int.
                HTTP_Async.updateAditionalOrder(Talleres_Peticion_Adicional.this, acceptSwitch.isChecked() ? "Aceptada" : "Rechazada", Integer.parseInt(incidents.get(0).getId()));
                Toast_Dynamic.successMessage(context, acceptSwitch.isChecked() ? "Petición adicional aceptada" : "Petición adicional rechazada");
                ignoreCheck = false;
            }
        });

        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Set before setChecked(false) so the listener triggered by that change does not
                // reopen this dialog; setChecked fires the listener only when the state actually
                // changes.
                ignoreCheck = true;
                acceptSwitch.setChecked(false);
                dialog.cancel();
                Toast_Dynamic.errorMessage(context, "Petición adicional rechazada");
                if (finish) Talleres_Peticion_Adicional.this.finish();
            }
        });

        // The dialog's buttons exist only after show(), so their colors are applied afterwards.
        dialog = builder.show();

        Button pbutton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (pbutton != null) pbutton.setTextColor(ContextCompat.getColor(context, R.color.orange_500));

        Button nbutton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (nbutton != null)
            nbutton.setTextColor(ContextCompat.getColor(context, R.color.color_primary_dark));
    }
    /**
     * Posts the user id and order id, plus the incident id in single-incident mode, as JSON and
     * updates the views from the reply. A progress dialog covers the request; it is cancelled at
     * the start of the response handler and again on the failure paths.
     */
    public void retrieveAditionalOrders(final Context context){
        final ProgressDialog progressDialog = new ProgressDialog(context, R.style.ProgressDialog);
        progressDialog.setMessage("\t" + getResources().getString(R.string.pd_loading_incidencias));
        progressDialog.show();

        final JSONObject parameters = new JSONObject();
        try {
            // Both branches send user and order_id; only the single-incident branch adds
            // incident_id.
            if (singleIncident){
                parameters.put("user", commonFunctions.getAppUserID(this));
                parameters.put("order_id", orderId);
                parameters.put("incident_id", incidentId);
            }else{
                parameters.put("user", commonFunctions.getAppUserID(this));
                parameters.put("order_id", orderId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The single-incident flag also picks which endpoint is called.
        JsonObjectRequest JOrequest = new JsonObjectRequest(Request.Method.POST, singleIncident ? "https://api.example/retrieve-order-incidents-ones" : "https://api.example/retrieve-order-incidents", parameters, new Response.Listener<JSONObject>() {
            @SuppressWarnings("StatementWithEmptyBody")
            @Override
            public void onResponse(JSONObject response) {
                try{
                    progressDialog.cancel();

                    // getString throws if estado, mensaje or id is missing, which lands in the
                    // catch below and shows the error view. The local orderId shadows the field
                    // and is only logged.
                    String success = response.getString("estado");
                    String message = response.getString("mensaje");
                    String orderId = response.getString("id");

                    // An estado of 2 means no data and 1 means success; any other value leaves the
                    // views as they were, with the progress dialog already closed.
                    switch (success) {
                        case "2": //nodata
                            Log.i("obnovia", message);
                            Log.i("obnovia", orderId);

                            errorImage.setBackground(getResources().getDrawable(R.drawable.notfound));
                            errorText.setText(getResources().getString(R.string.error_talleres));

                            errorImage.setVisibility(View.VISIBLE);
                            errorText.setVisibility(View.VISIBLE);
                            ordersLayout.setVisibility(View.INVISIBLE);

                            progressDialog.cancel();
                            break;

                        case "1": //success
                            // The incident rows sit in an array under the key "0".
                            JSONArray jsonArray = response.getJSONArray("0");

                            // Replacing the list means the dialog reads the rows of the latest
                            // successful response.
                            incidents = new ArrayList<>();

                            // An empty array shows the not-found image without changing the error
                            // text.
                            if (jsonArray.length() > 0){
                                errorImage.setVisibility(View.INVISIBLE);
                                errorText.setVisibility(View.INVISIBLE);
                                ordersLayout.setVisibility(View.VISIBLE);

                                // Every row is parsed, but only the first is shown below and used
                                // by the dialog; a missing field or a non-numeric amount throws
                                // and switches to the error view.
                                for (int a = 0;a < jsonArray.length();a++){
                                    ST_WorkShopIncidentes stWorkShopIncidentes = new ST_WorkShopIncidentes();
                                    stWorkShopIncidentes.set_Id(jsonArray.getJSONObject(a).getString("id"));
                                    stWorkShopIncidentes.set_wsID(jsonArray.getJSONObject(a).getString("ws_id"));
                                    stWorkShopIncidentes.set_order_id(jsonArray.getJSONObject(a).getString("order_id"));
                                    stWorkShopIncidentes.set_cause(jsonArray.getJSONObject(a).getString("cause_name"));
                                    stWorkShopIncidentes.set_cause_detail(jsonArray.getJSONObject(a).getString("detail_name"));
                                    stWorkShopIncidentes.set_full_detail(jsonArray.getJSONObject(a).getString("detail"));
                                    stWorkShopIncidentes.set_request_date(jsonArray.getJSONObject(a).getString("request_date"));
                                    stWorkShopIncidentes.set_finish_date(jsonArray.getJSONObject(a).getString("finish_date"));
                                    stWorkShopIncidentes.set_days(jsonArray.getJSONObject(a).getString("increasement_days"));
                                    stWorkShopIncidentes.set_minutes(jsonArray.getJSONObject(a).getString("minutos"));
                                    stWorkShopIncidentes.set_hours(jsonArray.getJSONObject(a).getString("horas"));
                                    stWorkShopIncidentes.set_amount(jsonArray.getJSONObject(a).getDouble("amount"));

                                    incidents.add(stWorkShopIncidentes);
                                }

                                causeText.setText(incidents.get(0).get_cause());
                                detailCauseText.setText(incidents.get(0).get_cause_detail());
                                detailText.setText(incidents.get(0).get_full_detail());
                                // Minutes are always included, and days and hours only when
                                // non-empty: days "", hours "", minutes "45" gives "45min"; hours
                                // "2" and minutes "30" give "2h 30m"; days "1" with hours "" gives
                                // "1d 30m"; all three filled give "1d 2h 30m".
                                String estimatedTime = incidents.get(0).get_days().isEmpty() ?
                                        incidents.get(0).get_hours().isEmpty() ? incidents.get(0).get_minutes() + "min" : incidents.get(0).get_hours() + "h " + incidents.get(0).get_minutes() + "m"
                                        : incidents.get(0).get_hours().isEmpty() ? incidents.get(0).get_days() + "d " + incidents.get(0).get_minutes() + "m" : incidents.get(0).get_days() + "d " + incidents.get(0).get_hours() + "h " + incidents.get(0).get_minutes() + "m";
                                timeText.setText(estimatedTime);
                                // The double is shown with Java's default formatting plus a
                                // trailing space, so 120.0 appears as "120.0 ".
                                String euro = String.valueOf(incidents.get(0).get_amount()) + " ";
                                amountText.setText(euro);
                            }else{
                                errorImage.setBackground(getResources().getDrawable(R.drawable.notfound));
                                errorImage.setVisibility(View.VISIBLE);
                                errorText.setVisibility(View.VISIBLE);
                                ordersLayout.setVisibility(View.INVISIBLE);
                            }
                            break;
                    }
                }catch (Exception e){
                    Log.e("Error Aditional Orders:", e.getMessage());
                    errorImage.setBackground(getResources().getDrawable(R.drawable.notfound));
                    errorText.setText(getResources().getString(R.string.error_talleres));

                    errorImage.setVisibility(View.VISIBLE);
                    errorText.setVisibility(View.VISIBLE);
                    ordersLayout.setVisibility(View.INVISIBLE);

                    progressDialog.cancel();
                }

            }
        }, new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("obnovia", "Error Volley Aditional Orders: " + error);

                errorImage.setBackground(getResources().getDrawable(R.drawable.notfound));
                errorText.setText(getResources().getString(R.string.error_talleres));

                errorImage.setVisibility(View.VISIBLE);
                errorText.setVisibility(View.VISIBLE);
                ordersLayout.setVisibility(View.INVISIBLE);

                progressDialog.cancel();
            }
        }){
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Accept","application/json");
                return headers;
            }

            @Override
            public String getBodyContentType() {
                // getParamsEncoding is the request's parameter encoding, which Volley sets to
                // UTF-8 unless it is overridden.
                return "application/json; charset=" + getParamsEncoding();
            }
        };

        // Each attempt waits up to 10000 ms; the retry count and backoff multiplier use Volley's
        // defaults.
        int socketTimeout = 10000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        JOrequest.setRetryPolicy(policy);

        // Add the request to the RequestQueue.
        VolleySingleton.getInstance(context).addToRequestQueue(JOrequest);
    }
}
