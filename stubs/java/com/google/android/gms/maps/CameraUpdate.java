// Stand-in for play-services-maps' CameraUpdate (the real library is not served by Maven).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * A camera move made by CameraUpdateFactory; the map applies it to its current position.
 */
public final class CameraUpdate {

    interface Move {
        CameraPosition apply(CameraPosition current, GoogleMap map);
    }

    private final String description;
    private final Move move;

    CameraUpdate(String description, Move move) {
        this.description = description;
        this.move = move;
    }

    CameraPosition apply(CameraPosition current, GoogleMap map) {
        return move.apply(current, map);
    }

    @Override
    public String toString() {
        return "CameraUpdate{" + description + "}";
    }
}
