package com.obnovia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.RequestQueue;
import com.obnovia.R;
import com.obnovia.TestSupport;
import com.obnovia.backend.BackendStandIn;
import com.obnovia.backend.Handler;
import com.obnovia.backend.MailReceiver;
import com.obnovia.backend.Response;
import com.obnovia.web.VolleySingleton;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class Talleres_Tracking_OptionsTest {

    private BackendStandIn backend;
    private Application app;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.backend();
        // Mails are cleared first so that the count checks below see only the mails of this test.
        MailReceiver.mails().clear();
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("obnovia", Context.MODE_PRIVATE).edit().putString("appUserID", "usuario-1")
                .putString("personName", "Ana Pérez").apply();
        // Picasso's provider is registered under the app's authority before any screen that may
        // load workshop images is built.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class, "com.obnovia.com.squareup.picasso");
        backend.store.insert("workshops", new JSONObject().put("id", "3").put("name", "Frenos Sur").put("email", "taller3@workshop-mail.example"));
        backend.store.insert("workshops", new JSONObject().put("id", "4").put("name", "Motor Norte").put("email", "taller4@workshop-mail.example"));
        // Query 2001 of the signed-in user, still in the requested state; the accept test later
        // expects its status and amount to change.
        backend.store.insert("workshop_orders", new JSONObject().put("order_id", "2001").put("user_id", "usuario-1").put("type", "consulta")
                .put("status_order_id", "Solicitada").put("cause", "Frenos").put("detail_cause", "Pastillas")
                .put("detail", "Chirrían al frenar").put("request_date", "10/12/2026 10:00:00"));
        answer("1", 120, 0, "Cambio de pastillas delanteras");
        answer("3", 150, 0, "Pastillas y discos");
        // A refusal has price 0 and the rejected flag 1; answers() waits for exactly these three
        // answers.
        answer("4", 0, 1, "No trabajamos esa marca");
    }

    // A workshop answers the query, as its own system stores it.
    private void answer(String wsId, int price, int rejected, String text) throws Exception {
        // All answers share the same days and dates, so the tests tell them apart only by
        // workshop, price, flag and text.
        backend.store.insert("workshop_responses", new JSONObject().put("order_id", "2001").put("ws_id", wsId)
                .put("response_price", price).put("response_days", 2).put("response_rejected", rejected)
                .put("response_detail", text).put("response_date", "11/12/2026").put("car_selected_date", "20/12/2026 09:00"));
    }

    static Talleres_Tracking_Options open(Application app) {
        // setup() takes the activity through create, start and resume, so its first loads are
        // already requested on return.
        return Robolectric.buildActivity(Talleres_Tracking_Options.class, new Intent(app, Talleres_Tracking_Options.class)).setup().get();
    }

    // The queries tab; the row of the order is clicked as a user taps it.
    static ListView queries(Talleres_Tracking_Options tracking, int rows) {
        ListView list = tracking.findViewById(R.id.listViewQueries);
        // The list fills after an asynchronous reply, so this waits both for an adapter to exist
        // and for it to hold exactly the expected number of rows.
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return list;
    }

    static void tapRow(ListView list, String orderId) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with a null convertView builds a fresh row just to read its order id; every
            // matching row is clicked, and idle then runs the work the click posted.
            View row = list.getAdapter().getView(i, null, list);
            if (orderId.equals(((TextView) row.findViewById(R.id.order_id)).getText().toString()))
                list.performItemClick(row, i, i);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static RecyclerView answers(Talleres_Tracking_Options tracking) {
        RecyclerView rv = tracking.findViewById(R.id.rv_TDC);
        // After the three answers arrive, layout() measures the RecyclerView, because it has no
        // child views to click until it is laid out.
        TestSupport.waitFor(() -> rv.getAdapter().getItemCount() == 3);
        TestSupport.layout(rv);
        return rv;
    }

    // The workshops' answers to a query; taking one adds the calendar event, posts the order and
    // mails the workshop.
    @Test
    public void myQueries_acceptAnOffer() throws Exception {
        // The accept flow inserts a calendar event, so write access to the calendar is granted
        // first.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_CALENDAR);
        Talleres_Tracking_Options tracking = open(app);
        // The queries tab holds two rows, 2001 and 1003.
        tapRow(queries(tracking, 2), "2001");
        RecyclerView rv = answers(tracking);
        // The checks rely on the order workshop 1, 3, 4: child 0 is workshop 1's offer of 120 and
        // child 1 is workshop 3's.
        assertEquals("Frenos Sur", ((TextView) rv.getChildAt(1).findViewById(R.id.name)).getText().toString());
        rv.getChildAt(0).performClick();
        // Clicking an offer starts the accept screen, and getNextStartedActivity takes that intent
        // so it can be replayed below with its extras.
        Intent accept = shadowOf(tracking).getNextStartedActivity();
        assertEquals(Talleres_Aceptation_Process.class.getName(), accept.getComponent().getClassName());

        Talleres_Aceptation_Process process = Robolectric.buildActivity(Talleres_Aceptation_Process.class, accept).setup().get();
        assertEquals("120 €", ((TextView) process.findViewById(R.id.price)).getText().toString());
        process.findViewById(R.id.talleres_aceptar).performClick();
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The first insert through this content resolver must be the calendar event.
        ShadowContentResolver.InsertStatement event = shadowOf(process.getContentResolver()).getInsertStatements().get(0);
        assertEquals("content://com.android.calendar/events", event.getUri().toString());
        assertEquals("Reparación Vehículo", event.getContentValues().getAsString("title"));

        // waitForMail waits for the mail with this subject; it goes to workshop 1, whose offer was
        // taken.
        Map<String, String> mail = Talleres_New_RequestTest.waitForMail("Aceptación Servicio");
        assertEquals("taller1@workshop-mail.example", mail.get("to"));
        assertTrue(mail.get("body").contains("Petición: 2001"));
        JSONObject order = backend.store.first("workshop_orders", "order_id", "2001");
        // The accepted order moves to "En Espera" and takes the accepted offer's 120 as its
        // amount.
        TestSupport.waitFor(() -> "En Espera".equals(order.optString("status_order_id")));
        assertEquals(120, order.getDouble("amount"), 0);
        // Workshop 1's answer is then marked as the selected one.
        TestSupport.waitFor(() -> backend.store.first("workshop_responses", "ws_id", "1").optInt("response_selected") == 1);
    }

    // A rejected answer opens its notice; the user drops that workshop and waits for the others.
    @Test
    public void rejectedAnswer_isShownAndDropped() {
        Talleres_Tracking_Options tracking = open(app);
        tapRow(queries(tracking, 2), "2001");
        // Child 2 is workshop 4's refusal.
        answers(tracking).getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View rejected = tracking.findViewById(R.id.layout_otro_taller);
        assertEquals(View.VISIBLE, rejected.getVisibility());
        // The refusal text sits in the notice's parent view, not inside the notice layout itself.
        assertEquals("No trabajamos esa marca", ((TextView) ((View) rejected.getParent()).findViewById(R.id.detalle_consulta)).getText().toString());
        ((Switch) tracking.findViewById(R.id.otro_taller)).setChecked(true);
        // Turning the switch on removes workshop 4's answer, so the lookup finally returns null.
        TestSupport.waitFor(() -> backend.store.first("workshop_responses", "ws_id", "4") == null);
    }

    // A query waiting for the car shows its pending notice; deleting one tells the workshops that
    // did not turn it down.
    @Test
    public void pendingQuery_andDelete() {
        Talleres_Tracking_Options tracking = open(app);
        ListView list = queries(tracking, 2);
        tapRow(list, "1003");
        // The cause view is found from the window's root view, not from the activity's content, as
        // the pending notice is placed there.
        assertEquals("Neumáticos", ((TextView) tracking.findViewById(R.id.toolbar).getRootView().findViewById(R.id.cause)).getText().toString());

        // The test does not rely on row order, so it finds which of the two rows holds query 2001.
        int row = "2001".equals(((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.order_id)).getText().toString()) ? 0 : 1;
        ViewGroup swiped = (ViewGroup) list.getAdapter().getView(row, null, list);
        ((ViewGroup) swiped.getChildAt(1)).getChildAt(0).performClick();
        Talleres_New_RequestTest.confirm();
        // Three answers minus workshop 4's refusal gives two mails, one per workshop, and the
        // deleted row leaves one row in the list.
        TestSupport.waitFor(() -> MailReceiver.mails().size() == 2 && list.getAdapter().getCount() == 1);
        assertTrue(MailReceiver.mails().stream().allMatch(m -> "Petición Eliminada".equals(m.get("subject"))));
        // The deleted query is also removed from the store.
        TestSupport.waitFor(() -> backend.store.first("workshop_orders", "order_id", "2001") == null);
    }

    // Two queries deleted one after the other, the first lookup answering only after the second
    // delete: each notice and removal is for the row the user deleted.
    @Test
    public void twoQueriesDeleted_beforeTheFirstLookupAnswers() {
        Talleres_Tracking_Options tracking = open(app);
        ListView list = queries(tracking, 2);
        // Both ids are read before any delete, so the checks below still know which query each
        // mail belongs to.
        String first = orderId(list, 0), second = orderId(list, 1);
        CountDownLatch bothDeleted = new CountDownLatch(1), firstRemoved = new CountDownLatch(1);
        // The lookup for the first query blocks until both deletes are issued, and the lookup for
        // the second blocks until the first row is gone, so the replies arrive out of step with
        // the clicks.
        backend.route("backend.example/find-workshop-order", req -> {
            String id = req.param("order_id", "");
            (id.equals(first) ? bothDeleted : firstRemoved).await(20, TimeUnit.SECONDS);
            // The reply echoes the requested id and lists one workshop that did not refuse, so
            // each delete sends one mail naming its own order.
            return Response.json(new JSONObject().put("estado", "1").put("mensaje", "Talleres").put("id", id)
                    .put("0", new JSONArray().put(new JSONObject().put("status", "0").put("email", "taller3@workshop-mail.example").put("tradename", "Frenos Sur"))));
        });
        try {
            for (int row = 0; row < 2; row++) {
                ((ViewGroup) ((ViewGroup) list.getAdapter().getView(row, null, list)).getChildAt(1)).getChildAt(0).performClick();
                Talleres_New_RequestTest.confirm();
            }
            // Releasing the first lookup must remove exactly one row before the second lookup is
            // let go.
            bothDeleted.countDown();
            TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
            firstRemoved.countDown();
            // Two mails, one per query, and an empty list show that each delete acted on its own
            // row.
            TestSupport.waitFor(() -> MailReceiver.mails().size() == 2 && list.getAdapter().getCount() == 0);
            assertTrue(MailReceiver.mails().stream().anyMatch(m -> m.get("body").contains(first)));
            assertTrue(MailReceiver.mails().stream().anyMatch(m -> m.get("body").contains(second)));
        } finally {
            // Counting down again in finally frees any still-blocked handler at once, instead of
            // leaving it to wait out its 20-second timeout when an assertion fails.
            bothDeleted.countDown();
            firstRemoved.countDown();
            // The swapped route goes back with a fresh stand-in.
            BackendStandIn.stop();
        }
    }

    /**
     * Reads the order id from a freshly built view of the given row.
     */
    static String orderId(ListView list, int row) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.order_id)).getText().toString();
    }

    // Maintenance orders open their tracking; a requested extra work opens its answer screen.
    @Test
    public void maintenanceAndAdditionalOrders_openTheirScreens() {
        Talleres_Tracking_Options tracking = open(app);
        ViewPager pager = tracking.findViewById(R.id.talleres_container);
        // Tab 1 is the maintenance orders list, filled asynchronously with two orders.
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        ListView orders = tracking.findViewById(R.id.listViewBudgets);
        TestSupport.waitFor(() -> orders.getAdapter() != null && orders.getAdapter().getCount() == 2);
        // A click with a null view at position 1 is enough to open that order's tracking screen.
        orders.performItemClick(null, 1, 1);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Talleres_OrderTracking.class.getName(), opened.getComponent().getClassName());

        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        ExpandableListView extra = tracking.findViewById(R.id.expandable_listview);
        TestSupport.waitFor(() -> extra.getExpandableListAdapter() != null && extra.getExpandableListAdapter().getGroupCount() == 2);
        // Group order is not fixed, so the group whose first child is in the requested state is
        // picked through the static adapter of Talleres_Show_Aditional_Orders.
        int group = "Solicitada".equals(Talleres_Show_Aditional_Orders.getAdapter().getChild(0, 0).status) ? 0 : 1;
        // The first click expands the group; only then does its first child have a flat position
        // to click.
        extra.performItemClick(null, extra.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)), 0);
        extra.performItemClick(null, extra.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, 0)), 0);
        Intent answer = shadowOf(app).getNextStartedActivity();
        assertEquals(Talleres_Peticion_Adicional.class.getName(), answer.getComponent().getClassName());
        // The extra-work screen opens for order 1002, the order Talleres_Peticion_AdicionalTest
        // uses.
        assertEquals("1002", answer.getStringExtra("order_id"));
    }

    // The user leaves the screen while the three lists are still loading; their replies come
    // late (failed) and find no screen to show on.
    @Test
    public void leavingWhileTheListsLoad() {
        // The latch holds the two rerouted replies until after the screen is destroyed.
        CountDownLatch left = new CountDownLatch(1);
        // Each blocked request ends in a 500 reply, so the late callbacks take the error path.
        Handler late = req -> {
            left.await(20, TimeUnit.SECONDS);
            return Response.text(500, "Error interno");
        };
        backend.route("backend.example/retrieve-queries-budgets", late);
        backend.route("backend.example/retrieve-all-aditional-orders", late);
        // Counts queued requests minus finished ones on the shared Volley queue; Volley reports
        // REQUEST_FINISHED for completed, failed and cancelled requests alike.
        AtomicInteger pending = new AtomicInteger();
        RequestQueue queue = VolleySingleton.getInstance(app).getRequestQueue();
        RequestQueue.RequestEventListener count = (request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) pending.incrementAndGet();
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) pending.decrementAndGet();
        };
        queue.addRequestEventListener(count);
        try {
            ActivityController<Talleres_Tracking_Options> screen = Robolectric.buildActivity(Talleres_Tracking_Options.class,
                    new Intent(app, Talleres_Tracking_Options.class)).setup();
            ((ViewPager) screen.get().findViewById(R.id.talleres_container)).setCurrentItem(2);
            // idle lets tab 2 send its load before the screen is torn down.
            shadowOf(Looper.getMainLooper()).idle();
            // The screen is destroyed while its requests are still held by the latch.
            screen.pause().stop().destroy();
            left.countDown();
            // Zero pending means every late error reply has been delivered with no screen left,
            // and the test passes only if none of them throws.
            TestSupport.waitFor(() -> pending.get() == 0);
        } finally {
            // The listener is removed because the Volley queue is a singleton that outlives this
            // test.
            left.countDown();
            queue.removeRequestEventListener(count);
            // The swapped routes go back with a fresh stand-in.
            BackendStandIn.stop();
        }
    }
}
