/*
 * Shows one fuel station's details, received as the "Values" string list extra, and lets the user
 * record a refueling with an amount and a rating. onCreate binds the views, fills them from fixed
 * list positions and wires three listeners. The seek bar writes the amount field and the rating
 * bar writes the rating field. The back button reads both, plus the displayed texts, to build an
 * ST_Refueling saved through ObnoViaDatabase before the screen closes. onResume warns with a
 * snackbar when there is no internet connection.
 */
package com.obnovia.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.obnovia.R;
import com.obnovia.provider.ObnoViaDatabase;
import com.obnovia.structures.obnovia.ST_Refueling;
import com.obnovia.utils.Comms.Connectivity;
import com.obnovia.utils.Locale.LocaleHelper;
import com.obnovia.utils.commonFunctions;

import java.util.ArrayList;
import java.util.Locale;

public class Estaciones_Detail extends AppCompatActivity {

    // Init variables
    public ArrayList<String> values;
    /**
     * Bound in onCreate; the save handler reads these views' current text, so it stores what is
     * displayed, placeholder substitutions included.
     */
    public TextView addressText, postalCodeText, municipalityText, scheduleText, provinceText, stationNameText, latitudeText, longitudeText,
            dieselPriceText, gasoline95PriceText, gasoline98PriceText, bioDieselText, bioEthanolText, amountText, dieselPlusPriceText;
    public TextView dateText;
    public SeekBar amountSeekBar;
    public ImageView logoImage;
    public RatingBar ratingBar;
    /**
     * Stays 0 if the user never touches the rating bar, and is saved as 0 in that case.
     */
    public float rating = 0;
    /**
     * Whole euros taken straight from the seek bar progress; a refueling is saved only when this
     * is above 0.
     */
    public int amount = 0;

    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context with the device's default language before any resources are
        // loaded.
        String language = Locale.getDefault().getLanguage();
        super.attachBaseContext(LocaleHelper.onAttach(newBase, language));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.estaciones_detail);

        // Toolbar.
        Toolbar my_toolbar = findViewById(R.id.toolbar);
        my_toolbar.setTitle(R.string.toolbar_estaciones);
        my_toolbar.setSubtitle(R.string.toolbar_subtitle_refueling);

        // Intent parameters.
        final Intent intent = getIntent();
        if (intent != null) {
            // Holds the station fields by fixed position; the indexes used below define that
            // layout.
            values = intent.getStringArrayListExtra("Values");
        }

        // Back to the previous Activity.
        ((Button) findViewById(R.id.volver_EESS)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Saves only when the date view has text and an amount was chosen; otherwise the
                // button just closes the screen without recording anything.
                if (!dateText.getText().toString().equals("") && amount > 0) {
                    // Setup refueling data!
                    ST_Refueling refueling = new ST_Refueling();
                    refueling.setUser(commonFunctions.getAppUserID(getBaseContext()));
                    refueling.set_direccion(addressText.getText().toString());
                    refueling.set_latitud(latitudeText.getText().toString());
                    refueling.set_localidad(municipalityText.getText().toString());
                    refueling.set_longitud(longitudeText.getText().toString());
                    refueling.set_municipio(municipalityText.getText().toString());
                    refueling.set_provincia(provinceText.getText().toString());
                    refueling.set_rotulo(stationNameText.getText().toString());
                    refueling.set_fecha(dateText.getText().toString());
                    refueling.set_importe(amount);
                    refueling.set_valoracion(rating);
                    refueling.set_precio_gasolina_95(gasoline95PriceText.getText().toString());
                    refueling.set_precio_gasolina_98(gasoline98PriceText.getText().toString());
                    refueling.set_precio_gaseleo_A(dieselPriceText.getText().toString());
                    refueling.set_precio_nuevo_gasoleo_A(dieselPlusPriceText.getText().toString());

                    // The database is opened for this single insert and closed right after.
                    ObnoViaDatabase db = new ObnoViaDatabase(getBaseContext());
                    db.addRefueling(refueling);
                    db.close();
                }

                // Runs in both branches, so the button always leaves the screen.
                finish();
            }
        });

        // FindViewbyID's.
        ratingBar = findViewById(R.id.ratingBar);
        addressText = findViewById(R.id.Direccion);
        postalCodeText = findViewById(R.id.cp);
        municipalityText = findViewById(R.id.municipio);
        scheduleText = findViewById(R.id.horarios);
        provinceText = findViewById(R.id.provincia);
        stationNameText = findViewById(R.id.name);
        latitudeText = findViewById(R.id.obd_latitude);
        longitudeText = findViewById(R.id.longitud);
        dieselPriceText = findViewById(R.id.diesel);
        dieselPlusPriceText = findViewById(R.id.diesel_plus);
        gasoline95PriceText = findViewById(R.id.a95);
        gasoline98PriceText = findViewById(R.id.a98);
        bioDieselText = findViewById(R.id.bio_diesel);
        bioEthanolText = findViewById(R.id.bio_etanol);
        logoImage = findViewById(R.id.logo);
        dateText = findViewById(R.id.fecha_repostaje);

        // Get station data and show to user.
        postalCodeText.setText(values.get(0).replace("null", " "));
        addressText.setText(values.get(1).replace("null", " "));
        municipalityText.setText(values.get(7).replace("null", " "));
        scheduleText.setText(values.get(2).replace("null", " "));
        provinceText.setText(values.get(16).replace("null", " "));
        stationNameText.setText(values.get(18).replace("null", " "));
        // Coordinate and price fields use "0,000" instead, with a comma decimal separator; these
        // same strings are later saved as the refueling's coordinates and prices.
        latitudeText.setText(values.get(3).replace("null", "0,000"));
        longitudeText.setText(values.get(5).replace("null", "0,000"));
        dieselPriceText.setText(values.get(12).replace("null", "0,000"));
        dieselPlusPriceText.setText(values.get(15).replace("null", "0,000"));
        gasoline95PriceText.setText(values.get(13).replace("null", "0,000"));
        gasoline98PriceText.setText(values.get(14).replace("null", "0,000"));
        bioDieselText.setText(values.get(8).replace("null", "0,000"));
        bioEthanolText.setText(values.get(9).replace("null", "0,000"));

        amountText = findViewById(R.id.importe_repostaje);
        amountSeekBar = findViewById(R.id.seekBar);
        // Matches the initial amount of 0 so the label and the field agree before any drag.
        amountText.setText("0 €");

        // SeekBar behaviour.
        amountSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Progress maps one to one to euros, e.g. progress 35 sets amount to 35 and the
                // label to "35 €".
                int valor = i;
                amount = valor;
                amountText.setText(String.valueOf(valor) + " €");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Redraws the label from the stored amount once the drag ends.
                int valor = amount;
                amountText.setText(String.valueOf(valor) + " €");
            }
        });

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                // Stores the bar's current value as is; the save handler reads it when the back
                // button is pressed.
                rating = v;
            }
        });

        // Picks the logo from the raw station name at index 18, before any "null" replacement.
        logoImage.setImageDrawable(commonFunctions.showLogoEESS(this, values.get(18)));
    }

    @Override
    public void onResume() {
        super.onResume();

        // Checked on every resume, so the warning appears again each time the screen returns while
        // offline.
        if (!Connectivity.hasInternet(this)) {
            Connectivity.noConnectionSnackBar(this, getWindow().getDecorView().getRootView());
        }
    }
}
