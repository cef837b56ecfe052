/*
 * Loads the recommended trips stored in ObnoViaDatabase on a background task and shows each one as
 * a card in a one-column RecyclerView. From a card the user can delete the trip after confirming,
 * which removes it from both the list and the database. The user can also open a share dialog,
 * pick a phone contact and send the trip to them, or fetch the trip's POIs from a web service with
 * Volley and open Viajes_Create_POIs with them. The share dialog is kept in the dialog field, and
 * onActivityResult and showNoPhoneDialog look up views in it, so ShowInfoShare must run before
 * either of them. The contact fields carry the chosen recipient from the picker to the share
 * button.
 */
package com.obnovia.main;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.obnovia.R;
import com.obnovia.provider.ObnoViaDatabase;
import com.obnovia.structures.obnovia.ST_Viajes_Pois;
import com.obnovia.structures.obnovia.ST_Viajes_RecomendedTrips;
import com.obnovia.utils.BackEnd.HTTP_Async;
import com.obnovia.utils.Comms.Connectivity;
import com.obnovia.utils.Views.RoundedImageView;
import com.obnovia.utils.Views.Toast_Dynamic;
import com.obnovia.utils.commonFunctions;
import com.obnovia.web.VolleySingleton;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * Desde esta pestaña podemos:
 * <p>
 * Recomendar un viaje a alguno de los contactos del usuario registrados en el teléfono.
 * Ver los viajes que otros usuarios hayan compartido con él.
 * Borrar selectivamente aquellos viajes que no desea guardar.
 * <p>
 * <p>
 * En cada uno de los viajes sugeridos, podemos ver:
 * - La fecha, distancia y sitio de partida y sitio de llegada.
 * - Si el usuario comentó alguna cuestión tendremos un apartado destinado a ello.
 * <p>
 * El usuario podrá también conocer qué POIs se han añadido al viaje.
 * <p>
 */

public class Viajes_Recomendados_Tab extends Fragment {

    /**
     * Set by LoadRecomendedTripsTask only when at least one trip was loaded; the delete handler
     * calls notifyDataSetChanged on it after removing a row.
     */
    public RecomendadosAdapter adapter;
    public RecyclerView recyclerView;
    public View rootView;

    public ProgressBar progressBar;
    /**
     * True from onPreExecute until onPostExecute of LoadRecomendedTripsTask, so a view recreated
     * during a load does not start a second task.
     */
    public boolean loading = false;

    /**
     * Share dialog built by ShowInfoShare; onActivityResult and showNoPhoneDialog call
     * findViewById on it, so it must exist before a contact result arrives.
     */
    public Dialog dialog;

    /**
     * Address typed in showNoPhoneDialog; it is also copied into contactPhone.
     */
    public String manualEmail;

    /**
     * Recipient sent by the share button; contactPhone is compared against "No Phone" in
     * onActivityResult to decide whether to ask for an email instead.
     */
    public String contactName, contactPhone;
    public Uri contactUri;

    /**
     * Filled by the retrievePOIsInfo response, cleared before each parse and handed to
     * Viajes_Create_POIs as a parcelable list extra.
     */
    public ArrayList<ST_Viajes_Pois> poisList = new ArrayList<>();

    public static boolean isEmailValid(String email) {
        return email != null && !TextUtils.isEmpty(email) && (Patterns.EMAIL_ADDRESS.matcher(email).matches());
    }

    /**
     * Works only if READ_CONTACTS is already granted; otherwise it shows an error toast and
     * requests nothing. The dialog's select button opens the contact picker, and its share button
     * sends the trip to the chosen contact.
     */
    public void ShowInfoShare(Activity activity, final ST_Viajes_RecomendedTrips trip) {

        int permissionCheck = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_CONTACTS);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {

            dialog = new Dialog(activity, R.style.DialogMessage);
            dialog.setContentView(R.layout.viajes_share_contacts);
            dialog.setTitle(R.string.dialog_Compartir_Viaje);

            // The view with this id is used as a plain TextView that holds the share instructions.
            final TextView txtOptional = dialog.findViewById(R.id.webView);
            txtOptional.setText(getResources().getString(R.string.txt_share_contact));

            Button txtYes = dialog.findViewById(R.id.button_share);
            txtYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Both checks must pass. The share call then sends contactName and
                    // contactPhone as last set by onActivityResult, or by showNoPhoneDialog's Ok
                    // for a contact without a number. These stay null if no contact has been
                    // picked since the fragment was created.
                    if (Connectivity.isNetworkAvailable(getContext()) && Connectivity.isReachable(getContext())) {

                        // Sends the trip's sender, trip number, start time and comments, together
                        // with the chosen recipient, to the back end.
                        HTTP_Async.shareTripsAmongUsers(getContext(),
                                trip.get_sender_user(), contactName, contactPhone,
                                trip.get_tripNumber(), trip.get_start_time(),
                                trip.get_comments());

                        // The dialog closes only after the share call is issued; with no
                        // connectivity it stays open so the user can retry.
                        dialog.cancel();
                    } else {
                        Toast_Dynamic.informationMessage(getContext(), getResources().getString(R.string.nodata));
                    }
                }
            });

            Button txtNo = dialog.findViewById(R.id.button_select);
            txtNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                    // Request code 1 is the only case that onActivityResult handles.
                    startActivityForResult(intent, 1);
                }
            });

            dialog.show();

        } else {

            Toast_Dynamic.errorMessage(getContext(), getResources().getString(R.string.toast_permission_contact));
        }
    }

    /**
     * Asks for an email address when the picked contact has no phone number. Ok stays disabled
     * until the text is a valid address. The accepted value goes into both manualEmail and
     * contactPhone, so the share call sends it in place of a number, and it is shown in the share
     * dialog's email view.
     */
    public final void showNoPhoneDialog() {

        final EditText edittext = new EditText(getContext());

        // Looked up in the share dialog field, not in this alert, so the field must already hold
        // the dialog.
        final TextView emailText = dialog.findViewById(R.id.email);

        AlertDialog.Builder alert = new AlertDialog.Builder(getContext(), R.style.DialogMessage);
        alert.setTitle(R.string.builder_mobile);
        alert.setMessage(R.string.dialog_no_phone);

        alert.setCancelable(false);
        alert.setView(edittext);

        // Inside this listener, the dialog parameter is the alert itself, not the share dialog
        // field.
        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                manualEmail = edittext.getText().toString();
                contactPhone = manualEmail;
                emailText.setText(manualEmail);

                dialog.dismiss();
            }
        });

        // The local dialog shadows the field for the rest of this method; the buttons exist only
        // after show(), so every getButton call comes after it.
        final AlertDialog dialog = alert.show();

        final Button txtYes = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (txtYes != null) {
            txtYes.setTextColor(ContextCompat.getColor(getActivity(), R.color.orange_500));
        }

        dialog.setCanceledOnTouchOutside(false);

        final Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // Starts disabled so that an empty entry cannot be confirmed; the watcher below turns it
        // on.
        positiveButton.setEnabled(false);

        edittext.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        edittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Re-checked on every keystroke, so deleting a character from a valid address
                // disables Ok again.
                if (isEmailValid(edittext.getText().toString())) {

                    positiveButton.setEnabled(true);

                } else {

                    positiveButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case (1):
                if (data != null) {

                    contactUri = data.getData();
                    contactName = commonFunctions.retrieveContactName(getActivity(), contactUri);
                    contactPhone = commonFunctions.retrieveContactNumber(getActivity(), contactUri);

                    final TextView contact = dialog.findViewById(R.id.contact);
                    contact.setText(contactName);

                    final RoundedImageView imageView = dialog.findViewById(R.id.img_contact);

                    imageView.setImageBitmap(commonFunctions.retrieveContactPhoto(getActivity(), contactUri));

                    // For a contact without a number the error toast is followed by the email
                    // prompt; otherwise the number is shown in the email view.
                    if (contactPhone.equals("No Phone")) {

                        Toast_Dynamic.errorMessage(getContext(), getResources().getString(R.string.user_no_phone));
                        showNoPhoneDialog();

                    } else {

                        final TextView email = dialog.findViewById(R.id.email);
                        email.setText(contactPhone);
                    }

                    // The share button is shown once any contact is picked, including the no-phone
                    // case before an email is entered.
                    View v = dialog.findViewById(R.id.button_share);
                    v.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.viajes_recomendados, container, false);
        setHasOptionsMenu(true);

        progressBar = rootView.findViewById(R.id.progressbar);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        // A grid with span count 1 lays the cards out as a single column.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        recyclerView.setHasFixedSize(true);

        if (!loading)
            new LoadRecomendedTripsTask().execute();

        return rootView;
    }

    /**
     * onPreExecute runs on the UI thread and shows the progress bar, doInBackground reads the
     * trips from the database, and onPostExecute shows either the adapter or the error views.
     * status becomes "success" only when at least one trip was read, so an empty table shows the
     * error image and message.
     */
    public class LoadRecomendedTripsTask extends AsyncTask<Void, Void, Void> {

        public String status = "";
        public List<ST_Viajes_RecomendedTrips> trips = new ArrayList<>();
        public ObnoViaDatabase database;

        @Override
        public void onPreExecute() {

            loading = true;
            trips.clear();

            progressBar.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);

            // Created on the UI thread here and used by doInBackground on the worker thread.
            database = new ObnoViaDatabase(getContext());

            super.onPreExecute();
        }

        @Override
        public Void doInBackground(Void... params) {

            // Replaces the list cleared in onPreExecute with the one the database returns.
            trips = database.getRecomendedTrips();

            if (trips.size() > 0)
                status = "success";

            return null;
        }

        @Override
        public void onPostExecute(Void results) {

            super.onPostExecute(results);

            progressBar.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);

            if (status.equals("success")) {

                // The adapter keeps this same list, so deletions from the cards change the task's
                // list too.
                adapter = new RecomendadosAdapter(getActivity(), trips);
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();

            } else {

                ImageView errorImage = rootView.findViewById(R.id.error_image);
                errorImage.setVisibility(View.VISIBLE);
                TextView mensajeError = rootView.findViewById(R.id.mensaje_error);
                mensajeError.setVisibility(View.VISIBLE);
            }

            loading = false;
        }
    }

    /**
     * Binds each trip to a card and wires its delete, share and view buttons; the listeners
     * capture the trip and its bound position.
     */
    public class RecomendadosAdapter extends RecyclerView.Adapter<RecomendadosAdapter.ViewHolder> {

        public Context context;
        public List<ST_Viajes_RecomendedTrips> trips = new ArrayList<>();

        public RecomendadosAdapter(Context context, List<ST_Viajes_RecomendedTrips> trips) {
            this.context = context;
            this.trips = trips;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            public TextView userName;
            public TextView commentsText;
            public TextView dateText;
            public TextView distanceText;
            public TextView startAddressText;
            public TextView stopAddressText;
            public ImageView deleteButton;
            public ImageView viewButton;
            public ImageView shareButton;

            /**
             * Las vistas se obtienen a partir de la fila del ViewHolder. La tarjeta está contenida
             * en el layout "viajes_recomendados_lv_detail.xml"
             */
            public ViewHolder(View rowView) {

                super(rowView);

                userName = rowView.findViewById(R.id.txt_user);
                commentsText = rowView.findViewById(R.id.txt_comments);
                dateText = rowView.findViewById(R.id.txt_date);
                distanceText = rowView.findViewById(R.id.txt_km);
                startAddressText = rowView.findViewById(R.id.text_startAddress);
                stopAddressText = rowView.findViewById(R.id.text_stopAddress);
                deleteButton = rowView.findViewById(R.id.bt_delete);
                viewButton = rowView.findViewById(R.id.bt_view);
                shareButton = rowView.findViewById(R.id.bt_share);
            }
        }

        @Override
        public long getItemId(int position) {
            // Returns the position itself as the id, so a row's id changes whenever an earlier row
            // is deleted.
            return position;
        }

        @Override
        public int getItemCount() {
            return trips.size();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Se crea el ViewHolder

            View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.viajes_recomendados_lv_detail, parent, false);

            return new ViewHolder(rowView);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {

            final ST_Viajes_RecomendedTrips trip = trips.get(position);
            DecimalFormat formatDistance = new DecimalFormat("##.##");
            // The stored distance is parsed as metres and divided by 1000; with the pattern
            // "##.##", "1500" becomes "1.5 Km" and "25000" becomes "25 Km", because trailing zeros
            // are dropped.
            final String distance = formatDistance.format(Double.parseDouble(trip.get_trip_distance()) / 1000) + " Km";

            holder.userName.setText(trip.get_sender_user_name());

            // A null comment empties and hides the comments view, as the layout defines it.
            if (trip.get_comments() != null) {

                holder.commentsText.setVisibility(View.VISIBLE);
                holder.commentsText.setText(trip.get_comments());
            } else {
                holder.commentsText.setText("");
                holder.commentsText.setVisibility(View.GONE);
            }

            // Shows the first ten characters of the start time; retrievePOIsInfo is sent the same
            // prefix as its time parameter.
            holder.dateText.setText(trip.get_start_time().substring(0, 10));
            holder.distanceText.setText(distance);
            // Place names are cut to 20 characters, so a 25-character name shows only its first
            // 20, while shorter names are shown whole.
            holder.startAddressText.setText(trip.get_start_country().length() < 20 ? trip.get_start_country() : trip.get_start_country().substring(0, 20));
            holder.stopAddressText.setText(trip.get_stop_country().length() < 20 ? trip.get_stop_country() : trip.get_stop_country().substring(0, 20));

            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Uses the framework AlertDialog, unlike showNoPhoneDialog, which uses the
                    // androidx one.
                    android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(getContext(), R.style.MyDialogThemeException);

                    alert.setTitle(R.string.dialog_recomended);
                    alert.setMessage(R.string.dialog_message_recomended);

                    alert.setPositiveButton("SI", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            // The row is removed by the position captured at bind time, and the
                            // database row is then deleted by sender, start time and trip number.
                            trips.remove(position);
                            adapter.notifyDataSetChanged();

                            ObnoViaDatabase database = new ObnoViaDatabase(getContext());

                            database.deleteRecomendedTrip(trip.get_sender_user(), trip.get_start_time(), trip.get_tripNumber());

                            database.close();
                        }
                    });

                    alert.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.cancel();
                        }
                    });

                    // The button colours are set after show(), since getButton returns the buttons
                    // only once the dialog is shown.
                    final android.app.AlertDialog dialog = alert.show();

                    final Button txtYes = dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE);
                    if (txtYes != null) {
                        txtYes.setTextColor(ContextCompat.getColor(getActivity(), R.color.orange_500));
                    }

                    final Button negativeButton = dialog.getButton(android.app.AlertDialog.BUTTON_NEGATIVE);
                    if (negativeButton != null) {
                        negativeButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_primary_dark));
                    }
                }
            });

            holder.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opens the share dialog for this card's trip; ShowInfoShare checks the
                    // contacts permission itself.
                    Viajes_Recomendados_Tab.this.ShowInfoShare(getActivity(), trip);
                }
            });

            holder.viewButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Both checks must pass before the POI request is sent; otherwise only an
                    // information toast is shown.
                    if (Connectivity.isNetworkAvailable(getContext()) && Connectivity.isReachable(getContext())) {

                        retrievePOIsInfo(getContext(), trip.get_sender_user(), trip.get_tripNumber(), trip.get_start_time().substring(0, 10));
                    } else {
                        Toast_Dynamic.informationMessage(getContext(), getResources().getString(R.string.nodata));
                    }
                }
            });
        }
    }

    /**
     * Posts a JSON body with user, trip_number and time, and handles the reply asynchronously. A
     * reply whose estado is "1" has its array under key "0" parsed into poisList, and
     * Viajes_Create_POIs is started if the list is not empty. An estado of "2" is only logged, and
     * any other value is ignored.
     */
    public void retrievePOIsInfo(final Context context, String user, String trip_number, String time) {

        final ProgressDialog progressDialog = new ProgressDialog(getContext(), R.style.ProgressDialog);

        commonFunctions.showProgressDialog(progressDialog, getResources().getString(R.string.finding_trips_cloud), false);

        // Se crea un objeto json que será el que se lea por el web service

        JSONObject my_JSON_Request = new JSONObject();

        // A failed put is only printed, and the request is still sent.
        try {
            my_JSON_Request.put("user", user);
            my_JSON_Request.put("trip_number", trip_number);
            my_JSON_Request.put("time", time);
            Log.v("JSON", my_JSON_Request.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Crea una nueva solicitud JSON para recuperar los POIs del viaje

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, "https://obnovia.ew.r.appspot.com/retrieve-info-pois", my_JSON_Request,

                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        try {

                            // All three keys must be present; a missing one throws, and the outer
                            // catch only logs it, so nothing is shown to the user.
                            String estado = response.getString("estado");
                            String mensaje = response.getString("mensaje");
                            String id = response.getString("id");

                            switch (estado) {

                                case "1":     // Ha finalizado con éxito

                                    Log.i("obnovia", mensaje + "\n");

                                    JSONArray json_pois = null;

                                    try {

                                        // A parse error stops the loop, but the POIs added before
                                        // it remain in poisList and are still used below.
                                        json_pois = response.getJSONArray("0");
                                        poisList.clear();

                                        // Runs from 0 to length - 1, so every element of the array
                                        // is read.
                                        for (int i = 0; i <= (json_pois.length() - 1); i++) {

                                            ST_Viajes_Pois poi = new ST_Viajes_Pois();

                                            poi.setUser(json_pois.getJSONObject(i).getString("user"));
                                            poi.set_tripNumber(json_pois.getJSONObject(i).getString("trip_number"));
                                            poi.set_time(json_pois.getJSONObject(i).getString("time"));
                                            poi.set_latitud(json_pois.getJSONObject(i).getDouble("latitud"));
                                            poi.set_longitud(json_pois.getJSONObject(i).getDouble("longitud"));
                                            poi.set_data(json_pois.getJSONObject(i).getString("data"));
                                            poi.set_type(json_pois.getJSONObject(i).getString("type"));
                                            // The server's "valoration" field is stored as the
                                            // POI's evaluation.
                                            poi.set_evaluation(json_pois.getJSONObject(i).getDouble("valoration"));

                                            poisList.add(poi);
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    // An empty list, including an empty array under "0", shows a
                                    // no-data toast instead of opening the POI screen.
                                    if (poisList.isEmpty()) {

                                        Toast_Dynamic.errorMessage(getContext(), getResources().getString(R.string.nodata));

                                    } else {

                                        Intent intent = new Intent(context, Viajes_Create_POIs.class);
                                        intent.putParcelableArrayListExtra("poi", poisList);
                                        startActivity(intent);
                                    }
                                    break;

                                case "2":     // Ha finalizado con error. Notificar el error

                                    Log.i("obnovia", mensaje);
                                    Log.i("obnovia", id);
                                    break;

                                default:
                                    break;
                            }

                        } catch (Exception e) {  // Ha finalizado con excepción
                            // Catches JSON errors in the top-level fields and anything else thrown
                            // by the handling above, and logs its message.
                            Log.e("obnovia", e.getMessage());
                        }
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("obnovia", "Error Volley retrieving Pois: " + error);
                    }
                }
        ) {
            @Override
            public String getBodyContentType() {
                // Declares the body as JSON, using the request's own parameter encoding in the
                // charset.
                return "application/json; charset=" + getParamsEncoding();
            }

            // Parámetros adicionales
            // Add additional header parameter:  specify that sending message body is in JSON format.
            // Accept: MIME-type of acceptable response data types - application/json

            @Override
            public java.util.Map<String, String> getHeaders() {

                // Adds explicit Content-Type and Accept headers so that the service receives and
                // returns JSON.
                java.util.Map<String, String> parametersMap = new HashMap<>();
                parametersMap.put("Content-Type", "application/json; charset=utf-8");
                parametersMap.put("Accept", "application/json");

                return parametersMap;
            }
        };

        // Each attempt times out after 10 seconds, with Volley's default retry count and backoff
        // multiplier.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,

                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Añadimos la solicitud a la cola de Volley

        VolleySingleton.getInstance(context).addToRequestQueue(jsonRequest);

        // Runs right after the request is queued, not from the response or error listeners.
        commonFunctions.hideProgressDialog(progressDialog);
    }
}
