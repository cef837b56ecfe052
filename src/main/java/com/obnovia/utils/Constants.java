/*
 * App-wide constants read through static access; none is computed at runtime.
 */
package com.obnovia.utils;

public class Constants {

    // Seconds that a Directions request may take to connect.
    public static final long TIMEOUT_DIRECTION = 10;
}
