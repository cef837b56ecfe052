/*
 * Robolectric tests of the settings screen. Each one taps a row of its PreferenceFragment list and
 * checks what follows: the radar worker scheduled or cancelled in a test WorkManager, the
 * Bluetooth screen started, or the app restarted in another language. setUp provides a signed-in
 * user with the tutorial flag set and runs checkInitialPreferences, so the settings hold their
 * starting values before the activity is built. The default Locale is saved when the test object
 * is made and put back after each test, because the language test changes it.
 */
package com.obnovia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.widget.ListView;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.obnovia.utils.commonFunctions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Captured when the test object is created, before any test can change the default.
     */
    private final Locale locale = Locale.getDefault();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Runs before the activity is built, so the worker the radar switch enqueues goes to
        // WorkManager's test instance, whose states radarWork can read.
        WorkManagerTestInitHelper.initializeTestWorkManager(app);
        MainActivityTest.signedIn(app);
        app.getSharedPreferences("obnovia", Context.MODE_PRIVATE).edit().putBoolean("tutorial", true).apply();
        commonFunctions.checkInitialPreferences(app, false);
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    // As the drawer's "Ajustes" opens it; a tap on a row of the settings list.
    private static ListView tap(SettingsActivity settings, String key) {
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        ListView list = fragment.getView().findViewById(android.R.id.list);
        // Compares each adapter item with the Preference for the key by identity and clicks the
        // row at that position; a key with no row clicks nothing.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (fragment.findPreference(key) == list.getAdapter().getItem(i))
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        }
        // Idled so that dialogs and tasks posted by the click exist before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    private List<WorkInfo> radarWork() throws Exception {
        // Blocks on the future for all work tagged "Radares"; both assertions read its first
        // entry.
        return WorkManager.getInstance(app).getWorkInfosByTag("Radares").get();
    }

    @Test
    public void radarSwitch_schedulesAndCancelsTheRadarWorker() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class)).setup().get();
        tap(settings, "radares");
        assertEquals(WorkInfo.State.ENQUEUED, radarWork().get(0).getState());
        // Turning radars on also shows a dialog.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        tap(settings, "radares");
        assertEquals(WorkInfo.State.CANCELLED, radarWork().get(0).getState());
        assertFalse(commonFunctions.getActivityValue(app, "radarActivo"));
    }

    // The car's Bluetooth device is chosen on its own screen.
    @Test
    public void bluetoothDevice_opensItsScreen() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class)).setup().get();
        tap(settings, "bluetooth_device");
        assertEquals(Bluetooth_Main.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    // Choosing English restarts the main screen, which then shows its menu in English.
    @Test
    public void language_recreatesTheMainScreenInThatLanguage() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class)).setup().get();
        tap(settings, "idioma");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Position 1 of the dialog's list selects English, going by the assertion that follows.
        dialog.getListView().performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();

        // The settings screen finishes and a new MainActivity is started; the test builds that
        // activity from the very intent captured.
        assertTrue(settings.isFinishing());
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertEquals("Settings", main.menuAdapter.getItem(0));
    }
}
