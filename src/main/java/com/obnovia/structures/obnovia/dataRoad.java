package com.obnovia.structures.obnovia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One geocode result: its formatted address and its address components.
 */
public class dataRoad {

    private String strFormattedAddress;
    private final List<HashMap<String, Object>> addressFields = new ArrayList<>();

    public String getStrFormattedAddress() {
        return strFormattedAddress;
    }

    public void setStrFormattedAddress(String strFormattedAddress) {
        this.strFormattedAddress = strFormattedAddress;
    }

    public List<HashMap<String, Object>> getAddressFields() {
        return addressFields;
    }
}
