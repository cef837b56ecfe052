/*
 * Builds a workshop service request. The user picks a cause and a detail from spinners that two
 * backend calls fill, types or dictates observations, attaches pictures, picks a date and can add
 * a pickup and delivery route on a map. The request is then either emailed or handed to a dialog
 * that lists available workshops. onCreate binds the views and calls readIntentExtras, which loads
 * the cars, starts retrieveServices and, when every offer extra is present, jumps straight to the
 * confirmation step. Three layouts (requestView, confirmView, carSelectionView) take turns by
 * visibility, and routeMode marks when the map layer is up. Fields such as cause, detail, dateTime
 * and daysAhead carry state from the listeners to showSubmitDialog.
 */
package com.obnovia.main;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.Html;
import android.text.InputType;
import android.text.Spanned;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.AutocompleteSupportFragment;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;
import com.google.android.material.appbar.AppBarLayout;
import com.obnovia.R;
import com.obnovia.external.ImagePicker.Patio;
import com.obnovia.external.speechRecognition.RecognitionProgressView;
import com.obnovia.external.speechRecognition.adapters.RecognitionListenerAdapter;
import com.obnovia.interfaces.Callback;
import com.obnovia.main.CarData.CarUserData;
import com.obnovia.provider.ObnoViaDatabase;
import com.obnovia.structures.obnovia.ST_CarModel;
import com.obnovia.structures.obnovia.UserLoc;
import com.obnovia.structures.obnovia.dataRoad;
import com.obnovia.utils.BackEnd.HTTP_Sync;
import com.obnovia.utils.Comms.Connectivity;
import com.obnovia.utils.Gps.GPS_ActualPosition;
import com.obnovia.utils.Locale.LocaleHelper;
import com.obnovia.utils.Views.Toast_Dynamic;
import com.obnovia.utils.common.Mail;
import com.obnovia.utils.commonFunctions;
import com.obnovia.web.VolleySingleton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the Patio callback target for picture buttons and as the map's ready and camera
 * listener; of the camera listeners only onCameraIdle does any work.
 */
public class Talleres_New_Request extends AppCompatActivity implements
        Patio.PatioCallbacks,
        GoogleMap.OnCameraMoveStartedListener,
        GoogleMap.OnCameraMoveListener,
        GoogleMap.OnCameraMoveCanceledListener,
        GoogleMap.OnCameraIdleListener,
        OnMapReadyCallback {

    private Button sendButton;
    /**
     * Set to this in onCreate so the anonymous listeners below have a Context for dialogs, toasts,
     * adapters and permission checks.
     */
    private Activity activity;
    private MapFragment mapFragment;
    /**
     * Display text of the chosen cause, written by the causes spinner listener; in offer mode
     * showRequestStep overwrites it with causeCode. It ends up in the dialog message and the
     * email's #Causa line.
     */
    private String cause = "";
    /**
     * Display text of the chosen sub-service from the detail spinner, or causeDetailCode in offer
     * mode; the "Lo desconozco" check in showRequestStep requires it to be empty to block.
     */
    private String detail = "";
    /**
     * Flipped by toggleCurrentLocation: true after a successful GPS check, false on the next
     * press, which also clears the origin.
     */
    private boolean usingGps = false;
    /**
     * Dictated text collected across recognition results; showResults rebuilds the observations
     * field from it each time.
     */
    private String speech_text = "";
    /**
     * Counts recognition results so that only the first one is capitalised and later ones are
     * appended after a space.
     */
    private int speech_count = 0;
    private Button step2Button;
    private Button directRequestButton;
    private Button backButton;
    private Button returnButton;
    private RelativeLayout requestView;
    private RelativeLayout confirmView;
    private RelativeLayout carSelectionView;
    /**
     * True while the map layer carSelectionView is shown; onBackPressed uses it to go back to
     * confirmView instead of closing the screen.
     */
    private boolean routeMode = false;
    private TextView pickupOriginView;
    private TextView deliveryDestinationView;
    private TextView deliverYesView;
    private TextView deliverNoView;
    private Switch pickupSwitch;
    private Intent launchIntent;
    /**
     * Filled from the "cause" extra only when a "Texto" extra is present too.
     */
    private String causeKey;
    /**
     * Origin and destination texts last copied from the autocomplete inputs; onBackPressed
     * switches pickup off if either one is empty.
     */
    private String originText = "";
    private String destination = "";
    private EditText observationsInput;
    private Patio patio;
    private TextView detailLabel;
    private Spinner causesSpinner;
    private Spinner detailSpinner;
    private String textExtra;
    private ArrayList<ST_CarModel> cars;
    private Spinner carsSpinner;
    /**
     * Microphone toggle state: true from the first tap until the second tap or the next
     * recognition result.
     */
    private boolean listening = false;
    private ImageView microphoneView;
    private Button generalRequestButton;
    private SpeechRecognizer speechRecognizer;
    private ActionBar actionBar;
    private Talleres_Show_Availables availablesFragment;
    /**
     * Request codes that onActivityResult uses to send camera and gallery results to patio.
     */
    public static final int REQUEST_CODE_TAKE_PICTURE = 1000;
    public static final int REQUEST_CODE_ATTACH_PICTURE = 2000;
    /**
     * Values from the launch intent; offerCode starts as "" so that the email's #Codigo oferta
     * line is empty when no offer was passed.
     */
    private String wsId = null, causeCode = null, causeDetailCode = null, offerCode = "",
            offerDescription = null, wsEmail = null, trade = null, title = null;
    private Double price = 0.0;
    private RecognitionProgressView recognitionView;
    /**
     * Set only in readIntentExtras, when the five extras ws_id, cause, causeDetail, offerCode and
     * offerDescription are all present.
     */
    private boolean isOffer = false;
    private double latitude = 0.0, longitude = 0.0;
    public boolean visible = false;
    /**
     * Chosen pickup time as "yyyy-MM-dd HH:mm:ss". showSubmitDialog cuts it by fixed character
     * positions, so it must keep this format. It stays null until the picker changes or the submit
     * dialog fills in the current time.
     */
    public String dateTime;
    /**
     * Whole days from now to the picked time, plus one; it stays 0 when the picker never fires,
     * which selects the 48-hour message.
     */
    private int daysAhead;
    private CardView requestButtonCard;
    public String requestId;

    /**
     * Wraps the base context through LocaleHelper so that resources resolve in the device's
     * default language.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        // This passes the default locale's language code, such as "en".
        String language = Locale.getDefault().getLanguage();
        super.attachBaseContext(LocaleHelper.onAttach(newBase, language));
    }

    private AutocompleteSupportFragment destinationFragment;


    private GoogleMap map;



    /**
     * Tells AddressLookupTask which autocomplete box to fill: false means origin, true means
     * destination. Place selection, the clear buttons and the location button all set it.
     */
    private boolean destinationMode = false;


    private ImageView markerAddressView;

    private boolean placeSelectionPending = false;

    /**
     * Tagged address text that AddressLookupTask builds, prefixed with "street_number," or
     * "route," according to the first address component.
     */
    private String address;

    private ImageButton locationButton;

    /**
     * Centre of the visible map region at the last idle, which is the point being reverse
     * geocoded.
     */
    private LatLng center;

    private AutocompleteSupportFragment originFragment;

    GPS_ActualPosition gpsPosition;


    private EditText originInput;

    private EditText destinationInput;

    private boolean mapCentered = false;


    /**
     * Result code for a location picked elsewhere; onActivityResult expects "Latitude" and
     * "Longitude" string extras with this code.
     */
    private int locationRequestCode = 100;


    /**
     * Replacement handler for the origin box's clear button: it hides the button, empties the text
     * and forgets the place. It switches to origin mode so that the next map idle writes the
     * origin again.
     */
    private void onOriginClearClicked(View view) {
        // Clear the field
        view.setVisibility(View.GONE);
        originInput.setText("");

        // Clear the state
        originPlace = null;
        destinationMode = false;
    }

    /**
     * Same as the origin handler, but it switches to destination mode so that map moves after
     * clearing fill the destination box.
     */
    private void onDestinationClearClicked(View view) {
        // Clear the field

        view.setVisibility(View.GONE);
        destinationInput.setText("");

        // Clear the state
        destinationPlace = null;
        destinationMode = true;
    }


    /**
     * Moves from the cause form to the confirmation step and wires that step's buttons. It blocks
     * with an error toast only when the cause text contains "Lo desconozco" and both detail and
     * observations are empty. Each call reassigns every click listener, replacing those set
     * before.
     */
    private void showRequestStep() {
        requestButtonCard = findViewById(R.id.boton_peticion);

        if (cause.contains("Lo desconozco") && detail.equals("") && observationsInput.getText().toString().equals("")) {
            Toast_Dynamic.errorMessage(this.activity, "Introduzca más información");
        } else {
            requestView.setVisibility(View.GONE);
            confirmView.setVisibility(View.VISIBLE);
            actionBar.setSubtitle("Elije cuándo, dónde y cómo");

            generalRequestButton = findViewById(R.id.Boton_Peticion_general);
            directRequestButton = findViewById(R.id.Boton_Peticion_directa);
            returnButton = findViewById(R.id.Boton_volver);
            deliverNoView = findViewById(R.id.deliver_no);
            deliverYesView = findViewById(R.id.deliver_yes);
            pickupSwitch = findViewById(R.id.recogida_entrega);
            pickupSwitch.setChecked(false);
            // Offer flow: shows the dedicated send button, hides the normal request card, and
            // makes cause and detail the codes from the intent so that the dialog and email carry
            // them.
            if (isOffer) {
                sendButton = findViewById(R.id.boton_enviar);
                sendButton.setVisibility(View.VISIBLE);
                sendButton.bringToFront();
                requestButtonCard.setVisibility(View.GONE);
                cause = causeCode;
                detail = causeDetailCode;
                sendButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // getVehicleData returning " " or getModel returning "Default" counts as
                        // an unconfigured vehicle. The user goes to CarUserData instead of the
                        // submit dialog.
                        String vehicleData = commonFunctions.getVehicleData(activity);
                        String carModel = commonFunctions.getModel(activity);
                        if (!vehicleData.equals(" ") && !carModel.equals("Default")) {
                            showSubmitDialog();
                        } else {
                            Toast_Dynamic.successMessage(activity, getResources().getString(R.string.toast_configure_vehicle));
                            Intent i = new Intent(activity, CarUserData.class);
                            startActivity(i);
                        }
                    }
                });
            }


            // Every switch change, including the programmatic ones from the two labels and
            // onBackPressed, runs updatePickupMode, which either opens the map layer or restores
            // confirmView.
            pickupSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    updatePickupMode();
                }

            });

            // Tapping the "no" label turns the switch off, which runs the switch listener above.
            deliverNoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pickupSwitch.setChecked(false);
                }
            });

            // Tapping the "yes" label turns the switch on and so opens the route map through the
            // switch listener.
            deliverYesView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pickupSwitch.setChecked(true);
                }
            });


            generalRequestButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    String vehicleData = commonFunctions.getVehicleData(activity);
                    String carModel = commonFunctions.getModel(activity);
                    // Same vehicle check as the offer send button; only a configured vehicle
                    // reaches the confirmation dialog.
                    if (!vehicleData.equals(" ") && !carModel.equals("Default")) {
                        showSubmitDialog();
                    } else {
                        Toast_Dynamic.successMessage(activity, getResources().getString(R.string.toast_configure_vehicle));
                        Intent i = new Intent(activity, CarUserData.class);
                        startActivity(i);
                    }
                }
            });

            directRequestButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Packs the current choices under these bundle keys and shows
                    // Talleres_Show_Availables as a dialog, with the transaction on the back
                    // stack. dateTime is still null here if the picker was never touched, because
                    // only showSubmitDialog fills in a default.
                    availablesFragment = Talleres_Show_Availables.newInstance();
                    Bundle args = new Bundle();
                    args.putString("Causa", cause);
                    args.putString("Detalle", detail);
                    args.putString("Observaciones", observationsInput.getText().toString());
                    args.putBoolean("pickup", pickupSwitch.isChecked());
                    args.putString("datetime", dateTime);
                    args.putString("recogida", pickupOriginView.getText().toString());
                    args.putString("entrega", deliveryDestinationView.getText().toString());

                    availablesFragment.setArguments(args);
                    FragmentTransaction ftr = getSupportFragmentManager().beginTransaction();
                    ftr.addToBackStack(null);
                    availablesFragment.show(ftr, "dialogTSA");
                }
            });

            // Returns from the confirmation step to the cause form and restores the original
            // toolbar subtitle.
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirmView.setVisibility(View.GONE);
                    requestView.setVisibility(View.VISIBLE);
                    requestView.bringToFront();
                    actionBar.setSubtitle(R.string.toolbar_subtitle_peticiones);
                }
            });

            // Confirms the route on the map layer by copying both autocomplete texts into the
            // summary views. It stays on the map with a toast until origin and destination are
            // both non-empty; otherwise it shows the summary views over confirmView.
            returnButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    originText = originInput.getText().toString();
                    destination = destinationInput.getText().toString();
                    pickupOriginView.setText(originText);
                    deliveryDestinationView.setText(destination);
                    if (originText.isEmpty()) {
                        Toast_Dynamic.informationMessage(activity, getResources().getString(R.string.noOrigin), true);

                    } else if (destination.isEmpty()) {
                        Toast_Dynamic.informationMessage(activity, getResources().getString(R.string.noDestiny), true);

                    } else {
                        carSelectionView.setVisibility(View.GONE);
                        actionBar.setSubtitle("Elije cuándo, dónde y cómo");
                        pickupOriginView.setVisibility(View.VISIBLE);
                        deliveryDestinationView.setVisibility(View.VISIBLE);
                        confirmView.setVisibility(View.VISIBLE);
                        confirmView.bringToFront();

                    }
                }
            });

        }
    }

    /**
     * Shows a yes/no dialog that summarises cause, detail and pickup time. On "SI" it builds a
     * "#Key: value" plain-text message, mails it with the attached picture paths through Mail,
     * clears the observations and closes the activity.
     */
    private void showSubmitDialog() {


        //Formatear fecha y hora actual
        SimpleDateFormat currentTime = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
        String currentDataTime = currentTime.format(new Date());

        //Formatear fecha y hora recogida
        // Defaults to the current time when no date was picked
        if (dateTime == null) {
            // Same pattern as the date picker, so the substring cuts below work on either source.
            SimpleDateFormat formatDataTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            dateTime = formatDataTime.format(new Date());
        }


        //Mensajes de peticion WS
        String peticionWS = "";
        // Two-day threshold: a time 30 hours ahead gives days 1, so daysAhead 2 and the 48-hour
        // message with a bold date. A time 50 hours ahead gives daysAhead 3 and the normal
        // message.
        if (daysAhead <= 2) {

            peticionWS = getResources().getString(R.string.dialog_message_envio_peticion_48h)
                    + "<br /><br /><strong>"
                    + cause + "</strong><br />"
                    + detail
                    + "<br /><br />para el día: <strong>" +
                    dateTime.substring(8, 10) + "/" + dateTime.substring(5, 7) + " " + dateTime.substring(11, 16)
                    + "</strong>";
        } else {
            peticionWS = getResources().getString(R.string.dialog_message_envio_peticion)
                    + "<br /><br /><strong>"
                    + cause + "</strong><br />"
                    + detail
                    + "<br /><br />para el día: " +
                    dateTime.substring(8, 10) + "/" + dateTime.substring(5, 7) + " " + dateTime.substring(11, 16);
        }


        //Se convierte en formato Html
        Spanned dialogMsgHTML;
        // Html.fromHtml with a mode flag exists from API 24; older devices use the one-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            dialogMsgHTML = Html.fromHtml(peticionWS, Html.FROM_HTML_MODE_COMPACT);
        else
            dialogMsgHTML = Html.fromHtml(peticionWS);

        //Se visualiza dialogo
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.DialogMessage);
        if (isOffer) {
            builder.setTitle(R.string.dialog_envio_oferta);
        } else {
            builder.setTitle(R.string.dialog_envio_consulta);
        }
        builder.setMessage(dialogMsgHTML);
        // Not cancelable, so only the SI or NO buttons close the dialog.
        builder.setCancelable(false);


        String wsString = observationsInput.getText().toString();
        if (wsString.length() > 0 && wsString.substring(1, 1).equals(" ")) {
            String textoSinEspacio = wsString.substring(2, wsString.length());
            textoSinEspacio += ".";
            String mayusculaAgregada = textoSinEspacio.substring(1, 1).toUpperCase();
            String minusculaElimnada = textoSinEspacio.substring(3, textoSinEspacio.length());
            wsString = mayusculaAgregada + minusculaElimnada;
        }
        // Final copy of the observations, captured by the positive-button listener below.
        final String observations = wsString;
        builder.setPositiveButton("SI", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                Toast_Dynamic.successMessage(activity, "Enviando correo a tu Asesor Mecánico...");

                // Paths of the pictures attached through the Patio view; they are passed to Mail
                // as attachments.
                ArrayList<String> listUris = patio.getThumbnailsPaths();
                String plate = "", car = "", brand = "", model = "";

                // Finds the first stored car whose getModel equals the spinner text, since the
                // spinner shows getModel values. If nothing matches, the four car fields stay
                // empty strings.
                for (int i = 0; i < cars.size(); i++) {
                    if (cars.get(i).getModel().equals(carsSpinner.getSelectedItem().toString())) {
                        plate = cars.get(i).getPlate_number();
                        car = cars.get(i).getVehicle_model();
                        brand = cars.get(i).getModel();
                        model = cars.get(i).getVin_number();
                        break;
                    }
                }
                // Only the switch state decides which fixed pickup sentence goes into #Recogida.
                String addressForConsult = pickupSwitch.isChecked() ? "Cliente solicita recogida de vehículo" : "Sin recogida de vehículo";

                String messageText = "";
                // If any getter in this chain throws a NullPointerException, messageText stays ""
                // and the mail below is still built and sent with that body.
                try {
                    // Fresh 15-character id for the #Peticion line, also kept in the public
                    // requestId field.
                    requestId = commonFunctions.randomString(15);
                    messageText = "#Peticion: " + requestId + "\n" +
                            "#Fecha: " + currentDataTime + "\n" +
                            "#Estado: Solicitada\n" +
                            "#Tipo: consulta\n" +
                            "#Causa: " + cause + "\n" +
                            "#Detalle: " + detail + "\n" +
                            "#Observaciones: " + observations + "\n\n" +
                            "#Usuario: " + commonFunctions.getAppUserID(activity) + "\n" +
                            "#Nombre: " + commonFunctions.getPersonName(activity) + "\n\n" +
                            "#Matricula: " + plate + "\n" +
                            "#Marca: " + car + "\n" +
                            "#Modelo: " + brand + "\n" +
                            "#Bastidor: " + model + "\n\n" +
                            "#Recogida: " + addressForConsult + "\n" +
                            "#Hora Recogida: " + dateTime + "\n" +
                            "#Origen recogida: " +
                            (pickupOriginView.getText().toString().equals(getString(R.string.dre)) ? "" : pickupOriginView.getText().toString()) + "\n" +
                            "#Destino entrega: " +
                            (deliveryDestinationView.getText().toString().equals(getString(R.string.dee)) ? "" : deliveryDestinationView.getText().toString()) + "\n" +
                            "#Codigo oferta: " + offerCode +
                            "\n\n#Latitude: " + commonFunctions.getLastKnownLocation(activity).latitude + "\n" +
                            "#Longitude: " + commonFunctions.getLastKnownLocation(activity).longitude + "\n" +
                            "#GCM: " + commonFunctions.getGCM(activity) +
                            "\n\n#Fin Mensaje#";
                } catch (NullPointerException ne) {
                    ne.printStackTrace();
                }

                //Enviar correo
                Mail m = new Mail(activity, "requests@workshop.example", "Petición Consulta", messageText, listUris, "text", true);
                // Sends the request email; the NO branch never reaches this.
                m.execute();

                dialog.cancel();

                // Empties the attachment list after Mail was started with it, then closes the
                // screen after wiping the observations.
                for (int i = 0; i < listUris.size(); i++)
                    listUris.remove(i);
                listUris.clear();

                observationsInput.setText("");
                finish();
            }
        });
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        // getButton returns null until the dialog is shown, so the buttons are recoloured after
        // show().
        AlertDialog dialog = builder.show();
        Button buttonPositive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (buttonPositive != null)
            buttonPositive.setTextColor(ContextCompat.getColor(activity, R.color.orange_500));

        Button buttonNegative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (buttonNegative != null)
            buttonNegative.setTextColor(ContextCompat.getColor(activity, R.color.color_primary_dark));

    }

    /**
     * Returns the position of causeCode in the list, or 0 when it is absent or null. With
     * ["A","B"] and causeCode "B" the result is 1; with causeCode null the loop ends at i == 2 and
     * resets to 0.
     */
    private int indexOfCauseCode(ArrayList<String> CausasArray) {
        int i;
        for (i = 0; i < CausasArray.size(); i++) {
            if (CausasArray.get(i).equals(causeCode))
                return i;
        }
        if (i == CausasArray.size()) i = 0;
        return i;
    }

    /**
     * Looks up both autocomplete fragments, asks for id, name, address and coordinates, and sets
     * selection listeners that fill the boxes and move the camera at the current zoom. It restyles
     * the inner search inputs, hides their search buttons and empties both boxes. updatePickupMode
     * calls it on every switch change.
     */
    private void setupPlaceFragments() {
        originFragment = (AutocompleteSupportFragment) getSupportFragmentManager()
                .findFragmentById(R.id.place_orig);

        //Defined the types of data
        originFragment.setPlaceFields(Arrays.asList(
                Place.Field.ID,
                Place.Field.NAME,
                Place.Field.ADDRESS,
                Place.Field.LAT_LNG));

        //Set callback

        originFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(@NonNull Place place) {
                // Choosing an origin sets origin mode, so the camera idle that follows this move
                // reverse-geocodes the same spot back into the origin box.
                originPlace = place;
                destinationMode = false;

                // Format the place's details and place them in the text view
                originFragment.setText(originPlace.getAddress());
                originInput.setText(originPlace.getAddress());
                originText = originInput.getText().toString();

                //Move map
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(originPlace.getLatLng(), map.getCameraPosition().zoom));

            }

            // Only a lost connection is reported to the user, as a snackbar; other autocomplete
            // errors are ignored.
            @Override
            public void onError(@NonNull Status status) {
                if (!Connectivity.hasInternet(activity))
                    Connectivity.noConnectionSnackBar(activity, carSelectionView);
            }
        });

        destinationFragment = (AutocompleteSupportFragment) getSupportFragmentManager()
                .findFragmentById(R.id.place_dest);

        destinationFragment.setPlaceFields(Arrays.asList(
                Place.Field.ID,
                Place.Field.NAME,
                Place.Field.ADDRESS,
                Place.Field.LAT_LNG));

        destinationFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(@NonNull Place place) {
                // Choosing a destination sets destination mode, so map moves after this fill the
                // destination box until the origin is chosen or cleared again.
                destinationPlace = place;

                destinationMode = true;

                destinationFragment.setText(destinationPlace.getAddress());
                destinationInput.setText(destinationPlace.getAddress());
                destination = destinationInput.getText().toString();

                //Move map
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(destinationPlace.getLatLng(), map.getCameraPosition().zoom));
            }

            @Override
            public void onError(@NonNull Status status) {
                if (!Connectivity.hasInternet(activity))
                    Connectivity.noConnectionSnackBar(activity, carSelectionView);
            }
        });

        originFragment.setText("");
        destinationFragment.setText("");

        originFragment.setHint(getString(R.string.hint_pickup));
        destinationFragment.setHint(getString(R.string.hint_delivery));

        // Access input text view of the fragment
        originInput = (EditText) originFragment.getView().findViewById(R.id.places_autocomplete_search_input);
        destinationInput = (EditText) destinationFragment.getView().findViewById(R.id.places_autocomplete_search_input);


        originInput.setTextAppearance(activity, android.R.style.TextAppearance_Material_Body1);
        destinationInput.setTextAppearance(activity, android.R.style.TextAppearance_Material_Body1);

        originInput.setTextColor(ContextCompat.getColor(activity, R.color.orig_color));
        destinationInput.setTextColor(ContextCompat.getColor(activity, R.color.dest_color));

        originInput.setHintTextColor(ContextCompat.getColor(activity, R.color.grey_medium));
        destinationInput.setHintTextColor(ContextCompat.getColor(activity, R.color.grey_medium));

        // Hide fragment default search button
        View origSearchButton = originFragment.getView().findViewById(R.id.places_autocomplete_search_button);
        origSearchButton.setVisibility(View.GONE);





        View destSearchButton = destinationFragment.getView().findViewById(R.id.places_autocomplete_search_button);
        destSearchButton.setVisibility(View.GONE);

        // Both boxes start empty each time the map layer is set up, which the returnButton checks
        // rely on.
        originInput.setText("");
        destinationInput.setText("");


        // Current location button
        locationButton = carSelectionView.findViewById(R.id.bt_location);
    }

    /**
     * Resizes both clear buttons to the search bar size and replaces their default handlers with
     * the clear methods above. It also wires the current-location button, which needs both fine
     * and coarse location permission granted.
     */
    private void setupSearchButtons() {
        int size = (int)getResources().getDimension(R.dimen.search_bar_size);


        //Clear origin action
        View originClearButton = originFragment.getView().findViewById(R.id.places_autocomplete_clear_button);

        originClearButton.setLayoutParams(new AppBarLayout.LayoutParams(size, size));

        originClearButton.setOnClickListener(this::onOriginClearClicked);

        //Clear destination action
        View clearDestinationButton = destinationFragment.getView().findViewById(R.id.places_autocomplete_clear_button);
        clearDestinationButton.setLayoutParams(new AppBarLayout.LayoutParams(size, size));

        clearDestinationButton.setOnClickListener(this::onDestinationClearClicked);

        //Location button click
        locationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // With both permissions granted it switches to origin mode and toggles GPS use;
                // otherwise the shared permission dialog explains the need.
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                    destinationMode = false;
                    toggleCurrentLocation();
                } else {
                    commonFunctions.showDialogPermission(activity, getResources().getString(R.string.dp_requesting_gps),
                            getResources().getString(R.string.txt_advise), Manifest.permission.ACCESS_FINE_LOCATION);
                }
            }
        });
    }

    /**
     * Fills the causes spinner from two parallel lists, names for display and ids as numeric
     * strings, and preselects causeCode. The Spinner reports the initial selection to its listener
     * after layout, so sub-services are fetched for the preselected cause as well.
     */
    private void populateCausesSpinner(final ArrayList<String> CausasArray, final ArrayList<String> IdCauses) {
        // Spinner causas
        ArrayAdapter<String> causasAdapter = new ArrayAdapter<String>(activity, R.layout.spinner_item, CausasArray);
        causesSpinner.setAdapter(causasAdapter);
        causesSpinner.setSelection(indexOfCauseCode(CausasArray));

        causesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                cause = causesSpinner.getItemAtPosition(position).toString();
                // Position indexes both lists, so IdCauses must line up with CausasArray; a
                // non-numeric id throws NumberFormatException.
                retrieveSubServices(Integer.parseInt(IdCauses.get(position)));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    //TAKE PICTURE MANAGEMENT
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_ATTACH_PICTURE)
            patio.handleAttachPictureResult(data);
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_TAKE_PICTURE)
            patio.handleTakePictureResult(data);
        if (requestCode == locationRequestCode && resultCode == RESULT_OK) {
            double latitud = Double.parseDouble(data.getStringExtra("Latitude"));
            double longitud = Double.parseDouble(data.getStringExtra("Longitude"));
            Toast_Dynamic.informationMessage(this, getResources().getString(R.string.toast_moving_stv));
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitud, longitud), 17));
        }
    }

    /**
     * Opens the gallery picker when storage read permission is held; otherwise it shows the
     * explanation dialog with request code 34, answered in onRequestPermissionsResult.
     */
    @Override
    public void onAddPictureClick() {
        // Si existe, entonces podemos usar el permiso!
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
            startActivityForResult(patio.getAttachPictureIntent(), REQUEST_CODE_ATTACH_PICTURE);
        else
            showPermission("Solicitud Permiso Almacenamiento", getResources().getString(R.string.permisonStorage),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, 34);

    }

    /**
     * In route mode it closes the map layer and restores the confirmation step, as unchecking the
     * switch does. It then unchecks the switch when origin or destination text is empty, which
     * runs updatePickupMode again. Outside route mode it ends the activity and removes its task.
     */
    @Override
    public void onBackPressed() {
        if (routeMode) {

            carSelectionView.setVisibility(View.GONE);
            actionBar.setSubtitle("Elije cuándo, dónde y cómo");
            pickupOriginView.setText(null);
            deliveryDestinationView.setText(null);
            confirmView.setVisibility(View.VISIBLE);
            confirmView.bringToFront();
            pickupOriginView.setVisibility(View.GONE);
            deliveryDestinationView.setVisibility(View.GONE);
            routeMode = false;

            if (originText.isEmpty() || destination.isEmpty()) pickupSwitch.setChecked(false);


        } else {
            finishAndRemoveTask();
        }


    }

    /**
     * Reverse-geocodes the centre of the map's visible region whenever the camera stops;
     * toggleCurrentLocation also calls it directly after a GPS check succeeds.
     */
    @Override
    public void onCameraIdle() {
        //get the center of the map
        center = map.getProjection().getVisibleRegion().latLngBounds.getCenter();

        //Retrieve address
        new AddressLookupTask(getBaseContext()).execute(new LatLng(center.latitude, center.longitude));
    }

    /**
     * Binds the toolbar and the three step layouts, reads the launch extras, then wires the date
     * picker, observations input, next button and microphone, and initialises Places.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.talleres_new_request);

        // Inicializar variables
        activity = this;


        // Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(findViewById(R.id.toolbar));

        actionBar = getSupportActionBar();
        if (actionBar != null) {

            actionBar.setTitle(R.string.toolbar_title_mechadvisor);
            actionBar.setSubtitle(R.string.toolbar_subtitle_peticiones);
            actionBar.setElevation(0.0f);
        }


        requestView = findViewById(R.id.view_peticion);
        confirmView = findViewById(R.id.view_confirm);

        carSelectionView = findViewById(R.id.view_carselection);

        confirmView.setVisibility(View.GONE);
        // Only requestView is visible at start; the other two layers appear through
        // showRequestStep and updatePickupMode.
        carSelectionView.setVisibility(View.GONE);

        deliveryDestinationView = findViewById(R.id.entrega_destino);
        pickupOriginView = findViewById(R.id.recogida_origen);

        //Get Intent
        launchIntent = getIntent();
        // Must run before the observationsInput and step2Button lines below, because it is where
        // those views are bound.
        readIntentExtras();

        final SingleDateAndTimePicker singleDateAndTimePicker = findViewById(R.id.calendarioWS);
        // The picker steps in 15-minute increments.
        singleDateAndTimePicker.setStepMinutes(15);
        singleDateAndTimePicker.addOnDateChangedListener(new SingleDateAndTimePicker.OnDateChangedListener() {

            @Override
            public void onDateChanged(String displayed, Date date) {

                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                dateTime = format.format(date);
                try {
                    Date currentDate = new Date();
                    Date schedule = format.parse(dateTime);

                    // Integer division truncates toward zero. A time 5 hours in the past gives
                    // days 0 and daysAhead 1, and 50 hours ahead gives daysAhead 3.
                    long millis = (schedule.getTime() - currentDate.getTime());
                    long days = millis / (1000 * 60 * 60 * 24);
                    daysAhead = ((int) days) + 1;


                } catch (ParseException e) {
                    e.printStackTrace();
                }


            }
        });


        observationsInput.getViewTreeObserver();
        // Close keyboard on the given event id, supplement to observationsInput.setImeOptions(EditorInfo.IME_ACTION_DONE)
        observationsInput.setRawInputType(InputType.TYPE_CLASS_TEXT);
        observationsInput.setImeActionLabel(getResources().getString(R.string.done), EditorInfo.IME_ACTION_DONE);
        observationsInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        observationsInput.requestFocus();
        // A soft Done closes the keyboard and clears focus. Next or Go and hardware Enter presses
        // are consumed without effect, and everything else is left to the system.
        observationsInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                /*
                 * If the enter key is pressed, or the IME Action is the "Done" key
                 */
                if (event == null) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        // Capture soft enters in a singleLine EditText that is the last EditText.
                        observationsInput.clearFocus();
                        InputMethodManager im = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
                        im.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    } else if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_GO) {
                        // Capture soft enters in other singleLine EditTexts
                    } else {
                        return false;  // Let system handle all other null KeyEvents
                    }
                } else if (actionId == EditorInfo.IME_NULL) {
                    // Key events without an IME action are consumed
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        // Capture normal enters in multiline EditTexts
                    }
                } else {
                    return false; // Let system handle all other KeyEvents
                }
                return true;
            }
        });


        //EVENT CLICK: BOTON DE SEGUIR
        step2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRequestStep();
            }
        });

        // Microfono

        final int[] colors = {
                ContextCompat.getColor(activity, R.color.color_primary),
                ContextCompat.getColor(activity, R.color.orange_color),
                ContextCompat.getColor(activity, R.color.color_primary),
                ContextCompat.getColor(activity, R.color.orange_color),
                ContextCompat.getColor(activity, R.color.color_primary)
        };
        // The recogniser is given to RecognitionProgressView, which animates while listening. Only
        // onResults is overridden, and it passes the bundle to showResults.
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(activity);
        recognitionView = findViewById(R.id.recognition_view);
        recognitionView.setSpeechRecognizer(speechRecognizer);
        recognitionView.setRecognitionListener(new RecognitionListenerAdapter() {
            @Override
            public void onResults(Bundle results) {
                showResults(results);
            }
        });
        recognitionView.setColors(colors);
        // Five bar heights, one for each of the five colours above.
        recognitionView.setBarMaxHeightsInDp(new int[]{20, 24, 18, 23, 16});
        recognitionView.setCircleRadiusInDp(2);
        recognitionView.setSpacingInDp(2);
        recognitionView.setIdleStateAmplitudeInDp(2);
        recognitionView.setRotationRadiusInDp(10);
        recognitionView.play();


        microphoneView = findViewById(R.id.microphone);
        microphoneView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Without RECORD_AUDIO it shows the explanation dialog with request code 35; with
                // it, each tap toggles listening.
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
                    showPermission("Solicitud Permiso Grabar Audio", getResources().getString(R.string.permisonAudio),
                            Manifest.permission.RECORD_AUDIO, 35);
                else {
                    if (!listening) {
                        // Starting hides the text field, tints the microphone and starts
                        // recognition, then calls startSpeechRecognition again 50 ms later through
                        // postDelayed.
                        observationsInput.setVisibility(View.INVISIBLE);
                        listening = true;
                        ColorStateList red = ColorStateList.valueOf(getResources().getColor(R.color.orange_color));
                        microphoneView.setBackgroundTintList(red);
                        startSpeechRecognition();
                        recognitionView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startSpeechRecognition();
                            }
                        }, 50);
                    } else {
                        // Stopping restores the field and tint and stops the bars; the field also
                        // comes back when a result arrives in showResults.
                        listening = false;
                        observationsInput.setVisibility(View.VISIBLE);
                        ColorStateList red = ColorStateList.valueOf(getResources().getColor(R.color.black));
                        microphoneView.setBackgroundTintList(red);
                        recognitionView.stop();
                    }

                }

            }
        });

        // Places must be initialised before the autocomplete fragments are used; the check
        // prevents initialising a second time.
        if (!Places.isInitialized())
            Places.initialize(activity, getString(R.string.google_api_key), Locale.getDefault());
    }

    /**
     * Registers this activity for camera events and turns on the my-location layer when either
     * location permission is held. It applies the raw map style, reads a GPS position and centres
     * the camera there at zoom 17. Updates are begun and ended within this call.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        map.setOnCameraIdleListener(this);
        map.setOnCameraMoveStartedListener(this);
        map.setOnCameraMoveListener(this);
        map.setOnCameraMoveCanceledListener(this);

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            map.setMyLocationEnabled(true);
        }

        map.getUiSettings().setTiltGesturesEnabled(false);
        map.getUiSettings().setMyLocationButtonEnabled(true);

        try {
            // Customise the styling of the base map using a JSON object defined
            // in a raw resource file.
            boolean success = map.setMapStyle(
                    MapStyleOptions.loadRawResourceStyle(this, R.raw.style_normalmap));

            if (!success) {
                Log.e("carapp", "Style parsing failed.");
            }
        } catch (Resources.NotFoundException ex) {
            Log.e("carapp", "Can't find style. Error: ", ex);
        }

        gpsPosition = new GPS_ActualPosition(this, true, false, 0);

        // Check if the GPS is turned on
        if (!gpsPosition.hasLocationEnabled())
            GPS_ActualPosition.openSettings(this);
        // Start position updates to retrieve the location
        gpsPosition.beginUpdates();


        //Move camera
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(
                new LatLng(gpsPosition.getLatitude(), gpsPosition.getLongitude()),
                17));

        gpsPosition.endUpdates();
    }

    /**
     * Codes 33, 34 and 35 come from showPermission for camera, storage and audio; each only shows
     * a toast with the outcome.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 33: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) { // permiso concedido
                    Toast_Dynamic.successMessage(activity, "Permiso Cámara Activado");
                } else { // permiso denegado
                    Toast_Dynamic.errorMessage(activity, "Permiso Cámara Denegado !!!");
                }
                return;
            }

            case 34: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) { // permiso concedido
                    Toast_Dynamic.successMessage(activity, "Permiso Almacenamiento Activado");
                } else { // permiso denegado
                    Toast_Dynamic.errorMessage(activity, "Permiso Almacenamiento Denegado !!!");
                }
                return;
            }
            case 35: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) { // permiso concedido
                    Toast_Dynamic.successMessage(activity, "Permiso Grabar Audio Activado");
                } else { // permiso denegado
                    Toast_Dynamic.errorMessage(activity, "Permiso Grabar Audio Denegado !!!");
                }
                return;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Check internet
        if (!Connectivity.hasInternet(this))
            Connectivity.noConnectionSnackBar(this, getWindow().getDecorView().getRootView());
    }

    @Override
    public void onTakePictureClick() {

        // With camera permission it asks patio for a capture intent once more if the first was
        // null. Any exception from starting the camera is swallowed, so the tap then does nothing.
        if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            Intent takePictureIntent = patio.getTakePictureIntent();

            if (takePictureIntent == null)
                takePictureIntent = patio.getTakePictureIntent();
            try {
                super.startActivityForResult(takePictureIntent, REQUEST_CODE_TAKE_PICTURE);
            } catch (Exception exc) {
            }
        } else
            showPermission("Solicitud Permiso Cámara", getResources().getString(R.string.permisonCamera), Manifest.permission.CAMERA, 33);

    }

    /**
     * Binds the patio, spinners, buttons and observations field, then copies the known launch
     * extras into fields. It loads the stored cars into the cars spinner and queues the services
     * request. Offer mode starts only when the five offer extras are present. Any exception is
     * printed and the rest of the method is skipped.
     */
    private void readIntentExtras() {

        // Add Patio
        patio = (Patio) findViewById(R.id.patio);
        patio.setCallbacksListener(this);
        // Clears any thumbnails already selected in the Patio view, so each request begins with no
        // pictures.
        patio.removeSelectedThumbnails();

        // Spinners
        carsSpinner = (Spinner) findViewById(R.id.cars);
        causesSpinner = (Spinner) findViewById(R.id.causas);
        detailSpinner = (Spinner) findViewById(R.id.detalle);
        detailLabel = (TextView) findViewById(R.id.txt_detalle);


        step2Button = findViewById(R.id.boton_request_step_2);
        step2Button.setText(R.string.siguiente);

        backButton = findViewById(R.id.back_new_request);
        observationsInput = findViewById(R.id.observations);

        try {
            // The "Texto" extra is only read when "cause" is present too; a null text leaves the
            // field unchanged, and an empty one clears it.
            if (launchIntent.hasExtra("cause") && launchIntent.hasExtra("Texto")) {
                causeKey = launchIntent.getExtras().getString("cause");
                textExtra = launchIntent.getExtras().getString("Texto");
                observationsInput.setText(textExtra);
                if (textExtra != null) {
                    if (!textExtra.isEmpty())
                        observationsInput.setText(textExtra);
                    else
                        observationsInput.setText("");
                }
            }
            if (launchIntent.hasExtra("ws_id")) {
                wsId = launchIntent.getExtras().getString("ws_id");
            }
            if (launchIntent.hasExtra("cause")) {
                causeCode = launchIntent.getExtras().getString("cause");
            }
            if (launchIntent.hasExtra("causeDetail")) {
                causeDetailCode = launchIntent.getExtras().getString("causeDetail");
            }
            if (launchIntent.hasExtra("offerCode")) {
                offerCode = launchIntent.getExtras().getString("offerCode");
            }
            if (launchIntent.hasExtra("offerDescription")) {
                offerDescription = launchIntent.getExtras().getString("offerDescription");
                // An offer description replaces any observations text set from "Texto".
                observationsInput.setText(offerDescription);
            }
            if (launchIntent.hasExtra("price")) {
                price = launchIntent.getExtras().getDouble("price");
            }
            if (launchIntent.hasExtra("ws_email")) {
                wsEmail = launchIntent.getExtras().getString("ws_email");
            }
            if (launchIntent.hasExtra("titulo")) {
                title = launchIntent.getExtras().getString("titulo");
            }
            if (launchIntent.hasExtra("titulo")) {
                trade = launchIntent.getExtras().getString("trade");
            }
            if (launchIntent.hasExtra("latitude")) {
                latitude = launchIntent.getExtras().getDouble("latitude");
            }
            if (launchIntent.hasExtra("longitude")) {
                longitude = launchIntent.getExtras().getDouble("longitude");
            }

            CardView cameraCard = findViewById(R.id.cv2);
            cars = new ObnoViaDatabase(activity).getAllCars();
            ArrayList<String> carsArray = new ArrayList<String>();
            for (int i = 0; i < cars.size(); i++) {
                // A car with an empty plate or VIN produces a toast and stays out of the spinner,
                // but it remains in cars, which showSubmitDialog searches.
                if (cars.get(i).getPlate_number().isEmpty() || cars.get(i).getVin_number().isEmpty()) {
                    Toast_Dynamic.informationMessage(activity, "Detectados vehículos incompletos");

                } else {
                    carsArray.add(cars.get(i).getModel());
                }
            }

            // The picture card is shown only when at least one complete car exists.
            if (carsArray.size() > 0)
                cameraCard.setVisibility(View.VISIBLE);
            else
                cameraCard.setVisibility(View.GONE);

            ArrayAdapter<String> carsAdapter = new ArrayAdapter<String>(activity, R.layout.spinner_item, carsArray);
            carsSpinner.setAdapter(carsAdapter);

            // Called from onCreate, so this runs on the UI thread and runOnUiThread executes it at
            // once.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    retrieveServices();
                }
            });


            // Price, email, title, trade and coordinates are optional; only these five extras
            // decide offer mode, which skips straight to the confirmation step.
            if (launchIntent.hasExtra("ws_id") && launchIntent.hasExtra("cause") &&
                    launchIntent.hasExtra("causeDetail") &&
                    launchIntent.hasExtra("offerCode") &&
                    launchIntent.hasExtra("offerDescription")) {
                isOffer = true;
                showRequestStep();
            }


        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    /**
     * Recreates the place fragments' setup on every switch change, which resets both boxes.
     * Checked: it enters route mode, fades the map layer in and requests the map when Play
     * Services is available. Unchecked: it hides the map and restores the confirmation step with
     * the summary views hidden and cleared.
     */
    private void updatePickupMode() {

        // Origin marker
        markerAddressView = (ImageView) findViewById(R.id.marker_address);
        markerAddressView.setBackground(getResources().getDrawable(R.drawable.add_marker_orig));

       setupPlaceFragments();
       setupSearchButtons();

        if (pickupSwitch.isChecked()) {

            routeMode = true;
            actionBar.setSubtitle("Recogida y Entrega Vehiculo");
            carSelectionView.setVisibility(View.VISIBLE);
            Animation in = AnimationUtils.loadAnimation(activity, R.anim.fade_in);
            carSelectionView.startAnimation(in);
            carSelectionView.bringToFront();
            if (commonFunctions.isGooglePlayServicesAvailable(this)) {
                mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.mapa_car_location);
                // onMapReady runs when the map is ready, then wires the camera listeners and
                // centres on the GPS position.
                mapFragment.getMapAsync(this);
            } else {
                commonFunctions.googleMessage(this);
            }


        } else {
            carSelectionView.setVisibility(View.GONE);
            actionBar.setSubtitle("Elije cuándo, dónde y cómo");
            pickupOriginView.setText(null);
            deliveryDestinationView.setText(null);
            confirmView.setVisibility(View.VISIBLE);
            confirmView.bringToFront();
            pickupOriginView.setVisibility(View.GONE);
            deliveryDestinationView.setVisibility(View.GONE);
            routeMode = false;
        }
    }


    /**
     * Requests free-form recognition in Spanish; results arrive through the listener set on
     * recognitionView.
     */
    private void startSpeechRecognition() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, activity.getPackageName());
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "es");
        speechRecognizer.startListening(intent);
    }

    /**
     * Hides the detail label and spinner, shows a progress dialog and POSTs without a body. On
     * estado "1" it reads the array under key "0" into parallel name and id lists for
     * populateCausesSpinner. Estado "2" is only logged, and other values are ignored.
     */
    public void retrieveServices() {

        detailLabel.setVisibility(View.GONE);
        detailSpinner.setVisibility(View.GONE);
        final ProgressDialog loading = new ProgressDialog(this, R.style.ProgressDialog);
        loading.setMessage("\t" + getResources().getString(R.string.pd_loading_categorias));
        loading.show();
        String category_url = "https://backend.example/retrieve-ws-services";
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST,category_url,null,new Response.Listener<JSONObject>(){
            @Override
            public void onResponse(JSONObject servicioJSON) {
                try {
                    // The progress dialog is cancelled first, so it closes even when parsing fails
                    // below.
                    loading.cancel();
                    String estado = servicioJSON.getString("estado");
                    String mensaje = servicioJSON.getString("mensaje");
                    String id = servicioJSON.getString("id");
                    Log.v("carapp", estado + "-" + mensaje + "-" + id);
                    switch (estado) {
                        case "1":
                            //Validar los jsonarrays que estan en las respuestas
                            JSONArray servicesArray = servicioJSON.getJSONArray("0");
                            ArrayList<String> manufacturers = new ArrayList<>();
                            ArrayList<String> IdManufacturers = new ArrayList<>();
                            // An empty array leaves the causes spinner without an adapter, so no
                            // sub-services are requested.
                            if (servicesArray.length() > 0) {
                                try {

                                    for (int i = 0; i < servicesArray.length(); i++) {
                                        manufacturers.add(servicesArray.getJSONObject(i).getString("name"));
                                        IdManufacturers.add(servicesArray.getJSONObject(i).getString("id"));

                                    }
                                    populateCausesSpinner(manufacturers, IdManufacturers);

                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                            break;
                        case "2":
                            Log.i("carapp", mensaje);
                            Log.i("carapp", id);
                            loading.cancel();
                            break;
                    }
                } catch (Exception e) {
                    Log.e("Error Volley Services: ", e.getMessage());
                    loading.cancel();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("carapp", "Error Volley Services: " + error);
                loading.cancel();
            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=" + getParamsEncoding();
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Accept", "application/json");
                return headers;
            }

        };
        // 10 second timeout, one retry, backoff multiplier 1.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1f));
        VolleySingleton.getInstance(this).addToRequestQueue(jsonRequest);
    }

    /**
     * POSTs {"id": idServicio} and, on estado "1" with a non-empty array, shows the detail label
     * and spinner filled with the names. The detail spinner listener keeps the detail field in
     * step with the selection. An unknown estado throws inside the try and ends up logged by the
     * catch below.
     */
    public void retrieveSubServices(final int idServicio) {
        final ProgressDialog loading = new ProgressDialog(this, R.style.ProgressDialog);
        loading.setMessage("\t" + getResources().getString(R.string.pd_loading_sub_categorias));
        loading.show();
        ObnoViaDatabase wavy;
        wavy = new ObnoViaDatabase(this);
        String category_url = "https://backend.example/retrieve-ws-sub-services";
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("id",idServicio);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST,category_url,jsonBody,new Response.Listener<JSONObject>(){
            @Override
            public void onResponse(JSONObject servicioJSON) {
                try {
                    loading.cancel();
                    String estado = servicioJSON.getString("estado");
                    String mensaje = servicioJSON.getString("mensaje");
                    String id = servicioJSON.getString("id");
                    Log.v("carapp", estado + "-" + mensaje + "-" + id);
                    switch (estado) {
                        case "1":
                            JSONArray subServicesArray = servicioJSON.getJSONArray("0");
                            ArrayList<String> manufacturers = new ArrayList<>();
                            if (subServicesArray.length() > 0) {
                                try {

                                    for (int i = 0; i < subServicesArray.length(); i++) {
                                        manufacturers.add(subServicesArray.getJSONObject(i).getString("name"));
                                    }
                                    detailLabel.setVisibility(View.VISIBLE);
                                    detailSpinner.setVisibility(View.VISIBLE);
                                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, R.layout.spinner_item, manufacturers);
                                    detailSpinner.setAdapter(adapter);
                                    adapter.notifyDataSetChanged();

                                    detailSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                                            // Updates the shared detail field that the dialog,
                                            // email and direct request read.
                                            detail = detailSpinner.getItemAtPosition(position).toString();

                                        }

                                        @Override
                                        public void onNothingSelected(AdapterView<?> parent) {

                                        }
                                    });

                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                            break;
                        case "2":
                            Log.i("carapp", mensaje);
                            Log.i("carapp", id);
                            loading.cancel();
                            break;
                        default:
                            throw new IllegalStateException("Unexpected value: " + estado);
                    }
                } catch (Exception e) {
                    Log.e("Error Volley Services: ", e.getMessage());
                    loading.cancel();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("carapp", "Error Volley sub services: " + error);
                loading.cancel();
            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=" + getParamsEncoding();
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Accept", "application/json");
                return headers;
            }

        };
        // Same retry settings as retrieveServices: 10 s timeout, one retry.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1f));
        VolleySingleton.getInstance(this).addToRequestQueue(jsonRequest);
    }


    /**
     * Places chosen through autocomplete; the clear handlers and toggleCurrentLocation reset them
     * to null.
     */
    private Place destinationPlace;

    private Place originPlace;


    /**
     * A second press drops GPS use, greys the button and clears the origin. The first press asks
     * commonFunctions.checkingGPS, and on success tints the button, forces origin mode and
     * geocodes the current map centre into the origin box. Error and reject leave all state as it
     * was.
     */
    private void toggleCurrentLocation() {
        if (usingGps) {
            locationButton.setColorFilter(ContextCompat.getColor(activity, R.color.grey_medium));
            originInput.setText("");
            originPlace = null;
            usingGps = false;

        } else {
            commonFunctions.checkingGPS(activity, new Callback<UserLoc>() {
                @Override
                public void onSuccess(UserLoc response) {
                    originInput.setText("");
                    usingGps = true;
                    locationButton.setColorFilter(ContextCompat.getColor(activity, R.color.color_accent));
                    destinationMode = false;

                    onCameraIdle();
                }

                @Override
                public void onError(String response) {

                }

                @Override
                public void onReject(String response) {

                }
            });

        }
    }

    /**
     * Reverse-geocodes a point off the UI thread through HTTP_Sync and, back on the UI thread,
     * writes a short address into whichever autocomplete box destinationMode selects.
     */
    public class AddressLookupTask extends AsyncTask<LatLng, Void, String> {

        private Context context;
        private String[] addressParts;

        public AddressLookupTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(LatLng... data) {

            JSONObject JSONPointInfo = HTTP_Sync.getLocationInfo(data[0].latitude, data[0].longitude, activity);
            // A null response becomes null, so onPostExecute writes an empty string into the
            // active box.
            return JSONPointInfo != null ? JSONPointInfo.toString() : null;
        }

        @Override
        protected void onPostExecute(String jsonDataRoad) {
            String addressUrlComplete = "";
            if (jsonDataRoad != null) {


                ArrayList<dataRoad> listRoad = commonFunctions.parsePoints(activity, jsonDataRoad);
                if (listRoad.size() > 0) {
                    dataRoad mroad = listRoad.get(0);
                    mroad.getAddressFields().get(0);
                    // When the first address component is a street number, the text is "<second
                    // component long_name>,<number>", for example a route plus "12" gives "Route
                    // Name,12". Otherwise it is the formatted address up to the first comma.
                    String component = mroad.getAddressFields().get(0).get("types").toString();

                    if (component.contains("street_number")) {
                        address = "street_number," + mroad.getAddressFields().get(1).get("long_name").toString() + ",";
                        address = address + mroad.getAddressFields().get(0).get("short_name").toString();
                        addressUrlComplete = mroad.getAddressFields().get(1).get("long_name").toString() + "," + mroad.getAddressFields().get(0).get("short_name").toString();

                    } else {
                        address = "route," + mroad.getAddressFields().get(0).get("short_name").toString() + " | " + mroad.getAddressFields().get(0).get("long_name").toString() + ",";
                        addressParts = mroad.getStrFormattedAddress().split(",");
                        address = address + addressParts[0];
                        addressUrlComplete = addressParts[0].toString();
                    }


                } else {
                    // No parsed points: address gets the "no address found" string while the box
                    // is set empty.
                    address = getResources().getString(R.string.noaddressfound);
                    addressUrlComplete = "";
                }

            }

            if (!destinationMode)
                originFragment.setText(addressUrlComplete);
            else
                destinationFragment.setText(addressUrlComplete);

        }


    }

    /**
     * Required by the camera listener interfaces; nothing happens while the camera starts, moves
     * or is cancelled.
     */
    @Override
    public void onCameraMoveStarted(int reason) {

    }

    @Override
    public void onCameraMove() {

    }

    @Override
    public void onCameraMoveCanceled() {

    }


    //Función para pedir los permisos para los botones,  describir cual es y el indentificador
    public void showPermission(String Titulo, String Mensaje, final String Permission, final int RespuestaPermiso) {

        // Explains why a permission is needed. The settings button requests it only when it is
        // still missing, using the given code that onRequestPermissionsResult switches on; cancel
        // just closes.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.DialogMessage);

        builder.setTitle(Titulo);
        builder.setMessage(Mensaje);
        //el positivo es para aceptar
        builder.setPositiveButton(R.string.dialog_ajustes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                if (ContextCompat.checkSelfPermission(activity, Permission)
                        != PackageManager.PERMISSION_GRANTED) {

                    ActivityCompat.requestPermissions(Talleres_New_Request.this,
                            new String[]{Permission},
                            RespuestaPermiso);
                }
            }
        });
        //el negativo cierra el diálogo
        builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
// Create the AlertDialog
        builder.create();
        // The dialog shown is the one from show(); the buttons exist only after it, so they are
        // recoloured afterwards.
        AlertDialog dialog = builder.show();
        Button buttonPositive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (buttonPositive != null)
            buttonPositive.setTextColor(ContextCompat.getColor(activity, R.color.orange_500));

        Button buttonNegative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (buttonNegative != null)
            buttonNegative.setTextColor(ContextCompat.getColor(activity, R.color.color_primary_dark));

    }

    /**
     * Takes the top recognition match. The first result is capitalised, so "cambiar aceite"
     * becomes "Cambiar aceite", and later ones are appended after a space, so "y filtros" makes
     * "Cambiar aceite y filtros". The field is set to this accumulated text, replacing anything
     * typed in between, and the microphone returns to idle.
     */
    public final void showResults(Bundle results) {
        ArrayList<String> matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        speech_count++;
        observationsInput.setVisibility(View.VISIBLE);
        if (speech_count == 1)
            speech_text = matches.get(0).substring(0, 1).toUpperCase() + matches.get(0).substring(1, matches.get(0).length());
        else
            speech_text = speech_text + " " + matches.get(0);
        observationsInput.setText(speech_text);
        observationsInput.invalidate();
        ColorStateList red = ColorStateList.valueOf(getResources().getColor(R.color.black));
        microphoneView.setBackgroundTintList(red);
        // Resetting listening here means the next microphone tap starts a new recognition instead
        // of stopping one.
        listening = false;
        recognitionView.stop();

    }

}
