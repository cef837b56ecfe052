/*
 * Robolectric tests for order tracking and the order chat. open() hands the order ID to the screen
 * through the application object and waits until the timeline and its adapter are ready. step()
 * lays out the list and reads one row's text. One test delays the extra-work reply by overriding a
 * backend route with a latch, to check that late incidents still show and are added to the
 * payment. The chat test signs in, opens Talleres_ChatRoom from the tracking menu, and follows a
 * message, a workshop reply and a photo through the database, storage and push messages.
 */
package com.obnovia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.FirebaseDatabase;
import com.obnovia.R;
import com.obnovia.TestSupport;
import com.obnovia.backend.BackendStandIn;
import com.obnovia.backend.Response;
import com.obnovia.structures.obnovia.ST_ChatMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class Talleres_OrderTrackingTest {

    private BackendStandIn backend;
    private ObnoVia app;

    @Before
    public void setUp() {
        backend = TestSupport.backend();
        app = (ObnoVia) RuntimeEnvironment.getApplication();
        app.getSharedPreferences("obnovia", Context.MODE_PRIVATE).edit().putString("appUserID", "usuario-1")
                .putString("personName", "Ana Pérez").apply();
        app.statusRedSys = -1;
        // Android creates the manifest's providers when the app starts; Robolectric leaves it to the test.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class, "com.obnovia.com.squareup.picasso");
    }

    // The maintenance tab hands the order over in the application object and starts the screen.
    public static Talleres_OrderTracking open(ObnoVia app, String orderId) {
        // The screen reads the order ID from the application object rather than from intent
        // extras, so it must be set before the activity is built.
        app.intentOrderId = orderId;
        Intent intent = new Intent(app, Talleres_OrderTracking.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        Talleres_OrderTracking activity = Robolectric.buildActivity(Talleres_OrderTracking.class, intent).setup().get();
        // The timeline and the adapter are filled asynchronously; both must be present before
        // step() can read rows.
        TestSupport.waitFor(() -> !activity.timeLines.isEmpty() && activity.recyclerView.getAdapter() != null);
        return activity;
    }

    /**
     * Forces a layout so the RecyclerView has child views, then returns the secondField text of
     * the child at that position.
     */
    public static String step(Talleres_OrderTracking activity, int position) {
        RecyclerView rv = activity.recyclerView;
        TestSupport.layout(rv);
        return ((TextView) rv.getChildAt(position).findViewById(R.id.secondField)).getText().toString();
    }

    // The order's timeline, with the accepted extra work added to the amount to pay.
    @Test
    public void tracking_showsTheOrderTimeline() {
        Talleres_OrderTracking activity = open(app, "1001");
        // The extra-work incidents come in separately from the timeline, so they are awaited
        // before rows 3 and 4 are read.
        TestSupport.waitFor(() -> !activity.incidents.isEmpty());
        assertEquals("Orden de reparación solicitada el 2026-11-02 y aceptada el 03/11/2026", step(activity, 0));
        assertEquals("Registrada entrada en taller el 05/11/2026", step(activity, 1));
        // 3 days in the workshop, 1 of them extra work: within the 3 days promised
        assertEquals("Servicio reparado antes del tiempo indicado", step(activity, 2));
        // The extra-work row starts with the item name, then its day and its value of 25.5 €.
        assertTrue(step(activity, 3).startsWith("Correa de accesorios\nEl 06/11/2026 por valor de 25.5 €"));
        assertEquals("Servicio finalizado, pendiente de pago", step(activity, 4));
        // The amount shows the base of 120€ and the extra work as separate terms.
        assertEquals("120€ + 25.5€", activity.amountView.getText().toString());
        assertEquals(activity.getString(R.string.realizar_pago), activity.paymentButton.getText().toString());
    }

    // The extra work answers after the timeline is shown: it still shows, and the payment asks
    // for the base amount plus the extra work.
    @Test
    public void tracking_extraWorkAnsweringLateIsShownAndPaid() throws Exception {
        CountDownLatch timelineShown = new CountDownLatch(1);
        // The override holds the incidents reply until the latch opens, which forces the timeline
        // to render first without extra work. The 20-second limit stops the handler from blocking
        // forever.
        backend.route("api.service.example/retrieve-order-incidents", req -> {
            timelineShown.await(20, TimeUnit.SECONDS);
            return Response.json(new JSONObject().put("estado", "1").put("mensaje", "Peticiones adicionales").put("id", "1001")
                    .put("0", new JSONArray().put(backend.store.first("order_incidents", "id", "11"))));
        });
        try {
            // 120.0 is the base amount the payment is computed from.
            app.intentImporte = 120.0;
            Talleres_OrderTracking activity = open(app, "1001");
            // Before the incidents arrive, row 3 reads as a service with no incidents.
            assertEquals("Servicio realizado sin incidencias", step(activity, 3));
            timelineShown.countDown();
            TestSupport.waitFor(() -> !activity.incidents.isEmpty());
            String extraWork = step(activity, 3);
            assertTrue(extraWork, extraWork.startsWith("Correa de accesorios"));
            activity.paymentButton.performClick();
            // The payment intent carries 120 + 25.5 = 145.5 as "importe".
            assertEquals(145.5, shadowOf(activity).getNextStartedActivityForResult().intent.getDoubleExtra("importe", 0), 0.001);
        } finally {
            // The latch is released again here so that a failed assert earlier does not leave the
            // route handler blocked.
            timelineShown.countDown();
            // The swapped route goes back with a fresh stand-in.
            BackendStandIn.stop();
        }
    }

    @Test
    public void tracking_unknownOrderClosesTheScreen() {
        // There is no order 999, so once loading ends the screen closes itself.
        app.intentOrderId = "999";
        Talleres_OrderTracking activity = Robolectric.buildActivity(Talleres_OrderTracking.class).setup().get();
        TestSupport.waitFor(activity::isFinishing);
    }

    // The chat opens from the tracking menu for a signed-in user; a message and a photo go to the
    // database and storage, the workshop's answer shows, and the push goes to the workshop's token.
    @Test
    public void chat_sendsMessagesAndPhotoAndPushesToTheWorkshop() throws Exception {
        Talleres_OrderTracking tracking = open(app, "1002");
        // While signed out, the chat menu item starts no activity.
        FirebaseAuth.getInstance().signOut();
        shadowOf(tracking).clickMenuItem(R.id.chatRoom);
        assertNull(shadowOf(tracking).getNextStartedActivity());
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("id-token-ana", null));
        shadowOf(tracking).clickMenuItem(R.id.chatRoom);
        // The chat intent carries the order ID as "order_id".
        Intent chatIntent = shadowOf(tracking).getNextStartedActivity();
        assertEquals("1002", chatIntent.getStringExtra("order_id"));

        Talleres_ChatRoom chat = Robolectric.buildActivity(Talleres_ChatRoom.class, chatIntent).setup().get();
        // The chat loads the push token of the workshop linked to order 1002.
        assertEquals("fcm-token-taller-1", chat.fcmToken);
        chat.messageInput.setText("¿Cuándo estará listo?");
        chat.sendButton.performClick();
        TestSupport.waitFor(() -> chat.messages.size() == 1);
        assertEquals("¿Cuándo estará listo?", chat.messages.get(0).MessageText);
        // Sending also writes a push message, which the backend keeps in its push_messages store.
        TestSupport.waitFor(() -> !backend.store.all("push_messages").isEmpty());
        JSONObject push = backend.store.all("push_messages").get(0);
        assertEquals("fcm-token-taller-1", push.getString("to"));
        assertEquals("chatRoom", push.getJSONObject("data").getString("msg"));
        assertEquals("1002", push.getJSONObject("data").getString("order_id"));

        // The workshop answers on its side of the same chat.
        FirebaseDatabase.getInstance().getReference("obnovia/1002").push()
                .setValue(new ST_ChatMessage(null, "taller-1", "Mañana a las 10", "", "hoy", "Taller"));
        // The workshop's reply is written to the same "obnovia/1002" path and reaches the screen's
        // list as the second message.
        TestSupport.waitFor(() -> chat.messages.size() == 2);
        assertEquals("Mañana a las 10", chat.messages.get(1).MessageText);

        File photo = new File(app.getCacheDir(), "rueda.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A few bytes are written so the photo file exists and is not empty.
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        }
        // Feeds a gallery result holding the file's URI; the following send uploads it instead of
        // sending text.
        chat.onActivityResult(Talleres_ChatRoom.RESULT_GALLERY, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        chat.sendButton.performClick();
        TestSupport.waitFor(() -> chat.messages.size() == 3);
        ST_ChatMessage sent = chat.messages.get(2);
        // The image URL's path holds the encoded "images/" prefix. Its decoded last segment names
        // the object, which the test finds under firebase-storage in the app's files directory.
        assertTrue(sent.imageUrl, sent.imageUrl.contains("images%2F"));
        String object = Uri.decode(Uri.parse(sent.imageUrl).getLastPathSegment());
        assertTrue(new File(app.getFilesDir(), "firebase-storage/" + object).isFile());
        List<ST_ChatMessage> own = chat.messages;
        // The user's own messages carry the signed-in user's ID.
        assertNotNull(own.get(0).UserID);
        assertEquals(own.get(0).UserID, FirebaseAuth.getInstance().getUid());
    }
}
