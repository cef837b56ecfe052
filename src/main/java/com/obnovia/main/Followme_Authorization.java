/*
 * Shows the entries the backend returns for the current user's email and lets the user approve or
 * deny each one with a checkbox. Each entry carries another user's email, an approval flag and a
 * request date. onCreate sets up the toolbar and starts a POST lookup with the user's email. The
 * Volley response handler then rebuilds authorizedUsers from the reply and tells
 * AuthorizedUsersAdapter to redraw. The adapter reads that activity field on every call, and each
 * row's checkbox writes its new state to the item and sends it through HTTP_Async.UpdateFollowMe.
 */
package com.obnovia.main;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.obnovia.R;
import com.obnovia.structures.FollowMe.ST_AuthorizedUsers;
import com.obnovia.utils.BackEnd.HTTP_Async;
import com.obnovia.utils.Locale.LocaleHelper;
import com.obnovia.utils.Views.Toast_Dynamic;
import com.obnovia.utils.commonFunctions;
import com.obnovia.web.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Followme_Authorization extends AppCompatActivity {


    //*********************************************************************************************
    //----------------------------Vistas y datos------------------------
    //*********************************************************************************************
    public ListView usersListView;
    /**
     * The list shown on screen; it is made invisible when a successful reply carries no rows.
     */
    public ListView authRecyclerView;
    /**
     * Backing list for the adapter. Each successful reply replaces it with a new list instead of
     * mutating it, which works because the adapter reads this field afresh in getCount and
     * getItem.
     */
    public List<ST_AuthorizedUsers> authorizedUsers = new ArrayList<>();
    public AuthorizedUsersAdapter adapter;

    //*********************************************************************************************
    //----------------------------Variables auxiliares------------------------
    //*********************************************************************************************
    public Context context;
    
    @Override
    public void attachBaseContext(Context base) {

        // getLanguage gives the language's ISO code (e.g. "en"), which is what LocaleHelper.onAttach
        // receives.
        Locale myLocale = Locale.getDefault();
        String lang = myLocale.getLanguage();
        // attachBaseContext runs before onCreate, so the layout inflated there already uses the
        // context returned by LocaleHelper.onAttach.
        super.attachBaseContext(LocaleHelper.onAttach(base, lang));

    }
    
    //*********************************************************************************************
    //----------------------------LIFECYCLE------------------------
    //*********************************************************************************************
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //***************************************************************************
        //----------------- Definicion de la vista
        //***************************************************************************
        setContentView(R.layout.followme_authorization);

        //***************************************************************************
        //----------------- Toolbar
        //***************************************************************************
        context = this;
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        final ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar can return null, so the title, subtitle and elevation are only
        // applied when a bar exists.
        if (actionBar != null) {
            actionBar.setTitle("Seguimiento de veh\u00edculos");
            actionBar.setSubtitle("Gesti\u00f3n de autorizaciones");
            actionBar.setElevation(0);

        }

        // onCreate runs on the main thread, so runOnUiThread executes the lookup at once. The
        // lookup only enqueues a request, and Volley delivers its reply later on the main thread,
        // after adapter and authRecyclerView below are assigned; the response handler depends on
        // both.
        this.runOnUiThread(new Runnable() {
            public void run() {
                retrieveAtuhorizedUsers(context,commonFunctions.getPersonEmail(context));
            }
        });

        //***************************************************************************
        //----------------- Lista de autorizaciones
        //***************************************************************************
        authRecyclerView = findViewById(R.id.auth_recycler_view);

        // The adapter starts over the empty list, so no rows show until the reply arrives.
        adapter = new AuthorizedUsersAdapter();
        authRecyclerView.setAdapter(adapter);
    }

    
    //*********************************************************************************************
    //----------------------------Resume------------------------
    //*********************************************************************************************
    @Override
    public void onResume() {
        super.onResume();
        // Redraws the rows from the current list when the activity returns to the foreground, so
        // item states changed by checkbox clicks show as stored.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    
    //*********************************************************************************************
    //----------------------------Consumo de datos------------------------
    //*********************************************************************************************
    public void retrieveAtuhorizedUsers(final Context context, String mail) {


        // The dialog stays up until a response branch dismisses it or the error listener cancels
        // it.
        final ProgressDialog progressDialog = new ProgressDialog(context,
                R.style.ProgressDialog);
        progressDialog.setMessage("\tBuscando Seguidores..");
        progressDialog.show();

        // The body is {"email": mail}. If building it throws, the trace is printed and the request
        // still goes out with whatever the object holds.
        JSONObject jobject = new JSONObject();
        try {
            jobject.put("email", mail);
            Log.v("obnovia", jobject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Volley calls exactly one of the two listeners below for this request.
        JsonObjectRequest stringRequest = new JsonObjectRequest(JsonObjectRequest.Method.POST,
                "https://api.example/find-followme-users", jobject,

                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            progressDialog.dismiss();

                            // All three keys must be present; a missing one throws JSONException,
                            // which the catch below logs, skipping any list update. The dialog is
                            // already dismissed by then.
                            String estado = response.getString("estado");
                            String mensaje = response.getString("mensaje");
                            String id = response.getString("id");

                            Log.v("obnovia", estado + "-" + mensaje + "-" + id);

                            // "1" means rows are available under key "0". "2" only logs the
                            // message and id. Any other value does nothing beyond the dismissal
                            // above.
                            switch (estado) {

                                //OK
                                case "1":

                                    JSONArray arrayDatos = response.getJSONArray("0");
                                    Log.e("obnovia", "Datos: " + arrayDatos.toString());

                                    // Replaces the field with a fresh list so the rows from an
                                    // earlier reply don't carry over.
                                    authorizedUsers = new ArrayList<>();
                                    authorizedUsers.clear();

                                    if (arrayDatos.length() > 0) {

                                        //-----------Iteracion del array----------------------------------------------
                                        for (int i = 0; i < arrayDatos.length(); i++) {

                                            ST_AuthorizedUsers userAuth = new ST_AuthorizedUsers();
                                            userAuth.setEmail( arrayDatos.getJSONObject(i).getString("main_user"));
                                            // A follow_status of "1" gives true; "0" or any other
                                            // string gives false.
                                            userAuth.setauth( arrayDatos.getJSONObject(i).getString("follow_status").compareTo("1") == 0 ? true : false );
                                            userAuth.setdate( arrayDatos.getJSONObject(i).getString("follow_requestdate"));

                                            authorizedUsers.add(userAuth);
                                        }

                                        // Notifying once after the loop makes the adapter redraw
                                        // with the complete list.
                                        adapter.notifyDataSetChanged();
                                        progressDialog.dismiss();

                                    } else {
                                        // INVISIBLE hides the rows but keeps the list's space in
                                        // the layout.
                                        authRecyclerView.setVisibility(View.INVISIBLE);
                                        progressDialog.dismiss();
                                    }
                                    break;

                                case "2":
                                    Log.i("obnovia", mensaje);
                                    Log.i("obnovia", id);
                                    progressDialog.dismiss();
                                    break;

                            }
                        } catch (Exception e) {
                            Log.e("E Volley Show Queries: ", e.getMessage());
                        }
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("obnovia", "Error Volley Maintenance: " + error);
                        // Runs on timeout or HTTP failure; cancel closes the dialog the same way
                        // dismiss does in the success path.
                        progressDialog.cancel();
                    }
                }

        ) {
            @Override
            public String getBodyContentType() {
                // Declares a JSON body in Volley's params encoding, which by default is UTF-8.
                return "application/json; charset=" + getParamsEncoding();
            }

            @Override
            public Map<String, String> getHeaders() {
                // Headers sent with the POST: the same JSON content type, and a request for a JSON
                // reply.
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                params.put("Accept", "application/json");
                return params;
            }
        };

        // Each attempt waits up to 10 * 1000 = 10000 ms; the retry count and backoff multiplier
        // keep Volley's defaults.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Add the request to the RequestQueue.
        VolleySingleton.getInstance(context).addToRequestQueue(stringRequest);
    }
    
    //*********************************************************************************************
    //----------------------------Adapter------------------------
    //*********************************************************************************************
    public class AuthorizedUsersAdapter extends BaseAdapter {

        @Override
        public ST_AuthorizedUsers getItem(int position) {
            // position must lie in 0..getCount()-1; Android's list only asks for positions in that
            // range.
            return authorizedUsers.get(position);
        }

        @Override
        public int getCount() {
            return authorizedUsers.size();
        }

        @Override
        public long getItemId(int i) {
            // The row id is simply its position, so ids shift when the list is replaced.
            return i;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            // position % 1 is 0 for every position, matching the single type declared by
            // getViewTypeCount.
            return position % 1;
        }


        @Override
        public View getView( final int position, View view, ViewGroup viewGroup) {

            // A recycled view already carries its holder. A new view gets one through the holder
            // constructor, which stores itself as the view's tag, so the getTag call below always
            // finds a holder.
            if (view == null) {
                view = View.inflate( context, R.layout.followme_item_menu_auth_user, null);
                new AuthorizedUserViewHolder(view);
            }

            AuthorizedUserViewHolder holder = (AuthorizedUserViewHolder) view.getTag();

            holder.dateText.setText(getItem(position).getdate());
            holder.authCheckBox.setText(getItem(position).getEmail());
            holder.authCheckBox.setChecked(getItem(position).getauth());

            // The listener is set again on every bind, so a recycled row acts on the position it
            // now shows, not the one it was first inflated for.
            holder.authCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Is the view now checked?
                    boolean checked = ((CheckBox) v).isChecked();
                    // The item is updated before the request so the checkbox keeps this state when
                    // the row is redrawn or recycled.
                    getItem(position).setauth(checked);

                    // Check which checkbox was clicked
                    if (checked) {
                        // From a click handler this already runs on the main thread. It sends the
                        // item's email, the current user's email, "1" for approval, " " and
                        // "update", then shows a success toast.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                HTTP_Async.UpdateFollowMe(
                                        getItem(position).getEmail(), commonFunctions.getPersonEmail(context),"1"," ","update");
                                Toast_Dynamic.successMessage(context, "Authorizaci\u00f3n Aprobada");
                            }
                        });
                    } else {
                        // The same call with "0" for denial, followed by an information toast.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                HTTP_Async.UpdateFollowMe(
                                        getItem(position).getEmail(), commonFunctions.getPersonEmail(context),"0"," ","update");
                                Toast_Dynamic.informationMessage(context, "Authorizaci\u00f3n Denegada");
                            }
                        });
                    }
                }
            });

            return view;
        }

        /**
         * Caches the row's two child views so getView doesn't search the layout on each bind.
         */
        public class AuthorizedUserViewHolder {
            public TextView dateText;
            public CheckBox authCheckBox;

            public AuthorizedUserViewHolder(View view) {

                dateText = view.findViewById(R.id.auth_date);
                authCheckBox = view.findViewById(R.id.check_auth);
                view.setTag(this);
            }
        }

    }

}
