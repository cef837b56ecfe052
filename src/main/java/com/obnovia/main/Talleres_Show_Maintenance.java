/*
 * Shows the user's maintenance orders in a list fragment. onCreateView builds the views and at
 * once posts a JSON request for the user's orders of type "mantenimiento". The Volley reply fills
 * the orders list that OrdersAdapter reads on each redraw: records show the list, while an empty
 * reply, a server-reported error, a failed request or unparseable data show an error image and
 * message instead. A tap on a row stores the order's id in the ObnoVia application object, plus
 * name, cause, detail and amount when payment is pending, and then opens Talleres_OrderTracking.
 * carsCount, read from the local database, decides whether rows show a vehicle line.
 */
package com.obnovia.main;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.maps.SupportMapFragment;
import com.obnovia.R;
import com.obnovia.external.SwipeMenuLv.SwipeMenuListView;
import com.obnovia.provider.ObnoViaDatabase;
import com.obnovia.structures.obnovia.ST_WorkShopOrders;
import com.obnovia.utils.commonFunctions;
import com.obnovia.web.VolleySingleton;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Talleres_Show_Maintenance extends Fragment {

    // UI
    public SwipeMenuListView listView;
    public View rootView;
    public ImageView errorImage;
    public TextView messageView;
    public OrdersAdapter adapter;
    public Context context;

    // LIST
    public List<ST_WorkShopOrders> orders = new ArrayList<>();

    // Database
    public ObnoViaDatabase database;
    /**
     * Number of cars in the local database, set in onCreateView before any row is built: 1 hides
     * the vehicle line in each new row, more than 1 fills it, and 0 leaves it as the layout
     * defines it.
     */
    public int carsCount;
    /**
     * Cast from the application context, so the app's Application class must be ObnoVia. Taps
     * hand the selected order to the next screen through its fields rather than through intent
     * extras.
     */
    public ObnoVia myglobal = null;

    /**
     * The framework needs a public no-argument constructor to recreate the fragment, so all setup
     * happens in the lifecycle methods.
     */
    public Talleres_Show_Maintenance() {
    }

    /**
     * Runs after onCreateView, so listView has already been found here; the adapter is attached
     * before any reply can arrive and call notifyDataSetChanged on it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        adapter = new OrdersAdapter();
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                //Pass User data for branch Reports if is Not Released paied
                if (orders.get(position).get_status().equals("Pendiente Pago")) {
                    // This is an exact match on "Pendiente Pago", while getView uses contains;
                    // only orders in this state copy their payment data into myglobal.
                    myglobal.intentName = orders.get(position).get_user_name();
                    myglobal.intentCausa = orders.get(position).get_cause();
                    myglobal.intentCausaDetalle = orders.get(position).get_cause_detail();
                    myglobal.intentImporte = orders.get(position).get_amount();
                }

                // pass complete ORder to Browse Mode.
                myglobal.intentOrderId = orders.get(position).get_order_id();

                // The intent carries no extras, so the order travels in myglobal; REORDER_TO_FRONT
                // brings an existing Talleres_OrderTracking instance forward instead of stacking a
                // new one.
                Intent intent = new Intent(context, Talleres_OrderTracking.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                startActivity(intent);
            }

        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        context = getContext();
        rootView = inflater.inflate(R.layout.talleres_show_maintenance, container, false);

        database = new ObnoViaDatabase(context);

        // The cast fails with a ClassCastException unless the Application class is ObnoVia.
        myglobal = (ObnoVia) getActivity().getApplicationContext();

        // onCreateView runs on the main thread, so runOnUiThread runs this block at once, before
        // the views below are found. This works because the request touches views only in its
        // callbacks, which arrive after this method has returned.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                retrieveQueriesBudgets(context, commonFunctions.getAppUserID(context));
                // The count is read right after the request is queued and before any reply, so
                // rows never see it unset.
                carsCount = database.getCarsCount();

            }
        });

        listView = rootView.findViewById(R.id.listViewBudgets);
        messageView = rootView.findViewById(R.id.mensaje_error);
        errorImage = rootView.findViewById(R.id.error_image);

        return rootView;

    } // end of OnCreate View

    /**
     * Re-binds the visible rows to the current orders, for example on returning from order
     * tracking.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        context = this.getContext();

        // remove the map on start fragment
        SupportMapFragment fragment = (SupportMapFragment) getFragmentManager()
                .findFragmentById(R.id.talleres_map);
        // If the fragment manager this fragment belongs to holds a map fragment with id
        // talleres_map, it is removed; commit applies the transaction asynchronously, not before
        // this method returns.
        if (fragment != null) {
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.remove(fragment);
            fragmentTransaction.commit();
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads the outer orders field on every call instead of keeping its own list, so a new list
     * assigned in the response handler is picked up after notifyDataSetChanged.
     */
    public class OrdersAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return orders.size();
        }

        @Override
        public ST_WorkShopOrders getItem(int position) {
            return orders.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position; nothing relies on stable ids.
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            // Always 0, which matches the single view type above.
            return position % 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // A new row is inflated only when there is no recycled view; the holder is kept in the
            // tag so later binds skip the findViewById calls.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.talleres_historico_maintenance, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ST_WorkShopOrders wso = getItem(position);

            //Vehicle
            if (carsCount > 1) {
                // The server's JSON null reaches here as the text "null", so plate and car must be
                // non-empty and free of "null" to be shown.
                if (wso.get_matricula() != null && wso.get_coche() != null && !wso.get_matricula().contains("null") && !wso.get_coche().contains("null") && !wso.get_matricula().isEmpty() && !wso.get_coche().isEmpty()) {
                    // The car text is cut to 100 characters: a 150-character description keeps its
                    // first 100, a 40-character one stays whole.
                    String your_string = wso.get_matricula() + " :: " + wso.get_coche().substring(0, wso.get_coche().length() <= 100 ? wso.get_coche().length() : 100);
                    holder.vehicleText.setText(your_string);
                } else {
                    holder.vehicleText.setText("");
                }
            }

            //Row Data.
            holder.statusText.setText(wso.get_status());
            // Keeps the first ten characters of the request date, and throws
            // StringIndexOutOfBoundsException if the text is shorter.
            holder.dateText.setText(wso.get_request_date().substring(0, 10));
            holder.causeText.setText(wso.get_cause());
            holder.detailText.setText(wso.get_cause_detail());
            // The pattern has no decimals, so the amount is rounded half-even to a whole number:
            // 125.6 is shown as "126 €".
            DecimalFormat df2 = new DecimalFormat("### \u20AC");
            String dx = df2.format(wso.get_amount());
            holder.amountText.setText(dx);

            // Setting the rating bar for each item
            holder.ratingBar.setRating((float) wso.get_valoration());
            // For a RatingBar, layer 2 draws the filled stars and is tinted with the highlight
            // colour; the background and secondary layers (0 and 1) are grey.
            LayerDrawable stars = (LayerDrawable) holder.ratingBar.getProgressDrawable();
            stars.getDrawable(2).setColorFilter(Color.parseColor("#FF00D4"), PorterDuff.Mode.SRC_ATOP);
            stars.getDrawable(1).setColorFilter(Color.parseColor("#cccccc"), PorterDuff.Mode.SRC_ATOP);
            stars.getDrawable(0).setColorFilter(Color.parseColor("#cccccc"), PorterDuff.Mode.SRC_ATOP);

            // Setting the Icon based on evolution data.
            if (wso.get_status().contains("En Curso")) {
                // Icon, rating bar visibility and status colour are set only when the status
                // contains one of these three texts; otherwise they stay as the inflated or
                // recycled row had them.
                holder.iconView.setVisibility(View.VISIBLE);
                holder.ratingBar.setVisibility(View.GONE);
                holder.iconView.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.work_ongoing));
                holder.statusText.setTextColor(getResources().getColor(R.color.orange_500));
            }

            if (wso.get_status().contains("Pendiente Pago")) {
                holder.iconView.setVisibility(View.VISIBLE);
                holder.ratingBar.setVisibility(View.GONE);
                holder.iconView.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_currency_eur_black_48dp));
                holder.statusText.setTextColor(getResources().getColor(R.color.color_primary_dark));
            }

            // Only finished orders show their rating; the other two states show an icon in its
            // place.
            if (wso.get_status().contains("Finalizada")) {
                holder.iconView.setVisibility(View.GONE);
                holder.ratingBar.setVisibility(View.VISIBLE);
                holder.statusText.setTextColor(getResources().getColor(R.color.green_500));
            }

            return convertView;

        } // end of getView

        /**
         * Holds a row's child views; vehicleText is hidden once, at creation, if carsCount is 1
         * then.
         */
        public class ViewHolder {
            public TextView vehicleText, statusText, dateText, causeText, detailText, amountText;
            public ImageView iconView;
            public RatingBar ratingBar;

            public ViewHolder(View view) {
                vehicleText = view.findViewById(R.id.vehicle_data);
                if (carsCount == 1) {
                    vehicleText.setVisibility(View.GONE);
                }
                statusText = view.findViewById(R.id.status);
                dateText = view.findViewById(R.id.request_date);
                causeText = view.findViewById(R.id.cause);
                detailText = view.findViewById(R.id.detail_cause);
                amountText = view.findViewById(R.id.repair_amount);
                iconView = view.findViewById(R.id.icono_maintenance);
                ratingBar = view.findViewById(R.id.Mnt_ratingBar);
            }
        }

    } //end of OrdersAdapter class

    /**
     * Posts user id and type to the server and rebuilds orders from the reply; the listeners run
     * after this returns, so the views they touch must already be found by then.
     */
    public void retrieveQueriesBudgets(final Context context, final String user) {

        // The dialog stays up until a reply or an error arrives.
        final ProgressDialog progressDialog = new ProgressDialog(context, R.style.ProgressDialog);
        progressDialog.setMessage("\t" + getResources().getString(R.string.pd_loading_servicios));
        progressDialog.show();

        final String url = "https://backend.example/retrieve-queries-budgets";

        JSONObject jsonBody = new JSONObject();
        try {
            // The user id comes from commonFunctions.getAppUserID, and the type limits the reply
            // to maintenance orders.
            jsonBody.put("user", user);
            jsonBody.put("tipo", "mantenimiento");
            Log.v("obnovia", jsonBody.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The retry policy set below gives a 10 s timeout and one retry whose timeout grows to 20
        // s (backoff 1.0), so a dead connection reaches onErrorResponse after about 30 s.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(final JSONObject response) {

                        // After the user left the screen the fragment has no activity: no
                        // resources or views to show the reply on, and the dialog's window went
                        // with the activity.
                        if (getActivity() == null) {
                            return;
                        }
                        try {
                            // Dismissed before parsing, so the dialog closes whatever estado or
                            // exception follows.
                            progressDialog.dismiss();
                            // getString throws a JSONException if estado, mensaje or id is
                            // missing, which sends the reply to the catch block's error screen.
                            String estado = response.getString("estado");
                            String mensaje = response.getString("mensaje");
                            String id = response.getString("id");
                            Log.v("obnovia", estado + "-" + mensaje + "-" + id);

                            // An estado other than "1" or "2" matches no case and leaves the
                            // screen as it was, apart from the closed dialog.
                            switch (estado) {
                                case "1":
                                    // The records sit in an array under the key "0".
                                    JSONArray Arrayrecords = response.getJSONArray("0");
                                    Log.e("obnovia", "Datos: " + Arrayrecords.toString());

                                    // Clear the array list records
                                    orders = new ArrayList<>();
                                    // orders now holds a new empty list, so it ends up with only
                                    // this reply's records.
                                    orders.clear();

                                    if (Arrayrecords.length() > 0) {

                                        errorImage.setVisibility(View.INVISIBLE);
                                        messageView.setVisibility(View.INVISIBLE);
                                        listView.setVisibility(View.VISIBLE);

                                        // Fill table from Sever Response.
                                        for (int idx = 0; idx < Arrayrecords.length(); idx++) {

                                            // A record missing any of these keys, or with a
                                            // non-numeric valoration or initial_amount, throws and
                                            // sends the whole reply to the error screen.
                                            ST_WorkShopOrders wso = new ST_WorkShopOrders();

                                            wso.set_user_name(Arrayrecords.getJSONObject(idx).getString("user_name"));
                                            wso.set_order_id(Arrayrecords.getJSONObject(idx).getString("order_id"));
                                            wso.set_type(Arrayrecords.getJSONObject(idx).getString("type"));
                                            wso.set_cause(Arrayrecords.getJSONObject(idx).getString("cause"));
                                            wso.set_cause_detail(Arrayrecords.getJSONObject(idx).getString("detail_cause"));
                                            wso.set_full_detail(Arrayrecords.getJSONObject(idx).getString("detail"));
                                            wso.set_request_date(Arrayrecords.getJSONObject(idx).getString("request_date"));
                                            wso.set_finish_date(Arrayrecords.getJSONObject(idx).getString("finish_date"));
                                            wso.set_status(Arrayrecords.getJSONObject(idx).getString("status_order_id"));
                                            wso.set_valoration(Arrayrecords.getJSONObject(idx).getDouble("valoration"));
                                            wso.set_amount(Arrayrecords.getJSONObject(idx).getDouble("initial_amount"));
                                            wso.set_latitude(Arrayrecords.getJSONObject(idx).getString("latitude"));
                                            wso.set_longitude(Arrayrecords.getJSONObject(idx).getString("longitude"));

                                            // Vehicles
                                            if (Arrayrecords.getJSONObject(idx).getString("matricula") != null) {
                                                // getString never returns null; a missing key
                                                // throws, and a JSON null becomes "null", which
                                                // getView filters out.
                                                wso.set_matricula(Arrayrecords.getJSONObject(idx).getString("matricula"));
                                            }
                                            if (Arrayrecords.getJSONObject(idx).getString("coche") != null) {
                                                wso.set_coche(Arrayrecords.getJSONObject(idx).getString("coche"));
                                            }

                                            // Add to arrayList< >
                                            orders.add(wso);

                                        }// End of FOR

                                        //Load records to Listview.
                                        adapter.notifyDataSetChanged();

                                    } else {
                                        // No records, show the error screen.
                                        errorImage.setVisibility(View.VISIBLE);
                                        // An empty array shows the error image and message as laid
                                        // out, without setting a drawable or text.
                                        messageView.setVisibility(View.VISIBLE);
                                        listView.setVisibility(View.INVISIBLE);
                                        progressDialog.cancel();
                                    }
                                    break;
                                // Server-reported failure: mensaje and id are only logged, and the
                                // user sees the generic workshop error.
                                case "2":
                                    // Server Error, show the error scren.
                                    Log.i("obnovia", mensaje);
                                    Log.i("obnovia", id);
                                    errorImage.setBackground(getResources().getDrawable(R.drawable.notfound));
                                    messageView.setText(getResources().getString(R.string.error_talleres));
                                    errorImage.setVisibility(View.VISIBLE);
                                    messageView.setVisibility(View.VISIBLE);
                                    listView.setVisibility(View.INVISIBLE);
                                    progressDialog.cancel();
                                    break;

                            }
                        } catch (Exception e) {
                            // Any exception here, including a missing key, is logged by message
                            // and shown with the same screen as case "2".
                            Log.e("E Volley Show Queries: ", e.getMessage());
                            // Server Error, show the error scren.
                            errorImage.setBackground(getResources().getDrawable(R.drawable.notfound));
                            messageView.setText(getResources().getString(R.string.error_talleres));
                            errorImage.setVisibility(View.VISIBLE);
                            messageView.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.INVISIBLE);
                            progressDialog.cancel();
                        }
                    } // end of OnRespose
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Logged before the activity check, so errors are logged even after the user has
                // left.
                Log.d("obnovia", "Error Volley Maintenance: " + error);
                // As in onResponse: nothing to show once the user has left the screen.
                if (getActivity() == null) {
                    return;
                }

                errorImage.setBackground(getResources().getDrawable(R.drawable.notfound));
                messageView.setText(getResources().getString(R.string.error_talleres));
                errorImage.setVisibility(View.VISIBLE);
                messageView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.INVISIBLE);
                progressDialog.cancel();
            }
        }) {

            // Volley's default params encoding is UTF-8, so the body is sent as JSON in UTF-8.
            @Override
            public String getBodyContentType() {
                return "application/json; charset=" + getParamsEncoding();
            }

            @Override
            public Map<String, String> getHeaders() {
                // These headers go with every attempt, including the retry.
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json; charset=utf-8");
                params.put("Accept", "application/json");
                return params;
            }

        };

        // Adjust Time interval for processing request.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));

        // Call to RequestQueue Volley connection.
        VolleySingleton.getInstance(context).addToRequestQueue(jsonObjectRequest);

    }

}
