/*
 * Shows a driver profile: photo, name, average score, KPI bars and texts, efficiency icon,
 * distance, trip count, member tier and total time. onCreate starts one load task. Its pre-execute
 * step binds the views and sets photo and name on the UI thread. The background step reads KPIs
 * and monthly aggregates from the database and starts the bar animations, and the post-execute
 * step formats the results into the views and closes the database. Each bar is animated by its own
 * thread, whose ticks are posted through this activity's handler back to the UI thread.
 */
package com.obnovia.main;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.github.ybq.android.spinkit.SpinKitView;
import com.obnovia.R;
import com.obnovia.provider.ObnoViaDatabase;
import com.obnovia.structures.obnovia.ST_Viajes_AcumulateTrips;
import com.obnovia.structures.obnovia.ST_Viajes_TripScore;
import com.obnovia.utils.Locale.LocaleHelper;
import com.obnovia.utils.Views.RoundedImageView;
import com.obnovia.utils.commonFunctions;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;

public class ShowProfile extends Activity {

    public TextView userNameText, scoreText, memberTypeText, timeText, kilometersText, tripsText, kpiCityText, kpiRoadText, kpiDrivingText;
    public RoundedImageView profilePhoto;
    public RelativeLayout photoLayout;
    public ProgressBar cityProgress, roadProgress, drivingProgress, efficiencyProgress;
    public ImageView efficiencyImage;
    public SpinKitView spinKit;
    /**
     * Static, so the last loaded score list is shared by every instance of this screen and can be
     * read without one.
     */
    public static List<ST_Viajes_TripScore> tripScores;
    public List<ST_Viajes_AcumulateTrips> tripsAccumulated;

    /**
     * Running total of trip evaluations, added to in the background step and divided by the list
     * size there.
     */
    public float scoreSum = 0;
    public Uri photoUri;
    /**
     * Created when the activity is constructed on the main thread, so runnables posted here, such
     * as ProgressTick, run on the UI thread.
     */
    public Handler handler = new Handler();


    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase, Locale.getDefault().getLanguage()));
    }


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_profile);
        overridePendingTransition(R.anim.fade_in,R.anim.fade_out);

        // onCreate already runs on the UI thread, so this runnable executes right away; AsyncTask
        // must be started from that thread.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                new ProfileLoadTask().execute();
            }
        });

        
    }

    /**
     * Fields are written in doInBackground and read in onPostExecute, which AsyncTask runs after
     * the background step finishes.
     */
    public class ProfileLoadTask extends AsyncTask<Void, Void, Void>{

        public ObnoViaDatabase database;
        public String userId;
        public int cityKpi;
        public int drivingKpi;
        public int efficiencyKpi;
        public int averageScore;
        public double efficiency;
        public double distanceKm;

        @Override
        public void onPreExecute(){
            // Opened here and used by all three steps; it is closed only at the end of
            // onPostExecute, after getTotalTime has been read.
            database = new ObnoViaDatabase(ShowProfile.this);

            Bundle bundle = getIntent().getExtras();
            // The intent must carry a uriPhoto extra; its string form is parsed into the photo
            // URI.
            setPhotoUri(Uri.parse(bundle.get("uriPhoto").toString()));


            setSpinKit((SpinKitView) findViewById(R.id.spin_kit));
            getSpinKit().setVisibility(View.VISIBLE);

            setUserNameText((TextView) findViewById(R.id.userName));
            setScoreText((TextView) findViewById(R.id.Score));
            setMemberTypeText((TextView) findViewById(R.id.member_type_profile));
            setTimeText((TextView) findViewById(R.id.time_profile));
            setKilometersText((TextView) findViewById(R.id.Kilometers_profile));
            setTripsText((TextView) findViewById(R.id.trips_profile));
            setPhotoLayout((RelativeLayout) findViewById(R.id.photo_Layout));
            setCityProgress((ProgressBar) findViewById(R.id.kpi_ciudad));
            setRoadProgress((ProgressBar) findViewById(R.id.kpi_carretera));
            setDrivingProgress((ProgressBar) findViewById(R.id.kpi_conducion));
            setEfficiencyProgress((ProgressBar) findViewById(R.id.kpi_eficiencia));
            setKpiCityText((TextView) findViewById(R.id.value_kpi_ciudad));
            setKpiRoadText((TextView) findViewById(R.id.value_kpi_carretera));
            setKpiDrivingText((TextView) findViewById(R.id.value_kpi_conduccion));
            setEfficiencyImage((ImageView) findViewById(R.id.img_eficiency));
            setProfilePhoto((RoundedImageView) findViewById(R.id.photo_profile));

            // The default drawable URI is set from resources directly; any other URI is loaded
            // asynchronously by Glide.
            if(!getPhotoUri().toString().equals("android.resource://com.obnovia/drawable/user4")){
                Glide.with(ShowProfile.this).load(getPhotoUri().toString()).into(getProfilePhoto());
            }else{
                getProfilePhoto().setImageResource(R.drawable.user4);
            }

            userId = commonFunctions.getAppUserID(ShowProfile.this);

            getUserNameText().setText(commonFunctions.getPersonName(ShowProfile.this));

            super.onPreExecute();
        }

        @Override
        public Void doInBackground(Void... voids) {

            cityKpi = database.getKpiCiudad(userId);
            drivingKpi = database.getKpiConduccion(userId);
            // Computed with the same "00" arguments as the monthly queries below and the user id
            // read from the base context.
            efficiency = commonFunctions.calculateTripEfficiency(getBaseContext(), "00", 0, commonFunctions.getAppUserID(getBaseContext()));
            // Efficiency is scaled to a percent, rounded, cast from long to int and halved with
            // integer division: 0.8 gives 80 then 40, and 1.5 gives 150 then 75.
            int progress;
            // Le damos el 50% a la eficiencia
            progress= (int) Math.round(efficiency*100)/2;
            efficiencyKpi = progress;

            // Each call starts a thread and returns at once; a target of 0 starts a thread that
            // posts no ticks, leaving the bar as it is.
            if(cityKpi == 0 && drivingKpi == 0){
                animateProgressBar(0, getCityProgress());
                animateProgressBar(0, getDrivingProgress());
            }else{
                animateProgressBar(cityKpi, getCityProgress());
                animateProgressBar(drivingKpi, getDrivingProgress());
            }
            // The road bar is the complement of the city KPI, e.g. city 30 gives road 70; the same
            // value is shown as text later.
            animateProgressBar(100 - cityKpi, getRoadProgress());
            animateProgressBar(efficiencyKpi, getEfficiencyProgress());

            // Stored in the static list, so any caller of getTripScores sees this load.
            setTripScores(database.getScoreByMonth("00", "00"));

            for(int i=0; i < getTripScores().size(); i++){
                scoreSum += getTripScores().get(i).gettotalEvaluation();
            }

            // Float division: with an empty list 0 / 0 is NaN, which Math.round turns into 0, and
            // onPostExecute then shows 100.
            averageScore = Math.round(scoreSum/getTripScores().size());

             setTripsAccumulated(database.getAcumulatetripsByMonth("00","00"));
             // Only the first accumulated row is used; its distance is divided by 1000, e.g. 12500
             // gives 12.5.
             distanceKm = getTripsAccumulated().get(0).getTripDistance()/1000.0;

            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            DecimalFormat df = new DecimalFormat("00");

            // An average of 0, including the empty-list case, is displayed as 100.
            if(averageScore == 0){
                averageScore = 100;
            }

            // The "00" pattern pads to at least two digits: 7 shows as 07 and 100 as 100.
            getScoreText().setText(df.format(averageScore));


            String displayValue;
                    // Cargar Kpis
                    getKpiDrivingText().setText(df.format(drivingKpi));
                    getKpiCityText().setText(df.format(cityKpi));
                    getKpiRoadText().setText(df.format(100-cityKpi));
                    // Icon thresholds: green up to 1, green and red above 1 up to 2, red above 2.
                    if (efficiency <= 1){
                        getEfficiencyImage().setImageResource(R.drawable.hoja_verde);
                    }else if(efficiency > 1 && efficiency <= 2){
                        getEfficiencyImage().setImageResource(R.drawable.hoja_verde_roja);
                    }else{
                        getEfficiencyImage().setImageResource(R.drawable.hoja_roja);
                    }

                    DecimalFormat dfs = new DecimalFormat("#,###.##");
                    // Distance is rounded to a whole number before grouping, e.g. 12345.6 shows as
                    // 12,346 followed by the km label; grouping symbols follow the default locale.
                    displayValue = dfs.format((Math.round(distanceKm))) + " " + getResources().getString(R.string.txt_km);
                    getKilometersText().setText(displayValue);

                    // The "##" pattern prints the trip count with no padding, e.g. 7 as 7.
                    displayValue = new DecimalFormat("##").format(getTripsAccumulated().get(0).getTotalTrips()) + " " + getResources().getString(R.string.txt_viajes);
                    getTripsText().setText(String.valueOf(displayValue));


                    // MEMBER
                    if (distanceKm <= 5000) {
                        // Tier by distance: bronze up to 5000, silver above 5000 up to 20000, gold
                        // above that; exactly 20000 is still silver.
                        getMemberTypeText().setText(R.string.bronce_member);
                        getMemberTypeText().setTextColor(ContextCompat.getColor(ShowProfile.this, R.color.bronce_color));
                    } else if (distanceKm > 5000 && distanceKm <= 20000) {
                        getMemberTypeText().setText(R.string.silver_member);
                        getMemberTypeText().setTextColor(ContextCompat.getColor(ShowProfile.this, R.color.silver_color));
                    } else {
                        getMemberTypeText().setText(R.string.gold_member);
                        getMemberTypeText().setTextColor(ContextCompat.getColor(ShowProfile.this, R.color.gold_color));
                    }

                    // A database read on the UI thread; it must come before the close below.
                    String _timeText = database.getTotalTime(userId);
                    getTimeText().setText(_timeText);

            database.close();
            // Hiding the spinner is the last step, so it stays visible for the whole load.
            getSpinKit().setVisibility(View.GONE);


        }
    }

    /**
     * Starts one thread per bar. Each one drives its own progress counter.
     */
    public void animateProgressBar(int progress, ProgressBar bar){

        // Each animator thread sleeps between steps, so the bars fill at the same time at about 40
        // steps per second and take longer for larger targets.
        new Thread(new ProgressAnimator(this, progress, bar)).start();
    }

    /**
     * Package-private so ProgressAnimator can post its ticks to the UI-thread handler.
     */
    Handler getProgressHandler() {
        return handler;
    }

    private TextView getUserNameText() {
        return userNameText;
    }
    private void setUserNameText(TextView userNameText) {
        this.userNameText = userNameText;
    }
    private TextView getScoreText() {
        return scoreText;
    }
    private void setScoreText(TextView scoreText) {
        this.scoreText = scoreText;
    }
    private TextView getMemberTypeText() {
        return memberTypeText;
    }
    private void setMemberTypeText(TextView memberTypeText) {
        this.memberTypeText = memberTypeText;
    }
    private TextView getTimeText() {
        return timeText;
    }
    private void setTimeText(TextView timeText) {
        this.timeText = timeText;
    }
    private TextView getKilometersText() {
        return kilometersText;
    }
    private void setKilometersText(TextView kilometersText) {
        this.kilometersText = kilometersText;
    }
    private TextView getTripsText() {
        return tripsText;
    }
    private void setTripsText(TextView tripsText) {
        this.tripsText = tripsText;
    }
    private void setPhotoLayout(RelativeLayout photo_layout) {
        this.photoLayout = photo_layout;
    }
    private Uri getPhotoUri() {
        return photoUri;
    }
    private Uri setPhotoUri(Uri photoUri) {
        this.photoUri = photoUri;
        return photoUri;
    }
    private ProgressBar getCityProgress() {
        return cityProgress;
    }
    private void setCityProgress(ProgressBar cityProgress) {
        this.cityProgress = cityProgress;
    }
    private ProgressBar getRoadProgress() {
        return roadProgress;
    }
    private void setRoadProgress(ProgressBar roadProgress) {
        this.roadProgress = roadProgress;
    }
    private ProgressBar getDrivingProgress() {
        return drivingProgress;
    }
    private void setDrivingProgress(ProgressBar drivingProgress) {
        this.drivingProgress = drivingProgress;
    }
    private ProgressBar getEfficiencyProgress() {
        return efficiencyProgress;
    }
    private void setEfficiencyProgress(ProgressBar efficiencyProgress) {
        this.efficiencyProgress = efficiencyProgress;
    }
    private TextView getKpiCityText() {
        return kpiCityText;
    }
    private void setKpiCityText(TextView kpiCityText) {
        this.kpiCityText = kpiCityText;
    }
    private TextView getKpiRoadText() {
        return kpiRoadText;
    }
    private void setKpiRoadText(TextView kpiRoadText) {
        this.kpiRoadText = kpiRoadText;
    }
    private TextView getKpiDrivingText() {
        return kpiDrivingText;
    }
    private void setKpiDrivingText(TextView kpiDrivingText) {
        this.kpiDrivingText = kpiDrivingText;
    }
    private ImageView getEfficiencyImage() {
        return efficiencyImage;
    }
    private void setEfficiencyImage(ImageView efficiencyImage) {
        this.efficiencyImage = efficiencyImage;
    }
    private RoundedImageView getProfilePhoto() {
        return profilePhoto;
    }
    private void setProfilePhoto(RoundedImageView profilePhoto) {
        this.profilePhoto = profilePhoto;
    }
    public static List<ST_Viajes_TripScore> getTripScores() {
        return tripScores;
    }
    /**
     * Takes a raw List, so the database result is stored without element type checks.
     */
    public static void setTripScores(List tripScores) {
        ShowProfile.tripScores = tripScores;
    }
    public SpinKitView getSpinKit() {
        return spinKit;
    }
    public List<ST_Viajes_AcumulateTrips> getTripsAccumulated() {
        return tripsAccumulated;
    }
    public void setTripsAccumulated(List tripsAccumulated) {
        this.tripsAccumulated = tripsAccumulated;
    }
    public void setSpinKit(SpinKitView spinKit) {
        this.spinKit = spinKit;
    }

}
