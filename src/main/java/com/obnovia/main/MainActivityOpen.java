/*
 * Builds the app's home screen fragment. It inflates the main layout, stores the result of
 * chkDB("Trips") in noTrips, attaches listeners to the cards and buttons of that layout, and shows
 * or hides the recording and insurance sections. Many cards allow navigation only when the user is
 * signed in, when noTrips is not set, or when both fine and coarse location are granted; otherwise
 * they show a warning toast or a permission dialog, or do nothing. A long press on the start-trip
 * image runs a chain of GPS, permission and session checks before starting
 * LocationServiceOnDemand. While resumed, it listens on two event bus streams whose string values
 * toggle the fuel-station and speed-limit progress bars, and it cancels those subscriptions on
 * pause.
 */
package com.obnovia.main;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.obnovia.R;
import com.obnovia.provider.ObnoViaDatabase;
import com.obnovia.services.LocationServiceOnDemand;
import com.obnovia.utils.Views.Toast_Dynamic;
import com.obnovia.utils.common.EventBusRx;
import com.obnovia.utils.commonFunctions;

import java.util.Timer;
import java.util.TimerTask;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import static com.obnovia.utils.commonFunctions.checkOnlyGPS;
import static com.obnovia.utils.commonFunctions.getAppUserID;
import static com.obnovia.utils.commonFunctions.getInsuranceFirstTime;
import static com.obnovia.utils.commonFunctions.getNotificationStatus;
import static com.obnovia.utils.commonFunctions.getPersonPhoto;
import static com.obnovia.utils.commonFunctions.getsignStatus;
import static com.obnovia.utils.commonFunctions.showDialogPermission;
import static com.obnovia.utils.commonFunctions.showGPSDialog;

/**
 * The fields are public and are also reached through the static accessors below. rootView and
 * context are set only in onCreateView, so bindClickListeners, updateOptionalLayouts and every
 * listener depend on onCreateView having run first.
 */
public class MainActivityOpen extends Fragment  {

    public TextView wavyText;
    public TextView driveText;
    public View rootView;

    /**
     * These stay null until the first event arrives on the matching stream, when onResume's
     * subscribers look them up in rootView and store them here.
     */
    public ProgressBar gasolinerasProgress;
    public ProgressBar radaresProgress;
    /**
     * Both handles are assigned in onResume; onPause and onDetach call unsubscribe on each of
     * them.
     */
    public Subscription gasolinerasSubscription;
    public Subscription radaresSubscription;

    public Context context;
    /**
     * Read once in onCreateView and not refreshed in onResume. When true, the trips, statistics,
     * evolution and where-is-my-car cards show the no_trip_yet warning instead of opening their
     * screens.
     */
    public boolean noTrips;



    /**
     * Finds each view by id in rootView and attaches its listener, so rootView must already be
     * inflated and context set; onCreateView does both before calling this. A missing id would
     * make findViewById return null and the following setOnClickListener call throw.
     */
    public final void bindClickListeners(){

        // Both header texts open the same menu through the static MainActivity.ocMenu().
        wavyText = (TextView) rootView.findViewById(R.id.wavy);
        wavyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.obnovia.main.MainActivity.ocMenu();
            }
        });

        driveText = (TextView) rootView.findViewById(R.id.drive);
        driveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.obnovia.main.MainActivity.ocMenu();
            }
        });

        ImageView btnIniciarViaje;
        btnIniciarViaje = rootView.findViewById(R.id.inicia_viaje);
        btnIniciarViaje.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A short tap only shows the information dialog for 10000 ms; a trip is started
                // only through the long press below.
                showTimedInfoDialog(10000);
            }
        });

        // The checks run in this order, and the first one that fails stops the chain: GPS enabled,
        // both location permissions, a non-empty app user id, and then, only if notifications are
        // on, phone permissions. For example, with GPS on, location granted, a user id stored and
        // notifications off, the handler goes straight to triggerLocationService.
        btnIniciarViaje.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View arg0)
            {
                // If GPS is off, only the GPS dialog is shown and no permission or session check
                // runs.
                if (!checkOnlyGPS(context))
                {
                    showGPSDialog(context);
                }

                else
                {
                    // The permission prompt appears when either fine or coarse location is
                    // denied.
                    if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                            ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        showDialogPermission(context,
                                getResources().getString(R.string.dp_requesting_gps),
                                getResources().getString(R.string.txt_advise),
                                android.Manifest.permission.ACCESS_FINE_LOCATION);

                    }

                    else{
                        // A null id and an empty id are both treated as signed out and only
                        // produce the start_session toast.
                        if (getAppUserID(context) == null || getAppUserID(context).isEmpty()){
                            android.widget.Toast.makeText(context, R.string.start_session, android.widget.Toast.LENGTH_SHORT).show();
                        }
                        else{
                            // With notifications enabled, phone access is also required before the
                            // trip can start.
                            if (getNotificationStatus(context)) {
                                // The prompt appears only when all three phone permissions are
                                // denied; if any one of CALL_PHONE, READ_PHONE_STATE or
                                // ANSWER_PHONE_CALLS is granted, the check passes. The dialog
                                // itself requests ANSWER_PHONE_CALLS.
                                if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED &&
                                        ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED &&
                                        ContextCompat.checkSelfPermission(context, Manifest.permission.ANSWER_PHONE_CALLS) != PackageManager.PERMISSION_GRANTED) {

                                    showDialogPermission(context,
                                            getResources().getString(R.string.dp_requesting_telefono),
                                            getResources().getString(R.string.permisonTelefono),
                                            Manifest.permission.ANSWER_PHONE_CALLS);

                                }

                                else{
                                    // Location grants are checked again right before the service
                                    // starts; on this path the outer branch has already confirmed
                                    // them.
                                    if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                                            ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                                        triggerLocationService();
                                    }
                                }
                            }
                            else{
                                // With notifications off, phone permissions are not checked, and
                                // only the location grants decide whether the service starts.
                                if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                                        ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                                    triggerLocationService();
                                }
                            }
                        }
                    }
                }

                // Returning true consumes the long press, so Android does not also deliver the
                // short click that would open the info dialog.
                return true;

            }
        });

        // The same local variable is reassigned for each card below. The listeners never read it,
        // so each reassignment leaves the earlier bindings intact.
        CardView option = rootView.findViewById(R.id.miperfil);
        option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When the user is not signed in, the tap is ignored with no message.
                if (getsignStatus(context)) {
                    Intent vshow_profile = new Intent(context, ShowProfile.class);
                    // The stored person photo is passed under the "uriPhoto" extra for the profile
                    // screen.
                    vshow_profile.putExtra("uriPhoto", getPersonPhoto(context));
                    context.startActivity(vshow_profile);
                }

            }
        });

        option = rootView.findViewById(R.id.misviajes);
        option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This card needs both sign-in and trips. If the user is signed out the tap does
                // nothing, and if noTrips is set it shows the no_trip_yet warning.
                if (getsignStatus(context)) {
                    if (!noTrips){
                        Intent vSearchTrip = new Intent(context, Viajes_ListaViajesDia.class);
                        startActivity(vSearchTrip);
                    }else Toast_Dynamic.warningMessage(context, getResources().getString(R.string.no_trip_yet));
                }
            }
        });

        option = rootView.findViewById(R.id.estadisticas);
        option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getsignStatus(context)) {
                    if (!noTrips) {
                        Intent mIntent = new Intent(context, Puntuacion_Main.class);
                        startActivity(mIntent);
                    }
                    else Toast_Dynamic.warningMessage(context, getResources().getString(R.string.no_trip_yet));
                }
            }
        });

        option = rootView.findViewById(R.id.evolucion);
        option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the trips and statistics cards, this one checks only noTrips and not
                // sign-in status.
                if (!noTrips) {
                    Intent mIntent = new Intent(context, Viajes_EvolucionViajes.class);
                    startActivity(mIntent);
                }else Toast_Dynamic.warningMessage(context, getResources().getString(R.string.no_trip_yet));
            }
        });

        option = rootView.findViewById(R.id.presupuesto);
        option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This card and the next three open their activities with no sign-in, trip or
                // permission check.
                Intent mIntent = new Intent(context, Asesor_Mecanico_Main.class);
                startActivity(mIntent);
            }
        });
        option = rootView.findViewById(R.id.modelos_predictivos);
        option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(context, Talleres_Modelos_Predictivos.class);
                startActivity(mIntent);
            }
        });
        option = rootView.findViewById(R.id.seguimiento);
        option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(context, Talleres_Tracking_Options.class);
                startActivity(mIntent);
            }
        });
        option = rootView.findViewById(R.id.diagnostico);
        option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(context, Talleres_OBD_Codes.class);
                startActivity(mIntent);
            }
        });

        option = rootView.findViewById(R.id.gasolineras);
        option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // Both location grants are required. If either is missing, the GPS permission
                    // dialog requests ACCESS_FINE_LOCATION.
                    if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                            ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED){

                        // verifyFuelType is called before getFuel is read. The station list opens
                        // only when getFuel does not equal a single space; otherwise the tap ends
                        // here with nothing shown.
                        commonFunctions.verifyFuelType(context);
                        if (!commonFunctions.getFuel(context).equals(" "))
                        {
                            Intent mIntent = new Intent(context, Estaciones_Servicio.class);
                            startActivity(mIntent);
                        }
                    }
                    else{
                        showDialogPermission(context,
                                getResources().getString(R.string.dp_requesting_gps),
                                getResources().getString(R.string.txt_advise),
                                android.Manifest.permission.ACCESS_FINE_LOCATION);
                    }
            }
        });

        // The speed-limit, route calculation, parking and follow-me cards share the same rule:
        // with both location grants the activity opens, and otherwise the GPS permission dialog is
        // shown.
        option = rootView.findViewById(R.id.control_limites);
        option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    Intent mIntent = new Intent(context, Radares_Show_Available.class);
                    startActivity(mIntent);
                }
                else{
                    showDialogPermission(context,
                            getResources().getString(R.string.dp_requesting_gps),
                            getResources().getString(R.string.txt_advise),
                            android.Manifest.permission.ACCESS_FINE_LOCATION);
                }
            }
        });

        option = rootView.findViewById(R.id.calculo_trayecto);
        option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    Intent mIntent = new Intent(context, Calculation_Trip_Main.class);
                    startActivity(mIntent);
                }
                else{
                    showDialogPermission(context,
                            getResources().getString(R.string.dp_requesting_gps),
                            getResources().getString(R.string.txt_advise),
                            android.Manifest.permission.ACCESS_FINE_LOCATION);
                }
            }
        });

        option = rootView.findViewById(R.id.aparcamiento);
        option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    Intent mIntent = new Intent(context, Parking_Show_Available.class);
                    startActivity(mIntent);
                }
                else{
                    showDialogPermission(context,
                            getResources().getString(R.string.dp_requesting_gps),
                            getResources().getString(R.string.txt_advise),
                            android.Manifest.permission.ACCESS_FINE_LOCATION);
                }
            }
        });
        option = rootView.findViewById(R.id.dondeesta_micoche);
        option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Location permission is checked before sign-in and trips, so a signed-out user
                // without location access still sees the permission dialog.
                if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    if (getsignStatus(context)) {
                        if (!noTrips) {
                            Intent mIntent = new Intent(context, WhereIsMyCar.class);
                            startActivity(mIntent);
                        }
                        else Toast_Dynamic.warningMessage(context, getResources().getString(R.string.no_trip_yet));
                    }
                }
                else{
                    showDialogPermission(context,
                            getResources().getString(R.string.dp_requesting_gps),
                            getResources().getString(R.string.txt_advise),
                            android.Manifest.permission.ACCESS_FINE_LOCATION);
                }
            }
        });

        option = rootView.findViewById(R.id.sigueme);
        option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    Intent mIntent = new Intent(context, FollowMeMain.class);
                    startActivity(mIntent);
                }
                else{
                    showDialogPermission(context,
                            getResources().getString(R.string.dp_requesting_gps),
                            getResources().getString(R.string.txt_advise),
                            android.Manifest.permission.ACCESS_FINE_LOCATION);
                }
            }
        });

        option = rootView.findViewById(R.id.recording);
        option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // The player opens only when RecordedVideos reports at least one video; with zero the
            // tap does nothing. updateOptionalLayouts also hides this section in that case.
            if (commonFunctions.RecordedVideos(context)>0) {
                // The player receives the folder path "<app external files dir>/ObnoVia" rather
                // than a single file.
                String path = context.getExternalFilesDir(null).getAbsolutePath();
                String completePath = path + "/ObnoVia";

                Intent mIntent = new Intent(context, PlayVideoRecorded.class);
                mIntent.putExtra("Path", completePath);
                startActivity(mIntent);
            }
            }
        });
        option = rootView.findViewById(R.id.ofertas);
        option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(context, Tablon_Ofertas.class);
                startActivity(mIntent);
            }
        });
        option = rootView.findViewById(R.id.tablon_mensajes);
        option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(context, Tablon_Mensajes.class);
                startActivity(mIntent);
            }
        });

        option = rootView.findViewById(R.id.seguro_coche);
        option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When getInsuranceFirstTime returns false the presentation screen opens; once it
                // returns true, the tap goes straight to the questions.
                if (getInsuranceFirstTime(context) == false)
                {
                    Intent mIntent = new Intent(context, Insurance_presentation.class);
                    startActivity(mIntent);
                }
                else{
                    Intent mIntent = new Intent(context, Insurance_Questions.class);
                    startActivity(mIntent);
                }
            }
        });

    }

    /**
     * Builds the trip info dialog from the tripinfo layout with the transparent style, shows it,
     * and schedules its dismissal after duration milliseconds. The dialog is cancelable, so the
     * user can also close it sooner.
     */
    public final void showTimedInfoDialog(final int duration){

        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.DialgoTransparent);
        LayoutInflater inflater = getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.tripinfo, null);
        dialogBuilder.setView(dialogView);

        final TextView title = (TextView) dialogView.findViewById(R.id.title_info);
        final TextView message = (TextView) dialogView.findViewById(R.id.message_info);
        title.setText(R.string.txt_informacion);
        message.setText(R.string.txt_message_info);
        dialogBuilder.setCancelable(true);
        // show() creates, displays and returns the dialog, so the timer task can dismiss that
        // exact instance.
        final AlertDialog alert2 = dialogBuilder.show();
        Timer timer = new Timer();
        // A new Timer is created on each call, and the task cancels it after dismissing the
        // dialog, which ends the Timer's thread. With a duration of 10000, the dialog closes about
        // ten seconds after the tap.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                alert2.dismiss();
                timer.cancel();
            }
        }, duration);
    }

    // Start the on-demand location service
    public final void triggerLocationService()
    {
        // Any exception while starting the service is caught and only printed, so the caller does
        // not crash, but the trip may not start and the user gets no message.
        try{
            Intent intent = new Intent(context, LocationServiceOnDemand.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // start foreground service for android version >= 8.0
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O){
                // From API 26 a service started from the background must use
                // startForegroundService, and that service is expected to call startForeground
                // soon after. Older versions use startService.
                ContextCompat.startForegroundService(context, intent);
            }
            else{
                context.startService(intent);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Shows each optional section together with its companion view, or hides both with GONE so
     * they take no space. This runs from onCreateView and again from every onResume, so returning
     * from another screen picks up new recordings or a changed insurance flag.
     */
    public final void updateOptionalLayouts(){
        // hide layout and view if have no recorded video
        LinearLayout recordinglayout = (LinearLayout) rootView.findViewById(R.id.recording_layout);
        View recordinglayoutView = (View) rootView.findViewById(R.id.recording_layout_view);
        // Any count above zero shows the recording section; zero or a negative count hides it.
        int recording_status =  commonFunctions.RecordedVideos(context);
        if (recording_status>0){
            recordinglayoutView.setVisibility(View.VISIBLE);
            recordinglayout.setVisibility(View.VISIBLE);
        }else{
            recordinglayoutView.setVisibility(View.GONE);
            recordinglayout.setVisibility(View.GONE);
        }

        // hide layout and view if don't have insurance
        LinearLayout insurancelayout = (LinearLayout) rootView.findViewById(R.id.insurance_layout);
        View insurancelayoutView = (View) rootView.findViewById(R.id.insurance_layout_view);
        // Visibility follows getSeguro directly: true shows the insurance section and false hides
        // it.
        boolean status = commonFunctions.getSeguro(context);
        if (status == true){
            insurancelayoutView.setVisibility(View.VISIBLE);
            insurancelayout.setVisibility(View.VISIBLE);
        }else{
            insurancelayoutView.setVisibility(View.GONE);
            insurancelayout.setVisibility(View.GONE);
        }
    }


    /**
     * These static accessors read or write the fragment's fields, or call its methods, through an
     * explicit instance argument. The onResume subscribers use the progress-bar and root-view
     * accessors.
     */
    public static Context getAppContext(MainActivityOpen mainActivityOpen) {
        return mainActivityOpen.context;
    }

    public static void triggerLocationService(MainActivityOpen mainActivityOpen) {
        mainActivityOpen.triggerLocationService();
    }

    public static boolean isNoTrips(MainActivityOpen mainActivityOpen) {
        return mainActivityOpen.noTrips;
    }

    public static void showTimedInfo(MainActivityOpen mainActivityOpen, int i) {
        mainActivityOpen.showTimedInfoDialog(i);
    }

    public static ProgressBar getGasolinerasProgress(MainActivityOpen mainActivityOpen) {
        return mainActivityOpen.gasolinerasProgress;
    }

    /**
     * The setters store the bar and return the same bar, so the caller can use the result
     * directly.
     */
    public static ProgressBar setGasolinerasProgress(MainActivityOpen mainActivityOpen, ProgressBar progressBar) {
        mainActivityOpen.gasolinerasProgress = progressBar;
        return progressBar;
    }

    public static ProgressBar getRadaresProgress(MainActivityOpen mainActivityOpen) {
        return mainActivityOpen.radaresProgress;
    }

    public static ProgressBar setRadaresProgress(MainActivityOpen mainActivityOpen, ProgressBar progressBar) {
        mainActivityOpen.radaresProgress = progressBar;
        return progressBar;
    }

    public static View getRootView(MainActivityOpen mainActivityOpen) {
        return mainActivityOpen.rootView;
    }

    /**
     * Fragments need a public no-argument constructor so the system can recreate them; all setup
     * happens in onCreateView.
     */
    public MainActivityOpen() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching it to container, because the fragment framework
        // attaches the returned view itself.
        rootView = inflater.inflate(R.layout.new_main_fragment_open, container, false);
        this.context = getContext();
        ObnoViaDatabase db = new ObnoViaDatabase(this.context);

        // The database is queried once each time the view is created, and the result drives every
        // no_trip_yet check in the listeners.
        noTrips = db.chkDB("Trips");

        // Button listeners
        bindClickListeners();
        // Listeners are bound before the optional sections are shown or hidden; both steps need
        // only rootView and context, which are set above.
        updateOptionalLayouts();

        return rootView;
    }

    @Override
    public void onDetach() {
        // Both handles come from onResume and were already unsubscribed in onPause, which runs
        // before detach in the normal lifecycle.
        gasolinerasSubscription.unsubscribe();
        radaresSubscription.unsubscribe();
        super.onDetach();
    }

    @Override
    public void onPause() {
        // Stops progress-bar updates while the fragment is not in the foreground; onResume then
        // creates fresh subscriptions.
        gasolinerasSubscription.unsubscribe();
        radaresSubscription.unsubscribe();
        super.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();

        // Refreshes the optional sections each time the fragment returns to the foreground.
        updateOptionalLayouts();

        // A new subscription is made on every resume. On each emission the handler looks up
        // pbGasolineras in rootView, stores it through the static setter, and brings it in front
        // of its sibling views before setting its visibility.
        gasolinerasSubscription = EventBusRx.getInstance().Gasolineras
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String aBoolean) {

                        Log.i("obnovia", "Rx: Gasolineras");

                        setGasolinerasProgress(MainActivityOpen.this, (ProgressBar) getRootView(MainActivityOpen.this).findViewById(R.id.pbGasolineras));
                        getGasolinerasProgress(MainActivityOpen.this).bringToFront();

                        // Only the exact string "true" hides the bar; any other value, such as
                        // "false", shows it.
                        if (aBoolean.equals("true")) {
                            getGasolinerasProgress(MainActivityOpen.this).setVisibility(View.GONE);
                        }else getGasolinerasProgress(MainActivityOpen.this).setVisibility(View.VISIBLE);

                    }
                });

        // Follows the same pattern as the fuel-station stream, here driving the pbLimites bar of
        // the speed-limit card.
        radaresSubscription = EventBusRx.getInstance().Radares
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String aBoolean) {

                        Log.i("obnovia", "Rx: Radares");


                        setRadaresProgress(MainActivityOpen.this, (ProgressBar) getRootView(MainActivityOpen.this).findViewById(R.id.pbLimites));
                        getRadaresProgress(MainActivityOpen.this).bringToFront();

                        // As with the fuel-station bar, "true" hides this bar and every other
                        // value shows it.
                        if (aBoolean.equals("true")) {
                            getRadaresProgress(MainActivityOpen.this).setVisibility(View.GONE);
                        }else getRadaresProgress(MainActivityOpen.this).setVisibility(View.VISIBLE);

                    }
                });
    }

}
