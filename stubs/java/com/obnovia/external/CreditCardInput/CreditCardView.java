// Replacement for the vendored credit card view (com.github.sharish:CreditCardView is not served):
// a card that shows its number, holder, expiry and CVV.
package com.obnovia.external.CreditCardInput;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CreditCardView extends LinearLayout {

    private final TextView numberView;
    private final TextView holderView;
    private final TextView expiryView;
    private final TextView cvvView;
    private String number = "";
    private String expiry = "";
    private String cvv = "";

    /**
     * Only a Context constructor exists, so this view cannot be inflated from an XML layout as the
     * library's view can.
     */
    public CreditCardView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);
        setBackgroundColor(Color.rgb(0x1f, 0x3a, 0x60));
        numberView = line(context, 20);
        holderView = line(context, 14);
        expiryView = line(context, 14);
        cvvView = line(context, 14);
        show();
    }

    private TextView line(Context context, int sp) {
        TextView view = new TextView(context);
        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        addView(view);
        return view;
    }

    private void show() {
        StringBuilder grouped = new StringBuilder();
        for (int i = 0; i < number.length(); i++) {
            if (i > 0 && i % 4 == 0)
                grouped.append(' ');
            grouped.append(number.charAt(i));
        }
        numberView.setText(number.isEmpty() ? "•••• •••• •••• ••••" : grouped);
        expiryView.setText(expiry.isEmpty() ? "MM/AA" : expiry);
        // The CVV always shows as three dots on the same face, whatever its length; the library's
        // view flips to its back to show the CVV.
        cvvView.setText(cvv.isEmpty() ? "CVV" : "CVV •••");
    }

    public String getCardNumber() {
        return number;
    }

    public String getExpiry() {
        return expiry;
    }

    public String getCVV() {
        return cvv;
    }

    public void setCardNumber(String cardNumber) {
        number = cardNumber == null ? "" : cardNumber.replaceAll("\\D", "");
        show();
    }

    public void setCardExpiry(String cardExpiry) {
        expiry = cardExpiry == null ? "" : cardExpiry;
        show();
    }

    public void setCVV(String cardCvv) {
        cvv = cardCvv == null ? "" : cardCvv;
        show();
    }

    public void setCardHolderName(String name) {
        holderView.setText(name);
    }
}
