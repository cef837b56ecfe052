package com.obnovia.interfaces;

import com.obnovia.structures.obnovia.ST_CarModel;

/**
 * The interface Car list listener.
 */
public interface CarListListener {
    /**
     * On item clicked.
     *
     * @param car the car
     */
    void onItemClicked(ST_CarModel car);

    /**
     * On remove clicked.
     */
    void onRemoveClicked();
}
