package com.obnovia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.obnovia.R;
import com.obnovia.TestSupport;
import com.obnovia.backend.BackendStandIn;
import com.obnovia.backend.MailReceiver;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class InsuranceQuestionsTest {

    private BackendStandIn backend;
    private Application app;

    @Before
    public void setUp() {
        backend = TestSupport.backend();
        // Mails are kept in a shared list, so without clearing it the size checks could count
        // mails from an earlier test.
        MailReceiver.mails().clear();
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("obnovia", Context.MODE_PRIVATE).edit().putString("appUserID", "u1")
                .putString("matricula", "1234BCD").putString("vehicle", "SEAT").putString("model", "SEAT Ibiza Style 95")
                .putString("poliza", "778899").putString("insuranceCompany", "Mapfre").apply();
    }

    // The user fills the three tabs, last one first, as a swipe through them would leave them.
    static Insurance_Questions openAndFill(Intent intent, String dni) {
        Insurance_Questions q = Robolectric.buildActivity(Insurance_Questions.class, intent).setup().get();
        ViewPager pager = q.findViewById(R.id.insurance_container);
        // ViewPager creates a tab's fragment only near the current item; idling the main looper
        // lets that transaction finish so the static fields below point to live views.
        pager.setCurrentItem(2);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Dates are typed day-month-year with dashes; the last test shows slashes are refused at
        // send time.
        Insurance_Complementary.editDateEfecto.setText("01-03-2025");
        Insurance_Complementary.editPrecio.setText("420");
        pager.setCurrentItem(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Insurance_Data.editDNI.setText(dni);
        Insurance_Data.editDateNacimiento.setText("15-05-1985");
        Insurance_Data.editDateCarnet.setText("20-06-2004");
        Insurance_Data.editZonaExpedicion.setText("España");
        Insurance_Data.editEstadoCivil.setText("Casado/a");
        // Checked, the policy holder's sex is sent as 1 and mailed as "Mujer", as the first test
        // asserts.
        Insurance_Data.sexoTomador.setChecked(true);
        pager.setCurrentItem(0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Insurance_Vehicle.editDateMatriculacion.setText("10-01-2019");
        Insurance_Vehicle.editDateCompra.setText("15-02-2019");
        Insurance_Vehicle.editCP.setText("28013");
        Insurance_Vehicle.editNumberKilometer.setText("15000");
        Insurance_Vehicle.garage.setText("Garaje individual");
        return q;
    }

    // The home card opens the presentation the first time; its button opens the form, which is
    // sent: the request is stored on the backend and mailed to the offers address.
    @Test
    public void insuranceQuote_sentStoredAndMailed() throws Exception {
        Insurance_presentation presentation = Robolectric.buildActivity(Insurance_presentation.class,
                new Intent(app, Insurance_presentation.class)).setup().get();
        presentation.findViewById(R.id.buttonAcceso).performClick();
        assertTrue(presentation.isFinishing());
        Intent next = shadowOf(presentation).getNextStartedActivity();
        assertEquals(Insurance_Questions.class.getName(), next.getComponent().getClassName());

        Insurance_Questions q = openAndFill(next, "12345678Z");
        // The model field is prefilled from the "vehicle" preference, not from "model".
        assertEquals("SEAT", Insurance_Vehicle.editVehicleModel.getText().toString());
        // a checked switch is sent as 1 and mailed as "No": "No" stands on its checked side
        for (android.widget.Switch answer : new android.widget.Switch[]{Insurance_Vehicle.remolque, Insurance_Data.tomador,
                Insurance_Data.propietario, Insurance_Data.conductorOcasional, Insurance_Complementary.seguroActual}) {
            // The label read is the view just after the switch in the same row, at its index plus
            // one.
            android.view.ViewGroup row = (android.view.ViewGroup) answer.getParent();
            assertEquals("No", ((android.widget.TextView) row.getChildAt(row.indexOfChild(answer) + 1)).getText().toString());
        }
        q.findViewById(R.id.buttonOferta).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Sending happens only after the dialog's positive button; idling then runs the posted
        // work so the finish and the stored row can be checked.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertTrue(q.isFinishing());
        JSONObject stored = backend.store.first("insurance_requests", "user_id", "u1");
        assertEquals("1234BCD", stored.getString("matricula"));
        assertEquals("12345678Z", stored.getString("dni"));
        // The birth date typed day-month-year comes back year-month-day, and the postal code typed
        // as text is stored as a number.
        assertEquals("1985-05-15", stored.getString("fecha_nacimiento"));
        assertEquals(28013, stored.getInt("codigo_postal"));
        assertEquals(1, stored.getInt("sexo"));

        // The mail is sent off the main thread, so it is awaited rather than read at once.
        TestSupport.waitFor(() -> MailReceiver.mails().size() == 1);
        Map<String, String> mail = MailReceiver.mails().get(0);
        assertEquals("offers@mail.example", mail.get("to"));
        assertEquals("copy@mail.example", mail.get("cc"));
        assertEquals("[ObnoVia] Propuesta de Seguro", mail.get("subject"));
        assertTrue(mail.get("body").contains("12345678Z"));
        assertTrue(mail.get("body").contains("Mujer"));
        // A literal "#matricula" would mean a template placeholder was left unreplaced.
        assertFalse(mail.get("body").contains("#matricula"));
        // After a successful send "seguro" is set to false and "insuranceFirstTime" to true.
        assertFalse(app.getSharedPreferences("obnovia", Context.MODE_PRIVATE).getBoolean("seguro", true));
        assertTrue(app.getSharedPreferences("obnovia", Context.MODE_PRIVATE).getBoolean("insuranceFirstTime", false));
    }

    // A NIF with the wrong check letter and a licence taken before 18 are refused on the driver tab;
    // a second request for the same plate is refused by the backend.
    @Test
    public void invalidNifAndAge_refused_secondRequestRefused() throws Exception {
        // The DNI check letter is the number mod 23 looked up in the standard letter table:
        // 12345678 mod 23 = 14, giving Z, so this A fails while the Z used elsewhere passes.
        Insurance_Questions q = openAndFill(new Intent(app, Insurance_Questions.class), "12345678A");
        ViewPager pager = q.findViewById(R.id.insurance_container);
        q.findViewById(R.id.buttonOferta).performClick();
        assertEquals("DNI no válido", Insurance_Data.DNI.getHelperText().toString());
        // The faulty field sends the pager back to the driver tab, index 1.
        assertEquals(1, pager.getCurrentItem());

        // An NIE's leading X counts as 0: 1234567 mod 23 = 19, letter L, so this passes and the
        // next refusal must come from the dates.
        Insurance_Data.editDNI.setText("X1234567L");
        // This licence date falls fewer than 18 years after the birth date, and the helper text
        // lands on the birth-date field.
        Insurance_Data.editDateCarnet.setText("20-06-2001");
        q.findViewById(R.id.buttonOferta).performClick();
        assertEquals("Diferencia fechas < de 18 años", Insurance_Data.DateNacimiento.getHelperText().toString());
        // Both refusals come before any confirmation dialog, so nothing reaches the store.
        assertTrue(backend.store.all("insurance_requests").isEmpty());

        // A row for the same user and plate already exists, which the backend refuses as a repeat
        // request.
        backend.store.insert("insurance_requests", new JSONObject().put("user_id", "u1").put("matricula", "1234BCD"));
        Insurance_Data.editDateCarnet.setText("20-06-2004");
        q.findViewById(R.id.buttonOferta).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The refusal keeps the form open, shows a toast and adds no second row.
        assertFalse(q.isFinishing());
        assertTrue(org.robolectric.shadows.ShadowToast.showedToast("Solicitud ofertas ya enviada"));
        assertEquals(1, backend.store.all("insurance_requests").size());
    }

    // A policy number as the car form keeps it, with letters and separators, is sent and mailed as is.
    @Test
    public void policyWithLetters_sentAsTyped() throws Exception {
        // Replaces the policy number seeded in setUp before the form opens.
        app.getSharedPreferences("obnovia", Context.MODE_PRIVATE).edit().putString("poliza", "MP-778899/A").apply();
        Insurance_Questions q = openAndFill(new Intent(app, Insurance_Questions.class), "12345678Z");
        q.findViewById(R.id.buttonOferta).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(q.isFinishing());
        // numero_poliza keeps its letters, dash and slash unchanged.
        assertEquals("MP-778899/A", backend.store.first("insurance_requests", "user_id", "u1").getString("numero_poliza"));
        TestSupport.waitFor(() -> MailReceiver.mails().size() == 1);
        assertTrue(MailReceiver.mails().get(0).get("body").contains("MP-778899/A"));
    }

    // A start date typed with slashes can't be read: nothing is sent and the form stays open.
    @Test
    public void unreadableDate_sendsNothing() {
        Insurance_Questions q = openAndFill(new Intent(app, Insurance_Questions.class), "12345678Z");
        // Only the start date is overwritten after a full fill, so it is the single fault.
        Insurance_Complementary.editDateEfecto.setText("01/03/2025");
        q.findViewById(R.id.buttonOferta).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The unreadable date is caught after confirmation; the form stays open and nothing is
        // stored.
        assertFalse(q.isFinishing());
        assertTrue(org.robolectric.shadows.ShadowToast.showedToast("Fecha no válida"));
        assertTrue(backend.store.all("insurance_requests").isEmpty());
    }
}
