/*
 * Shows one month's driving summary in a fragment. onCreate reads a trip flag, two month strings
 * and a slide direction from the arguments. onCreateView then either fills the summary panel from
 * the database or shows a no-trips message. The summary reads the first two slash-separated parts
 * of date as month keys. It fills distance, trip, day, speed, event-count and driving-time fields
 * and gives each event count a tooltip. initScoreCircles must run before initTotalScoreCircle and
 * loadTripEvolutionChart, because it sets the shared totalScore that both of them read.
 */
package com.obnovia.main;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import at.grabner.circleprogress.CircleProgressView;
import at.grabner.circleprogress.TextMode;

import com.obnovia.R;
import com.obnovia.external.supertooltips.ToolTip;
import com.obnovia.external.supertooltips.ToolTipManager;
import com.obnovia.provider.ObnoViaDatabase;
import com.obnovia.structures.obnovia.ST_Viajes_AcumulateTrips;
import com.obnovia.structures.obnovia.ST_Viajes_TripScore;
import com.obnovia.structures.obnovia.ST_Viajes_TripsInfo;
import com.obnovia.utils.commonFunctions;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.util.ChartUtils;
import lecho.lib.hellocharts.view.LineChartView;

public class Puntuacion_Show_Info extends Fragment {

	/**
	 * Set from the "HasTrips" argument; it chooses between the summary panel and the no-trips
	 * message.
	 */
	public Boolean hasTrips;
	/**
	 * Slash-separated; its first two parts are the month keys passed to every database query in
	 * this class.
	 */
	public String date;
	/**
	 * Space-separated; only its first two words are used, in the no-trips message.
	 */
	public String date2;
	/**
	 * Slide direction from the "Avance" argument: 1 animates with slide_left, -1 with slide_right,
	 * and any other value gives no animation.
	 */
	public int Avance;
	public long daysWithTrips;
	/**
	 * Created anew on each onCreateView and used by the event-count click listeners to show
	 * tooltips.
	 */
	public ToolTipManager tooltipinfo;
	/**
	 * Kept across view creations, so onCreateView first detaches any earlier view from its old
	 * parent.
	 */
	public View rootView;
	public RelativeLayout show_info;
	public RelativeLayout noTrip;
	/**
	 * Set by initScoreCircles, or 100 when the month has no score row, and read afterwards by
	 * initTotalScoreCircle and by loadTripEvolutionChart for the line colour.
	 */
	public float totalScore;
	public Context context;
	public static final String[] days={"1","2","3","4","5","6","7","8","9","10","11","12","13","14","15","16","17",
			"18","19","20","21","22","23","24","25","26","27","28","29","30"};
	public LineChartView chart;
	public LineChartData datos;
	/**
	 * With hasAxes true and hasAxesNames false, the chart shows unnamed axes, with gridlines from
	 * the Y axis only.
	 */
	public boolean hasAxes=true;
	public boolean hasAxesNames=false;
	/**
	 * One row per trip from getTripMonthEvolution; each row's timeStart is parsed as the chart
	 * slot index.
	 */
	public List<ST_Viajes_TripsInfo> info_viajes;
	/**
	 * Only element 0 of this list is ever read.
	 */
	public List<ST_Viajes_TripScore> trip_score;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Each key falls back to a default when absent (false, empty string or 0), so a missing
		// Avance means no animation and a missing HasTrips means the no-trips panel.
		hasTrips     	 = getArguments().getBoolean("HasTrips", false);
		date         	 = getArguments().getString("Date", "");
		date2        	 = getArguments().getString("Date2", "");
		Avance       	 = getArguments().getInt("Avance", 0);
		// Used for the database in onCreateView, initScoreCircles and loadTripEvolutionChart.
		this.context = getActivity().getBaseContext();
	}

	/**
	 * Both panels live in the same layout; only their visibility changes between the trips case
	 * and the no-trips case.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		tooltipinfo = new ToolTipManager(getActivity());
		// Detaches an older rootView from its container before a new view is inflated in its
		// place.
		if (rootView != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null)
				parent.removeView(rootView);
		}
		
		try {
			rootView = inflater.inflate(R.layout.puntuacion_show_info,container, false);
			
		} catch (InflateException e) {
		}
		
		// The summary is shown and the no-trips panel hidden by default; the else branch below
		// swaps them.
		show_info 				= (RelativeLayout)rootView.findViewById(R.id.show_info);
		show_info.setVisibility(View.VISIBLE);
		noTrip	 				= (RelativeLayout)rootView.findViewById(R.id.noTrip);
		noTrip.setVisibility(View.GONE);
		
		TextView messageView 	= (TextView) rootView.findViewById(R.id.mensaje_error);
		
		if (Avance == 1){
			Animation slideAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_left);
			show_info.startAnimation(slideAnimation);
		}
		
		if (Avance == -1){
			Animation slideAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_right);
			show_info.startAnimation(slideAnimation);
		}
		
		if (hasTrips){

			// A date with fewer than two slash-separated parts throws here.
			String[] mMonth = date.split("/");
			ObnoViaDatabase database = new ObnoViaDatabase(context);
			// Element 0 holds the month totals and every field below reads from it, so the list
			// must not be empty.
			final List<ST_Viajes_AcumulateTrips> tripsInfo = database.getAcumulatetripsByMonth(mMonth[0], mMonth[1]);
			daysWithTrips = database.DaysWithTrips(mMonth[0], mMonth[1]);
			database.close();

			TextView distance_traveled = (TextView) rootView.findViewById(R.id.kilometers);
			TextView total_trips       = (TextView) rootView.findViewById(R.id.webView);
			TextView days_with_trips   = (TextView) rootView.findViewById(R.id.days);

			TextView velocidadMax      = (TextView) rootView.findViewById(R.id.Max_Velocity);
			TextView velocidadAvg      = (TextView) rootView.findViewById(R.id.Avg_Velocity);

			final TextView aceleracion = (TextView) rootView.findViewById(R.id.valueAceleration);
			final TextView velocidad   = (TextView) rootView.findViewById(R.id.valueSpeed);
			final TextView frenado     = (TextView) rootView.findViewById(R.id.valueBrake);
			final TextView giros       = (TextView) rootView.findViewById(R.id.valueCurve);
			
			DecimalFormat format = new DecimalFormat("#,###.##");
			// Distance is divided by 1000 and shown with grouping and up to two decimals, e.g.
			// 1234560 becomes 1,234.56.
			distance_traveled.setText(format.format(tripsInfo.get(0).getTripDistance() / 1000.0) );

			DecimalFormat format2 			  = new DecimalFormat("##");
			// The "##" pattern writes the count without grouping, which lets Integer.parseInt read
			// it back for the average speed below.
			String strTotalTrips 			  = format2.format(tripsInfo.get(0).getTotalTrips());
			total_trips.setText( String.valueOf(strTotalTrips) );

			DecimalFormat format3 			  = new DecimalFormat("##");
			days_with_trips.setText( String.valueOf(format3.format(daysWithTrips)) );

			DecimalFormat format4 			  = new DecimalFormat("##");
			// Multiplied by 3.6, the metre-per-second to kilometre-per-hour factor, and shown with
			// no decimals.
			double velMax 					  = (tripsInfo.get(0).getMaxVelocity()) *3.6;
			velocidadMax.setText(  String.valueOf( format4.format( velMax ) ) );

			// Speeds up to 120 are green and faster ones red; e.g. 33.5 × 3.6 = 120.6 shows red.
			if (velMax <= 120){
				velocidadMax.setTextColor(ContextCompat.getColor(getActivity(), R.color.green_500));
			}
			else {
				velocidadMax.setTextColor(ContextCompat.getColor(getActivity(), R.color.red_500));
			}

			DecimalFormat format5 			  = new DecimalFormat("##");
			// The stored value is divided by the trip count and then scaled by 3.6; e.g. 50 over 2
			// trips gives 25 × 3.6 = 90.
			double velAVG 					  =(tripsInfo.get(0).getAvgVelocity()/Integer.parseInt(strTotalTrips))*3.6;
			velocidadAvg.setText(  String.valueOf( format5.format( velAVG )  ) );

			aceleracion.setText(String.valueOf(tripsInfo.get(0).getTae()));
			velocidad.setText(String.valueOf(tripsInfo.get(0).getTle()));
			frenado.setText(String.valueOf(tripsInfo.get(0).getTbe()));
			// The turns field shows the sum of the two turn counts tge and tgg, as its tooltip
			// does.
			giros.setText(String.valueOf(tripsInfo.get(0).getTge() + tripsInfo.get(0).getTgg()));
			
			// Each listener builds its tooltip at click time from the captured tripsInfo, as the
			// count plus a matching string resource, and anchors it to the tapped view.
			aceleracion.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					ToolTip toolTip = new ToolTip().withText(String.valueOf(tripsInfo.get(0).getTae()) + " " + getResources().getString(R.string.txt_tooltip_1)).withColor(Color.CYAN)
							.withAnimationType(ToolTip.AnimationType.FROM_MASTER_VIEW).withShadow();
					tooltipinfo.showToolTip(toolTip, v);
				}
			});
			velocidad.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					ToolTip toolTip = new ToolTip().withText(String.valueOf(tripsInfo.get(0).getTle()) + " " + getResources().getString(R.string.txt_tooltip_2)).withColor(Color.CYAN)
							.withAnimationType(ToolTip.AnimationType.FROM_MASTER_VIEW).withShadow();
					tooltipinfo.showToolTip(toolTip, v);
				}
			});
			frenado.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					ToolTip toolTip = new ToolTip().withText(String.valueOf(tripsInfo.get(0).getTbe()) + " " + getResources().getString(R.string.txt_tooltip_3)).withColor(Color.CYAN)
							.withAnimationType(ToolTip.AnimationType.FROM_MASTER_VIEW).withShadow();
					tooltipinfo.showToolTip(toolTip, v);
				}
			});
			giros.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					ToolTip toolTip = new ToolTip().withText(String.valueOf(tripsInfo.get(0).getTge() + tripsInfo.get(0).getTgg()) + " " + getResources().getString(R.string.txt_tooltip_4)).withColor(Color.CYAN)
							.withAnimationType(ToolTip.AnimationType.FROM_MASTER_VIEW).withShadow();
					tooltipinfo.showToolTip(toolTip, v);
				}
			});





			// Order matters: initScoreCircles sets totalScore, which initTotalScoreCircle and the
			// chart colour read next.
			initScoreCircles(rootView);

			initTotalScoreCircle(rootView);




			chart = (LineChartView) rootView.findViewById(R.id.chart);
			loadTripEvolutionChart();



			// A second database, opened with the activity, gives daysWithTrips again and the
			// month's total driving time for the app user, which is shown as returned.
			ObnoViaDatabase database1 = new ObnoViaDatabase(getActivity());
			daysWithTrips 				= database1.DaysWithTrips(mMonth[0], mMonth[1]);
			String timeDriving 			= database1.getTotalTimeByMonth(commonFunctions.getAppUserID(getActivity()), mMonth[0], mMonth[1]);

			TextView time_driving 	    = (TextView) rootView.findViewById(R.id.time_driving);
			time_driving.setText(timeDriving);


		}else{
			show_info.setVisibility(View.GONE);
			noTrip.setVisibility(View.VISIBLE);

			// The message is the noTrip string, a newline, then the first word of date2, " de ",
			// and its second word.
			String[] mMonth2 = date2.split(" ");

			messageView.setText( getResources().getString(R.string.noTrip) + "\n" + mMonth2[0] + " de " + mMonth2[1]);
		}
		
 		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * Fills the four category circles from the month's first score row and then sets totalScore.
	 * For a category share p in percent, the score ends as 100 - 2p floored at 0. For example, 5
	 * of 50 events is 10%: first 90, then 90 - 10 = 80. With 30 of 50, p is 60% and the score
	 * floors at 0. With no row, every circle and totalScore are 100.
	 */
	public final void initScoreCircles(View rootView){

		float score = 0;

		ObnoViaDatabase database = new ObnoViaDatabase(context);
		String[] mMonth = date.split("/");
		trip_score = database.getScoreByMonth(mMonth[0], mMonth[1]);
		// Each category score loses twice the percentage of events of that type, floored at 0
		if(trip_score.size()>0){
			score = 100-((float)trip_score.get(0).getTle()/trip_score.get(0).getEvents())*100;
			score = score - (100-score);
			if(score <0) score=0;
		}else
			score = 100;

		CircleProgressView circleView = (CircleProgressView) rootView.findViewById(R.id.CVvelocidad);

		// Every circle is set up the same way: range 0 to 100, an animation to 24, a spin stopped
		// at once, then an animated move to the score. Seek mode is off so the user cannot drag
		// it.
		circleView.setMaxValue(100);
		circleView.setValue(0);
		circleView.setValueAnimated(24);
		circleView.setShowTextWhileSpinning(true);
		circleView.setAutoTextSize(true);

		circleView.setTextMode(TextMode.VALUE);

		circleView.setShowBlock(true);
		circleView.setSeekModeEnabled(false);

		circleView.spin();
		circleView.stopSpinning();
		circleView.setValueAnimated(score);

		circleView.setShowTextWhileSpinning(true);


		// Bar colours run red, orange, green; text is green at 75 and above, orange from 50 to 74,
		// and red below 50.
		circleView.setBarColor(
				ContextCompat.getColor(getActivity(), R.color.red_color) ,
				ContextCompat.getColor(getActivity(), R.color.Orange),
				ContextCompat.getColor(getActivity(), R.color.green_color)
		);

		if (score>=75)
				circleView.setTextColor(ContextCompat.getColor(getActivity(), R.color.green_color) );
		else if (score>=50 && score <= 74)
				circleView.setTextColor(ContextCompat.getColor(getActivity(), R.color.orange_button));
		else
				circleView.setTextColor(ContextCompat.getColor(getActivity(), R.color.red_color));



		if(trip_score.size()>0){
			// Acceleration uses tae over the total event count.
			score = 100-((float)trip_score.get(0).getTae()/trip_score.get(0).getEvents())*100;
			score = score - (100-score);
			if(score <0) score=0;

		}else
			score = 100;

		CircleProgressView circleView2 = (CircleProgressView) rootView.findViewById(R.id.CVaceleracion);

		circleView2.setMaxValue(100);
		circleView2.setValue(0);
		circleView2.setValueAnimated(24);
		circleView2.setShowTextWhileSpinning(true);
		circleView2.setAutoTextSize(true);

		circleView2.setTextMode(TextMode.VALUE);

		circleView2.setShowBlock(true);
		circleView2.setSeekModeEnabled(false);

		circleView2.spin();
		circleView2.stopSpinning();
		circleView2.setValueAnimated(score);

		circleView2.setShowTextWhileSpinning(true);


		circleView2.setBarColor(
				ContextCompat.getColor(getActivity(), R.color.red_color) ,
				ContextCompat.getColor(getActivity(), R.color.Orange),
				ContextCompat.getColor(getActivity(), R.color.green_color)
		);

		if (score>=75)
			circleView2.setTextColor(ContextCompat.getColor(getActivity(), R.color.green_color) );
		else if (score>=50 && score <= 74)
			circleView2.setTextColor(ContextCompat.getColor(getActivity(), R.color.orange_button));
		else
			circleView2.setTextColor(ContextCompat.getColor(getActivity(), R.color.red_color));
		
		
		if(trip_score.size()>0){
			// Turns differ from the other categories: tge plus tgg is divided by tcu rather than
			// by events.
			score = 100-((float)(trip_score.get(0).getTge() + trip_score.get(0).getTgg() )/trip_score.get(0).getTcu())*100;
			score = score - (100-score);
			if(score <0) score=0;

		}else
			score = 100;

		CircleProgressView circleView3 = (CircleProgressView) rootView.findViewById(R.id.CVGiro);

		circleView3.setMaxValue(100);
		circleView3.setValue(0);
		circleView3.setValueAnimated(24);
		circleView3.setShowTextWhileSpinning(true);
		circleView3.setAutoTextSize(true);

		circleView3.setTextMode(TextMode.VALUE);

		circleView3.setShowBlock(true);
		circleView3.setSeekModeEnabled(false);

		circleView3.spin();
		circleView3.stopSpinning();
		circleView3.setValueAnimated(score);

		circleView3.setShowTextWhileSpinning(true);


		circleView3.setBarColor(
				ContextCompat.getColor(getActivity(), R.color.red_color) ,
				ContextCompat.getColor(getActivity(), R.color.Orange),
				ContextCompat.getColor(getActivity(), R.color.green_color)
		);

		if (score>=75)
			circleView3.setTextColor(ContextCompat.getColor(getActivity(), R.color.green_color) );
		else if (score>=50 && score <= 74)
			circleView3.setTextColor(ContextCompat.getColor(getActivity(), R.color.orange_button));
		else
			circleView3.setTextColor(ContextCompat.getColor(getActivity(), R.color.red_color));
		
		if(trip_score.size()>0){
			// Braking uses tbe over the total event count.
			score = 100-((float)trip_score.get(0).getTbe()/trip_score.get(0).getEvents())*100;
			score = score - (100-score);
			if(score <0) score=0;
		}else
			score = 100;

		CircleProgressView circleView4 = (CircleProgressView) rootView.findViewById(R.id.CVfrenado);

		circleView4.setMaxValue(100);
		circleView4.setValue(0);
		circleView4.setValueAnimated(24);
		circleView4.setShowTextWhileSpinning(true);
		circleView4.setAutoTextSize(true);

		circleView4.setTextMode(TextMode.VALUE);

		circleView4.setShowBlock(true);
		circleView4.setSeekModeEnabled(false);

		circleView4.spin();
		circleView4.stopSpinning();
		circleView4.setValueAnimated(score);

		circleView4.setShowTextWhileSpinning(true);


		circleView4.setBarColor(
				ContextCompat.getColor(getActivity(), R.color.red_color) ,
				ContextCompat.getColor(getActivity(), R.color.Orange),
				ContextCompat.getColor(getActivity(), R.color.green_color)
		);

		if (score>=75){
			circleView4.setTextColor(ContextCompat.getColor(getActivity(), R.color.green_color) );

		}
		else if (score>=50 && score <= 74)
			circleView4.setTextColor(ContextCompat.getColor(getActivity(), R.color.orange_button));
		else
			circleView4.setTextColor(ContextCompat.getColor(getActivity(), R.color.red_color));

		if(trip_score.size()>0) {
			// The overall score comes from commonFunctions.calculateTotalScore with every count of
			// the row, cast to float for the circle and the chart.
			totalScore = (float)commonFunctions.calculateTotalScore(
					true,
					trip_score.get(0).getTle(),
					trip_score.get(0).getTae(),
					trip_score.get(0).getTge(),
					trip_score.get(0).getTgg(),
					trip_score.get(0).getTbe(),
					trip_score.get(0).getTcu(),
					trip_score.get(0).getEvents());
		}
		else {
			totalScore = 100;
		}

	}


	/**
	 * Shows totalScore in its own circle with the same setup and colour thresholds as the category
	 * circles, except that the first animated value is 5; totalScore must already be set.
	 */
	public final void initTotalScoreCircle(View rootView){
		CircleProgressView circleViewTotalScore = (CircleProgressView) rootView.findViewById(R.id.CVtotalScore);

		circleViewTotalScore.setMaxValue(100);
		circleViewTotalScore.setValue(0);
		circleViewTotalScore.setValueAnimated(5);
		circleViewTotalScore.setShowTextWhileSpinning(true);
		circleViewTotalScore.setAutoTextSize(true);

		circleViewTotalScore.setTextMode(TextMode.VALUE);

		circleViewTotalScore.setShowBlock(true);
		circleViewTotalScore.setSeekModeEnabled(false);

		circleViewTotalScore.spin();
		circleViewTotalScore.stopSpinning();
		circleViewTotalScore.setValueAnimated(totalScore);

		circleViewTotalScore.setShowTextWhileSpinning(true);


		circleViewTotalScore.setBarColor(
				ContextCompat.getColor(getActivity(), R.color.red_color) ,
				ContextCompat.getColor(getActivity(), R.color.Orange),
				ContextCompat.getColor(getActivity(), R.color.green_color)
		);

		if (totalScore>=75){
			circleViewTotalScore.setTextColor(ContextCompat.getColor(getActivity(), R.color.green_color) );

		}
		else if (totalScore>=50 && totalScore <= 74){
			circleViewTotalScore.setTextColor(ContextCompat.getColor(getActivity(), R.color.orange_button));

		}
		else
			circleViewTotalScore.setTextColor(ContextCompat.getColor(getActivity(), R.color.red_color));
	}

	
	/**
	 * Plots one point per day slot 0 to 31: the evaluation of a trip in that slot, or 0 if there
	 * is none, on a fixed viewport.
	 */
	public final void loadTripEvolutionChart(){

		List<evolution> evolution = new ArrayList<>();
		// Builds 32 slots, with index k labelled "k", so a slot 0 exists besides days 1 to 31.
		for (int k = 0; k < 32; k++) {
			evolution.add(new evolution(String.valueOf(k), 0));
		}

		ObnoViaDatabase database = new ObnoViaDatabase(context);
		String[] mMonth2 = date.split("/");
		info_viajes 				= database.getTripMonthEvolution(mMonth2[0], mMonth2[1]);
		for (int i=0; i< info_viajes.size(); i++){

			// timeStart must parse to an integer from 0 to 31; a later trip in the same slot
			// overwrites an earlier one, so each slot shows the last evaluation returned.
			int index = Integer.parseInt(info_viajes.get(i).getTimeStart());
			evolution.get(index).setEvolution(info_viajes.get(i).getEvaluation());
		}


		List<Line> lines = new ArrayList<Line>();

		List<AxisValue> axisValuesX = new ArrayList<>();

		List<PointValue> values = new ArrayList<PointValue>();

		for (int i = 0; i < 32; i++) {
			values.add(new PointValue(i, (float) evolution.get(i).getEvolution()));
			axisValuesX.add(new AxisValue(i).setLabel(evolution.get(i).getDay()));

		}

		Line line = new Line(values);
		// Line colour follows totalScore with the same 75 and 50 thresholds as the circles.
		if (totalScore>=75){
			line.setColor(ChartUtils.COLOR_GREEN).setCubic(true);
		}
		else if (totalScore>=50 && totalScore <= 74){
			line.setColor(ChartUtils.COLOR_ORANGE).setCubic(true);
		}

		else{
			line.setColor(ChartUtils.COLOR_RED).setCubic(true);
		}

		line.setStrokeWidth(1);
		line.setFilled(true);
		line.setHasPoints(true);
		line.setPointRadius(3);
		line.setHasLabels(true);
		line.setPointColor(ChartUtils.COLOR_BLUE);
		// Point labels appear only for a selected point, which needs the value selection enabled
		// below.
		line.setHasLabelsOnlyForSelected(true);

		lines.add(line);
		datos = new LineChartData(lines);

		datos.setAxisXBottom(new Axis(axisValuesX).setHasLines(true));
		datos.setAxisXBottom(new Axis(axisValuesX).setTextColor(ChartUtils.darkenColor(R.color.black)));
		datos.setAxisYLeft(new Axis().setHasLines(true).setMaxLabelChars(3));
		datos.setAxisYLeft(new Axis(axisValuesX).setHasTiltedLabels(true));
		datos.setAxisYLeft(new Axis().setTextColor(ChartUtils.darkenColor(R.color.black)));

		// setAxisXBottom and setAxisYLeft keep the last axis passed, so these are the axes the
		// chart shows.
		if (hasAxes) {
			Axis axisX = new Axis();
			Axis axisY = new Axis().setHasLines(true);
			if (hasAxesNames) {
				axisX.setName(getResources().getString(R.string.txt_axisX));
				axisY.setName(getResources().getString(R.string.valoracion));
				axisX.setTextColor(R.color.orange_color);
				axisY.setTextColor(R.color.color_accent);
			}
			datos.setAxisXBottom(axisX);
			datos.setAxisYLeft(axisY);
		} else {
			datos.setAxisXBottom(null);
			datos.setAxisYLeft(null);
		}

		chart.setLineChartData(datos);

		chart.setValueSelectionEnabled(true);
		// Automatic viewport calculation is off so the fixed viewport holds: x from 0 to 32, y
		// from 0 at the bottom to 110 at the top, leaving room above a value of 100.
		chart.setViewportCalculationEnabled(false);
		Viewport viewport = new Viewport(0, 110, 32, 0);
		chart.setMaximumViewport(viewport);
		chart.setCurrentViewport(viewport);

		// Zoom is horizontal only, so the y range stays 0 to 110.
		chart.setZoomType(ZoomType.HORIZONTAL);
		database.close();
	}


	/**
	 * One chart slot: its axis label day and its plotted evaluation, which defaults to 0.
	 */
	public class evolution {

		public String day;
		public double evolution;

		/**
		 * The value arrives as a float and is stored as a double.
		 */
		public evolution(String day, float evolution) {
			this.day = day;
			this.evolution = evolution;
		}

		public String getDay() {
			return day;
		}

		public double getEvolution() {
			return evolution;
		}

		public void setDay(String day) {
			this.day = day;
		}

		public void setEvolution(double evolution) {
			this.evolution = evolution;
		}
	}
}
