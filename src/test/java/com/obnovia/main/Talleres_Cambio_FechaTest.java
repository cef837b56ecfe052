/*
 * Robolectric tests for the two screens opened from a workshop's date-change notification. In
 * Talleres_Cambio_Fecha the user can propose another date, accept the workshop's date or delete
 * the request. Talleres_Aceptar_Fecha confirms the workshop's date after a delay. Each test builds
 * its activity from push(), acts on the views, accepts the dialog through
 * Talleres_New_RequestTest.confirm(), then polls the backend store through order() and the mail
 * list through mail(), because the screens finish their work off the test thread. setUp resets the
 * shared state the screens read: the backend, the static mail list and the user identity in the
 * "obnovia" preferences.
 */
package com.obnovia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.Switch;

import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;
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

import java.time.Duration;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class Talleres_Cambio_FechaTest {

    private BackendStandIn backend;
    private Context context;

    @Before
    public void setUp() {
        // Both the screens and order() use this backend, so the order rows the screens change can
        // be read back from its store.
        backend = TestSupport.backend();
        // The mail list is static and outlives a test, so it is emptied here; mail() depends on
        // the list holding exactly the mails of the current test.
        MailReceiver.mails().clear();
        context = RuntimeEnvironment.getApplication();
        // The screens take the user ID and display name from these preferences; the name ends up
        // in the deletion mail body.
        context.getSharedPreferences("obnovia", Context.MODE_PRIVATE).edit().putString("appUserID", "usuario-1")
                .putString("personName", "Ana Pérez").apply();
    }

    // The extras FCMIntentService puts on the date-change notification's actions.
    private Intent push(Class<?> screen) {
        // The order_id must match the row order() reads, correo is the address mail() checks, and
        // fecha is the workshop's date that later asserts compare against, with its time carried
        // into the stored values.
        return new Intent(context, screen).putExtra("taller", "Talleres Ejemplo Centro").putExtra("fecha", "22/12/2026 10:30")
                .putExtra("wsid", "1").putExtra("order_id", "1003").putExtra("correo", "taller1@workshop-mail.example");
    }

    private JSONObject order() {
        // Returns null once the row is gone, which is what dateChange_deletesTheRequest waits for.
        return backend.store.first("workshop_orders", "order_id", "1003");
    }

    private Map<String, String> mail() {
        // Waits for the list to hold exactly one mail, then takes that one.
        TestSupport.waitFor(() -> MailReceiver.mails().size() == 1);
        Map<String, String> mail = MailReceiver.mails().get(0);
        // Every mail these date-change screens send goes to the workshop address taken from the
        // push extras.
        assertEquals("taller1@workshop-mail.example", mail.get("to"));
        return mail;
    }

    @Test
    public void dateChange_proposesAnotherDate() {
        Talleres_Cambio_Fecha activity = Robolectric.buildActivity(Talleres_Cambio_Fecha.class, push(Talleres_Cambio_Fecha.class)).setup().get();
        SingleDateAndTimePicker picker = activity.findViewById(R.id.calendario_cambio_fecha);
        ((DatePicker) picker.getChildAt(0)).updateDate(2026, 11, 23);
        activity.findViewById(R.id.cambio_fecha_salir).performClick();
        Talleres_New_RequestTest.confirm();
        // The proposed date is stored as yyyy-MM-dd HH:mm:ss, and the time 10:30 is kept from the
        // pushed date because only the day was changed.
        TestSupport.waitFor(() -> "2026-12-23 10:30:00".equals(order().optString("proposed_date")));
        assertTrue(mail().get("body").contains("el cliente a seleccionado el día 23/12/2026 10:30."));
        assertTrue(activity.isFinishing());
    }

    // A date before the workshop's is not allowed: the picker goes back to the workshop's date.
    @Test
    public void dateChange_acceptsTheWorkshopDate() {
        Talleres_Cambio_Fecha activity = Robolectric.buildActivity(Talleres_Cambio_Fecha.class, push(Talleres_Cambio_Fecha.class)).setup().get();
        SingleDateAndTimePicker picker = activity.findViewById(R.id.calendario_cambio_fecha);
        ((DatePicker) picker.getChildAt(0)).updateDate(2026, 11, 20);
        activity.findViewById(R.id.cambio_fecha_salir).performClick();
        Talleres_New_RequestTest.confirm();
        TestSupport.waitFor(() -> order().has("date_accepted"));
        // The accepted order records the workshop ID from the "wsid" extra.
        assertEquals("1", order().optString("ws_id"));
        assertTrue(mail().get("body").contains("ha aceptado su propuesta de cambio de fecha para la recepción del vehículo el día  22/12/2026 10:30"));
    }

    @Test
    public void dateChange_deletesTheRequest() {
        Talleres_Cambio_Fecha activity = Robolectric.buildActivity(Talleres_Cambio_Fecha.class, push(Talleres_Cambio_Fecha.class)).setup().get();
        ((Switch) activity.findViewById(R.id.cancel_service)).setChecked(true);
        Talleres_New_RequestTest.confirm();
        TestSupport.waitFor(() -> order() == null);
        Map<String, String> mail = mail();
        assertEquals("Petición Eliminada", mail.get("subject"));
        assertTrue(mail.get("body").contains("Ana Pérez ha eliminado su petición de servicio número <b>1003</b>"));
    }

    // The notification's "Aceptar" action: after ten seconds the date is confirmed and mailed.
    @Test
    public void acceptDate_confirmsAfterTenSeconds() {
        Talleres_Aceptar_Fecha activity = Robolectric.buildActivity(Talleres_Aceptar_Fecha.class, push(Talleres_Aceptar_Fecha.class)).setup().get();
        // idleFor moves the main looper's clock forward; after 9 seconds nothing is written yet,
        // and the next second crosses the 10-second mark.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertNull(order().optString("reception_date", null));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestSupport.waitFor(() -> order().has("reception_date") && order().has("date_accepted"));
        assertEquals("2026-12-22 10:30:00", order().optString("date_accepted"));
        TestSupport.waitFor(() -> MailReceiver.mails().size() == 1);
        // This mail is addressed to a different recipient than the correo extra, so it is read
        // directly instead of through mail() and its address check.
        assertEquals("contact@workshop-mail.example", MailReceiver.mails().get(0).get("to"));
        assertTrue(activity.isFinishing());
    }
}
