// Replacement for the vendored card entry screen (com.github.sharish:CreditCardView is not served):
// the user types number, expiry (MM/AA) and CVV; "Hecho" hands them back once all three are valid.
package com.obnovia.external.CreditCardInput;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CardEditActivity extends Activity {

    public static final String EXTRA_CARD_NUMBER = "card_number";
    public static final String EXTRA_CARD_EXPIRY = "card_expiry";
    public static final String EXTRA_CARD_CVV = "card_cvv";

    private EditText numberInput;
    private EditText expiryInput;
    private EditText cvvInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Only the number, expiry and CVV are asked for; the library's card screen also asks for
        // the holder's name, so no name comes back in the result.
        numberInput = field(layout, "Número de la tarjeta", EXTRA_CARD_NUMBER, InputType.TYPE_CLASS_NUMBER);
        expiryInput = field(layout, "Caducidad (MM/AA)", EXTRA_CARD_EXPIRY, InputType.TYPE_CLASS_DATETIME);
        cvvInput = field(layout, "CVV", EXTRA_CARD_CVV, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        Button done = new Button(this);
        done.setText("Hecho");
        done.setOnClickListener(v -> done());
        layout.addView(done);
        setContentView(layout);
    }

    private EditText field(LinearLayout layout, String hint, String extra, int inputType) {
        EditText input = new EditText(this);
        input.setHint(hint);
        input.setInputType(inputType);
        String value = getIntent().getStringExtra(extra);
        if (value != null)
            input.setText(value);
        layout.addView(input);
        return input;
    }

    private void done() {
        String number = numberInput.getText().toString().replaceAll("[\\s-]", "");
        String expiry = expiryInput.getText().toString().trim();
        String cvv = cvvInput.getText().toString().trim();
        boolean ok = true;
        if (!number.matches("\\d{16}")) {
            numberInput.setError("Número de tarjeta no válido");
            ok = false;
        }
        if (!expiry.matches("(0[1-9]|1[0-2])/\\d{2}")) {
            expiryInput.setError("Caducidad no válida");
            ok = false;
        }
        if (!cvv.matches("\\d{3,4}")) {
            cvvInput.setError("CVV no válido");
            ok = false;
        }
        if (!ok)
            return;
        Intent data = new Intent();
        data.putExtra(EXTRA_CARD_NUMBER, number);
        data.putExtra(EXTRA_CARD_EXPIRY, expiry);
        data.putExtra(EXTRA_CARD_CVV, cvv);
        setResult(RESULT_OK, data);
        finish();
    }
}
