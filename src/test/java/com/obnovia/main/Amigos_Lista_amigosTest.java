/*
 * Tests the friends screen as it is reached from FollowMe: a user is signed in, phone contacts are
 * installed, the screen is started from the intent that FollowMe's menu launches, and add/delete
 * buttons are clicked on the contacts ListView and the friends RecyclerView. Trip rows and user
 * rows go into the backend's store before the screen opens. The rows the app then shows are
 * checked: the totals, or the NotFound marker for a friend without data. Most tests go through
 * addFriends; the last one repeats its steps inline so it can check the contacts list in between.
 */
package com.obnovia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obnovia.R;
import com.obnovia.TestSupport;
import com.obnovia.backend.BackendStandIn;
import com.obnovia.provider.Contract;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Amigos_Lista_amigosTest {

    /**
     * Reads the shown text of the TextView with this id inside a row, as a plain String for
     * assertEquals.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    // Opens the friends screen from FollowMe as the menu does and adds each contact as a friend, in order.
    private static Amigos_Lista_amigos addFriends(String[]... contacts) {
        // Each test signs in and grants READ_CONTACTS before any activity is built, so the
        // contacts list can load.
        Application app = RuntimeEnvironment.getApplication();
        FollowMeMainTest.signIn(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Each contact array is read here as id, display name, phone and email; the tests pass
        // them in the order they expect the list to show them.
        TestSupport.Contacts.install(contacts);
        FollowMeMain followMe = Robolectric.buildActivity(FollowMeMain.class, new Intent(app, FollowMeMain.class)).setup().get();
        // item3 is the menu entry that starts the friends screen; its intent is picked up below so
        // the screen gets the same extras as from the menu.
        shadowOf(followMe).clickMenuItem(R.id.item3);
        Amigos_Lista_amigos screen = Robolectric.buildActivity(Amigos_Lista_amigos.class,
                shadowOf(followMe).getNextStartedActivity()).setup().get();
        ListView list = screen.findViewById(R.id.ListView_Contactos);
        // Both adapters fill in the background, so clicking before this wait would find no rows.
        TestSupport.waitFor(() -> list.getAdapter() != null && screen.friendsListAdapter != null);
        // Without a layout pass the ListView has no child views, and getChildAt(i) would return
        // null.
        TestSupport.layout(list);
        // Clicking in array order makes the friend at adapter position i the i-th contact passed
        // in, which friendRow relies on.
        for (int i = 0; i < contacts.length; i++)
            list.getChildAt(i).findViewById(R.id.button_add_delete_contact).performClick();
        // The RecyclerView builds its view holders only on layout; friendRow needs them to exist.
        TestSupport.layout(screen.friendsRecyclerView);
        return screen;
    }

    private static View friendRow(Amigos_Lista_amigos screen, int position) {
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, so
        // callers lay out the list after each change before calling this.
        return screen.friendsRecyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void aFriendWhoseLookupFailsShowsNotFoundAndTheNextFriendKeepsItsTotals() throws Exception {
        // A fresh backend per test, so rows from other tests don't change the totals.
        BackendStandIn backend = TestSupport.backend();
        // Ana registered with her phone but no email, so the trip lookup for her number fails on the server.
        backend.store.insert("users", new JSONObject().put("user_id", "100000000000000000007").put("msisdn", "600555666"));
        backend.store.insert("sync_Trips", new JSONObject().put("user", "100000000000000000001")
                .put("trip_distance", "8000").put("evaluation_trip", "80").put("favorite", "1"));

        // Ana comes first so her failed lookup runs before Lucía's; the check is that Lucía's row
        // still shows her own totals and not Ana's.
        Amigos_Lista_amigos screen = addFriends(new String[]{"8", "Ana Ruiz", "600 555 666", "ana.ruiz@gmail.com"},
                new String[]{"5", "Lucía García", "600 111 222", FollowMeMainTest.LUCIA});

        assertEquals("Ana Ruiz", text(friendRow(screen, 0), R.id.contact_name));
        assertEquals(View.VISIBLE, friendRow(screen, 0).findViewById(R.id.NotFound).getVisibility());
        assertEquals("Lucía García", text(friendRow(screen, 1), R.id.contact_name));
        assertEquals(View.INVISIBLE, friendRow(screen, 1).findViewById(R.id.NotFound).getVisibility());
        // One trip of 8000 m shows as 8 Km.
        assertEquals("8 Km", text(friendRow(screen, 1), R.id.kilometers));
    }

    @Test
    public void theFriendAfterADeletedOneKeepsItsOwnTotals() throws Exception {
        BackendStandIn backend = TestSupport.backend();
        // Only Lucía has a trip; Tomás's email has none, so his row should show NotFound.
        backend.store.insert("sync_Trips", new JSONObject().put("user", "100000000000000000001")
                .put("trip_distance", "8000").put("evaluation_trip", "80").put("favorite", "1"));
        Amigos_Lista_amigos screen = addFriends(new String[]{"5", "Lucía García", "600 111 222", FollowMeMainTest.LUCIA},
                new String[]{"6", "Tomás Pérez", "600 999 888", "tomas.perez@gmail.com"});

        // The same button on a friend row removes that friend; the list is laid out again so
        // position 0 is rebuilt.
        friendRow(screen, 0).findViewById(R.id.button_add_delete_contact).performClick();
        TestSupport.layout(screen.friendsRecyclerView);

        // After the delete, Tomás moves up to position 0 and must keep his NotFound state rather
        // than take Lucía's totals.
        assertEquals(1, screen.friendsRecyclerView.getAdapter().getItemCount());
        assertEquals("Tomás Pérez", text(friendRow(screen, 0), R.id.contact_name));
        assertEquals(View.VISIBLE, friendRow(screen, 0).findViewById(R.id.NotFound).getVisibility());
    }

    @Test
    public void contactsAddedAsFriendsShowTheirTripTotalsOrThatTheyDoNotUseTheApp() throws Exception {
        BackendStandIn backend = TestSupport.backend();
        Application app = RuntimeEnvironment.getApplication();
        FollowMeMainTest.signIn(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Same setup as addFriends, written out here so the contacts list can be checked before
        // anything is added.
        TestSupport.Contacts.install(new String[]{"5", "Lucía García", "600 111 222", FollowMeMainTest.LUCIA},
                new String[]{"6", "Tomás Pérez", "600 999 888", "tomas.perez@gmail.com"});
        // Lucía's phone has synced two trips, one of them a favourite.
        backend.store.insert("sync_Trips", new JSONObject().put("user", "100000000000000000001")
                .put("trip_distance", "8000").put("evaluation_trip", "80").put("favorite", "1"));
        // Totals for Lucía: 8000 + 4500 = 12500 m shown as "12.5 Km", 2 trips, a ranking of (80 +
        // 90) / 2 = 85, and one favourite shown as "0001 Fav.".
        backend.store.insert("sync_Trips", new JSONObject().put("user", "100000000000000000001")
                .put("trip_distance", "4500").put("evaluation_trip", "90").put("favorite", "0"));

        FollowMeMain followMe = Robolectric.buildActivity(FollowMeMain.class, new Intent(app, FollowMeMain.class)).setup().get();
        shadowOf(followMe).clickMenuItem(R.id.item3);
        Amigos_Lista_amigos screen = Robolectric.buildActivity(Amigos_Lista_amigos.class,
                shadowOf(followMe).getNextStartedActivity()).setup().get();

        ListView contacts = screen.findViewById(R.id.ListView_Contactos);
        TestSupport.waitFor(() -> contacts.getAdapter() != null && screen.friendsListAdapter != null);
        TestSupport.layout(contacts);
        // Confirms the list order before clicking by position.
        assertEquals("Lucía García", text(contacts.getChildAt(0), R.id.contact_name));
        contacts.getChildAt(0).findViewById(R.id.button_add_delete_contact).performClick();
        contacts.getChildAt(1).findViewById(R.id.button_add_delete_contact).performClick();

        RecyclerView friends = screen.findViewById(R.id.ListView_Amigos);
        TestSupport.layout(friends);
        // Rows come from the RecyclerView under R.id.ListView_Amigos, the same view the screen
        // keeps in friendsRecyclerView.
        View lucia = friends.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Lucía García", text(lucia, R.id.contact_name));
        assertEquals("12.5 Km", text(lucia, R.id.kilometers));
        assertEquals("2 Viajes", text(lucia, R.id.trips));
        assertEquals("85", text(lucia, R.id.ranking));
        assertEquals("0001 Fav.", text(lucia, R.id.poi));
        assertEquals("Miembro bronce", text(lucia, R.id.category_member));
        assertEquals(View.INVISIBLE, lucia.findViewById(R.id.NotFound).getVisibility());
        View tomas = friends.findViewHolderForAdapterPosition(1).itemView;
        // Tomás has no synced trips, so his row shows the NotFound marker.
        assertEquals(View.VISIBLE, tomas.findViewById(R.id.NotFound).getVisibility());

        // A contact who is already a friend is not added again.
        contacts.getChildAt(0).findViewById(R.id.button_add_delete_contact).performClick();
        assertTrue(ShadowToast.showedToast("Este contacto ya es tu amigo"));
        // Both the adapter and the INFO_FRIENDS table must keep 2 rows: a repeat is blocked before
        // anything is stored.
        assertEquals(2, friends.getAdapter().getItemCount());
        try (Cursor stored = app.getContentResolver().query(Contract.CONTENT_TABLE_INFO_FRIENDS, null, null, null, null)) {
            assertEquals(2, stored.getCount());
        }
    }
}
