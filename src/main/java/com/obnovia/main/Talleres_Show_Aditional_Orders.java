/*
 * Lists the current user's additional orders grouped under the order they belong to. onCreateView
 * queues a POST with the app user id; the Volley response fills incidents from the returned JSON
 * array. groupIncidents then turns runs of equal order ids into header and child lists for an
 * expandable-list adapter, and setUpClickListeners wires the list. The list view and adapter are
 * static, so every instance shares them and they are replaced on each new view or regrouping.
 * Clicking a group records its order id, and clicking a child whose status is "Solicitada" opens
 * Talleres_Peticion_Adicional for that order and incident.
 */
package com.obnovia.main;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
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
import com.obnovia.structures.obnovia.ST_AditionalOrderDetail;
import com.obnovia.structures.obnovia.ST_AditionalOrderHeader;
import com.obnovia.structures.obnovia.ST_WorkShopIncidentes;
import com.obnovia.utils.Views.ExpandableListView_AditionalOrders;
import com.obnovia.utils.commonFunctions;
import com.obnovia.web.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Talleres_Show_Aditional_Orders extends Fragment {
    public View rootView;

    /**
     * Replaced with a fresh list each time a status "1" reply arrives, then appended to entry by
     * entry.
     */
    public List<ST_WorkShopIncidentes> incidents = new ArrayList<>();
    /**
     * Written by the group click listener and read by the child click listener when it builds the
     * intent.
     */
    public String selectedOrderId = null;
    /**
     * Static, so the latest onCreateView of any instance decides which list view the callbacks and
     * static accessors reach.
     */
    public static ExpandableListView listView;
    public static ExpandableListView_AditionalOrders adapter;

    public ImageView errorImage;
    public TextView errorMessage;

    public static ExpandableListView_AditionalOrders getAdapter() {
        return adapter;
    }

    public static ExpandableListView_AditionalOrders setOrdersAdapter(ExpandableListView_AditionalOrders edv) {
        adapter = edv;
        return adapter;
    }

    public static ExpandableListView getListView() {
        return listView;
    }

    /**
     * These static helpers take the instance explicitly and only read or write its fields; the
     * anonymous callbacks reach the fragment through them with
     * Talleres_Show_Aditional_Orders.this.
     */
    public static String setSelectedOrderId(Talleres_Show_Aditional_Orders caller, String value) {
        caller.selectedOrderId = value;
        return caller.selectedOrderId;
    }

    public static String getSelectedOrderId(Talleres_Show_Aditional_Orders caller) {
        return caller.selectedOrderId;
    }

    public static List setIncidents(Talleres_Show_Aditional_Orders caller, List value) {
        caller.incidents = value;
        return caller.incidents;
    }

    public static List<ST_WorkShopIncidentes> getIncidents(Talleres_Show_Aditional_Orders caller) {
        return caller.incidents;
    }

    public static ImageView getErrorImage(Talleres_Show_Aditional_Orders caller) {
        return caller.errorImage;
    }

    public static TextView getErrorMessage(Talleres_Show_Aditional_Orders caller) {
        return caller.errorMessage;
    }

    public static void setUpListeners(Talleres_Show_Aditional_Orders caller) {
        caller.setUpClickListeners();
    }

    public static void refreshGroups(Talleres_Show_Aditional_Orders caller) {
        caller.groupIncidents();
    }

    /**
     * The Handler is bound to the calling thread's looper, which is the main thread when called
     * from a Volley reply. The grouping therefore runs in a later pass of that loop, after the
     * current callback has returned.
     */
    public final void groupIncidents() {
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                String lastOrderId = null;
                List<ST_AditionalOrderHeader> headers = new ArrayList<>();
                List<ST_AditionalOrderDetail> childs = new ArrayList<>();
                HashMap<ST_AditionalOrderHeader, List<ST_AditionalOrderDetail>> hash = new HashMap<>();

                // Element 0 is read without a size check, so this relies on at least one incident
                // having been added, as the response handler does before calling refreshGroups.
                // With a null list, empty headers and an empty map go to the adapter.
                if (getIncidents(Talleres_Show_Aditional_Orders.this) != null) {
                    lastOrderId = getIncidents(Talleres_Show_Aditional_Orders.this).get(0).get_order_id(); // ponemos la primera factura

                    ST_AditionalOrderHeader headerItem = new ST_AditionalOrderHeader();
                    headerItem.order_id = lastOrderId;
                    headerItem.cause = getIncidents(Talleres_Show_Aditional_Orders.this).get(0).get_original_cause();
                    headerItem.detail_cause = getIncidents(Talleres_Show_Aditional_Orders.this).get(0).get_original_cause_detail();
                    headerItem.requestDate = getIncidents(Talleres_Show_Aditional_Orders.this).get(0).get_original_request_date();

                    headers.add(headerItem); //Añadimos el primero
                    // nElements is the index in headers of the group currently being filled; it
                    // advances by one each time the order id changes.
                    int nElements = 0;

                    // Only adjacent entries are grouped. Example with ids A, A, B, A: m=0 and m=1
                    // match A and become two children. At m=2 the A list is stored under header 0,
                    // nElements becomes 1, and B starts a new list. At m=3 the B list is stored
                    // and a second A header opens with one child, so A appears twice.
                    for (int m = 0; m < getIncidents(Talleres_Show_Aditional_Orders.this).size(); m++) { //Recorremos todas las incidencias
                        String searchId = getIncidents(Talleres_Show_Aditional_Orders.this).get(m).get_order_id(); // obtenemos el id de la factura en cuestion

                        // Element 0 always takes this branch, because lastOrderId was read from
                        // it, so the first header gets its first child here.
                        if (lastOrderId.equals(searchId)) { //Si es el mismo
                            ST_AditionalOrderDetail child = new ST_AditionalOrderDetail();
                            child.status = getIncidents(Talleres_Show_Aditional_Orders.this).get(m).get_status();
                            child.cause = getIncidents(Talleres_Show_Aditional_Orders.this).get(m).get_cause();
                            child.detail_cause = getIncidents(Talleres_Show_Aditional_Orders.this).get(m).get_cause_detail();
                            child.requestDate = getIncidents(Talleres_Show_Aditional_Orders.this).get(m).get_request_date();
                            child.notes = getIncidents(Talleres_Show_Aditional_Orders.this).get(m).get_full_detail();
                            child.amount = getIncidents(Talleres_Show_Aditional_Orders.this).get(m).get_amount();
                            child.id = getIncidents(Talleres_Show_Aditional_Orders.this).get(m).getId();
                            childs.add(child);
                        } else { //Si ha cambiado
                            ST_AditionalOrderHeader next = new ST_AditionalOrderHeader();
                            // The finished list is stored before childs is replaced below; storing
                            // it afterwards would attach the new group's list to the old header.
                            hash.put(headers.get(nElements), childs); // insertamos el anterior
                            nElements++;

                            lastOrderId = searchId;
                            next.order_id = lastOrderId;
                            next.cause = getIncidents(Talleres_Show_Aditional_Orders.this).get(m).get_original_cause();
                            next.detail_cause = getIncidents(Talleres_Show_Aditional_Orders.this).get(m).get_original_cause_detail();
                            next.requestDate = getIncidents(Talleres_Show_Aditional_Orders.this).get(m).get_original_request_date();
                            headers.add(next); // creamos el siguiente

                            childs = new ArrayList<>();
                            ST_AditionalOrderDetail child = new ST_AditionalOrderDetail();
                            child.status = getIncidents(Talleres_Show_Aditional_Orders.this).get(m).get_status();
                            child.cause = getIncidents(Talleres_Show_Aditional_Orders.this).get(m).get_cause();
                            child.detail_cause = getIncidents(Talleres_Show_Aditional_Orders.this).get(m).get_cause_detail();
                            child.requestDate = getIncidents(Talleres_Show_Aditional_Orders.this).get(m).get_request_date();
                            child.notes = getIncidents(Talleres_Show_Aditional_Orders.this).get(m).get_full_detail();
                            child.amount = getIncidents(Talleres_Show_Aditional_Orders.this).get(m).get_amount();
                            child.id = getIncidents(Talleres_Show_Aditional_Orders.this).get(m).getId();
                            childs.add(child);
                        }
                    }
                    // The loop stores a group only when the id changes, so the last group is
                    // stored here.
                    hash.put(headers.get(nElements), childs);
                }

                // The shared adapter is rebuilt from scratch and attached, rather than updated in
                // place.
                setOrdersAdapter(new ExpandableListView_AditionalOrders(getContext(), headers, hash));
                getListView().setAdapter(getAdapter());
            }
        });
    }

    /**
     * Uses the static listView, so it must run after onCreateView has looked it up.
     */
    public final void setUpClickListeners() {
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView arg0, View arg1, int pos, long arg3) {
                setSelectedOrderId(Talleres_Show_Aditional_Orders.this, getAdapter().getGroup(pos).order_id);
                // Returning false lets the list still perform its default expand or collapse after
                // the id is stored.
                return false;
            }
        });

        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            // Kept in the listener object, so it persists across expansions while this listener is
            // installed; each call of setUpClickListeners starts a new one at -1.
            public int lastExpandedGroup = -1;

            public void onGroupExpand(int incident) { // Only permits to expand 1 element at time
                // Example: with group 2 open, expanding group 5 collapses 2 and records 5;
                // expanding the recorded group again collapses nothing.
                if (incident != this.lastExpandedGroup) {
                    getListView().collapseGroup(this.lastExpandedGroup);
                }
                this.lastExpandedGroup = incident;
            }
        });

        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Children with any other status fall through to return false and open nothing.
                if (getAdapter().getChild(groupPosition, childPosition).status.equals("Solicitada")) {
                    Intent intent = new Intent(getContext(), Talleres_Peticion_Adicional.class);
                    // The order id comes from the last group click, which is how the user opened
                    // this child's group.
                    intent.putExtra("order_id", getSelectedOrderId(Talleres_Show_Aditional_Orders.this));
                    intent.putExtra("incident_id", getAdapter().getChild(groupPosition, childPosition).id);
                    startActivity(intent);
                }
                return false;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.talleres_show_aditional_orders, container, false);
        // Request the additional orders of the current user
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                retrieveQueriesaditionalOrders(getContext(), commonFunctions.getAppUserID(getContext()));
            }
        });

        errorMessage = rootView.findViewById(R.id.mensaje_error);
        errorImage = rootView.findViewById(R.id.error_image);

        listView = rootView.findViewById(R.id.expandable_listview);
        // A null indicator removes the default expand arrow from group rows.
        listView.setGroupIndicator(null);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // When the screen starts, the map fragment registered under talleres_map is removed from
        // this manager if it is present.
        SupportMapFragment viewMap = (SupportMapFragment) getFragmentManager().findFragmentById(R.id.talleres_map);
        if (viewMap != null) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.remove(viewMap);
            ft.commit();
        }
    }


    public void retrieveQueriesaditionalOrders(Context context, String userIdentifier) {

        // Declared final so the callbacks can cancel it. It is shown before the request is queued,
        // and every reply path that passes the activity check cancels it.
        final ProgressDialog progressDialog;
        progressDialog = new ProgressDialog(getContext(), R.style.ProgressDialog);
        progressDialog.setMessage("\t" + getResources().getString(R.string.pd_loading_incidencias));
        progressDialog.show();
        // The request body is {"user": userIdentifier}.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user", userIdentifier);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, "https://backend.example/retrieve-all-aditional-orders", jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // After the user left the screen the fragment has no activity: no
                        // resources or views to show the reply on, and the dialog's window went
                        // with the activity.
                        if (getActivity() == null) {
                            return;
                        }
                        try {
                            // Cancelling first means any status, including ones the switch below
                            // does not handle, closes the dialog; the later cancel calls repeat
                            // it.
                            progressDialog.cancel();

                            // getString throws if a key is missing, which sends control to the
                            // catch block that shows the error views.
                            String status = response.getString("estado");
                            String message = response.getString("mensaje");
                            String user = response.getString("id");
                            Log.v("carservice", status + "-" + message + "-" + user);

                            switch (status) {
                                case "1":
                                    progressDialog.cancel();
                                    // The entries sit in an array under the key "0".
                                    JSONArray jarray = response.getJSONArray("0");
                                    // The list is replaced before parsing, so a second reply does
                                    // not append to the first reply's entries.
                                    setIncidents(Talleres_Show_Aditional_Orders.this, new ArrayList<ST_WorkShopIncidentes>());

                                    if (jarray.length() > 0) { // At least one additional order

                                        errorImage.setVisibility(View.INVISIBLE);
                                        errorMessage.setVisibility(View.INVISIBLE);

                                        // A missing field or a non-numeric amount in any entry
                                        // stops the loop. The exception is only printed, entries
                                        // parsed before it stay in the list, and the grouping and
                                        // listeners are not set up.
                                        try {
                                            for (int i = 0; i < jarray.length(); i++) {
                                                ST_WorkShopIncidentes newIncident = new ST_WorkShopIncidentes();
                                                newIncident.set_Id(jarray.getJSONObject(i).getString("id"));
                                                newIncident.set_wsID(jarray.getJSONObject(i).getString("ws_id"));
                                                newIncident.set_order_id(jarray.getJSONObject(i).getString("order_id"));
                                                newIncident.set_cause(jarray.getJSONObject(i).getString("cause_name"));
                                                newIncident.set_cause_detail(jarray.getJSONObject(i).getString("detail_name"));
                                                newIncident.set_full_detail(jarray.getJSONObject(i).getString("detail"));
                                                newIncident.set_request_date(jarray.getJSONObject(i).getString("request_date"));
                                                newIncident.set_finish_date(jarray.getJSONObject(i).getString("finish_date"));
                                                newIncident.set_days(jarray.getJSONObject(i).getString("increasement_days"));
                                                newIncident.set_minutes(jarray.getJSONObject(i).getString("minutos"));
                                                newIncident.set_hours(jarray.getJSONObject(i).getString("horas"));
                                                newIncident.set_amount(jarray.getJSONObject(i).getDouble("amount"));
                                                newIncident.set_status(jarray.getJSONObject(i).getString("status"));
                                                newIncident.set_original_cause(jarray.getJSONObject(i).getString("original_cause"));
                                                newIncident.set_original_cause_detail(jarray.getJSONObject(i).getString("original_detail_cause"));
                                                newIncident.set_original_request_date(jarray.getJSONObject(i).getString("original_request_date"));
                                                newIncident.set_status_real(jarray.getJSONObject(i).getString("status_order"));

                                                getIncidents(Talleres_Show_Aditional_Orders.this).add(newIncident);
                                            }
                                            // Grouping is posted to run later (see
                                            // groupIncidents), while the listeners are attached to
                                            // the current list view right away.
                                            refreshGroups(Talleres_Show_Aditional_Orders.this);
                                            setUpListeners(Talleres_Show_Aditional_Orders.this);
                                            getAdapter().notifyDataSetChanged();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        // An empty array shows the service error text and hides
                                        // the list.
                                        getErrorImage(Talleres_Show_Aditional_Orders.this).setVisibility(View.VISIBLE);
                                        getErrorMessage(Talleres_Show_Aditional_Orders.this).setVisibility(View.VISIBLE);
                                        getErrorMessage(Talleres_Show_Aditional_Orders.this).setText(R.string.error_incidencia_servicio);
                                        getListView().setVisibility(View.INVISIBLE);
                                    }
                                    break;
                                case "2":
                                    Log.i("carservice", message);
                                    Log.i("carservice", user);
                                    // Status "2" shows the notfound image tinted red with the
                                    // workshops error text.
                                    getErrorImage(Talleres_Show_Aditional_Orders.this).setImageResource(R.drawable.notfound);
                                    getErrorImage(Talleres_Show_Aditional_Orders.this).setColorFilter(ContextCompat.getColor(getContext(), R.color.red_color));
                                    getErrorMessage(Talleres_Show_Aditional_Orders.this).setText(getResources().getString(R.string.error_talleres));
                                    getErrorImage(Talleres_Show_Aditional_Orders.this).setVisibility(View.VISIBLE);
                                    getErrorMessage(Talleres_Show_Aditional_Orders.this).setVisibility(View.VISIBLE);
                                    getListView().setVisibility(View.INVISIBLE);
                                    progressDialog.cancel();
                                    break;
                            }
                        } catch (Exception error) {
                            // Any exception while reading the reply, such as a missing key or
                            // wrong type, lands here.
                            Log.e("Error Volley Talleres: ", error.getMessage());
                            getErrorImage(Talleres_Show_Aditional_Orders.this).setBackground(getResources().getDrawable(R.drawable.notfound));
                            getErrorMessage(Talleres_Show_Aditional_Orders.this).setText(getResources().getString(R.string.error_talleres));
                            getErrorImage(Talleres_Show_Aditional_Orders.this).setVisibility(View.VISIBLE);
                            getErrorMessage(Talleres_Show_Aditional_Orders.this).setVisibility(View.VISIBLE);
                            getListView().setVisibility(View.INVISIBLE);
                            progressDialog.cancel();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("carservice", "Error Volley Query & Budget: " + error);
                // As in onResponse: nothing to show once the user has left the screen.
                if (getActivity() == null) {
                    return;
                }
                // These paths set notfound as the image view's background, whereas status "2" sets
                // it as the image resource.
                getErrorImage(Talleres_Show_Aditional_Orders.this).setBackground(getResources().getDrawable(R.drawable.notfound));
                getErrorMessage(Talleres_Show_Aditional_Orders.this).setText(getResources().getString(R.string.error_talleres));
                getErrorImage(Talleres_Show_Aditional_Orders.this).setVisibility(View.VISIBLE);
                getErrorMessage(Talleres_Show_Aditional_Orders.this).setVisibility(View.VISIBLE);
                getListView().setVisibility(View.INVISIBLE);
                progressDialog.cancel();
            }
        }) {
            @Override
            public String getBodyContentType() {
                // getParamsEncoding is Volley's request encoding, UTF-8 unless overridden.
                return "application/json; charset=" + getParamsEncoding();
            }

            @Override
            public Map<String, String> getHeaders() {
                // These headers are sent with every attempt, including retries.
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                params.put("Accept", "application/json");
                return params;
            }
        };
        // With Volley's DefaultRetryPolicy, the first timeout is 10000 ms, at most 3 retries
        // follow, and each retry adds timeout × 1.0. Attempts therefore wait 10, 20, 40 and 80
        // seconds before the error listener runs.
        req.setRetryPolicy(new DefaultRetryPolicy(10000, 3, 1.0f));

        VolleySingleton.getInstance(context).addToRequestQueue(req);
    }

}
