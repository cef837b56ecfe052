/*
 * Builds a payment receipt screen from the payment state held on the application object, and
 * asynchronously notifies the workshop by email. onCreate fetches that object and calls
 * showResult, which fills the title, amount, status lines, date, time, name, email and card, and
 * starts sendReceiptEmail partway through. sendReceiptEmail posts the order id to a backend, and
 * its response listener turns the returned workshop record into an HTML mail from an asset
 * template, sending a copy to a support mailbox on failure. The floating button closes the screen,
 * first opening the rating screen after a successful payment.
 */
package com.obnovia.payment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.obnovia.R;
import com.obnovia.main.ObnoVia;
import com.obnovia.main.Valoration_Service;
import com.obnovia.structures.obnovia.ST_WorkShopData;
import com.obnovia.utils.Views.Toast_Dynamic;
import com.obnovia.utils.common.Mail;
import com.obnovia.utils.commonFunctions;
import com.obnovia.web.VolleySingleton;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the result of a payment from the state held in ObnoVia and emails the workshop about it.
 * Back does nothing here, so the floating button is the only way to leave.
 */
public class EndingPayment extends AppCompatActivity {
    /**
     * Each view field is looked up in showResult; dateView and timeView are also read later by the
     * response listener in sendReceiptEmail to stamp the email.
     */
    public TextView messageView;
    public TextView amountView;
    public TextView messageViewFull;
    public TextView nameView;
    public TextView emailView;
    public TextView dateView;
    public TextView timeView;
    public TextView cardView;
    public TextView titleView;
    public Context mContext;
    /**
     * Stays null until onCreate casts the application context, so showResult and the listeners
     * must not run before that; the cast throws ClassCastException unless the application object
     * is an ObnoVia.
     */
    public ObnoVia myglobal = null;

    public final void showResult() {

        //get current transaction status
        titleView = findViewById(R.id.title);
        // isSuccess drives three separate branches below: title, short status, and full status
        // with its email; both title branches use the same dark colour, and only the text differs.
        if (myglobal.isSuccess) {
            titleView.setText(getResources().getString(R.string.txt_gracias));
            titleView.setTextColor(getResources().getColor(R.color.color_primary_dark));
        } else {
            titleView.setText(getResources().getString(R.string.txt_error));
            titleView.setTextColor(getResources().getColor(R.color.color_primary_dark));
        }

        //set Amount
        amountView = findViewById(R.id.tvAmount);
        // Shows at most two decimals with no trailing zeros, using the default locale's separator,
        // so 12.456 shows as 12.46 and 10 shows as 10.
        DecimalFormat df2 = new DecimalFormat("###.##");
        String amount = df2.format(myglobal.intentImporte) + " \u20ac"; //Euros
        amountView.setText(amount);

        messageView =  findViewById(R.id.tvMessage);
        if (myglobal.isSuccess) {
            messageView.setText(getResources().getText(R.string.txt_completed));
            messageView.setTextColor(getResources().getColor(R.color.green_color));
        } else {
            messageView.setText(getResources().getText(R.string.txt_failed));
            messageView.setTextColor(getResources().getColor(R.color.red_color));
        }


        messageViewFull = findViewById(R.id.tvFullMessage);
        if (myglobal.isSuccess) {
            messageViewFull.setText(getResources().getText(R.string.transaction_ok));
            messageView.setTextColor(getResources().getColor(R.color.green_color));
            // The call only queues a network request and returns at once; its listener later reads
            // dateView and timeView, which are filled further down, and this works because Volley
            // delivers responses on the main thread after showResult has returned.
            sendReceiptEmail( myglobal.intentOrderId ,true , null );
        } else {
            // The localized failure message and the stored error text are joined on a new line;
            // this same string becomes the #mensaje value in the workshop email.
            String failedMessage = getResources().getText(R.string.transaction_ko) + "\n" + myglobal.redsysError;
            messageViewFull.setText(failedMessage);
            messageViewFull.setTextColor(getResources().getColor(R.color.red_color));
            sendReceiptEmail(myglobal.intentOrderId , false , failedMessage);
        }

        dateView = findViewById(R.id.tv_date);
        timeView = findViewById(R.id.tv_time);
        nameView = findViewById(R.id.tv_name);
        emailView = findViewById(R.id.tv_email);
        cardView = findViewById(R.id.tv_card);

        // Date and time come from the device clock when the screen is built, not from the payment,
        // and the email reuses these displayed strings; hh:mm:ss aa is a 12-hour clock with a
        // marker, so 14:05:09 shows as 02:05:09 PM in an English locale.
        @SuppressLint("SimpleDateFormat") String dateString = new SimpleDateFormat("dd MMM, yyyy", Locale.getDefault()).format(new Date());
        dateView.setText(dateString);
        @SuppressLint("SimpleDateFormat") String timeString = new SimpleDateFormat("hh:mm:ss aa", Locale.getDefault()).format(new Date());
        timeView.setText(timeString);

        nameView.setText(myglobal.intentName);
        emailView.setText(commonFunctions.getPersonEmail(this));

        // Only the last two characters of card are shown, so a card ending in 1234 displays the
        // prefix string followed by **34; card must hold at least two characters or substring
        // throws StringIndexOutOfBoundsException.
        String cardIn = getResources().getString(R.string.endingIn) + "**" + myglobal.card.substring(myglobal.card.length() - 2, myglobal.card.length());
        cardView.setText(cardIn);
        ImageView iv = findViewById(R.id.card_logo);
        // The first digit picks the logo: 4 selects ic_visa and 5 selects ic_master_card, and any
        // other first digit leaves the image the layout sets.
        if (myglobal.card.substring(0, 1).equals("4")) {
            iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_visa));
        }
        if (myglobal.card.substring(0, 1).equals("5")) {
            iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_master_card));
        }

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A paid service is followed by the invitation to rate it.
                if (myglobal.isSuccess) {
                    startActivity(new Intent(EndingPayment.this, Valoration_Service.class));
                }
                // finish runs in both cases, so this screen, which ignores Back, leaves the stack
                // whether or not the rating screen opens.
                finish();
            }
        });
    }


    /**
     * Posts {"order_id": OrderId} and builds the workshop email inside the response listener;
     * isSuccess picks the template, and mensajePago is read only on failure, so null is fine for a
     * success.
     */
    public final void sendReceiptEmail(String OrderId, final boolean isSuccess, final String mensajePago) {
        JSONObject oJSON = new JSONObject();
        // This list is filled only inside the listener, from the response array, and is final so
        // the anonymous listener can capture it.
        final ArrayList<ST_WorkShopData> arrayList = new ArrayList<>();

        try {
            oJSON.put("order_id", OrderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest sr = new JsonObjectRequest(Request.Method.POST,
                "https://payments-backend.example/retrieve-info-workshop", oJSON, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject respObj) {

                String state;
                final String mensaje, idRelation;

                //se envia email de aviso al taller
                try {
                    // A missing estado, mensaje or id key throws JSONException, which jumps to the
                    // outer catch and is only logged, so no email is sent and no toast is shown.
                    state = respObj.getString("estado");
                    mensaje = respObj.getString("mensaje");
                    idRelation = respObj.getString("id");

                    // Only states "1" and "2" are handled; any other value leaves the switch with
                    // no action.
                    switch (state) {
                        case "1":
                            try {
                                //OBTENER JSON DE MOTIVOS
                                JSONArray jsonMainNode = respObj.getJSONArray("0");
                                // Records sit under the key "0" of the response; every entry is
                                // parsed, but only the first is used for the emails.
                                arrayList.clear();

                                for(int i = 0 ; i <= jsonMainNode.length()-1 ; i++) {

                                    ST_WorkShopData mObjST = new ST_WorkShopData();
                                    mObjST.set_user_name(jsonMainNode.getJSONObject(i).getString("user_name")); //Nombre usuario
                                    mObjST.set_order_id(jsonMainNode.getJSONObject(i).getString("order_id")); //OrderID
                                    mObjST.set_cause(jsonMainNode.getJSONObject(i).getString("cause")); //code
                                    mObjST.set_detail_cause(jsonMainNode.getJSONObject(i).getString("detail_cause")); //Detalle
                                    mObjST.set_name(jsonMainNode.getJSONObject(i).getString("name")); //Taller
                                    mObjST.set_Email(jsonMainNode.getJSONObject(i).getString("email")); //Email
                                    arrayList.add(mObjST);
                                }


                                // If the array is empty, get(0) throws IndexOutOfBoundsException,
                                // which the inner JSONException catch does not take, so the outer
                                // catch logs it and no email goes out.
                                if (isSuccess) {
                                    String template;
                                    //sent email to workshop
                                    template = commonFunctions.ReadAssetFromfile("template/pago_realizado.html", EndingPayment.this) ;
                                    // Each value is HTML-escaped before replacing its placeholder,
                                    // so a name containing < or & shows literally instead of being
                                    // read as markup.
                                    template = template.replace("#taller", TextUtils.htmlEncode(arrayList.get(0).get_name()));
                                    template = template.replace("#usuario", TextUtils.htmlEncode(arrayList.get(0).get_user_name()));
                                    template = template.replace("#fecha", TextUtils.htmlEncode(dateView.getText().toString()));
                                    template = template.replace("#horas", TextUtils.htmlEncode(timeView.getText().toString()));
                                    template = template.replace("#order_id", TextUtils.htmlEncode(arrayList.get(0).get_order_id()));
                                    // #importe gets String.valueOf of the raw amount, not the
                                    // formatted euro text shown on screen, so the two can differ
                                    // in decimals and separator.
                                    template = template.replace("#importe", TextUtils.htmlEncode(String.valueOf(myglobal.intentImporte)));
                                    template = template.replace("#cause", TextUtils.htmlEncode(arrayList.get(0).get_cause())); //Causa
                                    template = template.replace("#detail_cause", TextUtils.htmlEncode(arrayList.get(0).get_detail_cause())); //Detalle Causa

                                    // The mail is addressed to the email of the first record, with
                                    // the order id in the subject.
                                    Mail mail = new Mail(getApplicationContext(), arrayList.get(0).get_Email(), "Pago del servicio: " + arrayList.get(0).get_order_id() + " ha sido realizado", template,"html",true);
                                    mail.execute();

                                } else {
                                    String template;
                                    //sent email to workshop
                                    template = commonFunctions.ReadAssetFromfile("template/pago_error.html", EndingPayment.this) ;
                                    template = template.replace("#taller", TextUtils.htmlEncode(arrayList.get(0).get_name()));
                                    template = template.replace("#usuario", TextUtils.htmlEncode(arrayList.get(0).get_user_name()));
                                    template = template.replace("#fecha", TextUtils.htmlEncode(dateView.getText().toString()));
                                    template = template.replace("#horas", TextUtils.htmlEncode(timeView.getText().toString()));
                                    template = template.replace("#order_id", TextUtils.htmlEncode(arrayList.get(0).get_order_id()));
                                    template = template.replace("#importe", TextUtils.htmlEncode(String.valueOf(myglobal.intentImporte)));
                                    // Only the failure template gets #mensaje, filled with the
                                    // on-screen failure text passed in as mensajePago.
                                    template = template.replace("#mensaje", TextUtils.htmlEncode(mensajePago));
                                    template = template.replace("#cause", TextUtils.htmlEncode(arrayList.get(0).get_cause())); //Causa
                                    template = template.replace("#detail_cause", TextUtils.htmlEncode(arrayList.get(0).get_detail_cause())); //Detalle Causa

                                    Mail mail = new Mail(getApplicationContext(), arrayList.get(0).get_Email(), "Ha habido un problema en el pago del servicio: " + arrayList.get(0).get_order_id(), template, "html", true);
                                    mail.execute();

                                    //enviamos email al buzón de soporte
                                    mail = new Mail(getApplicationContext(), "support@payments.example", "Ha habido un problema en el pago del servicio: " + arrayList.get(0).get_order_id(), template, "html", true);
                                    // On failure the same template and subject are sent a second
                                    // time to a fixed support mailbox, so support sees each
                                    // failure for which the backend returns state "1" with
                                    // records.
                                    mail.execute();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        case "2":
                            // In state "2" no email is built; the message and id are logged, and a
                            // warning toast reports the payment as done but the email as not sent.
                            Log.i("PaymentLog", mensaje);
                            Log.i("PaymentLog", idRelation);
                            Toast_Dynamic.warningMessage(getApplicationContext(), "Pago realizado, email no enviado" , true);
                            break;
                    }

                }catch (Exception ex){
                    Log.e("PaymentLog",ex.getMessage());
                }
            }

        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network failures after all retries are only logged at debug level; the
                        // user is not told and no email is sent.
                        Log.d("PaymentLog","Error Volley retrieving Payment: " + error);
                    }
                }){
            @Override
            public Map<String, String> getHeaders() {
                // Both headers declare JSON; the body content type below repeats this, using
                // Volley's params encoding, which is UTF-8 unless changed.
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                params.put("Accept", "application/json");
                return params;
            }
            @Override
            public String getBodyContentType() {
                return "application/json; charset=" + getParamsEncoding();
            }
        };

        // A 10000 ms initial timeout with 3 retries allows up to four attempts; with Volley's
        // default multiplier of 1, each retry doubles the timeout, giving 10, 20, 40 and 80
        // seconds.
        sr.setRetryPolicy(new DefaultRetryPolicy(10000,
                3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The request joins the shared Volley queue; both listeners run later, after this method
        // has returned.
        VolleySingleton.getInstance(this).addToRequestQueue(sr);
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_ending_payment);

        mContext = this;

        //Get the Global class
        myglobal=(ObnoVia)getApplicationContext();

        // showResult must run after myglobal is set above, since its first branch and most later
        // lines read that object.
        showResult();
    }

    //prevent back key
    @Override
    public void onBackPressed() {

    }

}
