/*
 * Wraps one private SharedPreferences file. The getter reads the file directly and the setter
 * writes with apply, so a read right after a set in the same process already sees the new value.
 */
package com.obnovia.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.maps.GoogleMap;

/**
 * The map settings the user picks on the map screens, kept in the app's "obnovia" preferences.
 */
public class SharedPref {

    private final SharedPreferences preferences;

    public SharedPref(Activity activity) {
        preferences = activity.getSharedPreferences("obnovia", Context.MODE_PRIVATE);
    }

    // One of GoogleMap.MAP_TYPE_*; normal until the user picks another.
    public int getMapType() {
        return preferences.getInt("mapType", GoogleMap.MAP_TYPE_NORMAL);
    }

    public void setMapType(int mapType) {
        preferences.edit().putInt("mapType", mapType).apply();
    }
}
