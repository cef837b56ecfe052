package com.obnovia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.CheckBox;

import androidx.work.testing.WorkManagerTestInitHelper;

import com.obnovia.R;
import com.obnovia.TestSupport;
import com.obnovia.backend.BackendStandIn;
import com.obnovia.provider.Contract;
import com.obnovia.provider.ObnoViaDatabase;
import com.obnovia.services.DownloadIntentService;
import com.obnovia.services.DownloadIntentServiceTest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The account id that signedIn writes and that the trip row of the card test belongs to.
     */
    static final String LUCIA = "104729384756102938475";

    private BackendStandIn backend;
    private Application app;

    @Before
    public void setUp() {
        backend = TestSupport.backend();
        app = RuntimeEnvironment.getApplication();
        // The activity schedules WorkManager work, and this initialisation lets that run in tests
        // without a real WorkManager set up.
        WorkManagerTestInitHelper.initializeTestWorkManager(app);
        // The tutorial flag is set before any activity is built, so each test starts with it
        // already set.
        app.getSharedPreferences("obnovia", Context.MODE_PRIVATE).edit().putBoolean("tutorial", true).apply();
        // Every phone has one.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
    }

    // The Google account of the device and the app's own sign-in data.
    static void signedIn(Context context) {
        context.getSharedPreferences("google_sign_in", Context.MODE_PRIVATE).edit().putString("id", LUCIA)
                .putString("idToken", "token-lucia").putString("email", "lucia.martin@mail.example").putString("displayName", "Lucía Martín").apply();
        context.getSharedPreferences("obnovia", Context.MODE_PRIVATE).edit()
                .putString("appUserID", LUCIA).putBoolean("signStatus", true).putString("fuel", "95").apply();
    }

    // As SplashView opens it; what the start checks open (tutorial, system prompts) is set aside.
    private MainActivity open() {
        // After setup the looper is idled so the startup checks run. The empty loop then drops
        // every started activity and activity-for-result, leaving both queues empty for the test.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        while (shadowOf(app).getNextStartedActivity() != null || shadowOf(main).getNextStartedActivityForResult() != null)
            ;
        return main;
    }

    private String next() {
        Intent started = shadowOf(app).getNextStartedActivity();
        // Returns the short class name of an explicit intent, the action of an implicit one such
        // as the share chooser, or null when nothing was started.
        return started == null ? null : started.getComponent() == null ? started.getAction() : started.getComponent().getShortClassName();
    }

    private void option(MainActivity main, int position) {
        // Clicks a drawer menu row by position. The follow-up idle lets the click's posted work
        // run before the test looks at what was started.
        main.mWavyViewHolder.menuView.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Signed out: the user accepts terms and privacy, signs in with the account the host's
    // sign-in screen hands back, is registered on the backend and gets the home cards.
    @Test
    public void signIn_registersTheUserAndShowsTheHomeCards() throws Exception {
        MainActivity main = open();
        assertTrue(main.currentFragment instanceof MainActivityClose);
        ((CheckBox) main.findViewById(R.id.checkBox_tc)).performClick();
        ((CheckBox) main.findViewById(R.id.checkBox_pp)).performClick();
        main.findViewById(R.id.iniciar_sesion).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Pressing the enter button with both boxes ticked opens the drawer, where the sign-in
        // entry waits.
        assertTrue(main.mWavyViewHolder.drawerLayout.isDrawerOpen());

        option(main, 0);
        // Sign-in is started for a result. The test answers it with an intent carrying the account
        // extras, in place of the host's sign-in screen.
        org.robolectric.shadows.ShadowActivity.IntentForResult signIn = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(9001, signIn.requestCode);
        Intent account = new Intent().putExtra("id", "2001").putExtra("idToken", "token-2001")
                .putExtra("email", "marta.gil@mail.example").putExtra("displayName", "Marta Gil");
        shadowOf(main).receiveResult(signIn.intent, Activity.RESULT_OK, account);

        // Registration and token upload run asynchronously, so both rows are awaited before either
        // is read.
        TestSupport.waitFor(() -> backend.store.first("users", "user_id", "2001") != null
                && backend.store.first("fcm_tokens", "user", "2001") != null);
        JSONObject user = backend.store.first("users", "user_id", "2001");
        assertEquals("marta.gil@mail.example", user.getString("email"));
        assertEquals("Marta Gil", user.getString("name"));
        // The push token is stored twice, once on the user row and once in the token table, and
        // both copies must agree.
        assertEquals(user.getString("reg_id"), backend.store.first("fcm_tokens", "user", "2001").getString("token"));
        assertTrue(main.currentFragment instanceof MainActivityOpen);
        assertTrue(main.findViewById(R.id.misviajes).isShown());
        // After sign-in the first drawer entry becomes settings instead of sign-in.
        assertEquals("Settings", main.menuAdapter.getItem(0));
    }

    // A user the backend knows, signing in on a phone that has no user yet, is offered the
    // download of their data.
    @Test
    public void signIn_ofAReturningUser_offersTheDownloadOfTheirData() throws Exception {
        backend.store.insert("users", new JSONObject().put("user_id", "2002").put("email", "pablo.ruiz@mail.example"));
        // Terms and privacy were accepted before, so option 0 starts sign-in straight away without
        // ticking the boxes.
        app.getSharedPreferences("obnovia", Context.MODE_PRIVATE).edit().putBoolean("terminosCondiciones", true).putBoolean("politicaPrivacidad", true).apply();
        MainActivity main = open();
        option(main, 0);
        Intent account = new Intent().putExtra("id", "2002").putExtra("idToken", "token-2002")
                .putExtra("email", "pablo.ruiz@mail.example").putExtra("displayName", "Pablo Ruiz");
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, account);

        // Because the backend already knows the user and the phone has no user yet, a welcome-back
        // dialog offers the download.
        AlertDialog welcome = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.dialog_vuelta_usuario), shadowOf(welcome).getTitle().toString());
        welcome.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Accepting starts the download service. The test builds that service itself and runs
        // onHandleIntent directly, so each page runs in step with the test.
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals("com.obnovia.services.DownloadIntentService", download.getComponent().getClassName());

        // Page 2 of 3 fails once; the retry the dialog offers brings all 250 rows.
        DownloadIntentServiceTest.storeTracking(backend, "2002", 250);
        // Breaking the date format of this one row is what makes page 2 of the download fail.
        backend.store.all("sync_Tracking").get(120).put("sync_date", "01/05/2024");
        Robolectric.buildService(DownloadIntentService.class, download).create().get().onHandleIntent(download);
        shadowOf(Looper.getMainLooper()).idle();
        // The format is restored before the retry is accepted, so the retried page succeeds.
        backend.store.all("sync_Tracking").get(120).put("sync_date", "2024-05-01 11:00:00");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent retry = shadowOf(app).getNextStartedService();
        // The retry restarts at the failed page, not at page 1.
        assertEquals(2, retry.getIntExtra("page", 0));
        Robolectric.buildService(DownloadIntentService.class, retry).create().get().onHandleIntent(retry);
        // All 250 rows reach the local provider, so neither the failure nor the retry may lose or
        // duplicate rows.
        try (Cursor rows = app.getContentResolver().query(Contract.CONTENT_TABLE_INFO_TRACKING, null, "user = ?", new String[]{"2002"}, null)) {
            assertEquals(250, rows.getCount());
        }
    }

    // A user who accepted terms and privacy before ticks only the terms box and enters: the
    // stored privacy acceptance stays and the sign-in starts.
    @Test
    public void signIn_afterTickingOneBox_keepsTheStoredAcceptances() {
        app.getSharedPreferences("obnovia", Context.MODE_PRIVATE).edit().putBoolean("terminosCondiciones", true)
                .putBoolean("politicaPrivacidad", true).apply();
        MainActivity main = open();
        ((CheckBox) main.findViewById(R.id.checkBox_tc)).performClick();
        main.findViewById(R.id.iniciar_sesion).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Ticking only the terms box must not clear the privacy acceptance stored earlier.
        assertTrue(app.getSharedPreferences("obnovia", Context.MODE_PRIVATE).getBoolean("politicaPrivacidad", false));

        option(main, 0);
        assertEquals(9001, shadowOf(main).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void signIn_beforeAcceptingTermsAndPrivacy_showsTheCodesMessage() {
        MainActivity main = open();
        // With nothing accepted, the enter button is disabled.
        assertFalse(main.findViewById(R.id.iniciar_sesion).isEnabled());
        option(main, 0);
        assertEquals(app.getString(R.string.accept_tc_pp), ShadowToast.getTextOfLatestToast());
        // Sign-in is not started, and the toast is the only outcome.
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }

    // Every home card opens its screen once the user is signed in, has trips and lets the app use
    // the location.
    @Test
    public void homeCards_openTheirScreens() throws Exception {
        signedIn(app);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.ANSWER_PHONE_CALLS);
        ContentValues trip = new ContentValues();
        trip.put("user", LUCIA);
        trip.put("start_time", "03/11/2026 08:00:00");
        trip.put("stop_time", "03/11/2026 09:00:00");
        trip.put("events", 10);
        // The trip row goes straight into the local database, so the trip cards pass their
        // no-trips gate.
        new ObnoViaDatabase(app).getWritableDatabase().insert("Trips", null, trip);
        File videos = new File(app.getExternalFilesDir(null), "ObnoVia");
        videos.mkdirs();
        // An empty video file in the app's video folder is there for the recording card, which
        // opens the player.
        new File(videos, "viaje.mp4").createNewFile();
        MainActivity main = open();

        // The two arrays pair up by index: card i must open screens[i]. Adding a card means adding
        // its screen at the same place.
        int[] cards = {R.id.miperfil, R.id.misviajes, R.id.estadisticas, R.id.evolucion, R.id.presupuesto,
                R.id.modelos_predictivos, R.id.seguimiento, R.id.diagnostico, R.id.gasolineras, R.id.control_limites,
                R.id.calculo_trayecto, R.id.aparcamiento, R.id.dondeesta_micoche, R.id.sigueme, R.id.recording,
                R.id.ofertas, R.id.tablon_mensajes, R.id.seguro_coche};
        String[] screens = {".main.ShowProfile", ".main.Viajes_ListaViajesDia", ".main.Puntuacion_Main",
                ".main.Viajes_EvolucionViajes", ".main.Asesor_Mecanico_Main", ".main.Talleres_Modelos_Predictivos",
                ".main.Talleres_Tracking_Options", ".main.Talleres_OBD_Codes", ".main.Estaciones_Servicio",
                ".main.Radares_Show_Available", ".main.Calculation_Trip_Main", ".main.Parking_Show_Available",
                ".main.WhereIsMyCar", ".main.FollowMeMain", ".main.PlayVideoRecorded", ".main.Tablon_Ofertas",
                ".main.Tablon_Mensajes", ".main.Insurance_presentation"};
        for (int i = 0; i < cards.length; i++) {
            main.findViewById(cards[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(screens[i], next());
        }

        // A long press on the start button starts the trip service.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        main.findViewById(R.id.inicia_viaje).performLongClick();
        // With GPS enabled and location granted, a long press starts the on-demand location
        // service.
        assertEquals("com.obnovia.services.LocationServiceOnDemand", shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    // The gates the cards make: signed in for the profile, trips for the trip screens, the location
    // permission for the maps.
    @Test
    public void homeCards_keepTheirGates() {
        signedIn(app);
        // The Google account stays stored but signStatus is false, so the profile gate sees a
        // signed-out user.
        app.getSharedPreferences("obnovia", Context.MODE_PRIVATE).edit().putBoolean("signStatus", false).apply();
        MainActivity main = open();

        main.findViewById(R.id.miperfil).performClick();
        assertNull(next());
        main.findViewById(R.id.evolucion).performClick();
        // No trip rows exist, so the trip screens refuse with a toast instead of opening.
        assertEquals(app.getString(R.string.no_trip_yet), ShadowToast.getTextOfLatestToast());
        assertNull(next());
        main.findViewById(R.id.control_limites).performClick();
        assertNull(next());
        // Location permission is not granted in this test, so the map card shows a dialog instead
        // of opening its screen.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    // Drawer entries when signed in: settings, car data, share, then about; the user stays signed in.
    @Test
    public void drawer_settingsCarDataShareAndAbout() {
        signedIn(app);
        MainActivity main = open();

        option(main, 0);
        assertEquals(".main.SettingsActivity", next());
        option(main, 1);
        assertEquals(".main.CarData.CarUserData", next());
        option(main, 2);
        // Share builds an implicit chooser intent, so next() returns its action and not a class
        // name.
        assertEquals(Intent.ACTION_CHOOSER, next());

        option(main, 3);
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.action_acerca_de), shadowOf(about).getTitle().toString());
        // The about dialog is shown over the signed-in view and does not sign the user out.
        assertTrue(main.currentFragment instanceof MainActivityOpen);
    }

    @Test
    public void drawer_signOut() {
        signedIn(app);
        MainActivity main = open();
        // Position 4 is sign-out only while signed in. It swaps in the signed-out fragment and
        // resets the drawer's first entry.
        option(main, 4);
        assertTrue(main.currentFragment instanceof MainActivityClose);
        assertFalse(main.isSignedIn());
        assertEquals("Sign in", main.menuAdapter.getItem(0));
        // Terms and privacy are to be accepted again.
        assertFalse(app.getSharedPreferences("obnovia", Context.MODE_PRIVATE).getBoolean("terminosCondiciones", true));
    }
}
