/*
 * Shows the app user's workshop queries in a swipeable list, loads them from the backend and opens
 * a detail or waiting screen when a row is tapped. onCreateView inflates the layout and starts the
 * POST load, and onActivityCreated attaches the adapter and the swipe and click listeners. The
 * load's reply fills the shared orders list, which the adapter reads on every call. Swiping a row
 * shows a delete and a repeat item. Confirming a delete sends a delete request and a workshop
 * lookup; the lookup's reply emails the workshops and removes the row from orders.
 */
package com.obnovia.main;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.maps.SupportMapFragment;
import com.obnovia.R;
import com.obnovia.external.SwipeMenuLv.SwipeMenu;
import com.obnovia.external.SwipeMenuLv.SwipeMenuCreator;
import com.obnovia.external.SwipeMenuLv.SwipeMenuItem;
import com.obnovia.external.SwipeMenuLv.SwipeMenuListView;
import com.obnovia.provider.ObnoViaDatabase;
import com.obnovia.structures.obnovia.ST_WorkShopOrders;
import com.obnovia.utils.BackEnd.HTTP_Async;
import com.obnovia.utils.common.Mail;
import com.obnovia.utils.commonFunctions;
import com.obnovia.web.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that owns the query list, its adapter and the network calls that fill it and delete
 * from it.
 */
public class Talleres_Show_Queries extends Fragment {


    /**
     * Opened in onCreateView and used here only to read how many cars are stored, which sets
     * carsCount.
     */
    private ObnoViaDatabase db;

    private SwipeMenuListView listView;
    private View rootView;
    private QueriesAdapter adapter;
    /**
     * Backing list for QueriesAdapter; retrieveQueriesBudgets replaces it with a new list on each
     * load, and findWorkshops removes single rows from it.
     */
    private List<ST_WorkShopOrders> orders = new ArrayList<>();

    private TextView errorMessageView;
    private ImageView errorImage;

    private Context context;
    /**
     * Decides the vehicle line of each row: above 1 it is filled in getView, and at exactly 1
     * ViewHolder hides it.
     */
    private int carsCount;

    /**
     * Runs after onCreateView, so listView already points at the inflated list when the adapter
     * and listeners are attached here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new QueriesAdapter();
        listView.setAdapter(adapter);

        // Builds the swipe buttons per row; the view type comes from
        // QueriesAdapter.getItemViewType, which always yields 0, so every row goes through
        // buildMenu.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                switch (menu.getViewType()) {
                    case 0:
                        buildMenu(menu);
                        break;
                    case 1:
                        break;
                }
            }

            // Adds two 50 dp items; their order fixes the index passed to onMenuItemClick, 0 for
            // delete and 1 for repeat.
            private void buildMenu(SwipeMenu menu) {

                SwipeMenuItem deleteItem = new SwipeMenuItem(context);
                deleteItem.setWidth(dpToPx(50));
                // set a icon
                deleteItem.setIcon(R.drawable.ic_delete_blue);
                // add to menu
                menu.addMenuItem(deleteItem);


                SwipeMenuItem repeatItem = new SwipeMenuItem(context);
                repeatItem.setWidth(dpToPx(50));
                // set a icon
                repeatItem.setIcon(R.drawable.ic_repeat_white_36dp);
                // add to menu
                menu.addMenuItem(repeatItem);
            }

        };
// set creator
        listView.setMenuCreator(creator);

// set MenuItemClickListener
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Only the delete item (index 0) has an action; a tap on the repeat item (index 1)
                // just closes the menu through the false return.
                if (index == 0) {
                    showDeleteDialog(position);
                }

                // false : close the menu; true : not close the menu
                return false;
            }
        });
// set MenuStateChangeListener
        listView.setOnMenuStateChangeListener(new SwipeMenuListView.OnMenuStateChangeListener() {
            @Override
            public void onMenuOpen(int position) {
            }

            @Override
            public void onMenuClose(int position) {
            }
        });

// item long click
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                return false;
            }
        });
        // Opening the menu as soon as a swipe starts makes a partial swipe show the buttons fully.
        listView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
            @Override
            public void onSwipeStart(int position) {
                // swipe start
                listView.smoothOpenMenu(position);
            }

            @Override
            public void onSwipeEnd(int position) {
                // swipe end
            }
        });

        // Tapping a row opens a screen chosen by its status text; a rejected row, or one whose
        // status matches none of the checks, does nothing.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Both "Respondida" and "Solicitada" rows open the detail screen, built from the
                // order id and request date.
                if ((adapter.getItem(position).get_status().contains("Respondida") || adapter.getItem(position).get_status().contains ("Solicitada")) &&
                        !adapter.getItem(position).get_response_rejected()) {

                    String order_id = adapter.getItem(position).get_order_id();
                    String requestdate = adapter.getItem(position).get_request_date();


                    try {
                        Talleres_Detalle_Consulta detalleConsulta = new Talleres_Detalle_Consulta().newInstance(order_id, requestdate);

                        FragmentManager fragmentManager = Objects.requireNonNull(getActivity()).getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        // Adding over android.R.id.content puts the detail screen above this list,
                        // and the back-stack entry lets Back return to it.
                        fragmentTransaction.add(android.R.id.content, detalleConsulta).addToBackStack(null);
                        fragmentTransaction.commit();

                    } catch (Exception ex) {
                        ex.printStackTrace();

                    }
                }

                // A separate check, not an else: "En Espera" rows open the waiting screen, which
                // also gets the cause and its detail.
                if (adapter.getItem(position).get_status().contains("En Espera") && !adapter.getItem(position).get_response_rejected()){
                    String order_id = adapter.getItem(position).get_order_id();
                    String cause = adapter.getItem(position).get_cause();
                    String cause_detail = adapter.getItem(position).get_cause_detail();
                    String requestdate = adapter.getItem(position).get_request_date();

                    try {
                        Talleres_Peticion_EnEspera pet_espera = new Talleres_Peticion_EnEspera().newInstance(order_id, cause, cause_detail, requestdate);

                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.add(android.R.id.content, pet_espera).addToBackStack(null);
                        fragmentTransaction.commit();
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stored for the adapter, dialogs and requests; onStart refreshes it.
        context = getContext();
        rootView = inflater.inflate(R.layout.talleres_show_queries, container, false);
        db = new ObnoViaDatabase(context);
        // Called from onCreateView on the UI thread, so Activity.runOnUiThread runs this at once
        // instead of queuing it; the request only starts here, and its reply, handled later in a
        // callback, is what touches the views.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                retrieveQueriesBudgets(context, commonFunctions.getAppUserID(context));
                carsCount = db.getCarsCount();
            }
        });

        // These lookups must succeed before the load's reply arrives, since that reply toggles all
        // three views.
        listView = (SwipeMenuListView) rootView.findViewById(R.id.listViewQueries);
        errorMessageView = (TextView) rootView.findViewById(R.id.mensaje_error);
        errorImage = (ImageView) rootView.findViewById(R.id.error_image);


        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws rows on return to the screen; the check covers the adapter not having been
        // created yet.
        if (adapter!=null){
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        context = getContext();
        // Removes a map fragment registered under R.id.talleres_map from the manager that holds
        // this fragment, if one is there.
        SupportMapFragment f = (SupportMapFragment) getFragmentManager().findFragmentById(R.id.talleres_map);
        if (f != null) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.remove(f);
            ft.commit();
        }
    }

    private void showDeleteDialog(final int position) {

        // position is fixed when the dialog is built, so a "SI" tap acts on whatever row sits at
        // that index at tap time.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyDialogThemeException);
        builder.setTitle(getResources().getString(R.string.title_removeQuery));
        builder.setMessage(getString(R.string.dialog_removeQuery));
        builder.setPositiveButton("SI", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                // findWorkshops takes the row now and removes that row only later, inside the
                // lookup response, after the emails about it. The delete request below goes out in
                // parallel, and both calls use the position captured when the dialog opened.
                findWorkshops(orders.get(position).get_order_id(), position);
                // Deletes the query on the backend under type "consulta"; this fragment does not
                // wait for or read its result.
                HTTP_Async.deleteQueriesBudgets(context,
                        commonFunctions.getAppUserID(context),
                        "consulta",
                        orders.get(position).get_order_id());
            }
        });
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        // The buttons exist only once the dialog is shown, so they are recoloured after show();
        // the null checks guard against a missing button.
        AlertDialog dialog = builder.show();
        Button b = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (b != null) {
            b.setTextColor(ContextCompat.getColor(getActivity(), R.color.orange_500));
        }
        Button b2 = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (b2 != null) {
            b2.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_primary_dark));
        }
    }

    /**
     * Reads the outer orders field on every call rather than holding its own copy, so a list
     * swapped in by retrieveQueriesBudgets is seen after notifyDataSetChanged.
     */
    public class QueriesAdapter extends BaseAdapter {

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            // With a single view type this is always 0, e.g. position 5 gives 5 % 1 = 0.
            return position % getViewTypeCount();
        }

        @Override
        public ST_WorkShopOrders getItem(int position) {
            return orders.get(position);
        }

        @Override
        public int getCount() {
            return orders.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            if (convertView == null) {
                // The ViewHolder constructor stores itself as the view's tag, so the getTag read
                // below works for both fresh and recycled rows.
                convertView = View.inflate(context, R.layout.talleres_historico_consultas, null);
                holder = new ViewHolder(convertView);

            }
            holder = (ViewHolder) convertView.getTag();

            ST_WorkShopOrders item = getItem(position);

            // When carsCount is 1 the line is hidden; when it is 0 the line is left as inflated or
            // recycled.
            if (carsCount > 1){
                // A JSON null reaches these fields as the text "null" through getString, so the
                // contains checks catch it along with real nulls and empty text.
                if (item.get_matricula()!=null && item.get_coche()!= null &&
                        !item.get_matricula().contains("null") &&
                        !item.get_coche().contains("null") &&
                        !item.get_matricula().isEmpty() &&
                        !item.get_coche().isEmpty()){
                    // the car description is cut to at most 100 characters
                    int leght = 100;
                    // Caps the car text at 100 characters: a 120-character description is cut to
                    // its first 100, while a 30-character one sets leght to 30 and is kept whole.
                    if(item.get_coche().length() <= leght){
                        leght = item.get_coche().length();
                    }

                    // Shown as plate, " :: ", then the capped car text.
                    String vehicle_data = item.get_matricula() + " :: " + item.get_coche().substring(0, leght);
                    holder.vehicleData.setText(vehicle_data);

                }else{
                    holder.vehicleData.setText("");
                }
            }

            // Keeps the first ten characters of request_date; a value shorter than ten would throw
            // StringIndexOutOfBoundsException.
            holder.requestDate.setText(item.get_request_date().substring(0,10));
            holder.cause.setText(item.get_cause());
            holder.detailCause.setText(item.get_cause_detail());
            // A rejected query shows "Rechazada" in red in place of its order id; any other query
            // shows its id in black.
            holder.orderId.setText(item.get_response_rejected() ? "Rechazada" : item.get_order_id());
            holder.orderId.setTextColor(item.get_response_rejected() ? getResources().getColor(R.color.red_500) : getResources().getColor(R.color.black));

            // The status checks run in order and each later match overwrites the icon; a status
            // matching none of them leaves the icon as the inflated or recycled row had it.
            if (item.get_status().contains("Solicitada")){
                holder.iconQuery.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_file_send_white_36dp));
                holder.iconQuery.setColorFilter(Color.rgb(70,152,203));
            }

            if (item.get_status().contains("Respondida")){
                holder.iconQuery.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_inbox_arrow_down_white_36dp));
                holder.iconQuery.setColorFilter(Color.rgb(128,229,166));
            }

            if (item.get_status().contains("En Espera")){
                holder.iconQuery.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_calendar_clock_white_36dp));
                holder.iconQuery.setColorFilter(Color.rgb(255,152,203));
            }

            // Checked last so the rejected icon wins over any status icon.
            if (item.get_response_rejected()){
                holder.iconQuery.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.message_alert_outline));
                holder.iconQuery.setColorFilter(Color.RED);
            }

            return convertView;
        }

        public class ViewHolder {

            public TextView vehicleData, requestDate, cause, detailCause, orderId;
            public ImageView iconQuery;

            public ViewHolder(View convertView) {
                this.vehicleData = (TextView) convertView.findViewById(R.id.vehicle_data);
                // With exactly one car the vehicle line is hidden once, when the row is inflated;
                // getView then skips filling it because carsCount is not above 1.
                if (carsCount == 1){
                    this.vehicleData.setVisibility(View.GONE);
                }
                this.requestDate = (TextView) convertView.findViewById(R.id.request_date);
                this.cause = (TextView) convertView.findViewById(R.id.cause);
                this.detailCause = (TextView) convertView.findViewById(R.id.detail_cause);
                this.orderId = (TextView) convertView.findViewById(R.id.order_id);
                this.iconQuery = (ImageView) convertView.findViewById(R.id.icon_query);

                // The tag is what getView reads back, so recycled rows reuse these lookups instead
                // of calling findViewById again.
                convertView.setTag(this);
            }


        }

    }

    /**
     * Looks up the workshops tied to order_id and emails each a deletion notice. On estado "1" it
     * removes the row that was at position when called.
     */
    public void findWorkshops(final String order_id, final int position) {
        // The row itself is kept: another delete or a reload may move it before the reply.
        final ST_WorkShopOrders order = orders.get(position);

        // The request body carries only the order id; a JSONException is printed and the request
        // is still sent.
        JSONObject params = new JSONObject();
        try {
            params.put("order_id", order_id);
            Log.v("obnovia", params.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String URL = "https://backend.example/find-workshop-order";
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, URL, params, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    String estado = response.getString("estado");
                    String mensaje = response.getString("mensaje");
                    String id = response.getString("id");

                    // Reading "mensaje" and "id" happens before the switch, so a reply missing
                    // either key goes to the catch and the row stays in the list.
                    switch (estado) {
                        case "1": //OK
                            // Workshops arrive as an array under the key "0"; an empty array sends
                            // no email, but the row is still removed below.
                            JSONArray jsonarray = response.getJSONArray("0");
                            if (jsonarray.length() > 0) {

                                boolean found = false;

                                // notify the workshops with status "0"; if none, notify all of them
                                for (int j = 0; j < jsonarray.length(); j++) {
                                    try {
                                        // First pass emails only workshops whose status is "0":
                                        // with statuses "1", "0", "1" just the second one is
                                        // emailed. A workshop whose entry fails to parse is
                                        // skipped, and the loop goes on.
                                        if (jsonarray.getJSONObject(j).getString("status").equals("0")) {
                                            found = true;
                                            sendDeletedEmail(order, jsonarray.getJSONObject(j).getString("email"), jsonarray.getJSONObject(j).getString("tradename"));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                // If no workshop had status "0", every workshop is emailed
                                // instead: with statuses "1", "1", "1" all three get the notice.
                                if (!found) {
                                    for (int i = 0; i < jsonarray.length(); i++) {
                                        try {
                                            sendDeletedEmail(order, jsonarray.getJSONObject(i).getString("email"), jsonarray.getJSONObject(i).getString("tradename"));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }

                            // Removal happens only on estado "1"; estado "2", any other value or a
                            // network error leaves the row shown, even though the delete request
                            // was sent on its own.
                            orders.remove(order);
                            adapter.notifyDataSetChanged();
                            break;

                        // The backend's message and id are only logged; the user sees no change.
                        case "2": //ERROR
                            Log.i("obnovia", mensaje);
                            Log.i("obnovia", id);
                            break;
                    }
                } catch (Exception ex) {
                    // Any parse failure outside the per-workshop loops ends here, so no row is
                    // removed.
                    Log.e("E Volley Show Queries: ", ex.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("obnovia", "Error Volley Maintenance: " + error);
            }
        }) {

            @Override
            public String getBodyContentType() {
                return "application/json; charset=" + getParamsEncoding();
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Accept", "application/json");
                return headers;
            }
        };
        // Volley grows the timeout by timeout times the multiplier on each retry, so with 1 a
        // retry waits 20 s after the first 10 s attempt.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1f));
        VolleySingleton.getInstance(context).addToRequestQueue(jsonObjReq);

    }

    /**
     * Converts dp to pixels with the screen density and truncates: 50 dp at density 2.0 gives 100
     * px.
     */
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }

    /**
     * Fills the deletion template with the workshop name, user name and the order's date, id,
     * cause and detail, then sends it to email.
     */
    private void sendDeletedEmail(ST_WorkShopOrders order, String email, String tradename) {

        try {
            // The template comes from the app's assets; a failed read ends in the catch and this
            // workshop gets no email.
            String text = commonFunctions.ReadAssetFromfile("template/peticion_eliminada.html", context);
            // String.replace throws on a null replacement, so a null name, date, id, cause or
            // detail makes the catch skip this email.
            String mensaje = text.replace("#taller", tradename)
                    .replace("#usuario", commonFunctions.getPersonName(context))
                    .replace("#fecha", order.get_request_date())
                    .replace("#order_id", order.get_order_id())
                    .replace("#cause", order.get_cause())
                    .replace("#detallecause", order.get_cause_detail());
            // A new task is built per recipient, so each workshop gets its own send with subject
            // "Petición Eliminada" and an HTML body.
            AsyncTask mailSender = new Mail(context, email, "Petici\u00f3n Eliminada", mensaje, "html", false);

            while ( mailSender.getStatus() == AsyncTask.Status.RUNNING) {

                  String status = mailSender.getStatus().toString();
                  Log.i("obnovia", "STatus :" + status);
                }
            mailSender.execute();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void retrieveQueriesBudgets(Context activity, final String user) {

        // The dialog is closed in every branch of the reply and in the error listener, except when
        // the fragment has already lost its activity.
        final ProgressDialog progressDialog = new ProgressDialog(activity, R.style.ProgressDialog);
        progressDialog.setMessage("\t" + getResources().getString(R.string.pd_loading_peticiones));
        progressDialog.show();

        JSONObject params = new JSONObject();
        try {
            // The backend filters by user id and by type "consulta", the same type the delete
            // request uses.
            params.put("user", user);
            params.put("tipo", "consulta");

            Log.v("obnovia", params.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String URL = "https://backend.example/retrieve-queries-budgets";
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, URL, params, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // After the user left the screen the fragment has no activity: no resources or
                // views to show the reply on, and the dialog's window went with the activity.
                if (getActivity() == null) {
                    return;
                }
                try {
                    // Dismissed before parsing, so even a malformed reply does not leave the
                    // dialog open.
                    progressDialog.dismiss();
                    // "mensaje" and "id" are read before the switch; a reply missing either key
                    // goes to the catch and shows the error view.
                    String estado = response.getString("estado");
                    String mensaje = response.getString("mensaje");
                    String id = response.getString("id");
                    Log.v("obnovia", estado + "-" + mensaje + "-" + id);

                    switch (estado) {
                        case "1": //OK
                            JSONArray jsonarray = response.getJSONArray("0");
                            Log.e("obnovia", "Datos: " + jsonarray.toString());

                            // orders now points to a new, empty list; the adapter reads it through
                            // the field, while a pending findWorkshops reply still holds its row
                            // from the old list.
                            orders = new ArrayList<>();
                            orders.clear();

                            // Only a non-empty array shows the list; an empty one shows the error
                            // image and message as laid out in the layout, without the not-found
                            // image or error text set below.
                            if (jsonarray.length() > 0) {
                                errorImage.setVisibility(View.INVISIBLE);
                                errorMessageView.setVisibility(View.INVISIBLE);
                                listView.setVisibility(View.VISIBLE);

                                // Each row must have every key read here; a missing key, or a
                                // valoration that is not a number, throws and the catch hides the
                                // list, though rows parsed before it stay in orders.
                                for (int i = 0; i < jsonarray.length(); i++) {

                                    ST_WorkShopOrders item = new ST_WorkShopOrders();

                                    item.set_user_name(jsonarray.getJSONObject(i).getString("user_name"));
                                    item.set_order_id(jsonarray.getJSONObject(i).getString("order_id"));
                                    item.set_type(jsonarray.getJSONObject(i).getString("type"));
                                    item.set_cause(jsonarray.getJSONObject(i).getString("cause"));
                                    item.set_cause_detail(jsonarray.getJSONObject(i).getString("detail_cause"));
                                    item.set_full_detail(jsonarray.getJSONObject(i).getString("detail"));
                                    item.set_request_date(jsonarray.getJSONObject(i).getString("request_date"));
                                    item.set_finish_date(jsonarray.getJSONObject(i).getString("finish_date"));
                                    item.set_status(jsonarray.getJSONObject(i).getString("status_order_id"));
                                    item.set_valoration(jsonarray.getJSONObject(i).getDouble("valoration"));
                                    item.set_latitude(jsonarray.getJSONObject(i).getString("latitude"));
                                    item.set_longitude(jsonarray.getJSONObject(i).getString("longitude"));
                                    // getString either returns text or throws, so these checks
                                    // always pass; a JSON null is stored as the text "null", which
                                    // getView then filters out.
                                    if (jsonarray.getJSONObject(i).getString("matricula") != null) {
                                        item.set_matricula(jsonarray.getJSONObject(i).getString("matricula"));
                                    }
                                    if (jsonarray.getJSONObject(i).getString("coche") != null) {
                                        item.set_coche(jsonarray.getJSONObject(i).getString("coche"));
                                    }

                                    orders.add(item);
                                }

                                // Redraws the list with the new rows; onResume does the same on
                                // each return.
                                adapter.notifyDataSetChanged();
                            } else {
                                errorImage.setVisibility(View.VISIBLE);
                                errorMessageView.setVisibility(View.VISIBLE);
                                listView.setVisibility(View.INVISIBLE);
                                progressDialog.cancel();
                            }

                            break;

                        // A backend error shows the not-found image and the workshop error text in
                        // place of the list.
                        case "2": //ERROR
                            Log.i("obnovia", mensaje);
                            Log.i("obnovia", id);
                            errorImage.setBackground(getResources().getDrawable(R.drawable.notfound));
                            errorMessageView.setText(getResources().getString(R.string.error_talleres));
                            errorImage.setVisibility(View.VISIBLE);
                            errorMessageView.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.INVISIBLE);
                            progressDialog.cancel();
                            break;
                    }
                } catch (Exception ex) {
                    // Same error view as estado "2", used when the reply cannot be parsed.
                    Log.e("Error Volley Talleres: ", ex.getMessage());
                    errorImage.setBackground(getResources().getDrawable(R.drawable.notfound));
                    errorMessageView.setText(getResources().getString(R.string.error_talleres));
                    errorImage.setVisibility(View.VISIBLE);
                    errorMessageView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.INVISIBLE);
                    progressDialog.cancel();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("obnovia", "Error Volley Query & Budget: " + error);
                // As in onResponse: nothing to show once the user has left the screen.
                if (getActivity() == null) {
                    return;
                }
                // Covers network failure and timeout after all retries, with the same error view
                // as a backend error.
                errorImage.setBackground(getResources().getDrawable(R.drawable.notfound));
                errorMessageView.setText(getResources().getString(R.string.error_talleres));
                errorImage.setVisibility(View.VISIBLE);
                errorMessageView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.INVISIBLE);
                progressDialog.cancel();
            }
        }) {

            @Override
            public String getBodyContentType() {
                return "application/json; charset=" + getParamsEncoding();
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Accept", "application/json");
                return headers;
            }
        };
        // Three retries with multiplier 1, and Volley adds timeout times multiplier on each retry,
        // so the attempts time out at 10, 20, 40 and 80 s.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(10000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(activity).addToRequestQueue(jsonObjReq);

    }

}
