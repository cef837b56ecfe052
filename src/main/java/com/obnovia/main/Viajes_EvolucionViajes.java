/*
 * Shows a year's trip statistics as two linked charts: a bottom column chart of monthly total
 * scores and a top line chart of per-day evaluations for one month. State lives in static fields
 * shared by the activity and its nested fragment: selected and current year, the two year buttons,
 * both data lists, the line color and a selection flag. Building the fragment view or tapping a
 * year button clears the lists, sets the selected year and rebuilds both charts. Tapping a column
 * calls highlightMonth, which loads that month's trips and animates the line points.
 * setupMonthlyChart must run before any highlight, because the month lookups read the score list
 * it loads.
 */
package com.obnovia.main;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.obnovia.R;
import com.obnovia.provider.ObnoViaDatabase;
import com.obnovia.structures.obnovia.ST_Viajes_TripScore;
import com.obnovia.structures.obnovia.ST_Viajes_TripsInfo;
import com.obnovia.utils.Locale.LocaleHelper;
import com.obnovia.utils.commonFunctions;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.listener.ColumnChartOnValueSelectListener;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.util.ChartUtils;
import lecho.lib.hellocharts.view.ColumnChartView;
import lecho.lib.hellocharts.view.LineChartView;

public class Viajes_EvolucionViajes extends AppCompatActivity {
    /**
     * Static fields outlive the activity and are read through the getters and setters below; each
     * setter stores its argument and returns it.
     */
    public static String selectedYear, currentYear;
    public static boolean valueSelected;
    public static Button currentYearButton, previousYearButton;

    public static List<ST_Viajes_TripScore> tripScores;
    public static List<ST_Viajes_TripsInfo> tripsInfo;
    public static int color;

    public static String getSelectedYear() {
        return selectedYear;
    }

    public static String setSelectedYear(String selectedYear) {
        Viajes_EvolucionViajes.selectedYear = selectedYear;
        return selectedYear;
    }

    public static String getCurrentYear() {
        return currentYear;
    }

    public static boolean isValueSelected() {
        return valueSelected;
    }

    public static boolean setValueSelected(boolean valueSelected) {
        Viajes_EvolucionViajes.valueSelected = valueSelected;
        return valueSelected;
    }

    public static String setCurrentYear(String currentYear) {
        Viajes_EvolucionViajes.currentYear = currentYear;
        return currentYear;
    }

    public static Button getPreviousYearButton() {
        return previousYearButton;
    }

    public static Button setPreviousYearButton(Button previousYearButton) {
        Viajes_EvolucionViajes.previousYearButton = previousYearButton;
        return previousYearButton;
    }

    public static Button getCurrentYearButton() {
        return currentYearButton;
    }

    public static Button setCurrentYearButton(Button currentYearButton) {
        Viajes_EvolucionViajes.currentYearButton = currentYearButton;
        return currentYearButton;
    }

    public static List getTripScores() {
        return tripScores;
    }

    public static List setTripScores(List tripScores) {
        Viajes_EvolucionViajes.tripScores = tripScores;
        return tripScores;
    }

    public static List getTripsInfo() {
        return tripsInfo;
    }

    public static List setTripsInfo(List tripsInfo) {
        Viajes_EvolucionViajes.tripsInfo = tripsInfo;
        return tripsInfo;
    }

    public static int getColor() {
        return color;
    }

    public static int setColor(int color) {
        Viajes_EvolucionViajes.color = color;
        return color;
    }

    @Override
    public void attachBaseContext(Context base) {

        // Wraps the base context with LocaleHelper using the device's default language before the
        // activity builds its resources.
        super.attachBaseContext(LocaleHelper.onAttach(base,
                Locale.getDefault().getLanguage()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.viajes_frag_evolucionviajes);
        // On recreation the fragment manager restores the existing fragment, so adding another one
        // here would stack a second copy in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment())
                    .commit();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The lists are static and would otherwise keep the last year's data after the activity is
        // gone.
        if (tripScores != null) {
            tripScores.clear();
        }
        if (tripsInfo != null) {
            tripsInfo.clear();
        }
        commonFunctions.GarbageCollector();
    }

    public static class PlaceholderFragment extends Fragment {

        public LineChartView topChart;
        public ColumnChartView bottomChart;
        public LineChartData lineData;
        public ColumnChartData columnData;

        public static final String[] months = {"Ene", "Feb", "Mar", "Abr", "May", "Jun", "Jul", "Ago", "Sep", "Oct", "Nov", "Dic"};
        public static final String[] days = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15",
                "16", "17", "18", "19", "20", "21", "22", "23", "24", "25", "26", "27", "28", "29", "30", "31"};

        /**
         * Linear scan over tripsInfo; returns the index of the last entry whose parsed timeStart
         * equals the argument, or 99 when none matches. A timeStart that is not an integer makes
         * parseInt throw NumberFormatException.
         */
        public final int getDayIndex(int timeStart) {
            int pos = 99;
            for (int k = 0; k < getTripsInfo().size(); k++) {
                if (timeStart == Integer.parseInt(((ST_Viajes_TripsInfo) getTripsInfo().get(k)).getTimeStart())) {
                    pos = k;
                }
            }
            return pos;
        }

        /**
         * Same scan as getDayIndex but over tripScores by month number; 99 again marks no match.
         */
        public final int getMonthIndex(int month) {
            int pos = 99;
            for (int k = 0; k < getTripScores().size(); k++) {
                if (month == Integer.parseInt(((ST_Viajes_TripScore) getTripScores().get(k)).getMonth())) {
                    pos = k;
                }
            }
            return pos;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Inflate our UI from its XML layout description.
            View rootView = inflater.inflate(R.layout.viajes_evolucionviajes, container, false);
            // The year comes from the system clock as four digits and becomes both the selected
            // and the current year.
            Date date = new Date(System.currentTimeMillis());
            setSelectedYear(DateFormat.format("yyyy", date).toString());
            setCurrentYear(Viajes_EvolucionViajes.getSelectedYear());
            setPreviousYearButton(rootView.findViewById(R.id.year_1));
            setCurrentYearButton(rootView.findViewById(R.id.year_2));
            // The previous-year button is labelled with the current year minus one; the
            // current-year button starts highlighted in orange.
            getPreviousYearButton().setText(String.valueOf(Integer.parseInt(getCurrentYear()) - 1));
            getCurrentYearButton().setText(getCurrentYear());
            getCurrentYearButton().setTextColor(ContextCompat.getColor(getActivity(), R.color.orange_color));

            topChart = rootView.findViewById(R.id.chart_top);
            bottomChart = rootView.findViewById(R.id.chart_bottom);
            final TextView title = rootView.findViewById(R.id.toolbar_title);
            final TextView subtitle = rootView.findViewById(R.id.toolbar_subtitle);
            title.setText(R.string.toolbar_title_evolutionD);
            subtitle.setText(getResources().getString(R.string.toolbar_subtitle_evolutionD) + " " + Viajes_EvolucionViajes.getSelectedYear());

            // Switches to the previous year: clears both lists, sets the selected year to current
            // minus one, updates the subtitle, rebuilds both charts and swaps the button colors.
            getPreviousYearButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getTripScores() != null) {
                        getTripScores().clear();
                    }
                    if (getTripsInfo() != null) {
                        getTripsInfo().clear();
                    }
                    setSelectedYear(String.valueOf(Integer.parseInt(getCurrentYear()) - 1));
                    subtitle.setText(getResources().getString(R.string.toolbar_subtitle_evolutionD) + " " + Viajes_EvolucionViajes.getSelectedYear());
                    // setupDailyChart resets the line to zeros and setupMonthlyChart reloads the
                    // scores for the newly selected year.
                    setupDailyChart();
                    setupMonthlyChart();
                    getPreviousYearButton().setTextColor(ContextCompat.getColor(getActivity(), R.color.orange_color));
                    getCurrentYearButton().setTextColor(ContextCompat.getColor(getActivity(), R.color.color_primary));
                }
            });

            // Mirror of the previous-year handler, restoring the current year as the selected one.
            getCurrentYearButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getTripScores() != null) {
                        getTripScores().clear();
                    }
                    if (getTripsInfo() != null) {
                        getTripsInfo().clear();
                    }
                    setSelectedYear(getCurrentYear());
                    subtitle.setText(getResources().getString(R.string.toolbar_subtitle_evolutionD) + " " + Viajes_EvolucionViajes.getSelectedYear());
                    setupDailyChart();
                    setupMonthlyChart();
                    getCurrentYearButton().setTextColor(ContextCompat.getColor(getActivity(), R.color.orange_color));
                    getPreviousYearButton().setTextColor(ContextCompat.getColor(getActivity(), R.color.color_primary));
                }
            });

            // Initial build for the current year, so the monthly scores are loaded before any
            // column can be tapped.
            setupDailyChart();
            setupMonthlyChart();
            return rootView;
        }

        /**
         * Crear la gráfica de líneas de viajes por día.
         */
        public final void setupDailyChart() {

            // 31 points at x 0 to 30, all at y 0, labelled "1" to "31"; highlightMonth later
            // animates them to daily evaluations.
            int selectedNumberOfPoints = days.length;
            List<AxisValue> axisXValues = new ArrayList<>();
            List<PointValue> pointValues = new ArrayList<>();
            for (int i = 0; i < selectedNumberOfPoints; i++) {
                pointValues.add(new PointValue(i, 0));
                axisXValues.add(new AxisValue(i).setLabel(days[i]));
            }
            Line line = new Line(pointValues);
            List<Line> lines = new ArrayList<>();
            line.setHasPoints(true);
            line.setHasLabels(false);
            line.setFilled(true);
            // Uses the shared color, so a color chosen by the last highlightMonth carries over
            // into a rebuilt line.
            line.setColor(getColor()).setCubic(false);
            line.setPointColor(ChartUtils.COLOR_BLUE);
            lines.add(line);

            //Líneas.
            lineData = new LineChartData(lines);
            lineData.setAxisXBottom(new Axis(axisXValues).setHasLines(true));
            lineData.setAxisXBottom(new Axis(axisXValues).setTextColor(ChartUtils.darkenColor(R.color.black)));
            lineData.setAxisYLeft(new Axis().setHasLines(true).setMaxLabelChars(3));
            lineData.setAxisYLeft(new Axis(axisXValues).setHasTiltedLabels(true));
            lineData.setAxisYLeft(new Axis().setTextColor(ChartUtils.darkenColor(R.color.black)));

            //Rellenar la gráfica de líneas.
            topChart.setLineChartData(lineData);
            // With automatic viewport calculation off, the fixed viewport below is kept when point
            // values change instead of being recomputed from the data.
            topChart.setViewportCalculationEnabled(false);

            //Definimos el tamaño máximo y el inicial.
            Viewport v = new Viewport(0, 110, selectedNumberOfPoints, 0);
            topChart.setMaximumViewport(v);
            topChart.setCurrentViewport(v);

            topChart.setValueSelectionEnabled(true);

            topChart.setZoomType(ZoomType.HORIZONTAL);
        }

        /**
         * Crear la gráfica de barras de viajes por mes.
         */
        public final void setupMonthlyChart() {

            int selectedNumberOfPoints = months.length;
            List<Column> columns = new ArrayList<>();
            List<SubcolumnValue> values;

            List<AxisValue> axisValues = new ArrayList<>();

            float puntuacion;

            //Crea la lista que contiene todos los datos.
            setTripScores(new ObnoViaDatabase(getContext()).getScoreByYear(Viajes_EvolucionViajes.getSelectedYear()));

            //Añadir valores eje X.
            for (int i = 0; i < selectedNumberOfPoints; ++i) {
                // Month numbers in the data are 1-based, so column i looks up month i + 1; for
                // example column 0 looks up month 1. Months without a row get a zero-height
                // column.
                if (getMonthIndex(i + 1) != 99) {
                    puntuacion = ((ST_Viajes_TripScore) getTripScores().get(getMonthIndex(i + 1))).gettotalEvaluation();
                } else {
                    puntuacion = 0;
                }
                values = new ArrayList<>();
                // Exactly one subcolumn per month column.
                for (int j = 0; j < 1; ++j) {

                    values.add(new SubcolumnValue(puntuacion, ChartUtils.COLOR_BLUE));
                }

                axisValues.add(new AxisValue(i).setLabel(months[i]));
                columns.add(new Column(values).setHasLabels(true));
            }

            columnData = new ColumnChartData(columns);
            columnData.setAxisXBottom(new Axis(axisValues).setHasLines(true));
            columnData.setAxisXBottom(new Axis(axisValues).setTextColor(ChartUtils.darkenColor(R.color.black)));

            columnData.setAxisYLeft(new Axis().setHasLines(true).setMaxLabelChars(2));
            columnData.setAxisYLeft(new Axis().setTextColor(ChartUtils.darkenColor(R.color.black)));

            bottomChart.setColumnChartData(columnData);
            // Set selection mode to keep selected month column highlighted.
            bottomChart.setOnValueTouchListener(new ColumnSelectListener());
            bottomChart.setValueSelectionEnabled(true);
            bottomChart.setZoomType(ZoomType.HORIZONTAL);

        }

        public final void highlightMonth(int monthIndex) {
            int monthScore;
            // Cancels any running animation so the new targets start from the points' current
            // values.
            topChart.cancelDataAnimation();
            Line line = lineData.getLines().get(0);
            line.setHasLabelsOnlyForSelected(true);
            // monthIndex is 0-based and the score lookup 1-based. With no row for the month the
            // score is 99, which falls in the green band.
            monthScore = getScoreForMonth(monthIndex + 1);

            // Bands: 75 and above green, 50 to 74 orange, anything lower red; for example 60 gives
            // orange.
            if (monthScore >= 75) {
                setColor(ChartUtils.COLOR_GREEN);
                line.setColor(getColor()).setCubic(true);
            } else if (monthScore >= 50 && monthScore <= 74) {
                setColor(ChartUtils.COLOR_ORANGE);
                line.setColor(getColor()).setCubic(true);
            } else {
                setColor(ChartUtils.COLOR_RED);
                line.setColor(getColor()).setCubic(true);
            }

            double puntuacion;
            // When a column is selected, the month is formatted with two digits, so monthIndex 2
            // becomes "03", and that month's trips for the selected year are loaded.
            if (isValueSelected()) {
                DecimalFormat formatter = new DecimalFormat("##00");
                setTripsInfo(new ObnoViaDatabase(getContext()).getTripMonthEvolution(formatter.format(monthIndex + 1), Viajes_EvolucionViajes.getSelectedYear()));
                for (PointValue ptv : line.getValues()) {
                    // Point x maps to day x + 1; days without a trip target 0.
                    if (getDayIndex((int) ptv.getX() + 1) != 99) {
                        puntuacion = ((ST_Viajes_TripsInfo) getTripsInfo().get(getDayIndex((int) ptv.getX() + 1))).getEvaluation();
                    } else {
                        puntuacion = 0;
                    }
                    ptv.setTarget(ptv.getX(), (float) puntuacion);
                }
            } else {
                for (PointValue ptv : line.getValues()) {
                    ptv.setTarget(ptv.getX(), 0);
                }
            }
            // Animates for 300 milliseconds from the current values to the targets set by
            // setTarget.
            topChart.startDataAnimation(300);
        }

        /**
         * Scans tripScores and returns the total evaluation of the last row whose month equals
         * monthSelected, or 99 when no row matches.
         */
        public final int getScoreForMonth(int monthSelected) {

            //Por defecto si no hay datos.
            int result = 99;
            for (int k = 0; k < getTripScores().size(); k++) {
                if (monthSelected == Integer.parseInt(((ST_Viajes_TripScore) getTripScores().get(k)).getMonth())) {
                    result = ((ST_Viajes_TripScore) getTripScores().get(k)).gettotalEvaluation();
                }
            }
            return result;
        }

        public class ColumnSelectListener implements ColumnChartOnValueSelectListener {

            @Override
            public void onValueSelected(int columnIndex, int subcolumnIndex, SubcolumnValue value) {
                // The flag is set before highlightMonth because that method reads it to choose
                // between loading daily data and zeroing the line.
                setValueSelected(true);
                highlightMonth(columnIndex);
            }

            @Override
            public void onValueDeselected() {
                setValueSelected(false);

                // On deselection the color is chosen from month 1's score, while every point is
                // animated to 0.
                highlightMonth(0);
            }

        }
    }

}
