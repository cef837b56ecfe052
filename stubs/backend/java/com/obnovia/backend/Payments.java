// Backend stand-in (replacement for servers that can't be had): the RedSys card payment gateway
// (payments.example/payment/add) and its web page (gateway.example). It is billing: it declines
// every payment (table "payments" keeps each attempt) unless a test's own call to pay() has set it
// to pay.
package com.obnovia.backend;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class Payments {

    static void register(BackendStandIn s) {
        s.route("payments.example/payment/add", req -> add(s, req));
        s.route("gateway.example/", req -> gateway(s, req));
        s.route("gateway.example/response-ces-ok.jsp", req -> Response.html(200, "<html><body>Pago realizado</body></html>"));
        s.route("gateway.example/response-ces-error.jsp", req -> Response.html(200, "<html><body>Pago no realizado</body></html>"));
    }

    /** Makes the gateway accept valid cards until the store is reset. Only tests call it. */
    public static void pay(BackendStandIn s) {
        s.store.table("gateway").add(new JSONObject());
    }

    static Response add(BackendStandIn s, Request req) throws JSONException {
        String card = req.param("cardNumber", "");
        String cvv = req.param("cardCVV", "");
        String month = req.param("cardExpirationMonth", "");
        String price = req.param("price", "");
        String error = null;
        // A real RedSys gateway asks the card's issuer, but here a well-formed card with a
        // positive amount is declined until a test has called pay(), and from then on every such
        // payment goes through.
        if (!card.matches("\\d{16}") || !luhn(card) || !cvv.matches("\\d{3,4}") || !month.matches("0[1-9]|1[0-2]"))
            error = "SIS0093: Tarjeta no válida";
        else if (!price.matches("\\d+") || Long.parseLong(price) <= 0)
            error = "SIS0018: Importe no válido";
        else if (s.store.all("gateway").isEmpty())
            error = "SIS0051: Operación denegada por la entidad emisora";
        s.store.insert("payments", new JSONObject().put("price", price).put("card", card.length() > 4 ? card.substring(card.length() - 4) : card)
                .put("paid", error == null));
        if (error == null)
            return new Response(200, "text/plain", new byte[0]);
        // The gateway names no charset, as the app expects (it decodes the text itself).
        return new Response(200, "application/json", new JSONObject().put("errorMsg", error).toString().getBytes(StandardCharsets.UTF_8));
    }

    // The web gateway: the order is paid or declined as the card gateway would, then the browser
    // goes to the result page.
    static Response gateway(BackendStandIn s, Request req) throws JSONException {
        String price = req.param("price", "");
        // The web page here reads no card data: whether the order is paid depends only on the
        // amount and on pay() having been called.
        boolean paid = price.matches("\\d+") && Long.parseLong(price) > 0 && !s.store.all("gateway").isEmpty();
        s.store.insert("payments", new JSONObject().put("price", price).put("order", req.param("order", ""))
                .put("payer", req.param("payer", "")).put("paid", paid));
        return new Response(302, null, null).header("Location",
                "https://gateway.example/response-ces-" + (paid ? "ok" : "error") + ".jsp");
    }

    static boolean luhn(String number) {
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int d = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1)
                d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            sum += d;
        }
        return sum % 10 == 0;
    }
}
