/*
 * Tests the day list of trips. The screen lists the trips of the selected day with the day's
 * incident total, and a calendar tap switches the day. It offers per-row swipe actions, namely
 * delete, favourite, speed-limit editor and share, and each is checked for the screen or backend
 * effect it causes. setUp signs in and records the current date. open builds the screen as the
 * home card does and drains the main looper so the day's trips are loaded. rows lays out the list,
 * and origin reads a row's origin text.
 */
package com.obnovia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class Viajes_ListaViajesDiaTest {

    private BackendStandIn backend;
    private Application app;
    /**
     * now and today are taken once, so every seeded trip and every expected extra uses the same
     * day.
     */
    private Date now;
    private String today;

    @Before
    public void setUp() {
        backend = TestSupport.backend();
        app = RuntimeEnvironment.getApplication();
        TripsDayData.signIn(app);
        now = new Date();
        today = TripsDayData.day(now);
    }

    private Viajes_ListaViajesDia open() {
        // as the "misviajes" home card opens it
        Viajes_ListaViajesDia screen = Robolectric.buildActivity(Viajes_ListaViajesDia.class,
                new Intent(app, Viajes_ListaViajesDia.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private ListView rows(Activity screen) {
        return TestSupport.layout(screen.findViewById(R.id.listView));
    }

    private String origin(ListView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.origen)).getText().toString();
    }

    @Test
    public void todaysTripsAreListedAndASwipeDeletesOne() {
        // Each trip seeded with 5, 2 and 1 counts 10 incidents here, those three plus the 2 curves
        // the detail screen also shows, so two trips give 20.
        TripsDayData.addTrip(1, today, "Calle Mayor", "Calle de Alcalá", 5, 2, 1);
        TripsDayData.addTrip(2, today, "Calle de Alcalá", "Gran Vía", 5, 2, 1);

        Viajes_ListaViajesDia screen = open();
        ListView list = rows(screen);
        assertEquals(2, list.getCount());
        assertEquals("Calle Mayor", origin(list, 0));
        assertEquals("20", ((TextView) screen.findViewById(R.id.Incidents)).getText().toString());

        TripsDayData.swipeLeft(list, 0);
        // Menu button 0 is delete, and the positive button of its confirmation dialog removes the
        // trip.
        TripsDayData.menuButton(list, 0, 0).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Laid out again so the list's children show the remaining trip; the returned view is the
        // same list.
        rows(screen);
        assertEquals(1, list.getCount());
        assertEquals("Calle de Alcalá", origin(list, 0));
        // The total drops to the remaining trip's 10, and the provider keeps one row.
        assertEquals("10", ((TextView) screen.findViewById(R.id.Incidents)).getText().toString());
        Cursor left = app.getContentResolver().query(com.obnovia.provider.Contract.CONTENT_TABLE_INFO_TRIPS, null, null, null, null);
        assertEquals(1, left.getCount());
        left.close();
    }

    @Test
    public void pickingAnotherDayListsItsTripsAndATapOpensTheDetail() {
        Calendar other = Calendar.getInstance();
        // Moves one day back, or one day forward on the 1st, so the other day stays in the shown
        // month and its number can be found in the calendar.
        other.add(Calendar.DAY_OF_MONTH, other.get(Calendar.DAY_OF_MONTH) > 1 ? -1 : 1);
        String otherDay = TripsDayData.day(other.getTime());
        TripsDayData.addTrip(1, today, "Calle Mayor", "Calle de Alcalá", 5, 2, 1);
        TripsDayData.addTrip(7, otherDay, "Plaza de España", "Atocha", 5, 2, 1);

        Viajes_ListaViajesDia screen = open();
        // Finds the calendar cell by its day-number text and taps it.
        TestSupport.findText(screen.findViewById(R.id.calendarView), String.valueOf(other.get(Calendar.DAY_OF_MONTH))).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = rows(screen);
        assertEquals(1, list.getCount());
        assertEquals("Plaza de España", origin(list, 0));

        // The tap opens the detail with the trip number, the day, and the day plus 10:30:00 as the
        // end.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(Viajes_DetalleViaje.class.getName(), detail.getComponent().getClassName());
        assertEquals("7", detail.getStringExtra("numeroViaje"));
        assertEquals(otherDay, detail.getStringExtra("fechaViaje"));
        assertEquals(otherDay + " 10:30:00", detail.getStringExtra("fechaFinViaje"));
    }

    @Test
    public void aDayWithoutTripsSaysSo() {
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // Only yesterday has a trip, so the opening day shows a toast, shows the calendar info and
        // hides the list.
        TripsDayData.addTrip(1, TripsDayData.day(yesterday.getTime()), "Calle Mayor", "Gran Vía", 5, 2, 1);

        Viajes_ListaViajesDia screen = open();

        assertTrue(ShadowToast.showedToast("No se registraron viajes para ese día"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.info_calendar).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.listView).getVisibility());
    }

    @Test
    public void swipeToFavouriteOpensTheFavouriteScreenWithTheTrip() {
        TripsDayData.addTrip(3, today, "Calle Mayor", "Gran Vía", 5, 2, 1);
        Viajes_ListaViajesDia screen = open();
        ListView list = rows(screen);

        TripsDayData.swipeLeft(list, 0);
        // Menu button 1 is favourite. It starts the editor for a result, with tripNumber as a long
        // and startTime as the day plus 10:00:00.
        TripsDayData.menuButton(list, 0, 1).performClick();

        Intent favourite = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Viajes_Favoritos_Create.class.getName(), favourite.getComponent().getClassName());
        assertEquals(3L, favourite.getLongExtra("tripNumber", 0));
        assertEquals(today + " 10:00:00", favourite.getStringExtra("startTime"));
        assertEquals("Gran Vía", favourite.getStringExtra("endTrip"));
        // The swipe menu is closed after the tap, so its button is no longer found.
        assertNull(TripsDayData.menuButton(list, 0, 1));
    }

    // Swipes the first trip open, taps share and picks contact 7; the share dialog stays open.
    private Dialog shareWithContact(Viajes_ListaViajesDia screen, ListView list) {
        TripsDayData.swipeLeft(list, 0);
        // Menu button 3 is share.
        TripsDayData.menuButton(list, 0, 3).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        share.findViewById(R.id.button_select).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The result carries the contact uri for id 7, which is CONTACT's id.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(TestSupport.Contacts.uri("7")));
        return share;
    }

    @Test
    public void swipeToShareSendsTheTripToTheChosenContact() throws Exception {
        TestSupport.Contacts.install(Viajes_Favoritos_Recomendados_MainTest.CONTACT);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        TripsDayData.addTrip(4, today, "Calle Mayor", "Gran Vía", 5, 2, 1);
        Viajes_ListaViajesDia screen = open();
        ListView list = rows(screen);

        Dialog share = shareWithContact(screen, list);
        // The contact field shows the picked phone number, CONTACT[2].
        assertEquals(Viajes_Favoritos_Recomendados_MainTest.CONTACT[2], ((TextView) share.findViewById(R.id.contact)).getText().toString());

        share.findViewById(R.id.button_share).performClick();

        TestSupport.waitFor(() -> backend.store.all("shared_trips").size() == 1);
        JSONObject shared = backend.store.all("shared_trips").get(0);
        assertEquals(Viajes_Favoritos_Recomendados_MainTest.CONTACT[2], shared.getString("phone"));
        assertEquals("4", shared.getString("trip_number"));
        assertEquals(today + " 10:00:00", shared.getString("start_time"));
        assertEquals(TripsDayData.USER, shared.getString("user"));
        // A successful share closes the dialog.
        assertFalse(share.isShowing());
    }

    @Test
    public void speedLimitsNeedTheColaboratorPermission() throws Exception {
        MailReceiver.mails().clear();
        TripsDayData.addTrip(5, today, "Calle Mayor", "Gran Vía", 5, 2, 1);
        Viajes_ListaViajesDia screen = open();
        ListView list = rows(screen);

        // a new user has no permissions: the subscription offer, and "Si" asks for it by mail
        TripsDayData.swipeLeft(list, 0);
        // Menu button 2 opens the speed-limit editor only for a user holding the
        // change_speedlimits permission.
        TripsDayData.menuButton(list, 0, 2).performClick();
        assertTrue(ShadowToast.showedToast("Usuario no autorizado"));
        assertNull(shadowOf(screen).getNextStartedActivity());
        AlertDialog offer = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(app.getString(R.string.dialog_message_suscription), shadowOf(offer).getMessage().toString());
        // The positive button of the offer mails the request, with the user id in the body.
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> MailReceiver.mails().size() == 1);
        Map<String, String> mail = MailReceiver.mails().get(0);
        assertEquals("info@support.example", mail.get("to"));
        assertTrue(mail.get("body").contains(TripsDayData.USER));

        // granted on the stand-in, the editor opens on the trip
        backend.store.insert("user_permissions", new JSONObject().put("user", TripsDayData.USER).put("permission", "change_speedlimits"));
        // The permission is checked again on each tap, so the inserted row is enough to open the
        // editor without reopening the screen.
        TripsDayData.swipeLeft(list, 0);
        TripsDayData.menuButton(list, 0, 2).performClick();
        Intent editor = shadowOf(screen).getNextStartedActivity();
        assertEquals(Viajes_Change_SpeedLimits.class.getName(), editor.getComponent().getClassName());
        assertEquals("5", editor.getStringExtra("numeroViaje"));
        // The editor receives only the day as fechaFinViaje.
        assertEquals(today, editor.getStringExtra("fechaFinViaje"));
    }

    // Sharing with a contact that has no phone: the dialog asks for an email with an email keyboard,
    // Ok takes the typed email and the share sends it.
    @Test
    public void aContactWithoutPhoneIsSharedToTheTypedEmail() throws Exception {
        TestSupport.Contacts.install();   // the phone holds no number for the picked contact
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        TripsDayData.addTrip(4, today, "Calle Mayor", "Gran Vía", 5, 2, 1);
        Viajes_ListaViajesDia screen = open();
        ListView list = rows(screen);

        Dialog share = shareWithContact(screen, list);

        // With no number for the contact, the pick ends in a prompt whose view is the EditText for
        // an email.
        AlertDialog askEmail = ShadowAlertDialog.getLatestAlertDialog();
        EditText field = (EditText) shadowOf(askEmail).getView();
        // Masking with TYPE_MASK_VARIATION keeps only the variation bits, so the check holds
        // whatever class flags the field also has.
        assertEquals(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, field.getInputType() & InputType.TYPE_MASK_VARIATION);
        field.setText("lucia.perez@gmail.com");
        assertTrue(askEmail.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        askEmail.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the main-thread work that follows Ok before share is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        share.findViewById(R.id.button_share).performClick();

        TestSupport.waitFor(() -> backend.store.all("shared_trips").size() == 1);
        // The typed email is posted in the phone field.
        assertEquals("lucia.perez@gmail.com", backend.store.all("shared_trips").get(0).getString("phone"));
    }
}
