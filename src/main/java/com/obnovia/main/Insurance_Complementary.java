/*
 * Builds a form fragment for an insurance policy. It has a company field picked from a
 * string-array dropdown, policy number, plate, price and start-date fields, four number pickers
 * and a yes/no switch. onCreateView inflates the layout and binds each view into static fields,
 * which are shared by all instances and overwritten each time a view is created. It then sets
 * picker defaults and listeners, and prefills the policy, plate and company fields from values
 * commonFunctions returns. The date field opens a DatePickerDialog whose callback writes into the
 * calendar field; updateDateField then formats that date into the field.
 */
package com.obnovia.main;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.obnovia.R;
import com.obnovia.provider.ObnoViaDatabase;
import com.obnovia.utils.Views.HorizontalNumberPicker;
import com.obnovia.utils.commonFunctions;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class Insurance_Complementary extends Fragment {

    //*********************************************************************************************
    //----------------------------BASE DE DATOS------------------------
    //*********************************************************************************************
    public ObnoViaDatabase database;

    //*********************************************************************************************
    //----------------------------Vistas del formulario------------------------
    //*********************************************************************************************
    public static HorizontalNumberPicker tomador_np;
    public static HorizontalNumberPicker noSiniestros_np;
    public static HorizontalNumberPicker lastCompany_np;

    public static LinearLayout noSiCinco;
    public static HorizontalNumberPicker noSiniestroCinco_np;
    public static TextInputEditText editPoliza;
    public static TextInputEditText editMatricula;
    public static TextInputEditText editPrecio;

    public static AutoCompleteTextView editInsuranceCompany; //insuranceCompany
    public static TextInputEditText editDateEfecto;
    /**
     * Holds the chosen start date. It begins at the current moment in the default time zone and
     * keeps the last pick, so the dialog reopens on it.
     */
    public Calendar calendar;

    public static TextInputLayout Poliza;
    public static TextInputLayout Matricula;
    public static TextInputLayout Precio;
    public static TextInputLayout DateEfecto;

    public static TextInputLayout Company;

    public static Switch seguroActual;
    public String[] insuranceCompanies;


    //*********************************************************************************************
    //----------------------------Variables Globales------------------------
    //*********************************************************************************************
    public Context context;
    public View rootView;
    
    //*********************************************************************************************
    //----------------------------LIFECYCLE methods------------------------
    //*********************************************************************************************
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        context = getContext();
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        rootView = inflater.inflate(R.layout.insurance_project, container, false);

        //***************************************************************************
        //----------------- Instancia de la clase que permite conectar a la BD ---------
        //***************************************************************************
        database = new ObnoViaDatabase(context);

        //***************************************************************************
        //----------------- Actualización de los campos con sus respectivos ID ---------
        //***************************************************************************
        editInsuranceCompany = rootView.findViewById(R.id.editCompany);
        DateEfecto =  rootView.findViewById(R.id.DateEfecto);
        Matricula = rootView.findViewById(R.id.matricula) ;
        Poliza = rootView.findViewById(R.id.Poliza);
        Precio = rootView.findViewById(R.id.precio);
        Company = rootView.findViewById(R.id.Company);
        editPoliza = (TextInputEditText) rootView.findViewById(R.id.editPoliza);
        editMatricula = (TextInputEditText) rootView.findViewById(R.id.editMatricula);
        editPrecio = (TextInputEditText) rootView.findViewById(R.id.editPrecio);
        editDateEfecto =  rootView.findViewById(R.id.editDateEfecto);

        tomador_np = (HorizontalNumberPicker) rootView.findViewById(R.id.np_channel_nr);
        // Each picker gets its start value before its max, then is set again to its own current
        // value once the max is in place. tomador_np and lastCompany_np start at 5 with max 30,
        // noSiniestros_np at 5 with max 10, and noSiniestroCinco_np at 0 with max 10.
        tomador_np.setValue(5);
        tomador_np.setMax(30);
        tomador_np.setValue(tomador_np.getValue());

        lastCompany_np = (HorizontalNumberPicker) rootView.findViewById(R.id.np_channel_nr1);
        lastCompany_np.setValue(5);
        lastCompany_np.setMax(30);
        lastCompany_np.setValue(lastCompany_np.getValue());

        noSiniestros_np = (HorizontalNumberPicker) rootView.findViewById(R.id.np_channel_nr2);
        noSiniestros_np.setValue(5);
        noSiniestros_np.setMax(10);
        noSiniestros_np.setValue(noSiniestros_np.getValue());

        noSiCinco = (LinearLayout)rootView.findViewById(R.id.noSiniestroCinco);

        noSiniestroCinco_np = (HorizontalNumberPicker) rootView.findViewById(R.id.np_channel_nr3);
        noSiniestroCinco_np.setValue(0);
        noSiniestroCinco_np.setMax(10);
        noSiniestroCinco_np.setValue(noSiniestroCinco_np.getValue());

        //***************************************************************************
        //----------------- ComboBox de las aseguradoras ---------
        //***************************************************************************
        insuranceCompanies = getResources().getStringArray(R.array.seguro);
        // The dropdown lists the entries of the seguro string array, one line each.
        final ArrayAdapter<String> adapterCompanies = new ArrayAdapter<String>(context, android.R.layout.simple_dropdown_item_1line, insuranceCompanies);
        editInsuranceCompany.setAdapter(adapterCompanies);
        editInsuranceCompany.requestFocus();
        editInsuranceCompany.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                editInsuranceCompany.setAdapter(adapterCompanies);
            }
        });
        editInsuranceCompany.setFocusable(false);
        editInsuranceCompany.setFocusableInTouchMode(true);

        // Abre el desplegable al pulsar el campo de aseguradora
        editInsuranceCompany.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editInsuranceCompany.showDropDown();
            }
        });

        //***************************************************************************
        //----------------- Descripción con calendario ---------
        //***************************************************************************
        calendar = Calendar.getInstance(TimeZone.getDefault());


        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            // Copies the picked date into calendar. monthOfYear is zero-based, like
            // Calendar.MONTH, so it passes straight through.
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateDateField();
            }

        };

        editDateEfecto.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // The picker opens only when the field gains focus while empty, so focusing a
                // filled field leaves its date as it is.
                if (hasFocus && editDateEfecto.getText().toString().isEmpty()) {

                    // The dialog opens on calendar's date, which is the current day until a date
                    // has been picked.
                    new DatePickerDialog(context, date, calendar
                            .get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DAY_OF_MONTH))
                            .show();
                }

            }
        });

        //*********************************************************************************************
        //----------------------------Cambia el text color del switch-seguro------------------------
        //*********************************************************************************************
        seguroActual = (Switch) rootView.findViewById(R.id.switchSeguro);
        // Initial label colors come from the layout; this listener only recolors them when the
        // switch changes.
        seguroActual.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked paints seguroSi dark and seguroNo orange; unchecked swaps them, so the
                // two labels always show opposite colors.
                if (isChecked) {
                    TextView textViewSi = (TextView) rootView.findViewById(R.id.seguroSi);
                    TextView textViewNo = (TextView) rootView.findViewById(R.id.seguroNo);

                    textViewSi.setTextColor(getResources().getColor(R.color.color_primary_dark));
                    textViewNo.setTextColor(getResources().getColor(R.color.orange_color));

                } else {
                    TextView textViewSi = (TextView) rootView.findViewById(R.id.seguroSi);
                    TextView textViewNo = (TextView) rootView.findViewById(R.id.seguroNo);

                    textViewSi.setTextColor(getResources().getColor(R.color.orange_color));
                    textViewNo.setTextColor(getResources().getColor(R.color.color_primary_dark));
                }
            }
        });

        //***************************************************************************
        //----------------- Actualización de parámetros en el fragment_Insurance ---------
        //***************************************************************************
        editPoliza.setText(commonFunctions.getPoliza(context));
        editMatricula.setText(commonFunctions.getMatricula(context));
        editInsuranceCompany.setText(commonFunctions.getInsuranceCompany(context));

        return rootView;

    }



    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * MÉTODO PERSONALIZADO PARA CAMPO DE CALENDARIO
     */
    public final void updateDateField() {

        // Numeric pattern: for example, day 5 with month index 2 formats as "05-03-" followed by
        // the four-digit year.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        // Reads the shared calendar, so it must be called after onDateSet has set year, month and
        // day.
        editDateEfecto.setText(sdf.format(calendar.getTime()));
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the fragment's own reference to its root view when the fragment is destroyed.
        rootView = null;
        commonFunctions.GarbageCollector();

    }

}
