/*
 * Lets the user answer a workshop's proposed date for receiving a vehicle: accept it, pick another
 * minute on a date-time picker, or cancel the service request. onCreate reads the workshop name,
 * proposed date, workshop id, mail address and order id from the intent extras and parses the date
 * into a Calendar that seeds the picker. The picker listener sets isDateChanged by comparing the
 * chosen minute with the proposed one. The exit button opens a confirmation dialog that uses that
 * flag to pick a backend update and mail text. The cancel switch opens a second dialog that
 * deletes the request and mails an HTML template.
 */
package com.obnovia.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;
import com.obnovia.R;
import com.obnovia.utils.BackEnd.HTTP_Async;
import com.obnovia.utils.Views.Toast_Dynamic;
import com.obnovia.utils.common.Mail;
import com.obnovia.utils.commonFunctions;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Talleres_Cambio_Fecha extends AppCompatActivity {
    /**
     * Pattern dd/MM/yyyy HH:mm, the same one used to build formattedDate, so the picker's value
     * and the proposal compare as strings of equal shape.
     */
    private SimpleDateFormat dateFormat;
    /**
     * Null until the picker first reports a change; ConfirmarCambioFecha falls back to
     * formattedDate in that case.
     */
    private String selectedDate;
    /**
     * The proposed date normalised to dd/MM/yyyy HH:mm in onCreate; the comparison reference for
     * every picker change.
     */
    private String formattedDate;
    /**
     * True only when the last picker value differs from the proposal; it picks both the dialog
     * text and the backend call.
     */
    private boolean isDateChanged = false;
    private String email;
    private String orderId , wsId;
    /**
     * Parsed from dateTalleres; if parsing throws, these keep their zero defaults and the Calendar
     * is built from them as they stand.
     */
    private int day;
    private int month;
    private int year ,hour, minute;
    private String dateTalleres;
    private String nombreTaller;
    /**
     * Filled in the positive branch of ConfirmarCambioFecha just before it is mailed.
     */
    private String message = "";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_talleres_cambio_fecha);
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(R.string.toolbar_title_mechadvisor);
            toolbar.setSubtitle(R.string.toolbar_subtitle_orderTracking);
        }

        dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
        Bundle bundle = getIntent().getExtras() ;
        nombreTaller =  bundle.getString("taller");
        dateTalleres = bundle.getString("fecha") ;
        wsId = bundle.getString("wsid") ;
        email = bundle.getString("correo");
        orderId = bundle.getString("order_id");

        // Fixed-position parsing: day, month and year come from indices 0–2, 3–5 and 6–10. Hour
        // and minute sit around the first colon. In a string shaped like dd/MM/yyyy HH:mm the
        // colon is at index 13, so the hour is read from indices 11–12 and the minute from 14–15.
        try{

         day = Integer.parseInt(this.dateTalleres.substring(0, 2));
         month = Integer.parseInt(dateTalleres.substring(3, 5));
         year = Integer.parseInt(dateTalleres.substring(6, 10));
         int index = this.dateTalleres.indexOf(":");
         hour = Integer.parseInt(this.dateTalleres.substring(index - 2, index));
         minute = Integer.parseInt(this.dateTalleres.substring(index + 1, index + 3));
        }catch (Exception e){
            e.printStackTrace();
        }
        // Only year through minute are set, so seconds and milliseconds keep the current time's
        // values; the later round-trip to the minute pattern drops them.
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault()) ;
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH,month -1);
        calendar.set(Calendar.DAY_OF_MONTH,day);
        calendar.set(Calendar.HOUR_OF_DAY,hour);
        calendar.set(Calendar.MINUTE,minute);
        // Date.toString() output follows EEE MMM dd HH:mm:ss zzz yyyy in English, so parsing it
        // with that pattern and reformatting yields the proposal as dd/MM/yyyy HH:mm.
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy" , Locale.ENGLISH);
            SimpleDateFormat sdf2 = new SimpleDateFormat("dd/MM/yyyy HH:mm" , Locale.getDefault());
            Date date = sdf.parse(calendar.getTime().toString());
             formattedDate = sdf2.format(date);
        }catch (Exception e){
            e.printStackTrace();
        }

        SingleDateAndTimePicker calendario = findViewById(R.id.calendario_cambio_fecha) ;
        // The proposal is both the initial value and the lower bound, so the user can only move
        // the date later.
        calendario.setDefaultDate(calendar.getTime());
        calendario.setMinDate(calendar.getTime());

        // cambio de fecha en el calendario
        calendario.addOnDateChangedListener(new SingleDateAndTimePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(String displayed, Date date) {

                selectedDate = dateFormat.format(date);

                // Both strings use the same pattern, so a match means the user has returned to the
                // exact proposed minute; any other minute counts as a change.
                if(formattedDate.contains(selectedDate)){
                    isDateChanged = false;
                    Toast_Dynamic.informationMessage(Talleres_Cambio_Fecha.this , "Fecha propuesta por el taller");
                }else{
                    isDateChanged = true;
                    Toast_Dynamic.successMessage(Talleres_Cambio_Fecha.this, "Cambio fecha realizado");
                }
            }
        });

        TextView  nombre = findViewById(R.id.nombreTaller) ;
        nombre.setText(this.nombreTaller);

        TextView comentario = findViewById(R.id.comentario) ;
        // The resource string is a format with one argument filled with the raw proposed date,
        // then rendered as HTML.
        String comentario_str = String.format(Locale.getDefault() ,getResources().getString(R.string.txt_fecha_propuesta) , dateTalleres);
        comentario.setText(Html.fromHtml(comentario_str));


        Button clic = findViewById(R.id.cambio_fecha_salir) ;

        clic.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches open the same dialog with the same title; only the message
                // explains whether a new date or the proposal is being confirmed.
                if(!isDateChanged){
                    ConfirmarCambioFecha(Talleres_Cambio_Fecha.this.getResources().getString(R.string.dialog_cambio_fecha),Talleres_Cambio_Fecha.this.getResources().getString(R.string.dialog_message_sin_cambio_fecha));
                }else{
                    ConfirmarCambioFecha(Talleres_Cambio_Fecha.this.getResources().getString(R.string.dialog_cambio_fecha),Talleres_Cambio_Fecha.this.getResources().getString(R.string.dialog_message_cambio_fecha));
                }

            }
        });

        // Configurar el listener para el switch de cancelación de la petición
        Switch cancelServiceSwitch = findViewById(R.id.cancel_service);
        // Fires on every toggle, on or off, so each flip of the switch opens the cancel dialog
        // again.
        cancelServiceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                showCancelServiceDialog();
            }
        });
    }

    public void ConfirmarCambioFecha(String title,String info){
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogMessage);
        builder.setTitle(title);
        builder.setMessage(info);
        builder.setPositiveButton("Si", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A changed date goes to update_change_deliverDate with the user id, order id and
                // chosen date, so the workshop must review it. An unchanged one goes to
                // update_automatic_response with the workshop id, order id and the current
                // timestamp in both time arguments.
                if(isDateChanged) {
                    // propone el usuario una nueva fecha de entrega
                    String nombre = commonFunctions.getPersonName(Talleres_Cambio_Fecha.this);
                    message = "El cliente, " + nombre + " ha realizado un nuevo cambio de fecha para la recepción de su vehículo, el cliente a seleccionado el día ";
                    message += selectedDate + ". \n\nPor favor valide si es posible la nueva fecha dada por el cliente o proponga una nueva, la petición del servicio desde la web https://talleres.example/ ";
                    HTTP_Async.update_change_deliverDate(Talleres_Cambio_Fecha.this , commonFunctions.getAppUserID(Talleres_Cambio_Fecha.this) , orderId , selectedDate);
                }else{
                    // el usuario confirmó la fecha de entrega propuesta por el taller
                    String nombre = commonFunctions.getPersonName(Talleres_Cambio_Fecha.this);
                    // If the picker never fired, selectedDate is still null and the proposal is
                    // what was accepted.
                    String fechaAceptada = selectedDate != null ? selectedDate : formattedDate;
                    message = "El cliente, " + nombre + " ha aceptado su propuesta de cambio de fecha para la recepción del vehículo el día  " + fechaAceptada ;
                    message += ".\n\nSe ha aceptado automaticamente el servicio, por aceptación por ambas partes, puedes comenzar desde la web https://talleres.example/ ";
                    SimpleDateFormat date = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
                    String fecha_actual = date.format(new Date());

                    HTTP_Async.update_automatic_response(Talleres_Cambio_Fecha.this , wsId , orderId ,fecha_actual,fecha_actual);
                }

                // Sent after either branch has filled message, as plain text to the address from
                // the extras; the dialog then closes and the activity finishes, the only exit from
                // this screen.
                new Mail(Talleres_Cambio_Fecha.this, email, "Cambio de Fecha",message, "text", true).execute();
                dialog.cancel();
                finish();
                return;
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.cancel();
            }
        });

        builder.create();
        AlertDialog alertDialog = builder.show();
        // AlertDialog buttons exist only once the dialog is shown, so colours are applied after
        // show() and guarded against null.
        Button buttonP = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (buttonP != null) {
            int primaryColor = ContextCompat.getColor(this.getBaseContext(), R.color.orange_500);
            buttonP.setTextColor(primaryColor);
        }
        Button buttonN = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        if (buttonN != null) {
            int primaryColor = ContextCompat.getColor(this.getBaseContext(), R.color.color_primary_dark);
            buttonN.setTextColor(primaryColor);
        }

    }

    public final void showCancelServiceDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogThemeException);


        builder.setTitle(Talleres_Cambio_Fecha.this.getResources().getString(R.string.title_removeService));
        builder.setMessage(Talleres_Cambio_Fecha.this.getResources().getString(R.string.dialog_removeService));


        builder.setPositiveButton("SI",
                new DialogInterface.OnClickListener() {
                    // Deletes the request for this order as type "consulta" under the current
                    // user, then mails the notice; the activity stays open afterwards.
                    public void onClick(DialogInterface dialog, int which) {
                        // eliminar la cotización y avisar por correo
                        HTTP_Async.deleteQueriesBudgets(Talleres_Cambio_Fecha.this , commonFunctions.getAppUserID(Talleres_Cambio_Fecha.this) , "consulta" , orderId);
                        sendCancellationEmail();
                    }
                });

        builder.setNegativeButton("NO",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }

                });

        AlertDialog alert = builder.show();
        // Same post-show button colouring as ConfirmarCambioFecha, resolved against the activity
        // context.
        Button buttonP = alert.getButton(AlertDialog.BUTTON_POSITIVE);
        if (buttonP != null) {
            int primaryColor = ContextCompat.getColor(this, R.color.orange_500);
            buttonP.setTextColor(primaryColor);
        }
        Button buttonN = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
        if (buttonN != null) {
            int primaryColor = ContextCompat.getColor(this, R.color.color_primary_dark);
            buttonN.setTextColor(primaryColor);
        }


    }

    public final void sendCancellationEmail() {

        try {
            // Loads the HTML template from assets and fills each placeholder with String.replace,
            // which changes every occurrence. A null workshop name, date, order id or person name
            // makes replace throw; the catch below then swallows it and no mail is sent.
            String mensaje = commonFunctions.ReadAssetFromfile("template/servicio_eliminado.html",Talleres_Cambio_Fecha.this);
            String name = commonFunctions.getPersonName(Talleres_Cambio_Fecha.this);

            mensaje = mensaje.replace("#taller", nombreTaller);
            mensaje = mensaje.replace("#usuario", name);
            mensaje = mensaje.replace("#fecha", dateTalleres);
            mensaje = mensaje.replace("#order_id", orderId);

            // A freshly built AsyncTask has status PENDING, so the loop exits at once and
            // execute() starts the send.
            AsyncTask correo = new Mail(Talleres_Cambio_Fecha.this, email, "Petición Eliminada", mensaje, "html", false);
            while (correo.getStatus() == AsyncTask.Status.RUNNING){
                Log.i("carapp" , "STatus :" + correo.getStatus().toString());
            }
            correo.execute() ;

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onBackPressed() {
        return;
    }
}
