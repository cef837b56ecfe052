package com.obnovia.main;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Address;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.messaging.FirebaseMessaging;
import com.obnovia.R;
import com.obnovia.external.duoNavigation.views.DuoDrawerLayout;
import com.obnovia.external.duoNavigation.views.DuoMenuView;
import com.obnovia.external.duoNavigation.widgets.DuoDrawerToggle;
import com.obnovia.external.startTutorial.TutorialItem;
import com.obnovia.external.startTutorial.tutorial.MaterialTutorialActivity;
import com.obnovia.main.CarData.CarUserData;
import com.obnovia.provider.ObnoViaDatabase;
import com.obnovia.services.BeaconDetectionService;
import com.obnovia.services.DownloadIntentService;
import com.obnovia.structures.obnovia.ST_Viajes_AcumulateTrips;
import com.obnovia.structures.obnovia.ST_Viajes_TripScore;
import com.obnovia.sync.SyncAdapter;
import com.obnovia.utils.BackEnd.HTTP_Async;
import com.obnovia.utils.Locale.LocaleHelper;
import com.obnovia.utils.Rate.RateMeMaybe;
import com.obnovia.utils.Views.RoundedImageView;
import com.obnovia.utils.Views.Toast_Dynamic;
import com.obnovia.utils.commonFunctions;
import com.obnovia.web.VolleySingleton;
import com.obnovia.workers.SyncData;
import com.obnovia.workers.UpdateEESS;
import com.obnovia.workers.UpdateRadares;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import unnamed.MenuAdapter;

public class MainActivity
        extends AppCompatActivity
        implements DuoMenuView.OnMenuClickListener
{
    /**
     * Replaced with a new adapter built from menuOptions on each setupMenu call, so any earlier
     * reference points to a stale adapter.
     */
    public MenuAdapter menuAdapter;
    public GoogleSignInClient googleClient;
    public Context context;
    public Fragment currentFragment;
    public Uri photoUrl;
    /**
     * 1000 * 3600 * 24 * 7 = 604,800,000 ms, seven days; the product still fits in an int before
     * widening to long.
     */
    public static final long EXPIRATION_TIME_MS = 1000 * 3600 * 24 * 7;
    /**
     * Static, so the static menu helpers below can reach the drawer without an activity reference;
     * it is null until onCreate builds it and holds the views of the most recently created
     * instance.
     */
    public static ViewHolder mWavyViewHolder;
    public FirebaseAnalytics mFirebaseAnalytics;
    public ObnoViaDatabase database;
    public String address = "";
    public String country = "";
    /**
     * Time in ms of the previous Back press, compared in onBackPressed for the press-twice-to-exit
     * rule.
     */
    public long lastBackPress;
    /**
     * Labels of the current drawer menu; positions passed to onOptionClicked index into this list,
     * so it must be replaced before setupMenu rebuilds the adapter.
     */
    public ArrayList<String> menuOptions;
    public double latitude, longitude;
    /**
     * Set by add_updateUsertoServer and read by its request parameters; "-1" marks a missing
     * statistic.
     */
    public String kilometers, travels, valoration;
    /**
     * Chosen by showChangeUser: 1 for the change-user dialog, 2 for the returning-user dialog, 0
     * for no dialog; the button handlers read it when clicked.
     */
    public int dialogState = 0;
    public NotificationManager notificationManager;
    public NotificationCompat.Builder notificationBuilder;
    public DownloadReceiver downloadReceiver;
    public FirebaseAuth firebaseAuth;
    public DuoDrawerToggle duoDrawerToggle;
    public FirebaseUser firebaseUser;
    /**
     * Both set asynchronously inside firebaseAuthWithGoogle before add_updateUsertoServer is
     * called, which sends them as reg_id and firebase_token.
     */
    public String idToken, fcmToken;
    public String uid = "";
    public RoundedImageView profileImage;
    public String displayName, email, accountId, appUserId;
    /**
     * Gates the dialog in showChangeUser; set in firebaseAuthWithGoogle from the comparison of the
     * Google account id with the stored app user id.
     */
    public boolean showChangeUser = false;
    /**
     * Language read at creation; onResume compares it with the current setting to decide whether
     * to recreate the activity.
     */
    public String language;

    public MainActivity()
    {
        this.lastBackPress = 0L;
        // Placeholder until onCreate chooses the open or closed fragment for the sign-in state.
        this.currentFragment = new MainActivityOpen();
        this.address = "";
        this.country = "";
        this.menuOptions = new ArrayList<>();
        this.latitude = 0.0;
        this.longitude = 0.0;
    }

    /**
     * Builds the tutorial slides from title, subtitle, colour and two drawable resources each;
     * runStartupChecks passes the list as a parcelable extra to the tutorial activity, and list
     * order is slide order.
     */
    public final ArrayList<TutorialItem> buildTutorialItems(Context context) {
        TutorialItem tab1 = new TutorialItem(
                R.string.slide_1_title,
                R.string.slide_1_subtitle,
                R.color.grey_600,
                R.drawable.tut_page_1_front,
                R.drawable.tut_page_1_background);

        TutorialItem tab2 = new TutorialItem(
                R.string.slide_2_title,
                R.string.slide_2_subtitle,
                R.color.material_orange_300,
                R.drawable.tut_page_2_front,
                R.drawable.tut_page_2_background);

        TutorialItem tab3 = new TutorialItem(
                R.string.slide_3_title,
                R.string.slide_3_subtitle,
                R.color.green_300,
                R.drawable.tut_page_3_foreground,
                R.drawable.tut_page_3_background);

        TutorialItem tab4 = new TutorialItem(
                R.string.slide_4_title,
                R.string.slide_4_subtitle,
                R.color.pink_color,
                R.drawable.tut_page_4_foreground,
                R.drawable.tut_page_4_background);

        TutorialItem tab5 = new TutorialItem(
                R.string.slide_5_title,
                R.string.slide_5_subtitle,
                R.color.grey_600,
                R.drawable.tut_page_5_foreground,
                R.drawable.tut_page_5_background);

        ArrayList<TutorialItem> items = new ArrayList<>();
        items.add(tab1);
        items.add(tab2);
        items.add(tab3);
        items.add(tab4);
        return items;
    }

    /**
     * Shortcut method to add a Fragment
     *
     * @param fragment {@link Fragment}
     */
    public final void addFragment(Fragment fragment, boolean backStack) {

        // add places the fragment over whatever the container holds; onCreate uses it while the
        // container is still empty, while later state changes use replaceFragment.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (backStack)
            ft.addToBackStack(null);
        ft.add(R.id.container, fragment).commit();
    }

    /**
     * Shortcut method to replace a Fragment
     *
     * @param fragment {@link Fragment}
     */
    public final void replaceFragment(Fragment fragment, boolean backStack) {

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (backStack)
            ft.addToBackStack(null);
        // replace removes fragments in the container before adding, so a sign-in or sign-out
        // switch leaves a single fragment there.
        ft.replace(R.id.container, fragment).commit();
    }

    public final void setupMenu()
    {
        // The adapter takes the current menuOptions, so callers assign menuOptions first and
        // select an item afterwards.
        menuAdapter = new MenuAdapter(menuOptions);
        mWavyViewHolder.menuView.setOnMenuClickListener(this);
        mWavyViewHolder.menuView.setAdapter(menuAdapter);
        // runOnUiThread runs the block at once when already on the main thread and posts it
        // otherwise, so the header views are touched only from the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<ST_Viajes_AcumulateTrips> acumulateTrips ;
                acumulateTrips = database.getAcumulatetripsByMonth("00","00");
                String kilometers;
                double dist2 = 0.0;
                if (acumulateTrips != null && acumulateTrips.size() > 0) {
                    // Stored distance divided by 1000 for the Km label; e.g. 12,345,670 becomes
                    // 12345.67, formatted with grouping as "12,345.67" (separators follow the
                    // default locale).
                    dist2 = acumulateTrips.get(0).getTripDistance() / 1000.0;
                    DecimalFormat totalKm = new DecimalFormat("##,###.##");
                    kilometers = totalKm.format(dist2);
                } else
                    kilometers = "0";

                // Name and email come from stored preferences, so the header fills in even before
                // firebaseAuthWithGoogle has the account data.
                mWavyViewHolder.usernameView.setText(commonFunctions.getPersonName(MainActivity.this));
                mWavyViewHolder.valorationView.setText("");
                mWavyViewHolder.emailMemberView.setTextSize(11);
                mWavyViewHolder.emailMemberView.setText(commonFunctions.getPersonEmail(MainActivity.this));

                mWavyViewHolder.kilometersView.setText(kilometers + " Km");
                float valVal = 0, valVal2 = 0;
                int valorationAll = 0;
                List<ST_Viajes_TripScore> tripScores = database.getScoreByMonth("00","00");
                // Average of all returned evaluations rounded to an int; e.g. 80, 90 and 95 sum to
                // 265, average 88.33, shown as "88". With no scores the header shows 100.
                int numberScore = tripScores.size();
                if (numberScore > 0) {
                    for (int i = 0; i < tripScores.size(); i++)
                        valVal = valVal + (float) tripScores.get(i).gettotalEvaluation();

                    valVal2 = valVal / (numberScore == 0 ? 1 : numberScore);
                    valorationAll = Math.round(valVal2);
                } else
                    valorationAll = 100;
                DecimalFormat format = new DecimalFormat("###");
                String valueVal = format.format(valorationAll);
                mWavyViewHolder.scoreView.setText(valueVal);

                // Membership tier from the distance value: up to 5000 bronze, above 5000 up to
                // 20000 silver, above 20000 gold; e.g. 12345.67 gives silver.
                if (dist2 <= 5000) {
                    mWavyViewHolder.typeMemberView.setText(R.string.bronce_member);
                    mWavyViewHolder.typeMemberView.setTextColor(ContextCompat.getColor(context, R.color.bronce_color));
                } else if (dist2 > 5000 && dist2 <= 20000) {
                    mWavyViewHolder.typeMemberView.setText(R.string.silver_member);
                    mWavyViewHolder.typeMemberView.setTextColor(ContextCompat.getColor(context, R.color.silver_color));
                } else {
                    mWavyViewHolder.typeMemberView.setText(R.string.gold_member);
                    mWavyViewHolder.typeMemberView.setTextColor(ContextCompat.getColor(context, R.color.gold_color));
                }
                mWavyViewHolder.valorationView.setText(getResources().getString(R.string.txtValoracion));

                // Photo loading errors are caught and printed so the rest of the header stays
                // filled in.
                try {
                    String foto = commonFunctions.getPersonPhoto(MainActivity.this);
                    if (foto != null) {
                        Glide.with(MainActivity.this).load(foto).into(profileImage);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Not cancellable. Accepting restarts the download from the given page, keeping the pages
     * already stored.
     */
    public void RequestDownloadDataAgain(final int page) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyDialogThemeException);
        builder.setCancelable(false);
        builder.setTitle(getResources().getString(R.string.dialog_errorDescarga));
        builder.setMessage(getResources().getString(R.string.dialog_errorDescargaMessage));
        builder.setPositiveButton( "Aceptar",
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Restarts the service from the failed page; startDownloadService also
                        // replaces the registered receiver so progress for the retry is still
                        // received.
                        startDownloadService(page);
                        dialogInterface.cancel();
                    }
                });

        AlertDialog alertDialog = builder.show();
        // Dialog buttons exist only after show(), so the colour is applied to the shown dialog
        // rather than the builder.
        Button buttonN = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (buttonN != null) {
            buttonN.setTextColor(ContextCompat.getColor(context, R.color.orange_500));
        }
    }

    /**
     * If acct is null, acct.getIdToken throws at once and the outer catch only records the sign-in
     * status; nothing else below runs.
     */
    public final void firebaseAuthWithGoogle(final GoogleSignInAccount acct) {
        try {

            AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);

            // The Firebase sign-in completes asynchronously; the profile, menu and user-change
            // steps after this chain run immediately without waiting for it.
            firebaseAuth.signInWithCredential(credential)
                    .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {

                            if (task.isSuccessful()) {
                                Log.d("roadpal", "linkWithCredential: Main success");
                                try {
                                    firebaseUser = task.getResult().getUser();
                                    // uid falls back to "" when the result has no user; the next
                                    // line still dereferences firebaseUser, and any exception
                                    // there is caught below.
                                    uid = firebaseUser != null ? firebaseUser.getUid() : "";
                                    // false asks for the cached ID token unless it has expired;
                                    // the messaging token is requested only after this succeeds.
                                    firebaseUser.getIdToken(false)
                                            .addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                                                @Override
                                                public void onComplete(@NonNull Task<GetTokenResult> task) {
                                                    if (task.isSuccessful()) {
                                                        idToken = task.getResult().getToken();

                                                        // Get token registration for push notifications
                                                        try {
                                                            FirebaseMessaging.getInstance().getToken()
                                                                    .addOnCompleteListener(new OnCompleteListener<String>() {
                                                                        @Override
                                                                        public void onComplete(@NonNull Task<String> task) {
                                                                            if (task.isSuccessful()) {
                                                                                fcmToken = task.getResult();
                                                                                // Runs only after both tokens are known, so server
                                                                                // registration and the profile post carry idToken
                                                                                // and fcmToken; if the messaging token task fails,
                                                                                // none of these steps run and the header stays as it
                                                                                // was.
                                                                                HTTP_Async.registroServidor(context, accountId, fcmToken, uid);
                                                                                add_updateUsertoServer();
                                                                                mWavyViewHolder.headerLayoutRelative.setVisibility(View.VISIBLE);
                                                                                commonFunctions.setGCM(context, fcmToken);
                                                                                // The GPS notice appears only at the end of a fully
                                                                                // successful sign-in chain.
                                                                                showGpsAdvice();
                                                                            }
                                                                        }
                                                                    });
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }
                                            })
                                            .addOnFailureListener(new OnFailureListener() {
                                                @Override
                                                public void onFailure(@NonNull Exception e) {
                                                    Log.d("roadpal", "Token failed from main thread single " + e.toString());
                                                }
                                            });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } else {
                                Log.w("roadpal", "linkWithCredential:failure", task.getException());
                            }
                        }
                    });

            displayName = acct.getDisplayName();
            email = acct.getEmail();
            accountId = acct.getId();
            photoUrl = acct.getPhotoUrl();
            appUserId = commonFunctions.getAppUserID(context);

            mWavyViewHolder.usernameView.setText(displayName);
            mWavyViewHolder.emailMemberView.setText(email);

            // Saves the account's name, email and photo before the menu is rebuilt, since
            // setupMenu reads name and email back from stored data.
            commonFunctions.updateSigningData(context,displayName,email,photoUrl);
            commonFunctions.updateSigningStatus(isSignedIn(),accountId, MainActivity.this);
            commonFunctions.updateSigningData(context,displayName,email,photoUrl);

            // appUserId was read before updateSigningStatus ran; a different Google account id
            // triggers the change-user flow with that earlier id.
            if (!accountId.equals(appUserId)) {
                showChangeUser = true;
                showChangeUser(appUserId);
            } else {
                showChangeUser = false;
            }

            // Switches to the signed-in menu and fragment; setupMenu then builds a fresh adapter
            // from the new labels and handleDrawer re-attaches the toggle.
            menuOptions = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.menuOptions)));
            currentFragment = new MainActivityOpen();
            replaceFragment(currentFragment,false);
            menuAdapter.setItemSelected(0, true);
            setTitle(menuOptions.get(0));

            setupMenu();
            handleDrawer();

        } catch (Exception e) {
            e.printStackTrace();
            commonFunctions.updateSigningStatus(isSignedIn(),accountId, MainActivity.this);
        }
    }

    public final void runStartupChecks()
    {
        // Checks the Trips table in the local database before any other startup step.
        database.chkDB("Trips");

        // The tutorial repeats on each start until onActivityResult sees request code 1234 with
        // RESULT_OK and stores the flag.
        if (commonFunctions.getTutorial(context) == false) {
            Intent intent = new Intent(this, MaterialTutorialActivity.class);
            intent.putParcelableArrayListExtra("tutorial_items", buildTutorialItems(context));
            startActivityForResult(intent, 1234);
        }

        if (commonFunctions.getNotificationStatus(context)) {
            if (!commonFunctions.isNotificationServiceEnabled(context))
                commonFunctions.buildNotificationServiceAlertDialog(context);
        }

        if (commonFunctions.getNotificationStatus(context))
        {
            // Battery optimisation exemptions exist from API 23, so older devices skip the doze
            // prompt.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String packageName = context.getPackageName();
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                if (!pm.isIgnoringBatteryOptimizations(packageName))
                    commonFunctions.askForDozeModePermission(context);
            }
        }

        String beaconSelected = commonFunctions.getBeaconRegistered(context);
        Log.e("roadpal", "Beacon Selected: " + beaconSelected);

        // A registered beacon starts the detection service unless it is already running; an empty
        // registration stops it.
        if (!beaconSelected.equals("")) {
            if (!commonFunctions.isServiceRunning(BeaconDetectionService.class,MainActivity.this)) {
                startService(new Intent(context, BeaconDetectionService.class));
                Log.i("roadpal", "Beacon Service Started for: " + beaconSelected);
            } else {
                Log.i("roadpal", "Beacon Service Already Running for " + beaconSelected);
            }
        } else {
            stopService(new Intent(context, BeaconDetectionService.class));
            Log.i("roadpal", "Beacon Service Stopped for: " + beaconSelected);
        }

        // Each job is enqueued under a unique name with KEEP, so an existing schedule is left
        // untouched even if the check above misses it; intervals are 72 hours here, 24 for the
        // second job and 12 for the third.
        if (!commonFunctions.isWorkScheduled("RadaresNew",context)) {
            try {
                // All three jobs need a connected network and a battery that is not low, and none
                // needs charging or free storage.
                Constraints constraints = new Constraints.Builder()
                        .setRequiresCharging(false)
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .setRequiresBatteryNotLow(true)
                        .setRequiresStorageNotLow(false)
                        .build();

                PeriodicWorkRequest periodicWork =
                        new PeriodicWorkRequest.Builder(UpdateRadares.class, 72, TimeUnit.HOURS)
                                .setConstraints(constraints)
                                .addTag("RadaresNew")
                                .build();
                WorkManager.getInstance(this).enqueueUniquePeriodicWork("RadaresNew", ExistingPeriodicWorkPolicy.KEEP, periodicWork);
            } catch (Exception e) {
                // A failure is only logged, so the next job is still scheduled.
                Log.e("roadpal", e.toString());
            }
        }

        if (!commonFunctions.isWorkScheduled("EESSNew",context)) {
            try {
                Constraints constraints = new Constraints.Builder()
                        .setRequiresCharging(false)
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .setRequiresBatteryNotLow(true)
                        .setRequiresStorageNotLow(false)
                        .build();

                PeriodicWorkRequest periodicWork =
                        new PeriodicWorkRequest.Builder(UpdateEESS.class, 24, TimeUnit.HOURS)
                                .setConstraints(constraints)
                                .addTag("EESSNew")
                                .build();
                WorkManager.getInstance(this).enqueueUniquePeriodicWork("EESSNew", ExistingPeriodicWorkPolicy.KEEP, periodicWork);
            } catch (Exception e) {
                Log.e("roadpal", e.toString());
            }
        }

        if (!commonFunctions.isWorkScheduled("SyncDataNew",context))
        {
            try {
                Constraints constraints = new Constraints.Builder()
                        .setRequiresCharging(false)
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .setRequiresBatteryNotLow(true)
                        .setRequiresStorageNotLow(false)
                        .build();

                PeriodicWorkRequest periodicWork =
                        new PeriodicWorkRequest.Builder(SyncData.class, 12, TimeUnit.HOURS)
                                .setConstraints(constraints)
                                .addTag("SyncDataNew")
                                .build();
                WorkManager.getInstance(this).enqueueUniquePeriodicWork("SyncDataNew", ExistingPeriodicWorkPolicy.KEEP, periodicWork);
            } catch (Exception e) {
                Log.e("roadpal", e.toString());
            }
        }

        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // The permission check runs on the main thread because it may show dialogs.
                commonFunctions.verify_Extra_Permissions(context);
            }
        });

        commonFunctions.startPowerSaverIntent(context);
    }

    /**
     * Looks up the drawer and header views once; it must be built after setContentView, and it
     * also stores the profile image view in the activity field.
     */
    public class ViewHolder
    {
        public RelativeLayout headerLayoutRelative;
        public DuoDrawerLayout drawerLayout;
        public DuoMenuView menuView;
        public TextView usernameView;
        public TextView emailMemberView;
        public TextView kilometersView;
        public TextView scoreView;
        public TextView typeMemberView;
        public TextView valorationView;

        public ViewHolder()
        {
            this.drawerLayout = MainActivity.this.findViewById(R.id.drawer);
            // The menu view is taken from the drawer layout, not looked up by id.
            this.menuView = this.drawerLayout.getMenuView();
            this.headerLayoutRelative = MainActivity.this.findViewById(R.id.duo_vh);
            this.usernameView = MainActivity.this.findViewById(R.id.username);
            this.emailMemberView = MainActivity.this.findViewById(R.id.email_member);
            this.kilometersView = MainActivity.this.findViewById(R.id.Kilometers);
            this.scoreView = MainActivity.this.findViewById(R.id.Score);
            this.typeMemberView = MainActivity.this.findViewById(R.id.Type_member);
            this.valorationView = MainActivity.this.findViewById(R.id.valoracion);
            MainActivity.this.profileImage = MainActivity.this.findViewById(R.id.contact_uri);

        }
    }

    /**
     * Only a SUCCESS result creates googleClient; when Play services need an update a message is
     * shown, and any other state leaves googleClient null so startSignIn shows a warning instead.
     */
    public final void initGoogleSignIn() {

        GoogleApiAvailability av = GoogleApiAvailability.getInstance();
        int msg = av.isGooglePlayServicesAvailable(context);

        switch (msg) {
            case ConnectionResult.SUCCESS:
                try {
                    // Requesting an ID token is what lets firebaseAuthWithGoogle build a Firebase
                    // credential from the Google account; email and profile fill the header and
                    // user record.
                    GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                            .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
                            .requestEmail()
                            .requestProfile()
                            .build();

                    googleClient = GoogleSignIn.getClient(MainActivity.this, gso);
                } catch (Exception e) {
                    Log.e("roadpal", e.toString());
                }
                break;

            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                commonFunctions.googleMessage(context);
                break;

            default:
                break;
        }
    }

    public final void startSignIn() {
        if (googleClient != null) {
            // Request code 9001 routes the result to firebaseAuthWithGoogle through
            // onActivityResult.
            startActivityForResult(googleClient.getSignInIntent(), 9001);
        } else {
            Toast_Dynamic.warningMessage(context, "Autenticación no realizada");
        }
    }

    public final void signOut() {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Does nothing when no Google account is signed in.
                    if (!isSignedIn())
                        return;

                    googleClient.signOut().addOnCompleteListener(MainActivity.this,
                            new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {

                                    // After the Google sign-out completes, the drawer is closed,
                                    // the header hidden and the closed menu and fragment
                                    // installed.
                                    mWavyViewHolder.drawerLayout.closeDrawer();
                                    mWavyViewHolder.headerLayoutRelative.setVisibility(View.GONE);
                                    menuOptions = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.menuOptionsClose)));
                                    setTitle(menuOptions.get(0));
                                    currentFragment = new MainActivityClose();
                                    replaceFragment(currentFragment, false);
                                    menuAdapter.setItemSelected(0, true);
                                    // Clears the stored acceptance of terms and privacy policy, so
                                    // informUser shows the checkboxes again and the signed-out
                                    // menu refuses sign-in until both are accepted.
                                    commonFunctions.updatePoliticaPrivacidad(false, context);
                                    commonFunctions.updateTerminosCondiciones(false, context);
                                    setupMenu();
                                    handleDrawer();
                                    // Firebase sign-out runs last, after the interface has been
                                    // reset.
                                    firebaseAuth.signOut();
                                }
                            });
                }
            });}
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public final void showAboutDialog(){
        String htmlAsString;
        String versionCode = "";
        String language = LocaleHelper.getLanguage(context);

        // The Spanish text includes the installed version name; the other language branch prints
        // the label without a version.
        if (language.equals("es")) {
            try
            {
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(getPackageName(),0);
                versionCode = pInfo.versionName;
            }
            catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            htmlAsString = "Versión: " +  versionCode + "<br /><br />" + getResources().getString(R.string.dialog_acerca_de)
                         + "<br /><br />" + "<a href=\"https://play.google.com/store/apps/details?id=com.obnovia\">VALORAR</a><br /><br />"
                         + "<br /><a href=\"https://roadpal.example/politica-de-privacidad/\">Protección de Datos</a><br /><br />"
                         + "<a href=\"https://roadpal.example/preguntas-y-respuestas/\">Preguntas y Respuestas</a><br /><br />"
                         + "<a href=\"https://roadpal.example/software-libre//\">Licencias de Software Libre</a><br />";
        } else {
            htmlAsString = "Versión: " +  "<br /><br />" + getResources().getString(R.string.dialog_acerca_de)
                    + "<br /><br />" + "<a href=\"https://play.google.com/store/apps/details?id=com.obnovia\">Rate Us</a><br /><br />"
                    + "<br /><a href=\"https://roadpal.example/politica-de-privacidad/\">Data Protection</a><br /><br />"
                    + "<a href=\"http://www.roadpal.example/index.php/preguntas-y-respuestas/\">FAQs</a><br /><br />"
                    + "<a href=\"http://www.roadpal.example/index.php/software-libre/\">Open Source Licenses</a><br />";
        }

        Spanned htmlAsSpanned;
        // From API 24 fromHtml needs a mode flag; older versions use the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            htmlAsSpanned = Html.fromHtml(htmlAsString, Html.FROM_HTML_MODE_LEGACY); // for 24 api and more
        } else {
            htmlAsSpanned = Html.fromHtml(htmlAsString); // or for older api
        }

        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this, R.style.DialogMessage);
        builder.setTitle(R.string.action_acerca_de);
        builder.setIcon(R.drawable.nav_icon);
        builder.setMessage(htmlAsSpanned);
        // Not cancellable, so only the close button dismisses the dialog.
        builder.setCancelable(false);

        builder.setPositiveButton(R.string.cerrar,
                new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.cancel();
                        }
                    });

        builder.create();
        AlertDialog alertDialog = builder.show();

        // The message view exists only after show(); it is centred and given LinkMovementMethod so
        // the anchors in the text open when tapped.
        TextView textView = alertDialog.findViewById(android.R.id.message);
        textView.setGravity(Gravity.CENTER);

        textView = alertDialog.findViewById(android.R.id.message);
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        Button buttonN = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (buttonN != null) {
            buttonN.setTextColor(ContextCompat.getColor(context, R.color.orange_500));
        }
    }

    public final void showDownloadNotification() {
        // Prepare intent which is triggered if the
        // notification is selected

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        String notification_channel_id = "Download_Channel";
        // Notification channels exist from API 26; creating the same channel id again does not
        // create a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(notification_channel_id, notification_channel_id, importance);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        Intent intent = new Intent(this, MainActivity.class);
        // FLAG_IMMUTABLE is needed when targeting API 31 and later; FLAG_ONE_SHOT lets the intent
        // be used once.
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        // The builder is kept in a field because DownloadReceiver updates its text and progress
        // and re-posts it.
        notificationBuilder = new NotificationCompat.Builder(this, notification_channel_id)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setWhen(System.currentTimeMillis())
                .setOngoing(true)
                .setContentIntent(pIntent)
                .setContentTitle("Sincronización Usuario")
                .setContentText("Descarga en curso")
                .setSmallIcon(android.R.drawable.stat_sys_download);

        Notification notification = notificationBuilder.build();
        notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_INSISTENT;

        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (mNotifyMgr != null) {
            // Id 1337 is also used by DownloadReceiver, so its updates replace this notification
            // rather than adding new ones.
            mNotifyMgr.notify(1337, notificationBuilder.build());
        }

        // When the service is already running only a warning appears; otherwise the download
        // starts from page 0.
        if (commonFunctions.isServiceRunning(DownloadIntentService.class, MainActivity.this)) {
            Toast_Dynamic.warningMessage(this, getResources().getString(R.string.toast_download_inprogress));
        } else {
            startDownloadService(0);
        }
    }

    public final void showRateDialog() {

        // Configures the rating prompt's minimums, texts, buttons and icon, then run() hands
        // control to the helper.
        RateMeMaybe rmm = new RateMeMaybe(this);
        rmm.setPromptMinimums(10, 2, 1, 1);
        rmm.setDialogMessage("Parece que te gusta está aplicación, la has utilizado %totalLaunchCount% veces!\n" +
                "sería genial si tomases unos segundos para valorarla en Google Play");
        rmm.setDialogTitle("Valorar RoadPal");
        rmm.setPositiveBtn("Valorar ahora");
        rmm.setNegativeBtn("Ahora No");
        rmm.setNeutralBtn("Nunca");
        rmm.setIcon(R.drawable.nav_icon);
        rmm.run();
    }

    /**
     * Without a network this only shows an error toast; no service starts and no receiver is
     * registered. Each call unregisters any receiver from an earlier call, then registers a new
     * DownloadReceiver that is not exported and stores it in downloadReceiver. Only the receiver
     * held in that field is unregistered when the download finishes or the activity is destroyed.
     * lastPage is 0 for a fresh download and the failed page for a retry.
     */
    public final void startDownloadService(int lastPage) {
        if (commonFunctions.checkNetworkConnection(this)) {
            Intent msgIntent = new Intent(this, DownloadIntentService.class);
            // The service reads the user id and starting page from these extras.
            msgIntent.putExtra("user", commonFunctions.getAppUserID(this));
            msgIntent.putExtra("page", lastPage);
            startService(msgIntent);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.obnovia.download.start");
            intentFilter.addAction("com.obnovia.download.progress");
            intentFilter.addAction("com.obnovia.download.error");
            intentFilter.addAction("com.obnovia.download.finish");
            // The previous receiver is unregistered before the field is overwritten, so an earlier
            // registration is not left behind.
            unregisterDownloadReceiver();
            downloadReceiver = new DownloadReceiver();
            // RECEIVER_NOT_EXPORTED means only broadcasts from this app reach the receiver.
            ContextCompat.registerReceiver(this, downloadReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        } else
            Toast_Dynamic.errorMessage(this, getResources().getString(R.string.toast_network_not_available));
    }

    /**
     * Gathers device details, accumulated trip statistics, score and last location, then posts
     * them as a form to the user endpoint through the shared Volley queue.
     */
    public void add_updateUsertoServer() {
        final String androidId = Settings.Secure.getString(ObnoVia.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        final Date currentTime = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        final String dateTime = sdf.format(currentTime);
        final int androidSDK = Build.VERSION.SDK_INT;
        final String manufacture = Build.MANUFACTURER;
        final String androidModel = Build.MODEL;
        final String androidProduct = Build.PRODUCT;
        final String deviceDesc = androidModel + " (" + androidProduct + ")";

        List<ST_Viajes_AcumulateTrips> acumulateTrips ;
        // A null list leaves kilometers and travels unchanged; an empty one sets both to "-1",
        // which getParams leaves out of the form.
        acumulateTrips = database.getAcumulatetripsByMonth("00","00");
        if (acumulateTrips != null) {
            if (acumulateTrips.size() > 0) {
                // Distance divided by 1000 and formatted without decimals; e.g. 8,400,000 becomes
                // "8400", and a total of 37 trips becomes "37".
                Double dk = acumulateTrips.get(0).getTripDistance() / 1000.0;
                DecimalFormat df = new DecimalFormat("#0");
                kilometers = df.format(dk);
                df = new DecimalFormat("##");
                travels = df.format(acumulateTrips.get(0).getTotalTrips());
            } else {
                DecimalFormat df = new DecimalFormat("#0");
                kilometers = df.format(-1);
                df = new DecimalFormat("##");
                travels = df.format(-1);
            }
        }

        float valVal = 0, valVal2 = 0;
        List<ST_Viajes_TripScore> tripScores = database.getScoreByMonth("00","00");
        if (tripScores != null) {
            if (tripScores.size() > 0) {
                for (int i = 0; i < tripScores.size(); i++)
                    valVal = valVal + (float) tripScores.get(i).gettotalEvaluation();

                // Rounded mean of the evaluations; e.g. 70 and 85 give 77.5, sent as "78". No
                // scores gives "-1", which getParams replaces with "0".
                valVal2 = valVal / tripScores.size();
                DecimalFormat df = new DecimalFormat("###");
                valoration = df.format(Math.round(valVal2));
            } else {
                DecimalFormat df = new DecimalFormat("###");
                valoration = df.format(-1);
            }
        }

        LatLng position = commonFunctions.getBestLastKnownLocationLatLng(this);
        if (position != null) {
            this.latitude = position.latitude;
            this.longitude = position.longitude;
            List<Address> addresses = commonFunctions.getAddress(context, latitude, longitude);
            if (addresses != null && addresses.size() > 0) {
                // Keeps the first two comma-separated parts of the first address line; e.g. "Main
                // St 1, Town, Country" becomes "Main St 1,  Town", with two spaces because the
                // second part keeps its leading space.
                if (addresses.get(0).getAddressLine(0).contains(",")) {
                    String[] direccion = addresses.get(0).getAddressLine(0).split(",");
                    address = direccion[0] + ", " + direccion[1];
                } else {
                    address = addresses.get(0).getAddressLine(0);
                }
                // The country parameter is filled from the address's locality.
                country = addresses.get(0).getLocality();
            }
        }

        Request<?> request = new StringRequest(Request.Method.POST, "https://backend.roadpal.example/insert_usuario",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObj = new JSONObject(response);
                            String estado = jsonObj.getString("estado");
                            String mensaje = jsonObj.getString("mensaje");
                            String datos = jsonObj.getString("id");
                            // The server reports success when estado is "1"; other values are
                            // logged with mensaje and id.
                            if (estado.equals("1")) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                    }
                                });
                            } else {
                                Log.e("roadpal", "Error updating User: " + mensaje + datos);
                                runOnUiThread(new Runnable() { @Override public void run() {} });
                            }
                        } catch (Exception e) {
                            // A response that is not JSON, or lacks any of the three keys, lands
                            // here and shows the registration error toast on the main thread.
                            Log.e("roadpal", e.getMessage());
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast_Dynamic.errorMessage(context, MainActivity.this.getResources().getString(R.string.toast_error_registering));
                                }
                            });
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("roadpal", "add_update server");
                Log.d("roadpal", error.toString());
            }
        }) {
            @Override
            public HashMap<String, String> getParams() {
                HashMap<String, String> hashMap = new HashMap<>();
                try {
                    String appVersionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;

                    hashMap.put("user_id", accountId);
                    hashMap.put("name", displayName);
                    hashMap.put("email", email);
                    hashMap.put("photo", photoUrl != null ? photoUrl.toString() : "");
                    hashMap.put("msisdn", commonFunctions.getPersonPhone(context));
                    hashMap.put("date_profile", dateTime);
                    hashMap.put("updated_at", dateTime);
                    hashMap.put("device_type", manufacture);
                    hashMap.put("os_version", String.valueOf(androidSDK));
                    hashMap.put("unique_id", androidId);
                    hashMap.put("device_model", deviceDesc);
                    // The "-1" markers drop kilometers and travels from the form; a missing
                    // valoration is sent as "0".
                    if (!kilometers.equals("-1")) hashMap.put("kilometers", kilometers);
                    if (!travels.equals("-1")) hashMap.put("travels", travels);
                    if (!valoration.equals("-1") && !valoration.isEmpty())
                        hashMap.put("valoration", valoration);
                    else
                        hashMap.put("valoration", new DecimalFormat("#0").format(0));

                    hashMap.put("model_vehicle", commonFunctions.getVehicleModel(context));
                    hashMap.put("reg_id", fcmToken);
                    hashMap.put("firebase_token", idToken);
                    hashMap.put("km_vehicle", commonFunctions.getKilometers(context));
                    hashMap.put("fuel_vehicle", commonFunctions.getFuel(context));
                    hashMap.put("plate_vehicle", commonFunctions.getMatricula(context));
                    hashMap.put("vin_vehicle", commonFunctions.getBastidor(context));
                    hashMap.put("app_version", appVersionName);
                    // DecimalFormat follows the default locale, so a comma decimal separator is
                    // turned into a dot; e.g. 40.416775 formatted as "40,416775" is sent as
                    // "40.416775".
                    hashMap.put("latitude", new DecimalFormat("##.######").format(latitude).replace(",", "."));
                    hashMap.put("longitude", new DecimalFormat("##.######").format(longitude).replace(",", "."));
                    hashMap.put("address", address);
                    hashMap.put("country", country);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                return hashMap;
            }
        }.setRetryPolicy(new DefaultRetryPolicy(2500, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        VolleySingleton.getInstance(context).addToRequestQueue(request);
    }

    @Override public void attachBaseContext(Context newBase)
    {
        try {
            // Wraps the base context with the chosen locale so resources load in that language.
            super.attachBaseContext(LocaleHelper.onAttach(newBase, Locale.getDefault().getLanguage()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a non-cancellable GPS notice; acknowledging it closes the drawer 500 ms later.
     */
    public final void showGpsAdvice()
    {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this, R.style.DialogMessage);
        builder.setTitle(R.string.txt_legal_advise);
        builder.setIcon(R.drawable.nav_icon);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.setMessage(Html.fromHtml(getResources().getString(R.string.txt_advise_gps), Html.FROM_HTML_MODE_LEGACY));
        } else {
            //noinspection deprecation
            builder.setMessage(Html.fromHtml(getResources().getString(R.string.txt_advise_gps)));
        }
        builder.setCancelable(false);
        builder.setPositiveButton("Lo Entiendo",
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The Handler is created on the main thread inside the click, so the
                        // delayed close runs there.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mWavyViewHolder.drawerLayout.closeDrawer();
                            }
                        }, 500);
                    }
                });
        builder.show();
    }

    public static void closeMenu()
    {
        // These static helpers act on the shared view holder and throw if called before onCreate
        // has built it.
        mWavyViewHolder.drawerLayout.closeDrawer();
    }

    public static void ocMenu()
    {
        // Toggles the drawer: closes it when open, otherwise opens it.
        if (mWavyViewHolder.drawerLayout.isDrawerOpen())
            mWavyViewHolder.drawerLayout.closeDrawer();
        else
            mWavyViewHolder.drawerLayout.openDrawer();
    }

    public static void openMenu()

    {
        mWavyViewHolder.drawerLayout.openDrawer();
    }

    public void handleDrawer() {
        // A new toggle replaces the drawer listener on each call, and syncState aligns its
        // indicator with the drawer's current state.
        duoDrawerToggle = new DuoDrawerToggle(MainActivity.this,
                mWavyViewHolder.drawerLayout,
                R.string.abierto,
                R.string.cerrado);
        mWavyViewHolder.drawerLayout.setDrawerListener(duoDrawerToggle);
        duoDrawerToggle.syncState();
    }

    /**
     * Shows a sign-in dialog with consent checkboxes; the sign-in button proceeds only when both
     * terms and privacy policy are accepted now or were already stored as accepted.
     */
    public void informUser() {

        boolean tc = commonFunctions.getTerminmosCondiciones(context);
        boolean pp = commonFunctions.getPoliticaPrivacidad(context);

        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this, R.style.DialogMessage);
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialoglayout = inflater.inflate(R.layout.activity_login, null);

        builder.setView(dialoglayout);

        TextView messageAsTextView = dialoglayout.findViewById(R.id.message);
        String user = commonFunctions.getAppUserID(context);
        // An empty, null or shorter-than-10-character stored user id selects the first message,
        // any other id the second.
        if (user == null || user.isEmpty() || user.length() < 10)
            messageAsTextView.setText(R.string.informUserMessage_1);
        else
            messageAsTextView.setText(R.string.informUserMessage_2);

        Button signInButton = dialoglayout.findViewById(R.id.google_sign_in_button);
        final TextView informacionTextView = dialoglayout.findViewById(R.id.information);
        final CheckBox termCondCheckBox = dialoglayout.findViewById(R.id.tc);
        final CheckBox PoliPriCheckBox = dialoglayout.findViewById(R.id.pp);

        informacionTextView.setClickable(true);
        informacionTextView.setMovementMethod(LinkMovementMethod.getInstance());

        String text;
        // When both consents are already stored, the checkboxes are hidden and only the links are
        // shown; otherwise the checkboxes appear pre-set to the stored values.
        if (tc && pp){
            text = "RoadPal\n<a href=\"https://roadpal.example/terminos-y-condiciones/\">Términos y Condiciones</a>" + " y "
                 + "<a href=\"https://roadpal.example/politica-de-privacidad/\">Políticas de Privacidad</a>" + "";
            termCondCheckBox.setVisibility(View.GONE);
            PoliPriCheckBox.setVisibility(View.GONE);
        } else {
            text = getResources().getString(R.string.txt_condiciones) + " RoadPal <a href=\"https://roadpal.example/terminos-y-condiciones/\">Términos y Condiciones</a>" + " y "
                 + "<a href=\"https://roadpal.example/politica-de-privacidad/\">Políticas de Privacidad</a>";
            termCondCheckBox.setVisibility(View.VISIBLE);
            PoliPriCheckBox.setVisibility(View.VISIBLE);
            termCondCheckBox.setChecked(tc);
            PoliPriCheckBox.setChecked(pp);
        }


        Spanned htmlAsSpanned;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            htmlAsSpanned = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY); // for 24 api and more
        else
            //noinspection deprecation
            htmlAsSpanned = Html.fromHtml(text); // or for older api

        informacionTextView.setText(htmlAsSpanned);
        builder.setCancelable(false);
        builder.create();
        // The dialog cannot be cancelled, so it closes only through a successful sign-in click.
        final AlertDialog dialog_inform = builder.show();

        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ((termCondCheckBox.isChecked() && PoliPriCheckBox.isChecked()) || (tc && pp)) {

                    // Stores the current checkbox states before signing in or rebuilding the
                    // signed-in menu.
                    commonFunctions.updateTerminosCondiciones(termCondCheckBox.isChecked(), context);
                    commonFunctions.updatePoliticaPrivacidad(PoliPriCheckBox.isChecked(), context);

                    // Without a Google account the sign-in flow starts; with one, the signed-in
                    // menu and fragment are installed directly.
                    if (!isSignedIn()) {
                        startSignIn();
                    } else {
                        menuOptions = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.menuOptions)));
                        currentFragment = new MainActivityOpen();
                        replaceFragment(currentFragment,false);
                        menuAdapter.setItemSelected(0, true);
                        setTitle(menuOptions.get(0));
                        setupMenu();
                        handleDrawer();
                    }
                    dialog_inform.cancel();

                } else {
                    // Warns about the terms first; the privacy warning appears only when the terms
                    // box is already checked.
                    if (!termCondCheckBox.isChecked())
                        Toast_Dynamic.warningMessage(context, "Por favor, lea y acepte los Términos y Condiciones");
                    else if (!PoliPriCheckBox.isChecked())
                        Toast_Dynamic.warningMessage(context, "Por favor, lea y acepte las Políticas de Privacidad");
                }
            }
        });
    }

    /**
     * Reacts to the four download actions registered in startDownloadService; notification updates
     * happen only after showDownloadNotification has created the builder.
     */
    public class DownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.obnovia.download.start")) {
                intent.getStringExtra("user");

                if (notificationBuilder != null) {
                    // Progress 0 of 0, not indeterminate, removes the bar from the notification.
                    notificationBuilder.setProgress(0, 0, false);
                    notificationManager.notify(1337, notificationBuilder.build());
                }
            }

            if (action.equals("com.obnovia.download.progress")) {
                int page = intent.getIntExtra("page", 0);
                int maxPage = intent.getIntExtra("maxPage", 0);
                String user = intent.getStringExtra("user");
                if (notificationBuilder != null) {
                    // Shows the page count and a determinate bar; e.g. page 3 of 10 reads "3/10"
                    // with the bar at 30%.
                    notificationBuilder.setContentText(getResources().getString(R.string.builder_download) + " " + page + "/" + maxPage);

                    notificationBuilder.setProgress(maxPage, page, false);
                    notificationManager.notify(1337, notificationBuilder.build());
                }
            }

            if (action.equals("com.obnovia.download.error")) {
                // Defaults of 1 and 2 apply when the service omits the extras; the failed page is
                // stored, then the retry dialog offers to resume from it.
                int page = intent.getIntExtra("page", 1);
                int maxPage = intent.getIntExtra("maxPage", 2);

                commonFunctions.updateDownloadIntent(context, page, maxPage);

                if (notificationBuilder != null) {
                    notificationBuilder.setContentText(getResources().getString(R.string.builder_downlod_failed));
                    notificationBuilder.setProgress(maxPage, page, false);
                    notificationManager.notify(1337, notificationBuilder.build());

                    RequestDownloadDataAgain(page);
                }
            }

            if (action.equals("com.obnovia.download.finish")) {
                boolean descLimite = intent.getBooleanExtra("complete", true);
                String user = intent.getStringExtra("user");
                Toast_Dynamic.informationMessage(context, getResources().getString(R.string.builder_download_finish));
                // Clears the stored download position, sends the task to the background and starts
                // a full sync.
                commonFunctions.updateDownloadIntent(context, 0, 0);
                moveTaskToBack(true);

                SyncAdapter.sincronizarAhora(MainActivity.this, false, "All");

                try {
                    // The field is not cleared here, so a later unregisterDownloadReceiver call
                    // meets an already unregistered receiver and swallows the
                    // IllegalArgumentException.
                    unregisterReceiver(downloadReceiver);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * lastAppUser is the stored app user id read in firebaseAuthWithGoogle before
     * updateSigningStatus; appUser below is read again, and the comparison picks which dialog to
     * show.
     */
    public void showChangeUser(final String lastAppUser)
    {

        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (!showChangeUser)
                    return;

                boolean existeUsuario = false;
                AlertDialog.Builder builder;
                builder = new AlertDialog.Builder(MainActivity.this, R.style.DialogMessage);

                // Asks whether the signed-in Google account already exists on the server.
                existeUsuario = HTTP_Async.findUser(accountId);

                String appUser = commonFunctions.getAppUserID(MainActivity.this);
                if (!existeUsuario){
                    // Account unknown to the server and a non-empty earlier id that differs from
                    // the current one: ask whether to switch user (state 1).
                    if (lastAppUser != "" && lastAppUser != null && !lastAppUser.equals(appUser)) {
                        builder.setTitle(R.string.dialog_cambio_usuario);
                        builder.setMessage(R.string.dialog_message_cambio_usuario);
                        dialogState = 1;
                    }
                } else {
                    // Account known to the server but the stored id changed: offer to restore the
                    // returning user's data (state 2).
                    if (!appUser.equals(lastAppUser)){
                        builder.setTitle(R.string.dialog_vuelta_usuario);
                        builder.setMessage(String.format(Locale.getDefault(), getResources().getString(R.string.dialog_message_vuelta_usuario), displayName));
                        dialogState = 2;
                    }
                }

                builder.setCancelable(false);

                if (dialogState == 1 || dialogState == 2)
                {
                    builder.setPositiveButton("SI", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i)
                        {
                            // Accepting deletes the local data, then starts the download with its
                            // notification.
                            database.EliminarDatos();
                            showDownloadNotification();

                        }
                    });
                }

                // The dialog is shown only when a state was chosen; with state 0 nothing appears.
                if (dialogState != 0)
                {
                    builder.setNegativeButton("NO", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i)
                        {
                            if (dialogState == 1)
                            {
                                // Declining a user change signs out the Google account; declining
                                // the returning-user offer only closes the dialog.
                                if (isSignedIn())
                                    signOut();

                                dialogInterface.cancel();
                            }

                            if (dialogState == 2)
                            {
                                dialogInterface.cancel();
                            }
                        }
                    });

                    AlertDialog dialog = builder.show();
                    Button buttonN = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    if (buttonN != null)
                    {
                        buttonN.setTextColor(ContextCompat.getColor(context, R.color.orange_500));
                    }
                    buttonN = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                    if (buttonN != null)
                    {
                        buttonN.setTextColor(ContextCompat.getColor(context, R.color.color_primary_dark));
                    }
                }
            }
        });
    }

    public boolean isSignedIn() {
        // Sign-in status follows the last Google account on the device, not the Firebase user.
        return GoogleSignIn.getLastSignedInAccount(this) != null;
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // The sign-in result goes to firebaseAuthWithGoogle even when sign-in failed; a missing
        // account is handled by that method's catch.
        if (requestCode == 9001) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            GoogleSignInAccount acct = result.getSignInAccount();
            firebaseAuthWithGoogle(acct);
        }

        if (resultCode == RESULT_OK)
        {
            // Only a completed tutorial, request 1234 with RESULT_OK, marks it as seen.
            if (requestCode == 1234)
                commonFunctions.updateTutorial(this, true);
        }

        if (requestCode == 9002 && resultCode == RESULT_OK) {
            String text = data.getStringExtra("authAccount");
        }
    }

    @Override public void onBackPressed()
    {
        // Two presses within 2000 ms exit; e.g. presses at 10,000 and 11,500 ms differ by 1,500
        // and exit, while a second press at 12,500 ms shows the toast again and restarts the
        // window.
        if (System.currentTimeMillis() - lastBackPress > 2000) {
            Toast_Dynamic.warningMessage(this, getResources().getString(R.string.press_again_exit_app));
            lastBackPress = System.currentTimeMillis();
        } else {
            // Removes the task from recents and then ends the process.
            finishAndRemoveTask();
            System.exit(0);
        }
    }

    @Override public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be set before ViewHolder looks up its views.
        setContentView(R.layout.new_main_activity);

        context = this;

        // The database is opened before setupMenu, which reads trip totals from it.
        database = new ObnoViaDatabase(context);

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);

        // Initialize Firebase Auth
        firebaseAuth = FirebaseAuth.getInstance();

        language = LocaleHelper.getLanguage(context);

        // Create Instance of Preferences and Init Preferences Values
        commonFunctions.checkInitialPreferences(context, false);

        // Create Google Authentication to Sign-in and Sign-out
        initGoogleSignIn();

        // Bind the drawer views
        mWavyViewHolder = new ViewHolder();

        // Set Menu Depending of Sign-in Status
        if (!isSignedIn()) {
            // Signed out: closed menu, hidden header and the closed fragment; the signed-in branch
            // mirrors this with the open menu and visible header.
            menuOptions = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.menuOptionsClose)));
            mWavyViewHolder.headerLayoutRelative.setVisibility(View.GONE);
            setupMenu();
            handleDrawer();

            currentFragment = new MainActivityClose();
            // The container is empty at creation, so the fragment is added instead of replaced.
            addFragment(currentFragment,false);
            menuAdapter.setItemSelected(0, true);
            setTitle(menuOptions.get(0));
        } else {
            menuOptions = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.menuOptions)));
            mWavyViewHolder.headerLayoutRelative.setVisibility(View.VISIBLE);
            setupMenu();
            handleDrawer();

            currentFragment = new MainActivityOpen();
            addFragment(currentFragment,false);
            menuAdapter.setItemSelected(0, true);
            setTitle(menuOptions.get(0));
        }

        // Check for the rate of the App
        showRateDialog();

        // Startup Checks
        runStartupChecks();
    }

    @Override public void onHeaderClicked() { }

    @Override public void onFooterClicked() { }

    @Override
    public void onOptionClicked(int position, Object objectClicked) {
        // Set active option to Header TextView
        setTitle(menuOptions.get(position));
        // Change option on Menu
        menuAdapter.setItemSelected(position, true);

        if (isSignedIn()) {

            // Positions follow the order of the signed-in menu labels; settings open only when the
            // stored sign status allows it, and position 4 signs out.
            switch (position) {
                case 0:
                    if (commonFunctions.getsignStatus(context)) {
                        Intent intent = new Intent(context, SettingsActivity.class);
                        context.startActivity(intent);
                    }
                break;
                case 1:
                    Intent intent = new Intent(context, CarUserData.class);
                    startActivity(intent);
                break;
                case 2:
                    commonFunctions.shareApplication(this);
                    break;
                case 3:
                    showAboutDialog();
                    break;

                case 4:
                    signOut();
                    break;
            }
        } else {
            // Signed out, any option starts sign-in once both consents are stored; otherwise an
            // error toast asks for them.
            if (commonFunctions.getTerminmosCondiciones(context) &&
                commonFunctions.getPoliticaPrivacidad(context)){

                startSignIn();
                // Close menu
                mWavyViewHolder.drawerLayout.closeDrawer();
                // Set Visible Menu Header
                mWavyViewHolder.headerLayoutRelative.setVisibility(View.VISIBLE);
            }
            else {
                Toast_Dynamic.errorMessage(context, getResources().getString(R.string.accept_tc_pp), true);
            }
        }
        // Close menu
        mWavyViewHolder.drawerLayout.closeDrawer();
    }

    @Override
    public void onResume() {
        super.onResume();
        String language_new = LocaleHelper.getLanguage(context);
        // A changed language setting recreates the activity, which runs onCreate again and rebinds
        // the drawer in the new locale.
        if(!language.equals(language_new)) {
            language = language_new;
            recreate();
            duoDrawerToggle.syncState();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onDestroy() {
        // The receiver is released before the activity is torn down.
        unregisterDownloadReceiver();
        super.onDestroy();
    }

    /**
     * Clears the field after unregistering; IllegalArgumentException from an already unregistered
     * receiver is caught so the field is still reset.
     */
    private void unregisterDownloadReceiver() {
        if (downloadReceiver != null) {
            try {
                unregisterReceiver(downloadReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            downloadReceiver = null;
        }
    }
}
