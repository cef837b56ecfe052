/*
 * Builds an Android form screen that collects policyholder details: an ID number, a birth date, a
 * licence date, where the licence was issued, marital status, and four two-option switches.
 * onCreateView inflates the layout and binds its widgets into public static fields, which any
 * class can reach and which outlive a single fragment instance. It then sets up two pick-only
 * dropdowns, label recolouring for the switches, and two date pickers. Each picker writes into its
 * own Calendar, and the matching update method formats that Calendar into its text input.
 * onDestroy clears the static fields only while they still point at this instance's layout.
 */
package com.obnovia.main;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.obnovia.R;
import com.obnovia.provider.ObnoViaDatabase;
import com.obnovia.utils.commonFunctions;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

public class Insurance_Data extends Fragment {

    /**
     * Being static, these fields are shared by every instance of the fragment, so the most
     * recently created view overwrites them.
     */
    public static TextInputLayout DNI, DateNacimiento, DateCarnet, Expedido, eCivil;
    public static TextInputEditText editDateCarnet, editDateNacimiento, editDNI;
    public static AutoCompleteTextView editZonaExpedicion, editEstadoCivil;
    public static Switch sexoTomador, tomador, propietario, conductorOcasional;
    /**
     * The inflated root is kept so the switch listeners and onDestroy can look up child views
     * after onCreateView has returned.
     */
    private View view;
    private Context context;

    ObnoViaDatabase obnoViaRoom;
    private String[] optionsZonaExpedicion, estadoCivilOptions;

    /**
     * Each Calendar holds the last picked date for its field and starts at the current time in the
     * default zone, so the first picker opens on today.
     */
    private Calendar date, dateCarnet;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        context = getContext();
        view = inflater.inflate(R.layout.insurance_data, container, false);
        obnoViaRoom = new ObnoViaDatabase(context);

        //selectores
        editZonaExpedicion = view.findViewById(R.id.editExpedido);
        editEstadoCivil = view.findViewById(R.id.editEstadoCivil);

        //casillas
        DateNacimiento = view.findViewById(R.id.DateNacimiento);
        DateCarnet = view.findViewById(R.id.DateCarnet);
        DNI = view.findViewById(R.id.DNI);
        Expedido = view.findViewById(R.id.Expedido);
        eCivil = view.findViewById(R.id.EstadoCivil);

        //entradas
        editDateNacimiento = view.findViewById(R.id.editDateNacimiento);
        editDateCarnet = view.findViewById(R.id.editDateCarnet);
        editDNI = view.findViewById(R.id.editDNI);

        //switches
        sexoTomador = view.findViewById(R.id.switchSexo);
        tomador = view.findViewById(R.id.switchTomador);
        propietario = view.findViewById(R.id.switchPropietario);
        conductorOcasional = view.findViewById(R.id.switchOcasional);

        //ubica donde se expidio el permiso de conducir
        optionsZonaExpedicion = getResources().getStringArray(R.array.zonaExpedicion);
        ArrayAdapter<String> zonaExpedicionAdapter = new ArrayAdapter<>(context, android.R.layout.simple_dropdown_item_1line, optionsZonaExpedicion);
        editZonaExpedicion.setAdapter(zonaExpedicionAdapter);
        editZonaExpedicion.requestFocus();

        editZonaExpedicion.setOnItemClickListener((parent, view1, position, id) -> editZonaExpedicion.setAdapter(zonaExpedicionAdapter));

        // With focus disabled, tapping the field opens no keyboard and reaches the click listener,
        // which shows the whole list, so the field works as a pure selector.
        editZonaExpedicion.setFocusable(false);
        editZonaExpedicion.setFocusableInTouchMode(false);
        editZonaExpedicion.setOnClickListener(v -> editZonaExpedicion.showDropDown());

        //ubica el estado civil del tomador
        estadoCivilOptions = getResources().getStringArray(R.array.estadoCivil);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_dropdown_item_1line, estadoCivilOptions);
        editEstadoCivil.setAdapter(adapter);
        editEstadoCivil.requestFocus();

        editEstadoCivil.setOnItemClickListener((parent, view1, position, id) -> editEstadoCivil.setAdapter(adapter));

        // This field uses the same pick-only setup as the issuing-zone field above.
        editEstadoCivil.setFocusable(false);
        editEstadoCivil.setFocusableInTouchMode(false);
        editEstadoCivil.setOnClickListener(v -> editEstadoCivil.showDropDown());

        //switches
        sexoTomador.setOnCheckedChangeListener((compoundButton, state) -> {
            // The labels are looked up again on every toggle instead of being cached in fields.
            if (state) {
                TextView sexH = view.findViewById(R.id.sexoH);
                TextView sexM = view.findViewById(R.id.sexoM);
                sexH.setTextColor(getResources().getColor(R.color.color_primary_dark));
                sexM.setTextColor(getResources().getColor(R.color.orange_color));
            } else {
                TextView sexH2 = view.findViewById(R.id.sexoH);
                TextView sexM2 = view.findViewById(R.id.sexoM);
                sexH2.setTextColor(getResources().getColor(R.color.orange_color));
                sexM2.setTextColor(getResources().getColor(R.color.color_primary_dark));
            }
        });
        tomador.setOnCheckedChangeListener((compoundButton, state) -> {
            if (state) {
                TextView tomSi = view.findViewById(R.id.tomadorSi);
                TextView tomNo = view.findViewById(R.id.tomadorNo);
                tomSi.setTextColor(getResources().getColor(R.color.color_primary_dark));
                tomNo.setTextColor(getResources().getColor(R.color.orange_color));
            } else {
                TextView tomSi2 = view.findViewById(R.id.tomadorSi);
                TextView tomNo2 = view.findViewById(R.id.tomadorNo);
                tomSi2.setTextColor(getResources().getColor(R.color.orange_color));
                tomNo2.setTextColor(getResources().getColor(R.color.color_primary_dark));
            }
        });
        propietario.setOnCheckedChangeListener((compoundButton, state) -> {
            if (state) {
                TextView tomSi = view.findViewById(R.id.propietarioSi);
                TextView tomNo = view.findViewById(R.id.propietarioNo);
                tomSi.setTextColor(getResources().getColor(R.color.color_primary_dark));
                tomNo.setTextColor(getResources().getColor(R.color.orange_color));
            } else {
                TextView tomSi2 = view.findViewById(R.id.propietarioSi);
                TextView tomNo2 = view.findViewById(R.id.propietarioNo);
                tomSi2.setTextColor(getResources().getColor(R.color.orange_color));
                tomNo2.setTextColor(getResources().getColor(R.color.color_primary_dark));
            }
        });
        conductorOcasional.setOnCheckedChangeListener((compoundButton, state) -> {
            if (state) {
                TextView tomSi = view.findViewById(R.id.ocasionalSi);
                TextView tomNo = view.findViewById(R.id.ocasionalNo);
                tomSi.setTextColor(getResources().getColor(R.color.color_primary_dark));
                tomNo.setTextColor(getResources().getColor(R.color.orange_color));
            } else {
                TextView tomSi2 = view.findViewById(R.id.ocasionalSi);
                TextView tomNo2 = view.findViewById(R.id.ocasionalNo);
                tomSi2.setTextColor(getResources().getColor(R.color.orange_color));
                tomNo2.setTextColor(getResources().getColor(R.color.color_primary_dark));
            }
        });

        //selector de fecha nacimiento
        date = Calendar.getInstance(TimeZone.getDefault());
        // DatePickerDialog reports months zero-based, like Calendar.MONTH, so the value is stored
        // as is; for example, picking March arrives as 2.
        DatePickerDialog.OnDateSetListener dateSetListener = (view, year, monthOfYear, dayOfMonth) -> {
            date.set(Calendar.YEAR, year);
            date.set(Calendar.MONTH, monthOfYear);
            date.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            updateBirthDateText();
        };

        // The picker opens only when the field gains focus while it is empty, so focusing a field
        // that already holds a date does not reopen the dialog.
        editDateNacimiento.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                if (Objects.requireNonNull(editDateNacimiento.getText()).toString().isEmpty()) {
                    // The dialog opens at the Calendar's current value: today on first use, or the
                    // last picked date if the text was cleared afterwards.
                    new DatePickerDialog(context, dateSetListener, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH)).show();
                }
            }
        });

        //selector de fecha carnet
        dateCarnet = Calendar.getInstance(TimeZone.getDefault());
        // This listener has the same flow as the birth-date one, but it writes to dateCarnet and
        // its own text field.
        DatePickerDialog.OnDateSetListener dateSetListener2 = (view, year, monthOfYear, dayOfMonth) -> {
            dateCarnet.set(Calendar.YEAR, year);
            dateCarnet.set(Calendar.MONTH, monthOfYear);
            dateCarnet.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            updateLicenseDateText();
        };

        editDateCarnet.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                if (Objects.requireNonNull(editDateCarnet.getText()).toString().isEmpty()) {
                    // Requires the licence field to be empty, just like the birth-date picker.
                    new DatePickerDialog(context, dateSetListener2, dateCarnet.get(Calendar.YEAR), dateCarnet.get(Calendar.MONTH), dateCarnet.get(Calendar.DAY_OF_MONTH)).show();
                }
            }
        });

        return view;
    }

    private void updateBirthDateText() {
        // Formats the date as day-month-year with two-digit day and month; for example, 5 March
        // 1990 becomes 05-03-1990. The default locale decides which digits are used.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        editDateNacimiento.setText(sdf.format(date.getTime()));
    }

    /**
     * This is the licence counterpart of updateBirthDateText and must use the same pattern so the
     * two fields read alike.
     */
    private void updateLicenseDateText() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        editDateCarnet.setText(sdf.format(dateCarnet.getTime()));
    }

    /**
     * The view is dropped here, so lookups that depend on it stop working once this runs.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // The static widget fields are cleared too when they still point at this fragment's layout.
        if (view != null && DNI == view.findViewById(R.id.DNI)) {
            DNI = DateNacimiento = DateCarnet = Expedido = eCivil = null;
            editDateCarnet = editDateNacimiento = editDNI = null;
            editZonaExpedicion = editEstadoCivil = null;
            sexoTomador = tomador = propietario = conductorOcasional = null;
        }
        // Clearing the root reference unconditionally releases this instance's layout even when
        // the statics belong to another instance.
        view = null;

        // The shared helper in commonFunctions is called only after the references above have been
        // released.
        commonFunctions.GarbageCollector();
    }

    /**
     * This only defers to the base class; on resume, the fields keep whatever the user entered.
     */
    @Override
    public void onResume() {
        super.onResume();
    }
    
}
