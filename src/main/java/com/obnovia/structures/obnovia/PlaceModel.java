/*
 * Extends a Places search result so it can be serialized, clustered on a map and sent as JSON.
 * copy and copyDetails fill a new instance from a search result or from a place's details,
 * getJsonString and getObjectJson convert it to JSON and back with Gson, and getPosition gives the
 * map clusterer its point.
 */
package com.obnovia.structures.obnovia;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.model.PlaceDetails;
import com.google.maps.model.PlacesSearchResult;

import java.io.Serializable;

public class PlaceModel extends PlacesSearchResult implements Serializable, ClusterItem {


    /**
     * Neither copy method sets it, so it stays null unless it is assigned afterwards; Gson still
     * writes it and reads it back.
     */
    public String type;

    public static PlaceModel copy(PlacesSearchResult from)
    {
        // Copies nine fields by reference, so geometry, openingHours and photos are shared with
        // the source object, and any field not listed keeps its default.
        PlaceModel to = new PlaceModel();

        to.formattedAddress = from.formattedAddress;
        to.name = from.name;
        to.geometry = from.geometry;
        to.icon = from.icon;
        to.placeId = from.placeId;
        to.rating = from.rating;
        to.openingHours = from.openingHours;
        to.photos = from.photos;
        to.vicinity = from.vicinity;

        return to;
    }

    public static PlaceModel copyDetails(PlaceDetails from)
    {
        PlaceModel to = new PlaceModel();

        to.formattedAddress = from.formattedAddress;
        to.name = from.name;
        to.geometry = from.geometry;
        to.icon = from.icon;
        to.placeId = from.placeId;
        to.rating = from.rating;
        to.openingHours = from.openingHours;
        to.photos = from.photos;
        to.vicinity = from.vicinity;

        return to;
    }



    /**
     * A field missing from the JSON keeps its default value in the result.
     */
    public static PlaceModel getObjectJson(String jsonInString) {
        Gson gson = new Gson();
        return gson.fromJson(jsonInString, PlaceModel.class);
    }


    public String getJsonString() {

        Gson gson = new Gson();
        return gson.toJson(this, PlaceModel.class);
    }

    @Override
    public LatLng getPosition() {

        // If geometry.location holds lat 40.4 and lng -3.7, this yields LatLng(40.4, -3.7); with
        // no geometry it returns null, so callers must handle a missing position.
        if(geometry!=null)
        return new LatLng(geometry.location.lat,geometry.location.lng);

        return null;



    }

}
