/*
 * Shows a dialog telling the user that a workshop's proposed new date was accepted, then after ten
 * seconds records the acceptance and emails the workshop. onCreate reads the workshop id, order id
 * and date from the intent and opens the dialog. The delayed runnable calls confirmDate, which
 * updates the order, sends the email and finishes. onDestroy removes the pending runnable, so if
 * the activity is destroyed before the delay ends, nothing is recorded.
 */
package com.obnovia.main;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.obnovia.R;
import com.obnovia.utils.BackEnd.HTTP_Async;
import com.obnovia.utils.common.Mail;
import com.obnovia.utils.commonFunctions;

public class Talleres_Aceptar_Fecha extends AppCompatActivity {

    String wsid;
    String orderId;
    String date;
    String email;

    private final Handler handler = new Handler();
    private AlertDialog acceptDialog;

    /**
     * Builds the mail text with the client's name and sends the automatic update with the same
     * date as both date arguments. A NullPointerException skips the update, and the mail then goes
     * out with an empty body.
     */
    private void sendAcceptanceEmail() {

        String mensaje = "";

        try {

            mensaje = "El cliente, "
                    + commonFunctions.getPersonName(Talleres_Aceptar_Fecha.this)
                    + " ha aceptado su propuesta de cambio de fecha para la recepci\u00f3n del veh\u00edculo.\n\nSe ha aceptado automaticamente el servicio, por aceptaci\u00f3n de ambas partes, puedes comenzar desde la web https://workshops.example/ ";

            HTTP_Async.update_automatic_response(Talleres_Aceptar_Fecha.this, wsid, orderId, date, date);

        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        Mail mail = new Mail(Talleres_Aceptar_Fecha.this,
                this.email,
                "Cambio de fecha aceptado por el cliente",
                mensaje,
                "text",
                true);

        mail.execute();
    }

    private void showAcceptDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(Talleres_Aceptar_Fecha.this, R.style.DialogMessage);

        builder.setTitle(R.string.dialog_aceptar_fecha_info);

        builder.setIcon(R.drawable.wavy_selected)
                .setMessage(R.string.dialog_aceptacion_fecha)
                .setCancelable(false);

        final AlertDialog dialog = builder.create();
        acceptDialog = dialog;

        int width = getResources().getDisplayMetrics().widthPixels;

        dialog.show();

        // Sized after show so the window does not override it. The dialog is 6/7 of the screen
        // width with integer division, so 1080 px gives 925 px.
        dialog.getWindow().setLayout(width  * 6 / 7, RelativeLayout.LayoutParams.WRAP_CONTENT);

        // The dialog cannot be cancelled, so this timer is the only way it closes and the date
        // gets confirmed.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                dialog.dismiss();
                confirmDate();
            }
        }, 10000 /*10 sec*/);


    }

    private void confirmDate() {

        // The order is updated first, then the email is sent, and then the screen closes.
        HTTP_Async.update_work_shop_order_wsid(Talleres_Aceptar_Fecha.this, wsid, orderId, date);

        sendAcceptanceEmail();

        finish();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.talleres_aceptar_fecha);

        Bundle bundle = getIntent().getExtras();

        try {

            // If there are no extras, the NullPointerException is caught and the fields stay null.
            // The dialog still shows and confirmDate later runs with those nulls.
            wsid = bundle.getString("wsid");
            orderId = bundle.getString("order_id");
            date = bundle.getString("fecha");
            email = "contact@workshop-mail.example";

        } catch (Exception e) {

            e.printStackTrace();
        }

        showAcceptDialog();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        if (acceptDialog != null && acceptDialog.isShowing()) {
            acceptDialog.dismiss();
        }
        super.onDestroy();
    }
}
