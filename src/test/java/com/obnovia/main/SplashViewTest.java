/*
 * Robolectric tests of the splash screen started as the launcher activity. launch stores the user
 * ID and the tutorial flag, then builds SplashView, which asks the backend whether that user may
 * use the app. A user with an "aplication" row in user_permissions goes on to MainActivity; a user
 * without one gets a toast and no activity starts. Both tests wait until the splash finishes.
 */
package com.obnovia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.obnovia.R;
import com.obnovia.TestSupport;
import com.obnovia.backend.BackendStandIn;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashViewTest {

    private BackendStandIn backend;
    private Application app;

    @Before
    public void setUp() {
        backend = TestSupport.backend();
        app = RuntimeEnvironment.getApplication();
    }

    private SplashView launch(String user) {
        // Written before the activity is built, so the values are in place from its first
        // callback.
        app.getSharedPreferences("obnovia", Context.MODE_PRIVATE).edit()
                .putString("appUserID", user).putBoolean("tutorial", true).apply();
        // Same action and category as a launcher tap, aimed at SplashView.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SplashView.class);
        return Robolectric.buildActivity(SplashView.class, launcher).setup().get();
    }

    // A signed-in user the backend lets use the app goes on to the main screen.
    @Test
    public void start_checksThePermissionThenOpensTheMainScreen() throws Exception {
        backend.store.insert("user_permissions", new JSONObject().put("user", "104729384756102938475").put("permission", "aplication"));
        SplashView splash = launch("104729384756102938475");
        TestSupport.waitFor(splash::isFinishing);
        // requests.get(0) holds the permission check, so it must be the first call the splash
        // makes.
        assertEquals("aplication", backend.requests.get(0).json().optString("permission"));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void start_turnsAwayAUserTheBackendDenies() {
        // This user has no permission row in the store.
        SplashView splash = launch("109876543210987654321");
        TestSupport.waitFor(splash::isFinishing);
        assertEquals(app.getString(R.string.toast_invalid_user), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
