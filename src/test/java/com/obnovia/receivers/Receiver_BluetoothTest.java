/*
 * Checks that the Bluetooth receiver registered in the manifest keeps a running trip when the
 * car's device connects and ends it when the device disconnects. The test first stores a car row
 * and the saved preferences, all naming the same MAC as the device in the broadcasts. The helper
 * sends each state change and then runs the main looper, so the receiver has handled it before the
 * assertions read the results.
 */
package com.obnovia.receivers;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.obnovia.provider.ObnoViaDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Receiver_BluetoothTest {

    // What the system sends when the car's Bluetooth device changes state, delivered to the
    // manifest's receiver.
    private void connectionState(Application app, BluetoothDevice device, int state) {
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, state).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        // Delivery is queued on the main looper; without idling it, the assertions would run
        // before the receiver had seen the broadcast.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theCarsDeviceConnectingKeepsTheRunningTripAndDisconnectingEndsIt() {
        Application app = RuntimeEnvironment.getApplication();
        String mac = "00:11:22:33:44:55";
        ContentValues car = new ContentValues();
        car.put("id", 1);
        car.put("device_mac", mac);
        // The car row's device_mac and the bluetoothMAC preference are the same value as the
        // broadcast device.
        new ObnoViaDatabase(app).getWritableDatabase().insert("tbl_car", null, car);
        // commit() writes synchronously, so the values are stored before the first broadcast is
        // sent.
        app.getSharedPreferences("obnovia", Context.MODE_PRIVATE).edit().putString("appUserID", "u1")
                .putString("bluetoothMAC", mac).putBoolean("statusTrip", true).commit();
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);

        connectionState(app, device, BluetoothAdapter.STATE_CONNECTING);
        connectionState(app, device, BluetoothAdapter.STATE_CONNECTED);
        // A null result means neither connecting event started an activity.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(app.getSharedPreferences("obnovia", Context.MODE_PRIVATE).getBoolean("statusTrip", false));

        connectionState(app, device, BluetoothAdapter.STATE_DISCONNECTED);
        // If the disconnect started no activity, this line throws NullPointerException rather than
        // failing the assertion.
        assertTrue(shadowOf(app).getNextStartedActivity().getBooleanExtra("close_activity", false));
    }
}
