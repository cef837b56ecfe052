/*
 * Builds the vehicle-details form of an insurance flow: it inflates the layout, binds its inputs
 * to static fields and fills three drop-downs. Garage types come from a string-array resource. Car
 * brands are fetched by a POST queued through VolleySingleton as soon as the view is created.
 * Picking a brand sends a second POST, whose answer fills the model drop-down and keeps the parsed
 * records in pMDVehicleData. One progress dialog is shown on a brand pick and dismissed by the
 * model request's listeners, while two Calendar fields back the registration and purchase date
 * pickers, whose choices are written into their text fields as dd-MM-yyyy.
 */
package com.obnovia.main;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.obnovia.R;
import com.obnovia.provider.ObnoViaDatabase;
import com.obnovia.structures.obnovia.ST_VehicleData;
import com.obnovia.utils.commonFunctions;
import com.obnovia.web.VolleySingleton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Insurance_Vehicle extends Fragment {
    public View rootView;
    public Context context;
    public ObnoViaDatabase database;

    /**
     * Filled by loadCarModels in the same order as modelNames, so index i of the model drop-down's
     * source array matches pMDVehicleData.get(i); null until the first model request is sent.
     */
    public ArrayList<ST_VehicleData> pMDVehicleData = null;
    public String[] garageTypes;
    public String[] modelNames;
    /**
     * Sized from the brand response array; stays null until a brand response with estado "1" has
     * been parsed.
     */
    public String[] brandNames;

    /**
     * Static, so each new view of this fragment overwrites them and they refer to the most
     * recently inflated view.
     */
    public static Switch remolque;
    public static TextInputLayout vehicleModel, model, tigarage;
    public static AutoCompleteTextView editVehicleModel, editModel, garage;

    public static TextInputLayout DateMatriculacion, DateCompra, NumberKilometer, PlateNumber, CodigoPostal;
    public static TextInputEditText editDateMatriculacion, editDateCompra, editNumberKilometer, editPlateNumber, editCP;

    /**
     * Shown by the brand pick handler and dismissed by both listeners of the model request.
     */
    public ProgressDialog progressDialog;
    /**
     * Each starts at the current time in the device's default zone and keeps the last date picked,
     * which then seeds the next picker it opens.
     */
    public Calendar myCalendarMatriculacion, myCalendarCompra;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because the Volley listeners later build adapters with
        // Insurance_Vehicle.this.context rather than a parameter.
        context = getContext();
        rootView = inflater.inflate(R.layout.insurance_vehicle, container, false);
        database = new ObnoViaDatabase(context);

        progressDialog = new ProgressDialog(context);
        vehicleModel = rootView.findViewById(R.id.VehicleModel);
        model = rootView.findViewById(R.id.modelos);
        tigarage = rootView.findViewById(R.id.TipoGarage);
        editVehicleModel = rootView.findViewById(R.id.editVehicleModel);
        editModel = rootView.findViewById(R.id.model);
        garage = rootView.findViewById(R.id.editTipoGarage);
        remolque = rootView.findViewById(R.id.switchRemolque);

        DateMatriculacion = rootView.findViewById(R.id.DateMatriculacion);
        DateCompra = rootView.findViewById(R.id.DateCompra);
        NumberKilometer = rootView.findViewById(R.id.NumberKilometer);
        PlateNumber = rootView.findViewById(R.id.plateNumber);
        CodigoPostal = rootView.findViewById(R.id.CodigoPostal);
        editDateMatriculacion = rootView.findViewById(R.id.editDateMatriculacion);
        editDateCompra = rootView.findViewById(R.id.editDateCompra);
        editNumberKilometer = rootView.findViewById(R.id.editNumberKilometer);
        editPlateNumber = rootView.findViewById(R.id.editplateNumber);
        editCP = rootView.findViewById(R.id.editCodigoPostal);

        // The brand request is only queued here; its response is delivered later on the main
        // thread, so the brand drop-down has no adapter until then.
        loadCarBrands(context);

        garageTypes = getResources().getStringArray(R.array.garage);
        final ArrayAdapter<String> adapterGarage = new ArrayAdapter<>(context,
                android.R.layout.simple_dropdown_item_1line, garageTypes);
        garage.setAdapter(adapterGarage);
        garage.requestFocus();
        garage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long id) {
                garage.setAdapter(adapterGarage);
            }
        });
        // With focus turned off the garage field cannot be typed into, so a value can only be
        // chosen from the drop-down opened by the click listener below.
        garage.setFocusable(false);
        garage.setFocusableInTouchMode(false);
        garage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                garage.showDropDown();
            }
        });


        // When checked, the no label turns orange and the yes label dark; unchecked swaps the two
        // colours. The labels are looked up again on every toggle.
        remolque.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    TextView remolqueSi = rootView.findViewById(R.id.remolqueSi);
                    TextView remolqueNo = rootView.findViewById(R.id.remolqueNo);
                    remolqueSi.setTextColor(getResources().getColor(R.color.color_primary_dark));
                    remolqueNo.setTextColor(getResources().getColor(R.color.orange_color));
                } else {
                    TextView remolqueSi = rootView.findViewById(R.id.remolqueSi);
                    TextView remolqueNo = rootView.findViewById(R.id.remolqueNo);
                    remolqueSi.setTextColor(getResources().getColor(R.color.orange_color));
                    remolqueNo.setTextColor(getResources().getColor(R.color.color_primary_dark));
                }
            }
        });


        myCalendarMatriculacion = Calendar.getInstance(TimeZone.getDefault());
        final DatePickerDialog.OnDateSetListener datematricula = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // monthOfYear is zero-based, the same as Calendar.MONTH, so it is stored
                // unchanged; the third month arrives and is stored as 2.
                myCalendarMatriculacion.set(Calendar.YEAR, year);
                myCalendarMatriculacion.set(Calendar.MONTH, monthOfYear);
                myCalendarMatriculacion.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                updateRegistrationDateText();
            }
        };
        // The picker opens only when the field gains focus while empty; once a date is written it
        // does not reopen on focus, so changing it means clearing the text first.
        editDateMatriculacion.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Editable num = editDateMatriculacion.getText();
                    // Throws NullPointerException if the field has no Editable, before any picker
                    // is built.
                    Objects.requireNonNull(num);
                    if (num.toString().isEmpty()) {
                        new DatePickerDialog(context, datematricula, myCalendarMatriculacion
                                .get(Calendar.YEAR), myCalendarMatriculacion.get(Calendar.MONTH),
                                myCalendarMatriculacion.get(Calendar.DAY_OF_MONTH)).show();

                    }
                }
            }
        });

        myCalendarCompra = Calendar.getInstance(TimeZone.getDefault());
        final DatePickerDialog.OnDateSetListener dateCompra = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                myCalendarCompra.set(Calendar.YEAR, year);
                myCalendarCompra.set(Calendar.MONTH, monthOfYear);
                myCalendarCompra.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updatePurchaseDateText();
            }
        };
        editDateCompra.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Editable num = editDateCompra.getText();
                    Objects.requireNonNull(num);
                    if (num.toString().isEmpty()) {

                        new DatePickerDialog(context, dateCompra, myCalendarCompra
                                .get(Calendar.YEAR), myCalendarCompra.get(Calendar.MONTH),
                                myCalendarCompra.get(Calendar.DAY_OF_MONTH)).show();

                    }
                }
            }
        });

        // Prefills plate, brand and model from values kept by commonFunctions; the brand text set
        // here does not call loadCarModels, which runs only on a drop-down pick.
        editPlateNumber.setText(commonFunctions.getMatricula(context));
        editVehicleModel.setText(commonFunctions.getVehicleData(context));
        editModel.setText(commonFunctions.getVehicleModel(context));

        return rootView;
    }


    /**
     * Sends a body-less POST for the brand list. On estado "1" each object's "make" string goes
     * into brandNames and the brand field gets its adapter and listeners; on "2" mensaje and id
     * are only logged; any other estado is ignored. A missing estado, mensaje or id key throws
     * JSONException, caught by the outer catch, so no adapter is built.
     */
    public final void loadCarBrands(Context context) {
        ArrayList<String> listData = new ArrayList<>();
        String url = "https://backend.example/retrieve-car-brand";

        JsonObjectRequest jsonObjectReq = new JsonObjectRequest(Request.Method.POST, url,null,
        new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String estado = response.getString("estado");
                    String mensaje= response.getString("mensaje");
                    String id= response.getString("id");

                    switch (estado) {
                        case "1":
                            try {
                                // Key "0" holds the list; a response with three objects gives
                                // brandNames three makes in response order.
                                JSONArray jsonObj = response.getJSONArray("0");
                                brandNames = new String[jsonObj.length()];
                                for (int j = 0; j <= jsonObj.length()-1; j++) {
                                    brandNames[j]=jsonObj.getJSONObject(j).getString("make");
                                }

                                final ArrayAdapter<String> adapterVehicle = new ArrayAdapter<>(Insurance_Vehicle.this.context,
                                        android.R.layout.simple_dropdown_item_1line, brandNames);
                                editVehicleModel.setAdapter(adapterVehicle);
                                editVehicleModel.requestFocus();
                                editVehicleModel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> arg0, View arg1,
                                                            int position, long id) {
                                        // The chosen brand string is passed as is and upper-cased
                                        // inside loadCarModels. The request is queued before the
                                        // dialog is shown, but Volley delivers responses on the
                                        // main thread after this handler returns, so the dismiss
                                        // in the response still finds the dialog open.
                                        loadCarModels(Insurance_Vehicle.this.context,(String)arg0.getItemAtPosition(position));
                                        progressDialog.setMessage("Cargando modelos de vehículos...");
                                        // The dialog cannot be cancelled. It is dismissed when
                                        // the model request's response arrives or in its error
                                        // listener.
                                        progressDialog.setCancelable(false);
                                        progressDialog.show();
                                        Log.i("CAR", "CAR Vehicle " + (String) arg0.getItemAtPosition(position));
                                    }
                                });
                                // A tap opens the whole brand list without typing a prefix.
                                editVehicleModel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        editVehicleModel.showDropDown();
                                    }
                                });

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        case "2":
                            Log.i("motorapp", mensaje);
                            Log.i("motorapp", id);
                            break;
                    }
                } catch (Exception ex) {
                            Log.e("motorapp", Objects.requireNonNull(ex.getMessage()));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("response", "here comes-error");
                Log.e("motorapp", "Error Volley retrieving Car Brand: " + error);
            }
        }) {
            @Override
            public String getBodyContentType() {
                Log.e("response", "here comesContentTYpe");
                return "application/json; charset=" + getParamsEncoding();
            }
            @Override
            public Map<String, String> getHeaders() {
                Log.e("response", "haeare");
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Accept","application/json");
                return headers;
            }
        };
        // Each attempt waits up to 100000 ms, that is 100 seconds, using Volley's default retry
        // count and backoff multiplier before the error listener runs.
        jsonObjectReq.setRetryPolicy(new DefaultRetryPolicy(  100000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued on the queue held by VolleySingleton; nothing in this class cancels it.
        VolleySingleton.getInstance(context).addToRequestQueue(jsonObjectReq);
    }
    /**
     * Posts {"car": brand} and turns the answer into the model drop-down. pMDVehicleData is
     * replaced with an empty list before sending, so it stays empty until a response with estado
     * "1" is parsed. The estado, mensaje and id handling matches loadCarBrands.
     */
    public final void loadCarModels(final Context context, String car) {
        ArrayList<String> listData = new ArrayList<>();
        pMDVehicleData = new ArrayList<>();
        new ProgressDialog(context);

        String url = "https://backend.example/retrieve-car-model";
        JSONObject obj= new JSONObject();
        try {
            // Upper-cased with the default locale, so a pick of "abc" is sent as "ABC".
            obj.put("car",car.toUpperCase());
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        JsonObjectRequest jsonObjectReq = new JsonObjectRequest(Request.Method.POST, url, obj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Dismissed first, so the dialog closes whatever estado or parse result
                        // follows; the later dismiss has no further effect.
                        progressDialog.dismiss();

                        try {
                            String estado = response.getString("estado");
                            String mensaje= response.getString("mensaje");
                            String id= response.getString("id");

                            switch (estado) {
                                case "1":

                                    try {
                                        JSONArray jsonObj = response.getJSONArray("0");
                                        listData.clear();
                                        String[] KWCV;
                                        String engineHP,makeData;
                                        for (int j = 0; j <= jsonObj.length()-1; j++) {
                                            // Split on single spaces; an engine text "A B C" gives
                                            // three tokens and, having no "--", shows "B" as its
                                            // power.
                                            KWCV = jsonObj.getJSONObject(j).getString("engine").split(" ");

                                            // Power token is the first word when the engine text contains "--", else the second
                                            if( jsonObj.getJSONObject(j).getString("engine").contains("--")){
                                                engineHP=KWCV[0];
                                            } else {
                                                // When the engine text has no space, KWCV has one
                                                // element and this index throws
                                                // ArrayIndexOutOfBoundsException, which skips the
                                                // inner JSONException catch and is logged by the
                                                // outer catch, leaving the model drop-down
                                                // unchanged.
                                                engineHP=KWCV[1];
                                            }
                                            // Display row joins make, model, type and power token
                                            // with spaces; make "M", model "N", type "T" and
                                            // engine "x 75" give "M N T 75".
                                            makeData=jsonObj.getJSONObject(j).getString("make")+" "+jsonObj.getJSONObject(j).getString("model")+" "+jsonObj.getJSONObject(j).getString("type")+" "+engineHP;

                                            listData.add(makeData);
                                            // The record keeps the full engine text as CC rather
                                            // than the power token, and also keeps fuel, which the
                                            // display row leaves out.
                                            ST_VehicleData stVehicleData = new ST_VehicleData();
                                            stVehicleData.setMake(jsonObj.getJSONObject(j).getString("make"));
                                            stVehicleData.setCarModel(jsonObj.getJSONObject(j).getString("model"));
                                            stVehicleData.setCarType(jsonObj.getJSONObject(j).getString("type"));
                                            stVehicleData.setfuel(jsonObj.getJSONObject(j).getString("fuel"));
                                            stVehicleData.setCC(jsonObj.getJSONObject(j).getString("engine"));
                                            pMDVehicleData.add(stVehicleData);

                                        }
                                        // Reached only when every row parsed; otherwise modelNames
                                        // and the model adapter keep their earlier content. An
                                        // empty "0" array gives an empty drop-down.
                                        modelNames = listData.toArray(new String[0]);
                                        progressDialog.dismiss();
                                        final ArrayAdapter<String> adapterModel = new ArrayAdapter<>(Insurance_Vehicle.this.context,
                                                android.R.layout.simple_dropdown_item_1line, modelNames);
                                        // The model field is enabled once a model list has loaded
                                        // for some brand.
                                        editModel.setEnabled(true);
                                        editModel.setAdapter(adapterModel);

                                        editModel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> arg0, View arg1,
                                                                    int position, long id) {
                                                // A model pick is only logged; the matching record
                                                // is in pMDVehicleData at the same source index.
                                                Log.i("CAR","CAR Vehicle Model "+ (String)arg0.getItemAtPosition(position));
                                            }
                                        });
                                        editModel.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                editModel.showDropDown();
                                            }
                                        });

                                        editModel.requestFocus();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                case "2":
                                    Log.i("motorapp", mensaje);
                                    Log.i("motorapp", id);
                                    break;
                            }


                        } catch (Exception ex) {
                            Log.e("motorapp", ex.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("response", "here comes-error");
                Log.e("motorapp", "Error Volley retrieving Car Model: " + error);
                // The dismiss here also covers a timeout after all retries, since no response will
                // follow.
                progressDialog.dismiss();
            }
        }) {
            @Override
            public String getBodyContentType() {
                Log.e("response", "here comesContentTYpe");
                return "application/json; charset=" + getParamsEncoding();
            }
            @Override
            public Map<String, String> getHeaders() {
                Log.e("response", "haeare");
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Accept","application/json");
                return headers;
            }
        };
        // As for brands, each attempt waits up to 100 seconds with default retries, so an
        // unanswered request keeps the non-cancellable dialog on screen for at least that long.
        jsonObjectReq.setRetryPolicy(new DefaultRetryPolicy(  100000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(context).addToRequestQueue(jsonObjectReq);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Only rootView is cleared; the static view fields keep pointing at the old views until
        // the next onCreateView.
        rootView = null;
        commonFunctions.GarbageCollector();
    }
    @Override
    public void onResume(){
        super.onResume();
    }


    /**
     * Formats as two-digit day, two-digit month and four-digit year joined by dashes, using the
     * default locale for digits, and writes it into the purchase field.
     */
    public final void updatePurchaseDateText() {
        String dateFormat = "dd-MM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.getDefault());
        editDateCompra.setText(sdf.format(myCalendarCompra.getTime()));
    }
    /**
     * Same format as the purchase date, applied to the registration calendar and field.
     */
    public final void updateRegistrationDateText() {
        String dateFormat = "dd-MM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.getDefault());
        editDateMatriculacion.setText(sdf.format(myCalendarMatriculacion.getTime()));
    }

}
