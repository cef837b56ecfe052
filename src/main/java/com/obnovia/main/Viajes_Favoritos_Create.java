/*
 * Shows one recorded trip's details and lets the user attach photos and a comment before saving it
 * as a favorite or removing it. The details come from intent extras: endpoints, trip number,
 * distance, score, duration and POI count. onCreate fills the views, then looks up any stored
 * favorite detail for the same user, trip number and times. A found row preloads its photo paths
 * into the patio view and sets isNew to false; otherwise isNew is true. The save button routes
 * through saveTripOf to saveTrip, which inserts locally and triggers a sync when isNew, or updates
 * locally and sends two HTTP_Async calls otherwise; photo actions go through the Patio callbacks,
 * a permission check and onActivityResult.
 */
package com.obnovia.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.obnovia.R;
import com.obnovia.external.ImagePicker.Patio;
import com.obnovia.provider.ObnoViaDatabase;
import com.obnovia.structures.obnovia.ST_Viajes_FavoriteTripsDetail;
import com.obnovia.sync.SyncAdapter;
import com.obnovia.utils.BackEnd.HTTP_Async;
import com.obnovia.utils.Locale.LocaleHelper;
import com.obnovia.utils.Views.Toast_Dynamic;
import com.obnovia.utils.commonFunctions;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Implements Patio.PatioCallbacks so the patio view can ask this activity to launch the picker or
 * the camera. Every exit path sets RESULT_OK with a RETURN_CODE extra telling the caller which
 * action ended the screen.
 */
public class Viajes_Favoritos_Create extends AppCompatActivity implements Patio.PatioCallbacks {

    //region Variables

    public static final String RETURN_CODE = "returnCode";

    /**
     * Request codes that onActivityResult compares against to route a returned intent to the
     * matching patio handler.
     */
    public static final int REQUEST_CODE_TAKE_PICTURE = 1000;
    public static final int REQUEST_CODE_ATTACH_PICTURE = 2000;

    public Context context;

    public String user = "";
    public String startTrip = "",endTrip = "";
    public double evaluation, distance;
    public long tripNumber = 0L;
    public String startTime = "", endTime = "";
    /**
     * Holds the "favorite" extra; only the value 1 makes the delete button visible.
     */
    public int favoriteFlag;

    /**
     * Parsed from startTime and endTime in onCreate; a value stays 0 if its parse fails, and the
     * duration is then computed from whatever was parsed.
     */
    public long startMillis, endMillis;

    public EditText commentInput;
    public TextInputLayout commentLayout;

    /**
     * Recycled in onDestroy when set and not already recycled.
     */
    public Bitmap photoBitmap1 = null;
    public Bitmap photoBitmap2 = null;
    public Bitmap photoBitmap3 = null;
    public Bitmap photoBitmap4 = null;

    public Patio patio = null;

    public Button saveButton, deleteButton;

    /**
     * Set in onCreate from the favorites lookup: true when no stored detail exists, which makes
     * saveTrip insert instead of update.
     */
    public boolean isNew = false;

    //endregion

    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context through LocaleHelper with the device's current language so
        // resources resolve in that language.
        Locale locale = Locale.getDefault();
        super.attachBaseContext(LocaleHelper.onAttach(newBase,locale.getLanguage()));
    }

    /**
     * Builds a favorite-trip record from the arguments, the first three patio thumbnail paths and
     * the comment text, then stores it. Example: with two thumbnails, photos 1 and 2 are set, and
     * photo 3 is left unset locally and sent as "" in the remote update. Exceptions from the
     * database or network calls are logged and swallowed, so the caller always goes on to finish.
     */
    public final void saveTrip(String user, long tripNumber, String startTime, String endTime){

        int sizeThumbnails;
        String comment;
        ST_Viajes_FavoriteTripsDetail STItem = new ST_Viajes_FavoriteTripsDetail();
        ArrayList <String> srcThumbs = patio.getThumbnailsPaths();

        sizeThumbnails = srcThumbs.size(); //Size thumbnails

        STItem.setUser(user);
        STItem.setTripNumber(tripNumber);
        STItem.setTimeStart(startTime);
        STItem.setTimeStop(endTime);

        // Each slot is filled only when that many thumbnails exist; paths beyond the third are
        // ignored.
        if(sizeThumbnails > 0){
            STItem.setPhoto_1(srcThumbs.get(0));
        }

        if(sizeThumbnails > 1){
            STItem.setPhoto_2(srcThumbs.get(1));
        }

        if(sizeThumbnails > 2){
            STItem.setPhoto_3(srcThumbs.get(2));
        }

        comment = commentInput.getText().toString();
        STItem.setComment(comment);

        //Save Trip
        ObnoViaDatabase database = new ObnoViaDatabase(this);
        // A new record is inserted locally, then an immediate sync of the "FavoriteTrips" set is
        // requested.
        if(isNew) {
            //Add Favorite Trip
            try{
                database.addFavoriteTrip(STItem);
                database.close();
                SyncAdapter.sincronizarAhora(this, true, "FavoriteTrips");
            }catch(Exception e){
                Log.v("Insert Favorite", e.toString());
            }
        }else{
            //Update Trip
            try{
                // An existing record is updated locally, then the trip's state is set to "1" on
                // the server and the favorite's photo paths and comment are pushed.
                database.updateFavoriteTrip(STItem);

                //Update State to be used
                HTTP_Async.updateTrip(this, user, String.valueOf(tripNumber), startTime, "1");

                HTTP_Async.updateFavoriteTrip(this, user, String.valueOf(tripNumber), startTime, endTime,
                    (sizeThumbnails > 0) ? srcThumbs.get(0) : "",
                    (sizeThumbnails > 1) ? srcThumbs.get(1) : "",
                    (sizeThumbnails > 2) ? srcThumbs.get(2) : "",
                        commentInput.getText().toString());

            }catch(Exception e){
                Log.v("Updating Favorite", e.toString());
            }

        }
        database.close();

    }

    //region Overrride Methods

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled, so a cancelled picker or camera leaves the patio
        // unchanged.
        if (resultCode == RESULT_OK) {
            if(requestCode == REQUEST_CODE_ATTACH_PICTURE) {
                patio.handleAttachPictureResult(data);
            }
        }
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_TAKE_PICTURE) {
                patio.handleTakePictureResult(data);
            }
        }
    }

    @Override
    public void onAddPictureClick() {

        // Attaching needs READ_EXTERNAL_STORAGE; without it a dialog offers to request it with
        // code 34. After granting, the user has to tap add again, since the result handler only
        // shows a toast.
        if(ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){

            Intent attachIntent = patio.getAttachPictureIntent();
            startActivityForResult(attachIntent, REQUEST_CODE_ATTACH_PICTURE);

        }else{

            showPermission("Solicitud Permiso Almacenamiento",getResources().getString(R.string.permisonStorage),
                    android.Manifest.permission.READ_EXTERNAL_STORAGE,34);

        }

    }

    @Override
    public void onBackPressed() {

        // Back reports "backPressed" as RESULT_OK so the caller can tell it apart from save and
        // delete.
        Intent returnIntent = new Intent();
        returnIntent.putExtra(RETURN_CODE, "backPressed");
        setResult(RESULT_OK,returnIntent);
        finish();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.viajes_favoritos_detalle);
        context = this;

        // Pans the window instead of resizing it when the keyboard opens over the comment field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        //region Get Intent Params
        Bundle bundle = getIntent().getExtras();
        // The bundle is used without a null check, so the starting intent must carry extras; a
        // missing key yields a null string or zero.
        startTrip = bundle.getString("startTrip");
        endTrip = bundle.getString("endTrip");
        startTime = bundle.getString("startTime");
        endTime = bundle.getString("endTime");
        user = bundle.getString("User");
        evaluation = bundle.getDouble("Evaluation");
        distance = bundle.getDouble("Distance");
        tripNumber = bundle.getLong("tripNumber");
        favoriteFlag = bundle.getInt("favorite");
        //endregion

        //region Set Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.toolbar_title_favorite);
        toolbar.setSubtitle(R.string.toolbar_subtitle_favorite);
        //endregion

        //region Listener
        commentLayout = findViewById(R.id.input_layout_comment);
        commentInput = findViewById(R.id.input_comment);
        //endregion

        //region Patio Listener
        patio = findViewById(R.id.patio);
        patio.setCallbacksListener(this);
        // Clears selected thumbnails before the stored photos are added further down.
        patio.removeSelectedThumbnails();
        //endregion

        //region Show InFo
        TextView tv = findViewById(R.id.startTrip);
        tv.setText(startTrip);

        tv = findViewById(R.id.stopTrip);
        tv.setText(endTrip);

        tv = findViewById(R.id.tripNumber);
        tv.setText(String.valueOf(tripNumber));

        DecimalFormat df = new DecimalFormat("##.#");
        tv = findViewById(R.id.Distance);
        // Distance is treated as meters and shown in kilometers with at most one decimal: 12345
        // becomes "12.3".
        tv.setText(df.format(distance/1000));

        df = new DecimalFormat("###");
        tv = findViewById(R.id.Evaluation);
        // Evaluation is rounded to a whole number: 87.6 shows as "88".
        tv.setText(df.format(evaluation));

        // startTime and endTime must match this day/month/year, 24-hour pattern for the duration
        // to be computed.
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());

        Date mDate;

        try {
            mDate = format.parse(startTime);
            startMillis = mDate.getTime();

            mDate = format.parse(endTime);
            endMillis = mDate.getTime();

        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The difference is split into whole hours and leftover minutes. For example, 5,400,000 ms
        // gives "1:30m" and 2,700,000 ms gives "45m". A negative leftover has its sign flipped,
        // and when hours are not above zero only minutes are shown.
        long mills = endMillis - startMillis;

        long Hours = TimeUnit.MILLISECONDS.toHours(mills);
        long Minutes = TimeUnit.MILLISECONDS.toMinutes(mills) % TimeUnit.HOURS.toMinutes(1);

        if(Minutes < 0){
            Minutes *= -1;
        }

        String Time;

        if(Hours > 0){
            Time = String.format(Locale.getDefault(),"%01d:%02dm", Hours, Minutes);
        }else{
            Time = String.format(Locale.getDefault(),"%02dm", Minutes);
        }

        tv = findViewById(R.id.Tiempo);
        tv.setText(Time);

        ObnoViaDatabase database = new ObnoViaDatabase(this);
        // The POI count comes from the local database, keyed by start time and trip number.
        int POIs = database.getNumberofPOIs(startTime, tripNumber, this);
        database.close();

        tv = findViewById(R.id.POI);
        tv.setText(String.valueOf(POIs));
        //endregion

        //region Save Favorite
        saveButton = findViewById(R.id.bt_save_favorite);
        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Passes this instance's fields through the static helpers to saveTrip, then
                // returns "updatingFavoriteTrip" and closes.
                saveTripOf(Viajes_Favoritos_Create.this, getUser(Viajes_Favoritos_Create.this),
                        getTripNumber(Viajes_Favoritos_Create.this),
                        getStartTime(Viajes_Favoritos_Create.this),
                        getEndTime(Viajes_Favoritos_Create.this));

                Intent returnIntent = new Intent();
                returnIntent.putExtra(RETURN_CODE, "updatingFavoriteTrip");
                setResult(RESULT_OK,returnIntent);
                finish();

            }
        });
        //endregion

        //region RemoveTrip
        deleteButton = findViewById(R.id.bt_delete_favorite);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Sets "removeFavoriteTrip" as the result, marks the trip state "0" on the server,
                // asks the server to delete the favorite, then closes; no local row is removed
                // here.
                Intent returnIntent = new Intent();
                returnIntent.putExtra(RETURN_CODE, "removeFavoriteTrip");
                setResult(RESULT_OK,returnIntent);

                //Update State

                HTTP_Async.updateTrip(getContext(Viajes_Favoritos_Create.this), getUser(Viajes_Favoritos_Create.this),
                        String.valueOf(getTripNumber(Viajes_Favoritos_Create.this)),
                        getStartTime(Viajes_Favoritos_Create.this),
                        "0");

                HTTP_Async.deleteFavoriteTrip(getContext(Viajes_Favoritos_Create.this), getUser(Viajes_Favoritos_Create.this),
                        String.valueOf(getTripNumber(Viajes_Favoritos_Create.this)),
                        getStartTime(Viajes_Favoritos_Create.this), getEndTime(Viajes_Favoritos_Create.this));
                finish();

            }
        });
        //endregion

        ObnoViaDatabase databaseFavoriteTrip = new ObnoViaDatabase(getApplicationContext());
        List<ST_Viajes_FavoriteTripsDetail> tripDetail;

        // The lookup is keyed by user, trip number and both times, and only the first returned row
        // is used.
        tripDetail = databaseFavoriteTrip.getFavoriteTripDetail(user,tripNumber,startTime, endTime);
        databaseFavoriteTrip.close();

        if(tripDetail.size() > 0){
            isNew = false;
            // Null photo slots are skipped, so only stored paths become thumbnails.
            if (tripDetail.get(0).getPhoto_1() != null) {
                patio.addThumbnail(tripDetail.get(0).getPhoto_1());
            }
            if (tripDetail.get(0).getPhoto_2() != null) {
                patio.addThumbnail(tripDetail.get(0).getPhoto_2());
            }
            if (tripDetail.get(0).getPhoto_3() != null) {
                patio.addThumbnail(tripDetail.get(0).getPhoto_3());
            }
        }else{
            isNew = true;
        }

        // INVISIBLE keeps the button's layout space even when it is hidden.
        deleteButton.setVisibility((favoriteFlag == 1) ? View.VISIBLE : View.INVISIBLE);

        databaseFavoriteTrip.close();

    }

    @Override
    @Deprecated
    public void onDestroy() {
        super.onDestroy();
        // Recycles any bitmap still held, then drops the patio reference and calls the shared
        // garbage-collection helper.
        if (photoBitmap1 != null && !photoBitmap1.isRecycled()) {
            photoBitmap1.recycle();
        }
        if (photoBitmap2 != null && !photoBitmap2.isRecycled()) {
            photoBitmap2.recycle();
        }
        if (photoBitmap3 != null && !photoBitmap3.isRecycled()) {
            photoBitmap3.recycle();
        }
        if (photoBitmap4 != null && !photoBitmap4.isRecycled()) {
            photoBitmap4.recycle();
        }
        if (patio != null) {
            patio = null;
        }
        commonFunctions.GarbageCollector();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {

        // Codes 33 (camera) and 34 (storage) match those passed to showPermission; each only shows
        // a toast, and the original action is not relaunched.
        switch (requestCode) {
            case 33: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Toast_Dynamic.successMessage(this,"Permiso Cámara Activado");

                } else {

                    Toast_Dynamic.errorMessage(this, "Permiso Cámara Denegado !!!");
                }
                return;
            }
            case 34: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Toast_Dynamic.successMessage(this,"Permiso Almacenamiento Activado");

                } else {

                    Toast_Dynamic.errorMessage(this, "Permiso Almacenamiento Denegado !!!");
                }
                return;
            }
        }
    }

    @Override
    public void onTakePictureClick() {

        // Mirrors the attach flow using CAMERA and request code 33; an exception while starting
        // the camera activity is ignored.
        if(ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED){

            Intent takePictureIntent = patio.getTakePictureIntent();
            if (takePictureIntent == null) {
                takePictureIntent = patio.getTakePictureIntent();
            }
            try {
                startActivityForResult(takePictureIntent,REQUEST_CODE_TAKE_PICTURE);
            }
            catch (Exception e){
            }
        }else{

            showPermission("Solicitud Permiso Cámara",getResources().getString(R.string.permisonCamera),
                    android.Manifest.permission.CAMERA,33);
        }


    }

    /**
     * The positive button requests the permission only if it is still not granted, using the given
     * code so the answer reaches onRequestPermissionsResult; the negative button just cancels the
     * dialog.
     */
    public void showPermission(String title,String message,final String permission,
                               final int requestCode){

            AlertDialog.Builder build = new AlertDialog.Builder(this,R.style.DialogMessage);
            build.setTitle(title);
            build.setMessage(message);
            build.setPositiveButton("Ajustes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    if (ContextCompat.checkSelfPermission(
                            Viajes_Favoritos_Create.this,
                            permission) != PackageManager.PERMISSION_GRANTED) {

                        ActivityCompat.requestPermissions(
                                Viajes_Favoritos_Create.this,
                                new String[]{permission},
                                requestCode);
                    }

                }
            });

            build.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            build.create();

            // Button colors are set after show(), because getButton returns the dialog's buttons
            // only once it has been shown.
            AlertDialog alert = build.show();
            Button buttonPositive = alert.getButton(AlertDialog.BUTTON_POSITIVE);
            if (buttonPositive != null) {
                buttonPositive.setTextColor(ContextCompat.getColor(context, R.color.orange_500));

            }
            Button buttonNegative = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
            if (buttonNegative != null) {
                buttonNegative.setTextColor(ContextCompat.getColor(context, R.color.color_primary_dark));

            }

    }

    //endregion

    //region Getter

    public static String getUser(Viajes_Favoritos_Create o){
        // Static accessors let the anonymous click listeners read this instance's fields.
        return  o.user;
    }

    public static long getTripNumber(Viajes_Favoritos_Create o){
        return o.tripNumber;
    }

    public static String getStartTime(Viajes_Favoritos_Create o){
        return o.startTime;
    }

    public static String getEndTime(Viajes_Favoritos_Create o){
        return o.endTime;
    }

    /**
     * Forwards to saveTrip on the given instance; used by the save button listener.
     */
    public static void saveTripOf(Viajes_Favoritos_Create o, String user, long tripNumber, String startTime, String endTime){
        o.saveTrip(user, tripNumber, startTime, endTime);
    }

    public static Context getContext(Viajes_Favoritos_Create o){
        return o.context;
    }

    //endregion


}
