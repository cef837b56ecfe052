/*
 * Application subclass that publishes itself through a static field and carries mutable shared
 * state, such as payment, rating and request fields, that other code reads and writes directly.
 */
package com.obnovia.main;

import android.app.Application;
import android.content.Context;

public class ObnoVia extends Application {
    public String amount = "";
    public String cus_token = "";
    public String money_type = "eur";
    public String intentCausa = null;
    public String intentCausaDetalle = null;
    public String intentName = null;
    public String intentOrderId = null;
    public String card = null;
    public String redsysError = "";
    public int statusRedSys = -1;
    public double rating = 0.0;
    public double intentImporte = 0.0;
    public boolean isSuccess = true;
    public String GoogleMapsKey;
    public boolean directRequest = false;
    public static ObnoVia instance;

    public static Context getContext() {
        return instance;
    }

    public ObnoVia() {
        // Every construction overwrites instance, so getContext returns whichever ObnoVia object
        // was created last.
        instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

}
