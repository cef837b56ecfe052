/*
 * Keeps one reverse-geocoding result. The constructor stores the given list and string as they
 * are, and the getters return the same references, so a change made to the list through either
 * side shows in the other.
 */
package com.obnovia.structures.obnovia;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One result of a reverse geocoding: its address components (each a map of long_name, short_name
 * and types) in the order given, and the formatted address.
 */
public class dataRoad {

    private final ArrayList<HashMap<String, String>> addressFields;
    private final String strFormattedAddress;

    public dataRoad(ArrayList<HashMap<String, String>> addressFields, String strFormattedAddress) {
        this.addressFields = addressFields;
        this.strFormattedAddress = strFormattedAddress;
    }

    public ArrayList<HashMap<String, String>> getAddressFields() {
        return addressFields;
    }

    public String getStrFormattedAddress() {
        return strFormattedAddress;
    }
}
