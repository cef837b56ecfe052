/*
 * Robolectric tests of the offers board. setUp places the user in Madrid, adds a car through
 * Talleres_New_RequestTest.withCar and empties MailReceiver's mails, so the redeem test waits only
 * for the mail it causes. openBoard builds the board and returns its list once the adapter is set
 * and the message view has gone. A tap on an offer either starts Talleres_New_Request with the
 * offer's code, which is then sent as a request mail, or shows a toast when a workshop order with
 * that code is under way.
 */
package com.obnovia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class Tablon_OfertasTest {

    private BackendStandIn backend;
    private Application app;

    @Before
    public void setUp() {
        backend = TestSupport.backend();
        MailReceiver.mails().clear();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Radares_Show_AvailableTest.setPosition(app, 40.4168, -3.7038);
        Talleres_New_RequestTest.withCar(app);
    }

    static ListView openBoard(Application app) {
        Tablon_Ofertas board = Robolectric.buildActivity(Tablon_Ofertas.class, new Intent(app, Tablon_Ofertas.class)).setup().get();
        ListView list = board.findViewById(R.id.listView);
        // The wait needs both the adapter and the hidden message view, so a board that is still
        // loading is not read.
        TestSupport.waitFor(() -> list.getAdapter() != null && board.findViewById(R.id.mensaje_tablon_ofertas).getVisibility() == View.GONE);
        return list;
    }

    // In Madrid the board shows the one active offer near by; redeeming it sends its request.
    @Test
    public void offersNearPosition_redeemIntoRequest() {
        ListView list = openBoard(app);
        assertEquals(1, list.getAdapter().getCount());
        // TestSupport.layout returns the laid-out list, whose first child carries the offer's
        // price.
        assertEquals("59.90", ((TextView) TestSupport.layout(list).getChildAt(0).findViewById(R.id.precio)).getText().toString());
        // A null view is enough here: the click reaches the item listener with position 0.
        list.performItemClick(null, 0, 0);
        Intent redeem = shadowOf(app).getNextStartedActivity();
        assertEquals(Talleres_New_Request.class.getName(), redeem.getComponent().getClassName());
        assertEquals("OF-ACEITE-01", redeem.getStringExtra("offerCode"));

        Talleres_New_Request request = Talleres_New_RequestTest.open(redeem);
        assertEquals(View.VISIBLE, request.findViewById(R.id.view_confirm).getVisibility());
        request.findViewById(R.id.boton_enviar).performClick();
        Talleres_New_RequestTest.confirm();
        Map<String, String> mail = Talleres_New_RequestTest.waitForMail("Petición Consulta");
        // The body is passed as the failure message, so a mismatch shows the whole mail.
        assertTrue(mail.get("body"), mail.get("body").contains("#Causa: Ofertas\n#Detalle: Canjear Oferta\n#Observaciones: Aceite sintético"));
        assertTrue(mail.get("body").contains("#Codigo oferta: OF-ACEITE-01"));
    }

    // An offer whose order is under way counts as redeemed and opens no request.
    @Test
    public void redeemedOffer_isNotRedeemedAgain() throws Exception {
        // An order of "u1" with the same offer_code and status "En Curso" marks the offer as
        // already redeemed.
        backend.store.insert("workshop_orders", new JSONObject().put("order_id", "77").put("user_id", "u1")
                .put("type", "consulta").put("offer_code", "OF-ACEITE-01").put("status_order_id", "En Curso"));
        ListView list = openBoard(app);
        list.performItemClick(null, 0, 0);
        assertEquals("Oferta ya canjeada", ShadowToast.getTextOfLatestToast());
        // A null next activity shows that no request screen opened.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }
}
