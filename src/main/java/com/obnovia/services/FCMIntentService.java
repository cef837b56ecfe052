/*
 * Receives push messages from Firebase Cloud Messaging and routes each one, by the value of its
 * "msg" data field, to a handler. Depending on that value the handler starts a sync, fetches and
 * stores a server notification, records a shared trip, posts a workshop, insurance or follow-me
 * notification, speaks a road event aloud, or processes an accepted offer. onMessageReceived
 * reloads the trip-notification and radius preferences before dispatching. It also sets
 * notificationId, which buscarNotificacion later reads from the field. Network calls go through
 * the shared Volley queue, and their callbacks write rows through the content resolver, post
 * notifications and send broadcasts. The offer path runs retrieveQueriesBudgets, then
 * sendOfferAcceptance, which adds a calendar event and emails the workshop.
 */
package com.obnovia.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Location;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.obnovia.R;
import com.obnovia.main.FollowMeMain;
import com.obnovia.main.Insurance_Questions;
import com.obnovia.main.MainActivity;
import com.obnovia.main.Tablon_Mensajes;
import com.obnovia.main.Talleres_Aceptar_Fecha;
import com.obnovia.main.Talleres_Cambio_Fecha;
import com.obnovia.main.Talleres_ChatRoom;
import com.obnovia.main.Talleres_Peticion_Adicional;
import com.obnovia.main.Viajes_Favoritos_Recomendados_Main;
import com.obnovia.provider.Contract;
import com.obnovia.structures.obnovia.ST_DetailOffer;
import com.obnovia.sync.SyncAdapter;
import com.obnovia.utils.BackEnd.HTTP_Async;
import com.obnovia.utils.common.Mail;
import com.obnovia.utils.commonFunctions;
import com.obnovia.web.VolleySingleton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.content.ContentValues.TAG;

/**
 * One service instance handles many messages, so values stored in fields by one message stay
 * visible to the next message and to any Volley callbacks still pending from earlier requests.
 */
public class FCMIntentService extends FirebaseMessagingService {
    /**
     * notificationId is a field, so it keeps its value between messages handled by the same
     * instance. failed is reset for each shared trip.
     */
    private String notificationId = "", token;
    /**
     * Set to true by the response or error callbacks in shareTrip when the trip-info request fails
     * or its response cannot be read; shareTrip reads it before posting the share notification.
     */
    private boolean failed = false;
    /**
     * Assigned in onCreate and again for every message, so the onNewToken callback, the Volley
     * singleton and the commonFunctions helpers always receive this service as their context.
     */
    private Context context;
    private AudioManager audioManager;
    /**
     * Read from the boolean preference "viaje_notificaciones_fd", which defaults to false; while
     * it is false, handleRoadEvent does nothing at all.
     */
    private boolean trip_Notifications;
    /**
     * Kilometre radius used to filter road events: 0 or any value above 150 selects matching by
     * province, while 1 to 150 selects matching by distance.
     */
    private int radius;
    /**
     * auth, user and uid are filled only inside the token callback in onNewToken; uid stays null
     * when no user is signed in, and the null is passed on to the server registration unchanged.
     */
    private FirebaseAuth auth;
    private FirebaseUser user;
    private String uid;

    /**
     * Stores the service as context so that helpers called before the first message already have a
     * usable Context.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }

    /**
     * Runs once per incoming message. Preferences are re-read on every call, so a changed setting
     * takes effect with the next message. A message whose "msg" value matches no branch is dropped
     * silently. The catch block below covers only exceptions thrown while the handlers run
     * synchronously; exceptions raised later inside Volley callbacks are not caught here.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        trip_Notifications = preferences.getBoolean("viaje_notificaciones_fd", false);
        // The radius preference is stored as a string, so "25" gives 25. It is parsed before the
        // try block, so a value that is not an integer throws out of this method before the
        // message is handled.
        radius = Integer.parseInt(preferences.getString("radius", "0"));
        audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        context = this;
        Map<String, String> params = remoteMessage.getData();
        try {
            // A message with no data payload is treated as a display message and shown with its
            // title and body. If it has no notification part either, getNotification() returns
            // null and the exception that follows is caught below.
            if(params.isEmpty())
                showCustomNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody());
            else{
                // "iniciar" starts an immediate sync with the "All" argument through SyncAdapter
                // and posts no notification.
                if (Objects.equals(remoteMessage.getData().get("msg"), "iniciar")){
                    SyncAdapter.sincronizarAhora(this, false, "All");
                }else if(Objects.equals(remoteMessage.getData().get("msg"), "notificacion")){
                    // The id is stored in the field rather than passed as an argument, because
                    // buscarNotificacion reads notificationId directly.
                    notificationId = remoteMessage.getData().get("notificacion");
                    // Insurance messages are shown from their payload; every other notification
                    // type is fetched from the server by id before it is shown.
                    if (Objects.equals(remoteMessage.getData().get("tipo"), "Seguro"))
                        handleNotification(remoteMessage, "Insurance");
                    else
                        buscarNotificacion();
                }else if(Objects.equals(remoteMessage.getData().get("msg"), "ofertas")){
                    // The order id and offer code come straight from the payload;
                    // retrieveQueriesBudgets sends them to the server together with the app user
                    // id.
                    retrieveQueriesBudgets(remoteMessage.getData().get("order_id"), remoteMessage.getData().get("codigo"));
                }else if(Objects.equals(remoteMessage.getData().get("msg"), "compartir")){
                    notificationId = remoteMessage.getData().get("compartir");
                    shareTrip(remoteMessage);
                }else if(Objects.equals(remoteMessage.getData().get("msg"), "talleres")){
                    // The checks run in this order. Any "fecha" key selects the date-change case.
                    // Otherwise the text "problema adicional" is searched for anywhere in the
                    // map's toString, so it can match a key or a value. Anything left over is
                    // shown as a plain workshop notification.
                    if(remoteMessage.getData().containsKey("fecha"))
                        handleNotification(remoteMessage, "CAMBIO_FECHA");
                    else if(remoteMessage.getData().toString().contains("problema adicional"))
                        handleNotification(remoteMessage, "problema adicional");
                    else
                        handleNotification(remoteMessage, "Talleres");
                }else if(Objects.equals(remoteMessage.getData().get("msg"), "road_event"))
                    handleRoadEvent(remoteMessage);
                else if(Objects.equals(remoteMessage.getData().get("msg"), "chatRoom"))
                    handleNotification(remoteMessage, "chatRoom");
                else if(Objects.equals(remoteMessage.getData().get("msg"), "FollowMeMain"))
                    handleNotification(remoteMessage, "FollowMe");
                else if(Objects.equals(remoteMessage.getData().get("msg"), "Insurance"))
                    handleNotification(remoteMessage, "Insurance");
            }
        }catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The token passed in is not used. The current token is requested again asynchronously, and
     * only when that task succeeds is it registered on the server together with the app user id
     * and the Firebase uid. A failed task is ignored.
     */
    @Override
    public void onNewToken(String My_Token) {
        super.onNewToken(My_Token);
        try{
            auth = FirebaseAuth.getInstance();
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(@NonNull Task<String> task) {
                    if (task.isSuccessful()) {
                        try{
                            token =  task.getResult();
                            if(auth != null) {
                                user = auth.getCurrentUser();
                                if(user != null)
                                    uid = user.getUid();
                            }
                            // Registration goes ahead even when no user is signed in, in which
                            // case uid is null, or is still whatever value an earlier callback
                            // left in the field.
                            HTTP_Async.registroServidor(context, commonFunctions.getAppUserID(context), token, uid);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            });
        }catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Posts the general notification for a type returned by buscarNotificacion; tapping it opens
     * Tablon_Mensajes. It uses the fixed id 911, which showCustomNotification also uses, so each
     * post replaces whatever either method showed before.
     */
    private void showNotification(String type) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            // Channels are required from Android 8.0. Creating a channel that already exists with
            // the same values does nothing, so calling this on every notification is harmless.
            NotificationChannel notificationChannel = new NotificationChannel("General_Notifications", "General_Notifications", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        // Since Android 12, a PendingIntent must state whether it is mutable, which is why
        // FLAG_IMMUTABLE is set. FLAG_UPDATE_CURRENT reuses any existing PendingIntent with
        // request code 0 for this activity.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(FCMIntentService.this, Tablon_Mensajes.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "General_Notifications")
                .setSmallIcon(R.drawable.notif_launcher)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText("Notificación: " + ((type.equals("Seguro")) ? "Seguro del Vehículo":type))
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setVibrate(new long[] {1000, 500, 1000, 500, 1000})
                .setLights(Color.BLUE, 3000, 3000)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentIntent(pendingIntent);

        Notification psn = notificationBuilder.build();
        psn.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_INSISTENT | Notification.FLAG_NO_CLEAR;

        NotificationManager manager1 = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (manager1 != null) {
            manager1.notify(911, notificationBuilder.build());
        }
        // Sends an implicit broadcast with the action "notificacion", so any receiver registered
        // for it can refresh its screen after a new notification.
        sendBroadcast(new Intent("notificacion"));
    }

    /**
     * Posts a notification with caller-supplied text that opens MainActivity when tapped. It
     * handles display messages that carry no data, and addCalendarEvent uses it to confirm an
     * offer redemption.
     */
    private void showCustomNotification(String title, String msg) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            NotificationChannel notificationChannel = new NotificationChannel("General_Notifications", "General_Notifications", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(FCMIntentService.this, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "General_Notifications")
                .setSmallIcon(R.drawable.notif_launcher)
                .setContentTitle(title)
                .setContentText(msg)
                .setLargeIcon(((BitmapDrawable)getResources().getDrawable(R.drawable.nav_icon)).getBitmap())
                .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setVibrate(new long[] {1000, 500, 1000, 500, 1000})
                .setLights(Color.BLUE, 3000, 3000)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentIntent(pendingIntent);

        Notification pushNotification = notificationBuilder.build();
        pushNotification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_INSISTENT | Notification.FLAG_NO_CLEAR;

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            // Uses id 911, the same id as showNotification, so a custom notification and a fetched
            // notification replace each other.
            manager.notify(911, notificationBuilder.build());
        }
        sendBroadcast(new Intent("notificacion"));
    }

    /**
     * Sends the sender's user id, trip number and start time as JSON to the trip-info endpoint.
     * When the response has estado "1", it stores the trip in the shared-trips table, but only if
     * the sender is not the current app user. It then posts notification 912, which opens the
     * favourites tab.
     */
    private void shareTrip(RemoteMessage remoteMessage) {
        failed = false;
        final SimpleDateFormat dateTime_format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        // The timestamp is taken when the message is handled, not when the response arrives, so
        // notification_date records when the message was received.
        final String createdOn = dateTime_format.format(new Date());
        JSONObject parameters = new JSONObject();
        try {
            // The payload keys user_id, trip_number and time are mapped to the request fields
            // user, trip_number and start_time.
            parameters.put("user", remoteMessage.getData().get("user_id"));
            parameters.put("trip_number", remoteMessage.getData().get("trip_number"));
            parameters.put("start_time", remoteMessage.getData().get("time"));
            Log.v("JSON", parameters.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Volley delivers the listener and error callbacks on the main thread once the request
        // finishes, after this method has already returned.
        VolleySingleton.getInstance(context).addToRequestQueue(
                new JsonObjectRequest(Request.Method.POST, "https://backend.example/retrieve-info-trip", parameters,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    // getString throws when a key is missing, and the catch below
                                    // turns that into failed = true.
                                    String estado = response.getString("estado");
                                    String detalle = response.getString("mensaje");
                                    String id = response.getString("id");
                                    switch (estado) {
                                        case "1":
                                            Log.i("obnovia", detalle + "\n" + response.toString());
                                            // The trip details arrive as an object stored under
                                            // the string key "0", not as an array element.
                                            JSONObject jsonObject = response.getJSONObject("0");
                                            //Recomendar a todo excepto usuario aplicación
                                            if(!remoteMessage.getData().get("user_id").equals(commonFunctions.getAppUserID(getBaseContext()))) {
                                                ContentValues values = new ContentValues();
                                                values.put("notification_date", createdOn);
                                                values.put("sender_user", remoteMessage.getData().get("user_id"));
                                                values.put("sender_user_name", remoteMessage.getData().get("user_name"));
                                                values.put("trip_number", remoteMessage.getData().get("trip_number"));
                                                values.put("start_time", remoteMessage.getData().get("time"));
                                                values.put("comments", remoteMessage.getData().get("sumary"));
                                                // trip_distance is stored in the km column, and the
                                                // start and stop countries are stored as origin and
                                                // destiny.
                                                values.put("km", jsonObject.getDouble("trip_distance"));
                                                values.put("origin", jsonObject.getString("start_country"));
                                                values.put("destiny", jsonObject.getString("stop_country"));
                                                getContentResolver().insert(Contract.CONTENT_TABLE_SHARE_TRIPS, values);
                                            }
                                            break;
                                        case "2":
                                            Log.i("obnovia", detalle);
                                            Log.i("obnovia", id);
                                            break;
                                    }
                                } catch (Exception e) {
                                    Log.e("obnovia", e.getMessage());
                                    failed = true;
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.d(TAG, "Notificaion Compartirn");
                                Log.e("obnovia", "Error Volley sharing trip: " + error);
                                failed = true;
                            }
                        }
                ) {
                    @Override
                    public String getBodyContentType() {
                        // The request body is JSON, so the content type announces JSON in the
                        // request's parameter encoding, matching the Content-Type header below.
                        return "application/json; charset=" + getParamsEncoding();
                    }

                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> params = new HashMap<>();
                        params.put("Content-Type", "application/json; charset=utf-8");
                        params.put("Accept", "application/json");
                        return params;
                    }

                }.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f))
        );
        if(!failed){
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                NotificationChannel notificationChannel = new NotificationChannel("General_Notifications", "General_Notifications", NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(notificationChannel);
            }
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(FCMIntentService.this, Tablon_Mensajes.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            String usuario_comparte = remoteMessage.getData().get("user_name");
            String usuario_comparte_corto;
            // Builds a short sender name: null becomes "....", and any other name keeps at most
            // its first 15 characters followed by "...". For example, "abcde" becomes "abcde...",
            // and a 20-character name is cut to 15 characters.
            if(usuario_comparte == null)
                usuario_comparte_corto = "....";
            else {
                int secondTextViewLength = usuario_comparte.length() <= 15 ? usuario_comparte.length() : 15;
                usuario_comparte_corto = usuario_comparte.substring(0, secondTextViewLength) + "...";
            }

            // The expanded text uses the full name; a missing user_name is concatenated as the
            // text "null". The "sumary" key is read with that spelling.
            String mensaje = usuario_comparte + " ha compartido un viaje contigo.\n\n" + remoteMessage.getData().get("sumary");
            String mensaje_corto = usuario_comparte_corto + "... ha compartido un viaje contigo.";
            String mensaje_reenviado = usuario_comparte_corto + " ha compartido contigo un viaje, que ya fue anteriomente compartido por tí a ese mismo usuario";
            // The tap opens the favourites tab. Without FLAG_UPDATE_CURRENT, an existing
            // PendingIntent with request code 0 for this activity is reused with its old extras,
            // which is harmless here because "Tab" is always "favoritos".
            Intent notificationIntent = new Intent(FCMIntentService.this, Viajes_Favoritos_Recomendados_Main.class);
            notificationIntent.putExtra("Tab", "favoritos");
            PendingIntent pendingIntent1 = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

            // Both branches post the same text on the "Shared_Notifications" channel; only the
            // branch for another user's share adds the click hint as subtext.
            if (!remoteMessage.getData().get("user_id").equals(commonFunctions.getAppUserID(getBaseContext()))) {
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "Shared_Notifications")
                        .setSmallIcon(R.drawable.nav_icon)
                        .setContentTitle(getResources().getString(R.string.app_name))
                        .setContentText(mensaje_corto)
                        .setAutoCancel(true)
                        .setSubText(getResources().getString(R.string.click_notification))
                        .setVibrate(new long[] {1000, 500, 1000, 500, 1000})
                        .setLights(Color.BLUE, 3000, 3000)
                        .setContentIntent(pendingIntent1)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(mensaje));
                Notification pushNotification = notificationBuilder.build();
                pushNotification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_INSISTENT | Notification.FLAG_NO_CLEAR;

                NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                if (manager != null) {
                    // The fixed id 912 means each new share notification replaces the previous one
                    // instead of stacking.
                    manager.notify(912, notificationBuilder.build());
                }
                // Sends the "compartir" action so that any receiver listening for it can refresh
                // shared-trip views.
                sendBroadcast(new Intent("compartir"));
            }
            else {
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "Shared_Notifications")
                        .setSmallIcon(R.drawable.nav_icon)
                        .setContentTitle(getResources().getString(R.string.app_name))
                        .setAutoCancel(true)
                        .setContentText(mensaje_corto)
                        .setContentIntent(pendingIntent1)
                        .setVibrate(new long[] {1000, 500, 1000, 500, 1000})
                        .setLights(Color.BLUE, 3000, 3000)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(mensaje));
                Notification pushNotification = notificationBuilder.build();
                pushNotification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_INSISTENT | Notification.FLAG_NO_CLEAR;

                NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                if (manager != null) {
                    manager.notify(912, notificationBuilder.build());
                }
                sendBroadcast(new Intent("compartir"));
            }
        }
    }

    /**
     * Builds a notification for the given type from payload fields and posts it with id 913.
     * Insurance goes to the "Notificación Seguro" channel and every other type to "Notificación
     * Talleres". The date-change, additional-problem, insurance and default cases also save a row
     * through saveNotification; chatRoom and FollowMe do not save one.
     */
    private void handleNotification(RemoteMessage remoteMessage, String type) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        String title;
        String date_time;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            if(type.equals("Insurance")) {
                NotificationChannel notificationChannel = new NotificationChannel("Notificación Seguro", "Notificación Seguro", NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(notificationChannel);
            }else{
                NotificationChannel notificationChannel = new NotificationChannel("Notificación Talleres", "Notificación Talleres", NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }

        // The title comes from "notificacion" and the long text from the key "mensage" as spelled.
        // Several cases take their collapsed text from the separate key "message".
        title = remoteMessage.getData().get("notificacion");
        String message = remoteMessage.getData().get("mensage");
        NotificationCompat.Builder notificationBuilder;
        switch (type){
            case "CAMBIO_FECHA":
                String wsid = remoteMessage.getData().get("wsid");
                String order_id = remoteMessage.getData().get("order_id");
                String correo = remoteMessage.getData().get("correo");
                // The date is the text between "a el" and the first ". ", skipping the four
                // characters of "a el" plus the following space. For example, "W: ... a el D.
                // Pulse sobre la opción deseada" gives "D". If ". " is missing, the end index is
                // -1 and substring throws, so no notification is posted.
                String fecha = message.substring(message.indexOf("a el") + 5, message.indexOf(". "));
                Intent accept_option = new Intent(this, Talleres_Cambio_Fecha.class );
                // The workshop name is everything before the first ":"; a message without a colon
                // makes substring(0, -1) throw.
                accept_option.putExtra("taller", message.substring(0, message.indexOf(":")));
                accept_option.putExtra("fecha", fecha);
                accept_option.putExtra("wsid", wsid);
                accept_option.putExtra("order_id", order_id);
                accept_option.putExtra("correo", correo);
                // Two actions are offered: choose another day (Talleres_Cambio_Fecha) or accept
                // (Talleres_Aceptar_Fecha). Both carry the workshop id, order id, e-mail and
                // parsed date.
                Intent accept = new Intent(this, Talleres_Aceptar_Fecha.class );
                accept.putExtra("wsid", wsid);
                accept.putExtra("order_id", order_id);
                accept.putExtra("correo", correo);
                accept.putExtra("fecha", fecha);

                // Unlike the other cases, the parsed date change is stored as notificacion_date
                // instead of the current time.
                saveNotification(message, fecha, "talleres");
                notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "Notificación Talleres")
                        .setSmallIcon(R.drawable.notif_launcher)
                        .setContentTitle(title)
                        .setContentText(message.replace(". Pulse sobre la opción deseada", ""))
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .setAutoCancel(true)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        .addAction(0, getResources().getString(R.string.another_day), PendingIntent.getActivity(this, 1 , accept_option, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                        .addAction(0,getResources().getString(R.string.aceptar), PendingIntent.getActivity(this, 2 , accept, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                break;
            case "problema adicional":
                Intent problema_adicional = new Intent(this, Talleres_Peticion_Adicional.class );
                // The order id comes from the payload; incident_id is always sent as an empty
                // string from here.
                problema_adicional.putExtra("order_id", remoteMessage.getData().get("order_id"));
                problema_adicional.putExtra("incident_id", "");
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, problema_adicional,  PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                NotificationCompat.Action action = new NotificationCompat.Action.Builder(R.drawable.ic_form_chave, getResources().getString(R.string.txt_aceptar), pendingIntent).build();
                notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "Notificación Talleres")
                        .setSmallIcon(R.drawable.notif_launcher)
                        .setContentTitle(title)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .setContentText(remoteMessage.getData().get("message"))
                        .setAutoCancel(true)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        .setContentIntent(pendingIntent)
                        .addAction(action);
                // This dd/MM/yyyy HH:mm:ss format matches the one buscarNotificacion builds, so
                // locally made and fetched rows in the notifications table share one date layout.
                date_time = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault()).format(new Date());
                saveNotification(message, date_time, "talleres");
                break;
            case "chatRoom":
                Intent chatRoom = new Intent(this, Talleres_ChatRoom.class );
                chatRoom.putExtra("order_id", remoteMessage.getData().get("order_id"));
                // The chat room receives the order id and the token taken from the payload.
                chatRoom.putExtra("token", remoteMessage.getData().get("token"));
                pendingIntent = PendingIntent.getActivity(this, 0, chatRoom,  PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                action = new NotificationCompat.Action.Builder(R.drawable.baseline_chat_white_24, getResources().getString(R.string.txt_chat), pendingIntent).build();
                notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "Notificación Talleres")
                        .setSmallIcon(R.drawable.notif_launcher)
                        .setContentTitle(title)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .setContentText(remoteMessage.getData().get("message"))
                        .setAutoCancel(true)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        .setContentIntent(pendingIntent)
                        .addAction(action);
                break;
            case "FollowMe":
                Intent FollowMe_Link = new Intent(this, FollowMeMain.class);
                // NEW_TASK together with SINGLE_TOP reuses FollowMeMain if it is already at the
                // top of the task, delivering the extras through onNewIntent instead of stacking a
                // new copy.
                FollowMe_Link.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                FollowMe_Link.putExtra("title", remoteMessage.getData().get("title"));
                // The user to follow is sent in the payload's order_id field.
                FollowMe_Link.putExtra("follow_user", remoteMessage.getData().get("order_id"));
                FollowMe_Link.putExtra("message", remoteMessage.getData().get("message"));
                // show_dialog is true only when the message contains "Usuario no autorizado". A
                // missing "message" key throws NullPointerException here, and the exception is
                // caught in onMessageReceived.
                if(remoteMessage.getData().get("message").contains("Usuario no autorizado"))
                    FollowMe_Link.putExtra("show_dialog", true);
                else
                    FollowMe_Link.putExtra("show_dialog", false);

                pendingIntent = PendingIntent.getActivity(this, 0, FollowMe_Link,  PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                action = new NotificationCompat.Action.Builder(R.drawable.ic_map_marker_plus_white_36dp, getResources().getString(R.string.aceptar), pendingIntent).build();
                notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "Notificación Talleres")
                        .setSmallIcon(R.drawable.notif_launcher)
                        .setContentTitle(title)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(remoteMessage.getData().get("message")))
                        .setContentText(remoteMessage.getData().get("message"))
                        .setAutoCancel(true)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        .setContentIntent(pendingIntent)
                        .addAction(action);
                break;
            case "Insurance":
                // Runs before the notification is built, so commonFunctions.updateSeguro is called
                // with true even if building or posting the notification fails afterwards.
                commonFunctions.updateSeguro(context, true);
                Intent insurance = new Intent(this, Insurance_Questions.class );
                pendingIntent = PendingIntent.getActivity(this, 0, insurance,  PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                action = new NotificationCompat.Action.Builder(R.drawable.ic_announcement_white, getResources().getString(R.string.txt_aceptar), pendingIntent).build();
                notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "Notificación Seguro")
                        .setSmallIcon(R.drawable.notif_launcher)
                        .setContentTitle(title)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .setContentText(remoteMessage.getData().get("message"))
                        .setAutoCancel(true)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        .setContentIntent(pendingIntent)
                        .addAction(action);
                date_time = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault()).format(new Date());
                // Stored with type "Seguro", the value that showNotification turns into "Seguro
                // del Vehículo".
                saveNotification(message,  date_time, "Seguro");
                break;
            default:
                date_time = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault()).format(new Date());
                saveNotification(message,  date_time, "talleres");
                notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "Notificación Talleres")
                        .setSmallIcon(R.drawable.notif_launcher)
                        .setContentTitle(title)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .setContentText(title.replace("recibirá","recibiras"))
                        .setAutoCancel(true)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                break;
        }

        Notification notification1 = notificationBuilder.build();
        notification1.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_INSISTENT | Notification.FLAG_NO_CLEAR;

        NotificationManager manager1 = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (manager1 != null) {
            // Every workshop, chat, follow-me and insurance notification shares id 913, so only
            // the latest of them stays visible.
            manager1.notify(913, notificationBuilder.build());
        }
    }

    /**
     * Fetches the notification whose id is stored in the field, saves it locally in the
     * notifications table, then shows it through showNotification. The ids "" and "0" are skipped.
     * A null id throws at equals, and that exception is caught in onMessageReceived.
     */
    public void buscarNotificacion() {
        if(!notificationId.equals("") && !notificationId.equals("0")) {
            VolleySingleton.getInstance(context).addToRequestQueue(
                    new StringRequest(Request.Method.POST, "https://backend.example/buscar-notificacion",
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(response);
                                        // Only the first element of the "Notificacion" array is
                                        // used; an empty array throws and is logged, and nothing
                                        // is saved or shown.
                                        jsonObject = jsonObject.getJSONArray("Notificacion").getJSONObject(0);
                                        Date date_time_format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(jsonObject.getString("notificacion_date"));
                                        // The server date in yyyy-MM-dd HH:mm:ss is rewritten as
                                        // dd/MM/yyyy, and characters 11 to 18 (the HH:mm:ss part)
                                        // are appended, giving dd/MM/yyyy HH:mm:ss. A date that
                                        // does not parse throws ParseException, which is logged.
                                        String date_time = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(date_time_format) + " " + jsonObject.getString("notificacion_date").substring(11,19);
                                        ContentValues values = new ContentValues();
                                        values.put("notificacion", jsonObject.getString("notificacion"));
                                        values.put("notificacion_date", date_time);
                                        values.put("notificacion_type", jsonObject.getString("notificacion_type"));
                                        values.put("notificacion_user", jsonObject.getString("notificacion_user"));
                                        getContentResolver().insert(Contract.CONTENT_TABLE_NOTIFICACIONES, values);
                                        // The notification is shown only after the insert, so a
                                        // failed insert also means no notification.
                                        showNotification(jsonObject.getString("notificacion_type"));
                                    } catch (Exception ex) {
                                        Log.e("Exception: ", Objects.requireNonNull(ex.getMessage()));
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    Log.d(TAG, "buscar notificacion");
                                    Log.e("onErrorResponse: ", String.valueOf(error));

                                }
                            }) {
                        @Override
                        public HashMap<String, String> getParams() {
                            HashMap<String, String> parameters = new HashMap<>();
                            parameters.put("id", notificationId);
                            return parameters;
                        }
                    }.setRetryPolicy(new DefaultRetryPolicy(60000, 3, 1.0f))
            );
        }
    }

    /**
     * Speaks a road event aloud while a trip is running. It checks the event either against the
     * locality of the device's last known position or against a radius around that position,
     * depending on the radius preference.
     */
    private void handleRoadEvent(RemoteMessage remoteMessage){
        String lat;
        String lon;
        double altitud_object;
        double latitud_object;
        String msg;
        HashMap<String, String> myHashAlarm = new HashMap<>();
        myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "done");
        if(trip_Notifications) {
            LatLng latLng = commonFunctions.getLastKnownLocation(this);
            msg = "";
            List<Address> address = commonFunctions.getAddress(this, latLng.latitude, latLng.longitude);
            boolean isServiceRunning = commonFunctions.getStatusTrip(this);
            String provincia = "";
            if (address != null) {
                if (address.size() > 0) {
                    // The locality is upper-cased and stripped of accents so it can be compared
                    // exactly with the payload's "provincia". If geocoding returns an empty list,
                    // the payload value itself is used and the province check passes; if it
                    // returns null, provincia stays "".
                    provincia = address.get(0).getLocality();
                    provincia = commonFunctions.stripAccents(provincia.toUpperCase());
                } else
                    provincia = remoteMessage.getData().get("provincia");
            }
            // With radius 0 or 200 the province check below applies; with radius 50 the distance
            // check applies.
            if (radius == 0 || radius > 150) { //Solo quiere notificaciones de tráfico de su comunidad
                // Both modes also require commonFunctions.getStatusTrip to return true, so no
                // event is spoken while no trip is running.
                if ((isServiceRunning && Objects.requireNonNull(remoteMessage.getData().get("provincia")).equals(provincia))) {
                    msg = remoteMessage.getData().get("notificacion");
                    commonFunctions.PlayAudio(this, msg, false);
                }
            } else{ //Solo quiere notificaciones de tráfico de su radio
                lat = remoteMessage.getData().get("latitude");
                lon = remoteMessage.getData().get("longitude");
                // A missing latitude or longitude throws from requireNonNull, and malformed
                // numbers throw NumberFormatException; both are caught in onMessageReceived.
                latitud_object = Double.parseDouble(Objects.requireNonNull(lat));
                altitud_object = Double.parseDouble(Objects.requireNonNull(lon));

                Location loc1 = new Location("");
                loc1.setLatitude(latitud_object);
                loc1.setLongitude(altitud_object);

                Location loc2 = new Location("");
                loc2.setLatitude(latLng.latitude);
                loc2.setLongitude(latLng.longitude);

                // distanceTo returns metres, which are divided by 1000 to get kilometres. For
                // example, 12345 m gives 12.345 km, which passes a radius of 25.
                float distance = loc2.distanceTo(loc1)/1000;
                if ((isServiceRunning && distance <= (float) radius)){
                    msg = remoteMessage.getData().get("notificacion");
                    commonFunctions.PlayAudio(this, msg, false);
                }
            }
        }
    }

    /**
     * Fetches the details of an accepted offer for this order and offer code. Each element of the
     * returned array becomes an ST_DetailOffer, and a non-empty list is handed to
     * sendOfferAcceptance. Exceptions thrown there, including those from addCalendarEvent, end in
     * the catch inside this response listener.
     */
    public void retrieveQueriesBudgets(String order_id, String codigo){
        JSONObject parameters = new JSONObject();
        try {
            parameters.put("user", commonFunctions.getAppUserID(this));
            parameters.put("order_id", order_id);
            parameters.put("offer_code", codigo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VolleySingleton.getInstance(this).addToRequestQueue(
                new JsonObjectRequest(Request.Method.POST, "https://backend.example/retrieve-offer-detail", parameters,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                ST_DetailOffer detailOffer_st;
                                JSONArray jsonArray;
                                List<ST_DetailOffer> notificationOffer_list = new ArrayList<>();
                                try {
                                    String estado = response.getString("estado");
                                    String detalle = response.getString("mensaje");
                                    String id = response.getString("id");

                                    switch (estado) {
                                        case "1":
                                            // Like shareTrip, the data sits under the string key
                                            // "0", but here it is an array.
                                            jsonArray = response.getJSONArray("0");
                                            if(jsonArray.length() > 0){
                                                for (int i = 0; i < jsonArray.length(); i++) {
                                                    detailOffer_st = new ST_DetailOffer();
                                                    detailOffer_st.set_order_id(jsonArray.getJSONObject(i).getString("order_id"));
                                                    detailOffer_st.set_cause(jsonArray.getJSONObject(i).getString("cause"));
                                                    detailOffer_st.set_cause_detail(jsonArray.getJSONObject(i).getString("detail_cause"));
                                                    detailOffer_st.set_request_date(jsonArray.getJSONObject(i).getString("request_date"));
                                                    detailOffer_st.set_car_selected_date(jsonArray.getJSONObject(i).getString("car_selected_date"));
                                                    // The integer pickup flag becomes a boolean: 1 means
                                                    // true and any other value means false.
                                                    detailOffer_st.set_pickup(jsonArray.getJSONObject(i).getInt("pickup")==1);
                                                    detailOffer_st.set_pickup_datetime(jsonArray.getJSONObject(i).getString("pickup_datetime"));
                                                    detailOffer_st.set_pick_up(jsonArray.getJSONObject(i).getString("pick_up"));
                                                    detailOffer_st.set_deliver(jsonArray.getJSONObject(i).getString("deliver"));
                                                    detailOffer_st.setOfferCode(jsonArray.getJSONObject(i).getString("offer_code"));
                                                    detailOffer_st.setWs_id(jsonArray.getJSONObject(i).getString("workshop_id"));
                                                    detailOffer_st.setTitulo(jsonArray.getJSONObject(i).getString("nombre"));
                                                    detailOffer_st.setDescripcion(jsonArray.getJSONObject(i).getString("descripcion"));
                                                    detailOffer_st.set_ws_latitude(jsonArray.getJSONObject(i).getDouble("latitude"));
                                                    detailOffer_st.set_ws_longitude(jsonArray.getJSONObject(i).getDouble("longitude"));
                                                    detailOffer_st.setPrecio(jsonArray.getJSONObject(i).getDouble("precio"));
                                                    detailOffer_st.set_ws_name(jsonArray.getJSONObject(i).getString("tradename"));
                                                    detailOffer_st.set_ws_email(jsonArray.getJSONObject(i).getString("email"));
                                                    notificationOffer_list.add(detailOffer_st);
                                                }
                                                sendOfferAcceptance(notificationOffer_list);
                                            }
                                            break;
                                        case "2":
                                            Log.i("obnovia", "Fallo Query Offer Detail:" + detalle);
                                            Log.i("obnovia", id);
                                            break;
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.e("obnovia", "Error Volley Offer Detail: " + error);
                            }
                        }
                ) {
                    @Override
                    public String getBodyContentType() {
                        return "application/json; charset=" + getParamsEncoding();
                    }

                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> params = new HashMap<>();
                        params.put("Content-Type", "application/json; charset=utf-8");
                        params.put("Accept", "application/json");
                        return params;
                    }

                }.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f))
        );
    }

    /**
     * Only the first offer in the list is used. The date is the pickup date and time when pickup
     * is requested, or else the date chosen for the car. The calendar event is added first, then
     * three server updates are sent, and finally an HTML confirmation is e-mailed to the workshop.
     */
    private void sendOfferAcceptance(List<ST_DetailOffer> notificationOffer_list) {
        String fecha;
        if(notificationOffer_list.get(0).get_pickup())
            fecha = notificationOffer_list.get(0).get_pickup_datetime();
        else
            fecha = notificationOffer_list.get(0).get_car_selected_date();

        addCalendarEvent(notificationOffer_list, fecha);
        // Updates the order with its price, date and the fixed values "consulta" and "En Espera".
        // The next two calls record the workshop response and the workshop id together with the
        // current local time.
        HTTP_Async.update_work_shop_order(this, commonFunctions.getAppUserID(this), notificationOffer_list.get(0).get_order_id(), notificationOffer_list.get(0).getPrecio(), fecha, "consulta", "En Espera");
        HTTP_Async.update_work_shop_response(this, notificationOffer_list.get(0).getWs_id(), notificationOffer_list.get(0).get_order_id());
        HTTP_Async.update_work_shop_order_wsid(this, notificationOffer_list.get(0).getWs_id(), notificationOffer_list.get(0).get_order_id(), new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Calendar.getInstance().getTime()));
        String html = commonFunctions.ReadAssetFromfile("template/confirmacion_envio_oferta.html", this);
        // The delivery sentence depends on pickup: drop-off at the workshop, or collection and
        // delivery at the two addresses from the offer.
        if(!notificationOffer_list.get(0).get_pickup())
            html = html.replace("#fecha_entrega", "El cliente realizará la entrega del vehículo en el taller el día " + fecha + " .");
        else
            html = html.replace("#fecha_entrega", " El cliente solicita recogida y entrega de vehículo para el día " + fecha + " la recogida se efectuará en " + notificationOffer_list.get(0).get_pick_up() + " y la entrega en " + notificationOffer_list.get(0).get_deliver());
        // String.replace substitutes every occurrence, so a placeholder used more than once in the
        // template is filled in everywhere it appears.
        html = html.replace("#Causa", notificationOffer_list.get(0).get_cause());
        html = html.replace("#Detalle", notificationOffer_list.get(0).get_cause_detail());
        html = html.replace("#codigooferta", "Código Oferta: " + notificationOffer_list.get(0).getOfferCode());
        html = html.replace("#Importe", String.valueOf(notificationOffer_list.get(0).getPrecio()));
        html = html.replace("#oferta", notificationOffer_list.get(0).getTitulo());
        html = html.replace("#descripcionoferta" , notificationOffer_list.get(0).getDescripcion());
        html = html.replace("#order_id", notificationOffer_list.get(0).get_order_id());

        // The subject is fixed as "Aceptación Servicio", and the mail goes to the workshop e-mail
        // returned with the offer.
        Mail sendMail = new Mail(this, notificationOffer_list.get(0).get_ws_email(), "Aceptación Servicio", html,"html", true);
        sendMail.execute();
    }

    /**
     * Adds a calendar event for the offer date with a reminder 120 minutes before it. fecha must
     * start with a dd/MM/yyyy date; only those first 10 characters are used, and the time is set
     * to 08:00.
     */
    private void addCalendarEvent(List<ST_DetailOffer> notificationOffer_list, String fecha){
        int calendar_id;
        long timeBegin;
        long timeEnd;
        Date dateBegin = null;
        Uri uri;
        long event_id = -1;

        calendar_id = commonFunctions.getCalendarID(this);

        try{
            // A string shorter than 10 characters throws StringIndexOutOfBoundsException, which
            // this catch does not handle. A date that does not parse leaves dateBegin null, and
            // the requireNonNull calls below then throw.
            dateBegin = new SimpleDateFormat("dd/MM/yyyy hh:mm", Locale.getDefault()).parse(fecha.substring(0,10) + " 08:00");
        } catch (ParseException e) {
            Log.e("obnovia", e.getMessage(), e);
        }
        timeBegin = Objects.<Date>requireNonNull(dateBegin).getTime();
        // The event ends one day and four hours after it starts. For example, an 08:00 start on
        // day D ends at 12:00 on day D+1.
        timeEnd = Objects.<Date>requireNonNull(dateBegin).getTime() + TimeUnit.DAYS.toMillis(1) + TimeUnit.HOURS.toMillis(4);

        try {
            String mensaje = "Seleccionaste el canje de la oferta: '"+ notificationOffer_list.get(0).getTitulo()  + "', en el taller " + notificationOffer_list.get(0).get_ws_name() + "para el siguiente trabajo: " + notificationOffer_list.get(0).getDescripcion();
            // The confirmation notification is posted before the event is inserted, so it appears
            // even when the calendar insert fails.
            showCustomNotification("Canje de Oferta", mensaje);
            //noinspection MissingPermission
            ContentValues cv = new ContentValues();
            cv.put(CalendarContract.Events.CALENDAR_ID, calendar_id);
            cv.put(CalendarContract.Events.TITLE, "Canje de Oferta");
            cv.put(CalendarContract.Events.DESCRIPTION, mensaje);
            // The location is stored as "latitude, longitude" of the workshop, not as an address.
            cv.put(CalendarContract.Events.EVENT_LOCATION, notificationOffer_list.get(0).get_ws_latitude() + ", " + notificationOffer_list.get(0).get_ws_longitude());
            cv.put(CalendarContract.Events.DTSTART, timeBegin);
            cv.put(CalendarContract.Events.HAS_ALARM, 1);
            cv.put(CalendarContract.Events.DTEND, timeEnd);
            cv.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());

            // Inserting into the calendar provider needs the calendar write permission. A
            // SecurityException or any other failure is logged by the catch, and event_id keeps
            // -1.
            uri = getContentResolver().insert(Uri.parse("content://com.android.calendar/events"), cv);
            // The new event's id is the last path segment of the URI the provider returns.
            event_id = Long.parseLong(Objects.requireNonNull(Objects.requireNonNull(uri).getLastPathSegment()));
        } catch (Exception e) {
            Log.e("obnovia", e.getMessage(), e);
        }

        try {
            //Add Alarm
            ContentValues cvAlarm = new ContentValues();

            // With 120 minutes, the reminder fires at 06:00 for the 08:00 start.
            cvAlarm.put(CalendarContract.Reminders.MINUTES,120);
            cvAlarm.put(CalendarContract.Reminders.EVENT_ID, event_id);
            cvAlarm.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALARM);
            cvAlarm.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_DEFAULT);

            getContentResolver().insert(Uri.parse("content://com.android.calendar/reminders"), cvAlarm);
        } catch (Exception e) {
            Log.e("obnovia", e.getMessage(), e);
        }
    }

    /**
     * Inserts one row into the local notifications table for the current app user. It uses the
     * same columns as buscarNotificacion and stores date_time exactly as the caller formatted it.
     */
    private void saveNotification(String message, String date_time, String type){
        ContentValues values = new ContentValues();
        values.put("notificacion", message);
        values.put("notificacion_date", date_time);
        values.put("notificacion_type", type);
        values.put("notificacion_user", commonFunctions.getAppUserID(context));
        getContentResolver().insert(Contract.CONTENT_TABLE_NOTIFICACIONES, values);
    }
}
