// Replacement for countrycodepicker's Country (com.github.joielechong:countrycodepicker is not served).
package com.rilixtech.widget.countrycodepicker;

public class Country {

    private final String phoneCode;
    private final String name;

    public Country(String phoneCode, String name) {
        this.phoneCode = phoneCode;
        this.name = name;
    }

    // The calling code without "+", e.g. "34".
    public String getPhoneCode() {
        return phoneCode;
    }

    @Override
    public String toString() {
        return name + " (+" + phoneCode + ")";
    }
}
