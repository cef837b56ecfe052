package com.obnovia;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obnovia.backend.BackendStandIn;

import java.util.function.BooleanSupplier;

/**
 * Shared by the tests: the backend stand-in, emptied for each test, and waiting for work that
 * runs on other threads (Volley, AsyncTask, workers) while the main looper is idled.
 */
public class TestSupport {

    public static BackendStandIn backend() {
        BackendStandIn backend = BackendStandIn.start();
        backend.reset();
        return backend;
    }

    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not met in time");
    }
}
