package com.obnovia.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.obnovia.R;
import com.obnovia.TestSupport;
import com.obnovia.backend.BackendStandIn;
import com.obnovia.backend.MailReceiver;
import com.obnovia.backend.Payments;
import com.obnovia.external.CreditCardInput.CardEditActivity;
import com.obnovia.main.ObnoVia;
import com.obnovia.main.Talleres_OrderTracking;
import com.obnovia.main.Talleres_OrderTrackingTest;
import com.obnovia.main.Valoration_Service;
import com.obnovia.payment.base.DlgCVV;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class RedSysPaymentAppTest {

    private BackendStandIn backend;
    private ObnoVia app;
    /**
     * Kept in a field so a test can press the tracking screen's payment button again after the
     * payment has ended.
     */
    private Talleres_OrderTracking tracking;

    @Before
    public void setUp() {
        backend = TestSupport.backend();
        // Cleared so the mail counts asserted below, one or two, hold only this test's mails.
        MailReceiver.mails().clear();
        app = (ObnoVia) RuntimeEnvironment.getApplication();
        // The signed-in user's ID, name and email, stored in the "obnovia" preferences.
        app.getSharedPreferences("obnovia", Context.MODE_PRIVATE).edit().putString("appUserID", "usuario-1")
                .putString("personName", "Ana Pérez").putString("personEmail", "ana@mail.example").apply();
        app.statusRedSys = -1;
        app.rating = 0;
        // The NFC feature, hardware and adapter are all on by default, so the payment takes the
        // NFC path. The two tests of the web gateway switch the first two off.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
    }

    // The maintenance tab keeps the order's data for the payment; the tracking screen's button
    // starts the payment for it with the accepted extra work.
    private ActivityController<RedSysPaymentApp> payFromTracking() {
        // The base amount is 120.0. The intent asserted below carries 145.5, which is 25.5 more
        // for the extra work accepted on the tracking screen.
        app.intentName = "Ana Pérez";
        app.intentCausa = "Mantenimiento";
        app.intentCausaDetalle = "Cambio de aceite y filtros";
        app.intentImporte = 120.0;
        tracking = Talleres_OrderTrackingTest.open(app, "1001");
        // Waits for the order's incidents to load before the step helper and the payment button
        // are used.
        TestSupport.waitFor(() -> !tracking.incidents.isEmpty());
        Talleres_OrderTrackingTest.step(tracking, 3);
        tracking.paymentButton.performClick();
        // The payment is started for a result, so its intent comes from the for-result queue.
        // setup then creates, starts and resumes the activity with it.
        Intent payment = shadowOf(tracking).getNextStartedActivityForResult().intent;
        assertEquals(145.5, payment.getDoubleExtra("importe", 0), 0.001);
        return Robolectric.buildActivity(RedSysPaymentApp.class, payment).setup();
    }

    /**
     * The same button's label shows the state: "Introducción Manual" while no card is known, and
     * "Realizar Pago" once one is.
     */
    private static Button payButton(Activity pay) {
        return pay.findViewById(R.id.btnPagar);
    }

    private EndingPayment ending(Activity pay) {
        // Waits for the payment to start an activity, checks that it is EndingPayment, and builds
        // it so its views can be read.
        TestSupport.waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
        Intent ending = shadowOf(pay).getNextStartedActivity();
        assertEquals(EndingPayment.class.getName(), ending.getComponent().getClassName());
        return Robolectric.buildActivity(EndingPayment.class, ending).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    // The phone reads the card by NFC in the payment opened from the tracking screen, and the
    // user types its CVV.
    private RedSysPaymentApp payWithNfcCard(String number, String cvvDigits) {
        // Puts in the nfc_card_reader preferences the card number and expiry that the NFC read in
        // these tests should give.
        app.getSharedPreferences("nfc_card_reader", Context.MODE_PRIVATE).edit().putString("card_number", number)
                .putString("card_expiry", "12/27").apply();
        ActivityController<RedSysPaymentApp> controller = payFromTracking();
        // Delivers a tech-discovered NFC intent to the running payment activity. The CVV dialog
        // follows asynchronously, hence the wait.
        controller.newIntent(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED));
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof DlgCVV);
        DlgCVV cvv = (DlgCVV) ShadowDialog.getLatestDialog();
        cvv.cvv.setText(cvvDigits);
        cvv.findViewById(R.id.btnCVVaceptar).performClick();
        // Runs the work posted after the CVV is accepted, so the returned activity already shows
        // the card's state.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    // The card typed by hand: the gateway declines it, the result shows the failure and the
    // workshop and support are mailed.
    @Test
    public void payment_manualCardDeclined() throws Exception {
        ActivityController<RedSysPaymentApp> controller = payFromTracking();
        RedSysPaymentApp pay = controller.get();
        assertEquals("Introducción Manual", payButton(pay).getText().toString());
        payButton(pay).performClick();
        // The manual button starts CardEditActivity for a result; its intent is reused to build
        // that activity.
        Intent edit = shadowOf(pay).getNextStartedActivityForResult().intent;
        CardEditActivity card = Robolectric.buildActivity(CardEditActivity.class, edit).setup().get();
        // The fields are found by position in the content view's first layout: number, expiry and
        // CVV at 0–2, and the control that ends entry at 3. Any change to that layout breaks these
        // indexes.
        LinearLayout fields = (LinearLayout) ((ViewGroup) card.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) fields.getChildAt(0)).setText("4111 1111 1111 1111");
        ((EditText) fields.getChildAt(1)).setText("05/28");
        ((EditText) fields.getChildAt(2)).setText("123");
        fields.getChildAt(3).performClick();
        // Pausing, delivering the result, then resuming follows the order in which the system
        // hands a result to a paused activity. The label is checked only after resume.
        controller.pause();
        shadowOf(pay).receiveResult(edit, shadowOf(card).getResultCode(), shadowOf(card).getResultIntent());
        controller.resume();
        assertEquals("Realizar Pago", payButton(pay).getText().toString());

        // Clears earlier starts so that ending sees only the activity started by this press.
        shadowOf(pay).clearNextStartedActivities();
        payButton(pay).performClick();
        EndingPayment result = ending(pay);
        assertEquals(pay.getString(R.string.txt_error), text(result, R.id.title));
        assertTrue(text(result, R.id.tvFullMessage).contains("SIS0051: Operación denegada por la entidad emisora"));
        // The result screen shows the amount with a point and a space before the euro sign.
        assertEquals("145.5 €", text(result, R.id.tvAmount));
        // The workshop's mail comes first and the support mail second; the indexes below depend on
        // that order.
        TestSupport.waitFor(() -> MailReceiver.mails().size() == 2);
        assertEquals("taller1@workshop-mail.example", MailReceiver.mails().get(0).get("to"));
        assertEquals("support@payments.example", MailReceiver.mails().get(1).get("to"));
        TestSupport.waitFor(() -> !backend.store.all("payment_tracking").isEmpty());
        JSONObject tracked = backend.store.all("payment_tracking").get(0);
        assertEquals("0", tracked.getString("success"));
        // The price is sent in cents: 145.5 × 100 = 14550.
        assertEquals("14550", tracked.getString("price"));
        // A declined payment leaves the order pending, so the tracking button below asks for the
        // full 145.5 again.
        assertEquals("Pendiente Pago", backend.store.first("workshop_orders", "order_id", "1001").getString("status_order_id"));

        // Paying again asks what is still owed.
        tracking.paymentButton.performClick();
        assertEquals(145.5, shadowOf(tracking).getNextStartedActivityForResult().intent.getDoubleExtra("importe", 0), 0.001);
    }

    // An American Express card has 15 digits: it is read by NFC and, once paid, the gateway's
    // answer (the stand-in takes 16-digit cards only) shows on the result screen.
    @Test
    public void payment_nfcCardOf15Digits() {
        // A 15-digit number with a 4-digit CVV.
        RedSysPaymentApp pay = payWithNfcCard("378282246310005", "1234");
        assertEquals("Realizar Pago", payButton(pay).getText().toString());

        shadowOf(pay).clearNextStartedActivities();
        payButton(pay).performClick();
        EndingPayment result = ending(pay);
        assertEquals(pay.getString(R.string.txt_error), text(result, R.id.title));
        assertTrue(text(result, R.id.tvFullMessage).contains("SIS0093"));
    }

    // On a Spanish phone the amount shows with a decimal comma, "145,5€": paying charges the
    // card 14550 cents.
    @Test
    @Config(qualifiers = "es-rES")
    public void payment_nfcCardOnASpanishPhone() throws Exception {
        Payments.pay(backend);
        RedSysPaymentApp pay = payWithNfcCard("5555555555554444", "737");
        // Under es-rES the field shows "145,5€", with a comma and no space.
        assertEquals("145,5€", ((EditText) pay.findViewById(R.id.importe_pago)).getText().toString());

        payButton(pay).performClick();
        TestSupport.waitFor(() -> !backend.store.all("payments").isEmpty());
        // The comma display does not change the charge: 145,5 still becomes 14550 cents.
        assertEquals("14550", backend.store.all("payments").get(0).getString("price"));
    }

    // An offer's code may be typed again after a wrong one; the third wrong try ends the payment.
    @Test
    public void offerCode_thirdWrongTryEndsThePayment() {
        // Picasso's content provider is set up before the activity, since the offer intent carries
        // an image URL.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class, "com.obnovia.com.squareup.picasso");
        // An amount of 0.0 with offer extras makes the payment open the offer-code dialog.
        Intent intent = new Intent(app, RedSysPaymentApp.class).putExtra("personName", "Ana Pérez").putExtra("importe", 0.0)
                .putExtra("offer_code", "OF-ACEITE-01").putExtra("offer_name", "Cambio de aceite")
                .putExtra("offer_description", "Aceite sintético").putExtra("offer_image", "https://backend.example/oferta.png");
        RedSysPaymentApp pay = Robolectric.buildActivity(RedSysPaymentApp.class, intent).setup().get();
        // Before each wrong try, the payment must still be open. After the third, it must be
        // finishing.
        for (int attempt = 1; attempt <= 3; attempt++) {
            assertFalse(pay.isFinishing());
            // The latest dialog is fetched on each pass, so the check holds whether the same
            // dialog stays or a new one is shown.
            AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) offer.findViewById(R.id.offer_code)).setText("OF-0000");
            offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(pay.isFinishing());
    }

    // The card read by NFC and the CVV: with the test's paid setting the order is paid, then
    // shows as Finalizada and the rating is sent.
    @Test
    public void payment_nfcCardPaidThenRated() throws Exception {
        Payments.pay(backend);
        RedSysPaymentApp pay = payWithNfcCard("5555555555554444", "737");
        assertEquals("Realizar Pago", payButton(pay).getText().toString());

        shadowOf(pay).clearNextStartedActivities();
        payButton(pay).performClick();
        EndingPayment result = ending(pay);
        assertEquals(pay.getString(R.string.txt_gracias), text(result, R.id.title));
        // Removing the "ending in" text leaves "**" plus the last two digits of 5555555555554444,
        // which gives "**44".
        assertEquals("**44", text(result, R.id.tv_card).replace(pay.getString(R.string.endingIn), ""));
        // Paying sets order 1001 to Finalizada and sends a single mail with the order number in
        // its subject.
        TestSupport.waitFor(() -> "Finalizada".equals(backend.store.first("workshop_orders", "order_id", "1001").optString("status_order_id")));
        TestSupport.waitFor(() -> MailReceiver.mails().size() == 1);
        assertEquals("Pago del servicio: 1001 ha sido realizado", MailReceiver.mails().get(0).get("subject"));
        // The result screen's floating button opens Valoration_Service.
        result.findViewById(R.id.fab).performClick();
        assertEquals(Valoration_Service.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());

        // Tracking is reopened for the same order. Step 4 now reads as finished and paid, and the
        // rate button is visible.
        Talleres_OrderTracking tracking = Talleres_OrderTrackingTest.open(app, "1001");
        assertEquals("Servicio finalizado y abonado", Talleres_OrderTrackingTest.step(tracking, 4));
        assertEquals(View.VISIBLE, tracking.rateButton.getVisibility());
        tracking.rateButton.performClick();
        // The rating dialog is DlgComment, and its send button has the id btnPay.
        DlgComment rating = (DlgComment) ShadowDialog.getLatestDialog();
        ((RatingBar) rating.findViewById(R.id.ratingBar_ws)).setRating(4);
        ((EditText) rating.findViewById(R.id.comment_valoration)).setText("Muy buen servicio");
        rating.findViewById(R.id.btnPay).performClick();
        TestSupport.waitFor(() -> "Muy buen servicio".equals(backend.store.first("workshop_orders", "order_id", "1001").optString("user_comments")));
        // A rating of 4 is stored as the text "4.0".
        assertEquals("4.0", backend.store.first("workshop_orders", "order_id", "1001").getString("valoration"));
    }

    // DlgCVV refuses an empty, a too short and a zero CVV and stays open.
    @Test
    public void cvv_emptyOrTooShortRefused() {
        app.getSharedPreferences("nfc_card_reader", Context.MODE_PRIVATE).edit().putString("card_number", "4111111111111111")
                .putString("card_expiry", "05/28").apply();
        ActivityController<RedSysPaymentApp> controller = payFromTracking();
        controller.newIntent(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED));
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof DlgCVV);
        DlgCVV cvv = (DlgCVV) ShadowDialog.getLatestDialog();
        // Three refused inputs: empty, two digits, and all zeros. The toasts are reset before each
        // press, so every check sees only that press's toast.
        for (String typed : new String[]{"", "12", "000"}) {
            ShadowToast.reset();
            cvv.cvv.setText(typed);
            cvv.findViewById(R.id.btnCVVaceptar).performClick();
            assertTrue(typed, ShadowToast.showedToast("Por favor introduzca un CVV válido"));
            assertTrue(cvv.isShowing());
        }
        // Backing out of the CVV dialog makes the payment activity finish.
        cvv.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().isFinishing());
    }

    // In the pay dialog the user deletes the digits and leaves only the euro sign: pay asks for
    // the amount again.
    @Test
    public void payDialog_onlyTheEuroSignLeft_asksAgain() {
        // With NFC off, the payment opens DlgPay to ask for the amount.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, false);
        ShadowNfcAdapter.setNfcHardwareExists(false);
        RedSysPaymentApp pay = payFromTracking().get();
        DlgPay amount = (DlgPay) ShadowDialog.getLatestDialog();
        // Only the euro sign is left after the digits are deleted. The field gets an error and the
        // dialog stays open.
        amount.amountField.setText(" €");
        amount.findViewById(R.id.btnPay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(amount.isShowing());
        assertEquals("Cantidad erronea !!", amount.amountField.getError().toString());
        assertFalse(pay.isFinishing());
    }

    // A phone without NFC asks for the amount (DlgPay) and pays in the RedSys web gateway.
    @Test
    public void payment_withoutNfcGoesToTheWebGateway() throws Exception {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, false);
        ShadowNfcAdapter.setNfcHardwareExists(false);
        Payments.pay(backend);
        RedSysPaymentApp pay = payFromTracking().get();
        DlgPay amount = (DlgPay) ShadowDialog.getLatestDialog();
        // The field is prefilled with the amount in the default locale, with two decimals and " €"
        // — "145.50 €" under an English locale.
        assertEquals(String.format(Locale.getDefault(), "%.2f €", 145.5), amount.amountField.getText().toString());
        // An amount of 0 is refused, and the dialog stays open.
        amount.amountField.setText("0");
        amount.findViewById(R.id.btnPay).performClick();
        assertTrue(amount.isShowing());
        // A valid amount closes the flow: the payment finishes and starts RedsysPaymentWeb.
        amount.amountField.setText("145.50 €");
        amount.findViewById(R.id.btnPay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pay.isFinishing());
        Intent web = shadowOf(pay).getNextStartedActivity();
        RedsysPaymentWeb gateway = Robolectric.buildActivity(RedsysPaymentWeb.class, web).setup().get();

        // The web view's part: it loads the page and follows the gateway to its result page.
        WebView webView = gateway.findViewById(R.id.webViewRedSys);
        String loaded = shadowOf(webView).getLastLoadedUrl();
        // The amount travels in cents, 14550, and the description is the intentCausa set in
        // payFromTracking.
        assertTrue(loaded, loaded.startsWith("https://gateway.example?price=14550&productDescription=Mantenimiento"));
        HttpURLConnection page = (HttpURLConnection) new URL(loaded).openConnection();
        assertEquals(200, page.getResponseCode());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, page.getURL().toString());

        // Handling the result page sets isSuccess on the application object and starts
        // EndingPayment.
        assertTrue(app.isSuccess);
        assertEquals(EndingPayment.class.getName(), shadowOf(gateway).getNextStartedActivity().getComponent().getClassName());
        TestSupport.waitFor(() -> "Finalizada".equals(backend.store.first("workshop_orders", "order_id", "1001").optString("status_order_id")));
        // The paid amount is stored with two decimals.
        assertEquals("145.50", backend.store.first("workshop_orders", "order_id", "1001").getString("paid_amount"));
    }
}
