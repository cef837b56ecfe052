/*
 * Shows, as a dialog, the workshops the backend returns for the cause in the fragment's arguments,
 * and mails the request to the one the user taps. onCreateView wires the list and the exit button
 * and then starts retrieveWorkshops. Its Volley callback fills two parallel collections: workshops
 * holds the raw JSON objects and adapter holds their display rows, so a tapped position indexes
 * both. sendRequest builds the request text from the same arguments and closes the dialog and its
 * host activity. The arguments must hold Causa, Detalle, Observaciones, pickup, datetime, recogida
 * and entrega.
 */
package com.obnovia.main;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.maps.model.LatLng;
import com.obnovia.R;
import com.obnovia.utils.Views.Toast_Dynamic;
import com.obnovia.utils.common.Mail;
import com.obnovia.utils.commonFunctions;
import com.obnovia.web.VolleySingleton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Direct request: the workshops near the user that do the request's cause, nearest first. A tap
 * on one mails the request to that workshop alone and closes the request screen.
 */
public class Talleres_Show_Availables extends DialogFragment {

    /**
     * Has the same order and length as the adapter's rows. onItemClick relies on this, so a
     * workshop must never be added to one without the other.
     */
    private final ArrayList<JSONObject> workshops = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView messageView;

    public static Talleres_Show_Availables newInstance() {
        return new Talleres_Show_Availables();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.talleres_show_availables, container, false);
        messageView = view.findViewById(R.id.mensaje_error);
        ListView listView = view.findViewById(R.id.listViewAvailables);
        // Starts empty; rows arrive only when the backend answers.
        adapter = new ArrayAdapter<>(requireContext(), R.layout.spinner_item, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                sendRequest(workshops.get(position));
            }
        });
        view.findViewById(R.id.botonSalir).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        retrieveWorkshops();
        return view;
    }

    private void retrieveWorkshops() {
        JSONObject params = new JSONObject();
        // Without a known location, the request carries only the cause and no coordinates are
        // sent.
        LatLng position = commonFunctions.getLastKnownLocation(requireContext());
        try {
            params.put("cause", getArguments().getString("Causa"));
            if (position != null) {
                params.put("latitude", position.latitude);
                params.put("longitude", position.longitude);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://backend.example/retrieve-available-workshops", params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Any estado other than "1" is treated as an empty result, which shows
                            // the message view.
                            JSONArray list = "1".equals(response.getString("estado")) ? response.getJSONArray("0") : new JSONArray();
                            for (int i = 0; i < list.length(); i++) {
                                workshops.add(list.getJSONObject(i));
                                // Each row reads "tradename (distance km)", for example "Name (2.4
                                // km)".
                                adapter.add(list.getJSONObject(i).getString("tradename") + " (" + list.getJSONObject(i).getString("distance") + " km)");
                            }
                            messageView.setVisibility(list.length() == 0 ? View.VISIBLE : View.GONE);
                        } catch (JSONException e) {
                            Log.e("carapp", "Error talleres disponibles: " + e.getMessage());
                            messageView.setVisibility(View.VISIBLE);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("carapp", "Error Volley talleres disponibles: " + error);
                // A network or server failure leaves the list empty and shows the message view.
                // Nothing is retried.
                messageView.setVisibility(View.VISIBLE);
            }
        });
        VolleySingleton.getInstance(requireContext()).addToRequestQueue(request);
    }

    private void sendRequest(JSONObject workshop) {
        Bundle args = getArguments();
        // Each field is one "#Key: value" line, and the text ends with "#Fin Mensaje#". A string
        // argument missing from the Bundle is concatenated as "null". A missing pickup reads as
        // false, which gives the "Sin recogida" text.
        String messageText = "#Peticion: " + commonFunctions.randomString(15) + "\n" +
                "#Fecha: " + new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault()).format(new Date()) + "\n" +
                "#Estado: Solicitada\n" +
                "#Tipo: consulta\n" +
                "#Taller: " + workshop.optString("id") + "\n" +
                "#Causa: " + args.getString("Causa") + "\n" +
                "#Detalle: " + args.getString("Detalle") + "\n" +
                "#Observaciones: " + args.getString("Observaciones") + "\n\n" +
                "#Usuario: " + commonFunctions.getAppUserID(requireContext()) + "\n" +
                "#Nombre: " + commonFunctions.getPersonName(requireContext()) + "\n\n" +
                "#Recogida: " + (args.getBoolean("pickup") ? "Cliente solicita recogida de vehículo" : "Sin recogida de vehículo") + "\n" +
                "#Hora Recogida: " + args.getString("datetime") + "\n" +
                "#Origen recogida: " + args.getString("recogida") + "\n" +
                "#Destino entrega: " + args.getString("entrega") + "\n" +
                "#GCM: " + commonFunctions.getGCM(requireContext()) +
                "\n\n#Fin Mensaje#";
        // The mail goes only to the email field of the tapped workshop, not to every workshop in
        // the list.
        new Mail(requireContext(), workshop.optString("email"), "Petición Consulta", messageText, "text", true).execute();
        Toast_Dynamic.successMessage(requireContext(), "Enviando petición a " + workshop.optString("tradename"));
        // Dismissing the dialog and finishing the host activity end the whole request flow once
        // the mail has started, so the user does not return to the request screen.
        dismiss();
        requireActivity().finish();
    }
}
