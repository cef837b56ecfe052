// Replacement for countrycodepicker's CountryCodePicker (com.github.joielechong:countrycodepicker is
// not served): a spinner of countries, Spain first, that reports the country the user picks.
package com.rilixtech.widget.countrycodepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.AppCompatSpinner;

public class CountryCodePicker extends AppCompatSpinner {

    /**
     * Only seven countries are offered, unlike the library's picker, which lists every country.
     */
    static final Country[] COUNTRIES = {
            new Country("34", "España"),
            new Country("351", "Portugal"),
            new Country("33", "Francia"),
            new Country("376", "Andorra"),
            new Country("39", "Italia"),
            new Country("49", "Alemania"),
            new Country("44", "Reino Unido"),
    };

    private OnCountryChangeListener listener;

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, COUNTRIES));
        setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null)
                    listener.onCountrySelected(COUNTRIES[position]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    public void setOnCountryChangeListener(OnCountryChangeListener listener) {
        this.listener = listener;
    }

    public interface OnCountryChangeListener {
        void onCountrySelected(Country country);
    }
}
