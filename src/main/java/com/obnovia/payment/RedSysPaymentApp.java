/*
 * Collects a card for paying an order amount, either by reading it over NFC or through a manual
 * card editor, then posts the card data and the amount in cents as a form to a payment endpoint.
 * Order data (cause, detail, amount, holder name, optional offer) arrives as intent extras in
 * onNewIntent. NFC reads arrive through the CardNfcAsyncTask callbacks and manual entry returns
 * through onActivityResult; both fill the shared card fields and switch the layout to the pay
 * view. The pay button's text selects between opening the editor and submitting. The outcome is
 * written to the ObnoVia application object before EndingPayment starts, and onResume finishes
 * with RESULT_OK once statusRedSys is 0. Devices without an NFC adapter skip all of this and get
 * an amount dialog leading to the web payment screen.
 */
package com.obnovia.payment;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;
import com.obnovia.R;
import com.obnovia.external.CreditCardInput.CardEditActivity;
import com.obnovia.external.CreditCardInput.CreditCardView;
import com.obnovia.external.creditCardNfcReader.CardNfcAsyncTask;
import com.obnovia.external.creditCardNfcReader.utils.CardNfcUtils;
import com.obnovia.main.ObnoVia;
import com.obnovia.payment.base.DlgCVV;
import com.obnovia.utils.BackEnd.HTTP_Async;
import com.obnovia.utils.Views.Toast_Dynamic;
import com.obnovia.utils.commonFunctions;
import com.obnovia.web.VolleySingleton;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Implements the NFC reader's callback interface, so the reader task built in onNewIntent drives
 * the UI through the methods in the NFC callbacks region.
 */
public class RedSysPaymentApp extends AppCompatActivity implements CardNfcAsyncTask.CardNfcInterface {

    //region EMV NFC
    // NFC Card reader
    public boolean nfcEnabled;
    /**
     * Rebuilt on every onNewIntent while the adapter is enabled and set to null in
     * finishNfcReadCard; cardIsReadyToRead reads the card data from it, so it must still be set
     * when that callback runs.
     */
    private CardNfcAsyncTask nfcTask;
    private CardNfcUtils nfcUtils;
    private NfcAdapter nfcAdapter;
    /**
     * True between startNfcReadCard and finishNfcReadCard; while it is set, onResume leaves the
     * layout as it is.
     */
    private boolean nfcReading;
    private ProgressDialog progressDialog;
    private String doNotMoveCardMessage;
    private String lockedNfcMessage;
    private String unknownEmvMessage;

    //Layout
    private SpinKitView spinner;
    private TextView gatewayText;
    private TextView putCardText;
    private RelativeLayout cardReadyLayout;
    private RelativeLayout payLayout;
    private TextView causeText;
    private TextView causeDetailText;
    private EditText amountInput;

    private Button payButton;
    private TextView urlText;

    private Toolbar toolbar;
    /**
     * Request code for the card editor; onActivityResult also uses the returned request code as a
     * child index in cardReadyLayout, so 0 picks the first card view added there.
     */
    private final int defaultCode = 0;
    private AlertDialog nfcDialog;

    //variables Datos Orden
    private String cause = null;
    private String causeDetail = null;
    private String personName = null;

    /**
     * A non-empty code from the intent opens the offer dialog, which compares the typed text with
     * this value.
     */
    private String offerCode = null;
    private String offerName = null;
    private String offerDescription = null;
    private String offerImage = null;
    /**
     * Counts wrong offer codes; the third wrong code closes the screen as cancelled.
     */
    private int offerAttempts = 0;


    //variables Pago Card
    private String price;
    /**
     * Card data shared by the NFC path and the manual path and sent by submitPayment's getParams;
     * on the NFC path cardNumber holds digits only, at most 16.
     */
    private String cardNumber;
    private String cardCvv;
    private String expirationMonth;
    private String expirationYear;
    /**
     * Order amount in euros from the importe extra; it is shown formatted in amountInput, and
     * submitPayment parses that text rather than this field.
     */
    private double amount = 0.00;
    /**
     * Set by onActivityResult after a manual entry so the next onResume shows the pay view instead
     * of the put-card prompt; that onResume clears it again.
     */
    private boolean cardEdited = false;
    private boolean cardReadyToRead = false;

    //Global
    ObnoVia myglobal = null;
    //endregion

    //region NFC Callbacks
    @Override
    public void startNfcReadCard() {
        // Marks a read in progress so onResume does not reset the layout, and blocks input with
        // the non-cancelable progress dialog.
        nfcReading = true;
        progressDialog.show();
    }

    @Override
    public void finishNfcReadCard() {
        progressDialog.dismiss();
        // With the task dropped, a new card needs a new intent from foreground dispatch to build a
        // fresh task.
        nfcTask = null;
        nfcReading = false;
    }

    @Override
    public void doNotMoveCardSoFast() {
        showSnackbar(doNotMoveCardMessage);
    }

    @Override
    public void unknownEmvCard() {
        showSnackbar(unknownEmvMessage);
    }

    @Override
    public void cardWithLockedNfc() {
        showSnackbar(lockedNfcMessage);
    }

    @Override
    public void cardIsReadyToRead() {
        // Swaps the put-card prompt and link for the card view and the pay section.
        putCardText.setVisibility(View.GONE);
        urlText.setVisibility(View.GONE);
        cardReadyLayout.setVisibility(View.VISIBLE);
        payLayout.setVisibility(View.VISIBLE);
        String card = nfcTask.getCardNumber();
        // formatCardNumber joins blocks with " - " and keeps at most 16 digits; removing the
        // separators leaves the capped digit string, e.g. 4111111111111111 comes back unchanged
        // while a 19-digit number loses its last three.
        card = formatCardNumber(card).replace(" - ","");
        String expiredDate = nfcTask.getCardExpireDate();

        String cardType = nfcTask.getCardType();
        // An unknown card type also opens the manual editor, while the rest of this method still
        // runs.
        handleCardType(cardType);

        CreditCardView creditCard = new CreditCardView(this);
        cardReadyLayout.addView(creditCard);
        creditCard.setCardExpiry(expiredDate);
        creditCard.setCardNumber(card);
        String name= personName;
        // The holder name from the personName extra is cut to 15 characters and upper-cased for
        // the card view.
        name= name.substring(0,Math.min(name.length(), 15));
        creditCard.setCardHolderName(name.toUpperCase());

        // Create Cause Fields
        price = String.valueOf(amount);
        cardNumber = card;

        // The CVV is not taken from nfcTask, so it is asked for in a dialog; cancelling that
        // dialog closes the screen.
        showCvvDialog();

        // Expiry is split on "/" into month then year, e.g. "03/27" gives month "03" and year
        // "27".
        String[] expired = expiredDate.split("/");
        if(expired.length>0) {
            expirationMonth = expired[0];
            expirationYear = expired[1];
        }

        //SET RESULT FOR CAUSE DETAIL
        causeText.setText(cause);
        causeDetailText.setText(causeDetail);
                    // DecimalFormat "###.##" drops trailing zeros and uses the default locale's
                    // separator, e.g. 12.5 shows as "12,5€" in a comma locale and 12.0 as "12€";
                    // submitPayment parses this text back.
                    String importe= new DecimalFormat("###.##").format(amount)+"\u20AC";
                    amountInput.setText(importe);
                    // This exact text is what the pay button listener matches in order to submit.
                    payButton.setText("Realizar Pago");
        cardReadyToRead = true;

    }

    public void handleCardType(String cardType) {
        // Only the unknown type is handled; every other type keeps the NFC data.
        if (cardType.equals(CardNfcAsyncTask.CARD_UNKNOWN)) {
            openCardEditor();
        }
    }
    //endregion

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_work);

        //Global
        myglobal = (ObnoVia)this.getApplicationContext();

        this.toolbar = (Toolbar) findViewById(R.id.toolbar);

        toolbar.setTitle(R.string.toolbar_title_mechadvisor);
        toolbar.setSubtitle(R.string.toolbar_subtitle_pago);


        spinner = (SpinKitView) findViewById(R.id.spin_kitPay);
        gatewayText  =  (TextView) findViewById(R.id.pasarela);
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        payButton = (Button) findViewById(R.id.btnPagar);
        // Without an NFC adapter, none of the NFC views or utilities are set up, and the amount
        // dialog leads to the web payment instead.
        if (nfcAdapter == null) {
            TextView notSupported = (TextView) findViewById(android.R.id.candidatesArea);
            notSupported.setVisibility(View.VISIBLE);
            showPayDialog();
        } else {
            nfcUtils = new CardNfcUtils(this);
            putCardText = (TextView) findViewById(R.id.content_putCard);
            cardReadyLayout = (RelativeLayout) findViewById(R.id.content_cardReady);
            payLayout=(RelativeLayout) findViewById(R.id.pay_view);
            causeText = (TextView) findViewById(R.id.causa);
            causeDetailText = (TextView) findViewById(R.id.causa_detalle);
            amountInput = (EditText) findViewById(R.id.importe_pago);
            urlText = (TextView)findViewById(R.id.url_venta_devolucion);
            urlText.setMovementMethod(LinkMovementMethod.getInstance());

            initProgressDialog();
            loadMessages();
            nfcEnabled = true;
            // Runs the launching intent through onNewIntent so the order extras are read and, if
            // NFC is on, the first reader task is built; nfcEnabled is set just before, so that
            // builder receives true.
            onNewIntent(getIntent());

            payButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                // The button's text acts as the state: manual entry before a card is known,
                // payment once card data is in place; any other text does nothing.
                if (payButton.getText().equals("Introducción Manual")) {
                        openCardEditor();
                    }else if (payButton.getText().equals("Realizar Pago")){
                    // The spinner and gateway text stay visible until onResponse hides them.
                    spinner.setVisibility(View.VISIBLE);
                    gatewayText.setVisibility(View.VISIBLE);
                    submitPayment();
                }
                }
            });
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Foreground dispatch delivers tapped cards here, so each such intent replaces nfcTask.
        if (nfcAdapter != null && nfcAdapter.isEnabled()) {
            nfcTask = new CardNfcAsyncTask.Builder(this, intent, nfcEnabled).build();
        }

       //RecoverIntentData
        if (intent.hasExtra("cause")) {
            cause = intent.getStringExtra("cause");
        }

        if (intent.hasExtra("cause_detail")) {
            causeDetail = intent.getStringExtra("cause_detail");
        }

        if (intent.hasExtra("importe")) {
            // Because hasExtra was checked, the -1.0 default is returned only when the extra
            // exists with another type.
            amount = intent.getDoubleExtra("importe", -1.0);
        }

        if (intent.hasExtra("personName")) {
            personName = intent.getStringExtra("personName");
        }
        if (intent.hasExtra("offer_name")) {
            offerName = intent.getStringExtra("offer_name");
        }
        if (intent.hasExtra("offer_description")) {
            offerDescription = intent.getStringExtra("offer_description");
        }

        if (intent.hasExtra("offer_image")) {
            offerImage = intent.getStringExtra("offer_image");
        }

        if (intent.hasExtra("offer_code")) {
            offerCode = intent.getStringExtra("offer_code");
            // Only a non-empty offer code opens the dialog; a missing or empty code leaves the
            // normal card flow.
            if(offerCode != null && !offerCode.isEmpty()) {
                showOfferDialog();
            }
        }



        super.onNewIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (nfcAdapter != null) {
            // Stops foreground dispatch while paused; onResume turns it back on.
            nfcUtils.disableDispatch();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The text colour returns to orange on every resume; a payment response sets it to grey.
        payButton.setTextColor(getResources().getColor(R.color.orange_500));

        //FROM APP
        if(myglobal.statusRedSys == -1) {
            payButton.setText("Introducción Manual");
            nfcEnabled = false;

            // NFC is switched off, so the user is asked to enable it; returning from settings runs
            // onResume again, which rechecks the adapter.
            if (nfcAdapter != null && !nfcAdapter.isEnabled()) {
                showNfcDialog();
                putCardText.setVisibility(View.GONE);
                urlText.setVisibility(View.GONE);

            } else if (nfcAdapter != null) {
                if (!nfcReading) {
                    // onActivityResult runs before onResume on return from the editor, so
                    // cardEdited is already set here.
                    if(cardEdited) {
                        putCardText.setVisibility(View.GONE);
                        urlText.setVisibility(View.GONE);
                        payLayout.setVisibility(View.VISIBLE);
                        cardReadyLayout.setVisibility(View.VISIBLE);
                        cardEdited = false;
                        payButton.setText("Realizar Pago");
                    }
                    else {
                        putCardText.setVisibility(View.VISIBLE);
                        urlText.setVisibility(View.VISIBLE);

                        cardReadyLayout.setVisibility(View.GONE);
                        payLayout.setVisibility(View.GONE);
                        payButton.setText("Introducción Manual");
                    }
                }
                // Enabled on each resume so tapped cards arrive in onNewIntent of this screen.
                nfcUtils.enableDispatch();
            }
        }
        //FROM DEVOLUCION
        if(myglobal.statusRedSys==0) {
            // A successful payment sets 0, so returning from EndingPayment closes this screen with
            // RESULT_OK.
            setResult(RESULT_OK);
            finish();
        }
    }

    private void initProgressDialog() {
        String title = getString(R.string.ad_progressBar_title);
        String message = getString(R.string.ad_progressBar_mess);

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(true);
        // Not cancelable, so the dialog only goes away through finishNfcReadCard.
        progressDialog.setCancelable(false);
    }

    /**
     * Groups the first 16 characters as four blocks joined by " - ", e.g. "4111111111111111" gives
     * "4111 - 1111 - 1111 - 1111"; substring needs at least 12 characters, and 12 to 15 characters
     * leave a short last block.
     */
    private String formatCardNumber(String cardNumber) {
        StringBuilder sb = new StringBuilder();
        sb.append(cardNumber.substring(0,4)).append(" - ").
                append(cardNumber.substring(4,8)).append(" - ").append(cardNumber.substring(8,12))
                .append(" - ").
                append(cardNumber.substring(12, Math.min(cardNumber.length(), 16)));
        return sb.toString();
    }

    private void loadMessages() {
        doNotMoveCardMessage = getString(R.string.snack_doNotMoveCard);
        lockedNfcMessage = getString(R.string.snack_lockedNfcCard);
        unknownEmvMessage = getString(R.string.snack_unknownEmv);
    }

    /**
     * Shows the card area and adds a new empty card view, then passes its current number, expiry
     * and CVV to CardEditActivity; the result arrives in onActivityResult with request code 0, and
     * each call adds one more view to cardReadyLayout.
     */
    private void openCardEditor() {
        putCardText.setVisibility(View.GONE);
        urlText.setVisibility(View.GONE);
        cardReadyLayout.setVisibility(View.VISIBLE);
        payLayout.setVisibility(View.GONE);

        CreditCardView creditCard =new CreditCardView(this);
        cardReadyLayout.addView(creditCard);
        String card = creditCard.getCardNumber();
        String expiry =creditCard.getExpiry();
        String cvc = creditCard.getCVV();

        Intent intent = new Intent(this, CardEditActivity.class);
        intent.putExtra("card_number", card);
        intent.putExtra("card_expiry", expiry);
        intent.putExtra("card_cvv", cvc);
        intent.putExtra("expiry_date", false);

        startActivityForResult(intent, defaultCode);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result is handled; a cancelled editor leaves the layout and the card fields
        // as they were.
        if (resultCode == RESULT_OK) {
            cardReadyToRead=false;
            String cardNumber = data.getStringExtra("card_number");
            String cardExpiry = data.getStringExtra("card_expiry");
            String cardCvv = data.getStringExtra("card_cvv");

            // requestCode is defaultCode 0, so this is the first child of cardReadyLayout, which
            // is not necessarily the view added by the latest openCardEditor call.
            CreditCardView viewCard = (CreditCardView)cardReadyLayout.getChildAt(requestCode);
            viewCard.setCardExpiry(cardExpiry);
            viewCard.setCardNumber(cardNumber);
            viewCard.setCVV(cardCvv);

            //SET RESULT FOR CAUSE DETAIL
            causeText.setText(cause);
            causeDetailText.setText(causeDetail);

                    String importe = new DecimalFormat("###.##").format(amount)+"\u20AC";
                    amountInput.setText(importe);
                    payButton.setText("Realizar Pago");

                //SET PAYMENT INFORMATION
                //realizar pago
                price = String.valueOf(amount);
                // Stores the typed card data in the shared fields that submitPayment's getParams
                // reads.
                this.cardNumber = cardNumber;
                this.cardCvv = cardCvv;
                String[] expired = cardExpiry.split("/");

                if(expired.length>0) {
                    expirationMonth= expired[0];
                    expirationYear = expired[1];
                }
                cardEdited = true;
            }

        }

    private void submitPayment() {


        // This local amount hides the field and comes from the displayed text: spaces and the euro
        // sign are removed and a comma becomes a dot, e.g. "12,5€" becomes "12.5".
        String amount = amountInput.getText().toString().replace(" ","").replace("\u20AC","").replace(",",".");

        // An empty or zero amount stops here with a warning and sends no request.
        if(amount.isEmpty() || Double.parseDouble(amount)==0) {
            Toast_Dynamic.warningMessage(this, "Introduzca el precio del servicio");
        }else {
            //add price
            try {
                // A whole number just gains two zeros, e.g. "12" becomes "1200" cents.
                if (!amount.contains(".") && !amount.contains(",")) {
                    price = amount + "00";
                } else {
                    DecimalFormat f = new DecimalFormat("0.00");
                    // Formats to two decimals, then strips either separator, e.g. "12.5" gives
                    // "12.50" or "12,50", then "1250".
                    price = f.format(Double.parseDouble(amount)).replace(",", "").replace(".", "");
                }
            } catch (Exception e) {
                // The fallback rounds to whole euros with DecimalFormat's default half-even mode
                // and appends "00", e.g. 12.5 gives "12" and then "1200".
                DecimalFormat f = new DecimalFormat("#");
                price = f.format(Double.parseDouble(amount)) + "00";
                e.printStackTrace();
            }

            DecimalFormat df = new DecimalFormat("#00.###");
            // Pads the month to two digits, e.g. "3" gives "03"; expirationMonth must parse as an
            // integer.
            String numMonth = df.format(Integer.parseInt(expirationMonth));


            final String finalNumMonth = numMonth;
            // Posts the card and price as a form; Volley builds the body from getParams below when
            // it sends the request.
            StringRequest postStringRequest = new StringRequest(Request.Method.POST, "https://payments.example/payment/add" + "?",

                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            //An empty response means the payment was accepted
                            try {
                                spinner.setVisibility(View.GONE);
                                gatewayText.setVisibility(View.GONE);
                                payButton.setTextColor(getResources().getColor(R.color.grey_500));
                                if (response.isEmpty()) {
                                    Toast_Dynamic.successMessage(getBaseContext(), "Pago realizado");

                                    // The outcome goes to the application object for EndingPayment
                                    // to show.
                                    myglobal.isSuccess = true;
                                    // Keeps the last four digits of a 16-digit number, e.g. the
                                    // characters at positions 12 to 15.
                                    myglobal.card = cardNumber.substring(12, Math.min(cardNumber.length(), 16));
                                    myglobal.redsysError = "";
                                    myglobal.statusRedSys = 0;

                                    // Turns the cents text back into euros, e.g. "1250" gives
                                    // "12.50" and so 12.5, while "1200" gives "12".
                                    String toFormatPrice = price.substring(price.length()-2).equals("00") ? price.substring(0, price.length()-2) : price.substring(0, price.length()-2) + "." + price.substring(price.length()-2);
                                    myglobal.intentImporte = Double.parseDouble(toFormatPrice);
                                    HTTP_Async.update_order_status(getApplicationContext(), commonFunctions.getAppUserID(getApplicationContext()), myglobal.intentOrderId, price, "Finalizada", String.valueOf(myglobal.rating));
                                    Intent intent = new Intent(RedSysPaymentApp.this, EndingPayment.class);
                                    startActivity(intent);
                                } else {
                                    Toast_Dynamic.warningMessage(getBaseContext(), "Pago no realizado");

                                    // A non-empty body is parsed as JSON, and its errorMsg is
                                    // stored for EndingPayment; if parsing fails, the catch only
                                    // logs, so neither EndingPayment nor trackingPayment runs.
                                    JSONObject jsonObject = new JSONObject(response);

                                    myglobal.isSuccess = false;
                                    myglobal.card = cardNumber.substring(12, Math.min(cardNumber.length(), 16));
                                    myglobal.redsysError = commonFunctions.convertUTF8ToString(jsonObject.getString("errorMsg"));
                                    myglobal.statusRedSys = 1;

                                    String toFormatPrice = price.substring(price.length()-2).equals("00") ? price.substring(0, price.length()-2) : price.substring(0, price.length()-2) + "." + price.substring(price.length()-2);
                                    myglobal.intentImporte = Double.parseDouble(toFormatPrice);
                                    Intent intent = new Intent(RedSysPaymentApp.this, EndingPayment.class);
                                    startActivity(intent);

                                }
                                // Tracking runs after both outcomes with the last four digits, the
                                // cents price and the flags just set.
                                HTTP_Async.trackingPayment(RedSysPaymentApp.this, myglobal.intentOrderId, cardNumber.substring(12, Math.min(cardNumber.length(), 16)), price, myglobal.isSuccess, myglobal.redsysError);
                            } catch (Exception e) {
                                Log.e("payapp", "Error JSON PayWork: " + e.getMessage());
                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            //Process error message;
                            if (error.networkResponse == null || error.networkResponse.statusCode != 200) {
                                Toast_Dynamic.warningMessage(getBaseContext(), "Operación no realizada");
                                Log.e("payapp", "Volley Error: " + error.toString());
                            }
                        }
                    }
            ) {
                @Override
                public String getBodyContentType() {
                    return "application/x-www-form-urlencoded; charset=UTF-8";
                }

                @Override
                public HashMap<String, String> getParams() {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("price", price);
                    params.put("cardNumber", cardNumber);
                    params.put("cardCVV", cardCvv);
                    params.put("cardExpirationMonth", finalNumMonth);
                    params.put("cardExpirationYear", expirationYear);
                    return params;
                }
            };

            // A 10 second timeout with zero retries, so Volley sends the payment only once.
            postStringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0f));

            VolleySingleton.getInstance(this).addToRequestQueue(postStringRequest);
        }



    }

    private void showOfferDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogMessage);
        //Get the layout inflater
        LayoutInflater inflater = this.getLayoutInflater();

        //Inflate and set the layout for the dialog
        //Pass null as the parent view because its going in the dialog layout
        final View dialogLayout = inflater.inflate(R.layout.offer_code, null);
        builder.setView(dialogLayout);
        builder.setCancelable(false);

        TextView offerNameTextView = (TextView) dialogLayout.findViewById(R.id.offerName);
        TextView offerDescriptionTextView = (TextView) dialogLayout.findViewById(R.id.offerDescription);
        ImageView offerImageview = (ImageView) dialogLayout.findViewById(R.id.offerView);
        offerNameTextView.setText(offerName);
        offerDescriptionTextView.setText(offerDescription);
        // Picasso loads offerImage asynchronously into the dialog's image view.
        Picasso.get().load(offerImage).fit().into(offerImageview);

        builder.setPositiveButton("Validar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                EditText offerAttemptCodeEditText = (EditText) dialogLayout.findViewById(R.id.offer_code);
                String offerAttemptCode = offerAttemptCodeEditText.getText().toString();
                // A wrong code is counted and a fresh dialog is shown, up to three tries; the
                // third wrong code closes the screen as cancelled.
                if(!offerAttemptCode.equals(offerCode)) {
                    Toast_Dynamic.errorMessage(RedSysPaymentApp.this, "Código de oferta no válido", true);
                    offerAttempts++;
                    if(offerAttempts < 3) {
                      showOfferDialog();
                    }
                    else {
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                }
                else {
                    // A correct code with an amount of at most 1 completes the order without a
                    // card payment, sending String.valueOf(amount), e.g. "1.0", as the price;
                    // above 1 the user carries on to pay by card.
                    if(amount <= 1){
                        HTTP_Async.update_order_status(getApplicationContext(), commonFunctions.getAppUserID(getApplicationContext()), myglobal.intentOrderId, String.valueOf(amount), "Finalizada", String.valueOf(myglobal.rating));
                        Toast_Dynamic.successMessage(RedSysPaymentApp.this, "Canje de Oferta Completado", true);
                        setResult(RESULT_OK);
                        finish();
                    }
                    else {
                        Toast_Dynamic.successMessage(RedSysPaymentApp.this, "Código oferta correcto", true);
                    }
                }
            }
        });


        AlertDialog dialog = builder.create();
        dialog= builder.show();
        // getButton returns the button only once the dialog is shown, hence setting the colour
        // after show and checking for null.
        Button ok= dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if(ok !=null)
            ok.setTextColor(ContextCompat.getColor(this,R.color.orange_500));

    }

    private void showCvvDialog(){
        DlgCVV cvvDlg = new  DlgCVV(this, R.style.DialogMessage);
        Window window = cvvDlg.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        // Clears the dim flag so the card view behind the dialog stays undimmed.
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);
        cvvDlg.show();
        // Looked up after show, when the dialog's content view exists, and stored on the dialog so
        // the dismiss handler can read it.
        cvvDlg.cvv = (EditText) cvvDlg.findViewById(R.id.cvvCard);

        cvvDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Dismissing without a confirmed CVV cancels the whole payment and closes the
                // screen.
                if (cvvDlg.isOKCVV) {
                    cardCvv = cvvDlg.cvv.getText().toString();
                } else {
                    Toast_Dynamic.errorMessage(RedSysPaymentApp.this, "Pago cancelado");
                    setResult(RESULT_CANCELED);
                    finish();
                }
            }
        });
    }

    // Without NFC the card is paid in the RedSys web gateway, for the amount the user confirms.
    private void showPayDialog() {
        final DlgPay payDlg = new DlgPay(this, R.style.DialogMessage);
        // DlgPay suggests intentImporte: the amount this screen was opened with.
        myglobal.intentImporte = getIntent().getDoubleExtra("importe", myglobal.intentImporte);
        payDlg.show();
        payDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The screen always closes on dismiss; confirming starts RedsysPaymentWeb first.
                if (payDlg.isOK) {
                    startActivity(new Intent(RedSysPaymentApp.this, RedsysPaymentWeb.class));
                }
                finish();
            }
        });
    }

    //SnackBarMessage methods
    private void showSnackbar(String message) {
        try {
            // Anchored to the toolbar; exceptions are only printed, so a failure here does not
            // reach the NFC callbacks.
            Snackbar.make(toolbar, message, Snackbar.LENGTH_SHORT).show();

        } catch (Exception e){
            e.printStackTrace();
        }


    }

    private void showNfcDialog() {
        // Built once and reused on later resumes.
        if (nfcDialog == null) {
            String title = getString(R.string.ad_nfcTurnOn_title);
            String message = getString(R.string.ad_nfcTurnOn_message);
            String positive = getString(R.string.ad_nfcTurnOn_pos);
            String negative = getString(R.string.ad_nfcTurnOn_neg);

            nfcDialog = new AlertDialog.Builder(this)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                        public void onClick(DialogInterface dialog, int which) {
                            // The NFC settings screen needs API 16; older releases open the
                            // wireless settings instead.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
                            } else {
                                startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                            }
                        }
                    })
                    .setNegativeButton(negative, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Declining behaves like the back key.
                            onBackPressed();
                        }
                    })
                    .create();
        }

        nfcDialog.show();
    }
}
