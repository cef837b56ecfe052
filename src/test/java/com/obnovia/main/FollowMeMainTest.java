package com.obnovia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.ListView;
import android.widget.TextView;

import com.obnovia.R;
import com.obnovia.TestSupport;
import com.obnovia.backend.BackendStandIn;
import com.obnovia.provider.FollowMeDatabase;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FollowMeMainTest {

    static final String ME = "yo.mismo@gmail.com";
    static final String LUCIA = "lucia.garcia@gmail.com";

    private BackendStandIn backend;
    private Application app;

    @Before
    public void setUp() {
        backend = TestSupport.backend();
        app = RuntimeEnvironment.getApplication();
        signIn(app);
        // Without this grant the picked contact's phone and email could not be read through the
        // contacts provider, so neither a request nor an invitation would follow.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        TestSupport.Contacts.install(new String[]{"5", "Lucía García", "600 111 222", LUCIA},
                new String[]{"6", "Tomás Pérez", "600 999 888", "tomas.perez@gmail.com"});
    }

    /**
     * The email stored as personEmail is the one later expected as main_user and at the start of
     * the push text.
     */
    static void signIn(Context context) {
        context.getSharedPreferences("obnovia", Context.MODE_PRIVATE).edit()
                .putString("appUserID", "200000000000000000009").putString("personEmail", ME)
                .putString("personName", "Yo Mismo").apply();
    }

    private FollowMeMain pickContact(String contactId) {
        FollowMeMain screen = Robolectric.buildActivity(FollowMeMain.class, new Intent(app, FollowMeMain.class)).setup().get();
        screen.findViewById(R.id.fabFollowMe).performClick();
        // The button must launch an ACTION_PICK intent; the assertion fails if anything else was
        // started first.
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Answers the pick with the id appended to Contacts.CONTENT_URI, the shape a contacts
        // picker returns.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contactId)));
        return screen;
    }

    @Test
    public void followingAContactStoresAndPushesTheRequestAndRemovingItDeletesIt() throws Exception {
        FollowMeMain screen = pickContact("5");

        // The push and the relation row are written asynchronously in no fixed order, so both
        // counts are awaited together before either is read.
        TestSupport.waitFor(() -> backend.store.all("push_messages").size() == 1
                && backend.store.where("followme", "follow_user", LUCIA).size() == 1);
        JSONObject relation = backend.store.first("followme", "follow_user", LUCIA);
        assertEquals(ME, relation.getString("main_user"));
        // A new request starts at status "0", which the list below renders as "No autorizado".
        assertEquals("0", relation.getString("follow_status"));
        JSONObject push = backend.store.all("push_messages").get(0);
        assertEquals("fcm-lucia-0001", push.getString("to"));
        assertEquals("FollowMeMain", push.getJSONObject("data").getString("msg"));
        assertTrue(push.getJSONObject("data").getString("message").startsWith(ME + " te pide permiso"));

        ListView list = screen.findViewById(R.id.menu_recycler_view);
        // the list is first shown by the pick, then again with its listeners once the authorizations answer
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1
                && list.getOnItemLongClickListener() != null);
        // Forces measure and layout so getChildAt(0) returns a row view; an adapter alone creates
        // no children.
        TestSupport.layout(list);
        assertEquals("No autorizado", ((TextView) list.getChildAt(0).findViewById(R.id.user_authorization)).getText().toString());

        // Confirming this dialog must delete the relation on the backend and the user in the local
        // database.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> backend.store.all("followme").isEmpty());
        assertNull(new FollowMeDatabase(app).getUserNameByEmail(LUCIA));
    }

    @Test
    public void aContactTheStandInDoesNotKnowIsInvitedThroughWhatsApp() {
        FollowMeMain screen = pickContact("6");

        Intent invite = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, invite.getAction());
        // The phone "600 999 888" appears with its spaces removed and a +34 prefix, followed by
        // the personName value.
        assertTrue(invite.getData().toString().startsWith("http://api.whatsapp.com/send?phone=+34600999888&text=Yo Mismo"));
        assertTrue(backend.store.all("followme").isEmpty());
        assertEquals(0, new FollowMeDatabase(app).getNotesCount());
    }

    @Test
    public void aStoredDriverTheServerHasNoPositionOrAuthorisationForIsListed() {
        // Only a local row exists; the server has no relation or position for this email.
        new FollowMeDatabase(app).insertUser("Ana Ruiz", "ana.ruiz@gmail.com", "600222333", "fcm-ana-0001");
        FollowMeMain screen = Robolectric.buildActivity(FollowMeMain.class, new Intent(app, FollowMeMain.class)).setup().get();
        ListView list = screen.findViewById(R.id.menu_recycler_view);

        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
    }

    @Test
    public void onlyAnAuthorisedDriverCanBeCheckedForTheMap() throws Exception {
        new FollowMeDatabase(app).insertUser("Lucía García", LUCIA, "600111222", "fcm-lucia-0001");
        // Status "0" marks the relation pending, so the driver is listed but not authorised.
        backend.store.insert("followme", new JSONObject().put("main_user", ME).put("follow_user", LUCIA)
                .put("follow_status", "0").put("follow_requestdate", "2026-12-01 10:00:00"));
        FollowMeMain screen = Robolectric.buildActivity(FollowMeMain.class, new Intent(app, FollowMeMain.class)).setup().get();
        ListView list = screen.findViewById(R.id.menu_recycler_view);
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        TestSupport.layout(list);

        // Selecting the only row first means the refusal comes from the pending status, not from
        // an empty selection.
        list.performItemClick(list.getChildAt(0), 0, 0);
        screen.findViewById(R.id.fabFollowMap).performClick();

        assertNull(shadowOf(screen).getNextStartedActivity());
        assertTrue(ShadowToast.showedToast("Elija usuario activo y autorizado"));
    }
}
