/*
 * Robolectric tests of the message board, which lists notifications stored through the content
 * provider at Contract.CONTENT_TABLE_NOTIFICACIONES. notify inserts a row with a fixed date, a
 * type and HTML text. The tests then build the screen, lay out the SwipeMenuListView so its rows
 * exist as children, and read each row's type label and WebView. Deleting through a row's swipe
 * menu also removes the row from the provider, and a "notificacion" broadcast makes the open board
 * reload.
 */
package com.obnovia.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.obnovia.R;
import com.obnovia.TestSupport;
import com.obnovia.external.SwipeMenuLv.SwipeMenuListView;
import com.obnovia.provider.Contract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Tablon_MensajesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private void notify(String type, String text) {
        // Every row gets the same date; the tests then expect the last one inserted to show first.
        TestSupport.insert(Contract.CONTENT_TABLE_NOTIFICACIONES, "notificacion_date", "2026-12-01 10:00",
                "notificacion", text, "notificacion_type", type);
    }

    @Test
    public void theBoardShowsTheStoredNotificationsOpensTheirLinkAndDeletesOne() {
        notify("Informativa", "<p>Revisa la presión de los neumáticos</p>");
        notify("Te interesa", "<p>Oferta de invierno: <a href=\"https://company-site.example/ofertas-invierno/\">ver</a></p>");

        Tablon_Mensajes screen = Robolectric.buildActivity(Tablon_Mensajes.class, new Intent(app, Tablon_Mensajes.class)).setup().get();
        SwipeMenuListView list = screen.findViewById(R.id.listView);
        // Without a layout pass the list has no child views to inspect.
        TestSupport.layout(list);
        assertEquals(2, list.getAdapter().getCount());
        View newest = list.getChildAt(0);
        assertEquals("Te interesa", ((TextView) newest.findViewById(R.id.kilometers)).getText().toString());
        WebView page = newest.findViewById(R.id.webView);
        // The row's WebView loads the link found in the HTML, without the href's trailing slash.
        assertEquals("https://company-site.example/ofertas-invierno", shadowOf(page).getLastLoadedUrl());

        // Swiped open, the first button of the older message deletes it.
        list.smoothOpenMenu(1);
        ((ViewGroup) ((ViewGroup) list.getChildAt(1)).getChildAt(1)).getChildAt(0).performClick();
        TestSupport.layout(list);
        assertEquals(1, list.getAdapter().getCount());
        // The provider itself is queried, to show the row left storage and not only the adapter;
        // try-with-resources closes the cursor.
        try (Cursor left = app.getContentResolver().query(Contract.CONTENT_TABLE_NOTIFICACIONES, null, null, null, null)) {
            assertEquals(1, left.getCount());
        }

        // A notification that arrives while the board is open shows up on the "notificacion" broadcast.
        notify("Recordatorio", "<p>Pasa la ITV este mes</p>");
        app.sendBroadcast(new Intent("notificacion"));
        // Idling delivers the broadcast on the main looper before the adapter is counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(View.GONE, screen.findViewById(R.id.tablon_mensajes_vacio).getVisibility());
    }

    // A message that names the company site as plain text, with no link tag around it, shows on
    // the board with that page loaded.
    @Test
    public void aPlainTextSiteLinkOpensWithoutCrashingTheBoard() {
        // There is no anchor tag here: the address sits in plain text.
        notify("Informativa", "Más información en https://company-site.example/consejos-invierno");

        Tablon_Mensajes screen = Robolectric.buildActivity(Tablon_Mensajes.class, new Intent(app, Tablon_Mensajes.class)).setup().get();
        SwipeMenuListView list = screen.findViewById(R.id.listView);
        TestSupport.layout(list);
        WebView page = list.getChildAt(0).findViewById(R.id.webView);
        assertEquals("https://company-site.example/consejos-invierno", shadowOf(page).getLastLoadedUrl());
    }
}
