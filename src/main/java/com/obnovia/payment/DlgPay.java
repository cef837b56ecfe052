/*
 * Shows a transparent, untitled dialog that asks for a payment amount, pre-filled from
 * myglobal.intentImporte formatted in the default locale with a currency suffix. submitAmount
 * parses the edited text back to a number, rejects empty, unparseable, zero or negative input with
 * a field error, and otherwise writes the result to myglobal.amount and myglobal.intentImporte
 * before dismissing with isOK true. Back dismisses with isOK false, so a caller can read isOK
 * after dismissal to tell a confirmed amount from a cancel.
 */
package com.obnovia.payment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import com.obnovia.R;
import com.obnovia.payment.base.MyBaseDlg;

import java.util.Locale;

public class DlgPay extends MyBaseDlg implements View.OnClickListener {
    public boolean dismiss = false, isOK = false;
    public LinearLayout mainFrame;
    public EditText amountField;
    public RatingBar ratingBar;

    public DlgPay(Context ctx, int color) {
        super(ctx, color);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(com.obnovia.R.layout.activity_money_dialog);
        initViews();
    }

    public final void initViews() {
        mainFrame = (LinearLayout) findViewById(R.id.mainFrame);
        amountField = (EditText) findViewById(R.id.etPrice);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar_ws);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mainFrame.getLayoutParams();
        mainFrame.setLayoutParams(layoutParams);
        String pref = "\u20ac";
        // With a comma-decimal default locale, 12.5 becomes "12,50"; the %.2f format adds no
        // thousands separators, so submitAmount only has to turn the comma back into a point.
        String formatImporte = String.format(Locale.getDefault(), "%.2f", myglobal.intentImporte);
        String suggestedAmount = formatImporte + " " + pref;
        amountField.setText(suggestedAmount);
        // The keyboard allows only digits and a decimal mark, but the pre-filled text still
        // carries the currency suffix, so parsing has to strip it.
        amountField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        findViewById(R.id.btnPay).setOnClickListener(v -> {
            submitAmount();
        });
    }

    public final void submitAmount() {
        if (TextUtils.isEmpty(amountField.getText())) {
            amountField.setError("Por favor introduzca cantidad");
            amountField.setFocusable(true);
            return;
        } else {
            double amount;
            try {
                // Worked example: "12,50 €" loses the suffix, becomes "12.50 " after the comma
                // swap, and trims to "12.50", which parses to 12.5.
                amount = Double.parseDouble(amountField.getText().toString().replace("\u20ac", "").replace(",", ".").trim());
            } catch (NumberFormatException e) {
                amountField.setError("Cantidad erronea !!");
                amountField.setFocusable(true);
                return;
            }

            // Formatting before the sign check means myglobal.amount always holds exactly two
            // decimals in the default locale.
            final String formatImporte = String.format(Locale.getDefault(), "%.2f", amount);

            // Zero and negative amounts fail here with the same error as text that cannot be
            // parsed.
            if (amount <= 0.00d) {
                amountField.setError("Cantidad erronea !!");
                amountField.setFocusable(true);
                return;
            } else {
                myglobal.amount = formatImporte;
                // Parsing the two-decimal string again rounds intentImporte to cents; for example,
                // 12.345 becomes "12,35" and then 12.35.
                myglobal.intentImporte = Double.parseDouble(formatImporte.replace(",", ".").replace(" ", ""));
            }
        }
        // Reached only after a valid positive amount has been stored; every error path returns
        // before this.
        isOK = true;
        dismiss();
    }

    @Override
    public void onBackPressed() {
        isOK = false;
        dismiss();
    }
}
