/*
 * Downloads a user's tracking records page by page from a fixed HTTPS endpoint, stores them
 * through DownloadHelper, and reports progress by broadcasts and one notification that is updated
 * in place. onHandleIntent drives the loop. Each pass calls fetchTrackingPage, which POSTs the
 * user and page number, parses the JSON reply into an ST_TrackingResponse, and marks communication
 * or parsing failures as fatal. A success moves to the next page and inserts that page's rows,
 * while a failure counts a retry. The public fields retryCount, fatalError, pageSucceeded and
 * lastResponse carry loop state and are overwritten while each intent is handled.
 */
package com.obnovia.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.obnovia.R;
import com.obnovia.provider.DownloadHelper;
import com.obnovia.structures.obnovia.ST_TrackingResponse;
import com.obnovia.structures.obnovia.ST_TrackingRow;
import com.obnovia.utils.commonFunctions;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadIntentService extends IntentService {

    /**
     * Action strings for the four broadcasts that onHandleIntent sends. Each carries the "user"
     * extra, and the start, progress and error broadcasts also carry "page" and "maxPage".
     */
    public static final String ACTION_obnovia_DOWNLOAD_START = "com.obnovia.download.start";
    public static final String ACTION_obnovia_DOWNLOAD_ERROR = "com.obnovia.download.error";
    public static final String ACTION_obnovia_DOWNLOAD_PROGRESS = "com.obnovia.download.progress";
    public static final String ACTION_obnovia_DOWNLOAD_FINISH = "com.obnovia.download.finish";

    /**
     * Response of the most recent attempt, whether it succeeded or failed, kept after the loop
     * ends.
     */
    public ST_TrackingResponse lastResponse;

    /**
     * Counts attempts for the current page. It is reset to 1 at each intent and after each
     * successful page, goes up by one per failed attempt, and the loop stops once it reaches 10.
     */
    public int retryCount = 1;
    public NotificationManager notificationManager;

    // Set when the last page was reached or a fatal error occurred; reset at the start of each intent
    public boolean fatalError = false;
    /**
     * Holds the outcome of the most recent attempt only. It is written on every pass of a loop
     * that runs at least once, so the value read after the loop always comes from the current
     * intent.
     */
    public boolean pageSucceeded = false;

    public DownloadIntentService() {
        super("DownloadIntentService");
    }

    /**
     * Both timeouts are in seconds here and are multiplied by 3000 where they are applied, so the
     * default 60 becomes 180000 ms, or three minutes, for connecting and again for reading.
     */
    public static int connectTimeoutSec = 60;
    public static int readTimeoutSec = 60;

    /**
     * Builds a TLS context with the default key and trust managers and installs its socket factory
     * as the default for HttpsURLConnection objects created afterwards. It runs before each HTTPS
     * connection, and a failure is only printed, leaving the previous default factory in place.
     */
    public static void initSslContext() {
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            // Default trust managers validate the server certificate chain
            sc.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * POSTs a form with the user and page to url and turns the JSON reply into an
     * ST_TrackingResponse. It never throws, because every exception is caught and returned as an
     * unsuccessful, fatal response.
     */
    public final ST_TrackingResponse fetchTrackingPage(String url, String user, int page) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        ST_TrackingResponse response = new ST_TrackingResponse();
        try {
            String endpoint = url;
            // The user is URL-encoded as UTF-8 and the page is appended as a decimal, so user "a
            // b" with page 2 gives "user=a+b&page=2".
            String postData = "user=" + URLEncoder.encode(user, "UTF-8") + "&page=" + page;

            int postDataLength = postData.length();

            Log.d("obnovia", "Request - Endpoint : " + endpoint);
            Log.d("obnovia", "Request - postData : " + postData);
            Log.d("obnovia", "Request - postDataLength : " + postDataLength);

            URL url_f = new URL(endpoint);
            HttpURLConnection urlConnection;
            // The scheme check ignores case. Only "https" gets the SSL setup and an
            // HttpsURLConnection cast, and any other scheme uses a plain HttpURLConnection.
            if (url_f.getProtocol().toLowerCase(Locale.getDefault()).equals("https")) {
                initSslContext();

                urlConnection = (HttpsURLConnection) url_f.openConnection();
            } else {
                urlConnection = (HttpURLConnection) url_f.openConnection();
            }

            urlConnection.setConnectTimeout(connectTimeoutSec * 3000);
            urlConnection.setReadTimeout(readTimeoutSec * 3000);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setUseCaches(false);
            urlConnection.setAllowUserInteraction(false);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            // The body is written after connect and before the reply is read. getInputStream
            // throws for an HTTP error status, which reaches the generic catch and becomes
            // "Communication Error".
            urlConnection.connect();

            DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
            wr.writeBytes(postData);
            wr.flush();
            wr.close();

            BufferedInputStream ins = new BufferedInputStream(urlConnection.getInputStream());

            BufferedReader reader = new BufferedReader(new InputStreamReader(ins, "UTF-8"));
            StringBuffer strBuf = new StringBuffer();
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are rejoined with CRLF and the whole text is trimmed afterwards, so an
                // empty or whitespace-only reply ends up with length zero.
                strBuf.append(line + "\r\n");
            }
            reader.close();
            String responseString = strBuf.toString().trim();
            Log.d("obnovia", "Response - fin : " + formatter.format(Calendar.getInstance().getTimeInMillis()));
            // A reply that mentions "PDOException" anywhere returns the response exactly as
            // constructed, with no success, fatal or message value set here.
            if (responseString.contains("PDOException")) {
                Log.e("obnovia", "Error Downloading: "+ " " + responseString);
                return response;
            }

            // An empty reply is marked fatal, which ends the caller's loop without a retry.
            if (responseString.length() == 0){
                response.setSuccess(false);
                response.setFatal(true);
                response.setMessage("Response Empty");
                return response;
            }
            // The keys message, success, max_page, max_records and page must all be present with
            // the right types. A missing one throws JSONException, and the page is reported as a
            // fatal "Communication Error".
            JSONObject jObj = new JSONObject(responseString);
            response.setMessage(jObj.getString("message"));
            response.setSuccess(jObj.getBoolean("success"));
            response.setMaxPage(jObj.getInt("max_page"));
            response.setMaxRecords(jObj.getInt("max_records"));
            response.setPage(jObj.getInt("page"));

            // Rows are read only when the server echoes a page above zero. For page 0 the data
            // list is never set on the response.
            if (response.getPage() > 0) {
                ArrayList<ST_TrackingRow> data = new ArrayList<>();
                JSONArray jsonArrayData = jObj.getJSONArray("data");
                // Every field of every row is required, so one malformed row fails the whole page
                // rather than being skipped.
                for (int i = 0; i < jsonArrayData.length(); i++) {
                    JSONObject jsonObjectData = jsonArrayData.getJSONObject(i);
                    ST_TrackingRow row = new ST_TrackingRow();

                    row.setAccuracy(jsonObjectData.getDouble("accuracy"));
                    row.setAceleration(jsonObjectData.getDouble("aceleration"));
                    row.setAltitude(jsonObjectData.getDouble("altitude"));
                    row.setAngle(jsonObjectData.getDouble("angle"));
                    row.setBearing(jsonObjectData.getDouble("bearing"));
                    row.setCalcDistance(jsonObjectData.getDouble("calc_distance"));
                    row.setDescription(jsonObjectData.getString("description"));
                    row.setEvent(jsonObjectData.getString("event"));
                    row.setFlagCriteria(jsonObjectData.getInt("flag_criteria"));
                    row.setGforce(jsonObjectData.getDouble("gforce"));
                    row.setIdLocal(jsonObjectData.getDouble("id_local"));
                    row.setLatitude(jsonObjectData.getDouble("latitude"));
                    row.setLongitude(jsonObjectData.getDouble("longitude"));
                    row.setLimitspeed(jsonObjectData.getDouble("limitspeed"));
                    row.setPoi(jsonObjectData.getString("poi"));
                    row.setSatellites(jsonObjectData.getDouble("satellites"));
                    row.setSequence(jsonObjectData.getInt("sequence"));
                    row.setSpeed(jsonObjectData.getDouble("speed"));
                    row.setUser(jsonObjectData.getString("user"));
                    row.setTrackNumber(jsonObjectData.getString("track_number"));
                    row.setTime(jsonObjectData.getString("time"));
                    row.setUser(jsonObjectData.getString("user"));
                    row.setCarID(jsonObjectData.getString("car_id"));

                    // sync_date must match "yyyy-MM-dd HH:mm:ss" and is parsed in the device's
                    // default time zone. A ParseException also falls into the generic catch.
                    row.setSyncDate(formatter.parse(jsonObjectData.getString("sync_date")));

                    data.add(row);
                }
                response.setData(data);
            }

        } catch (UnsupportedEncodingException e) {
            response.setSuccess(false);
            response.setFatal(true);
            response.setMessage("Encoding Error");
            e.printStackTrace();
        } catch (Exception e) {
            response.setSuccess(false);
            response.setFatal(true);
            response.setMessage("Communication Error");
            e.printStackTrace();
        }

        return response;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The manager is looked up once per service instance and reused for every notification
        // update in onHandleIntent.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Runs on the IntentService worker thread, one intent at a time. It reads "page" (default 1)
     * and "user", then fetches pages from that number onward until the last page is passed, a
     * fatal response arrives or nine attempts in a row fail. It ends with a finish or error
     * broadcast.
     */
    @Override
    public void onHandleIntent(Intent intent) {

        retryCount = 1;
        fatalError = false;

        int page = intent.getIntExtra("page", 1);
        int maxPage = 1;
        NotificationCompat.Builder builder = null;

        final String user = intent.getStringExtra("user");

        Intent startIntent = new Intent();
        startIntent.setAction(ACTION_obnovia_DOWNLOAD_START);
        startIntent.putExtra("user", user);
        startIntent.putExtra("page", page);
        // The total is unknown before the first reply, so the start broadcast always reports
        // maxPage 1.
        startIntent.putExtra("maxPage", 1);
        sendBroadcast(startIntent);

        // A fixed id makes every notify call below replace the same notification instead of adding
        // a new one.
        final int notificationId = 1337;
        DownloadHelper downloadHelper = new DownloadHelper(getApplication());
        // A fresh download (page 0) removes the user's existing rows before any page is fetched;
        // a retry from the failed page keeps the pages stored before the failure.
        if (page == 0)
            downloadHelper.deleteTrackingByUser(user);

        Intent silence = new Intent(this, DownloadIntentService.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, silence, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        String CHANNEL_ID = "Download_Channel";
        // Notification channels exist only from API 26. Below that, the channel id given to the
        // compat builder has no effect.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            // The user-visible name of the channel.
            String channelName = "Download_Channel";

            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_LOW);
            mChannel.setSound(null,null);
            notificationManager.createNotificationChannel(mChannel);
        }
        builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pendingIntent)
                .setContentTitle("Viajes Realizados")
                .setContentText("Descarga Iniciada")
                .setAutoCancel(true)
                .setSmallIcon(android.R.drawable.stat_sys_download);

        Notification notification = builder.build();
        notification.flags |= 6;
        if (notificationManager != null)
            notificationManager.notify(notificationId, builder.build());

        // Each pass requests the current page. The loop ends when fatalError turns true, either
        // from a fatal response or from passing the last page, or when retryCount reaches 10.
        do {

            Log.d("obnovia", "onHandleIntent : page = " + page + " maxPage = " + maxPage);
            ST_TrackingResponse response = fetchTrackingPage("https://api.example/tracking-service",user, page);

            if (response.isSuccess()) {
                Log.d("obnovia", "onHandleIntent : response.isSuccess()");
                // maxPage is updated only after this notification and the progress broadcast, so
                // both report the total from the previous reply, which is 1 on the first pass.
                builder.setContentText(getResources().getString(R.string.builder_download) + " " + page + "/" + maxPage);
                builder.setProgress(maxPage, page, false);
                notificationManager.notify(notificationId, builder.build());

                Intent progressIntent = new Intent();
                progressIntent.setAction(ACTION_obnovia_DOWNLOAD_PROGRESS);
                progressIntent.putExtra("user", user);
                progressIntent.putExtra("page", page);
                progressIntent.putExtra("maxPage", maxPage);
                sendBroadcast(progressIntent);

                retryCount = 1;
                maxPage = response.getMaxPage();
                page++;

                // After each success, the next page to fetch and the current total are handed to
                // commonFunctions.updateDownloadIntent.
                commonFunctions.updateDownloadIntent(this,page,maxPage);

                // fatalError also serves as the stop signal after the last page. With maxPage 3, a
                // success on page 3 makes page 4, which exceeds 3 and ends the loop.
                if (page > maxPage) {
                    fatalError = true;
                }

                // Rows are inserted only when the server reports max_records above zero, and this
                // happens after the page counter has already moved on.
                if (response.getMaxRecords() > 0) {
                    downloadHelper.insertTracking(response.getData());
                }
                pageSucceeded = true;

                lastResponse = response;
            } else {
                Log.d("obnovia", "onHandleIntent : !response.isSuccess() message = " + response.getMessage() + " fatal = " + (response.isFatal()?"Yes":"No"));

                // A failed attempt leaves page unchanged, so the same page is requested again
                // unless the response is fatal. retryCount goes 2, 3 and so on, and at 10 the loop
                // stops, which allows nine failed attempts in a row.
                retryCount++;
                fatalError = response.isFatal();
                pageSucceeded = false;
                lastResponse = response;
            }
        } while (retryCount < 10 && fatalError == false);

        // A success only ends the loop after the last page, so pageSucceeded is true here only
        // when every page through maxPage was fetched.
        if (pageSucceeded) {
            Intent finishIntent = new Intent();
            finishIntent.setAction(ACTION_obnovia_DOWNLOAD_FINISH);
            finishIntent.putExtra("user", user);
            finishIntent.putExtra("complete", pageSucceeded);
            sendBroadcast(finishIntent);

            builder.setContentText("Descarga completada");
            builder.setSmallIcon(android.R.drawable.stat_sys_download_done);
        } else {
            builder.setContentText("La descarga ha fallado");
            builder.setSmallIcon(android.R.drawable.stat_notify_error);

            Intent errorIntent = new Intent();
            errorIntent.setAction(ACTION_obnovia_DOWNLOAD_ERROR);
            errorIntent.putExtra("user", user);
            errorIntent.putExtra("complete", pageSucceeded);
            // The error broadcast carries the page that failed and the last known total.
            errorIntent.putExtra("page", page);
            errorIntent.putExtra("maxPage", maxPage);
            sendBroadcast(errorIntent);
        }

        builder.setAutoCancel(true);
        // setProgress(0, 0, false) removes the progress bar from the final notification.
        builder.setProgress(0,0,false);
        notificationManager.notify(notificationId, builder.build());

        // The helper is closed only at the end of the intent, after all inserts are done.
        downloadHelper.close();
    }
}
