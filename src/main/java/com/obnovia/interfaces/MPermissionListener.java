/*
 * Receives a permission request's result; denial passes the permissions not granted.
 */
package com.obnovia.interfaces;

import java.util.ArrayList;

public interface MPermissionListener {
    void onPermissionGranted();
    void onPermissionDenied(ArrayList<String> notGrantedList);
}
