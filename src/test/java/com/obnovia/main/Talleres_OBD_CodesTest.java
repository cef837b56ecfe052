/*
 * Robolectric tests for the screen that reads OBD trouble codes. The start button makes the screen
 * start ObdReaderService. runStartedService() then builds and runs that service the way the system
 * would and drains the main looper, so the screen sees the outcome. The device state the service
 * reads is set up beforehand in the "obd_device" preferences. One test reads two codes, shows them
 * and mails them; the other has no device and checks the retries before the failure view.
 */
package com.obnovia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.obnovia.R;
import com.obnovia.TestSupport;
import com.obnovia.backend.MailReceiver;
import com.obnovia.external.obdReader.service.ObdReaderService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class Talleres_OBD_CodesTest {

    private Application app;

    @Before
    public void setUp() {
        // The returned backend is not needed here; the call only prepares the backend the request
        // mail goes through.
        TestSupport.backend();
        MailReceiver.mails().clear();
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("obnovia", Context.MODE_PRIVATE).edit().putString("appUserID", "u1").putString("personName", "Ana").apply();
    }

    // The system runs the reader service the screen started, as a device would.
    private void runStartedService(Talleres_OBD_Codes screen) {
        // Takes the next started-service intent off the queue and checks that it targets
        // ObdReaderService, so each call consumes exactly one start.
        Intent started = shadowOf(screen).getNextStartedService();
        assertEquals(ObdReaderService.class.getName(), started.getComponent().getClassName());
        // create() followed by startCommand runs the service's start path; the idle then delivers
        // whatever it posted back to the screen.
        Robolectric.buildService(ObdReaderService.class, started).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    // The car's adapter reports two stored codes: both are shown and mailed in the report.
    @Test
    public void obdCodes_readShownAndMailed() {
        // Sets a connected device with a running engine and two stored codes, separated by a
        // comma.
        app.getSharedPreferences("obd_device", Context.MODE_PRIVATE).edit().putBoolean("connected", true).putInt("rpm", 800)
                .putString("trouble_codes", "P0300,P0171").apply();
        Talleres_OBD_Codes screen = Robolectric.buildActivity(Talleres_OBD_Codes.class, new Intent(app, Talleres_OBD_Codes.class)).setup().get();
        screen.findViewById(R.id.Boton_OBD_Start).performClick();
        runStartedService(screen);

        assertEquals(View.VISIBLE, screen.findViewById(R.id.obd_fault_detected).getVisibility());
        assertEquals("Se han detectado 2 códigos de avería", ((TextView) screen.findViewById(R.id.errors_detected)).getText().toString());
        // Each code is followed by two spaces, the last one included.
        assertEquals("P0300  P0171  ", ((TextView) screen.findViewById(R.id.fault_codes)).getText().toString());

        screen.findViewById(R.id.Boton_OBD_Request).performClick();
        Map<String, String> mail = Talleres_New_RequestTest.waitForMail("Error Código OBD");
        assertEquals("requests@mail.example", mail.get("to"));
        // In the mail the codes are joined by newlines under the #Causa line and followed by a
        // blank line before #Detail.
        assertTrue(mail.get("body"), mail.get("body").contains("#Causa: P0300\nP0171\n\n#Detalle: Error OBD Detectado"));
    }

    // With no adapter the reader is restarted three times, then the failure screen shows.
    @Test
    public void noAdapter_retriesThreeTimesThenFails() {
        // No "obd_device" preferences are written, so each reader run fails to connect.
        Talleres_OBD_Codes screen = Robolectric.buildActivity(Talleres_OBD_Codes.class, new Intent(app, Talleres_OBD_Codes.class)).setup().get();
        screen.findViewById(R.id.Boton_OBD_Start).performClick();
        // The first start and three retries each fail without showing the failure view.
        for (int i = 0; i < 3; i++) {
            runStartedService(screen);
            assertEquals(View.GONE, screen.findViewById(R.id.obd_comms_fail).getVisibility());
        }
        // The fourth failed run shows the failure view.
        runStartedService(screen);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.obd_comms_fail).getVisibility());
        assertEquals(app.getString(R.string.txt_obd_error_connection), ((TextView) screen.findViewById(R.id.comms_status)).getText().toString());
        // No further start is queued after the failure view, which shows the retries have stopped.
        assertEquals(null, shadowOf(screen).getNextStartedService());
    }
}
