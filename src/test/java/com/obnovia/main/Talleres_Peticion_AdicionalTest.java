package com.obnovia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.obnovia.R;
import com.obnovia.TestSupport;
import com.obnovia.backend.BackendStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Talleres_Peticion_AdicionalTest {

    private BackendStandIn backend;
    private Context context;

    @Before
    public void setUp() {
        backend = TestSupport.backend();
        context = RuntimeEnvironment.getApplication();
        // apply() updates the in-memory preferences at once, so the screen created right after
        // reads this user id in its own lookups.
        context.getSharedPreferences("obnovia", Context.MODE_PRIVATE).edit().putString("appUserID", "usuario-1").apply();
    }

    // The push "problema adicional" opens the screen with the order and an empty incident id.
    private Talleres_Peticion_Adicional open() {
        // With an empty incident id the tests still expect the incident stored under id "12" to be
        // loaded, since status() reads that row.
        Intent intent = new Intent(context, Talleres_Peticion_Adicional.class).putExtra("order_id", "1002").putExtra("incident_id", "");
        Talleres_Peticion_Adicional activity = Robolectric.buildActivity(Talleres_Peticion_Adicional.class, intent).setup().get();
        // The layout turns visible only once the backend reply has been handled, so the asserts
        // below run on loaded data, not on the empty layout.
        TestSupport.waitFor(() -> activity.findViewById(R.id.layout_aditional_orders).getVisibility() == View.VISIBLE);
        assertEquals("Pastillas delanteras", ((TextView) activity.findViewById(R.id.dCause)).getText().toString());
        assertEquals("1d 1h 30m", ((TextView) activity.findViewById(R.id.tiempo_estimado_new_order)).getText().toString());
        return activity;
    }

    private String status() {
        // The row is read afresh on each call so that waitFor sees the status the screen's request
        // writes; optString gives "" when the field is absent, so equals simply stays false until
        // it appears.
        return backend.store.first("order_incidents", "id", "12").optString("status");
    }

    @Test
    public void extraWork_acceptedWithTheSwitch() {
        Talleres_Peticion_Adicional activity = open();
        ((Switch) activity.findViewById(R.id.aceptar_peticion)).setChecked(true);
        // Checking the switch raises a confirmation dialog, and confirm() answers it before the
        // status is polled.
        Talleres_New_RequestTest.confirm();
        TestSupport.waitFor(() -> status().equals("Aceptada"));
    }

    @Test
    public void extraWork_rejectedOnLeavingWithTheSwitchOff() {
        Talleres_Peticion_Adicional activity = open();
        // Leaving while the switch is still off is treated as turning the request down.
        activity.findViewById(R.id.botonSalir).performClick();
        Talleres_New_RequestTest.confirm();
        TestSupport.waitFor(() -> status().equals("Rechazada"));
        assertTrue(ShadowToast.showedToast("Petición adicional rechazada"));
        // After the rejection the switch stays off and no dialog is left open.
        assertFalse(((Switch) activity.findViewById(R.id.aceptar_peticion)).isChecked());
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    // Switching on and answering NO turns the switch back off without asking a second time.
    @Test
    public void extraWork_noAfterSwitchingOnAsksOnce() {
        Talleres_Peticion_Adicional activity = open();
        ((Switch) activity.findViewById(R.id.aceptar_peticion)).setChecked(true);
        // The dialog raised by checking the switch is kept so that assertSame below can show that
        // unchecking the switch opened no second dialog.
        AlertDialog asked = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        asked.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // idle runs the main-thread work the NO answer posted, such as resetting the switch.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(((Switch) activity.findViewById(R.id.aceptar_peticion)).isChecked());
        assertSame(asked, ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(asked.isShowing());
    }

    // The tab of extra work opens one incident of the order; one of another order is not shown.
    @Test
    public void extraWork_incidentOfAnotherOrderIsNotShown() {
        // Incident "11" with order 1002 is expected to show the error message and keep the request
        // layout hidden.
        Intent intent = new Intent(context, Talleres_Peticion_Adicional.class).putExtra("order_id", "1002").putExtra("incident_id", "11");
        Talleres_Peticion_Adicional activity = Robolectric.buildActivity(Talleres_Peticion_Adicional.class, intent).setup().get();
        TestSupport.waitFor(() -> activity.findViewById(R.id.mensaje_error).getVisibility() == View.VISIBLE);
        assertTrue(activity.findViewById(R.id.layout_aditional_orders).getVisibility() != View.VISIBLE);
    }
}
