/*
 * Shows the card payment gateway in a WebView and turns the page it ends on into a payment outcome
 * on the shared ObnoVia application object. onCreate sets the layout and toolbar and fetches that
 * object, then calls loadPaymentPage, which builds a query from the stored amount, description and
 * user ID and loads it. Each finished page is checked: the gateway's success or error result page
 * sets isSuccess and card, starts EndingPayment and closes this screen, and success also posts the
 * order status. Load errors go through reportError to showError, whose dialog closes the screen.
 */
package com.obnovia.payment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.obnovia.R;
import com.obnovia.main.ObnoVia;
import com.obnovia.utils.BackEnd.HTTP_Async;
import com.obnovia.utils.commonFunctions;

import java.util.Random;

public class RedsysPaymentWeb extends AppCompatActivity {

    public ObnoVia app;
    public TextView saleReturnUrlView;
    public WebView webView;
    public Toolbar toolbar;

    public final void loadPaymentPage() {
        Random sc = new Random();
        int orden = 0;
        // nextInt(1000000000) gives a value from 0 to 999999999, e.g. 482913577; it becomes both
        // the order number sent to the gateway and app.cus_token.
        orden += sc.nextInt(1000000000);
        // The dialog is created before any load and dismissed by the first onPageFinished,
        // whichever page that is, including intermediate gateway pages.
        final ProgressDialog progressDialog = ProgressDialog.show(this, "Solicitando acceso a la pasarela de pago", "Cargando...");

        webView = (WebView) findViewById(R.id.webViewRedSys);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // A contains match is used, so the result page still counts when a query string
                // follows it; the success and error checks are separate ifs, and any other page is
                // left alone.
                if (url.contains("https://gateway.example/response-ces-ok.jsp")) {

                    // isSuccess and card are written to the shared app object before EndingPayment
                    // starts, so they are set by the time that screen reads them.
                    getApp(RedsysPaymentWeb.this).isSuccess= true;
                    getApp(RedsysPaymentWeb.this).card= "****";
                    // After starting EndingPayment, the status update sends the amount with commas
                    // turned into dots, e.g. "12,50" becomes "12.50", along with the stored
                    // intentOrderId and rating.
                    startActivity(new Intent(RedsysPaymentWeb.this, EndingPayment.class));
                    //Actualizamos -> Finalizada
                    HTTP_Async.update_order_status(getApplicationContext(),commonFunctions.getAppUserID(getApplicationContext()),getApp(RedsysPaymentWeb.this).intentOrderId,getApp(RedsysPaymentWeb.this).amount.replace(",","."),"Finalizada",String.valueOf(getApp(RedsysPaymentWeb.this).rating));
                    // finish() removes this screen from the back stack, so pressing back on
                    // EndingPayment does not return to the gateway page.
                    finish();
                }
                if (url.contains("https://gateway.example/response-ces-error.jsp")) {

                    getApp(RedsysPaymentWeb.this).isSuccess= false;
                    getApp(RedsysPaymentWeb.this).card= "****";
                    startActivity(new Intent(RedsysPaymentWeb.this, EndingPayment.class));
                    finish();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                reportError(RedsysPaymentWeb.this, description);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i("obnovia", "Solicitando acceso a la pasarela de pago...");
                // Every redirect is loaded in this same WebView and true is returned, so gateway
                // navigation stays in-app and each page reaches the onPageFinished checks.
                view.loadUrl(url);
                return true;
            }
        });

        String ip_server = "https://gateway.example";
        //Obtiene el coste, quitando . y ,
        String str_price= this.app.amount.replace(",","").replace(".","");
        String order = String.valueOf(orden);
        this.app.cus_token = order;
        String payer= commonFunctions.getAppUserID(this);
        // The price is the amount with both separators stripped, e.g. "12,50" gives "1250", giving
        // a query like ?price=1250&productDescription=...&order=482913577&payer=<user ID>.
        String postData = "?price="+str_price+"&productDescription="+this.app.intentCausa+"&order="+order+"&payer="+payer;
        webView.loadUrl(ip_server+postData);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redsys_payment);
        // app must be set before loadPaymentPage runs, since it reads app.amount and
        // app.intentCausa and writes app.cus_token.
        app = (ObnoVia) getApplicationContext();
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        toolbar.setTitle(R.string.toolbar_title_mechadvisor);
        toolbar.setSubtitle(R.string.toolbar_subtitle_pago);

        saleReturnUrlView = (TextView) findViewById(R.id.url_venta_devolucion);
        // LinkMovementMethod makes the links in this TextView respond to taps.
        saleReturnUrlView.setMovementMethod(LinkMovementMethod.getInstance());
        // Called last because it needs both the inflated layout (for the WebView) and app.
        loadPaymentPage();
    }

    public final void showError(final String msg) {
        AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.DialogMessage).create();
        // Both a short toast and the dialog show the same message.
        Toast.makeText(this,"Oh no! " + msg, Toast.LENGTH_SHORT).show();
        alertDialog.setTitle("Error");
        alertDialog.setMessage(msg);
        // The "Reintentar" button only calls finish(), closing this screen.
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,"Reintentar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
            }
        });
        alertDialog.show();
    }

    /**
     * Static helpers let the anonymous WebViewClient reach the activity through an explicit
     * reference.
     */
    public static void reportError(RedsysPaymentWeb redsysPaymentWeb, String msg) {
        redsysPaymentWeb.showError(msg);
    }


    public static ObnoVia getApp(RedsysPaymentWeb redsysPaymentWeb) {
        return redsysPaymentWeb.app;
    }
}
