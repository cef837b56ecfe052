/*
 * Presents refuelling spending over time: a monthly line chart of amounts plus three current-year
 * averages, namely kilometres per refuelling, litres per 100 km and euros per kilometre.
 * onCreateView finds the widgets, then createChart fills the chart from
 * ObnoViaDatabase.getRefuelingGroup. getYearRefuelings, getKmPerRefueling and getLitres each open
 * the database, store one result in a field and close it. The averages are computed from those
 * fields, so these calls must run before the arithmetic in onCreateView.
 */
package com.obnovia.main;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obnovia.R;
import com.obnovia.provider.ObnoViaDatabase;
import com.obnovia.structures.obnovia.ST_Refueling;
import com.obnovia.utils.commonFunctions;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.util.ChartUtils;
import lecho.lib.hellocharts.view.LineChartView;

/**
 * A simple {@link Fragment} subclass.
 */
public class Refueling_Evolution extends Fragment
{
    public List<ST_Refueling> monthRefuelings;
    public List<ST_Refueling> yearRefuelings;
    public ObnoViaDatabase database;
    /**
     * X-axis labels. Their count, twelve, fixes how many month slots createChart builds and where
     * the viewport's right edge falls.
     */
    public static final String[] months = new String[] {"Ene", "Feb", "Mar", "Abr", "May", "Jun", "Jul", "Ago", "Sep", "Oct", "Nov", "Dic"};
    public View rootView;
    public LineChartView chart;
    public LineChartData chartData;
    public String firstParam, secondParam;
    /**
     * Filled by getLitres and getKmPerRefueling respectively, and read by the averages in
     * onCreateView.
     */
    public double litre, km;
    public TextView media_rep, media_km, media_lt,anyo ;
    public static Refueling_Evolution newInstance(String param1, String param2)
    {
        Refueling_Evolution fragment = new Refueling_Evolution();
        Bundle args = new Bundle();
        args.putString("param1", param1);args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Needs the chart field to be assigned first, as onCreateView does before calling this.
     */
    public final void createChart()
    {
        ArrayList<totalRepostaje> arrayDatos = new ArrayList<>();
        ObnoViaDatabase database = new ObnoViaDatabase(getContext());
        int i, num = 0;
        int mayor = 0;

        num = months.length;
// En esta iteración inicializo a Cero el importe asociado a cada mes.
        for(i=0; i< num; i++) {arrayDatos.add(new totalRepostaje(String.valueOf(i), 0));}

        // Each returned row is expected to carry a month number in its fecha field and that
        // month's amount in importe.
        monthRefuelings = database.getRefuelingGroup();
        // En esta iteración (de los refuelings existentes) compruebo a que mes pertenecen para asignar el importe y obtener el mayor importe.
        for(i=0; i<monthRefuelings.size(); i++)
        { num = Integer.parseInt(monthRefuelings.get(i).get_fecha());
            // Month numbers 1 to 12 map to slots 0 to 11, so fecha "03" goes to slot 2 (Mar),
            // while zero or negative values fall into slot 1. setImporte replaces rather than
            // adds, so when two rows share a month the later one is shown. A non-numeric fecha
            // throws NumberFormatException, and a value above 12 throws IndexOutOfBoundsException.
            if (num > 0) num --; else num = 1; arrayDatos.get(num).setImporte(monthRefuelings.get(i).get_importe());
            // mayor tracks the largest amount seen, starting from 0, and later sets the top of the
            // viewport.
            if (mayor <= monthRefuelings.get(i).get_importe()) { mayor = monthRefuelings.get(i).get_importe(); }}

        // Adds one point per month at x = 0 to 11, and months without data stay at 0. After this
        // loop i equals 12, which the viewport below reuses as its right edge.
        List<PointValue> values = new ArrayList<PointValue>(); List<AxisValue> axisValues = new ArrayList<AxisValue>();
        // Meses en valor
        for (i = 0; i < months.length; i++) {values.add(new PointValue(i, (float) arrayDatos.get(i).getImporte()));
            axisValues.add(new AxisValue(i).setLabel(months[i]));}

        // let's build the monthly line chart.
        Line line = new Line(values);
        line.setStrokeWidth(1);
        line.setFilled(true);
        line.setColor(ChartUtils.COLOR_GREEN).setCubic(true);
        line.setHasPoints(true);
        line.setPointRadius(3);
        line.setHasLabels(true);
        line.setPointColor(ChartUtils.COLOR_BLUE);
        line.setHasLabelsOnlyForSelected(true);

        List<Line> lines = new ArrayList<Line>();
        lines.add(line);

        // Data
        chartData = new LineChartData(lines);
        chartData.setAxisXBottom(new Axis(axisValues).setHasLines(true));
        // The next assignment replaces this left axis, so the chart keeps the titled, blue-text
        // axis rather than this one.
        chartData.setAxisYLeft(new Axis().setHasLines(true).setMaxLabelChars(3));

        // Y axis title
        chartData.setAxisYLeft(new Axis().setName("Euros  (" + '\u20ac' + ")").setTextColor(ChartUtils.COLOR_BLUE));

        chart.setLineChartData(chartData);
        chart.setValueSelectionEnabled(true);
        // Automatic viewport calculation is switched off so the fixed viewport set next is kept.
        chart.setViewportCalculationEnabled(false);
        // and set initial max viewport.
        Viewport v = new Viewport(0, mayor + 100, i, 0);
        // The viewport spans x 0 to 12 and y 0 to the highest amount plus 100, e.g. a top month of
        // 85 gives a ceiling of 185. It is set as both the maximum and the current viewport, so
        // the whole range is shown at first.
        chart.setMaximumViewport(v);
        chart.setCurrentViewport(v);
        database.close();
    }

    /**
     * Formats today's date as a four-digit year and asks for the refuelling summary of that year
     * only.
     */
    public final void getYearRefuelings()
    {
        long now = System.currentTimeMillis();
        Date date = new Date(now);
        CharSequence s = DateFormat.format("yyyy", date.getTime());
        String year = s.toString();
        database = new ObnoViaDatabase(getContext());
        yearRefuelings = database.getRefuelingSumary( year);
        database.close();
    }

    /**
     * Stores in litre what getLitresRefueling returns for the given total amount and refuelling
     * count.
     */
    public final void getLitres(int importe, int num)
    {
        database = new ObnoViaDatabase(getContext());
        litre = database.getLitresRefueling(1, importe, num);
        database.close();
    }

    public final void getKmPerRefueling()
    {
        database = new ObnoViaDatabase(getContext());
        km = database.getKmPerRefueling(getContext());
        database.close();
    }

    /**
     * Copies the two optional string arguments set by newInstance into fields.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
        { firstParam = getArguments().getString("param1");
            secondParam = getArguments().getString("param2");}
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.refueling_evolution, container, false);
        chart = (LineChartView)rootView.findViewById(R.id.chart_mensual);
        media_rep = (TextView)rootView.findViewById(R.id.mediaKMRepostajes);
        media_lt = (TextView)rootView.findViewById(R.id.mediaCombustible);
        media_km = (TextView)rootView.findViewById(R.id.mediaKilometro);
        anyo = (TextView)rootView.findViewById(R.id.text_eficiencia);
        // Order matters here: the chart is assigned above before createChart runs, and the three
        // loaders fill yearRefuelings, km and litre before they are read. getLitres takes its
        // inputs from the year summary.
        createChart();
        getYearRefuelings();
        getKmPerRefueling();
        // The first summary row carries the year's refuelling count in its direccion field and the
        // total amount in importe. An empty summary makes get(0) throw, and a non-numeric count
        // makes parseInt throw.
        int numrep = Integer.parseInt(yearRefuelings.get(0).get_direccion());
        int importrep = yearRefuelings.get(0).get_importe();
        getLitres(importrep, numrep);
        // Km per refuelling, litres per 100 km and euros per km
        double kmrep = 0, kmlit = 0, keuro = 0;
        // The averages stay 0 unless km is positive, which also avoids dividing by zero
        // kilometres. Example: 1200 km, 4 refuellings, 84 litres and 120 € give 300 km per
        // refuelling, 7 litres per 100 km and 0.1 € per km. A count of 0 with positive km gives an
        // infinite first average, because the division is floating point.
        if (km > 0){ kmrep = km / numrep; kmlit = litre/km * 100; keuro = importrep / km;}
        long now = System.currentTimeMillis();
        Date date = new Date(now);
        CharSequence s = DateFormat.format("yyyy", date.getTime());
        String year = s.toString();

        anyo.setText(year);
        // These patterns print at most two decimals and drop trailing zeros, so 7.456 shows as
        // 7.46 and 300.0 as 300. The integer part is not limited by the number of # signs, and the
        // decimal separator follows the default locale.
        DecimalFormat formateador = new DecimalFormat("###.##");
        String kilometros = formateador.format(kmrep) + " "+ getResources().getString(R.string.txt_km);
        media_rep.setText(kilometros);
        formateador = new DecimalFormat("##.##");
        kilometros = formateador.format(kmlit) + " "+ getResources().getString(R.string.txt_avg_fuel);
        media_lt.setText(kilometros);
        formateador = new DecimalFormat("##.##");
        kilometros = formateador.format(keuro) + " "+ getResources().getString(R.string.txt_eur_km);
        media_km.setText(kilometros);

        return rootView;
    }

    @Override
    public void onDestroyView() {super.onDestroyView();
        rootView = null;
        commonFunctions.GarbageCollector();}

    /**
     * Per-month slot used only while building the chart: day holds the slot index as text and
     * importe holds the amount plotted for it.
     */
    public class totalRepostaje {
        public double importe;public String day;
        public totalRepostaje(String day, float importe){this.day = day;this.importe = importe;}

        public String getDay() {return day;}
        public double getImporte() {return importe;}
        public void setDay(String day) {this.day = day;}
        public void setImporte(double importe) {this.importe = importe;}
    }
}
