package com.obnovia.main;

import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.location.Address;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.speech.SpeechRecognizer;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.SphericalUtil;
import com.obnovia.R;
import com.obnovia.external.speechRecognition.RecognitionProgressView;
import com.obnovia.interfaces.LatLngInterpolator;
import com.obnovia.provider.ObnoViaDatabase;
import com.obnovia.structures.obnovia.ST_EstacionesServicios;
import com.obnovia.structures.obnovia.ST_Refueling;
import com.obnovia.utils.BackEnd.HTTP_Sync;
import com.obnovia.utils.Views.Toast_Dynamic;
import com.obnovia.utils.Views.camerarecorder.CameraRecorder;
import com.obnovia.utils.commonFunctions;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

// Activity that records a trip.
public class Viajes_Record_Viaje extends AppCompatActivity implements SensorEventListener, OnMapReadyCallback {
    public Sensor sensor;
    public RecognitionProgressView recognitionProgressView;
    public double currentLongitude;
    public double currentLatitude;
    public ImageView notificationImage;
    public ValueAnimator pulseAnimator;
    public boolean isTripPaused;
    public ImageView navigationButton;
    public double lastReading;
    public double currentSpeed;
    public double bearing;
    public boolean isListening;
    public int eventTotal;
    public int accelerationEvents;
    public int brakingEvents;
    public long refuelTimestamp;
    public int alertCount;
    public BatteryManager batteryManager;
    public int alertCount2;
    public int eventCount;
    public long startTime;
    public int sampleCount;
    public Marker currentMarker;
    public Marker destinationMarker;
    public String currentAddress;
    public RelativeLayout alertLayout;
    public String poiType;
    public RelativeLayout cameraLayout;
    public String tripName;
    public String userId;
    public File recordFile;
    public ObnoViaDatabase database;
    public Dialog fuelStationDialog;
    public Context appContext;
    public int recordingCount;
    public int stationIndex = 0;
    public int refuelAmount = 0;
    public int stopCount = 0;
    public int turnCount = 0;
    public double maxSpeed = 0.0;
    public float rating = 0.0F;
    public String lastMessage = "";
    public String lastEvent = null;
    public String lastCallNumber = null;
    public boolean dataLoaded = false;
    public boolean screenAwake = true;
    public boolean refuelDialogShown = false;
    public boolean alertShown = false;
    public boolean tripEnded = false;
    public boolean speechActive = false;
    public boolean errorPanelShown = false;
    public List<Address> addresses = null;
    public PowerManager powerManager = null;
    public PowerManager.WakeLock wakeLock = null;
    public SpeechRecognizer speechRecognizer = null;
    public CameraRecorder cameraRecorder = null;
    public boolean tripSaved;
    public double totalDistance;
    public int elapsedSeconds;
    public float brakingDistance;
    public float lastOrientation;
    public LatLng lastLatLng;

    public void saveRefuelling(ArrayList<ST_EstacionesServicios> list) {
        // The flag is cleared and the dialog closed before saving, whether or not anything is
        // stored.
        this.refuelDialogShown = false;
        if (this.fuelStationDialog != null && this.fuelStationDialog.isShowing()) {
            this.fuelStationDialog.dismiss();
        }
        // A refuel is stored only when an amount above zero was chosen. Station data always comes
        // from the first list entry, so the list must then hold at least one station.
        if (this.refuelAmount > 0) {
            ST_Refueling refueling = new ST_Refueling();
            refueling.setUser(this.userId);
            refueling.set_direccion(list.get(0).get_direccion());
            refueling.set_latitud(list.get(0).get_latitud());
            refueling.set_localidad(list.get(0).get_localidad());
            refueling.set_longitud(list.get(0).get_longitud());
            refueling.set_municipio(list.get(0).get_municipio());
            refueling.set_provincia(list.get(0).get_provincia());
            refueling.set_rotulo(list.get(0).get_rotulo());
            // The stored date comes from refuelTimestamp, not from the moment of saving.
            refueling.set_fecha(DateFormat.format("dd/MM/yyyy  -  HH:mm:ss", new Date(this.refuelTimestamp)).toString());
            refueling.set_importe(this.refuelAmount);
            refueling.set_valoracion(this.rating);
            refueling.set_precio_gasolina_95(list.get(0).get_precio_gasolina_95());
            refueling.set_precio_gasolina_98(list.get(0).get_precio_gasolina_98());
            refueling.set_precio_gaseleo_A(list.get(0).get_precio_gaseleo_A());
            refueling.set_precio_nuevo_gasoleo_A(list.get(0).get_precio_nuevo_gasoleo_A());
            this.database.addRefueling(refueling);
        }
    }

    public void show112button() {
        Dialog dialog = new Dialog(this, R.style.MyDialogThemeException);
        dialog.setContentView(R.layout.emergencias_112);
        dialog.setTitle("\u00bfQuiere hacer una llamada de emergencia?");
        // Location fields are filled only when an address is known and neither coordinate is
        // exactly 0.0, which counts as "no fix".
        if (this.currentAddress != null && this.currentLatitude != 0.0 && this.currentLongitude != 0.0) {
            TextView ubicacionView = (TextView) dialog.findViewById(R.id.ubicacion_112);
            TextView latitudView = (TextView) dialog.findViewById(R.id.latitud_112);
            TextView longitudView = (TextView) dialog.findViewById(R.id.longitud_112);
            ubicacionView.setText(this.currentAddress);
            // Six decimals, e.g. 40.4167754 shows as "40.416775".
            latitudView.setText(new DecimalFormat("##.######").format(this.currentLatitude));
            longitudView.setText(new DecimalFormat("##.######").format(this.currentLongitude));
        }
        ImageView emergencyImage = (ImageView) dialog.findViewById(R.id.image_112);
        dialog.show();
        // A long press on the image calls the emergency number
        emergencyImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // 0 is PackageManager.PERMISSION_GRANTED. Without the CALL_PHONE permission the
                // long press does nothing.
                if (ContextCompat.checkSelfPermission(Viajes_Record_Viaje.this, "android.permission.CALL_PHONE") == 0) {
                    Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:112"));
                    Viajes_Record_Viaje.this.startActivity(intent);
                }
                // Returning true consumes the long press, so no ordinary click follows.
                return true;
            }
        });
    }

    public void showDialogFuelStation(ArrayList<ST_EstacionesServicios> list, int index) {
        this.refuelDialogShown = true;
        // Keeps the screen on for the refuel prompt while driving.
        this.wakeLock = commonFunctions.turnOnScreen(this.powerManager, 120);
        this.screenAwake = true;
        commonFunctions.PlayAudio(this, getResources().getString(R.string.event_refueling), false);
        this.fuelStationDialog = new Dialog(this, R.style.DialogMessage);
        this.fuelStationDialog.setContentView(R.layout.viajes_refueling);
        ((Button) this.fuelStationDialog.findViewById(R.id.eess_aceptar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Viajes_Record_Viaje viaje = Viajes_Record_Viaje.this;
                viaje.saveRefuelling(Viajes_Record_Viaje.getServiceStations(viaje));
                Viajes_Record_Viaje.getServiceStations(Viajes_Record_Viaje.this).clear();
                Viajes_Record_Viaje.setServiceStations(Viajes_Record_Viaje.this, null);
                Viajes_Record_Viaje.setTripSaved2(Viajes_Record_Viaje.this, false);
                Viajes_Record_Viaje.setLowBattery(Viajes_Record_Viaje.this, true);
            }
        });
        // Amount and rating are reset for every new dialog, so a value from an earlier station is
        // never saved again.
        this.refuelAmount = 0;
        this.rating = 0.0F;
        try {
            TextView direccionView = (TextView) this.fuelStationDialog.findViewById(R.id.Direccion);
            TextView cpView = (TextView) this.fuelStationDialog.findViewById(R.id.cp);
            TextView municipioView = (TextView) this.fuelStationDialog.findViewById(R.id.municipio);
            TextView provinciaView = (TextView) this.fuelStationDialog.findViewById(R.id.provincia);
            TextView nameView = (TextView) this.fuelStationDialog.findViewById(R.id.name);
            TextView horariosView = (TextView) this.fuelStationDialog.findViewById(R.id.horarios);
            ImageView logoView = (ImageView) this.fuelStationDialog.findViewById(R.id.logo);
            TextView importeView = (TextView) this.fuelStationDialog.findViewById(R.id.importe_repostaje);
            SeekBar seekBar = (SeekBar) this.fuelStationDialog.findViewById(R.id.seekBar);
            RatingBar ratingBar = (RatingBar) this.fuelStationDialog.findViewById(R.id.ratingBar);
            cpView.setText(list.get(index).get_cp());
            direccionView.setText(list.get(index).get_direccion());
            municipioView.setText(list.get(index).get_municipio());
            provinciaView.setText(list.get(index).get_provincia());
            nameView.setText(list.get(index).get_rotulo());
            horariosView.setText(list.get(index).get_horario());
            importeView.setText("0 \u20ac");
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                public int progress = 0;

                @Override
                public void onProgressChanged(SeekBar bar, int value, boolean fromUser) {
                    // The latest value is kept so onStopTrackingTouch can pass the amount chosen
                    // at release.
                    progress = value;
                    importeView.setText(String.valueOf(progress) + " \u20ac");
                }

                @Override
                public void onStopTrackingTouch(SeekBar bar) {
                    try {
                        String text = String.valueOf(bar.getProgress() + " \u20ac");
                        importeView.setText(text);
                        Viajes_Record_Viaje.setBrakeCount(Viajes_Record_Viaje.this, progress);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar bar) {}
            });
            ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar bar, float value, boolean fromUser) {
                    Viajes_Record_Viaje.setSmoothedOrientation(Viajes_Record_Viaje.this, value);
                }
            });
            logoView.setImageDrawable(commonFunctions.showLogoEESS(this, list.get(index).get_rotulo()));
            // Not cancelable: the accept button is the only way out, and it always runs the save
            // path.
            this.fuelStationDialog.setCancelable(false);
            this.fuelStationDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showResults(Bundle bundle) {
        this.isListening = false;
        float[] confidenceScores = bundle.getFloatArray("confidence_scores");
        ArrayList<String> results = bundle.getStringArrayList("results_recognition");
        try {
            // A null score or result array raises NullPointerException and is caught below. An
            // empty score array plays the speech error prompt instead.
            if (confidenceScores.length > 0) {
                String message = results.get(findMinIndex(confidenceScores)).toString();
                Log.i("TripRecorder", "Mesaje enviado: " + message);
                // Notifications are turned on for the send and turned off again at the end of
                // sendRoadEvent.
                commonFunctions.activateAllNotifications(this);
                sendRoadEvent(message);
            } else {
                commonFunctions.PlayAudio(this, getResources().getString(R.string.speech_error), false);
            }
        } catch (NullPointerException e) {
            Log.e("TripRecorder", "Exception: " + e.getMessage());
        }
        // Listening UI and POI type are reset whatever the outcome of recognition.
        this.recognitionProgressView.stop();
        this.recognitionProgressView.setVisibility(View.INVISIBLE);
        this.poiType = getResources().getString(R.string.POI_4);
        this.notificationImage.setImageDrawable(getBaseContext().getDrawable(R.drawable.notif_incident));
    }

    public final void updateCarPosition() {
        this.navigationButton.animate().rotation((float) this.bearing).start();
        // Animation only runs while a marker exists and the car is moving. At zero speed only the
        // navigation button rotates.
        if (this.currentMarker != null && this.currentSpeed > 0.0d) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (Viajes_Record_Viaje.getStartMarker(Viajes_Record_Viaje.this) != null) {
                        ValueAnimator valueAnimator = Viajes_Record_Viaje.this.pulseAnimator;
                        if (valueAnimator != null) {
                            // Cancel any running move first, so two animators never write the
                            // marker position and camera at the same time.
                            valueAnimator.cancel();
                        }
                        final LatLng from = Viajes_Record_Viaje.getStartMarker(Viajes_Record_Viaje.this).getPosition();
                        final LatLng to = new LatLng(Viajes_Record_Viaje.getGravityMagnitude(Viajes_Record_Viaje.this), Viajes_Record_Viaje.getAccelerationMagnitude(Viajes_Record_Viaje.this));
                        final float startingAngle = Viajes_Record_Viaje.getStartMarker(Viajes_Record_Viaje.this).getRotation();
                        final LatLngInterpolator latLngInterpolator = new LatLngInterpolator.LinearFixed();
                        Viajes_Record_Viaje.this.pulseAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
                        Viajes_Record_Viaje.this.pulseAnimator.setDuration(4500L);
                        Viajes_Record_Viaje.this.pulseAnimator.setInterpolator(new LinearInterpolator());
                        Viajes_Record_Viaje.this.pulseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(final ValueAnimator valueAnimator) {
                                    try {
                                        float v = valueAnimator.getAnimatedFraction();
                                        LatLng newPosition = latLngInterpolator.interpolate(v, from, to);
                                        Viajes_Record_Viaje.getStartMarker(Viajes_Record_Viaje.this).setPosition(newPosition);
                                        LatLng latLng = Viajes_Record_Viaje.this.lastLatLng;
                                        // The heading runs from the last animated position, or
                                        // from the start of this move on the first frame, to the
                                        // new point.
                                        Viajes_Record_Viaje.setBatteryLevel(Viajes_Record_Viaje.this, (float) SphericalUtil.computeHeading(latLng != null ? latLng : from, newPosition));
                                        // A lastOrientation of -1 means no earlier frame has set a
                                        // rotation, so the marker's own rotation is the starting
                                        // angle.
                                        float initialAnimationAngle = Viajes_Record_Viaje.this.lastOrientation != -1.0f ? Viajes_Record_Viaje.this.lastOrientation : startingAngle;
                                        Viajes_Record_Viaje viaje = Viajes_Record_Viaje.this;
                                        viaje.brakingDistance = Viajes_Record_Viaje.computeSmoothedValue(v, initialAnimationAngle, Viajes_Record_Viaje.getBatteryLevel(viaje));
                                        Viajes_Record_Viaje.getStartMarker(Viajes_Record_Viaje.this).setRotation(Viajes_Record_Viaje.this.brakingDistance);
                                        Viajes_Record_Viaje.getStartMarker(Viajes_Record_Viaje.this).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.auto_north));
                                        Viajes_Record_Viaje.getStartMarker(Viajes_Record_Viaje.this).setFlat(true);
                                        // The camera follows the car with the smoothed bearing and
                                        // a fixed 65.5 degree tilt. It keeps whatever zoom the
                                        // user has set.
                                        Viajes_Record_Viaje.getGoogleMap(Viajes_Record_Viaje.this).moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(newPosition).bearing(Viajes_Record_Viaje.this.brakingDistance).zoom(Viajes_Record_Viaje.getGoogleMap(Viajes_Record_Viaje.this).getCameraPosition().zoom).tilt(65.5f).build()));
                                        Viajes_Record_Viaje viaje2 = Viajes_Record_Viaje.this;
                                        // Saving the reached position and angle lets the next
                                        // frame, or the next animation, continue from here instead
                                        // of jumping back to the marker's start.
                                        viaje2.lastLatLng = newPosition;
                                        viaje2.lastOrientation = viaje2.brakingDistance;
                                    } catch (Exception ignored) {
                                    }
                                }
                            });
                        Viajes_Record_Viaje.this.pulseAnimator.start();
                    }
                }
            });
        }
    }

    public final void showGpsDisabledDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogThemeException);
        builder.setTitle(R.string.dialog_gps_deactivated);
        // Not cancelable, so the dialog stays up until the timer closes it.
        builder.setIcon(R.drawable.ic_my_location).setTitle(R.string.dialog_gps_deactivated).setMessage(R.string.dialog_message_gps_deactivated).setCancelable(false);
        final AlertDialog dialogoAlerta = builder.create();
        int ancho = getResources().getDisplayMetrics().widthPixels;
        dialogoAlerta.show();
        // The dialog takes 6/7 of the screen width, e.g. 1080 px gives 6480 / 7 = 925 px after
        // integer division. -2 is WRAP_CONTENT for the height.
        dialogoAlerta.getWindow().setLayout((ancho * 6) / 7, -2);
        final Timer endTime = new Timer();
        endTime.schedule(new TimerTask() {
            // Runs on the Timer's own thread after 10000 ms. It closes the dialog and ends
            // recording. Cancelling the timer lets that thread finish.
            @Override
            public void run() {
                dialogoAlerta.dismiss();
                endTime.cancel();
                Viajes_Record_Viaje.stopRecording(Viajes_Record_Viaje.this);
            }
        }, 10000L);
        Toast_Dynamic.informationMessage(this, getResources().getString(R.string.Toast_endTrip));
    }

    // Cycles through five record files and starts the next one after a short delay
    public final void startNextRecording() {
        int i = this.elapsedSeconds;
        // Record slots cycle 1..5: after 5 comes 1, and an initial 0 also gives 1. So at most five
        // record files are reused in turn.
        this.elapsedSeconds = i < 5 ? i + 1 : 1;
        Log.i("TripRecorder", "Grabando fichero: " + this.elapsedSeconds);
        this.lastCallNumber = getRecordFileName(this.elapsedSeconds);
        // Recording starts one second after the file name is chosen. The Handler posts to the
        // looper of the calling thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Viajes_Record_Viaje viaje = Viajes_Record_Viaje.this;
                viaje.cameraRecorder.start(Viajes_Record_Viaje.getTripState(viaje));
            }
        }, 1000L);
    }

    public final void saveTripState(int i) {
        SharedPreferences pref = getSharedPreferences("obnovia", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        long currentTime = System.currentTimeMillis();
        CharSequence dateTime = DateFormat.format("dd/MM/yyyy", new Date(currentTime));
        edit.putString("fechaViaje", dateTime.toString());
        edit.putInt("actualTripNumber", i);
        // The date is stored as dd/MM/yyyy and the start as epoch milliseconds, both from the same
        // clock reading. apply() writes in the background.
        edit.putBoolean("Viajando", this.isTripPaused);
        edit.putLong("ComienzoViaje", currentTime);
        edit.apply();
    }

    public final void sendRoadEvent(String roadEvent) {
        JSONObject jSONObject = new JSONObject();
        String region;
        List<Address> addresses = commonFunctions.getAddress(this.appContext, this.currentLatitude, this.currentLongitude);
        this.addresses = addresses;
        // The region is the locality in upper case without accents. It is "MADRID" when geocoding
        // finds no address, and "Error" when the locality is null.
        if (addresses.size() > 0) {
            try {
                if (commonFunctions.stripAccents(this.addresses.get(0).getLocality()) != null) {
                    region = commonFunctions.stripAccents(this.addresses.get(0).getLocality()).toUpperCase();
                } else {
                    region = commonFunctions.stripAccents(this.addresses.get(0).getLocality());
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
                region = "Error";
            }
        } else {
            region = "MADRID";
        }
        if (this.addresses != null) {
            try {
                jSONObject.put("msg", "road_event");
                jSONObject.put("event", roadEvent);
                jSONObject.put("region", region);
                jSONObject.put("latitude", String.valueOf(this.currentLatitude));
                jSONObject.put("longitude", String.valueOf(this.currentLongitude));
                jSONObject.put("user", this.userId);
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
            JSONObject jSONresponse = HTTP_Sync.RequestPOST("https://roadevents.example/envio-eventos-carretera", jSONObject);
            try {
                String estado = jSONresponse.getString("estado");
                String mensaje = jSONresponse.getString("mensaje");
                Log.i("TripRecorder", mensaje.toString());
                int statusCode;
                // A string switch compiled to hash codes: 49 and 50 are the hash codes of "1" and
                // "2", and equals() guards against collisions. So "1" maps to 0, "2" to 1, and any
                // other state to -1.
                switch (estado.hashCode()) {
                    case 49:
                        if (estado.equals("1")) {
                            statusCode = 0;
                            break;
                        }
                        statusCode = -1;
                        break;
                    case 50:
                        if (estado.equals("2")) {
                            statusCode = 1;
                            break;
                        }
                        statusCode = -1;
                        break;
                    default:
                        statusCode = -1;
                        break;
                }
                // Only state "1" plays the broadcast confirmation and drops an alert marker at the
                // current position. State "2" is only logged, and any other state, or a response
                // missing "estado" or "mensaje", does nothing.
                if (statusCode == 0) {
                    commonFunctions.PlayAudio(this, "notificaci\u00f3n enviada a todos los conductores", false);
                    showAlertMarker(new LatLng(this.currentLatitude, this.currentLongitude), "alerta", roadEvent.toLowerCase());
                } else if (statusCode == 1) {
                    Log.i("TripRecorder", roadEvent);
                }
            } catch (Exception e3) {
            }
        } else {
            Toast_Dynamic.errorMessage(this.appContext, "La notificaci\u00f3n no ha podido ser enviada");
        }
        // Runs on every path, so notifications are silenced again after each send attempt.
        commonFunctions.silentNotifications(this);
    }

    public final void showAlert(String description, int id) {
        // Shown only once data has loaded and while alertLayout is hidden, so a second alert never
        // restarts the slide-down.
        if (this.alertLayout.getVisibility() != View.VISIBLE && this.dataLoaded) {
            this.errorPanelShown = true;
            this.cameraLayout.setVisibility(View.VISIBLE);
            Animation slide_down = AnimationUtils.loadAnimation(this, R.anim.slide_down);
            this.cameraLayout.startAnimation(slide_down);
            ((TextView) findViewById(R.id.error_description)).setText(description);
            TextView numberAlert = (TextView) findViewById(R.id.error_number);
            ImageView picture = (ImageView) findViewById(R.id.error_image);
            // Ids 1 to 4 choose the counter and picture: acceleration, braking, speeding, curves.
            // Any other id keeps the previous number and picture.
            if (id == 1) {
                numberAlert.setText(new DecimalFormat("###").format(this.accelerationEvents));
                picture.setImageDrawable(getBaseContext().getDrawable(R.drawable.aceleracion));
            } else if (id == 2) {
                numberAlert.setText(new DecimalFormat("###").format(this.brakingEvents));
                picture.setImageDrawable(getBaseContext().getDrawable(R.drawable.frenazo));
            } else if (id == 3) {
                numberAlert.setText(new DecimalFormat("###").format(this.alertCount));
                picture.setImageDrawable(getBaseContext().getDrawable(R.drawable.exceso_velocidad));
            } else if (id == 4) {
                // The curves count is the sum of two counters, e.g. 3 + 2 shows "5".
                numberAlert.setText(new DecimalFormat("###").format(this.alertCount2 + this.eventCount));
                picture.setImageDrawable(getBaseContext().getDrawable(R.drawable.curvas));
            }
        }
    }
}
