/*
 * Shows a workshop's quote for a vehicle repair request and lets the customer accept it or write
 * back. onCreate copies the launching intent's extras into public fields, fills the screen from
 * them and wires the buttons; those fields are the shared state every later step reads. Accepting
 * needs calendar write permission first. Then openConfirmDialog asks for confirmation and, on yes,
 * calls insertCalendarEvent, sends three backend updates through HTTP_Async and mails an HTML
 * confirmation built from an asset template. Replying instead mails the typed text to the address
 * in the email extra.
 */
package com.obnovia.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.obnovia.R;
import com.obnovia.external.supertooltips.ToolTip;
import com.obnovia.external.supertooltips.ToolTipManager;
import com.obnovia.utils.BackEnd.HTTP_Async;
import com.obnovia.utils.Locale.LocaleHelper;
import com.obnovia.utils.Views.Toast_Dynamic;
import com.obnovia.utils.common.Mail;
import com.obnovia.utils.commonFunctions;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class Talleres_Aceptation_Process extends AppCompatActivity {

    /**
     * Filled once in onCreate from intent extras with matching keys (for example hours from
     * "horas" and pickUp from "pick_up"); a missing string extra leaves null here.
     */
    public String requestId, cause, detailCause, offerCode, response, workshop, hours, minutes, phone, email,
            order, requestDate, selectedDate, contact, pickupDatetime, pickUp, deliver;
    /**
     * Missing int extras read as 0. days drives both the duration text and the calendar event
     * length, and valoration equal to 1 is the only value that shows the heart icon.
     */
    public int price, days, valoration;
    /**
     * Written into the calendar event location as "latitude, longitude".
     */
    public double latitude, longitude;
    public RelativeLayout bodyLayout, finalProcessLayout, pickupWorkshopLayout, pickupWorkshop2Layout;
    public Button cancelButton, acceptButton, backButton, respondButton;
    /**
     * Chooses between the drop-off path, which uses selectedDate, and the pickup path, which uses
     * pickupDatetime, pickUp and deliver. The choice applies to the confirm dialog, the calendar
     * event, the backend update and the email.
     */
    public boolean pickup;

    /**
     * These static getters read fields of the instance passed in; the dialog listeners call them
     * with Talleres_Aceptation_Process.this.
     */
    public static String getOrder(Talleres_Aceptation_Process process) {
        return process.order;
    }

    public static String getDeliver(Talleres_Aceptation_Process process) {
        return process.deliver;
    }

    public static String getCause(Talleres_Aceptation_Process process) {
        return process.cause;
    }

    public static String getDetailCause(Talleres_Aceptation_Process process) {
        return process.detailCause;
    }

    public static String getOfferCode(Talleres_Aceptation_Process process) {
        return process.offerCode;
    }

    public static String getResponse(Talleres_Aceptation_Process process) {
        return process.response;
    }

    public static String getEmail(Talleres_Aceptation_Process process) {
        return process.email;
    }

    public static boolean isPickup(Talleres_Aceptation_Process process) {
        return process.pickup;
    }

    public static String getPickupDatetime(Talleres_Aceptation_Process process) {
        return process.pickupDatetime;
    }

    public static String getSelectedDate(Talleres_Aceptation_Process process) {
        return process.selectedDate;
    }

    public static int getPrice(Talleres_Aceptation_Process process) {
        return process.price;
    }

    public static String getRequestId(Talleres_Aceptation_Process process) {
        return process.requestId;
    }

    public static String getPickUp(Talleres_Aceptation_Process process) {
        return process.pickUp;
    }

    /**
     * HTML-escapes a value before it goes into the email template, so characters such as < and &
     * show as text; null comes back as null.
     */
    private static String htmlText(String value) {
        return value == null ? null : TextUtils.htmlEncode(value);
    }


    /**
     * Wraps the base context through LocaleHelper with the device's current language, before this
     * screen loads any resources.
     */
    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase, Locale.getDefault().getLanguage()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.talleres_process_request);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setTitle(R.string.toolbar_title_mechadvisor);
            ab.setSubtitle(R.string.toolbar_subtitle_mechaceptance);
            ab.setElevation(0);
        }
        TextView wsName = findViewById(R.id.wsName);
        final TextView price_view = findViewById(R.id.price);
        final TextView days_view = findViewById(R.id.days);
        TextView query_response = findViewById(R.id.detalle_consulta);
        TextView cqi_query_response = findViewById(R.id.query_response);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            cqi_query_response.setText(Html.fromHtml(getResources().getString(R.string.query_response), Html.FROM_HTML_MODE_LEGACY));
        } else {
            cqi_query_response.setText(Html.fromHtml(getResources().getString(R.string.query_response)));
        }

        cqi_query_response.setText(Html.fromHtml(getResources().getString(R.string.query_response)));

        // Lets a long workshop response scroll inside its own TextView.
        query_response.setMovementMethod(new ScrollingMovementMethod());
        ImageView valoration_view = findViewById(R.id.favorite_am);
        bodyLayout = findViewById(R.id.body);
        finalProcessLayout = findViewById(R.id.final_process);
        pickupWorkshopLayout = findViewById(R.id.recogida_taller);
        pickupWorkshop2Layout = findViewById(R.id.recogida_taller_2);
        // One manager is shared by two listeners: the heart icon's listener shows the tooltip, and
        // the accept listener closes any open tooltip before the confirm dialog.
        final ToolTipManager toolTipManager = new ToolTipManager(this);
        findViewById(R.id.favorite_am).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ToolTip toolTip = new ToolTip().withText(R.string.toolTip_Corazon_AM).withColor(Color.CYAN)
                .withPosition(ToolTip.Position.RIGHT).withAnimationType(ToolTip.AnimationType.FROM_MASTER_VIEW).withShadow();

                toolTipManager.showToolTip(toolTip, v);
            }
        });
        acceptButton = findViewById(R.id.talleres_aceptar);
        cancelButton = findViewById(R.id.Cancelar);
        backButton = findViewById(R.id.Volver);
        respondButton = findViewById(R.id.Responder);

        // The launching intent must carry extras, because every field below is read from this
        // bundle without a null check on it.
        Bundle extras = getIntent().getExtras();
        requestId = extras.getString("id");
        cause = extras.getString("cause");
        detailCause = extras.getString("detail_cause");
        offerCode = extras.getString("offer_code");
        response = extras.getString("response");
        price = extras.getInt("price");
        days = extras.getInt("days");
        valoration = extras.getInt("valoration");
        workshop = extras.getString("workshop");
        contact = extras.getString("contact");
        hours = extras.getString("horas");
        minutes = extras.getString("minutos");
        phone = extras.getString("phone");
        email = extras.getString("email");
        latitude = extras.getDouble("latitude");
        longitude = extras.getDouble("longitude");
        order = extras.getString("order");
        requestDate = extras.getString("request_date");
        selectedDate = extras.getString("selected_date");
        pickup = extras.getBoolean("pickup");
        pickupDatetime = extras.getString("pickup_datetime");
        pickUp = extras.getString("pick_up");
        deliver = extras.getString("deliver");

        wsName.setText(workshop);

        // Formats the integer price with grouping and a euro sign, using the default locale's
        // symbols. With a Spanish locale 1500 becomes "1.500 €"; the optional ".##" adds no
        // decimals for a whole number.
        DecimalFormat myFormatter = new DecimalFormat("#,###.## €");
        String priceFormatted = myFormatter.format(price);

        price_view.setText(priceFormatted);

        // days equal to 0 means the job is described in hours and minutes. minutes may arrive as
        // null or as the literal text "null", and either case falls back to hours alone. Otherwise
        // 1 gives the singular "día" and anything above gives "días".
        if (days == 0) {
            if (minutes == null || minutes.equals("null")) {
                days_view.setText(hours + " horas para realizar la reparación");
            } else {
                days_view.setText(hours+ "h y "+minutes+"m para realizar el servicio");
            }
        } else if (days > 1) {
            days_view.setText(days + " días para realizar el servicio");
        } else {
            days_view.setText(days + " día para realizar el servicio");
        }

        // Newlines in the response are turned into line breaks by nl2br before HTML parsing, so
        // multi-line text keeps its layout.
        query_response.setSingleLine(false);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            query_response.setText(Html.fromHtml(commonFunctions.nl2br(response), Html.FROM_HTML_MODE_COMPACT));

        }else{
            query_response.setText(Html.fromHtml(commonFunctions.nl2br(response)));
        }


        if (valoration == 1) {
            valoration_view.setVisibility(View.VISIBLE);
        } else {
            valoration_view.setVisibility(View.INVISIBLE);
        }

        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The confirm flow ends in insertCalendarEvent, which writes to the calendar
                // provider, so the dialog opens only once WRITE_CALENDAR is granted. Otherwise
                // showDialogPermission asks for the permission, and the user must tap accept again
                // afterwards.
                if (ContextCompat.checkSelfPermission(Talleres_Aceptation_Process.this,
                        android.Manifest.permission.WRITE_CALENDAR)
                        == PackageManager.PERMISSION_GRANTED) {
                    toolTipManager.closeActiveTooltip();
                    openConfirmDialog();
                } else {

                    commonFunctions.showDialogPermission(Talleres_Aceptation_Process.this, getResources().getString(R.string.dp_requesting_calendar), getResources().getString(R.string.permisonCalendar), Manifest.permission.WRITE_CALENDAR);
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes every fragment attached to this activity, one transaction each, before
                // closing the screen.
                if (getSupportFragmentManager().getFragments() != null && getSupportFragmentManager().getFragments().size() > 0) {
                    for (int i = 0; i < getSupportFragmentManager().getFragments().size(); i++) {
                        Fragment mFragment = getSupportFragmentManager().getFragments().get(i);
                        if (mFragment != null) {
                            getSupportFragmentManager().beginTransaction().
                                    remove(mFragment).commit();
                        }
                    }
                }

                finish();
            }
        });

        respondButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Builds a reply dialog around a 10-line text box. Sending mails the typed text to
                // the email extra, with the order number in both the subject and the body.
                AlertDialog.Builder builder = new AlertDialog.Builder(Talleres_Aceptation_Process.this, R.style.DialogMessage);
                builder.setTitle(getResources().getString(R.string.ws_response));
                builder.setIcon(R.drawable.pencil);
                final EditText input = new EditText(Talleres_Aceptation_Process.this);
                input.setTextColor(getResources().getColor(R.color.black));
                input.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                input.setSingleLine(false);
                input.setLines(10);
                input.setMaxLines(10);
                input.setGravity(Gravity.LEFT | Gravity.TOP);
                input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // The keyboard request is posted to the view's message queue, so it runs
                        // after the focus change has been handled and the dialog holding the box
                        // is on screen.
                        input.post(new Runnable() {
                            public void run() {
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
                            }
                        });

                    }
                });
                builder.setView(input);
                input.requestFocus();
                builder.setPositiveButton(R.string.builder_enviar, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        try {
                            // responseToWS is a format string that takes the order and then the
                            // reply text. A NullPointerException while building or starting the
                            // mail is caught and printed, and the dialog closes either way.
                            String body = String.format(Locale.getDefault(),getResources().getString(R.string.responseToWS),getOrder(Talleres_Aceptation_Process.this),input.getText().toString());
                            new Mail(Talleres_Aceptation_Process.this, getEmail(Talleres_Aceptation_Process.this),
                                    "[Respuesta Cliente] Petición: " + getOrder(Talleres_Aceptation_Process.this),
                                    body,"text",true).execute();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                });
                builder.setNegativeButton(R.string.CANCEL, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                // getButton returns the buttons only after show() has created the dialog. Here the
                // positive button is coloured orange and the negative one dark primary.
                AlertDialog dialog = builder.show();
                Button buttonNeg = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                if (buttonNeg != null) {
                    buttonNeg.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.orange_500));
                }
                Button buttonPos = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                if (buttonPos != null) {
                    buttonPos.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.color_primary_dark));
                }

            }
        });
    }


    /**
     * Creates a calendar event, then a reminder attached to it. Callers pass pickupDatetime when
     * pickup is set and selectedDate otherwise. The WRITE_CALENDAR check made by the accept button
     * is what this path relies on.
     */
    @SuppressLint("MissingPermission")
    public final void insertCalendarEvent(String date) {

        Date parsedDate = null;
        int calendarId = commonFunctions.getCalendarID(this);

        try {
            // For pickup, only the first 10 characters (yyyy-MM-dd) are kept and 08:00 is
            // appended. Otherwise the date text needs at least 16 characters, parsed as dd/MM/yyyy
            // plus a time. DateFormat.parse stops once the pattern is satisfied, so on this branch
            // the time comes from the text itself and the appended 08:00 is never read. A
            // ParseException is only logged.
            if(pickup) {
                parsedDate = new SimpleDateFormat("yyyy-MM-dd hh:mm", Locale.getDefault()).parse(date.substring(0, 10) + " 08:00");
            }else{
                parsedDate = new SimpleDateFormat("dd/MM/yyyy hh:mm", Locale.getDefault()).parse(date.substring(0, 16) + " 08:00");

            }
        } catch (ParseException e) {
            Log.e("obnovia", e.getMessage(), e);
        }


        long time = parsedDate.getTime();

        long eventId = -1;

        // The end is the start plus days whole days plus four hours. Example: days = 2 with an
        // 08:00 start ends two days later at 12:00; days = 0 gives a four-hour event on the same
        // day.
        long endDate = parsedDate.getTime() + TimeUnit.DAYS.toMillis(days) + TimeUnit.HOURS.toMillis(4);
        try {
            String description = "Reparación en " + workshop + "\nPrecio de la reparación: " + price + " €" +
                    " \n\nPersona de Contacto: " + contact + "\n\n\n" + response;
            ContentValues values = new ContentValues();
            values.put(Events.CALENDAR_ID, calendarId);
            values.put(Events.TITLE, "Reparación Vehículo");
            values.put(Events.DESCRIPTION, description);
            values.put(Events.EVENT_LOCATION, latitude + ", " + longitude);
            values.put(Events.DTSTART, time);
            values.put(Events.HAS_ALARM, 1);
            values.put(Events.DTEND, endDate);
            values.put(Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());

            // The insert returns the new event's URI, whose last path segment is the numeric id
            // the reminder needs. If anything here throws, it is logged and eventId stays -1.
            Uri eventUri = getContentResolver().insert(Uri.parse("content://com.android.calendar/events"), values);
            eventId = Long.parseLong(eventUri.getLastPathSegment());
        } catch (Exception e) {
            Log.e("obnovia", e.getMessage(), e);
        }

        try {
            ContentValues values = new ContentValues();
            // The reminder fires 120 minutes, that is two hours, before the event start.
            values.put(Reminders.MINUTES, 120);
            values.put(Reminders.EVENT_ID, eventId);
            values.put(Reminders.METHOD, Reminders.METHOD_ALARM);
            values.put(Reminders.METHOD, Reminders.METHOD_DEFAULT);
            getContentResolver().insert(Uri.parse("content://com.android.calendar/reminders"), values);
        } catch (Exception e) {
            Log.e("obnovia", e.getMessage(), e);
        }
    }

    /**
     * Asks the user to confirm the selected date, plus the pickup day, time and place when pickup
     * is set. Because the dialog is not cancelable, tapping outside or pressing back does nothing;
     * only SI or NO closes it.
     */
    public final void openConfirmDialog() {

        AlertDialog.Builder builder_confirmRequest = new AlertDialog.Builder(this, R.style.DialogMessage);
        builder_confirmRequest.setTitle(getResources().getString(R.string.title_confirmRequest));
        String dateBody = String.format(Locale.getDefault(),getResources().getString(R.string.dialog_confirmRequest),selectedDate);
        // pickupDatetime is read by fixed positions, so it must be laid out as yyyy-MM-dd HH:mm.
        // Characters 8–10 give the day, 5–7 the month and 11–16 the time, producing "dd/MM a las
        // HH:mm".
        String body = pickup ? dateBody
                + (pickup ? ", con recogida del vehículo para el día " + pickupDatetime.substring(8, 10) + "/" + pickupDatetime.substring(5, 7)
                + " a las " + pickupDatetime.substring(11, 16) : "") + " en " + pickUp : dateBody;
        builder_confirmRequest.setMessage(body);

        builder_confirmRequest.setCancelable(false);
        builder_confirmRequest.setPositiveButton(
                "SI",
                new DialogInterface.OnClickListener() {

                    @SuppressLint("StaticFieldLeak")
                    public void onClick(final DialogInterface dialog, int id) {



                        // After confirmation the steps run in this order: toast, calendar event,
                        // three backend calls, email, then the screen closes. This method checks
                        // no step's result before starting the next.
                        Toast_Dynamic.successMessage(getApplicationContext(), getResources().getString(R.string.confirmation_date));

                        // Rearranges pickupDatetime from yyyy-MM-dd HH:mm into dd/MM/yyyy HH:mm,
                        // the day-first form that selectedDate is parsed in. It is empty when
                        // pickup is off.
                        String deliver_date = (isPickup(Talleres_Aceptation_Process.this))?getPickupDatetime(Talleres_Aceptation_Process.this).substring(8, 10) + "/" + getPickupDatetime(Talleres_Aceptation_Process.this).substring(5, 7) +"/"+ getPickupDatetime(Talleres_Aceptation_Process.this).substring(0, 4) + " " + getPickupDatetime(Talleres_Aceptation_Process.this).substring(11, 16):"";
                        insertCalendarEvent((isPickup(Talleres_Aceptation_Process.this))?getPickupDatetime(Talleres_Aceptation_Process.this):getSelectedDate(Talleres_Aceptation_Process.this));





                        // Sends the order with its price, the agreed date and the fixed labels
                        // "consulta" and "En Espera". The date is selectedDate for drop-off and
                        // deliver_date for pickup.
                        HTTP_Async.update_work_shop_order(Talleres_Aceptation_Process.this, commonFunctions.getAppUserID(Talleres_Aceptation_Process.this),getOrder(Talleres_Aceptation_Process.this),
                                getPrice(Talleres_Aceptation_Process.this), (!isPickup(Talleres_Aceptation_Process.this))?getSelectedDate(Talleres_Aceptation_Process.this):deliver_date, "consulta", "En Espera");
                        HTTP_Async.update_work_shop_response(Talleres_Aceptation_Process.this, getRequestId(Talleres_Aceptation_Process.this), getOrder(Talleres_Aceptation_Process.this));
                        // The timestamp sent is the current local time, formatted as yyyy-MM-dd
                        // HH:mm:ss with 24-hour hours.
                        HTTP_Async.update_work_shop_order_wsid(Talleres_Aceptation_Process.this, getRequestId(Talleres_Aceptation_Process.this), getOrder(Talleres_Aceptation_Process.this), new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault()).format(Calendar.getInstance().getTime()));

                        // The asset template holds the tokens #fecha_entrega, #Causa, #Detalle,
                        // #oferta, #Importe, #Descripcion, #order_id and #recogida. They are
                        // filled in turn by plain String.replace, so every occurrence of a token
                        // is substituted.
                        String template = commonFunctions.ReadAssetFromfile("template/confirmacion_envio.html", Talleres_Aceptation_Process.this);

                        if ((!isPickup(Talleres_Aceptation_Process.this))) {
                            template = template.replace("#fecha_entrega", "El cliente realizará la entrega del vehículo en el taller el día " + htmlText(getSelectedDate(Talleres_Aceptation_Process.this)) + " .");
                        }else{
                            template = template.replace("#fecha_entrega", " El cliente solicita recogida y entrega de vehículo para el día " + htmlText(getPickupDatetime(Talleres_Aceptation_Process.this)) + " la recogida se efectuará en " + htmlText(getPickUp(Talleres_Aceptation_Process.this)) + " y la entrega en " + htmlText(getDeliver(Talleres_Aceptation_Process.this))+".");
                        }

                        template = template.replace("#Causa", htmlText(getCause(Talleres_Aceptation_Process.this)));
                        template = template.replace("#Detalle", htmlText(getDetailCause(Talleres_Aceptation_Process.this)));
                        // With a non-empty offer code, the #oferta token gets the labelled code;
                        // otherwise the "Código Oferta:" label text is removed instead.
                        template = (getOfferCode(Talleres_Aceptation_Process.this) !=null && !getOfferCode(Talleres_Aceptation_Process.this).isEmpty())?template.replace("#oferta", "Código Oferta: " + htmlText(getOfferCode(Talleres_Aceptation_Process.this))):template.replace("Código Oferta:", "");
                        template = template.replace("#Importe", String.valueOf(getPrice(Talleres_Aceptation_Process.this)));
                        template = template.replace("#Descripcion", getResponse(Talleres_Aceptation_Process.this));

                        template = template.replace("#order_id", htmlText(getOrder(Talleres_Aceptation_Process.this)));
                        // The #recogida line is filled only on the pickup path and blanked for
                        // drop-off.
                        template = (isPickup(Talleres_Aceptation_Process.this))?template.replace("#recogida", "El cliente solicita recogida y entrega del vehículo"):template.replace("#recogida", "");

                        // Mailed as HTML to the email extra, with the subject "Aceptación
                        // Servicio".
                        new Mail(Talleres_Aceptation_Process.this, getEmail(Talleres_Aceptation_Process.this),
                                "Aceptación Servicio",
                                template,"html",true).execute();



                        // Swaps the request body for the final-process view and shows the back
                        // button, then finish closes the activity.
                        bodyLayout.setVisibility(View.GONE);
                        finalProcessLayout.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);

                        finish();
                    }
                });

        builder_confirmRequest.setNegativeButton(
                "NO",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // NO only cancels the dialog; nothing has been written or sent at this
                        // point.
                        dialog.cancel();
                    }
                });

        // Buttons exist only after show(). The positive button is coloured orange and the negative
        // one dark primary, as in the reply dialog.
        AlertDialog dialog = builder_confirmRequest.show();
        Button buttonNeg = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (buttonNeg != null) {
            buttonNeg.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.orange_500));
        }
        Button buttonPos = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (buttonPos != null) {
            buttonPos.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.color_primary_dark));
        }

    }
}
