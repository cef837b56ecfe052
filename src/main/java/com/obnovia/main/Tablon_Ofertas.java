/*
 * Shows a list of workshop offers near the device's last known location and lets the user start a
 * service request from one of them. onCreate checks location permission and GPS, then on a
 * non-null location calls requestOffers, which POSTs the coordinates as JSON and rebuilds the
 * shared offers list from the reply. OffersAdapter draws that list, and the item click listener
 * reads the same list by position. A broadcast receiver is registered in onCreate and unregistered
 * in onDestroy; it clears notifications and can refresh the list. listView, adapter and offers are
 * assigned only inside the location callback, so none of them exist until a location arrives.
 */
package com.obnovia.main;

import android.Manifest;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.squareup.picasso.Picasso;
import com.obnovia.R;
import com.obnovia.external.SwipeMenuLv.SwipeMenu;
import com.obnovia.external.SwipeMenuLv.SwipeMenuCreator;
import com.obnovia.external.SwipeMenuLv.SwipeMenuListView;
import com.obnovia.structures.obnovia.ST_Ofertas;
import com.obnovia.utils.Comms.Connectivity;
import com.obnovia.utils.Locale.LocaleHelper;
import com.obnovia.utils.Views.Toast_Dynamic;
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

public class Tablon_Ofertas extends AppCompatActivity {

    /**
     * Assigned only in the location success callback, so it stays null when permission, GPS or a
     * location fix is missing.
     */
    SwipeMenuListView listView;
    OffersAdapter adapter;
    /**
     * Read directly by OffersAdapter and by the click listener on every call. Replacing the field
     * and calling notifyDataSetChanged is therefore enough to change what is shown, and row
     * positions always index into this list.
     */
    List<ST_Ofertas> offers;
    Context context;
    OffersReceiver receiver;
    FusedLocationProviderClient locationClient;
    RelativeLayout messageLayout;

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context before any resources are loaded, so strings resolve in the
        // device's default language.
        super.attachBaseContext(LocaleHelper.onAttach(base, Locale.getDefault().getLanguage()));
    }

    /**
     * Shows a progress dialog, POSTs the coordinates and branches on the reply's "estado": "1"
     * parses array "0" into offers, and "2" hides the list and shows the message layout. Every
     * path that finishes closes the dialog.
     */
    private void requestOffers(final double pLatitude, final double pLongitude) {

        final ProgressDialog progressDialog = new ProgressDialog(context, R.style.ProgressDialog);
        progressDialog.setMessage("\t" + getResources().getString(R.string.pd_loading_ofertas));
        progressDialog.show();

        JSONObject jsonObject = new JSONObject();

        try {
            // JSONObject.put throws for NaN or infinite doubles. The catch only logs, so the
            // request is still sent with whatever keys were added before the failure.
            jsonObject.put("latitude", pLatitude);
            jsonObject.put("longitude", pLongitude);

            Log.v("motorapp", jsonObject.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest peticionV = new JsonObjectRequest(Request.Method.POST,
                "https://offers-backend.example/retrieve-workshop-offers",
                jsonObject,

                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            // Dismissed before any parsing, so the dialog closes even when a
                            // missing key below throws and jumps to the catch.
                            progressDialog.dismiss();

                            // getString throws JSONException when a key is absent. For example, a
                            // reply without "id" skips the switch entirely and ends in the catch,
                            // which shows the message layout.
                            String estado = response.getString("estado");
                            String mensaje = response.getString("mensaje");
                            String estado_id = response.getString("id");
                            JSONArray estado_0;

                            // An "estado" other than "1" or "2" matches no case and leaves the
                            // views as they are; the dialog is already dismissed.
                            switch (estado) {

                                case "1":

                                    estado_0 = response.getJSONArray("0");
                                    // A fresh list replaces the previous one, so after
                                    // notifyDataSetChanged only this reply's offers are shown.
                                    offers = new ArrayList<>();

                                    offers.clear();

                                    if (estado_0.length() > 0) {

                                        for (int i = 0; i < estado_0.length(); i++) {

                                            // Entries whose "active" is the string "0" are
                                            // skipped. That makes the setActiva value below true
                                            // for every stored offer.
                                            if(!estado_0.getJSONObject(i).getString("active").equals("0")) {

                                                ST_Ofertas st_ofertas = new ST_Ofertas();

                                                st_ofertas.setWs_id(estado_0.getJSONObject(i).getString("workshop_id"));
                                                st_ofertas.setWs_email(estado_0.getJSONObject(i).getString("email"));
                                                st_ofertas.setTitulo(estado_0.getJSONObject(i).getString("nombre"));
                                                st_ofertas.setTrade(estado_0.getJSONObject(i).getString("tradename"));
                                                st_ofertas.setOfferView(estado_0.getJSONObject(i).getString("imagen"));
                                                st_ofertas.setDescripcion(estado_0.getJSONObject(i).getString("descripcion"));
                                                st_ofertas.setFecha_inicio(estado_0.getJSONObject(i).getString("fecha_inicio"));
                                                st_ofertas.setFecha_fin(estado_0.getJSONObject(i).getString("fecha_fin"));
                                                st_ofertas.setActiva(!estado_0.getJSONObject(i).getString("active").equals("0"));
                                                st_ofertas.setOfferCode(estado_0.getJSONObject(i).getString("offer_code"));
                                                // getDouble throws on a missing or non-numeric
                                                // value. The exception leaves the loop and reaches
                                                // the catch, which shows the message layout instead
                                                // of the list.
                                                st_ofertas.setPrecio(estado_0.getJSONObject(i).getDouble("precio"));
                                                st_ofertas.setLongitude(estado_0.getJSONObject(i).getDouble("longitude"));
                                                st_ofertas.setLatitude(estado_0.getJSONObject(i).getDouble("latitude"));
                                                st_ofertas.setStatus(estado_0.getJSONObject(i).getString("status_order_id"));

                                                offers.add(st_ofertas);
                                            }
                                        }

                                        // If every entry was inactive, the list is empty and the
                                        // message layout keeps its current visibility.
                                        if (offers.size() > 0) {
                                            messageLayout.setVisibility(View.GONE);
                                        }

                                        adapter.notifyDataSetChanged();

                                    } else {
                                        // An empty array parses nothing and does not notify the
                                        // adapter, so the list keeps showing the empty list that
                                        // was just assigned.
                                        progressDialog.cancel();
                                    }


                                    break;

                                // The reply's message and id are only logged; the user sees the
                                // message layout in place of the list.
                                case "2":
                                    Log.i("motorapp", mensaje);
                                    Log.i("motorapp", estado_id);

                                    messageLayout.setVisibility(View.VISIBLE);
                                    listView.setVisibility(View.INVISIBLE);

                                    progressDialog.cancel();

                                    break;
                            }

                        } catch (Exception ex) {

                            Log.e("Error Volley OFertas: ", ex.getMessage());
                            messageLayout.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.INVISIBLE);

                            progressDialog.cancel();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Reached for network failures, for non-2xx responses and after the
                        // retries below are used up.
                        Log.d("motorapp", "Error Volley Query & Budget: " + error);

                        messageLayout.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.INVISIBLE);

                        progressDialog.cancel();


                    }
                }) {

            @Override
            public String getBodyContentType() {
                // The body encoding follows the request's params encoding, which Volley defaults
                // to UTF-8.
                return "application/json; charset=" + getParamsEncoding();
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Accept", "application/json");
                return headers;
            }
        };

        // The first attempt times out after 10 s. With 3 retries and the default backoff
        // multiplier of 1, each timeout doubles: 10 s, 20 s, 40 s, 80 s over at most four
        // attempts.
        peticionV.setRetryPolicy(
                new DefaultRetryPolicy(10000,
                        3,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Volley delivers both listeners on the main thread, so they can touch views directly.
        VolleySingleton.getInstance(context).addToRequestQueue(peticionV);

    }

    @Override
    public void onBackPressed() {

        finish();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (receiver != null) {
            // Setting the field to null after unregistering keeps a second pass from unregistering
            // again, which would throw IllegalArgumentException.
            unregisterReceiver(receiver);
            receiver = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.tablon_ofertas);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Opening the screen clears every notification this app has posted.
        notificationManager.cancelAll();

        receiver = new OffersReceiver();
        IntentFilter filter = new IntentFilter("ofertas");
        // Listens for the "ofertas" action until onDestroy unregisters it.
        registerReceiver(receiver, filter);

        // Must be set before requestOffers and the adapter run, since both use it for dialogs, the
        // request queue and inflation.
        context = Tablon_Ofertas.this;

        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {

            actionBar.setTitle(R.string.toolbar_title_ofertas);
            actionBar.setSubtitle(R.string.toolbar_subtitle_ofertas);

            actionBar.setElevation(0);

        }

        messageLayout = (RelativeLayout) findViewById(R.id.mensaje_tablon_ofertas);

        locationClient = LocationServices.getFusedLocationProviderClient(Tablon_Ofertas.this);

        int Fine_Location_Permission = ContextCompat.checkSelfPermission(Tablon_Ofertas.this, Manifest.permission.ACCESS_FINE_LOCATION);
        int Coarse_Location_Permission = ContextCompat.checkSelfPermission(Tablon_Ofertas.this, Manifest.permission.ACCESS_COARSE_LOCATION);

        // If either permission is missing, only the permission dialog is shown. The location is
        // not requested and the list is not set up, so the screen stays empty until it is created
        // again.
        if ((Fine_Location_Permission != PackageManager.PERMISSION_GRANTED) || (Coarse_Location_Permission != PackageManager.PERMISSION_GRANTED)) {

            commonFunctions.showDialogPermission(context,
                    getResources().getString(R.string.dp_requesting_gps),
                    getResources().getString(R.string.txt_advise),
                    Manifest.permission.ACCESS_FINE_LOCATION);

        } else {

            // With GPS off, the GPS dialog is shown and nothing is loaded.
            if (commonFunctions.checkGPS(Tablon_Ofertas.this)) {

                // getLastLocation returns a cached fix and can deliver null, for example when no
                // fix has been recorded yet. In that case nothing below runs.
                locationClient.getLastLocation()
                        .addOnSuccessListener(Tablon_Ofertas.this, new OnSuccessListener<Location>() {

                            @Override
                            public void onSuccess(Location location) {

                                if (location != null) {

                                    // The request is sent before the adapter exists. Volley posts
                                    // its reply to the main thread, which is busy running this
                                    // callback, so adapter and listView are assigned before
                                    // onResponse can use them.
                                    requestOffers(location.getLatitude(), location.getLongitude());

                                    // The adapter shows this empty list until the reply replaces
                                    // the field.
                                    offers = new ArrayList<>();
                                    listView = (SwipeMenuListView) findViewById(R.id.listView);
                                    adapter = new OffersAdapter();

                                    listView.setAdapter(adapter);

                                    // The swipe menu creator is built but never attached to the list
                                    new SwipeMenuCreator() {

                                        @Override
                                        public void create(SwipeMenu menu) {

                                            menu.getViewType();

                                        }
                                    };

                                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                                            boolean estado_previo;

                                            // These three status strings mark an offer as already
                                            // redeemed. getView uses the same three strings to
                                            // draw a redeemed row, so any change must be made in
                                            // both places.
                                            if (offers.get(i).getStatus().equals("En Curso") || offers.get(i).getStatus().equals("Pendiente Pago") || offers.get(i).getStatus().equals("Finalizada")) {
                                                estado_previo = true;
                                            } else {
                                                estado_previo = false;
                                            }

                                            if (!estado_previo) {

                                                // Passes the offer's workshop, text, price and
                                                // coordinates to Talleres_New_Request. Price,
                                                // latitude and longitude go as double extras and the
                                                // rest as strings.
                                                Intent llamada = new Intent(getBaseContext(), Talleres_New_Request.class);

                                                llamada.putExtra("ws_id", offers.get(i).getWs_id());
                                                llamada.putExtra("ws_email", offers.get(i).getWs_email());

                                                llamada.putExtra("cause", "Ofertas");
                                                llamada.putExtra("causeDetail", "Canjear Oferta");

                                                llamada.putExtra("titulo", offers.get(i).getTitulo());
                                                llamada.putExtra("offerCode", offers.get(i).getOfferCode());
                                                llamada.putExtra("offerDescription", offers.get(i).getDescripcion());

                                                llamada.putExtra("price", offers.get(i).getPrecio());

                                                llamada.putExtra("latitude", offers.get(i).getLatitude());
                                                llamada.putExtra("longitude", offers.get(i).getLongitude());

                                                llamada.putExtra("trade", offers.get(i).getTrade());

                                                startActivity(llamada);

                                            } else {
                                                Toast_Dynamic.warningMessage(Tablon_Ofertas.this, "Oferta ya canjeada");
                                            }
                                        }
                                    });
                                }
                            }
                        });

            } else {
                commonFunctions.showGPSDialog(Tablon_Ofertas.this);
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Only warns when there is no connection; the offers are not reloaded.
        if(!Connectivity.hasInternet(Tablon_Ofertas.this)){
            Connectivity.noConnectionSnackBar(Tablon_Ofertas.this, getWindow().getDecorView().getRootView());
        }
    }

    /**
     * Every method reads the activity's offers field, so the adapter needs no reference of its own
     * to the list.
     */
    class OffersAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return offers.size();
        }

        @Override
        public ST_Ofertas getItem(int i) {
            return offers.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * With a single view type, every recycled convertView was inflated from tablon_lv_ofertas,
         * so the ViewHolder cast in getView holds.
         */
        @Override
        public int getItemViewType(int i) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {

            ViewHolder holder;

            // A new row is inflated only when there is nothing to recycle; the ViewHolder
            // constructor stores itself as the view's tag.
            if (convertView == null) {

                convertView = View.inflate(context, R.layout.tablon_lv_ofertas, null);
                holder = new ViewHolder(convertView);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ST_Ofertas model = getItem(position);

            try {

                holder.title.setText(model.getTitulo());

                boolean estado_previo;

                // A null status throws here. The catch below logs it and the row is returned with
                // only the title set.
                if (model.getStatus().equals("En Curso") || model.getStatus().equals("Pendiente Pago") || model.getStatus().equals("Finalizada")) {
                    estado_previo = true;
                } else {
                    estado_previo = false;
                }

                // Redeemed rows hide the dates and price and show a bold status line in the
                // description.
                if (estado_previo) {

                    holder.durationLayout.setVisibility(View.GONE);
                    holder.pricesLayout.setVisibility(View.GONE);

                    String status = model.getStatus();

                    // For example, "Finalizada" gives "Oferta Canjeada: Servicio Finalizado.",
                    // while "En Curso" gives "Oferta Canjeada: Servicio En Curso.".
                    if (status.equals("Finalizada")) {
                        status = "Finalizado";
                    }

                    String finalMsg = "Oferta Canjeada: Servicio " + status + ".";

                    holder.description.setText(finalMsg);

                    holder.description.setTextColor(getResources().getColor(R.color.color_primary_dark));
                    holder.description.setTextSize(16);
                    holder.description.setTypeface(Typeface.DEFAULT_BOLD);

                } else {

                    // The dates arrive as yyyy-MM-dd and are passed to formatDate with the display
                    // pattern dd-MM-yyy.
                    holder.startDate.setText(commonFunctions.formatDate(model.getFecha_inicio(), "yyyy-MM-dd", "dd-MM-yyy"));
                    holder.endDate.setText(commonFunctions.formatDate(model.getFecha_Fin(), "yyyy-MM-dd", "dd-MM-yyy"));

                    holder.description.setText(model.getDescripcion());

                    // Always shows two decimals, for example 12.5 becomes "12.50" and 3 becomes
                    // "3.00". The decimal separator follows the default locale, so a Spanish
                    // locale shows "12,50".
                    holder.price.setText(new DecimalFormat("0.00").format(model.getPrecio()));
                }

                // An empty image path shows the bundled placeholder. Otherwise Picasso loads the
                // image and scales it to the view's measured size.
                if (model.getOfferView().isEmpty()){

                    holder.offerImage.setBackground(getResources().getDrawable(R.drawable.emptyoffer));

                } else {
                    Picasso.get()
                            .load(model.getOfferView())
                            .fit()
                            .into(holder.offerImage);
                }

            } catch (Exception ex) {
                // Any failure while binding is only logged, and the row is returned with whatever
                // was set before the exception.
                ex.printStackTrace();
            }

            return convertView;
        }

        /**
         * Caches the row's child views so recycled rows skip findViewById; it registers itself as
         * the tag that getView reads back.
         */
        class ViewHolder {

            TextView title;
            TextView startDate;
            TextView endDate;
            TextView description;
            ImageView offerImage;
            TextView price;

            LinearLayout durationLayout;
            LinearLayout pricesLayout;

            public ViewHolder(View view) {

                title = (TextView) view.findViewById(R.id.titulo);
                startDate = (TextView) view.findViewById(R.id.fecha_inicio);
                endDate = (TextView) view.findViewById(R.id.fecha_fin);
                description = (TextView) view.findViewById(R.id.descripcion);
                offerImage = (ImageView) view.findViewById(R.id.offerView);
                price = (TextView) view.findViewById(R.id.precio);

                durationLayout = (LinearLayout) view.findViewById(R.id.duracion);
                pricesLayout = (LinearLayout) view.findViewById(R.id.precios);

                view.setTag(this);

            }
        }
    }

    /**
     * Uses the activity's getSystemService to clear all notifications. It refreshes the list only
     * when the intent's action equals "notificacion".
     */
    public class OffersReceiver extends BroadcastReceiver {

        public OffersReceiver() {
        }


        @Override
        public void onReceive(Context context, Intent intent) {

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();

            String accion = intent.getAction();

            if (accion.equals("notificacion")) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
