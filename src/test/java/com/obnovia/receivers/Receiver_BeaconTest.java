/*
 * Sends BOOT_COMPLETED to the app's own receivers. It checks that BeaconDetectionService starts
 * only when a beacon address is stored under "beaconRegistered" in the "obnovia" preferences.
 */
package com.obnovia.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.obnovia.services.BeaconDetectionService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Receiver_BeaconTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private void boot() {
        // setPackage limits delivery to this app's receivers. Idling the main looper runs their
        // onReceive before the checks.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    // With a beacon registered, the broadcast starts the beacon watcher.
    @Test
    public void broadcast_startsTheBeaconService() {
        app.getSharedPreferences("obnovia", Context.MODE_PRIVATE).edit().putString("beaconRegistered", "C4:7C:8D:6A:12:3F").apply();
        boot();
        // The service started by the receiver is taken from the application's queue of started
        // services.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BeaconDetectionService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void withoutABeacon_nothingStarts() {
        boot();
        // With no beacon stored, the queue stays empty and this returns null.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
