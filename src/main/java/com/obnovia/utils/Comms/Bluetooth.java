/*
 * Static helpers over the default BluetoothAdapter. Each call looks the adapter up again, so no
 * state is kept between calls and they may run in any order. A missing adapter or a
 * SecurityException leaves the list empty or the adapter as it was, and the exception is only
 * printed.
 */
package com.obnovia.utils.Comms;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;

/**
 * The phone's Bluetooth adapter.
 */
public class Bluetooth {

    /**
     * The paired devices, one entry each: the name, a line break and the MAC address. Empty when
     * the phone has no Bluetooth, it is off, or the app may not read the pairings.
     */
    @SuppressLint("MissingPermission")
    public static ArrayList getPairedDevices() {
        // The method returns a raw ArrayList, but only strings built below go into it. If getName
        // returns null, string concatenation writes "null" at the start of that entry.
        ArrayList<String> list = new ArrayList<>();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null)
            return list;
        try {
            for (BluetoothDevice device : adapter.getBondedDevices())
                list.add(device.getName() + "\n" + device.getAddress());
        } catch (SecurityException e) {
            // Entries added before the exception stay in the returned list.
            e.printStackTrace();
        }
        return list;
    }

    // Switches the adapter on; nothing happens on a phone without Bluetooth or when the app may not.
    @SuppressLint("MissingPermission")
    public static void onBluetooth() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        try {
            if (adapter != null && !adapter.isEnabled())
                adapter.enable();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors onBluetooth: it disables the adapter only when it is on, and a refused permission is
     * swallowed.
     */
    @SuppressLint("MissingPermission")
    public static void offBluetooth() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        try {
            if (adapter != null && adapter.isEnabled())
                adapter.disable();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }
}
