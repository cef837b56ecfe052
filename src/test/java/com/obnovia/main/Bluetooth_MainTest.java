/*
 * Checks that Bluetooth_Main opens a device picker as soon as it starts and lists the bonded
 * devices. Tapping one stores its address under bluetoothMAC in the obnovia preferences and
 * finishes the screen.
 */
package com.obnovia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.obnovia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class Bluetooth_MainTest {

    @Test
    public void thePickedPairedDeviceBecomesTheCarsDevice() {
        Application app = RuntimeEnvironment.getApplication();
        // Without BLUETOOTH_CONNECT granted, reading bonded devices and their names can be refused
        // on newer API levels.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName("Coche");
        // One bonded device, so the picker's position 0 is this device.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));

        Bluetooth_Main screen = Robolectric.buildActivity(Bluetooth_Main.class, new Intent(app, Bluetooth_Main.class)).setup().get();
        Dialog devices = ShadowDialog.getLatestDialog();
        ListView list = devices.findViewById(R.id.listview_bt);
        // populateItems makes the ListView create its item views, so performItemClick has a row at
        // position 0 to click.
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(0);

        assertEquals("00:11:22:33:44:55", app.getSharedPreferences("obnovia", Context.MODE_PRIVATE).getString("bluetoothMAC", null));
        assertTrue(screen.isFinishing());
    }
}
