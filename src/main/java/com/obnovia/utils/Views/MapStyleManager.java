/*
 * Keeps a table from caller-chosen ids to raw style resources and applies the mapped style to one
 * GoogleMap. Styles are registered with addStyle and chosen with applyStyle or updateMapStyle.
 * When the id is not registered or loading fails, the normal map style is applied instead.
 */
package com.obnovia.utils.Views;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.RawRes;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.obnovia.R;

import java.util.TreeMap;

/**
 * We define a way for apps to handle different map styles at runtime
 */
public final class MapStyleManager {


    public final GoogleMap map;
    public final Context context;

    public final TreeMap<Integer, Integer> styleResources = new TreeMap<>();

    public MapStyleManager(@NonNull final Context context, @NonNull final GoogleMap map) {

        this.context = context;
        this.map = map;

    }

    @NonNull
    public static MapStyleManager attachToMap(@NonNull final Context context,
                                              @NonNull final GoogleMap map) {

        return new MapStyleManager(context, map);
    }

    public final void applyStyle(int id) {

        try {
            final MapStyleOptions options =
                    MapStyleOptions.loadRawResourceStyle(context, styleResources.get(id));
            map.setMapStyle(options);
        } catch (Exception e) {
            final MapStyleOptions options =
                    MapStyleOptions.loadRawResourceStyle(context, R.raw.style_normalmap);
            map.setMapStyle(options);
        }
    }

    public void addStyle(int id, @RawRes int style) {
        // Adding an id a second time replaces its earlier style.
        styleResources.put(id, style);
    }

    public void updateMapStyle(int id) {
        applyStyle(id);
    }
}
