/*
 * Feeds push messages to FCMIntentService.onMessageReceived and checks what each kind of "msg"
 * does: a sync request, rows in the provider, a posted notification and the activity it opens,
 * changes in the backend store, a mail, or speech. setUp stores the app user id before building
 * the service, because handlers read it when they fetch or update user data. Many handlers finish
 * on other threads, so tests poll with TestSupport.waitFor before asserting. Notifications are
 * found through the shadow NotificationManager by id, and opens reads the component of the
 * PendingIntent a notification carries.
 */
package com.obnovia.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;

import com.google.firebase.messaging.RemoteMessage;
import com.obnovia.TestSupport;
import com.obnovia.backend.BackendStandIn;
import com.obnovia.backend.MailReceiver;
import com.obnovia.provider.Contract;
import com.obnovia.sync.SyncAdapter;
import com.obnovia.utils.commonFunctions;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class FCMIntentServiceTest {

    /**
     * Kept as the app user id in preferences and used as user_id of the backend order and as the
     * user the token row must carry.
     */
    static final String LUCIA = "104729384756102938475";

    private BackendStandIn backend;
    private Application app;
    private FCMIntentService service;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        backend = TestSupport.backend();
        app = RuntimeEnvironment.getApplication();
        // Written before the service is built so that any handler reading appUserID finds it.
        app.getSharedPreferences("obnovia", Context.MODE_PRIVATE).edit().putString("appUserID", LUCIA).apply();
        service = Robolectric.buildService(FCMIntentService.class).create().get();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    // What the host does when a push message arrives: key, value, key, value...
    private void deliver(String... data) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("obnovia");
        // Arguments are read as key/value pairs; an odd count makes data[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < data.length; i += 2)
            message.addData(data[i], data[i + 1]);
        service.onMessageReceived(message.build());
        // Runs work the handler posted to the main looper. Work started on other threads still
        // needs waitFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int rows(Uri table) {
        try (Cursor c = app.getContentResolver().query(table, null, null, null, null)) {
            return c.getCount();
        }
    }

    private Notification posted(int id) {
        // Returns null while no notification with that id is posted, which the waitFor conditions
        // rely on.
        return shadowOf(notifications).getNotification(id);
    }

    private String opens(int id) {
        // Gives the short class name of the Intent saved in the notification's PendingIntent, such
        // as ".main.Tablon_Mensajes", so the check doesn't depend on the package name.
        return shadowOf(posted(id).contentIntent).getSavedIntent().getComponent().getShortClassName();
    }

    // iniciar asks for a full sync; notificacion fetches the stored notification, keeps it and
    // shows it; compartir fetches the shared trip and keeps it.
    @Test
    public void messages_thatFetchFromTheBackend() throws Exception {
        deliver("msg", "iniciar");
        // The request must be recorded against the account SyncAdapter picks and the "com.obnovia"
        // authority. Exactly one request shows that "iniciar" asked once.
        Account account = SyncAdapter.obtenerCuentaASincronizar(app);
        assertEquals(1, ShadowContentResolver.getStatus(account, "com.obnovia", true).syncRequests);

        deliver("msg", "notificacion", "notificacion", "n1");
        // The stored notification is fetched asynchronously, so the test waits for the
        // notification before counting the kept row.
        TestSupport.waitFor(() -> posted(911) != null);
        assertEquals(1, rows(Contract.CONTENT_TABLE_NOTIFICACIONES));
        assertEquals("Notificación: Talleres", shadowOf(posted(911)).getContentText().toString());
        assertEquals(".main.Tablon_Mensajes", opens(911));

        // The shared trip is stored for user u2 and trip 7 before the message arrives, because the
        // handler fetches it by the user_id and trip_number the message carries.
        backend.store.insert("sync_Trips", new JSONObject().put("user", "u2").put("trip_number", "7")
                .put("start_time", "01/12/2026 10:00:00").put("trip_distance", 61.5)
                .put("start_country", "Madrid").put("stop_country", "Toledo"));
        deliver("msg", "compartir", "compartir", "s1", "user_id", "u2", "user_name", "Pablo Ruiz",
                "trip_number", "7", "time", "01/12/2026 10:00:00", "sumary", "Ruta a Toledo");
        TestSupport.waitFor(() -> rows(Contract.CONTENT_TABLE_SHARE_TRIPS) == 1);
        // The text starts with the user_name from the message followed by an ellipsis.
        assertTrue(shadowOf(posted(912)).getContentText().toString().startsWith("Pablo Ruiz..."));
    }

    // ofertas: the offer redeemed in an order is accepted: the order is updated on the backend and
    // the workshop gets the confirmation mail.
    @Test
    public void offer_isAcceptedWithTheWorkshop() throws Exception {
        // The order belongs to the app user and holds the same offer_code the message sends as
        // codigo, so the handler can match the offer to this order and its workshop ws_id 1.
        backend.store.insert("workshop_orders", new JSONObject().put("order_id", "2001").put("user_id", LUCIA)
                .put("ws_id", "1").put("type", "consulta").put("cause", "Mantenimiento").put("detail_cause", "Cambio de aceite")
                .put("car_selected_date", "20/12/2026 10:00").put("pickup", 0).put("offer_code", "OFF10")
                .put("nombre", "Aceite -20%").put("descripcion", "Cambio de aceite y filtro").put("amount", 49.9));
        // The mail list is shared, so it is cleared first and the wait for one mail counts only
        // this message's.
        MailReceiver.mails().clear();
        deliver("msg", "ofertas", "order_id", "2001", "codigo", "OFF10");
        TestSupport.waitFor(() -> MailReceiver.mails().size() == 1);
        assertEquals("taller1@workshop-mail.example", MailReceiver.mails().get(0).get("to"));
        assertTrue(MailReceiver.mails().get(0).get("body").contains("OFF10"));
        assertEquals("Canje de Oferta", shadowOf(posted(911)).getContentTitle().toString());
        // The order status changes on the backend after the mail and notification, so it is polled
        // last.
        TestSupport.waitFor(() -> "En Espera".equals(backend.store.first("workshop_orders", "order_id", "2001").optString("status_order_id")));
    }

    // The messages that only notify: each opens its screen and the workshop and insurance ones
    // are kept in the inbox.
    @Test
    public void messages_thatNotify() {
        // The store starts empty here, so one row shows the plain workshop message is kept.
        deliver("msg", "talleres", "notificacion", "Taller", "mensage", "Su coche está listo");
        assertEquals(1, rows(Contract.CONTENT_TABLE_NOTIFICACIONES));

        // With an order_id the workshop message opens the additional-request screen. Every message
        // here posts under the same id, so each check reads the latest notification.
        deliver("msg", "talleres", "notificacion", "Taller", "mensage", "Hay un problema adicional en su coche", "order_id", "1001", "message", "Problema adicional");
        assertEquals(".main.Talleres_Peticion_Adicional", opens(913));

        deliver("msg", "chatRoom", "notificacion", "Chat", "mensage", "Nuevo mensaje", "order_id", "1001", "token", "t1", "message", "Hola");
        assertEquals(".main.Talleres_ChatRoom", opens(913));
        // The order id reaches the chat screen as an extra of the opened Intent.
        assertEquals("1001", shadowOf(posted(913).contentIntent).getSavedIntent().getStringExtra("order_id"));

        deliver("msg", "FollowMeMain", "notificacion", "Sígueme", "title", "Sígueme", "order_id", "ana@mail.example", "message", "Usuario no autorizado");
        assertEquals(".main.FollowMeMain", opens(913));
        // FollowMeMain is opened with show_dialog set, so the screen can show the message in a
        // dialog.
        assertTrue(shadowOf(posted(913).contentIntent).getSavedIntent().getBooleanExtra("show_dialog", false));

        deliver("msg", "Insurance", "notificacion", "Seguro", "mensage", "Tenemos ofertas para tu seguro", "message", "Ofertas");
        assertEquals(".main.Insurance_Questions", opens(913));
        // The insurance message also sets the flag commonFunctions.getSeguro reads.
        assertTrue(commonFunctions.getSeguro(app));
        // Three rows fit the two workshop messages and the insurance one, so the chat and
        // FollowMeMain messages add none.
        assertEquals(3, rows(Contract.CONTENT_TABLE_NOTIFICACIONES));
    }

    // road_event: a traffic incident in the user's province is read aloud during a trip, and only
    // then.
    @Test
    public void roadEvent_isSpokenDuringATrip() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("viaje_notificaciones_fd", true)
                .putString("radius", "0").putString("idioma", "es").apply();
        // Robolectric's TextToSpeech reports the language as unavailable unless it is registered,
        // so "es" is added to match the idioma preference.
        ShadowTextToSpeech.addLanguageAvailability(new Locale("es"));
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(40.42);
        here.setLongitude(-3.70);
        here.setTime(System.currentTimeMillis());
        // A fresh last-known GPS fix close to the event's coordinates, so the position check the
        // handler may make passes.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        String[] event = {"msg", "road_event", "provincia", "MADRID", "notificacion", "Accidente en la M-30",
                "latitude", "40.41", "longitude", "-3.70"};
        deliver(event);
        // With no trip in progress no TextToSpeech is even created, so the first delivery must
        // leave none.
        assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance());

        // statusTrip true is what makes the same event speak on the second delivery.
        app.getSharedPreferences("obnovia", Context.MODE_PRIVATE).edit().putBoolean("statusTrip", true).apply();
        deliver(event);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Speech may wait for initialization, so when nothing has been spoken yet the listener is
        // called with SUCCESS by hand to release the queued text.
        if (shadowOf(tts).getLastSpokenText() == null)
            shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("Accidente en la M-30", shadowOf(tts).getLastSpokenText());
    }

    // A new token is registered on the backend for the app user.
    @Test
    public void newToken_isRegistered() {
        service.onNewToken("nuevo");
        shadowOf(Looper.getMainLooper()).idle();
        // The waitFor condition is the whole check: a token row for the app user must appear in
        // the backend store.
        TestSupport.waitFor(() -> backend.store.first("fcm_tokens", "user", LUCIA) != null);
    }
}
