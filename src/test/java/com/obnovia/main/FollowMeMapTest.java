package com.obnovia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.obnovia.R;
import com.obnovia.TestSupport;
import com.obnovia.backend.BackendStandIn;
import com.obnovia.provider.FollowMeDatabase;
import com.obnovia.services.FollowmeUpdateMapService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FollowMeMapTest {

    private BackendStandIn backend;
    private Application app;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.backend();
        app = RuntimeEnvironment.getApplication();
        FollowMeMainTest.signIn(app);
        // The map titles markers with the name stored here for Lucía's email.
        new FollowMeDatabase(app).insertUser("Lucía García", FollowMeMainTest.LUCIA, "600111222", "fcm-lucia-0001");
    }

    /**
     * Adds a follow row for Lucía; status "1" means she has authorised, and "0" means she has not.
     */
    private void follow(String status) throws Exception {
        backend.store.insert("followme", new JSONObject().put("main_user", FollowMeMainTest.ME)
                .put("follow_user", FollowMeMainTest.LUCIA).put("follow_status", status).put("follow_requestdate", "2026-12-01 10:00:00"));
    }

    @Test
    public void theMapShowsTheFollowedCarAndMovesItOnEachRefresh() throws Exception {
        follow("1");
        FollowMeMain followMe = Robolectric.buildActivity(FollowMeMain.class, new Intent(app, FollowMeMain.class)).setup().get();
        ListView list = followMe.findViewById(R.id.menu_recycler_view);
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        TestSupport.layout(list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        followMe.findViewById(R.id.fabFollowMap).performClick();
        Intent open = shadowOf(followMe).getNextStartedActivity();
        // The map receives the followed drivers through the "emails" extra.
        assertEquals(FollowMeMainTest.LUCIA, open.getStringExtra("emails"));

        FollowMeMap screen = Robolectric.buildActivity(FollowMeMap.class, open).setup().get();
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, map[0].getMarkers().size());
        Marker car = map[0].getMarkers().get(0);
        assertEquals("Lucía García", car.getTitle());
        // Her first marker sits at 40.4168, -3.7038.
        assertEquals(new LatLng(40.4168, -3.7038), car.getPosition());
        // Opening the map starts FollowmeUpdateMapService.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(FollowmeUpdateMapService.class.getName(), started.getComponent().getClassName());

        // Lucía's car moves and the service's FOLLOWME broadcast, every minute by default, makes
        // the map fetch it again.
        backend.store.insert("car_movement", new JSONObject().put("user", "100000000000000000001")
                .put("latitude", "40.4500").put("longitude", "-3.6900").put("status", "ongoing"));
        // The started intent is delivered to a real service instance, so its timer and broadcast
        // run in the test.
        ServiceController<FollowmeUpdateMapService> service = Robolectric.buildService(FollowmeUpdateMapService.class,
                started).create().startCommand(0, 1);
        TestSupport.waitFor(() -> {
            // Each wait idles 1.5 s of main-looper time, enough for the service's timer to fire
            // and the map to fetch again.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
            return car.getPosition().equals(new LatLng(40.45, -3.69));
        });

        // Every minute, chosen in the menu.
        shadowOf(screen).clickMenuItem(R.id.action_1m);
        // The 1-minute menu item restarts the service with "Refresh" set to 60000 ms.
        assertEquals(60000, shadowOf(app).getNextStartedService().getIntExtra("Refresh", 0));

        // Stopped, the service is brought back by the restarter.
        service.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(FollowmeUpdateMapService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    // Two drivers are followed but only Lucía shares; once Pablo authorises, the next manual
    // refresh gives him a marker of his own, and Lucía's stays where she is.
    @Test
    public void aDriverWhoStartsSharingGetsAMarkerOnTheNextRefresh() throws Exception {
        follow("1");
        new FollowMeDatabase(app).insertUser("Pablo Ruiz", "pablo.ruiz@gmail.com", "600333444", "fcm-pablo-0002");
        // Pablo's row starts unauthorised, and the stored object is kept so its status can be
        // changed later.
        JSONObject pablo = backend.store.insert("followme", new JSONObject().put("main_user", FollowMeMainTest.ME)
                .put("follow_user", "pablo.ruiz@gmail.com").put("follow_status", "0").put("follow_requestdate", "2026-12-01 10:00:00"));
        // Several drivers are passed in one "emails" extra, separated by ";".
        FollowMeMap screen = Robolectric.buildActivity(FollowMeMap.class, new Intent(app, FollowMeMap.class)
                .putExtra("emails", FollowMeMainTest.LUCIA + ";pablo.ruiz@gmail.com")).setup().get();
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        // Only Lucía is drawn at first, because Pablo's status is still "0".
        assertEquals(1, map[0].getMarkers().size());

        // The stored row is changed in place; the refresh reads the new status from it.
        pablo.put("follow_status", "1");
        // Manual mode comes first, then the refresh item fetches the positions at once.
        shadowOf(screen).clickMenuItem(R.id.action_manual);
        shadowOf(screen).clickMenuItem(R.id.action_refresh);

        // Markers stay in the order of the emails: Lucía's keeps her position, and Pablo's is
        // added at 41.3825, 2.1769.
        assertEquals(2, map[0].getMarkers().size());
        assertEquals("Lucía García", map[0].getMarkers().get(0).getTitle());
        assertEquals(new LatLng(40.4168, -3.7038), map[0].getMarkers().get(0).getPosition());
        assertEquals("Pablo Ruiz", map[0].getMarkers().get(1).getTitle());
        assertEquals(new LatLng(41.3825, 2.1769), map[0].getMarkers().get(1).getPosition());
    }

    @Test
    public void withoutAnAuthorisedUserTheMapClosesAtOnce() throws Exception {
        follow("0");
        FollowMeMap screen = Robolectric.buildActivity(FollowMeMap.class,
                new Intent(app, FollowMeMap.class).putExtra("emails", FollowMeMainTest.LUCIA)).setup().get();
        // With no authorised driver in "emails", the screen finishes during setup and shows this
        // toast.
        assertTrue(screen.isFinishing());
        assertTrue(ShadowToast.showedToast("Elija usuarios que esten conduciendo"));
    }
}
